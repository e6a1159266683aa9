package com.brivevel.waimai.biz;

import android.content.Context;

import com.brivevel.waimai.biz.model.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of Data rows. Subclasses draw the rows and keep their setdata's status.
 */
public abstract class BaseAdp extends ListAdp<Data> {

	protected int status;

	public BaseAdp(Context context) {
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

}
