/*
 * Holds one order comment as the server returns it, nested as comment_info in both Data and
 * DataInfos. Scores, ids and flags are ints, while dateline and reply_time stay strings, so
 * callers format them as text. photo_list stays null when a reply omits it, and have_photo is a
 * separate int flag.
 */
package com.brivevel.waimai.biz.model;

import java.util.List;

public class Comment_info {
    /**
     * 评论ID
     */
    public int comment_id;
    /**
     * xx分钟内送到
     */
    public String pei_time_label;
    /**
     * 订单评论
     */
    public String content;
    /**
     * 商家回复
     */
    public String reply;
    /**
     * 商家回复时间
     */
    public String reply_time;
    /**
     * 客户IP
     */
    public String clientip;
    /**
     * 商家IP
     */
    public String reply_ip;
    /**
     * 配送时间
     */
    public int pei_time;
    /**
     * 口味评分
     */
    public int score_kouwei;
    /**
     * 服务评分
     */
    public int score_fuwu;
    /**
     * 总评分
     */
    public int score;
    public int closed;
    /**
     * 是否有图片
     */
    public int have_photo;
    /**
     * 评论日期
     */
    public String dateline;
    /**
     * 评论会员ID
     */
    public int uid;
    /**
     * 店铺ID
     */
    public int shop_id;
    /**
     * 订单ID
     */
    public int order_id;

    /**
     * 评论的图片
     */
    public List<String> photo_list;
}
