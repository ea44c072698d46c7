// Stand-in for the ad service (the app's host supplies no ads here): no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
