/*
 * Holds one page of a blacklist response: paging fields plus results, each wrapping a blocked
 * member's identification flag, invite code, nickname and avatar; getBean parses the whole object.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 黑名单
 */
public class BlacklistBean {

    /**
     * Paging values are held as strings, so callers must parse them before any arithmetic.
     */
    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public String last_modified_time;
        public ForbiddenDetail forbidden;
    }

    public class ForbiddenDetail {
        public boolean is_identified;
        public ProfileDetail profile;
        public String invite_code;
    }

    public class ProfileDetail {
        public String nickname;
        public String avatar;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static BlacklistBean getBean(String json) {
        return new Gson().fromJson(json, BlacklistBean.class);
    }
}
