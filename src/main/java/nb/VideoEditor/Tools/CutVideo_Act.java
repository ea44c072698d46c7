/*
 * Trims a video to a time range the user picks and saves the result as a new MP4 file. onCreate
 * loads the video named by the "path" extra into the VideoView. setupBar waits until the video is
 * prepared, then ties the two-handle bar to startSec and endSec. The play button previews from the
 * left handle, and PlaybackHandler moves a marker every 50 ms until the right handle is reached.
 * The done menu item calls startCut, which builds an FFmpeg command and hands it to runFfmpeg. On
 * success a media scan is broadcast and VideoPlayer opens; on failure the partial output is
 * deleted.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nb.VideoEditor.MusicEdit.activity_bar;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.MethodAudioEdit;
import nb.VideoEditor.VideoEdit.Video;
import nb.VideoEditor.player.VideoPlayer;

public class CutVideo_Act extends AppCompatActivity implements MediaScannerConnection.MediaScannerConnectionClient, View.OnClickListener {

    /**
     * Set in onCreate, so it holds whichever instance of this activity was created last.
     */
    public static Context conx;
    public String outputPath;
    VideoView view;
    ImageView imageView;
    activity_bar bar;
    TextView startView, endView,nameView;
    public Video condition=new Video();
    /**
     * Both hold whole seconds, truncated from the bar's millisecond values; for example, a right
     * handle at 12 750 ms gives endSec 12.
     */
    int endSec=0;
    int startSec=0;
    /**
     * A Handler built on the field initializer's thread, which is the UI thread, so its ticks can
     * touch the views directly.
     */
    private final CutVideo_Act.PlaybackHandler playbackHandler = new CutVideo_Act.PlaybackHandler();
    MediaScannerConnection connection ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit1);
        setTitle(R.string.act_tool_1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        conx = CutVideo_Act.this;
        CropImageView crop = findViewById(R.id.ShowCrop);
        ImageView frameView = findViewById(R.id.showTv);
        LinearLayout checkLayout = findViewById(R.id.lytchek);
        TextView speedTitle= findViewById(R.id.bar);
        RelativeLayout speedLayout = findViewById(R.id.DLayout);

        speedTitle.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);
        checkLayout.setVisibility(View.GONE);
        crop.setVisibility(View.GONE);
        frameView.setVisibility(View.GONE);

        imageView = findViewById(R.id.bt_play1);
        bar =(activity_bar)findViewById(R.id.bar2);
        nameView= findViewById(R.id.s_name);
        startView = findViewById(R.id.tv_timer1);
        endView = findViewById(R.id.tv_timer2);
        view = findViewById(R.id.showVideo);
        imageView.setOnClickListener(this);
        // Without a "path" extra there is nothing to edit, so the activity closes before any view
        // is bound to a video.
        inputPath=getIntent().getStringExtra("path");

        if(inputPath==null){
            finish();
            return;
        }
        nameView.setText(new File(inputPath).getName());
        view.setVideoPath(inputPath);
        // Moves playback to 100 ms before the first start.
        view.seekTo(100);
        setupBar();
        // When playback finishes on its own, the button goes back to the play icon.
        view.setOnCompletionListener(mp -> imageView.setBackgroundResource(R.drawable.ic_play));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    private String inputPath;
    /**
     * Starts a scan of the new file, then opens VideoPlayer with the output path in "mozika" and
     * flag "flago" set to 1. It calls finish so that going back skips this editor.
     */
    public void launchPlayer() {

        MediaScannerConnection.scanFile(this, new String[] { new File(outputPath).getPath() }, null,
                (path, uri) -> {

                });
        Intent intent=new Intent(getApplicationContext(),VideoPlayer.class);
        intent.putExtra("flago",1);
        intent.putExtra("mozika",outputPath);
        startActivity(intent);
        finish();

    }



    /**
     * Example: startSec 5 and endSec 12 give "-ss 5" and "-t 7", a 7-second clip. Equal handles
     * give a duration of 0. Because "-ss" comes before "-i", the seek is applied to the input.
     */
    private void startCut() {
        String start=String.valueOf(startSec);
        String l1=String.valueOf(endSec);
        String duration=String.valueOf(endSec-startSec);
        // The name only has a resolution of one second, so two cuts made in the same second get
        // the same file name; "-y" then lets FFmpeg overwrite the first.
        String timeStamp = new SimpleDateFormat("_HHmmss", Locale.US).format(new Date());
        String str="/";
        String folderPath=Environment.getExternalStorageDirectory().getAbsoluteFile()
                +str+getResources().getString(R.string.nb_txtName)
                +str+getResources().getString(R.string.NBVCut);
        File folder = new File(folderPath);
        // FFmpeg does not create missing directories, so the output folder must exist before the
        // command runs.
        if (!folder.exists()){
            folder.mkdirs();
        }
        String outputFile=Environment.getExternalStorageDirectory().getAbsoluteFile()
                +str+getResources().getString(R.string.nb_txtName)
                +str+getResources().getString(R.string.NBVCut)+str+"nbvcut"+timeStamp+".mp4";
        // Stored in the field because the async callback and launchPlayer read outputPath rather
        // than a local value.
        outputPath=outputFile;
        String []command=new String[]{"-ss",start, "-y", "-i", inputPath, "-t", duration,"-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000","-ac", "2", "-ar", "22050",outputPath};

        runFfmpeg(command,outputPath);
    }

    /**
     * Shows a non-cancelable dialog, then runs the command asynchronously. The url parameter is
     * the file removed if the run does not succeed.
     */
    private void runFfmpeg(String[] command,String url) {
        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        Log.d("TAG", "okokok 1");
        // The argument array is passed through MethodAudioEdit.main, and the string it returns is
        // what FFmpeg executes.
        String cmd=MethodAudioEdit.main(command);
        Log.d("TAG", "okokok 2");
        // Only RETURN_CODE_SUCCESS leads to the player. Cancel and every other code take the same
        // cleanup path: delete the file, drop its media entry and show the Error1 toast.
        FFmpeg.executeAsync(cmd, (executionId, returnCode) -> {
            Log.d("TAG", "okokok 3");
            progressDialog.dismiss();
            Log.d("TAG", "okokok 4");
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.d("TAG", "okokok 5");
                progressDialog.dismiss();
                // Asks the media scanner to index the new file so it appears in galleries.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(outputPath)));
                sendBroadcast(intent);
                Log.d("TAG", "okokok 55");
                launchPlayer();
                Log.d("TAG", "okokok 6");
            } else if (returnCode == RETURN_CODE_CANCEL) {
                try {
                    Log.d("TAG", "okokok 7");
                    // The direct delete runs first, and deleteMediaFile then also removes any
                    // media store row for the path. A Throwable from either is logged so the
                    // callback never throws.
                    new File(url).delete();
                    deleteMediaFile(url);
                    Toast.makeText(CutVideo_Act.this,
                            getResources().getString(R.string.Error1), Toast.LENGTH_SHORT).show();

                }catch (Throwable e) {
                    Log.d("TAG", "okokok 77");
                    e.printStackTrace();
                }
            }
            else {
                try {
                    Log.d("TAG", "okokok 8");
                    new File(url).delete();
                    deleteMediaFile(url);
                    Toast.makeText(CutVideo_Act.this,
                            getResources().getString(R.string.Error1),Toast.LENGTH_SHORT).show();
                }catch (Throwable e) {
                    Log.d("TAG", "okokok 9");
                    e.printStackTrace();
                }
            }
            Log.d("TAG", "okokok 22");
        });
        Log.d("TAG", "okokok 33");
        // This runs right after the async call is queued, while FFmpeg is still working, not when
        // it finishes.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }


    /**
     * The listener is installed only once the player is prepared, because the bar's range needs
     * mp.getDuration().
     */
    private void setupBar() {
        view.setOnPreparedListener(mp ->
        {
            bar.setBarListener((left, right) ->
            {
                // When getActiveHandle() returns 1, the video seeks to the left value so the
                // preview shows the new start frame.
                if (bar.getActiveHandle()==1)
                    view.seekTo(bar.getLeftValue());

                startView.setText(TowVideosAdd_Act.formatTimeUnit(left));
                endView.setText(TowVideosAdd_Act.formatTimeUnit(right));
                condition.setStart(left);
                condition.setEnd(right);

                startSec=left / 1000;
                endSec=right / 1000;
            });

            // The bar works in milliseconds. It starts by covering the whole clip, and a minimum
            // gap of 0 lets both handles meet.
            bar.setMaxValue(mp.getDuration());
            bar.setLeftHandleValue(0);
            bar.setRightHandleValue(mp.getDuration());
            bar.setMinGap(0);
        });
    }

    /**
     * Playback always restarts from the left handle, not from where it was paused, and starts the
     * marker loop.
     */
    private void togglePlay()
    {
        if (view.isPlaying())
        {
            view.pause();
            // Unlocks the bar once paused; nothing in this activity locks it.
            bar.setLocked(false);
            imageView.setBackgroundResource(R.drawable.ic_play);
            bar.hideMarker();
        }
        else
        {view.seekTo(bar.getLeftValue());
            view.start();
            bar.showMarker(bar.getLeftValue());
            imageView.setBackgroundResource(R.drawable.ic_pause);
            playbackHandler.scheduleUpdate();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == imageView)
            togglePlay();

    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile("", "video/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }

    // Moves the bar's marker along with playback and stops at the end of the selection
    private class PlaybackHandler extends Handler
    {
        private boolean scheduled = false;
        /**
         * Repeated ticks go through scheduleUpdate, so the scheduled flag is respected for delayed
         * reposts too.
         */
        private final Runnable updateTask = this::scheduleUpdate;

        public void scheduleUpdate()
        {
            // The guard keeps a second call from queuing a duplicate tick while one is already
            // pending.
            if (!scheduled)
            {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The flag is cleared before the work so that the repost below, or a new scheduleUpdate
            // call, can schedule the next tick.
            scheduled = false;

            bar.showMarker(view.getCurrentPosition());
            // The loop ends when playback has stopped or the position has reached bar.getRightValue(). It
            // pauses only if the video is still playing, so a natural completion isn't paused
            // twice.
            if (!view.isPlaying()|| view.getCurrentPosition()>=bar.getRightValue())
            {
                if (view.isPlaying())
                {
                    view.pause();
                    imageView.setBackgroundResource(R.drawable.ic_play);
                }
                bar.setLocked(false);
                bar.hideMarker();

            }
            else
            {
                postDelayed(updateTask, 50);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * This looks up the path among video entries in the media store. If a row matches, only that
     * row is deleted. Otherwise the file itself is deleted and a rescan of the path is broadcast.
     */
    public void deleteMediaFile(String path) {

        // Rows are matched on the file-path column against the external video collection.
        final String dataColumn = MediaStore.Images.ImageColumns.DATA;
        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] proj = new String[]{MediaStore.Images.ImageColumns._ID};
        final String selection = dataColumn + " = ?";
        final String[] args = new String[]{path};
        final ContentResolver resolver = getContentResolver();
        final Cursor cursor = resolver.query(uri, proj, selection, args, null);
        // A matching row means the media store owns the entry, so only the row is deleted here.
        if (cursor.moveToFirst()) {
            try {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                resolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                new File(path).delete();
                // No row was found, so the file is deleted and a scan is broadcast to update any
                // stale index entry.
                notifyMediaScanner(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }
    public void notifyMediaScanner(String uri) {
        // Sends a scan broadcast for the path as a file URI so the media index picks up its
        // current state.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(uri)));
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pauses any preview before cutting so the icon is right when the player opens. The item
        // then falls through to the superclass result.
        switch (item.getItemId()) {
            case R.id.item_done:
                if (view.isPlaying()) {
                    view.pause();
                    imageView.setBackgroundResource(R.drawable.ic_play);
                }
                startCut();

        }
        return super.onOptionsItemSelected(item);
    }
}
