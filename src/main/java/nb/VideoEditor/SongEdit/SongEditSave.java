package nb.VideoEditor.SongEdit;

import java.io.File;
import java.io.IOException;

/**
 * A song file read as frames, and the writing of a run of those frames to a new file. Each format
 * has its subclass, made through its types factory.
 */
public abstract class SongEditSave {

    /** Made per format; getSupportedExtensions names the file endings it reads. */
    public interface types {
        SongEditSave create();

        String[] getSupportedExtensions();
    }

    /** Told how far reading has come (0 to 1); false stops the reading. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    protected File file;
    public ProgressListener progressListener;

    /** Records the song that is read; the subclass then reads its frames. */
    public void lireSong(File file) throws IOException {
        this.file = file;
    }

    /** The number of frames. */
    public abstract int getFrameCount();

    /** Each frame's gain. */
    public abstract int[] getFrameGains();

    /** The sample rate. */
    public abstract int getSampleRate();

    /** The samples in one frame. */
    public abstract int getSamplesPerFrame();

    /** The byte offset of the frame given. */
    public abstract int getFrameOffset(int frame);

    /** Writes frameCount frames from startFrame on into file. */
    public abstract void ecrireSong(File file, int startFrame, int frameCount) throws IOException;
}
