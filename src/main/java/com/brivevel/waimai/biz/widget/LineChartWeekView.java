package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brivevel.waimai.biz.model.Global;

import java.util.List;

/**
 * Line chart of the income of the last seven days (Global.weekLabel / Global.weekData).
 */
public class LineChartWeekView extends LineChartView {

    public LineChartWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<String> getLabels() {
        return Global.weekLabel;
    }

    @Override
    protected List<Double> getValues() {
        return Global.weekData;
    }
}
