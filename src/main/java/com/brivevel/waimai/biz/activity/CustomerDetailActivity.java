/*
 * Shows one customer. Name, phone and avatar come from the serialized Data passed as the "item"
 * extra. The screen then posts that customer's uid with page 1 to "biz/member/detail" to load
 * their orders and totals. When no items come back, the list is swapped for an empty-state view.
 * The send-message tile opens the system messaging app addressed to the shown phone number.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DetailAdapter;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private DetailAdapter adapter;
	private TextView title_name, total_order, total_amount, name, phone;
	private ImageView title_back, image;
	private LinearLayout sentmsg;
	List<Data> list;
	private int page = 1;

	private LinearLayout none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		init();
	}

	private void init() {

		// The "item" extra must be present. Its face, nickname, mobile and uid fields are all read
		// during setup.
		Data item = (Data) getIntent().getSerializableExtra("item");

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("客户详情");

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new DetailAdapter(this);
		listView.setAdapter(adapter);

		none = (LinearLayout) findViewById(R.id.none);

		total_order = (TextView) findViewById(R.id.total_order);
		total_amount = (TextView) findViewById(R.id.total_amount);

		sentmsg = (LinearLayout) findViewById(R.id.sentmsg);
		sentmsg.setOnClickListener(this);

		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		// The avatar URL is the Api.IMAGE_ADDRESS prefix joined directly to the relative face
		// path.
		ImageLoader.getInstance().displayImage(
				Api.IMAGE_ADDRESS + item.face, image);
		name.setText(item.nickname);
		phone.setText(item.mobile);

		// Only the first page of this customer's history is requested, once, at creation.
		request("biz/member/detail", item.uid, page);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sentmsg:
			// The number is read back from the phone label, which holds item.mobile, and the body
			// is fixed to "hello".
			doSendSMSTo(phone.getText().toString().trim(), "hello");
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void request(String url, int uid, int page) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", uid);
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}
	
	/**
	 * An SMS compose screen opens only when PhoneNumberUtils.isGlobalPhoneNumber accepts the
	 * number. It uses an ACTION_SENDTO intent with a smsto: URI and a prefilled sms_body. Any
	 * other number does nothing and shows no message.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
		     Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		     intent.putExtra("sms_body", message); 
		     startActivity(intent);
		 }
		}
	
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/member/detail":

			if (apiResponse.message.equals("success")) {

				list = apiResponse.data.items;
				Toast.makeText(getContext(), url + "成功", Toast.LENGTH_SHORT)
						.show();
				adapter.setDatas(list);

				// The totals come from data.custom in the same reply, and are set even when the
				// item list is empty.
				total_order.setText(apiResponse.data.custom.total_order);
				total_amount.setText(apiResponse.data.custom.total_amount);

				// An empty list hides the ListView and shows the "none" layout. The screen loads
				// only once, so it never switches back.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					none.setVisibility(View.VISIBLE);
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {

		Toast.makeText(getContext(), url + "失败", Toast.LENGTH_SHORT).show();

	}


}
