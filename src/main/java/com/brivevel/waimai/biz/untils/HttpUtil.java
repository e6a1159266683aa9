/*
 * Sends every API call as a POST to one base address. Both methods add the same client parameters,
 * taken from Global at call time, to the caller's RequestParams. They set API to the endpoint
 * name, so the server tells calls apart by that parameter and not by the URL. post expects an
 * ApiResponse and postSourse a StatsReq, and each reports back through its own pair of
 * HttpOperation callbacks, always passing the endpoint name as url.
 */
package com.brivevel.waimai.biz.untils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.model.StatsReq;

public class HttpUtil {
    /**
     * One client shared by both methods for the whole process.
     */
    private static  HttpRequest client = new HttpRequest();
    /**
     * Mutates the caller's params in place, e.g. post("biz/order/tixing", p, op) sends p plus
     * CLIENT_VAR, CITY_ID, CLIENT_API, TOKEN, CLIENT_OS and API=biz/order/tixing.
     */
    public static void post(final String url , RequestParams params, final HttpOperation operation) {
        //公共请求参数
        params.put("CLIENT_VAR", "1.0");
        params.put("CITY_ID", Global.city_id);
        params.put("CLIENT_API", Global.CUSTOM);
        params.put("TOKEN", Global.token);
        params.put("CLIENT_OS", Global.ANDROID);
        params.put("API", url);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<ApiResponse>() {
            @Override
            protected void onSuccess(ApiResponse apiResponse) {
                // The endpoint name, not the full address, goes back as url so callers can switch
                // on it.
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The error code and message are dropped; callers learn only which endpoint
                // failed.
                operation.onFailureOperation(url);
            }
        });
    }

    /**
     * Same parameters as post, but the reply is typed as StatsReq and reported through onSucces
     * and onFailure instead.
     */
    public static void postSourse(final String url , RequestParams params, final HttpOperation operation) {
        //公共请求参数
        params.put("CLIENT_VAR", "1.0");
        params.put("CITY_ID", Global.city_id);
        params.put("CLIENT_API", Global.CUSTOM);
        params.put("TOKEN", Global.token);
        params.put("CLIENT_OS", Global.ANDROID);
        params.put("API", url);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<StatsReq>() {
            @Override
            protected void onSuccess(StatsReq apiResponse) {
                operation.onSucces(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailure(url);
            }
        });
    }

}
