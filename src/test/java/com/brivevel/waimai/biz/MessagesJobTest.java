/*
 * Tests the message screen that the home screen's bell opens. openInfo clicks the bell and follows
 * to a screen whose ViewPager holds one fragment per kind, each with a pull-to-refresh list. Pages
 * 0 to 3 are order, evaluate, complaint and system, as the title clicks and badge checks use them.
 * The helpers find a page fragment by the tag FragmentPagerAdapter gives it, unwrap its ListView,
 * and count or build rows net of header and footer views. The tests compare the kind badges with
 * the bell total, read unread messages, page with pulls, and force failed pulls by changing the
 * static Api.BASE_API_URL and Global.token, which they restore before going on.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivevel.waimai.biz.activity.InfoManageActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 15: messages, from the home screen's bell. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest extends TestSupport {

	/**
	 * Badge views for the four kinds in page order 0 to 3. The first three are the non-system
	 * kinds, which newShopHasEmptyKinds checks by index.
	 */
	private static final int[] BADGES = {R.id.orderInfo_msg, R.id.evaluateInfo_msg, R.id.complaintInfo_msg, R.id.systemInfo_msg};

	/** The job: bell → 系统 page; tapping each unread row hides its marker and lowers the badge to hidden; reopened, the server kept them read. */
	@Test
	public void readSystemMessagesFromTheBell() {
		Activity main = open(MainActivity.class, logIn());
		await("home", () -> main.findViewById(R.id.title_msg).getVisibility() == View.VISIBLE);
		// The bell's number is the unread total across all kinds. It is read once the badge is
		// visible and later compared with the sum of the kind badges.
		int total = Integer.parseInt(text(main, R.id.title_msg));
		FragmentActivity info = openInfo(main);
		// Ten order rows show that the screen has loaded its first page before its badges are
		// read.
		await("order messages", () -> rows(info, 0) == 10);
		int sum = 0;
		for (int id : BADGES) {
			// A hidden badge stands for zero, so only visible badges are parsed. For example,
			// badges 3, hidden, hidden and 2 sum to 5 and must equal a bell showing 5.
			sum += info.findViewById(id).getVisibility() == View.VISIBLE ? Integer.parseInt(text(info, id)) : 0;
		}
		assertEquals(total, sum);
		info.findViewById(R.id.systemInfo).performClick();
		await("system messages", () -> rows(info, 3) > 0);
		ListView list = list(info, 3);
		// The system badge before any tap is the number of unread rows the loop must find and tap.
		int unread = Integer.parseInt(text(info, R.id.systemInfo_msg));
		int seen = 0;
		for (int i = 0; i < rows(info, 3); i++) {
			// List positions include header views, so both the item lookup and the click add
			// getHeaderViewsCount to the zero-based row index.
			Data item = (Data) list.getItemAtPosition(i + list.getHeaderViewsCount());
			View row = row(list, i);
			assertEquals(item.title + ":" + item.content, text(row, R.id.textView));
			assertEquals(Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm"), text(row, R.id.time));
			// A read row's marker is INVISIBLE rather than GONE, so the row keeps its layout.
			assertEquals(item.is_read == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imageView).getVisibility());
			if (item.is_read == 0) {
				// The position passed is header-adjusted, while the id argument is the plain row
				// index.
				list.performItemClick(row, i + list.getHeaderViewsCount(), i);
				// The marker is checked at once on the same row view, while the badge below is
				// awaited.
				assertEquals(View.INVISIBLE, row.findViewById(R.id.imageView).getVisibility());
				// left is the badge expected after this tap. With 3 unread, the taps expect 2,
				// then 1, then 0.
				int left = unread - ++seen;
				// At zero the badge is hidden with GONE instead of showing 0.
				await("badge " + left, () -> left == 0 ? info.findViewById(R.id.systemInfo_msg).getVisibility() == View.GONE
						: String.valueOf(left).equals(text(info, R.id.systemInfo_msg)));
			}
		}
		// Every unread row was tapped, so the starting badge matched the unread rows exactly.
		assertEquals(unread, seen);
		// A second screen loads the messages again, so hidden markers there show that the server
		// stored the read state and not only the old views.
		FragmentActivity again = openInfo(main);
		again.findViewById(R.id.systemInfo).performClick();
		await("system messages again", () -> rows(again, 3) > 0);
		// Settled so any late badge update has landed before the badge's absence is asserted.
		settle();
		assertEquals(View.GONE, again.findViewById(R.id.systemInfo_msg).getVisibility());
		for (int i = 0; i < rows(again, 3); i++) {
			assertEquals(View.INVISIBLE, row(list(again, 3), i).findViewById(R.id.imageView).getVisibility());
		}
	}

	/** Title buttons switch the pages, a swipe does not; pull up appends the next page, pull down reloads page 1. */
	@Test
	public void pagesAndPaging() throws Exception {
		InfoManageActivity info = (InfoManageActivity) openInfo(open(MainActivity.class, logIn()));
		ViewPager pager = (ViewPager) info.findViewById(R.id.info_viewpager);
		// Each title maps to its page index. orderInfo comes last so that the pager is back on
		// page 0 before the swipe.
		int[] titles = {R.id.evaluateInfo, R.id.complaintInfo, R.id.orderInfo};
		int[] pages = {1, 2, 0};
		for (int k = 0; k < titles.length; k++) {
			info.findViewById(titles[k]).performClick();
			assertEquals(pages[k], pager.getCurrentItem());
		}
		// A synthetic leftward drag from x=300 to x=0 in 40-pixel moves over 320 ms; the pager
		// must still be on page 0 afterwards.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int x = 280; x > 0; x -= 40) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 0, 100, 0));
		settle();
		assertEquals(0, pager.getCurrentItem());
		await("order messages", () -> rows(info, 0) == 10);
		ListView list = list(info, 0);
		// The first order row is kept to show that paging appends after it rather than replacing
		// it.
		Object first = list.getItemAtPosition(list.getHeaderViewsCount());
		// false pulls up to load the next page, and true pulls down to reload page 1.
		pull(info, 0, false);
		await("page 2", () -> rows(info, 0) == 20);
		assertEquals(first, list.getItemAtPosition(list.getHeaderViewsCount()));
		// Row 11, the first of page two, must differ from row 1, so page two is not page one
		// loaded again.
		assertNotEquals(((Data) first).msg_id, ((Data) list.getItemAtPosition(list.getHeaderViewsCount() + 10)).msg_id);
		pull(info, 0, true);
		await("page 1 again", () -> rows(info, 0) == 10);
	}

	/** A new shop: kinds with no messages show the empty layout and no badge; once its one unread message is read, the bell's badge goes too. */
	@Test
	public void newShopHasEmptyKinds() throws Exception {
		// A mobile other than the seeded account's, so the shop starts without the seeded shop's
		// messages.
		String mobile = "13900139001";
		Activity main = open(MainActivity.class, logInNewShop(mobile));
		await("home", () -> main.findViewById(R.id.title_msg).getVisibility() == View.VISIBLE);
		FragmentActivity info = openInfo(main);
		// The toast comes from the order page loading nothing.
		awaitToast("当前没有该类型的信息");
		View page = fragment(info, 0).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ordernone).getVisibility());
		// The list view itself stays VISIBLE; isShown confirms that the empty layout is really on
		// screen through all its parents.
		assertEquals(View.VISIBLE, page.findViewById(R.id.listView).getVisibility());
		assertTrue(page.findViewById(R.id.ordernone).isShown());
		info.findViewById(R.id.systemInfo).performClick();
		await("system message", () -> rows(info, 3) == 1);
		// The shop's one system message is unread and counted, while the other three kinds show no
		// badge at all.
		assertEquals("1", text(info, R.id.systemInfo_msg));
		for (int k = 0; k < 3; k++) {
			assertEquals(View.GONE, info.findViewById(BADGES[k]).getVisibility());
		}
		ListView list = list(info, 3);
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		await("read", () -> info.findViewById(R.id.systemInfo_msg).getVisibility() == View.GONE);
		// The home screen is pulled down to reload its counts, after which the bell badge must be
		// gone.
		pull((PullToRefreshBase) main.findViewById(R.id.scrollView), true);
		await("bell badge gone", () -> main.findViewById(R.id.title_msg).getVisibility() == View.GONE);
	}

	/** Issue 27: a failed pull-up (no network, or a refused reply) ends the indicator, and the next pull-up still brings page 2. */
	@Test
	public void failedPullUpsEndAndKeepThePage() throws Exception {
		FragmentActivity info = openInfo(open(MainActivity.class, logIn()));
		await("order messages", () -> rows(info, 0) == 10);
		PullToRefreshBase view = (PullToRefreshBase) fragment(info, 0).getView().findViewById(R.id.listView);
		// Pointing the static API URL at another path on the stub server makes the pull end in the
		// network-failure toast.
		Api.BASE_API_URL = "http://127.0.0.1:" + server.port() + "/gone.php";
		pull(info, 0, false);
		awaitToast("获取消息失败请检查网络");
		// The URL is static and shared by every later request, so it is restored before the next
		// step.
		Api.BASE_API_URL = server.apiUrl();
		String token = Global.token;
		// An unknown token makes the server refuse the request, which exercises the refused-reply
		// branch.
		Global.token = "expired";
		// The list is marked refreshing first, so the isRefreshing check below proves that the
		// refused reply ended the indicator.
		view.setRefreshing();
		pull(info, 0, false);
		awaitToast("登录已失效，请重新登录");
		assertFalse(view.isRefreshing());
		Global.token = token;
		pull(info, 0, false);
		await("page 2", () -> rows(info, 0) == 20);
		// The id of the first row of page two is kept. After page 1 is reloaded and a pull-up is
		// done again, the same id must return, so the failed pulls did not move the page counter.
		int second = ((Data) list(info, 0).getItemAtPosition(list(info, 0).getHeaderViewsCount() + 10)).msg_id;
		pull(info, 0, true);
		await("page 1 again", () -> rows(info, 0) == 10);
		pull(info, 0, false);
		await("page 2 again", () -> rows(info, 0) == 20);
		assertEquals(second, ((Data) list(info, 0).getItemAtPosition(list(info, 0).getHeaderViewsCount() + 10)).msg_id);
	}

	/** Issue 27: recreated (a rotation), the screen rebuilds its pages and each keeps its own kind. */
	@Test
	public void recreatedScreenKeepsEachPagesKind() {
		Activity main = open(MainActivity.class, logIn());
		main.findViewById(R.id.title_notice).performClick();
		// Built through a controller so the activity can be recreated the way a rotation recreates
		// it.
		ActivityController<InfoManageActivity> c = Robolectric.buildActivity(InfoManageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		c.recreate();
		InfoManageActivity info = c.get();
		await("order messages", () -> rows(info, 0) == 10);
		for (int i = 0; i < 10; i++) {
			// All ten rows on page 0 must carry type 1. A page rebuilt with another kind would
			// show other types.
			assertEquals(1, ((Data) list(info, 0).getItemAtPosition(list(info, 0).getHeaderViewsCount() + i)).type);
		}
	}

	private static FragmentActivity openInfo(Activity main) {
		main.findViewById(R.id.title_notice).performClick();
		return (FragmentActivity) follow(main);
	}

	/**
	 * FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>. The
	 * lookup returns null until that page has been created.
	 */
	private static Fragment fragment(FragmentActivity info, int page) {
		return info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.info_viewpager + ":" + page);
	}

	private static ListView list(FragmentActivity info, int page) {
		return ((PullToRefreshListView) fragment(info, page).getView().findViewById(R.id.listView)).getRefreshableView();
	}

	/**
	 * Returns -1 while the page's fragment or view does not exist yet, so awaited conditions such
	 * as rows(...) > 0 stay false instead of throwing.
	 */
	private static int rows(FragmentActivity info, int page) {
		Fragment f = fragment(info, page);
		if (f == null || f.getView() == null) {
			return -1;
		}
		ListView l = list(info, page);
		// Excludes header and footer views: for example, 12 entries with 1 header and 1 footer
		// give 10 rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		int at = i + list.getHeaderViewsCount();
		// Uses the row view on screen when that position is visible, offset by the first visible
		// position.
		View shown = list.getChildAt(at - list.getFirstVisiblePosition());
		// Off screen, asks the adapter for a fresh view that reflects the data but is not attached
		// to the list.
		return shown != null ? shown : list.getAdapter().getView(at, null, list);
	}

	private static void pull(FragmentActivity info, int page, boolean down) throws Exception {
		pull((PullToRefreshBase) fragment(info, page).getView().findViewById(R.id.listView), down);
	}
}
