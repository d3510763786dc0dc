package com.oblavex.app.loginregistration;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.customdialog.CustomDialogFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.startProcess();
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmailAndSendsTheLinkToAKnownOne() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        feed.findViewById(R.id.btnFeedSignup).performClick();
        LoginActivity login = AppHost.follow(feed, LoginActivity.class);
        login.findViewById(R.id.forgot_password_link).performClick();
        final ForgotPasswordActivity forgot = AppHost.follow(login, ForgotPasswordActivity.class);
        final TextView error = forgot.findViewById(R.id.email_error_tv);

        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("nobody@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        AppHost.waitUntil("the unknown email error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(forgot.getString(R.string.recovery_email_no_email_found), error.getText().toString());

        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("alice@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        AppHost.waitUntil("the sent message", () -> forgot.getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName()) != null);
        assertEquals(View.GONE, error.getVisibility());
    }
}
