/*
 * Runs the main feed screen, which joins a search box with a suggestion dropdown, a search-type
 * spinner for logged-in users, a left filter drawer, a topic strip and a paged feed fragment.
 * Searches start in onCreate or onNewIntent (through deeplink handling or initFromIntent), from
 * typed text, from topic or tag picks, and from pull or swipe refresh. They all end in searchFeed,
 * applyFilter or loadFromNetwork, which call the REST client. Answers reach either the activity's
 * own onSuccess2, feedCacheCallback (which stores feeds in the local database through
 * SaveFeedsTask and reads back one page window), or an inline callback. Mutable fields tie these
 * paths together: page, loading, lastPage, useSynonyms, filterParams and the static
 * lastSearchText. Paging depends on page being reset to 0 before a fresh search and increased
 * before each next-page request.
 */
package com.oblavex.app.feedscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.database.AppDatabase;
import com.oblavex.app.common.interfaces.GroupControlListener;
import com.oblavex.app.common.utils.DeeplinkHelper;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.UtmParamSingleton;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.common.utils.pagination.PaginationAdapterCallback;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.BottomNavigationViewBehavior;
import com.oblavex.app.common.widget.KlDragableImageView;
import com.oblavex.app.common.widget.commentlist.CommentListFragment;
import com.oblavex.app.common.widget.dropdown.SearchDropDownUtils;
import com.oblavex.app.common.widget.dropdown.SearchDropdownItem;
import com.oblavex.app.common.widget.dropdown.SearchSpinnerAdapter;
import com.oblavex.app.common.widget.searchview.CustomAutoCompleteTextView;
import com.oblavex.app.common.widget.searchview.SearchAdapter;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.feed.Aggregation;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.OblavexResult;
import com.oblavex.app.domain.bean.kloojjaction.LikeResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.feed.FeedFragment;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.leftpanel.LeftPanelFragment;
import com.oblavex.app.leftpanel.TagItem;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.searchtopic.SearchTopicFragment;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.app.slidingtabpanel.SlidingTabPanelActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FeedScreenActivity extends BaseOblavexActivity implements GroupControlListener, PaginationAdapterCallback, RestCallback {

    private static final String TAG = FeedScreenActivity.class.getSimpleName();

    private ViewGroup signupContainer;
    private ViewGroup appBarContainer;
    private ViewGroup spinnerContainer;
    private KlDragableImageView dragImageView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private Button signupButton;
    private LinearLayout bottomControls;
    private OblavexRestClient apiClient;
    private List<SearchDropdownItem> searchTypes;
    private Spinner searchTypeSpinner;
    private CustomAutoCompleteTextView searchView;
    private TextView pendingRequestLabel;
    private TextView notificationLabel;
    private ImageButton actionButton;
    private DrawerLayout drawerLayout;
    private LeftPanelFragment leftPanel;
    private SearchTopicFragment topicFragment;
    private SearchAdapter searchAdapter;
    private FeedFragment feedFragment;
    private View mainContent;
    private int selectedIndex = 0;
    /**
     * Last text passed to runSearch. executeSearch compares a new query with it, ignoring case, to
     * skip repeating the same search. The spinner listener blanks it so the same text can run
     * again, and initFromIntent resets it to "".
     */
    private String lastQuery;
    /**
     * Read from the app settings key "mPageSize" in setupUserState. A result shorter than this
     * marks the last page, and SaveFeedsTask uses it to work out which row window to read back.
     */
    private int pageSize;
    /**
     * Snapshot of login state taken in setupUserState. It picks the search type ("all" or the
     * spinner key), which chrome is shown, and whether item actions run or open the login screen.
     */
    private boolean loggedIn;
    /**
     * True from loadMoreItems until a next-page answer is handled. paginationListener reports it
     * through isLoading.
     */
    private boolean loading = false;
    /**
     * Set when an answer holds fewer than pageSize items. searchFeed clears it for every new
     * search.
     */
    private boolean lastPage = false;
    /**
     * Zero-based page index. Callbacks branch on it: at 0 the list is replaced and the refresh
     * indicator stopped, above 0 items are appended behind the loading footer.
     */
    private int page = 0;
    /**
     * Static, so it outlives a single activity instance; launchFresh blanks it. For logged-out
     * users an empty search box is refilled from it before searching, and the text-changed
     * listener keeps it equal to the box.
     */
    private static String lastSearchText;
    /**
     * needsRefresh is set when the spinner's third entry opens the in-app browser, and onResume
     * then runs refreshFeed once. firstLoad is true only until the first onResume finishes, so the
     * empty-feed fallback search is skipped on the first show.
     */
    private boolean needsRefresh, firstLoad;
    /**
     * True when the deeplink path starts with "s/" or "search-". It keeps onResume from running
     * its random-topic fallback.
     */
    private boolean isSearchDeeplink;
    /**
     * List of {fieldName, fieldValue} maps built by applyFilter and sent with next-page requests.
     * refreshFeed and refreshWithQuery clear it.
     */
    private List<Object> filterParams;
    /**
     * When true, searches look up the query among stored topic suggestions and send that topic's
     * synonym list. Topic picks set it. It is cleared before the login screen opens, on text
     * clear, on refresh, and by sharedTo, sharedBy or followingTo filters.
     */
    private boolean useSynonyms;

    /**
     * Used when results belong to the database-backed feed, that is an empty query with a spinner
     * entry for which isApplicableForDatabase holds. Feed items go to SaveFeedsTask, which updates
     * the list for page 0 and for later pages. Aggregations go straight to the left panel.
     */
    private final RestCallback feedCacheCallback = new RestCallback() {
        @Override
        public void onSuccess2(Object obj) {
            OblavexResult oblavexSearch = (OblavexResult) obj;
            List<OblavexData> oblavexDataList = oblavexSearch.getData().getFeedResults();
            // The database write and read-back run off the main thread; the list changes only in
            // SaveFeedsTask.onPostExecute, after this method returns.
            new SaveFeedsTask(oblavexDataList).execute();
            List<Aggregation> aggregationList = oblavexSearch.getData().getAggregations();
            leftPanel.setAggregations(aggregationList, false);
        }

        @Override
        public void onError(String err, String code, String status) {
            KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + err);
            hideProgressDialog();
            Log.d("Oblavex", "----on error 1----HideProgress----");
            // page is read when the error arrives. A first-page failure only stops the refresh
            // indicator and resets the drag icon, while a later-page failure shows the retry
            // message in the adapter footer.
            if (page == 0) {
                feedFragment.setRefreshing(false);
                dragImageView.setState(KlDragableImageView.State.IDLE);
            } else {
                feedFragment.getAdapter().setError(true, "Error while fetching feeds. Try again");
            }
        }
    };

    /**
     * Blanks the search box on the main thread, deletes the cached feed rows in the background
     * when the box is empty and the spinner entry uses the database, then reruns the search with
     * the box text on the main thread. refreshFeed uses it as its last step.
     */
    private class ClearFeedTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The ignore flag is set before the box is emptied, the same pairing this class uses
            // each time it blanks the box in code.
            searchView.setIgnoreTextClear(true);
            searchView.setText("", false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return clearCachedFeeds(voids);
        }

        protected Void clearCachedFeeds(Void... voids) {
            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
            // Rows are deleted only for an empty query with a database-backed spinner entry. Any
            // other search leaves the stored feed in place.
            if(KlUtils.isEmpty(searchView.getText().toString()) &&
                    SearchDropDownUtils.isApplicableForDatabase(getApplicationContext(), searchTypeSpinner, searchTypes))
                db.oblavexDataModel().deleteAll();
            return null;
        }

        protected void onPostExecute(Void unused) {
            // onPostExecute runs on the main thread after the delete has finished, so the next
            // search starts against an emptied table.
            onCachedFeedsCleared(unused);
        }

        protected void onCachedFeedsCleared(Void unused) {
            // The box was blanked in onPreExecute, so this normally calls runSearch with "" and
            // isForSuggestion false.
            runSearch(searchView.getText().toString(), false);
        }
    }

    // Stores fetched feeds in the local database and reads back the current page
    private class SaveFeedsTask extends AsyncTask<Void, Void, List<OblavexData>> {
        /**
         * Items from one answer. When it is null nothing is stored, and onPostExecute receives
         * null.
         */
        private List<OblavexData> feeds;

        public SaveFeedsTask(List<OblavexData> feeds) {
            this.feeds = feeds;
        }

        @Override
        protected List<OblavexData> doInBackground(Void... voids) {
            try {
                AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
                if (feeds != null) {
                    KlLog.d(TAG, "RESULT of Get Oblavex Search REsult Data List ===" + feeds);
                    // Page 0 starts the stored feed again, so its window holds this answer only.
                    if (page == 0) db.oblavexDataModel().deleteAll();
                    // New rows are numbered after the rows already stored. For example, on page 1
                    // with pageSize 25 and 25 stored rows, the new items get row numbers 26 to 50.
                    int rowNumber = db.oblavexDataModel().findAllOblavexDataSync().size();
                    for (OblavexData oblavexData : feeds) {
                        // The number is taken before the insert, so an insert that throws is
                        // logged and skipped but still uses its number.
                        rowNumber++;
                        try {
                            oblavexData.rowNumber = rowNumber;
                            db.oblavexDataModel().insertOblavexData(oblavexData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Row window for the current page: start = page * pageSize + 1 and end = start
                    // + pageSize - 1. With pageSize 25, page 0 reads rows 1 to 25 and page 2 reads
                    // rows 51 to 75.
                    int start = page * pageSize + 1;
                    int end = pageSize + start - 1;
                    return db.oblavexDataModel().getNextPage(start, end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when feeds was null or any step above threw; onPostExecute then shows the
            // error footer for later pages.
            return null;
        }

        @Override
        protected void onPostExecute(List<OblavexData> oblavexDataList) {
            hideProgressDialog();
            Log.d("Oblavex", "----onPostExecute----HideProgress----");
            // Page 0 hands the window to insertItems and ends the refresh state. Later pages
            // append it, or show the error footer and stop when the read-back failed.
            if (page == 0) {
                feedFragment.insertItems(oblavexDataList);
                feedFragment.setRefreshing(false);
                dragImageView.setState(KlDragableImageView.State.IDLE);
            } else {
                if (oblavexDataList == null) {
                    feedFragment.getAdapter().setError(true, "Error while fetching feeds. Try again");
                    return;
                }
                feedFragment.getAdapter().hideLoadingFooter();
                // loading is cleared only on a successful later page, so a failed page keeps
                // blocking scroll loading until a retry succeeds.
                loading = false;
                feedFragment.getAdapter().addAllItems(oblavexDataList);
                // The footer stays only after a full window. With pageSize 25, 25 rows keep paging
                // open, while 10 rows set lastPage.
                if (!oblavexDataList.isEmpty() && oblavexDataList.size() >= pageSize) {
                    feedFragment.getAdapter().showLoadingFooter();
                } else {
                    feedFragment.getAdapter().hideLoadingFooter();
                    lastPage = true;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs only when the intent needs deeplink handling. For logged-out users, paths starting "k/"
     * or "oblavex-" lock the drawer closed and every other path unlocks it.
     */
    private void handleDeeplink(Intent intent) {
        // When no deeplink handling is needed this only logs, and the caller does nothing more
        // with the intent.
        if(!KlUtils.isDeeplinkRequired(intent))
            KlLog.d(TAG, "Intent is not applicable for deeplinks");
        else {
            // Progress is shown before DeeplinkHelper runs, and both its success and failure
            // callbacks hide it.
            showProgressDialog();
            Log.d("Oblavex", "----handleDeeplinks---showprogress----");
            DeeplinkHelper.navigateTo(this, intent, new DeeplinkHelper.DeeplinkResultListener() {
                @Override
                public void onSuccess(Object resultObj) {
                    if (resultObj != null) {
                        OblavexResult oblavexResult = (OblavexResult) resultObj;
                        List<OblavexData> oblavexDataList = oblavexResult.getData().getFeedResults();
                        // Deeplink results go into the feed the same way as a first-page search.
                        feedFragment.insertItems(oblavexDataList);
                        if (!loggedIn) {
                            Uri data = intent.getData();
                            if (data != null && data.getEncodedPath() != null) {
                                // substring(1) drops the leading slash of the encoded path, so
                                // "/k/abc" is checked as "k/abc".
                                String path = data.getEncodedPath().substring(1);
                                if (path.startsWith("k/") || path.startsWith("oblavex-")) {
                                    setDrawerEnabled(false);
                                } else {
                                    setDrawerEnabled(true);
                                }
                            } else {
                                setDrawerEnabled(true);
                            }
                        }
                    }
                    hideProgressDialog();
                    Log.d("Oblavex", "----handleDeeplinks----HideProgress----");
                }

                @Override
                public void onFailed(String errorCode) {
                    hideProgressDialog();
                    Log.d("Oblavex", "----handleDeeplinks---HideProgress----");
                    // Only error code "1013" opens the error page; any other code just ends the
                    // progress dialog.
                    if(errorCode.equalsIgnoreCase("1013")) {
                        Intent intent = new Intent(getApplicationContext(), OblavexErrorPageActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the error page is started from
                        // the application context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
            });
            hideProgressDialog();
        }
    }

    /**
     * The two extras are read later by initFromIntent and searchFeed. The search text is
     * URL-decoded before use.
     */
    public static void launchWithSearch(BaseOblavexActivity context, String searchText, String tagsToSearch) {
        Intent launchIntent = new Intent(context, FeedScreenActivity.class);
        launchIntent.putExtra("extra_what_to_search", searchText);
        launchIntent.putExtra("extra_tags_to_search", tagsToSearch);
        context.startActivity(launchIntent);
    }

    public static void launchFresh(BaseOblavexActivity context) {
        // Blanking the static text keeps the new screen from refilling the search box with a
        // previous search.
        lastSearchText = "";
        Intent launchIntent = new Intent(context, FeedScreenActivity.class);
        context.startActivity(launchIntent);
    }

    public static void launchWithDetails(BaseOblavexActivity context, OblavexData oblavex) {
        Intent launchIntent = new Intent(context, FeedScreenActivity.class);
        context.startActivity(launchIntent);
        // The details screen opens on top of the feed with request code 103. When it returns,
        // onActivityResult rebuilds the feed if it is still empty.
        KlDetailsActivity.launchFromFeed(context, oblavex, 103, false);
    }

    @Override
    public void onMoveToNextMediaInGroup(int position, OblavexData oblavexData, KlConstants.GroupAction groupAction) {
        feedFragment.getAdapter().replaceItem(position, oblavexData);
        feedFragment.refreshItem(position, oblavexData, false);
    }

    private void setDrawerEnabled(boolean enable) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe;
        // LOCK_MODE_UNLOCKED restores normal use.
        int lockMode = (enable) ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * Turns the drawer's selected tags into filter maps, saves them in filterParams for later
     * pages, and runs a search with aggregations whose results are put straight into the feed.
     */
    private void applyFilter(TagItem tagItem, int clickedDepth, List<TagItem> selectedTags, boolean isLabelClicked) {
        // onConnectionChanged ignores its argument and only closes the drawer, so the drawer shuts
        // before the search starts.
        onConnectionChanged(false);
        showProgressDialog();
        List<Object> filters = new ArrayList<Object>();
        for (TagItem item : selectedTags) {
            Map<String, Object> filter = new HashMap<>();
            // User-relation fields keep their value's case and switch synonyms off; every other
            // field is lowercased, so a tag "Music" is sent as "music".
            if(item.getField().equalsIgnoreCase("sharedTo") || item.getField().equalsIgnoreCase("sharedBy") || item.getField().equalsIgnoreCase("followingTo")){
                filter.put("fieldName", item.getField());
                filter.put("fieldValue", item.getSelection());
                filters.add(filter);
                // Find better place for below line
                useSynonyms = false;
            }
            else {
                filter.put("fieldName", item.getField());
                filter.put("fieldValue", item.getSelection().toLowerCase());
                filters.add(filter);
            }
        }
        filterParams = filters;
        KlUserPref preferences = KlUserPref.getInstance(getApplicationContext());
        // "0" is the user id sent when no "_id" is stored.
        String loginUserId = "0";
        if (preferences.getString("_id") != null) loginUserId = preferences.getString("_id");
        // Here the spinner is not read: logged-in users always search "feed" and others search
        // "all".
        String searchType = "all";
        if(loggedIn)
            searchType = "feed";

        ArrayList<String> synonyms = null;
        if(useSynonyms)
            synonyms = getSynonyms(searchView.getText().toString());

        String searchText = searchView.getText().toString();
        // For logged-out users an empty box is refilled from lastSearchText, and that text is what
        // gets searched.
        if(searchText!= null && searchText.length() <= 0){
            if(lastSearchText != null && lastSearchText.length() > 0 && !loggedIn) {
                searchView.setText(lastSearchText);
                searchText = lastSearchText;
            }
        }
        apiClient.searchFeed(searchType, searchText, filters, loginUserId, preferences.getString("username"),
                false, false, true, false, useSynonyms, synonyms,
                new RestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        // The old player is cleared before new items are inserted.
                        feedFragment.clearOldPlayer();
                        hideProgressDialog();
                        KlLog.d(TAG, "RESULT of Get Oblavex Search ===" + obj);
                        OblavexResult oblavexSearch = (OblavexResult) obj;
                        if (oblavexSearch.getStatus().equalsIgnoreCase("success")) {
                            List<OblavexData> oblavexDataList = oblavexSearch.getData().getFeedResults();
                            List<Aggregation> aggregationList = oblavexSearch.getData().getAggregations();
                            leftPanel.setAggregations(aggregationList, false);
                            // An empty result hides the footer and shows a toast, then returns
                            // before insertItems, so the items already listed stay on screen.
                            if(oblavexDataList.isEmpty()){
                                feedFragment.getAdapter().hideLoadingFooter();
                                new KlToast(getApplicationContext(), getResources().getString(R.string.no_record_found)).show();
                                return;
                            }
                            feedFragment.insertItems(oblavexDataList);
                            // Fewer than pageSize items ends paging; with pageSize 25, a result of
                            // 12 sets lastPage.
                            if(oblavexDataList.isEmpty() || oblavexDataList.size() < pageSize) {
                                feedFragment.getAdapter().hideLoadingFooter();
                                lastPage = true;
                            } else {
                                feedFragment.getAdapter().showLoadingFooter();
                            }
                            feedFragment.setRefreshing(false);
                            dragImageView.setState(KlDragableImageView.State.IDLE);
                            // Expanded without animation, so the toolbar is visible over the new
                            // results.
                            appBarLayout.setExpanded(true, false);
                        }
                    }

                    @Override
                    public void onError(String err, String code, String status) {
                        hideProgressDialog();
                        dragImageView.setState(KlDragableImageView.State.IDLE);
                        KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + err);
                    }
                }
        );
    }

    /**
     * Starts a fresh first-page search. isFirstLoad chooses the random stored-topic path.
     * isSearchValid routes the answer to feedCacheCallback instead of this activity.
     * checkSelection keeps the drawer's current tag selections. The synonyms string is passed
     * through unchanged to searchTagFeed.
     */
    private void searchFeed(String searchQuery, String searchType, String synonyms, boolean isFirstLoad,
                           boolean isSearchValid, boolean checkSelection) {

        // Offline, no paging state is reset: only the refresh indicator stops and a toast is
        // shown.
        if (KlNetworkUtils.isConnected(this)) {
            showProgressDialog();
            Log.d("Oblavex", "----searchFeed---showprogress----");
            // Resetting page to 0 makes the callbacks treat the answer as a first page that
            // replaces the list.
            loading = false;
            lastPage = false;
            page = 0;
            leftPanel.refreshButton.setVisibility(View.GONE);
            // Unless checkSelection is set, which initFromIntent does for intent tags, earlier
            // drawer selections are dropped.
            if(!checkSelection && leftPanel.selectedItems.size() > 0) leftPanel.selectedItems.clear();

            if (isFirstLoad) {
                SuggestResultList suggestedList = loadSuggestions();
                // With no stored suggestion list, loadRandomTopic fetches random topics from the
                // server instead.
                if(suggestedList == null){
                    loadRandomTopic(searchQuery, searchType, synonyms);
                }
                else{
                    // A random stored topic is picked and remembered as the last search text
                    // before any request is made.
                    final SuggestResultList.SuggestResult tmpResult = suggestedList.data.get(new Random().nextInt(suggestedList.data.size()));
                    lastSearchText = tmpResult.name;
                    Log.d("Oblavex", "---->>>>>>>------>>>>>>---- random search: " + tmpResult.name);
                    // Once that call succeeds, the picked topic is selected in the strip and
                    // searched with its synonym list, and the answer comes to this activity's
                    // onSuccess2.
                    apiClient.searchRandomSuggestions(new RestCallback() {
                        @Override
                        public void onSuccess2(Object obj3) {
                            clearSearchFocus();
                            topicFragment.selectTopic(tmpResult.name);
                            useSynonyms = true;
                            ArrayList<String> synInfo = new ArrayList<>();
                            SuggestResultList suggestedList = loadSuggestions();
                            // When several stored entries match the name ignoring case, the last
                            // match's synonyms win.
                            for (int looper=0; looper<suggestedList.data.size(); looper++)
                            {
                                if (tmpResult.name.equalsIgnoreCase(suggestedList.data.get(looper).name))
                                {
                                    synInfo = suggestedList.data.get(looper).syn;
                                }
                            }
                            apiClient.searchTagFeed(true, true, false,
                                    null, 0, tmpResult.name, "all", "", FeedScreenActivity.this, true, synInfo);
                        }

                        @Override
                        public void onError(String err, String code, String status) {
                            hideProgressDialog();
                            KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex suggestions ===" + err);
                        }
                    });
                }
            } else {
                // The feed kept in the database is stored and read back through SaveFeedsTask.
                RestCallback answer = isSearchValid ? feedCacheCallback : FeedScreenActivity.this;
                // Logged-in users get the topic strip cleared; logged-out users get the remembered
                // text put back in the box.
                if(loggedIn){
                    topicFragment.clearSelection();
                }
                else if(lastSearchText != null && lastSearchText.length() > 0){
                    searchView.setText(lastSearchText);
                }
                Intent intent = getIntent();
                if(intent != null){
                    // A search text from the launching intent always turns synonyms on and uses
                    // the flag set false, false, true, unlike the default true, true, false.
                    if(intent.getStringExtra("extra_what_to_search") != null && intent.getStringExtra("extra_what_to_search").length() > 0){
                        useSynonyms = true;
                        ArrayList<String> synInfo = new ArrayList<>();
                        SuggestResultList suggestedList = loadSuggestions();
                        for (int looper=0; suggestedList != null && looper<suggestedList.data.size(); looper++)
                        {
                            if (searchQuery.equalsIgnoreCase(suggestedList.data.get(looper).name))
                            {
                                synInfo = suggestedList.data.get(looper).syn;
                            }
                        }
                        // The synonym list is sent only when the stored suggestions hold one for
                        // this exact query.
                        if(synInfo.size() > 0) {
                            apiClient.searchTagFeed(false, false, true,
                                    null, 0, searchQuery, searchType, synonyms, answer, true, synInfo);
                        }
                        else {
                            apiClient.searchTagFeed(false, false, true,
                                    null, 0, searchQuery, searchType, synonyms, answer, false, null);
                        }
                        if(searchQuery != null && searchQuery.length() > 0) {
                            topicFragment.selectTopic(searchQuery);
                            useSynonyms = true;
                        }
                    }
                    else if(useSynonyms){
                        ArrayList<String> synInfo = getSynonyms(searchQuery);
                        if(synInfo.size() > 0) {
                            apiClient.searchTagFeed(true, true, false,
                                    null, 0, searchQuery, searchType, synonyms, answer, true, synInfo);
                        }
                        else {
                            apiClient.searchTagFeed(true, true, false,
                                    null, 0, searchQuery, searchType, synonyms, answer, false, null);
                        }
                    }
                    else if(intent.getStringExtra("extra_tags_to_search") != null && intent.getStringExtra("extra_tags_to_search").length() > 0){
                        apiClient.searchTagFeed(false, false, true,
                                null, 0, searchQuery, searchType, synonyms, answer, false, null);
                    }
                    else {
                        apiClient.searchTagFeed(true, true, false,
                                null, 0, searchQuery, searchType, synonyms, answer, false, null);
                    }
                }
                else {
                    if(useSynonyms){
                        ArrayList<String> synInfo = getSynonyms(searchQuery);
                        if(synInfo.size() > 0) {
                            apiClient.searchTagFeed(true, true, false,
                                    null, 0, searchQuery, searchType, synonyms, answer, true, synInfo);
                        }
                        else {
                            apiClient.searchTagFeed(true, true, false,
                                    null, 0, searchQuery, searchType, synonyms, answer, false, null);
                        }
                    }
                    else {
                        apiClient.searchTagFeed(true, true, false,
                                null, 0, searchQuery, searchType, synonyms, answer, false, null);
                    }
                }
            }
        } else {
            feedFragment.setRefreshing(false);
            Toast.makeText(getApplicationContext(), R.string.internet_con_err_msg, Toast.LENGTH_SHORT).show();
        }
        // The dropdown is dismissed both online and offline.
        searchView.dismissDropDown();
    }

    /**
     * Clears the player, scrolls to the top, hides the keyboard and records the query, then picks
     * a searchFeed call. An empty query with a database-backed spinner entry uses the cached path.
     * An empty query for logged-out users searches the suggestion text or lastSearchText. An empty
     * suggestion query for logged-in users starts a random topic. Any non-empty query runs a plain
     * search.
     */
    private void runSearch(String queryText, boolean isForSuggestion) {
        KlUtils.removePlayerView(getSupportFragmentManager());
        feedFragment.scrollToTop();
        KlUtils.hideSoftKeyboard(this);
        lastQuery = queryText;

        boolean isLoggedIn = loggedIn;
        // Logged-out users always search "all"; logged-in users use the spinner's selected key.
        String searchType = "all";
        if(isLoggedIn){
            searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner, searchTypes);
        }
        if(KlUtils.isEmpty(queryText) && SearchDropDownUtils.isApplicableForDatabase(getApplicationContext(), searchTypeSpinner, searchTypes)){
            searchFeed(queryText, searchType, "", false, true, false);
        }
        else if(KlUtils.isEmpty(queryText)){
            if(isForSuggestion && !loggedIn){
                searchFeed(queryText, searchType, "", false, false, false);
            }
            else if(!isForSuggestion && !loggedIn){
                // A logged-out user with an empty box falls back to the remembered text and has it
                // selected in the topic strip.
                searchFeed(lastSearchText, searchType, "", false, false, false);
                topicFragment.selectTopic(lastSearchText);
                useSynonyms = true;
            }
            else if(isForSuggestion){
                // isFirstLoad is true only here, so a logged-in user who clears the box gets a
                // random stored topic.
                searchFeed(queryText, searchType, "", true, false, false);
            }
            else {
                searchFeed(queryText, searchType, "", false, false, false);
            }
        }
        else {
            searchFeed(queryText, searchType, "", false, false, false);
        }
    }

    /**
     * Searching text equal to the last query, ignoring case, only moves focus from the box to the
     * spinner and sends no request. For example, "Music" after "music" does nothing more.
     */
    private void executeSearch(String newQuery){
        KlLog.d(TAG, "Executing search for " + newQuery);
        // A search started by the user unlocks the drawer, which a deeplink may have locked.
        setDrawerEnabled(true);
        if(lastQuery != null && lastQuery.equalsIgnoreCase(newQuery)){
            searchView.clearFocus();
            searchTypeSpinner.requestFocus();
        }
        else {
            topicFragment.selectTopic(newQuery);
            useSynonyms = true;
            runSearch(newQuery, false);
        }
    }

    /**
     * Finds every view the other setup methods use, so it must run before setupUserState and
     * setupListeners. setSupportActionBar must come before getSupportActionBar, which would
     * otherwise return no toolbar.
     */
    private void bindViews() {
        mainContent = findViewById(R.id.main_content);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // appBarContainer and appBarLayout are the same view found by the same id, held under two
        // types.
        appBarContainer = (ViewGroup) findViewById(R.id.appBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        signupContainer = (ViewGroup) findViewById(R.id.feed_Signup_Container);
        spinnerContainer = (ViewGroup) findViewById(R.id.feed_spinner_container);
        bottomControls = (LinearLayout) findViewById(R.id.bottomGroupControls);
        searchTypeSpinner = (Spinner) toolbar.findViewById(R.id.feed_spinner);
        appBarLayout.requestFocus();
        searchAdapter = new SearchAdapter(this);
        searchView = (CustomAutoCompleteTextView) toolbar.findViewById(R.id.kl_search_view);
        searchView.clearComposingText();
        actionButton = (ImageButton) toolbar.findViewById(R.id.action_placeholder);
        // A threshold of 1 makes suggestions start after a single typed character.
        searchView.setThreshold(1);
        searchView.setAdapter(searchAdapter);
        searchView.setLoadingIndicator((ProgressBar) toolbar.findViewById(R.id.kl_search_progress_indicator));
        searchView.setActionView(actionButton);
        notificationLabel = (TextView) findViewById(R.id.action_on_notification);
        pendingRequestLabel = (TextView) findViewById(R.id.action_on_pending_request);
        dragImageView = (KlDragableImageView) findViewById(R.id.action_on_kicon);
        apiClient = new OblavexRestClient(getApplicationContext());
        signupButton = (Button) findViewById(R.id.btnFeedSignup);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The view-count cache is cleared each time the views are bound.
        ViewCountUtils.sViewCountCache.clear();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomControls.getLayoutParams();
        // BottomNavigationViewBehavior is attached through the bottom bar's CoordinatorLayout
        // params.
        params.setBehavior(new BottomNavigationViewBehavior());
        KlUtils.hideSoftKeyboard(this);
    }

    /**
     * Reads the page size and login state, shapes the chrome to match, fills the drawer header
     * from stored prefs, and finds or adds the fragments. onCreate, onNewIntent and request code
     * 103 call it, and setupListeners depends on the leftPanel, feedFragment and topicFragment it
     * sets.
     */
    private void setupUserState() {

        // The page size is read from the settings map without a default value.
        pageSize = Integer.valueOf(AppSettingsData.jsonObjFeeder.get("mPageSize").toString());

        loggedIn = KlUtils.isUserLoggedIn(getApplicationContext());

        KlSingleton.getInstance().resetThumbnailInfo(getApplicationContext());

        // The tag set to true makes the spinner listener ignore the next selection event, which
        // arrives without a user action, instead of running a search.
        searchTypeSpinner.setTag(true);

        if (loggedIn) {
            searchTypes = SearchDropDownUtils.getSearchTypes(getApplicationContext());
            SearchSpinnerAdapter searchOptionAdapter = new SearchSpinnerAdapter(getApplicationContext(), searchTypes);
            searchTypeSpinner.setAdapter(searchOptionAdapter);
            signupContainer.setVisibility(View.GONE);
            spinnerContainer.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
        }
        else {
            signupContainer.setVisibility(View.VISIBLE);
            spinnerContainer.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        }
        // Posted so the icon's position is read after layout, giving the drag view its true start
        // point.
        dragImageView.post(new Runnable() {
            @Override
            public void run() {
                dragImageView.setStartXY(dragImageView.getX(), dragImageView.getY());
            }
        });
        leftPanel = (LeftPanelFragment) getSupportFragmentManager().findFragmentById(R.id.left_panel_fragment);
        KlUserPref pref = KlUserPref.getInstance(getApplicationContext());
        // The header user comes from stored prefs; for logged-out users these fields may be null.
        final UserData loggedInUser = new UserData();
        loggedInUser._id = pref.getString("_id");
        loggedInUser.firstname = pref.getString("name");
        loggedInUser.photoUrl = pref.getString("photoUrl");
        loggedInUser.username = pref.getString("username");
        loggedInUser.badge = pref.getString("badge");
        leftPanel.userData = loggedInUser;
        leftPanel.bindUserHeader(loggedInUser);
        // Logged-in users get a toolbar that scrolls away, comes back on any upward scroll and
        // snaps; logged-out users get a fixed toolbar.
        if(KlUtils.isUserLoggedIn(this)) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
        }
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment is found by tag so a second one is not added when setupUserState
        // runs again. A new one is added through a commit that runs later.
        feedFragment = (FeedFragment) fm.findFragmentByTag(FeedFragment.class.getSimpleName());
        if (feedFragment == null) {
            feedFragment = new FeedFragment();
            fm.beginTransaction().add(R.id.content, feedFragment, FeedFragment.class.getSimpleName()).commit();
        } else {
            // Only a reused fragment has its pull-to-refresh set from the login state here.
            feedFragment.setRefreshEnabled(loggedIn);
        }
        topicFragment = (SearchTopicFragment) getSupportFragmentManager().findFragmentById(R.id.suggestion_topic_fragment);
    }

    /**
     * Registers every view, fragment and drawer callback. The FeedCallback method names do not
     * match their actions, so each override below says what it does.
     */
    private void setupListeners() {
        feedFragment.setCallback(new FeedFragment.FeedCallback() {
            @Override
            public void onItemChanged(final int positionInAdapter, int groupPosition, final OblavexData receivedOblavexInfo) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-likekloojj");
                klAnalyticsData.setKId(receivedOblavexInfo._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

                if (loggedIn) {
                    apiClient.likeOblavex(receivedOblavexInfo._id, receivedOblavexInfo.isLiked, new RestCallback() {
                        @Override
                        public void onSuccess2(Object obj) {
                            KlLog.d(TAG, "Like/ Unlike request success.");
                            LikeResult likeResult = (LikeResult) obj;
                            receivedOblavexInfo.likeCount = String.valueOf(likeResult.data.likeCount);
                            feedFragment.updateItem(positionInAdapter, groupPosition, receivedOblavexInfo);
                        }

                        @Override
                        public void onError(String err, String code, String status) {

                        }
                    });
                } else {
                    useSynonyms = false;
                    LoginActivity.launch(FeedScreenActivity.this);
                }

            }

            @Override
            public void onItemUpdated(final int positionInAdapter, final OblavexData receivedOblavexInfo) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-sharedWithPeople");
                klAnalyticsData.setKId(receivedOblavexInfo._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                if(loggedIn)
                {
                    Intent intentL = new Intent(getApplicationContext(), SharedUserListActivity.class);
                    intentL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentL.putExtra("oblavexId", receivedOblavexInfo.id);
                    intentL.putExtra("klCreatorId", receivedOblavexInfo.userId);
                    getApplicationContext().startActivity(intentL);
                } else {
                    KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData();
                    klServerAnalyticsData.setEvent("clkgetkloojj");
                    klServerAnalyticsData.setKlObject(receivedOblavexInfo);
                    klServerAnalyticsData.setTemplate("publicSearch");
                    klServerAnalyticsData.setUtmKey("publicSearch");
                    klServerAnalyticsData.setType("serveranalytics");
                    HashMap<String, Object> klUtmDat = UtmParamSingleton.getObjUtmData("publicSearch", "");
                    // UTM fields are copied only when the map has entries; each value is read
                    // through toString.
                    if(klUtmDat != null && klUtmDat.size() > 0){
                        klServerAnalyticsData.setUtm_campaign(klUtmDat.get("utm_campaign").toString());
                        klServerAnalyticsData.setUtm_medium(klUtmDat.get("utm_medium").toString());
                        klServerAnalyticsData.setUtm_source(klUtmDat.get("utm_source").toString());
                    }
                    KlAnalytics.captureKlServerAnalytics(getApplicationContext(), klServerAnalyticsData);
                    useSynonyms = false;
                    LoginActivity.launch(FeedScreenActivity.this);
                }
            }

            @Override
            public void onPlayerAttached(int positionInAdapter, OblavexData receivedOblavexInfo, FrameLayout fullScreenButtonContainer) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-thumbnailtoplayvideo");
                klAnalyticsData.setKId(receivedOblavexInfo._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                clearSearchFocus();
                if(loggedIn) {
                    bottomControls.clearAnimation();
                    bottomControls.animate().translationY(bottomControls.getHeight()).setDuration(300);
                }
            }

            @Override
            public void onGroupAction(int position, OblavexData oblavexData, KlConstants.GroupAction groupAction) {
                    onFetchAndMoveToNextMediaInGroup(position, oblavexData, groupAction, true);
            }

            @Override
            public void onItemClick(View v, int position, OblavexData receivedOblavexInfo) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-sharekloojj");
                klAnalyticsData.setKId(receivedOblavexInfo._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                if(loggedIn)
                {
                    showOblavexMenu(v, receivedOblavexInfo);
                } else {
                    KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData();
                    klServerAnalyticsData.setEvent("clkgetkloojj");
                    klServerAnalyticsData.setKlObject(receivedOblavexInfo);
                    klServerAnalyticsData.setTemplate("publicSearch");
                    klServerAnalyticsData.setUtmKey("publicSearch");
                    klServerAnalyticsData.setType("serveranalytics");
                    HashMap<String, Object> klUtmDat = UtmParamSingleton.getObjUtmData("publicSearch", "");
                    if(klUtmDat != null && klUtmDat.size() > 0){
                        klServerAnalyticsData.setUtm_campaign(klUtmDat.get("utm_campaign").toString());
                        klServerAnalyticsData.setUtm_medium(klUtmDat.get("utm_medium").toString());
                        klServerAnalyticsData.setUtm_source(klUtmDat.get("utm_source").toString());
                    }
                    KlAnalytics.captureKlServerAnalytics(getApplicationContext(), klServerAnalyticsData);
                    useSynonyms = false;
                    LoginActivity.launch(FeedScreenActivity.this);
                }// Share Oblavex with friends

            }

            @Override
            public void onItemToggled(boolean showParent, OblavexData receivedOblavexInfo) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-openUserProfile");
                JSONObject propertiesObj = new JSONObject();
                if (showParent) {
                    if (receivedOblavexInfo.parentOblavex == null) return;
                    UserProfileActivity.startFromFeed(FeedScreenActivity.this, receivedOblavexInfo.parentOblavex);
                    try {
                        propertiesObj.put("uId", receivedOblavexInfo.parentOblavex.userId);
                    } catch (Exception e) { }
                } else {
                    UserProfileActivity.startFromOblavex(FeedScreenActivity.this, receivedOblavexInfo, "");
                    try {
                        propertiesObj.put("uId", receivedOblavexInfo.userId);
                    } catch (Exception e) { }
                }
                klAnalyticsData.setOtherData(propertiesObj.toString());
                klAnalyticsData.setKId(receivedOblavexInfo._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                // The slide transition is applied after the profile screen has been started.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }

            @Override
            public void onItemRemoved(int position, int groupPosition, OblavexData oblavexData) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-commentonkloojj");
                klAnalyticsData.setKId(oblavexData._id);
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                if (loggedIn) {
                    CommentListFragment.show(feedFragment, getSupportFragmentManager(), oblavexData);
                } else {
                    useSynonyms = false;
                    LoginActivity.launch(FeedScreenActivity.this);
                }
            }

            @Override
            public void onItemDismissed(int position, OblavexData oblavexData) {
                // The adapter position is stored on the item so the details result (code 102) can
                // find it again.
                oblavexData.positionInAdapter = position;
                KlDetailsActivity.launchFromFeed(FeedScreenActivity.this, oblavexData, 102, false);
            }

            @Override
            public void onItemRefreshed(int position, int groupPosition, OblavexData receivedKloojInfo) {

            }

        });
        // The notification and pending-request labels open the same sliding panel, on different
        // tabs.
        notificationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-opennotification");
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                SlidingTabPanelActivity.start(FeedScreenActivity.this, "notification");
            }
        });

        pendingRequestLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-feedlist-openpendingnotification");
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                SlidingTabPanelActivity.start(FeedScreenActivity.this, "pendingrequest");
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
                klAnalyticsData.setAct("btn-publicpage-signup");
                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                FeedAdapter adapter = feedFragment.getAdapter();
                TextView txtRelatedOblavex = (TextView) findViewById(R.id.txtViewRelatedOblavex);
                useSynonyms = false;
                // getVisibility() == 0 is View.VISIBLE. While the related-items text shows, login
                // is given the adapter's item at position 0.
                if(txtRelatedOblavex != null && txtRelatedOblavex.getVisibility()==0){
                    LoginActivity.launchWithData(FeedScreenActivity.this, adapter.getItemAt(0));
                } else {
                    LoginActivity.launch(FeedScreenActivity.this);
                }
            }
        });

        spinnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the container opens the spinner dropdown.
                searchTypeSpinner.performClick();
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a user suggestion puts the previous query back (or blanks the box) and
                // opens the profile without searching. Any other type fills the box and runs
                // executeSearch.
                SuggestResultList.SuggestResult obj = (SuggestResultList.SuggestResult) parent.getItemAtPosition(position);
                lastSearchText = obj.name;
                if ("user".equalsIgnoreCase(obj.type)) {
                    if (KlUtils.isEmpty(lastQuery)) {
                        searchView.setIgnoreTextClear(true);
                        searchView.setText("");
                    } else {
                        searchView.setText(lastQuery);
                    }
                    UserProfileActivity.startFromSuggestion(FeedScreenActivity.this, obj);
                } else {
                    // if other than user selected
                    searchView.setText(obj.name);
                    executeSearch(searchView.getText().toString());
                }
                clearSearchFocus();
            }
        });


        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // On release, an empty box gets the ignore flag. Suggestions are forced
                        // open even without text, and returning false lets normal touch handling
                        // place the cursor.
                        if (KlUtils.isEmpty(searchView.getText().toString())) {
                            searchView.setIgnoreTextClear(true);
                        }
                        searchView.setCursorVisible(true);
                        if (searchView.isPopupShowing() == false)  searchView.showSuggestionsForceFully();
                        break;
                }
                return false;
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() { // SearchView
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the search and done keyboard actions run the same search. Returning true
                // stops further handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    clearSearchFocus();
                    executeSearch(searchView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The hardware search key runs the same path as the keyboard action.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    clearSearchFocus();
                    executeSearch(searchView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection after setupUserState is dropped by flipping the tag.
                // Position 2 opens the in-app browser instead of searching and sets needsRefresh,
                // so the feed refreshes when the user comes back.
                if ((boolean) searchTypeSpinner.getTag()) {
                    searchTypeSpinner.setTag(false);
                } else {
                    if(position == 2){
                        needsRefresh = true;
                        InAppBrowserActivity.start(FeedScreenActivity.this, "https://www.google.com/", true);
                        return;
                    }
                    SearchDropdownItem selectedItem = (SearchDropdownItem) parent.getItemAtPosition(position);
                    // Blanking lastQuery means a later executeSearch with the same text is not
                    // skipped.
                    lastQuery = "";
                    runSearch(searchView.getText().toString(), false);
                    // The suggestion adapter gets the new type after the search starts, so later
                    // suggestions follow the chosen entry.
                    searchAdapter.setSearchType(selectedItem.key);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        feedFragment.setPaginationListener(paginationListener);

        dragImageView.setOnActionListener(new KlDragableImageView.OnActionListener() {
            @Override
            public void onClicked() {
                // A tap only shows a toast; swipes up and down both scroll to the top and refresh.
                KlToast featureToast = new KlToast(getApplicationContext(), getResources().getString(R.string.feature_coming_soon));
                featureToast.show();
            }

            @Override
            public void onSwipeDown() {
                feedFragment.scrollToTop();
                refreshFeed();
            }

            @Override
            public void onSwipeUp() {
                feedFragment.scrollToTop();
                refreshFeed();
            }
        });
        feedFragment.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });

        searchView.setmOnTextChangedListener(new CustomAutoCompleteTextView.OnTextChangedListener() {
            @Override
            public void textChanged() {
                // Every text change copies the box into the static lastSearchText, which later
                // refills the box for logged-out users.
                lastSearchText = searchView.getText().toString();
            }
        });

        searchView.setOnTextClearedListener(new CustomAutoCompleteTextView.OnTextClearedListener() {
            @Override
            public void textCleared() {
                // Clearing the box drops the topic and synonyms, then calls runSearch("", true).
                // That gives the cached feed for database-backed entries, the random-topic path
                // for other logged-in searches, and a blank search for logged-out users.
                lastSearchText = "";
                topicFragment.clearSelection();
                useSynonyms = false;
                runSearch("", true);
            }
        });

        // Returning true consumes every touch on the drawer's container, so touches do not reach
        // the views underneath.
        findViewById(R.id.left_panel_fragment).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        leftPanel.setTagSelectionListener(new LeftPanelFragment.TagSelectionListener() {
            @Override
            public void onTagSelected(TagItem tagItem, int clickedDepth, Boolean isLabelClicked, List<TagItem> selectedTags) {
                // A label click refreshes the feed: logged-in users keep their query through
                // refreshWithQuery, while others get a full refreshFeed. Any other pick applies
                // the tag filters.
                if(isLabelClicked){
                    if (loggedIn) {
                        refreshWithQuery();
                    } else {
                        refreshFeed();
                    }
                } else {
                    applyFilter(tagItem, clickedDepth, selectedTags, false);
                }
            }
        });
        leftPanel.setAggregationFetcher(new LeftPanelFragment.AggregationFetcher() {
            @Override
            public void fetch(List filters, String userId, String text, Boolean loadGroups, Boolean useFeedGroup, Boolean popAgg, Boolean isSearch, RestCallback callback) {
                String searchType = "feed";
                if(!loggedIn)
                    searchType = "all";
                apiClient.searchFeed(searchType, searchView.getText().toString(), filters, userId, text, false, false, true, isSearch, useSynonyms, null,
                        new RestCallback() {
                            @Override
                            public void onSuccess2(Object obj) {
                                callback.onSuccess2(obj);
                            }

                            @Override
                            public void onError(String err, String code, String status) {
                                callback.onError(err, code, status);
                            }
                        });
            }
        });
        leftPanel.setTagRemovalListener(new LeftPanelFragment.TagRemovalListener() {
            @Override
            public void onTagRemoved(TagItem tagItem, int clickedDepth, Boolean isLabelClicked, List<TagItem> selectedTags) {
                // Removing a tag reruns applyFilter with the selections that remain.
                applyFilter(tagItem, clickedDepth, selectedTags, true);
            }
        });

        topicFragment.setTopicClickListener(new SearchTopicFragment.TopicClickListener() {
            @Override
            public void onTopicClick(int position, SuggestResultList.SuggestResult topic) {
                // Topics with an empty name are ignored. Otherwise the name becomes the box text
                // and the remembered text, and executeSearch runs it unless it equals the last
                // query.
                if(topic.name!=null && topic.name.length() > 0) {
                    lastSearchText = topic.name;
                    useSynonyms = true;
                    searchView.setText(topic.name);
                    executeSearch(topic.name);
                    topicFragment.selectTopic(topic.name);
                }
            }
        });
        setupDrawerListener(drawerLayout);
    }

    /**
     * When the screen is back in portrait and either app-bar view is hidden, as after full-screen
     * video, this restores the toolbar, the bottom or signup bar, and the scrolling behavior. Any
     * exception is only logged.
     */
    private void resetFullScreenViews() {

        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && (appBarContainer.getVisibility() != View.VISIBLE || appBarLayout.getVisibility() != View.VISIBLE)) {

                appBarContainer.setVisibility(View.VISIBLE); // Switch back appBarContainer on portrait
                if (loggedIn) {
                    bottomControls.setVisibility(View.VISIBLE); // Switch back bottom controls on portrait
                } else {
                    signupContainer.setVisibility(View.VISIBLE);
                }
                final FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content);
                final CoordinatorLayout.LayoutParams contentLayoutParams = (CoordinatorLayout.LayoutParams) contentLayout.getLayoutParams();
                getSupportActionBar().show(); // Switch back appBarLayout on portrait
                // The app bar comes back collapsed, without animation.
                appBarLayout.setExpanded(false, false);
                appBarLayout.setVisibility(View.VISIBLE);
                contentLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                contentLayout.requestLayout();
            }
        }catch (Exception exception){
            Log.d("Oblavex","====== Exception in  resetFullScreenEnabledViews ======"+exception.getMessage());
        }
    }

    /**
     * Requests the page held in page for paging. For logged-in users from page 1 on, the type is
     * "feed" for an empty box and "all" when there is text. Page 0 and any page with text ask for
     * count and group; later pages with an empty box ask only for aggregations. For example, page
     * 2, logged in, text "music" sends type "all" with count and group set.
     */
    private void loadFromNetwork() {
        KlLog.d(TAG, "loadFromNetwork : " + page);

        String searchType = "all";
        if (loggedIn) {
            searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner, searchTypes);
            if(page >= 1) {
                searchType = "feed";
                if(searchView.getText().toString().length() > 0)
                    searchType = "all";
            }
        }
        boolean count = false;
        boolean group = false;
        boolean aggregation = false;
        if (page > 0) {
            if(searchView.getText().toString().length() > 0) {
                count = true;
                group = true;
            } else {
                aggregation = true;
            }
        } else {
            count = true;
            group = true;
        }
        // Synonyms are looked up only while useSynonyms is set and the box has text.
        ArrayList<String> synInfo = null;
        if(useSynonyms && searchView.getText().length() > 0)
            synInfo = getSynonyms(searchView.getText().toString());
        // Later pages of the feed kept in the database page through it as SaveFeedsTask's window says.
        boolean cached = searchView.getText().length() == 0
                && SearchDropDownUtils.isApplicableForDatabase(getApplicationContext(), searchTypeSpinner, searchTypes);
        apiClient.searchFeedWithSynonyms(group, count, aggregation, filterParams, page, searchView.getText().toString(),
                searchType, useSynonyms, synInfo, cached ? feedCacheCallback : new RestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        hideProgressDialog();
                        Log.d("Oblavex", "----searchForNextPage----HideProgress----");
                        OblavexResult oblavexSearch = (OblavexResult) obj;
                        List<OblavexData> oblavexDataList = oblavexSearch.getData().getFeedResults();
                        // The footer is hidden before new items are appended, then shown again
                        // only if the page was full.
                        feedFragment.getAdapter().hideLoadingFooter();
                        loading = false;
                        feedFragment.getAdapter().addAllItems(oblavexDataList);
                        // With pageSize 25, a page of 25 keeps paging open and a page of 24 sets
                        // lastPage.
                        if (oblavexDataList.isEmpty() || (oblavexDataList.size() < pageSize)) {
                            feedFragment.getAdapter().hideLoadingFooter();
                            lastPage = true;
                        } else {
                            feedFragment.getAdapter().showLoadingFooter();
                        }
                    }
                    @Override
                    public void onError(String err, String code, String status) {
                        hideProgressDialog();
                        Log.d("Oblavex", "----on error 3----HideProgress----");
                        // loading stays true after an error, so scrolling does not ask again until
                        // retryPageLoad succeeds.
                        feedFragment.getAdapter().setError(true, "Error while fetching feeds. Try again");
                    }
                });
    }

    private PaginationScrollListener paginationListener = new PaginationScrollListener() {

        @Override
        public int getTotalPageCount() {
            // Reports page + 1, for example 1 while the first page is shown.
            return page + 1;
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
            // loading is set before the request so further scrolling does not start a second
            // one. Offline, the page moves too, as the footer's retry loads the page already moved to.
            loading = true;
            page = page + 1;
            if (KlNetworkUtils.isConnected(FeedScreenActivity.this)) {
                loadNextPage();
            } else {
                feedFragment.getAdapter().setError(true, getResources().getString(R.string.internet_con_err_msg));
            }
        }
    };

    /**
     * The only entry to loadFromNetwork, shared by loadMoreItems and retryPageLoad.
     */
    private void loadNextPage() {
        loadFromNetwork();
    }

    /**
     * Resets paging, filters, drawer selection, synonyms and the launch extras, posts a spinner
     * reset, then runs ClearFeedTask, which blanks the box, clears the cache and searches again.
     */
    private void refreshFeed() {
        ViewCountUtils.sViewCountCache.clear();
        page = 0;
        if(filterParams != null) filterParams.clear();
        drawerLayout.closeDrawers();
        feedFragment.setRefreshing(true);
        leftPanel.resetSelection(true);
        if(searchView != null && searchView.getText().toString().length() > 0){
            topicFragment.clearSelection();
            useSynonyms = false;
        }
        useSynonyms = false;
        // The extras are removed because searchFeed reads extra_what_to_search on every call and
        // would keep rerunning the launch search.
        getIntent().removeExtra("extra_what_to_search");
        getIntent().removeExtra("extra_tags_to_search");
        // Posted to run after the current pass. If the selection actually changes, the spinner
        // listener starts its own runSearch.
        searchTypeSpinner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    searchTypeSpinner.setSelection(0);
                }catch (Exception exception){
                    Log.d("Oblavex","======== Exception while setting selection=========");
                }
            }
        });
        new ClearFeedTask().execute();
    }

    /**
     * Does the same reset as refreshFeed but keeps the box text, leaves the spinner as it is and
     * skips ClearFeedTask. It then follows runSearch's choices without the suggestion case.
     */
    private void refreshWithQuery() {
        ViewCountUtils.sViewCountCache.clear();
        page = 0;
        if(filterParams != null) filterParams.clear();
        drawerLayout.closeDrawers();
        feedFragment.setRefreshing(true);
        leftPanel.resetSelection(true);

        KlUtils.removePlayerView(getSupportFragmentManager());
        feedFragment.scrollToTop();
        KlUtils.hideSoftKeyboard(this);

        String searchType = "all";
        if (loggedIn) {
            searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner, searchTypes);
        }
        String searchQuery = searchView.getText().toString();
        if(KlUtils.isEmpty(searchQuery) && SearchDropDownUtils.isApplicableForDatabase(getApplicationContext(), searchTypeSpinner, searchTypes)){
            searchFeed(searchQuery, searchType, "", false, true, false);
        }
        else if(KlUtils.isEmpty(searchQuery)){
            if(!loggedIn){
                // A logged-out user with an empty box searches the remembered text again and has
                // it selected in the topic strip.
                searchFeed(lastSearchText, searchType, "", false, false, false);
                useSynonyms = true;
                topicFragment.selectTopic(lastSearchText);
                useSynonyms = true;
            }
            else {
                searchFeed(searchQuery, searchType, "", false, false, false);
            }
        }
        else {
            searchFeed(searchQuery, searchType, "", false, false, false);
        }
    }

    /**
     * Hides the cursor, moves focus to the app bar and closes the keyboard. The text stays in
     * place.
     */
    private void clearSearchFocus() {
        searchView.setCursorVisible(false);
        appBarLayout.requestFocus();
        KlUtils.hideSoftKeyboard(this);
    }

    /**
     * Reads the launch extras, URL-decodes the search text, clears the drawer's tag lists and
     * rebuilds tag selections from the tag path, then starts the matching first search. onCreate
     * and onNewIntent use it when no deeplink is involved.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        String whatToSearch = "";
        String tagsToSearch = "";
        if(intent != null){
            whatToSearch = intent.getStringExtra("extra_what_to_search");
            tagsToSearch = intent.getStringExtra("extra_tags_to_search");
            try {
                // Decoding turns "rock%20music" into "rock music". A missing extra or bad encoding
                // makes decode throw; that is only logged, and the value stays as read.
                whatToSearch = URLDecoder.decode(whatToSearch, "UTF-8");
            }
            catch (Exception e) {
                Log.d("Oblavex", "initFeedViewWithRefreshedData: decoding failed");
            }

            if(leftPanel.searchTagItems!=null && leftPanel.searchTagItems.size()>0)
                leftPanel.searchTagItems.clear();
            if(leftPanel.selectedItems!=null && leftPanel.selectedItems.size()>0)
                leftPanel.selectedItems.clear();
        }

        if(tagsToSearch != null && tagsToSearch.length() > 0){
            // Tag groups are split on "/t/", and each group's levels on "/" or ":". For "a:b/t/c",
            // group "a:b" builds item "a" with selection "a" and item "b" with selection "a:b",
            // and group "c" builds item "c".
            String[] parentTags = tagsToSearch.split("/t/");
            if(parentTags.length >0) {
                for(int looper = 0; looper < parentTags.length; looper++) {
                    String tmpStr = parentTags[looper].replace("/",":");
                    String[] tags = tmpStr.split(":");
                    for(int childLooper = 0; childLooper < tags.length; childLooper++){
                        Aggregation aggregation = new Aggregation();
                        TagItem tagItem = new TagItem(aggregation);
                        // Each item's selection joins all levels up to and including its own with
                        // ":".
                        for(int numberLooper = 0; numberLooper <= childLooper; numberLooper++) {
                            if(tagItem.selection != null && tagItem.selection.length() > 0)
                                tagItem.selection = tagItem.selection + ":" + tags[numberLooper];
                            else
                                tagItem.selection = tags[numberLooper];
                        }
                        tagItem.name = tags[childLooper];
                        tagItem.field = "tag";
                        // Only the deepest level of each group is highlighted and added to the
                        // drawer's selections.
                        if(childLooper == tags.length-1){
                            tagItem.setHighlighted(true);
                            leftPanel.selectedItems.add(tagItem);
                        } else {
                            tagItem.setHighlighted(false);
                        }
                    }
                }
            }
        }
        // When there is text or a tag path, checkSelection is true so the rebuilt tags stay
        // selected. The tag path goes in as the synonyms string.
        if((whatToSearch != null && whatToSearch.length() > 0) || (tagsToSearch != null && tagsToSearch.length() > 0)){
            if(whatToSearch == null || whatToSearch.length() <= 0){
                whatToSearch = "";
                searchView.setIgnoreTextClear(true);
                searchView.setText(whatToSearch, false);
            }
            else {
                searchView.setText(whatToSearch, false);
            }
            String searchType = "all";
            if (loggedIn) {
                searchType = SearchDropDownUtils.getSelectedKey(searchTypeSpinner, searchTypes);
            }
            searchFeed(whatToSearch, searchType, tagsToSearch, false, false, true);
        }else {
            searchView.setIgnoreTextClear(true);
            searchView.setText(whatToSearch, false);
            String searchType = "all";
            String userName = KlUserPref.getInstance(getApplicationContext()).getString("username");
            if (lastQuery != null && lastQuery.length() >0) {
                if(!KlUtils.isEmpty(userName)) {
                    searchType = "feed";
                    searchFeed("", searchType, tagsToSearch, false, true, false);
                }
                else {
                    searchFeed("", searchType, tagsToSearch, true, false, false);
                }
                lastQuery = "";
            } else {
               try {
                    if(!KlUtils.isEmpty(userName)) {
                          searchType = "feed";
                          searchFeed("", searchType, tagsToSearch, false, true, false);
                    }
                    else {
                         searchFeed("", searchType, tagsToSearch, true, false, false);
                    }
                   lastQuery = "";
               }catch (Exception exception){
                   KlLog.e(TAG,"exception occured "+exception.getMessage());
               }
            }
        }
        // Text from the intent is selected in the topic strip and turns synonyms on for the
        // searches that follow.
        if(whatToSearch != null && whatToSearch.length() > 0) {
            topicFragment.selectTopic(whatToSearch);
            useSynonyms = true;
        }
    }

    /**
     * Returns the synonym list of the stored suggestion whose name equals the query, ignoring
     * case, with the last match winning. With no stored list or no match it returns a new empty
     * list.
     */
    public ArrayList<String> getSynonyms(String queryString){
        ArrayList<String> synInfo = new ArrayList<>();
        SuggestResultList suggestedList = loadSuggestions();
        for (int looper=0; suggestedList != null && looper<suggestedList.data.size(); looper++)
        {
            if (queryString.equalsIgnoreCase(suggestedList.data.get(looper).name))
            {
                synInfo = suggestedList.data.get(looper).syn;
            }
        }
        return synInfo;
    }

    @Override
    protected void onItemRemoved(int groupPosition, int position) {
        feedFragment.getAdapter().removeItemOrGroup(groupPosition, position);
    }

    /**
     * Full screen hides the app-bar container, the action bar, and the bottom or signup bar that
     * matches the login state. It also removes the content's scrolling behavior so the video fills
     * the screen. Leaving full screen undoes each step, with the app bar collapsed.
     */
    public void setVideoFullScreen(final int index, final boolean isFullScreen) {

        KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
        klAnalyticsData.setAct("event-feed-openvideoinfullscreen");
        KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);

        appBarContainer.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

        if(loggedIn)
            bottomControls.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

        if(!loggedIn)
            signupContainer.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);


        final FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content);
        CoordinatorLayout.LayoutParams contentLayoutParams = (CoordinatorLayout.LayoutParams) contentLayout.getLayoutParams();
        if (isFullScreen) {
            appBarLayout.setExpanded(false, false);
            getSupportActionBar().hide();
            appBarLayout.setVisibility(View.GONE);
            contentLayoutParams.setBehavior(null);
            contentLayout.requestLayout();
        } else {
            getSupportActionBar().show();
            appBarLayout.setExpanded(false, false);
            appBarLayout.setVisibility(View.VISIBLE);
            contentLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            contentLayout.requestLayout();
        }

        // Wait for one loop cycle completing overall layout passes and then set
        // visibility to the exposed title button
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                feedFragment.setTitleVisibility(index, isFullScreen);
            }
        });
    }

    /**
     * Registered with the application's LocalBroadcastManager after a new item is added (request
     * code 101), and unregistered in every onPause.
     */
    public void registerThumbsReceiver(Context context){
        IntentFilter thumbsIntentFilter = new IntentFilter("com.oblavex.app.UPDATE_LOCAL_THUMBS");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(thumbsBroadcastReceiver, thumbsIntentFilter);
    }

    private BroadcastReceiver thumbsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String kId = "";
            String thumbsFilePath = "";
            if("com.oblavex.app.UPDATE_LOCAL_THUMBS".equals(action)){
                kId = intent.getStringExtra("extra_oblavex_id");
                thumbsFilePath = intent.getStringExtra("extra_thumbs_url");
                // Only the item below the header, where a new item is added, is checked. Broadcasts
                // for other ids are ignored.
                OblavexData oblavexData = feedFragment.getAdapter().getItemAt(1);
                // The thumbnail changes only when the id matches that item and a path was sent;
                // the item is then redrawn in place.
                if(kId != null && oblavexData != null && kId.equals(oblavexData.id) && thumbsFilePath != null){
                    oblavexData.thumbnail = thumbsFilePath;
                    feedFragment.getAdapter().updateItem(1, oblavexData);
                }
            }
        }
    };

    @Override
    public void onSuccess2(Object obj) {
        KlLog.d(TAG,"------- RESULT of Get Oblavex Search ===" + obj.toString() );
        OblavexResult oblavexSearch = (OblavexResult) obj;
        if (oblavexSearch.getStatus().equalsIgnoreCase("success")) {
            List<OblavexData> oblavexDataList = oblavexSearch.getData().getFeedResults();
            List<Aggregation> aggregationList = oblavexSearch.getData().getAggregations();
            if (KlUserPref.getInstance(getApplicationContext()).getString("_id") != null) {
                leftPanel.setAggregations(aggregationList, false);
            } else {
                leftPanel.setAggregations(aggregationList, false);
            }
            if(oblavexDataList.isEmpty()){
                feedFragment.getAdapter().hideLoadingFooter();
                feedFragment.setRefreshing(false);
                new KlToast(getApplicationContext(), getResources().getString(R.string.no_record_found)).show();
            } else {
                feedFragment.insertItems(oblavexDataList);
                if(oblavexDataList.isEmpty() || oblavexDataList.size() < pageSize) {
                    feedFragment.getAdapter().hideLoadingFooter();
                    lastPage = true;
                } else {
                    feedFragment.getAdapter().showLoadingFooter();
                }
                feedFragment.setRefreshing(false);
                dragImageView.setState(KlDragableImageView.State.IDLE);
            }
        }
        String querySearch = searchView.getText().toString();
        if(querySearch != null && querySearch.length() > 0) {
            topicFragment.selectTopic(querySearch);
            useSynonyms = true;
        }
        hideProgressDialog();
    }

    /**
     * Reads the JSON under "topicSuggestions" from the default shared preferences and parses it
     * into a SuggestResultList. Callers treat null as no stored list.
     */
    public SuggestResultList loadSuggestions(){
        SharedPreferences editor = PreferenceManager.getDefaultSharedPreferences(this);
        new Gson();
        String json = editor.getString("topicSuggestions", null);
        SuggestResultList obj = KlUtils.getObjectFromJson(json, SuggestResultList.class);
        return obj;
    }

    @Override
    public void onError(String err, String code, String status) {
        hideProgressDialog();
        dragImageView.setState(KlDragableImageView.State.IDLE);
        KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex Search ===" + err);
    }

    @Override
    public void onConnectionChanged(boolean connState) {
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loggedIn) {
            unRegisterKeyboardVisibilityListener(mainContent);
        }
        unregisterThumbsReceiver(getApplicationContext());
    }
    public void unregisterThumbsReceiver(Context context){
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(thumbsBroadcastReceiver);
    }

    /**
     * Asks the server for random suggestions, sized by mPageSize (25 when the setting is absent).
     * It sorts them alphabetically, picks one at random, calls searchRandomSuggestions, and on
     * success searches that topic with its answer sent to this activity.
     */
    public void loadRandomTopic(final String searchQuery, final String searchType, final String synonyms) {

        Map config = AppSettingsData.jsonObjFeeder;
        int size = 25;
        if (null != config && config.containsKey("mPageSize")) {
            size = Integer.valueOf(config.get("mPageSize").toString());
        }
        Map< String, Object > params = new HashMap<>();
        params.put("searchText", "");
        params.put("searchType", "all");
        params.put("size", size);
        params.put("isRandome", true);
        params.put("showinfluencer", false);
        apiClient.searchSuggest(params, new RestCallback() {

            @Override
            public void onSuccess2(Object obj) {

                SuggestResultList suggestResultList = (SuggestResultList) obj;
                // When the answer has no data, nothing further happens.
                if (suggestResultList.data != null) {

                    Collections.sort(suggestResultList.data, new KlUtils.SortByAlphbeticalOrder());

                    List<SuggestResultList.SuggestResult> data = new ArrayList<>();

                    final SuggestResultList.SuggestResult tmpResult = suggestResultList.data.get(new Random().nextInt(suggestResultList.data.size()));

                    Log.d("Oblavex", "---->>>>>>>------>>>>>>---- random search: " + tmpResult.name);
                    apiClient.searchRandomSuggestions(new RestCallback() {
                        @Override
                        public void onSuccess2(Object obj2) {
                                clearSearchFocus();
                                topicFragment.selectTopic(tmpResult.name);
                                lastSearchText = tmpResult.name;
                                useSynonyms = true;
                                // useSynonyms is set, but this first search of the random topic
                                // sends no synonym list.
                                apiClient.searchTagFeed(true, true, false,
                                        null, 0, tmpResult.name, "all", "", FeedScreenActivity.this, false, null);
                        }

                        @Override
                        public void onError(String err, String code, String status) {
                            hideProgressDialog();
                            KlLog.d(TAG, "ERROR -- RESULT of Get Oblavex suggestions ===" + err);
                        }
                    });
                }
            }

            @Override
            public void onError(String err, String code, String status) {
                KlLog.d("Oblavex", "onError :: " + err);
                // A failed suggestion request stops both the progress dialog and the refresh
                // indicator.
                hideProgressDialog();
                feedFragment.setRefreshing(false);
            }
        });
    }

    /**
     * Opens the drawer if it is closed. For logged-out users, "k/" and "oblavex-" deeplink paths
     * lock it closed instead.
     */
    @Override
    public void onDataRefresh() {
        if(loggedIn) {
            if(!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
        else {
            Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null && data.getEncodedPath() != null) {
                String path = data.getEncodedPath().substring(1);
                if (path.startsWith("k/") || path.startsWith("oblavex-")) {
                    setDrawerEnabled(false);
                } else {
                    if(!drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            } else {
                if(!drawerLayout.isDrawerOpen(Gravity.START))  {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if ("edit".equals(bundle.getString("action_mode"))) {
                        OblavexData oblavexInfo = bundle.getParcelable("extra_oblavex_info");
                        FeedAdapter adapter = feedFragment.getAdapter();
                        if (oblavexInfo != null && adapter != null) {
                            OblavexData parentItem = adapter.getItemAt(oblavexInfo.positionInAdapter);
                            // A top-level item is replaced directly. A grouped item has its child
                            // at mGroupPosition replaced, and the parent is then set back at its
                            // position.
                            if (parentItem.mGroups == null || parentItem.mGroups.isEmpty()) {
                                adapter.updateItem(oblavexInfo.positionInAdapter, oblavexInfo);
                            } else {
                                parentItem.mGroups.set(oblavexInfo.mGroupPosition, oblavexInfo);
                                adapter.replaceItem(oblavexInfo.positionInAdapter, parentItem);
                            }
                        }
                    } else {
                        OblavexData oblavexInfo = (OblavexData) data.getExtras().getParcelable("extra_oblavex_info");
                        // A new item starts with counters reset. The thumbs receiver is registered
                        // so a later broadcast can fill in its thumbnail, and the item goes in
                        // directly after the header.
                        oblavexInfo.feedCount = null;
                        oblavexInfo.viewCount = "0";
                        if (feedFragment != null) {
                            registerThumbsReceiver(getApplicationContext());
                            feedFragment.getAdapter().addItemAfterHeader(oblavexInfo);
                            feedFragment.scrollToTop();
                        }
                    }
                }
                break;
            case 102:
                if(feedFragment != null)
                    feedFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 104:
                if(feedFragment != null)
                    feedFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 103:
                // Posted so it runs after the current pass. The screen is rebuilt only if the feed
                // is still empty when details closes.
                mainContent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (feedFragment.getAdapter().isEmpty()) {
                            setupUserState();
                            initFromIntent();
                        }
                    }
                });
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the REST client's session is started again.
        super.onBackPressed();
            if(apiClient!=null){
                apiClient.initSession();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("Oblavex","=============OnCreate FeedScreenActivity=============");
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        firstLoad = true;
        needsRefresh = false;
        setContentView(R.layout.kl_feed_screen_activity_layout);
        KlUtils.lockOrientation(this, true);
        bindViews();
        setupUserState();
        setupListeners();
        Intent intent = getIntent();
        if(KlUtils.isDeeplinkRequired(intent)){
            // The path without its leading slash decides the flag; "/s/rock" becomes "s/rock" and
            // counts as a search deeplink.
            String path = intent.getData().getEncodedPath().substring(1);
            if(path.startsWith("s/") || path.startsWith("search-")){
                isSearchDeeplink = true;
            }
            else{
                isSearchDeeplink = false;
            }

            handleDeeplink(intent);
        }
        else {
            isSearchDeeplink = false;
            // Without a deeplink the drawer is unlocked before the launch search runs.
            setDrawerEnabled(true);
            initFromIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(KlUtils.isDeeplinkRequired(intent)){
            String path = intent.getData().getEncodedPath().substring(1);
            if(path.startsWith("s/") || path.startsWith("search-")){
                isSearchDeeplink = true;
            }
            else{
                isSearchDeeplink = false;
            }
            handleDeeplink(intent);
        }
        else {
            isSearchDeeplink = false;
            setDrawerEnabled(true);
            setupUserState();
            initFromIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Oblavex","============== On Resume Feed Screen Activity ==============");
        // needsRefresh works once: it is cleared whether or not a refresh ran.
        if (needsRefresh)
            refreshFeed();
        needsRefresh = false;
        searchView.setCursorVisible(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // An empty feed on a later resume, outside a search deeplink, searches a random stored
        // topic. firstLoad is cleared afterwards, so only the first resume after onCreate skips
        // this.
        if(feedFragment.getAdapter().isEmpty() && !firstLoad && !isSearchDeeplink){
            Log.d("Oblavex", "onResume: under empty adapter ");
            SuggestResultList suggestedList = loadSuggestions();
            if (suggestedList != null && suggestedList.data != null && !suggestedList.data.isEmpty()) {
                lastSearchText = suggestedList.data.get(new Random().nextInt(suggestedList.data.size())).name;
                topicFragment.selectTopic(lastSearchText);
                runSearch(lastSearchText, false);
            }
        }
        firstLoad = false;
        resetFullScreenViews();
        try {
            if (loggedIn) {
                // While the keyboard is visible the bottom bar hides, and an open comment dialog
                // that is not being removed is told about the change.
                registerKeyboardVisibilityListener(mainContent, new KeyboardStateListener() {
                    @Override
                    public void onKeyboardVisibilityChanged(boolean isVisible) {
                        bottomControls.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                        CommentListFragment relatedDialog = (CommentListFragment) getSupportFragmentManager().findFragmentByTag(CommentListFragment.class.getSimpleName());
                        if (relatedDialog != null && relatedDialog.getDialog() != null && relatedDialog.getDialog().isShowing() && !relatedDialog.isRemoving()) {
                            relatedDialog.onKeyboardEvent(isVisible);
                        }
                    }

                });
            }
        }
        catch(Exception exception){
           Log.d("Oblavex","==== Exception occurs -----"+exception.getMessage());
        }
    }

    @Override
    public void retryPageLoad() {
        if (KlNetworkUtils.isConnected(this)) {
            loadNextPage();
        } else {
            hideProgressDialog();
            Log.d("Oblavex", "----retryPageLoad----HideProgress----");
            feedFragment.getAdapter().setError(true, getResources().getString(R.string.internet_con_err_msg));
        }
    }

    @Override
    public void onFetchAndMoveToNextMediaInGroup(final int position, final OblavexData oblavexData, final KlConstants.GroupAction groupAction, final boolean play) {
        showProgressDialog();
        Log.d("Oblavex", "----onFetchAndMoveToNextMediaInGroup---showprogress----");
        apiClient.fetchCreatorKloojjs(oblavexData, new RestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                hideProgressDialog();
                Log.d("Oblavex", "----onFetchAndMoreToNextMediaInGroup----HideProgress----");
                if (obj != null) {
                    OblavexResult searchResult = (OblavexResult) obj;
                    if (searchResult.getData() != null && searchResult.getData().getFeedResults() != null) {
                        oblavexData.mGroups = searchResult.getData().getFeedResults();
                        Collections.sort(oblavexData.mGroups, new KlUtils.SortByStartTime());
                        Collections.reverse(oblavexData.mGroups);
                        // When mGroupPosition is -1 the groups stay stored on the object, but the
                        // list row is not changed.
                        if (oblavexData.mGroupPosition != -1) {
                            feedFragment.getAdapter().replaceItem(position, oblavexData);
                            feedFragment.refreshItem(position, oblavexData, play);
                        }
                    } else {
                        hideProgressDialog();
                        Log.d("Oblavex","----on Error 4----HideProgress----");
                        // Inside this anonymous callback, onError is its own method, so missing
                        // data only hides progress and logs.
                        onError("Unknown Error", "Error", "Error");
                    }
                }


            }
            @Override
            public void onError(String err, String code, String status) {
                hideProgressDialog();
                Log.d("Oblavex","----on Error 5----HideProgress----");
            }
        });
    }

}
