package com.oblavex.app.usersettings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.feedscreen.FeedScreenActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.startProcess();
    }

    private UserSettingsActivity openSettings() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        feed.findViewById(R.id.imgViewUserSettings).performClick();
        return AppHost.follow(feed, UserSettingsActivity.class);
    }

    private static String toastAfter(UserSettings_ChangePassword_Activity screen, String oldPwd, String newPwd, String confirm) {
        ((EditText) screen.findViewById(R.id.txtViewOldPwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.txtViewNewPwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.txtViewConfirmPwd)).setText(confirm);
        screen.findViewById(R.id.btnDone).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordChecksEachRuleThenChangesItOnTheServer() throws Exception {
        UserSettingsActivity settings = openSettings();
        settings.findViewById(R.id.txtViewChangePwd).performClick();
        final UserSettings_ChangePassword_Activity screen = AppHost.follow(settings, UserSettings_ChangePassword_Activity.class);
        assertEquals(screen.getString(R.string.user_settings_changepwd_NewPwdRequired), toastAfter(screen, "secret123", "", ""));
        assertEquals(screen.getString(R.string.user_settings_changepwd_PwdMinLength), toastAfter(screen, "secret123", "abc", "abc"));
        assertEquals(screen.getString(R.string.user_settings_changepwd_PwdMaxLength),
                toastAfter(screen, "secret123", "abcdefghijklmnopqrstu", "abcdefghijklmnopqrstu"));
        assertEquals(screen.getString(R.string.user_settings_changepwd_CnfPwdRequired), toastAfter(screen, "secret123", "secret123", ""));
        assertEquals(screen.getString(R.string.user_settings_changepwd_CnfPwdMismatch), toastAfter(screen, "secret123", "secret123", "secret124"));
        toastAfter(screen, "secret123", "secret123", "secret123");
        AppHost.waitUntil("the answer", () -> screen.getString(R.string.user_settings_changepwd_Success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
