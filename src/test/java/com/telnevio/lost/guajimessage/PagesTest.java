/*
 * Robolectric tests of the options check boxes, the message page, the message editor in
 * ContentActivity and the pay screen, against the pay server that Start.host returns. That server
 * is shared across tests, so any test that gives the device a code clears it again in a finally
 * block. Answers from xUtils arrive from other threads, and the tests wait for them with
 * Start.waitFor, which polls for up to 250 × 20 ms, or 5 seconds.
 */
package com.telnevio.lost.guajimessage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.telnevio.lost.guajimessage.activity.ContentActivity;
import com.telnevio.lost.guajimessage.activity.MainActivity;
import com.telnevio.lost.guajimessage.activity.PayActivity;
import com.telnevio.lost.guajimessage.payutil.CheckVip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options page, the message page, the editor and the pay screen behind them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Application app;
    private SharedPreferences spf;
    private PayServer payServer;

    @Before
    public void setUp() throws Exception {
        // Keeps the shared server so tests can set or clear the code it holds for Start.IMEI.
        payServer = Start.host();
        app = RuntimeEnvironment.getApplication();
        spf = app.getSharedPreferences("msg", 0);
    }

    @Test
    public void optionsAreStoredAndRestoredOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CheckBox in = (CheckBox) activity.findViewById(R.id.cb_in);
        CheckBox out = (CheckBox) activity.findViewById(R.id.cb_out);
        CheckBox no = (CheckBox) activity.findViewById(R.id.cb_no);
        CheckBox only = (CheckBox) activity.findViewById(R.id.cb_only);
        // Each click writes its option to the "msg" preferences at once, with no save step.
        in.performClick();
        only.performClick();
        assertTrue(spf.getBoolean("in", false));
        assertTrue(spf.getBoolean("only", false));

        // Changing the stored options and then pausing and resuming shows that the boxes are
        // reloaded from preferences on resume. "only" was not touched, so it stays checked.
        spf.edit().putBoolean("in", false).putBoolean("out", true).putBoolean("no", true).commit();
        controller.pause().resume();
        assertFalse(in.isChecked());
        assertTrue(out.isChecked());
        assertTrue(no.isChecked());
        assertTrue(only.isChecked());
    }

    @Test
    public void readBeforeUseShowsTheTextPayOpensThePayScreenAndBannersArePlaced() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The read-before link opens a dialog whose message is R.string.read.
        activity.findViewById(R.id.tv_readBefore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.read),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((ViewGroup) activity.findViewById(R.id.fl_ad_edit_msg)).getChildAt(0) instanceof BannerView);
        assertTrue(((ViewGroup) activity.findViewById(R.id.fl_ad_edit)).getChildAt(0) instanceof BannerView);
    }

    @Test
    public void aVipEditsTheMessageAndTheMessagePageShowsIt() throws Exception {
        // With a code held for this IMEI, CheckVip's request returns a non-empty body and the
        // device becomes a VIP. The finally block clears the code for the other tests.
        payServer.setCode(Start.IMEI, "VIP-8848");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView tv_msg = (TextView) main.findViewById(R.id.tv_msg);
            main.findViewById(R.id.btn_edit).performClick();
            // The same request intent is passed to ContentActivity and later back to MainActivity
            // with the result.
            Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
            assertEquals(ContentActivity.class.getName(), request.getComponent().getClassName());

            ContentActivity content = Robolectric.buildActivity(ContentActivity.class, request).setup().get();
            final EditText et_content = (EditText) content.findViewById(R.id.et_content);
            // The editor starts disabled from the stored flag and is enabled only once the
            // server's answer changes that flag, so the test waits for it.
            Start.waitFor(et_content::isEnabled);
            assertTrue(spf.getBoolean("isVip", false));
            et_content.setText("我在开会，稍后回电");
            content.findViewById(R.id.btn_sure).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
            assertTrue(content.isFinishing());
            // Confirming stores the text under both "msg" and "text".
            assertEquals("我在开会，稍后回电", spf.getString("msg", null));
            assertEquals("我在开会，稍后回电", spf.getString("text", null));

            // Delivering the result back to MainActivity makes the message page show the new text.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(content).getResultIntent());
            assertEquals("我在开会，稍后回电", tv_msg.getText().toString());
        } finally {
            payServer.setCode(Start.IMEI, null);
        }
    }

    @Test
    public void withoutVipTheEditorIsDisabledAndEmptyTextIsRefused() throws Exception {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // The test waits until the key exists, because a stored false looks the same in the views
        // as no answer yet.
        Start.waitFor(() -> spf.contains("isVip"));
        // Using true as the default means this passes only if false was actually stored.
        assertFalse(spf.getBoolean("isVip", true));
        assertFalse(content.findViewById(R.id.et_content).isEnabled());
        content.findViewById(R.id.btn_sure).performClick();
        // Empty text is refused with a toast: the editor stays open and neither key is written.
        assertEquals("请您输入内容先!", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
        assertFalse(spf.contains("msg"));
        assertFalse(spf.contains("text"));

        content.findViewById(R.id.iv_back).performClick();
        assertTrue(content.isFinishing());
    }

    private void getCode(PayActivity pay) throws Exception {
        // Toasts are reset so that waitFor stops on this click's toast rather than an earlier one.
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

        // The same screen asked again after the server holds a code turns the device into a VIP
        // and shows the code.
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
        // The server is stopped and HttpUtil is pointed at its address, so every request in this
        // test fails.
        PayServer down = new PayServer();
        down.stop();
        Start.pointAt(down.getUrl());
        spf.edit().putBoolean("isVip", true).commit();
        TextView tv_msg = new TextView(app);
        // The stored flag is true, so "您好" is shown without the VIP note. The failed check leaves
        // both the flag and that text as they are.
        new CheckVip(app).doCheckContent("您好", tv_msg);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        getCode(pay);
        // The pay screen reports the failure as a network toast and does not clear the stored
        // flag.
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertTrue(spf.getBoolean("isVip", false));
        assertEquals("您好", tv_msg.getText().toString());
    }
}
