/*
 * Holds one page of charm history, where each result records a change, its running total, source,
 * note and time; getBean fills the whole tree from JSON.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 魅力列表
 */
public class CharmListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<ResultDetail> results;

    public class ResultDetail {
        /**
         * delta and total stay strings, so any sum needs parsing first.
         */
        public String delta;
        public String created_time;
        public String note;
        public String total;
        public String source;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static CharmListBean getBean(String json) {
        return new Gson().fromJson(json, CharmListBean.class);
    }
}
