/*
 * Makes radio buttons anywhere in the inflated subtree mutually exclusive, including those nested
 * inside inner view groups. After inflation, watch walks the tree once, giving each button the
 * shared checked-change listener and remembering the one already checked. When another button
 * becomes checked, the listener records it, unchecks the previous one and reports the new id.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside included rows: checking one unchecks the others.
 */
public class CustomRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    /**
     * The single checked button, tracked by reference; only buttons present when inflation
     * finished are watched.
     */
    private CompoundButton checkedItem;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Ignores unchecks, including the one this listener triggers on the previous button,
            // and rechecks of the current one, so the swap below does not recurse.
            if (!isChecked || button == checkedItem) {
                return;
            }
            CompoundButton previous = checkedItem;
            // Updated before the previous button is unchecked, so the nested callback already sees
            // the new button as checked.
            checkedItem = button;
            if (previous != null) {
                previous.setChecked(false);
            }
            if (listener != null) {
                listener.onCheckedChanged(CustomRadioGroup.this, button.getId());
            }
        }
    };

    public CustomRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Recurses into any non-radio view group; if the layout checks several buttons, the
            // last one visited in tree order is kept.
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    checkedItem = (RadioButton) child;
                }
                ((RadioButton) child).setOnCheckedChangeListener(buttonListener);
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The checked button, or null before any is checked.
     */
    public View getCheckedItem() {
        return checkedItem;
    }
}
