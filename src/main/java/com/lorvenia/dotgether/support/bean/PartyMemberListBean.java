/*
 * Holds one page of party members: paging fields and results with identification, register time,
 * invite code and a detailed profile. getBean parses the JSON into the whole tree.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 派对成员列表
 */
public class PartyMemberListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public MemberProfile profile;
        public boolean is_identified;
        public String register_time;
        public String invite_code;
        /**
         * These camelCase flags match no key of the snake_case style used by the other fields;
         * Gson leaves them false unless the JSON has keys with exactly these names.
         */
        public boolean isAdd;
        public boolean isSubtract;

        public class MemberProfile {
            public String slogan;
            public String nickname;
            public String hometown;
            public String hometown_adcode;
            public String school;
            public String gender;
            public String avatar;
            public String love_state;
            public String education;
            public String age;
            public String job;
            public String star_sign;
            public String charm_level;
            public String charm;
        }
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static PartyMemberListBean getBean(String json) {
        return new Gson().fromJson(json, PartyMemberListBean.class);
    }
}
