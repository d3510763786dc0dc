/*
 * Lets the user edit social-profile links. onCreate calls initViews, which builds the REST client
 * and loads a UserData from preferences. fetchUserDetails then requests full details, and
 * showSocialLinks copies the first stored link per network into AppSettingsData's entries and
 * installs the adapter. Save collects the links, refuses to send if any row is flagged invalid,
 * and on server success caches the profile list in AppSettingsData.jsonObjLogin and closes. Import
 * requests are checked with confirmImport, confirmed in a dialog and sent to importYoutubeChannel.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.SocialLinksResult;
import com.oblavex.app.domain.bean.userinfo.SocialLinkInfo;
import com.oblavex.app.domain.bean.userinfo.SocialLinks;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.customdialog.CustomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSettings_SocialLinks_Activity extends BaseOblavexActivity {

    /**
     * Set to the application context in initViews; used for toasts, preferences and the REST
     * client.
     */
    private Context context;
    private UserData userData;
    OblavexRestClient restClient;

    private SocialLinksAdapter adapter;
    private RecyclerView recyclerView;
    private Button saveButton;
    private TextView headerView;

    Pattern linkPattern;

    /**
     * Asynchronous. On success the server result replaces the userData field and the list is
     * built; on error only a toast is shown and no adapter is created.
     */
    private void fetchUserDetails(UserData userData) {

        restClient.getUserDetails(userData, new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                UserSettings_SocialLinks_Activity.this.userData = (UserData) result;
                showSocialLinks(UserSettings_SocialLinks_Activity.this.userData);
            }

            @Override
            public void onError(String result, String userData, String restObj) {

                KlLog.d("Examplo", "ERROR -- RESULT of Get UserDetails ===" + result);

                Toast.makeText(context, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSocialLinks(final UserData userData) {

        // A null result becomes an empty UserData. A missing socialLinks is created, so the field
        // lookups below cannot hit null. When non-null, the argument is the same object as
        // this.userData.
        if (userData != null) {
            if (userData.socialLinks == null) {
                userData.socialLinks = new SocialLinks();
            }
        } else {
            this.userData = new UserData();
            this.userData.socialLinks = new SocialLinks();
        }

        // Names are matched case-insensitively, and "Google+" maps to gPlus. Only the first stored
        // entry counts: a Facebook list [{link:"a"},{link:"b"}] sets link "a". A null or empty
        // stored link sets "". A missing or empty list, or an unmatched name such as the built-in
        // ones, leaves the entry's link as getSocialLinks returned it.
        SocialLinksResult[] socialLinks = AppSettingsData.getSocialLinks(context);
        for (int i = 0; i < socialLinks.length; i++) {

            if (socialLinks[i].name.equalsIgnoreCase("Facebook")) {

                if (this.userData.socialLinks.Facebook != null && !this.userData.socialLinks.Facebook.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.Facebook.get(0);

                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {
                        socialLinks[i].link = socialLinkInfo.link;
                    } else {
                        socialLinks[i].link = "";
                    }
                }

            } else if (socialLinks[i].name.equalsIgnoreCase("Google+")) {


                if (this.userData.socialLinks.gPlus != null && !this.userData.socialLinks.gPlus.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.gPlus.get(0);


                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {
                        socialLinks[i].link = socialLinkInfo.link;
                    } else {
                        socialLinks[i].link = "";
                    }
                }

            } else if (socialLinks[i].name.equalsIgnoreCase("Youtube")) {


                if (this.userData.socialLinks.Youtube != null && !this.userData.socialLinks.Youtube.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.Youtube.get(0);


                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {
                        socialLinks[i].link = socialLinkInfo.link;

                    } else {

                        socialLinks[i].link = "";
                    }
                }

            } else if (socialLinks[i].name.equalsIgnoreCase("Instagram")) {


                if (this.userData.socialLinks.Instagram != null && !this.userData.socialLinks.Instagram.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.Instagram.get(0);


                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {

                        socialLinks[i].link = socialLinkInfo.link;
                    } else {

                        socialLinks[i].link = "";
                    }
                }

            } else if (socialLinks[i].name.equalsIgnoreCase("Twitter")) {


                if (this.userData.socialLinks.Twitter != null && !this.userData.socialLinks.Twitter.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.Twitter.get(0);


                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {

                        socialLinks[i].link = socialLinkInfo.link;
                    } else {

                        socialLinks[i].link = "";
                    }
                }

            } else if (socialLinks[i].name.equalsIgnoreCase("Blog")) {


                if (this.userData.socialLinks.Blog != null && !this.userData.socialLinks.Blog.isEmpty()) {

                    SocialLinkInfo socialLinkInfo = this.userData.socialLinks.Blog.get(0);


                    if (socialLinkInfo.link != null && socialLinkInfo.link.length() > 0) {

                        socialLinks[i].link = socialLinkInfo.link;
                    } else {

                        socialLinks[i].link = "";
                    }
                }

            }
        }

        // A new adapter is built on each call; import requests go to confirmImport.
        adapter = new SocialLinksAdapter(context, socialLinks,new SocialLinksAdapter.OnImportRequestListener() {
            @Override
            public void onImportRequested(int position, SocialLinksResult socialLinksResult,String url) {
                confirmImport(socialLinksResult,url);
            }

        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        // Application context, not the activity; that is enough for toasts and preferences.
        context = getApplicationContext();

        recyclerView = (RecyclerView) findViewById(R.id.usersettings_sociallinks_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        headerView = (TextView) findViewById(R.id.txtViewHeader);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hashMap maps each network name to a one-element list, e.g. a Twitter link "t"
                // gives {"Twitter": [{"link": "t"}]}. socialProfile gathers getHashMap() of every
                // non-built-in entry, including ones left out of hashMap.
                Map<String, Object> hashMap = new HashMap<String, Object>();
                final ArrayList socialProfile = new ArrayList();
                boolean isAnyLinkNotValid = false;

                // i runs from 0 to count-1, so getLink returns non-null here.
                for (int i = 0; i < adapter.getItemCount(); i++) {

                    SocialLinksResult socialLinksResult = adapter.getLink(i);

                    Map<String, String> mKlojjAnd = new HashMap<String, String>();

                    // The app's own links are not part of the saved social profile
                    if (!(socialLinksResult.name.equalsIgnoreCase("Oblavex")) && !(socialLinksResult.name.equalsIgnoreCase("Android"))) {

                        if (socialLinksResult.link != null && socialLinksResult.link.length() > 0) {

                            // The literal text "null", in any case, is treated like an empty link
                            // and left out of hashMap.
                            if (socialLinksResult.link.equalsIgnoreCase("null")) {

                            } else {

                                mKlojjAnd.put("link", socialLinksResult.link);

                                ArrayList me = new ArrayList();
                                me.add(mKlojjAnd);
                                hashMap.put(socialLinksResult.name, me);

                            }
                        }

                        socialProfile.add(socialLinksResult.getHashMap());

                    }

                    // The flag latches once any row reports an error, including the built-in rows.
                    if (!isAnyLinkNotValid) {

                        if (socialLinksResult.isErrorMsgVisible) {

                            isAnyLinkNotValid = true;
                        }
                    }

                }

                // One invalid row blocks the whole save; nothing is sent.
                if (isAnyLinkNotValid) {

                    Toast.makeText(context, R.string.user_settings_socialLinks_invalidLink, Toast.LENGTH_SHORT).show();
                } else {

                    restClient.updateUserSocialProfile(hashMap, new RestCallback() {
                        @Override
                        public void onSuccess2(Object result) {

                            KlLog.d("Examplo", "SUCCESS -- RESULT of updateUserSocialProfile ===" + result);

                            // The cached profile is updated only after the server accepts the
                            // change.
                            AppSettingsData.jsonObjLogin.put("socialProfile", socialProfile);

                            finish();
                        }

                        @Override
                        public void onError(String result, String userData, String restObj) {

                            KlLog.d("Examplo", "ERROR -- RESULT of updateUserSocialProfile ===" + result);

                            Toast.makeText(context, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Tapping the header closes the screen without saving.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Created before loadUserFromPrefs because that call goes on to fetchUserDetails, which
        // uses restClient.
        restClient = new OblavexRestClient(context);

        loadUserFromPrefs();

    }


    /**
     * Unlike the row's find(), matches() needs the whole URL to fit the regex: with validate
     * "abc", "abc" passes and "xabc" fails. A null validate or url throws.
     */
    public void confirmImport(final SocialLinksResult socialLinksResult, final String url) {

        linkPattern = Pattern.compile(socialLinksResult.validate);
        Matcher linkMatcher = linkPattern.matcher(url);

        if(!linkMatcher.matches()){

            Toast.makeText(context, "Invalid url.", Toast.LENGTH_SHORT).show();

        }else {

            new CustomDialogFragment()
                    .setMessage(getString(R.string.user_settings_socialLinks_importVideoMsg))
                    .setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Success shows nothing; only a failure produces a toast.
                            restClient.importYoutubeChannel(url, new RestCallback() {
                                @Override
                                public void onSuccess2(Object result) {

                                }

                                @Override
                                public void onError(String result, String userData, String restObj) {
                                    Toast.makeText(context, getString(R.string.user_settings_socialLinks_importVideoErrorMsg), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), null)
                    .setDismissible(true).showOn(UserSettings_SocialLinks_Activity.this);
        }

    }

    /**
     * Both _id and id are filled from the same "_id" preference. This partial user is only the
     * request to fetchUserDetails, which replaces it on success.
     */
    public void loadUserFromPrefs() {
        userData = new UserData();
        KlUserPref klUserPref = KlUserPref.getInstance(context.getApplicationContext());
        userData._id = klUserPref.getString("_id");
        userData.id = klUserPref.getString("_id");
        userData.username = klUserPref.getString("username");
        userData.IsInternal = klUserPref.getString("IsInternal");
        userData.photoUrl = klUserPref.getString("photoUrl");
        userData.firstname = klUserPref.getString("firstname");
        userData.lastname = klUserPref.getString("lastname");
        userData.gender = klUserPref.getString("gender");
        userData.badge = klUserPref.getString("badge");
        fetchUserDetails(userData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, since its findViewById calls need the
        // inflated layout.
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.usersettings_sociallinks_activity);
        KlUtils.lockOrientation(this, true);
        initViews();
    }
}
