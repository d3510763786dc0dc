/*
 * Shows a paged vertical list of users for one item, loading ten users per request from one of two
 * endpoints chosen by the intent extras and appending each page to a SharedUserListAdapter. The
 * scroll listener asks for more while loading is false. Each request for more raises pageIndex by
 * one and pageOffset by ten, and both are rolled back when the request for the newest offset
 * fails. Row taps open a profile and log an analytics event; follow taps call the server, then
 * flip the row locally. Finishing plays a slide-down animation.
 */
package com.oblavex.app.sharedUsersList;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.elasticrefresh.ElasticRefreshLayout;
import com.oblavex.app.common.widget.elasticrefresh.PullToRefreshLayout;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists either the users a oblavex was shared with, or users related to a "toId" target under a
 * caller-given title. The close button and pull-to-refresh both finish the screen.
 */
public class SharedUserListActivity extends BaseOblavexActivity {

    private Context context;
    private RecyclerView recyclerView;
    private SharedUserListAdapter adapter;
    private ImageView closeButton;
    private ElasticRefreshLayout refreshLayout;
    private TextView headerView;
    private OblavexRestClient restClient;
    private String oblavexId;
    /**
     * Raised when a page is requested and cleared by either result callback, so the scroll
     * listener does not ask for two pages at once.
     */
    private boolean loading = false;

