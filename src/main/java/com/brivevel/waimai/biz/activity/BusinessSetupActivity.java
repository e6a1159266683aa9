/*
 * Edits whether the shop is open and its business hours. On open the toggle is restored from
 * Global.yy_status, and a biz/info post fills the two time fields and the picker defaults from the
 * reply. Tapping a time row opens a date-time picker that writes into the matching field. The
 * button posts yy_status, stime and ltime to biz/shop/yingye and closes the screen on success. The
 * toggle listener keeps the yy_status field and Global.yy_status in step.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.DateTimePickDialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSetupActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView title_back;
	private TextView title_name;

	private RelativeLayout initstarttime;
	private RelativeLayout initendtime;

	private EditText startDateTime;
	private EditText endDateTime;

	/**
	 * Set only by the toggle listener, so it follows the toggle: the restore from Global.yy_status
	 * and setChecked(true) after biz/info both run with the listener attached.
	 */
	private int yy_status;

	private Button button;

	/**
	 * Picker starting values, replaced after biz/info by a fixed date followed by the server's
	 * times.
	 */
	private String initStartDateTime = "2013年9月3日 8:00";
	private String initEndDateTime = "2014年8月23日 18:30";
	private int mHour;
	private int mMinute;
	private Calendar calendar;

	private ToggleButton mTogBtn;
	
	private TextView mForgetPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_setup);
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);

		title_name.setText("营业打烊设置");

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		initstarttime = (RelativeLayout) findViewById(R.id.initstarttime);
		initstarttime.setOnClickListener(this);

		initendtime = (RelativeLayout) findViewById(R.id.initendtime);
		initendtime.setOnClickListener(this);

		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		// Maps checked to 1 and unchecked to 0; that number is what request sends as yy_status.
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					yy_status = 1;
					Global.yy_status = true;
				}else{
					yy_status = 0;
					Global.yy_status = false;
				}
			}
			
		});
		// If Global.yy_status is false and the toggle already starts unchecked, no change fires,
		// and yy_status keeps its default of 0, which still matches.
		mTogBtn.setChecked(Global.yy_status);
		
		startDateTime = (EditText) findViewById(R.id.inputDate);
		endDateTime = (EditText) findViewById(R.id.inputDate2);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		
		// Sent after the listener is attached, so a reply that checks the toggle also updates
		// yy_status.
		request("biz/info");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.initstarttime:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					BusinessSetupActivity.this, initStartDateTime);
			dateTimePicKDialog.dateTimePicKDialog(startDateTime);
			break;
		case R.id.initendtime:
			DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
					BusinessSetupActivity.this, initEndDateTime);
			dateTimePicKDialog2.dateTimePicKDialog(endDateTime);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.button:
			// The texts are sent trimmed as typed or picked, with no format check.
			String stime = startDateTime.getText().toString().trim();
			String ltime = endDateTime.getText().toString().trim();
			request("biz/shop/yingye",stime,ltime);
			break;
		}
	}

	/**
	 * The body is a "data" field holding JSON, for example
	 * {"yy_status":1,"stime":"8:00","ltime":"18:30"}.
	 */
	public void request(String url, String stime, String ltime) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("yy_status", yy_status);
			obj.put("stime", stime);
			obj.put("ltime", ltime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}
	
	private void request(String api) {
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/shop/yingye":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
				// A non-success reply to the save shows no toast and keeps the screen open.
				finish();
			}
			
			
			break;
		case "biz/info":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				// Only status 1 changes the toggle; any other value leaves it as restored from
				// Global.yy_status.
				if (apiResponse.data.yy_status == 1) {
					mTogBtn.setChecked(true);
				}
				initStartDateTime = "2013年9月3日" +  apiResponse.data.yy_stime;
				// For example, a yy_ltime of "18:30" makes the end picker start at "2014年8月23日
				// 18:30".
				initEndDateTime = "2014年8月23日 " + apiResponse.data.yy_ltime;
				startDateTime.setText(apiResponse.data.yy_stime);
				endDateTime.setText(apiResponse.data.yy_ltime);
			}
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Only a failed save is reported; a failed biz/info leaves the fields empty without a
		// message.
		switch (url) {
		case "biz/shop/yingye":
			Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
