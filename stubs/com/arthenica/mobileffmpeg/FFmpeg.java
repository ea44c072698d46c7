// Stand-in for mobile-ffmpeg (its native library is not to be had here): hands the work on to the
// machine's own ffmpeg (Debian's package ffmpeg).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    /**
     * Splits the command line back into its arguments, runs ffmpeg with them off the main thread
     * and calls back on the main thread with the execution id and ffmpeg's exit status.
     */
    public static long executeAsync(String command, ExecuteCallback callback) {
        long id = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int rc = run(parseArguments(command));
            main.post(() -> callback.apply(id, rc));
        }).start();
        return id;
    }

    static int run(List<String> args) {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(args);
        try {
            Process p = new ProcessBuilder(cmd).redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            return p.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }

    /** Space-separated arguments; one in single or double quotes keeps its spaces. */
    public static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else arg.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(arg.toString());
                arg.setLength(0);
                inArg = false;
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(arg.toString());
        return args;
    }
}
