/*
 * A search box that wraps an autocomplete field fed by SearchAdapter and reports to a
 * SearchViewListener. Picking a suggestion of type user asks the listener to show that profile;
 * picking any other suggestion, or pressing search or done on the keyboard, runs a search with the
 * field's text. Listeners are attached only by the two constructors that take attributes.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.searchview.CustomAutoCompleteTextView;
import com.oblavex.app.common.widget.searchview.SearchAdapter;
import com.oblavex.app.common.widget.searchview.SuggestResultList;

public class KlSearchView extends FrameLayout {

    private final static String TAG = TopControlView.class.getSimpleName();
    private Context                        mContext;
    private CustomAutoCompleteTextView     mSearchView;
    private SearchAdapter                  mSearchAdapter;
    private SearchViewListener             mSearchViewListener;
    private android.widget.ImageButton     mSearchActionView;
    private ImageView mAction;

    public KlSearchView(Context context) {
        super(context);
        init(context);
    }

    public KlSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initListener();
    }

    public KlSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initListener();
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.kl_search_view, this);
        // The frame can take focus itself ahead of its children, so the text field is not the
        // first view to gain focus.
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        // The application context keeps the adapter from holding the activity.
        mSearchAdapter = new SearchAdapter(mContext.getApplicationContext());
        mSearchView = (CustomAutoCompleteTextView) findViewById(R.id.kl_search_view);
        mSearchActionView = (ImageButton) findViewById(R.id.action_placeholder);
        // Filtering and the suggestion list start after one typed character.
        mSearchView.setThreshold(1);
        mSearchView.setAdapter(mSearchAdapter);
        mSearchView.setLoadingIndicator((ProgressBar) findViewById(R.id.kl_search_progress_indicator));
        mSearchView.setActionView(mSearchActionView);
    }

    private void initListener() {
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes every adapter item is a SuggestResult.
                SuggestResultList.SuggestResult suggestResult = (SuggestResultList.SuggestResult) parent.getItemAtPosition(position);
                // The type check ignores case, so USER and User also open a profile.
                if ("user".equalsIgnoreCase(suggestResult.type)) {
                    if (mSearchViewListener != null)
                        mSearchViewListener.showUserProfile(suggestResult);
                } else {
                    mSearchView.setText(suggestResult.name);
                    // Moves the cursor to the end of the filled-in name before the search runs
                    // with the field's full text.
                    mSearchView.setSelection(suggestResult.name.length());
                    if (mSearchViewListener != null)
                        mSearchViewListener.performSearch(mSearchView.getText().toString());
                }
            }
        });

        mSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    // Each time the field gains focus it is asked to show its suggestions.
                    mSearchView.showSuggestionsForceFully();
                }
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true only for the search and done actions, marking them handled; any
                // other action, such as go or next, returns false and keeps its default handling.
                boolean validId = false;

                switch (actionId) {

                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_DONE: {
                        if (mSearchViewListener != null)
                            mSearchViewListener.performSearch(mSearchView.getText().toString());
                        validId = true;
                    }
                    break;

                }
                return validId;
            }
        });
    }

    /**
     * May be null or never set; each call site checks before use, so events then only affect the
     * field itself.
     */
    public void setSearchViewListener(SearchViewListener mSearchViewListener) {
        this.mSearchViewListener = mSearchViewListener;
    }

    public void setText(CharSequence text, boolean filter) {
        // With filter false the text is set without starting a lookup or showing suggestions, as
        // AutoCompleteTextView defines.
        mSearchView.setText(text, filter);
    }

    public interface SearchViewListener {
        void performSearch(String query);

        void showUserProfile(SuggestResultList.SuggestResult suggestResult);
    }
}
