package nb.VideoEditor.Tools;

import androidx.appcompat.app.AppCompatActivity;

public class VideoCropper_Act extends AppCompatActivity {
}
