/*
 * Lists the merchant's products and supports adding and bulk deleting them. list and boolList are
 * parallel lists, where index i of boolList is the selection flag for item i of list; the adapter
 * receives both lists plus the edit-mode flag visflag. onResume reloads the items, so the list is
 * fresh on first show and after returning from GoodsDetailActivity. In edit mode, delete gathers
 * the selected product_ids into one comma-separated string and removes those rows locally. It then
 * posts that string to the server.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.ArraysAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表管理
 */

public class GoodsArrayActivity extends BaseActivity implements View
        .OnClickListener {

    private ImageView title_back;
    private TextView title_name, edit, delete;
    private ImageView add;
    private CheckBox all;
    private ListView listView;
    private ArraysAdapter adapter;
    private RelativeLayout relative;
    /**
     * Sent with every list request; nothing in this class changes it from 1.
     */
    private int page = 1;
    /**
     * Replaced wholesale by each successful list response.
     */
    List<Data> list = new ArrayList<Data>();
    /**
     * Must stay the same length as list, or the index pairing breaks.
     */
    private List<Boolean> boolList = new ArrayList<>();
    /**
     * Controls whether the adapter shows selection controls; delete acts only while it is true.
     */
    boolean visflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_array);
        init();
    }


    private void init() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("商品列表管理");
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        adapter = new ArraysAdapter(getApplicationContext());
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        edit = (TextView) findViewById(R.id.edit);
        edit.setOnClickListener(this);
        edit.setText("编辑");
        add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(this);
        all = (CheckBox) findViewById(R.id.all);
        all.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                // Sets or clears every flag and pushes both lists back to the adapter, so all rows
                // redraw with the new state.
                if (isChecked) {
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
        // Runs after onCreate and on every return to this screen, so added products appear without
        // a manual refresh.
        request("biz/product/items");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.edit:
                // Toggles edit mode, shows or hides the bottom bar relative, and switches the
                // label between edit and cancel.
                if (visflag) {
                    visflag = false;
                    edit.setText("编辑");
                    relative.setVisibility(View.GONE);
                } else {
                    visflag = true;
                    relative.setVisibility(View.VISIBLE);
                    edit.setText("取消");
                }
                adapter.setdata(list, boolList, visflag);
                break;
            case R.id.add:
                // The "add" type tells GoodsDetailActivity to open for a new product.
                intent.putExtra("type", "add");
                intent.setClass(getApplicationContext(),
                        GoodsDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.delete:
                String str = null;
                // Reads the flags from the adapter, which holds the per-row choices the user
                // tapped.
                List<Boolean> listbn = adapter.getdata();
                if (listbn.size() > 0 && visflag) {
                    for (int i = 0; i < listbn.size(); i++) {
                        if (listbn.get(i)) {
                            if (str == null) {
                                // Joins the ids with commas; for example, selected ids "7" and "9"
                                // give "7,9".
                                str = list.get(i).product_id;
                            } else {
                                str = str + "," + list.get(i).product_id;
                            }
                            // Removes the item from both lists at the same index, then steps i
                            // back so the element that shifted into i is still checked. With flags
                            // [T,T,F], index 0 is removed, i returns to 0, and the former second
                            // item is examined next.
                            listbn.remove(i);
                            list.remove(i);
                            i--;
                        }
                    }
                }
                requestdelete("biz/product/delete", str);
                // The rows disappear immediately, without waiting for the delete response.
                adapter.setdata(list, listbn, visflag);
                break;
        }
    }

    /**
     * Posts {"product_id": ids} as the "data" field, with the ids in the comma-joined form built
     * by the delete click.
     */
    private void requestdelete(String api, String str) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(api, params, this);
    }

    /**
     * Requests one page of products, numbered by page.
     */
    private void request(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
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
            case "biz/product/items":
                if (apiResponse.message.equals("success")) {
                    // Each reload resets every selection to false and rebuilds boolList at the new
                    // list's length. A null items field would throw at list.size().
                    list = apiResponse.data.items;
                    // keep one selection flag per loaded item
                    boolList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        boolList.add(false);
                    }
                    adapter.setdata(list, boolList, visflag);
                    Toast.makeText(getApplicationContext(), "成功",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case "biz/product/delete":
                // A non-success delete message is not shown.
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "删除成功",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // The same text is shown for a failed load and a failed delete.
        Toast.makeText(getApplicationContext(), "获取商铺信息失败",
                Toast.LENGTH_SHORT).show();
    }
}
