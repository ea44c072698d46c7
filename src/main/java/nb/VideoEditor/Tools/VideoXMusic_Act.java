/*
 * Lets the user trim a video and add a song to it. Each has its own range bar, both play together
 * as a preview, and FFmpeg joins them into an mkv file. The video path comes from the "mozika"
 * intent extra or from the retained Video object. onResume picks up the song path from Song_Data
 * when its flag is 1. Playback objects live in static fields, so the static MarkerHandler can read
 * them and move both bar markers every 50 ms. The done item pauses playback and calls exportVideo,
 * which runs FFmpeg asynchronously. On success, VideoPlayer opens with the output path.
 */
package nb.VideoEditor.Tools;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nb.VideoEditor.AudioEdit.GetAudio;
import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.SongEdit.Song_Data;
import nb.VideoEditor.VideoEdit.MethodAudioEdit;
import nb.VideoEditor.VideoEdit.Video;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.VideoPlayer;

public class VideoXMusic_Act extends AppCompatActivity {
    /**
     * Range bar for the song. Its left value is where song playback, bar-driven seeks and the
     * export's song input start.
     */
    static activity_bar songBar;
    public static TextView songTimer2;
    private static TextView songNameView;
    Context context;
    /**
     * Delay in ms between MarkerHandler ticks. 50 ms gives about 20 marker updates per second.
     */
    private static final long LOAD_FREQUENCY = 50;
    /**
     * Follows the play button icon, not the VideoView state. It is flipped by the play button and
     * cleared by exit, onResume and the handler's stop branch.
     */
    static Boolean playing = false;
    public TextView timer1View;
    public TextView timer2View;
    private TextView nameView;
    static LinearLayout audioLayout;
    static LinearLayout addSongButton;
    static ImageView playButton = null;
    /**
     * MediaPlayer for the chosen song. It is static so MarkerHandler can reach it. It stays null
     * until onResume loads a song, and becomes null again after exit, back or home.
     */
    static MediaPlayer player;
    static VideoView videoView = null;
    static activity_bar videoBar = null;
    public TextView songTimer1;
    ImageView exitButton;

