package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.activity.OrderManageActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.notification.BrivevelService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Issue 17: new-order alerts from SetActivity's toggle through BrivevelService to MainActivity's notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest extends TestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Activity set;

	@Before
	public void remindersOff() {
		Global.isOrderRemind = false;
		Global.isVibrate = false;
	}

	/** Logs in, opens 设置 from the home screen, sets 震动 as asked and turns 新订单提醒 on; returns the started service. */
	private ServiceController<BrivevelService> turnOn(boolean vibrate) {
		MainActivity main = open(MainActivity.class, logIn());
		main.findViewById(R.id.title_right).performClick();
		set = follow(main);
		if (vibrate) {
			set.findViewById(R.id.set_shock).performClick();
		}
		set.findViewById(R.id.set_order_remind).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BrivevelService.class.getName(), started.getComponent().getClassName());
		ServiceController<BrivevelService> service = Robolectric.buildService(BrivevelService.class, started).create().startCommand(0, 1);
		settle();
		return service;
	}

	/** Lets the service's interval pass once and the poll land. */
	private List<Notification> poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
		return shadowOf(manager).getAllNotifications();
	}

	private Notification awaitPosted() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		settle();
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** The job: no alert for the shop's older orders; a customer's new order is announced with vibration and sound, opening 待接单. */
	@Test
	public void newOrderIsAnnouncedOnTheNextPoll() {
		turnOn(true);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertTrue(poll().isEmpty());
		server.placeOrder();
		Notification n = awaitPosted();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertEquals("您有新订单1个，快来接单吧!", shadowOf(n).getContentTitle().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/sound"), n.sound);
		assertNotEquals(0, app.getResources().getIdentifier("sound", "raw", app.getPackageName()));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrderManageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("status", -1));
	}

	/** An urge is announced as 催单 (震动 off: no vibration); turning the toggle off stops the service and its polling. */
	@Test
	public void urgeIsAnnouncedAndToggleOffStopsPolling() {
		ServiceController<BrivevelService> service = turnOn(false);
		String id = server.placeOrder();
		awaitPosted();
		manager.cancelAll();
		server.urgeOrder(id);
		Notification n = awaitPosted();
		assertEquals("您有新催单1个，快来处理吧!", shadowOf(n).getContentTitle().toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		manager.cancelAll();
		set.findViewById(R.id.set_order_remind).performClick();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(BrivevelService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		server.placeOrder();
		assertTrue(poll().isEmpty());
		assertTrue(poll().isEmpty());
	}

	/** Issue 27: after a failed first poll the next one still counts from the start, so older orders stay unannounced. */
	@Test
	public void failedFirstPollKeepsTheStartTime() {
		open(MainActivity.class, logIn());
		Api.BASE_API_URL = "http://127.0.0.1:" + server.port() + "/gone.php";
		Robolectric.buildService(BrivevelService.class).create();
		settle();
		Api.BASE_API_URL = server.apiUrl();
		assertTrue(poll().isEmpty());
	}
}
