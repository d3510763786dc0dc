/*
 * Reports whether the app is on a tablet by reading the running_on_tablet boolean resource.
 */
package com.oblavex.customdialog;

import android.content.Context;

import com.oblavex.app.R;

/**
 * Device Utils Class
 *
 */
final class DeviceUtils {
    public static boolean isTablet( Context context ){
        return ( context.getResources().getBoolean( R.bool.running_on_tablet ) );
    }
}
