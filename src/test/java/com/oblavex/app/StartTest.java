/*
 * Checks MainActivity's start. With the network present, launching from the launcher ends on the
 * feed screen with at least one clip from the servers. With no active network, an error dialog is
 * shown and no further activity is started. The servers are started once for the class, and each
 * test gets a fresh process through AppHost's rule.
 */
package com.oblavex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.oblavex.app.feedscreen.FeedScreenActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Test
    public void launcherLoadsTheSettingsAndOpensTheFeedWithTheServersClips() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void withoutNetworkTheErrorDialogShowsAndNoFeedOpens() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both checks run right after setup, so the dialog and the absence of a started activity
        // are decided without waiting on the looper.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
