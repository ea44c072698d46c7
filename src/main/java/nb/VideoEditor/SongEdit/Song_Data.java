package nb.VideoEditor.SongEdit;

/**
 * The song picked in GetAudio: flag is 1 once a pick is waiting, SongNom and SongUrl hold its path.
 */
public class Song_Data {
    public static int flag = 0;
    public static String SongNom = "";
    public static String SongUrl = "";
}
