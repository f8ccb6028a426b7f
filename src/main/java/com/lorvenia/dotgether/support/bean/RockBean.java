/*
 * Models one shake result: prize flag, probability, draw count, a list of match items and the
 * matched member as a full ProfileBean. It is Serializable, and getBean parses one JSON object
 * into it.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 摇一摇
 */
public class RockBean implements Serializable {

    public boolean is_prize;
    public String probability;
    public String draw_count;
    public ArrayList<MatchItem> match_items;
    public ProfileBean member;

    public class MatchItem implements Serializable {
        public boolean is_match;
        public String item;
        public String value;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static RockBean getBean(String json) {
        return new Gson().fromJson(json, RockBean.class);
    }
}
