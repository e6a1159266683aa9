/*
 * Shows the shop-profile menu: seven rows that each open a settings screen, plus labels for
 * verification status and bank account. Each onResume sends a biz/verify request and sets the bank
 * label from Global.account, which MainActivity fills on a successful biz/info reply. The verify
 * reply sets the verification label and copies three verification fields into Global.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

public class MaterialActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_back;
	private TextView title_name,renzheng,shezhi;
	private RelativeLayout BaseMateriaLay;//基本资料
	private RelativeLayout BusinessSetupLay;//营业设置
	private RelativeLayout UpdateAfficheLay;//公告设置
	private RelativeLayout DeliveryManageLay;//配送费设置
	private RelativeLayout DiscountLay;//优惠设置
	private RelativeLayout IdentityLay;//认证设置
	private RelativeLayout BankLay;//银行账户
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materia);
		init();
	}
	
	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资料管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		renzheng=(TextView) findViewById(R.id.renzheng);
		shezhi=(TextView) findViewById(R.id.shezhi);
		
		BaseMateriaLay=(RelativeLayout) findViewById(R.id.base_materia_lay);
		BusinessSetupLay=(RelativeLayout) findViewById(R.id.business_setup_lay);
		UpdateAfficheLay=(RelativeLayout) findViewById(R.id.update_affiche_lay);
		DeliveryManageLay=(RelativeLayout) findViewById(R.id.delivery_manage_lay);
		DiscountLay=(RelativeLayout) findViewById(R.id.discount_lay);
		IdentityLay=(RelativeLayout) findViewById(R.id.identity_lay);
		BankLay=(RelativeLayout) findViewById(R.id.bank_lay);
		
		BaseMateriaLay.setOnClickListener(this);
		BusinessSetupLay.setOnClickListener(this);
		UpdateAfficheLay.setOnClickListener(this);
		DeliveryManageLay.setOnClickListener(this);
		DiscountLay.setOnClickListener(this);
		IdentityLay.setOnClickListener(this);
		BankLay.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		request("biz/verify");
		// Global.account must already be set, or this line throws; a non-empty account number
		// shows the set state, and a null or empty one shows the prompt to set it.
		if(Global.account.account_number!=null&&Global.account.account_number.length()>0){
			shezhi.setText("已设置");
		}else{
			shezhi.setText("去设置");
		}
		
	}
	
	private void request(String api) {
		// Unlike the home screen, this sends the request without a loading HUD.
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back only finishes this screen; every other row starts its own activity with an explicit
		// class.
		case R.id.title_back:
			finish();
			break;
		case R.id.base_materia_lay:// 基本资料
			intent.setClass(getApplicationContext(), BaseMateriaActivity.class);
			startActivity(intent);
			break;
		case R.id.business_setup_lay:// 营业设置
			intent.setClass(getApplicationContext(),BusinessSetupActivity.class);
			startActivity(intent);
			break;
		case R.id.update_affiche_lay:// 公告设置
			intent.setClass(getApplicationContext(), UpdateAfficheActivity.class);
			startActivity(intent);
			break;
		case R.id.delivery_manage_lay:// 配送费设置
			intent.setClass(getApplicationContext(), DeliveryManageActivity.class);
			startActivity(intent);
			break;
		case R.id.discount_lay:// 优惠设置
			intent.setClass(getApplicationContext(), DiscountActivity.class);
			startActivity(intent);
			break;
		case R.id.identity_lay://认证设置
			intent.setClass(getApplicationContext(),IdentityActivity.class);
			startActivity(intent);
			
			break;
		
		case R.id.bank_lay://银行账户
			intent.setClass(getApplicationContext(),BankActivity.class);
			startActivity(intent);
			
			break;
		
		}
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/verify":
			if (apiResponse.message.equals("success")) {
				// Codes "0", "1" and "2" map to pending, passed and failed; any other value leaves
				// the label's earlier text in place.
				if(apiResponse.data.verify.equals("0")){
					renzheng.setText("待审核");
				}else if(apiResponse.data.verify.equals("1")){
					renzheng.setText("审核通过");
				}else if(apiResponse.data.verify.equals("2")){
					renzheng.setText("审核失败");
				}
				// Written only on a success reply, so Global keeps its earlier verification values
				// when the request fails.
				Global.verify_dianzhu=apiResponse.data.verify_dianzhu; 
				Global.verify_cy=apiResponse.data.verify_cy; 
				Global.verify_yyzz=apiResponse.data.verify_yyzz; 
			} 
			break;

 
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// The url is put at the start of the toast, so the user sees which request failed.
		Toast.makeText(getApplicationContext(),url+ "获取类型失败", Toast.LENGTH_SHORT).show();
	}

}
