/*
 * Shows the device's IMEI and, on each tap of the get-code button, sends it as the "imei" query
 * parameter to PAY_URL through xUtils. A non-empty answer is stored as "isVip" true and shown as
 * the VIP code. An empty answer or a failed request only shows a toast. The preferences come from
 * SharedPreferenceHelper, which is also what CheckVip uses to read the flag.
 */
package com.telnevio.lost.guajimessage.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevio.lost.guajimessage.R;
import com.telnevio.lost.guajimessage.util.HttpUtil;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shows this device's IMEI and asks the pay server at PAY_URL for the code it holds for it. A code
 * makes this device a VIP ("isVip").
 */
public class PayActivity extends AppCompatActivity {
    private SharedPreferences spf;
    private TextView tv_code;
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        spf = new SharedPreferenceHelper(this).getInstence();
        // Read once in onCreate; each later getCode request reuses this value.
        imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        ((TextView) findViewById(R.id.tv_imei)).setText("本机IMEI：" + imei + "\n付款时请备注此号码");
        tv_code = (TextView) findViewById(R.id.tv_code);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
    }

    private void getCode() {
        RequestParams params = new RequestParams(HttpUtil.PAY_URL);
        params.addQueryStringParameter("imei", imei);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body is how the server answers for a device it holds no payment for.
                // Nothing is stored in that case, so an earlier "isVip" keeps its value.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(PayActivity.this, "还没有收到您的付款", Toast.LENGTH_SHORT).show();
                } else {
                    // commit writes synchronously, so the flag is saved before the code is shown.
                    // This screen only ever sets the flag to true, never back to false.
                    spf.edit().putBoolean("isVip", true).commit();
                    tv_code.setText("您的VIP码：" + result);
                    Toast.makeText(PayActivity.this, "VIP已开通", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows the network toast and leaves the stored flag
                // untouched.
                Toast.makeText(PayActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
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
