/*
 * Gson-mapped response for suggestion search: a list of SuggestResult entries, each with optional
 * nested Profile and Email objects. The toString methods format the fields for logging. Two
 * transient flags on each entry are not part of the JSON; SearchAdapter sets them after parsing to
 * control how rows are drawn.
 */
package com.oblavex.app.common.widget.searchview;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

import java.util.ArrayList;
import java.util.List;

public class SuggestResultList  extends BaseResultBean {
    /**
     * Stays null when the response has no "data" field; SearchAdapter checks for that before
     * reading it.
     */
    @SerializedName("data")
    public List<SuggestResult> data = null;

    public class Email {

        @SerializedName("address")
        public String address;

        @Override
        public String toString() {
            return "Email{" +
                    "address='" + address + '\'' +
                    '}';
        }
    }

    public class Profile {

        @SerializedName("name")
        public String name;

        @SerializedName("photoUrl")
        public String photoUrl;

        @SerializedName("handler")
        public String handler;

        @Override
        public String toString() {
            return "Profile{" +
                    "name='" + name + '\'' +
                    ", photoUrl='" + photoUrl + '\'' +
                    ", handler='" + handler + '\'' +
                    '}';
        }
    }

    public class SuggestResult {

        @SerializedName("emails")
        public List<Email> emails = null;

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("username")
        public String username;

        @SerializedName("isSelected")
        public boolean isSelected;

        @SerializedName("syn")
        public ArrayList<String> syn;

        /**
         * Compared with SearchAdapter.SugType to choose the row layout and the divider flags.
         */
        @SerializedName("type")
        public String type;

        @SerializedName("profile")
        public Profile profile;

        /**
         * Transient, so Gson skips it; SearchAdapter sets it on the suggest entry just before the
         * first non-suggest entry.
         */
        public transient boolean enableDivider = false;
        /**
         * Transient as well; set on the first entry whose type is not suggest.
         */
        public transient boolean fisrtUserView = false;


        @Override
        public String toString() {
            // Leaves out isSelected and both transient flags.
            return "UserInfo{" + "name='" + name + '\'' + ", type='" + type + '\'' + ", id='" + id + '\'' + ", username='" + username + '\'' + ", emails=" + emails +
                    ", profile=" + profile + ", syn=" + syn + '}';
        }
    }
}
