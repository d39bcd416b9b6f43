package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Runnable that sends a shop's documents to the head office. Depending on whether the previous
 * session was interrupted, it uses the normal mode or the emergency mode.
 */
class TRunPcmRepl implements Runnable {
    private IEventJournal             locLog = null;
    private TPcmReplClientService     locClientService = null;
    private TPcmDb                    locDb = null;
    private Pcm72KonfigReplTypDok     locKonfReplTypDok = null;
    private Pcm72Sklep                locSklep = null;
    private Integer                   locSklepKontrId = null;
    private IDateTime                 locPoczEksportuDok = null;
    //Eksportowane sa dokumenty zmienione po tym czasie
    private IDateTime                 obecnyCzasEksportu = null;
    //Czas przerwanej poprzedniej sesji
    private IDateTime                 locCzasPrzerwanejSesji = null;
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
    private boolean wystapilBladEksportuDokumentow = false;
    private IDateTime locMinDataDok = null;

    private String    locMsgDesc = "";
    
    private ArrayList<Pcm72Sklep>     locSklepy = new ArrayList<>(); //Lista sklepow

    /**
     * Result of sending one document. When udane is false, exactly one of the other two states
     * applies: bladPowiazaniaRozliczenia is set together with the id of the linked document, or e
     * holds the error that ended the send.
     */
    private class TInfoWyslijDok {
        boolean udane = false;
        boolean bladPowiazaniaRozliczenia = false;
        Integer zaleznoscPoprzedniDokId = null;
        Integer rozliczaRozliczanyDokId = null;
        Throwable e = null;
        
        public TInfoWyslijDok() {            
        }
    }
    
