/*
 * Polls the server for order reminders each time a broadcast arrives and turns the reply into
 * in-app broadcasts. onReceive posts biz/order/tixing through HttpUtil with a dateline in seconds.
 * onSuccesOperation runs later, stores the returned dateline for the next poll and rebroadcasts
 * any nonzero new_order or cui_order count to MainActivity. The Context kept from onReceive is the
 * one that later callback uses to send. Failure and stats callbacks do nothing, so a failed poll
 * leaves dataline unchanged.
 */
package com.brivevel.waimai.biz.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.model.StatsReq;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpOperation;
import com.brivevel.waimai.biz.untils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BrivevelBroadcastReceiver extends BroadcastReceiver implements HttpCycleContext, HttpOperation {

    /**
     * Dateline sent with the next poll; set from the clock on the first broadcast, then from each
     * successful reply.
     */
    String dataline;
    String new_order;
    String cui_order;
    /**
     * Saved in onReceive because the HTTP callback has no Context of its own to send broadcasts
     * with.
     */
    Context context;


    public BrivevelBroadcastReceiver() {
        Log.e("BroadcastReceiver", "BrivevelBroadcastReceiver");
    }

    /**
     * Per instance: the first broadcast calls biz/order/tixing with the current time, and later
     * ones with the last dateline its reply gave, or that time again while no reply has given one.
     */
    boolean isFirst = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("广播接收", "BrivevelBroadcastReceiver");
        this.context = context;
        if (isFirst) {
            // Integer division turns milliseconds into whole seconds, e.g. 12345678 ms becomes
            // "12345".
            long time = System.currentTimeMillis() / 1000;
            String Time = time + "";
            Log.e("time = ", "time = " + Time);
            dataline = Time;
            requestRemind("biz/order/tixing", Time);
            isFirst = false;
        }else{
            requestRemind("biz/order/tixing", dataline);
        }
    }

    /**
     * Wraps the dateline as {"dateline": value} in the single data parameter; HttpUtil then adds
     * the shared client parameters and the API name.
     */
    private void requestRemind(String api, String dataline) {
        RequestParams params = new RequestParams(this);
        String data;
        JSONObject obj = new JSONObject();
        try {
            obj.put("dateline", dataline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = obj.toString();
        params.put("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public String getHttpTaskKey() {
        return null;
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the reminder endpoint is handled; replies for any other url fall through and are
        // ignored.
        switch (url) {
            case "biz/order/tixing":
                // A reply whose message is not "success" leaves all three fields unchanged, so the
                // next broadcast resends the same dateline.
                if (apiResponse.message.equals("success")) {
                    dataline = apiResponse.data.dateline;
                    new_order = apiResponse.data.new_order;
                    cui_order = apiResponse.data.cui_order;
                    Log.e("++++","cui_order="+cui_order);
                    Log.e("++++","new_order="+new_order);
                    // "0" means nothing new; any other count, e.g. "3", is broadcast under the tag
                    // "new_order" with "3" as the message.
                    if (!new_order.equals("0")) {
                        sendMessage(context, "new_order", new_order);
                    }
                    if (!cui_order.equals("0")) {
                        sendMessage(context, "cui_order", cui_order);
                    }
                }
                break;
        }
    }


    /**
     * Empty, so a failed request keeps the old dateline for the next try.
     */
    @Override
    public void onFailureOperation(String url) {

    }

    /**
     * This receiver never calls postSourse, so the stats callbacks stay empty.
     */
    @Override
    public void onSucces(String url, StatsReq apiResponse) {

    }

    @Override
    public void onFailure(String url) {

    }

    private void sendMessage(Context context, String Tag, String message) {
        // MainActivity's receiver listens for this action; the tag tells which count the message
        // carries.
        Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
        msgIntent.putExtra(MainActivity.KEY_TAG, Tag);
        // Delivered as an ordinary broadcast through the Context saved from the last onReceive.
        context.sendBroadcast(msgIntent);
    }

}
