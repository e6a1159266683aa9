/*
 * Member summary, nested in Data and DataInfos as member.
 */
package com.brivevel.waimai.biz.model;

public class Member {
    public String uid;
    public String face;
    public String nickname;
}
