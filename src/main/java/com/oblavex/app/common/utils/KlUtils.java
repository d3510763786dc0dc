/*
 * Groups static helpers used across the app: image and video size math, dp and pixel conversion,
 * SMS intents, URL and query parsing, view-count text, random ids, social sign-up maps, keyboard,
 * status bar, toolbar and orientation control, audio muting and feed item preparation. Most
 * methods stand alone. Several read the logged-in user's values through the KlUserPref singleton,
 * and scrollToView depends on the private recursive offset walker. A few methods post work to a
 * view, so their effect lands after the current layout pass. Three nested comparators order feed
 * items and search suggestions.
 */
package com.oblavex.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ScrollView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblavex.app.R;
import com.oblavex.app.player.PlayerFragment;
import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.common.widget.searchview.SuggestResultList;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.DeviceData;
import com.oblavex.app.domain.bean.fb.FBUserInfo;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class.
 */

public final class KlUtils {
    /**
     * Regex prefix for the character before a query key: '?' for the first parameter, '&' for
     * later ones.
     */
    private static final String URL_REGEX_PART1 = "[?&]";
    //(value after '=' is captured in group 1)
    private static final String URL_REGEX_PART2 = "=([^&#]*)";
    private static final String TAG = KlUtils.class.getSimpleName();
    private static final String LESS_THAN_HUNDRED_MINUTES_FORMAT = "mm:ss";
    private static final String HUNDRED_MINUTES_FORMAT = "mmm:ss";
    /**
     * One shared generator for the analytics GUID parts, so repeated calls don't each create and
     * seed a new Random.
     */
    private static final Random RANDOM = new Random();

    /*
    For user views format.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        // Each key is the lower bound of its suffix's range; formatUserViews uses floorEntry to
        // pick the largest key that is not above the value.
        suffixes.put(1_000L, "k views");
        suffixes.put(1_000_000L, "M  views");
        suffixes.put(1_000_000_000L, "G  views");
        suffixes.put(1_000_000_000_000L, "T  views");
        suffixes.put(1_000_000_000_000_000L, "P  views");
        suffixes.put(1_000_000_000_000_000_000L, "E  views");
    }

    /**
     * private construct to restrict Instantiation
     */
    private KlUtils() {
    }

    /**
     * Calculates the dimension to fit the outerDimension while maintaining the aspect ratio.
     *
     * @param width          the width to modify
     * @param height         the height to modify
     * @param outerWidth     the width of the outer dimension to fit
     * @param outerHeight    the height of the outer dimension to fit
     * @return the size to scale the original dimension to
     */
    public static final int[] calculateAspectRatioFit(int width, int height, int outerWidth, int outerHeight) {
        int destHeight;
        int destWidth;

        // The smaller of the two scale factors keeps both sides inside the outer box. Example:
        // 1920x1080 into 800x800 gives ratioX 0.4167 and ratioY 0.7407, so ratio is 0.4167 and the
        // result is 800x450.
        float ratioX = (float) outerWidth / width;
        float ratioY = (float) outerHeight / height;
        float ratio = Math.min(ratioX, ratioY);

        destWidth = Math.round(width * ratio);
        destHeight = Math.round(height * ratio);
        return new int[]{destWidth, destHeight};
    }

    /**
     * Rescales the width to the given height while keeping the aspect ratio.
     * @param width the width to modify
     * @param Height the height to use
     * @return the rescaled width and the height
     */
    public static final int[] rescaleWithHeight(int width, int height, int Height) {

        /*Width must be an even number*/
        if (width % 2 != 0) {
            // Rounding up to an even number happens before the gcd, so a 1279x720 input is handled
            // as 1280x720.
            width++;
        }

        /*Height must be an even number*/
        if (height % 2 != 0) {
            height++;
        }

        //find the lowest terms. This will ensure we always get the same number of resolutions.
        int gcd = gcd(width, height);

        // Dividing by the gcd reduces the ratio to lowest terms. Example: 1280x720 with Height 360
        // has gcd 80, giving 16:9; ratio is 360 / 9 = 40, so the width becomes 640 and the result
        // is [640, 360]. A width and height of both 0 give a gcd of 0, and this division throws
        // ArithmeticException.
        int modWidth = width / gcd;
        int modHeight = height / gcd;
        float ratio = (float) Height / (float) modHeight;
        width = Math.round(ratio * (float) modWidth);

        // The returned height is exactly Height; only the width is derived.
        return new int[]{width, Math.round(Height)};
    }

