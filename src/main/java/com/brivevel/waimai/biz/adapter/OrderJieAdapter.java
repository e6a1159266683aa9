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
import com.brivevel.waimai.biz.fragment.OrderJieFragment;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for orders waiting to be accepted. Each row can accept or cancel its order.
 */
public class OrderJieAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;

	private ViewHolder holder;

	public OrderJieAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up the child views only for a new row. Recycled rows reuse the holder
		// kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_jie_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.userphone = (TextView) convertView.findViewById(R.id.userphone);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.order_time = (TextView) convertView.findViewById(R.id.ordertime);
			holder.sendto_time = (TextView) convertView.findViewById(R.id.sendto_time);
			holder.order_content = (TextView) convertView.findViewById(R.id.order_content);
			holder.order_address = (TextView) convertView.findViewById(R.id.order_address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.wait_order = (TextView) convertView.findViewById(R.id.wait_order);
			holder.giveup_order = (TextView) convertView.findViewById(R.id.giveup_order);
			holder.get_order = (TextView) convertView.findViewById(R.id.get_order);
			holder.wait_order_layout = (RelativeLayout) convertView.findViewById(R.id.wait_order_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Data item = datas.get(position);
		holder.username.setText(item.contact);
		holder.userphone.setText(item.mobile);
		holder.orderid.setText(Integer.toString(item.order_id));
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm");
		holder.order_time.setText(time+"下单");
		String distance = Utils.getShortDistance(item.lat, item.lng, Global.latitude, Global.longitude);
		holder.distance.setText(distance);
		holder.order_content.setText(item.note);
		holder.order_address.setText(item.addr);

		// Both listeners are replaced on every bind, so a recycled row always acts on the order
		// currently shown.
		holder.get_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row index is stored globally before the request is sent. It describes the
				// last clicked row, not the request's own order.
				Global.position = position;
				// The fragment's static instance serves both as the request owner and as the
				// receiver passed to HttpUtil.post, so that fragment must exist when the button is
				// clicked.
				RequestParams params = new RequestParams(OrderJieFragment.instance);
				JSONObject obj = new JSONObject();
				// If a put fails, the error is only printed and the request still goes out with
				// the fields added so far.
				try {
					obj.put("order_id", item.order_id);
					obj.put("pei_type", Global.pei_type);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The server receives one form field "data" holding the JSON text, for example
				// {"order_id":12,"pei_type":...}.
				String data = obj.toString();
				params.put("data", data);
				HttpUtil.post("biz/order/jiedan", params, OrderJieFragment.instance);

			}
		});

		holder.giveup_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.position = position;
				RequestParams params = new RequestParams(OrderJieFragment.instance);
				JSONObject obj = new JSONObject();
				try {
					obj.put("order_id", item.order_id);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = obj.toString();
				params.put("data", data);
				HttpUtil.post("biz/order/cancel", params, OrderJieFragment.instance);
			}
		});

		return convertView;
	}

	private final class ViewHolder {
		private TextView username, userphone, orderid, order_time,sendto_time, order_content, order_address, distance;
		private TextView wait_order, giveup_order, get_order;
		private RelativeLayout wait_order_layout, end_order_layout, already_order_layout;
	}

}
