package com.brivevel.waimai.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.biz.activity.BluetoothActivity;
import com.brivevel.waimai.biz.activity.PrinterActivity;
import com.brivevel.waimai.biz.activity.SetActivity;
import com.brivevel.waimai.biz.model.Global;

import java.io.*;
import java.nio.charset.Charset;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

/** Issue 18: Bluetooth ticket printer, 设置 → BluetoothActivity → PrinterActivity → the printer's socket. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobTest extends TestSupport {

	private static final String ADDR = "00:11:22:33:44:55";
	private static final String HEAD = "\u001bM\u0000\u001ba\u0001#19  示例平台\r";
	private static final String END = "啦打蜡\r\r\u001ba\u0001#19  示例平台\r";
	private static final String NOT_CONNECTED = "打印数据出错，请检查设备是否连接";
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private Thread reader;

	@Before
	public void freshApp() {
		BluetoothActivity.mService = null;
		PrinterActivity.mService = null;
		Global.isConnect = false;
		Global.PRINTER_REFRESH = false;
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void closePrinter() {
		if (PrinterActivity.mService != null) PrinterActivity.mService.stop();
		if (reader != null) reader.interrupt();
	}

	private static BluetoothDevice device(String address, String name, int bond) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		shadowOf(d).setBondState(bond);
		return d;
	}

	/** The printer's socket (Robolectric's one for every device); a thread keeps what it receives. */
	private BluetoothSocket printerSocket() throws IOException {
		BluetoothSocket socket = device(ADDR, null, BluetoothDevice.BOND_NONE).createRfcommSocketToServiceRecord(UUID.randomUUID());
		InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
		reader = new Thread(() -> {
			byte[] b = new byte[512];
			try {
				for (int n; (n = sink.read(b)) > 0;) {
					synchronized (received) {
						received.write(b, 0, n);
					}
				}
			} catch (IOException end) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return socket;
	}

	private String printed() {
		synchronized (received) {
			return new String(received.toByteArray(), Charset.forName("GBK"));
		}
	}

	/** Waits for that many whole tickets, each ESC @ then the GBK text, and returns them. */
	private String[] tickets(int copies) {
		await(copies + " tickets", () -> printed().split(END, -1).length == copies + 1);
		String[] t = printed().substring(2).split("\u001b@", -1);
		assertEquals(copies, t.length);
		for (String one : t) {
			assertTrue(printed().startsWith("\u001b@") && one.startsWith(HEAD) && one.endsWith(END));
		}
		return t;
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void found(BluetoothDevice d) {
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
	}

	/** The job: 设置 → 蓝牙打印机, toggle on lists the bonded printer, tapping it connects and opens PrinterActivity, 3 copies print as 3 ESC/POS tickets in GBK. */
	@Test
	public void bondedPrinterConnectsAndPrintsOneTicketPerCopy() throws Exception {
		printerSocket();
		shadowOf(adapter).setBondedDevices(Collections.singleton(device(ADDR, "票据打印机", BluetoothDevice.BOND_BONDED)));
		Activity set = open(SetActivity.class);
		set.findViewById(R.id.lanyalay).performClick();
		BluetoothActivity bt = (BluetoothActivity) follow(set);
		bt.findViewById(R.id.set_business_tb).performClick();
		ListView paired = bt.findViewById(R.id.set_pair_lv);
		assertEquals(Arrays.asList("票据打印机"), rows(paired));
		assertTrue(adapter.isDiscovering());
		shadowOf(paired).performItemClick(0);
		await("connected", () -> shadowOf(bt).peekNextStartedActivity() != null);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		PrinterActivity printer = (PrinterActivity) follow(bt);
		assertEquals("票据打印机", text(printer, R.id.printer_bluetooth_name));
		click(printer, R.id.printer_add, 2);
		assertEquals("3", text(printer, R.id.printer_num));
		click(printer, R.id.printer_print_btn, 1);
		for (String t : tickets(3)) {
			assertTrue(t.contains("商品详情\u001bD\f\u0014\u001c\u0000\t金额\t数量\r"));
			assertTrue(t.contains("优惠信息\u001bD\f\u0014\u001c\u0000\t-12.00\r"));
			assertTrue(t.contains("\u001d!\u0011\u001bE\u0001张三\r"));
		}
	}

	/** Toggle on lists none_paired and found devices once each (nameless as 未知, bonded left out); a failed connection toasts once; discovery with none found toasts none_found. */
	@Test
	public void devicesAreListedOnceAndFailuresAreShown() throws Exception {
		BluetoothActivity bt = open(BluetoothActivity.class);
		bt.findViewById(R.id.set_business_tb).performClick();
		assertEquals(Arrays.asList(bt.getString(R.string.none_paired)), rows((ListView) bt.findViewById(R.id.set_pair_lv)));
		assertTrue(adapter.isDiscovering());
		BluetoothDevice named = device("00:00:00:00:00:01", "小票机", BluetoothDevice.BOND_NONE);
		BluetoothDevice nameless = device("00:00:00:00:00:02", null, BluetoothDevice.BOND_NONE);
		found(named);
		found(nameless);
		found(device("00:00:00:00:00:03", "已配对", BluetoothDevice.BOND_BONDED));
		found(named);
		found(nameless);
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ListView unpaired = bt.findViewById(R.id.set_unpair_lv);
		assertEquals(Arrays.asList("小票机", "未知"), rows(unpaired));
		assertEquals(0, ShadowToast.shownToastCount());
		printerSocket().close();
		shadowOf(unpaired).performItemClick(0);
		awaitToast("连接失败，请先去配对");
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(bt).getNextStartedActivity());
		bt.findViewById(R.id.set_business_tb).performClick();
		assertFalse(adapter.isDiscovering());
		bt.findViewById(R.id.set_business_tb).performClick();
		assertTrue(adapter.isDiscovering());
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals(bt.getString(R.string.none_found), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(unpaired).isEmpty());
	}

	/** Tapping the none_paired row does nothing; after that screen is closed, a reopened one connects and opens PrinterActivity on its own device. */
	@Test
	public void reopenedScreenConnectsItsOwnDevice() throws Exception {
		ActivityController<BluetoothActivity> first = Robolectric.buildActivity(BluetoothActivity.class).setup();
		first.get().findViewById(R.id.set_business_tb).performClick();
		shadowOf((ListView) first.get().findViewById(R.id.set_pair_lv)).performItemClick(0);
		first.pause().stop().destroy();
		printerSocket();
		shadowOf(adapter).setBondedDevices(Collections.singleton(device(ADDR, "票据打印机", BluetoothDevice.BOND_BONDED)));
		BluetoothActivity bt = open(BluetoothActivity.class);
		shadowOf((ListView) bt.findViewById(R.id.set_pair_lv)).performItemClick(0);
		await("connected", () -> shadowOf(bt).peekNextStartedActivity() != null);
		assertEquals("票据打印机", text(follow(bt), R.id.printer_bluetooth_name));
	}

	/** PrinterActivity: copies stay within 1..99, 连接 / 断开 flip the connection, print without one toasts, 样式二 chosen on 样式 prints style two. */
	@Test
	public void printerScreenCopiesStyleAndConnection() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class).putExtra("name", "票据打印机").putExtra("address", ADDR);
		ActivityController<PrinterActivity> controller = Robolectric.buildActivity(PrinterActivity.class, start).setup();
		PrinterActivity printer = controller.get();
		click(printer, R.id.printer_sub, 1);
		assertEquals("不能再减啦！", ShadowToast.getTextOfLatestToast());
		click(printer, R.id.printer_add, 99);
		assertEquals("99", text(printer, R.id.printer_num));
		assertEquals("不能再加啦！", ShadowToast.getTextOfLatestToast());
		click(printer, R.id.printer_sub, 97);
		assertEquals("2", text(printer, R.id.printer_num));
		click(printer, R.id.printer_print_btn, 1);
		assertEquals(NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		printerSocket();
		click(printer, R.id.printer_break_btn, 1);
		assertEquals("断开", text(printer, R.id.printer_break_btn));
		awaitToast("连接成功");
		click(printer, R.id.printer_style, 1);
		controller.pause();
		Activity style = follow(printer);
		style.findViewById(R.id.style_two).performClick();
		assertTrue(style.isFinishing());
		controller.resume();
		assertEquals("样式二", text(printer, R.id.printer_style));
		click(printer, R.id.printer_print_btn, 1);
		for (String t : tickets(2)) {
			assertTrue(t.contains("──────────────── 订单时间:"));
			assertTrue(t.contains("优惠信息\u001bD\f\u0014\u001c\u0000\t-12\r"));
			assertFalse(t.contains("金额"));
		}
		int size = received.size();
		click(printer, R.id.printer_break_btn, 1);
		assertEquals("连接", text(printer, R.id.printer_break_btn));
		ShadowToast.reset();
		click(printer, R.id.printer_print_btn, 1);
		assertEquals(NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(size, received.size());
	}
}
