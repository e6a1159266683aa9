/*
 * Checks the settings screen opened from the home gear. setScreen builds SetActivity under an
 * ActivityController from the intent the gear click started, so a test can pause and resume it.
 * businessSetup goes from the home grid's third cell to the business-setup screen. Each test sets
 * the static Global flag it reads before calling home, then checks the toggle's effect on Global
 * and on what comes back: biz/info, the notification posted by a broadcast, or the screens left
 * after logout.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivevel.waimai.biz.activity.BluetoothActivity;
import com.brivevel.waimai.biz.activity.BusinessSetupActivity;
import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.activity.SetActivity;
import com.brivevel.waimai.biz.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 16: settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends TestSupport {

	/** The 营业 toggle closes and reopens the shop on the server, as 营业设置 then shows, keeping the hours. */
	@Test
	public void businessToggleSetsTheShopsState() {
		// Starting false means the await can only pass once biz/info has set it.
		Global.yy_status = false;
		MainActivity main = home();
		await("biz/info", () -> Global.yy_status);
		SetActivity set = setScreen(main).get();
		ToggleButton open = set.findViewById(R.id.mTogBtn);
		assertTrue(open.isChecked());
		// Unchecking closes the shop. The setup screen then shows it closed with its hours
		// unchanged.
		open.performClick();
		awaitToast("设置成功");
		BusinessSetupActivity setup = businessSetup(main);
		assertFalse(((ToggleButton) setup.findViewById(R.id.mTogBtn)).isChecked());
		assertEquals("09:00", ((EditText) setup.findViewById(R.id.inputDate)).getText().toString());
		assertEquals("22:00", ((EditText) setup.findViewById(R.id.inputDate2)).getText().toString());
		open.performClick();
		awaitToast("设置成功");
		assertTrue(Global.yy_status);
		assertTrue(((ToggleButton) businessSetup(main).findViewById(R.id.mTogBtn)).isChecked());
	}

	/** 震动 decides whether the new-order notification vibrates. */
	@Test
	public void vibrateToggleSetsTheNotificationsVibration() {
		Global.isVibrate = false;
		MainActivity main = home();
		ToggleButton shock = setScreen(main).get().findViewById(R.id.set_shock);
		assertFalse(shock.isChecked());
		shock.performClick();
		assertTrue(Global.isVibrate);
		// A new_order broadcast with count 2 posts notification 1, whose title carries the count.
		Notification n = notifyNewOrders(main, "2");
		assertEquals("您有新订单2个，快来接单吧!", n.extras.getString(Notification.EXTRA_TITLE));
		// Vibration shows up as the DEFAULT_VIBRATE bit of defaults.
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		shock.performClick();
		assertFalse(Global.isVibrate);
		assertEquals(0, notifyNewOrders(main, "3").defaults & Notification.DEFAULT_VIBRATE);
	}

	/** The Bluetooth line opens BluetoothActivity and reads 连接 on return once it connects; 退出登录 opens login and closes the tracked screens. */
	@Test
	public void bluetoothLineAndLogout() {
		Global.isConnect = false;
		Global.PRINTER_REFRESH = false;
		MainActivity main = home();
		ActivityController<SetActivity> controller = setScreen(main);
		SetActivity set = controller.get();
		TextView line = set.findViewById(R.id.set_lanya_status);
		assertEquals("未连接", line.getText().toString());
		set.findViewById(R.id.lanyalay).performClick();
		// SetActivity is paused before the Bluetooth screen and resumed after it, so the status
		// line can change on resume.
		controller.pause();
		Activity bluetooth = follow(set);
		assertTrue(bluetooth instanceof BluetoothActivity);
		// The toggle on the Bluetooth screen connects before the test backs out of it.
		bluetooth.findViewById(R.id.set_business_tb).performClick();
		bluetooth.findViewById(R.id.title_back).performClick();
		assertTrue(bluetooth.isFinishing());
		controller.resume();
		assertEquals("连接", line.getText().toString());

		set.findViewById(R.id.set_exit_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
		// Logout finishes home as well as the settings screen.
		assertTrue(main.isFinishing());
	}

	/** The home gear's SetActivity, opened under a controller so that it can be paused and resumed. */
	private static ActivityController<SetActivity> setScreen(MainActivity main) {
		main.findViewById(R.id.title_right).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is live just as if it had been
		// started.
		return Robolectric.buildActivity(SetActivity.class, intent).setup();
	}

	/** 资料管理 → 营业设置, once it has read biz/info. */
	private static BusinessSetupActivity businessSetup(MainActivity main) {
		GridView grid = main.findViewById(R.id.gridView);
		// Index 2 is the shop-data cell, and its laid-out child is passed as the clicked view.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Activity materia = follow(main);
		materia.findViewById(R.id.business_setup_lay).performClick();
		BusinessSetupActivity setup = (BusinessSetupActivity) follow(materia);
		// Waits for the loaded toast so the toggle and hours are filled in.
		awaitToast("获取成功");
		return setup;
	}

	private static Notification notifyNewOrders(MainActivity main, String count) {
		// Uses the action and extra keys MainActivity's receiver reads. settle lets the broadcast
		// be handled, and 1 is the id the notification is posted under.
		main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_TAG, "new_order").putExtra(MainActivity.KEY_MESSAGE, count));
		settle();
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}
}