    ProgressDialog dialog = null;
    /**
     * One shared handler, so its pending guard covers every caller in the activity.
     */
    public static MarkerHandler positionHandler = new MarkerHandler();
    /**
     * Holds the video path and the trim start and end in ms. It outlives configuration changes
     * through onRetainCustomNonConfigurationInstance.
     */
    public Video condition = new Video();
    /**
     * Set by exportVideo to the full mkv path, then read by launchVideoPlayer after a successful
     * export.
     */
    String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit2);
        setTitle(R.string.act_tool_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears any song left from an earlier visit, so onResume takes its no-song branch until a
        // new song is picked.
        Song_Data.flag=0;
        Song_Data.SongUrl ="";
        playing = false;
        this.context = this;
        nameView = findViewById(R.id.s_name);
        audioLayout = findViewById(R.id.lyt_audio);
        addSongButton = findViewById(R.id.bt_add_song);
        timer1View = findViewById(R.id.tv_timer1);
        timer2View = findViewById(R.id.tv_timer2);
        songBar = findViewById(R.id.bar1);
        videoBar = findViewById(R.id.bar2);
        videoView = findViewById(R.id.showVideo);
        playButton = findViewById(R.id.bt_play1);
        songTimer1 = findViewById(R.id.songTimer1);
        songTimer2 = findViewById(R.id.songTimer2);
        songNameView = findViewById(R.id.tv_namSong);
        // After a configuration change, the retained Video brings back the path and the trim
        // range, not just the path.
        Object obj = getLastCustomNonConfigurationInstance();
        if (obj != null) {
            try {
                this.condition = (Video) obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bundle extras = getIntent().getExtras();
                // First start: the video path comes from the "mozika" extra. A missing extra
                // throws here and is only logged.
                this.condition.setNom(extras.getString("mozika"));
                extras.getString("mozika").split("/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after condition is filled, because it opens condition.getNom().
        setupVideoPlayback();


        // After GetAudio closes, this activity resumes and onResume loads the selected song.
        addSongButton.setOnClickListener(v -> {
            VideoXMusic_Act.this.startActivity(new Intent(VideoXMusic_Act.this, GetAudio.class));
        });
        exitButton = findViewById(R.id.bt_exit);
        // Removes the song. It hides the audio panel, pauses the video, clears Song_Data so later
        // resumes skip the song, then stops and releases the player.
        exitButton.setOnClickListener(v -> {
            audioLayout.setVisibility(View.GONE);
            Song_Data.flag=0;
            if (videoView != null && videoView.isPlaying()) {
                try {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    playing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Song_Data.SongUrl ="";
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                    player = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });



    }
    public void onExportFinished() {
        launchVideoPlayer();
    }

    /**
     * The flag and path go to VideoPlayer. finish() drops this screen, so back from the player
     * does not return here.
     */
    public void launchVideoPlayer() {
        Intent i = new Intent(getApplicationContext(), VideoPlayer.class);
        i.putExtra("flago", 1);
        i.putExtra("mozika", this.outputPath);
        startActivity(i);
        finish();
    }

    private void exportVideo() {
        // Time-of-day suffix. An export at 14:30:05 is named nbvmix_143005.mkv.
        SimpleDateFormat s = new SimpleDateFormat("_HHmmss", Locale.US);
        String date = s.format(new Date());
        // The directory path is built first and created if absent. The file name is appended
        // below.
        this.outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVMix);
        File fileDirectory = new File(this.outputPath);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        this.outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVMix) + "/nbvmix" + date + ".mkv";
        int valueTime = this.condition.getTime() / 1000;
        // Times are kept in ms and become whole seconds by integer division, so fractions are
        // dropped: getStart 5,400 and getTime 30,900 give "-ss 5 -t 30". Each -ss placed before an
        // -i seeks that input, so the video starts at the trim start and the song at
        // songBar.getLeftValue(). The maps keep stream 0 of the video and stream 0 of the song, both
        // copied without re-encoding, and the output -t cuts the result to the video length.
        String[] complexCommand = {"-y", "-ss", String.valueOf(this.condition.getStart() / 1000), "-t", String.valueOf(valueTime), "-i", this.condition.getNom(), "-ss",
                String.valueOf((songBar != null ? songBar.getLeftValue() : 0) / 1000), "-i", Song_Data.SongUrl, "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy", "-preset", "ultrafast", "-ss", "0", "-t", String.valueOf(valueTime), this.outputPath};
        executeFFmpegCommand(complexCommand, this.outputPath);
    }

    /**
     * The dialog cannot be cancelled and stays up until the FFmpeg callback dismisses it. The
     * command goes through MethodAudioEdit.main before execution.
     */
    private void executeFFmpegCommand(String[] command, final String outputPath) {
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setMessage(getResources().getString(R.string.msg12));
        this.dialog.setCancelable(false);
        this.dialog.setIndeterminate(true);
        this.dialog.show();

        FFmpeg.executeAsync(MethodAudioEdit.main(command), (executionId, returnCode) -> {
            this.dialog.dismiss();

            // Only success keeps the output. Every other code, cancel included, removes the partial
            // output and shows the same error.
            if (returnCode == RETURN_CODE_SUCCESS) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success the file is indexed twice: once through MediaScannerConnection and
                // once through the scan broadcast. onExportFinished calls finish(), but the rest
                // of this callback still runs.
                MediaScannerConnection.scanFile(context, new String[]{this.outputPath}, null, null);
                onExportFinished();
                scanMediaFile(outputPath);
            } else if (returnCode == RETURN_CODE_CANCEL) {
                // deleteMediaFile then drops any index row for the path or asks for a rescan.
                new File(outputPath).delete();
                deleteMediaFile(outputPath);
                Toast.makeText(this, getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
            } else {
                new File(outputPath).delete();
                deleteMediaFile(outputPath);
                Toast.makeText(this, getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
            }
        });
        // Runs as soon as the job is queued, not when it ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }



    /**
     * Registers the video listeners and loads condition's path. It runs from onCreate and again on
     * each song load in onResume. Each run replaces the listeners and sets the path again, so the
     * bar is reconfigured from condition once the video is prepared.
     */
    private void setupVideoPlayback() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            // Bar drags update the trim range kept in condition. exportVideo reads it later
            // through getStart and getTime.
            videoBar.setBarListener((left, right) -> {
                if (videoBar.getActiveHandle() == 1) {
                    videoView.seekTo(videoBar.getLeftValue());
                }
                timer1View.setText(formatTimeMs(left));
                timer2View.setText(formatTimeMs(right));
                condition.setStart(left);
                condition.setEnd(right);
                if (player != null && player.isPlaying()) {
                    try {
                        // While the song plays, any video bar drag restarts it at the song bar's
                        // left value, so both previews begin from their trim starts again.
                        player.seekTo(songBar.getLeftValue());

                        songBar.showMarker(songBar.getLeftValue());
                        player.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                // The video's own sound is muted once the video bar is used. The export keeps only the
                // song's audio, so the preview matches it.
                mediaPlayer.setVolume(0.0f, 0.0f);
            });
            // The bar works in ms up to the video duration. Its handles come back from condition,
            // so a restored activity keeps its range.
            videoBar.setMaxValue(mediaPlayer.getDuration());
            videoBar.setLeftHandleValue(condition.getStart());
            videoBar.setRightHandleValue(condition.getEnd());
            videoBar.setMinGap(0);
            // Parks the view at 100 ms before any playback.
            videoView.seekTo(100);
        });
        videoView.setVideoPath(this.condition.getNom());
        File file = new File(this.condition.getNom());
        // Shows only the last path component as the video name.
        nameView.setText(file.getName());

        playButton.setOnClickListener(v -> {
            if (player != null) {

                try {
                    // Starting the song before togglePlayPause is what makes player.isPlaying()
                    // true there. When the video is paused, the song then seeks to its left value
                    // and plays. When the video is playing, the song is started and then paused at
                    // once.
                    player.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            if (playing) {
                try {
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    playing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    playing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            togglePlayPause();
        });
        // Rewinds and resets the icon. The next play still starts from videoBar's left value, not
        // from 0.
        videoView.setOnCompletionListener(mp -> {
            videoView.seekTo(0);
            playButton.setBackgroundResource(R.drawable.ic_play);
        });
    }

    /**
     * Pausing locks the video bar and hides its marker. The handler's stop branch unlocks it
     * again.
     */
    public void togglePlayPause() {
        // When the video is playing, pause the video and the song and return. When it is not, fall
        // through and play from videoBar.getLeftValue().
        if (videoView.isPlaying()) {
            try {
                videoView.pause();
                videoBar.setLocked(true);
                videoBar.hideMarker();
                if (player != null && player.isPlaying()) {
                    try {


                        player.pause();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
        // Playback always restarts at the left handle, not where it paused. With left 5,000 and a
        // pause at 12,000, play resumes at 5,000.
        videoView.seekTo(videoBar.getLeftValue());
        videoView.start();
        videoBar.showMarker(videoBar.getLeftValue());

        // Starts the marker polling. Repeat calls while a tick is queued are ignored.
        positionHandler.scheduleUpdate();
        if (player != null && player.isPlaying()) {
            try {
                player.seekTo(songBar.getLeftValue());
                songBar.showMarker(songBar.getLeftValue());

                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on first show and on every return from GetAudio. Song_Data decides whether a song is
     * loaded or the panel is reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
             // A flag of 1 means a song path is waiting in Song_Data. Each such resume releases the
             // last MediaPlayer, then builds a new one and prepares it synchronously.
             if (Song_Data.flag == 1) {
                // The old player is released before it is replaced, so only one song player is
                // held at a time.
                if (player != null) player.release();
                player = new MediaPlayer();
                playButton.setBackgroundResource(R.drawable.ic_play);
                playing = false;
                // Re-runs the video setup. This reloads the path, and the video bar is set up
                // again from condition.
                setupVideoPlayback();
                audioLayout.setVisibility(View.VISIBLE);

                try {
                    // The label is the last path segment: "/music/a.mp3" shows "a.mp3".
                    String[] separated = Song_Data.SongUrl.split("/");
                    songNameView.setText( separated[separated.length - 1]);
                    player.setDataSource(Song_Data.SongUrl);
                    // prepare() is synchronous, so the player is ready when this returns. A failed
                    // load is only logged.
                    player.prepare();
                } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException e) {
                    e.printStackTrace();
                }

                player.setOnPreparedListener(mediaPlayer -> {
                    songBar.setBarListener((left, right) -> {
                        int position = songBar.getActiveHandle();
                        if (position == 1) {
                            // Seek the song only when songBar.getActiveHandle() is 1. Otherwise the drag
                            // just updates the song timers.
                            player.seekTo(songBar.getLeftValue());
                        }
                        songTimer1.setText(formatTimeMs(left));
                        songTimer2.setText(formatTimeMs(right));

                        if (videoView != null && videoView.isPlaying()) {
                            videoView.seekTo(videoBar.getLeftValue());
                            videoView.start();
                            videoBar.showMarker(videoBar.getLeftValue());
                            positionHandler.scheduleUpdate();
                        }
                    });

                    // The song bar spans the whole song, from 0 to its duration in ms.
                    songBar.setMaxValue(mediaPlayer.getDuration());
                    songBar.setLeftHandleValue(0);
                    songBar.setRightHandleValue(mediaPlayer.getDuration());
                    songBar.setMinGap(0);
                    songTimer1.setText("00:00");

                    try {
                        // A 185,000 ms song shows as "03:05".
                        songTimer2.setText(formatDurationMs(mediaPlayer.getDuration()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

                // Returning true marks each error as handled. By MediaPlayer's contract,
                // OnCompletion is then not called for it.
                player.setOnErrorListener((mp, what, extra) -> true);
            } else {
                // No pending song: resets the icon, state and panel to the song-free layout.
                playButton.setBackgroundResource(R.drawable.ic_play);
                playing = false;
                Song_Data.flag=0;
                Song_Data.SongUrl ="";
                audioLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Whole minutes first, then the leftover seconds. 185,000 ms is 3 min and 185 − 180 = 5 s,
     * giving "03:05". Minutes are not wrapped into hours: 3,900,000 ms gives "65:00".
     */
    public static String formatDurationMs(long ms) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

    /**
     * Same arithmetic as formatDurationMs. It is used for the bar handle timers.
     */
    public static String formatTimeMs(long ms) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

    /**
     * Looks the path up in the Video table by its _data column. If a row matches, only that row
     * is deleted. If none matches, the file is deleted and a rescan is requested whether or not
     * the delete succeeded.
     */
    public void deleteMediaFile(String file) {
        String[] projection = new String[]{"_id"};
        String[] selectionArgs = new String[]{file};
        ContentResolver cr = getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Matches the file's absolute path against the _data column of external video entries.
        Cursor cursor = cr.query(uri, projection, "_data = ?", selectionArgs, null);
        if (cursor.moveToFirst()) {
            try {
                cr.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), null, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        else {
            try {
                File fileUri = new File(file);
                if (fileUri.delete()) {
                    scanMediaFile(file);
                } else {
                    scanMediaFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed after either branch.
        cursor.close();
    }

    /**
     * Asks the media scanner, through a broadcast, to index the file at this path using a file
     * URI.
     */
    public void scanMediaFile(String file) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File dest = new File(file);
        Uri uri = Uri.fromFile(dest);
        scan.setData(uri);
        sendBroadcast(scan);
    }


    /**
     * super runs first, then the song state is cleared and the player released. VideoEdit_Act
     * opens, and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Song_Data.flag=0;
        Song_Data.SongUrl ="";
        // The player is released whether it is playing or paused.
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
        startActivity(new Intent(this, VideoEdit_Act.class));
        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return condition;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_done supplies item_done, the export action.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home does the same cleanup as back, but calls stop() even when the player is already
        // paused.
        if (item.getItemId() == android.R.id.home) {
            Song_Data.flag=0;
            Song_Data.SongUrl ="";
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                    player = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            startActivity(new Intent(this, VideoEdit_Act.class));
            finish();
            return true;
        }
        if (item.getItemId() == R.id.item_done) {
            // Both previews are paused so nothing plays while the export dialog is up.
            if (videoView != null && videoView.isPlaying()) {
                try {
                    videoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (player != null) {
                try {
                    player.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            exportVideo();
        }
        // The done item also falls through to the default handling after starting the export.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Polls the playback positions on a timer while the video plays. It is static, so it reaches
     * the activity only through static fields.
     */
    private static class MarkerHandler extends Handler {
        private boolean pending = false;
        /**
         * A method reference, so each delayed repost also passes through the pending guard.
         */
        private final Runnable runnable = this::scheduleUpdate;

        public void scheduleUpdate() {
            // pending keeps at most one tick queued. Play, bar drags and the delayed repost all
            // call scheduleUpdate, and without the guard each call would start its own 50 ms chain.
            if (!pending) {
                pending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so the postDelayed repost at the end can queue the next tick through
            // scheduleUpdate.
            pending = false;

            // The video marker follows the real playback position in ms.
            videoBar.showMarker(videoView.getCurrentPosition());
            if (player != null && player.isPlaying()) {
                try {
                    // The song marker moves only while the song plays.
                    songBar.showMarker(player.getCurrentPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stop when the video has stopped by itself or has reached videoBar.getRightValue(). Returning
            // here skips the repost and ends the polling loop.
            if (!videoView.isPlaying() || videoView.getCurrentPosition() >= videoBar.getRightValue()) {
                try {
                // Stop branch. With the right handle at 20,000 and the position at 20,030, the
                // video is paused, both bars are unlocked and the markers hidden.
                if (videoView.isPlaying()) {
                        videoView.pause();
                        playing = false;
                    }
                    videoBar.setLocked(false);
                    videoBar.hideMarker();
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        songBar.setLocked(false);
                        songBar.hideMarker();
                    }
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
            // Queues the next tick 50 ms later. Polling continues until the stop branch returns
            // early.
            postDelayed(runnable, LOAD_FREQUENCY);
        }
    }
}
