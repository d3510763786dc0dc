/*
 * Robolectric tests that drive the password recovery, email verification and post-registration
 * profile flows through real activities. Each test starts from a launched feed screen, clicks
 * through the screens and uses AppHost.follow to get the next activity, then polls with
 * AppHost.waitUntil for results that arrive asynchronously. Links are read back from
 * StandIns.lastMailTo and reopened by openLink as the browser's VIEW intent to the feed screen.
 * verifiedNewAccount is the shared path to an open profile form. The picture helpers must run in
 * order: tapPicture, then pictureOption and allow in the order the flow asks, then cropAndUpload.
 */
package com.oblavex.app.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.widget.imagechooser.ImageChooserView;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationActiveFragment;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationEmailVerifiedFragment;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationFragment;
import com.oblavex.customdialog.CustomDialogFragment;
import com.garvonia.androidpermissions.PermissionsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import im.delight.android.ddp.MeteorSingleton;
import standins.StandIns;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Every test runs under Robolectric against whatever AppHost.startServers brings up once for the
 * class, so state saved by one test can be seen by later ones; tests that need a fresh account
 * build its address from System.nanoTime().
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the first test of the class rather than before each test, so all tests
        // share what it starts.
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    /**
     * Submits three addresses in the same activity, one after another, because each should reach a
     * different outcome: a format error, a not-found error and a sent message.
     */
    @Test
    public void forgotPasswordRefusesAnInvalidOrUnknownEmailAndSendsTheLinkToAKnownOne() throws Exception {
        FeedScreenActivity feed = AppHost.launchApp();
        feed.findViewById(R.id.btnFeedSignup).performClick();
        LoginActivity login = AppHost.follow(feed, LoginActivity.class);
        login.findViewById(R.id.forgot_password_link).performClick();
        final ForgotPasswordActivity forgot = AppHost.follow(login, ForgotPasswordActivity.class);
        final TextView error = forgot.findViewById(R.id.email_error_tv);

        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("not-an-email");
        // The format check gives its result on the click itself, so the two assertions below need
        // no wait.
        forgot.findViewById(R.id.submit_button).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(forgot.getString(R.string.error_email_invalid), error.getText().toString());

        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("nobody@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        // The unknown address is only refused once an answer comes back, so the test polls until
        // the error shows before it checks the text.
        AppHost.waitUntil("the unknown email error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(forgot.getString(R.string.recovery_email_no_email_found), error.getText().toString());

        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("alice@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        // Success shows as a CustomDialogFragment added under its simple class name as the tag,
        // which is what this lookup matches.
        AppHost.waitUntil("the sent message", () -> forgot.getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName()) != null);
        // The error view from the earlier attempts is hidden again once the send succeeds.
        assertEquals(View.GONE, error.getVisibility());
    }

    /** Opens a mailed link in the running app as Android does: the feed screen gets the browser's VIEW intent. */
    private static FeedScreenActivity openLink(String link) throws Exception {
        // The link becomes the intent's data, and the feed screen is the activity that receives
        // it, as it would be from a mail client.
        final FeedScreenActivity feed = AppHost.open(FeedScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Waits until the feed screen has started before returning, so callers can follow whatever
        // it starts next.
        AppHost.waitForStart(feed);
        return feed;
    }

    @Test
    public void theResetLinkSetsANewPasswordAndLogsIn() throws Exception {
        FeedScreenActivity start = AppHost.launchApp();
        start.findViewById(R.id.btnFeedSignup).performClick();
        LoginActivity login = AppHost.follow(start, LoginActivity.class);
        login.findViewById(R.id.forgot_password_link).performClick();
        final ForgotPasswordActivity forgot = AppHost.follow(login, ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.email_edittext_view)).setText("chen@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        // Polls until a mail to this address exists; the value lastMailTo returns is passed to
        // openLink, so it is used as the link itself.
        AppHost.waitUntil("the mail", () -> StandIns.lastMailTo("chen@example.com") != null);

        FeedScreenActivity feed = openLink(StandIns.lastMailTo("chen@example.com"));
        // The feed screen forwards the reset link to ResetPasswordActivity.
        final ResetPasswordActivity reset = AppHost.follow(feed, ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.newpassword_edittext_view)).setText("secret123");
        ((EditText) reset.findViewById(R.id.confirmpass_edittext_view)).setText("secret124");
        // The confirmation differs by one character, so the mismatch error must show; it is
        // checked without a wait because the check runs on the click.
        reset.findViewById(R.id.submit_button).performClick();
        assertEquals(reset.getString(R.string.reset_pass_not_match),
                ((TextView) reset.findViewById(R.id.confirmpass_error_tv)).getText().toString());
        ((EditText) reset.findViewById(R.id.confirmpass_edittext_view)).setText("secret123");
        // With the two passwords matching, the reset goes through and the flow logs in, which ends
        // with the feed screen started.
        reset.findViewById(R.id.submit_button).performClick();
        AppHost.waitForStart(reset);
        assertEquals(FeedScreenActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in with a new address and a fixed password, waits for the verification mail, opens its
     * link and returns the profile form. The address must not be registered yet for a verification
     * mail to be sent, so callers add System.nanoTime() to it.
     */
    private PostRegistrationActivity verifiedNewAccount(final String email) throws Exception {
        FeedScreenActivity start = AppHost.launchApp();
        start.findViewById(R.id.btnFeedSignup).performClick();
        LoginActivity login = AppHost.follow(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        AppHost.waitUntil("the verification mail", () -> StandIns.lastMailTo(email) != null);

        FeedScreenActivity feed = openLink(StandIns.lastMailTo(email));
        final PostRegistrationActivity form = AppHost.follow(feed, PostRegistrationActivity.class);
        // The form is a fragment tagged with its simple class name and may be added after the
        // activity starts, so the helper polls for it before returning.
        AppHost.waitUntil("the profile form", () -> form.getSupportFragmentManager().findFragmentByTag(
                PostRegistrationFragment.class.getSimpleName()) != null);
        return form;
    }

    @Test
    public void theVerificationLinkOfANewAccountOpensItsProfileForm() throws Exception {
        // Passes only if every step of verifiedNewAccount succeeds, since that helper waits for
        // the mail, the redirect and the form.
        verifiedNewAccount("fresh" + System.nanoTime() + "@example.com");
    }

    @Test
    public void aUsedVerificationLinkShowsTheAlreadyVerifiedPage() throws Exception {
        AppHost.launchApp();
        // A token that was already used leads to the already-verified page when no one is logged
        // in.
        FeedScreenActivity feed = openLink("https://app.example/verifyEmail?emailToken=used-long-ago");
        final PostRegistrationActivity page = AppHost.follow(feed, PostRegistrationActivity.class);
        View shown = shown(page, PostRegistrationEmailVerifiedFragment.class);
        AppHost.press(shown, R.id.continue_to_oblavex_button);
        // Pressing continue on that page starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUsedVerificationLinkOpenedLoggedInOffersToLogInAsSomeoneElse() throws Exception {
        // Same used link as the test above, but with an account logged in, which makes the
        // activity show the active-account fragment with that account's name instead.
        AppHost.launchLoggedIn("chen@example.com", "secret123");
        FeedScreenActivity feed = openLink("https://app.example/verifyEmail?emailToken=used-long-ago");
        PostRegistrationActivity page = AppHost.follow(feed, PostRegistrationActivity.class);
        View shown = shown(page, PostRegistrationActiveFragment.class);
        assertEquals("Chen Wei", AppHost.text(shown, R.id.user_name));
        AppHost.press(shown, R.id.login_with_different_user);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Choosing a different user starts login and logs out; the logout finishes later, so the
        // test polls the Meteor connection's login state.
        AppHost.waitUntil("the logout", () -> !MeteorSingleton.getInstance().isLoggedIn());
    }

    /** The page's view, once the activity shows that fragment. */
    private static View shown(final PostRegistrationActivity page, final Class<?> fragment) throws Exception {
        // Waits for both the fragment and its view, because a fragment can be found by its tag
        // before its view is created.
        AppHost.waitUntil("the " + fragment.getSimpleName(), () -> page.getSupportFragmentManager()
                .findFragmentByTag(fragment.getSimpleName()) != null
                && page.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView() != null);
        // Looks the fragment up again after the wait, since the wait's lambda returns only a
        // boolean.
        return page.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
    }

    @Test
    public void theProfileFormRefusesATakenUsernameThenSavesTheProfileAndOpensTheFeed() throws Exception {
        // The new account is unique to this run, so the username chosen for it below has not been
        // taken by a previous run.
        final PostRegistrationActivity form = verifiedNewAccount("named" + System.nanoTime() + "@example.com");
        View page = form.getSupportFragmentManager().findFragmentByTag(PostRegistrationFragment.class.getSimpleName()).getView();
        ((EditText) page.findViewById(R.id.first_name_edittext_view)).setText("Dana");
        ((EditText) page.findViewById(R.id.last_name_edittext_view)).setText("Lopez");
        final TextView userNameError = page.findViewById(R.id.user_name_error_tv);
        ((EditText) page.findViewById(R.id.user_name_edit_text)).setText("alice");
        page.findViewById(R.id.submit_button).performClick();
        // The taken-name check needs the server's answer, so the test polls until the error shows.
        AppHost.waitUntil("the taken username", () -> userNameError.getVisibility() == View.VISIBLE);
        // The remainder keeps the suffix at five digits or fewer, for example "dana" plus 42017
        // gives "dana42017", so the name differs between runs while staying short.
        String name = "dana" + (System.nanoTime() % 100000);
        ((EditText) page.findViewById(R.id.user_name_edit_text)).setText(name);
        page.findViewById(R.id.submit_button).performClick();
        AppHost.waitUntil("the feed", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(FeedScreenActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The saved profile's username is stored in KlUserPref under "username", which shows the
        // save went through.
        assertEquals(name, com.oblavex.app.common.utils.KlUserPref.getInstance(form).getString("username"));
    }

    @Test
    public void theProfileFormChecksEachFieldAndCancelLogsOut() throws Exception {
        final PostRegistrationActivity form = verifiedNewAccount("checked" + System.nanoTime() + "@example.com");
        View page = form.getSupportFragmentManager().findFragmentByTag(PostRegistrationFragment.class.getSimpleName()).getView();
        EditText firstName = page.findViewById(R.id.first_name_edittext_view);
        firstName.setText("Dana");
        // Typing a name and then clearing it goes through the field's change handling, which is
        // what shows the required-name error.
        firstName.setText("");
        assertEquals(form.getString(R.string.error_first_name), ((TextView) page.findViewById(R.id.first_name_error_tv)).getText().toString());
        firstName.setText("Dana");
        EditText userName = page.findViewById(R.id.user_name_edit_text);
        final TextView userNameError = page.findViewById(R.id.user_name_error_tv);
        // The '#' character trips the special-character rule.
        userName.setText("dana#1");
        assertEquals(form.getString(R.string.error_username_special_char), userNameError.getText().toString());
        // A four-character name trips the length rule.
        userName.setText("dana");
        assertEquals(form.getString(R.string.error_username_length), userNameError.getText().toString());
        // Gives the field a valid, run-unique name so the later submit checks fail only on the
        // name fields.
        userName.setText("dana" + (System.nanoTime() % 100000));
        EditText lastName = page.findViewById(R.id.last_name_edittext_view);
        final TextView lastNameError = page.findViewById(R.id.last_name_error_text_view);
        final View submit = page.findViewById(R.id.submit_button);
        // A reserved word in the last name is refused after a delay, and while it stands the
        // submit button is disabled.
        lastName.setText("Moderator");
        AppHost.waitUntil("the refused name", () -> lastNameError.getVisibility() == View.VISIBLE && !submit.isEnabled());
        assertEquals(form.getString(R.string.error_name_contains_keywords), lastNameError.getText().toString());
        lastName.setText("Lopez");
        // Replacing the word re-enables submit, which shows the refusal depends on the current
        // text.
        AppHost.waitUntil("the allowed name", submit::isEnabled);
        final TextView firstNameError = page.findViewById(R.id.first_name_error_tv);
        // The same reserved-word rule applies to the first name.
        firstName.setText("Admin");
        AppHost.waitUntil("the refused first name", () -> firstNameError.getVisibility() == View.VISIBLE && !submit.isEnabled());

        // Cancel logs the new account out, so the stored "_id" is cleared, and then returns to the
        // feed screen.
        page.findViewById(R.id.cancel_button).performClick();
        assertNull(KlUserPref.getInstance(form).getString("_id"));
        assertEquals(FeedScreenActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCameraPictureIsCroppedAndUploadedOnceTheCameraIsAllowed() throws Exception {
        final PostRegistrationActivity form = verifiedNewAccount("camera" + System.nanoTime() + "@example.com");
        // Storage is granted up front, so choosing the camera asks only for the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapPicture(form);
        // Row 0 of the picture options is the camera.
        pictureOption(form, 0);
        allow(AppHost.follow(form, PermissionsActivity.class), Manifest.permission.CAMERA);
        shadowOf(form).getNextStartedActivity(); // the system's permission dialog, which allow answered
        // After the permission is granted the camera intent is started later, so the test polls
        // for it.
        AppHost.waitUntil("the camera", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 40 by 30 PNG written to memory stands for the photo the camera app would save.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The app reads the photo from the uri it passed as EXTRA_OUTPUT, so the image bytes are
        // registered for that exact uri.
        shadowOf(form.getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(photo.toByteArray()));
        // The camera result carries no data, because the photo is already at the output uri.
        cropAndUpload(form, camera, null);
    }

    @Test
    public void aGalleryPictureIsCroppedAndUploadedOnceStorageIsAllowedThenRemoved() throws Exception {
        final PostRegistrationActivity form = verifiedNewAccount("pictured" + System.nanoTime() + "@example.com");
        // Unlike the camera test, storage is not granted first, so tapping the picture opens the
        // permission screen before the options show.
        tapPicture(form);
        allow(AppHost.follow(form, PermissionsActivity.class), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Row 1 of the options is the gallery.
        pictureOption(form, 1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        // Writes a real PNG into the app's cache directory so the cropper can load it from a file
        // uri.
        File picture = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's result intent carries the picked file's uri as its data.
        final KlUserPref prefs = cropAndUpload(form, gallery, new Intent().setData(Uri.fromFile(picture)));
        tapPicture(form);
        // Row 4 of the options removes the picture, after which the stored "photoUrl" becomes
        // empty.
        pictureOption(form, 4);
        AppHost.waitUntil("the removed picture", () -> prefs.getString("photoUrl").isEmpty());
    }

    private static void allow(PermissionsActivity ask, String permission) {
        // Grants the permission in the shadow application first, so later permission checks pass,
        // then calls the callback as the system would after the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        ask.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static void tapPicture(PostRegistrationActivity form) {
        // The profile picture's image view in the form opens the picture options.
        form.getSupportFragmentManager().findFragmentByTag(PostRegistrationFragment.class.getSimpleName())
                .getView().findViewById(R.id.camera_image_view).performClick();
    }

    /** Once the profile picture's options show, picks that row of them. */
    private static void pictureOption(final PostRegistrationActivity form, int row) throws Exception {
        // The options are a fragment tagged with ImageChooserView's simple class name; rows are
        // picked by index among the direct children of its root view.
        AppHost.waitUntil("the picture options", () -> form.getSupportFragmentManager()
                .findFragmentByTag(ImageChooserView.class.getSimpleName()) != null);
        ((ViewGroup) form.getSupportFragmentManager().findFragmentByTag(ImageChooserView.class.getSimpleName())
                .getView()).getChildAt(row).performClick();
    }

    /** Answers the picker with the picture, runs the cropper on it and waits until the server holds the upload. */
    private static KlUserPref cropAndUpload(PostRegistrationActivity form, Intent picker, Intent picked) throws Exception {
        // Returns the picker's result to the form, and in response the form starts the crop intent
        // read on the next line.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(form).getNextStartedActivity();
        // Builds the cropper from that intent and calls only create(); the result it sets is then
        // read from its shadow and passed back to the form.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        final KlUserPref prefs = KlUserPref.getInstance(form);
        // Polls until "photoUrl" starts with the account's "_id" and a dash, for example "_id" u7
        // gives a url beginning "u7-", which shows the server holds an upload for this account.
        AppHost.waitUntil("the uploaded picture", () -> prefs.getString("photoUrl").startsWith(prefs.getString("_id") + "-"));
        // Returns the preferences so the caller can keep watching the stored picture, as the
        // gallery test does after removing it.
        return prefs;
    }
}
