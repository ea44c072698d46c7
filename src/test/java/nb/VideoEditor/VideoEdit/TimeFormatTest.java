/*
 * Pins three formatters to exact strings for the same millisecond counts, since each lays out time
 * its own way.
 */
package nb.VideoEditor.VideoEdit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nb.VideoEditor.Tools.RotationVideo_Act;
import nb.VideoEditor.player.MusicPlayer;

public class TimeFormatTest {

    @Test
    public void listTimesShowHoursOnlyWhenThereAreAny() {
        assertEquals("02:05", Clock.toFormattedTime(125000));
        assertEquals("01:02:05", Clock.toFormattedTime(3725000));
    }

    @Test
    public void playerTimesCountMinutesPastTheHour() {
        // 3725000 ms is 1 h 2 min 5 s; here the hour folds into 62 minutes, and 999 ms drops to
        // 00:00.
        assertEquals("62:05", MusicPlayer.formatTime(3725000));
        assertEquals("00:00", MusicPlayer.formatTime(999));
    }

    @Test
    public void rotationTimesAlwaysShowHours() {
        assertEquals("01:02:05", RotationVideo_Act.formatMillis(3725000, true));
        assertEquals("0:2:05", RotationVideo_Act.formatMillis(125000, false));
    }
}
