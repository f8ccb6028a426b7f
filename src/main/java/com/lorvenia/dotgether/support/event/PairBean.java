/*
 * Holds a name and an adcode string, both public and set together.
 */
package com.lorvenia.dotgether.support.event;

public class PairBean {

    public String name;
    public String adcode;

    public PairBean(String name, String adcode) {
        this.name = name;
        this.adcode = adcode;
    }
}
