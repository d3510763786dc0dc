/*
 * Shows a post-registration screen for a session that is already signed in. It inflates the
 * layout, binds its views, then fills in the stored user's display name and avatar and wires two
 * actions. onCreateView inflates and binds the views, and onViewCreated runs afterwards and calls
 * populateUser, so each bound view exists before it is used. The continue action only closes the
 * host activity, while the other action logs out, opens the login screen and closes the host.
 */
package com.oblavex.app.loginregistration.postregistration;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.loginregistration.LoginActivity;

public class PostRegistrationActiveFragment extends Fragment {

    private ImageView oblavexImage;
    private TextView welcomeText;
    private TextView pageShortInfo;
    private Guideline guideline;
    private Guideline guideline2;
    private TextView emailVerifiedText;
    private AppCompatImageView userImage;
    private TextView userNameText;
    private KlButton continueButton;
    private TextView loginWithDifferentUserText;
    private View rootView;

    /**
     * Reads user fields from the shared KlUserPref instance through the Facebook SDK's application
     * context, so it does not depend on the fragment's own context.
     */
    private void populateUser(){
        KlUserPref kloojjuserPref = KlUserPref.getInstance(FacebookSdk.getApplicationContext());
        // Name rule: use firstname, and add lastname after a space only when both are non-empty.
        // With no firstname, fall back to the "name" field. Example: "Ana" and "Ruiz" give "Ana
        // Ruiz", while an empty firstname shows "name" as it is.
        String userName = kloojjuserPref.getString("firstname");
        if(KlUtils.isEmpty(userName))
            userName = kloojjuserPref.getString("name");
        else{
            String lastName = kloojjuserPref.getString("lastname");
            if(!KlUtils.isEmpty(lastName))
                userName = userName +" "+lastName;
        }
        userNameText.setText(userName);

        // The error drawable is shown in place of the avatar when the image load fails.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_oblavex_user_24dp);

        // The avatar address is a fixed storage prefix followed by the stored photoUrl value.
        Glide.with(FacebookSdk.getApplicationContext()).applyDefaultRequestOptions(options).load("https://storage.googleapis.com/example-avatars/"+kloojjuserPref.getString(
                "photoUrl")).into(userImage);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        loginWithDifferentUserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs before the login screen launches, so the new login starts without
                // the old session. Finishing the host removes this screen from the back stack.
                new OblavexRestClient(FacebookSdk.getApplicationContext()).logout();
                LoginActivity.launch((AppCompatActivity) getActivity());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateUser();
    }

    /**
     * Looks up each view once in the inflated root. The guidelines and several texts are kept as
     * fields but are not changed in this class.
     */
    private void bindViews(View view) {
        oblavexImage = (ImageView) view.findViewById(R.id.oblavex_image_view);
        welcomeText = (TextView) view.findViewById(R.id.welcome_text_view);
        pageShortInfo = (TextView) view.findViewById(R.id.page_short_info);
        emailVerifiedText = (TextView) view.findViewById(R.id.email_verified_text_view);
        userImage = (AppCompatImageView) view.findViewById(R.id.user_image_view);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        continueButton = (KlButton) view.findViewById(R.id.continue_to_oblavex_button);
        loginWithDifferentUserText = (TextView) view.findViewById(R.id.login_with_different_user);
        guideline = (Guideline) view.findViewById(R.id.guideline);
        guideline2 = (Guideline) view.findViewById(R.id.guideline2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.post_registration_active_session, container, false);
        bindViews(rootView);
        return rootView;
    }
}
