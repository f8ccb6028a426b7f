/*
 * Holds one page of notifications. Each result has content, state, read and system flags, a target
 * type and id, two member summaries and an activity detail. getBean parses the whole JSON object.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 通知列表
 */
public class NotificationListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public String content;
        public DetailInfo detail;
        public String created_time;
        public String target_type;
        public String target_id;
        public MemberDetail member;
        /**
         * Booleans default to false when their keys are absent, so a notification without is_read
         * reads as unread.
         */
        public boolean is_system;
        public MemberDetail related_member;
        public String state;
        public boolean is_read;
        public String id;
    }

    public class MemberDetail {
        public ProfileDetail profile;
        public String invite_code;
        public boolean is_identified;
    }

    public class ProfileDetail {
        public String avatar;
        public String nickname;
    }

    /**
     * Only the activity id and title are mapped; Gson drops any other keys under detail.
     */
    public class DetailInfo {
        public String activity_id;
        public String activity_title;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static NotificationListBean getBean(String json) {
        return new Gson().fromJson(json, NotificationListBean.class);
    }
}
