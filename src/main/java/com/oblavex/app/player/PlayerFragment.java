/*
 * Hosts a video player inside a fragment: an ExoPlayer draws into a SurfaceView, and top, bottom,
 * center, kl and group control views are overlaid on it. The static factories store the item and
 * options in the arguments, onCreate reads them and creates a wake lock, and onCreateView wires
 * the views and listeners and prepares a progressive source from the item's CDN URL. Player state
 * callbacks drive the seek bar updater, which re-posts itself each second, and the replay button.
 * The wake lock is held while playback is requested and released on pause or end. playerContainer
 * moves between playerFrame and a fullscreen dialog, and group navigation seeks within the same
 * stream to another item's start time.
 */
package com.oblavex.app.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.oblavex.app.R;
import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.interfaces.GroupControlListener;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.common.widget.CenterControlView;
import com.oblavex.app.common.widget.GroupControlLeftView;
import com.oblavex.app.common.widget.GroupControlRightView;
import com.oblavex.app.common.widget.KlControlView;
import com.oblavex.app.common.widget.NetworkImageSwitcher;
import com.oblavex.app.common.widget.TopControlView;
import com.oblavex.app.domain.bean.feed.FeedCount;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.player.callback.FeedItemListener;

import java.lang.ref.WeakReference;

/**
 * Implements PlayerControls with these meanings: playNext only hides the overlays, playPrevious
 * starts playback, and pause and resume only stop and start the seek bar updater, never the player
 * itself.
 */
public class PlayerFragment extends Fragment implements PlayerControls {
    /**
     * Each acquire of the full wake lock is guarded by isHeld, so the fragment holds it at most
     * once. It is released in release, releasePlayer and on STATE_ENDED.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    private static final String TAG = PlayerFragment.class.getSimpleName();
    /**
     * Whether playerContainer currently sits in the fullscreen dialog, set by the fullscreen
     * button and by rotation.
     */
    private boolean isFullscreen;
    private boolean fullscreenDisplayPending = true;
    /**
     * True after onCreate. The first STATE_READY that has playWhenReady clears it and posts
     * readyNotifier, so onItemSelected fires at most once per creation.
     */
    private boolean autoHideAfterReady;
    private boolean fullscreenDisplayDone = false;
    /**
     * Mirrors the fullscreen button. While it is true, onConfigurationChanged leaves the player
     * where it is on rotation.
     */
    private boolean fullscreenRequested = false;
    private View rootView;
    private OblavexData currentData;
    /**
     * Bit mask read in showControls. Zero makes applyOblavexData and showControls do nothing.
     */
    private int controlsToShow;
    private BottomControlView.ControlMode controlMode;
    private boolean autoPlay = true;
    private boolean showTitle;
    private WeakReference<Activity> activityRef;
    private SimpleExoPlayer player;
    private TopControlView topControl;
    private BottomControlView bottomControl;
    private DefaultHttpDataSource.Factory dataSourceFactory;
    private NetworkImageSwitcher thumbnailSwitcher;
    /**
     * Position in milliseconds restored after recreation. Zero means none was saved, and
     * restorePlaybackPosition then falls back to the item's own position.
     */
    private int savedPositionMillis;
    /**
     * Set once preparePlayer has run and saved across recreation. restorePlaybackPosition
     * auto-starts only when it is true.
     */
    private boolean sourcePrepared;
    private SurfaceView surfaceView;
    private CenterControlView centerControl;
    private GroupControlLeftView prevGroupControl;
    private GroupControlRightView nextGroupControl;
    private KlControlView klControl;
    /**
     * True only from newPlayerModeInstance. It skips orientation locking, the replay button and
     * the tap-to-show-controls behaviour.
     */
    private boolean playerMode;
    private FrameLayout playerFrame;
    /**
     * The view that holds the surface and the overlays. It is moved as a whole between playerFrame
     * and the fullscreen dialog.
     */
    private FrameLayout playerContainer;
    private VideoReadyListener readyListener;
    private FeedItemListener playerCallback;
    private Dialog fullscreenDialog;
    private Context context;
    private Timeline.Window trackSelectionHelper;
    /**
     * Three handlers carry the auto-hide task, the seek bar updater and the ready notifier, so
     * each can be removed without touching the others.
     */
    private Handler controlsHandler = new Handler();
    private Handler progressHandler = new Handler();
    private Handler delayedHandler = new Handler();
    private int recordStartMillis;
    /**
     * Each run copies duration and position into the seek bar and then calls resume, which posts
     * it again 1000 ms later. The loop continues until pause removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int duration = (int)player.getDuration();
                int curPos = (int)player.getCurrentPosition();
                // The max is only rewritten when it changes, for example once the duration becomes
                // known after preparation.
                if(bottomControl.getSeekBarMax() != duration){
                    KlLog.d(TAG, "Updating SeekBarMax from %d to %d", bottomControl.getSeekBarMax(), duration);
                    bottomControl.setSeekBarMax(duration);
                }
                bottomControl.setSeekBarPosition(curPos);
                resume();
            }
        }
    };

    /**
     * Creates a new PlayerFragment with default controls, auto play and player mode enabled
     */
    public static PlayerFragment newPlayerModeInstance(OblavexData data) {
        // controlsToShow 0 disables all overlay handling. The fragment uses List mode, autoplay
        // and player mode.
        return createInstance(data, 0, BottomControlView.ControlMode.List, true , true);
    }

