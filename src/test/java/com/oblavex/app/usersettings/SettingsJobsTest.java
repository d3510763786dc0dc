/*
 * Drives the user settings screens end to end under Robolectric. Each test logs a user in, opens
 * settings from the feed's settings icon and follows the screen that click started. It then acts
 * on views and checks toasts, the next started activity, or what a screen shows when it is opened
 * again with the same intent. Servers start once for the class, and the process rule wraps every
 * test. Results that depend on a server answer are polled through AppHost.waitUntil with a
 * condition instead of being asserted straight after the click.
 */
package com.oblavex.app.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class, so every test shares the same started servers.
        AppHost.startServers();
    }

    /**
     * A JUnit rule runs its steps around each test; what those steps do is defined by
     * AppHost.process.
     */
    @Rule
    public final ExternalResource process = AppHost.process();

    private UserSettingsActivity openSettings() throws Exception {
        // Default account for tests that need no particular user; the YouTube test logs in as a
        // different one.
        return openSettings("bruno@example.com");
    }

    private UserSettingsActivity openSettings(String email) throws Exception {
        // Every account logs in with the same password, which the change-password test also types
        // as the old password.
        FeedScreenActivity feed = AppHost.launchLoggedIn(email, "secret123");
        feed.findViewById(R.id.imgViewUserSettings).performClick();
        // The click asks the feed to start settings; follow is handed the feed and the expected
        // class and returns that screen for the test to drive.
        return AppHost.follow(feed, UserSettingsActivity.class);
    }

    /**
     * Overwrites all three fields on each call, so input from an earlier call on the same screen
     * never carries over.
     */
    private static String toastAfter(UserSettings_ChangePassword_Activity screen, String oldPwd, String newPwd, String confirm) {
        ((EditText) screen.findViewById(R.id.txtViewOldPwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.txtViewNewPwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.txtViewConfirmPwd)).setText(confirm);
        screen.findViewById(R.id.btnDone).performClick();
        // Returns the latest toast shown so far, so a press that shows no toast would return the
        // previous call's text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordChecksEachRuleThenChangesItOnTheServer() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewChangePwd).performClick();
        final UserSettings_ChangePassword_Activity screen = AppHost.follow(settings, UserSettings_ChangePassword_Activity.class);
        // what is typed is masked
        for (int field : new int[]{R.id.txtViewOldPwd, R.id.txtViewNewPwd, R.id.txtViewConfirmPwd}) {
            assertTrue(((EditText) screen.findViewById(field)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // Each case has exactly one fault, in the order the rules are checked, e.g. an empty old
        // password with matching valid new ones, so only that rule's message can come back.
        assertEquals(screen.getString(R.string.user_settings_changepwd_OldPwdRequired), toastAfter(screen, "", "secret124", "secret124"));
        assertEquals(screen.getString(R.string.user_settings_changepwd_NewPwdRequired), toastAfter(screen, "secret123", "", ""));
        // The short and long cases use 3 and 21 characters; 'secret123', with 9, passes both
        // length checks in the later cases.
        assertEquals(screen.getString(R.string.user_settings_changepwd_PwdMinLength), toastAfter(screen, "secret123", "abc", "abc"));
        assertEquals(screen.getString(R.string.user_settings_changepwd_PwdMaxLength),
                toastAfter(screen, "secret123", "abcdefghijklmnopqrstu", "abcdefghijklmnopqrstu"));
        // With a valid new password, an empty confirmation and then a differing one each reach
        // their own rule.
        assertEquals(screen.getString(R.string.user_settings_changepwd_CnfPwdRequired), toastAfter(screen, "secret123", "secret123", ""));
        assertEquals(screen.getString(R.string.user_settings_changepwd_CnfPwdMismatch), toastAfter(screen, "secret123", "secret123", "secret124"));
        // All checks pass, so the change goes to the server; the new password equals the old, so
        // the account's password keeps the same value.
        toastAfter(screen, "secret123", "secret123", "secret123");
        // The success toast only appears after the server answers, so it is polled rather than
        // read right after the click.
        AppHost.waitUntil("the answer", () -> screen.getString(R.string.user_settings_changepwd_Success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewLogout).performClick();
        // Only the class of the next started activity is checked, read from the shadow instead of
        // being followed.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Read right after the click, so the logout click must clear the login state before it
        // returns.
        assertFalse(KlUtils.isUserLoggedIn(settings));
    }

    @Test
    public void aGlobalNotificationSwitchIsSavedOnTheServer() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewNotification).performClick();
        // loaded waits until the list has rows before any switch or box is read.
        UserSettings_Notifications_Activity screen = loaded(AppHost.follow(settings, UserSettings_Notifications_Activity.class));
        final RecyclerView rows = screen.findViewById(R.id.usersettings_notification_recycler_view);
        final Switch email = screen.findViewById(R.id.switchEmail);
        // The switch is flipped and then restored, so the server's value ends where it started.
        final boolean was = email.isChecked();
        email.setChecked(!was);
        // Row 0's email box must come to match the switch's new value, e.g. was true, switch set
        // off, wait until the box is unchecked.
        AppHost.waitUntil("the saved switch", () -> !((CheckBox) AppHost.row(rows, 0).findViewById(R.id.chkBoxEmail)).isChecked() == was);
        email.setChecked(was);
        // Waits for the restored value to reach row 0 before reopening, so the reload reads it.
        AppHost.waitUntil("the switch back", () -> ((CheckBox) AppHost.row(rows, 0).findViewById(R.id.chkBoxEmail)).isChecked() == was);
        // Reopened with the first screen's intent, so the switch shows what the server holds, not
        // the old views' state.
        UserSettings_Notifications_Activity again = loaded(AppHost.open(UserSettings_Notifications_Activity.class, screen.getIntent()));
        assertEquals(was, ((Switch) again.findViewById(R.id.switchEmail)).isChecked());
    }

    @Test
    public void aNotificationRowsBoxIsSavedOnTheServer() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewNotification).performClick();
        UserSettings_Notifications_Activity screen = loaded(AppHost.follow(settings, UserSettings_Notifications_Activity.class));
        RecyclerView rows = screen.findViewById(R.id.usersettings_notification_recycler_view);
        CheckBox push = AppHost.row(rows, 1).findViewById(R.id.chkBoxPush);
        boolean was = push.isChecked();
        // performClick toggles the box the way a tap does, firing click as well as checked-change
        // listeners.
        push.performClick();
        // opened twice more: opening the screen changes nothing on the server
        loaded(AppHost.open(UserSettings_Notifications_Activity.class, screen.getIntent()));
        // No wait follows the click; the flipped value is expected after two reloads, each of
        // which waits only for rows to appear.
        UserSettings_Notifications_Activity again = loaded(AppHost.open(UserSettings_Notifications_Activity.class, screen.getIntent()));
        RecyclerView reloaded = again.findViewById(R.id.usersettings_notification_recycler_view);
        assertEquals(!was, ((CheckBox) AppHost.row(reloaded, 1).findViewById(R.id.chkBoxPush)).isChecked());
    }

    /** The notification settings screen, once it lists the server's settings. */
    private static UserSettings_Notifications_Activity loaded(UserSettings_Notifications_Activity screen) throws Exception {
        final RecyclerView rows = screen.findViewById(R.id.usersettings_notification_recycler_view);
        // The null check guards getItemCount while the list has no adapter yet.
        AppHost.waitUntil("the settings", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** The social links screen from the settings, once it lists the providers. */
    private static UserSettings_SocialLinks_Activity socialLinks(UserSettingsActivity settings) throws Exception {
        settings.findViewById(R.id.txtViewSocialProfile).performClick();
        UserSettings_SocialLinks_Activity screen = AppHost.follow(settings, UserSettings_SocialLinks_Activity.class);
        final RecyclerView rows = screen.findViewById(R.id.usersettings_sociallinks_recycler_view);
        AppHost.waitUntil("the links", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void eachSocialLinkShowsItsNetworksPicture() throws Exception {
        UserSettings_SocialLinks_Activity screen = socialLinks(openSettings());
        final RecyclerView rows = screen.findViewById(R.id.usersettings_sociallinks_recycler_view);
        // Counted once the rows exist; each row's picture is then awaited on its own, since the
        // condition requires every icon to have a drawable.
        final int count = rows.getAdapter().getItemCount();
        AppHost.waitUntil("the pictures", () -> {
            for (int i = 0; i < count; i++) {
                if (((ImageView) AppHost.row(rows, i).findViewById(R.id.imgViewSocialIcon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The centre pixel of each picture goes into a set, so the set's size equals count only
        // when no two rows share a centre colour, e.g. 4 rows need 4 distinct colours.
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < count; i++) {
            Bitmap picture = ((BitmapDrawable) ((ImageView) AppHost.row(rows, i).findViewById(R.id.imgViewSocialIcon)).getDrawable()).getBitmap();
            colours.add(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }
        assertEquals(count, colours.size());
    }

    /** The position of the provider's row. */
    private static int rowOf(RecyclerView rows, String provider) {
        int row = 0;
        // Matches the name exactly, case included, e.g. 'Youtube' rather than 'YouTube'.
        while (!provider.equals(((SocialLinksAdapter) rows.getAdapter()).getLink(row).name)) {
            row++;
        }
        return row;
    }

    /** Types the link over the field's text as a user does, through the keyboard's connection. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        // Selecting all the text makes commitText replace it instead of inserting, so typing twice
        // into one field leaves only the second link.
        keyboard.setSelection(0, field.length());
        // A cursor position of 1 places the cursor just after the committed text.
        keyboard.commitText(text, 1);
    }

    @Test
    public void aSocialLinkIsCheckedAgainstItsProviderThenSaved() throws Exception {
        UserSettingsActivity settings = openSettings();
        final UserSettings_SocialLinks_Activity screen = socialLinks(settings);
        final RecyclerView rows = screen.findViewById(R.id.usersettings_sociallinks_recycler_view);
        // The row is found by provider name rather than a fixed index.
        int twitter = rowOf(rows, "Twitter");
        TextView link = AppHost.row(rows, twitter).findViewById(R.id.txtViewSocialLink);
        // A Facebook address in the Twitter row must fail the provider check with a toast and
        // leave the screen open.
        type(link, "https://facebook.com/bruno");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.user_settings_socialLinks_invalidLink), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        type(link, "https://twitter.com/bruno");
        screen.findViewById(R.id.btnSave).performClick();
        // The screen finishing is the sign that a valid save went through.
        AppHost.waitUntil("the saved links", screen::isFinishing);
        UserSettings_SocialLinks_Activity again = AppHost.open(UserSettings_SocialLinks_Activity.class, screen.getIntent());
        final RecyclerView reloaded = again.findViewById(R.id.usersettings_sociallinks_recycler_view);
        AppHost.waitUntil("the reloaded links", () -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() > 0);
        // The same row index is used after reopening, which relies on the providers keeping their
        // order between loads.
        assertEquals("https://twitter.com/bruno", AppHost.text(AppHost.row(reloaded, twitter), R.id.txtViewSocialLink));
    }

    @Test
    public void aYouTubeChannelIsImportedOnlyFromAChannelLink() throws Exception {
        UserSettingsActivity settings = openSettings("alice@example.com");
        final UserSettings_SocialLinks_Activity screen = socialLinks(settings);
        final RecyclerView rows = screen.findViewById(R.id.usersettings_sociallinks_recycler_view);
        int youtube = rowOf(rows, "Youtube");
        TextView link = AppHost.row(rows, youtube).findViewById(R.id.txtViewSocialLink);
        // Pressing the row's icon button with a non-YouTube address is expected to show an error
        // toast straight away.
        type(link, "https://vimeo.com/alice");
        AppHost.row(rows, youtube).findViewById(R.id.btnSocialIcon).performClick();
        assertEquals("Invalid url.", ShadowToast.getTextOfLatestToast());
        // A /c/ channel address passes the check; a dialog must then be confirmed before the
        // import is recorded for the account.
        type(link, "https://www.youtube.com/c/alicesurfs");
        AppHost.row(rows, youtube).findViewById(R.id.btnSocialIcon).performClick();
        AppHost.confirm(screen);
        AppHost.waitUntil("the import", () -> "https://www.youtube.com/c/alicesurfs".equals(StandIns.importedChannelOf("alice@example.com")));
    }

    @Test
    public void thePrivacyLinkOpensThePolicyPage() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewPrivacyPolicy).performClick();
        UserSettings_Policy_Activity policy = AppHost.follow(settings, UserSettings_Policy_Activity.class);
        assertEquals("https://m.appsite.example/legal.html?legal=2",
                shadowOf((WebView) policy.findViewById(R.id.webViewPolicy)).getLastLoadedUrl());
        // Pressing the header is expected to finish the policy screen, as the assertion that
        // follows checks.
        AppHost.press(policy, R.id.txtViewHeader);
        assertTrue(policy.isFinishing());
    }
}
