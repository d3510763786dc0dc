/*
 * Shared base for the server connectors. It gets the process-wide Meteor DDP client, builds a
 * default request map and a session map, and offers three ways to call a remote method.
 * Construction runs initSession, which fills requestParams with paging and search defaults and
 * stores a newly generated session id on the shared device data. It also publishes the session map
 * through KlSingleton, so subclasses can attach it to their own requests. The call helpers connect
 * the client on demand before calling; only callWithSessionParams sends requestParams, and it
 * rebuilds that map first so each request starts from the defaults. The MeteorCallback methods
 * only log.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlCommonDataPref;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.DeviceData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.MeteorSingleton;
import im.delight.android.ddp.ResultListener;
import im.delight.android.ddp.db.memory.InMemoryDatabase;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Package-private, so it can serve only as a base for connectors in this package.
 */
class BaseServerConnector implements MeteorCallback {


    static final String TAG = BaseServerConnector.class.getSimpleName();
    /**
     * Default parameters for callWithSessionParams. initSession replaces it with a new map each
     * time, so values merged into it last only until the next session-param call.
     */
    private Map<String, Object> requestParams;

    /**
     * The meteor.
     */
    Meteor meteor;
    /**
     * Left unset by the no-argument constructor.
     */
    Context context;

    /**
     * Constructor
     */

    protected BaseServerConnector() {
        // getInstance throws IllegalStateException when no singleton exists yet, so this
        // constructor relies on the client having been created earlier.
        this.meteor = MeteorSingleton.getInstance();
        initSession();
    }

    protected BaseServerConnector(Context context) {

        Log.e(TAG, "BaseServerConnector constructor called");
        this.context = context;

        // The first connector built with a context creates the shared client, backed by an
        // in-memory store; later connectors reuse it.
        try {
            this.meteor = MeteorSingleton.getInstance();
        } catch (IllegalStateException e) {
            this.meteor = MeteorSingleton.createInstance(this.context, "wss://backend.example/backend/websocket/", new InMemoryDatabase());
        }
        initSession();
    }

    private void initSession() {

        // A new map on each call, so keys merged in by an earlier callWithSessionParams do not
        // carry over into the next request.
        requestParams = new HashMap<String, Object>();
        requestParams.put("userId", "");
        requestParams.put("limit", "25");
        requestParams.put("offset", 0);
        requestParams.put("searchText", "");
        requestParams.put("searchType", "");
        requestParams.put("resetFilter", true);
        // The "filter" key is added only when the array is non-empty; otherwise the key is absent.
        com.google.gson.JsonArray objFilter = new com.google.gson.JsonArray();
        if (objFilter.size() > 0) {
            requestParams.put("filter", objFilter);
        }

        JSONObject objjSonUId = new JSONObject();

        try {
            objjSonUId.put("uid", "");
        } catch (Exception e) {

        }

        // Builds device data from fixed values; any JSON failure is swallowed so that session
        // setup continues.
        try {
            JSONObject jsonDeviceData = new JSONObject();
            jsonDeviceData.put("srnHeight", "780");
            jsonDeviceData.put("srnWidth", "320");
            jsonDeviceData.put("os", "Android");
            jsonDeviceData.put("osVersion", "10_12_5");
            jsonDeviceData.put("ip", "203.0.113.10");
            jsonDeviceData.put("ccode", "IN");
            jsonDeviceData.put("cname", "India");
            jsonDeviceData.put("rcode", "MH");
            jsonDeviceData.put("rname", "Maharashtra");
            jsonDeviceData.put("city", "Sangli");
            jsonDeviceData.put("zip", "416416");
            jsonDeviceData.put("tzone", "Asia/Kolkata");
            jsonDeviceData.put("lat", 16.8667);
            jsonDeviceData.put("log", 74.5667);


            new DeviceData(jsonDeviceData);
        } catch (Exception e) {

        }

        KlUserPref objUserPref = KlUserPref.getInstance(context);

        // A new GUID on each initSession, so every callWithSessionParams call starts a new session
        // id, which is also written onto the shared DeviceData.
        String strSessionId = KlUtils.generateGuid();

        // Depends on KlSingleton already holding device data; the session fields below copy its OS
        // and location values.
        DeviceData objDData = KlSingleton.getInstance().getObjDeviceData();
        objDData.setSessionId(strSessionId);

        HashMap<String, Object> hmSessionData = new HashMap<String, Object>();
        hmSessionData.put("sid", strSessionId);
        hmSessionData.put("type", "session");
        // Profile fields are read from user preferences at the time of each call.
        hmSessionData.put("uid", objUserPref.getString("mUId"));
        hmSessionData.put("bdate", objUserPref.getString("bdate"));
        hmSessionData.put("gender", objUserPref.getString("gender"));
        hmSessionData.put("v", "v-1.0.21.03");
        hmSessionData.put("an", "sampleapp");
        hmSessionData.put("os", objDData.getOs());
        hmSessionData.put("osv", objDData.getOsVersion());
        hmSessionData.put("l", "en-GB");
        hmSessionData.put("ts", new Timestamp(System.currentTimeMillis()));
        hmSessionData.put("ip", objDData.getIp());
        hmSessionData.put("ccode", objDData.getCcode());
        hmSessionData.put("cname", objDData.getCname());
        hmSessionData.put("rcode", objDData.getRcode());
        hmSessionData.put("rname", objDData.getRname());
        hmSessionData.put("city", objDData.getCity());
        hmSessionData.put("zip", objDData.getZip());
        hmSessionData.put("tzone", objDData.getTzone());
        hmSessionData.put("lat", objDData.getLat());
        hmSessionData.put("log", objDData.getLog());


        // The session map is both nested in requestParams and published through KlSingleton, where
        // CommentConnector reads it for its own requests.
        requestParams.put("sessionId", hmSessionData);
        Log.d(TAG, "Session JSon object ====" + hmSessionData.toString());
        KlSingleton.getInstance().setObjSession(hmSessionData);
        Log.d(TAG, "Session JSon object ====" + hmSessionData.toString());

    }

