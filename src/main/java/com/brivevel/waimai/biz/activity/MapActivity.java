/*
 * Picks a postal address for the device's position: onCreate reads the caller's type, and locate
 * tries cached fixes before asking for one live fix through locationListener. Either route ends in
 * findAddresses, which keeps the fix in location and geocodes it on a worker thread, handing the
 * result back to the UI thread for showAddresses. The rows listed and the addresses field share
 * one order, so onItemClick maps a tapped row straight to its Address. mStatusTv carries progress
 * and failure text and is hidden once rows appear.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's position, lists the addresses the Geocoder gives for it, and returns the one
 * tapped as a PoiItem under "item" (its address line as the snippet): with RESULT_OK when "type"
 * is "Register", with result code 1 when it is "Materia".
 */
public class MapActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView title_name;
	private ImageView title_back;
	private TextView mStatusTv;
	private ListView mListView;
	private String type;
	private LocationManager locationManager;
	private Location location;
	/**
	 * Starts empty, not null, and is replaced only by a non-empty lookup, so its indexes match the
	 * rows shown.
	 */
	private List<Address> addresses = new ArrayList<Address>();

	/**
	 * Serves the single update requested in locate; each fix goes to findAddresses, and provider
	 * status changes are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			findAddresses(loc);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// Only read in onItemClick, where it picks the result code.
		type = getIntent().getStringExtra("type");
		init();
		locate();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择地址");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		mStatusTv = (TextView) findViewById(R.id.map_status);
		mListView = (ListView) findViewById(R.id.map_list);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Takes the last position GPS or the network knows; without one, asks the best enabled
	 * provider for a single fix.
	 */
	private void locate() {
		mStatusTv.setText("正在定位...");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A cached GPS fix is preferred; the network fix is tried only when GPS has none.
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			findAddresses(last);
			return;
		}
		// With enabledOnly true this returns null when no enabled provider exists, which is then
		// reported on the status line.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {
			mStatusTv.setText("定位失败，请打开定位服务");
			return;
		}
		// A null Looper delivers the callback on the calling thread's looper, here the main
		// thread, so findAddresses starts on it.
		locationManager.requestSingleUpdate(provider, locationListener, null);
	}

	/** Looks the addresses up off the main thread (the Geocoder asks a server), then lists them. */
	private void findAddresses(final Location loc) {
		// Kept so onItemClick can return these coordinates for whichever address row is tapped.
		location = loc;
		mStatusTv.setText("正在查找地址...");
		new Thread() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					// Asks for at most 5 addresses; an IOException leaves found null, which
					// showAddresses reports as not found.
					found = new Geocoder(MapActivity.this).getFromLocation(
							loc.getLatitude(), loc.getLongitude(), 5);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final List<Address> result = found;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAddresses(result);
					}
				});
			}
		}.start();
	}

	private void showAddresses(List<Address> found) {
		if (found == null || found.isEmpty()) {
			mStatusTv.setText("未找到地址");
			return;
		}
		addresses = found;
		List<String> lines = new ArrayList<String>();
		for (Address address : addresses) {
			lines.add(address.getAddressLine(0));
		}
		mStatusTv.setVisibility(View.GONE);
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Address address = addresses.get(position);
		// Every address describes the position found, so that position is the point returned.
		PoiItem item = new PoiItem(new LatLonPoint(location.getLatitude(), location.getLongitude()),
				address.getAddressLine(0));
		Intent intent = new Intent();
		intent.putExtra("item", item);
		// Any other type, or none, sets no result, so the caller gets the default RESULT_CANCELED
		// with no data.
		if ("Register".equals(type)) {
			setResult(RESULT_OK, intent);
		} else if ("Materia".equals(type)) {
			setResult(1, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
	}
}
