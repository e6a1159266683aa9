package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivevel.waimai.biz.BaseActivity;

/**
 * Shows the point given as the doubles "lat" and "lng" in the device's map app (a geo: view), then
 * closes.
 */
public class MyMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		String point = lat + "," + lng;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
		finish();
	}
}
