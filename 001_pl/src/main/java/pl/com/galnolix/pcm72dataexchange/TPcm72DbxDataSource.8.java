package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Writes POS documents such as receipts, payments and formulas into the database. It also updates
 * shift state and loyalty data, and records links between the POS documents and the database.
 */
public class TPcm72DbxDataSource {

    private TPcm72Db locDb = null;
    private IEventJournal locLog = null;

    private boolean writeToParagon = false;
    private boolean supportShiftState = true;

    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
    private KeyMapping keym = new KeyMappingDirect();

    public static enum LinkTypeDbToDb {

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
        CashierClearingBank,;
    }

    /**
     * Converts a formula document into the structure with one incoming product and a table of
     * component lines. The first DocItems entry must be the incoming product.
     */
    private UdrStruct createPcmFormulaUdr(UdrStruct formulaS, ISqlDbResource resource, int typDok) throws UdrException, ESqlDbException {
        TBasicUdrStruct pcmFormulaS = new TBasicUdrStruct();
        UdrStruct towarPrzychS = new TBasicUdrStruct();
        TBaseUdrTable pozTS = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable docItems = formulaS.getFieldTableValue("DocItems");
        for (int i = 0; i < docItems.getCount(); i++) {
            UdrStruct pozS = null;

            UdrStruct tmpPozS = (UdrStruct) docItems.getValue(i);
            boolean vatRateTaxFree = tmpPozS.getFieldBooleanValue("VatRateTaxFree");
            INumber vatRateValue = TNumbersFactory.createNumber(tmpPozS.getFieldBigDecimalValue("VatRateValue"));

            // The unit net price is derived from BasePrice, and the line net is derived separately
            // from TotalBrutto. Both use the same rate.
            INumber cenaDet = TNumbersFactory.createNumber(computeNettoFromBrutto(vatRateTaxFree, vatRateValue.asBigDecimal(), tmpPozS.getFieldBigDecimalValue("BasePrice")));
            INumber calculatedNettoFromPos = TNumbersFactory.createNumber(computeNettoFromBrutto(vatRateTaxFree, vatRateValue.asBigDecimal(), tmpPozS.getFieldBigDecimalValue("TotalBrutto")));

            TBasicUdrStruct pozS2 = new TBasicUdrStruct();
            int towid = keym.getPcmTowId(tmpPozS.getFieldStringValue("productextid"));
            pozS2.addIntegerValue("towid", towid);
            // VatRateValue is scaled by 100 before storing, so 0.23 is stored as 23.
            pozS2.addBigDecimalValue("Stawka", TNumbersFactory.createNumber(tmpPozS.getFieldBigDecimalValue("VatRateValue")).multiply(TNumbersFactory.HUNDRED).asBigDecimal());
            pozS2.addIntegerValue("TypTowaru", new Pcm72ProductType(tmpPozS.getFieldIntegerValue("ProductType")).getPcmType());
            pozS2.addBigDecimalValue("CenaDet", cenaDet.asBigDecimal());
            pozS2.addBigDecimalValue("CalculatedNettoFromPos", calculatedNettoFromPos.asBigDecimal());
            pozS2.addBigDecimalValue("quantity", tmpPozS.getFieldBigDecimalValue("quantity"));
            pozS2.addBigDecimalValue("CenaEw", new BigDecimal(1));

            pozS2.addIntegerValue("ReceiptItemId", tmpPozS.getFieldIntegerValue("ReceiptItemId"));
            pozS2.addStringValue("ExternalId", tmpPozS.getFieldStringValue("ExternalId"));

            // When a warehouse record exists for the product, its fields are merged with the line
            // fields. Otherwise only the line fields are used.
            UdrStruct towar = TPcmTowar.towarMag(towid, typDok, resource, false);
            if (towar != null) {
                pozS = UdrFactory.combineUdrStruct(towar, pozS2);
            } else {
                pozS = pozS2;
            }

            // the first item is the incoming product, the rest are the components
            if (i == 0) {
                towarPrzychS = pozS;
            } else {
                pozTS.addElement(pozS);
            }
        }

        // With no DocItems, TowarPrzych stays an empty struct and pozycje stays an empty table.
        pcmFormulaS.addStructValue("TowarPrzych", towarPrzychS);
        pcmFormulaS.addTableValue("pozycje", pozTS);

        return pcmFormulaS;
    }

