/*
 * Builds a four-page statistics screen in which a ViewPager holds one fragment per tab, and four
 * tab labels sit above it with an underline image under each. Clicking a label moves the pager to
 * that label's index. Every page change, whether from a swipe or a click, goes through
 * onPageSelected, which recolours the labels and shows only the matching underline. initTab must
 * run before initPagerAdapter, because the latter ends by calling setTabTitleColor and show, and
 * both read the views that initTab looks up.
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
import com.brivevel.waimai.biz.fragment.StatsIncomeFragment;
import com.brivevel.waimai.biz.fragment.StatsOrderFragment;
import com.brivevel.waimai.biz.fragment.StatsSalesFragment;
import com.brivevel.waimai.biz.fragment.StatsSourceFragment;

import java.util.ArrayList;
import java.util.List;

public class StatsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView mIncomeTv;
	private TextView mOrderTv;
	private TextView mSourceTv;
	private TextView mSalesTv;

	private ImageView all_text_bottom, prepay_text_bottom, presend_text_bottom,
			aftersend_text_bottom;
	private TextView preEstimateText;
	private ImageView preestimate_text_bottom;
	private TextView title_name;
	private ImageView title_back;
	
	private ViewPager viewPager;
	ViewPager mViewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();

	/**
	 * Starting page index, used to select the first page and for the initial highlight; 0 selects
	 * the first tab and its fragment.
	 */
	private int NUM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		// Reversing these two calls would make show and setTabTitleColor run while the tab and
		// underline views are still null.
		initTab();
		initPagerAdapter();
	}

	private void initTab() {
		mIncomeTv = (TextView) findViewById(R.id.text1);
		mOrderTv = (TextView) findViewById(R.id.text2);
		mSourceTv = (TextView) findViewById(R.id.text3);
		mSalesTv = (TextView) findViewById(R.id.text4);

		// Each index must match the position of the fragment added for that tab below, so
		// reordering one list means reordering the other.
		mIncomeTv.setOnClickListener(new OnTitleClickListener(0));
		mOrderTv.setOnClickListener(new OnTitleClickListener(1));
		mSourceTv.setOnClickListener(new OnTitleClickListener(2));
		mSalesTv.setOnClickListener(new OnTitleClickListener(3));

		all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
		prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
		presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);
		aftersend_text_bottom = (ImageView) findViewById(R.id.aftersend_text_bottom);
	}

	private void initPagerAdapter() {

		title_name = (TextView) findViewById(R.id.title_name);
		title_back = (ImageView) findViewById(R.id.title_back);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		title_name.setText("统计报表");
		// The activity's own onClick finishes it for any view, and the back image is the only view
		// registered with it here.
		title_back.setOnClickListener(this);
		
		// Four titles, one per fragment, passed to PagerAdapter together with the fragment list.
		titleList.add("待接单");
		titleList.add("代配送");
		titleList.add("已完成");
		titleList.add("已完成");

		fragments.add(new StatsIncomeFragment());
		fragments.add(new StatsOrderFragment());
		fragments.add(new StatsSourceFragment());
		fragments.add(new StatsSalesFragment());

		PagerAdapter pagerAdapter = new PagerAdapter(
				getSupportFragmentManager(), fragments, titleList);
		mViewPager.setAdapter(pagerAdapter);
		// With four pages, a limit of 3 keeps every other page within range of any selected page,
		// so no page's view is torn down when switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		// Both swipes and OnTitleClickListener's setCurrentItem end up here, so the label colour
		// and underline state are kept in this one place.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				show(index);
				setTabTitleColor(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		// The explicit calls below apply the first highlight and underline without depending on
		// the listener firing for the initial page.
		mViewPager.setCurrentItem(NUM);
		setTabTitleColor(NUM);
		show(NUM);
	}

	/**
	 * Holds a fixed page index and only moves the pager on click; the visual update then comes
	 * from the page change listener.
	 */
	public class OnTitleClickListener implements View.OnClickListener {

		private int index = 0;

		public OnTitleClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	/**
	 * Builds the labels in tab order and gives the theme colour to the one at index and black to
	 * the rest; for example, index 2 colours mSourceTv and blackens the other three. An index
	 * outside 0–3 leaves all four black.
	 */
	private void setTabTitleColor(int index) {
		TextView[] tabTitleViews = new TextView[] {
				mIncomeTv, mOrderTv, mSourceTv, mSalesTv
		};
		for (int i = 0; i < tabTitleViews.length; i++) {
			tabTitleViews[i].setTextColor(getResources().getColor(index == i?R.color.theme_color:R.color.black));
		}
	}

	/**
	 * Shows exactly one underline for indexes 0–3 and none otherwise. INVISIBLE rather than GONE
	 * keeps each image's space, so the tab row does not shift.
	 */
	private void show(int index) {
		all_text_bottom.setVisibility(index == 0 ? View.VISIBLE
				: View.INVISIBLE);
		prepay_text_bottom.setVisibility(index == 1 ? View.VISIBLE
				: View.INVISIBLE);
		presend_text_bottom.setVisibility(index == 2 ? View.VISIBLE
				: View.INVISIBLE);
		aftersend_text_bottom
				.setVisibility(index == 3 ? View.VISIBLE : View.INVISIBLE);
	}
}
