package pl.com.galnolix.prepaid;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidSession {
    /**
     * Faktura jest oznaczona jako ID transakcji opłaty i zawiera
     * jedynie interfejs umożliwiający odczyt interesujących metod
     */
    public static interface IPrepaidSessionBill extends IPrepaidSession {
        /**
         * Wyliczamy dynamicznie ponieważ nie ma automatyki
         * 
         * @return Czy możemy dodać kolejny rachunek.
         */
        public boolean isBillAllowed();

        /**
         * Metoda dodaje kolejny RK, wywołuje IPrepaidVisualEditorListener. Metoda odpytuje
         * PrepaidSesji by wyciągnąć aktualny stan zamówienia (potrzebny by edytor
         * mógł obliczyć sumę).
         *
         * @param edt
         */
        public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener edt);

        /**
         * Both the identifier and the amount pick out the bill to remove.
         */
        public void removeBill(String identifier, INumber amount) throws EPrepaidException;

        public void removeAllBills() throws EPrepaidException;
    }

    /**
     * A session for selling prepaids, the counterpart of IPrepaidSessionBill.
     */
    public static interface IPrepaidSessionPrepaid extends IPrepaidSession {
        /**
         * Wyliczamy dynamicznie ponieważ nie ma automatyki
         * 
         * @return Czy możemy dodać kolejny prepaid.
         */
        public boolean isPrepaidAllowed();

        /**
         * The input describes the product to buy; the result is the list of prepaid items sold so
         * far.
         */
        public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener edt, IPrepaidInput input);

        public void removePrepaid(String identifier) throws EPrepaidException;

        public void removeAllPrepaids() throws EPrepaidException;
    }

    static public enum EPrepaidSessionType {
        /**
         * Prepaid, customowy produkt.
         */
        st_Prepaid,
        /**
         * Rachunki (wpłaty za postój, etc.).
         */
        st_Bill
    }

    /**
     * Typ płatności.
     */
    static public enum EPrepaidSessionPayment {
        sp_Cash,
        sp_Credit,
        sp_Card,
        sp_Check,
        sp_Coupon,
        /**
         * Przelew bankowy
         */
        sp_MoneyTransfer,
        sp_Other
    }

    /**
     * The numeric prefixes give the lifecycle order: Initialized, then Active, then either
     * Accepted or Cancelled.
     */
    static public enum EPrepaidSessionState {
        /**
         * Session hasn't been activated
         * by editor.
         * E.g. Billing waits for bills
         * to be added.
         */
        ss_1Initialized,
        /**
         * Sesja prepaidu czeka na
         * akceptację kasjera. W tym
         * stanie istnieje możliwość dodawania
         * rachunków.
         */
        ss_2Active,
        /**
         * Sesja zamknięta, zakończona sukcesem.
         */
        ss_3Accepted,
        /**
         * Sesja zamknięta, zakończona klęską.
         */
        ss_4Cancelled
    }

    /**
     * Potrzebne do stworzenia transakcji.
     *
     * @return Czy sesja jest prepaidem, czy rachunkiem
     */
    public EPrepaidSessionType getType() throws EPrepaidException;

    public INumber getTotalValue();

    public IPrepaidItem[] getPositions();

    /**
     * Prepaid został sprzedany. Niestety czeka on jeszcze
     * na drukarkę prepaidową, która może nie spełnić swojej
     * funkcji.
     *
     * @param edt Prepaid visual acceptance listener for this session
     * @param clientId Identyfikator klienta
     * @param paymentTypes
     * @throws EPrepaidException Przerywa metodę jeśli nie daimy rady
     */
    public void acceptSession(IPrepaidVisualAcceptanceListener edt, int clientId,
            EPrepaidSessionPayment paymentTypes[]) throws EPrepaidException;

    /**
     * Runs after acceptSession; a printing failure comes back as an exception even though the sale
     * was already accepted.
     */
    public void printReceipts(IPrepaidVisualAcceptanceListener edt) throws EPrepaidException;

    /**
     * Ends the session in ss_4Cancelled.
     */
    public void cancelSession() throws EPrepaidException;

    /**
     * Metoda zwraca aktualny status sesji 
     * 
     * @return Stan sesji
     */
    public EPrepaidSessionState getState();
    
    public IPrepaidService getService();

}
