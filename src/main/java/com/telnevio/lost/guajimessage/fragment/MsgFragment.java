/*
 * Hosts the auto-reply settings: four checkboxes, each saved to preferences when it changes and
 * restored in onResume, plus an instructions dialog, a button to the pay screen and a banner ad. A
 * nested PhoneStateListener turns call-state changes into boolean flags. Four seconds after each
 * idle event, sendInfo compares those flags with the checkbox choices and may call sendMsg, which
 * texts the preference "msg" to the stored number. The flags and num are plain fields shared by
 * the listener callbacks and the delayed runnables. An eight-second reset reopens the once gate.
 */
package com.telnevio.lost.guajimessage.fragment;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.telnevio.lost.guajimessage.R;
import com.telnevio.lost.guajimessage.activity.PayActivity;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

public class MsgFragment extends Fragment {

    private static final String TAG = "MainActivity";
    private TelephonyManager mTelephonyManager;
    private SmsManager smsManager;
    /**
     * Destination for the reply, written on ringing and off-hook events. The reset in the idle
     * runnable does not clear it, so it carries over into later calls until one of those events
     * overwrites it.
     */
    private String num;
    private Button btn_pay;
    private FrameLayout fl_ad;
    private CheckBox cb_in;
    private CheckBox cb_out;
    private CheckBox cb_no;
    private CheckBox cb_only;
    private SharedPreferences spf;
    private TextView tv_read;
    /**
     * Call-state flags. The listener sets them, sendInfo reads them, and they are cleared once
     * sendInfo has run, whether or not a message went out.
     */
    private boolean outCall = false;
    private boolean ring = false;
    private boolean connect = false;
    private boolean weiJie = false;
    private boolean inCall = false;
    /**
     * Closes after the first delayed sendInfo runs. Any other send runnable that fires while it is
     * true is skipped, until an eight-second runnable sets it false again.
     */
    private boolean once = false;
    /**
     * Read only by the branch where in, out and no are all checked.
     */
    private boolean allCanSend = false;
    private SharedPreferenceHelper helper;
    private BannerView ad;
    private String phoneCode;
    private boolean isVip;
    private PendingIntent paIntent;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        fl_ad = (FrameLayout) view.findViewById(R.id.fl_ad_edit_msg);
        ad = new BannerView(getActivity(), ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        ad.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int i) {

            }

