/*
 * Robolectric tests that hand the feed screen a VIEW intent holding a link, as a browser would,
 * and check where the link leads. The two open helpers log in, build a feed activity from that
 * intent, wait until it starts another activity and return that activity's intent. results reopens
 * the returned intent as a feed screen and reads the titles it lists. The logged-out test builds
 * the feed screen itself and inspects it directly, because the link is shown in place. JUnit runs
 * startServers once for the class and wraps every test in the process rule.
 */
package com.oblavex.app.feedscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.support.v7.widget.RecyclerView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.loginregistration.ResetPasswordActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    /** Opens the link as Android does: the feed screen gets the VIEW intent of the browser. */
    private Intent open(String link) throws Exception {
        // Uses the default account; the two-argument form lets a test choose who is logged in when
        // the link opens.
        return open("bruno@example.com", link);
    }

    private Intent open(String email, String link) throws Exception {
        // The login comes first, so the feed built next handles the link on behalf of that user.
        AppHost.launchLoggedIn(email, "secret123");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup takes the new activity through create, start and resume, which is when the link in
        // its intent gets handled.
        final FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class, view).setup().get();
        // peekNextStartedActivity looks without removing, so the wait leaves the intent in place
        // for getNextStartedActivity to take.
        AppHost.waitUntil("the linked screen", () -> shadowOf(feed).peekNextStartedActivity() != null);
        return shadowOf(feed).getNextStartedActivity();
    }

    /** The titles that the feed opened by a search link shows. */
    private List<String> results(String link) throws Exception {
        // The intent that the search link produced is opened as a feed screen of its own.
        final RecyclerView list = AppHost.open(FeedScreenActivity.class, open(link)).findViewById(R.id.feed_recycler_view);
        // Waits until row 0 shows a title, so the search has filled the list before the titles are
        // read.
        AppHost.waitUntil("the results", () -> AppHost.title(AppHost.row(list, 0)) != null);
        return AppHost.titles(list);
    }

    @Test
    public void aClipLinkOpensItsDetails() throws Exception {
        // Only the target class of the started intent is compared.
        assertEquals(KlDetailsActivity.class.getName(), open("https://www.app.example/k/big-waves-at-dawn-8a1f0c52-6b1e-4c3a-9d2e-1f00000000a1")
                .getComponent().getClassName());
    }

    @Test
    public void aClipLinkShowsALoggedOutUserTheClipThenTheClipsOfItsTag() throws Exception {
        // No login here, so this feed shows the clip in its own list.
        AppHost.launchApp();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/k/big-waves-at-dawn-8a1f0c52-6b1e-4c3a-9d2e-1f00000000a1"));
        FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class, view).setup().get();
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        // More than two rows are needed: the linked clip, a related-clips label row, and at least
        // one related clip.
        AppHost.waitUntil("the related clips", () -> list.getAdapter().getItemCount() > 2);
        assertEquals("Big waves at dawn", AppHost.titles(list).get(0));
        assertTrue(AppHost.titles(list).contains("Big waves, the paddle out"));
        // Row 1 carries the related-clips label taken from the string resources.
        assertEquals(feed.getString(R.string.related_clips), AppHost.text(AppHost.row(list, 1), R.id.txtViewRelatedOblavex));
    }

    @Test
    public void aUsernameLinkOpensTheProfile() throws Exception {
        assertEquals(UserProfileActivity.class.getName(), open("https://www.app.example/bruno")
                .getComponent().getClassName());
    }

    @Test
    public void aResetLinkOpensTheResetScreen() throws Exception {
        // The reset link's host has no "www" prefix, and it must still reach the reset screen.
        assertEquals(ResetPasswordActivity.class.getName(), open("https://app.example/resetpassword/abc123")
                .getComponent().getClassName());
    }

    @Test
    public void aSearchLinkSearchesItsWords() throws Exception {
        // A word in the search path returns only the clip that matches it.
        assertEquals(Arrays.asList("Fresh pasta in ten minutes"), results("https://www.app.example/s/pasta"));
    }

    @Test
    public void aSearchLinkWithATagSearchesItsWordsInThatTag() throws Exception {
        // A word followed by a tag returns only clips that both match the word and carry the tag.
        assertEquals(Arrays.asList("Big waves at dawn"), results("https://www.app.example/s/waves/t/surfing"));
    }

    @Test
    public void aTagLinkFiltersByItsTagPath() throws Exception {
        // A two-level tag path filters the feed down to the single clip under that tag.
        assertEquals(Arrays.asList("Fresh pasta in ten minutes"), results("https://www.app.example/t/cooking/pasta"));
    }

    @Test
    public void anOldSearchLinkTurnsItsTagParameterIntoTags() throws Exception {
        // The older query form's tag parameter becomes a tag filter, which yields both cooking
        // clips in this order.
        assertEquals(Arrays.asList("Fresh pasta in ten minutes", "Knife skills, a short guide"),
                results("https://www.app.example/search-x?tag=cooking"));
    }

    /**
     * Link to a private clip; the two tests below open it as two different accounts.
     */
    private static final String TRIP_PLANS = "https://www.app.example/k/trip-plans-8a1f0c52-6b1e-4c3a-9d2e-1f00000000a6";

    @Test
    public void aPrivateClipLinkShowsTheErrorPageToThoseItIsNotSharedWith() throws Exception {
        // For an account the clip is not shared with, the link starts the error page instead of
        // the details screen.
        assertEquals(OblavexErrorPageActivity.class.getName(), open("chen@example.com", TRIP_PLANS).getComponent().getClassName());
    }

    @Test
    public void aPrivateClipLinkOpensForThoseItIsSharedWith() throws Exception {
        assertEquals(KlDetailsActivity.class.getName(), open("bruno@example.com", TRIP_PLANS).getComponent().getClassName());
    }
}
