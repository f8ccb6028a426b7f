/*
 * Holds one page of rank records. Each result has a title, a creation time and a detail with a
 * name and a threshold. getBean parses it from JSON.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 排行榜
 */
public class RankListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<ResultDetail> results;

    public class ResultDetail {
        public String title;
        public RankDetail detail;
        public String created_time;
    }

    public class RankDetail {
        public String name;
        /**
         * threshold is a string, so comparisons need parsing first.
         */
        public String threshold;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static RankListBean getBean(String json) {
        return new Gson().fromJson(json, RankListBean.class);
    }
}
