/*
 * Shows and submits the shop's business licence. On open it posts biz/verify and fills the number
 * field and image from the reply. Tapping the image opens the system picker, and the chosen
 * picture's file path is kept in path1. The submit button posts the number together with that file
 * to biz/verify/yyzz. A successful submit closes the screen; a failed request of either kind shows
 * the url followed by "失败".
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLicenceActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;

	private EditText number;
	private ImageView imageSet;
	private ImageView imageBtn;
	private Button button;

	private String path1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_licence);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("营业执照");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		number = (EditText) findViewById(R.id.number);
		imageSet = (ImageView) findViewById(R.id.imageSet);
		imageBtn = (ImageView) findViewById(R.id.imageBtn);
		imageBtn.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		// Null or empty shows the submit button, and "1" hides it. Any other non-empty value
		// leaves the button as the layout defines it.
		if (Global.verify_yyzz != null && Global.verify_yyzz.length() > 0) {
			if (Global.verify_yyzz.equals("1")) {
				button.setVisibility(View.GONE);
			}
		} else {
			button.setVisibility(View.VISIBLE);
		}
		request("biz/verify");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.imageBtn:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
			break;
		case R.id.button:
			String yz_number = number.getText().toString().trim();
			request("biz/verify/yyzz", yz_number);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// resultCode is not checked; a reply without data is simply ignored.
			if (data != null) {
				Uri selectedImage = data.getData();
				// try-with-resources closes the stream after the preview bitmap is decoded.
				try (InputStream in = getContentResolver()
						.openInputStream(selectedImage)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					imageBtn.setImageBitmap(bitmap);

					// The file path comes from the MediaColumns.DATA column. When the cursor is
					// null or has no such column, column_index is -1 and path1 becomes null, so a
					// later submit sends no file.
					String[] proj = { MediaColumns.DATA };
					// 查询媒体数据库，获取所选图片的信息
					Cursor cursor = managedQuery(selectedImage, proj, null,
							null, null);
					// 获得图片路径所在列的索引值
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaColumns.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					// 最后根据索引值获取图片路径
					path1 = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				} catch (IOException e) {
					// On failure, path1 and the preview keep whatever they held before.
					e.printStackTrace();
				}
			}
			break;
		}

	}

	/**
	 * path1 is set only by picking an image, so a submit sends the last picked file, or no file
	 * when none was picked or the pick had no file path.
	 */
	private void request(String api, String yz_number) {
		// The body carries "data" as a JSON string, for example {"yz_number":"123"}, plus the file
		// under "yz_photo" when one was picked.
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("yz_number", yz_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		if (path1 != null) {
			params.put("yz_photo", new File(path1));
		}
		// The reply arrives in onSuccesOperation or onFailureOperation with api as the url.
		HttpUtil.post(api, params, this);
	}

	private void request(String api) {
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/verify/yyzz":
			if (apiResponse.message.equals("success")) {
				// The toast text is the url followed by "成功", for example "biz/verify/yyzz成功".
				Toast.makeText(getApplicationContext(), url + "成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case "biz/verify":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				// Any message other than "success" from biz/verify leaves the fields empty with no
				// toast. On success the image URL is Api.IMAGE_ADDRESS followed by the returned
				// yz_photo value.
				number.setText(apiResponse.data.yz_number);
				ImageLoader.getInstance().displayImage(
						Api.IMAGE_ADDRESS + apiResponse.data.yz_photo,
						imageBtn);
				
			}
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		Toast.makeText(getApplicationContext(), url + "失败", Toast.LENGTH_SHORT).show();
	}
}
