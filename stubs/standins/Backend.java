/*
 * Stand-in for the app's Meteor backend: the methods the app calls and the appSettings document, doing the real work
 * on in-memory collections (users, clips, comments, notifications and share requests, reports, analytics), seeded
 * from seed.json. Replies carry the fields the app reads.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** One DDP connection: who is logged in on it. */
    public static class Session {
        String userId;
    }

    /** A method error, sent as DDP's {error, reason}. */
    public static class MeteorError extends Exception {
        final String error;

        public MeteorError(String error, String reason) {
            super(reason);
            this.error = error;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("error", error);
            json.addProperty("reason", getMessage());
            json.addProperty("message", getMessage() + " [" + error + "]");
            json.addProperty("errorType", "Meteor.Error");
            return json;
        }
    }

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final JsonObject appSettings;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> clips = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, String> connections = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    /** The last link mailed to each address (verification and password reset), as a mail catcher keeps it. */
    private final Map<String, String> outbox = new LinkedHashMap<>();
    private final JsonArray flagOptions;
    private final JsonArray restrictedNames;
    private final JsonArray blockedDns;
    private final String mediaBaseUrl;

    /** @param mediaBaseUrl where the HTTP stand-in serves clip streams, for getContentData */
    public Backend(String mediaBaseUrl) {
        this.mediaBaseUrl = mediaBaseUrl;
        JsonObject seed = seed();
        appSettings = seed.getAsJsonObject("appSettings");
        flagOptions = seed.getAsJsonArray("flagOptions");
        restrictedNames = seed.getAsJsonArray("restrictedNames");
        blockedDns = seed.getAsJsonArray("blockedDns");
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            user.addProperty("password", digest(user.remove("password").getAsString()));
            users.put(str(user, "_id"), user);
        }
        for (JsonElement element : seed.getAsJsonArray("clips")) {
            JsonObject clip = element.getAsJsonObject();
            ownClip(clip, users.get(str(clip, "userId")));
            clips.put(str(clip, "_id"), clip);
        }
        for (JsonElement element : seed.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            JsonObject clip = clips.get(str(comment, "oblavexId"));
            JsonObject author = users.get(str(comment, "userId"));
            addComment(author, clip, str(comment, "comment"));
            notify(str(clip, "userId"), author, "notification", "commented on your clip", clip);
        }
        // what the seeded follows and shares would have written
        for (JsonObject user : users.values()) {
            for (JsonElement follower : user.getAsJsonArray("followers")) {
                notify(str(user, "_id"), users.get(follower.getAsString()), "notification", "started following you", null);
            }
        }
        for (JsonObject clip : clips.values()) {
            for (JsonElement target : clip.getAsJsonArray("sharedUserIds")) {
                notify(target.getAsString(), users.get(str(clip, "userId")), "pendingRequest",
                        "wants to share a clip with you", clip);
            }
        }
    }

    static JsonObject seed() {
        return new JsonParser().parse(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void mailVerification(JsonObject user) {
        outbox.put(email(user), "https://app.example/verifyEmail?emailToken=" + str(user, "emailToken"));
    }

    /** The last link mailed to the address, or null. */
    public synchronized String lastMailTo(String address) {
        return outbox.get(address);
    }

    /** What the last report was about (its contentData), or null before any report. */
    public synchronized JsonObject lastReportedContent() {
        return reports.isEmpty() ? null : reports.get(reports.size() - 1).getAsJsonObject("contentData").deepCopy();
    }

    /** The YouTube channel the user last asked to import, or null. */
    public synchronized String importedChannelOf(String email) {
        return str(byEmail(email), "importedChannel");
    }

    public synchronized JsonObject appSettings() {
        return appSettings.deepCopy();
    }

    /** Runs one method for the session; the result is the method's return value. */
    public synchronized JsonElement call(Session session, String method, JsonArray params) throws MeteorError {
        JsonObject p = params.size() > 0 && params.get(0).isJsonObject() ? params.get(0).getAsJsonObject()
                : new JsonObject();
        switch (method) {
            case "login": return login(session, p);
            case "createUser": return createUser(session, p);
            case "logout": session.userId = null; return null;
            case "getMeteorUser": return meteorUser(user(str(p, "uId")));
            case "verifyEmail": return verifyEmail(session, params.get(0).getAsString());
            case "verifyEmailToken": return verifyEmailToken(p);
            case "verifyEmailTokenResetPassword": return verifyResetToken(p);
            case "sendVerificationEmail": return sendVerificationEmail(p);
            case "forgotPasswordUserNew": return forgotPassword(p);
            case "resetUserPassword": return resetPassword(p);
            case "changeUserPassword": return changePassword(session, p);
            case "getUserDetails": return userDetails(p);
            case "updateUserProfile": return updateProfile(session, p);
            case "updateProfilePicture": return updatePicture(session, p);
            case "removeProfilePicture": return removePicture(session);
            case "checkUsernameAvailable": return usernameAvailable(p);
            case "isResitrictedFullName": return restrictedName(p);
            case "updateUserSocialProfile": return updateSocialLinks(session, p);
            case "getNotificationsSettings": return notificationSettings(me(session, p));
            case "updateNotificationsSettings": return updateNotificationSettings(session, p);
            case "importYoutubeChannel": return importChannel(session, p);
            case "addOblavex": return addClip(session, p);
            case "updateOblavex": return updateClip(session, p);
            case "deleteVideoOblavex": return deleteClips(session, p);
            case "getVideoOblavexById": return clipById(session, p);
            case "search": return search(session, p);
            case "getRelatedKloojjes": return related(p);
            case "getKloojjsSharedFromGivenUser": return sharedFromUser(session, p);
            case "addVKViews": return addView(p);
            case "likeOblavex": return likeClip(p);
            case "generateVKThumbnail": return thumbnail(p);
            case "getContentData": return contentData(p);
            case "checkOblavexShareWithUser": return checkShare(p);
            case "getFlagOptions": return ok(flagOptionsData());
            case "reportOblavexContent": reports.add(p); return ok(null);
            case "isDNSBlocked": return dnsBlocked(p);
            case "captureAnalyticsNew": analytics.add(p); return ok(null);
            case "addComment": return addCommentMethod(p);
            case "getComment": return commentsOf(p);
            case "editComment": return editComment(p);
            case "deleteComment": return deleteComment(p);
            case "likeComment": return likeComment(session, p);
            case "followUser": return follow(p);
            case "getUserListWhoLiked": return userList(session, p);
            case "getSharedUserList": return sharedUsers(p);
            case "getUserListEs": return userSearch(p);
            case "getHashTags": return hashTags(p);
            case "searchsuggest": return suggest(p);
            case "randomSearchSuggest": return randomSuggestion();
            case "getNotifications": return notificationsOf(session, p);
            case "insertUserConnection": return connect(session, p);
            default: throw new MeteorError("404", "Method '" + method + "' not found");
        }
    }

    // ---- accounts ----

    private JsonElement login(Session session, JsonObject p) throws MeteorError {
        JsonObject user;
        if (p.has("resume")) {
            user = byToken(str(p, "resume"));
            if (user == null) {
                throw new MeteorError("403", "You've been logged out by the server. Please log in again.");
            }
        } else if (p.has("user")) {
            JsonObject selector = p.getAsJsonObject("user");
            // A username must match exactly here, unlike Meteor's accounts-password, which falls
            // back to a case-insensitive match when no exact one exists; an email matches ignoring
            // case in both.
            user = selector.has("email") ? byEmail(str(selector, "email")) : byField("username", str(selector, "username"));
            if (user == null) {
                throw new MeteorError("403", "User not found");
            }
            if (!user.has("password")) {
                throw new MeteorError("403", "User has no password set");
            }
            // The stored password is the SHA-256 hex digest itself and is compared with the sent
            // digest as it is, where Meteor's accounts-password keeps a bcrypt hash of that digest
            // and checks the digest against it; the same digest logs in either way.
            if (!str(user, "password").equals(str(p.getAsJsonObject("password"), "digest"))) {
                throw new MeteorError("403", "Incorrect password");
            }
            if (!user.getAsJsonArray("emails").get(0).getAsJsonObject().get("verified").getAsBoolean()) {
                throw new MeteorError("2067", "Email not verified");
            }
        } else if (p.has("socialType")) {
            user = socialUser(p);
        } else {
            throw new MeteorError("400", "Unrecognized options for login request");
        }
        session.userId = str(user, "_id");
        JsonObject result = loginResult(user);
        if (p.has("socialType")) {
            result.addProperty("_id", str(user, "_id"));
            result.addProperty("photoUrl", str(user.getAsJsonObject("profile"), "photoUrl"));
            result.addProperty("username", str(user, "username"));
            result.addProperty("name", str(user.getAsJsonObject("profile"), "name"));
        }
        return result;
    }

    private JsonObject socialUser(JsonObject p) {
        JsonObject user = byEmail(str(p, "email"));
        if (user == null) {
            user = newUser("", str(p, "email"), null);
            JsonObject profile = user.getAsJsonObject("profile");
            profile.addProperty("name", str(p, "name"));
            profile.addProperty("photoUrl", str(p, "thumbnail"));
            user.getAsJsonArray("emails").get(0).getAsJsonObject().addProperty("verified", true);
        }
        JsonObject social = new JsonObject();
        social.addProperty("id", str(p, "id"));
        social.addProperty("accessToken", str(p, "accessToken"));
        user.add("services_" + str(p, "socialType"), social);
        return user;
    }

    private JsonElement createUser(Session session, JsonObject p) throws MeteorError {
        String email = str(p, "email");
        String username = str(p, "username");
        if (email == null || email.isEmpty()) {
            throw new MeteorError("400", "Need to set a username or email");
        }
        if (byEmail(email) != null) {
            throw new MeteorError("403", "Email already exists.");
        }
        // The clash check on the username is case-sensitive here, unlike Meteor's createUser,
        // which also refuses a username that differs from an existing one only in case.
        if (username != null && !username.isEmpty() && byField("username", username) != null) {
            throw new MeteorError("403", "Username already exists.");
        }
        JsonObject user = newUser(username == null ? "" : username, email, str(p.getAsJsonObject("password"), "digest"));
        mailVerification(user);
        // The account waits for its email to be verified (verifyEmail with the emailToken) before it can log in.
        throw new MeteorError("2066", "Verify your email address");
    }

    private JsonObject newUser(String username, String email, String passwordDigest) {
        JsonObject user = new JsonObject();
        String id = newId();
        user.addProperty("_id", id);
        user.addProperty("username", username);
        JsonArray emails = new JsonArray();
        JsonObject address = new JsonObject();
        address.addProperty("address", email);
        address.addProperty("verified", false);
        emails.add(address);
        user.add("emails", emails);
        if (passwordDigest != null) {
            user.addProperty("password", passwordDigest);
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("name", username);
        profile.addProperty("firstname", "");
        profile.addProperty("lastname", "");
        profile.addProperty("photoUrl", "");
        profile.addProperty("IsInternal", "false");
        profile.addProperty("status", 1);
        profile.addProperty("verificationStatus", 0);
        user.add("profile", profile);
        user.add("followers", new JsonArray());
        user.add("following", new JsonArray());
        user.addProperty("emailToken", newId());
        users.put(id, user);
        return user;
    }

    private JsonObject loginResult(JsonObject user) {
        String token = newId();
        // Login tokens are kept raw in a tokens array, where Meteor keeps a hash of each under
        // services.resume.loginTokens; a resume login still finds the user by the raw token it was
        // given.
        JsonArray tokens = user.has("tokens") ? user.getAsJsonArray("tokens") : new JsonArray();
        tokens.add(token);
        user.add("tokens", tokens);
        JsonObject result = new JsonObject();
        result.addProperty("id", str(user, "_id"));
        result.addProperty("token", token);
        JsonObject expires = new JsonObject();
        expires.addProperty("$date", System.currentTimeMillis() + 90L * 24 * 3600 * 1000);
        result.add("tokenExpires", expires);
        return result;
    }

    private JsonElement meteorUser(JsonObject user) {
        if (user == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        result.addProperty("_id", str(user, "_id"));
        result.addProperty("username", str(user, "username"));
        result.add("emails", user.get("emails").deepCopy());
        JsonObject profile = user.get("profile").deepCopy().getAsJsonObject();
        if (profile.has("bdate")) {
            JsonObject date = new JsonObject();
            date.add("$date", profile.get("bdate"));
            profile.add("bdate", date);
        }
        result.add("profile", profile);
        return result;
    }

    private JsonElement verifyEmailToken(JsonObject p) throws MeteorError {
        if (byField("emailToken", str(p, "token")) == null) {
            throw new MeteorError("2068", "Verify email link expired");
        }
        return new JsonPrimitive(true);
    }

    private JsonElement verifyEmail(Session session, String token) throws MeteorError {
        JsonObject user = byField("emailToken", token);
        if (user == null) {
            throw new MeteorError("2068", "Verify email link expired");
        }
        user.getAsJsonArray("emails").get(0).getAsJsonObject().addProperty("verified", true);
        user.getAsJsonObject("profile").addProperty("verificationStatus", 1);
        user.remove("emailToken");
        session.userId = str(user, "_id");
        JsonObject result = userData(user, null);
        JsonObject login = loginResult(user);
        result.add("token", login.get("token"));
        return result;
    }

    private JsonElement verifyResetToken(JsonObject p) {
        JsonObject user = byField("resetToken", str(p, "token"));
        if (user == null) {
            return fail("2069");
        }
        JsonObject result = ok(null);
        result.remove("data");
        result.addProperty("location", "resetpassword");
        result.addProperty("username", str(user, "username"));
        result.addProperty("email", email(user));
        result.addProperty("userId", str(user, "_id"));
        return result;
    }

    private JsonElement sendVerificationEmail(JsonObject p) {
        JsonObject user = byEmail(str(p, "email"));
        if (user != null) {
            user.addProperty("emailToken", newId());
            mailVerification(user);
        }
        return new JsonPrimitive(user != null);
    }

    private JsonElement forgotPassword(JsonObject p) throws MeteorError {
        JsonObject user = byEmail(str(p, "email"));
        if (user == null) {
            throw new MeteorError("1211", "No account uses this email address");
        }
        String token = newId();
        user.addProperty("resetToken", token);
        String link = str(p, "redirectURL") + "/resetpassword/" + token;
        outbox.put(email(user), link);
        return ok(new JsonPrimitive(link));
    }

    private JsonElement resetPassword(JsonObject p) {
        JsonObject user = user(str(p, "userId"));
        if (user == null) {
            return fail("1013");
        }
        user.addProperty("password", digest(str(p, "newPassword")));
        user.remove("resetToken");
        user.remove("tokens");
        return ok(null);
    }

    private JsonElement changePassword(Session session, JsonObject p) throws MeteorError {
        JsonObject user = me(session, p);
        if (user == null) {
            throw new MeteorError("403", "You must be logged in");
        }
        if (user.has("password") && !str(user, "password").equals(digest(str(p, "oldPassword")))) {
            throw new MeteorError("403", "Incorrect password");
        }
        user.addProperty("password", digest(str(p, "newPassword")));
        return ok(null);
    }

    // ---- profiles ----

    private JsonElement userDetails(JsonObject p) {
        JsonObject user = user(str(p, "uid"));
        if (user == null && str(p, "username") != null) {
            user = byUsername(str(p, "username"));
        }
        if (user == null) {
            return fail("1013");
        }
        return ok(userData(user, str(p, "fuid")));
    }

    private JsonObject userData(JsonObject user, String viewerId) {
        JsonObject profile = user.getAsJsonObject("profile");
        JsonObject data = new JsonObject();
        String id = str(user, "_id");
        data.addProperty("_id", id);
        data.addProperty("id", id);
        data.addProperty("username", str(user, "username"));
        data.addProperty("email", email(user));
        for (String field : new String[]{"name", "firstname", "lastname", "gender", "bdate", "photoUrl", "IsInternal",
                "badgeUrl", "badgeTitle"}) {
            if (profile.has(field)) {
                data.add(field, profile.get(field));
            }
        }
        data.add("status", profile.get("status"));
        data.add("verificationStatus", profile.get("verificationStatus"));
        data.addProperty("follow", user.getAsJsonArray("followers").size());
        data.addProperty("following", user.getAsJsonArray("following").size());
        int count = 0;
        for (JsonObject clip : clips.values()) {
            if (id.equals(str(clip, "userId"))) {
                count++;
            }
        }
        data.addProperty("kloojjs", count);
        data.addProperty("badge", str(user, "badge"));
        data.addProperty("badgeName", str(user, "badgeName"));
        data.addProperty("isFollowing", viewerId != null && contains(user.getAsJsonArray("followers"), viewerId));
        data.add("socialLinks", user.has("socialLinks") ? user.get("socialLinks").deepCopy() : new JsonObject());
        return data;
    }

    private JsonElement updateProfile(Session session, JsonObject p) {
        JsonObject user = me(session, p);
        if (user == null) {
            return fail("1013");
        }
        String username = str(p, "username");
        JsonObject other = username == null ? null : byUsername(username);
        if (other != null && other != user) {
            return fail("2063");
        }
        if (username != null) {
            user.addProperty("username", username);
        }
        JsonObject profile = user.getAsJsonObject("profile");
        for (String field : new String[]{"firstname", "lastname", "gender", "bdate"}) {
            if (p.has(field)) {
                profile.add(field, p.get(field));
            }
        }
        profile.addProperty("name", (str(profile, "firstname") + " " + str(profile, "lastname")).trim());
        return ok(new JsonPrimitive(str(user, "username")));
    }

    private JsonElement updatePicture(Session session, JsonObject p) {
        JsonObject user = me(session, p);
        if (user == null) {
            return fail("1013");
        }
        String photoUrl;
        if (p.has("base64img")) {
            photoUrl = str(user, "_id") + "-" + Integer.toHexString(str(p, "base64img").hashCode()) + ".jpg";
        } else {
            JsonElement social = p.get("socialData");
            photoUrl = social != null && social.isJsonObject() ? str(social.getAsJsonObject(), "thumbnail")
                    : social == null || social.isJsonNull() ? "" : social.getAsString();
        }
        user.getAsJsonObject("profile").addProperty("photoUrl", photoUrl);
        return ok(new JsonPrimitive(photoUrl));
    }

    private JsonElement removePicture(Session session) {
        JsonObject user = user(session.userId);
        if (user == null) {
            return fail("1013");
        }
        user.getAsJsonObject("profile").addProperty("photoUrl", "");
        return ok(new JsonPrimitive(""));
    }

    private JsonElement usernameAvailable(JsonObject p) {
        JsonObject other = byUsername(str(p, "username"));
        return ok(new JsonPrimitive(other == null || str(other, "_id").equals(str(p, "userId"))));
    }

    private JsonElement restrictedName(JsonObject p) {
        String name = str(p, "fullname").toLowerCase(Locale.ROOT);
        for (JsonElement word : restrictedNames) {
            if (name.contains(word.getAsString())) {
                return ok(new JsonPrimitive(false));
            }
        }
        return ok(new JsonPrimitive(true));
    }

    private JsonElement updateSocialLinks(Session session, JsonObject p) {
        JsonObject user = me(session, p);
        if (user == null) {
            return fail("1013");
        }
        user.add("socialLinks", p.get("socialLinks"));
        return ok(user.get("socialLinks"));
    }

    private JsonElement notificationSettings(JsonObject user) {
        if (user == null) {
            return fail("1013");
        }
        if (!user.has("notificationsSettings")) {
            JsonObject settings = new JsonObject();
            JsonArray rows = new JsonArray();
            String[] titles = {"Someone follows you", "Someone likes your clip", "Someone comments on your clip",
                    "Someone shares a clip with you"};
            for (int i = 0; i < titles.length; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(i + 1));
                row.addProperty("title", titles[i]);
                row.addProperty("sequenceno", i + 1);
                row.addProperty("enable", true);
                for (String channel : new String[]{"app", "email", "push"}) {
                    row.addProperty(channel, true);
                    row.addProperty("user" + Character.toUpperCase(channel.charAt(0)) + channel.substring(1), true);
                }
                rows.add(row);
            }
            settings.add("notificationsSettings", rows);
            settings.addProperty("globalEmail", true);
            settings.addProperty("globalApp", true);
            settings.addProperty("globalPush", true);
            user.add("notificationsSettings", settings);
        }
        return ok(user.get("notificationsSettings").deepCopy());
    }

    private JsonElement updateNotificationSettings(Session session, JsonObject p) {
        JsonObject user = me(session, p);
        if (user == null) {
            return fail("1013");
        }
        notificationSettings(user);
        JsonObject settings = user.getAsJsonObject("notificationsSettings");
        JsonElement changes = p.getAsJsonObject("notificationsSettings").get("notificationsSettings");
        for (JsonElement element : changes.getAsJsonArray()) {
            JsonObject change = element.getAsJsonObject();
            for (String global : new String[]{"globalApp", "globalEmail", "globalPush"}) {
                if (change.has(global)) {
                    boolean on = change.get(global).getAsBoolean();
                    settings.addProperty(global, on);
                    String channel = "user" + global.substring(6);
                    for (JsonElement row : settings.getAsJsonArray("notificationsSettings")) {
                        row.getAsJsonObject().addProperty(channel, on);
                    }
                }
            }
            if (change.has("id")) {
                for (JsonElement row : settings.getAsJsonArray("notificationsSettings")) {
                    if (str(row.getAsJsonObject(), "id").equals(str(change, "id"))) {
                        for (String channel : new String[]{"app", "email", "push"}) {
                            if (change.has(channel)) {
                                row.getAsJsonObject().add("user" + Character.toUpperCase(channel.charAt(0))
                                        + channel.substring(1), change.get(channel));
                            }
                        }
                    }
                }
            }
        }
        return ok(settings.deepCopy());
    }

    private JsonElement importChannel(Session session, JsonObject p) {
        JsonObject user = me(session, p);
        if (user == null) {
            return fail("1013");
        }
        user.addProperty("importedChannel", str(p, "channelUrl"));
        return ok(null);
    }

    // ---- clips ----

    private void ownClip(JsonObject clip, JsonObject owner) {
        clip.addProperty("id", str(clip, "_id"));
        clip.addProperty("userId", str(owner, "_id"));
        clip.addProperty("uUsername", str(owner, "username"));
        clip.addProperty("userFullName", str(owner.getAsJsonObject("profile"), "name"));
        clip.addProperty("userPhotoUrl", str(owner.getAsJsonObject("profile"), "photoUrl"));
        if (!clip.has("timestamp")) {
            clip.addProperty("timestamp", System.currentTimeMillis());
        }
        for (String counter : new String[]{"likeCount", "viewCount"}) {
            if (!clip.has(counter)) {
                clip.addProperty(counter, "0");
            }
        }
        if (!clip.has("commentCount")) {
            clip.addProperty("commentCount", "0");
        }
        if (!clip.has("acl")) {
            clip.addProperty("acl", true);
        }
        if (!clip.has("likes")) {
            clip.add("likes", new JsonArray());
        }
        if (!clip.has("sharedUserIds")) {
            clip.add("sharedUserIds", new JsonArray());
        }
        clip.add("tagpath", tagsOf(str(clip, "comments")));
        if (!clip.has("clientTagpath") || !clip.get("clientTagpath").isJsonArray()) {
            clip.add("clientTagpath", new JsonArray());
        }
        clip.addProperty("oblavexUrl", "https://www.app.example/k/" + slug(str(clip, "title")) + "-" + str(clip, "_id"));
    }

    private JsonElement addClip(Session session, JsonObject p) {
        JsonObject owner = user(str(p, "userId"));
        if (owner == null) {
            owner = user(session.userId);
        }
        if (owner == null) {
            return fail("1013");
        }
        JsonObject clip = p.getAsJsonObject("oblavex").deepCopy();
        if (str(clip, "_id") == null || str(clip, "_id").isEmpty()) {
            clip.addProperty("_id", UUID.randomUUID().toString());
        }
        clip.addProperty("timestamp", System.currentTimeMillis());
        for (String reset : new String[]{"likeCount", "viewCount", "commentCount", "likes"}) {
            clip.remove(reset);
        }
        clip.add("sharedUserIds", shareTargets(p));
        ownClip(clip, owner);
        JsonElement parent = clip.get("parentOblavex");
        if ("reshare".equals(str(clip, "kmode")) && parent != null && parent.isJsonObject()) {
            JsonObject original = clips.get(str(parent.getAsJsonObject(), "_id"));
            if (original == null) {
                original = clips.get(str(parent.getAsJsonObject(), "id"));
            }
            if (original != null) {
                original.addProperty("reshareCount", intOf(original, "reshareCount") + 1);
            }
        }
        clips.put(str(clip, "_id"), clip);
        for (JsonElement target : clip.getAsJsonArray("sharedUserIds")) {
            notify(target.getAsString(), owner, "pendingRequest", "wants to share a clip with you", clip);
        }
        return ok(view(clip, str(owner, "_id")));
    }

    /** The users a clip is shared with: the ids given, and the known users among the emails given. */
    private JsonArray shareTargets(JsonObject p) {
        Set<String> ids = new LinkedHashSet<>();
        for (String field : new String[]{"sharedUserIds", "sharedUserEmails"}) {
            JsonElement values = p.get(field);
            if (values != null && values.isJsonArray()) {
                for (JsonElement value : values.getAsJsonArray()) {
                    JsonObject user = field.equals("sharedUserIds") ? user(value.getAsString())
                            : byEmail(value.getAsString());
                    if (user != null) {
                        ids.add(str(user, "_id"));
                    }
                }
            }
        }
        JsonArray result = new JsonArray();
        for (String id : ids) {
            result.add(id);
        }
        return result;
    }

    private JsonElement updateClip(Session session, JsonObject p) {
        JsonObject changes = p.getAsJsonObject("oblavex");
        String id = str(changes, "_id") != null ? str(changes, "_id") : str(changes, "id");
        JsonObject clip = clips.get(id);
        String userId = str(p, "userId") != null ? str(p, "userId") : session.userId;
        if (clip == null) {
            return fail("1013");
        }
        if (!str(clip, "userId").equals(userId)) {
            return fail("1014");
        }
        for (String field : new String[]{"title", "comments", "commentsHtml", "acl", "starttime", "endtime",
                "thumbnail", "contentStatus", "socialTag"}) {
            if (changes.has(field)) {
                clip.add(field, changes.get(field));
            }
        }
        clip.add("tagpath", tagsOf(str(clip, "comments")));
        JsonArray shared = shareTargets(p);
        for (JsonElement target : shared) {
            if (!contains(clip.getAsJsonArray("sharedUserIds"), target.getAsString())) {
                notify(target.getAsString(), user(userId), "pendingRequest", "wants to share a clip with you", clip);
            }
        }
        clip.add("sharedUserIds", shared);
        clip.addProperty("shareCount", shared.size());
        return ok(view(clip, userId));
    }

    private JsonElement deleteClips(Session session, JsonObject p) {
        String userId = str(p, "userId") != null ? str(p, "userId") : session.userId;
        boolean deleted = false;
        for (JsonElement element : p.getAsJsonArray("oblavexIds")) {
            String id = str(element.getAsJsonObject(), "_id");
            JsonObject clip = clips.get(id);
            if (clip != null && str(clip, "userId").equals(userId)) {
                clips.remove(id);
                comments.removeIf(comment -> id.equals(str(comment, "oblavexId")));
                deleted = true;
            }
        }
        return deleted ? ok(null) : fail("1014");
    }

    private JsonElement clipById(Session session, JsonObject p) {
        JsonObject clip = clips.get(str(p, "videoOblavexId"));
        String viewer = idOrNull(p, "userId");
        if (viewer == null) {
            viewer = session.userId;
        }
        if (clip == null || !visible(clip, viewer)) {
            return fail("1013");
        }
        return ok(view(clip, viewer));
    }

    private boolean visible(JsonObject clip, String viewer) {
        return clip.get("acl").getAsBoolean() || (viewer != null && (viewer.equals(str(clip, "userId"))
                || contains(clip.getAsJsonArray("sharedUserIds"), viewer)));
    }

    /** A copy of the clip as one viewer sees it: isLiked set, the server's own fields left out. */
    private JsonObject view(JsonObject clip, String viewer) {
        JsonObject copy = clip.deepCopy();
        copy.addProperty("isLiked", viewer != null && contains(clip.getAsJsonArray("likes"), viewer));
        copy.addProperty("likeCount", String.valueOf(clip.getAsJsonArray("likes").size()));
        copy.remove("likes");
        copy.remove("sharedUserIds");
        copy.addProperty("shareCount", clip.getAsJsonArray("sharedUserIds").size());
        return copy;
    }

    private JsonElement search(Session session, JsonObject p) {
        // a logged-out visitor sends ouid "0": the viewer is then nobody
        String viewer = idOrNull(p, "ouid");
        if (viewer == null && !p.has("ouid")) {
            viewer = idOrNull(p, "userId");
        }
        if (viewer == null) {
            viewer = session.userId;
        }
        Set<String> words = new LinkedHashSet<>();
        String text = str(p, "searchText");
        if (text != null && !text.trim().isEmpty()) {
            words.add(text.trim().toLowerCase(Locale.ROOT).replace("#", ""));
            JsonElement synonyms = p.get("syn");
            if (synonyms != null && synonyms.isJsonArray()) {
                for (JsonElement synonym : synonyms.getAsJsonArray()) {
                    words.add(synonym.getAsString().toLowerCase(Locale.ROOT));
                }
            }
        }
        String profileUser = "userprofile".equals(str(p, "searchlocation")) ? idOrNull(p, "userId") : null;
        if (profileUser == null && "userprofile".equals(str(p, "searchlocation")) && p.has("username")) {
            JsonObject user = byUsername(str(p, "username"));
            profileUser = user == null ? null : str(user, "_id");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject clip : clips.values()) {
            if (visible(clip, viewer) && matchesText(clip, words) && matchesFilters(clip, p.get("filter"), viewer, profileUser)
                    && (profileUser == null || profileUser.equals(str(clip, "userId")))
                    && (!p.has("creatorId") || (str(p, "creatorId").equals(str(clip, "userId"))
                    && Objects.equals(str(p, "VUID"), str(clip, "VUID"))))) {
                found.add(clip);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject clip) -> clip.get("timestamp").getAsLong()).reversed());
        if (!p.has("creatorId")) {
            found = grouped(found);
        }
        int limit = p.has("limit") ? intValue(p.get("limit")) : 15;
        int offset = p.has("offset") ? intValue(p.get("offset")) : 0;
        return ok(feedData(found, offset, limit, viewer));
    }

    /**
     * A creator's clips of one video make one row, in the place of the group's newest clip. The row shows
     * the clip that starts latest, and its feedCount counts the others (left 0, right the rest). The group
     * itself is asked for with creatorId and VUID.
     */
    private static List<JsonObject> grouped(List<JsonObject> found) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject clip : found) {
            String video = str(clip, "VUID");
            String key = video == null || video.isEmpty() ? str(clip, "_id") : str(clip, "userId") + "/" + video;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(clip);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (List<JsonObject> group : groups.values()) {
            JsonObject row = group.stream().max(Comparator.comparingInt((JsonObject clip) -> intOf(clip, "starttime")))
                    .get().deepCopy();
            if (group.size() > 1) {
                JsonObject count = new JsonObject();
                count.addProperty("left", 0);
                count.addProperty("right", group.size() - 1);
                row.add("feedCount", count);
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonObject feedData(List<JsonObject> found, int offset, int limit, String viewer) {
        JsonArray res = new JsonArray();
        int end = limit <= 0 ? found.size() : Math.min(found.size(), offset + limit);
        for (int i = Math.max(offset, 0); i < end; i++) {
            res.add(view(found.get(i), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("res", res);
        data.addProperty("masterFeedCount", found.size());
        data.add("aggregations", aggregations(found));
        JsonObject esq = new JsonObject();
        esq.addProperty("from", offset);
        esq.addProperty("size", limit);
        data.add("ESQ", esq);
        return data;
    }

    /** One root per kind of filter, the tags of the found clips under "Tags". */
    private JsonArray aggregations(List<JsonObject> found) {
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (JsonObject clip : found) {
            for (JsonElement tag : clip.getAsJsonArray("tagpath")) {
                tags.merge(tag.getAsString(), 1, Integer::sum);
            }
        }
        JsonArray children = new JsonArray();
        int sequence = 0;
        for (Map.Entry<String, Integer> tag : tags.entrySet()) {
            children.add(aggregation(tag.getKey(), "tag", tag.getKey(), tag.getValue(), new JsonArray(), ++sequence));
        }
        JsonArray roots = new JsonArray();
        roots.add(aggregation("Tags", "", "", found.size(), children, 1));
        return roots;
    }

    private static JsonObject aggregation(String name, String field, String selection, int count, JsonArray children,
                                          int sequence) {
        JsonObject aggregation = new JsonObject();
        aggregation.addProperty("name", name);
        aggregation.addProperty("field", field);
        aggregation.addProperty("selection", selection);
        aggregation.addProperty("count", count);
        aggregation.add("children", children);
        aggregation.addProperty("childCount", children.size());
        aggregation.addProperty("filter", !field.isEmpty());
        aggregation.addProperty("sequence", sequence);
        return aggregation;
    }

    private static boolean matchesText(JsonObject clip, Set<String> words) {
        if (words.isEmpty()) {
            return true;
        }
        String text = (str(clip, "title") + " " + str(clip, "comments") + " " + clip.get("tagpath"))
                .toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesFilters(JsonObject clip, JsonElement filters, String viewer, String profileUser) {
        if (filters == null || filters.isJsonNull()) {
            return true;
        }
        JsonArray list = filters.isJsonArray() ? filters.getAsJsonArray() : new JsonArray();
        if (filters.isJsonObject()) {
            list.add(filters);
        }
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject filter = element.getAsJsonObject();
            String name = str(filter, "fieldName");
            String value = str(filter, "fieldValue");
            String owner = str(clip, "userId");
            boolean match;
            switch (name == null ? "" : name) {
                case "tag":
                case "systemtag":
                case "clientTagpath":
                    // "a,b" is either tag; "a:b" is a path, and a clip on it carries each of its tags
                    match = false;
                    for (String path : value.split(",")) {
                        boolean onPath = true;
                        for (String tag : path.split(":")) {
                            onPath &= contains(clip.getAsJsonArray("tagpath"), tag.trim().replace("#", ""));
                        }
                        match |= onPath;
                    }
                    break;
                case "mykloojjes":
                    // on a profile, the clips of the profile's user
                    match = owner.equals(profileUser != null ? profileUser : viewer);
                    break;
                case "usersPublicK":
                    match = clip.get("acl").getAsBoolean();
                    break;
                case "CreatorsKloojjs":
                    match = true;
                    break;
                case "mylike":
                    match = viewer != null && contains(clip.getAsJsonArray("likes"), viewer);
                    break;
                case "mycomment":
                    match = false;
                    for (JsonObject comment : comments) {
                        match |= str(clip, "_id").equals(str(comment, "oblavexId"))
                                && str(comment, "userId").equals(viewer);
                    }
                    break;
                case "sharedTo":
                    match = owner.equals(viewer) && clip.getAsJsonArray("sharedUserIds").size() > 0;
                    break;
                case "sharedBy":
                    match = viewer != null && contains(clip.getAsJsonArray("sharedUserIds"), viewer);
                    break;
                case "followingTo":
                    JsonObject me = user(viewer);
                    match = me != null && contains(me.getAsJsonArray("following"), owner);
                    break;
                default:
                    match = true;
                    break;
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private JsonElement related(JsonObject p) {
        List<JsonObject> found = new ArrayList<>();
        String tag = str(p, "tag");
        for (JsonObject clip : clips.values()) {
            if (clip.get("acl").getAsBoolean() && contains(clip.getAsJsonArray("tagpath"), tag)) {
                found.add(clip);
            }
        }
        return ok(feedData(found, intValue(p.get("offset")), intValue(p.get("limit")), null));
    }

    private JsonElement sharedFromUser(Session session, JsonObject p) {
        String viewer = idOrNull(p, "userId") != null ? idOrNull(p, "userId") : session.userId;
        JsonArray data = new JsonArray();
        int offset = intValue(p.get("offset"));
        int limit = intValue(p.get("limit"));
        int index = 0;
        for (JsonObject clip : clips.values()) {
            if (str(clip, "userId").equals(str(p, "fromUserId")) && viewer != null
                    && contains(clip.getAsJsonArray("sharedUserIds"), viewer)) {
                if (index >= offset && (limit <= 0 || index < offset + limit)) {
                    data.add(view(clip, viewer));
                }
                index++;
            }
        }
        return ok(data);
    }

    private JsonElement addView(JsonObject p) {
        JsonObject clip = clips.get(str(p, "oblavexId"));
        if (clip == null) {
            return fail("1013");
        }
        int views = intOf(clip, "viewCount") + 1;
        clip.addProperty("viewCount", String.valueOf(views));
        JsonObject data = new JsonObject();
        data.addProperty("viewCount", views);
        return ok(data);
    }

    private JsonElement likeClip(JsonObject p) {
        JsonObject clip = clips.get(str(p, "oblavexId"));
        JsonObject user = user(str(p, "uid"));
        if (clip == null || user == null) {
            return fail("1013");
        }
        JsonArray likes = clip.getAsJsonArray("likes");
        boolean like = p.get("isLike").getAsBoolean();
        remove(likes, str(user, "_id"));
        if (like) {
            likes.add(str(user, "_id"));
            notify(str(clip, "userId"), user, "notification", "liked your clip", clip);
        }
        clip.addProperty("likeCount", String.valueOf(likes.size()));
        JsonObject data = new JsonObject();
        data.addProperty("likeCount", likes.size());
        JsonObject result = ok(data);
        result.addProperty("code", "1009");
        return result;
    }

    private JsonElement thumbnail(JsonObject p) {
        JsonObject request = p.getAsJsonObject("videokloojj");
        JsonObject clip = clips.get(str(request, "_id"));
        if (clip == null) {
            return fail("1013");
        }
        String thumbnail = str(p, "posterimage");
        if (thumbnail == null || thumbnail.isEmpty()) {
            thumbnail = str(request, "thumbnail");
        }
        clip.addProperty("thumbnail", thumbnail);
        return ok(new JsonPrimitive(thumbnail));
    }

    private JsonElement contentData(JsonObject p) {
        String url = str(p, "url");
        Matcher matcher = Pattern.compile("(?:videos|reel|p|v)/([\\w-]+)").matcher(url == null ? "" : url);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        data.addProperty("origin", str(p, "origin"));
        JsonObject result = new JsonObject();
        if (matcher.find()) {
            data.addProperty("videoId", matcher.group(1));
            data.addProperty("videoSrc", mediaBaseUrl + "/media/" + matcher.group(1) + ".mp4");
            data.addProperty("showError", false);
            data.addProperty("errorCode", 0);
            data.addProperty("extractedFrom", str(p, "origin"));
            result.addProperty("code", 1000);
            result.addProperty("status", "success");
        } else {
            data.addProperty("showError", true);
            data.addProperty("errorCode", 404);
            result.addProperty("code", 404);
            result.addProperty("status", "fail");
        }
        result.add("data", data);
        return result;
    }

    private JsonElement checkShare(JsonObject p) {
        JsonObject clip = clips.get(str(p, "oblavexId"));
        String viewer = str(p, "userId");
        JsonObject result = new JsonObject();
        if (clip == null) {
            result.addProperty("status", "rejected");
            return result;
        }
        String owner = str(clip, "userId");
        boolean shared = contains(clip.getAsJsonArray("sharedUserIds"), viewer);
        String connection = connections.get(owner + ">" + viewer);
        boolean accepted = owner.equals(viewer) || (shared && "accepted".equals(connection));
        boolean rejected = "rejected".equals(connection) || !shared && !owner.equals(viewer);
        JsonObject me = user(viewer);
        result.addProperty("isSharedWithLoggedInUser", shared);
        result.addProperty("isFollowingCreator", me != null && contains(me.getAsJsonArray("following"), owner));
        result.addProperty("isAcceptedOblavexCreateorRequest", accepted);
        result.addProperty("isRejectedOblavexCreateorRequest", rejected);
        result.addProperty("status", accepted ? "accepted" : rejected ? "rejected" : "pending");
        return result;
    }

    private JsonObject flagOptionsData() {
        JsonObject data = new JsonObject();
        data.add("options", flagOptions.deepCopy());
        return data;
    }

    private JsonElement dnsBlocked(JsonObject p) {
        String dns = str(p, "dns") == null ? "" : str(p, "dns").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement blocked : blockedDns) {
            if (dns.contains(blocked.getAsString())) {
                list.add(blocked);
            }
        }
        JsonObject data = new JsonObject();
        data.add("blockedDnsList", list);
        return ok(data);
    }

    // ---- comments ----

    private JsonObject addComment(JsonObject user, JsonObject clip, String text) {
        JsonObject comment = new JsonObject();
        String id = newId();
        comment.addProperty("_id", id);
        comment.addProperty("id", id);
        comment.addProperty("comment", text);
        comment.addProperty("commentsHtml", text);
        comment.addProperty("oblavexId", str(clip, "_id"));
        comment.addProperty("userId", str(user, "_id"));
        comment.addProperty("userFullName", str(user.getAsJsonObject("profile"), "name"));
        comment.addProperty("userPhotoUrl", str(user.getAsJsonObject("profile"), "photoUrl"));
        comment.addProperty("uUsername", str(user, "username"));
        comment.add("likes", new JsonArray());
        comment.addProperty("onDt", (int) (System.currentTimeMillis() / 1000));
        comments.add(comment);
        clip.addProperty("commentCount", String.valueOf(intOf(clip, "commentCount") + 1));
        return comment;
    }

    private JsonElement addCommentMethod(JsonObject p) {
        JsonObject clip = clips.get(str(p, "oblavexId"));
        JsonObject user = user(str(p, "uid"));
        if (clip == null || user == null) {
            return fail("1013");
        }
        JsonObject comment = addComment(user, clip, str(p, "desc"));
        notify(str(clip, "userId"), user, "notification", "commented on your clip", clip);
        JsonObject data = commentView(comment, str(user, "_id"));
        data.addProperty("commentCount", intOf(clip, "commentCount"));
        data.addProperty("event", "addComment");
        data.addProperty("type", "comment");
        data.add("tagpath", tagsOf(str(p, "desc")));
        return ok(data);
    }

    private JsonObject commentView(JsonObject comment, String viewer) {
        JsonObject view = comment.deepCopy();
        JsonArray likes = comment.getAsJsonArray("likes");
        view.addProperty("likeCount", likes.size());
        view.addProperty("isLike", viewer != null && contains(likes, viewer));
        view.remove("likes");
        return view;
    }

    private JsonElement commentsOf(JsonObject p) {
        String clipId = str(p, "oblavexId");
        String viewer = idOrNull(p, "uid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (clipId.equals(str(comment, "oblavexId"))) {
                list.add(0, comment);
            }
        }
        int offset = intValue(p.get("offset"));
        int limit = intValue(p.get("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && (limit <= 0 || i < offset + limit); i++) {
            page.add(commentView(list.get(i), viewer));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", list.size());
        data.add("commentList", page);
        return ok(data);
    }

    private JsonObject comment(String id) {
        for (JsonObject comment : comments) {
            if (str(comment, "_id").equals(id)) {
                return comment;
            }
        }
        return null;
    }

    private JsonElement editComment(JsonObject p) {
        JsonObject comment = comment(str(p, "commentId"));
        if (comment == null || !str(comment, "userId").equals(str(p, "uid"))) {
            return fail("1014");
        }
        comment.addProperty("comment", str(p, "desc"));
        comment.addProperty("commentsHtml", str(p, "desc"));
        return ok(null);
    }

    private JsonElement deleteComment(JsonObject p) {
        JsonObject comment = comment(str(p, "commentId"));
        if (comment == null) {
            return fail("1013");
        }
        JsonObject clip = clips.get(str(comment, "oblavexId"));
        String uid = str(p, "uid");
        if (!str(comment, "userId").equals(uid) && (clip == null || !str(clip, "userId").equals(uid))) {
            return fail("1014");
        }
        comments.remove(comment);
        if (clip != null) {
            clip.addProperty("commentCount", String.valueOf(Math.max(0, intOf(clip, "commentCount") - 1)));
        }
        return ok(null);
    }

    private JsonElement likeComment(Session session, JsonObject p) {
        JsonObject comment = comment(str(p, "_id"));
        String viewer = session.userId != null ? session.userId : str(p, "userId");
        if (comment == null || viewer == null) {
            return fail("1013");
        }
        JsonArray likes = comment.getAsJsonArray("likes");
        remove(likes, viewer);
        if (p.get("isLike").getAsBoolean()) {
            likes.add(viewer);
        }
        JsonObject data = new JsonObject();
        data.addProperty("likeCount", likes.size());
        data.addProperty("likeCountByUser", contains(likes, viewer) ? 1 : 0);
        return ok(data);
    }

    // ---- people ----

    private JsonElement follow(JsonObject p) {
        JsonObject follower = user(str(p, "fuid"));
        JsonObject followed = user(str(p, "uid"));
        if (follower == null || followed == null) {
            return fail("1013");
        }
        remove(follower.getAsJsonArray("following"), str(followed, "_id"));
        remove(followed.getAsJsonArray("followers"), str(follower, "_id"));
        if (p.get("isFollow").getAsBoolean()) {
            follower.getAsJsonArray("following").add(str(followed, "_id"));
            followed.getAsJsonArray("followers").add(str(follower, "_id"));
            notify(str(followed, "_id"), follower, "notification", "started following you", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("followerCount", followed.getAsJsonArray("followers").size());
        data.addProperty("followingCount", followed.getAsJsonArray("following").size());
        return ok(data);
    }

    private JsonElement userList(Session session, JsonObject p) {
        String type = str(p, "type");
        String viewer = "likeOblavex".equals(type) ? str(p, "loggedinUid") : idOrNull(p, "userId");
        if (viewer == null) {
            viewer = session.userId;
        }
        JsonArray ids;
        String target = str(p, "toId");
        if ("followers".equals(type) || "following".equals(type)) {
            JsonObject user = user(target);
            ids = user == null ? new JsonArray() : user.getAsJsonArray(type);
        } else if ("likeOblavex".equals(type)) {
            JsonObject clip = clips.get(target);
            ids = clip == null ? new JsonArray() : clip.getAsJsonArray("likes");
        } else {
            JsonObject comment = comment(target);
            ids = comment == null ? new JsonArray() : comment.getAsJsonArray("likes");
        }
        return uList(ids, viewer, intValue(p.get("offset")), intValue(p.get("limit")));
    }

    private JsonElement sharedUsers(JsonObject p) {
        JsonObject clip = clips.get(str(p, "oblavexId"));
        JsonArray ids = clip == null ? new JsonArray() : clip.getAsJsonArray("sharedUserIds");
        return uList(ids, idOrNull(p, "userId"), intValue(p.get("offset")), intValue(p.get("limit")));
    }

    private JsonElement uList(JsonArray ids, String viewer, int offset, int limit) {
        JsonArray list = new JsonArray();
        for (int i = offset; i < ids.size() && (limit <= 0 || i < offset + limit); i++) {
            JsonObject user = user(ids.get(i).getAsString());
            if (user == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("_id", str(user, "_id"));
            row.addProperty("name", str(user.getAsJsonObject("profile"), "name"));
            row.addProperty("email", email(user));
            row.addProperty("photoUrl", str(user.getAsJsonObject("profile"), "photoUrl"));
            row.addProperty("username", str(user, "username"));
            row.addProperty("isFollowing", viewer != null && contains(user.getAsJsonArray("followers"), viewer));
            row.add("status", user.getAsJsonObject("profile").get("status"));
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("uList", list);
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ok(data);
    }

    private JsonElement userSearch(JsonObject p) {
        String keyword = str(p, "keyword") == null ? "" : str(p, "keyword").toLowerCase(Locale.ROOT);
        int limit = p.has("limit") ? intValue(p.get("limit")) : 100;
        JsonArray data = new JsonArray();
        for (JsonObject user : users.values()) {
            String name = str(user.getAsJsonObject("profile"), "name");
            if (data.size() < limit && !str(user, "_id").equals(str(p, "userId"))
                    && (str(user, "username").toLowerCase(Locale.ROOT).contains(keyword)
                    || (name != null && name.toLowerCase(Locale.ROOT).contains(keyword)))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(user, "_id"));
                row.addProperty("username", str(user, "username"));
                row.add("emails", user.get("emails").deepCopy());
                JsonObject profile = new JsonObject();
                profile.addProperty("name", name);
                profile.addProperty("photoUrl", str(user.getAsJsonObject("profile"), "photoUrl"));
                row.add("profile", profile);
                data.add(row);
            }
        }
        return ok(data);
    }

    /** The tags of the public clips. */
    private Set<String> allTags() {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject clip : clips.values()) {
            if (!clip.get("acl").getAsBoolean()) {
                continue;
            }
            for (JsonElement tag : clip.getAsJsonArray("tagpath")) {
                tags.add(tag.getAsString());
            }
        }
        return tags;
    }

    private JsonElement hashTags(JsonObject p) {
        String keyword = str(p, "keyword") == null ? "" : str(p, "keyword").toLowerCase(Locale.ROOT);
        int limit = p.has("limit") ? intValue(p.get("limit")) : 7;
        JsonArray data = new JsonArray();
        for (String tag : allTags()) {
            if (data.size() < limit && tag.toLowerCase(Locale.ROOT).startsWith(keyword)) {
                JsonObject row = new JsonObject();
                row.addProperty("tag", tag);
                data.add(row);
            }
        }
        return ok(data);
    }

    private JsonElement suggest(JsonObject p) {
        String text = str(p, "searchText") == null ? "" : str(p, "searchText").toLowerCase(Locale.ROOT);
        int size = p.has("size") ? intValue(p.get("size")) : 10;
        JsonArray data = new JsonArray();
        for (String tag : allTags()) {
            if (data.size() < size && tag.toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", tag);
                row.addProperty("name", tag);
                row.addProperty("type", "tag");
                row.add("syn", new JsonArray());
                row.addProperty("isSelected", false);
                data.add(row);
            }
        }
        if (!text.isEmpty()) {
            for (JsonObject user : users.values()) {
                String name = str(user.getAsJsonObject("profile"), "name");
                if (data.size() < size && (str(user, "username").toLowerCase(Locale.ROOT).contains(text)
                        || (name != null && name.toLowerCase(Locale.ROOT).contains(text)))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", str(user, "_id"));
                    row.addProperty("name", name);
                    row.addProperty("username", str(user, "username"));
                    row.addProperty("type", "user");
                    row.add("emails", user.get("emails").deepCopy());
                    JsonObject profile = new JsonObject();
                    profile.addProperty("name", name);
                    profile.addProperty("photoUrl", str(user.getAsJsonObject("profile"), "photoUrl"));
                    profile.addProperty("handler", str(user, "username"));
                    row.add("profile", profile);
                    data.add(row);
                }
            }
        }
        return ok(data);
    }

    private JsonElement randomSuggestion() {
        List<String> tags = new ArrayList<>(allTags());
        return ok(new JsonPrimitive(tags.isEmpty() ? "" : tags.get((int) (Math.random() * tags.size()))));
    }

    private void notify(String toUserId, JsonObject actor, String type, String message, JsonObject clip) {
        if (toUserId == null || actor == null || toUserId.equals(str(actor, "_id"))) {
            return;
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", newId());
        notification.addProperty("toUserId", toUserId);
        notification.addProperty("type", type);
        notification.addProperty("actorId", str(actor, "_id"));
        notification.addProperty("actorName", str(actor.getAsJsonObject("profile"), "name"));
        notification.addProperty("actorPhoto", str(actor.getAsJsonObject("profile"), "photoUrl"));
        notification.addProperty("staticUserPhotoUrl", str(actor.getAsJsonObject("profile"), "photoUrl"));
        // links, as the app opens them through its deep links
        notification.addProperty("actorHandler", "https://www.app.example/" + str(actor, "username"));
        notification.addProperty("rawmsg", message);
        notification.addProperty("message", str(actor.getAsJsonObject("profile"), "name") + " " + message);
        notification.addProperty("handler", clip == null ? "https://www.app.example/" + str(actor, "username")
                : "https://www.app.example/k/" + slug(str(clip, "title")) + "-" + str(clip, "_id"));
        notification.addProperty("seen", false);
        notification.addProperty("onDt", System.currentTimeMillis());
        if (clip != null) {
            notification.add("oblavex", view(clip, toUserId));
        }
        boolean request = "pendingRequest".equals(type);
        notification.addProperty("status", request ? "pending" : "");
        // the app sets these once the user answers the request
        notification.addProperty("isNeedToShowCancelMsg", false);
        notification.addProperty("isNeedToShowAcceptMsg", false);
        if (request) {
            connections.putIfAbsent(str(actor, "_id") + ">" + toUserId, "pending");
        }
        notifications.add(0, notification);
    }

    private JsonElement notificationsOf(Session session, JsonObject p) {
        String userId = idOrNull(p, "userId") != null ? idOrNull(p, "userId") : session.userId;
        String type = str(p, "type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notification : notifications) {
            if (str(notification, "toUserId").equals(userId) && str(notification, "type").equals(type)
                    && (!"pendingRequest".equals(type) || "pending".equals(str(notification, "status")))) {
                list.add(notification);
            }
        }
        int offset = intValue(p.get("offset"));
        int limit = intValue(p.get("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && (limit <= 0 || i < offset + limit); i++) {
            page.add(list.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("pendingRequest".equals(type) ? "pendingRequest" : "notification", page);
        if ("pendingRequest".equals(type)) {
            data.addProperty("pendingcount", list.size());
        }
        return ok(data);
    }

    private JsonElement connect(Session session, JsonObject p) {
        String to = idOrNull(p, "toUserId") != null ? idOrNull(p, "toUserId") : session.userId;
        String from = str(p, "fromUserId");
        String status = p.get("isAccepted").getAsBoolean() ? "accepted" : "rejected";
        connections.put(from + ">" + to, status);
        for (JsonObject notification : notifications) {
            if ("pendingRequest".equals(str(notification, "type")) && str(notification, "toUserId").equals(to)
                    && str(notification, "actorId").equals(from)) {
                notification.addProperty("status", status);
            }
        }
        return ok(new JsonPrimitive(status));
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "success");
        result.addProperty("code", "1000");
        result.add("data", data == null ? JsonNull.INSTANCE : data);
        return result;
    }

    private static JsonObject fail(String code) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "fail");
        result.addProperty("code", code);
        return result;
    }

    private JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user a request is for: its userId when it names one, else the session's. */
    private JsonObject me(Session session, JsonObject p) {
        String id = idOrNull(p, "userId");
        return user(id != null ? id : session.userId);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email != null && email.equalsIgnoreCase(email(user))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject byUsername(String username) {
        for (JsonObject user : users.values()) {
            if (username != null && !username.isEmpty() && username.equalsIgnoreCase(str(user, "username"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject user : users.values()) {
            if (value != null && value.equals(str(user, field))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject byToken(String token) {
        for (JsonObject user : users.values()) {
            if (user.has("tokens") && contains(user.getAsJsonArray("tokens"), token)) {
                return user;
            }
        }
        return null;
    }

    private static String email(JsonObject user) {
        return str(user.getAsJsonArray("emails").get(0).getAsJsonObject(), "address");
    }

    private static JsonArray tagsOf(String text) {
        JsonArray tags = new JsonArray();
        Matcher matcher = HASHTAG.matcher(text == null ? "" : text);
        while (matcher.find()) {
            if (!contains(tags, matcher.group(1))) {
                tags.add(matcher.group(1));
            }
        }
        return tags;
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** An id field, where "", "0" and 0 mean no one. */
    private static String idOrNull(JsonObject object, String name) {
        String value = str(object, name);
        return value == null || value.isEmpty() || "0".equals(value) ? null : value;
    }

    private static int intValue(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOf(JsonObject object, String name) {
        return intValue(object.get(name));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (!element.isJsonNull() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    private static String slug(String title) {
        return title == null ? "clip" : title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 17);
    }

    static String digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
