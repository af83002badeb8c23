/*
 * Holds the application's shared state in one object: the base and data directories, the install
 * log, a proxy string, the configuration store, the data model and the image registry, each
 * reached through plain getters and setters.
 */
package unnamed;

import java.io.File;

public class AppState {

  private File dataDir = null;

  private File baseDir = null;

  /**
   * The install log uses LineFile's default relative path, so it resolves against the process
   * working directory, not baseDir.
   */
  private LineFile installLog =
    new LineFile();

  private String proxy = "";

  private ConfigStore config;

  private VelleRoDatabase dataModel;

  private ImageRegistry imageRegistry;

  public File getBaseDir() {
    return baseDir;
  }

  public void setDataDir(File dataDir) {
    this.dataDir = dataDir;
  }

  public void setBaseDir(File baseDir) {
    this.baseDir = baseDir;
  }

  /**
   * Resolves relativePath against the base directory; until setBaseDir is called the parent is
   * null, so the result stays relative to the working directory.
   */
  public File resolveFile(String relativePath) {
    File dir = getBaseDir();
    return new File(dir, relativePath);
  }

  public LineFile getInstallLog() {
    return installLog;
  }

  public void logInstall(String line) {
    getInstallLog().addLine(line);
  }

  public String getProxy() {
    return proxy;
  }

  public void setProxy(String proxy) {
    this.proxy = proxy;
  }

  public ConfigStore getConfig() {
    return config;
  }

  public VelleRoDatabase getDataModel() {
    return dataModel;
  }

  public void setConfig(ConfigStore config) {
    this.config = config;
  }

  public void setDataModel(VelleRoDatabase dataModel) {
    this.dataModel = dataModel;
  }

  public ImageRegistry getImageRegistry() {
    return imageRegistry;
  }

  public void setImageRegistry(ImageRegistry imageRegistry) {
    this.imageRegistry = imageRegistry;
  }

}
