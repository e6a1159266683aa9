/*
 * Shows one order's details. onCreate reads the int extra "orderId", then init binds every view,
 * wires the click handlers and finally calls request, which posts {"order_id": orderId} as the
 * form field "data" to "biz/order/detail" with this activity as the callback. onSuccesOperation
 * fills the views from the response and stores the order and staff coordinates in
 * lat1/lng1/lat2/lng2 and the parsed order id in order_id. onClick later reads those fields to
 * open MyMapActivity or EvaluateReplyActivity, and the two phone rows start a call with whatever
 * number the response put on screen. onFailureOperation only reports the error.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseFragmentActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.OrderLogAdapter;
import com.brivevel.waimai.biz.adapter.OrderProductAdapter;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Logs;
import com.brivevel.waimai.biz.model.Products;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.Utils;
import com.brivevel.waimai.biz.widget.ListViewForScrollView;
import com.brivevel.waimai.biz.widget.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * listView1 shows the order's products through Productadapter and listView2 its log entries
	 * through Logadapter; both adapters are attached in init before any data arrives.
	 */
	private ListViewForScrollView listView1;
	private ListViewForScrollView listView2;
	private OrderProductAdapter Productadapter;
	private OrderLogAdapter Logadapter;
	private ImageView title_back;
	private TextView title_name;

	/**
	 * Id received from the launching intent and sent as the request key; distinct from order_id,
	 * which is parsed from the response.
	 */
	private int orderId;
	private TextView orderid;
	private TextView songtime;
	private TextView note;
	private TextView order_status_labe;
	private TextView product_price;
	private TextView ordertime;
	private TextView amount;
	private TextView contact;
	private TextView mobile;
	private TextView addr;
	private TextView peitype;
	private RelativeLayout order_address;
	private RelativeLayout peiaddress;
	private TextView peiname;
	private TextView peiphone;
	private Button button;
	private Button reply_button;

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private TextView content;
	private LinearLayout peisonglay;
	private LinearLayout mPicLl;
	private LinearLayout huifu;
	private RelativeLayout phonelay;
	private int order_id;

	/**
	 * Order position (lat1, lng1) and delivery staff position (lat2, lng2), filled by a successful
	 * detail response and passed to MyMapActivity. All stay 0.0 until then, and lat2/lng2 stay 0.0
	 * when the order has no staff.
	 */
	private double lat1, lng1, lat2, lng2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Intent i = getIntent();
		// The launching intent must carry extras; getInt returns 0 when the "orderId" key is
		// absent, and that 0 is then sent to the server.
		orderId = i.getExtras().getInt("orderId");
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("订单详情");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		listView1 = (ListViewForScrollView) findViewById(R.id.listView1);
		listView2 = (ListViewForScrollView) findViewById(R.id.listView2);
		Productadapter = new OrderProductAdapter(this);
		Logadapter = new OrderLogAdapter(this);
		listView1.setAdapter(Productadapter);
		listView2.setAdapter(Logadapter);
		orderid = (TextView) findViewById(R.id.orderid);
		songtime = (TextView) findViewById(R.id.songtime);
		note = (TextView) findViewById(R.id.note);

		order_status_labe = (TextView) findViewById(R.id.order_status_labe);
		product_price = (TextView) findViewById(R.id.product_price);
		ordertime = (TextView) findViewById(R.id.ordertime);
		amount = (TextView) findViewById(R.id.amount);
		contact = (TextView) findViewById(R.id.contact);
		mobile = (TextView) findViewById(R.id.mobile);
		addr = (TextView) findViewById(R.id.addr);
		peitype = (TextView) findViewById(R.id.peitype);
		order_address = (RelativeLayout) findViewById(R.id.order_address);
		order_address.setOnClickListener(this);

		peiaddress = (RelativeLayout) findViewById(R.id.peiaddress);
		peiaddress.setOnClickListener(this);
		peisonglay = (LinearLayout) findViewById(R.id.peisonglay);
		peisonglay.setOnClickListener(this);
		peiname = (TextView) findViewById(R.id.peiname);
		peiphone = (TextView) findViewById(R.id.peiphone);
		reply_button = (Button) findViewById(R.id.reply_button);
		reply_button.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		mPicLl = (LinearLayout) findViewById(R.id.mPicLl);
		huifu = (LinearLayout) findViewById(R.id.huifu);
		phonelay = (RelativeLayout) findViewById(R.id.phonelay);
		phonelay.setOnClickListener(this);
		content = (TextView) findViewById(R.id.content);

		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);

		// Sent last because the response handler writes into the views looked up above.
		request("biz/order/detail");
	}

	@Override
	public void onClick(View v) {
		// A fresh intent and bundle are built per click; only the map and reply branches use them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Both map branches open MyMapActivity with "lat"/"lng" extras: this one with the order's
		// address coordinates, peiaddress with the staff's.
		case R.id.order_address:
			intent.setClass(this, MyMapActivity.class);
			bundle.putDouble("lat", lat1);
			bundle.putDouble("lng", lng1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.peiaddress:
			intent.setClass(this, MyMapActivity.class);
			bundle.putDouble("lat", lat2);
			bundle.putDouble("lng", lng2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.reply_button:
			intent.setClass(this, EvaluateReplyActivity.class);
			// The reply screen receives the order id from the last detail response under the key
			// "order_id". Before a response arrives it is 0.
			bundle.putInt("order_id", order_id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// ACTION_CALL dials immediately with the number currently shown in the mobile field, i.e.
		// the value set by the last response; it needs the CALL_PHONE permission.
		case R.id.phonelay:
			TextView phonenumber = (TextView) findViewById(R.id.mobile);
			String mobile = phonenumber.getText().toString();
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
			startActivity(i);
			break;
		// Same as the customer call, but with the staff number shown in peiphone.
		case R.id.peisonglay:

			TextView et_phonenumber = (TextView) findViewById(R.id.peiphone);
			String number = et_phonenumber.getText().toString();
			Intent iphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ number));
			startActivity(iphone);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		// Only the detail URL is handled; a response for any other URL is ignored.
		switch (url) {
		case "biz/order/detail":
			// Any message other than "success" shows the error HUD and leaves every view
			// unchanged.
			if (apiResponse.message.equals("success")) {
				ProgressHUD.dismiss();
				Toast.makeText(getApplicationContext(), "请求成功",
						Toast.LENGTH_SHORT).show();
				orderid.setText("订单号：" + apiResponse.data.order_id);
				order_status_labe.setText("订单" + apiResponse.data.order_status_label);
				note.setText(apiResponse.data.note);
				product_price.setText("￥" + apiResponse.data.product_price);
				amount.setText("￥" + apiResponse.data.amount);
				contact.setText(apiResponse.data.contact);
				mobile.setText(apiResponse.data.mobile);
				addr.setText(apiResponse.data.addr);
				lat1 = apiResponse.data.lat;
				lng1 = apiResponse.data.lng;
				// A staff_id of 0 hides the delivery block and never reads data.staff, so the
				// staff object is only accessed when a staff member is assigned.
				if (apiResponse.data.staff_id == 0) {
					peisonglay.setVisibility(View.GONE);

				} else {
					// Types 0, 1 and 2 each get a fixed label; any other value leaves peitype with
					// its previous text.
					if (apiResponse.data.type == 0)
						peitype.setText("商家自己送");
					else if (apiResponse.data.type == 1)
						peitype.setText("第三方配送");
					else if (apiResponse.data.type == 2)
						peitype.setText("配送员代购");
					peisonglay.setVisibility(View.VISIBLE);
					peiname.setText(apiResponse.data.staff.name);
					peiphone.setText(apiResponse.data.staff.mobile);
					lat2 = apiResponse.data.staff.lat;
					lng2 = apiResponse.data.staff.lng;
				}

				// order_id arrives as a string and is parsed here, e.g. "12345" becomes 12345 for
				// the reply screen; a non-numeric value throws NumberFormatException and stops the
				// remaining updates.
				order_id = Integer.parseInt(apiResponse.data.order_id);
				// dateline fills the order time and pay_time fills songtime, both formatted by
				// Utils.convertDate with the same pattern.
				String time = Utils.convertDate(apiResponse.data.dateline,
						"yyyy.MM.dd HH:mm");
				ordertime.setText(time);
				String time2 = Utils.convertDate(apiResponse.data.pay_time,
						"yyyy.MM.dd HH:mm");
				songtime.setText(time2);
				// comment_status 0 shows button and hides the reply button; every other value
				// shows the reply button. The comment block below appears only for exactly 1, so a
				// status of 2 shows the reply button with no comment.
				if (apiResponse.data.comment_status == 0) {
					button.setVisibility(View.VISIBLE);
					reply_button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.GONE);
					reply_button.setVisibility(View.VISIBLE);
				}
				// Each list is made visible and refilled only when non-empty; an empty list leaves
				// its visibility and adapter data as they were.
				if (apiResponse.data.products.size() != 0) {
					listView1.setVisibility(View.VISIBLE);
					List<Products> products = apiResponse.data.products;
					System.out.println(products + "_________________________");
					Productadapter.setDatas(products);
				}
				if (apiResponse.data.logs.size() != 0) {
					listView2.setVisibility(View.VISIBLE);
					List<Logs> logses = apiResponse.data.logs;
					System.out.println(logses + "_________________________");
					Logadapter.setDatas(logses);
				}

				if (apiResponse.data.comment_status == 1) {
					huifu.setVisibility(View.VISIBLE);
					content.setText(apiResponse.data.comment_info.content);

					// Up to four photo slots: with n photos from 1 to 3 the first n are loaded
					// from Api.IMAGE_ADDRESS plus the path and the rest set INVISIBLE, e.g. 2
					// photos fill image1 and image2 and hide image3 and image4. A count above four
					// matches no case, so no image is loaded.
					if (apiResponse.data.comment_info.photo_list.size() == 0) {
						mPicLl.setVisibility(View.GONE);
					} else {
						mPicLl.setVisibility(View.VISIBLE);
						switch (apiResponse.data.comment_info.photo_list.size()) {
						case 1:
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(0), image1);
							image2.setVisibility(View.INVISIBLE);
							image3.setVisibility(View.INVISIBLE);
							image4.setVisibility(View.INVISIBLE);
							break;
						case 2:
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(0), image1);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(1), image2);
							image3.setVisibility(View.INVISIBLE);
							image4.setVisibility(View.INVISIBLE);
							break;
						case 3:
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(0), image1);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(1), image2);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(2), image3);
							image4.setVisibility(View.INVISIBLE);
							break;
						case 4:
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(0), image1);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(1), image2);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(2), image3);
							ImageLoader.getInstance().displayImage(
									Api.IMAGE_ADDRESS
											+ apiResponse.data.comment_info.photo_list
													.get(3), image4);
							break;

						}
					}

				} else {
					huifu.setVisibility(View.GONE);
				}

			} else {
				ProgressHUD.showErrorMessage(this, "加载数据失败");
			}
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT)
				.show();
		ProgressHUD.showErrorMessage(this, "加载数据失败");
	}

	private void request(String api) {
		ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		// The body is a JSON object serialized into the single form field "data", e.g. orderId 42
		// gives data={"order_id":42}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api, params, this);
	}
}