    /**
     * Creates a new PlayerFragment
     */
    public static PlayerFragment newInstance(OblavexData data, int controlsToShow,
                                             BottomControlView.ControlMode controlMode, boolean autoPlay) {
        return createInstance(data ,controlsToShow, controlMode, autoPlay, false);
    }

    /**
     * The keys written here are read back in onCreate and must stay identical in both places.
     */
    private static PlayerFragment createInstance(OblavexData data, int controlsToShow,
                                                 BottomControlView.ControlMode controlMode, boolean autoPlay, boolean playerMode) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_oblavex_info", data);
        args.putInt("extra_controls_to_show", controlsToShow);
        args.putSerializable("extra_control_mode", controlMode);
        args.putBoolean("extra_auto_play", autoPlay);
        args.putBoolean("extra_player_mode", playerMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method to move to media with absolute position in group. Used to move in next group
     */
    private void moveToGroupPosition(final int groupPosition, final KlConstants.GroupAction action) {
        // for next screen set current left and right count and update media info in screen data
        currentData.feedCount.right = nextGroupControl.getCount();
        currentData.feedCount.left = prevGroupControl.getCount();
        currentData.mGroupPosition = groupPosition;

        // Without a group list, fetching and moving is handed to the host activity, when it
        // implements GroupControlListener and is not finishing. The fragment then returns without
        // touching playback.
        if (currentData.mGroups == null || currentData.mGroups.isEmpty()) {
            // If media in group are not present in screen then add it in controller
            Activity activity = getActivity();
            if(activity != null && activity instanceof GroupControlListener){
                if(!activity.isFinishing()){
                    ((GroupControlListener)activity).onFetchAndMoveToNextMediaInGroup(currentData.positionInAdapter, currentData, action , false);
                }
            }
            return;
        }

        // The index comes from the group click handlers: a prev click passes the remaining left
        // count and a next click passes the new left count. It must be within mGroups, or get
        // throws.
        final OblavexData groupData = currentData.mGroups.get(groupPosition);
        // Copy the logged-in user's details into groupData before passing it to the controls
        groupData.oblavexOfLoggedinUser = currentData.oblavexOfLoggedinUser;
        bottomControl.reset(groupData, true);
        topControl.reset(groupData);
        if(showTitle){
            topControl.setOblavexTitle(groupData.title);
        }
        // Playback stops and the wake lock is dropped before the thumbnail covers the surface.
        release();
        setThumbnailVisible(true);

        // Show Thumbnail when drag for next/previous media in group
        String thumbnailUrl = groupData.thumbnail;
        // Paths that do not start with "http" get a fixed host prefix. Absolute URLs, https
        // included, pass unchanged.
        if(thumbnailUrl != null){
            if (!(thumbnailUrl.startsWith("http") || thumbnailUrl.startsWith("https"))) {
                thumbnailUrl = "https://media.vantor.example/prod-img/" + thumbnailUrl;
            }
        }
        // The listener is replaced on every move. When the thumbnail finishes loading, the player
        // seeks within the current stream to the group item's starttime and resumes. For example,
        // starttime 12 becomes 12000 ms. No new media source is prepared.
        thumbnailSwitcher.setImageStateListener(new NetworkImageSwitcher.ImageStateListener() {
            @Override
            public void onStartLoading() {
            }

            @Override
            public void onStopLoading() {
                // play media after loading thumbnail
                setThumbnailVisible(false);
                seekTo(groupData.starttime * 1000);
                playPrevious();
            }
        });
        // The direction only picks the slide animation.
        if(KlConstants.GroupAction.right.equals(action)){
            thumbnailSwitcher.showNextWithAnimation(thumbnailUrl);
        } else {
            thumbnailSwitcher.showPrevWithAnimation(thumbnailUrl);
        }

        // Notify to Controller that media is changed
        Activity activity = getActivity();
        if(activity != null && activity instanceof GroupControlListener){
            if(!activity.isFinishing()){
                ((GroupControlListener)activity).onMoveToNextMediaInGroup(currentData.positionInAdapter, currentData, action);
            }
        }
    }

    /**
     * Prepare the ExoPlayer for playback
     */
    private void preparePlayer(MediaSource mediaSource) {
        // The player is built once, with an adaptive track selector. Later calls reuse it and only
        // swap the media source.
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, adaptiveTrackSelectionFactory);

            player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        }
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(playerListener);

