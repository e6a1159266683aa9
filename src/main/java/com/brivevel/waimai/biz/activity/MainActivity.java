/*
 * Runs the merchant home screen: a pull-to-refresh page of shop totals and order counts, a
 * six-cell grid that opens the management screens, and a broadcast receiver that turns pushed
 * messages into system notifications. Requests go through HttpUtil with this activity as the
 * callback, and replies come back to onSuccesOperation (ApiResponse) or onSucces (StatsReq),
 * switched on the same api path string that was sent. Parsed values are kept in fields for the
 * evaluation screen or written into static Global fields. init runs once from onCreate and sends
 * the money, order and source statistics requests, while onResume asks for shop info on every
 * return. The message receiver is registered at the end of init and unregistered in onDestroy.
 */
package com.brivevel.waimai.biz.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.MyApplication;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.HomeAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.model.StatsReq;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.GridViewForScrollView;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageView title_notice;
	private ImageView title_right;
	private LinearLayout orderjie_layout;
	private LinearLayout orderpei_layout;
	private LinearLayout orderend_layout;
	private LinearLayout clarity_linear;
	private GridViewForScrollView gridView;
	private TextView money, order_jie, order_pei,order_end, context;
	private TextView title_msg;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jinghu.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TAG = "tag";
	/**
	 * Filled by the biz/info reply and sent as extras when grid cell 1 opens the evaluation
	 * screen; praise_num holds an already formatted percentage string.
	 */
	String praise_num;
	int score;
	int score_kouwei;
	private PullToRefreshScrollView scrollView;

	private HomeAdapter adapter;
	/**
	 * Parallel to infos: entry i of each array gives grid cell i its icon and label, and the
	 * position switch in onItemClick assumes this order.
	 */
	int[] imags = new int[] { R.mipmap.index01,
							R.mipmap.index02, 
							R.mipmap.index03,
							R.mipmap.index04, 
							R.mipmap.index05, 
							R.mipmap.index06 
							};

	String[] infos = new String[] { "商品管理", "评价管理","资料管理" , "客户管理","资金管理","营收统计" };
	List<Data> items = new ArrayList<Data>();
	List<Data> orderItems = new ArrayList<Data>();
	/**
	 * Built from the biz/tongji/money items: the week lists hold at most the last seven entries
	 * and the month lists hold them all, with label i matching value i.
	 */
	private LinkedList<String> weekLabel = new LinkedList<String>();
	private LinkedList<Double> weekData = new LinkedList<Double>();
	private LinkedList<String> monthLabel = new LinkedList<String>();
	private LinkedList<Double> monthData = new LinkedList<Double>();

	/**
	 * Same layout as the money lists, but the values are per-day order counts from
	 * biz/tongji/order.
	 */
	private LinkedList<String> orderWL = new LinkedList<String>();
	private LinkedList<Double> orderWD = new LinkedList<Double>();
	private LinkedList<String> orderML = new LinkedList<String>();
	private LinkedList<Double> orderMD = new LinkedList<Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		MyApplication.addActivity(this);
	}

	private void init() {
		title_notice = (ImageView) findViewById(R.id.title_notice);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_notice.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_msg = (TextView) findViewById(R.id.title_msg);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);

		money = (TextView) findViewById(R.id.money);
		order_jie = (TextView) findViewById(R.id.order_jie);
		order_pei = (TextView) findViewById(R.id.order_pei);
		order_end = (TextView) findViewById(R.id.order_end);
		context = (TextView) findViewById(R.id.context);
		clarity_linear = (LinearLayout) findViewById(R.id.clarity_linear);
		// Alpha runs from 0 to 255, so 100 makes the background partly see-through; the layout
		// must give this view a background or getBackground returns null.
		clarity_linear.getBackground().setAlpha(100);
		orderjie_layout = (LinearLayout) findViewById(R.id.orderjie_layout);
		orderjie_layout.setOnClickListener(this);
		orderpei_layout = (LinearLayout) findViewById(R.id.orderpei_layout);
		orderpei_layout.setOnClickListener(this);
		orderend_layout=(LinearLayout) findViewById(R.id.orderend_layout);
		orderend_layout.setOnClickListener(this);
		gridView = (GridViewForScrollView) findViewById(R.id.gridView);
		// Assigned here because sendNotification uses it, and that can only run after the receiver
		// is registered at the end of init.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		adapter = new HomeAdapter(getApplicationContext(), imags, infos);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);
		
		// Both pull directions are enabled, and each one reloads biz/info.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The current date and time in short form, shown as the last-updated label.
				String label = DateUtils.formatDateTime(MainActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				request("biz/info");
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				request("biz/info");
			}
		});
		
		gridView.setFocusable(false);
		// Sent only from init, so the statistics load once per activity instance, while shop info
		// reloads in onResume.
		request("biz/tongji/money");
		request("biz/tongji/order");
		// Uses postSourse, whose reply comes back through onSucces with a StatsReq instead of
		// onSuccesOperation.
		HttpUtil.postSourse("biz/tongji/source", new RequestParams(this), this);
		registerMessageReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is where the first biz/info request is
		// sent.
		request("biz/info");
	}

	private void request(String api) {
		// The HUD cannot be cancelled by the user; the biz/info success branch dismisses it, and
		// the failure paths replace it with an error message.
		ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_notice:
			intent.setClass(getApplication(), InfoManageActivity.class);
			startActivity(intent);
			break;
		case R.id.title_right:// 设置按钮
			intent.setClass(getApplication(), SetActivity.class);
			startActivity(intent);
			break;
		case R.id.orderjie_layout:
			// Status 0, 1 and 2 match the jie, pei and end count boxes and are read by
			// OrderManageActivity under the key "status".
			intent.putExtra("status", 0);
			intent.setClass(getApplication(), OrderManageActivity.class);
			startActivity(intent);
			break;
		case R.id.orderpei_layout:
			intent.putExtra("status", 1);
			intent.setClass(getApplication(), OrderManageActivity.class);
			startActivity(intent);
			break;
		case R.id.orderend_layout:
			intent.putExtra("status", 2);
			intent.setClass(getApplication(), OrderManageActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Positions follow the infos order, from goods management at 0 to revenue statistics at 5.
		switch (position) {
		case 0:
			intent.setClass(getApplicationContext(),
					GoodsManageActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.putExtra("praise_num", praise_num);
			intent.putExtra("score", score);
			intent.putExtra("score_kouwei", score_kouwei);
			intent.setClass(getApplicationContext(),
					EvaluateManageActitity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(getApplicationContext(),
					MaterialActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(getApplicationContext(),
					CustomerManageActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(getApplicationContext(),
					CapitalManageActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(getApplicationContext(), StatsActivity.class);
			startActivity(intent);
			break;
		}

	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/info":
			if (apiResponse.message.equals("success")) {
				ProgressHUD.dismiss();
				money.setText(apiResponse.data.money);
				order_jie.setText(apiResponse.data.order_jie_count);
				order_pei.setText(apiResponse.data.order_pei_count);
				order_end.setText(apiResponse.data.order_end_count);
				// Multiplying by 1.0 forces floating division: 45 praises over 60 comments give
				// 0.75, which the "0.00%" pattern turns into "75.00%".
				double x_double = apiResponse.data.praise_num*1.0;
				double tempresult = x_double/apiResponse.data.comments;
				DecimalFormat df1= new DecimalFormat("0.00%");
				 praise_num =df1.format(tempresult);
				// The unread count arrives as a string; "0" hides the badge and any other value is
				// shown.
				if(!apiResponse.data.msg_new_count.equals("0")){
					title_msg.setVisibility(View.VISIBLE);
					title_msg.setText(apiResponse.data.msg_new_count);
				}else{
					title_msg.setVisibility(View.GONE);
				}
				// Only the value 1 counts as open; every other value sets the flag to false.
				if(apiResponse.data.yy_status==1){
					Global.yy_status=true;
				}else{
					Global.yy_status=false;
				}
				Global.account = apiResponse.data.account;
				Global.pei_type = apiResponse.data.pei_type;
				Global.latitude = apiResponse.data.lat;
				Global.longitude = apiResponse.data.lng;
				context.setText("欢迎" + apiResponse.data.title + "您还有"
						+ apiResponse.data.order_pei_count + "个，订单待处理");
				// Average taste score by integer division, so the fraction is dropped: a total of
				// 23 over 5 comments gives 4. A zero total or zero comments yields 0 without
				// dividing.
				if(apiResponse.data.score_kouwei==0){
					score_kouwei=0;
				}else{
					if(apiResponse.data.comments!=0){
					score_kouwei=apiResponse.data.score_kouwei/apiResponse.data.comments;
					}else{
						score_kouwei=0;
					}
				}
				if(apiResponse.data.score==0){
					score=0;
				}else{
					if(apiResponse.data.comments!=0){
						score=apiResponse.data.score/apiResponse.data.comments;
					}else{
						score=0;
					}	
				}
				// Called in both branches so the pull indicator stops whether or not the load
				// worked.
				scrollView.onRefreshComplete();
			} else {
				scrollView.onRefreshComplete();
				ProgressHUD.showErrorMessage(this, "加载数据失败");
			}
			break;
		case "biz/tongji/money":
			if (apiResponse.message.equals("success")) {
				Log.e("++++++++++", "11111111");
				items = apiResponse.data.items;
				// Math.max keeps the start at 0 or more: with 30 items the loop reads indices 23
				// to 29, and with 4 items it reads all four. substring(5) drops the first five
				// characters of the date, and parseDouble throws on a non-numeric money string.
				for (int i = Math.max(0, items.size() - 7); i < items.size(); i++) {
					String label = items.get(i).date.substring(5);
					weekLabel.add(label);
					weekData.add(Double.parseDouble(items.get(i).money));
				}
				for (int i = 0; i < items.size(); i++) {
					String label = items.get(i).date.substring(5);
					monthLabel.add(label);
					monthData.add(Double.parseDouble(items.get(i).money));
				}
				context.setText("欢迎" + apiResponse.data.title + "您还有"
						+ apiResponse.data.order_pei_count + "个，订单待处理");
				Log.e("++++++++++", "monthLabel==" + monthLabel);
				Log.e("++++++++++", "monthData==" + monthData);
				Log.e("++++++++++", "weekLabel==" + weekLabel);

				// Global gets these same list objects, not copies.
				Global.monthLabel= monthLabel;
				Global.monthData = monthData;
				Global.weekLabel = weekLabel;
				Global.weekData = weekData;

				Global.total_money = apiResponse.data.total_money;
				Global.today_money = apiResponse.data.today_money;
				Global.week_money = apiResponse.data.week_money;
				Global.month_money = apiResponse.data.month_money;

			} else {
				Log.e("++++message++++", "message=" + apiResponse.message);
			}
			// Runs after either branch, so a failed statistics reply still ends the refresh
			// animation.
			scrollView.onRefreshComplete();
			break;
		case "biz/tongji/order":
			if (apiResponse.message.equals("success")) {
				orderItems = apiResponse.data.items;
				// Same seven-entry window as the money loop, with count parsed instead of money.
				for (int i = Math.max(0, orderItems.size() - 7); i < orderItems.size(); i++) {
					String label = orderItems.get(i).date.substring(5);
					orderWL.add(label);
					orderWD.add(Double.parseDouble(orderItems.get(i).count));
				}
				for (int i = 0; i < orderItems.size(); i++) {
					String label = orderItems.get(i).date.substring(5);
					orderML.add(label);
					orderMD.add(Double.parseDouble(orderItems.get(i).count));
				}

				Global.orderML = orderML;
				Global.orderMD = orderMD;
				Global.orderWL = orderWL;
				Global.orderWD = orderWD;
				Global.total_count = apiResponse.data.total_count;
				Global.today_count = apiResponse.data.today_count;
				Global.week_count = apiResponse.data.week_count;
				Global.month_count = apiResponse.data.month_count;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// Reached on a failed request for any url, so the toast and error HUD appear no matter
		// which request failed.
		scrollView.onRefreshComplete();
		Toast.makeText(getApplicationContext(), "获取商铺信息失败", Toast.LENGTH_SHORT)
				.show();
		ProgressHUD.showErrorMessage(this, "加载数据失败");
	}
	@Override
	public void onSucces(String url, StatsReq apiResponse) {
		
		switch (url) {
		case "biz/tongji/source":
			if (apiResponse.message.equals("success")) {
				
				// Counts arrive as strings. Weixin and wap are added together into one share, and
				// each share is rounded to a whole percent: android 30, ios 10, weixin 50 and wap
				// 10 give a total of 100 and stored values of 30, 10 and 60.
				Double android_count=Double.parseDouble(apiResponse.data.month_count.android_count);
				Double ios_count=Double.parseDouble(apiResponse.data.month_count.ios_count);
				Double weixin_count=Double.parseDouble(apiResponse.data.month_count.weixin_count);
				Double wap_count=Double.parseDouble(apiResponse.data.month_count.wap_count);
				
				Double tatal_count=android_count+ios_count+weixin_count+wap_count;
		

				Double  android_percent=android_count/tatal_count;
				Double  ios_percent=ios_count/tatal_count;
				Double  weixin_percent=(weixin_count+wap_count)/tatal_count;
						
				Global.android_percent_month=Math.round(android_percent*100);
				Global.ios_percent_month=Math.round(ios_percent*100);
				Global.weixin_percent_month=Math.round(weixin_percent*100);
				
				// The same calculation on the weekly counts, stored in the week fields.
				Double android_count_week=Double.parseDouble(apiResponse.data.week_count.android_count);
				Double ios_count_week=Double.parseDouble(apiResponse.data.week_count.ios_count);
				Double weixin_count_week=Double.parseDouble(apiResponse.data.week_count.weixin_count);
				Double wap_count_week=Double.parseDouble(apiResponse.data.week_count.wap_count);
				
				Double tatal_count_week=android_count_week+ios_count_week+weixin_count_week+wap_count_week;
		

				Double  android_percent_week=android_count_week/tatal_count_week;
				Double  ios_percent_week=ios_count_week/tatal_count_week;
				Double  weixin_percent_week=(weixin_count_week+wap_count_week)/tatal_count_week;
						
				Global.android_percent_week=Math.round(android_percent_week*100);
				Global.ios_percent_week=Math.round(ios_percent_week*100);
				Global.weixin_percent_week=Math.round(weixin_percent_week*100);

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Failures of the source request arrive here, and nothing is shown for them.
	 */
	@Override
	public void onFailure(String url) {
		
	}
	

	
	/**
	 * Registered in code, so messages arrive only while this activity is alive; priority 1000 and
	 * the action constant define the filter.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the shared action constant; tag and message are read from the KEY_TAG
			// and KEY_MESSAGE extras.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String tag = intent.getStringExtra(KEY_TAG);
				 sendNotification(tag, messge);
			}
		}
	}

	NotificationManager manager;

	private void sendNotification(String tag, String messge) {
		// Tapping the notification opens order management at status 0; CLEAR_TOP plus NEW_TASK
		// allow it to start from a notification and reuse an existing instance.
		Intent i = new Intent(getApplication(), OrderManageActivity.class);
		i.putExtra("status", 0);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker("新消息来啦");
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// Vibration is added only when Global.isVibrate is set; the sound always comes from the
		// raw resource named sound.
		if (Global.isVibrate) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/sound"));
		// The tag "new_order" gives the new-order title, and any other tag gives the reminder
		// title; messge is the count inserted in the text.
		if (tag.equals("new_order")) {
			builder.setContentTitle("您有新订单" + messge + "个，快来接单吧!");
		} else {
			builder.setContentTitle("您有新催单" + messge + "个，快来处理吧!");
		}
		builder.setContentIntent(contentIntent);
		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another.
		manager.notify(1, builder.build());
	}

	private MessageReceiver mMessageReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in init, which ran during onCreate, so the receiver is
		// always registered by this point.
		unregisterReceiver(mMessageReceiver);
	}

}
