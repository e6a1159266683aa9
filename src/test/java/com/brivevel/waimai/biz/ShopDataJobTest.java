/*
 * Covers the shop-data screens behind the home grid's third cell. Each test logs in through home
 * and opens one screen, either directly or by clicking a row through row. It waits for the
 * server's values to appear, edits them, saves, and reopens a fresh instance to see the values
 * kept. pick answers a gallery request with a generated PNG registered on the shadow content
 * resolver. pickTime drives a TimePickerDialog, tiers flattens the discount rows into text, and
 * info reads biz/info through HttpUtil for fields no screen shows. Images are told apart by bitmap
 * width, so a picked w×3 PNG can be recognized again after saving.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.location.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import cn.finalteam.okhttpfinal.RequestParams;
import com.brivevel.waimai.biz.activity.*;
import com.brivevel.waimai.biz.model.*;
import com.brivevel.waimai.biz.untils.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Issue 11: shop data, from home 资料管理 through MaterialActivity and its rows. */
@RunWith(RobolectricTestRunner.class)
public class ShopDataJobTest extends TestSupport {

	/** Issue 11 job: home → 资料管理 states; 基本资料 takes a gallery logo, a map place and a kind, saves and reopens with them. */
	@Test
	@Config(shadows = Places.class)
	public void shopDataJob() throws Exception {
		// One address in Places.found, so the map list's row 0 is this place.
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "上海市黄浦区九江路66号");
		Places.found = Arrays.asList(place);
		Activity main = home();
		((GridView) main.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
		Activity material = follow(main);
		// Waits for the status rows to be read from the server.
		await("states", () -> "审核失败".equals(t(material, R.id.renzheng)));
		assertEquals("已设置", t(material, R.id.shezhi));
		Activity base = row(material, R.id.base_materia_lay);
		Spinner kinds = base.findViewById(R.id.spinner);
		// The title and the spinner's kind both have to be loaded before any edit.
		await("base", () -> "味道小馆".equals(t(base, R.id.titleEdt)) && "美食".equals(kinds.getSelectedItem()));
		// Width 7 marks this logo; the reopened screen is later checked for a bitmap 7 pixels
		// wide.
		pick(base, R.id.imagebtn, 7);
		click(base, R.id.address_image);
		Intent toMap = shadowOf(base).getNextStartedActivityForResult().intent;
		// Built but not yet set up, so the last known location is in place before the map screen
		// starts.
		ActivityController<MapActivity> mc = Robolectric.buildActivity(MapActivity.class, toMap);
		Location here = new Location("gps");
		here.setLatitude(31.24);
		here.setLongitude(121.49);
		shadowOf(mc.get().getSystemService(LocationManager.class)).setLastKnownLocation("gps", here);
		ListView places = mc.setup().get().findViewById(R.id.map_list);
		await("addresses", () -> places.getAdapter() != null);
		places.performItemClick(null, 0, 0);
		shadowOf(base).receiveResult(toMap, shadowOf(mc.get()).getResultCode(), shadowOf(mc.get()).getResultIntent());
		type(base, R.id.titleEdt, "味道小馆二店");
		// Index 2 of the kinds; settle lets the selection listener run before the save.
		kinds.setSelection(2);
		settle();
		click(base, R.id.button);
		awaitToast("设置成功");
		Activity again = open(BaseMateriaActivity.class);
		Spinner kinds2 = again.findViewById(R.id.spinner);
		await("saved", () -> "味道小馆二店".equals(t(again, R.id.titleEdt)) && "甜品饮品".equals(kinds2.getSelectedItem()));
		assertEquals("上海市黄浦区九江路66号", t(again, R.id.addrEdt));
		await("logo", () -> width(again, R.id.imageset) == 7);
		// The longitude from the map pick is checked on the server record, since no field shows
		// it.
		assertEquals(121.49, info().lng, 1e-9);
	}

