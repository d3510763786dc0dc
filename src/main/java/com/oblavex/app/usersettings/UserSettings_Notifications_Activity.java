/*
 * Shows notification preferences as three global switches (app, email, push) plus a list of
 * per-item settings drawn by NotificationsAdapter. onCreate binds the header and calls initViews,
 * which builds the adapter and client, and then loadSettings fetches the data. On success the
 * switches are set, their listeners attached and the list handed to the adapter. A per-item change
 * updates the matching entry and saves that item's three flags. A global switch change saves the
 * three global flags, then overwrites every item's flags with them. Every save goes through
 * saveSettings, which reports only failures to the user.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.NotificationsSettings;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettings_Notifications_Activity extends BaseOblavexActivity {
    /**
     * Bound in onCreate before initViews runs, because initViews attaches this view's click
     * listener.
     */
    private TextView headerView;
    /**
     * Application context assigned in initViews. The adapter and the REST client are both built
     * from it.
     */
    private Context context;

    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    /**
     * Null until loadSettings succeeds. The per-item callbacks index into it by the adapter's
     * position, so it must keep the same order as the adapter's rows.
     */
    List<NotificationsSettings.NotificationsSetting> settingsList;

    private Switch appSwitch;
    private Switch emailSwitch;
    private Switch pushSwitch;

    OblavexRestClient restClient;


    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.usersettings_notification_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        context = getApplicationContext();

        appSwitch = (Switch)findViewById(R.id.switchApp);
        emailSwitch = (Switch)findViewById(R.id.switchEmail);
        pushSwitch = (Switch)findViewById(R.id.switchPush);

        // Each callback copies only the changed flag from the reported setting onto the entry at
        // the same position, then sends the id plus all three current flags. For example, turning
        // email off on row 2 sends that row's id, its unchanged app flag, email false and its
        // unchanged push flag.
        adapter = new NotificationsAdapter(context, new NotificationsAdapter.SettingChangeListener() {
            @Override
            public void onAppChanged(int position, NotificationsSettings.NotificationsSetting setting) {
                NotificationsSettings.NotificationsSetting st =  settingsList.get(position);
                st.userApp = setting.userApp ;

                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("id", st.id);
                userSettings.put("app", st.userApp);
                userSettings.put("email", st.userEmail);
                userSettings.put("push", st.userPush);
                saveSettings(userSettings);

            }
            @Override
            public void onEmailChanged(int position, NotificationsSettings.NotificationsSetting setting) {
                NotificationsSettings.NotificationsSetting st =  settingsList.get(position);
                st.userEmail = setting.userEmail;

                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("id", st.id);
                userSettings.put("app", st.userApp);
                userSettings.put("email", st.userEmail);
                userSettings.put("push", st.userPush);
                saveSettings(userSettings);

            }
            @Override
            public void onPushChanged(int position, NotificationsSettings.NotificationsSetting setting) {
                NotificationsSettings.NotificationsSetting st =  settingsList.get(position);
                st.userPush = setting.userPush;

                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("id", st.id);
                userSettings.put("app", st.userApp);
                userSettings.put("email", st.userEmail);
                userSettings.put("push", st.userPush);
                saveSettings(userSettings);

            }
        });


        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("AppLog", "-----" + settingsList );


                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        // The client must exist before loadSettings, which uses it at once.
        restClient = new OblavexRestClient(context);

        loadSettings();

    }

    /**
     * The global switches save a change once they show the server's settings; setting them while
     * loading saves nothing.
     */
    private void listenToSwitches() {
        // All three switches share the same handler body. It ignores which switch fired and reads
        // the current state of every switch.
        appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // For example, with app and email on, turning push off sends globalApp true,
                // globalEmail true and globalPush false. It then sets every item to true, true,
                // false.
                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("globalApp", appSwitch.isChecked());
                userSettings.put("globalEmail", emailSwitch.isChecked());
                userSettings.put("globalPush", pushSwitch.isChecked());
                saveSettings(userSettings);
                applyGlobalSettings(appSwitch.isChecked(), emailSwitch.isChecked(), pushSwitch.isChecked());
            }
        });
        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("globalApp", appSwitch.isChecked());
                userSettings.put("globalEmail", emailSwitch.isChecked());
                userSettings.put("globalPush", pushSwitch.isChecked());
                saveSettings(userSettings);
                applyGlobalSettings(appSwitch.isChecked(), emailSwitch.isChecked(), pushSwitch.isChecked());
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Map<String, Object> userSettings = new HashMap<String, Object>();
                userSettings.put("globalApp", appSwitch.isChecked());
                userSettings.put("globalEmail", emailSwitch.isChecked());
                userSettings.put("globalPush", pushSwitch.isChecked());
                saveSettings(userSettings);
                applyGlobalSettings(appSwitch.isChecked(), emailSwitch.isChecked(), pushSwitch.isChecked());
            }
        });
    }

    /**
     * Sends the map exactly as given. Item maps carry id, app, email and push, while global maps
     * carry globalApp, globalEmail and globalPush. Success is only logged. On error a toast
     * appears, but the switches and items keep the values already set on screen.
     */
    public void saveSettings(Map<String, Object> userSettings) {
        restClient.updateNotificationsSettings(userSettings, new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                KlLog.d("AppLog", "SUCCESS -- RESULT of Get UserDetails ===" + result);
            }
            @Override
            public void onError(String msg, String code, String result) {
                KlLog.d("AppLog", "ERROR -- RESULT of Get UserDetails ===" + msg);
                Toast.makeText(UserSettings_Notifications_Activity.this, "The notification setting could not be saved", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the adapter's list rather than the settingsList field. It sets all three flags on each
     * item and hands it back by index through updateSetting. An empty list changes nothing.
     */
    public void applyGlobalSettings(boolean globalApp, boolean globalEmail, boolean globalPush) {
        List<NotificationsSettings.NotificationsSetting> settingsList = adapter.getSettings();
        for (Integer i = 0; i < settingsList.size(); i++) {
            NotificationsSettings.NotificationsSetting setting = settingsList.get(i);
            setting.userApp = globalApp;
            setting.userEmail = globalEmail;
            setting.userPush = globalPush;
            adapter.updateSetting(i, setting);
        }

    }

    /**
     * The result is cast to NotificationsSettings.Data, so the client must deliver that type for
     * this call. On error the failure is only logged, the switch listeners are never attached and
     * the list stays unset.
     */
    public void loadSettings() {
        restClient.getNotificationsSettings( new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
                KlLog.d("AppLog", "SUCCESS -- RESULT of Get UserDetails ===" + result);

                NotificationsSettings.Data dt = (NotificationsSettings.Data)result;

                appSwitch.setChecked(dt.globalApp);
                emailSwitch.setChecked(dt.globalEmail);
                pushSwitch.setChecked(dt.globalPush);
                listenToSwitches();

                // The list is stored before it is handed to the adapter, so the per-item callbacks
                // can look entries up by position.
                settingsList = dt.notificationsSettings;
                adapter.setSettings(settingsList);
            }
            @Override
            public void onError(String msg, String code, String result) {
                KlLog.d("AppLog", "ERROR -- RESULT of Get UserDetails ===" + msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.usersettings_notifications_activity);
        headerView = (TextView)findViewById(R.id.txtViewHeader);

        KlUtils.lockOrientation(this, true);

        initViews();
    }
}
