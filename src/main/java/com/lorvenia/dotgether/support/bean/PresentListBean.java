/*
 * Holds one page of presents, each a PresentBean; getBean parses the page from JSON.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 礼物单
 */
public class PresentListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<PresentBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static PresentListBean getBean(String json) {
        return new Gson().fromJson(json, PresentListBean.class);
    }
}
