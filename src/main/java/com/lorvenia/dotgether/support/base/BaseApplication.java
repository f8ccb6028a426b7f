/*
 * Keeps one application-wide instance holding the auth token and the logged-in member's profile,
 * both in memory only and null until set.
 */
package com.lorvenia.dotgether.support.base;

import android.app.Application;

import com.lorvenia.dotgether.support.bean.ProfileBean;

/**
 * Holds the auth token and the logged-in member's profile in memory for every screen.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private String token;
    private ProfileBean profile;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null before the application's onCreate has run.
        instance = this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }
}
