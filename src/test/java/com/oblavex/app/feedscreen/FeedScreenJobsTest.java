/*
 * Robolectric tests of the feed screen: search and search types, the feed paged through Room,
 * logout, topics, the drawer's tag tree, suggestions, the shared-with list, the comments sheet,
 * the login wall and the draggable K icon. Most tests start from AppHost.launchApp or
 * launchLoggedIn, act on views, and wait for each asynchronous result. stored reads the Room rows
 * on a worker thread. sheet and openSheet find the comments sheet fragment after a row's comment
 * icon is pressed. cookingFilteredByPasta builds the tag-filtered state that three tests start
 * from. JUnit runs startServers once for the class and wraps every test in the process rule.
 */
package com.oblavex.app.feedscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.database.AppDatabase;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.common.widget.commentlist.CommentListFragment;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.app.slidingtabpanel.SlidingTabPanelActivity;
import com.oblavex.app.userprofile.UserProfileActivity;
import com.oblavex.app.usersettings.UserSettingsActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Test
    public void searchingATextShowsOnlyTheClipsThatMatchIt() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        // AppHost.search returns once the given title shows; only the two cooking clips remain,
        // with knife skills in row 1.
        RecyclerView list = AppHost.search(feed, "cooking", "Fresh pasta in ten minutes");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Knife skills, a short guide", AppHost.title(AppHost.row(list, 1)));
    }

    @Test
    public void clearingTheSearchBringsBackTheWholeFeed() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = AppHost.search(feed, "football", "Last minute goal");
        assertEquals(1, list.getAdapter().getItemCount());
        ((TextView) feed.findViewById(R.id.kl_search_view)).setText("");
        // Emptying the box alone reloads the feed; five or more rows shows it is no longer the
        // one-result search.
        AppHost.waitUntil("the whole feed", () -> list.getAdapter().getItemCount() >= 5);
    }

    @Test
    public void choosingASearchTypeRerunsTheSearchForTheTypedText() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        ((TextView) feed.findViewById(R.id.kl_search_view)).setText("football");
        ((Spinner) feed.findViewById(R.id.feed_spinner)).setSelection(1);
        // Choosing spinner position 1 while the box holds text reruns the search. The list refills
        // asynchronously, so the test waits on row 0's title.
        AppHost.waitUntil("the results of football", () -> "Last minute goal".equals(AppHost.title(AppHost.row(list, 0))));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theFeedKeptInTheDatabaseIsStoredThereAndPagedFromIt() throws Exception {
        // gita sees more than two pages of clips; a logged-in user's feed is the first search type
        final FeedScreenActivity feed = AppHost.launchLoggedIn("gita@example.com", "secret123");
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        // Both the Room table and the adapter must hold exactly ten rows, so the first page is
        // both stored and shown.
        AppHost.waitUntil("the stored first page", () -> stored(feed).size() == 10 && list.getAdapter().getItemCount() == 10);
        AppHost.scrollToEnd(list);
        // After one scroll, the table holds exactly two pages of ten while the list already shows
        // more than 20 rows.
        AppHost.waitUntil("the stored second page", () -> stored(feed).size() == 20 && list.getAdapter().getItemCount() > 20);
        // Row 19 of the list equals the 20th stored row, so the list's first two pages follow the
        // stored order.
        assertEquals(stored(feed).get(19).title, ((FeedAdapter) list.getAdapter()).getItemAt(19).title);
    }

    @Test
    public void afterALogoutTheNextUsersFeedHoldsNoneOfTheStoredPrivateClips() throws Exception {
        FeedScreenActivity start = AppHost.launchApp();
        // The page size is written into the settings JSON before the login, so a clip missing from
        // the list cannot be put down to paging.
        AppSettingsData.jsonObjFeeder.put("mPageSize", 100); // every clip on the first page
        // The signup button on the logged-out feed leads to the login screen.
        start.findViewById(R.id.btnFeedSignup).performClick();
        FeedScreenActivity feed = AppHost.logIn(AppHost.follow(start, LoginActivity.class), "chen@example.com", "secret123");
        // The first account's feed includes the private clip.
        assertTrue(AppHost.clipTitles(feed.findViewById(R.id.feed_recycler_view)).contains("Night market tour"));
        feed.findViewById(R.id.imgViewUserSettings).performClick();
        UserSettingsActivity settings = AppHost.follow(feed, UserSettingsActivity.class);
        // Logout leads back to login, where the second account signs in.
        settings.findViewById(R.id.txtViewLogout).performClick();
        feed = AppHost.logIn(AppHost.follow(settings, LoginActivity.class), "alice@example.com", "secret123");
        // The second account's feed lacks that clip, so no row the first account could see is
        // carried over.
        assertFalse(AppHost.clipTitles(feed.findViewById(R.id.feed_recycler_view)).contains("Night market tour"));
    }

    /** The rows of the app's database, read off the main thread as Room asks. */
    private static List<OblavexData> stored(Context context) throws Exception {
        // Room refuses queries on the main thread, so the synchronous DAO call runs on a
        // single-thread executor, and get blocks until its rows come back.
        return Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getDatabase(context).oblavexDataModel().findAllOblavexDataSync()).get();
    }

    @Test
    public void tappingATopicSearchesItAndHighlightsIt() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView topics = feed.findViewById(R.id.searchTopic_recyclerView);
        AppHost.waitUntil("the topics", () -> topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0);
        // Starts at -1 so the loop stops at the first topic reading "football"; if no topic
        // matches, it stays -1.
        int football = -1;
        for (int i = 0; i < topics.getAdapter().getItemCount() && football < 0; i++) {
            if ("football".equals(AppHost.text(AppHost.row(topics, i), R.id.txtViewSearchTopic))) {
                football = i;
            }
        }
        // Tapping the topic runs a search for it.
        AppHost.row(topics, football).findViewById(R.id.txtViewSearchTopic).performClick();
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        AppHost.waitUntil("the topic's clips", () -> "Last minute goal".equals(AppHost.title(AppHost.row(list, 0))));
        TextView topic = AppHost.row(topics, football).findViewById(R.id.txtViewSearchTopic);
        // The chosen topic is marked by an underline, seen as UNDERLINE_TEXT_FLAG in its paint
        // flags.
        assertTrue((topic.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
    }

    @Test
    public void theDrawerHeaderOpensTheUsersOwnProfile() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        // The drawer's user name opens the profile of the logged-in account, checked here by the
        // name the profile loads.
        feed.findViewById(R.id.txtViewUserName).performClick();
        AppHost.waitForStart(feed);
        final UserProfileActivity profile = AppHost.follow(feed, UserProfileActivity.class);
        final TextView name = profile.findViewById(R.id.name);
        AppHost.waitUntil("the profile", () -> "Bruno Silva".equals(name.getText().toString()));
    }

    @Test
    public void theBottomBarOpensThePanelOnTheRightTab() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        // Each bottom-bar icon starts a new panel: pending requests opens on tab 0 and
        // notifications on tab 1.
        feed.findViewById(R.id.action_on_pending_request).performClick();
        SlidingTabPanelActivity panel = AppHost.follow(feed, SlidingTabPanelActivity.class);
        assertEquals(0, ((TabLayout) panel.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        feed.findViewById(R.id.action_on_notification).performClick();
        panel = AppHost.follow(feed, SlidingTabPanelActivity.class);
        assertEquals(1, ((TabLayout) panel.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void typingShowsSuggestionsAndChoosingAUserOpensTheProfile() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final AutoCompleteTextView search = feed.findViewById(R.id.kl_search_view);
        // Focus and text are set as if the user typed; suggestions arrive later in the field's
        // adapter.
        search.requestFocus();
        search.setText("bruno");
        AppHost.waitUntil("the suggestions", () -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        // The popup is never shown under Robolectric, so a ListView over the same adapter is built
        // and passed as the parent view of the click.
        ListView dropDown = new ListView(feed);
        dropDown.setAdapter(search.getAdapter());
        int user = -1;
        // Finds the first suggestion of type "user"; if there is none, user stays -1.
        for (int i = 0; i < search.getAdapter().getCount() && user < 0; i++) {
            if ("user".equals(((SuggestResultList.SuggestResult) search.getAdapter().getItem(i)).type)) {
                user = i;
            }
        }
        // Calls the item-click listener directly, with the position also used as the id, and then
        // reads the intent it started.
        search.getOnItemClickListener().onItemClick(dropDown, null, user, user);
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void theSharedWithTextListsThePeopleWhoCanBeFollowedAndOpened() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("alice@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "travel", "Trip plans");
        AppHost.row(list, 0).findViewById(R.id.shared_with).performClick();
        SharedUserListActivity people = AppHost.follow(feed, SharedUserListActivity.class);
        final RecyclerView rows = people.findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the people", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("Bruno Silva", AppHost.text(AppHost.row(rows, 0), R.id.txtViewUserSharedFullName));
        // Reads the follow state first and waits only for a change, so the test passes whether or
        // not the account already followed.
        final boolean was = AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected();
        AppHost.row(rows, 0).findViewById(R.id.btnFollowing).performClick();
        AppHost.waitUntil("the follow", () -> AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected() != was);
        // Tapping the row itself opens that person's profile.
        AppHost.row(rows, 0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
        // a pull down on the list closes the screen
        View pulled = people.findViewById(R.id.elastic_dragview);
        // One down time shared by the whole gesture. At x 100 it goes down at y 10, moves to 60,
        // then to the view's height plus 10 (810 for an 800-pixel view) and lifts there. A pull
        // longer than the view's full height finishes the screen.
        long down = SystemClock.uptimeMillis();
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 10 + pulled.getHeight()}, {MotionEvent.ACTION_UP, 10 + pulled.getHeight()}}) {
            pulled.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), event[0], 100, event[1], 0));
        }
        assertTrue(people.isFinishing());
    }

    @Test
    public void theCommentIconOpensTheCommentsSheetWhereACommentIsPostedAndEdited() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        final CommentListFragment comments = openSheet(feed, "surfing", "Big waves at dawn");
        final RecyclerView rows = comments.getView().findViewById(R.id.comments_recycler_view);
        // At least two comments must be loaded before posting.
        AppHost.waitUntil("the comments", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        final int before = rows.getAdapter().getItemCount();
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        // The expected count is the row's shown comment count plus one; for example, "4" becomes
        // "5".
        final String count = String.valueOf(Integer.parseInt(AppHost.text(AppHost.row(list, 0), R.id.commentCountTextView)) + 1);
        final String text = "Great ride " + System.nanoTime();
        ((EditText) comments.getView().findViewById(R.id.comment_edittext)).setText(text);
        comments.getView().findViewById(R.id.post_comment).performClick();
        AppHost.waitUntil("the new comment", () -> rows.getAdapter().getItemCount() == before + 1);
        // The post adds one row to the sheet and sets the feed row's counter to that expected
        // value.
        AppHost.waitUntil("the row's count", () -> count.equals(AppHost.text(AppHost.row(list, 0), R.id.commentCountTextView)));
        // the sheet closes once it posts; opened again, it edits the comment
        final CommentListFragment again = openSheet(feed, list);
        final RecyclerView shown = again.getView().findViewById(R.id.comments_recycler_view);
        // The reloaded sheet must show the new text in row 0 before the context menu is used.
        AppHost.waitUntil("the posted comment", () -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0
                && AppHost.text(AppHost.row(shown, 0), R.id.comments).contains(text));
        AppHost.press(AppHost.row(shown, 0), R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item loads the comment into the sheet's input, so the next post changes it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_comment));
        final String edited = "Great ride today " + System.nanoTime();
        ((EditText) again.getView().findViewById(R.id.comment_edittext)).setText(edited);
        again.getView().findViewById(R.id.post_comment).performClick();
        AppHost.waitUntil("the edited comment", () -> AppHost.text(AppHost.row(shown, 0), R.id.comments).contains(edited));
    }

    @Test
    public void theCommentsSheetLoadsItsCommentsTenAtATimeAsItScrolls() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        final RecyclerView rows = openSheet(feed, "football", "Last minute goal").getView().findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // The first scroll takes the sheet to 20 comments and the second to 22, so the last page
        // holds two.
        for (final int shown : new int[]{20, 22}) {
            AppHost.scrollToEnd(rows);
            AppHost.waitUntil(shown + " comments", () -> rows.getAdapter().getItemCount() == shown);
        }
    }

    @Test
    public void aCommentsLikeCountInTheSheetListsWhoLikedIt() throws Exception {
        final FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        final RecyclerView rows = openSheet(feed, "pasta", "Fresh pasta in ten minutes").getView().findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the comment", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Liking the first comment makes the logged-in account a liker before the list of likers
        // is opened.
        AppHost.row(rows, 0).findViewById(R.id.like).performClick();
        AppHost.waitUntil("the like", () -> "liked".contentEquals(AppHost.row(rows, 0).findViewById(R.id.like).getContentDescription()));
        // The comment's like counter opens the list of likers, and the account that just liked
        // must be in row 0.
        AppHost.row(rows, 0).findViewById(R.id.like_counter_view).performClick();
        SharedUserListActivity likers = AppHost.follow(feed, SharedUserListActivity.class);
        final RecyclerView people = likers.findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the likers", () -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0);
        assertEquals("Bruno Silva", AppHost.text(AppHost.row(people, 0), R.id.txtViewUserSharedFullName));
    }

    private static CommentListFragment sheet(FeedScreenActivity feed) {
        // Looked up by the tag equal to its simple class name; null until a press on the comment
        // icon has added the sheet.
        return (CommentListFragment) feed.getSupportFragmentManager().findFragmentByTag(CommentListFragment.class.getSimpleName());
    }

    /** Searches the clip and opens its comments sheet from the row's comment icon. */
    private static CommentListFragment openSheet(final FeedScreenActivity feed, String query, String title) throws Exception {
        return openSheet(feed, AppHost.search(feed, query, title));
    }

    /** Opens the comments sheet from the first row's comment icon. */
    private static CommentListFragment openSheet(final FeedScreenActivity feed, RecyclerView list) throws Exception {
        AppHost.press(AppHost.row(list, 0), R.id.commentImageView);
        // Waits for both the fragment and its view, because callers read views from getView()
        // straight away.
        AppHost.waitUntil("the comments sheet", () -> sheet(feed) != null && sheet(feed).getView() != null);
        return sheet(feed);
    }

    @Test
    public void aLoggedOutUserMeetsTheLoginWall() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        // The signup container shows for a logged-out user.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.feed_Signup_Container).getVisibility());
        RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        // Liking while logged out starts the login screen instead of applying the like.
        AppHost.row(list, 0).findViewById(R.id.likeImageView).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerTagTreeExpandsAndATagFiltersTheFeedUntilItIsRemoved() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = cookingFilteredByPasta(feed);
        RecyclerView tags = feed.findViewById(R.id.content_recyclerview);
        // Scans the tag rows for "pasta"; the loop has no bound and relies on the helper having
        // shown that row.
        int pasta = 0;
        while (!"pasta".equals(AppHost.text(AppHost.row(tags, pasta), R.id.txtViewTagName))) {
            pasta++;
        }
        AppHost.row(tags, pasta).findViewById(R.id.imgBtnTagCancel).performClick();
        // Removing the tag brings back the two cooking clips.
        AppHost.waitUntil("the unfiltered clips", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theDrawersRefreshClearsTheTagFilters() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = cookingFilteredByPasta(feed);
        View refresh = feed.findViewById(R.id.imgBtnRefresh);
        // The refresh button shows only while a tag filter is set; clicking it drops the filter
        // and hides the button again.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        AppHost.waitUntil("the unfiltered clips", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void aChosenTagIsHighlightedAndItsRemoveButtonDropsTheFilter() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = cookingFilteredByPasta(feed);
        final RecyclerView tags = feed.findViewById(R.id.content_recyclerview);
        // Three rows: the parent tag and its two children, with pasta at row 2 showing its remove
        // button once chosen.
        AppHost.waitUntil("the chosen tag", () -> tags.getAdapter().getItemCount() == 3
                && AppHost.row(tags, 2).findViewById(R.id.imgBtnTagCancel).getVisibility() == View.VISIBLE);
        // The chosen tag is drawn in the highlight color taken from the resources.
        assertEquals(feed.getResources().getColor(R.color.color_leftpanel_tag_highlighted),
                ((TextView) AppHost.row(tags, 2).findViewById(R.id.txtViewTagName)).getCurrentTextColor());
        AppHost.row(tags, 2).findViewById(R.id.imgBtnTagCancel).performClick();
        AppHost.waitUntil("the unfiltered clips", () -> list.getAdapter().getItemCount() == 2);
    }

    /** Searches "cooking" and picks the drawer's "pasta" tag; returns the feed list, down to that clip. */
    private static RecyclerView cookingFilteredByPasta(FeedScreenActivity feed) throws Exception {
        // Both cooking clips are shown before any tag is chosen.
        final RecyclerView list = AppHost.search(feed, "cooking", "Fresh pasta in ten minutes");
        assertEquals(2, list.getAdapter().getItemCount());
        final RecyclerView tags = feed.findViewById(R.id.content_recyclerview);
        // The collapsed tree shows one row, and its arrow expands it to three.
        AppHost.waitUntil("the tag tree", () -> tags.getAdapter().getItemCount() == 1);
        AppHost.row(tags, 0).findViewById(R.id.imgBtnTagArrow).performClick();
        AppHost.waitUntil("the tags", () -> tags.getAdapter().getItemCount() == 3);
        assertEquals("pasta", AppHost.text(AppHost.row(tags, 2), R.id.txtViewTagName));
        // Tapping the pasta tag's name narrows the list to that one clip.
        AppHost.row(tags, 2).findViewById(R.id.txtViewTagName).performClick();
        AppHost.waitUntil("the filtered clips", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Fresh pasta in ten minutes", AppHost.title(AppHost.row(list, 0)));
        return list;
    }

    @Test
    public void draggingTheKIconDownClearsTheSearchAndReloadsTheFeed() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        final RecyclerView list = AppHost.search(feed, "football", "Last minute goal");
        View icon = feed.findViewById(R.id.action_on_kicon);
        // The icon's Y before the drag, to be compared mid-drag.
        float start = icon.getY();
        long down = SystemClock.uptimeMillis();
        // The drag moves down in 30-pixel steps from y 300 to 390 at x 20, then lifts at 390; all
        // events share one down time.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 330}, {MotionEvent.ACTION_MOVE, 360},
                {MotionEvent.ACTION_MOVE, 390}, {MotionEvent.ACTION_UP, 390}};
        for (int[] event : drag) {
            icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), event[0], 20, event[1], 0));
            // Checked at the 360 step, after the main looper has idled for one second so that
            // queued work has run.
            if (event[1] == 360) {
                // the icon follows the finger down
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(icon.getY() > start);
            }
        }
        final TextView box = feed.findViewById(R.id.kl_search_view);
        // After the release, the box must be empty and row 0 must hold a title again, so the
        // search was cleared and the feed reloaded.
        AppHost.waitUntil("the refreshed feed", () -> box.getText().length() == 0 && AppHost.title(AppHost.row(list, 0)) != null);
    }
}
