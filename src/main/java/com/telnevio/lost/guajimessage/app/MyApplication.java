/*
 * Initializes the xUtils library at application start-up and registers MyBroadcastReceiver for the
 * system's once-a-minute TIME_TICK broadcast.
 */
package com.telnevio.lost.guajimessage.app;

import android.app.Application;
import android.content.IntentFilter;

import com.telnevio.lost.guajimessage.receiver.MyBroadcastReceiver;

import org.xutils.x;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
         x.Ext.init(this);

        // TIME_TICK is delivered only to receivers registered in code, so it is registered here,
        // once per process.
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
        MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver,filter);

    }
}
