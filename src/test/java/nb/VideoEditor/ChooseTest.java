/*
 * Robolectric tests of Choose_Activity. Each of the eight tool buttons must set Manger.NBtool to
 * its number and open VideoEdit_Act with that tool's title. After the main looper idles, the
 * banner frame is hidden and back leads to MainPage on a cleared task.
 */
package nb.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;

@RunWith(RobolectricTestRunner.class)
public class ChooseTest {

    @Test
    public void eachButtonPicksItsToolAndOpensTheEditorWithItsTitle() {
        String[] titles = {"Cut video", "Add music", "Join videos", "Speed up", "Slow down", "Crop video", "Rotate video", "Cut song"};
        for (int tool = 1; tool <= 8; tool++) {
            // A fresh screen is built for each tool, since a click moves on to the editor.
            Choose_Activity choose = Robolectric.buildActivity(Choose_Activity.class).setup().get();
            // The buttons are found, in order, as the children of the first child of the
            // ScrollView placed first beside the banner.
            ScrollView scroll = (ScrollView) ((ViewGroup) choose.findViewById(R.id.bannerView).getParent()).getChildAt(0);
            ((ViewGroup) scroll.getChildAt(0)).getChildAt(tool - 1).performClick();
            assertEquals(tool, Manger.NBtool);
            VideoEdit_Act editor = Host.next(choose, VideoEdit_Act.class);
            assertEquals(titles[tool - 1], editor.getTitle().toString());
        }
    }

    @Test
    public void bannerFailsSoItsFrameHidesAndBackGoesToMainPage() {
        Choose_Activity choose = Robolectric.buildActivity(Choose_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, choose.findViewById(R.id.bannerView).getVisibility());
        choose.onBackPressed();
        Intent back = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), back.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK means MainPage starts on an emptied task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }
}
