package nb.VideoEditor.Tools;

import androidx.appcompat.app.AppCompatActivity;

public class AccelerVideo_Act extends AppCompatActivity {
}
