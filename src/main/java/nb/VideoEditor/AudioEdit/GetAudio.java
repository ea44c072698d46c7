/*
 * Lets the user pick a music track from the device's external media store and passes its file path
 * to the rest of the app through static fields on Song_Data, not through a result Intent. onCreate
 * first checks the external storage state. Only when storage is mounted does it query the media
 * store, bind the rows to the list through MusicEditor and wait for a tap. For read-only, shared
 * or any other state it shows a non-cancelable error dialog whose OK button closes the screen.
 */
package nb.VideoEditor.AudioEdit;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import nb.VideoEditor.MusicEdit.MusicEditor;
import nb.VideoEditor.R;
import nb.VideoEditor.SongEdit.Song_Data;

public class GetAudio extends ListActivity {
    SimpleCursorAdapter adapter;
    ArrayList<String> strings = new ArrayList<>();
    String[] strings1;
    /**
     * Adapter actually shown in the list; the click handler reads the selected file path from its
     * cursor.
     */
    MusicEditor editor;
    ImageView image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each branch that is not mounted ends in showErrorDialog, so no list is built in those
        // states.
        String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                try {
                    setContentView(R.layout.list_incled2);
                    image = findViewById(R.id.exit_arr);
                    // The exit arrow closes the screen without writing Song_Data, so no track is
                    // recorded.
                    image.setOnClickListener((v)-> finish());
                    try {
                        adapter = new SimpleCursorAdapter(GetAudio.this, R.layout.row_audio, queryAudio(),
                                new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE}, new int[]{
                                R.id.m_art, R.id.row_album, R.id.m_name});
                        strings1 = strings.toArray(new String[0]);

                        String[] columns = new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,};
                        int[] assignedViews = new int[]{R.id.m_art, R.id.m_name, R.id.m_long};
                        // Each queryAudio call runs its own query, so this cursor is separate from
                        // the one given to the adapter above.
                        editor = new MusicEditor(GetAudio.this, R.layout.row_audio, queryAudio(),
                                columns, assignedViews);
                        setListAdapter(editor);
                        getListView().setOnItemClickListener((parent, view, position, id) -> {
                            Cursor mCursor = editor.getCursor();
                            // DATA holds the row's file path, and the same string is stored as
                            // both SongNom and SongUrl.
                            String r = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            try {

                                // All three static fields are written before finish() is called.
                                Song_Data.flag = 1;
                                Song_Data.SongNom = r;
                                Song_Data.SongUrl = r;
                                GetAudio.this.finish();
                            } catch (Exception w) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("GetAudio", e.getMessage() + "");

                    }
                } catch (OutOfMemoryError | StackOverflowError | NullPointerException | Resources.NotFoundException | ActivityNotFoundException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                try {
                    showErrorDialog(getResources().getText(R.string.Editor2));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case Environment.MEDIA_SHARED:
                try {
                    showErrorDialog(getResources().getText(R.string.Editor3));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Covers every state not matched above, such as removed or unmounted media. Unlike
                // the other two branches, this call is not wrapped, so a missing string resource
                // would throw here.
                showErrorDialog(getResources().getText(R.string.edit2));
                break;

        }
    }

    private void showErrorDialog(CharSequence charSequence) {
        // With setCancelable(false), back presses and outside touches do not dismiss the dialog;
        // only the OK button closes it, and that also finishes the activity.
        new AlertDialog.Builder(GetAudio.this).setTitle(GetAudio.this.getResources().getText(R.string.msg_err)).setMessage(charSequence).setPositiveButton(R.string.msg_ok, (dialog, whichButton) -> GetAudio.this.finish()).setCancelable(false).show();
    }

    public Cursor queryAudio() {
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_MUSIC,

        };
        // Only rows with a nonzero IS_MUSIC are returned. No sort order is passed, so rows come in
        // the provider's default order, and managedQuery ties the cursor to the activity
        // lifecycle.
        return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                null);
    }

    @Override
    public void onBackPressed() {
        // The caller sees backing out as no selection.
        setResult(RESULT_CANCELED);
        // Clearing keep-screen-on lets the display sleep again; onDestroy clears it too for exits
        // that skip this method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code are ignored, and the activity stays open.
        if (requestCode == 1) {
            // Anything but RESULT_OK is handed back as RESULT_CANCELED.
            if (resultCode != RESULT_OK) {
                try {
                    setResult(RESULT_CANCELED);
                    finish();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
