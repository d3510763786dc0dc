/*
 * A toolbar that inflates the suggestion layout into itself and reports the text of its hash or
 * colon key to one listener when that key is tapped. Every constructor runs init, so the click
 * wiring exists however the view is created, and taps made before a listener is set are dropped.
 */
package com.oblavex.app.common.widget.suggestionview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.oblavex.app.R;

public final class OblavexSuggestionBar extends Toolbar implements View.OnClickListener {

    private Context mContext;
    private OnInputSuggestionListener mListener;

    public OblavexSuggestionBar(Context context) {
        super(context);
        init(context);
    }

    public OblavexSuggestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OblavexSuggestionBar(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.oblavex_suggestion_bar, this);
        findViewById(R.id.hash).setOnClickListener(this);
        findViewById(R.id.colon).setOnClickListener(this);
    }

    /**
     * Sends the clicked key's own label, so the listener receives whatever text the layout shows;
     * the cast requires the hash and colon views to be AppCompatTextView instances.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onSuggestion(((AppCompatTextView) v).getText().toString());
        }
    }

    public void setOnInputSuggestionListener(
            OnInputSuggestionListener onInputSuggestionListener) {
        this.mListener = onInputSuggestionListener;
    }

    public interface OnInputSuggestionListener {
        void onSuggestion(String inputString);
    }

}
