/*
 * Startup screen that clears stored user data, opens a Meteor connection and moves on to the feed
 * screen once app settings load. onCreate sets a full-screen layout, starts the clearing on a
 * background thread, then creates or reuses the Meteor singleton and connects only if the network
 * is up. Meteor then calls onConnect, which starts the settings request unless serviceCallDone
 * says one is running or has succeeded. Success opens the landing page and finishes this activity,
 * while failure clears the guard so a later onConnect can retry.
 */
package com.oblavex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.oblavex.app.common.database.AppDatabase;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.rest.AppSettingsLoader;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.feedscreen.FeedScreenActivity;

import im.delight.android.ddp.MeteorSingleton;
import im.delight.android.ddp.db.memory.InMemoryDatabase;

public class MainActivity extends BaseOblavexActivity
{

    /** The log tag. */
    private static final String logTag = MainActivity.class.getSimpleName();
    /** The rest client. */
    private OblavexRestClient restClient;
    /**
     * Guards against starting a second settings request when onConnect fires again; it is set when
     * a request starts and cleared on error or at connect time in onCreate.
     */
    private boolean serviceCallDone = false;

    /**
     * Deletes all locally stored data of a logged in user.
     * @param context
     */
    private void clearLocalDatabase(final Context context)
    {
        // delete all local data:
        // no need to delete data if user is not logged in.
        if (KlUtils.isUserLoggedIn(context.getApplicationContext()))
        {

            // The deletion runs on its own thread, so onCreate does not wait for it and it may
            // still be running while the connection is set up.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    AppDatabase.getDatabase(context.getApplicationContext()).oblavexDataModel().deleteAll();
                }
            }).start();
        }
    }

    /**
     * Method to open landing page.
     */
    private void openLandingPage()
    {
        KlLog.d(logTag, "Main Activity show landing page ---------");
        KlUtils.hideSoftKeyboard(this);
        // finish removes this screen from the back stack, so pressing back on the feed does not
        // return here.
        FeedScreenActivity.launchFresh(MainActivity.this);
        finish();
    }

    @Override
    public void onConnect(boolean connect)
    {
        KlLog.d(logTag, "------ On Connect of Main activity--------- " + connect);
        KlLog.d(logTag, "------ On Connect of Main activity isServiceCallDone --------- " + serviceCallDone);
        SharedPreferences sharedPreferences = getSharedPreferences("com.oblavex.app", Context.MODE_PRIVATE);
        sharedPreferences.getString("com.oblavex.app.isNeedToConnectMeteor", "false");
        // Only the first onConnect after a reset starts the request; later calls just log.
        if (!serviceCallDone)
        {
            KlLog.d(logTag, "onConnect --------- 1---------");

            // call appsettings webservice;
            serviceCallDone = true;
            // need to update the sharedPref to true
            sharedPreferences.edit().putString("com.oblavex.app.isNeedToConnectMeteor", "true").apply();
            // The preference is written as "true" before the request runs; onCreate sets it back
            // to "false" on every create.
            new AppSettingsLoader(getApplicationContext()).load(new RestCallback()
            {

                @Override
                public void onSuccess2(Object response)
                {
                    KlLog.d(logTag, "Result >>>>>>>>>>>>>>>>>>>>>>> " + response);
                    openLandingPage();
                }

                @Override
                public void onError(String tag, String errorCode, String errorResponse)
                {
                    KlLog.d(logTag, "onConnect --------- 2---------");
                    // Clearing the guard is the only retry path: nothing here reissues the request
                    // until Meteor calls onConnect again.
                    serviceCallDone = false;
                }

            });

        }
        else
        {
            KlLog.d(logTag, "onConnect --------- 3---------");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kl_activity_main);
        KlUtils.lockOrientation(this, true);
        // initialize rest client
        restClient = new OblavexRestClient(getApplicationContext());
        // clear the local database if the user is logged in
        clearLocalDatabase(getApplicationContext());
        // initialize Meteor
        KlLog.d(logTag, "Meteor URL ===wss://www.app.example/backend/websocket/");
        try
        {
            // If creation throws, the chained addCallback is skipped, so this activity is then
            // registered only by the addCallback in the connected branch below.
            MeteorSingleton.createInstance(this, "wss://www.app.example/backend/websocket/", new InMemoryDatabase()).addCallback(this);
        }
        catch (IllegalStateException e)
        {
            // just continue to use the singleton
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.oblavex.app", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("com.oblavex.app.isNeedToConnectMeteor", "false").apply();

        // Without a network no connect is attempted and only the dialog shows, so onConnect is not
        // triggered from here and the landing page does not open.
        if (KlNetworkUtils.isConnected(this))
        {
            // Reset so the first onConnect after this connect always starts the settings request.
            serviceCallDone = false;
            KlLog.d(logTag, "======= Connect once again Mira On Create ===" + serviceCallDone);
            MeteorSingleton.getInstance().addCallback(this);
            MeteorSingleton.getInstance().connect();
        }
        else
        {
            KlNetworkUtils.showInternetConnectionErrorDialog(MainActivity.this);
        }
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson)
    {
        KlLog.d(logTag, "OnData Added ======" + collectionName + " ====Value Json====" + newValuesJson);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson)
    {
        KlLog.d(logTag, "OnData Changed ======" + collectionName + " ====Value Json====" + updatedValuesJson);
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID)
    {
        KlLog.d(logTag, "OnData Removed ======");
    }

    @Override
    public void onDisconnect()
    {
        KlLog.d(logTag, "onDisconnect  MAinActivity ---------");
    }

    @Override
    public void onException(Exception e)
    {
        KlLog.d(logTag, "onException  ---------" + e.getMessage());
        if (KlNetworkUtils.isNetworkAvailable(MainActivity.this))
        {
            // Reconnects only when a network is available; otherwise the exception is just logged.
            MeteorSingleton.getInstance().reconnect();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        KlLog.d(logTag, "onConnect --------- 4---------" + serviceCallDone);
        Log.d("App", "============= On Resume Main Screen Activity ======");
    }
}
