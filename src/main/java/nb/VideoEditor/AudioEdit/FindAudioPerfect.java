package nb.VideoEditor.AudioEdit;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import nb.VideoEditor.MusicEdit.MusicEditor;
import nb.VideoEditor.R;
import nb.VideoEditor.Tools.CutSong_Act;

/**
 * Tab of the song tool that lists the songs of the media store, as GetAudio does; a row opens the
 * song cut screen. AudioEditor lists the saved cuts the same way.
 */
public class FindAudioPerfect extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_incled3, container, false);
        ListView listView = rootView.findViewById(R.id.list_vd);
        Cursor cursor = requireActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection(), selectionArgs(), " _id DESC");
        MusicEditor songs = new MusicEditor(requireActivity(), R.layout.row_audio, cursor,
                new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE}, new int[]{R.id.m_art, R.id.m_name, R.id.m_long});
        listView.setAdapter(songs);
        // getItemId has moved the cursor to the row picked.
        listView.setOnItemClickListener((parent, view, position, id) ->
                open(songs.getCursor().getString(songs.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));
        return rootView;
    }

    String selection() {
        return MediaStore.Audio.Media.IS_MUSIC + " != 0";
    }

    String[] selectionArgs() {
        return null;
    }

    void open(String path) {
        startActivity(new Intent(requireActivity(), CutSong_Act.class).putExtra("path", path));
    }
}
