package com.oblavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standins.StandIns;

/**
 * The host's part, as a phone does it: the stand-in servers on this machine, activities started when
 * the app asks for them, and the main looper run while the app waits for the network.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void startServers() throws Exception {
        StandIns.start();
    }

    /** Installs the content providers of the manifest, as Android does when the app's process starts. */
    public static void startProcess() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.oblavex.app.FacebookInitProvider");
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the given one started, created and shown; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
