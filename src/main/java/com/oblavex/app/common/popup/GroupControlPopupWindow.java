/*
 * Manages a pair of popups, previous at the start side and next at the end side, vertically
 * centred on the player view, that step through a group one item per tap. Both popups read and
 * change the outer counters mPrevCount, mNextCount and mTotalCount, and each tap reports the new
 * counts to an optional listener. Callers set the counts through the chainable setters and then
 * call resetControl, which builds the popups on first use and shows only the sides whose count is
 * above zero.
 */
package com.oblavex.app.common.popup;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblavex.app.R;
import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.widget.GroupControlLeftView;
import com.oblavex.app.common.widget.GroupControlRightView;

public class GroupControlPopupWindow {
    private static final String TAG = TopControlPopupWindow.class.getSimpleName();
    private PrevControlPopup mPrevControl;
    private NextControlPopup mNextControl;
    private Context mContext;
    private YouTubePlayerFragment mOblavexPlayer;

    /**
     * Counts shown on the start and end popups; a tap moves one unit from one to the other, and a
     * count of zero or less keeps that side hidden.
     */
    private int mPrevCount;
    private int mNextCount;
    /**
     * Upper bound for mNextCount on a previous tap, also handed to the previous view when that
     * popup is first built.
     */
    private int mTotalCount;

    private OnGroupControlChangeListener mGroupControlChangeListener;

    /**
     * Both callbacks are given mPrevCount + 1 as accumulateCount, then the updated previous and
     * next counts.
     */
    public interface OnGroupControlChangeListener {
        void onNextInGroup(int accumulateCount, int prevPosition, int nextPosition);

        void onPrevInGroup(int accumulateCount, int prevPosition, int nextPosition);
    }

    public GroupControlPopupWindow(Context context, YouTubePlayerFragment oblavexPlayer) {
        mContext = context;
        mOblavexPlayer = oblavexPlayer;
    }

    /**
     * Null checks let this run before resetControl has built either popup.
     */
    public void dismiss() {
        if (mPrevControl != null && mPrevControl.isShowing()) {
            mPrevControl.dismiss();
        }
        if (mNextControl != null && mNextControl.isShowing()) {
            mNextControl.dismiss();
        }
    }

    public boolean isShowing() {
        return (mPrevControl != null && mPrevControl.isShowing())
                || (mNextControl != null && mNextControl.isShowing());
    }

    /**
     * Each shown popup is dismissed first because showPopupPrev and showPopupNext skip a popup
     * that is already showing, so a reset re-anchors them with current counts and player size.
     * Example: prev 0 and next 3 shows only the end popup, labelled 3.
     */
    public void resetControl() {
        if (mPrevControl == null) {
            mPrevControl = new PrevControlPopup();
        } else {
            if (mPrevControl.isShowing()) {
                mPrevControl.dismiss();
            }
        }

        if (mNextControl == null) {
            mNextControl = new NextControlPopup();
        } else {
            if (mNextControl.isShowing()) {
                mNextControl.dismiss();
            }
        }

        if (mPrevCount <= 0) {
            if (mPrevControl.isShowing()) {
                mPrevControl.dismiss();
            }
        } else {
            mPrevControl.setCountPrev(mPrevCount);
            showPopupPrev();
        }

        if (mNextCount <= 0) {
            if (mNextControl.isShowing()) {
                mNextControl.dismiss();
            }
        } else {
            mNextControl.setCountNext(mNextCount);
            showPopupNext();
        }
    }

    public GroupControlPopupWindow setNextCount(int nextCount) {
        mNextCount = nextCount;
        return this;
    }

    public GroupControlPopupWindow setOnGroupControlChangeListener(
            OnGroupControlChangeListener groupControlChangeListener) {
        mGroupControlChangeListener = groupControlChangeListener;
        return this;
    }

    public GroupControlPopupWindow setPrevCount(int prevCount) {
        mPrevCount = prevCount;
        return this;
    }

