/*
 * Extends the HTTP library's cycle context with access to an Android Context.
 */
package com.brivevel.waimai.biz.untils;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
    public Context getContext();
}
