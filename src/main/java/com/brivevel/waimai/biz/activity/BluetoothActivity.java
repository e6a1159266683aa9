/*
 * Lets the user pick a Bluetooth printer and connect to it. Turning the toggle on lists the bonded
 * devices and starts a scan. The broadcast receiver adds each unbonded device it finds to a second
 * list and redraws that list. Tapping a row in either list stores the device's name and address
 * and asks the shared static service to connect. The service reports back through mHandler, which
 * opens PrinterActivity with the stored name and address once connected. onStart creates the
 * service only while the adapter is enabled. Otherwise it asks the user to turn Bluetooth on, and
 * onActivityResult either creates the service or closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.eztlib.BluetoothService;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.PairAdapter;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.Utils;
import com.brivevel.waimai.biz.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener , View.OnClickListener{
	private static final String TAG = "BluetoothActivity";
	/**
	 * Gates the debug log calls.
	 */
	private static final boolean D = true;
	ToggleButton mBusinessTb;
	
	/**
	 * pair and pairAddress are filled together in onCheckedChanged, so index i of one matches
	 * index i of the other. unpair and unpairAddress are filled together in the receiver in the
	 * same way.
	 */
	List<String> pair = new ArrayList<String>();
	List<String> pairAddress = new ArrayList<String>();
	List<String> unpair = new ArrayList<String>();
	List<String> unpairAddress = new ArrayList<String>();
	ListViewForScrollView mPairLv;
	ListViewForScrollView mUnpairLv;
	PairAdapter pairAdapter;
	PairAdapter unPairAdapter;

	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Matched in onActivityResult to recognise the reply to the enable-Bluetooth request.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Name and address of the last tapped row, read by mHandler when the connection succeeds.
	 */
	private String mDeviceAddress;
	private String mDeviceName;
	

	/**
	 * Static and cleared at destroy, so it reports to this screen's handler; onStart creates it
	 * only while it is still null.
	 */
	public static BluetoothService mService = null;
	private BluetoothAdapter mBtAdapter;

	ImageView mBackIv;
	TextView mNameTv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		initView();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mNameTv = (TextView) findViewById(R.id.title_name);
		mPairLv = (ListViewForScrollView) findViewById(R.id.set_pair_lv);
		mUnpairLv = (ListViewForScrollView) findViewById(R.id.set_unpair_lv);
		mBusinessTb = (ToggleButton) findViewById(R.id.set_business_tb);
		mBusinessTb.setOnCheckedChangeListener(this);
		mBackIv.setOnClickListener(this);
		mNameTv.setText("连接蓝牙打印机");
		// 注册广播,搜索到蓝牙设备时，会收到该广播。
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both actions, and onReceive tells them apart by the
		// intent action; onDestroy unregisters it.
		this.registerReceiver(mReceiver, filter);

		// 注册广播,等搜索完毕时，会收到该广播。
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// The listener was attached above and mBtAdapter is already set, so setChecked(true) runs
		// onCheckedChanged right away, listing bonded devices and starting a scan during onCreate.
		// setChecked(false) on a toggle that is already unchecked fires nothing.
		if (Global.isConnect) {
			mBusinessTb.setChecked(true);
		} else {

			mBusinessTb.setChecked(false);
		}
		mPairLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the parallel lists; the name and address are stored so the
				// connected handler can pass them to PrinterActivity. The none_paired row has no
				// address and connects nothing.
				if (position >= pairAddress.size())
					return;
				BluetoothDevice mDevice = mBtAdapter
						.getRemoteDevice(pairAddress.get(position));
				mDeviceName = pair.get(position);
				mDeviceAddress = pairAddress.get(position);
				mService.connect(mDevice);
				// 跳到连接成功页面
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (D)
			Log.d(TAG, "++onStart++");

		// When Bluetooth is off, the service is created in onActivityResult instead, once the user
		// accepts.
		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

		} else {
			if (mService == null)
				mService = new BluetoothService(this, mHandler);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult" + resultCode);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == RESULT_OK) {
				// Created unconditionally here, unlike the null check in onStart.
				mService = new BluetoothService(this, mHandler);

			} else {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, "未启用蓝牙", Toast.LENGTH_SHORT).show();
				// Declining to enable Bluetooth leaves no way to connect, so the screen closes.
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			pair.clear();
			pairAddress.clear();
			unpair.clear();
			// Recorded so the next onCreate restores the toggle, and with it the listing and scan.
			Global.isConnect = true;
			int mCount = pairedDevices.size();
			if (mCount > 0) { // If there are paired devices
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// Add the name and address to an array adapter to show in
					// a ListView

					pair.add(device.getName());
					pairAddress.add(device.getAddress());
				}
			} else {
				String noDevices = getResources().getText(R.string.none_paired)
						.toString();
				pair.add(noDevices);
			}

			// A new adapter is built on each toggle-on, because the lists were just cleared and
			// refilled.
			pairAdapter = new PairAdapter(this, pair);
			pairAdapter.setPairAddress(pairAddress);
			mPairLv.setAdapter(pairAdapter);

			doDiscovery();

		} else {
			Global.isConnect = false;
			// Turning the toggle off only stops the scan; the lists already shown stay on screen.
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any scan so it does not keep running after the screen is gone.
		if ( mBtAdapter != null) mBtAdapter.cancelDiscovery();
		this.unregisterReceiver(mReceiver);
		// Clearing the static reference lets the next onStart build a service bound to the new
		// activity's handler.
		mService = null;
	}
	
	/**
	 * Cancels any scan in progress, empties the found-device lists and starts a fresh scan;
	 * results arrive through mReceiver.
	 */
	private void doDiscovery() {
		if (D)
			Log.e(TAG, "doDiscovery()");

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// clear data
		unpairAddress.clear();
		unpair.clear();
		mBtAdapter.startDiscovery();

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped here because onCheckedChanged already lists them.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// A device with a blank name is listed as "未知". In both branches a device is
					// added only if its address is not yet in unpairAddress, and the name and
					// address are always appended together so the indexes stay aligned. Example: a
					// device reported twice with the same address sets isExit to true on the
					// second report and is not added again.
					if (Utils.isEmpty(device.getName())) {
						if (unpairAddress.size() != 0) {
							boolean isExit = false;
							for (int i = 0; i < unpairAddress.size(); i++) {
								if (unpairAddress.get(i).equals(
										device.getAddress())) {
									isExit = true;
								}
							}

							if (!isExit) {
								unpair.add("未知");
								unpairAddress.add(device.getAddress());

							}
						} else {
							unpairAddress.add(device.getAddress());
							unpair.add("未知");
						}
					} else {
						if (unpairAddress.size() != 0) {
							boolean isExit = false;
							for (int i = 0; i < unpairAddress.size(); i++) {
								if (unpairAddress.get(i).equals(
										device.getAddress())) {
									isExit = true;
								}
							}

							if (!isExit) {
								unpair.add(device.getName());
								unpairAddress.add(device.getAddress());
							}
						} else {
							unpairAddress.add(device.getAddress());
							unpair.add(device.getName());
						}
					}
				}

			} else if ((BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
					.equals(action)) {
				// The scan ended without finding any unbonded device, so only a toast is shown.
				if (unpair.size() == 0) {

					String noDevices = getResources().getText(
							R.string.none_found).toString();
					Toast.makeText(getApplicationContext(), noDevices,
							Toast.LENGTH_SHORT).show();

				}
			}

			
			// Runs after every broadcast of either kind, rebuilding the adapter from unpair and
			// re-attaching the click listener. The listener uses the position as an index into
			// unpairAddress.
			unPairAdapter = new PairAdapter(BluetoothActivity.this, unpair);

			mUnpairLv.setAdapter(unPairAdapter);

			mUnpairLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BluetoothDevice mDevice = mBtAdapter
							.getRemoteDevice(unpairAddress.get(position));
					mDeviceName = unpair.get(position);
					mDeviceAddress = unpairAddress.get(position);
					mService.connect(mDevice);
					// 跳到连接成功页面
				}
			});
		}
	};

	/**
	 * The service reports here. A state change carries the state in arg1: connected opens
	 * PrinterActivity, none or listen shows a failure toast, other values are ignored. A toast
	 * message shows the string stored under TOAST.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				if (D)
					Log.d(TAG, "MESSAGE_STATE_CHANGE:" + msg.arg1);
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					Intent i = new Intent();
					i.setClass(BluetoothActivity.this, PrinterActivity.class);
					// These are the values stored by the last row tap.
					i.putExtra("name", mDeviceName);
					i.putExtra("address", mDeviceAddress);
					startActivity(i);

					Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();

					break;
				case BluetoothService.STATE_NONE:
				case BluetoothService.STATE_LISTEN:
					Toast.makeText(getApplicationContext(), "连接失败，请先去配对",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;

			case BluetoothService.MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(BluetoothService.TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back icon uses this listener; the flag is set before closing.
		Global.PRINTER_REFRESH = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key sets the same flag as the back icon.
		Global.PRINTER_REFRESH = true;
		finish();
	}

	/**
	 * This screen sends no HTTP requests, so there is nothing to handle.
	 */
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {

	}
}
