/*
 * Lets a user finish or edit a profile after sign-up, with first name, last name and username
 * typed into text fields and a profile picture picked, cropped and uploaded. The same code serves
 * two screens: an argument chooses the layout and sets fromSettings, which decides whether cancel,
 * back and a successful submit log out or open the feed before finishing. Text watchers validate
 * each field locally and ask the server about restricted names and username availability, then
 * switch the submit button on or off from the combined results. The picture sources build a fresh
 * userInfoMap and pass an image URI to the cropper, and the crop result in onActivityResult adds
 * an encoded copy of the cropped file to that map before it is uploaded. Views, preferences and
 * the API client are set up in onCreateView, which relies on the context saved in onAttach.
 */
package com.oblavex.app.loginregistration.postregistration;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.interfaces.IOnBackPressListener;
import com.oblavex.app.common.utils.Base64Utils;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.CircledImageView;
import com.oblavex.app.common.widget.GifView;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.common.widget.imagechooser.ImageChooserView;
import com.oblavex.app.common.widget.imagechooser.ImagePickerHelper;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.fb.FBUserInfo;
import com.oblavex.app.domain.bean.registration.RestrictedNameResponse;
import com.oblavex.app.domain.bean.registration.UpdateUserProfile;
import com.oblavex.app.domain.bean.registration.UserNameAvailable;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.UserProfileService;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PostRegistrationFragment extends Fragment implements IOnBackPressListener {

    private static final String TAG = PostRegistrationFragment.class.getSimpleName();

    /**
     * Request body for the picture upload. Whichever source supplies the image replaces it with a
     * new map, and the crop result adds the encoded image under base64img before
     * uploadProfileImage sends it.
     */
    private HashMap<String, Object> userInfoMap;
    private CircledImageView profileImageView;
    private AppCompatImageView cameraImageView;
    private AppCompatEditText firstNameEditText, lastNameEditText, userNameEditText;
    private AppCompatTextView userNameErrorView, mandatoryInfoView, lastNameErrorView;
    private TextView firstNameErrorView;
    private KlButton submitButton, cancelButton;
    private View rootView;
    private NestedScrollView scrollContainer;
    private GifView loader;
    private KlUserPref userPref;
    private RadioGroup genderGroup;
    private RadioButton femaleRadio, maleRadio;
    private int genderSelection, birthdaySelection, otherSelection;
    /**
     * Read from preferences in bindViews, defaulting to an empty string, and sent with every name
     * check, username check and profile update.
     */
    private String userId;
    private Pattern userNamePattern;
    private ImagePickerHelper imagePicker;
    private UserProfileService apiClient;
    /**
     * Names the server rejected, stored trimmed. The name checks test the trimmed field text against
     * this set with case-sensitive lookup, so a rejected name fails locally without another call.
     */
    private HashSet<String> restrictedNames = new HashSet<>();
    /**
     * Null until loginWithFacebook runs; once set, onActivityResult forwards every result not
     * under request 1001 to it so the Facebook login callback can fire.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Saved in onAttach; the lifecycle runs onAttach before onCreateView, so bindViews and
     * everything after it can use this.
     */
    private Context context;
    /**
     * True when the screen edits an existing profile from settings; false after registration,
     * where leaving without submitting logs the user out.
     */
    private boolean fromSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag picks between the settings layout and the registration layout; both have to
        // supply the view ids that bindViews looks up and casts.
        if (getArguments() != null && getArguments().getBoolean("from_settings_update_profile", false)) {
            rootView = inflater.inflate(R.layout.usersettings_update_profile, container, false);
            fromSettings = true;
        } else {
            rootView = inflater.inflate(R.layout.post_registration_layout, container, false);
            fromSettings = false;
        }
        // Order matters: bindViews creates userPref and the views that populateFields fills, and
        // setListeners adds the watchers only after the prefill, so setting the saved names starts
        // no server checks.
        bindViews(rootView);
        populateFields();
        setListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host must be a BaseOblavexActivity. onDestroyView unregisters the same container, so the
        // two calls must stay paired.
        super.onViewCreated(view, savedInstanceState);
        ((BaseOblavexActivity) context).registerKeyboardVisibilityListener(scrollContainer, new BaseOblavexActivity.KeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible) {
                    // Posted so the scroll runs after the current layout pass rather than during
                    // it; scrolling to the note's bottom edge brings the fields below it into view
                    // above the keyboard.
                    scrollContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollContainer.scrollTo(0, mandatoryInfoView.getBottom());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseOblavexActivity) context).unRegisterKeyboardVisibilityListener(scrollContainer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 100 and 101 are handled as picker results: a URI from the picker goes to the
        // cropper, otherwise an inline bitmap under the data extra is shown, and if neither exists
        // a toast appears.
        if (requestCode == 100 || requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // For request 100 a result that carries no action is given the image-capture
                // action before the picker reads the URI from it.
                if (data != null && data.getAction() == null && requestCode == 100) {
                    data.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                if (imagePicker.getPickImageResultUri(data) != null) {
                    Uri uri = imagePicker.getPickImageResultUri(data);
                    // A fresh map starts the upload body, keeping the picked URI string under
                    // socialData.
                    userInfoMap = new HashMap<>(3);
                    userInfoMap.put("socialData", uri.toString());
                    cropProfileImage(uri);
                } else if (data == null || data.getExtras() == null || data.getExtras().get("data") == null) {
                    new KlToast(context, "Something went wrong while capturing picture").show();
                } else {
                    // This branch only displays the returned bitmap; it is not cropped or
                    // uploaded, and userInfoMap stays as it was.
                    try {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        profileImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        new KlToast(context, "Something went wrong while capturing picture").show();
                    }
                }
            }
        } else if (requestCode == 203) {
            // Result of the crop screen
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = result.b();
                // Relies on userInfoMap having been created by the source that began the crop; the
                // encoded file is added to it before the upload reads the map.
                String profileImageStr = Base64Utils.encodeFile(context, uri);
                userInfoMap.put("base64img", profileImageStr);
                uploadProfileImage(uri);
            } else if (resultCode == 204) {
                result.c();
                new KlToast(context, "Something went wrong while updating profile picture").show();
            }
        }
        // Checked apart from the branches above. Request 1001 is the Google sign-in started by
        // loginWithGoogle; any other code goes to the Facebook callback manager once
        // loginWithFacebook has created it.
        if (requestCode == 1001) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        } else if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callbacks for the picture chooser opened from the camera icon's permission callback. The
     * camera, gallery, Facebook and Google routes lead to cropProfileImage, while removal asks the
     * server instead.
     */
    private ImageChooserView.ProfilePicOptionListener profilePicOptionListener = new ImageChooserView.ProfilePicOptionListener() {
        @Override
        public void onCaptureFromCamera() {
            // Asks for the camera permission through the permissions helper; the callback's first
            // method starts the capture and the second shows a denial toast.
            com.garvonia.androidpermissions.c_2.a(context.getApplicationContext())
                    .a(Collections.singleton(Manifest.permission.CAMERA), new com.garvonia.androidpermissions.c_2.a_2() {
                        @Override
                        public void a() {
                            imagePicker.captureImage();
                        }

                        @Override
                        public void b() {
                            new KlToast(context, "Permissions Denied").show();
                        }
                    });
        }

        @Override
        public void onChooseFromGallery() {
            imagePicker.captureFromGallery();
        }

        @Override
        public void onChooseFromFacebookAccount() {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A token that exists and has not expired is reused, skipping the Facebook login
            // screen.
            final boolean fbAuthenticated = accessToken != null && !accessToken.isExpired();

            if (fbAuthenticated) {
                loadFacebookProfile(accessToken);
            } else {
                loginWithFacebook();
            }
        }

        @Override
        public void onChooseFromGoogleAccount() {
            loginWithGoogle();
        }

        @Override
        public void onRemoveProfilePic() {
            // The loader is hidden by this callback and again by loadProfileImage's listener once
            // the new picture loads or fails.
            loader.setVisibility(View.VISIBLE);
            apiClient.removeProfilePicture(new RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    UpdateUserProfile updateProfilePicResponse = (UpdateUserProfile) response;
                    // The server returns in data the picture name to use now, which is saved as
                    // photoUrl and loaded like any saved picture.
                    userPref.put("photoUrl", updateProfilePicResponse.data);
                    loadProfileImage(updateProfilePicResponse.data);
                    loader.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorType, String statusCode, String message) {
                    loader.setVisibility(View.GONE);
                    new KlToast(context, "Error while removing profile pic.").show();
                }
            });
        }
    };

    /**
     * Requests the signed-in user's Graph profile with the fields below, maps it into a new
     * userInfoMap with the token attached, and sends the picture URL to the cropper. executeAsync
     * returns at once and the callback runs when the response arrives.
     */
    private void loadFacebookProfile(final AccessToken accessToken) {
        GraphRequest fbGraphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Gson maps the JSON onto FBUserInfo; the crop source is read from its nested
                // picture.data.url.
                FBUserInfo fbUserInfo = new Gson().fromJson(object.toString(), FBUserInfo.class);
                fbUserInfo.accessToken = accessToken.getToken();
                userInfoMap = new HashMap<>(3);
                KlUtils.fillFacebookInfoToMap(fbUserInfo, userInfoMap);
                Uri uri = Uri.parse(fbUserInfo.picture.data.url);
                cropProfileImage(uri);
            }
        });
        Bundle fbGraphFeed = new Bundle();
        // picture.type(large) asks Graph for the large profile picture, which is what ends up
        // cropped.
        fbGraphFeed.putString("fields", "id,name,picture.type(large),email,first_name,last_name,timezone,link,birthday,gender,verified,location");
        fbGraphRequest.setParameters(fbGraphFeed);
        fbGraphRequest.executeAsync();
    }

    /**
     * Without a connection only the connectivity dialog appears. With an account already signed
     * in, the sign-in screen is skipped and that account goes straight to GoogleAccountTask;
     * otherwise the sign-in intent starts under request 1001 and its result returns through
     * onActivityResult to handleGoogleSignIn.
     */
    private void loginWithGoogle() {
        if (KlNetworkUtils.isConnected(context)) {
            GoogleSignInAccount googleAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context);
            if (googleAccount == null) {
                // The options ask for an ID token, a server auth code, email, profile and id, with
                // the same client ID for both the token and the code.
                GoogleSignInOptions mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .requestProfile()
                        .requestId()
                        .requestServerAuthCode("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                        .build();
                Intent signInIntent = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(getActivity(), mGoogleSignInOptions).getSignInIntent();
                startActivityForResult(signInIntent, 1001);

            } else {
                new GoogleAccountTask().execute(new GoogleSignInAccount[]{googleAccount});
            }
        } else {
            KlNetworkUtils.showInternetConnectionErrorDialog((AppCompatActivity) context);
        }
    }

    private void loginWithFacebook() {
        // Kept in the field because the login result reaches it only through onActivityResult; the
        // callback below then loads the profile on success or shows a toast on cancel or error.
        facebookCallbackManager = CallbackManager.Factory.create();
        List<String> permissionNeeds = Arrays.asList(KlConstants.FbPermission.LOGIN_PERMISSIONS);
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logInWithReadPermissions(this, permissionNeeds);
        loginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loadFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                new KlToast(context, "Facebook Login Canceled").show();
            }

            @Override
            public void onError(FacebookException exception) {
                new KlToast(context, "Error occurred while login to Facebook.").show();
            }
        });
    }

    /**
     * An empty saved photo name makes loadProfileImage use a random default image instead.
     */
    private void populateFields() {
        firstNameEditText.setText(userPref.getString("firstname"));
        lastNameEditText.setText(userPref.getString("lastname"));
        userNameEditText.setText(userPref.getString("username"));
        loadProfileImage(userPref.getString("photoUrl"));
    }

    /**
     * Besides finding views, this creates the API client, preferences and image picker from the
     * attached context, so it has to run after onAttach and before anything else uses those
     * fields.
     */
    private void bindViews(View view) {
        scrollContainer = (NestedScrollView) view.findViewById(R.id.page_container);
        profileImageView = (CircledImageView) view.findViewById(R.id.profile_image_view);
        cameraImageView = (AppCompatImageView) view.findViewById(R.id.camera_image_view);
        firstNameEditText = (AppCompatEditText) view.findViewById(R.id.first_name_edittext_view);
        firstNameErrorView = (TextView) view.findViewById(R.id.first_name_error_tv);
        lastNameEditText = (AppCompatEditText) view.findViewById(R.id.last_name_edittext_view);
        lastNameErrorView = (AppCompatTextView) view.findViewById(R.id.last_name_error_text_view);
        userNameErrorView = (AppCompatTextView) view.findViewById(R.id.user_name_error_tv);
        userNameEditText = (AppCompatEditText) view.findViewById(R.id.user_name_edit_text);
        submitButton = (KlButton) view.findViewById(R.id.submit_button);
        cancelButton = (KlButton) view.findViewById(R.id.cancel_button);
        mandatoryInfoView = view.findViewById(R.id.mandatory_field_info_text_view);
        genderGroup = view.findViewById(R.id.gender_option_group);
        femaleRadio = view.findViewById(R.id.gender_female);
        maleRadio = view.findViewById(R.id.gender_male);
        loader = view.findViewById(R.id.update_profile_pic_progress);
        genderSelection = birthdaySelection = otherSelection = -1;
        // matches() has to cover the whole name, so only letters and digits pass: alice1 passes
        // and alice_1 fails. The empty string also matches, which is why userNameValid tests
        // emptiness first.
        userNamePattern = Pattern.compile("[a-zA-Z0-9]*");
        apiClient = new UserProfileService(context);
        userPref = KlUserPref.getInstance(context.getApplicationContext());
        userId = userPref.getString("mUId", "");
        imagePicker = new ImagePickerHelper((AppCompatActivity) context);
        SpannableString mandatoryColorInfo = new SpannableString(context.getResources().getString(R.string.fields_mandatory));
        // Colors characters 19 and 20 of the mandatory-fields text (the end index is exclusive) in
        // the input error color; the indexes are fixed, so they have to follow any change to that
        // string.
        mandatoryColorInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.input_error_color)),19,21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mandatoryInfoView.setText(mandatoryColorInfo);
        // The loader starts visible and is hidden by the Glide listener in loadProfileImage once
        // the first picture request finishes.
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Passes a non-null URI, the options chained below and the host activity to the cropping
     * library; the result is read in onActivityResult under request 203. A null URI only shows a
     * toast, so the sources need no null check of their own.
     */
    private void cropProfileImage(Uri imageUri) {
        if (imageUri != null) {
            CropImage.a(imageUri)
                    .a(CropImageView.c_2.ON)
                    .a(CropImageView.b_2.OVAL)
                    .a(1, 1)
                    .a(Color.RED)
                    .b(Color.GREEN)
                    .a((float) getResources().getDimensionPixelSize(R.dimen.dp1))
                    .a((AppCompatActivity) context);
        } else {
            new KlToast(context, "Something went wrong while fetching profile picture").show();
        }
    }

    /**
     * Shows the loader, then sends userInfoMap; the success and error callbacks both hide the
     * loader again.
     */
    private void uploadProfileImage(final Uri imageUri) {
        loader.setVisibility(View.VISIBLE);
        if (userInfoMap != null) {
            apiClient.updateProfilePicture(userInfoMap, new RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    loader.setVisibility(View.GONE);
                    UpdateUserProfile updateProfilePicResponse = (UpdateUserProfile) response;
                    userPref.put("photoUrl", updateProfilePicResponse.data);
                    try {
                        // On success the cropped local file is decoded and shown, so the view
                        // updates without downloading the newly stored picture.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                        profileImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        Log.e(TAG, "Something went wrong while cropping and fetching image");
                    }

                }

                @Override
                public void onError(String errorType, String statusCode, String message) {
                    loader.setVisibility(View.GONE);
                    new KlToast(context, "Something went wrong while updating profile picture").show();
                }
            });
        } else {
            // Without a map nothing is sent; only an error is logged.
            Log.e(TAG, "Something went wrong while cropping and fetching image");
        }
    }

    /**
     * The name is appended to a fixed image base path, and a failed load shows the default user
     * icon as the error drawable.
     */
    private void loadProfileImage(String photoUrl) {
        if (KlUtils.isEmpty(photoUrl)) {
            photoUrl = KlUtils.getRandomDefaultImageName();
        }
        // Loads the image without disk or memory caching so a changed picture shows at once
        Glide.with(context.getApplicationContext())
                .load("https://images.example/user-profile-img/" + photoUrl)
                .apply(new RequestOptions().error(R.drawable.ic_oblavex_user_24dp))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .listener(new RequestListener<Drawable>() {
                    // Both methods return false so Glide still puts the loaded image or the error
                    // drawable into the view; they only hide the loader.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        loader.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        loader.setVisibility(View.GONE);
                        return false;
                    }
                }).into(profileImageView);
    }

    private void setListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is checked again on submit, because the value may have changed
                // since the watcher's check. On an error the profile is not submitted and a
                // message is shown.
                apiClient.checkUsernameAvailable(userNameEditText.getText().toString(), userId, new RestCallback() {
                    @Override
                    public void onSuccess2(Object response) {
                        UserNameAvailable userNameAvailable = (UserNameAvailable) response;
                        // Only visibility changes here; the error text is whatever the last
                        // username check put in the view.
                        userNameErrorView.setVisibility(userNameAvailable.data ? View.GONE : View.VISIBLE);
                        if (userNameAvailable.data) {
                            submitProfile();
                        }
                    }

                    @Override
                    public void onError(String errorType, String statusCode, String message) {
                        new KlToast(context, context.getString(R.string.generic_error_message)).show();
                    }
                });
            }
        });

        // From registration, cancelling logs out and opens a fresh feed screen before finishing;
        // from settings it only finishes. onBackPressed repeats the same steps.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!fromSettings) {
                    apiClient.logout();
                    FeedScreenActivity.launchFresh((BaseOblavexActivity) getActivity());
                }
                getActivity().finish();
            }
        });

        firstNameEditText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // A locally valid name still goes to the server for the restricted check, which
                // sets submit when it answers; a locally invalid one disables submit at once and
                // shows the message firstNameValid put in the error view.
                if (firstNameValid()) {
                    checkFirstNameRestricted(s.toString().trim());
                } else {
                    submitButton.setEnabled(false);
                    if (firstNameErrorView.getVisibility() != View.VISIBLE) {
                        firstNameErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        lastNameEditText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same flow as the first-name watcher, using the last-name views and
                // checkLastNameRestricted.
                if (lastNameValid()) {
                    checkLastNameRestricted(s.toString().trim());
                } else {
                    submitButton.setEnabled(false);
                    if (lastNameErrorView.getVisibility() != View.VISIBLE) {
                        lastNameErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userNameValid()) {
                    // The server check starts and, without waiting, submit is set from the two
                    // name checks; the later answer overrides that, so availability re-applies the
                    // name checks while a taken name or an error disables submit.
                    apiClient.checkUsernameAvailable(s.toString(),userId, new RestCallback() {
                        @Override
                        public void onSuccess2(Object response) {
                            UserNameAvailable userNameAvailable = (UserNameAvailable) response;
                            if (userNameAvailable.data) {
                                submitButton.setEnabled(firstNameValid() && lastNameValid());
                            } else {
                                submitButton.setEnabled(false);
                                userNameErrorView.setText(context.getResources().getString(R.string.error_username_not_available));
                            }
                            userNameErrorView.setVisibility(userNameAvailable.data ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onError(String errorType, String statusCode, String message) {
                            submitButton.setEnabled(false);
                        }
                    });
                    submitButton.setEnabled(firstNameValid() && lastNameValid());
                } else {
                    submitButton.setEnabled(false);
                    if (userNameErrorView.getVisibility() != View.VISIBLE) {
                        userNameErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens from the callback's first method after the storage read
                // permission is requested; the second method explains why that permission is
                // needed.
                com.garvonia.androidpermissions.c_2.a(context.getApplicationContext())
                        .a(Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE), new com.garvonia.androidpermissions.c_2.a_2() {
                            @Override
                            public void a() {
                                ImageChooserView.show(getActivity().getSupportFragmentManager(), profilePicOptionListener);
                            }

                            @Override
                            public void b() {
                                new KlToast(context, "Storage Permissions is required to keep images on local storage while cropping.").show();
                            }
                        });
            }
        });

        if (fromSettings) {
            // Wired only when the settings layout was inflated; tapping the label finishes the
            // activity without logging out.
            rootView.findViewById(R.id.top_info_lable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

    }



    /**
     * Asks the server about the trimmed first name. An allowed name enables submit only if last
     * name and username also pass, and those checks update their own error views. A rejected name
     * is remembered and disables submit; its error shows only if the field still holds that name,
     * ignoring case, because the text may have changed while the request was out. A failed request
     * changes nothing.
     */
    private void checkFirstNameRestricted(final String firstName) {
        apiClient.isRestrictedFullName(firstName, userId, new RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                RestrictedNameResponse restrictedNameResponse = (RestrictedNameResponse) response;
                if (restrictedNameResponse.data) { // returns true if name is allowed
                    submitButton.setEnabled((lastNameValid() && userNameValid()));
                } else {
                    submitButton.setEnabled(false);
                    restrictedNames.add(firstName);
                    if (firstNameEditText.getText().toString().equalsIgnoreCase(firstName)) {
                        firstNameErrorView.setText(context.getResources().getString(R.string.error_name_contains_keywords));
                        firstNameErrorView.setVisibility(View.VISIBLE);
                    } else if (!KlUtils.isEmpty(firstNameEditText.getText().toString())) {
                        firstNameErrorView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String errorType, String statusCode, String message) {
            }
        });
    }

    /**
     * Mirror of checkFirstNameRestricted for the last name; a null name returns before any request
     * is made.
     */
    private void checkLastNameRestricted(final String lastName) {
        if (lastName == null) {
            return;
        }

        apiClient.isRestrictedFullName(lastName, userId, new RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                RestrictedNameResponse restrictedNameResponse = (RestrictedNameResponse) response;
                if (restrictedNameResponse.data) { // returns true if name is allowed
                    submitButton.setEnabled((firstNameValid() && userNameValid()));
                } else {
                    submitButton.setEnabled(false);
                    restrictedNames.add(lastName);
                    if (lastNameEditText.getText().toString().equalsIgnoreCase(lastName)) {
                        lastNameErrorView.setText(context.getResources().getString(R.string.error_name_contains_keywords));
                        lastNameErrorView.setVisibility(View.VISIBLE);
                    } else if (!KlUtils.isEmpty(lastNameEditText.getText().toString())) {
                        lastNameErrorView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String errorType, String statusCode, String message) {
            }
        });
    }

    /**
     * Local check with no network call. On failure it only sets the error text and leaves
     * visibility to the caller; on success it hides the error view. Example: with Bob in
     * restrictedNames, a field holding Bob followed by a space trims to Bob and fails with the
     * keyword message.
     */
    private boolean firstNameValid() {
        boolean isvalid = false;
        String firstName = firstNameEditText.getText().toString();
        String errorMessage = null;
        if (KlUtils.isEmpty(firstName)) {
            errorMessage = context.getResources().getString(R.string.error_first_name);
            firstNameErrorView.setText(errorMessage);
        } else if (restrictedNames.contains(firstName.trim())) {
            errorMessage = context.getResources().getString(R.string.error_name_contains_keywords);
            firstNameErrorView.setText(errorMessage);
        } else {
            isvalid = true;
            firstNameErrorView.setVisibility(View.GONE);
        }
        return isvalid;
    }

    /**
     * Same rules as firstNameValid, applied to the last-name field and its error view.
     */
    private boolean lastNameValid() {
        boolean isvalid = false;
        String lastName = lastNameEditText.getText().toString();
        String errorMessage = null;
        if (KlUtils.isEmpty(lastName)) {
            errorMessage = context.getResources().getString(R.string.error_last_name);
            lastNameErrorView.setText(errorMessage);
        } else if (restrictedNames.contains(lastName.trim())) {
            errorMessage = context.getResources().getString(R.string.error_name_contains_keywords);
            lastNameErrorView.setText(errorMessage);
        } else {
            isvalid = true;
            lastNameErrorView.setVisibility(View.GONE);
        }
        return isvalid;
    }

    /**
     * Unlike the name checks, this shows or hides its own error view. Checks run in order and the
     * first failure wins: empty, then any character outside letters and digits, then length under
     * 5. Example: abc passes the pattern but fails on length, ab_cd fails on the pattern first,
     * and alice1 passes.
     */
    private boolean userNameValid() {
        String userName = userNameEditText.getText().toString();
        String errorMessage = null;
        if (KlUtils.isEmpty(userName)) {
            errorMessage = context.getResources().getString(R.string.error_username);
        } else if (!userNamePattern.matcher(userName).matches()) {
            errorMessage = context.getResources().getString(R.string.error_username_special_char);
        } else if (userName.length() < 5) {
            errorMessage = context.getResources().getString(R.string.error_username_length);
        }
        if (KlUtils.isEmpty(errorMessage)) {
            userNameErrorView.setVisibility(View.GONE);
            return true;
        } else {
            userNameErrorView.setVisibility(View.VISIBLE);
            userNameErrorView.setText(errorMessage);
        }
        return false;
    }

    /**
     * getResult throws ApiException when sign-in failed, in which case the status code is logged
     * and the loader hidden. A returned account goes to GoogleAccountTask with the loader left
     * visible.
     */
    private void handleGoogleSignIn(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        loader.setVisibility(View.VISIBLE);
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            if (account != null) {
                new GoogleAccountTask().execute(new GoogleSignInAccount[]{account});
            } else {
                loader.setVisibility(View.GONE);
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            KlLog.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            loader.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches an OAuth token for the account in doInBackground, since GoogleAuthUtil.getToken
     * blocks, then hands the sized photo URL to handleImageUrl on the main thread. It is a raw
     * AsyncTask, so values travel as Object and are cast back.
     */
    private class GoogleAccountTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] accounts) {
            // The cast works because callers pass an explicit GoogleSignInAccount array to
            // execute, which becomes the varargs array itself; passing the account alone would
            // build an Object array and the cast would throw.
            return fetchAccountImageUrl((GoogleSignInAccount[])accounts);
        }

        @Override
        protected void onPostExecute(Object postImageUrl) {
            handleImageUrl((String) postImageUrl);
        }

        protected String fetchAccountImageUrl(GoogleSignInAccount... account) {

            try {
                GoogleSignInAccount googleSignInAccount = account[0];
                // The token and account details go into a new userInfoMap written on the
                // background thread and read later on the main thread when the crop result
                // arrives.
                String scope = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, googleSignInAccount.getAccount(),
                        "oauth2:email profile https://www.googleapis.com/auth/plus.me", new Bundle());
                userInfoMap = new HashMap<>(3);
                // The URL returned next gets ?sz= plus the configured height, so a height of 200
                // gives the photo URL followed by ?sz=200.
                KlUtils.fillGoogleAccountInfoToMap(googleSignInAccount, scope, userInfoMap);
                // Ask for the photo in the configured profile image size
                return googleSignInAccount.getPhotoUrl().toString() + "?sz=" + AppSettingsData.jsonObjFeeder.get("userProfileImageHeight");
            } catch (IOException transientEx) {
                KlLog.d(TAG, "Exception got while doing Login with Google : " + transientEx.getMessage());
            } catch (com.google.android.gms.auth.GoogleAuthException authEx) {
                KlLog.d(TAG, "Exception got while doing Login with Google : " + authEx.getMessage());
            }
            // Either exception ends here with null, which handleImageUrl treats as empty and
            // answers by hiding the loader.
            return null;
        }

        /**
         * A non-empty URL goes to the cropper with the loader still visible; an empty one only
         * hides the loader.
         */
        protected void handleImageUrl(String profilePicUrl) {
            if (!KlUtils.isEmpty(profilePicUrl)) {
                Uri uri = Uri.parse(profilePicUrl);
                cropProfileImage(uri);
            } else {
                loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the trimmed names and username with the gender and birthday saved in preferences,
     * empty if absent. On success the trimmed values are saved so the next populateFields shows
     * them, the feed opens fresh when coming from registration, and the activity finishes; on
     * failure the dialog closes, the error type is logged and a generic toast appears.
     */
    private void submitProfile() {
        ((BaseOblavexActivity) getActivity()).showProgressDialog();
        final String userName = userNameEditText.getText().toString().trim();
        final String firstName = firstNameEditText.getText().toString().trim();
        final String lastName = lastNameEditText.getText().toString().trim();
        final String gender = userPref.getString("gender", "");
        final String birthday = userPref.getString("bdate", "");
        final String userId = this.userId;
        apiClient.updateUserProfile(userName, userId, firstName, lastName, gender, birthday, true, "postregistration", new RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                ((BaseOblavexActivity) getActivity()).hideProgressDialog();
                userPref.put("username", userName);
                userPref.put("firstname", firstName);
                userPref.put("lastname", lastName);
                if (!fromSettings)
                    FeedScreenActivity.launchFresh((BaseOblavexActivity) getActivity());
                getActivity().finish();
            }

            @Override
            public void onError(String errorType, String statusCode, String message) {
                ((BaseOblavexActivity) getActivity()).hideProgressDialog();
                KlLog.e(TAG, "Error while updating profile info. Error code " + errorType);
                new KlToast(context, context.getString(R.string.generic_error_message)).show();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (!fromSettings) {
            apiClient.logout();
            FeedScreenActivity.launchFresh((BaseOblavexActivity) getActivity());
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
