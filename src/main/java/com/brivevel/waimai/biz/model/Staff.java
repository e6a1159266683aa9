/*
 * Holds a staff record; lng and lat are boxed and stay null when absent.
 */
package com.brivevel.waimai.biz.model;

public class Staff {
    public String staff_id;
    public String name;
    public String mobile;
    public Double lng;
    public Double lat;
}
