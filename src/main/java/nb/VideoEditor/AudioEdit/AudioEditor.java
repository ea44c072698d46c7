package nb.VideoEditor.AudioEdit;

import android.content.Intent;
import android.provider.MediaStore;

import nb.VideoEditor.player.MusicPlayer;

/**
 * Tab of the song tool that lists the cuts saved in the folder MySaverData gives them, newest
 * first; a row opens MusicPlayer with delete shown.
 */
public class AudioEditor extends FindAudioPerfect {

    @Override
    String selection() {
        return MediaStore.Audio.Media.DATA + " like?";
    }

    @Override
    String[] selectionArgs() {
        return new String[]{"%/nbvcut/%"};
    }

    @Override
    void open(String path) {
        startActivity(new Intent(requireActivity(), MusicPlayer.class).putExtra("mozika", path).putExtra("flagoo", 0));
    }
}
