package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.EPcmCashierShift;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokWaluta;
import pl.com.galnolix.pcm72db.TPcmDokumentWedrujacy;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Realizuje wymiane danych z posem poprzez interfejs BD
 */
public class TPcm72DbxDataSource {

    private TPcm72Db locDb = null;
    private IEventJournal locLog = null;

    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    private KeyMapping keym = new KeyMappingDirect();

    private static enum TypKwotyWplatyWyplaty {
        typKwotyWplata,
        typKwotyWyplata,
        typKwotyWyplataDoBanku,
        typKwotyWyplataZwroty,
        typKwotyOtwarcie
    }

    public enum LinkTypeDbToDb {

        Receipt, // paragony/faktury
        CashierClearing, // rozliczenie kasjera - zmiana tymczasowo
        // zamknięta
        CashierClearingUser, // rozliczenie kasjera - zamknięcie zmiany
        // kasjerskiej
        CashierClearingSystem,
        FiscalReport, // raporty fiskalne
        ReceiptBill, // rachunki
        Formula,
        MiniMarketDoc, // dokumenty mini marketu
        StanStacji,  // stan stacji z paliwam
        CashierClearingOdbiory,   // odbiory kasjera
        CashierClearingWplaty,    // wplaty kasjera
        CashierClearingWyplaty,   // wyplaty kasjera

        CashierClearingZwroty,
        CashierClearingBank
    }

    /**
     * Otwarcie zmiany kasjerskiej
     *
     * @return struktura z identyfikatorem dokumentu zmiany (DokId)
     * @throws NumberFormatException
     * @throws UdrException
     * @throws ESqlDbException
     * @throws EInvalidDateTimeException
     */
    private UdrStruct startCashierShift(UdrStruct shiftStruct,
            int kasjerId,
            UdrStruct connectionContext,
            TParamToOpenShiftProvider paramToOpenShiftHandler,
            IDateTime curDateTime,
            TPosPremiumPcm72ShiftState shiftState,
            boolean useExtentedEventJournal,
            String productIdVersionBuild,
            ISqlDbResource sqlDB)
            throws
            NumberFormatException,
            UdrException,
            ESqlDbException,
            EInvalidDateTimeException {

        TBasicUdrStruct result = new TBasicUdrStruct();

        // The system number is unboxed when it is passed to shiftStart, so a null value here fails
        // there.
        Integer posSystemNumber = shiftStruct.getFieldIntegerValue("SystemNumber");

        int paramkId = connectionContext.getFieldIntegerValue("KasaId");
        int magId = connectionContext.getFieldIntegerValue("MagId");
        final int posNumber = connectionContext.getFieldIntegerValue("Numer");

        // Zamknij zmianę tymczasową aktualnie zalogowanego kasjera
        int prevKasjerId = -1;
        // A previous operator id that is missing or empty leaves prevKasjerId at -1, which skips
        // the temporary close below.
        if (shiftStruct.hasField("prevLoginOperatorExtId")) {

            if (shiftStruct.getFieldStringValue("prevLoginOperatorExtId") != null
                    && shiftStruct.getFieldStringValue("prevLoginOperatorExtId").length() > 0) {
                prevKasjerId = keym.getPcmUzId(shiftStruct.getFieldStringValue("prevLoginOperatorExtId"));
            }
        }

        // Before the new shift opens, the shift of the operator previously logged in is closed
        // temporarily, but only if that user is a cashier or supervisor. A failure is only logged
        // and the opening goes on.
        if ((prevKasjerId > -1)
                && TPcmUzytkownik.isCashierOrSupervisor(prevKasjerId, sqlDB, false)) {
            try {
                TPcmDokumentWedrujacy.zamknijZmianeTymczasowo(prevKasjerId,
                        posNumber,
                        magId,
                        curDateTime,
                        sqlDB,
                        false,
                        locLog
                );
            } catch (EPcmCashierShift e) {
                locLog.logEvent(Level.SEVERE, e.getMessage());
            }
        }

        // Wyczyść Waluty
        shiftState.aktualizacjaKasyUsunWaluty(paramkId, sqlDB);

        // Zmiana kasjerska inna niż serwisowa
        if (!isCashierShiftServiceType(shiftStruct)) {

            // Waluty
            shiftState.aktualizacjaKasyZmienWaluty(kasjerId, paramkId, sqlDB);

            final String uzDane = shiftStruct.getFieldStringValue("OperatorName");

            final int dokDniaId = shiftStart(sqlDB,
                    kasjerId,
                    paramkId,
                    magId,
                    posNumber,
                    posSystemNumber,
                    curDateTime,
                    uzDane,
                    productIdVersionBuild,
                    useExtentedEventJournal);

            TBasicUdrStruct openShiftData = UdrFactory.asBasicUdrStruct(shiftStruct);
            // ExtType 1 marks the opening payment. stopCashierShift uses 2 for the closing amount.
            openShiftData.addIntegerValue("ExtType", 1);
            UdrStruct openShiftResult = writePayment(null,
                    sqlDB,
                    openShiftData,
                    true,
                    paramkId,
                    kasjerId,
                    connectionContext,
                    paramToOpenShiftHandler);

            // Kwota otwarcia
            shiftState.aktualizacjaKasy(
                    5,
                    kasjerId,
                    paramkId, openShiftResult, null,
                    sqlDB,
                    locLog);

            // Otwarcie kasy skutkuje zmianą kasjera, jeżeli ustawiłem nowe waluty, to powinienem je przekazać poniższą metodą do widoku
            if (openShiftResult.hasField("waluta")) {
                TBaseUdrTable tabWal = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                tabWal.addElement(openShiftResult.getFieldStructValue("waluta"));
                shiftState.aktualizacjaKasyWaluty(kasjerId, paramkId, tabWal, sqlDB, locLog);
            }

            // Kurs walut
            if (shiftStruct.hasField("ReceiptRateLogEntries")
                    && (dokDniaId > 0)) {
                UdrTable tabKurs = shiftStruct.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(sqlDB, locLog, tabKurs, dokDniaId);
            }

            result.addIntegerValue("DokId", dokDniaId);
        } else {
            locLog.logEvent(Level.INFO, "Użytkownik nie jest kasjerem lub nie jest zmiana kasjerska serwisowa");
        }

        return result;
    }

