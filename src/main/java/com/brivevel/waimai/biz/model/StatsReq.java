/*
 * Reply envelope that HttpUtil.postSourse parses and passes to onSucces.
 */
package com.brivevel.waimai.biz.model;

public class StatsReq {

    public StatsInfos data;
    public String message;
    public int error;
}
