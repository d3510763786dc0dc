/*
 * Backs the search box's drop-down with users from a remote lookup. A filter pass runs on the
 * filter's worker thread, starts the request and waits for its callback. publishResults then runs
 * on the UI thread and either hands the list to a registered OnNewSuggestionsListener or loads it
 * into mSuggestions itself. getView binds each row to a name and a profile picture loaded with
 * Glide, reusing rows through ViewHolder.
 */
package com.oblavex.app.common.widget.chipview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.domain.bean.suggestion.MentionUserList;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggestion source for the user search. Each filter pass asks OblavexApi for matching users
 * instead of filtering a local list.
 */
public class ChipViewAdapter extends BaseAdapter implements Filterable {

    static final String TAG = ChipViewAdapter.class.getSimpleName();
    private static final int MAX_RESULTS = 10;
    private Context mContext;
    /**
     * Rows shown in the drop-down, read by getCount, getItem and getView; every update clears it
     * and refills it, never appends to it.
     */
    List<MentionUserList.MentionUser> mSuggestions = new ArrayList<>();
    OblavexApi mAddEditService;
    private OnNewSuggestionsListener mOnNewSuggestionsListener;

    public ChipViewAdapter(Context context) {
        mContext = context;
        // The service is built from the application context rather than the context passed in.
        mAddEditService = new OblavexApi(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, so each filter object has its own resultsReady
        // flag.
        Filter nameFilter = new Filter() {
            boolean resultsReady = false;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint is sent as an empty query, but results are filled in only for
                // a non-null constraint, so a null constraint always ends with count 0.
                final String sequence = constraint != null ? constraint.toString() : "";
                final FilterResults results = new FilterResults();
                // Reset before each request because one filter object can run several passes.
                resultsReady = false;
                mAddEditService.getUserListEs(sequence, new RestCallback() {
                    @Override
                    public void onSuccess2(Object object) {
                        List<MentionUserList.MentionUser> data = (List<MentionUserList.MentionUser>) object;
                        if (constraint != null) {
                            results.values = data;
                            results.count = data.size();
                        }
                        // Set on both success and error, so the wait below ends whichever way the
                        // request answers.
                        resultsReady = true;
                    }

                    @Override
                    public void onError(String errorBody, String requestPath, String errorType) {
                        KlLog.d(TAG, "onError :: " + errorBody);
                        // On error the results keep count 0 and values null.
                        resultsReady = true;
                    }
                });
                // block the filter thread until the request has answered
                while (!resultsReady) {
                    try {
                        // Interruptions are caught and ignored, and the wait goes on checking the
                        // flag every millisecond.
                        TimeUnit.MILLISECONDS.sleep(1);
                    } catch (Exception ex) {
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {

                // Zero results, an error or a null constraint all go to the else branch, which
                // invalidates the list and leaves mSuggestions as it was.
                if (results != null && results.count > 0) {
                    if (mOnNewSuggestionsListener != null) {
                        // the layout drops the users already chosen, then resets the suggestions
                        mOnNewSuggestionsListener.onSuccess((List<MentionUserList.MentionUser>) results.values);
                        // Returning here skips the local update, so with a listener set
                        // mSuggestions changes only when the listener calls resetSugessions.
                        return;
                    }
                    mSuggestions.clear();
                    mSuggestions.addAll((List<MentionUserList.MentionUser>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return nameFilter;
    }

    @Override
    public MentionUserList.MentionUser getItem(int i) {
        return mSuggestions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow a user across list updates.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        ViewHolder holder = null;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null recycled view means a fresh row; otherwise the holder kept in the row's tag is
        // reused, so findViewById runs once per row.
        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.user_suggestions_row, parent, false);
            holder.nameView = (TextView) row.findViewById(R.id.user_name);
            holder.profileImageView = (ImageView) row.findViewById(R.id.user_profile_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        final MentionUserList.MentionUser user = getItem(position);
        holder.nameView.setText(user.profile.name);

        // The first load names the image by user id, with a circle crop and automatic disk
        // caching; if it fails, the error request loads the profile's photoUrl instead, without
        // the first request's options.
        Glide.with(mContext.getApplicationContext())
            .load("https://storage.googleapis.com/example-user-profile-img/" + user.id + ".jpeg")
            .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .error(Glide.with(mContext).load("https://storage.googleapis.com/example-user-profile-img/" + user.profile.photoUrl))
            .apply(new RequestOptions().placeholder(R.drawable.default_user_icon))
            .into(holder.profileImageView);

        return row;
    }

    /**
     * Null leaves the rows untouched; an empty list clears them and invalidates the list; a
     * non-empty list replaces them and refreshes it.
     */
    public void resetSugessions(List<MentionUserList.MentionUser> items) {
        if (items != null) {
            mSuggestions.clear();
            mSuggestions.addAll(items);
            if (mSuggestions.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void setOnNewSuggestionsListener(OnNewSuggestionsListener onNewSuggestionsListener) {
        mOnNewSuggestionsListener = onNewSuggestionsListener;
    }

    /**
     * Receives the filter's own result list, only when it has at least one item; the receiver may
     * change it in place.
     */
    public interface OnNewSuggestionsListener {
        void onSuccess(List<MentionUserList.MentionUser> items);
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView profileImageView;
    }
}
