package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;

/**
 * bean 版本
 */
public class VersionBean {

    public String version;
    /**
     * is_new is false when the key is missing, which reads as no update.
     */
    public boolean is_new;
    public String url;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static VersionBean getBean(String json) {
        // Null or empty input returns null.
        return new Gson().fromJson(json, VersionBean.class);
    }
}
