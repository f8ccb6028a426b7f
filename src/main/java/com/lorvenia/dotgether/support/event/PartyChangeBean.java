/*
 * Holds no data, so an instance carries nothing beyond its type.
 */
package com.lorvenia.dotgether.support.event;

public class PartyChangeBean {
}
