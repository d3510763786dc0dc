/*
 * Runs one runtime permission request for the permission names passed in its intent extra, sorts
 * the results into granted and denied sets, broadcasts both through PermissionBroadcaster and
 * finishes.
 */
package com.garvonia.androidpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.garvonia.androidpermissions.services.PermissionBroadcaster;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks the user for the permissions c_2 could not find granted, broadcasts which were allowed and
 * which denied, and closes.
 */
public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.garvonia.androidpermissions.PERMISSIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests only on first creation, so a recreation that restores saved state does not
        // start a second request.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Set<String> allowed = new HashSet<>();
        Set<String> denied = new HashSet<>();
        // grantResults lines up with permissions by index, and each name goes to exactly one set;
        // a name requested twice appears once.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? allowed : denied).add(permissions[i]);
        }
        new PermissionBroadcaster(this).broadcast(allowed, denied);
        finish();
    }
}
