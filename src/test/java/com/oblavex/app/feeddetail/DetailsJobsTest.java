/*
 * Robolectric tests that drive the clip details screen against servers started once per class,
 * acting on its views and waiting for each asynchronous result. Each test reaches the screen
 * through openDetails: it logs in, searches the feed, taps the first row's title and follows the
 * activity the feed started. postComment, shareMenu, report and submitReport bundle steps that
 * several tests repeat. Popup menu items are fired through the click listener of Robolectric's
 * ShadowPopupMenu. JUnit runs the static startServers before any test and wraps every test in the
 * process rule.
 */
package com.oblavex.app.feeddetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.reportkloojj.ReportOblavexDialogFragment;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;

import standins.StandIns;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so views, intents, toasts and popups work inside the JVM and are
 * inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the first test of the class, ahead of the per-test rule; the logins,
        // searches and comment calls in the tests are answered by these servers.
        AppHost.startServers();
    }

    /**
     * JUnit calls this ExternalResource's before and after around every test method in the class.
     */
    @Rule
    public final ExternalResource process = AppHost.process();

    /**
     * Logs in with the shared test password, searches until the given title shows, clicks that
     * first row's title and takes the details activity the feed started. It returns only once the
     * comments list has an adapter, because callers read comments.getAdapter().getItemCount()
     * straight away and would get a null adapter otherwise.
     */
    private KlDetailsActivity openDetails(String email, String query, String title) throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn(email, "secret123");
        RecyclerView list = AppHost.search(feed, query, title);
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        final KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the comments", () -> comments.getAdapter() != null);
        return details;
    }

    @Test
    public void aClipOfTheFeedKeptInTheDatabaseOpensWithItsDescription() throws Exception {
        // a logged-in user's first feed is read back from the database, which keeps no tag lists
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        FeedAdapter rows = (FeedAdapter) list.getAdapter();
        // Steps from row 0 to the first clip whose comments field is non-null and non-empty. For
        // example, if rows 0 and 1 have null or empty comments, described ends at 2. The loop has
        // no upper bound, so the feed must hold at least one such clip.
        int described = 0;
        while (rows.getItemAt(described).comments == null || rows.getItemAt(described).comments.isEmpty()) {
            described++;
        }
        String title = rows.getItemAt(described).title;
        AppHost.row(list, described).findViewById(R.id.videoTitle).performClick();
        KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        // The title in the top control must equal the title of the row that was tapped, which
        // shows the tap opened that clip.
        assertEquals(title, AppHost.text(details.findViewById(R.id.feed_view_top_control), R.id.top_control_oblavex_title));
        // A clip with comment text shows its description view, while the hashtag view stays GONE.
        assertEquals(View.VISIBLE, details.findViewById(R.id.description_textView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.clientHashTag).getVisibility());
    }

    @Test
    public void thePlayerKeepsItsSizeAndTheDetailsScrollIntoViewBelowIt() throws Exception {
        final KlDetailsActivity details = openDetails("chen@example.com", "knife", "Knife skills, a short guide");
        // The decor view's height is used as the window height; the app bar must be shorter than
        // it, so the player never fills the whole screen.
        int window = details.getWindow().getDecorView().getHeight();
        assertTrue(details.findViewById(R.id.app_bar).getHeight() < window);
        NestedScrollView body = details.findViewById(R.id.outerNestedScroll);
        View like = details.findViewById(R.id.likeImageView);
        Rect place = new Rect();
        // Starting from an empty rect at the like icon's origin, the offset call turns it into the
        // scroll view's coordinates, so place.top is the icon's offset inside the scrolled
        // content.
        body.offsetDescendantRectToMyCoords(like, place);
        // Scrolls the body by exactly that offset, which lifts the like icon to the top of the
        // scrolled area.
        body.scrollTo(0, place.top);
        int[] at = new int[2];
        like.getLocationInWindow(at);
        // The icon's bottom edge, in window coordinates, must lie inside the window height, so the
        // details below the player can be scrolled into view.
        assertTrue(at[1] + like.getHeight() <= window);
    }

    @Test
    public void likeAndUnlikeInTheDetailsShowTheCount() throws Exception {
        // no one likes the knife clip yet
        final KlDetailsActivity details = openDetails("chen@example.com", "knife", "Knife skills, a short guide");
        final View like = details.findViewById(R.id.likeImageView);
        final TextView count = details.findViewById(R.id.likeCountTextView);
        like.performClick();
        // The content description switches to "liked" once the like is applied, and the test waits
        // on it so the count is not read before that change.
        AppHost.waitUntil("the like", () -> "liked".contentEquals(like.getContentDescription()));
        // Starting from zero likes, one like renders as the singular "1 Like".
        assertEquals("1 Like", count.getText().toString());
        like.performClick();
        AppHost.waitUntil("the unlike", () -> "unliked".contentEquals(like.getContentDescription()));
        // Back at zero likes, the count view is hidden rather than showing a zero.
        assertEquals(View.GONE, count.getVisibility());
    }

    /** Opens the comment box, posts the text and waits until the list holds one more comment. */
    private static void postComment(KlDetailsActivity details, String text) throws Exception {
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        // Takes the count before posting, so the wait can require exactly one more row.
        final int before = comments.getAdapter().getItemCount();
        // Presses the comment icon only while the input container is not visible, so a second call
        // finds the box already open and does not press it again.
        if (details.findViewById(R.id.floating_input_container).getVisibility() != View.VISIBLE) {
            AppHost.press(details, R.id.commentImageView);
        }
        ((EditText) details.findViewById(R.id.comment_edittext)).setText(text);
        details.findViewById(R.id.post_comment).performClick();
        // The item count must reach before + 1 exactly; a post that added no row, or added two,
        // would make this wait fail.
        AppHost.waitUntil("the new comment", () -> comments.getAdapter().getItemCount() == before + 1);
    }

    @Test
    public void aCommentIsPostedAndListedAnEmptyOneIgnoredAndTheOwnerDeletesIt() throws Exception {
        // no one comments on the knife clip yet
        KlDetailsActivity details = openDetails("chen@example.com", "knife", "Knife skills, a short guide");
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        final int before = comments.getAdapter().getItemCount();
        AppHost.press(details, R.id.commentImageView);
        ((EditText) details.findViewById(R.id.comment_edittext)).setText("   ");
        // A whitespace-only comment is posted first. The later asserts check it added nothing: the
        // count must read "1 Comment", and the delete must bring the list back to the original
        // size.
        details.findViewById(R.id.post_comment).performClick();
        // The nanoTime suffix keeps the text different on each run against the same servers.
        postComment(details, "Sharp advice " + System.nanoTime());
        assertEquals("1 Comment", ((TextView) details.findViewById(R.id.commentCountTextView)).getText().toString());
        // Row 0 is taken as the comment just posted, which its owner can delete from the row's
        // context menu.
        AppHost.press(AppHost.row(comments, 0), R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never shown under Robolectric, so the delete item is handed straight to the
        // menu's click listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_comment));
        // The delete asks for a confirmation, which AppHost.confirm answers before the list
        // shrinks back to its starting count.
        AppHost.confirm(details);
        AppHost.waitUntil("the deleted comment", () -> comments.getAdapter().getItemCount() == before);
    }

    /**
     * Looks the dialog up by the tag equal to its simple class name. The result is null until the
     * dialog has been added, which the wait in submitReport relies on.
     */
    private static ReportOblavexDialogFragment report(KlDetailsActivity details) {
        return (ReportOblavexDialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag(ReportOblavexDialogFragment.class.getSimpleName());
    }

    @Test
    public void theCommentsLoadTenAtATimeAsTheyScrollAndKeepTheFirstPage() throws Exception {
        KlDetailsActivity details = openDetails("bruno@example.com", "football", "Last minute goal");
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        // The first page must hold exactly ten comments; the null check covers the time before the
        // adapter is set.
        AppHost.waitUntil("the first page", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 10);
        final String first = AppHost.text(AppHost.row(comments, 0), R.id.comments);
        // Scrolling to the end loads the next page, so the count must go from 10 to 20.
        AppHost.scrollToEnd(comments);
        AppHost.waitUntil("20 comments", () -> comments.getAdapter().getItemCount() == 20);
        // Row 0 still shows the same text, so the second page was appended after the first rather
        // than replacing it.
        assertEquals(first, AppHost.text(AppHost.row(comments, 0), R.id.comments));
    }

    @Test
    public void theLikeCountListsWhoLikedTheClipTenAtATimeAsTheListScrolls() throws Exception {
        KlDetailsActivity details = openDetails("bruno@example.com", "football", "Last minute goal");
        // Tapping the like count opens the list of the users who liked the clip.
        details.findViewById(R.id.likeCountTextView).performClick();
        SharedUserListActivity list = AppHost.follow(details, SharedUserListActivity.class);
        final RecyclerView likers = list.findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the first page", () -> likers.getAdapter().getItemCount() == 10);
        // Two scrolls: the first takes the list from 10 to 20, the second from 20 to 21. The last
        // page therefore holds a single liker, and the count stops at the total.
        for (final int shown : new int[]{20, 21}) {
            AppHost.scrollToEnd(likers);
            AppHost.waitUntil(shown + " likers", () -> likers.getAdapter().getItemCount() == shown);
        }
        // Row 0 must read "Fan 01" and row 20 "Fan 21", so the three pages were joined in order
        // with no gap or repeat.
        assertEquals("Fan 01", AppHost.text(AppHost.row(likers, 0), R.id.txtViewUserSharedFullName));
        assertEquals("Fan 21", AppHost.text(AppHost.row(likers, 20), R.id.txtViewUserSharedFullName));
        // The close control must finish the likers screen.
        AppHost.press(list, R.id.close_list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void theShareMenuSendsTheLinkAsTextOrSociallyAndOpensEditAndReshare() throws Exception {
        KlDetailsActivity details = openDetails("chen@example.com", "dance", "Street dance battle");
        // Common start of the clip's link; the part after it is not checked.
        String link = "https://www.app.example/k/street-dance-battle-";
        // The text share puts the link into the sms_body extra of the intent it starts.
        assertTrue(shareMenu(details, R.id.share_as_text).getStringExtra("sms_body").contains(link));
        // The social share starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the
        // link as EXTRA_TEXT.
        Intent chooser = shareMenu(details, R.id.social_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // Edit and reshare start an activity whose action_mode extra tells the two apart.
        assertEquals("edit", shareMenu(details, R.id.edit_oblavex).getStringExtra("action_mode"));
        assertEquals("reshare", shareMenu(details, R.id.share_oblavex).getStringExtra("action_mode"));
        // a phone with no app for the text message
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing is started, so getNextStartedActivity returns null here.
        assertNull(shareMenu(details, R.id.share_as_text));
        // The toast uses a custom view, so the message is read from its kl_toast_message text
        // view.
        assertEquals("No SMS app found to send this Oblavex",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.kl_toast_message)).getText().toString());
    }

    /**
     * Opens the share popup, fires the chosen item through the shadow's listener, and returns the
     * next intent the details screen started, or null if it started none. getNextStartedActivity
     * removes the intent it returns, so each call sees only the intent its own item started.
     */
    private static Intent shareMenu(KlDetailsActivity details, int item) {
        AppHost.press(details, R.id.shareImageView);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void reportingNeedsAnOptionAndSendsTheReport() throws Exception {
        KlDetailsActivity details = openDetails("chen@example.com", "hiking", "Summit view");
        AppHost.press(details, R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The report item opens the report dialog that submitReport then fills in.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report_oblavex));
        submitReport(details);
        // For this clip report, the recorded body has ctype 1 and the clip's id in cId.
        assertEquals(1, StandIns.lastReportedContent().get("ctype").getAsInt());
        assertEquals("8a1f0c52-6b1e-4c3a-9d2e-1f00000000a4", StandIns.lastReportedContent().get("cId").getAsString());
    }

    @Test
    public void aCommentIsReportedWithItsAuthorAndText() throws Exception {
        KlDetailsActivity details = openDetails("chen@example.com", "pasta", "Fresh pasta in ten minutes");
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the comments", () -> comments.getAdapter().getItemCount() > 0);
        AppHost.press(AppHost.row(comments, 0), R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report_comment));
        submitReport(details);
        // A comment report is sent with ctype 2, together with the comment's creator and its text
        // as shown in row 0.
        assertEquals(2, StandIns.lastReportedContent().get("ctype").getAsInt());
        assertEquals("u1alice", StandIns.lastReportedContent().get("creator").getAsString());
        assertEquals("Trying this tonight #cooking", StandIns.lastReportedContent().get("commentDesc").getAsString());
    }

    /** Waits for the open report dialog, checks submit waits for an option, picks the second and submits. */
    private static void submitReport(final KlDetailsActivity details) throws Exception {
        // The dialog is added some time after the menu click, so it is looked up again until it
        // exists.
        AppHost.waitUntil("the report dialog", () -> report(details) != null);
        final ReportOblavexDialogFragment report = report(details);
        // A visibility of 0 is View.VISIBLE; the wait lasts until the first option has appeared.
        AppHost.waitUntil("the options", () -> report.getView().findViewById(R.id.flag_option1).getVisibility() == 0);
        // button1 is the dialog's positive button, and it must stay disabled while no option is
        // chosen.
        assertEquals(false, report.getView().findViewById(android.R.id.button1).isEnabled());
        ((android.widget.RadioButton) report.getView().findViewById(R.id.flag_option2).findViewById(R.id.flag_option)).setChecked(true);
        // Submits with the second option checked.
        report.getView().findViewById(android.R.id.button1).performClick();
        // The fragment stops being added once the submit completes, and that is the point this
        // waits for.
        AppHost.waitUntil("the confirmation", () -> !report.isAdded());
    }

    @Test
    public void likingACommentCountsItOnTheServer() throws Exception {
        KlDetailsActivity details = openDetails("chen@example.com", "surfing", "Big waves at dawn");
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the comments", () -> comments.getAdapter().getItemCount() > 0);
        // The first comment starts unliked, so a single click must take its count to 1.
        assertEquals("unliked", AppHost.row(comments, 0).findViewById(R.id.like).getContentDescription().toString());
        AppHost.row(comments, 0).findViewById(R.id.like).performClick();
        AppHost.waitUntil("the liked comment", () -> "liked".contentEquals(AppHost.row(comments, 0).findViewById(R.id.like).getContentDescription()));
        // The expected counter text is built from the same string resource with the number 1, so
        // the assert follows whatever wording that resource holds.
        assertEquals(details.getString(R.string.like_count_message, 1), AppHost.text(AppHost.row(comments, 0), R.id.like_counter_view));
    }

    @Test
    public void theOwnerEditsACommentAndTheServerKeepsTheNewText() throws Exception {
        KlDetailsActivity details = openDetails("chen@example.com", "mountains", "Summit view");
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        final int before = comments.getAdapter().getItemCount();
        postComment(details, "Steep climb " + System.nanoTime());
        EditText input = details.findViewById(R.id.comment_edittext);
        AppHost.press(AppHost.row(comments, 0), R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item puts the comment back into the same input box, so pressing post again
        // changes that comment instead of adding a new one.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_comment));
        final String edited = "Steep but worth it " + System.nanoTime();
        input.setText(edited);
        details.findViewById(R.id.post_comment).performClick();
        AppHost.waitUntil("the edited comment", () -> AppHost.text(AppHost.row(comments, 0), R.id.comments).contains(edited));
        // Reopening with the same intent starts a new details screen that loads the comments
        // again, so the check looks at the stored text and not only at the old adapter.
        KlDetailsActivity reopened = AppHost.open(KlDetailsActivity.class, details.getIntent());
        final RecyclerView stored = reopened.findViewById(R.id.comments_recycler_view);
        AppHost.waitUntil("the stored comment", () -> stored.getAdapter() != null && stored.getAdapter().getItemCount() > 0
                && AppHost.text(AppHost.row(stored, 0), R.id.comments).contains(edited));
        // One row more than before: the post added one, and the edit changed its text without
        // adding another.
        assertEquals(before + 1, stored.getAdapter().getItemCount());
    }
}
