package com.oblavex.app.inappbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.domain.bean.GoogleSuggestions;
import com.oblavex.app.domain.rest.GoogleSuggestionConnector;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that provides a dropdown of suggestions in Search bar.
 * This dropdown handles request and display of suggestions
 * provided by Google.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Suggestions are fetched and shown only while a non-empty query is typed; no results are
     * cached between queries.
     */
    static final private String TAG = SuggestionAdapter.class.getSimpleName();
    private Context context;
    private OblavexRestClient restClient;

    /**
     * Every row position passed to getSuggestion, getItem and getView indexes into this list, so
     * it must stay within 0..getCount()-1 between notifications.
     */
    private List<GoogleSuggestions.CompleteSuggestion> suggestions = new ArrayList<GoogleSuggestions.CompleteSuggestion>();

    private String scope = "all";

    private final Map<String, Object> searchParams = new HashMap<String, Object>(4);

    /**
     * Creates a SuggestionAdapter tied to the given Context
     * @param context
     */
    public SuggestionAdapter(Context context) {
        this.context = context;

        // Only the application context goes to the rest client; the caller's Context is kept
        // solely for inflating rows.
        restClient = new OblavexRestClient(context.getApplicationContext());
    }

    /**
     * Update Suggestions with the list provided
     * @param completeSuggestions List of suggestions to be shown in the drop down
     */
    private void updateSuggestions(List<GoogleSuggestions.CompleteSuggestion> completeSuggestions) {
        // A null list leaves the current suggestions and dropdown untouched; an empty list clears
        // them.
        if (completeSuggestions != null) {
            this.suggestions.clear();
            this.suggestions.addAll(completeSuggestions);

            // Invalidating on an empty list makes the dropdown drop its rows instead of redrawing
            // zero items.
            if (this.suggestions.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns suggestion for the provided index.
     * @param i Index for which suggestion should be retrieved
     * @return CompleteSuggestion for the index provided
     */
    public GoogleSuggestions.CompleteSuggestion getSuggestion(int i) {
        return this.suggestions.get(i);
    }

    /**
     * This method returns size of the list
     * @return Size of the list
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }


    @Override
    /**
     * Returns a filter that can be used to constrain data with a filtering pattern.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            /**
             *  Invoked in a worker thread to filter the data according to the constraint.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint is treated like an empty query, so no request is made.
                String query = "";
                if (constraint != null) {
                    query = constraint.toString();
                }
               // Clearing the search box sends no request, and the previous suggestions remain in
               // the list.
               if (query.length() > 0) {
                    searchParams.put("searchText", query);
                    // The response reaches the adapter only through updateSuggestions when the
                    // callback runs; the FilterResults built below hold the list as it is when
                    // this method returns.
                    new GoogleSuggestionConnector().getSuggestions(query, new RestCallback() {
                        @Override
                        public void onSuccess2(Object data) {
                            GoogleSuggestions googleSuggestions =(GoogleSuggestions) data;
                            if(googleSuggestions!=null) {
                                updateSuggestions(googleSuggestions.list);
                                KlLog.d(TAG,"Onsucess :: "+ googleSuggestions);
                            }
                        }

                        @Override
                        public void onError(String headers, String errorMessage, String preference) {
                            KlLog.d(TAG,"onError :: "+ headers);
                        }
                    });
                }

                // With a null constraint the count stays 0, which publishResults treats as an
                // invalidation.
                FilterResults queryResult = new FilterResults();
                if (constraint != null) {
                    // A good practice is to set results as values and size as count
                    queryResult.values = new ArrayList<GoogleSuggestions.CompleteSuggestion>(suggestions);
                    queryResult.count = suggestions.size();
                }

                return queryResult;
            }

            @Override
            /**
             * Invoked in the UI thread to publish the filtering results in the user interface.
             */
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count invalidates the dropdown but does not clear the suggestions list.
                if (results != null && results.count > 0) {
                        // Get the queries back
                        suggestions.clear();
                        suggestions.addAll((List<GoogleSuggestions.CompleteSuggestion>)results.values);
                        // Refresh the auto suggest box queries
                        notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };
    }

    /**
     *
     * This method return the item at specified position
     */
    @Override
    public Object getItem(int i) {
        return getSuggestion(i);
    }

    /**
     * This method return the item id at specified position
     */
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a suggestion when the list is
        // replaced.
        return i;
    }

    /**
     * This method determines the type of view should be created at the specified position.
     * But currently it returns zero, as all views are created same
     */
    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the holder cast in getView always finds a
        // SuggestionViewHolder.
        int viewType = 0;
        return viewType;
    }

    /**
     * This method returns a view that displays the data at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        SuggestionViewHolder viewHolder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are inflated only once; recycled views carry their holder in the tag to avoid
        // repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new SuggestionViewHolder();
            convertView = mInflater.inflate(R.layout.google_suggestion_view, parent, false);
            viewHolder.text = (TextView) convertView.findViewById(R.id.search_suggestion_text);
            viewHolder.separator = convertView.findViewById(R.id.text_user_separator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SuggestionViewHolder) convertView.getTag();
        }

        // Throws IndexOutOfBoundsException if the list shrank after the dropdown asked for this
        // position.
        GoogleSuggestions.CompleteSuggestion suggestion = getSuggestion(position);
        viewHolder.text.setText(suggestion.suggestion.data);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * ViewHolder Class that contains view that has to be populated in
     * Suggestion list
     */
    private static class SuggestionViewHolder {
        TextView text;
        View separator;
    }
}
