/*
 * Holds one log entry, read as an element of DataInfos.logs.
 */
package com.brivevel.waimai.biz.model;

public class Logs {
    public String order_id;
    public String log;
    public String from;
    public String dateline;
    public String log_id;
    public int type;
}
