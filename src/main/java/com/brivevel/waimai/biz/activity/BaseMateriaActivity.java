/*
 * A shop basic-profile screen. On create it posts "shop/cate"; on success the category titles fill
 * the spinner, and "biz/info" is requested to prefill the logo, title, phone and address and to
 * select the category. The user can pick a logo image, which sets path, and choose a place in
 * MapActivity, which sets the address text, lat and lng. Submit posts "biz/shop/base" with title,
 * cate_id, addr, phone, lng and lat as JSON, plus the logo file when path is non-empty. A spinner
 * selection maps its title back to a cate_id through list.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.services.core.PoiItem;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DropAdapter;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMateriaActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_name;
	private ImageView title_back, imagebtn, imageset, address_image;
	private EditText mTitleEdt, mAddrEdt, mPhoneEdt;
	private Button button;
	private DropAdapter adapter;
	private Spinner spinner;
	private String shopcate, path;
	String title, address, phone;
	/**
	 * Stays 0 until a spinner selection or "biz/info" sets it, and submit sends it either way.
	 */
	int cate_id;
	/**
	 * Both stay 0.0 until the map screen returns a place, and submit sends them regardless.
	 */
	private double lat, lng;

	/**
	 * Filled in the same order as list, so spinner position i shows list item i's title.
	 */
	List<String> cate = new ArrayList<String>();
	List<Data> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_materia);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("基本资料");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		imagebtn = (ImageView) findViewById(R.id.imagebtn);
		imagebtn.setOnClickListener(this);
		imageset = (ImageView) findViewById(R.id.imageset);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		mTitleEdt = (EditText) findViewById(R.id.titleEdt);
		mAddrEdt = (EditText) findViewById(R.id.addrEdt);
		mPhoneEdt = (EditText) findViewById(R.id.phoneEdt);
		address_image = (ImageView) findViewById(R.id.address_image);
		address_image.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner);

		adapter = new DropAdapter(this);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				shopcate = cate.get(position);
				// Looks up by title, not position, and has no break, so the last equal title wins.
				// With titles A, B, A, choosing position 0 gives the cate_id of item 2.
				for (int i = 0; i < list.size(); i++) {
					if (shopcate.equals(list.get(i).title)) {
						cate_id = list.get(i).cate_id;
					}

				}

				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		request("shop/cate");

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.imagebtn:
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
			break;

		case R.id.button:
			title = mTitleEdt.getText().toString().trim();
			address = mAddrEdt.getText().toString().trim();
			phone = mPhoneEdt.getText().toString().trim();

			// Sends the cate_id current at click time, not one recomputed from the spinner.
			request("biz/shop/base", title, cate_id, address, phone);
			break;
		case R.id.address_image:
			intent.setClass(this, MapActivity.class);
			intent.putExtra("type", "Materia");
			// Uses request code 0, but onActivityResult branches on the result code instead.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// the image picker answers with RESULT_OK, the map screen with result code 1
		switch (resultCode) {
		case RESULT_OK:
			// A picker result without data is skipped.
			if (data != null) {

				Uri selectedImage = data.getData();
				try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					imageset.setImageBitmap(bitmap);

					// path becomes null when the media lookup finds no cursor, column or row. The
					// preview stays, but no logo is uploaded.
					String[] proj = { MediaStore.Images.Media.DATA };

					//好像是android多媒体数据库的封装接口，具体的看Android文档 

					Cursor cursor = managedQuery(selectedImage, proj, null, null, null);

					//按我个人理解 这个是获得用户选择的图片的索引值 

					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);

					//将光标移至开头 ，这个很重要，不小心很容易引起越界

					//最后根据索引值获取图片路径 

					path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;

		case 1:
			// The map screen's result must carry a PoiItem under "item". Its snippet becomes the
			// address text and its point supplies lat and lng.
			Bundle extras = data.getExtras();
			PoiItem item = extras.getParcelable("item");
			mAddrEdt.setText(item.getSnippet());
			lat = item.getLatLonPoint().getLatitude();
			lng = item.getLatLonPoint().getLongitude();
			break;

		default:
			break;
		}
	}

	private void request(String api) {

		RequestParams params = new RequestParams(this);

		HttpUtil.post(api, params, this);
	}

	private void request(String api, String title, int cate_id, String addr, String phone) {

		RequestParams params = new RequestParams(this);

		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			// cate_id is sent as a number; lng and lat go in as doubles, for which JSONObject
			// rejects NaN and infinite values.
			obj.put("cate_id", cate_id);
			obj.put("addr", addr);
			obj.put("phone", phone);
			obj.put("lng", lng);
			obj.put("lat", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data = obj.toString();
		params.put("data", data);
		// Both branches post the same params; only the logo attachment differs.
		if (path != null && path.length() > 0) {

			File file = new File(path);
			params.put("logo", file);
			HttpUtil.post(api, params, this);

		} else {

			HttpUtil.post(api, params, this);

		}

	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "shop/cate":
			if (apiResponse.message.equals("success")) {

				list = apiResponse.data.items;

				Toast.makeText(getApplicationContext(), "获取类型成功", Toast.LENGTH_SHORT).show();

				// Appends to cate without clearing it; init posts "shop/cate" once.
				for (int i = 0; i < list.size(); i++) {

					cate.add(list.get(i).title);
				}

				adapter.setDatas(cate);

				// "biz/info" runs after list is set, so the category match below can use it.
				request("biz/info");
			}
			break;

		case "biz/info":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				// The server returns a relative logo path that is prefixed with Api.IMAGE_ADDRESS.
				// Showing it does not set path.
				ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + apiResponse.data.logo, imageset);
				mTitleEdt.setText(apiResponse.data.title);
				mPhoneEdt.setText(apiResponse.data.phone);
				mAddrEdt.setText(apiResponse.data.addr);

				// Sets cate_id directly as well as selecting the item, whose listener would also
				// set it from the title.
				for (int i = 0; i < list.size(); i++) {
					if (apiResponse.data.cate_name.equals(list.get(i).title)) {
						cate_id = list.get(i).cate_id;
						spinner.setSelection(i, true);
					}
				}
			}
			break;

		case "biz/shop/base":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Every failed url gets the same suffix, including "biz/info" and "biz/shop/base".
		Toast.makeText(getApplicationContext(), url + "获取类型失败", Toast.LENGTH_SHORT).show();
	}
}
