/*
 * Models a full member profile: account data, counts, relationship, messaging permission, tags in
 * two forms, location, distance, and a detailed profile with hometown and next charm level
 * progress. The outer type and every nested type are Serializable. getBean parses one JSON object
 * into it.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 人物信息
 */
public class ProfileBean implements Serializable {
    public ProfileDetail profile;
    public boolean is_identified;
    public String invite_code;
    public String mobile;
    public String register_time;
    public String followers_count;
    public String followees_count;
    public String friends_count;
    public String relationship;
    public boolean can_send_message;
    /**
     * tags holds objects with name and pk, while tags_list holds plain strings; each is mapped
     * from its own key.
     */
    public ArrayList<TagDetail> tags;
    public ArrayList<String> tags_list;
    public LocationDetail location;
    public String distance;
    public String invite_link;

    public class LocationDetail implements Serializable {
        /**
         * These doubles default to 0.0 when their keys are absent, so a missing coordinate reads
         * as 0. A missing location object leaves location null.
         */
        public double longitude;
        public double latitude;
    }

    public class TagDetail implements Serializable {
        public String name;
        public String pk;
    }

    public class ProfileDetail implements Serializable {
        public String age;
        public HometownDetail hometown_detail;
        public String nickname;
        public String gender;
        public String avatar;
        public String school;
        public String education;
        public String job;
        public String slogan;
        public String love_state;
        public String star_sign;
        public String charm;
        public String charm_level;
        public String birthday;
        public String hometown;
        public CharmLevelNext charm_level_next;
    }

    public class CharmLevelNext implements Serializable {
        public String difference;
        /**
         * progress is a float read from a JSON number, while difference and next_level stay
         * strings.
         */
        public float progress;
        public String next_level;
    }

    public class HometownDetail implements Serializable {
        public String province;
        public String city;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static ProfileBean getBean(String json) {
        return new Gson().fromJson(json, ProfileBean.class);
    }
}
