/*
 * Packs the granted and denied permission sets into one Intent, each as a String array extra, and
 * sends it through LocalBroadcastManager so receivers registered in the same process learn the
 * outcome of a permission request.
 */
package com.garvonia.androidpermissions.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Set;

public class PermissionBroadcaster {

    private final Context context;

    public PermissionBroadcaster(Context context) {
        this.context = context;
    }

    public void broadcast(Set<String> permissionsAllowed, Set<String> permissionsDenied) {
        Intent intent = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        // Each array is sized from its set, so an empty set is sent as an empty array.
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED", permissionsAllowed.toArray(new String[permissionsAllowed.size()]));
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED", permissionsDenied.toArray(new String[permissionsDenied.size()]));

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }
}
