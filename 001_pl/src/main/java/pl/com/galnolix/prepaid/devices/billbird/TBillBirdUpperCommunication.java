/*
 * Builds request messages for each numbered remote function, sends them through the inherited
 * sendAndReceive, and turns the raw reply bytes into read-only answer objects. Each funNN method
 * logs its entry, wraps its arguments in typed field objects (fixed strings, numbers, and strings
 * with a length prefix), sends them after a message-type field, logs its exit and hands the reply
 * to a private answer class. Most answer constructors decode everything at once: first fields at
 * fixed offsets, then a running offset that moves past each prefixed field by its prefix width
 * plus its content length. The only state the class adds is the event journal, which the methods,
 * the answer classes and logIt all write to. The 16-byte session key that TLoginAnswer cuts from
 * bytes 2..17 has the same width as the sessionKey field that most later requests send.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.stela.tools.TTools;

/**
 *
 * Górna warstwa komunikacji BillBird
 * 
 *
 */
class TBillBirdUpperCommunication extends TBillBirdLowerCommunication {

    /**
     * The same journal given to the superclass. logIt writes every entry and exit trace here,
     * TPrepaidAuthorizationAnswer writes its expiration-date warning here, and fun40 writes the
     * exceptions it catches here.
     */
    private final IEventJournal eventJournal;

    /**
     * fun25 turns these into wire service ids: ST_BILL becomes 1, ST_PREPAID_TOPUP becomes 6 and
     * ST_PREPAID_EVOUCHER becomes 5. The product answer parsers read the same three numbers back
     * into their ServiceId enums.
     */
    static enum EServiceType {

        ST_BILL, ST_PREPAID_EVOUCHER, ST_PREPAID_TOPUP
    }

    /**
     * Each constant switches on one position of the three-character flag string that fun25 sends:
     * fixed barcode is the first character, fixed price the second and fixed commission the third.
     */
    static enum EProductFlags {

        PF_FIXED_BARCODE, PF_FIXED_PRICE, PF_FIXED_COMMISSION
    }

    /**
     * Read-only view of a login reply. TLoginAnswer decodes the values from the stored bytes again
     * on every getter call rather than caching them.
     */
    interface ILoginAnswer {

        /**
         * getAccessRight maps the reply byte values 0, 1, 2 and 4 onto these constants in
         * declaration order. No byte value maps to a separate role between CASHIER_B and ADMIN.
         */
        enum AccessRightType {

            TESTER, CASHIER_A, CASHIER_B, ADMIN
        };

        String getSessionKey();

        AccessRightType getAccessRight();
    }

    /**
     *
     * Odpowiedź na akcję funkcja logowania
     * 
     *
     */
    private class TLoginAnswer implements ILoginAnswer {

        /**
         * The reply is stored as received and not copied. Both getters read from it each time they
         * are called, so any change to the array after construction changes what they return.
         */
        private final byte[] receivedData;

        TLoginAnswer(final byte[] receivedData) {
            this.receivedData = receivedData;
        }

        // <editor-fold defaultstate="expanded" desc="interface ILoginAnswer">
        @Override
        public AccessRightType getAccessRight() {
            // The role comes from the byte at index 18. For example, 2 gives CASHIER_B and 4 gives
            // ADMIN. A reply shorter than 19 bytes makes the index throw
            // ArrayIndexOutOfBoundsException.
            switch (receivedData[18]) {
                case 0:
                    return AccessRightType.TESTER;
                case 1:
                    return AccessRightType.CASHIER_A;
                case 2:
                    return AccessRightType.CASHIER_B;
                case 4:
                    return AccessRightType.ADMIN;
            }
            // Any byte outside 0, 1, 2 and 4 falls through to the lowest role, including 3 and
            // negative values.
            return AccessRightType.TESTER;
        }

        @Override
        public String getSessionKey() {
            // The 16 bytes at offsets 2..17 become the key through String's default-charset
            // constructor. The prepaid, prepare, product-authorization and entries answers cut the
            // session key from the same slice.
            return new String(TTools.subTable(receivedData, 2, 16));
        }
        // </editor-fold>
    }

    /**
     *
     * Funkcja logowania
     * 
     *
     * @param terminalId
     * @param cashierLogin
     * @param password
     *
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    ILoginAnswer fun01Login(final String posNumber, final int terminalId,
            final String cashierLogin, final String password, final boolean testMode)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // The trace records the login and the mode but not the password or the POS number.
        logIt("", "=> fun01Login(CashierLogin: " + cashierLogin + " ,TestMode: " + testMode + ")", 0, Level.FINE);

        // The request carries the message type, then the POS number, terminal id, cashier login,
        // password and mode. fun24, fun26 and fun29 reuse the terminal-id and login fields with
        // the same widths, so keep the widths in step when changing them here.
        TBDMessageType messageType = new TBDMessageType(PacketType.Login);
        // The POS number goes out in an 8-wide string field. fun24 and fun29 use the same width.
        TBDString posNumberField = new TBDString(posNumber, 8);
        //Login
        TBDBcdNumber terminalIdField = new TBDBcdNumber(terminalId, 1);
        TBDString cashierLoginField = new TBDString(cashierLogin, 4);

        // The password goes out in a prefixed string field of width 8. The trailing 1 is the same
        // prefix-width argument that float2String and float2Bytes take when the parsers read
        // one-byte-prefixed fields.
        TBDFloatString passwordField = new TBDFloatString(password, 8, 1);
        // fun24 and fun26 encode the mode the same way. fun29 sends 30 instead of 1 for the
        // non-test case.
        TBDBcdNumber testModeField = new TBDBcdNumber((testMode) ? 0 : 1, 1); //0 - tryb testowy, 1 - produkcyjny

        // If sendAndReceive throws one of the three declared exceptions, it propagates unchanged.
        // No answer is built and the exit trace is never written.
        final byte[] receivedData = sendAndReceive(messageType, posNumberField, terminalIdField,
                cashierLoginField, passwordField, testModeField);
        // The answer wraps the reply array directly. The log call below already decodes the
        // session key once, and callers decode it again through getSessionKey.
        ILoginAnswer answer = new TLoginAnswer(receivedData);

        logIt("", "<= fun01Login()" + " [SessionKey: " + answer.getSessionKey() + "]",
                0, Level.FINE);

        return answer;


    }

    /**
     *
     * Wylogowanie z aplikacji BillBird
     * 
     *
     * @param sessionKey
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    void fun02Logout(final String sessionKey)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        logIt("", "=> fun02Logout(" + sessionKey + ")", 0, Level.FINE);

        // The reply to a logout is not inspected. The call counts as successful whenever
        // sendAndReceive returns without throwing.
        TBDMessageType messageType = new TBDMessageType(PacketType.Logout);
        // The session key goes out in a 16-wide field, the width every session-key request in this
        // class uses except fun26.
        TBDString sessionKeyField = new TBDString(sessionKey, 16);

        // The return value is discarded, so any status the server puts in the reply body is
        // ignored here.
        sendAndReceive(messageType, sessionKeyField);

        logIt("", "<= fun02Logout()", 0, Level.FINE);

    }

    /**
     * Closes one transaction. Unlike fun10 and fun13, it checks a status byte in the reply and
     * turns a nonzero value into an exception.
     */
    void fun08TransactionClose(final String sessionKey, final int transactionId)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        logIt("", "=> fun08TransactionClose(SessionKey: " + sessionKey + ","
                + "TransactionId: " + transactionId + ")", 0, Level.FINE);

        final TBDMessageType messageType = new TBDMessageType(PacketType.TransactionClose);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        // Transaction ids go out 4 wide everywhere in this class, which matches the 4 bytes the
        // answer parsers read for a transaction id.
        final TBDBcdNumber transacionIdField = new TBDBcdNumber(transactionId, 4);

        byte[] result = sendAndReceive(messageType, sessionKeyField, transacionIdField);
        // The length guard treats a reply of two bytes or fewer as success. Otherwise the byte at
        // index 2 must be zero. For example, a reply ending [.., .., 0] passes, while [.., .., 5]
        // throws with a message saying the transaction had no items and was cancelled.
        if (result.length >= 3 && result[2] != 0) {
            throw new EBillBirdCommunicationException("Brak pozycji w transakcji. Transakcja została anluowana.");
        }

