/*
 * Gives the pie this month's three source percents; PieSourceView asks for them on each draw, so
 * new values in Global appear after the next redraw.
 */
package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brivevel.waimai.biz.model.Global;

/**
 * Pie of this month's order sources (Global.*_percent_month).
 */
public class PieSourceMonthView extends PieSourceView {

    public PieSourceMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] getPercents() {
        // The order must match PieSourceView's names and colours (Android, iOS, WeChat); a new
        // array is built on every call.
        return new float[] { Global.android_percent_month, Global.ios_percent_month,
                Global.weixin_percent_month };
    }
}
