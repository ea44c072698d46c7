package nb.VideoEditor.VideoEdit;

/**
 * Joins ffmpeg's arguments into the one command line that FFmpeg.executeAsync takes. An argument
 * holding a space (a filter, a path) is put in double quotes so that it splits back whole.
 */
public class MethodAudioEdit {

  public static String main(String[] args) {
    StringBuilder cmd = new StringBuilder();
    for (String arg : args) {
      if (cmd.length() > 0) cmd.append(' ');
      cmd.append(arg.contains(" ") ? "\"" + arg + "\"" : arg);
    }
    return cmd.toString();
  }
}
