/*
 * Each row is inflated once with its two text views cached in a ViewHolder tag; recycled rows are
 * refilled from the Logs entry at their position.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.ListAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Logs;
import com.brivevel.waimai.biz.untils.Utils;

/**
 * Log of one order. Each row shows the log text and its time.
 */
public class OrderLogAdapter extends ListAdp<Logs> {

	private LayoutInflater mInflater;

	public OrderLogAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and tagged.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_log, null);
			holder.log = (TextView) convertView.findViewById(R.id.log);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Logs item = datas.get(position);
		holder.log.setText(item.log);
		// dateline goes through Utils.convertDate with a pattern of year, month, day, hours and
		// minutes, the same one the money log and order adapters use.
		holder.time.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private final class ViewHolder {
		private TextView log, time;
	}
}
