/*
 * A vertical column of three player controls: record, stop and quick mark. Clicking record while
 * the user is logged in notes the player's position, swaps in a stop button with a pulsing red
 * text animation and hides the other two. Clicking stop notes the position again, ends the
 * animation and restores them. Each click is logged to analytics and then reported to the optional
 * OnControlClickListener. Recording state is not a flag but the stop button's visibility, which
 * the window attach and detach hooks use to restart or cancel the pulse.
 */
package com.oblavex.app.common.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.player.PlayerControls;

public class KlControlView extends LinearLayout {

    private static final String TAG = KlControlView.class.getSimpleName();
    private Context mContext;
    private TextView mRecordOblavex;
    private TextView mStopRecordOblavex;
    private TextView mEditOblavex;
    /**
     * Player positions taken at record and at stop; they keep their last values if no player is
     * set.
     */
    private int startTime;
    private int endTime;
    private OnControlClickListener mListener;
    private PlayerControls mKlPlayer;

    /**
     * Holds the pulse animator so that stop and detach can halt it; it is null until recording
     * first starts.
     */
    private ObjectAnimator mObjectAnimator;

    /**
     * Builds the stop button's outline: a hollow circle with a 1dp white stroke, converted to
     * pixels for the screen density.
     */
    private Drawable getBackgroundOfRecordView() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(KlUtils.dpToPx(getContext(), 1), Color.WHITE);
        return gradientDrawable;
    }

    public KlControlView(Context context) {
        super(context);
        init(context);
    }

    public KlControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KlControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        inflate(mContext, R.layout.kl_player_right_control_view, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);

        int padding = (int) mContext.getResources().getDimension(R.dimen.controls_default_padding);
        setPadding(padding, padding, padding, padding);

        mRecordOblavex = (TextView) findViewById(R.id.oblavexClip_klControl);
        mStopRecordOblavex = (TextView) findViewById(R.id.endClip_KlControl);
        mEditOblavex = (TextView) findViewById(R.id.oblavexMark_klControl);
        // Starts hidden, so isRecordingOn reports false until record is clicked.
        mStopRecordOblavex.setVisibility(GONE);
        mStopRecordOblavex.setBackground(getBackgroundOfRecordView());
        mRecordOblavex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData analyticsData = new KlAnalyticsData();
                analyticsData.setAct("btn-videoplay-kloojjmark");
                KlAnalytics.captureKlAnalytics(mContext.getApplicationContext(), analyticsData);
                // Logged-out users get no change to the recording state, but the listener below is
                // still told of the click.
                if(KlUtils.isUserLoggedIn(mContext.getApplicationContext())) {
                    if (mKlPlayer != null) {
                        startTime = mKlPlayer.getCurrentPosition();
                    }
                    mStopRecordOblavex.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps these buttons' space in the layout while
                    // they are hidden.
                    mRecordOblavex.setVisibility(View.INVISIBLE);
                    mEditOblavex.setVisibility(View.INVISIBLE);
                    startRecordAnimation();
                }

                if (mListener != null) {
                    mListener.onRecordClicked();
                }
            }
        });

        mStopRecordOblavex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData analyticsData = new KlAnalyticsData();
                analyticsData.setAct("btn-videoplay-stoprecording");
                KlAnalytics.captureKlAnalytics(mContext.getApplicationContext(), analyticsData);
                if (mKlPlayer != null) {
                    endTime = mKlPlayer.getCurrentPosition();
                }
                stopRecordAnimation();
                mStopRecordOblavex.setVisibility(View.GONE);
                mRecordOblavex.setVisibility(View.VISIBLE);
                mEditOblavex.setVisibility(View.VISIBLE);

                if (mListener != null) {
                    mListener.onRecordStopClicked();
                }
            }
        });

        mEditOblavex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData analyticsData = new KlAnalyticsData();
                analyticsData.setAct("btn-videoplay-quickmark");

                KlAnalytics.captureKlAnalytics(mContext.getApplicationContext(), analyticsData);

                if (mListener != null) {
                    mListener.onEditClicked();
                }
            }
        });
    }

    private void startRecordAnimation() {
        // Animates the text colour from transparent to opaque red and back. ArgbEvaluator blends
        // each colour channel separately, since plain integer interpolation between these values
        // would pass through unrelated colours.
        mObjectAnimator = ObjectAnimator.ofInt(mStopRecordOblavex, "textColor", 0x00000000, 0xffff0000, 0x00000000);
        mObjectAnimator.setDuration(1500);
        mObjectAnimator.setEvaluator(new ArgbEvaluator());
        // REVERSE with INFINITE repeats makes the pulse run until end or cancel is called.
        mObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.start();
    }

    private void stopRecordAnimation() {
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
            mStopRecordOblavex.clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the pulse, so a view reattached while still recording restarts it
        // here; the running check avoids starting a second animator over the first.
        if (isRecordingOn() && (mObjectAnimator == null || !mObjectAnimator.isRunning())) {
            startRecordAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the endless animator from running on a view that is no longer in a
        // window.
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * True exactly while the stop button is shown, that is, between a logged-in record click and
     * the next stop click.
     */
    public boolean isRecordingOn() {
        return mStopRecordOblavex.getVisibility() == View.VISIBLE;
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        mListener = listener;
    }

    public void setPlayer(PlayerControls player) {
        mKlPlayer = player;
    }

    public interface OnControlClickListener {
        void onRecordClicked();

        void onRecordStopClicked();

        void onEditClicked();
    }
}
