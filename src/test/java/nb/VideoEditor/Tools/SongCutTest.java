/*
 * Robolectric tests of CutSong_Act, the song cutter, reached from VideoEdit_Act's song list or
 * opened directly with a "path" extra. A cut goes to MusicPlayer with flagoo 1, and output files
 * in nbvcut are numbered 000, 001 and so on. The editor's second tab then lists the saved cut and
 * opens it with flagoo 0. A song type that has no editor shows a toast and creates no output
 * folder.
 */
package nb.VideoEditor.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.VideoEditTest;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class SongCutTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Clicks a row of one tab page with no row view, passing the adapter's own id for that row.
     */
    static void pick(VideoEdit_Act editor, int page, int row) throws Exception {
        ListView list = VideoEditTest.list(editor, page);
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
    }

    @Test
    public void cutASongFromTheListThenFindItInTheSavedTab() throws Exception {
        File song = Host.song("Music/tone.mp3", 6, "128k");
        VideoEdit_Act editor = VideoEditTest.open(8, PackageManager.PERMISSION_GRANTED);
        pick(editor, 0, 0);
        CutSong_Act cut = Host.next(editor, CutSong_Act.class);
        // Idle so the cutter loads the song's length into the bar before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        activity_bar bar = cut.findViewById(R.id.bar2);
        int max = bar.getRightValue();
        // Bar values are milliseconds: 6000 for the 6-second tone.
        assertEquals(6.0, max / 1000.0, 0.1);
        // Left handle from 0 to 1000 and right handle from the end to 4000, so the range is 1 to 4
        // s.
        Host.drag(bar, max, 0, 1000);
        Host.drag(bar, max, max, 4000);
        cut.findViewById(R.id.bt_play1).performClick();
        assertTrue(cut.player.isPlaying());

        cut.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        Intent play = shadowOf(cut).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
        // flagoo 1 marks a fresh cut; a cut opened from the saved tab gets flagoo 0 below.
        assertEquals(1, play.getIntExtra("flagoo", 0));
        File out = new File(play.getStringExtra("mozika"));
        // The first cut is named with index 000, the type, and the source's name.
        assertEquals(Host.external("nbvcut/mp3-000-tone.mp3"), out);
        // 3 s expected, within 0.06 s, about two MP3 frames.
        assertEquals((bar.getRightValue() - bar.getLeftValue()) / 1000.0, Host.probe(out.getPath()), 0.06);

        VideoEdit_Act again = VideoEditTest.open(8, PackageManager.PERMISSION_GRANTED);
        // A new editor's saved tab holds exactly the one cut.
        assertEquals(1, VideoEditTest.tab(again, 1).getCount());
        pick(again, 1, 0);
        Intent saved = shadowOf(again).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), saved.getComponent().getClassName());
        assertEquals(out.getPath(), saved.getStringExtra("mozika"));
        assertEquals(0, saved.getIntExtra("flagoo", -1));
        // Cutting leaves the source song in place.
        assertTrue(song.exists());

        // A copy with an upper-case extension checks that the type test ignores case.
        File upper = Host.external("Music/tone.MP3");
        java.nio.file.Files.copy(song.toPath(), upper.toPath());
        CutSong_Act fromStart = Host.open(CutSong_Act.class, new Intent().putExtra("path", upper.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        activity_bar head = fromStart.findViewById(R.id.bar2);
        // Only the right handle moves, to 3000, so the cut runs from 0 to 3 s; max is reused
        // because the copy has the same length.
        Host.drag(head, max, max, 3000);
        fromStart.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        File headOut = new File(shadowOf(fromStart).getNextStartedActivity().getStringExtra("mozika"));
        // The second cut takes the next index, 001.
        assertEquals(Host.external("nbvcut/mp3-001-tone.mp3"), headOut);
        assertEquals(head.getRightValue() / 1000.0, Host.probe(headOut.getPath()), 0.06);
    }

    @Test
    public void aSongTypeNoEditorReadsWritesNothing() throws Exception {
        File wav = Host.external("Music/tone.wav");
        // A WAV has no editor, so saving must stop before any folder is made.
        Host.ffmpeg("-f", "lavfi", "-i", "sine=duration=2", wav.getPath());
        CutSong_Act cut = Host.open(CutSong_Act.class, new Intent().putExtra("path", wav.getPath()));
        cut.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("This song type is not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.external("nbvcut").exists());
    }
}
