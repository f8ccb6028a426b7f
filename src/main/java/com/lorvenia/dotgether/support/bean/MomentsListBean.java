/*
 * Holds one page of moments, each result a full MomentsBean; getBean parses the paging fields and
 * the list together.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 动态列表
 */
public class MomentsListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<MomentsBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static MomentsListBean getBean(String json) {
        return new Gson().fromJson(json, MomentsListBean.class);
    }
}
