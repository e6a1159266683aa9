package com.brivevel.waimai.biz;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of rows of one type. Subclasses draw the rows. The list handed to setDatas
 * is kept by reference, so callers may change it and notify; with no list held the count is 0.
 */
public abstract class ListAdp<T> extends BaseAdapter {

	protected List<T> datas;

	public void setDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
