/*
 * Drives the customer screens as a user would. customers() logs in and opens the 客户管理 screen from
 * the home grid. tab() then reads one of its two pager pages, and openRow() opens a row's detail,
 * so each test calls them in that order. One test checks an ordering customer's detail and the SMS
 * intent. The other checks the tab titles and indicators, then searches the fans for one with no
 * orders.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.CustomerDetailActivity;
import com.brivevel.waimai.biz.activity.CustomerManageActivity;
import com.brivevel.waimai.biz.activity.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: customers, from the home grid's 客户管理 cell to a customer's detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobTest extends TestSupport {

	/**
	 * Fails at once if the login does not lead to MainActivity, so later failures point at the
	 * customer screens.
	 */
	private Activity customers() {
		Intent main = logIn();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity home = open(MainActivity.class, main);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Cell index 3 is the fourth cell of the grid, so this test breaks if the grid's order
		// changes.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Activity a = follow(home);
		assertTrue(a instanceof CustomerManageActivity);
		assertEquals("客户管理", text(a, R.id.title_name));
		return a;
	}

	private ListView tab(Activity a, int page) {
		// The tag "android:switcher:<pager id>:<page>" is the one FragmentPagerAdapter gives its
		// pages, so page 0 is 下单客户 and page 1 is 我的粉丝.
		final ListView list = (ListView) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":" + page).getView()
				.findViewById(R.id.listView);
		// Rows appear only after loading, so reading the list any earlier would find no children.
		await("tab rows", () -> list.getChildCount() > 0);
		return list;
	}

	private static CustomerDetailActivity openRow(Activity a, ListView list, int row) {
		// Clicks by child index, which matches the adapter position only while the list is
		// scrolled to the top.
		list.performItemClick(list.getChildAt(row), row, row);
		Activity d = follow(a);
		assertTrue(d instanceof CustomerDetailActivity);
		return (CustomerDetailActivity) d;
	}

	/** Issue 12: an ordering customer's row opens the detail with that customer's orders and totals; 发短信 texts that mobile. */
	@Test
	public void orderingCustomerDetailAndSms() {
		Activity a = customers();
		assertEquals("下单客户", text(a, R.id.text1));
		assertEquals("我的粉丝", text(a, R.id.text2));
		ListView list = tab(a, 0);
		// The toast confirms that the ordering-customers request returned before the rows are
		// read.
		assertTrue(ShadowToast.showedToast("biz/member/order成功"));
		View row = list.getChildAt(0);
		String nickname = text(row, R.id.nickname), mobile = text(row, R.id.mobile);
		assertFalse(nickname.isEmpty());
		// Same 11-digit rule as Utils.isMobileNumber.
		assertTrue(mobile.matches("\\d{11}"));

		final CustomerDetailActivity d = openRow(a, list, 0);
		assertEquals("客户详情", text(d, R.id.title_name));
		assertEquals(nickname, text(d, R.id.name));
		assertEquals(mobile, text(d, R.id.phone));
		final ListView orders = (ListView) d.findViewById(R.id.listView);
		await("orders", () -> orders.getChildCount() > 0);
		assertTrue(Integer.parseInt(text(d, R.id.total_order)) > 0);
		assertTrue(Double.parseDouble(text(d, R.id.total_amount)) > 0);
		// The empty layout must stay hidden when the customer has orders.
		assertEquals(View.GONE, d.findViewById(R.id.none).getVisibility());
		assertTrue(text(orders.getChildAt(0), R.id.orderid).matches("\\d+"));
		assertFalse(text(orders.getChildAt(0), R.id.status).isEmpty());

		d.findViewById(R.id.sentmsg).performClick();
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS is addressed by an smsto: URI built from the mobile shown in the row.
		assertEquals("smsto:" + mobile, sms.getDataString());
	}

	/** Issue 12: titles and indicators follow the pager (title click and swipe); a fan with no orders shows the empty layout. */
	@Test
	public void tabsFollowThePagerAndAFanWithoutOrdersShowsEmpty() {
		Activity a = customers();
		ViewPager pager = (ViewPager) a.findViewById(R.id.order_viewpager);
		int theme = a.getResources().getColor(R.color.theme_color), black = a.getResources().getColor(R.color.black);
		assertEquals(View.VISIBLE, a.findViewById(R.id.jie_image).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pei_image).getVisibility());
		assertEquals(theme, ((TextView) a.findViewById(R.id.text1)).getCurrentTextColor());
		Set<String> buyers = new HashSet<String>();
		ListView orderList = tab(a, 0);
		// Uses the adapter's getView for every position, not just the visible children, so buyers
		// below the fold are also collected.
		for (int i = 0; i < orderList.getAdapter().getCount(); i++) {
			buyers.add(text(orderList.getAdapter().getView(i, null, orderList), R.id.mobile));
		}

		// A title click must move the pager and swap the indicator and colours.
		a.findViewById(R.id.text2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.jie_image).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pei_image).getVisibility());
		assertEquals(theme, ((TextView) a.findViewById(R.id.text2)).getCurrentTextColor());
		assertEquals(black, ((TextView) a.findViewById(R.id.text1)).getCurrentTextColor());
		// Changing the page without a title click must still update the indicators, as a swipe
		// would.
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.jie_image).getVisibility());
		assertEquals(black, ((TextView) a.findViewById(R.id.text2)).getCurrentTextColor());
		pager.setCurrentItem(1);

		ListView fans = tab(a, 1);
		CustomerDetailActivity empty = null;
		// A fan whose mobile is not among the buyers may still have orders, so only a detail whose
		// total reads "0" ends the search.
		for (int i = 0; i < fans.getChildCount() && empty == null; i++) {
			if (!buyers.contains(text(fans.getChildAt(i), R.id.mobile))) {
				// Clearing the toasts makes awaitToast wait for this detail's own reply, not an
				// earlier one.
				ShadowToast.reset();
				CustomerDetailActivity d = openRow(a, fans, i);
				awaitToast("biz/member/detail成功");
				empty = "0".equals(text(d, R.id.total_order)) ? d : null;
			}
		}
		// Fails when no visible fan has zero orders.
		assertNotNull(empty);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.none).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.listView).getVisibility());
	}
}