	/** Issue 11 营业设置: hours loaded and picked from the loaded hour; saving keeps them and the open state. */
	@Test
	public void businessHoursKept() {
		home();
		Activity s = open(BusinessSetupActivity.class);
		await("hours", () -> "22:00".equals(t(s, R.id.inputDate2)));
		assertTrue(((ToggleButton) s.findViewById(R.id.mTogBtn)).isChecked());
		// Each dialog opens at the loaded hour (9, then 22) and is set to 8:30 and 23:05. The
		// reopened screen must show these zero-padded as 08:30 and 23:05.
		assertEquals(9, pickTime(s, R.id.initstarttime, 8, 30));
		assertEquals(22, pickTime(s, R.id.initendtime, 23, 5));
		click(s, R.id.button);
		awaitToast("设置成功");
		// Saving the hours keeps yy_status at 1.
		assertEquals(1, info().yy_status);
		Activity s2 = open(BusinessSetupActivity.class);
		await("saved", () -> "08:30".equals(t(s2, R.id.inputDate)) && "23:05".equals(t(s2, R.id.inputDate2)));
	}

	/** Issue 11 更新公告, 起/配送管理: loaded, saved, shown again; the fee row only for 第三方代送. */
	@Test
	public void noticeAndDeliveryKept() {
		home();
		Activity n = open(UpdateAfficheActivity.class);
		await("notice", () -> t(n, R.id.infoEdt).startsWith("新店开业"));
		// Typed with surrounding spaces; the reopened notice shows it trimmed.
		type(n, R.id.infoEdt, " 今日休息 ");
		click(n, R.id.button);
		awaitToast("更新公告成功");
		Activity n2 = open(UpdateAfficheActivity.class);
		await("saved notice", () -> "今日休息".equals(t(n2, R.id.infoEdt)));

		Activity p = open(DeliveryManageActivity.class);
		Spinner way = p.findViewById(R.id.spinner), range = p.findViewById(R.id.spinner2);
		await("delivery", () -> "20".equals(t(p, R.id.qisong)) && "3公里".equals(range.getSelectedItem()));
		// Joined into one string so a single assertion reports way, amount, fee and the fee row's
		// visibility; 8 is View.GONE.
		assertEquals("自己送|5|3|8", way.getSelectedItem() + "|" + t(p, R.id.peisong) + "|" + t(p, R.id.peisongfei) + "|" + p.findViewById(R.id.peisonglay).getVisibility());
		// Way index 1 and range index 0 give the values checked after reopening, where visibility
		// 0, View.VISIBLE, shows the fee row.
		way.setSelection(1);
		range.setSelection(0);
		type(p, R.id.qisong, "25");
		type(p, R.id.peisong, "6");
		type(p, R.id.peisongfei, "4");
		settle();
		click(p, R.id.button);
		awaitToast("成功");
		Activity p2 = open(DeliveryManageActivity.class);
		Spinner way2 = p2.findViewById(R.id.spinner), range2 = p2.findViewById(R.id.spinner2);
		await("saved", () -> "25".equals(t(p2, R.id.qisong)) && "第三方代送".equals(way2.getSelectedItem()));
		settle();
		assertEquals("全程送|6|4|0", range2.getSelectedItem() + "|" + t(p2, R.id.peisong) + "|" + t(p2, R.id.peisongfei) + "|" + p2.findViewById(R.id.peisonglay).getVisibility());
	}

