package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Review photos in a grid. Each cell loads the stored file name from Api.IMAGE_ADDRESS; clicks
 * are handled by the grid's owner.
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> datas = new ArrayList<String>();

	public GridViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(ArrayList<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_grid_image, null);
			image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + datas.get(position), image);
		return convertView;
	}
}
