/*
 * Loads the shop's current announcement into an edit box when the screen opens and posts the
 * edited text back when the button is pressed. Both requests go through HttpUtil.post with this
 * activity as the callback, and onSuccesOperation then dispatches on the URL string. Because of
 * that, the URL literals passed to request must match the case labels exactly. A successful update
 * closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAfficheActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView title_back;
	private TextView title_name;
	private Button button;
	private EditText infoEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_affiche);
		init();
	}

	private void init() {
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("更新公告");
		
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		
		infoEdt = (EditText) findViewById(R.id.infoEdt);
		// Fetches the current text as soon as the views are ready, sending no parameters beyond
		// those RequestParams is created with.
		request("biz/info");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_back:
			finish();
			break;

		case R.id.button:
			// Trimmed text is sent as is, so an empty box posts an empty announcement.
			String info = infoEdt.getText().toString().trim();
			request("biz/shop/info",info);
			break;
			
		default:
			break;
		}
	}

	private void request(String url){
		RequestParams params = new RequestParams(this);
		HttpUtil.post(url,params,this);
	}
	
	/**
	 * Wraps the text as a JSON object with a single info key and sends it as one form parameter
	 * named data. A JSONException is only logged, and the request is still sent with whatever the
	 * object holds.
	 */
	private void request(String url,String string){
		RequestParams params = new RequestParams(this);
		JSONObject object = new JSONObject();
		try {
			object.put("info", string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.put("data", data);
		HttpUtil.post(url,params,this);
	}
	
	@Override
	public void onSuccesOperation(String url, ApiResponse response) {
		switch (url) {
		case "biz/shop/info":
			// Only the message success counts; any other message leaves the screen open and shows
			// nothing.
			if(response.message.equals("success")){
				Toast.makeText(getApplicationContext(), "更新公告成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case "biz/info":
			if(response.message.equals("success")){
				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				// The fetched announcement replaces whatever is in the edit box.
				infoEdt.setText(response.data.info);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Both requests share this handler, so the URL prefix is the only thing that tells the two
		// failures apart.
		Toast.makeText(getApplicationContext(), url + "更新公告失败", Toast.LENGTH_SHORT).show();
	}
}
