/*
 * A text view that edits a duration as fixed two-digit fields. setMaximumMillis picks an
 * hh:mm:ss:xx or mm:ss:xx layout and allocates the digit array. Keys, taps and input-method calls
 * then move a selected digit index, which updateText renders as a highlighted character. Typed
 * digits overwrite the selected slot and advance it, with limits on some tens digits, while Enter,
 * Done or Next clear the selection and validate. getCurrentInputTime converts the digits to
 * milliseconds, reading the last pair as hundredths, and validation checks that against the
 * resetRange bounds before calling the listener.
 */
package com.oblavex.app.common.widget.timeinput;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.domain.bean.KlAnalyticsData;

import java.util.concurrent.TimeUnit;

public class EditableTimeInput extends AppCompatTextView {

    /**
     * Marks that no digit is selected; updateText then draws no highlight and the next typed digit
     * starts at slot 0.
     */
    private static final int POSITION_NONE = -1;

    /**
     * Null until setMaximumMillis runs; the getters read zero and the setters do nothing
     * meanwhile, but typed digits write into it directly, so setMaximumMillis must be called
     * first.
     */
    private int[] digits;
    private boolean isHourRequired;
    /**
     * Raw android:imeOptions value from the layout XML, reused when the keyboard connection is
     * created.
     */
    private int mImeOptions;

    private long mMaxMillies;
    private long mMinMillies;
    private OnInputListener mOnInputListener;
    private int currentPosition = POSITION_NONE;

    public EditableTimeInput(Context context) {
        this(context, null, 0);
    }

    public EditableTimeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableTimeInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFocusableInTouchMode(true);

