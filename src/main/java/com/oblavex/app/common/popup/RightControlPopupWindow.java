/*
 * Wraps a KlControlView in a non-focusable, touchable, transparent popup and relays its edit,
 * record and record-stop clicks to a listener set from outside; a click with no listener set does
 * nothing. The recording state is read straight from the view, and the URL and video source
 * setters are chainable and only store their values.
 */
package com.oblavex.app.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.widget.KlControlView;

public class RightControlPopupWindow extends PopupWindow {
    private static final String TAG = RightControlPopupWindow.class.getSimpleName();
    private KlControlView mControlView;
    private Context mContext;
    private String mExternalUrl;
    private String mVideoSource;
    private YouTubePlayerFragment mOblavexPlayer;

    private KlControlView.OnControlClickListener mOnControlClickListener;

    /**
     * initListener runs once here, so the relay is in place before any listener is set, and later
     * replacements need no re-registration.
     */
    public RightControlPopupWindow(Context context, YouTubePlayerFragment oblavexPlayer) {
        super(context);
        mContext = context;
        mOblavexPlayer = oblavexPlayer;
        mControlView = new KlControlView(mContext);
        setContentView(mControlView);
        setLocationOnWindow();
        setFocusable(false);
        setTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }
        initListener();

        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Chainable; stores the URL and returns this popup.
     */
    public RightControlPopupWindow externalUrl(String url) {
        mExternalUrl = url;
        return this;
    }

    /**
     * Each relay method reads mOnControlClickListener at click time, so the listener given to
     * setOnControlClickListener takes effect on the next click.
     */
    private void initListener() {
        mControlView.setOnControlClickListener(new KlControlView.OnControlClickListener() {
            @Override
            public void onEditClicked() {
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onEditClicked();
                }
            }

            @Override
            public void onRecordClicked() {
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onRecordClicked();
                }
            }

            @Override
            public void onRecordStopClicked() {
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onRecordStopClicked();
                }
            }
        });
    }

    public boolean isRecordingOn() {
        return mControlView.isRecordingOn();
    }

    private void setLocationOnWindow() {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Passing null stops forwarding, and clicks then go nowhere.
     */
    public void setOnControlClickListener(
            KlControlView.OnControlClickListener onControlClickListener) {
        mOnControlClickListener = onControlClickListener;
    }

    /**
     * Only replaces the stored fragment; nothing else in this popup is updated.
     */
    public void setPlayer(YouTubePlayerFragment playerFragment) {
        mOblavexPlayer = playerFragment;
    }

    public RightControlPopupWindow setVideoSource(String videoSource) {
        mVideoSource = videoSource;
        return this;
    }
}
