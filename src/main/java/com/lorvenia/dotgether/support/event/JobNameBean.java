/*
 * Carries one job string in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

public class JobNameBean {

    public String job;

    public JobNameBean(String job) {
        this.job = job;
    }
}
