/*
 * Holds process-wide mutable state as static fields shared by every class. HttpUtil reads city_id,
 * CUSTOM, token and ANDROID at each request and sends them as CITY_ID, CLIENT_API, TOKEN and
 * CLIENT_OS, so any change here affects every later request. Fields without an initializer start
 * at null, 0 or false until other code assigns them.
 */
package com.brivevel.waimai.biz.model;

import java.util.LinkedList;

public class Global {

    /**
     * Sent as TOKEN with every request in whatever state it has at call time, including null
     * before it is set.
     */
    public static String token;
    public static int pei_type = 0;
    public static Account account;
    public static String account_number;
    public static String addr;
    public static String phone;
    public static String title;
    public static String logo;
    public static String cate_name;

    /**
     * Both start at 0.0 until a location is stored.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;

    /**
     * Default sent as CITY_ID with every request until something replaces it.
     */
    public static String city_id = "7";
    /**
     * Sent as CLIENT_API on each request.
     */
    public static String CUSTOM = "BIZ";
    /**
     * Sent as CLIENT_OS on each request.
     */
    public static String ANDROID = "ANDROID";
    public static boolean yy_status = false;
    public static boolean PRINTER_REFRESH = false;
    //证件验证
    public static String verify;
    public static String verify_cy;
    public static String verify_yyzz;
    public static String verify_dianzhu;
    //统计数据
    public static String month_money;
    public static String week_money;
    public static String today_money;
    public static String week_count;
    public static String month_count;
    public static String today_count;
    public static float android_percent_month;
    public static float android_percent_week;
    public static float ios_percent_month;
    public static float ios_percent_week;
    public static float weixin_percent_month;
    public static float weixin_percent_week;

    //订单统计
    public static String total_money;
    public static String total_count;
    /**
     * These lists start null, so readers must check them before use until they are assigned.
     */
    public static LinkedList<Double> monthData;
    public static LinkedList<Double> weekData;
    public static LinkedList<Double> orderWD;
    public static LinkedList<Double> orderMD;
    public static LinkedList<String> orderWL;
    public static LinkedList<String> orderML;
    /**
     * 蓝牙打印机模式
     */
    public static String BluetoothStyle;

    /**
     * Plain static flags with no synchronization; reads and writes from different threads see no
     * ordering guarantee.
     */
    public static boolean isConnect = false;
    /**
     * 是否设置震动
     */
    public static boolean isVibrate = false;
    /**
     * 是否设置新订单提醒
     */
    public static boolean isOrderRemind = false;

    public static int position;

    public static LinkedList<String> weekLabel;
    public static LinkedList<String> monthLabel;
}
