/*
 * Lists orders with status 3, page by page. The list is reloaded from page 1 each time the
 * fragment starts. pageNum is shared by the pull listeners, onStart, the retry tap and the reply
 * handlers. A reply for page 1 replaces the rows, later pages are appended, and failures move
 * pageNum back one. When page 1 is empty the list is hidden behind the none layout, and tapping
 * that layout requests again. A row tap reads the order id from the row's visible text and opens
 * OrderDetailActivity with it.
 */
package com.brivevel.waimai.biz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.OrderDetailActivity;
import com.brivevel.waimai.biz.adapter.OrderEndAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEndFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView listView;
	private OrderEndAdapter adapter;
	private LinearLayout ordernone;
	List<Data> list = new ArrayList<Data>();
	/**
	 * Parsed from the tapped row and used only to fill the intent.
	 */
	private int orderId;

	int pageNum = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (PullToRefreshListView) (view.findViewById(R.id.listView));
		adapter = new OrderEndAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// With BOTH, pull-down reloads page 1 and pull-up asks for pageNum plus one.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 清除
				pageNum = 1;
				request("biz/order/items", pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				request("biz/order/items", pageNum);
			}
		});
		ordernone = (LinearLayout) view.findViewById(R.id.ordernone);
		// After an empty first page the list is hidden, so this tap is the way to ask again. It
		// requests the current pageNum.
		ordernone.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs every time the fragment starts. It loads page 1 again, so rows paged in before
		// leaving are replaced, not appended twice.
		pageNum = 1;
		request("biz/order/items", pageNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ordernone:
				request("biz/order/items", pageNum);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		TextView orderid = (TextView) view.findViewById(R.id.orderid);
		// The order id comes from the text of the row's orderid view, trimmed. parseInt needs that
		// text to be a plain integer.
		orderId = Integer.parseInt(orderid.getText().toString().trim());
		intent.putExtra("orderId", orderId);
		intent.setClass(getActivity(), OrderDetailActivity.class);
		startActivity(intent);

	}

	private void request(String api, int page) {
		// One HUD is shown per request. A success reply dismisses it, and an error reply or
		// failure replaces it with an error message.
		ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		// 构建Json对象，json键值对
		JSONObject obj = new JSONObject();
		// 加入json参数对
		try {
			// The status is fixed at 3 and sent next to the page. For example, page 2 is sent as
			// data={"status":3,"page":2}.
			obj.put("status", 3);
			obj.put("page", page);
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
					// The HUD is dismissed only for the "success" message. The else branch shows
					// an error message instead.
					ProgressHUD.dismiss();
					list = apiResponse.data.items;
					// An empty page 1 hides the list itself, not just its rows, so it can no
					// longer be pulled until a tap on the none layout brings data back. Later
					// pages are appended even when they are empty.
					if (pageNum == 1) {
						if (null == list || list.size() == 0) {
							ordernone.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);

							Toast.makeText(getActivity(), "当前没有该类型的单子", Toast.LENGTH_SHORT).show();
						} else {
							ordernone.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.setDatas(list);
						}
					} else {
						adapter.appendDatas(list);
					}
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
					// Taking back the page that was just requested keeps the next pull-up on the
					// same page. Page 1 stays at 1.
					if (pageNum > 1) {
						pageNum--;
					}
					Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
					ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Ends the pull indicator so a failed request does not leave it spinning, and takes back a
		// pull-up's page.
		listView.onRefreshComplete();
		if (pageNum > 1) {
			pageNum--;
		}
		Toast.makeText(getActivity(), "获取订单列表失败请检查网络", Toast.LENGTH_SHORT).show();
		ProgressHUD.showErrorMessage(getActivity(), "获取订单列表失败请检查网络");
	}
}
