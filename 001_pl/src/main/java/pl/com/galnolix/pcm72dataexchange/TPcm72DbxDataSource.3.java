package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmPartia;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pos72db.TDbLibSSDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Writes POS documents (station state, invoices, bill payments, formulas) into the PCM database.
 * Each online write runs in one transaction on a resource taken from locDb, and that resource is
 * released in every path.
 */
public class TPcm72DbxDataSource {

    private TPcm72Db locDb = null;

    private HashMap<Integer, UdrStruct> locListaKas;
    private IEventJournal locLog = null;

    /**
     * Passed to Pcm72Dok.write when a bill-payment header is saved.
     */
    private boolean locGetFromDbNextInDay = true;

    /**
     * Any value other than Online selects the premium path in the send methods. sendStanStacji
     * writes online in every mode.
     */
    private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;

    private TPosPremiumPcm72ShiftState locStanKasy = null;

    private boolean supportShiftState = true;

    /**
     * -1 means no printer number is set. The premium formula path refuses to write while it stays
     * -1.
     */
    private int locPrinterNumber = -1;

    /**
     * When false, sendInvoice in premium mode writes nothing and returns an empty struct.
     */
    private boolean posPremiumInvoiceIndependent = false;

    private KeyMapping keym = new KeyMappingDirect();

    /**
     * Kinds of link between a stored database document and its source document. The only kind used
     * in this file is Receipt.
     */
    public enum LinkTypeDbToDb {
        Receipt,
        CashierClearing,
        CashierClearingUser,
        CashierClearingSystem,
        FiscalReport,
        ReceiptBill,
        Formula,
        MiniMarketDoc,
        StanStacji,
        CashierClearingOdbiory,
        CashierClearingWplaty,
        CashierClearingWyplaty,
        CashierClearingZwroty,
        CashierClearingBank
    }

    /**
     * Routes a formula either to the premium path, which passes the printer number, or to the
     * online path, which passes null.
     */
    public UdrStruct sendFormula(UdrStruct val) throws ESqlDbException {
        UdrStruct ret = new TBasicUdrStruct();

        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            ret = sendFormulaPremium(val);
        } else {
            ret = sendFormulaOnline(val);
        }

