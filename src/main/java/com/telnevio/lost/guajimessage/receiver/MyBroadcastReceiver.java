/*
 * Reacts to broadcasts. A date change calls reset on the contact store. Either of the two wake
 * actions starts MsgService. Each minute tick lists the running services and starts MsgService
 * only when none has its class name. MsgService's onDestroy sends the "com.dwd.service.run.action"
 * broadcast, so a destroyed service is started again through this receiver.
 */
package com.telnevio.lost.guajimessage.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.service.MsgService;

public class MyBroadcastReceiver extends BroadcastReceiver {

    public static final String GRAY_WAKE_ACTION = "com.wake.gray";
    private static final String TAG = "MyBroadcastReceiver";
    private ContactModel model;
    private boolean isRunning = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A new ContactModel is built on every broadcast; nothing is kept between deliveries.
        model = new ContactModel(context);
        if (intent.getAction().equals("android.intent.action.DATE_CHANGED")) {
            model.reset();
        }
        if (intent.getAction().equals(GRAY_WAKE_ACTION)) {
            Intent service = new Intent(context, MsgService.class);
            context.startService(service);
        }
        if (intent.getAction().equals("com.dwd.service.run.action")) {
            Intent service = new Intent(context, MsgService.class);
            context.startService(service);
        }
        if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Cleared before each scan so that a result from an earlier tick can't hide a stopped
            // service.
            isRunning = false;
            // Integer.MAX_VALUE asks for every running service, so the match can't be missed
            // because of a short list.
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.telnevio.lost.guajimessage.service.MsgService".equals(info.service.getClassName())) {
                    isRunning = true;
                }
            }
            if (!isRunning) {
                Intent i = new Intent(context, MsgService.class);
                context.startService(i);
            }
        }


    }
}
