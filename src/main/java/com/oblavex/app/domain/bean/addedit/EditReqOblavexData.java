/*
 * Holds an oblavex for an edit request. No field carries a SerializedName, so Gson uses each field
 * name as written for its JSON key, which gives separate id and _id keys. starttime, timestamp and
 * duration are long, while endtime is an int.
 */
package com.oblavex.app.domain.bean.addedit;

import com.oblavex.app.domain.bean.feed.FeedParent;

import java.util.List;

public class EditReqOblavexData {
    public String id;
    public long starttime;
    public int endtime;
    public String VUID;
    public String comments;
    public String origin;
    public long timestamp;
    public List<String> tagpath;
    public List<String> clientTagPath;
    public String title;
    public String commentsHtml;
    public String _id;
    public String thumbnail;
    public boolean acl;
    public int contentStatus;
    public int shareCount;
    public long duration;
    public String uUsername;
    public String userFullName;
    public String userId;
    public String userPhotoUrl;
    public FeedParent parentOblavex;
    public String socialTag;

}
