/*
 * Carries one introduction string in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

public class IntroductionBean {

    public String introduction;

    public IntroductionBean(String introduction) {
        this.introduction = introduction;
    }
}
