/*
 * Shows a vertical list of feed items in a RecyclerView and plays at most one video inline at a
 * time, by placing a player fragment into the container of the row that asked for it. The adapter
 * reports row events through internalCallback, which passes most of them to the host's
 * FeedCallback. A player request goes through startPlayback, which finds the stream URL for the
 * item's source, then playVideo, which swaps the player fragment and records the row in
 * currentPosition. FeedScrollListener and onPause save the playback time and remove the player
 * when its row leaves the screen or the fragment pauses. Swipes and screens opened for a result
 * report back through onActivityResult; the public methods need onCreateView to have run first,
 * since they use the adapter and list it builds.
 */
package com.oblavex.app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.domain.bean.fb.OblavexContentData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.ViewCountResult;
import com.oblavex.app.domain.bean.vimeo.Progressive;
import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.VideoCdnService;
import com.oblavex.app.feed.holder.FeedItemViewHolder;
import com.oblavex.app.feed.holder.FeedItemViewHolder2;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.player.PlayerControls;
import com.oblavex.app.player.PlayerFragment;
import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.player.callback.FeedItemListener;
import com.oblavex.app.player.callback.PositionListener;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends Fragment {
    private static final String TAG = FeedFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private FrameLayout playerContainer;

    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private PaginationScrollListener paginationListener;
    private PlayerControls playerController;
    private ItemTouchHelper touchHelper;
    private boolean refreshEnabled = true;

    /**
     * Index of the row whose player is showing, or -1 when none is. playVideo sets it, and onPause
     * and the off-screen check in FeedScrollListener reset it to -1.
     */
    private int previousPosition = -1;
    private int currentPosition = -1;

    /**
     * These three are created in onCreateView, so any method that uses them without a null check
     * needs the view to exist.
     */
    private FeedAdapter adapter;
    private FeedScrollListener scrollListener;
    private ScrollLockLayoutManager layoutManager;
    /**
     * Set by both onAttach overloads; the swipe handler casts it to BaseOblavexActivity, so the
     * host must be one.
     */
    private Context context;
    private FeedCallback callback;
    /**
     * The adapter's listener. It forwards most events to callback only when one is set. It handles
     * player attach, group actions and refreshes itself instead of simply passing them on.
     */
    private FeedCallback internalCallback = new FeedCallback() {
        @Override
        public void onItemChanged(int position, int groupPosition, OblavexData data) {
            if (callback != null) {
                callback.onItemChanged(position, groupPosition, data);
            }
        }

        @Override
        public void onItemUpdated(int position, OblavexData data) {
            if (callback != null) {
                callback.onItemUpdated(position, data);
            }
        }

        @Override
        public void onPlayerAttached(int position, OblavexData data, FrameLayout container) {
            // Stores the old row's playback time before startPlayback can move currentPosition to
            // the new row, so the old item can resume where it stopped.
            saveLastPlayingPosition();
            startPlayback(position, data, container, true);
        }

        @Override
        public void onGroupAction(int position, OblavexData data, KlConstants.GroupAction action) {
            FeedFragment.this.onGroupAction(position, data, action);
        }

        @Override
        public void onItemClick(View view, int position, OblavexData data) {
            if (callback != null) {
                callback.onItemClick(view, position, data);
            }
        }

        @Override
        public void onItemToggled(boolean value, OblavexData data) {
            if (callback != null) {
                callback.onItemToggled(value, data);
            }
        }

        @Override
        public void onItemRemoved(int position, int groupPosition, OblavexData data) {
            if (callback != null) {
                callback.onItemRemoved(position, groupPosition, data);
            }
        }

        @Override
        public void onItemDismissed(int position, OblavexData data) {
            if (callback != null) {
                callback.onItemDismissed(position, data);
            }
        }

        @Override
        public void onItemRefreshed(int position, int groupPosition, OblavexData data) {
            // A refresh never reaches the host callback; it only posts a view count, and with
            // playNext false it neither updates the holder nor queues the item.
            updateViewCount(data, false);
        }
    };
    /**
     * Set only on YouTube player fragments. It requires the host to be a FeedScreenActivity,
     * because the cast fails for any other activity.
     */
    private PositionListener fullscreenListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position, boolean fullscreen) {
            final FeedScreenActivity activity = (FeedScreenActivity) getActivity();
            if (activity != null) {
                activity.setVideoFullScreen(position, fullscreen);
            }
        }
    };
    /**
     * Counts a view at most once per id while the process lives, using the shared sViewCountCache.
     * When id is empty it falls back to _id. For example, selecting the same item twice sends only
     * one request, on the first selection.
     */
    private FeedItemListener playerListener = new FeedItemListener() {
        @Override
        public void onItemSelected(OblavexData data) {
            String videoId = data.id;
            if (KlUtils.isEmpty(videoId)) {
                videoId = data._id;
            }
            if (!ViewCountUtils.sViewCountCache.contains(videoId)) {
                ViewCountUtils.sViewCountCache.add(videoId);
                updateViewCount(data, true);
            }
        }
    };

    /**
     * Registered with the list before the host may have set its own listener. Until then it
     * reports one page that is the last page and not loading, so nothing more is requested.
     */
    private PaginationScrollListener paginationProxy = new PaginationScrollListener() {

        @Override
        public int getTotalPageCount() {
            return paginationListener != null ? paginationListener.getTotalPageCount() : 1;
        }

        @Override
        public boolean isLastPage() {
            return paginationListener != null ? paginationListener.isLastPage() : true;
        }

        @Override
        public boolean isLoading() {
            return paginationListener != null ? paginationListener.isLoading() : false;
        }

        @Override
        public void loadMoreItems() {
            if (paginationListener != null) {
                paginationListener.loadMoreItems();
            }
        }
    };

    /**
     * Starts playback for a row once its stream URL is known. It only acts while the row's holder
     * is on screen and is a FeedItemViewHolder2; otherwise nothing happens and no request is sent.
     * The resolved URL is kept in oblavex.mCurrentCDNUrl, which playVideo reads.
     */
    private void startPlayback(final int position, final OblavexData oblavex, final FrameLayout container, final boolean checkSwipe) {
        // Undoes any scroll lock left by setTitleVisibility before a new video starts.
        layoutManager.setScrollEnabled(true);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof FeedItemViewHolder2) {
            final FeedItemViewHolder2 itemHolder = (FeedItemViewHolder2) viewHolder;
            KlConstants.OblavexSource sourceOfOblavex = oblavex.getSourceOfOblavex();
            // YouTube needs no request, because the VUID itself is handed to the player as the
            // URL.
            if (sourceOfOblavex.equals(KlConstants.OblavexSource.YOUTUBE)) {
                itemHolder.setLoading(false);
                itemHolder.setPlayerActive(true);
                oblavex.mCurrentCDNUrl = oblavex.VUID;
                playVideo(position, oblavex, container, checkSwipe);
            } else if (sourceOfOblavex.equals(KlConstants.OblavexSource.VIMEO)) {
                if (itemHolder != null) {
                    itemHolder.setLoading(true);
                }
                final VideoCdnService vimeoService = new VideoCdnService();
                vimeoService.loadVimeoVideo(oblavex.VUID, new RestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        VimeoVideoInfo video = (VimeoVideoInfo) result;
                        if (video != null && video.request != null && video.request.files != null &&
                                video.request.files.progressive != null && !video.request.files.progressive.isEmpty()) {
                            ArrayList<Progressive> progressive = video.request.files.progressive;
                            // Exactly three progressive entries means the third one is used; any
                            // other non-empty count uses the first. For example, sizes 1, 2 or 4
                            // take index 0, and size 3 takes index 2.
                            if (progressive.size() == 3) {
                                oblavex.mCurrentCDNUrl = progressive.get(2).url;
                            } else {
                                oblavex.mCurrentCDNUrl = progressive.get(0).url;
                            }
                        }

                        // This reads whatever mCurrentCDNUrl holds, so if the response had no
                        // progressive list, a value stored on the item earlier is still played.
                        if (KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                            if (itemHolder != null) {
                                itemHolder.setLoading(false);
                            }
                            return;
                        }
                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                            itemHolder.setPlayerActive(true);
                        }
                        // Runs when the request completes, with the position and container
                        // captured when playback was asked for.
                        playVideo(position, oblavex, container, checkSwipe);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                        }
                    }
                });
            } else if (sourceOfOblavex.equals(KlConstants.OblavexSource.FACEBOOK)) {
                if (itemHolder != null) {
                    itemHolder.setLoading(true);
                }
                final VideoCdnService videoService = new VideoCdnService();
                // Facebook resolves from sourceurl and Instagram below from weburl; both take
                // data.videoSrc from the response as the stream URL.
                videoService.loadFacebookCdnVideo(context, oblavex.sourceurl, new RestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        OblavexContentData finalReponse = (OblavexContentData) result;
                        oblavex.mCurrentCDNUrl = finalReponse.data.videoSrc;
                        if (KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                            itemHolder.setLoading(false);
                            return;
                        }

                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                            itemHolder.setPlayerActive(true);
                        }
                        playVideo(position, oblavex, container, checkSwipe);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                        }
                        KlLog.d(TAG, "Error " + errorCode + " Reason : " + reason + " Details : " + details);
                    }
                });
            } else if (sourceOfOblavex.equals(KlConstants.OblavexSource.INSTAGRAM)) {
                if (itemHolder != null) {
                    itemHolder.setLoading(true);
                }
                final VideoCdnService videoService = new VideoCdnService();
                videoService.loadInstagramVideo(context, oblavex.weburl, new RestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        OblavexContentData finalReponse = (OblavexContentData) result;
                        oblavex.mCurrentCDNUrl = finalReponse.data.videoSrc;
                        if (KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                            itemHolder.setLoading(false);
                            return;
                        }

                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                            itemHolder.setPlayerActive(true);
                        }
                        playVideo(position, oblavex, container, checkSwipe);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        if (itemHolder != null) {
                            itemHolder.setLoading(false);
                        }
                        KlLog.d(TAG, "Error " + errorCode + " Reason : " + reason + " Details : " + details);
                    }
                });
            } else {
                if (itemHolder != null) {
                    itemHolder.setLoading(false);
                    itemHolder.setPlayerActive(true);
                }

                // Any other source plays its sourceurl directly without a request.
                oblavex.mCurrentCDNUrl = oblavex.sourceurl;
                playVideo(position, oblavex, container, checkSwipe);
            }
        }
    }

    /**
     * An item that has groups is rebound in place without resetting its player, and only an item
     * without groups reaches the host's onGroupAction.
     */
    private void onGroupAction(int position, OblavexData data, KlConstants.GroupAction action) {
        if (data.mGroups != null && !data.mGroups.isEmpty()) {
            refreshItem(position, data, false);
        } else {
            if (callback != null) {
                callback.onGroupAction(position, data, action);
            }
        }
    }

    /**
     * Posts a view for oblavex.id, plus the parent's _id when the item belongs to a parent. On
     * success it stores the new count as a string and writes the item back into the adapter. When
     * playNext is true, it also updates the visible holder and queues the item on the current
     * player. Errors are ignored.
     */
    private void updateViewCount(final OblavexData oblavex, final boolean playNext) {
        String parentId = oblavex.parentOblavex != null ? oblavex.parentOblavex._id : null;
        OblavexRestClient client = new OblavexRestClient(context);
        client.addViewCount(oblavex.id, parentId, new RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                ViewCountResult list = (ViewCountResult) response;
                oblavex.viewCount = String.valueOf(list.data.viewCount);
                // A group's shown member goes back in its own place in the row's group.
                adapter.replaceGroupItem(oblavex.positionInAdapter, oblavex.mGroups == null
                        ? adapter.getItemAt(oblavex.positionInAdapter).mGroupPosition : -1, oblavex);
                // The cast below assumes that any holder found at this position is a
                // FeedItemViewHolder.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(oblavex.positionInAdapter);
                if (viewHolder != null && playNext) {
                    ((FeedItemViewHolder) viewHolder).updateViewCount(oblavex.positionInAdapter, oblavex);
                }

                if (playerController != null && playNext) {
                    playerController.queueItem(oblavex);
                }
            }

            @Override
            public void onError(String errorCode, String reason, String details) {

            }
        });
    }

    /**
     * Only a visible FeedItemViewHolder2 is updated; for an off-screen row the adapter is also
     * left unchanged. The cast relies on FeedItemViewHolder2 being a FeedItemViewHolder.
     */
    private void refreshItemHolder(int position, int parentPosition, OblavexData data) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof FeedItemViewHolder2) {
            ((FeedItemViewHolder) viewHolder).bindCommentCount(position, data);
            adapter.replaceGroupItem(position, parentPosition, data);
        }
    }

    /**
     * Needs mCurrentCDNUrl to be non-empty. It stores the item at its position, shows the old
     * row's thumbnail again, replaces whatever player fragment exists with a new one in the row's
     * container, and then tells the host.
     */
    private void playVideo(int position, OblavexData oblavex, FrameLayout container, boolean checkSwipe) {
        // If the URL of the item is empty, do nothing
        if (KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
            return;
        }

        // Update data to be latest and position
        adapter.getItems().set(position, oblavex);

        // Remember the previously playing position and store the new one
        previousPosition = currentPosition;
        currentPosition = position;

        // If another item was playing before, restore its thumbnail
        if (previousPosition != currentPosition) {
            // Use the old position to find view holder of item and show thumbnail for the video
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(previousPosition);
            if (holder != null && holder instanceof FeedItemViewHolder2) {
                FeedItemViewHolder2 itemHolder = (FeedItemViewHolder2) holder;
                itemHolder.showThumbnail();
            } else {
                // When the old row is off screen or holds another holder type, a posted
                // notifyItemChanged rebinds it after the current layout pass; -1 means nothing
                // played before, so nothing is rebound.
                if (previousPosition >= 0) {
                    final int oldPosition = previousPosition;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(oldPosition);
                        }
                    });
                }
            }

            // Set previous position to current position
            previousPosition = currentPosition;
        }

        container.setVisibility(View.VISIBLE);
        FragmentManager manager = getFragmentManager();
        // This transaction only removes the PlayerFragment; the YouTube removal and the add each
        // commit separately, and commits run in the order they were made.
        FragmentTransaction transaction = manager.beginTransaction();

        // Both player kinds are looked up by their class-name tag and removed whatever the new
        // video's kind is, so only the newly added player remains.
        YouTubePlayerFragment fragment = (YouTubePlayerFragment) manager.findFragmentByTag(YouTubePlayerFragment.class.getSimpleName());
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }

        PlayerFragment fragment2 = (PlayerFragment) manager.findFragmentByTag(PlayerFragment.class.getSimpleName());
        if (fragment2 != null) {
            transaction.remove(fragment2).commit();
        }

        oblavex.positionInAdapter = position;
        if (oblavex.isYouTubeVideo()) {
            YouTubePlayerFragment fragment3 = YouTubePlayerFragment.newInstance(oblavex, 15, BottomControlView.ControlMode.List);
            manager.beginTransaction().add(container.getId(), fragment3, YouTubePlayerFragment.class.getSimpleName()).commit();
            // The listeners are set on the new fragment object right after commit, which schedules
            // the add rather than running it at once.
            fragment3.setPositionListener(fullscreenListener);
            fragment3.setPlayerCallback(playerListener);
            // playerController always points at the newest player; saveLastPlayingPosition, the
            // scroll listener and updateViewCount all act on it.
            playerController = fragment3;
        } else {
            PlayerFragment fragment3 = PlayerFragment.newInstance(oblavex, 15, BottomControlView.ControlMode.List, checkSwipe);
            manager.beginTransaction().add(container.getId(), fragment3, PlayerFragment.class.getSimpleName()).commit();
            fragment3.setPlayerCallback(playerListener);
            playerController = fragment3;
        }

        // Pass along the container to listen to scrolling changes
        scrollListener.setContainer(container);

        if (callback != null) {
            callback.onPlayerAttached(position, oblavex, container);
        }
    }

    /**
     * Only change animations are toggled, and only when the animator is a SimpleItemAnimator; any
     * other animator is left as it is.
     */
    private void setAnimationsEnabled(boolean enabled) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) animator;
            itemAnimator.setSupportsChangeAnimations(enabled);
        }
    }

    /**
     * Copies the player's current time into the playing item's lastPlayingPosMillis, and does
     * nothing when no row is playing or no player exists yet.
     */
    private void saveLastPlayingPosition() {
        if (currentPosition != -1 && adapter != null && playerController != null) {
            if (adapter.getItemAt(currentPosition) != null) {
                adapter.getItemAt(currentPosition).lastPlayingPosMillis
                        = playerController.getCurrentPosition();
            }
        }
    }

    private void setupSwipeToDismiss() {
        // Drag flags are 0, so rows can't be dragged and onMove is never reached; swipes are
        // caught in both directions.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                Log.d("Oblavex", "------- Item position on swiped ------" + position);
                if (direction == ItemTouchHelper.LEFT) {
                    // The swiped row is rebound at once, with change animations off, so it returns
                    // to its place without a fade.
                    setAnimationsEnabled(false);
                    adapter.notifyItemChanged(position);
                    setAnimationsEnabled(true);
                    OblavexData oblavexItem = adapter.getItems().get(position);
                    // A grouped row opens its currently shown member, mGroupPosition, carrying the
                    // row's position and feedCount so the result with code 102 can be matched back
                    // to the row.
                    if (oblavexItem.mGroups != null && oblavexItem.mGroups.size() > 0) {
                        OblavexData groupItem = oblavexItem.mGroups.get(oblavexItem.mGroupPosition);
                        groupItem.positionInAdapter = position;
                        groupItem.feedCount = oblavexItem.feedCount;
                        KlDetailsActivity.launchFromFeed((BaseOblavexActivity) context, groupItem,
                                102, false);
                    } else {
                        oblavexItem.positionInAdapter = position;
                        KlDetailsActivity.launchFromFeed((BaseOblavexActivity) context, oblavexItem,
                                102, false);
                    }
                } else if (direction == ItemTouchHelper.RIGHT) {
                    ((BaseOblavexActivity) getActivity()).onDataRefresh();
                }

                // Detaching and reattaching the helper resets its record of the swiped row, so the
                // row can be swiped again.
                touchHelper.attachToRecyclerView(null);
                touchHelper.attachToRecyclerView(recyclerView);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            }
        };

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Releases the PlayerFragment found by its tag but doesn't remove it, and leaves any YouTube
     * player untouched.
     */
    public void clearOldPlayer() {
        Log.d("Oblavex", "----- ----- ----- ----- ---- ---- ----- CLEARING OLD Player --- ");
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction();
        PlayerFragment fragment = (PlayerFragment) fragmentManager.findFragmentByTag(PlayerFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.release();
        }
    }


    // Public API
    public void updateItem(int position, int parentPosition, OblavexData data) {
        // Only a row on screen is rebound and written to the adapter; for an off-screen position
        // neither the row nor the adapter changes.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            ((FeedItemViewHolder) viewHolder).bindData(position, data);
            adapter.replaceGroupItem(position, parentPosition, data);
        }
    }


    // Public API
    public void refreshItem(int position, OblavexData oblavex, boolean resetPlayer) {
        // Rebinds group data on the visible row only; the adapter's item isn't replaced here.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof FeedItemViewHolder) {
            ((FeedItemViewHolder) viewHolder).bindGroupData(position, oblavex, resetPlayer);
        } else {
            KlLog.e(TAG, "No Valid ViewHolder found to update...");
        }
    }

    // Public API
    public void setTitleVisibility(int position, boolean show) {
        // show=true hides the title and locks vertical scrolling on this row, and show=false shows
        // the title and unlocks scrolling; a row that isn't on screen or isn't a
        // FeedItemViewHolder2 is ignored.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof FeedItemViewHolder2) {
            View titleView = viewHolder.itemView.findViewById(R.id.videoTitle);
            titleView.setVisibility(show ? View.GONE : View.VISIBLE);
            layoutManager.scrollToPosition(position);
            layoutManager.setScrollEnabled(show ? false : true);
        }
    }

    // Public
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    // Public
    public void setCallback(FeedCallback callback) {
        this.callback = callback;
    }

    // Public
    public void setPaginationListener(PaginationScrollListener listener) {
        this.paginationListener = listener;
    }

    // Public
    public void insertItems(List<OblavexData> videos) {
        // Replaces the adapter's whole list rather than adding to it; appendItems adds to the
        // list.
        adapter.replaceItems(videos);
    }

    // Public
    public void setRefreshing(boolean isRefreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(isRefreshing);
        }
    }

    public FeedAdapter getAdapter() {
        return adapter;
    }

    public void appendItems(List<OblavexData> list) {
        adapter.appendItems(list);
    }

    /**
     * The result is ANDed with refreshEnabled from the arguments: with enabled=true but the
     * argument false, pull-to-refresh stays off.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled && refreshEnabled);
        }
    }

    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 comes from the swipe that opens details. A returned item is written back at its
        // positionInAdapter; without one, action 1 removes the row at extra_oblavex_pos.
        if (requestCode == 102 && data != null) {
            if (data.hasExtra("extra_oblavex_data")) {
                OblavexData oblavex = data.getParcelableExtra("extra_oblavex_data");
                if (adapter != null) {
                    adapter.updateItem(oblavex.positionInAdapter, oblavex);
                }
            } else {
                int actionRequired = data.getIntExtra("extra_action_required", -1);
                if (actionRequired == 1) {
                    int position = data.getIntExtra("extra_oblavex_pos", -1);
                    if (adapter != null && position != -1) {
                        adapter.removeItem(position);
                    }
                }
            }
        } else if (requestCode == 104) {
            if (adapter != null) {
                // The cached list is cleared before it is checked, so it is used only once; new
                // items are appended and the list jumps to the top.
                ArrayList<OblavexData> oblavexList = KlSingleton.getInstance().getOblavexFromCache();
                KlSingleton.getInstance().clearOblavexInfoCache();
                if (oblavexList != null && !oblavexList.isEmpty()) {
                    adapter.appendItems(oblavexList);
                    scrollToTop();
                }
            }
        } else if (requestCode == 105 &&
                data != null && data.hasExtra("extra_oblavex_data")) {
            // Code 105 updates only the comment count and the group item of a visible
            // FeedItemViewHolder2 row.
            final OblavexData oblavexData = data.getParcelableExtra("extra_oblavex_data");
            if (oblavexData != null) {
                refreshItemHolder(oblavexData.positionInAdapter, oblavexData.mGroupPosition, oblavexData);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Logged-in users lose pull-to-refresh in landscape and get refreshEnabled back in
        // portrait; for logged-out users the state is left as it is.
        if (KlUtils.isUserLoggedIn(context)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                swipeRefresh.setEnabled(false);
            } else {
                swipeRefresh.setEnabled(refreshEnabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kl_feeds_fragment_layout, container, false);
        playerContainer = (FrameLayout) rootView.findViewById(R.id.feed_player_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.feed_recycler_view);

        // Create layout manager
        layoutManager = new ScrollLockLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Create adapter
        adapter = new FeedAdapter(context);
        adapter.setItemListener(internalCallback);
        recyclerView.setAdapter(adapter);

        // Add scroll listener
        scrollListener = new FeedScrollListener();
        // The player container found here is this listener's scroll target; the container it
        // watches is set later by playVideo, per row.
        FrameLayout scrollTarget = playerContainer;
        scrollListener.setScrollTarget(scrollTarget);
        recyclerView.addOnScrollListener(scrollListener);

        // Add pagination
        paginationProxy.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(paginationProxy);

        boolean loggedIn = KlUtils.isUserLoggedIn(context);
        setupSwipeToDismiss();

        if (getArguments() != null) {
            // Defaults to true when the arguments don't contain the key.
            refreshEnabled = getArguments().getBoolean("enable_refresh_layout", true);
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setEnabled(loggedIn && refreshEnabled);
        // The fixed listener goes through refreshListener, so setRefreshListener works whether it
        // is called before or after the view exists.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("extra_oblavex_list")) {
            ArrayList<OblavexData> results = arguments.
                    getParcelableArrayList("extra_oblavex_list");
            if (results != null && !results.isEmpty()) {
                insertItems(results);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Unlocks scrolling, saves the playback time, removes the player views and rebinds the playing
     * row so it shows its thumbnail again, then marks nothing as playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        layoutManager.setScrollEnabled(true);
        saveLastPlayingPosition();
        KlUtils.removePlayerView(getFragmentManager());
        if (currentPosition != -1) {
            adapter.notifyItemChanged(currentPosition);
        }
        currentPosition = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Tells the player to move on when a scroll starts or the player is only partly visible, and
     * removes the player once its row is scrolled out of view.
     */
    private class FeedScrollListener extends RecyclerView.OnScrollListener {

        private FrameLayout scrollTarget;
        private FrameLayout container;
        private boolean scrollIdle = true;

        public void setContainer(FrameLayout container) {
            this.container = container;
        }

        public void setScrollTarget(FrameLayout scrollTarget) {
            this.scrollTarget = scrollTarget;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Leaving the idle state calls playNext once per gesture; for IDLE, DRAGGING,
            // SETTLING, IDLE, it fires on DRAGGING only, because scrollIdle is false until the
            // next IDLE.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrollIdle = true;
                    break;
                default:
                    if (scrollIdle && playerController != null) {
                        scrollIdle = false;
                        playerController.playNext();
                    }
                    break;
            }

            if (container != null && currentPosition >= 0) {
                // Posted so the check runs after layout. If the item's tHeight differs from the
                // container's visible height, the player gets playNext; if they match,
                // toggleFullscreen. For example, tHeight 600 with 400 px visible calls playNext.
                container.post(new Runnable() {
                    int playerHeight;

                    @Override
                    public void run() {
                        OblavexData current = adapter.getItemAt(currentPosition);
                        if (current != null) {
                            playerHeight = current.tHeight;
                            Rect rect = new Rect();
                            container.getLocalVisibleRect(rect);

                            // The player is only partly visible
                            if (playerHeight != rect.height()) {
                                if (playerController != null) {
                                    playerController.playNext();
                                }
                            } else {
                                if (playerController != null) {
                                    playerController.toggleFullscreen();
                                }
                            }
                        }
                    }
                });
            }
            super.onScrollStateChanged(view, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager)
                    FeedFragment.this.recyclerView.getLayoutManager();
            // The playing row counts as off screen when its index is outside the first to last
            // visible positions. For example, with rows 3 to 6 visible and row 2 playing, the
            // player is saved, released and removed.
            if (currentPosition != -1 && (currentPosition < layoutManager.findFirstVisibleItemPosition() ||
                    currentPosition > layoutManager.findLastVisibleItemPosition())) {
                saveLastPlayingPosition();
                playerController.release();
                final boolean success = KlUtils.removePlayerView(getFragmentManager());
                if (success) {
                    // Reset current position
                    FeedFragment.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            FeedFragment.this.recyclerView.getAdapter().notifyItemChanged(currentPosition);
                            currentPosition = -1;
                        }
                    });
                }
            }
        }
    }


    /**
     * Implemented by the host. onPlayerAttached is called only from playVideo after the player is
     * added, and onItemRefreshed is never forwarded to it by this fragment.
     */
    public interface FeedCallback {
        void onItemChanged(int position, int parentPosition, OblavexData data);

        void onItemUpdated(int position, OblavexData data);

        void onPlayerAttached(int position, OblavexData data, FrameLayout container);

        void onGroupAction(int position, OblavexData data, KlConstants.GroupAction action);

        void onItemClick(View view, int position, OblavexData data);

        void onItemToggled(boolean value, OblavexData data);

        void onItemRemoved(int position, int parentPosition, OblavexData data);

        void onItemDismissed(int position, OblavexData data);

        void onItemRefreshed(int position, int parentPosition, OblavexData data);
    }

    /**
     * Vertical scrolling can be switched off. setTitleVisibility(true) locks it, and
     * startPlayback, onPause and setTitleVisibility(false) unlock it.
     */
    private class ScrollLockLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        public ScrollLockLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean enabled) {
            scrollEnabled = enabled;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }
}
