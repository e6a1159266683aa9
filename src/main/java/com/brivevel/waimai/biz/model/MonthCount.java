/*
 * Per-channel counts, used for week_count and month_count in StatsInfos.
 */
package com.brivevel.waimai.biz.model;

public class MonthCount {
    public String android_count;
    public String ios_count;
    public String weixin_count;
    public String wap_count;
}