    private static int gcd(int width, int height) {
        // Euclid's algorithm recurses with (height, width % height) until the second value is 0.
        // Example: gcd(1280, 720) → gcd(720, 560) → gcd(560, 160) → gcd(160, 80) → gcd(80, 0) =
        // 80.
        return (height != 0) ? gcd(height, width % height) : width;
    }

    public static final Intent createSMSIntent(String body, String subject, String number) {
        // Normalises the separators first; an empty or blank number becomes null here.
        number = getSeparatedPhoneNumbers(number);
        Intent smsIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsIntent = new Intent(Intent.ACTION_SENDTO);  // Need to use SendTo for KitKat+
            // With no number the URI is just "smsto:", which leaves the recipient for the user to
            // pick.
            smsIntent.setData(Uri.parse("smsto:" + (isEmpty(number) ? "" : number)));
        } else {
            smsIntent = new Intent(Intent.ACTION_VIEW);
            // Before KitKat the messaging app is opened by MIME type, and the recipient goes in an
            // "address" extra that is left out when there is no number.
            smsIntent.setType("vnd.android-dir/mms-sms");
            if (number != null) {
                smsIntent.putExtra("address", number);
            }
        }
        smsIntent.putExtra("sms_body", body);
        smsIntent.putExtra("sms_subject", subject);
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return smsIntent;
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value instead of truncating: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * This method enable or disable AppBar toolbar scrolling state
     *
     * @param enableToolBarScroll
     * @param mCollapsingToolbarLayout
     * @param mAppBarLayout
     */
    public static void enableAppBarToolBarScroll(boolean enableToolBarScroll, CollapsingToolbarLayout mCollapsingToolbarLayout, AppBarLayout mAppBarLayout) {
        // Both views are needed; if either is missing, nothing changes.
        if (mCollapsingToolbarLayout == null || mAppBarLayout == null) return;

        // The cast expects the collapsing toolbar to sit directly in an AppBarLayout, and the app
        // bar further down to sit directly in a CoordinatorLayout.
        AppBarLayout.LayoutParams toolBarParams = (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
        toolBarParams.setScrollFlags(enableToolBarScroll ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED :
                0);
        // Setting the params back makes the view apply the changed flags.
        mCollapsingToolbarLayout.setLayoutParams(toolBarParams);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) mAppBarLayout
                .getLayoutParams();
        // A null behavior leaves the app bar with no scroll handling, so it stays in place while
        // the content scrolls.
        appBarParams.setBehavior(enableToolBarScroll ? new AppBarLayout.Behavior() : null);
        mAppBarLayout.setLayoutParams(appBarParams);
    }


    /**
     * extract the oblavex_text query parameter from an url
     *
     * @param uri
     */
    public static String extractQueryParam(String uri) {
        Uri myUri = Uri.parse(uri);
        // Returns the decoded value of the first oblavex_text parameter, or null when there is
        // none.
        return myUri.getQueryParameter("oblavex_text");
    }

    /**
     * extract url from string
     *
     * @param string
     */
    public static ArrayList<String> extractUrlFromString(String string) {

        // Null or empty input gives null, while text with no links gives an empty list, so callers
        // must handle both.
        if (TextUtils.isEmpty(string)) return null;

        String[] arr = string.split(" ");
        ArrayList<String> arrayList = new ArrayList<>();
        for (String strTemp : arr) {
            if (URLUtil.isHttpsUrl(strTemp) || URLUtil.isHttpUrl(strTemp)) {
                arrayList.add(strTemp);
            }
        }
        return arrayList;
    }

