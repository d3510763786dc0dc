/*
 * Hosts a BottomControlView in a non-focusable, touchable popup as wide as the player view, and
 * passes playback state such as play/pause, seek position and maximum, duration, range and
 * fullscreen state straight through to that view. The constructor configures the view before
 * installing it, and sets the initial mute icon from the current music stream volume.
 */
package com.oblavex.app.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblavex.app.R;
import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.common.widget.KlSeekBar;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class BottomControlPopupWindow extends PopupWindow {
    private static final String TAG = BottomControlPopupWindow.class.getSimpleName();
    private BottomControlView mControlView;
    private Context mContext;
    private KlSeekBar mSeekBar;
    private BottomControlView.OnControlClickListener mControlClickListener;
    private YouTubePlayerFragment mPlayerFragment;

    /**
     * The width comes from the player view once, here; a player view not yet laid out gives width
     * 0, and setPlayer later does not recompute it.
     */
    public BottomControlPopupWindow(Context context, YouTubePlayerFragment playerFragment, BottomControlView.ControlMode mode, BottomControlView.OnControlClickListener clickListener) {
        super(context);
        mContext = context;
        mControlClickListener = clickListener;
        mPlayerFragment = playerFragment;
        mControlView = new BottomControlView(mContext);
        mControlView.init(mode);
        mControlView.showFullscreenView(true);
        mControlView.showMuteView(true);
        AudioManager mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // A volume above 0, e.g. 3, shows the unmuted icon, while exactly 0 shows the muted icon.
        int cAMV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (cAMV > 0)
            mControlView.showAudioMuted(false);
        else
            mControlView.showAudioMuted(true);
        setContentView(mControlView);
        setLocationOnWindow();
        // A non-focusable popup leaves key input with the underlying window while its buttons
        // still take touches.
        setFocusable(false);
        setTouchable(true);
        // setAttachedInDecor exists only from API 22, hence the check; false lets the popup
        // overlap screen decorations such as the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }
        // The seek bar maximum is read and set on this bar directly, while the position goes
        // through the control view.
        mSeekBar = (KlSeekBar) mControlView.findViewById(R.id.kp_bottom_cntrl_progress1);
        // With a null listener, this class registers no click listener on the view.
        if (mControlClickListener != null) {
            mControlView.setOnControlClickListener(mControlClickListener);
        }

        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void setLocationOnWindow() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(mPlayerFragment.getPlayerView().getWidth());
    }

    public int getPlayPauseButtonState() {
        return mControlView.getPlayPauseButtonState();
    }


    public int getSeekBarMax() {
        return mSeekBar.getMax();
    }

    public boolean isEnabled() {
        return mControlView.isEnabled();
    }

    public void reset(OblavexData oblavexData, boolean showOblavexTitle) {
        mControlView.reset(oblavexData, showOblavexTitle);
    }

    public void setDurationOfVideo(int videoDuration) {
        mControlView.setDurationOfVideo(videoDuration);
    }

    public void setEnabled(boolean enabled) {
        mControlView.setEnabled(enabled);
    }

    public void setFullScreenControlState(boolean play) {
        mControlView.setFullScreenControlState(play);
    }

    public void setOblavexRange(int start, int end) {
        mControlView.setOblavexRange(start, end);
    }

    public void setPlayPauseButtonState(int mode) {
        mControlView.setPlayPauseButtonState(mode);
    }

    public void setPlayer(YouTubePlayerFragment playerFragment) {
        mPlayerFragment = playerFragment;
    }

    public void setSeekBarMax(int value) {
        KlLog.d(TAG,"In PlayerControlsPopupWindow.setSeekBarMax. Setting max to %d",value);
        mSeekBar.setMaxValue(value);
    }

    public void setSeekBarPosition(int position) {
        mControlView.setSeekBarPosition(position);
    }
}
