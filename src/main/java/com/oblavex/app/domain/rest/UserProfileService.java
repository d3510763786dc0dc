/*
 * Wraps server methods for username checks, profile edits, email verification and password reset
 * in callback-style calls. Each public method builds a parameter map and passes it, with a server
 * method name, to the inherited callWithMapParam. The map usually holds the session value from
 * KlSingleton. A ResultListener then turns the raw string result into RestCallback.onSuccess2 or
 * onError. Most results are parsed from JSON into a bean whose status must equal "success";
 * otherwise its code and status become the error. verifyEmailToken is a chain: on a true result it
 * calls logout() and then the private verifyEmail, and that second call supplies the final success
 * value.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;

import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.BaseResultBean;
import com.oblavex.app.domain.bean.registration.RestrictedNameResponse;
import com.oblavex.app.domain.bean.registration.UpdateUserProfile;
import com.oblavex.app.domain.bean.registration.UserNameAvailable;
import com.oblavex.app.domain.bean.userinfo.ResetPassword;
import com.oblavex.app.domain.bean.userinfo.UserData;

import im.delight.android.ddp.ResultListener;

import java.util.HashMap;

public class UserProfileService extends BaseServerConnector {

    /**
     * Log tag used by every result log line here; it holds the simple class name.
     */
    private static final String TAG6 = UserProfileService.class.getSimpleName();

    public UserProfileService(Context context) {
        super(context);
    }

    /**
     * Asks the server whether username is usable for userId. A parsed UserNameAvailable with
     * status "success" goes to onSuccess2; any other status goes to onError.
     */
    public void checkUsernameAvailable(String username, String userId, final RestCallback callback) {
        // Initial capacity 3 rounds up to a table of 4 with a resize threshold of 3, so the three
        // entries below fit without rehashing.
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("username", username);
        hashMap.put("userId", userId);
        // The session value is read from KlSingleton when the map is built and is sent alongside
        // the request fields.
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());

        String methodName = "checkUsernameAvailable";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "Check user name available > Result : " + result);
                // An empty result skips parsing entirely and reports the fixed failure text in all
                // three error slots.
                if (!KlUtils.isEmpty(result)) {
                    UserNameAvailable nameAvailable = KlUtils.getObjectFromJson(result, UserNameAvailable.class);
                    // Comparing from the literal side keeps a null status on the error path
                    // instead of throwing.
                    if ("success".equals(nameAvailable.status)) {
                        callback.onSuccess2(nameAvailable);
                    } else {
                        // The numeric code becomes the first error string (code 2 gives "2"), and
                        // status fills both remaining slots.
                        callback.onError(String.valueOf(nameAvailable.code), nameAvailable.status, nameAvailable.status);
                    }
                } else if (callback != null) {
                    callback.onError("Verification of User name failed.", "Verification of User name failed.", "Verification of User name failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                // Errors from the call itself reach the caller unchanged, as the same three
                // strings.
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Sends every profile field in one call. bdate and gender go as the caller's strings, with no
     * formatting here.
     */
    public void updateUserProfile(String username, String userId, String firstname, String lastname,
                                  String gender, String bdate, boolean isFirstTime, String location, final RestCallback callback) {
        // Nine entries are put below. A capacity of 9 rounds up to a table of 16 with a threshold
        // of 12, so no rehash occurs.
        HashMap<String, Object> hashMap = new HashMap<>(9);
        hashMap.put("username", username);
        hashMap.put("userId", userId);
        hashMap.put("firstname", firstname);
        hashMap.put("lastname", lastname);
        hashMap.put("gender", gender);
        hashMap.put("bdate", bdate);
        // isFirstTime is autoboxed to Boolean because the map stores Objects.
        hashMap.put("isFirstTime", isFirstTime);
        hashMap.put("location", location);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());

        String methodName = "updateUserProfile";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "Update user profile > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    UpdateUserProfile updateUserProfile = KlUtils.getObjectFromJson(result, UpdateUserProfile.class);
                    if ("success".equals(updateUserProfile.status)) {
                        callback.onSuccess2(updateUserProfile);
                    } else {
                        callback.onError(String.valueOf(updateUserProfile.code), updateUserProfile.status, updateUserProfile.status);
                    }
                } else if (callback != null) {
                    callback.onError("Update profile name failed.", "Update profile name failed.", "Update profile name failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Uses the caller's map directly. A "sessionId" key is added to it, or overwritten if it
     * exists, so the caller's map still holds it after this call.
     */
    public void updateProfilePicture(HashMap<String, Object> hashMap, final RestCallback callback) {
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());
        String methodName = "updateProfilePicture";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "Update updateProfilePicture > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    // The reply has the same shape as a profile update and is read as an
                    // UpdateUserProfile.
                    UpdateUserProfile updateUserProfile = KlUtils.getObjectFromJson(result, UpdateUserProfile.class);
                    if ("success".equals(updateUserProfile.status)) {
                        callback.onSuccess2(updateUserProfile);
                    } else {
                        callback.onError(String.valueOf(updateUserProfile.code), updateUserProfile.status, updateUserProfile.status);
                    }
                } else if (callback != null) {
                    callback.onError("Update updateProfilePicture failed.", "updateProfilePicture failed.", "updateProfilePicture failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * token is final because the listener below reuses it for the follow-up verifyEmail call.
     */
    public void verifyEmailToken(final String token, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("token", token);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());

        String methodName = "verifyEmailToken";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "Verify Email token > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    // The result is read as a JSON boolean. Both null (unparseable) and false lead
                    // to the same failure message.
                    Boolean success = KlUtils.getObjectFromJson(result, Boolean.class);
                    if (success != null && success) {
                        // logout() runs first and then verifyEmail is sent with the same token and
                        // callback. This listener never calls onSuccess2 itself; the UserData from
                        // verifyEmail is what the caller receives.
                        logout();
                        verifyEmail(token, callback);
                    } else if (callback != null) {
                        callback.onError("Verification of Email id not done. Error occurred", "Email verification failed", "Verification of Email id not done. Error occurred");
                    }
                } else if (callback != null) {
                    callback.onError("Verification of Email id not done. Error occurred", "Email verification failed", "Verification of Email id not done. Error occurred");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Second step of verifyEmailToken. The token is sent as a single string argument through
     * callWithStringParam rather than as a map.
     */
    private void verifyEmail(String token, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(1);
        hashMap.put("token", token);

        String methodName = "verifyEmail";
        callWithStringParam(methodName, token, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "verifyEmail > Result : " + result);
                // The result is parsed into UserData and handed to onSuccess2 as the final success
                // value of the verifyEmailToken chain.
                UserData userData = KlUtils.getObjectFromJson(result, UserData.class);
                callback.onSuccess2(userData);
            }

            @Override
            public void onError(String s, String s1, String s2) {
                // Errors are logged under TAG6 before being forwarded.
                KlLog.d(TAG6, "verifyEmail > ERROR : " + s);
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Sends only the token, with no sessionId, and expects a ResetPassword bean whose status
     * decides success or error.
     */
    public void verifyEmailTokenResetPassword(String token, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(1);
        hashMap.put("token", token);

        String methodName = "verifyEmailTokenResetPassword";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "verifyEmailTokenResetPassword > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    ResetPassword resetPassword = KlUtils.getObjectFromJson(result, ResetPassword.class);
                    if ("success".equals(resetPassword.status)) {
                        callback.onSuccess2(resetPassword);
                    } else {
                        callback.onError(String.valueOf(resetPassword.code), resetPassword.status, resetPassword.status);
                    }
                } else if (callback != null) {
                    callback.onError("verifyEmailTokenResetPassword failed.", "verifyEmailTokenResetPassword failed.", "verifyEmailTokenResetPassword failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Asks the server to send a verification email carrying message to email. The reply is a JSON
     * boolean.
     */
    public void sendVerificationEmail(String message, String email, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("message", message);
        hashMap.put("email", email);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());

        String methodName = "sendVerificationEmail";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "sendVerificationEmail > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    Boolean success = KlUtils.getObjectFromJson(result, Boolean.class);
                    if (success != null && success) {
                        // On true the Boolean itself is passed to onSuccess2. On false or an
                        // unparseable reply, the fixed failure text is used.
                        callback.onSuccess2(success);
                    } else {
                        callback.onError("sendVerificationEmail failed.", "sendVerificationEmail failed.", "sendVerificationEmail failed.");
                    }
                } else if (callback != null) {
                    callback.onError("sendVerificationEmail failed.", "sendVerificationEmail failed.", "sendVerificationEmail failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Starts a password reset for email. redirectURL is forwarded to the server as given.
     */
    public void forgotPasswordUserNew(String email, String redirectURL, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("email", email);
        hashMap.put("redirectURL", redirectURL);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());

        String methodName = "forgotPasswordUserNew";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "forgotPasswordUserNew > Result : " + result);
                // The result is not parsed: any non-empty string counts as success and reaches
                // onSuccess2 as a raw String.
                if (!KlUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onSuccess2(result);
                    }
                } else if (callback != null) {
                    callback.onError("forgotPasswordUserNew failed.", "forgotPasswordUserNew failed.", "forgotPasswordUserNew failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Asks whether fullname is restricted for userId. A RestrictedNameResponse with status
     * "success" is passed to onSuccess2.
     */
    public void isRestrictedFullName(String fullname, String userId, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("fullname", fullname);
        hashMap.put("userId", userId);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());
        // The sent name must match the server-side method exactly. Its spelling differs from this
        // Java method's name, and changing it changes which server method is called.
        String methodName = "isResitrictedFullName";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "isResitrictedFullName > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    RestrictedNameResponse response = KlUtils.getObjectFromJson(result, RestrictedNameResponse.class);
                    if ("success".equals(response.status)) {
                        callback.onSuccess2(response);
                    } else {
                        callback.onError(String.valueOf(response.code), response.status, response.status);
                    }
                } else if (callback != null) {
                    callback.onError("isResitrictedFullName failed.", "isResitrictedFullName failed.", "isResitrictedFullName failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Sends only the session value. The reply is read as an UpdateUserProfile, like a profile
     * update.
     */
    public void removeProfilePicture(final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(1);
        hashMap.put("sessionId", KlSingleton.getInstance().getObjSession());
        String methodName = "removeProfilePicture";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "Remove profile pic > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    UpdateUserProfile updateUserProfile = KlUtils.getObjectFromJson(result, UpdateUserProfile.class);
                    if ("success".equals(updateUserProfile.status)) {
                        callback.onSuccess2(updateUserProfile);
                    } else {
                        callback.onError(String.valueOf(updateUserProfile.code), updateUserProfile.status, updateUserProfile.status);
                    }
                } else if (callback != null) {
                    callback.onError("Removal of profile pic failed.", "Removal of profile pic failed.", "Removal of profile pic failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }

    /**
     * Sends userId and newPassword without a sessionId. The reply only needs the status and code
     * from BaseResultBean.
     */
    public void resetUserPassword(String id, String newPassword, final RestCallback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("userId", id);
        hashMap.put("newPassword", newPassword);
        String methodName = "resetUserPassword";
        callWithMapParam(methodName, hashMap, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                KlLog.d(TAG6, "resetUserPassword > Result : " + result);
                if (!KlUtils.isEmpty(result)) {
                    BaseResultBean updateUserProfile = KlUtils.getObjectFromJson(result, BaseResultBean.class);
                    if ("success".equals(updateUserProfile.status)) {
                        callback.onSuccess2(updateUserProfile);
                    } else {
                        callback.onError(String.valueOf(updateUserProfile.code), updateUserProfile.status, updateUserProfile.status);
                    }
                } else if (callback != null) {
                    callback.onError("resetUserPassword failed.", "resetUserPassword failed.", "resetUserPassword failed.");
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                if (callback != null) {
                    callback.onError(s, s1, s2);
                }
            }
        });
    }
}
