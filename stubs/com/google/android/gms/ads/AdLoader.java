// Stand-in for the ad service (the app's host supplies no ads here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }
    }
}
