/*
 * Reports receipt state as one JSON object per line instead of printed text. Most receipt events
 * rebuild the whole receipt, tagged with a status word, through encodeAndSendReceiptToJSON. Shift
 * events keep the current cashier login, and notifyMessage keeps a pending message; both go into
 * the next JSON built, and the message is cleared after every build attempt. sendText does not
 * write anything itself but queues the string on a TMessageThread, with this object added as its
 * listener in the constructor. dispose stops that thread before calling the subclass's
 * closeConnection.
 */
package pl.com.galnolix.cashierevents;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TMessageThread;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Bazowa klasa obsługi zdarzeń ze sprzedaży z pełnymi danymi
 *
 */
public abstract class AEventListenerFullData implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

    /**
     * In this class it is written to only when queuing fails in sendText.
     */
    protected IEventJournal locLog=null;    // rejestrator zdarzeń
    protected final TTools.PlCharSet cfgCharSet; // Zestaw znaków
    /**
     * Sent as "pos" in every JSON.
     */
    protected String locSerialNo = "";  // identyfikator kasy 
    /**
     * Set by shift and service-shift opens and reopen, emptied by closes and suspension, and sent
     * as "kasjer". A JSON built while the shift is suspended therefore has an empty cashier.
     */
    protected String locCashierLogin = ""; // identyfikator kasjera
    /**
     * Emptied in the finally block of every JSON build, so one message goes out with at most one
     * JSON.
     */
    protected String locMessage = "";  // komunikat dla pos
    protected final boolean cfgSendMessages; // wysyłka komunikatów 

    /**
     * Sits between sendText and delivery. Text reaches the output only through this thread, never
     * directly from the event call.
     */
    protected final TMessageThread<String> mthrd = new TMessageThread<>(300);

    AEventListenerFullData(ISIngleSectionConfigParams cfg, String localPosNo, IEventJournal eventLog) throws ECashierEventsException {
        this.locSerialNo = localPosNo;
        // The supplied journal is wrapped under type "CET" rather than used as is.
        this.locLog = EventJournalFactory.createTypeDependentEventJournal("CET", eventLog);
        cfgCharSet = TTools.getCharSet(cfg.readParamAsStringWithDefault("CharSet", "ASCII"));
        cfgSendMessages = cfg.readParamAsBooleanWithDefault("SendMessages", false);
        // Registers this object as the thread's listener, so queued strings come back through the
        // IMessageThreadListener side of this class.
        mthrd.addListener(this);
    }

    /**
     * Builds a full snapshot of the receipt on each call, not a delta. Repeated events therefore
     * resend every line with the current totals.
     */
    private void encodeAndSendReceiptToJSON(String status, ICashierEventsReceipt receipt) {
        String jsonString;

        try {
            JSONObject json = new JSONObject();
            json.put("pos", locSerialNo);
            json.put("kasjer", locCashierLogin);
            json.put("idtransakcji", receipt.getReceiptId());

            JSONObject jsonCustomer = new JSONObject();
            ICustomer customer = receipt.getCustomer();
            // The "klient" object is added only when the receipt has a customer. The card number
            // comes from the receipt, not from the customer.
            if (customer != null) {
                jsonCustomer.put("nazwa", customer.getName());
                jsonCustomer.put("karta", receipt.getCustomerCard());
                json.put("klient", jsonCustomer);
            }

            json.put("status", status);
            // Totals are sent as two-decimal strings, not as JSON numbers.
            json.put("wartoscporabacie", receipt.getTotalBrutto().toStringFormatted("0.00"));
            json.put("wartoscrabatu", receipt.getTotalValueDiscounted().toStringFormatted("0.00"));
            ICashierEventsReceiptItem[] items = receipt.getItems();
            // Counts every entry from getItems, returned lines included.
            json.put("ilosclinii", items.length);

            JSONArray jsonArray = new JSONArray();
            INumber sumaIlosci = TNumbersFactory.ZERO;

            for (int i = 0; i < items.length; i++) {
                JSONObject jsonLine= new JSONObject();
                jsonLine.put("towarid", items[i].getProductExternalId());
                jsonLine.put("kodtowaru", items[i].getBarcode());
                jsonLine.put("nazwatowaru", items[i].getName());
                // Each item's unit and product group are dereferenced without checks. A null makes
                // this throw, and the catch below then drops the whole JSON.
                jsonLine.put("jmid", items[i].getUnitName().getExternalId());
                jsonLine.put("jmnazwa", items[i].getUnitName().getName());
                jsonLine.put("asid", items[i].getProductGroup().getExternalId());
                jsonLine.put("asnazwa", items[i].getProductGroup().getName());
                jsonLine.put("ilosc", items[i].getQuantity().toStringFormatted("0.000"));
                jsonLine.put("cena", items[i].getPrice().toStringFormatted("0.00"));
                // Unlike ilosc and cena, wartosc is put as the INumber object itself, so its JSON
                // form depends on how org.json renders that object.
                jsonLine.put("wartosc", items[i].getValue());

                // Descriptions are sent only when the array has at least five entries, and then
                // only the first five. A shorter array adds no opis keys.
                if (items[i].getDescriptionTab() != null && items[i].getDescriptionTab().length >= 5) {
                    jsonLine.put("opis1", items[i].getDescriptionTab()[0]);
                    jsonLine.put("opis2", items[i].getDescriptionTab()[1]);
                    jsonLine.put("opis3", items[i].getDescriptionTab()[2]);
                    jsonLine.put("opis4", items[i].getDescriptionTab()[3]);
                    jsonLine.put("opis5", items[i].getDescriptionTab()[4]);
                }
                jsonLine.put("zwrot", items[i].isReturn());

                jsonArray.put(i, jsonLine);

                // Quantities are summed as given, without looking at isReturn. For example, lines
                // of 2 and 0.5 give sumailosci "2.500".
                sumaIlosci = sumaIlosci.add(items[i].getQuantity());
            }

            json.put("linie", jsonArray);
            json.put("sumailosci", sumaIlosci.toStringFormatted("0.000"));
            
            if (cfgSendMessages) {
                 // A null message is sent as "". Otherwise the text is converted from UTF8 to
                 // WINDOWS with TTools.convertPl.
                 json.put("komunikat", locMessage == null ? "" : TTools.convertPl(locMessage, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS));  
            }
            

            // The trailing newline ends each object, so the receiver can split the stream into one
            // JSON per line.
            jsonString = json.toString() + '\n';
            sendText(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            locMessage = "";
        }
    }

    /**
     * Zamknięcie połączenia
     */
    protected abstract void closeConnection();

    @Override
    public void dispose() {
        mthrd.dispose();
        closeConnection();
    }

    /**
     * Wysłanie opisu do urządzenia
     *
     * @param text tekst do wysłania z separatorem nowej linii
     */
    protected void sendText(String text) {
        try {
            mthrd.addMessage(text);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE,ex.getMessage());
        }
    }

    @Override
    public void notifyCashDrawerOpen(String reason) {
    }

    @Override
    public void notifyCashIn(String reason, ICurrencyPayment[] cp) {
    }

    @Override
    public void notifyCashOut(String reason, ICurrencyPayment[] cp) {
    }

    @Override
    public void notifyDailyReport(String reason) {
    }

    @Override
    public void notifyReceiptAccepted(String docId, INumber total, INumber change, String formOfPaymentName, int formOfPaymentId, String formOfPaymentName2, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("zakonczenie", receipt);
    }

    @Override
    public void notifyReceiptInitialize(ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("inicjacja", receipt);
    }

    @Override
    public void notifyReceiptAddProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("nowytowar", receipt);
    }

    @Override
    public void notifyReceiptCanceled(String cardNo, INumber total, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("anulowanie", receipt);
    }

    @Override
    public void notifyReceiptChangePackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("zmiana", receipt);
    }

    @Override
    public void notifyReceiptChangeProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {
        // TYLKO W RECEIPT bez promocji
        if (!receipt.isInLoyaltyMode()) {
            encodeAndSendReceiptToJSON("zmiana", receipt);
        }
    }

    @Override
    public void notifyReceiptChange(ICashierEventsReceipt receipt) {
        // Eksportujemy tylko zwykły RECEIPT
        if (!receipt.isInLoyaltyMode()) {
            encodeAndSendReceiptToJSON("zmiana", receipt);
        }
    }

    @Override
    public void notifyReceiptCustomerCard(String cardNo, String customer, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("kartaklienta", receipt);
    }

    @Override
    public void notifyReceiptInvoice(String reason, int lineNo, String produtName, INumber value) {
    }

    @Override
    public void notifyReceiptPackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("zwrotopakowania", receipt);
    }

    @Override
    public void notifyReceiptPercentDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("rabat", receipt);
    }

    @Override
    public void notifyReceiptRefund(String reason, int lineNo, String produtName, INumber value) {

    }

    @Override
    public void notifyReceiptStornoItem(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("stornopozycji", receipt);
    }

    @Override
    public void notifyReceiptValueDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {
        encodeAndSendReceiptToJSON("rabat", receipt);
    }

    @Override
    public void notifyServiceShiftClose(String login) {
        this.locCashierLogin = "";
    }

    @Override
    public void notifyServiceShiftOpen(String login) {
        this.locCashierLogin = login;
    }

    @Override
    public void notifyShiftClose(String login) {
        this.locCashierLogin = "";
    }

    @Override
    public void notifyShiftOpen(String login) {
        this.locCashierLogin = login;
    }

    @Override
    public void notifyShiftReopen(String login) {
        this.locCashierLogin = login;
    }

    @Override
    public void notifyShiftSuspended(String login) {
        this.locCashierLogin = "";
    }

    @Override
    public void notifyMessage(String msg) {
       this.locMessage = msg;
    }

    @Override
    public void notifyReceiptFreeze(String table) {
    }

    @Override
    public void notifyReceiptDefreeze(String table) {
    }
}
