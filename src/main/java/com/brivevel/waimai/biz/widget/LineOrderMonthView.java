package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brivevel.waimai.biz.model.Global;

import java.util.List;

/**
 * Line chart of the order count of each day of the month (Global.orderML / Global.orderMD). A touch
 * reports the label of the nearest point to the listener.
 */
public class LineOrderMonthView extends LineChartView {

    public LineOrderMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelListener(OnLabelListener listener) {
        labelListener = listener;
    }

    @Override
    protected List<String> getLabels() {
        return Global.orderML;
    }

    @Override
    protected List<Double> getValues() {
        return Global.orderMD;
    }
}
