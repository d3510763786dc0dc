package com.oblavex.app.common.widget.searchview;

import com.google.gson.a.c_2;
import com.oblavex.app.domain.bean.BaseResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Response bean for suggestion searches. data stays null when the response has no "data" field.
 */
public class SuggestResultList  extends BaseResultBean {
    @c_2(a = "data")
    public List<SuggestResult> data = null;

    public class Email {

        @c_2(a = "address")
        public String address;

        @Override
        public String toString() {
            return "Email{" +
                    "address='" + address + '\'' +
                    '}';
        }
    }

    public class Profile {

        @c_2(a = "name")
        public String name;

        @c_2(a = "photoUrl")
        public String photoUrl;

        @c_2(a = "handler")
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

        @c_2(a = "emails")
        public List<Email> emails = null;

        @c_2(a = "id")
        public String id;

        @c_2(a = "name")
        public String name;

        @c_2(a = "username")
        public String username;

        @c_2(a = "isSelected")
        public boolean isSelected;

        @c_2(a = "syn")
        public ArrayList<String> syn;

        @c_2( a = "type" )
        public String type;

        @c_2( a = "profile" )
        public Profile profile;

        /**
         * transient keeps these out of JSON. They start false and only SearchAdapter sets them, to
         * control the divider and spacing in the list.
         */
        public transient boolean enableDivider = false;
        public transient boolean fisrtUserView = false;


        @Override
        public String toString() {
            return "UserInfo{" + "name='" + name + '\'' + ", type='" + type + '\'' + ", id='" + id + '\'' + ", username='" + username + '\'' + ", emails=" + emails +
                    ", profile=" + profile + ", syn=" + syn + '}';
        }
    }
}