	/** Issue 11 优惠活动: toggle, amount and tiers loaded; rows deleted and added are saved and shown again. */
	@Test
	public void discountTiersKept() {
		home();
		Activity d = open(DiscountActivity.class);
		LinearLayout rows = d.findViewById(R.id.LinearLayout01);
		// tiers gives each row as a:b, comma-separated, in row order.
		await("tiers", () -> "30:5,50:12".equals(tiers(rows)));
		assertTrue(((ToggleButton) d.findViewById(R.id.mTogBtn)).isChecked());
		assertEquals("5", t(d, R.id.neworder));
		// Deleting row 0 and adding a row leaves the old second tier first and a new empty row at
		// index 1, which is then filled. So 30:5,50:12 becomes 50:12,80:20.
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		click(d, R.id.Button01);
		((EditText) rows.getChildAt(1).findViewById(R.id.edittext1)).setText("80");
		((EditText) rows.getChildAt(1).findViewById(R.id.edittext2)).setText("20");
		((ToggleButton) d.findViewById(R.id.mTogBtn)).setChecked(false);
		type(d, R.id.neworder, "6");
		click(d, R.id.button);
		awaitToast("修改成功");
		Activity d2 = open(DiscountActivity.class);
		LinearLayout rows2 = d2.findViewById(R.id.LinearLayout01);
		await("saved", () -> "6".equals(t(d2, R.id.neworder)));
		assertEquals("50:12,80:20", tiers(rows2));
		assertFalse(((ToggleButton) d2.findViewById(R.id.mTogBtn)).isChecked());
	}

	/** Issue 11 银行账户: banks and account loaded; saving returns 100 with it and reopens with it; no number: 去设置. */
	@Test
	public void bankAccountKept() {
		home();
		// MaterialActivity is kept under a controller so pause and resume make it reread after the
		// bank screen changes things.
		ActivityController<MaterialActivity> mc = Robolectric.buildActivity(MaterialActivity.class).setup();
		Activity b = row(mc.get(), R.id.bank_lay);
		Spinner banks = b.findViewById(R.id.spinner);
		await("bank", () -> "招商银行".equals(banks.getSelectedItem()) && "张三".equals(t(b, R.id.account_name)));
		// Index 3 of the banks; settle lets the selection apply before saving.
		banks.setSelection(3);
		settle();
		type(b, R.id.account_number, "6217000000000001");
		click(b, R.id.button);
		await("saved", b::isFinishing);
		// A successful save finishes the screen with result code 100 and the bank name under
		// account_type.
		assertEquals(100, shadowOf(b).getResultCode());
		assertEquals("中国银行", shadowOf(b).getResultIntent().getStringExtra("account_type"));
		Activity b2 = open(BankActivity.class);
		Spinner banks2 = b2.findViewById(R.id.spinner);
		await("reopened", () -> "中国银行".equals(banks2.getSelectedItem()));
		assertEquals("6217000000000001", t(b2, R.id.account_number));
		// An empty number also saves and finishes; after a resume the material row shows its
		// not-set text.
		type(b2, R.id.account_number, "");
		click(b2, R.id.button);
		await("cleared", b2::isFinishing);
		mc.pause().resume();
		assertEquals("去设置", t(mc.get(), R.id.shezhi));
	}

	/** Issue 11 认证设置: parts' states; a passed part hides its button; a part sent is 待审核 with its number and photo. */
	@Test
	public void verifyPartsSent() throws Exception {
		home();
		ActivityController<MaterialActivity> mc = Robolectric.buildActivity(MaterialActivity.class).setup();
		await("verify", () -> "审核失败".equals(t(mc.get(), R.id.renzheng)));
		Activity identity = row(mc.get(), R.id.identity_lay);
		// The three parts' states read as one string: passed, pending, failed.
		assertEquals("审核通过|待审核|审核失败", t(identity, R.id.ziliao) + "|" + t(identity, R.id.zhizhao) + "|" + t(identity, R.id.xuke));
		Activity auth = row(identity, R.id.authentication);
		await("id", () -> "310101198001011234".equals(t(auth, R.id.number)) && "张三".equals(t(auth, R.id.name)));
		// The passed part hides its send button, while the failed permit below shows one.
		assertEquals(View.GONE, auth.findViewById(R.id.button).getVisibility());

		Activity cy = row(identity, R.id.serviceLicense);
		await("permit", () -> "JY23101010012345".equals(t(cy, R.id.number)));
		assertEquals(View.VISIBLE, cy.findViewById(R.id.button).getVisibility());
		// A 5-pixel-wide image marks the permit photo for the check after reopening.
		pick(cy, R.id.imageBtn, 5);
		type(cy, R.id.number, "JY23101010099999");
		click(cy, R.id.button);
		awaitToast("biz/verify/canyin成功");

		// Pause and resume make the material screen reload, and the overall state is now pending.
		mc.pause().resume();
		await("pending", () -> "待审核".equals(t(mc.get(), R.id.renzheng)));
		Activity identity2 = row(mc.get(), R.id.identity_lay);
		assertEquals("待审核", t(identity2, R.id.xuke));
		Activity cy2 = row(identity2, R.id.serviceLicense);
		await("sent permit", () -> "JY23101010099999".equals(t(cy2, R.id.number)) && width(cy2, R.id.imageBtn) == 5);
	}

