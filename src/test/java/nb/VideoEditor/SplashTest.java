/*
 * Starts Splash with the main looper idled in real time until it launches MainPage. It then checks
 * that the progress bar is full, that the splash is kept out of history, and that the MainPage
 * built from the same intent has its title.
 */
package nb.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensMainPage() throws Exception {
        Host.start();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent next = null;
        // Checks up to 100 times, 100 ms apart (about 10 s), idling the main looper each time so
        // the splash's posted work runs.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        // One more idle applies any progress update posted after the next screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) splash.get().findViewById(R.id.ProgBar)).getProgress());
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        // MainPage's leaving of the app must not bring the splash screen back
        assertNotEquals(0, splash.get().getPackageManager().getActivityInfo(splash.get().getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY);
        // MainPage is built from the exact intent the splash sent.
        MainPage main = Robolectric.buildActivity(MainPage.class, next).setup().get();
        assertEquals("Video Editor", main.getTitle().toString());
        System.out.println(Host.screen(main));
    }
}
