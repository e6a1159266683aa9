/*
 * Bank account record for a shop, read from DataInfos.account and also held process-wide in
 * Global.account.
 */
package com.brivevel.waimai.biz.model;

public class Account {

    /**
     * 账号类型
     */
    public String account_type;

    /**
     * 账号名称
     */
    public String account_name;

    /**
     *  账号
     */
    public String account_number;

    /**
     * 店铺ID
     */
    public String shop_id;

}
