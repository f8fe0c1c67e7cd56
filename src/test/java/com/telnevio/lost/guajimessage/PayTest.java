package com.telnevio.lost.guajimessage;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.telnevio.lost.guajimessage.activity.PayActivity;
import com.telnevio.lost.guajimessage.payutil.CheckVip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Application app;
    private SharedPreferences spf;
    private PayServer payServer;

    @Before
    public void setUp() throws Exception {
        payServer = Start.host();
        app = RuntimeEnvironment.getApplication();
        spf = app.getSharedPreferences("msg", 0);
    }

    private void getCode(PayActivity pay) throws Exception {
        ShadowToast.reset();
        pay.findViewById(R.id.btn_get_code).performClick();
        Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void unpaidStaysUnpaidAndTheServersCodeMakesAVip() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        getCode(pay);
        assertEquals("还没有收到您的付款", ShadowToast.getTextOfLatestToast());
        assertFalse(spf.getBoolean("isVip", false));

        payServer.setCode(Start.IMEI, "VIP-8848");
        try {
            getCode(pay);
            assertEquals("VIP已开通", ShadowToast.getTextOfLatestToast());
            assertTrue(spf.getBoolean("isVip", false));
            assertTrue(((TextView) pay.findViewById(R.id.tv_code)).getText().toString().contains("VIP-8848"));
        } finally {
            payServer.setCode(Start.IMEI, null);
        }
    }

    @Test
    public void aServerOutOfReachChangesNothing() throws Exception {
        PayServer down = new PayServer();
        down.stop();
        Start.pointAt(down.getUrl());
        spf.edit().putBoolean("isVip", true).commit();
        TextView tv_msg = new TextView(app);
        new CheckVip(app).doCheckContent("您好", tv_msg);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        getCode(pay);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertTrue(spf.getBoolean("isVip", false));
        assertEquals("您好", tv_msg.getText().toString());
    }
}
