package com.oblavex.app.domain.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.oblavex.app.common.utils.KlAppSettingsPref;

import java.util.Map;

/**
 * The app settings of this run, one map per feature of the appSettings subscription. AppSettingsLoader
 * fills them and also keeps each one as JSON in KlAppSettingsPref.
 */
public class AppSettingsData {

    public static Map<String, Object> jsonObjFeeder;
    public static Map<String, Object> jsonObjLogin;
    public static Map<String, String> jsonObjMessage;
    public static Map<String, Object> jsonObjModuleLogger;
    public static Map<String, Object> jsonObjAnalytics;
    public static Map<String, Object> jsonObjSearchType;

    /**
     * The server's text for a message code, or null when there is none.
     */
    public static String getErrorMessage(String code) {
        return jsonObjMessage == null ? null : jsonObjMessage.get(code);
    }

    public static String getErrorMessage(String code, String defaultMessage) {
        String message = getErrorMessage(code);
        return message == null ? defaultMessage : message;
    }

    /**
     * The social profiles the login settings offer; read from the stored settings when this run has
     * not loaded them.
     */
    public static SocialLinksResult[] getSocialLinks(Context context) {
        Gson gson = new Gson();
        Object profiles = null;
        if (jsonObjLogin != null) {
            profiles = jsonObjLogin.get("socialProfile");
        } else {
            String stored = KlAppSettingsPref.getInstance(context).getString(KlAppSettingsPref.Key.LOGIN);
            if (stored != null) {
                profiles = gson.fromJson(stored, Map.class).get("socialProfile");
            }
        }
        return profiles == null ? new SocialLinksResult[0]
                : gson.fromJson(gson.toJsonTree(profiles), SocialLinksResult[].class);
    }
}
