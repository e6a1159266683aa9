/*
 * The constructor keeps two parallel arrays, and getView inflates each cell once, caches its views
 * in a ViewHolder tag and fills them from the entries at the cell's index.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.biz.R;

/**
 * Home screen grid. Each cell shows the icon of its index above the name of the same index.
 */
public class HomeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] icons;
	private String[] names;

	public HomeAdapter(Context context, int[] icons, String[] names) {
		mInflater = LayoutInflater.from(context);
		this.icons = icons;
		this.names = names;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so icons must be at least as long; a shorter icons
		// array throws ArrayIndexOutOfBoundsException in getView.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the cell's name, not its icon.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_home, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// icons holds drawable resource ids, set straight on the view.
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(names[position]);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView name;
	}
}
