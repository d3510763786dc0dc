/*
 * Fetches the app's remote settings over a Meteor DDP connection, one appSettings subscription per
 * feature. It caches each result both in static AppSettingsData fields and as JSON in
 * KlAppSettingsPref. All seven subscriptions start at once from load. Each listener records its
 * feature as success or fail in a shared map and then checks whether all seven have answered. The
 * caller's callback fires once, with that map, when the count reaches seven.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.oblavex.app.common.utils.KlAppSettingsPref;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.domain.bean.AppSettingsData;

import im.delight.android.ddp.SubscribeListener;
import im.delight.android.ddp.db.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppSettingsLoader extends BaseServerConnector {

	final private static String TAG4 = AppSettingsLoader.class.getSimpleName();

	/**
	 * Outcome per feature, keyed by feature name with "success" or "fail" as the value. load
	 * clears it, and a size of seven means every feature has answered.
	 */
	final private HashMap<String, String> results = new HashMap<>(8);

	/**
	 * Both are set at the start of load, before any subscription starts, and the listeners read
	 * them when their replies arrive.
	 */
	private KlAppSettingsPref settingsPref;
	private Gson gson;

	public AppSettingsLoader(Context context) {
		super(context);
	}

	// Reports back once all seven settings subscriptions have a result
	private void notifyIfComplete(RestCallback callback) {
		// Re-answering features reuse their keys, so the size counts distinct features only. If
		// any feature never answers, the callback never fires. A put after completion fires it
		// again, since the size stays seven.
		if (results.size() == 7) callback.onSuccess2(results);
	}

	/**
	 * Starts all subscriptions without waiting for any. The caller only ever gets onSuccess2 with
	 * the results map; per-feature failures show up as "fail" values, and onError of the callback
	 * is never called.
	 */
	public void load(final RestCallback callback) {
		// Clearing lets a repeated load count its seven answers from zero instead of finishing at
		// once.
		results.clear();
		gson = new Gson();
		settingsPref = KlAppSettingsPref.getInstance(context);

		// One map is reused for every subscription; app and platform stay fixed, and only the
		// feature entry is replaced before each subscribe call.
		Map<String, Object> params = new HashMap<>();
		params.put("app", "oblavex");
		params.put("platform", "mobile");

		params.put("feature", "feeder");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Log.d("Oblavex", "---------- App Settings -----------");
				// Every feature reads a document from the same local appSettings collection, so
				// each listener picks its own value by the feature's field name. The cast throws
				// ClassCastException inside the listener if the field holds some other type.
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("feeder");
				KlLog.d(TAG4, "Feeder Result " + result);
				if (result != null) {
					AppSettingsData.jsonObjFeeder = result;
					// The same value is kept twice: in the static AppSettingsData slot for
					// in-memory use, and as a JSON string in preferences under this feature's key.
					settingsPref.put(KlAppSettingsPref.Key.FEEDER, gson.toJson(result));
					results.put("feeder", "success");
				} else {
					// A missing field still counts as an answer, so the seven-entry total can
					// still be reached.
					results.put("feeder", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				// A subscription error is recorded as fail rather than passed to the caller, so
				// completion still counts it.
				results.put("feeder", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "login");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("login");
				KlLog.d(TAG4, "Login Result " + result);
				if (result != null) {
					AppSettingsData.jsonObjLogin = result;
					settingsPref.put(KlAppSettingsPref.Key.LOGIN, gson.toJson(result));
					results.put("login", "success");
				} else {
					results.put("login", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("login", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "message");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("message");
				KlLog.d(TAG4, "Message Result " + result);
				if (result != null) {
					AppSettingsData.jsonObjMessage = result;
					settingsPref.put(KlAppSettingsPref.Key.MESSAGE, gson.toJson(result));
					results.put("message", "success");
				} else {
					results.put("message", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("message", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "moduleLogger");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("moduleLogger");
				KlLog.d(TAG4, "Logger Result " + result);
				if (result != null) {
					AppSettingsData.jsonObjModuleLogger = result;
					settingsPref.put(KlAppSettingsPref.Key.MODULE_LOGGER, gson.toJson(result));
					results.put("moduleLogger", "success");
				} else {
					results.put("moduleLogger", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("moduleLogger", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "upgrade");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				// upgrade is read as a list rather than a map, and it goes only to preferences;
				// AppSettingsData gets nothing for it.
				ArrayList result = (ArrayList) collection.getField("upgrade");
				KlLog.d(TAG4, "Upgrade Result " + result);
				if (result != null) {
					settingsPref.put(KlAppSettingsPref.Key.UPGRADE, gson.toJson(result));
					results.put("upgrade", "success");
				} else {
					results.put("upgrade", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("upgrade", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "analytics");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("analytics");
				KlLog.d(TAG4, "Analytics Result " + result);
				if (result != null) {
					AppSettingsData.jsonObjAnalytics = result;
					settingsPref.put(KlAppSettingsPref.Key.ANALYTICS, gson.toJson(result));
					results.put("analytics", "success");
				} else {
					results.put("analytics", "fail");
				}
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("analytics", "fail");
				notifyIfComplete(callback);
			}
		});

		params.put("feature", "search_filter");

		meteor.subscribe("appSettings", new Object[]{params}, new SubscribeListener() {
			@Override
			public void onSuccess() {
				Document collection = meteor.getDatabase().getCollection("appSettings").findOne();
				LinkedHashMap result = (LinkedHashMap) collection.getField("search_filter");
				KlLog.d(TAG4, "Search filter Result " + result);
				if (result != null) {
					// The search_filter result is stored in the jsonObjSearchType slot.
					AppSettingsData.jsonObjSearchType = result;
					settingsPref.put(KlAppSettingsPref.Key.SEARCH_FILTER, gson.toJson(result));
					results.put("search_filter", "success");
				} else {
					results.put("search_filter", "fail");
				}
				// Completion is checked in every listener. The callback fires once all seven
				// features have entries, whichever answers last.
				notifyIfComplete(callback);
			}

			@Override
			public void onError(String error, String reason, String details) {
				results.put("search_filter", "fail");
				notifyIfComplete(callback);
			}
		});
	}
}
