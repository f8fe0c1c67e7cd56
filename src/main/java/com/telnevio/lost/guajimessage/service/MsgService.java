/*
 * Listens to call state and, a few seconds after a call ends, decides whether to text the caller a
 * saved message. The decision uses the flags set while the phone rang or was off-hook and the
 * saved "in", "out", "no" and "only" switches. The listener is registered in onCreate, onStart and
 * onBind. sendInfo reads the preferences into fields that sendMsg then uses, so sendMsg depends on
 * sendInfo running first. In "only" mode ContactModel keeps a per-number record that decides
 * whether a number is texted again. onStartCommand keeps the service in the foreground and sticky,
 * and onDestroy broadcasts the wake action.
 */
package com.telnevio.lost.guajimessage.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.entity.Contact;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

public class MsgService extends Service {
    private static final String TAG = MsgService.class.getSimpleName();
    private boolean allCanSend = false;
    private boolean outCall = false;
    private boolean ring = false;
    private boolean connect = false;
    /**
     * Set when a call rang but was never picked up.
     */
    private boolean weiJie = false;
    private boolean inCall = false;
    /**
     * Guards the delayed send so that several idle events within one 8-second window produce at
     * most one sendInfo.
     */
    private boolean once = false;
    private boolean in;
    private boolean out;
    private boolean no;
    private boolean only;
    private String num;
    private SmsManager smsManager;
    private PendingIntent paIntent;
    private TelephonyManager manager;
    private SharedPreferenceHelper helper;
    private SharedPreferences spf;
    private ContactModel model;
    private boolean isVip;
    private boolean sent = false;
    private final MyPhoneStateListener listener = new MyPhoneStateListener();
    /**
     * Shared by this service and WakeGrayInnerService, so both foreground calls use the same
     * notification id.
     */
    private static final int WAKE_SERVICE_ID = -1111;

