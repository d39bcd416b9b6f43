/*
 * Checked exception for service-container failures, built from a message and optionally a cause,
 * both passed to Exception; TServiceContainer throws it when a name lookup finds nothing.
 */
package pl.com.galnolix.service;

public class EServiceException extends Exception {
  private static final long serialVersionUID = 1L;
  
  public EServiceException(String _textMsg, String _contactInfo) {
    super(_textMsg);
  }

  public EServiceException(String _textMsg) {
    super(_textMsg);
  }

  public EServiceException(String _textMsg, String _contactInfo,
      Throwable _cause) {
    super(_textMsg, _cause);
  }

  public EServiceException(String _textMsg, Throwable _cause) {
    super(_textMsg, _cause);
  }
}
