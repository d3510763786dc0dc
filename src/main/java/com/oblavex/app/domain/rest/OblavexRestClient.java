/*
 * Builds request parameter maps for named remote methods on the server connection inherited from
 * BaseServerConnector, sends them, and turns each string reply into a bean passed to a
 * RestCallback through onSuccess2 or onError. Most feed and profile searches first call
 * buildPagedParams for the paging, device, session and viewer fields, then add or remove keys, and
 * then go through executeSearch or executeTreeSearch. Those two helpers set the topic-search flag,
 * store the server's master feed count, and fill in default thumbnail sizes before handing results
 * on. State shared across calls lives in the resolutionCache field, in KlUserPref (mainly "mUId"),
 * in KlCommonDataPref ("master_feed_count", written by searches and read back by buildPagedParams)
 * and in KlSingleton (session object and thumbnail sizes).
 */
package com.oblavex.app.domain.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oblavex.app.common.utils.KlCommonDataPref;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.UtmParamSingleton;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.IsDNSBlocked;
import com.oblavex.app.domain.bean.NotificationsSettings;
import com.oblavex.app.domain.bean.SearchSuggestions;
import com.oblavex.app.domain.bean.fb.OblavexContentData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.OblavexResult;
import com.oblavex.app.domain.bean.feed.ViewCountResult;
import com.oblavex.app.domain.bean.kloojjaction.KLDetailsInfoResult;
import com.oblavex.app.domain.bean.kloojjaction.LikeResult;
import com.oblavex.app.domain.bean.notificationslist.NotificationResult;
import com.oblavex.app.domain.bean.pendingrequestlist.PendingRequestOblavexDataResult;
import com.oblavex.app.domain.bean.pendingrequestlist.PendingRequestResult;
import com.oblavex.app.domain.bean.sharedUserList.FollowActionResponse;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.bean.userinfo.UserInfoResponse;

