/*
 * A bank-account settings screen. On create it posts "data/bank" for the bank names that fill the
 * spinner. On success it chains "biz/info" to prefill the account name and number and to select
 * the saved bank. Choosing a spinner item stores its name in bank. Submit posts "biz/shop/account"
 * with JSON. On success it copies the values into Global.account, returns them to the caller with
 * result code 100, and finishes.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DropAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_back;
	private TextView title_name;
	private Button button;
	private EditText account_name, account_number;
	private DropAdapter adapter;
	private Spinner spinner;
	private String bank, name, number;

	/**
	 * Starts empty and is replaced by the server list on "data/bank" success.
	 */
	List<String> banks = new ArrayList<String>();
	List<Data> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("开户行设置");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		account_name = (EditText) findViewById(R.id.account_name);
		account_number = (EditText) findViewById(R.id.account_number);

		spinner = (Spinner) findViewById(R.id.spinner);

		adapter = new DropAdapter(this);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// position indexes banks, so banks must stay the same list handed to the adapter.
				bank = banks.get(position);
				Toast.makeText(getApplicationContext(), bank, Toast.LENGTH_SHORT).show();

				// Keeps the spinner visible after each selection.
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		request("data/bank");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.button:
			name = account_name.getText().toString().trim();
			number = account_number.getText().toString().trim();
			// name and number are kept in fields because the success handler reads them later for
			// Global.account and the result Intent.
			request("biz/shop/account", name, number);
			break;

		default:
			break;
		}
	}

	private void request(String api) {

		RequestParams params = new RequestParams(this);

		HttpUtil.post(api, params, this);
	}

	private void request(String api, String account_name, String account_number) {

		RequestParams params = new RequestParams(this);

		JSONObject obj = new JSONObject();
		try {
			// bank is null until a bank is selected; org.json drops a key put with null, so
			// account_type is then absent.
			obj.put("account_type", bank);
			obj.put("account_name", account_name);
			obj.put("account_number", account_number);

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
		case "data/bank":

			if (apiResponse.message.equals("success")) {

				// The same list object goes to the adapter, so spinner positions and banks indexes
				// agree.
				banks = apiResponse.data.bank_list;

				adapter.setDatas(banks);

				// "biz/info" is requested only after banks is filled, so the matching loop below
				// has names to compare.
				request("biz/info");
			}

			break;

		case "biz/shop/account":
			if (apiResponse.message.equals("success")) {
				Toast.makeText(this.getApplicationContext(), url + "成功", Toast.LENGTH_SHORT).show();
				// bank holds whatever the spinner selected when the response arrived.
				Global.account.account_number = number;
				Global.account.account_type = bank;
				Global.account.account_name = name;
				Intent data = new Intent();
				data.putExtra("account_type", bank);
				data.putExtra("account_name", name);
				data.putExtra("account_number", number);
				// Result code 100 carries the three values as extras named like the JSON keys.
				setResult(100, data);
				finish();
			}
			break;

		case "biz/info":

			if (apiResponse.message.equals("success")) {

				Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();

				account_name.setText(apiResponse.data.account.account_name);
				account_number.setText(apiResponse.data.account.account_number);
				// No break, so with duplicate names the last match wins; setSelection fires the
				// listener, which sets bank.
				for (int i = 0; i < banks.size(); i++) {
					// Matches the saved account_type against bank names by exact string equality.
					if (apiResponse.data.account.account_type.equals(banks.get(i))) {
						spinner.setSelection(i, true);
					}
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		Toast.makeText(this.getApplicationContext(), url + "失败", Toast.LENGTH_SHORT).show();
	}
}