	/** Issue 25: a licence sent with no image picked, and a permit whose picked image has no file path, are sent. */
	@Test
	public void licencesSentWithoutAFilePath() {
		home();
		Activity yz = open(BusinessLicenceActivity.class);
		await("licence", () -> t(yz, R.id.number).length() > 0);
		// Sent with no image picked at all.
		click(yz, R.id.button);
		awaitToast("biz/verify/yyzz成功");
		Activity cy = open(ServiceLicenseActivity.class);
		await("permit", () -> t(cy, R.id.number).length() > 0);
		click(cy, R.id.imageBtn);
		Uri doc = Uri.parse("content://docs/1");
		// Empty content registered under a URI with no cursor, so the picked image has no file
		// path to read.
		shadowOf(cy.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(new byte[0]));
		shadowOf(cy).receiveResult(shadowOf(cy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
		click(cy, R.id.button);
		awaitToast("biz/verify/canyin成功");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Activity row(Activity a, int id) {
		// Returns the screen the clicked row started.
		click(a, id);
		return follow(a);
	}

	static String t(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int width(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Bitmap width, or -1 when the view holds no BitmapDrawable, for example before an image
		// has loaded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Clicks the view that opens the gallery and hands back a w×3 PNG as the media store gives it. */
	static void pick(Activity a, int id, int w) throws IOException {
		click(a, id);
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// ImageIO writes a real PNG into the cache dir, so decoding it gives a bitmap w pixels
		// wide.
		File png = new File(a.getCacheDir(), "pick" + w + ".png");
		ImageIO.write(new BufferedImage(w, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.parse("content://gallery/images/" + w);
		ShadowContentResolver resolver = shadowOf(a.getContentResolver());
		resolver.registerInputStream(uri, new FileInputStream(png));
		// Every column lookup returns the PNG's path, for a screen that asks the media store for
		// the picked file's path.
		resolver.setCursor(uri, new BaseCursor() {
			@Override public int getColumnIndex(String column) { return 0; }
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int i) { return png.getPath(); }
			@Override public void deactivate() { }
			@Override public void close() { }
		});
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Opens a row's time dialog, sets h:m and confirms; returns the hour it started at. */
	private static int pickTime(Activity a, int row, int h, int m) {
		click(a, row);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is read from the shadow before updateTime changes it.
		int started = ((ShadowTimePickerDialog) Shadow.extract(dialog)).getHourOfDay();
		dialog.updateTime(h, m);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return started;
	}

	private static String tiers(LinearLayout rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Two rows holding 30 and 5, and 50 and 12, give 30:5,50:12.
			s.append(i > 0 ? "," : "").append(((EditText) rows.getChildAt(i).findViewById(R.id.edittext1)).getText())
					.append(":").append(((EditText) rows.getChildAt(i).findViewById(R.id.edittext2)).getText());
		}
		return s.toString();
	}

	/** The shop as biz/info gives it, read through the app's HttpUtil. */
	private static DataInfos info() {
		// A one-element array carries the response out of the callback for the await.
		ApiResponse[] got = new ApiResponse[1];
		BaseActivity reader = new BaseActivity() {
			@Override
			public void onSuccesOperation(String url, ApiResponse r) {
				got[0] = r;
			}
		};
		HttpUtil.post("biz/info", new RequestParams(reader), reader);
		await("biz/info", () -> got[0] != null);
		return got[0].data;
	}
}