import im.delight.android.ddp.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class OblavexRestClient extends BaseServerConnector {

	private static final String TAG3 = OblavexRestClient.class.getSimpleName();

	/**
	 * Width and height map sent as "resolution" with most searches. It is built on first use from
	 * KlSingleton's mThumbMaxWidth and mThumbMaxHeight and then reused for the life of this
	 * client, so later changes to those singleton values do not reach requests made by the same
	 * instance.
	 */
	private HashMap<String,Integer> resolutionCache;
	public OblavexRestClient(Context context)
	{
		super(context);
	}

    /**
     * Returns a new mutable map with the fields that every paged search shares, so callers can
     * overwrite or remove keys before sending. The page number is zero-based and is turned into an
     * offset, and the viewer's identity is read from KlUserPref rather than passed in.
     */
    private Map<String,Object> buildPagedParams(int page, String searchText, String searchType) {
        final int DEFAULT_PAGE_SIZE = 15;
        int mPageSize = DEFAULT_PAGE_SIZE;
        // The page size defaults to 15 and is replaced by "mPageSize" from the app settings feeder
        // map when that key exists. The value is parsed from its string form, so a value such as
        // "20" works, but a non-numeric value throws NumberFormatException.
        Map json = AppSettingsData.jsonObjFeeder;
        if(json != null  && json.containsKey("mPageSize")) {
            Object obj = json.get("mPageSize");
            mPageSize = Integer.valueOf(obj.toString()).intValue();
        }
        if(searchText == null){
            searchText = "";
        }
        // Offset is page size times page. With the default size of 15, page 0 gives offset 0 and
        // page 2 gives offset 30; with a feeder size of 20, page 3 gives offset 60.
        int offsetVal = (mPageSize * page);
        KlUserPref pref = KlUserPref.getInstance(context
                .getApplicationContext());
        KlSingleton singleton = KlSingleton.getInstance();
        singleton.getObjDeviceData();

        Map<String, Object> params = new HashMap();
        params.put("limit", Integer.valueOf(mPageSize));
        params.put("offset", Integer.valueOf(offsetVal));
        params.put("searchText", searchText);
        params.put("searchType", searchType);
        // The master feed count is sent only for a logged-in user who already has a stored count.
        // The default of -1 marks "never stored", so a stored 0 is still sent, as the string "0".
        if (KlUtils.isUserLoggedIn(context)) {
            int masterFeedCount = KlCommonDataPref.getInstance(context).getInt("master_feed_count", -1);
            if(masterFeedCount > -1){
                params.put("masterFeedCount", String.valueOf(masterFeedCount));
            }
        }

        String deviceId = KlUtils.getDeviceId();

        params.put("deviceId", deviceId);
        params.put("sessionId", KlSingleton.getInstance().getObjSession());

        boolean isEmpty = KlUtils.isEmpty(pref.getString("mUId"));
        if(!isEmpty){
            // A stored user id of "0" is sent as the integer 0, and any other id as its string.
            // When no id is stored, the "userId" key is left out entirely.
            params.put("userId", "0".equals(pref.getString("mUId")) ? 0 : pref.getString("mUId"));

        }else{
            // Only a viewer with no stored id gets this flag, and it is the string "true", not a
            // Boolean as in the search methods that set it themselves.
            params.put("isfistlevelTags" , "true");
        }
        // The same map instance is put into every request that reaches this point, so its contents
        // should not be changed after being handed out.
        if ( resolutionCache == null ){
            KlSingleton klSingleton = KlSingleton.getInstance();
            resolutionCache = new HashMap<String, Integer>(2);
            resolutionCache.put("width", klSingleton.mThumbMaxWidth);
            resolutionCache.put("height", klSingleton.mThumbMaxHeight);

        }
        params.put("resolution", resolutionCache);
        return params;
    }

    /**
     * Adds the session object and a fixed version string to the map it is given and returns that
     * same map, so the caller's map is changed in place.
     */
    private Map<String,Object> addSessionParams(Map<String,Object> keyVals) {
        keyVals.put("sessionId", KlSingleton.getInstance().getObjSession());
        keyVals.put("version", "1.1.21");
        return keyVals;
    }

    private void executeSearch(Map<String,Object> searchParams,
                               final RestCallback callback) {

        if (searchParams.get("searchText") != "") {
            // mark the search as a topic search when the text matches a stored suggestion
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            new com.google.gson.Gson();
            // Topic detection: "ts" starts false and becomes true, with the matching suggestion's
            // "syn" copied in, when the suggestion list saved under "topicSuggestions" in the
            // default SharedPreferences has an entry whose name equals the search text ignoring
            // case. The loop stops at the first match, and a missing saved list leaves "ts" false.
            searchParams.put("ts", false);
            String json = sharedPref.getString("topicSuggestions", null);

            SuggestResultList res = (SuggestResultList) KlUtils.getObjectFromJson(json, SuggestResultList.class);
            for(int t=0;res != null && t<res.data.size();t++){
                if(res.data.get(t).name.equalsIgnoreCase(searchParams.get("searchText").toString())){
                    searchParams.put("ts", true);
                    searchParams.put("syn", res.data.get(t).syn);
                    break;
                }
            }
        }else{
            searchParams.put("ts", false);
        }


        // The server method is "search" for every caller of this helper; what kind of search runs
        // depends only on the keys already placed in searchParams.
        callWithSessionParams("search", searchParams, new ResultListener() {
            @Override
            public void onError(String error, String reason, String details) {
                if (callback != null) {
                    callback.onError(error, reason, details);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.e(TAG3, "search response is \n" + result);

                // A literal "null" reply is treated the same as an empty one and reported as
                // "Result is null".
                if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                    try {
                        OblavexResult resp = (OblavexResult) KlUtils
                                .getObjectFromJson(result,
                                        OblavexResult.class);
                        // Any status other than "success" reaches the callback with the response
                        // code as the error and the status string in both the reason and the
                        // details arguments.
                        if ("success".equals(resp.getStatus())) {

                            // The stored value is what buildPagedParams sends back as
                            // "masterFeedCount" on the next paged search by a logged-in user.
                            if (KlUtils.isUserLoggedIn(context)) {
                                // store the master feed count
                                KlCommonDataPref.getInstance(context)
                                        .put("master_feed_count",
                                                resp.getData().getMasterFeedCount());
                            }

                            KlSingleton klSingleton = KlSingleton.getInstance();
                            // Any result with a zero width or zero height gets both defaults. For
                            // example, tWidth 0 and tHeight 480 become mThumbMaxWidth and
                            // mThumbHeightDefault, so the pair always comes from one source.
                            for (OblavexData get : resp.getData().getFeedResults()) {
                                if(get.tWidth == 0 || get.tHeight == 0) {
                                    get.tWidth = klSingleton.mThumbMaxWidth;
                                    get.tHeight = klSingleton.mThumbHeightDefault;
                                }
                            }

                            if (callback != null) {
                                callback.onSuccess2(resp);
                            }

                        } else {
                            if (callback != null) {
                                callback.onError(resp.getCode(),
                                        resp.getStatus(), resp.getStatus());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or post-processing the reply, including a
                        // null response or null data, is logged and reported as "Result is null"
                        // rather than thrown on the listener's thread.
                        android.util.Log.d("Oblavex",
                                "Exception in executeSearch Result: " + e);
                        callback.onError("Result is null", null, null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError("Result is null", null, null);
                    }
                }

            }
        });
    }

    /**
     * Same topic detection and server method as executeSearch, but it logs failures, stores the
     * master feed count only when at least one result came back, reports a failure status with the
     * code and null reason, and has no exception handling around the parse.
     */
    private void executeTreeSearch(Map<String,Object> searchParams,
                               final RestCallback callback) {

        if (searchParams.get("searchText") != "") {
            // mark the search as a topic search when the text matches a stored suggestion
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            new com.google.gson.Gson();
            searchParams.put("ts", false);
            String json = sharedPref.getString("topicSuggestions", null);

            SuggestResultList res = (SuggestResultList) KlUtils.getObjectFromJson(json, SuggestResultList.class);
            for(int t=0;res != null && t<res.data.size();t++){
                if(res.data.get(t).name.equalsIgnoreCase(searchParams.get("searchText").toString())){
                    searchParams.put("ts", true);
                    searchParams.put("syn", res.data.get(t).syn);
                    break;
                }
            }
        }else{
            searchParams.put("ts", false);
        }


        callWithSessionParams("search", searchParams, new ResultListener() {
            @Override
            public void onError(String error, String reason, String details) {
                KlLog.e(TAG3,"------ Error While getting tree data 3.---"+ reason);
                if (callback != null) {
                    callback.onError(error, reason, details);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.e(TAG3, "tree node >>> search response is \n" + result);

                // Unlike executeSearch, only an empty reply counts as missing here; the literal
                // "null" goes on to the parse.
                if (!KlUtils.isEmpty(result)) {
                    OblavexResult resp = (OblavexResult) KlUtils
                            .getObjectFromJson(result,
                                    OblavexResult.class);
                    if ("success".equals(resp.getStatus())) {
                        KlSingleton klSingleton = KlSingleton.getInstance();
                        // An empty result list skips both the master count update and the
                        // thumbnail defaults, but it still counts as success for the callback.
                        if(resp.getData().getFeedResults().size() > 0) {
                            if (KlUtils.isUserLoggedIn(context)) {
                                // store the master feed count
                                KlCommonDataPref.getInstance(context)
                                        .put("master_feed_count",
                                                resp.getData().getMasterFeedCount());
                            }
                            for (OblavexData get : resp.getData().getFeedResults()) {
                                if (get.tWidth == 0 || get.tHeight == 0) {
                                    get.tWidth = klSingleton.mThumbMaxWidth;
                                    get.tHeight = klSingleton.mThumbHeightDefault;
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess2(resp);
                        }

                    } else {
                        if (callback != null) {
                            // Only the response code is passed on; reason and details are null for
                            // this path.
                            callback.onError(resp.getCode(), null, null);
                            KlLog.e(TAG3,"------ Error While getting tree data 1.---"+ resp.getCode());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Result is null", null, null);
                        KlLog.e(TAG3,"------ Error While getting tree data 2.---");
                    }
                }

            }
        });
    }

	// ------------------------------------------------------------------
	// Public meteor remote methods.
	// ------------------------------------------------------------------
    public void loadRelatedKloojjes(int pageNo, final OblavexData info,String utm_campaign, String utm_medium, String refurl, final RestCallback callback) {

        // Builds and sends either a related-tag search or a creator search for the clicked item,
        // then reorders the reply so the clicked item is shown first. pageNo is zero-based, as in
        // buildPagedParams.
        String hashTag = null;

        String strHash = null;

        // The hashtag source text is the item's comments when present, otherwise its description;
        // when both are empty no tag is looked for and the creator search is used.
        if(!KlUtils.isEmpty(info.comments)){
            strHash = info.comments;
        }else if(!KlUtils.isEmpty(info.desc)){
            strHash = info.desc;
        }

        String method = "search";
        if(!KlUtils.isEmpty(strHash)){
            Matcher matcher = KlConstants.HASHTAG_PATTERN.matcher(strHash);

            // Only the first match of HASHTAG_PATTERN is used, with every "#" removed from it. If
            // that match were "#travel", the tag sent would be "travel" and the server method
            // switches to "getRelatedKloojjes".
            if (matcher.find()) {
                method = "getRelatedKloojjes";
                hashTag = strHash.substring(matcher.start(), matcher.end());
                hashTag = hashTag.replace("#", "");

            }
        }

        // Same page size rule as buildPagedParams, repeated here because this method builds its
        // map from scratch. With size 15 and pageNo 1 the offset is 15.
        final int DEFAULT_PAGE_SIZE = 15;
        int mPageSize = DEFAULT_PAGE_SIZE;
        Map json = AppSettingsData.jsonObjFeeder;

        if(json != null && json.containsKey("mPageSize")) {
            Object obj = json.get("mPageSize");
            mPageSize = Integer.valueOf(obj.toString()).intValue();
        }

        int offsetVal = (mPageSize * pageNo);

        Map<String, Object> paramsMap = new HashMap<>(20);

        // A final copy of the chosen method name is kept so the anonymous listener can use it in
        // its log line.
        final String methodName = method;

        boolean isEmpty = KlUtils.isEmpty(hashTag);

        // The two server methods need different parameter shapes. With no tag, the call is a
        // creator search filtered on "usersPublicK". With a tag, the call is a "relatedOblavex"
        // search.
        if(isEmpty) {
            // Creator-search shape: the creator's id and name, a single "usersPublicK" filter map,
            // tag processing on, and the searching user sent as "0" whatever is stored locally.
            paramsMap.put("creatorId", info.userId);
            paramsMap.put("creatorName", info.userFullName);

            paramsMap.put("deviceId", KlUtils.getDeviceId());

            Map newFilterMap = new HashMap<>(2);
            newFilterMap.put("fieldName", "usersPublicK");
            newFilterMap.put("fieldValue", "none");

            paramsMap.put("filter", newFilterMap);
            paramsMap.put("isfistlevelTags", false);
            paramsMap.put("limit", mPageSize);
            paramsMap.put("offset", offsetVal);
            paramsMap.put("ouid", "0");
            paramsMap.put("processTags", true);

            if (resolutionCache == null) {
                KlSingleton klSingleton = KlSingleton.getInstance();
                resolutionCache = new HashMap<String, Integer>(2);
                resolutionCache.put("width", klSingleton.mThumbMaxWidth);
                resolutionCache.put("height", klSingleton.mThumbMaxHeight);

            }
            paramsMap.put("resolution", resolutionCache);

            paramsMap.put("searchlocation", "kdetails");
            paramsMap.put("searchText", "");
            paramsMap.put("searchType", "");

            paramsMap.put("userId", "0");
            paramsMap.put("VUID", info.VUID);
            paramsMap.put("utm_campaign", utm_campaign);
            paramsMap.put("utm_medium", utm_medium);
            paramsMap.put("refurl", refurl);
            // The creator's id is reused as the UTM source, while the campaign, medium and
            // referrer come from the arguments.
            paramsMap.put("utm_source", info.userId);
        }else{
            // Tag-search shape: only paging, the tag, "nofilters" and the "relatedOblavex" search
            // type; no creator, UTM or search-location keys are sent.
            paramsMap.put("deviceId", KlUtils.getDeviceId());
            paramsMap.put("limit",mPageSize);
            paramsMap.put("nofilters",true);
            paramsMap.put("offset",offsetVal);
            paramsMap.put("searchType","relatedOblavex");
            paramsMap.put("tag",hashTag);
            paramsMap.put("userId","0");

            if (resolutionCache == null) {
                KlSingleton klSingleton = KlSingleton.getInstance();
                resolutionCache = new HashMap<String, Integer>(2);
                resolutionCache.put("width", klSingleton.mThumbMaxWidth);
                resolutionCache.put("height", klSingleton.mThumbMaxHeight);

            }
            paramsMap.put("resolution", resolutionCache);

        }

        // Sent with callWithMapParam rather than callWithSessionParams, so no session fields are
        // added here beyond those in paramsMap.
        callWithMapParam(method, paramsMap, new ResultListener() {
            @Override
            public void onError(String error, String reason, String details) {
                if (callback != null) {
                    callback.onError(error, reason, details);
                }
            }


            @Override
            public void onSuccess(String result) {
                Log.d(TAG3, methodName + " : method Result " + result);
                if (!KlUtils.isEmpty(result)) {

                    OblavexResult resp = (OblavexResult) KlUtils
                            .getObjectFromJson(result,
                                    OblavexResult.class);

                    // A success status with no data object is routed to the error branch,
                    // reporting the code and status.
                    if ("success".equals(resp.getStatus()) && resp.getData()!=null) {

                        List<OblavexData> oblavexList = resp.getData().getFeedResults();
                        int resultSize = oblavexList.size();
                        List<OblavexData> finalList = oblavexList;
                        // With no results the clicked item is inserted as the only entry, so the
                        // screen always has at least the item the user opened.
                        if(resultSize ==0 ){
                                finalList.add(0,info);
                        } else if(resultSize ==1 ){
                            Log.d("Oblavex","-----Check 1 For related kloojjes------");
                        } else{
                            // put the clicked oblavex first, followed by a related-kloojjes marker
                            List<OblavexData> relatedList = new ArrayList<>();
                            // Scans the server list for entries whose _id equals the clicked
                            // item's _id ignoring case; for each hit the clicked item itself goes
                            // into relatedList and remove(info) is called on the server list.
                            for(int t=0;t<oblavexList.size();t++){
                                if(oblavexList.get(t)._id.equalsIgnoreCase(info._id)){
                                    relatedList.add(info);
                                    oblavexList.remove(info);
                                }
                            }

                            // Both branches produce the same order: the clicked item, then a blank
                            // OblavexData whose type is "relatedkloojjes" used as a marker, then
                            // the remaining server entries. The only difference is whether the
                            // clicked item was added during the scan or here.
                            if(relatedList.size() >0 ){
                                OblavexData rOblavex = new OblavexData();
                                rOblavex.type = "relatedkloojjes";
                                relatedList.add(rOblavex);
                                relatedList.addAll(oblavexList);
                                finalList = relatedList;
                            }else{
                                relatedList.add(info);
                                OblavexData rOblavex = new OblavexData();
                                rOblavex.type = "relatedkloojjes";
                                relatedList.add(rOblavex);
                                relatedList.addAll(oblavexList);
                                finalList = relatedList;
                            }

                        }


                        // Default thumbnail sizes are applied after reordering, so they also reach
                        // the clicked item and the marker entry, which start with zero sizes.
                        if(finalList.size() > 0) {
                            for (OblavexData get : finalList) {
                                if(get.tWidth == 0 || get.tHeight == 0) {
                                    get.tWidth = KlSingleton.getInstance().mThumbMaxWidth;
                                    get.tHeight = KlSingleton.getInstance().mThumbHeightDefault; // Default height.
                                }
                            }
                        }

                        // The reordered list replaces the response's feed data, and aggregations
                        // are cleared before the response is passed to the callback.
                        resp.data.setmOblavexData(finalList);
                        resp.data.setmAggregations(null);
                        if (callback != null) {
                            callback.onSuccess2(resp);
                        }

                    } else {
                        if (callback != null) {
                            callback.onError(resp.getCode(),
                                    resp.getStatus(), resp.getStatus());
                        }
                    }
                } else {
                    if (callback != null) {
                        // An empty reply reports the same message in all three error arguments.
                        callback.onError("Kloojjes not found.", "Kloojjes not found.", "Kloojjes not found.");
                    }
                }
            }
        });

    }

    /**
     * Fetches up to 100 items by the given creator in one call at offset 0, with no paging, using
     * a "search" request filtered on "CreatorsKloojjs".
     */
    public void fetchCreatorKloojjs(final OblavexData info, final RestCallback callback){

        Map<String, Object> keyVals = new HashMap();

        keyVals.put("limit" , 100);
        keyVals.put("offset",0);
        keyVals.put("searchText", "");
        keyVals.put("searchType", "");

        KlUserPref klUserPref =  KlUserPref.getInstance(context);
        // The viewer id is sent as stored, defaulting to an empty string; unlike most methods
        // here, "0" is not turned into the integer 0.
        keyVals.put("userId", klUserPref.getString("mUId",""));
        keyVals.put("creatorId",info.userId);
        keyVals.put("VUID", info.VUID);
        keyVals.put("searchlocation", "kdetails");

        Map newFilterMap = new HashMap();

        newFilterMap.put("fieldName", "CreatorsKloojjs");
        newFilterMap.put("fieldValue", "none");

        // The filter is sent as a list holding one field/value map, the same shape
        // searchMyKloojjes builds.
        List filter = new ArrayList();
        filter.add(newFilterMap);
        keyVals.put("filter" , (java.util.List) filter);
        keyVals.put("isEmbedOblavex" , false);
        keyVals.put("isfistlevelTags" , false);
        keyVals.put("processTags" , true);


        keyVals.put("deviceId" , KlUtils.getDeviceId());
        keyVals.put("sessionId" , KlSingleton.getInstance().getObjSession());

        HashMap mUtmHashMap;
        // UTM fields are copied from the "publicSearch" entry only when that map is non-empty;
        // otherwise no UTM keys are sent.
        mUtmHashMap = UtmParamSingleton.getObjUtmData("publicSearch", "");
        if (mUtmHashMap != null && mUtmHashMap.size() > 0) {
            keyVals.put("utm_campaign", mUtmHashMap.get("utm_campaign"));
            keyVals.put("utm_medium", mUtmHashMap.get("utm_medium"));
            keyVals.put("utm_source", mUtmHashMap.get("utm_source"));
            keyVals.put("refurl", mUtmHashMap.get("refurl"));
            keyVals.put("refurl_origin", mUtmHashMap
                    .get("refurl_origin"));
        }

        if ( resolutionCache == null ){
            KlSingleton klSingleton = KlSingleton.getInstance();
            resolutionCache = new HashMap<String, Integer>(2);
            resolutionCache.put("width", klSingleton.mThumbMaxWidth);
            resolutionCache.put("height", klSingleton.mThumbMaxHeight);

        }

        // Shares the lazily built resolutionCache with the other searches on this instance.
        keyVals.put("resolution" , (java.util.Map) resolutionCache);

        callWithMapParam("search",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {

                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }


                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "search for OBLAVEX-GROUP result " + result);
                        if (!KlUtils.isEmpty(result)) {
                            OblavexResult resp = (OblavexResult) KlUtils.getObjectFromJson(result, OblavexResult.class);
                            if ("success".equals(resp.getStatus())) {
                                List<OblavexData> kloojjes = resp.getData().getFeedResults();
                                if(resp.getData().getFeedResults().size() > 0) {
                                    for (OblavexData get : kloojjes) {
                                        if(get.tWidth == 0 || get.tHeight == 0) {
                                            get.tWidth = KlSingleton.getInstance().mThumbMaxWidth;
                                            get.tHeight = KlSingleton.getInstance().mThumbHeightDefault; // Default height.
                                        }
                                    }
                                }

                                callback.onSuccess2(resp);

                            } else {
                                callback.onError(resp.getCode(), resp.getStatus(), resp.getStatus());
                            }
                        } else if (callback != null) {
                            callback.onError("Result is null", null, null);
                            KlLog.e(TAG3, "Error while getting " + "group list ");
                        }
                    }
                });
    }

    /**
     * Loads the full server user record for info._id, fills info from the reply, mirrors selected
     * fields into KlUserPref, and hands the same info object back.
     */
    public void fetchMeteorUser(final UserData info, final RestCallback callback) {

        Map<String,Object> postParams = new HashMap<String,Object>();
        postParams.put("uId", info._id);
        callWithMapParam("getMeteorUser",
                postParams,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }


                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG3, "getMeteorUser response is \n" + result);

                        // The literal "null" is matched ignoring case here, so "NULL" also counts
                        // as not found.
                        if (!KlUtils.isEmpty(result) && !"null".equalsIgnoreCase(result)) {
                            // setKlUserData is applied to the caller's object before the fields
                            // below are read from it, so the preference values reflect the reply
                            // just received.
                            info.setKlUserData(result);
                            KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
                            userPref.put("_id", info._id);
                            userPref.put("name", info.name);
                            userPref.put("IsInternal", info.IsInternal);
                            userPref.put("status", info.status);
                            userPref.put("verificationStatus",
                                    info.verificationStatus);

                            userPref.put("photoUrl", info.photoUrl);
                            userPref.put("firstname", info.firstname);
                            userPref.put("lastname", info.lastname);
                            userPref.put("gender", info.gender);
                            userPref.put("bdate", info.bdate);
                            userPref.put("badge", info.badge);

                            userPref.put("username", info.username);
                            userPref.put("badgeName", info.badgeName);

                            // The callback receives the caller's own UserData instance, now
                            // updated, rather than a new object.
                            callback.onSuccess2(info);


                        } else {
                            callback.onError("User info not found", "User info not found", "User info not found");
                        }
                    }
                });
    }

    /**
     * Searches items on a user's profile page. resetFilter is accepted but never sent, and the
     * profile owner's id and username replace the viewer fields set by buildPagedParams.
     */
    public void searchUserProfileKloojjes(UserData info,
                                          boolean resetFilter, boolean isfistlevelTags,
                                          boolean processTags, List<Object> items,
                                          int pageNo, String searchText, String searchType,
                                          final RestCallback callback) {
        // pageNo is zero-based; for example pageNo 2 with the default size gives offset 30.
        Map<String,Object> postParams = buildPagedParams(pageNo, searchText, searchType);

        // The profile owner's id replaces the viewer id from buildPagedParams; "0" becomes the
        // integer 0.
        postParams.put("userId", "0".equals(info._id) ? 0: info._id);
        postParams.put("username",info.username); // Search Username
        postParams.put("searchlocation", "userprofile");
        postParams.put("isfistlevelTags",isfistlevelTags);
        postParams.put("processTags",processTags);
        postParams.put("filter",items);

        // The condition holds exactly when the key is present, whatever its value, so
        // masterFeedCount and searchType are dropped from profile searches.
        if(postParams.get("masterFeedCount") != null || (postParams.get("masterFeedCount") == null && postParams.containsKey("masterFeedCount"))){
            postParams.remove("masterFeedCount");
        }
        if(postParams.get("searchType") != null || (postParams.get("searchType") == null && postParams.containsKey("searchType"))){
            postParams.remove("searchType");
        }

        // The viewing user goes in "ouid", falling back to the string "0" when no id is stored.
        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty1 = KlUtils.isEmpty(userPref.getString("mUId"));
        if (!isEmpty1) {
            String ouid = userPref.getString("mUId");
            postParams.put("ouid", ouid);
        } else {
            postParams.put("ouid", "0");
        }


        executeSearch(postParams, callback);
    }

    /**
     * Asks the server for random search suggestions and passes the parsed SearchSuggestions object
     * on without checking its status.
     */
    public void searchRandomSuggestions(final RestCallback callback) {

        // The null map is cast so the call resolves to the Map overload of callWithSessionParams.
        callWithSessionParams("randomSearchSuggest",  (Map<String, Object>) null, new ResultListener() {
            @Override
            public void onError(String error, String reason, String details) {
                if (callback != null) {
                    callback.onError(error, reason, details);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.e(TAG3, "randomSearchSuggest response is \n" + result);
                if(callback!= null) {
                    // The reply is parsed only when a callback exists, and any status, including a
                    // failure, is delivered through onSuccess2.
                    SearchSuggestions res = (SearchSuggestions) KlUtils.getObjectFromJson(result, SearchSuggestions.class);
                    callback.onSuccess2(res);
                }
            }
        });
    }

    /**
     * Fetches items shared with the stored user by fromUserId. offset and limit are sent as given.
     */
    public void getKloojjsSharedFromUser(String fromUserId, int offset, int limit, final RestCallback callback){

        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());

        Map keyVals = new HashMap();
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            // The stored id "0" becomes the integer 0; with no stored id the "userId" key is
            // omitted.
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        keyVals.put("fromUserId", fromUserId);
        keyVals.put("limit", limit);
        keyVals.put("offset", offset);
        // The session object is also put here explicitly before the call.
        keyVals.put("sessionId" , KlSingleton.getInstance().getObjSession());

        callWithSessionParams("getKloojjsSharedFromGivenUser",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "------ getKloojjsSharedFromGivenUser Result -------" + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            PendingRequestOblavexDataResult resp = (PendingRequestOblavexDataResult) KlUtils
                                    .getObjectFromJson(result,
                                            PendingRequestOblavexDataResult.class);
                            // Only a success status reaches the callback; an empty reply or a
                            // failure status produces no callback at all.
                            if ("success".equals(resp.status)) {
                                if(callback!=null){
                                    callback.onSuccess2(resp);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether the given address is on a block list, sending the connection's
     * current user id.
     */
    public void checkDnsBlocked(String _url, final RestCallback callback) {

        Map<String, Object> keyValMap = new HashMap();
        keyValMap.put("dns", _url);
        keyValMap.put("userId" , meteor.getUserId());

        callWithSessionParams("isDNSBlocked", keyValMap,
                new ResultListener() {
                    @Override
                    public void onError(String s, String s1, String s2) {

                        if (callback != null) callback.onError(s, s1, s2);
                    }

                    @Override
                    public void onSuccess(String result) {

                        Log.d(TAG3, "isDNSBlocked result " + result);
                        if(callback!=null){
                            IsDNSBlocked resp = (IsDNSBlocked) KlUtils.getObjectFromJson(result, IsDNSBlocked.class);
                            // Success is reported only when the status is "success" and the
                            // returned blocked list is empty; any blocked entry, or a failure
                            // status, calls onError with three nulls.
                            if ("success".equals(resp.status)
                                    && resp.data.blockedDnsList.isEmpty())
                                callback.onSuccess2(resp);
                            else
                                callback.onError(null, null, null);

                        }
                    }
                });
    }
    /**
     * Logs in over the server connection with email and password and returns the parsed UserData.
     */
    public void loginUserWithEmail(String email, String password, final RestCallback callback) {

        // The connection is reconnected first when it reports being disconnected, so the login
        // call is not sent on a closed link.
        if(!meteor.isConnected()){
            meteor.reconnect();
        }

        meteor.loginWithEmail(email,
                password,
                new ResultListener() {
                    @Override
                    public void onError(String error, String reason, String details) {
                        KlLog.d("Oblavex", "Login Error Result ----" + reason);
                        if (callback != null) {
                            callback.onError(error, reason, details);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG3, "loginWithEmail response received");
                        UserData user = (UserData) KlUtils.getObjectFromJson(result, UserData.class);
                        // keep both id fields in sync
                        if (KlUtils.isEmpty(user.id)) {
                            user.id = user._id;
                        } else {
                            user._id = user.id;
                        }
                        callback.onSuccess2(user);
                    }
                });


    }



	/**
	 * Loads notifications of one type for the stored user and returns the whole parsed
	 * PendingRequestResult. limit and offset are passed as strings.
	 */
	public void getNotificationsByType(String notificationType, String limit,String offset,final RestCallback callback){

		 Map keyVals = new HashMap();
		 KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
		 boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
		 if (!isEmpty2) {
		 String userId = klUserPref.getString("mUId");
		 keyVals.put("userId", "0".equals(userId) ? 0: userId);
		 }

		 keyVals.put("limit", limit);
		 keyVals.put("offset", offset);
		 keyVals.put("type", notificationType);
        callWithSessionParams("getNotifications",
				keyVals,
				 new ResultListener() {

			 @Override
			 public void onError(String s, String s1, String s2) {
				 KlLog.d(TAG3,"getContentData Error Result =====" + s);
				 if(callback!=null){
					 callback.onError(s,s1,s2);
				 }
			 }

                     @Override
                     public void onSuccess(String result) {
                         Log.d(TAG3, "getNotifications result " + result);
                         if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                             // Uses the same server method as getNotificationList but keeps the
                             // whole response object; a failure status or an empty reply produces
                             // no callback.
                             PendingRequestResult resp = (PendingRequestResult) KlUtils
                                     .getObjectFromJson(result,
                                             PendingRequestResult.class);
                             if ("success".equals(resp.status)) {
                                 if(callback!=null){
                                     callback.onSuccess2(resp);
                                 }

                             }
                         }
                     }
            });
    }

    /**
     * Lists users who reacted to an item. The "type" argument also decides which key carries the
     * viewer id, and "name" is sent as "title".
     */
    public void getUsersWhoLiked(String toId, String name, String type, String limit, String offset, final RestCallback callback){

        Map keyVals = new HashMap();
        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));

        if (!isEmpty2) {
            // For "likeOblavex" the viewer's id goes as "loggedinUid", and for other types as
            // "userId". type must not be null when a user id is stored.
            if(type.equalsIgnoreCase("likeOblavex")){
                keyVals.put("loggedinUid",klUserPref.getString("mUId"));
            }else{
                keyVals.put("userId","0".equals(klUserPref.getString("mUId")) ? 0: klUserPref.getString("mUId") );
            }

        }
        keyVals.put("toId", toId);
        keyVals.put("limit", limit);
        keyVals.put("offset", offset);
        keyVals.put("type", type);
        keyVals.put("title", name);
        callWithSessionParams("getUserListWhoLiked",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "getUserListWhoLiked Result " + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            SharedUserListResult resp = (SharedUserListResult) KlUtils
                                    .getObjectFromJson(result,
                                            SharedUserListResult.class);
                            if ("success".equals(resp.status)) {
                                // Only the user list inside data.result is handed on, not the
                                // whole response.
                                ArrayList uList = resp.data.result.uList;
                                KlLog.d(TAG3, "====== GetNotifications Result =====" + uList);
                                if(callback!=null){
                                    callback.onSuccess2(uList);
                                }

                            } else {
                                callback.onError(String.valueOf(resp.code), resp.status, resp.status);
                            }
                        } else if (callback != null) {
                            callback.onError("Result is null", null, null);
                            KlLog.e(TAG3, "Error while getting " + "group list ");
                        }
                    }
                });
    }
    /**
     * Runs a first-page tree search of the feed with the given filters. searchText, filterString
     * and the Boolean flags must not be null, because length() and equals() are called on the
     * strings and includeZeroLimit is unboxed.
     */
    public void searchFeed(String filterString, String searchText, List items, String userId,String username,
                           Boolean resetFilter, Boolean isfistlevelTags, Boolean processTags, Boolean includeZeroLimit,
                           boolean includeTs, ArrayList<String> synonyms, final RestCallback callback) {

        // Always page 0, with "feed" as the search type until the rule below replaces it.
        Map<String,Object> postParams = buildPagedParams(0, "", "feed");

        postParams.put("userId", "0".equals(userId) ? 0: userId);
        postParams.put("resetFilter", resetFilter);
        postParams.put("isfistlevelTags", isfistlevelTags);
        postParams.put("processTags", processTags);
        postParams.put("filter", items);

        // When includeZeroLimit is true the page size from buildPagedParams is replaced by 0.
        if (includeZeroLimit)
            postParams.put("limit", Integer.valueOf(0));

        // An empty searchText keeps the empty value set by buildPagedParams.
        if(searchText.length() >0){
            postParams.put("searchText", searchText);
        }


        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());

        // With a stored "_id" the search type is "all" for an empty filterString and the
        // filterString itself otherwise, for example "video"; without a stored "_id" it is always
        // "all".
        if(userPref.getString("_id") != null) {
            if(filterString.equals(""))
                postParams.put("searchType", "all");
            else if(filterString.length() < 0)
                postParams.put("searchType", "all");
            else
                postParams.put("searchType", filterString);
        }else{
            postParams.put("searchType", "all");
        }

        // As in searchUserProfileKloojjes, the condition is true exactly when the key is present,
        // so both ouid and masterFeedCount are removed from feed searches.
        if(postParams.get("ouid") != null || (postParams.get("ouid") == null && postParams.containsKey("ouid"))){
            postParams.remove("ouid");
        }

        if(postParams.get("masterFeedCount") != null || (postParams.get("masterFeedCount") == null && postParams.containsKey("masterFeedCount"))){
            postParams.remove("masterFeedCount");
        }

        // "ts" and the synonym list are added only when includeTs is set, and synonyms only when
        // the list is non-empty.
        if(includeTs) {
            postParams.put("ts", true);
            if (synonyms != null && synonyms.size()>0 ) {
                postParams.put("syn", synonyms);
            }
        }

        executeTreeSearch(postParams, callback);
    }

    /**
     * Likes or unlikes an item as the stored user, sending the user's id, name and, when present,
     * photo.
     */
    public void likeOblavex(String oblavexId, boolean isLike,final RestCallback callback){

        KlUserPref pref = KlUserPref.getInstance(context);

        Map<String, Object> mapParams = new HashMap<>();
        // The user id is taken from the "_id" preference, which fetchMeteorUser fills, not from
        // "mUId".
        mapParams.put("uid", pref.getString("_id"));
        mapParams.put("oblavexId", oblavexId);
        mapParams.put("isLike", isLike);
        mapParams.put("uname", pref.getString("username"));
        String uphoto = pref.getString("photoUrl");
        // The photo key is omitted when no photo URL is stored.
        if(!KlUtils.isEmpty(uphoto)){
            mapParams.put("uphoto", uphoto);
        }

        callWithMapParam("likeOblavex",  mapParams, new ResultListener() {
            @Override
            public void onError(String s, String s1, String s2) {

                if (callback != null) callback.onError(s, s1, s2);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG3, "likeOblavex result " + result);
                LikeResult res = (LikeResult) KlUtils.getObjectFromJson(result, LikeResult.class);
                // Only the response code "1009" counts as success; any other code goes to onError
                // with the code and status.
                if(res.code.equals("1009")){
                    callback.onSuccess2(res);
                }else {
                    callback.onError(res.code, res.status, res.status);
                }

            }
        });
    }

    /**
     * Tree search of one user's feed on their profile page, first page only, with the viewer in
     * "ouid".
     */
    public void searchUserFeed(List items, String userId, String username, Boolean reset, Boolean isfistlevelTags, Boolean processTags, Boolean limit, final RestCallback callback) {
        Map<String,Object> postParams = buildPagedParams(0, "", "feed");

        postParams.put("userId", "0".equals(userId) ? 0: userId);
        postParams.put("username",username);
        // resetFilter is sent only when at least one filter item is given.
        if(items.size()>0){
            postParams.put("resetFilter", reset);
        }
        postParams.put("isfistlevelTags", isfistlevelTags);
        postParams.put("processTags", processTags);
        postParams.put("filter", items);
        postParams.put("searchlocation", "userprofile");
        if (limit)
            postParams.put("limit", Integer.valueOf(0));

        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());

        // A stored "_id" means the viewer id from "mUId" is sent as "ouid"; otherwise the string
        // "0" is sent.
        if(userPref.getString("_id") != null) {
            postParams.put("ouid", userPref.getString("mUId"));
        }else{
            postParams.put("ouid", "0");
        }

        if(postParams.get("masterFeedCount") != null || (postParams.get("masterFeedCount") == null && postParams.containsKey("masterFeedCount"))){
            postParams.remove("masterFeedCount");
        }
        if(postParams.get("searchType") != null || (postParams.get("searchType") == null && postParams.containsKey("searchType"))){
            postParams.remove("searchType");
        }
        executeTreeSearch(postParams, callback);
    }

    /**
     * Sends search-suggestion parameters after adding the session and version keys to the caller's
     * own map.
     */
    public void searchSuggest(final Map<String, Object> postParams, final RestCallback callback) {

        callWithSessionParams("searchsuggest",
                addSessionParams(postParams),
                new ResultListener() {
                    @Override
                    public void onError(String error, String reason, String details) {

                        if (callback != null) callback.onError(error, reason, details);
                    }

                    @Override
                    public void onSuccess(String result) {

                        Log.d(TAG3, "searchsuggest result " + result);
                        SuggestResultList res = (SuggestResultList) KlUtils.getObjectFromJson(result, SuggestResultList.class);

                        // A success status hands on the whole SuggestResultList; anything else
                        // reports its code and status.
                        if("success".equals(res.status)) {
                            callback.onSuccess2(res);
                        }else{
                            callback.onError(res.code, res.status, res.status);
                        }
                    }
                });
    }

    /**
     * Forwards the caller's map and listener to the "login" method as they are; the raw reply goes
     * to the listener with no parsing.
     */
    public void login(final Map<String, Object> map, final ResultListener callback) {
        callWithSessionParams("login", map,callback );
    }

    /**
     * Searches the stored user's own items, optionally narrowed by tags, and pages through them
     * with pageNo.
     */
    public void searchMyKloojjes(boolean isFirstLevelTags,
                                 int pageNo, String currentLang, String filterParam,
                                 String tags, UserData info, final RestCallback callback) {
        // currentLang becomes the search text and filterParam the search type in buildPagedParams;
        // the search type is overwritten with "feed" further down.
        Map<String,Object> postParams = buildPagedParams(pageNo, currentLang,filterParam);

        postParams.put("userId", "0".equals(info._id) ? 0: info._id);
        postParams.put("username",info.username); // Search Username
        postParams.put("searchlocation", "userprofile");

        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty1 = KlUtils.isEmpty(userPref.getString("mUId"));
        if (!isEmpty1) {
            String ouid = userPref.getString("mUId");
            postParams.put("ouid", ouid);
        } else {
            postParams.put("ouid", "0");
        }

        final Map<String,Object> myKloojjesFilter = new HashMap();
        final List<Map<String,Object>> myKloojjesFilterList = new ArrayList();

        // The first filter entry always selects the user's own items with the value "true,false";
        // tag filters follow it.
        myKloojjesFilter.put("fieldName","mykloojjes");
        myKloojjesFilter.put("fieldValue","true,false");
        myKloojjesFilterList.add(myKloojjesFilter);

        if (tags != null && tags.length() > 0) {
            // Tags are separated by "/t/", and each part has "/" turned into ":" and is
            // lowercased. For example "Music/t/rock/Pop" gives the tag filters "music" and
            // "rock:pop".
            String tagArr[] = tags.split("/t/");
            for (int z = 0; z < tagArr.length; z++) {
                tagArr[z] = tagArr[z].replace("/", ":");
                final Map<String, Object> tagFilter = new HashMap();
                tagFilter.put("fieldName", "tag");
                tagFilter.put("fieldValue", tagArr[z].toLowerCase());
                myKloojjesFilterList.add(tagFilter);
            }
        }

        postParams.put("searchType", "feed");
        postParams.put("filter", myKloojjesFilterList);

        // The two flags are always opposite: first-level tags on means tag processing off, and the
        // reverse.
        boolean useActTag = !isFirstLevelTags;
        if(useActTag) {
            postParams.put("isfistlevelTags", false);
            postParams.put("processTags", true);
        } else {
            postParams.put("isfistlevelTags", true);
            postParams.put("processTags", false);
        }

        executeSearch(postParams, callback);
    }

    /**
     * Paged tag-feed search. items is placed under "filter" first but is always replaced by the
     * tag filter list built below.
     */
    public void searchTagFeed(boolean resetFilter, boolean isfistlevelTags,
                              boolean processTags, List<Object> items, int pageNo, String currentLang,
                              String filterParam, String tags, final RestCallback callback, boolean includeTs, ArrayList<String> synonyms) {
        Map<String,Object> postParams = buildPagedParams(pageNo, currentLang,filterParam);

        postParams.put("resetFilter", resetFilter);
        postParams.put("isfistlevelTags", isfistlevelTags);
        postParams.put("processTags", processTags);
        postParams.put("filter", items);
        // "ts" is added only when includeTs is true, and synonyms only when a non-empty list is
        // given.
        if(includeTs) {
            postParams.put("ts", true);
        }
        if (synonyms!= null && synonyms.size()>0) {

            postParams.put("syn", synonyms);
        }

        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty1 = KlUtils.isEmpty(userPref.getString("mUId"));
        // Without a stored user id, both the viewer and user ids are forced to zero; with one, the
        // values from buildPagedParams stay.
        if(isEmpty1) {
            postParams.put("ouid", "0");
            postParams.put("userId", 0);
        }

        ArrayList<Map<String,Object>> tagFilterList = new ArrayList();
        if (tags != null && tags.length() > 0) {
            String tagArr[] = tags.split("/t/");
            for (int z = 0; z < tagArr.length; z++) {
                tagArr[z] = tagArr[z].replace("/", ":");
                final Map<String, Object> tagFilter = new HashMap();
                tagFilter.put("fieldName", "tag");
                tagFilter.put("fieldValue", tagArr[z].toLowerCase());
                tagFilterList.add(tagFilter);
            }
        }
        // The final filter is always the tag list; for null or empty tags it is an empty list.
        postParams.put("filter",tagFilterList);
        executeSearch(postParams, callback);
    }

    /**
     * Paged feed search that can carry a topic flag and synonyms, with no master feed count.
     */
    public void searchFeedWithSynonyms(boolean resetFilter, boolean isfistlevelTags,
                              boolean processTags, List<Object> items, int pageNo, String currentLang,
                              String filterParam, boolean includeTs, ArrayList<String> synonyms, final RestCallback callback) {
        Map<String,Object> postParams = buildPagedParams(pageNo, currentLang,filterParam);

        postParams.put("resetFilter", resetFilter);
        postParams.put("isfistlevelTags", isfistlevelTags);
        postParams.put("processTags", processTags);
        postParams.put("filter", items);
        if(includeTs) {
            postParams.put("ts", true);
        }
        if (synonyms!= null && synonyms.size()>0) {

            postParams.put("syn", synonyms);
        }

        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty1 = KlUtils.isEmpty(userPref.getString("mUId"));
        // Without a stored user id the given filter items are dropped and an empty filter list is
        // sent, with both ids set to zero.
        if(isEmpty1) {
            postParams.put("ouid", "0");
            postParams.put("userId", 0);
            postParams.put("filter" ,new ArrayList());
        }

        if(postParams.get("masterFeedCount") != null || (postParams.get("masterFeedCount") == null && postParams.containsKey("masterFeedCount"))){
            postParams.remove("masterFeedCount");
        }
        executeSearch(postParams, callback);
    }

    /**
     * Disconnects first and then removes the connection's callbacks.
     */
    public void initSession(){
        meteor.disconnect();
        meteor.removeCallbacks();
    }

    /**
     * Loads a user's profile details, with the stored viewer as "fuid" and UTM data from the
     * "oblavexDetail" entry.
     */
    public void getUserDetails(UserData info, final RestCallback callback) {

        Map mapParams = new HashMap();
        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty1 = KlUtils.isEmpty(userPref.getString("mUId"));
        // An empty string, not "0", is sent as fuid when no viewer id is stored.
        if(!isEmpty1)
            mapParams.put("fuid",userPref.getString("mUId"));
        else
            mapParams.put("fuid", "");
        mapParams.put("uid", info._id);
        mapParams.put("username", info.username);
        mapParams.put("location", "userprofile");
        mapParams.put("sessionId" , KlSingleton.getInstance().getObjSession());

        HashMap mUtmHashMap;
        // UTM values are taken from the "oblavexDetail" entry and copied only when that map has
        // entries.
        mUtmHashMap = UtmParamSingleton.getObjUtmData("oblavexDetail", "");
        if (mUtmHashMap != null && mUtmHashMap.size() > 0) {
            mapParams.put("utm_campaign", mUtmHashMap.get("utm_campaign"));
            mapParams.put("utm_medium", mUtmHashMap.get("utm_medium"));
            mapParams.put("utm_source", mUtmHashMap.get("utm_source"));
            mapParams.put("refurl", mUtmHashMap.get("refurl"));
            mapParams.put("refurl_origin", mUtmHashMap
                    .get("refurl_origin"));
        }

        callWithMapParam("getUserDetails", mapParams, new ResultListener() {
            @Override
            public void onError(String s, String s1, String s2) {
                KlLog.d(TAG3,"getContentData Error Result =====" + s);
                if(callback!=null){
                    callback.onError(s,s1,s2);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.e(TAG3, "getUserDetails response is \n" + result);

                UserInfoResponse userInfoResp = (UserInfoResponse) KlUtils.getObjectFromJson(result, UserInfoResponse.class);
                // A success status passes only the data object on; a failure sends the code as
                // both the error and the details argument, with the status as the reason.
                if("success".equals(userInfoResp.status)){
                    if(callback!=null){
                        callback.onSuccess2(userInfoResp.data);
                    }
                }else{
                    if(callback!=null){
                        callback.onError(userInfoResp.code,userInfoResp.status,userInfoResp.code);
                    }
                }
            }
        });
    }

    /**
     * First-page tree search of a user's feed. The request shape depends on whether an "_id" is
     * stored.
     */
    public void searchUserFeedByUsername(List items, String userId, String username, Boolean reset, Boolean isfistlevelTags,
                                         Boolean processTags, Boolean limit, final RestCallback callback) {
        Map<String,Object> postParams = buildPagedParams(0, "", "feed");

        postParams.put("userId", "0".equals(userId) ? 0: userId);
        postParams.put("resetFilter", reset);
        postParams.put("isfistlevelTags", isfistlevelTags);
        postParams.put("processTags", processTags);
        postParams.put("filter", items);
        postParams.put("searchlocation", "userprofile");
        if (limit)
            postParams.put("limit", Integer.valueOf(0));

        KlUserPref userPref = KlUserPref.getInstance(context.getApplicationContext());

        // With a stored "_id" the request keeps resetFilter, searchType "all" and the viewer as
        // "ouid". Without one, resetFilter and searchType are removed again, "ouid" is "0" and the
        // username is added.
        if(userPref.getString("_id") != null) {
            postParams.put("ouid", userPref.getString("mUId"));
            postParams.put("searchType", "all");
        }else{
            postParams.put("searchType", "all");
            postParams.put("ouid", "0");


            if(postParams.get("resetFilter") != null || (postParams.get("resetFilter") == null && postParams.containsKey("resetFilter"))){
                postParams.remove("resetFilter");
            }
            if(postParams.get("searchType") != null || (postParams.get("searchType") == null && postParams.containsKey("searchType"))){
                postParams.remove("searchType");
            }

            postParams.put("username",username);
        }

        executeTreeSearch(postParams, callback);
    }

	/**
	 * Sends an analytics map as given and passes the raw reply string to the callback.
	 */
	public void captureAnalytics(Map<String, Object> analyticsMap, RestCallback callback){

        callWithMapParam("captureAnalyticsNew",
                analyticsMap,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"Send New Analytics result Error ="+s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }

                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "captureAnalyticsNew result " + result);
                        if(callback!=null){
                            callback.onSuccess2(result);
                        }
                    }
                });
    }
     /**
      * Accepts a connection request from friendId to the stored user by sending isAccepted true.
      */
     public void acceptUserConnection(String friendId,final RestCallback callback){

         Map keyVals = new HashMap();
         KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());

         boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
         if (!isEmpty2) {
             // The stored user is the receiver of the request, so its id goes in "toUserId" and
             // the friend's in "fromUserId".
             keyVals.put("toUserId",klUserPref.getString("mUId"));
         }
         keyVals.put("fromUserId",friendId);
         keyVals.put("isAccepted",true);
         callWithSessionParams("insertUserConnection",
				keyVals,
                new ResultListener() {

					 @Override
					 public void onError(String s, String s1, String s2) {
					     KlLog.d(TAG3,"getContentData Error Result =====" + s);
						 if(callback!=null){
							 callback.onError(s,s1,s2);
						 }
					 }

					 @Override
					 public void onSuccess(String result) {
						 Log.d(TAG3, "insertUserConnection Result " + result);
						 if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
							 if ("success".equals("success")) {
								 if(callback!=null){
									 callback.onSuccess2(result);
								 }

							 }
						 }
					 }
	         });
     }

    /**
     * Requests content data for a URL and origin and hands on the parsed OblavexContentData.
     */
    public void getContentData(String url , String origin, final RestCallback callback){

        Map<String, Object> mapParams = new HashMap();
        mapParams.put("url", url);
        mapParams.put("origin",origin);
        mapParams.put("sessionId" , KlSingleton.getInstance().getObjSession());
        callWithMapParam("getContentData", mapParams,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "getContentData result " + result);
                        if (!KlUtils.isEmpty(result)) {
                            OblavexContentData resp = (OblavexContentData) KlUtils
                                    .getObjectFromJson(result,
                                            OblavexContentData.class);
                            // Success requires a data object as well as a success status;
                            // otherwise the code is reported as a string.
                            if ("success".equals(resp.status) && resp.data != null) {
                                callback.onSuccess2(resp);
                            } else {
                                callback.onError(String.valueOf(resp.code), resp.status, resp.status);
                            }
                        } else if (callback != null) {
                            callback.onError("Result is null", null, null);
                            KlLog.e(TAG3, "Error while getting " + "group list ");
                        }
                    }
                });
    }
    /**
     * Follows or unfollows userId as the stored user, who is sent as "fuid".
     */
    public void followUser(String userId, boolean isFollow, final RestCallback callback){

         Map keyVals = new HashMap();
         KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
         keyVals.put("fuid", klUserPref.getString("mUId"));
         keyVals.put("uid", userId);
         keyVals.put("isFollow", isFollow);
         keyVals.put("sessionId" , KlSingleton.getInstance().getObjSession());

         callWithMapParam("followUser", keyVals,
                 new ResultListener() {

                     @Override
                     public void onError(String s, String s1, String s2) {
                         KlLog.d(TAG3,"followUser Error Result =====" + s);
                         if(callback!=null){
                             callback.onError(s,s1,s2);
                         }
                     }

                     @Override
                     public void onSuccess(String result) {
                         Log.d(TAG3, "followUser Result " + result);
                         if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                             FollowActionResponse resp = (FollowActionResponse) KlUtils
                                     .getObjectFromJson(result,
                                             FollowActionResponse.class);
                             // A success status without data is reported as an error with the
                             // response code.
                             if ("success".equals(resp.status) && resp.data!=null) {

                                 if(callback!=null){
                                     callback.onSuccess2(resp);
                                 }

                             } else if (callback != null) {
                                 callback.onError(resp.code, resp.status, resp.status);
                             }
                         } else if (callback != null) {
                             callback.onError("Result is null", null, null);
                             KlLog.e(TAG3, "Error while following user");
                         }
                     }
                 });
    }

    /**
     * Loads the stored user's notification settings and hands on only the data object.
     */
    public void getNotificationsSettings(final RestCallback callback) {

         KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
         Map keyVals = new HashMap();
         boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
         if (!isEmpty2) {
             String userId = klUserPref.getString("mUId");
             keyVals.put("userId", "0".equals(userId) ? 0: userId);
         }

         callWithSessionParams("getNotificationsSettings",
                keyVals,
                 new ResultListener() {

             @Override
             public void onError(String s, String s1, String s2) {
                 KlLog.d(TAG3,"getContentData Error Result =====" + s);
                 if(callback!=null){
                     callback.onError(s,s1,s2);
                 }
             }

             @Override
             public void onSuccess(String result) {
                 Log.d(TAG3, "------ getNotificationsSettings Result -------" + result);
                 if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                     NotificationsSettings resp = (NotificationsSettings) KlUtils
                             .getObjectFromJson(result,
                                     NotificationsSettings.class);
                     // A failure status or an empty reply produces no callback.
                     if ("success".equals(resp.status)) {
                         if(callback!=null){
                             callback.onSuccess2(resp.data);
                         }

                     }
                 }
             }
         });
    }
    /**
     * Loads notifications of one type and hands on only the notification list from the response.
     */
    public void getNotificationList(String notificationType, String limit,String offset,final RestCallback callback){

         Map keyVals = new HashMap();
         KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
         boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
         if (!isEmpty2) {
             String userId = klUserPref.getString("mUId");
             keyVals.put("userId", "0".equals(userId) ? 0: userId);
         }

         keyVals.put("limit", limit);
         keyVals.put("offset", offset);
         keyVals.put("type", notificationType);
        callWithSessionParams("getNotifications",
                 keyVals,
                 new ResultListener() {

                     @Override
                     public void onError(String s, String s1, String s2) {
                         KlLog.d(TAG3,"getContentData Error Result =====" + s);
                         if(callback!=null){
                             callback.onError(s,s1,s2);
                         }
                     }

                     @Override
                     public void onSuccess(String result) {
                         Log.d(TAG3, "GetNotifications Result " + result);
                         if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                             NotificationResult resp = (NotificationResult) KlUtils
                                     .getObjectFromJson(result,
                                             NotificationResult.class);
                             if ("success".equals(resp.status)) {
                                 // The list is passed on without a null check, so a success reply
                                 // with no list delivers null.
                                 List notifications = resp.data.notification;
                                 KlLog.d(TAG3, "====== GetNotifications Result =====" + notifications);
                                 if(callback!=null){
                                     callback.onSuccess2(notifications);
                                 }

                             }
                         }
                     }
                 });
     }

    /**
     * Wraps the given settings map twice before sending. For example a map {email: true} goes out
     * as {"notificationsSettings": {"notificationsSettings": [{email: true}]}} next to "userId".
     */
    public void updateNotificationsSettings(Map<String, Object> notificationsSettings,final RestCallback callback) {

        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        Map keyVals = new HashMap();
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        List data = new ArrayList();
        data.add(notificationsSettings);

        Map keyVal1s = new HashMap();
        keyVal1s.put("notificationsSettings",data);

        keyVals.put("notificationsSettings",keyVal1s);

        callWithSessionParams("updateNotificationsSettings",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "------ updateNotificationsSettings Result -------" + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            NotificationsSettings resp = (NotificationsSettings) KlUtils
                                    .getObjectFromJson(result,
                                            NotificationsSettings.class);
                            if ("success".equals(resp.status)) {
                                if(callback!=null){
                                    callback.onSuccess2(resp.data);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Declines a connection request from friendId; it uses the same "insertUserConnection" call as
     * acceptUserConnection with isAccepted false.
     */
    public void rejectUserConnection(String friendId,final RestCallback callback){

        Map keyVals = new HashMap();
        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());

        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            keyVals.put("toUserId",klUserPref.getString("mUId"));
        }
        keyVals.put("fromUserId",friendId);
        keyVals.put("isAccepted",false);
        callWithSessionParams("insertUserConnection",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "insertUserConnection Result " + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            if ("success".equals("success")) {
                                if(callback!=null){
                                    callback.onSuccess2(result);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Returns only the user list of who a oblavex was shared with. A failure status is reported
     * with the response code as a string.
     */
    public void getSharedUserList(String oblavexId, String limit, String offset, final RestCallback callback){

        Map keyVals = new HashMap();
        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            // Same user id rule as the other methods: "0" becomes 0 and a missing id omits the
            // key.
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        keyVals.put("oblavexId", oblavexId);
        keyVals.put("limit", limit);
        keyVals.put("offset", offset);

        callWithSessionParams("getSharedUserList",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "getSharedUserList Result " + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            SharedUserListResult resp = (SharedUserListResult) KlUtils
                                    .getObjectFromJson(result,
                                            SharedUserListResult.class);
                            if ("success".equals(resp.status)) {
                                ArrayList uList = resp.data.result.uList;
                                KlLog.d(TAG3, "====== GetNotifications Result =====" + uList);
                                if(callback!=null){
                                    callback.onSuccess2(uList);
                                }

                            } else {
                                callback.onError(String.valueOf(resp.code), resp.status, resp.status);
                            }
                        } else if (callback != null) {
                            callback.onError("Result is null", null, null);
                            KlLog.e(TAG3, "Error while getting " + "group list ");
                        }
                    }
                });
    }

    /**
     * Loads one item's details by id and hands on the data object.
     */
    public void getVideoOblavexById(String oblavexId, String userId, final RestCallback callback){
        Map<String, Object> keyVals = new HashMap();
        keyVals.put("videoOblavexId", oblavexId);
        if(KlUtils.isEmpty(userId)) {
            // An empty or null userId becomes "0" and is then sent as the integer 0.
            userId = "0";
        }
        keyVals.put("userId", "0".equals(userId) ? 0: userId);
        keyVals.put("admin", false);

        KlSingleton klSingleton = KlSingleton.getInstance();
        // A local map shadows the resolutionCache field, so this call builds a fresh resolution
        // map each time and leaves the field alone.
        HashMap<String,Integer> resolutionCache = new HashMap<String, Integer>(2);
        resolutionCache.put("width",klSingleton.mThumbMaxWidth);
        resolutionCache.put("height", klSingleton.mThumbMaxHeight);
        keyVals.put("resolution" , (Map) resolutionCache);

        callWithMapParam("getVideoOblavexById",
                keyVals,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "Oblavex Details for id " + oblavexId + " >> " + result);

                        if (!KlUtils.isEmpty(result)) {
                            KLDetailsInfoResult resp = (KLDetailsInfoResult) KlUtils
                                    .getObjectFromJson(result,
                                            KLDetailsInfoResult.class);
                            if ("success".equals(resp.status) && resp.data != null) {
                                callback.onSuccess2(resp.data);

                            } else {
                                callback.onError(String.valueOf(resp.code), resp.status, resp.status);
                            }
                        } else if (callback != null) {
                            callback.onError("Oblavex details not found.", "Oblavex details not found.", "Oblavex details not found.");
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        if (callback != null) {
                            callback.onError(error, reason, details);
                        }
                    }
                });
    }

    /**
     * Saves the given social links for the stored user and passes the raw reply string on.
     */
    public void updateUserSocialProfile(Map<String, Object> socialLinks, final RestCallback callback) {

        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        Map keyVals = new HashMap();
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        keyVals.put("socialLinks",socialLinks);

        callWithSessionParams("updateUserSocialProfile",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "------ updateUserSocialProfile Result -------" + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {

                            if(callback!=null){
                                callback.onSuccess2(result);
                            }

                        }
                    }
                });
    }

    /**
     * Registers and logs in over the connection, reconnecting first if needed, and passes the raw
     * reply string on.
     */
    public void registerAndLogin(String email, String customField, String password, final RestCallback callback) {

        if(!meteor.isConnected()){
            meteor.reconnect();
        }

        meteor.registerAndLogin(email, customField, password,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {

                        if (callback != null) callback.onSuccess2(result);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg, String details) {

                        if (callback != null) callback.onError(errorCode, errorMsg, details);
                    }
                });
    }

    /**
     * Asks whether an item is shared with a user and returns the reply as an org.json JSONObject.
     */
    public void checkOblavexShareWithUser(String oblavexId, String userId, final RestCallback callback){
        Map<String, Object> keyVals = new HashMap();
        keyVals.put("oblavexId", oblavexId);
        keyVals.put("userId", "0".equals(userId) ? 0 : userId);
        callWithMapParam("checkOblavexShareWithUser"
                , keyVals, new ResultListener() {

                    @Override
                    public void onError(String code, String reason, String details) {
                        if (callback != null) {
                            callback.onError(code, reason, details);
                        }

                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!KlUtils.isEmpty(result)) {
                            JSONObject json = null;
                            try {
                                // A reply that is not valid JSON is logged and reported as onError
                                // with code "0" and reason "error".
                                json = new JSONObject(result);
                                Log.d("My App", json.toString());
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                            }
                            if(json != null){
                                callback.onSuccess2(json);
                            }else{
                                callback.onError("0", "error", null);
                            }
                        } else if (callback != null) {
                            callback.onError("Oblavex details not found.", "Oblavex details not found.", "Oblavex details not found.");
                        }

                    }
                });
    }

    /**
     * Sends a channel URL for import on behalf of the stored user.
     */
    public void importYoutubeChannel(String channelUrl, final RestCallback callback) {

        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        Map keyVals = new HashMap();
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        keyVals.put("channelUrl",channelUrl);

        callWithSessionParams("importYoutubeChannel",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "------ importYoutubeChannel Result -------" + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {

                        }
                    }
                });
    }

    /**
     * Sends the old and new password for the stored user and passes the raw reply string on when
     * it is not empty.
     */
    public void changeUserPassword(String oldPassword, String newPassword, final RestCallback callback) {

        KlUserPref klUserPref =  KlUserPref.getInstance(context.getApplicationContext());
        Map keyVals = new HashMap();
        boolean isEmpty2 = KlUtils.isEmpty(klUserPref.getString("mUId"));
        if (!isEmpty2) {
            String userId = klUserPref.getString("mUId");
            keyVals.put("userId", "0".equals(userId) ? 0: userId);
        }
        keyVals.put("oldPassword",oldPassword);
        keyVals.put("newPassword",newPassword);

        callWithSessionParams("changeUserPassword",
                keyVals,
                new ResultListener() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        KlLog.d(TAG3,"getContentData Error Result =====" + s);
                        if(callback!=null){
                            callback.onError(s,s1,s2);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG3, "------ changeUserPassword Result -------" + result);
                        if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                            if(callback!=null){
                                callback.onSuccess2(result);
                            }
                        }
                    }
                });
    }

    /**
     * Counts one view of a oblavex, along with the id of the video it is embedded in.
     */
    public void addViewCount(String oblavexId, String iframeVideoId, final RestCallback callback){
        KlUserPref pref = KlUserPref.getInstance(context.getApplicationContext());

        Map<String, Object> keyVals = new HashMap<>(3);
        // A missing id defaults to "0", which is then sent as the integer 0.
        Object userId = pref.getString("mUId", "0");
        keyVals.put("userId", "0".equals(userId) ? 0 : userId);
        keyVals.put("oblavexId", oblavexId);
        // The embedding video's id goes under the key "prarentOblavexId", spelled as the server
        // call uses it.
        keyVals.put("prarentOblavexId", iframeVideoId);

        callWithSessionParams("addVKViews", keyVals, new ResultListener() {
            @Override
            public void onError(String code, String reason, String details) {
                KlLog.d(TAG3,"addVKViews Error >> " + code);
                if(callback!=null){
                    callback.onError(code,reason,details);
                }
            }

            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG3,"addVKViews Result >> " + result);

                if (!KlUtils.isEmpty(result) && !"null".equals(result)) {
                    ViewCountResult resp = (ViewCountResult) KlUtils
                            .getObjectFromJson(result,
                                    ViewCountResult.class);
                    if ("success".equals(resp.status)) {
                        if(callback!=null) {
                            callback.onSuccess2(resp);
                        }
                    }else{
                        // A failure status goes through this listener's own onError, so it reaches
                        // the callback with the code and status like a transport error.
                        onError( resp.code, resp.status, resp.status);
                    }
                } else {
                    // An empty or "null" reply is reported as "Unknown" with "unknown error" as
                    // reason and details.
                    onError("Unknown","unknown error","unknown error");
                }
            }
        });
    }


}//end of class
