/*
 * Robolectric tests that drive the share popup on a feed row through AppHost helpers, against
 * servers started once for the class. Each test logs in, searches, opens the popup on the first
 * result row with openMenu, then fires an item through the popup's click listener. It then checks
 * the intent, dialog or list change that follows. The first test checks a row whose popup offers
 * report but not delete. The second makes its own uniquely titled clip first, so deleting it
 * touches only data from that run.
 */
package com.oblavex.app.feedscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupMenu;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.reportkloojj.ReportOblavexDialogFragment;
import com.oblavex.app.feeddetail.KlDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuJobsTest {

    /**
     * Runs once before any test in the class, so every test shares the same servers; the process
     * rule below wraps each single test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    /**
     * Presses the share icon on row 0 and takes the popup Robolectric recorded last; callers open
     * it again before each item rather than reusing an earlier popup.
     */
    private static PopupMenu openMenu(RecyclerView list) {
        AppHost.press(AppHost.row(list, 0), R.id.shareImageView);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void anotherUsersClipSharesItsLinkAsTextOrSociallyAndOpensItsReportButOffersNoDelete() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        PopupMenu popup = openMenu(list);
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(R.id.report_oblavex));
        assertNull(menu.findItem(R.id.delete_oblavex));
        // The item is fired by calling the listener the shadow holds, so the app's handler runs as
        // if the user picked it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.share_as_text));
        // getNextStartedActivity removes the intent from the queue, so the call after the social
        // share sees the chooser and not this SMS intent.
        Intent sms = shadowOf(feed).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").contains("https://www.app.example/k/big-waves-at-dawn-"));
        popup = openMenu(list);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.social_share));
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the share text lives on that
        // inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the prefix is checked because the link carries more text after the slug's trailing
        // dash; the text is passed as the failure message to show what was built.
        assertTrue(text, text.startsWith("See this Oblavex by Chen Wei https://www.app.example/k/big-waves-at-dawn-"));
        popup = openMenu(list);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.report_oblavex));
        // The report screen is a dialog fragment tagged with its class's simple name and may
        // appear later, so the test polls for it.
        AppHost.waitUntil("the report dialog", () -> feed.getSupportFragmentManager()
                .findFragmentByTag(ReportOblavexDialogFragment.class.getSimpleName()) != null);
    }

    @Test
    public void theOwnerDeletesAClipAfterConfirming() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "hiking", "Summit view");
        // Clicking the title opens the details screen, and its mark control opens add/edit, where
        // the new clip is made.
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        AppHost.press(details, R.id.oblavexMark_klControl);
        final AddEditActivity add = AppHost.follow(details, AddEditActivity.class);
        // nanoTime makes the title unique, so the search below finds only this run's clip and
        // never one left by an earlier run.
        final String title = "To delete " + System.nanoTime();
        ((EditText) add.findViewById(R.id.title_edittext)).setText(title);
        add.findViewById(R.id.post_btn).performClick();
        // The add/edit activity finishing is taken as the sign that the save went through.
        AppHost.waitUntil("the saved clip", add::isFinishing);

        final RecyclerView mine = AppHost.search(feed, title, title);
        PopupMenu popup = openMenu(mine);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_oblavex));
        // Delete waits on a confirmation, so nothing is removed until it is accepted.
        AppHost.confirm(feed);
        // Either the list empties or its top row no longer has this title, which lets other
        // results stay.
        AppHost.waitUntil("the row to go", () -> mine.getAdapter().getItemCount() == 0
                || !title.equals(AppHost.title(AppHost.row(mine, 0))));
        // Running the search again shows the server no longer returns the clip, not just that the
        // adapter dropped the row.
        TextView search = feed.findViewById(R.id.kl_search_view);
        search.setText(title);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil("no result for the deleted clip", () -> mine.getAdapter().getItemCount() == 0);
    }
}
