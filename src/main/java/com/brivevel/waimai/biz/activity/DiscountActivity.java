/*
 * Edits a shop's discount settings: an online-pay flag, a first-order amount and a list of rows
 * that pair an order amount with a discount. Each row is a fresh copy of the hello layout added to
 * the container lin, either by the add button or from the biz/info reply, and each row's delete
 * icon removes only that row. Turning the second toggle off hides the discount section and clears
 * all rows. On submit the rows are joined into one string and posted to biz/shop/youhui along with
 * the flag and the first-order amount. A success reply closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends BaseActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;
	private ToggleButton mTogBtn, mTogBtn2;
	private Button button;
	private EditText neworder;
	private LinearLayout youhuilay;
	/**
	 * 1 while the first toggle is checked and 0 otherwise; it starts at 0 and is set only by the
	 * toggle's listener.
	 */
	private int online_pay;
	private LinearLayout lin = null;  
	LayoutInflater inflater;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		init();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("优惠活动");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		neworder = (EditText) findViewById(R.id.neworder);
		youhuilay = (LinearLayout) findViewById(R.id.youhuilay);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		// 绑定Switch切换监听事件
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					online_pay = 1;
				} else {
					online_pay = 0;
				}
			}
		});
		mTogBtn2 = (ToggleButton) findViewById(R.id.mTogBtn2);
		mTogBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					youhuilay.setVisibility(View.VISIBLE);
				} else {
					youhuilay.setVisibility(View.GONE);
					// Clearing the rows here means a submit made after switching off sends no
					// discount pairs.
					lin.removeAllViews();
				}
			}
		});


		Button btn = (Button) findViewById(R.id.Button01);  
        inflater = LayoutInflater.from(this);  
        lin = (LinearLayout) findViewById(R.id.LinearLayout01);  
          
        btn.setOnClickListener(new View.OnClickListener() {  
  
            public void onClick(View v) {  
                // Inflating with a null parent gives a detached row; the view with id layout is
                // the one added to lin, and the delete icon is looked up in that view's first
                // child.
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hello, null).findViewById(R.id.layout);  
                LinearLayout child = (LinearLayout) layout.getChildAt(0);  
                ImageView deleteBtn = (ImageView) child.findViewById(R.id.delete);  
                deleteBtn.setOnClickListener(new View.OnClickListener() {  
                    public void onClick(View v) {  
                        // Each listener holds its own row's layout, so a tap removes only that row
                        // and leaves the others in place.
                        lin.removeView(layout);  
                    }  
                });  
                lin.addView(layout);
            }  
        });  
		request("biz/info");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button:
			getdiscount();
			break;
		default:
			break;
		}
	}
	private void getdiscount() {
		// The string starts with a comma, and each row adds "order:discount,". Rows 20/5 and 50/12
		// give ",20:5,50:12," and no rows give ",".
		String orderYouhui = ",";
		Map<Integer, String> orderAmounts = new HashMap<Integer, String>();
	    Map<Integer, String> youhuiAmounts = new HashMap<Integer, String>();
	    // Rows are read in their on-screen order, so that order decides the order of the pairs in
	    // the string.
	    for (int i = 0; i < lin.getChildCount(); i++) {
	        LinearLayout item = (LinearLayout) lin.getChildAt(i);

	        // A row with empty fields still adds ":," to the string; nothing is skipped.
	        EditText editText1 = (EditText) item.findViewById(R.id.edittext1);
	        EditText editText2 = (EditText) item.findViewById(R.id.edittext2);

	        orderAmounts.put(i, editText1.getText().toString().trim());
	        youhuiAmounts.put(i, editText2.getText().toString().trim());
	        String s1 = editText1.getText().toString().trim()+":"+editText2.getText().toString().trim()+",";
	        orderYouhui=orderYouhui+s1;
	    }
	    System.out.println(orderYouhui.trim());
	    System.out.println(orderAmounts);
        System.out.println(youhuiAmounts);
        String first_amount = neworder.getText().toString().trim();
		request("biz/shop/youhui",first_amount,orderYouhui);
	}

	private void request(String api,String first_amount,String order_youhui) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			// Sent as the int 0 or 1 and not as text, unlike the other two values, which are
			// strings.
			obj.put("online_pay", online_pay);
			obj.put("first_amount", first_amount);
			obj.put("order_youhui", order_youhui);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api, params, this);
	}
	private void request(String api) {
		RequestParams params = new RequestParams(this);
		HttpUtil.post(api, params, this);
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "biz/info":
			if (apiResponse.message.equals("success")) {
				 Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
				 // Only a value of 1 checks the toggle, and that fires its listener, which sets
				 // online_pay to 1; any other value leaves the toggle unchecked.
				 if (apiResponse.data.online_pay == 1) {
					 mTogBtn.setChecked(true);
					}
				 neworder.setText(apiResponse.data.first_amount);
				 // Checking this toggle fires its listener, which shows youhuilay before the
				 // loaded rows are added.
				 if (apiResponse.data.order_youhui_list.size()>0) {
					 mTogBtn2.setChecked(true); 
				 }
				 // Rows from the reply are appended after any rows already in lin; none are
				 // cleared first.
				 for (int i = 0; i < apiResponse.data.order_youhui_list.size(); i++) {
					 final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hello, null).findViewById(R.id.layout);  
	                 LinearLayout child = (LinearLayout) layout.getChildAt(0);  
	                 EditText editText1 = (EditText) child.findViewById(R.id.edittext1);
	                 EditText editText2 = (EditText) child.findViewById(R.id.edittext2);
	                 editText1.setText(apiResponse.data.order_youhui_list.get(i).order_amount);
	                 editText2.setText(apiResponse.data.order_youhui_list.get(i).youhui_amount);
	                 ImageView deleteBtn = (ImageView) child.findViewById(R.id.delete);  
	                 deleteBtn.setOnClickListener(new View.OnClickListener() {  
	                     public void onClick(View v) {  
	                         lin.removeView(layout);  
	                     }  
	                 });  
	                 lin.addView(layout);
				}
			}
			break;
        case "biz/shop/youhui":
            if (apiResponse.message.equals("success")) {
                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
			     finish();
            }
            break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url) {
		Toast.makeText(getApplicationContext(), url+"失败", Toast.LENGTH_SHORT).show();
	}
}
