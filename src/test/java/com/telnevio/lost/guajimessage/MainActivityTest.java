/*
 * Robolectric tests of what the app and MainActivity do at start. They cover the xUtils init,
 * restarting the service on each time tick, keeping the three pager pages and the tab radio
 * buttons in step, resetting the call flags on a new day, and the update check's toast or dialog.
 * Each test first runs Start.host, so HTTP calls reach the pay server and the device has a known
 * IMEI.
 */
package com.telnevio.lost.guajimessage;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.telnevio.lost.guajimessage.activity.MainActivity;
import com.telnevio.lost.guajimessage.app.MyApplication;
import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.fragment.EditFragment;
import com.telnevio.lost.guajimessage.fragment.HelpFragment;
import com.telnevio.lost.guajimessage.fragment.MsgFragment;
import com.telnevio.lost.guajimessage.service.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, because activities read the IMEI and the pay URLs as
        // they are created.
        Start.host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the update answer so the next test again starts from the no-answer case, which
        // shows the network toast.
        IFlytekUpdate.getInstance(app).setAnswer(null);
    }

    @Test
    public void appInitialisesXUtilsAndEachTimeTickStartsTheService() {
        assertTrue(app instanceof MyApplication);
        assertTrue(x.app() instanceof MyApplication);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the queued broadcast to the receiver registered by the
        // application.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void threePagesKeptInStepWithTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity starts MsgService and sends the "com.wake.black" broadcast, which
        // is the first broadcast recorded.
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.wake.black", shadowOf(app).getBroadcastIntents().get(0).getAction());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radioGrooup);
        // The cast works because the app's own adapter subclasses the support
        // FragmentPagerAdapter.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof MsgFragment);
        assertTrue(adapter.getItem(1) instanceof EditFragment);
        assertTrue(adapter.getItem(2) instanceof HelpFragment);

        // Checking the third radio button must move the pager to index 2. The looper is idled so
        // the page change takes effect before the check.
        tabs.check(R.id.rb3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The help page's root is a ScrollView whose first child is the TextView holding
        // R.string.help.
        TextView help = (TextView) ((ScrollView) adapter.getItem(2).getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.help), help.getText().toString());
        // Checks the other direction: moving the pager to page 1 must check the second radio
        // button.
        pager.setCurrentItem(1);
        assertEquals(R.id.rb2, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void aStoredDayBeforeTodayResetsTheCallFlagsAndTodayDoesNot() {
        ContactModel model = new ContactModel(app);
        model.doAdd("13800138000");
        // upDate sets the number's call flag to 1, so a reset is visible as a return to 0.
        model.upDate("13800138000");
        Calendar today = Calendar.getInstance();
        SharedPreferences spf = app.getSharedPreferences("msg", 0);
        // Stores today as year, month and day. The month gets +1 because Calendar.MONTH counts
        // from 0, e.g. March is 2 and is stored as 3.
        spf.edit().putBoolean("first", true).putInt("year", today.get(Calendar.YEAR))
                .putInt("month", today.get(Calendar.MONTH) + 1)
                .putInt("day", today.get(Calendar.DAY_OF_MONTH)).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, model.doCheck("13800138000").getCall());

        // Any day other than today's counts as earlier. On the 1st this stores 0, which still
        // differs from 1 and still triggers the reset.
        spf.edit().putInt("day", today.get(Calendar.DAY_OF_MONTH) - 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, model.doCheck("13800138000").getCall());
        // The reset also writes today's day back, so the next start does not reset the flags
        // again.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), spf.getInt("day", 0));
    }

    @Test
    public void updateCheckTipsWithoutNetworkAndShowsADialogOnlyWhenAnUpdateIsNeeded() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no update answer set, the check reports a network problem as a toast and opens no
        // dialog.
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // NoNeed must open no dialog; only Optional below leads to one.
        IFlytekUpdate.getInstance(app).setAnswer(new UpdateInfo(UpdateType.NoNeed));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        IFlytekUpdate.getInstance(app).setAnswer(new UpdateInfo(UpdateType.Optional));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
