/*
 * Static helpers that read documents (Dok) linked to a cash register (DokKasa) and turn them into
 * totals for fiscal report printouts and cashier shift clearings. Report windows are (data,
 * param3) pairs. A document falls in the window when it comes after the start pair and up to the
 * end pair. Each query is built as a string whose WHERE tail depends on whether a start date is
 * given and whether start and end fall on the same day, and its parameter list is built separately
 * in the same shape, so the two must change together. Methods that take releaseLink release the
 * dbResource in finally when it is true; the others never release it, so they can run inside a
 * caller's transaction.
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
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Has no state: every member is static apart from the nested column-map item, so callers pass in
 * the database resource on each call.
 */
public class TPcmDbApi {

    /**
     * Zwraca id ostatniego zaksiegowanego raportu fiskalnego dla danej
     * kasy
     *
     * @param kasaId id kasy, dla ktorej ma zostac zwrocone id ostatniego
     * raportu fiskalnego
     * @param dbResource
     * @param releaseLink
     * @return
     * @throws ESqlDbException
     */
    public static int getPreviousReportDokid(int kasaId, ISqlDbResource dbResource, boolean releaseLink) throws ESqlDbException {
        // Passes null for both stop bounds, so the optional date and id clauses are left out of
        // the SQL and no parameters are added for them.
        return getPreviousReportDokid(kasaId, null, null, dbResource, releaseLink);
    }

