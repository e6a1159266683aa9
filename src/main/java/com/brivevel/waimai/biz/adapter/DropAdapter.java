package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.biz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of plain texts, for Spinners and DropEditText. getItem gives the row's text.
 */
public class DropAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> datas = new ArrayList<String>();

	public DropAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, so positions index into the caller's list.
	 */
	public void setDatas(List<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_drop, null);
			text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(datas.get(position));
		return convertView;
	}
}
