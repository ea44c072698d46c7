package nb.VideoEditor.Tools;

import androidx.appcompat.app.AppCompatActivity;

public class SlowVideo_Act extends AppCompatActivity {
}