    /**
     * Zwraca id ostatniego zaksiegowanego raportu fiskalnego dla danej
     * kasy
     *
     * @param kasaId id kasy, dla ktorej ma zostac zwrocone id ostatniego
     * raportu fiskalnego
     * @param stopDokId brane sa pod uwage tylko raporty o id mniejszym od podanego
     * @param stopDate brane sa pod uwage tylko raporty z data nie pozniejsza od podanej
     * @param dbResource
     * @param releaseLink
     * @return
     * @throws ESqlDbException
     */
    static int getPreviousReportDokid(int kasaId, Integer stopDokId, IDateTime stopDate, ISqlDbResource dbResource, boolean releaseLink) throws ESqlDbException {
        // Stays -1 when no row has a positive id, including when the query returns nothing.
        int result = -1;
        String selectStr;

        // The stopdate and stopdokid clauses are appended only when their argument is non-null,
        // and the matching named parameters are added under the same conditions below. A clause
        // without its parameter, or the reverse, breaks binding. Sorting by Data and then Param3
        // descending puts the latest report first, so the loop below can stop at the first usable
        // row.
        selectStr = "SELECT " +
            "D.DokId as LastDokId " +
            "From Dok D " +
            "JOIN DokKasa DK ON (D.DokId=DK.DokId) " +
            "WHERE " +
            (stopDate != null ? "D.Data<=:stopdate AND " : "")+
            "DK.KasaId=:kasaid " +
            "AND D.TypDok=:typdok " +
            "AND D.Aktywny<>0 " +
            ((stopDokId != null) ? "AND D.DokId <:stopdokid ":"")+
            "ORDER BY D.Data DESC,D.Param3 DESC";
        try {
            ArrayList sqlDbParams = TSqlDbNamedFactory.createEmptyParamList();
            sqlDbParams.add(TSqlDbNamedFactory.createParam("typdok", 53));
            sqlDbParams.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
            if (stopDokId != null) {
                sqlDbParams.add(TSqlDbNamedFactory.createParam("stopdokid", stopDokId.intValue()));
            }
            if (stopDate != null) {
                // Only the date part of stopDate is bound, so every report on that day passes
                // D.Data<=:stopdate whatever its time. asDateOnly can throw
                // EInvalidDateTimeException, which is wrapped below.
                sqlDbParams.add(TSqlDbNamedFactory.createParam("stopdate", stopDate.asDateOnly()));
            }
            final String cLASTDOKID = "LastDokId";
            // The converter exposes the LastDokId column as an int field with the same name, and
            // the loop reads it by that name.
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(
                    dbResource, selectStr, sqlDbParams,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter(cLASTDOKID, cLASTDOKID),
                    false
                    );

            // Takes the first row, which is the newest by date and param3, whose id is positive,
            // and stops there. Example: ids 0, 812, 790 in that order give 812.
            while (iterator.next()) {
                UdrStruct currentRow = iterator.getCurrentValue();
                int dokId = currentRow.getFieldIntegerValue(cLASTDOKID);
                if (dokId > 0) {
                    result = dokId;
                    break;
                }
            }

            iterator.close();
        }catch (EInvalidDateTimeException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }  finally {
            // Runs on success and on failure alike, so a caller that hands over the link with
            // releaseLink=true gets it back released either way.
            if (releaseLink) {
                dbResource.release();
            }
        }
        return result;

    }
        //Do wywolania wewnatrz innej transakcji
    static UdrStruct getParam3AndDate(int dokId, ISqlDbResource dbResource) throws ESqlDbException, UdrException{
        
        // The document id is concatenated into the SQL text, so the parameter list is empty. The
        // anonymous converter fixes the output layout: data at position 0 as DATE and param3 at
        // position 1 as INTEGER. Each value is copied from the column that the supplied map gives
        // for that name. The result gives the (data, param3) pair that the report windows below
        // use as bounds.
        return
            TSqlDbFactory.readStructWithRowConv(
               dbResource,
               "Select param3, data From Dok where dokid = "+String.valueOf(dokId),
               TSqlDbFactory.createEmptyParamList(),
               new UdrRowConverter() {
                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                    UdrColumnMap result = UdrFactory.createColumnMap();
                    result.put("data", new TPcm72UdrColumnMapItem(0, UdrStruct.FieldType.DATE));
                    result.put("param3", new TPcm72UdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
                    return result;
                }
                @Override
                public Object[] convertRow(UdrColumnMap columnMap, Object[] currentRow) throws UdrException {
                    Object[] result = new Object[2];
                    result[0] = currentRow[columnMap.get("data").getColumnNumber()];
                    result[1] = currentRow[columnMap.get("param3").getColumnNumber()];
                    return result;
                }
               }, 
               "", 
               false
               );  
    };
    //metoda wywolywana z innej transakcji - zwraca informacje potrzebne do wydruku raportu fiskalnego DISPOSABLE
    static UdrStruct paymentInfoForFiscalReportDaily(int kasaId, IDateTime dateFrom, IDateTime dateTo, Integer param3From, Integer param3To, ISqlDbResource dbResource, boolean isPcmVersionV2) throws ESqlDbException, UdrException{   
        // Parameters are positional and must follow the placeholder order that askForFiscalReport
        // emits for the same dateFrom/dateTo case. With no start there are three after the kasa
        // id: dateTo, param3To, dateTo. On a single day there are three: the date, param3From,
        // param3To. Otherwise there are six: the start day with param3From, the end day with
        // param3To, then start and end for the days in between. dateTo must not be null, because
        // getTime is called on it in every branch.
        ArrayList sqlDbParams = new ArrayList<>();
        sqlDbParams.add(TSqlDbFactory.createParam(1, kasaId));
        if (dateFrom == null){
            sqlDbParams.add(TSqlDbFactory.createParam(2, dateTo.getTime()));
            sqlDbParams.add(TSqlDbFactory.createParam(3, param3To));
            sqlDbParams.add(TSqlDbFactory.createParam(4, dateTo.getTime()));
        } else {
            if (dateFrom.compareTo(dateTo) == 0) {
                sqlDbParams.add(TSqlDbFactory.createParam(2, dateFrom.getTime()));                            
                sqlDbParams.add(TSqlDbFactory.createParam(3, param3From));
                sqlDbParams.add(TSqlDbFactory.createParam(4, param3To));
            } else {
                sqlDbParams.add(TSqlDbFactory.createParam(2, dateFrom.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(3, param3From));
                sqlDbParams.add(TSqlDbFactory.createParam(4, dateTo.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(5, param3To));
                sqlDbParams.add(TSqlDbFactory.createParam(6, dateFrom.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(7, dateTo.getTime()));
            }
        }
        // The null row converter leaves column names as the query returns them, and the loop reads
        // fields by those names.
        UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(dbResource, askForFiscalReport(dateFrom,dateTo), sqlDbParams, null, false);
        INumber totalNettoValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekValue = TNumbersFactory.createNumber(0);
        INumber totalNettoUslugiValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekUslugiValue = TNumbersFactory.createNumber(0);
        INumber totalNettoDetValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekDetValue = TNumbersFactory.createNumber(0);
        INumber totalNettoDetUslugiValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekDetUslugiValue = TNumbersFactory.createNumber(0);
        INumber totalNettoMagValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekMagValue = TNumbersFactory.createNumber(0);
        INumber totalNettoMagUslugiValue = TNumbersFactory.createNumber(0);
        INumber totalPodatekMagUslugiValue = TNumbersFactory.createNumber(0);    
        INumber razem = TNumbersFactory.createNumber(0);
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
        int firstDokId = Integer.MAX_VALUE;
        int lastDokId = 0;
        // Each row goes to exactly one branch, and rows with any other TypDok are ignored. For
        // type 54 the else-if chain tests Opcja2 before Opcja1. Example: Opcja2=1, Opcja3=1,
        // Opcja1=0 enters the first 54 branch and adds nothing, even though Opcja1=0 alone would
        // have added Razem to kwota4. Opcja2=2 always goes to kwota5. Only when Opcja2 is neither
        // 1 nor 2 does Opcja1 (0 or 1) decide.
        while(iter.next()) {
            UdrStruct currentRow = iter.getCurrentValue();
            int dokid = UdrFactory.getKeyIdAsInt(currentRow.getFieldObjectValue("DokId"));
            int typdok = currentRow.getFieldIntegerValue("TypDok");
            int opcja2 = currentRow.getFieldIntegerValue("Opcja2");
            int opcja1 = currentRow.getFieldIntegerValue("Opcja1");
            int opcja3 = currentRow.getFieldIntegerValue("Opcja3");
            // Type 21 rows with Opcja1=1 are skipped completely, so they add to none of the totals
            // below.
            if(typdok == 21) {
                if(opcja1 == 1) {
                    continue;
                }
                razem = razem.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Razem")));
                totalNettoValue = totalNettoValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Netto")));
                totalPodatekValue = totalPodatekValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Podatek")));
                totalNettoUslugiValue = totalNettoUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("NettoUslugi")));
                totalPodatekUslugiValue = totalPodatekUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("PodatekUslugi")));
                totalNettoDetValue = totalNettoDetValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("NettoDet")));
                totalPodatekDetValue = totalPodatekDetValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("PodatekDet")));
                totalNettoDetUslugiValue = totalNettoDetUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("NettoDetUslugi")));
                totalPodatekDetUslugiValue = totalPodatekDetUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("PodatekDetUslugi")));
                totalNettoMagValue = totalNettoMagValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("NettoMag")));
                totalPodatekMagValue = totalPodatekMagValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("PodatekMag")));
                totalNettoMagUslugiValue = totalNettoMagUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("NettoMagUslugi")));
                totalPodatekMagUslugiValue = totalPodatekMagUslugiValue.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("PodatekMagUslugi")));
                kwota1 = kwota1.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota1")));
                kwota2 = kwota2.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota2")));
                kwota3 = kwota3.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota3")));
                // Output slots do not follow source column names: Kwota4 accumulates into kwota7,
                // Kwota5 into kwota8, and Kwota7 plus Kwota10 into kwota9. The struct's Kwota4 and
                // Kwota5 come only from the type 54 branches.
                kwota7 = kwota7.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota4")));
                kwota8 = kwota8.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota5")));
                kwota9 = kwota9.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota7"))).add((TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota10"))));
                // Only with the V2 flag does the document's Kwota11 column also count toward
                // kwota9. The struct's own Kwota11 entry is filled separately below.
                if(isPcmVersionV2){
                    kwota9 = kwota9.add((TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota11"))));
                } 
                kwota6 = kwota6.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Kwota6")));
                firstDokId = dokid < firstDokId ? dokid : firstDokId;
                lastDokId = dokid > lastDokId ? dokid : lastDokId;
            } else if(typdok == 54 && opcja2 == 1) {
                if(opcja3 == 0) {
                    kwota4 = kwota4.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Razem")));
                }
            } else if(typdok == 54 && opcja2 == 2) {
                kwota5 = kwota5.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Razem")));                                
            } else if(typdok == 54 && opcja1 == 0) {
                    kwota4 = kwota4.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Razem")));
            } else if(typdok == 54 && opcja1 == 1) {
                    kwota5 = kwota5.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("Razem")));
            }
        }
        iter.close();

        // The field names set here are the ones the printout reads. Every total is present even
        // when no row matched, and is then zero.
        TBasicUdrStruct udrStruct = new TBasicUdrStruct();
        udrStruct.addBigDecimalValue("Netto", totalNettoValue.asBigDecimal());
        udrStruct.addBigDecimalValue("Podatek", totalPodatekValue.asBigDecimal());
        udrStruct.addBigDecimalValue("NettoUslugi", totalNettoUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("PodatekUslugi", totalPodatekUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("NettoDet", totalNettoDetValue.asBigDecimal());
        udrStruct.addBigDecimalValue("PodatekDet", totalPodatekDetValue.asBigDecimal());
        udrStruct.addBigDecimalValue("NettoDetUslugi", totalNettoDetUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("PodatekDetUslugi",totalPodatekDetUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("NettoMag", totalNettoMagValue.asBigDecimal());
        udrStruct.addBigDecimalValue("PodatekMag", totalPodatekMagValue.asBigDecimal());
        udrStruct.addBigDecimalValue("NettoMagUslugi", totalNettoMagUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("PodatekMagUslugi", totalPodatekMagUslugiValue.asBigDecimal());
        udrStruct.addBigDecimalValue("Razem", razem.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota1", kwota1.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota2", kwota2.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota3", kwota3.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota4", kwota4.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota5", kwota5.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota6", kwota6.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota7", kwota7.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota8", kwota8.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota9", kwota9.asBigDecimal());
        udrStruct.addBigDecimalValue("Kwota10", kwota10.asBigDecimal());
        
        // Kwota11 of the result is the purchase value of sold packages over the same window, taken
        // from a separate named-parameter query rather than from the documents' Kwota11 column.
        INumber valueMag = getSoldPackageMagInfoByTime(kasaId,dateFrom, dateTo, param3From, param3To, dbResource);                               
        udrStruct.addBigDecimalValue("Kwota11",valueMag.asBigDecimal());

        return udrStruct;
    }
    //metoda wywolywana z innej transakcji - zwraca informacje potrzebne do wydruku raportu fiskalnego dla podatku VAT niepodlegajacy
    //DISPOSABLE
    static INumber paymentInfoForFreeVat(int kasaId, IDateTime dateFrom, IDateTime dateTo, Integer param3From, Integer param3To, ISqlDbResource dbResource) throws ESqlDbException, UdrException{   
        // The sum starts at zero, so an empty window gives zero, not null.
        INumber result = TNumbersFactory.ZERO;
        // Same positional parameter shapes as in paymentInfoForFiscalReportDaily, here matching
        // the placeholders of askForFreeVatFiscalReport. dateTo must not be null.
        ArrayList sqlDbParams = new ArrayList<>();
        sqlDbParams.add(TSqlDbFactory.createParam(1, kasaId));
        if (dateFrom == null){
            sqlDbParams.add(TSqlDbFactory.createParam(2, dateTo.getTime()));
            sqlDbParams.add(TSqlDbFactory.createParam(3, param3To));
            sqlDbParams.add(TSqlDbFactory.createParam(4, dateTo.getTime()));
        } else {
            if (dateFrom.compareTo(dateTo) == 0) {
                sqlDbParams.add(TSqlDbFactory.createParam(2, dateFrom.getTime()));                            
                sqlDbParams.add(TSqlDbFactory.createParam(3, param3From));
                sqlDbParams.add(TSqlDbFactory.createParam(4, param3To));
            } else {
                sqlDbParams.add(TSqlDbFactory.createParam(2, dateFrom.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(3, param3From));
                sqlDbParams.add(TSqlDbFactory.createParam(4, dateTo.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(5, param3To));
                sqlDbParams.add(TSqlDbFactory.createParam(6, dateFrom.getTime()));
                sqlDbParams.add(TSqlDbFactory.createParam(7, dateTo.getTime()));
            }
        }
        UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(dbResource, askForFreeVatFiscalReport(dateFrom,dateTo), sqlDbParams, null, false);
        while(iter.next()) {
            UdrStruct currentRow = iter.getCurrentValue();
            // Adds the netto of every split row that the query kept. These are only rows with rate
            // -1 in type 21 documents.
            result = result.add(TNumbersFactory.createNumber(currentRow.getFieldBigDecimalValue("netto")));
        }
        iter.close();

        return result;

    }
    /**
     * Pobiera PcmPartClearing
     * @param uzId   dokumentId rozlicznia kasjera
     * @param clearingId  id  przekazywane do PcmPartClearing
     * @param dbResource
     * @param releaseLink
     * @return
     * @throws ESqlDbException
     */
     static PcmPartClearing readPartClearingInfo(int uzId, int clearingId, IEventJournal journal, ISqlDbResource dbResource, boolean releaseLink) throws ESqlDbException {
        // Flow: look up the previous clearing for uzId in PowiazanieUz; load the type 46 documents
        // chosen by uzId and that previous id; add each document and its currency rows; subtract
        // the document's predecessor and the predecessor's currency rows when that predecessor is
        // type 45; finally build the clear map.
        PcmPartClearing result;
        try {
                int previousClearingId = 0;
                UdrStruct foreignKeyTable = TPcmPowiazanieUz.readPowiazanieByUzid(uzId, dbResource);
                if(foreignKeyTable!=null) {
                    previousClearingId = foreignKeyTable.getFieldIntegerValue("id");
                }
                // A missing PowiazanieUz row and a stored id of 0 are treated alike. The early
                // return gives an empty PcmPartClearing without calling initializeClearMap.
                if (previousClearingId == 0) {
                    journal.logEvent(Level.WARNING,"Brak informacji o poprzednim rozliczeniu zmiany kasjera, przyczyna -> brak wpis w tabeli PowiazanieUz");
                    return new PcmPartClearing(journal, clearingId);
                }
                journal.logEvent(Level.INFO, String.format("Wyszukiwanie odbiorów częściowych od dokid = %d",previousClearingId));
                result = new PcmPartClearing(journal, clearingId);
                UdrClosableIterator iter = TPcmDok.readDokidIterator(
                    46, uzId, previousClearingId, dbResource, false);
                while(iter.next()){
                    int dokId = iter.getCurrentValue().getFieldIntegerValue("dokid");
                    result.add(Pcm72Dok.selectDok(dokId, dbResource, false));
                    UdrClosableIterator iterDokWaluta = TPcmDokWaluta.readDokWalutaAll(dokId, dbResource, false);
                    while(iterDokWaluta.next()){
                        result.add(new Pcm72DokWaluta(iterDokWaluta.getCurrentValue()));
                    }
                    iterDokWaluta.close();
                    // A null or non-positive predecessor id means nothing is subtracted for this
                    // document.
                    Integer previousDokid = TPcmZaleznosc.readPoprzedniDokId(dokId, dbResource, false);
                    if (previousDokid != null && previousDokid > 0) {
                        Pcm72Dok dokument = Pcm72Dok.selectDok(previousDokid, dbResource, false);
                        // Any other predecessor type is only logged, and the current document
                        // stays added without an offset.
                        if (dokument.getTypDok() == 45) {
                            result.substract(dokument);
                            iterDokWaluta = TPcmDokWaluta.readDokWalutaAll(dokument.getDokid(), dbResource, false);
                            while(iterDokWaluta.next()){
                                result.substract(new Pcm72DokWaluta(iterDokWaluta.getCurrentValue()));
                            }
                            iterDokWaluta.close();
                        } else {
                            journal.logEvent(Level.WARNING,String.format("Wpis w tabeli powiazanie nie wskazuje na odbior częściowy zmiany kasjera. dokid = %d, typDok = %d", dokument.getDokid(), dokument.getTypDok()));
                        }
                    }
                }

                iter.close();

                // Runs after every add and subtract, so the map is built from the final totals.
                result.initializeClearMap();
        } catch (UdrException ex) { 
            throw new ESqlDbException(ex.getMessage(),ex);
        } catch (ESqlDbException ex){
            throw ex;
        } finally {
            if(releaseLink) {
                dbResource.release();
            }
        }
        return result;
    }
     //zwraca informacje dla pakietow sprzedanych pobranej na podstawie parametrow
    private static INumber getSoldPackageMagInfoByDokid(int dokidStart, int kasaId, ISqlDbResource dbResource) throws ESqlDbException, UdrException{
        // Starts at zero and stays zero when readStructOrNullWithRowConv returns null.
        INumber value = TNumbersFactory.createNumber(0);        
        ArrayList sqlDbParams = new ArrayList<>();        
        sqlDbParams.add(TSqlDbNamedFactory.createParam("dokidStart", dokidStart));
        sqlDbParams.add(TSqlDbNamedFactory.createParam("kasaid", kasaId) );
        // With byDokid=true the SQL filters on D.dokid > :dokidStart, so the start document itself
        // is excluded and the date arguments are ignored. The converter turns a null SUM, which is
        // what an empty match produces, into zero, so the field read below always has a value.
        // Unlike the time-based variant, the result is not rounded.
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,getSoldPackageMagInfo(true,null,null), sqlDbParams, new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                UdrColumnMap result = UdrFactory.createColumnMap();
                result.put("value", new TPcm72UdrColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
                return result;
            }
            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] currentRow) throws UdrException {
                Object[] result = new Object[1];
                Object wartosc = currentRow[columnMap.get("value").getColumnNumber()];
                result[0] = wartosc != null ? wartosc : TNumbersFactory.createNumber(0).asBigDecimal();
                return result;
            }
        }, false);
        if (struct != null) {
            value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("value")); 
        }     
        return value;
    }     
     //zwraca informacje dla pakietow sprzedanych pobranych na podstawie parametrow
    private static INumber getSoldPackageMagInfoByTime(int kasaId, IDateTime dateFrom, IDateTime dateTo, Integer param3From, Integer param3To, ISqlDbResource dbResource) throws ESqlDbException, UdrException{
        INumber value = TNumbersFactory.createNumber(0);        
        ArrayList sqlDbParams = new ArrayList<>();
        // Parameters are named, so their order does not matter. The stop parameters are always
        // supplied, and the start trio only when dateFrom is set. The SQL variant that
        // getSoldPackageMagInfo picks for these dates uses a subset of them. dateTo must not be
        // null.
        sqlDbParams.add(TSqlDbNamedFactory.createParam("kasaid", kasaId) );
        sqlDbParams.add(TSqlDbNamedFactory.createParam("datastop", dateTo));
        sqlDbParams.add(TSqlDbNamedFactory.createParam("datastop2", dateTo));
        sqlDbParams.add(TSqlDbNamedFactory.createParam("param3stop", param3To));
        if (dateFrom != null) {
            sqlDbParams.add(TSqlDbNamedFactory.createParam("datastart", dateFrom));
            sqlDbParams.add(TSqlDbNamedFactory.createParam("datastart2", dateFrom));
            sqlDbParams.add(TSqlDbNamedFactory.createParam("param3start", param3From));
        }        
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,getSoldPackageMagInfo(false,dateFrom,dateTo), sqlDbParams, new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                UdrColumnMap result = UdrFactory.createColumnMap();
                result.put("value", new TPcm72UdrColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
                return result;
            }
            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] currentRow) throws UdrException {
                Object[] result = new Object[1];
                Object wartosc = currentRow[columnMap.get("value").getColumnNumber()];
                result[0] = wartosc != null ? wartosc : TNumbersFactory.createNumber(0).asBigDecimal();
                return result;
            }
        }, false);
        if (struct != null) {
            value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("value")); 
        }     
        // Rounded to 4 decimal places before it goes into the report struct.
        return value.round(4);     
    }  
    /**
     * Pobiera informacje dla pakietow sprzedanych
     * @param dokidLong  id dokumentu poczatkowego
     * @param kasaidLong id kasy
     * @param dbResource
     * @param releaseLink
     * @return 
     */
    public static INumber getSoldPackageMagInfo(String dokidLong,String kasaidLong, ISqlDbResource dbResource, boolean releaseLink) throws ESqlDbException{
        // Both ids arrive as strings and are parsed through TNumbersFactory. A
        // NumberFormatException becomes an ESqlDbException with a Polish message about the fiscal
        // report save, and the link is released in finally when requested.
        try {
            return getSoldPackageMagInfoByDokid(
                TNumbersFactory.createNumber(dokidLong).asInt(), TNumbersFactory.createNumber(kasaidLong).asInt(),dbResource);
        } catch (NumberFormatException e) {
            throw new ESqlDbException("Błąd konwersji identyfikatora dokumentu lub kasy przy zapisie raportu fiskalnego", e);
        }catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(),ex);
        } finally{            
            if(releaseLink) {
                dbResource.release();
            }
        }
    }    
    //zwraca sql dla zapytania aby pobrac informacje dla wydrukow raportow fiskalnych
    private static String askForFiscalReport(IDateTime dateFrom,IDateTime dateTo) {
        String strSQL;
        String baseStrSQL;
        // The first positional placeholder is always the kasa id, and only active documents
        // (Aktywny = 1) are read. Column names selected here are the ones
        // paymentInfoForFiscalReportDaily reads by name.
        baseStrSQL ="SELECT " 
        + "Dok.DokId, Dok.TypDok, Dok.Opcja2,Dok.Opcja1, Dok.Opcja3 ,"
        + "Dok.Razem, Dok.Netto,Dok.Netto,  Dok.Podatek,"
        + "Dok.NettoUslugi,Dok.PodatekUslugi,"
        + "Dok.NettoDet, Dok.PodatekDet,"
        + "Dok.NettoDetUslugi,  Dok.PodatekDetUslugi, " 
        + "Dok.NettoMag,Dok.PodatekMag,Dok.NettoMagUslugi,Dok.PodatekMagUslugi,  " 
        + "Dok.Kwota1,Dok.Kwota2,Dok.Kwota3,Dok.Kwota4,Dok.Kwota5,Dok.Kwota7,Dok.Kwota10,Dok.Kwota6,Dok.Kwota11 "
        + "From Dok  "
        + "JOIN DokKasa ON Dok.DokId=DokKasa.DokId  "
        + "Where Dok.Aktywny = 1 and DokKasa.KASAID= ?  ";

        // Three windows. On the same day, param3 must be above the start and at most the end:
        // start 5 and end 9 keep 6 to 9. Across days, the start day keeps param3 above the start,
        // the end day keeps param3 up to the end, and every day strictly between is kept whole.
        // With no start, the end day up to param3To and every earlier day are kept. dateTo must
        // not be null when dateFrom is set.
        if (dateFrom != null){
            if(dateFrom.compareTo(dateTo) == 0) {
                strSQL = "and dok.data = ? and  dok.param3 > ? and dok.param3 <= ?";
            }  else {
                strSQL = " and  ( (dok.data = ? and dok.param3 > ?) OR (dok.data = ? and dok.param3 <= ? ) " +
                "OR (dok.data > ? and dok.data< ?) )";
            }
        } else {
             strSQL = " and  ((dok.data = ? and dok.param3 <= ? ) OR dok.data< ? )";
        }

        return (baseStrSQL + strSQL);
    }
    //zwraca sql dla zapytania aby pobrac informacje dla okreslonego wydruku raportu
    private static String askForFreeVatFiscalReport(IDateTime dateFrom,IDateTime dateTo) {
        String strSQL;
        String baseStrSQL;
        //w zestawieniu mamy jedynie informacje o kwotach netto dla wartosci VAT n.p. i to tylko tyle, bez podania stawek
        baseStrSQL= "Select "
           + "R.Stawka,"
           + "R.Netto as netto "
           + "From rozbicieDok R "
           + "JOIN Dok D ON D.Dokid=R.DokId  "
           + "JOIN DokKasa ON D.DokId=DokKasa.DokId "
           + "Where D.Aktywny = 1 AND "
           + "R.Stawka=-1 And "
           + "D.TypDok=21 AND "
           + "DokKasa.KASAID= ? ";
        // The window has the same three shapes as in askForFiscalReport, but the end bound on
        // param3 is strict here. On the same day, start 5 and end 9 keep 6 to 8. The placeholder
        // count per case is the same, so the same parameter lists fit.
        if (dateFrom != null){
            if(dateFrom.compareTo(dateTo) == 0) {
                strSQL = "and D.data = ? and  D.param3 > ? and D.param3 < ?";
            }  else {
                strSQL = " and  ( (D.data = ? and D.param3 > ?) OR (D.data = ? and D.param3 < ? ) OR (D.data > ? and D.data< ?) )";
            }
        } else {
            strSQL = " and  ((D.data = ? and D.param3 < ? ) OR D.data< ? )";
        }
        return (baseStrSQL + strSQL);
    }
    //zwraca sql dla zapytania aby pobrac informacje dla wydrukow raportow fiskalnych pakietow sprzedanych
    private static String getSoldPackageMagInfo(boolean byDokid,IDateTime dateFrom,IDateTime dateTo) {
        boolean singleDay = false;
        // A null start is treated as single-day, which selects the open-ended branch below that
        // keeps the end day and everything before it.
        if ((dateFrom == null) || (dateFrom.compareTo(dateTo) == 0)){
            singleDay = true;
        }
        String baseStrSQL;
        String strSQL = "";
        // Sums CenaMag times iloscplus over item rows with positive net quantity (iloscplus above
        // iloscminus) and TypTowaru 1. Only rows in type 21 documents with Kwota1 above 0 at the
        // given register count. The base string leaves the IN subquery open so that every branch
        // can add its filter inside it.
        baseStrSQL ="SELECT Sum(Pozdok.CenaMag * Pozdok.iloscplus) as Value FROM Pozdok  "
        + "Where Pozdok.iloscplus-Pozdok.iloscminus>0 AND "
        + "Pozdok.TypTowaru = 1 AND "
        + "Pozdok.Dokid IN (select D.dokid FROM Dok D join dokkasa K on (K.Dokid = D.Dokid ) WHERE D.typdok =21 AND D.Kwota1>0 ";
        if (byDokid) {
            strSQL = "AND D.dokid> :dokidStart ";
        } else {       
            // Across days the start and end days are cut by param3 (above the start, below the
            // end), and the days strictly between are kept whole. The named parameters datastart2
            // and datastop2 repeat the dates so that each name appears once.
            if (!singleDay) {
                strSQL = " and  ( (D.data = :datastart and D.param3 > :param3start) OR (D.data = :datastop and D.param3 < :param3stop ) "
                + "OR (D.data > :datastart2 and D.data< :datastop2)) ";
            } else {
                if(dateFrom !=null) {
                    strSQL = "and D.data = :datastart and  D.param3 > :param3start and D.param3 < :param3stop ";
                } else {
                    strSQL = " and  ((D.data = :datastop and D.param3 < :param3stop ) OR D.data< :datastop2 ) ";                    
                }
            }
        }        
        // Closes the subquery opened in the base string. It is appended in every branch, so the
        // register filter always applies.
        strSQL +=" AND K.Kasaid = :kasaid )";
        return (baseStrSQL + strSQL);
    }
    // pobiera z pozdok w funkcji id pierwszego i ostatniego raportu fiskalnego
    // sume wartosci netto i podatek VAT, przeliczone wedlug stawek
    private static INumber[] getNettoAndPodatekFromPozdok(int kasaId, int firstDokId, int lastDokId, ISqlDbResource dbResource) throws ESqlDbException {
        // Gets netto and VAT for a range of type 21 documents by rate rather than by line. Each
        // line's value is grossed up at its rate, the gross values are summed per rate in
        // stawkaWartoscMap, and netto and VAT are then derived once from each rate's gross sum.
        // The results are summed over rates and rounded to 2 decimals. The id range is inclusive
        // at both ends. An empty range gives zero for both.
        String query = "";
        INumber resultNetto = TNumbersFactory.ZERO;
        INumber resultPodatek = TNumbersFactory.ZERO;
        query = "SELECT PD.Wartosc AS PozWartosc, PD.Stawka AS PozStawka "
        + "FROM PozDok PD "
        + "JOIN Dok D ON (D.DokId = PD.DokId) "
        + "JOIN DokKasa DK ON (PD.DokId = DK.DokId) "
        + "WHERE  DK.KasaId = " +
(":kasaid and D.DokId >= :firstDokid AND D.DokId <= :lastDokid AND D.Aktywny<>0 AND D.TypDok = 21 ORDER BY PD.DokId");
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
        params.add(TSqlDbNamedFactory.createParam("firstDokid", firstDokId));
        params.add(TSqlDbNamedFactory.createParam("lastDokid", lastDokId));
        UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, params, null, false);
        
        HashMap<Integer,INumber> stawkaWartoscMap = new HashMap<>();
        INumber bruttoZaPozycje = TNumbersFactory.ZERO;
        int stawka = 0;
        try {
            while (i.next()) {
                UdrStruct row = i.getCurrentValue();
                // Rates are stored as whole numbers. toINumber accepts Integer, BigDecimal or
                // anything parseable from its string form, and a null value becomes rate 0.
                stawka = toINumber(row.getFieldObjectValue("PozStawka")).asInt();
                bruttoZaPozycje = computeBruttoFromNetto(stawka, toINumber(row.getFieldObjectValue("PozWartosc")));
                // The first line at a rate seeds its entry with zero, so the next put can always
                // add to an existing value.
                if(stawkaWartoscMap.get(stawka) == null) {
                    stawkaWartoscMap.put(stawka, TNumbersFactory.ZERO);
                }
                stawkaWartoscMap.put(stawka, stawkaWartoscMap.get(stawka).add(bruttoZaPozycje));
            }
            i.close();
            for(Map.Entry<Integer,INumber> entry : stawkaWartoscMap.entrySet()) {
                resultNetto = resultNetto.add(computeNettoFromBrutto(entry.getKey(),entry.getValue()));
                resultPodatek = resultPodatek.add(computeVatFromBrutto(entry.getKey(),entry.getValue()));

            }

            resultNetto = resultNetto.round(2);
            resultPodatek = resultPodatek.round(2);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(),ex);
        }
        return new INumber[]{resultNetto, resultPodatek};
    }
    /**
     * Null maps to zero, so missing values in a row add nothing to sums. Integer and BigDecimal
     * are converted directly, and every other type goes through its string form.
     */
    private static INumber toINumber(Object object) {
        INumber result = TNumbersFactory.ZERO;
        if(object == null) {
            return result;
        }
        if(object instanceof Integer) {
            result = TNumbersFactory.createNumber(((Integer)object).intValue());
        }else if(object instanceof BigDecimal) {
            result = TNumbersFactory.createNumber((BigDecimal)object);
        }else {
            result = TNumbersFactory.createNumber(object.toString());
        }
        return result;
    }
    /**
     * The rate becomes a fraction by moving the decimal point two places left, for example 23
     * becomes 0.23. A rate that IVatRate rejects is only printed to standard error, and the method
     * returns zero.
     */
    private static INumber computeVatFromNetto(int stawka, INumber netto) {
        if(stawka == -1) { //Vat n. p.
            return TNumbersFactory.ZERO;
        }
        try {
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            vatRate.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
            return vatRate.computeVatFromNetto(netto);
        }catch (VatRateInvalidParameterException ex) {
            ex.printStackTrace();
            return TNumbersFactory.ZERO;
        }
    }
    /**
     * Rate -1 gives a gross value of zero, so in getNettoAndPodatekFromPozdok lines at that rate
     * add nothing to netto or VAT.
     */
    private static INumber computeBruttoFromNetto(int stawka, INumber netto) {
        if(stawka == -1) {
            return TNumbersFactory.ZERO;
        }
        try {
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            vatRate.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
            return vatRate.computeBruttoFrom(netto);
        }catch (VatRateInvalidParameterException ex) {
            ex.printStackTrace();
            return TNumbersFactory.ZERO;
        }
    }
    /**
     * Same rate handling as above. Rate -1 and rejected rates both yield zero netto.
     */
    private static INumber computeNettoFromBrutto(int stawka, INumber brutto) {
        if(stawka == -1) {
            return TNumbersFactory.ZERO;
        }
        try {
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            vatRate.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
            return vatRate.computeNettoFrom(brutto);
        }catch (VatRateInvalidParameterException ex) {
            ex.printStackTrace();
            return TNumbersFactory.ZERO;
        }
    }
    /**
     * Same rate handling as above. It is used together with computeNettoFromBrutto on one per-rate
     * gross sum, so the two parts come from the same base.
     */
    private static INumber computeVatFromBrutto(int stawka, INumber brutto) {
        if(stawka == -1) {
            return TNumbersFactory.ZERO;
        }
        try {
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            vatRate.setNumericValue(TNumbersFactory.createNumber(stawka).moveDecimalPoint(-2));
            return vatRate.computeVatFromBrutto(brutto);
        }catch (VatRateInvalidParameterException ex) {
            ex.printStackTrace();
            return TNumbersFactory.ZERO;
        }
    }
    /**
     * Collects package returns under the single key -1. Each row flagged isReturn with producttype
     * 1 adds its TotalBrutto to the first two slots, and the third slot stays zero. A non-zero
     * rabat is then taken off the first two slots, or creates the entry as its negation when no
     * return row matched. Example: returns of 10 and 5 with rabat 2 give {-1: [13, 13, 0]}. No
     * returns and a zero rabat give an empty map.
     */
    public static HashMap<Integer, INumber[]> packageReturnVatInfo(UdrTable tablePlikPojedynczy,INumber rabat) throws NumberFormatException, UdrException {
        //informacje dla zwrotow pakietow
        HashMap<Integer, INumber[]> result = new HashMap<>();
        for (int counter = 0;counter < tablePlikPojedynczy.getCount() ; counter++){
            UdrStruct struct = (UdrStruct) tablePlikPojedynczy.getValue(counter);
            int productType = struct.getFieldIntegerValue("producttype");
            boolean isReturnRow = struct.getFieldBooleanValue("isReturn");

            if(isReturnRow && productType == 1) {
                // HashMap compares keys with equals, so this separately boxed -1 and the autoboxed
                // -1 below refer to the same entry.
                Integer stawka = new Integer(-1);
                INumber totalRazem = toINumber(struct.getFieldBigDecimalValue("TotalBrutto"));
                INumber totalSuma = toINumber(struct.getFieldBigDecimalValue("TotalBrutto"));
                INumber totalRabat = TNumbersFactory.ZERO;

                if(result.containsKey(stawka)) {
                    INumber[] value = result.get(stawka);
                    // A new array replaces the stored one on each match, adding the row's values
                    // slot by slot.
                    result.put(stawka, new INumber[]{totalRazem.add(value[0]),totalSuma.add(value[1]),totalRabat.add(value[2])});
                }else {
                    result.put(stawka, new INumber[]{totalRazem,totalSuma,totalRabat});
                }
            }
        }
        if(!rabat.isZero()) {
            Integer stawka = -1;
            INumber[] value = result.get(stawka);
            if(value != null){
                result.put(stawka, new INumber[]{value[0].subtract(rabat),value[1].subtract(rabat),value[2]});
            } else {
                result.put(stawka, new INumber[]{rabat.negate(),rabat.negate(),TNumbersFactory.ZERO});
            }
        }
        return result;
    }

    // Element mapy kolumn przechowujacy numer i typ kolumny
    static class TPcm72UdrColumnMapItem implements
    UdrRowConverter.UdrColumnMapItem{

        /**
         * Number and type are set by the only constructor and are never changed afterwards, so the
         * field defaults are never what a caller sees.
         */
        private int columnNumber = 0;
        private UdrStruct.FieldType columnType = UdrStruct.FieldType.STRING;

        TPcm72UdrColumnMapItem(int columnNumber, UdrStruct.FieldType columnType) {
            this.columnNumber = columnNumber;
            this.columnType = columnType;
        }


        @Override
        public int getColumnNumber() {
            return columnNumber;
        }

        @Override
        public UdrStruct.FieldType getColumnType() {
            return columnType;
        }
    }

    
}
