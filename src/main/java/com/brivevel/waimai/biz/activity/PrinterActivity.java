/*
 * Shows the Bluetooth printer chosen earlier, whose name and address arrive as intent extras, and
 * lets the user set a copy count, pick a ticket style, connect or disconnect, and print. The
 * chosen style travels through Global: PrinterStyleActivity writes the label and raises
 * PRINTER_REFRESH, and onResume copies the label into mStyleTv and lowers the flag. Printing runs
 * one of two ticket builders once per copy, and both write fixed sample content through the shared
 * PrinterEscCmd. Connection results come back from BluetoothService as messages to mHandler, which
 * only shows toasts.
 */
package com.brivevel.waimai.biz.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eztlib.BluetoothService;
import com.eztlib.PrinterEscCmd;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;

import java.text.SimpleDateFormat;

public class PrinterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_name;

    private ImageView mAddIv;
    private ImageView mSubIv;
    private TextView mNumberTv;
    private TextView mStyleTv;
    private TextView mBluetoothNameTv;
    private TextView mBreakTv;
    Button mPrintBtn;

    private TextView mStatusTv;

    private TextView mSpaceTv;

    /**
     * Static, so one service is shared by every instance of this activity; each init replaces it
     * with a new service tied to that instance's mHandler.
     */
    public static BluetoothService mService = null;
    private BluetoothAdapter mBtAdapter;

    /**
     * Both come from the launching intent's extras under "name" and "address"; onCreate throws if
     * the intent carries no extras at all.
     */
    String mDeviceName;
    String mDeviceAddress;

    /**
     * Copy count, kept in 1..99 by the add and subtract buttons; the print button runs the ticket
     * builder this many times.
     */
    int number = 1;

    /**
     * One command builder shared by both ticket layouts and by every copy in a print run.
     */
    PrinterEscCmd printer = new PrinterEscCmd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        Intent i = getIntent();
        mDeviceName = i.getExtras().getString("name");
        mDeviceAddress = i.getExtras().getString("address");
        init();

    }

    private void init() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("蓝牙打印机");
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        mStatusTv = (TextView) findViewById(R.id.printer_status);
        mAddIv = (ImageView) findViewById(R.id.printer_add);
        mSubIv = (ImageView) findViewById(R.id.printer_sub);
        mNumberTv = (TextView) findViewById(R.id.printer_num);
        mStyleTv = (TextView) findViewById(R.id.printer_style);
        mBluetoothNameTv = (TextView) findViewById(R.id.printer_bluetooth_name);
        mBreakTv = (TextView) findViewById(R.id.printer_break_btn);
        mPrintBtn = (Button) findViewById(R.id.printer_print_btn);

        // Created before the adapter check, so the service exists even when the activity finishes
        // at once.
        mService = new BluetoothService(this, mHandler);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on hardware without Bluetooth; the activity then closes
        // and no listeners are set.
        if (mBtAdapter == null) {
            Toast.makeText(this, "蓝牙不能使用！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mBluetoothNameTv.setText(mDeviceName);
            // The int is turned into a String first, because setText(int) would treat the number
            // as a resource id.
            mNumberTv.setText("" + number);
            mAddIv.setOnClickListener(this);
            mSubIv.setOnClickListener(this);
            mStyleTv.setOnClickListener(this);
            mBreakTv.setOnClickListener(this);
            mPrintBtn.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.printer_add:
                // Upper bound: at 99 a tap only shows a toast, so the count never goes past 99.
                if (number == 99) {
                    Toast.makeText(PrinterActivity.this, "不能再加啦！", Toast.LENGTH_SHORT).show();
                } else {
                    number++;
                    mNumberTv.setText("" + number);
                }

                break;
            case R.id.printer_sub:
                // Lower bound: at 1 a tap only shows a toast, so at least one copy is always
                // printed.
                if (number == 1) {
                    Toast.makeText(PrinterActivity.this, "不能再减啦！", Toast.LENGTH_SHORT).show();
                } else {
                    number--;
                    mNumberTv.setText("" + number);
                }

                break;
            case R.id.printer_style:
                // The pick is not returned as an activity result; it comes back through Global and
                // is applied in onResume.
                Intent i = new Intent();
                i.setClass(this, PrinterStyleActivity.class);
                startActivity(i);
                break;
            case R.id.printer_break_btn:
                // The label itself serves as the connection flag: "断开" means connect was last
                // requested, and anything else means connect on this tap.
                if (mBreakTv.getText().toString().equals("断开")) {
                    // 断开
                    mService.stop();

                    // The label changes as soon as stop is called, without waiting for a state
                    // message.
                    mBreakTv.setText("连接");
                    mBreakTv.setTextColor(getResources().getColor(R.color.theme_color));

                } else {
                    // 连接
                    if (mDeviceAddress != null) {
                        // This branch is skipped when no address came with the intent, so the
                        // label then stays unchanged.
                        BluetoothDevice device = mBtAdapter.getRemoteDevice(mDeviceAddress);

                        mService.connect(device);

                        // Set right after connect is requested, before mHandler hears whether it
                        // worked.
                        mBreakTv.setText("断开");
                        mBreakTv.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                break;
            case R.id.printer_print_btn:

                // Exact match on the label: "样式一" picks the first layout, and any other text picks
                // the second. For example, 3 copies with "样式一" call ticketdemo1 three times.
                String style = mStyleTv.getText().toString();
                for (int j = 0; j < number; j++) {
                    if (style.equals("样式一")) {
                        ticketdemo1();
                    } else {
                        ticketdemo2();
                    }
                }
                break;

        }
    }

    /**
     * Builds one sample ticket in the first layout: a centered header, left-aligned body rows made
     * of dashes and tab-separated columns, an enlarged bold customer block, and a centered footer.
     */
    private void ticketdemo1() {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String printdate = sDateFormat.format(new java.util.Date());
        byte[] positiontab = {12, 20, 28};
        // If init fails, only a toast is shown and nothing more is written; in a multi-copy run
        // each copy retries and shows its own toast.
        if (!printer.escInit()) {
            Toast.makeText(getApplicationContext(), "打印数据出错，请检查设备是否连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // Font and centering apply to the header only; enlarge mode and left alignment are reset
        // right after for the body.
        printer.escCharFont(PrinterEscCmd.LOAD_ID.FONT_24.getValue());
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("#19  示例平台\r");

        printer.escWHEnlarge(PrinterEscCmd.ENLARGE_MODE.ENLARGE_N.getValue());
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Lift.getValue());

        // Bold is switched off here and on again for the customer block, so the body of each copy
        // starts unbolded.
        printer.escBold(false);
        printer.escPrintText("第一联\r");
        printer.escPrintText("示例小馆（分部）\r");

        printer.escPrintText("------------------------------- \r");
        printer.escPrintText("订单时间:" + printdate + "\r");
        printer.escPrintText("支付方式:支付宝支付（已付）\r");
        printer.escPrintText("------------------------------- \r");

        printer.escPrintText("顾客留言:支付宝支付（已付）\r");
        printer.escPrintText("------------------------------- \r");

        // Column row pattern: item text, then tab positions set from positiontab and its length, a
        // tab, the price, a tab, the quantity, and a "\r" to end the row.
        printer.escPrintText("商品详情");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("金额");
        printer.escmaketab();
        printer.escPrintText("数量");
        printer.escPrintText("\r");

        printer.escPrintText("萝卜丝炒肉");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("10.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        printer.escPrintText("西红柿炒蛋");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("10.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        printer.escPrintText("青椒回锅肉");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("12.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        // The discount row has only one tab, so it has an amount column and no quantity.
        printer.escPrintText("优惠信息");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("-12.00");
        printer.escPrintText("\r");

        printer.escPrintText("------------------------------- \r");

        printer.escPrintText("合计:3元\r");
        printer.escPrintText("支付方式:支付宝支付（已付）\r");

        printer.escPrintText("------------------------------- \r");

        printer.escPrintText("顾客信息：\r");
        // The customer block uses ENLARGE_3 and bold; ticketdemo2 uses ENLARGE_1 here.
        printer.escWHEnlarge(PrinterEscCmd.ENLARGE_MODE.ENLARGE_3.getValue());
        printer.escBold(true);
        printer.escPrintText("张三\r");
        printer.escPrintText("13800000000\r");
        printer.escPrintText("那份苦辣都没了拉丁老师烧烤店是多少搜皮卡奥斯卡的菩萨看到，啦打蜡\r");
        printer.escPrintText("\r");
        // Re-centers for the closing footer, which matches the header text.
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("#19  示例平台\r");

    }

    /**
     * Same sample ticket as ticketdemo1 with these changes: box-drawing dividers, centered section
     * titles, no column heading row, the discount written as "-12", and ENLARGE_1 for the customer
     * block.
     */
    private void ticketdemo2() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String printdate = sDateFormat.format(new java.util.Date());
        byte[] positiontab = {12, 20, 28};
        if (!printer.escInit()) {
            Toast.makeText(getApplicationContext(), "打印数据出错，请检查设备是否连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // 标题
        printer.escCharFont(PrinterEscCmd.LOAD_ID.FONT_24.getValue());
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("#19  示例平台\r");

        printer.escWHEnlarge(PrinterEscCmd.ENLARGE_MODE.ENLARGE_N.getValue());
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Lift.getValue());

        printer.escBold(false);
        printer.escPrintText("第一联\r");
        printer.escPrintText("示例小馆（分部）\r");

        // Unlike the dashed dividers in ticketdemo1, these dividers end with a space and no "\r".
        printer.escPrintText("──────────────── ");
        printer.escPrintText("订单时间:" + printdate + "\r");
        printer.escPrintText("支付方式:支付宝支付（已付）\r");

        printer.escPrintText("──────────────── ");

        printer.escPrintText("顾客留言:支付宝支付（已付）\r");

        printer.escPrintText("──────────────── ");

        // Each section title is centered on its own, then alignment returns to left for the rows
        // below.
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("商品详情\r");
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Lift.getValue());

        printer.escPrintText("萝卜丝炒肉");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("10.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        printer.escPrintText("西红柿炒蛋");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("10.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        printer.escPrintText("青椒回锅肉");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("12.00");
        printer.escmaketab();
        printer.escPrintText("x1");
        printer.escPrintText("\r");

        printer.escPrintText("优惠信息");
        printer.escpositiontab(positiontab, positiontab.length);
        printer.escmaketab();
        printer.escPrintText("-12");
        printer.escPrintText("\r");

        printer.escPrintText("──────────────── ");

        printer.escPrintText("合计:3元\r");
        printer.escPrintText("支付方式:支付宝支付（已付）\r");

        printer.escPrintText("──────────────── ");

        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("顾客信息：\r");
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Lift.getValue());

        // A smaller enlargement than ticketdemo1's ENLARGE_3 for the customer block.
        printer.escWHEnlarge(PrinterEscCmd.ENLARGE_MODE.ENLARGE_1.getValue());

        printer.escBold(true);
        printer.escPrintText("张三\r");
        printer.escPrintText("13800000000\r");
        printer.escPrintText("那份苦辣都没了拉丁老师烧烤店是多少搜皮卡奥斯卡的菩萨看到，啦打蜡\r");
        printer.escPrintText("\r");
        printer.escAlign(PrinterEscCmd.ALIGN_MODE.ALIGN_Mid.getValue());
        printer.escPrintText("#19  示例平台\r");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag means later resumes keep any label already shown and only a new pick
        // from PrinterStyleActivity changes it.
        if (Global.PRINTER_REFRESH) {
            mStyleTv.setText(Global.BluetoothStyle);
            Global.PRINTER_REFRESH = false;
        }
    }

    /**
     * Message codes are BluetoothService's. A state change carries the state in arg1: connected,
     * or none or listen for failed; other states are ignored. A toast message carries a text
     * under TOAST.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created by a field initializer on the main thread, so the no-argument Handler runs
            // these toasts on the main looper.
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    // 连接状态变化
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
                            break;
                        // Listen and none are handled alike, so falling back to either state after
                        // a connect attempt reads as a failure.
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
                            Toast.makeText(getApplicationContext(), "连接失败，请先去配对", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_TOAST:
                    // The toast text is read from the message's data bundle under
                    // BluetoothService.TOAST.
                    Toast.makeText(getApplicationContext(), msg.getData().getString(BluetoothService.TOAST), Toast.LENGTH_SHORT)
                            .show();
                    break;

            }
        }
    };
}
