package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

/****************************************************************************************
 * Interfejs do obsługi cechy wybieranej z listy definicji kupców
 */
public interface IPropertyCustomerDefForList {

    /**
     * Ustawia wartość cechy jako numer właściwości na liście definicji opisujących moje karty
     * @param index indeks definicji opisującej kartę
     * @throws Exception
     */
    public void setValueAsListIndex(final int index)throws Exception;

     /**
     * Pobiera wartość cechy jako indeks
     * @return indeks pozycji definicji opisującej kartę
     */
    public int getValueAsListIndex();
   
    /**
     * Pobiera edytor definicji listy definicji opisujących moje karty
     * @return edytor definicji
     */
    public ICustomerListEditor getCustomerListEditor() ;
    
    
    /**
     * Ustawia wartość cechy na podstawie znalezionej karty o podanych numerze licencji
     * @param carPrintedLicensePlate numer licencyjny samochodu
     * @param selectCustomer wybór kontrahenta w przypadku jezeli znajdzie kilka kart o tym samym numerze licencyjnym
     * @param lookForInHistory jezeli true to sprawdzamy czy definicja klienta wystepuje wczesniej we wpisach pod tym numerem licencyjnym 
     * @throws Exception 
    */
    
    public void setValueByCarLicensePlate(final String carPrintedLicensePlate,
                                          final ISelectCustomer selectCustomer,
                                          final boolean lookForInHistory)  throws Exception ;

    /**
     * Ustawia wartosc cechy na podstawie karty o podanym nipie
     * @param nip
     * @throws ECustomerException
     */
    public void setValueByNip(final String nip,
                                 final ISelectCustomer selectCustomer,
                                 final boolean lookForInHistory) throws ECustomerException;


    /**
     * Ustawia wartosc cechy na podstawie karty kupca
     * @param customerId identyfikator karty kupca
     * @param customerCardId identyfikator karty
     * @param lookForInHistory jezeli true to sprawdzamy czy definicja klienta wystepuje wczesniej we wpisach
     * @throws Exception 
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    void setValueFromCustomerId(final UdrIdentifier customerId, final UdrIdentifier customerCardId,  final boolean lookForInHistory) throws ECustomerException, Exception;
    /**
     * Tells whether the user may pick a card when choosing a customer.
     */
    public boolean isAvailableSelectCustomerCard();
}
