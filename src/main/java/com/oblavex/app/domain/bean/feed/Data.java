/*
 * Holds the payload of a feed reply: the list of OblavexData results under res, an ESQ object, the
 * aggregation list and a masterFeedCount. Fields are private, reached through getters, and the two
 * setters replace the result and aggregation lists after parsing. Lists are null when their keys
 * are absent.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {
    @SerializedName("res")
    private List<OblavexData> mOblavexData = null;
    @SerializedName("ESQ")
    private ESQ mESQ;
    @SerializedName("aggregations")
    private List<Aggregation> mAggregations = null;
    /**
     * Parsed as sent and not compared with the size of the result list.
     */
    @SerializedName("masterFeedCount")
    private int mMasterFeedCount;

    public List<Aggregation> getAggregations() {
        return mAggregations;
    }

    public ESQ getESQ() {
        return mESQ;
    }

    /**
     * Returns the list parsed from the res key, or whatever setmOblavexData stored last.
     */
    public List<OblavexData> getFeedResults() {
        return mOblavexData;
    }

    public int getMasterFeedCount() {
        return mMasterFeedCount;
    }

    @Override
    public String toString() {
        return "Data{" +
                "mOblavexData=" + mOblavexData +
                ", mESQ=" + mESQ +
                ", mAggregations=" + mAggregations +
                ", mMasterFeedCount=" + mMasterFeedCount +
                '}';
    }

    /**
     * Stores the given list reference as is, replacing the parsed aggregations; passing null
     * clears them.
     */
    public void setmAggregations(List<Aggregation> mAggregations) {
        this.mAggregations = mAggregations;
    }

    /**
     * Assigns the caller's list directly, so later changes the caller makes to that list are seen
     * through getFeedResults.
     */
    public void setmOblavexData(List<OblavexData> mOblavexData) {
        this.mOblavexData = mOblavexData;
    }
}
