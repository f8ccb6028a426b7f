/*
 * Describes a member: identification flag, invite code and a short profile. Both the member and
 * its profile are Serializable, and other types here embed it as their member field. getBeans
 * parses a JSON array of members.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 用户
 */
public class MemberBean implements Serializable {

    public boolean is_identified;
    public MemberProfile profile;
    public String invite_code;

    public class MemberProfile implements Serializable {
        public String gender;
        public String avatar;
        public String charm_level;
        public String nickname;
        public String charm;
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<MemberBean> getBeans(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<MemberBean>>() {
        }.getType());
    }
}
