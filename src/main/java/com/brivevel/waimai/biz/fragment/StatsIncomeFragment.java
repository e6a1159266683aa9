/*
 * Shows income figures for today, the week, the month and the total, copied from Global when the
 * view is built, together with week and month line charts. The month chart reports a label through
 * its listener, and the fragment writes that label into mLabelTv.
 */
package com.brivevel.waimai.biz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.widget.LineChartMonthView;
import com.brivevel.waimai.biz.widget.LineChartWeekView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StatsIncomeFragment extends BaseFragment {
    TextView mTodayTv, mWeekTv, mMonthTv, mTotalTv, mLabelTv;
    LineChartWeekView mWeekLine;
    LineChartMonthView mMonthLine;
    List<Data> items = new ArrayList<Data>();
    List<Data> weekData = new ArrayList<Data>();
    private LinkedList<String> weekLabel = new LinkedList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_income, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWeekLine = (LineChartWeekView) view.findViewById(R.id.income_line_week);
        mMonthLine = (LineChartMonthView) view.findViewById(R.id.income_line_month);
        mLabelTv = (TextView) view.findViewById(R.id.income_month_label);
        mTodayTv = (TextView) view.findViewById(R.id.income_today_money);
        mWeekTv = (TextView) view.findViewById(R.id.income_week_money);
        mMonthTv = (TextView) view.findViewById(R.id.income_month_money);
        mTotalTv = (TextView) view.findViewById(R.id.income_total_money);

        // Read once here, so later changes to these Global values appear only when the view is
        // created again.
        mTodayTv.setText(Global.today_money);
        mWeekTv.setText(Global.week_money);
        mMonthTv.setText(Global.month_money);
        mTotalTv.setText(Global.total_money);

        // Each label the month chart reports replaces the text of income_month_label.
        mMonthLine.setLabelListener(new LineChartMonthView.OnLabelListener() {
            @Override
            public void LabelTips(String label) {
                mLabelTv.setText(label);
            }
        });
    }

}
