package pl.com.galnolix.pcm72.pcmrepl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepPanel;
import pl.com.galnolix.pcm72db.Pcm72SklepPanelParam;
import pl.com.galnolix.pcm72db.Pcm72SklepPowiazanieUz;
import pl.com.galnolix.pcm72db.Pcm72SklepUprawnienie;
import pl.com.galnolix.pcm72db.Pcm72SklepUzytkownik;
import pl.com.galnolix.pcm72db.Pcm72SklepZasob;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {

    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;
    private String locNrSeryjny = "";

    //------------------------------------------------------------------
    public void zapiszSklepUzytkownikaZeSklepu(UdrStruct struct) throws Exception {
    //------------------------------------------------------------------
        Pcm72SklepUzytkownik rec = new Pcm72SklepUzytkownik(struct);
        // The shop id in the message is the shop's own id; it is mapped to the local shop, and
        // every row below is stored under the local id.
        Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
        rec.setSklepId(sklep.getSklepId());
        // The user id is cleared before storing, so store must work from the shop's own user id.
        rec.setUzId(null);
        ISqlDbResource con = locDb.getSingleResource();
        try {
            HashMap<Integer, Pcm72SklepUprawnienie> locSkpkUprLast = Pcm72SklepUprawnienie.wczytajUprawnienia(con,
                    sklep.getSklepId(), rec.getSklepUzId(), false);
            HashMap<String, Pcm72SklepPowiazanieUz> locSkpkPowLast = Pcm72SklepPowiazanieUz.wczytajPowiazania(con,
                    sklep.getSklepId(), rec.getSklepUzId(), false);
            HashMap<String, Pcm72SklepZasob> locSklepZasoby = new HashMap<String, Pcm72SklepZasob>();
            if (Pcm72SklepZasob.isExistsTable()) {
                locSklepZasoby = Pcm72SklepZasob.wczytajZasoby(con, sklep.getSklepId(), rec.getSklepUzId(), 1067, false);
            }

            // The previous permissions, links and resources are read before the transaction
            // starts, so each map is a snapshot of the stored state that the loops below cut down
            // to the rows the shop no longer sends.
            con.startTransaction();
            rec.store(true, con, false);

            UdrTable tabUpr = struct.getFieldTableValue("SklepUprawnienie");

            for (int i=0; i < tabUpr.getCount(); i++) {
                UdrStruct strucUpr = (UdrStruct)tabUpr.getValue(i);
                Pcm72SklepUprawnienie recUpr = new Pcm72SklepUprawnienie(strucUpr);
                recUpr.setSklepId(rec.getSklepId());
                recUpr.store(true, con, false);
                // Every permission type the shop sends is taken out of the snapshot, so after the
                // loop only the types missing from the message remain, and those are deleted.
                locSkpkUprLast.remove(recUpr.getRodzaj());
            }
            // usuń pozostawione uprawnienia
            Iterator<Integer> iterUpr = locSkpkUprLast.keySet().iterator();
            while (iterUpr.hasNext()) {
                Pcm72SklepUprawnienie.usunUprawnienie(con, rec.getSklepId(), rec.getSklepUzId(), iterUpr.next() , false);
            }

            UdrTable tabPow = struct.getFieldTableValue("SklepPowiazanieUz");
            for (int i=0; i < tabPow.getCount(); i++) {
                UdrStruct strucPow = (UdrStruct)tabPow.getValue(i);
                Pcm72SklepPowiazanieUz recPow = new Pcm72SklepPowiazanieUz(strucPow);
                recPow.setSklepId(rec.getSklepId());
                recPow.store(true, con, false);
                // Links are matched by getIdAsHash, so two incoming rows with the same hash count
                // as one, and only one stored row is kept.
                locSkpkPowLast.remove(recPow.getIdAsHash());
            }
            // usuń pozostawione powiązania
            for (Iterator<String> lit = locSkpkPowLast.keySet().iterator(); lit.hasNext();) {
                Pcm72SklepPowiazanieUz recPow = locSkpkPowLast.get(lit.next());
                Pcm72SklepPowiazanieUz.usun(con, rec.getSklepId(), rec.getSklepUzId(), recPow.getId(), recPow.getRodzajPow(), false);
            }

            // Resources are only synchronised when the message carries the table and the table
            // exists here; otherwise the stored resources are left as they were, even though they
            // were read above.
            if (struct.hasField("SklepZasob") && Pcm72SklepZasob.isExistsTable()) {
                UdrTable tabZasoby = struct.getFieldTableValue("SklepZasob");
                for (int i=0; i < tabZasoby.getCount(); i++) {
                    UdrStruct strucZasob = (UdrStruct) tabZasoby.getValue(i);
                    Pcm72SklepZasob recZasob = new Pcm72SklepZasob(strucZasob);
                    recZasob.setSklepId(rec.getSklepId());
                    recZasob.store(true, con, false);
                    locSklepZasoby.remove(recZasob.getIdAsHash());
                }
                // sprawdz czy są zasoby których nie ma już w centralce
                for ( Iterator<String> lit = locSklepZasoby.keySet().iterator(); lit.hasNext();) {
                    Pcm72SklepZasob recZasob = locSklepZasoby.get(lit.next());
                    Pcm72SklepZasob.delete(con, rec.getSklepId(), recZasob.getTabela(), recZasob.getId(), recZasob.getTyp(), false);
                }
            }
            con.commitTransaction();
        } catch (Throwable t) {
            con.rollbackTransaction();
            throw new Exception(t.getMessage(),t);
        } finally {
            // The connection is released on every path, after the commit or the rollback.
            con.release();
        }
    }

    //------------------------------------------------------------
    public void zapiszPanelZeSklepu(int SklepId, UdrTable tabPanele) throws Exception {
    //------------------------------------------------------------
        ISqlDbResource con = locDb.getSingleResource();
        String lastMessage="[TKK1Db.zapiszPanelZeSklepu] ";
        Pcm72SklepPanel lastRec=null; //lastRec - ostatnio przetwarzany panel
        // Every panel uses the caller's SklepId unless it carries its own SklepId and the shop map
        // is loaded; the mapped id then stays in effect for the panels that follow.
        int locSklepId = SklepId;
        try {
            con.startTransaction();
            for (int i=0; i < tabPanele.getCount(); i++) {
                // lastRec is cleared at the start of each panel, so a failure while building a
                // record does not report the previous panel in the error message.
                lastRec=null;
                UdrStruct strucPanel = (UdrStruct)tabPanele.getValue((int)i);
                Pcm72SklepPanel recPanel = new Pcm72SklepPanel(strucPanel);
                lastRec=recPanel;
                Integer centrPanelId = UdrFactory.getKeyIdAsInt(strucPanel.getFieldObjectValue("PanelId"));
                // The panel ids swap roles here: the shop's PanelId becomes SklepPanelId, and the
                // shop's CentrPanelId becomes PanelId.
                Integer panelIdFromSklep = getIntFieldSafe(strucPanel, "CentrPanelId");

                Integer protended = getIntFieldSafe(strucPanel, "SklepId"); // ! sklepId a nie panelId
                if ((protended!=null) && (locMapaSklepow!=null)) {
                    Pcm72Sklep sklepWgClienta = getSklepWgSklepu(protended);
                    locSklepId = sklepWgClienta.getSklepId();
                }
                recPanel.setPanelId(panelIdFromSklep);
                recPanel.setSklepId(locSklepId);
                recPanel.setSklepPanelId(centrPanelId);
                recPanel.setSklepUzId(UdrFactory.getKeyIdAsInt(strucPanel.getFieldObjectValue("UzId")));
                recPanel.store(true, con, false);
                // It stays null when the panel has no PanelParam field, so the stored parameters
                // of that panel are left alone; an empty table instead deletes them all.
                HashMap<String, String> locPPNmLast = null;
                if (strucPanel.hasField("PanelParam")) {
                    locPPNmLast = new HashMap<>();
                    ArrayList<Pcm72SklepPanelParam> al = Pcm72SklepPanelParam.wczytajWgPanelId(con, locSklepId, recPanel.getSklepPanelId(), false);
                    for(int ii = 0; ii < al.size(); ii++) {
                        // Names are lowercased on both sides, so a parameter whose name differs
                        // only in case counts as the same one and is not deleted.
                        locPPNmLast.put(((Pcm72SklepPanelParam)al.get(ii)).getParNazwa().toLowerCase(), "1");
                    }

                    UdrTable tabPanelParam = strucPanel.getFieldTableValue("PanelParam");
                    for (int i1=0; i1 < tabPanelParam.getCount(); i1++) {
                        UdrStruct strucPanelParam = (UdrStruct)tabPanelParam.getValue(i1);
                        Pcm72SklepPanelParam recPPara = new Pcm72SklepPanelParam(strucPanelParam);
                        recPPara.setSklepId(locSklepId);
                        recPPara.setSklepPanelId(centrPanelId);

                        recPPara.store(true, con, false);
                        locPPNmLast.remove(recPPara.getParNazwa().toLowerCase());
                    }
                }
                if (locPPNmLast != null) {
                    Iterator<String> pit = locPPNmLast.keySet().iterator();
                    while (pit.hasNext()) {
                        Pcm72SklepPanelParam.usunParam(con, locSklepId, centrPanelId, (String) pit.next(), false);
                    }
                }
            }
            // All panels are committed in one transaction, so one failing panel rolls back the
            // whole batch.
            con.commitTransaction();
        } catch (Throwable t) {
            con.rollbackTransaction();
            if (lastRec!=null){
                lastMessage=lastMessage+" SklepId="+ lastRec.getSklepId();
                lastMessage=lastMessage+" SklepPanelId="+ lastRec.getSklepPanelId();
            }
            lastMessage=lastMessage+"\r\n"+ t.getMessage();
            // The message names the shop and panel being processed when the failure happened, and
            // the original cause is kept.
            throw new Exception(lastMessage,t);
        } finally {
            con.release();
        }
    }

    //------------------------------------------------------------------
    private boolean czyOgraniczenieReplikacjiStalychKlientowDla(
            String kodKarty, int statusKlienta, int indywiualneCeny, int typSzczegoly
    ) throws Exception {
    //------------------------------------------------------------------
        boolean kluczRepl = false;
        // Only applies when the setting is positive and the client has a card code, or
        // typSzczegoly is 1; then the client counts only with status 0 and no individual prices.
        if (locKonfigCentr.getReplikacjaStalychKlientowPod() > 0 &&
                (kodKarty.length() > 0 || typSzczegoly == 1)) {
            kluczRepl = (statusKlienta == 0 && indywiualneCeny == 0);
        }
        return kluczRepl;
    }

    //-------------------------------------------------
    private boolean czyOgraniczenieReplikacjiDostawcowDlaMakro() throws Exception {
    //-------------------------------------------------
        boolean czyMakro = false;

        // The result depends only on the serial number field, compared without regard to case.
        if (locNrSeryjny.equalsIgnoreCase("M33019C9A4") ) {
            czyMakro = true;
        }

        return czyMakro;
    }

    //----------------------------------------------------
    private UdrStruct czyscDaneDostawcyDlaMakro(UdrStruct udrStruct) {
    //----------------------------------------------------
        UdrStruct rec = udrStruct;
        try {
            // Only rows whose Dostawca field is exactly 1 are changed; a missing field leaves the
            // row untouched.
            if (udrStruct.getFieldIntegerValue("Dostawca") != null && udrStruct.getFieldIntegerValue("Dostawca") == 1) {
                String nip = udrStruct.getFieldStringValue("Nip");
                // Non-digit characters are stripped before comparing, so a formatted NIP with
                // dashes or spaces still matches.
                nip = nip.replaceAll("[^0-9]", "");
                if (!nip.equalsIgnoreCase("5220002860")) {
                    // The personal, address and payment fields are overwritten with blanks, zero
                    // discounts and zero payment terms, and Nip and Nazwa get fixed values.
                    TBasicUdrStruct strac = UdrFactory.asBasicUdrStruct(udrStruct);
                    strac.addStringValue("Bank","");
                    strac.addStringValue("EMail","");
                    strac.addStringValue("Fax","");
                    strac.addStringValue("KodKontr","");
                    strac.addStringValue("KodKraju","");
                    strac.addStringValue("Konto","");
                    strac.addStringValue("NaPrzelewie1","");
                    strac.addStringValue("NaPrzelewie2","");
                    strac.addStringValue("Nip","1111111111");
                    strac.addStringValue("Skrot","");
                    strac.addStringValue("Telefon","");
                    strac.addStringValue("Kod","");
                    strac.addStringValue("Miasto","");
                    strac.addStringValue("Ulica","");
                    strac.addStringValue("NrDomu","");
                    strac.addStringValue("NrLokalu","");
                    strac.addStringValue("Poczta","");
                    strac.addBigDecimalValue("RabatDost",BigDecimal.ZERO);
                    strac.addBigDecimalValue("RabatOdb",BigDecimal.ZERO);
                    strac.addStringValue("NrAnalityki","");
                    strac.addIntegerValue("TermPlatDost",0);
                    strac.addIntegerValue("TermPlatOdb",0);

                    strac.addStringValue("Nazwa", "Dostawca");

                    rec = strac;
                }
            }
        } catch(Throwable e) {
            locLog.logEvent(Level.SEVERE, "czyscDaneDostawcy " + e.getMessage(), e);
        }
        return rec;
    }

    //----------------------------------------------------
    private void czyscOsoboweDaneStalegoKlienta(Pcm72SklepKontrahent rec) {
    //----------------------------------------------------
        rec.setBank("");
        rec.setEMail("");
        rec.setFax("");
        rec.setKod("");
        rec.setKonto("");
        rec.setMiasto("");
        rec.setNaPrzelewie1("");
        rec.setNaPrzelewie2("");
        rec.setNip("");
        rec.setSkrot("");
        rec.setTelefon("");
        rec.setUlica("");
        rec.setNazwa("Staly klient nr " + rec.getKodKarty());
    }

    //----------------------------------------------------
    private void czyscOsoboweDaneStalegoKlienta(Pcm72Kontrahent rec) {
    //----------------------------------------------------
        rec.setBank("");
        rec.setEMail("");
        rec.setFax("");
        rec.setKod("");
        rec.setKonto("");
        rec.setMiasto("");
        rec.setNaPrzelewie1("");
        rec.setNaPrzelewie2("");
        rec.setNip("");
        rec.setSkrot("");
        rec.setTelefon("");
        rec.setUlica("");
        rec.setNazwa("Staly klient nr " + rec.getKodKarty());
    }
}
