/*
 * Holds the users for the shared-user list and turns each into a SharedUserViewHolder. Each holder
 * gets a FeedViewConfig of colours, image options and the signed-in user's id, built once in the
 * constructor and shared by all holders. Taps on a row or its profile image report onUserClick,
 * and taps on the follow button report onFollowClick with the button's selected state as the
 * current follow state. The activity feeds pages in through addUsers and updates single rows
 * through getUser and setUser.
 */
package com.oblavex.app.sharedUsersList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.feed.holder.FeedViewConfig;

import java.util.ArrayList;
import java.util.List;

public class SharedUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SharedUserListResult.SharedUser> users;
    /**
     * Handed to each holder both when the holder is created and again on every bind.
     */
    boolean hasHighlight = false;
    /**
     * Set by the owner after construction; it is read only in onCreateViewHolder, so just holders
     * created after it is set receive it.
     */
    public String currentUserId=null;
    private Context context;
    protected FeedViewConfig indicatorConfig;
    private OnUserActionListener listener;
    RequestOptions thumbOptions;
    RequestOptions defaultThumbOptions;

    public SharedUserListAdapter(Context context, OnUserActionListener listener) {
        this.context = context;
        this.users = new ArrayList<>();

        thumbOptions=new RequestOptions();
        // Thumbnails are cached on disk and fall back to an error image; profile images fall back
        // to a default user icon.
        thumbOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        thumbOptions.error(R.drawable.oblavex_thumb_error);

        defaultThumbOptions=new RequestOptions();
        defaultThumbOptions.error(R.drawable.ic_oblavex_user_24dp);

        this.indicatorConfig = new FeedViewConfig();
        indicatorConfig.userPref = KlUserPref.getInstance(context.getApplicationContext());
        indicatorConfig.ownUserColor = this.context.getResources().getColor(R.color.same_user_indicator_color);
        indicatorConfig.otherUserColor = context.getResources().getColor(R.color.different_user_indicator_color);
        indicatorConfig.ownControlColor = context.getResources().getColor(R.color.seek_bar_range_color_sameuser);
        indicatorConfig.otherControlColor = context.getResources().getColor(R.color.seek_bar_range_color_default);
        indicatorConfig.thumbnailOptions = thumbOptions;
        indicatorConfig.profileOptions = defaultThumbOptions;
        // Read once from user preferences under "mUId", as an empty string when absent.
        indicatorConfig.currentUserId = indicatorConfig.userPref.getString("mUId","");
        this.listener = listener;
    }

    public SharedUserListResult.SharedUser getUser(int index) {
        // Returns null for a negative index or an empty list; an index past the end still throws
        // from List.get.
        if (index < 0 || users == null || users.size() == 0)
            return null;
        return users.get(index);
    }

    public void setUser(int index, SharedUserListResult.SharedUser user) {
        // Replaces the user in place and redraws only that row, as done after a follow toggle.
        users.set(index,user);
        notifyItemChanged(index);

    }

    public void addUsers(List<SharedUserListResult.SharedUser> moreItems) {
        // Appends a page and redraws all rows; replaceUsers below clears first and so starts a
        // fresh list.
        users.addAll(moreItems);
        notifyDataSetChanged();
    }

    public void replaceUsers(List<SharedUserListResult.SharedUser> moreItems) {
        users.clear();
        users.addAll(moreItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SharedUserListResult.SharedUser item = users.get(holder.getAdapterPosition());
        SharedUserViewHolder sharedUserViewHolder = (SharedUserViewHolder) holder;
        sharedUserViewHolder.bind(holder.getAdapterPosition(), item);
        sharedUserViewHolder.isSelected = hasHighlight;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener fetches its user by the position captured at bind time.
                listener.onUserClick(position, users.get(position));
            }
        });

            ((SharedUserViewHolder) holder).followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag goes out as the current follow state, which the
                // activity inverts when it calls the server.
                listener.onFollowClick(position, users.get(position),sharedUserViewHolder.followButton.isSelected());
            }
        });

        ((SharedUserViewHolder) holder).profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(position, users.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.shareduserlist_item_view, parent, false);
        return new SharedUserViewHolder(context, view, indicatorConfig, hasHighlight,currentUserId);
    }


    public interface OnUserActionListener {
        void onUserClick(int position, SharedUserListResult.SharedUser user);
        void onFollowClick(int position,SharedUserListResult.SharedUser user,Boolean isFollowing);
    }
}
