/*
 * Holds the shared codes, keys and string values that the app's screens and requests must agree
 * on, grouped into nested holder classes and enums by use. Only the hashtag pattern is computed,
 * and it is compiled once when the class loads. The private constructor throws, so the class is
 * used only as a namespace for its static members. A value that travels between components, such
 * as a request code or an extra key, has to match on the sending and the receiving side, so
 * changing one constant changes both.
 */
package com.oblavex.app.common.utils;

import java.util.regex.Pattern;

/**
 * This class contains constants and static variables for Oblavex app.
 */
public final class KlConstants {

    private static final int DEFAULT_REQUEST_CODE = 100;
    /**
     * Each request code is a distinct value counting up from 101, one per screen; KlMetadataHelper
     * passes ADD_EDIT_REQUEST_CODE to AddEditActivity.start when it opens the add screen.
     */
    public static final int ADD_EDIT_REQUEST_CODE = 101;
    public static final int KDETAILS_REQUEST_CODE = 102;
    public static final int FEED_DETAILS_REQUEST_CODE = 103;
    public static final int PROFILE_REQUEST_CODE = 104;
    public static final int COMMENTS_REQUEST_CODE = 105;

    //Pattern for #tag text.
    public final static Pattern HASHTAG_PATTERN = Pattern
            .compile("#(([A-Za-z0-9_&-]+((?=:):)?)+)|#(?![^A-Za-z0-9_&-])");

    /**
     * The action string carries the app's package prefix, so any sender and receiver of it must
     * use this exact value.
     */
    public static final String ACTION_UPDATE_LOCAL_THUMBNAILS =
            "com.oblavex.app.UPDATE_LOCAL_THUMBS";

    /**
     * Keys for values stored with a request and read back by the receiver. EXTRA_ACTION_MODE and
     * EXTRA_SHOW_UPDATE_PROFILE do not use the extra_ prefix of the others, so their stored key
     * strings differ from their constant names.
     */
    public static final String EXTRA_OBLAVEX_ID = "extra_oblavex_id";
    public static final String EXTRA_ACTION_REQUIRED = "extra_action_required";
    public static final String EXTRA_OBLAVEX_DATA = "extra_oblavex_data";
    public static final String EXTRA_OBLAVEX_POS = "extra_oblavex_pos";
    public static final String EXTRA_OBLAVEX_LIST = "extra_oblavex_list";
    public static final String EXTRA_EMAIL_TOKEN = "extra_email_token";
    public static final String EXTRA_ACTION_MODE = "action_mode";
    public static final String EXTRA_COMMENT_DATA = "extra_comment_data";
    public static final String EXTRA_THUMBS_URL = "extra_thumbs_url";
    public static final String EXTRA_SHOW_UPDATE_PROFILE = "from_settings_update_profile";

    public static final int TUNE_UPDATE_INTERVAL = 300;
    private static final int A_SECOND = 1000;
    /**
     * Same expression as HASHTAG_PATTERN, held as a raw string. The first alternative matches '#'
     * followed by runs of letters, digits, '_', '&' or '-', each run optionally followed by one
     * ':', so "#fun:day" captures "fun:day" as group 1. The second alternative matches a '#' whose
     * next character is not outside that set; since a following tag character is already taken by
     * the first alternative, this in effect matches a lone '#' at the end of the text.
     */
    private static final String HASHTAG_REGEX =
            "#(([A-Za-z0-9_&-]+((?=:):)?)+)|#(?![^A-Za-z0-9_&-])";

    /**
     * Five bundled image file names; any code picking one by index must keep the index within 0 to
     * 4.
     */
    public static final String[] DEFAULT_IMAGES = new String[]{
            "defaultProfileImage_1.jpeg",
            "defaultProfileImage_2.jpeg",
            "defaultProfileImage_3.jpeg",
            "defaultProfileImage_4.jpeg",
            "defaultProfileImage_5.jpeg"
    };

    /**
     * Throws on every call, including one made through reflection, so no instance can ever exist.
     */
    private KlConstants () {
        throw new RuntimeException (KlConstants.class.getSimpleName () + " can not be instantiated");
    }

    /**
     * The constants are spelled in mixed case exactly as written, and name() and valueOf use these
     * exact spellings, so renaming one changes every string produced from or parsed into it.
     */
    public enum UploadStatus {
        waiting,
        completed,
        failed,
        suspended,
        inReview,
        published,
        inAdminReview
    }

    /**
     * UNKNOWN is declared first, so it has ordinal 0 and sorts before the named sources.
     */
    public enum OblavexSource {
        UNKNOWN, YOUTUBE, FACEBOOK, VIMEO, INSTAGRAM, K_CAM
    }

