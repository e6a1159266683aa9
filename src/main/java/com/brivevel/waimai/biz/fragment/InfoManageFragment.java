/*
 * Shows one category of messages with paging, read marking and unread-count badges. Info picks the
 * category and is sent as "type". pageNum is the page in flight: pull-down resets it to 1, pull-up
 * advances it, and a failed list request moves it back. Each list reply overwrites all four
 * counters from the server and redraws the four badges on InfoManageActivity.instance. Tapping an
 * unread message posts "biz/msg/read" and hides its dot at once. When that request succeeds,
 * settext lowers the badge for this fragment's own Info, starting from the counters of the last
 * list reply.
 */
package com.brivevel.waimai.biz.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.InfoManageActivity;
import com.brivevel.waimai.biz.adapter.InfoAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.StatsReq;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoManageFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private LinearLayout orderNoneLay;
	List<Data> list;

	/**
	 * These are the counts from the last list reply. settext decrements the one that matches Info.
	 */
	int odrmsg_count, pijmsg_count, tsumsg_count, sysmsg_count;
	InfoAdapter adapter;
	/**
	 * Info is the category sent as "type". pageNum is the page last requested and is shared by the
	 * pull listeners, the reply handler and the failure handler.
	 */
	int Info,pageNum=1;

	/**
	 * The argument is shifted by one, so 0 becomes type 1. settext handles types 1 to 4, for the
	 * order, evaluate, complaint and system badges. The type is kept in the arguments, so a fragment
	 * the system rebuilds through the empty constructor gets it back.
	 */
	public InfoManageFragment(int position) {
		this.Info = position + 1;
		Bundle args = new Bundle();
		args.putInt("Info", Info);
		setArguments(args);
	}

	public InfoManageFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Info is read back from the arguments each time the view is built, so the value the
		// one-argument constructor stored there is the one used.
		Info = getArguments().getInt("Info");
		View view = inflater.inflate(R.layout.infomanage_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (PullToRefreshListView) (view.findViewById(R.id.listView));
		orderNoneLay = (LinearLayout) view.findViewById(R.id.ordernone);
		adapter = new InfoAdapter(getContext());
		listView.setAdapter(adapter);

		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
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
				// pageNum is already 1 when the reply arrives, so the reply replaces the rows
				// instead of appending to them.
				request("biz/msg/items", Info, 2, pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum moves on before the reply arrives. onSuccesOperation reads it to choose
				// between appending and replacing; a failed page moves it back.
				pageNum++;
				request("biz/msg/items", Info, 2, pageNum);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is fetched through the parent's adapter, so the position is resolved by
				// the adapter the list really uses.
				Data item = (Data) parent.getAdapter().getItem(position);
				// Only unread items (is_read 0) send a read request. The flag flips and the dot
				// hides locally without waiting for the reply, so a second tap sends nothing.
				if (item.is_read == 0) {
					request("biz/msg/read", item.msg_id);
					item.is_read = 1;
					ImageView imag = (ImageView) view
							.findViewById(R.id.imageView);
					imag.setVisibility(View.INVISIBLE);
				}

			}
		});
		// The first load asks for page 1 of this category, which matches pageNum's starting value.
		request("biz/msg/items", Info, 2, 1);
	}

	/**
	 * Shows the loading HUD and posts type, is_read and page as JSON. For example, type 2 and page
	 * 3 are sent as data={"type":2,"is_read":2,"page":3}. The HUD is dismissed or replaced by an
	 * error message in the reply handlers.
	 */
	private void request(String url, int type, int is_read, int page) {
		ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		// 构建Json对象，json键值对
		JSONObject obj = new JSONObject();
		// 加入json参数对
		try {
			obj.put("type", type);
			obj.put("is_read", is_read);
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}

	/**
	 * The read request carries only msg_id and shows no HUD, so a tap does not block the screen.
	 */
	private void request(String url, int msg_id) {
		RequestParams params = new RequestParams(this);
		// 构建Json对象，json键值对
		JSONObject obj = new JSONObject();
		// 加入json参数对
		try {
			obj.put("msg_id", msg_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSucces(String url, StatsReq apiResponse) {

	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
			case "biz/msg/items":
				// The HUD is dismissed for any list reply. The error branch then shows its own
				// error message.
				ProgressHUD.dismiss();
				if (apiResponse.message.equals("success")) {
					list = apiResponse.data.items;
					// Page 1 replaces the adapter contents and later pages are appended. An empty
					// first page shows the none layout as the list's empty view, so the list can
					// still be pulled.
					if (pageNum == 1) {
						if (null == list || list.size() == 0) {
							orderNoneLay.setVisibility(View.VISIBLE);
							listView.setEmptyView(orderNoneLay);
							Toast.makeText(getActivity(), "当前没有该类型的信息", Toast.LENGTH_SHORT).show();
						} else {
							adapter.setDatas(list);
						}
					} else {
						adapter.appendDatas(list);
					}

					// A badge is shown only for a non-zero count. A zero count hides it.
					odrmsg_count = apiResponse.data.odrmsg_count;
					if (odrmsg_count != 0) {
						// All pages write into the same four badge views on the activity. A count
						// of 3, for example, shows "3", and the next list reply overwrites it.
						InfoManageActivity.instance.orderInfo_msg.setVisibility(View.VISIBLE);
						InfoManageActivity.instance.orderInfo_msg.setText(String.valueOf(odrmsg_count));
					} else {
						InfoManageActivity.instance.orderInfo_msg.setVisibility(View.GONE);
					}

					pijmsg_count = apiResponse.data.pijmsg_count;
					if (pijmsg_count != 0) {
						InfoManageActivity.instance.evaluateInfo_msg.setVisibility(View.VISIBLE);
						InfoManageActivity.instance.evaluateInfo_msg.setText(String.valueOf(pijmsg_count));
					} else {
						InfoManageActivity.instance.evaluateInfo_msg.setVisibility(View.GONE);
					}

					tsumsg_count = apiResponse.data.tsumsg_count;
					if (tsumsg_count != 0) {
						InfoManageActivity.instance.complaintInfo_msg.setVisibility(View.VISIBLE);
						InfoManageActivity.instance.complaintInfo_msg.setText(String.valueOf(tsumsg_count));
					} else {
						InfoManageActivity.instance.complaintInfo_msg.setVisibility(View.GONE);
					}

					sysmsg_count = apiResponse.data.sysmsg_count;
					if (sysmsg_count != 0) {
						InfoManageActivity.instance.systemInfo_msg.setVisibility(View.VISIBLE);
						InfoManageActivity.instance.systemInfo_msg.setText(String.valueOf(sysmsg_count));
					} else {
						InfoManageActivity.instance.systemInfo_msg.setVisibility(View.GONE);
					}
					// Ending the refresh in both branches stops the pull indicator whether the
					// page loaded or not.
					listView.onRefreshComplete();
				} else {
					// Moving back one page lets the next pull-up ask for the same page again. Page
					// 1 is never decremented.
					if (pageNum > 1)
						pageNum--;
					listView.onRefreshComplete();
					Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
					ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
				}
				break;
			case "biz/msg/read":
				if (apiResponse.message.equals("success")) {
					// A message read here belongs to this fragment's category, so Info picks which
					// badge to lower.
					settext(Info);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(String url) {
	}

	@Override
	public void onFailureOperation(String url) {
		// Only a failed list request moves pageNum back. A failed read request keeps the page but
		// still stops the indicator and shows the network error.
		if (url.equals("biz/msg/items") && pageNum > 1)
			pageNum--;
		listView.onRefreshComplete();
		Toast.makeText(getActivity(), "获取消息失败请检查网络", Toast.LENGTH_SHORT).show();
		ProgressHUD.showErrorMessage(getActivity(), "获取消息失败请检查网络");
	}

	// 设置阅读后消息数减
	private void settext(int type) {
		// Types 1 to 4 pick the order, evaluate, complaint and system counters. Each decrements
		// and hides its badge at zero or below: a count of 1 becomes 0 and the badge hides, while
		// 3 becomes 2 and the badge shows "2". Any other type changes nothing.
		switch (type) {
			case 1:
				odrmsg_count--;
				if (odrmsg_count <= 0)
					InfoManageActivity.instance.orderInfo_msg.setVisibility(View.GONE);
				else
					InfoManageActivity.instance.orderInfo_msg.setText(String.valueOf(odrmsg_count));
				break;
			case 2:
				pijmsg_count--;
				if (pijmsg_count <= 0)
					InfoManageActivity.instance.evaluateInfo_msg.setVisibility(View.GONE);
				else
					InfoManageActivity.instance.evaluateInfo_msg.setText(String.valueOf(pijmsg_count));
				break;
			case 3:
				tsumsg_count--;
				if (tsumsg_count <= 0)
					InfoManageActivity.instance.complaintInfo_msg.setVisibility(View.GONE);
				else
					InfoManageActivity.instance.complaintInfo_msg.setText(String.valueOf(tsumsg_count));
				break;
			case 4:
				sysmsg_count--;
				if (sysmsg_count <= 0)
					InfoManageActivity.instance.systemInfo_msg.setVisibility(View.GONE);
				else
					InfoManageActivity.instance.systemInfo_msg.setText(String.valueOf(sysmsg_count));
				break;
			default:
				break;
		}
	}
}
