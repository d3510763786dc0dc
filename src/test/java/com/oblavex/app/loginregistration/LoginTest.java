/*
 * Robolectric tests for the email login screen, reached from the feed's signup button and opened
 * fresh before each test. submit fills both fields and presses sign in, error reads an error label
 * only while it is visible, and message finds the custom dialog by tag. The tests cover a login
 * that stores the user in KlUserPref and opens the feed, and form checks that start nothing. They
 * also cover a wrong password, an unknown email that registers, and the social buttons. A new
 * Google account is run by calling the inner GoogleTokenTask's sendProfile through reflection.
 */
package com.oblavex.app.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.feedscreen.FeedScreenActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import com.oblavex.customdialog.CustomDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by open before each test, so each test starts on its own login screen.
     */
    private LoginActivity login;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Before
    public void open() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        feed.findViewById(R.id.btnFeedSignup).performClick();
        login = AppHost.follow(feed, LoginActivity.class);
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    private String error(int id) {
        TextView view = login.findViewById(id);
        // Returns null while the label is hidden, so null means no error shown; the wrong-password
        // test polls until it turns non-null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private CustomDialogFragment message() {
        // The dialog is looked up by the tag equal to CustomDialogFragment's simple name.
        return (CustomDialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName());
    }

    @Test
    public void rightPasswordLogsInStoresTheUserAndOpensTheFeed() throws Exception {
        submit("alice@example.com", "secret123");
        AppHost.waitForStart(login);
        assertEquals(FeedScreenActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the name under "username" and the user id under "mUId".
        assertEquals("alice", KlUserPref.getInstance(login).getString("username"));
        assertEquals("u1alice", KlUserPref.getInstance(login).getString("mUId"));
    }

    @Test
    public void formChecksShowTheirMessagesAndSendNothing() {
        // Empty fields get the empty messages, a malformed email with a short password gets the
        // invalid and range messages, and no activity starts for either.
        submit("", "");
        assertEquals(login.getString(R.string.error_email_empty), error(R.id.email_error_tv));
        assertEquals(login.getString(R.string.error_password_empty), error(R.id.password_error_tv));
        submit("not-an-email", "123");
        assertEquals(login.getString(R.string.error_email_invalid), error(R.id.email_error_tv));
        assertEquals(login.getString(R.string.error_password_range), error(R.id.password_error_tv));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsItsError() throws Exception {
        submit("alice@example.com", "wrong-pass");
        // The server's answer arrives asynchronously, so the test waits for the label to show.
        AppHost.waitUntil("the password error", () -> error(R.id.password_error_tv) != null);
        assertEquals(login.getString(R.string.error_password_invalid), error(R.id.password_error_tv));
    }

    @Test
    public void unknownEmailRegistersAndAsksToVerifyIt() throws Exception {
        // nanoTime makes the email unknown to the server on every run, so submitting it registers
        // a new account.
        String email = "new" + System.nanoTime() + "@example.com";
        submit(email, "secret123");
        AppHost.waitUntil("the verification message", () -> message() != null);
        CustomDialogFragment dialog = message();
        assertTrue(((TextView) dialog.getView().findViewById(R.id.message)).getText().toString().contains(email));
        // Nothing starts after registering; the dialog naming the email is the only result.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void socialButtonsHandTheLoginToTheirSignInScreens() {
        login.findViewById(R.id.google_login_btn).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1001, google.requestCode);
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        // login_button is the one that starts FacebookActivity for result.
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
    }

    @Test
    public void aNewGoogleAccountLogsInOnTheServerAndOpensTheProfileForm() throws Exception {
        // the map that GoogleTokenTask makes once the Google SDK answers; no sign-in service runs here
        Map<String, Object> account = new HashMap<>();
        account.put("id", "g" + System.nanoTime());
        account.put("name", "Gale Park");
        account.put("thumbnail", "https://photos.example/gale.jpg?sz=200");
        account.put("email", account.get("id") + "@example.com");
        account.put("accessToken", "token-of-" + account.get("id"));
        account.put("socialType", "google");
        // The inner class is found by its binary name with $, and its constructor takes the login
        // activity as its one argument.
        Object task = ReflectionHelpers.callConstructor(Class.forName(LoginActivity.class.getName() + "$GoogleTokenTask"),
                ReflectionHelpers.ClassParameter.from(LoginActivity.class, login));
        // sendProfile gets the account map directly, skipping the Google SDK step that would
        // normally build it.
        ReflectionHelpers.callInstanceMethod(task, "sendProfile", ReflectionHelpers.ClassParameter.from(Map.class, account));
        AppHost.waitForStart(login);
        assertEquals(PostRegistrationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A non-empty mUId shows the server login stored an id for the new account.
        assertTrue(KlUserPref.getInstance(login).getString("mUId").length() > 0);
    }
}
