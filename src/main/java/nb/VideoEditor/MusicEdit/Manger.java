package nb.VideoEditor.MusicEdit;

/**
 * The tool the user picked in Choose_Activity (1 cut, 2 music, 3 join, 4 speed up, 5 slow down,
 * 6 crop, 7 rotate, 8 cut a song); the screens after it read it.
 */
public class Manger {
    public static int NBtool = 0;
}
