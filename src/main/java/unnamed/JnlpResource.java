package unnamed;

/**
 * A jar or nativelib of a jnlp: its href and the os of its resources element. During an update
 * check the size holds the remote file time and the version the remote length.
 */
public class JnlpResource {
  private String href;
  private String os;
  private long size;
  private int version;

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

  public long getSize() {
    return size;
  }

  public void setSize (long size) {
    this.size = size;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion (int version) {
    this.version = version;
  }
}
