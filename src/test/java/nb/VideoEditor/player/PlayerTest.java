/*
 * Runs the video and song players under Robolectric, each started by an explicit intent carrying
 * the file path under mozika and a flag extra. Tests check the total and elapsed timers, seeking,
 * the play toggle, the share chooser and delete, which waits for a confirm dialog; after its
 * positive button the main looper is idled before checking that the file and its media-store row
 * are gone and which screen starts next. A song path with no file must end in a toast and a
 * finished screen.
 */
package nb.VideoEditor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.MainPage;
import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * The flag name differs by player: flago for video, flagoo for songs.
     */
    static Intent play(Class<?> player, File file, String flag, int value) {
        return new Intent().setClassName("nb.VideoEditor", player.getName())
                .putExtra("mozika", file.getPath()).putExtra(flag, value);
    }

    /**
     * Counts media-store rows whose _data equals the file's path: 1 while indexed, 0 once the row
     * is removed; the cursor is closed on return.
     */
    static int rows(Uri table, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void videoPlaysSeeksSharesAndDeletes() throws Exception {
        File file = Host.video("NBVideoEditor/NBVCut/clip.mp4", 3, "160x120");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play(VideoPlayer.class, file, "flago", 2)).setup().get();
        VideoView video = player.findViewById(R.id.showVideo);
        Host.prepare(video);
        assertEquals("00:03", ((TextView) player.findViewById(R.id.tv_timer2)).getText().toString());
        SeekBar bar = player.findViewById(R.id.bar_player);
        // The bar's maximum is the duration in ms, so a progress value is a position in ms.
        assertEquals(video.getDuration(), bar.getMax());

        // With fromUser true, progress 1000 seeks the video to 1000 ms and the elapsed timer reads
        // 00:01.
        player.onProgressChanged(bar, 1000, true);
        assertEquals(1000, video.getCurrentPosition());
        assertEquals("00:01", ((TextView) player.findViewById(R.id.tv_timer1)).getText().toString());
        // One button both starts and pauses.
        player.findViewById(R.id.bt_play1).performClick();
        assertTrue(video.isPlaying());
        player.findViewById(R.id.bt_play1).performClick();
        assertFalse(video.isPlaying());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.item_share));
        // The started intent is a chooser; the send intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a media-store video content URI with more after the slash, not a file URI.
        assertTrue(stream.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));

        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.item_delete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The file survives until the dialog is confirmed.
        assertTrue(file.exists());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work the confirmation posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file));
        // After a video delete the main page opens; after a song delete, the editor.
        assertEquals(MainPage.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoBackGoesToTheEditorAndFlagoOneHidesDelete() throws Exception {
        File file = Host.video("NBVideoEditor/NBVCut/clip.mp4", 1, "96x64");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play(VideoPlayer.class, file, "flago", 1)).setup().get();
        PopupMenu menu = new PopupMenu(player, null);
        player.onCreateOptionsMenu(menu.getMenu());
        // With flago 1 the delete item is hidden; the first test used 2 and could delete.
        assertFalse(menu.getMenu().findItem(R.id.item_delete).isVisible());
        player.onBackPressed();
        assertEquals(VideoEdit_Act.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void songPlaysSharesDeletesAndGoesBackToTheSongTool() throws Exception {
        File file = Host.song("NBVideoEditor/NBSCut/mp3-000-tone.mp3", 4, "128k");
        Manger.NBtool = 8;
        MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, play(MusicPlayer.class, file, "flagoo", 0)).setup().get();
        assertEquals("mp3-000-tone.mp3", ((TextView) player.findViewById(R.id.s_name)).getText().toString());
        // Robolectric's shadow MediaPlayer reports preparation only when told; this fires the
        // prepared listener so the player can show the 4-second total.
        shadowOf(player.mediaPlayer).invokePreparedListener();
        assertEquals("00:04", ((TextView) player.findViewById(R.id.tv_timer2)).getText().toString());
        player.onProgressChanged(player.progressBar, 2000, true);
        // Idled before reading the position, so anything the seek posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.mediaPlayer.getCurrentPosition());
        player.findViewById(R.id.bt_play1).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.bt_play1).performClick();
        assertFalse(player.mediaPlayer.isPlaying());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.item_share));
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        player.onOptionsItemSelected(new RoboMenuItem(R.id.item_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file));
        assertEquals(VideoEdit_Act.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSongThatCantBePlayedSaysSoAndCloses() {
        // No Host.song call places a file at this path, so the player cannot open it.
        MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class,
                play(MusicPlayer.class, Host.external("Music/gone.mp3"), "flagoo", 0)).setup().get();
        assertEquals("This song can't be played", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
