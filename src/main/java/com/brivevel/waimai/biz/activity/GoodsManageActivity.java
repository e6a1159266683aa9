/*
 * Shows a menu screen with a back arrow and two rows: onCreate inflates the layout and calls init,
 * which finds each view and points all three at this activity's onClick, and onClick branches on
 * the clicked view's id to finish or start the matching screen.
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

/**
 * Product management menu: opens the category screen or the product list screen.
 */
public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_name;
	private ImageView title_back;
	private RelativeLayout goods_class;
	private RelativeLayout goods_array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manage);

		init();
	}

	/**
	 * Runs after setContentView, since findViewById only searches the layout already inflated;
	 * before it every lookup would return null.
	 */
	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("商品管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		goods_class = (RelativeLayout) findViewById(R.id.goods_class);
		goods_class.setOnClickListener(this);
		goods_array = (RelativeLayout) findViewById(R.id.goods_array);
		goods_array.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both launch branches, each giving it its target class; the back branch
		// leaves it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.goods_class:
			intent.setClass(getApplicationContext(), GoodsClassActivity.class);
			startActivity(intent);
			break;
		case R.id.goods_array:
			intent.setClass(getApplicationContext(), GoodsArrayActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
