package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Runnable that exports data from the shop to the central in batches of 50 records. Each export
 * method checks isStopRequested() before starting and after every record.
 */
class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;

    private boolean locEksportAsortBazowych = false;
    private boolean locCentrNaModemachPelnyEksportWykazow = false; 

    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    private IDateTime locCzasPrzerwanejSesji = null;
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
    private boolean czyPelnyImport = false;
    private HashSet<String> czyPelnySklepImport = new HashSet<String>();
    private String locMsgDesc = "";
    private boolean locBezPowiazanCentralnych = false;

    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList<Pcm72Sklep>();

    private void exportTowarowZeSklepuPelneDane() throws Exception {
        if (isStopRequested()) return;
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        int lCount = 0;

        // During a full import the change-time threshold is the import time instead of the last
        // export time. Every export method here applies the same rule.
        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // lRes[0] holds the number of rows to send and lRes[1] holds an open UdrClosableIterator,
        // which must be closed in the finally block.
        Object[] lRes = locDb.readTowarPelneDane(lCzasEksportu, locOgraniczenieImportuDoTowCKU, false, locEksportAsortBazowych, false);
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (pełne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                // A batch is sent as soon as it reaches 50 records, and a fresh table is started
                // so that records already sent are not sent again.
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                // Progress is logged every 500 records, so long exports show activity without
                // logging each row.
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                // Returning here skips the final partial batch (up to 49 records) and the
                // pending-links send. The finally block still closes the iterator.
                if (isStopRequested()) return;
            }
            // This sends the remainder left after the last full batch of 50. It is skipped when
            // the count is an exact multiple of 50 or nothing was read.
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            // Pending package links are sent only after all item batches, and only when the loop
            // ran to completion.
            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            // The iterator is closed on normal end, on a stop request and on an exception thrown
            // by a send call.
            lIt.close();
        }
    }

    // Eksport pelnych danych towarow dla centrali na modemach: kazdy towar wysylany jest osobno
    // dla kazdego sklepu, ze stanami (Istw) tylko z magazynu danego sklepu.
    private void exportCentrNaModemachTowarowZeSklepuPelneDane() throws Exception {
        if (isStopRequested()) return;
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;
        if (locCentrNaModemachPelnyEksportWykazow)
            lCzasEksportu = TDateTimeFactory.createDateTime(1800, 1, 1); // aby wysłać komplet danych

        Object[] lRes = locDb.readTowarPelneDane(lCzasEksportu, locOgraniczenieImportuDoTowCKU, true, false, true);

        // kazdy towar wysylany jest raz na sklep
        Integer lCountToSend = ((Integer) lRes[0]).intValue() * locSklepy.size();

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (pełne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lCountToSend.toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            UdrTable lIstw;
            TBasicUdrStruct lStruct;
            UdrTable lNewIstw;
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {

                UdrStruct lUdr = lIt.getCurrentValue();

                for (int i = 0; i < locSklepy.size(); i++) {

                    Pcm72Sklep lSk = locSklepy.get(i);
                    // The record is duplicated for each shop. The SklepId and the filtered Istw
                    // added below then go into a separate copy and never into the iterator's
                    // current record, which the next shop in the loop reuses.
                    lStruct = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(lUdr));
                    // dodajemy SklepId, tak aby centrala wiedziała, z jakiego sklepu pochodzi rekord
                    lStruct.addIntegerValue("SklepId", lSk.getSklepId());

                    // wstawiamy stany tylko z magazynu sklepu
                    lIstw = lStruct.getFieldTableValue("Istw");
                    lNewIstw = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    for (int j = 0; j < lIstw.getCount(); j++) {
                        // Only the first Istw entry whose MagId equals the shop's MagId is kept.
                        // If none matches, the shop's record is sent with an empty Istw table.
                        if (new Pcm72Istw((UdrStruct) lIstw.getValue(j)).getMagId().equals(lSk.getMagId())) {
                            lNewIstw.addElement((UdrStruct) lIstw.getValue(j));
                            break; // bierzemy tylko pierwszy pasujacy magazyn
                        }
                    }
                    lStruct.addTableValue("Istw", lNewIstw);

                    lTable.addElement(lStruct); 
                    if (lTable.getCount() >= 50) {
                        locClientService.sendTowarZeSklepuPelneDane(lTable);
                        lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    // In this path the counter counts per-shop records, not distinct items, so it
                    // matches lCountToSend rather than lRes[0].
                    lCount++;
                    if (lCount % 500 == 0)
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                    if (isStopRequested()) return;
                }

            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    // Po przerwanej sesji lub przy pelnym imporcie wybranych sklepow eksport idzie osobno dla kazdego sklepu.
    private void exportSklepTowarowZeSklepuPelneDane() throws Exception {
        // Per-shop export is used only when there is an interrupted session or some shops need a
        // full import. Otherwise a single query covers every shop.
        if ((locCzasPrzerwanejSesji == null) && czyPelnySklepImport.isEmpty())
            exportSklepTowarowZeSklepuPelneDaneZwykly();
        else
            exportSklepTowarowZeSklepuPelneDaneAwaryjny();
    }

    private void exportSklepTowarowZeSklepuPelneDaneZwykly() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readSklepTowarPelneDane( lCzasEksportu
            , null
            , null
            , null
            , getSklepyBrakIdTab()
            , locBezPowiazanCentralnych
        );

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarow sklepowych (pelne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarow sklepowych");
                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarow sklepowych: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportSklepTowarowZeSklepuPelneDaneAwaryjny() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        IDateTime lCzasEksportu = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {
            Pcm72Sklep lSk = locSklepy.get(i);

            // Time precedence for a shop: the interrupted-session time if one is set, otherwise
            // the current export time. A full import overrides both with the import time.
            IDateTime lCzasEksportuLoc = locCzasPrzerwanejSesji!=null?locCzasPrzerwanejSesji:lCzasEksportu;
            boolean lCzyEksportSklepuPeleny = false;

            if (czyPelnyImport) {
                lCzasEksportuLoc = obecnyCzasImportu;
            } else if (czyPelnySklepImport.contains(lSk.getNrSeryjny())) {
                lCzyEksportSklepuPeleny = true;
            }

            // ostatni SklepTowId danego sklepu odczytany z centrali
            Integer lMinSkTowId = locClientService.readLastSklepTowId(lSk.getSklepId()).getFieldIntegerValue("LastTowId");

            if (lCzyEksportSklepuPeleny) {
                if (lMinSkTowId == null)
                    lMinSkTowId = 0;
                // For a full shop export the session-time limit is pushed back to 1800-01-01, so
                // only the SklepTowId bound restricts the rows.
                lCzasEksportuLoc = TDateTimeFactory.createDateTime(1800, 1, 1);
            }

            // Here the shop is selected by SklepId and an empty exclusion array is passed. The
            // regular path instead passes getSklepyBrakIdTab() with no SklepId.
            Object[] lRes = locDb.readSklepTowarPelneDane(lCzasEksportu, lSk.getSklepId(), lMinSkTowId, lCzasEksportuLoc, new Integer[]{}, locBezPowiazanCentralnych);

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Eksport towarow sklepowych (pelne dane) dla SklepId = " + Integer.toString(lSk.getSklepId())
                + ", Zmiana > " + lCzasEksportu.toString()
                + ", SklepTowId>=" + Integer.toString(lMinSkTowId)
                + ", CzasPrzerwanejSesji="+lCzasEksportuLoc.toString()
                + ", do wyslania = " + lRes[0].toString()
                + ", SklepPelnyImport=" + ((lCzyEksportSklepuPeleny)?"tak":"nie")
            );

            int lLoc = 0;

            lIt = (UdrClosableIterator) lRes[1];
            try {
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                while (lIt.next()) {
                    lTable.addElement(lIt.getCurrentValue());
                    if (lTable.getCount() >= 50) {
                        locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                        lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                    lLoc++;
                    if (lLoc % 500 == 0)
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lLoc + " towarow sklepowych");
                    // A stop request returns from the whole method. The remaining shops are
                    // skipped, and the current partial batch and
                    // sendZaleglePowiazaniaOpakowanZeSklepu are not sent. The finally block still
                    // closes the iterator.
                    if (isStopRequested()) return;
                }
                if (lTable.getCount() > 0) {
                    locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
                locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarow sklepowych: " + lLoc);

            } finally {
                // The iterator is closed per shop, so each shop's query is released before the
                // next shop's one is opened.
                lIt.close();
            }

        }
    }

    private void exportTowarowZeSklepuTylkoIstw() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // This query returns stock rows, so counts and logs here are in records, not items.
        Object[] lRes = locDb.readTowarTylkoIstw(lCzasEksportu, locOgraniczenieImportuDoTowCKU);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (tylko Istw) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString() + " rekordów");
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuTylkoIstw(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " rekordów");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuTylkoIstw(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano rekordów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportTowarowZeSklepuTylkoCeny() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readTowarTylkoCeny(lCzasEksportu, locOgraniczenieImportuDoTowCKU);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (tylko ceny) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuTylkoCeny(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuTylkoCeny(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportGrupaAkcyzowaZeSklepu() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readGrupaAkcyzowa(lCzasEksportu);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport grup akcyzowych dla Zmiana > " + lCzasEksportu.toString() + ", do wyslania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendGrupaAkcyzowaZeSklepu(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " grup");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendGrupaAkcyzowaZeSklepu(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano grup: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportSklepGrupaAkcyzowaZeSklepu() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // getSklepyBrakIdTab() is passed the same way as in the regular shop-item export.
        Object[] lRes = locDb.readSklepGrupaAkcyzowa(lCzasEksportu, getSklepyBrakIdTab());

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport grup akcyzowych ze sklepu dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendSklepGrupaAkcyzowaZeSklepu(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " grup akcyzowych");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendSklepGrupaAkcyzowaZeSklepu(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano grup akcyzowych ze sklepu: " + lCount);

        } finally {
            lIt.close();
        }
    }

}
