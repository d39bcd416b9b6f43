package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepGrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72SklepIstw;
import pl.com.galnolix.pcm72db.Pcm72SklepNotatki;
import pl.com.galnolix.pcm72db.Pcm72SklepTowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepTowDodatek;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowStraty;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TKK1Db {

    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;

    private ISqlDatabase locDb = null;

    // additions whose referenced item is not stored yet
    private ArrayList<Pcm72SklepTowDodatek> zalegleDodatkiSklepTow = new ArrayList<Pcm72SklepTowDodatek>();

    /**
     * Stores a batch of shop item records with their codes, notes, stock, additions, losses and
     * excise rows in one transaction, so any failure rolls back the whole batch. Child rows that
     * exist in the database but are absent from the incoming record are deleted, which makes each
     * incoming record the full state of that item.
     */
    public void zapiszTowarZeSklepuPelneDane(int fSklepId, UdrTable tabTow) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        Pcm72SklepTowar towCopy = null;
        try {
            dbRes.startTransaction();
            // the shop id found for one record carries over to the following ones
            int SklepId = fSklepId;
            for (int r = 0; r < tabTow.getCount(); r++) {
                towCopy = null;
                UdrStruct strTow = (UdrStruct) tabTow.getValue(r);

                Pcm72SklepTowar tow = new Pcm72SklepTowar(strTow);
                towCopy = tow;

                Integer TowId = null;

                Integer atrSklepId = getIntFieldSafe(strTow, "SklepId");
                if ((atrSklepId != null) && (locMapaSklepow != null)) {
                    Pcm72Sklep sklepRec = getSklepWgSklepu(atrSklepId.intValue());
                    Pcm72Kontrahent kontrRec = getKontrWgSklepu(atrSklepId.intValue());
                    SklepId = sklepRec.getSklepId();
                    // When the central binding limit is on, TowId stays null and the item is
                    // stored without a link to a central item.
                    if (!getCCOgraniczenieWiazaniaTowarow()) {
                        TowId = powiazCentralaNaModemachTowar(dbRes, strTow, kontrRec.getKodKontr(), sklepRec);
                    }
                } else {
                    // Records without their own SklepId, or received while no shop map is loaded,
                    // are bound through the carried-over SklepId instead of through the shop map.
                    TowId = powiazTowar(dbRes, SklepId, strTow);
                }

                tow.setTowId(TowId);
                tow.setSklepId(SklepId);
                tow.setSklepTowId(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("TowId")));

                if (strTow.hasField("Producent") && (strTow.getFieldObjectValue("Producent") != null)) {
                    tow.setSklepProducent(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("Producent")));
                } else {
                    tow.setSklepProducent(null);
                }
                tow.setJM(strTow.getFieldStringValue("JMNazwa"));
                tow.setPrecyzja(strTow.getFieldIntegerValue("JMPrecyzja"));
                tow.setAsortyment(strTow.getFieldStringValue("AsortNazwa"));
                if (strTow.hasField("KategoriaNazwa") && strTow.getFieldObjectValue("KategoriaNazwa") != null) {
                    tow.setKategoria(strTow.getFieldStringValue("KategoriaNazwa"));
                } else {
                    tow.setKategoria("");
                }
                if (strTow.hasField("ArtId") && (strTow.getFieldObjectValue("ArtId") != null)) {
                    tow.setSklepArtId(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("ArtId")));
                } else {
                    tow.setSklepArtId(null);
                }

                // Defaults for an item with no package link: no package, quantity one, tandem
                // zero. Only the first row of Powiazanie overrides them, and any further rows are
                // ignored.
                tow.setSklepOpakId(null);
                tow.setIleWOpak(TNumbersFactory.ONE);
                tow.setTandem(0);
                UdrTable tabPowiazanie = strTow.getFieldTableValue("Powiazanie");
                if (tabPowiazanie.getCount() > 0) {
                    UdrStruct strPowiazanie = (UdrStruct) tabPowiazanie.getValue(0);
                    tow.setSklepOpakId(UdrFactory.getKeyIdAsInt(strPowiazanie.getFieldObjectValue("OpakId")));
                    tow.setIleWOpak(TNumbersFactory.createNumber(strPowiazanie.getFieldBigDecimalValue("IleWOpak")));
                    tow.setTandem(strPowiazanie.getFieldIntegerValue("Tandem"));
                }

                // Collects the Kolejnosc of every code already stored for this item. Each code
                // written below removes its key, and the keys still left at the end are deleted
                // from the database. The value "1" only marks presence.
                HashMap<Integer, String> indKody = new HashMap<Integer, String>();
                UdrClosableIterator iTabKod = Pcm72SklepTowKod.wczytajKodyTowaru(dbRes, SklepId, tow.getSklepTowId(), false);
                while (iTabKod.next()) {
                    UdrStruct strKod = iTabKod.getCurrentValue();
                    indKody.put(strKod.getFieldIntegerValue("Kolejnosc"), "1");
                }
                iTabKod.close();

                HashMap<Integer, String> indNotatki = new HashMap<Integer, String>();
                UdrClosableIterator iTabNotatki = Pcm72SklepNotatki.wczytajNotatkiTowaru(dbRes, SklepId, tow.getSklepTowId(), false);
                while (iTabNotatki.next()) {
                    UdrStruct strNotatka = iTabNotatki.getCurrentValue();
                    indNotatki.put(strNotatka.getFieldIntegerValue("Kolejnosc"), "1");
                }
                iTabNotatki.close();

                // The result of storing the item is passed on as the first argument to the code,
                // note and stock stores that follow, while additions, losses and excise always
                // pass true.
                boolean wyslanePromocje = tow.store(true, dbRes, false);

                UdrTable TabKodDod = strTow.getFieldTableValue("KodDod");
                // The main code is placed one past the highest additional Kolejnosc. With
                // additional codes at 0, 1 and 4, the main code gets 5. With no additional codes
                // it gets 0.
                int maxKolejnosc = -1;
                for (int i = 0; i < TabKodDod.getCount(); i++) {
                    UdrStruct strTowKod = (UdrStruct) TabKodDod.getValue(i);
                    Pcm72SklepTowKod kod = new Pcm72SklepTowKod(strTowKod);
                    kod.setSklepId(SklepId);
                    kod.setSklepTowId(tow.getSklepTowId());
                    kod.setTypKodu(1);

                    kod.store(wyslanePromocje, dbRes, false);
                    indKody.remove(kod.getKolejnosc());
                    if (kod.getKolejnosc() > maxKolejnosc) {
                        maxKolejnosc = kod.getKolejnosc();
                    }
                }

                maxKolejnosc++;
                Pcm72SklepTowKod kod = new Pcm72SklepTowKod();
                kod.setSklepId(SklepId);
                kod.setSklepTowId(tow.getSklepTowId());
                kod.setKolejnosc(maxKolejnosc);
                kod.setKod(strTow.getFieldStringValue("Kod"));
                kod.setTypKodu(0);

                kod.setSkrot(strTow.getFieldStringValue("Skrot"));
                kod.setPoziomCen(strTow.getFieldIntegerValue("PoziomCen"));
                kod.setPrefPLU(strTow.getFieldIntegerValue("PrefPLU"));
                kod.setIleWKodzie(TNumbersFactory.ONE);
                if (strTow.hasField("KodGlownyCentralny")) {
                    kod.setKodCentralny(strTow.getFieldIntegerValue("KodGlownyCentralny"));
                }
                // The main code is written after the additional codes, so its Kolejnosc is removed
                // from the delete set. Any stored code outside the incoming ones is then deleted,
                // including an old main code at a different position.
                kod.store(wyslanePromocje, dbRes, false);
                indKody.remove(kod.getKolejnosc());

                // This loop must run after all codes have been stored, or codes that were just
                // sent would be deleted.
                for (Iterator<Integer> iInd = indKody.keySet().iterator(); iInd.hasNext(); ) {
                    Pcm72SklepTowKod.usunKod(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                }

                UdrTable TabNotatki = strTow.getFieldTableValue("Notatki");
                for (int i = 0; i < TabNotatki.getCount(); i++) {
                    UdrStruct strNotatka = (UdrStruct) TabNotatki.getValue(i);
                    Pcm72SklepNotatki notatka = new Pcm72SklepNotatki(strNotatka);
                    notatka.setSklepId(SklepId);
                    // The note's item id is taken from the note row itself and not from the parent
                    // item, while the cleanup below uses the parent's SklepTowId.
                    notatka.setSklepTowId(UdrFactory.getKeyIdAsInt(strNotatka.getFieldObjectValue("TowId")));
                    notatka.store(wyslanePromocje, dbRes, false);
                    indNotatki.remove(notatka.getKolejnosc());
                }

                // Deletes every stored note whose Kolejnosc was not among the incoming notes. An
                // empty Notatki table therefore removes all notes of the item.
                for (Iterator<Integer> iInd = indNotatki.keySet().iterator(); iInd.hasNext(); ) {
                    Pcm72SklepNotatki.usunNotatke(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                }

                // Stock rows are only inserted or updated here and are never pruned, unlike codes
                // and notes.
                UdrTable TabIstw = strTow.getFieldTableValue("Istw");
                for (int i = 0; i < TabIstw.getCount(); i++) {
                    UdrStruct strIstw = (UdrStruct) TabIstw.getValue(i);
                    Pcm72SklepIstw istw = new Pcm72SklepIstw(strIstw);
                    istw.setSklepId(SklepId);
                    istw.setSklepTowId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId")));
                    istw.setSklepMagId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("MagId")));
                    istw.store(wyslanePromocje, dbRes, false);
                }

                // This block is skipped when the table does not exist or the record has no
                // TowDodatek field. In that case the stored additions are left untouched, not
                // cleared.
                if (Pcm72SklepTowDodatek.isExistsTable() && strTow.hasField("TowDodatek")) {
                    HashMap<Integer, Pcm72SklepTowDodatek> indTowDodatek = new HashMap<Integer, Pcm72SklepTowDodatek>();
                    UdrClosableIterator iTowDodatek = Pcm72SklepTowDodatek.wczytajDodatki(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowDodatek.next()) {
                        UdrStruct strTowDodatek = iTowDodatek.getCurrentValue();
                        Pcm72SklepTowDodatek rec = new Pcm72SklepTowDodatek(strTowDodatek);
                        indTowDodatek.put(rec.getKolejnosc(), rec);
                    }
                    iTowDodatek.close();

                    UdrTable TowDodatekTab = strTow.getFieldTableValue("TowDodatek");
                    for (int i = 0; i < TowDodatekTab.getCount(); i++) {
                        UdrStruct strTowDodatek = (UdrStruct) TowDodatekTab.getValue(i);
                        Pcm72SklepTowDodatek rec = new Pcm72SklepTowDodatek(strTowDodatek);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowDodatek.getFieldObjectValue("TowId")));
                        rec.setDodSklepTowId(UdrFactory.getKeyIdAsInt(strTowDodatek.getFieldObjectValue("DodTowId")));
                        // An addition that points at a shop item not yet in the database is queued
                        // in zalegleDodatkiSklepTow instead of being stored. Its Kolejnosc is
                        // still removed from the delete set, so an existing stored row with that
                        // Kolejnosc is kept.
                        boolean istniejeDodatek = Pcm72SklepTowar.isRecordSklepTowId(dbRes, SklepId, rec.getDodSklepTowId(), false);
                        if (istniejeDodatek) {
                            rec.store(true, dbRes, false);
                        } else {
                            zalegleDodatkiSklepTow.add(rec);
                        }
                        indTowDodatek.remove(rec.getKolejnosc());
                    }
                    for (Iterator<Integer> iInd = indTowDodatek.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowDodatek.usunDodatek(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

                // Losses are matched by IdxRodzStrat and not by Kolejnosc. Stored losses of kinds
                // missing from the incoming record are deleted.
                if (Pcm72SklepTowStraty.isExistsTable() && strTow.hasField("TowStraty")) {
                    HashMap<Integer, Pcm72SklepTowStraty> indStraty = new HashMap<Integer, Pcm72SklepTowStraty>();
                    UdrClosableIterator iTowStraty = Pcm72SklepTowStraty.wczytaj(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowStraty.next()) {
                        UdrStruct strTowStraty = iTowStraty.getCurrentValue();
                        Pcm72SklepTowStraty rec = new Pcm72SklepTowStraty(strTowStraty);
                        indStraty.put(rec.getIdxRodzStrat(), rec);
                    }
                    iTowStraty.close();

                    UdrTable TowStratyTab = strTow.getFieldTableValue("TowStraty");
                    for (int i = 0; i < TowStratyTab.getCount(); i++) {
                        UdrStruct strTowStraty = (UdrStruct) TowStratyTab.getValue(i);
                        Pcm72SklepTowStraty rec = new Pcm72SklepTowStraty(strTowStraty);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowStraty.getFieldObjectValue("TowId")));
                        rec.store(true, dbRes, false);
                        indStraty.remove(rec.getIdxRodzStrat());
                    }
                    for (Iterator<Integer> iInd = indStraty.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowStraty.usun(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

                // Excise rows are matched by Kolejnosc. The same rule applies: no TowAkcyza field
                // means no change, and an empty table means all rows are deleted.
                if (Pcm72SklepTowAkcyza.isExistsTable() && strTow.hasField("TowAkcyza")) {
                    HashMap<Integer, Pcm72SklepTowAkcyza> indAkcyza = new HashMap<Integer, Pcm72SklepTowAkcyza>();
                    UdrClosableIterator iTowAkcyza = Pcm72SklepTowAkcyza.wczytajWgTowId(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowAkcyza.next()) {
                        UdrStruct strTowAkcyza = iTowAkcyza.getCurrentValue();
                        Pcm72SklepTowAkcyza rec = new Pcm72SklepTowAkcyza(strTowAkcyza);
                        indAkcyza.put(rec.getKolejnosc(), rec);
                    }
                    iTowAkcyza.close();

                    UdrTable TowAkcyzaTab = strTow.getFieldTableValue("TowAkcyza");
                    for (int i = 0; i < TowAkcyzaTab.getCount(); i++) {
                        UdrStruct strTowAkcyza = (UdrStruct) TowAkcyzaTab.getValue(i);
                        Pcm72SklepTowAkcyza rec = new Pcm72SklepTowAkcyza(strTowAkcyza);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowAkcyza.getFieldObjectValue("TowId")));
                        rec.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(strTowAkcyza.getFieldObjectValue("GrAkcId")));
                        rec.store(true, dbRes, false);
                        indAkcyza.remove(rec.getKolejnosc());
                    }
                    for (Iterator<Integer> iInd = indAkcyza.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowAkcyza.usun(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            String msg = "[TKK1Db.zapiszTowarZeSklepuPelneDane] ";
            if (towCopy != null) {
                msg = msg + " SklepId=" + towCopy.getSklepId();
                msg = msg + " SklepTowId=" + towCopy.getSklepTowId();
                msg = msg + " TowId=" + towCopy.getTowId();
            }
            msg = msg + "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores stock rows for one shop. The item change marker is then updated only for the TowId of
     * the last row, which assumes all rows belong to one item. An empty table updates nothing.
     */
    public void zapiszTowarZeSklepuTylkoIstw(int fSklepId, UdrTable tabIstw) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            int TowId = -1;
            for (int r = 0; r < tabIstw.getCount(); r++) {
                UdrStruct strIstw = (UdrStruct) tabIstw.getValue(r);
                Pcm72SklepIstw rec = new Pcm72SklepIstw(strIstw);
                rec.setSklepId(fSklepId);
                TowId = UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId"));
                rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId")));
                rec.setSklepMagId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("MagId")));
                rec.store(true, dbRes, false);
            }
            if (TowId != -1) {
                Pcm72SklepTowar.updateZmiana(dbRes, fSklepId, TowId, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Updates only the price fields of existing shop items. No rows are inserted here.
     */
    public void zapiszTowarZeSklepuTylkoCeny(int fSklepId, UdrTable tabCeny) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            for (int r = 0; r < tabCeny.getCount(); r++) {
                UdrStruct strCeny = (UdrStruct) tabCeny.getValue(r);
                Pcm72SklepTowar rec = new Pcm72SklepTowar();
                // Change flags are cleared first so that the setters below mark only the price
                // fields as changed.
                rec.clearChangeFlag();
                rec.setSklepId(fSklepId);
                rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strCeny.getFieldObjectValue("TowId")));
                rec.setCenaEw(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaEw")));
                rec.setCenaDet(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaDet")));
                rec.setCenaHurt(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaHurt")));
                rec.setCenaNoc(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaNoc")));
                rec.setCenaDod(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaDod")));
                rec.setCenaOtwarta(strCeny.getFieldIntegerValue("CenaOtwarta"));
                rec.setStawka(strCeny.getFieldIntegerValue("Stawka"));
                // The change date is set to 1900-01-01 for every row updated here.
                rec.setZmiana(TDateTimeFactory.createDateTime(1900, 1, 1));
                rec.storeOnlyUpdate(dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    public void zapiszGrupaAkcyzowaZeSklepu(int fSklepId, UdrTable tabGrupaAkcyzowa) throws Exception {
        // When the excise group table does not exist, the call does nothing and gives no error.
        if (!Pcm72SklepGrupaAkcyzowa.isExistsTable()) return;

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            // the shop id found for one record carries over to the following ones
            int SklepId = fSklepId;
            for (int g = 0; g < tabGrupaAkcyzowa.getCount(); g++) {
                UdrStruct strGr = (UdrStruct) tabGrupaAkcyzowa.getValue(g);

                Pcm72SklepGrupaAkcyzowa grAkcRec = new Pcm72SklepGrupaAkcyzowa(strGr);

                Integer atrSklepId = getIntFieldSafe(strGr, "SklepId");
                // A record's own SklepId is mapped to the local shop only while the shop map is
                // loaded. Otherwise the last resolved SklepId, or fSklepId, is used.
                if ((atrSklepId != null) && (locMapaSklepow != null)) {
                    Pcm72Sklep sklepRec = getSklepWgSklepu(atrSklepId.intValue());
                    SklepId = sklepRec.getSklepId();
                }

                grAkcRec.setSklepId(SklepId);
                grAkcRec.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(strGr.getFieldObjectValue("GrAkcId")));
                grAkcRec.store(true, dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Every record must carry a SklepId that maps to a local shop. Unlike the methods above, there
     * is no fallback id here.
     */
    public void zapiszSklepGrupaAkcyzowaZeSklepu(UdrTable tabSklepGrupaAkcyzowa) throws Exception {

        if (!Pcm72SklepGrupaAkcyzowa.isExistsTable()) return;

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            for (int s = 0; s < tabSklepGrupaAkcyzowa.getCount(); s++) {
                UdrStruct strSklepGrupaAkcyzowa = (UdrStruct) tabSklepGrupaAkcyzowa.getValue(s);
                Pcm72SklepGrupaAkcyzowa rec = new Pcm72SklepGrupaAkcyzowa(strSklepGrupaAkcyzowa);
                Pcm72Sklep sklepRec = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(strSklepGrupaAkcyzowa.getFieldObjectValue("SklepId")));
                rec.setSklepId(sklepRec.getSklepId());
                rec.store(true, dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

}
