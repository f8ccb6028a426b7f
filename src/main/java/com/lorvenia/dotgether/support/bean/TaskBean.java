/*
 * Models task groups: a sort key with a list of tasks, each carrying award, count, limit, period,
 * finish flag and timing. getBean parses a single group object and getBeans parses a JSON array of
 * groups.
 */
package com.lorvenia.dotgether.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * bean 任务单
 */
public class TaskBean {

    public String sort;
    public ArrayList<TaskDetail> tasks;

    public class TaskDetail {
        public String award;
        /**
         * is_finish defaults to false when the key is absent.
         */
        public boolean is_finish;
        public String count;
        public String top_limit;
        public String period;
        public String created_time;
        public String target_type;
        public String id;
        public String sort;
        public String last_modified_time;
        public String title;
        public String slug;
        public String note;
    }

    /**
     * @param json json
     * @return the parsed bean
     */
    public static TaskBean getBean(String json) {
        return new Gson().fromJson(json, TaskBean.class);
    }

    /**
     * @param json json
     * @return the parsed beans
     */
    public static ArrayList<TaskBean> getBeans(String json) {
        // The TypeToken keeps the element type, so each array element becomes a TaskBean.
        return new Gson().fromJson(json, new TypeToken<ArrayList<TaskBean>>() {
        }.getType());
    }
}