    /**
     * Records a logout analytics event with the current Meteor user id, then logs out of the
     * client and clears both preference stores. The user id is read before meteor.logout, while
     * the client still holds it.
     */
    public void logout() {

        KlServerAnalyticsData objServerAnalytics = new KlServerAnalyticsData();
        objServerAnalytics.setEvent("logout");
        objServerAnalytics.setType("serveranalytics");
        JSONObject objOtherData = new JSONObject();

        try {
            objOtherData.put("uId", meteor.getUserId());
        } catch (Exception e) {

        }

        objServerAnalytics.setOtherData(objOtherData.toString());

        KlAnalytics.captureKlServerAnalytics(context.getApplicationContext(), objServerAnalytics);
        meteor.logout();

        //clear all shared pref
        KlUserPref.getInstance(this.context.getApplicationContext()).clear();
        KlCommonDataPref.getInstance(this.context).clear();
    }

    /**
     * Call with string param.
     *
     * @param strMethod   the method
     * @param strJson     the json
     * @param resListener the result listener
     */
    void callWithStringParam(final String strMethod, final String strJson, ResultListener resListener) {

        Log.e(TAG, "Method : " + strMethod + " Params : " + strJson);


        // The JSON string is sent as the single positional argument, and the call is issued
        // straight after connect without waiting for the connection to finish.
        if (!meteor.isConnected()) {
            meteor.connect();
        }
        meteor.call(strMethod, new Object[]{strJson}, resListener);
    }

    /**
     * Call with the default session params, overridden by the given data.
     *
     * @param strMethod   the method
     * @param hmData      the extra params
     * @param resListener the result listener
     */
    void callWithSessionParams(final String strMethod, Map<String, Object> hmData, ResultListener resListener) {
        // With no network, the user sees a short toast and no call is made, so resListener is
        // never invoked.
        if (!KlNetworkUtils.isConnected(context)) {
            Toast.makeText(FacebookSdk.getApplicationContext(), R.string.internet_con_err_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!meteor.isConnected()) {
            meteor.connect();
        }

        // Resets requestParams and the session, then lets the caller's keys override the defaults.
        // For example, passing {"offset": 25} replaces the default offset of 0, while keys absent
        // from hmData, such as limit "25", keep their defaults.
        initSession();
        if (hmData != null) {
            for (String key : hmData.keySet())
                requestParams.put(key, hmData.get(key));
        }

        Log.e(TAG, "Method : " + strMethod + " Params : " + requestParams);
        if (KlNetworkUtils.isConnected(context)) {
            // If the client is still disconnected after connect, a reconnect is requested and the
            // call is issued anyway.
            if (meteor.isConnected())
                meteor.call(strMethod, new Object[]{requestParams}, resListener);
            else {
                meteor.reconnect();
                meteor.call(strMethod, new Object[]{requestParams}, resListener);
                Log.d("SampleApp", "Meteor still not connected");
            }

        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), R.string.internet_con_err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call with map param.
     *
     * @param strMethod   the method
     * @param hmData      the params
     * @param resListener the result listener
     */
    void callWithMapParam(final String strMethod, Map<String, Object> hmData, ResultListener resListener) {

        Log.e(TAG, "Method : " + strMethod + " Params : " + hmData);

        if (!meteor.isConnected()) {
            meteor.connect();
        }

        // The map is passed as-is as the single argument. Unlike callWithSessionParams, no
        // defaults or session data are added, so callers must include sessionId themselves.
        meteor.call(strMethod, new Object[]{hmData}, resListener);
    }


    /*
   * @see im.delight.android.ddp.MeteorCallback#onConnect(boolean)
   */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        Log.e(TAG, "onConnect Called ->>>> signedInAutomatically = " + signedInAutomatically);
    }

    @Override
    public void onDisconnect() {
        Log.e(TAG, "onDisconnect called");
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {

        Log.e(TAG, "onDataAdded called. collectionName = " + collectionName + " documentID = " + documentID + " newValuesJson = " + newValuesJson);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {

        Log.e(TAG, "onDataChanged called. collectionName = " + collectionName + " documentID = " + documentID + " updatedValuesJson = " + updatedValuesJson + " removedValuesJson = " + removedValuesJson);
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

        Log.e(TAG, "onDataRemoved called. collectionName = " + collectionName + " documentID = " + documentID);
    }

    @Override
    public void onException(Exception e) {

        Log.e(TAG, "onException called. Cause is " + e.getMessage());
    }

}
