/*
 * Robolectric tests of a user's profile screen, reached by logging in, searching the feed for a
 * clip and tapping the avatar in its first row. ownersProfile does that path and alicesProfile
 * fixes one account and clip for it. From the profile the tests cover follow and unfollow, the
 * followers and following lists and their paging, paging of the profile's clips, a guest's view,
 * searching, the header's links and the left-panel tag tree. Each step that waits on the server
 * uses AppHost.waitUntil, and several tests allow for clips that earlier tests in the same class
 * have saved.
 */
package com.oblavex.app.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.widget.FollowButton;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.leftpanel.LeftPanelFragment;
import com.oblavex.app.leftpanel.TagItem;
import com.oblavex.app.userprofile.followinfolist.FollowFollowingInfoActivity;
import com.oblavex.app.userprofile.followinfolist.FollowListFragment;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Servers start once for the class, and each test runs inside the ExternalResource rule from
 * AppHost.process().
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Shared class setup; every test depends on it having run.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Test
    public void theAvatarOpensTheOwnersProfileWhereFollowAndUnfollowWork() throws Exception {
        final UserProfileActivity profile = alicesProfile();
        final TextView name = profile.findViewById(R.id.name);
        // The profile loads after the screen opens, so the test waits for the owner's name before
        // it reads anything else.
        AppHost.waitUntil("the profile", () -> "Alice Moreau".equals(name.getText().toString()));
        final FollowButton follow = profile.findViewById(R.id.btn_follow_progress);
        final TextView label = follow.findViewById(R.id.btn_text);
        // The button starts in the not-following state; the test follows and then unfollows, so
        // the account ends as it began.
        assertEquals(profile.getString(R.string.user_follow_str), label.getText().toString());
        follow.performClick();
        AppHost.waitUntil("following", () -> profile.getString(R.string.user_following_str).equals(label.getText().toString()));
        follow.performClick();
        AppHost.waitUntil("not following", () -> profile.getString(R.string.user_follow_str).equals(label.getText().toString()));
    }

    @Test
    public void theFollowersCountListsTheUsersFollowersWhoCanBeFollowedFromTheirRow() throws Exception {
        final UserProfileActivity profile = alicesProfile();
        final TextView followers = profile.findViewById(R.id.followers_count_value);
        // Waits for the followers count to read 1, which shows the profile has loaded.
        AppHost.waitUntil("the profile", () -> "1".equals(followers.getText().toString()));
        followers.performClick();
        FollowFollowingInfoActivity info = AppHost.follow(profile, FollowFollowingInfoActivity.class);
        final RecyclerView rows = info.findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the followers", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("Bruno Silva", AppHost.text(AppHost.row(rows, 0), R.id.txtViewUserSharedFullName));
        // Stores the button's selected state before the click, because the test only expects that
        // state to flip.
        final boolean was = AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected();
        AppHost.row(rows, 0).findViewById(R.id.btnFollowing).performClick();
        AppHost.waitUntil("the follow", () -> AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected() != was);
    }

    private static UserProfileActivity alicesProfile() throws Exception {
        // Logs in with the given address, searches "surfing" and opens the owner of the titled
        // clip.
        return ownersProfile("chen@example.com", "surfing", "Big waves at dawn");
    }

    /** Logs in, searches the clip and opens its owner's profile from the row's avatar. */
    private static UserProfileActivity ownersProfile(String email, String query, String title) throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn(email, "secret123");
        RecyclerView list = AppHost.search(feed, query, title);
        // The avatar in the first result row opens that clip owner's profile.
        AppHost.row(list, 0).findViewById(R.id.user_profile_image).performClick();
        return AppHost.follow(feed, UserProfileActivity.class);
    }

    @Test
    public void theFollowersListLoadsFifteenAtATimeAsItScrolls() throws Exception {
        // the seed's 21 fans follow chen
        final UserProfileActivity profile = ownersProfile("bruno@example.com", "football", "Last minute goal");
        final TextView followers = profile.findViewById(R.id.followers_count_value);
        // Waits until the count is filled in and nonzero, since it starts empty.
        AppHost.waitUntil("the profile", () -> followers.getText().length() > 0 && !"0".contentEquals(followers.getText()));
        followers.performClick();
        final RecyclerView rows = AppHost.follow(profile, FollowFollowingInfoActivity.class).findViewById(R.id.sharedUser_list_recycler_view);
        // The first page holds 15 followers; after a scroll to the end at least 21 are listed, and
        // index 20 is the 21st.
        AppHost.waitUntil("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 15);
        AppHost.scrollToEnd(rows);
        AppHost.waitUntil("the rest", () -> rows.getAdapter().getItemCount() >= 21);
        assertEquals("Fan 21", AppHost.text(AppHost.row(rows, 20), R.id.txtViewUserSharedFullName));
    }

    @Test
    public void theFollowingCountOpensTheFollowingTabWithThoseTheUserFollows() throws Exception {
        // bruno follows alice
        final UserProfileActivity profile = ownersProfile("chen@example.com", "pasta", "Fresh pasta in ten minutes");
        final TextView following = profile.findViewById(R.id.following_count_value);
        AppHost.waitUntil("the profile", () -> following.getText().length() > 0 && !"0".contentEquals(following.getText()));
        following.performClick();
        FollowFollowingInfoActivity info = AppHost.follow(profile, FollowFollowingInfoActivity.class);
        // Tapping the following count opens the second tab, index 1.
        assertEquals(1, ((ViewPager) info.findViewById(R.id.viewPager)).getCurrentItem());
        // Picks the tab fragment whose tabType is 1 among all fragments, since the pager may hold
        // other instances of FollowListFragment.
        Fragment tab = info.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FollowListFragment && ((FollowListFragment) fragment).tabType == 1)
                .findFirst().get();
        final RecyclerView rows = tab.getView().findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the followed users", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("Alice Moreau", AppHost.text(AppHost.row(rows, 0), R.id.txtViewUserSharedFullName));
        // The follow button is hidden on this row.
        assertEquals(View.INVISIBLE, AppHost.row(rows, 0).findViewById(R.id.btnFollowing).getVisibility());
    }

    @Test
    public void theProfilesClipsLoadTenAtATimeAsTheListScrolls() throws Exception {
        // Fan 01 shares 21 private clips with gita
        UserProfileActivity profile = ownersProfile("gita@example.com", "allotment", "Allotment week 21");
        final RecyclerView clips = profile.findViewById(R.id.feed_recycler_view);
        // ten clips, then the load-more footer
        AppHost.waitUntil("the first page", () -> clips.getAdapter() != null && AppHost.clipTitles(clips).size() == 11);
        // Index 10 is the load-more footer, which has no title.
        assertNull(AppHost.clipTitles(clips).get(10));
        AppHost.scrollToEnd(clips);
        // After the next page loads, index 10 holds the eleventh clip instead of the footer.
        AppHost.waitUntil("the second page", () -> AppHost.clipTitles(clips).get(10) != null);
        assertEquals("Allotment week 11", AppHost.clipTitles(clips).get(10));
    }

    @Test
    public void aGuestOnAProfileSeesOnlyItsPublicClips() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        // Set before the search so the profile below loads its clips two at a time.
        AppSettingsData.jsonObjFeeder.put("mPageSize", 2); // the server's paging, two clips a page
        RecyclerView list = AppHost.search(feed, "dance", "Street dance battle");
        AppHost.row(list, 0).findViewById(R.id.user_profile_image).performClick();
        final RecyclerView clips = AppHost.follow(feed, UserProfileActivity.class).findViewById(R.id.feed_recycler_view);
        // the list pages on until it holds the dance battle, as clips that other tests saved come first
        AppHost.waitUntil("the clips", () -> {
            if (clips.getAdapter() == null) {
                return false;
            }
            AppHost.scrollToEnd(clips);
            return AppHost.clipTitles(clips).contains("Street dance battle");
        });
        // chen's market tour is shared with bruno alone
        assertFalse(AppHost.clipTitles(clips).contains("Night market tour"));
    }

    @Test
    public void theProfileListsTheUsersClipsAndItsSearchOpensTheFeedsResults() throws Exception {
        UserProfileActivity profile = alicesProfile();
        final RecyclerView clips = profile.findViewById(R.id.feed_recycler_view);
        // The profile owner has two clips, listed in this order.
        AppHost.waitUntil("the clips", () -> clips.getAdapter() != null && AppHost.titles(clips).size() == 2);
        assertEquals(Arrays.asList("Big waves at dawn", "Summit view"), AppHost.titles(clips));
        TextView search = profile.findViewById(R.id.kl_search_view);
        search.setText("summit");
        // Sending the search action from the profile's search field opens the feed screen with the
        // results.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = AppHost.follow(profile, FeedScreenActivity.class).findViewById(R.id.feed_recycler_view);
        // other tests save clips about the summit too, so the results hold it among clips that each name the word
        AppHost.waitUntil("the results", () -> results.getAdapter() != null && AppHost.titles(results).contains("Summit view")
                && allName(results, "summit"));
    }

    /** Whether each clip the list holds names the word in its title, description or tags. */
    private static boolean allName(RecyclerView list, String word) {
        // Casts the adapter to FeedAdapter so each clip's fields can be read.
        FeedAdapter rows = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            OblavexData clip = rows.getItemAt(i);
            // Rows whose title is null are skipped; the rest must contain the word in the title,
            // comments or tag path, lowercased, so the word passed in has to be lowercase.
            if (clip.title != null && !(clip.title + " " + clip.comments + " " + clip.tagpath).toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theHeaderShowsTheBadgeAndOnlyTheUsersSocialLinksWhichOpen() throws Exception {
        UserProfileActivity profile = alicesProfile();
        final View blog = profile.findViewById(R.id.action_blog);
        // The social buttons appear after the profile loads, so the test waits for the blog button
        // first.
        AppHost.waitUntil("the social buttons", () -> blog.getVisibility() == View.VISIBLE);
        // alice has a badge and a blog link only
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_badge).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.action_facebook).getVisibility());
        blog.performClick();
        // The blog button starts an activity whose "webUrl" extra is the owner's blog address.
        assertEquals("https://blog.example/alice", shadowOf(profile).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void theProfilePhotoOpensItsDetail() throws Exception {
        UserProfileActivity profile = alicesProfile();
        // The photo inside the profile info view opens ProfileImageDetail.
        profile.findViewById(R.id.profile_info_view).findViewById(R.id.profile).performClick();
        assertEquals(ProfileImageDetail.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClipCountTogglesItsHighlightAndReloadsTheClipsAndTheirTags() throws Exception {
        UserProfileActivity profile = alicesProfile();
        final RecyclerView clips = profile.findViewById(R.id.feed_recycler_view);
        AppHost.waitUntil("the clips", () -> clips.getAdapter() != null && AppHost.titles(clips).size() == 2);
        final LeftPanelFragment panel = (LeftPanelFragment) profile.getSupportFragmentManager()
                .findFragmentById(R.id.left_panel_fragment);
        // Waits for the left panel's tag tree before keeping a reference to its root.
        AppHost.waitUntil("the tag tree", () -> panel.rootItem != null);
        TextView label = profile.findViewById(R.id.oblavex_count);
        final TagItem first = panel.rootItem;
        profile.findViewById(R.id.oblavex_count_value).performClick();
        // The first tap changes the count label to the normal tag color.
        assertEquals(profile.getResources().getColor(R.color.color_leftpanel_tag_normal), label.getCurrentTextColor());
        // Compares by identity, so only a newly built root counts as a reload.
        AppHost.waitUntil("the reloaded tree", () -> panel.rootItem != null && panel.rootItem != first);
        final TagItem second = panel.rootItem;
        profile.findViewById(R.id.oblavex_count_value).performClick();
        // The second tap restores the highlight color and reloads the tree again.
        assertEquals(profile.getResources().getColor(R.color.seek_bar_range_highlighter_color_default), label.getCurrentTextColor());
        AppHost.waitUntil("the reloaded tree", () -> panel.rootItem != null && panel.rootItem != second);
        // After both toggles, the clip list holds the same two clips in the same order.
        assertEquals(Arrays.asList("Big waves at dawn", "Summit view"), AppHost.titles(clips));
    }

    @Test
    public void aTagInTheProfilesDrawerFiltersItsClips() throws Exception {
        UserProfileActivity profile = alicesProfile();
        final RecyclerView clips = profile.findViewById(R.id.feed_recycler_view);
        AppHost.waitUntil("the clips", () -> clips.getAdapter() != null && AppHost.titles(clips).size() == 2);
        final RecyclerView tags = profile.findViewById(R.id.content_recyclerview);
        // More than one row means the tag tree has been opened below its root.
        AppHost.waitUntil("the open tag tree", () -> tags.getAdapter() != null && tags.getAdapter().getItemCount() > 1);
        int hiking = 0;
        // Scans the rows for the "hiking" tag, since its position is not fixed.
        while (!"hiking".equals(AppHost.text(AppHost.row(tags, hiking), R.id.txtViewTagName))) {
            hiking++;
        }
        AppHost.row(tags, hiking).findViewById(R.id.txtViewTagName).performClick();
        // Tapping that tag leaves only the clip tagged with it.
        AppHost.waitUntil("the filtered clips", () -> AppHost.titles(clips).equals(Arrays.asList("Summit view")));
    }
}
