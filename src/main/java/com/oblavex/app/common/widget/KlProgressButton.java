/*
 * A button-like frame that inflates a layout holding a text label and a progress bar, and lets
 * callers set the label, its color and whether the spinner replaces it. A disabled button is drawn
 * at half opacity.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.oblavex.app.R;

public class KlProgressButton extends FrameLayout {

    protected ProgressBar mProgressBar;
    protected AppCompatTextView mTextView;
    protected Context mContext;

    public KlProgressButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public KlProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KlProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below must follow it and the ids must exist in that layout.
        inflate(mContext, R.layout.button_with_progress, this);
        mTextView    = (AppCompatTextView) findViewById(R.id.btn_text);
        mProgressBar = (ProgressBar) findViewById(R.id.button_progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAlpha(enabled ? 1.0f : 0.5f);
        super.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void showProgress(boolean showProgress) {
        // INVISIBLE keeps the label's space so the button does not change size while the spinner
        // shows; the spinner is GONE when hidden.
        mTextView.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }
}
