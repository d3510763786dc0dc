/*
 * Shows topic suggestions as a horizontal list with at most one highlighted topic, fetched once
 * the view exists and appended into a SearchTopicAdapter. Selection is kept in two places: each
 * item's isSelected flag, which the row holder draws, and the fragment's selectedName and
 * selectedPosition, where an empty name and -1 mean nothing is chosen. Taps move the highlight and
 * then pass the topic on to the TopicClickListener. selectTopic and clearSelection let the host
 * change the highlight without that callback.
 */
package com.oblavex.app.searchtopic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTopicFragment extends Fragment
{
    private Context context;
    private RecyclerView recyclerView;
    private SearchTopicAdapter adapter;
    private String selectedName;
    private int selectedPosition;
    private TopicClickListener listener;
    private View rootView;
    OblavexRestClient restClient;

    public SearchTopicFragment() {
    }

    public void loadTopicSuggestions() {
        // Defaults to 25 rows; a "mPageSize" setting replaces it if present, and a value that is
        // not an integer string makes Integer.valueOf throw NumberFormatException.
        int pageSize = 25;
            if (AppSettingsData.jsonObjFeeder != null && AppSettingsData.jsonObjFeeder.containsKey("mPageSize")){
                pageSize = Integer.valueOf(AppSettingsData.jsonObjFeeder.get("mPageSize").toString()).intValue();
            }
        Map<String,Object> queryDataForSearch = new HashMap<String, Object>();
        // An empty search text with type "all" asks for general suggestions rather than matches
        // for a query.
        queryDataForSearch.put("searchText", "");
        queryDataForSearch.put("searchType", "all");
        queryDataForSearch.put("size", pageSize);
        queryDataForSearch.put("isRandome",false);
        queryDataForSearch.put("showinfluencer",false);
        restClient.searchSuggest(queryDataForSearch, new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                SuggestResultList suggestResultList = (SuggestResultList) result;
                KlLog.d("Nuvora","Onsucess :: "+suggestResultList);

                // A response without data leaves the list as it is, but the whole result is still
                // stored below.
                if(suggestResultList.data != null)
                    adapter.addItems(suggestResultList.data);

                /*Store the suggested list in shared preference on success*/
                SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
                Gson gson = new Gson();
                String suggestList = gson.toJson(suggestResultList);
                // The full result, serialised with Gson, is kept under "topicSuggestions"; apply
                // writes it in the background.
                preferences.putString("topicSuggestions", suggestList);
                preferences.apply();
            }

            @Override
            public void onError(String error, String category, String exceptionName) {
             // Failures are only logged, and the list keeps whatever it already holds.
             KlLog.d("Nuvora","onError :: "+ error);
            }
        });
    }

    public void setItemSelected(int position, boolean isSelected){
        // Out-of-range positions are ignored, which is how a -1 meaning "not found" from
        // selectTopic or clearSelection is absorbed.
        if(position < 0 || position >= adapter.getItems().size())
            return;
        // Only a selection updates the remembered name and position; deselecting clears the item
        // flag but leaves them as they were.
        if(isSelected){
            selectedName = isSelected ? adapter.getItems().get(position).name :"";
            selectedPosition = isSelected ? position : -1;
        }
        adapter.getItems().get(position).isSelected = isSelected;
        adapter.notifyItemChanged(position);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.kl_feed_search_topic_fragment,container,false);
        recyclerView=rootView.findViewById(R.id.searchTopic_recyclerView);
        final LinearLayoutManager llManager =new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llManager);
        // These values are the "nothing selected" state that the click handler tests before
        // clearing an old highlight.
        selectedName = "";
        selectedPosition = -1;
        adapter=new SearchTopicAdapter(context, new SearchTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final SuggestResultList.SuggestResult item) {
                Log.d("Nuvora","----in onClickOfSearchTopicItem-----");
                // The previous highlight is cleared first so only one row is drawn selected;
                // tapping the row already selected clears it and then sets it again.
                if(selectedName.length() > 0) {
                    selectedName = "";
                    if (selectedPosition >= 0){
                        adapter.getItem(selectedPosition).isSelected = false;
                        adapter.notifyItemChanged(selectedPosition);
                        selectedPosition = -1;
                    }
                }

                adapter.getItem(position).isSelected = true;
                adapter.notifyItemChanged(position);
                selectedName = item.name;
                selectedPosition = position;
                // The host is told after the highlight has moved, so it sees the new selection
                // state.
                listener.onTopicClick(position,item);
            }
        });
        recyclerView.setAdapter(adapter);
        restClient = new OblavexRestClient(context);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        // Runs after onCreateView, so the adapter and the rest client it needs both exist.
        loadTopicSuggestions();
    }

    public void setTopicClickListener(TopicClickListener listener) {
        this.listener = listener;
    }

    public interface TopicClickListener {
        public void onTopicClick(int position, SuggestResultList.SuggestResult item);
    }

    /**
     * Selects the first item whose name matches ignoring case, scrolls to it and clears every
     * other item, all without calling the TopicClickListener; with no items it does nothing.
     */
    public void selectTopic(String name){
        List<SuggestResultList.SuggestResult> items = adapter.getItems();
        if(items == null || items.isEmpty())
            return;
        int index = -1;
        for (int i =0;i< items.size();i++) {
            SuggestResultList.SuggestResult item = items.get(i);
            if(item.name.equalsIgnoreCase(name)){
                index = i;
                break;
            }
        }

        setItemSelected(index,true);
        recyclerView.scrollToPosition(index);
        for (int i =0;i< items.size();i++) {
            if(i != index)
                setItemSelected(i,false);
        }
    }

    /**
     * Finds the first item flagged as selected and clears it; when none is flagged the index stays
     * -1 and setItemSelected ignores it.
     */
    public void clearSelection(){
        List<SuggestResultList.SuggestResult> items = adapter.getItems();
        if(items == null || items.isEmpty())
            return;
        int index = -1;
        for (int i =0;i< items.size();i++) {
            if(items.get(i).isSelected){
                index = i;
                break;
            }
        }

        setItemSelected(index,false);
    }
}