    /**
     * fill fb user info into the sign up hashmap
     *
     * @param data
     * @param signUpHashMap
     */
    public static HashMap<String, Object> fillFacebookInfoToMap(FBUserInfo data, HashMap<String, Object> signUpHashMap) {
        // Builds the inner profile map from the Facebook fields; picture.data.url is dereferenced,
        // so the picture object must be present.
        HashMap<String, Object> socialData = new HashMap<>(13);
        socialData.put("id", data.id);
        socialData.put("name", data.name);
        socialData.put("email", data.email);
        socialData.put("first_name", data.first_name);
        socialData.put("last_name", data.last_name);
        socialData.put("timezone", data.timezone);
        socialData.put("link", data.link);
        socialData.put("picture", data.picture.data.url);
        socialData.put("gender", data.gender);
        socialData.put("verified", data.verified);
        socialData.put("thumbnail", data.thumbnail);
        socialData.put("accessToken", data.accessToken);
        socialData.put("socialType", "facebook");

        // The result nests as signUpHashMap["socialData"] = {socialType, socialData: {...}}, so
        // socialType appears at both levels.
        HashMap<String, Object> socialDataWithType = new HashMap<>(2);
        socialDataWithType.put("socialType", "facebook");
        socialDataWithType.put("socialData", socialData);

        // The caller's map is changed in place and returned, and any earlier socialData entry is
        // replaced.
        signUpHashMap.put("socialData", socialDataWithType);
        return signUpHashMap;
    }

    /**
     * fill google account info, including profile picture and thumbnail urls,
     * into the sign up hashmap
     *
     * @param gsa
     * @param accessToken
     * @param signUpHashMap
     */
    public static HashMap<String, Object> fillGoogleAccountInfoToMap(GoogleSignInAccount gsa, String accessToken, HashMap<String, Object> signUpHashMap) {

        HashMap<String, Object> socialData = new HashMap<>(13);
        socialData.put("id", gsa.getId());
        socialData.put("name", gsa.getDisplayName());
        socialData.put("email", gsa.getEmail());
        socialData.put("first_name", gsa.getGivenName());
        socialData.put("last_name", gsa.getFamilyName());
        // Both picture URLs share this base and differ only in the sz value: 50 for the picture
        // and the configured profile image height for the thumbnail. getPhotoUrl must not be null
        // here.
        final String urlPhoto = gsa.getPhotoUrl().toString() + "?sz=";
        socialData.put("picture", urlPhoto + "50");
        socialData.put("thumbnail", urlPhoto + AppSettingsData.jsonObjFeeder.get("userProfileImageHeight"));
        socialData.put("accessToken", accessToken);
        socialData.put("socialType", "google");

        HashMap<String, Object> socialDataWithType = new HashMap<>(2);
        socialDataWithType.put("socialType", "google");
        socialDataWithType.put("socialData", socialData);

        // As with Facebook, the caller's map is changed in place and returned.
        signUpHashMap.put("socialData", socialDataWithType);
        return signUpHashMap;
    }

    /**
     * format count value to string
     * eg. 5435 returns== 5.4k views
     *
     * @param value the view count
     * @return String : formatted string
     */
    public static String formatUserViews(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatUserViews(Long.MIN_VALUE + 1);
        // A negative value is formatted as its magnitude with a leading '-'. Long.MIN_VALUE is
        // raised by one first, because negating it overflows back to itself.
        if (value < 0) return '-' + formatUserViews(-value);
        if (value < 1000) return Long.toString(value) + " views"; //deal with easy case

        // floorEntry returns the largest threshold that is not above value; value is at least 1000
        // here, so an entry always exists.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one decimal digit. Example: 5435 with
        // threshold 1000 gives 5435 / 100 = 54, shown as 5.4k views; 123456 gives 1234, which is
        // 100 or more, so it shows as 123k views.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only below 10 of the unit, and only when that digit is not zero: 5000
        // gives 50, and 5.0 equals 5, so the text is 5k views.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * @return random guid string
     */
    public static String generateGuid() {
        UUID uuid = UUID.randomUUID();
        // Standard 36-character form: 32 hex digits in five groups separated by dashes.
        return uuid.toString();

    }

    /**
     * this guid is used in google analytics
     */
    public static String generateGuidForAnalytics() {
        // Joins eight random parts, grouped 2-1-1-1-3 with dashes between the groups.
        return generateRandomS4() + generateRandomS4() + "-" + generateRandomS4() + "-" + generateRandomS4() + "-" +
                generateRandomS4() + "-" + generateRandomS4() + generateRandomS4() + generateRandomS4();
    }

    public static String generateRandomS4() {
        // Returns a random value from 0 to 0xFFFF as lowercase hex; toHexString does not pad, so a
        // part can be 1 to 4 characters long.
        return Integer.toHexString(RANDOM.nextInt(0x10000));
    }

    /**
     * Walks up from child and adds each view's left and top, which are relative to its own parent,
     * until the parent is mainParent; the sum is the child's position inside mainParent.
     * mainParent must be an ancestor, because each parent is cast to ViewGroup.
     */
    private static void getDeepChildOffset(final ViewGroup mainParent,
                                           final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup,
                accumulatedOffset);
    }

