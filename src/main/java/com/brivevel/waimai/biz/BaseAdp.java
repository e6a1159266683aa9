package com.brivevel.waimai.biz;

import android.content.Context;
import android.widget.BaseAdapter;

import com.brivevel.waimai.biz.model.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of Data rows. Subclasses draw the rows; status is theirs to read. The list
 * handed to setDatas is kept by reference, so callers may change it and notify.
 */
public abstract class BaseAdp extends BaseAdapter {

	protected List<Data> datas;
	protected int status;

	public BaseAdp(Context context) {
	}

	public void setDatas(List<Data> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Adds the rows after those held; with no list held yet, it starts a new one.
	 */
	public void appendDatas(List<Data> datas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Data>();
		}
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
