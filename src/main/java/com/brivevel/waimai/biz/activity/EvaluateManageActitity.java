/*
 * Shows a shop's customer reviews in pages, below a header with a praise rate and two star ratings
 * taken from the starting Intent's extras. Each request posts reply_type 0 and the page number in
 * pageNum to biz/comment/items. Pulling down resets to page 1 and replaces the list, and pulling
 * up asks for the next page and appends it. A loading overlay appears for each request; the reply
 * either dismisses it or replaces it with an error message.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.EvaluateAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.ListViewForScrollView;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateManageActitity extends BaseActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;
	private EvaluateAdapter adapter;
	private ListViewForScrollView listView;
	private PullToRefreshScrollView scrollView;
	private TextView praise_numText;
	private RatingBar evaluation_ratingbar_fw;
	private RatingBar evaluation_ratingbar_kw;
	private LinearLayout nonelay;
    List<Data> list = new ArrayList<Data>();
    /**
     * Page numbers start at 1; the reply handler uses pageNum == 1 to choose between replacing the
     * list and appending to it.
     */
    int pageNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_manage);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		 // The Intent must carry extras. praise_num is read as text, while score and score_kouwei
		 // are read as ints, which Bundle returns as 0 when absent.
		 String praise_num = intent.getExtras().getString("praise_num");
		 Log.e("-------------praise_num", praise_num);
		 int score = intent.getExtras().getInt("score");
		 int score_kouwei = intent.getExtras().getInt("score_kouwei");
		 praise_numText = (TextView) findViewById(R.id.praise_numText);
		 // Only the exact text "NaN" becomes 0.00%; any other text is shown as it arrives.
		 if (praise_num.equals("NaN")) {
			 praise_numText.setText("0.00%");
		 }else {
			 praise_numText.setText(praise_num);
		 }	
		 nonelay  = (LinearLayout) findViewById(R.id.none);
		 evaluation_ratingbar_fw = (RatingBar) findViewById(R.id.evaluation_ratingbar_fw);
		 evaluation_ratingbar_kw = (RatingBar) findViewById(R.id.evaluation_ratingbar_kw);
         // The int scores become whole-star float ratings, so a score of 4 fills four stars.
         evaluation_ratingbar_fw.setRating(score);
         evaluation_ratingbar_kw.setRating(score_kouwei);
		 title_name = (TextView) findViewById(R.id.title_name);
		 title_name.setText("评价管理");
		 title_back = (ImageView) findViewById(R.id.title_back);
		 title_back.setOnClickListener(this);
		 listView = (ListViewForScrollView) findViewById(R.id.listView);
		 adapter = new EvaluateAdapter(this);
		 listView.setAdapter(adapter);
		 //上下拉
		 scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		 // BOTH turns on pull-down to refresh and pull-up to load more, and each direction calls
		 // one of the two listener methods below.
		 scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		 scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
	           
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
	            	String label = DateUtils.formatDateTime(
	                        EvaluateManageActitity.this,
	                        System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	              		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);       		
	                // Resetting before the request makes the reply handler take the replace
	                // branch, which also brings back the empty-state layout when the list is
	                // empty.
	                pageNum = 1;
	                request("biz/comment/items",0,pageNum);
	            }
	                   
	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {  	
	            	// The page number advances before the response arrives, and steps back if it fails.
	            	pageNum++;
	                request("biz/comment/items",0,pageNum);      
	            }
	  
	        });	
		 request("biz/comment/items",0,pageNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each caller in this activity passes reply_type 0; the overlay is not cancelable and stays up
	 * until the reply handler dismisses it or replaces it.
	 */
	public void request(String url,int reply_type,int page) {
		ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("reply_type", reply_type);
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url, params, this);
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/comment/items":
			if (apiResponse.message.equals("success")) {
				ProgressHUD.dismiss();	
				// This field keeps only the latest page and not all the loaded reviews; the
				// adapter holds the full list.
				list = apiResponse.data.items;
				if (pageNum == 1) {
					// An empty or null first page swaps the list for the empty-state layout, and a
					// filled one swaps it back. An empty later page just appends nothing.
					if (list==null||list.size()==0) {
						nonelay.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "当前没有该类型的单子", Toast.LENGTH_SHORT).show();
					}else {
						 nonelay.setVisibility(View.GONE);
						 listView.setVisibility(View.VISIBLE);
						 adapter.setDatas(list);
					}	
				} else {
					adapter.appendDatas(list);
				}		
				// This ends the pull indicator; a refusal and a failed request end it too.
				scrollView.onRefreshComplete();
			} else {
				// Stepping back keeps the next pull-up on the same page: a refused page 3 sets
				// pageNum to 2, so the next pull-up asks for 3 again.
				if (pageNum > 1) {
					pageNum--;
				}
				Toast.makeText(getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
				ProgressHUD.showErrorMessage(this,"加载数据失败");
				scrollView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// A network failure rolls the page back in the same way as a refused reply, while page 1
		// stays at 1.
		if (pageNum > 1) {
			pageNum--;
		}
		scrollView.onRefreshComplete();
		Toast.makeText(getApplicationContext(), "请求失败失败请检查网络", Toast.LENGTH_SHORT).show();
		ProgressHUD.showErrorMessage(this, "请求失败失败请检查网络");
	}
}
