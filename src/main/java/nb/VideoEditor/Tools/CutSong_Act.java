package nb.VideoEditor.Tools;

import androidx.appcompat.app.AppCompatActivity;

public class CutSong_Act extends AppCompatActivity {
}
