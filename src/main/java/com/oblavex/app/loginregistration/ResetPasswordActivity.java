/*
 * Lets a user set a new password from an email token. Two fields are checked on the device first.
 * The token is then exchanged for the user's id and email, the password is reset, the user signs
 * in with it, and the user is sent to the feed or to post-registration. Validation runs on submit;
 * after the first failed submit, the validationEnabled flag makes the text watchers re-check each
 * field as it changes. The network steps run as a chain in which each success callback starts the
 * next call. Each failure hides the progress dialog, enables submit again and shows a toast built
 * from AppSettingsData with a generic fallback.
 */
package com.oblavex.app.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.userinfo.ResetPassword;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.UserProfileService;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.feedscreen.FeedScreenActivity;

public class ResetPasswordActivity extends BaseOblavexActivity implements View.OnClickListener {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private AppCompatTextView welcomeTextView;
    private AppCompatEditText newPasswordEditText;
    private AppCompatTextView newPasswordErrorView;
    private AppCompatEditText confirmPasswordEditText;
    private AppCompatTextView confirmPasswordErrorView;
    private KlButton submitButton;
    private KlButton cancelButton;

    /**
     * Read from the launching intent in initViews. start only launches with a non-empty token.
     */
    private String emailToken;

    private UserProfileService authRestClient;
    private OblavexRestClient userRestClient;
    /**
     * False until a submit fails validation. Only onClick sets it, and only to true, so once on,
     * live validation stays on for this activity.
     */
    private boolean validationEnabled;

    /**
     * A null or empty token only logs an error and starts nothing.
     */
    public static void start(BaseOblavexActivity activity, String emailToken) {
        if (KlUtils.isEmpty(emailToken)) {
            KlLog.e(TAG, "Token can not be null or empty");
        } else {
            Intent intent = new Intent(activity, ResetPasswordActivity.class);
            intent.putExtra("extra_email_token", emailToken);
            activity.startActivity(intent);
        }
    }

