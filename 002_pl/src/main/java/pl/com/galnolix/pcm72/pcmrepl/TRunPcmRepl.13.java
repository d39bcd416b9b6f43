package pl.com.galnolix.pcm72.pcmrepl;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/*
 * Runs the replication import and export steps between the store database
 * and the central client service.
 */
class TRunPcmRepl implements Runnable {
    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;

    private boolean locCentrNaModemachPelnyEksportWykazow = false;

    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    private boolean czyPelnyImport = false;

    private String locUpgradeDir = "";

    private String locMsgDesc = "";

    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList<Pcm72Sklep>();
    private ArrayList<Pcm72Sklep> locSklepyBrak = new ArrayList<Pcm72Sklep>();
    private ArrayList<Integer> locIdSklepowDoPrzywrocenia = new ArrayList<Integer>();

    private void importParagonow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        Integer kasaId = this.locDb.odczytajMinKasaId();
        if (kasaId < 0) {
            locLog.logEvent(Level.INFO, locMsgDesc + "Brak kas w bazie sklepu, import paragonow niemozliwy");
            return;
        }

        IDateTime lastTime = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt paragonów z karta klienta dla Zmiana > " + lastTime.toString());
        ArrayList<UdrStruct> paragony = new ArrayList<UdrStruct>();
        UdrClosableIterator iter = locClientService.readParagonyZreplikowane(lastTime);
        while (iter.next()) {
            paragony.add(iter.getCurrentValue());
        }
        iter.close();
        for (int i = 0; i < paragony.size(); i++) {
            UdrStruct paragon = paragony.get(i);
            int sklepId = UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("SklepId"));
            int sklepDokId = UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("SklepDokId"));
            locLog.logEvent(Level.INFO, locMsgDesc + "Import paragonu, SklepId = " + sklepId + ", SklepDokId = " + sklepDokId);

            try {
                UdrStruct sklepDok = locClientService.readSklepDok(sklepId, sklepDokId);
                Pcm72Paragon parSrv = locDb.zapiszParagonZCentrali(kasaId, sklepDok);

                UdrClosableIterator iterPoz = locClientService.readSklepPozDok(sklepId, sklepDokId);
                while (iterPoz.next()) {
                    UdrStruct sklepPozDok = iterPoz.getCurrentValue();
                    locDb.zapiszPozParZCentrali(parSrv.getParId(), sklepPozDok);

                    if (isStopRequested()) {
                        return;
                    }
                }
                iterPoz.close();
                locDb.zapiszKoniecParZeSklepu(parSrv.getParId(), sklepDok);

            } catch (Throwable ex) {
                locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
                throw new Exception(ex.getMessage(), ex);
            }

            if (isStopRequested()) {
                return;
            }
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + paragony.size() + " paragonow stalych klientow");
    }

    private void importPlikowEdi() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Import plików EDI");

        UdrClosableIterator iter = locClientService.readPlikiEdi();
        ArrayList<UdrStruct> lista = locDb.zapiszPlikiEdi(iter);
        locClientService.deletePlikiEdi(lista);
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plików: " + lista.size());
    }

    private void importPlikowObcych() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Import plikow obcych, maska=" + locDb.getMaskaImportuPlikowObcych() + ", usuwac=" + (locDb.czyUsuwacPlikiObceZSerwera() ? "tak" : "nie"));

        UdrClosableIterator iter = locClientService.readPlikiObce(locDb.getMaskaImportuPlikowObcych());
        ArrayList<UdrStruct> lista = locDb.zapiszPlikiObce(iter);
        if (locDb.czyUsuwacPlikiObceZSerwera()) {
            locClientService.deletePlikiObce(lista);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plikow obcych: " + lista.size());
    }

    private class TUpgradeInfo {

        boolean importOk;
        String fileName;

        public TUpgradeInfo() {
            this.importOk = false;
            this.fileName = "";
        }

        public TUpgradeInfo(boolean importOk, String fileName) {
            this.importOk = importOk;
            this.fileName = fileName;
        }

    }

    private TUpgradeInfo importPlikowUpgradeu(IAppVersion version) throws Exception {
        if (isStopRequested()) {
            return new TUpgradeInfo();
        }
        String fileName = locUpgradeDir + "jpcmrepl.jar";
        {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Import plikow upgradeu, szukana wersja=" + version.toStringFormatted());

        UdrClosableIterator iter = locClientService.readPlikiUpgradeu(version);
        {
            File f = new File(locUpgradeDir);
            if (!f.exists()) {
                throw new ESqlDbException("Lokalny katalog do zapisu plikow upgradeu jest nieprawidlowy: " + locUpgradeDir);
            }
        }
        ArrayList<File> lista = UdrFactory.iterator2FileList(locUpgradeDir, iter);
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plikow upgradeu: " + lista.size());
        
        {
            File f = new File(fileName);
            if( !f.exists() ) {
                locLog.logEvent(Level.SEVERE, locMsgDesc + "Plik jpcmrepl nie istnieje: "+fileName);
                return new TUpgradeInfo();
            }
        }
        
        int[] verField = DynaVerCheck.getAnyVersion("file", fileName);
        IAppVersion fVersion = TAppVersionFactory.createAppVersion(verField[0],verField[1],verField[2],verField[3]);
        if( fVersion.compareTo(version)!= 0 ) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Plik jpcmrepl jest w innej wersji niz wymagana, wymagana: "+version.toStringFormatted()+", istnieje: "+fVersion.toStringFormatted());
            return new TUpgradeInfo();
        }
        return new TUpgradeInfo(true, fileName);
    }

    private void exportMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readMagazyn(false, new Integer[0]);
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                locClientService.sendMagazynZeSklepu(magazyn);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readMagazyn(true, getMagBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                if( magazyn.hasField("SklepId") && magazyn.getFieldObjectValue("SklepId")!=null ) {
                    locClientService.sendMagazynZeSklepu(magazyn);
                }

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }    

    private void exportOplataZeSklepu() throws Exception {
        if( !Pcm72Oplata.isExistsTable() ) {
            return;
        }
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport oplat dla Zmiana > " + lastTime.toString());
        UdrClosableIterator iter = locDb.readOplata(lastTime);
        try {
            while (iter.next()) {
                UdrStruct oplata = iter.getCurrentValue();
                locClientService.sendOplataZeSklepu(oplata);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano oplat: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private Integer[] getSklepyBrakIdTab() {
        Integer tab[]=new Integer[locSklepyBrak.size()];
        for(int i=0; i<locSklepyBrak.size(); i++) {
            tab[i]=locSklepyBrak.get(i).getSklepId();
        }
        return tab;
    }
    
    private Integer[] getMagBrakIdTab() {
        Integer tab[]=new Integer[locSklepyBrak.size()];
        for(int i=0; i<locSklepyBrak.size(); i++) {
            tab[i]=locSklepyBrak.get(i).getMagId();
        }
        return tab;
    }

    private void exportSklepowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locSklepy.clear();
        locSklepyBrak.clear();
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklep();
        try {
            while (iter.next()) {
                UdrStruct sklep = iter.getCurrentValue();
                Pcm72Sklep sk=new Pcm72Sklep(sklep);
                UdrStruct sklepOdp = locClientService.sendSklepZeSklepu(sklep);
                if( sklepOdp.hasField("CentrSklepId") && sklepOdp.getFieldObjectValue("CentrSklepId") != null ) {
                    locSklepy.add(sk);
                } else {
                    locSklepyBrak.add(sk);
                    locLog.logEvent(Level.INFO, locMsgDesc + "Sklepu "+sk.getNrSeryjny()+" nie ma w centrali");
                }
                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklepow: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private int exportCentrNaModemachSklepowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return 0;
        }
        locSklepy.clear();
        locIdSklepowDoPrzywrocenia.clear();
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklep();
        try {
            while (iter.next()) {
                UdrStruct sklep = iter.getCurrentValue();
                Pcm72Sklep sk=new Pcm72Sklep(sklep);
                if( sk.getMagId()!=null && sk.getRola()!=null && (sk.getRola()==0 || sk.getRola()==1)) {
                    UdrStruct sklepOdp = locClientService.sendSklepZeSklepu(sklep);
                    if( sklepOdp.hasField("CentrSklepId") && sklepOdp.getFieldObjectValue("CentrSklepId") != null ) {
                        locSklepy.add(sk);
                        locIdSklepowDoPrzywrocenia.add(sklepOdp.getFieldIntegerValue("CentrSklepId"));
                        
                        if( sklepOdp.hasField("CzyIstniejeSklepTowar") && (!sklepOdp.getFieldBooleanValue("CzyIstniejeSklepTowar")) ) {
                            locCentrNaModemachPelnyEksportWykazow = true;
                        }
                        
                    } else {
                        locSklepyBrak.add(sk);
                        locLog.logEvent(Level.INFO, locMsgDesc + "Sklepu "+sk.getNrSeryjny()+" nie ma w centrali");
                    }
                    cnt++;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklepow: " + cnt);
            return cnt;

        } finally {
            iter.close();
        }
    }
    
    private void wczytajCentrNaModemachListeSklepowDoPrzywrocenia() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locSklepy.clear();
        locIdSklepowDoPrzywrocenia.clear();
        try {
            UdrStruct dane = locDb.czytajDaneSklepu();
            if( !dane.hasField("NrSeryjny") ) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Brak numeru seryjnego w danych sklepu");
                return;
            }
            String nrSer = dane.getFieldStringValue("NrSeryjny");
            UdrStruct sklepyCentr = locClientService.readSklepyCentrNaModemach(nrSer);
            UdrTable sklepy = sklepyCentr.getFieldTableValue("Sklepy");
            for(int i = 0; i<sklepy.getCount(); i++ ) {
                UdrStruct wersja = (UdrStruct)sklepy.getValue(i);
                UdrStruct sklep = wersja.getFieldStructValue("Sklep");
                Integer sklepId = UdrFactory.getKeyIdAsInt(sklep.getFieldObjectValue("SklepId"));
                
                locIdSklepowDoPrzywrocenia.add(sklepId);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wczytano sklepow do przywrocenia: " + locIdSklepowDoPrzywrocenia.size());

        } catch (Throwable ex) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
        } 
    }
    
    private void importCentrNaModemachSklepowZCentrali() throws Exception {
        if (isStopRequested()) {
            return;
        }
        try {
            UdrStruct dane = locDb.czytajDaneSklepu();
            if( !dane.hasField("NrSeryjny") ) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Brak numeru seryjnego w danych sklepu");
                return;
            }
            String nrSer = dane.getFieldStringValue("NrSeryjny");
            UdrStruct sklepyCentr = locClientService.readSklepyCentrNaModemach(nrSer);
            UdrTable sklepy = sklepyCentr.getFieldTableValue("Sklepy");
            for(int i = 0; i<sklepy.getCount(); i++ ) {
                UdrStruct wersja = (UdrStruct)sklepy.getValue(i);
                locDb.zapiszSklepPrzywracanie(wersja);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Przywrocono sklepow: " + sklepy.getCount());
            
        } catch (Throwable ex) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
        } 
    }
    
    private void exportSklepMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklepMagazyn(getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                locClientService.sendSklepMagazynZeSklepu(magazyn);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readUzytkownik(lastTime);
        try {
            while (iter.next()) {
                UdrStruct uzytkownik = iter.getCurrentValue();
                locClientService.sendUzytkownikaZeSklepu(uzytkownik);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano użytkowników: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        if( locCentrNaModemachPelnyEksportWykazow ) {
            lastTime = TDateTimeFactory.createDateTime(1800,1,1);
        }
        UdrClosableIterator iter = locDb.readUzytkownik(lastTime);
        try {
            while (iter.next()) {
                TBasicUdrStruct uzytkownik = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    uzytkownik.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendUzytkownikaZeSklepu(uzytkownik);

                    cnt++;
                    if( isStopRequested() ) {
                        return;
                    }
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano użytkowników: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportSklepUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readSklepUzytkownik(lastTime, getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct uzytkownik = iter.getCurrentValue();
                locClientService.sendSklepUzytkownikaZeSklepu(uzytkownik);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano uzytkownikow: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readRola(lastTime);
        try {
            while (iter.next()) {
                UdrStruct rola = iter.getCurrentValue();
                locClientService.sendRolaZeSklepu(rola);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rol: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readRola(lastTime);
        try {
            while (iter.next()) {
                TBasicUdrStruct rola = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    rola.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendRolaZeSklepu(rola);

                    cnt++;
                    if( isStopRequested() ) {
                        return;
                    }
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rola: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportSklepRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readSklepRola(lastTime, getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct rola = iter.getCurrentValue();
                locClientService.sendSklepRolaZeSklepu(rola);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rola: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportWalutZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readWaluta();
        try {
            while (iter.next()) {
                UdrStruct waluta = iter.getCurrentValue();
                locClientService.sendWaluteZeSklepu(waluta);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachWalutZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readWaluta();
        try {
            while (iter.next()) {
                TBasicUdrStruct waluta = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    waluta.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendWaluteZeSklepu(waluta);

                    cnt++;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + cnt);

        } finally {
            iter.close();
        }
    }

}
