/*
 * Shows a list of videos as rows with a thumbnail, name and duration, and turns a click on a row
 * into the action of the tool picked by the shared Manger.NBtool value. Rows reuse their child
 * views through a ViewHolder kept in the row's tag, and thumbnails load asynchronously through the
 * ImageLoader passed in, from each video's Link. For tool 3, clicks toggle the video's Local path
 * in the shared MySaverData.selectedPaths list, capped at two entries, and getView paints rows
 * whose path is in that list as selected. For tools 1, 2 and 4 to 7 a click starts that tool's
 * activity with the path as an extra; any other value does nothing.
 */
package nb.VideoEditor.VideoEdit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;
import nb.VideoEditor.Tools.AccelerVideo_Act;
import nb.VideoEditor.Tools.CutVideo_Act;
import nb.VideoEditor.Tools.RotationVideo_Act;
import nb.VideoEditor.Tools.SlowVideo_Act;
import nb.VideoEditor.Tools.VideoCropper_Act;
import nb.VideoEditor.Tools.VideoXMusic_Act;

public class VideoListAdapter extends BaseAdapter {

	public final Context conx;
	private final LayoutInflater inflater;
	ImageLoader loader;
	/**
	 * Both lists get their own copy of the items in the constructor, so later changes to the
	 * caller's list do not show here; getCount, getItem and getView read data1.
	 */
	ArrayList<Video> data = new ArrayList<Video>();
	ArrayList<Video> data1 = new ArrayList<Video>();

	public VideoListAdapter(Context c, ArrayList<Video> items, ImageLoader la) {
		conx = c;
		loader = la;
		inflater = (LayoutInflater) conx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data1.addAll(items);
		data.addAll(items);
	}

	@Override
	public int getCount() {

		return data1.size();
	}

	@Override
	public Object getItem(int i) {

		return data1.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is simply the position, so ids are not stable if the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view; the holder goes into the tag
		// so later binds skip the findViewById lookups.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_video, null);
			holder = new ViewHolder();
			holder.thumbnail = rowView.findViewById(R.id.img_show);
			holder.nameView = rowView.findViewById(R.id.v_name);

			holder.durationView = rowView.findViewById(R.id.v_time);
			holder.rowLayout = rowView.findViewById(R.id.row_layout);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// resetViewBeforeLoading clears a recycled row's old thumbnail while the new one loads,
		// and the stub colour shows meanwhile; loaded bitmaps are cached in memory and on disk.
		loader.displayImage(data1.get(position).Link.toString(),
				holder.thumbnail, new DisplayImageOptions.Builder()
						.showImageForEmptyUri(0).cacheInMemory(true)
						.showStubImage(R.color.color_null).cacheOnDisk(true)
						.resetViewBeforeLoading(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).
						postProcessor(bitmap -> {

							// Every thumbnail is scaled to 100 by 100 pixels without filtering,
							// whatever its aspect ratio.
							return Bitmap.createScaledBitmap(bitmap, 100, 100, false);
						})
						.displayer(new SimpleBitmapDisplayer()).build());

		// Reset to the normal colour first, because a recycled row may still carry the selected
		// colour of another video.
		holder.rowLayout.setBackgroundResource(R.color.colorBackRow);
		if (MySaverData.selectedPaths.size() > 0 && Manger.NBtool == 3) {

			for (int j = 0; j < MySaverData.selectedPaths.size(); j++) {
				if (data1.get(position).Local
						.equals(MySaverData.selectedPaths.get(j))) {
					holder.rowLayout
							.setBackgroundResource(R.color.Row_Selected_Color);
					break;
				}
			}
		}

		// A new listener is set on every bind so it captures the current position and acts on the
		// video now shown in this row.
		rowView.setOnClickListener(v -> {

            if (Manger.NBtool == 1) {

                Intent intent = new Intent(conx, CutVideo_Act.class);
                intent.putExtra("path", data1.get(position).Local);
                conx.startActivity(intent);

            } else if (Manger.NBtool == 2) {

                Intent intent = new Intent(conx, VideoXMusic_Act.class);
                Bundle extras = new Bundle();
                extras.putString("mozika", data1.get(position).Local);
                intent.putExtras(extras);
                conx.startActivity(intent);

            } else if (Manger.NBtool == 3) {

                // Toggle the selection; at most two videos can be selected
                int removed = 0;
                if (MySaverData.selectedPaths.size() > 0) {

                    for (int j = 0; j < MySaverData.selectedPaths.size(); j++) {
                        if (data1.get(position).Local
                                .equals(MySaverData.selectedPaths.get(j))) {

                            // removed set to 10 marks a removal, so the same click does not add the
                            // video back.
                            removed = 10;
                            holder.rowLayout
                                    .setBackgroundResource(R.color.colorBackRow);
                            // remove(int) drops by index; the break stops the loop right after, so
                            // the shifted indices are never visited.
                            MySaverData.selectedPaths.remove(j);

                            break;
                        }
                    }

                }
                // Adds only when fewer than two are selected. Example: with two selected, clicking
                // a third row shows msg13, while clicking one of the two removes it and leaves
                // one.
                if (removed != 10) {
                    if (MySaverData.selectedPaths.size() < 2) {
                        MySaverData.selectedPaths.add(data1.get(position).Local);
                        holder.rowLayout
                                .setBackgroundResource(R.color.Row_Selected_Color);
                    } else {
                        Toast.makeText(conx,
                                conx.getResources().getString(R.string.msg13),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            } else if (Manger.NBtool == 4) {

                Intent intent = new Intent(conx, AccelerVideo_Act.class);
                // Each tool activity reads the path under its own key ("path", "mozika" in a
                // Bundle, "NbNomVideo" or "falgs1"), so a key changed here must change in that
                // activity too.
                intent.putExtra("NbNomVideo", data1.get(position).Local);
                conx.startActivity(intent);

            } else if (Manger.NBtool == 5) {

                Intent intent = new Intent(conx, SlowVideo_Act.class);
                intent.putExtra("NbNomVideo", data1.get(position).Local);
                conx.startActivity(intent);
            } else if (Manger.NBtool == 6) {

                Intent intent = new Intent(conx, VideoCropper_Act.class);
                intent.putExtra("NbNomVideo", data1.get(position).Local);
                conx.startActivity(intent);
            } else if (Manger.NBtool == 7) {

                Intent intent = new Intent(conx, RotationVideo_Act.class);
                intent.putExtra("falgs1", data1.get(position).Local);
                conx.startActivity(intent);
            }
        });

		// Concatenating with "" turns any value into text; a null field shows as "null".
		holder.nameView.setText("" + data1.get(position).Nom);
		holder.durationView.setText("" + data1.get(position).Time);

		return rowView;
	}

	/**
	 * Caches one row's child views so a recycled row can be rebound without searching its layout
	 * again.
	 */
	private static class ViewHolder {

		TextView nameView;

		TextView durationView;
		ImageView thumbnail;
		LinearLayout rowLayout;

	}
}