        if (attrs != null && !isInEditMode()) {
            mImeOptions = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                    "imeOptions", EditorInfo.IME_NULL);
        }
    }

    /**
     * In six-digit mode these first two digits are minutes, and getMinutes reads seconds;
     * getCurrentInputTime treats them that way.
     */
    private int getHour() {
        return digits != null ? digits[0] * 10 + digits[1] : 0;
    }

    private int getMinutes() {
        return digits == null ? 0 : digits[2] * 10 + digits[3];
    }

    /**
     * The last two digits in either layout, read by getCurrentInputTime as hundredths of a second.
     */
    private int getRelativeSeconds() {
        return digits == null ? 0 : isHourRequired ? digits[6] * 10 + digits[7] : digits[4] * 10 + digits[5];
    }

    private int getSeconds() {
        return digits == null ? 0 : digits[4] * 10 + digits[5];
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Bounds are inclusive and may come in either order, e.g. min 5000 and max 1000 accepts 3000.
     */
    private boolean isInRange(long minValue, long maxValue, long value) {
        if (maxValue > minValue) {
            return value >= minValue && value <= maxValue;
        } else {
            return value >= maxValue && value <= minValue;
        }
    }

    /**
     * Returns true when the key is consumed; key-up events and non-digit characters return false,
     * and a rejected digit is consumed without any change.
     */
    private boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            handled = false;
        } else {
            // Delete only moves the selection one slot left, wrapping from the first slot to the
            // last, and keeps the digit itself. With no selection it jumps to the last slot, 7 or
            // 5.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (isHourRequired) {
                    currentPosition = currentPosition >= 0 ? (currentPosition + 7) % 8 : 7;
                } else {
                    currentPosition = currentPosition >= 0 ? (currentPosition + 5) % 6 : 5;
                }
                updateText();

            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (isHourRequired) {
                    currentPosition = (currentPosition + 1) % 8;
                } else {
                    currentPosition = (currentPosition + 1) % 6;
                }
                updateText();

            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // When the view below accepts focus, only validation runs here, because losing
                // focus already clears the selection in onFocusChanged; otherwise the field
                // finishes in place by hiding the keyboard and clearing the highlight.
                View next = focusSearch(FOCUS_DOWN);
                if (next != null) {
                    if (!next.requestFocus(FOCUS_DOWN)) {
                        hideKeyboard();
                        currentPosition = POSITION_NONE;
                        updateText();
                        validateAndNotifyInput();
                    } else {
                        validateAndNotifyInput();
                    }
                } else {
                    hideKeyboard();
                    currentPosition = POSITION_NONE;
                    updateText();
                    validateAndNotifyInput();
                }
            } else {
                char c = (char) event.getUnicodeChar();
                if (c >= '0' && c <= '9') {
                    boolean ok = false;
                    currentPosition = currentPosition == POSITION_NONE ? 0 : currentPosition;
                    int pressedKey = c - '0';
                    // Only tens digits that can't exceed 5 are limited: slot 0 in six-digit mode
                    // (tens of minutes), slot 2 (tens of minutes or seconds) and slot 4 in
                    // eight-digit mode (tens of seconds); every other slot accepts 0 to 9.
                    switch (currentPosition) {
                        case 0:
                            if (isHourRequired) {
                                ok = pressedKey <= 9;
                            } else {
                                ok = pressedKey <= 5;
                            }
                            break;
                        case 1:
                            ok = true;
                            break;
                        case 2:
                            ok = pressedKey < 6;
                            break;
                        case 3:
                            ok = true;
                            break;
                        case 4:
                            if (isHourRequired) {
                                ok = pressedKey < 6;
                            } else {
                                ok = pressedKey <= 9;
                            }
                            break;
                        case 5:
                            ok = true;
                            break;
                        case 6:
                            ok = true;
                            break;
                        case 7:
                            ok = true;
                            break;
                        default:
                            break;
                    }
                    if (ok) {
                        // In 8-digit mode, typing 2 as the first digit caps the second at 3, so 29
                        // becomes 23.
                        if (isHourRequired && currentPosition == 0 && pressedKey == 2 && digits[1] > 3) {
                            digits[1] = 3;
                        }

                        // After the last slot the selection clears instead of wrapping, e.g. a
                        // digit typed at slot 5 of a six-digit field leaves no highlight.
                        digits[currentPosition] = pressedKey;
                        if (isHourRequired) {
                            currentPosition = currentPosition < 7 ? currentPosition + 1 : POSITION_NONE;
                        } else {
                            currentPosition = currentPosition < 5 ? currentPosition + 1 : POSITION_NONE;
                        }
                        updateText();
                    }
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Keeps only the last two digits, e.g. 123 is stored as 23, since the field shows two hour
     * digits.
     */
    private void setHour(int hour) {
        if (digits != null) {
            hour %= 100;
            digits[0] = hour / 10;
            digits[1] = hour % 10;
            updateText();
        }
    }

    private void setMinutes(int minutes) {
        if (digits != null) {
            minutes %= 60;
            digits[2] = minutes / 10;
            digits[3] = minutes % 10;
            updateText();
        }
    }

    /**
     * Stored in slots 6 and 7 or 4 and 5 depending on the layout; values above 99 keep only their
     * last two digits.
     */
    private void setRelativeSeconds(int relativeSeconds) {
        if (digits != null) {
            relativeSeconds %= 100;
            if (isHourRequired) {
                digits[6] = relativeSeconds / 10;
                digits[7] = relativeSeconds % 10;
            } else {
                digits[4] = relativeSeconds / 10;
                digits[5] = relativeSeconds % 10;
            }
            updateText();
        }
    }

    private void setSeconds(int seconds) {
        if (digits != null) {
            seconds %= 60;
            digits[4] = seconds / 10;
            digits[5] = seconds % 10;
            updateText();
        }
    }

    /**
     * Maps the selected slot to a character index by skipping the colons before it, e.g. slot 4
     * becomes index 6 and slot 6 becomes index 9 in 01:30:45:50.
     */
    private void updateText() {
        int selectedStart = currentPosition;
        if (currentPosition > 5) {
            // account for 3 ":"
            selectedStart += 3;
        } else if (currentPosition > 3) {
            // account for 2 ":"
            selectedStart += 2;
        } else if (currentPosition > 1) {
            // account for 1 ":"
            selectedStart += 1;
        }

        int black = getTextColors().getDefaultColor();
        // Six-digit mode formats slots 0-1, 2-3 and 4-5; getSeconds is left out there because it
        // reads the same slots as the hundredths.
        Spannable text = isHourRequired ? new SpannableString(
                String.format("%02d:%02d:%02d:%02d",
                        getHour(), getMinutes(), getSeconds(), getRelativeSeconds()))
                : new SpannableString(String.format("%02d:%02d:%02d",
                getHour(), getMinutes(), getRelativeSeconds()));

        if (selectedStart >= 0) {
            // Keeps the default colour's RGB and sets its alpha to 0xA0, dimming every character
            // except the selected one, which gets bold black on a translucent grey background.
            int grey = black & 0x00FFFFFF | 0xA0000000;
            text.setSpan(new ForegroundColorSpan(grey), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), selectedStart,
                    selectedStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.BLACK), selectedStart,
                    selectedStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new BackgroundColorSpan(0x40808080), selectedStart,
                    selectedStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /**
     * With no listener nothing is checked; the default range of 0 to 0 accepts only a zero
     * duration until resetRange is called.
     */
    private void validateAndNotifyInput() {
        if (mOnInputListener != null) {
            long currentInputTime = getCurrentInputTime();
            if (isInRange(mMinMillies, mMaxMillies, currentInputTime)) {
                mOnInputListener.onSuccess(currentInputTime);
            } else {
                mOnInputListener.onError("Entered time is out of range");
            }
        }
    }

    /**
     * Eight-digit example: 01:30:45:50 gives 3,600,000 + 1,800,000 + 45,000 + 500 = 5,445,500 ms;
     * six-digit example: 02:15:25 gives 120,000 + 15,000 + 250 = 135,250 ms.
     */
    public long getCurrentInputTime() {
        long totalDurationInMillis = isHourRequired ?
                TimeUnit.HOURS.toMillis(getHour())
                        + TimeUnit.MINUTES.toMillis(getMinutes())
                        + TimeUnit.SECONDS.toMillis(getSeconds())
                : TimeUnit.MINUTES.toMillis(getHour())
                + TimeUnit.SECONDS.toMillis(getMinutes());

        return totalDurationInMillis + getRelativeSeconds() * 10;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.actionLabel = null;
        outAttrs.label = "time";
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = mImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        //Set default IME Action
        if ((outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            // The action key becomes Next when a view below can take focus, otherwise Done.
            View next = focusSearch(FOCUS_DOWN);
            if (next != null) {
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
            } else {
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            }
        }

        // Keyboard calls are routed into this view's own digit handling. Delete requests become a
        // Delete key with a null event, and Done or Next finishes the field without moving focus.
        // Raw key events go through onKeyEvent, and each method reports success even when the key
        // was not used.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
                onKeyEvent(KeyEvent.KEYCODE_DEL, null);
                return true;
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                if (editorAction == EditorInfo.IME_ACTION_DONE || editorAction == EditorInfo
                        .IME_ACTION_NEXT) {
                    hideKeyboard();
                    currentPosition = POSITION_NONE;
                    updateText();
                    validateAndNotifyInput();
                }
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                onKeyEvent(event.getKeyCode(), event);
                return true;
            }
        };
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
        klAnalyticsData.setAct("btn-addeditkloojj-updaterangelable");
        KlAnalytics.captureKlAnalytics(getContext().getApplicationContext(), klAnalyticsData);
        currentPosition = focused ? 0 : POSITION_NONE;
        updateText();
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return onKeyEvent(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is consumed, but only a release acts. The position reset covers a view
        // that already had focus but whose selection Enter or Done cleared, since onFocusChanged
        // won't run again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
            if (currentPosition == POSITION_NONE) {
                currentPosition = 0;
                updateText();
            }
        }
        return true;
    }

    /**
     * The bounds may be passed in either order because isInRange handles both; they are only read
     * when input is validated.
     */
    public void resetRange(long mMinMillies, long mMaxMillies) {
        this.mMinMillies = mMinMillies;
        this.mMaxMillies = mMaxMillies;
    }

    /**
     * Zero is accepted; only negatives throw. Eight-digit example: 5,445,500 ms gives 1 h, 90 - 60
     * = 30 min, 5445 - 5400 = 45 s and 50 hundredths. In six-digit mode whole hours are dropped,
     * so 3,725,000 ms shows only its 2 min 5 s. Each setter redraws, and none of them changes the
     * selection.
     */
    public void setCurrentInputTime(long durationInMillis) {
        if (durationInMillis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        if (isHourRequired) {
            setHour((int) TimeUnit.MILLISECONDS.toHours(durationInMillis));
            setMinutes((int) (TimeUnit.MILLISECONDS.toMinutes(durationInMillis)
                    - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(durationInMillis))));
            setSeconds((int) (TimeUnit.MILLISECONDS.toSeconds(durationInMillis)
                    - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(durationInMillis))));
        } else {
            setHour((int) (TimeUnit.MILLISECONDS.toMinutes(durationInMillis)
                    - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(durationInMillis))));
            setMinutes((int) (TimeUnit.MILLISECONDS.toSeconds(durationInMillis)
                    - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(durationInMillis))));
        }

        // Milliseconds below ten are dropped, e.g. 257 ms stores 25.
        int millis = (int) (durationInMillis % 1000 / 10);
        setRelativeSeconds(millis);
    }

    public void setMaximumMillis(long maxTimeInMillis) {
        // One hour (3,600,000 ms) or more needs the hour pair, so 3,599,999 gets the six-digit
        // layout. A fresh zeroed array replaces any earlier digits, and the text isn't redrawn
        // until the next update.
        isHourRequired = maxTimeInMillis >= 60 * 60 * 1000;
        if (isHourRequired) {
            // hh:mm:ss:ms
            digits = new int[8];
        } else {
            // mm:ss:ms
            digits = new int[6];
        }
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.mOnInputListener = inputListener;
    }

    public interface OnInputListener {
        void onSuccess(long inputTime);

        void onError(String errorMessage);
    }

}