    boolean isCashierShiftServiceType(UdrStruct shiftStruct) throws UdrException {

        // When OperatorShiftType is missing or is not an integer, the shift counts as the regular
        // type 1. Only the value 4 counts as a service shift.
        int operatorShiftType = 1;
        if (shiftStruct.hasField("OperatorShiftType")
                && shiftStruct.getFieldType("OperatorShiftType") == UdrStruct.FieldType.INTEGER) {
            operatorShiftType = shiftStruct.getFieldIntegerValue("OperatorShiftType");
        }

        boolean isCashierServiceShift = (operatorShiftType == 4);

        locLog.logEvent(Level.INFO, "Typ zmiany kasjerskiej: " + operatorShiftType + ", czyli "
                + (isCashierServiceShift ? "serwisowa" : "zwykła"));
        return isCashierServiceShift;

    }

    private void stopCashierShift(UdrStruct shiftStruct,
            final int kasjerId,
            final UdrStruct ctx,
            TParamToOpenShiftProvider paramToOpenShiftHandler,
            IDateTime curDateTime,
            TPosPremiumPcm72ShiftState shiftState,
            boolean useExtentedEventJournal,
            String productIdVersionBuild,
            final ISqlDbResource sqlDB,
            boolean closeAcompaniedDok)
            throws ESqlDbException, UdrException {

        // Users who are neither cashier nor supervisor are ignored, and shiftState.shiftStop is
        // not called for them.
        if (!TPcmUzytkownik.isCashierOrSupervisor(kasjerId, sqlDB, false)) {
            return;
        }

        int closedDokId = 0;
        int paramkId = ctx.getFieldIntegerValue("KasaId");
        int magId = ctx.getFieldIntegerValue("MagId");
        final int posNumber = ctx.getFieldIntegerValue("Numer");

        // Every failure while posting the closing amount or closing the shift is logged and
        // swallowed. This way shiftState.shiftStop below still runs.
        try {
            // Zmiana kasjerska inna niż serwisowa
            if (!isCashierShiftServiceType(shiftStruct)) {

                // Kwota zamknięcia
                TBasicUdrStruct closeShiftData = UdrFactory.asBasicUdrStruct(shiftStruct);
                closeShiftData.addIntegerValue("ExtType", 2);
                UdrStruct closeShiftResult = writePayment(null, sqlDB, closeShiftData, false, paramkId,
                        kasjerId, ctx, paramToOpenShiftHandler);
                shiftState.aktualizacjaKasy(
                        5,
                        kasjerId,
                        paramkId,
                        closeShiftResult,
                        null,
                        sqlDB,
                        locLog);

                // Przekazanie walut zamknięcia do widoku
                if (closeShiftResult.hasField("waluta")) {
                    TBaseUdrTable tabWal = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    tabWal.addElement(closeShiftResult.getFieldStructValue("waluta"));
                    shiftState.aktualizacjaKasyWaluty(kasjerId, paramkId, tabWal, sqlDB, locLog);
                }
            }

            // Zmiana zostaje zamknięta
            closedDokId = TPcmDokumentWedrujacy.zamknijZmianeDefinitywnie(kasjerId,
                    posNumber,
                    magId,
                    curDateTime,
                    BigDecimal.ZERO,
                    sqlDB,
                    false,
                    locLog,
                    closeAcompaniedDok
            );
            // Kurs walut

            if (shiftStruct.hasField("ReceiptRateLogEntries")
                    && (closedDokId > 0)) {
                UdrTable tabKurs = shiftStruct.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(sqlDB, locLog, tabKurs, closedDokId);
            }

        } catch (EPcmCashierShift e) {
            locLog.logEvent(Level.SEVERE, e.getMessage(), e);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }

        shiftState.shiftStop(paramkId, sqlDB);
    }

