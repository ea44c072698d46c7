package nb.VideoEditor.MusicEdit;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import nb.VideoEditor.VideoEdit.Clock;

/**
 * Song rows over a media-store cursor: from the columns artist, album, title, duration and size,
 * the views given show the artist, the title and the length (mm:ss).
 */
public class MusicEditor extends SimpleCursorAdapter {
    private final String[] columns;
    private final int[] views;

    public MusicEditor(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        columns = from;
        views = to;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(views[0])).setText(cursor.getString(cursor.getColumnIndexOrThrow(columns[0])));
        ((TextView) view.findViewById(views[1])).setText(cursor.getString(cursor.getColumnIndexOrThrow(columns[2])));
        ((TextView) view.findViewById(views[2])).setText(Clock.toFormattedTime(cursor.getInt(cursor.getColumnIndexOrThrow(columns[3]))));
    }
}
