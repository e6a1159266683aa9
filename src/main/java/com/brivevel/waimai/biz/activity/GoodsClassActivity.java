/*
 * Manages the shop's goods categories. Each resume posts to "biz/cate/items", and
 * onSuccesOperation stores the returned items in list and rebuilds boolList as one false flag per
 * item; ProductAdapter draws both. The edit button toggles a selection mode. The delete button
 * collects the checked categories' ids and posts them to "biz/cate/delete", and the add dialog
 * posts a new title and sort value to "biz/cate/create". A successful delete or create reloads the
 * list, so list and boolList must keep the same length and order, because select-all and delete
 * both read them by index.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.ProductAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.ManageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsClassActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Static handle set in onCreate and cleared in onDestroy. The add dialog's listener uses it as
	 * the request context and callback.
	 */
	public static GoodsClassActivity instance = null;
	/**
	 * Nothing in this class changes it, so each list request asks for page 1.
	 */
	private int page = 1;
	/**
	 * Categories from the last successful list response; the item at index i pairs with the flag
	 * at boolList index i.
	 */
	List<Data> list = new ArrayList<Data>();
	/**
	 * Edit-mode flag, passed to the adapter on every setdata call and used to decide whether
	 * delete collects anything.
	 */
	boolean visflag = false;
	/**
	 * Per-row checked flags, reset to all false each time the list loads.
	 */
	private List<Boolean> boolList = new ArrayList<Boolean>();
	
	//标题栏相关布局
	private TextView title_name;
	private ImageView title_back;
	private ListView listView;
	private ProductAdapter adapter;
	private TextView edit;
	private ImageView add;
	private CheckBox all;
	private TextView delete;
	private RelativeLayout relative;
	private ManageDialog addDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_class);
		
		instance = this;
		init();
	}
	
	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("商品分类管理");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		adapter = new ProductAdapter(getApplication());
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		edit.setText("编辑");
		add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(this);
		
		all = (CheckBox) findViewById(R.id.all);
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all overwrites every flag, so unchecking it also clears rows that were
				// ticked one by one; the adapter is then refreshed with the new flags.
				if (isChecked){
					all.setBackgroundResource(R.mipmap.chooseclick);
					for (int i = 0; i < boolList.size(); i++) {
						boolList.set(i, true);
					}
					adapter.setdata(list, boolList, visflag);
				} else {
					all.setBackgroundResource(R.mipmap.choosedefault);
					for (int i = 0; i < boolList.size(); i++) {
						boolList.set(i, false);
					}
					adapter.setdata(list, boolList, visflag);
				}
			}
		});
		
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		relative = (RelativeLayout) findViewById(R.id.relative);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched here rather than in onCreate, so the first load and every return to
		// this screen both show the server's current categories.
		request("biz/cate/items");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
	
	//分类信息
	private void request(String api) {
		// The body is the JSON {"page":1} sent as a string in the "data" form field; this activity
		// is passed as the callback whose onSuccesOperation switches on the same api string.
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api,params,this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			// The delete bar is shown only in edit mode; INVISIBLE keeps its layout space when
			// hidden.
			if (visflag) {
				visflag = false;
				edit.setText("编辑");
				relative.setVisibility(View.INVISIBLE);
			} else {
				visflag = true;
				relative.setVisibility(View.VISIBLE);
				edit.setText("取消");
			}
			adapter.setdata(list, boolList, visflag);
			break;
		case R.id.add:
			showAddDialog("添加分类");
			break;
		case R.id.delete:
			String str = null;
			List<Boolean> listbn = adapter.getdata();
			if ((listbn.size() > 0)&&visflag) {
				// i only advances when the row is kept, because removal shifts the next row into
				// index i. Example: flags [true,false,true] with ids 3,5,7 gives str "3", then
				// "3,7", leaving list [5] and flags [false].
				for (int i = 0; i < listbn.size();) {
					if (listbn.get(i)) {
						if (str == null) {
							str = list.get(i).cate_id+"";
						} else {
							str += ","+ list.get(i).cate_id;
						}
						listbn.remove(i);
						list.remove(i);
					} else {
						i++;
					}
				}
			} 
			// Rows are dropped locally before the server answers; on success the reload replaces
			// list with the server's version.
			requestdelete("biz/cate/delete",str);
			adapter.setdata(list, listbn, visflag);
			break;
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 添加分类对话框
	 */
	private void showAddDialog(String str) {
		// The positive button reads the first field as the title and the second as orderby, posts
		// them through the static instance, and dismisses the dialog without waiting for the
		// reply.
		addDialog = new ManageDialog(this, str);
		addDialog.setOnPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText e1 = addDialog.getEditText1();
				EditText e2 = addDialog.getEditText2();
				RequestParams params = new RequestParams(instance);
				JSONObject obj = new JSONObject();
				try {
					obj.put("title", e1.getText().toString().trim());
					obj.put("orderby", e2.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = obj.toString();
				params.put("data", data);
				HttpUtil.post("biz/cate/create",params,instance);
				addDialog.dismiss();
			}
		});
		addDialog.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		addDialog.show();
	}
	
	//删除信息
	private void requestdelete(String api,String str) {
		// cate_id carries the comma-joined id string, for example "3,7".
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("cate_id", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api,params,this);
	}
	
	@Override
	public void onSuccesOperation(String url,ApiResponse apiResponse) {
		// A reply counts as success only when message is exactly "success"; any other message is
		// shown as a toast.
		switch (url) {
		case "biz/cate/items":
			if (apiResponse.message.equals("success")) {
				// Rebuilding boolList to the new list's size keeps the index pairing that
				// select-all and delete rely on.
				list = apiResponse.data.items;
				boolList.clear();
				for (int i = 0; i < list.size(); i++) {
					boolList.add(false);
				}
				adapter.setdata(list,boolList,visflag);
				Toast.makeText( getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText( getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;

		case "biz/cate/delete":
			if(apiResponse.message.equals("success")){
				Toast.makeText( getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				request("biz/cate/items");
			} else {
				Toast.makeText( getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case "biz/cate/create":
			if(apiResponse.message.equals("success")){
				Toast.makeText( getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
				request("biz/cate/items");
			} else {
				Toast.makeText( getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case "biz/cate/update":
			if(apiResponse.message.equals("success")){
				Toast.makeText( getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				request("biz/cate/items");
			} else {
				Toast.makeText( getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Every failed request, whatever its url, shows this same toast.
		Toast.makeText( getApplicationContext(), "获取商铺信息失败", Toast.LENGTH_SHORT).show();	
	}
}
