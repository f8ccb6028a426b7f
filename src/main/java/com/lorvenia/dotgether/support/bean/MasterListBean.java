/*
 * Holds one page of a master list. Each result carries an identification flag, an invite code and
 * a profile. The profile type and its hometown type, with province and city, are declared inside
 * Results. getBean parses the whole JSON object.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 大师列表
 */
public class MasterListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results {
        public MemberProfile profile;
        public boolean is_identified;
        public String invite_code;

        public class MemberProfile {
            public String avatar;
            public String age;
            public HometownDetail hometown_detail;
            public String nickname;
            public String charm_level;
            public String gender;
            public String charm;
        }

        /**
         * hometown_detail is read as an object with province and city, not as a plain string.
         */
        public class HometownDetail {
            public String province;
            public String city;
        }
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static MasterListBean getBean(String json) {
        return new Gson().fromJson(json, MasterListBean.class);
    }
}
