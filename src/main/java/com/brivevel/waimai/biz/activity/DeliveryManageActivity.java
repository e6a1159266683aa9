/*
 * Edits a shop's delivery settings: a minimum order, a freight amount, a distance range, a
 * delivery type and a further amount. On start it fills two spinners from fixed label lists, then
 * posts biz/info and loads the three fields and both spinners from the reply. The spinner
 * listeners keep pei_distance (a range label) and pei_type (a type position) current, and they
 * show peisonglay only for third-party delivery. The submit button packs the fields and those two
 * values into one JSON string under the data parameter and posts it to biz/shop/pei. A success
 * reply closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DropAdapter;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryManageActivity extends BaseActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;
	private DropAdapter adapter,adapter2;
	private Spinner spinner;
	private Spinner spinner2;
    private Button button;
    private EditText mQisongEdt,mPeisongEdt,mQisongfeiEdt;
    private LinearLayout peisonglay;
    /**
     * Holds the chosen range label, such as "3公里", and not its position; it stays null until the
     * distance spinner reports a selection.
     */
    private String pei_distance;
	List<String> pei_types = new ArrayList<String>();
	List<String> range = new ArrayList<String>();
	/**
	 * This holds the selected position in pei_types, not the label. It stays 0 until the spinner
	 * reports a selection.
	 */
	int pei_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_manage);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("起/配送管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		peisonglay  = (LinearLayout) findViewById(R.id.peisonglay);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		mQisongEdt = (EditText) findViewById(R.id.qisong);
		mPeisongEdt = (EditText)findViewById(R.id.peisong);
		mQisongfeiEdt = (EditText) findViewById(R.id.peisongfei);
		spinner= (Spinner) findViewById(R.id.spinner);
		spinner2= (Spinner) findViewById(R.id.spinner2);
		adapter = new DropAdapter(this);
		adapter2 = new DropAdapter(this);
		spinner.setAdapter(adapter);
		spinner2.setAdapter(adapter2);
		// Index 0 is 全程送 and index i is i公里 for i from 1 to 10, so the list has 11 labels; the
		// reply's pei_distance is used as a position in this list.
		range.add("全程送");
		for (int i = 1; i < 11; i++) {
			range.add(i+"公里");
		}
		adapter2.setDatas(range);
		spinner2.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		pei_types.add("自己送");
		pei_types.add("第三方代送");
		pei_types.add("配送员代购");
		adapter.setDatas(pei_types);
	    spinner.setOnItemSelectedListener(new OnItemSelectedListenerImpls());
		request("biz/info");
	}
	//下拉框配送区域
	class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

		public OnItemSelectedListenerImpl() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the label rather than the position, so picking position 3 sends "3公里" on
			// submit.
			pei_distance = range.get(position);
			Toast.makeText(getApplicationContext(), pei_distance, Toast.LENGTH_SHORT).show();
		    parent.setVisibility(View.VISIBLE);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	//下拉框配送方式
	class OnItemSelectedListenerImpls implements AdapterView.OnItemSelectedListener {

		public OnItemSelectedListenerImpls() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String type = pei_types.get(position);
			Toast.makeText(getApplicationContext(), type, Toast.LENGTH_SHORT).show();
			// Only the label 第三方代送 (position 1) shows peisonglay; both other types hide it with
			// GONE, so it takes no space.
			if (type.equals("第三方代送")) {
				peisonglay.setVisibility(View.VISIBLE);
			}else {
				peisonglay.setVisibility(View.GONE);
			}
			pei_type = position;
		    parent.setVisibility(View.VISIBLE);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button:
			// All three values are sent as trimmed text with no check, so an empty field is sent
			// as an empty string.
			String min_amount = mQisongEdt.getText().toString().trim();
			String freight = mPeisongEdt.getText().toString().trim();
			String pei_amount = mQisongfeiEdt.getText().toString().trim();
			request("biz/shop/pei",min_amount,freight,pei_amount);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts with no data parameter; the reply comes back to onSuccesOperation, which matches it by
	 * this same path string.
	 */
	private void request(String api) {
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}
	private void request(String api,String min_amount,String freight,String pei_amount) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("min_amount", min_amount);
			// While pei_distance is still null, org.json's put drops the key, so the payload then
			// has no pei_distance field.
			obj.put("pei_distance", pei_distance);
			obj.put("freight", freight);
			// Sent as a position, so 0 means 自己送, 1 means 第三方代送 and 2 means 配送员代购.
			obj.put("pei_type", pei_type);
			obj.put("pei_amount", pei_amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api, params, this);
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/info":
			// Only the message "success" updates the screen; any other message is ignored with no
			// toast.
			if (apiResponse.message.equals("success")) {
				 Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				 mQisongEdt.setText(apiResponse.data.min_amount);
				 mPeisongEdt.setText(apiResponse.data.freight);
				 mQisongfeiEdt.setText(apiResponse.data.pei_amount);
				 // Selecting from code fires the item listeners, which update pei_type,
				 // pei_distance and the fee section's visibility.
				 spinner.setSelection(apiResponse.data.pei_type, true);
				 // A reply value of 0 selects 全程送 and 5 selects "5公里", and the listener then
				 // stores that label back in pei_distance.
				 spinner2.setSelection(apiResponse.data.pei_distance, true);
			}
			break;
		case "biz/shop/pei":
			if (apiResponse.message.equals("success")) {
				 Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
				 finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		Toast.makeText(getApplicationContext(), url+"失败", Toast.LENGTH_SHORT).show();
	}
}
