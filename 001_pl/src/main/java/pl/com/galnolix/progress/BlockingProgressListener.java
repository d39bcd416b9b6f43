package pl.com.galnolix.progress;

/**
 * Interfejs {@link ProgressListener} z metodami w trybie <i>blocking</i>.
 */
public interface BlockingProgressListener extends ProgressListener {

  /**
   * Blokuj bieżący wątek i czekaj na zakończenie wybranej {@link ProgressListener} operacji
   * @throws EBlockingOperationAborted w przypadku błędu
   */
  void block() throws EBlockingOperationAborted;
}
