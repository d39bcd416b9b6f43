/*
 * Connects the POS application to the self-service terminal protocol, in both directions.
 * handelMessage receives each incoming message and runs it on a new thread. There it is routed by
 * type to a handler that calls IPOSHTSCApplication and always sends exactly one reply through the
 * engine, built with the same type. handelMessageRequest goes the other way: it sends a
 * MESSAGE_REQUEST with a random id and, when an answer is expected, polls messageResponseMap until
 * processMessageResponse stores a MESSAGE_RESPONSE with that id. The map is shared across the
 * handler threads and the waiting caller, and each TR_START clears it.
 */
package pl.com.galnolix.poshtsc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Random;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 *
 * HTSCUI protokoł.
 *
 */
public class TPosHTSCProtocol {

    /**
     * Version string reported to the peer in the reply to an API_VERSION message; it is separate
     * from the POS version, which processVersion takes from the application.
     */
    private final String API_VERSION = "1.17";

    /**
     * Journal used only to record unrecognised message types; replies and handler results are not
     * logged here.
     */
    private final IEventJournal log;
    /**
     * Application callbacks that carry out each request (transactions, payments, login, search).
     * Their checked EPOSHTSCApplication failures become ERROR replies in the handlers that catch
     * them.
     */
    private final IPOSHTSCApplication posApplication;
    /**
     * Outbound channel: every reply and request goes through engine.sendMessage. The engine also
     * holds the customer and cashier language that TR_START and SEND_CONFIG set.
     */
    private final TPosHTSCEngine engine;

    /**
     * Answers to outgoing message requests, keyed by message id. Handler threads put entries here
     * in processMessageResponse, and a thread blocked in handelMessageRequest reads and removes
     * them. Because these are different threads, a concurrent map is used.
     */
    private volatile Map<Integer, TPosHTSCMessage> messageResponseMap = new ConcurrentHashMap<>();

    /**
     * Package-private, so instances are created next to the engine that they send through. All
     * three collaborators are stored as given.
     */
    TPosHTSCProtocol(IEventJournal log, IPOSHTSCApplication _posApplication, TPosHTSCEngine _engine) {
        this.log = log;
        posApplication = _posApplication;
        this.engine = _engine;
    }

    /**
     * Returns at once: the message is handled on a thread of its own. Handlers for different
     * messages can therefore overlap, and their replies may go out in a different order from the
     * one in which the messages arrived. This lets a MESSAGE_RESPONSE be stored even while another
     * thread is still blocked waiting for it.
     */
    public void handelMessage(TPosHTSCMessage _message
    ) {

        Runnable THMessage = new Runnable() {

            @Override
            public void run() {
                switch (_message.getType()) {
                    case STATUS:
                        processStatus(_message);
                        break;
                    case TR_START:
                        processTrStart(_message);
                        break;
                    case TR_END:
                        processTrEnd(_message);
                        break;
                    case TR_CANCEL:
                        processTrCancel(_message);
                        break;
                    case TR_ADD_ITEM:
                        processTrAddItem(_message);
                        break;
                    case TR_REMOVE_ITEM:
                        processTrRemoveItem(_message);
                        break;
                    case TR_ADD_LOYALTY:
                        processTrAddLoyalty(_message);
                        break;
                    case ITEM_SEARCH:
                        processItemSearch(_message);
                        break;
                    case COMMIT_PAYMENT:
                        processCommitPayment(_message);
                        break;
                    case CASHIER_MENU_LIST:
                        processCashierMenuList(_message);
                        break;
                    case PING:
                        processPing(_message);
                        break;
                    case TR_ADD_BAGS:
                        processTrAddBags(_message);
                        break;
                    case SEND_CONFIG:
                        processSendConfig(_message);
                        break;
                    case CASHIER_MENU_SELECTION:
                        processCashierMenuSelection(_message);
                        break;
                    case MESSAGE_RESPONSE:
                        processMessageResponse(_message);
                        break;
                    case CANCEL_PAYMENT:
                        processCancelPayment(_message);
                        break;
                    case LOGIN:
                        processLogin(_message);
                        break;
                    case LOGOUT:
                        processLogout(_message);
                        break;
                    case SHUTDOWN_POS:
                        processShutdownPos(_message);
                        break;
                    case API_VERSION:
                        processAPIVersion(_message);
                        break;
                    case VERSION:
                        processVersion(_message);
                        break;
                    case TR_ADD_NIP:
                        processTrAddNIP(_message);
                        break;
                    // An unrecognised type still gets an ERROR reply, so the peer is never left
                    // without an answer. It is also logged as SEVERE.
                    default:
                        processUnknown(_message);
                        log.logEvent(Level.SEVERE, "Nierozpoznana wiadomość.");
                        break;
                }
            }
        };

        // A new, unpooled thread is started for every message. The message type in the thread name
        // identifies the handler in thread dumps.
        new Thread(THMessage, "TPosHTSCProtocol - handelMessage: " + _message.getType().toString()).start();
    }

