/*
 * Exercises the add, edit, reshare, share and delete flows of AddEditActivity against the servers,
 * which are started once for the class while each test gets a fresh process. Most tests log in,
 * search the feed and open AddEditActivity, either from a clip's details through addFromDetails or
 * from a row's share menu through fromRowMenu. They then change fields, press post and wait until
 * the activity is finishing. Next they read the clip the activity returned in its result intent
 * under extra_oblavex_info. Where the feed or details must react, the result is handed back with
 * receiveResult, and a later search confirms what the server holds.
 */
package com.oblavex.app.addeditkloojj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.widget.chipview.ChipViewLayout;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.common.widget.timeinput.EditableTimeInput;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.suggestion.HashTagList;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEditJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    /**
     * Set by addFromDetails, editingBigWaves and the tests that log in themselves; fromRowMenu and
     * later searches read it, so a test must log in before using them.
     */
    private FeedScreenActivity feed;

    /**
     * Follows the path a user takes: log in, search, tap the first row's title to open its
     * details, then press the details' mark control to open AddEditActivity for that clip.
     */
    private AddEditActivity addFromDetails(String query, String title) throws Exception {
        feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, query, title);
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        AppHost.press(details, R.id.oblavexMark_klControl);
        return AppHost.follow(details, AddEditActivity.class);
    }

    /** Adds a clip from Summit view's details under the title and waits until it is saved. */
    private AddEditActivity savedFromSummitView(String title) throws Exception {
        // The hiking search must show the clip titled Summit view as its first row; AppHost.search
        // waits until it does.
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        ((EditText) add.findViewById(R.id.title_edittext)).setText(title);
        add.findViewById(R.id.post_btn).performClick();
        // The activity finishes only after the server has answered, so isFinishing marks the save
        // as done.
        AppHost.waitUntil("the saved clip", add::isFinishing);
        return add;
    }

    /** Opens add/edit from the first row's share menu, as the item's menu entry does. */
    private AddEditActivity fromRowMenu(RecyclerView list, int menuItem) {
        AppHost.press(AppHost.row(list, 0), R.id.shareImageView);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        return AppHost.follow(feed, AddEditActivity.class);
    }

    @Test
    public void addingFromAClipSavesANewClipAndReturnsIt() throws Exception {
        // The servers keep clips between tests and across runs within the class, so a nanoTime
        // suffix makes the title unique and lets the final search match only this clip.
        String title = "My summit " + System.nanoTime();
        final AddEditActivity add = savedFromSummitView(title);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        OblavexData saved = shadowOf(add).getResultIntent().getParcelableExtra("extra_oblavex_info");
        assertEquals(title, saved.title);
        assertEquals("chenwei", saved.uUsername);
        // Passes only if the search's first row carries the new title, which shows that the server
        // stored the clip.
        AppHost.search(feed, title, title);
    }

    @Test
    public void theDescriptionSuggestsHashtagsAndAPrivateClipIsSavedWithItsTags() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        final KLDescriptionTextView description = add.findViewById(R.id.description_textView);
        // With the cursor at the end, #yo is the token being typed, which the view offers to
        // complete from the server's hashtags.
        description.setText("Top of the #yo");
        description.setSelection(description.length());
        AppHost.waitUntil("the hashtag suggestions", () -> description.getAdapter().getCount() > 0);
        assertEquals("#yoga", ((HashTagList.HashTag) description.getAdapter().getItem(0)).tag);
        // a title and tag of its own, so no other test's search meets this clip
        ((EditText) add.findViewById(R.id.title_edittext)).setText("Private notes " + System.nanoTime());
        description.setText("Top of the #summitnotes trip");
        ((Spinner) add.findViewById(R.id.acl_spinner)).setSelection(1);
        add.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved clip", add::isFinishing);
        OblavexData saved = shadowOf(add).getResultIntent().getParcelableExtra("extra_oblavex_info");
        assertEquals(false, saved.acl);
        // Only tags in the final description are saved; the #yo typed earlier was overwritten.
        assertEquals(Arrays.asList("#summitnotes"), saved.tagpath);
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
        String first = "Draft " + System.nanoTime();
        savedFromSummitView(first);

        // The search for the draft's unique title puts it first, so fromRowMenu edits this clip.
        RecyclerView list = AppHost.search(feed, first, first);
        final AddEditActivity edit = fromRowMenu(list, R.id.edit_oblavex);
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
    public void anEditMadeFromTheDetailsShowsItsNewTitleThere() throws Exception {
        String first = "Before " + System.nanoTime();
        savedFromSummitView(first);
        AppHost.row(AppHost.search(feed, first, first), 0).findViewById(R.id.videoTitle).performClick();
        KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        AppHost.press(details, R.id.shareImageView);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_oblavex));
        final AddEditActivity edit = AppHost.follow(details, AddEditActivity.class);
        String second = "After " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.title_edittext)).setText(second);
        edit.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved edit", edit::isFinishing);
        // Robolectric does not return results between activities by itself, so the edit's result
        // is handed to the details screen, which then updates its title bar.
        shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(second, AppHost.text(details.findViewById(R.id.feed_view_top_control), R.id.top_control_oblavex_title));
    }

    @Test
    public void editingAPrivateSharedClipShowsItsVisibilityDescriptionAndPeople() throws Exception {
        feed = AppHost.launchLoggedIn("alice@example.com", "secret123");
        final AddEditActivity edit = fromRowMenu(AppHost.search(feed, "travel", "Trip plans"), R.id.edit_oblavex);
        // The clip's private visibility shows as spinner position 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.acl_spinner)).getSelectedItemPosition());
        assertEquals("Only for friends #travel", ((TextView) edit.findViewById(R.id.description_textView)).getText().toString());
        final ChipViewLayout people = edit.findViewById(R.id.to_be_shared_with);
        // The people the clip is shared with load asynchronously, so the chip list is polled
        // instead of read once.
        AppHost.waitUntil("the people it is shared with", () -> Arrays.asList("u2bruno").equals(people.getListOfUserIds()));
    }

    @Test
    public void resharingShowsTheOwnerSavesWithTheParentClipAndTheFeedGetsTheServersThumbnail() throws Exception {
        feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "hiking", "Summit view");
        final AddEditActivity reshare = fromRowMenu(list, R.id.share_oblavex);
        assertEquals("Alice Moreau", ((TextView) reshare.findViewById(R.id.kl_owner_name)).getText().toString());
        reshare.findViewById(R.id.post_btn).performClick();
        // a task at a time, so the feed has the clip back before the server's thumbnail answer is run
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60_000;
        // Each pass either runs one queued main-thread task or sleeps briefly while work is off
        // the main thread, and it gives up after 60 seconds.
        while (!reshare.isFinishing() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(reshare.isFinishing());
        final OblavexData saved = shadowOf(reshare).getResultIntent().getParcelableExtra("extra_oblavex_info");
        // A reshare keeps the owner's clip as its parent, while the saved clip belongs to the
        // resharing user.
        assertEquals("u1alice", saved.parentOblavex.userId);
        assertEquals("chenwei", saved.uUsername);
        shadowOf(feed).receiveResult(reshare.getIntent(), shadowOf(reshare).getResultCode(), shadowOf(reshare).getResultIntent());
        final FeedAdapter rows = (FeedAdapter) list.getAdapter();
        // After the result is delivered, the saved clip is expected at row 1 of the feed's
        // adapter.
        assertEquals(saved.id, rows.getItemAt(1).id);
        // The row first carries the thumbnail the result had, and the later server answer replaces
        // it with one from Cloud Storage.
        AppHost.waitUntil("the server's thumbnail", () -> rows.getItemAt(1).thumbnail.startsWith("https://storage.googleapis.com/"));
    }

    @Test
    public void sharingWithPeopleTakesAChosenUserOnceAndValidEmailsOnly() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        final AutoCompleteTextView people = add.findViewById(R.id.user_search_view);
        people.setText("bru");
        AppHost.waitUntil("the suggestion", () -> people.getAdapter().getCount() == 1);
        // Choosing position 0 picks the only suggestion; the parent and view arguments are unused
        // here, so null is passed.
        people.getOnItemClickListener().onItemClick(null, null, 0, 0);
        people.setText("bru");
        // The same text now yields no suggestion, so a person already chosen is not offered again.
        AppHost.waitUntil("no suggestion of the chosen user", () -> people.getAdapter().getCount() == 0);
        people.setText("alice at example");
        people.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Text that is not an email is refused on Done with this error and is not added.
        assertEquals("Enter valid email", people.getError().toString());
        people.setText("alice@example.com");
        people.onEditorAction(EditorInfo.IME_ACTION_DONE);
        add.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved clip", add::isFinishing);
        OblavexData saved = shadowOf(add).getResultIntent().getParcelableExtra("extra_oblavex_info");
        // One chosen user plus one typed email make a share count of 2.
        assertEquals(2, saved.shareCount);
    }

    /** Types a time as the soft keyboard does: a tap on the label, its digits, then Done. */
    private static void type(EditableTimeInput input, String digits) {
        // An ACTION_UP at the origin plays the tap on the time label that starts keyboard entry.
        input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        InputConnection keyboard = input.onCreateInputConnection(new EditorInfo());
        for (char digit : digits.toCharArray()) {
            // Maps the character to its key code, for example '7' becomes KEYCODE_0 plus 7, which
            // is KEYCODE_7.
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void aTypedStartTimeOutOfRangeIsRefusedAndOneInRangeTrimsTheClip() throws Exception {
        final AddEditActivity edit = editingBigWaves();
        EditableTimeInput start = edit.findViewById(R.id.min_time_inputview);
        TextView error = edit.findViewById(R.id.time_input_error_view);
        // The error text is expected as soon as Done is sent after these digits.
        type(start, "07");
        assertEquals("Entered time is out of range", error.getText().toString());
        type(start, "00930"); // a tens-of-seconds digit above 5 is refused
        // The accepted entry shows as 00:30:00, which is 30 seconds in the mm:ss:hundredths form,
        // and the error view is hidden again.
        assertEquals("00:30:00", start.getText().toString());
        assertEquals(android.view.View.GONE, error.getVisibility());
        savedWithTheShownStart(edit);
    }

    @Test
    public void sharingExternallySavesFirstThenOffersTheLinkAndCancelReopensEditing() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        // share_btn saves the clip first and then shows a progress dialog, whose post button
        // becomes enabled once the save is done.
        add.findViewById(R.id.share_btn).performClick();
        AppHost.waitUntil("the saved clip", () -> {
            AddEditProgressDialog dialog = (AddEditProgressDialog) add.getSupportFragmentManager()
                    .findFragmentByTag(AddEditProgressDialog.class.getSimpleName());
            return dialog != null && dialog.getView() != null && dialog.getView().findViewById(R.id.post_btn).isEnabled();
        });
        AppHost.press(((AddEditProgressDialog) add.getSupportFragmentManager().findFragmentByTag(
                AddEditProgressDialog.class.getSimpleName())).getView(), R.id.post_btn);
        // The dialog's post button offers the clip through the system chooser, whose wrapped
        // intent carries the link as EXTRA_TEXT.
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // the saved clip's own link, not Summit view's
        assertTrue(text, text.matches("See this Oblavex by Chen Wei https://www\\.app\\.example/k/summit-view-.+")
                && !text.endsWith("00000000a4"));
        // While sharing is offered, the people field is disabled. Cancelling re-enables it and
        // leaves the activity open for further editing.
        assertEquals(false, add.findViewById(R.id.to_be_shared_with).isEnabled());
        add.findViewById(R.id.share_cancel).performClick();
        assertEquals(false, add.isFinishing());
        assertEquals(true, add.findViewById(R.id.to_be_shared_with).isEnabled());
    }

    @Test
    public void theRichTextToolsStyleTheDescriptionAndItsHtmlIsSaved() throws Exception {
        final AddEditActivity add = addFromDetails("hiking", "Summit view");
        ViewGroup tools = add.findViewById(R.id.areToolbar);
        // This account gets two of the toolbar's tools.
        assertEquals(2, tools.getChildCount()); // the other six are for agency accounts
        EditText description = add.findViewById(R.id.description_textView);
        description.setText("Great view");
        // Selects characters 0 to 5, the word Great, so the tool at index 1 styles only that word
        // and the saved HTML wraps it in u tags.
        description.setSelection(0, 5);
        tools.getChildAt(1).performClick();
        add.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved clip", add::isFinishing);
        OblavexData saved = shadowOf(add).getResultIntent().getParcelableExtra("extra_oblavex_info");
        assertTrue(saved.commentsHtml, saved.commentsHtml.contains("<u>Great</u> view"));
    }

    @Test
    public void aNewClipDeletedFromItsDetailsLeavesTheFeedAndTheServer() throws Exception {
        final String title = "Short-lived " + System.nanoTime();
        savedFromSummitView(title);
        final RecyclerView list = AppHost.search(feed, title, title);
        // The row count before deletion; the feed must end up with exactly one row fewer.
        final int rows = list.getAdapter().getItemCount();
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        final KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        AppHost.press(details, R.id.context_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_oblavex));
        // Deletion waits for the confirmation dialog's yes, and the details screen finishes only
        // after that.
        AppHost.confirm(details);
        AppHost.waitUntil("the deletion", details::isFinishing);
        shadowOf(feed).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppHost.waitUntil("the row to go", () -> list.getAdapter().getItemCount() == rows - 1);
        TextView search = feed.findViewById(R.id.kl_search_view);
        // The trailing space makes the text differ from the earlier search for the same title, and
        // the search that follows must come back empty.
        search.setText(title + " ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The server's empty answer shows as the app's no-record toast, whose message view is
        // compared with that string.
        AppHost.waitUntil("the server's answer", () -> ShadowToast.getLatestToast() != null && feed.getString(R.string.no_record_found)
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.kl_toast_message)).getText()));
    }

    @Test
    public void draggingTheStartThumbTrimsTheSavedClip() throws Exception {
        final AddEditActivity edit = editingBigWaves();
        View range = laidOut(edit, R.id.range_seek_bar);
        TextView start = edit.findViewById(R.id.min_time_inputview);
        String before = start.getText().toString();
        long down = android.os.SystemClock.uptimeMillis();
        float y = range.getHeight() / 2f;
        // The touch starts at x of 1, on the start thumb at the bar's left end, and drags to an
        // eighth of the bar's width.
        range.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, range.getWidth() / 8f, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, range.getWidth() / 8f, y, 0));
        String after = start.getText().toString();
        assertTrue(before + " -> " + after, !after.equals(before));
        savedWithTheShownStart(edit);
    }

    @Test
    public void holdingTheFineTuneThumbOffCentreStepsTheStartTimeThatIsSaved() throws Exception {
        final AddEditActivity edit = editingBigWaves();
        View tune = laidOut(edit, R.id.fine_tune_container);
        TextView start = edit.findViewById(R.id.min_time_inputview);
        int before = seconds(start);
        long down = android.os.SystemClock.uptimeMillis();
        float centre = tune.getWidth() / 2f;
        // The fine-tune control is pressed at its centre and then held 70 pixels to the right.
        tune.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, centre, 5, 0));
        // held in the second zone on the right, each repeat moves the start a second on
        tune.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, centre + 70, 5, 0));
        // each step of the moving thumb records analytics on a new thread, so the looper is run a task at a time
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs up to 200 main-thread tasks, stopping as soon as the start label has changed.
        for (int task = 0; task < 200 && seconds(start) == before; task++) {
            looper.runOneTask();
        }
        tune.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, centre + 70, 5, 0));
        // After the release, queued tasks are drained so the label stops changing before it is
        // read.
        for (int task = 0; task < 200 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(seconds(start) > before);
        savedWithTheShownStart(edit);
    }

    /** Alice opens her "Big waves at dawn" for editing; returns once its range shows. */
    private AddEditActivity editingBigWaves() throws Exception {
        feed = AppHost.launchLoggedIn("alice@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        final AddEditActivity edit = fromRowMenu(list, R.id.edit_oblavex);
        final TextView end = edit.findViewById(R.id.max_time_inputview);
        // The end label shows 00:42:00 only after the clip's range has loaded, so the range is
        // ready once it appears.
        AppHost.waitUntil("the clip's range", () -> "00:42:00".contentEquals(end.getText()));
        return edit;
    }

    /** The screen's view, once it is laid out. */
    private static View laidOut(AddEditActivity edit, int id) throws Exception {
        final View view = edit.findViewById(id);
        // A width above zero means the screen has been measured and laid out, so touch coordinates
        // can be taken from the view's size.
        AppHost.waitUntil("the layout", () -> view.getWidth() > 0);
        return view;
    }

    /** Saves the edit and checks that the saved clip starts where the screen shows. */
    private static void savedWithTheShownStart(AddEditActivity edit) throws Exception {
        int shown = seconds(edit.findViewById(R.id.min_time_inputview));
        edit.findViewById(R.id.post_btn).performClick();
        AppHost.waitUntil("the saved edit", edit::isFinishing);
        OblavexData saved = shadowOf(edit).getResultIntent().getParcelableExtra("extra_oblavex_info");
        // starttime is compared in whole seconds, the same unit seconds() derives from the label.
        assertEquals(shown, saved.starttime);
    }

    /** The whole seconds of a time label (mm:ss:hundredths). */
    private static int seconds(TextView label) {
        String time = label.getText().toString();
        // Minutes times 60 plus seconds, ignoring the hundredths; for example, 01:05:30 gives 65
        // and 00:30:00 gives 30.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }
}
