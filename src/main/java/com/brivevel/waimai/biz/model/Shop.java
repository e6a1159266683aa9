/*
 * Shop summary record with string ids and int flags; each field keeps the name the server reply
 * uses.
 */
package com.brivevel.waimai.biz.model;

public class Shop {
    public String shop_id;
    public String title;
    public String logo;
    public int is_new;
    public int cate_id;
    public String phone;
    public String type;
    public int youhui_order;   //订单优惠
    public int youhui_first;   //首单优惠
    public int pei_type;
    public int online_pay;
    public String order;
}
