/*
 * Holds one page of shop entries, each a StoreBean; getBean parses the page from JSON.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 商店列表
 */
public class StoreListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    /**
     * Null when the results key is missing.
     */
    public ArrayList<StoreBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static StoreListBean getBean(String json) {
        return new Gson().fromJson(json, StoreListBean.class);
    }
}
