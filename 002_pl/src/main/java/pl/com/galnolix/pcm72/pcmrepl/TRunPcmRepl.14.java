package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private boolean locCentrNaModemachPelnyEksportWykazow = false;
    private Integer locSklepKontrId = null;
    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    private IDateTime locCzasPrzerwanejSesji = null;
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
    private boolean czyPelnyImport = false;
    private HashSet<String> czyPelnySklepImport = new HashSet<String>();
    private String locMsgDesc = "";
    private boolean locBezPowiazanCentralnych = false;
    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList<Pcm72Sklep>();

    private void exportSklepWalutZeSklepu() throws Exception {

        // This method has no stop check inside the loop, so once it starts it sends every currency
        // row.
        if (isStopRequested()) {
            return;
        }

        int i = 0;
        UdrClosableIterator iterator = locDb.readSklepWaluta(getSklepyBrakIdTab());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                locClientService.sendSklepWaluteZeSklepu(udrStruct);

                i++;

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        boolean czySpeedy = false;

        int i = 0;
        // An empty id filter is passed here, unlike the per-shop exports that pass the missing
        // shop ids.
        UdrClosableIterator iterator = locDb.readKasa(czySpeedy, new Integer[0]);
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                locClientService.sendKaseZeSklepu(udrStruct);

                i++;

                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportCentrNaModemachKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        boolean czySpeedy = true;

        int i = 0;
        // The speedy variant filters by the missing warehouse ids and expands each register to
        // every shop.
        UdrClosableIterator iterator = locDb.readKasa(czySpeedy, getMagBrakIdTab());
        try {
            while (iterator.next()) {
                // This iterator row is changed in place: SklepId and MagId are overwritten for
                // each shop before each send, so the send has to use the row before the next
                // shop's values are written.
                TBasicUdrStruct udrStruct = UdrFactory.asBasicUdrStruct(iterator.getCurrentValue());
                for (int j = 0; j < locSklepy.size(); j++) {
                    Pcm72Sklep sklep = locSklepy.get(j);
                    udrStruct.addIntegerValue("SklepId", sklep.getSklepId());
                    udrStruct.addIntegerValue("MagId", sklep.getMagId());

                    locClientService.sendKaseZeSklepu(udrStruct);

                    i++;

                }

                // The stop check comes after all shops of a row have been sent, so a stop never
                // leaves a row sent to only some of the shops.
                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportSklepKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        UdrClosableIterator iterator = locDb.readSklepKasa(getSklepyBrakIdTab());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                locClientService.sendSklepKaseZeSklepu(udrStruct);

                i++;

                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportPanelZeSklepu() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        // A full import reads from the import time and not from the last export time; the same
        // rule is used in every incremental export below.
        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // readPanel returns a pair: index 0 holds the count to send, used only for the log, and
        // index 1 holds the iterator, which the finally block closes.
        Object[] localObjects = locDb.readPanel(locCzas);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie paneli dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());

        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                // Rows are sent in packets of 50; the batch is replaced and not cleared after
                // sending, so the sent table is never changed afterwards.
                if (udrStructTable.getCount() >= 50) {

                    //
                    // wysłanie bieżącego pakietu paneli
                    //
                    locClientService.sendPanelZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                // Tracks the latest Zmiana seen. The value stays local and is dropped on return,
                // so it does not move the stored export time.
                IDateTime lostZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (lostZmiana.compareTo(locCzas) > 0) {
                    locCzas = lostZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " paneli");
                }

                // On a stop request the partial batch of up to 49 rows is dropped unsent, and the
                // final count is not logged; the iterator is still closed by finally.
                if (isStopRequested()) {
                    return;
                }

            }

            // This sends the remainder after the loop, so a total that is not a multiple of 50 is
            // still sent; for example, 120 rows give packets of 50, 50 and 20.
            if (udrStructTable.getCount() > 0) {

                //
                // wysłanie ostatniego pakietu paneli
                //
                locClientService.sendPanelZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano paneli: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportKontrahentowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontrahent(locCzas, locSklepKontrId, locOgraniczenieImportuDoTowCKU);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kontrahentów dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kontrahentów
                    //
                    locClientService.sendKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kontrahentów");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {

                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kontrahentów: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportNrRejZeSklepu() throws Exception {

        if (isStopRequested()) {
            return;
        }

        // Registration numbers are skipped when the export is limited to one shop contractor id.
        if (locSklepKontrId != null) {
            return;
        }

        // This export runs only when the registration number table exists in this database.
        if (!Pcm72NrRej.isExistsTable()) {
            return;
        }

        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;

        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readNrRej(locCzas);

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie nr rej. dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu nr rej.
                    //
                    locClientService.sendNrRejZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " nr rej.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu nr rej.
                //
                locClientService.sendNrRejZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano nr rej.: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportCentrNaModemachKontrahentowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;

        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        // A full list export for modem-connected central sites ignores both the export and the
        // import times and reads from 1800-01-01, which is earlier than any real change.
        if (locCentrNaModemachPelnyEksportWykazow) {
            locCzas = TDateTimeFactory.createDateTime(1800, 1, 1);
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontrahent(locCzas, locSklepKontrId, locOgraniczenieImportuDoTowCKU);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        // The expected count is the number of source rows times the number of shops, because each
        // row is sent once per shop; for example, 120 rows and 3 shops give 360.
        Integer localCount = (Integer) localObjects[0] * locSklepy.size();

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kontrahentów dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localCount.toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                for (int j = 0; j < locSklepy.size(); j++) {
                    Pcm72Sklep sklep = locSklepy.get(j);
                    // Each shop gets its own copy of the row, because the batch keeps references
                    // and the same source row would otherwise carry only the last SklepId.
                    TBasicUdrStruct udrStruct2 = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(udrStruct));
                    udrStruct2.addIntegerValue("SklepId", sklep.getSklepId());
                    udrStructTable.addElement(udrStruct2);

                    if (udrStructTable.getCount() >= 50) {
                        //
                        // wysłanie bieżącego pakietu kontrahentów
                        //
                        locClientService.sendKontrahentaZeSklepu(udrStructTable);
                        udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    }

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kontrahentów");
                    }

                    if (isStopRequested()) {
                        return;
                    }

                }

                // The high-water mark is taken once per source row after all shop copies are
                // queued, but the local value is never stored, so it has no effect outside this
                // method.
                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kontrahentów: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportSklepKontrahentowZeSklepu() throws Exception {
        // The fallback path is taken when an interrupted session time is set or at least one shop
        // (by serial number) is marked for a full import; only with neither does the single bulk
        // query in the regular variant run.
        if ((locCzasPrzerwanejSesji == null) && (czyPelnySklepImport.isEmpty())) {
            exportSklepKontrahentowZeSklepuZwykly();
        } else {
            exportSklepKontrahentowZeSklepuAwaryjny();
        }
    }

    private void exportSklepKontrahentowZeSklepuAwaryjny() throws Exception {

        if (isStopRequested()) {
            return;
        }

        // The base export time stays fixed for every shop; only the per-shop locCzas changes, so
        // each shop is read against the same lower bound on Zmiana.
        IDateTime locBazowyCzasEksportu = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {

            Pcm72Sklep sklep = locSklepy.get(i);

            int j = 0;
            // The interrupted session time takes priority; without one, the base export time is
            // used as the second time bound.
            IDateTime locCzas = locCzasPrzerwanejSesji;
            if (locCzas == null) {
                locCzas = locBazowyCzasEksportu;
            }

            boolean czyCalySklepPelnyImport = false;
            // A global full import overrides the time for every shop and also keeps a shop from
            // counting as a whole-shop full import, even when its serial number is in
            // czyPelnySklepImport.
            if (czyPelnyImport) {
                locCzas = obecnyCzasImportu;
            } else if (czyPelnySklepImport.contains(sklep.getNrSeryjny())) {
                czyCalySklepPelnyImport = true;
            }

            // The last contractor id the receiving side already has for this shop; the read
            // resumes from this id, so records up to it are not sent again.
            Integer locLastSklepKontrId = locClientService.readLastSklepKontrId(sklep.getSklepId())
                    .getFieldIntegerValue("LastKontrId");

            // For a whole-shop full import a missing last id becomes 0 and the time drops to
            // 1800-01-01, so the read covers all of the shop's contractors. In other cases the id
            // may stay null, and Integer.toString in the log line below would then fail on
            // unboxing.
            if (czyCalySklepPelnyImport) {
                if (locLastSklepKontrId == null) {
                    locLastSklepKontrId = 0;
                }
                locCzas = TDateTimeFactory.createDateTime(1800, 1, 1);
            }

            TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            Object[] localObjects = locDb.readSklepKontrahent(locBazowyCzasEksportu, sklep.getSklepId(), locLastSklepKontrId, locCzas,
                    new Integer[]{}, locBezPowiazanCentralnych);

            UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

            // Integer.toString(locLastSklepKontrId) unboxes the value, so it needs a non-null id.
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep"
                    + " kontrahentow dla SklepId = " + Integer.toString(sklep.getSklepId()) + ", Zmiana > " + locBazowyCzasEksportu.toString()
                    + ", SklepKontrId>=" + Integer.toString(locLastSklepKontrId) + ", CzasPrzerwanejSesji=" + locCzas.toString()
                    + ", do wyslania = " + localObjects[0].toString() + ", SklepPelnyImport=" + ((czyCalySklepPelnyImport) ? "tak" : "nie"));

            try {
                while (iterator.next()) {
                    UdrStruct udrStruct = iterator.getCurrentValue();

                    udrStructTable.addElement(udrStruct);

                    if (udrStructTable.getCount() >= 50) {
                        //
                        // wysłanie bieżącego pakietu kontrahentów
                        //
                        locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                        udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    }

                    j++;

                    if (j % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + j + " kontrahentow");
                    }

                    // Returning here also skips the remaining shops, not only the current one.
                    if (isStopRequested()) {
                        return;
                    }

                }

                if (udrStructTable.getCount() > 0) {
                    //
                    // wysłanie ostatniego pakietu kontrahentów
                    //
                    locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep kontrahentow: " + j);

            } finally {
                iterator.close();
            }
        }

    }

    private void exportSklepKontrahentowZeSklepuZwykly() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readSklepKontrahent(locCzas, null, null, null, getSklepyBrakIdTab(), locBezPowiazanCentralnych);

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep kontrahentow dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kontrahentów
                    //
                    locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " kontrahentow");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep kontrahentow: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportSklepNrRejZeSklepuZwykly() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readSklepNrRej(locCzas, null, null, null, getSklepyBrakIdTab());

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep nr rej. dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu nr rej.
                    //
                    locClientService.sendSklepNrRejZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " nr rej.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu nr rej.
                //
                locClientService.sendSklepNrRejZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep nr rej.: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportKontoLojZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }
        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontoLoj(locCzas, locSklepKontrId);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kont loj. dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kont loj.
                    //
                    locClientService.sendKontoLojZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kont loj.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kont loj.
                //
                locClientService.sendKontoLojZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            // Pending loyalty-account links are saved only after all packets have been sent; a
            // stop return skips this call.
            locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kont loj.: " + i);

        } finally {
            iterator.close();
        }
    }

}