    private int shiftStart(
            final ISqlDbResource sqlDB,
            final int kasjerId,
            final int paramkId,
            final int magId,
            final int posNumber,
            final int posSystemNumber,
            IDateTime curDateTime,
            final String uzDane,
            final String productIdVersionBuild,
            final boolean useExtentedEventJournal
    )
            throws ESqlDbException, UdrException {
        int dokDniaId = 0;

        // pobierz DOKID z tabeli POWIAZANIEUZ - sprawdzenie informacji czy ma zakladac
        // nowa zmiana czy wybrac otworzona przez Galnolix BO
        int opcja3;
        // A positive DOKID from PowiazanieUz means the user is already linked to a document.
        // opcja3 on that document decides between reopening it and starting a new shift. With no
        // link, a new shift is always opened.
        int DOKID;
        DOKID = TPcmPowiazanieUz.readDokid(kasjerId, sqlDB, false);

        try {
            if (DOKID > 0) {
                UdrStruct offlineDokDniaStruct = TPcmDok.readDokRecordByDokId(DOKID, sqlDB, false);

                // jezeli dokument wedrujacy dokid z tabeli POWIAZANIEUZ nie jest dokumentem typu 70

                if (offlineDokDniaStruct.getFieldIntegerValue("typDok").intValue() != 70) {

                    opcja3 = offlineDokDniaStruct.getFieldIntegerValue("opcja3").intValue();
                    switch (opcja3) {

                        // opcja3 = 2 reopens the temporarily closed shift instead of creating a
                        // new document.
                        case 2:
                            dokDniaId = TPcmDokumentWedrujacy.otworzZmianeTymczasowoZamknieta(kasjerId,
                                    paramkId,
                                    curDateTime,
                                    sqlDB, productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog);

                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana tymczasowo zamknięta opcja3=2 otwieram ponownie"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        // opcja3 values 0 and 3 both open a new shift. They differ only in the log
                        // text.
                        case 0:
                            dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                                    sqlDB,
                                    kasjerId,
                                    paramkId,
                                    magId,
                                    posNumber,
                                    curDateTime,
                                    uzDane,
                                    productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana rozliczona opcja3=0"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        case 3:
                            dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                                    sqlDB,
                                    kasjerId,
                                    paramkId,
                                    magId,
                                    posNumber,
                                    curDateTime,
                                    uzDane,
                                    productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana rozliczona opcja3=3"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        // Any other opcja3 opens nothing and returns 0. The caller then skips
                        // DokId-dependent steps such as the exchange-rate log.
                        default:
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " parametry w polu opcja3 są nierozpoznane"
                            );
                            break;
                    }

                }

                locLog.logEvent(
                        Level.INFO,
                        "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " wskazuje na dokument wędrujący"
                );
            } else {
                dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                        sqlDB,
                        kasjerId,
                        paramkId,
                        magId,
                        posNumber,
                        curDateTime,
                        uzDane,
                        productIdVersionBuild,
                        useExtentedEventJournal,
                        false,
                        locLog
                );
                locLog.logEvent(
                        Level.INFO,
                        "Nie znaleziono powiązania w tabeli PowiazanieUz  - Nowa zmiana"
                );
                locLog.logEvent(
                        Level.INFO,
                        "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                );
                writeIdLink(
                        LinkTypeDbToDb.Receipt,
                        dokDniaId,
                        posNumber,
                        posSystemNumber,
                        curDateTime,
                        sqlDB
                );
            }
        } catch (EPcmCashierShift e) {
            locLog.logEvent(Level.SEVERE, e.getMessage());
        }

