/*
 * Each row is inflated once with its three text views cached in a ViewHolder tag; recycled rows
 * are refilled from the Products entry at their position.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.ListAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Products;

/**
 * Product lines of one order. Each row shows the product name, its quantity and its price.
 */
public class OrderProductAdapter extends ListAdp<Products> {

	private LayoutInflater mInflater;

	public OrderProductAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_product, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Products item = datas.get(position);
		holder.name.setText(item.product_name);
		// String concatenation turns the quantity into text with an x before it, so a quantity of
		// 3 shows as x3.
		holder.number.setText("x" + item.product_number);
		// The price is set as held, with no formatting added here.
		holder.price.setText(item.product_price);
		return convertView;
	}

	private final class ViewHolder {
		private TextView name, number, price;
	}
}
