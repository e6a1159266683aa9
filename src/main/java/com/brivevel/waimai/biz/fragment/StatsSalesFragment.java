/*
 * Inflates the source statistics layout and keeps its week and month pie views. Unlike
 * StatsSourceFragment, it extends the support Fragment directly.
 */
package com.brivevel.waimai.biz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.widget.PieSourceMonthView;
import com.brivevel.waimai.biz.widget.PieSourceWeekView;

public class StatsSalesFragment extends Fragment {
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
     * Only looks up the two charts; what they draw is left to those views.
     */
    private void initView(View view) {
        mWeekSource = (PieSourceWeekView) view.findViewById(R.id.source_line_week);
        mMonthSource = (PieSourceMonthView) view.findViewById(R.id.source_line_month);
    }
}
