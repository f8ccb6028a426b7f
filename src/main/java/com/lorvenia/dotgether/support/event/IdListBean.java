/*
 * Wraps a list of integer ids; the constructor stores that list reference, not a copy.
 */
package com.lorvenia.dotgether.support.event;

import java.util.ArrayList;

public class IdListBean {

    public ArrayList<Integer> ids;

    public IdListBean(ArrayList<Integer> ids) {
        this.ids = ids;
    }
}
