/*
 * Shows order counts for today, the week, the month and the total, taken from Global when the view
 * is built, beside week and month line charts. The month chart passes labels through its listener
 * into mLabelTv.
 */
package com.brivevel.waimai.biz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.widget.LineOrderMonthView;
import com.brivevel.waimai.biz.widget.LineOrderWeekView;

public class StatsOrderFragment extends Fragment {
    TextView mTodayTv, mWeekTv, mMonthTv, mTotalTv, mLabelTv;
    LineOrderWeekView mWeekLine;
    LineOrderMonthView mMonthLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWeekLine = (LineOrderWeekView) view.findViewById(R.id.order_line_week);
        mMonthLine = (LineOrderMonthView) view.findViewById(R.id.order_line_month);
        mLabelTv = (TextView) view.findViewById(R.id.order_month_label);
        // These views carry money ids but receive the count values set below.
        mTodayTv = (TextView) view.findViewById(R.id.order_today_money);
        mWeekTv = (TextView) view.findViewById(R.id.order_week_money);
        mMonthTv = (TextView) view.findViewById(R.id.order_month_money);
        mTotalTv = (TextView) view.findViewById(R.id.order_total_money);
        // Read once at view creation; later changes to the Global counts show only when the view
        // is built again.
        mTodayTv.setText(Global.today_count);
        mWeekTv.setText(Global.week_count);
        mMonthTv.setText(Global.month_count);
        mTotalTv.setText(Global.total_count);

        // Each label the month chart reports replaces the text of order_month_label.
        mMonthLine.setLabelListener(new LineOrderMonthView.OnLabelListener() {
            @Override
            public void LabelTips(String label) {
                mLabelTv.setText(label);
            }
        });
    }
}
