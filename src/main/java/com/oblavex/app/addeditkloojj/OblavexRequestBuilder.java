/*
 * Static helpers that build the HashMap parameter bodies for add, edit, search, video, flag,
 * report and delete requests. Add, edit and video first convert the OblavexData into a request
 * bean through toAddRequest, toEditRequest or toVideoRequest. Every map carries the KlSingleton
 * session: under "session" for add and edit, and under "sessionId" for the rest. Flag, report and
 * delete return null instead of a map when required input is missing, so callers must check for
 * null. No state is kept here; the singleton and the login preferences are read fresh on each
 * call.
 */
package com.oblavex.app.addeditkloojj;

import android.content.Context;

import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.addedit.AddReqOblavexData;
import com.oblavex.app.domain.bean.addedit.EditReqOblavexData;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.KlFlagOptions;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the request parameter maps for the KL app API.
 */
public final class OblavexRequestBuilder {

  /**
   * User identity comes from the stored login preferences, not from the oblavex. subId is always
   * sent empty. The share lists go in as given, including null.
   */
  public static Map<String, Object> buildAddParams(Context appContext, OblavexData oblavex,
                                           List<String> shareIdList, List<String> shareEmailList) {

    final Map<String, Object> params = new HashMap<>(10);
    // This holds the converted AddReqOblavexData, not the OblavexData that was passed in.
    params.put("oblavex", toAddRequest(oblavex));
    params.put("subId", "");
    params.put("sharedUserIds", shareIdList);
    params.put("sharedUserEmails", shareEmailList);
    params.put("session", KlSingleton.getInstance().getObjSession());

    // The application context is used, and the user fields are read from the stored keys "mUId",
    // "name" and "photoUrl".
    KlUserPref loginPref = KlUserPref.getInstance(appContext.getApplicationContext());
    params.put("userId", loginPref.getString("mUId"));
    params.put("userFullName", loginPref.getString("name"));
    params.put("userPhotoUrl", loginPref.getString("photoUrl"));

    final KlSingleton appInstance = KlSingleton.getInstance();
    // The thumbnail size limit comes from the singleton's mThumbMaxWidth and mThumbMaxHeight
    // fields, nested as {width, height}. Only the add request sends it.
    final Map<String, Object> resoMap =  new HashMap<>(2);
    resoMap.put("width", appInstance.mThumbMaxWidth);
    resoMap.put("height", appInstance.mThumbMaxHeight);
    params.put("resolution", resoMap);

    return params;
  }

  /**
   * Keyword, limit and offset pass through unchecked. Only the user id is taken from the login
   * preferences.
   */
  public static Map<String, Object> buildSearchParams(Context appContext, String keyword,
                                                      int limit, int offset) {
    final KlSingleton appInstance = KlSingleton.getInstance();
    final Map<String, Object> params = new HashMap<>();
    final KlUserPref loginPref = KlUserPref.getInstance(appContext);
    params.put("userId", loginPref.getString("mUId"));
    params.put("limit", limit);
    params.put("offset", offset);
    params.put("keyword", keyword);
    params.put("sessionId", appInstance.getObjSession());
    return params;
  }

  /**
   * Every field is read directly from oblavex, so it must not be null.
   */
  public static Map<String, Object> buildVideoParams(OblavexData oblavex) {
    final Map<String, Object> params = new HashMap<>(10);
    params.put("videokloojj", toVideoRequest(oblavex));
    params.put("userId", oblavex.userId);
    params.put("cdnUrl", oblavex.mCurrentCDNUrl);

    // For a video, the poster name is built from the id, so id "abc" gives "abc.jpeg". Matching
    // ignores case. A null type or any other type falls through and sends the stored posterimage
    // as it is.
    if ("video".equalsIgnoreCase(oblavex.type)) {
      params.put("posterimage", oblavex.id + ".jpeg");
    } else {
      params.put("posterimage", oblavex.posterimage);
    }
    // OblavexSaver.generateThumbnail sets this to true when the thumbnail is sent as a base64 data
    // string.
    params.put("isForceBase64", oblavex.isForceBase64);
    params.put("sessionId", KlSingleton.getInstance().getObjSession());
    return params;
  }

  public static Map<String, Object> buildFlagParams(String flaggerId, int flagMode) {
    Map<String, Object> params = null;
    // Returns null for an empty flaggerId. flagMode is passed on without any range check.
    if (!KlUtils.isEmpty(flaggerId)) {
      params = new HashMap<>(3);
      params.put("userId", flaggerId);
      params.put("flagMode", flagMode);
      params.put("sessionId", KlSingleton.getInstance().getObjSession());
    }
    return params;
  }


