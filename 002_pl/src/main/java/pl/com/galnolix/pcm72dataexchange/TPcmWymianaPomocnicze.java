/*
 * Looks up documents that already exist in the PCM database, and sets or clears a text flag on one
 * document. The szukaj* methods run parameterised SQL through TSqlDbNamedFactory. They find a
 * document id in the central Dok tables or the per-shop SklepDok tables by printout and receipt
 * number, by document id and till, or by document number. The search* methods take an incoming
 * UdrStruct (receipt, fiscal report, cashier or part clearing) and look up ids with
 * TPcmTekstDok.getDokidFromParam. Each lookup is keyed by the short marker that toMarker returns
 * for a LinkTypeDbToDb. Several methods release the ISqlDbResource passed in, inside a finally
 * block.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * metody pomocnicze do wyszukiwania dokumentow w bazie PCM i ustawiania flag zapisu
 *
 */
public class TPcmWymianaPomocnicze {
    
    /**
     * Kinds of linked document; toMarker turns each constant into the short text marker used as
     * the search key, e.g. CashierClearingWplaty gives "CCWP".
     */
    public static enum LinkTypeDbToDb {
        Receipt, CashierClearing, CashierClearingUser, CashierClearingSystem, FiscalReport, ReceiptBill, Formula, MiniMarketDoc, StanStacji, 
        CashierClearingOdbiory, CashierClearingWplaty, CashierClearingWyplaty, CashierClearingZwroty, CashierClearingBank, PartClearingOdbiorCzesciowy,
        PartClearingZasilenieKasy, RcpEvent, CashierClearingMojeRachunki, CashierClearingCashBack, CashierClearingBonCard, CashierClearingSvs, CashierClearingPaySafe,
        CashierClearingGiftCard, CashierClearingWplatyZaFakture, CashierClearingBillEnergy
    }
    