    public MsgService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        smsManager = SmsManager.getDefault();
        manager = (TelephonyManager) getApplication().getSystemService(Service.TELEPHONY_SERVICE);
        helper = new SharedPreferenceHelper(this);
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        model = new ContactModel(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    // The call kind comes from the flags. Ringing with no off-hook sets both
                    // weiJie and inCall. Off-hook with no ringing sets outCall. Ringing followed
                    // by off-hook sets only inCall.
                    if (ring && !connect) {
                        weiJie = true;
                    }
                    if (!ring && connect) {
                        outCall = true;
                    } else if (ring) {
                        inCall = true;
                    }
                    // The Handler takes the looper of the thread that delivers this callback. Both
                    // delayed tasks run there, so they don't race with the flag updates.
                    Handler handler = new Handler();
                    // The 4-second delay lets the idle state settle before the flags are read. The
                    // reset task at 8 seconds then reopens the once guard for the next call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!once) {
                                sendInfo();
                                once = true;
                                // Sent or not, this call is settled, so the next one starts clean.
                                allCanSend = false;
                                outCall = false;
                                inCall = false;
                                connect = false;
                                weiJie = false;
                                ring = false;
                            }
                        }
                    }, 4000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            once = false;
                        }
                    }, 8000);
                    break;
                // Ringing and off-hook both record the number and allow sending; off-hook keeps the
                // ringing number when it reports none. Which state was seen decides the call kind.
                case TelephonyManager.CALL_STATE_RINGING://响铃
                    allCanSend = true;
                    num = incomingNumber;
                    ring = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话
                    allCanSend = true;
                    // Example: a ring from 13812345678, then off-hook with an empty number, keeps
                    // 13812345678. An outgoing call, where no ring was seen, always takes the
                    // off-hook number.
                    if (!ring || !TextUtils.isEmpty(incomingNumber)) {
                        num = incomingNumber;
                    }
                    connect = true;
                    break;

            }

        }
    }

    private void sendInfo() {

        // The switches are read again on each call, so a changed setting takes effect on the next
        // hang-up without restarting the service.
        spf = helper.getInstence();
        in = spf.getBoolean("in", false);
        out = spf.getBoolean("out", false);
        no = spf.getBoolean("no", false);
        only = spf.getBoolean("only", false);
        isVip = spf.getBoolean("isVip",false);
        // Each branch maps one combination of the in, out and no switches to the call kinds that
        // qualify. For example, out alone reaches the last branch and texts only when outCall is
        // set. With in and no set, a missed incoming call qualifies because it also sets inCall.
        // When none of the three switches is on, no branch sends.
        if (in && out && no) {
            if (allCanSend) {
                sendMsg(num);
            }
        } else if (in && out && !no) {
            if (inCall || outCall) {
                sendMsg(num);
            }
        } else if (in && no && !out) {
            if (inCall) {
                sendMsg(num);
            }
        } else if (out && no && !in) {
            if (outCall || weiJie) {
                sendMsg(num);
            }
        } else if (in && !no && !out) {
            if (inCall) {
                sendMsg(num);
            }
        } else if (no && !in && !out) {
            if (weiJie) {
                sendMsg(num);
            }
        } else if (out) {
            if (outCall) {
                sendMsg(num);
            }
        }
    }

    /**
     * The call flags are cleared by the listener once sendInfo has run, sent or not.
     */
    protected void sendMsg(String str) {
        // Falls back to the built-in greeting when no message has been saved under "msg".
        String msg = spf.getString("msg", "您好，感谢您的致电，我们将竭诚为您服务。");

        if (only) {
            // A number not yet stored is added and treated as not yet texted. A stored contact
            // whose getCall() is 1 counts as already texted and is skipped.
            Contact contact = model.doCheck(num);
            if (contact == null) {
                model.doAdd(num);
                sent = false;
            } else {
                if(contact.getCall()==1){
                    sent = true;
                }else {
                    sent =false;
                }
            }
            if (checkNum(num)) {
                if (!sent) {
                    // Request code 0 and an empty Intent mean the sent callback carries no data;
                    // delivery is not tracked.
                    paIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0);
                    smsManager.sendTextMessage(num, null, msg, paIntent, null);
                    Toast.makeText(MsgService.this, num, Toast.LENGTH_SHORT).show();
                    // The record is updated after a send so that later calls from this number find
                    // getCall() and skip it.
                    model.upDate(num);
                    sent = true;
                } else {
                    Toast.makeText(MsgService.this, "今天已经发送", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MsgService.this, "检测到非手机号码 已忽略", Toast.LENGTH_SHORT).show();
            }


        } else {
            // Without "only", every qualifying call that passes checkNum is texted, even repeats
            // from the same number.
            if (checkNum(num)) {
                paIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0);
                smsManager.sendTextMessage(num, null, msg, paIntent, null);
                Toast.makeText(MsgService.this, num, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(MsgService.this, "检测到非手机号码 已忽略", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "WakeNotifyService->onStartCommand");

        // Below API 18 the service enters the foreground directly. From 18 on, it first starts
        // WakeGrayInnerService, which goes foreground under the same id and then stops itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(WAKE_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, WakeGrayInnerService.class);
            startService(innerIntent);
            startForeground(WAKE_SERVICE_ID, new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // registers the listener again.
        return START_STICKY;
    }

    public boolean checkNum(String num) {
        String telRegex = "[1][35874]\\d{9}";//"[1]"代表第1位为数字1，"[35874]"代表第二位可以为3、5、8、7、4中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches needs the whole string to fit. "13812345678" (11 digits) passes, while
        // "+8613812345678" and "02112345678" fail, so landlines and numbers with a country prefix
        // are not texted.
        if (TextUtils.isEmpty(num)) return false;
        else return num.matches(telRegex);
    }

    /**
     * 手机系统版本18及以上时启动的InnerService
     */
    public static class WakeGrayInnerService extends Service {

        @Override
        public void onCreate() {
            Log.i(TAG, "InnerSxervice -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            // Takes the same WAKE_SERVICE_ID as MsgService and then stops at once, so it lives
            // only for this one start.
            startForeground(WAKE_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Throwing here means the service can be started but never bound.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        // Registered with the same listener object used in onCreate, so passing LISTEN_NONE
        // removes those updates.
        manager.listen(listener, PhoneStateListener.LISTEN_NONE);
        stopForeground(true);
        // MyBroadcastReceiver handles this action by starting MsgService again.
        Intent intent = new Intent("com.dwd.service.run.action");
        sendBroadcast(intent);
        super.onDestroy();
    }
}
