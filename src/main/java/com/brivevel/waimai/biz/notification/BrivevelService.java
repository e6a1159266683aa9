package com.brivevel.waimai.biz.notification;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

/**
 * New order reminder. While it runs it keeps one BrivevelBroadcastReceiver registered and
 * broadcasts to it every INTERVAL ms, first at once, so the receiver polls the server for new and
 * urged orders.
 */
public class BrivevelService extends Service {

    public static final String ACTION_TIXING = "com.brivevel.waimai.biz.ACTION_TIXING";
    private static final long INTERVAL = 10 * 1000;

    private BrivevelBroadcastReceiver receiver;
    private Handler handler = new Handler();

    private Runnable tixing = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(ACTION_TIXING));
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BrivevelBroadcastReceiver();
        registerReceiver(receiver, new IntentFilter(ACTION_TIXING));
        handler.post(tixing);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tixing);
        unregisterReceiver(receiver);
    }
}
