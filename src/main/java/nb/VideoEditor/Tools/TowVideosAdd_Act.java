/*
 * Lets the user pick a range on each of two clips, preview each range, and join both ranges into
 * one mp4 with FFmpeg. The clip paths come from MySaverData.selectedPaths at indexes 0 and 1. Each
 * bar's listener stores its range in milliseconds in a Video object and in whole seconds in the
 * startSec/endSec fields, which the export command reads. Starting one clip pauses the other, and
 * a Handler subclass per clip polls the position every 50 ms to move the marker and stop at the
 * right handle. After a successful export the output is media-scanned and then opened in
 * VideoPlayer; a cancelled or failed export deletes the output file and its media entry.
 */
package nb.VideoEditor.Tools;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.MethodAudioEdit;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.Video;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.VideoPlayer;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class TowVideosAdd_Act extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each Video receives its bar's start and end in milliseconds whenever that bar's listener
     * fires.
     */
    public Video firstClip = new Video();
    public Video secondClip = new Video();
    /**
     * Created with the activity, so it belongs to the main thread; runnable is posted on it after
     * the output file is scanned.
     */
    Handler handler = new Handler();
    /**
     * Set by exportMergedVideo and read later by launchPlayer and by the FFmpeg callback, so it
     * must be assigned before the export runs.
     */
    String outputPath;
    Runnable runnable = () -> launchPlayer();
    /**
     * Whole seconds, truncated by integer division in the bar listeners (12,750 ms becomes 12).
     * They stay 0 until a listener fires.
     */
    int endSec1 = 0;
    int endSec2 = 0;
    int startSec1 = 0;
    int startSec2 = 0;
    ImageView bt1, bt2;
    TextView startView1, startView2, endView1, endView2;
    VideoView videoView1, videoView2;
    activity_bar firstBar, secondBar;
    private final FirstTicker firstTicker = new FirstTicker();
    private final SecondTicker secondTicker = new SecondTicker();

    /**
     * Hands the output path to the player under "mozika" with "flago" set to 1. It then finishes,
     * so going back from the player does not return to this screen.
     */
    public void launchPlayer() {
        Intent intent = new Intent(TowVideosAdd_Act.this, VideoPlayer.class);
        intent.putExtra("flago", 1);
        intent.putExtra("mozika", outputPath);
        startActivity(intent);
        finish();
    }

    /**
     * Gives minutes and the remaining seconds: 125,400 ms is 2 minutes and 125 − 120 = 5 seconds,
     * so "02:05". Minutes are not capped at 59, so 3,700,000 ms gives "61:40".
     */
    public static String formatTimeUnit(long time) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit4);
        setTitle(R.string.act_tool_8);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bt1 = findViewById(R.id.bt_play1);
        bt2 = findViewById(R.id.bt_play2);
        firstBar = findViewById(R.id.bar2);
        secondBar = findViewById(R.id.seek_bar2);
        startView1 = findViewById(R.id.tv_timer1);
        startView2 = findViewById(R.id.tv_timer11);
        endView1 = findViewById(R.id.tv_timer2);
        endView2 = findViewById(R.id.tv_timer22);
        videoView1 = findViewById(R.id.showVideo);
        videoView2 = findViewById(R.id.videoView2);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);

        // selectedPaths must hold at least two paths. Index 0 is the first clip and index 1 the
        // second, and export reads them in that order.
        videoView1.setVideoPath(MySaverData.selectedPaths.get(0));
        videoView2.setVideoPath(MySaverData.selectedPaths.get(1));

        videoView1.seekTo(100);
        videoView2.seekTo(100);
        // Only the prepared listeners are set here; the bars get their range once each video knows
        // its duration.
        setupVideo1Listeners();
        setupVideo2Listeners();
        // On completion only the icon is reset. The ticker sees isPlaying false on its next
        // message and hides the marker.
        videoView1.setOnCompletionListener(mp -> bt1.setBackgroundResource(R.drawable.ic_play));
        videoView2.setOnCompletionListener(mp -> bt2.setBackgroundResource(R.drawable.ic_play));
    }

    /**
     * Runs on the main thread's looper. Each message moves firstBar's marker to the current
     * position and, while the clip plays short of the right handle, checks again after 50 ms.
     * Otherwise it pauses the clip if it is still playing, unlocks the bar and hides the marker.
     */
    private class FirstTicker extends Handler {
        /**
         * True while a message is pending. scheduleUpdate then ignores repeat calls, so only one update
         * chain runs at a time.
         */
        private boolean pending = false;
        /**
         * Delayed re-checks go through scheduleUpdate, so the pending guard also covers them.
         */
        private final Runnable runnable1 = this::scheduleUpdate;

        public void scheduleUpdate() {
            if (!pending) {
                pending = true;
                this.sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before rescheduling so the delayed scheduleUpdate can send the next message.
            pending = false;
            firstBar.showMarker(videoView1.getCurrentPosition());
            // If the right handle is at 8,000 ms and the position reads 8,030 ms, the chain ends
            // and playback is paused at the range end.
            if (videoView1.isPlaying() && videoView1.getCurrentPosition() < firstBar.getRightValue()) {
                postDelayed(runnable1, 50);
            } else {
                if (videoView1.isPlaying()) {
                    videoView1.pause();
                    bt1.setBackgroundResource(R.drawable.ic_play);
                }
                firstBar.setLocked(false);
                firstBar.hideMarker();
            }
        }
    }

    /**
     * The bar is set up only when the video is prepared, because mp.getDuration() gives the bar's
     * maximum and its initial right handle. In the listener, only active handle 1 seeks the video,
     * to the left value, as a preview. The range is copied into the TextViews, firstClip and the
     * second fields.
     */
    private void setupVideo1Listeners() {
        videoView1.setOnPreparedListener(mp -> {
            firstBar.setBarListener((time1, time2) -> {
                if (firstBar.getActiveHandle() == 1) videoView1.seekTo(firstBar.getLeftValue());
                startView1.setText(formatTimeUnit(time1));
                endView1.setText(formatTimeUnit(time2));
                firstClip.setStart(time1);
                firstClip.setEnd(time2);
                startSec1 = time1 / 1000;
                endSec1 = time2 / 1000;
            });
            firstBar.setMaxValue(mp.getDuration());
            firstBar.setLeftHandleValue(0);
            firstBar.setRightHandleValue(mp.getDuration());
            firstBar.setMinGap(0);
        });
    }

    /**
     * Only one clip plays at a time. Starting always seeks to the left handle, so playback
     * restarts from the range start instead of resuming where it paused.
     */
    private void toggleFirstPlayback() {
        if (videoView2.isPlaying()) {
            videoView2.pause();
            bt2.setBackgroundResource(R.drawable.ic_play);
        }

        if (videoView1.isPlaying()) {
            videoView1.pause();
            firstBar.setLocked(false);
            bt1.setBackgroundResource(R.drawable.ic_play);
            firstBar.hideMarker();
        } else {
            videoView1.seekTo(firstBar.getLeftValue());
            videoView1.start();
            firstBar.showMarker(firstBar.getLeftValue());
            bt1.setBackgroundResource(R.drawable.ic_pause);
            // Starts the polling chain; if a message is already pending, the call does nothing.
            firstTicker.scheduleUpdate();
        }
    }

    /**
     * Same single-chain guard and 50 ms update as FirstTicker, for the second clip and secondBar.
     */
    private class SecondTicker extends Handler {
        private boolean pending = false;
        private final Runnable runnable1 = this::scheduleUpdate;

        public void scheduleUpdate() {
            if (!pending) {
                pending = true;
                this.sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            pending = false;
            secondBar.showMarker(videoView2.getCurrentPosition());
            // Same stop rule as the first ticker, checked against secondBar's right handle.
            if (videoView2.isPlaying() && videoView2.getCurrentPosition() < secondBar.getRightValue()) {
                postDelayed(runnable1, 50);
            } else {
                if (videoView2.isPlaying()) {
                    videoView2.pause();
                    bt2.setBackgroundResource(R.drawable.ic_play);
                }
                secondBar.setLocked(false);
                secondBar.hideMarker();
            }
        }
    }

    /**
     * Same wiring as the first clip, filling startView2, endView2, secondClip, startSec2 and
     * endSec2.
     */
    private void setupVideo2Listeners() {
        videoView2.setOnPreparedListener(mp -> {
            secondBar.setBarListener((time1, time2) -> {
                if (secondBar.getActiveHandle() == 1)
                    videoView2.seekTo(secondBar.getLeftValue());
                startView2.setText(formatTimeUnit(time1));
                endView2.setText(formatTimeUnit(time2));
                secondClip.setStart(time1);
                secondClip.setEnd(time2);
                startSec2 = time1 / 1000;
                endSec2 = time2 / 1000;
            });
            secondBar.setMaxValue(mp.getDuration());
            secondBar.setLeftHandleValue(0);
            secondBar.setRightHandleValue(mp.getDuration());
            secondBar.setMinGap(0);
        });
    }

    /**
     * Mirror of toggleFirstPlayback: pauses the first clip, then toggles the second from secondBar's
     * start position.
     */
    private void toggleSecondPlayback() {
        if (videoView1.isPlaying()) {
            videoView1.pause();
            bt1.setBackgroundResource(R.drawable.ic_play);
        }

        if (videoView2.isPlaying()) {
            videoView2.pause();
            secondBar.setLocked(false);
            bt2.setBackgroundResource(R.drawable.ic_play);
            secondBar.hideMarker();
        } else {
            videoView2.seekTo(secondBar.getLeftValue());
            videoView2.start();
            secondBar.showMarker(secondBar.getLeftValue());
            bt2.setBackgroundResource(R.drawable.ic_pause);
            secondTicker.scheduleUpdate();
        }
    }

    /**
     * The timestamp has second precision; at 14:03:09 the file is nbvadd_140309.mp4. A second
     * export in the same second reuses that name, and "-y" overwrites it.
     */
    private void exportMergedVideo() {
        String timestamp = new SimpleDateFormat("_HHmmss", Locale.US).format(new Date());
        String folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.VAdd);
        File workingFolder = new File(folderPath);
        // Creates the output folder before FFmpeg writes to it.
        if (!workingFolder.exists()) workingFolder.mkdirs();
        outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.VAdd) + "/nbvadd" + timestamp + ".mp4";

        // "-t" takes a duration, so pass the length of each selected range
        String[] complexCommand = {"-y", "-ss", String.valueOf(startSec1), "-t", String.valueOf(endSec1 - startSec1), "-i", MySaverData.selectedPaths.get(0), "-ss", String.valueOf(startSec2), "-t", String.valueOf(endSec2 - startSec2), "-i", MySaverData.selectedPaths.get(1), "-strict", "experimental", "-filter_complex", "[0:v]scale=320x240,setsar=1:1[v0];" + "[1:v]scale=320x240,setsar=1:1[v1];" + "[v0][v1] concat=n=2:v=1", "-ab", "48000", "-ac", "2", "-ar", "22050", "-s", "320x240", "-r", "15", "-b", "2097k", "-vcodec", "mpeg4", outputPath};
        // Each -ss/-t pair comes before its -i, so it trims that input: startSec1 3 and endSec1 10
        // give "-ss 3 -t 7". Both streams are scaled to 320x240 with a 1:1 sample aspect ratio
        // before the concat filter joins them, and the result is encoded as mpeg4 at 15 fps.
        runFfmpeg(complexCommand, outputPath);
    }

    /**
     * The dialog cannot be cancelled and stays up until the asynchronous callback dismisses it. A
     * success scans the file and then opens the player; a cancel or any other code deletes the
     * partial output and shows an error toast.
     */
    private void runFfmpeg(String[] command, String path) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getResources().getString(R.string.msg8));
        pd.show();
        FFmpeg.executeAsync(MethodAudioEdit.main(command), (executionId, returnCode) -> {
            pd.dismiss();
            if (returnCode == RETURN_CODE_SUCCESS) {
                pd.dismiss();
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(outputPath));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                try {
                    // Because handler belongs to the main thread, launchPlayer runs there
                    // whichever thread delivers the scan result. If scanFile throws, the player is
                    // still scheduled.
                    MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, (path1, uri) -> handler.postDelayed(runnable, 100));
                } catch (Exception e) {
                    handler.postDelayed(runnable, 100);
                }
            } else if (returnCode == RETURN_CODE_CANCEL) {
                try {
                    final File file = new File(path);
                    file.delete();
                    deleteMediaEntry(path);
                    Toast.makeText(this, getResources().getString(R.string.Error1),
                            Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    final File file = new File(path);
                    file.delete();
                    deleteMediaEntry(path);
                    Toast.makeText(this, getResources().getString(R.string.Error1),
                            Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Runs after every branch, whatever the return code, so the media store sees either
            // the new file or its removal.
            scanMediaFile(path);
        });
        // Runs as soon as the job is queued, not when it finishes.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Looks up the path in the Video table. A matching row is deleted through the resolver; with
     * no match, the file itself is deleted and a rescan is broadcast. The query result is used
     * without a null check.
     */
    public void deleteMediaEntry(String path) {
        String projection[] = {MediaStore.Images.ImageColumns._ID};
        // Matches rows whose stored DATA path equals the given string exactly.
        String selection = MediaStore.Images.ImageColumns.DATA + " = ?";
        String[] selectionArgs = {path};
        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        // An empty result makes moveToFirst return false, which leads to the file-delete branch.
        // Only the first matching row is removed.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            try {
                Uri deleteUri
                        = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                File file = new File(path);
                file.delete();
                // The rescan after deleting tells the media store the file is gone.
                scanMediaFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
    }

    /**
     * Asks the media scanner to re-read the file at this path, whether or not the file still
     * exists.
     */
    public void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The else-if pauses at most one clip; the toggle methods normally keep only one playing.
        if (videoView1.isPlaying()) {
            videoView1.pause();
            bt1.setBackgroundResource(R.drawable.ic_play);
        } else if (videoView2.isPlaying()) {
            videoView2.pause();
            bt2.setBackgroundResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared selection before leaving, so the next screen starts with no chosen
        // paths. This screen's onCreate needs indexes 0 and 1 filled again before it can reopen.
        MySaverData.selectedPaths.clear();
        super.onBackPressed();
        // After the default back handling, the editor screen is opened explicitly.
        startActivity(new Intent(getApplicationContext(), VideoEdit_Act.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Pauses whichever clip is playing so the pollers stop, then starts the export with the
        // current ranges.
        if (item.getItemId() == R.id.item_done) {
            if (videoView1.isPlaying()) {
                videoView1.pause();
                bt1.setBackgroundResource(R.drawable.ic_play);
            } else if (videoView2.isPlaying()) {
                videoView2.pause();
                bt2.setBackgroundResource(R.drawable.ic_play);
            }
            exportMergedVideo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each button toggles its own clip, and each toggle pauses the other clip first.
        if (v == bt1) toggleFirstPlayback();
        if (v == bt2) toggleSecondPlayback();
    }
}
