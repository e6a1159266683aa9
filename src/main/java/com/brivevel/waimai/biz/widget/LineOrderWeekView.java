package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brivevel.waimai.biz.model.Global;

import java.util.List;

/**
 * Line chart of the order count of the last seven days (Global.orderWL / Global.orderWD).
 */
public class LineOrderWeekView extends LineChartView {

    public LineOrderWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<String> getLabels() {
        return Global.orderWL;
    }

    @Override
    protected List<Double> getValues() {
        return Global.orderWD;
    }
}
