/*
 * Plain JUnit tests of the MP3 editor that MusicEdit_M4.getTypes().create() returns, run on tone
 * files that an external ffmpeg process writes into a temporary folder. lireSong parses a file,
 * and the tests then check the sample rate, samples per frame, frame count and byte offsets taken
 * from the frame headers. ecrireSong writes a range of frames to a new file, which is measured
 * with Host.probe. Further cases cover MPEG-2 rates, the encoder's info frame and stopping early
 * through progressListener; ffmpeg must be on the PATH.
 */
package nb.VideoEditor.MusicEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nb.VideoEditor.Host;
import nb.VideoEditor.SongEdit.SongEditSave;

public class MusicEditM4Test {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes a 330 Hz sine at 44100 Hz, named after the bitrate; the title and artist metadata put
     * a tag before the first frame.
     */
    File mp3(String bitrate, int seconds) throws Exception {
        File f = new File(dir.getRoot(), bitrate + ".mp3");
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=330:sample_rate=44100:duration=" + seconds, "-c:a", "libmp3lame", "-b:a", bitrate,
                "-metadata", "title=Tone", "-metadata", "artist=Test", f.getPath()));
        // A non-zero exit code from ffmpeg fails the test here rather than later at parsing.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return f;
    }

    /** Reads the song, checks its frames, cuts frames [from, from + count) and measures the cut. */
    void readAndCut(String bitrate) throws Exception {
        File song = mp3(bitrate, 5);
        SongEditSave editor = MusicEdit_M4.getTypes().create();
        editor.lireSong(song);
        assertEquals(44100, editor.getSampleRate());
        // An MPEG-1 Layer III frame holds 1152 samples.
        assertEquals(1152, editor.getSamplesPerFrame());
        // 5 × 44100 / 1152 ≈ 191.4 frames; the tolerance of 3 leaves room for the encoder's extra
        // frames.
        double frames = 5 * 44100 / 1152.0;
        assertEquals(frames, editor.getFrameCount(), 3);
        // Frame bytes = 144 × bitrate / rate in whole numbers: 144 × 128000 / 44100 = 417 and 144
        // × 320000 / 44100 = 1044. A padding byte can add one more, hence the tolerance of 1.
        int frameBytes = 144 * Integer.parseInt(bitrate.replace("k", "")) * 1000 / 44100;
        assertEquals(frameBytes, editor.getFrameOffset(101) - editor.getFrameOffset(100), 1);
        // The offset one past the last frame equals the file length, so the last frame ends at end
        // of file.
        assertEquals(song.length(), editor.getFrameOffset(editor.getFrameCount()));

        File cut = new File(dir.getRoot(), "cut-" + bitrate + ".mp3");
        // Writes frames 43 up to 128, that is 86 frames ≈ 2.247 s; the tolerance is two frames, ≈
        // 0.052 s.
        editor.ecrireSong(cut, 43, 86);
        assertEquals(86 * 1152 / 44100.0, Host.probe(cut.getPath()), 2 * 1152 / 44100.0);
        assertTrue(cut.length() >= 86 * frameBytes);
    }

    @Test
    public void readsAndCutsA128kSongWithATag() throws Exception {
        readAndCut("128k");
    }

    @Test
    public void readsAndCutsA320kSongWithATag() throws Exception {
        readAndCut("320k");
    }

    @Test
    public void readsAnMpeg2SongWithItsOwnTables() throws Exception {
        File song = new File(dir.getRoot(), "mpeg2.mp3");
        // 22050 Hz is an MPEG-2 rate, whose frames hold 576 samples and whose sizes use 72 in
        // place of 144.
        Host.ffmpeg("-f", "lavfi", "-i", "sine=sample_rate=22050:duration=5", "-c:a", "libmp3lame", "-b:a", "64k", song.getPath());
        SongEditSave editor = MusicEdit_M4.getTypes().create();
        editor.lireSong(song);
        assertEquals(22050, editor.getSampleRate());
        assertEquals(576, editor.getSamplesPerFrame());
        assertEquals(5 * 22050 / 576.0, editor.getFrameCount(), 3);
        // 72 × 64000 / 22050 = 208 bytes per frame, give or take a padding byte.
        assertEquals(72 * 64000 / 22050, editor.getFrameOffset(101) - editor.getFrameOffset(100), 1);
    }

    @Test
    public void theEncodersInfoFrameIsNoFrameOfTheSong() throws Exception {
        File tagged = mp3("128k", 2), bare = new File(dir.getRoot(), "bare.mp3");
        // -write_xing 0 copies the same audio without the encoder's info frame, so equal counts
        // show that the reader does not count that frame.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", tagged.getPath(), "-c", "copy",
                "-write_xing", "0", bare.getPath()).inheritIO().start().waitFor());
        SongEditSave withInfo = MusicEdit_M4.getTypes().create(), without = MusicEdit_M4.getTypes().create();
        withInfo.lireSong(tagged);
        without.lireSong(bare);
        assertEquals(without.getFrameCount(), withInfo.getFrameCount());
    }

    @Test
    public void aReaderThatIsToldToStopStops() throws Exception {
        File song = mp3("128k", 5);
        SongEditSave editor = MusicEdit_M4.getTypes().create();
        // The listener returns false once half is read; the count must stay below 60% of 191, that
        // is under 114.6.
        editor.progressListener = fraction -> fraction < 0.5;
        editor.lireSong(song);
        assertTrue(editor.getFrameCount() > 0 && editor.getFrameCount() < 5 * 44100 / 1152 * 0.6);
    }
}
