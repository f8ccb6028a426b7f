package com.lorvenia.dotgether.support.event;

public class TokenBean {

    public String token;

    public TokenBean(String token) {
        this.token = token;
    }
}
