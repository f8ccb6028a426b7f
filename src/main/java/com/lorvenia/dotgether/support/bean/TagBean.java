/*
 * Models tag groups parsed from a JSON array: each group has a name and a slug and a list of tags
 * with name and pk.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * bean 标签
 */
public class TagBean {

    public String name;
    public String slug;
    public ArrayList<TagDetail> tags;

    public class TagDetail {
        public String name;
        public String pk;
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<TagBean> getBeans(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<TagBean>>() {
        }.getType());
    }
}
