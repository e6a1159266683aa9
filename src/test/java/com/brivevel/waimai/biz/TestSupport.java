package com.brivevel.waimai.biz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: a fresh server stand-in per test with the app pointed at it, and waits
 * that run the main looper until the app's HTTP callbacks have landed.
 */
public abstract class TestSupport {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Api.BASE_API_URL = server.apiUrl();
		Api.IMAGE_ADDRESS = server.imageAddress();
		Global.token = null;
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

	/** Logs in with the seeded account through the login screen, as a user does. */
	public static Intent logIn() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phoneEdt, StubServer.SEED_MOBILE);
		type(login, R.id.passwordEdt, StubServer.SEED_PASSWORD);
		login.findViewById(R.id.button).performClick();
		await("login", () -> Global.token != null);
		return shadowOf(login).getNextStartedActivity();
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
