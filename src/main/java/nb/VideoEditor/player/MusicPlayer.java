/*
 * Plays one audio file whose path comes in the "mozika" extra, with a seek bar, elapsed and total
 * times and a play/pause button. onCreate asks the media scanner to index the file, looks up its
 * MediaStore audio URI for sharing, creates a MediaPlayer and wires error, prepared and completion
 * listeners. While playing, progressRunnable polls the position every 200 ms through the handler.
 * isPlaying tracks the button state and is flipped by the click listener and by completion. The
 * menu shares the file through the looked-up URI or deletes it, and back navigation stops playback
 * and, for tool 8, returns to VideoEdit_Act.
 */
package nb.VideoEditor.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;

public class MusicPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	MediaPlayer mediaPlayer;
	SeekBar progressBar;
	TextView titleView;
	ImageView coverImage, playButton;
	TextView currentTimeView, durationView;
	Bundle extras;

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * isFromOther comes from the "isfrom" extra and makes the home button also run this class's
	 * onBackPressed.
	 */
	boolean isPlaying = false, isFromOther = false;
	/**
	 * mode comes from the "flagoo" extra (1 hides delete); durationMs is the track length in
	 * milliseconds, used as the seek bar maximum.
	 */
	int mode = 0, durationMs = 0;
	String mediaPath = "";
	Uri audioUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_show);
		setTitle(R.string.act_tool_11);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		extras  = getIntent().getExtras();
		if (extras != null)
		{
			mediaPath = extras.getString("mozika");
			isFromOther = extras.getBoolean("isfrom",false);
			mode = extras.getInt("flagoo");

		}
		// Asks for a media scan so the file can get a MediaStore row. findAudioUri only finds files
		// that are already indexed.
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(new File(mediaPath)));
		sendBroadcast(scan);
		// The scan is only requested, not awaited; if no audio row matches the path yet, audioUri
		// stays null and sharing sends no stream.
		findAudioUri(mediaPath);
		titleView = findViewById(R.id.s_name);
		titleView.setText(new File(mediaPath).getName());
		coverImage = findViewById(R.id.song_img);
		coverImage.setVisibility(View.VISIBLE);
		VideoView vv = findViewById(R.id.showVideo);
		vv.setVisibility(View.GONE);
		progressBar = findViewById(R.id.bar_player);
		progressBar.setOnSeekBarChangeListener(this);
		System.out.println("okokok="+mediaPath);
		// The path is parsed as a Uri with no scheme; MediaPlayer.create returns an already
		// prepared player or null.
		mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(mediaPath));
		// create gives null for a missing or unplayable file: say so and close, as on a player error.
		if (mediaPlayer == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error2), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		currentTimeView = findViewById(R.id.tv_timer1);
		durationView = findViewById(R.id.tv_timer2);
		playButton = findViewById(R.id.bt_play1);
		mediaPlayer.setOnErrorListener((mp, what, extra) -> {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error2), Toast.LENGTH_SHORT).show();
			onBackPressed();
			return true;
		});
		// Sets the seek bar maximum to the duration, so bar progress is measured in milliseconds.
		mediaPlayer.setOnPreparedListener(mediaPlayer -> {
			durationMs = MusicPlayer.this.mediaPlayer.getDuration();
			progressBar.setMax(durationMs);
			currentTimeView.setText(placeholderTime);
			durationView.setText(formatTime(durationMs));
		});
		// On reaching the end, rewinds to 0, resets the bar and timer, stops polling and flips
		// isPlaying back to false.
		mediaPlayer.setOnCompletionListener(mediaPlayer -> {
			playButton.setBackgroundResource(R.drawable.ic_play);
			MusicPlayer.this.mediaPlayer.seekTo(0);
			progressBar.setProgress(0);
			currentTimeView.setText(placeholderTime);
			handler.removeCallbacks(progressRunnable);
			isPlaying = !isPlaying;
		});

		playButton.setOnClickListener(clickListener);

	}

	private final String placeholderTime = "00:00";
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int currentPosition = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(currentPosition);
				currentTimeView.setText(formatTime(currentPosition));
				// Polling ends when the reported position equals the duration exactly; otherwise
				// it runs again 200 ms later.
				if (currentPosition == durationMs) {
					progressBar.setProgress(0);
					currentTimeView.setText(placeholderTime);
					handler.removeCallbacks(progressRunnable);
				} else {
					handler.postDelayed(this, 200);
				}
			} else {
				// If the player stopped between polls, the bar and timer show the full duration
				// and polling ends.
				progressBar.setProgress(durationMs);
				currentTimeView.setText(formatTime(durationMs));
				handler.removeCallbacks(progressRunnable);
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(isPlaying){
				
				try {
					mediaPlayer.pause();
					handler.removeCallbacks(progressRunnable);
					playButton.setBackgroundResource(R.drawable.ic_play);
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				
				
			}else {
				
				try {
					// Resumes from the bar's position, so a drag while paused takes effect; after
					// completion the bar is 0 and playback restarts from the start.
					mediaPlayer.seekTo(progressBar.getProgress());
					mediaPlayer.start();
					handler.postDelayed(progressRunnable, 200);
					coverImage.setVisibility(View.VISIBLE);
					playButton.setBackgroundResource(R.drawable.ic_pause);
					
				} catch (IllegalStateException e) {
										
					e.printStackTrace();
				}
				

			}
			
			// The flag flips even when pause or start threw and was caught.
			isPlaying=!isPlaying;			
		}
	};
	




	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from the runnable also reach this method with fromUser false; checking
		// it avoids seeking on every poll.
		if(fromUser) {
			mediaPlayer.seekTo(progress);
			currentTimeView.setText(formatTime(progress));
		}
	}



	/**
	 * Prints whole minutes, then the seconds left over. Example: 125000 ms gives 2 minutes and 125
	 * − 120 = 5 seconds, "02:05"; minutes are not capped at 60, so 3725000 ms gives "62:05".
	 */
	public static String formatTime(long millis) {
	    return String.format("%02d:%02d",
	            TimeUnit.MILLISECONDS.toMinutes(millis),
	            TimeUnit.MILLISECONDS.toSeconds(millis)
		                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
		            .toMinutes(millis)));
	}

	/**
	 * Matches with LIKE "%" + file + "%", so any audio path containing the given path counts. Each
	 * matching row overwrites audioUri, so with _id descending the last row, the lowest _id, wins;
	 * with no match the field is left as it was.
	 */
	public void findAudioUri(String file) {

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Media.DATA + " like ?";
		Cursor cursor = managedQuery(uri, new String[]{MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media._ID},
				selection,new String[] { "%" + file + "%" }, " _id DESC");
		int n = cursor.getCount();
		if (n > 0) {

			cursor.moveToFirst();
			for (int i = 0; i < n; i++) {
				audioUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getIdString(cursor));

				cursor.moveToNext();
			}


		} 
	}

	/**
	 * Reads the row's _ID column as text for appending to a content URI; getColumnIndexOrThrow
	 * throws if the column is missing from the cursor.
	 */
	public String getIdString( Cursor c) {

		return String.valueOf(c.getLong(c
				.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
	}
	
	/**
	 * Deletes the file, then its MediaStore row; errors on the row delete are ignored. The screen
	 * closes only if the file existed and was deleted.
	 */
	public void Remove(){
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.msg4))
			.setMessage(getResources().getString(R.string.msg_del))
			.setPositiveButton(getResources().getString(R.string.msg_del), (dialog, whichButton) -> {
				File f = new File(mediaPath);
				if(f.exists()){
					if (!f.delete()) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_err), Toast.LENGTH_SHORT).show();
						return;
					}

					try {
						// getContentUriForPath picks the internal or external audio table from the
						// path, and the row whose DATA equals the path exactly is removed.
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(mediaPath);
						getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mediaPath});

					} catch (Exception e) {}

					onBackPressed();
				}
			})
			.setNegativeButton(getResources().getString(R.string.msg_canl), (dialog, whichButton) -> {
			}).setCancelable(true).show();
		
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {


		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onStop();
		
		
	}
	

	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	@Override
	public void onDestroy() {
		// The player can be null when onCreate closed early; callbacks are removed before release
		// so no poll reaches a released player.
		if (mediaPlayer != null) {
			handler.removeCallbacks(progressRunnable);
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Playback stops before the activity closes; for tool 8, VideoEdit_Act is then started and
		// this screen finished.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			
		}
		super.onBackPressed();

		if (Manger.NBtool == 8) {

			startActivity(new Intent(MusicPlayer.this, VideoEdit_Act.class));
			finish();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		// mode 1 hides the delete item; share stays visible.
		if (mode == 1){

			menu.findItem(R.id.item_delete).setVisible(false);

		}


		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home stops playback and closes through super.onBackPressed; when isFromOther, this
		// class's onBackPressed also runs, so tool 8 can open VideoEdit_Act, with any exception
		// there printed.
		if (item.getItemId() == android.R.id.home) {
			if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
			}
			super.onBackPressed();

			if (isFromOther) {

				try {
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
			return true;
		}else if (item.getItemId() == R.id.item_delete) {
			Remove();
		}else if (item.getItemId() == R.id.item_share) {
			try {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM,audioUri);
				startActivity(Intent.createChooser(share,getResources().getString(R.string.msg_shr)));
			}catch (Exception e){}
		}

		// Delete and share fall through to the superclass result as well, after their own action.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onSupportNavigateUp() {
		// Routes up navigation to this class's onBackPressed and reports it handled.
		onBackPressed();
		return true;
	}
}
