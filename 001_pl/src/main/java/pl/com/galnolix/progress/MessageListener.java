package pl.com.galnolix.progress;

/**
 * Interfejs obslugi komunikatów z biezacej operacji
 */
public interface MessageListener {
  
  /**
   * Poziomy komunikatów
   */
  public static enum ProgressMessageLevel {
    /**
     * Ordered by rising severity.
     */
    INFO, WARNING, ERROR
  }
  
  /**
   * Dodaj komunikat z podanym poziomem
   * @param level poziom {@link ProgressMessageLevel}
   * @param message tekst wiadomości
   */
  void addMessage(ProgressMessageLevel level, String message);
  
}
