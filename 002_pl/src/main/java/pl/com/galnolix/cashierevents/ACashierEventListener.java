/*
 * Turns cashier events into short human-readable text lines and hands each one to the abstract
 * sendText, which a subclass binds to an output device. The constructor reads the character set,
 * the barcode and message switches, and the line separator from one configuration section. Every
 * string passed to sendText already ends with that separator, so a subclass can send text as
 * given. Item lines share one layout: a name fitted to 35 minus the width of a "quantity x price"
 * suffix, then a space and the suffix. Service shifts, receipt initialisation and receipt change
 * produce no output.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Bazowa klasa obsługi zdarzeń ze sprzedaży
 *
 */
abstract class ACashierEventListener implements ICashierEventListener {

    protected final ISIngleSectionConfigParams cfgParams;   // konfiguracja
    protected final IEventJournal eventLog;   // objednik zdarzeń
    protected final TTools.PlCharSet cfgCharSet; // Zestaw znaków
    protected final boolean cfgSendBarcode; // wysyłka pełnych kodów EAN
    protected final boolean cfgSendMessages; // wysyłka komunikatów 

    ACashierEventListener(ISIngleSectionConfigParams cfg, IEventJournal eventLog) {
        this.cfgParams = cfg;
        // The journal passed in is not used directly. It is wrapped by the factory under type
        // "CET", and entries go through that type-dependent journal.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CET", eventLog);
        // An absent CharSet falls back to "ASCII", which TTools.getCharSet maps to a PlCharSet.
        cfgCharSet = TTools.getCharSet(cfg.readParamAsStringWithDefault("CharSet", "ASCII"));
        // Both switches default to false, so BARCODE lines and POS messages appear only when
        // enabled in the section.
        cfgSendBarcode = cfg.readParamAsBooleanWithDefault("SendBarcode", false);
        cfgSendMessages = cfg.readParamAsBooleanWithDefault("SendMessages", false);
        // The separator is read as raw bytes, defaulting to a single byte. It is turned into a
        // String once, so each message only has to append it.
        cfgLineSeparator = cfg.readParamAsByteTabWithDefault("LineSeparator", new byte[]{(byte) 0x0A});
        sLineSeparator = TTools.strLSBBytes(cfgLineSeparator);
    }
    
    /**
     * These are declared below the constructor but still assigned in it. Field position does not
     * change that.
     */
    private byte[] cfgLineSeparator;            // separator linii używany przez urządzenie
    private String sLineSeparator;              // jako String

    /** Wysłanie opisu do urządzenia
     * @param text tekst do wysłania z separatorem nowej linii
    */
    protected abstract void sendText(String text);

    @Override
    public void notifyCashDrawerOpen(String reason) {
        sendText(">> Otwarcie szuflady <<" + sLineSeparator);
    }

    @Override
    public void notifyCashIn(String reason, ICurrencyPayment[] cp) {
        sendText(">> Wpłata <<" + sLineSeparator);
        for (int i = 0; i < cp.length; i++) {
            sendText(String.format(">>    %s %s <<%s",
                    cp[i].getTotalInCurrency().toStringFormatted("0.00"),
                    cp[i].getCurrency().getCode(),
                    sLineSeparator));
        }
        sendText(">> <<" + sLineSeparator);
    }

    @Override
    public void notifyCashOut(String reason, ICurrencyPayment[] cp) {
        sendText(">> Wypłata <<" +sLineSeparator);
        for (int i = 0; i < cp.length; i++) {
            sendText(String.format(">>    %s %s <<%s",
                    cp[i].getTotalInCurrency().toStringFormatted("0.00"),
                    cp[i].getCurrency().getCode(),sLineSeparator));
        }
        sendText(">> <<" + sLineSeparator);
    }

    @Override
    public void notifyDailyReport(String reason) {
        sendText(String.format(">> Raport dobowy fiskalny <<"+ sLineSeparator));
    }

    @Override
    public void notifyReceiptAccepted(String docId, INumber total, INumber change, String formOfPaymentName, int formOfPaymentId, String formOfPaymentName2, ICashierEventsReceipt receipt) {
        sendText("------------------------------------" +sLineSeparator);// <--jedna lina   >>> 1
        sendText(String.format("Razem:%27sz\u0142.%s", total.toStringFormatted("0.00"),sLineSeparator));// <--jedna lina   >>> 2
        sendText(String.format("Reszta:%26sz\u0142.%s", change.toStringFormatted("0.00"),sLineSeparator));// <--jedna lina   >>> 3
        // The payment line, followed by a blank line from the doubled separator, is written only
        // for a non-empty name. A null name throws at isEmpty. docId, the payment id and the
        // second payment name are not read.
        if (!formOfPaymentName.isEmpty()) {
            sendText(String.format("Forma p\u0142atn.:%23s%s", formOfPaymentName, sLineSeparator + sLineSeparator));// <--jedna lina   >>> 4,5
        }
    }

    @Override
    public void notifyReceiptAddProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {
        if (cfgSendBarcode) {
            sendText("BARCODE: " + barcode +    sLineSeparator); // <--opcjonalnie
        }
            String q = quantity.toStringFormatted("0.000");
            String p = price.toStringFormatted("0.00");
        
            String qString = String.format("%s x %sz\u0142.",q,p);
            name = TTools.strMinMax(name,(35 - qString.length()),(35 - qString.length()), ' ');
        
        sendText(name+" "+ qString + sLineSeparator);// <--jedna lina   >>> 1,2     
    }

