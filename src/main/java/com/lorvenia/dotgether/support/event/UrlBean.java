/*
 * Carries one url string in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

public class UrlBean {

    public String url;

    public UrlBean(String url) {
        this.url = url;
    }
}
