/*
 * Keeps one shared log level in an eagerly created singleton; it reads 0 until setLogLevel changes
 * it.
 */
package jp.belviren.aoss.value;

public class AossGeneralSettings {

  private int logLevel;

  private static final AossGeneralSettings instance = new AossGeneralSettings();

  private AossGeneralSettings() {
  }

  public static AossGeneralSettings getInstance() {
    return instance;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

}
