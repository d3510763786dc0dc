/*
 * Shows one user's profile header and a paged list of that user's posts, with a search box, a
 * search-type dropdown and a drawer of tag filters. The static starters each build a UserData from
 * a different source object and hand it to launch, which puts it and any stored search tags into
 * the intent. onCreate adds or reuses the FeedFragment, then initViews reads the intent and
 * requests the first page, and then setListeners wires the callbacks. The first page comes back
 * through this activity's own onSuccess2, and later pages come through paginationListener,
 * loadNextPage and loadFromNetwork; all of these share the loading, lastPage and pageNumber
 * fields. Drawer tag changes go through loadFilteredKloojjs or applyPanelFilter, which keep the
 * chosen TagItems in filterItems so that loadFromNetwork can reuse them for logged-out users.
 */
package com.oblavex.app.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.interfaces.OnSwipeTouchListener;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.pagination.PaginationAdapterCallback;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.commentlist.CommentListFragment;
import com.oblavex.app.common.widget.dropdown.SearchDropDownUtils;
import com.oblavex.app.common.widget.dropdown.SearchDropdownItem;
import com.oblavex.app.common.widget.dropdown.SearchSpinnerAdapter;
import com.oblavex.app.common.widget.elasticdraglayout.ElasticDragDismissLinearLayout;
import com.oblavex.app.common.widget.elasticdraglayout.ElasticDragDismissListener;
import com.oblavex.app.common.widget.searchview.CustomAutoCompleteTextView;
import com.oblavex.app.common.widget.searchview.SearchAdapter;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.Aggregation;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.OblavexResult;
import com.oblavex.app.domain.bean.kloojjaction.LikeResult;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.feed.FeedFragment;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.leftpanel.LeftPanelFragment;
import com.oblavex.app.leftpanel.TagItem;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.searchtopic.SearchTopicFragment;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.app.userprofile.followinfolist.FollowFollowingInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileActivity extends BaseOblavexActivity implements
        PaginationAdapterCallback, RestCallback {

    private static final String TAG = UserProfileActivity.class.getSimpleName();

    /**
     * Static, so once startFromOblavex stores a value here, launch reads it for every later
     * launch, whichever starter is used.
     */
    private static String searchTags;

    /**
     * Copies the suggestion's id, username and name. The photo URL is copied only when the
     * suggestion has a profile. A null suggestion opens nothing.
     */
    public static void startFromSuggestion(AppCompatActivity context, SuggestResultList.SuggestResult mUserItemInfo) {
        if (mUserItemInfo != null) {
            UserData userInfo = new UserData();
            userInfo._id = mUserItemInfo.id;
            userInfo.username = mUserItemInfo.username;
            userInfo.name = mUserItemInfo.name;
            if(mUserItemInfo.profile!=null){
                userInfo.photoUrl = mUserItemInfo.profile.photoUrl;
            }
            launch(context,userInfo);
        }
    }

    /**
     * Copies the feed author's id, username, full name and photo URL into a fresh UserData. A null
     * feed item opens nothing.
     */
    public static void startFromFeed(AppCompatActivity context, FeedParent mFeedData) {
        if (mFeedData != null) {
            UserData userInfo = new UserData();
            userInfo._id = mFeedData.userId;
            userInfo.username = mFeedData.uUsername;
            userInfo.name = mFeedData.userFullName;
            userInfo.photoUrl = mFeedData.userPhotoUrl;
            launch(context,userInfo);
        }
    }

    /**
     * searchAffix must be non-null because length() is called on it. An empty affix leaves
     * searchTags as it was, and a non-empty one replaces it before launch reads it.
     */
    public static void startFromOblavex(AppCompatActivity context, OblavexData mOblavexData, String searchAffix) {
        if (mOblavexData != null) {
            UserData userInfo = new UserData();
            userInfo._id = mOblavexData.userId;
            userInfo.username = mOblavexData.uUsername;
            userInfo.name = mOblavexData.userFullName;
            userInfo.photoUrl = mOblavexData.userPhotoUrl;
            if(searchAffix.length()>0){
                searchTags = searchAffix;
            }
            launch(context,userInfo);
        }
    }

    /**
     * Both the username and the display name take the shared user's username.
     */
    public static void startFromSharedUser(AppCompatActivity context, SharedUserListResult.SharedUser sharedUser) {
        if (sharedUser != null) {
            UserData userInfo = new UserData();
            userInfo._id = sharedUser._id;
            userInfo.username = sharedUser.username;
            userInfo.name = sharedUser.username;
            userInfo.photoUrl = sharedUser.photoUrl;
            launch(context,userInfo);
        }
    }

    /**
     * The user goes into the intent under "key_user_info", and initViews reads it back with
     * getSerializableExtra, so UserData must stay Serializable. Stored tags travel under
     * "extra_tags_to_search".
     */
    private static void launch(AppCompatActivity context, UserData userData) {
        if(userData!=null){
            Intent callProfileActivity = new Intent(context, UserProfileActivity.class);
            callProfileActivity.putExtra("key_user_info", userData);
            if(searchTags!=null && searchTags.length()>0){
                callProfileActivity.putExtra("extra_tags_to_search",searchTags);
            }

            // Only a FeedScreenActivity caller starts this screen for a result, under request code
            // 104. Any other caller starts it plainly.
            if(context instanceof FeedScreenActivity){
                context.startActivityForResult(callProfileActivity, 104);
            }else {
                context.startActivity(callProfileActivity);
            }
        }
    }

    /**
     * Starts as the launch copy and is replaced by the server copy each time loadUserDetails
     * succeeds. Listeners read it through the field, so they always see the latest copy.
     */
    private UserData userData;
    /**
     * Created in initViews, before the first searchFeeds call, which needs it.
     */
    private OblavexRestClient apiClient;
    /**
     * Read once in initViews. It decides whether the search-type dropdown is shown, which search
     * type is sent, and whether taps on feed items run their action or open LoginActivity.
     */
    private boolean loggedIn;
    private Toolbar toolbar;
    private View contentView;
    private FeedFragment feedListFragment;
    private ProfileInfoView profileInfoView;
    private SearchTopicFragment searchTopicFragment;

    private AppBarLayout appBar;
    private ElasticDragDismissLinearLayout draggableFrame;
    private DrawerLayout drawerLayout;
    private LeftPanelFragment leftPanelFragment;
    private ViewGroup feedSpinnerContainer;
    private Spinner searchTypeSpinner;
    /**
     * Filled only for logged-in users. Every getSelectedKey call that reads it sits behind a
     * loggedIn check.
     */
    private List<SearchDropdownItem> searchTypes;
    private CustomAutoCompleteTextView searchView;
    private SearchAdapter searchAdapter;

    /**
     * Holds the TagItem objects of the last drawer filter, not the field/value maps sent to the
     * server. loadFromNetwork casts each entry back to TagItem. It stays null until a filter has
     * run.
     */
    private List<Object> filterItems;
    /**
     * Null until the first search in initViews sets it to "". A user-suggestion click puts this
     * text back into the search box.
     */
    private String previousSearchText;
    /**
     * When a response holds at least this many items, another page may follow.
     */
    private int pageSize;
    /**
     * True from onCreate until the user selects or removes a drawer tag. While it is true, a
     * successful first-page search in onSuccess2 selects the panel's root item.
     */
    private boolean pendingPanelRefresh;

    /**
     * Set by loadMoreItems before a page request so the scroll listener does not ask again, and
     * cleared when a page arrives.
     */
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * Zero-based index of the last page requested. It is reset to 0 by searchFeeds,
     * loadFilteredKloojjs and resetFeed.
     */
    private int pageNumber = 0;
    /**
     * Set by a click on the post count, and read and cleared by the next successful onSuccess2 to
     * mark the drawer's root state.
     */
    private boolean tagFilterPending = false;
    /**
     * The feed fragment's scroll listener asks these methods whether to load more. They read the
     * activity's paging fields directly, so every code path that resets those fields also changes
     * what this listener reports.
     */
    private PaginationScrollListener paginationListener = new PaginationScrollListener() {

        @Override
        public int getTotalPageCount() {
            // Reports one page more than the last index. For example, after page 2 has been
            // requested it reports 3.
            return pageNumber + 1;
        }

        @Override
        public boolean isLastPage() {
            return lastPage;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void loadMoreItems() {
            // When offline, only the adapter's error row is shown. pageNumber and loading stay
            // unchanged.
            if (KlNetworkUtils.isConnected(UserProfileActivity.this)) {
                loading = true;
                // The index is advanced before the request, so loadFromNetwork asks for the new
                // page. For example, 0 becomes 1, and the request is then sent with the flags for
                // later pages.
                ++pageNumber;
                loadNextPage();
            } else {
                feedListFragment.getAdapter().setError(true, getResources().getString(R.string.internet_con_err_msg));
            }
        }
    };


    /**
     * Runs on every onResume and fills the header with the full profile. It does not use the
     * shared callback, so it never touches the feed list.
     */
    private void loadUserDetails(UserData mUserInfo) {

        apiClient.getUserDetails(mUserInfo, new RestCallback() {

            @Override
            public void onSuccess2(Object mIdentifier) {

                hideProgressDialog();
                // Read before userData is replaced, because the fetched copy overwrites the field
                // on the next line.
                String photoUrl = userData.photoUrl;

                userData = (UserData) mIdentifier;
                // The launch photo URL is put back over the fetched copy's URL, so the header and
                // ProfileImageDetail keep the image the screen opened with.
                userData.photoUrl = photoUrl;
                profileInfoView.bindFullProfile(userData);
            }

            @Override
            public void onError(String statusCode, String statusReason, String errorMessage) {
                hideProgressDialog();
                KlLog.d(TAG, "ERROR -- RESULT of Get UserDetails ===" + statusCode);
            }
        });

    }

    /**
     * The userData parameter shadows the field. A non-empty query leaves this screen's list alone
     * and opens FeedScreenActivity with that query. An empty query reloads the first page of this
     * user's posts, with this activity as the callback, so the result lands in onSuccess2.
     */
    private void searchFeeds(UserData userData, String query) {
        if(query!=null && query.length()>0){
            FeedScreenActivity.launchWithSearch(UserProfileActivity.this, query,"");
        }else{
            showProgressDialog();

            // Clears the paging state so the reloaded list starts again from page 0 and the scroll
            // listener can load more.
            loading = false;
            lastPage = false;
            pageNumber = 0;
            // Logged-out users have no dropdown, so they always search with "all".
            String searchType = "all";
            if(loggedIn){
                searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner,searchTypes);
            }

            // The count tag toggles between 1 and 2 on each click of oblavexCountValue. Tag 1 sends
            // false as the first argument, and any other value sends true. The tag must be
            // non-null by the time initViews runs the first search.
            if (profileInfoView.oblavexCountValue.getTag().toString().equalsIgnoreCase("1")) {
                // The static searchTags from startFromOblavex is sent along with every profile
                // reload.
                apiClient.searchMyKloojjes(false, 0, query, searchType, searchTags, userData, this);
            } else {
                apiClient.searchMyKloojjes(true, 0, query, searchType, searchTags, userData, this);
            }
        }

    }


    /**
     * Handles tag removal in the drawer, using the tags that remain. Unlike loadFilteredKloojjs,
     * it leaves the paging fields as they are. Its results go to an inline callback, not
     * onSuccess2.
     */
    private void applyPanelFilter(TagItem mRootItem, int flag, List<TagItem> filteredItems) {
        showProgressDialog();

        // This local list shadows the field. It holds the maps for the request, while the field
        // gets the raw TagItems further down.
        List<Object> filterItems = new ArrayList<Object>();

        if (filteredItems.size() > 0) {
            for (TagItem selTagItem : filteredItems) {
                Map<String, String> pair = new HashMap<String, String>();

                // Values for sharedTo, sharedBy and followingTo keep their case. Every other field
                // is lowercased, so a "tag" selection of "Music:Jazz" is sent as "music:jazz".
                if (selTagItem.getField()
                        .equalsIgnoreCase("sharedTo")
                        || selTagItem.getField()
                        .equalsIgnoreCase(
                                "sharedBy")
                        || selTagItem.getField()
                        .equalsIgnoreCase(
                                "followingTo")) {
                    pair.put("fieldName", selTagItem.getField());
                    pair.put("fieldValue", selTagItem.getSelection());
                    filterItems.add(pair);
                } else {
                    pair.put("fieldName", selTagItem.getField());
                    pair.put("fieldValue", selTagItem.getSelection().toLowerCase());
                    filterItems.add(pair);
                }
            }
        }else{
            // With no tags left, a logged-out user gets a single "mykloojjes" pair with the value
            // "true,false". A logged-in user sends an empty list.
            if(!loggedIn){
                Map<String, String> pair = new HashMap<String, String>();
                pair.put("fieldName", "mykloojjes");
                pair.put("fieldValue", "true,false");
                filterItems.add(pair);
            }
        }
        this.filterItems = new ArrayList<Object>(filteredItems);
        boolean myKloojjes = false;
        boolean allKloojjes = false;
        boolean publicKloojjes = false;
        boolean groupKloojjes = false;

        // Resulting flags, traced: tags while logged out give all and public; tags while logged in
        // give my only; no tags while logged out give my and all; no tags while logged in give
        // public only. The group flag is always false.
        if (!loggedIn) {
            allKloojjes = true;
            publicKloojjes = true;
        } else {
            myKloojjes = true;
        }

        if(filteredItems.size()==0 && !loggedIn){
            myKloojjes = true;
            publicKloojjes = false;
            allKloojjes = true;
        }else if(filteredItems.size()==0 && loggedIn){
            myKloojjes = false;
            publicKloojjes = true;
            allKloojjes = false;
        }
        apiClient.searchUserFeed(filterItems, userData._id, userData.username, allKloojjes, publicKloojjes, myKloojjes, groupKloojjes,new RestCallback() {

            @Override
            public void onSuccess2(Object mIdentifier) {
                hideProgressDialog();
                KlLog.d(TAG, "RESULT of Get Oblavex Search ===" + mIdentifier);
                OblavexResult mOblavexResult = (OblavexResult) mIdentifier;

                if (mOblavexResult.getStatus().equalsIgnoreCase("success")) {
                    List<OblavexData> feedItems = mOblavexResult.getData().getFeedResults();
                    List<Aggregation> mAgrregationWiseData = mOblavexResult.getData().getAggregations();
                    // The aggregations reach the drawer before the emptiness check, so the drawer
                    // updates even when no posts match. onSuccess2 does this only when there are
                    // posts.
                    leftPanelFragment.setAggregations(mAgrregationWiseData, true);

                    if (feedItems.isEmpty()) {
                        new KlToast(getApplicationContext(), getResources().getString(R.string.no_record_found)).show();
                    } else {


                        feedListFragment.insertItems(feedItems);

                        // For example, with pageSize 20, a response of 20 posts shows the loading
                        // footer, while 12 posts hide it and set lastPage so scrolling stops
                        // asking. A status other than "success" changes nothing beyond hiding the
                        // progress dialog.
                        if (!feedItems.isEmpty() && feedItems.size() >= pageSize) {
                            feedListFragment.getAdapter().showLoadingFooter();
                        } else {
                            feedListFragment.getAdapter().hideLoadingFooter();
                            lastPage = true;
                        }

                        feedListFragment.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(String statusCode, String statusReason, String errorMessage) {
                hideProgressDialog();
                KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + statusCode);
            }
        });

    }



    /**
     * Runs when a non-root drawer tag is selected. It resets the paging state, builds the same
     * field/value maps as applyPanelFilter and always asks for "my" posts only.
     */
    private void loadFilteredKloojjs(TagItem mRootItem, int flag, List<TagItem> filteredItems) {
        showProgressDialog();

        loading = false;
        lastPage = false;
        pageNumber = 0;

        List<Object> filterItems = new ArrayList<Object>();

        for (TagItem selTagItem : filteredItems) {
            Map<String, String> pair = new HashMap<String, String>();

            if (selTagItem.getField().equalsIgnoreCase(
                    "sharedTo")
                    || selTagItem
                    .getField()
                    .equalsIgnoreCase(
                            "sharedBy")
                    || selTagItem
                    .getField()
                    .equalsIgnoreCase(
                            "followingTo")) {
                pair.put("fieldName",
                        selTagItem.getField());
                pair.put("fieldValue",
                        selTagItem.getSelection());
                filterItems.add(pair);
            } else {
                pair.put("fieldName",
                        selTagItem.getField());
                pair.put("fieldValue",
                        selTagItem.getSelection().toLowerCase());
                filterItems.add(pair);
            }
        }


        // The panel's tags are kept in filterItems, and loadFromNetwork converts them again for each
        // later page. resetFeed clears this list together with the panel's selected items.
        this.filterItems = new ArrayList<Object>(filteredItems);
        boolean myKloojjes = true;
        boolean allKloojjes = false;
        boolean publicKloojjes = false;
        boolean groupKloojjes = false;


        // The username saved in preferences wins over the shown user's username, and the user id
        // always comes from the shown user. If neither username is set, an empty string is sent.
        KlUserPref prefs = KlUserPref.getInstance(getApplicationContext());
        String userId = userData._id;
        String username = "";
        if(prefs.getString("username")!=null && prefs.getString("username").length()>0) {
            username = prefs.getString("username");
        }else if(userData.username!=null && userData.username.length()>0){
            username = userData.username;
        }

        apiClient.searchUserFeedByUsername(filterItems, userId,username, allKloojjes, publicKloojjes, myKloojjes, groupKloojjes,new RestCallback() {

            @Override
            public void onSuccess2(Object mIdentifier) {
                hideProgressDialog();
                KlLog.d(TAG, "RESULT of Get Oblavex Search ===" + mIdentifier);
                OblavexResult mOblavexResult = (OblavexResult) mIdentifier;

                // Handled the same way as in applyPanelFilter: the drawer gets the aggregations,
                // an empty list shows a toast, and a short page ends paging.
                if (mOblavexResult.getStatus().equalsIgnoreCase("success")) {
                    List<OblavexData> feedItems = mOblavexResult
                            .getData().getFeedResults();
                    List<Aggregation> mAgrregationWiseData = mOblavexResult
                            .getData().getAggregations();
                    leftPanelFragment.setAggregations(mAgrregationWiseData, true);

                    if (feedItems.isEmpty()) {
                        new KlToast(getApplicationContext(), getResources().getString(R.string.no_record_found)).show();
                    } else {

                        feedListFragment.insertItems(feedItems);

                        if (!feedItems.isEmpty() && feedItems.size() >= pageSize) {
                            feedListFragment.getAdapter().showLoadingFooter();
                        } else {
                            feedListFragment.getAdapter().hideLoadingFooter();
                            lastPage = true;
                        }

                        feedListFragment.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(String statusCode, String statusReason, String errorMessage) {
                hideProgressDialog();
                KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + statusCode);
            }
        });



    }


    /**
     * The order matters here. pageSize and userData must be read first, loggedIn must be set
     * before the dropdown is configured, and apiClient must exist before the first searchFeeds.
     * feedListFragment comes from onCreate.
     */
    private void initViews() {

        // The settings must hold "mPageSize" as an integer string. Anything else makes
        // Integer.valueOf throw a NumberFormatException here.
        pageSize = Integer.valueOf(AppSettingsData.jsonObjFeeder.get("mPageSize").toString());
        // The activity must be started with "key_user_info", because the next line calls toString
        // on the result.
        userData = (UserData) getIntent().getSerializableExtra("key_user_info");
        KlLog.d(TAG, userData.toString());
        contentView = findViewById(R.id.main_content);
        appBar = (AppBarLayout) findViewById(R.id.appBar);

        feedSpinnerContainer = (ViewGroup) findViewById(R.id.feed_spinner_container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        loggedIn = KlUtils.isUserLoggedIn(getApplicationContext());

        searchTypeSpinner = (Spinner) toolbar.findViewById(R.id.feed_spinner);
        // The dropdown's listener skips its first selection event and flips this tag to false, so
        // setting up the dropdown does not trigger a search.
        searchTypeSpinner.setTag(true);
        searchAdapter  = new SearchAdapter(this);
        searchView = (CustomAutoCompleteTextView) toolbar.findViewById(R.id.kl_search_view);
        // Suggestions start after one typed character.
        searchView.setThreshold(1);
        searchView.setAdapter(searchAdapter);
        searchView
                .setLoadingIndicator((ProgressBar) toolbar
                        .findViewById(R.id.kl_search_progress_indicator));

        leftPanelFragment = (LeftPanelFragment) getSupportFragmentManager()
                .findFragmentById(R.id.left_panel_fragment);
        // The drawer gets the shown user and its header. The settings button is hidden on this
        // screen.
        leftPanelFragment.userData = userData;
        leftPanelFragment.bindUserHeader(userData);
        leftPanelFragment.userSettingsButton.setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        draggableFrame = (ElasticDragDismissLinearLayout) findViewById(R.id.draggable_frame);
        profileInfoView = (ProfileInfoView) findViewById(R.id.profile_info_view);

        profileInfoView.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileImage();
            }
        });
        CoordinatorLayout.LayoutParams draggableFrameParams = (CoordinatorLayout.LayoutParams) draggableFrame.getLayoutParams();
        // The scroll behavior goes on the draggable frame's layout params, so the
        // CoordinatorLayout applies it to that frame.
        draggableFrameParams.setBehavior(new ProfileInfoOnScrollBehavior());


        if(loggedIn){
            searchTypes = SearchDropDownUtils.getSearchTypes(getApplicationContext());
            SearchSpinnerAdapter adapter = new SearchSpinnerAdapter(getApplicationContext(), searchTypes);
            searchTypeSpinner.setAdapter(adapter);
        }else{
            // Logged-out users get no dropdown, and searchTypes stays null.
            feedSpinnerContainer.setVisibility(View.GONE);
        }

        apiClient = new OblavexRestClient(getApplicationContext());

        Intent intent = getIntent();
        String mTagsToSearch = "";
        if(intent!=null){
            mTagsToSearch = intent.getStringExtra("extra_tags_to_search");
        }
        if (mTagsToSearch != null && mTagsToSearch.length() > 0) {
            // The tag string is split on the two-character sequence "/t", then slashes inside each
            // part become colons. For example, "Sports/Football/tMusic" gives "Sports/Football"
            // and "Music", and the first becomes "Sports:Football".
            String[] tags = mTagsToSearch.split("/t");
            if (tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = tags[i].replace("/", ":");
                    // Each level gets its own TagItem. For "Sports:Football", level 0 gets the
                    // selection "Sports" and level 1 gets "Sports:Football" with the name
                    // "Football".
                    String[] split = tags[i].split(":");
                    for (int j = 0; j < split.length; j++) {
                        Aggregation aggrnew = new Aggregation();
                        TagItem tagnew = new TagItem(aggrnew);
                        int counter = 0;
                        // Builds the colon-joined path up to the current level
                        while (counter <= j) {
                            if (tagnew.selection != null
                                    && tagnew.selection.length() > 0) {
                                tagnew.selection = tagnew.selection + ":"
                                        + split[counter];
                            } else {
                                tagnew.selection = split[counter];
                            }
                            counter++;
                        }
                        tagnew.name = split[j];
                        tagnew.field = "tag";
                        // Only the deepest level is highlighted and added to the drawer's search
                        // tags. The shallower items are built and then dropped.
                        if (j == split.length - 1) {
                            tagnew.setHighlighted(true);
                            leftPanelFragment.searchTagItems.add(tagnew);
                        } else {
                            tagnew.setHighlighted(false);
                        }
                    }
                }
            }
        }

        // previousSearchText is null on a fresh start, so the first page is requested here. Both
        // branches make the same empty-query call.
        if (previousSearchText == null || previousSearchText.length() <= 0) {
            try {
                if(loggedIn){
                    searchFeeds(userData, "");
                }else{
                    searchFeeds(userData, "");
                }

                previousSearchText = "";
            } catch (Exception e) {
                Log.d("Oblavex",
                        "--- Exception while getting feed data -----"
                                + e.getMessage());
            }
        }

        // The fragment was created or found in onCreate before initViews ran, so it is non-null
        // here.
        feedListFragment.setPaginationListener(paginationListener);
        // Looked up here because setListeners attaches its topic listener right after.
        searchTopicFragment = (SearchTopicFragment) getSupportFragmentManager().findFragmentById(R.id.suggestion_topic_fragment);
        setupDrawerListener(drawerLayout);
    }

    /**
     * Must run after initViews, because it uses the views, fragments and clients set up there.
     * Several feed callbacks do something other than their names say, so each one below notes its
     * action.
     */
    private void setListeners() {
        feedListFragment.setCallback(new FeedFragment.FeedCallback() {
            @Override
            public void onItemClick(View sharedImage, int positionInAdapter, OblavexData mOblavexData) {

                // Analytics are recorded before the login check, so taps by logged-out users are
                // counted too.
                KlAnalyticsData mData = new KlAnalyticsData();
                mData.setAct("btn-userprofile-sharekloojj");
                mData.setKId(mOblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), mData);

                // This tap opens the share menu for the post.
                if (loggedIn) {
                    showOblavexMenu(sharedImage, mOblavexData);
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }

            @Override
            public void onItemUpdated(int position, OblavexData mOblavexData) {

                KlAnalyticsData mData = new KlAnalyticsData();
                mData.setAct("btn-userprofile-sharedWithPeople");
                mData.setKId(mOblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), mData);

                // This callback opens the list of people the post was shared with, passing the
                // post's id and its creator's id.
                if (loggedIn) {
                    Intent mIntent = new Intent(UserProfileActivity.this, SharedUserListActivity.class);
                    mIntent.putExtra("oblavexId", mOblavexData.id);
                    mIntent.putExtra("klCreatorId", mOblavexData.userId);
                    startActivity(mIntent);
                    UserProfileActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }

            @Override
            public void onItemDismissed(int positionInAdapter, OblavexData data) {
                // Stores the adapter position on the data before opening the details screen with
                // request code 102. onActivityResult passes that result on to the feed fragment.
                data.positionInAdapter = positionInAdapter;
                KlDetailsActivity.launchFromFeed(UserProfileActivity.this,data, 102,false);
            }

            @Override
            public void onItemToggled(boolean active, OblavexData mOblavexData) {
                String userId = "";
                // An active toggle opens the author of the parent oblavex, and an inactive one
                // opens the oblavex's own author. When there is no parent, or that author is the
                // user already shown, nothing opens and no analytics are sent.
                if(active){
                    // For example, if the parent post's author has the shown username, the method
                    // returns early, so no new profile opens and no analytics are sent.
                    if(mOblavexData.parentOblavex!=null){
                        if(userData.username.equalsIgnoreCase(mOblavexData.parentOblavex.uUsername)){
                            return;
                        }
                        userId = mOblavexData.parentOblavex.userId;
                        UserProfileActivity.startFromFeed(UserProfileActivity.this,mOblavexData.parentOblavex);
                    }else{
                        return;
                    }
                }else{
                    if(userData.username.equalsIgnoreCase(mOblavexData.uUsername)){
                        return;
                    }
                    userId = mOblavexData.userId;
                    // The empty affix leaves searchTags as it was.
                    UserProfileActivity.startFromOblavex(UserProfileActivity.this,mOblavexData,"");
                }

                KlAnalyticsData mData = new KlAnalyticsData();
                mData.setAct("btn-feedlist-openUserProfile");
                JSONObject jsonObject = new JSONObject();
                // If put fails, the empty JSON object is still attached and the event is still
                // sent.
                try{
                    jsonObject.put("uId",userId);
                }catch (Exception e){

                }


                mData.setOtherData(jsonObject.toString());
                mData.setKId(mOblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(),mData);
                // Runs after the starter has already called startActivity, so it sets the
                // animation for the profile just opened.
                UserProfileActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }

            // This callback opens the comment sheet for the post.
            @Override
            public void onItemRemoved(int index, int flag, OblavexData mOblavexData) {

                KlAnalyticsData mData = new KlAnalyticsData();
                mData.setAct("btn-userprofile-commentonkloojj");
                mData.setKId(mOblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(),mData);

                if (loggedIn) {
                    // The feed fragment is passed along with the post to the comment sheet.
                    CommentListFragment.show(feedListFragment, getSupportFragmentManager(), mOblavexData);
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }

            @Override
            public void onItemRefreshed(int position, int p1, OblavexData mOblavexData) {
            }

            @Override
            public void onGroupAction(int position, OblavexData mOblavexData, KlConstants.GroupAction action) {

            }

            @Override
            public void onPlayerAttached(int position, OblavexData mOblavexData, FrameLayout videoContainer) {

            }

            // This callback sends a like or unlike request using the post's current isLiked value.
            @Override
            public void onItemChanged(final int likeflag, final int positionInAdapter, final OblavexData mOblavexData) {

                KlAnalyticsData mData = new KlAnalyticsData();
                mData.setAct("btn-userprofile-likekloojj");
                mData.setKId(mOblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(),mData);

                if (loggedIn) {
                    apiClient.likeOblavex(mOblavexData._id,mOblavexData.isLiked, new RestCallback() {
                        @Override
                        public void onSuccess2(Object mIdentifier) {
                            KlLog.d(TAG,"Like/ Unlike request success.");
                            LikeResult result = (LikeResult) mIdentifier;
                            // Only the like count from the response is copied onto the post, then
                            // the row is redrawn with the given likeflag. A failed request is
                            // ignored.
                            mOblavexData.likeCount = String.valueOf(result.data.likeCount);
                            feedListFragment.updateItem(likeflag, positionInAdapter, mOblavexData);
                        }

                        @Override
                        public void onError(String statusCode, String statusReason, String errorMessage) {


                        }
                    });
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }


        });

        // Any tag choice clears pendingPanelRefresh, so later results no longer select the root on
        // their own. Choosing the root reloads the whole feed, and any other tag filters it.
        leftPanelFragment.setTagSelectionListener(new LeftPanelFragment.TagSelectionListener() {
            @Override
            public void onTagSelected(TagItem item, int type, Boolean isRootSelected, List<TagItem> tagItems) {
                pendingPanelRefresh = false;
                if (isRootSelected) {
                    resetFeed();
                } else {
                    loadFilteredKloojjs(item, type, tagItems);
                }
            }
        });
        // The panel's own all, my and public flags are ignored. This always sends false, false and
        // true with the panel's group flag, together with the current search text and type, and
        // passes the result or error straight back to the panel's callback.
        leftPanelFragment.setAggregationFetcher(new LeftPanelFragment.AggregationFetcher() {
            @Override
            public void fetch(List tagsSelected, String sort, String sortBy, Boolean allChecked, Boolean myKloojjes, Boolean publicKloojjes, Boolean groupKloojjes, final RestCallback callback) {

                String searchType = "all";
                if(loggedIn){
                    searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner,searchTypes);
                }
                String key = searchView.getText().toString();
                apiClient.searchFeed(searchType,key, tagsSelected, sort, sortBy, false, false, true, groupKloojjes, false, null, new RestCallback() {
                    @Override
                    public void onSuccess2(Object mIdentifier) {
                        callback.onSuccess2(mIdentifier);
                    }

                    @Override
                    public void onError(String statusCode, String statusReason, String errorMessage) {
                        callback.onError(statusCode, statusReason, errorMessage);
                    }
                });
            }
        });

        // Removing a tag refilters using the tags that are left.
        leftPanelFragment.setTagRemovalListener(new LeftPanelFragment.TagRemovalListener() {
            @Override
            public void onTagRemoved(TagItem item, int type, Boolean allGroupTagsRemoved, List<TagItem> tagItems) {
                pendingPanelRefresh = false;
                applyPanelFilter(item, type, tagItems);
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Drag-to-dismiss is off while the drawer is open, so a drag inside the drawer
                // cannot close the screen.
                draggableFrame.setEnabled(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                draggableFrame.setEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });


        draggableFrame.addListener(new ElasticDragDismissListener() {
            @Override
            public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
            }

            @Override
            public void onDragDismissed() {
                // isFinishing is then true in onPause, which applies the slide-down animation.
                finish();
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SuggestResultList.SuggestResult result = (SuggestResultList.SuggestResult) parent
                        .getItemAtPosition(position);

                // For a user suggestion, the box is first restored to the text it held before, or
                // cleared, with setIgnoreTextClear set to true just before clearing.
                if ("user".equalsIgnoreCase(result.type)) {
                    /*Opens the selected user's profile unless it is the profile already shown*/
                    if(KlUtils.isEmpty(previousSearchText)){
                        searchView.setIgnoreTextClear(true);
                        searchView.setText("");
                    }else {
                        searchView.setText(previousSearchText);
                    }
                    // The suggestion id is checked against both _id and id, so neither of the
                    // shown user's ids opens a second copy of this profile.
                    if(!(result.id.equalsIgnoreCase(userData._id) || result.id.equalsIgnoreCase(userData.id))){
                        UserProfileActivity.startFromSuggestion(UserProfileActivity.this,result);
                    }

                } else {
                    // The suggestion name is never empty here, so searchFeeds hands it to
                    // FeedScreenActivity instead of filtering this profile.
                    searchView.setText(result.name);
                    searchFeeds(userData,searchView.getText().toString());
                }
                clearSearchFocus();
            }
        });

        searchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the text view still handles the touch itself, for example by
                // placing the cursor.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (KlUtils.isEmpty(searchView.getText().toString())) {
                            searchView.setIgnoreTextClear(true);
                        }
                        searchView.setCursorVisible(true);
                        // display the drop down options on touch
                        if (!searchView.isPopupShowing()) {
                            searchView.showSuggestionsForceFully();
                        }
                        break;
                }
                return false;
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the search and done keys submit the search. The event is consumed, and
                // other editor actions are left to the view.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    clearSearchFocus();
                    searchFeeds(userData,searchView.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Skips the event that setting the adapter triggers. The tag was set to
                        // true in initViews.
                        if((Boolean)searchTypeSpinner.getTag()){
                            searchTypeSpinner.setTag(false);
                            return;
                        }
                        /*The third search type opens Google in the in-app browser*/
                        if(position==2){
                            InAppBrowserActivity.start(UserProfileActivity.this,"https://www.google.com/",true);
                            return;
                        }

                        SearchDropdownItem selectedSearchType = (SearchDropdownItem) parent.getItemAtPosition(position);

                        // Clears the remembered text and runs the search again with the new type:
                        // an empty box reloads this profile, and a non-empty one opens
                        // FeedScreenActivity. The suggestion adapter then switches to the new
                        // type.
                        previousSearchText = "";

                        searchFeeds(userData,searchView.getText().toString());

                        searchAdapter.setSearchType(selectedSearchType.key);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        searchView
                .setOnTextClearedListener(new CustomAutoCompleteTextView.OnTextClearedListener() {

                    @Override
                    public void textCleared() {
                        // Only logged-in users reload the profile when the text is cleared.
                        if (loggedIn) {
                            searchFeeds(userData, "");
                        }
                    }
                });

        profileInfoView.setOnTouchListener(new OnSwipeTouchListener(
                UserProfileActivity.this) {
            @Override
            public void onSwipeBottom(float y) {
                // A downward swipe on the header closes the screen.
                finish();
            }

        });

        profileInfoView.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loggedIn) {
                    profileInfoView.followButton.showProgress(true);
                    // Sends the opposite of the current follow state. The local flag flips only on
                    // success, and the button shows progress until either callback runs.
                    apiClient.followUser(userData._id, !userData.isFollowing, new RestCallback() {
                        @Override
                        public void onSuccess2(Object mIdentifier) {
                            KlLog.d("Oblavex", "SUCCESS -- RESULT of Get UserDetails ===" + mIdentifier);
                            userData.isFollowing = !userData.isFollowing;
                            profileInfoView.followButton.showProgress(false);
                            profileInfoView.followButton.setFollowing(userData.isFollowing);
                        }

                        @Override
                        public void onError(String statusCode, String statusReason, String errorMessage) {
                            KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + statusCode);
                            profileInfoView.followButton.showProgress(false);
                            new KlToast(UserProfileActivity.this,"Error while performing action").show();
                        }
                    });
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }
        });

        searchTopicFragment.setTopicClickListener(new SearchTopicFragment.TopicClickListener() {
            @Override
            public void onTopicClick(int position, SuggestResultList.SuggestResult data) {
                // Topics with an empty name are ignored. A named topic goes through searchFeeds
                // and so opens FeedScreenActivity.
                if (data.name != null && data.name.length() > 0) {
                    searchView.setText(data.name);
                    searchFeeds(userData,searchView.getText().toString());
                    clearSearchFocus();
                }
            }
        });

        profileInfoView.oblavexCountValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the next successful onSuccess2 mark the drawer root from the new tag.
                tagFilterPending = true;
                // After the first click the tag is an Integer, so toString gives "1" or "2". For
                // example, tag 1 becomes 2: the search sends true and onSuccess2 calls
                // markRootSelected(false). Tag 2 becomes 1: it sends false and marks the root as
                // true.
                if(profileInfoView.oblavexCountValue.getTag().toString().equalsIgnoreCase("1")){
                    profileInfoView.oblavexCountLabel.setTextColor(getResources().getColor(R.color.color_leftpanel_tag_normal));
                    profileInfoView.oblavexCountValue.setTag(2);
                }else{
                    profileInfoView.oblavexCountLabel.setTextColor(getResources().getColor(R.color.seek_bar_range_highlighter_color_default));
                    profileInfoView.oblavexCountValue.setTag(1);
                }


                try {

                    // Both branches make the same call, and any exception is swallowed.
                    KlUserPref prefs = KlUserPref.getInstance(getApplicationContext());
                    if (!KlUtils.isEmpty(prefs.getString("username"))) {
                        searchFeeds(userData,"");
                    }else{
                        searchFeeds(userData, "");
                    }


                    previousSearchText = "";
                } catch (Exception e) {
                }
            }
        });


        profileInfoView.followingCountValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loggedIn) {
                    // Opens the list in mode 1 for following. The followers click below uses mode
                    // 0.
                    FollowFollowingInfoActivity.start(UserProfileActivity.this, userData, 1);
                    UserProfileActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }
        });
        profileInfoView.followersCountValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (loggedIn) {
                    FollowFollowingInfoActivity.start(UserProfileActivity.this, userData, 0);
                    UserProfileActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    LoginActivity.launch(UserProfileActivity.this);
                }
            }
        });

    }

    /**
     * Runs when the drawer root is chosen. The filters and the panel's selection are cleared only
     * when filterItems exists, because it is null until a filter has run. The drawer then closes,
     * the refresh indicator shows, and the first page is reloaded.
     */
    private void resetFeed() {
        pageNumber = 0;

        if(filterItems!=null){
            filterItems.clear();
            leftPanelFragment.selectedItems.clear();
        }

        drawerLayout.closeDrawers();
        feedListFragment.setRefreshing(true);
        try {

            KlUserPref prefs = KlUserPref.getInstance(getApplicationContext());
            if (!KlUtils.isEmpty(prefs.getString("username"))) {
                // Both branches reload the first page with an empty query, and any exception is
                // swallowed.
                searchFeeds(userData, "");
            } else {
                searchFeeds(userData, "");
            }



            previousSearchText = "";
        } catch (Exception e) {
        }
    }

    private void clearSearchFocus() {
        searchView.setCursorVisible(false);
        // Moving focus to the app bar takes it out of the search box, and then the keyboard is
        // hidden.
        appBar.requestFocus();
        KlUtils.hideSoftKeyboard(this);
    }

    /**
     * Retries at the current pageNumber without advancing it.
     */
    @Override
    public void retryPageLoad() {
        if (KlNetworkUtils.isConnected(UserProfileActivity.this)) {
            loadNextPage();
        } else {
            feedListFragment.getAdapter().setError(true, getResources().getString(R.string.internet_con_err_msg));
        }
    }

    private void loadNextPage() {
        loadFromNetwork();
    }

    /**
     * Requests page pageNumber of this user's posts. Logged-in users send an empty filter list and
     * the dropdown's type. Logged-out users send their stored TagItems, converted as in the filter
     * methods, or a single "mykloojjes" pair when there are none.
     */
    private void loadFromNetwork() {
        boolean myKloojjes = true;
        boolean allKloojjes = false;
        KlLog.d(TAG, "loadFromNetwork : " + pageNumber);
        String searchType = "all";
        // This raw local list shadows the field of the same name.
        List filterItems = new ArrayList<Object>();
        if (loggedIn) {
            searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner, searchTypes);

        }else {

            Map<String, String> pair = new HashMap<String, String>();

            if (this.filterItems != null && this.filterItems.size()>0) {
                for(int i = 0 ; i< this.filterItems.size();i++){
                    // The cast works because both filter methods store TagItem objects in the
                    // field.
                    TagItem selTagItem = (TagItem) this.filterItems.get(i);
                    pair = new HashMap<String, String>();
                    if (selTagItem.getField().equalsIgnoreCase(
                            "sharedTo")
                            || selTagItem
                            .getField()
                            .equalsIgnoreCase(
                                    "sharedBy")
                            || selTagItem
                            .getField()
                            .equalsIgnoreCase(
                                    "followingTo")) {
                        pair.put("fieldName",
                                selTagItem.getField());
                        pair.put("fieldValue",
                                selTagItem.getSelection());
                        filterItems.add(pair);
                    } else {
                        pair.put("fieldName",
                                selTagItem.getField());
                        pair.put("fieldValue",
                                selTagItem.getSelection().toLowerCase());
                        filterItems.add(pair);
                    }
                }
            }else{
                pair.put("fieldName", "mykloojjes");
                pair.put("fieldValue", "true,false");
                filterItems.add(pair);
            }

        }
        boolean publicKloojjes;
        // Page 0 asks for all and public posts, and later pages ask for "my" posts only. For
        // example, pageNumber 1 sends all false, public false and my true.
        if (pageNumber > 0) {
            publicKloojjes = false;
        }else{
            publicKloojjes = true;
            allKloojjes = true;
            myKloojjes = false;
        }



        apiClient.searchUserProfileKloojjes(userData, allKloojjes, publicKloojjes, myKloojjes,filterItems, pageNumber, searchView.getText().toString(), searchType, new RestCallback() {
            @Override
            public void onSuccess2(Object mIdentifier) {
                hideProgressDialog();
                OblavexResult mResult = (OblavexResult) mIdentifier;
                List<OblavexData> items = mResult.getData().getFeedResults();

                // The footer is hidden before the new items are appended, then shown again only
                // for a full page. For example, with pageSize 20, 20 items keep paging on, while 5
                // set lastPage.
                feedListFragment.getAdapter().hideLoadingFooter();
                loading = false;
                feedListFragment.getAdapter().addAllItems(items);
                if (!items.isEmpty() && items.size() >= pageSize) {
                    feedListFragment.getAdapter().showLoadingFooter();
                } else {
                    feedListFragment.getAdapter().hideLoadingFooter();
                    lastPage = true;
                }
            }

            @Override
            public void onError(String statusCode, String statusReason, String errorMessage) {
                hideProgressDialog();
                // The error row goes into the adapter. The adapter's retry path leads back here
                // through retryPageLoad.
                feedListFragment.getAdapter().setError(true, "Error while fetching feeds. Try again");
            }
        });
    }

    /**
     * Shared-element transition from profileInfoView.profileImage under the name "profile". The
     * target screen must use the same transition name.
     */
    private void openProfileImage() {
        // ProfileImageDetail receives the user under "user_data".
        Intent profileImageDetail = new Intent(UserProfileActivity.this,ProfileImageDetail.class);
        profileImageDetail.putExtra("user_data",userData);
        startActivity(profileImageDetail, ActivityOptionsCompat.makeSceneTransitionAnimation(UserProfileActivity.this,profileInfoView.profileImage, "profile").toBundle());

    }

    @Override
    protected void onItemRemoved(int k, int flag) {
        // Removes the post, or its group, at index k according to flag.
        feedListFragment.getAdapter().removeItemOrGroup(k, flag);
    }

    /**
     * Receives every empty-query first page from searchFeeds. The drawer's rootItem is cleared
     * either way, but an empty result only shows a toast and leaves the drawer and the list as
     * they were.
     */
    @Override
    public void onSuccess2(Object mIdentifier) {
        hideProgressDialog();
        KlLog.d(TAG, "RESULT of Get Oblavex Search ===" + mIdentifier);
        OblavexResult mOblavexResult = (OblavexResult) mIdentifier;

        if (mOblavexResult.getStatus().equalsIgnoreCase("success")) {
            List<OblavexData> feedItems = mOblavexResult.getData().getFeedResults();
            List<Aggregation> mAgrregationWiseData = mOblavexResult.getData().getAggregations();
            leftPanelFragment.rootItem = null;

            if (feedItems.isEmpty()) {
                new KlToast(getApplicationContext(), getResources().getString(R.string.no_record_found)).show();
            } else {
                // The drawer gets the aggregations only when there are posts, and it closes after
                // the list updates.
                leftPanelFragment.setAggregations(mAgrregationWiseData, true);

                feedListFragment.insertItems(feedItems);
                if (!feedItems.isEmpty() && feedItems.size() >= pageSize) {
                    feedListFragment.getAdapter().showLoadingFooter();
                } else {
                    feedListFragment.getAdapter().hideLoadingFooter();
                    lastPage = true;
                }

                feedListFragment.setRefreshing(false);
                drawerLayout.closeDrawers();
                // A click on the post count takes precedence over the pending root selection from
                // onCreate. Both clear or use their flags only on a non-empty success.
                if (tagFilterPending) {
                    leftPanelFragment.markRootSelected(profileInfoView.oblavexCountValue.getTag().toString().equalsIgnoreCase("1"));
                    tagFilterPending = false;
                } else if (pendingPanelRefresh) {
                    leftPanelFragment.selectRootItem();
                }
            }
        }
    }

    @Override
    public void onError(String statusCode, String statusReason, String errorMessage) {
        hideProgressDialog();
        KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + statusCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user_profile);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up by tag so that a copy restored after recreation is reused
        // rather than added a second time.
        feedListFragment = (FeedFragment) fm.findFragmentByTag(FeedFragment.class.getSimpleName());
        if (feedListFragment == null) {
            feedListFragment = new FeedFragment();
            Bundle args = new Bundle();
            // Pull-to-refresh is turned off for the list on this screen.
            args.putBoolean("enable_refresh_layout", false);
            feedListFragment.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.content, feedListFragment, FeedFragment.class.getSimpleName())
                    .commit();
        }

        // Set before initViews, so the first successful result selects the drawer root unless a
        // tag is chosen first.
        pendingPanelRefresh = true;

        initViews();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters only when logged in, matching the registration in onResume.
        if (loggedIn) {
            unRegisterKeyboardVisibilityListener(contentView);
        }
        // Applies the slide-down animation only when the screen is closing, for example after a
        // swipe or a drag dismissal.
        if(isFinishing()){
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchView.setCursorVisible(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Refreshes the header from the server every time the screen comes back.
        loadUserDetails(userData);

        if (loggedIn) {
            registerKeyboardVisibilityListener(contentView, new KeyboardStateListener() {
                @Override
                public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                    CommentListFragment comments = (CommentListFragment) getSupportFragmentManager().findFragmentByTag(
                            CommentListFragment.class.getSimpleName());
                    // The keyboard state is passed only to a comment sheet whose dialog is showing
                    // and which is not being removed.
                    if (comments != null && comments.getDialog() != null && comments.getDialog().isShowing() && !comments.isRemoving())
                        comments.onKeyboardEvent(keyboardVisible);
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 with RESULT_OK expects "extra_oblavex_info" in data. 102 is the code
        // used when opening a oblavex's details from the list, and that result is handed to the
        // feed fragment.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                OblavexData mOblavexData = data.getExtras().getParcelable("extra_oblavex_info");
                // The returned post is stored in the shared cache.
                KlSingleton.getInstance().storeInCache(mOblavexData);
            }
        }else if(requestCode==102){
            if(feedListFragment!=null){
                // Other request codes are ignored.
                feedListFragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }


    @Override
    public void onConnectionChanged(boolean isConnected) {
        // A change in connectivity closes the drawer.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onDataRefresh() {
        // A data refresh opens the start drawer if it is closed.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }


}
