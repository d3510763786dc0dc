/*
 * Shows one social-link row: a Glide-loaded icon, the link text, and either an import button, a
 * copy button or neither. For the built-in "Oblavex" and "Android" entries, bind builds a
 * shareable URL into param from stored user preferences, and the copy button puts it on the
 * clipboard. Each bind also installs a TextWatcher that checks edited text against the entry's
 * validate regex and writes the text and an error flag back into the SocialLinksResult. The
 * activity reads those fields on save.
 */
package com.oblavex.app.usersettings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.SocialLinksResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialLinkViewHolder extends RecyclerView.ViewHolder {


    ImageView iconView;
    TextView linkView;
    AppCompatImageView importButton;
    TextView copyView;
    TextView errorView;

    Context context;
    private RequestOptions requestOptions;

    /**
     * Static, so it is shared by every row and recompiled on each text change.
     */
    private static Pattern linkPattern;


    public interface OnImportClickListener {
        public void onImportClicked(int position, SocialLinksResult socialLinksResult);
    }


    private OnImportClickListener listener;

    /**
     * Kept so the next bind can detach it from linkView.
     */
    private TextWatcher linkWatcher;

    public SocialLinkViewHolder(Context context, View itemView, final RequestOptions requestOptions, OnImportClickListener importClickListener) {
        super(itemView);
        this.context = context;
        this.requestOptions = requestOptions;
        this.listener = importClickListener;
        findViews(itemView);
    }


    private void bindResult(final int position, final SocialLinksResult socialLinksResult) {

        // The previous watcher must go first. Otherwise a recycled row would keep writing edits
        // into the entry it showed before.
        if (linkWatcher != null) {
            linkView.removeTextChangedListener(linkWatcher);
        }

        // requestOptions comes from the adapter, so a failed icon load shows that adapter's error
        // drawable.
        Glide.with(context).applyDefaultRequestOptions(requestOptions).load(socialLinksResult.icon).into(iconView);

        // Name checks here are exact and case-sensitive, unlike the activity's equalsIgnoreCase
        // checks.
        if (socialLinksResult.name.equals("Oblavex") || socialLinksResult.name.equals("Android")) {

            linkView.setText(socialLinksResult.link);

            KlUserPref klUserPref = KlUserPref.getInstance(context.getApplicationContext());

            // UserId stays "" unless the "mUId" preference passes KlUtils.isEmpty, so the
            // utm_source value may be just "$".
            String UserId = "";
            String userSourceKlA = klUserPref.getString("mUId");

            if (!KlUtils.isEmpty(userSourceKlA)) {
                UserId = klUserPref.getString("mUId");
            }

            if (socialLinksResult.name.equals("Oblavex")) {

                // The username and user id are spliced into a fixed base. Example: username "ann",
                // mUId "42" gives base +
                // "ann?utm_source=$42&utm_medium=profile&utm_campaign=user".
                socialLinksResult.param = "https://examplo.example" +
                        klUserPref.getString("username") + "?utm_source=$" +
                        UserId + "&utm_medium=profile&utm_campaign=user";

            } else if (socialLinksResult.name.equals("Android")) {


                // For "Android" the query is appended to the entry's own link instead of the fixed
                // base.
                socialLinksResult.param = socialLinksResult.link + "?utm_source=$" +
                        UserId + "&utm_medium=profile&utm_campaign=founder";

            } else {

                socialLinksResult.param = socialLinksResult.link + "?utm_source=$" +
                        UserId + "&utm_medium=profile&utm_campaign=$badge";

            }


        } else if (socialLinksResult.link != null && socialLinksResult.link.length() > 0) {

            linkView.setText(socialLinksResult.link);
        } else {

            linkView.setText("");
        }

        // importVideos takes precedence: an entry with it set shows the import button even if it
        // is a built-in one. INVISIBLE keeps each view's layout space.
        if (socialLinksResult.importVideos) {

            importButton.setVisibility(View.VISIBLE);
            copyView.setVisibility(View.INVISIBLE);
        } else if (socialLinksResult.name.equals("Oblavex") || socialLinksResult.name.equals("Android")) {

            importButton.setVisibility(View.INVISIBLE);
            copyView.setVisibility(View.VISIBLE);
        } else {

            importButton.setVisibility(View.INVISIBLE);
            copyView.setVisibility(View.INVISIBLE);
        }

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // param is used as both the clip label and the clip text. It is only assigned for
                // the two built-in entries, the only ones whose copy view is shown.
                ClipData clip = ClipData.newPlainText(socialLinksResult.param, socialLinksResult.param);
                clipboard.setPrimaryClip(clip);


                KlToast klToast = new KlToast(context, context.getResources().getString(R.string.settings_sociallinks_urlcopied));
                klToast.show();

            }
        });

        // SocialLinksAdapter.onBindViewHolder sets its own listener on importButton right after
        // calling bind, replacing this one.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImportClicked(position, socialLinksResult);

            }
        });


        linkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // With no validate regex, the edited text is not copied into link and the error
                // flag is left unchanged.
                if (socialLinksResult.validate != null && socialLinksResult.validate.length() > 0) {

                    linkPattern = Pattern.compile(socialLinksResult.validate);
                    // Storing the text is what lets the save button send edits the user typed.
                    socialLinksResult.link = linkView.getText().toString();

                    Matcher linkMatcher = linkPattern.matcher(editable);

                    // find() passes if any substring matches. With validate "abc", the text
                    // "xabcx" passes here, though confirmImport's matches() would reject it.
                    if (linkMatcher.find()) {

                        //verify Pass

                        socialLinksResult.isErrorMsgVisible = false;
                        // isErrorMsgVisible is what the activity checks before saving; the visible
                        // error text is separate.
                        errorView.setVisibility(View.INVISIBLE);

                    } else {

                        //verify fail

                        socialLinksResult.isErrorMsgVisible = true;
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        linkView.addTextChangedListener(linkWatcher);
    }

    public void bind(final int position, final SocialLinksResult socialLinksResult) {
        bindResult(position, socialLinksResult);
    }

    /**
     * Must run before bind; the constructor calls it.
     */
    public void findViews(View rootView) {
        iconView = (ImageView) rootView.findViewById(R.id.imgViewSocialIcon);
        linkView = (TextView) rootView.findViewById(R.id.txtViewSocialLink);
        importButton = (AppCompatImageView) rootView.findViewById(R.id.btnSocialIcon);
        copyView = (TextView) rootView.findViewById(R.id.imgViewCopy);
        errorView = (TextView) rootView.findViewById(R.id.txtViewErrorMsg);
    }

}
