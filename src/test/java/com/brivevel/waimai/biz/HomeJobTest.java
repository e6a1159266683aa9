/*
 * Checks the home screen against the StubServer API. Logging in opens MainActivity, which fills
 * static Global fields with the account, the order counts and the statistics series; the tests
 * read those fields and the screen's texts. Before logging in, a test clears the fields it waits
 * on so that values from earlier tests cannot pass. Reloads are triggered by real touch sequences:
 * pull() sends a down, 40 moves and an up, and pulling down from the top or up from the bottom
 * both reload biz/info and raise the pending-order count.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.*;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends TestSupport {

	/** Logging in opens the home with biz/info's figures and the tongji series in Global; a pull-down shows a new order. */
	@Test
	public void homeShowsTheShopAndLoadsTheStatistics() {
		// Cleared so the await below can tell this login's statistics apart from static data left
		// by earlier tests.
		Global.weekData = null;
		Global.orderWD = null;
		Global.android_percent_week = Global.ios_percent_week = Global.weixin_percent_week = 0;
		Intent next = logIn();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, next);
		// Needs the account, both week series and a nonzero sum of week percentages, which
		// together show the statistics reply has been parsed.
		await("home", () -> Global.account != null && Global.weekData != null && Global.orderWD != null
				&& Global.android_percent_week + Global.ios_percent_week + Global.weixin_percent_week > 0);
		// Lets pending callbacks run so that a late failure toast would be shown before the check
		// below.
		settle();
		assertNotEquals("获取商铺信息失败", ShadowToast.getTextOfLatestToast());
		assertTrue(text(main, R.id.money).matches("\\d+\\.\\d\\d"));
		String pei = text(main, R.id.order_pei);
		assertTrue(text(main, R.id.order_jie).matches("\\d+") && pei.matches("\\d+")
				&& text(main, R.id.order_end).matches("\\d+"));
		// The welcome line embeds the same pending count shown in order_pei.
		assertEquals("欢迎味道小馆您还有" + pei + "个，订单待处理", text(main, R.id.context));
		TextView badge = main.findViewById(R.id.title_msg);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertTrue(Integer.parseInt(badge.getText().toString()) > 0);
		assertTrue(Global.yy_status);
		assertEquals("6225880112345678", Global.account.account_number);
		// The month series holds 30 days and the week is its last seven, indices 23 to 29
		// (subList's end of 30 is exclusive).
		assertEquals(30, Global.monthData.size());
		assertEquals(Global.monthLabel.subList(23, 30), Global.weekLabel);
		assertEquals(Global.monthData.subList(23, 30), Global.weekData);
		assertEquals(30, Global.orderMD.size());
		assertEquals(Global.orderML.subList(23, 30), Global.orderWL);
		assertEquals(Global.orderMD.subList(23, 30), Global.orderWD);
		assertTrue(Global.weekLabel.get(6).matches("\\d\\d-\\d\\d"));
		// Rounded shares may miss 100 slightly, hence the tolerance of 1.
		assertEquals(100, Global.android_percent_month + Global.ios_percent_month + Global.weixin_percent_month, 1);
		assertEquals(100, Global.android_percent_week + Global.ios_percent_week + Global.weixin_percent_week, 1);

		int before = Integer.parseInt(text(main, R.id.order_jie));
		server.placeOrder();
		PullToRefreshScrollView scroll = main.findViewById(R.id.scrollView);
		// Dragging from y 20 to 400 is a downward pull from the top, which reloads and should
		// count the newly placed order.
		pull(scroll, 20, 400);
		await("reload", () -> text(main, R.id.order_jie).equals(String.valueOf(before + 1)));
		// Once the reload is done, the refresh indicator must be cleared.
		assertFalse(scroll.isRefreshing());
	}

	/** The six cells show icon and name and open their screens; the counters, bell and gear open theirs. */
	@Test
	public void cellsCountersBellAndGearOpenTheirScreens() {
		MainActivity main = home();
		GridView grid = main.findViewById(R.id.gridView);
		String[] names = {"商品管理", "评价管理", "资料管理", "客户管理", "资金管理", "营收统计"};
		int[] icons = {R.mipmap.index01, R.mipmap.index02, R.mipmap.index03, R.mipmap.index04,
				R.mipmap.index05, R.mipmap.index06};
		// The screens are listed in the same order as the names and icons, so index i checks all
		// three for one cell.
		Class<?>[] screens = {GoodsManageActivity.class, EvaluateManageActitity.class, MaterialActivity.class,
				CustomerManageActivity.class, CapitalManageActivity.class, StatsActivity.class};
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.name)).getText().toString());
			ImageView icon = cell.findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			grid.performItemClick(cell, i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Cell 1 passes rating extras: the praise rate as a percentage with two decimals, e.g.
			// "98.50%", and two scores from 1 to 5.
			if (i == 1) {
				assertTrue(started.getStringExtra("praise_num").matches("\\d+\\.\\d\\d%"));
				// The default of 0 fails the range check, so a missing extra is caught.
				int score = started.getIntExtra("score", 0), kouwei = started.getIntExtra("score_kouwei", 0);
				assertTrue(score >= 1 && score <= 5 && kouwei >= 1 && kouwei <= 5);
			}
		}
		int[] counters = {R.id.orderjie_layout, R.id.orderpei_layout, R.id.orderend_layout};
		for (int tab = 0; tab < 3; tab++) {
			main.findViewById(counters[tab]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(OrderManageActivity.class.getName(), started.getComponent().getClassName());
			// Each counter's index is passed as the status extra, 0 to 2; -1 would mean no extra
			// was set.
			assertEquals(tab, started.getIntExtra("status", -1));
		}
		main.findViewById(R.id.title_notice).performClick();
		assertEquals(InfoManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.title_right).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pulling up reloads biz/info; a failed load says 获取商铺信息失败 and ends the pull indicator. */
	@Test
	public void pullUpReloadsAndAFailedLoadSaysSo() {
		MainActivity main = home();
		settle();
		int before = Integer.parseInt(text(main, R.id.order_jie));
		server.placeOrder();
		PullToRefreshScrollView scroll = main.findViewById(R.id.scrollView);
		ScrollView inner = scroll.getRefreshableView();
		// Scrolling to the child's full height puts the view at its bottom, so the drag from 400
		// to 20 reads as a pull-up.
		inner.scrollTo(0, inner.getChildAt(0).getHeight());
		pull(scroll, 400, 20);
		await("reload", () -> text(main, R.id.order_jie).equals(String.valueOf(before + 1)));
		assertFalse(scroll.isRefreshing());

		// Points the API at an unanswered path on the same port, so the next biz/info load fails.
		Api.BASE_API_URL = "http://127.0.0.1:" + server.port() + "/gone.php";
		inner.scrollTo(0, 0);
		pull(scroll, 20, 400);
		// The indicator is still running just after the gesture, before the failure toast ends it.
		assertTrue(scroll.isRefreshing());
		awaitToast("获取商铺信息失败");
		assertFalse(scroll.isRefreshing());
	}

	/** Issue 27: a new shop's statistics have fewer than seven days; home opens and the week holds them all. */
	@Test
	public void newShopWithFewerThanSevenDays() throws Exception {
		Global.weekData = null;
		Global.orderWD = null;
		// Uses a freshly registered shop whose statistics cover fewer than seven days.
		open(MainActivity.class, logInNewShop("13900139002"));
		await("tongji", () -> Global.weekData != null && Global.orderWD != null);
		assertTrue(Global.monthData.size() < 7 && Global.orderMD.size() < 7);
		// With fewer than seven days, the week series holds the whole month series.
		assertEquals(Global.monthData, Global.weekData);
		assertEquals(Global.orderML, Global.orderWL);
	}

	/** A finger drag on the pull-to-refresh view from y0 to y1, released at the end. */
	private static void pull(View view, float y0, float y1) {
		// All events share one start time and are stamped t+i ms after it.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 40; i++) {
			// Forty evenly spaced moves at x 50, e.g. from 20 to 400 each step adds 9.5 px, ending
			// at y1.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y1, 0));
	}
}
