package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Interactive choice among several customers found by NIP or license plate.
 */
public interface ISelectCustomer {    
    
    public enum TFindCustomerType{NIP, LICENSE_PLATE};
    
    public interface ISelectedCustomer {
        
        /**
         * Pobiera identyfikator karty kupca z moją kartę lub wybór wszystkich kart do karty rodzinnej (znacznik wszystkie karty)
         * @return identyfikator kupca
         */
        public UdrIdentifier getCustomerCardId();
        /**
         * Pobiera identyfikator rekordu definicji klienta
         * @return identyfikator karty
         */
        public UdrIdentifier getCustomerId();
    }
    
    /**
     * Pobiera kupca wybranego przez użytkownika
     * @param type typ wyszukiwania (NIP / numer rejestracyjny)
     * @param customers tablica kart kupców znalezionych w lokalnej bazie danych
     * @param searchText parametr wyszukiwania (NIP / numer rejestracyjny)
     * @param lookForInHistory czy sprawdzać czy nie występuje w bazie we wcześniejnszych wzpisach
     * @return  wybrany kupiec
     */
    public ISelectedCustomer selectCustomer(final TFindCustomerType type, 
                                            final ICustomer[] customers, 
                                            final String searchText, 
                                            final boolean lookForInHistory);
    /**
     * Pobiera obiekt wyświetlania komunikatów postępu wyszukiwania pozycji faktury
     * @return obiekt wyświetlania komunikatów postępu wyszukiwania
     */
    public BlockingProgressListener createProgressListener();
    
}
