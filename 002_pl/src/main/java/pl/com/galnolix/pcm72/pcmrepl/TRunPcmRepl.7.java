package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72DzienRozl;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {
    
    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private String locMsgDesc = "";
    private ArrayList<Integer> locIdSklepowDoPrzywrocenia = new ArrayList<>();

    /**
     * Restores Zaleznosc rows for every shop in locIdSklepowDoPrzywrocenia, paging by SklepDokId.
     * A stop request returns quietly without the closing log line, so a partial import looks like
     * a normal return to the caller.
     */
    private void importCentrNaModemachSklepZaleznosc() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        // The SklepDokId cursor is declared outside the shop loop, so a new shop's first request
        // starts from the last key reached for the previous shop.
        Integer locSklepDokId = 0;

        UdrStruct locData;
        UdrTable locZaleznosc;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie Rozlicza");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {                        
                        // Keyset paging: each request passes the key of the last row already
                        // saved, and the service reports the final page through CzyOstatnia.
                        locData = locClientService.readSklepZaleznosc(locSklepId, locSklepDokId);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locZaleznosc = locData.getFieldTableValue("Zaleznosc");
                        locDb.zapiszZaleznoscPrzywracanie(locZaleznosc);
                        V = V + locZaleznosc.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, 
                                    locMsgDesc 
                                    + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " Zaleznosc");
                        }
                        // An empty page leaves the cursor unchanged. The loop then ends only if
                        // that same response had CzyOstatnia set.
                        if (locZaleznosc.getCount() > 0) {
                            locSklepDokId = UdrFactory.getKeyIdAsInt(((UdrStruct) locZaleznosc.getValue(locZaleznosc.getCount() - 1)).getFieldObjectValue("SklepDokId"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }    
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania Zaleznosc, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepZaleznosc] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Restores PrtMag for all shops in one pass (shop id -1), paging on the composite key
     * SklepTowId plus PMId taken from the last row of each page.
     */
    private void importSklepPrtMag(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;

        UdrStruct locData;
        UdrTable locPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie PrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepPrtMag(-1, locSklepTowId, locPmId);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locPrtMag = locData.getFieldTableValue("PrtMag");
                    // The save method receives the inverted flag: Overwrite=true passes false, and
                    // Overwrite=false passes true.
                    locDb.zapiszPrtMagPrzywracanie(locPrtMag, !Overwrite);
                    V = V + locPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " PrtMag");
                    }
                    if (locPrtMag.getCount() > 0) {
                        // Both key parts come from the same last row, because the next page is
                        // positioned after that exact pair.
                        locData = (UdrStruct) locPrtMag.getValue(locPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania PrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepPrtMag. The SklepTowId/PMId cursor is not reset between
     * shops, so it carries on from the previous shop's last key.
     */
    private void importCentrNaModemachSklepPrtMag(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;

        UdrStruct locData;
        UdrTable locPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie PrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        locData = locClientService.readSklepPrtMag(locSklepId, locSklepTowId, locPmId);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locPrtMag = locData.getFieldTableValue("PrtMag");
                        locDb.zapiszPrtMagPrzywracanie(locPrtMag, !Overwrite);
                        V = V + locPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " PrtMag");
                        }
                        if (locPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locPrtMag.getValue(locPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania PrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Restores SzczegPrtMag for all shops (shop id -1), paging on the three-part key SklepTowId,
     * PMId and TypDanych.
     */
    private void importSklepSzczegPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locTypDanych = 0;

        UdrStruct locData;
        UdrTable locSzczegPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie SzczegPrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepSzczegPrtMag(-1, locSklepTowId, locPmId, locTypDanych);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locSzczegPrtMag = locData.getFieldTableValue("SzczegPrtMag");
                    locDb.zapiszSzczegPrtMagPrzywracanie(locSzczegPrtMag);
                    V = V + locSzczegPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " SzczegPrtMag");
                    }
                    // All three cursor fields must be updated together from the last row. Updating
                    // only some of them would re-request rows that were already saved or skip
                    // rows.
                    if (locSzczegPrtMag.getCount() > 0) {
                        locData = (UdrStruct) locSzczegPrtMag.getValue(locSzczegPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        locTypDanych = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("TypDanych"));
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania SzczegPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepSzczegPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepSzczegPrtMag. The three-part cursor is shared across shops
     * and is never reset to 0 when the next shop starts.
     */
    private void importCentrNaModemachSklepSzczegPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locTypDanych = 0;

        UdrStruct locData;
        UdrTable locSzczegPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie SzczegPrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {                        
                        locData = locClientService.readSklepSzczegPrtMag(locSklepId, locSklepTowId, locPmId, locTypDanych);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locSzczegPrtMag = locData.getFieldTableValue("SzczegPrtMag");
                        locDb.zapiszSzczegPrtMagPrzywracanie(locSzczegPrtMag);
                        V = V + locSzczegPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, 
                                    locMsgDesc
                                    + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")"+" Odtworzono " + V + " SzczegPrtMag");
                        }
                        if (locSzczegPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locSzczegPrtMag.getValue(locSzczegPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            locTypDanych = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("TypDanych"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania SzczegPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepSzczegPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Restores RozPrtMag for all shops (shop id -1), paging on the five-part key SklepTowId, PMId,
     * Znaczenie, SklepDokId and Kolejnosc.
     */
    private void importSklepRozPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locZnaczenie = 0;
        Integer locSklepDokId = 0;
        Integer locKolejnosc = 0;

        UdrStruct locData;
        UdrTable locRozPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie RozPrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepRozPrtMag(-1, locSklepTowId, locPmId, locZnaczenie, locSklepDokId, locKolejnosc);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locRozPrtMag = locData.getFieldTableValue("RozPrtMag");
                    locDb.zapiszRozPrtMagPrzywracanie(locRozPrtMag);
                    V = V + locRozPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " RozPrtMag");
                    }
                    if (locRozPrtMag.getCount() > 0) {
                        locData = (UdrStruct) locRozPrtMag.getValue(locRozPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        // Znaczenie and Kolejnosc are read as plain integers, while the other key
                        // parts go through getKeyIdAsInt, matching how each field is stored in the
                        // row.
                        locZnaczenie = locData.getFieldIntegerValue("Znaczenie");
                        locSklepDokId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepDokId"));
                        locKolejnosc = locData.getFieldIntegerValue("Kolejnosc");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania RozPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importRozPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepRozPrtMag. The five-part cursor keeps its values from one
     * shop to the next.
     */
    private void importCentrNaModemachSklepRozPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locZnaczenie = 0;
        Integer locSklepDokId = 0;
        Integer locKolejnosc = 0;

        UdrStruct locData;
        UdrTable locRozPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie RozPrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        locData = locClientService.readSklepRozPrtMag(locSklepId, locSklepTowId, locPmId, locZnaczenie, locSklepDokId,
                                locKolejnosc);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locRozPrtMag = locData.getFieldTableValue("RozPrtMag");
                        locDb.zapiszRozPrtMagPrzywracanie(locRozPrtMag);
                        V = V + locRozPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " RozPrtMag");
                        }
                        if (locRozPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locRozPrtMag.getValue(locRozPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            locZnaczenie = locData.getFieldIntegerValue("Znaczenie");
                            locSklepDokId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepDokId"));
                            locKolejnosc = locData.getFieldIntegerValue("Kolejnosc");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania RozPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importRozPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }    

    /**
     * Restores settlement days (DzienRozl) and, for each day, its stock rows (StanPrtMag), all
     * shops at once (shop id -1). A day is saved before its stock, and the stock request uses the
     * saved day's date.
     */
    private void importSklepDzienRozl(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        // The restore resumes from the latest settlement day already in the local database.
        // Overwrite, or an empty table, restarts it from 1800-01-01 so that every day is read
        // again.
        IDateTime locDzien = locDb.odczytajMaxDzienRozl();

        if (locDzien == null || Overwrite) {
            locDzien = TDateTimeFactory.createDateTime(1800, 1, 1);
        }

        UdrStruct locData;
        UdrTable locDzienRozl;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie DzienRozl");
        try {
            try {
                do {
                    locData = locClientService.readSklepDzienRozl(-1, locDzien);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locDzienRozl = locData.getFieldTableValue("DzienRozl");
                    for (int I = 0; I < locDzienRozl.getCount(); I++) {
                        locData = (UdrStruct) locDzienRozl.getValue(I);
                        // locDzien is moved to each saved day, so the next page request continues
                        // after the last day actually stored, not after the last day received.
                        Pcm72DzienRozl locZapDzienRozl = locDb.zapiszDzienRozlPrzywracanie(locData);
                        locDzien = locZapDzienRozl.getDzien();
                        //Teraz weź stan magazynów
                        int locK = 0;
                        Integer locSklepTowId = 0;
                        Integer locPmId = 0;
                        boolean locCzyOstatniaStanPrtMag;
                        do {
                            locData = locClientService.readSklepStanPrtMag(-1, locZapDzienRozl.getDzien(), locSklepTowId, locPmId);
                            locCzyOstatniaStanPrtMag = locData.getFieldBooleanValue("CzyOstatnia");
                            UdrTable locStanPrtMag = locData.getFieldTableValue("StanPrtMag");
                            locDb.zapiszStanPrtMagPrzywracanie(locStanPrtMag);
                            if (locStanPrtMag.getCount() > 0) {
                                locData = (UdrStruct) locStanPrtMag.getValue(locStanPrtMag.getCount() - 1);
                                locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                                locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            }
                            locK += locStanPrtMag.getCount();
                            // Progress is logged only when the running total lands exactly on a
                            // multiple of 1000. With pages of 300 rows, the first message appears
                            // at 3000 rows.
                            if (locK % 1000 == 0) {
                                locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + locK + " StanPrtMag");
                            }
                            // The stop check inside the stock loop can return after a day has been
                            // saved but only part of its stock has been.
                            if (isStopRequested()) {
                                return;
                            }
                        } while (!locCzyOstatniaStanPrtMag);
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Dzien=" + locZapDzienRozl.getDzien().toStringFormatted("yyyy.MM.dd") 
                                + " StanPrtMag, zaimportowano: " + locK);
                        // V counts days here, not stock rows, so its log step is 500 days.
                        V = V + 1;
                        if (V % 500 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " DzienRozl");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania DzienRozl, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepDzienRozl] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Multi-shop variant of importSklepDzienRozl. The start day is read once, before the shop
     * loop, and locDzien carries on from the last day of one shop into the next shop's requests.
     */
    private void importCentrNaModemachSklepDzienRozl(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        IDateTime locDzien = locDb.odczytajMaxDzienRozl();

        if (locDzien == null || Overwrite) {
            locDzien = TDateTimeFactory.createDateTime(1800, 1, 1);
        }
                
        UdrStruct locData;
        UdrTable locDzienRozl;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie DzienRozl");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        // Each shop's pages are requested from the current locDzien. Only
                        // CzyOstatnia from the service ends the paging for that shop.
                        locData = locClientService.readSklepDzienRozl(locSklepId, locDzien);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locDzienRozl = locData.getFieldTableValue("DzienRozl");
                        for (int J = 0; J < locDzienRozl.getCount(); J++) {
                            locData = (UdrStruct) locDzienRozl.getValue(J);
                            Pcm72DzienRozl locZapDzienRozl = locDb.zapiszDzienRozlPrzywracanie(locData);
                            locDzien = locZapDzienRozl.getDzien();
                            //Teraz weź stan magazynów
                            int locK = 0;
                            Integer locSklepTowId = 0;
                            Integer locPmId = 0;
                            boolean locCzyOstatniaStanPrtMag;
                            do {
                                // Stock is requested for this shop and the day as saved, not for
                                // the raw value in the response row.
                                locData = locClientService.readSklepStanPrtMag(locSklepId, locZapDzienRozl.getDzien(), locSklepTowId, locPmId);
                                locCzyOstatniaStanPrtMag = locData.getFieldBooleanValue("CzyOstatnia");
                                UdrTable locStanPrtMag = locData.getFieldTableValue("StanPrtMag");
                                locDb.zapiszStanPrtMagPrzywracanie(locStanPrtMag);
                                if (locStanPrtMag.getCount() > 0) {
                                    locData = (UdrStruct) locStanPrtMag.getValue(locStanPrtMag.getCount() - 1);
                                    locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                                    locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                                }
                                locK += locStanPrtMag.getCount();
                                if (locK % 1000 == 0) {
                                    locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+ "Odtworzono " + locK + " StanPrtMag");
                                }
                                if (isStopRequested()) {
                                    return;
                                }
                            } while (!locCzyOstatniaStanPrtMag);
                            // The per-day summary names the shop by its position in the list,
                            // 1-based, and not by its id.
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")" +
                                "  Dzien=" + locZapDzienRozl.getDzien().toStringFormatted("yyyy.MM.dd") 
                                    + " StanPrtMag, zaimportowano: " + locK);
                            V = V + 1;
                            if (V % 500 == 0) {
                                locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " DzienRozl");
                            }
                            if (isStopRequested()) {
                                return;
                            }
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania DzienRozl, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepDzienRozl] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Returns the earliest of the three stored replication times for HarmWpisImport,
     * KontrahentImport and TowarImport, ignoring any that are null or fall in year 1800. Returns
     * null when none of the three is usable. For example, with Harm=2020-05-01, Kontr in year 1800
     * and Tow=2020-03-10, the result is 2020-03-10.
     */
    private IDateTime odczytajStaryCzasImportu() {
        IDateTime locHarmCzasOstRep = null;
        IDateTime locKontrCzasOstRep = null;
        IDateTime locTowCzasOstRep = null;
        
        IDateTime locCzasOstRep = null;
                
        locHarmCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.HarmWpisImport);
        // Year 1800 is the same start value the import methods use for "no date", so it counts as
        // unset here and cannot win the minimum.
        if (locHarmCzasOstRep != null && locHarmCzasOstRep.getYear()==1800)
            locHarmCzasOstRep = null;
        locKontrCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
        if (locKontrCzasOstRep!=null && locKontrCzasOstRep.getYear()==1800) 
            locKontrCzasOstRep = null;
        locTowCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarImport);
        if (locTowCzasOstRep!=null && locTowCzasOstRep.getYear()==1800) 
            locTowCzasOstRep = null;
                
        // The minimum is built step by step: the first usable value is taken as is, and each later
        // one replaces it only when it is strictly earlier.
        if (locHarmCzasOstRep != null) {
            locCzasOstRep = locHarmCzasOstRep;
        }    
        if (locCzasOstRep == null) {
            locCzasOstRep = locKontrCzasOstRep;
        } else {
            if (locKontrCzasOstRep != null && locKontrCzasOstRep.compareTo(locCzasOstRep)<0) {
                locCzasOstRep = locKontrCzasOstRep;
            }    
        }
        if (locCzasOstRep == null) {
            locCzasOstRep = locTowCzasOstRep;
        } else {
            if (locTowCzasOstRep != null && locTowCzasOstRep.compareTo(locCzasOstRep)<0) {
                locCzasOstRep = locTowCzasOstRep;
            }    
        }
        
        return locCzasOstRep;
    }       
}
