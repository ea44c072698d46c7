/*
 * Lists the MediaStore videos whose file path contains a folder chosen by Manger.NBtool, newest
 * first. onCreateView configures the shared ImageLoader, empties the list and starts
 * LoadVideosTask. The task shows a non-cancellable progress dialog, runs loadVideos off the main
 * thread to fill videos, and on success hands the list and the loader to a FavorVideos adapter on
 * the ListView. loadVideos sets selection and selectionArgs from NBtool just before it queries.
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

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;

public class videoFavoredFrm extends Fragment {


    /**
     * If NBtool is none of 1 to 7, these keep their earlier values; on the first load they are
     * null, and the query then returns all external videos.
     */
    String selection;
    String[] selectionArgs;

    ArrayList<Video> videos = new ArrayList<Video>();
    FavorVideos favorVideos;
    ListView listView;

    ImageLoader loader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_incled3, container, false);
        configureImageLoader();
        listView = v.findViewById(R.id.list_vd);
        // The videos field outlives the fragment's view, so it is emptied before each reload to
        // avoid duplicate rows.
        videos.clear();
        LoadVideosTask task = new LoadVideosTask();
        task.execute();
        return v;
    }

    private void configureImageLoader() {

        // init acts on the process-wide singleton from getInstance, so this configuration is
        // shared with every other user of that instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(requireActivity())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();
        loader = ImageLoader.getInstance();
        loader.init(config);
    }

    public boolean loadVideos() {

        if (Manger.NBtool == 1) {
            // The pattern "%" + name + "/" + folder + "%" matches any DATA path containing that
            // folder segment anywhere, for example a path ending in "/name/folder/clip.mp4".
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVCut) + "%"};
        } else if (Manger.NBtool == 2) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVMix) + "%"};
        } else if (Manger.NBtool == 3) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.VAdd) + "%"};
        } else if (Manger.NBtool == 4) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVSpeed) + "%"};
        } else if (Manger.NBtool == 5) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVSlow) + "%"};
        } else if (Manger.NBtool == 6) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVCroper) + "%"};
        } else if (Manger.NBtool == 7) {
            this.selection = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[]{"%" + getResources().getString(R.string.nb_txtName) + "/" + getResources().getString(R.string.NBVRota) + "%"};
        }

        // Sorting by _id descending lists the most recently indexed videos first.
        Cursor cursor = requireActivity().managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION}, selection, selectionArgs, " _id DESC");

        int n = cursor.getCount();
        // An empty result returns false, so onPostExecute leaves the list without an adapter.
        if (n <= 0) return false;
        Uri contentUri;
        cursor.moveToFirst();
        // Walks all n rows, building a content URI from each row's _ID and a Video from its
        // display name, that URI, its DATA path and the DURATION value formatted by SaveInfo1.
        for (int i = 0; i < n; i++) {
            String index = SaveInfo1.getIdString(cursor);
            contentUri = Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, index);
            videos.add(new Video(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)), contentUri, cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Media.DATA)), SaveInfo1.formatDuration(cursor,
                    MediaStore.Video.Media.DURATION)));
            cursor.moveToNext();
        }
        return true;
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog = null;

        @Override
        public void onPreExecute() {

            // Runs on the main thread before the background work; the dialog cannot be cancelled,
            // so the user waits for the load to finish.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.msg_chrg));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {

            // Runs on a background thread; the result only tells onPostExecute whether any rows
            // were found.
            return loadVideos();

        }

        @Override
        public void onPostExecute(Boolean result) {
            // The dialog is dismissed in every case; isAdded guards requireActivity, which would
            // throw if the fragment left its activity during the load.
            dialog.dismiss();
            if (result && isAdded()) {
                favorVideos = new FavorVideos(requireActivity(),
                        videos, loader);
                listView.setAdapter(favorVideos);

            }
        }
    }
}
