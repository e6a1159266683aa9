package com.brivevel.waimai.biz;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.brivevel.waimai.biz.model.StatsReq;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpOperation;
import com.brivevel.waimai.biz.untils.MyHttpCycleContext;

/**
 * Support FragmentActivity for screens that hold fragments. Default HTTP callbacks here do
 * nothing; subclasses override the ones they need. Tasks are grouped under one key per instance.
 */
public class BaseFragmentActivity extends FragmentActivity implements MyHttpCycleContext,
		HttpOperation {

	protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getHttpTaskKey() {
		return HTTP_TASK_KEY;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the tasks registered under this activity's key.
		HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {

	}

	@Override
	public void onFailureOperation(String url) {

	}

	@Override
	public void onSucces(String url, StatsReq apiResponse) {

	}

	@Override
	public void onFailure(String url) {

	}

}