        logIt("", "<= fun08TransactionClose()", 0, Level.FINE);

    }

    /**
     * Removes one transaction by its 4-wide id. The reply is discarded, so success means only that
     * sendAndReceive did not throw.
     */
    void fun10TransactionRemove(final String sessionKey, final int transactionId)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        logIt("", "=> fun10TransactionRemove()", 0, Level.FINE);

        final TBDMessageType messageType = new TBDMessageType(PacketType.RemoveTransaction);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transacionIdField = new TBDBcdNumber(transactionId, 4);

        sendAndReceive(messageType, sessionKeyField, transacionIdField);

        logIt("", "<= fun10TransactionRemove()", 0, Level.FINE);

    }

    /**
     * Removes a whole transaction set. Set ids go out 3 wide here and in fun12, fun23 and fun27,
     * matching the 3 bytes the answer parsers read for a set id.
     */
    void fun13TransactionSetRemove(final String sessionKey, final int transactionSetId)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        logIt("", "=> fun13TransactionSetRemove()", 0, Level.FINE);

        final TBDMessageType messageType = new TBDMessageType(PacketType.RemoveTransactionSet);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transacionSetIdField = new TBDBcdNumber(transactionSetId, 3);

        sendAndReceive(messageType, sessionKeyField, transacionSetIdField);

        logIt("", "<= fun13TransactionSetRemove()", 0, Level.FINE);

    }

    /**
     * Result of opening a transaction. The ids are decoded from the same widths (4, 3 and 2 bytes)
     * that the request methods use for transaction and set ids.
     */
    interface ITransactionOpen {

        int getTransactionId();

        int getTransactionSetId();

        int getTransactionFileId();

        GregorianCalendar getTransactionCreationDate();
    }

    /**
     *
     * Odpowiedź na akcję rozpoczęcie nowej transakcji
     * 
     *
     */
    private class TTransactionOpen implements ITransactionOpen {

        /**
         * The raw reply is kept, but every value is decoded eagerly in the constructor and the
         * getters return only the decoded fields.
         */
        private final byte[] receivedData;
        private final int trId;
        private final int trSetId;
        private final int trFileId;
        private final GregorianCalendar trCreationDate;

        // <editor-fold defaultstate="expanded" desc="interface ITransactionOpen">
        TTransactionOpen(final byte[] receivedData) {
            // The reply layout is: transaction id at 18..21, set id at 22..24, file id at 25..26,
            // then six one-byte timestamp parts at 27..32 in the order year, month, day, hour,
            // minute, second. Bytes 0..17 are not read here. A reply shorter than 33 bytes fails
            // while the constructor runs, so fun03 never returns a partly filled answer.
            this.receivedData = receivedData;
            trId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 18, 4));
            trSetId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 22, 3));
            trFileId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 25, 2));
            // The year byte holds only the offset from 2000, so a decoded value of n becomes year
            // 2000 + n.
            int year = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 27, 1)) + 2000;
            int month = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 28, 1));
            int dayOfMonth = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 29, 1));
            int hourOfDay = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 30, 1));
            int minute = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 31, 1));
            int second = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 32, 1));
            // The month is reduced by one because GregorianCalendar months start at 0, so a wire
            // month of 1 becomes calendar month 0. GregorianCalendar is lenient by default, so
            // out-of-range parts roll over into neighbouring fields instead of throwing.
            trCreationDate = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
        }

        @Override
        public int getTransactionId() {
            return trId;
        }

        @Override
        public int getTransactionSetId() {
            return trSetId;
        }

        @Override
        public int getTransactionFileId() {
            return trFileId;
        }

        @Override
        public GregorianCalendar getTransactionCreationDate() {
            return trCreationDate;
        }
        // </editor-fold>
    }

    /**
     *
     * Rozpoczęcie nowej transakcji
     * 
     *
     * @param sessionKey
     *
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    ITransactionOpen fun03TransactionOpen(final String sessionKey)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {
        logIt("", "=> fun03TransactionOpen(SessionKey: " + sessionKey + ")", 0, Level.FINE);
        TBDMessageType messageType = new TBDMessageType(PacketType.TransactionOpen);
        TBDString sessionKeyField = new TBDString(sessionKey, 16);
        // Only the session key is sent. The ids the caller needs for the following product and
        // close requests come back in this reply.
        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField);
        ITransactionOpen answer = new TTransactionOpen(receivedData);
        // Building the answer before this trace means a malformed reply throws before the exit
        // line is logged.
        logIt("", "<= fun03TransactionOpen()" + " [TransactionId: " + answer.getTransactionId() + " ,TransactionSetId: " + answer.getTransactionSetId() + "]",
                0, Level.FINE);
        return answer;
    }

    /**
     * One product catalogue entry. Its four strings come from one group of four consecutive
     * semicolon-separated words in the fun25 reply.
     */
    interface IPrepaidProductDefinition {

        String getProductCode();

        String getProductName();

        String getBillerName();

        String getServiceName();
    }

    /**
     * Iterating yields the definitions in the order the server listed them.
     */
    interface IPrepaidProductsDefinitions extends Iterable<IPrepaidProductDefinition> {
    }

    private class TPrepaidProductDefinition implements IPrepaidProductDefinition {

        private final String productCode;
        private final String productName;
        private final String billerName;
        private final String serviceName;

        /**
         * Each argument is passed through new String(...), so the entry holds its own String
         * objects. A null argument throws NullPointerException.
         */
        public TPrepaidProductDefinition(final String productCode, final String productName,
                final String billerName, final String serviceName) {
            super();
            this.productCode = new String(productCode);
            this.productName = new String(productName);
            this.billerName = new String(billerName);
            this.serviceName = new String(serviceName);
        }

        @Override
        public String getProductCode() {
            return productCode;
        }

        @Override
        public String getProductName() {
            return productName;
        }

        @Override
        public String getBillerName() {
            return billerName;
        }

        @Override
        public String getServiceName() {
            return serviceName;
        }
    }

    /**
     *
     * Definicje produktów prepaid
     * 
     *
     */
    private class TPrepaidProductsDefinitions implements IPrepaidProductsDefinitions {

        private final byte[] receivedData;
        /**
         * The list is filled once in the constructor. iterator() exposes the ArrayList's own
         * iterator, so calling remove() on it deletes entries from this answer.
         */
        private ArrayList<IPrepaidProductDefinition> definitions = new ArrayList<IPrepaidProductDefinition>();

        public TPrepaidProductsDefinitions(final byte[] receivedData) throws EBillBirdCommunicationException {
            super();
            this.receivedData = receivedData;
            // The whole reply array is turned into one string and treated as a list of words
            // separated by semicolons.
            String paramds = TTools.bytes2String(this.receivedData);
            final int wordsCount = TTools.countWords(paramds, ";");
            // The word count must be a multiple of four because each product takes exactly four
            // words. For example, 8 words give two products, 6 words throw, and 0 words give an
            // empty list.
            if (wordsCount % 4 != 0) {
                throw new EBillBirdCommunicationException("Nieprawidłowa ilość pól produktów przesłana przez serwer EPOS. Powinna być podzielna przez 4, a otrzymano " + wordsCount);
            }
            // The loop steps i by 4, so word i is the code, i+1 the name, i+2 the biller and i+3
            // the service of one product.
            for (int i = 0; i < wordsCount; i += 4) {
                final String productCode = TTools.selectWord(paramds, i, ";");
                final String productName = TTools.selectWord(paramds, i + 1, ";");
                final String billerName = TTools.selectWord(paramds, i + 2, ";");
                final String serviceName = TTools.selectWord(paramds, i + 3, ";");
                definitions.add(new TPrepaidProductDefinition(productCode, productName,
                        billerName, serviceName));
            }
        }

        // <editor-fold defaultstate="expanded" desc="interface IPrepaidProductsDefinitions">
        @Override
        public Iterator<IPrepaidProductDefinition> iterator() {
            return definitions.iterator();
        }
        // </editor-fold>
    }

    /**
     *
     * Pobranie definicji produktów prepaid
     * 
     *
     * @param serviceType
     * @param productFlags
     *
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IPrepaidProductsDefinitions fun25GetPrepaidProductsDefinitions(
            final EServiceType serviceType, final EProductFlags[] productFlags)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // Asks for the catalogue of one service type, filtered by the requested fixed-value flags.
        logIt("", "=> fun25GetPrepaidProductsDefinitions()", 0, Level.FINE);

        final TBDMessageType messageType = new TBDMessageType(PacketType.GetPrepaidProductsDefinitions);
        int serviceId;
        // This switch is the inverse of the serviceTypeValue switches in the answer parsers. The
        // default branch cannot be reached with the current three constants, and a null
        // serviceType throws NullPointerException at the switch.
        switch (serviceType) {
            case ST_BILL:
                serviceId = 1;
                break;
            case ST_PREPAID_TOPUP:
                serviceId = 6;
                break;
            case ST_PREPAID_EVOUCHER:
            default:
                serviceId = 5;
                break;
        }
        // The service id goes out 2 wide, the same width the answer parsers read for
        // serviceTypeValue.
        final TBDBcdNumber serviceTypeField = new TBDBcdNumber(serviceId, 2);
        // The flags start as three '0' characters and each requested constant sets its own
        // position to '1'. Duplicates change nothing and an empty array sends "000". For example,
        // {PF_FIXED_PRICE, PF_FIXED_COMMISSION} sends "011". A null array throws at
        // productFlags.length.
        final char[] flags = {'0', '0', '0'};
        for (int i = 0; i < productFlags.length; i++) {
            if (productFlags[i] == EProductFlags.PF_FIXED_BARCODE) {
                flags[0] = '1';
            }
            if (productFlags[i] == EProductFlags.PF_FIXED_PRICE) {
                flags[1] = '1';
            }
            if (productFlags[i] == EProductFlags.PF_FIXED_COMMISSION) {
                flags[2] = '1';
            }
        }
        // The three characters go out in a fixed 3-wide string field, so the position order above
        // must match the receiver's order.
        final TBDString productFlagsField = new TBDString(new String(flags), 3);

        final byte[] receivedData = sendAndReceive(messageType, serviceTypeField, productFlagsField);
        logIt("", "<= fun25GetPrepaidProductsDefinitions()", 0, Level.FINE);
        // Parsing happens after the exit trace, so a word count that is not a multiple of four
        // raises EBillBirdCommunicationException after "<=" has been logged.
        return new TPrepaidProductsDefinitions(receivedData);
    }

    /**
     * fun40 sends pm_01Card as 1 and every other value, including pm_00Cash, as 0.
     */
    static enum EPayModel {

        pm_00Cash, pm_01Card;
    }

    /**
     *
     * Ustalanie formy płatności
     * 
     *
     * @param sessionKey
     * @param transactionId
     * @param xNumber
     * @param payModel
     * @param commission
     * 
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    void fun40ChangeTransactionPayModel(final String sessionKey,
            final int transactionId, final int xNumber,
            final EPayModel payModel, final int commission)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {
        // Everything from building the fields to sending them sits inside the try, so any
        // exception is caught below, including runtime ones such as a NullPointerException from
        // payModel.toString().
        try {
            logIt("", "=> fun40ChangeTransactionPayModel(SessionKey: " + sessionKey + ", TransactionId: " + String.valueOf(transactionId)
                    + ", ChangeX: " + String.valueOf(xNumber) + ", PayModel: " + payModel.toString()
                    + ", Commission: " + String.valueOf(commission) + ")", 0, Level.FINE);
            final TBDMessageType messageType = new TBDMessageType(PacketType.ChangeTransactionPayModel);
            final TBDString sessionKeyField = new TBDString(sessionKey, 16);
            final TBDBcdNumber transactionIdField = new TBDBcdNumber(transactionId, 4);
            final TBDBcdNumber xNumberField = new TBDBcdNumber(xNumber, 1);
            // Card sends 1 and anything else sends 0. A null payModel never reaches this line
            // because the trace call above already throws, and the catch absorbs that exception.
            final TBDBcdNumber payModelField = new TBDBcdNumber(payModel == EPayModel.pm_01Card ? 1 : 0, 1);
            // A negative commission means no commission field at all, so the request is one field
            // shorter. For example, -1 sends four fields after the message type, while 0 or 150
            // adds a fifth, 4-wide commission field.
            if (commission < 0) {
                sendAndReceive(messageType, sessionKeyField, transactionIdField,
                        xNumberField, payModelField);
            } else {
                final TBDBcdNumber commissionField = new TBDBcdNumber(commission, 4);
                sendAndReceive(messageType, sessionKeyField, transactionIdField,
                        xNumberField, payModelField, commissionField);
            }
        } catch (Exception ex) {
            // The exception is only logged at SEVERE and the method then returns normally, so
            // callers cannot tell that setting the payment form failed. The logged message says
            // the sale was still completed on the register.
            eventJournal.logEvent(Level.SEVERE, "Błąd podczas ustalania formy płatności. Mimo błędu wyjątek został tylko zalogowany a transakcja poprawnie zakończona na kasie.", ex);
        } finally {
            // Placed in finally, so the exit trace is written on both the normal and the
            // caught-exception path.
            logIt("", "<= fun40ChangeTransactionPayModel()", 0, Level.FINE);
        }
    }

    /**
     * fun05 sends TC_AMOUNT as 0, TC_INTEREST as 1, TC_PHONE as 2 and TC_AMOUNT_AND_PHONE as 3.
     */
    static enum ETransactionChangeType {

        TC_AMOUNT, TC_INTEREST, TC_PHONE, TC_AMOUNT_AND_PHONE;
    }

    /**
     * Values the server returns after a fun05 change. The amounts come from decoded ints widened
     * to long.
     */
    interface IChangeTransactionDataAnswer {

        String getSubscriberPhoneNumber();

        long getAmount();

        long getCommission();

        long getInterest();
    }

    /**
     *
     * Odpowiedź na akcję IChangeTransactionData
     * 
     *
     */
    private class TChangeTransactionDataAnswer implements IChangeTransactionDataAnswer {

        private final byte[] receivedData;
        private final long amount;
        private final long commission;
        private final long interest;
        private final String subscriberPhoneNumber;

        /**
         * Parsing starts at offset 22 and bytes 0..21 are not read. Four prefixed fields follow in
         * order: phone, amount, commission and interest.
         */
        TChangeTransactionDataAnswer(final byte[] receivedData) {
            this.receivedData = receivedData;
            int delta = 22;
            // The phone is a string with a one-byte prefix at offset 22. The next field starts at
            // 22 + 1 + its length. For example, a 9-character phone puts the amount prefix at 32.
            this.subscriberPhoneNumber = float2String(this.receivedData, delta, 1);
            delta += 1 + subscriberPhoneNumber.length();
            // Each number is a one-byte-prefixed field of variable length. Continuing the example,
            // a 3-byte amount at 32 moves delta to 36, and a 2-byte commission there moves it to
            // 39.
            byte[] data = float2Bytes(this.receivedData, delta, 1);
            amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            commission = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            interest = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;

        }

        // <editor-fold defaultstate="expanded" desc="interface IChangeTransactionDataAnswer">
        @Override
        public String getSubscriberPhoneNumber() {
            return subscriberPhoneNumber;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public long getCommission() {
            return commission;
        }

        @Override
        public long getInterest() {
            return interest;
        }
        // </editor-fold>
    }

    /**
     *
     * Modyfikowanie parametrów transakcji
     * 
     *
     * @param sessionKey
     * @param transactionId
     * @param changeType
     * @param phone
     * @param amount
     * @param interest
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IChangeTransactionDataAnswer fun05ChangeTransactionData(final String sessionKey,
            final int transactionId, final ETransactionChangeType changeType,
            final String phone, final long amount, final long interest)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // The trace records the change type and both amounts but not the phone number.
        logIt("", "=> fun05ChangeTransactionData(ChangeType: " + changeType.toString()
                + ", Amount: " + amount + ", Interest: " + interest + ")", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.ChangeTransactionData);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transactionIdField = new TBDBcdNumber(transactionId, 4);
        int changeTypeNumber;
        // The numbers here are the wire codes for the change kinds. The default branch can only be
        // reached if the enum gains a constant; with assertions disabled it sends 99, and with -ea
        // the assert stops the call first.
        switch (changeType) {
            case TC_AMOUNT:
                changeTypeNumber = 0;
                break;
            case TC_INTEREST:
                changeTypeNumber = 1;
                break;
            case TC_PHONE:
                changeTypeNumber = 2;
                break;
            case TC_AMOUNT_AND_PHONE:
                changeTypeNumber = 3;
                break;
            default:
                changeTypeNumber = 99;
                assert false;
                break;
        }
        final TBDBcdNumber changeTypeField = new TBDBcdNumber(changeTypeNumber, 1);
        // The phone always goes out, 12 wide with a one-byte prefix, whichever change type is
        // chosen.
        final TBDFloatString phoneField = new TBDFloatString(phone, 12, 1);
        // The field takes an int, so the long amount is narrowed by the cast. Callers must keep
        // amount and interest within int range or the high bits are lost. Amount is sent 12 wide
        // and interest 8 wide, each with a one-byte prefix.
        final TBDFloatBcdNumber amountField = new TBDFloatBcdNumber((int) amount, 12, 1);
        final TBDFloatBcdNumber InterestField = new TBDFloatBcdNumber((int) interest, 8, 1);

        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField, transactionIdField,
                changeTypeField, phoneField, amountField, InterestField);
        logIt("", "<= fun05ChangeTransactionData()", 0, Level.FINE);
        // The constructor only slices the reply, so an unexpectedly short reply surfaces as an
        // exception from subTable or float2* rather than as a protocol exception.
        return new TChangeTransactionDataAnswer(receivedData);
    }

    /**
     * fun24 and fun26 send IT_KEYBOARD as 1, IT_MSR as 10 and IT_BARCODE_READER as 100.
     */
    enum EBarcodeInputType {

        IT_KEYBOARD, IT_MSR, IT_BARCODE_READER;
    }

    /**
     * Answer to product identification. It carries the same product fields as IAssignProductAnswer
     * plus the session and transaction identifiers, receipt header and footer lines, a discount
     * and a commission VAT.
     */
    interface IProductAuthorizationAnswer {

        /**
         * This enum is a separate type from IAssignProductAnswer.ServiceId even though the
         * constants have the same names, so a value of one cannot be assigned to the other without
         * mapping by name.
         */
        public enum ServiceId {

            BILL, EVOUCHER, TOPUP;
        }

        String getSessionKey();

        int getTransactionId();

        int getTransactionSetId();

        int getTransactionFileId();

        GregorianCalendar getTransactionCreationDate();

        String getHashCode();

        String getProductCode();

        String getProductName();

        long getOriginalAmount();

        long getAmount();

        int getCurrencyCode();

        int getVat();

        boolean isAmountEditable();

        String getPrimaryBarcode();

        String getSecondaryBarcode();

        String getInvoiceNumber();

        GregorianCalendar getInvoicePaymentDate();

        String getSubscriberId();

        String getPrepaidCode();

        String getAdditionalPrepaidData();

        IProductAuthorizationAnswer.ServiceId getServiceType();

        String getServiceName();

        String getBillerName();

        int getCommission();

        int getInterest();

        String[] getMarketingNotices();

        String[] getHeaderLine();

        String[] getFooterLine();

        int getBarcodePatternId();

        int getComissionChargeId();

        int getBillerId();

        long getOriginalAmountDiscount();

        int getCommisionVat();
    }

    /**
     *
     * Odpowiedź na akcję identyfikacja produktu
     * 
     *
     */
    private class TProductAuthorizationAnswer implements IProductAuthorizationAnswer {

        private final byte[] receivedData;
        private final String sessionKey;
        private final int transactionId;
        private final int transactionSetId;
        private final int transactionFileId;
        private final GregorianCalendar transactionCreationDate;
        private final String hashCode;
        private final String productCode;
        private final String productName;
        private final long originalAmount;
        private final long amount;
        private final int currencyCode;
        private final int vat;
        private final boolean isAmountEditable;
        private final String primaryBarcode;
        private final String secondaryBarcode;
        private final String invoiceNumber;
        private final GregorianCalendar invoicePaymentDate;
        private final String subscriberId;
        private final String prePaidCode;
        private final String additionalPrePaidData;
        private final IProductAuthorizationAnswer.ServiceId serviceType;
        private final String serviceName;
        private final String billerName;
        private final int commission;
        private final int interest;
        private final String[] marketingNotices;
        private final int barCodePatternId;
        private final int commissionChargeId;
        private final int billerId;
        private final String[] headerLine;
        private final String[] footerLine;
        private final long originalAmountDiscount;
        private final int commisionVat;

        // <editor-fold defaultstate="expanded" desc="interface IProductAuthorizationAnswer">
        TProductAuthorizationAnswer(final byte[] receivedData) {
            // Fixed part of the reply: session key at 2..17, transaction ids at 18..26 and the
            // creation timestamp at 27..32, the same offsets that TTransactionOpen uses.
            this.receivedData = receivedData;
            this.sessionKey = new String(TTools.subTable(this.receivedData, 2, 16));
            this.transactionId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 18, 4));
            this.transactionSetId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 22, 3));
            this.transactionFileId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 25, 2));
            int year = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 27, 1)) + 2000;
            int month = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 28, 1));
            int dayOfMonth = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 29, 1));
            int hourOfDay = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 30, 1));
            int minute = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 31, 1));
            int second = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 32, 1));
            this.transactionCreationDate = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
            // The 12-byte hash at 33..44 and the 3-byte product code at 45..47 are decoded as
            // digit strings, not numbers, so their leading zeros are kept.
            this.hashCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 33, 12));
            this.productCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 45, 3));
            // From here on the layout is variable. The product name has a one-byte prefix at 48
            // and the next field starts at 49 + its length. For example, a 3-character name puts
            // the original amount's prefix at 52.
            this.productName = float2String(this.receivedData, 48, 1);
            int delta = 49 + productName.length();
            // Each variable number moves delta past its prefix and its bytes. Continuing the
            // example, a 4-byte original amount at 52 moves delta to 57.
            byte[] data = float2Bytes(this.receivedData, delta, 1);
            this.originalAmount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // Currency (2 bytes), VAT (1 byte) and the editable flag (1 byte) are fixed-width. Any
            // nonzero flag value means the amount can be edited.
            this.currencyCode = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 2));
            delta += 2;
            this.vat = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1));
            delta++;
            this.isAmountEditable = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1)) == 0 ? false : true;
            delta++;
            // Primary barcode, secondary barcode and invoice number follow as three
            // one-byte-prefixed strings, and each one moves delta by 1 + its length.
            this.primaryBarcode = float2String(this.receivedData, delta, 1);
            delta += 1 + primaryBarcode.length();
            this.secondaryBarcode = float2String(this.receivedData, delta, 1);
            delta += 1 + secondaryBarcode.length();
            this.invoiceNumber = float2String(this.receivedData, delta, 1);
            delta += 1 + invoiceNumber.length();
            data = float2Bytes(this.receivedData, delta, 1);
            // The payment date arrives as a number whose decimal digits are read as two-digit year
            // offset, two-digit month, then day. Converting it to an int drops leading zeros, so
            // any decoded value below 100000 (fewer than six digits) gives a null date here.
            // TAssignProductAnswer left-pads instead.
            final int paymentDate = TTools.bcdBytes2Int(data);
            final String digets = new Integer(paymentDate).toString();
            if (digets.length() < 6) {
                this.invoicePaymentDate = null;
            } else {
                // The first two digits are added to 2000 and the month is reduced by one for
                // GregorianCalendar. substring(4) takes every remaining digit as the day.
                final int paymentYear = new Integer(digets.substring(0, 2)).intValue() + 2000;
                final int paymentMonth = new Integer(digets.substring(2, 4)).intValue() - 1;
                final int paymentDayOfMonth = new Integer(digets.substring(4));
                this.invoicePaymentDate = new GregorianCalendar(paymentYear, paymentMonth, paymentDayOfMonth);
            }
            // This step runs after both branches, so the offset moves past the date field even
            // when the date is treated as missing.
            delta += 1 + data.length;
            this.subscriberId = float2String(this.receivedData, delta, 1);
            delta += 1 + subscriberId.length();
            // The prepaid code is read as a digit string rather than a number, so its leading
            // zeros are kept.
            data = float2Bytes(this.receivedData, delta, 1);
            this.prePaidCode = TTools.bcdBytes2String(data);
            delta += 1 + data.length;
            this.additionalPrePaidData = float2String(this.receivedData, delta, 1);
            delta += 1 + additionalPrePaidData.length();
            // The 2-byte service type uses the same numbers that fun25 sends. Any value other than
            // 1 or 6 becomes EVOUCHER.
            final int serviceTypeValue = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 2));
            switch (serviceTypeValue) {
                case 1:
                    this.serviceType = IProductAuthorizationAnswer.ServiceId.BILL;
                    break;
                case 6:
                    this.serviceType = IProductAuthorizationAnswer.ServiceId.TOPUP;
                    break;
                case 5:
                default:
                    this.serviceType = IProductAuthorizationAnswer.ServiceId.EVOUCHER;
                    break;
            }
            delta += 2;
            this.serviceName = float2String(this.receivedData, delta, 1);
            delta += 1 + serviceName.length();
            this.billerName = float2String(this.receivedData, delta, 1);
            delta += 1 + billerName.length();
            // Commission is a fixed 4-byte field between variable fields, while interest that
            // follows is variable.
            this.commission = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 4));
            delta += 4;
            data = float2Bytes(this.receivedData, delta, 1);
            this.interest = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // The marketing notices use a two-byte prefix, so delta moves by 2 + the text length.
            // The raw text is split into separate notices by parseMarketingNotices.
            String text = float2String(this.receivedData, delta, 2);
            marketingNotices = TBillBirdUpperCommunication.this.parseMarketingNotices(text);
            delta += 2 + text.length();
            // Barcode pattern id, commission charge id and biller id follow, each a
            // one-byte-prefixed number.
            data = float2Bytes(this.receivedData, delta, 1);
            this.barCodePatternId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.commissionChargeId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.billerId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // These two values are never read from the reply; every answer reports 0 for them.
            this.originalAmountDiscount = 0;
            this.commisionVat = 0;
            //Nagłówek wydruku
            text = float2String(this.receivedData, delta, 2);
            // The header lines go through the same TEXT= splitter as the marketing notices, so
            // header text without any TEXT= entry gives an empty array.
            headerLine = TBillBirdUpperCommunication.this.parseMarketingNotices(text);
            delta += 2 + text.length();
            //Stopka wydruku
            text = float2String(this.receivedData, delta, 2);
            // The footer is parsed the same way. It is the last field this constructor reads from
            // the reply.
            footerLine = TBillBirdUpperCommunication.this.parseMarketingNotices(text);
            delta += 2 + text.length();
        }

        @Override
        public String getSessionKey() {
            return sessionKey;
        }

        @Override
        public int getTransactionId() {
            return transactionId;
        }

        @Override
        public int getTransactionSetId() {
            return transactionSetId;
        }

        @Override
        public int getTransactionFileId() {
            return transactionFileId;
        }

        @Override
        public GregorianCalendar getTransactionCreationDate() {
            return transactionCreationDate;
        }

        @Override
        public String getHashCode() {
            return hashCode;
        }

        @Override
        public String getProductCode() {
            return productCode;
        }

        @Override
        public String getProductName() {
            return productName;
        }

        @Override
        public long getOriginalAmount() {
            return originalAmount;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public int getCurrencyCode() {
            return currencyCode;
        }

        @Override
        public int getVat() {
            return vat;
        }

        @Override
        public boolean isAmountEditable() {
            return isAmountEditable;
        }

        @Override
        public String getPrimaryBarcode() {
            return primaryBarcode;
        }

        @Override
        public String getSecondaryBarcode() {
            return secondaryBarcode;
        }

        @Override
        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        @Override
        public GregorianCalendar getInvoicePaymentDate() {
            return invoicePaymentDate;
        }

        @Override
        public String getSubscriberId() {
            return subscriberId;
        }

        @Override
        public String getPrepaidCode() {
            return prePaidCode;
        }

        @Override
        public String getAdditionalPrepaidData() {
            return additionalPrePaidData;
        }

        @Override
        public IProductAuthorizationAnswer.ServiceId getServiceType() {
            return serviceType;
        }

        @Override
        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String getBillerName() {
            return billerName;
        }

        @Override
        public int getCommission() {
            return commission;
        }

        @Override
        public int getInterest() {
            return interest;
        }

        @Override
        public String[] getMarketingNotices() {
            return marketingNotices;
        }

        @Override
        public int getBarcodePatternId() {
            return barCodePatternId;
        }

        @Override
        public int getComissionChargeId() {
            return commissionChargeId;
        }

        @Override
        public int getBillerId() {
            return billerId;
        }

        @Override
        public long getOriginalAmountDiscount() {
            return originalAmountDiscount;
        }

        @Override
        public int getCommisionVat() {
            return commisionVat;
        }

        @Override
        public String[] getHeaderLine() {
            return headerLine;
        }

        @Override
        public String[] getFooterLine() {
            return footerLine;
        }
        // </editor-fold>

        @Override
        public String toString() {
            // Only the session key and the two transaction ids are printed, not the product or
            // amount data.
            return String.format("SessionKey:       %s\nTransactionId:    %d\nTransactionSetId: %d",
                    sessionKey, transactionId, transactionSetId);
        }
    }

    /**
     *
     * identyfikacja produktu
     * 
     *
     * @param posNumber
     * @param terminalId
     * @param cashierLogin
     * @param testMode
     * @param primaryBarcode
     * @param secondaryBarcode
     * @param inputType
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IProductAuthorizationAnswer fun24ProductAuthorization(final String posNumber,
            final int terminalId, final String cashierLogin, final boolean testMode,
            final String primaryBarcode, final String secondaryBarcode, final EBarcodeInputType inputType)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // inputType.toString() runs while building this trace, so a null inputType throws
        // NullPointerException before any request is built.
        logIt("", "=> fun24ProductAuthorization(PosNumber: " + posNumber
                + ", TID: " + String.valueOf(terminalId) + ", CashierLogin: " + cashierLogin
                + ", TestMode: " + testMode + ", PrimaryBarcode: " + primaryBarcode + ", SecondaryBarcode: " + secondaryBarcode
                + ", BarcodeInputType: " + inputType.toString() + ")", 0, Level.FINE);

        // The request starts like fun01Login, with POS number, terminal id and login at the same
        // widths. It has no password, and the mode field comes directly after the login.
        final TBDMessageType messageType = new TBDMessageType(PacketType.ProductAuthorization);
        final TBDString posNumberField = new TBDString(posNumber, 8);
        final TBDBcdNumber terminalIdField = new TBDBcdNumber(terminalId, 1);
        final TBDString cashierLoginField = new TBDString(cashierLogin, 4);
        // The mode uses the same 0/1 encoding as fun01Login.
        final TBDBcdNumber testModeField = new TBDBcdNumber((testMode) ? 0 : 1, 1);
        //0 - tryb testowy, 1 - produkcyjny

        final TBDFloatString primaryBarcodeField = new TBDFloatString(primaryBarcode, 128, 1);
        // Both barcodes go out up to 128 wide with a one-byte prefix, the same as in fun04 and
        // fun26.
        final TBDFloatString secondaryBarcodeField = new TBDFloatString(secondaryBarcode, 128, 1);
        //Domyślnie IT_MSR
        int inputTypeCode = 10;
        // The switch covers every constant and IT_MSR repeats the initial 10, so the initial value
        // only matters if the enum gains a constant.
        switch (inputType) {
            case IT_KEYBOARD:
                inputTypeCode = 1;
                break;
            case IT_BARCODE_READER:
                inputTypeCode = 100;
                break;
            case IT_MSR:
                inputTypeCode = 10;
        }
        // The input-type code goes out 2 wide.
        final TBDBcdNumber inputTypeField = new TBDBcdNumber(inputTypeCode, 2);

        final byte[] receivedData = sendAndReceive(messageType, posNumberField, terminalIdField,
                cashierLoginField, testModeField, primaryBarcodeField, secondaryBarcodeField, inputTypeField);
        logIt("", "<= fun24ProductAuthorization()", 0, Level.FINE);
        // The whole reply is decoded before this method returns, so a layout mismatch surfaces
        // here as an exception from the constructor.
        return new TProductAuthorizationAnswer(receivedData);
    }

    /**
     * fun12 sends PF_CASH as 27, PF_CARD as 28 and PF_CHEQUE as 29.
     */
    static enum EPaymentForm {

        PF_CASH, PF_CARD, PF_CHEQUE;
    }

    /**
     *
     * Zakończenie paragonu
     * 
     *
     * @param sessionKey
     * @param transactionSetId
     * @param paymentForm
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    boolean fun12TransactionSetClose(final String sessionKey,
            final int transactionSetId, final EPaymentForm paymentForm)
            throws EBillBirdCommunicationException, EBillBirdSystemException,
            EBillBirdProtocolException {
        // The value stays 0 only if no case matches, which cannot happen with the current three
        // constants. A null paymentForm throws at the switch.
        int paymentFormNumber = 0;
        logIt("", "=> fun12TransactionSetClose()", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.CloseTransactionSet);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transactionSetIdField = new TBDBcdNumber(transactionSetId, 3);
        switch (paymentForm) {
            case PF_CASH:
                paymentFormNumber = 27;
                break;
            case PF_CARD:
                paymentFormNumber = 28;
                break;
            case PF_CHEQUE:
                paymentFormNumber = 29;
                break;
        }
        final TBDBcdNumber paymentFormField = new TBDBcdNumber(paymentFormNumber, 1);


        final byte[] result = sendAndReceive(messageType, sessionKeyField, transactionSetIdField,
                paymentFormField);
        // The byte at index 2 of the reply is the status. Zero returns true and any other value
        // returns false without throwing, unlike fun08, which throws on a nonzero status.
        final int error = TTools.bcdBytes2Int(TTools.subTable(result, 2, 1));
        boolean returnCode = error == 0;
        logIt("", "<= fun12TransactionSetClose()" + " [" + returnCode + "]", 0, Level.FINE);
        return returnCode;
    }

    /**
     *
     * Zapisanie pozycji w transakcji
     * 
     *
     * @param sessionKey
     * @param transactionId
     * @param primaryBarcode
     * @param secondaryBarcode
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IAssignProductAnswer fun04AssignProduct(final String sessionKey, final int transactionId,
            final String primaryBarcode, final String secondaryBarcode)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {
        // Adds one product to an open transaction using the scanned barcodes. The reply is parsed
        // into the product's full description.
        logIt("", "=> fun04AssignProduct(PrimaryBarcode: " + primaryBarcode + ")", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.AssignProduct);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        // The transaction id goes out 4 wide, matching the id width in the reply of fun03.
        final TBDBcdNumber transactionIdField = new TBDBcdNumber(transactionId, 4);
        final TBDFloatString primaryBarcodeField = new TBDFloatString(primaryBarcode, 128, 1);
        final TBDFloatString secondaryBarcodeField = new TBDFloatString(secondaryBarcode, 128, 1);
        // The barcodes are sent without the terminal, login or input-type fields that fun24 adds.
        // The session key and transaction id identify the context instead.
        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField, transactionIdField, primaryBarcodeField, secondaryBarcodeField);
        final IAssignProductAnswer answer = new TAssignProductAnswer(receivedData);
        logIt("", "<= fun04AssignProduct()" + " [ProductName: " + answer.getProductName() + "]", 0, Level.FINE);
        // This second trace is logged at INFO rather than FINE, so each sold product name is
        // recorded even when FINE tracing is filtered out.
        logIt("", "Sprzedaz: " + answer.getProductName(), 0, Level.INFO);
        return answer;
    }

    /**
     * Product data returned when a product is added. It has the same fields as
     * IProductAuthorizationAnswer without the session and transaction identifiers, header, footer,
     * discount and commission VAT.
     */
    interface IAssignProductAnswer {

        /**
         * This enum is separate from IProductAuthorizationAnswer.ServiceId, although both are
         * filled from the same 1/6/5 wire numbers.
         */
        enum ServiceId {

            BILL, EVOUCHER, TOPUP
        }

        String getHashCode();

        String getProductCode();

        String getProductName();

        long getOriginalAmount();

        long getAmount();

        int getCurrencyCode();

        int getVat();

        boolean isAmountEditable();

        String getPrimaryBarcode();

        String getSecondaryBarcode();

        String getInvoiceNumber();

        GregorianCalendar getInvoicePaymentDate();

        String getSubscriberId();

        String getPrepaidCode();

        String getAdditionalPrepaidData();

        ServiceId getServiceID();

        String getServiceName();

        String getBillerName();

        int getCommission();

        int getInterest();

        String[] getMarketingNotices();

        int getBarcodePatternId();

        int getComissionChargeId();

        int getBillerId();
    }

    /**
     *
     * Odpowiedź na akcję dodanie produktu
     * 
     *
     */
    private class TAssignProductAnswer implements IAssignProductAnswer {

        private final byte[] receivedData;
        private final String hashCode;
        private final String productCode;
        private final String productName;
        private final long originalAmount;
        private final long amount;
        private final int currencyCode;
        private final int vat;
        private final boolean isAmountEditable;
        private final String primaryBarcode;
        private final String secondaryBarcode;
        private final String invoiceNumber;
        private final GregorianCalendar invoicePaymentDate;
        private final String subscriberId;
        private final String prePaidCode;
        private final String additionalPrePaidData;
        private final IAssignProductAnswer.ServiceId serviceId;
        private final String serviceName;
        private final String billerName;
        private final int commission;
        private final int interest;
        private final String[] marketingNotices;
        private final int barCodePatternId;
        private final int commissionChargeId;
        private final int billerId;

        // <editor-fold defaultstate="expanded" desc="interface IAssignProductAnswer">
        TAssignProductAnswer(final byte[] receivedData) {
            // Parsing starts at offset 22 with the 12-byte hash and the 3-byte product code at
            // 34..36. Bytes 0..21 are not read. From the hash onward the layout matches
            // TProductAuthorizationAnswer moved 11 bytes earlier.
            this.receivedData = receivedData;
            this.hashCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 22, 12));
            this.productCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 34, 3));
            // The product name has a one-byte prefix at 37, so the next field starts at 38 + its
            // length. For example, a 10-character name puts the original amount's prefix at 48.
            this.productName = float2String(this.receivedData, 37, 1);
            int delta = 38 + productName.length();
            byte[] data = float2Bytes(this.receivedData, delta, 1);
            this.originalAmount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // Currency (2 bytes), VAT (1 byte) and the editable flag (1 byte) are fixed-width, as
            // in the authorization answer.
            this.currencyCode = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 2));
            delta += 2;
            this.vat = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1));
            delta++;
            this.isAmountEditable = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1)) == 0 ? false : true;
            delta++;
            this.primaryBarcode = float2String(this.receivedData, delta, 1);
            delta += 1 + primaryBarcode.length();
            this.secondaryBarcode = float2String(this.receivedData, delta, 1);
            delta += 1 + secondaryBarcode.length();
            this.invoiceNumber = float2String(this.receivedData, delta, 1);
            delta += 1 + invoiceNumber.length();
            data = float2Bytes(this.receivedData, delta, 1);
            final int paymentDate = TTools.bcdBytes2Int(data);
            // Leading zeros dropped by the int conversion are restored by padding to six digits.
            // For example, a five-digit value gains one leading '0', and 0 becomes "000000". So
            // this parser always builds a calendar and never returns a null payment date.
            String digets = new Integer(paymentDate).toString();
            while (digets.length() < 6) {
                digets = "0" + digets;
            }
            // The digits are split into year offset, month and day exactly as in
            // TProductAuthorizationAnswer, with the month reduced by one for GregorianCalendar.
            final int paymentYear = new Integer(digets.substring(0, 2)).intValue() + 2000;
            final int paymentMonth = new Integer(digets.substring(2, 4)).intValue() - 1;
            final int paymentDayOfMonth = new Integer(digets.substring(4)).intValue();
            this.invoicePaymentDate = new GregorianCalendar(paymentYear, paymentMonth, paymentDayOfMonth);
            delta += 1 + data.length;
            this.subscriberId = float2String(this.receivedData, delta, 1);
            delta += 1 + subscriberId.length();
            data = float2Bytes(this.receivedData, delta, 1);
            this.prePaidCode = TTools.bcdBytes2String(data);
            delta += 1 + data.length;
            this.additionalPrePaidData = float2String(this.receivedData, delta, 1);
            delta += 1 + additionalPrePaidData.length();
            // The service type is mapped with the same 1/6/5 rule as the authorization answer: 1
            // gives BILL, 6 gives TOPUP and anything else gives EVOUCHER.
            final int serviceTypeValue = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 2));
            switch (serviceTypeValue) {
                case 1:
                    this.serviceId = IAssignProductAnswer.ServiceId.BILL;
                    break;
                case 6:
                    this.serviceId = IAssignProductAnswer.ServiceId.TOPUP;
                    break;
                case 5:
                default:
                    this.serviceId = IAssignProductAnswer.ServiceId.EVOUCHER;
                    break;
            }
            delta += 2;
            this.serviceName = float2String(this.receivedData, delta, 1);
            delta += 1 + serviceName.length();
            this.billerName = float2String(this.receivedData, delta, 1);
            delta += 1 + billerName.length();
            // Commission is fixed at 4 bytes, and interest after it is a one-byte-prefixed
            // variable field.
            this.commission = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 4));
            delta += 4;
            data = float2Bytes(this.receivedData, delta, 1);
            this.interest = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // The marketing notices use a two-byte prefix and are split by parseMarketingNotices.
            String text = float2String(this.receivedData, delta, 2);
            marketingNotices = TBillBirdUpperCommunication.this.parseMarketingNotices(text);
            delta += 2 + text.length();
            // The three trailing ids end this layout. Unlike the authorization reply, no header or
            // footer text follows.
            data = float2Bytes(this.receivedData, delta, 1);
            this.barCodePatternId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.commissionChargeId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.billerId = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
        }

        @Override
        public String getHashCode() {
            return hashCode;
        }

        @Override
        public String getProductCode() {
            return productCode;
        }

        @Override
        public String getProductName() {
            return productName;
        }

        @Override
        public long getOriginalAmount() {
            return originalAmount;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public int getCurrencyCode() {
            return currencyCode;
        }

        @Override
        public int getVat() {
            return vat;
        }

        @Override
        public boolean isAmountEditable() {
            return isAmountEditable;
        }

        @Override
        public String getPrimaryBarcode() {
            return primaryBarcode;
        }

        @Override
        public String getSecondaryBarcode() {
            return secondaryBarcode;
        }

        @Override
        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        @Override
        public GregorianCalendar getInvoicePaymentDate() {
            return invoicePaymentDate;
        }

        @Override
        public String getSubscriberId() {
            return subscriberId;
        }

        @Override
        public String getPrepaidCode() {
            return prePaidCode;
        }

        @Override
        public String getAdditionalPrepaidData() {
            return additionalPrePaidData;
        }

        @Override
        public IAssignProductAnswer.ServiceId getServiceID() {
            return serviceId;
        }

        @Override
        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String getBillerName() {
            return billerName;
        }

        @Override
        public int getCommission() {
            return commission;
        }

        @Override
        public int getInterest() {
            return interest;
        }

        @Override
        public String[] getMarketingNotices() {
            return marketingNotices;
        }

        @Override
        public int getBarcodePatternId() {
            return barCodePatternId;
        }

        @Override
        public int getComissionChargeId() {
            return commissionChargeId;
        }

        @Override
        public int getBillerId() {
            return billerId;
        }
        // </editor-fold>
    }

    /**
     *
     * Odpowiedź na akcję przygotowanie do autoryzacji produktu prepaid
     * 
     *
     */
    private class TPreparePrepaidAuthorizationAnswer implements IPreparePrepaidAuthorizationAnswer {

        private final byte[] receivedData;
        private final String sessionKey;
        private final String printText;
        private final long amount;

        /**
         * Layout: session key at 2..17, then print text with a two-byte prefix at 18, so the
         * amount starts at 20 + the text length. For example, a 40-character text puts the
         * amount's one-byte prefix at 60.
         */
        TPreparePrepaidAuthorizationAnswer(final byte[] receivedData) {
            this.receivedData = receivedData;
            this.sessionKey = new String(TTools.subTable(this.receivedData, 2, 16));
            this.printText = float2String(this.receivedData, 18, 2);
            int delta = 20 + printText.length();
            final byte[] data = float2Bytes(this.receivedData, delta, 1);
            this.amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
        }

        // <editor-fold defaultstate="expanded" desc="interface IPreparePrepaidAuthorizationAnswer">
        @Override
        public String getPrintText() {
            return printText;
        }

        @Override
        public String getSessionKey() {
            return sessionKey;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        // </editor-fold>
    }

    /**
     * Result of the prepaid authorization. It carries the transaction identifiers, an approval
     * code, the amounts and VAT, and the texts for display, receipt and voucher.
     */
    interface IPrepaidAuthorizationAnswer {

        String getSessionKey();

        String getHashCode();

        int getTransactionId();

        int getTransactionSetId();

        int getTransactionFileId();

        GregorianCalendar getTransactionCreationDate();

        long getApprovalCode();

        long getAmount();

        long getDiscout();

        long getCommission();

        long getTotalAmount();

        int getVat();

        int getVatCommission();

        String[] getMarketingNotices();

        String getDisplayNotice();

        String getPrintText();

        String getVoucherSerialNumber();

        String getVoucherTelecod();

        GregorianCalendar getVoucherExpirationDate();
    }

    /**
     * Result of the preparation step: the session key, a text to print and an amount.
     */
    interface IPreparePrepaidAuthorizationAnswer {

        String getSessionKey();

        String getPrintText();

        long getAmount();
    }

    /**
     *
     * Odpowiedź na akcję autoryzacja produktu prepaid
     * 
     *
     */
    private class TPrepaidAuthorizationAnswer implements IPrepaidAuthorizationAnswer {

        private final byte[] receivedData;
        private final String sessionKey;
        private final String hashCode;
        private final int transactionId;
        private final int transactionSetId;
        private final int transactionFileId;
        private GregorianCalendar transactionCreationDate;
        private final long approvalCode;
        private final long amount;
        private final long discount;
        private final long commission;
        private final long totalAmount;
        private final int vat;
        private final int vatCommission;
        private final String[] marketingNotices;
        private final String displayNotice;
        private final String printText;
        private final String voucherSerialNumber;
        private final String voucherTelecod;
        private final GregorianCalendar voucherExpirationDate;

        // <editor-fold defaultstate="expanded" desc="interface IPrepaidAuthorizationAnswer">
        TPrepaidAuthorizationAnswer(final byte[] receivedData) {
            // Fixed part of the reply: session key at 2..17 and hash at 18..29, then the
            // transaction ids at 30..38 and the timestamp at 39..44. The ids and timestamp sit 12
            // bytes later than in TProductAuthorizationAnswer because the hash comes first here.
            this.receivedData = receivedData;
            this.sessionKey = new String(TTools.subTable(this.receivedData, 2, 16));
            this.hashCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 18, 12));
            this.transactionId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 30, 4));
            this.transactionSetId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 34, 3));
            this.transactionFileId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 37, 2));
            int year = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 39, 1)) + 2000;
            int month = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 40, 1));
            int dayOfMonth = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 41, 1));
            int hourOfDay = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 42, 1));
            int minute = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 43, 1));
            int second = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 44, 1));
            this.transactionCreationDate = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
            // The approval code takes the 6 bytes at 45..50, so the variable part begins at 51.
            this.approvalCode = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 45, 6));
            int delta = 51;
            // Amount and discount are one-byte-prefixed numbers, followed by the fixed 4-byte
            // commission, then the prefixed total amount.
            byte[] data = float2Bytes(this.receivedData, delta, 1);
            this.amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.discount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            this.commission = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 4));
            delta += 4;
            data = float2Bytes(this.receivedData, delta, 1);
            this.totalAmount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // VAT and commission VAT are one byte each.
            this.vat = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1));
            delta++;
            this.vatCommission = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1));
            delta++;
            // From here every text field has a two-byte prefix, so delta moves by 2 + length each
            // time. The order is marketing notices, display notice, print text, voucher serial
            // number, voucher telecode and expiration date.
            String text = float2String(this.receivedData, delta, 2);
            marketingNotices = TBillBirdUpperCommunication.this.parseMarketingNotices(text);
            delta += 2 + text.length();
            this.displayNotice = float2String(this.receivedData, delta, 2);
            delta += 2 + displayNotice.length();
            this.printText = float2String(this.receivedData, delta, 2);
            delta += 2 + printText.length();
            this.voucherSerialNumber = float2String(this.receivedData, delta, 2);
            delta += 2 + voucherSerialNumber.length();
            this.voucherTelecod = float2String(this.receivedData, delta, 2);
            delta += 2 + voucherTelecod.length();
            //Data ważności prepaida. Format dd.mm.yyyy
            final String expirationDate = float2String(this.receivedData, delta, 2);
            delta += 2 + expirationDate.length();
            // The split runs before the empty check. A well-formed dd.mm.yyyy value gives three
            // parts, which are passed to the calendar in reverse order: year, month minus one,
            // day.
            String[] dstr = TTools.strSplit(expirationDate, "[.]");
            // An empty date field silently gives a null expiration date.
            if (expirationDate.length() == 0) {
                this.voucherExpirationDate = null;
            } else { //Data ważności
                // Exactly three parts build the date. A part that is not a number makes new
                // Integer throw NumberFormatException, which escapes the constructor and therefore
                // fun23.
                if (dstr.length == 3) {
                    this.voucherExpirationDate = new GregorianCalendar(new Integer(dstr[2]).intValue(),
                            new Integer(dstr[1]).intValue() - 1, //W klasie GregorianCalendar miesiace numerowane od 0
                            new Integer(dstr[0]).intValue());
                } else {
                    // Any other part count gives a null date and a WARNING entry in the journal,
                    // and parsing does not throw.
                    this.voucherExpirationDate = null;
                    TBillBirdUpperCommunication.this.eventJournal.logEvent(Level.WARNING, "[TPrepaidAuthorizationAnswer] Błędna data ważności prepaidu przesłana przez serwer EPOS (dd.mm.yyyy): " + expirationDate);
                }
            }
        }

        @Override
        public String getSessionKey() {
            return sessionKey;
        }

        @Override
        public String getHashCode() {
            return hashCode;
        }

        @Override
        public int getTransactionId() {
            return transactionId;
        }

        @Override
        public int getTransactionSetId() {
            return transactionSetId;
        }

        @Override
        public int getTransactionFileId() {
            return transactionFileId;
        }

        @Override
        public GregorianCalendar getTransactionCreationDate() {
            return transactionCreationDate;
        }

        @Override
        public long getApprovalCode() {
            return approvalCode;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public long getDiscout() {
            return discount;
        }

        @Override
        public long getCommission() {
            return commission;
        }

        @Override
        public long getTotalAmount() {
            return totalAmount;
        }

        @Override
        public int getVat() {
            return vat;
        }

        @Override
        public int getVatCommission() {
            return vatCommission;
        }

        @Override
        public String[] getMarketingNotices() {
            return marketingNotices;
        }

        @Override
        public String getDisplayNotice() {
            return displayNotice;
        }

        @Override
        public String getPrintText() {
            return printText;
        }

        @Override
        public GregorianCalendar getVoucherExpirationDate() {
            return this.voucherExpirationDate;
        }

        @Override
        public String getVoucherSerialNumber() {
            return voucherSerialNumber;
        }

        @Override
        public String getVoucherTelecod() {
            return voucherTelecod;
        }
        // </editor-fold>
    }

    /**
     *
     * Akcja przygotowanie do autoryzacji produktu prepaid
     * 
     *
     * @param sessionKey
     * @param transactionSetId
     * @param requestData
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IPreparePrepaidAuthorizationAnswer fun27PreparePrepaidAuthorization(
            final String sessionKey, final int transactionSetId,
            final String requestData)
            throws EBillBirdCommunicationException, EBillBirdSystemException,
            EBillBirdProtocolException {

        // Sends the caller's request text for the chosen transaction set and returns the text to
        // print and the amount.
        logIt("", "=> fun27PreparePrepaidAuthorization()", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.PreparePrepaidAuthorization);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transactionSetIdField = new TBDBcdNumber(transactionSetId, 3);
        // The request text goes out up to 1024 wide with a two-byte prefix, the only field in this
        // class that uses a two-byte prefix on the request side.
        final TBDFloatString requestDataField = new TBDFloatString(requestData, 1024, 2);

        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField, transactionSetIdField,
                requestDataField);

        logIt("", "<= fun27PreparePrepaidAuthorization()", 0, Level.FINE);
        return new TPreparePrepaidAuthorizationAnswer(receivedData);
    }

    /**
     *
     * Autoryzacja produktu prepaid
     * 
     *
     * @param sessionKey
     * @param transactionSetId
     * @param returnCode
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    IPrepaidAuthorizationAnswer fun23PrepaidAuthorization(final String sessionKey,
            final int transactionSetId, final int returnCode)
            throws EBillBirdCommunicationException, EBillBirdSystemException,
            EBillBirdProtocolException {

        // Sends the set id together with a caller-supplied return code and returns the full
        // authorization result.
        logIt("", "=> fun23PrepaidAuthorization()", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.PrepaidAuthorization);
        final TBDString sessionKeyField = new TBDString(sessionKey, 16);
        final TBDBcdNumber transactionSetIdField = new TBDBcdNumber(transactionSetId, 3);
        // The return code goes out 2 wide.
        final TBDBcdNumber returnCodeField = new TBDBcdNumber(returnCode, 2);

        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField, transactionSetIdField,
                returnCodeField);

        logIt("", "<= fun23PrepaidAuthorization()", 0, Level.FINE);
        return new TPrepaidAuthorizationAnswer(receivedData);
    }

    /**
     * Result of asking for a prepaid product's entry definitions. The definitions are parsed into
     * a TBillBirdParams object.
     */
    interface IGetPrepaidProductEntriesAnswer {

        String getSessionKey();

        int getProductCode();

        TBillBirdParams getEntryDefinitions();
    }

    private class TGetPrepaidProductEntriesAnswer implements IGetPrepaidProductEntriesAnswer {

        private final byte[] receivedData;
        private final String sessionKey;
        private final int productCode;
        private final TBillBirdParams entryDefinitions;

        /**
         * Layout: session key at 2..17, product code at 18..20 (3 bytes, the width fun26 sends),
         * and the definition text with a two-byte prefix at 21. Only TBillBirdParams can raise the
         * declared EPrepaidException.
         */
        public TGetPrepaidProductEntriesAnswer(byte[] receivedData) throws EPrepaidException {
            super();
            this.receivedData = receivedData;
            this.sessionKey = new String(TTools.subTable(this.receivedData, 2, 16));
            this.productCode = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 18, 3));
            this.entryDefinitions = new TBillBirdParams(float2String(this.receivedData, 21, 2));
        }

        // <editor-fold defaultstate="expanded" desc="interface IGetPrepaidProductEntriesAnswer">
        @Override
        public String getSessionKey() {
            return sessionKey;
        }

        @Override
        public int getProductCode() {
            return productCode;
        }

        @Override
        public TBillBirdParams getEntryDefinitions() {
            return entryDefinitions;
        }
        // </editor-fold>
    }

    /**
     *
     * Akcja pobranie definicji parametrów produktu prepaid
     * 
     *
     * @param sessionKey
     * @param terminalId
     * @param cashierLogin
     * @param testMode
     * @param productCode
     * @param primaryBarcode
     * @param secondaryBarcode
     * @param inputType
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     * @throws EPrepaidException
     */
    IGetPrepaidProductEntriesAnswer fun26GetPrepaidProductEntries(final String sessionKey,
            final int terminalId, final String cashierLogin, final boolean testMode,
            final int productCode, final String primaryBarcode, final String secondaryBarcode,
            final EBarcodeInputType inputType)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException, EPrepaidException {

        logIt("", "=> fun26GetPrepaidProductEntries()", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.GetPrepaidProductEntries);
        // Unlike the other session-key requests, this one sends the session key in an 8-wide
        // field. The fields after it follow fun24's order, with the product code inserted after
        // the mode.
        final TBDString sessionKeyField = new TBDString(sessionKey, 8);
        //Login
        TBDBcdNumber terminalIdField = new TBDBcdNumber(terminalId, 1);
        TBDString cashierLoginField = new TBDString(cashierLogin, 4);
        final TBDBcdNumber testModeField = new TBDBcdNumber((testMode) ? 0 : 1, 1); //0 - tryb testowy, 1 - produkcyjny

        // The product code goes out 3 wide, matching the 3 bytes the answer reads back at offset
        // 18.
        final TBDBcdNumber productCodeField = new TBDBcdNumber(productCode, 3);
        final TBDFloatString primaryBarcodeField = new TBDFloatString(primaryBarcode, 128, 1);
        final TBDFloatString secondaryBarcodeField = new TBDFloatString(secondaryBarcode, 128, 1);
        //Domyślnie IT_MSR
        int inputTypeCode = 10;
        // The input-type codes are the same as in fun24: keyboard 1, MSR 10 and barcode reader
        // 100.
        switch (inputType) {
            case IT_KEYBOARD:
                inputTypeCode = 1;
                break;
            case IT_BARCODE_READER:
                inputTypeCode = 100;
                break;
            case IT_MSR:
                inputTypeCode = 10;
        }
        final TBDBcdNumber inputTypeField = new TBDBcdNumber(inputTypeCode, 2);

        final byte[] receivedData = sendAndReceive(messageType, sessionKeyField, terminalIdField, cashierLoginField,
                testModeField, productCodeField, primaryBarcodeField, secondaryBarcodeField, inputTypeField);

        logIt("", "<= fun26GetPrepaidProductEntries()", 0, Level.FINE);
        // TBillBirdParams is built inside the answer constructor, so an EPrepaidException raised
        // there reaches the caller from this line.
        return new TGetPrepaidProductEntriesAnswer(receivedData);
    }

    /**
     * Details of a cancelled transaction. It has both a creation time and a removal time, and no
     * session key.
     */
    interface ITransactionFastRemoveAnswer {

        int getTransactionId();

        int getTransactionSetId();

        int getTransactionFileId();

        GregorianCalendar getTransactionCreationDate();

        GregorianCalendar getTransactionRemoveDate();

        String getHashCode();

        String getProductCode();

        String getProductName();

        long getOriginalAmount();

        long getAmount();

        int getCurrencyCode();

        int getVat();

        String getServiceName();

        String getBillerName();

        int getCommission();

        int getInterest();
    }

    /**
     *
     * Odpowiedź na anulowanie ostatniej transakcji
     * 
     *
     */
    private class TTransactionFastRemoveAnswer implements ITransactionFastRemoveAnswer {

        private final byte[] receivedData;
        private final int transactionId;
        private final int transactionSetId;
        private final int transactionFileId;
        private final GregorianCalendar transactionCreationDate;
        private final GregorianCalendar transactionRemoveDate;
        private final String hashCode;
        private final String productCode;
        private final String productName;
        private final long originalAmount;
        private final long amount;
        private final int currencyCode;
        private final int vat;
        private final String serviceName;
        private final String billerName;
        private final int commission;
        private final int interest;

        // <editor-fold defaultstate="expanded" desc="interface ITransactionFastRemoveAnswer">
        TTransactionFastRemoveAnswer(final byte[] receivedData) {
            // Unlike the other answers, this reply has no session key. The ids start at offset 2:
            // transaction id at 2..5, set id at 6..8 and file id at 9..10, then creation time at
            // 11..16.
            this.receivedData = receivedData;
            this.transactionId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 2, 4));
            this.transactionSetId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 6, 3));
            this.transactionFileId = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 9, 2));
            int year = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 11, 1)) + 2000;
            int month = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 12, 1));
            int dayOfMonth = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 13, 1));
            int hourOfDay = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 14, 1));
            int minute = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 15, 1));
            int second = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 16, 1));
            this.transactionCreationDate = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
            // The removal timestamp at 17..22 reuses the same local variables, so it follows the
            // same +2000 year and month-1 rules as the creation time.
            year = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 17, 1)) + 2000;
            month = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 18, 1));
            dayOfMonth = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 19, 1));
            hourOfDay = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 20, 1));
            minute = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 21, 1));
            second = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, 22, 1));
            this.transactionRemoveDate = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
            // The hash is at 23..34 and the product code at 35..37, both read as digit strings.
            this.hashCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 23, 12));
            this.productCode = TTools.bcdBytes2String(TTools.subTable(this.receivedData, 35, 3));
            // The product name has a one-byte prefix at 38, so the next field starts at 39 + its
            // length. For example, an 8-character name puts the original amount at 47.
            this.productName = float2String(this.receivedData, 38, 1);
            int delta = 39 + productName.length();
            byte[] data = float2Bytes(this.receivedData, delta, 1);
            this.originalAmount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            data = float2Bytes(this.receivedData, delta, 1);
            this.amount = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
            // After currency (2 bytes) and VAT (1 byte), this layout goes straight to the service
            // and biller names. It has no editable flag, barcodes or invoice fields.
            this.currencyCode = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 2));
            delta += 2;
            this.vat = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 1));
            delta++;
            this.serviceName = float2String(this.receivedData, delta, 1);
            delta += 1 + serviceName.length();
            this.billerName = float2String(this.receivedData, delta, 1);
            delta += 1 + billerName.length();
            this.commission = TTools.bcdBytes2Int(TTools.subTable(this.receivedData, delta, 4));
            delta += 4;
            data = float2Bytes(this.receivedData, delta, 1);
            this.interest = TTools.bcdBytes2Int(data);
            delta += 1 + data.length;
        }

        @Override
        public int getTransactionId() {
            return transactionId;
        }

        @Override
        public int getTransactionSetId() {
            return transactionSetId;
        }

        @Override
        public int getTransactionFileId() {
            return transactionFileId;
        }

        @Override
        public GregorianCalendar getTransactionCreationDate() {
            return transactionCreationDate;
        }

        @Override
        public GregorianCalendar getTransactionRemoveDate() {
            return transactionRemoveDate;
        }

        @Override
        public String getHashCode() {
            return hashCode;
        }

        @Override
        public String getProductCode() {
            return productCode;
        }

        @Override
        public String getProductName() {
            return productName;
        }

        @Override
        public long getOriginalAmount() {
            return originalAmount;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public int getCurrencyCode() {
            return currencyCode;
        }

        @Override
        public int getVat() {
            return vat;
        }

        @Override
        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String getBillerName() {
            return billerName;
        }

        @Override
        public int getCommission() {
            return commission;
        }

        @Override
        public int getInterest() {
            return interest;
        }
        // </editor-fold>
    }

    /**
     *
     * Anulowanie ostatniej transakcji
     * 
     *
     * @param posNumber
     * @param terminalId
     * @param cashierLogin
     * @param testMode
     * @param flag
     * @return
     *
     * @throws EBillBirdCommunicationException
     * @throws EBillBirdSystemException
     * @throws EBillBirdProtocolException
     */
    ITransactionFastRemoveAnswer fun29TransactionFastRemove(final String posNumber,
            final int terminalId, final String cashierLogin, final boolean testMode,
            final int flag)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // The flag parameter is logged under the label TransactionId and is sent in the
        // transaction-id field below.
        logIt("", "=> fun29TransactionFastRemove(PosNumber: " + posNumber + ", TID: " + terminalId + ", CashierLogin: " + cashierLogin + ", TestMode: " + testMode + ", TransactionId: " + flag + ")", 0, Level.FINE);
        final TBDMessageType messageType = new TBDMessageType(PacketType.FastRemoveTransaction);
        final TBDString posNumberField = new TBDString(posNumber, 8);
        //Login
        TBDBcdNumber terminalIdField = new TBDBcdNumber(terminalId, 1);
        // The terminal id and login go out with the same widths as in fun01Login.
        TBDString cashierLoginField = new TBDString(cashierLogin, 4);
        // 0 - tryb testowy, 30 - produkcyjny
        final TBDBcdNumber testModeField = new TBDBcdNumber((testMode) ? 0 : 30, 1);

        // The flag goes out 4 wide, the width used for transaction ids elsewhere.
        final TBDBcdNumber transactionIdField = new TBDBcdNumber(flag, 4);
        // The POS number is sent twice, as the first and the last field of the request, both times
        // 8 wide.
        final TBDString posNumberField2 = new TBDString(posNumber, 8);

        final byte[] receivedData = sendAndReceive(messageType, posNumberField, terminalIdField,
                cashierLoginField, testModeField, transactionIdField, posNumberField2);
        logIt("", "<= fun29TransactionFastRemove()", 0, Level.FINE);
        // The reply layout has no session key, so nothing ties the answer to the current login
        // apart from the ids it contains.
        return new TTransactionFastRemoveAnswer(receivedData);
    }

    /**
     *
     * Rozbiór notek marketingowych
     * 
     *
     * @param data
     * @return
     */
    private String[] parseMarketingNotices(final String data) {
        // Splits a text into the values of its TEXT= entries, in the order they appear. Marketing
        // notices, header lines and footer lines all go through this method.
        ArrayList<String> notices = new ArrayList<String>();
        int p = -1;
        while (true) {
            // Searching from p + 1 visits each TEXT= occurrence exactly once. The first search
            // starts at index 0 because p begins at -1.
            p = data.indexOf("TEXT=", p + 1);
            if (p == -1) {
                break;
            }
            final String subdata = data.substring(p);
            // Each entry ends where the next TEXT= begins, which is searched from index 1 so the
            // current match is skipped, or at the end of the text.
            int min = subdata.indexOf("TEXT=", 1);
            if (min == -1) {
                min = subdata.length();
            }
            // substring(6) skips the five characters of "TEXT=" and one more. For example,
            // TEXT="abc";TEXT="de"; gives the slice abc"; first and de"; second.
            String notice = subdata.substring(6, min);
            // Trailing semicolons and quotes are stripped in any order until another character is
            // reached. In the example, abc"; becomes abc and de"; becomes de. A value made only of
            // those characters becomes an empty string, and it is still added.
            while (notice.length() != 0) {
                if (notice.endsWith(";")) {
                    notice = notice.substring(0, notice.length() - 1);
                } else if (notice.endsWith("\"")) {
                    notice = notice.substring(0, notice.length() - 1);
                } else {
                    break;
                }
            }
            notices.add(notice);
        }
        // The list is copied into an array. Input without TEXT= gives a zero-length array, never
        // null.
        String[] result = new String[notices.size()];
        for (int i = 0; i < notices.size(); i++) {
            result[i] = notices.get(i);
        }
        return result;
    }

    /**
     * Only the level and the message reach the journal; pkey and num are ignored.
     */
    private void logIt(final String pkey, final String pvalue, final int num,
            final java.util.logging.Level logLevel) {
        eventJournal.logEvent(logLevel, pvalue);
    }

    /**
     * The same journal goes to the superclass and into this class's own field, so the traces of
     * both layers end up in one journal.
     */
    TBillBirdUpperCommunication(final ISIngleSectionConfigParams billbirdParams, final IEventJournal eventJournal) {
        super(billbirdParams, eventJournal);
        this.eventJournal = eventJournal;
    }
}
