// Stand-in for the update SDK's update kinds (the SDK is not served here).
package com.iflytek.autoupdate;

public enum UpdateType {
    NoNeed, Optional, Forced
}
