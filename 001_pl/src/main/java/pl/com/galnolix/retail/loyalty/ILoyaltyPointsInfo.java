package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs przechowujący informacje o sposobie naliczania punktów.
 */
public interface ILoyaltyPointsInfo {

    /**
     * Pobiera ilość naliczonych punktów dla transakcji
     *
     * @return ilość punktów
     */
    INumber getTransactionPoints();

    /**
     * Pobiera informacje o regułach wykorzystanych przy naliczaniu punktów
     *
     * @return struktura opisująca reguły naliczania punktów
     */
    UdrStruct getTransactionPointsDetails();

    /**
     * Pobiera stan konta lojalnościowego. W przypadku opcji pozbawionych
     * możliwość przekazania tej informacji w ramach naliczenia punktów musi być
     * zwrócona wartość NULL
     *
     * @return stan konta lojalnościowego
     */
    INumber getAccountBalance();

    /**
     * Pobiera listę komunikatów do wyświetlenia.
     *
     * @return tablica komunikatów
     */
    ILoyaltyMessage[] getMessage();
}
