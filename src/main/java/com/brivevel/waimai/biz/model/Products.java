/*
 * Holds one product line of an order, read as an element of DataInfos.products; every field is a
 * string.
 */
package com.brivevel.waimai.biz.model;

public class Products {
    public String package_price;
    public String amount;
    public String product_name;
    public String product_id;
    public String pid;
    public String order_id;
    public String product_number;
    public String product_price;
}
