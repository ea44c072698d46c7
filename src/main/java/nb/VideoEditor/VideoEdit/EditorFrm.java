/*
 * Shows the device's videos from the media store in a list. onCreateView sets up the shared image
 * loader, empties the list and starts a background task. That task shows a non-cancelable progress
 * dialog and fills the videos field off the main thread through loadVideos. Back on the main
 * thread, it binds a VideoListAdapter over that list if any rows came back and the fragment is
 * still attached.
 */
package nb.VideoEditor.VideoEdit;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import nb.VideoEditor.R;

public class EditorFrm extends Fragment {
	ArrayList<Video> videos = new ArrayList<Video>();
	ListView listView;
	ImageLoader loader;
	VideoListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_incled3, container, false);
		initImageLoader();
		listView = rootView.findViewById(R.id.list_vd);
		// The videos field outlives the view, so it is emptied before each reload; without this a
		// recreated view would list every video twice.
		videos.clear();
		new LoadVideosTask().execute();
		return rootView;
	}

	private void initImageLoader() {
		// The loader gets a weak memory cache and default options that cache in memory and on
		// disc, decode as RGB_565 and fade images in over 400 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(requireActivity())
				.memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build())
				.build();
		loader = ImageLoader.getInstance();
		loader.init(config);
	}

	public boolean loadVideos() {
		// Queries path, id, display name and duration of external videos, highest id first; an
		// empty result returns false so no adapter is set.
		Cursor cursor = requireActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION}, null, null, " _id DESC");
		int total = cursor.getCount();
		if (total <= 0) {
			return false;
		}
		cursor.moveToFirst();
		for (int i = 0; i < total; i++) {
			// Each item's URI is the collection URI with the row id appended, and its duration
			// text comes from Clock through SaveInfo1.
			Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, SaveInfo1.getIdString(cursor));
			videos.add(new Video(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)), contentUri, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)), SaveInfo1.formatDuration(cursor, MediaStore.Video.Media.DURATION)));
			cursor.moveToNext();
		}
		return true;
	}

	private class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog = null;

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.msg_chrg));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			return loadVideos();
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// The dialog is dismissed on both outcomes; the adapter is attached only when rows
			// were found and the fragment is still added, since requireActivity throws otherwise.
			if (result && isAdded()) {
				adapter = new VideoListAdapter(requireActivity(), videos, loader);
				listView.setAdapter(adapter);
			}
		}
	}
}
