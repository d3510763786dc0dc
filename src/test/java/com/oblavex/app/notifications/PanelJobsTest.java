/*
 * Robolectric tests of the notifications and pending-requests panel, which each test opens from
 * the feed screen after logging in as a seeded account. Rows are read through AppHost.row and
 * AppHost.text, pages are loaded with AppHost.scrollToEnd, and all results are awaited with
 * AppHost.waitUntil. pagesShowEachOnce is shared by both lists: it loads a second page and then
 * reads the adapter's private "items" list by reflection to check that no _id repeats. rowFrom
 * finds a request by the sender's name, because row order is not fixed.
 */
package com.oblavex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.pendingRequests.PendingRequestActivity;
import com.oblavex.app.slidingtabpanel.SlidingTabPanelActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Servers are started once for the class and AppHost.process() wraps each test in an
 * ExternalResource rule.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    /**
     * Logs in with the shared test password, taps the toolbar action given by its id and returns
     * the panel that opens.
     */
    private SlidingTabPanelActivity openPanel(String email, int label) throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn(email, "secret123");
        feed.findViewById(label).performClick();
        return AppHost.follow(feed, SlidingTabPanelActivity.class);
    }

    @Test
    public void notificationsListWhatOthersDidToTheUserAndOpenTheirLink() throws Exception {
        SlidingTabPanelActivity panel = openPanel("alice@example.com", R.id.action_on_notification);
        final RecyclerView list = panel.findViewById(R.id.notification_list_recycler_view);
        AppHost.waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        StringBuilder texts = new StringBuilder();
        // Gathers every row's message, separated by newlines, so a failed assertion prints all of
        // them.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.append(AppHost.text(AppHost.row(list, i), R.id.txtViewNotificationMsg)).append('\n');
        }
        // Checks by substring rather than position, because rows from other tests can come first.
        assertTrue(texts.toString(), texts.toString().contains("Bruno Silva started following you"));
        assertTrue(texts.toString(), texts.toString().contains("commented on your clip"));
        int follow = 0;
        // The follow notification's position is not fixed, so the loop scans for it; the assertion
        // above ensures it exists.
        while (!AppHost.text(AppHost.row(list, follow), R.id.txtViewNotificationMsg).equals("Bruno Silva started following you")) {
            follow++;
        }
        AppHost.row(list, follow).performClick();
        // Clicking the follow notification opens the follower's profile.
        AppHost.waitForStart(panel);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationsLoadAPageAtATimeAndShowEachOnce() throws Exception {
        // the seed's comments on the football clip give chen more than 20 notifications
        SlidingTabPanelActivity panel = openPanel("chen@example.com", R.id.action_on_notification);
        // Passes the notifications list to the shared paging check.
        pagesShowEachOnce(panel.findViewById(R.id.notification_list_recycler_view));
    }

    @Test
    public void thePendingRequestsLoadAPageAtATimeAndShowEachOnce() throws Exception {
        // Fan 01 shares 21 clips with gita
        SlidingTabPanelActivity panel = openPanel("gita@example.com", R.id.action_on_pending_request);
        // Passes the pending-requests list to the same paging check.
        pagesShowEachOnce(panel.findViewById(R.id.pendingrequest_list_recycler_view));
    }

    @Test
    public void theRequestScreenLoadsTheSharedClipsTenAtATimeAsItScrolls() throws Exception {
        // Fan 01 shares 21 clips with gita
        SlidingTabPanelActivity panel = openPanel("gita@example.com", R.id.action_on_pending_request);
        final RecyclerView list = panel.findViewById(R.id.pendingrequest_list_recycler_view);
        AppHost.waitUntil("the requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppHost.row(list, 0).performClick();
        // The first request opens the screen of clips shared in it.
        final RecyclerView clips = AppHost.follow(panel, PendingRequestActivity.class).findViewById(R.id.feed_recycler_view);
        // Twenty-one clips at ten a page arrive as 10, then 20, then 21, each after a scroll to
        // the end.
        AppHost.waitUntil("the first page", () -> clips.getAdapter() != null && AppHost.clipTitles(clips).size() == 10);
        AppHost.scrollToEnd(clips);
        AppHost.waitUntil("the second page", () -> AppHost.clipTitles(clips).size() == 20);
        AppHost.scrollToEnd(clips);
        AppHost.waitUntil("the third page", () -> AppHost.clipTitles(clips).size() == 21);
    }

    /** Scrolls the list to its second page, then checks that no item shows twice. */
    private static void pagesShowEachOnce(final RecyclerView list) throws Exception {
        AppHost.waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Records the first page's size so the wait below can tell when the second page has been
        // added.
        final int first = list.getAdapter().getItemCount();
        AppHost.scrollToEnd(list);
        AppHost.waitUntil("the second page", () -> list.getAdapter().getItemCount() > first);
        Set<String> shown = new HashSet<>();
        // Reads the adapter's private "items" field as a list of NotificationList, so every
        // adapter passed in must hold its rows in that field with that type.
        for (NotificationList item : ReflectionHelpers.<List<NotificationList>>getField(list.getAdapter(), "items")) {
            // Set.add returns false for an _id that is already present, which fails the assertion
            // and names the repeated message.
            assertTrue("shown twice: " + item.message, shown.add(item._id));
        }
    }

    @Test
    public void eachRequestShowsItsAnswerWhenAcceptedOrIgnoredAndThenLeavesTheList() throws Exception {
        // Fan 02 and Fan 04 each share a clip with fan03
        SlidingTabPanelActivity panel = openPanel("fan03@example.com", R.id.action_on_pending_request);
        final RecyclerView list = panel.findViewById(R.id.pendingrequest_list_recycler_view);
        // Waits for exactly the two seeded requests so the indexes 0 and 1 below are the only
        // rows.
        AppHost.waitUntil("the requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Accepting the first row shows an answer in place before the row leaves the list.
        AppHost.press(AppHost.row(list, 0), R.id.btnAcceptPendingRequest);
        AppHost.waitUntil("the accepted answer", () -> AppHost.text(AppHost.row(list, 0), R.id.txtViewUserMessage).contains("accepted"));
        // the second row is answered before the first leaves the list
        AppHost.press(AppHost.row(list, 1), R.id.btnCancelPendingRequest);
        AppHost.waitUntil("the ignored answer", () -> AppHost.text(AppHost.row(list, 1), R.id.txtViewUserMessage).contains("ignored"));
        // Both answered requests are then dropped, leaving the list empty.
        AppHost.waitUntil("both requests to go", () -> list.getAdapter().getItemCount() == 0);
    }

    /** The position of the first request from that person, or -1. */
    private static int rowFrom(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Matches on the start of the row's message, which begins with the sender's name.
            if (AppHost.text(AppHost.row(list, i), R.id.txtViewPendingRequestMsg).startsWith(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theRequestScreenShowsTheSharedClipsWhoseAvatarOpensTheProfileAndIgnoringItEndsTheRequest() throws Exception {
        SlidingTabPanelActivity panel = openPanel("bruno@example.com", R.id.action_on_pending_request);
        final RecyclerView list = panel.findViewById(R.id.pendingrequest_list_recycler_view);
        // Waits until a request from that sender is listed, because rows may load in any order.
        AppHost.waitUntil("the request", () -> list.getAdapter() != null && rowFrom(list, "Chen Wei") >= 0);
        AppHost.row(list, rowFrom(list, "Chen Wei")).performClick();
        final PendingRequestActivity request = AppHost.follow(panel, PendingRequestActivity.class);
        final RecyclerView clips = request.findViewById(R.id.feed_recycler_view);
        // Waits for the first clip's title, since the shared clips load after the screen opens.
        AppHost.waitUntil("the shared clips", () -> clips.getAdapter() != null && AppHost.title(AppHost.row(clips, 0)) != null);
        assertEquals("Night market tour", AppHost.title(AppHost.row(clips, 0)));
        AppHost.row(clips, 0).findViewById(R.id.user_profile_image).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
        // Ignoring the request closes the screen.
        AppHost.press(request, R.id.btnIgnore);
        AppHost.waitUntil("the screen to close", request::isFinishing);
        // Opens a new panel with the same intent so the list is loaded again from the server.
        SlidingTabPanelActivity again = AppHost.open(SlidingTabPanelActivity.class, panel.getIntent());
        final RecyclerView left = again.findViewById(R.id.pendingrequest_list_recycler_view);
        // The wait ends when rows arrive or when the list is hidden, so it also ends if no
        // requests are left.
        AppHost.waitUntil("the requests", () -> left.getAdapter() != null
                && (left.getAdapter().getItemCount() > 0 || left.getVisibility() == View.INVISIBLE));
        // The ignored request must be gone from the reloaded list.
        assertEquals(-1, rowFrom(left, "Chen Wei"));
    }
}
