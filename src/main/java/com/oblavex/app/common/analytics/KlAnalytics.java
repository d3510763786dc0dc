/*
 * Records analytics events in two ways. captureKlAnalytics stamps a KlAnalyticsData with a fresh
 * GUID and the stored user id, links it to the newest stored record through its parent id, and
 * hands it to KlAnalyticsService for insertion. captureKlServerAnalytics posts a
 * KlServerAnalyticsData straight to the server through OblavexRestClient. Both do their slow work
 * on a newly started thread. The user id comes from the "mUId" preference, which generateUniqueId
 * also combines with the device OS fields.
 */
package com.oblavex.app.common.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.oblavex.app.common.database.AppDatabase;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.DeviceData;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KlAnalytics {
    public static void captureKlAnalytics(final Context context, final KlAnalyticsData klAnalyticsData) {
        // The GUID is set on the caller's object before the thread starts, so the record already
        // carries its own id; a later event reads that id back as its parent once this record is
        // stored.
        klAnalyticsData.setAId(KlUtils.generateGuidForAnalytics());

        KlUserPref mKlPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
        // An empty or missing "mUId" leaves whatever user id the passed object already had.
        if (mKlPref != null && !KlUtils.isEmpty(mKlPref.getString("mUId"))) {
            klAnalyticsData.setUId(mKlPref.getString("mUId"));
        }

        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The newest stored record becomes this record's parent, which chains events
                    // in order; on an empty table PId stays unset. The lookup runs before this
                    // record is handed off for insertion, so it cannot return this record.
                    List<KlAnalyticsData> klAnalyticsDatas = AppDatabase.getDatabase(context.getApplicationContext()).klAnalyticsDataModel().findLatestKlAnalyticsData();
                    if (klAnalyticsDatas.size() > 0) {
                        KlAnalyticsData mKlAnalyticsData = klAnalyticsDatas.get(0);
                        klAnalyticsData.setPId(mKlAnalyticsData.getAId());
                    }

                    try {
                        Intent intent = new Intent(context.getApplicationContext(), KlAnalyticsService.class);
                        intent.putExtra(KlAnalyticsService.PARAM_IN_MSG, klAnalyticsData);
                        // Insertion happens in KlAnalyticsService, which receives the record as a
                        // Serializable extra under PARAM_IN_MSG.
                        context.getApplicationContext().startService(intent);
                    } catch (Exception e) {
                        Log.d("Oblavex", "---- Dana 1 ----Error while saving data ----" + e.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.d("Oblavex", " --- Error with database ----" + e.getMessage());
        }

    }

    public static void captureKlServerAnalytics(final Context context, final KlServerAnalyticsData newKlserverAnalytics) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    // The whole object goes under "source" and its type is repeated under "type";
                    // a failed request is dropped by the empty onError.
                    params.put("source", newKlserverAnalytics);
                    params.put("type", newKlserverAnalytics.getType());

                    OblavexRestClient restClient = new OblavexRestClient(context);
                    restClient.captureAnalytics(params, new RestCallback() {
                        @Override
                        public void onSuccess2(Object result) {
                            KlLog.d("Oblavex", "sendNewAnalyticsToServer request success.");
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage, String errorDetails) {

                        }
                    });

                }
            });
            thread.start();
        } catch (Exception e) {
            Log.d("Oblavex", " --- Error with database ----" + e.getMessage());
        }
    }

    public static void captureServerSideAnalytics(OblavexData mOblavexData, String oblavex_view_event, String eventName) {
        KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
        KlUserPref mKlUserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
        klAnalyticsData.setUId(mKlUserPref.getString("mUId"));
        // An empty _id is stored as a null KId.
        String oblavexId = mOblavexData._id.length() > 0 ? mOblavexData._id : null;
        klAnalyticsData.setKId(oblavexId);

        klAnalyticsData.setEvent(oblavex_view_event);
        klAnalyticsData.setEvent(eventName);


    }


    public static String generateUniqueId() {
        KlUserPref mKlUserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
        DeviceData objDeviceData = KlSingleton.getInstance().getObjDeviceData();
        // Example: a "mUId" of "u1", OS "Android" and version "8.1" give "u1Android_8.1", which
        // the removals below turn into "u1Android_81".
        String uniqueId = mKlUserPref.getString("mUId") + objDeviceData.getOs() + "_" + objDeviceData.getOsVersion();
        // Slashes, square brackets, commas and dots are stripped, so none of these characters
        // reach the returned id.
        uniqueId = uniqueId.replace("/", "")
                .replace("[", "")
                .replace(",", "")
                .replace(".", "")
                .replace("]", "");
        return uniqueId;
    }
}
