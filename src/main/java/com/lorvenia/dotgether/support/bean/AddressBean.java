/*
 * Models a two-level region list parsed from a JSON array. Each named entry holds children that
 * carry a name and a code.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 地市区
 */
public class AddressBean implements Serializable {

    public String name;
    public ArrayList<ChildrenBean> child;

    public class ChildrenBean implements Serializable {
        public String name;

        public String code;
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<AddressBean> getBeans(String json) {
        // The anonymous TypeToken keeps the element type, so Gson builds AddressBean items instead
        // of generic maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<AddressBean>>() {
        }.getType());
    }
}
