/*
 * Plays one video file, whose path and launch mode come from the starting Intent, with a seek bar,
 * elapsed and total time labels, and a play/pause button. The Intent's mode value picks the screen
 * that the back path opens and whether delete is offered. A Runnable posted on the main-thread
 * Handler every 200 ms copies the playback position into the seek bar and timer while the video
 * plays. Start, pause, completion and the menu actions all add or remove that Runnable and flip
 * isPlaying together, so the button icon and the polling stay in step. Share and delete use a
 * MediaStore content Uri that is looked up from the file path when the screen is created.
 */
package nb.VideoEditor.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nb.VideoEditor.MainPage;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;

public class VideoPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Mirrors the play/pause button state; the click listener and the completion listener toggle
     * it, and the delete and share menu actions force it to false.
     */
    boolean isPlaying = false;
    VideoView videoView;
    SeekBar bar;
    /**
     * Total length in milliseconds, set once the video is prepared; it serves both as the seek bar
     * maximum and as the end-of-video check in the Runnable.
     */
    int videoDuration = 0;
    Handler handler = new Handler();
    TextView nameText,durationText,currentTimeText;
    ImageView playButton;
    Bundle extras;
    /**
     * Launch mode from the "flago" extra, which Bundle.getInt reads as 0 when absent: 2 sends the
     * back path to MainPage, and 1 hides the delete menu item.
     */
    int mode=0 ;
    String chemin = "";
    Uri videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_show);
        setTitle(R.string.act_tool_11);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extras = this.getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("flago");
            chemin = extras.getString("mozika");
        }
        try {
            // Runs before the views are bound, so any failure here is swallowed and only leaves
            // the content Uri unset.
            findVideoUri(chemin);
        } catch (Exception e) {
        }



        // on recupere toutes les données de la page
        nameText = findViewById(R.id.s_name);
        videoView = findViewById(R.id.showVideo);
        videoView.setVisibility(View.VISIBLE);
        playButton = findViewById(R.id.song_img);
        // This first binding is the song_img view, which is only hidden; the reference is then
        // rebound to bt_play1, which receives the clicks and icon changes.
        playButton.setVisibility(View.GONE);
        bar = findViewById(R.id.bar_player);
        bar.setOnSeekBarChangeListener(this);
        currentTimeText = findViewById(R.id.tv_timer1);
        durationText = findViewById(R.id.tv_timer2);
        playButton = findViewById(R.id.bt_play1);


        // on prépare la video
        nameText.setText(new File(chemin).getName());
        videoView.setVideoPath(chemin);
        videoView.seekTo(100);
        // Returning true consumes the error, so MediaPlayer does not go on to call the completion
        // listener after the toast.
        videoView.setOnErrorListener(
                (mp, what, extra) -> {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.Error3),
                            Toast.LENGTH_SHORT)
                            .show();
                    return true;
                });
        videoView.setOnPreparedListener(mp -> {
            videoDuration = videoView.getDuration();
            // The bar maximum is in milliseconds, so a bar progress value can be passed straight
            // to seekTo and formatTimeUnit.
            bar.setMax(videoDuration);
            currentTimeText.setText("00:00");
            try {
                durationText.setText(formatTimeUnit(videoDuration));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        });
        videoView.setOnCompletionListener(
                mp -> {
                    videoView.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    videoView.seekTo(0);
                    bar.setProgress(0);
                    currentTimeText.setText("00:00");
                    // Stops the polling and rewinds to the start; the toggle assumes isPlaying was
                    // true while the video ran to its end.
                    handler.removeCallbacks(runnable);
                    isPlaying = !isPlaying;
                });
        playButton.setOnClickListener(playClickListener);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the video, so the Runnable's own setProgress calls (fromUser
        // false) do not feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                currentTimeText.setText(formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    // update video progress
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentDuration = videoView.getCurrentPosition();
                bar.setProgress(currentDuration);
                try {
                    currentTimeText.setText(formatTimeUnit(currentDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An exact match with the reported duration resets the bar and timer; otherwise
                // the Runnable reposts itself, polling every 200 ms.
                if (currentDuration == videoDuration) {
                    bar.setProgress(0);
                    currentTimeText.setText("00:00");
                    handler.removeCallbacks(runnable);
                } else {
                    handler.postDelayed(runnable, 200);
                }
            } else {
                // Once the view is no longer playing, this last run shows the bar full and the
                // timer at the total length, then stops.
                bar.setProgress(videoDuration);
                try {
                    currentTimeText.setText(formatTimeUnit(videoDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(runnable);
            }
        }
    };
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    /**
     * Minutes are not wrapped at 60 and seconds are the remainder, e.g. 125000 ms gives 2 and 125
     * - 120 = 5, so "02:05", while 3725000 ms gives "62:05".
     */
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
    }


    //Listener for play pause
    View.OnClickListener playClickListener =
            view -> {
                if (isPlaying) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(runnable);
                        playButton.setBackgroundResource(R.drawable.ic_play);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Resuming from the bar position means a drag made while paused sets where
                        // playback restarts.
                        videoView.seekTo(bar.getProgress());
                        videoView.start();
                        handler.postDelayed(runnable, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ic_pause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Flips the state even when the try block above threw, so the flag follows clicks
                // rather than the player's actual state.
                isPlaying = !isPlaying;
            };
    public void findVideoUri(String chemin) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Video.Media.ALBUM,
        };

        // Matches any indexed video whose path contains chemin, newest _id first, so only the
        // first row is used; with no match videoUri stays null.
        Cursor cursor = managedQuery(uri, projection, "_data  like ?", new String[]{"%" + chemin + "%"}, " _id DESC");
        if (cursor.moveToFirst()) {
            try {
                // Sharing and deleting both use this content Uri.
                videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,getIdString(cursor));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
    /**
     * Reads the _ID column as a long and returns it as text for Uri.withAppendedPath;
     * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks _ID.
     */
    public static String getIdString(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
    }
    public void Delete(){

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.msg4))
                .setPositiveButton(getResources().getString(R.string.msg_del), (dialog, which) -> {
                    // The file and its MediaStore row are removed only if the file still exists;
                    // confirming leaves the screen unless the file could not be deleted.
                    File file = new File(chemin);

                    if (file.exists()) {
                        // A failed delete shows an error and returns without leaving, so the user
                        // stays on the player.
                        if (!file.delete()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_err), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            getContentResolver().delete(videoUri, MediaStore.MediaColumns.DATA + "=?", new String[]{chemin});
                        } catch (Exception ignored) {
                        }
                    }
                    onBackPressed();
                })
                .setNegativeButton(getResources().getString(R.string.msg_canl), (dialog, which) -> {
                })
                .setCancelable(true).show();
    }
    @Override
    public void onBackPressed() {
        // The base call finishes this activity first, then a fresh task is started on the target
        // screen with the shared selection emptied.
        super.onBackPressed();

        Intent intent;
        // Mode 2 returns to MainPage; any other mode, including 0 when no extras came, returns to
        // VideoEdit_Act.
        if (mode==2) {
            intent = new Intent(this, MainPage.class);
        } else {
            intent = new Intent(this, VideoEdit_Act.class);
        }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Clears the paths shared through MySaverData so the next screen starts without a
        // selection.
        MySaverData.selectedPaths.clear();
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // In mode 1 only sharing stays available in the menu.
        if (mode==1) {
            menu.findItem(R.id.item_delete).setVisible(false);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button takes the same back route as the hardware back key, including
        // the mode-based target.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.item_delete) {

            // Playback is paused before the confirmation dialog, and the polling stopped, so the
            // file is not being played while it is deleted.
            if (videoView.isPlaying()) {
                try {
                    videoView.pause();
                    handler.removeCallbacks(runnable);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    isPlaying = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Delete();
        }

        else if (item.getItemId() == R.id.item_share) {
            // Sharing pauses playback in the same way before the chooser covers the screen.
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(runnable);
                playButton.setBackgroundResource(R.drawable.ic_play);
                isPlaying = false;
            }
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                // videoUri is null when the path had no MediaStore match, so the share
                // carries no stream.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.msg_shr)));
            } catch (Exception ignored) {
            }
        }
        // Delete and share fall through to the base class result instead of returning true.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow also goes through onBackPressed, so it too clears the task and opens the
        // screen chosen by mode.
        onBackPressed();
        return true;
    }

}
