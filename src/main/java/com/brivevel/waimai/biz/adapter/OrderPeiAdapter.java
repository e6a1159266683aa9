package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.fragment.OrderPeiFragment;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for orders in delivery. A single pei_order button shows a label and action chosen
 * from pei_type and order_status.
 */
public class OrderPeiAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public OrderPeiAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the whole list and status and redraws every row. The list is used by reference.
	 */
	public void setdata(List<Data> datas, int status) {
		this.status = status;
		this.datas = datas;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_pei_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.userphone = (TextView) convertView.findViewById(R.id.userphone);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.order_time = (TextView) convertView.findViewById(R.id.ordertime);
			holder.sendto_time = (TextView) convertView.findViewById(R.id.sendto_time);
			holder.order_content = (TextView) convertView.findViewById(R.id.order_content);
			holder.order_address = (TextView) convertView.findViewById(R.id.order_address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.pei_order = (TextView) convertView.findViewById(R.id.pei_order);

			holder.already_order_layout = (RelativeLayout) convertView.findViewById(R.id.already_order_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Data item = datas.get(position);
		holder.username.setText(item.contact);
		holder.userphone.setText(item.mobile);
		holder.orderid.setText(Integer.toString(item.order_id));
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm");
		holder.order_time.setText(time + "下单");
		holder.order_content.setText(item.note);
		holder.order_address.setText(item.addr);
		String distance = Utils.getShortDistance(item.lat, item.lng, Global.latitude, Global.longitude);
		holder.distance.setText(distance);

		// Button states: pei_type "0" with status 1 or 2 posts biz/order/pei. Type "1" with status
		// 1 or 2 and staff_id 0 posts biz/order/qiang. Type "0" with status 3 posts
		// biz/order/delivered. Every other case gets a gray, inactive label. pei_type must be
		// non-null, because equals is called on it.
		if (item.pei_type.equals("0") && (item.order_status == 1 || item.order_status == 2)) {
			holder.pei_order.setText("待配送");
			holder.pei_order.setBackgroundResource(R.drawable.orange_btn_bg);
			// Padding is set after the background because setting a background resource applies
			// the drawable's own padding. The values are raw pixels: 30 on the sides, 20 at top
			// and bottom.
			holder.pei_order.setPadding(30, 20, 30, 20);
			holder.pei_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.position = position;
					// The fragment's static instance is both the request owner and the response
					// receiver, so it must exist at click time. A failed put is only printed and
					// the request is still sent.
					RequestParams params = new RequestParams(OrderPeiFragment.instance);
					JSONObject obj = new JSONObject();
					try {
						obj.put("order_id", item.order_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data = obj.toString();
					params.put("data", data);
					HttpUtil.post("biz/order/pei", params, OrderPeiFragment.instance);

				}
			});
		} else if (item.pei_type.equals("1") && (item.order_status == 1 || item.order_status == 2) && item.staff_id == 0) {
			holder.pei_order.setText("自己送");
			holder.pei_order.setBackgroundResource(R.drawable.orange_btn_bg);
			holder.pei_order.setPadding(30, 20, 30, 20);
			holder.pei_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.position = position;
					RequestParams params = new RequestParams(OrderPeiFragment.instance);
					JSONObject obj = new JSONObject();
					try {
						obj.put("order_id", item.order_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data = obj.toString();
					params.put("data", data);
					HttpUtil.post("biz/order/qiang", params, OrderPeiFragment.instance);
				}
			});
		} else if (item.pei_type.equals("0") && item.order_status == 3) {
			holder.pei_order.setText("已送达");
			holder.pei_order.setBackgroundResource(R.drawable.orange_btn_bg);
			holder.pei_order.setPadding(30, 20, 30, 20);
			holder.pei_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.position = position;
					RequestParams params = new RequestParams(OrderPeiFragment.instance);
					JSONObject obj = new JSONObject();
					try {
						obj.put("order_id", item.order_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data = obj.toString();
					params.put("data", data);
					HttpUtil.post("biz/order/delivered", params, OrderPeiFragment.instance);
				}
			});
		} else {
			holder.pei_order.setBackgroundResource(R.drawable.gray_btn);
			// The label comes straight from the server-provided order_status_label.
			holder.pei_order.setText(item.order_status_label);
			holder.pei_order.setPadding(30, 20, 30, 20);
			// a recycled row may still carry another order's action
			holder.pei_order.setOnClickListener(null);
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView username, userphone, orderid, order_time,sendto_time, order_content, order_address, distance;
		private TextView wait_order, giveup_order, get_order, zi_pei_order, end_pei_order, pei_order;
		private RelativeLayout wait_order_layout, end_order_layout, already_order_layout;
	}

}
