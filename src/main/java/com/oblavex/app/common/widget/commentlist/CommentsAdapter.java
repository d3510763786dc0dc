/*
 * Binds a list of comment records into RecyclerView rows, showing the author name, the
 * HTML-rendered comment body, the relative time, the like state and count, and the profile
 * picture. The adapter owns its backing list. Callers change it through add, addAll, addAtFirst,
 * updateAt and remove, and each of these posts the matching RecyclerView notification so the rows
 * stay in step with the data. Taps on the like icon, the like count and popup menu items all go to
 * one ActionOnCommentListener with the row position and the comment. Link taps inside a comment
 * open the in-app browser. Which popup menu is offered depends on whether the comment's user id
 * matches the stored user id.
 */
package com.oblavex.app.common.widget.commentlist;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.CustomPopupMenu;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.feeddetail.DescriptionMovementMethod;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.loginregistration.LoginActivity;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder>
        implements DescriptionMovementMethod.LinkClickListener {
    /**
     * Backing list for the rows; every position passed to the listener indexes into this list.
     */
    private ArrayList<CommentList.CommentInfo> mCommentList;
    /**
     * Glide options whose error drawable is shown when a profile photo cannot be loaded.
     */
    private RequestOptions mROUserDefaultImage;
    private BaseOblavexActivity mActivityCtx;
    private ActionOnCommentListener mActionOnCommentListener;
    private KlUserPref mUserPref;

    public CommentsAdapter(BaseOblavexActivity ctx) {
        mActivityCtx = ctx;
        mCommentList = new ArrayList<>();
        mROUserDefaultImage = new RequestOptions();
        mROUserDefaultImage.error(R.drawable.ic_oblavex_user_24dp);
        mUserPref = KlUserPref.getInstance(mActivityCtx);
    }

    /**
     * Builds a themed popup anchored on the tapped view and uses the same-user menu resource when
     * the viewer wrote the comment. The position is captured in the item listener, so the comment
     * reported is read from the list when an item is chosen.
     */
    private void showMenu(final int pos, boolean sameUser, final CommentList.CommentInfo onClickedML, View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(mActivityCtx, R.style.Oblavex_PopupMenu);
        CustomPopupMenu popupMenu = new CustomPopupMenu(ctw, view);
        if (sameUser) {
            popupMenu.getMenuInflater().inflate(R.menu.comments_same_user_menu, popupMenu.getMenu());
        } else {
            popupMenu.getMenuInflater().inflate(R.menu.comments_menu, popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(pos));
        popupMenu.enableIconsForMenus();
        popupMenu.show();
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {

        // Reads the comment by adapter position at bind time rather than by the position argument.
        final CommentList.CommentInfo commObj = mCommentList.get(holder.getAdapterPosition());
        // Compares the stored "mUId" with the comment's userId, ignoring case; with no stored id
        // the empty default matches only a comment whose userId is empty.
        final boolean sameUser = mUserPref.getString("mUId", "").equalsIgnoreCase(commObj.userId);

        // The name color and hashtag token color are set in both branches, so a recycled row never
        // keeps the previous row's colors.
        int defaultUserColor = mActivityCtx.getResources().getColor(R.color.different_user_indicator_color);
        if (sameUser) {
            int sameUserColor = mActivityCtx.getResources().getColor(R.color.same_user_indicator_color);
            holder.name.setTextColor(sameUserColor);
            holder.comment.setmTokenColor(sameUserColor);
        } else {
            holder.name.setTextColor(defaultUserColor);
            holder.comment.setmTokenColor(defaultUserColor);
        }
        holder.name.setText(commObj.userFullName);

        holder.comment.setPadding(0, 0, 0, 0);
        // Removing the key listener keeps the text non-editable, and the movement method sends
        // link taps back to this adapter's onLinkClicked.
        holder.comment.setKeyListener(null);
        holder.comment.setMovementMethod(new DescriptionMovementMethod(this, mActivityCtx));

        holder.comment.setText("");
        if (commObj.commentsHtml != null && commObj.commentsHtml.length() > 0) {
            // Rewrites the custom hashtag element into a span; commentsHtml is reassigned on the
            // comment object itself, so the rewrite persists for later binds.
            if (commObj.commentsHtml.toLowerCase().contains("klhash class=\"klhashtag\"")) {
                commObj.commentsHtml = commObj.commentsHtml.replace("klhash class=\"klHashTag\"", "span");
            }
            if (commObj.commentsHtml.toLowerCase().contains("/klhash")) {
                commObj.commentsHtml = commObj.commentsHtml.replace("/klhash", "/span");
            }

            // Adds whichever html or body wrapper is missing; for example, "hi" becomes
            // "<html><body>hi</body></html>", while "<body>hi</body>" only gets the html wrapper.
            if (commObj.commentsHtml.toLowerCase().contains("<html>")) {
                if (commObj.commentsHtml.toLowerCase().contains("<body>")) {
                    holder.comment.fromHtml(commObj.commentsHtml);
                } else {
                    String htmlWithBody = "<body>" + commObj.commentsHtml + "</body>";
                    holder.comment.fromHtml(htmlWithBody);
                }
            } else if (commObj.commentsHtml.toLowerCase().contains("<body>")) {
                String htmlWithBodyandHtml = "<html>" + commObj.commentsHtml + "</html>";
                holder.comment.fromHtml(htmlWithBodyandHtml);
            } else {
                String htmlWithBodyandHtml = "<html><body>" + commObj.commentsHtml + "</body></html>";
                holder.comment.fromHtml(htmlWithBodyandHtml);
            }
        } else {
            // With no HTML body present, the plain comment field is rendered instead.
            holder.comment.fromHtml(commObj.comment);
        }

        // CommentOnDate
        String timeAgo = KlTimeUtils.getTimeAgo(commObj.onDt);
        holder.time.setText(timeAgo);

        //Like Unlike

        if (commObj.isLike) {
            // The content description carries the like state for accessibility services, since the
            // icon alone shows it only visually.
            holder.like.setImageResource(R.drawable.ic_like_full_width);
            holder.like.setContentDescription("liked");
        } else {
            holder.like.setImageResource(R.drawable.ic_unlike_full_width);
            holder.like.setContentDescription("unliked");
        }

        // The count and its divider are hidden at zero; for a likeCount of 3 the
        // like_count_message string is formatted with 3.
        if (commObj.likeCount > 0) {
            holder.likeDivider.setVisibility(View.VISIBLE);
            holder.likeCounterView.setVisibility(View.VISIBLE);
            holder.likeCounterView.setText(mActivityCtx.getResources().getString(R.string.like_count_message, commObj.likeCount));
        } else {
            holder.likeDivider.setVisibility(View.GONE);
            holder.likeCounterView.setVisibility(View.GONE);
        }

        //ProfilePic
        Glide.with(mActivityCtx).applyDefaultRequestOptions(mROUserDefaultImage).load("https://storage.googleapis.com/example-user-profile-img/" + commObj.userPhotoUrl).into(holder.profilePic);


        // Listeners are reattached on every bind so they capture this row's comment and sameUser
        // value. The analytics event is logged before the login check, and a logged-out user is
        // sent to the login screen instead of seeing the menu.
        holder.contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KlAnalyticsData analyticsData = new KlAnalyticsData();
                analyticsData.setAct("btn-oblavexDetail-sharedWithPeople");
                analyticsData.setKId(commObj._id);
                KlAnalytics.captureKlAnalytics(mActivityCtx, analyticsData);

                if (KlUtils.isUserLoggedIn(mActivityCtx)) {
                    // getAdapterPosition is read at tap time, so it reflects any inserts or
                    // removals made since binding.
                    showMenu(holder.getAdapterPosition(), sameUser, commObj, view);
                } else {
                    LoginActivity.launch(mActivityCtx);
                }
            }
        });

        // A like tap passes the like view as iv and a null menu item, which is how the listener
        // can tell it apart from a menu choice.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionOnCommentListener != null) {
                    mActionOnCommentListener.onClick(holder.getAdapterPosition(), holder.like, null, commObj);
                }
            }
        });

        // Like-count taps are routed to onClickOfLikeCount instead of onClick, and only when a
        // listener is set.
        holder.likeCounterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionOnCommentListener != null) {
                    if (KlUtils.isUserLoggedIn(mActivityCtx)) {
                        mActionOnCommentListener.onClickOfLikeCount(holder.getAdapterPosition(), holder.likeCounterView, null, commObj);
                    }else{
                        mActionOnCommentListener.onClickOfLikeCount(holder.getAdapterPosition(), holder.likeCounterView, null, commObj);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }


    public void setActionOnCommentListener(ActionOnCommentListener listener) {
        mActionOnCommentListener = listener;
    }

    /**
     * Appends the item and notifies an insert at the new last index; for example, a list of 3
     * becomes 4 and index 3 is reported.
     */
    public void add(CommentList.CommentInfo j) {
        mCommentList.add(j);
        notifyItemInserted(mCommentList.size() - 1);
    }

    /**
     * Adds items one at a time, so one insert notification is posted per item.
     */
    public void addAll(ArrayList<CommentList.CommentInfo> j) {
        for (CommentList.CommentInfo jj : j) {
            add(jj);
        }
    }

    /**
     * Inserting at index 0 shifts every existing position, so the whole data set is refreshed.
     */
    public void addAtFirst(CommentList.CommentInfo j) {
        mCommentList.add(0, j);
        notifyDataSetChanged();
    }

    /**
     * Replaces the item in place; a position outside the list makes ArrayList.set throw
     * IndexOutOfBoundsException.
     */
    public void updateAt(int position, CommentList.CommentInfo newJ) {
        mCommentList.set(position, newJ);
        notifyItemChanged(position);
    }

    /**
     * Finds the item by equals through indexOf and removes only the first match; an item that is
     * not in the list is ignored.
     */
    public void remove(CommentList.CommentInfo j) {
        int position = mCommentList.indexOf(j);
        if (position > -1) {
            mCommentList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Negative positions are skipped; a position at or past the size still makes ArrayList.remove
     * throw.
     */
    public void remove(int position) {
        if (position > -1) {
            mCommentList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public CommentsAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_row_view, parent, false);
        return new CommentViewHolder(v);
    }

    /**
     * Null or empty URLs are ignored; any other link opens in InAppBrowserActivity.
     */
    @Override
    public void onLinkClicked(String urlLink, DescriptionMovementMethod.LinkInfo link) {
        if (urlLink != null && urlLink.length() > 0) {
            InAppBrowserActivity.start(mActivityCtx, urlLink, false);
        }
    }

    @Override
    public void onLongClick(String word) {
        // Do nothing
    }

    /**
     * Keeps the row position from the moment the menu opened and reads the comment at that index
     * when an item is chosen. Returning false reports the click as not consumed.
     */
    private class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final int position;

        public PopupItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (mActionOnCommentListener != null) {
                mActionOnCommentListener.onClick(
                        position, null, item, mCommentList.get(position));
            }
            return false;
        }
    }

    /**
     * Caches the row's child views so each lookup by id happens once per inflated row.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public KLDescriptionTextView comment;
        public TextView time;
        public ImageView profilePic;
        public ImageView contextMenu;
        public ImageView like;
        public TextView likeCounterView;
        public View likeDivider;

        public CommentViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.commentor_name);
            comment = itemView.findViewById(R.id.comments);
            time = itemView.findViewById(R.id.time_info);
            profilePic = itemView.findViewById(R.id.profile_image);
            contextMenu = itemView.findViewById(R.id.context_menu);
            like = itemView.findViewById(R.id.like);
            likeCounterView = itemView.findViewById(R.id.like_counter_view);
            likeDivider = itemView.findViewById(R.id.like_counter_divider);
        }

    }

    /**
     * In onClick, either iv (for a like tap) or item (for a menu choice) is set and the other is
     * null.
     */
    public interface ActionOnCommentListener {
        void onClick(int position, View iv, MenuItem item, CommentList.CommentInfo commObj);

        void onClickOfLikeCount(int adapterPosition, View likeCounterView, MenuItem item, CommentList.CommentInfo commObj);

    }
}