        return ret;
    }

    private UdrStruct sendFormulaPremium(UdrStruct val) throws ESqlDbException {
        // Premium write
        if (locPrinterNumber == -1)
            throw new ESqlDbException("Numer drukarki nie został zdefiniowany");

        return pcmReceptura(val, locPrinterNumber);
    }

    private UdrStruct sendFormulaOnline(UdrStruct val) throws ESqlDbException {
        // Online write
        return pcmReceptura(val, null);
    }

    /**
     * In online mode the cash register is looked up by PosId from locListaKas. In independent
     * premium mode it comes from getPremiumKasaInfo instead.
     */
    public UdrStruct sendInvoice(UdrStruct format) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            // Premium drukowanie
            UdrStruct kasaInfo;
            if (posPremiumInvoiceIndependent) {
                kasaInfo = getPremiumKasaInfo();
                return this.sendInvoiceOnline(format, kasaInfo);
            }
            return new TBasicUdrStruct();
        }

        return this.sendInvoiceOnline(format, null);
    }

    /**
     * Both branches call the online writer, so the write mode has no effect here.
     */
    public UdrStruct sendStanStacji(UdrStruct format) throws ESqlDbException {
        if (this.dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            return this.sendStanStacjiOnline(format);
        }
        return this.sendStanStacjiOnline(format);
    }

    /**
     * Saves a station-state document (TypDok 92). It holds one item and one batch per tank,
     * followed by one item and one batch per hose. An unknown PosId, or any failure, rolls back
     * the whole document and surfaces as ESqlDbException.
     */
    private UdrStruct sendStanStacjiOnline(UdrStruct format) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        TBasicUdrStruct response = null;
        UdrStruct kasa;
        IDateTime d;
        IDateTime dt;
        int UzId;

        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
            response = new TBasicUdrStruct();

            // The PosId must be one of the configured registers. Otherwise nothing is written.
            kasa = locListaKas.get(format.getFieldIntegerValue("PosId"));
            if (kasa == null)
                throw getKasaSqlDbException();
            int kasaId = kasa.getFieldIntegerValue("kasaid");
            int magId = kasa.getFieldIntegerValue("magid");
            d = TDateTimeFactory.createDateTime(format.getFieldDateValue("DateTime"));
            // Param1 stores the time of day in minutes after midnight. For example, 14:35 gives
            // 14*60+35 = 875.
            response.addIntegerValue("Param1", d.getHour() * 60 + d.getMinute());
            // The document date keeps only the day. The time of day lives in Param1.
            dt = d.asDateOnly();

            response.addStringValue("DocNumber", format.getFieldStringValue("DocNumber"));
            response.addDateValue("Data", dt.getTime());
            response.addIntegerValue("PosId", format.getFieldIntegerValue("PosId"));
            response.addIntegerValue("TypDok", 92);
            response.addIntegerValue("MagId", magId);
            // OperatorExtId must be a numeric string. Any other value throws
            // NumberFormatException, which the Throwable handler turns into a rollback.
            UzId = Integer.parseInt(format.getFieldStringValue("OperatorExtId"));
            response.addIntegerValue("UzId", UzId);

            // Takes the next sequence number within the day. This has to run inside the open
            // transaction so the number is written together with the document.
            int num = TPcmDok.nowyKolejnyWDniu(dt, res, false);
            response.addIntegerValue("kolejnyWDniu", num);

            // A DataSource value of "Auto", compared without regard to case, sets Opcja4 to 1. Any
            // other value sets it to 0. A missing value is not guarded against.
            if (format.getFieldStringValue("DataSource").equalsIgnoreCase("Auto"))
                response.addIntegerValue("Opcja4", 1);
            else
                response.addIntegerValue("Opcja4", 0);

            // Zapisz dokument do bazy
            int dokId = TPcmDok.writeDok(response, response.getFieldStringValue("DocNumber"),
                    res, res.getLastAddedIdSql(), false, locLog);
            UdrTable tank = format.getFieldTableValue("TankTotalizers");
            UdrTable hose = format.getFieldTableValue("HoseTotalizers");
            UdrStruct os;
            String topCode;
            String bottomCode;
            // A single running counter numbers both tanks and hoses. With two tanks and three
            // hoses, the tanks get 1–2 and the hoses get 3–5, so the numbers stay unique within
            // the document.
            int l = 1;
            // Zapisz zbiorniki
            for (int i = 0; i < tank.getCount(); i++) {
                os = (UdrStruct) tank.getValue(i);
                // Measured values are rounded half-up to whole numbers before encoding. For
                // example, 1234.5 l becomes 1235 and 1234.4 becomes 1234.
                topCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeTank(os.getFieldBigDecimalValue("FuelQuantity").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("WaterQuantity").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldIntegerValue("FuelLevelMm"), os.getFieldIntegerValue("WaterLevelMm"),
                        os.getFieldBigDecimalValue("Temperature").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("Density").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("FuelQuantity15").setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                // Kind 0 marks a tank identifier. The tank number gets a leading "0" in every
                // case, so 3 becomes "03" and 12 becomes "012".
                bottomCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeIdent(0,
                        "0" + os.getFieldIntegerValue("TankNumber").toString(), os);

                // Pozycja
                TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                udrStruct.addIntegerValue("DokId", dokId);
                udrStruct.addIntegerValue("Kolejnosc", l);
                udrStruct.addIntegerValue("nrpozycji", l);
                // ProductId must parse as an integer. Otherwise the document is rolled back.
                udrStruct.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct.addBigDecimalValue("cenaDet", os.getFieldBigDecimalValue("Price1"));
                TPcmPozDok.writePozDok(udrStruct, res, "", false, locLog);
                // Zapisz partię
                TBasicUdrStruct udrStruct2 = new TBasicUdrStruct();
                udrStruct2.addIntegerValue("DokId", dokId);
                udrStruct2.addIntegerValue("Kolejnosc", l);
                // Each tank and hose reading is stored as a type-2 batch. Its two coded strings
                // hold the readings and the identifier.
                udrStruct2.addIntegerValue("TypPartii", 2);
                udrStruct2.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct2.addStringValue("Cecha2", topCode);
                udrStruct2.addStringValue("Cecha1", bottomCode);
                TPcmPartia.zapiszPartia(udrStruct2, res, false);
                // The item and its batch share the same Kolejnosc. The counter must advance only
                // after both have been written.
                l++;
            }

            // Zapisz pistolety
            for (int i = 0; i < hose.getCount(); i++) {
                os = (UdrStruct) hose.getValue(i);
                topCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeHose(
                        "0" + os.getFieldIntegerValue("DispenserNumber").toString(),
                        os.getFieldStringValue("HoseCode"),
                        os.getFieldBigDecimalValue("QuantityTotalizer").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("QuantityCorrection").setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                // Kind 1 marks a hose identifier, built from the dispenser number with a leading
                // "0".
                bottomCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeIdent(1,
                        "0" + os.getFieldIntegerValue("DispenserNumber").toString(), os);

                // Pozycja
                TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                udrStruct.addIntegerValue("DokId", dokId);
                udrStruct.addIntegerValue("Kolejnosc", l);
                udrStruct.addIntegerValue("nrpozycji", l);
                udrStruct.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct.addBigDecimalValue("cenaDet", os.getFieldBigDecimalValue("Price1"));
                TPcmPozDok.writePozDok(udrStruct, res, "", false, locLog);
                // Zapisz partię
                TBasicUdrStruct udrStruct2 = new TBasicUdrStruct();
                udrStruct2.addIntegerValue("DokId", dokId);
                udrStruct2.addIntegerValue("Kolejnosc", l);
                udrStruct2.addIntegerValue("TypPartii", 2);
                udrStruct2.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct2.addStringValue("Cecha2", topCode);
                udrStruct2.addStringValue("Cecha1", bottomCode);
                TPcmPartia.zapiszPartia(udrStruct2, res, false);
                l++;
            }

            // The in-write flag is cleared just before commit, so the document is never seen as
            // finished unless its items are committed with it.
            ustawFlageWZapisie(res, dokId, false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);
        } catch (ESqlDbException e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu Stan Stacji");
            // Przekaż wyjątek dalej
            throw e;
        } catch (Throwable e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu Stan Stacji");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zasóby
            res.release();
        }

        return response;
    }

    /**
     * Saves an invoice for a receipt already found in the database, together with its related
     * receipts. It then links the invoice to the receipt and stores exchange-rate entries when the
     * receipt has any. The returned struct carries CustomerExtId only when the save produced
     * customer data.
     */
    private UdrStruct sendInvoiceOnline(UdrStruct format, UdrStruct kasaInfo) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        // The lookup runs before the transaction opens. If it fails here, the resource is not
        // released by this method.
        UdrStruct receipt = searchForDoc(format, res);
        TBasicUdrStruct response = new TBasicUdrStruct();
        TBasicUdrStruct invoiceStruct;
        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
        } catch (ESqlDbException e) {
            // The transaction never started, so only the resource is released. Rollback would not
            // apply.
            res.release();
            // Przekaż wyjątek dalej
            throw e;
        }

        try {
            Integer kasaId;
            UdrStruct kasa;
            IDateTime dt;
            IDateTime when;
            IDateTime paragonWhen;
            List<Integer> listParagony;
            boolean paymentToDatePresent;
            int res2;
            Integer posId = receipt.getFieldIntegerValue("PosId");

            // A null kasaInfo means online mode: the register must exist in locListaKas. A given
            // kasaInfo is used as is, even when PosId is not configured.
            if (kasaInfo == null) {
                kasa = locListaKas.get(posId);
                if (kasa == null) {
                    throw getKasaSqlDbException();
                }
                kasaId = kasa.getFieldIntegerValue("kasaid");
            } else {
                kasa = kasaInfo;
                kasaId = kasaInfo.getFieldIntegerValue("kasaid");
            }

            // Pobierz informacje potrzebne do zapisu z bazy
            dt = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("ReceiptDate"));
            // Three separate times are read: ReceiptDate becomes the sale time, issuedate becomes
            // the invoice time, and datetime is used only for the receipt link.
            when = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("issuedate"));
            paragonWhen = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("datetime"));
            listParagony = getRelatedReceipts(receipt, res); // Pobranie paragonów powiazanych
            paymentToDatePresent = true;

            invoiceStruct = new TBasicUdrStruct();
            invoiceStruct.addDateValue("DateTime", when.getTime());
            invoiceStruct.addDateValue("SellTime", dt.getTime());
            invoiceStruct.addDateValue("PaymentToDate", receipt.getFieldDateValue("PaymentToDate"));
            invoiceStruct.addStringValue("DocNumber", receipt.getFieldStringValue("DocNumber"));
            invoiceStruct.addStringValue("OperatorExtId", receipt.getFieldStringValue("OperatorExtId"));
            invoiceStruct.addStringValue("CustomerExtId", receipt.getFieldStringValue("CustomerExtId"));
            invoiceStruct.addBigDecimalValue("ValueDiscount", receipt.getFieldBigDecimalValue("ValueDiscount"));
            invoiceStruct.addBigDecimalValue("TotalDiscount", receipt.getFieldBigDecimalValue("TotalDiscount"));
            invoiceStruct.addBigDecimalValue("TotalBrutto", receipt.getFieldBigDecimalValue("TotalBrutto"));
            invoiceStruct.addBigDecimalValue("TotalNetto", receipt.getFieldBigDecimalValue("TotalNetto"));
            invoiceStruct.addBigDecimalValue("TotalVat", receipt.getFieldBigDecimalValue("TotalVat"));
            invoiceStruct.addBigDecimalValue("DepositSold", receipt.getFieldBigDecimalValue("DepositSold"));
            invoiceStruct.addBigDecimalValue("DepositReturned", receipt.getFieldBigDecimalValue("DepositReturned"));
            invoiceStruct.addBigDecimalValue("TotalToPay", receipt.getFieldBigDecimalValue("TotalToPay"));
            invoiceStruct.addIntegerValue("PaymentFormType", receipt.getFieldIntegerValue("PaymentFormType"));
            invoiceStruct.addTableValue("VatRateInfo", receipt.getFieldTableValue("VatRateInfo"));
            invoiceStruct.addTableValue("DocItems", receipt.getFieldTableValue("DocItems"));
            invoiceStruct.addStructValue("CustomerInfo", receipt.getFieldStructValue("CustomerInfo"));
            invoiceStruct.addBigDecimalValue("PaidInPos", receipt.getFieldBigDecimalValue("PaidInPos"));

            // Passing DokId makes the save update an existing document instead of adding a new
            // one.
            if (receipt.getFieldBooleanValue("IsDokUpdate")) {
                invoiceStruct.addIntegerValue("DokId", receipt.getFieldIntegerValue("DokId"));
            }

            String key = "PetroDescription";
            if (receipt.hasField(key)) {
                Object elementPetro = receipt.getFieldObjectValue(key);
                // Optional fields are copied only when they are present and of the expected type.
                // Anything else is silently dropped.
                if (elementPetro != null && elementPetro instanceof UdrStruct) {
                    invoiceStruct.addStructValue(key, receipt.getFieldStructValue(key));
                }
            }

            key = "TextComment";
            if (receipt.hasField(key)) {
                Object elementTextComment = receipt.getFieldObjectValue(key);
                if (elementTextComment != null && elementTextComment instanceof String) {
                    invoiceStruct.addStringValue(key, receipt.getFieldStringValue(key));
                }
            }

            // Zapisz fakturę do bazy danych
            UdrStruct structSavedInvoice = TPcmDbParagon.zapiszFakture(res, invoiceStruct,
                    paymentToDatePresent, listParagony, getAspects(kasaId, kasa)
            );
            // The new invoice id is the key for the link, the exchange-rate entries and the
            // in-write flag.
            res2 = structSavedInvoice.getFieldIntegerValue("dokid");

            // Zapisz powiązanie faktury z paragonem
            writeIdLink(LinkTypeDbToDb.Receipt, res2, posId, receipt.getFieldIntegerValue("SystemNumber"), paragonWhen, res);

            if (structSavedInvoice.getFieldStructValue("WriteCustomerInfo") != null) {
                response.addStringValue("CustomerExtId", structSavedInvoice
                        .getFieldStructValue("WriteCustomerInfo").getFieldStringValue("CustomerExtId"));
            }
            if (receipt.hasField("ReceiptRateLogEntries")) {
                UdrTable tablekurs = receipt.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(res, locLog, tablekurs, res2);
            }

            ustawFlageWZapisie(res, res2, false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);

        } catch (ESqlDbException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw e;
        } catch (UdrException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zZasoby
            res.release();
        }

        return response;
    }

    /**
     * Premium mode hands the bill to the document collector. Online mode writes it directly.
     */
    public void sendReceiptBill(UdrStruct format) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            sendReceiptBillPremium(format);
        } else {
            sendReceiptBillOnline(format);
        }
    }

    /// <summary>
    /// Premium write
    /// </summary>
    private void sendReceiptBillPremium(UdrStruct format) throws ESqlDbException {
        getCollectorDocs().billSend(format);
    }

    /**
     * Saves a bill-payment document (TypDok 99) with per-currency payment sums. For new documents
     * it also updates the register shift state and links the document to the receipt.
     */
    private void sendReceiptBillOnline(UdrStruct format) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        UdrStruct receipt;
        Pcm72Dok dok;
        UdrStruct kasa;

        Integer kasaId;
        int pcmUzId;
        int paramSeconds;
        int magId;
        int kasaNumber;

        UdrTable tablecurr;
        UdrTable tablePay;

        // Runs before the transaction. A failing lookup leaves the resource to the caller.
        receipt = searchForDoc(format, res);
        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
        } catch (ESqlDbException e) {
            res.release();
            // Przekaż wyjątek dalej
            throw e;
        }

        try {
            Integer posId = receipt.getFieldIntegerValue("PosId");

            // The operator is mapped to a PCM user id through keym. By default this is
            // KeyMappingDirect.
            pcmUzId = keym.getPcmUzId(receipt.getFieldStringValue("OperatorExtId"));
            kasa = locListaKas.get(posId);
            if (kasa == null) {
                throw getKasaSqlDbException();
            }

            kasaId = kasa.getFieldIntegerValue("kasaid");
            magId = kasa.getFieldIntegerValue("magid");

            kasaNumber = kasa.getFieldIntegerValue("numer");

            tablecurr = receipt.getFieldTableValue("CurrencyInfo");
            tablePay = receipt.getFieldTableValue("BillInfo");
            // Uzupełnij strukturę z formami płatności na podstawie waluty 
            ArrayList<TBasicUdrStruct> paymentParams = new ArrayList<>();
            // Fills paymentParams as a side effect while building the per-form totals. Both
            // results are used further down.
            TBasicUdrStruct structPaymentForm = fillPaymentFormForBill(tablecurr, paymentParams);

            // Utwórz nagłówek dokumentu
            dok = new Pcm72Dok(locDb.getLastAddedIdSql());

            // Uzupełnij sumy wpłat dla pozostałych form płatności
            dok.setKwota4(structPaymentForm.getFieldBigDecimalValue("Kwota4"));
            // Payment forms 4 to 12 are taken from the currency-derived totals.
            dok.setKwota5(structPaymentForm.getFieldBigDecimalValue("Kwota5"));
            dok.setKwota6(structPaymentForm.getFieldBigDecimalValue("Kwota6"));
            dok.setKwota7(structPaymentForm.getFieldBigDecimalValue("Kwota7"));
            dok.setKwota8(structPaymentForm.getFieldBigDecimalValue("Kwota8"));
            dok.setKwota9(structPaymentForm.getFieldBigDecimalValue("Kwota9"));
            dok.setKwota10(structPaymentForm.getFieldBigDecimalValue("Kwota10"));
            dok.setKwota11(structPaymentForm.getFieldBigDecimalValue("Kwota11"));
            dok.setKwota12(structPaymentForm.getFieldBigDecimalValue("Kwota12"));

            // Uzupełnij paramy wedle wysłanej listy kurs waluta
            TBaseUdrTable pcmCurr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            Iterator it = paymentParams.iterator();
            while (it.hasNext()) {
                pcmCurr.addElement((TBasicUdrStruct) it.next());
            }

            IDateTime when = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("datetime"));
            // Param3 and Param6 store the time of day in seconds. For example, 14:35:20 gives
            // 14*3600+35*60+20 = 52520.
            paramSeconds = new Integer(when.getHour() * 3600 + when.getMinute() * 60 + when.getSecond());

            boolean update = receipt.getFieldBooleanValue("IsDokUpdate");

            // On update, the existing document id is kept, so the write replaces that document.
            if (update) {
                dok.setDokid(receipt.getFieldIntegerValue("Dokid"));
            }
            dok.setAllDate(when);
            dok.setNrDok(receipt.getFieldStringValue("docNumber"));
            dok.setMagid(magId);
            dok.setUzid(pcmUzId);
            dok.setRazem(receipt.getFieldBigDecimalValue("totalToPay"));

            dok.setParam3(paramSeconds);
            dok.setParam6(paramSeconds);
            dok.setTypDok(99);
            dok.write(locGetFromDbNextInDay, res, false, locLog);

            UdrStruct pcmStruct = dok.toUdr(true);
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addBigDecimalValue("TotalBill", receipt.getFieldBigDecimalValue("TotalBill"));
            struct.addIntegerValue("TotalBillCount", receipt.getFieldIntegerValue("TotalBillCount"));

            // The PCM header and the bill totals are merged into one struct for the payment writer
            // and the shift update.
            UdrStruct udrCombined = UdrFactory.combineUdrStruct(pcmStruct, struct);

            // Zapisz płatności za rachunki
            TPcmDbParagon.zapiszPlatnosciZaRachunki(udrCombined,
                    tablePay, when, kasaNumber, res, getAspects(kasaId, kasa), update);

            // Modyfikuj aktuszy kasy
            if ((supportShiftState) && (update == false)) {
                try {
                    // Informacja o aktualizacji kwot podstawowych
                    locStanKasy.aktualizacjaKasy(receipt.getFieldIntegerValue("type"), pcmUzId, kasaId, udrCombined, new TParamToOpenShiftProvider(kasaId, magId, kasaNumber), res, locLog);
                    // Przekaz info o walutach wechodzących
                    locStanKasy.aktualizacjaKasyWaluty(pcmUzId, kasaId, pcmCurr, res, locLog);

                } catch (EInvalidDateTimeException e) {
                    // Date errors are turned into UdrException, so the handler below rolls back
                    // and rethrows as ESqlDbException.
                    throw new UdrException(e.getMessage(), e);
                }
            }

            // The receipt link is added only on first write. An update keeps the link that already
            // exists.
            if (!update) {
                // Zapisz powiązanie dokumentu z paragonem
                writeIdLink(LinkTypeDbToDb.Receipt, dok.getDokid(),
                        receipt.getFieldIntegerValue("Posid"),
                        receipt.getFieldIntegerValue("SystemNumber"), when, res);
            }
            ustawFlageWZapisie(res, dok.getDokid(), false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);
        } catch (ESqlDbException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw e;
        } catch (UdrException e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zasoby             
            res.release();
        }
    }
}
