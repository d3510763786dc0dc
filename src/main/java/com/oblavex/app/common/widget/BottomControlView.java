/*
 * Holds playback controls for a clip with a marked sub-range, passes user actions to a single
 * OnControlClickListener and logs play and pause taps to analytics. A constructor inflates the
 * layout, then init(ControlMode) binds the children and attaches listeners, then reset loads the
 * clip's times and colors. The playback position comes in through setSeekBarPosition, which moves
 * the seek bar and reports reaching the range end once per reset through onOblavexEnded. The
 * Silent setter and setFullScreenControlState detach the toggle listener around their change, so
 * that programmatic updates are not reported back as user clicks.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;

/**
 * Player control bar with play/pause, a seek bar carrying a highlighted oblavex range, time labels
 * and a fullscreen toggle. Child views are bound only in init(ControlMode), so that must run
 * before reset, setEnabled or the other setters that use them.
 */
public class BottomControlView extends LinearLayout implements KlSeekBar.OnSeekBarChangeListener {

    private static final String TAG = BottomControlView.class.getSimpleName();

    // Play/pause button states
    private static final int PLAYING = 0;
    private static final int PAUSED = 1;
    /**
     * RELOAD leaves the toggle as it is and only records the state value.
     */
    private static final int RELOAD = 2;

    private static final ControlMode DEFAULT_MODE = ControlMode.Edit;
    private Context mContext;
    private int mPlayPauseButtonState;

    /**
     * Backs the overridden isEnabled(). setEnabled stores the value here without passing it to the
     * View superclass, so this flag stays false until setEnabled is called.
     */
    private boolean isEnabled;
    private OnControlClickListener mControlListener;
    private ToggleButton mPlayPauseToggle;
    private ToggleButton mMuteUnmuteToggle;
    private ToggleButton mFullScreenToggle;
    /**
     * These are the range bounds in milliseconds, set by reset or setOblavexRange. In the shown
     * code, only mEndTimeMillis is read, by setSeekBarPosition and onStopTrackingTouch.
     */
    private int mStartTimeMillis;
    private int mEndTimeMillis;

    private TextView mElapsedTime;
    private TextView mVideoLength;
    private ControlMode mControlMode = DEFAULT_MODE;
    /**
     * Set when init receives Detail_List, which is then stored as List. Only this flag lets
     * showFullscreenView show or hide the fullscreen toggle.
     */
    private boolean mDetailListMode;
    /**
     * Armed by reset. The first position at or past the range end, with a listener attached,
     * clears it, so the end is handled only once per reset.
     */
    private boolean mNeedToReplayOblavex;
    private KlSeekBar mKlSeekBar;
    private OblavexData mOblavexData;


    /**
     * Runs for user taps and for programmatic setChecked calls alike: it logs an analytics event,
     * notifies the listener, then records the state. The closing setPlayPauseButtonState call sets
     * the same checked value again, which does not change the toggle, so it does not recurse.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
            if (isChecked) {
                klAnalyticsData.setAct("btn-videoplay-play");
            } else {
                klAnalyticsData.setAct("btn-videoplay-pause");
            }
            KlAnalytics.captureKlAnalytics(mContext.getApplicationContext(), klAnalyticsData);

            if (mControlListener != null) {
                mControlListener.onPlayClicked(isChecked);
            }
            setPlayPauseButtonState(isChecked ? PLAYING : PAUSED);
        }
    };

    public BottomControlView(Context context) {
        super(context);
        init(context);
    }

    public BottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view and sets the
     * background, vertical orientation and padding (dp5 on the left, top and right, dp0 on the
     * bottom). Child views are not looked up here.
     */
    private void init(Context context) {

        mContext = context;
        inflate(mContext, R.layout.kl_player_bottom_control_view, BottomControlView.this);
        setBackground(getResources().getDrawable(R.drawable.transparent_gradient_bottom_to_top));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);

