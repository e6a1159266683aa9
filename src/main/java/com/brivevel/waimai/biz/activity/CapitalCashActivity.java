/*
 * Runs the withdrawal screen. It shows the balance passed in the "money" extra and the payout
 * account from Global.account. Tapping the account row opens BankActivity so another account can
 * be picked, and the button posts the typed amount and password to "biz/money/tixian". The
 * activity passes itself to HttpUtil.post and handles replies in onSuccesOperation, switching on
 * the URL string. On success it shows the reduced balance and closes.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalCashActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_name, moneyText, user;
	private LinearLayout mBankLl;
	private TextView mForgetPasswd;
	private ImageView title_back;
	private Button button;

	private EditText moneyEdt, passwordEdt;

	/**
	 * money is the balance from the launching intent and can be null. getmoney is the amount typed
	 * at the last submit; request() and the success handler both read it.
	 */
	private String money, getmoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_cash);
		init();

	}

	private void init() {

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资金提现");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		moneyEdt = (EditText) findViewById(R.id.moneyEdt);
		// This is null when the launcher put no "money" extra. The success handler checks for that
		// case.
		money = getIntent().getStringExtra("money");
		
		moneyText = (TextView) findViewById(R.id.money);
		moneyText.setText(money);
		
		passwordEdt = (EditText) findViewById(R.id.password);
		
		user = (TextView) findViewById(R.id.user);
		// The label is built as type(name followed directly by number), with nothing between name
		// and number. onActivityResult rebuilds it in the same format.
		user.setText(Global.account.account_type + "("
				+ Global.account.account_name + Global.account.account_number
				+ ")");

		mBankLl = (LinearLayout)findViewById(R.id.ll_bank);
		mBankLl.setOnClickListener(this);
		mForgetPasswd = (TextView)findViewById(R.id.forget_passwd);
		mForgetPasswd.setOnClickListener(this);
		
		

	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();
		switch (v.getId()) {

		case R.id.button:

			 // The amount goes into a field rather than a local because the success handler needs
			 // it later to work out the remaining balance.
			 getmoney = moneyEdt.getText().toString().trim();
			String password = passwordEdt.getText().toString().trim();
			
			request("biz/money/tixian",password);

			break;
		case R.id.ll_bank:
			i.setClass(CapitalCashActivity.this, BankActivity.class);
			// Request code 100 must match the check in onActivityResult, or the chosen account
			// will never reach the label.
			startActivityForResult(i, 100);
			break;
		case R.id.forget_passwd:
			i.setClass(CapitalCashActivity.this, ForgetActivity.class);
			startActivity(i);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label changes only when both the request code and the result code are 100. Any other
		// result, such as leaving BankActivity with back, keeps the current label.
		if(requestCode == 100&&resultCode==100){
		
			String type = data.getStringExtra("account_type");
			String name = data.getStringExtra("account_name");
			String number = data.getStringExtra("account_number");
			user.setText(type+"("+name+number+")");
			
		}
	}

	private void request(String url, String password) {
		RequestParams params = new RequestParams(this);
		// Both values go into one JSON object, which is sent as the single form field "data", for
		// example {"money":"120","passwd":"…"}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("money", getmoney);
			obj.put("passwd", password);
		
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
		case "biz/money/tixian":

			if (apiResponse.message.equals("success")) {
			
				Toast.makeText(getContext(), url + "成功", Toast.LENGTH_SHORT)
						.show();
				
				// Remaining balance is the passed-in balance minus the withdrawn amount, e.g.
				// "500.00" - "120" shows 380.0; with no balance passed in (the log had not loaded)
				// it is left as shown.
				if (money != null) {
					Double d = Double.parseDouble(money);
					Double l = Double.parseDouble(getmoney);	
					Double s = d-l;
					moneyText.setText(""+s);
				}
				// The screen closes right after the update, so the new balance shows only briefly.
				// The management screen reloads the log when it becomes visible again.
				finish();
				

			} else {
				// The server's message is shown as-is, and the screen stays open so the user can
				// try again.
				Toast.makeText(getContext(), apiResponse.message,
						Toast.LENGTH_SHORT).show();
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
