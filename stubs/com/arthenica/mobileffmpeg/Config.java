// Stand-in for mobile-ffmpeg (its native library is not to be had here): hands the work on to the
// machine's own ffmpeg (Debian's package ffmpeg).
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
}
