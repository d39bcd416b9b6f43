package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs edycji definicji formatów kart kupców
 */
public interface ICustomerCardFormatListEditor {
    
    /**
     * Data source behind the card format list editor; reads, writes and deletes format definitions
     * and reports whether the list may be changed.
     */
    public interface ICustomerCardFormatDs {
        
        /**
         * Pobiera definicje wszystkich aktywnych formatów kart kupców
         * @return definicje formatów kart kupców
         */
        public ICustomerCardFormat[] getActiveICustomerCardFormats ();
     
        /**
         * Usuwa definicje formatów kart kupców
         * @param customerCardFormatId identyfikator usuwanego formatu
         * @throws ECustomerException
         */
        public void deleteCustomerCardFormat (final UdrIdentifier customerCardFormatId) throws ECustomerException;
        
        /**
         * Zapisuje definicje formatów kart kupców
         * @param el zapisywany format kart kupców
         * @throws ECustomerException
         */
        public void writeCustomerCardFormat (final ICustomerCardFormat el) throws ECustomerException;
        
        /**
         * Czy edytowalana jest lista definicji formatów kart kupców
         * @return true - lista formatów kart kupcow jest dostępna tylko do podglądu
         */
        public boolean isCustomerCardFormatListReadOnly ();

        /**
         * Looks up the format definition that matches the given card code; the declared exception
         * covers lookup failures.
         */
        public ICustomerCardFormat getCompatibleCustomerCardFormat(String cardCode) throws ECustomerException;

        /**
         * Supplies the validity end date used as the default for a card that is given no explicit
         * one.
         */
        IDateTime getDefaultCustomerCardDateValidUntil();
    }
    
    /**
     * Pobiera definicję okna edycji definicji formatów kart kupców
     * @return definicja okna edycji
     */
    public ICustomerCardFormatTableView getListDefinition();
    
    /**
     * Pobiera edytor definicji formatu karty kupca
     * @param index indeks definicji
     * @param readOnly czy otwierany w trybie tylko do odczytu
     * @return edytor definicji
     * @throws ECustomerEditingException
     */
    public ICustomerCardFormatEditor getItemEditor (int index, boolean readOnly)throws ECustomerEditingException;
    
    /**
     * Usuwa definicje formatu karty kupca
     * @param index indeks usuwanej definicji
     * @throws ECustomerEditingException 
     */
    public void deleteItem (int index) throws ECustomerEditingException;
    
    /**
     * Pobiera nazwę pozycji listy
     * @param index indeks pozycji
     * @return nazwa pozycji
     * @throws ECustomerEditingException
     */
    public String getItemName (int index) throws ECustomerEditingException;
    
    /**
     * Tworzy edytor definicji formatu karty kupcu
     * @return edytor definicji formatu karty kupcu
     * @throws ECustomerEditingException
     */
    public ICustomerCardFormatEditor createNewItemEditor() throws ECustomerEditingException;
    
    /**
     * Czy listy definicji formatów kart kupców była modyfikowana
     * @return true - lista była modyfikowana
     */
    public boolean isModified();
    
    /**
     * Akceptuje modyfikacje listy definicji formatów kart kupców
     * @throws ECustomerEditingException
     */
    public void acceptChanges()  throws ECustomerEditingException;
    
    /**
     * Odrzuca modyfikacje listy definicji formatów kart kupców
     */
    public void cancelChanges();
    
    /**
     * Zwalnia zesoby edytora listy definicji formatów kart kupców
     */
    public void dispose();
    
    /**
     * Czy okno edycji listy definicji formatów kart kupców jest objęta trybem "tylko do odczytu"
     * @return true - okno edycji listy definicji formatów kart kupców jest objęta trybem "tylko do odczytu"
     */
    public boolean isListReadOnly();
    
    /**
     * Czy edycja pozycji listy definicji jest objęta trybem "tylko do odczytu"
     * @param index indeks definicji formatu karty kupca
     * @return true - edycja pozycji listy definicji zostanie objęta trybem "tylko do odczytu"
     */
    public boolean isObjectReadOnly (int index);    
    
}