        return dokDniaId;
    }

    // Tworzenie wpisów w postaci: typ PF, numer PF, kwota, opis PF, itemid, 0, rabat, prowizja, koszt, upust
    private void addTypePFtoTekstDok(LinkedList<String> textDokZero,
            LinkedList<String> textDokTotalCashie,
            LinkedList<String> textDokTotal,
            int pfType, int pfNumber,
            INumber pfTotalValue,
            INumber pfTransactionValue,
            String pfDescription,
            int pfitemid, int rabat,
            int prowizja,
            int koszt,
            int upust) {
        // Each payment-form line has ten ';'-separated fields: "0"+type, number, amount with two
        // decimals, description, then six integers. Example: type 3, number 12, total 45.5,
        // description "Karta" gives "03;12;45.50;Karta;...". The zero list always writes 0.00 and
        // zeros in the last six fields.
        textDokZero.add("0" + pfType + ";" + pfNumber + ";" + TNumbersFactory.ZERO.toStringFormatted("0.00") + ";" + pfDescription + ";0;0;0;0;0;0");
        // The cashier list carries the transaction value and still zeros the item id, discount,
        // commission, cost and rebate fields; only the total list below fills them in.
        textDokTotalCashie.add("0" + pfType + ";" + pfNumber + ";" + pfTransactionValue.toStringFormatted("0.00") + ";" + pfDescription + ";0;0;0;0;0;0");
        textDokTotal.add("0" + pfType + ";" + pfNumber + ";" + pfTotalValue.toStringFormatted("0.00") + ";" + pfDescription + ";" + pfitemid + ";0;" + rabat + ";" + prowizja + ";" + koszt + ";" + upust);
    }

    private String createPFTekstDokShort(int pfType, int pfNumber, INumber pfTotalValue,
            String pfDescription) {
        String ret = "";
        // Same layout as addTypePFtoTekstDok, with the six trailing fields always zero. Type 7,
        // number 2, total 10 gives "07;2;10.00;<description>;0;0;0;0;0;0".
        ret += "" + "0" + pfType + ";";
        ret += Integer.toString(pfNumber) + ";";
        ret += pfTotalValue.toStringFormatted("0.00") + ";";
        ret += pfDescription + ";";
        ret += "0;0;0;0;0;0";

        return ret;
    }

    private void writeToTextDokPF(int dokId, LinkedList<String> textDok, final ISqlDbResource sqlDB) throws UdrException, ESqlDbException {

        // numery pól tekstu dokumentu dla form płatności zaczynają się od 2000
        int paramTekstDokField = 2000;

        ListIterator<String> iterator = textDok.listIterator();
        try {
            while (iterator.hasNext()) {
                String paramTekstDokValue = iterator.next();
                writeTekstDok(sqlDB, dokId, paramTekstDokField, paramTekstDokValue);
                paramTekstDokField++;
            }
        } catch (NoSuchElementException ex) {
        }
    }

    private void writeToTextDokPF(int dokId, ArrayList<String> opisDok, final ISqlDbResource sqlDB) throws UdrException, ESqlDbException {
        // Same numbering as the LinkedList overload, starting at field 2000 and going up by one
        // for each element in list order.
        int paramTekstDokField = 2000;
        try {
            for (int i = 0; i < opisDok.size(); i++) {
                String paramTekstDokValue = opisDok.get(i);
                writeTekstDok(sqlDB, dokId, paramTekstDokField, paramTekstDokValue);
                paramTekstDokField++;
            }
        } catch (NoSuchElementException ex) {
        }
    }

    private void addCurrencyToDokWaluta(int index,
            boolean forCashier,
            UdrTable tabWal,
            PcmPartClearing pcmClearing,
            final ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {
        // Inms BO przekazuje rozbite na waluty dane - trzeba to posklejać....

        for (int i = 0; i < tabWal.getCount(); i++) {
            UdrStruct structWal = (UdrStruct) tabWal.getValue(i);
            int walId = keym.getPcmWalId(structWal.getFieldStringValue("CurrencyExtId"));
            final boolean isDefaultCurrency = structWal.getFieldBooleanValue("IsDefault");

            INumber rate = TNumbersFactory.createNumber(structWal.getFieldBigDecimalValue("Rate"));

            // W dokumentach wędrujących wartości obliczam SUMARYCZNIE!!!
            INumber wplWal = TNumbersFactory.ZERO;

            UdrTable tabFormyPlatnosci = structWal.getFieldTableValue("PaymentForms");
            for (int j = 0; j < tabFormyPlatnosci.getCount(); j++) {
                UdrStruct structFormaPlatnosci = (UdrStruct) tabFormyPlatnosci.getValue(j);

                // Only forms of type 0 in a non-default currency are summed. For the default
                // currency wplWal only picks up the pcmClearing amount, and the record is then
                // skipped anyway.
                if (!isDefaultCurrency && (structFormaPlatnosci.getFieldIntegerValue("type").intValue() == 0)) {
                    if (forCashier) {
                        wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("totalCashier")));
                    } else {
                        wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("total")));
                    }
                }
            }

            // The amount already recorded for this currency in pcmClearing is added to the sum
            // from this message, so the record holds the running total. Example: 100 from the
            // forms plus 50 stored gives walkwota 150.
            if (null != pcmClearing) {
                Pcm72DokWaluta pcm72DokWaluta = pcmClearing.getCurrency(walId);
                if (null != pcm72DokWaluta) {
                    wplWal = wplWal.add(pcm72DokWaluta.getWalKwota());
                }
            }

            // Zapis rekordu waluty dokumentu
            if (!isDefaultCurrency) {
                TBasicUdrStruct structRecord = new TBasicUdrStruct();
                structRecord.addIntegerValue("walid", walId);
                structRecord.addBigDecimalValue("walkwota", wplWal.asBigDecimal());
                structRecord.addBigDecimalValue("kurs", rate.asBigDecimal());
                // dokkwota is the currency amount times the rate. Example: walkwota 150 at rate
                // 4.30 gives dokkwota 645.00.
                structRecord.addBigDecimalValue("dokkwota", wplWal.multiply(rate).asBigDecimal());
                structRecord.addIntegerValue("dokid", index);
                TPcmDokWaluta.writeDokWaluta(structRecord, sqlDB, false, locLog);
            }
        }

    }

    /**
     * Sums one amount field from the type-0 payment forms of each non-default currency. The enum
     * value picks which field: PaymentIn, PaymentOut, PaymentOutOnRefund, PaymentOutToBank or
     * PaymentInOnOpen.
     */
    private void writeWplatyWyplatyToDokWaluta(int index,
            TypKwotyWplatyWyplaty typKwotyWplatyWyplaty,
            UdrTable tabWal,
            final ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {
        // Inms BO przekazuje rozbite na waluty dane - trzeba to posklejać....

        for (int i = 0; i < tabWal.getCount(); i++) {
            UdrStruct structWal = (UdrStruct) tabWal.getValue(i);
            int walId = keym.getPcmWalId(structWal.getFieldStringValue("CurrencyExtId"));
            final boolean isDefaultCurrency = structWal.getFieldBooleanValue("IsDefault");

            INumber rate = TNumbersFactory.createNumber(structWal.getFieldBigDecimalValue("Rate"));

            // W dokumentach wędrujących wartości obliczam SUMARYCZNIE!!!
            INumber wplWal = TNumbersFactory.ZERO;
            UdrTable tabFormyPlatnosci = structWal.getFieldTableValue("PaymentForms");
            for (int j = 0; j < tabFormyPlatnosci.getCount(); j++) {
                UdrStruct structFormaPlatnosci = (UdrStruct) tabFormyPlatnosci.getValue(j);

                if (!isDefaultCurrency && (structFormaPlatnosci.getFieldIntegerValue("type").intValue() == 0)) {
                    switch (typKwotyWplatyWyplaty) {
                        case typKwotyWplata:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentIn")));
                            break;
                        case typKwotyWyplata:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOut")));
                            break;
                        case typKwotyWyplataZwroty:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOutOnRefund")));
                            break;
                        case typKwotyWyplataDoBanku:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOutToBank")));
                            break;
                        case typKwotyOtwarcie:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentInOnOpen")));
                            break;
                    }
                }
            }

            // Zapis rekordu waluty dokumentu
            if (wplWal.isPositive()) {
                TBasicUdrStruct structRecord = new TBasicUdrStruct();
                structRecord.addIntegerValue("walid", walId);
                structRecord.addBigDecimalValue("walkwota", wplWal.asBigDecimal());
                structRecord.addBigDecimalValue("kurs", rate.asBigDecimal());
                structRecord.addBigDecimalValue("dokkwota", wplWal.multiply(rate).asBigDecimal());
                structRecord.addIntegerValue("dokid", index);

                TPcmDokWaluta.writeDokWaluta(structRecord, sqlDB, false, locLog);
            }
        }

    }

    /**
     * Writes loyalty points only when the document has a LoyaltyPointsTable and its CustomerExtId
     * maps to a contractor. If either is missing, it logs a warning and returns without writing
     * anything.
     */
    private void writePointsLoyaltySystem(Integer dokId,
            Integer uzId,
            UdrStruct dokStruct,
            ISqlDbResource sqlDB)
            throws UdrException {

        if (!dokStruct.hasField("LoyaltyPointsTable")) {
            return;
        }

        Integer kontrId = null;

        String custExtId = dokStruct.getFieldStringValue("CustomerExtId");
        if (custExtId != null) {

            try {
                kontrId = keym.getPcmKontrId(custExtId);
            } catch (ESqlDbException ex) {
                locLog.logEvent(Level.WARNING,
                        "Brak klienta, zapis punktów naliczonych przez system lojalnościowy nie będzie kontynuowany");
                return;
            }
        }

        if (kontrId == null) {
            locLog.logEvent(Level.WARNING,
                    "Brak klienta, zapis punktów naliczonych przez system lojalnościowy nie będzie kontynuowany");
            return;
        }

        TBaseUdrTable ruleDetails = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable tabLoy = dokStruct.getFieldTableValue("LoyaltyPointsTable");

        UdrIdentifier ikmiKontrId = idFactory.createFromInt(kontrId);
        UdrIdentifier ikmiDokId = idFactory.createFromInt(dokId);

        for (int i = 0; i < tabLoy.getCount(); i++) {

            UdrStruct loyStruct = (UdrStruct) tabLoy.getValue(i);

            // A rule id that is not numeric (or is null) is logged, and that entry is skipped. The
            // other entries are still processed.
            Integer ruleId = null;
            try {
                ruleId = Integer.parseInt(loyStruct.getFieldStringValue("RuleExtId"));
            } catch (RuntimeException ex) {
                locLog.logEvent(Level.SEVERE, "Zapis punktów lojalnosciowych", ex);
            }
            if (ruleId != null) {
                TBasicUdrStruct ruleDet = new TBasicUdrStruct();
                ruleDet.addIdentifierValue("RuleId", idFactory.createFromInt(ruleId));
                ruleDet.addBigDecimalValue("PointsNumber", loyStruct.getFieldBigDecimalValue("points"));
                ruleDetails.addElement(ruleDet);
            }
        }

        // writeLoyaltyPoints is called only when at least one rule parsed. Any failure there is
        // logged and not passed on.
        if (ruleDetails.getCount() > 0) {
            try {
                TBasicUdrStruct newPointsRecord = new TBasicUdrStruct();
                newPointsRecord.addTableValue("PointsDetails", ruleDetails);

                TPcmLoyalty.writeLoyaltyPoints(
                        sqlDB,
                        ikmiKontrId,
                        ikmiDokId,
                        uzId,
                        newPointsRecord,
                        idFactory,
                        false);

            } catch (Exception ex) {

                locLog.logEvent(Level.SEVERE, "Zapis punktów lojalnosciowych", ex);
            }

        }
    }

    // zapis pełnej historii płatności paragonu w tekście dokumentu
    private void writePaymentsHistory(Integer dokId, UdrStruct dokStruct, ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {

        // The history is stored in text field 106. An existing row is updated and a missing one is
        // inserted, so repeating the call leaves one entry. Errors are logged and rethrown.
        if (!dokStruct.hasField("PaymentsHistory")) {
            return;
        }

        try {

            String paymentsHistory = dokStruct.getFieldStringValue("PaymentsHistory");
            UdrStruct dok_struct = TPcmTekstDok.readTextDok(dokId, 106, sqlDB, false);

            if (dok_struct == null) {
                TPcmTekstDok.writeTekstDok(dokId.intValue(), 106, paymentsHistory, sqlDB, false);
            } else {
                TPcmTekstDok.updateTekstDok(dokId, 106, paymentsHistory, sqlDB, false);
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.SEVERE, "Zapis historii płatności dla paragonu", ex);
            throw ex;
        } catch (ESqlDbException ex) {
            locLog.logEvent(Level.SEVERE, "Zapis historii płatności dla paragonu", ex);
            throw ex;
        }
    }

    /**
     * Sprawdzenie połączenia z bazą danych
     *
     * @return true jest połączenie
     */
    public boolean getConnectionStatus() {
        return locDb.getConnectionStatus();
    }

    /**
     * Sprawdzenie połączenia z bazą danych
     *
     * @return <b>true</b> - połączenie zostało sprawdzone lub nie wymaga
     * sprawdzenia
     */
    public boolean isConnectionValid() {
        return locDb.isConnectionValid();
    }

}
