// Stand-in for mobile-ffmpeg (its native library is not to be had here): hands the work on to the
// machine's own ffmpeg (Debian's package ffmpeg).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
