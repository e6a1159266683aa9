/*
 * Each row is inflated once with its four text views cached in a ViewHolder tag; recycled rows are
 * refilled from the Data at their position, with the time formatted by Utils.convertDate.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.Utils;

/**
 * One customer's orders. Each row shows the order id, amount, order time and status label.
 */
public class DetailAdapter extends BaseAdp {

	private LayoutInflater mInflater;

	public DetailAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_detail, null);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		// String.valueOf makes text of the value, so a numeric field never reaches setText(int),
		// which would treat it as a string resource id.
		holder.orderid.setText(String.valueOf(item.order_id));
		holder.amount.setText(String.valueOf(item.amount));
		// Formatted with a pattern of year, month, day, hours and minutes.
		holder.time.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
		holder.status.setText(item.order_status_label);
		return convertView;
	}

	private final class ViewHolder {
		private TextView orderid, amount, time, status;
	}
}
