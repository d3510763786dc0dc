/*
 * Holds the left and right integers of a feed count, parsed from JSON by Gson and passable between
 * Android components as a Parcelable. The Parcel order is right first, then left, unlike the JSON
 * key order. For example, left 3 and right 5 are written as 5 then 3 and read back into right 5
 * and left 3.
 */
package com.oblavex.app.domain.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedCount implements Parcelable {
    /**
     * Android uses this static CREATOR to rebuild FeedCount objects from a Parcel.
     */
    public static final Creator<FeedCount> CREATOR = new Creator<FeedCount>() {
        @Override
        public FeedCount createFromParcel(Parcel in) {
            return new FeedCount(in);
        }

        @Override
        public FeedCount[] newArray(int size) {
            return new FeedCount[size];
        }
    };
    @SerializedName("left")
    public int left;
    @SerializedName("right")
    public int right;

    public FeedCount() {
    }


    /**
     * Reads right before left, mirroring writeToParcel; swapping only one side would exchange the
     * two values.
     */
    protected FeedCount(Parcel in) {
        right = in.readInt();
        left = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FeedCount{" +
                "right=" + right +
                ", left=" + left +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(right);
        dest.writeInt(left);
    }
}
