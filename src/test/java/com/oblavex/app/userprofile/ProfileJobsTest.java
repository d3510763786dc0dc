package com.oblavex.app.userprofile;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.widget.FollowButton;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.userprofile.followinfolist.FollowFollowingInfoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.startProcess();
    }

    @Test
    public void theAvatarOpensTheOwnersProfileWhereFollowAndUnfollowWork() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        AppHost.row(list, 0).findViewById(R.id.user_profile_image).performClick();
        final UserProfileActivity profile = AppHost.follow(feed, UserProfileActivity.class);
        final TextView name = profile.findViewById(R.id.name);
        AppHost.waitUntil("the profile", () -> "Alice Moreau".equals(name.getText().toString()));
        final FollowButton follow = profile.findViewById(R.id.btn_follow_progress);
        final TextView label = follow.findViewById(R.id.btn_text);
        assertEquals(profile.getString(R.string.user_follow_str), label.getText().toString());
        follow.performClick();
        AppHost.waitUntil("following", () -> profile.getString(R.string.user_following_str).equals(label.getText().toString()));
        follow.performClick();
        AppHost.waitUntil("not following", () -> profile.getString(R.string.user_follow_str).equals(label.getText().toString()));
    }

    @Test
    public void theFollowersCountListsTheUsersFollowersWhoCanBeFollowedFromTheirRow() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("chen@example.com", "secret123");
        RecyclerView list = AppHost.search(feed, "surfing", "Big waves at dawn");
        AppHost.row(list, 0).findViewById(R.id.user_profile_image).performClick();
        final UserProfileActivity profile = AppHost.follow(feed, UserProfileActivity.class);
        final TextView followers = profile.findViewById(R.id.followers_count_value);
        AppHost.waitUntil("the profile", () -> "1".equals(followers.getText().toString()));
        followers.performClick();
        FollowFollowingInfoActivity info = AppHost.follow(profile, FollowFollowingInfoActivity.class);
        final RecyclerView rows = info.findViewById(R.id.sharedUser_list_recycler_view);
        AppHost.waitUntil("the followers", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("Bruno Silva", AppHost.text(AppHost.row(rows, 0), R.id.txtViewUserSharedFullName));
        final boolean was = AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected();
        AppHost.row(rows, 0).findViewById(R.id.btnFollowing).performClick();
        AppHost.waitUntil("the follow", () -> AppHost.row(rows, 0).findViewById(R.id.btnFollowing).isSelected() != was);
    }
}
