/*
 * An identity-verification screen. On create it posts "biz/verify" to load the stored name, ID
 * number and two photos. The user can pick an ID photo (request code 1) and a shop photo (request
 * code 2) from the gallery. The submit button posts the name and number as JSON, plus any picked
 * files, to "biz/verify/dianzhu". A pick records a file path in path1 or path2, and the submit
 * request reads those fields, so a file is attached only if its pick came first. HttpUtil reports
 * each result to onSuccesOperation or onFailureOperation under the API path string.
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

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_name;
	private ImageView title_back, imageSet1, imageSet2;
	private EditText numberEdt, nameEdt;
	private Button button;
	private String path1, path2;
	private ImageView imageBtn1, imageBtn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("身份认证");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		imageSet1 = (ImageView) findViewById(R.id.imageset1);
		imageSet2 = (ImageView) findViewById(R.id.imageset2);
		imageBtn1 = (ImageView) findViewById(R.id.imagebtn1);
		imageBtn1.setOnClickListener(this);
		imageBtn2 = (ImageView) findViewById(R.id.imagebtn2);
		imageBtn2.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		nameEdt = (EditText) findViewById(R.id.name);
		numberEdt = (EditText) findViewById(R.id.number);

		// The submit button is hidden only when verify_dianzhu is "1" and shown when it is null or
		// empty. Any other non-empty value leaves the layout's own visibility.
		if (Global.verify_dianzhu != null && Global.verify_dianzhu.length() > 0)
		{
			if (Global.verify_dianzhu.equals("1"))
			{
				button.setVisibility(View.GONE);
			}
		} else {
			button.setVisibility(View.VISIBLE);
		}

		// Prefills the form; the answer arrives in onSuccesOperation under "biz/verify".
		request("biz/verify");

	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, but only the two picker cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.imagebtn1:
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 routes the result to imageBtn1 and path1 in onActivityResult; code 2
			// routes it to imageBtn2 and path2.
			startActivityForResult(intent, 1);
			break;

		case R.id.imagebtn2:
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
			break;

		case R.id.button:
			String name = nameEdt.getText().toString().trim();
			String number = numberEdt.getText().toString().trim();
			// Trimmed values are sent even when empty; nothing is validated here.
			request("biz/verify/dianzhu", name, number);
			break;

		default:
			break;
		}
	}

	private void request(String api) {

		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Branches on requestCode, not resultCode. A cancelled pick that returns null data is
		// skipped by the null check.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri selectedImage = data.getData();
				// try-with-resources closes the stream. On IOException only a stack trace is
				// printed, and path1 keeps its earlier value.
				try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					imageBtn1.setImageBitmap(bitmap);

					// path1 becomes null when the query returns no cursor, lacks the DATA column
					// or has no rows. The preview still shows, but submit then attaches no ID
					// photo.
					String[] proj = { MediaStore.Images.Media.DATA };

					//好像是android多媒体数据库的封装接口，具体的看Android文档 
					Cursor cursor = managedQuery(selectedImage, proj, null, null, null);
					//按我个人理解 这个是获得用户选择的图片的索引值 
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					//将光标移至开头 ，这个很重要，不小心很容易引起越界
					//最后根据索引值获取图片路径
					path1 = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (data != null) {

				Uri selectedImage = data.getData();
				try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					imageBtn2.setImageBitmap(bitmap);

					// Same lookup as case 1, feeding path2 and so the shop_photo upload.
					String[] proj = { MediaStore.Images.Media.DATA };

					//好像是android多媒体数据库的封装接口，具体的看Android文档  
					Cursor cursor = managedQuery(selectedImage, proj, null, null, null);
					//按我个人理解 这个是获得用户选择的图片的索引值 
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					//将光标移至开头 ，这个很重要，不小心很容易引起越界
					//最后根据索引值获取图片路径 

					path2 = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;

		default:
			break;
		}
	}

	private void request(String api, String id_name, String id_number) {

		RequestParams params = new RequestParams(this);

		// Builds the "data" field. A JSONException from put is only printed, and whatever was
		// already put is still sent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id_name", id_name);
			obj.put("id_number", id_number);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data = obj.toString();
		params.put("data", data);

		// Files are attached only for non-empty paths, under the keys id_photo and shop_photo.
		if (path1 != null && path1.length() > 0) {
			File file = new File(path1);
			params.put("id_photo", file);
		}

		if (path2 != null && path2.length() > 0) {
			File file = new File(path2);
			params.put("shop_photo", file);
		}
		HttpUtil.post(api, params, this);

	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		// Matches the exact path string passed to HttpUtil.post. Any other url is ignored.
		switch (url) {
		case "biz/verify/dianzhu":
			// Any message other than "success" does nothing and shows no toast.
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), url + "成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case "biz/verify":
			if (apiResponse.message.equals("success")) {

				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();

				nameEdt.setText(apiResponse.data.id_name);
				numberEdt.setText(apiResponse.data.id_number);

				// Server photos are relative paths prefixed with Api.IMAGE_ADDRESS. Showing them
				// does not set path1 or path2, so resubmitting without a new pick sends no files.
				ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + apiResponse.data.id_photo, imageBtn1);

				ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + apiResponse.data.shop_photo, imageBtn2);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// One toast for every failed call, naming its url.
		Toast.makeText(getApplicationContext(), url + "失败", Toast.LENGTH_SHORT).show();
	}

}
