package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brivevel.waimai.biz.model.Global;

import java.util.List;

/**
 * Line chart of the income of each day of the month (Global.monthLabel / Global.monthData). A touch
 * reports the label of the nearest point to the listener.
 */
public class LineChartMonthView extends LineChartView {

    public LineChartMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelListener(OnLabelListener listener) {
        labelListener = listener;
    }

    @Override
    protected List<String> getLabels() {
        return Global.monthLabel;
    }

    @Override
    protected List<Double> getValues() {
        return Global.monthData;
    }
}
