/*
 * Hosts the post-registration flow in a single fragment container and picks what to show from the
 * launching intent. The options are the profile form for a new user, the same form for a profile
 * update, or an email-token check whose server answer decides the screen. When the check succeeds,
 * the returned user's two id fields are made equal, the id is stored in KlUserPref and the Meteor
 * user is fetched. The user then goes to the feed, or back to the profile form if there is no
 * username. showFragment tags fragments by class name, which onActivityResult uses to pass some
 * request codes to PostRegistrationFragment. Back presses go first to the current fragment when it
 * implements IOnBackPressListener.
 */
package com.oblavex.app.loginregistration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.interfaces.IOnBackPressListener;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.UserProfileService;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationActiveFragment;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationEmailVerifiedFragment;
import com.oblavex.app.loginregistration.postregistration.PostRegistrationFragment;

import im.delight.android.ddp.MeteorSingleton;

public class PostRegistrationActivity extends BaseOblavexActivity {
    private static final String TAG = PostRegistrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_container_for_fragment_layout);

        Intent intent = getIntent();
        // Fragments are added only on first creation. When savedInstanceState is non-null, the
        // fragment manager restores the previous fragment, so adding another would stack a second
        // one in the container.
        if (intent != null && savedInstanceState == null) {
            // The extras are checked in order: user-id flag, then update-profile flag, then token.
            // If both flags are true, the plain profile form wins. With no extras at all, the
            // default profile form is shown.
            boolean showForContinuePost = intent.getBooleanExtra("show_for_user_id", false);
            boolean showForUpdateProfile = intent.getBooleanExtra("show_for_update_profile", false);
            String emailToken = intent.getStringExtra("extra_email_token");
            if (showForContinuePost) {
                showFragment("post_registration");
            } else if (showForUpdateProfile) {
                showFragment("update_profile");
            } else if(emailToken!=null){
                // No fragment is added until verification answers, so the container stays empty
                // while waiting. If the error code is not "2068", only an error message is shown;
                // if the result is not UserData, nothing is ever shown.
                verifyEmailToken(emailToken);
            }
            else {
                showFragment("post_registration");
            }
        }
    }

    /**
     * Back goes to the fragment in the container first. The activity handles it only when that
     * fragment returns false or does not implement the listener.
     */
    @Override
    public void onBackPressed() {
        // Notify the fragment if it has been instantiated correctly
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (currentFragment instanceof IOnBackPressListener) {
            if (!((IOnBackPressListener) currentFragment).onBackPressed()) {
                // only call super when the current fragment doesn't handle it
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each launcher sets exactly one extra, which matches one branch of the checks in onCreate.
     */
    public static void launchForUserId(Context context) {
        Intent intent = new Intent(context, PostRegistrationActivity.class);
        intent.putExtra("show_for_user_id", true);
        context.startActivity(intent);
    }

    public static void launchForUpdateProfile(Context context) {
        Intent intent = new Intent(context, PostRegistrationActivity.class);
        intent.putExtra("show_for_update_profile", true);
        context.startActivity(intent);
    }

    public static void launchWithEmailToken(Context context, String emailToken) {
        // A null or empty token starts nothing and is only logged, so the caller sees no screen
        // change.
        if (KlUtils.isEmpty(emailToken)) {
            KlLog.d(TAG, "Email token required.");
        } else {
            Intent intent = new Intent(context, PostRegistrationActivity.class);
            intent.putExtra("extra_email_token", emailToken);
            context.startActivity(intent);
        }
    }

    /**
     * Maps a source key to a new fragment; an unknown key adds nothing. Both profile keys create
     * PostRegistrationFragment, and the update variant is marked through the
     * from_settings_update_profile argument.
     */
    private void showFragment(String source) {
        // Create a new Fragment to be placed in the activity layout
        Fragment fragment = null;
        if ("post_registration".equals(source)) {
            fragment = new PostRegistrationFragment();
        } else if ("update_profile".equals(source)) {
            fragment = new PostRegistrationFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_settings_update_profile", true);
            fragment.setArguments(bundle);
        }
        else if ("email_already_verified".equals(source)) {
            fragment = new PostRegistrationEmailVerifiedFragment();
        }
        else if ("active".equals(source)) {
            fragment = new PostRegistrationActiveFragment();
        }


        // The class simple name is used as the tag, so onActivityResult can find
        // PostRegistrationFragment by tag. commitAllowingStateLoss lets calls made from network
        // callbacks commit even after the activity has saved its state, where commit would throw.
        // Such a transaction can be lost if the activity is later restored.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests 100, 101 and 203 are passed only to PostRegistrationFragment. If
        // that fragment is absent or not added, the result is dropped, and super is not called for
        // these codes.
        switch (requestCode) {
            case 100:
            case 101:
            case 203: {

                // Check whether PostRegistrationFragment is active.
                PostRegistrationFragment currentFragment = (PostRegistrationFragment)
                        getSupportFragmentManager().findFragmentByTag(PostRegistrationFragment.class.getSimpleName());
                if (currentFragment != null && currentFragment.isAdded()) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }

                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void verifyEmailToken(String emailToken) {
        // Verify the email token and continue with the signed in user on success.
        if (!KlUtils.isEmpty(emailToken)) {
            // The dialog covers the request; both callbacks hide it.
            showProgressDialog();
            UserProfileService mUserProfileService = new UserProfileService(getApplicationContext());
            mUserProfileService.verifyEmailToken(emailToken, new RestCallback() {
                @Override
                public void onSuccess2(Object userData) {
                    hideProgressDialog();
                    // A result that is not UserData is ignored once the dialog is closed.
                    if (userData instanceof UserData) {
                        saveUserAndRegister((UserData) userData);
                    }
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    KlLog.d(TAG, "Error " + errorCode + " reason " + reason + " details " + details);
                    hideProgressDialog();
                    if ("2068".equals(errorCode)) {
                        String defaultErrorString = getResources().getString(R.string.verifyemail_error);
                        // On "2068", which fragment is shown depends only on whether the Meteor
                        // session is logged in. Other error codes show a verification error message.
                        if(MeteorSingleton.getInstance().isLoggedIn()){
                            showFragment("active");
                        } else {
                            showFragment("email_already_verified");
                        }
                    } else {
                        KlUtils.showErrorMessage(PostRegistrationActivity.this,
                                getResources().getString(R.string.verifyemail_error));
                    }
                }
            });
        }
    }

    /**
     * Makes id and _id hold the same value: a non-empty id wins, otherwise _id is copied into id.
     * For example, id="" and _id="u42" leaves both as "u42". If both are empty, both stay empty
     * and the method ends with the generic error below.
     */
    private void saveUserAndRegister(UserData userData) {
        // Save the user id and fetch the meteor user
        if (!KlUtils.isEmpty(userData.id)) {
            userData._id = userData.id;
        } else {
            userData.id = userData._id;
        }
        KlLog.d(TAG, "User Object -----" + userData);
        if (!KlUtils.isEmpty(userData._id)) {
            final KlUserPref pref = KlUserPref.getInstance(getApplicationContext());
            // Stored under mUId before the fetch, so the id is saved even if the fetch fails.
            pref.put("mUId", userData._id);
            OblavexRestClient restClient = new OblavexRestClient(this);
            restClient.fetchMeteorUser(userData, new RestCallback() {
                @Override
                public void onSuccess2(Object resultData) {
                    hideProgressDialog();
                    // Verify now user object has username and basic details
                    final UserData userData = (UserData) resultData;
                    // A user who has a username goes to a fresh feed and this activity closes.
                    // Without a username, the profile form is added so one can be entered.
                    if (userData != null && !KlUtils.isEmpty(userData.username)) {
                        FeedScreenActivity.launchFresh(PostRegistrationActivity.this);
                        PostRegistrationActivity.this.finish();
                    } else {
                        // Show sign up page from where use can enter user name.
                        showFragment("post_registration");
                    }
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    hideProgressDialog();
                    // Passes the raw error code as the message text.
                    KlUtils.showErrorMessage(PostRegistrationActivity.this, errorCode);
                }
            });
        } else {
            // Reached when neither id field holds a value.
            KlUtils.showErrorMessage(PostRegistrationActivity.this,
                    getResources().getString(R.string.generic_error_message));
            hideProgressDialog();
        }
    }
}
