package nb.VideoEditor;

import androidx.appcompat.app.AppCompatActivity;

public class Setting extends AppCompatActivity {
}
