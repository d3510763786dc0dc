/*
 * Shows a TopControlView in a non-focusable, touchable, transparent popup as wide as the player
 * view. reset refreshes the view from a media item, and resetViewCount updates only its view
 * count.
 */
package com.oblavex.app.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.widget.TopControlView;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class TopControlPopupWindow extends PopupWindow {
    private static final String TAG = TopControlPopupWindow.class.getSimpleName();
    private TopControlView mControlView;
    private Context mContext;
    private YouTubePlayerFragment mOblavexPlayer;

    public TopControlPopupWindow(Context context, YouTubePlayerFragment oblavexPlayer) {
        super(context);
        mContext = context;
        mOblavexPlayer = oblavexPlayer;
        mControlView = new TopControlView(mContext);
        setContentView(mControlView);
        // resize needs mOblavexPlayer, so it must run after that field is assigned above.
        resize();
        setFocusable(false);
        setTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The width is read once, in the constructor; a player view not yet laid out yields width 0,
     * and setPlayer does not resize.
     */
    private void resize() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(mOblavexPlayer.getPlayerView().getWidth());
    }

    /**
     * oblavexData.title is read only when showOblavexTitle is true. Otherwise the title stays as
     * reset leaves it.
     */
    public void reset(OblavexData oblavexData, boolean showOblavexTitle) {
        mControlView.reset(oblavexData);
        if (showOblavexTitle)
            mControlView.setOblavexTitle(oblavexData.title);
    }

    public void resetViewCount(OblavexData oblavexData) {
        if (mControlView != null) {
            mControlView.resetViewCount(oblavexData);
        }
    }

    /**
     * Swapping the player here leaves the popup width as first measured.
     */
    public void setPlayer(YouTubePlayerFragment oblavexPlayer) {
        mOblavexPlayer = oblavexPlayer;
    }
}
