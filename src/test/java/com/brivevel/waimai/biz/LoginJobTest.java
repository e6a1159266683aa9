/*
 * Drives the login screen the way a user does and checks the outcome of each attempt. launch()
 * builds LoginActivity from the package's launcher intent, and logIn() types a mobile and a
 * password and clicks the submit button. Each test then checks the toast, the static Global.token,
 * whether the screen finishes and which activity it starts next. The tests depend on the stub
 * server's seeded account. Global.token is static state shared with the rest of the app, so the
 * refusal test checks it stays null after every rejected attempt.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.ForgetActivity;
import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.activity.RegisterActivity;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: log in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends TestSupport {

	/**
	 * Builds LoginActivity from the intent the package manager hands out for launching this
	 * package, rather than from a bare explicit intent.
	 */
	private static LoginActivity launch() {
		Context c = RuntimeEnvironment.getApplication();
		return open(LoginActivity.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	/**
	 * Each call types into both fields, so an attempt on a reused screen supplies both values
	 * again.
	 */
	private static void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.phoneEdt, mobile);
		type(login, R.id.passwordEdt, password);
		login.findViewById(R.id.button).performClick();
	}

	/** The seeded account logs in: 登录成功, the token kept and used by MainActivity, the login screen closed. */
	@Test
	public void seededAccountLogsInAndOpensTheMainScreen() {
		LoginActivity login = launch();
		logIn(login, StubServer.SEED_MOBILE, StubServer.SEED_PASSWORD);
		awaitToast("登录成功");
		// The token must be present and non-empty; a non-null but empty value would not show that
		// the login kept what the server returned.
		assertTrue(Global.token != null && !Global.token.isEmpty());
		// Checked before follow, because the login screen finishing itself is part of the expected
		// result.
		assertTrue(login.isFinishing());
		Activity main = follow(login);
		assertTrue(main instanceof MainActivity);
		final TextView welcome = (TextView) main.findViewById(R.id.context);
		// The welcome text depends on shop data that MainActivity loads after it opens, so it is
		// awaited rather than asserted at once.
		await("shop data", () -> welcome.getText().toString().startsWith("欢迎味道小馆"));
	}

	/** The 显示密码 box shows the password as text when checked, hides it when unchecked, and swaps its icon. */
	@Test
	public void displayBoxShowsAndHidesThePassword() {
		LoginActivity login = launch();
		assertEyeBox((CheckBox) login.findViewById(R.id.display), (EditText) login.findViewById(R.id.passwordEdt));
	}

	/** 注册 opens RegisterActivity and 忘记密码 opens ForgetActivity. */
	@Test
	public void linksOpenRegisterAndForget() {
		LoginActivity login = launch();
		login.findViewById(R.id.register).performClick();
		assertTrue(follow(login) instanceof RegisterActivity);
		// The same login instance stays in use after the first link, so the second link is clicked
		// on it.
		login.findViewById(R.id.forget).performClick();
		assertTrue(follow(login) instanceof ForgetActivity);
	}

	/** Empty mobile or password is refused before sending; a wrong password shows the server's message and 登录失败. */
	@Test
	public void refusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = launch();
		// A lone space counts as an empty mobile, since the expected toast is the same as for no
		// input.
		logIn(login, " ", StubServer.SEED_PASSWORD);
		assertEquals("手机号为空!", ShadowToast.getTextOfLatestToast());
		logIn(login, StubServer.SEED_MOBILE, "");
		assertEquals("密码为空!", ShadowToast.getTextOfLatestToast());
		settle();
		// No progress dialog and no token after settling show that both refusals stopped before
		// any request.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(Global.token);

		// A wrong password for the seeded mobile. The server's message arrives as a toast, and the
		// progress dialog's label switches to 登录失败.
		logIn(login, StubServer.SEED_MOBILE, "654321");
		awaitToast("密码错误");
		Dialog hud = ShadowDialog.getLatestDialog();
		assertEquals("登录失败", ((TextView) hud.findViewById(R.id.progress_hud_message)).getText().toString());
		assertNull(Global.token);
		assertFalse(login.isFinishing());
		// No activity was started, so the user stays on the login screen to try again.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
