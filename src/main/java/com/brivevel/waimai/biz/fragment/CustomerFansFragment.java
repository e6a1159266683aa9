/*
 * Shows the list of customers returned by "biz/member/fans" and opens a detail screen for a tapped
 * row. Building the view creates the adapter and posts the first request. The reply is handled in
 * onSuccesOperation, which switches on the same url, stores the items in list and gives them to
 * the adapter. A row tap looks up the item in list by position, so list and the adapter must hold
 * the same rows.
 */
package com.brivevel.waimai.biz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.CustomerDetailActivity;
import com.brivevel.waimai.biz.adapter.CustomerAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFansFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private ListView listView;
	private CustomerAdapter adapter;
	private int page = 1;
	/**
	 * Set only by a successful reply. onItemClick indexes it by row position, and this matches the
	 * rows on screen because setDatas is handed this same list.
	 */
	List<Data>list;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customer, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ListView) (view.findViewById(R.id.listView));
		adapter = new CustomerAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The first page is requested as soon as the view exists. Rows appear only later, when
		// onSuccesOperation runs.
		request("biz/member/fans", page);
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Data item=list.get(position);
		Intent intent = new Intent();

		// The detail screen gets the fixed mode "edt" along with the whole Data item, which goes
		// under the key "item" as a Serializable.
		intent.putExtra("type", "edt");
		intent.setClass(getActivity(), CustomerDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The page is wrapped in a JSON object and sent as the single form field "data". For example,
	 * page 1 is sent as data={"page":1}.
	 */
	private void request(String url, int page) {
		RequestParams params = new RequestParams(this);
		// 构建Json对象，json键值对
		JSONObject obj = new JSONObject();
		// 加入json参数对
		try {
			obj.put("page", page);
		} catch (JSONException e) {
			// The catch falls through, so the post below still runs with whatever was put into
			// obj.
			e.printStackTrace();
		}

		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/member/fans":
			// The message must be exactly "success". Any other message leaves list and the adapter
			// unchanged and shows no toast.
			if (apiResponse.message.equals("success")) {
				list=apiResponse.data.items;
				Toast.makeText(getActivity(), url+"成功", Toast.LENGTH_SHORT).show();
				adapter.setDatas(list);
			}
			break;
		
		default:
			break;
		}
		
	}

	@Override
	public void onFailureOperation(String url) {
		// The toast shows the failing url followed by the failure suffix.
		Toast.makeText(getActivity(), url+"失败", Toast.LENGTH_SHORT).show();
	}
}
