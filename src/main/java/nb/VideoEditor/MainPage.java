/*
 * Serves as the home screen: it lists the device videos whose path contains the app's folder name
 * and opens the tool menu from its add button. The MediaStore query runs in an AsyncTask behind a
 * progress dialog; the rows fill the videos list, and onPostExecute hands that list and the image
 * loader to a FavorVideos adapter. A persisted back counter in Mager decides whether Back shows a
 * rate-or-exit dialog or simply closes. The options menu shares a store link, opens Setting, or
 * opens the store page.
 */
package nb.VideoEditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import nb.VideoEditor.VideoEdit.FavorVideos;
import nb.VideoEditor.VideoEdit.SaveInfo1;
import nb.VideoEditor.VideoEdit.Video;

public class MainPage extends AppCompatActivity{

	ListView listView;
	Button addButton;
	FavorVideos adapter;
	ArrayList<Video> videos = new ArrayList<>();
	ImageLoader loader;
	int count;
	ImageView emptyImage;
	String[] selectionArgs;
	String selection;
	Dialog dialog;
	public static InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);

		// The reference is copied from Splash's static field, so this screen shows the same
		// interstitial if it is still loaded.
		mInterstitialAd = Splash.mInterstitialAd;
		if (mInterstitialAd != null) {
			mInterstitialAd.show(MainPage.this);
		} else {
			Log.d("TAG", "Ad did not load 666");
		}

		addButton = findViewById(R.id.bts1);
		listView = findViewById(R.id.list_vd);
		emptyImage = findViewById(R.id.img_list);

        int permission = new Mager(this).getPermission();
		// getPermission defaults to 1, so videos are listed only after some code stores a different
		// value.
		if (permission != 1)
		{
			// The image loader has to be initialized before LoadVideosTask builds the adapter that
			// uses it.
			initImageLoader();
			// Only an exception thrown while starting the task reaches this catch; anything thrown
			// inside doInBackground happens on the worker thread.
			try
			{ 
				new LoadVideosTask().execute();
			}
			catch (Exception e)
			{
				Toast.makeText(MainPage.this, "Permission Denied", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    public void add(View v) {
        startActivity(new Intent(this, Choose_Activity.class));
        finish();
    }

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheInMemory()
								.cacheOnDisc()
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();
		loader = ImageLoader.getInstance();
		loader.init(config);
	}

	public boolean loadVideos() {
		selection = MediaStore.Video.Media.DATA + " like?";
		// The LIKE pattern matches any DATA path holding the folder name followed by a slash, e.g.
		// a name "Clips" matches ".../Movies/Clips/a.mp4".
		selectionArgs = new String[] { "%" + getResources().getString(R.string.nb_txtName) + "/%" };
		String[] projections = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
												MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION };
		// Ordering by _id descending lists the most recently added videos first.
		String cause = " _id DESC";
		// managedQuery lets the activity manage the cursor's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projections, selection, selectionArgs, cause);
		 
		// count is written here on the background thread and read later in onPostExecute. An empty
		// result returns false, and no adapter is set.
		count = cursor.getCount();
		if (count > 0) { 
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {

				// Each row becomes a Video holding its display name, a content URI made by
				// appending the row id to the external video URI, its file path and its formatted
				// duration.
				Uri contentUri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						SaveInfo1.getIdString(cursor));
				videos.add(new Video(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
						contentUri, cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.DATA)),SaveInfo1.formatDuration(cursor,MediaStore.Video.Media.DURATION)));
				cursor.moveToNext();
			} 
			return true;
		}
		else { 
			return false;
		}
		
	}

	@Override
	public void onBackPressed() {
		
		Mager prefs = new Mager(this);
		int backCount = prefs.getBackCount();
		
		// A stored counter of 0 shows the dialog and saves 1. With the default limit of 3, the
		// next presses save 2, 3 and then 0, each closing the screen, so the dialog returns on
		// every fourth Back. After actRate sets the limit to 5, it returns on every sixth.
		if(backCount==0){
			backCount++;
			prefs.setBackCount(backCount);
			// buildExitDialog must run first because it creates the dialog that show(), actRate and
			// actExit use.
			buildExitDialog();
			dialog.show();
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			
			int limit = prefs.getBackLimit();
			
			// When the counter has reached the limit it wraps to 0, so the next Back shows the
			// dialog again.
			if(backCount>=limit){
				backCount = 0;
			}else{
				backCount++;
			}
			prefs.setBackCount(backCount);
			finish();
		}
		
	}
	
	public void buildExitDialog()
	{
		dialog = new Dialog(MainPage.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_box);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));      
		// The skip button closes the dialog and the screen; the rate button opens the store and
		// raises the back limit.
		dialog.findViewById(R.id.skip).setOnClickListener(this::actExit);
		dialog.findViewById(R.id.rate).setOnClickListener(this::actRate);
    }
	 
	public void actRate(View view) {
		openStorePage();
		new Mager(this).setBackLimit(5);
		dialog.dismiss();
	}

	private void openStorePage() {
		// The market: URI needs an installed store app; if none can handle it,
		// ActivityNotFoundException falls back to the web page for the same package.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	public void actExit(View view) {
        dialog.dismiss();
        finish();
	}

	private class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog = null;

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(MainPage.this);
			progressDialog.setMessage(getResources().getString(R.string.msg_chrg));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
				return loadVideos();

			 
		}

		@Override
		protected void onPostExecute(Boolean res) {
			// The placeholder image is hidden only when rows were found, and the progress dialog
			// is dismissed in either case.
			if(count>0){
				emptyImage.setVisibility(View.GONE);
			}
			progressDialog.dismiss(); 
			if (res) {
				// The loader passed here is the one initImageLoader set up before the task
				// started.
				adapter = new FavorVideos(MainPage.this, videos, loader, 2);
				listView.setAdapter(adapter);
			} 
		} 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu mainMenu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.main_menu, mainMenu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 
		int itemId = item.getItemId();
        
        if(itemId == R.id.action_share){
          
            // The shared text is a store link built from this app's package name.
            String shareBody = "http://play.google.com/store/apps/details?id="
                    + getPackageName();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            startActivity(sharingIntent);

        }else if(itemId == R.id.action_setting){
            startActivity(new Intent(this,Setting.class));

        }else if(itemId == R.id.action_review) {
          openStorePage();
        }
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