            @Override
            public void onADReceiv() {

            }
        });
        fl_ad.addView(ad);
        ad.loadAD();// 发起广告请求，收到广告数据后会展示数据
        smsManager = SmsManager.getDefault();//获取短信管理器
        cb_in = (CheckBox) view.findViewById(R.id.cb_in);
        cb_out = (CheckBox) view.findViewById(R.id.cb_out);
        cb_no = (CheckBox) view.findViewById(R.id.cb_no);
        cb_only = (CheckBox) view.findViewById(R.id.cb_only);
        tv_read = (TextView) view.findViewById(R.id.tv_readBefore);
        tv_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.read))
                        .setPositiveButton("朕知道了", null)
                        .show();
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PayActivity.class));
            }
        });
        helper = new SharedPreferenceHelper(getContext());
        spf = helper.getInstence();
        // Each checkbox commits its own key ("in", "out", "no", "only") synchronously, so the
        // value is stored before the listener returns. setChecked in onResume fires these
        // listeners only when the state actually changes, and they then write back the value just
        // read.
        cb_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("in", isChecked);

                edit.commit();
            }
        });
        cb_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("out", b);
                edit.commit();
            }
        });
        cb_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("no", isChecked);

                edit.commit();
            }
        });
        cb_only.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("only", isChecked);

                edit.commit();
            }
        });
    }

    protected void sendMsg(String num) {
        // 发送短信
        if (TextUtils.isEmpty(num)) return;// 没有号码可发
        String msg = spf.getString("msg", "您好，感谢您的致电，我们将竭诚为您服务。");// 要发送的消息
        // The empty broadcast intent is passed as the sent-status callback. The null delivery
        // argument means no delivery report is requested.
        paIntent = PendingIntent.getBroadcast(getActivity(), 0,
                new Intent(), 0);// 创建延期意图
        smsManager.sendTextMessage(num,// 发送给指定的电话号码
                null,// 发送消息的短信中心，一般不用设置
                msg,// 消息内容
                paIntent,// 延期意图
                null// 状态报告
        );
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The defaults are false, so on first launch every option is off and sendInfo sends
        // nothing.
        cb_in.setChecked(spf.getBoolean("in", false));
        cb_out.setChecked(spf.getBoolean("out", false));
        cb_no.setChecked(spf.getBoolean("no", false));
        cb_only.setChecked(spf.getBoolean("only", false));
    }

    /**
     * On idle, the flags from one call are sorted into a result. For example, an incoming call
     * left unanswered goes RINGING then IDLE and sets ring, then weiJie and inCall. An answered
     * incoming call goes RINGING, OFFHOOK, IDLE and sets only inCall. An outgoing call goes
     * OFFHOOK, IDLE and sets outCall.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            // state 当前状态 incomingNumber,貌似没有去电的API
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无任何状态
                    if (ring && !connect) {
                        weiJie = true;
                    }
                    if (!ring && connect) {// 拨打电话
                        outCall = true;
                    } else if (ring) {// 有电话进来
                        inCall = true;
                    }
                    // new Handler() binds to the Looper of the thread delivering this callback, so
                    // that thread must have one. Each idle event posts its own pair of runnables.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The flags are cleared only when the send actually runs. A skipped
                            // runnable leaves them alone, so they can carry into the next call's
                            // classification.
                            if (!once) {
                                sendInfo();
                                once = true;
                                allCanSend = false;
                                outCall = false;
                                inCall = false;
                                connect = false;
                                weiJie = false;
                                ring = false;
                            }

                        }
                    }, 4000);
                    // The reset is timed from this idle event rather than from the send. For
                    // example, with idle events at 0 s and 2 s, the send runs at 4 s, the 6 s
                    // runnable is skipped, and the gate reopens at 8 s.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            once = false;
                        }
                    }, 8000);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 电话进来的时候
                    // Reaching ringing or offhook is enough for the "all three options" case. num
                    // holds the number from the latest of these states, except that off-hook keeps
                    // the ringing number when it reports none.
                    allCanSend = true;
                    num = incomingNumber;
                    ring = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    allCanSend = true;
                    // For an outgoing call, whatever off-hook reports is taken, even an empty
                    // string. That overwrites the number from an earlier call, and sendMsg then
                    // returns without sending.
                    if (!ring || !TextUtils.isEmpty(incomingNumber)) {
                        num = incomingNumber;
                    }
                    connect = true;
                    break;

            }

        }
    }

    /**
     * Reads the live checkbox states, so the view must still exist. The first matching combination
     * decides: in+out+no sends after any ringing or off-hook; in+out sends on incoming or
     * outgoing; in+no and in alone send on incoming, which also covers unanswered calls because
     * inCall follows ring; out+no sends on outgoing or unanswered; no alone sends on unanswered;
     * out alone sends on outgoing. With none checked, nothing is sent.
     */
    private void sendInfo() {
        boolean in = cb_in.isChecked();
        boolean out = cb_out.isChecked();
        boolean no = cb_no.isChecked();
        boolean only = cb_no.isChecked();
        if (in && out && no) {
            if (allCanSend) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: 3");
            }
        } else if (in && out && !no) {
            if (inCall || outCall) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: in out");
            }

        } else if (in && no && !out) {
            if (inCall) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: in no");
            }

        } else if (out && no && !in) {
            if (outCall || weiJie) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: out no");
            }

        } else if (in && !no && !out) {
            if (inCall) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: in");
            }
        } else if (no && !in && !out) {
            if (weiJie) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: no");
            }
        } else if (out)
            if (outCall) {
                sendMsg(num);
                Log.d(TAG, "sendInfo: out");
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
