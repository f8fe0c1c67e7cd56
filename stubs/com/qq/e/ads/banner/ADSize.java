// Stand-in for the ad SDK's banner size (the SDK is not served here).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
