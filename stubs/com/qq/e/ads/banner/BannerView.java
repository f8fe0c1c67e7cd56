// Stand-in for the ad SDK's banner view. There is no ad service here: loadAD always reports that
// no ad came, and the view stays empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    /** The code given to onNoAD: no ad service can be reached. */
    public static final int NO_AD_SERVICE = 501;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(NO_AD_SERVICE);
        }
    }
}
