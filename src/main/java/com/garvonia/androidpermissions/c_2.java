package com.garvonia.androidpermissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garvonia.androidpermissions.helpers.AppForegroundChecker;
import com.garvonia.androidpermissions.services.PermissionNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The permission manager. Permissions already granted answer at once; the others are asked for
 * through PermissionsActivity (or, while the app is in the background, a notification that opens
 * it), and the listener hears whether all were granted.
 */
public class c_2 {

    /** Hears the outcome of one request. */
    public interface a_2 {
        /** All the permissions are granted. */
        void a();

        /** At least one was denied. */
        void b();
    }

    private static c_2 instance;

    private final Context context;
    private final Map<a_2, Set<String>> pending = new LinkedHashMap<>();

    private c_2(Context context) {
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer();
            }
        }, new IntentFilter("com.garvonia.androidpermissions.PERMISSIONS_REQUEST"));
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context.getApplicationContext());
        }
        return instance;
    }

    public void a(Collection<String> permissions, a_2 listener) {
        Set<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            listener.a();
            return;
        }
        pending.put(listener, new HashSet<>(permissions));
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (new AppForegroundChecker(context).isInForeground()) {
            context.startActivity(intent);
        } else {
            PermissionNotifier notifier = new PermissionNotifier(context);
            String body = "The app needs these permissions: " + missing;
            notifier.show("android-permissions", body.hashCode(), notifier.build("Permissions needed", body, intent, null));
        }
    }

    private Set<String> missing(Collection<String> permissions) {
        Set<String> missing = new HashSet<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** After the user answered: each waiting listener hears whether its permissions are granted now. */
    private void answer() {
        for (a_2 listener : new ArrayList<>(pending.keySet())) {
            Set<String> permissions = pending.remove(listener);
            if (missing(permissions).isEmpty()) {
                listener.a();
            } else {
                listener.b();
            }
        }
    }
}
