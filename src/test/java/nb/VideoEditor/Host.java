package nb.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: media store, mounted storage, players, media made with ffmpeg. */
public class Host {

    public static void start() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a file that ffprobe can't measure can't be played: MediaPlayer.create answers null
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            double seconds = probe(org.robolectric.util.ReflectionHelpers.<String>getField(source, "dataSource")
                    .replaceFirst("^file://", ""));
            return seconds > 0 ? new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0) : null;
        });
    }

    /** Runs the main looper until the condition holds (ffmpeg, background loads), 60 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Gives a VideoView its file's duration and calls its prepared listener, as the phone does. */
    public static void prepare(VideoView view) throws Exception {
        String path = shadowOf(view).getVideoPath();
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        shadowOf(view).setDuration(mp.getDuration());
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A test-pattern video with a tone, made by ffmpeg: size wxh, seconds long. */
    public static File video(String path, int seconds, String size) throws Exception {
        File f = external(path);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
                "-c:v", "mpeg4", "-c:a", "aac", f.getPath());
        return f;
    }

    /** An mp3 tone at the given bit rate, with an ID3 title tag. */
    public static File song(String path, int seconds, String bitrate) throws Exception {
        File f = external(path);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:sample_rate=44100:duration=" + seconds,
                "-c:a", "libmp3lame", "-b:a", bitrate, "-metadata", "title=Tone " + bitrate, f.getPath());
        return f;
    }

    public static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        new File(cmd.get(cmd.size() - 1)).getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** ffprobe's answer for one entry of a file, e.g. "format=duration" or "stream=width,height". */
    public static String probe(String path, String entries) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                    "-of", "csv=p=0", path).start();
            String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return out == null ? "" : out.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static double probe(String path) {
        String d = probe(path, "format=duration");
        return d.isEmpty() || d.equals("N/A") ? 0 : Double.parseDouble(d);
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Starts a screen as the phone does: created, shown, laid out and given the window focus. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** A finger moves a range bar's handle from one value to another (max: the bar's maximum). */
    public static void drag(View bar, int max, int from, int to) {
        int[] x = {xOf(bar, max, from), xOf(bar, max, to), xOf(bar, max, to)};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(0, 0, actions[i], x[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int xOf(View bar, int max, int value) {
        return 20 + (int) Math.ceil((bar.getWidth() - 40) * (double) value / max);
    }

    /** The screen as a person reads it: its title, then each shown text, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        else if (v.getContentDescription() != null) out.append('(').append(v.getContentDescription()).append(")\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
