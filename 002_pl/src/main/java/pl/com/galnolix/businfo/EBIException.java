/*
 * Checked error raised by the business-information lookups, with an optional cause.
 */
package pl.com.galnolix.businfo;

public class EBIException extends Exception {
  private static final long serialVersionUID = 1L;

  public EBIException(String message, Throwable cause) {
    super(message, cause);

  }

  public EBIException(String message) {
    super(message);
  }

}
