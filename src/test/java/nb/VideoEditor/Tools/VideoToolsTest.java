/*
 * Robolectric tests of the video tools: cut, a failed cut, adding music, removing the song,
 * joining two clips and rotating. Every successful tool ends by starting VideoPlayer with flago 1
 * and the output path under "mozika", and result waits for that intent. The tests also set and
 * read static state shared between screens: Manger.NBtool, Song_Data.flag and SongUrl,
 * VideoXMusic_Act.player and MySaverData.selectedPaths. ScannerShadow stands in for the media
 * scanner, so scan callbacks arrive on the main looper.
 */
package nb.VideoEditor.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.AudioEdit.GetAudio;
import nb.VideoEditor.SongEdit.Song_Data;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.VideoEditTest;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.ScannerShadow;
import nb.VideoEditor.player.VideoPlayer;

/**
 * ScannerShadow replaces MediaScannerConnection.scanFile and posts each completion callback on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerShadow.class)
public class VideoToolsTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * The tools read the clip path under different keys, such as "path", "mozika" and "falgs1", so
     * the key is passed in.
     */
    static Intent with(String extra, File video) {
        return new Intent().putExtra(extra, video.getPath());
    }

    /** Waits for ffmpeg, then returns the file that VideoPlayer was opened with (flago 1). */
    static File result(android.app.Activity tool) throws Exception {
        // peek does not consume the intent, so the wait leaves it for getNextStartedActivity.
        Host.waitFor(() -> shadowOf(tool).peekNextStartedActivity() != null);
        Intent play = shadowOf(tool).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("flago", 0));
        return new File(play.getStringExtra("mozika"));
    }

    @Test
    public void cutWritesTheChosenSeconds() throws Exception {
        File video = Host.video("DCIM/walk.mp4", 4, "160x120");
        Manger.NBtool = 1;
        CutVideo_Act cut = Host.open(CutVideo_Act.class, with("path", video));
        VideoView view = cut.findViewById(R.id.showVideo);
        Host.prepare(view);
        activity_bar bar = cut.findViewById(R.id.bar2);
        int max = view.getDuration();
        // The right handle starts at the clip's full length.
        assertEquals(max, bar.getRightValue());
        // Left handle to 1 s, right handle to 3 s. The third drag pushes the left handle toward
        // the end, and the asserts show that the range stays 1 to 3 s.
        Host.drag(bar, max, 0, 1000);
        Host.drag(bar, max, max, 3000);
        Host.drag(bar, max, 1000, max);
        assertEquals(1, bar.getLeftValue() / 1000);
        assertEquals(3, bar.getRightValue() / 1000);

        cut.findViewById(R.id.bt_play1).performClick();
        assertTrue(view.isPlaying());
        // Play starts from the left handle.
        assertEquals(bar.getLeftValue(), view.getCurrentPosition());
        view.seekTo(bar.getRightValue());
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the right handle stops playback once the looper runs.
        assertFalse(view.isPlaying());

        cut.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        // A dialog is shown while the cut is being written.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File out = result(cut);
        assertTrue(out.getPath().matches(".*/NBVideoEditor/NBVCut/nbvcut_\\d{6}\\.mp4"));
        // 3 s − 1 s = 2 s.
        assertEquals(2.0, Host.probe(out.getPath()), 0.2);
    }

    @Test
    public void aFailedCutLeavesNoFileAndSaysSo() throws Exception {
        File broken = Host.external("DCIM/broken.mp4");
        broken.getParentFile().mkdirs();
        // Text bytes with a video name, so ffmpeg fails.
        java.nio.file.Files.write(broken.toPath(), "not a video".getBytes());
        CutVideo_Act cut = Host.open(CutVideo_Act.class, with("path", broken));
        cut.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The edit failed", ShadowToast.getTextOfLatestToast());
        // The NBVCut folder exists but is left empty after the failure.
        assertEquals(0, Host.external("NBVideoEditor/NBVCut").list().length);
    }

    @Test
    public void musicGoesOnTheChosenRangeFromTheSongsLeftHandle() throws Exception {
        File video = Host.video("DCIM/walk.mp4", 4, "160x120");
        File song = Host.song("Music/tone.mp3", 6, "128k");
        Manger.NBtool = 2;
        ActivityController<VideoXMusic_Act> screen = Robolectric.buildActivity(VideoXMusic_Act.class, with("mozika", video))
                .setup().windowFocusChanged(true);
        // Recreating the screen checks that the clip name survives a restart.
        VideoXMusic_Act mix = screen.recreate().windowFocusChanged(true).get();
        assertEquals("walk.mp4", ((TextView) mix.findViewById(R.id.s_name)).getText().toString());
        VideoView view = mix.findViewById(R.id.showVideo);
        Host.prepare(view);
        activity_bar bar = mix.findViewById(R.id.bar2);
        // The right handle goes to 3 s, so the video range is 0 to 3 s.
        Host.drag(bar, view.getDuration(), view.getDuration(), 3000);

        mix.findViewById(R.id.bt_add_song).performClick();
        GetAudio picker = Host.next(mix, GetAudio.class);
        // Row 0 is the only song on the device.
        picker.getListView().performItemClick(null, 0, picker.getListView().getAdapter().getItemId(0));
        // Each resume makes a new player; after the second one the first is in state END, that is,
        // released.
        screen.pause().resume();
        MediaPlayer first = VideoXMusic_Act.player;
        screen.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Idle lets the song panel appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mix.findViewById(R.id.lyt_audio).getVisibility());
        assertEquals("tone.mp3", ((TextView) mix.findViewById(R.id.tv_namSong)).getText().toString());
        Host.prepare(view);
        // Prepared callback so the song bar takes the player's length as its right value.
        shadowOf(VideoXMusic_Act.player).invokePreparedListener();
        activity_bar songBar = mix.findViewById(R.id.bar1);
        assertEquals(VideoXMusic_Act.player.getDuration(), songBar.getRightValue());
        // Song left handle to 1 s, shown as 00:01.
        Host.drag(songBar, songBar.getRightValue(), 0, 1000);
        assertEquals("00:01", ((TextView) mix.findViewById(R.id.songTimer1)).getText().toString());

        mix.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        File out = result(mix);
        assertTrue(out.getPath().matches(".*/NBVideoEditor/NBVMix/nbvmix_\\d{6}\\.mkv"));
        // The mix lasts as long as the 3-second video range and holds two streams, video and
        // audio.
        assertEquals(3.0, Host.probe(out.getPath()), 0.3);
        assertEquals("2", Host.probe(out.getPath(), "format=nb_streams"));
        // Back resets the shared song flag to 0.
        mix.onBackPressed();
        assertEquals(0, Song_Data.flag);
    }

    @Test
    public void exitRemovesTheSong() throws Exception {
        // No clip is written; the test only needs the screen and the song state.
        File video = Host.external("DCIM/walk.mp4");
        ActivityController<VideoXMusic_Act> screen = Robolectric.buildActivity(VideoXMusic_Act.class, with("mozika", video)).setup();
        // The static song state is set before resume, which loads it.
        Song_Data.flag = 1;
        Song_Data.SongUrl = Host.song("Music/tone.mp3", 2, "128k").getPath();
        screen.pause().resume();
        VideoXMusic_Act mix = screen.get();
        mix.findViewById(R.id.bt_play1).performClick();
        mix.findViewById(R.id.bt_play1).performClick();
        // Exit hides the panel, clears the flag and URL, and sets the shared player to null.
        mix.findViewById(R.id.bt_exit).performClick();
        assertEquals(View.GONE, mix.findViewById(R.id.lyt_audio).getVisibility());
        assertEquals(0, Song_Data.flag);
        assertEquals("", Song_Data.SongUrl);
        assertEquals(null, VideoXMusic_Act.player);
    }

    @Test
    public void joinTakesTwoPicksThenWritesBothRangesInTurn() throws Exception {
        Host.video("DCIM/a.mp4", 2, "160x120");
        Host.video("DCIM/b.mp4", 3, "320x240");
        Host.video("DCIM/c.mp4", 1, "96x64");
        VideoEdit_Act editor = VideoEditTest.open(3, PackageManager.PERMISSION_GRANTED);
        ListAdapter rows = VideoEditTest.tab(editor, 0);
        // Rows run newest first: row 0 is c, row 1 is b, row 2 is a. Picks a then b, and a third
        // pick is refused with a toast.
        rows.getView(2, null, null).performClick();
        rows.getView(1, null, null).performClick();
        rows.getView(0, null, null).performClick();
        assertEquals("Pick two videos", ShadowToast.getTextOfLatestToast());
        // Tapping b again removes it, so only one path is left.
        rows.getView(1, null, null).performClick();
        assertEquals(1, MySaverData.selectedPaths.size());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        // Done with one pick starts nothing.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        rows.getView(1, null, null).performClick();
        // Picking b again puts it after a.
        assertTrue(MySaverData.selectedPaths.get(0).endsWith("a.mp4") && MySaverData.selectedPaths.get(1).endsWith("b.mp4"));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));

        TowVideosAdd_Act join = Host.next(editor, TowVideosAdd_Act.class);
        VideoView first = join.findViewById(R.id.showVideo), second = join.findViewById(R.id.videoView2);
        Host.prepare(first);
        Host.prepare(second);
        // The second clip's left handle goes to 1 s: 2 s of a plus 2 s of b gives about 4 s, at
        // the size of b, the larger clip.
        Host.drag(join.findViewById(R.id.seek_bar2), second.getDuration(), 0, 1000);
        join.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        File out = result(join);
        assertTrue(out.getPath().matches(".*/NBVideoEditor/VAdd/nbvadd_\\d{6}\\.mp4"));
        assertEquals(4.0, Host.probe(out.getPath()), 0.3);
        assertEquals("320,240", Host.probe(out.getPath(), "stream=width,height"));
    }

    @Test
    public void rotateTurnsTheChosenRangeByTheChosenDegrees() throws Exception {
        File video = Host.video("DCIM/walk.mp4", 3, "160x120");
        RotationVideo_Act rotate = Host.open(RotationVideo_Act.class, with("falgs1", video));
        VideoView view = rotate.findViewById(R.id.showVideo);
        Host.prepare(view);
        ((SeekBar) rotate.findViewById(R.id.bar_player)).setProgress(90);
        // Bar progress 90 is shown as 90°.
        assertEquals("90°", ((TextView) rotate.findViewById(R.id.speedTv)).getText().toString());
        activity_bar bar = rotate.findViewById(R.id.bar2);
        Host.drag(bar, view.getDuration(), 0, 1000);
        // Whole seconds by integer division: (3000 − 1000) / 1000 = 2.
        int wholeSeconds = (bar.getRightValue() - bar.getLeftValue()) / 1000;

        rotate.onOptionsItemSelected(new RoboMenuItem(R.id.item_done));
        File out = result(rotate);
        // The rotate output is named with digits only.
        assertTrue(out.getPath().matches(".*/NBVideoEditor/NBVRota/\\d+\\.mp4"));
        assertEquals(wholeSeconds, Host.probe(out.getPath()), 0.2);
    }
}
