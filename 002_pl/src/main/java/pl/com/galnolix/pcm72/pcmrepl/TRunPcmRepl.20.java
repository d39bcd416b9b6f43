package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72DzienRozl;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDzienRozl;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TRunPcmRepl implements Runnable {
    private   IEventJournal                 locLog                              = null;
    private   TPcmReplClientService         locClientService                    = null;
    private   TPcmDb                        locDb                               = null;
    private   IDateTime                     locPoczEksportuDok                  = null;
    private   IDateTime                     obecnyCzasEksportu                  = null;
    private   boolean                       locCzyAktualizacjaMagSklepu         = false;
    private   IDateTime                     locOstAktualizacjaMagSklepu         = null;
    
    private   String                        locMsgDesc                          = "";
    private   ArrayList<Pcm72Sklep>         locSklepy                           = new ArrayList<Pcm72Sklep>();
    private   IDateTime                     locOstSprNaliczaniePunktow          = null;
    
    public static enum TypPelnegoOdtwarzaniaBazySklepu {Brak, Pelne, Pelne_Przyrostowe}

    private void exportCentrNaModemachDzienRozlZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportCentrNaModemachDzienRozlZeSklepu]");
        }
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        // Each shop gets its own iterator over its MagId, closed in the finally block even when a
        // send throws.
        for ( int i=0; i < locSklepy.size(); i++ ) {
            Pcm72Sklep sklep = locSklepy.get(i);
            UdrClosableIterator iterator = locDb.readDzienRozlIter(curEksportDzienRozl, locPoczEksportuDok, sklep.getMagId());
            int liczbaWyslanych = 0;
            try {
                locLog.logEvent(Level.INFO, locMsgDesc + "Eksport DzienRozl dla SklepId=" + Integer.toString(sklep.getSklepId()) + " wg pola " +
                                                                                            locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + " > Zmiana > " +
                                                                                            curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
                while( iterator.next() ) {

                    // Checked once per day, before anything for that day is sent.
                    sprawdzCzyWstrzymacReplikacje();

                    UdrStruct dzienRozl = iterator.getCurrentValue();
                    Pcm72DzienRozl pcmDzienRozl =  new Pcm72DzienRozl(dzienRozl);

                    locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie DzienRozl: Data = " + pcmDzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                    boolean czyZamkniety = false;
                    if ( pcmDzienRozl.getStatus() == 1 ) {
                        czyZamkniety = true;
                    }

                    // The day is read again with its closed flag, and that full record is what
                    // gets sent, not the row the iterator returned.
                    UdrStruct dzienRozlZPodst = locDb.readDzienRozl(pcmDzienRozl.getDzien(), czyZamkniety, sklep.getMagId());

                    // przetworz dzien rozliczeniowy
                    TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct( dzienRozlZPodst, new String[]{"StanPrtMag"} ));
                    s.addIntegerValue("SklepId", sklep.getSklepId());
                    UdrTable dzienRozlFieldStanPrtMagZPodst = null;
                    // Only an existing but empty StanPrtMag table sets this flag, telling the
                    // receiver to drop all its rows for the day. When the field is absent, the
                    // flag stays false and no batches are sent, so the receiver's rows are left as
                    // they are.
                    boolean czyUsunWszystkie = false;
                    if ( dzienRozlZPodst.hasField("StanPrtMag") ) {
                        dzienRozlFieldStanPrtMagZPodst = dzienRozlZPodst.getFieldTableValue("StanPrtMag");
                        if ( dzienRozlFieldStanPrtMagZPodst.getCount() == 0 )
                            czyUsunWszystkie = true;
                    }
                    s.addBooleanValue("UsunWszystkieStanPrtMag", czyUsunWszystkie);
                    locClientService.sendDzienRozlZeSklepuPoczatek(s);
                    int liczbaStanPrtMag = 0;
                    if ( dzienRozlFieldStanPrtMagZPodst != null ){
                        // StanPrtMag rows go out in batches of at most 500 between the start and
                        // end messages; e.g. 1201 rows are sent as 500, 500 and a final 201.
                        int paczkaMax = 500;
                        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        for ( int k=0; k < dzienRozlFieldStanPrtMagZPodst.getCount(); k++ ) {
                            liczbaStanPrtMag++;
                            t.addElement(dzienRozlFieldStanPrtMagZPodst.getValue(k));
                            if ( t.getCount() >= paczkaMax ){
                                locClientService.sendDzienRozlZeSklepuStanPrtMag(t);
                                locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + liczbaStanPrtMag);
                                t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                            }
                        }
                        if ( t.getCount() > 0 ) {
                            locClientService.sendDzienRozlZeSklepuStanPrtMag(t);
                            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + liczbaStanPrtMag);
                            t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        }
                    }
                    // The end message is sent only after every batch, so the receiver can treat
                    // the day as complete only once it arrives.
                    locClientService.sendDzienRozlZeSklepuKoniec(s);

                    liczbaWyslanych++;
                    // A stop request ends the export between days, never partway through a day's
                    // start, batches and end; the finally block still closes the iterator.
                    if ( isStopRequested() )
                        return;
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano DzienRozl: " + liczbaWyslanych);
            } finally {
                iterator.close();
            }
        }
    }

    private void exportSklepDzienRozlZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportSklepDzienRozlZeSklepu]");
        }
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        int liczbaWyslanych = 0;
        // One iterator covers every shop that getSklepyBrakIdTab returns, unlike the per-shop loop
        // of the DzienRozl export.
        UdrClosableIterator iterator = locDb.readSklepDzienRozlIter( curEksportDzienRozl, getSklepyBrakIdTab() );
        try {
            locLog.logEvent(Level.INFO, locMsgDesc + "Eksport SklepDzienRozl wg pola Zmiana > " +
                                                    curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
            while( iterator.next() ) {
                UdrStruct sklepDzienRozl = iterator.getCurrentValue();
                Pcm72SklepDzienRozl pcmDzienRozl =  new Pcm72SklepDzienRozl(sklepDzienRozl);

                locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie SklepDzienRozl: Data = " + pcmDzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                boolean czyZamkniety = false;
                if ( pcmDzienRozl.getStatus() == 1 ) {
                    czyZamkniety = true;
                }

                // The record sent is reread by shop, day and closed flag, not taken from the
                // iterator row.
                UdrStruct sklepDzienRozlZPodst = locDb.readSklepDzienRozl(pcmDzienRozl.getSklepId(), pcmDzienRozl.getDzien(), czyZamkniety);

                // przetworz dzien rozliczeniowy
                locClientService.sendSklepDzienRozlZeSklepu(sklepDzienRozlZPodst);

                liczbaWyslanych++;
                if ( isStopRequested() )
                    return;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano SklepDzienRozl: " + liczbaWyslanych);
        } finally {
            iterator.close();
        }
    }
    
    private void exportRapWartPoczZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        // Rows are grouped 100 per send, with progress logged every 500 rows; a leftover partial
        // group is sent after the loop.
        int paczka = 100;
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        int liczbaWyslanych = 0;
        UdrClosableIterator iterator = locDb.readRapWartPocz( curEksportDzienRozl );
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport RapWartPocz dla " +
                                                locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + " > Zmiana > " +
                                                curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") );
        try {
            TBaseUdrTable rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while( iterator.next() ) {
                UdrStruct dzienRozl = iterator.getCurrentValue();
                rapWartPocz.addElement(dzienRozl);
                if ( rapWartPocz.getCount() >= paczka ) {
                    locClientService.sendRapWartPoczZeSklepu(rapWartPocz);
                    rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                liczbaWyslanych++;
                if ( liczbaWyslanych % 500 == 0 ){
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + liczbaWyslanych + " RapWartPocz");
                }
                // On a stop request the rows collected since the last send are not sent.
                if ( isStopRequested() )
                    return;
            }
            if ( rapWartPocz.getCount() > 0 ) {
                locClientService.sendRapWartPoczZeSklepu(rapWartPocz);
                rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano RapWartPocz: " + liczbaWyslanych);
        } finally {
            iterator.close();
        }
    }

    private void naZakonczenieEksportuSklepCentrala() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[naZakonczenieEksportuSklepCentrala]");
        }
        boolean czyAktualizacjaMagSklepu = false;
        if ( locCzyAktualizacjaMagSklepu == true ) {
            IDateTime curDt = TDateTimeFactory.createDateTime();
            // The warehouse update flag is sent as true at most once per 60 minutes. The time is
            // recorded when the flag is set, so later calls within the hour send false.
            if ( locOstAktualizacjaMagSklepu == null || curDt.subtractMinutes(60).compareTo(locOstAktualizacjaMagSklepu) > 0 ) {
                czyAktualizacjaMagSklepu = true;
                locOstAktualizacjaMagSklepu = curDt;
            }
        }
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addBooleanValue("CzyAktualizacjaMagSklepu", czyAktualizacjaMagSklepu);
        locLog.logEvent(Level.INFO, locMsgDesc + "CzyAktualizacjaMagSklepu = " + czyAktualizacjaMagSklepu);
        {// info o naliczaniu punktów lojalnościowych
            IDateTime curDt = TDateTimeFactory.createDateTime();
            Integer naliczaniePktWCentrali = null;
            if ( locDb.czyJestObslugaKontLoj() == false ){
                // The central loyalty points setting is read at most every 20 minutes, and only
                // when loyalty accounts are not handled locally. Between reads the
                // NaliczaniePktLojWCentrali field is left out, not sent as a stale value.
                if ( locOstSprNaliczaniePunktow == null || curDt.subtractMinutes(20).compareTo(locOstSprNaliczaniePunktow) > 0 ) {
                    locOstSprNaliczaniePunktow = curDt;
                    if ( locDb.czyNaliczaniePktWCentrali() == true )
                        naliczaniePktWCentrali = 1;
                    else
                        naliczaniePktWCentrali = 0;
                }
                if ( naliczaniePktWCentrali != null ) {
                    args.addIntegerValue("NaliczaniePktLojWCentrali", naliczaniePktWCentrali);
                    locLog.logEvent(Level.INFO, locMsgDesc + "NaliczaniePktLojWCentrali = " + naliczaniePktWCentrali);
                }
            }
        }
        // The closed period end is sent only when present, in the unified string format.
        IDateTime koniecOkresuZamknietegoDlaReplikacji = locDb.odczytajKoniecOkresuZamknietego();
        if ( koniecOkresuZamknietegoDlaReplikacji != null )
            args.addStringValue("KoniecOkresuZamknietego", koniecOkresuZamknietegoDlaReplikacji.toStringUnified());
        locClientService.sendNaZakonczenieEksportu(args);
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano naZakonczenieEksportu");
    }

    /**
     * This is the same hourly throttle as the shop variant and shares its timestamp, so either
     * call resets the hour for both.
     */
    private void naZakonczenieEksportuCentralaCentral() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[naZakonczenieEksportuCentralaCentral]");
        }
        boolean czyAktualizacjaMagSklepu = false;
        if ( locCzyAktualizacjaMagSklepu == true ) {
            IDateTime curDt = TDateTimeFactory.createDateTime();
            if ( locOstAktualizacjaMagSklepu == null || curDt.subtractMinutes(60).compareTo(locOstAktualizacjaMagSklepu) > 0 ) {
                czyAktualizacjaMagSklepu = true;
                locOstAktualizacjaMagSklepu = curDt;
            }
        }
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addBooleanValue("CzyAktualizacjaMagSklepu", czyAktualizacjaMagSklepu);
        locLog.logEvent(Level.INFO, locMsgDesc + "CzyAktualizacjaMagSklepu = " + czyAktualizacjaMagSklepu);
        locClientService.sendNaZakonczenieEksportuCentralaCentral(args);
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano naZakonczenieEksportu");
    }

    private void exportPlikowEdiZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportPlikowEdiZeSklepu]");
        }
        int liczbaWyslanychPlikow = 0;
        try {
            // Files are taken one at a time until odczytajPlikEdi returns null; each one is
            // deleted locally after all its parts are sent.
            while ( true ){
                UdrClosableIterator iterator = locDb.odczytajPlikEdi();
                if ( iterator == null ){
                    break;
                }
                String nazwaPlikuWSklepie = "";
                UdrStruct prevCzesc = null;
                while( iterator.next() ) {
                    UdrStruct czesc = iterator.getCurrentValue();
                    final String nazwaPola = "IteratorPart";
                    TBasicUdrStruct blok = new TBasicUdrStruct();
                    blok.addStructValue(nazwaPola, czesc);
                    // Each part after the first carries the DestFileName and TmpFileName that the
                    // service returned for the previous part, so the receiver can append to the
                    // same file.
                    if ( prevCzesc != null ) {
                        blok.addStringValue("DestFileName", prevCzesc.getFieldStringValue("DestFileName"));
                        blok.addStringValue("TmpFileName", prevCzesc.getFieldStringValue("TmpFileName"));
                    }
                    nazwaPlikuWSklepie = czesc.getFieldStringValue("Name");
                    prevCzesc = locClientService.sendPlikEdiZeSklepu(blok);
                }
                // This close is not in a finally block, so when a send throws the iterator stays
                // open; the catch below logs the error and stops this export.
                iterator.close();
                final String nazwaPola = "FileNames";
                TBaseUdrTable plikiDoUsuniecia = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                plikiDoUsuniecia.addElement(nazwaPlikuWSklepie);
                TBasicUdrStruct blok = new TBasicUdrStruct();
                blok.addTableValue(nazwaPola, plikiDoUsuniecia);
                // Only the last part's Name is deleted. If a file has no parts, the name is the
                // empty initial value.
                locDb.usunPlikiEdi(blok);
                liczbaWyslanychPlikow++;
                if ( isStopRequested() )
                    break;
            }
        } catch(Throwable e){
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Błąd podczas wysyłania pliku EDI", e);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano plików: " + liczbaWyslanychPlikow);
    }
    
    private void exportPlikowObcychZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportPlikowObcychZeSklepu] usuwac=" + 
                                 ( ( locDb.czyUsuwacPlikiObcePoWyslaniu() == true ) ? "tak" : "nie" ));
        }
        int liczbaWyslanychPlikow = 0;
        try {
            // Files are processed in the order the database returns them. A null iterator ends the
            // whole loop, not just that file.
            String nazwyPlikow[] = locDb.odczytajPlikiObce();
            for ( int i=0; i<nazwyPlikow.length; i++){
                UdrClosableIterator iterator = locDb.odczytajPlikObcy(nazwyPlikow[i]);
                if ( iterator == null ){
                    break;
                }
                String nazwaPlikuWSklepie = "";
                UdrStruct prevCzesc = null;
                while( iterator.next() ){
                    UdrStruct czesc = iterator.getCurrentValue();
                    final String nazwaPola = "IteratorPart";
                    TBasicUdrStruct blok = new TBasicUdrStruct();
                    blok.addStructValue(nazwaPola, czesc);
                    if ( prevCzesc != null ) {
                        blok.addStringValue("DestFileName", prevCzesc.getFieldStringValue("DestFileName"));
                        blok.addStringValue("TmpFileName", prevCzesc.getFieldStringValue("TmpFileName"));
                    }
                    nazwaPlikuWSklepie = czesc.getFieldStringValue("Name");
                    prevCzesc = locClientService.sendPlikObcyZeSklepu(blok);
                }
                iterator.close();
                final String nazwaPola = "FileNames";
                TBaseUdrTable plikiDoUsuniecia = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                plikiDoUsuniecia.addElement(nazwaPlikuWSklepie);
                TBasicUdrStruct blok = new TBasicUdrStruct();
                blok.addTableValue(nazwaPola, plikiDoUsuniecia);
                // Local deletion happens only when the setting allows it; otherwise the same file
                // may be sent again on the next run.
                if ( locDb.czyUsuwacPlikiObcePoWyslaniu() == true )
                    locDb.usunPlikiObce(blok);
                liczbaWyslanychPlikow++;
                if ( isStopRequested() )
                    break;
            }
        } catch(Throwable e){
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Błąd podczas wysyłania pliku obcego", e);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano plikow obcych: " + liczbaWyslanychPlikow );
    }

    /**
     * Orders records by date ascending.
     */
    private class TNaprRecComparator implements Comparator<TLocNaprawaPrtRec> {
        @Override
        public int compare(TLocNaprawaPrtRec rec1, TLocNaprawaPrtRec rec2) {
            return rec1.data.compareTo(rec2.data);
        }
    }

    private class TLocNaprawaPrtRec {
        IDateTime data;
        int       ilosc;

        /**
         * The key has day precision, so records from the same day share a key.
         */
        String getKey() {
            return data.toStringFormatted("dd.MM.yyyy");
        }
    }

    /**
     * Result of sending a document. It holds success, a settlement-link error, related document
     * ids and any exception; all are empty or false until set.
     */
    private class TInfoWyslijDok {
        boolean   udane                      = false;
        boolean   bladPowiazaniaRozliczenia  = false;
        Integer   zaleznoscPoprzedniDokId    = null;
        Integer   rozliczaRozliczanyDokId    = null;
        Throwable e                          = null;

        public TInfoWyslijDok() {}
    }

    private class TUpgradeInfo {
        boolean importOk;
        String  fileName;

        public TUpgradeInfo() {
            importOk = false;
            fileName = "";
        }

        public TUpgradeInfo(boolean importOk, String fileName) {
            this.importOk = importOk;
            this.fileName = fileName;
        }
    }

    /**
     * Orders goods by name, case-insensitively.
     */
    private class TZaktTowarComp implements Comparator<TZaktTowar> {
        @Override
        public int compare(TZaktTowar towar1, TZaktTowar towar2) {
            return towar1.nazwa.compareToIgnoreCase(towar2.nazwa);
        }
    }

    /**
     * Old and new price and VAT values for a goods item, with its stock per warehouse.
     */
    static class TZaktTowar {
        String                           nazwa;
        int                              towId;
        HashMap<Integer, TStanTowaru>    stany = new HashMap<Integer, TStanTowaru>();
        INumber                          staraCenaDet;
        INumber                          nowaCenaDet;
        INumber                          staraCenaEw;
        INumber                          nowaCenaEw;
        int                              staraStawkaVat;
        int                              nowaStawkaVat;
        boolean                          zmianaCeny;
        boolean                          zmianaStawki;
        boolean                          nowyTowar;

        TZaktTowar(int towId, String nazwa, int staraStawkaVat, int nowaStawkaVat, ArrayList<Pcm72Istw> istwList,
                   INumber staraCenaEw, INumber nowaCenaEw, INumber staraCenaDet, INumber nowaCenaDet, boolean zmianaCeny,
                   boolean zmianaStawki, boolean nowyTowar) {
            this.nazwa = nazwa;
            this.towId = towId;
            this.staraCenaDet = staraCenaDet;
            this.nowaCenaDet = nowaCenaDet;
            this.staraCenaEw = staraCenaEw;
            this.nowaCenaEw = nowaCenaEw;
            this.staraStawkaVat = staraStawkaVat;
            this.nowaStawkaVat = nowaStawkaVat;
            this.zmianaCeny = zmianaCeny;
            this.zmianaStawki = zmianaStawki;
            this.nowyTowar = nowyTowar;
            // stany towaru wg magazynu
            for ( int i=0; i < istwList.size(); i++ ) {
                Pcm72Istw istw = istwList.get(i);
                TStanTowaru stan = new TStanTowaru();
                stan.magId = istw.getMagId();
                stan.cenaMag = istw.getCenaMag();
                stan.stanMag = istw.getStanMag();
                stany.put(istw.getMagId(), stan);
            }
        }
    }

    static class TStanTowaru {
        int     magId;
        INumber cenaMag;
        INumber stanMag;
    }
    
}
