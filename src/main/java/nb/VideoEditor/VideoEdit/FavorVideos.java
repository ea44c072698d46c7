/*
 * List adapter that shows each Video as a row with a thumbnail, name and duration, and opens
 * VideoPlayer on a tap. The constructors copy the given list into the adapter's own lists, so
 * later changes to the caller's list do not show. getCount, getItem and getView read from data,
 * and a row's id is its position.
 */
package nb.VideoEditor.VideoEdit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import nb.VideoEditor.R;
import nb.VideoEditor.player.VideoPlayer;

public class FavorVideos extends BaseAdapter {
	public final Context context;
	private final LayoutInflater inflater;
	ArrayList<Video> data1 = new ArrayList<>();
	ArrayList<Video> data = new ArrayList<>();
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	int mode = 0;
	ImageLoader loader;

	public FavorVideos(Context context, ArrayList<Video> video_list, ImageLoader loader) {
		this.context = context;
		this.loader = loader;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data.addAll(video_list);
		data1.addAll(video_list);
	}

	/**
	 * mode is forwarded to VideoPlayer under the "flago" extra.
	 */
	public FavorVideos(Context context, ArrayList<Video> video_list, ImageLoader loader, int mode) {
		this.context = context;
		this.loader = loader;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data.addAll(video_list);
		data1.addAll(video_list);
		this.mode = mode;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// reuse the holder and are only rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_video, null);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.img_show);
			holder.name = convertView.findViewById(R.id.v_name);
			holder.time = convertView.findViewById(R.id.v_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Options are rebuilt on every bind: a stub colour while loading, a reset before each
		// load, a 100 ms delay, and every decoded bitmap scaled to 100 by 100 pixels without
		// filtering.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(0).cacheInMemory(true).showStubImage(R.color.color_null).cacheOnDisk(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).postProcessor(bitmap -> {
			return Bitmap.createScaledBitmap(bitmap, 100, 100, false);
		}).displayer(new SimpleBitmapDisplayer()).build();
		loader.displayImage(data.get(position).Link.toString(), holder.image, options);
		// A new listener is set on each bind, so a recycled row opens the video at its current
		// position; the player gets the file path under "mozika".
		convertView.setOnClickListener(view -> {
			Intent intent_edit = new Intent(context, VideoPlayer.class);
			intent_edit.putExtra("mozika", data.get(position).Local);
			intent_edit.putExtra("flago", mode);
			context.startActivity(intent_edit);
		});

		// Concatenating with an empty string shows "null" rather than throwing when a field is
		// null.
		holder.name.setText("" + data.get(position).Nom);
		holder.time.setText("" + data.get(position).Time);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;

	}
}
