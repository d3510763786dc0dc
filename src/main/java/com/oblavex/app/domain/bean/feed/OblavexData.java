/*
 * Holds one feed item as Gson reads it from JSON, as a Room entity row, and as a Parcelable passed
 * between Android components. The @SerializedName keys give the JSON names, and @Ignore fields
 * stay out of the Room table. Transient fields are skipped by Gson but are still written to the
 * parcel. Identity rests on id and _id: hashCode fills an empty id from _id and equals reads it
 * the same way, so equal items hash alike. writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order, with a one-byte flag ahead of each optional list.
 */
package com.oblavex.app.domain.bean.feed;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.common.database.FeedCountConverter;
import com.oblavex.app.common.database.FeedParentConverter;
import com.oblavex.app.common.utils.KlConstants.OblavexSource;
import com.oblavex.app.common.utils.KlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed item data, including user, timestamp, and text.
 */
@Entity
public class OblavexData implements Parcelable
{
    /**
     * This is the Room primary key. When it is empty, hashCode overwrites it with _id, so after
     * hashing it can hold a value the server did not send in this field.
     */
    @PrimaryKey
    @SerializedName("id")
    public String id;


    /**
     * This is the second server identifier. It stands in for id when id is empty, and it is
     * compared in equals and mixed into hashCode.
     */
    @SerializedName("_id")
    public String _id;

    @SerializedName("userId")
    public String userId;

    @SerializedName("uUsername")
    public String uUsername;

    @SerializedName("userPhotoUrl")
    public String userPhotoUrl;

    @SerializedName("userFullName")
    public String userFullName;

    @SerializedName("desc")
    public String desc;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("starttime")
    public int starttime;

    @SerializedName("endtime")
    public int endtime;


    @SerializedName("duration")
    public int duration;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("type")
    public String type;


    @SerializedName("VUID")
    public String VUID;

    @SerializedName("acl")
    public boolean acl;


    @SerializedName("origin")
    public String origin;

    @SerializedName("sourceurl")
    public String sourceurl;

    @SerializedName("title")
    public String title;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("tWidth")
    public int tWidth;

    @SerializedName("tHeight")
    public int tHeight;

    @SerializedName("ownerID")
    public String ownerID;

    @SerializedName("ownerName")
    public String ownerName;

    @SerializedName("publishedDate")
    public String publishedDate;

    @SerializedName("category")
    public String category;

    @SerializedName("language")
    public String language;

    @SerializedName("keywords")
    public String keywords;

    @SerializedName("contentURL")
    public String contentURL;

    @SerializedName("pageTitle")
    public String pageTitle;

    @SerializedName("shareCount")
    public int shareCount;

    @SerializedName("reshareCount")
    public int reshareCount;
    @SerializedName("contentStatus")
    public int contentStatus;

    @Ignore
    @SerializedName("tagpath")
    public List<String> tagpath = null;
    /**
     * This list is parcelled only when tagpath is non-null. With a null tagpath neither list is
     * written, and the reader sets both to null.
     */
    @Ignore
    @SerializedName("clientTagpath")
    public List<String> clientTagpath = null;

    @SerializedName("comments")
    public String comments;
    @SerializedName("commentCount")
    public String commentCount;

    @SerializedName("oblavexUrl")
    public String oblavexUrl;
    @SerializedName("oblavexMode")
    public String oblavexMode;

    /**
     * Room stores this object through FeedCountConverter. In the parcel it goes through
     * writeValue, which also accepts null.
     */
    @TypeConverters({FeedCountConverter.class})
    @SerializedName("feedCount")
    public FeedCount feedCount;

