/*
 * A non-focusable popup window that shows the same suggestion layout as a floating bar next to an
 * anchor view and forwards the label of a tapped hash or colon key to its listener. The
 * constructor inflates the content, sizes the window from the bar-height dimension and wires the
 * clicks. show places the bar below the anchor, and showOnSuggestion places it above.
 */
package com.oblavex.app.common.widget.suggestionview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblavex.app.R;

public class OblavexSuggestionPopup extends PopupWindow implements View.OnClickListener {
    private final static String TAG = OblavexSuggestionPopup.class.getSimpleName();

    private View mAnchorView;
    private Context mContext;
    private OnInputSuggestionListener mListener;
    /**
     * Kept as the float from getDimension and truncated to whole pixels wherever it is used.
     */
    private final float mHeightOfBar;

    public OblavexSuggestionPopup(Context context, View anchorView,
                                 OnInputSuggestionListener inputSuggestionListener) {
        super(context);
        mContext = context;
        mAnchorView = anchorView;
        mListener = inputSuggestionListener;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.oblavex_suggestion_bar, null);
        setContentView(view);

        mHeightOfBar = mContext.getResources().getDimension(R.dimen.oblavex_suggestion_bar_height);

        init(view);

        setWindowSize();
        // Not taking focus leaves input focus, and so the soft keyboard, with the view being typed
        // into, while touches still reach the keys.
        setFocusable(false);
        setTouchable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }

        // A fully transparent background, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void init(View view) {
        // init views
        view.findViewById(R.id.hash).setOnClickListener(this);
        view.findViewById(R.id.colon).setOnClickListener(this);
    }

    private void setWindowSize() {
        setHeight((int) mHeightOfBar);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the hash and colon views to be AppCompatTextView instances; their
        // displayed text is what the listener receives.
        if (mListener != null) {
            mListener.onSuggestion(((AppCompatTextView) v).getText().toString());
        }
    }

    public void setOnInputSuggestionListener(
            OnInputSuggestionListener onInputSuggestionListener) {
        this.mListener = onInputSuggestionListener;
    }

    public void show() {
        showAsDropDown(mAnchorView, 0, 0, Gravity.BOTTOM);
    }

    /**
     * The popup's top lands at the anchor's top minus the bar height and the padding, so the bar's
     * bottom edge ends the padding distance above the anchor.
     */
    public void showOnSuggestion() {
        int paddingBottom = (int) mContext.getResources().getDimension(R.dimen.dp8);
        // The offset is the negated sum of the anchor height, the bar height and the 8dp padding.
        // For example, 120px + 48px + 24px gives -192px.
        showAsDropDown(mAnchorView, 0, -(mAnchorView.getHeight() + (int) mHeightOfBar + paddingBottom),
                Gravity.TOP);
    }

    public interface OnInputSuggestionListener {
        void onSuggestion(String inputString);
    }
}