        // On a surface tap while playing: player mode pauses. Otherwise the first tap shows the
        // controls, and a tap with the bottom bar visible pauses, marks the button as paused
        // (state 1) and shows the controls again. While paused, non-player mode hides the overlays
        // first, then playback starts and the button shows playing (state 0).
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) { // it's in playing state
                    if(playerMode){
                        // In case of player fragment for feed please use this function to pause
                        release();
                    } else {
                        if(bottomControl.getVisibility() != View.VISIBLE){
                            showControls();
                        } else {
                            release();
                            bottomControl.setPlayPauseButtonStateSilent(1);
                            showControls();
                        }
                    }
                } else { // it's in pause state
                    if(!playerMode) {
                        playNext();
                    }
                    playPrevious();
                    bottomControl.setPlayPauseButtonStateSilent(0);
                }
            }
        });
        // Must be set before restorePlaybackPosition, which only auto-starts when sourcePrepared
        // is true.
        sourcePrepared = true;
        restorePlaybackPosition();
    }

    /**
     * Sets the width and height of surface view according to full screen or default
     */
    private void setFullscreenLayout(boolean fullScreen){
        // Does nothing before initViews has found the surface. Fullscreen fills the parent. Detail
        // and add/edit screens use the fixed-height dimensions from the item, and other screens
        // use the item's own width and height. The surface is always centered.
        if(surfaceView != null){
            FrameLayout.LayoutParams layoutParams;
            if(fullScreen){
                // In case of full screen play in both landscape and portrait mode in full screen
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            else if(getActivity() instanceof KlDetailsActivity || getActivity() instanceof AddEditActivity){
                // For non-full screen fix height case set fixedW and fixedH width that was set earlier
                layoutParams = new FrameLayout.LayoutParams(
                        currentData.tWidthForFixedHeight, currentData.tHeightForFixedHeight);
            }
            else {
                // Otherwise use the media's own width and height
                layoutParams = new FrameLayout.LayoutParams(
                        currentData.tWidth, currentData.tHeight);
            }
            layoutParams.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Show/hide thumbnail for media while switching to next/prev media in group
     */
    private void setThumbnailVisible(boolean show){
        // bringToFront raises the switcher above the surface within the same FrameLayout so the
        // thumbnail covers the video frame.
        if(show) {
            thumbnailSwitcher.setVisibility(View.VISIBLE);
            thumbnailSwitcher.bringToFront();
            thumbnailSwitcher.invalidate();
        } else {
            thumbnailSwitcher.setVisibility(View.GONE);
        }
    }

    /**
     * Needs rootView inflated and context set by onAttach. It runs before setupListeners, whose
     * listeners use these fields.
     */
    private void initViews(){
        playerFrame = (FrameLayout) rootView.findViewById(R.id.player_frame_layout);
        playerContainer = (FrameLayout) rootView.findViewById(R.id.player_frame_layout_level1);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_player);
        bottomControl = (BottomControlView) rootView.findViewById(R.id.bottom_control);
        topControl = (TopControlView) rootView.findViewById(R.id.top_control);
        centerControl = (CenterControlView) rootView.findViewById(R.id.center_control);
        klControl = (KlControlView) rootView.findViewById(R.id.oblavex_control);
        prevGroupControl = (GroupControlLeftView) rootView.findViewById(R.id.group_control_left);
        nextGroupControl = (GroupControlRightView) rootView.findViewById(R.id.group_control_right);
        thumbnailSwitcher = (NetworkImageSwitcher) rootView.findViewById(R.id.thumbnail_switcher);

        trackSelectionHelper = new Timeline.Window();
        // Every HTTP request made through the factory built in onCreateView carries this user
        // agent.
        dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "com.vantor.app"));
        // hide during init
        centerControl.setVisibility(View.GONE);

        bottomControl.init(controlMode);
        bottomControl.showFullscreenView(true);
        bottomControl.showMuteView(true);

        // Check in initial state muted or unmuted
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        // A STREAM_MUSIC volume of 0 shows the mute icon from the start.
        boolean isMuted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
        bottomControl.showAudioMuted(isMuted);
        // The dialog is created once and reused by every enterFullscreen and exitFullscreen.
        createFullscreenDialog();
        setFullscreenLayout(false);

        // Sets ImageSwitcher with ImageView object
        thumbnailSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AppCompatImageView myView = new AppCompatImageView(context);
                // Limit the thumbnail to the configured maximum size
                myView.setMaxHeight(KlSingleton.getInstance().mThumbMaxHeight);
                myView.setMaxWidth(KlSingleton.getInstance().mThumbMaxWidth);
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
    }

    /**
     * Sets the click listeners of the controls: replay, add, starting and stopping recording,
     * group navigation and the player container
     */
    private void setupListeners() {
        centerControl.setOnControlClickListener(new CenterControlView.OnControlClickListener() {
            @Override
            public void onReplayClicked() {
                centerControl.setVisibility(View.GONE);
                replay();
            }
        });
        // Before leaving for another screen in landscape, orientation is locked and the player is
        // taken out of fullscreen.
        klControl.setOnControlClickListener(new KlControlView.OnControlClickListener() {
            @Override
            public void onEditClicked() {
                KlUtils.hideSoftKeyboard(getActivity());
                // activityRef.get() is dereferenced directly, so this assumes the fragment is
                // still attached.
                if (activityRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    KlUtils.lockOrientation(activityRef.get(), true);
                    exitFullscreen();
                }
                if (KlUtils.isUserLoggedIn(context.getApplicationContext())) {
                    // Milliseconds are truncated to whole seconds, for example 65432 ms becomes
                    // 65. The cast requires the host to be an AppCompatActivity, and the result
                    // returns under request code 101.
                    currentData.starttime = getCurrentPosition() / 1000;
                    currentData.endtime = getDuration() / 1000;
                    currentData.duration = getDuration() / 1000;
                    AddEditActivity.start((AppCompatActivity) context, currentData, "add", 101);
                }else {
                    LoginActivity.launch((AppCompatActivity)getActivity());
                }
            }

            @Override
            public void onRecordClicked() {
                // Only a logged-in user gets a start mark. Anyone else is sent to login, leaving
                // fullscreen first when in landscape.
                if (KlUtils.isUserLoggedIn(context.getApplicationContext())){
                    recordStartMillis = getCurrentPosition();
                }else {
                    if (activityRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        KlUtils.lockOrientation(activityRef.get(), true);
                        exitFullscreen();
                    }
                    LoginActivity.launch((AppCompatActivity)getActivity());
                }
            }

            // A start of 12500 ms and a stop at 30900 ms give starttime 12 and endtime 30. If
            // record was never pressed, recordStartMillis is still 0, so starttime is 0.
            @Override
            public void onRecordStopClicked() {
                KlUtils.hideSoftKeyboard(getActivity());
                if (activityRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    KlUtils.lockOrientation(activityRef.get(), true);
                    exitFullscreen();
                }
                currentData.starttime = recordStartMillis /1000;
                currentData.endtime = getCurrentPosition() /1000;
                currentData.duration = getDuration() /1000;
                AddEditActivity.start((AppCompatActivity) context, currentData, "add", 101);
            }
        });

        // Total counts here come from the group list. updateGroupControls replaces the click
        // listeners below when the host is a FeedScreenActivity.
        prevGroupControl.setClickable(true);
        if(currentData.mGroups != null && currentData.mGroups.size() > 0){
            prevGroupControl.setTotalCount(currentData.mGroups.size());
            nextGroupControl.setTotalCount(currentData.mGroups.size());
        }

        // These first listeners only show a toast and hide the control when its count has reached
        // zero.
        prevGroupControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prevGroupControl.getCount() <= 0){
                    prevGroupControl.setVisibility(View.GONE);
                }
                KlToast toast = new KlToast(context, getResources().getString(R.string.feature_coming_soon));
                toast.show();
            }
        });

        nextGroupControl.setClickable(true);
        nextGroupControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nextGroupControl.getCount() <= 0){
                    nextGroupControl.setVisibility(View.GONE);
                }
                KlToast toast = new KlToast(context, getResources().getString(R.string.feature_coming_soon));
                toast.show();
            }
        });

        bottomControl.setFocusable(true);
        bottomControl.setFocusableInTouchMode(true);

        bottomControl.setOnControlClickListener(controlClickListener);

        // Taps on the container go to the surface listener, so both react the same way.
        playerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Vantor","=====ExoPlayer ===========setOnClickListener");
                if (surfaceView != null) {
                    surfaceView.performClick();
                }
            }
        });
    }

    /*
    * Call back for bottom control view which provides for playing & pausing
    * enabling full screen, changing mode and muting it.
    * */
    private BottomControlView.OnControlClickListener controlClickListener = new BottomControlView.OnControlClickListener() {
        // When the center control is in REPLAY mode, the position is restored first. That call may
        // itself start playback and hide the overlays before playPrevious and showControls run.
        @Override
        public void onPlayClicked(boolean playing) {
            if (playing) {
                if(centerControl.getCurrentMode().equals(CenterControlView.Mode.REPLAY))
                    restorePlaybackPosition();
                playPrevious();
                showControls();
            } else {
                release();
                showControls();
            }
        }

        // Turning fullscreen off only moves the container back when isFullscreen says it is in the
        // dialog.
        @Override
        public void onFullScreenClicked(boolean isEnabled) {
            Log.d("Vantor","=====ExoPlayer ===========onFullScreenClicked"+isEnabled);
            fullscreenRequested = isEnabled;
            if (fullscreenRequested) {
                isFullscreen = true;
                enterFullscreen();
            }
            else if (isFullscreen) {
                isFullscreen = false;
                exitFullscreen();
            }
        }

        @Override
        public void onChangeMode(CenterControlView.Mode mode) {
            centerControl.enableMode(mode);
            centerControl.setCurrentMode(mode);
        }

        @Override
        public void onMuteClicked(boolean mute) {
            setMuted(mute);
        }

        // The offset is in milliseconds from the start of the stream. The updater restarts only if
        // playback is requested.
        @Override
        public void onStartSeekBarUpdates(int offSet) {
            if (player != null) {
                // seek to offset miliseconds from start of video
                player.seekTo(offSet);
                if (isPlaying()) {
                    resume();
                }
            }
        }

        // Only the seek bar updater stops here. Playback itself goes on.
        @Override
        public void onStopSeekBarUpdates() {
            pause();
        }

        @Override
        public void onOblavexEnded() {
            release();
            showReplayButton();
        }
    };

    /*
    * Create full Screen Dialog
    * */
    private void createFullscreenDialog() {

        // Back in the dialog finishes the host activity instead of leaving fullscreen. context
        // must be an Activity.
        fullscreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                ((Activity) context).finish();
            }
        };
    }

    /**
     * On full screen ExoPlayer is removed from parent and added to full screen  Dialog
     */
    private void enterFullscreen() {

        ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);

        // The container is detached first because a view can have only one parent, and adding one
        // that still has a parent throws IllegalStateException.
        fullscreenDialog.addContentView(playerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setFullscreenLayout(true);

        fullscreenDialog.show();

            bottomControl.setFullScreenControlState(true);

    }

    /**
     * On exit full screen ExoPlayer from dialog is removed and it is added to its parent container
     */
    private void exitFullscreen() {

        ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);

        // The container is appended as the last child of playerFrame.
        playerFrame.addView(playerContainer);

        setFullscreenLayout(false);

        fullscreenDialog.dismiss();

            bottomControl.setFullScreenControlState(false);

    }

    private Player.EventListener playerListener =new Player.EventListener(){

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            player.getCurrentTrackSelections();
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
        }

        // Any state change re-enables the bottom bar that applyOblavexData disabled.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            bottomControl.setEnabled(true);
            if(playbackState == Player.STATE_BUFFERING){
                showProgressMode(true);
            } else{
                 // This runs before the switch so that the replay button set for STATE_ENDED below is
                 // not hidden again straight away.
                 showProgressMode(false);
            }
            switch(playbackState) {
                // Idle stops the seek bar updater and shows the play button.
                case Player.STATE_IDLE:

                    pause();
                    bottomControl.setPlayPauseButtonState(1);
                    break;
                case Player.STATE_BUFFERING:

                    break;
                case Player.STATE_READY:
                    // Ready without playWhenReady means paused, and nothing changes. Ready and
                    // playing pushes the duration, starts the updater, hides the center control
                    // and unlocks orientation outside player mode.
                    if (playWhenReady) {
                        bottomControl.setDurationOfVideo((int) player.getDuration());
                        resume();
                        bottomControl.setPlayPauseButtonState(0);
                        // hide center controls when playing
                        centerControl.setVisibility(View.GONE);
                        if(!playerMode) {
                            KlUtils.lockOrientation((Activity)context, false);
                        }
                        if (readyListener != null) {
                            readyListener.onReady();
                        }
                        if(autoHideAfterReady){
                            autoHideAfterReady = false;
                            // After 3000 ms the selected item is reported through playerCallback,
                            // unless onStop removes the task first.
                            delayedHandler.postDelayed(readyNotifier,3000);
                        }
                    }
                    break;
                // At the end, the updater stops, the screen may dim again, and the replay button
                // appears outside player mode.
                case Player.STATE_ENDED:
                    pause();
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    bottomControl.setPlayPauseButtonState(1);
                    showReplayButton();
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged. The controls stay as they were.
            KlLog.d(TAG, "onPlayerError");
        }

    };

    /**
     * show loader view to display video is buffering
     * @param show boolean value
     */
    public void showProgressMode(boolean show) {

        // Hiding sets the center control GONE whatever its mode, which is why the STATE_ENDED
        // replay is set after this call.
        if(show){
            centerControl.enableMode(CenterControlView.Mode.PROGRESS);
        } else {
            centerControl.setVisibility(View.GONE);
        }
    }


    public void setReadyListener(VideoReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setPlayerCallback(FeedItemListener playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Changes the device audio through KlUtils. The player's own volume is not touched.
     */
    public void setMuted(boolean mute) {
        KlUtils.muteAudioAndRememberState(context,mute);
    }

    /**
     * Only the item and the controls change. The stream prepared in onCreateView keeps playing.
     */
    @Override
    public void playItem(OblavexData item) {
        currentData = item;
        applyOblavexData();
    }

    @Override
    public void queueItem(OblavexData item) {
        // Runs only while the fragment is added and resumed and the activity is not finishing. It
        // refreshes the view count without replacing currentData.
        if(isAdded() && isResumed() && !getActivity().isFinishing()) {
            if (topControl != null) {
                topControl.resetViewCount(item);
            }
        }
    }

    @Override
    public void seekTo(int offSet) {
        if (player != null) {
            player.seekTo(offSet);
        }
    }

    /**
     * Reports playWhenReady, so it is also true while buffering and after the stream has ended.
     */
    public boolean isPlaying() {

        if(player!=null){
            Log.d("Mirela","====== in isPlaying if =======");
            return player.getPlayWhenReady();
        }

        return false;
    }
    /*
  * provide current position of the media
  * */
    @Override
    public int getCurrentPosition() {
        // Milliseconds truncated to int, or 0 when no player exists.
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

/*
  * provide duration  of the media
  * */
    public int getDuration() {

            return player != null ? (int) player.getDuration() : 0;
    }
/*
  * to  replay  the  media from start position
  * */
    public void replay() {

            // Without a player this does nothing. Otherwise it seeks to the item's starttime in
            // seconds times 1000. The updater restarts through the STATE_READY callback.
            if (player != null) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                player.seekTo(currentData.starttime * 1000);
                if (!player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                }
            }

    }
/*
  * show replay button
  * */
    public void showReplayButton() {
        // Player mode never shows the replay button.
        if (!playerMode) {
            centerControl.enableMode(CenterControlView.Mode.REPLAY);
        }
    }

    /**
     * Skipped entirely when controlsToShow is 0. A group item replaces currentData for display
     * only when mGroupPosition is a valid index. For example, -1 keeps the item itself.
     */
    private void applyOblavexData() {
        if(controlsToShow > 0){
            bottomControl.setEnabled(false);
            OblavexData oblavexData = currentData;
            // If media in group are present in screen then replace it with passed currentData
            if (currentData.mGroupPosition > -1
                    && currentData.mGroups != null
                    && currentData.mGroupPosition < currentData.mGroups.size()) {
                oblavexData = currentData.mGroups.get(currentData.mGroupPosition);
                // Copy the logged-in user's details into oblavexData
                oblavexData.oblavexOfLoggedinUser = currentData.oblavexOfLoggedinUser;
            }

            bottomControl.reset(oblavexData, true);
            topControl.reset(oblavexData);
            if(showTitle) {
                topControl.setOblavexTitle(oblavexData.title);
            }
            updateGroupControls();
        }
    }

    /**
     * Bits: 1 top, 2 bottom, 4 kl while playing, 8 group mode. With 3, kl is always shown because
     * bit 8 is clear. With 12, kl shows while playing and hides when paused unless recording. The
     * group controls show only with bit 8 while paused.
     */
    private void showControls() {
        if(controlsToShow > 0){
            boolean isPlaying =isPlaying();

            // controlsToShow bits: 1 top, 2 bottom, 4 and 8 decide the kl and group controls
            if((controlsToShow & 4) == 4 && isPlaying
                    || (controlsToShow & 8) != 8) {
                klControl.setVisibility(View.VISIBLE);
            } else if(!klControl.isRecordingOn()) {
                klControl.setVisibility(View.GONE);
            }

            if((controlsToShow & 2) == 2) {
                bottomControl.setVisibility(View.VISIBLE);
            }

            if((controlsToShow & 1) == 1) {
                topControl.setVisibility(View.VISIBLE);
            }

            if((controlsToShow & 8) == 8 && !isPlaying){
                updateGroupControls();
            } else {
                prevGroupControl.setVisibility(View.GONE);
                nextGroupControl.setVisibility(View.GONE);
            }

            // While playing, hideControlsTask runs after 5000 ms. Pausing cancels it so the
            // controls stay up.
            if(isPlaying) {
                controlsHandler.postDelayed(hideControlsTask, 5000);
            }else {
                controlsHandler.removeCallbacks(hideControlsTask);
            }

        }

    }

    /**
     * Hides the controls if the media is still playing
     */
    private final Runnable hideControlsTask = new Runnable() {
        // Hides the overlays only if playback is still requested when the delay ends.
        @Override
        public void run() {
            if (isPlaying()) {
                playNext();
            }
        }
    };

    private void updateLayout(){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (isFullscreen) {
        }
    }

    /**
     *  Show prev and next button as per media in group contains
     */
    private void updateGroupControls() {
        // Only a FeedScreenActivity host gets group controls. The total counts the current item
        // too, so left 2 and right 1 give 4.
        if ( getActivity() instanceof FeedScreenActivity) {
            FeedCount feedCount = currentData.feedCount;
            if(feedCount == null || (feedCount.right <= 0 && feedCount.left <= 0)){
                prevGroupControl.setVisibility(View.GONE);
                nextGroupControl.setVisibility(View.GONE);
                return;
            } else {
                prevGroupControl.setTotalCount(feedCount.left + feedCount.right + 1);
                nextGroupControl.setTotalCount(feedCount.left + feedCount.right + 1);
            }
            // These listeners replace the toast-only ones from setupListeners.
            setGroupClickListeners();
            if(feedCount.left <= 0) {
                if (prevGroupControl.getVisibility() != View.GONE) {
                    prevGroupControl.setVisibility(View.GONE);
                }
            } else {
                prevGroupControl.setCountPrev(feedCount.left);
                if (prevGroupControl.getVisibility() != View.VISIBLE) {
                    prevGroupControl.setVisibility(View.VISIBLE);
                }
            }

            if(feedCount.right <= 0){
                if(nextGroupControl.getVisibility() != View.GONE){
                    nextGroupControl.setVisibility(View.GONE);
                }
            } else {
                nextGroupControl.setCountNext(feedCount.right);
                if(nextGroupControl.getVisibility() != View.VISIBLE){
                    nextGroupControl.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A prev click moves one step left. With prev 2, next 1 and total 4, prev becomes 1 and next
     * becomes 2, then moveToGroupPosition(1, left) runs. Counts are clamped to 0 and to the total.
     */
    private void setGroupClickListeners() {
        prevGroupControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newCount = prevGroupControl.getCount() - 1;
                int newCountNext = nextGroupControl.getCount() + 1;
                int totalCount = prevGroupControl.getTotalCount();
                if(newCountNext >= totalCount){
                    newCountNext = totalCount;
                }
                if(newCount <= 0){
                    newCount = 0;
                }
                prevGroupControl.setCountPrev(newCount);
                if(newCount == 0){
                    prevGroupControl.setVisibility(View.GONE);
                }
                nextGroupControl.setCountNext(newCountNext);
                if(nextGroupControl.getVisibility() != View.VISIBLE){
                    nextGroupControl.setVisibility(View.VISIBLE);
                }
                moveToGroupPosition(newCount, KlConstants.GroupAction.left);
            }
        });

        // A next click moves one step right. With prev 2, next 1 and total 4, next becomes 0 and
        // is hidden, prev becomes 3, and moveToGroupPosition(3, right) runs.
        nextGroupControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newCount = nextGroupControl.getCount() - 1;
                int newCountPrev = prevGroupControl.getCount() + 1;
                int totalCount = prevGroupControl.getTotalCount();
                if(newCount >= totalCount){
                    newCount = totalCount;
                }
                if(newCountPrev <= 0){
                    newCountPrev= 0;
                }
                nextGroupControl.setCountNext(newCount);
                if(newCount == 0){
                    nextGroupControl.setVisibility(View.GONE);
                }
                prevGroupControl.setCountPrev(newCountPrev);
                if(prevGroupControl.getVisibility() != View.VISIBLE){
                    prevGroupControl.setVisibility(View.VISIBLE);
                }
                moveToGroupPosition(newCountPrev, KlConstants.GroupAction.right);
            }
        });
    }


    @Override
    public void pause() {
        // Removes the pending updater. The player keeps its state.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void resume() {
        progressHandler.postDelayed(progressUpdater, 1000);
    }


    /**
     * Hides every overlay. The kl control stays while a recording is on.
     */
    @Override
    public void playNext() {
            if(klControl != null && !klControl.isRecordingOn()){
                klControl.setVisibility(View.GONE);
            }
            prevGroupControl.setVisibility(View.GONE);
            nextGroupControl.setVisibility(View.GONE);
            bottomControl.setVisibility(View.GONE);
            topControl.setVisibility(View.GONE);
            centerControl.setVisibility(View.GONE);
    }

    /**
     * The wake lock is taken even when no player exists. With a player, the updater starts and
     * playback is requested, and orientation follows the video outside player mode.
     */
    @Override
    public void playPrevious() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (player != null ) {
            resume();
            player.setPlayWhenReady(true);
            // lock device oriantation as per video orientation
            if(!playerMode){
                KlUtils.lockOrientation((Activity)context, false);
            }
        }
    }

    @Override
    public void toggleFullscreen() {

    }

    /**
     * Frees the ExoPlayer and nulls it, so a later preparePlayer builds a new one. Every step is
     * null-checked.
     */
    @Override
    public void releasePlayer() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (player != null) {
            pause();
            player.release();
            player = null;
        }
    }

    /**
     * Keeps the player and its position and only stops playback. Orientation is locked when
     * neither player mode nor fullscreen is active. wakeLock must exist, so onCreate must have
     * run.
     */
    @Override
    public void release() {
        Log.d("Vantor", "============KlExoPlayer============Pause");
        if (wakeLock.isHeld()){
            wakeLock.release();
        }
        if(!playerMode && !isFullscreen){
            KlUtils.lockOrientation((Activity)context, true);
        }
        if (player != null) {
            pause();
            player.setPlayWhenReady(false);
        }
    }
    /**
     * Both overloads set context and activityRef. Other code casts context to Activity and
     * dereferences activityRef.get().
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        context = act;
        activityRef = new WeakReference<>(act);
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activityRef = new WeakReference<>(getActivity());
    }


    /**
     * Runs only when the activity handles configuration changes itself. Unless fullscreen was
     * requested by button, portrait leaves fullscreen and landscape enters it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        if(!fullscreenRequested) {
            switch (activityRef.get().getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    isFullscreen = false;
                    //Exit Full Screen
                    exitFullscreen();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    isFullscreen = true;
                    //Enter Full screen
                    enterFullscreen();
                    break;
            }
        }
        // A paused, windowed, non-player-mode screen gets its orientation locked again.
        if(!isPlaying() && !playerMode && !isFullscreen){
            KlUtils.lockOrientation((Activity)context, true);
        }

        updateLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KlLog.d(TAG, "In onCreate. Initialize controls");
        // onAttach has already set context, so the Activity cast here depends on the host being an
        // Activity.
        KlUtils.lockOrientation((Activity)context, true);
        if (savedInstanceState == null) {
            savedPositionMillis = 0;
            sourcePrepared = false;
        } else {
            // Restores the position and prepared flag written in onSaveInstanceState.
            savedPositionMillis = savedInstanceState.getInt(STATE_LAST_MILLIS, 0);
            sourcePrepared = savedInstanceState.getBoolean(STATE_WAS_PLAYING);
        }
        Bundle args = getArguments();
        currentData = args.getParcelable("extra_oblavex_info");
        controlsToShow = args.getInt("extra_controls_to_show");
        controlMode = (BottomControlView.ControlMode) args.getSerializable("extra_control_mode");
        // Missing flags default to autoplay on and player mode off.
        autoPlay = args.getBoolean("extra_auto_play", true);
        playerMode = args.getBoolean("extra_player_mode", false);
        if(BottomControlView.ControlMode.Detail_List.equals(controlMode)){
            showTitle = true;
        } else {
            showTitle = false;
        }

        autoHideAfterReady = true;

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen fully bright while held. It is created here but only acquired
        // when playback starts.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        KlLog.d(TAG, "In onCreateView. Initiating Exo Player");

        // Views are found, then listeners attached, then the player prepared, because the
        // listeners and preparePlayer use the found views.
        rootView = inflater.inflate(R.layout.kl_exoplayer_layout, container, false);

        initViews();

        // Set all Event listeners
        setupListeners();

        updateLayout();
         // With an empty or null CDN URL, no player is created, and the methods that check for
         // null do nothing.
         if (currentData.mCurrentCDNUrl != null && currentData.mCurrentCDNUrl.length() > 0) {
             MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                     .createMediaSource(MediaItem.fromUri(Uri.parse(currentData.mCurrentCDNUrl)));
             preparePlayer(mediaSource);
         }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Leaving the view locks orientation for the host again.
        KlUtils.lockOrientation((Activity)context, true);
        super.onDestroyView();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the button is reset when paused, and above that in onStop, since a paused
        // activity may still be visible in multi-window. Only the button changes, not playback.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            bottomControl.setPlayPauseButtonState(1);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (player != null) {
            // Uses the live position when a player exists. Otherwise the last saved value is
            // written again.
            savedPositionMillis = (int) player.getCurrentPosition();
        }
        KlLog.d(TAG, "in onSaveInstanceState. lastPositionMillis: %d", savedPositionMillis);
        bundle.putInt(STATE_LAST_MILLIS, savedPositionMillis);
        bundle.putBoolean(STATE_WAS_PLAYING, sourcePrepared);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            bottomControl.setPlayPauseButtonState(1);
        }
        // Cancels a pending ready report so it cannot fire after the fragment is stopped.
        delayedHandler.removeCallbacks(readyNotifier);
    }

    private final Runnable readyNotifier = new Runnable() {
        @Override
        public void run() {
            if(playerCallback != null){
                playerCallback.onItemSelected(currentData);
            }
        }
    };

    /**
     * Restore player to previous position
     */
    private void restorePlaybackPosition() {
        // Needs a non-null player. The saved position wins. Otherwise an item at 90000 ms in a
        // 60000 ms stream restarts from 0, and 0 then becomes the group item's or the item's
        // starttime times 1000, for example starttime 40 gives 40000. Before the duration is known
        // the player reports a negative value, so the > 0 check skips clamping.
        Log.d("Vantor","============platCurrentVideo===========");
        // A saved position from before recreation takes priority. Otherwise the item's last
        // position is used, and zero or a value at or past player.getDuration() falls back to the start of
        // the group item or of the item.
        if (savedPositionMillis != 0) // If coming back from rotation
        {
            Log.d("Vantor","============platCurrentVideo=========== 1");
            player.seekTo(savedPositionMillis);
            bottomControl.setSeekBarPosition(savedPositionMillis);
        } else {
            Log.d("Vantor", "============platCurrentVideo=========== 2");
            int startPos = currentData.lastPlayingPosMillis;
            if(player.getDuration() > 0 && startPos >= player.getDuration()){
                startPos = 0;
            }
            if (startPos == 0) {

                if (currentData.mGroupPosition > -1
                        && currentData.mGroups != null
                        && currentData.mGroupPosition < currentData.mGroups.size()) {
                    startPos = currentData.mGroups.get(currentData.mGroupPosition).starttime * 1000;
                } else {
                    startPos = currentData.starttime * 1000;
                }
            }
            currentData.lastPlayingPosMillis = startPos;
            bottomControl.setSeekBarPosition(startPos);
            player.seekTo(startPos);
            // The seek bar range is set only on this fresh-start branch, in milliseconds.
            bottomControl.setOblavexRange(currentData.starttime * 1000, currentData.endtime * 1000);
        }
        // Starts playback and then hides the overlays at once.
        if (sourcePrepared && autoPlay) {
            Log.d("Vantor", "============platCurrentVideo=========== 3");
            playPrevious();
        // hide controls while playing
            playNext();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is posted so that applyOblavexData runs after onCreateView has finished and the
        // views and listeners exist.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                applyOblavexData();
            }
        });

    }

    /**
     * onReady fires on every STATE_READY reached with playback requested, not just the first.
     */
    public interface VideoReadyListener {
        void onReady();
    }
}
