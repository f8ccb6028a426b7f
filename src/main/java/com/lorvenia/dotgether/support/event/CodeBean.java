package com.lorvenia.dotgether.support.event;

public class CodeBean {

    public String job;

    public CodeBean(String job) {
        this.job = job;
    }
}
