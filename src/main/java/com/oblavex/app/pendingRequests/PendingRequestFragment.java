/*
 * Shows the logged-in user's pending connection requests in a paged list and lets them open,
 * accept or ignore each one. onCreateView builds the adapter, its listeners and the REST client;
 * one second after the view exists the first page is fetched at offset 0, and each time the
 * pagination listener asks for more, offset grows by 10 and the next page is appended. Accepting
 * or ignoring calls the server, flags the item so its row shows a status message, then removes the
 * row 3000 ms later and shows the empty view once nothing is left. The fields loading, lastPage,
 * pageIndex and offset are shared between the scroll listener and the fetch callbacks and together
 * decide when more is loaded.
 */
package com.oblavex.app.pendingRequests;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.DeeplinkHelper;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.GifView;
import com.oblavex.app.common.widget.elasticrefresh.ElasticRefreshLayout;
import com.oblavex.app.common.widget.elasticrefresh.PullToRefreshLayout;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.domain.bean.pendingrequestlist.PendingRequestResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.slidingtabpanel.SlidingTabPanelActivity;

import java.util.List;

public class PendingRequestFragment extends Fragment {

    private RecyclerView recyclerView;
    private PendingRequestAdapter adapter;
    private ElasticRefreshLayout refreshLayout;
    private TextView emptyView;
    private Context context;
    /**
     * Total count from the last successful page response, set in fetchPendingRequests.
     */
    Integer pendingCount = 0;

    OblavexRestClient apiClient;
    private GifView progressView;
    /**
     * Paging state: loading blocks new requests while a fetch is in flight, lastPage blocks them
     * after a short page, and pageIndex and offset move forward by one page and 10 items and step
     * back when a fetch fails.
     */
    private boolean loading = false;
    private boolean lastPage = false;
    private int pageIndex = 0;
    Integer offset = 0;
    private View rootView;

    private String title = "Pending Requests";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reports paging state to PaginationScrollListener, which calls loadMoreItems when the user
     * scrolls near the end; if scrollListener reads as null the methods answer one page, last
     * page, not loading.
     */
    private PaginationScrollListener scrollListener = new PaginationScrollListener() {

        @Override
        public int getTotalPageCount() {
            return scrollListener != null?
                    pageIndex + 1 : 1;
        }

        @Override
        public boolean isLastPage() {
            return scrollListener != null?
                    lastPage : true;
        }

        @Override
        public boolean isLoading() {
            return scrollListener != null?
                    loading : false;
        }

        @Override
        public void loadMoreItems() {
            // Loads only while the network is connected; otherwise loading stays false and
            // pageIndex is unchanged, so the listener can ask again on the next scroll.
            if (scrollListener != null  && KlNetworkUtils.isConnected(context)) {
                // Set before loadMore so further scroll events see isLoading() as true until the
                // fetch callback clears it.
                loading = true;
                pageIndex++;
                loadMore();
            }
        }
    };

    /**
     * Moves offset forward one page before fetching: 0 becomes 10 and requests items 10 to 19,
     * then 20 requests items 20 to 29.
     */
    private void loadMore() {
        offset += 10;
        showProgress();
        fetchPendingRequests(offset);
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests up to 10 items starting at off; a successful result is appended to the adapter
     * rather than replacing its rows.
     */
    public void fetchPendingRequests(Integer off) {
        // The page size "10" sent here matches the 10-item offset steps and the short-page test
        // below; type, size and offset all go as strings.
        apiClient.getNotificationsByType("pendingRequest", "10", off.toString(), new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                hideProgress();
                loading = false;

                KlLog.d("Quillo", "SUCCESS -- RESULT of Get Pending Request ===" + result);
                PendingRequestResult pendingRequestResult = (PendingRequestResult) result;
                List<NotificationList> pendingRequestResultList = pendingRequestResult.data.pendingRequest;

                // A page with fewer than 10 items ends paging, e.g. 7 results sets lastPage so the
                // scroll listener stops calling loadMoreItems; a full page of 10 keeps paging on
                // even if the next page is empty.
                if(pendingRequestResultList.size() < 10 ){
                    lastPage = true;
                }else{
                    lastPage = false;
                }
                pendingCount = pendingRequestResult.data.pendingcount;
                adapter.addItems(pendingRequestResultList);
                // The empty view is switched on only here, after the page is appended, so it
                // appears when the list is still empty, e.g. when the first page comes back with
                // no items.
                if(adapter.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg, String errorAPI, String errorCode) {
                hideProgress();
                loading = false;
                // Rolls paging back so the failed page is asked for again: a failure at off 20
                // sets offset to 10 and pageIndex back one, so the next loadMore requests 20
                // again. The first fetch at 0 has nothing to roll back.
                if (off > 0) {
                    offset = off - 10;
                    pageIndex--;
                }

                KlLog.d("Quillo", "ERROR -- RESULT of Get Pending Request ===" + errorMsg);
            }
        });
    }

