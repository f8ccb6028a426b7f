/*
 * Holds one page of likes. Each result pairs a like id and time with the liking member's invite
 * code, nickname and avatar. getBean fills the tree from JSON in one call.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 点赞列表
 */
public class LikeListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    /**
     * Stays null when the JSON has no results key.
     */
    public ArrayList<Results> results;

    public class Results {
        public String created_time;
        public MemberDetail member;
        public String id;
    }

    public class MemberDetail {
        public String invite_code;
        public ProfileDetail profile;
    }

    public class ProfileDetail {
        public String avatar;
        public String nickname;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static LikeListBean getBean(String json) {
        return new Gson().fromJson(json, LikeListBean.class);
    }
}
