package pl.com.galnolix.retail.loyalty;

/**
 * Interfejs sesji punktów lojalnościowych
 */
public interface ILoyaltyPointsSession {

    /**
     * Sprawdza czy odpowiedź serwera na zapytanie jest poprawna i czy ustawiono
     * informację o saldzie punktów tej sesji
     *
     * @param timeout Maksymalny czas oczekiwania na odpowiedź
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException - Pojawił się
     * błąd na podstawie, którego nie można stwierdzić jednoznacznie, czy odbyła
     * się komunikacja z serwerem
     */
    public void waitForAnswer(long timeout) throws ELoyaltyException;

    /**
     * Pobiera informację o naliczonych punktach
     *
     * @return obiekt informacji punktowej
     * @throws ELoyaltyException gdy należy przerwać proces
     */
    public ILoyaltyPointsInfo getPoints() throws ELoyaltyException;

    /**
     * Wymusza zapis punktów, nawet przy trybie ON-LINE
     *
     * @return prawda, gdy należy zapisać punkty
     */
    public boolean isSavePointsLocal();

    /**
     * deaktywuje sesję
     */
    public void completed();
}
