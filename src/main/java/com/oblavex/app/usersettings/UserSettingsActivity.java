/*
 * Shows the settings menu and sends each tapped entry to another screen. onCreate sets the layout
 * and calls initViews, which finds every label and underlines the four policy labels. It then
 * stores the application context, creates the REST client and calls setClickListeners last, so
 * every view that method touches has already been found. Most entries start another activity. The
 * header closes this screen, and logout calls the client, then opens the login screen and
 * finishes.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.loginregistration.PostRegistrationActivity;

public class UserSettingsActivity extends AppCompatActivity {

    /**
     * Each label is bound in initViews from the inflated layout. They stay null until onCreate has
     * run initViews, and setClickListeners dereferences every one of them.
     */
    private TextView headerView;
    private TextView profileView;
    private TextView changePwdView;
    private TextView notificationView;
    private TextView socialProfileView;
    private TextView logoutView;
    private TextView touView;
    private TextView privacyPolicyView;
    private TextView copyrightView;
    private TextView communityRulesView;

    /**
     * Holds the application context, not this activity. The four policy links start their viewer
     * through it, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Created once in initViews and used only by the logout entry.
     */
    private OblavexRestClient restClient;

    /**
     * Binding comes first, then label text, then context and client, and setClickListeners runs
     * last because it attaches a listener to each view bound above.
     */
    private void initViews() {
        headerView = (TextView)findViewById(R.id.txtViewHeader);
        profileView= (TextView)findViewById(R.id.txtViewProfile);
        changePwdView= (TextView)findViewById(R.id.txtViewChangePwd);
        notificationView= (TextView)findViewById(R.id.txtViewNotification);
        socialProfileView= (TextView)findViewById(R.id.txtViewSocialProfile);
        logoutView= (TextView)findViewById(R.id.txtViewLogout);
        touView= (TextView)findViewById(R.id.txtViewToU);
        privacyPolicyView = (TextView)findViewById(R.id.txtViewPrivacyPolicy);
        copyrightView = (TextView)findViewById(R.id.txtViewCopyRight);
        communityRulesView = (TextView)findViewById(R.id.txtViewCommunityRules);

        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N),
        // so older devices use the one-argument form. The <u> tag makes the label render
        // underlined so it reads as a link. The same split repeats for the three labels below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            touView.setText(Html.fromHtml("<u>Terms of Use</u>" ,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            touView.setText(Html.fromHtml("<u>Terms of Use</u>"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            privacyPolicyView.setText(Html.fromHtml("<u>Privacy Policy</u>" ,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            privacyPolicyView.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            copyrightView.setText(Html.fromHtml("<u>Copyright Policy</u>" ,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            copyrightView.setText(Html.fromHtml("<u>Copyright Policy</u>"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            communityRulesView.setText(Html.fromHtml("<u>Community Rules</u>" ,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            communityRulesView.setText(Html.fromHtml("<u>Community Rules</u>"));
        }

        context = this.getApplicationContext();
        restClient =  new OblavexRestClient(this.getApplicationContext());
        setClickListeners();

    }

    /**
     * Each entry gets its own anonymous listener and there is no shared dispatcher. Adding an
     * entry means a new field, a binding in initViews and a listener here.
     */
    private void setClickListeners() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingsActivity.this.finish();
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation entries, the profile screen is started through a
                // helper that receives this activity instead of the application context.
                PostRegistrationActivity.launchForUpdateProfile(UserSettingsActivity.this);

            }
        });
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserSettings_ChangePassword_Activity.class);
                // Starting an activity from a non-Activity context such as the application context
                // needs FLAG_ACTIVITY_NEW_TASK. Without it startActivity can throw.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), UserSettings_Notifications_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        socialProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), UserSettings_SocialLinks_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The client's logout runs first. The login screen is then opened and this screen
                // finished, so Back does not return to settings.
                restClient.logout();

                LoginActivity.launch(UserSettingsActivity.this);
                UserSettingsActivity.this.finish();

            }
        });
        touView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four policy entries open the same viewer and differ only in the webUrl
                // extra. The viewer reads that extra without checking it, so any new policy entry
                // must set it.
                Intent intent = new Intent(context, UserSettings_Policy_Activity.class);
                intent.putExtra("webUrl","https://m.appsite.example/legal.html?legal=1");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSettings_Policy_Activity.class);
                intent.putExtra("webUrl","https://m.appsite.example/legal.html?legal=2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        copyrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSettings_Policy_Activity.class);
                intent.putExtra("webUrl","https://m.appsite.example/legal.html?legal=3");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        communityRulesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSettings_Policy_Activity.class);
                intent.putExtra("webUrl","https://m.appsite.example/legal.html?legal=4");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The layout must be set before initViews, since every findViewById there resolves against it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kl_user_settings_activity_layout);
        initViews();
    }
}
