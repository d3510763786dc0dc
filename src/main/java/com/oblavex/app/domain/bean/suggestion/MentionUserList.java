/*
 * Gson target for a mention suggestion response, plus two factories that build MentionUser entries
 * locally from a typed email or from a SharedUser. Equality for MentionUser uses id and dummyId
 * only. A response user has a null dummyId, and a locally built one from an email has a null id,
 * so the two are never equal even for the same email.
 */
package com.oblavex.app.domain.bean.suggestion;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;

import java.util.ArrayList;
import java.util.List;

public class MentionUserList {

    @SerializedName("data")
    public List<MentionUser> data = null;

    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public String code;

    public static class MentionUser {
        /**
         * Compares only id and dummyId; emails, profile and username take no part, so two entries
         * match even if their names differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            MentionUser that = (MentionUser) o;

            return (id != null ? id.equals(that.id) : that.id == null) &&
                    (dummyId != null ? dummyId.equals(that.dummyId) : that.dummyId == null);

        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal entries hash the same; 31 is the
            // usual multiplier for joining the two hashes.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (dummyId != null ? dummyId.hashCode() : 0);
            return result;
        }

        @SerializedName("emails")
        public List<Email> emails = null;

        @SerializedName("id")
        public String id;

        @SerializedName("profile")
        public Profile profile;

        @SerializedName("username")
        public String username;

        /**
         * transient makes Gson skip this field, so it is never read from or written to JSON and is
         * set only by the factories here.
         */
        public transient String dummyId;
    }

    public static class Profile {
        @SerializedName("name")
        public String name;

        @SerializedName("photoUrl")
        public String photoUrl;
    }

    public static class Email {
        @SerializedName("address")
        public String address;
    }


    public static MentionUser getMentionedUserObject(String email) {
        MentionUser mentionUser = new MentionUser();
        Email emails = new Email();
        emails.address = email.trim();
        mentionUser.emails = new ArrayList<>();
        mentionUser.emails.add(emails);
        mentionUser.dummyId = email;
        return mentionUser;
    }

    /**
     * Copies the SharedUser's id, name, photo, username and email. Its email also becomes dummyId,
     * so equality here depends on both _id and email.
     */
    public static MentionUser getMentionedUserObject(SharedUserListResult.SharedUser user) {
        MentionUser mentionUser = new MentionUser();
        Email email = new Email();
        email.address = user.email;
        mentionUser.emails = new ArrayList<>();
        mentionUser.emails.add(email);
        Profile profile = new Profile();
        profile.name = user.name;
        profile.photoUrl = user.photoUrl;
        mentionUser.profile = profile;
        mentionUser.id = user._id;
        mentionUser.username = user.username;
        mentionUser.dummyId = user.email;
        return mentionUser;
    }
}
