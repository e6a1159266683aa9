/*
 * Holds one record from a server reply. DataInfos uses it for its single order field and for each
 * element of its items list, so an instance fills only the fields its reply carries and leaves the
 * rest at null, 0 or 0.0. It nests Comment_info, Staff and Member objects. isRead is static, so
 * one value is shared by every instance and is not part of any serialized Data.
 */
package com.brivevel.waimai.biz.model;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    /**
     * 消息ID
     */
    public int msg_id;
    /**
     * 已读未读。1已读0未读
     */
    public int is_read;
    /**
     * 时间
     */
    public String date;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 会员UID
     */
    public int uid;
    public String nickname;
    public String face;
    /**
     * A float, unlike the string money fields below, so the reply must give a number here.
     */
    public float first_youhui;
    /**
     *店铺ID
     */
    public int shop_id;
    public int cate_id;
    public int city_id;
    public String shop_d;
    public String title;
    public String intro;
    public String addr;
    public String mobile;
    public String contact;
    public float amount;
    public String sales;
    public String price;
    public String sale_sku;
    public String sale_count;
    public String sale_type;
    public String icon;
    public String photo;
    public String orderby;
    /**
     * 优惠减免金额
     */
    public float order_youyi;
    public String day;
    /**
     * 付款时间
     */
    public int pay_time;

    public String pei_time;
    public String pei_type;
    /**
     * 运费
     */
    public float freight;
    /**
     * 产品数量
     */
    public int product_number;
    /**
     * 产品价格
     */
    public float product_price;
    /**
     * 评论状态
     */
    public int comment_status;
    /**
     * 评论ID
     */
    public int comment_id;
    /**
     * 在线支付
     */
    public int online_pay;
    /**
     * 服务评分
     */
    public int score_fuwu;
    /**
     * 口味评分
     */
    public int score_kouwei;
    /**
     * 商家回复评论
     */
    public String reply;
    /**
     * 图片列表
     */
    public List<String> photo_list;
    public int have_photo;
    /**
     * 商家回复时间
     */
    public String reply_time;

    public String house;

    /**
     * Primitive doubles stay 0.0 when absent, unlike the boxed Double lng and lat in Staff and
     * DataInfos, which stay null.
     */
    public double lat;

    public double lng;
    public String count;
    /**
     * 金额
     */
    public String money;
    /**
     * 已经读过数据
     */
    public static boolean isRead = false;

    /**
     * Null unless the reply nests a comment object for this record.
     */
    public Comment_info comment_info;

    public Staff staff;
    public int staff_id;
    //订单id
    public int order_id;
    public String product_id;

    public int type;

    public String note;


    public String package_price;
    /**
     * 订单状态
     */
    public int order_status;
    public String order_status_label;
    public String pay_code;
    public int pay_status;
    /**
     * An int here, while Comment_info and Logs keep dateline as a String.
     */
    public int dateline;
    public int hongbao_id;
    public float hongbao;

    /**
     * Null unless the reply nests a member object.
     */
    public Member member;
}
