package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.GoodsDetailActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Product list adapter. Each row shows the photo, title and price, an edit icon that opens
 * GoodsDetailActivity on the product, and a selection mark backed by boolList.
 */
public class ArraysAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private boolean visflag;
	private List<Boolean> boolList;

	public ArraysAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * boolList runs parallel to datas (same size and order); visflag shows or hides the
	 * selection marks of every row.
	 */
	public void setdata(List<Data> datas, List<Boolean> boolList, boolean visflag) {
		this.visflag = visflag;
		this.boolList = boolList;
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the marks toggle, so callers see each toggle.
	 */
	public List<Boolean> getdata() {
		return boolList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_arrays, null);
			holder.ceb = (ImageView) convertView.findViewById(R.id.check);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Data item = datas.get(position);

		ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + item.photo, holder.photo);
		holder.title.setText(item.title);
		holder.price.setText(item.price);
		// INVISIBLE keeps the mark's space, so rows do not shift when edit mode changes.
		holder.ceb.setVisibility(visflag ? View.VISIBLE : View.INVISIBLE);
		holder.ceb.setBackgroundResource(boolList.get(position)
				? R.mipmap.chooseclick : R.mipmap.choosedefault);
		holder.ceb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolList.set(position, !boolList.get(position));
				notifyDataSetChanged();
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("type", "edt");
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				// The adapter is given the application context, which needs a new task to start
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		private ImageView ceb, photo, image;
		private TextView title, price;
	}
}
