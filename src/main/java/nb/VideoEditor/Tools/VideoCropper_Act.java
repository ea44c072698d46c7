package nb.VideoEditor.Tools;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import nb.VideoEditor.R;

/**
 * Crops the range picked on the bar to the window drawn on a frame of the video; the rest is
 * AccelerVideo_Act's.
 */
public class VideoCropper_Act extends AccelerVideo_Act {
    CropImageView cropView;
    Bitmap frame;
    int videoWidth;

    @Override
    int titleId() {
        return R.string.act_tool_5;
    }

    @Override
    void setupTool() {
        findViewById(R.id.bar).setVisibility(View.GONE);
        findViewById(R.id.DLayout).setVisibility(View.GONE);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputPath);
        frame = retriever.getFrameAtTime(0);
        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView showTv = findViewById(R.id.showTv);
        showTv.setImageBitmap(frame);
        showTv.setVisibility(View.VISIBLE);
        cropView = findViewById(R.id.ShowCrop);
        cropView.setImageBitmap(frame);
        cropView.setVisibility(View.VISIBLE);
    }

    /** The crop window, from the frame's pixels to the video's, in even sizes for the encoder. */
    @Override
    String[] filters() {
        RectF r = cropView.getActualCropRect();
        float scale = videoWidth / (float) frame.getWidth();
        int w = (int) (r.width() * scale) / 2 * 2, h = (int) (r.height() * scale) / 2 * 2;
        return new String[]{"-filter:v", "crop=" + w + ":" + h + ":" + (int) (r.left * scale) + ":" + (int) (r.top * scale), "-c:a", "copy"};
    }
}
