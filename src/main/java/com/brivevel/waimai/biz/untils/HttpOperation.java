/*
 * Callbacks for HttpUtil: post reports through onSuccesOperation and onFailureOperation,
 * postSourse through onSucces and onFailure.
 */
package com.brivevel.waimai.biz.untils;

import com.brivevel.waimai.biz.model.StatsReq;

public interface HttpOperation {

    void onSuccesOperation(String url, ApiResponse apiResponse);

    void onFailureOperation(String url);

    void onSucces(String url,StatsReq apiResponse);

    void onFailure(String url);
}
