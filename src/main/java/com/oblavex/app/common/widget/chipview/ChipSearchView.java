/*
 * Auto-complete search box for a chip list: it asks for suggestions at any text length and reports
 * a backspace on an empty field to a key listener, so its owner can act on existing chips. The
 * connection handed to the keyboard is wrapped, so a soft-keyboard delete and a raw DEL key event
 * both reach the same empty-field check. The text watcher attached in initView has empty
 * callbacks, so typing triggers nothing extra here.
 */
package com.oblavex.app.common.widget.chipview;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class ChipSearchView extends AppCompatAutoCompleteTextView {

    /**
     * Set through setSoftKeyListener and may be null; a DEL on an empty field is still swallowed
     * when it is.
     */
    private View.OnKeyListener mKeyListener;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public ChipSearchView(Context context) {
        super(context);
        initView();
    }

    public ChipSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChipSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        addTextChangedListener(mTextWatcher);
    }

    /**
     * Always true, so a filter pass starts even for empty or one-character text instead of waiting
     * for the threshold.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every connection given to the keyboard is wrapped with mutable set to true, so
        // soft-keyboard deletes pass through DeleteKeyInputConnection.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setSoftKeyListener(View.OnKeyListener listener) {
        mKeyListener = listener;
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backspace on an empty field is turned into DEL key events
            if (beforeLength == 1 && afterLength == 0 && getText().length() == 0) {
                // The overridden sendKeyEvent returns false for the key-down on an empty field, so
                // && short-circuits: the key-up is not sent and this call returns false.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Non-empty text, or any delete other than one character before the cursor, goes to
            // the wrapped connection unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // DEL key-down on an empty field is handed to the listener and not passed on. Every
            // other event, including DEL key-up, reaches the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && getText().length() == 0) {
                if (mKeyListener != null) {
                    mKeyListener.onKey(ChipSearchView.this, event.getKeyCode(), event);
                }
                // Returning false reports the event as not delivered, and the field is left as it
                // was.
                return false;
            }
            return super.sendKeyEvent(event);
        }
    }
}
