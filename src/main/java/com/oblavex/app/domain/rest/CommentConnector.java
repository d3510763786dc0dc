/*
 * Wraps the server's comment methods. Each public method builds a parameter map from a comment or
 * from stored user preferences, attaches the shared session map from KlSingleton, and sends it
 * through callWithMapParam. Replies arrive as JSON strings and are parsed into a result bean, then
 * routed to the RestCallback. A "success" status goes to onSuccess2; any other status goes to
 * onError, with the status repeated in all three arguments. With a null callback, replies are
 * ignored. Construction runs initSession through super, which sets the session map these methods
 * read.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;
import android.util.Log;

import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.BaseResultBean;
import com.oblavex.app.domain.bean.feed.AddCommentResponse;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.LikeCommentResult;

import im.delight.android.ddp.ResultListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Comment services connector
 */

public class CommentConnector extends BaseServerConnector {

    private static final String TAG5 = CommentConnector.class.getSimpleName();

    public CommentConnector(Context context) {
        super(context);
    }

    /**
     * Adds a comment and hands the server's data payload to onSuccess2. A "success" reply without
     * data is reported as an error, so onError then receives "success" three times.
     */
    public void addComment(CommentList.CommentInfo comment, final RestCallback callback) {
        final HashMap<String, Object> map = new HashMap<>(6);
        map.put("oblavexId", comment.oblavexId);
        map.put("uid", comment.userId);
        map.put("userFullName", comment.userFullName);
        map.put("userPhotoUrl", comment.userPhotoUrl);
        map.put("desc", comment.commentsHtml);
        map.put("sessionId", KlSingleton.getInstance().getObjSession());
        callWithMapParam("addComment", map, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG5, "addComment Result " + s);
                // Returning here before parsing means a null callback also skips JSON parsing of
                // the reply.
                if (callback == null) {
                    return;
                }
                AddCommentResponse resultBean = KlUtils.getObjectFromJson(s, AddCommentResponse.class);
                if ("success".equals(resultBean.status) && resultBean.data != null) {
                    callback.onSuccess2(resultBean.data);
                } else {
                    callback.onError(resultBean.status, resultBean.status, resultBean.status);
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Loads a page of ten comments for the given item, starting at offSet. When the stored user id
     * is null, the integer 0 is sent instead.
     */
    public void getComment(String offSet, String kloojId, final RestCallback callback) {
        KlUserPref prf = KlUserPref.getInstance(context);
        final HashMap<String, Object> map = new HashMap<>(5);
        map.put("uid", prf.getString("mUId") != null ? prf.getString("mUId") : 0);
        map.put("oblavexId", kloojId);
        map.put("offset", offSet);
        map.put("limit", 10);
        map.put("sessionId", KlSingleton.getInstance().getObjSession());
        callWithMapParam("getComment", map, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG5, "getComment Result " + s);
                if (callback == null) {
                    return;
                }
                CommentList resultBean = KlUtils.getObjectFromJson(s, CommentList.class);
                if ("success".equals(resultBean.status) && resultBean.data != null && resultBean.data.commentList != null) {
                    List<CommentList.CommentInfo> list = resultBean.data.commentList;
                    // Makes id and _id agree for every comment: id wins when present, otherwise
                    // _id fills it. For example, id "" with _id "a1" leaves both as "a1", while id
                    // "c7" overwrites any _id with "c7".
                    for (CommentList.CommentInfo commentsItem : list) {
                        if (KlUtils.isEmpty(commentsItem.id))
                            commentsItem.id = commentsItem._id;
                        else
                            commentsItem._id = commentsItem.id;
                    }
                    // The list is passed on after normalization; an empty list still counts as
                    // success.
                    callback.onSuccess2(list);
                } else {
                    callback.onError(resultBean.status, resultBean.status, resultBean.status);
                }
            }


            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Edits a comment by its id, sending the new HTML text; the whole BaseResultBean is handed to
     * onSuccess2.
     */
    public void editComment(CommentList.CommentInfo comment, final RestCallback callback) {
        final HashMap<String, Object> map = new HashMap<>(5);
        map.put("uid", comment.userId);
        map.put("commentId", comment.id);
        map.put("desc", comment.commentsHtml);
        map.put("oblavexId", comment.oblavexId);
        map.put("sessionId", KlSingleton.getInstance().getObjSession());
        callWithMapParam("editComment", map, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG5, "editComment Result " + s);
                if (callback == null) {
                    return;
                }
                BaseResultBean resultBean = KlUtils.getObjectFromJson(s, BaseResultBean.class);
                if ("success".equals(resultBean.status)) {
                    callback.onSuccess2(resultBean);
                } else {
                    callback.onError(resultBean.status, resultBean.status, resultBean.status);
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Deletes a comment by its id; only uid, commentId, oblavexId and the session are sent.
     */
    public void deleteComment(CommentList.CommentInfo comment, final RestCallback callback) {
        final HashMap<String, Object> map = new HashMap<>(4);
        map.put("uid", comment.userId);
        map.put("commentId", comment.id);
        map.put("oblavexId", comment.oblavexId);
        map.put("sessionId", KlSingleton.getInstance().getObjSession());
        callWithMapParam("deleteComment", map, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG5, "deleteComment Result " + s);
                if (callback == null) {
                    return;
                }
                BaseResultBean resultBean = KlUtils.getObjectFromJson(s, BaseResultBean.class);
                if ("success".equals(resultBean.status)) {
                    callback.onSuccess2(resultBean);
                } else {
                    callback.onError(resultBean.status, resultBean.status, resultBean.status);
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Sends the comment's like state together with the current user's profile read from
     * preferences, not the comment author's profile.
     */
    public void likeComment(CommentList.CommentInfo comment, final RestCallback callback) {
        final HashMap<String, Object> map = new HashMap<>(14);
        // Uses _id here, while edit and delete send id; getComment keeps both equal for listed
        // comments.
        map.put("_id", comment._id);
        map.put("desc", comment.comment);
        map.put("isLike", comment.isLike);
        map.put("oblavexId", comment.oblavexId);
        map.put("onDt", comment.onDt);
        map.put("likeCount", comment.likeCount);
        KlUserPref prf = KlUserPref.getInstance(context.getApplicationContext());
        map.put("userFullName", prf.getString("name"));
        map.put("userId", prf.getString("mUId"));
        // The current time in milliseconds is appended as a ts query value, so the photo URL
        // differs on every call; the same value fills both photo keys.
        String photoURL = "https://storage.example/user-profile-img/" + prf.getString("photoUrl") + "?ts=" + new Date().getTime();
        map.put("staticUserPhotoUrl", photoURL);
        map.put("userPhotoUrl", photoURL);
        map.put("uUsername", prf.getString("username"));
        map.put("sessionId", KlSingleton.getInstance().getObjSession());
        callWithMapParam("likeComment", map, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG5, "likeComment Result " + s);
                if (callback == null) {
                    return;
                }
                LikeCommentResult resultBean = KlUtils.getObjectFromJson(s, LikeCommentResult.class);
                if ("success".equals(resultBean.status)) {
                    callback.onSuccess2(resultBean);
                } else {
                    callback.onError(resultBean.status, resultBean.status, resultBean.status);
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }
}
