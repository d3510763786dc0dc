/*
 * Shows the post-registration "email verified" screen. onCreateView inflates the layout and binds
 * its views, and the continue button opens the login screen and then closes the host activity, so
 * back does not return here.
 */
package com.oblavex.app.loginregistration.postregistration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.loginregistration.LoginActivity;

public final class PostRegistrationEmailVerifiedFragment extends Fragment {

    private ImageView oblavexImage;
    private TextView welcomeText;
    private TextView pageShortInfo;
    private TextView emailVerifiedText;
    private KlButton continueButton;
    private View rootView;

    private void bindViews(View view) {
        oblavexImage = (ImageView) view.findViewById(R.id.oblavex_image_view);
        welcomeText = (TextView) view.findViewById(R.id.welcome_text_view);
        pageShortInfo = (TextView) view.findViewById(R.id.page_short_info);
        emailVerifiedText = (TextView) view.findViewById(R.id.email_verified_text_view);
        continueButton = (KlButton) view.findViewById(R.id.continue_to_oblavex_button);
        // Login is launched before finish so the new screen starts from a live activity.
        // getActivity() is non-null at click time only while the fragment is attached.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch((AppCompatActivity) getActivity());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_registration_email_verified, container, false);
        bindViews(rootView);
        return rootView;
    }
}
