/*
 * Tests the order screens, from accepting and refusing new orders to delivering them and opening
 * an order's detail and reply. orders() clicks a home counter and follows into
 * OrderManageActivity, whose LazyViewPager holds three list fragments: tab 0 new orders, tab 1 to
 * deliver, tab 2 finished. Helpers take each fragment from the pager adapter, unwrap the
 * header-wrapped BaseAdp, and build row views from that adapter to read fields and click row
 * buttons. openRow clicks a row and follows to its detail. Tests place orders on the stub server,
 * page with pulls, and change the static Global and Api state to force failures, restoring it
 * afterwards.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.DeliveryManageActivity;
import com.brivevel.waimai.biz.activity.EvaluateReplyActivity;
import com.brivevel.waimai.biz.activity.OrderManageActivity;
import com.brivevel.waimai.biz.adapter.PagerAdapter;
import com.brivevel.waimai.biz.fragment.OrderFragment;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.Utils;
import com.brivevel.waimai.biz.widget.LazyViewPager;
import com.brivevel.waimai.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: orders: the three order tabs, their row actions and paging, and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest extends TestSupport {

	/** The job: accept and refuse new orders, deliver the accepted one, find it finished and open it. */
	@Test
	public void ordersJob() throws Exception {
		Activity a = orders(R.id.orderjie_layout);
		Fragment jie = frag(a, 0), pei = frag(a, 1);
		// The seeded shop starts with three new orders.
		await("new orders", () -> count(jie) == 3);
		// The first row is accepted and the second refused. After the accept, the order to be
		// refused moves to the top.
		String id = id(jie, 0), refused = id(jie, 1);
		click(jie, 0, R.id.get_order);
		await("accepted", () -> count(jie) == 2 && refused.equals(id(jie, 0)));
		click(jie, 0, R.id.giveup_order);
		await("refused", () -> count(jie) == 1);
		// text2 is the middle tab's title. Selecting it shows that tab's image, hides the first
		// tab's image and colours its text with the theme colour.
		a.findViewById(R.id.text2).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.pei_image).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.jie_image).getVisibility());
		assertEquals(a.getResources().getColor(R.color.theme_color), ((TextView) a.findViewById(R.id.text2)).getCurrentTextColor());
		// Reloads the delivery tab, which now has six rows with the just-accepted order first
		// showing 待配送.
		pull(pei, true);
		assertEquals(6, count(pei));
		assertEquals(id + "待配送", id(pei, 0) + text(row(pei, 0), R.id.pei_order));
		// The first tap changes that row to 已送达 in place and keeps six rows. The second tap marks
		// it delivered and removes it, leaving five.
		click(pei, 0, R.id.pei_order);
		await("delivering", () -> (id + "已送达").equals(id(pei, 0) + text(row(pei, 0), R.id.pei_order)));
		assertEquals(6, count(pei));
		click(pei, 0, R.id.pei_order);
		await("delivered", () -> count(pei) == 5);
		a.findViewById(R.id.text3).performClick();
		Fragment end = frag(a, 2);
		// The finished tab is reloaded so that the delivered order is row 0 and opens to its
		// detail.
		pull(end, true);
		Activity detail = openRow(a, end, 0);
		await("detail", () -> ("订单号：" + id).equals(text(detail, R.id.orderid)));
		assertEquals("订单已送达", text(detail, R.id.order_status_labe));
	}

	/** Pull up appends the next page; row actions on the longer lists change their own row, in place. */
	@Test
	public void laterPagesActOnTheirOwnRows() throws Exception {
		// Eight extra orders make eleven new ones: ten on page one and one on page two.
		for (int i = 0; i < 8; i++) {
			server.placeOrder();
		}
		Activity a = orders(R.id.orderjie_layout);
		Fragment jie = frag(a, 0), pei = frag(a, 1);
		await("page 1", () -> count(jie) == 10);
		pull(jie, false);
		// The pull-up appends the one order of page two at index 10.
		assertEquals(11, count(jie));
		String refused = id(jie, 10);
		// Refusing the row from page two must remove that row, leaving ten.
		click(jie, 10, R.id.giveup_order);
		await("refused", () -> count(jie) == 10);
		// Eight accepts from the top take the count from ten down to two, and each await expects
		// one fewer.
		for (int i = 9; i > 1; i--) {
			int left = i;
			click(jie, 0, R.id.get_order);
			await("accepted", () -> count(jie) == left);
		}
		pull(jie, true);
		// After a reload exactly two remain, and neither is the refused order.
		assertFalse(count(jie) != 2 || refused.equals(id(jie, 0)) || refused.equals(id(jie, 1)));
		// Down then up, so the delivery tab holds both pages: 13 rows.
		pull(pei, true);
		pull(pei, false);
		assertEquals(13, count(pei));
		// Row 9, the last of page one, shows 自己送 and row 10, the first of page two, shows 已送达;
		// each tap must change only its own row.
		String own = id(pei, 9);
		assertEquals("自己送", text(row(pei, 9), R.id.pei_order));
		click(pei, 9, R.id.pei_order);
		await("own delivery", () -> (own + "已送达").equals(id(pei, 9) + text(row(pei, 9), R.id.pei_order)));
		assertEquals("已送达", text(row(pei, 10), R.id.pei_order));
		click(pei, 10, R.id.pei_order);
		await("delivered", () -> count(pei) == 12 && own.equals(id(pei, 9)));
		// After the removal, rows 10 and 11 must show their own status label and have no click
		// listener.
		for (int i = 10; i < 12; i++) {
			assertEquals(item(pei, i).order_status_label, text(row(pei, i), R.id.pei_order));
			assertFalse(row(pei, i).findViewById(R.id.pei_order).hasOnClickListeners());
		}
	}

	/** 已完成 from its counter: rows show 回评, 未评 or 已回复 by comment state; 回评 and the detail's reply open that order's reply. */
	@Test
	public void finishedRowsFollowTheirComments() throws Exception {
		// Opened from the finished counter, which shows tab 2 directly.
		Activity a = orders(R.id.orderend_layout);
		assertEquals(View.VISIBLE, a.findViewById(R.id.end_image).getVisibility());
		Fragment end = frag(a, 2);
		await("page 1", () -> count(end) == 10);
		pull(end, false);
		assertEquals(20, count(end));
		// reply ends as the first row with a comment but no reply, and photos as the last row seen
		// whose comment has photos. seen is a bit set of the comment states met.
		int reply = -1, photos = -1, seen = 0;
		// Covers at least twenty rows, and pulls further pages until a row with photos is found.
		for (int i = 0; i < 20 || photos < 0; i++) {
			// When the index reaches the loaded count, one more page is pulled up before that row
			// is read.
			if (i == count(end)) {
				pull(end, false);
			}
			Data d = item(end, i);
			// State 0 means no comment, 1 commented but not replied, 2 replied. Exactly the
			// matching one of reply_no, reply_order and al_reply must be visible.
			int state = d.comment_status == 0 ? 0 : d.comment_info.reply.isEmpty() ? 1 : 2;
			// Sets bit 1<<state, so seen ends at 7 (binary 111) only if all three states occurred.
			seen |= 1 << state;
			int[] ids = {R.id.reply_no, R.id.reply_order, R.id.al_reply};
			for (int k = 0; k < 3; k++) {
				assertEquals(state == k, row(end, i).findViewById(ids[k]).getVisibility() == View.VISIBLE);
			}
			reply = state == 1 && reply < 0 ? i : reply;
			photos = state > 0 && !d.comment_info.photo_list.isEmpty() ? i : photos;
		}
		assertEquals(7, seen);
		click(end, reply, R.id.reply_order);
		// Tapping 回评 starts EvaluateReplyActivity with that row's order id.
		assertEquals(item(end, reply).order_id, replyOrder(a));
		Data d = item(end, photos);
		Activity detail = openRow(a, end, photos);
		// The detail is ready once it shows that comment's content. Its photo row is visible, and
		// its reply button opens the reply for the same order.
		await("detail", () -> d.comment_info.content.equals(text(detail, R.id.content)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mPicLl).getVisibility());
		detail.findViewById(R.id.reply_button).performClick();
		assertEquals(d.order_id, replyOrder(detail));
	}

	/** The detail: products, log, customer and courier; its address rows open the map there, its phone rows dial. */
	@Test
	public void detailShowsTheOrderAndItsCourier() throws Exception {
		Activity a = orders(R.id.orderpei_layout);
		Fragment pei = frag(a, 1);
		// The delivery tab starts with five rows.
		await("rows", () -> count(pei) == 5);
		int i = 0;
		// Skips rows with staff_id 0 so that the opened order has a courier.
		while (item(pei, i).staff_id == 0) {
			i++;
		}
		Data d = item(pei, i);
		Activity detail = openRow(a, pei, i);
		await("detail", () -> d.staff.name.equals(text(detail, R.id.peiname)));
		assertEquals(d.contact + d.note, text(detail, R.id.contact) + text(detail, R.id.note));
		assertTrue(((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount() > 0);
		assertTrue(((ListView) detail.findViewById(R.id.listView2)).getAdapter().getCount() > 2);
		// There is no reply button on this order's detail.
		assertEquals(View.GONE, detail.findViewById(R.id.reply_button).getVisibility());
		// Each address row must lead to a geo: URI with that point and each phone row to a tel:
		// URI with that number.
		assertEquals("geo:" + d.lat + "," + d.lng, tap(detail, R.id.order_address, true));
		assertEquals("geo:" + d.staff.lat + "," + d.staff.lng, tap(detail, R.id.peiaddress, true));
		assertEquals("tel:" + d.mobile, tap(detail, R.id.phonelay, false));
		assertEquals("tel:" + d.staff.mobile, tap(detail, R.id.peisonglay, false));
	}

	/**
	 * An empty first page shows the empty layout and 当前没有该类型的单子; tapping it loads again, here and in
	 * OrderFragment, whose row opens its order and whose status outlives recreation (issue 28).
	 */
	@Test
	public void emptyListShowsItsLayoutAndRetries() throws Exception {
		Activity a = orders(R.id.orderjie_layout);
		Fragment jie = frag(a, 0);
		await("rows", () -> count(jie) == 3);
		// Refusing all three from the top empties the new-orders tab.
		for (int i = 2; i >= 0; i--) {
			int left = i;
			click(jie, 0, R.id.giveup_order);
			await("refused", () -> count(jie) == left);
		}
		pull(jie, true);
		// Reloading an empty first page shows this toast and swaps the list for the empty layout.
		assertEquals("当前没有该类型的单子", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, jie.getView().findViewById(R.id.ordernone).getVisibility());
		assertEquals(View.GONE, list(jie).getVisibility());
		// An OrderFragment built with 1 is hosted alone in a bare FragmentActivity, so its own
		// empty and retry handling is tested outside the pager.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		Fragment o = new OrderFragment(1);
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, o).commit();
		await("empty", () -> o.getView() != null && o.getView().findViewById(R.id.ordernone).getVisibility() == View.VISIBLE);
		// A new order placed while both show empty. Tapping each empty layout must load it as the
		// only row and bring the list back.
		String id = server.placeOrder();
		for (Fragment f : new Fragment[] {jie, o}) {
			f.getView().findViewById(R.id.ordernone).performClick();
			await("retry", () -> count(f) == 1 && id.equals(id(f, 0)));
			assertEquals(View.GONE, f.getView().findViewById(R.id.ordernone).getVisibility());
			assertEquals(View.VISIBLE, list(f).getVisibility());
		}
		Activity detail = openRow(c.get(), o, 0);
		await("detail", () -> ("订单号：" + id).equals(text(detail, R.id.orderid)));
		// The toast log is cleared, so the toast awaited next can only come from the recreated
		// fragment loading again. That toast ends in 1, the value the fragment was built with.
		ShadowToast.reset();
		c.recreate();
		awaitToast("获取订单列表成功1");
	}

	/** Issue 28: back on the orders screen after paging, each tab loads its page one again rather than a page twice. */
	@Test
	public void comingBackAfterPagingLoadsPageOneAgain() throws Exception {
		// Fourteen extra orders give the new tab seventeen, more than one page.
		for (int i = 0; i < 14; i++) {
			server.placeOrder();
		}
		Activity main = home();
		main.findViewById(R.id.orderjie_layout).performClick();
		// Built through a controller so that the activity can be paused, stopped, restarted and
		// resumed, like leaving the screen and coming back.
		ActivityController<OrderManageActivity> c = Robolectric.buildActivity(OrderManageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Activity a = c.get();
		Fragment jie = frag(a, 0), pei = frag(a, 1);
		await("page 1", () -> count(jie) == 10);
		// Six accepts move orders to the delivery tab while eleven new ones remain.
		for (int i = 9; i > 3; i--) {
			int left = i;
			click(jie, 0, R.id.get_order);
			await("accepted", () -> count(jie) == left);
		}
		a.findViewById(R.id.text2).performClick(); // on the middle tab all three pages stay alive
		Fragment[] tabs = {jie, pei, frag(a, 2)};
		// Each tab is reloaded and then paged, so every tab holds more than ten rows before the
		// screen is left.
		for (Fragment f : tabs) {
			pull(f, true);
			pull(f, false);
			assertTrue(count(f) > 10);
		}
		// Coming back must leave each tab with exactly ten rows, its first page, not page one
		// added a second time.
		c.pause().stop().restart().resume();
		await("page 1 again", () -> count(tabs[0]) == 10 && count(tabs[1]) == 10 && count(tabs[2]) == 10);
	}

	/** Issue 28: a pull that fails, or that the server refuses, ends its pull indicator on every tab. */
	@Test
	public void aFailedOrRefusedPullEndsItsIndicator() throws Exception {
		Activity a = orders(R.id.orderpei_layout);
		Fragment[] tabs = {frag(a, 0), frag(a, 1), frag(a, 2)};
		String token = Global.token;
		for (Fragment f : tabs) {
			// Each tab pulls once against another path on the stub server and once with an invalid
			// token. The pull helper waits for the indicator to end, so getting through the loop
			// is the check.
			Api.BASE_API_URL = server.apiUrl().replace("api.php", "gone.php");
			pull(f, true);
			Api.BASE_API_URL = server.apiUrl();
			Global.token = "gone";
			pull(f, true);
			Global.token = token;
		}
	}

	/** Issue 21: rows measure from the shop's position; 接单 follows 配送方式 (第三方代送: 自己送, back to 自己送: 待配送). */
	@Test
	public void acceptFollowsTheShopsDeliveryWay() throws Exception {
		// way 1 is chosen first and then way 0, so the second pass switches the delivery way back.
		for (int way = 1; way >= 0; way--) {
			logIn();
			Activity p = open(DeliveryManageActivity.class);
			// The delivery screen is ready once that field shows 20.
			await("delivery", () -> "20".equals(text(p, R.id.qisong)));
			((Spinner) p.findViewById(R.id.spinner)).setSelection(way);
			settle();
			ShadowToast.reset();
			p.findViewById(R.id.button).performClick();
			awaitToast("成功");
			String id = server.placeOrder();
			Global.account = null;
			Activity a = orders(R.id.orderjie_layout);
			Fragment jie = frag(a, 0), pei = frag(a, 1);
			await("new order", () -> id.equals(id(jie, 0)));
			Data d = item(jie, 0);
			// The distance column must equal Utils.getShortDistance from the order's coordinates
			// to the seeded shop position.
			assertEquals(Utils.getShortDistance(d.lat, d.lng, StubServer.SEED_LAT, StubServer.SEED_LNG), text(row(jie, 0), R.id.distance));
			click(jie, 0, R.id.get_order);
			// Three earlier orders plus the new one make four; accepting one leaves three.
			await("accepted", () -> count(jie) == 3);
			pull(pei, true);
			// Way 1 gives the accepted order 自己送 and way 0 gives 待配送.
			assertEquals(id + (way == 1 ? "自己送" : "待配送"), id(pei, 0) + text(row(pei, 0), R.id.pei_order));
		}
	}

	private Activity orders(int counter) {
		Activity main = home();
		main.findViewById(counter).performClick();
		return follow(main);
	}

	/**
	 * Checks that the next started activity is EvaluateReplyActivity and returns its order_id
	 * extra, or 0 when the extra is absent.
	 */
	private static int replyOrder(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(EvaluateReplyActivity.class.getName(), next.getComponent().getClassName());
		return next.getIntExtra("order_id", 0);
	}

	/** Taps that detail row: the point the map screen shows, or the number dialled. */
	private static String tap(Activity detail, int id, boolean map) {
		detail.findViewById(id).performClick();
		// A map row starts the map screen, which in turn starts the geo intent, so that screen is
		// read; a phone row starts the dial intent from the detail itself.
		String to = (map ? shadowOf(follow(detail)) : shadowOf(detail)).getNextStartedActivity().getDataString();
		// Drops any query part: for example, geo:30.1,120.2?q=x becomes geo:30.1,120.2.
		return to.replaceAll("\\?.*", "");
	}

	/**
	 * Takes the tab's fragment from the pager adapter and waits until its view exists before
	 * returning it.
	 */
	private static Fragment frag(Activity a, int tab) {
		Fragment f = ((PagerAdapter) ((LazyViewPager) a.findViewById(R.id.order_viewpager)).getAdapter()).getItem(tab);
		await("tab " + tab, () -> f.getView() != null);
		return f;
	}

	private static PullToRefreshListView list(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.listView);
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter, so the app's BaseAdp is unwrapped. Counts and
	 * positions from it exclude the header and footer rows.
	 */
	private static BaseAdp adp(Fragment f) {
		return (BaseAdp) ((HeaderViewListAdapter) list(f).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static int count(Fragment f) {
		return adp(f).getCount();
	}

	private static Data item(Fragment f, int i) {
		return (Data) adp(f).getItem(i);
	}

	/**
	 * Builds a new row view from the adapter on every call, so text read after an action reflects
	 * the current data, and clicks go to that fresh view's listeners.
	 */
	private static View row(Fragment f, int i) {
		return adp(f).getView(i, null, list(f).getRefreshableView());
	}

	private static void click(Fragment f, int i, int button) {
		row(f, i).findViewById(button).performClick();
	}

	private static String id(Fragment f, int i) {
		return text(row(f, i), R.id.orderid);
	}

	private static Activity openRow(Activity a, Fragment f, int i) {
		// Position i + 1 skips the one header row ahead of the data; the id is the plain index.
		list(f).getRefreshableView().performItemClick(row(f, i), i + 1, i);
		return follow(a);
	}

	/** Pulls the list down or up as the library does on release: refreshing, then its listener. */
	private static void pull(Fragment f, boolean down) throws Exception {
		// The list is put into its refreshing state first, so the await below shows that the load
		// ended it.
		list(f).setRefreshing(false);
		pull(list(f), down);
		await("pull", () -> !list(f).isRefreshing());
	}
}
