/*
 * Binds order rows showing the contact name, phone, order id, order time with a suffix, note and
 * address. setdata swaps in a new list, stores a status value in the inherited field, and
 * refreshes the list, while getView builds each row from that list.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.Utils;

import java.util.List;

public class OrderAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public OrderAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show up after the next refresh.
	 */
	public void setdata(List<Data> datas, int status) {
		this.status = status;
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local holder, not the field, is what the row uses.
		ViewHolder holder;

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.userphone = (TextView) convertView
					.findViewById(R.id.userphone);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.ordertime);
			holder.sendto_time = (TextView) convertView
					.findViewById(R.id.sendto_time);
			holder.order_content = (TextView) convertView
					.findViewById(R.id.order_content);
			holder.order_address = (TextView) convertView
					.findViewById(R.id.order_address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);

			holder.wait_order = (TextView) convertView
					.findViewById(R.id.wait_order);
			holder.giveup_order = (TextView) convertView
					.findViewById(R.id.giveup_order);
			holder.get_order = (TextView) convertView
					.findViewById(R.id.get_order);
			holder.wait_order_layout = (RelativeLayout) convertView
					.findViewById(R.id.wait_order_layout);
			holder.already_order_layout = (RelativeLayout) convertView
					.findViewById(R.id.already_order_layout);
			holder.end_order_layout = (RelativeLayout) convertView
					.findViewById(R.id.end_order_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Data item = datas.get(position);

		holder.username.setText(item.contact);
		holder.userphone.setText(item.mobile);
		// order_id is an int, and String.valueOf is needed because setText with an int argument
		// would look it up as a resource id.
		holder.orderid.setText(String.valueOf(item.order_id));
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm");
		// The formatted time gets a fixed suffix appended directly, with no separator.
		holder.order_time.setText(time + "下单");
		holder.order_content.setText(item.note);
		holder.order_address.setText(item.addr);
		return convertView;
	}

	private final class ViewHolder {

		private TextView username, userphone, orderid, order_time, order_content;
		private TextView sendto_time, order_address, distance, wait_order,
				giveup_order, get_order;
		private RelativeLayout wait_order_layout, already_order_layout,
				end_order_layout;
	}
	

}
