/*
 * Drives the funds screens end to end against the StubServer API. funds() logs in, opens the home
 * screen, taps the fifth grid cell and builds the funds overview through an ActivityController
 * kept in manage. cash() opens the withdrawal screen and pauses that overview; back() resumes it
 * and waits for the balance to change, so cash() must run before back() or a resume. loaded and
 * row wait for the first log row and a two-place balance, then read them, so tests can compare
 * balances as BigDecimal and check the newest log line after each withdrawal.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivevel.waimai.biz.activity.BankActivity;
import com.brivevel.waimai.biz.activity.CapitalCashActivity;
import com.brivevel.waimai.biz.activity.CapitalListActivity;
import com.brivevel.waimai.biz.activity.CapitalManageActivity;
import com.brivevel.waimai.biz.activity.ForgetActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.stub.StubServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: funds, from the home grid's 资金管理 cell through the log, the detail list and withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class FundsJobTest extends TestSupport {

	/**
	 * Controller of the overview built by funds(). It is kept so that cash() can pause it and
	 * back() or a test can resume the same instance, which is what makes the overview read its
	 * balance and log again.
	 */
	private ActivityController<CapitalManageActivity> manage;

	private CapitalManageActivity funds() {
		// Cleared so the await below passes only after this login's biz/info response has filled
		// the account, not on a value left by an earlier test.
		Global.account = null;
		Intent main = logIn();
		Activity home = open(MainActivity.class, main);
		await("biz/info", () -> Global.account != null);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Position 4 is the fifth cell, which is expected to start CapitalManageActivity; the
		// intent is only recorded by the shadow, so the next lines fetch it and build the screen
		// by hand.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CapitalManageActivity.class.getName(), next.getComponent().getClassName());
		// Built with Robolectric's controller rather than open() so the test keeps hold of its
		// lifecycle through manage.
		manage = Robolectric.buildActivity(CapitalManageActivity.class, next).setup();
		CapitalManageActivity a = manage.get();
		assertEquals("资金管理", text(a, R.id.title_name));
		loaded(a);
		return a;
	}

	/**
	 * Waits until the list has at least one child and the balance reads as an optionally negative
	 * number with exactly two decimals, e.g. "300.00" or "-12.50"; before that, row() would find
	 * no child.
	 */
	private static void loaded(final Activity a) {
		await("log", () -> ((ListView) a.findViewById(R.id.listView)).getChildCount() > 0
				&& text(a, R.id.money).matches("-?\\d+\\.\\d\\d"));
	}

	/**
	 * Reads from the list's first laid-out child, which these tests treat as the newest log entry;
	 * call only after loaded().
	 */
	private static String row(Activity a, int id) {
		return text(((ListView) a.findViewById(R.id.listView)).getChildAt(0), id);
	}

	/**
	 * Needs funds() to have set manage; the pause here is what lets a later resume() make the
	 * overview reload.
	 */
	private CapitalCashActivity cash(CapitalManageActivity a) {
		a.findViewById(R.id.moneywithdraw).performClick();
		Activity c = follow(a);
		manage.pause();
		assertTrue(c instanceof CapitalCashActivity);
		// The withdrawal screen must show the same balance text that the overview had when it was
		// tapped.
		assertEquals(text(a, R.id.money), text(c, R.id.money));
		return (CapitalCashActivity) c;
	}

	/**
	 * Only fills the fields and submits; it does not wait, so callers await the toast that
	 * follows.
	 */
	private static void withdraw(Activity c, String amount, String password) {
		type(c, R.id.moneyEdt, amount);
		type(c, R.id.password, password);
		c.findViewById(R.id.button).performClick();
	}

	/** Back on the overview after the withdrawal screen: its balance and log read anew. */
	private CapitalManageActivity back(String before) {
		// Valid only after cash() has paused the controller.
		final CapitalManageActivity a = manage.resume().get();
		// Waiting for a different balance proves the reload has arrived; a withdrawal that left
		// the balance unchanged would never satisfy this wait.
		await("log again", () -> !text(a, R.id.money).equals(before));
		loaded(a);
		return a;
	}

	/** Issue 13: balance and log, 明细 with the same, then a withdrawal that lowers the balance and is logged. */
	@Test
	public void withdrawalLowersTheBalanceAndIsLogged() {
		CapitalManageActivity a = funds();
		// Captured before any navigation so that the detail list and the checks after the
		// withdrawal have something to compare with.
		String balance = text(a, R.id.money), intro = row(a, R.id.intro);
		a.findViewById(R.id.moneydetail).performClick();
		final Activity list = follow(a);
		assertTrue(list instanceof CapitalListActivity);
		loaded(list);
		assertEquals(balance, text(list, R.id.money));
		assertEquals(intro, row(list, R.id.intro));
		assertEquals(row(a, R.id.time), row(list, R.id.time));

		CapitalCashActivity c = cash(a);
		assertEquals("招商银行(张三6225880112345678)", text(c, R.id.user));
		withdraw(c, "100", StubServer.SEED_PASSWORD);
		// The success toast is the endpoint path followed by 成功.
		awaitToast("biz/money/tixian成功");
		assertTrue(c.isFinishing());
		a = back(balance);
		// BigDecimal equality also compares scale, and subtracting 100 keeps the text's two
		// places, e.g. "300.00" − 100 = 200.00, which equals new BigDecimal("200.00").
		assertEquals(new BigDecimal(balance).subtract(new BigDecimal(100)), new BigDecimal(text(a, R.id.money)));
		assertEquals("提现到招商银行(尾号5678)", row(a, R.id.intro));
		// The newest log row's amount is negative for a withdrawal; it is parsed as a double and
		// compared within 0.001.
		assertEquals(-100, Double.parseDouble(row(a, R.id.money)), 0.001);
	}

	/** Issue 13: a wrong password and an amount over the balance show the server's message and change nothing. */
	@Test
	public void refusedWithdrawalsChangeNothing() {
		CapitalManageActivity a = funds();
		// Snapshot of the balance and the newest row, which both refusals must leave untouched.
		String balance = text(a, R.id.money), intro = row(a, R.id.intro), time = row(a, R.id.time);
		CapitalCashActivity c = cash(a);
		withdraw(c, "1", "wrong");
		awaitToast("密码错误，提现失败");
		assertFalse(c.isFinishing());
		// One more than the balance, e.g. "300.00" + 1 gives "301.00" through toPlainString, so
		// the request exceeds what may be withdrawn.
		withdraw(c, new BigDecimal(balance).add(BigDecimal.ONE).toPlainString(), StubServer.SEED_PASSWORD);
		awaitToast("提现金额超过可提现余额");
		assertFalse(c.isFinishing());
		assertEquals(balance, text(c, R.id.money));
		// A refused withdrawal leaves the screen open, so it is closed by hand before the overview
		// comes back.
		c.finish();
		// Cleared so the toast awaited below can only come from the reload triggered by this
		// resume.
		ShadowToast.reset();
		a = manage.resume().get();
		awaitToast("biz/money/log成功");
		assertEquals(balance, text(a, R.id.money));
		assertEquals(intro, row(a, R.id.intro));
		assertEquals(time, row(a, R.id.time));
	}

	/** Issue 25: the withdrawal screen opened before the log handed it the balance still closes once the server takes it. */
	@Test
	public void withdrawalWithoutTheBalanceCloses() {
		// Opens the withdrawal screen directly after login, so it never receives a balance from
		// the overview.
		home();
		CapitalCashActivity c = open(CapitalCashActivity.class);
		withdraw(c, "1", StubServer.SEED_PASSWORD);
		awaitToast("biz/money/tixian成功");
		assertTrue(c.isFinishing());
	}

	/** Issue 13: the bank row's result (100) replaces the bank line and the withdrawal goes there; 忘记密码 opens ForgetActivity. */
	@Test
	public void bankResultReplacesTheBankLineAndForgetOpens() {
		CapitalManageActivity a = funds();
		String balance = text(a, R.id.money);
		CapitalCashActivity c = cash(a);
		c.findViewById(R.id.forget_passwd).performClick();
		// Only the started intent is checked; the forget screen itself is not opened.
		assertEquals(ForgetActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		c.findViewById(R.id.ll_bank).performClick();
		// The bank row starts BankActivity for a result, and the test checks that its request code
		// is 100; req keeps the intent so that the result can be sent back for this request.
		ShadowActivity.IntentForResult req = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(100, req.requestCode);
		// The bank screen is opened with the intent that the withdrawal screen sent, so it starts
		// as that screen launched it and loads the saved account.
		final BankActivity bank = open(BankActivity.class, req.intent);
		await("saved account", () -> "张三".equals(text(bank, R.id.account_name)));
		Spinner spinner = (Spinner) bank.findViewById(R.id.spinner);
		// Takes the item after the current selection, wrapping to 0 at the end, e.g. with 5 items
		// and position 4 selected it picks item 0. The same string is expected as a toast and in
		// the new bank line.
		String other = (String) spinner.getAdapter().getItem((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
		spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
		awaitToast(other);
		type(bank, R.id.account_name, "李四");
		type(bank, R.id.account_number, "6222000011112222");
		bank.findViewById(R.id.button).performClick();
		await("bank saved", bank::isFinishing);
		// The bank screen's result code and intent are delivered to the withdrawal screen by hand,
		// under the request recorded in req.
		shadowOf(c).receiveResult(req.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		// The bank line is the chosen bank followed by the holder and the full account number in
		// parentheses.
		assertEquals(other + "(李四6222000011112222)", text(c, R.id.user));

		withdraw(c, "1.5", StubServer.SEED_PASSWORD);
		awaitToast("biz/money/tixian成功");
		a = back(balance);
		// The log line keeps only the last four digits of the new number, so "6222000011112222"
		// appears as 尾号2222.
		assertEquals("提现到" + other + "(尾号2222)", row(a, R.id.intro));
	}
}
