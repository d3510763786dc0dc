/*
 * A fixed-size vertical panel that shows a next count in a single text view over a left-fading arc
 * background. The count is stored and displayed, and the total is only stored; both are readable
 * through getters, mirroring the left-hand panel.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;

public class GroupControlRightView extends LinearLayout {

    private Context mContext;
    private int mCount;
    private int mTotalCount;
    private TextView mCenterNextCount;

    public GroupControlRightView(Context context) {
        super(context);
        init(context);
    }

    public GroupControlRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupControlRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Called from every constructor so the inflated text view exists before setCountNext runs;
     * otherwise setCountNext would throw on a null view.
     */
    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.kl_player_group_control_next, this);
        mCenterNextCount = (TextView)findViewById(R.id.center_next_count);

        setBackgroundResource(R.drawable.arc_gradient_from_left);
        setLayoutParams(new LayoutParams(((int)mContext.getResources().getDimension(R.dimen.oblavex_group_control_width)),
                ((int)mContext.getResources().getDimension(R.dimen.oblavex_group_control_height))));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The left padding is the larger one and the right padding is zero, the mirror image of
        // the left-hand panel's padding.
        setPadding((int)getResources().getDimension(R.dimen.dp12), (int)getResources().getDimension(R.dimen.dp6), 0, (int)getResources().getDimension(R.dimen.dp10));
    }

    public int getCount() {
        return mCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * The text view shows the raw number with no formatting or clamping, so 3 appears as "3".
     */
    public void setCountNext(int count) {
        mCount = count;
        mCenterNextCount.setText(String.valueOf(count));
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }
}
