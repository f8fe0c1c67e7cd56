package com.telnevio.lost.guajimessage;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnevio.lost.guajimessage.activity.MainActivity;
import com.telnevio.lost.guajimessage.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import payserver.PayServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the pay server's stand-in on loopback, HttpUtil pointed at it, then
 * the launcher MainActivity with the manifest's MyApplication. Prints what each page shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The IMEI that the host gives this device. */
    public static final String IMEI = "860000000000001";
    private static PayServer payServer;

    /**
     * The host's part: starts the pay server's stand-in once, points HttpUtil's pay URLs at it and
     * gives the device its IMEI.
     */
    public static synchronized PayServer host() throws IOException {
        if (payServer == null) {
            payServer = new PayServer();
        }
        pointAt(payServer.getUrl());
        TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setDeviceId(IMEI);
        return payServer;
    }

    public static void pointAt(String url) {
        HttpUtil.CHECK_URL = url + URI.create(HttpUtil.CHECK_URL).getPath();
        HttpUtil.PAY_URL = url + URI.create(HttpUtil.PAY_URL).getPath();
    }

    /** Runs the main looper until the condition holds, as xUtils answers from its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radioGrooup);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        StringBuilder screen = new StringBuilder("== Toast: " + ShadowToast.getTextOfLatestToast() + "\n");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screen.append("== ").append(((TextView) tabs.getChildAt(i)).getText()).append("\n");
            print(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), screen);
        }
        System.out.print(screen);
        assertTrue(screen.toString().contains(activity.getString(R.string.help)));
    }

    private static void print(View view, StringBuilder screen) {
        if (view instanceof TextView && view.isShown()) {
            screen.append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
