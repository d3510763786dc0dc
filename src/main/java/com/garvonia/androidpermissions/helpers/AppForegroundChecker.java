/*
 * Reports whether the app's own process runs at foreground importance, by scanning
 * ActivityManager's running-process list for the entry whose name matches this application's
 * process name.
 */
package com.garvonia.androidpermissions.helpers;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {

    private Context context;

    public AppForegroundChecker(Context context) {
        this.context = context;
    }

    public boolean isInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first matching entry decides the answer, and its importance must be exactly the
            // foreground level; if no entry matches, the loop ends and false is returned.
            if (process.processName.equals(context.getApplicationInfo().processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }
}
