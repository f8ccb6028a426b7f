/*
 * Holds one page of comments and reuses CommentBean for each result; getBean fills the paging
 * fields and the list in one Gson call.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * bean 评论列表
 */
public class CommentListBean {

    public String next;
    public String previous;
    public String page;
    public String count;
    public String pages;
    public ArrayList<CommentBean> results;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static CommentListBean getBean(String json) {
        return new Gson().fromJson(json, CommentListBean.class);
    }
}
