/*
 * Tests of the speed-up, slow-down and crop tools, all driven through run. run sets Manger.NBtool,
 * opens the tool with the clip under "NbNomVideo", prepares its VideoView, sets the speed bar,
 * taps done and returns the file that VideoToolsTest.result reads from the started VideoPlayer.
 * Outputs are named with a per-folder index that starts at 0.
 */
package nb.VideoEditor.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedCropTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * The bound means each tool used here is an AccelerVideo_Act or a subclass of it.
     * Manger.NBtool is set before the screen opens.
     */
    static <T extends AccelerVideo_Act> File run(Class<T> tool, int number, File video, int factorStep) throws Exception {
        Manger.NBtool = number;
        T screen = Host.open(tool, new Intent().putExtra("NbNomVideo", video.getPath()));
        Host.prepare(screen.findViewById(R.id.showVideo));
        ((SeekBar) screen.findViewById(R.id.bar_player)).setProgress(factorStep);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        return VideoToolsTest.result(screen);
    }

    @Test
    public void speedUpPlaysTheRangeFaster() throws Exception {
        // With bar step 10, a 4-second clip comes out at about 2 seconds.
        File out = run(AccelerVideo_Act.class, 4, Host.video("DCIM/walk.mp4", 4, "160x120"), 10);
        // The name is the source's name plus index 0.
        assertEquals(Host.external("NBVideoEditor/NBVSpeed/walk-0.mp4"), out);
        assertEquals(2.0, Host.probe(out.getPath()), 0.2);
    }

    @Test
    public void slowDownPlaysTheRangeSlower() throws Exception {
        File video = Host.video("DCIM/walk.mp4", 2, "160x120");
        SlowVideo_Act slow = Host.open(SlowVideo_Act.class, new Intent().putExtra("NbNomVideo", video.getPath()));
        ((SeekBar) slow.findViewById(R.id.bar_player)).setProgress(5);
        // Bar step 5 on the slow tool shows the label x0.67.
        assertEquals("x0.67", ((TextView) slow.findViewById(R.id.speedTv)).getText().toString());
        File out = run(SlowVideo_Act.class, 5, video, 10);
        // With step 10, the 2-second clip lasts about 4 seconds; the slow tool names its output
        // slow-N rather than after the source.
        assertEquals(Host.external("NBVideoEditor/NBVSlow/slow-0.mp4"), out);
        assertEquals(4.0, Host.probe(out.getPath()), 0.2);
        // A second run, on another clip, gets index 1.
        File other = run(SlowVideo_Act.class, 5, Host.video("DCIM/park.mp4", 1, "160x120"), 10);
        assertEquals(Host.external("NBVideoEditor/NBVSlow/slow-1.mp4"), other);
        assertEquals(4.0, Host.probe(out.getPath()), 0.2);
    }

    @Test
    public void cropKeepsTheWindowDrawnOnTheFrame() throws Exception {
        File video = Host.video("DCIM/walk.mp4", 2, "320x240");
        File png = Host.external("frame.png");
        // The crop view is given a 160×120 still, while the metadata reports the clip as 320 wide.
        // Window sizes in still pixels therefore double in video pixels.
        Host.ffmpeg("-i", video.getPath(), "-frames:v", "1", "-vf", "scale=160:120", png.getPath());
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, BitmapFactory.decodeFile(png.getPath()));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        Manger.NBtool = 6;
        VideoCropper_Act crop = Host.open(VideoCropper_Act.class, new Intent().putExtra("NbNomVideo", video.getPath()));
        RectF window = ((CropImageView) crop.findViewById(R.id.ShowCrop)).getActualCropRect();
        // The default window is non-empty and narrower than the still.
        assertTrue(window.width() > 0 && window.width() < 160);
        Host.prepare(crop.findViewById(R.id.showVideo));
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        File out = VideoToolsTest.result(crop);
        assertEquals(Host.external("NBVideoEditor/NBVCroper/walk-0.mp4"), out);
        // Expected size: the window is doubled, cut to a whole number and rounded down to even, so
        // a width of 79.6 gives 159.2, then 159, then 158.
        assertEquals((int) (window.width() * 2) / 2 * 2 + "," + (int) (window.height() * 2) / 2 * 2,
                Host.probe(out.getPath(), "stream=width,height"));
    }
}
