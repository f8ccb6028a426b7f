/*
 * Holds one page of a friends list: paging fields plus results. Each result has account data,
 * follower and followee counts, relationship, messaging permission and a nested profile. getBean
 * parses the whole JSON object, matching keys to these snake_case field names.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 好友列表
 */
public class FriendsListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public String register_time;
        public String mobile;
        public String followers_count;
        public MemberProfile profile;
        /**
         * A missing is_identified key leaves this false, while missing string fields stay null.
         */
        public boolean is_identified;
        public String followees_count;
        /**
         * can_send_message is a String here, so a boolean JSON value is kept as the text "true" or
         * "false".
         */
        public String can_send_message;
        public String invite_code;
        public String relationship;
    }

    public class MemberProfile {
        public String charm_level;
        public String love_state;
        public String nickname;
        public String star_sign;
        public String age;
        public String school;
        public String job;
        public String slogan;
        public String charm;
        public String education;
        public String gender;
        public String hometown;
        public String avatar;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static FriendsListBean getBean(String json) {
        return new Gson().fromJson(json, FriendsListBean.class);
    }
}
