/*
 * Models one moment post: text, location, photos, like and comment counts, like state and author;
 * getBean parses one JSON object into it.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 动态
 */
public class MomentsBean implements Serializable {

    public boolean is_like;
    public String content;
    public String comment_count;
    public ArrayList<PhotoBean> photos;
    public String id;
    public String location;
    /**
     * like_count is an int, so an absent key reads as 0, while comment_count stays a string.
     */
    public int like_count;
    public String created_time;
    public MemberBean member;

    public class PhotoBean implements Serializable {
        public String url;
        public String title;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static MomentsBean getBean(String json) {
        return new Gson().fromJson(json, MomentsBean.class);
    }
}
