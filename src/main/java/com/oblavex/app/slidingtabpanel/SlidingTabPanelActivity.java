/*
 * Shows a two-tab screen, with Pending Requests at position 0 and Notifications at position 1, and
 * slides up on entry and down on exit. start packs the caller's source string into the intent.
 * onCreate builds the pager and tabs, then opens the tab that the source names. An inner pager
 * adapter keeps fragments and titles in two parallel lists, filled before it is attached to the
 * pager.
 */
package com.oblavex.app.slidingtabpanel;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.notifications.NotificationsFragment;
import com.oblavex.app.pendingRequests.PendingRequestFragment;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabPanelActivity extends BaseOblavexActivity {

    private ViewPager viewPager;

    private Toolbar toolbar;
    private TabLayout tabLayout;

    OblavexRestClient apiClient;

    /**
     * Callers must launch through this method, or supply the same "notificationPanelSource" string
     * extra, because onCreate reads that extra without a null check.
     */
    public static void start(AppCompatActivity context, String notificationSource) {
        Bundle bundle = new Bundle();
        bundle.putString("notificationPanelSource", notificationSource);

        Intent intent = new Intent(context, SlidingTabPanelActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Both exits play the slide-down pair, mirroring the slide-up pair played in start.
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
        setContentView(R.layout.sliding_tab_panel_activity_layout);

        // Setup the ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Setup the ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is attached before setupWithViewPager, so the tab layout can build one tab
        // per page from getPageTitle.
        setupViewPager(viewPager);

        // Setup the Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        apiClient = new OblavexRestClient(getApplicationContext());

        Intent intent = getIntent();
        // Only a case-insensitive "pendingrequest" opens tab 0; any other value opens tab 1,
        // Notifications. A null extras bundle or a missing value throws a NullPointerException
        // here.
        String notificationPanelSource = (String) intent.getExtras().get("notificationPanelSource");
        if (notificationPanelSource.equalsIgnoreCase("pendingrequest")) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

        // Tapping a tab moves the pager to the page at the same index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        SlidingTabPagerAdapter adapter = new SlidingTabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PendingRequestFragment(), "Pending Requests");
        adapter.addFragment(new NotificationsFragment(), "Notifications");
        viewPager.setAdapter(adapter);
    }

    /**
     * Index i of fragments and titles describes the same page. Both lists are private and grow
     * together only in addFragment, so they always have equal size.
     */
    class SlidingTabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SlidingTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