    public enum GroupAction {
        left, right
    }

    public static final class AppSettingsParams {
        public static final String APP = "app";
        public static final String APP_VALUE = "oblavex";

        public static final String F_MESSAGE = "message";
        public static final String F_UPGRADE = "upgrade";
        public static final String F_ANALYTICS = "analytics";
        public static final String F_MODULELOGGER = "moduleLogger";
        public static final String F_SEARCH_FILTER = "search_filter";
        public static final String F_FEEDER = "feeder";
        public static final String F_LOGIN = "login";
        public static final String FEATURE = "feature";
        public static final String PLATFORM = "platform";
        public static final String PLATFORM_VALUE = "mobile";
    }

    /**
     * Entries ending in '/' or '-' are prefixes that are followed by more text in a link; the
     * other entries are whole words. TO_PROFILE is the single character '@'.
     */
    public static final class Deeplink {
        public static final String TO_FEED = "feed";
        public static final String TO_REGISTER = "register";
        public static final String TO_FORGOT_PASSWORD = "forgotpassword";
        public static final String TO_RESETPASSWORD = "resetpassword";
        public static final String TO_LOGIN = "login";
        public static final String TO_EMAIL_VERIFICATION_TOKEN = "verifyEmail";
        /**
         * Has the same value as TO_LOGIN, so any lookup keyed on these strings cannot tell the two
         * apart.
         */
        public static final String TO_EMAIL_LOGIN_TOKEN = "login";
        public static final String TO_ADDEDIT = "addEditOblavex";
        public static final String TO_PROFILE = "@";
        public static final String TO_TAG = "t/";
        public static final String TO_SEARCH = "s/";
        public static final String TO_DETAILS = "k/";

        /**
         * These older prefixes use the '-' form, where TO_DETAILS and TO_SEARCH use "k/" and "s/".
         */
        public static final String OLD_TO_DETAILS = "oblavex-";
        public static final String OLD_TO_SEARCH = "search-";

        public static final String TO_DETAILS_APPEAL = "appeal-";
        public static final String TO_NOTIF_SETTINGS = "notificationsetting";

        public static final String TO_UNSUBSCRIBE = "unsubscribe-";
    }

    public static final class LoginType {
        public static final String UID_PWD = "normal";
        public static final String FB = "facebook";
        public static final String GOOGLE = "google";
    }

    public static final class RequestKey {
        public static final String EMAIL = "email";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String GENDER = "gender";
        public static final String BIRTHDAY = "birthday";
        public static final String ACCESS_TOKEN = "accessToken";
        public static final String SOCIAL_TYPE = "socialType";
        public static final String THUMBNAIL = "thumbnail";
        /**
         * The key string "userProfileImageHeight" differs from the constant name IMG_HEIGHT.
         */
        public static final String IMG_HEIGHT = "userProfileImageHeight";
    }

    public static final class ResStatus {
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
    }

    public static final class OblavexMode {
        public static final String ADD = "add";
        public static final String EDIT = "edit";
        public static final String RESHARE = "reshare";
        public static final String DELETE = "delete";
    }

    public static final class OblavexType {
        public static final String VIDEO = "video";
        public static final String IMAGE = "image";
        public static final String WEBPAGE = "webpage";
        public static final String RELATEDKLOOJJES = "relatedkloojjes";
        public static final String INAPPSEARCH = "inappsearch";
        public static final String DUMMY = "dummy";                  //dummy oblavex.
    }

    public static final class ContentType {
        public static final int OBLAVEX = 1;
        public static final int COMMENT = 2;
    }

    /**
     * These are ints 0 to 3, while OblavexMode uses strings for add, edit and delete, so values
     * from the two classes are not interchangeable.
     */
    public static final class ActionRequired {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int EDIT = 2;
        public static final int UPDATE = 3;
    }

    /**
     * The three permission names are package-private. Other packages reach them only through
     * LOGIN_PERMISSIONS, in the order email, public profile, birthday.
     */
    public static final class FbPermission {
        static final String PUBLIC_PROFILE = "public_profile";
        static final String EMAIL = "email";
        static final String USER_BIRTHDAY = "user_birthday";

        public static final String[] LOGIN_PERMISSIONS =
                {EMAIL, PUBLIC_PROFILE, USER_BIRTHDAY};
    }

    /**
     * These are plain ints, so any int is accepted wherever one of them is expected; callers must
     * keep to 0, 1 and 2.
     */
    public static final class PlayPauseButtonState {
        public static final int PAUSE = 0;
        public static final int PLAY = 1;
        public static final int REPLAY = 2;
    }

    public static final class LocalAction {

        public static final String SLIDE_NAVIGATION = "com.oblavex.app.slide_navigation";

    }
}
