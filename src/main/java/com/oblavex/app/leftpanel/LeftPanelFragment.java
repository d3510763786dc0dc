/*
 * Shows a filter panel: a header for the viewed user and a RecyclerView of nested filter and tag
 * rows built from server aggregations. setAggregations flattens the aggregation tree on a
 * background thread into displayItems, with flattenAggregations and addChildAggregations recursing
 * depth-first. It then posts to the UI thread, where the adapter takes the list, restoreSelection
 * checks the selected rows and expands their ancestors, and updateGroupExpansion collapses the
 * other groups. Row taps edit selectedItems and report to the TagSelectionListener or
 * TagRemovalListener the host sets; an arrow tap on a tag row with no children goes through the
 * host's AggregationFetcher in loadChildren. The views and adapter come from onCreateView, so it
 * must run before the other public methods.
 */
package com.oblavex.app.leftpanel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.DeeplinkHelper;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.multilevellist.MultiLevelExpIndListAdapter;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.Aggregation;
import com.oblavex.app.domain.bean.feed.OblavexResult;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.usersettings.UserSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The host supplies the fetcher and listeners through the setters; without a listener, row taps
 * change little and report nothing.
 */
public class LeftPanelFragment extends Fragment  {

    private RecyclerView recyclerView;
    private LeftPanelAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<Aggregation> aggregations;
    private OblavexRestClient restClient;

    private TextView userNameText;
    private ImageView userProfileImage;
    public ImageView userSettingsButton;
    public Button refreshButton;
    private ImageButton cancelTagButton;

    public UserData userData;

    private List<TagItem> groupItems;
    private List<TagItem> childItems;


    /**
     * Rows the user has checked, handed as the same live list to both listeners; null until
     * onCreateView creates it.
     */
    public List<TagItem> selectedItems;
    /**
     * Rows whose selection matches one of these, ignoring case, are checked while the list is
     * built; cleared by restoreSelection when the launching intent carries search tags.
     */
    public List<TagItem> searchTagItems;
    /**
     * Gives the header photo a fallback drawable when Glide fails to load it.
     */
    RequestOptions profileImageOptions ;

    private AggregationFetcher aggregationFetcher;
    private TagSelectionListener tagSelectionListener;
    private TagRemovalListener tagRemovalListener;

    /**
     * Flat row list in display order: each parent comes first, then its descendants depth-first.
     * Filled on the tag thread and handed to the adapter on the UI thread.
     */
    private ArrayList<MultiLevelExpIndListAdapter.ExpIndData> displayItems = new ArrayList<MultiLevelExpIndListAdapter.ExpIndData>();
    private List<TagItem> tempItems;

    private List<Integer> savedGroupIds;
    /**
     * Set once: the first aggregation that passes the root test while rootItem is null; later
     * rebuilds keep it. rootItemPosition is the row it took in displayItems during that build.
     */
    public TagItem rootItem;
    public int rootItemPosition;
    /**
     * Visible while setAggregations builds a non-empty list; hidden by the posted UI step.
     */
    private LinearLayout tagFilterProgress;

