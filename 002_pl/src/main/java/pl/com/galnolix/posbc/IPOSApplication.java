/*
 * Declares the contract between a caller and a POS back end: the operations a caller invokes on a
 * transaction, the read-only views those operations return, and the enums both sides share.
 * Requests that act on a session pass an IBasicRequestFields carrying the operator, the request ID
 * and a callback flag. Results come back as interfaces that extend the empty IBasicResponseFields.
 * Line items, coupons and tenders are exposed through IItemLine, IItemCoupon and IItemTender,
 * which reappear inside several responses. Every operation reports failure by throwing
 * EPOSApplicationException, and callback types let the back end ask for typed input fields and
 * receive the entered values.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPOSApplication {

    /**
     * Request header passed as reqInfo to the operations that act on a session; most take it as
     * the first argument, reprintReceipts takes it last, and several operations take none.
     */
    public interface IBasicRequestFields {

        boolean getEnableCallback();

        String getOperatorId();

        int getRequestID();
    }

    /**
     * Empty marker extended by the suspend, void, status, add-item, add-tender and add-coupon
     * responses, so code can hold any response through one type without knowing its fields.
     */
    public interface IBasicResponseFields {
    }

    /**
     * Read-only view of one sold line, returned alone by IVoidLastItemResponse and as an array by
     * IAddItemResponse; price, quantity and weight are INumber while the age limit is a plain int.
     */
    public interface IItemLine {

        String getDepartmentNumber();

        String getDescription();

        INumber getExtendedPrice();

        String getItemIdentifier();

        INumber getQuantity();

        int getRestrictedAge();

        boolean getVoidFlag();

        INumber getWeight();
    }

    /**
     * Coupon counterpart of IItemLine, returned as an array by IAddCouponResponse and alongside
     * the line item in IVoidLastItemResponse.
     */
    public interface IItemCoupon {

        String getDescription();

        String getItemIdentifier();

        INumber getQuantity();

        INumber getValue();

        boolean getVoidFlag();
    }

    /**
     * One tender applied to the sale; TItemTender implements it in this package, deriving
     * getLineItemType from getType and fixing change and cash back according to the tender type
     * and the void flag.
     */
    public interface IItemTender {

        INumber getAmount();

        boolean getBalanceDueSatisfied();

        INumber getCashBackAmount();

        INumber getChange();

        String getDescription();

        /**
         * Text form of the tender category, kept separately from the enum in getType; TItemTender
         * yields "Cash" for Cash and "EPSEFT" for every other type.
         */
        String getLineItemType();

        public ETenderType getType();

        boolean getVoidFlag();
    }

    /**
     * Result of suspend, holding the terminal and transaction numbers as ints plus the tender
     * array from getVoidTenderResponseList.
     */
    public interface ISuspendResponse extends IBasicResponseFields {

        int getTerminalNumber();

        int getTransactionID();

        IItemTender[] getVoidTenderResponseList();
    }

    /**
     * Money figures for a transaction, returned directly by getTotals and nested in
     * IQueryStatusResponse; amounts are INumber, while the item and coupon counts are ints.
     */
    public static interface ITransactionTotals {

        INumber getBalanceDue();

        INumber getChangeDue();

        INumber getCouponTotal();

        INumber getFoodstampBalanceDue();

        INumber getFoodstampTotal();

        INumber getSubTotal();

        INumber getTax();

        INumber getTenderApplied();

        INumber getTotal();

        int getTotalCoupons();

        int getTotalItems();

        INumber getTotalSavings();
    }

    /**
     * Result of voidTransaction, carrying tenders as IItemTender entries, each of which exposes
     * its own void flag.
     */
    public interface IVoidTransactionResponse extends IBasicResponseFields {

        IItemTender[] getTenders();
    }

    /**
     * Result of voidLastItem: one line item plus the coupons returned with it as an array.
     */
    public interface IVoidLastItemResponse extends IBasicResponseFields {

        IItemCoupon[] getCouponItems();

        IItemLine getLineItem();
    }

    /**
     * Status event from the back end: getType names the source of the event, getSeverity grades
     * it, the printer and other-status accessors carry the detail, and getStatusMessage adds free
     * text.
     */
    public interface IEventPosbcStatus {

        /**
         * Typ.
         */
        EEventStatusType getType();

        /**
         * Określa poziom ważności.
         */
        ESeverity getSeverity();

        /**
         * Status drukarki paragonów.
         */
        EPrinterStatus getPrinterStatus();

        /**
         * Inny status systemu POS.
         */
        EOtherStatus getOtherStatus();

        /**
         * Komunikat opisujący status.
         */
        String getStatusMessage();

        /* Typ statusu */
        public enum EEventStatusType {
            /**
             * Constants name the device or component the event concerns and are declared in
             * alphabetical order.
             */
            MSRStatus, PinpadStatus, POSBCStatus, POSStatus, PrinterStatus
        }

        /* Ważność statusu */
        public enum ESeverity {
            /**
             * Declared alphabetically, so ordinal() does not follow seriousness: INFO is 1,
             * between ERROR at 0 and SEVERE at 2. Compare values explicitly rather than with
             * compareTo when ranking events.
             */
            ERROR, INFO, SEVERE, WARNING
        }

        /* Statusy drukarki */
        public enum EPrinterStatus {
            /** Pokrywa drukarki zamknięta */
            COVER_OK,
            /** Pokrywa drukarki otwarta */
            COVER_OPEN,
            /** Drukarka zainicjalizowana */
            INITIALIZED,
            /** drukarka offline */
            OFFLINE,
            /** Drukarka online */
            ONLINE,
            /** Nie ma papieru */
            PAPER_EMPTY,
            /** Papier na drukarce */
            PAPER_OK,
        }

        /* Różne statusy */
        public enum EOtherStatus {
            /** POS-BC połączony z POS */
            CONNECTED_TO_POS,
            /** POS-BC łączy się z POS */
            CONNECTING_TO_POS,
            /** Utracono połączenie z POS */
            POS_CONNECTION_LOST,
            /** Przywrócono połączenie z POS */
            POS_CONNECTION_RESTORED,
            /** Zasoby POS-BC zainicjalizowane */
            POS_RESOURCES_INITIALIZED,
            /** POS gotowy do uruchomienia sesji z POS-BC */
            POS_SESSION_READY,
            POS_SESSION_SWITCHBACK_CANCELLED,
            POS_SESSION_SWITCHBACK_IN_PROGRESS,
            /** Błąd odtwarzania */
            RECOVERY_ERROR,
            /** zwalnia zasoby POS-BC */
            RELEASING_POS_RESOURCES,
            /** status zwalnia zasoby sesji POS-BC */
            RELEASING_SESSION_RESOURCES,
            /** Oczekuje na kartę */
            WAITING_FOR_CARD_SWIPE,
            /** oczekiwanie na odpowiedż hosta */
            WAITING_FOR_HOST_RESPONSE,
            /** oczekiwanie do podać PIN */
            WAITING_FOR_PINPAD_INPUT,
            /** oczekiwanie na podpis */
            WAITING_FOR_SIGNATURE
        }
    }

    /**
     * Snapshot returned by queryStatus: version, release and maintenance level as ints, the system
     * state as EPosbcStatus, a separate isInTransaction flag, and the totals of the transaction
     * named by getTransactionId.
     */
    public interface IQueryStatusResponse extends IBasicResponseFields {

        /**
         * Komunikat opisujący status.
         */
        String getDescription();

        /**
         * Poziom utrzymania.
         */
        int getMaintenenceLevel();

        /**
         * Wydanie.
         */
        int getRelease();

        /**
         * Status systemu.
         */
        EPosbcStatus getStatus();

        /**
         * Aktualne transakcje POS-BC
         */
        ITransactionTotals getTotals();

        /**
         * Transakcja, dla której zwracane są statystyki.
         */
        int getTransactionId();

        /**
         * Czy trwa transakcja.
         */
        boolean isInTransaction();

        /**
         * Poziom wersji.
         */
        int getVersion();

        /* Status systemu i towarzyszące mu stałe */
        public enum EPosbcStatus {
            /**
             * Constants are in alphabetical order, so ordinal() carries no lifecycle meaning;
             * IN_TRANSACTION and NOT_IN_TRANSACTION exist here alongside the separate boolean
             * isInTransaction.
             */
            IN_TRANSACTION,
            INCOSISTENT_STATE,
            INITIALIZED,
            NOT_IN_TRANSACTION,
            NOT_INITIALIZED,
            NOT_USABLE,
            PROCESSING_REQUEST,
            PROCESSING_SESSION_SWITCHBACK,
            SIGNED_OFF
        }
    }

    /**
     * Typ opisujący odpowiedż na żądanie dodanie wpłaty pieniędzy lub czeku.
     */
    public interface IAddTenderResponse extends IBasicResponseFields {

        /**
         * Czy wymagane potwierdzenie podpisem.
         */
        boolean getSignatureNeeded();

        /**
         * Informacje o wpłacie.
         */
        IItemTender getTenderInfo();
    }

    /**
     * Typ opisujący odpowiedż na żądanie dodania towaru do sprzedaży.
     */
    public interface IAddItemResponse extends IBasicResponseFields {
        /**
         * Dane towarów.
         */
        IItemLine[] getLineItems();
    }

    /**
     * Typ opisujący odpowiedż na żądanie dodania kuponu do sprzedaży.
     */
    public interface IAddCouponResponse extends IBasicResponseFields {
        /**
         * Dane kuponów.
         */
        IItemCoupon[] getCoupons();
    }

    /**
     * Caller's answer to an ICallbackRequest; it has the same getID and request-type accessors as
     * the request, getCancel reports a cancellation, and getCallbackData holds the field values.
     */
    public static interface ICallbackResponse {

        int getID();

        ICallbackData[] getCallbackData();

        ICallbackRequest.ERequestType getRequestType();

        boolean getCancel();

        /**
         * One answered field keyed by an int field ID; the value always travels as a String
         * whatever ECallbackDataFieldType the field declared, so numeric, date and currency input
         * has to be parsed by the receiver.
         */
        public static interface ICallbackData {

            int getFieldID();

            String getFieldData();
        }
    }

    /**
     * Prompt from the back end asking for input: its own ID and a request ID, title and prompt
     * text, a header extension string, whether cancelling is allowed, the authority level, and the
     * list of fields to fill.
     */
    public static interface ICallbackRequest {

        int getID();

        int getRequestID();

        ERequestType getRequestType();

        String getTitle();

        String getPrompt();

        String getCallbackHeaderExtension();

        boolean getCanCancel();

        EAuthorityLevel getAuthorityLevel();

        IPOSApplication.ICallbackRequest.ICallbackDataField[] getDataFieldList();

        /**
         * Describes one input field: its type, int ID, minimum and maximum length, label, secure
         * and required flags, a default value as a String, and an array of selectable entries.
         */
        public static interface ICallbackDataField {

            ECallbackDataFieldType getDataType();

            int getFieldID();

            int getMaxLength();

            int getMinLength();

            String getLabel();

            boolean getSecure();

            boolean getRequired();

            IPOSApplication.ICallbackRequest.ICallbackDataField.ICallbackUserSelection[] getUserSelections();

            /**
             * One selectable entry, pairing an int key with a description and a flag marking it as
             * the default.
             */
            public static interface ICallbackUserSelection {

                /**
                 * Czy dana pozycja jest domyślna.
                 *
                 * @return boolean Czy domyślna.
                 */
                boolean getDefaultSelection();

                /**
                 * Zwraca opis pozycji.
                 *
                 * @return String Opis pozycji.
                 */
                String getSelectionDescription();

                /**
                 * Zwraca key powiązany ze zwracaną wartością.
                 *
                 * @return int Key powiązany ze zwracaną wartością.
                 */
                int getSelectionKey();
            }

            String getDefaultValue();

            /**
             * Typ callbacku.
             */
            public enum ECallbackDataFieldType {
                NUMERIC,
                CHOICE,
                DATE,
                CURRENCY
            }
        }

        public enum ERequestType {
            /**
             * The only request type declared, so getRequestType on both request and response can
             * hold only this value or null.
             */
            GENERICCALLBACK
        }

        /**
         * Poziom autorytetu.
         */
        public enum EAuthorityLevel {
            CUSTOMER,
            OPERATOR,
            MANAGER
        }
    }

    /**
     * Declaration order puts TRANSACTION_END before TRANSACTION_START, so ordinal() does not
     * follow the life of a transaction.
     */
    public static enum EEventTransactionStatus {

        /**
         * Zatwierdzono transakcję
         */
        TRANSACTION_END,
        /**
         * Rozpoczęto transakcję
         */
        TRANSACTION_START,
        /**
         * Zawieszono sesję
         */
        TRANSACTION_SUSPENDED,
        /**
         * Wyczyszczono transakcję
         */
        TRANSACTION_VOID
    }

    public static enum EEventPOSReceiptUpdateType {

        Add,
        EndReceipt,
        Modify,
        Remove
    }

    /**
     * Tender category used by addTender and IItemTender.getType; TItemTender treats Cash, Credit
     * and Debit specially and handles the other four alike.
     */
    public static enum ETenderType {

        /**
         * Gotówka
         */
        Cash,
        /**
         * Karta kredytowa
         */
        Credit,
        /**
         * Karta debetowa
         */
        Debit,
        /**
         * Środki z EBTCash
         */
        EBTCash,
        /**
         * Środki z EBTFoodStamp
         */
        EBTFoodStamp,
        /**
         * Karta podarunkowa
         */
        GiftCard,
        /**
         * Inna wpłata
         */
        Misc
    }

    /**
     * Adds or voids a coupon depending on isVoid; quantity is an int here although addItem takes
     * an INumber, and both unit and total price come from the caller.
     */
    public IAddCouponResponse addCoupon(final IBasicRequestFields reqInfo, final String couponIdentifier, final String departmentNumber,
            final int quantity, final INumber unitPrice, final INumber totalPrice, final boolean isVoid) throws EPOSApplicationException;

    /**
     * Returns nothing, so the only way this reports failure is by throwing
     * EPOSApplicationException.
     */
    public void addCustomer(final IBasicRequestFields reqInfo, final String cardNumber, final String customerData) throws EPOSApplicationException;

    /**
     * Takes no request header, unlike addCustomer; isForced is a boolean here but a String in
     * addTender.
     */
    public void addCustomerBirthDate(final IDateTime dateOfBirth, final boolean isForced) throws EPOSApplicationException;

    /**
     * Quantity, unit price, total price, discount and alcohol level are all INumber; the response
     * can carry several line items as an array.
     */
    public IAddItemResponse addItem(final IBasicRequestFields reqInfo, final String itemIdentifier, final boolean hasWeight, final String department,
            final String operator, final INumber quantity, final INumber unitPrice, final INumber totalPrice, final INumber discount,
            final INumber alcoholLevel, final String department2, final String operator2, final boolean overRide) throws EPOSApplicationException;

    public void addReceiptLines() throws EPOSApplicationException;

    /**
     * Returns the resulting tender as IItemTender together with whether a signature is needed.
     */
    public IAddTenderResponse addTender(final IBasicRequestFields reqInfo, final ETenderType tenderType, final INumber amount,
            final INumber cashBackLimit, final String isForced, final boolean requireSignature) throws EPOSApplicationException;

    /**
     * archiveCurrentReceipts, printCurrentReceipts, replayCurrentReceipts and reprintReceipts all
     * select receipts by an array of serial numbers.
     */
    public void archiveCurrentReceipts(final String[] serialNumbers, final boolean saveToFiles) throws EPOSApplicationException;

    public ITransactionTotals getTotals() throws EPOSApplicationException;

    public void initialize(final IBasicRequestFields reqInfo, final int periodicInterval, final boolean trace) throws EPOSApplicationException;

    public void initializePrinter(final IBasicRequestFields reqInfo) throws EPOSApplicationException;

    public void print(final String message, final boolean forceNow) throws EPOSApplicationException;

    public void printArchivedReceipts(final boolean unprintedOnly) throws EPOSApplicationException;

    public void printCurrentReceipts(final String[] serialNumbers, final boolean cutReceipt) throws EPOSApplicationException;

    public void purgeArchivedReceipts() throws EPOSApplicationException;

    /**
     * Takes no request header; the ITransactionTotals inside its response is the same type that
     * getTotals returns.
     */
    public IQueryStatusResponse queryStatus() throws EPOSApplicationException;

    public void replayCurrentReceipts(final String[] serialNumbers) throws EPOSApplicationException;

    public void reportStatusEvents(final IBasicRequestFields reqInfo) throws EPOSApplicationException;

    public void reprintReceipts(final String[] serialNumbers, final boolean cutReceipt, final int operationId,
            final IBasicRequestFields reqInfo)
            throws EPOSApplicationException;

    /**
     * signOff and terminate take no request header; terminate's two flags choose whether data and
     * cache are cleared.
     */
    public void signOff() throws EPOSApplicationException;

    public ISuspendResponse suspend(final IBasicRequestFields reqInfo, final boolean saveToFile) throws EPOSApplicationException;

    public void terminate(final boolean clearData, final boolean clearCache) throws EPOSApplicationException;

    /**
     * voidLastItem and voidTransaction each take a boolean return-mode flag and return their own
     * response type.
     */
    public IVoidLastItemResponse voidLastItem(final IBasicRequestFields reqInfo, final boolean isReturn) throws EPOSApplicationException;

    public IVoidTransactionResponse voidTransaction(final IBasicRequestFields reqInfo, final boolean isReturnMode) throws EPOSApplicationException;
}
