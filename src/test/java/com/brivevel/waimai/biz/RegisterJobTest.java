/*
 * Drives shop registration through Robolectric, starting from the login screen. openRegister
 * reaches RegisterActivity and waits until the kinds have loaded. getCode requests an SMS code for
 * a mobile, and fillTheRest types that code, which it reads back from server.lastSmsCode, along
 * with the other text fields. The main test sets a last known GPS location on the shadow
 * LocationManager and fills the static Places.found list before any screen opens, because
 * MapActivity reads both when it runs. It then goes through the kind popup, the code countdown,
 * the map pick and the submit, and reads biz/info as the new account. The other two tests check
 * the order of validation toasts and the refusal of a mobile that is already registered.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.brivevel.waimai.biz.activity.LoginActivity;
import com.brivevel.waimai.biz.activity.MapActivity;
import com.brivevel.waimai.biz.activity.RegisterActivity;
import com.brivevel.waimai.biz.model.DataInfos;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.DropEditText;
import com.brivevel.waimai.stub.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: register a shop from the login screen's 注册. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends TestSupport {

	/**
	 * Eleven digits, the only length the code button accepts; refusesMissingOrWrongFieldsInOrder
	 * shows a ten-digit number being refused.
	 */
	private static final String MOBILE = "13912345678";

	/**
	 * Returns only after the toast saying the kinds loaded, so the drop popup and the kind field
	 * have their list before a test touches them.
	 */
	private static RegisterActivity openRegister() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		// The cast fails if the register button started anything other than RegisterActivity.
		RegisterActivity register = (RegisterActivity) follow(login);
		awaitToast("获取类型成功");
		return register;
	}

	/**
	 * The mobile is typed first because the code button reads that field. Waiting for the success
	 * toast means server.lastSmsCode holds a code for this mobile when the method returns.
	 */
	private static void getCode(RegisterActivity register, String mobile) {
		type(register, R.id.userPhoneEdt, mobile);
		register.findViewById(R.id.codebtn).performClick();
		awaitToast("获取验证码成功");
	}

	/** Types the code the stand-in texted to the mobile typed, then the other fields. */
	private void fillTheRest(RegisterActivity register) {
		// The mobile is read back from the field rather than passed in, so getCode must already
		// have run for whatever number is typed there.
		type(register, R.id.codeEdt, server.lastSmsCode(text(register, R.id.userPhoneEdt)));
		type(register, R.id.userNameEdt, "李四");
		type(register, R.id.passwordEdt, "pw2024");
		type(register, R.id.shopNameEdt, "李记面馆");
		type(register, R.id.servicePhoneEdt, "021-55550000");
		type(register, R.id.synopsisEdt, "手工面");
	}

	/** Kinds pick, code and countdown, position from MapActivity, sign-up; the new account then logs in with it all kept. */
	@Test
	@Config(shadows = Places.class)
	public void registersAShopThatCanThenLogIn() {
		Context app = RuntimeEnvironment.getApplication();
		// This fix is what MapActivity turns into a position, and biz/info must later report the
		// same 31.1956 and 121.4365.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.1956);
		here.setLongitude(121.4365);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Places.found is static and is read by the Places shadow in place of geocoding. Two
		// entries let the map pick at position 1 choose the second address.
		Address a1 = new Address(Locale.CHINA), a2 = new Address(Locale.CHINA);
		a1.setAddressLine(0, "上海市徐汇区漕溪北路1号");
		a2.setAddressLine(0, "上海市徐汇区漕溪北路3号");
		Places.found = Arrays.asList(a1, a2);

		RegisterActivity register = openRegister();
		register.findViewById(R.id.drop_arrow).performClick();
		// The drop arrow shows a PopupWindow rather than a dialog, so the application shadow's
		// latest popup window is the one to inspect.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView kinds = (ListView) popup.getContentView();
		assertEquals(6, kinds.getAdapter().getCount());
		assertEquals("美食", kinds.getAdapter().getItem(0));
		// Position 1 is the second of the six kinds. Clicking it must fill drop_edit and dismiss
		// the popup.
		kinds.performItemClick(null, 1, 1);
		assertEquals("快餐小吃", text(register, R.id.drop_edit));
		assertFalse(popup.isShowing());

		getCode(register, MOBILE);
		// Sending the code leaves the code field empty, so the user still has to type it.
		assertEquals("", text(register, R.id.codeEdt));
		Button codeBtn = (Button) register.findViewById(R.id.codebtn);
		assertFalse(codeBtn.isEnabled());
		// Eleven seconds of main-looper time run the countdown out. After that the button shows
		// its retry text and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("重新获取", codeBtn.getText().toString());
		assertTrue(codeBtn.isEnabled());

		register.findViewById(R.id.position).performClick();
		// The position click starts MapActivity for a result with type Register. Robolectric does
		// not run started activities, so the test opens the intent itself and passes the map's
		// result code and intent back through receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(register).getNextStartedActivityForResult();
		assertEquals("Register", asked.intent.getStringExtra("type"));
		MapActivity map = open(MapActivity.class, asked.intent);
		final ListView places = (ListView) map.findViewById(R.id.map_list);
		await("addresses", () -> places.getAdapter() != null);
		assertEquals(2, places.getAdapter().getCount());
		places.performItemClick(null, 1, 1);
		assertTrue(map.isFinishing());
		shadowOf(register).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("上海市徐汇区漕溪北路3号", text(register, R.id.addressEdt));

		fillTheRest(register);
		// Appending a digit makes the code wrong, so the first submit must be refused before the
		// correct code is typed.
		type(register, R.id.codeEdt, server.lastSmsCode(MOBILE) + "9");
		register.findViewById(R.id.loginbtn).performClick();
		awaitToast("验证码错误");
		type(register, R.id.codeEdt, server.lastSmsCode(MOBILE));
		register.findViewById(R.id.loginbtn).performClick();
		awaitToast("入驻成功");
		assertTrue(register.isFinishing());

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phoneEdt, MOBILE);
		type(login, R.id.passwordEdt, "pw2024");
		login.findViewById(R.id.button).performClick();
		awaitToast("登录成功");
		// A one-element array lets the anonymous callback, which runs after the post, hand the
		// response out to the await below.
		final DataInfos[] info = new DataInfos[1];
		// The BaseActivity subclass only serves as the callback holder for HttpUtil.post and is
		// never started.
		HttpUtil.post("biz/info", new RequestParams(login), new BaseActivity() {
			@Override
			public void onSuccesOperation(String url, ApiResponse response) {
				info[0] = response.data;
			}
		});
		await("biz/info", () -> info[0] != null);
		assertEquals("李记面馆", info[0].title);
		assertEquals("快餐小吃", info[0].cate_name);
		assertEquals("上海市徐汇区漕溪北路3号", info[0].addr);
		// Latitude and longitude match the GPS fix set at the start to within 1e-6, showing the
		// map position was saved.
		assertEquals(31.1956, info[0].lat, 1e-6);
		assertEquals(121.4365, info[0].lng, 1e-6);
	}

	/** 完成 checks each field in the code's order, the map position last, and sends nothing until all pass; 获取验证码 needs 11 digits. */
	@Test
	public void refusesMissingOrWrongFieldsInOrder() {
		RegisterActivity register = openRegister();
		// Ten digits: the code button refuses the number with the length toast, and the button
		// text stays unchanged, so no countdown started.
		type(register, R.id.userPhoneEdt, "1391234567");
		register.findViewById(R.id.codebtn).performClick();
		assertEquals("手机号长度为11位!", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", text(register, R.id.codebtn));
		// With the mobile cleared, the first submit fails on the earliest field.
		type(register, R.id.userPhoneEdt, "");
		// Each step fills one field, then the next submit must show the toast named in the pair.
		// The first step fills nothing. The phone step types ten digits, so the submit after the
		// password fails on length; only the mobile step's getCode fixes the number. From this the
		// check order is: name, phone present, password, phone length, code, shop, service, kind,
		// address, intro, and the map position last.
		String[][] steps = {
				{"", "申请人为空!"}, {"name", "联系电话为空!"}, {"phone", "密码为空!"}, {"pass", "手机号长度为11位!"},
				{"mobile", "验证码为空!"}, {"right", "店铺名称为空!"}, {"shop", "服务电话为空!"},
				{"service", "店铺类型为空!"}, {"kind", "店铺地址为空!"}, {"addr", "店铺简介为空!"}, {"intro", "请定位店铺位置!"}};
		for (String[] step : steps) {
			switch (step[0]) {
			case "name": type(register, R.id.userNameEdt, "李四"); break;
			case "phone": type(register, R.id.userPhoneEdt, "1391234567"); break;
			case "pass": type(register, R.id.passwordEdt, "pw2024"); break;
			case "mobile": getCode(register, MOBILE); break;
			case "right": type(register, R.id.codeEdt, server.lastSmsCode(MOBILE)); break;
			case "shop": type(register, R.id.shopNameEdt, "李记面馆"); break;
			case "service": type(register, R.id.servicePhoneEdt, "021-55550000"); break;
			// The kind is set directly on the DropEditText, without the popup.
			case "kind": ((DropEditText) register.findViewById(R.id.spiner)).setText("美食"); break;
			case "addr": type(register, R.id.addressEdt, "上海市徐汇区漕溪北路1号"); break;
			case "intro": type(register, R.id.synopsisEdt, "手工面"); break;
			default: break;
			}
			register.findViewById(R.id.loginbtn).performClick();
			// step[0] serves as the assertion message, so a failure names the step whose toast
			// came out of order.
			assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
		}
		// After the last step the position is still unpicked, so once queued work runs the screen
		// must still be open.
		settle();
		assertFalse(register.isFinishing());
	}

	/** A mobile already registered is refused with the server's message and the screen stays. */
	@Test
	public void refusesAMobileAlreadyRegistered() {
		RegisterActivity register = openRegister();
		// The code request for a known mobile still succeeds, so the refusal can only come from
		// the submit.
		getCode(register, StubServer.SEED_MOBILE);
		fillTheRest(register);
		((DropEditText) register.findViewById(R.id.spiner)).setText("美食");
		register.findViewById(R.id.position).performClick();
		// Hands back a map result without opening MapActivity: a PoiItem under the extra item,
		// with RESULT_OK, so the position check passes and the submit reaches the server.
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("item", new PoiItem(new LatLonPoint(31.23, 121.48), "上海市黄浦区南京东路1号")));
		register.findViewById(R.id.loginbtn).performClick();
		awaitToast("该手机号已注册");
		assertFalse(register.isFinishing());
	}
}
