/*
 * Customer totals nested as DataInfos.custom; the counts arrive as strings.
 */
package com.brivevel.waimai.biz.model;

public class Custom {
    /**
     * 客户UID
     */
    public int uid;
    /**
     * 订单数量
     */
    public String total_order;
    /**
     * 累计金额
     */
    public String total_amount;
}
