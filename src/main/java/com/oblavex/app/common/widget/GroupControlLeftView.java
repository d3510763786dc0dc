/*
 * A fixed-size vertical panel that shows a previous count in a single text view over a
 * right-fading arc background. Callers set the count, which is stored and displayed, and a total,
 * which is only stored; both are read back through getters.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;

public class GroupControlLeftView extends LinearLayout {

    private Context mContext;
    private int mCount;
    private int mTotalCount;
    private TextView mCenterPrevCount;

    public GroupControlLeftView(Context context) {
        super(context);
        init(context);
    }

    public GroupControlLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupControlLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Every constructor runs this, so the inflated child and the styling exist before any setter
     * is used.
     */
    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.kl_player_group_control_prev, this);
        mCenterPrevCount = (TextView)findViewById(R.id.center_prev_count);

        setBackgroundResource(R.drawable.arc_gradient_from_right);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // getDimension returns pixels as a float and the cast truncates, so 47.9 becomes 47.
        setLayoutParams(new LayoutParams(((int)mContext.getResources().getDimension(R.dimen.oblavex_group_control_width)),
                ((int)mContext.getResources().getDimension(R.dimen.oblavex_group_control_height))));
        // Padding is zero on the left and larger on the right, the mirror image of the right-hand
        // panel.
        setPadding(0, (int)getResources().getDimension(R.dimen.dp6), (int)getResources().getDimension(R.dimen.dp12), (int)getResources().getDimension(R.dimen.dp10));
    }

    public int getCount() {
        return mCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setCountPrev(int count) {
        mCount = count;
        mCenterPrevCount.setText(String.valueOf(count));
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }
}
