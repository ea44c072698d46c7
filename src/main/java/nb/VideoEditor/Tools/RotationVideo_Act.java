/*
 * Previews a video, lets the user choose a time range on a two-handle timeline and an angle from 0
 * to 360 on a seek bar, then runs FFmpeg to write a rotated clip of that range. onCreate wires the
 * views, and the prepared listener sizes the timeline once the duration is known and keeps
 * condition and the selection fields in step with the handles. The play button calls
 * togglePlayback, which starts MarkerHandler's redraw loop. The done menu item calls
 * exportRotatedVideo, which sets outputPath and hands the arguments to runFfmpeg. The asynchronous
 * callback then either opens VideoPlayer on outputPath or deletes the partial output.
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
import android.media.MediaScannerConnection;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.MethodAudioEdit;
import nb.VideoEditor.VideoEdit.Video;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.VideoPlayer;

public class RotationVideo_Act extends AppCompatActivity {

    /**
     * Its progress, from 0 to 360, is copied into rotationDegrees and shown in speedTv by the
     * change listener set in onCreate.
     */
    SeekBar rotationBar;
    SeekBar progressBar;

    String durationText;
    public TextView speedTv;
    activity_bar timelineBar;
    Context context;
    VideoView videoView;
    ImageView playButton;
    String outputPath;
    TextView nameView;
    /**
     * Holds the selected range in milliseconds, written by the timeline listener;
     * exportRotatedVideo reads getStart() and getTime() from it.
     */
    public Video condition = new Video();
    TextView startTimeView;
    TextView endTimeView;

    /**
     * Created on the main thread as a field initializer, so its messages run on the UI thread.
     */
    private final MarkerHandler markerHandler = new MarkerHandler();
    int playStartMs= 0;
    int selEndMs= 0;
    int selStartMs= 0;
    /**
     * Angle passed to the FFmpeg rotate filter; it stays 0 until the user moves rotationBar,
     * because the listener is attached after the initial setProgress calls.
     */
    int rotationDegrees =0;
    String startText= "00";
    String inputPath= "";
    Handler openHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Tracks which icon the play button shows; it is set apart from videoView.isPlaying() by the
     * click handlers and MarkerHandler.
     */
    Boolean playing=false;

    /**
     * While the video plays, it copies the position into progressBar and startTimeView and reposts
     * itself every 500 ms; it stops and resets once the position equals playStartMs or playback
     * has stopped.
     */
    Runnable progressTask=() -> {
        if (videoView.isPlaying()) {
            int currentPos = videoView.getCurrentPosition();
            progressBar.setProgress(currentPos);
            try {
                startTimeView.setText("" + RotationVideo_Act.formatTime(currentPos));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (currentPos == playStartMs) {
                progressBar.setProgress(0);
                startTimeView.setText("00:00");
                progressHandler.removeCallbacks(this.progressTask);
            } else progressHandler.postDelayed(this.progressTask, 500);
        } else {
            progressBar.setProgress(playStartMs);
            try {
                startTimeView.setText("" + RotationVideo_Act.formatTime(playStartMs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            progressHandler.removeCallbacks(this.progressTask);
        }
    };
    /**
     * Removes any pending copy of itself before opening the player, so a second post cannot start
     * the player twice.
     */
    Runnable openTask= () -> {
        openHandler.removeCallbacks(this.openTask);
        openPlayer();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit1);
        setTitle(R.string.act_tool_6);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent myIntent = getIntent();
        context = this;
        CropImageView cropView= findViewById(R.id.ShowCrop);
        ImageView imageView= findViewById(R.id.showTv);
        LinearLayout lytchek= findViewById(R.id.lytchek);

        // The shared layout also holds crop and image views, so they are hidden here and only the
        // video preview stays visible.
        lytchek.setVisibility(View.GONE);
        cropView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        // The path arrives in the "falgs1" extra and must be present, because new File(inputPath)
        // on the next lines throws on null.
        inputPath= myIntent.getStringExtra("falgs1");

        timelineBar= findViewById(R.id.bar2);
        videoView = findViewById(R.id.showVideo);
        startTimeView= findViewById(R.id.tv_timer1);
        endTimeView= findViewById(R.id.tv_timer2);
        nameView = findViewById(R.id.s_name);
        nameView.setText((new File(inputPath)).getName());
        rotationBar= findViewById(R.id.bar_player);
        speedTv= findViewById(R.id.speedTv);
        playButton= findViewById(R.id.bt_play1);
        TextView titleView= findViewById(R.id.bar);
        titleView.setText(getResources().getString(R.string.msg_deg));

        rotationBar.setMax(360);
        rotationBar.setProgress(10);

        // Register the input file with the media scanner.
        MediaScannerConnection.scanFile(this,
                new String[] { (new File(inputPath)).getAbsolutePath()},
                null, null);

        videoView.setVideoPath(inputPath);
        videoView.setOnCompletionListener(player -> {
            playButton.setBackgroundResource(R.drawable.ic_play);
            playing=false;
      });
        videoView.setOnErrorListener((player, i, i1) -> {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error3), Toast.LENGTH_SHORT).show();
            return true;
        });

        // Timeline setup waits for preparation because player.getDuration() gives the real length
        // only once the video is prepared.
        videoView.setOnPreparedListener(player -> {
        // On each handle move, the labels, condition and selection fields are updated together;
        // the video seeks only when getActiveHandle() returns 1.
        timelineBar.setBarListener((left, right) -> {
            if (timelineBar.getActiveHandle() == 1) {
              videoView.seekTo(timelineBar.getLeftValue());
            }
            startTimeView.setText(formatMillis(left, true));
            endTimeView.setText(formatMillis(right, true));
            startText = formatMillis(left, true);
            condition.setStart(left);
            durationText = formatMillis(right, true);
            condition.setEnd(right);
            selStartMs = left;
            selEndMs = right;
        });
        durationText = formatMillis(player.getDuration(),true);
        timelineBar.setMaxValue(player.getDuration());
        timelineBar.setLeftHandleValue(0);
        timelineBar.setRightHandleValue(player.getDuration());
        // A minimum gap of 0 lets both handles meet, which gives an empty range.
        timelineBar.setMinGap(0);

        // This listener is set after onCreate returns, when the video is prepared, and replaces
        // the identical one set later in onCreate.
        playButton.setOnClickListener(view -> {
            if (playing) {
              playButton.setBackgroundResource(R.drawable.ic_play);
              playing=false;
            } else{
              playButton.setBackgroundResource(R.drawable.ic_pause);
              playing=true;
            }
            togglePlayback();
        });
        });



        // Read before preparation; the prepared listener overwrites durationText with the real
        // length.
        durationText = formatMillis(videoView.getDuration(),true);
        rotationBar.setProgress(1);
        rotationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                           public void onStartTrackingTouch(SeekBar seekBar) {
                                           }

                                           public void onStopTrackingTouch(SeekBar seekBar) {
                                           }

                                           public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                                               speedTv.setText(progressValue + "°");
                                               rotationDegrees = progressValue;
                                           }
                                       });
        // Lets the button work before the video is prepared; the prepared listener later installs
        // an identical replacement.
        playButton.setOnClickListener(view -> {
            if (playing) {
                playButton.setBackgroundResource(R.drawable.ic_play);
                playing=false;
            } else{
                playButton.setBackgroundResource(R.drawable.ic_pause);
                playing = true;
            }
            togglePlayback();
        });
    }

    public void openPlayer(){
        startPlayerActivity();
    }
    /**
     * Hands outputPath to VideoPlayer in the "mozika" extra with "flago" set to 1, then finishes
     * this screen.
     */
    public void startPlayerActivity() {
        Intent intent = new Intent(getApplicationContext(), VideoPlayer.class);
        intent.putExtra("flago", 1);
        intent.putExtra("mozika", outputPath);
        startActivity(intent);
        finish();
    }
    /**
     * Integer division truncates to whole seconds, for example a start of 12500 ms becomes "12".
     * With -ss and -t placed before -i, FFmpeg seeks the input and reads only that span.
     */
    public void exportRotatedVideo() {
        String selectedStartTime= String.valueOf(condition.getStart()/1000);
        String videoDuration= String.valueOf(condition.getTime()/1000);

        String outputDir= Environment.getExternalStorageDirectory().getAbsoluteFile()
                + "/"+getResources().getString(R.string.nb_txtName) + "/"+ getResources().getString(R.string.NBVRota);
        File saveDir= new File(outputDir);
        if (!saveDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            saveDir.mkdirs();
        }
        outputPath = outputDir + "/" + System.currentTimeMillis() + ".mp4";
        // The angle is given as an expression in degrees times PI/180, so 90 becomes
        // "rotate=90*PI/180", which FFmpeg evaluates to radians.
        String rotationFilter="rotate="+ rotationDegrees +"*PI/180";
        // -y overwrites an existing file; -c:a copy keeps the audio stream unchanged, while the
        // video is re-encoded through the filter.
        String[] ffmpegArgs ={
                "-y",
                "-ss", selectedStartTime,
                "-t", videoDuration,
                "-i", inputPath,
                "-filter_complex", rotationFilter,
                "-c:a", "copy",
                outputPath
        };

        runFfmpeg(ffmpegArgs, outputPath);

    }

    private void runFfmpeg(String[] command, String outputPath) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        // The command array first goes through MethodAudioEdit.main, and the result runs
        // asynchronously; the dialog is not cancelable, so it stays until the callback dismisses
        // it.
        FFmpeg.executeAsync(MethodAudioEdit.main(command), (executionId, returnCode) -> {
            progressDialog.dismiss();
            if (returnCode == RETURN_CODE_SUCCESS) {
                progressDialog.dismiss();
                // Opens the player using the outputPath field, while the scan below uses the
                // parameter; both hold the same path when called from exportRotatedVideo.
                Intent intent = new Intent(getApplicationContext(), VideoPlayer.class);
                intent.putExtra("flago", 1);
                intent.putExtra("mozika", this.outputPath);
                startActivity(intent);
                finish();
                scanMediaFile(outputPath);
            } else if (returnCode == RETURN_CODE_CANCEL) {
                try {
                    new File(outputPath).delete();
                    deleteMediaFile(outputPath);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    new File(outputPath).delete();
                    deleteMediaFile(outputPath);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs right after the job is queued, not when it finishes.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * Pausing unlocks the timeline and hides the marker; starting seeks to the left handle, shows
     * the marker there and starts MarkerHandler's loop.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            timelineBar.setLocked(false);
            timelineBar.hideMarker();
        } else {
            // Playback always restarts from timelineBar.getLeftValue(), not from where it was paused.
            videoView.seekTo(timelineBar.getLeftValue());
            videoView.start();
            playButton.setBackgroundResource(R.drawable.ic_pause);
            timelineBar.showMarker(timelineBar.getLeftValue());
            markerHandler.scheduleUpdate();
        }
    }

    /**
     * Minutes are not wrapped at 60, for example 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, "02:05".
     */
    public static String formatTime(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Always builds hours:minutes:seconds, and forceHours pads hours and minutes to two digits.
     * For example, 3725000 ms gives hours 1 and allMinutes 62, which wraps to 2, and the value
     * held in minutes is (3725000 - 3720000) / 1000 = 5, so the result is "01:02:05".
     */
    public static String formatMillis(int millis, boolean forceHours) {
        String str = "";
        int by60 = 60000;
        int by60Min = 60;
        int hours = millis / 3600000;
        int allMinutes = millis / by60;
        // This variable holds the leftover seconds after whole minutes are removed, not minutes.
        int minutes = (millis - (allMinutes * by60Min * 1000)) / 1000;
        str = str + ((forceHours && hours < 10) ? "0" : "") + hours + ":";
        String str2 = str + ((!forceHours || (allMinutes % by60Min) >= 10) ? "" : "0") + (allMinutes % by60Min) + ":";
        if (minutes < 10) {
            return str2 + "0" + minutes;
        }
        return str2 + minutes;
    }

    /**
     * Looks up a MediaStore video row whose _data column equals the path. If one exists, it is
     * deleted through its content URI. Otherwise the file is deleted directly and rescanned so the
     * store drops it.
     */
    public void deleteMediaFile(String someFile) {
        String[] projection = new String[]{"_id"};
        String[] selectionArgs = new String[]{someFile};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        // Matches on the _data column, which stores the file path, and fetches only the row id.
        Cursor cursor = resolver.query(uri, projection, "_data = ?", selectionArgs, null);
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            long id = cursor.getLong(idColumn);
            try {
                // Deleting through the id-appended content URI removes the MediaStore row; any
                // IllegalArgumentException from the resolver is logged.
                resolver.delete(ContentUris.withAppendedId(uri, id), null, null);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                new File(someFile).delete();
                scanMediaFile(someFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed on both branches because this line runs after the if/else.
        cursor.close();
    }

    public void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        Intent intent= new Intent(this, VideoEdit_Act.class);
        startActivity(intent);
        finish();

    }
    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears keep-screen-on before teardown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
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
        // Playback is paused so the preview does not keep running while the export starts; the
        // method then falls through to the superclass result.
        if (item.getItemId() == R.id.item_done) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            exportRotatedVideo();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Created on the main thread, so every marker update runs on the UI thread. While playing, it
     * redraws the timeline marker every 50 ms until the position reaches timelineBar.getRightValue(). Then
     * it pauses and resets the play button.
     */
    private  class MarkerHandler extends Handler {

        /**
         * True while a message is queued, so repeated scheduleUpdate calls during one cycle add
         * only one message.
         */
        private boolean pending = false;
        /**
         * The delayed step reuses scheduleUpdate, so it goes through the same pending check as an
         * external call.
         */
        private final Runnable updateTask = this::scheduleUpdate;

        /**
         * Schedules a position update unless one is already pending.
         */
        public void scheduleUpdate() {
            if (!pending) {
                pending = true;
                this.sendEmptyMessage( 0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before the next cycle is posted, so the delayed updateTask can queue a
            // message again through scheduleUpdate().
            pending = false;

            // The marker is redrawn at the current position before the stop check, so the final
            // position is shown even on the last pass.
            timelineBar.showMarker(videoView.getCurrentPosition());

            // For example, with a right handle value of 8000 ms, positions below 8000 repost every
            // 50 ms, and a position of 8020 takes the else branch.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < timelineBar.getRightValue()) {
               postDelayed(updateTask, 50);
            } else {
                // The check is needed because the loop also ends when playback has already
                // stopped, and then only the timeline is reset.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    playing=false;
                }
                timelineBar.setLocked(false);
                timelineBar.hideMarker();
            }
        }
    }

}
