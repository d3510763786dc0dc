/*
 * Loads one paged user list, either followers or following as chosen by tabType, for userId into a
 * RecyclerView, and lets the viewer follow users from the rows. The host activity sets userId and
 * tabType before the view is created. onCreateView then builds the list and sends a first request
 * for 15 users at offset 0, whose result replaces the adapter contents. Scrolling near the end
 * makes paginationListener move offset forward by 15 and request the next page, which is appended.
 * isLoading and isLastPage, updated from each response, tell the listener when to stop asking.
 * Pulling to refresh closes the host screen.
 */
package com.oblavex.app.userprofile.followinfolist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.elasticrefresh.ElasticRefreshLayout;
import com.oblavex.app.common.widget.elasticrefresh.PullToRefreshLayout;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.sharedUsersList.SharedUserListAdapter;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.util.List;

import org.json.JSONObject;

public class FollowListFragment extends Fragment implements SharedUserListAdapter.OnUserActionListener {

    private Context context;
    private ElasticRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Assigned by the host activity before the fragment is attached; used for every list request.
     */
    public String userId;
    /**
     * 0 for followers and 1 for following; it indexes the FollowTabs arrays and hides the follow
     * button on rows when it is 1.
     */
    public int tabType;
    private OblavexRestClient apiClient;
    private SharedUserListAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Offset of the last requested page, kept as text to match the client's parameters; it steps
     * by 15 (0, 15, 30 and so on).
     */
    private String offset = "0";
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int pageIndex = 0;

