/*
 * An autocomplete field that waits before filtering: each filtering request shows an optional
 * loading indicator, hides the optional action button and queues the text on a handler, which runs
 * the superclass filtering after mAutoCompleteDelay ms and drops any request still waiting.
 * onFilterComplete reverses that visibility swap. A text watcher keeps isClearable in step with
 * whether the field has text, and that flag picks the action button's icon (close or search) and
 * decides what a click on it does. Empty text notifies the cleared listener except when
 * ignoreTextClear is set, which starts true and is consumed by the first clear; non-empty text
 * notifies the change listener.
 */
package com.oblavex.app.common.widget.searchview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	/**
	 * Marks queued filter requests so that a newer request can remove the one still waiting.
	 */
	private static final int MESSAGE_TEXT_CHANGED = 100;
	/**
	 * Default wait in milliseconds between the latest filter request and the actual filtering.
	 */
	private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

	private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
	private ProgressBar mLoadingIndicator;
	private ImageButton mActionInidicator;
	private OnTextClearedListener mOnTextClearedListener;
    private OnTextChangedListener mOnTextChangedListener;
	/**
	 * True while the field has text, or after a forced dropdown; it selects the action icon and
	 * what a click on that button does.
	 */
	private boolean isClearable;
	// determines if when the text field is cleared, it should ignore the check
	// and not notify its listeners
	private boolean ignoreTextClear = true;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass directly so the delayed request filters at once instead of
            // being queued again by the override below; msg.obj holds the text stored by
            // performFiltering.
            CustomAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        init( context, null, 0 );
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context, attrs, 0 );
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context, attrs, defStyleAttr );
    }


	private void init( Context context, AttributeSet attrs, int defaultStyle )	{
		addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole current text, not the changed range, so any edit, including
				// setText from code, refreshes the icon.
				isClearable = !TextUtils.isEmpty( getText() );
				updateActionState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Deleting the last character leaves length 0, so the change listener is skipped
				// and the clear branch runs instead.
				if (editable.length() > 0)	{
					if (mOnTextChangedListener != null)	{
                        mOnTextChangedListener.textChanged();
                    }
				} else	{
					if (! ignoreTextClear)	{
						if (mOnTextClearedListener != null) {
							mOnTextClearedListener.textCleared();
						}
					} else {
						// if ignore text clear is true, next time it shouldn't ignore
						ignoreTextClear = false;
					}

				}
			}
		} );

		// Runs after the superclass constructor has applied any padding from XML, so that padding
		// is what gets preserved.
		removeLineWithoutResettingPadding();
	}


	/**
	 * Remove the underline from the text box while keeping the current padding
	 */
	private void removeLineWithoutResettingPadding() {
		// Padding is read before the background is removed because changing the background can
		// change the padding; restoring start and end as relative values keeps right-to-left
		// layouts correct.
		int paddingBottom = this.getPaddingBottom();
		int paddingStart = ViewCompat.getPaddingStart(this);
		int paddingEnd = ViewCompat.getPaddingEnd(this);
		int paddingTop = this.getPaddingTop();	

		ViewCompat.setBackground( this, null );
		
		ViewCompat.setPaddingRelative( this, paddingStart, paddingTop, paddingEnd, paddingBottom );
	}

	/**
	 *  Force the list suggestions
	 */
	private void showDropdownForEmptyText()	{
		// With no adapter there are no suggestions to show, so nothing happens.
		if (this.getAdapter() != null)	{
			// The true argument requests filtering, and because enoughToFilter always returns
			// true, the empty text is filtered too.
			this.setText( "", true );
			// Set after setText because the text watcher has just made it false for the empty
			// text; true here shows the close icon while the dropdown is open.
			isClearable = true;
			updateActionState();
		}
	}

	private void updateActionState()	{
		if (mActionInidicator != null) {
            if (isClearable) {
                mActionInidicator.setImageResource(R.drawable.ic_close_24dp);
            } else {
                mActionInidicator.setImageResource(R.drawable.ic_search_24dp);
            }
        }
	}
	
	@Override
	public boolean enoughToFilter()
	{
		// Lets filtering run for text of any length, including empty, which the forced dropdown
		// relies on.
		return true;
	}

    @Override
    public void onFilterComplete(int count)	{
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(ProgressBar.GONE);
        }

        if (mActionInidicator != null) {
            mActionInidicator.setVisibility(View.VISIBLE);
        }

        // Visibility is restored before the superclass updates the popup with the new count.
        super.onFilterComplete(count);
    }

	@Override
	public boolean onKeyPreIme( int keyCode, KeyEvent event )
	{
		// On Back with the popup open, the event is consumed only if the keyboard was actually
		// hidden; otherwise the superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing())
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.hideSoftInputFromWindow( findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS )) {
				return true;
			}
		}
		return super.onKeyPreIme( keyCode, event );
	}

	@Override
	protected void performFiltering( CharSequence text, int keyCode )	{
		if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(ProgressBar.VISIBLE);
        }
		if (mActionInidicator != null) {
            mActionInidicator.setVisibility(View.GONE);
        }
		// Removing the pending request means only the last text in a burst is filtered; with a 750
		// ms delay, typing "a", "ab", "abc" 200 ms apart filters only "abc", 750 ms after the last
		// key.
		mHandler.removeMessages( MESSAGE_TEXT_CHANGED );
		mHandler.sendMessageDelayed( mHandler.obtainMessage( MESSAGE_TEXT_CHANGED, text ), mAutoCompleteDelay );
	}

	/**
	 * Also installs the click listener; passing null drops the reference but leaves the listener
	 * on any earlier button.
	 */
	public void setActionView( ImageButton input )	{
		mActionInidicator = input;

		if (mActionInidicator != null)	{
			mActionInidicator.setOnClickListener( actionListener );
		}
	}

	/**
	 * Milliseconds; it applies to requests queued after this call.
	 */
	public void setAutoCompleteDelay( int autoCompleteDelay )	{
		mAutoCompleteDelay = autoCompleteDelay;
	}


	/**
	 * Determines if when the text field is cleared, it should ignore the check
	 * and not notify its listeners
	 */
	public void setIgnoreTextClear( boolean ignoreTextClear ) {
		this.ignoreTextClear = ignoreTextClear;
	}

	public void setLoadingIndicator( ProgressBar progressBar )	{
		mLoadingIndicator = progressBar;
	}

	public void setOnTextClearedListener( OnTextClearedListener list )  {
		this.mOnTextClearedListener = list;
	}

	/**
	 * Set the listener that will be notified of changes in the text
	 */
	public void setmOnTextChangedListener( OnTextChangedListener listener ) {
		this.mOnTextChangedListener = listener;
	}

	/**
	 * Listener that will be called whenever {@link CustomAutoCompleteTextView} detects a change in its text
	 */
	public static interface OnTextChangedListener {
		/**
		 * Notify of the text change
		 */
		void textChanged();
	}

	/**
	 * With text, it empties the field without filtering, which can fire the cleared listener
	 * through the watcher; without text, it only refreshes the icon.
	 */
	private final View.OnClickListener actionListener = new View.OnClickListener()	{
		@Override
		public void onClick( View view ) {
			if (isClearable)	{
				setText( "", false );
				isClearable = false;
			}

			updateActionState();

		}
	};

	/**
	 * Re-filters the current text to reopen the suggestions, or takes the empty-text path when
	 * KlUtils.isEmpty reports the text as empty.
	 */
	public void showSuggestionsForceFully()  {
		String prevText = getText().toString();
		if (KlUtils.isEmpty( prevText )) {
            showDropdownForEmptyText();
        }
		else {
			if (this.getAdapter() != null)	{
				// Setting the same text back with filtering on triggers a fresh filter request
				// through the delayed path.
				this.setText( prevText, true );
				isClearable = true;
				updateActionState();
			}

		}

	}

	/**
	 * Listener that is called whenever {@link CustomAutoCompleteTextView} text is deleted/cleared
	 *
	 */
	public interface OnTextClearedListener {
		/**
		 * Method called when text is deleted/cleared
		 */
		void textCleared();
	}
}
