/*
 * Shows the notification list with offset paging. onViewCreated fetches the first page after a
 * one-second delay, and the PaginationScrollListener asks for the next page of ten as the user
 * scrolls. offset, currentPage, isLoading and isLastPage are shared between the listener and the
 * fetch callbacks, which clear isLoading, detect the last page from its size and roll the offset
 * back on failure. Taps open the item's handler or actorHandler as a deep link, and pulling to
 * refresh finishes the host activity.
 */
package com.oblavex.app.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.DeeplinkHelper;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.GifView;
import com.oblavex.app.common.widget.elasticrefresh.ElasticRefreshLayout;
import com.oblavex.app.common.widget.elasticrefresh.PullToRefreshLayout;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.slidingtabpanel.SlidingTabPanelActivity;

import java.util.List;

public class NotificationsFragment extends Fragment {
    private String title = "Notifications";
    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    private Context context;
    // Scroll Progress
    private PaginationScrollListener scrollListener;
    private boolean isLoading = false;
    // flag to check if last page reached
    private boolean isLastPage = false;
    // current page
    private int currentPage = 0;

    OblavexRestClient notificationApi;

    private GifView progressView;
    private ElasticRefreshLayout refreshLayout;
    private View rootView;
      /**
       * Offset of the last requested page; it moves in steps of ten to match the "10" limit sent
       * with each request.
       */
      Integer offset = 0;

    public NotificationsFragment() {
        // Required empty public constructor
        scrollListener = new PaginationScrollListener() {
            @Override
            public int getTotalPageCount() {
                if (scrollListener != null) {
                    // Reports one page more than currentPage; for example, it reports 2 after the
                    // first scroll-triggered load.
                    return currentPage + 1;
                }
                return 1;
            }

            @Override
            public boolean isLastPage() {
                if (scrollListener != null) {
                    return isLastPage;
                }
                return true;
            }

            @Override
            public boolean isLoading() {
                if (scrollListener != null) {
                    return isLoading;
                }
                return false;
            }

            @Override
            public void loadMoreItems() {
                if (scrollListener != null) {
                    // When offline, currentPage is left unchanged and isLoading stays false, so a
                    // later scroll asks for the same page again.
                    if (KlNetworkUtils.isConnected(context)) {
                        isLoading = true;
                        currentPage = currentPage + 1;
                        loadMore();
                    } else {
                        isLoading = false;
                    }
                }
            }
        };
    }

    private void loadMore() {
        // Example: after the first page, offset goes from 0 to 10, and the next load takes it to
        // 20.
        offset = offset + 10;
        showProgress();
        fetchNotifications(offset);

    }


    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void fetchNotifications(final Integer offset) {
        // The limit "10" must stay in step with the +10 in loadMore and the size check below, or
        // pages will overlap or skip items.
        notificationApi.getNotificationList("notification", "10", offset.toString(), new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                hideProgress();
                isLoading = false;
                KlLog.d("Oblavex", "SUCCESS -- RESULT of Get UserDetails ===" + result);
                List<NotificationList> obj = (List<NotificationList>) result;


                // A page with fewer than ten items marks the end: 7 results set isLastPage and
                // stop further loads, while exactly 10 keep paging.
                if (obj.size() < 10) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
                // Results are appended after the rows already shown.
                adapter.addItems(obj);
            }

            @Override
            public void onError(String errorCode, String errorMessage, String errorDetails) {
                hideProgress();
                isLoading = false;
                // Step back so the next scroll asks for the failed page again.
                if (offset > 0 && offset.equals(NotificationsFragment.this.offset)) {
                    // Example: a failed request at offset 20 restores offset 10 and one page less.
                    // The comparison with the field skips the rollback when a newer request has
                    // already moved the offset.
                    NotificationsFragment.this.offset = offset - 10;
                    currentPage = currentPage - 1;
                }

                KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + errorCode);

            }
        });
    }

    public void hideProgress() {
        try {
            // Any exception from hiding the view is ignored.
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.kl_notifications_list_activity, container, false);

        // get Handle to Recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.notification_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        progressView = (GifView) rootView.findViewById(R.id.get_notification_data_progress);
        progressView.setVisibility(View.GONE);

        refreshLayout = (ElasticRefreshLayout) rootView.findViewById(R.id.elastic_dragview);
        // Pulling down does not reload: it finishes the host, which must be a
        // SlidingTabPanelActivity for the cast to succeed.
        refreshLayout.setPullToRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                ((SlidingTabPanelActivity) getActivity()).finish();

            }
        });

        adapter = new NotificationsAdapter(context, new NotificationsAdapter.NotificationClickListener() {
            @Override
            public void onItemClick(int position, NotificationList item) {
                final String handler = item.handler;
                Intent intent = new Intent();
                // The handler string becomes the intent's data URI, and DeeplinkHelper decides
                // where it leads.
                intent.setData(Uri.parse(handler));

                DeeplinkHelper.navigateTo(getActivity(), intent, null);

            }

            @Override
            public void onActionClick(int position, NotificationList item) {
                final String actorHandler = item.actorHandler;
                Intent intent = new Intent();
                intent.setData(Uri.parse(actorHandler));
                DeeplinkHelper.navigateTo(getActivity(), intent, null);

            }
        });
        recyclerView.setAdapter(adapter);

        scrollListener.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Created here, so fetchNotifications must not run before onCreateView.
        notificationApi = new OblavexRestClient(getContext());

        return rootView;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view has an empty adapter, so paging starts again from the first page.
        offset = 0;
        currentPage = 0;
        isLastPage = false;
        showProgress();
        // The delayed task reads the offset field when it runs, not when it is posted.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchNotifications(offset);
            }
        }, 1000);
    }
}
