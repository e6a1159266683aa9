/*
 * Each row is inflated once and its single TextView stored directly as the tag, with no holder
 * class, then refilled with the string at its position.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.ListAdp;
import com.brivevel.waimai.biz.R;

/**
 * Drop-down list of plain texts, for Spinners and DropEditText. getItem gives the row's text.
 */
public class DropAdapter extends ListAdp<String> {

	private LayoutInflater mInflater;

	public DropAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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
		// A null datas list gives a count of 0 through ListAdp, so getView is not asked for rows
		// then.
		text.setText(datas.get(position));
		return convertView;
	}
}
