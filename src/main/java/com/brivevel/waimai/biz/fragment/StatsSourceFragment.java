/*
 * Builds the same source statistics screen as StatsSalesFragment, with its week and month pie
 * views, but as a BaseFragment.
 */
package com.brivevel.waimai.biz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.widget.PieSourceMonthView;
import com.brivevel.waimai.biz.widget.PieSourceWeekView;

public class StatsSourceFragment extends BaseFragment {
    PieSourceWeekView mWeekSource;
    PieSourceMonthView mMonthSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_source, null);
        initView(view);
        return view;
    }

    /**
     * Only looks up the two charts; nothing is set on them here.
     */
    private void initView(View view) {
        mWeekSource = (PieSourceWeekView) view.findViewById(R.id.source_line_week);
        mMonthSource = (PieSourceMonthView) view.findViewById(R.id.source_line_month);
    }
}
