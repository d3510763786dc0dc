/*
 * Runs the sign-in screen, offering email and password, Facebook and Google sign-in. Every route
 * ends in handleUser: the email route gets a UserData from loginUserWithEmail, while the two
 * social routes post a profile map to userRestClient.login and parse its JSON reply. handleUser
 * stores the user id and photo, fetches the Meteor user, and then opens either the feed through
 * goToFeed or PostRegistrationActivity. Each network step shows the progress dialog before it
 * starts, and most result paths hide it again. onCreate must create the views and the Facebook
 * CallbackManager in bindViews before setupListeners wires them. onActivityResult sends request
 * 1001 to Google and every other result to Facebook.
 */
package com.oblavex.app.loginregistration;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.fb.FBUserInfo;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.UserProfileService;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.usersettings.UserSettingsActivity;
import com.oblavex.app.usersettings.UserSettings_Policy_Activity;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseOblavexActivity implements MeteorCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private AutoCompleteTextView emailInput;
    private ViewGroup emailContainer;
    private TextView emailErrorText;
    private EditText passwordInput;
    private ViewGroup passwordContainer;
    private TextView passwordErrorText;
    private Button signInButton;
    private View mProgressView;
    private ScrollView loginForm;
    private TextView forgotPasswordLink;
    private com.facebook.login.widget.LoginButton facebookLoginButton;
    private com.oblavex.app.common.widget.SocialLoginButton facebookProxyButton;
    /**
     * Created in bindViews, before setupListeners registers the Facebook callback on it.
     * onActivityResult forwards every result whose request code is not 1001 to it.
     */
    private CallbackManager callbackManager = null;
    private GoogleSignInClient googleSignInClient;
    private com.oblavex.app.common.widget.SocialLoginButton googleLoginButton;
    private View dashedLine;
    private TextView registrationText;
    private AppCompatImageView closeButton;
    private TextView privateMessageText;
    /**
     * Built in onCreate and shared by the email, Facebook and Google login paths, by the Meteor
     * user fetch and by the user-details fetch.
     */
    private OblavexRestClient userRestClient;
    /**
     * Set from the "force_update_feed" extra in bindViews. When true, both the close button and
     * the back key open a fresh feed on the way out.
     */
    private boolean forceUpdateFeed;

    /**
     * Launches this activities. Calling activity transition as well.
     */
    public static void launch(AppCompatActivity activity) {

        // The extra is added only when the caller is UserSettingsActivity; bindViews reads it back
        // into forceUpdateFeed.
        Intent intent = new Intent(activity, LoginActivity.class);

        if (activity instanceof UserSettingsActivity) {
            intent.putExtra("force_update_feed", true);
        }

        activity.startActivity(intent);
        // finish() applies the opposite pair, slide_in_right and slide_out_left, when this screen
        // closes.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Launches this activity and passes the given oblavex on, if any.
     */
    public static void launchWithData(AppCompatActivity activity, OblavexData oblavexData) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The oblavex passed in is handed on to the feed by goToFeed after login.
        if (oblavexData != null) {
            // With a null oblavex no extra is set, so getParcelableExtra in goToFeed returns null
            // and the feed opens fresh.
            intent.putExtra("extra_oblavex_data", oblavexData);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kl_activity_login);

        userRestClient = new OblavexRestClient(getApplicationContext());

        KlUtils.lockOrientation(this, true);

        // Google sign-in options using the web client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().requestProfile()
                .requestId()
                .requestServerAuthCode("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The keyboard starts hidden. The listener registered in onResume scrolls the form only
        // once the keyboard actually becomes visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // bindViews must run first: setupListeners dereferences every view field and
        // callbackManager, and all of them stay null until bindViews assigns them.
        bindViews();

        setupListeners();
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        // Of the Meteor data callbacks, only this one does anything: it logs the added document's
        // JSON. Changes and removals are ignored.
        KlLog.d("newValuesJson", newValuesJson);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {

    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // A Meteor connect event leads straight to the feed, through the same goToFeed used after
        // a completed login.
        goToFeed();
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onException(Exception e) {
        // Meteor exceptions are only printed; no dialog is shown and the progress dialog is left
        // as it is.
        e.printStackTrace();
    }

    /**
     * Turns a signed-in Google account into the profile map the server login expects.
     * GoogleAuthUtil.getToken blocks and must not run on the main thread, so it runs in
     * doInBackground. onPostExecute then hands the map back on the main thread.
     */
    private class GoogleTokenTask extends AsyncTask<GoogleSignInAccount, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(GoogleSignInAccount... params) {

            // Stays null if either exception below is caught, which makes sendProfile hide the
            // progress dialog instead of logging in.
            Map<String, Object> dataMap = null;

            try {

                GoogleSignInAccount acct = params[0];

                // Requests an OAuth2 access token for the email and profile scopes of the chosen
                // account, passing an empty extras Bundle.
                final String accessToken = com.google.android.gms.auth.GoogleAuthUtil.getToken(LoginActivity.this, acct.getAccount(), "oauth2:email profile", new Bundle());

                dataMap = new HashMap<>();
                dataMap.put("id", acct.getId());
                dataMap.put("name", acct.getDisplayName());
                // The photo URL gets a size suffix taken from the app settings. For example, a
                // height setting of 200 turns ".../photo.jpg" into ".../photo.jpg?sz=200".
                dataMap.put("thumbnail", acct.getPhotoUrl().toString() + "?sz=" + AppSettingsData.jsonObjFeeder.get("userProfileImageHeight"));
                dataMap.put("email", acct.getEmail());
                dataMap.put("accessToken", accessToken);
                // Marks the map as a Google profile. The Facebook path builds its map through
                // FBUserInfo.getAccountData instead.
                dataMap.put("socialType", "google");

            } catch (IOException e) {
                KlLog.d(TAG, "Exception got while doing Login with Google : " + e.getMessage());

            } catch (com.google.android.gms.auth.GoogleAuthException e) {
                KlLog.d(TAG, "Exception got while doing Login with Google : " + e.getMessage());
            }

            // Returns null when either exception above was caught.
            return dataMap;

        }

        @Override
        protected void onPostExecute(Map<String, Object> dataMap) {
            // Runs on the main thread, where sendProfile shows and hides the progress dialog.
            sendProfile(dataMap);
        }

        protected void sendProfile(Map<String, Object> dataMap) {
            // A non-null map goes to the server login. A null map means the token fetch failed,
            // and the else branch hides the spinner that handleGoogleSignIn showed.
            if (dataMap != null) {
                showProgressDialog();
                userRestClient.login(dataMap, new ResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            KlLog.d(TAG, "onSuccess :: " + result);
                            // The reply JSON is parsed into UserData, and handleUser decides the
                            // next screen. A parse failure is only logged.
                            UserData userData = new Gson().fromJson(result, UserData.class);
                            handleUser(userData);
                        } catch (JsonSyntaxException e) {
                            KlLog.d(TAG, "Error :: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        // The spinner is hidden first; handleSocialLoginError then turns the
                        // server's error code into field errors or a dialog.
                        hideProgressDialog();
                        KlLog.d(TAG, "Error :: " + errorCode + " reason " + reason + " details " + details);
                        handleSocialLoginError(errorCode, reason, details);
                    }
                });
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * getResult throws ApiException when the Google sign-in did not complete. That case is logged
     * with its status code, and the spinner is hidden.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);

            // The spinner and the token task start only for a non-null account.
            if (account != null) {
                showProgressDialog();
                new GoogleTokenTask().execute(account);
            }

        } catch (com.google.android.gms.common.api.ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            KlLog.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            hideProgressDialog();
        }
    }

    private void handleUser(UserData userData) {

        // The reply may fill either id or _id, so each one is copied into the other. For example,
        // id "" with _id "abc" gives id "abc"; id "u1" overwrites _id with "u1".
        if (!KlUtils.isEmpty(userData.id)) {
            userData._id = userData.id;
        } else {
            userData.id = userData._id;
        }

        KlLog.d(TAG, "User Object -----" + userData);

        // An empty _id after the copy means neither field was set. That case shows the generic
        // error and hides the spinner without storing anything.
        if (!KlUtils.isEmpty(userData._id)) {

            // The id and photo URL are saved to KlUserPref before the Meteor user is fetched.
            KlUserPref.getInstance(getApplicationContext()).put("mUId", userData._id);
            KlUserPref.getInstance(getApplicationContext()).put("photoUrl", userData.photoUrl);
            userRestClient.fetchMeteorUser(userData, new com.oblavex.app.domain.rest.RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    // A successful fetch empties the shared view-count cache, so counts cached
                    // before this login are dropped.
                    ViewCountUtils.sViewCountCache.clear();
                    UserData userData = (UserData) response;
                    // A non-null user with a non-empty username goes to the feed. A null user or
                    // an empty username opens PostRegistrationActivity, and this screen finishes.
                    if ((userData != null) && (userData.username != null && userData.username.length() > 0)) {
                        if (KlUtils.isEmpty(userData.username)) {
                            PostRegistrationActivity.launchForUserId(LoginActivity.this);
                            finish();
                        } else {
                            // goToFeed finishes this screen first, but the loadUserDetails request
                            // below is still sent afterwards.
                            goToFeed();

                            // Load the user details to store the badges.
                            loadUserDetails(userData);
                        }
                    } else {
                        // goToFeed hides the spinner itself; this path skips it, so the spinner is
                        // hidden here.
                        hideProgressDialog();
                        PostRegistrationActivity.launchForUserId(LoginActivity.this);
                        finish();
                    }

                }

                @Override
                public void onError(String arg0, String arg1, String arg2) {
                    hideProgressDialog();
                    // The first error argument, the error code, is what gets shown as the message.
                    KlUtils.showErrorMessage(LoginActivity.this, arg0);
                }

            });
        } else {
            KlUtils.showErrorMessage(LoginActivity.this, getResources().getString(R.string.generic_error_message));
            hideProgressDialog();
        }
    }

    private void requestPasswordReset(String email) {
        // Nothing is sent without a connection; the shared connection-error dialog is shown
        // instead.
        if (KlNetworkUtils.isConnected(LoginActivity.this)) {

            showProgressDialog();

            UserProfileService userProfileService = new UserProfileService(this);
            // Asks the profile service to send a reset link for the given email, passing the fixed
            // site address as the second argument.
            userProfileService.forgotPasswordUserNew(email, "https://site.example", new com.oblavex.app.domain.rest.RestCallback() {


                @Override
                public void onSuccess2(Object o) {

                    hideProgressDialog();

                    // On success, the email is filled into message_reset_password_link_sent and
                    // shown in a dialog with an OK button.
                    new com.oblavex.customdialog.CustomDialogFragment()
                            .setMessage(getResources().getString(R.string.message_reset_password_link_sent, email))
                            .setPositiveButton(getResources().getString(R.string.button_text_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .showOn(LoginActivity.this);
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    hideProgressDialog();

                    // Only codes 2061 and 2062 produce a dialog; for any other code the spinner is
                    // hidden and nothing is shown.
                    if ("2061".equals(errorCode)
                            || "2062".equals(errorCode)) {

                        // Uses the server-configured message for the code, or the local "request
                        // is pending" string when none is set.
                        String messageText = AppSettingsData.jsonObjMessage.get(errorCode);
                        if (KlUtils.isEmpty(messageText)) {
                            messageText = getResources().getString(R.string.error_message_request_is_pending);
                        }

                        messageText = messageText.replace("<email>", email.trim());
                        new com.oblavex.customdialog.CustomDialogFragment()
                                .setMessage(messageText)
                                .setPositiveButton(getResources().getString(R.string.button_text_ok), null)
                                .showOn(LoginActivity.this);
                    }
                }
            });

        } else {
            KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
        }
    }

    /**
     * Add Hyperlinks for Terms of Use and Text span components.
     *
     * @param inputString                inputString to linkify
     * @param singleLetterLangMsgTetView view that shows the linkified text
     */
    private void linkifyText(String inputString, TextView singleLetterLangMsgTetView) {

        // Returns without changing the view when either the text or the view is null.
        if (inputString == null || singleLetterLangMsgTetView == null) {
            return;
        }

        // Initialize a new SpannableString with a value
        SpannableString spannableString = new SpannableString(inputString);


        // indexOf finds the first, case-sensitive occurrence. For example, in "By signing up you
        // accept the Terms of Use and Privacy Policy" the phrase starts at 29, so the span covers
        // 29 to 41.
        int startTOUIndexOf = inputString.indexOf("Terms of Use");
        int endOfTermsOfUse = "Terms of Use".length() + startTOUIndexOf;

        spannableString.setSpan(new LegalLinkSpan("Terms of Use"), startTOUIndexOf, endOfTermsOfUse, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The Privacy Policy span is placed the same way, from the phrase's first index to that
        // index plus its length.
        int startPPIndexOf = inputString.indexOf("Privacy Policy");
        int endOfPrivacyPolicy = "Privacy Policy".length() + startPPIndexOf;

        spannableString.setSpan(new LegalLinkSpan("Privacy Policy"), startPPIndexOf, endOfPrivacyPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the ClickableSpans respond to taps. The transparent highlight
        // color keeps a tapped link from being shaded.
        singleLetterLangMsgTetView.setMovementMethod(LinkMovementMethod.getInstance());
        singleLetterLangMsgTetView.setHighlightColor(Color.TRANSPARENT);

        singleLetterLangMsgTetView.setText(spannableString, TextView.BufferType.SPANNABLE);

    }

    /**
     * One span class serves both legal links; the stored phrase decides which policy page opens.
     */
    private class LegalLinkSpan extends ClickableSpan
    {
        private final String linkText;

        private LegalLinkSpan(String linkText)
        {
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {

            // The phrase is compared ignoring case against "Privacy Policy"; any other phrase
            // opens the terms page.
            if(linkText.equalsIgnoreCase("Privacy Policy") )
            {
                // Open the privacy policy page.
                Intent aboutIntent = new Intent(LoginActivity.this, UserSettings_Policy_Activity.class);

                // Both branches open UserSettings_Policy_Activity with a "webUrl" extra. The two
                // URLs differ only in the value of their legal query parameter.
                aboutIntent.putExtra("webUrl", "https://m.site.example/legal.html?legal=2");
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(aboutIntent);
            }
            else // Terms of Use
            {
                // Open the terms of use page.
                Intent aboutIntent = new Intent(LoginActivity.this, UserSettings_Policy_Activity.class);
                aboutIntent.putExtra("webUrl", "https://m.site.example/legal.html?legal=1");
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(aboutIntent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // super sets the default link styling first; the two lines after it replace the color
            // with span_color and turn off the underline.
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.span_color));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Maps an email-login error to UI. A 403 with reason "Incorrect password" marks the password
     * field. A 403 with "User has no password set" requests a reset for the trimmed email. Codes
     * 2060 to 2062 show a titled dialog, 2066 shows an untitled dialog, and 2067 offers a resend
     * button.
     */
    private void handleLoginError(String errorCode, String reason, String details) {
        if ("403".equals(errorCode)
                && "Incorrect password".equalsIgnoreCase(reason)) {
            KlUtils.setBackgroundToView(getApplicationContext(), passwordContainer, R.drawable.ractangular_edit_text_error_background);
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(getResources().getString(R.string.error_password_invalid));
        } else if ("403".equals(errorCode)
                && "User has no password set".equalsIgnoreCase(reason)) {
            // The reason strings above are compared ignoring case, so "incorrect PASSWORD" also
            // matches.
            requestPasswordReset(emailInput.getText().toString().trim());
        } else if ("2060".equals(errorCode)
                || "2061".equals(errorCode)
                || "2062".equals(errorCode)) {

            // The message text for these codes comes from AppSettingsData.getErrorMessage.
            String message = AppSettingsData.getErrorMessage(errorCode);
            showMessageDialog("Snapfeed", message, errorCode);

        } else if ("2066".equals(errorCode)) {
            String errorMessage = AppSettingsData.getErrorMessage(errorCode);
            // Replaces each "<email>" placeholder in the message with the text currently in the
            // email field.
            errorMessage = errorMessage.replace("<email>", emailInput.getText());
            showMessageDialog(null, errorMessage, errorCode);

        } else if ("2067".equals(errorCode)) {
            String errorMessage = AppSettingsData.getErrorMessage(errorCode);
            // For 2067, the placeholder is replaced only when a message is configured.
            if(!KlUtils.isEmpty(errorMessage)) {
                errorMessage = errorMessage.replace("<email>", emailInput.getText());
            }
            final String email = errorMessage;
            new com.oblavex.customdialog.CustomDialogFragment()
                    .setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.button_text_resend), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendVerification(email);
                        }
                    })
                    .setNegativeButton(getString(R.string.button_text_cancel), null)
                    .showOn(LoginActivity.this);
        }else {
            // Any other code leads to registration: if the form still validates, registerAccount
            // runs with an empty display name and the typed email and password.
            if(validateForm()) {
                Map<String, String> trackingMap = new HashMap<>(3);
                trackingMap.put("network", "signUp");
                trackingMap.put("email", emailInput.getText().toString());
                trackingMap.put("userPassword", passwordInput.getText().toString());
                String userName = "";
                registerAccount(userName, emailInput.getText().toString(), passwordInput.getText().toString());
            }
        }
    }

    /**
     * Copies badge and badgeName from the fetched user details into KlUserPref. A null response or
     * an error leaves the stored values unchanged, and an error is only logged.
     */
    private void loadUserDetails(UserData pUserData){

        userRestClient.getUserDetails(pUserData, new com.oblavex.app.domain.rest.RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if(response != null){
                    UserData userData = (UserData)response;
                    KlUserPref.getInstance(LoginActivity.this).put("badge", userData.badge);
                    KlUserPref.getInstance(LoginActivity.this).put("badgeName", userData.badgeName);
                }

            }

            @Override
            public void onError(String arg0, String arg1, String arg2) {
                KlLog.d(TAG, "ERROR -- RESULT of Get UserDetails ===" + arg0);
            }
        } );
    }

    private void resendVerification(String email) {
        showProgressDialog();
        UserProfileService userProfileService = new UserProfileService(this);
        // Sends the value it was given along with the current text of the email field to the
        // verification-email service.
        userProfileService.sendVerificationEmail(email, emailInput.getText().toString(),
                new com.oblavex.app.domain.rest.RestCallback() {
            @Override
            public void onSuccess2(Object o) {
                // On success the form is cleared; on failure a toast asks the user to try again.
                // The spinner is hidden either way.
                resetForm();
                hideProgressDialog();
            }

            @Override
            public void onError(String errorCode, String reason, String details) {
                hideProgressDialog();
                new KlToast(LoginActivity.this, "Sending verification email failed. Try again.").show();
            }
        });
    }

    /**
     * Maps an error from the Facebook or Google server login to UI. Codes 403 and 101 mark the
     * password field, codes 2060 to 2065 log out and show a titled dialog, 2066 shows an untitled
     * dialog, and 2067 offers a resend button. Any other code is only logged.
     */
    private void handleSocialLoginError(String errorCode, String reason, String details) {

        if ("403".equals(errorCode)
                || "101".equals(errorCode)) {
            KlUtils.setBackgroundToView(getApplicationContext(), passwordContainer, R.drawable.ractangular_edit_text_error_background);
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(getResources().getString(R.string.error_invalid_password));
        } else if ("2060".equals(errorCode)
                || "2061".equals(errorCode)
                || "2062".equals(errorCode)
                || "2063".equals(errorCode)
                || "2064".equals(errorCode)
                || "2065".equals(errorCode)) {

            // The client is logged out before the message dialog for codes 2060 to 2065 is shown.
            userRestClient.logout();

            String errorMessage = AppSettingsData.getErrorMessage(errorCode);
            errorMessage = errorMessage.replace("<email>",
                    emailInput.getText());
            showMessageDialog("Snapfeed", errorMessage, errorCode);
        } else if ("2066".equals(errorCode)) {
            String errorMessage = AppSettingsData.getErrorMessage(errorCode);
            errorMessage = errorMessage.replace("<email>", emailInput.getText());
            showMessageDialog(null, errorMessage, errorCode);
        } else if ("2067".equals(errorCode)) {
            String errorMessage = AppSettingsData.getErrorMessage(errorCode);
            if(!KlUtils.isEmpty(errorMessage)) {
                errorMessage = errorMessage.replace("<email>", emailInput.getText());
            }
            final String email = errorMessage;
            new com.oblavex.customdialog.CustomDialogFragment()
                    .setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.button_text_resend), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendVerification(email);
                        }
                    })
                    .setNegativeButton(getString(R.string.button_text_cancel), null)
                    .showOn(LoginActivity.this);
        } else {
            KlLog.e(TAG, "Unhandled error while handling social login error. Error code " + errorCode);
        }

        // The form is cleared after every code, including the codes that are only logged.
        resetForm();
    }


    /**
     * Registers an account and logs in with it.
     *
     * @param displayName
     *            name to register with
     * @param email
     *            email to register with
     * @param password
     *            password to register with
     */
    private void registerAccount(final String displayName, final String email, final String password) {
        // On success the callback only hides the spinner; it navigates nowhere itself. Only error
        // code 2066, and 403 with reason "Email already exists." (ignoring case), show a dialog;
        // any other error just hides the spinner.
        showProgressDialog();
        userRestClient.registerAndLogin(displayName, email, password, new com.oblavex.app.domain.rest.RestCallback() {
            @Override
            public void onSuccess2(Object o) {
                hideProgressDialog();
            }

            @Override
            public void onError(String errorCode, String reason, String details) {
                hideProgressDialog();
                if ("2066".equals(errorCode)) {
                    // Uses the configured text for key "2066", or the local registration-done
                    // string when none is set, and fills in the trimmed email.
                    String message = AppSettingsData.jsonObjMessage.get("2066");
                    if (KlUtils.isEmpty(message)) {
                        message = getResources().getString(R.string.error_message_registration_done);
                    }

                    message = message.replace("<email>", email.trim());

                    new com.oblavex.customdialog.CustomDialogFragment()
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.button_text_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping OK clears both fields.
                                    resetForm();
                                    hideProgressDialog();
                                }
                            })
                            .showOn(LoginActivity.this);
                } else if ("403".equals(errorCode) && "Email already exists.".equalsIgnoreCase(reason)) {
                    // Builds the same message as the 2066 case, but here the OK button triggers
                    // resendVerification.
                    String message = AppSettingsData.jsonObjMessage.get("2066");
                    if (KlUtils.isEmpty(message)) {
                        message = getResources().getString(R.string.error_message_registration_done);
                    }

                    final String finalMessage = message.replace("<email>", email.trim());

                    new com.oblavex.customdialog.CustomDialogFragment()
                            .setMessage(finalMessage)
                            .setPositiveButton(getResources().getString(R.string.button_text_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resendVerification(finalMessage);
                                }
                            })
                            .showOn(LoginActivity.this);
                }
            }
        });
    }

    private void showMessageDialog(String title, String message, String errorCode) {

        com.oblavex.customdialog.CustomDialogFragment messageDialog = new com.oblavex.customdialog.CustomDialogFragment()
                .setMessage(message)
                .setPositiveButton(getString(R.string.button_text_ok), null);

        // The title is set only when it is non-empty, so passing null gives an untitled dialog.
        // The OK button has no listener of its own.
        if (!KlUtils.isEmpty(title)) {
            messageDialog.setTitle(title);
        }

        messageDialog.showOn(LoginActivity.this);
    }

    private void bindViews() {

        emailInput = (AutoCompleteTextView) findViewById(R.id.email);
        emailContainer = (ViewGroup) findViewById(R.id.email_container);
        emailErrorText = (TextView) findViewById(R.id.email_error_tv);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordContainer = (ViewGroup) findViewById(R.id.password_container);
        passwordErrorText = (TextView) findViewById(R.id.password_error_tv);
        signInButton = (Button) findViewById(R.id.email_sign_in_button);
        loginForm = (ScrollView) findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        forgotPasswordLink = (TextView) findViewById(R.id.forgot_password_link);
        facebookLoginButton = (com.facebook.login.widget.LoginButton) findViewById(R.id.login_button);
        // The Facebook read permissions are set on the button before any click can start a login.
        facebookLoginButton.setReadPermissions(KlConstants.FbPermission.LOGIN_PERMISSIONS);
        facebookProxyButton = (com.oblavex.app.common.widget.SocialLoginButton) findViewById(R.id.facebook_login_proxy_btn);
        // Focus is moved to the proxy button, so neither text field holds focus when the screen
        // opens.
        facebookProxyButton.requestFocus();
        // The callback manager must exist before setupListeners registers the Facebook callback
        // and before onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        googleLoginButton = (com.oblavex.app.common.widget.SocialLoginButton) findViewById(R.id.google_login_btn);
        dashedLine = findViewById(R.id.dashed_line);
        dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        registrationText = (TextView) findViewById(R.id.lblLoginBottomText);
        // Puts the registration text into its view, with tappable Terms of Use and Privacy Policy
        // spans.
        linkifyText(getResources().getString(R.string.registration_text), registrationText);
        closeButton = (AppCompatImageView) findViewById(R.id.close_login_screen);
        privateMessageText = (TextView) findViewById(R.id.txtViewPrivateOblavexMsg);
        // Starts as false and is then read from the launching intent. Only UserSettingsActivity
        // launches set the extra to true.
        forceUpdateFeed = false;
        Intent intentData = getIntent();
        if(intentData != null){
            forceUpdateFeed = intentData.getBooleanExtra("force_update_feed", false);
            // The "showError" extra controls whether the private-message notice is shown; without
            // an intent, or with the extra false, the notice is hidden.
            boolean isPrivateTypeError = intentData.getBooleanExtra("showError", false);
            if(isPrivateTypeError){
                privateMessageText.setVisibility(View.VISIBLE);
            }else{
                privateMessageText.setVisibility(View.GONE);
            }
        }else{
            privateMessageText.setVisibility(View.GONE);
        }

    }

    private void setupListeners() {

        // Set up the login form.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean onDoneActionClicked = false;
                // The Done action, or an IME_NULL event such as the Enter key, starts a login when
                // connected. Returning true consumes the event.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if (KlNetworkUtils.isConnected(LoginActivity.this)) {
                        attemptLogin();
                    } else {
                        KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                    }
                    onDoneActionClicked = true;
                }
                return onDoneActionClicked;
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolls the form so the bottom of the focused field's container is in view.
                    loginForm.scrollTo(0, passwordContainer.getBottom());
                }
            }
        });
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean onDoneActionClicked = false;
                // The email field handles the Done action the same way as the password field.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if (KlNetworkUtils.isConnected(LoginActivity.this)) {
                        attemptLogin();
                    } else {
                        KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                    }
                    onDoneActionClicked = true;
                }
                return onDoneActionClicked;
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginForm.scrollTo(0, emailContainer.getBottom());
                }
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KlNetworkUtils.isConnected(LoginActivity.this)) {
                    attemptLogin();
                } else {
                    KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                }
            }
        });

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                KlLog.d(TAG, "Facebook login succeeded");
                // After Facebook login, a Graph "me" request fetches the profile. The JSON is
                // parsed into FBUserInfo, the Facebook token is attached, and the account data is
                // posted to the server login.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Gson gson = new Gson();
                        FBUserInfo fbUserInfo = gson.fromJson(object.toString(), FBUserInfo.class);
                        fbUserInfo.accessToken = loginResult.getAccessToken().getToken();
                        showProgressDialog();
                        userRestClient.login(fbUserInfo.getAccountData(), new ResultListener() {

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    UserData userData = new Gson().fromJson(result, UserData.class);
                                    handleUser(userData);
                                } catch (JsonSyntaxException e) {
                                    // A reply that Gson cannot parse is routed into onError, so
                                    // the spinner is hidden and handleSocialLoginError runs with
                                    // the exception message as its code.
                                    onError(e.getMessage(), "", e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onError(String errorCode, String reason, String details) {
                                hideProgressDialog();
                                handleSocialLoginError(errorCode, reason, details);
                            }
                        });

                    }
                });
                Bundle parameters = new Bundle();
                // The picture height comes from app settings; for example, a setting of 200 adds
                // "picture.height(200)" to the requested fields.
                parameters.putString("fields", "id,name,email,first_name,last_name,timezone,link,birthday,gender,verified,location,picture.height(" + AppSettingsData.jsonObjFeeder.get("userProfileImageHeight") + ")");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                KlLog.d(TAG, "Login with Facebook cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                // A message containing "CONNECTION_FAILURE" shows the connection dialog; any other
                // error shows its message in an alert.
                if (exception != null && exception.getMessage().contains("CONNECTION_FAILURE")) {
                    KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                } else {
                    KlUtils.showAlertMessage(LoginActivity.this, exception.getMessage());
                }
            }
        });

        // Set Google login event.
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KlNetworkUtils.isConnected(LoginActivity.this)) {
                    // Signs out of the previously chosen Google account before building the
                    // sign-in intent, so that account is not silently reused.
                    googleSignInClient.signOut();
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    // Request code 1001 is the value onActivityResult checks to send the result to
                    // handleGoogleSignIn.
                    startActivityForResult(signInIntent, 1001);
                } else {
                    KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                }
            }
        });

        facebookProxyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (KlNetworkUtils.isConnected(LoginActivity.this)) {
                    // The proxy button clicks the Facebook LoginButton, so the callback registered
                    // above handles the result.
                    facebookLoginButton.performClick();
                } else {
                    KlNetworkUtils.showInternetConnectionErrorDialog(LoginActivity.this);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh feed is opened on close only when this screen was launched from user
                // settings.
                if(forceUpdateFeed){
                    FeedScreenActivity.launchFresh(LoginActivity.this);
                }

                finish();
            }
        });
        // These watchers are taken off and put back in resetForm while the fields are cleared.
        emailInput.addTextChangedListener(emailWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.start(LoginActivity.this);
            }
        });
    }

    /**
     * Sends a login only when the form validates; otherwise validateForm has already marked the
     * invalid fields.
     */
    private void attemptLogin() {
        if (validateForm()) {
            try {
                showProgressDialog();

                userRestClient.loginUserWithEmail(emailInput.getText().toString(),
                        passwordInput.getText().toString(), new com.oblavex.app.domain.rest.RestCallback() {
                            // One analytics object belongs to each login attempt's callback. The
                            // login action is recorded only on success.
                            final KlAnalyticsData klAnalyticsData = new KlAnalyticsData();

                            @Override
                            public void onSuccess2(Object response) {
                                klAnalyticsData.setAct("btn-login-loginWithEmail");
                                KlAnalytics.captureKlAnalytics(getApplicationContext(), klAnalyticsData);
                                UserData userData = (UserData) response;
                                handleUser(userData);
                            }

                            @Override
                            public void onError(String arg0, String arg1, String arg2) {
                                KlLog.d(TAG, "ERROR -- RESULT of Login With Email ===" + arg0);
                                hideProgressDialog();
                                // Records the failure as a "login" template holding the act, login
                                // method, entered email, error code and timestamp.
                                KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData();
                                klServerAnalyticsData.setTemplate("login");
                                klServerAnalyticsData.setType("analytics");
                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.put("act", "loginfail");
                                    jsonObject.put("loginby", "email");
                                    jsonObject.put("loginId", emailInput.getText().toString());
                                    jsonObject.put("ecode", arg0);
                                    jsonObject.put("ts", Calendar.getInstance().getTime());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                klServerAnalyticsData.setOtherData(jsonObject.toString());
                                KlAnalytics.captureKlServerAnalytics(getApplicationContext(), klServerAnalyticsData);

                                // The same record is sent a second time with its type changed from
                                // "analytics" to "serveranalytics".
                                klServerAnalyticsData.setType("serveranalytics");
                                KlAnalytics.captureKlServerAnalytics(getApplicationContext(), klServerAnalyticsData);

                                // The UI reaction comes last, after the spinner is hidden and
                                // analytics are sent.
                                handleLoginError(arg0, arg1, arg2);
                            }
                        });

            } catch (Exception e) {
                // Any exception thrown while starting the request is logged, and the spinner is
                // hidden.
                KlLog.d(TAG, "Exception occurred while doing loginWithEmail " + e.getMessage());
                hideProgressDialog();
            }
        }
    }

    private boolean validateForm() {
        boolean isFormValidated = false;
        // Both validators run before the results are combined, so both fields get their error
        // state in one pass instead of stopping at the first failure.
        boolean isEmailValidated = validateEmail();
        boolean isPasswordValidated = validatePassword();

        if (isEmailValidated) {
            KlUtils.setBackgroundToView(getApplicationContext(), emailContainer, R.drawable.ractangular_edit_text_background_selected);
            emailErrorText.setVisibility(View.GONE);
        } else {
            KlUtils.setBackgroundToView(getApplicationContext(), emailContainer, R.drawable.ractangular_edit_text_error_background);
            emailErrorText.setVisibility(View.VISIBLE);
        }

        if (isPasswordValidated) {
            KlUtils.setBackgroundToView(getApplicationContext(), passwordContainer, R.drawable.ractangular_edit_text_background_selected);
            passwordErrorText.setVisibility(View.GONE);
        } else {
            KlUtils.setBackgroundToView(getApplicationContext(), passwordContainer, R.drawable.ractangular_edit_text_error_background);
            passwordErrorText.setVisibility(View.VISIBLE);
        }

        // The form is valid only when both the email and the password are valid.
        isFormValidated = isEmailValidated && isPasswordValidated;

        return isFormValidated;
    }

    private boolean validateEmail() {
        boolean isValidated = false;
        // A blank email after trimming gives the empty-email error.
        if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            emailErrorText.setText(getResources().getString(R.string.error_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
            emailErrorText.setText(getResources().getString(R.string.error_email_invalid));
        } else {
            isValidated = true;
        }
        return isValidated;
    }

    /**
     * Only sets the error text. Callers decide whether the error view is visible.
     */
    private boolean validatePassword() {
        boolean isValidated = false;
        // The length check uses the trimmed text: "  abcdef  " trims to 6 characters and passes,
        // "abc12" (5) fails, and 33 characters fail.
        String enteredPassword = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(enteredPassword)) {
            passwordErrorText.setText(getResources().getString(R.string.error_password_empty));
        } else if (enteredPassword.length() < 6 || enteredPassword.length() > 32) {
            passwordErrorText.setText(getResources().getString(R.string.error_password_range));
        } else {
            isValidated = true;
        }
        return isValidated;
    }

    /**
     * Called from onConnect and handleUser. It hides the spinner and keyboard before leaving for
     * the feed.
     */
    private void goToFeed() {

        hideProgressDialog();

        KlUtils.hideSoftKeyboard(this);

        // If the screen was opened with a oblavex, the feed opens on its details. Otherwise it
        // opens fresh. finish keeps this screen off the back stack.
        OblavexData oblavexData = getIntent().getParcelableExtra("extra_oblavex_data");
        if (oblavexData != null) {
            FeedScreenActivity.launchWithDetails(this, oblavexData);
        } else {
            FeedScreenActivity.launchFresh(this);
        }

        finish();
    }

    private void resetForm() {
        // The watchers are taken off while the fields are cleared. Otherwise they would run the
        // validators on the empty text and rewrite the error messages.
        emailInput.removeTextChangedListener(emailWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        emailInput.setText("");
        passwordInput.setText("");
        emailInput.addTextChangedListener(emailWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from goToFeed and the close button, uses this reverse
        // slide.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1001, started by the Google button, goes to Google sign-in. Every other
        // result code is passed to the Facebook callback manager.
        if (requestCode == 1001) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);

        } else {
            // Pass the activity result to the Facebook SDK.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Hides the email error once the text becomes valid. While no error is showing it does
     * nothing, so typing never raises a new error.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // validateEmail runs only while the error is visible; on invalid text it can replace
            // the error message.
            if (emailErrorText.getVisibility() == View.VISIBLE && validateEmail()) {
                KlUtils.setBackgroundToView(getApplicationContext(), emailContainer, R.drawable.ractangular_edit_text_background_selected);
                emailErrorText.setVisibility(View.GONE);

            }
        }
    };
    /**
     * Does for the password field what emailWatcher does for the email field.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (passwordErrorText.getVisibility() == View.VISIBLE && validatePassword()) {
                KlUtils.setBackgroundToView(getApplicationContext(), passwordContainer, R.drawable.ractangular_edit_text_background_selected);
                passwordErrorText.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onBackPressed() {
        // super finishes the screen first; the fresh feed launch below then runs only for screens
        // opened from user settings.
        super.onBackPressed();
        if(forceUpdateFeed){
            FeedScreenActivity.launchFresh(LoginActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on pause and registered again on resume, so the keyboard listener is active
        // only while the screen is in front.
        unRegisterKeyboardVisibilityListener(loginForm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerKeyboardVisibilityListener(loginForm, new KeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                if (visible) {
                    // Posting moves the scroll to a later main-thread message, after the
                    // visibility change has been reported. It brings the sign-in button's bottom
                    // into view above the keyboard.
                    loginForm.post(new Runnable() {
                        public void run() {
                            loginForm.scrollTo(0, signInButton.getBottom());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
