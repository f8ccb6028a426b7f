/*
 * Describes one gift or item transaction: amount, direction, sort, note, charm, the gift, the item
 * and the other member. It has no parser of its own and is filled as part of a present list.
 */
package com.lorvenia.dotgether.support.bean;

/**
 * bean 礼品
 */
public class PresentBean {

    public String amount;
    public String created_time;
    public String title;
    /**
     * direction and sort are plain strings, and no values are checked here.
     */
    public String direction;
    public String note;
    public GiftDetail gift;
    public String is_bind;
    public String sort;
    public String id;
    public RelatedMember related_member;
    public ItemDetail item;
    public String charm;

    public class RelatedMember {
        public String is_identified;
        public ProfileDetail profile;
        public String invite_code;
    }

    public class ProfileDetail {
        public String nickname;
        public String avatar;
    }

    public class GiftDetail {
        public String id;
        public String name;
        public String avatar;
        public String quantity;
        public String attrib;
    }

    public class ItemDetail {
        public String id;
        public String unit_charm;
        public String name;
        public String slug;
    }
}