    /**
     * Uses the same fallback getters as the activity's listener, but here loadMoreItems also sends
     * the request. For example, at pageIndex 1 a scroll to the end makes it 2 and fetches offset
     * 30.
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
            // When offline nothing changes, so the listener can ask again on a later scroll.
            if(paginationListener != null && KlNetworkUtils.isConnected(context)) {
                isLoading = true;
                pageIndex++;
                loadNextPage();
            }
        }
    };

    private void setupRefresh() {

        // The cast assumes the host is FollowFollowingInfoActivity.
        refreshLayout.setPullToRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout sender) {
                ((FollowFollowingInfoActivity) getActivity()).finish();
            }
        });
    }

    private void bindViews(View view){

        refreshLayout = view.findViewById(R.id.elastic_dragview);
        recyclerView = view.findViewById(R.id.sharedUser_list_recycler_view);
        getArguments();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new SharedUserListAdapter(context,this);

        recyclerView.setAdapter(adapter);

        // The listener needs the layout manager to tell how close the list is to its end.
        paginationListener.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(paginationListener);

        apiClient = new OblavexRestClient(context);
        // Resets the paging state each time the view is created, so a rebuilt tab reloads from
        // offset 0 instead of appending.
        isLoading = false;
        isLastPage = false;
        pageIndex = 0;
        offset = "0";
        // The tab title and key come from FollowTabs by tabType. The page size "15" matches the
        // size checks in both callbacks.
        requestUsers(userId, FollowTabs.followTitles[tabType], FollowTabs.followKeys[tabType],"15", offset);

    }

    /**
     * Sends the opposite of isFollowing. On success, the row at position has its flag flipped and
     * is written back; on error, the row is left unchanged. The code assumes position still points
     * at the same user when the reply arrives.
     */
    private void toggleFollow(String userId, Boolean isFollowing, final Integer position) {
        apiClient.followUser(userId, !isFollowing, new RestCallback() {

            @Override
            public void onSuccess2(Object objResult) {
                KlLog.d("Oblavex", "SUCCESS -- RESULT of Get UserDetails ===" + objResult);
                SharedUserListResult.SharedUser user = adapter.getUser(position);
                user.isFollowing = !user.isFollowing;
                adapter.setUser(position, user);
            }

            @Override
            public void onError(String errorContext, String errorTitle, String errorMsg) {
                KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + errorContext);
            }
        });
    }

    private void requestMoreUsers(String userId, String tabType,  String key,String limit, String offset) {
        // Set before the call so further scroll events do not start another page while this one is
        // in flight.
        isLoading = true;
        apiClient.getUsersWhoLiked(userId, tabType, key,limit, offset, new RestCallback() {

            @Override
            public void onSuccess2(Object objResult) {
                KlLog.d("Oblavex", "SUCCESS -- RESULT of Get UserDetails ===" + objResult);
                List<SharedUserListResult.SharedUser> result = (List<SharedUserListResult.SharedUser>) objResult;
                isLoading = false;
                // An empty or null page leaves isLastPage and the list as they were.
                if(result != null && result.size() > 0) {
                    // the follow button is hidden on the "Following" tab
                    for (int i=0; i<result.size(); i++) {
                        result.get(i).isNeedToHideFollowButton = (FollowListFragment.this.tabType == 1);
                    }

                    // A short page marks the end; for example, 7 users is fewer than 15, so no
                    // further pages are requested.
                    if(result.size() < 15) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                    }
                    adapter.addUsers(result);
                }
            }

            @Override
            public void onError(String errorContext, String errorTitle, String errorMsg) {
                KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + errorContext);
                // Moves offset back one page so the next scroll asks for the same page again; for
                // example, 30 goes back to 15.
                FollowListFragment.this.offset = String.valueOf(Integer.valueOf(FollowListFragment.this.offset) - 15);
                isLoading = false;
            }
        });
    }

    private void loadNextPage() {
        // For example, offset "15" becomes "30".
        Integer temp = Integer.valueOf(offset) + 15;
        offset = temp.toString();
        requestMoreUsers(userId, FollowTabs.followTitles[tabType], FollowTabs.followKeys[tabType], "15", offset);
    }

    private void requestUsers(String userId, String tabType, String key,String limit, String offset) {
        apiClient.getUsersWhoLiked(userId, tabType, key,limit, offset, new RestCallback() {

            @Override
            public void onSuccess2(Object objResult) {
                isLoading = false;
                KlLog.d("Oblavex", "SUCCESS -- RESULT of Get UserDetails ===" + objResult);
                List<SharedUserListResult.SharedUser> result = (List<SharedUserListResult.SharedUser>) objResult;
                // The first page does not check for a null result before the loop.
                for (int i=0; i<result.size(); i++) {
                    result.get(i).isNeedToHideFollowButton = (FollowListFragment.this.tabType == 1);
                }
                if(result.size() < 15) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
                // The first page replaces the adapter contents instead of appending to them.
                adapter.replaceUsers(result);
            }

            @Override
            public void onError(String errorContext, String errorTitle, String errorMsg) {
                KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + errorContext);
                isLoading = false;
            }
        });
    }

    @Override
    public void onUserClick(int position, SharedUserListResult.SharedUser user) {
        // The analytics event records the opened user's id twice: in the JSON extra data and as
        // the KId.
        KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
        klAnalyticsData.setAct("btn-sharedUserList-openUserProfile");
        JSONObject jsonObject = new JSONObject();

        // Casts the attach context to the host activity so the profile screen opens from it.
        UserProfileActivity.startFromSharedUser((FollowFollowingInfoActivity)context, user);
        // If JSONObject.put throws, the event is still sent with an empty JSON object.
        try {
            jsonObject.put("uId",user._id);
        } catch (Exception e) {

        }
        klAnalyticsData.setOtherData(jsonObject.toString());
        klAnalyticsData.setKId(user._id);
        KlAnalytics.captureKlAnalytics(context.getApplicationContext(), klAnalyticsData);
        ((FollowFollowingInfoActivity) getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onFollowClick(final int position, SharedUserListResult.SharedUser user, Boolean isFollowing) {
        // Passes the row position on so the reply can update the same row.
        toggleFollow(user._id, isFollowing, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for bindViews, which runs after attach and uses it to build the layout manager,
        // adapter and REST client.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the pager adds the returned view itself.
        rootView = inflater.inflate(R.layout.follow_following_view_layout, container, false);
        bindViews(rootView);
        setupRefresh();
        return rootView;
    }

}
