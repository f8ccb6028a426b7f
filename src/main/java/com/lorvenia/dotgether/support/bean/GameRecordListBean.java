/*
 * Holds one page of game records. Each result has an action, a time, a related member with a
 * profile, and a detail whose match_items list flags which item and value pairs matched. getBean
 * parses the whole JSON object.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 游戏记录列表
 */
public class GameRecordListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public String action;
        public String id;
        public MemberDetail related_member;
        /**
         * detail is read as an object that holds a match_items array.
         */
        public ItemList detail;
        public String last_modified_time;
    }

    public class ItemList {
        public ArrayList<ItemDetail> match_items;
    }

    public class ItemDetail {
        public boolean is_match;
        public String item;
        public String value;
    }

    public class MemberDetail {
        /**
         * is_identified is a String in this record, so a boolean value is kept as its text.
         */
        public String is_identified;
        public ProfileDetail profile;
        public String invite_code;
    }

    public class ProfileDetail {
        public String avatar;
        public String age;
        public String nickname;
        public String charm_level;
        public String gender;
        public String charm;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static GameRecordListBean getBean(String json) {
        return new Gson().fromJson(json, GameRecordListBean.class);
    }
}
