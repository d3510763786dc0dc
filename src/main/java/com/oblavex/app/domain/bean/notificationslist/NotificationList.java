/*
 * One notification entry, filled by Gson from JSON and made Parcelable so it can be passed through
 * Android parcels. The constructor and writeToParcel must handle the same fields in the same
 * order, because a Parcel carries no field names. Once a JSON key is missing, primitive fields
 * stay at zero or false and object fields stay null. PendingReqData reuses this type for pending
 * requests.
 */
package com.oblavex.app.domain.bean.notificationslist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class NotificationList implements Parcelable {

    @SerializedName(value = "_id")
    public String _id;

    @SerializedName(value = "actorId")
    public String actorId;

    @SerializedName(value = "staticUserPhotoUrl")
    public String staticUserPhotoUrl;

    @SerializedName(value = "actorName")
    public String actorName;

    @SerializedName(value = "actorPhoto")
    public String actorPhoto;

    @SerializedName(value = "actorHandler")
    public String actorHandler;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "handler")
    public String handler;

    /**
     * Primitive, so a missing "seen" key reads as false.
     */
    @SerializedName(value = "seen")
    public boolean seen;

    /**
     * Primitive long, so a missing "onDt" key leaves it at 0.
     */
    @SerializedName(value = "onDt")
    public long onDt;

    @SerializedName(value = "oblavex")
    public OblavexData oblavex;

    @SerializedName(value = "rawmsg")
    public String rawmsg;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "isNeedToShowCancelMsg")
    public boolean isNeedToShowCancelMsg = false;

    @SerializedName(value = "isNeedToShowAcceptMsg")
    public boolean isNeedToShowAcceptMsg = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order (oblavex comes after status); any change must be made in both places.
     */
    protected NotificationList(Parcel in) {
        _id = in.readString();
        actorId = in.readString();
        staticUserPhotoUrl = in.readString();
        actorName = in.readString();
        actorPhoto = in.readString();
        actorHandler = in.readString();
        message = in.readString();
        handler = in.readString();
        // Any non-zero byte counts as true; writeToParcel only writes 1 or 0.
        seen = in.readByte() != 0;
        onDt = in.readLong();
        rawmsg = in.readString();
        status = in.readString();
        // readValue restores the type that writeValue recorded, and a null oblavex comes back null.
        oblavex = (OblavexData) in.readValue(OblavexData.class.getClassLoader());
        isNeedToShowCancelMsg = in.readByte() != 0;
        isNeedToShowAcceptMsg = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by reflection when it rebuilds a NotificationList
     * from a parcel, so the field must keep this name and stay static.
     */
    public static final Creator<NotificationList> CREATOR = new Creator<NotificationList>() {
        @Override
        public NotificationList createFromParcel(Parcel in) {
            return new NotificationList(in);
        }

        @Override
        public NotificationList[] newArray(int size) {
            // Returns an array of nulls with the given length, which the parcel code then fills.
            return new NotificationList[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 marks that no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so absent strings survive
        // the round trip.
        dest.writeString(_id);
        dest.writeString(actorId);
        dest.writeString(staticUserPhotoUrl);
        dest.writeString(actorName);
        dest.writeString(actorPhoto);
        dest.writeString(actorHandler);
        dest.writeString(message);
        dest.writeString(handler);
        // Each boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (seen ? 1 : 0));
        dest.writeLong(onDt);
        dest.writeString(rawmsg);
        dest.writeString(status);
        // writeValue first writes a type tag and then the value, so OblavexData must be a type
        // that Parcel.writeValue supports, or this call throws at runtime.
        dest.writeValue(oblavex);
        dest.writeByte((byte) (isNeedToShowCancelMsg ? 1 : 0));
        dest.writeByte((byte) (isNeedToShowAcceptMsg ? 1 : 0));
    }
}