    private void initViews() {

        welcomeTextView = (AppCompatTextView) findViewById(R.id.welcome_text_view);
        newPasswordEditText = (AppCompatEditText) findViewById(R.id.newpassword_edittext_view);
        newPasswordErrorView = (AppCompatTextView) findViewById(R.id.newpassword_error_tv);
        confirmPasswordEditText = (AppCompatEditText) findViewById(R.id.confirmpass_edittext_view);
        confirmPasswordErrorView = (AppCompatTextView) findViewById(R.id.confirmpass_error_tv);
        submitButton = (KlButton) findViewById(R.id.submit_button);
        cancelButton = (KlButton) findViewById(R.id.cancel_button);
        authRestClient = new UserProfileService(getApplicationContext());
        // UserProfileService handles the token and reset calls; OblavexRestClient handles sign-in
        // and the Meteor user fetch.
        userRestClient = new OblavexRestClient(getApplicationContext());

        emailToken = getIntent().getStringExtra("extra_email_token");
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before the first failed submit, this branch only hides a visible error and
                // enables submit. After it, each edit re-runs the empty check and the 6-to-32
                // length check on this field alone, which updates its error text and visibility.
                // Whether the two fields match is checked only on submit.
                if (validationEnabled && validatePasswordField(newPasswordEditText, newPasswordErrorView) == false) {
                    if (newPasswordErrorView.getVisibility() != View.VISIBLE) {
                        newPasswordErrorView.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                    }
                } else {
                    if (newPasswordErrorView.getVisibility() != View.GONE) {
                        newPasswordErrorView.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                    }
                }

            }
        });

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the confirm field: after the first failed submit it re-checks only
                // emptiness and length.
                if (validationEnabled && validatePasswordField(confirmPasswordEditText, confirmPasswordErrorView) == false) {
                    if (confirmPasswordErrorView.getVisibility() != View.VISIBLE) {
                        confirmPasswordErrorView.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                    }
                } else {
                    if (confirmPasswordErrorView.getVisibility() != View.GONE) {
                        confirmPasswordErrorView.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                    }
                }

            }
        });
    }

    /**
     * The second field's call comes before the && so that it still runs when the first field has
     * failed, and both error views are updated in one tap. The match check runs only when both
     * lengths are valid. For example, new "abc" and confirm "abcdefg" shows a range error under
     * the first field only and no mismatch message.
     */
    private boolean validateForm() {
        boolean validationResult = validatePasswordField(newPasswordEditText, newPasswordErrorView);
        validationResult = validatePasswordField(confirmPasswordEditText, confirmPasswordErrorView) && validationResult;
        if(!validationResult){
            return validationResult;
        }
        return passwordsMatch();
    }

    private boolean validatePasswordField(AppCompatEditText editText, AppCompatTextView textView) {
        boolean isPasswordValid = true;
        // The checks use trimmed text. The range is 6 to 32 characters inclusive: "abcdef" passes,
        // while "abcde" and a 33-character entry fail. For example, " abcde " trims to 5
        // characters and fails.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            // No password has been entered.
            textView.setText(getResources().getString(R.string.reset_pass_empty_field));
            isPasswordValid = false;
        } else if (editText.getText().toString().trim().length() < 6 || editText.getText().toString().trim().length() > 32) {
            // Password is not in proper range
            textView.setText(getResources().getString(R.string.reset_pass_not_in_range));
            isPasswordValid = false;
        }

        // The field's error view is shown or hidden on every call, so callers do not set its
        // visibility themselves.
        int visibility = (isPasswordValid == true) ? View.GONE : View.VISIBLE;
        textView.setVisibility(visibility);
        return isPasswordValid;
    }

    /**
     * Checks that the new and confirmed passwords match.
     */
    private boolean passwordsMatch() {
        boolean isValid = false;
        // Text entered in both new pass and confirm pass should match.
        if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            confirmPasswordErrorView.setText(getResources().getString(R.string.reset_pass_not_match));
            confirmPasswordErrorView.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordErrorView.setVisibility(View.GONE);
            isValid = true;
        }
        return isValid;

    }


    /**
     * This starts a chain: verify the token, reset the password by userId, log in with the email
     * and new password, save the user, fetch the Meteor user, then open the feed or
     * post-registration. The progress dialog stays up through every step. Each error path hides it,
     * shows a toast and re-enables submit.
     */
    private void fetchResetInfo() {
        // Submit stays disabled for the whole chain. Only the error paths enable it again; the
        // success paths end by leaving this screen.
        submitButton.setEnabled(false);
        showProgressDialog();
        authRestClient.verifyEmailTokenResetPassword(emailToken, new RestCallback() {
            @Override
            public void onSuccess2(Object resultData) {
                // The token response supplies the userId and email that the next two steps use.
                ResetPassword resetPassword = (ResetPassword) resultData;
                resetPassword(resetPassword);
            }

            @Override
            public void onError(String errorCode, String reason, String details) {
                hideProgressDialog();
                submitButton.setEnabled(true);
                String defaultErrorString = getResources().getString(R.string.generic_error_message);
                // Maps the error code to a message and falls back to the generic text.
                String errorMessage = AppSettingsData.getErrorMessage(errorCode, defaultErrorString);
                new KlToast(getApplicationContext(), errorMessage).show();
            }
        });
    }


    /**
     * Uses the user id from the token response and the current, untrimmed new-password text.
     */
    private void resetPassword(final ResetPassword password) {
        authRestClient.resetUserPassword(password.userId, newPasswordEditText.getText().toString(),
                new RestCallback() {
                    @Override
                    public void onSuccess2(Object resultData) {
                        signInWithNewPassword(password);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        hideProgressDialog();
                        submitButton.setEnabled(true);
                        String defaultErrorString = getResources().getString(R.string.generic_error_message);
                        String errorMessage = AppSettingsData.getErrorMessage(errorCode, defaultErrorString);
                        new KlToast(getApplicationContext(), errorMessage).show();
                    }
                });
    }

    private void signInWithNewPassword(final ResetPassword password) {
        // Signs in with the email from the token response and the same new password, so a
        // successful reset leads directly to a session.
        userRestClient.loginUserWithEmail(password.email,
                newPasswordEditText.getText().toString(), new RestCallback() {
                    @Override
                    public void onSuccess2(Object resultData) {
                        UserData data = (UserData) resultData;
                        handleSignedInUser(data);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        hideProgressDialog();
                        submitButton.setEnabled(true);
                        String defaultErrorString = getResources().getString(R.string.generic_error_message);
                        String errorMessage = AppSettingsData.getErrorMessage(errorCode, defaultErrorString);
                        new KlToast(getApplicationContext(), errorMessage).show();
                    }
                });
    }

    /**
     * Makes id and _id equal: a non-empty id is copied into _id, otherwise _id into id. If no id
     * results, the chain stops with a generic toast and submit is enabled again.
     */
    private void handleSignedInUser(UserData userData) {

        // On successfull signin from server
        if (!KlUtils.isEmpty(userData.id)) {
            userData._id = userData.id;
        } else {
            userData.id = userData._id;
        }
        KlLog.d(TAG, "User Object -----" + userData);
        if (!KlUtils.isEmpty(userData._id)) {

            final KlUserPref pref = KlUserPref.getInstance(getApplicationContext());
            // The id and photo URL are stored before the Meteor fetch, so both are saved even if
            // that fetch fails.
            pref.put("mUId", userData._id);
            pref.put("photoUrl", userData.photoUrl);

            userRestClient.fetchMeteorUser(userData, new RestCallback() {
                @Override
                public void onSuccess2(Object resultData) {
                    hideProgressDialog();
                    // Verify now user object has username and basic details
                    final UserData userData = (UserData) resultData;
                    // A missing or empty username sends the user to post-registration to choose
                    // one, and this screen closes.
                    if (userData == null || userData.username == null || userData.username.length() <= 0) {
                        hideProgressDialog();
                        PostRegistrationActivity.launchForUserId(ResetPasswordActivity.this);
                        finish();
                    } else {
                        if (KlUtils.isEmpty(userData.username)) {
                            // Launch sign up screen once again
                            PostRegistrationActivity.launchForUserId(ResetPasswordActivity.this);
                            finish();
                        } else {
                            // Reached only when a username is present.
                            goToFeed();
                        }
                    }

                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    hideProgressDialog();
                    submitButton.setEnabled(true);
                    String defaultErrorString = getResources().getString(R.string.generic_error_message);
                    String errorMessage = AppSettingsData.getErrorMessage(errorCode, defaultErrorString);
                    new KlToast(getApplicationContext(), errorMessage).show();
                }
            });
        } else {
            hideProgressDialog();
            submitButton.setEnabled(true);
            new KlToast(getApplicationContext(), getResources().getString(R.string.generic_error_message)).show();
        }
    }

    /**
     * Hides the keyboard, then opens a fresh feed and closes this screen.
     */
    private void goToFeed() {
        hideProgressDialog();
        KlUtils.hideSoftKeyboard(ResetPasswordActivity.this);

        // goto feed.
        FeedScreenActivity.launchFresh(ResetPasswordActivity.this);
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // The network is checked only after the form passes, so no request is sent for an
                // invalid form. Offline, a dialog appears and submit stays enabled.
                if (validateForm()) {
                    // Check whether user has active network and if so fetch reset info.
                    if (KlNetworkUtils.isConnected(this) == false) {
                        KlNetworkUtils.showInternetConnectionErrorDialog(this);
                    } else {
                        fetchResetInfo();
                    }

                } else {
                    // Turns on live validation for later edits in both fields.
                    validationEnabled = true;
                }
                break;
            case R.id.cancel_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before setListeners.
        setContentView(R.layout.reset_password_layout);
        initViews();
        setListeners();
    }
}
