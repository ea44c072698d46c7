package nb.VideoEditor.Tools;

import nb.VideoEditor.R;

/**
 * Slows down the range picked on the bar, picture and sound together, by the factor chosen on
 * bar_player (1x to 0.5x); the rest is AccelerVideo_Act's.
 */
public class SlowVideo_Act extends AccelerVideo_Act {

    @Override
    int titleId() {
        return R.string.act_tool_4;
    }

    @Override
    float factor() {
        return 1 / super.factor();
    }
}