    /**
     * Shows a prompt or question on the peer's side. If inputType is None it only sends and
     * returns null. For any other input type it blocks the calling thread until the matching
     * answer arrives, or until the listener asks to stop, and returns the answer converted
     * according to inputType.
     */
    public Object handelMessageRequest(TPosHTSCData.ENUM_TYPE type,
            TPosHTSCData.ENUM_INPUTTYPE inputType,
            TPosHTSCData.ENUM_RECIEVER reciever,
            String text,
            String questionList,
            boolean cancellable,
            ICardPaymentVisualEditorListener.IVEShouldBreakListener listener
    ) {
        // nextInt(9000) yields 0..8999, so ids fall in 1000..9999; for example, a draw of 42 gives
        // id 1042. The id is the only link between this request and the MESSAGE_RESPONSE that
        // answers it.
        int messageId = (new Random().nextInt(9000) + 1000);

        Object result = null;

        TPosHTSCMessage message = new TPosHTSCMessage(TPosHTSCData.DATA_TYPE.MESSAGE_REQUEST);

        message.putMessage(TPosHTSCData.MESSAGE_FIELD.type, type.getValue());
        message.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, inputType.getValue());
        message.putMessage(TPosHTSCData.MESSAGE_FIELD.message, text);

        // The question list is optional and is left out of the message entirely when null. Every
        // other field is always set.
        if (questionList != null) {
            message.putMessage(TPosHTSCData.MESSAGE_FIELD.question_list, questionList);
        }
        message.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, reciever.getValue());
        message.putMessage(TPosHTSCData.MESSAGE_FIELD.message_id, messageId);
        message.putMessage(TPosHTSCData.MESSAGE_FIELD.cancellable, cancellable);

        // Sent before waiting begins. An answer that arrives before the loop's first poll is still
        // found, because processMessageResponse keeps it in the map.
        engine.sendMessage(message);

        // None means no answer is expected, so nothing is waited for and the result is null.
        if (inputType != TPosHTSCData.ENUM_INPUTTYPE.None) {
            // Oczekiwanie na odpowiedź o danym identyfikatorze lub przerwanie przez listener
            while (true) {

                // The listener is checked before every poll. Breaking here returns null. With a
                // null listener the loop only ends when an answer with this id arrives.
                if (listener != null && listener.shouldBreak()) {
                    break;
                }

                TPosHTSCMessage answer = messageResponseMap.get(messageId);

                if (answer == null) {
                    // Polling every 250 ms means an answer can take up to about a quarter second
                    // longer to be noticed than it took to arrive.
                    TTools.sleep(250);
                    continue;
                }

                // Removed as soon as it is found, so an answered id does not stay in the map.
                messageResponseMap.remove(messageId);

                // The Java type of the result depends on inputType. Int and List are read with
                // getDataInt from different answer fields, and Bool with getDataBool. Double is
                // returned as the raw string and is not parsed. Date and DateRange both read the
                // answer_string field, the same field as String. Callers must cast and parse to
                // match.
                switch (inputType) {
                    case Int:
                        result = answer.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_int);
                        break;
                    case List:
                        result = answer.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_list);
                        break;
                    case Bool:
                        result = answer.getDataBool(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_bool);
                        break;
                    case Double:
                        result = answer.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_double);
                        break;
                    case String:
                        result = answer.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_string);
                        break;
                    case Date:
                        result = answer.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_string);
                        break;
                    case DateRange:
                        result = answer.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.answer_string);
                        break;
                }
                break;
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Sends a PING carrying an OK result. Nothing waits for a reply; any incoming PING is handled
     * separately by processPing.
     */
    public void sendPing() {
        TPosHTSCMessage message = new TPosHTSCMessage(TPosHTSCData.DATA_TYPE.PING);

        message.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(message);
    }

    /**
     * Jeżeli z jakiegoś powodu transakcja została przypadkowo pozostawiona na
     * ekranie to HR przysyła wiadomość o takim stanie.
     * Otrzymywane Dane: [requestFieldBrak] Wysyłane Dane: [requestFieldResult]
     */
    private void processStatus(TPosHTSCMessage message) {
        // Replies with the receipt as it currently stands in the application, so the peer can
        // restore a transaction left open on screen.
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        IPOSHTSCApplication.HTSCReceipt receipt = posApplication.transactionStatus();

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        response.putTransactionData(receipt);

        engine.sendMessage(response);

    }

    /**
     * Wysyłane przez HRService kiedy zostanie dodany pierwszy towar, opłata z
     * tytułu sprzedaży opakowań lub zaprogramowany przycisk w sektorze.
     * Otrzymywane Dane: [dataFieldData] - język klienta Wysyłane Dane:
     * [requestFieldResult]
     */
    private void processTrStart(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            // The transaction is started before the language is set. If transactionStart throws,
            // the customer language stays as it was and an ERROR reply carries the exception text.
            IPOSHTSCApplication.HTSCReceipt receipt = posApplication.transactionStart();

            // Only the exact, case-sensitive value "en" selects English. For example, "EN" or "pl"
            // both select Polish.
            if (!message.getDataString(TPosHTSCData.DATA_FIELD.data).equals("en")) {
                engine.setCustomerLanguage(TPosHTSCEngine.HTSCUILanguage.POLISH);
            } else {
                engine.setCustomerLanguage(TPosHTSCEngine.HTSCUILanguage.ENGLISH);
            }

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            response.putTransactionData(receipt);

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);

        // Cleared after the reply is sent. Any answers still stored from earlier message requests
        // are discarded when a new transaction starts.
        messageResponseMap.clear();
    }

    /**
     * Wysyłane przez HRService kiedy transakcja jest zakończona.
     * Otrzymywane Dane: [requestFieldBrak] Wysyłane Dane: [requestFieldResult]
     */
    private void processTrEnd(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        IPOSHTSCApplication.HTSCReceipt receipt = posApplication.transactionEnd();

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        response.putTransactionData(receipt);

        engine.sendMessage(response);

    }

    /**
     * Wysyłane przez HRService kiedy zostanie anulowana cała transakcja.
     * Otrzymywane Dane: [requestFieldBrak] Wysyłane Dane: [requestFieldResult]
     */
    private void processTrCancel(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());
        try {
            // The flag is passed as false here. The OK or ERROR result depends only on whether the
            // call throws.
            posApplication.transactionCancel(false);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);

    }

    /**
     * Wysyłane przez HRService oraz skaner kiedy zostanie dodana pozycja.
     * Otrzymywane Dane: [dataFieldBarcode , dataFieldQuantity, dataFieldWeight,
     * dataFieldPrice] Wysyłane Dane: [requestFieldResult, dataFieldProduct]
     */
    private void processTrAddItem(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {
            // All four values are read as strings from the nested data object and passed to the
            // application unparsed. Interpreting quantity, weight and price is left to
            // transactionAddProduct.
            String barcode = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PRODUCT_FIELD.barcode);
            String quantity = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PRODUCT_FIELD.quantity);
            String weight = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PRODUCT_FIELD.weight);
            String price = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PRODUCT_FIELD.price);

            IPOSHTSCApplication.HTSCProduct product = posApplication.transactionAddProduct(barcode, quantity, weight, price);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            response.putData(product);

        } catch (EPOSHTSCApplication ex) {
            // On failure this handler fills the full message block: type 0, input type 0, receiver
            // 0 and the exception text. Other handlers, such as TR_REMOVE_ITEM, send only the
            // text. The same layout is used for COMMIT_PAYMENT and TR_ADD_BAGS.
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HRService kiedy zostanie skasowana pozycja.
     * Otrzymywane Dane: [dataFieldData] Wysyłane Dane: [requestFieldResult]
     */
    private void processTrRemoveItem(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            // The item to remove is identified only by the raw data string, which is passed
            // through unchanged.
            String data = message.getDataString(TPosHTSCData.DATA_FIELD.data);

            posApplication.transactionRemoveProduct(data);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HRService kiedy na początku transakcji, zostanie
     * przyłożone do czytnika kodu kreskowgo karta lojalnościowa lub kiedy
     * zostanie wybrany kontrahent (z listy kontrahentów).
     * Otrzymywane Dane: [dataFieldData] Wysyłane Dane: [requestFieldResult]
     */
    private void processTrAddLoyalty(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {
            String loyaltyData = message.getDataString(TPosHTSCData.DATA_FIELD.data);

            IPOSHTSCApplication.HTSCCustomer customer = posApplication.transactionAddLoyalty(loyaltyData);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            // Only the customer's name goes back in the data field. No other customer details are
            // sent.
            response.putData(TPosHTSCData.DATA_FIELD.data, customer.getName());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HRService podczas wyszukiwania towaru na liście.
     * Otrzymywane Dane: [dataFieldData] Wysyłane Dane: [dataFieldProduct]
     */
    private void processItemSearch(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        // The data string is split on ';' into text, group and limit at word indexes 0, 1 and 2.
        // For example, "milk;5;20" searches for "milk" in group "5" with limit 20. The limit is
        // parsed with 0 given as TTools.parseInt's second argument.
        String searchText = TTools.selectWord(message.getDataString(TPosHTSCData.DATA_FIELD.data), 0, ";", null);
        String searchGroup = TTools.selectWord(message.getDataString(TPosHTSCData.DATA_FIELD.data), 1, ";", null);
        int searchLimit = TTools.parseInt(TTools.selectWord(message.getDataString(TPosHTSCData.DATA_FIELD.data), 2, ";", null), 0);

        // This handler has no try block, and the reply is always marked OK once the product list
        // has been added.
        response.putProducts(posApplication.productSearch(searchText, searchLimit, searchGroup));
        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);
    }

    /**
     * Przesyłane przez HR kiedy w sektorze zostanie naciśnięty klawisz PRZYJĘTE
     * (PŁATNOŚĆ ZAKOŃCZONA). Otrzymywane Dane: [dataFieldData] - payment_id,
     * payment_number, payment_amount, paid_amount Wysyłane Dane:
     * [dataFieldPayment, requestFieldResult]
     */
    private void processCommitPayment(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            int paymentId = message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PAYMENT_FIELD.payment_id);
            int paymentNumber = message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PAYMENT_FIELD.payment_number);
            // Amounts arrive as integers and are passed to the application as decimal strings with
            // no scaling. For example, 1250 becomes "1250". Payment id and number stay as int.
            String paymentAmount = Integer.toString(message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PAYMENT_FIELD.payment_amount));
            String paidAmount = Integer.toString(message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.PAYMENT_FIELD.paid_amount));

            // The payment details the application returns are added before the OK result. If
            // commitPayment throws, neither is set and the ERROR block is sent instead.
            response.putPayment(posApplication.commitPayment(paymentId, paymentNumber, paymentAmount, paidAmount));
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(response);

    }

    /**
     * Wysyłane przez HRService po wciśnięciu żywego przycisku menu.
     * Otrzymywane Dane: [requestFieldBrak] Wysyłane Dane:
     * [dataFieldCashierMenu]
     */
    private void processCashierMenuList(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        String[] cashierMenuList = posApplication.getCashierMenuList();

        // Menu entries are joined into one ';'-separated string. For example, {"A", "B"} becomes
        // "A;B", the same separator that item search splits on.
        response.putData(TPosHTSCData.DATA_FIELD.data, TTools.strJoinSeparated(";", cashierMenuList));
        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HRService co czas ustawiony w konfiguracji HRService.
     * Otrzymywane Dane: [requestFieldBrak] Wysyłane Dane:
     * [requestFieldResult]
     */
    private void processPing(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);
    }

    /**
     * Przesyłane przez HR kiedy w sektorze zostanie naciśnięty klawisz DODAJ
     * TORBY. Otrzymywane Dane: [dataFieldData] - bag1, bag2, bag3 Wysyłane
     * Dane: [dataFieldBags, requestFieldResult]
     */
    private void processTrAddBags(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            // Each of the three bag counts is read as an int and passed on as its decimal string.
            // For example, 2 becomes "2".
            String bag1 = Integer.toString(message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.BAG_FIELD.bag1));
            String bag2 = Integer.toString(message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.BAG_FIELD.bag2));
            String bag3 = Integer.toString(message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.BAG_FIELD.bag3));

            response.putBags(posApplication.transactionAddBags(bag1, bag2, bag3));
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HR przy uruchomieniu HRService. Otrzymywane Dane: [data]
     * Wysyłane Dane: [requestFieldResult]
     */
    private void processSendConfig(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        // Sets the cashier language with the same rule as the customer language in TR_START. Only
        // an exact "en" gives English; anything else gives Polish.
        if (!message.getDataString(TPosHTSCData.DATA_FIELD.data).equals("en")) {
            engine.setCashierLanguage(TPosHTSCEngine.HTSCUILanguage.POLISH);
        } else {
            engine.setCashierLanguage(TPosHTSCEngine.HTSCUILanguage.ENGLISH);
        }

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);
    }

    /**
     * Wysyłane przez HRService podczas przerwy w transakcji, kiedy naciśnięty
     * zostanie klawisz na menu kasjera. Otrzymywane Dane: [dataFieldData]
     * Wysyłane Dane: [requestFieldResult]
     */
    private void processCashierMenuSelection(TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            String selection = message.getDataString(TPosHTSCData.DATA_FIELD.data);

            // The selection string is passed to the application unchanged. The reply reports only
            // whether that call threw.
            posApplication.processCashierMenuSelection(selection);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);
    }

    /**
     * Stores an answer to a request sent by handelMessageRequest, under the message_id it carries.
     * A later answer with the same id replaces the earlier one. An answer that no request is
     * waiting for stays in the map until the next TR_START clears it.
     */
    private void processMessageResponse(TPosHTSCMessage message) {
        int messageId = message.getDataInt(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.MESSAGE_FIELD.message_id);

        messageResponseMap.put(messageId, message);

        // The acknowledgement is built as a MESSAGE_REQUEST, not with the incoming type, and sets
        // the request_respose field instead of request_result, unlike every other handler.
        TPosHTSCMessage response = new TPosHTSCMessage(TPosHTSCData.DATA_TYPE.MESSAGE_REQUEST);
        response.putData(TPosHTSCData.DATA_FIELD.request_respose, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);
    }

    private void processCancelPayment(TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {
            // Cancels the payments through the application. A failure is reported as ERROR with
            // the exception text.
            posApplication.paymentsCancel();

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
        }

        engine.sendMessage(response);

    }

    private void processLogin(TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {
            // Login and password come from separate fields of the nested data object and go
            // straight to the application.
            String login = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.LOGIN_FIELD.login);
            String password = message.getDataString(TPosHTSCData.DATA_FIELD.data, TPosHTSCData.LOGIN_FIELD.password);

            posApplication.login(login, password);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
            // Login failures use receiver 1, while every other handler that fills the receiver
            // field sets 0.
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, 1);
        }

        engine.sendMessage(response);
    }

    private void processLogout(TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        // Logout has no failure path here, so the reply is always OK.
        posApplication.logout();

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(response);

    }

    private void processShutdownPos(
            TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {
            // The OK reply is only sent after shutdownPos returns. If it throws, the peer gets
            // ERROR with the exception text.
            posApplication.shutdownPos();

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());

        }

        engine.sendMessage(response);

    }

    private void processAPIVersion(
            TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        // Reports the fixed API_VERSION constant, not a value from the application.
        response.putData(TPosHTSCData.DATA_FIELD.data, API_VERSION);

        engine.sendMessage(response);

    }

    private void processVersion(
            TPosHTSCMessage message
    ) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        // The POS version comes from the application each time the request arrives.
        response.putData(TPosHTSCData.DATA_FIELD.data, posApplication.getPosVersion());

        engine.sendMessage(response);

    }

    /**
     * Przesyłane przez HR kiedy w sektorze zostanie wybrana opcja dodaj
     * NIP. Otrzymywane Dane: [dataFieldData] - nip Wysyłane Dane:
     * [requestFieldResult]
     */
    private void processTrAddNIP(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        try {

            String nip = message.getDataString(TPosHTSCData.DATA_FIELD.data);

            // The NIP string is passed to the application unchanged. On failure the message block
            // below is filled.
            posApplication.processAddNIP(nip);

            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        } catch (EPOSHTSCApplication ex) {
            response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            // Type 1 here, while other handlers that fill the full message block use type 0.
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.type, 1);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.input_type, 0);
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.message, ex.getMessage());
            response.putMessage(TPosHTSCData.MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(response);
    }

    /**
     * Echoes the unrecognised type back with an ERROR result and no other data. The SEVERE log
     * entry is written by the caller after this reply is sent.
     */
    private void processUnknown(TPosHTSCMessage message) {
        TPosHTSCMessage response = new TPosHTSCMessage(message.getType());

        response.putData(TPosHTSCData.DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());

        engine.sendMessage(response);
    }
}
