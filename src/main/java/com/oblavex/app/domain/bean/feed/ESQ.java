/*
 * Holds the from and size integers parsed from the ESQ object of a feed reply. Both are 0 when
 * absent, and toString prints size before from.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ESQ {
    @Expose
    @SerializedName("from")
    private int mFrom;
    @Expose
    @SerializedName("size")
    private int mSize;

    public int getFrom() {
        return mFrom;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public String toString() {
        return "ESQ{" +
                "size=" + mSize +
                ", from=" + mFrom +
                '}';
    }
}
