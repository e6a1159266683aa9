package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The order screen's pager. Its page listener is a ViewPager listener under this class's name,
 * so setOnPageChangeListener takes it as it is.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
