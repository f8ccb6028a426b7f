/*
 * Carries one name string in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

public class NameBean {

    public String name;

    public NameBean(String name) {
        this.name = name;
    }
}
