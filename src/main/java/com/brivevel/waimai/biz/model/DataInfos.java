/*
 * Serves as the data payload of every ApiResponse, so one class carries the fields of many
 * different endpoints and each reply fills only its own subset. Counts and amounts arrive mostly
 * as strings, flags and scores as ints. Nested replies come through Account, Custom, Comment_info,
 * Data (both order and items), Products, Discount, Staff, Member and Logs.
 * BrivevelBroadcastReceiver reads dateline, new_order and cui_order from it.
 */
package com.brivevel.waimai.biz.model;

import java.io.Serializable;
import java.util.List;

public class DataInfos implements Serializable {
    /**
     * 登录商家账户
     */
    public String uid;
    /**
     * 登录成功密钥
     */
    public String code;
    /**
     * The token value the app sends back with each request is kept in Global.token, which HttpUtil
     * reads.
     */
    public String token;
    /**
     * 店铺ID
     */
    public String shop_id;
    public String shop_d;
    public String shop_photo;

    /**
     * 商家银行账户数据
     */
    public Account account;
    public String contact;
    public String mobile;
    public String nickname;
    public String note;
    public String verify;
    public String verify_cy;
    public String verify_yyzz;
    public String verify_dianzhu;
    public String cate_name;
    public String addr;
    public String phone;
    public String yy_stime;
    public String yy_ltime;
    public String logo;
    /**
     * An int here, while Global.yy_status is a boolean.
     */
    public int yy_status;
    /**
     * 已接的数量
     */
    public String order_jie_count;
    /**
     * 配送中的数量
     */
    public String order_pei_count;
    /**
     * 未接单数量
     */
    public String new_order;
    /**
     * 已完成的数量
     */
    public String order_end_count;

    public String id_number;
    public String id_photo;
    public String id_name;
    public String yz_number;
    public String yz_photo;
    public String cy_number;
    public String cy_photo;
    /**
     * 商家未读取系统消息
     */
    public int sysmsg_count;
    /**
     * 商家未读取投诉消息
     */
    public int tsumsg_count;
    public int pijmsg_count;
    /**
     * 商家未读取订单消息消息
     */
    public int odrmsg_count;
    public String msg_new_count;

    public String min_amount;

    /**
     * A String here. BrivevelBroadcastReceiver sends it back as the dateline of its next request.
     */
    public String dateline;
    public String order_id;
    public int type;
    /**
     * 距离
     */
    public int pei_distance;
    public int pei_type;
    public String pei_amount;

    public String amount;

    public String first_amount;
    /**
     * 客户数据
     */
    public Custom custom;
    /**
     * 支付时间
     */
    public String pay_time;
    /**
     * 配送时间
     */
    public String pei_time;

    public String freight;
    /**
     * 评论状态
     */
    public int comment_status;
    /**
     * 评论ID
     */
    public int comment_id;
    public Comment_info comment_info;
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
     * 评论信息
     */
    public String content;
    /**
     * 评论图片
     */
    public List<String> photo_list;

    /**
     * 商品列表
     */
    public List<Products> products;
    /**
     * 商家回复时间
     */
    public String reply_time;

    public int staff_id;

    public String title;

    /**
     * A single nested record reusing the Data shape.
     */
    public Data order;

    public String info;

    public int comments;

    public int complaint;

    public String money;

    public Member member;

    public String order_status_label;

    /**
     * A list of records reusing the Data shape; null when the reply has no items field.
     */
    public List<Data> items;

    /**
     * Int timestamps here, while dateline in this class is a String.
     */
    public int updatetime;

    public int verify_time;

    public int have_photo;

    public int score;
    public int praise_num;
    public String product_price;
    /**
     * BrivevelBroadcastReceiver reads this with new_order and dateline from the tixing reply; a
     * value of "0" means there is nothing to announce.
     */
    public String cui_order;

    public List<Discount> order_youhui_list;

    public Staff staff;

    public String face;

    public String month_money;
    public String week_money;
    public String today_money;
    public String week_count;
    public String month_count;
    public String today_count;

    public String total_money;
    public String total_count;
    public String total_amount;
    public String total_order;

    public String refuse;

    /**
     * Boxed, so they stay null when the reply omits them instead of defaulting to 0.0.
     */
    public Double lng;
    public Double lat;

    public List<String> bank_list;

    public List<Logs> logs;
}
