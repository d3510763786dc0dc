/*
 * Feeds a RecyclerView from one mutable list of OblavexData, choosing a row layout and holder for
 * each item from its type string and its position. The constructor builds one FeedViewConfig with
 * colors, Glide request options and the current user id. onCreateViewHolder hands that same
 * instance to each holder it creates, except the dummy holder. Pagination appends an empty
 * OblavexData as the last item while loadingFooterShown is true, and that position renders a
 * progress or error footer. The footer's retry calls back into the hosting Context, which must
 * implement PaginationAdapterCallback. Most mutators post a matching notify call; replaceGroupItem
 * and replaceItem change data without one.
 */
package com.oblavex.app.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.feed.holder.DummyRowViewHolder;
import com.oblavex.app.feed.holder.FeedDetailViewHolder;
import com.oblavex.app.feed.holder.FeedItemViewHolder2;
import com.oblavex.app.feed.holder.FeedViewConfig;
import com.oblavex.app.feed.holder.ImageRowViewHolder;
import com.oblavex.app.feed.holder.RelatedOblavexHolder;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.pagination.PaginationAdapterCallback;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the feed list
 */

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the values only need to be distinct.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_DEFAULT = 2;
    private static final int TYPE_WEBPAGE = 3;
    private static final int TYPE_IMAGE = 4;
    private static final int TYPE_RELATED_OBLAVEX = 5;
    private static final int TYPE_DUMMY = 6;

    /**
     * Matched against OblavexData.type with equalsIgnoreCase, so "Image" and "IMAGE" also select
     * TYPE_IMAGE.
     */
    private static final String IMAGE_TYPE = "image";
    /**
     * The remaining type strings are matched the same case-insensitive way.
     */
    private static final String WEBPAGE_TYPE = "webpage";
    private static final String RELATED_OBLAVEX_TYPE = "relatedkloojjes";
    private static final String DUMMY_TYPE = "dummy";

    /**
     * While loadingFooterShown is true, the footer placeholder is stored here as the last element,
     * so the size includes it.
     */
    private final List<OblavexData> items;
    private boolean loadingFooterShown = false;
    /**
     * showError and errorMessage are read only when binding the footer row.
     */
    private boolean showError = false;
    private String errorMessage;

    private Context context;

    private final RequestOptions thumbnailOptions;
    private final RequestOptions profileOptions;

    private PaginationAdapterCallback callback;

    private KlUserPref userPref;
    private String userId;
    private FeedViewConfig rowOptions;

    FeedAdapter(Context baseContext)
    {
        this.context = baseContext;
        // Throws ClassCastException unless the Context implements PaginationAdapterCallback, which
        // the footer's retry needs.
        this.callback = (PaginationAdapterCallback) context;

        items = new ArrayList<>();

        userPref = KlUserPref.getInstance(context.getApplicationContext());
        // Read under "mUId" with an empty default; appendItems and replaceItems read it again so
        // rows pick up a changed user.
        userId = userPref.getString("mUId", "");

        thumbnailOptions = new RequestOptions();
        thumbnailOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        thumbnailOptions.error(R.drawable.oblavex_thumb_error);

        profileOptions = new RequestOptions();
        profileOptions.error(R.drawable.ic_oblavex_user_24dp);

        rowOptions = new FeedViewConfig();
        rowOptions.userPref = userPref;
        rowOptions.ownUserColor = context.getResources().getColor(R.color.same_user_indicator_color);
        rowOptions.otherUserColor = context.getResources().getColor(R.color.different_user_indicator_color);
        rowOptions.ownControlColor = context.getResources().getColor(R.color.seek_bar_range_color_sameuser);
        rowOptions.otherControlColor = context.getResources().getColor(R.color.seek_bar_range_color_default);
        rowOptions.thumbnailOptions = thumbnailOptions;
        rowOptions.profileOptions = profileOptions;
        rowOptions.currentUserId = userId;
    }

    /**
     * Returns the live list, so changes made through it get no notify calls.
     */
    List<OblavexData> getItems()
    {
        return items;
    }

    public void removeItem(int index)
    {
        // Only the lower bound is checked; an index equal to or above the size throws
        // IndexOutOfBoundsException.
        if(index > -1 )
        {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * A subIndex of -1 or below removes the whole row; otherwise only that entry of the row's
     * mGroups is removed and the row is redrawn. Out-of-range values are ignored, e.g. with 5
     * items index 5 returns at once.
     */
    public void removeItemOrGroup(int index, int subIndex)
    {
        if(index<0 || index>=items.size())
            return;
        if(subIndex > -1)
        {
            OblavexData data = items.get(index);
            if(data.mGroups!=null && data.mGroups.size()>subIndex)
            {
                data.mGroups.remove(subIndex);
                items.set(index, data);
                this.notifyItemChanged(index);
            }
        }else
        {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * groupPtr -1 replaces the whole item, otherwise one entry of its mGroups. Only a negative
     * position is rejected, and no notify is posted, so the caller must refresh the row.
     */
    public void replaceGroupItem(int position , int groupPtr, OblavexData newData) {
        if(position<0)
            return;
        if(groupPtr == -1)
            items.set(position, newData);
        else
        {
            OblavexData data = items.get(position);
            if(data.mGroups!=null && data.mGroups.size()> groupPtr)
            {
                data.mGroups.set(groupPtr,newData);
                items.set(position, data);
            }
        }
    }

    public void updateItem(int position, OblavexData upDatedLike)
    {
        // The position must be in range; the row is rebound with the new data.
        items.set(position,upDatedLike);
        notifyItemChanged(position);
    }

    public void setItemListener(FeedFragment.FeedCallback FeedCallback)
    {
        // Stored on the shared config, the instance passed to holders created in
        // onCreateViewHolder.
        rowOptions.listener = FeedCallback;
    }

    public void addItem( OblavexData klItem) {
        items.add(klItem);
        notifyItemInserted(items.size() - 1);
    }

    public void addItemsAfterHeader( ArrayList<OblavexData> klItems) {
        // Inserts from index 1 so position 0 stays in place; an empty list throws here. E.g. 3
        // items plus 2 new ones: the new ones take 1 and 2, the old 1 and 2 move to 3 and 4.
        items.addAll(1, klItems);
        notifyItemRangeInserted(1 , klItems.size());
    }

    public void appendItems(List<OblavexData> listenList) {
        userId = userPref.getString("mUId", "");
        // Updated before notifyDataSetChanged so every rebound row compares against the current
        // user.
        rowOptions.currentUserId = userId;
        items.addAll(listenList);
        notifyDataSetChanged();
    }


    /**
     * Refreshes the last row, which is the footer while it is shown. A null msg keeps the previous
     * message.
     */
    public void setError(boolean show, String msg) {
        showError = show;
        notifyItemChanged(items.size() - 1);

        if (msg != null) this.errorMessage = msg;
    }

    public OblavexData getItemAt(int position) {
        // Returns null instead of throwing; e.g. with 3 items, position 3 fails 3 >= 4 and yields
        // null.
        return (position >= 0 && items!=null && items.size()!=0 && items.size()>= position + 1) ? items.get(position) : null;
    }

    public void replaceItem(int position , OblavexData feedData) {
        // No notify call, so the row is not redrawn until something else rebinds it.
        items.set(position,feedData);
    }

    public void addItemAfterHeader(OblavexData feedData) {
        // Same header rule as addItemsAfterHeader: position 0 is kept and an empty list throws.
        items.add(1, feedData);
        notifyItemInserted(1);
    }

    public void replaceItems( List<OblavexData> listenList)
    {
        userId = userPref.getString("mUId", "");
        // The old list, placeholder included, is dropped, so the footer flag is cleared. Removal
        // and insertion are announced as two separate ranges.
        loadingFooterShown = false;
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);

        items.addAll(listenList);
        notifyItemRangeInserted(0, items.size());
        rowOptions.currentUserId = userId;
    }

    public boolean isEmpty() {
        return items.size()==0;
    }

    public void showLoadingFooter() {
        // Set before addItem so getItemViewType already reports the new last position as a footer
        // when it is bound.
        loadingFooterShown = true;
        // an empty item at the bottom serves as the load-more footer
        OblavexData emptyItemholder = new OblavexData();
        addItem(emptyItemholder);
    }

    /**
     * Each item gets its own insert notification.
     */
    public void addAllItems(List<OblavexData> moveResults) {
        for (OblavexData result : moveResults)
        {
            addItem(result);
        }
    }

    public void hideLoadingFooter() {

        // Without this check the last real item would be removed.
        if (!loadingFooterShown) return;

        loadingFooterShown = false;
        int position = items.size() - 1;
        OblavexData result = getItemAt(position);

        // result is null only when the list is empty.
        if (result != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        OblavexData item = items.get(position);

        // Order matters: image and webpage items are matched before the footer check, so such a
        // last item keeps its content row even while the footer flag is set. A last item of type
        // "dummy" under the flag becomes TYPE_FOOTER. A null or unknown type falls through to
        // TYPE_DEFAULT.
        return IMAGE_TYPE.equalsIgnoreCase(item.type)?TYPE_IMAGE:
                WEBPAGE_TYPE.equalsIgnoreCase(item.type)?TYPE_WEBPAGE:
                        (position == items.size() - 1 && loadingFooterShown) ? TYPE_FOOTER :
                                RELATED_OBLAVEX_TYPE.equalsIgnoreCase(item.type)?TYPE_RELATED_OBLAVEX:
                                        DUMMY_TYPE.equalsIgnoreCase(item.type)? TYPE_DUMMY:
                                                TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item comes from getAdapterPosition while the view type comes from position; the
        // holder is cast to the class chosen for that type.
        OblavexData item = items.get(holder.getAdapterPosition());

        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
                ((FeedItemViewHolder2) holder).bind(holder.getAdapterPosition(), item);
                ((FeedItemViewHolder2) holder).setData(item);
                break;
            case TYPE_IMAGE:
                ((ImageRowViewHolder) holder).bindFullItem(holder.getAdapterPosition(), item);
                break;
            case TYPE_WEBPAGE:
                ((FeedDetailViewHolder) holder).rebindWithoutThumbnail(holder.getAdapterPosition(), item);
                break;
            case TYPE_RELATED_OBLAVEX:
                ((RelatedOblavexHolder) holder).bind(holder.getAdapterPosition(), item);
                break;
            case TYPE_DUMMY:
                ((DummyRowViewHolder) holder).updateHeight(holder.getAdapterPosition(), item);
                break;
            case TYPE_FOOTER:
                LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;

                // In error state the progress bar hides and the text shows errorMessage, or the
                // generic unknown-error string when none was given.
                if (showError) {
                    loadMoreHolder.errorLayout.setVisibility(View.VISIBLE);
                    loadMoreHolder.progressBar.setVisibility(View.GONE);

                    loadMoreHolder.errorText.setText(
                            errorMessage != null ?
                                    errorMessage :
                                    context.getResources().getString(R.string.error_msg_unknown));

                } else {
                    loadMoreHolder.errorLayout.setVisibility(View.GONE);
                    loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_DEFAULT:
                // Each layout is inflated unattached (false) so RecyclerView adds it to parent
                // itself.
                View v = inflater.inflate(R.layout.kl_feed_row_view, parent, false);
                viewHolder = new FeedItemViewHolder2(context, v, rowOptions);
                break;
            case TYPE_IMAGE:
                v = inflater.inflate(R.layout.kl_feed_row_image_view, parent, false);
                viewHolder = new ImageRowViewHolder(context, v, rowOptions);
                break;
            case TYPE_WEBPAGE:
                v = inflater.inflate(R.layout.kl_feed_row_webpage_view, parent, false);
                viewHolder = new FeedDetailViewHolder(context, v, rowOptions);
                break;
            case TYPE_RELATED_OBLAVEX:
                v = inflater.inflate(R.layout.kl_feed_row_relatedkloojjes_view, parent, false);
                viewHolder = new RelatedOblavexHolder(context, v, rowOptions);
                break;
            case TYPE_DUMMY:
                v = inflater.inflate(R.layout.kl_feed_row_dummy, parent, false);
                // Only this holder is built without rowOptions.
                viewHolder = new DummyRowViewHolder(context, v);
                break;
            case TYPE_FOOTER:
                v = inflater.inflate(R.layout.load_more_view, parent, false);
                viewHolder = new LoadMoreViewHolder(v);
                break;
        }

        return viewHolder;
    }

    /**
     * Footer holder; tapping either the retry button or the whole error layout triggers a retry.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar progressBar;
        private ImageButton retryButton;
        private TextView errorText;
        private LinearLayout errorLayout;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.loadmore_progress);
            retryButton = itemView.findViewById(R.id.loadmore_retry);
            errorText = itemView.findViewById(R.id.loadmore_errortxt);
            errorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

            retryButton.setOnClickListener(this);
            errorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    // The error is cleared first so the footer rebinds with the progress bar while
                    // retryPageLoad reloads the page.
                    FeedAdapter.this.setError(false, null);
                    FeedAdapter.this.callback.retryPageLoad();

                    break;
            }
        }

    }
}