    /**
     * Returns null when the link matches neither pattern, no document is found, or the found
     * document has a different TypDok.
     */
    private Integer getFormulaLinkDbPcm(UdrStruct link, ISqlDbResource resource) throws UdrException, ESqlDbException {
        Integer result = null;

        // A type 10 link with link type 4 resolves only to a document whose TypDok is 21.
        if ((link.getFieldIntegerValue("Type") == 10) && (link.getFieldIntegerValue("LinkType") == 4)) {
            int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", link.getFieldIntegerValue("PosId"), link.getFieldIntegerValue("linkToAnotherDoc"), resource, false);
            if (dokid > 0) {
                UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                if (dok != null && dok.getFieldIntegerValue("TypDok") == 21) {
                    result = dok.getFieldIntegerValue("Dokid");
                }
            }
        }

        // A type 11 link with link type 5 resolves only to TypDok 8. The two Type checks exclude
        // each other, so at most one branch sets the result.
        if ((link.getFieldIntegerValue("Type") == 11) && (link.getFieldIntegerValue("LinkType") == 5)) {
            int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", link.getFieldIntegerValue("PosId"), link.getFieldIntegerValue("linkToAnotherDoc"), resource, false);
            if (dokid > 0) {
                UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                if (dok != null && dok.getFieldIntegerValue("TypDok") == 8) {
                    result = dok.getFieldIntegerValue("Dokid");
                }
            }
        }
        return result;
    }

    private BigDecimal computeNettoFromBrutto(boolean vatRateTaxFree, BigDecimal vatRateValue, BigDecimal bruttoValue) {

        // For a tax-free rate the gross value is returned unchanged as the net value.
        if (vatRateTaxFree) {
            return bruttoValue;
        } else {

            BigDecimal result = null;
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            try {
                vatRate.setNumericValue(TNumbersFactory.createNumber(vatRateValue));
                result = vatRate.computeNettoFrom(TNumbersFactory.createNumber(bruttoValue)).asBigDecimal();
            } catch (VatRateInvalidParameterException e) {
                // An invalid rate is logged and null is returned, so callers receive no net value
                // for that line.
                locLog.logEvent(Level.SEVERE, e.getMessage(), e);
            }
            return result;
        }
    }

    /**
     * Totals each payment form across all currency entries into fixed kwota fields, and appends
     * one walutatab entry per non-default currency. Every kwota field is always written, as zero
     * when nothing adds to it.
     */
    private TBasicUdrStruct fillPaymentFormForBill(UdrTable paymentsInfoTab, ArrayList<TBasicUdrStruct> walutatab) throws UdrException, ESqlDbException {
        TBasicUdrStruct FormyPlatnosci = new TBasicUdrStruct();
        INumber kwota4 = TNumbersFactory.ZERO;
        INumber kwota5 = TNumbersFactory.ZERO;
        INumber kwota6 = TNumbersFactory.ZERO;
        INumber kwota7 = TNumbersFactory.ZERO;
        INumber kwota8 = TNumbersFactory.ZERO;
        INumber kwota9 = TNumbersFactory.ZERO;

        INumber kwota10 = TNumbersFactory.ZERO;

        INumber kwota11 = TNumbersFactory.ZERO;
        INumber kwota12 = TNumbersFactory.ZERO;

        for (int i = 0; i < paymentsInfoTab.getCount(); i++) {
            UdrStruct poz = (UdrStruct) paymentsInfoTab.getValue(i);
            boolean isEurPayment = false;

            int walid = keym.getPcmWalId(poz.getFieldStringValue("CurrencyExtId"));
            String currencyCode = poz.getFieldStringValue("CurrencyCode");
            // The EUR fields are assigned, not added, so when several EUR entries are present, the
            // last one decides kwota8 and kwota9.
            if (currencyCode.equalsIgnoreCase("EUR") || currencyCode.equalsIgnoreCase("EURO")) {
                kwota8 = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("TotalInCurrency"));
                kwota9 = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("CurrencyRate"));
                isEurPayment = true;
            }

