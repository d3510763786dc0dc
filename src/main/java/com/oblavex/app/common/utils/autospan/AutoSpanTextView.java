package com.oblavex.app.common.utils.autospan;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose hashtags, mentions and links can be tapped; a tap reports the span's mode and
 * text to an OnSpanClickListener.
 */
public class AutoSpanTextView extends AppCompatTextView {

    public interface OnSpanClickListener {
        void onSpanTextClick(SpanMode spanMode, String spanText);
    }

    public AutoSpanTextView(Context context) {
        super(context);
    }

    public AutoSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
