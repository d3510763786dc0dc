/*
 * Supplies hashtag suggestions to a list-backed view such as an auto-complete field. Its filter
 * strips a leading "#" from the typed text, asks OblavexApi for matching tags and hands the result
 * to publishResults, which replaces the shown list. performFiltering blocks on the filter's worker
 * thread, polling a done flag shared with the REST callback until either success or error sets it.
 * Rows are built with a view holder that caches their single text view.
 */
package com.oblavex.app.common.widget.descriptiontext;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.domain.bean.suggestion.HashTagList;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DescriptionTextAdapter extends BaseAdapter implements Filterable {

    static final String TAG = DescriptionTextAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Current suggestions; getCount, getItem and getView all read from this list.
     */
    List<HashTagList.HashTag> mTagsList = new ArrayList<>();
    OblavexApi mAddEditService;

    public DescriptionTextAdapter(Context context) {
        mContext = context;
        mAddEditService = new OblavexApi(mContext.getApplicationContext());
    }

    /**
     * A null argument leaves the list untouched; an empty list invalidates the data set, and a
     * non-empty one reports a change.
     */
    private void resetSugessions(List<HashTagList.HashTag> tags) {
        if (tags != null) {
            mTagsList.clear();
            mTagsList.addAll(tags);
        } else {
            return;
        }
        if (mTagsList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mTagsList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                // Do nothing if empty or has spaces
                if (TextUtils.isEmpty(constraint) || constraint.toString().contains(" ")) {
                    // A null result sends publishResults to its invalidate branch, so typing a
                    // space or clearing the text hides the suggestions.
                    return null;
                }

                String hashTag = "";
                if (constraint != null) {
                    hashTag = constraint.toString();
                    // For example, "#rock" is sent to the API as "rock".
                    if (hashTag.startsWith("#")) {
                        hashTag = hashTag.substring(1);
                    }
                }
                final FilterResults results = new FilterResults();
                // Reset before each request because the same Filter instance, and so the same
                // flag, is reused across filter runs.
                done = false;

                mAddEditService.getHashTags(hashTag, new RestCallback() {

                    @Override
                    public void onSuccess2(final Object obj) {
                        List<HashTagList.HashTag> list = (List<HashTagList.HashTag>) obj;
                        if (constraint != null) {
                            // On error these fields keep their defaults, so count stays 0 and
                            // publishResults invalidates.
                            results.values = list;
                            results.count = list.size();
                        }
                        done = true;
                    }

                    @Override
                    public void onError(String methodName, String message, String msgDetails) {
                        KlLog.e(TAG, "onError :: " + methodName);
                        done = true;
                    }
                });


                // Wait until the request has finished
                while (!done) {
                    try {
                        // Polls every millisecond until one of the callbacks sets done; exceptions
                        // from the sleep are swallowed and polling continues.
                        TimeUnit.MILLISECONDS.sleep(1);
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            // Written by the callback and read by the polling loop in performFiltering.
            boolean done = false;

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Only non-empty results replace the list; otherwise the old list is kept and the
                // data set is marked invalid.
                if (results != null && results.count > 0) {
                    mTagsList.clear();
                    mTagsList.addAll((List<HashTagList.HashTag>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public HashTagList.HashTag getItem(int position) {
        return mTagsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Inflates and tags a new row only when no recycled view is offered, and otherwise reuses
        // the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_tag_row_view, parent, false);
            holder.rowView = (TextView) convertView.findViewById(R.id.row_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashTagList.HashTag tuple = getItem(position);
        holder.rowView.setText(tuple.tag);
        return convertView;
    }

    private static class ViewHolder {
        TextView rowView;
    }
}
