/*
 * Reads and totals fiscal-report data for one cash register from the SQL database: it finds the
 * latest earlier report document, sums document amounts and payment texts over a report period,
 * sums net values at rate -1, rebuilds partial cashier-shift clearings, and sums warehouse value
 * of package goods. A period is bounded by dataStart/dataStop together with param3 values, which
 * order documents within one day. Three period shapes are used: no start, same-day start and stop,
 * and a multi-day range. The SQL builders and the parameter lists built by their callers follow
 * the same shapes, so a change to one must be matched in the other. Several public methods take
 * allowLersae and release the resource in finally, while the package-level helpers leave releasing
 * to the caller.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokWaluta;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmZaleznosc;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** API do obsługi wybranych informacji wykorzystywanych w modułach raportu zmiany
 */
public class TPcmDbApi {

    /** Ustala dokid poprzedniego raportu fiskalnego (Dzieinnego, miesięcznego, itp.) dla danej kasy
     * @param kasaId Id kasy
     * @param resource zasoby sqldb
     * @param allowLersae - czy zasoby potem mogą być zwolnione
     * @return - dokid poprzedniego raportu fiskalnego
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static int getPreviousReportDokid(int kasaId, ISqlDbResource resource, boolean allowLersae) throws ESqlDbException {
        // Passes no stop dokid and no stop date, so the search covers every active type-53
        // document of the register, and the newest one with a positive id is returned.
        return getPreviousReportDokid(kasaId, null, null, resource, allowLersae);
    }

    /** Ustala dokid poprzedniego raportu fiskalnego (dziennego, miesięcznego, itp.) dla danej kasy
     * @param kasaId Id kasy
     * @param stopDokId DokId rozpoczynający wyszukiwanie
     * @param stopDate Data rozpoczynająca szukanie
     * @param resource zasoby sqldb
     * @param allowLersae - czy zasoby potem mogą być zwolnione
     * @return - dokid poprzedniego raportu fiskalnego
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    static int getPreviousReportDokid(int kasaId, Integer stopDokId, IDateTime stopDate, ISqlDbResource resource, boolean allowLersae) throws ESqlDbException {

        // Each optional fragment is appended only when its argument is non-null, and the matching
        // named parameter is added under the same test below. Ordering by Data and then Param3,
        // both descending, puts the latest document first; Param3 breaks ties between documents on
        // the same day.
        String sql = "SELECT D.DokId as LastDokId From Dok D JOIN DokKasa DK ON (D.DokId=DK.DokId) WHERE " +
                (stopDate != null ? "D.Data<=:stopdate AND " : "") +
                "DK.KasaId=:kasaid AND D.TypDok=:typdok AND D.Aktywny<>0 " +
                (stopDokId != null ? "AND D.DokId <:stopdokid " : "") + "ORDER BY D.Data DESC,D.Param3 DESC";

        try {
            // Named parameters are bound by name, so the order of the add calls does not have to
            // follow the order of the placeholders in the SQL.
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("typdok", 53));
            params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
            if (stopDokId != null) {
                // Bound only when the SQL holds the "D.DokId <:stopdokid" fragment, so the search
                // looks strictly before the given document.
                params.add(TSqlDbNamedFactory.createParam("stopdokid", stopDokId.intValue()));
            }
            if (stopDate != null) {
                // asDateOnly drops the time part so the comparison works on whole days. It can
                // throw EInvalidDateTimeException, which is wrapped into ESqlDbException below.
                params.add(TSqlDbNamedFactory.createParam("stopdate", stopDate.asDateOnly()));
            }
            String kolumnaWynikowa = "LastDokId";
            // The one-int converter exposes the single column LastDokId under the same name, which
            // the loop reads back.
            UdrClosableIterator udrIter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, TSqlDbNamedFactory.createOneIntUdrRowConverter(kolumnaWynikowa, kolumnaWynikowa), false);
            while (udrIter.next()) {
                int lastDokId = udrIter.getCurrentValue().getFieldIntegerValue(kolumnaWynikowa);
                // Rows with a zero or negative id are skipped. The first positive id, which is the
                // newest because of the ORDER BY, is returned after the iterator is closed.
                if (lastDokId > 0) {
                    udrIter.close();
                    return lastDokId;
                }
            }
            udrIter.close();
            // -1 signals that no matching report exists, either because there are no rows or
            // because none has a positive id.
            return -1;
        } catch (EInvalidDateTimeException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Runs on every exit path, including the early return inside the loop and the wrapped
            // exceptions, but only when the caller allows the resource to be released.
            if (allowLersae) {
                resource.release();
            }
        }
    }

    /**
     * Reads the param3 and date of one document; dokId is an int, so the concatenated SQL can only
     * hold a number. The resource is not released here.
     */
    static UdrStruct getParam3AndDate(int dokId, ISqlDbResource resource) throws ESqlDbException, UdrException {
        String sql = "Select param3, data From Dok where dokid = " + dokId;

        // The converter declares a two-field layout: data at index 0 as DATE and param3 at index 1
        // as INTEGER. convertRow fills the output array in that same order, using the column
        // numbers taken from the map it is given.
        UdrStruct danWynik = TSqlDbFactory.readStructWithRowConv(resource, sql, TSqlDbFactory.createEmptyParamList(), new UdrRowConverter() {

            @Override
            public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
                UdrRowConverter.UdrColumnMap dostepKolumn = UdrFactory.createColumnMap();
                dostepKolumn.put("data", new TPcm72UdrColumnMapItem(0, FieldType.DATE));
                dostepKolumn.put("param3", new TPcm72UdrColumnMapItem(1, FieldType.INTEGER));

                return dostepKolumn;
            }

            @Override
            public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] rs) throws UdrException {
                Object values[] = new Object[2];

                values[0] = rs[columnMap.get("data").getColumnNumber()];
                values[1] = rs[columnMap.get("param3").getColumnNumber()];

                return values;
            }
        }, "", false);
        return danWynik;
    }

    /** Sumy wartości dokumentów do zestawienia raportu dziennego
     *  w przedziale czasowym
     * @param kasaId Id kasy
     * @param dataStart - data początkowa okresu
     * @param dataStop - data końcowa okresu
     * @param param3PokDzienny - param3 final dla poprzedniego raportu
     * @param param3KonDzienny - param3 final dla keiszego raportu
     * @param resource - zasób
     * @param uwzglKwota11 - informacja czy w wyniku mają być polączone kwoty kwota11
     * @param uwzglKwota12 - informacja czy w wyniku mają być polączone kwoty kwota12
     * @return struktura z sumami wartości
     * @throws ESqlDbException
     * @throws UdrException
     */
    static UdrStruct paymentInfoForFiscalReportDaily(int kasaId, IDateTime dataStart, IDateTime dataStop,
            Integer param3PokDzienny, Integer param3KonDzienny, ISqlDbResource resource, boolean uwzglKwota11, boolean uwzglKwota12)
            throws ESqlDbException, UdrException {

        // Positional parameters: index 1 is always kasaId and matches the first placeholder in
        // both askForFiscalReport and askForFiscalReportTekstDok. The branches below fill indexes
        // 2..4 or 2..7 to match the placeholder count of the SQL shape those builders pick for the
        // same dataStart/dataStop.
        ArrayList param = new ArrayList();
        param.add(TSqlDbFactory.createParam(1, kasaId));

        // With no start report, the period is every document on dataStop with param3 <=
        // param3KonDzienny plus every earlier date. dataStop must be non-null here, and
        // param3PokDzienny is not used.
        if (dataStart == null) {
            //brak raportu POczątkowego
            //1 kryterium
            param.add(TSqlDbFactory.createParam(2, dataStop.getTime()));
            param.add(TSqlDbFactory.createParam(3, param3KonDzienny));
            //2 kryterium
            param.add(TSqlDbFactory.createParam(4, dataStop.getTime()));
        } else {
            // Same-day period: documents on that date with param3 in the half-open range
            // (param3PokDzienny, param3KonDzienny]. For example, 5 and 9 select param3 values 6
            // through 9.
            if (dataStart.compareTo(dataStop) == 0) {
                //raport dzienny
                //1 kryterium
                param.add(TSqlDbFactory.createParam(2, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(3, param3PokDzienny));
                param.add(TSqlDbFactory.createParam(4, param3KonDzienny));
            } else {
                //1 kryterium
                param.add(TSqlDbFactory.createParam(2, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(3, param3PokDzienny));
                //2 kryterium
                param.add(TSqlDbFactory.createParam(4, dataStop.getTime()));
                param.add(TSqlDbFactory.createParam(5, param3KonDzienny));
                //3 kryterium
                param.add(TSqlDbFactory.createParam(6, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(7, dataStop.getTime()));
            }
        }

        //Przygotowuję row converter
        String multiSetKeyName = "DokId";
        String multiSetIteratorName = "TekstDok";
        String[] mSetFdNames = {multiSetKeyName};
        TMultisetRowConverter rowConverter = new TMultisetRowConverter();
        rowConverter.setKeyFields(mSetFdNames);
        // The text iterator is opened first and registered with the converter before the main
        // iterator starts reading, so every Dok row can pick up its texts.
        UdrClosableIterator udrIter2 = TSqlDbFactory.readIteratorWithRowConv(resource, askForFiscalReportTekstDok(dataStart, dataStop), param, null, false);
        rowConverter.addExtIterator(multiSetIteratorName, udrIter2);

        UdrClosableIterator udrIter = TSqlDbFactory.readIteratorWithRowConv(resource, askForFiscalReport(dataStart, dataStop), param, rowConverter, false);

        // Running totals, all starting at zero. The output keys written at the end give the column
        // each one sums, and some local names do not match their source column.
        INumber kwotaInfoPodatekNetto = TNumbersFactory.createNumber(0);
        INumber kwotaInfoPodatekVAT = TNumbersFactory.createNumber(0);
        INumber kwotaInfoNetto = TNumbersFactory.createNumber(0);
        INumber kwotaInfoVAT = TNumbersFactory.createNumber(0);
        INumber kwotaInfoVatWRaportowychKasjera = TNumbersFactory.createNumber(0);
        INumber kwotaInfoVATWRaportowychKasjera = TNumbersFactory.createNumber(0);
        INumber kwotaUslugPodatekNetto = TNumbersFactory.createNumber(0);
        INumber kwotaUslugPodatekVAT = TNumbersFactory.createNumber(0);
        INumber kwotaUslugNetto = TNumbersFactory.createNumber(0);
        INumber kwotaUslugVAT = TNumbersFactory.createNumber(0);
        INumber kwotaUslugVatWRaportowychKasjera = TNumbersFactory.createNumber(0);
        INumber kwotaUslugVATWRaportowychKasjera = TNumbersFactory.createNumber(0);
        INumber kwotaRazem = TNumbersFactory.createNumber(0);

        INumber kwota1 = TNumbersFactory.createNumber(0);
        INumber kwota2 = TNumbersFactory.createNumber(0);
        INumber kwota3 = TNumbersFactory.createNumber(0);
        INumber kwota4 = TNumbersFactory.createNumber(0);
        INumber kwota5 = TNumbersFactory.createNumber(0);
        INumber kwota6 = TNumbersFactory.createNumber(0);
        INumber kwota7 = TNumbersFactory.createNumber(0);
        INumber kwota8 = TNumbersFactory.createNumber(0);
        INumber kwota9 = TNumbersFactory.createNumber(0);
        INumber kwota10 = TNumbersFactory.createNumber(0);

        HashMap<String, TPcmDbParagon.TOpisPlatnosciTekstDok> keysMap = new HashMap<String, TPcmDbParagon.TOpisPlatnosciTekstDok>();

        // Track the smallest and largest dokid among the summed sales documents. MAX_VALUE and 0
        // as starting points let the first document set both.
        int maxNumerKtorego = 0;
        int numerNaKtorym = Integer.MAX_VALUE;

        while (udrIter.next()) {
            int dokId;

            UdrStruct fields = udrIter.getCurrentValue();
            // getKeyIdAsInt converts the DokId object from the row into an int.
            dokId = UdrFactory.getKeyIdAsInt(fields.getFieldObjectValue("DokId"));

            int typDokv;
            int opcj2;
            int opcj1;
            int opcj3;

            typDokv = fields.getFieldIntegerValue("TypDok");
            opcj2 = fields.getFieldIntegerValue("Opcja2");
            opcj1 = fields.getFieldIntegerValue("Opcja1");
            opcj3 = fields.getFieldIntegerValue("Opcja3");

            // Types 21 and 112 (the same pair filtered in the other queries here) feed the totals.
            // A document with Opcja1 == 1 is skipped entirely, including its TekstDok texts.
            if (typDokv == 21 || typDokv == 112) {
                if (opcj1 == 1) {
                    continue;
                }

                kwotaRazem = kwotaRazem.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Razem")));

                kwotaInfoPodatekNetto = kwotaInfoPodatekNetto.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Netto")));
                kwotaInfoPodatekVAT = kwotaInfoPodatekVAT.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Podatek")));
                kwotaInfoNetto = kwotaInfoNetto.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("NettoUslugi")));
                kwotaInfoVAT = kwotaInfoVAT.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("PodatekUslugi")));
                kwotaInfoVatWRaportowychKasjera = kwotaInfoVatWRaportowychKasjera.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("NettoDet")));
                kwotaInfoVATWRaportowychKasjera = kwotaInfoVATWRaportowychKasjera.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("PodatekDet")));
                kwotaUslugPodatekNetto = kwotaUslugPodatekNetto.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("NettoDetUslugi")));
                kwotaUslugPodatekVAT = kwotaUslugPodatekVAT.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("PodatekDetUslugi")));
                kwotaUslugNetto = kwotaUslugNetto.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("NettoMag")));
                kwotaUslugVAT = kwotaUslugVAT.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("PodatekMag")));
                kwotaUslugVatWRaportowychKasjera = kwotaUslugVatWRaportowychKasjera.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("NettoMagUslugi")));
                kwotaUslugVATWRaportowychKasjera = kwotaUslugVATWRaportowychKasjera.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("PodatekMagUslugi")));

                // Kwota1 to Kwota3 go to matching totals, but the sales columns Kwota4 and Kwota5
                // go into kwota7 and kwota8. The kwota4 and kwota5 totals are filled only from
                // type-54 documents below.
                kwota1 = kwota1.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota1")));
                kwota2 = kwota2.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota2")));
                kwota3 = kwota3.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota3")));
                kwota7 = kwota7.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota4")));
                kwota8 = kwota8.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota5")));

                // kwota9 combines Kwota7 and Kwota10. Kwota11 and Kwota12 are added to it only
                // when their flag is set and the field is not null.
                kwota9 = kwota9.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota7")));
                kwota9 = kwota9.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota10")));
                if (uwzglKwota11 && fields.getFieldObjectValue("Kwota11") != null) {
                    kwota9 = kwota9.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota11")));
                }
                if (uwzglKwota12 && fields.getFieldObjectValue("Kwota12") != null) {
                    kwota9 = kwota9.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota12")));
                }

                kwota6 = kwota6.add(TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota6")));
                numerNaKtorym = (dokId < numerNaKtorym) ? dokId : numerNaKtorym;
                maxNumerKtorego = (dokId > maxNumerKtorego) ? dokId : maxNumerKtorego;
                // The TekstDok texts that the multiset converter attached to this document.
                UdrTable udrTable2 = fields.getFieldTableValue(multiSetIteratorName);
                for (int i = 0; i < udrTable2.getCount(); i++) {
                    UdrStruct dane2 = (UdrStruct) udrTable2.getValue(i);
                    int znaczenieKol = dane2.getFieldIntegerValue("Znaczenie");
                    String wartoscKol = dane2.getFieldStringValue("Tekst");

                    // Only Znaczenie codes 1000..1999 are parsed as payment descriptions. Records
                    // with the same key are merged into the first one stored through addValues, so
                    // keysMap ends with one record per key across all documents in the period.
                    if (znaczenieKol >= 1000 && znaczenieKol <= 1999) {
                        TPcmDbParagon.TOpisPlatnosciTekstDok univRecord = TPcmDbParagon.TOpisPlatnosciTekstDok.create(wartoscKol);

                        if (!keysMap.containsKey(univRecord.getKey())) {
                            keysMap.put(univRecord.getKey(), univRecord);
                        } else {
                            TPcmDbParagon.TOpisPlatnosciTekstDok elem = keysMap.get(univRecord.getKey());
                            elem.addValues(univRecord);
                        }
                    }
                }

            } else if (typDokv == 54 && opcj1 == 0
                    || typDokv == 54 && opcj1 == 1
                    || typDokv == 54 && opcj2 == 1
                    || typDokv == 54 && opcj2 == 2) {
                // value = Razem minus Kwota6, Kwota4, Kwota5, Kwota11, Kwota12 and Kwota10. For
                // example, Razem 100, Kwota6 10, Kwota4 5, Kwota10 20 and Kwota11 3 give 62.
                INumber paymntRazem = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Razem"));
                INumber paymntKwota6 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota6"));
                INumber paymntKwota4 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota4"));
                INumber paymntKwota5 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota5"));
                INumber paymntKwota10 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota10"));

                // A null Kwota11 or Kwota12 counts as zero.
                INumber paymntKwota11 = TNumbersFactory.ZERO;
                INumber paymntKwota12 = TNumbersFactory.ZERO;

                if (fields.getFieldObjectValue("Kwota11") != null) {
                    paymntKwota11 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota11"));
                }
                if (fields.getFieldObjectValue("Kwota12") != null) {
                    paymntKwota12 = TNumbersFactory.createNumber(fields.getFieldBigDecimalValue("Kwota12"));
                }
                // Folding Kwota11 into Kwota10 and clearing Kwota11 means it is still subtracted
                // exactly once. In the example, Kwota10 becomes 23, Kwota11 becomes 0, and value
                // is still 62.
                if (uwzglKwota11) {
                    paymntKwota10 = paymntKwota10.add(paymntKwota11);
                    paymntKwota11 = TNumbersFactory.ZERO;
                }
                if (uwzglKwota12) {
                    paymntKwota10 = paymntKwota10.add(paymntKwota12);
                    paymntKwota12 = TNumbersFactory.ZERO;
                }

                INumber value = paymntRazem.subtract(paymntKwota6).subtract(paymntKwota4).subtract(paymntKwota5).subtract(paymntKwota11).subtract(paymntKwota12).subtract(paymntKwota10);

                // Opcja2 ma pierwszeństwo przed Opcja1 przy wyborze sumy
                if (typDokv == 54 && opcj2 == 1) {
                    // Opcja2 is tested before Opcja1. With Opcja2 == 1 the value goes to kwota4
                    // only when Opcja3 == 0; otherwise it is dropped and does not fall through to
                    // the Opcja1 branches.
                    if (opcj3 == 0) {
                        kwota4 = kwota4.add(value);
                    }
                } else if (typDokv == 54 && opcj2 == 2) {
                    // Opcja2 == 2 always adds to kwota5, whatever Opcja1 holds.
                    kwota5 = kwota5.add(value);
                } else if (typDokv == 54 && opcj1 == 0) {
                    // Opcja1 decides only when Opcja2 is neither 1 nor 2: 0 adds to kwota4 and 1
                    // adds to kwota5.
                    kwota4 = kwota4.add(value);
                } else if (typDokv == 54 && opcj1 == 1) {
                    kwota5 = kwota5.add(value);
                }
            }
        }
        udrIter.close();

        // The result uses the same field names as the Dok columns, but Kwota4/Kwota5 hold type-54
        // values, Kwota7/Kwota8 hold the sales Kwota4/Kwota5, and Kwota9 holds the combined
        // amounts.
        TBasicUdrStruct danWynik = new TBasicUdrStruct();
        danWynik.addBigDecimalValue("Netto", kwotaInfoPodatekNetto.asBigDecimal());
        danWynik.addBigDecimalValue("Podatek", kwotaInfoPodatekVAT.asBigDecimal());
        danWynik.addBigDecimalValue("NettoUslugi", kwotaInfoNetto.asBigDecimal());
        danWynik.addBigDecimalValue("PodatekUslugi", kwotaInfoVAT.asBigDecimal());
        danWynik.addBigDecimalValue("NettoDet", kwotaInfoVatWRaportowychKasjera.asBigDecimal());
        danWynik.addBigDecimalValue("PodatekDet", kwotaInfoVATWRaportowychKasjera.asBigDecimal());
        danWynik.addBigDecimalValue("NettoDetUslugi", kwotaUslugPodatekNetto.asBigDecimal());
        danWynik.addBigDecimalValue("PodatekDetUslugi", kwotaUslugPodatekVAT.asBigDecimal());
        danWynik.addBigDecimalValue("NettoMag", kwotaUslugNetto.asBigDecimal());
        danWynik.addBigDecimalValue("PodatekMag", kwotaUslugVAT.asBigDecimal());
        danWynik.addBigDecimalValue("NettoMagUslugi", kwotaUslugVatWRaportowychKasjera.asBigDecimal());
        danWynik.addBigDecimalValue("PodatekMagUslugi", kwotaUslugVATWRaportowychKasjera.asBigDecimal());
        danWynik.addBigDecimalValue("Razem", kwotaRazem.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota1", kwota1.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota2", kwota2.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota3", kwota3.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota4", kwota4.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota5", kwota5.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota6", kwota6.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota7", kwota7.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota8", kwota8.asBigDecimal());
        danWynik.addBigDecimalValue("Kwota9", kwota9.asBigDecimal());

        danWynik.addBigDecimalValue("Kwota10", kwota10.asBigDecimal());
        
        // Kwota11 is not a Dok sum: it is the warehouse value of package goods for the same
        // register and period, read by a separate query on the same resource and rounded to 4
        // decimal places.
        danWynik.addBigDecimalValue("Kwota11", getSoldPackageMagInfoByTime(kasaId, dataStart, dataStop, param3PokDzienny, param3KonDzienny, resource).asBigDecimal());

        // One STRING element per payment key, built with encode. HashMap iteration order is not
        // defined, so the order of the elements is not fixed.
        TBaseUdrTable tabela = new TBaseUdrTable(FieldType.STRING);
        for (String value : keysMap.keySet()) {
            tabela.addElement(keysMap.get(value).encode());
        }

        // Stored under the TekstDok name, which is the same name the input multiset table used.
        danWynik.addTableValue(multiSetIteratorName, tabela);

        return danWynik;
    }
       
    /** Suma netto pozycji ze stawką -1 z dokumentów sprzedaży i zwrotu
     *  w przedziale czasowym
     * @param kasaId Id kasy
     * @param dataStart - data początkowa okresu
     * @param dataStop - data końcowa okresu
     * @param param3PokDzienny - param3 final dla poprzedniego raportu
     * @param param3KonDzienny - param3 final dla keiszego raportu
     * @param resource - zasób
     * @return Kwota Netto
     * @throws ESqlDbException
     * @throws UdrException
     */
    
    static INumber paymentInfoForFreeVat(int kasaId, IDateTime dataStart, IDateTime dataStop,
            Integer param3PokDzienny, Integer param3KonDzienny, ISqlDbResource resource)
            throws ESqlDbException, UdrException {
        // Sums the net amount of every breakdown row at rate -1 on active type 21/112 documents
        // with Opcja7 = 0, over the same kind of period as the daily report.
        INumber wartosc = TNumbersFactory.ZERO;
        
        // Built exactly like the list in paymentInfoForFiscalReportDaily. Index 1 is kasaId, and
        // the rest follow the three period shapes that askForFreeVatFiscalReport chooses from the
        // same dataStart/dataStop.
        ArrayList param = new ArrayList();
        param.add(TSqlDbFactory.createParam(1, kasaId));

        if (dataStart == null) {
            //brak raportu POczątkowego
            //1 kryterium
            param.add(TSqlDbFactory.createParam(2, dataStop.getTime()));
            param.add(TSqlDbFactory.createParam(3, param3KonDzienny));
            //2 kryterium
            param.add(TSqlDbFactory.createParam(4, dataStop.getTime()));
        } else {
            if (dataStart.compareTo(dataStop) == 0) {
                //raport dzienny
                //1 kryterium
                param.add(TSqlDbFactory.createParam(2, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(3, param3PokDzienny));
                param.add(TSqlDbFactory.createParam(4, param3KonDzienny));
            } else {
                //1 kryterium
                param.add(TSqlDbFactory.createParam(2, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(3, param3PokDzienny));
                //2 kryterium
                param.add(TSqlDbFactory.createParam(4, dataStop.getTime()));
                param.add(TSqlDbFactory.createParam(5, param3KonDzienny));
                //3 kryterium
                param.add(TSqlDbFactory.createParam(6, dataStart.getTime()));
                param.add(TSqlDbFactory.createParam(7, dataStop.getTime()));
            }
        } 
        
        // No row converter is given, so the column is read by its SQL alias netto.
        UdrClosableIterator udrIter = TSqlDbFactory.readIteratorWithRowConv(resource, askForFreeVatFiscalReport(dataStart, dataStop), param, null, false);
        while(udrIter.next()){
            UdrStruct udr = udrIter.getCurrentValue();
            // One breakdown row per iteration. A document with several rate -1 rows adds each of
            // them.
            wartosc = wartosc.add(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("netto")));
        }
        
        udrIter.close();
        
        return wartosc;
    }
        
    /** Pobiera informację o wszystkich poprzednich rozliczeniach
     * zmiany kasjera czyli poprzednim odbiorze częściowym
     * @param kasaId
     * @param clearingId
     * @param log
     * @param resource
     * @param allowLersae - czy zasoby potem mogą być zwolnione
     * @return rozliczenie częściowe
     * @throws ESqlDbException
     */
    static PcmPartClearing readPartClearingInfo(int kasaId, int clearingId, IEventJournal log, ISqlDbResource resource, boolean allowLersae) throws ESqlDbException {
        
        // Finds the last clearing link for the register, then walks the partial-clearing documents
        // from it, adding each one and subtracting any corrected predecessor. A UdrException is
        // wrapped, and the resource is released in finally when allowed.
        try {
            UdrClosableIterator udrIter;
            //pobieram DokID ostatniego odbioru
            int numRozliczenia = 0;
        // kasaId is passed as the user id of the link lookup. A null row or an id of 0 both mean
        // that no earlier clearing exists.
        UdrStruct dane = TPcmPowiazanieUz.readPowiazanieByUzid(kasaId, resource);
        
        if(dane != null) numRozliczenia = dane.getFieldIntegerValue("id");

        //odbioru cześciowego zmiany kasjera nie było
        if (numRozliczenia == 0) {
            log.logEvent(Level.WARNING,
                "Brak informacji o poprzednim rozliczeniu zmiany kasjera, przyczyna -> brak wpis w tabeli PowiazanieUz");
            // Returns an empty clearing instead of failing; finally still releases the resource
            // when allowLersae is set.
            return new PcmPartClearing(log, clearingId);
        }
        
        log.logEvent(Level.INFO, String.format("Wyszukiwanie odbiorów cześciowych od dokid = %d", numRozliczenia));
        PcmPartClearing clear = new PcmPartClearing(log, clearingId); 
        // Reads the ids of type-46 documents of this register, using numRozliczenia as the
        // starting dokid, as the log line above records.
        udrIter = TPcmDok.readDokidIterator(46, kasaId, numRozliczenia, resource, false);
        while (udrIter.next()) { 
            int dokId = udrIter.getCurrentValue().getFieldIntegerValue("dokid");
            // Each document's header and each of its currency rows are added, so the clearing
            // holds both document totals and per-currency amounts.
            clear.add(Pcm72Dok.selectDok(dokId, resource, false));                
            UdrClosableIterator pozdokIter = TPcmDokWaluta.readDokWalutaAll(dokId,resource, false);
            while(pozdokIter.next())
            {
                clear.add(new Pcm72DokWaluta(pozdokIter.getCurrentValue())); 
            }
            // Closed on each pass, because pozdokIter is reassigned if a predecessor is found.
            pozdokIter.close();                               
            // sprawdzam czy istnieje dokument zależny, co jak istnieje to znaczy, że mam odbiór po korekcie i odejmuję wartości 
            // wartości dokumentów korygowanego
            Integer dokIdPoprzedzajacy = TPcmZaleznosc.readPoprzedniDokId(dokId, resource, false);
            // A positive predecessor of type 45 means this document follows a correction. Its
            // header and currency rows are subtracted so the corrected values are not counted
            // twice. A predecessor of any other type is only logged.
            if(dokIdPoprzedzajacy != null  && dokIdPoprzedzajacy > 0){
                Pcm72Dok dok = Pcm72Dok.selectDok(dokIdPoprzedzajacy, resource, false);
                if(dok.getTypDok() == 45){
                    clear.substract(dok);  
                    pozdokIter = TPcmDokWaluta.readDokWalutaAll(dok.getDokid(),resource, false);
                    while(pozdokIter.next())
                    {
                        clear.substract(new Pcm72DokWaluta(pozdokIter.getCurrentValue())); 
                    }
                    pozdokIter.close();
                } else /* jak dokument nie jest odbiorem częściowym zmiany kasjera to tylko loguję */
                    log.logEvent(Level.WARNING, String.format("Wpis w tabeli powiazanie nie wskazuje na odbior częściowy zmiany kasjera. dokid = %d, typDok = %d"
                        ,dok.getDokid(), dok.getTypDok()));
            }
        }        
        udrIter.close();
        // Called once, after all additions and subtractions are done.
        clear.initializeClearMap();
        return clear;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            // Rethrown unchanged so that only UdrException gets wrapped.
            throw ex;
        } finally {
            if (allowLersae) {
                resource.release();
            }
        }
    }
    
    /**
     * Sums package-goods warehouse value for type 21/112 documents of the register with dokid
     * greater than dokidStart. The resource is not released here.
     */
    private static INumber getSoldPackageMagInfoByDokid(int dokidStart, int kasaid, ISqlDbResource resource) throws ESqlDbException, UdrException {
        INumber nbr = TNumbersFactory.createNumber(0);
        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("dokidStart", dokidStart));
        params.add(TSqlDbNamedFactory.createParam("kasaid", kasaid));
        // The dokid variant of the SQL uses only :dokidStart and :kasaid, so only those two
        // parameters are bound.
        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, getSoldPackageMagInfo(true, null, null), params, new UdrRowConverter() {

            @Override
            public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
                UdrRowConverter.UdrColumnMap dostepKolumn = UdrFactory.createColumnMap();
                dostepKolumn.put("value", new TPcm72UdrColumnMapItem(0, FieldType.BIGDECIMAL));
                return dostepKolumn;
            }

            @Override
            public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] tsRs) throws UdrException {
                Object values[] = new Object[1];

                Object obj = tsRs[columnMap.get("value").getColumnNumber()];

                // SUM returns NULL when no rows match, and this converter replaces it with zero so
                // the field always holds a BigDecimal.
                values[0] = (obj != null) ? obj : TNumbersFactory.createNumber(0).asBigDecimal();

                return values;
            }
        }, false);

        // A missing row also gives zero, through the initial value of nbr.
        if (udrStruct != null) {
            nbr = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("value"));
        }
        return nbr;
    }

    /**
     * Time-bounded variant of the package value sum, used for Kwota11 of the daily report. It uses
     * the same period shapes with named parameters.
     */
    private static INumber getSoldPackageMagInfoByTime(int kasaId, IDateTime dataStart, IDateTime dataStop,
            Integer param3PokDzienny, Integer param3KonDzienny, ISqlDbResource resource) throws ESqlDbException, UdrException {
        INumber nbr = TNumbersFactory.createNumber(0);
        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
        // The SQL uses separate names (datastop, datastop2, datastart, datastart2) for the same
        // value where it appears twice, so each name is bound. The IDateTime object is passed as
        // is, not getTime().
        params.add(TSqlDbNamedFactory.createParam("datastop", dataStop));
        params.add(TSqlDbNamedFactory.createParam("datastop2", dataStop));
        params.add(TSqlDbNamedFactory.createParam("param3stop", param3KonDzienny));
        // The no-start SQL uses only the stop parameters, so the start ones are added only when
        // dataStart is given.
        if (dataStart != null) {
            params.add(TSqlDbNamedFactory.createParam("datastart", dataStart));
            params.add(TSqlDbNamedFactory.createParam("datastart2", dataStart));
            params.add(TSqlDbNamedFactory.createParam("param3start", param3PokDzienny));
        }
        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, getSoldPackageMagInfo(false, dataStart, dataStop), params, new UdrRowConverter() {

            @Override
            public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
                UdrRowConverter.UdrColumnMap dostepKolumn = UdrFactory.createColumnMap();
                dostepKolumn.put("value", new TPcm72UdrColumnMapItem(0, FieldType.BIGDECIMAL));

                return dostepKolumn;
            }

            @Override
            public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] rs) throws UdrException {
                Object values[] = new Object[1];

                Object obj = rs[columnMap.get("value").getColumnNumber()];
                values[0] = (obj != null) ? obj : TNumbersFactory.createNumber(0).asBigDecimal();
                return values;
            }
        }, false);

        if (udrStruct != null) {
            nbr = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("value"));
        }
        // Rounded to 4 decimal places; the ByDokid variant returns its value unrounded.
        return nbr.round(4);
    }

    /**
     * Public entry point that takes ids as strings. Each id is parsed through TNumbersFactory and
     * converted with asInt before the dokid-bounded sum.
     */
    public static INumber getSoldPackageMagInfo(String dokidStart, String kasaid, ISqlDbResource resource, boolean allowLersae) throws ESqlDbException {
        try {
            int dokId = TNumbersFactory.createNumber(dokidStart).asInt();
            int kasaId = TNumbersFactory.createNumber(kasaid).asInt();
            return getSoldPackageMagInfoByDokid(dokId,kasaId, resource);
        } catch (NumberFormatException ex) {
            // A parse failure is reported as ESqlDbException with a message about converting
            // document or register ids.
            throw new ESqlDbException("Błąd konwersji identyfikatora dokumentu lub kasy przy zapisie raportu fiskalnego", ex);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Released on success and on every failure, when the caller allows it.
            if (allowLersae) {
                resource.release();
            }
        }
    }

    /**
     * Fixed column map entry: a column number and a field type, given to the constructor and
     * returned unchanged.
     */
    static class TPcm72UdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {

        /**
         * Defaults that every constructor call overwrites.
         */
        private int locColNum = 0;
        private FieldType locColType = FieldType.STRING;

        TPcm72UdrColumnMapItem(int colNum, FieldType colType) {
            locColNum = colNum;
            locColType = colType;
        }

        @Override
        public int getColumnNumber() {
            return locColNum;
        }

        @Override
        public FieldType getColumnType() {
            return locColType;
        }
    }
    
    /**
     * Builds the positional SQL for the daily sums. The placeholder count is 1 + 3 (no start), 1 +
     * 3 (same day) or 1 + 6 (multi-day), matching the param lists that its callers build. Only
     * documents with Aktywny = 1 are read.
     */
    private static String askForFiscalReport(IDateTime dataStart, IDateTime dataStop) {
        String sql = "SELECT Dok.DokId, Dok.TypDok, Dok.Opcja2,Dok.Opcja1, Dok.Opcja3 ,"
                + "Dok.Razem, Dok.Netto,Dok.Netto,  Dok.Podatek,Dok.NettoUslugi,Dok.PodatekUslugi,Dok.NettoDet, "
                + "Dok.PodatekDet,Dok.NettoDetUslugi,  Dok.PodatekDetUslugi, Dok.NettoMag,Dok.PodatekMag,Dok.NettoMagUslugi,"
                + "Dok.PodatekMagUslugi,  Dok.Kwota1,Dok.Kwota2,Dok.Kwota3,Dok.Kwota4,Dok.Kwota5,Dok.Kwota7,Dok.Kwota10,Dok.Kwota6,Dok.Kwota11,Dok.Kwota12 "
                + "From Dok  JOIN DokKasa ON Dok.DokId=DokKasa.DokId"
                + "  Where Dok.Aktywny = 1 and DokKasa.KASAID= ?  ";

        /*WARUNKI POCZĄTEK param3 zakres otwarty*/
        if (dataStart != null) {
            // compareTo is called on dataStop whenever dataStart is given, so dataStop must then
            // be non-null.
            if (dataStart.compareTo(dataStop) == 0) {
                //data i param3
                sql += "and dok.data = ? and  dok.param3 > ? and dok.param3 <= ?";
            } else {
                //data i param3
                sql += " and  ( (dok.data = ? and dok.param3 > ?) OR (dok.data = ? and dok.param3 <= ? ) OR (dok.data > ? and dok.data< ?) )";
            }
        } else {
            sql += " and  ((dok.data = ? and dok.param3 <= ? ) OR dok.data< ? )";
        }

        // Ordering by DokId matches the text query, which is also ordered by DokId first.
        sql += " order by Dok.DokId ";
        return sql;
    }
    
    /**
     * Same period filter as askForFiscalReport, applied to the documents the texts belong to. It
     * also keeps only active documents and has no type filter, just like the main query.
     */
    private static String askForFiscalReportTekstDok(IDateTime dataStart, IDateTime dataStop){
        String sql = "select td.* from TekstDok td join Dok d on (td.DokId=d.DokId and d.Aktywny=1)"
                + " join DokKasa dk on td.DokId=dk.DokId "
                + " where dk.KASAID= ?  ";

        /*WARUNKI POCZĄTEK param3 zakres otwarty*/
        if (dataStart != null) {
            if (dataStart.compareTo(dataStop) == 0) {
                //data i param3
                sql += "and d.data = ? and  d.param3 > ? and d.param3 <= ?";
            } else {
                //data i param3
                sql += " and  ( (d.data = ? and d.param3 > ?) OR (d.data = ? and d.param3 <= ? ) OR (d.data > ? and d.data< ?) )";
            }
        } else {
            sql += " and  ((d.data = ? and d.param3 <= ? ) OR d.data< ? )";
        }

        // Within one document, texts come ordered by Znaczenie.
        sql += " order by d.DokId, td.Znaczenie ";
        return sql;
    }
    
    /**
     * Selects breakdown rows at rate -1 for active type 21/112 documents with Opcja7 = 0, using
     * the same positional period layout.
     */
    private static String askForFreeVatFiscalReport(IDateTime dataStart, IDateTime dataStop){
        String sql = "Select R.Stawka,R.Netto as netto From rozbicieDok R JOIN Dok D ON D.Dokid=R.DokId "
                + " JOIN DokKasa ON D.DokId=DokKasa.DokId Where D.Aktywny = 1 AND R.Stawka=-1"
                + " And (D.TypDok="+Integer.toString(21) + " or D.TypDok="+Integer.toString(112)+")"
                + " AND D.Opcja7=0"
                + " AND DokKasa.KASAID= ? " ;                

        /*WARUNKI POCZĄTEK param3 zakres otwarty*/
        if (dataStart != null) {
            // Here the upper param3 bound is strict (<), so the document whose param3 equals
            // param3KonDzienny is not included, unlike the <= in askForFiscalReport. The no-start
            // branch uses < as well.
            if (dataStart.compareTo(dataStop) == 0) {
                //data i param3
                sql += "and D.data = ? and  D.param3 > ? and D.param3 < ?";
            } else {
                //data i param3
                sql += " and  ( (D.data = ? and D.param3 > ?) OR (D.data = ? and D.param3 < ? ) OR (D.data > ? and D.data< ?) )";
            }
        } else {
            sql += " and  ((D.data = ? and D.param3 < ? ) OR D.data< ? )";
        }

        return sql;       
    }

   /**
    * Sums CenaMag times (iloscplus - iloscminus) over package-goods positions (TypTowaru = 1). For
    * example, CenaMag 2.50 with 4 in and 1 out gives 7.50. The document set comes from an IN
    * subquery whose parenthesis is closed at the end.
    */
   private static String getSoldPackageMagInfo(boolean isDokidCondition, IDateTime dataStart, IDateTime dataStop) {
        String sql = "SELECT Sum(Pozdok.CenaMag * (Pozdok.iloscplus-Pozdok.iloscminus)) as Value "
                + "FROM Pozdok  Where Pozdok.TypTowaru = 1 AND Pozdok.Dokid IN (select D.dokid FROM Dok D join dokkasa K on (K.Dokid = D.Dokid ) "
                + "WHERE (D.TypDok="+Integer.toString(21) + " or D.TypDok="+Integer.toString(112)+")";

        /*WARUNKI POCZĄTEK param3 zakres otwarty*/
        if (isDokidCondition) {
            // Dokid mode ignores the dates and takes every matching document with an id greater
            // than :dokidStart.
            sql += "AND D.dokid> :dokidStart ";
        } else {
            if (dataStart != null) {
                if (dataStart.compareTo(dataStop) == 0) {
                    //data i param3
                    sql += "and D.data = :datastart and  D.param3 > :param3start and D.param3 < :param3stop ";
                } else {
                    //data i param3
                    sql += " and  ( (D.data = :datastart and D.param3 > :param3start) OR (D.data = :datastop and D.param3 < :param3stop ) OR (D.data > :datastart2 and D.data< :datastop2)) ";
                }
            } else {
                // No-start mode covers the stop day before :param3stop (strict) and every earlier
                // date.
                sql += " and  ((D.data = :datastop and D.param3 < :param3stop ) OR D.data< :datastop2 ) ";
            }
        }
        // Closes the IN subquery opened in the first fragment, so every mode must end here.
        sql += " AND K.Kasaid = :kasaid )";
        return sql;
    }
   
   /**
    * Returns {netto, vat} for the positions of active type 21/112 documents of the register with
    * dokid in [firstDokId, lastDokId]. Each position value is treated as net and converted to
    * gross, the gross amounts are summed per rate, and net and VAT are then derived from each
    * rate's gross sum.
    */
   private static INumber[] getNettoAndPodatekFromPozdok(int kasaId, int firstDokId, int lastDokId, ISqlDbResource resource) throws ESqlDbException{
        INumber wartoscNetto = TNumbersFactory.ZERO;
        INumber wartoscVAT = TNumbersFactory.ZERO;
        String sql = "SELECT PD.Wartosc AS PozWartosc, PD.Stawka AS PozStawka FROM PozDok PD "
                + "JOIN Dok D ON (D.DokId = PD.DokId) "
                + "JOIN DokKasa DK ON (PD.DokId = DK.DokId)"
                + " WHERE"
                + "  DK.KasaId = :kasaid and D.DokId" + " >= :firstDokid AND D.DokId <= :lastDokid AND D.Aktywny<>0"
                + " AND (D.TypDok="+Integer.toString(21) + " or D.TypDok="+Integer.toString(112)+")"
                + " ORDER BY PD.DokId";
        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
        params.add(TSqlDbNamedFactory.createParam("firstDokid", firstDokId));
        params.add(TSqlDbNamedFactory.createParam("lastDokid", lastDokId));
        UdrClosableIterator pozIt = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
        HashMap<Integer, INumber> stawkiMap = new HashMap<Integer, INumber>();
        try {
            while (pozIt.next()) {
                UdrStruct poz = pozIt.getCurrentValue();
                // A null rate becomes 0 through toINumber. A rate of -1 gives zero gross, so those
                // positions add nothing.
                Integer stawkaVAT = toINumber(poz.getFieldObjectValue("PozStawka")).asInt();
                INumber wartoscDok = computeBruttoFromNetto(stawkaVAT, toINumber(poz.getFieldObjectValue("PozWartosc")));
                INumber wartoscStawka = stawkiMap.get(stawkaVAT);
                wartoscStawka = wartoscStawka == null ? TNumbersFactory.ZERO : wartoscStawka;
                stawkiMap.put(stawkaVAT, wartoscStawka.add(wartoscDok));
            }
            pozIt.close();
            // Converting once per rate total, rather than once per position, applies the VAT
            // rounding of IVatRate to each rate's sum.
            for (Map.Entry<Integer, INumber> wpis : stawkiMap.entrySet()) {
                wartoscNetto = wartoscNetto.add(computeNettoFromBrutto(wpis.getKey(), wpis.getValue()));
                wartoscVAT = wartoscVAT.add(computeVatFromBrutto(wpis.getKey(), wpis.getValue())); 
            }
            // zaokrąglam wartości do 2 miejsc
            wartoscNetto = wartoscNetto.round(2);
            wartoscVAT = wartoscVAT.round(2);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
       return new INumber[]{wartoscNetto, wartoscVAT};
   }
   
   /**
    * Converts a column value to INumber: null becomes zero, Integer and BigDecimal are converted
    * directly, and anything else is parsed from its toString form.
    */
   private static INumber toINumber(Object obj){
       if(obj == null) return TNumbersFactory.ZERO;
       if(obj instanceof Integer) return TNumbersFactory.createNumber(((Integer)obj).intValue());
       if(obj instanceof BigDecimal) return TNumbersFactory.createNumber((BigDecimal)obj);
       return TNumbersFactory.createNumber(obj.toString());
   }
   
   /**
    * stawka is a whole percent; moveDecimalPoint(-2) turns 8 into 0.08 for IVatRate. Rate -1
    * returns zero. An invalid rate prints the stack trace and also returns zero.
    */
   private static INumber computeVatFromNetto(int stawka, INumber value){
       INumber wynik = TNumbersFactory.ZERO;
       if(stawka == -1) return wynik;
       try {
           IVatRate vat = TRetailVatRateFactory.createVatRate();
           vat.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
           wynik = vat.computeVatFromNetto(value);
       } catch (VatRateInvalidParameterException ex) {
           ex.printStackTrace();
       }
       return wynik;
   }
   
   /**
    * Same rate handling as computeVatFromNetto, but returns the gross amount for the given net
    * value.
    */
   private static INumber computeBruttoFromNetto(int stawka, INumber value){
       INumber wynik = TNumbersFactory.ZERO;
       if(stawka == -1) return wynik;
       try {
           IVatRate vat = TRetailVatRateFactory.createVatRate();
           vat.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
           wynik = vat.computeBruttoFrom(value);
       } catch (VatRateInvalidParameterException ex) {
           ex.printStackTrace();
       }
       return wynik;
   }
   
   /**
    * Same rate handling, but returns the net part of the given gross value.
    */
   private static INumber computeNettoFromBrutto(int stawka, INumber value){
       INumber wynik = TNumbersFactory.ZERO;
       if(stawka == -1) return wynik;
       try {
           IVatRate vat = TRetailVatRateFactory.createVatRate();
           vat.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
           wynik = vat.computeNettoFrom(value);
       } catch (VatRateInvalidParameterException ex) {
           ex.printStackTrace();
       }
       return wynik;
   }
   
   /**
    * Same rate handling, but returns the VAT part of the given gross value.
    */
   private static INumber computeVatFromBrutto(int stawka, INumber value){
       INumber wynik = TNumbersFactory.ZERO;
       if(stawka == -1) return wynik;
       try {
           IVatRate vat = TRetailVatRateFactory.createVatRate();
           vat.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
           wynik = vat.computeVatFromBrutto(value);
       } catch (VatRateInvalidParameterException ex) {
           ex.printStackTrace();
       }
       return wynik;
   }

    /** Agreguje wartości brutto zwrotów produktów typu towar(=1) pod stawką -1
     * i zwraca w postaci HashMap<Stawka(Integer),{netto, brutto, vat}(INumber[])>.
     * Jeśli parametr completeDiscountValue nie jest równy zero, jego wartość jest
     * odejmowana od puli ze stawką -1.
     *
     * @param produkt - UdrTable z obiektami pokazującymi wartości
     * @param completeDiscountValue - rabat sumaryczny
     * @return wartości zwrotów w podziale na stawki
     * @throws java.lang.NumberFormatException
     * @throws pl.com.galnolix.udr.UdrException
     */
    public static HashMap<Integer,INumber[]> packageReturnVatInfo(UdrTable produkt, INumber completeDiscountValue) throws NumberFormatException, UdrException{
        // Map from rate to {netto, brutto, vat}. Only the key -1 is ever written, so the result is
        // empty or has that one entry. completeDiscountValue must be non-null, because isZero is
        // called on it.
        HashMap<Integer,INumber[]> wartosc = new HashMap<Integer, INumber[]>();
        for(int i=0;i<produkt.getCount();i++){
            UdrStruct item = (UdrStruct)produkt.getValue(i);
            int producttype = item.getFieldIntegerValue("producttype"); 
                        
            // Only returned items count. Within those, only producttype 1 is summed; all other
            // items are ignored.
            boolean isReturn = item.getFieldBooleanValue("isReturn");
            if(isReturn){            
                // dla zwrotu naliczam stawkę -1
                if(producttype == 1){ // tylko produkty typu towar
                    Integer stawka = new Integer(-1);
                    // Both netto and brutto come from TotalBrutto, and VAT stays zero for this
                    // pool.
                    INumber wartoscNetto = toINumber(item.getFieldBigDecimalValue("TotalBrutto"));
                    INumber wartoscBrutto = toINumber(item.getFieldBigDecimalValue("TotalBrutto"));
                    INumber vatValue = TNumbersFactory.ZERO;
                    // Returns with the same rate accumulate. For example, TotalBrutto 30 and 20
                    // give {50, 50, 0}.
                    if (wartosc.containsKey(stawka)) {
                        INumber[] wartosci = wartosc.get(stawka);
                        wartosc.put(stawka, new INumber[]{wartoscNetto.add(wartosci[0]), wartoscBrutto.add(wartosci[1]), vatValue.add(wartosci[2])});
                    } else {
                        wartosc.put(stawka, new INumber[]{wartoscNetto, wartoscBrutto, vatValue});
                    }
            }
                }
            }
        // uwzględniam cały rabat
        if(!completeDiscountValue.isZero()){
            // jeśli wpis istnieje to odejmuję od niego rabat
            // jeśli wpis nie istnieje to tworzę go z wartością rabatu ze znakiem ujemnym
            Integer stawka = -1;
            // The discount is taken from both netto and brutto. With the 50 example and a discount
            // of 5, the entry becomes {45, 45, 0}; with no returns, it becomes {-5, -5, 0}.
            INumber[] wartosci = wartosc.get(stawka);
            if(wartosci != null)
                wartosc.put(stawka, new INumber[]{wartosci[0].subtract(completeDiscountValue), wartosci[1].subtract(completeDiscountValue), wartosci[2]});
            else
                wartosc.put(stawka, new INumber[]{completeDiscountValue.negate(), completeDiscountValue.negate(), TNumbersFactory.ZERO});
            }
        return wartosc;
    }
}
