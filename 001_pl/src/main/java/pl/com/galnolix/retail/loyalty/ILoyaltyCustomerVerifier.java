package pl.com.galnolix.retail.loyalty;

/**
 * Interfejs weryfikatora karty klienta lojalnościowego
 */
public interface ILoyaltyCustomerVerifier {

    /**
     * Pobiera nazwę klienta
     *
     * @return
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
     */
    public String getCustomerName() throws ELoyaltyException;

    /**
     * Czeka na wprowadzenie danych do obsługi klienta lojalnościowego i
     * weryfikację klienta
     *
     * @return true - jesli dane są zweryfikowane
     * @throws ELoyaltyException jesli wystąpiły błędy w czasie weryfikacji
     */
    public boolean isAccepted() throws ELoyaltyException;
}