    /**
     * Finds the DokId of a receipt whose Znaczenie 16 text starts with "RT;<printout>;<receipt>;",
     * checking the newest document dates first. With dataZapisu null the newest match is taken;
     * otherwise it takes the first match whose date part equals the date of dataZapisu. Returns
     * null when nothing matches.
     */
    public static Integer szukajDokIdParagonu(int nrWydruku, int nrParagonu, IDateTime dataZapisu, ISqlDbResource pcmDbResource, boolean commitOnExit) throws Exception {
        Integer nrDok = null;
        try {
            // Ordering by Data descending lets the loop stop at the most recent qualifying
            // document.
            String szukaj = "select td.*, d.Data from TekstDok td join Dok d on (d.DokId = td.DokId) where td.Tekst like :dTekst and td.Znaczenie=:dZnaczenie order by Data desc";
            java.util.ArrayList paramy = TSqlDbNamedFactory.createEmptyParamList();
            // For nrWydruku 3 and nrParagonu 125 the LIKE pattern is "RT;3;125;%", so any text
            // after the third semicolon matches.
            String filtrTekst = "RT;" + Integer.toString(nrWydruku) + ";" + Integer.toString(nrParagonu) + ";%";
            paramy.add(TSqlDbNamedFactory.createParam("dTekst", filtrTekst));
            paramy.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
            UdrClosableIterator paragonyIt = TSqlDbNamedFactory.readIteratorWithRowConv(pcmDbResource, szukaj, paramy, null, false);
            while(paragonyIt.next()){
                UdrStruct paragonData = paragonyIt.getCurrentValue();
                IDateTime dataParagonu = TDateTimeFactory.createDateTime( paragonData.getFieldDateValue("Data") );
                int dokId = paragonData.getFieldIntegerValue("DokId");
                if(dataZapisu == null) {
                    nrDok = dokId;
                    break;
                }
                // Only calendar dates are compared: a receipt stored at 23:59 matches a dataZapisu
                // of 08:00 on the same day.
                if(dataParagonu.asDateOnly().compareTo(dataZapisu.asDateOnly()) == 0) {
                    nrDok = dokId;
                    break;
                }
            }
            paragonyIt.close();
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            // Runs on both success and failure, so with commitOnExit true the resource is released
            // even when the search throws.
            if(commitOnExit) pcmDbResource.release();
        }
        return nrDok;
    }
    
    
    /**
     * Checks one given document instead of searching. It confirms that dokId is a TypDok 21
     * document assigned to till kasaNr and that it has no Znaczenie 16 text. When dataZapisu is
     * given, its Data must also compare equal to dataZapisu. Returns dokId when every check
     * passes, otherwise null.
     */
    public static Integer szukajDokIdParagonu71(int kasaNr, int dokId, IDateTime dataZapisu, ISqlDbResource pcmDbResource, boolean commitOnExit) throws Exception {
        Integer nrDok = null;
        try {
            Pcm72Kasa kasa = Pcm72Kasa.wczytajWgNumeru(pcmDbResource, kasaNr, false);
            // An unknown till number ends the check with null; the finally block still releases
            // the resource when commitOnExit is true.
            if(kasa == null) return null;
            // NrKasy is the till number linked through DokKasa, and ZewnPow is the Znaczenie 16
            // text; each comes back null when no linked row exists.
            String szukaj = "select d.*, (select Numer from Kasa k join DokKasa dk on (k.KasaId=dk.KasaId) where dk.DokId=d.DokId) as NrKasy, " +
                            "(select Tekst from TekstDok td where td.DokId=d.DokId and td.Znaczenie=:dZnaczenie) as ZewnPow from Dok d where d.TypDok=:dTypDok and d.DokId=:dDokId";
            java.util.ArrayList paramy = TSqlDbNamedFactory.createEmptyParamList();
            paramy.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            paramy.add(TSqlDbNamedFactory.createParam("dTypDok", 21));
            paramy.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
            // At most one row is read; null when no TypDok 21 document has this DokId, and nrDok
            // then stays null.
            UdrStruct dokBaza = TSqlDbNamedFactory.readStructOrNullWithRowConv(pcmDbResource, szukaj, paramy, null, false);
            if(dokBaza != null) {
                IDateTime dataWpisu = TDateTimeFactory.createDateTime(dokBaza.getFieldDateValue("Data"));
                // Stays 0 when the document has no till link, so such a document passes only when
                // kasaNr is 0.
                int nrKasyWDokBazy = 0;
                boolean pomijac = false;
                if(dokBaza.getFieldObjectValue("NrKasy") != null) {
                    nrKasyWDokBazy = dokBaza.getFieldIntegerValue("NrKasy");
                }
                // A document that already has a Znaczenie 16 text is skipped, whatever that text
                // says.
                if(dokBaza.getFieldObjectValue("ZewnPow") != null) pomijac = true;
                if(nrKasyWDokBazy == kasaNr && pomijac == false) {
                    if(dataZapisu != null) {
                        // Unlike szukajDokIdParagonu, this compares the whole IDateTime value, not
                        // just the date part.
                        if (dataWpisu.compareTo(dataZapisu) == 0) nrDok = dokId;
                    } else {
                        nrDok = dokId;
                    }
                }   
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if(commitOnExit) pcmDbResource.release();
        }
        return nrDok;
    }
        
    /**
     * Returns the DokId of every TypDok 49 document whose NrDok equals nrDokumentu. The list is
     * empty when none match and holds several ids when the number repeats. This method never
     * releases pcmDbResource.
     */
    public static java.util.List<Integer> szukajDokIdDokumentu(String nrDokumentu, ISqlDbResource pcmDbResource) throws Exception {
        UdrClosableIterator receiptIter = null;
        java.util.ArrayList<Integer> dokumentIdy = new java.util.ArrayList<Integer>();
        try {
            String selectReceipts = "SELECT dokid " +
                                    "FROM Dok WHERE TypDok = :dTypDok AND NrDok = :dNrDok ";
            java.util.ArrayList paramReceipts = TSqlDbNamedFactory.createEmptyParamList();
            paramReceipts.add(TSqlDbNamedFactory.createParam("dTypDok", 49));
            paramReceipts.add(TSqlDbNamedFactory.createParam("dNrDok", nrDokumentu));
            receiptIter = TSqlDbNamedFactory.readIteratorWithRowConv(pcmDbResource, selectReceipts, paramReceipts, null, false);
            while(receiptIter.next()){
                // DokId is read as a BigDecimal and narrowed with intValue.
                dokumentIdy.add(Integer.valueOf(receiptIter.getCurrentValue().getFieldBigDecimalValue("DokId").intValue()));
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            // Closing in finally covers the error path as well as normal completion.
            if (receiptIter != null) receiptIter.close();
        }
        return dokumentIdy;
    }
    
    /**
     * Shop variant of szukajDokIdParagonu working on SklepTekstDok and SklepDok. It turns sklepKod
     * into a SklepId, then returns {SklepId, SklepDokId} of the newest matching receipt, or null.
     * Date matching here uses the whole timestamp, not only the date.
     */
    public static Integer[] szukajSklepDokIdParagonu(int sklepKod, int nrWydruku, int nrParagonu, IDateTime dataZapisu, ISqlDbResource pcmDbResource, boolean commitOnExit) throws Exception {
        Integer[] nrDok = null;
        try {
            Pcm72Sklep sklep = Pcm72Sklep.wczytaj(pcmDbResource, sklepKod, true, false);
            // Thrown inside the try, so the catch below rewraps it and the caller gets an
            // Exception with the same message.
            if(sklep == null) throw new Exception("Nie znaleziono sklepu o numerze: " + Integer.toString(sklepKod));
            String szukaj = "select td.*, d.Data from SklepTekstDok td join SklepDok d on (d.SklepId=td.SklepId and d.SklepDokId = td.SklepDokId) " +
                            "where td.Tekst like :dTekst and td.Znaczenie=:dZnaczenie and td.SklepId=:dSklepId order by Data desc";
            java.util.ArrayList paramy = TSqlDbNamedFactory.createEmptyParamList();
            String filtrTekst = "RT;" + Integer.toString(nrWydruku) + ";" + Integer.toString(nrParagonu) + ";%";
            paramy.add(TSqlDbNamedFactory.createParam("dTekst", filtrTekst));
            paramy.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
            // Filtering by SklepId keeps receipts with the same printout and receipt number from
            // other shops out of the result.
            paramy.add(TSqlDbNamedFactory.createParam("dSklepId", sklep.getSklepId()));
            UdrClosableIterator paragonyIt = TSqlDbNamedFactory.readIteratorWithRowConv(pcmDbResource, szukaj, paramy, null, false);
            while(paragonyIt.next()){
                UdrStruct paragonData = paragonyIt.getCurrentValue();
                IDateTime dataParagonu = TDateTimeFactory.createDateTime(paragonData.getFieldDateValue("Data"));
                int dokId = paragonData.getFieldIntegerValue("SklepDokId");
                int bazaId = paragonData.getFieldIntegerValue("SklepId");
                
                if(dataZapisu == null) {
                    // Two-element result: index 0 is the shop id, index 1 the shop document id.
                    nrDok = new Integer[2];
                    nrDok[0] = bazaId;
                    nrDok[1] = dokId;
                    break;
                }
                // Full timestamp comparison: a receipt at 10:15 on the right day does not match a
                // dataZapisu of 10:16.
                if(dataParagonu.compareTo(dataZapisu) == 0) {
                    nrDok = new Integer[2];
                    nrDok[0] = bazaId;
                    nrDok[1] = dokId;
                    break;
                }
            }
            paragonyIt.close();
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if(commitOnExit) pcmDbResource.release();
        }
        return nrDok;
    }
    
    /**
     * Shop variant of szukajDokIdParagonu71. It checks the SklepDok row keyed by the shop's
     * SklepId and dokId, with the same rules: TypDok 21, matching till number, no Znaczenie 16
     * text and a timestamp equal to dataZapisu when given. It returns {SklepId, SklepDokId} or
     * null. An unknown sklepKod raises an exception instead of returning null.
     */
    public static Integer[] szukajSklepDokIdParagonu71(int sklepKod, int kasaNr, int dokId, IDateTime dataZapisu, ISqlDbResource pcmDbResource, boolean commitOnExit) throws Exception {
        Integer[] nrDok = null;
        try {
            Pcm72Sklep sklep = Pcm72Sklep.wczytaj(pcmDbResource, sklepKod, true, false);
            if(sklep == null) throw new Exception("Nie znaleziono sklepu o numerze: " + Integer.toString(sklepKod));
            // The till number is looked up in SklepKasa by both SklepId and SklepKasaId of the
            // document row.
            String szukaj = "select d.*, (select Numer from SklepKasa k where k.SklepId=d.SklepId and k.SklepKasaId=d.SklepKasaId) as NrKasy, " +
                            "(select Tekst from SklepTekstDok td where td.SklepId=d.SklepId and td.SklepDokId=d.SklepDokId and td.Znaczenie=:dZnaczenie) as ZewnPow from SklepDok d " +
                            "where d.TypDok=:dTypDok and d.SklepId=:dSklepId and d.SklepDokId=:dDokId";
            java.util.ArrayList paramy = TSqlDbNamedFactory.createEmptyParamList();
            paramy.add(TSqlDbNamedFactory.createParam("dSklepId", sklep.getSklepId()));
            paramy.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            paramy.add(TSqlDbNamedFactory.createParam("dTypDok", 21));
            paramy.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
            UdrStruct dokBaza = TSqlDbNamedFactory.readStructOrNullWithRowConv(pcmDbResource, szukaj, paramy, null, false);
            if(dokBaza != null) {
                IDateTime dataWpisu = TDateTimeFactory.createDateTime(dokBaza.getFieldDateValue("Data"));
                int nrKasyWDokBazy = 0;
                boolean pomijac = false;
                if(dokBaza.getFieldObjectValue("NrKasy") != null) {
                    nrKasyWDokBazy = dokBaza.getFieldIntegerValue("NrKasy");
                }
                if(dokBaza.getFieldObjectValue("ZewnPow") != null) pomijac = true;
                if(nrKasyWDokBazy == kasaNr && pomijac == false) {
                    // Ids are taken from the row read, which was selected by exactly these SklepId
                    // and dokId values.
                    int sklepDokId = dokBaza.getFieldIntegerValue("SklepDokId");
                    int bazaId = dokBaza.getFieldIntegerValue("SklepId");
                    if(dataZapisu != null) {
                        if (dataWpisu.compareTo(dataZapisu) == 0) {
                            nrDok = new Integer[2];
                            nrDok[0] = bazaId;
                            nrDok[1] = sklepDokId;
                        }
                    } else {
                        nrDok = new Integer[2];
                        nrDok[0] = bazaId;
                        nrDok[1] = sklepDokId;
                    }
                }   
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if(commitOnExit) pcmDbResource.release();
        }
        return nrDok;
    }
    
    
    /**
     * Receipt shortcut: searches with the "RT" marker and no predecessor id.
     */
    static UdrStruct searchForDoc(UdrStruct receiptStruct, IEventJournal journal, ISqlDbResource pcmDbResource) throws ESqlDbException {
        return searchForDoc(receiptStruct, LinkTypeDbToDb.Receipt, journal, pcmDbResource, null);
    }
    
    /**
     * MiniMarket search with marker "MM"; a non-null docidPoprzednika switches to the
     * getDokidFromParam overload that also takes the predecessor id.
     */
    static UdrStruct searchForMMDoc(UdrStruct receiptStruct, IEventJournal journal, ISqlDbResource pcmDbResource, Integer docidPoprzednika) throws ESqlDbException {
        return searchForDoc(receiptStruct, LinkTypeDbToDb.MiniMarketDoc, journal, pcmDbResource, docidPoprzednika);
    }
    
    /**
     * RCP event search with marker "RCP" and no predecessor id.
     */
    static UdrStruct searchForRcpEvent(UdrStruct receiptStruct, IEventJournal journal, ISqlDbResource pcmDbResource) throws ESqlDbException {
        return searchForDoc(receiptStruct, LinkTypeDbToDb.RcpEvent, journal, pcmDbResource, null);
    }
    
    
    /**
     * Search for any link type without a predecessor id.
     */
    static UdrStruct searchForDoc(UdrStruct receiptStruct, LinkTypeDbToDb linkType, IEventJournal journal, ISqlDbResource pcmDbResource) throws ESqlDbException{
        return searchForDoc(receiptStruct, linkType, journal, pcmDbResource, null);
    }                            
    
    /**
     * Decides whether the incoming document should update an existing PCM document or be inserted,
     * and returns a struct with flags added. IsDokUpdate says which case applies, and DokId gives
     * the target when updating. IsChangeIstw is set when that target is missing or inactive
     * (Aktywny 0). The type is taken from DocumentType, else Type, else -1. Type 1003 is resolved
     * only through DocId; other types are searched by marker, Posid, date and SystemNumber.
     */
    static UdrStruct searchForDoc(UdrStruct receiptStruct, LinkTypeDbToDb linkType, IEventJournal journal, ISqlDbResource pcmDbResource, Integer docidPoprzednika) throws ESqlDbException{
        try{
            // The flags below are added to this struct, and this struct is what the method
            // returns.
            TBasicUdrStruct strukturaDok = UdrFactory.asBasicUdrStruct(receiptStruct);
            int typDokumentu = -1;
            if(receiptStruct.hasField("DocumentType")) {
                typDokumentu = receiptStruct.getFieldIntegerValue("DocumentType");
            }else if(receiptStruct.hasField("Type")) {
                typDokumentu = receiptStruct.getFieldIntegerValue("Type");
            }
            if(typDokumentu == 1003) {
                // For type 1003 without a DocId no IsDokUpdate flag is added at all, so the field
                // is absent rather than false.
                if(receiptStruct.hasField("DocId") && receiptStruct.getFieldStringValue("DocId") != null) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric DocId; it is
                    // unchecked and passes through both catch clauses.
                    UdrStruct pcDok = TPcmDok.readDokRecordByDokId(Integer.parseInt(receiptStruct.getFieldStringValue("DocId")), pcmDbResource, false);
                    if(pcDok == null) { //nie znaleziono istniejacego dokumentu na podstawie dokid
                        strukturaDok.addBooleanValue("IsDokUpdate", false);
                    }else { //znaleziono istniejacy dokument zapisany wczesniej do bazy - przechodzimy do procesu zapisu
                        strukturaDok.addBooleanValue("IsDokUpdate", true);
                        strukturaDok.addIntegerValue("DokId", pcDok.getFieldIntegerValue("DokId"));

                    }
                }
            }else {
                // Read without a hasField check, unlike ShopNumber, which falls back to -1.
                int nrReceiptWmFiskal = receiptStruct.getFieldIntegerValue("SystemNumber");
                int nrPosidReceipt = receiptStruct.getFieldIntegerValue("Posid");
                int sklepKod = -1;
                if(receiptStruct.hasField("ShopNumber")) {
                    sklepKod = receiptStruct.getFieldIntegerValue("ShopNumber");
                }
                UdrStruct pcDok = null;
                IDateTime fiskalDateTime = null;    
                // DateTime is used when present, even if CreationDateTime also exists.
                if(receiptStruct.hasField("DateTime")) {
                    fiskalDateTime = UdrGetter.getFieldAsDateTime(receiptStruct, "DateTime");
                }else { //struktury bez pola DateTime - data z pola CreationDateTime
                    fiskalDateTime = UdrGetter.getFieldAsDateTime(receiptStruct, "CreationDateTime");
                }
                int dokid = -1;
                if(docidPoprzednika == null) {
                    dokid = TPcmTekstDok.getDokidFromParam(toMarker(linkType), nrPosidReceipt, fiskalDateTime, nrReceiptWmFiskal, pcmDbResource, false, sklepKod);
                }else { //szukamy po dokid poprzednika - jesli istnieje
                    dokid = TPcmTekstDok.getDokidFromParam(toMarker(linkType), nrPosidReceipt, fiskalDateTime, nrReceiptWmFiskal, pcmDbResource, false, sklepKod, docidPoprzednika.intValue());
                }
                // A DocId already on the struct is loaded separately; it decides the outcome only
                // when the marker search finds nothing.
                if(receiptStruct.hasField("DocId") && receiptStruct.getFieldStringValue("DocId") != null) {  //istnieje juz ustawiony dokid
                    pcDok = TPcmDok.readDokRecordByDokId(Integer.parseInt(receiptStruct.getFieldStringValue("DocId")), pcmDbResource, false);
                }
                // The marker search result takes precedence over DocId. Example: the search
                // returns 812 while DocId is "700", so DokId 812 is used and record 700 is
                // ignored.
                if(dokid > 0) { //mamy prawo sprawdzic czy nastapila zmiana na dokumencie i wstepnie ja ocenic 
                    UdrStruct dokumentBazowy = TPcmDok.readDokRecordByDokId(dokid, pcmDbResource, false);
                    // Both a missing record and one with Aktywny 0 set IsChangeIstw, and the
                    // document is still flagged for update.
                    if(dokumentBazowy == null  ||
                       (dokumentBazowy != null && dokumentBazowy.getFieldIntegerValue("Aktywny") == 0) ) { //przypadek edycji dokumentu który w PCManager juz nie istnieje
                        strukturaDok.addBooleanValue("IsChangeIstw", true);
                    }
                    
                    strukturaDok.addIntegerValue("DokId", dokid);
                    strukturaDok.addBooleanValue("IsDokUpdate", true);
                    // Logged at INFO with the printer number, the system number, the timestamp
                    // down to milliseconds and the found id.
                    journal.logEvent(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o numerze systemowym %s oraz dacie %s - > %s. Przygotowanie do wykonania updatu dokumentu..", 
                                                                                                                                                            String.valueOf(nrPosidReceipt), String.valueOf(nrReceiptWmFiskal), 
                                                                                                                                                            fiskalDateTime.toStringFormatted("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(dokid) ) );
                } else if(pcDok != null) { //istnieje juz ustawiony dokid mimo tego, ze nie znaleziono dokumentu 
                    strukturaDok.addIntegerValue("DokId", Integer.parseInt(receiptStruct.getFieldStringValue("DocId")));
                    strukturaDok.addBooleanValue("IsDokUpdate", true);
                    if(pcDok.getFieldIntegerValue("Aktywny") == 0) {
                        strukturaDok.addBooleanValue("IsChangeIstw", true);
                    }         
                }else {
                    // Neither lookup found a record, so the document is to be inserted.
                    strukturaDok.addBooleanValue("IsDokUpdate", false);
                }
            }
            return strukturaDok;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw ex;
        }
    }
    
    /**
     * Chooses the writer for a fiscal report by searching with marker "FR", PosId, reportTime and
     * FRSystemNumber, with -1 as the shop. A hit yields a TFiscalReportUpdate carrying the report,
     * its TransferAsOtherPaymentForm flag and the found id as pcmarketUpdateDokid. No hit yields a
     * TFiscalReportInsert built on the raw struct.
     */
    static IFiscalReportWriter searchForFR(UdrStruct receiptStruct, ISqlDbResource pcmDbResource) throws ESqlDbException{
        try{
            int dokid = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.FiscalReport), 
                                                        receiptStruct.getFieldIntegerValue("PosId").intValue(), UdrGetter.getFieldAsDateTime(receiptStruct, "reportTime"), 
                                                        receiptStruct.getFieldIntegerValue("FRSystemNumber").intValue(), pcmDbResource, false, -1);
            if(dokid > 0) {
                TBasicUdrStruct paramsToUpdate = new TBasicUdrStruct();
                paramsToUpdate.addBooleanValue("TransferAsOtherPaymentForm", UdrGetter.getFieldAsBoolean(receiptStruct, "TransferAsOtherPaymentForm") );
                paramsToUpdate.addStructValue("report", receiptStruct);
                paramsToUpdate.addIntegerValue("pcmarketUpdateDokid", dokid);
                
                // Documents that have the report as predecessor. Only the first one's DokId is
                // passed on, as pcmarketUpdateDokiFFd, and the field is left out when the list is
                // empty.
                java.util.List<Pcm72Zaleznosc> listaZaleznosci = Pcm72Zaleznosc.wczytajDlaPoprzedniDokId(dokid, pcmDbResource, false);
                if(listaZaleznosci.size() > 0) {
                    paramsToUpdate.addIntegerValue("pcmarketUpdateDokiFFd", listaZaleznosci.get(0).getDokId());
                }
                return new TFiscalReportUpdate(paramsToUpdate);
            }else {
                return new TFiscalReportInsert(receiptStruct);
            }
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally{
            // Releases a non-null resource on every exit path; unlike the szukaj methods there is
            // no commitOnExit switch.
            if(pcmDbResource != null) pcmDbResource.release();
        }
    }
    
    /**
     * Finds the PCM documents already written for one cashier clearing, keyed by CCSysId, the
     * Creation timestamp and the printer PosId. It returns 16 ids when the main "CC" document and
     * its "CCU" and "CCS" companions all exist, with those three first; otherwise it returns 13.
     * The 13 are the per-category ids, from Odbiory through BillEnergy, with 0 for any category
     * not found.
     */
    static java.util.List<Integer> searchForShiftClearing(UdrStruct strukturaZgloszenia, int nrDrukarkiPosId, ISqlDbResource databaseResource) throws ESqlDbException{
        java.util.ArrayList<Integer> dokidy = new java.util.ArrayList<Integer>();
        try {
            int docIdUstawaDB = 0;
            int receiptUserDocid = 0;
            int receiptSystemDocid = 0;
            int docIdKasjerOdbiory = 0;
            int docIdKasjerWplaty = 0;
            int docIdKasjerWyplaty = 0;
            int docIdKasjerZwroty = 0;
            int docIdKasjerBank = 0;
            int docIdKasjerMojeRachunki = 0;
            int docIdKasjerCashBack = 0;
            int docIdKasjerBonCard = 0;
            int docIdKasjerSvs = 0;
            int docIdKasjerPaySafe = 0;
            int docIdKasjerGiftCard = 0;
            int docIdKasjerWplatyZaFakture = 0;
            int docIdKasjerBillEnergy = 0;
            
            int numerRozliczeniaNaDrukarce = strukturaZgloszenia.getFieldIntegerValue("CCSysId");
            // This Creation timestamp is the date key for every lookup below.
            IDateTime dataGodzinaRozliczenia = TDateTimeFactory.createDateTime( strukturaZgloszenia.getFieldDateValue("Creation") );
            // Every lookup here passes -1 as the shop and false as the commit flag.
            docIdUstawaDB = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearing), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            
            // The chain runs step by step: CCU is searched only if CC was found, and CCS only if
            // CCU was found.
            if(docIdUstawaDB > 0) {
                receiptUserDocid = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingUser), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            
            if(receiptUserDocid > 0) {
                receiptSystemDocid = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSystem), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            // The three head ids are added together or not at all; a found CC with a missing CCS
            // adds none of them.
            if(receiptSystemDocid > 0) {
                dokidy.add(docIdUstawaDB);
                dokidy.add(receiptUserDocid);
                dokidy.add(receiptSystemDocid);
            }
            
            // Category lookups depend only on the main CC document, not on CCU or CCS. When CC is
            // missing no category query runs and all 13 stay 0.
            if(docIdUstawaDB > 0) {
                docIdKasjerOdbiory = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingOdbiory), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerWplaty = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplaty), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerWyplaty = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWyplaty), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerZwroty = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingZwroty), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerBank = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBank), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerMojeRachunki = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingMojeRachunki), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerCashBack = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingCashBack), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerBonCard = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBonCard), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerSvs = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSvs), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerPaySafe = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingPaySafe), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerGiftCard = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingGiftCard), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerWplatyZaFakture = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplatyZaFakture), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(docIdUstawaDB > 0) {
                docIdKasjerBillEnergy = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBillEnergy), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            // These 13 are always added in this order, so their positions start at index 3 or
            // index 0 depending on whether the head ids were added.
            dokidy.add(docIdKasjerOdbiory);
            dokidy.add(docIdKasjerWplaty);
            dokidy.add(docIdKasjerWyplaty);
            dokidy.add(docIdKasjerZwroty);
            dokidy.add(docIdKasjerBank);
            dokidy.add(docIdKasjerMojeRachunki);
            dokidy.add(docIdKasjerCashBack);
            dokidy.add(docIdKasjerBonCard);
            dokidy.add(docIdKasjerSvs);
            dokidy.add(docIdKasjerPaySafe);
            dokidy.add(docIdKasjerGiftCard);
            dokidy.add(docIdKasjerWplatyZaFakture);
            dokidy.add(docIdKasjerBillEnergy);
            return dokidy;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Part-clearing counterpart of searchForShiftClearing: searches marker "PCOC" and, if found,
     * "PCZK" with the same key. Returns both ids (PCOC first) only when both exist, otherwise an
     * empty list.
     */
    static java.util.List<Integer> searchForPartClearing(UdrStruct strukturaZgloszenia, int nrDrukarkiPosId, ISqlDbResource databaseResource) throws ESqlDbException{
        java.util.ArrayList<Integer> dokidy = new java.util.ArrayList<Integer>();
        try {
            int docIdUstawaDB = 0;
            int receiptSystemDocid = 0;
            int numerRozliczeniaNaDrukarce = strukturaZgloszenia.getFieldIntegerValue("CCSysId");
            IDateTime dataGodzinaRozliczenia = TDateTimeFactory.createDateTime( strukturaZgloszenia.getFieldDateValue("Creation") );
            docIdUstawaDB = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.PartClearingOdbiorCzesciowy), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            
            if(docIdUstawaDB > 0) {
                receiptSystemDocid = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.PartClearingZasilenieKasy), nrDrukarkiPosId, dataGodzinaRozliczenia, numerRozliczeniaNaDrukarce, databaseResource, false, -1);
            }
            if(receiptSystemDocid > 0) {
                dokidy.add(docIdUstawaDB);
                dokidy.add(receiptSystemDocid);
            }
            return dokidy;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Every current enum constant has its own case, so "Empty" is returned only for a constant
     * without one. A null typ makes the switch throw NullPointerException.
     */
    public static String toMarker(LinkTypeDbToDb typ){
        String marker = "Empty";
        switch(typ){
            case Receipt:
                marker = "RT";
                break;
            case CashierClearing:
                marker = "CC";
                break;
            case CashierClearingUser:
                marker = "CCU";
                break;
            case CashierClearingSystem:
                marker = "CCS";
                break;
            case CashierClearingBank:
                marker = "CCB";
                break;
            case CashierClearingOdbiory:
                marker = "CCO";
                break;
            case CashierClearingWplaty:
                marker = "CCWP";
                break;
            case CashierClearingWyplaty:
                marker = "CCWY";
                break;
            case CashierClearingZwroty:
                marker = "CCZ";
                break;
            case FiscalReport:
                marker = "FR";
                break;
            case ReceiptBill:
                marker = "RB";
                break;
            case Formula:
                marker = "FM";
                break;
            case MiniMarketDoc:
                marker = "MM";
                break;
            case PartClearingOdbiorCzesciowy:
                marker = "PCOC";
                break;
            case PartClearingZasilenieKasy:
                marker = "PCZK";
                break;
            case StanStacji:
                marker = "SST";
                break;
            case RcpEvent:
                marker = "RCP";
                break;
            case CashierClearingMojeRachunki:
                marker = "CCMR";
                break;
            case CashierClearingCashBack:
                marker = "CCCB";
                break;
            case CashierClearingBonCard:
                marker = "CCBC";
                break;
            case CashierClearingSvs:
                marker = "CCSV";
                break;
            case CashierClearingPaySafe:
                marker = "CCPS";
                break;
            case CashierClearingGiftCard:
                marker = "CCGC";
                break;
            case CashierClearingWplatyZaFakture:
                marker = "CCWF";
                break;
            case CashierClearingBillEnergy:
                marker = "CCBE";
                break;
            default: break;
        }
        return marker;
    }
    
    /**
     * zapisuje dla dokumentu wartosc tekstowa o znaczeniu 110; bledy zapisu sa tylko logowane 
     * @param atualnyDb baza danych, do ktorej zapisujemy 
     * @param flaga decyduje o zaistnieniu fakt zapisu lub nie 
     * @param opisFlagi tresc wartosci tekstowej jaka chcemy zapisac w bazie 
     * @param dokidParagonu wartosc dokid dokumentu 
     * @param commitOnExit 
     */
    public static void ustawFlageWZapisie(ISqlDbResource atualnyDb, boolean flaga, String opisFlagi, int dokidParagonu, IEventJournal logger, boolean commitOnExit){
        // Both guards return silently: nothing is written when flaga is false or opisFlagi is
        // empty.
        if(flaga == false) return;
        if(opisFlagi.length() == 0) return;
        
        try {
            // Writes a text with Znaczenie 110. A failure is logged at SEVERE and swallowed, so
            // the caller cannot tell whether the flag was set.
            TPcmTekstDok.writeTekstDok(dokidParagonu, 110, opisFlagi, atualnyDb, commitOnExit);
        }catch (Throwable t) {
            logger.logEvent(Level.SEVERE, "[ustawFlageWZapisie] \n" + t.getMessage(), t);
        }
    }
    
    /**
     * Performs the same write as ustawFlageWZapisie, with the same guards, but logs a failure and
     * then propagates it.
     */
    public static void ustawFlageWZapisieZWyjatkiem(ISqlDbResource atualnyDb, boolean flaga, String opisFlagi, int dokidParagonu, IEventJournal logger, boolean commitOnExit) throws ESqlDbException{
        if(flaga == false) return;
        if(opisFlagi.length() == 0) return;
        try {
            TPcmTekstDok.writeTekstDok(dokidParagonu, 110, opisFlagi, atualnyDb, commitOnExit);
        } catch (ESqlDbException ex) {
            logger.logEvent(Level.SEVERE, "[ustawFlageWZapisieZWyjatkiem] \n" + ex.getMessage(), ex);
            // ESqlDbException is rethrown unchanged, keeping its type and cause.
            throw ex;
        }catch (Throwable t) {
            logger.logEvent(Level.SEVERE, "[ustawFlageWZapisieZWyjatkiem] \n" + t.getMessage(), t);
            // Other failures become an ESqlDbException with the message only; the original
            // throwable is logged above but not attached as cause.
            throw new ESqlDbException(t.getMessage());
        }
    }
    
    /**
     * Deletes the Znaczenie 110 text for the document, the value ustawFlageWZapisie writes. Errors
     * are only logged, so a failed delete leaves the flag in place without telling the caller.
     */
    public static void zwolnijFlageWZapisie(ISqlDbResource atualnyDb, int dokidParagonu, IEventJournal logger, boolean commitOnExit){        
        try {
            TPcmTekstDok.deleteTekstDok(atualnyDb, dokidParagonu, 110, commitOnExit);
        }catch (Throwable t) {
            logger.logEvent(Level.SEVERE, "[zwolnijFlageWZapisie] \n" + t.getMessage(), t);
        }
    }
}