    private boolean lastPage = false;
    /**
     * pageIndex counts pages requested after the first; pageOffset is the skip value sent, going
     * 0, 10, 20 as pages are requested.
     */
    private int pageIndex = 0;
    private int pageOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.shared_user_list_activity);

        KlUtils.lockOrientation(this, true);

        initViews();
    }

    private PaginationScrollListener scrollListener = new PaginationScrollListener() {

        @Override
        public int getTotalPageCount() {
            // Reports the number of pages requested so far, the first page included.
            return scrollListener != null ? pageIndex + 1 : 1;
        }

        @Override
        public boolean isLastPage() {
            return scrollListener != null ? lastPage : true;
        }

        @Override
        public boolean isLoading() {
            return scrollListener != null ? loading : false;
        }

        @Override
        public void loadMoreItems() {
            if (scrollListener == null || !KlNetworkUtils.isConnected(context)) {
                return;
            }

            // The flag is raised before the request so scroll events during the call do not start
            // another page.
            loading = true;
            pageIndex++;
            loadNextPage();

        }
    };

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.sharedUser_list_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // This application context is what the adapter, the rest client and the network check
        // receive.
        context = getApplicationContext();
        closeButton = (ImageView) findViewById(R.id.close_list);

        refreshLayout = (ElasticRefreshLayout) findViewById(R.id.elastic_dragview);
        refreshLayout.setPullToRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                SharedUserListActivity.this.finish();
            }
        });

        adapter = new SharedUserListAdapter(context, new SharedUserListAdapter.OnUserActionListener() {
            @Override
            public void onUserClick(int position, SharedUserListResult.SharedUser item) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-sharedUserList-openUserProfile");
                JSONObject jsonObj = new JSONObject();
                // Only users whose status reads "1" open a profile and get their id recorded; for
                // others the event is still sent, with an empty JSON object.
                if(item.status.toString().equals("1")){
                    UserProfileActivity.startFromSharedUser(SharedUserListActivity.this, item);
                    try {
                        jsonObj.put("uId", item._id);
                    } catch (Exception e) {
                    }
                }
                klAnalyticsData.setOtherData(jsonObj.toString());
                klAnalyticsData.setKId(item._id);
                // The event carries the action name, the JSON above and the user id as its KId.
                KlAnalytics.captureKlAnalytics(getApplicationContext(),klAnalyticsData);
                SharedUserListActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }

            @Override
            public void onFollowClick(int position,SharedUserListResult.SharedUser item, Boolean isFollowing) {
                // isFollowing is the current state, read from the follow button's selected flag,
                // and toggleFollow asks for the opposite.
                toggleFollow(item._id, isFollowing, position );

            }

        });
        recyclerView.setAdapter(adapter);
        scrollListener.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        this.headerView=(TextView) findViewById(R.id.txtViewHeader);
        restClient = new OblavexRestClient(context);
        Bundle extras = getIntent().getExtras();
        // Extras are read without a null check, so the screen must be started with extras that
        // include "oblavexId".
        oblavexId = (String) extras.get("oblavexId");

        // A non-empty "toId" selects related-users mode, which also needs "title" and "type"
        // extras and shows the title as header; otherwise the header reads "Shared with" and the
        // item's shared users are loaded.
        if(extras.containsKey("toId") && extras.get("toId") != null && extras.get("toId").toString().length() > 0 ){
            this.headerView.setText(extras.get("title").toString());
            loadRelatedUsers(extras.get("toId").toString(), extras.get("title").toString(), extras.get("type").toString(),"10",pageOffset);
        }
        else{
            this.headerView.setText("Shared with");
            loadSharedUsers(pageOffset, oblavexId);
        }

        if(extras.containsKey("klCreatorId") && extras.get("klCreatorId") != null) {
            // Set after the adapter is built; the adapter hands it to each holder when that holder
            // is created.
            adapter.currentUserId = extras.get("klCreatorId").toString();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedUserListActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down transition follows every finish, so the close button and pull-to-refresh
        // both get it.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Later pages are requested in the mode that loaded the first page.
     */
    private void loadNextPage() {
        // The offset moves ten ahead to match the page size "10" sent with each request, so the
        // second page asks with skip 10.
        pageOffset += 10;
        Bundle extras = getIntent().getExtras();
        if(extras.get("toId") != null && extras.get("toId").toString().length() > 0){
            loadRelatedUsers(extras.get("toId").toString(), extras.get("title").toString(), extras.get("type").toString(),"10",pageOffset);
        }
        else{
            loadSharedUsers(pageOffset,oblavexId);
        }
    }

    public void loadSharedUsers(Integer skip,String oblavexId){
        restClient.getSharedUserList(oblavexId,"10",skip.toString(), new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                KlLog.d("Nuvora","SUCCESS -- RESULT of Get UserDetails ===" + result);
                List<SharedUserListResult.SharedUser> list = ((List<SharedUserListResult.SharedUser>) result);
                // Each loaded page is added below the rows shown, and the next page may be asked for.
                adapter.addUsers(list);
                loading = false;

            }

            @Override
            public void onError(String error, String category, String exceptionName) {
                KlLog.d("Nuvora","ERROR -- RESULT of Get UserDetails ===" + error);
                // Rolls back only when the failed request was for the newest offset: after pages
                // at 0 and 10, a failure at skip 20 puts the offset back to 10 and pageIndex down
                // by one, so the next scroll asks for skip 20 again; the first page is never
                // rolled back.
                if (skip.intValue() == pageOffset && pageOffset > 0) {
                    pageOffset -= 10;
                    pageIndex--;
                }
                // Cleared on failure too, so scrolling can try again.
                loading = false;
            }
        });
    }

    public void toggleFollow(String uId,Boolean isFollowing, Integer index)
    {
        // Sends the opposite of the state shown; the row changes only once the server call
        // succeeds.
        restClient.followUser(uId, !isFollowing, new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                KlLog.d("Nuvora","SUCCESS -- RESULT of Get UserDetails ===" + result);
                // The row is found by the index captured at tap time, and its flag is inverted
                // before setUser redraws just that row.
                SharedUserListResult.SharedUser user = adapter.getUser(index.intValue());
                user.isFollowing = !(user.isFollowing);
                adapter.setUser(index.intValue(), user);
              }

            @Override
            public void onError(String error, String category, String exceptionName) {
                KlLog.d("Nuvora","ERROR -- RESULT of Get UserDetails ===" + error);
            }
        });
    }

    public void loadRelatedUsers(String toId, String title, String oblavexType, String size, Integer skip){
        restClient.getUsersWhoLiked(toId, title, oblavexType,size,skip.toString(), new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                KlLog.d("Nuvora","SUCCESS -- RESULT of Get UserDetails ===" + result);
                List<SharedUserListResult.SharedUser> list = ((List<SharedUserListResult.SharedUser>) result);
                // In related-users mode the follow button is hidden on every row when the header,
                // taken from the title extra, reads "following" in any case, and shown otherwise.
                for (int i =0; i < list.size();i++) {
                    if(headerView.getText().toString().equalsIgnoreCase("following")){
                        list.get(i).isNeedToHideFollowButton = true;
                    }
                    else{
                        list.get(i).isNeedToHideFollowButton = false;
                    }
                }
                adapter.addUsers(list);
                loading = false;
            }

            @Override
            public void onError(String error, String category, String exceptionName) {
                KlLog.d("Nuvora","ERROR -- RESULT of Get UserDetails ===" + error);
                if (skip.intValue() == pageOffset && pageOffset > 0) {
                    pageOffset -= 10;
                    pageIndex--;
                }
                loading = false;
            }
        });
    }
}
