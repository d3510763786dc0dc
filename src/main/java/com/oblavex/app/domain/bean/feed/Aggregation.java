/*
 * Represents one node of an aggregation tree parsed by Gson, where children holds nested
 * Aggregation nodes of the same shape. Getters return the parsed values directly, and toString
 * recurses through the children. The childCount and count values come from the JSON and are never
 * computed from the children list.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Aggregation {
    @SerializedName("children")
    public List<Aggregation> mChildren = null;
    @SerializedName("childCount")
    public int mChildCount;
    @SerializedName("count")
    public int mCount;
    @SerializedName("selection")
    public String mSelection;
    @SerializedName("filter")
    public boolean mFilter;
    @SerializedName("sequence")
    public int mSequence;
    @SerializedName("name")
    public String mName;
    @SerializedName("field")
    public String mField;

    public int getChildCount() {
        return mChildCount;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this node.
     */
    public List<Aggregation> getChildren() {
        return mChildren;
    }

    public int getCount() {
        return mCount;
    }

    public String getField() {
        return mField;
    }

    public String getName() {
        return mName;
    }

    public String getSelection() {
        return mSelection;
    }

    public int getSequence() {
        return mSequence;
    }

    public boolean isFilter() {
        return mFilter;
    }

    /**
     * Recursion through mChildren prints every descendant, so output length grows with the size of
     * the tree.
     */
    @Override
    public String toString() {
        return "Aggregation{" +
                "mName='" + mName + '\'' +
                ", mField='" + mField + '\'' +
                ", mChildren=" + mChildren +
                ", mChildCount=" + mChildCount +
                ", mCount=" + mCount +
                ", mSelection='" + mSelection + '\'' +
                ", mFilter=" + mFilter +
                ", mSequence=" + mSequence +
                '}';
    }
}
