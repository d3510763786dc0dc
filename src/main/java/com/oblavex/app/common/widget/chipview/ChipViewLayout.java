/*
 * Lets a user build a list of people as removable chips in a flex container. Picked suggestions
 * and typed email addresses each become a chip, and mSelectedContacts holds the matching user
 * objects. Chips are inserted just before the container's last child, which the code treats as the
 * search box, so chip positions are counted from the end. Each chip carries two tags: the plain
 * tag records its source (0 for a picked or preset user, 1 for a typed email) and the keyed tag
 * points to its user object, which removal uses to keep the list and the container in step.
 */
package com.oblavex.app.common.widget.chipview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.CircledImageView;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.domain.bean.suggestion.MentionUserList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChipViewLayout extends FrameLayout {

    /**
     * Chip insertion and backspace handling both rely on the search box staying the last child
     * here.
     */
    private FlexboxLayout mUserNameContainer;
    /**
     * Removal goes through remove(Object), which drops the first element equal to the chip's
     * tagged user.
     */
    private ArrayList<MentionUserList.MentionUser> mSelectedContacts;
    private Context mContext;
    private ChipViewAdapter mAdapter;
    private ChipSearchView mUserSearchView;

    public ChipViewLayout(Context context) {
        super(context);
        init(context);
    }

    public ChipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns null for an empty name, so callers add nothing then. The remove button reads the
     * keyed tag when clicked, so it works although callers set that tag after this method returns.
     */
    private View getChipView(final String name, final String profileUrl) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mInflater.inflate(R.layout.chip_view, null);

        TextView personName = ((TextView) view.findViewById(R.id.person_name));
        personName.setText(name);

        // profileUrl is appended to a fixed base path; chips for typed emails pass an empty
        // string.
        Glide.with(mContext)
            .load("https://storage.googleapis.com/example-user-profile-img/" + profileUrl)
            .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .apply(new RequestOptions().placeholder(R.drawable.default_user_icon))
            .into(((CircledImageView) view.findViewById(R.id.person_pic)));

        view.findViewById(R.id.remove_person).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserNameContainer.removeView(view);
                mSelectedContacts.remove(view.getTag(R.id.selected_user_chipview));
            }
        });
        return view;
    }

    private void init(Context context) {
        mContext = context;

        // The layout must be inflated before the lookups below, which cast the found views to
        // their expected types.
        inflate(mContext, R.layout.chip_view_layout, this);
        mUserNameContainer = (FlexboxLayout) findViewById(R.id.user_name_container);
        mUserSearchView = (ChipSearchView) findViewById(R.id.user_search_view);
        mSelectedContacts = new ArrayList<>();
        mAdapter = new ChipViewAdapter(mContext);
        mUserSearchView.setAdapter(mAdapter);
        mUserSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                MentionUserList.MentionUser userName = mAdapter.getItem(position);
                View chipView = getChipView(userName.profile.name, userName.profile.photoUrl);
                if (chipView != null) {
                    // Tag 0 marks a picked user, so getListOfUserEmails skips this chip.
                    chipView.setTag(0);
                    chipView.setTag(R.id.selected_user_chipview, userName);
                    // Passing false clears the box without starting a new suggestion request.
                    mUserSearchView.setText("", false);
                    // Index count - 1 is just before the search box; with only the box present,
                    // the chip goes to index 0.
                    mUserNameContainer.addView(chipView, mUserNameContainer.getChildCount() - 1);
                    mSelectedContacts.add(userName);
                }
            }
        });

        mUserSearchView.setSoftKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Called only by the search view, for a DEL key-down on an empty field: the first
                // press selects the last chip and the next press removes it.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (mUserNameContainer.getChildCount() > 1) {
                        // The last chip sits at count - 2; for example two chips plus the box give
                        // a count of 3, so index 1 is read. A count of 1 means there are no chips,
                        // and nothing happens.
                        View peopleView = mUserNameContainer.getChildAt(mUserNameContainer.getChildCount() - 2);
                        if (peopleView.isSelected()) {
                            mUserNameContainer.removeView(peopleView);
                            mSelectedContacts.remove(peopleView.getTag(R.id.selected_user_chipview));
                        } else {
                            peopleView.setSelected(true);
                        }
                    }
                } else {
                    // Events other than DEL are reported as not handled.
                    return false;
                }

                return true;
            }
        });

        mUserSearchView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ENTER adds a chip, on key down, and only ENTER is consumed by this
                // listener.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Key-up and other ENTER actions are consumed without adding anything, so one
                    // press adds at most one chip.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }

                    // Valid means it matches the platform's email pattern and equals no email of
                    // an already selected user.
                    if (isValidEmail(mUserSearchView.getText())) {

                        View chipView = getChipView(mUserSearchView.getText().toString(), "");
                        if (chipView != null) {
                            // Tag 1 marks a typed email, which getListOfUserEmails collects.
                            chipView.setTag(1);
                            String proposedAdd = mUserSearchView.getText().toString().trim();
                            mUserSearchView.setText("", false);
                            MentionUserList.MentionUser user = MentionUserList.getMentionedUserObject(proposedAdd);
                            mSelectedContacts.add(user);
                            chipView.setTag(R.id.selected_user_chipview, user);
                            mUserNameContainer.addView(chipView, mUserNameContainer.getChildCount() - 1);
                        }
                    } else {
                        mUserSearchView.setError("Enter valid email");
                    }
                }

                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        mUserSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same add path as ENTER, run for the DONE action or a SEARCH key; it returns true
                // for every action, so the keyboard's default handling of other actions does not
                // run.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || actionId == EditorInfo.IME_ACTION_DONE) {

                    if (isValidEmail(mUserSearchView.getText())) {
                        View chipView = getChipView(mUserSearchView.getText().toString(), "");
                        if (chipView != null) {
                            chipView.setTag(1);
                            String proposedAdd = mUserSearchView.getText().toString().trim();
                            mUserSearchView.setText("", false);
                            MentionUserList.MentionUser user = MentionUserList.getMentionedUserObject(proposedAdd);
                            mSelectedContacts.add(user);
                            chipView.setTag(R.id.selected_user_chipview, user);
                            mUserNameContainer.addView(chipView, mUserNameContainer.getChildCount() - 1);
                        }
                    } else {
                        mUserSearchView.setError("Enter valid email");
                    }
                }
                return true;
            }
        });


        mUserNameContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the container's empty space moves focus to the search box.
                mUserSearchView.requestFocus();
            }
        });

        mAdapter.setOnNewSuggestionsListener(new ChipViewAdapter.OnNewSuggestionsListener() {
            @Override
            public void onSuccess(List<MentionUserList.MentionUser> items) {
                // Drops suggestions already chosen, compared with equals on MentionUser; the list
                // is changed in place through its iterator, so it must support removal.
                if (items != null && !items.isEmpty() && mSelectedContacts != null &&
                    !mSelectedContacts.isEmpty()) {
                    Iterator<MentionUserList.MentionUser> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        MentionUserList.MentionUser next = iterator.next();
                        if (mSelectedContacts != null &&

                            mSelectedContacts.contains(next)) {

                            iterator.remove();
                        }
                    }
                }
                // If every suggestion was already chosen the list is empty here, and
                // resetSugessions clears the drop-down.
                mAdapter.resetSugessions(items);
            }
        });
    }

    /**
     * Returns false for null, for text that fails the email pattern, or for an exact,
     * case-sensitive match with any email of a selected user.
     */
    private final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
                return false;
            } else {
                if (mSelectedContacts != null && !mSelectedContacts.isEmpty()) {
                    for (MentionUserList.MentionUser user : mSelectedContacts) {
                        for (MentionUserList.Email e : user.emails) {
                            if (target.toString().equals(e.address)) {
                                return false;
                            }
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            }
        }
    }

    public List<MentionUserList.MentionUser> getListOfSharedWith() {
        // Hands back the layout's own list, so changes by the caller alter the layout's state.
        return mSelectedContacts;
    }

    public List<String> getListOfUserEmails() {
        List<String> addedUsers = null;
        // Returns null when the container has no children; otherwise only chips with tag 1, whose
        // text is the typed address.
        if (mUserNameContainer != null && mUserNameContainer.getChildCount() != 0) {
            addedUsers = new ArrayList<>();
            final int childCount = mUserNameContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View chipView = mUserNameContainer.getChildAt(i);
                final TextView person = (TextView) chipView.findViewById(R.id.person_name);
                // tag 1 marks chips created from a typed email address
                if (person != null && ((Integer) chipView.getTag()) == 1) {
                    addedUsers.add(person.getText().toString());
                }
            }
        }
        return addedUsers;
    }

    public List<String> getListOfUserIds() {
        List<String> ids = null;
        // Users with an empty id are left out of the result.
        if (mSelectedContacts != null) {
            ids = new ArrayList<>();
            for (MentionUserList.MentionUser user : mSelectedContacts) {
                if (!KlUtils.isEmpty(user.id)) {
                    ids.add(user.id);
                }
            }
        }
        return ids;
    }

    public void setChips(List<SharedUserListResult.SharedUser> sharedUsers) {
        for (SharedUserListResult.SharedUser user : sharedUsers) {
            // Preset chips show the name, or the email when the name is empty, and get tag 0, so
            // getListOfUserEmails does not return them.
            View chipView = getChipView(KlUtils.isEmpty(user.name) ? user.email : user.name, user.photoUrl);
            if (chipView != null) {
                chipView.setTag(0);
                MentionUserList.MentionUser userName = MentionUserList.getMentionedUserObject(user);
                mSelectedContacts.add(userName);
                chipView.setTag(R.id.selected_user_chipview, userName);
                mUserNameContainer.addView(chipView, mUserNameContainer.getChildCount() - 1);
            }
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mUserNameContainer.setEnabled(enabled);
        mUserSearchView.setEnabled(enabled);
    }
}
