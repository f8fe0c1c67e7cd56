/*
 * Main screen: a three-page ViewPager kept in step with a RadioGroup, plus start-up work. onCreate
 * first runs doCompare, which stores today's date in shared preferences and clears the per-number
 * call flag in ContactModel when the day has moved past the stored one. It then starts the update
 * check, sends a broadcast with a custom action and starts MsgService. Page changes check the
 * matching radio button and radio checks move the pager, so each side drives the other. onDestroy
 * saves the date again and starts the service again.
 */
package com.telnevio.lost.guajimessage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.telnevio.lost.guajimessage.R;
import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.fragment.EditFragment;
import com.telnevio.lost.guajimessage.fragment.HelpFragment;
import com.telnevio.lost.guajimessage.fragment.MsgFragment;
import com.telnevio.lost.guajimessage.fragment.NewsFragment;
import com.telnevio.lost.guajimessage.service.MsgService;
import com.telnevio.lost.guajimessage.util.FragmentPagerAdapter;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Action of the broadcast sent once in each onCreate.
     */
    private static final String BLACK_WAKE_ACTION = "com.wake.black";
    private SharedPreferenceHelper helper;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private FragmentPagerAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Four fragments are created, but only the first three go into the pager, so positions 0, 1
     * and 2 match rb1, rb2 and rb3.
     */
    private MsgFragment tab1 = new MsgFragment();
    private EditFragment tab2 = new EditFragment();
    private HelpFragment tab3 = new HelpFragment();
    private NewsFragment tab4 = new NewsFragment();
    private SharedPreferences spf;
    /**
     * Set by doCompare when the stored date is behind today, and cleared again once the reset has
     * run.
     */
    private boolean update;
    private ContactModel model;
    private static final String TAG = MainActivity.class.getSimpleName();
    private Context mContext;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = new Intent(this, MsgService.class);
        model = new ContactModel(this);
        helper = new SharedPreferenceHelper(this);
        spf = helper.getInstence();
        // One toast is reused by showTip, so a new tip replaces the text instead of stacking
        // another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Must come after spf and model are assigned, because doCompare reads and writes both.
        doCompare();
        upDate();
        mContext = this;

        Intent intent1 = new Intent();
        intent1.setAction(BLACK_WAKE_ACTION);
        sendBroadcast(intent1);
        startService(intent);
        radioGroup = (RadioGroup) findViewById(R.id.radioGrooup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup.check(R.id.rb1);
        fragments = new ArrayList<>();
        fragments.add(tab1);
        fragments.add(tab2);
        fragments.add(tab3);
        // Pages come straight from the fragments list, so the order of that list sets the tab
        // order.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }


    /**
     * Sets the update library to check on any network, show a notification icon and prompt with a
     * dialog, then starts both the auto and the forced check with the same listener.
     */
    private void upDate() {
        IFlytekUpdate update = IFlytekUpdate.getInstance(this);
        // 开启调试模式
        update.setDebugMode(true);
        // 不限于wifi环境下检测更新
        update.setParameter("update_wifi", "false");
        // 显示通知栏图标
        update.setParameter("update_icon", "true");
        // 以对话框形式提示更新
        update.setParameter("update_style", "dialog");
        IFlytekUpdateListener mUpdateListener = new IFlytekUpdateListener() {
            @Override
            public void onResult(int errorcode, UpdateInfo result) {
                // Code 0 with a result whose type is not NoNeed shows the update dialog; code
                // 20102 shows a network tip; any other code is ignored.
                if (errorcode == 0) {
                    if (result != null) {
                        UpdateType updateType = result.getUpdateType();
                        if (updateType != UpdateType.NoNeed) {
                            update.showUpdateInfo(MainActivity.this, result);
                        }
                    }

                } else if (errorcode == 20102) {
                    showTip("请检查您的网络");
                }
            }
        };
        update.autoUpdate(this, mUpdateListener);
        update.forceUpdate(this, mUpdateListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * On first run, when the "first" flag is missing, stores today's date and sets the flag. It
     * then compares the stored year, month and day with today, in that order. Example: if the
     * stored and current year and month are equal, stored day 5 and today's day 6 give day1 > day,
     * so update becomes true, the date is rewritten and model.reset clears the call flags.
     */
    private void doCompare() {
        boolean first = spf.getBoolean("first", false);
        if (!first) {
            saveDate();
            spf.edit().putBoolean("first", true).commit();
        }
        int year = spf.getInt("year", 0);
        int month = spf.getInt("month", 0);
        int day = spf.getInt("day", 0);
        Calendar instance = Calendar.getInstance();
        int year1 = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to keep months as 1 to 12; saveDate
        // does the same, so the stored and current values stay comparable.
        int month1 = instance.get(Calendar.MONTH) + 1;
        int day1 = instance.get(Calendar.DAY_OF_MONTH);
        if (year1 > year) {
            update = true;
            saveDate();
        } else if (month1 > month) {
            update = true;
            saveDate();
        } else if (day1 > day) {
            update = true;
            saveDate();
        } else {
            update = false;
        }
        // reset sets call back to 0 on every row marked 1, and the field is cleared afterwards.
        if (update) {
            model.reset();
            update = false;
        }
    }


    /**
     * Stores today's year, month (1 to 12) and day as separate ints under "year", "month" and
     * "day".
     */
    private void saveDate() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        SharedPreferences.Editor edit = spf.edit();
        edit.putInt("year", year);
        edit.putInt("month", month);
        edit.putInt("day", day);
        edit.commit();
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio buttons in step with swipes. Checking a button fires onCheckedChanged,
        // which selects the same page again.
        switch (position) {
            case 0:
                radioGroup.check(R.id.rb1);
                break;
            case 1:
                radioGroup.check(R.id.rb2);
                break;
            case 2:
                radioGroup.check(R.id.rb3);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Moves the pager to the page of the checked button; any other id is ignored.
        switch (checkedId) {
            case R.id.rb1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb3:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the date on exit and asks the system to start MsgService again.
        saveDate();
        startService(new Intent(this, MsgService.class));
        super.onDestroy();
    }


    /**
     * Posts to the UI thread, so the update listener can call it whatever thread the callback runs
     * on.
     */
    private void showTip(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }

}
