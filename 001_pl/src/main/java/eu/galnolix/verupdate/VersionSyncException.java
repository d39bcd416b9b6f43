/*
 * Checked exception for version comparison failures; every message starts with "[VersionSync] "
 * before the given text.
 */
package eu.galnolix.verupdate;

public class VersionSyncException extends Exception {

  private static final long serialVersionUID = 1L;

  private final static String msgPrefix = "[VersionSync] ";

  public VersionSyncException(String message) {
    super(msgPrefix + message);
  }

  public VersionSyncException(String message, Throwable cause) {
    super(msgPrefix + message, cause);
  }

}
