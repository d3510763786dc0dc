/*
 * Shows a profile's followers and following lists as two swipeable tabs under a compact profile
 * header, and lets the viewer follow or unfollow that profile. Callers open it through start,
 * which packs the profile and the tab to show first into intent extras. onCreate runs initViews
 * before setupListeners, because the listeners use the views, the REST client and the profile that
 * initViews assigns. The follow button changes userData.isFollowing only after the server confirms
 * the change. A downward swipe on the header or the tabs closes the screen with a slide-down
 * animation.
 */
package com.oblavex.app.userprofile.followinfolist;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.interfaces.OnSwipeTouchListener;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.domain.bean.sharedUserList.FollowActionResponse;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.userprofile.ProfileInfoView;

import java.util.ArrayList;
import java.util.List;

public class FollowFollowingInfoActivity extends BaseOblavexActivity {

    private static final String TAG = FollowFollowingInfoActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProfileInfoView profileInfoView;

    /**
     * Index of the tab shown first: 0 is Followers and 1 is Following, matching the order in which
     * setupViewPager adds the pages.
     */
    private int defaultSelection;

    private boolean isLoggedIn;

    //Rest Client
    private OblavexRestClient apiClient;
    /**
     * Profile whose lists are shown; it is read from the intent extras and updated in place when a
     * follow toggle succeeds.
     */
    private UserData userData;

    /**
     * Paging state that paginationListener reports through its getters.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int pageIndex = 0;

    /**
     * Each getter falls back to a default (one page, last page, not loading) when the field is
     * null; once these methods run, the field is assigned, so they return the stored state. For
     * example, pageIndex 2 gives getTotalPageCount 3.
     */
    private PaginationScrollListener paginationListener = new PaginationScrollListener() {
        @Override
        public int getTotalPageCount() {
            if(paginationListener != null) {
                return pageIndex+1;
            }
            return 1;
        }

        @Override
        public boolean isLastPage() {
            if(paginationListener != null) {
                return isLastPage;
            }

            return true;
        }

        @Override
        public boolean isLoading() {
            if(paginationListener != null) {
                return isLoading;
            }

            return false;
        }

        @Override
        public void loadMoreItems() {
            // A page is counted only while the network is connected, so scrolling offline leaves
            // pageIndex and isLoading unchanged.
            if(paginationListener != null && KlNetworkUtils.isConnected(FollowFollowingInfoActivity.this)) {
                isLoading = true;
                pageIndex++;
            }
        }
    };

    /**
     * Both pages get the same user id, and tabType picks which list each fragment requests. The
     * add order fixes positions 0 and 1, which defaultSelection and the tab titles rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        FollowFollowingInfoActivity.FollowPagerAdapter adapter = new FollowFollowingInfoActivity.FollowPagerAdapter(getSupportFragmentManager());

        FollowListFragment followersFragment = new FollowListFragment();
        followersFragment.tabType = 0;
        followersFragment.userId = userData._id;
        adapter.addFragment(followersFragment, FollowTabs.followTitles[0]);

        FollowListFragment followingFragment = new FollowListFragment();
        followingFragment.tabType = 1;
        followingFragment.userId = userData._id;
        adapter.addFragment(followingFragment, FollowTabs.followTitles[1]);

        viewPager.setAdapter(adapter);
        // Runs after setAdapter, because the pager needs its pages before it can select one.
        viewPager.setCurrentItem(defaultSelection);
    }

    /**
     * The extra keys written here must match the ones initViews reads. The slide-up transition is
     * paired with the slide-down in finish and onBackPressed.
     */
    public static void start(AppCompatActivity activity, UserData userData, int defaultSelection) {

        Bundle extras = new Bundle();
        extras.putInt("extra_default_selection",defaultSelection);
        extras.putSerializable("extra_user_info", userData);
        Intent intentListener = new Intent(activity, FollowFollowingInfoActivity.class);
        intentListener.putExtras(extras);
        activity.startActivity(intentListener);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void initViews() {

        Bundle extras = getIntent().getExtras();

        // Precondition: the activity was opened through start, so the extras bundle and the
        // profile are present.
        userData = (UserData) extras.getSerializable("extra_user_info");
        // Falls back to the Followers tab when no selection was passed.
        defaultSelection = extras.getInt("extra_default_selection",0);
        // Read at creation. The follow button reads it again on each click.
        isLoggedIn = KlUtils.isUserLoggedIn(getApplicationContext());

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        profileInfoView = findViewById(R.id.profile_info_view);

        // setupViewPager reads userData and defaultSelection, so it must run after they are read
        // above; setupWithViewPager then builds the tabs from the adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        apiClient = new OblavexRestClient(getApplicationContext());

        profileInfoView.bindCompactProfile(userData);
    }

    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the page of the tab that was tapped.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        profileInfoView.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again on each click, so a login completed after this
                // screen opened takes effect.
                isLoggedIn = KlUtils.isUserLoggedIn(getApplicationContext());
                if(isLoggedIn) {

                    profileInfoView.followButton.showProgress(true);
                    // Asks for the opposite of the current state. The local flag changes only in
                    // onSuccess2, so a failed call leaves the button showing the old state.
                    apiClient.followUser(userData._id, !userData.isFollowing, new RestCallback() {

                        @Override
                        public void onSuccess2(Object objResult) {
                            FollowActionResponse result = (FollowActionResponse) objResult;
                            // Inverts the stored flag rather than reading it from the response, so
                            // it relies on the flag still matching the value sent in the request.
                            userData.isFollowing = !userData.isFollowing;
                            // Stores the server's count as text, because userData.following is a
                            // string.
                            userData.following = String.valueOf(result.data.followingCount);
                            profileInfoView.followButton.showProgress(false);
                            profileInfoView.followButton.setFollowing(userData.isFollowing);
                        }

                        @Override
                        public void onError(String errorContext, String errorTitle, String errorMsg) {
                            // Clears the spinner so the button can be tapped again after a
                            // failure.
                            profileInfoView.followButton.showProgress(false);
                            new KlToast(FollowFollowingInfoActivity.this, "Error while performing action").show();
                        }
                    });
                } else {
                    LoginActivity.launch(FollowFollowingInfoActivity.this);
                }
            }
        });

        // The header and the tab strip both close the screen on a downward swipe.
        profileInfoView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeBottom(float velocityY) {
                FollowFollowingInfoActivity.this.finish();
            }
        });

        tabLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeBottom(float velocityY) {
                FollowFollowingInfoActivity.this.finish();
            }
        });

    }

    /**
     * The exit transition is set right after finishing; it mirrors the slide-up entrance set in
     * start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden and locks orientation before the layout and views are set up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.follow_following_info_activity_layout);
        KlUtils.lockOrientation(this,true);
        initViews();
        setupListeners();
    }

    /**
     * Holds fragments and titles in two parallel lists that share indexes. addFragment has to be
     * called before the adapter is set on the pager, since getCount only reports how many
     * fragments were added.
     */
    class FollowPagerAdapter extends FragmentPagerAdapter {
        private final List<FollowListFragment> fragments = new ArrayList<>();
        private final List<CharSequence> titles = new ArrayList<>();

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(FollowListFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so each page keeps the userId and tabType assigned
            // before it was added.
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

}