    @Override
    public void notifyReceiptChangeProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {
        notifyReceiptAddProduct(lineNo, productExtId, name, "(ZMIANA) " + barcode, quantity, price, value, valueDiscounted, vat, discountState, receipt);
    }

    @Override
    public void notifyReceiptCanceled(String cardNo, INumber total, ICashierEventsReceipt receipt) {
        sendText(">> Paragon anulowany <<"+ sLineSeparator);
    }
    
    @Override
    public void notifyReceiptFreeze(String table) {
        // %-2s left-aligns the table in at least two columns, so "5" becomes "5 ". Longer
        // identifiers are not cut. Defreeze below uses a width of four instead.
        String str = String.format(">> Zamro\u017Cenie rachunku, stolik %-2s <<",table);
        sendText(str + sLineSeparator);
    }

    @Override
    public void notifyReceiptDefreeze(String table) {
        String str = String.format(">> Otwarcie rachunku, stolik %-4s <<",table);
        sendText(str + sLineSeparator);
    }

    @Override
    public void notifyReceiptCustomerCard(String cardNo, String customer, ICashierEventsReceipt receipt) {
        sendText(">> Karta klienta: " + customer + " <<" + sLineSeparator);
    }

    @Override
    public void notifyReceiptInvoice(String reason, int lineNo, String produtName, INumber value) {
        sendText(">> Faktura do paragonu <<" + sLineSeparator);
    }

    @Override
    public void notifyReceiptPackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {
        if (cfgSendBarcode) {
            sendText("BARCODE: " + barcode +    sLineSeparator); // <--opcjonalnie
        }
        
            String q = quantity.negate().toStringFormatted("0.000");
            String p = price.toStringFormatted("0.00");
        
            String qString = String.format("%s x %sz\u0142.",q,p);
            // The "(ZWR.OP.) " prefix is part of the fitted text, which leaves that many fewer
            // characters for the product name.
            name = TTools.strMinMax("(ZWR.OP.) "+name,(35 - qString.length()),(35 - qString.length()), ' ');
        
        sendText(name+" "+ qString + sLineSeparator);
    }

    @Override
    public void notifyReceiptChangePackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {
        // Reuses the package-return layout with a "(ZMIANA) " marker.
        notifyReceiptPackageReturn(lineNo, productExtId, name, "(ZMIANA) " + barcode, quantity, price, value, valueDiscounted, vat, receipt);
    }

    @Override
    public void notifyReceiptPercentDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {
        sendText(">> Rabat na paragon: " + percent.toStringFormatted("0.00") + "% <<" + sLineSeparator);
    }

    @Override
    public void notifyReceiptValueDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {
        sendText(">> Rabat na paragon: " + percent.toStringFormatted("0.00") + " <<" + sLineSeparator);
    }

    @Override
    public void notifyReceiptRefund(String reason, int lineNo, String produtName, INumber value) {
        sendText(">> Zwrot do paragonu <<" + sLineSeparator);
    }

    @Override
    public void notifyReceiptStornoItem(int lineNo, String productExtId, String name, String barcode, INumber quantity, INumber price, INumber value, ICashierEventsReceipt receipt) {
        if (cfgSendBarcode) {
            sendText("BARCODE: " + barcode +    sLineSeparator); // <--opcjonalnie
        }
        
            String q = quantity.negate().toStringFormatted("0.000");
            String p = price.toStringFormatted("0.00");
        
            String qString = String.format("%s x %sz\u0142.",q,p);
            name = TTools.strMinMax("(STORNO) "+name,(35 - qString.length()),(35 - qString.length()), ' ');
        
        sendText(name+" "+ qString + sLineSeparator);
    }

    @Override
    public void notifyServiceShiftClose(String login) {
        // nie używane
    }

    @Override
    public void notifyServiceShiftOpen(String login) {
    }

    @Override
    public void notifyShiftClose(String login) {
        sendText(">> Zamknięcie zmiany: " + TTools.strMax(login,10) + " <<" +sLineSeparator);
    }

    @Override
    public void notifyShiftOpen(String login) {
        sendText(">> Otwarcie zmiany: " + TTools.strMax(login,10) + " <<" + sLineSeparator);
    }

    @Override
    public void notifyShiftReopen(String login) {
        String str = String.format(">> Wznowienie pracy - %s <<", TTools.strMax(login,11));
        sendText(str + sLineSeparator);
    }

    @Override
    public void notifyShiftSuspended(String login) {
        String str = String.format(">> Wstrzymanie pracy - %s <<", TTools.strMax(login,10));
        sendText(str + sLineSeparator);
    }

    @Override
    public void notifyReceiptInitialize(ICashierEventsReceipt receipt) {
    }

    @Override
    public void notifyReceiptChange(ICashierEventsReceipt receipt) {
    }

    @Override
    public void notifyMessage(String msg) {
        if (cfgSendMessages) {
            String [] tab = TTools.split(msg,30);
            for (int i=0;i<tab.length;i++) {
                sendText(String.format("!![%d] %s !!%s",i+1,tab[i],sLineSeparator));
            }
        }   
    }
}
