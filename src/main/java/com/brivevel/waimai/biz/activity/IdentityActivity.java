/*
 * Shows the review status of three verification items, read from Global string fields on each
 * resume, and opens a separate screen for each item when its row is tapped. The back icon closes
 * the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;

public class IdentityActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏相关布局
	private TextView title_name;
	private ImageView title_back;
	private RelativeLayout ServiceLicense;
	private RelativeLayout BusinessLicence;
	private RelativeLayout Authentication;
	private TextView ziliao;
	private TextView zhizhao;
	private TextView xuke;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity);

		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("身份信息");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		Authentication = (RelativeLayout) findViewById(R.id.authentication);
		Authentication.setOnClickListener(this);
		BusinessLicence = (RelativeLayout) findViewById(R.id.businessLicence);
		BusinessLicence.setOnClickListener(this);
		ServiceLicense = (RelativeLayout) findViewById(R.id.serviceLicense);
		ServiceLicense.setOnClickListener(this);
		ziliao = (TextView) findViewById(R.id.ziliao);
		zhizhao = (TextView) findViewById(R.id.zhizhao);
		xuke = (TextView) findViewById(R.id.xuke);
	}
	
	@Override
	protected void onResume() {
		// The statuses are refreshed here rather than in onCreate, so they update after returning
		// from the submission screens.
		super.onResume();
		// "0" shows pending review, "1" approved and "2" rejected; null or empty shows not yet
		// submitted. Any other value leaves the label's text unchanged. The same mapping is
		// applied to verify_yyzz and verify_cy below.
		if (Global.verify_dianzhu != null && Global.verify_dianzhu.length() > 0 ) {
			if (Global.verify_dianzhu.equals("0")) {
				ziliao.setText("待审核");
			} else if (Global.verify_dianzhu.equals("1")) {
				ziliao.setText("审核通过");
			} else if (Global.verify_dianzhu.equals("2")) {
				ziliao.setText("审核失败");
			}
		} else {
			ziliao.setText("待提交");
		}
		if (Global.verify_yyzz != null && Global.verify_yyzz.length() > 0) {
			if (Global.verify_yyzz.equals("0")) {
				zhizhao.setText("待审核");
			} else if (Global.verify_yyzz.equals("1")) {
				zhizhao.setText("审核通过");
			} else if (Global.verify_yyzz.equals("2")) {
				zhizhao.setText("审核失败");
			}
		} else {
			zhizhao.setText("待提交");
		}
		if (Global.verify_cy != null && Global.verify_cy.length() > 0) {
			if (Global.verify_cy.equals("0")) {
				xuke.setText("待审核");
			} else if (Global.verify_cy.equals("1")) {
				xuke.setText("审核通过");
			} else if (Global.verify_cy.equals("2")) {
				xuke.setText("审核失败");
			}
		} else {
			xuke.setText("待提交");
		}
	}

	@Override
	public void onClick(View v) {
		// One intent serves all three rows; only its target class differs, set from the clicked
		// row's id.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.authentication:
			intent.setClass(getApplicationContext(), AuthenticationActivity.class);
			startActivity(intent);
			break;
		case R.id.businessLicence:
			intent.setClass(getApplicationContext(), BusinessLicenceActivity.class);
			startActivity(intent);
			break;
		case R.id.serviceLicense:
			intent.setClass(getApplicationContext(), ServiceLicenseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
