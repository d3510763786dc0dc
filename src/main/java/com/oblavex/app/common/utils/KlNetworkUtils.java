package com.oblavex.app.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.oblavex.app.R;

/**
 * Network state checks and the dialog shown when there is no connection.
 */
public class KlNetworkUtils {

    /**
     * Set once Meteor has connected after the network came back; the network receiver then leaves
     * the connection alone when the network drops.
     */
    public static boolean isMeteorConnectedAfterNetwork;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when an active network exists and is available, connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static void showInternetConnectionErrorDialog(AppCompatActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.internet_con_err_msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
