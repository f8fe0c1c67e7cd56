// Stand-in for the update SDK (the SDK is not served here). There is no update server: autoUpdate
// and forceUpdate answer 20102, no network, unless a test has handed it an UpdateInfo to answer
// with through setAnswer. showUpdateInfo shows a plain dialog.
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.content.Context;

public class IFlytekUpdate {
    public static final int ERROR_NETWORK = 20102;
    private static IFlytekUpdate instance;
    private UpdateInfo answer;

    public static IFlytekUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new IFlytekUpdate();
        }
        return instance;
    }

    /** For tests only: the next checks answer with this instead of 20102. */
    public void setAnswer(UpdateInfo answer) {
        this.answer = answer;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setParameter(String key, String value) {
    }

    public void autoUpdate(Context context, IFlytekUpdateListener listener) {
        answer(listener);
    }

    public void forceUpdate(Context context, IFlytekUpdateListener listener) {
        answer(listener);
    }

    private void answer(IFlytekUpdateListener listener) {
        if (answer == null) {
            listener.onResult(ERROR_NETWORK, null);
        } else {
            listener.onResult(0, answer);
        }
    }

    public void showUpdateInfo(Context context, UpdateInfo info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(info.getUpdateType().name())
                .setPositiveButton("确定", null)
                .show();
    }
}