  /**
   * Returns null unless reporterId is non-empty and both oblavex and option are present.
   * commentInfo may be null.
   */
  public static Map<String, Object> buildReportParams(String reporterId, OblavexData oblavex,
                                                      CommentList.CommentInfo commentInfo, KlFlagOptions.Option option) {
    Map<String, Object> params = null;
    if (!KlUtils.isEmpty(reporterId) && oblavex != null && option != null) {
      // The capacity matches the three top-level keys: contentData, reportData and sessionId.
      params = new HashMap<>(3);

      final Map<String, Object> contentData = new HashMap<>(18);
      contentData.put("oblavexId", oblavex._id);
      contentData.put("reporter", reporterId);
      contentData.put("starttime", oblavex.starttime);
      contentData.put("reshareCount", oblavex.reshareCount);
      // pOblavexId is left out entirely, not set to null, when there is no parent.
      if (oblavex.parentOblavex != null) {
        contentData.put("pOblavexId", oblavex.parentOblavex._id);
      }
      contentData.put("vuid", oblavex.VUID);
      contentData.put("sourceUrl", oblavex.sourceurl);
      contentData.put("origin", oblavex.origin);
      contentData.put("thumbnail", oblavex.thumbnail);
      // With a comment, the report targets the comment (ctype 2) and the creator fields come from
      // its author. Otherwise it targets the oblavex itself (ctype 1), with cId set to the oblavex
      // _id.
      if (commentInfo != null) {
        contentData.put("cId", commentInfo.id);
        contentData.put("ctype", 2);
        contentData.put("creator", commentInfo.userId);
        contentData.put("creatorName", commentInfo.userFullName);
        contentData.put("creatorUname", commentInfo.uUsername);
        contentData.put("creatorPhoto", commentInfo.userPhotoUrl);
        contentData.put("commentDesc", commentInfo.comment);
      } else {
        contentData.put("cId", oblavex._id);
        contentData.put("ctype", 1);
        contentData.put("creator", oblavex.userId);
        contentData.put("creatorName", oblavex.userFullName);
        contentData.put("creatorUname", oblavex.uUsername);
        contentData.put("creatorPhoto", oblavex.userPhotoUrl);
        contentData.put("commentDesc", oblavex.desc);
      }

      final Map<String, Object> reportData = new HashMap<>(3);
      reportData.put("Claimid", option.id);
      reportData.put("title", option.title);
      reportData.put("pClaimid", option.parentId);

      // The server takes a list of reasons, even though exactly one option is ever put in it here.
      final List<Map<String, Object>> reportList = new ArrayList<>(1);
      reportList.add(reportData);

      params.put("contentData", contentData);
      params.put("reportData", reportList);
      params.put("sessionId", KlSingleton.getInstance().getObjSession());
    }
    return params;
  }

  /**
   * Returns null when userId is empty or no ids are given. Each id becomes its own map, e.g. ("u",
   * "a", "b") gives oblavexIds [{_id: a}, {_id: b}].
   */
  public static Map<String, Object> buildDeleteParams(String userId, String... oblavexIds) {
    Map<String, Object> params = null;
    // Each id in the array goes in as it is, so a null element becomes {_id: null}. Only the array
    // itself and its length are checked.
    if (!KlUtils.isEmpty(userId) && oblavexIds != null && oblavexIds.length != 0) {
      params = new HashMap<>(5);
      // The list is presized to the number of ids, since each id adds exactly one map.
      List<Map<String, String>> delIds = new ArrayList<>(oblavexIds.length);
      for (String oblavexId : oblavexIds) {
        Map<String, String> delItem = new HashMap<>(1);
        delItem.put("_id", oblavexId);
        delIds.add(delItem);
      }
      params.put("oblavexIds", delIds);
      params.put("userId", userId);
      params.put("sessionId", KlSingleton.getInstance().getObjSession());
    }
    return params;
  }

