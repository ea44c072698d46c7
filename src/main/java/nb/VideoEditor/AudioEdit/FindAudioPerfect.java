package nb.VideoEditor.AudioEdit;

import androidx.fragment.app.Fragment;

public class FindAudioPerfect extends Fragment {
}
