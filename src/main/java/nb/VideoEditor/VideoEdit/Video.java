/*
 * Holds one video's display name, content URI, file path and formatted duration in public fields.
 * It also keeps a private name and integer start, end and current positions with accessors. getNom
 * and setNom use the private nom, not the public Nom set by the constructor.
 */
package nb.VideoEditor.VideoEdit;

import android.net.Uri;

public class Video {
  public String Nom;
  public Uri Link;
  public String Local;
  public String Time;
  private String nom;
  private int timeNow = 0;
  private int start = 0;
  private int end = 0;
  public Video() {
  }

  public Video(String Nom, Uri Link, String Local, String Time) {
    this.Nom = Nom;
    this.Link = Link;
    this.Local = Local;
    this.Time = Time;
  }

  public String getNom() {
    return nom;
  }

  public void setNom(String url) {
    this.nom = url;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getEnd() {
    return end;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  /**
   * Length of the range; negative when end is before start, a case hasRange reports as false.
   */
  public int getTime() {
    return end - start;
  }

  public int getTimeNow() {
    return timeNow;
  }

  public void setTimeNow(int timeNow) {
    this.timeNow = timeNow;
  }

  public boolean hasRange() {
    return end > start;
  }
}