            // Only non-default currencies are listed in walutatab. Each entry keeps the net amount
            // in the currency and the net amount in the document currency.
            if (!poz.getFieldBooleanValue("IsDefault")) {
                TBasicUdrStruct pozWaluty = new TBasicUdrStruct();
                pozWaluty.addIntegerValue("walid", walid);
                INumber walwota = substractValueChange(poz, "Total", true);
                pozWaluty.addBigDecimalValue("walkwota", walwota.asBigDecimal());
                pozWaluty.addBigDecimalValue("kurs", poz.getFieldBigDecimalValue("CurrencyRate"));
                INumber dokwota = substractValueChange(poz, "Total", false);
                pozWaluty.addBigDecimalValue("dokkwota", dokwota.asBigDecimal());
                walutatab.add(pozWaluty);
            }
            UdrTable paymentFormsTab = poz.getFieldTableValue("PaymentForms");
            for (int j = 0; j < paymentFormsTab.getCount(); j++) {
                UdrStruct ps = (UdrStruct) paymentFormsTab.getValue(j);
                int paymentformtype = ps.getFieldIntegerValue("paymentformtype");
                INumber paymentValue = substractValueChange(ps, "Value", false);
                // Form type 0 is counted only on an EUR entry. Types 1 and 2 both add into kwota5.
                // Any other type code is ignored.
                if (paymentformtype == 0 && isEurPayment) {
                    kwota7 = kwota7.add(paymentValue);
                } else if (paymentformtype == 1) {
                    kwota5 = kwota5.add(paymentValue);
                } else if (paymentformtype == 2) {
                    kwota5 = kwota5.add(paymentValue);
                } else if (paymentformtype == 3) {
                    kwota4 = kwota4.add(paymentValue);
                } else if (paymentformtype == 4) {
                    kwota6 = kwota6.add(paymentValue);
                } else if (paymentformtype == 5) {
                    kwota11 = kwota11.add(paymentValue);
                } else if (paymentformtype == 6) {
                    kwota10 = kwota10.add(paymentValue);
                }
            }
        }

        FormyPlatnosci.addBigDecimalValue("kwota4", kwota4.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota5", kwota5.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota6", kwota6.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota7", kwota7.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota8", kwota8.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota9", kwota9.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota10", kwota10.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota11", kwota11.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota12", kwota12.asBigDecimal());

        return FormyPlatnosci;
    }

    /**
     * Builds the field names from the prefix plus an optional "InCurrency" suffix. The matching
     * "Change" field must exist under the same suffix.
     */
    private INumber substractValueChange(UdrStruct ps, String valueFieldPrefix, boolean isWaluta) throws UdrException {

        String waluta = "";
        if (isWaluta) {
            waluta = "InCurrency";
        }
        // The result is the value minus the change. For example, Total 100.00 with Change 20.00
        // gives 80.00. With isWaluta the fields read are "TotalInCurrency" and "ChangeInCurrency"
        // instead.
        return TNumbersFactory.createNumber(ps.getFieldBigDecimalValue(valueFieldPrefix + waluta))
                .subtract(TNumbersFactory.createNumber(ps.getFieldBigDecimalValue("Change" + waluta)));

    }

    /**
     * Saves a receipt and returns its new document id as ExtDokId together with the saved item
     * table.
     */
    private TBasicUdrStruct writeReceipt(TPosPremiumPcm72ShiftState posPremiumShiftState, ISqlDbResource resource, UdrStruct receipt, int typDok, int uzid, UdrStruct operator, TParamToOpenShiftProvider pcm72ShiftStateParamProv) throws UdrException, ESqlDbException, EInvalidDateTimeException {
        TBasicUdrStruct rd = new TBasicUdrStruct();

        int posid = receipt.getFieldIntegerValue("PosId");
        IDateTime dateTime = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("DateTime"));

        UdrStruct paragon = TPcmDbParagon.zapiszParagon(resource, receipt, typDok, getAspects(uzid, operator), locDb.isObslugaPartii());
        int dokid = paragon.getFieldIntegerValue("dokid");
        rd.addStringValue("ExtDokId", Integer.toString(dokid));
        rd.addTableValue("DocItems", paragon.getFieldTableValue("PozDokTab"));

        if (typDok == 55 || typDok == 77) {//Obsluga punktow lojalnosciowych
            if (receipt.hasField("DocItems")) {
                TBaseUdrTable tabelaPoz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                INumber sumaPkt = TNumbersFactory.ZERO;
                UdrTable docItems = receipt.getFieldTableValue("DocItems");
                for (int i = 0; i < docItems.getCount(); i++) {
                    // Each line's BasePrice is multiplied by its Quantity and the results are
                    // summed. For example, 2.50 × 4 gives 10 points. For document type 55 the sign
                    // is flipped, so that line gives -10.
                    INumber PointsToAdd = TNumbersFactory.ZERO.add(TNumbersFactory.createNumber(((UdrStruct) docItems.getValue(i)).getFieldBigDecimalValue("BasePrice")))
                            .multiply(TNumbersFactory.createNumber(((UdrStruct) docItems.getValue(i)).getFieldBigDecimalValue("Quantity")));
                    if (typDok == 55) {
                        // Type 55 subtracts points and type 77 adds them. The whole receipt
                        // produces a single PointsDetails entry holding the net sum.
                        PointsToAdd = PointsToAdd.negate();
                    }
                    sumaPkt = sumaPkt.add(PointsToAdd);
                }
                TBasicUdrStruct durstruct = new TBasicUdrStruct();
                durstruct.addBigDecimalValue("PointsNumber", sumaPkt.asBigDecimal());
                tabelaPoz.addElement(durstruct);

                TBasicUdrStruct paragonWithPoints = new TBasicUdrStruct();
                paragonWithPoints.addTableValue("PointsDetails", tabelaPoz);

                try {
                    TPcmLoyalty.writeLoyaltyPoints(resource, idFactory.createFromInt(paragon.getFieldIntegerValue("KontrId")), idFactory.createFromInt(dokid), -1,
                            paragonWithPoints, idFactory, false);
                } catch (Exception ex) {
                    // Any failure from the loyalty write is rethrown as ESqlDbException carrying
                    // only the message text, so the original exception type and stack are not
                    // passed on.
                    throw new ESqlDbException(ex.getMessage());
                }

            }
        }

        // A new receipt goes through the paragon library, loyalty points and the shift state. An
        // updated receipt only records its payment history.
        if (!receipt.getFieldBooleanValue("IsDokUpdate")) {
            int ptypdok = 10;
            int libid = -1;
            if (writeToParagon) {
                // libid stays -1 unless writing to the paragon library is enabled. That value is
                // still passed on to the loyalty write.
                libid = TLibParagon.writeDocument(receipt, uzid, ptypdok, dokid, resource, locDb.getLastAddedIdSql());
            }

            writePointsLoyaltySystem(dokid, libid, receipt, resource);

            TBasicUdrStruct stornoStruct = new TBasicUdrStruct();
            stornoStruct.addBigDecimalValue("TotalBill", receipt.getFieldBigDecimalValue("TotalBill"));
            stornoStruct.addIntegerValue("TotalBillCount", receipt.getFieldIntegerValue("TotalBillCount"));
            // TotalBill and TotalBillCount from the receipt are merged into the saved paragon
            // before the shift state reads it.
            UdrStruct paragon2 = UdrFactory.combineUdrStruct(paragon, stornoStruct);

            // Shift state is updated only when support is enabled and a shift state object was
            // supplied.
            if (supportShiftState && posPremiumShiftState != null) {
                posPremiumShiftState.stornoAdd(paragon2.getFieldBigDecimalValue("StornoBrutto"),
                        paragon2.getFieldIntegerValue("StornoCount"));
                // Update kind 1 is used for document type 21 and kind 2 for every other type.
                // Currency totals are updated only for type 21.
                posPremiumShiftState.aktualizacjaKasy(typDok == 21 ? 1 : 2, paragon2.getFieldIntegerValue("uzid"), uzid, paragon2, pcm72ShiftStateParamProv, resource, locLog);
                if (typDok == 21) {
                    posPremiumShiftState.aktualizacjaKasyWaluty(paragon2.getFieldIntegerValue("uzid"), uzid, paragon2.getFieldTableValue("waluty"), resource, locLog);
                }
            }
        } else { //IsDokUpdate = true

            writePaymentsHistory(dokid, receipt, resource);
        }

        if (receipt.hasField("ReceiptRateLogEntries")) {
            UdrTable o = receipt.getFieldTableValue("ReceiptRateLogEntries");
            TPcmDbParagon.zapiszDokKurs(resource, locLog, o, dokid);
        }

        // The link is recorded for both new and updated receipts, keyed by the receipt's
        // SystemNumber and PosId.
        writeIdLink(LinkTypeDbToDb.Receipt, dokid, posid, receipt.getFieldIntegerValue("SystemNumber"), dateTime, resource);

        return rd;
    }

    /**
     * Saves a payment or a deletion of one. A correction is recognised by link type 3.
     */
    private UdrStruct writePayment(TPosPremiumPcm72ShiftState posPremiumShiftState, ISqlDbResource resource, UdrStruct payS, boolean deleted, int typDok, int uzid, UdrStruct operator, TParamToOpenShiftProvider pcm72ShiftStateParamProv) throws UdrException, ESqlDbException, EInvalidDateTimeException {
        IDateTime dateTime = TDateTimeFactory.createDateTime(payS.getFieldDateValue("DateTime"));
        int posid = payS.getFieldIntegerValue("PosId");
        boolean isCorrection = (payS.getFieldIntegerValue("LinkType") == 3);
        int idFromCorrection = payS.getFieldIntegerValue("linkToAnotherDoc");
        int reasonStornoReceiptSyn = payS.getFieldIntegerValue("SystemNumber");

        String rr = "";
        // Description is kept only for non-corrections. A correction therefore always stores an
        // empty description.
        if (payS.hasField("Description") && payS.getFieldStringValue("Description") != null && !isCorrection) {
            rr = payS.getFieldStringValue("Description");
        }
        String rr2;
        rr2 = "";

        if (payS.hasField("ReasonDescription") && payS.getFieldStringValue("ReasonDescription") != null && !isCorrection) {
            rr2 = payS.getFieldStringValue("ReasonDescription");
        }

        // ReasonDescription ends up read for both kinds of payment, except for a deleted
        // correction, which keeps an empty reason.
        if (!deleted && isCorrection) {
            if (rr2.length() == 0) {
                if (payS.hasField("ReasonDescription")) {
                    if (payS.getFieldStringValue("ReasonDescription") != null) {
                        rr2 = payS.getFieldStringValue("ReasonDescription");
                    }
                }
            }
        }

        TBasicUdrStruct payment = new TBasicUdrStruct();
        if (payS.getFieldBooleanValue("IsDokUpdate")) {
            // The existing DokId is passed only when an existing document is being updated.
            payment.addIntegerValue("DokId", payS.getFieldIntegerValue("DokId"));
        }
        payment.addDateValue("DateTime", dateTime.getTime());
        payment.addStringValue("OperatorExtId", payS.getFieldStringValue("OperatorExtId"));
        payment.addStringValue("OperatorName", this.stringOrNull(payS.getFieldStringValue("operatorname")));
        payment.addStringValue("Description", rr);
        payment.addStringValue("ReasonDescription", rr2);
        payment.addTableValue("PaymentInfo", payS.getFieldTableValue("CurrencyInfo"));
        payment.addStringValue("DocNumber", payS.getFieldStringValue("DocNumber"));
        if (payS.hasField("ExtType")) {
            payment.addIntegerValue("ExtType", payS.getFieldIntegerValue("ExtType"));
        }

        UdrStruct payment2 = TPcmDbParagon.zapiszPlatnosc(resource, payment, getAspects(typDok, operator), deleted);
        int corrdokid = payment2.getFieldIntegerValue("Dokid");

        // When a correction has no reason, the number of the linked TypDok 8 document is stored
        // instead as text meanings 17 and 18 of the new document.
        if (!deleted && isCorrection) { // Correction
            if (rr2.length() == 0) {
                int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", posid, idFromCorrection, resource, false);
                if (dokid > 0) {
                    UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                    if (dok != null && dok.getFieldIntegerValue("TypDok") == 8) {
                        String nrdok = dok.getFieldStringValue("NrDok");
                        writeTekstDok(resource, corrdokid, 17, nrdok);
                        writeTekstDok(resource, corrdokid, 18, nrdok);
                    }
                }
            }
        }

        int paymentformtype = payS.getFieldIntegerValue("type");

        // Payment types 21 to 27 never change the shift state.
        if (paymentformtype != 23 && paymentformtype != 24 && paymentformtype != 25 && paymentformtype != 26 && paymentformtype != 27 && paymentformtype != 21 && paymentformtype != 22) {
            if (supportShiftState && posPremiumShiftState != null) {
                if (!payS.getFieldBooleanValue("IsDokUpdate")) {
                    // Update kind 3 is used for a deleted payment and kind 4 otherwise. Updates of
                    // an existing document are skipped.
                    posPremiumShiftState.aktualizacjaKasy(deleted ? 3 : 4, uzid, typDok, payment2, pcm72ShiftStateParamProv, resource, locLog);
                    if (payment2.hasField("walutatab")) {
                        posPremiumShiftState.aktualizacjaKasyWaluty(uzid, typDok, payment2.getFieldTableValue("walutatab"), resource, locLog);
                    }
                }
            }
        }
        if (payS.hasField("ReceiptRateLogEntries")) {
            UdrTable o = payS.getFieldTableValue("ReceiptRateLogEntries");
            TPcmDbParagon.zapiszDokKurs(resource, locLog, o, corrdokid);
        }

        // The payment is linked under the Receipt link type, using its SystemNumber.
        writeIdLink(LinkTypeDbToDb.Receipt, corrdokid, posid, reasonStornoReceiptSyn, dateTime, resource);

        return payment2;
    }

    private void writeTekstDok(ISqlDbResource resource, int dokid, int znaczenie, String tekst) throws UdrException, ESqlDbException {
        TBasicUdrStruct tds = new TBasicUdrStruct();
        tds.addIntegerValue("Dokid", dokid);
        tds.addIntegerValue("znaczenie", znaczenie);
        tds.addStringValue("tekst", tekst);
        TPcmTekstDok.writeTekstDok(tds, resource, "", false);
    }

    /**
     * A null value becomes an empty string, and any other value is returned as is.
     */
    private String stringOrNull(String b) {
        return b != null ? b : "";
    }
}