    @SerializedName("isSysU")
    public boolean isSysU;
    @SerializedName("isLiked")
    public boolean isLiked;
    @SerializedName("likeCount")
    public String likeCount;
    @SerializedName("viewCount")
    public String viewCount;
    @SerializedName("weburl")
    public String weburl;
    /**
     * Room stores this object through FeedParentConverter. Like feedCount, it is parcelled with
     * writeValue and readValue.
     */
    @TypeConverters({FeedParentConverter.class})
    @SerializedName("parentOblavex")
    public FeedParent parentOblavex;


    // the below data member are not coming from server.
    public String mCurrentCDNUrl;

    /**
     * Gson skips transient fields, so these never come from JSON. writeToParcel still copies them,
     * so a parcelled copy keeps its adapter position and playback point.
     */
    public transient int positionInAdapter;
    public transient int lastPlayingPosMillis; // to maintain video position

    //below two are used for grouping
    public transient List<OblavexData> mGroups;
    public transient int mGroupPosition = -1; // -1 means no group

    /**
     * This field is not written to the parcel, so a copy made from one starts at 0 from this
     * initializer.
     */
    public transient int mdisplayIndexInGroup = 0;
    public transient boolean oblavexOfLoggedinUser;

    //whether it should use base64 or not
    @Ignore
    public boolean isForceBase64 = false;

    /**
     * This method has a side effect: an empty id is replaced by _id for good. Example: with id
     * null and _id "a5", id becomes "a5" and the result is 31*h + h = 32*h, where h =
     * "a5".hashCode(), wrapping on int overflow. If id is empty and _id is null, id.hashCode()
     * throws NullPointerException, so at least one of the two must be non-null.
     */
    @Override
    public int hashCode()
    {
        if (KlUtils.isEmpty(id))
        {
            id = _id;
        }
        int result = id.hashCode();
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        return result;
    }

    /**
     * Compares id and _id only, matching hashCode. It does not copy _id into id itself, but reads
     * an empty id as _id, the same way hashCode fills it, so an earlier hashCode call changes
     * nothing here. id may be null.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblavexData that = (OblavexData) o;

        String thisId = KlUtils.isEmpty(id) ? _id : id;
        String thatId = KlUtils.isEmpty(that.id) ? that._id : that.id;
        // Example: {id "", _id "a"} and {id "a", _id "a"} both resolve to "a" here and pass the
        // _id check below. So they are equal, and their hashCodes match as well.
        if (thisId != null ? !thisId.equals(thatId) : thatId != null) return false;
        // _id must also match, so {id "x", _id null} and {id "x", _id "y"} differ even though
        // their ids agree.
        return !(_id != null ? !_id.equals(that._id) : that._id != null);

    }


    public OblavexData()
    {
        // Gson calls this no-arg constructor, so every parsed item starts with mGroupPosition -1,
        // meaning no group. Because the field is transient, JSON never overwrites it.
        this.mGroupPosition = -1;
    }

    /**
     * The first match wins and matching is case-sensitive. An origin containing both "youtube" and
     * "oblavex" maps to YOUTUBE, and "YouTube" alone maps to UNKNOWN. origin must be non-null.
     */
    public OblavexSource getSourceOfOblavex()
    {
        OblavexSource result;
        if (origin.contains("youtube"))
        {
            result = OblavexSource.YOUTUBE;
        }
        else if (origin.contains("facebook"))
        {
            result = OblavexSource.FACEBOOK;
        }
        else if (origin.contains("vimeo"))
        {
            result = OblavexSource.VIMEO;
        }
        else if (origin.contains("instagram"))
        {
            result = OblavexSource.INSTAGRAM;
        }
        else if (origin.contains("oblavex"))
        {
            result = OblavexSource.K_CAM;
        }
        else
        {
            result = OblavexSource.UNKNOWN;
        }
        return result;
    }

    /**
     * Same test as the YOUTUBE branch of getSourceOfOblavex, so the two always agree.
     */
    public boolean isYouTubeVideo()
    {
        return origin.contains("youtube");
    }

    @Ignore
    public transient int originalHeightOfVideo;

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Ignore
    public String posterimage;

