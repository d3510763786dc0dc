/*
 * Persists analytics records: each intent carries one KlAnalyticsData, which onHandleIntent
 * inserts into the app database on the IntentService worker thread.
 */
package com.oblavex.app.common.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.oblavex.app.common.database.AppDatabase;
import com.oblavex.app.domain.bean.KlAnalyticsData;

public class KlAnalyticsService extends IntentService {
    public static final String PARAM_IN_MSG = "inputData";

    public KlAnalyticsService(){
        super("klAnalyticsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppDatabase klDb = AppDatabase.getDatabase(getApplicationContext());
        KlAnalyticsData data = (KlAnalyticsData) intent.getSerializableExtra(PARAM_IN_MSG);
        try{
            // A failed insert is only logged, so that event is lost rather than retried.
            klDb.klAnalyticsDataModel().insertOblavexAnalyticsData(data);
        }catch (Exception ex){
            Log.d("Oblavex", "---- Dana 2 ----Exception ---"+ex.getMessage());

        }
    }
}
