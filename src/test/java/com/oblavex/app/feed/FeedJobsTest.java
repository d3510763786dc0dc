/*
 * Drives the feed screen end to end under Robolectric against servers that start once for the
 * class. Each test launches the app, logged in or not, then searches so that a known clip sits in
 * the first row. It then taps, swipes, scrolls or invokes player callbacks, and polls with
 * AppHost.waitUntil until the row, a player fragment or the next started activity shows the
 * expected outcome. Helpers read the like count and the view count from the first row's text.
 * countedOnce searches away and back, so the view count is read again from a fresh search. A
 * search has to come first, because the row helpers read rows from the list that search returns.
 */
package com.oblavex.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.oblavex.app.AppHost;
import com.oblavex.app.MainActivity;
import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.player.PlayerFragment;
import com.oblavex.app.player.YouTubePlayerFragment;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Runs once, before the first test and before the process rule wraps any test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Test
    public void likeAndUnlikeFromARowChangeTheCountOnScreenAndOnTheServer() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        final RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        // The count is read before the first tap: the first click should add one and the second
        // should bring it back to this value.
        final int before = count(list);
        AppHost.row(list, 0).findViewById(R.id.likeImageView).performClick();
        // The count is polled, not asserted at once, so the test tolerates the time the change
        // takes to show on the row.
        AppHost.waitUntil("the like", () -> count(list) == before + 1);
        AppHost.row(list, 0).findViewById(R.id.likeImageView).performClick();
        AppHost.waitUntil("the unlike", () -> count(list) == before);
    }

    @Test
    public void theTitleOpensTheDetailsWithTheClipAndItsComments() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "pasta", "Fresh pasta in ten minutes");
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        // follow returns the KlDetailsActivity that the title tap started, so the test can read
        // its views.
        final KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        assertTrue(AppHost.text(details.getWindow().getDecorView(), R.id.description_textView).contains("Flour, eggs, patience"));
        final RecyclerView comments = details.findViewById(R.id.comments_recycler_view);
        // The comments appear after the details open, so the test polls until the list has an
        // adapter with at least one item.
        AppHost.waitUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() > 0);
    }

    @Test
    public void swipingARowLeftOpensItsDetails() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        RecyclerView list = AppHost.search(feed, "football", "Last minute goal");
        View row = AppHost.row(list, 0);
        // y is the row's vertical middle, so every event of the gesture lands on that row.
        int y = row.getTop() + row.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        // x runs 440, 400, 300, 150, 20: a leftward swipe of 420 px over four moves, released at
        // its last point.
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 440}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (int[] event : swipe) {
            // Every event shares the same down time, so together they form one gesture at (x, y)
            // with meta state 0.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), event[0], event[1], y, 0));
        }
        AppHost.waitForStart(feed);
        // getNextStartedActivity yields the intent the swipe started, whose "extra_oblavex_data"
        // extra carries the row's clip.
        Intent details = shadowOf(feed).getNextStartedActivity();
        assertEquals(KlDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Last minute goal", ((OblavexData) details.getParcelableExtra("extra_oblavex_data")).title);
    }

    @Test
    public void aLikeInTheDetailsComesBackToTheFeedRow() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        final RecyclerView list = AppHost.search(feed, "mountains", "Summit view");
        final int before = count(list);
        AppHost.row(list, 0).findViewById(R.id.videoTitle).performClick();
        final KlDetailsActivity details = AppHost.follow(feed, KlDetailsActivity.class);
        details.findViewById(R.id.likeImageView).performClick();
        // The like is done once the button's content description reads "liked".
        AppHost.waitUntil("the like", () -> "liked".contentEquals(details.findViewById(R.id.likeImageView).getContentDescription()));
        details.onBackPressed();
        // The details result is handed to the feed explicitly with receiveResult; the feed row
        // must then show one more like.
        shadowOf(feed).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppHost.waitUntil("the updated row", () -> count(list) == before + 1);
    }

    private static int count(RecyclerView list) {
        // an empty count shows no likes
        String text = AppHost.text(AppHost.row(list, 0), R.id.likeCountTextView);
        // For example, "7" gives 7 and "" gives 0; any other non-numeric text throws
        // NumberFormatException and fails the test.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Test
    public void tappingAPictureOrAWebPageOpensItsSourceAndCountsOneViewOnTheServer() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        // Picture rows and web page rows use different view ids for the thumbnail, the open word
        // and the control, so each kind is passed its own.
        opensItsSourceAndCountsOnce(feed, "hiking", "Summit view", R.id.image_thumbnails_frame_layout,
                R.id.imageIcon, R.id.image_klControl, "https://photos.example/peak.jpg");
        opensItsSourceAndCountsOnce(feed, "knife", "Knife skills, a short guide", R.id.webpage_thumbnails_frame_layout,
                R.id.webPageicon, R.id.webPage_klControl, "https://guides.example/knife-skills");
    }

    /**
     * Taps the row's picture, then its open word: its source opens each time, and one view is counted on the row
     * and on the server. Its K control sends a visitor to log in.
     */
    private static void opensItsSourceAndCountsOnce(FeedScreenActivity feed, String search, String title, int picture,
            int open, int k, String source) throws Exception {
        RecyclerView list = AppHost.search(feed, search, title);
        // Read before the tap, so the later checks can demand exactly one more view.
        int before = views(AppHost.row(list, 0));
        AppHost.row(list, 0).findViewById(picture).performClick();
        // Asserted without waiting: the click raises the row's count at once, and the server's
        // count is confirmed later by countedOnce.
        assertEquals(before + 1, views(AppHost.row(list, 0)));
        // getNextStartedActivity removes the intent it returns, so each assertion consumes exactly
        // one started activity, in the order of the taps.
        assertEquals(source, shadowOf(feed).getNextStartedActivity().getStringExtra("webUrl"));
        AppHost.press(AppHost.row(list, 0), open);
        assertEquals(source, shadowOf(feed).getNextStartedActivity().getStringExtra("webUrl"));
        AppHost.press(AppHost.row(list, 0), k);
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Receives the count from before the picture tap, so the picture tap and the open word
        // together must add exactly one view.
        countedOnce(feed, list, search, title, before);
    }

    /** Waits for one more view on the first row, then searches away and back: the server kept that one view. */
    private static void countedOnce(FeedScreenActivity feed, final RecyclerView list, String search, String title,
            final int before) throws Exception {
        // Polled so that the first row's count has time to settle at one more.
        AppHost.waitUntil("the counted view", () -> views(AppHost.row(list, 0)) == before + 1);
        // Searching for an unrelated clip replaces the list, so the next search rebuilds the row
        // from fresh data rather than reusing the shown one.
        AppHost.search(feed, "football", "Last minute goal");
        assertEquals(before + 1, views(AppHost.row(AppHost.search(feed, search, title), 0)));
    }

    /** The views a row's top line shows ("12 views | 2 days ago"; none shown for 0). */
    private static int views(View row) {
        String line = AppHost.text(row, R.id.top_control_views_and_added_when);
        // For example, "12 views | 2 days ago" has " views" at index 2, so substring(0, 2) gives
        // 12; a line without " views" counts as 0.
        return line.contains(" views") ? Integer.parseInt(line.substring(0, line.indexOf(" views"))) : 0;
    }

    @Test
    public void theGroupArrowStepsToTheCreatorsNextClipOfTheVideo() throws Exception {
        final FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        // The group arrow replaces the first row's clip with the next one in its group, whose
        // title the wait polls for.
        AppHost.row(list, 0).findViewById(R.id.feed_view_grpright_control).performClick();
        AppHost.waitUntil("the group's next clip", () -> "Big waves, the paddle out".equals(AppHost.title(AppHost.row(list, 0))));
        // the YouTube player plays and counts the clip the row now shows
        final int before = viewsThenPlay(list);
        // The fragment is found by the class's simple name used as its tag, and its player view
        // exists only after the fragment has built it.
        AppHost.waitUntil("the player", () -> youTube(feed) != null && youTube(feed).getPlayerView() != null);
        WebView page = (WebView) youTube(feed).getPlayerView();
        // The HTML loaded into the WebView must carry the group clip's range, start 2 and end 10.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("start:2,end:10"));
        // "Android" is the name under which the WebView exposes its script interface, and
        // onPlaying is the callback the page makes when playback begins.
        Object script = shadowOf(page).getJavascriptInterface("Android");
        Method playing = script.getClass().getMethod("onPlaying");
        // setAccessible lets the reflective call through even if the interface's class is not
        // public.
        playing.setAccessible(true);
        playing.invoke(script);
        AppHost.waitUntil("the counted view", () -> views(AppHost.row(list, 0)) == before + 1);
        // After stepping, the row's first group entry still holds the original clip's title.
        assertEquals("Big waves at dawn", ((FeedAdapter) list.getAdapter()).getItemAt(0).mGroups.get(0).title);
    }

    @Test
    public void aYouTubeClipPlaysItsRangeAndCountsOneViewOnceItPlays() throws Exception {
        final FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = AppHost.search(feed, "ocean", "Big waves at dawn");
        final int before = viewsThenPlay(list);
        AppHost.waitUntil("the player", () -> youTube(feed) != null && youTube(feed).getPlayerView() != null);
        WebView page = (WebView) youTube(feed).getPlayerView();
        String player = shadowOf(page).getLastLoadDataWithBaseURL().data;
        OblavexData clip = ((FeedAdapter) list.getAdapter()).getItemAt(0);
        // The HTML is passed as the failure message; the expected video id is fixed, and the range
        // comes from the row's own starttime and endtime.
        assertTrue(player, player.contains("videoId:\"yt001surf\"")
                && player.contains("start:" + clip.starttime + ",end:" + clip.endtime));
        // the page tells the app it plays, twice, as the WebView calls its script interface
        Object script = shadowOf(page).getJavascriptInterface("Android");
        Method playing = script.getClass().getMethod("onPlaying");
        playing.setAccessible(true);
        playing.invoke(script);
        // A second playing signal must not add a second view; countedOnce later requires exactly
        // one more.
        playing.invoke(script);
        // the embedded player's fullscreen button hands the app its fullscreen view, shown until the page takes it back
        View fullscreen = new View(feed);
        // The callback passed is a no-op, because the test only checks where the fullscreen view
        // is attached.
        page.getWebChromeClient().onShowCustomView(fullscreen, () -> { });
        // While shown, the fullscreen view is attached directly to the activity's decor view.
        assertEquals(feed.getWindow().getDecorView(), fullscreen.getParent());
        page.getWebChromeClient().onHideCustomView();
        // Hiding detaches it again, leaving it without a parent.
        assertNull(fullscreen.getParent());
        // Only one view must remain counted, even after the two playing signals and the fullscreen
        // round trip.
        countedOnce(feed, list, "ocean", "Big waves at dawn", before);
    }

    /** Taps the first row's player; returns the views the row showed before. */
    private static int viewsThenPlay(RecyclerView list) {
        // Read before the tap, because the tap starts playback and a count could follow from it.
        int before = views(AppHost.row(list, 0));
        AppHost.row(list, 0).findViewById(R.id.player_thumbnails_frame_layout).performClick();
        return before;
    }

    @Test
    public void scrollingThePlayingRowAwayReleasesItsPlayer() throws Exception {
        final FeedScreenActivity feed = AppHost.launchApp();
        // "ing" matches several clips, so the list has enough rows to scroll the playing row off
        // screen.
        final RecyclerView list = AppHost.search(feed, "ing", "Big waves at dawn");
        AppHost.row(list, 0).findViewById(R.id.player_thumbnails_frame_layout).performClick();
        AppHost.waitUntil("the player", () -> youTube(feed) != null);
        AppHost.scrollToEnd(list);
        // Once the row is scrolled away, the YouTube fragment's tag must no longer be found.
        AppHost.waitUntil("the released player", () -> youTube(feed) == null);
    }

    @Test
    public void aStreamedClipCountsOneViewOnceItsPlayerIsReady() throws Exception {
        final FeedScreenActivity feed = AppHost.launchApp();
        final RecyclerView list = AppHost.search(feed, "pasta", "Fresh pasta in ten minutes");
        final int before = viewsThenPlay(list);
        // Clips that do not play through YouTube use PlayerFragment, found by its own class-name
        // tag.
        AppHost.waitUntil("the player", () -> feed.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getSimpleName()) != null);
        // the player tells the app it is ready to play, twice, as ExoPlayer does once it has the stream
        Player.EventListener player = ReflectionHelpers.getField(
                feed.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getSimpleName()), "playerListener");
        player.onPlayerStateChanged(true, Player.STATE_READY);
        // A second ready state must not count a second view.
        player.onPlayerStateChanged(true, Player.STATE_READY);
        countedOnce(feed, list, "pasta", "Fresh pasta in ten minutes", before);
    }

    private static YouTubePlayerFragment youTube(FeedScreenActivity feed) {
        // Returns null while no fragment with this tag is attached, and the wait conditions in the
        // tests rely on that.
        return (YouTubePlayerFragment) feed.getSupportFragmentManager().findFragmentByTag(YouTubePlayerFragment.class.getSimpleName());
    }

    @Test
    public void tappingAClipPlaysTheStreamItsSourceNames() throws Exception {
        final FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        // a clip made in the app streams its own file, Vimeo names it in the clip's player config, Facebook and
        // Instagram through the server's getContentData
        assertTrue(streamPlayed(feed, "football", "Last minute goal").endsWith("/media/8a1f0c52-6b1e-4c3a-9d2e-1f00000000a3.mp4"));
        assertTrue(streamPlayed(feed, "pasta", "Fresh pasta in ten minutes").endsWith("/media/vm2002.mp4?h=720"));
        assertTrue(streamPlayed(feed, "dance", "Street dance battle").endsWith("/media/fb3003.mp4"));
        assertTrue(streamPlayed(feed, "yoga", "Sunset yoga flow").endsWith("/media/ig4004.mp4"));
    }

    @Test
    public void whileAClipPlaysItsStartAndEndWordsClipTheRangeBetween() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        streamPlayed(feed, "football", "Last minute goal");
        View player = feed.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getSimpleName()).getView();
        // Both words are pressed on the playing fragment's view; after the end word,
        // AddEditActivity must start in "add" mode.
        AppHost.press(player, R.id.oblavexClip_klControl);
        AppHost.press(player, R.id.endClip_KlControl);
        Intent add = shadowOf(feed).getNextStartedActivity();
        assertEquals(AddEditActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("action_mode"));
    }

    private static String streamPlayed(final FeedScreenActivity feed, String query, final String title) throws Exception {
        RecyclerView list = AppHost.search(feed, query, title);
        AppHost.row(list, 0).findViewById(R.id.player_thumbnails_frame_layout).performClick();
        // The wait requires the fragment's arguments to carry this title, not merely a fragment,
        // because a fragment from an earlier clip may still be attached under the same tag.
        AppHost.waitUntil("the player of " + title, () -> {
            PlayerFragment player = (PlayerFragment) feed.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getSimpleName());
            return player != null && title.equals(((OblavexData) player.getArguments().getParcelable("extra_oblavex_info")).title);
        });
        PlayerFragment player = (PlayerFragment) feed.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getSimpleName());
        // mCurrentCDNUrl is the stream address the fragment received for this clip.
        return ((OblavexData) player.getArguments().getParcelable("extra_oblavex_info")).mCurrentCDNUrl;
    }

    @Test
    public void scrollingLoadsTheNextPagesAndTheFooterRetriesAPageThatFailedOffline() throws Exception {
        // MainActivity is built by hand, so that mPageSize can be put into the settings before
        // FeedScreenActivity is taken from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitForStart(main);
        AppSettingsData.jsonObjFeeder.put("mPageSize", 2); // the server's paging, two clips a page
        FeedScreenActivity feed = AppHost.follow(main, FeedScreenActivity.class);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        AppHost.waitUntil("the clips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppHost.search(feed, "ing", "Big waves at dawn");
        final FeedAdapter rows = (FeedAdapter) list.getAdapter();
        ConnectivityManager network = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app should treat itself as offline, so the next page load
        // fails.
        shadowOf(network).setActiveNetworkInfo(null);
        // Scrolling 3000 px reaches the end of the short list and asks for the next page.
        list.scrollBy(0, 3000);
        // The footer is the list's last child, and its retry view becomes visible when a page has
        // failed.
        AppHost.waitUntil("the footer's error", () -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loadmore_retry).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        // The network is restored before the retry tap, so the retried page can succeed.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loadmore_retry).performClick();
        AppHost.waitUntil("the second page", () -> rows.getItemCount() == 5);
        list.scrollBy(0, 3000);
        AppHost.waitUntil("the last page", () -> rows.getItemCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            titles.add(rows.getItemAt(i).title);
        }
        // The titles must appear in this order across all pages.
        assertEquals(Arrays.asList("Big waves at dawn", "Fresh pasta in ten minutes", "Summit view", "Knife skills, a short guide"), titles);
    }

    @Test
    public void theServersDummyItemEndsTheWholeFeedAsASpacerAboveTheSignUpBar() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        TextView searchView = feed.findViewById(R.id.kl_search_view);
        searchView.setText("");
        // An empty query submitted with the search action reloads the unfiltered feed.
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        final FeedAdapter rows = (FeedAdapter) list.getAdapter();
        AppHost.waitUntil("the dummy item", () -> {
            // Each poll scrolls to the end again, so page after page loads until the last item's
            // type is "dummy".
            AppHost.scrollToEnd(list);
            return "dummy".equals(rows.getItemAt(rows.getItemCount() - 1).type);
        });
        TextView spacer = AppHost.row(list, rows.getItemCount() - 1).findViewById(R.id.txtViewDummy);
        // The dummy row becomes a 140 px spacer.
        assertEquals(140, spacer.getHeight());
    }

    @Test
    public void pullingTheListDownClearsTheSearchAndReloadsTheFeed() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        final RecyclerView list = AppHost.search(feed, "football", "Last minute goal");
        final SwipeRefreshLayout pull = feed.findViewById(R.id.swipe_container);
        final TextView box = feed.findViewById(R.id.kl_search_view);
        // A 480 by 800 offscreen bitmap gives the spinner something to draw into on each wait.
        final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // The test plays the display: it draws a frame at the clock's time on each wait, so the
        // spinner's view animation runs to its end, where SwipeRefreshLayout tells its listener.
        ShadowView.setUseRealViewAnimations(true);
        try {
            long down = SystemClock.uptimeMillis();
            // The pointer stays at x 100 and moves from y 10 through 40 to 400, a downward pull of
            // 390 px released at its last point.
            for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                    {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), event[0], 100, event[1], 0));
            }
            // The release alone must put the layout into its refreshing state.
            assertTrue(pull.isRefreshing());
            AppHost.waitUntil("the refreshed feed", () -> {
                // The attach info's drawing time is set to the current clock, so each draw
                // advances the animation to that moment.
                ReflectionHelpers.setField(ReflectionHelpers.getField(pull, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                pull.draw(screen);
                // The reload counts as done once the search box is empty and the first row shows a
                // title again.
                return box.getText().length() == 0 && AppHost.title(AppHost.row(list, 0)) != null;
            });
        } finally {
            // Real view animations are switched off again even when the test fails, so the setting
            // does not carry over into later tests.
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
