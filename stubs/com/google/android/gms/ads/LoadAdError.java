// Stand-in for the ad service (the app's host supplies no ads here): no ad ever loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Answers a load later on the main thread, as the service does: with no ad. */
    public static void failLater(java.util.function.Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(
                new LoadAdError(ERROR_CODE_NO_FILL, "No ad service on this host", "stand-in")));
    }
}