    public GroupControlPopupWindow setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        return this;
    }

    /**
     * showAsDropDown places the popup below the anchor, so the negative y offset lifts it by half
     * the player height plus half the control height, centring the two; with a 600 px player and
     * an 80 px control, yOffset is -(300 + 40) = -340. The x offset shifts it left by one control
     * width.
     */
    public void showPopupNext() {
        if (!mNextControl.isShowing()) {
            View content = mOblavexPlayer.getPlayerView();
            int xOffsetNext = -(int) mContext.getResources()
                    .getDimension(R.dimen.oblavex_group_control_width);
            int yOffset = -(content.getHeight() / 2 + (int) (mContext.getResources()
                    .getDimension(R.dimen.oblavex_group_control_height) / 2.0f));
            mNextControl.showAsDropDown(content, xOffsetNext, yOffset, Gravity.END);
        }
    }

    /**
     * Same vertical centring as showPopupNext, with no horizontal shift, aligned to the anchor's
     * start edge.
     */
    public void showPopupPrev() {
        if (!mPrevControl.isShowing()) {
            View content = mOblavexPlayer.getPlayerView();
            int yOffset = -(content.getHeight() / 2 + (int) (mContext.getResources()
                    .getDimension(R.dimen.oblavex_group_control_height) / 2.0f));
            mPrevControl.showAsDropDown(content, 0, yOffset, Gravity.START);
        }
    }

    /**
     * Inner, not static, so it reads and changes the outer counters, the listener and the other
     * popup.
     */
    private class NextControlPopup extends PopupWindow {
        private GroupControlRightView view;

        public NextControlPopup() {
            super(mContext);
            view = new GroupControlRightView(mContext);

            setContentView(view);
            setBackgroundDrawable(null);
            setWrapContentSize();

            setFocusable(false);
            setTouchable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setAttachedInDecor(false);
            }
            setupClickListener();
        }

        /**
         * A next tap moves one from next to previous with no clamping, notifies the listener,
         * refreshes both labels and shows the previous popup. Example: prev 0, next 2 becomes prev
         * 1, next 1, and the listener gets (2, 1, 1); the end popup hides itself once next reaches
         * 0.
         */
        private void setupClickListener() {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNextCount -= 1;
                    mPrevCount += 1;
                    // The listener is notified before the labels change.
                    if (mGroupControlChangeListener != null) {
                        mGroupControlChangeListener.onNextInGroup(mPrevCount + 1,
                                mPrevCount,
                                mNextCount);
                    }
                    setCountNext(mNextCount);
                    if (mPrevControl != null) {
                        mPrevControl.setCountPrev(mPrevCount);
                        showPopupPrev();
                    }

                    if (mNextCount <= 0) {
                        dismiss();
                    }
                }
            });
        }

        private void setWrapContentSize() {
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }

        public void setCountNext(int countNextInGroup) {
            view.setCountNext(countNextInGroup);
        }
    }

    private class PrevControlPopup extends PopupWindow {
        private GroupControlLeftView view;

        public PrevControlPopup() {
            super(mContext);
            view = new GroupControlLeftView(mContext);

            setContentView(view);
            setBackgroundDrawable(null);
            setWrapContentSize();

            setFocusable(false);
            setTouchable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setAttachedInDecor(false);
            }
            setupClickListener();
        }

        private void setupClickListener() {
            view.setClickable(true);
            // mTotalCount is copied into the view only here, at construction, so setTotalCount
            // must come before the first resetControl for the label to show it.
            setTotalCount2(mTotalCount);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prev is clamped at 0 and next at mTotalCount. With prev 1, next 2 and total
                    // 5, the listener gets (1, 0, 3) and this popup dismisses itself.
                    mPrevCount -= 1;
                    mNextCount += 1;

                    // The clamps run before the listener call, so it always sees next at most
                    // mTotalCount and prev at least 0.
                    if (mNextCount >= mTotalCount) {
                        mNextCount = mTotalCount;
                    }

                    if (mPrevCount <= 0) {
                        mPrevCount = 0;
                    }

                    if (mGroupControlChangeListener != null) {
                        mGroupControlChangeListener.onPrevInGroup(mPrevCount + 1,
                                mPrevCount,
                                mNextCount);
                    }

                    setCountPrev(mPrevCount);
                    if (mNextControl != null) {
                        mNextControl.setCountNext(mNextCount);
                        showPopupNext();
                    }

                    if (mPrevCount <= 0) {
                        dismiss();
                    }
                }
            });
        }

        private void setWrapContentSize() {
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }

        public void setCountPrev(int countPrevInGroup) {
            view.setCountPrev(countPrevInGroup);
        }

        public void setTotalCount2(int totalCount) {
            view.setTotalCount(totalCount);
        }
    }
}
