/*
 * Text input view, built on a_2, that colours hashtags and suggests completions for the hashtag at
 * the cursor. After every edit a text watcher strips all foreground colour spans and recolours
 * each HASHTAG_PATTERN match. Typing calls performFiltering and moving the cursor into a coloured
 * hashtag calls onSelectionChanged; each cancels any pending message and posts the token to
 * mHandler, which hands it to the filter through executeFiltering after mAutoCompleteDelay
 * milliseconds. replaceText and performValidation use the same Tokenizer to swap or correct tokens
 * in place, so setTokenizer must be called before suggestions can be filtered or chosen.
 */
package com.oblavex.app.common.widget.descriptiontext;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import com.chinalwb.are.a_2;
import com.oblavex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KLDescriptionTextView extends a_2 {

    private static final String TAG = KLDescriptionTextView.class.getSimpleName();

    /**
     * Matches '#' followed by runs of letters, digits, '_', '&' or '-', each run optionally
     * followed by one ':', so "#foo:bar baz" yields "#foo:bar"; the second branch matches a lone
     * '#' only when nothing follows it, such as a '#' just typed at the end.
     */
    private static final String HASHTAG_REGEX = "#(([A-Za-z0-9_&-]+((?=:):)?)+)|#(?![^A-Za-z0-9_&-])";
    private static final Pattern HASHTAG_PATTERN = Pattern.compile(HASHTAG_REGEX);

    /** AutocompleteTextView delay */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    /**
     * The one message code used for all delayed filter requests, so removeMessages can cancel any
     * pending request before a new one is posted.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Milliseconds that a filter request waits; a new keystroke or cursor move within this window
     * replaces the pending request.
     */
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    /**
     * Read from a colour resource in init; a value set later through setmTokenColor is used from
     * the next text change, when all hashtag spans are rebuilt.
     */
    private int mTokenColor;

    /** Splits the text into tokens for filtering and replacement */
    private Tokenizer mTokenizer;

    private OnBackPressListener mOnBackPressListener;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view; msg.obj
     * carries the token text and msg.arg1 the key code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KLDescriptionTextView.this.executeFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    /**
     * Each constructor runs init after the superclass constructor, so the watcher, background and
     * colour are in place however the view is created.
     */
    public KLDescriptionTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public KLDescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KLDescriptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /** Whether the last change added or removed exactly one character */
    private boolean isTextChangedByUser = false;

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {
                // The watcher is detached while spans are rewritten and reattached at the end, so
                // any text change made during recolouring does not run it again.
                removeTextChangedListener(this);

                // Every ForegroundColorSpan in the whole text is removed, not just hashtag ones,
                // so a hashtag that an edit broke loses its colour before matches are found again.
                removeSpans(editable, ForegroundColorSpan.class);
                // Colour every hashtag
                final Matcher matcher = HASHTAG_PATTERN.matcher(editable);
                while (matcher.find()) {
                    // Exclusive at both ends, so text typed right before or after a hashtag is not
                    // coloured until the next pass matches it as part of the tag.
                    editable.setSpan(new ForegroundColorSpan(mTokenColor), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
                // unused
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
                // The parameters are start, replaced length and new length, so typing one
                // character gives |1 - 0| = 1, pasting "ab" gives 2, and replacing one character
                // with another gives 0.
                final int totalDelta = Math.abs(i3 - i2);
                //Can be used to detect the delta of a change
                isTextChangedByUser = totalDelta == 1;
                if (isTextChangedByUser) {
                }
            }
        });

        // Runs before the colour lookup; the order matters only in that the watcher is already
        // attached when the background changes.
        removeLineWithoutResettingPadding();

        mTokenColor = ContextCompat.getColor(context, R.color.hash_tag_text_color);

    }

    private void removeLineWithoutResettingPadding() {
        // Padding is read first because setting a background drawable can apply that drawable's
        // own padding; the saved start, top, end and bottom values are written back afterwards.
        final int padding_bottom = getPaddingBottom();
        final int padding_left = ViewCompat.getPaddingStart(this);
        final int padding_right = ViewCompat.getPaddingEnd(this);
        final int padding_top = getPaddingTop();

        ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.description_text_view_background));
        ViewCompat.setPaddingRelative(this, padding_left, padding_top, padding_right, padding_bottom);
    }

    private void showDropdownForEmptyText() {
        if (getAdapter() == null) {
            return;
        }

        // Runs only when an adapter exists; setting empty text with the flag true lets the
        // superclass filter on an empty string.
        setText("", true);
    }

    @Override
    public boolean enoughToFilter() {
        getText();

        // Needs only a cursor position and a tokenizer, with no minimum length, so even an empty
        // token before the cursor is filtered.
        return getSelectionEnd() >= 0 && mTokenizer != null;
    }

    /**
     * Called from mHandler when the delay runs out; the filter reports back to this view, which
     * receives onFilterComplete. keyCode is not used here.
     */
    protected void executeFiltering(final CharSequence text, final int keyCode) {
        final Filter f = getFilter();
        if (f != null) {
            f.filter(text, this);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the view to accessibility services as a MultiAutoCompleteTextView.
        return MultiAutoCompleteTextView.class.getName();
    }

    /**
     * Returns null for empty text rather than an empty list; otherwise tags come in text order and
     * repeats are kept, so "#a x #a" gives ["#a", "#a"].
     */
    public List<String> getAllTags() {
        final String text = getText().toString();
        List<String> t = null;
        if (!TextUtils.isEmpty(text)) {
            t = new ArrayList<>();
            final Pattern pattern = HASHTAG_PATTERN;
            final Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                t.add(text.substring(matcher.start(), matcher.end()));
            }
        }

        return t;
    }

    @Override
    public void onFilterComplete(final int count) {
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // A registered back listener takes precedence and always consumes the back key, even when
        // the suggestion popup is showing.
        if ((mOnBackPressListener != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            mOnBackPressListener.onBackPress();

            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && isPopupShowing()) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The key is consumed only when the soft keyboard was actually hidden; if it was not
            // showing, back goes on to the superclass.
            final boolean isHidden = inputMethodManager.hideSoftInputFromWindow(findFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            if (isHidden) {
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onSelectionChanged(final int start, final int end) {
        // Looks only at colour spans touching the cursor start; the selection end is ignored, and
        // the superclass gets start for both ends.
        for (final ForegroundColorSpan span : getText().getSpans(start, start, ForegroundColorSpan.class)) {
            final int tokenEnds = getText().getSpanEnd(span);
            final int tokenStarts = getText().getSpanStart(span);
            // The cursor must lie after the span start and at or before its end: for "#tag" at
            // 0–4, cursor 2 or 4 schedules "#tag", but cursor 0 does not.
            if (start <= tokenEnds && tokenStarts < start) {
                // Remove any pending messages
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);

                // Send a new message
                final Message msg = mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, getText().subSequence(tokenStarts,
                        tokenEnds));
                // Key code 0 marks a request caused by moving the cursor rather than by a key
                // press.
                msg.arg1 = 0;
                mHandler.sendMessageDelayed(msg, mAutoCompleteDelay);
            }
        }

        super.onSelectionChanged(start, start);
    }

    /**
     * Schedules filtering of the token that ends at the cursor after the autocomplete delay, or dismisses the
     * drop down when there is not enough to filter.
     */
    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if (enoughToFilter()) {
            final int end = getSelectionEnd();
            // The token runs from its start up to the cursor, not to its end: with
            // PrefixTokenizer('#'), "hi #fo" with the cursor at 6 gives start 3 and the token
            // "#fo".
            final int start = mTokenizer.findTokenStart(text, end);

            // Remove any pending messages, create a new one, add it to the
            // queue
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            final Message msg = mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text.subSequence(start, end));
            msg.arg1 = keyCode;
            mHandler.sendMessageDelayed(msg, mAutoCompleteDelay);

        } else {
            // With no token to filter, the popup is closed and the filter is run with null to
            // clear earlier results.
            dismissDropDown();
            final Filter f = getFilter();
            if (f != null) {
                f.filter(null);
            }
        }
    }

    /**
     * Filters the given range right away, with no delay and no cancelling of a pending message.
     */
    protected void performFiltering(final CharSequence text, final int start, final int end, final int keyCode) {
        getFilter().filter(text.subSequence(start, end), this);
    }

    @Override
    public void performValidation() {
        final AutoCompleteTextView.Validator v = getValidator();

        if (v == null || mTokenizer == null) {
            return;
        }

        final Editable e = getText();
        // Walks tokens from the end of the text backwards; i is the end of the segment being
        // checked and moves to each token's start.
        int i = getText().length();
        while (i > 0) {
            final int start = mTokenizer.findTokenStart(e, i);
            final int end = mTokenizer.findTokenEnd(e, start);

            final CharSequence sub = e.subSequence(start, end);
            if (TextUtils.isEmpty(sub)) {
                // An empty token deletes everything from its start up to i.
                e.replace(start, i, "");
            } else if (!v.isValid(sub)) {
                // An invalid token is replaced, from its start up to i, by the validator's fixed
                // text plus the tokenizer's terminator.
                e.replace(start, i, mTokenizer.terminateToken(v.fixText(sub)));
            }
            i = start;
        }
    }

    /**
     * Removes every span of the given type across the whole text.
     */
    void removeSpans(final Editable text, final Class<? extends CharacterStyle> type) {
        final CharacterStyle[] spans = text.getSpans(0, text.length(), type);

        for (final CharacterStyle span : spans) {
            text.removeSpan(span);
        }
    }

    /**
     * If user selects any value then replace typed value by selected one
     */
    @Override
    protected void replaceText(final CharSequence text) {
        // Clears the input method's composing text first so the range found below is not also held
        // by a pending composition.
        clearComposingText();

        // Find the last user typed item to replace with selected one.
        final int end = getSelectionEnd();
        // The token before the cursor is found with the same rule as performFiltering, so the
        // chosen suggestion replaces exactly what was filtered; a tokenizer must be set.
        final int start = mTokenizer.findTokenStart(getText(), end);

        final Editable editable = getText();
        final String original = TextUtils.substring(editable, start, end);

        // Records the typed text as replaced over the start–end range before the range is
        // overwritten.
        QwertyKeyListener.markAsReplaced(editable, start, end, original);
        // The suggestion is terminated by the tokenizer, so with PrefixTokenizer choosing "#food"
        // inserts "#food " and the cursor follows the space.
        editable.replace(start, end, mTokenizer.terminateToken(text));
    }

    /**
     * Returns true whatever the plain requestFocus call returned.
     */
    public boolean requestFocus(final boolean showKeyboard) {

        requestFocus();
        if (showKeyboard) {
            final InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Toggling can hide a soft keyboard that is already showing instead of showing it.
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        return true;
    }

    public void setOnBackPressListener(final OnBackPressListener onBackPressListener) {
        mOnBackPressListener = onBackPressListener;
    }

    public void setTokenizer(final Tokenizer tokenizer) {
        mTokenizer = tokenizer;
    }

    public void setmTokenColor(final int color) {
        mTokenColor = color;
    }

    /**
     * Re-sets the current text with the filter flag to prompt suggestions again; empty text goes
     * through showDropdownForEmptyText, and nothing happens without an adapter.
     */
    public void showSuggestionsForceFully() {
        final String currentText = getText().toString();
        if (TextUtils.isEmpty(currentText)) {
            showDropdownForEmptyText();
        } else if (getAdapter() != null) {
            setText(currentText, true);
        }
    }

    /**
     * A colour-0 span whose SpanWatcher callbacks take no action.
     */
    private final class TagsSpanWatcher extends ForegroundColorSpan implements SpanWatcher {

        protected TagsSpanWatcher() {
            super(0);
        }

        @Override
        public void onSpanAdded(final Spannable text, final Object what, final int start, final int end) {
            ;
        }

        @Override
        public void onSpanChanged(final Spannable text, final Object what, final int ostart, final int oend,
                                  final int nstart, final int nend) {
            if (what == Selection.SELECTION_START) {
            } else if (what == Selection.SELECTION_END) {

            }
        }

        @Override
        public void onSpanRemoved(final Spannable text, final Object what, final int start, final int end) {
            ;
        }
    }

    public interface OnBackPressListener {
        void onBackPress();
    }

    /**
     * Positions used here are cursor offsets: findTokenStart returns the token's first index
     * before a cursor, findTokenEnd the index one past it, and terminateToken the text to insert
     * on replacement.
     */
    public static interface Tokenizer {
        int findTokenEnd(CharSequence text, int cursor);

        int findTokenStart(CharSequence text, int cursor);

        CharSequence terminateToken(CharSequence text);
    }

}
