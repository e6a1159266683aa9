package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: a fresh server stand-in per test with the app pointed at it, and waits
 * that run the main looper until the app's HTTP callbacks have landed.
 */
public abstract class TestSupport {

	protected StubServer server;

	/** The device's geocoder, answering with the addresses set here (ShadowGeocoder's answers are per instance). */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> found;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found.subList(0, Math.min(max, found.size()));
		}
	}

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Api.BASE_API_URL = server.apiUrl();
		Api.IMAGE_ADDRESS = server.imageAddress();
		Global.token = null;
		Global.account = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the latest toast shows this text. */
	public static void awaitToast(final String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the calls in flight land, for checks that nothing changed. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A password's eye box: checked shows the text and the open-eye icon, unchecked hides both again. */
	public static void assertEyeBox(CheckBox box, EditText password) {
		box.performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(R.mipmap.displayyes, shadowOf(box.getBackground()).getCreatedFromResId());
		box.performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.mipmap.displayno, shadowOf(box.getBackground()).getCreatedFromResId());
	}

	/** Logs in and opens home, once biz/info has loaded the shop's account and open state. */
	public static MainActivity home() {
		MainActivity main = open(MainActivity.class, logIn());
		await("home", () -> Global.account != null);
		return main;
	}

	/** Logs in with the seeded account through the login screen, as a user does. */
	public static Intent logIn() {
		return logIn(StubServer.SEED_MOBILE, StubServer.SEED_PASSWORD);
	}

	public static Intent logIn(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phoneEdt, mobile);
		type(login, R.id.passwordEdt, password);
		login.findViewById(R.id.button).performClick();
		await("login", () -> Global.token != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs up a new, empty shop on the stand-in as the register screen does, then logs it in. */
	protected Intent logInNewShop(String mobile) throws Exception {
		post("magic/sendsms", "{\"mobile\":\"" + mobile + "\"}");
		post("biz/account/signup", "{\"mobile\":\"" + mobile + "\",\"sms_code\":\"" + server.lastSmsCode(mobile)
				+ "\",\"passwd\":\"654321\",\"title\":\"新店\"}");
		return logIn(mobile, "654321");
	}

	private void post(String api, String data) throws Exception {
		new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl())
				.post(new FormBody.Builder().add("API", api).add("data", data).build()).build()).execute().close();
	}

	/** Calls the refresh listener the screen gave this view, as the library does when a pull is let go. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void pull(PullToRefreshBase view, boolean down) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (down) {
			l.onPullDownToRefresh(view);
		} else {
			l.onPullUpToRefresh(view);
		}
	}

	/** The activity this one asked to start, opened as the app would open it. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return open(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
