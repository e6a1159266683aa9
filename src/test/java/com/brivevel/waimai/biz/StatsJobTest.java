/*
 * Robolectric tests for the statistics screen's four tabs, drawing each chart into a fixed 300 by
 * 200 bitmap and sampling pixels where the chart's padding and scaling should put them. The first
 * test logs in, waits until Global holds the series, percentages and labels the home screen loads,
 * and opens statistics from the home grid. It then checks figures, line dots, touch labels and pie
 * slices against those Global values. The second test clears Global, opens the screen directly,
 * and expects blank charts, unchanged labels and working tab titles.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.activity.StatsActivity;
import com.brivevel.waimai.biz.adapter.PagerAdapter;
import com.brivevel.waimai.biz.model.Global;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 14: statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsJobTest extends TestSupport {

	/**
	 * Every chart is measured and drawn at exactly W by H, and touch, assertLine and assertPie
	 * compute their pixel positions from these same sizes.
	 */
	private static final int W = 300, H = 200, ORANGE = 0xFFFF8A00;
	/**
	 * Slice colours in the order the percentages are passed to assertPie: android, ios, weixin.
	 */
	private static final int[] PIE = {0xFFFF8A00, 0xFF3A9BE9, 0xFF4CC45C};

	/** From the home's 营收统计 the four tabs show the stand-in's figures, lines, month labels and pies held in Global. */
	@Test
	public void statisticsShowWhatTheHomeLoaded() {
		// Global is static, so it is cleared first; otherwise the await below could pass on values
		// left by another test.
		clearGlobal();
		MainActivity main = open(MainActivity.class, logIn());
		// The summed percentages must be positive, so the wait also covers the source pies' data,
		// not only the income and order series.
		await("tongji", () -> Global.monthData != null && Global.orderMD != null
				&& Global.android_percent_month + Global.ios_percent_month + Global.weixin_percent_month > 0);
		GridView grid = main.findViewById(R.id.gridView);
		// Grid item 5 is the one that starts the statistics activity, which follow then opens from
		// the started intent.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		StatsActivity stats = (StatsActivity) follow(main);

		View income = page(stats, 0);
		assertFigures(income, new int[] {R.id.income_today_money, R.id.income_week_money,
				R.id.income_month_money, R.id.income_total_money}, Global.monthData, Global.weekData);
		assertLine(income.findViewById(R.id.income_line_week), Global.weekData);
		assertLine(income.findViewById(R.id.income_line_month), Global.monthData);
		assertLabels(income.findViewById(R.id.income_line_month), income.findViewById(R.id.income_month_label), Global.monthLabel);

		stats.findViewById(R.id.text2).performClick();
		assertTab(stats, 1);
		View orders = page(stats, 1);
		assertFigures(orders, new int[] {R.id.order_today_money, R.id.order_week_money,
				R.id.order_month_money, R.id.order_total_money}, Global.orderMD, Global.orderWD);
		assertLine(orders.findViewById(R.id.order_line_week), Global.orderWD);
		assertLine(orders.findViewById(R.id.order_line_month), Global.orderMD);
		assertLabels(orders.findViewById(R.id.order_line_month), orders.findViewById(R.id.order_month_label), Global.orderML);

		// Pages 2 and 3 reuse the same chart ids and are both checked against the same week and
		// month percentages.
		for (int tab = 2; tab < 4; tab++) {
			View source = page(stats, tab);
			assertPie(source.findViewById(R.id.source_line_week), Global.android_percent_week,
					Global.ios_percent_week, Global.weixin_percent_week);
			assertPie(source.findViewById(R.id.source_line_month), Global.android_percent_month,
					Global.ios_percent_month, Global.weixin_percent_month);
		}
	}

	/** With nothing loaded the screen opens, every chart draws nothing, touches report no label, and each tab title selects. */
	@Test
	public void withNothingLoadedChartsAreBlankAndTabsSelect() {
		clearGlobal();
		StatsActivity stats = open(StatsActivity.class);
		assertTab(stats, 0);
		int[][] charts = {{0, R.id.income_line_week}, {0, R.id.income_line_month}, {1, R.id.order_line_week},
				{1, R.id.order_line_month}, {2, R.id.source_line_week}, {2, R.id.source_line_month},
				{3, R.id.source_line_week}, {3, R.id.source_line_month}};
		for (int[] chart : charts) {
			Bitmap bitmap = draw(page(stats, chart[0]).findViewById(chart[1]));
			for (int x = 0; x < W; x++) {
				for (int y = 0; y < H; y++) {
					// Each of the 60000 pixels must match the top-left one, so the chart drew
					// nothing over its background.
					assertEquals(bitmap.getPixel(0, 0), bitmap.getPixel(x, y));
				}
			}
		}
		TextView label = page(stats, 0).findViewById(R.id.income_month_label);
		String before = label.getText().toString();
		touch(page(stats, 0).findViewById(R.id.income_line_month), W / 2f);
		// The label must be unchanged, so a touch with no data shows no label.
		assertEquals(before, label.getText().toString());
		int[] titles = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
		// Each click picks a different tab from the one before, and the last click returns to tab
		// 0.
		for (int tab : new int[] {3, 1, 2, 0}) {
			stats.findViewById(titles[tab]).performClick();
			assertTab(stats, tab);
		}
	}

	private static void clearGlobal() {
		Global.weekData = Global.monthData = Global.orderWD = Global.orderMD = null;
		Global.weekLabel = Global.monthLabel = Global.orderWL = Global.orderML = null;
		Global.android_percent_week = Global.ios_percent_week = Global.weixin_percent_week = 0;
		Global.android_percent_month = Global.ios_percent_month = Global.weixin_percent_month = 0;
	}

	private static View page(StatsActivity stats, int index) {
		ViewPager pager = stats.findViewById(R.id.viewpager);
		// Reads the page's view from the adapter's item rather than from the pager, so any tab can
		// be checked whichever one is current.
		return ((PagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static void assertTab(Activity stats, int index) {
		int[] titles = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
		int[] lines = {R.id.all_text_bottom, R.id.prepay_text_bottom, R.id.presend_text_bottom, R.id.aftersend_text_bottom};
		assertEquals(index, ((ViewPager) stats.findViewById(R.id.viewpager)).getCurrentItem());
		for (int i = 0; i < 4; i++) {
			// Only the selected title uses the theme colour; the others are black, and their
			// underlines are INVISIBLE rather than GONE.
			int colour = stats.getResources().getColor(i == index ? R.color.theme_color : R.color.black);
			assertEquals(colour, ((TextView) stats.findViewById(titles[i])).getCurrentTextColor());
			assertEquals(i == index ? View.VISIBLE : View.INVISIBLE, stats.findViewById(lines[i]).getVisibility());
		}
	}

	/** Today, week, month and total shown are the last day, last seven days and all days of the series. */
	private static void assertFigures(View page, int[] ids, List<Double> month, List<Double> week) {
		assertEquals(30, month.size());
		// Week must be the month's last seven days, indices 23 to 29.
		assertEquals(month.subList(23, 30), week);
		// For example, if the last value is 12.5, the "today" text must parse to 12.5 within
		// 0.001.
		double[] expected = {month.get(29), sum(week), sum(month)};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], Double.parseDouble(text(page, ids[i])), 0.001);
		}
		// The total is only required to be at least the month's sum, since it may span more days.
		assertTrue(Double.parseDouble(text(page, ids[3])) >= expected[2]);
		assertTrue(expected[2] > 0);
	}

	/** Each value is drawn as a dot where the chart scales it. */
	private static void assertLine(View chart, List<Double> values) {
		Bitmap bitmap = draw(chart);
		// 10dp in pixels; at density 1 this leaves a plotting area of 280 by 180.
		float pad = 10 * chart.getResources().getDisplayMetrics().density;
		double max = 0;
		for (double v : values) {
			max = Math.max(max, v);
		}
		for (int i = 0; i < values.size(); i++) {
			// Points are spread evenly: with 30 values at density 1, i = 0 falls at x = 10 and i =
			// 29 at x = 290.
			float x = pad + (W - 2 * pad) * i / (values.size() - 1);
			// The largest value lands on the top padding and a zero value on the bottom padding (y
			// = 190 at density 1).
			float y = pad + (float) ((H - 2 * pad) * (1 - values.get(i) / max));
			assertNear("point " + i, ORANGE, bitmap.getPixel(Math.round(x), Math.round(y)));
		}
	}

	/** Touching the chart at a point shows that point's label. */
	private static void assertLabels(View chart, TextView label, List<String> labels) {
		float pad = 10 * chart.getResources().getDisplayMetrics().density;
		for (int i : new int[] {0, 12, 29}) {
			// Uses the same x formula as assertLine, with 29 gaps, so the labels list is assumed
			// to hold 30 entries.
			touch(chart, pad + (W - 2 * pad) * i / 29);
			assertEquals(labels.get(i), label.getText().toString());
		}
	}

	/** Each non-empty share is a slice of its colour, clockwise from the top. */
	private static void assertPie(View chart, float... percents) {
		Bitmap bitmap = draw(chart);
		float pad = 10 * chart.getResources().getDisplayMetrics().density;
		// At density 1, r = (min(150, 200) - 20) / 2 = 65, so the pie is centred at (75, 75) in
		// the left half.
		float r = (Math.min(W / 2f, H) - 2 * pad) / 2, total = percents[0] + percents[1] + percents[2], done = 0;
		for (int i = 0; i < 3; i++) {
			// Aims at each slice's middle angle, starting at the top (-90 degrees) and turning
			// clockwise because screen y grows downward. For example, shares 50, 30, 20 put the
			// first middle at 0 degrees.
			double angle = Math.toRadians(-90 + 360 * (done + percents[i] / 2) / total);
			done += percents[i];
			// Shares under 3 are not sampled, because such thin slices are hard to hit reliably.
			if (percents[i] >= 3) {
				// Samples halfway out along the radius, clear of both the centre and the edge.
				int x = Math.round(pad + r + (float) (r / 2 * Math.cos(angle)));
				int y = Math.round(pad + r + (float) (r / 2 * Math.sin(angle)));
				assertNear("slice " + i, PIE[i], bitmap.getPixel(x, y));
			}
		}
	}

	private static void assertNear(String what, int expected, int actual) {
		// Checks each 8-bit channel separately (blue, green, red, then alpha) and allows a
		// difference of up to 15.
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(what + ": " + Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 16);
		}
	}

	private static Bitmap draw(View chart) {
		// EXACTLY specs force the W by H size regardless of the view's layout parameters.
		chart.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, W, H);
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void touch(View chart, float x) {
		// Only a down event is sent, at the chart's vertical middle, and no up event follows.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, H / 2f, 0));
	}

	private static double sum(List<Double> values) {
		double total = 0;
		for (double v : values) {
			total += v;
		}
		return total;
	}
}
