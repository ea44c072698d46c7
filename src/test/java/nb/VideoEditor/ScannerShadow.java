package nb.VideoEditor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's media scanner: answers each scanned path on the main thread, as the phone does. */
@Implements(MediaScannerConnection.class)
public class ScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) return;
        for (String path : paths)
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new java.io.File(path))));
    }
}
