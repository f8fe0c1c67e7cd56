// Stand-in for the update SDK's listener (the SDK is not served here).
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    void onResult(int errorcode, UpdateInfo result);
}
