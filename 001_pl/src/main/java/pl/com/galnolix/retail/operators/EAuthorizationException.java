/*
 * Checked exception for a failed authorization, built with or without a message.
 */
package pl.com.galnolix.retail.operators;

public class EAuthorizationException extends Exception {

  private static final long serialVersionUID = 1L;

  public EAuthorizationException( String message) {
    super( message);
  }

  public EAuthorizationException() {
    super();
  }
}
