/*
 * Shows a CenterControlView in replay mode as a wrap-content, transparent popup. A replay tap
 * records an analytics event, restarts playback through the player fragment and then hides the
 * popup.
 */
package com.oblavex.app.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.widget.CenterControlView;
import com.oblavex.app.domain.bean.KlAnalyticsData;

public class CenterControlPopupWindow extends PopupWindow {
    private static final String TAG = TopControlPopupWindow.class.getSimpleName();
    private CenterControlView mControlView;
    private Context mContext;
    private YouTubePlayerFragment mOblavexPlayer;

    public CenterControlPopupWindow(Context context, YouTubePlayerFragment oblavexPlayer) {
        super(context);
        mContext = context;
        mOblavexPlayer = oblavexPlayer;
        mControlView = new CenterControlView(mContext);
        // REPLAY is the only mode this class enables.
        mControlView.enableMode(CenterControlView.Mode.REPLAY);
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

    private void initListener() {
        // The click handler reads mOblavexPlayer when tapped, so a player swapped in by setPlayer
        // receives later replays.
        mControlView.setOnControlClickListener(new CenterControlView.OnControlClickListener() {
            @Override
            public void onReplayClicked() {
                KlLog.d(TAG, "Oblavex replaying");
                KlAnalyticsData analyticsData = new KlAnalyticsData();
                analyticsData.setAct("btn-videoplay-replay");
                // The analytics call receives the application context rather than the context
                // given to this popup.
                KlAnalytics.captureKlAnalytics(mContext.getApplicationContext(), analyticsData);
                mOblavexPlayer.replay();
                // The dismiss comes after replay, so playback restarts even when the popup is not
                // showing.
                if (isShowing()) {
                    KlLog.d(TAG, "Hiding replay button");
                    dismiss();
                }
            }
        });
    }

    /**
     * Size follows the control view's own content, unlike the top and bottom popups, which take
     * the player width.
     */
    private void setLocationOnWindow() {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setPlayer(YouTubePlayerFragment playerFragment) {
        mOblavexPlayer = playerFragment;
    }
}
