/*
 * Maps one JSON asset record onto public fields named exactly like its keys, with a nested item
 * that carries slug, id, unit charm and name; getBean parses it in one Gson call.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

/**
 * bean 资产
 */
public class AmountBean {

    public String amount;
    public String last_modified_time;
    public String id;
    public ItemDetail item;
    public String is_bind;

    public class ItemDetail {
        public String slug;
        public String id;
        public String unit_charm;
        public String name;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static AmountBean getBean(String json) {
        return new Gson().fromJson(json, AmountBean.class);
    }
}
