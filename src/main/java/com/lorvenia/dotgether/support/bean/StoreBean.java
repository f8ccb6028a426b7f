/*
 * Describes one shop entry: price, first purchase price, discount, quantity, extra charm and the
 * item sold.
 */
package com.lorvenia.dotgether.support.bean;

/**
 * bean 商店
 */
public class StoreBean {

    /**
     * Prices are held as strings and are not parsed here.
     */
    public String price;
    public String id;
    public String first_purchase_price;
    public String attrib;
    public String quantity;
    public String discount;
    public String additional_charm;
    public String name;
    public ItemDetail item;

    public class ItemDetail {
        public String unit_charm;
        public String id;
        public String name;
        public String slug;
    }
}