    public static String getDeviceId() {

        DeviceData objDeviceData = KlSingleton.getInstance().getObjDeviceData();
        // The result has the form <userId>_<os>_<osVersion>; a missing user id is joined as the
        // text "null".
        return KlUserPref.getInstance(FacebookSdk.getApplicationContext()).getString(KlUserPref.PrefKey.USER_ID) + "_" + objDeviceData.getOs() + "_" + objDeviceData.getOsVersion();
    }

    public static String getDomainFromUrl(String url) {
        // Falls back to an empty string when the URL can't be parsed.
        String domainName = "";
        try {
            domainName = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return domainName;
    }

    public static String getErrorMessage(Context context, String key) {
        // The MESSAGE setting is parsed as a JSON object that maps error keys to message texts.
        HashMap<String, String> error = getObjectFromJson(KlAppSettingsPref.getInstance(context).getString(KlAppSettingsPref.Key.MESSAGE), HashMap.class);

        if (error != null && error.containsKey(key)) {
            return String.valueOf(error.get(key));
        }

        // Used when the settings hold no message JSON or it lacks the key.
        return context.getResources().getString(R.string.generic_error_message);
    }

    /**
     * Convert string to json object.
     */
    public static JsonObject getJsonFromString(String response) {
        // Throws if the text is not a JSON object.
        return new JsonParser().parse(response).getAsJsonObject();
    }

    /**
     * Parse oblavex id from path passed.
     */
    public static String getOblavexIdFromPath(String pathSegment) {
        if (pathSegment != null) {
            // Removes every "k/" and then keeps the last five dash-separated pieces. Example:
            // "k/my-trip-a1b2-c3d4-e5f6-a7b8-c9d0" gives "a1b2-c3d4-e5f6-a7b8-c9d0". A null path
            // or fewer than five pieces gives null.
            pathSegment = pathSegment.replaceAll("k/", "");
            String[] splitArray = pathSegment.split("-");
            if (splitArray.length >= 5) {
                StringBuilder builder = new StringBuilder();
                builder.append(splitArray[splitArray.length - 5]).append("-")
                        .append(splitArray[splitArray.length - 4]).append("-")
                        .append(splitArray[splitArray.length - 3]).append("-")
                        .append(splitArray[splitArray.length - 2]).append("-")
                        .append(splitArray[splitArray.length - 1]);
                return builder.toString();
            }
        }

        return null;
    }

    public static final <T> T getObjectFromJson(String json, Class<T> typeOf) {
        // Creates a new Gson on each call; typeOf is a raw class, so generic element types are not
        // captured.
        Gson gson = new Gson();
        return gson.fromJson(json, typeOf);
    }

    public static final String getRandomDefaultImageName() {
        // Picks uniformly from DEFAULT_IMAGES, which must not be empty.
        return KlConstants.DEFAULT_IMAGES[new Random().nextInt(KlConstants.DEFAULT_IMAGES.length)];
    }

    public static int getScreenHeight() {
        // Reads the system display metrics, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static String getSeparatedPhoneNumbers(String phoneNumber) {
        if (!isEmpty(phoneNumber)) {
            // One manufacturer, matched without regard to case, gets ',' and all others get ';'.
            // Both ';' and ',' in the input are rewritten to it, so "111;222,333" becomes
            // "111;222;333" on the ';' path.
            char separator = (Build.MANUFACTURER.equalsIgnoreCase("samsung")) ? ',' : ';';
            phoneNumber = phoneNumber.replace(';', separator).replace(',',
                    separator);
            return phoneNumber;
        }
        // Null or blank input gives null.
        return null;
    }

    /**
     * get utm query params according to where this method is used
     *
     * @param actionType
     * @param user
     */
    public static String getUtmParam(Context context, String actionType, HashMap<String, Object> user) {

        KlUserPref klUserPref = KlUserPref.getInstance(context);
        String uid = null;

        if (klUserPref != null) {
            uid = klUserPref.getString(KlUserPref.PrefKey.USER_ID);
        }

        // actionType must not be null, because switching on a null String throws
        // NullPointerException. Only the three share cases build a query; every other value gives
        // an empty string.
        switch (actionType) {
            case "setUtm":
                return "";

            case "copyUrl":
                String nonLoginCopyUrl = "?utm_source=" + uid + "&utm_medium=copyurl&utm_campaign=link"; /*uid param if user is not login, or is anonymous*/

                // The query carrying the stored uid is returned only when that uid is empty; a
                // non-empty uid gets the fixed copyurl query.
                return isEmpty(uid) ? nonLoginCopyUrl : "?utm_source=copyurl&utm_medium=link&utm_campaign=link";

            case "socialShare":
                // Reads utm_param and sid from user, so user must not be null for this case.
                String nonLoginGetUtm = "?utm_source=" + uid + "&utm_medium=" + user.get("utm_param") + "&utm_campaign=link" + "&uid=" + uid + "&sid=" + user.get(
                        "sid");
                return isEmpty(uid) ? nonLoginGetUtm : "?utm_source=copyurl&utm_medium=link&utm_campaign=link";

            case "socialShareSms":
                // This variant has no leading '?' and takes its uid parameter from the user map
                // rather than from the stored value.
                String nonLoginSmsUrl = "utm_source=" + uid + "&utm_medium=" + user.get("utm_provider") + "&utm_campaign=text" + "&uid="
                        + user.get("uid") + "&sid=" + user.get("sid");/*uid param if user is not login, or is anonymous*/

                return isEmpty(uid) ? nonLoginSmsUrl : "?utm_source=copyurl&utm_medium=link&utm_campaign=link";
            case "openUrl":
                return "";
            case "embedOblavexSeo":
                return "";

            default:
                return "";

        }

    }

    /**
     * Returns utm value depending upon param key.
     */
    public static String getUtmSearchParams(String oblavexUrl, String paramKey) {
        // paramKey goes into the regex unescaped. Example: key utm_medium on
        // "...?utm_source=abc&utm_medium=link#top" matches "&utm_medium=link" and returns "link".
        // The value stops at '&' or '#' and is not URL-decoded.
        String utmSearchQueryKey = URL_REGEX_PART1 + paramKey + URL_REGEX_PART2;
        Pattern p = Pattern.compile(utmSearchQueryKey);
        Matcher m = p.matcher(oblavexUrl);
        // Only the first match is returned; a missing key gives null.
        return m.find() ? m.group(1) : null;
    }

    /**
     * handle toolbar scrolling state
     *
     * @param toolbarLayout
     * @param appBarLayout
     * @param recyclerView
     */
    public static void handleToolBarScrollingState(final CollapsingToolbarLayout toolbarLayout, final AppBarLayout appBarLayout, final RecyclerView recyclerView) {
        // Any missing view or adapter makes this call do nothing.
        if (toolbarLayout == null || appBarLayout == null || recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        // Posting delays the check until after the pending layout, when the visible positions are
        // known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Expects a LinearLayoutManager.
                final int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                final int itemCount = recyclerView.getAdapter().getItemCount();
                // Scrolling stays on only while the last item is not fully visible. Example: 3
                // items all on screen give position 2 == 3 - 1, so scrolling is turned off. An
                // empty list gives NO_POSITION (-1) == 0 - 1, which also turns it off.
                final boolean enableScrolling = lastCompletelyVisibleItemPosition != itemCount - 1;
                enableAppBarToolBarScroll(enableScrolling, toolbarLayout, appBarLayout);
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Any view in the window can supply the token; the content root is used so no focused view
        // is needed.
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideStatusBar(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later use immersive sticky mode, where the bars come back on a swipe and
            // then hide again by themselves.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Older versions have no sticky mode. This listener replaces any earlier one on the
            // view and, each time the status bar shows, sets the flags again after 3000 ms.
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-hide the status bar a while after it has become visible again
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            }
                        }, 3000);
                    }
                }
            });
        }
    }

    public static final boolean isDeeplinkRequired(Intent intent) {
        // True only when the intent carries a data URI that has a path.
        return intent != null && intent.getData() != null && intent.getData().getEncodedPath() != null;
    }

    public static boolean isEmpty(String value) {
        // Strings of only whitespace count as empty.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isUserLoggedIn(Context context) {
        // Login is judged from a stored user name, not from the user id.
        return !isEmpty(KlUserPref.getInstance(context).getString(KlUserPref.PrefKey.USER_NAME));
    }

    /**
     * lock screen orientation
     *
     * @param activity
     * @param isLock
     */
    public static void lockOrientation(Activity activity, boolean isLock) {
        if (isLock) {
            // USER_PORTRAIT still allows reverse portrait when the user's rotation settings permit
            // it.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public static String loggedInUSerId(Context context) {
        return KlUserPref.getInstance(context).getString(KlUserPref.PrefKey.USER_ID);
    }

    public static String loggedInUserBadgeName(Context context) {
        String badgeName = KlUserPref.getInstance(context).getString(KlUserPref.PrefKey.BADGE_NAME);
        // Null becomes an empty string, so callers can show the value directly.
        return (badgeName == null) ? "" : badgeName;
    }

    public static void muteAudio(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, -100 and 100 equal ADJUST_MUTE and ADJUST_UNMUTE; flags of 0
            // show no volume UI.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute?-100:100, 0);
        } else {
            // Older versions use the deprecated per-stream mute call.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    public static void muteAudioAndRememberState(Context context, boolean mute) {
        muteAudio(context, mute);
        // Saved after muting, so the stored flag follows the state that was applied.
        KlCommonDataPref.getInstance(context).put("media_muted_state", mute);
    }

    public static int pxToDp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 5 px at density 1.5 gives 3.33, returned as 3.
        return (int) (px / scale);
    }

    /**
     * remove attached player fragments
     *
     * @param mFragmentManager
     * @return true if any player fragment was removed
     */
    public static boolean removePlayerView(FragmentManager mFragmentManager) {
        boolean isRemoved = false;
        // Both removals share one transaction, which is committed only when something was found.
        // commit runs later, so the fragments are gone only after the manager executes it.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
      /*remove existing player fragment*/
        YouTubePlayerFragment youTubeFragment =
                (YouTubePlayerFragment) mFragmentManager.findFragmentByTag(YouTubePlayerFragment.class.getSimpleName());
        if (youTubeFragment != null) {
            transaction.remove(youTubeFragment);
            isRemoved = true;
        }
        // Fragments are looked up by their simple class name, so they must have been added with
        // that tag.
        PlayerFragment playerFragment = (PlayerFragment) mFragmentManager.findFragmentByTag(PlayerFragment.class.getSimpleName());

        if (playerFragment != null) {
            transaction.remove(playerFragment);
            isRemoved = true;
        }
        if (isRemoved) {
            transaction.commit();
        }
        return isRemoved;
    }

    /**
     * prepare a oblavex for add or reshare: keep the original as parentOblavex
     * if none is set, reset counts and make the logged in user its owner
     *
     * @param oblavexData
     */
    public static OblavexData resetOblavexForAddOrReshare(Context context, OblavexData oblavexData) {
        // Null input returns null.
        if (oblavexData == null)
            return null;
        // An existing parentOblavex is kept, so resharing a reshare still points at the first
        // parent.
        if (oblavexData.parentOblavex == null) {

            FeedParent parentOblavex = new FeedParent();

            // The parent id comes from id when it is not blank, and from _id otherwise.
            if (isEmpty(oblavexData.id)) {
                parentOblavex._id = oblavexData._id;
            } else {
                parentOblavex._id = oblavexData.id;
            }
            parentOblavex.userId = oblavexData.userId;
            parentOblavex.uUsername = oblavexData.uUsername;
            parentOblavex.userFullName = oblavexData.userFullName;
            parentOblavex.userPhotoUrl = oblavexData.userPhotoUrl;
            parentOblavex.acl = oblavexData.acl;
            parentOblavex.comments = oblavexData.comments;
            parentOblavex.oblavexUrl = oblavexData.oblavexUrl;
            // The parent copy is taken before the fields below are overwritten, so it keeps the
            // previous owner and comments.
            oblavexData.parentOblavex = parentOblavex;

        }

        // Like state, counts, comments and description are cleared so the item starts fresh.
        oblavexData.isLiked = false;
        oblavexData.commentCount = "0";
        oblavexData.shareCount = 0;
        oblavexData.likeCount = "0";
        oblavexData.comments = "";
        oblavexData.desc = "";

        KlUserPref klUserPref = KlUserPref.getInstance(context.getApplicationContext());
        // Ownership moves to the logged-in user from stored values; any value that was never
        // stored becomes null.
        oblavexData.userFullName = klUserPref.getString(KlUserPref.PrefKey.FULL_NAME);
        oblavexData.userId = klUserPref.getString(KlUserPref.PrefKey.USER_ID);
        oblavexData.userPhotoUrl = klUserPref.getString(KlUserPref.PrefKey.PHOTO_URL);
        oblavexData.oblavexOfLoggedinUser = true;
        oblavexData.uUsername = klUserPref.getString(KlUserPref.PrefKey.USER_NAME);

        return oblavexData;
    }

    /**
     * scroll to view
     *
     * @param scrollView
     * @param view
     */
    public static void scrollToView(ScrollView scrollView, View view) {

        Point childOffset = new Point();
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        // Only the vertical offset is used; the horizontal scroll stays at 0.
        scrollView.smoothScrollTo(0, childOffset.y);
    }

    public static void setBackgroundToView(Context context, View view, int drawable) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16, so older versions use the deprecated call.
            view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawable));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, drawable));
        }
    }

    public static void showAlertMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        // Shows the same short toast as showAlertMessage.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * show soft keyboard
     *
     * @param view
     */
    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first, since the input method shows only for the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public static void showStatusBar(View view) {
        // Clearing all flags also undoes every flag set by hideStatusBar.
        view.setSystemUiVisibility(0);
    }


    public static class SortByAddedWhen implements Comparator<OblavexData> {
        @Override
        public int compare(OblavexData lhs, OblavexData rhs) {
            // Ascending by starttime; equal start times compare as 0, so their order is left to
            // the sort.
            return (lhs.starttime - rhs.starttime);
        }
    }

    public static class SortByAlphbeticalOrder implements Comparator<SuggestResultList.SuggestResult> {
        @Override
        public int compare(SuggestResultList.SuggestResult lhs, SuggestResultList.SuggestResult rhs) {
            // Ascending by name, ignoring case.
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }

    /**
     * Sorts kloojjs by start time first, and if the start
     * times are same then by order they were added.
     */
    public static class SortByStartTime implements Comparator<OblavexData> {
        @Override
        public int compare(OblavexData lhs, OblavexData rhs) {
            int difference = lhs.starttime - rhs.starttime;
            // Equal start times fall back to timestamp, earliest first. Example: two items with
            // starttime 5 and timestamps 200 and 100 put the second item first.
            return difference == 0 ? Long.compare(lhs.timestamp, rhs.timestamp) : difference;
        }
    }
}
