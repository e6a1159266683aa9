/*
 * Holds one discount line, read as an element of DataInfos.order_youhui_list.
 */
package com.brivevel.waimai.biz.model;

public class Discount {

    public String order_amount;
    /**
     * 优惠金额
     */
    public String youhui_amount;
}
