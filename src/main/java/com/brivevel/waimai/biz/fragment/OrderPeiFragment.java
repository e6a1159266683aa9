/*
 * Shows a paged list of orders requested with status 2, with pull-down reload from page 1 and
 * pull-up for the next page. request posts to biz/order/items, and the reply comes back in
 * onSuccesOperation or onFailureOperation under that path, where pageNum chooses between replacing
 * and appending rows. The success callback also takes replies for biz/order/pei and
 * biz/order/qiang, which replace the row at Global.position with the returned order, and for
 * biz/order/delivered, which removes that row. Tapping a row opens OrderDetailActivity with the id
 * read from the row.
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
import com.brivevel.waimai.biz.adapter.OrderPeiAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.BaseFragment;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPeiFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Starts empty and is swapped for the server's list when page 1 loads; the pei, qiang and
     * delivered replies change it at Global.position.
     */
    List<Data> list = new ArrayList<Data>();

    private OrderPeiAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Page that the next items reply is taken to belong to; checked when the reply arrives, so it
     * must still match the page that was requested.
     */
    int pageNum = 1;
    private int orderId;
    private LinearLayout ordernone;

    /**
     * Set in initView, so it points at the fragment whose view was created last. onDestroy clears it
     * if it still points here.
     */
    public static OrderPeiFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_order, null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        instance = this;
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        adapter = new OrderPeiAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // BOTH turns on pull-down and pull-up, which reach the two methods of the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before the request, so the reply replaces the list rather than being
                // appended.
                pageNum = 1;
                request("biz/order/items", pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request is sent; a failed or refused response lowers it again.
                pageNum++;
                request("biz/order/items", pageNum);
            }
        });
        // Empty-state view, shown instead of the list when page 1 is empty; tapping it retries
        // through onClick.
        ordernone = (LinearLayout) view.findViewById(R.id.ordernone);
        ordernone.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads page 1 again, so rows paged in before leaving are replaced, not appended twice.
        pageNum = 1;
        request("biz/order/items", pageNum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if a newer fragment has not replaced it in initView.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ordernone:
                // Retries with the current pageNum; the empty view is made visible only by a
                // page-1 reply.
                request("biz/order/items", pageNum);
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The id is parsed from the row's orderid text; non-numeric text throws
        // NumberFormatException, and position and id go unused.
        intent.putExtra("orderId", Integer.parseInt(((TextView) view.findViewById(R.id.orderid)).getText().toString().trim()));
        intent.setClass(getActivity(), OrderDetailActivity.class);
        startActivity(intent);
    }

    private void request(String api, int page) {
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // status 2 picks this list's orders; OrderJieFragment sends 1 to the same path.
            obj.put("status", 2);
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For page 2 this is a JSON string such as {"status":2,"page":2}, sent as the form field
        // data.
        String data = obj.toString();
        params.put("data", data);
        // With this as callback, the reply returns to onSuccesOperation or onFailureOperation with
        // api as url.
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "biz/order/items":
                // Any message other than the exact text success counts as refused.
                if (apiResponse.message.equals("success")) {
                    ProgressHUD.dismiss();
                    if (pageNum == 1) {
                        // list is the adapter's list, which later pages are appended to, so
                        // Global.position indexes it.
                        list = apiResponse.data.items;
                        // Null and empty are handled alike: the empty view replaces the list, and
                        // a toast reports no orders of this type.
                        if (list == null || list.size() == 0) {
                            ordernone.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "当前没有该类型的单子", Toast.LENGTH_SHORT).show();
                        } else {
                            ordernone.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setDatas(list);
                        }
                    } else {
                        // Appended after the rows already shown, so page 2's first row sits right
                        // after page 1's last.
                        adapter.appendDatas(apiResponse.data.items);
                    }
                    // Ends the pull indicator, as the failure paths also do.
                    listView.onRefreshComplete();
                } else {
                    listView.onRefreshComplete();
                    // Undoes the increment from onPullUpToRefresh, so the next pull up asks for
                    // the same page again; page 1 stays at 1.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失失败");
                }
                break;
            // On success the order stays in this list but its row shows the updated order from the
            // reply.
            case "biz/order/pei":
                if (apiResponse.message.equals("success")) {
                    ProgressHUD.dismiss();
                    // Replaces the row at Global.position with the updated order.
                    list.set(Global.position, apiResponse.data.order);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
            // Handled like pei: the row stays, and the order returned by the server takes its
            // place.
            case "biz/order/qiang":
                if (apiResponse.message.equals("success")) {
                    ProgressHUD.dismiss();
                    list.set(Global.position, apiResponse.data.order);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
            // A delivered order leaves this list; Global.position must be a valid index into list,
            // or remove throws IndexOutOfBoundsException.
            case "biz/order/delivered":
                if (apiResponse.message.equals("success")) {
                    ProgressHUD.dismiss();
                    list.remove(Global.position);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        listView.onRefreshComplete();
        // Only an items failure lowers the page. Example: a pull up from page 4 sends page 5, and
        // a network failure returns pageNum to 4.
        if (url.equals("biz/order/items") && pageNum > 1) {
            pageNum--;
        }
        Toast.makeText(getActivity(), "请求失败请检查网络", Toast.LENGTH_SHORT).show();
        ProgressHUD.showErrorMessage(getActivity(), "请求失败请检查网络");
    }
}
