package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.brivevel.waimai.biz.ListAdp;
import com.brivevel.waimai.biz.R;

/**
 * Bluetooth device list. Each row shows a device name and, when an address list runs in parallel
 * with the names, the address of the same index. A row with no address (the "none paired" line,
 * or a list given no addresses) shows the name alone.
 */
public class PairAdapter extends ListAdp<String> {

	private LayoutInflater mInflater;
	private List<String> addresses;

	public PairAdapter(Context context, List<String> names) {
		mInflater = LayoutInflater.from(context);
		this.datas = names;
	}

	public void setPairAddress(List<String> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pair, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position));
		if (addresses != null && position < addresses.size()) {
			holder.address.setText(addresses.get(position));
			holder.address.setVisibility(View.VISIBLE);
		} else {
			holder.address.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView name, address;
	}
}
