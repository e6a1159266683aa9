/*
 * Shows the fund log. On creation it posts page 1 to "biz/money/log", and on a "success" reply it
 * fills a CapitalAdapter with the returned items and shows the balance from data.money. Taps are
 * handled only on the back arrow. Replies come back through onSuccesOperation keyed by URL, and
 * every failure is reported with a toast.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.CapitalAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalListActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private CapitalAdapter adapter;
	private TextView title_name, moneyText;
	private ImageView title_back;

	List<Data> list;

	/**
	 * This is the page number sent to the server. Nothing here changes it, so only page 1 is ever
	 * requested.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_list);
		init();
	}

	private void init() {

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资金明细");

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		moneyText = (TextView) findViewById(R.id.money);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CapitalAdapter(this);
		listView.setAdapter(adapter);

		// The log loads once, when the screen is created, and is not refreshed on return.
		request("biz/money/log", page);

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

	/**
	 * The page is wrapped as {"page":1} and sent as the form field "data", the same shape the
	 * other screens use.
	 */
	private void request(String url, int page) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/money/log":

			// On any message other than "success", nothing is shown, and the list and balance stay
			// empty.
			if (apiResponse.message.equals("success")) {

				list = apiResponse.data.items;
				Toast.makeText(getContext(), url + "成功", Toast.LENGTH_SHORT)
						.show();
				adapter.setDatas(list);
				// The balance comes in the same reply as the log items, so no separate request is
				// needed.
				moneyText.setText(apiResponse.data.money);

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
