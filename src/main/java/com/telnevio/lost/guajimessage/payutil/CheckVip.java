package com.telnevio.lost.guajimessage.payutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevio.lost.guajimessage.util.HttpUtil;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Purchase check. The pay server answers CHECK_URL + IMEI with the code it holds for this device,
 * empty when it has not paid. The answer is kept as "isVip"; the views follow the stored value at
 * once and the server's answer when it comes. A failed request changes nothing.
 */
public class CheckVip {
    private SharedPreferences spf;
    private String imei;

    public CheckVip(Context context) {
        spf = new SharedPreferenceHelper(context).getInstence();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = manager.getDeviceId();
    }

    /**
     * Only a VIP may write his own text: otherwise the editor is emptied and disabled.
     */
    public void doCheckMsg(final EditText et_content) {
        showMsg(et_content);
        doCheck(new Runnable() {
            @Override
            public void run() {
                showMsg(et_content);
            }
        });
    }

    public void doCheckContent(final String text, final TextView tv_msg) {
        showContent(text, tv_msg);
        doCheck(new Runnable() {
            @Override
            public void run() {
                showContent(text, tv_msg);
            }
        });
    }

    private void showMsg(EditText et_content) {
        boolean isVip = spf.getBoolean("isVip", false);
        et_content.setEnabled(isVip);
        et_content.setText(isVip ? spf.getString("msg", "") : "");
        if (!isVip) {
            et_content.setHint("自定义短信内容需开通VIP");
        }
    }

    private void showContent(String text, TextView tv_msg) {
        if (spf.getBoolean("isVip", false)) {
            tv_msg.setText(text);
        } else {
            tv_msg.setText(text + "\n修改短信内容需开通VIP");
        }
    }

    private void doCheck(final Runnable show) {
        x.http().get(new RequestParams(HttpUtil.CHECK_URL + imei), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                boolean isVip = !TextUtils.isEmpty(result);
                // Redrawn only when the answer differs, so text being typed is not replaced.
                boolean changed = isVip != spf.getBoolean("isVip", false);
                spf.edit().putBoolean("isVip", isVip).commit();
                if (changed) {
                    show.run();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
