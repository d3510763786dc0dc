/*
 * Feeds NotificationList items to NotificationViewHolder rows and forwards taps on a row or its
 * profile photo to a NotificationClickListener. The constructor builds one FeedViewConfig that
 * every holder shares, holding colors, Glide options and the current user id. addItems only
 * appends, so positions captured at bind time keep pointing at the same items.
 */
package com.oblavex.app.notifications;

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

public class NotificationsAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only ever appended to by addItems; it is never cleared or reordered here.
     */
    private final List<NotificationList> items;

    private NotificationClickListener clickListener;
    private Context context;
    RequestOptions profileImageOptions;
    RequestOptions thumbnailOptions;
    protected FeedViewConfig viewConfig;

    public NotificationsAdapter(Context context, NotificationClickListener clickListener) {
        this.context = context;
        items = new ArrayList<>();

        profileImageOptions = new RequestOptions();
        profileImageOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        profileImageOptions.error(R.drawable.oblavex_thumb_error);

        thumbnailOptions = new RequestOptions();
        thumbnailOptions.error(R.drawable.ic_oblavex_user_24dp);

        this.viewConfig = new FeedViewConfig();
        viewConfig.userPref = KlUserPref.getInstance(context.getApplicationContext());

        this.viewConfig.ownUserColor = this.context.getResources().getColor(R.color.same_user_indicator_color);
        this.viewConfig.otherUserColor = this.context.getResources().getColor(R.color.different_user_indicator_color);
        this.viewConfig.ownControlColor = this.context.getResources().getColor(R.color.seek_bar_range_color_sameuser);
        this.viewConfig.otherControlColor = this.context.getResources().getColor(R.color.seek_bar_range_color_default);

        // Thumbnails are loaded with profileImageOptions (disk cache ALL, oblavex_thumb_error on
        // failure), and profile photos are loaded with thumbnailOptions (ic_oblavex_user_24dp on
        // failure).
        this.viewConfig.thumbnailOptions = profileImageOptions;
        this.viewConfig.profileOptions = thumbnailOptions;
        // Falls back to an empty id when no "mUId" is stored.
        this.viewConfig.currentUserId = viewConfig.userPref.getString("mUId", "");

        this.clickListener = clickListener;

    }

    public void addItems(List<NotificationList> newItems) {
        items.addAll(newItems);
        // Appends the page and rebinds every row, not just the new range; an empty list still
        // triggers the full refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is looked up through getAdapterPosition, while the click handlers below use the
        // position argument and read the list again at tap time.
        final NotificationList item = items.get(holder.getAdapterPosition());
        ((NotificationViewHolder) holder).bind(holder.getAdapterPosition(), item);

        /* set a click listener on the item to send the click event */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position, items.get(position));
            }
        });

        /* set a click listener on the profile image to send the click event */
        ((NotificationViewHolder) holder).profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onActionClick(position, items.get(position));
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificationlist_item_view, parent, false);
        // Every holder receives the same viewConfig instance, so changing it affects all rows.
        return new NotificationViewHolder(context, v, viewConfig);
    }


    /**
     * onItemClick fires for a tap anywhere on the row, and onActionClick only for the profile
     * image.
     */
    public interface NotificationClickListener {
        void onItemClick(int position, NotificationList item);
        void onActionClick(int position, NotificationList item);
    }


}
