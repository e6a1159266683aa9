/*
 * Each row is inflated once with its three text views cached in a ViewHolder tag; recycled rows
 * reuse the holder and are refilled from the Data at their position.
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
 * Money log. Each row shows what the entry is for, its amount and its time.
 */
public class CapitalAdapter extends BaseAdp {

	private LayoutInflater mInflater;

	public CapitalAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is left to recycle, so a new one is inflated and tagged.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_capital, null);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		holder.intro.setText(item.intro);
		holder.money.setText(item.money);
		// dateline goes through Utils.convertDate with a pattern of year, month, day, hours and
		// minutes.
		holder.time.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private final class ViewHolder {
		private TextView intro, money, time;
	}
}
