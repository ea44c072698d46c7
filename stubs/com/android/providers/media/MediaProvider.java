// Stand-in for the device's media store (Robolectric has none): the Video and Audio tables over the
// files under external storage. Each query scans that folder first, adding new files (durations and
// tags measured with Debian's ffprobe) and dropping rows of files that are gone. Registered for the
// authority "media" by the tests and the README's start, not by the app's manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
            + " title TEXT, artist TEXT, album TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
            + " is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)";
    private static final List<String> VIDEO = List.of("mp4", "mkv", "3gp", "webm", "avi", "mov");
    private static final List<String> AUDIO = List.of("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only video and audio are ever filled by scan, so the images table stays empty here,
        // while Android's media store indexes pictures too.
        for (String table : new String[]{"video", "audio", "images"}) db.execSQL("CREATE TABLE " + table + COLUMNS);
        return true;
    }

    /** content://media/(external|internal)/(video|audio|images)/media[/id] */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Paths other than .../media with an optional id, such as audio/albums, throw here, though
        // Android's media store serves them.
        if (s.size() < 3 || !s.get(2).equals("media") || !List.of("video", "audio", "images").contains(s.get(1)))
            throw new IllegalArgumentException("Unknown URI " + uri);
        return s.get(1);
    }

    private static String withId(Uri uri, String selection) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 4) return selection;
        String id = "_id=" + Long.parseLong(s.get(3));
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        scan();
        return db.query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), withId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub; Android's media provider answers with a MIME
        // type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's media store accepts inserts and updates; this stub throws on both.
        throw new UnsupportedOperationException("The media store fills itself from the files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store fills itself from the files");
    }

    private void scan() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        files.sort(Comparator.comparingLong(File::lastModified));
        for (String table : new String[]{"video", "audio"}) {
            try (Cursor c = db.query(table, new String[]{"_data", "_size"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    File f = new File(c.getString(0));
                    if (!f.isFile()) db.delete(table, "_data=?", new String[]{c.getString(0)});
                    else if (f.length() != c.getLong(1)) add(table, f, true);
                }
            }
        }
        for (File f : files) {
            String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String table = VIDEO.contains(ext) ? "video" : AUDIO.contains(ext) ? "audio" : null;
            if (table != null && countRows(table, f) == 0) add(table, f, false);
        }
    }

    private long countRows(String table, File f) {
        return android.database.DatabaseUtils.queryNumEntries(db, table, "_data=?", new String[]{f.getPath()});
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().contains(".")) out.add(f);
        }
    }

    private void add(String table, File f, boolean update) {
        String name = f.getName();
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("artist", "<unknown>");
        v.put("album", f.getParentFile().getName());
        v.put("_size", f.length());
        v.put("date_added", f.lastModified() / 1000);
        probe(f, v);
        String path = f.getPath().toLowerCase(Locale.ROOT);
        boolean ringtone = path.contains("/ringtones/"), alarm = path.contains("/alarms/"), notification = path.contains("/notifications/");
        v.put("is_ringtone", ringtone ? 1 : 0);
        v.put("is_alarm", alarm ? 1 : 0);
        v.put("is_notification", notification ? 1 : 0);
        v.put("is_music", table.equals("audio") && !ringtone && !alarm && !notification ? 1 : 0);
        if (update) db.update(table, v, "_data=?", new String[]{f.getPath()});
        else db.insert(table, null, v);
    }

    /** Duration in ms, and the title, artist and album tags where the file has them. */
    private static void probe(File f, ContentValues v) {
        v.put("duration", 0);
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist,album", "-of", "default=noprint_wrappers=1", f.getPath())
                    .redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).replace("TAG:", "").toLowerCase(Locale.ROOT), value = line.substring(eq + 1);
                    if (key.equals("duration") && !value.equals("N/A")) v.put("duration", Math.round(Double.parseDouble(value) * 1000));
                    else if (List.of("title", "artist", "album").contains(key) && !value.isEmpty()) v.put(key, value);
                }
            }
            p.waitFor();
        } catch (Exception e) {
            // an unreadable file keeps a duration of 0
        }
    }
}
