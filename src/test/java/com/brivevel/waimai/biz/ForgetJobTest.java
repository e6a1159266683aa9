package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivevel.waimai.biz.activity.ForgetActivity;
import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.stub.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: reset a forgotten password from the login screen's 忘记密码. */
@RunWith(RobolectricTestRunner.class)
public class ForgetJobTest extends TestSupport {

	private static ForgetActivity openForget() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.forget).performClick();
		return (ForgetActivity) follow(login);
	}

	private static void tryLogIn(String password, String toast) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phoneEdt, StubServer.SEED_MOBILE);
		type(login, R.id.passwordEdt, password);
		login.findViewById(R.id.button).performClick();
		awaitToast(toast);
	}

	/** The code is not filled (the user types it from the SMS), the button counts down to 重新获取, 确定 resets it; the new password logs in, the old does not. */
	@Test
	public void resetsThePasswordAndTheNewOneLogsIn() {
		ForgetActivity forget = openForget();
		type(forget, R.id.phoneEdt, StubServer.SEED_MOBILE);
		Button codeBtn = (Button) forget.findViewById(R.id.codebtn);
		codeBtn.performClick();
		awaitToast("获取验证码成功");
		assertEquals("", text(forget, R.id.codeEdt));
		assertFalse(codeBtn.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("重新获取", codeBtn.getText().toString());
		assertTrue(codeBtn.isEnabled());

		type(forget, R.id.codeEdt, server.lastSmsCode(StubServer.SEED_MOBILE));
		type(forget, R.id.new_passwordEdt, "newpw88");
		forget.findViewById(R.id.confirmBtn).performClick();
		awaitToast("找回密码成功");
		assertTrue(forget.isFinishing());

		tryLogIn(StubServer.SEED_PASSWORD, "密码错误");
		tryLogIn("newpw88", "登录成功");
	}

	/** The eye box shows the new password as text when checked and hides it when unchecked, swapping its icon. */
	@Test
	public void eyeBoxShowsAndHidesTheNewPassword() {
		ForgetActivity forget = openForget();
		assertEyeBox((CheckBox) forget.findViewById(R.id.display_new), (EditText) forget.findViewById(R.id.new_passwordEdt));
	}

	/** Each missing field shows its message in the code's order and nothing is sent; the server refuses a wrong code. */
	@Test
	public void refusesMissingOrWrongFields() {
		ForgetActivity forget = openForget();
		forget.findViewById(R.id.codebtn).performClick();
		assertEquals("手机号为空!", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", text(forget, R.id.codebtn));
		String[][] steps = {{"", "手机号为空!"}, {"1380013800", "手机号长度为11位!"},
				{StubServer.SEED_MOBILE, "验证码为空!"}};
		for (String[] step : steps) {
			type(forget, R.id.phoneEdt, step[0]);
			forget.findViewById(R.id.confirmBtn).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		type(forget, R.id.codeEdt, "123456");
		forget.findViewById(R.id.confirmBtn).performClick();
		assertEquals("新密码为空!", ShadowToast.getTextOfLatestToast());
		forget.findViewById(R.id.codebtn).performClick();
		awaitToast("获取验证码成功");
		type(forget, R.id.codeEdt, server.lastSmsCode(StubServer.SEED_MOBILE) + "9");
		type(forget, R.id.new_passwordEdt, "newpw88");
		forget.findViewById(R.id.confirmBtn).performClick();
		awaitToast("验证码错误");
		settle();
		assertFalse(forget.isFinishing());
		tryLogIn(StubServer.SEED_PASSWORD, "登录成功");
	}
}
