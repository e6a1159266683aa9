package com.brivevel.waimai.biz.untils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: phone and empty-text checks, server times (seconds since 1970) as text, and the
 * distance between two points as text.
 */
public class Utils {

    /** Mean radius of the Earth in metres. */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * True when the text is exactly 11 digits.
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile.matches("\\d{11}");
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Formats a time given in seconds since 1970 with the pattern, in the device's time zone.
     */
    public static String convertDate(int seconds, String pattern) {
        return convertDate((long) seconds, pattern);
    }

    /**
     * Same as above for seconds sent as a string; the string must be a whole number.
     */
    public static String convertDate(String seconds, String pattern) {
        return convertDate(Long.parseLong(seconds), pattern);
    }

    private static String convertDate(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * Great-circle distance between two points given in degrees: "850 m" under 1000 metres,
     * otherwise kilometres with one decimal, such as "1.2 km".
     */
    public static String getShortDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if (distance < 1000) {
            return Math.round(distance) + " m";
        }
        return String.format(Locale.US, "%.1f km", distance / 1000);
    }
}
