// Stand-in for the ad service (the app's host supplies no ads here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
