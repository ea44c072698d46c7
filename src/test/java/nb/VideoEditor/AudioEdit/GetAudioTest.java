/*
 * Robolectric tests of the GetAudio song picker, run against the media store and mounted storage
 * that Host.start sets up before each test. One test makes two mp3 files with ffmpeg. It checks
 * that the list shows one row with its artist, title and length, and that a click fills Song_Data
 * and finishes the picker. The other test removes the storage and checks the error dialog and that
 * its button closes the picker.
 */
package nb.VideoEditor.AudioEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.R;
import nb.VideoEditor.SongEdit.Song_Data;

@RunWith(RobolectricTestRunner.class)
public class GetAudioTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void listsMusicAndAPickFillsSongData() throws Exception {
        File song = Host.song("Music/tone.mp3", 3, "128k");
        // The list is expected to leave out this second file under Ringtones, hence a count of 1.
        Host.song("Ringtones/ring.mp3", 1, "128k");
        GetAudio picker = Robolectric.setupActivity(GetAudio.class);
        ListView list = picker.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The tone has no artist tag; the title comes from the tag that Host.song writes, and 3
        // seconds shows as 00:03.
        assertEquals("<unknown>", ((TextView) row.findViewById(R.id.m_art)).getText().toString());
        assertEquals("Tone 128k", ((TextView) row.findViewById(R.id.m_name)).getText().toString());
        assertEquals("00:03", ((TextView) row.findViewById(R.id.m_long)).getText().toString());

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        assertEquals(1, Song_Data.flag);
        assertEquals(song.getPath(), Song_Data.SongUrl);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void storageNotMountedShowsTheErrorDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GetAudio picker = Robolectric.setupActivity(GetAudio.class);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No storage is mounted", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued click handling, so the finish can be seen.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
    }
}
