/*
 * Exercises the reviews screen, reached by logging in, opening MainActivity, waiting for its title
 * and clicking the second home grid cell (openReviews). Every test then works on
 * EvaluateManageActitity's pull-to-refresh list, whose pages hold ten rows. pull(screen, true)
 * reloads page 1 and pull(screen, false) appends the next page. Tests find a row by scanning the
 * adapter for the first replied or unreplied item and read its view through row. Some tests call
 * onSuccesOperation directly with a hand-built ApiResponse to force a detail or an empty page
 * without a server round trip.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.brivevel.waimai.biz.activity.EvaluateManageActitity;
import com.brivevel.waimai.biz.activity.EvaluateReplyActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.activity.PreviewImage;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.DataInfos;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10: reviews, from the home screen's 评价管理 cell. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsJobTest extends TestSupport {

	/**
	 * Paired by index with LABELS, each entry sits at a bound: 59 and 60 fall either side of the
	 * first label change, and 179 and 180 either side of the second.
	 */
	private static final String[] MINUTES = {"59", "60", "179", "180"};
	private static final String[] LABELS = {"准时送达", "2小时内送达", "2小时内送达", "2小时后送达"};

	/** The job: home → 评价管理 shows the summary and reviews; 回复 sends a reply, closes, and the reloaded list shows it. */
	@Test
	public void replyToAReviewFromTheHomeScreen() throws Exception {
		EvaluateManageActitity screen = openReviews(logIn());
		// The praise rate is shown with exactly two decimals and a percent sign.
		assertTrue(text(screen, R.id.praise_numText).matches("\\d+\\.\\d\\d%"));
		assertTrue(((RatingBar) screen.findViewById(R.id.evaluation_ratingbar_fw)).getRating() >= 1);
		assertTrue(((RatingBar) screen.findViewById(R.id.evaluation_ratingbar_kw)).getRating() >= 1);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Waits for the first page of ten.
		await("reviews", () -> list.getAdapter().getCount() == 10);
		int i = 0;
		// Takes the first review with no reply, which assumes page 1 has at least one.
		while (!((Data) list.getAdapter().getItem(i)).reply.isEmpty()) {
			i++;
		}
		Data item = (Data) list.getAdapter().getItem(i);
		View row = row(list, i);
		assertEquals(item.member.nickname, text(row, R.id.nick));
		assertEquals(item.content, text(row, R.id.content));
		// The row shows dateline as formatted by Utils.convertDate with the minute pattern.
		assertEquals(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"), text(row, R.id.dateline));
		assertEquals(item.score_kouwei, ((RatingBar) row.findViewById(R.id.wei)).getRating(), 0);
		// An unreplied row keeps its reply text hidden.
		assertEquals(View.GONE, row.findViewById(R.id.reply).getVisibility());
		row.findViewById(R.id.button).performClick();
		EvaluateReplyActivity reply = (EvaluateReplyActivity) follow(screen);
		await("review detail", () -> item.content.equals(text(reply, R.id.content)));
		assertEquals(item.member.nickname, text(reply, R.id.nick));
		// The delivery-time label on the reply screen must match the one in the list row.
		assertEquals(text(row, R.id.pei_time), text(reply, R.id.pei_time));
		// An empty reply is refused with a toast, and the screen stays open.
		reply.findViewById(R.id.button).performClick();
		awaitToast("回复内容不能为空");
		assertFalse(reply.isFinishing());
		type(reply, R.id.replay, "谢谢惠顾，欢迎再来");
		reply.findViewById(R.id.button).performClick();
		awaitToast("回复成功");
		assertTrue(reply.isFinishing());
		// Pulling down reloads page 1, so the same position now holds the replied review.
		pull(screen, true);
		// i changed inside the loop, so it is copied into an effectively final local for the
		// lambda.
		int at = i;
		await("reply listed", () -> "谢谢惠顾，欢迎再来".equals(text(row(list, at), R.id.reply)));
		View done = row(list, at);
		// Once replied, the row hides its reply controls and shows a reply time.
		assertEquals(View.GONE, done.findViewById(R.id.mReplyLl).getVisibility());
		assertFalse(text(done, R.id.reply_time).isEmpty());
	}

	/** Delivery-time labels at their bounds, alike in the list and the reply screen; photos open PreviewImage on the tapped one. */
	@Test
	public void labelsAndPhotos() throws Exception {
		EvaluateManageActitity screen = openReviews(logIn());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		await("reviews", () -> list.getAdapter().getCount() == 10);
		// Page 2 is loaded too, so the photo search below has twenty rows to look through.
		pull(screen, false);
		await("page 2", () -> list.getAdapter().getCount() == 20);
		Data item = (Data) list.getAdapter().getItem(0);
		row(list, 0).findViewById(R.id.button).performClick();
		EvaluateReplyActivity reply = (EvaluateReplyActivity) follow(screen);
		await("review detail", () -> item.content.equals(text(reply, R.id.content)));
		for (int k = 0; k < MINUTES.length; k++) {
			// The item is the adapter's own object, so changing pei_time and asking for a fresh
			// view re-runs the label logic.
			item.pei_time = MINUTES[k];
			assertEquals(LABELS[k], text(list.getAdapter().getView(0, null, list), R.id.pei_time));
			// A minimal detail response: member so the nickname binds, dateline 0 so date
			// formatting has a value, and the minutes under test.
			ApiResponse detail = new ApiResponse();
			detail.message = "success";
			detail.data = new DataInfos();
			detail.data.member = item.member;
			detail.data.dateline = "0";
			detail.data.pei_time = MINUTES[k];
			// Calls the reply screen's success handler with the detail url, so the label is
			// computed on the same path a real response takes.
			reply.onSuccesOperation("biz/comment/detail", detail);
			assertEquals(LABELS[k], text(reply, R.id.pei_time));
		}
		int i = 0;
		// Takes the first row with have_photo non-zero, which assumes one exists among the twenty.
		while (((Data) list.getAdapter().getItem(i)).have_photo == 0) {
			i++;
		}
		Data shot = (Data) list.getAdapter().getItem(i);
		GridView grid = (GridView) row(list, i).findViewById(R.id.gridView);
		// Tapping the last photo rather than the first shows the pager opens at the tapped index.
		// For example, with three photos, last is 2, the pager holds 3 and its current item is 2.
		int last = shot.photo_list.size() - 1;
		assertEquals(last + 1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		PreviewImage preview = (PreviewImage) follow(screen);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.preview_pager);
		assertEquals(last + 1, pager.getAdapter().getCount());
		assertEquals(last, pager.getCurrentItem());
	}

	/** Pull up appends the next page, pull down reloads page 1; a replied row shows its reply and no 回复 button. */
	@Test
	public void pagingAndRepliedRows() throws Exception {
		EvaluateManageActitity screen = openReviews(logIn());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		await("reviews", () -> list.getAdapter().getCount() == 10);
		// order_id tells rows apart across pages: item 0 must be unchanged after the append, and
		// item 10 must be a different review.
		int first = ((Data) list.getAdapter().getItem(0)).order_id;
		pull(screen, false);
		await("page 2", () -> list.getAdapter().getCount() == 20);
		assertEquals(first, ((Data) list.getAdapter().getItem(0)).order_id);
		assertNotEquals(first, ((Data) list.getAdapter().getItem(10)).order_id);
		pull(screen, true);
		// Pulling down returns the count to ten, so it replaces the list rather than appending.
		await("page 1 again", () -> list.getAdapter().getCount() == 10);
		int i = 0;
		while (((Data) list.getAdapter().getItem(i)).reply.isEmpty()) {
			i++;
		}
		Data item = (Data) list.getAdapter().getItem(i);
		View row = row(list, i);
		assertEquals(item.reply, text(row, R.id.reply));
		assertEquals(item.reply_time, text(row, R.id.reply_time));
		assertEquals(View.GONE, row.findViewById(R.id.mReplyLl).getVisibility());
	}

	/** A shop with no reviews: the "NaN" praise rate shows 0.00% and the list gives way to the empty layout. */
	@Test
	public void newShopHasNoReviews() throws Exception {
		// A fresh mobile, so logInNewShop yields a shop with no reviews.
		String mobile = "13900139000";
		EvaluateManageActitity screen = openReviews(logInNewShop(mobile));
		assertEquals("0.00%", text(screen, R.id.praise_numText));
		assertEquals(0, ((RatingBar) screen.findViewById(R.id.evaluation_ratingbar_fw)).getRating(), 0);
		// The no-orders toast comes with the none layout shown in place of the list.
		awaitToast("当前没有该类型的单子");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.none).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
	}

	/** A refused or failed pull ends the pull indicator; after an empty first page, a pull down that brings reviews shows the list again. */
	@Test
	public void failedPullsEndAndReviewsReturnAfterAnEmptyPage() throws Exception {
		EvaluateManageActitity screen = openReviews(logIn());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		await("reviews", () -> list.getAdapter().getCount() == 10);
		// Kept so the test can check that each failed pull leaves the refreshing state.
		PullToRefreshBase scroll = screen.findViewById(R.id.scrollView);
		String token = Global.token;
		// An invalid token makes the reload come back refused with the login-expired toast.
		Global.token = "gone";
		// Puts the view into the refreshing state without scrolling, so isRefreshing afterwards is
		// false only if the refused response ended the pull.
		scroll.setRefreshing(false);
		pull(screen, true);
		awaitToast("登录已失效，请重新登录");
		assertFalse(scroll.isRefreshing());
		// The token is restored so the pulls that follow are accepted.
		Global.token = token;
		ApiResponse empty = new ApiResponse();
		empty.message = "success";
		empty.data = new DataInfos();
		// An empty success page fed straight to the list handler hides the list, as happens for a
		// shop with no reviews.
		screen.onSuccesOperation("biz/comment/items", empty);
		assertEquals(View.GONE, list.getVisibility());
		pull(screen, true);
		await("list shown", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.none).getVisibility());
		// Api.BASE_API_URL is static. Replacing api with gone in the server URL points requests at
		// a path that fails, which gives the network-failure toast.
		Api.BASE_API_URL = server.apiUrl().replace("api", "gone");
		scroll.setRefreshing(false);
		pull(screen, false);
		awaitToast("请求失败失败请检查网络");
		assertFalse(scroll.isRefreshing());
	}

	private EvaluateManageActitity openReviews(Intent home) {
		Activity main = open(MainActivity.class, home);
		// Waiting for title_msg to become visible means home has loaded before the grid is
		// clicked.
		await("home", () -> main.findViewById(R.id.title_msg).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Index 1 is the reviews cell. The view is built from the adapter so performItemClick
		// receives a real cell.
		View cell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(cell, 1, 1);
		return (EvaluateManageActitity) follow(main);
	}

	private static void pull(Activity screen, boolean down) throws Exception {
		// Passes the screen's scrollView to the overload that takes the PullToRefreshBase: true
		// pulls down to reload, false pulls up for the next page.
		pull((PullToRefreshBase) screen.findViewById(R.id.scrollView), down);
	}

	private static View row(ListView list, int i) {
		// Uses the laid-out child when position i is on screen, so assertions see the view the
		// list actually shows; otherwise it builds one from the adapter. For example, with first
		// visible 3, i 5 gives child 2, while i 1 gives index -2, getChildAt returns null, and the
		// adapter view is used.
		View shown = list.getChildAt(i - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(i, null, list);
	}
}
