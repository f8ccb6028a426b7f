/*
 * Models a two-level job list parsed from a JSON array: each category name holds a list of child
 * job names.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 工作
 */
public class JobBean implements Serializable {

    public String name;
    public ArrayList<ChildrenBean> child;

    public class ChildrenBean implements Serializable {
        public String name;
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<JobBean> getBeans(String json) {
        // The TypeToken carries ArrayList<JobBean>, so elements come back as JobBean rather than
        // maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<JobBean>>() {
        }.getType());
    }
}
