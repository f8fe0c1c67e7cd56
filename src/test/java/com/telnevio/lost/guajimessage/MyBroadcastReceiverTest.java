/*
 * Tests ContactModel's per-number call flag and how MyBroadcastReceiver reacts to each action. A
 * date change resets the flags and starts nothing. The two wake actions always start MsgService. A
 * time tick starts it only when the ActivityManager does not list it as running. The receiver's
 * onReceive is called by hand rather than through a registration.
 */
package com.telnevio.lost.guajimessage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.db.DbOpenHelper;
import com.telnevio.lost.guajimessage.receiver.MyBroadcastReceiver;
import com.telnevio.lost.guajimessage.service.MsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {
    private Application app;
    /**
     * Built directly and never registered, so only the calls below reach it.
     */
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when no service was started. Robolectric removes each intent it returns, so
     * every call sees only starts made after the previous call.
     */
    private String startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void contactModelStoresANumberOnceAndDateChangedResetsItsFlag() {
        ContactModel model = new ContactModel(app);
        // A number that was never added is reported as null rather than as a Contact.
        assertNull(model.doCheck("13800138000"));
        model.doAdd("13800138000");
        assertEquals(0, model.doCheck("13800138000").getCall());
        model.upDate("13800138000");
        // Adding a number already stored neither adds a second row nor clears its flag, so the
        // flag stays 1 and the count below stays 1.
        model.doAdd("13800138000");
        assertEquals(1, model.doCheck("13800138000").getCall());
        Cursor cursor = new DbOpenHelper(app).getReadableDatabase()
                .rawQuery("select count(*) from contact where num = ?", new String[]{"13800138000"});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();

        // DATE_CHANGED sets every call flag back to 0 and, as the next assertion shows, starts no
        // service.
        receiver.onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals(0, model.doCheck("13800138000").getCall());
        assertNull(startedService());
    }

    @Test
    public void eachWakeActionStartsTheService() {
        // The action is used as the assertion message, so a failure names the action that did not
        // start the service.
        for (String action : new String[]{MyBroadcastReceiver.GRAY_WAKE_ACTION, "com.dwd.service.run.action"}) {
            receiver.onReceive(app, new Intent(action));
            assertEquals(action, MsgService.class.getName(), startedService());
        }
    }

    @Test
    public void timeTickStartsTheServiceOnlyWhenItIsNotRunning() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A running-service entry naming MsgService makes the receiver treat the service as
        // running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MsgService.class);
        shadowOf(manager).setServices(Collections.singletonList(running));
        receiver.onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertNull(startedService());

        // With an empty list, the same tick must start the service.
        shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        receiver.onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(MsgService.class.getName(), startedService());
    }
}
