/*
 * Shows one user's profile photo full screen, taken from the serializable "user_data" extra. The
 * close button and back both leave through supportFinishAfterTransition, so a shared-element
 * return transition can play. The image loads from the storage path plus photoUrl and falls back
 * to the default user icon on error.
 */
package com.oblavex.app.userprofile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.userinfo.UserData;

public class ProfileImageDetail extends AppCompatActivity {

    private UserData userData;

    private void setupViews() {
        // The extra must be present, because a null userData throws when photoUrl is read below.
        userData = (UserData) getIntent().getSerializableExtra("user_data");

        findViewById(R.id.close_profile_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        ImageView imgProfile = (ImageView) findViewById(R.id.image);

        Glide.with(getApplicationContext())
                .load("https://storage.googleapis.com/example-user-profile-img/" + userData.photoUrl)
                .apply(new RequestOptions().error(R.drawable.default_user_icon))
                .into(imgProfile);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_image_detail_view);
        setupViews();
    }
}
