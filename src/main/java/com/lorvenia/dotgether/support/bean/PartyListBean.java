/*
 * Holds one page of parties, each a PartyDetailBean; getBean parses the paging fields and the
 * results together.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 派对列表
 */
public class PartyListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<PartyDetailBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static PartyListBean getBean(String json) {
        return new Gson().fromJson(json, PartyListBean.class);
    }
}
