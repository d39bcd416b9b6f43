package pl.com.galnolix.progress;

/**
 * Wyjątek wyrzucony w przypadku przerwania operacji progress listenera
 */

public class EBlockingOperationAborted extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Tells a release with an error apart from an abort caused by a timeout.
   */
  private boolean locBlockedOperationError = false;

  public EBlockingOperationAborted() {
  }

  public EBlockingOperationAborted(String message) {
    super(message);
  }

  public EBlockingOperationAborted(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Package-private: used only by AbstractBlockingListener for releaseWithError; the method name
   * argument is not stored.
   */
  EBlockingOperationAborted(String locMethodName, String message) {
    super(message);
    locBlockedOperationError = true;

  }

  /**
   * Zwraca informację o rodzaju błędu czy był to błąd w programie
   * czy spodziewana sytuacja
   * @return true jeśli błąd w programie
   */
  public boolean isBlockedOperationError() {
    return locBlockedOperationError;
  }
}
