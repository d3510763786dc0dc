/*
 * Overlay for the player's center that shows either a replay button or a progress indicator, and
 * forwards replay taps to one listener. enableMode chooses which child is visible and makes the
 * overlay visible. mCurrentMode is a separate value that callers set and read; enableMode does not
 * update it.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.oblavex.app.R;

public class CenterControlView extends FrameLayout {

    private Context mContext;

    /**
     * Starts as REPLAY; only setCurrentMode changes it.
     */
    private Mode mCurrentMode = Mode.REPLAY;
    private ImageButton mReplayButton;
    private OnControlClickListener mClickListener;

    public CenterControlView(Context context) {
        super(context);
        init(context);
    }

    public CenterControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        inflate(mContext, R.layout.kl_player_center_control_view, this);
        setBackgroundColor(getResources().getColor(R.color.transparent));

        mReplayButton = findViewById(R.id.center_control_replay);
        // Taps are ignored until a listener has been set.
        mReplayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onReplayClicked();
                }
            }
        });

    }

    /**
     * Any mode other than REPLAY, which here means PROGRESS, shows the progress bar. The progress
     * bar is looked up by id on each call.
     */
    public void enableMode(Mode mode) {
        if (mode.equals(Mode.REPLAY)) {
            mReplayButton.setVisibility(VISIBLE);
            findViewById(R.id.progres_bar).setVisibility(GONE);
        } else {
            mReplayButton.setVisibility(GONE);
            findViewById(R.id.progres_bar).setVisibility(VISIBLE);
        }

        setVisibility(VISIBLE);
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setCurrentMode(Mode currentMode) {
        mCurrentMode = currentMode;
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        mClickListener = listener;
    }

    public enum Mode {
        REPLAY,
        PROGRESS;
    }

    public interface OnControlClickListener {
        void onReplayClicked();
    }
}
