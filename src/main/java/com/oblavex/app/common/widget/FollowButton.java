/*
 * Switches a progress-style button between its follow and following looks.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.oblavex.app.R;

public class FollowButton extends KlProgressButton {

    public FollowButton(Context context) {
        super(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the inherited progress bar, then sets the label, text colour, background drawable and
     * selected state together so all four agree. True gives the following look and selected, false
     * gives the follow look and unselected.
     */
    public void setFollowing(boolean inFollowing) {
        mProgressBar.setVisibility(GONE);
        if (inFollowing) {
            mTextView.setText(getResources().getString(R.string.user_following_str));
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.following_text_color));
            setBackground(mContext.getDrawable(R.drawable.ractangular_button_login_signup));
            // The selected state lets selector drawables and callers tell the following state
            // apart.
            setSelected(true);
        } else {
            mTextView.setText(getResources().getString(R.string.user_follow_str));
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.follow_text_color));
            setBackground(mContext.getDrawable(R.drawable.ractangular_button_follow));
            setSelected(false);
        }
    }
}
