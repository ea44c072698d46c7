/*
 * Cuts a song to a range picked on the range bar. A MediaPlayer plays the song, and the bar is
 * sized from the song's duration once it is prepared; preparation starts on the first window
 * focus, after the bar is laid out. Saving picks an editor by file ending from TYPES, reads the
 * song with lireSong, turns the handles' milliseconds into frame numbers, writes that run of
 * frames with ecrireSong and then opens the result in MusicPlayer. onDestroy removes the marker
 * task before it releases the player.
 */
package nb.VideoEditor.Tools;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nb.VideoEditor.MusicEdit.MusicEdit_M4;
import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.SongEdit.SongEditSave;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;
import nb.VideoEditor.player.MusicPlayer;

/**
 * Cuts the song in the "path" extra to the range picked on the bar: the frames of that range are
 * written to the path MySaverData gives, by the song editor made for the song's type.
 */
public class CutSong_Act extends AppCompatActivity {
    /**
     * Only the MusicEdit_M4 factory is listed, so editorFor finds an editor only for the endings
     * that factory names.
     */
    static final SongEditSave.types[] TYPES = {MusicEdit_M4.getTypes()};
    MediaPlayer player;
    activity_bar bar;
    ImageView playButton;
    String inputPath;
    /**
     * Guards the one-time setDataSource: window focus can return many times, and a second
     * setDataSource on an already prepared player throws.
     */
    boolean prepared;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit1);
        setTitle(R.string.act_tool_9);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inputPath = getIntent().getStringExtra("path");
        for (int id : new int[]{R.id.showVideo, R.id.showTv, R.id.ShowCrop, R.id.lytchek, R.id.bar, R.id.DLayout})
            findViewById(id).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.s_name)).setText(new File(inputPath).getName());
        TextView startView = findViewById(R.id.tv_timer1), endView = findViewById(R.id.tv_timer2);
        bar = findViewById(R.id.bar2);
        playButton = findViewById(R.id.bt_play1);
        playButton.setOnClickListener(v -> togglePlay());

        player = new MediaPlayer();
        // The bar is sized in the prepared listener, once the song's duration is known.
        player.setOnPreparedListener(mp -> {
            bar.setBarListener((left, right) -> {
                // The song is seeked only while handle 1 is active; both time labels follow the
                // handles.
                if (bar.getActiveHandle() == 1) player.seekTo(bar.getLeftValue());
                startView.setText(TowVideosAdd_Act.formatTimeUnit(left));
                endView.setText(TowVideosAdd_Act.formatTimeUnit(right));
            });
            bar.setMaxValue(mp.getDuration());
            bar.setLeftHandleValue(0);
            bar.setRightHandleValue(mp.getDuration());
            bar.setMinGap(0);
        });
        player.setOnCompletionListener(mp -> playButton.setBackgroundResource(R.drawable.ic_play));
    }

    /** The song is prepared once the bar is laid out and placed, so that the range fits it. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || prepared) return;
        prepared = true;
        try {
            player.setDataSource(inputPath);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Toast.makeText(this, getResources().getString(R.string.Error2), Toast.LENGTH_SHORT).show();
        }
    }

    private void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
            bar.hideMarker();
            playButton.setBackgroundResource(R.drawable.ic_play);
        } else {
            player.seekTo(bar.getLeftValue());
            player.start();
            bar.showMarker(bar.getLeftValue());
            playButton.setBackgroundResource(R.drawable.ic_pause);
            handler.post(markerTask);
        }
    }

    /** Moves the marker with playback every 50 ms and stops at the right handle. */
    private final Runnable markerTask = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first leaves at most one run pending.
            handler.removeCallbacks(this);
            bar.showMarker(player.getCurrentPosition());
            if (player.isPlaying() && player.getCurrentPosition() < bar.getRightValue()) {
                handler.postDelayed(this, 50);
            } else {
                if (player.isPlaying()) player.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
                bar.hideMarker();
            }
        }
    };

    /** The editor for the song's type, or null where no factory reads that type. */
    static SongEditSave editorFor(String path) {
        // The text after the last dot, in lower case, is the ending: "/m/Song.M4A" gives "m4a". A
        // path with no dot gives lastIndexOf -1, so the whole path is compared.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        for (SongEditSave.types type : TYPES)
            if (Arrays.asList(type.getSupportedExtensions()).contains(ext)) return type.create();
        return null;
    }

    private void saveCut() {
        // Pausing first lets markerTask end at its next run.
        if (player.isPlaying()) togglePlay();
        SongEditSave editor = editorFor(inputPath);
        if (editor == null) {
            Toast.makeText(this, getResources().getString(R.string.msg_type), Toast.LENGTH_SHORT).show();
            return;
        }
        // The output path is taken before reading; if the cut fails, that file is deleted.
        String outputPath = MySaverData.saveVideo(this, inputPath);
        try {
            // lireSong must run before the getters below, because the subclass reads the song's
            // frames and rate there.
            editor.lireSong(new File(inputPath));
            // milliseconds to frames at the song's sample rate
            double framesPerMs = editor.getSampleRate() / 1000.0 / editor.getSamplesPerFrame();
            // At 44100 Hz with 1024 samples per frame this is about 0.0431 frames per ms. Handles
            // at 2000 and 5000 ms then give frames 86 and 215, a run of 129 frames.
            int first = (int) Math.round(bar.getLeftValue() * framesPerMs);
            // The end is capped at the frame count, so rounding near the song's end stays within
            // its frames.
            int last = Math.min((int) Math.round(bar.getRightValue() * framesPerMs), editor.getFrameCount());
            editor.ecrireSong(new File(outputPath), first, last - first);
        } catch (IOException e) {
            new File(outputPath).delete();
            Toast.makeText(this, getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
        intent.putExtra("mozika", outputPath);
        // This screen passes flagoo 1, whereas the saved-cuts list passes 0.
        intent.putExtra("flagoo", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // The marker task is removed before release, because a run after it would call the
        // released player.
        handler.removeCallbacks(markerTask);
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens a fresh VideoEdit_Act and closes this screen.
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
        // Done saves the cut; on success this screen finishes, and on failure it stays open.
        if (item.getItemId() == R.id.item_done) saveCut();
        return super.onOptionsItemSelected(item);
    }
}
