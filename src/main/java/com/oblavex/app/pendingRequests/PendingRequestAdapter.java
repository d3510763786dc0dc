/*
 * Holds the list of pending connection requests for a RecyclerView and builds one
 * PendingRequestViewHolder per row, all sharing one FeedViewConfig set up in the constructor. The
 * hosting screen supplies an ItemActionListener, and each bind wires the row, avatar, accept and
 * cancel clicks to it with the row's current position and item. addItems, updateItem and
 * removeItem change the backing list and then send the matching notify call, so the RecyclerView
 * redraws exactly the rows that changed.
 */
package com.oblavex.app.pendingRequests;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.feed.holder.FeedViewConfig;

import java.util.ArrayList;
import java.util.List;

public class PendingRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list, created empty in the constructor and final, so the notify calls always
     * describe this same list.
     */
    private final List<NotificationList> items;
    RequestOptions thumbOptions;
    RequestOptions userIconOptions;
    private ItemActionListener listener;

    /**
     * One config object passed to every holder created in onCreateViewHolder, so its colors, Glide
     * options and current user id are worked out once per adapter rather than once per row.
     */
    protected FeedViewConfig style;

    public PendingRequestAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        items = new ArrayList<>();
        // Thumbnail loads cache both original and transformed images on disk and fall back to an
        // error drawable.
        thumbOptions = new RequestOptions();
        this.listener = listener;
        thumbOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        thumbOptions.error(R.drawable.oblavex_thumb_error);
        userIconOptions = new RequestOptions();
        userIconOptions.error(R.drawable.ic_oblavex_user_24dp);
        style = new FeedViewConfig();
        style.userPref = KlUserPref.getInstance(context.getApplicationContext());
        style.ownUserColor = this.context.getResources().getColor(R.color.same_user_indicator_color);
        style.otherUserColor = this.context.getResources().getColor(R.color.different_user_indicator_color);
        style.ownControlColor = this.context.getResources().getColor(R.color.seek_bar_range_color_sameuser);
        style.otherControlColor = this.context.getResources().getColor(R.color.seek_bar_range_color_default);
        style.thumbnailOptions = thumbOptions;
        style.profileOptions = userIconOptions;
        // Current user id from the "mUId" preference; an absent value becomes an empty string
        // rather than null.
        style.currentUserId = style.userPref.getString("mUId", "");

    }

    /**
     * Negative positions are ignored, so a -1 from indexOf for an item that is already gone does
     * nothing; any other position must be below getItemCount().
     */
    public void removeItem(int position) {
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Relies on List.indexOf, so matching follows NotificationList's equals; returns -1 when no
     * item matches.
     */
    public int indexOf(NotificationList data) {
        return items.indexOf(data);
    }

    /**
     * Replaces the item and redraws only that row, which is how the fragment switches a row to its
     * accepted or ignored status; position must be in range.
     */
    public void updateItem(int position, NotificationList data) {
        items.set(position, data);
        notifyItemChanged(position);
    }

    /**
     * Appends rather than replaces, so pages fetched by offset pile up in order;
     * notifyDataSetChanged redraws every row, not just the new ones.
     */
    public void addItems(List<NotificationList> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Returns null for a negative position or an empty list, e.g. getItem(-1) gives null.
     */
    public NotificationList getItem(int position) {
        return (position >= 0
                && items != null
                && items.size() != 0 ?
                items.get(position) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is chosen by the holder's adapter position rather than the position argument.
        final NotificationList data = items.get(holder.getAdapterPosition());
        ((PendingRequestViewHolder) holder).bind(holder.getAdapterPosition(),data);

        // These listeners read the row's position and its item when clicked, since rows move up
        // as requests above them are removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row was removed or the data changed before layout caught
                // up; the click is dropped rather than indexing the list with -1.
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onItemClick(pos, items.get(pos));
            }
        });

        ((PendingRequestViewHolder) holder).avatarView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onActorClick(pos, items.get(pos));
            }
        });

        ((PendingRequestViewHolder) holder).acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onAcceptClick(pos, items.get(pos));
            }
        });

        ((PendingRequestViewHolder) holder).cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onCancelClick(pos, items.get(pos));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row uses this layout and holder, which is what lets
        // onBindViewHolder cast holders to PendingRequestViewHolder without checking.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pendingrequestlist_item_view, parent, false);
        return new PendingRequestViewHolder(context, v, style);
    }

    /**
     * Callbacks for clicks on a pending request item
     */
    public interface ItemActionListener {
        /**
         * Item click event.
         *
         * @param position int
         * @param data     Item
         */
        void onItemClick(int position, NotificationList data);

        /**
         * Actor avatar click event.
         *
         * @param position int
         * @param data     Item
         */
        void onActorClick(int position, NotificationList data);

        /**
         * Accept button click event.
         *
         * @param position int
         * @param data     Item
         */
        void onAcceptClick(int position, NotificationList data);

        /**
         * Cancel button click event.
         *
         * @param position int
         * @param data     Item
         */
        void onCancelClick(int position, NotificationList data);
    }
}
