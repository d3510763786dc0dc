/*
 * Routes an intent's data Uri to a screen by testing the path against prefixes in a fixed order,
 * where the first match wins. Post links fetch the post first and then open its details, or the
 * login screen for a visitor who is not logged in. Search and tag links open the feed screen with
 * a search. Any path left unmatched is treated as a username and opens that user's profile once
 * the user is fetched. Several prefixes are matched but do nothing. The listener only hears about
 * post links, and the screen launches cast the context to BaseOblavexActivity.
 */
package com.oblavex.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.feeddetail.KlDetailsActivity;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.feedscreen.OblavexErrorPageActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.loginregistration.PostRegistrationActivity;
import com.oblavex.app.loginregistration.ResetPasswordActivity;
import com.oblavex.app.userprofile.UserProfileActivity;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helper class to handle deep-linking.
 */
public final class DeeplinkHelper
{

    /**
     * Used only for post links. onFailed receives the server error code, and onSuccess receives
     * related items, or null when details open directly.
     */
    public interface DeeplinkResultListener
    {

        void onFailed(String errorCode);

        void onSuccess(Object responseData);
    }

    /**
     * Fetches the user by username and opens the profile with klidurl, the sub-path from the link.
     * On failure it only logs the code and shows the generic error toast.
     */
    private static void getUserDetails(UserData user, final String klidurl, final Context context)
    {
        OblavexRestClient restClient = new OblavexRestClient(context);
        restClient.getUserDetails(user, new RestCallback()
        {

            @Override
            public void onError(String errorCode, String errorMessage, String errorDetails)
            {
                KlLog.d("Oblavex", "ERROR -- RESULT of Get UserDetails ===" + errorCode);
                Toast.makeText(context, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess2(Object result)
            {
                UserData userData = (UserData) result;
                // Only the id, username, name and photo are copied, into a fresh OblavexData that
                // the profile screen receives.
                OblavexData mData = new OblavexData();
                mData.userId = userData._id;
                mData.uUsername = userData.username;
                mData.userFullName = userData.name;
                mData.userPhotoUrl = userData.photoUrl;
                // The context must be a BaseOblavexActivity, as for every screen launched here.
                UserProfileActivity.startFromOblavex((BaseOblavexActivity)context, mData, klidurl);
            }
        });
    }

    /**
     * Redirect to appropriate screen based on deep-link url.
     *
     * @param context activity context
     * @param intent activity intent
     * @param listener callback listener
     */
    public static final void navigateTo(Context context, Intent intent, DeeplinkResultListener listener)
    {
        // A null context or intent throws. A missing or empty path returns without calling the
        // listener.
        if (context == null || intent == null)
        {
            throw new IllegalArgumentException("Required arguments can not be null");
        }

        Uri uri = intent.getData();
        if (uri == null || uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty())
        {
            return;
        }

        // Parsed URL parameters.
        String utmSource = uri.getQueryParameter("utm_source");
        String utmMedium = uri.getQueryParameter("utm_medium");
        String utmCampaign = uri.getQueryParameter("utm_campaign");
        String from = uri.getQueryParameter("refurl");
        // Stays empty when refurl is absent or cannot be parsed. java.net.URI.getHost can also
        // return null, for example for a relative refurl.
        String refUrlHost = "";
        if (!KlUtils.isEmpty(from))
        {
            try
            {
                URI uriFrom = new URI(from);
                refUrlHost = uriFrom.getHost();
            }
            catch (URISyntaxException e)
            {
                // Nothing to do
            }
        }

        // Deeplinks are of the form /oblavex-ID or /t/tag1/hot/ etc.
        String link = uri.getEncodedPath().substring(1);

        // Order matters because the checks use startsWith and contains. For example, "register..."
        // is caught before the login checks, and any path matching none of them falls through to
        // the profile branch.
        if (link.startsWith("register"))
        {
            // No action for this link.
        }
        else if (link.startsWith("resetpassword"))
        {

            // Open reset-password screen with the token from the link.
            String resetPasswdToken = uri.getLastPathSegment();
            // The token is the last path segment. For example, "/resetpassword/xyz" passes "xyz".
            ResetPasswordActivity.start((BaseOblavexActivity)context, resetPasswdToken);
        }
        else if (link.startsWith("forgotpassword"))
        {

        }
        else if (link.startsWith("feed"))
        {

        }
        else if (link.startsWith("@"))
        {

        }
        else if (link.startsWith("k/") || link.startsWith("oblavex-"))
        {

            // mUid may be missing. onOblavexDetailsFound then treats the visitor as having no user
            // id.
            String klId = KlUtils.getOblavexIdFromPath(link);
            // The one-argument getString is used here, and its result is passed to both the fetch
            // and onOblavexDetailsFound.
            String mUid = KlUserPref.getInstance(context.getApplicationContext()).getString("mUId");
            OblavexRestClient oblavexRestClient = new OblavexRestClient(context);
            oblavexRestClient.getVideoOblavexById(klId, mUid, new RestCallback()
            {
                @Override
                public void onError(String s, String s2, String s3)
                {
                    if (listener != null)
                    {
                        listener.onFailed(s);
                    }
                    // The listener receives every error code first. Only code "1013" also opens
                    // the error page, which requires context to be an Activity for the transition.
                    if (s.equalsIgnoreCase("1013"))
                    {
                        Intent intent = new Intent(context, OblavexErrorPageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }

                @Override
                public void onSuccess2(Object result)
                {
                    OblavexData data = (OblavexData) result;

                    // Logged-in users, and posts whose acl flag is true, continue to the details
                    // step. Anyone else goes to the login screen, which receives showError and the
                    // post.
                    if (KlUtils.isUserLoggedIn(context) || data.acl)
                    {
                        onOblavexDetailsFound(context, data, mUid, utmCampaign, utmMedium, from, listener);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("showError", true);
                        intent.putExtra("extra_oblavex_data", data);
                        context.startActivity(intent);
                    }
                }
            });
        }
        else if (link.startsWith("appeal-"))
        {

        }
        else if (link.startsWith("addEditOblavex"))
        {

        }
        else if (link.equalsIgnoreCase("login") || link.equalsIgnoreCase("login"))
        {

        }
        else if (link.contains("login"))
        {

        }
        else if (link.equalsIgnoreCase("verifyEmail") || link.contains("verifyEmail"))
        {

            // The token is read from the query, not from the path, and is passed on even when
            // absent.
            String emailToken = uri.getQueryParameter("emailToken");
            PostRegistrationActivity.launchWithEmailToken(context, emailToken);
        }
        else if (link.startsWith("unsubscribe-") || link.startsWith("notificationsetting"))
        {

        }
        else if (link.startsWith("s/"))
        {
            // Search /s/KEYWORDS
            String[] keySplit = link.split("/", 3);
            // With limit 3, "s/cats" gives ["s","cats"], a keyword search with no tags.
            // "s/cats/t/x" gives keyword "cats" and tags "x", as a t/ link passes them.
            if (keySplit.length < 3 && keySplit[1] != null)
            {
                // With limit 3, a link such as "s/cats" splits into two parts, so only the keyword
                // is searched.
                performSearch(context, keySplit[1], "");
            }
            else
            {
                // For "s/cats/t/x/t/y" the third part "t/x/t/y" loses only its leading "t/", which
                // gives the tags "x/t/y".
                performSearch(context, keySplit[1], keySplit[2].replaceFirst("^t/", ""));
            }
        }
        else if (link.startsWith("search-"))
        {
            // A tag query "a,b:c" becomes "a/t/b:c" after the first replace and "a/t/b/c" after
            // the second, the same tag path shape that t/ links use.
            if (uri.getQueryParameter("tag") != null)
            {
                String tags = uri.getQueryParameter("tag").replaceAll(",", "/t/").replaceAll(":", "/");
                performSearch(context, "", tags);
            }
            else
            {
                // "search-cats" splits at the first dash into keyword "cats".
                String[] split = link.split("-", 2);
                performSearch(context, split[1], "");
            }
        }
        else if (link.startsWith("t/"))
        {
            // Tags search t/TAG1/t/TAG2
            String[] tagSplit = link.split("/", 2);
            // "t/x/t/y" keeps everything after the first slash, "x/t/y", as the tag path.
            performSearch(context, "", tagSplit[1]);
        }
        else
        {
            // View user profile for link.
            UserData mUser = new UserData();
            String klidurl = "";
            // For "someuser/post-1" the username is "someuser" and klidurl is "post-1". Without a
            // slash, klidurl stays empty.
            if (link.contains("/"))
            {
                // Username followed by a sub-path.
                String[] split = link.split("/", 2);
                mUser.username = split[0];
                klidurl = split[1];
            }
            else
            {
                mUser.username = link;
            }
            getUserDetails(mUser, klidurl, context);
        }

    }

    /**
     * With no stored user id, related items are loaded and handed to the listener, and no screen
     * is launched here. With a user id, the listener gets null and the details screen opens at
     * once.
     */
    private static final void onOblavexDetailsFound(Context context, OblavexData data, String mUid, String utmCampaign, String utmMedium, String from, DeeplinkResultListener listener)
    {
        if (KlUtils.isEmpty(mUid))
        {
            OblavexRestClient api = new OblavexRestClient(context);
            api.loadRelatedKloojjes(0, data, utmCampaign, utmMedium, from, new RestCallback()
            {
                @Override
                public void onError(String errorCode, String errorMessage, String errorDetails)
                {
                    if (listener != null)
                    {
                        listener.onFailed(errorCode);
                    }
                }

                @Override
                public void onSuccess2(Object result)
                {
                    if (listener != null)
                    {
                        listener.onSuccess(result);
                    }
                }
            });
        }
        else
        {
            if (listener != null)
            {
                listener.onSuccess(null);
            }
            data.positionInAdapter = -1;
            KlDetailsActivity.launchFromFeed((BaseOblavexActivity)context, data, 103, true);
        }
    }

    /**
     * Performs search operation on home screen.
     *
     * @param context context
     * @param keywords search text
     * @param tags hashtags
     */
    private static void performSearch(Context context, String keywords, String tags)
    {
        // The context must be a BaseOblavexActivity.
        FeedScreenActivity.launchWithSearch((BaseOblavexActivity)context, keywords, tags);
    }
}
