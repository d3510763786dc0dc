/*
 * Shows one pending connection request, with the requester's photo, message and age at the top
 * and, below them, a paged list of items the requester has shared, hosted in a FeedFragment.
 * onCreate builds the item display config and finds or adds the list fragment. initViews then
 * reads the request from the intent, wires the accept and ignore buttons, loads the first page and
 * binds the request details, and setupListeners routes list item events. Paging state (loading,
 * pageNumber, offset) is shared between the scroll listener and loadFeedPage's callback.
 */
package com.oblavex.app.pendingRequests;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.interfaces.OnSwipeTouchListener;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.pagination.PaginationAdapterCallback;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.commentlist.CommentListFragment;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.kloojjaction.LikeResult;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.domain.bean.pendingrequestlist.PendingRequestOblavexDataResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.feed.FeedFragment;
import com.oblavex.app.feed.holder.FeedViewConfig;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class PendingRequestActivity extends BaseOblavexActivity implements
        PaginationAdapterCallback, RestCallback {

    /**
     * Display settings handed to list items. bindRequestDetails also uses its profileOptions for
     * the requester photo, so it must be set before initViews runs.
     */
    protected FeedViewConfig itemOptions;
    RequestOptions requestOptions;
    NotificationList pendingRequest;
    OblavexRestClient restClient;
    /**
     * Root view, watched for keyboard visibility changes.
     */
    private View mainContent;
    /**
     * Set true when a new page is requested and back to false on either response, so the scroll
     * listener does not fire a second request while one is in flight.
     */
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * Count of extra pages requested by scrolling. getTotalPageCount reports one more than this,
     * which counts the first page loaded at start.
     */
    private int pageNumber = 0;
    /**
     * Item offset of the last requested page, stepped by the page size of 10.
     */
    Integer offset = 0;
    /**
     * Load more if scrollY reached to last item
     */
    private PaginationScrollListener scrollListener = new PaginationScrollListener() {
        @Override
        public int getTotalPageCount() {
            // Example: after two scroll-triggered loads pageNumber is 2, so this reports 3 pages.
            return scrollListener != null ? pageNumber + 1 : 1;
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
            // More is loaded only while the device is online. Otherwise the flags stay unchanged
            // and a later scroll can try again.
            if (scrollListener != null && KlNetworkUtils.isConnected(appContext)) {
                loading = true;
                pageNumber++;
                loadNextPage();
            }
        }
    };
    private Context appContext;
    private ImageButton userProfileButton;
    private TextView messageText;
    private TextView ageText;
    private Button acceptButton;
    private Button ignoreButton;
    private FeedFragment listFragment;
    private UserData currentUser;
    private boolean isLoggedIn;

    /**
     * Expects appContext and listFragment to be set by onCreate first, because the layout manager
     * is built from appContext and the list fragment receives the scroll listener.
     */
    private void initViews() {

        // The current user from the intent is used later to skip opening one's own profile.
        currentUser = (UserData) getIntent().getSerializableExtra("key_user_info");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);

        appContext = getApplicationContext();
        isLoggedIn = KlUtils.isUserLoggedIn(getApplicationContext());
        mainContent = findViewById(R.id.main_content);

        userProfileButton = (ImageButton) findViewById(R.id.imgBtnUserProf);
        messageText = (TextView) findViewById(R.id.txtViewMsg);
        ageText = (TextView) findViewById(R.id.txtViewAge);
        acceptButton = (Button) findViewById(R.id.btnAccept);
        ignoreButton = (Button) findViewById(R.id.btnIgnore);

        scrollListener.setLayoutManager(linearLayoutManager);
        listFragment.setPaginationListener(scrollListener);


        acceptButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Click handlers read restClient and pendingRequest at click time, so assigning
                // them further down in this method is enough. On success the screen closes, and on
                // error only a log entry is written and the screen stays open.
                restClient.acceptUserConnection(pendingRequest.actorId,new RestCallback(){

                    @Override
                    public void onSuccess2(Object result) {
                        KlLog.d("FeedApp", "SUCCESS -- RESULT of Get Pending Request ===" + result);
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorSubCode, String errorMessage) {
                        KlLog.d("FeedApp", "ERROR -- RESULT of Get Pending Request ===" + errorCode);
                    }
                });
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Same flow as accept, but the connection is rejected.
                restClient.rejectUserConnection(pendingRequest.actorId,new RestCallback(){

                    @Override
                    public void onSuccess2(Object result) {
                        KlLog.d("FeedApp", "SUCCESS -- RESULT of Get Pending Request ===" + result);
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorSubCode, String errorMessage) {
                        KlLog.d("FeedApp", "ERROR -- RESULT of Get Pending Request ===" + errorCode);
                    }
                });
            }
        });

        restClient = new OblavexRestClient(appContext);
        Bundle data = getIntent().getExtras();
        // The request comes as a parcelable extra. Without it no list is loaded and
        // bindRequestDetails leaves the header empty.
        pendingRequest = data.getParcelable("pendingRequestData");

            if (pendingRequest != null) {
                // The first page starts at offset 0, and later pages come from loadNextPage.
                loadFeedPage(0);
            }

         bindRequestDetails();

    }

    private void setupListeners() {

        // Each list event first records an analytics action tagged with the item id, then acts
        // only if the user is logged in, and otherwise opens the login screen.
        listFragment.setCallback(new FeedFragment.FeedCallback() {
            @Override
            public void onItemUpdated(int positionInAdapter, OblavexData item) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-pendingrequest-sharedWithPeople");
                klAnalyticsData.setKId(item._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

                if(isLoggedIn) {
                    // Opens the list of people the item is shared with, passing the item id and
                    // the creator id.
                    Intent detailsIntent = new Intent(getApplicationContext(), SharedUserListActivity.class);
                    detailsIntent.putExtra("oblavexId", item.id);
                    detailsIntent.putExtra("klCreatorId", item.userId);
                    startActivity(detailsIntent);
                }else{
                    LoginActivity.launch(PendingRequestActivity.this);
                }
            }

            @Override
            public void onItemRefreshed(int positionInAdapter, int adapterPosition, OblavexData item) {

            }

            @Override
            public void onItemChanged(final int positionInAdapter, final int paginationPosition, final OblavexData item) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-pendingrequest-likekloojj");
                klAnalyticsData.setKId(item._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

                if(isLoggedIn) {
                    // Sends the item's current like state with the request. On success the item's
                    // likeCount is replaced by the server's count as a string, and the row is
                    // redrawn at its adapter and pagination positions. An error leaves the item
                    // unchanged.
                    restClient.likeOblavex(item._id, item.isLiked, new RestCallback() {
                        @Override
                        public void onSuccess2(Object result) {
                            KlLog.d("FeedApp", "Like/ Unlike request success.");
                            LikeResult likeResult = (LikeResult) result;
                            item.likeCount = String.valueOf(likeResult.data.likeCount);
                            listFragment.updateItem(positionInAdapter, paginationPosition, item);
                        }

                        @Override
                        public void onError(String method, String errorCode, String errorMessage) {

                        }
                    });
                }else{
                    LoginActivity.launch(PendingRequestActivity.this);
                }
            }

            @Override
            public void onItemToggled(boolean isParent, OblavexData item) {
                String trackUserId;
                // Opening a profile is skipped, along with its analytics, when there is no parent
                // item or when the profile belongs to the current user, compared
                // case-insensitively by username.
                if (isParent) {
                    if(item.parentOblavex == null || currentUser.username.equalsIgnoreCase(item.parentOblavex.uUsername))
                        return;
                    trackUserId = item.parentOblavex.userId;
                    UserProfileActivity.startFromFeed(PendingRequestActivity.this, item.parentOblavex);
                } else {
                    if(currentUser.username.equalsIgnoreCase(item.uUsername))
                        return;
                    trackUserId = item.userId;
                    UserProfileActivity.startFromOblavex(PendingRequestActivity.this, item, "");
                }

                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-pendingrequest-openUserProfile");
                JSONObject otherData = new JSONObject();
                // A failure to build the extra JSON is swallowed, so the event is still sent with
                // whatever the object holds.
                try{
                    otherData.put("uId", trackUserId);
                }catch (Exception ex){}
                klAnalyticsData.setOtherData(otherData.toString());
                klAnalyticsData.setKId(item._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                // Replaces the default transition of the profile screen just started with a
                // slide-up animation.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }

            @Override
            public void onItemClick(View anchorView, int adapterPosition, OblavexData item) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-pendingrequest-sharekloojj");
                klAnalyticsData.setKId(item._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

                if(isLoggedIn) {
                    showOblavexMenu(anchorView,item);
                }else{
                    LoginActivity.launch(PendingRequestActivity.this);
                }
            }

            @Override
            public void onItemRemoved(int positionInAdapter, int paginationPosition, OblavexData item) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-pendingrequest-commentonkloojj");
                klAnalyticsData.setKId(item._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

                if(isLoggedIn) {
                    // Comments open in a dialog fragment, and onResume's keyboard listener drives
                    // its keyboard handling.
                    CommentListFragment.show(listFragment, getSupportFragmentManager(), item);
                }else{
                    LoginActivity.launch(PendingRequestActivity.this);
                }
            }

            @Override
            public void onPlayerAttached(int adapterPosition, OblavexData item, final FrameLayout layoutContainer) {

            }

            @Override
            public void onGroupAction(int adapterPosition, OblavexData item, KlConstants.GroupAction action) {

            }

            @Override
            public void onItemDismissed(int paginationPosition, OblavexData item) {
                // The pagination position is stored on the item before details are launched with
                // request code 102, so it travels with the item.
                item.positionInAdapter = paginationPosition;
                KlDetailsActivity.launchFromFeed(PendingRequestActivity.this, item, 102, false);
            }
        });

        // A downward swipe on the requester photo closes the screen.
        userProfileButton.setOnTouchListener(new OnSwipeTouchListener(PendingRequestActivity.this) {
            @Override
            public void onSwipeBottom(float velocity) {
                finish();
            }
        });
    }

    /**
     * Message HTML is shown without its div wrappers. On API 24 and above fromHtml runs with
     * legacy mode, and older versions use the single-argument form.
     */
    private void bindRequestDetails(){
        if (pendingRequest != null) {
            if (pendingRequest.message != null) {
                String msg = pendingRequest.message.replace("<div>", "");
                msg = msg.replace("</div>", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    messageText.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    messageText.setText(Html.fromHtml(msg));
                }

            }


            // The photo address is a fixed storage prefix plus the request's actorPhoto.
            Glide.with(appContext).applyDefaultRequestOptions(itemOptions.profileOptions).load("https://storage.googleapis.com/example-avatars/" + pendingRequest.actorPhoto).into(userProfileButton);

            StringBuilder str = new StringBuilder();
            // The relative time is wrapped in i tags so fromHtml renders it in italics.
            str.append("<i>").append(KlTimeUtils.getTimeAgo(pendingRequest.onDt)).append("</i>");
            ageText.setText(Html.fromHtml(str.toString()));

        }
    }

    private void loadNextPage(){
        // Moves the offset forward one page of 10 before loading. Starting from 0, the first call
        // requests offset 10 and the third requests offset 30, while pageNumber reaches 3.
        int currentOffset =  offset + 10;
        offset = currentOffset;
        loadFeedPage(offset);
    }

    public  void loadFeedPage(int offset) {
        // Requests up to 10 of the requester's shared items at the given offset and appends them
        // to the list. loading is cleared on success or error so paging can continue.
        restClient.getKloojjsSharedFromUser(pendingRequest.actorId,offset,10,new RestCallback(){

            @Override
            public void onSuccess2(Object result) {
                KlLog.d("FeedApp", "SUCCESS -- RESULT of Get UserDetails ===" + result);
                PendingRequestOblavexDataResult userResult = (PendingRequestOblavexDataResult)result;
                ArrayList<OblavexData> userPendingKloojjs = userResult.data;
                listFragment.appendItems(userPendingKloojjs);
                loading = false;
            }

            @Override
            public void onError(String errorCode, String errorSubCode, String errorMessage) {
                KlLog.d("FeedApp", "ERROR -- RESULT of Get UserDetails ===" + errorCode);
                loading = false;
            }
        });
    }

    /**
     * The activity-level callbacks do nothing, because each request passes its own callback
     * instead.
     */
    @Override
    public void onSuccess2(Object result) {

    }

    @Override
    public void onError(String errorCode, String errorSubCode, String errorMessage) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pending_request_activity);

        KlUtils.lockOrientation(this, true);

        appContext = getApplicationContext();

        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.ic_oblavex_user_24dp);

        // display config for the feed items
        itemOptions = new FeedViewConfig();
        itemOptions.userPref = KlUserPref.getInstance(appContext.getApplicationContext());
        itemOptions.ownUserColor = appContext.getResources().getColor(R.color.same_user_indicator_color);
        itemOptions.otherUserColor = appContext.getResources().getColor(R.color.different_user_indicator_color);

        itemOptions.ownControlColor = appContext.getResources().getColor(R.color.seek_bar_range_color_sameuser);
        itemOptions.otherControlColor = appContext.getResources().getColor(R.color.seek_bar_range_color_default);

        itemOptions.profileOptions = requestOptions;

        itemOptions.currentUserId = itemOptions.userPref.getString("mUId", "");

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looking up the fragment by tag reuses one restored with the activity instead of adding a
        // second copy.
        listFragment = (FeedFragment) fragmentManager.findFragmentByTag(FeedFragment.class.getSimpleName());

        if (listFragment == null) {
            listFragment = new FeedFragment();

            Bundle bundle = new Bundle();
            // Pull-to-refresh is turned off for this list through the fragment arguments.
            bundle.putBoolean("enable_refresh_layout", false);
            listFragment.setArguments(bundle);

            fragmentManager
                    .beginTransaction()
                    .add(R.id.contentPendingRequestKloojjs,
                            listFragment,
                            FeedFragment.class.getSimpleName())
                    .commit();
        }

        // initViews must run before setupListeners, which relies on the views it binds and on the
        // isLoggedIn value it sets.
        initViews();
        setupListeners();
    }


    @Override
    public void retryPageLoad() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when logged in, to match onResume, which registers only then.
        if(isLoggedIn) {
            unRegisterKeyboardVisibilityListener(mainContent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isLoggedIn) {
            registerKeyboardVisibilityListener(mainContent, new KeyboardStateListener() {
                @Override public void onKeyboardVisibilityChanged(boolean visible) {
                    final CommentListFragment f = (CommentListFragment) getSupportFragmentManager()
                            .findFragmentByTag(CommentListFragment.class.getSimpleName());
                    // The keyboard event is forwarded only to a comment dialog that is currently
                    // showing and not being removed.
                    if (f != null && f.getDialog() != null && f.getDialog().isShowing() && !f.isRemoving()) {
                        f.onKeyboardEvent(visible);
                    }
                }
            });
        }

    }
}
