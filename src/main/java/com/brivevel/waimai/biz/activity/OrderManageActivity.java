/*
 * Shows three order-list fragments in a LazyViewPager, one per tab, opening on the page given by
 * the int extra "status". Tapping a tab text only moves the pager; the page-change listener then
 * updates the tab colors and the indicator images, so swipes and taps share one styling path. init
 * styles the start page directly, and NUM holds that start index.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseFragmentActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.PagerAdapter;
import com.brivevel.waimai.biz.fragment.OrderEndFragment;
import com.brivevel.waimai.biz.fragment.OrderJieFragment;
import com.brivevel.waimai.biz.fragment.OrderPeiFragment;
import com.brivevel.waimai.biz.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	PagerAdapter pagerAdapter;
	LazyViewPager mViewPager;
	private TextView jieText;
	private TextView peText;
	private TextView endText;
	/**
	 * Index-aligned with titleList: positions 0, 1 and 2 hold the same fragment order as the tab
	 * texts and indicator images.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	/**
	 * Start page from the "status" extra, read only in init; values other than 0 to 2 leave every
	 * tab uncolored and every indicator hidden.
	 */
	private int NUM;
	private ImageView title_back;
	private TextView title_name;
	ImageView jieImage;
	ImageView peiImage;
	ImageView endImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		Intent i = getIntent();
		NUM = i.getExtras().getInt("status");
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("订单管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		jieText = (TextView) findViewById(R.id.text1);
		jieText.setOnClickListener(new OnTitleClickListener(0));
		peText = (TextView) findViewById(R.id.text2);
		peText.setOnClickListener(new OnTitleClickListener(1));
		endText = (TextView) findViewById(R.id.text3);
		endText.setOnClickListener(new OnTitleClickListener(2));
		jieImage = (ImageView) findViewById(R.id.jie_image);
		peiImage = (ImageView) findViewById(R.id.pei_image);
		endImage = (ImageView) findViewById(R.id.end_image);
		mViewPager = (LazyViewPager) findViewById(R.id.order_viewpager);
		titleList.add("待接单");
		titleList.add("进行中");
		titleList.add("已完成");

		fragments.add(new OrderJieFragment());
		fragments.add(new OrderPeiFragment());
		fragments.add(new OrderEndFragment());
		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments,
				titleList);
		mViewPager.setAdapter(pagerAdapter);

		mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}

		});
		// The start page is styled directly rather than relying on the listener to report it.
		mViewPager.setCurrentItem(NUM);
		setTabTitleColor(NUM);
		show(NUM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each tab keeps its fixed page index; a tap moves the pager, and onPageSelected does the
	 * styling.
	 */
	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * Tab k gets the theme color and the others black, e.g. k = 1 colors only peText; a k outside
	 * 0 to 2 leaves all three black.
	 */
	private void setTabTitleColor(int k) {
		TextView[] t = new TextView[] { jieText, peText, endText };
		for (int i = 0; i < t.length; i++) {
			t[i].setTextColor(getResources().getColor(
					k == i ? R.color.theme_color : R.color.black));
		}
	}

	/**
	 * Exactly one indicator is visible for positions 0 to 2; INVISIBLE keeps the hidden ones'
	 * layout space so the tab row does not shift.
	 */
	private void show(int position) {
		jieImage.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		peiImage.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
		endImage.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Only stores the value; the pager is not moved, since NUM is read only in init.
	 */
	public void setNum(int num) {
		NUM = num;
	}

}