    public int rowNumber;

    //Google analytics
    @Ignore
    public String utm_campaign;
    @Ignore
    public String utm_medium;
    @Ignore
    public String utm_source;

    @Ignore
    public int tWidthForFixedHeight; // used for fixed height
    @Ignore
    public int tHeightForFixedHeight;

    @SerializedName("commentsHtml")
    public String commentsHtml;


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Every write here has a matching read at the same position in OblavexData(Parcel).
        // Adding, removing or reordering a field on only one side shifts every later read.
        dest.writeString(this.id);
        dest.writeString(this._id);
        dest.writeString(this.userId);
        dest.writeString(this.uUsername);
        dest.writeString(this.userPhotoUrl);
        dest.writeString(this.userFullName);
        dest.writeString(this.desc);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.starttime);
        dest.writeInt(this.endtime);
        dest.writeInt(this.duration);
        dest.writeLong(this.timestamp);
        dest.writeString(this.type);
        dest.writeString(this.VUID);
        // Booleans travel as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.acl ? (byte) 1 : (byte) 0);
        dest.writeString(this.origin);
        dest.writeString(this.sourceurl);
        dest.writeString(this.title);
        dest.writeString(this.deviceId);
        dest.writeInt(this.tWidth);
        dest.writeInt(this.tHeight);
        dest.writeString(this.ownerID);
        dest.writeString(this.ownerName);
        dest.writeString(this.publishedDate);
        dest.writeString(this.category);
        dest.writeString(this.language);
        dest.writeString(this.keywords);
        dest.writeString(this.contentURL);
        dest.writeString(this.pageTitle);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.reshareCount);
        dest.writeInt(this.contentStatus);
        // A 0 byte marks a null tagpath. clientTagpath is then not written at all, so it arrives
        // as null on the other side whatever its value here.
        if (tagpath == null)
        {
            dest.writeByte((byte) 0);
        } else
        {
            // 01 is an octal literal equal to 1, matched by the reader's == 01 test.
            dest.writeByte((byte) 01);
            dest.writeList(this.tagpath);
            dest.writeList(this.clientTagpath);
        }
        dest.writeString(this.comments);
        dest.writeString(this.commentCount);
        dest.writeString(this.oblavexUrl);
        dest.writeString(this.oblavexMode);
        // writeValue records a type tag before the value, so a null feedCount is allowed and
        // readValue restores it.
        dest.writeValue(this.feedCount);
        dest.writeByte(this.isSysU ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeString(this.likeCount);
        dest.writeString(this.viewCount);
        dest.writeString(this.weburl);
        dest.writeValue(this.parentOblavex);
        dest.writeString(this.mCurrentCDNUrl);
        dest.writeInt(this.positionInAdapter);
        dest.writeInt(this.lastPlayingPosMillis);
        // This uses the same flag scheme as tagpath: 0 for a null list, or 1 followed by the list.
        // Each nested OblavexData is written through this same method, so the groups are copied
        // recursively.
        if (mGroups == null)
        {
            dest.writeByte((byte) 0);
        } else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.mGroups);
        }
        // mGroupPosition is written after the group list, whether or not that list was present.
        dest.writeInt(this.mGroupPosition);

        dest.writeByte(this.isForceBase64 ? (byte) 1 : (byte) 0);

        dest.writeString(this.posterimage);
        dest.writeInt(this.originalHeightOfVideo);
        dest.writeInt(this.rowNumber);
        dest.writeString(this.utm_campaign);
        dest.writeString(this.utm_medium);
        dest.writeString(this.utm_source);
        dest.writeByte(this.oblavexOfLoggedinUser ? (byte) 1 : (byte) 0);

        dest.writeInt(this.tWidthForFixedHeight);
        dest.writeInt(this.tHeightForFixedHeight);

        dest.writeString(this.commentsHtml);
    }

    /**
     * Reads happen in the exact order writeToParcel wrote them. Field initializers run first, so
     * mdisplayIndexInGroup is 0 and mGroupPosition is -1 until the read below replaces it.
     */
    protected OblavexData(Parcel in)
    {
        this.id = in.readString();
        this._id = in.readString();
        this.userId = in.readString();
        this.uUsername = in.readString();
        this.userPhotoUrl = in.readString();
        this.userFullName = in.readString();
        this.desc = in.readString();
        this.thumbnail = in.readString();
        this.starttime = in.readInt();
        this.endtime = in.readInt();
        this.duration = in.readInt();
        this.timestamp = in.readLong();
        this.type = in.readString();
        this.VUID = in.readString();
        this.acl = in.readByte() != 0;
        this.origin = in.readString();
        this.sourceurl = in.readString();
        this.title = in.readString();
        this.deviceId = in.readString();
        this.tWidth = in.readInt();
        this.tHeight = in.readInt();
        this.ownerID = in.readString();
        this.ownerName = in.readString();
        this.publishedDate = in.readString();
        this.category = in.readString();
        this.language = in.readString();
        this.keywords = in.readString();
        this.contentURL = in.readString();
        this.pageTitle = in.readString();
        this.shareCount = in.readInt();
        this.reshareCount = in.readInt();
        this.contentStatus = in.readInt();

        //tag path
        if (in.readByte() == 01)
        {
            // Both lists are created before reading so that readList can append into them. The
            // String class loader is enough for string elements.
            this.tagpath = new ArrayList<String>();
            this.clientTagpath = new ArrayList<String>();
            in.readList(this.tagpath, String.class.getClassLoader());
            in.readList(this.clientTagpath, String.class.getClassLoader());
        } else
        {
            tagpath = null;
            clientTagpath = null;
        }

        this.comments = in.readString();
        this.commentCount = in.readString();
        this.oblavexUrl = in.readString();
        this.oblavexMode = in.readString();
        // The cast matches what writeToParcel stored with writeValue, and a null written there
        // comes back as null.
        this.feedCount = (FeedCount) in.readValue(FeedCount.class.getClassLoader());
        this.isSysU = in.readByte() != 0;
        this.isLiked = in.readByte() != 0;
        this.likeCount = in.readString();
        this.viewCount = in.readString();
        this.weburl = in.readString();
        this.parentOblavex = (FeedParent) in.readValue(FeedParent.class.getClassLoader());
        this.mCurrentCDNUrl = in.readString();
        this.positionInAdapter = in.readInt();
        this.lastPlayingPosMillis = in.readInt();

        //groups
        if (in.readByte() == 1)
        {
            this.mGroups = new ArrayList<OblavexData>();
            // Nested items are rebuilt through CREATOR using this class loader.
            in.readList(this.mGroups, OblavexData.class.getClassLoader());
        } else
        {
            mGroups = null;
        }
        this.mGroupPosition = in.readInt();
        this.isForceBase64 = in.readByte() != 0;
        this.posterimage = in.readString();
        this.originalHeightOfVideo = in.readInt();
        this.rowNumber = in.readInt();
        this.utm_campaign = in.readString();
        this.utm_medium = in.readString();
        this.utm_source = in.readString();
        this.oblavexOfLoggedinUser = in.readByte() != 0;
        this.tWidthForFixedHeight = in.readInt();
        this.tHeightForFixedHeight = in.readInt();
        this.commentsHtml = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling OblavexData.
     * createFromParcel hands the work to the protected Parcel constructor.
     */
    public static final Creator<OblavexData> CREATOR = new Creator<OblavexData>()
    {
        @Override
        public OblavexData createFromParcel(Parcel source)
        {
            return new OblavexData(source);
        }

        @Override
        public OblavexData[] newArray(int size)
        {
            // Returns an array of nulls for the caller to fill.
            return new OblavexData[size];
        }
    };
}
