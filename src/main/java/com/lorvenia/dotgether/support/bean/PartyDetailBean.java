/*
 * Models one party: times, place, coordinates, fee, contact, cover and images, organiser, joined
 * members, and the current user's join, authority and collection flags. getBean parses one JSON
 * object and getBeans parses a JSON array. The party type and its image records are Serializable.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * bean 派对详情
 */
public class PartyDetailBean implements Serializable {

    public boolean is_join;
    public String create_time;
    public String location_city;
    public String modify_time;
    public String tel;
    public String location_area;
    public String fee;
    public String type;
    public MemberBean member;
    public String location;
    public String line_way;
    /**
     * Coordinates are held as strings, so any map code has to parse them first.
     */
    public String longitude;
    public String id;
    public String end_time;
    public String status;
    public String cover;
    public String conversation;
    public String start_time;
    public String location_province;
    public String latitude;
    public String way;
    public String title;
    public String info;
    public String joined_count;
    public String share_url;
    public String total_count;
    public ArrayList<MemberBean> members;
    public String backup;
    public ArrayList<ImageDetail> image;
    public String tel_status;
    public boolean is_authority;
    public boolean is_collection;

    /**
     * @param json json
     * @return the parsed bean
     */
    public static PartyDetailBean getBean(String json) {
        return new Gson().fromJson(json, PartyDetailBean.class);
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<PartyDetailBean> getBeans(String json) {
        // The TypeToken keeps the element type, so the array yields PartyDetailBean items, not
        // maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<PartyDetailBean>>() {
        }.getType());
    }

    /**
     * Each image carries its own status and id alongside its address.
     */
    public class ImageDetail implements Serializable {
        public String status;
        public String image;
        public String id;
    }
}
