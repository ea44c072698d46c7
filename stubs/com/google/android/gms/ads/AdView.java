// Stand-in for the ad service (the app's host supplies no ads here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread, to the listener set by then: no ad. */
    public void loadAd(AdRequest request) {
        LoadAdError.failLater(error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }
}
