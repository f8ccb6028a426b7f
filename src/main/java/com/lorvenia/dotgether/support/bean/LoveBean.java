/*
 * Maps one item-holding record from JSON: amount, bind flag and the item's id, unit charm, name
 * and slug; getBean parses it in one Gson call.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

/**
 * bean 道具
 */
public class LoveBean {

    public String last_modified_time;
    public String id;
    public String amount;
    public ItemDetail item;
    public boolean is_bind;

    public class ItemDetail {
        public String id;
        public String unit_charm;
        public String name;
        public String slug;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static LoveBean getBean(String json) {
        return new Gson().fromJson(json, LoveBean.class);
    }
}
