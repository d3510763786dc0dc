/*
 * Lets a user ask for a password recovery email. The user types an address, the submit click
 * checks it on the device, and a valid address goes to UserProfileService while a progress dialog
 * stays up until the callback answers. The text watcher, validateEmail and the request callback
 * all share emailErrorView: validation and the error-code path write its text, onClick and the
 * callback set its visibility, and every edit hides it again. Cancel and the back-to-login text
 * both call finish, which plays the reverse of the slide animation used by start.
 */
package com.oblavex.app.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.UserProfileService;
import com.oblavex.customdialog.CustomDialogFragment;

public class ForgotPasswordActivity extends BaseOblavexActivity implements View.OnClickListener {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    private AppCompatEditText emailEditText;
    private AppCompatTextView emailErrorView;
    private KlButton submitButton;
    private KlButton cancelButton;
    private AppCompatTextView backToLoginView;
    private UserProfileService authRestClient;

    /**
     * Opens this screen from another activity with a slide animation; finish plays the opposite
     * slide, so entering and leaving move in opposite directions.
     */
    public static void start(BaseOblavexActivity activity) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Must run before setListeners, which dereferences the view fields assigned here.
     */
    private void initViews() {
        emailEditText = (AppCompatEditText) findViewById(R.id.email_edittext_view);
        emailErrorView = (AppCompatTextView) findViewById(R.id.email_error_tv);
        submitButton = (KlButton) findViewById(R.id.submit_button);
        cancelButton = (KlButton) findViewById(R.id.cancel_button);
        backToLoginView = (AppCompatTextView) findViewById(R.id.back_to_login_text_view);

        authRestClient = new UserProfileService(getApplicationContext());

        // Colors characters 8 to 12 of the back-to-login string, five characters, because the end
        // index 13 is exclusive. SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text
        // inserted at either edge of that range.
        SpannableString spanString = new SpannableString(getResources().getString(R.string.forgot_pass_back_info));
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.span_color)),
                8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        backToLoginView.setText(spanString);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backToLoginView.setOnClickListener(this);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is disabled while the field is empty, for example after the last
                // character is deleted, and enabled again by the next typed character. Within this
                // class this watcher is what turns the button back on after submitResetRequest
                // disables it.
                submitButton.setEnabled(s.length() != 0);
                // Any edit clears an earlier error, so a message stays visible only until the next
                // keystroke.
                if (emailErrorView.getVisibility() != View.GONE) {
                    emailErrorView.setVisibility(View.GONE);
                }
            }
        });
    }


    private boolean validateEmail() {
        boolean isValid = false;
        if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
            // No email address has been entered.
            emailErrorView.setText(getResources().getString(R.string.error_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            // Email address entered is invalid.
            emailErrorView.setText(getResources().getString(R.string.error_email_invalid));
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void submitResetRequest() {

        // Disabled before the request so repeated taps cannot send the same request again while it
        // is in flight.
        submitButton.setEnabled(false);
        showProgressDialog();
        // Sends the raw, untrimmed field text.
        authRestClient.forgotPasswordUserNew(emailEditText.getText().toString(), "https://app.example",
                new RestCallback() {
                    @Override
                    public void onSuccess2(Object resultData) {
                        hideProgressDialog();
                        // On success a confirmation dialog is shown. Its OK handler does nothing
                        // itself, and the activity stays open.
                        new CustomDialogFragment()
                                .setMessage(getResources().getString(R.string.recovery_email_sent_info))
                                .setPositiveButton(getResources().getString(R.string.button_text_ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // do nothing
                                            }
                                        }).showOn(ForgotPasswordActivity.this);
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        // The dialog is hidden on every error. Only error code "1211" puts a
                        // message under the field; other codes change nothing else on the screen.
                        hideProgressDialog();

                        if ("1211".equals(errorCode)) {
                            emailErrorView.setText(getResources().getString(R.string.recovery_email_no_email_found));
                            emailErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Every exit path, including cancel and back-to-login, goes through here, so each one plays
     * the reverse of the animation set in start. The transition is set after super.finish so that
     * it applies to this closing activity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // The visibility is set here because validateEmail only sets the error text.
                if (validateEmail()) {
                    emailErrorView.setVisibility(View.GONE);
                    submitResetRequest();
                } else {
                    emailErrorView.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.cancel_button:
                finish();
                break;

            case R.id.back_to_login_text_view:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // setListeners.
        setContentView(R.layout.forgot_password_layout);
        initViews();
        setListeners();
    }
}
