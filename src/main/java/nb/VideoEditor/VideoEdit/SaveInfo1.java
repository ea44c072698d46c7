/*
 * Cursor helpers: a row's media id as text, and a named integer column rendered as a clock string
 * through Clock, as used for video durations.
 */
package nb.VideoEditor.VideoEdit;

import android.database.Cursor;
import android.provider.MediaStore;

public class SaveInfo1 {

  public static String getIdString(Cursor cursor) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)) + "";
  }

  public static String formatDuration(Cursor cursor, String st) {
    return Clock.toFormattedTime(getInt(cursor, st));
  }

  public static int getInt(Cursor c, String st) {
    return c.getInt(c.getColumnIndexOrThrow(st));
  }
}
