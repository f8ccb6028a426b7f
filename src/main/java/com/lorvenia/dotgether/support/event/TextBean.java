/*
 * Carries one text string in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

public class TextBean {

    public String text;

    public TextBean(String text) {
        this.text = text;
    }
}
