/*
 * Checked exception for download setup failures; every message gets "[HTTPDownloadFile] " in front
 * of the given text.
 */
package eu.galnolix.verupdate;

public class HTTPDownloadFileException extends Exception {

  private static final long serialVersionUID = 1L;

  private final static String msgPrefix = "[HTTPDownloadFile] ";

  public HTTPDownloadFileException(String message) {
    super(msgPrefix + message);
  }

  public HTTPDownloadFileException(String message, Throwable cause) {
    super(msgPrefix + message, cause);
  }

}
