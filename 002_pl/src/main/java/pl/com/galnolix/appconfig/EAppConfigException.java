package pl.com.galnolix.appconfig;

/**
 * Wyjątek związany z kontrolerem parametrów konfiguracji
 */
public class EAppConfigException extends Exception {

  /**
   * Require by class implements java.io.Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * Wyjątek z podaniem przyczyny
   * @param errText Opis błędu
   * @param cause	 przyczyna
   */
  public EAppConfigException(String errText, Throwable cause) {
    // Keeps the underlying exception as the cause, as with a conversion error.
    super(errText, cause);
  }

  /**
   * Wyjątek z podaniem opisu błędu
   * @param errText Opis błędu
   */
  public EAppConfigException(String errText) {
   // Used when there is no underlying exception to attach.
   super(errText);
  }

}
