// Stand-in for the update SDK's answer (the SDK is not served here).
package com.iflytek.autoupdate;

public class UpdateInfo {
    private UpdateType updateType;

    public UpdateInfo(UpdateType updateType) {
        this.updateType = updateType;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }
}
