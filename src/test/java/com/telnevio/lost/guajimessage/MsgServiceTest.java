/*
 * Drives MsgService through the PhoneStateListener it registers with the telephony service,
 * feeding it call states the way the phone would. Each test then reads the last SMS that
 * ShadowSmsManager saw. The "in", "out", "no" and "only" options and the "msg" text are set in the
 * "msg" preferences before the service starts. After each call, the looper is advanced so the work
 * the service delays after a call can run.
 */
package com.telnevio.lost.guajimessage;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.service.MsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
    private static final String NUM = "13800138000";
    /**
     * The kinds also index the table columns in the first test: row[kind + 1] is the expected
     * result for that kind.
     */
    private static final int MISSED = 0, INCOMING = 1, OUTGOING = 2;
    private Application app;
    private SharedPreferences spf;
    private ShadowSmsManager sms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        spf = app.getSharedPreferences("msg", 0);
        sms = shadowOf(SmsManager.getDefault());
        // Cleared so that an SMS sent in an earlier test is not counted as sent here.
        sms.clearLastSentTextMessageParams();
    }

    /** Starts the service as the system does and returns the call-state listener it registered. */
    private PhoneStateListener start() {
        // Each call registers a fresh listener, and getListener returns the one registered last.
        Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
    }

    /** One call as the phone reports it, then the time the service waits after it. */
    private void call(PhoneStateListener listener, int kind, String num) {
        // Missed is RINGING then IDLE, incoming is RINGING, OFFHOOK, IDLE, and outgoing is OFFHOOK
        // then IDLE.
        if (kind != OUTGOING) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, num);
        }
        if (kind != MISSED) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, num);
        }
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, num);
        // Advances the main looper's clock by 9 seconds so any reply the service posts with a
        // delay after IDLE is sent before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }

    @Test
    public void sendInfoTableDecidesWhichCallsGetTheStoredMessage() {
        // options; sent after a missed, an answered incoming and an outgoing call
        Object[][] table = {
                {"in out no", true, true, true},
                {"in out", true, true, true},
                {"in no", true, true, false},
                {"out no", true, false, true},
                {"in", true, true, false},
                {"no", true, false, false},
                {"out", false, false, true},
                {"", false, false, false},
        };
        spf.edit().putString("msg", "我在开会，稍后回电").commit();
        for (Object[] row : table) {
            // Splitting "" yields one empty string, so the last row turns all three options off.
            // For the row "in no", for example, a message is expected after a missed and an
            // incoming call but not after an outgoing one.
            List<String> options = Arrays.asList(((String) row[0]).split(" "));
            spf.edit().putBoolean("in", options.contains("in")).putBoolean("out", options.contains("out"))
                    .putBoolean("no", options.contains("no")).commit();
            for (int kind = MISSED; kind <= OUTGOING; kind++) {
                sms.clearLastSentTextMessageParams();
                // A new service and listener are started for every cell, so no state carries over
                // from the previous call.
                call(start(), kind, NUM);
                ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
                // The assertion message names the row and the kind, so a failure points to the
                // cell in the table.
                assertEquals(row[0] + " / call kind " + kind, row[kind + 1], sent != null);
                if (sent != null) {
                    assertEquals(NUM, sent.getDestinationAddress());
                    assertEquals("我在开会，稍后回电", sent.getText());
                }
            }
        }
    }

    @Test
    public void onlySendsOncePerNumberUntilTheFlagsAreReset() {
        // No "msg" is stored here, so the reply is the default greeting checked below.
        spf.edit().putBoolean("in", true).putBoolean("only", true).commit();
        PhoneStateListener listener = start();
        call(listener, INCOMING, NUM);
        assertEquals("您好，感谢您的致电，我们将竭诚为您服务。", sms.getLastSentTextMessageParams().getText());

        sms.clearLastSentTextMessageParams();
        // With "only" on, a second call from a number that already got the message today sends
        // nothing and shows a toast instead.
        call(listener, INCOMING, NUM);
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("今天已经发送", ShadowToast.getTextOfLatestToast());

        // Resetting the call flags, as a date change does, lets the same number get the message
        // again.
        new ContactModel(app).reset();
        call(listener, INCOMING, NUM);
        assertNotNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void aCallThatSendsNothingLeavesNoFlagsForTheNextCall() {
        // With only "out" on, an answered incoming call sends nothing. The outgoing call that
        // follows must still send, which shows the incoming call left no flag behind.
        spf.edit().putBoolean("out", true).commit();
        PhoneStateListener listener = start();
        call(listener, INCOMING, NUM);
        assertNull(sms.getLastSentTextMessageParams());
        call(listener, OUTGOING, NUM);
        assertEquals(NUM, sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aRestartedServiceRepliesOnceToAnAnsweredCallWithTheNumberThatRang() {
        spf.edit().putBoolean("in", true).commit();
        // A first service instance is created and destroyed, so the one started next is a restart.
        Robolectric.buildService(MsgService.class).create().destroy();
        start();
        // The phone gives the number only while ringing.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUM);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(NUM, sms.getLastSentTextMessageParams().getDestinationAddress());
        // Exactly one toast means the restarted service handled the call once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNumberThatIsNotAMobileNumberIsIgnored() {
        spf.edit().putBoolean("in", true).commit();
        // A number that does not look like a mobile number gets no SMS and a toast instead.
        call(start(), INCOMING, "02088886666");
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("检测到非手机号码 已忽略", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickyForegroundServiceAsksToBeStartedAgainWhenDestroyed() {
        ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
        MsgService service = controller.get();
        // START_STICKY asks the system to restart the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(-1111, shadowOf(service).getLastForegroundNotificationId());
        // Starting the service also starts its inner service.
        assertEquals(MsgService.WakeGrayInnerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        // Destroying the service broadcasts the run action, which the receiver tests show starting
        // the service again.
        assertEquals("com.dwd.service.run.action", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
