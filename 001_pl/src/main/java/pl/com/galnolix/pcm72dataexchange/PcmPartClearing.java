/*
 * Keeps running balances of a cashier drawer. add applies top-up documents and substract applies
 * partial pickups, both logging each document, with sums kept per payment form in the default
 * currency and per currency id for foreign-currency documents. After the documents are applied,
 * initializeClearMap snapshots the non-zero form balances, and getPaymentFormPartClearInfo hands
 * each balance out once under a payment form's external id. asUdr then turns those handed-out
 * balances, plus the per-currency totals, into a Withdrawal table. Balances go negative when
 * pickups exceed top-ups.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class PcmPartClearing {

    private INumber bony = TNumbersFactory.ZERO;
    private String cashExtId = null;
    /**
     * Maps a form-type code to its balance; filled by initializeClearMap and drained by
     * getPaymentFormPartClearInfo.
     */
    private HashMap<Integer, INumber> clearMap = new HashMap<>();
    /**
     * Maps an external payment form id to a balance already handed out; only these entries reach
     * the default-currency rows of asUdr.
     */
    private HashMap<String, INumber> clearMapOutput = new HashMap<>();
    private INumber currDef = TNumbersFactory.ZERO;
    /**
     * Holds one summary entry per currency id, always an object created here and never the
     * caller's document.
     */
    private HashMap<Integer, Pcm72DokWaluta> currencyMap = new HashMap<>();
    private INumber czeki = TNumbersFactory.ZERO;
    private String defaultCurrencyExtId = null;
    private INumber dodatkowe = TNumbersFactory.ZERO;
    private INumber euro = TNumbersFactory.ZERO;
    private INumber euroDef = TNumbersFactory.ZERO;
    /**
     * Amounts in this currency id are summed into euro and euroDef, while every other currency id
     * goes into currDef.
     */
    private int euroid = -1;
    private INumber gotowka = TNumbersFactory.ZERO;
    private INumber inne = TNumbersFactory.ZERO;
    private INumber karty = TNumbersFactory.ZERO;
    private IEventJournal log;
    private INumber przelewy = TNumbersFactory.ZERO;
    /**
     * totalIn and totalOut sum only the first amount, cash, of each document, not the other forms.
     */
    private INumber totalIn = TNumbersFactory.ZERO;
    private INumber totalOut = TNumbersFactory.ZERO;

    PcmPartClearing(IEventJournal log, int euroid) {
        this.log = log;
        this.euroid = euroid;
    }

    void add(Pcm72Dok dok) {
        String logMessage = String.format(
                "Dokument zasilenia stanu kasetki kasjera: nr  = %s, dokid  = %d, gotówka = %s, bony = %s, czeki = %s, karty = %s, przelewy = %s, dodatkowe = %s, inne = %s",
                dok.getNrDok(),
                dok.getDokid(),
                dok.getKwota1().toStringFormatted("0.00"),
                dok.getKwota2().toStringFormatted("0.00"),
                dok.getKwota3().toStringFormatted("0.00"),
                dok.getKwota4().toStringFormatted("0.00"),
                dok.getKwota5().toStringFormatted("0.00"),
                dok.getKwota6().toStringFormatted("0.00"),
                dok.getKwota7().toStringFormatted("0.00"));
        log.logEvent(Level.INFO, logMessage);
        // kwota1 to kwota7 map in turn to cash, vouchers, cheques, cards, transfers, additional
        // and other, as in the log message.
        gotowka = gotowka.add(dok.getKwota1());
        bony = bony.add(dok.getKwota2());
        czeki = czeki.add(dok.getKwota3());
        karty = karty.add(dok.getKwota4());
        przelewy = przelewy.add(dok.getKwota5());
        dodatkowe = dodatkowe.add(dok.getKwota6());
        inne = inne.add(dok.getKwota7());

        totalIn = totalIn.add(dok.getKwota1());
    }

    void add(Pcm72DokWaluta dokwal) {
        String logMessage = String.format(
                "Dokument zasilenia stanu kasetki kasjera walutą obcą: dokid  = %d, walid  = %d, wartość = %s, wartość w walucie domyślnej = %s",
                dokwal.getDokid(), dokwal.getWalid(), dokwal.getWalKwota().toStringFormatted("0.00"), dokwal.getDokKwota().toStringFormatted("0.00"));
        log.logEvent(Level.INFO, logMessage);
        // The first document for a currency fixes the rate stored in its summary entry; later
        // documents only add amounts.
        Pcm72DokWaluta currDok = currencyMap.get(dokwal.getWalid());
        if (currDok == null) {
            currDok = new Pcm72DokWaluta();
            currDok.setWalid(dokwal.getWalid());
            currDok.setKurs(dokwal.getKurs());
        }
        currDok.setDokKwota(currDok.getDokKwota().add(dokwal.getDokKwota()));
        currDok.setWalKwota(currDok.getWalKwota().add(dokwal.getWalKwota()));
        currencyMap.put(currDok.getWalid(), currDok);
        // Euro amounts go to euro (in the foreign currency) and euroDef (in the default currency);
        // other currencies add only their default-currency value to currDef.
        if (dokwal.getWalid() == euroid) {
            euro = euro.add(dokwal.getWalKwota());
            euroDef = euroDef.add(dokwal.getDokKwota());
        } else {
            currDef = currDef.add(dokwal.getDokKwota());
        }
    }

    TBasicUdrStruct asUdr() {
        // Row order follows HashMap iteration and is not defined.
        TBaseUdrTable withdrawal = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Without a default-currency external id no per-form rows are written; Value and
        // ValueInCurrency both carry the same balance.
        if (this.defaultCurrencyExtId != null) {
            for (Map.Entry<String, INumber> entry : clearMapOutput.entrySet()) {
                TBasicUdrStruct withdrawalRow = new TBasicUdrStruct();
                withdrawalRow.addStringValue("PaymentFormExtId", entry.getKey());
                withdrawalRow.addBigDecimalValue("Value", entry.getValue().asBigDecimal());
                withdrawalRow.addBigDecimalValue("ValueInCurrency", entry.getValue().asBigDecimal());
                withdrawalRow.addStringValue("CurrencyExtId", this.defaultCurrencyExtId);
                // A row that cannot be added is logged and skipped, and the rest of the table is
                // still built.
                try {
                    withdrawal.addElement(withdrawalRow);
                } catch (UdrException ex) {
                    log.logEvent(Level.SEVERE, "", ex);
                }
            }
        }
        // Foreign-currency rows need the cash form's external id and use the currency id, as text,
        // for CurrencyExtId.
        if (this.cashExtId != null) {
            for (Pcm72DokWaluta dokwal : currencyMap.values()) {
                TBasicUdrStruct withdrawalRow = new TBasicUdrStruct();
                withdrawalRow.addStringValue("CurrencyExtId", String.valueOf(dokwal.getWalid()));
                withdrawalRow.addBigDecimalValue("Value", dokwal.getDokKwota().asBigDecimal());
                withdrawalRow.addBigDecimalValue("ValueInCurrency", dokwal.getWalKwota().asBigDecimal());
                withdrawalRow.addStringValue("PaymentFormExtId", this.cashExtId);
                try {
                    withdrawal.addElement(withdrawalRow);
                } catch (UdrException ex) {
                    log.logEvent(Level.SEVERE, "", ex);
                }
            }
        }
        TBasicUdrStruct out = new TBasicUdrStruct();
        out.addTableValue("Withdrawal", withdrawal);
        return out;
    }

    INumber getBony() {
        return bony;
    }

    INumber getCurrDef() {
        return currDef;
    }

    Pcm72DokWaluta getCurrency(Integer i) {
        return currencyMap.get(i);
    }

    INumber getCzeki() {
        return czeki;
    }

    INumber getDodatkowe() {
        return dodatkowe;
    }

    INumber getEuro() {
        return euro;
    }

    INumber getEuroDef() {
        return euroDef;
    }

    INumber getGotowka() {
        return gotowka;
    }

    INumber getInne() {
        return inne;
    }

    INumber getKarty() {
        return karty;
    }

    /**
     * Type 2 is folded into type 1, matching initializeClearMap, which stores all cards under 1.
     * Each balance is returned once: for example, with cash at 150.00, a first call for type 0 and
     * id "G" returns 150.00 and records it for asUdr, and a second call returns null. A type with
     * a zero balance also returns null.
     */
    synchronized INumber getPaymentFormPartClearInfo(int paymentFormType, String paymentFormExtId) {
        if (paymentFormType == 2) {
            paymentFormType = 1;
        }
        INumber result = clearMap.get(paymentFormType);
        if (result != null) {
            clearMapOutput.put(paymentFormExtId, result);
            clearMap.remove(paymentFormType);
        }
        return result;
    }

    INumber getPrzelewy() {
        return przelewy;
    }

    INumber getTotalIn() {
        return totalIn;
    }

    INumber getTotalOut() {
        return totalOut;
    }

    /**
     * Snapshots the current balances, so documents applied afterwards do not reach clearMap. Zero
     * balances and the additional amount are left out, and type 2 is never a key. Calling it again
     * re-adds entries that were already handed out.
     */
    void initializeClearMap() {
        if (!this.gotowka.isZero()) {
            clearMap.put(0, this.gotowka);
        }
        if (!this.karty.isZero()) {
            clearMap.put(1, this.karty);
        }
        if (!this.czeki.isZero()) {
            clearMap.put(3, this.czeki);
        }
        if (!this.bony.isZero()) {
            clearMap.put(4, this.bony);
        }
        if (!this.przelewy.isZero()) {
            clearMap.put(5, this.przelewy);
        }
        if (!this.inne.isZero()) {
            clearMap.put(6, this.inne);
        }
    }

    void setCashExtId(String cashExtId) {
        this.cashExtId = cashExtId;
    }

    void setDefaultCurrencyExtId(String defaultCurrencyExtId) {
        this.defaultCurrencyExtId = defaultCurrencyExtId;
    }

    void substract(Pcm72Dok dok) {
        String logMessage = String.format(
                "Dokument odbioru częściowego: nr  = %s, dokid  = %d, gotówka = %s, bony = %s, czeki = %s, karty = %s, przelewy = %s, dodatkowe = %s, inne = %s",
                dok.getNrDok(),
                dok.getDokid(),
                dok.getKwota1().toStringFormatted("0.00"),
                dok.getKwota2().toStringFormatted("0.00"),
                dok.getKwota3().toStringFormatted("0.00"),
                dok.getKwota4().toStringFormatted("0.00"),
                dok.getKwota5().toStringFormatted("0.00"),
                dok.getKwota6().toStringFormatted("0.00"),
                dok.getKwota7().toStringFormatted("0.00"));
        log.logEvent(Level.INFO, logMessage);
        gotowka = gotowka.subtract(dok.getKwota1());
        bony = bony.subtract(dok.getKwota2());
        czeki = czeki.subtract(dok.getKwota3());
        karty = karty.subtract(dok.getKwota4());
        przelewy = przelewy.subtract(dok.getKwota5());
        dodatkowe = dodatkowe.subtract(dok.getKwota6());
        inne = inne.subtract(dok.getKwota7());

        // Only the cash amount of a pickup counts toward totalOut, and it is added there.
        totalOut = totalOut.add(dok.getKwota1());
    }

    void substract(Pcm72DokWaluta dokwal) {
        String logMessage = String.format(
                "Dokument odbioru częściowego waluta obca: dokid  = %d, walid  = %d, wartość = %s, wartość w walucie domyślnej = %s",
                dokwal.getDokid(), dokwal.getWalid(), dokwal.getWalKwota().toStringFormatted("0.00"), dokwal.getDokKwota().toStringFormatted("0.00"));
        log.logEvent(Level.INFO, logMessage);
        // Mirrors add for currencies, using the same per-currency entry and euro split, but
        // subtracts the amounts.
        Pcm72DokWaluta currDok = currencyMap.get(dokwal.getWalid());
        if (currDok == null) {
            currDok = new Pcm72DokWaluta();
            currDok.setWalid(dokwal.getWalid());
            currDok.setKurs(dokwal.getKurs());
        }
        currDok.setDokKwota(currDok.getDokKwota().subtract(dokwal.getDokKwota()));
        currDok.setWalKwota(currDok.getWalKwota().subtract(dokwal.getWalKwota()));
        currencyMap.put(currDok.getWalid(), currDok);
        if (dokwal.getWalid() == euroid) {
            euro = euro.subtract(dokwal.getWalKwota());
            euroDef = euroDef.subtract(dokwal.getDokKwota());
        } else {
            currDef = currDef.subtract(dokwal.getDokKwota());
        }
    }
}