    /**
     * Any exception thrown while hiding the progress view is caught and ignored.
     */
    public void hideProgress() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.kl_pendingrequest_list_activity, container,false);

        // Find view reference from main layout
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pendingrequest_list_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        progressView = (GifView) rootView.findViewById(R.id.get_pendingrequest_data_progress);
        progressView.setVisibility(View.GONE);
        refreshLayout = (ElasticRefreshLayout) rootView.findViewById(R.id.elastic_dragview);
        // Pull-to-refresh finishes the hosting activity instead of reloading the list; the cast
        // expects that activity to be a SlidingTabPanelActivity.
        refreshLayout.setPullToRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                ((SlidingTabPanelActivity)getActivity()).finish();
            }
        });

        adapter = new PendingRequestAdapter(context, new PendingRequestAdapter.ItemActionListener() {

            @Override
            public void onItemClick(int position, NotificationList data) {
                Bundle bundle = new Bundle();
                // PendingRequestActivity receives the tapped item under "pendingRequestData" and a
                // UserData holding only the username under "key_user_info".
                bundle.putParcelable("pendingRequestData", data);
                // The logged-in user, whose own clips open no profile on the request screen.
                UserData currentUser = new UserData();
                currentUser.username = KlUserPref.getInstance(context).getString("username");
                bundle.putSerializable("key_user_info", currentUser);
                Intent intent = new Intent(getActivity(), PendingRequestActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }

            @Override
            public void onActorClick(int position, NotificationList data) {
                // actorHandler is parsed as a URI and handed to DeeplinkHelper, which picks where
                // to navigate.
                String handle = data.actorHandler;

                Intent activity = new Intent();
                activity.setData(Uri.parse(handle));
                DeeplinkHelper.navigateTo(getActivity(), activity, null);
            }

            @Override
            public void onAcceptClick(int position, NotificationList data) {

                apiClient.acceptUserConnection(data.actorId, new RestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        KlLog.d("Quillo", "SUCCESS -- RESULT of Get Pending Request ===" + result);
                        // The flag makes the holder show the accepted status; the row is then
                        // found again with indexOf rather than the click position, because rows
                        // above may have been removed while the request was in flight.
                        data.isNeedToShowAcceptMsg = true;
                        adapter.updateItem(adapter.indexOf(data),data);

                        // The status stays on screen for 3000 ms before the answered row is
                        // removed, wherever it stands by then.
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                // indexOf runs again when the delay ends; if the item is already
                                // gone it gives -1 and removeItem does nothing.
                                adapter.removeItem(adapter.indexOf(data));
                                if(adapter.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                }

                            }
                        }, 3000);
                    }

                    @Override
                    public void onError(String errorMsg, String errorAPI, String errorCode) {
                        // On failure only a log line is written, and the row keeps its buttons.
                        KlLog.d("Quillo", "ERROR -- RESULT of Get Pending Request ===" + errorMsg);

                    }
                });


            }

            @Override
            public void onCancelClick(int position, NotificationList data) {
                // Mirrors accept: rejects the connection, shows the ignored status through
                // isNeedToShowCancelMsg and removes the row after the same 3000 ms delay.
                apiClient.rejectUserConnection(data.actorId, new RestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        KlLog.d("Quillo", "SUCCESS -- RESULT of Get Pending Request ===" + result);
                        data.isNeedToShowCancelMsg = true;
                        adapter.updateItem(adapter.indexOf(data),data);

                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                adapter.removeItem(adapter.indexOf(data));
                                if(adapter.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 3000);
                    }

                    @Override
                    public void onError(String errorMsg, String errorAPI, String errorCode) {
                        KlLog.d("Quillo", "ERROR -- RESULT of Get Pending Request ===" + errorMsg);

                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);
        // The scroll listener needs the layout manager to tell how close the visible rows are to
        // the end of the list.
        scrollListener.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // The client exists before any fetch or click can use it, because the first fetch is
        // posted from onViewCreated, which runs after this method returns.
        apiClient = new OblavexRestClient(getContext());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows progress at once, then posts the first fetch on the root view 1000 ms later;
        // offset is still 0, so page one is requested.
        showProgress();
        rootView.postDelayed(new Runnable() {
            public void run() {
                fetchPendingRequests(offset);
            }
        }, 1000);

    }
}
