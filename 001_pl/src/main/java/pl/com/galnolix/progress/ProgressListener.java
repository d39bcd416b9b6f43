package pl.com.galnolix.progress;

/**
 * Receives progress of one operation; release or releaseWithError must be called to end block() in
 * blocking implementations.
 */
public interface ProgressListener extends MessageListener {

  /**
   * typy listy wartosci progress<br>
   * <li>value - wartosc wymiarowa
   * <li>percent wartosc procentowa 0..100
   */
  public static enum ProgressValueType {
    // progress wartość wymiarowa
    COUNT,
    // progress wartość procentowa
    PERCENT
  }

  /**
   * Zwolnij ProgressListener
   */
  void release();

  /**
   * Zwolnij z błędem ProgressListener
   * @param errMsg tekst błędu
   */
  void releaseWithError(String errMsg);

  /**
   * ustaw wartość paska postępu
   * @param valueType typ wartości paska postępu {@link ProgressValueType}
   * @param value wartość
   */
  void setOperationProgress(ProgressValueType valueType, int value);

  /**
   * ustaw opis określony jako ogólny podczas wykonywania operacji, dla
   * graficznych Listenerów będzie to np. tytuł okna lub napis wyróżniony
   * @param text opis ogólny
   */
  void setOperationMainDescription(String text);

  /**
   * ustaw opis określony jako szczegółowy podczas wykonywania operacji
   * @param text opis szczegółowy
   */
  void setOperationStageDescription(String text);
}
