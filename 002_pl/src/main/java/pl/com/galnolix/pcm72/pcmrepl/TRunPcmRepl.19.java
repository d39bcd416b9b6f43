package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72DzienRozl;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {
    
    private IEventJournal       locLog = null;

    private TPcmReplClientService locClientService = null;

    private TPcmDb locDb = null;

    /**
     * Lower bound of every incremental export window; the upper bound comes from
     * obecnyCzasEksportu.
     */
    private IDateTime  locPoczEksportuDok = null;
    private IDateTime   obecnyCzasEksportu                = null;
    /**
     * Time of the last repair pass; null means none has run yet, so the first check always allows
     * one.
     */
    private IDateTime   locOstNaprawaPrtMag               = null;
    private String      locMsgDesc                        = "";
    
       
    /**
     * Orders repair records by date so days are re-exported oldest first.
     */
    private class TNaprRecComparator implements Comparator<TLocNaprawaPrtRec> {

        @Override
        public int compare(TLocNaprawaPrtRec o1, TLocNaprawaPrtRec o2) {
            return o1.data.compareTo(o2.data);
        }
        
    }
    
    
    /**
     * One day's line count in a repair pass; getKey trims the time so local and central counts for
     * the same day share one map key.
     */
    private class TLocNaprawaPrtRec {
        IDateTime data;
        int ilosc;
        
        String getKey() {
            return data.toStringFormatted("dd.MM.yyyy");
        }
    }

    /**
     * Result of wyslijJedenDokument. When udane is false and bladPowiazaniaRozliczenia is set, the
     * two Integer ids name documents to send before the one that failed.
     */
    private class TInfoWyslijDok {
        boolean udane = false;
        boolean bladPowiazaniaRozliczenia = false;
        Integer zaleznoscPoprzedniDokId = null;
        Integer rozliczaRozliczanyDokId = null;
        Throwable e = null;

        public TInfoWyslijDok() {}
    }
    
    /**
     * Sends one batch whose line table is too large for one call: header start, lines in chunks of
     * 500, then end. Returns true when the server reports a missing document; that document is
     * sent and the caller repeats the whole batch. The end call is then skipped.
     */
    private boolean wyslijDuzaPrtMag(UdrStruct recPrtMag, boolean czyCentrUslugowyNaModemach) throws Exception {
        try {
            // The header is a copy without the RozPrtMag table, so the start and end calls carry
            // no lines.
            TBasicUdrStruct recHead = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(recPrtMag, new String[]{ 
                "RozPrtMag" }));

            UdrTable rozPrtMagTab = recPrtMag.getFieldTableValue("RozPrtMag");

            locClientService.sendPrtMagDuzaZeSklepuPoczatek(recHead);
        
            TBaseUdrTable rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            int licz = 0;
            for (int i=0;i<rozPrtMagTab.getCount();i++) {

                TBasicUdrStruct recRozPrtMag = UdrFactory.asBasicUdrStruct((UdrStruct) rozPrtMagTab.getValue(i));
                // In the modem variant every line carries the store id of its header, because
                // lines are sent apart from the header.
                if (czyCentrUslugowyNaModemach) {
                    recRozPrtMag.addIntegerValue("SklepId", recPrtMag.getFieldIntegerValue("SklepId"));
                }
                rozTab.addElement(recRozPrtMag);
                licz++;
                if (rozTab.getCount() >= 500) {
                    UdrStruct recRozlicz = locClientService.sendPrtMagDuzaZeSklepuRozliczenia(rozTab);
                    // A non-null BrakDokId means the server lacks a document these lines refer to.
                    // That document is sent and the method returns before later chunks go out.
                    if (recRozlicz.hasField("BrakDokId") && recRozlicz.getFieldObjectValue("BrakDokId") != null) {
                        // wykryto blad - brak
                        Integer dokId = recRozlicz.getFieldIntegerValue("BrakDokId");
                        locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijDuzaPrtMag] wykryto brak DokId=" + dokId);
                        TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                        // Linking failed, so send the previous document and the settled document
                        // first, then retry the missing one.
                        if (!info.udane && info.bladPowiazaniaRozliczenia) {
                            if (info.zaleznoscPoprzedniDokId != null) {
                                wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                            }
                            if (info.rozliczaRozliczanyDokId != null) {
                                wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                            }
                            wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                        }
                        return true;
                    }                    
                    // A new table per chunk, so a sent chunk is never sent again.
                    rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                } // if
            } // i
            
            // Sends the remainder. With 1234 lines, chunks of 500 and 500 go in the loop and 234
            // here.
            if (rozTab.getCount() > 0) {
                UdrStruct recRozlicz = locClientService.sendPrtMagDuzaZeSklepuRozliczenia(rozTab);
                if (recRozlicz.hasField("BrakDokId") && recRozlicz.getFieldObjectValue("BrakDokId") != null) {
                    // wykryto blad - brak
                    Integer dokId = recRozlicz.getFieldIntegerValue("BrakDokId");
                    locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijDuzaPrtMag] wykryto brak DokId=" + dokId);
                    TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                    if (!info.udane && info.bladPowiazaniaRozliczenia) {
                        if (info.zaleznoscPoprzedniDokId != null) {
                            wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                        }
                        if (info.rozliczaRozliczanyDokId != null) {
                            wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                        }
                        wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                    }
                    return true;
                }
                rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            
            locClientService.sendPrtMagDuzaZeSklepuKoniec(recHead);        
            locLog.logEvent(Level.INFO, locMsgDesc + "  Duza PrtMag wyeksportowano " + licz + " RozPrtMag");
            // false tells the caller no retry is needed.
            return false;
        } catch (Throwable e) {
            // Every Throwable, including Errors, is wrapped in a checked Exception with the
            // original as cause.
            throw new Exception(e.getMessage(), e);
        }
    }
    
    /**
     * Sends a group of small batches in one call. It returns true, with the same missing-document
     * handling as wyslijDuzaPrtMag, when the caller must resend the same group.
     */
    private boolean wyslijMalaPrtMag(UdrTable tabPrtmag, boolean czyCentrUslugowyNaModemach) throws Exception {
        try {
            UdrStruct send_res = locClientService.sendPrtMagZeSklepu(tabPrtmag);
            if (send_res.hasField("BrakDokId") && send_res.getFieldObjectValue("BrakDokId") != null) {
                // wykryto blad - brak
                Integer dokId = send_res.getFieldIntegerValue("BrakDokId");
                locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijMalaPrtMag] wykryto brak DokId=" + dokId);
                TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                if (!info.udane && info.bladPowiazaniaRozliczenia) {
                    if (info.zaleznoscPoprzedniDokId != null) {
                        wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                    }
                    if (info.rozliczaRozliczanyDokId != null) {
                        wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                    }
                    wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                }
                return true;
            }
            return false;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }    
    }
    
    /**
     * Streams batches from the iterator and returns how many were read. Batches with more than
     * 1000 lines go one by one through the large path. Smaller ones are grouped by 50. The
     * iterator is always closed.
     */
    private int wysylaniePrtMagZeSklepu(UdrClosableIterator udrTableIter, boolean czyCentrUslugowyNaModemach) throws Exception {
        int res = 0;
        try {            
            // wysylanie
            TBaseUdrTable host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (udrTableIter.next()) {
                UdrStruct curPrtMag = udrTableIter.getCurrentValue();
                UdrTable rozPrtMagTab = curPrtMag.getFieldTableValue("RozPrtMag");
                // Any small batches already grouped are sent before a large one, so batches reach
                // the server in read order.
                if (rozPrtMagTab.getCount() > 1000) {
                    // PrtMag mala partia
                    if (host.getCount() > 0) {
                        int licz = 0;
                        boolean powtorzyc = true;
                        while (powtorzyc) {
                            // licz is checked before each try, so up to 11 tries run before giving
                            // up (licz 0 to 10).
                            if (licz > 10) {
                                throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                            }
                            powtorzyc = wyslijMalaPrtMag(host, czyCentrUslugowyNaModemach);
                            licz++;
                        }
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    // PrtMag duza partia
                    int licz = 0;
                    boolean powtorzyc = true;
                    while (powtorzyc) {
                        if (licz > 10) {
                            throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                        }
                        powtorzyc = wyslijDuzaPrtMag(curPrtMag, czyCentrUslugowyNaModemach);
                        licz++;
                    }
                } else {
                    host.addElement(curPrtMag);
                    if (host.getCount() >= 50) {
                        // wysylanie partii malej
                        int licz = 0;
                        boolean powtorzyc = true;
                        while (powtorzyc) {
                            if (licz > 10) {
                                throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                            }
                            powtorzyc = wyslijMalaPrtMag(host, czyCentrUslugowyNaModemach);
                            licz++;
                        }
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                }
                res++;
                // Every 500 batches, check for a pause request and log progress.
                if (res%500 == 0) {
                    sprawdzCzyWstrzymacReplikacje();
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + res + " PrtMag");
                }

                // A stop leaves the grouped small batches unsent; the count so far is returned.
                if (isStopRequested()) {
                    return res;
                }
            }
            if (host.getCount() > 0) {
                // The last group is sent once. A BrakDokId reply here is neither handled nor
                // retried.
                locClientService.sendPrtMagZeSklepu(host);
                host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano PrtMag: " + res);
        } finally {
            udrTableIter.close();
        }        
        return res;
    }
    
    
    /**
     * Incremental export of batches changed since locPoczEksportuDok, with no store ids excluded.
     */
    private void exportPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // UWAGA!
        // Koniec zakresu cofniety o 2 godziny
        //
        IDateTime konDateTime = obecnyCzasEksportu.duplicate();
        // The end is two hours before the export time. With obecnyCzasEksportu at 14:30, batches
        // changed up to 12:30 are read.
        konDateTime.subtractMinutes(120);
        UdrClosableIterator udrTableIter = locDb.readPrtMag(konDateTime, locPoczEksportuDok, false, new Integer[0]);
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport PrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        wysylaniePrtMagZeSklepu(udrTableIter, false);
    }    
    
    /**
     * Same as exportPrtMagZeSklepu, but reads with the modem flag and the ids from
     * getMagBrakIdTab, and adds SklepId to each line.
     */
    private void exportCentrNaModemachPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // UWAGA!
        // Koniec zakresu cofniety o 2 godziny
        //
        IDateTime konDateTime = obecnyCzasEksportu.duplicate();
        konDateTime.subtractMinutes(120);
        UdrClosableIterator udrTableIter = locDb.readPrtMag(konDateTime, locPoczEksportuDok, true, getMagBrakIdTab());
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport PrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        wysylaniePrtMagZeSklepu(udrTableIter, true);
    }    

    /**
     * Re-exports all batches of one day. Returns -1 when a stop is already requested.
     */
    private int exportPrtMagZeSklepuZaDzien(IDateTime dzien) throws Exception {
        if (isStopRequested()) {
            return -1;
        }
        
        int res = 0;
        UdrClosableIterator udrTableIter = locDb.readPrtMagZaDzien(dzien);
        return wysylaniePrtMagZeSklepu(udrTableIter, false);
    }
    
    /**
     * Allows a repair at most once per calendar day, and only from 01:00 on. Returning true
     * records now as the last repair, so a later failure does not bring a retry the same day. A
     * date error gives false.
     */
    private boolean czyNaprawiacTerazPrtMag() {
        boolean res = false;
        IDateTime teraz = TDateTimeFactory.createDateTime();
        try {
            if (locOstNaprawaPrtMag == null || (teraz.asDateOnly().compareTo(locOstNaprawaPrtMag.asDateOnly()) > 0 &&
                teraz.getHour() >= 1)) {
                res = true;
                locOstNaprawaPrtMag = teraz;
            }
        } catch (EInvalidDateTimeException ex) {
        }
        return res;
    }
    
    /**
     * Compares daily line counts, local against central, for the 91 days before today, excluding
     * today. Every day that is missing centrally or differs is re-exported whole. Errors are
     * logged as warnings and not thrown.
     */
    private void exportNaprawaPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // Zakres: od 91 dni wstecz do wczoraj
        IDateTime poczDateTime = obecnyCzasEksportu.duplicate().asDateOnly();
        IDateTime konDateTime = obecnyCzasEksportu.duplicate().asDateOnly();
        // With the export date on 10.05, the range runs from 08.02 to 09.05.
        poczDateTime.subtractDays(91);
        konDateTime.subtractDays(1);        

        locLog.logEvent(Level.INFO, "Naprawa PrtMag" + " od " + poczDateTime.toStringFormatted("dd.MM.yyyy") + " do " + 
            konDateTime.toStringFormatted("dd.MM.yyyy"));        
        
        HashMap prtMagMap = new HashMap();
        HashMap prtCentrMap = new HashMap();
        TLocNaprawaPrtRec rec;
        
        UdrClosableIterator udrTableIter = null;
        try {            
            // pobranie info z lokalnej bazy
            udrTableIter = locDb.readIloscRozPrtMag(poczDateTime, konDateTime);        
            while (udrTableIter.next()) {
                UdrStruct rec_u = udrTableIter.getCurrentValue();
                rec = new TLocNaprawaPrtRec();
                rec.data = TDateTimeFactory.createDateTime(rec_u.getFieldDateValue("DataPrt"));
                rec.ilosc = rec_u.getFieldIntegerValue("IloscPrt");
                // Keys are day strings, so a second row for the same day replaces the first.
                prtMagMap.put(rec.getKey(), rec);
            }
            udrTableIter.close();
            udrTableIter = null;
            
            sprawdzCzyWstrzymacReplikacje();
            
            // pobranie info z centrali
            UdrStruct rt = locClientService.readIloscRozPrtMag(poczDateTime, konDateTime);
            UdrTable ilosc_t = rt.getFieldTableValue("IloscTab");
            for (int i=0;i<ilosc_t.getCount();i++) {
                UdrStruct rec_u = (UdrStruct) ilosc_t.getValue(i);
                rec = new TLocNaprawaPrtRec();
                rec.data = TDateTimeFactory.createDateTime(rec_u.getFieldDateValue("DataPrt"));
                rec.ilosc = rec_u.getFieldIntegerValue("IloscPrt");
                prtCentrMap.put(rec.getKey(), rec);                
            }
            
            // porownanie
            Iterator prtMagMapIter = prtMagMap.keySet().iterator();
            ArrayList prtMagRecArList = new ArrayList();
            while (prtMagMapIter.hasNext()) {
                prtMagRecArList.add(prtMagMap.get(prtMagMapIter.next()));
            }
            // HashMap order is undefined, so sorting makes the re-export go by date.
            Collections.sort(prtMagRecArList, new TNaprRecComparator());
            
            for (int i=0;i<prtMagRecArList.size();i++) {
                rec = (TLocNaprawaPrtRec) prtMagRecArList.get(i);
                boolean wysylac = false;
                TLocNaprawaPrtRec centrRec = (TLocNaprawaPrtRec) prtCentrMap.get(rec.getKey());
                // Days that exist only centrally are never looked at. Only days with local rows
                // can trigger a re-export.
                if (centrRec == null) {
                    wysylac = true;
                } else {
                    if (rec.ilosc != centrRec.ilosc) {
                        wysylac = true;
                    }
                }

                if (wysylac) {
                    sprawdzCzyWstrzymacReplikacje();
                    locLog.logEvent(Level.INFO, locMsgDesc + "Naprawa PrtMag, eksport za dzien: " + 
                        rec.data.toStringFormatted("dd.MM.yyyy"));
                    int w = exportPrtMagZeSklepuZaDzien(rec.data);
                    locLog.logEvent(Level.INFO, locMsgDesc + "wyeksportowano: " + Integer.toString(w));
                    prtCentrMap.remove(rec.getKey());
                }
            }
        } catch (Throwable e) {
            locLog.logEvent(Level.WARNING, "Naprawa PrtMag, Blad: " + e.getMessage(), e);
        } finally {
            if (udrTableIter != null) {
                udrTableIter.close();
            }
        }        
    }    
        
    /**
     * Incremental export of store batch records without the two-hour offset, in groups of 50 and
     * with no retry. A stop leaves the last group unsent.
     */
    private void exportSklepPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int wyslano = 0;

        IDateTime konDateTime = obecnyCzasEksportu;
        UdrClosableIterator udrTableIter = locDb.readSklepPrtMag(konDateTime, locPoczEksportuDok, getSklepyBrakIdTab());

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport SklepPrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        try {
            // wysylanie
            TBaseUdrTable host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (udrTableIter.next()) {
                UdrStruct udr = udrTableIter.getCurrentValue();
                host.addElement(udr);
                if (host.getCount() >= 50) {
                    // wysylanie partii
                    locClientService.sendSklepPrtMagZeSklepu(host);
                    host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                wyslano++;

                if (wyslano%500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + wyslano + " SklepPrtMag");
                }

                if (isStopRequested()) {
                    return;
                }
            }

            if (host.getCount() > 0) {
                locClientService.sendSklepPrtMagZeSklepu(host);
                host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }            

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano SklepPrtMag: " + wyslano);
        } finally {
            udrTableIter.close();
        }
    }

    /**
     * Sends each settlement day changed since locPoczEksportuDok as header start, StanPrtMag lines
     * in chunks of 500, then header end.
     */
    private void exportDzienRozlZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        if (locLog != null) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportDzienRozlZeSklepu]");
        }

        IDateTime konDateTime = obecnyCzasEksportu;
        UdrClosableIterator udrTableIter = locDb.readDzienRozlIter(konDateTime, locPoczEksportuDok, null);

        int wyslano = 0;

        try {
            locLog.logEvent(Level.INFO, locMsgDesc + "Eksport DzienRozl wg pola " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
            
            while (udrTableIter.next()) {
                sprawdzCzyWstrzymacReplikacje();
                UdrStruct udrDzienRozl = udrTableIter.getCurrentValue();
                Pcm72DzienRozl dzienRozl = new Pcm72DzienRozl(udrDzienRozl);

                locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie DzienRozl: Data = " + dzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                boolean tylkoZamknieteDokumenty = false;
                // With status 1, the day is read with closed documents only.
                if (dzienRozl.getStatus().intValue() == 1) {
                    tylkoZamknieteDokumenty = true;
                }
                // pobranie dnia
                UdrStruct udrRec = locDb.readDzienRozl(dzienRozl.getDzien(), tylkoZamknieteDokumenty, null);
                TBasicUdrStruct udrHead = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(udrRec, new String[]{ 
                    "StanPrtMag" }));

                // An empty StanPrtMag table makes the server remove all its stock rows for the
                // day. A missing table keeps the flag false and sends no lines.
                boolean usunWszystkieStanPrtMag = false;
                UdrTable stanPrtMag = null;
                if (udrRec.hasField("StanPrtMag")) {
                    stanPrtMag = udrRec.getFieldTableValue("StanPrtMag");
                    if (stanPrtMag.getCount() == 0) {
                        usunWszystkieStanPrtMag = true;
                    }
                }

                udrHead.addBooleanValue("UsunWszystkieStanPrtMag", usunWszystkieStanPrtMag);

                // Naglowek
                locClientService.sendDzienRozlZeSklepuPoczatek(udrHead);
                // Stan PrtMag
                int licz = 0;
                TBaseUdrTable host = null;
                if (stanPrtMag != null) {
                    host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    for (int i=0;i<stanPrtMag.getCount();i++) {
                        licz++;
                        host.addElement(stanPrtMag.getValue(i));
                        if (host.getCount() >= 500) {
                            locClientService.sendDzienRozlZeSklepuStanPrtMag(host);
                            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + 
                                licz);
                            host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        }
                    }
                    if (host.getCount() > 0) {
                        locClientService.sendDzienRozlZeSklepuStanPrtMag(host);
                        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + 
                            licz);
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                }

                locClientService.sendDzienRozlZeSklepuKoniec(udrHead);
                wyslano++;

                if (isStopRequested()) {
                    return;
                }
            }
            
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano DzienRozl: " + wyslano);
        } finally {
            udrTableIter.close();
        }
    }

}