    /**
     * Walks from positionEnd - 1 down to positionStart + 1, leaving both ends out, and collapses
     * each row that has children. It goes bottom-up because collapsing row i only removes rows
     * below i, so the rows still to be visited keep their indices. Example: start 3, end 8 visits
     * rows 7, 6, 5 and 4.
     */
    private void collapseGroupsInRange(int positionStart, int positionEnd) {
        for (int i = positionEnd - 1; i >= positionStart + 1; i--) {
            TagItem item = (TagItem) adapter.getItemAt(i);
            if(item != null) {
                if (item.getChildren() != null  && !item.getChildren().isEmpty()) {
                    item.setLoading(false);
                    adapter.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Fetches the children of the row at position and inserts them directly under it. The one
     * filter sent carries the row's field and its lowercased selection. isExpanded is passed as
     * the fetcher's checkFlatDuplicate argument.
     */
    private void loadChildren(final int position, final boolean isExpanded) {
        final List filters =  new ArrayList();
        Map<String, String> obj = new HashMap();
        obj.put("fieldName", ((TagItem)adapter.getItemAt(position)).getField() );
        obj.put("fieldValue", ((TagItem)adapter.getItemAt(position)).getSelection().toLowerCase() );
        filters.add(obj);
        // When the stored preference value is null, the request carries "0" as the user id.
        String userId="0";
        KlUserPref klUserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
        if(klUserPref.getString("") != null ){
            userId = klUserPref.getString("");
        }
        // Recorded before the request so the callback can work out how many rows it inserted.
        final int oldSize = adapter.getData().size();
        aggregationFetcher.fetch(filters, userId, klUserPref.getString("username"), false, false, true, isExpanded, new RestCallback() {
            @Override
            public void onSuccess2(Object data) {
                // The row is read again when the response arrives and compared against the
                // response's second level.
                TagItem item = (TagItem) adapter.getItemAt(position);
                List<Aggregation> items = ((OblavexResult)data).getData().getAggregations();
                // For each top-level aggregation in the response, every child whose selection
                // equals the tapped row's selection has its own children inserted from position +
                // 1. The tag and non-tag branches do the same thing.
                if(items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        Aggregation mAggregation = items.get(j);
                        TagItem tmpObject = new TagItem(mAggregation);
                        if (!tmpObject.getField().equals("tag") && !tmpObject.getField().equals("systemtag")){
                            List<Aggregation> mAggregations = mAggregation.getChildren();
                            if (mAggregations.size() > 0) {
                                for(int l=0; l< mAggregations.size(); l++){
                                    Aggregation subAggregation = mAggregations.get(l);
                                    TagItem subObject = new TagItem(subAggregation);

                                    if(subObject.getSelection().equals(item.getSelection())){
                                        List<Aggregation> subAggregations = subAggregation.getChildren();
                                        if(subAggregations.size() > 0){
                                            // addAt true inserts straight into the adapter. A null
                                            // selectedItem with split count -1 turns the
                                            // colon-path matching off.
                                            addChildAggregations(subAggregations, item, position + 1, null, -1, true);
                                        }
                                    }
                                }
                            }
                        } else {
                            List<Aggregation> mAggregations = mAggregation.getChildren();
                            if (mAggregations.size() > 0) {
                                for(int l=0; l< mAggregations.size(); l++){
                                    Aggregation subAggregation = mAggregations.get(l);
                                    TagItem subObject = new TagItem(subAggregation);

                                    if(subObject.getSelection().equals(item.getSelection())){
                                        List<Aggregation> subAggregations = subAggregation.getChildren();
                                        if(subAggregations.size() > 0){
                                            addChildAggregations(subAggregations, item, position + 1, null, -1, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // newSize - oldSize is the number of inserted rows. Example: a row at 5 that gains
                // 3 rows gives collapseGroupsInRange(5, 8), which checks rows 7 and 6.
                int newSize = adapter.getData().size();

                // Collapse the groups that were just inserted below the loaded item.
                collapseGroupsInRange(position,newSize-oldSize+position);

                // Notifications are turned back on before the collapse and expand. That pair
                // re-lays out the group so its new children show.
                adapter.setNotifyOnChange(true);
                adapter.collapseGroup(position);
                adapter.expandGroup(position);
            }

            // An error inserts nothing and leaves the row as it was.
            @Override
            public void onError(String error, String responseCode, String jsonObject) {
            }
        });
    }

    /**
     * Runs bottom-up over the adapter's rows. Rows with children that aren't marked expanded are
     * collapsed. Expanded rows are flagged loading, which the text-click handler then treats as
     * already open. Going from the end keeps the indices of rows not yet visited stable while
     * groups above them collapse.
     */
    private void updateGroupExpansion(List<MultiLevelExpIndListAdapter.ExpIndData> displayItems) {

        for(int i = displayItems.size() - 1 ; i>=0; i-- ) {
            TagItem item = (TagItem) adapter.getItemAt(i);
            if(!item.isExpanded() && item.getChildren().size() > 0) {
                item.setLoading(false);
                adapter.collapseGroup(i);
            } else if(item.isExpanded()) {
                item.setLoading(true);
            }
        }

    }


    /**
     * Turns each aggregation into a loaded top-level row (groupPosition -1), appends it, then
     * appends its descendants right after it with split count 1.
     */
    private void flattenAggregations(List<Aggregation> aggregations, TagItem selectedItem) {

        if(aggregations.size() > 0) {
            for (int i = 0; i < aggregations.size(); i++) {
                final Aggregation aggregation = aggregations.get(i);
                final TagItem obj = new TagItem(aggregation);



                obj.setLoaded(true);
                obj.setGroupPosition(-1);

                if (searchTagItems.size() > 0) {
                    for (int j = 0; j < searchTagItems.size(); j++) {

                        if (obj.getSelection().equalsIgnoreCase(searchTagItems.get(j).selection)) {
                            obj.setChecked(true);
                            // index is the row's position plus one: with 4 rows already present,
                            // the row goes to index 4 and index becomes 5.
                            obj.index = displayItems.size() + 1;

                        }
                    }
                }
                displayItems.add(obj);
                // The size after the append is the index where this row's first child will go.
                final int groupPosition = displayItems.size();
                if (aggregation.getChildren() != null && aggregation.getChildren().size() > 0) {
                    addChildAggregations(aggregation.getChildren(), obj, groupPosition, selectedItem, 1, false);
                }
            }
        }
    }


    /**
     * Depth-first builder for one level of children under obj. Each aggregation becomes a row that
     * is matched against searchTagItems, optionally placed in the list, linked to obj as a child,
     * and then recursed into. groupPosition is the list index for the next row, and -1 places
     * nothing. splitCountArg tracks how far down selectedItem's colon path the names have matched.
     */
    private void addChildAggregations(final List<Aggregation> aggregations, final TagItem obj, int groupPosition, final TagItem selectedItem, int splitCountArg, boolean addAt ) {


        int tempPosition = groupPosition - 1;
        int tmpSplitCount = splitCountArg;
        if(aggregations.size() > 0) {
            for (int j = 0; j < aggregations.size(); j++) {
                final Aggregation mAggregation = aggregations.get(j);
                final TagItem tmpObject = new TagItem(mAggregation);


                if(tmpObject.field.equalsIgnoreCase("tag") || tmpObject.field.equalsIgnoreCase("systemtag")
                        || tmpObject.field.equalsIgnoreCase("clientTagpath")) {
                    // Tag-type rows get a random five-digit sequence. Children find their parent
                    // by setting groupPosition to its sequence, which is the link restoreSelection
                    // follows upward.
                    tmpObject.setGroupPosition(obj.getSequence());
                    tmpObject.setSequence(generateRandomId());
                }

                if(searchTagItems.size() > 0) {
                    for (int k=0; k < searchTagItems.size(); k++) {
                        if(tmpObject.getSelection().equalsIgnoreCase(searchTagItems.get(k).selection)) {

                            // index records the list slot where this child is placed.
                            tmpObject.index = groupPosition;
                            tmpObject.setChecked(true);
                            selectedItems.add(tmpObject);
                        }
                    }
                }


                // Advances along the selected item's colon path when this row's name equals the
                // next segment. Example: selection "a:b:c" with split count 1 compares the name to
                // "b" and moves to 2 on a match. Segment 2 is never compared because 2 < 2 fails.
                // The advanced count goes to the recursion, not to later siblings.
                if(selectedItems.size() > 0 && selectedItem != null && selectedItem.toString().contains(":")) {
                    String [] splitObjs = selectedItem.getSelection().split(":");
                    if(tmpSplitCount < splitObjs.length - 1) {

                        String param = splitObjs[tmpSplitCount];
                        if(tmpObject.getName() !=null && tmpObject.getName().equals(param)) {
                            tmpSplitCount++;
                        }
                    }
                }

                if(groupPosition != -1) {

                    // false appends to displayItems during the background build. true inserts into
                    // the live adapter at groupPosition, as loadChildren needs.
                    if(!addAt)
                        displayItems.add(displayItems.size(), tmpObject);
                    else
                        adapter.addAt(groupPosition, tmpObject);                }

                obj.setHasChildren(true);
                // This overwrites any groupPosition set earlier with the parent's sequence, so
                // every child links to obj.
                tmpObject.setGroupPosition(obj.getSequence());
                obj.addChild(tmpObject);
                // The next sibling's slot moves by one; the recursion below gets its own copy of
                // the value.
                groupPosition++;
                if (mAggregation.getChildren() != null && mAggregation.getChildren().size() > 0) {
                    addChildAggregations(mAggregation.getChildren(), tmpObject, groupPosition, selectedItem, tmpSplitCount, addAt);
                }
            }
        }
    }//end of addChild

    // Marks the selected items and expands their parent chain in the list.
    private void restoreSelection() {
        // Only selected rows need restoring, and only once the adapter holds rows. The method must
        // therefore run after adapter.addAll.
        if (selectedItems == null || selectedItems.size() == 0) return;

        List<MultiLevelExpIndListAdapter.ExpIndData> displayItems = adapter.getItems();
        if (displayItems == null || displayItems.isEmpty()) return;

        // A copy: this runs on the UI thread while a tag thread may add to the list (addChildAggregations).
        for(TagItem selecteditem : new ArrayList<>(selectedItems)) {

            if (selecteditem == null) continue;

            int groupPosition = -1;

            // Tag-type selections are matched by selection text, ignoring case. The stored entry
            // is swapped for the displayed row object, so later checks and removals act on what is
            // on screen. With several matches, the last one wins.
            if (selecteditem.field.equalsIgnoreCase("systemtag") || selecteditem.field.equalsIgnoreCase("tag") || selecteditem.field.equalsIgnoreCase("clientTagpath")) {
            for (int i = 0; i < displayItems.size(); i++) {
               TagItem item = (TagItem)displayItems.get(i);

                if(item.selection != null && item.selection.equalsIgnoreCase(selecteditem.selection)) {

                    selectedItems.set(selectedItems.indexOf(selecteditem), item);
                    groupPosition = i;
                }
            }
            } else {
                // Other selections are looked up with indexOf, which depends on TagItem's equals.
                groupPosition = displayItems.indexOf(selecteditem);
            }

            if (groupPosition == -1) continue;

            TagItem obj = (TagItem)displayItems.get(groupPosition);
            TagItem tmpObject = obj;
            Log.d("", "++++++ Tmp selected object name ++++++" + tmpObject.name);
            Log.d("", "++++++ Tmp selected object selection ++++++" + tmpObject.selection);
            tmpObject.setChecked(true);
            tmpObject.setExpanded(true);
            // Walks upward from the selected row. A row whose sequence equals the current item's
            // groupPosition is its parent: it is expanded, flagged loading and becomes the current
            // item, and other rows are passed over. Example: a child at 6 with groupPosition 12345
            // and a row at 4 with sequence 12345 expands row 4, then the search goes on for row
            // 4's parent. The walk stops at index 0 or at a loaded item with a null selection.
            while (groupPosition >= 0) {
                TagItem itemObj = (TagItem)adapter.getItemAt(groupPosition);
                if(tmpObject.isLoaded() && tmpObject.getSelection() == null) {
                    itemObj.setExpanded(true);
                    break;
                }
                obj = (TagItem) displayItems.get(groupPosition);
                if (tmpObject.getGroupPosition() == obj.getSequence()) {
                    Log.d("", "++++++ child object ++++++" + obj.name);

                    obj.setExpanded(true);
                    obj.setLoading(true);

                } else {
                    obj = tmpObject;

                }
                tmpObject = obj;
                groupPosition--;
            }
        }

        // Search tags from the launching intent are applied only once: after this build they are
        // dropped, so the next rebuild won't check them again. getActivity() must be non-null
        // here.
        final Intent intent = getActivity().getIntent();
        if (intent != null) {
            final String tagsToSearch = intent.getStringExtra("extra_tags_to_search");

            if (tagsToSearch != null && tagsToSearch.length() > 0) {
                searchTagItems.clear();
            }
        }

    }

    /**
     * Always returns five digits, 10000 to 99999: nextInt gives 0 to 89999, and 10000 is added.
     */
    public int generateRandomId() {
        Random rand = new Random();

        // Obtain a number between [0 - 89999].
        int n = rand.nextInt(90000);
        return n + 10000;
    }

    /**
     * Fills the header. When the bound user's id equals the id stored in KlUserPref, it uses the
     * stored names and photo. Otherwise it uses userData's username and photo. With no username,
     * it shows "Filters" and hides the photo and the settings button. A null argument just clears
     * userData and leaves the views as they were.
     */
    public void bindUserHeader(UserData data) {

        this.userData = data;
        if(userData != null){

            KlUserPref klUserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
            if(userData._id != null && userData._id.equals(klUserPref.getString(""))) {

                if (klUserPref.getString("username") != null) {
                    String title = klUserPref.getString("firstname");
                    // A missing first name falls back to the stored name. A last name is appended
                    // only when there is a first name, so first "Ana" with last "Ruiz" becomes
                    // "Ana Ruiz".
                    if (KlUtils.isEmpty(title)) {
                        title = klUserPref.getString("name");
                    }else if(!KlUtils.isEmpty(klUserPref.getString("lastname"))){
                        title += " " +klUserPref.getString("lastname");
                    }
                    userNameText.setText(title);
                    userProfileImage.setVisibility(View.VISIBLE);
                    userSettingsButton.setVisibility(View.VISIBLE);
                    Glide.with(FacebookSdk.getApplicationContext()).applyDefaultRequestOptions(profileImageOptions)
                            .load("https://storage.googleapis.com/example-user-profile-img/" + klUserPref.getString("photoUrl"))
                            .into(userProfileImage);

                } else {
                    userNameText.setText("Filters");
                    userProfileImage.setVisibility(View.GONE);
                    userSettingsButton.setVisibility(View.GONE);
                }
            }else{
                if(userData.username != null){
                    String title = userData.username + "'s Filter";
                    userNameText.setText(title);
                    userProfileImage.setVisibility(View.VISIBLE);
                    userSettingsButton.setVisibility(View.VISIBLE);
                    Glide.with(FacebookSdk.getApplicationContext()).applyDefaultRequestOptions(profileImageOptions)
                            .load("https://storage.googleapis.com/example-user-profile-img/" + userData.photoUrl)
                            .into(userProfileImage);
                }else{
                    userNameText.setText("Filters");
                    userProfileImage.setVisibility(View.GONE);
                    userSettingsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setTagRemovalListener(TagRemovalListener listener){
        tagRemovalListener = listener;
    }

    public void setTagSelectionListener(TagSelectionListener listener) {
        this.tagSelectionListener = listener;
    }

    public void setAggregationFetcher(AggregationFetcher fetcher) {
        this.aggregationFetcher = fetcher;
    }

    /**
     * true clears every selection and hides refresh; false only shows refresh and keeps the
     * selections.
     */
    public void resetSelection(Boolean isRefresh) {

        if(isRefresh){
            selectedItems.clear();
            refreshButton.setVisibility(View.GONE);

        }else{
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the previous rows on the UI thread, then rebuilds on a new thread each call.
     * newAggregations must be non-null, and the field keeps a reference to the caller's list.
     * select adds the root row to selectedItems when the root is first found.
     */
    public void setAggregations(final List<Aggregation> newAggregations, final boolean select) {
        if(aggregations != null)
            aggregations.clear();
        else
         aggregations = new ArrayList<>();
        adapter.clear();
        adapter.notifyDataSetChanged();

        if (newAggregations.size() > 0) {
            tagFilterProgress.setVisibility(View.VISIBLE);
        }

        // Cleared before the thread starts, because the thread appends to this list and the posted
        // step hands it to the adapter.
        displayItems.clear();
        // Builds the flattened tag list off the UI thread.
        Runnable tagJob = new Runnable() {
            @Override
            public  void run(){
                LeftPanelFragment.this.aggregations = newAggregations;

                List<Aggregation> aggregationList = new ArrayList<>();
                groupItems = new ArrayList<>();
                childItems = new ArrayList<>();

                // At most one separator row per build. A systemtag group inserts it the first time
                // it appears; a tag group inserts it only while the refresh button is visible.
                boolean insertSeparator = true;
                for (int k = 0; k < aggregations.size(); k++) {
                    Aggregation aggregation = aggregations.get(k);
                    TagItem currentItem = new TagItem(aggregations.get(k));
                    currentItem.setLoaded(true);
                    currentItem.setGroupPosition(-1);
                    // Tag groups themselves get no row; their children become top-level rows. The
                    // first selected item is the reference for colon-path matching, or the group
                    // item when nothing is selected.
                    if (currentItem.getField().equals("systemtag")) {

                        if(insertSeparator) {
                            TagItem separatorItem =  new TagItem("","");
                            separatorItem.setSeparator(true);
                            displayItems.add(separatorItem);
                            insertSeparator = false;
                        }
                        List<Aggregation> children = aggregation.getChildren();
                        if (children.size() > 0) {
                            if(selectedItems.size() > 0 )
                                flattenAggregations(children, selectedItems.get(0));
                            else
                                flattenAggregations(children, currentItem);
                        }

                    } else if (currentItem.getField().equals("tag")) {

                        if(insertSeparator && refreshButton.getVisibility() == View.VISIBLE) {
                            TagItem separatorItem =  new TagItem("","");
                            separatorItem.setSeparator(true);
                            displayItems.add(separatorItem);
                            insertSeparator = false;
                        }
                        List<Aggregation> children = aggregation.getChildren();
                        if (children.size() > 0) {
                            if(selectedItems.size() > 0 )
                                flattenAggregations(children, selectedItems.get(0));
                            else
                                flattenAggregations(children, currentItem);
                        }
                    } else {

                        // The first aggregation that passes this test becomes the root.
                        // rootItemPosition is the current size, which is the index the row gets
                        // when it is appended below.
                        if(rootItem == null && aggregation.getField().equals("")) {
                            rootItem = currentItem;
                            rootItemPosition = displayItems.size();
                            if(select)
                                selectedItems.add(currentItem);
                        }

                        List<Aggregation> children = aggregation.getChildren();
                        if (children.size() > 0) {

                            // A group whose selection matches any selected item's is marked
                            // expanded and loading, so restoreSelection and updateGroupExpansion
                            // leave it open.
                            if(selectedItems.size() > 0) {
                                for(int m = 0 ; m < selectedItems.size(); m++) {

                                    if(selectedItems.get(m).field == "Tag") {
                                        if(selectedItems.get(m).selection == currentItem.selection) {
                                            currentItem.setGroupPosition(-1);
                                            currentItem.setExpanded(true);
                                            currentItem.setLoading(true);
                                        }
                                    } else if(selectedItems.get(m).field.equalsIgnoreCase("clientTagpath")) {
                                        if(selectedItems.get(m).selection == currentItem.selection) {
                                            currentItem.setGroupPosition(-1);
                                            currentItem.setExpanded(true);
                                            currentItem.setLoading(true);
                                        }
                                    } else {
                                        if(selectedItems.get(m).selection == currentItem.selection) {
                                            currentItem.setGroupPosition(-1);
                                            currentItem.setExpanded(true);
                                            currentItem.setLoading(true);
                                        }
                                    }
                                }

                                displayItems.add(currentItem);

                                // displayItems.size() after the append is the index just past the
                                // parent, where its first child goes.
                                addChildAggregations(children, currentItem, displayItems.size(), null, -1, false);
                            } else {
                                currentItem.setGroupPosition(-1);
                                displayItems.add(currentItem);
                                addChildAggregations(children, currentItem, displayItems.size(), null, - 1, false);
                            }
                        } else {
                            // A group without children is added as a single row.
                            displayItems.add(currentItem);
                        }
                    }
                }


                // The list is handed to the adapter on the UI thread, which also draws and changes it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Notifications stay off while rows are added and selections restored, and
                        // one notifyDataSetChanged redraws at the end. restoreSelection must run
                        // before updateGroupExpansion: the collapse pass keeps open only rows
                        // already marked expanded, so swapping them would collapse the selected
                        // chains.
                        adapter.setNotifyOnChange(false);
                        adapter.addAll(displayItems);
                        restoreSelection();
                        adapter.setNotifyOnChange(true);
                        updateGroupExpansion(adapter.getItems());
                        adapter.notifyDataSetChanged();
                        tagFilterProgress.setVisibility(View.GONE);

                    }
                });

            }
        };
        new Thread(tagJob).start();

    }

    /**
     * Only acts when a root exists and a selection listener is set. It sets the root row's check
     * state to newValue, adds the row to selectedItems and redraws just that row, without
     * notifying the listener.
     */
    public void markRootSelected(boolean newValue) {
        if(rootItem != null) {
            refreshButton.setVisibility(View.VISIBLE);
            if (tagSelectionListener != null) {

                if(adapter.getItemAt(rootItemPosition) != null) {
                    ((TagItem) adapter.getItemAt(rootItemPosition)).setChecked(newValue);
                    selectedItems.add(((TagItem) adapter.getItemAt(rootItemPosition)));
                    adapter.notifyItemChanged(rootItemPosition);
                }
            }
        }

    }
    /**
     * Like markRootSelected, but always checks the root row and reports it to the listener with
     * isSearchSession false.
     */
    public void selectRootItem() {
        TagItem item = this.rootItem;
        if(item != null) {
            item = this.rootItem;
            refreshButton.setVisibility(View.VISIBLE);
            if (tagSelectionListener != null) {

                if(adapter.getItemAt(rootItemPosition) != null) {
                    ((TagItem) adapter.getItemAt(rootItemPosition)).setChecked(true);
                    selectedItems.add(((TagItem) adapter.getItemAt(rootItemPosition)));
                    tagSelectionListener.onTagSelected((TagItem) adapter.getItemAt(rootItemPosition), rootItemPosition, false, selectedItems);
                }
            }
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, the adapter and every click handler, and restores saved expanded
        // groups. Everything else in the class relies on what is created here.
        final View view = inflater.inflate(R.layout.kl_leftpanel_fragment_layout,container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.content_recyclerview);
        recyclerView.setHasFixedSize(true);

        // Change animations are switched off, then the animator is removed entirely, so expanding
        // and collapsing groups redraws without animation.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setItemAnimator(null);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        restClient = new OblavexRestClient(FacebookSdk.getApplicationContext());

        userNameText = (TextView) view.findViewById(R.id.txtViewUserName);
        refreshButton = (Button) view.findViewById(R.id.imgBtnRefresh);
        cancelTagButton = (ImageButton) view.findViewById(R.id.imgBtnTagCancel);
        // Shared with the tag thread of setAggregations.
        selectedItems = Collections.synchronizedList(new ArrayList<TagItem>());
        // Lists the later code reads; they must exist before setAggregations or restoreSelection
        // runs.
        tempItems = new ArrayList<TagItem>();
        savedGroupIds = new ArrayList<>();
        searchTagItems = new ArrayList<TagItem>();

        userProfileImage = (ImageView) view.findViewById(R.id.imgViewUserProfile);
        userSettingsButton = (ImageView) view.findViewById(R.id.imgViewUserSettings);
        tagFilterProgress = (LinearLayout) view.findViewById(R.id.tag_filter_progress);

        // Opens the viewed user's page through a deep-link path. userData must be set before the
        // tap.
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a path, as in a link: DeeplinkHelper drops its leading "/"
                String path = "/"+userData.username;
                Intent intent1 = new Intent();
                intent1.setData(Uri.parse(path));
                DeeplinkHelper.navigateTo(getActivity(), intent1, null);
            }
        });
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a path, as in a link: DeeplinkHelper drops its leading "/"
                String path = "/"+userData.username;
                Intent intent1 = new Intent();
                intent1.setData(Uri.parse(path));
                DeeplinkHelper.navigateTo(getActivity(), intent1, null);
            }
        });
        // Shared by every header photo load in this class.
        profileImageOptions = new RequestOptions();
        profileImageOptions.error(R.drawable.ic_oblavex_user_24dp);
        // Logs the tap. When a selection listener exists, it hides itself, empties selectedItems
        // and reports a null tag at index 0 with isSearchSession true.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KlAnalyticsData klAnalyticsBean = new KlAnalyticsData();
                klAnalyticsBean.setAct("btn-leftpanel-refreshtags");

                KlAnalytics.captureKlAnalytics(FacebookSdk.getApplicationContext(), klAnalyticsBean);

                if(tagSelectionListener != null) {
                    refreshButton.setVisibility(View.GONE);
                    selectedItems.clear();
                    tagSelectionListener.onTagSelected(null, 0, true, selectedItems);
                }
            }
        });

        // Binds the header for userData set before the view existed, with the same rules as
        // bindUserHeader. Here userData._id must be non-null.
        if(userData != null) {

            KlUserPref klUserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
            if(userData._id.equals(klUserPref.getString(""))) {
                if (klUserPref.getString("username") != null) {
                    String title = klUserPref.getString("firstname");
                    if (KlUtils.isEmpty(title)) {
                        title = klUserPref.getString("name");
                    }else if(!KlUtils.isEmpty(klUserPref.getString("lastname"))){
                        title += " " +klUserPref.getString("lastname");
                    }
                    userNameText.setText(title);
                    userProfileImage.setVisibility(View.VISIBLE);
                    userSettingsButton.setVisibility(View.VISIBLE);
                    Glide.with(FacebookSdk.getApplicationContext()).applyDefaultRequestOptions(profileImageOptions)
                            .load("https://storage.googleapis.com/example-user-profile-img/" + klUserPref.getString("photoUrl"))
                            .into(userProfileImage);

                } else {
                    userNameText.setText("Filters");
                    userProfileImage.setVisibility(View.GONE);
                    userSettingsButton.setVisibility(View.GONE);
                }
            } else{
                if(userData.username != null){
                    String title = userData.username + "'s Filter";
                    userNameText.setText(title);
                    userProfileImage.setVisibility(View.VISIBLE);
                    userSettingsButton.setVisibility(View.VISIBLE);
                    Glide.with(FacebookSdk.getApplicationContext()).applyDefaultRequestOptions(profileImageOptions)
                            .load("https://storage.googleapis.com/example-user-profile-img/" + userData.photoUrl)
                            .into(userProfileImage);
                }else{
                    userNameText.setText("Filters");
                    userProfileImage.setVisibility(View.GONE);
                    userSettingsButton.setVisibility(View.GONE);
                }
            }
        }
        // Logs the tap, calls onConnectionChanged(false) on the host, which must be a
        // BaseOblavexActivity, and opens user settings.
        userSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KlAnalyticsData klAnalyticsBean = new KlAnalyticsData();
                klAnalyticsBean.setAct("btn-leftpanel-openusersettings");
                KlAnalytics.captureKlAnalytics(FacebookSdk.getApplicationContext(), klAnalyticsBean);

                ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                Intent intent = new Intent(getActivity(), UserSettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });

            // Tapping a row body toggles the group at that row's adapter position.
            adapter = new LeftPanelAdapter(getActivity(), new View.OnClickListener() {
                public void onClick(View v) {
                    final int itemPosition = recyclerView.getChildAdapterPosition(v);
                    adapter.toggleGroup(itemPosition, null);
                }

            });
            recyclerView.setAdapter(adapter);

            // Tag and systemtag rows with no children loaded yet fetch them through loadChildren.
            // All other rows just toggle.
            adapter.setArrowClickListener(new LeftPanelAdapter.OnTagArrowClickListener() {
                @Override
                public void onArrowClick(View view, int selectedIndex) {

                    String itemField = ((TagItem)adapter.getItemAt(selectedIndex)).getField();

                    if(itemField.equals("systemtag") || itemField.equals("tag") ) {
                        if(((TagItem)adapter.getItemAt(selectedIndex)).getChildren().size() > 0) {
                        adapter.toggleGroup(selectedIndex,view);
                        } else {
                            loadChildren(selectedIndex, true);
                        }
                    } else {
                        adapter.toggleGroup(selectedIndex,view);
                    }
                }
            });

        // Tag rows that aren't highlighted become the selection and are reported. Highlighted tag
        // rows only notify the host activity.
        adapter.setTextClickListener(new LeftPanelAdapter.OnTextClickListener() {
                @Override
                public void onTextClick(View view, int selectedIndex, Boolean isChecked) {
                    TagItem item = ((TagItem)adapter.getItemAt(selectedIndex));
                    if(item.getField().equalsIgnoreCase("systemtag") || item.getField().equalsIgnoreCase("tag")) {
                        if(!((TagItem)adapter.getItemAt(selectedIndex)).isHighlighted()){

                            refreshButton.setVisibility(View.VISIBLE);
                            if(tagSelectionListener != null){
                                ((TagItem)adapter.getItemAt(selectedIndex)).setChecked(true);
                                // Each selected tag that overlaps the tapped one gives way to it.
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    // Overlap means either selection contains the other. Example:
                                    // with "travel:europe" selected, tapping "travel" removes it.
                                    // remove(i--) re-tests slot i, which now holds the next
                                    // element.
                                    if (selectedItems.get(i).selection.contains(item.selection) || item.selection.contains(selectedItems.get(i).selection)) {
                                        selectedItems.remove(i--);
                                    }
                                }
                                selectedItems.add((TagItem)adapter.getItemAt(selectedIndex));
                                ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                                tagSelectionListener.onTagSelected((TagItem)adapter.getItemAt(selectedIndex), selectedIndex, isChecked, selectedItems);
                            }
                        } else {
                            ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                        }
                    }else if(item.getField().equalsIgnoreCase("") || item.getField().equalsIgnoreCase("mylike")
                            || item.getField().equalsIgnoreCase("mycomment") || item.getField().equalsIgnoreCase("sharedTo")
                            || item.getField().equalsIgnoreCase("sharedBy") || item.getField().equalsIgnoreCase("followingTo")) {
                        // Rows with children only open and are not selected; a row already flagged
                        // loading just gets a redraw. Rows without children are checked, added and
                        // reported like tag rows, but without removing overlaps.
                        if(item.getChildren().size() > 0)  {
                            if (!item.isLoading()) adapter.expandGroup(selectedIndex);
                            else adapter.notifyDataSetChanged();
                        } else {

                    refreshButton.setVisibility(View.VISIBLE);
                    if(tagSelectionListener != null){
                       ((TagItem)adapter.getItemAt(selectedIndex)).setChecked(true);
                        selectedItems.add((TagItem)adapter.getItemAt(selectedIndex));
                            ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                        tagSelectionListener.onTagSelected((TagItem) adapter.getItemAt(selectedIndex), selectedIndex, isChecked,selectedItems);
                    }
                }

                    } else if(item.getField().equalsIgnoreCase("clientTagpath")) {
                        // clientTagpath rows are added to the selection without the overlap
                        // removal that tag rows get.
                        refreshButton.setVisibility(View.VISIBLE);
                        if (tagSelectionListener != null) {
                            ((TagItem) adapter.getItemAt(selectedIndex)).setChecked(true);
                            selectedItems.add((TagItem) adapter.getItemAt(selectedIndex));
                            ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                            tagSelectionListener.onTagSelected((TagItem) adapter.getItemAt(selectedIndex), selectedIndex, isChecked, selectedItems);
                        }
                    }
                }
            });

            // The analytics event is sent on every cancel, with the tag name only when a removal
            // listener is set. Only then is the row unchecked, removed from selectedItems and
            // reported. Refresh hides once no selection is left.
            adapter.setCancelClickListener(new LeftPanelAdapter.OnTagCancelListener() {
                @Override
                public void onCancelClick(View view, int selectedIndex, Boolean isChecked) {

                    KlAnalyticsData klAnalyticsBean = new KlAnalyticsData();
                    klAnalyticsBean.setAct("btn-leftpanel-cancelselectedtag");

                    if (tagRemovalListener != null) {
                        ((TagItem)adapter.getItemAt(selectedIndex)).setChecked(false);
                        selectedItems.remove((TagItem) adapter.getItemAt(selectedIndex));
                        if (selectedItems.size() <= 0) {
                            refreshButton.setVisibility(View.GONE);
                        }

                        JSONObject details = new JSONObject();
                        TagItem item = (TagItem)(TagItem) adapter.getItemAt(selectedIndex);
                        // If building the details fails, the event is still sent, just without
                        // details.
                        try {
                            details.put("tagName", item.getName());
                            klAnalyticsBean.setOtherData(details.toString());
                        }catch (Exception e){

                        }
                        ((BaseOblavexActivity) getActivity()).onConnectionChanged(false);
                        tagRemovalListener.onTagRemoved((TagItem) adapter.getItemAt(selectedIndex), selectedIndex, isChecked, selectedItems );
                    }

                    KlAnalytics.captureKlAnalytics(FacebookSdk.getApplicationContext(), klAnalyticsBean);

                }
            });

        // Runs after the adapter exists, because the saved expanded groups are restored into it.
        if (savedInstanceState != null) {
            ArrayList<Integer> groupIds = savedInstanceState.getIntegerArrayList("groups_key");
            adapter.restoreGroups(groupIds);
        }
        return view;
    }

    /**
     * Implemented by the host. loadChildren passes one field and value filter map and asks for
     * children.
     */
    public interface AggregationFetcher{
        void fetch(List filters, String userId, String username, Boolean updateAggregation, Boolean groupKl, Boolean getChildren, Boolean checkFlatDuplicate, RestCallback callback);
    }

    /**
     * selectedTags is the fragment's live selection list, with the removed row already taken out.
     */
    public interface TagRemovalListener{
        void onTagRemoved(TagItem tag, int selectedIndex, Boolean isSearchSession, List<TagItem> selectedTags);
    }

    /**
     * tag is null after refresh; otherwise selectedTags already holds the newly selected row.
     */
    public interface TagSelectionListener {
        void onTagSelected(TagItem tag, int selectedIndex, Boolean isSearchSession, List<TagItem> selectedTags);
    }
} //end of class