  /**
   * Copies the content, timing and display fields for an add, including type and oblavexUrl. It
   * does not copy id or the user fields, which buildAddParams sends separately from the login
   * preferences.
   */
  private static AddReqOblavexData toAddRequest(OblavexData oblavex) {
    final AddReqOblavexData addRequest = new AddReqOblavexData();

    addRequest._id = oblavex._id;
    addRequest.type = oblavex.type;
    addRequest.VUID = oblavex.VUID;
    addRequest.acl = oblavex.acl;
    addRequest.comments = oblavex.comments;

    addRequest.commentsHtml = oblavex.commentsHtml;

    addRequest.desc = oblavex.desc;
    addRequest.duration = oblavex.duration;
    addRequest.endtime = oblavex.endtime;
    addRequest.origin = oblavex.origin;
    addRequest.sourceurl = oblavex.sourceurl;
    addRequest.starttime = oblavex.starttime;
    addRequest.thumbnail = oblavex.thumbnail;
    addRequest.title = oblavex.title;
    // Always marked completed, whatever status the oblavex holds. The oblavexTime below is endtime
    // minus starttime, e.g. 30 and 90 give 60.
    addRequest.contentStatus = KlConstants.UploadStatus.completed.ordinal();
    // Device id
    addRequest.deviceId = KlUtils.getDeviceId();
    // Adding oblavex Time
    addRequest.oblavexTime = addRequest.endtime - addRequest.starttime;
    // Display start and end times as HH:MM
    addRequest.displayStarttime = KlTimeUtils.getTimeInHHMM(addRequest.starttime);
    addRequest.displayEndtime = KlTimeUtils.getTimeInHHMM(addRequest.endtime);

    addRequest.tHeight = oblavex.tHeight;
    addRequest.tWidth = oblavex.tWidth;
    // kmode carries oblavexMode, and the same value picks the reshare branch below.
    addRequest.kmode = oblavex.oblavexMode;
    addRequest.timestamp = oblavex.timestamp;

    addRequest.oblavexUrl = oblavex.oblavexUrl;
    // For reshares the parent object is assigned, not copied, so setting its oblavexUrl also
    // changes oblavex.parentOblavex. This requires parentOblavex to be non-null in reshare mode.
    if ("reshare".equals(oblavex.oblavexMode)) {
      addRequest.parentOblavex = oblavex.parentOblavex;
      addRequest.parentOblavex.oblavexUrl = oblavex.oblavexUrl;
    }

    // An add sends a null socialTag, while toEditRequest sends an empty string.
    addRequest.socialTag = null;

    return addRequest;
  }

  /**
   * Unlike buildAddParams, this sends no subId and no resolution map. The share lists and the user
   * fields from the preferences are sent the same way.
   */
  public static  Map<String, Object> buildEditParams(Context appContext, OblavexData oblavex, List<String> shareIdList, List<String> shareEmails ) {

    final Map<String, Object> params = new HashMap<>(10);

    // Also converted oblavex data to specific for edit.
    params.put("oblavex", toEditRequest(oblavex));
    params.put("sharedUserEmails", shareEmails);
    params.put("sharedUserIds", shareIdList);

    KlUserPref loginPref = KlUserPref.getInstance(appContext.getApplicationContext());
    params.put("userFullName", loginPref.getString("name"));
    params.put("userId", loginPref.getString("mUId"));
    params.put("userPhotoUrl", loginPref.getString("photoUrl"));
    params.put("session", KlSingleton.getInstance().getObjSession());

    return params;
  }

  /**
   * Unlike toAddRequest, this copies id, the user fields, shareCount and tagpath, and leaves out
   * type, desc, sourceurl and oblavexUrl.
   */
  private static EditReqOblavexData toEditRequest(OblavexData oblavex) {
    final EditReqOblavexData request = new EditReqOblavexData();

    request.VUID = oblavex.VUID;
    request.acl = oblavex.acl;
    request.comments = oblavex.comments;

    request.commentsHtml = oblavex.commentsHtml;

    // As with add, the status is forced to completed whatever the oblavex holds.
    request.contentStatus = KlConstants.UploadStatus.completed.ordinal();
    request.duration = oblavex.duration;
    request.endtime = oblavex.endtime;
    request.id = oblavex.id;
    request.origin = oblavex.origin;
    request.shareCount = oblavex.shareCount;
    request.socialTag = "";
    request.starttime = oblavex.starttime;
    request.tagpath = oblavex.tagpath;
    request.thumbnail = oblavex.thumbnail;
    request.timestamp = oblavex.timestamp;
    request.title = oblavex.title;
    request.uUsername = oblavex.uUsername;
    request.userFullName = oblavex.userFullName;
    request.userId = oblavex.userId;
    request.userPhotoUrl = oblavex.userPhotoUrl;
    request._id = oblavex._id;
    // The parent is assigned by reference whenever one exists, in any mode. Unlike the add path,
    // it is not tied to reshare mode and its oblavexUrl is not changed.
    if (oblavex.parentOblavex != null) {
      request.parentOblavex = oblavex.parentOblavex;
    }

    return request;
  }

  /**
   * Copies only the identity and source fields that the video request needs. type is left out
   * because buildVideoParams reads oblavex.type itself.
   */
  private static AddReqOblavexData toVideoRequest(OblavexData oblavex) {
    final AddReqOblavexData request = new AddReqOblavexData();

    request._id = oblavex._id;
    request.VUID = oblavex.VUID;
    request.origin = oblavex.origin;
    request.sourceurl = oblavex.sourceurl;
    request.starttime = oblavex.starttime;
    request.thumbnail = oblavex.thumbnail;

    return request;
  }

}
