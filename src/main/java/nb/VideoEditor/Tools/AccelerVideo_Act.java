/*
 * Speeds up or slows down a picked range of a video with ffmpeg. onCreate lays out the player and
 * the range bar, and once the video is prepared the bar spans its whole duration. The play button
 * plays from the left handle, and markerTask follows playback up to the right handle. The done
 * item runs export, which cuts the range in whole seconds, adds the arguments of filters() and, on
 * success, opens the result in VideoPlayer. Subclasses change titleId, factor, setupTool and
 * filters; setupTool is called last in onCreate, after inputPath and the views are set, so
 * overrides can use them.
 */
package nb.VideoEditor.Tools;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.MethodAudioEdit;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.VideoPlayer;

/**
 * Speeds up the range picked on the bar of the video in the "NbNomVideo" extra, picture and sound
 * together, by the factor chosen on bar_player (1x to 2x). SlowVideo_Act and VideoCropper_Act
 * change only the title, the factor and what ffmpeg does to the range.
 */
public class AccelerVideo_Act extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    VideoView view;
    ImageView playButton;
    activity_bar bar;
    SeekBar factorBar;
    TextView speedTv;
    String inputPath, outputPath;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit1);
        setTitle(titleId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inputPath = getIntent().getStringExtra("NbNomVideo");
        findViewById(R.id.lytchek).setVisibility(View.GONE);
        findViewById(R.id.ShowCrop).setVisibility(View.GONE);
        findViewById(R.id.showTv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.s_name)).setText(new File(inputPath).getName());
        TextView startView = findViewById(R.id.tv_timer1), endView = findViewById(R.id.tv_timer2);
        view = findViewById(R.id.showVideo);
        bar = findViewById(R.id.bar2);
        playButton = findViewById(R.id.bt_play1);
        speedTv = findViewById(R.id.speedTv);
        factorBar = findViewById(R.id.bar_player);

        view.setVideoPath(inputPath);
        view.seekTo(100);
        // The bar can only be sized once the duration is known, so it is set up in the prepared
        // listener: a 12500 ms video gets handles at 0 and 12500.
        view.setOnPreparedListener(mp -> {
            bar.setBarListener((left, right) -> {
                // The video is seeked to the left value only while handle 1 is active; the two
                // time labels follow both handles.
                if (bar.getActiveHandle() == 1) view.seekTo(bar.getLeftValue());
                startView.setText(TowVideosAdd_Act.formatTimeUnit(left));
                endView.setText(TowVideosAdd_Act.formatTimeUnit(right));
            });
            bar.setMaxValue(mp.getDuration());
            bar.setLeftHandleValue(0);
            bar.setRightHandleValue(mp.getDuration());
            bar.setMinGap(0);
        });
        view.setOnCompletionListener(mp -> playButton.setBackgroundResource(R.drawable.ic_play));
        playButton.setOnClickListener(v -> togglePlay());
        setupTool();
    }

    int titleId() {
        return R.string.act_tool_3;
    }

    /** The factor chosen on bar_player: 1x to 2x. */
    float factor() {
        // Progress runs from 0 to 10, so the factor moves in steps of 0.1: progress 5 gives 1.5
        // and progress 10 gives 2.0.
        return 1 + factorBar.getProgress() / 10f;
    }

    void setupTool() {
        factorBar.setOnSeekBarChangeListener(this);
        // The listener is set before the progress, so the change from the default 0 to 10 calls
        // onProgressChanged and the label reads x2.00 from the start; the bar opens at its top
        // factor.
        factorBar.setMax(10);
        factorBar.setProgress(10);
    }

    /** What ffmpeg does to the range. */
    String[] filters() {
        // Locale.US keeps a dot as the decimal mark in the ffmpeg arguments. setpts divides the
        // timestamps and atempo sets the sound's tempo by the same factor, so 2 halves the range's
        // length and 0.5 (SlowVideo_Act at full bar) doubles it.
        String f = String.format(Locale.US, "%.4f", factor());
        return new String[]{"-filter:v", "setpts=PTS/" + f, "-filter:a", "atempo=" + f};
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        speedTv.setText(String.format(Locale.US, "x%.2f", factor()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void togglePlay() {
        if (view.isPlaying()) {
            view.pause();
            bar.setLocked(false);
            bar.hideMarker();
            playButton.setBackgroundResource(R.drawable.ic_play);
        } else {
            view.seekTo(bar.getLeftValue());
            view.start();
            bar.showMarker(bar.getLeftValue());
            playButton.setBackgroundResource(R.drawable.ic_pause);
            handler.post(markerTask);
        }
    }

    /** Moves the marker with playback every 50 ms and stops at the right handle. */
    private final Runnable markerTask = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first leaves at most one run pending, even if togglePlay
            // posts again while one waits.
            handler.removeCallbacks(this);
            bar.showMarker(view.getCurrentPosition());
            // The task reschedules itself only while the video plays and is short of the right
            // handle; otherwise it pauses the video and frees the bar.
            if (view.isPlaying() && view.getCurrentPosition() < bar.getRightValue()) {
                handler.postDelayed(this, 50);
            } else {
                if (view.isPlaying()) view.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
                bar.setLocked(false);
                bar.hideMarker();
            }
        }
    };

    private void export() {
        // Pausing first lets markerTask end at its next run instead of following playback during
        // the export.
        if (view.isPlaying()) togglePlay();
        outputPath = MySaverData.saveVideo(this, inputPath);
        // Whole seconds, as the other tools cut them.
        int start = bar.getLeftValue() / 1000, end = bar.getRightValue() / 1000;
        // Handles at 1500 and 4700 ms give start 1 and end 4, so the arguments are -ss 1 -t 3. -y
        // lets ffmpeg overwrite the output path.
        List<String> cmd = new ArrayList<>(Arrays.asList("-y", "-ss", String.valueOf(start), "-t", String.valueOf(end - start), "-i", inputPath));
        cmd.addAll(Arrays.asList(filters()));
        // The output path is added last, after the codec and bit rate, because ffmpeg takes its
        // final argument as the output.
        cmd.addAll(Arrays.asList("-vcodec", "mpeg4", "-b:v", "2097152", outputPath));
        ProgressDialog dialog = new ProgressDialog(this);
        // The dialog can't be cancelled, so it stays shown until ffmpeg answers and the callback
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.msg_chrg));
        dialog.show();
        // MethodAudioEdit.main joins the list into one command line and quotes any argument that
        // holds a space, such as a path.
        FFmpeg.executeAsync(MethodAudioEdit.main(cmd.toArray(new String[0])), (executionId, returnCode) -> {
            dialog.dismiss();
            if (returnCode == RETURN_CODE_SUCCESS) {
                // Scanning adds the new file to the media store so that it can be listed; the
                // result then opens in VideoPlayer with flago 1.
                MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
                Intent intent = new Intent(getApplicationContext(), VideoPlayer.class);
                intent.putExtra("flago", 1);
                intent.putExtra("mozika", outputPath);
                startActivity(intent);
                finish();
            } else {
                // A failed run may leave a partial output file, so it is deleted before the error
                // toast; the screen stays open for another try.
                new File(outputPath).delete();
                Toast.makeText(this, getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh VideoEdit_Act and finishes this screen instead of returning to
        // the previous one.
        startActivity(new Intent(this, VideoEdit_Act.class));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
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
        // Done starts the export and still passes the item on to super.
        if (item.getItemId() == R.id.item_done) export();
        return super.onOptionsItemSelected(item);
    }
}
