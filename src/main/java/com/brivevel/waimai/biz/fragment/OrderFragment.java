/*
 * Shows one page of orders for a single status and opens the detail screen for a tapped order. The
 * status comes from the constructor and is stored in the fragment arguments, and onCreateView
 * copies it back into the field before anything is requested. Building the view, or tapping the
 * none layout, posts status and page as JSON. A successful reply hands the items and the status to
 * the adapter, then shows either the list or the none layout depending on whether any items came
 * back.
 */
package com.brivevel.waimai.biz.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.OrderDetailActivity;
import com.brivevel.waimai.biz.adapter.OrderAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private PullToRefreshListView listView;
	private OrderAdapter adapter;
	private String orderId;
    private LinearLayout ordernone;
    /**
     * num is sent as the page. Nothing here changes it, so each request asks for page 1.
     */
    private int num=1;
	List<Data>list=new ArrayList<Data>();
	int status;

	/**
	 * This constructor leaves status at 0 until onCreateView reads it back from the arguments.
	 */
	public OrderFragment() {
	}

	/**
	 * status is also kept in the fragment arguments, so a fragment the system recreates through the
	 * no-argument constructor gets it back.
	 */
	@SuppressLint("ValidFragment")
	public OrderFragment(int status) {
		this.status = status;
		setArguments(new Bundle());
		// The bundle is attached first and then filled, so the status stored in it is the one the
		// fragment reads.
		getArguments().putInt("status", status);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, null);
		// Without arguments the field keeps its current value, 0 for a fragment built through the
		// empty constructor, and that value is sent as the status.
		if (getArguments() != null) {
			status = getArguments().getInt("status");
		}
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (PullToRefreshListView) (view.findViewById(R.id.listView));
		adapter = new OrderAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	    ordernone=(LinearLayout) view.findViewById(R.id.ordernone);
	    ordernone.setOnClickListener(this);
		// Every time the view is created it requests the list again for the current status.
		request("biz/order/items");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ordernone:
			// The retry tap is the only way to reload after an empty reply has hidden the list.
			request("biz/order/items");
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
       Intent intent=new Intent();
       // position counts the list's header row, so the item is taken through parent.
       Data data=(Data) parent.getItemAtPosition(position);
       // The detail screen gets the item's order_id as the "orderId" extra.
       intent.putExtra("orderId", data.order_id);

         intent.setClass(getActivity(), OrderDetailActivity.class);
	     startActivity(intent);
		
	}

	private void request(String api) {
		RequestParams params = new RequestParams(this);
		// 构建Json对象，json键值对
		JSONObject obj = new JSONObject();
		// 加入json参数对
		try {
			// For example, status 2 is sent as data={"status":2,"page":1}.
			obj.put("status", status);
			obj.put("page",num);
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
		case "biz/order/items":
			if (apiResponse.message.equals("success")) {
				list= apiResponse.data.items;
				// The status goes to the adapter along with the items, before the empty check.
				adapter.setdata(this.list, status);
				// A null or empty list hides the list view and shows the none layout, which is the
				// retry target.
				if (null==list||list.size()==0) {
					ordernone.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

					Toast.makeText(getActivity(), "当前没有该类型的单子", Toast.LENGTH_SHORT)
							.show();
				}else {
					ordernone.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The success toast shows the status number, so you can tell which status tab
					// answered.
					Toast.makeText(getActivity(), "获取订单列表成功"+status, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// The failure toast also carries the status. The list and none layout stay as they were.
		Toast.makeText(getActivity(), "获取订单列表失败"+status, Toast.LENGTH_SHORT).show();
	}
}
