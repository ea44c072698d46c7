/*
 * Builds unused output file paths for the speed, slow, crop and audio-cut tools, picking folder
 * and naming scheme from Manger.NBtool. It also holds static state shared across screens: the
 * selected paths and an index. Each builder creates its folder if missing and lists the names
 * already there. It then counts a suffix up from zero until a name is free. The returned path is
 * only a string; no file is created.
 */
package nb.VideoEditor.VideoEdit;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;

/**
 * saveVideo stores conx and folderName in static fields that the build methods read. Call saveVideo
 * first, or the folder name uses a stale or missing context and option.
 */
public class MySaverData {
  public static Context conx;
  /**
   * Cleared by VideoEdit_Act when its pages are built and on back; its size decides whether the
   * done action proceeds.
   */
  public static ArrayList<String> selectedPaths = new ArrayList<>();
  public static int indx = 0;
  static String folderName = "";

  private MySaverData() {
  }

  /**
   * Tools 4 and 6 get numbered copies of the input name, tool 5 gets slow-N names, and tool 8 gets
   * mp3 names in a fixed folder; any other tool value returns null.
   */
  public static String saveVideo(Context context, String filePath) {
    conx = context;
    if (Manger.NBtool == 4) {
      folderName = conx.getResources().getString(R.string.NBVSpeed);
      return buildVideoOutputPath(filePath);
    } else if (Manger.NBtool == 5) {
      folderName = conx.getResources().getString(R.string.NBVSlow);
      return buildSlowOutputPath(filePath);
    } else if (Manger.NBtool == 6) {
      folderName = conx.getResources().getString(R.string.NBVCroper);
      return buildVideoOutputPath(filePath);
    } else if (Manger.NBtool == 8) {
      folderName = conx.getResources().getString(R.string.NBSCut);
      return buildAudioOutputPath(filePath);
    }
    return null;
  }

  public static String getIdString(Cursor cursor) {
    long currentId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    return String.valueOf(currentId);
  }

  /**
   * Width of the whole display in pixels, read from system resources rather than from any
   * activity.
   */
  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  /**
   * Each argument is followed by one space, so the result keeps a trailing space; an empty array
   * gives an empty string.
   */
  public static String joinWithSpaces(String[] args) {
    StringBuilder line = new StringBuilder();
    for (String arg : args) {
      line.append(arg);
      line.append(" ");
    }
    return line.toString();
  }

  public static String buildVideoOutputPath(String filePath) {
    File file = new File(filePath).getAbsoluteFile();
    String fileName = file.getName();
    String folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + conx.getResources().getString(R.string.nb_txtName) + "/" + folderName;
    File folder = new File(folderPath).getAbsoluteFile();
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }
    // Only names sharing the input's base name and extension are listed; folder.list returns null
    // on an I/O error, which requireNonNull turns into an exception.
    List<String> stringList = Arrays.asList(Objects.requireNonNull(folder.list(new VideoNameFilter(fileName))));

    // For clip.mp4 with clip-0.mp4 and clip-1.mp4 present, nb reaches 2 and clip-2.mp4 is
    // returned. The input name must contain a dot, or substring throws.
    for (int nb = 0; ; nb++) {
      String name = fileName.substring(0, fileName.lastIndexOf("."))
          + "-" + String.format("%d", nb) + fileName.substring(fileName.lastIndexOf("."));
      if (!stringList.contains(name)) {
        String outDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + conx.getResources().getString(R.string.nb_txtName) + "/" + folderName;
        return new File(outDir, name).getPath();
      }
    }
  }

  public static String buildSlowOutputPath(String filePath) {
    File file = new File(filePath).getAbsoluteFile();
    String fileName = file.getName();
    String folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + conx.getResources().getString(R.string.nb_txtName) + "/" + folderName;
    File folder = new File(folderPath).getAbsoluteFile();
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }
    // Every name in the folder is listed here, since the candidates no longer contain the input's
    // base name.
    List<String> stringList = Arrays.asList(Objects.requireNonNull(folder.list()));

    for (int nb = 0; ; nb++) {
      // Only the input's extension survives: for a.mp4 the candidates are slow-0.mp4, slow-1.mp4
      // and so on.
      String name = "slow-"
          + String.format("%d", nb) + fileName.substring(fileName.lastIndexOf("."));
      if (!stringList.contains(name)) {
        String outDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + conx.getResources().getString(R.string.nb_txtName) + "/" + folderName;
        return new File(outDir, name).getPath();
      }
    }
  }

  public static String buildAudioOutputPath(String videoFileName) {
    File file = new File(videoFileName).getAbsoluteFile();
    String fileName = file.getName();
    // The fixed "nbvcut" folder is created here if missing, as the video folders are.
    String folderPath = Environment.getExternalStorageDirectory() + "/" + "nbvcut";
    File folder = new File(folderPath).getAbsoluteFile();
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }

    List<String> stringList = Arrays.asList(Objects.requireNonNull(folder.list(new AudioNameFilter(fileName))));
    for (int ia = 0; ; ia++) {
      try {
        try {
          // The index is zero-padded to three digits and the extension becomes .mp3: for song.mp4
          // the first candidate is mp3-000-song.mp3, then mp3-001-song.mp3.
          String name2 = "mp3-"
              + String.format("%03d", ia) + "-"
              + fileName.substring(0, fileName.lastIndexOf(".")) + ".mp3";
          if (!stringList.contains(name2)) {
            try {
              String outDir = Environment.getExternalStorageDirectory() + "/" + "nbvcut";
              return new File(outDir, name2).getPath();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Accepts names starting with the input's base name and ending with its extension, so clip.mp4
   * matches clip-3.mp4 and also clipboard.mp4.
   */
  static class VideoNameFilter implements FilenameFilter {
    private final String name;

    VideoNameFilter(String pName) {
      name = pName;
    }

    @Override
    public boolean accept(File dir, String name2) {
      if (name2 != null) {
        return name2.startsWith(name.substring(0, name.lastIndexOf(".")))
            && name2.endsWith(name.substring(name.lastIndexOf(".")));
      } else {
        return false;
      }
    }
  }

  /**
   * Accepts names starting with mp3- and ending with the input's base name plus .mp3.
   */
  static class AudioNameFilter implements FilenameFilter {
    private final String name;

    AudioNameFilter(String pName) {
      name = pName;
    }

    @Override
    public boolean accept(File dir, String name2) {
      if (name2 != null) {
        return name2.startsWith("mp3" + "-")
            && name2.endsWith(name.substring(0, name.lastIndexOf(".")) + ".mp3");
      } else {
        return false;
      }
    }
  }
}
