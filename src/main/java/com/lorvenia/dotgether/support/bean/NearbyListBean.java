/*
 * Holds one page of nearby people, each result a ProfileBean with its distance; getBean parses the
 * page from JSON.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 附近列表
 */
public class NearbyListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<ProfileBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static NearbyListBean getBean(String json) {
        return new Gson().fromJson(json, NearbyListBean.class);
    }
}
