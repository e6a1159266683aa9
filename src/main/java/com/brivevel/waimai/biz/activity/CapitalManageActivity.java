/*
 * Acts as the hub for funds. Every time it becomes visible it reloads page 1 of "biz/money/log",
 * then fills the list and remembers the balance. The detail tile opens CapitalListActivity. The
 * withdraw tile opens CapitalCashActivity with the remembered balance as the "money" extra. A
 * loading HUD covers each request: the success handler dismisses it, and error paths replace it
 * with an error message.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalManageActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private CapitalAdapter adapter;
	private TextView title_name, moneyText;
	private LinearLayout moneylayDetail, moneylayWithdraw;

	List<Data> list;
	/**
	 * This stays null until the first successful load, so tapping withdraw before then passes a
	 * null extra. CapitalCashActivity then skips recomputing the balance.
	 */
	private String money;
	private int page = 1;
	private ImageView title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_manage);
		init();

	}

	private void init() {

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资金管理");

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		moneylayDetail = (LinearLayout) findViewById(R.id.moneydetail);
		// Alpha 100 out of 255 makes both tile backgrounds partly transparent.
		moneylayDetail.getBackground().setAlpha(100);
		moneylayDetail.setOnClickListener(this);
		moneylayWithdraw = (LinearLayout) findViewById(R.id.moneywithdraw);
		moneylayWithdraw.getBackground().setAlpha(100);
		moneylayWithdraw.setOnClickListener(this);

		moneyText = (TextView) findViewById(R.id.money);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CapitalAdapter(this);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume instead of onCreate refreshes the balance and log each time the user
		// comes back, for example after a withdrawal.
		request("biz/money/log", page);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.moneydetail:
			intent.setClass(getApplication(), CapitalListActivity.class);
			startActivity(intent);
			break;
		case R.id.moneywithdraw:
			intent.setClass(getApplication(), CapitalCashActivity.class);
			intent.putExtra("money", money);
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void request(String url, int page) {
		// The HUD is not cancelable (false), so it stays up until a reply handler dismisses it or
		// replaces it.
		ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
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

			// The HUD is dismissed before the message is checked, so both outcomes clear the
			// spinner.
			ProgressHUD.dismiss();
			if (apiResponse.message.equals("success")) {

				list = apiResponse.data.items;

				Toast.makeText(getContext(), url + "成功", Toast.LENGTH_SHORT)
						.show();
				adapter.setDatas(list);
				money = apiResponse.data.money;
				moneyText.setText(money);

			} else {
				Toast.makeText(getContext(), apiResponse.message,
						Toast.LENGTH_SHORT).show();
				// After a non-"success" reply the user sees both the server's text in a toast and
				// a generic error HUD.
				ProgressHUD.showErrorMessage(CapitalManageActivity.this,
						"加载数据失败");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {

		Toast.makeText(getContext(), url + "失败", Toast.LENGTH_SHORT).show();
		ProgressHUD.showErrorMessage(CapitalManageActivity.this, "加载数据失败");
	}
}