        int top = (int) mContext.getResources().getDimension(R.dimen.dp5);
        int bottom = (int) mContext.getResources().getDimension(R.dimen.dp0);
        int paddingLeftRight = (int) mContext.getResources().getDimension(R.dimen.dp5);
        setPadding(paddingLeftRight, top, paddingLeftRight, bottom);
    }

    /**
     * Must run after initViews, since it reads the toggles and seek bar that those lookups assign.
     */
    private void initListener() {
        mPlayPauseToggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mFullScreenToggle.setOnCheckedChangeListener(mFullScreenListener);
        mKlSeekBar.setOnSeekbarChangeListener(this);
    }

    /**
     * Both the fullscreen and the mute toggles start hidden. Only init with Detail_List shows
     * fullscreen again, and nothing shown here shows mute.
     */
    private void initViews() {

        mElapsedTime = findViewById(R.id.kp_bottom_action_time_current);
        mVideoLength = findViewById(R.id.kp_bottom_action_time_end);
        mKlSeekBar = findViewById(R.id.kp_bottom_cntrl_progress1);
        mPlayPauseToggle = findViewById(R.id.kp_bottom_action_play);
        mMuteUnmuteToggle = findViewById(R.id.kp_bottom_action_mute_unmute);
        mFullScreenToggle = findViewById(R.id.kp_bottom_action_fullscreen);
        mFullScreenToggle.setVisibility(GONE);

        mMuteUnmuteToggle.setVisibility(GONE);
    }

    public int getPlayPauseButtonState() {
        return mPlayPauseButtonState;
    }

    public int getSeekBarMax() {
        return mKlSeekBar.getMax();
    }

    /**
     * Binds children and listeners, so calling it again repeats the lookups and attaches the same
     * listeners again. Edit shows the edit group and hides the list group. Detail_List becomes
     * List with mDetailListMode set and the fullscreen toggle visible. List changes no visibility.
     */
    public void init(ControlMode mode) {

        mControlMode = mode;
        initViews();
        initListener();

        if (mControlMode == ControlMode.Edit) {
            ViewGroup viewGroupEditMode = findViewById(R.id.klooj_player_bottom_edit_mode);
            ViewGroup viewGroupListMode = findViewById(R.id.klooj_player_bottom_list_mode);

            viewGroupEditMode.setVisibility(VISIBLE);
            viewGroupListMode.setVisibility(GONE);
        } else if (mControlMode == ControlMode.Detail_List) {
            // Stored as List so that mode checks such as the one in setEnabled treat a detail list
            // like a plain list.
            mControlMode = ControlMode.List;
            mDetailListMode = true;
            mFullScreenToggle.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void onProgressChanged(KlSeekBar seekBar, int progress, boolean fromUser) {
        // Updates the elapsed label for every progress change, whether it comes from a drag or
        // from setProgress calls such as those in setSeekBarPosition.
        mElapsedTime.setText(KlTimeUtils.getTimeInHHMM(progress));
    }

    @Override
    public void onStartTrackingTouch(KlSeekBar seekBar) {
        int progress = seekBar.getProgress();
        KlLog.d(TAG, "onStartTrackingTouch. Seeking to %d", progress);
        if (mControlListener != null) {
            mControlListener.onStartSeekBarUpdates(progress);
        }
    }

    /**
     * Reports the released position through onStartSeekBarUpdates, the same callback used when the
     * drag starts, so the listener receives the final seek target.
     */
    @Override
    public void onStopTrackingTouch(KlSeekBar seekBar) {

        int progress = seekBar.getProgress();
        KlLog.d(TAG, "onStopTrackingTouch. Seeking to %d", progress);

        if (mControlListener != null) {
            mControlListener.onStartSeekBarUpdates(progress);
        }

        if (progress < mEndTimeMillis) {
        }

    }

    /**
     * Seconds in oblavexData become milliseconds. For example, starttime 12, endtime 30 and
     * duration 95 give the range 12000–30000 on a max of 95000. Unchecking play fires the checked
     * listener if it was playing.
     */
    public void reset(OblavexData oblavexData, boolean showElapsedTime) {

        mOblavexData = oblavexData;
        mPlayPauseToggle.setChecked(false);
        // Arms end-of-range handling for the new clip before setSeekBarPosition runs below.
        mNeedToReplayOblavex = true;

        int startVideoTime = oblavexData.starttime * 1000;
        int endVideoTime = oblavexData.endtime * 1000;
        int totalVideoTime = oblavexData.duration * 1000;

        mStartTimeMillis = startVideoTime;
        mEndTimeMillis = endVideoTime;

        mKlSeekBar.setOblavexRange(startVideoTime, endVideoTime);
        // The max must be set before setSeekBarPosition, which ignores positions above getMax().
        mKlSeekBar.setMaxValue(totalVideoTime);

        // If starttime equals endtime, this position already counts as the range end. With a
        // listener attached, playback is paused and onOblavexEnded fires at once.
        setSeekBarPosition(startVideoTime);
        mElapsedTime.setText(KlTimeUtils.getTimeInHHMM(startVideoTime));
        if (mVideoLength != null) {
            mVideoLength.setText(KlTimeUtils.getTimeInHHMM(totalVideoTime));
        }

        if (showElapsedTime) {
            if (mElapsedTime != null) {
                mElapsedTime.setVisibility(VISIBLE);
            }

            // Showing elapsed time restores the default bar color, then picks range and thumb
            // colors by clip ownership.
            mKlSeekBar.setBarColor(ContextCompat.getColor(mContext, R.color.seek_bar_seek_color_default));

            // The logged-in user's own oblavex gets the same-user palette for range and thumb.
            if (mOblavexData.oblavexOfLoggedinUser) {
                mKlSeekBar.setOblavexTimelineColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_color_sameuser));
                mKlSeekBar.setThumbColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_sameuser));
                mKlSeekBar.setThumbHighlightColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_sameuser));
                mKlSeekBar.setOblavexTimelineHighliteColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_sameuser));
            } else {
                mKlSeekBar.setOblavexTimelineColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_color_default));
                mKlSeekBar.setThumbColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_default));
                mKlSeekBar.setThumbHighlightColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_default));
                mKlSeekBar.setOblavexTimelineHighliteColor(ContextCompat.getColor(mContext, R.color.seek_bar_range_highlighter_color_default));
            }
        } else {
            // Hiding elapsed time makes the bar and the thumb highlight transparent. Range and
            // thumb colors from an earlier reset stay as they were.
            mKlSeekBar.setBarColor(mContext.getResources().getColor(R.color.transparent));
            mKlSeekBar.setThumbHighlightColor(mContext.getResources().getColor(R.color.transparent));

            if (mElapsedTime != null) {
                mElapsedTime.setVisibility(GONE);
            }
        }
    }

    /**
     * Formats the value with the same helper reset uses for millisecond times. Unlike
     * setVideoLength, it does not check the label for null.
     */
    public void setDurationOfVideo(int mVideoDuration) {
        mVideoLength.setText(KlTimeUtils.getTimeInHHMM(mVideoDuration));
    }

    public void setElapsedTime(String elapsedTime) {
        if (mElapsedTime != null) {
            mElapsedTime.setText(elapsedTime);
        }
    }

    /**
     * In Edit mode the play toggle follows enabled. In the other modes it stays enabled, while the
     * seek bar and the fullscreen toggle always follow. The views must already be bound by
     * init(ControlMode).
     */
    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        if (mControlMode == ControlMode.Edit) {
            mPlayPauseToggle.setEnabled(enabled);
        } else {
            mPlayPauseToggle.setEnabled(true);
        }
        mKlSeekBar.setEnabled(enabled);
        mFullScreenToggle.setEnabled(enabled);
    }

    /**
     * Field initializers run before constructor bodies, so this listener exists before
     * init(ControlMode) attaches it, even though it is declared after those methods.
     */
    private CompoundButton.OnCheckedChangeListener mFullScreenListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (mControlListener != null) {
                mControlListener.onFullScreenClicked(isChecked);
            }
        }
    };

    /**
     * Detaches the listener around setChecked, so syncing the toggle to an outside fullscreen
     * change does not call onFullScreenClicked back.
     */
    public void setFullScreenControlState(boolean isFullScreen) {
        mFullScreenToggle.setOnCheckedChangeListener(null);
        mFullScreenToggle.setChecked(isFullScreen);
        mFullScreenToggle.setOnCheckedChangeListener(mFullScreenListener);
    }

    public void setOblavexColor(int color) {
        mKlSeekBar.setOblavexTimelineColor(color);
    }

    /**
     * Updates the bounds without re-arming mNeedToReplayOblavex; only reset does that.
     */
    public void setOblavexRange(int startTime, int endTime) {
        mStartTimeMillis = startTime;
        mEndTimeMillis = endTime;
        mKlSeekBar.setOblavexRange(startTime, endTime);
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        mControlListener = listener;
    }

    /**
     * An unknown value is still stored after the warning. PLAYING and PAUSED go through
     * setChecked, which triggers the checked listener only when the toggle actually changes.
     */
    public void setPlayPauseButtonState(int state) {
        switch (state) {
            case RELOAD:
                break;

            case PLAYING:
                mPlayPauseToggle.setChecked(true);
                break;

            case PAUSED:
                mPlayPauseToggle.setChecked(false);
                break;

            default:
                KlLog.w(TAG, "Invalid state : %d, it should be PlayPauseButtonState", state);
                break;
        }
        mPlayPauseButtonState = state;
    }

    /**
     * Same as setPlayPauseButtonState, but with no analytics event and no onPlayClicked callback,
     * because the toggle listener is detached during the change.
     */
    public void setPlayPauseButtonStateSilent(int state) {
        mPlayPauseToggle.setOnCheckedChangeListener(null);
        setPlayPauseButtonState(state);
        mPlayPauseToggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    public void setSeekBarMax(int max) {
        KlLog.d(TAG, "Setting max to %d", max);
        mKlSeekBar.setMaxValue(max);
    }


    /**
     * Positions outside 0..max are ignored, and below the range end progress just moves. At or
     * past the end, after a reset and with a listener attached, the outcome depends on the
     * overshoot. With end 30000, position 30600 (over 500 ms past) only moves progress. Position
     * 30000–30500 pauses and calls onOblavexEnded. Either way the flag clears, and later positions
     * past the end only move progress. With no listener, such positions are dropped and the flag
     * stays set.
     */
    public void setSeekBarPosition(int position) {
        if (position >= 0 && position <= mKlSeekBar.getMax()) {
            if (position >= mEndTimeMillis) {

                if (mNeedToReplayOblavex) {
                    if (mControlListener != null) {
                        if (position != mEndTimeMillis && position > (mEndTimeMillis + 500)) {
                            mNeedToReplayOblavex = false;
                            mKlSeekBar.setProgress(position);
                        } else {
                            mNeedToReplayOblavex = false;
                            // Pausing goes through the toggle with its listener attached. If the
                            // toggle was checked, onPlayClicked(false) and an analytics event come
                            // before onOblavexEnded.
                            setPlayPauseButtonState(PAUSED);
                            mControlListener.onOblavexEnded();
                        }
                        mNeedToReplayOblavex = false;
                    }
                } else {
                    mKlSeekBar.setProgress(position);
                }


            } else {
                mKlSeekBar.setProgress(position);
            }
        }
    }

    public void setVideoLength(String duration) {
        if (mVideoLength != null) {
            mVideoLength.setText(duration);
        }
    }

    public void showAudioMuted(boolean enabled) {

    }

    /**
     * Has an effect only for views set up with Detail_List. In other modes the toggle stays as
     * initViews left it.
     */
    public void showFullscreenView(boolean show) {
        if (mDetailListMode) {
            mFullScreenToggle.setVisibility(show ? VISIBLE : GONE);
        }
    }


    public void showMuteView(boolean show) {
    }


    /**
     * Detail_List is never kept as the current mode, because init maps it to List and sets
     * mDetailListMode.
     */
    public enum ControlMode {
        List,
        Edit,
        Detail_List;
    }

    /**
     * Single listener for all control actions. Of these callbacks, this view calls only
     * onFullScreenClicked, onOblavexEnded, onPlayClicked and onStartSeekBarUpdates.
     */
    public interface OnControlClickListener {

        void onChangeMode(CenterControlView.Mode mode);

        void onFullScreenClicked(boolean isFullScreen);

        void onOblavexEnded();

        void onMuteClicked(boolean isMuting);

        void onPlayClicked(boolean isPlaying);

        void onStartSeekBarUpdates(int progress);

        void onStopSeekBarUpdates();
    }

}
