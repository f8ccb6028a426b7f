/*
 * Holds one page of album photos from moments. Each result has a url, a title and the moment it
 * belongs to, with that moment's id and content. getBean parses the whole JSON object, paging
 * fields included, in one call.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 动态相册列表
 */
public class MomentsAlbumListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<Results> results;

    public class Results implements Serializable {
        public String url;
        public MomentsDetail moment;
        public String title;
    }

    public class MomentsDetail implements Serializable {
        public String content;
        public String id;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static MomentsAlbumListBean getBean(String json) {
        return new Gson().fromJson(json, MomentsAlbumListBean.class);
    }
}
