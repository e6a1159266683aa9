/*
 * Runs a two-tab customer screen. A ViewPager holds an orders fragment (page 0) and a fans
 * fragment (page 1). Tapping either title text jumps the pager to that page through
 * OnTitleClickListener. Every page change, whether by swipe or tap, recolours the titles and moves
 * the indicator image. NUM chooses the starting tab.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseFragmentActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.PagerAdapter;
import com.brivevel.waimai.biz.fragment.CustomerFansFragment;
import com.brivevel.waimai.biz.fragment.CustomerOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerManageActivity extends BaseFragmentActivity implements View.OnClickListener{

	int shop_id;
	private TextView title_name,jieText,peText;
	private ImageView title_back,jieImage,peiImage;
	ViewPager mViewPager;
	PagerAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	/**
	 * NUM is the starting tab index and defaults to 0. init reads it only once, so setNum after
	 * onCreate does not move the pager.
	 */
	private int NUM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manage);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("客户管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		
		jieText = (TextView)findViewById(R.id.text1);
		jieText.setOnClickListener(new OnTitleClickListener(0));
		peText = (TextView)findViewById(R.id.text2);
		peText.setOnClickListener(new OnTitleClickListener(1));
		
		jieImage = (ImageView)findViewById(R.id.jie_image);
		peiImage = (ImageView)findViewById(R.id.pei_image);
		
		
		mViewPager = (ViewPager)findViewById(R.id.order_viewpager);
		titleList.add("下单客户");
		titleList.add("我的粉丝");
		fragments.add(new CustomerOrderFragment());		
		fragments.add(new CustomerFansFragment());
		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
		mViewPager.setAdapter(pagerAdapter);
		// A limit of 3 is more than the two pages, so both fragments stay alive and are not
		// rebuilt when switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		// This single listener keeps the titles and indicators in step for swipes and for title
		// taps, because both go through a page change.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}
		});
		// The tab state is also set by hand here, so it is right even when selecting the current
		// page reports no page change.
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
	 * The title at index k gets theme_color and the other gets black. For example, k=1 colours the
	 * second title and blacks out the first. The array order must match the page order.
	 */
	private void setTabTitleColor(int k) {
		TextView[] t = new TextView[] { jieText,peText};
		for (int i = 0; i < t.length; i++) {
			t[i].setTextColor(getResources().getColor(
					k == i ? R.color.theme_color : R.color.black));
		}
	}
	/**
	 * INVISIBLE rather than GONE keeps both indicators' space, so the layout does not shift
	 * between tabs.
	 */
	private void show(int position) {
		jieImage.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		peiImage.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}
	/**
	 * Each instance holds the page index of the title it is attached to: 0 for the first title, 1
	 * for the second.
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
	public void setNum(int num){
		NUM = num;
	}
}
