package unnamed;

/**
 * A jar or nativelib of a jnlp: its href and the os of its resources element. During an update
 * check it holds the remote file time and length.
 */
public class JnlpResource {
  private String href;
  private String os;
  private long lastModified;
  private int length;

  public JnlpResource (String href, String os) {
    this.href = href;
    this.os = os;
  }

  public String getHref() {
    return href;
  }

  public String getOs() {
    return os;
  }

  public long getLastModified() {
    return lastModified;
  }

  public void setLastModified (long lastModified) {
    this.lastModified = lastModified;
  }

  public int getLength() {
    return length;
  }

  public void setLength (int length) {
    this.length = length;
  }
}