    /**
     * Sends one document in up to three steps: the header, then the positions in batches, then an
     * end record. Any exception, including an Error, is caught and returned in info rather than
     * thrown.
     */
    private TInfoWyslijDok wyslijJedenDokument(int dokId, boolean centrNaModemach, boolean czyCentralny){
        TInfoWyslijDok info = new TInfoWyslijDok();
        UdrClosableIterator iterator = null;
        Level poziomLoga;
            
        try{
            int pozycji = 0;
            UdrStruct zDok = locDb.readDok(
                    dokId,
                    locOgraniczenieImportuDoTowCKU,
                    locSklepKontrId,
                    czyCentralny,
                    locMinDataDok
            ); 

            // In this branch only a reduced header is sent and the position batches are skipped,
            // so the end record then reports zero positions.
            if(centrNaModemach){
                //Wysylany jest tylko naglowek dokumentu, bez pozycji

                //Rekord nagłówka dokumentu wysyłanego ze sklepu
                TBasicUdrStruct zBasicDok = new TBasicUdrStruct();        
                zBasicDok.addIntegerValue("DokId", zDok.getFieldIntegerValue("DokId"));
                zBasicDok.addIntegerValue("TypDok", zDok.getFieldIntegerValue("TypDok"));
                zBasicDok.addIntegerValue("UzId", zDok.getFieldIntegerValue("UzId"));   
                zBasicDok.addIntegerValue("MagId", zDok.getFieldIntegerValue("MagId"));
                zBasicDok.addIntegerValue("KolejnyWDniu", zDok.getFieldIntegerValue("KolejnyWDniu"));
                zBasicDok.addStringValue("NrDok", zDok.getFieldStringValue("NrDok"));
                // The header always goes out with Aktywny 0. The real Aktywny value is sent only
                // later, in the end record.
                zBasicDok.addIntegerValue("Aktywny", 0);
                zBasicDok.addDateValue("Data", zDok.getFieldDateValue("Data"));  
                zBasicDok.addDateValue("DataDod", zDok.getFieldDateValue("DataDod"));  
                zBasicDok.addDateValue("DataPom", zDok.getFieldDateValue("DataPom"));

                //Jeśli pole istnieje to ustawiamu
                if(zDok.hasField("SklepId")){
                    zBasicDok.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                }
                
                //Wysyłamy nagłówek dokumentu
                UdrStruct odpowiedz = locClientService.sendDokZeSklepu(zBasicDok);
                
                // The receiver could not link this document to the one it settles. The method
                // returns before positions and the end record are sent, so the caller can queue
                // this document for another attempt.
                if(odpowiedz.hasField("BladRozlicza") && 
                        odpowiedz.getFieldBooleanValue("BladRozlicza") &&
                        odpowiedz.getFieldObjectValue("RozliczaRozliczanyDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania rozliczenia dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.rozliczaRozliczanyDokId = odpowiedz.getFieldIntegerValue("RozliczaRozliczanyDokId");
                    return info;
                }
                
                if(odpowiedz.hasField("BladZaleznosc") && 
                        odpowiedz.getFieldBooleanValue("BladZaleznosc") &&
                        odpowiedz.getFieldObjectValue("ZaleznoscPoprzedniDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania zaleznosci dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    // A dependency-link error sets the same flag as a settlement-link error, so
                    // the caller treats both kinds the same way.
                    info.bladPowiazaniaRozliczenia = true;
                    info.zaleznoscPoprzedniDokId = odpowiedz.getFieldIntegerValue("ZaleznoscPoprzedniDokId");
                    return info;
                }

            }else{
                //Wysyłamy nagłówek dokumentu
                UdrStruct odpowiedz = locClientService.sendDokZeSklepu(zDok);
                
                if(odpowiedz.hasField("BladRozlicza") && 
                        odpowiedz.getFieldBooleanValue("BladRozlicza") &&
                        odpowiedz.getFieldObjectValue("RozliczaRozliczanyDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania rozliczenia dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.rozliczaRozliczanyDokId = odpowiedz.getFieldIntegerValue("RozliczaRozliczanyDokId");
                    return info;
                }
                
                if(odpowiedz.hasField("BladZaleznosc") && 
                        odpowiedz.getFieldBooleanValue("BladZaleznosc") &&
                        odpowiedz.getFieldObjectValue("ZaleznoscPoprzedniDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania zaleznosci dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.zaleznoscPoprzedniDokId = odpowiedz.getFieldIntegerValue("ZaleznoscPoprzedniDokId");
                    return info;
                }


                //Elementow dokumentów czyli pozycji
                iterator = locDb.readPozDokPartia(dokId, locOgraniczenieImportuDoTowCKU);
                TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                while(iterator.next()){

                    //Dodajemy pozycje dokumentu do tabeli
                    UdrStruct pozDok = iterator.getCurrentValue();
                    tab.addElement(pozDok);

                    //Przesylamy tabele po 250 elementow 
                    if(tab.getCount()>=250){

                        //Rekord ze skladowa tabela
                        TBasicUdrStruct partiaPozycji = new TBasicUdrStruct();          
                        partiaPozycji.addTableValue("PozDokTab", tab);
                        //Jesli pole istnieje to ustawiamu
                        if(zDok.hasField("SklepId")){
                            partiaPozycji.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                        }
                        
                        //wysylamy pozycje
                        locClientService.sendPozDokPartiaZeSklepu(partiaPozycji);

                        //wyczyszczenie tabeli
                        tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                    }
                    
                    pozycji++;                                                                                    
                    // Logs progress once per 500 positions, at 500, 1000 and so on.
                    if(pozycji%500 == 0){
                        locLog.logEvent(Level.INFO, locMsgDesc + "   PozDok: " + pozycji);                        
                    }
                }
                //Jesli jest cos jeszcze w tabeli to wysylamy reszte
                if(tab.getCount()>0){        
                    //Rekord ze skladowa tabela
                    TBasicUdrStruct partiaPozycji = new TBasicUdrStruct();          
                    partiaPozycji.addTableValue("PozDokTab", tab);
                    //Jesli pole istnieje to ustawiamu
                    if(zDok.hasField("SklepId")){
                        partiaPozycji.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                    }

                    //wysylamy pozycje
                    locClientService.sendPozDokPartiaZeSklepu(partiaPozycji);

                    //wyczyszczenie tabeli
                    tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                }

                // The iterator is set to null after closing so that the finally block does not
                // close it a second time.
                iterator.close();
                iterator = null;
            }
            
            //rekord potwierdzający przesłanie wszystkich pozycji
            TBasicUdrStruct potwierdzenie = new TBasicUdrStruct();          
            //potwierdzenie przeslania calosci
            //nagłówek
            //Jesli pole istnieje to ustawiamy
            if(zDok.hasField("SklepId")){
                potwierdzenie.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
            }
            // The end record confirms that the whole document has been sent. It always goes out
            // after every position batch.
            potwierdzenie.addIntegerValue("DokId", dokId);
            potwierdzenie.addIntegerValue("Aktywny", zDok.getFieldIntegerValue("Aktywny"));
            potwierdzenie.addIntegerValue("TypDok", zDok.getFieldIntegerValue("TypDok"));
            // The currency id is added only for a full send and only when the field holds a value.
            if(!centrNaModemach && zDok.hasField("CentrWalId") && zDok.getFieldObjectValue("CentrWalId") != null){
                potwierdzenie.addIntegerValue("CentrWalId", UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("CentrWalId")));
            }
            locClientService.sendKoniecDokZeSklepu(potwierdzenie);
            
            poziomLoga = Level.INFO;
            locLog.logEvent(poziomLoga, locMsgDesc + "Zapisano dokument: DokId = " + dokId + ", pozycji: " + pozycji);            
            info.udane = true;
            return info;
        }catch (Throwable e) {
            poziomLoga = Level.WARNING;
            locLog.logEvent(poziomLoga, "Błąd podczas zapisu dokumentu: DokId = " + dokId, e);
            info.udane = false;
            info.bladPowiazaniaRozliczenia = false;
            info.e = e;
            return info;
        }finally{
            // Closes the iterator only when an exception interrupted the position loop.
            if(iterator != null){
                iterator.close();
            }
        }
    }
    
    //Procedura eksportuje dokumenty zeSklepu
    //Funkcja uzywana takze w trybie awaryjnym
    private void exportDokIteratorZeSklepu(UdrClosableIterator iterator, Integer ileDoWyslania, boolean centrNaModemach) throws Exception{
        int razem = 0;
        int iloscBledow = 0;
        // Resets the flag so that a failure from an earlier run does not carry over.
        wystapilBladEksportuDokumentow = false;

        //Lista powiastan dokumentów. W tablicy: DokId, TypDok
        ArrayList<Integer[]> lDokZaleznosci = new ArrayList<>();
        
        try {
            
            while(iterator.next()){

                UdrStruct zDok = iterator.getCurrentValue();

                int dokId = UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("DokId"));
                int centrDokId = 0;
                if(zDok.getFieldObjectValue("CentrDokId") != null){
                    centrDokId = UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("CentrDokId"));
                }
                String nrDok = zDok.getFieldStringValue("NrDok");
                int iloscPoz = UdrFactory.getValueAsInteger(zDok.getFieldObjectValue("IloscPoz"));
                Integer typDok = zDok.getFieldIntegerValue("TypDok");

                // When type configuration is missing or switched off, every type counts as
                // replicated.
                boolean wysylacIPojedynczo = true; //czy typ dokumentu jest replikowany wg konfiguracji
                boolean pomiec = false;
                if(locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone()){
                    wysylacIPojedynczo = locKonfReplTypDok.czyReplikowacTypDok(typDok);
                }

                //Ustalamy opis komunikatu
                String opis = "Wysylanie dokumentu ("+Integer.toString(razem+1) + " z " + ileDoWyslania.toString() + ") : " +
                        "DokId = " + dokId + ", " +
                        "NrDok = " + nrDok
                        ;
                
                //Ilosc pozycji dodajemy do komunikatu, jesli nie ma ograniczenia importu do towarow CKU
                if(locOgraniczenieImportuDoTowCKU == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie){
                    opis = opis + ", Ilosc pozycji = " + iloscPoz;
                }

                if(wysylacIPojedynczo == false){
                    opis = opis + " , " +
                        "pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                }

                // A negative CentrDokId marks a document imported from the head office. It is
                // skipped, so it is neither sent back nor counted.
                if(centrDokId < 0){
                    opis = opis + " , " +
                        "pominiety poniewaz dokument jest zaimportowany z centrali";
                    pomiec = true;                    
                }
                
                locLog.logEvent(Level.INFO, locMsgDesc + opis);
                
                if(!pomiec){
                    TInfoWyslijDok rezWyslania = wyslijJedenDokument(dokId, !wysylacIPojedynczo, centrNaModemach);
                    if(rezWyslania.udane){
                        razem++;
                    }else if(rezWyslania.bladPowiazaniaRozliczenia){
                        //Dodaj powiazanie do listy
                        if(rezWyslania.zaleznoscPoprzedniDokId != null){
                            // The linked document is queued before the failing one. In each retry
                            // round it is therefore sent first, which lets the dependant
                            // document's link be written.
                            Integer[] tab = {rezWyslania.zaleznoscPoprzedniDokId, null};
                            lDokZaleznosci.add(tab);
                        }
                        if(rezWyslania.rozliczaRozliczanyDokId != null){
                            Integer[] tab = {rezWyslania.rozliczaRozliczanyDokId, null};
                            lDokZaleznosci.add(tab);
                        }
                        Integer[] tab = {dokId, typDok};
                        lDokZaleznosci.add(tab);
                    }else if(rezWyslania.e != null){
                        // Any other failure stops the whole export. Documents not yet sent stay
                        // unsent.
                        throw new Exception(rezWyslania.e.getMessage(), rezWyslania.e);
                    }
                }
                
                //Jesli zazadano zatrzymania replikacji
                if(isStopRequested()){
                    return;
                }

                // Co setny wyslany dokument sprawdzamy, czy replikacja ma być wstrzymana
                if (razem % 100 == 0){
                    sprawdzCzyWstrzymacReplikacje();              
                }
                
            }
            
            //Ponowna wysylka dokumentow, ktorych powiazania nie udalo sie zapisac
            int iloscZaleznosci = lDokZaleznosci.size();
            // Repeats retry rounds while any document is still pending. A round that sends nothing
            // ends the loop with an error. For example, 3 pending documents with 1 sent leave 2
            // for the next round; if that round then sends none, 2 documents are reported as
            // errors.
            while(lDokZaleznosci.size()>0){
                for(int i=0; i<lDokZaleznosci.size(); i++){
                    Integer[] tab = lDokZaleznosci.get(i);
                    boolean wysylacIPojedynczo = true;
                    // Entries with a null type are always sent in full, whatever the configuration
                    // says.
                    if(locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone() && tab[1] != null){
                        wysylacIPojedynczo = locKonfReplTypDok.czyReplikowacTypDok(tab[1]);
                    }
                    
                    //Ustalamy opis komunikatu
                    String opis = "Wysylanie dokumentu: " +
                            "DokId = " + (Integer)tab[0] + " - ponowna wysylka";
                    
                    if(wysylacIPojedynczo == false){
                        opis = opis + " , " +
                            "pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                    }

                    locLog.logEvent(Level.INFO, locMsgDesc + opis);
                    
                    TInfoWyslijDok rezWyslania = wyslijJedenDokument((Integer)tab[0], !wysylacIPojedynczo, centrNaModemach);
                    if(rezWyslania.udane){
                        //Usun z listy i razem++
                        razem++;
                        // Steps the index back after the removal so that the element shifted into
                        // slot i is not skipped.
                        lDokZaleznosci.remove(i);
                        i--;
                    }
                }

                //Jesli w tej rundzie nie wyslano zadnego dokumentu, konczymy z bledem,
                //aby uniknac zapetlenia
                if(lDokZaleznosci.size()>=iloscZaleznosci){          
                    iloscBledow = lDokZaleznosci.size();
                    wystapilBladEksportuDokumentow = true;
                    break;
                }
                iloscZaleznosci = lDokZaleznosci.size();
            }
            
            if(wystapilBladEksportuDokumentow == false){
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilość wysłanych dokumentów: " + razem);
            }else{
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilość wysłanych dokumentów: " + razem + ", w tym błędnych: " + iloscBledow);
                // The error count is also sent to the head office as a message. Not only the local
                // log records it.
                locClientService.sendMessage(true, "Błędy przy eksporcie dokumentów, ilość błędnych dokumentów: " + iloscBledow);            
            }

        } finally {
            // Closes the iterator on every exit path.
            iterator.close();
        }     
    }

    //Procedura eksportuje dokumenty zeSklepu
    //Uwagi:
    //  - przy przerwanej poprzedniej sesji uruchamiany jest tryb awaryjny
    private void exportDokumentowZeSklepu() throws Exception{
        //Jestli nie ma czasu przerwanej sesji
        if(locCzasPrzerwanejSesji == null){
            //Zwykły eksport dokumentów
            exportDokumentowZeSklepuZwykly(false);
        }else{
            //Tryb awaryjny eksportu dokumentów
            exportDokumentowZeSklepuAwaryjny(false);
        }
    }

    //Procedura eksportuje dokumenty zeSklepow dla centrali na modemach
    //Uwagi:
    //  - przy przerwanej poprzedniej sesji uruchamiany jest tryb awaryjny - procedura exportCentrNaModemachDokumentowZeSklepuAwaryjny
    private void exportCentrNaModemachDokumentowZeSklepu() throws Exception{
        //Jesli nie ma przerwanej sesji
        if(locCzasPrzerwanejSesji == null){
            //Zwykły eksport dokumentów
            exportDokumentowZeSklepuZwykly(true);
        }else{
            //Tryb awaryjny eksportu dokumentów
            exportCentrNaModemachDokumentowZeSklepuAwaryjny(true);
        }
    }

    
    //Wysyłanie dokumentów zmienionych po obecnyCzasEksportu
    private void exportDokumentowZeSklepuZwykly(boolean centrNaModemach) throws Exception{
        if(isStopRequested()){
            return;
        }
        
        // The current database time is recorded before the document query, as the start of this
        // export.
        locPoczEksportuDok = locDb.odczytajCzasBiezacy();
        
        // Normal mode selects documents changed after obecnyCzasEksportu. obj[0] is the count and
        // obj[1] is the iterator.
        Object[] obj = locDb.readDokId(obecnyCzasEksportu, null, centrNaModemach, null, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        // obecnyCzasEksportu must be set here, because it is formatted without a null check.
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow wg pola Zmiana > " + obecnyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + ", do wyslania = " + ileDoWyslania.toString() + 
                (locMinDataDok != null ? ", MinDataDok="+locMinDataDok.toString() : "")
            );

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
    }

    
    //Wysyłanie dokumentów w trybie awaryjnym, od ostatniego dokumentu sklepu zapisanego w centrali
    private void exportDokumentowZeSklepuAwaryjny(boolean centrNaModemach) throws Exception{        
        if(isStopRequested()){
            return;
        }

        locPoczEksportuDok = locDb.odczytajCzasBiezacy();

        //odczytamy ostatni DokId sklepu
        Integer lastDokId;
        // Emergency mode restarts from the last DokId of this shop that the head office has
        // stored, limited by the time of the interrupted session.
        lastDokId = locClientService.readLastSklepDokId(locSklep.getNrSeryjny()).getFieldIntegerValue("LastDokId");
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb awaryjny, " + 
                "Zmiana=" + obecnyCzasEksportu.toString() + ", " + 
                "DokId>=" +lastDokId.toString() + " " + 
                "CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString() +
                (locMinDataDok != null ? ", MinDataDok="+locMinDataDok.toString() : "")
            );

        Object obj[] = locDb.readDokId(obecnyCzasEksportu, lastDokId, centrNaModemach, locCzasPrzerwanejSesji, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow tryb awaryjny , do wyslania = " + ileDoWyslania.toString());

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
    }

    //Wysyłanie dokumentów ze sklepów w trybie awaryjnym dla centrali na modemach
    private void exportCentrNaModemachDokumentowZeSklepuAwaryjny(boolean centrNaModemach) throws Exception{        
        if(isStopRequested()){
            return;
        }

        locPoczEksportuDok = locDb.odczytajCzasBiezacy();
                
        //odczytamy najmniejszy z ostatnich DokId wszystkich sklepow
        Integer minDokId = null;
        // Takes the smallest last DokId across all shops so that no shop's documents are missed. A
        // shop may therefore resend documents the head office already has.
        for(int i=0; i<locSklepy.size(); i++){
            Pcm72Sklep sklep = locSklepy.get(i);
            Integer lastDokId;
            lastDokId = locClientService.readLastSklepDokId(sklep.getNrSeryjny()).getFieldIntegerValue("LastDokId");            
            if(minDokId == null){
                minDokId = lastDokId;
            }else{
                if(minDokId.compareTo(lastDokId) > 0){
                    minDokId = lastDokId;
                }
            }
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb awaryjny, " + 
                "Zmiana=" + obecnyCzasEksportu.toString() + ", " + 
                "DokId>=" +minDokId.toString() + ", " + 
                "CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString()
            );
        
        Object obj[] = locDb.readDokId(obecnyCzasEksportu, minDokId, centrNaModemach, locCzasPrzerwanejSesji, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow tryb awaryjny, do wyslania = " + ileDoWyslania.toString());

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
    }
}
