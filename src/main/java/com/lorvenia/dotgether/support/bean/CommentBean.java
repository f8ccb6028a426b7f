/*
 * Holds one comment: its text, creation time, id and posting member.
 */
package com.lorvenia.dotgether.support.bean;

/**
 * bean 评论
 */
public class CommentBean {

    public String created_time;
    public String content;
    public String id;
    public MemberBean member;
}
