package com.oblavex.app.feedscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.oblavex.app.AppHost;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.loginregistration.ResetPasswordActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.startProcess();
    }

    /** Opens the link as Android does: the feed screen gets the VIEW intent of the browser. */
    private String open(String link) throws Exception {
        AppHost.launchLoggedIn("bruno@example.com", "secret123");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        final FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class, view).setup().get();
        AppHost.waitUntil("the linked screen", () -> shadowOf(feed).peekNextStartedActivity() != null);
        return shadowOf(feed).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aClipLinkOpensItsDetails() throws Exception {
        assertEquals(KlDetailsActivity.class.getName(), open("https://www.app.example/k/big-waves-at-dawn-8a1f0c52-6b1e-4c3a-9d2e-1f00000000a1"));
    }

    @Test
    public void aUsernameLinkOpensTheProfile() throws Exception {
        assertEquals(UserProfileActivity.class.getName(), open("https://www.app.example/bruno"));
    }

    @Test
    public void aResetLinkOpensTheResetScreen() throws Exception {
        assertEquals(ResetPasswordActivity.class.getName(), open("https://app.example/resetpassword/abc123"));
    }
}
