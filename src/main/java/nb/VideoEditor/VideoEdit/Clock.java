/*
 * Formats a millisecond count as MM:SS, or as HH:MM:SS once it reaches an hour; 65000 gives 01:05,
 * 3725000 gives 01:02:05.
 */
package nb.VideoEditor.VideoEdit;

public class Clock {
  static public String toFormattedTime(int milliSec) {
    Integer hours = milliSec / 3600000;
    Integer minutes = (milliSec - hours * 3600000) / 60000;
    Integer seconds = (milliSec - hours * 3600000 - minutes * 60000) / 1000;
    String strTime;
    if (hours > 0) {
      strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    else {
      strTime = String.format("%02d:%02d", minutes, seconds);
    }
    return strTime;
  }
}
