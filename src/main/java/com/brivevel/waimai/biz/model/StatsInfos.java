/*
 * Holds the week and month channel counts carried in a StatsReq reply.
 */
package com.brivevel.waimai.biz.model;

public class StatsInfos {
    public MonthCount week_count;
    public MonthCount month_count;
}
