package com.oblavex.app.addeditkloojj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AddEditJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.startProcess();
    }

    private FeedScreenActivity feed;

    private AddEditActivity addFromDetails(String query, String title) throws Exception {
        feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, query, title);
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        details.findViewById(R.id.oblavexMark_klControl).performClick();
        return AppHost.follow(details, AddEditActivity.class);
    }

    @Test
    public void addingFromAClipSavesANewClipAndReturnsIt() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        String title = "My summit " + System.nanoTime();
        ((EditText) add.findViewById(R.id.title_edittext)).setText(title);
        add.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved clip", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        OblavexData saved = shadowOf(add).getResultIntent().getParcelableExtra("extra_oblavex_info");
        assertEquals(title, saved.title);
        assertEquals("chenwei", saved.uUsername);
        AppHost.search(feed, title, title);
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        AddEditActivity add = addFromDetails("hiking", "Summit view");
        add.findViewById(R.id.share_cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void editingAnOwnClipIsPrefilledAndSavesTheChange() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        String first = "Draft " + System.nanoTime();
        ((EditText) add.findViewById(R.id.title_edittext)).setText(first);
        add.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved clip", add::isFinishing);

        RecyclerView list = AppHost.search(feed, first, first);
        AppHost.row(list, 0).findViewById(R.id.shareImageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_oblavex));
        final AddEditActivity edit = AppHost.follow(feed, AddEditActivity.class);
        EditText title = edit.findViewById(R.id.title_edittext);
        assertEquals(first, title.getText().toString());
        String second = "Final " + System.nanoTime();
        title.setText(second);
        edit.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved edit", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        AppHost.search(feed, second, second);
    }

    @Test
    public void resharingShowsTheOwnerAndSavesWithTheParentClip() throws Exception {
        feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        AppHost.row(list, 0).findViewById(R.id.shareImageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share_oblavex));
        final AddEditActivity reshare = AppHost.follow(feed, AddEditActivity.class);
        assertEquals("Alice Moreau", ((TextView) reshare.findViewById(R.id.kl_owner_name)).getText().toString());
        reshare.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved reshare", reshare::isFinishing);
        OblavexData saved = shadowOf(reshare).getResultIntent().getParcelableExtra("extra_oblavex_info");
        assertEquals("u1alice", saved.parentOblavex.userId);
        assertEquals("chenwei", saved.uUsername);
    }
}
