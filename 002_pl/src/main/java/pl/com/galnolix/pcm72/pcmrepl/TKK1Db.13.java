package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepDost;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrOpis;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72SklepPowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Writes replicated store-side records (counterparties, registration numbers, loyalty accounts,
 * suppliers, articles) into the central database. Each batch method runs in one transaction on a
 * single resource: any failure rolls back the whole batch and is rethrown with the store and
 * record ids in the message.
 */
public class TKK1Db {

    // mapa danych sklepów
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    /**
     * Articles whose main product did not exist yet when they were saved. They are stored without
     * the main product, and a copy with the product id set is kept here.
     */
    private ArrayList<Pcm72SklepArtykul> zalegleArtykuly = new ArrayList<Pcm72SklepArtykul>();
    /**
     * When true, the central data sent with counterparty and loyalty account records is ignored.
     * Linking then relies only on the store-side record.
     */
    private boolean locCCBezDanychCentralnych = false;
    private ISqlDatabase locDb = null;
    /**
     * Account-link records that were not stored because one of the two loyalty accounts did not
     * exist yet.
     */
    private ArrayList<Pcm72SklepPowKontLoj> zalegleSklepPowKontLoj = new ArrayList<Pcm72SklepPowKontLoj>();

    /**
     * Central-side data of one counterparty. Each field keeps its default ("" or -1) when the
     * incoming record lacks it or holds null. This lets the linking step tell supplied values from
     * missing ones.
     */
    private class SklepKontrDaneCentralne {
        String centrKodKarty = "";
        String centrNazwa = "";
        String centrUlica = "";
        String centrKod = "";
        String centrMiasto = "";
        String centrNip = "";
        int centrKontrId = -1;
        ArrayList<String> centrKartyLoj = new ArrayList<String>();
    }

    /**
     * Stores each counterparty and syncs its descriptions and suppliers. A child list is synced
     * only when the record carries that field: listed rows are stored, and rows already in the
     * database but not in the list are deleted. If the field is absent, existing rows are left
     * untouched.
     */
    public void zapiszSklepKontrahentZeSklepu(UdrTable sklepKontrs) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();
        Pcm72Sklep sklep = null;
        Pcm72SklepKontrahent sklepKontr = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepKontrs.getCount(); r++) {
                // Cleared at the start of each row so the error message names only the row that
                // failed.
                sklepKontr = null;
                sklep = null;
                UdrStruct rec = (UdrStruct) sklepKontrs.getValue(r);
                Pcm72SklepKontrahent sklepKontrRec = new Pcm72SklepKontrahent(rec);
                sklepKontr = sklepKontrRec;
                // The store id in the record is mapped through the store map. The central id of
                // that store is then used for every write below.
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                // próbuję pozyskać wszystkie dane centralne karty
                SklepKontrDaneCentralne sklepKontrCentr = new SklepKontrDaneCentralne();
                if (!locCCBezDanychCentralnych) {
                    // Each field is read only when it is both present and non-null. An older
                    // record without these fields then behaves like one with empty central data.
                    if (rec.hasField("SklepCentrKodKarty") && rec.getFieldObjectValue("SklepCentrKodKarty") != null)
                        sklepKontrCentr.centrKodKarty = rec.getFieldStringValue("SklepCentrKodKarty");
                    if (rec.hasField("SklepCentrNazwa") && rec.getFieldObjectValue("SklepCentrNazwa") != null)
                        sklepKontrCentr.centrNazwa = rec.getFieldStringValue("SklepCentrNazwa");
                    if (rec.hasField("SklepCentrUlica") && rec.getFieldObjectValue("SklepCentrUlica") != null)
                        sklepKontrCentr.centrUlica = rec.getFieldStringValue("SklepCentrUlica");
                    if (rec.hasField("SklepCentrKod") && rec.getFieldObjectValue("SklepCentrKod") != null)
                        sklepKontrCentr.centrKod = rec.getFieldStringValue("SklepCentrKod");
                    if (rec.hasField("SklepCentrMiasto") && rec.getFieldObjectValue("SklepCentrMiasto") != null)
                        sklepKontrCentr.centrMiasto = rec.getFieldStringValue("SklepCentrMiasto");
                    if (rec.hasField("SklepCentrNip") && rec.getFieldObjectValue("SklepCentrNip") != null)
                        sklepKontrCentr.centrNip = rec.getFieldStringValue("SklepCentrNip");
                    if (rec.hasField("SklepCentrKontrId") && rec.getFieldObjectValue("SklepCentrKontrId") != null)
                        sklepKontrCentr.centrKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepCentrKontrId"));
                    // Only a non-empty card list is read. Each entry contributes only its card
                    // code.
                    if (rec.hasField("CentrKartyLoj") && rec.getFieldTableValue("CentrKartyLoj").getCount() > 0) {
                        UdrTable kartyLoj = rec.getFieldTableValue("CentrKartyLoj");
                        for (int k = 0; k < kartyLoj.getCount(); k++) {

                            UdrStruct rLoj = (UdrStruct) kartyLoj.getValue(k);

                            sklepKontrCentr.centrKartyLoj.add(rLoj.getFieldStringValue("KodKarty"));
                        }
                    }
                }
                // Stays 0 when the record has no loyalty card flag or the flag is null.
                int czyKartaLoj = 0;
                if (rec.hasField("CzyKartaLoj") && rec.getFieldObjectValue("CzyKartaLoj") != null)
                    czyKartaLoj = rec.getFieldIntegerValue("CzyKartaLoj");

                // wiążę sklepKontrahenta z kontrahentem centralnym
                sklepKontrRec.setKontrId(
                        powiazSklepKontrahenta(sklepDb, sklepKontrRec,
                                sklepKontrCentr, czyKartaLoj, lSklep, getCCOgraniczenieWiazaniaTowarow()));
                // ustawiam id sklepu
                sklepKontrRec.setSklepId(lSklep.getSklepId());

                String kodKarty = "";
                int Dostawca = 0;
                int Producent = 0;
                if (rec.hasField("KodKarty"))
                    kodKarty = rec.getFieldStringValue("KodKarty");
                // Unlike the central fields, these two are read without a presence check. Every
                // incoming record must carry them.
                Dostawca = rec.getFieldIntegerValue("Dostawca");
                Producent = rec.getFieldIntegerValue("Producent");

                // When replication of regular customers is limited for this card and
                // supplier/producer combination, personal data is cleared before the record is
                // saved.
                if (czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, Dostawca, Producent, czyKartaLoj))
                    czyscOsoboweDaneStalegoKlienta(sklepKontrRec);

                // Stored before the child lists so that getSklepKontrId() below returns the id the
                // children belong to.
                sklepKontrRec.store(true, sklepDb, false);
                // usuwam historyczne opisy kontrahenta
                HashMap<Integer, String> sklepKontrOpis = null;
                // Existing description keys are collected first. Each key still present after the
                // incoming rows are stored was not sent and is deleted below. For example, if the
                // database holds keys 1, 2 and 3 and the record sends 1 and 3, then 2 is deleted.
                if (rec.hasField("SklepKontrOpis")) {
                    sklepKontrOpis = new HashMap<Integer, String>();
                    UdrClosableIterator<? extends UdrStruct> opisIter = Pcm72SklepKontrOpis.wczytajOpisy(sklepDb, lSklep.getSklepId(),
                            sklepKontrRec.getSklepKontrId(), false);
                    while (opisIter.next()) {
                        UdrStruct opisRec = opisIter.getCurrentValue();
                        sklepKontrOpis.put(opisRec.getFieldIntegerValue("Znaczenie"), "1");
                    }
                    // The reader is closed before the same resource is used for writes. It is not
                    // closed if reading throws, and the rollback path then handles it.
                    opisIter.close();
                    // aktualizowane są opisy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepKontrOpis");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepKontrOpis sklepKontrOpisRec = new Pcm72SklepKontrOpis(opisRec);
                        sklepKontrOpisRec.setSklepId(lSklep.getSklepId());
                        sklepKontrOpisRec.store(true, sklepDb, false);
                        sklepKontrOpis.remove(sklepKontrOpisRec.getZnaczenie());
                    }
                }


                HashMap<Integer, String> dostawcy = null;
                // Same diff as for descriptions, keyed by store product id: suppliers not in the
                // incoming list are removed.
                if (rec.hasField("SklepDost")) {
                    dostawcy = new HashMap<Integer, String>();
                    UdrClosableIterator<? extends UdrStruct> dostIter = Pcm72SklepDost.wczytajDost(sklepDb, lSklep.getSklepId(),
                            sklepKontrRec.getSklepKontrId(), false);
                    while (dostIter.next()) {
                        UdrStruct dostRec = dostIter.getCurrentValue();
                        dostawcy.put(dostRec.getFieldIntegerValue("SklepTowId"), "1");
                    }
                    dostIter.close();
                    // aktualizowani są dostawcy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepDost");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepDost sklepDost = new Pcm72SklepDost(opisRec);
                        sklepDost.setSklepId(lSklep.getSklepId());
                        sklepDost.store(true, sklepDb, false);
                        dostawcy.remove(sklepDost.getSklepTowId());
                    }
                }

                // Deletes run only after all incoming rows of both lists are stored.
                if (sklepKontrOpis != null) {
                    Iterator<Integer> it = sklepKontrOpis.keySet().iterator();
                    while (it.hasNext()) {
                        Integer znaczenie = it.next();
                        Pcm72SklepKontrOpis.usunOpis(sklepDb, lSklep.getSklepId(),
                                sklepKontrRec.getSklepKontrId(), znaczenie, false);
                    }
                }

                if (dostawcy != null) {
                    Iterator<Integer> it = dostawcy.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepTowId = it.next();
                        Pcm72SklepDost.usunDost(sklepDb, lSklep.getSklepId(),
                                sklepKontrRec.getSklepKontrId(), sklepTowId, false);
                    }
                }

                // Records the last counterparty id seen for this store.
                zapiszLastSklepKontrId(sklepKontrRec.getSklepId(), sklepKontrRec.getSklepKontrId());
            }


            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // The prefix names the method. Ids are appended only for the parts already set when
            // the failure happened.
            String msg = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";

            if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            if (sklepKontr != null)
                msg += " SklepKontrId=" + sklepKontr.getSklepKontrId();
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Syncs registration numbers per counterparty, and for each number its cards. Nothing is done
     * when the table is missing from the database.
     */
    public void zapiszSklepNrRejZeSklepu(UdrTable sklepNrRejU) throws Exception {
        if (!Pcm72SklepNrRej.isExistsTable())
            return;
        ISqlDbResource sklepDb = locDb.getSingleResource();
        Pcm72Sklep sklep = null;
        Pcm72SklepNrRej sklepNrRej = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepNrRejU.getCount(); r++) {
                UdrStruct rec = (UdrStruct) sklepNrRejU.getValue(r);
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                Integer sklepKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepKontrId"));
                // Existing numbers are keyed by getIdAsHash(). Each key left after the incoming
                // rows are stored is deleted, together with its cards.
                HashMap<String, Pcm72SklepNrRej> records = Pcm72SklepNrRej.wczytajDlaKontrahenta(
                        sklepDb, lSklep.getSklepId(), sklepKontrId, false);
                // rekordy sklepNrRej mogły zmienić się dla kontrahenta
                UdrTable sklepNrRejT = rec.getFieldTableValue("SklepNrRej");
                for (int rr = 0; rr < sklepNrRejT.getCount(); rr++) {
                    sklepNrRej = null;
                    // This clears the store reference, so a failure inside this loop reports no
                    // store id even though lSklep is known.
                    sklep = null;
                    UdrStruct rLoj = (UdrStruct) sklepNrRejT.getValue(rr);
                    Pcm72SklepNrRej sklepNrRejRec = new Pcm72SklepNrRej(rLoj);
                    sklepNrRej = sklepNrRejRec;
                    sklepNrRejRec.setSklepId(lSklep.getSklepId());
                    sklepNrRejRec.store(true, sklepDb, false);
                    records.remove(sklepNrRejRec.getIdAsHash());
                    // SklepNrRejKarta
                    HashMap<String, Pcm72SklepNrRejKarta> recordsNrRejKarta = null;
                    // Cards are synced only when the number carries the field. The existing set is
                    // loaded for the whole counterparty, not just this number. Because of that,
                    // cards under a number appearing later in the same batch can be deleted when
                    // this number is processed and then stored again afterward.
                    if (rLoj.hasField("SklepNrRejKarta")) {
                        // rekordy sklepNrRejKarta mogły zmienić się dla kontrahenta
                        recordsNrRejKarta = Pcm72SklepNrRejKarta.wczytajDlaKontrahenta(
                                sklepDb, sklepNrRejRec.getSklepId(), sklepNrRejRec.getSklepKontrId(), false);
                        UdrTable sklepNrRejKartaT = rLoj.getFieldTableValue("SklepNrRejKarta");
                        for (int rrr = 0; rrr < sklepNrRejKartaT.getCount(); rrr++) {
                            UdrStruct rNrRejKarta = (UdrStruct) sklepNrRejKartaT.getValue(rrr);
                            Pcm72SklepNrRejKarta sklepNrRejKartaRec = new Pcm72SklepNrRejKarta(rNrRejKarta);
                            sklepNrRejKartaRec.setSklepId(sklepNrRejRec.getSklepId());
                            sklepNrRejKartaRec.store(true, sklepDb, false);
                            recordsNrRejKarta.remove(sklepNrRejKartaRec.getIdAsHash());
                        }
                    }
                    // usuwam teraz te rekordy, które nie przyszły w
                    // paczce - są to te, które pozostały w mapie
                    if (recordsNrRejKarta != null) {
                        Iterator<String> it = recordsNrRejKarta.keySet().iterator();
                        while (it.hasNext()) {
                            String rKey = it.next();
                            Pcm72SklepNrRejKarta rRej = recordsNrRejKarta.get(rKey);
                            Pcm72SklepNrRejKarta.usun(sklepDb, rRej.getSklepId(), rRej.getSklepKontrId(), rRej.getNrFormat(),
                                    rRej.getSklepKartaId(), false);
                        }
                    }
                }
                // usuwam teraz te rekordy, które nie przyszły w
                // paczce - są to te, które pozostały w mapie
                Iterator<String> it = records.keySet().iterator();
                while (it.hasNext()) {
                    String rKey = it.next();
                    Pcm72SklepNrRej rRej = records.get(rKey);
                    //SklepNrRejKarta
                    Pcm72SklepNrRejKarta.usunDlaNrRej(sklepDb, rRej.getSklepId(),
                            rRej.getSklepKontrId(), rRej.getNrFormat(), false);
                    //SklepNrRej
                    Pcm72SklepNrRej.usunNrRej(sklepDb, rRej.getSklepId(),
                            rRej.getSklepKontrId(), rRej.getNrFormat(), false);
                }
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // This prefix names the counterparty method, not this one.
            String msg = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";

            if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            if (sklepNrRej != null) {
                msg += " SklepKontrId=" + sklepNrRej.getSklepKontrId();
                msg += " NrFormat=" + sklepNrRej.getNrFormat();
            }
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Stores loyalty accounts, links each to a central account, and syncs its cards and account
     * links.
     */
    public void zapiszSklepKontoLojZeSklepu(UdrTable sklepKontoLojT) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();

        Pcm72SklepKontoLoj sklepKontoLoj = null;
        Pcm72Sklep sklep = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepKontoLojT.getCount(); r++) {
                sklepKontoLoj = null;
                UdrStruct rec = (UdrStruct) sklepKontoLojT.getValue(r);
                Pcm72SklepKontoLoj sklepKontoLojRec = new Pcm72SklepKontoLoj(rec);
                sklepKontoLoj = sklepKontoLojRec;
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                int centrKontoId = -1;

                ArrayList<Pcm72SklepKartaLoj> sklepKartaLojaArray = null;
                UdrTable sklepLojT = null;
                // The store's card list is the default source of cards for linking. A non-empty
                // central card list overrides it unless central data is disabled.
                if (rec.hasField("SklepKartaLoj"))
                    sklepLojT = rec.getFieldTableValue("SklepKartaLoj");

                if (!locCCBezDanychCentralnych) {
                    if (rec.hasField("SklepCentrKontoId") && rec.getFieldObjectValue("SklepCentrKontoId") != null)
                        centrKontoId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepCentrKontoId"));
                    if (rec.hasField("CentrKartaLoj") && rec.getFieldTableValue("CentrKartaLoj").getCount() > 0)
                        sklepLojT = rec.getFieldTableValue("CentrKartaLoj");
                }

                if (sklepLojT != null) {
                    sklepKartaLojaArray = new ArrayList<Pcm72SklepKartaLoj>();
                    for (int c = 0; c < sklepLojT.getCount(); c++) {
                        UdrStruct rCentr = (UdrStruct) sklepLojT.getValue(c);
                        Pcm72SklepKartaLoj sklepKartaLoj = new Pcm72SklepKartaLoj(rCentr);
                        sklepKartaLojaArray.add(sklepKartaLoj);
                    }
                }

                // Linking happens before store() so the saved record carries the resolved central
                // account id.
                sklepKontoLojRec.setKontoId(powiazSklepKontoLoj(sklepDb, sklepKontoLojRec,
                        centrKontoId, sklepKartaLojaArray, lSklep, getCCOgraniczenieWiazaniaTowarow()));
                // ustawiam id sklepu
                sklepKontoLojRec.setSklepId(lSklep.getSklepId());
                sklepKontoLojRec.store(true, sklepDb, false);

                // Same diff as elsewhere: cards stored for this account but absent from the
                // incoming list are deleted by id.
                HashMap<Integer, String> sklepKartaLoj = null;
                if (rec.hasField("SklepKartaLoj")) {
                    sklepKartaLoj = new HashMap<Integer, String>();
                    ArrayList<Pcm72SklepKartaLoj> sklepKartaLojRecs = Pcm72SklepKartaLoj.wczytajWgKontoId(sklepDb,
                            lSklep.getSklepId(), sklepKontoLojRec.getSklepKontoId(), false);
                    for (int kl = 0; kl < sklepKartaLojRecs.size(); kl++) {
                        sklepKartaLoj.put(sklepKartaLojRecs.get(kl).getSklepKartaId(), "1");
                    }

                    UdrTable kartyLoj = rec.getFieldTableValue("SklepKartaLoj");
                    for (int o = 0; o < kartyLoj.getCount(); o++) {
                        UdrStruct kartaRec = (UdrStruct) kartyLoj.getValue(o);
                        Pcm72SklepKartaLoj sklepKartaLojRec = new Pcm72SklepKartaLoj(kartaRec);
                        sklepKartaLojRec.setSklepId(lSklep.getSklepId());
                        sklepKartaLojRec.store(true, sklepDb, false);
                        sklepKartaLoj.remove(sklepKartaLojRec.getSklepKartaId());
                    }
                }

                if (sklepKartaLoj != null) {
                    Iterator<Integer> it = sklepKartaLoj.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepKartaId = it.next();
                        Pcm72SklepKartaLoj.usunWgId(sklepDb, lSklep.getSklepId(),
                                sklepKartaId, false);
                    }
                }
                HashMap<Integer, Pcm72SklepPowKontLoj> sklepPowKontLoj = null;
                // Existing links are keyed by link type. Each type not sent again is deleted after
                // the loop.
                if (rec.hasField("SklepPowKontLoj")) {
                    sklepPowKontLoj = Pcm72SklepPowKontLoj.wczytajDlaKontoId(sklepDb,
                            lSklep.getSklepId(), sklepKontoLojRec.getSklepKontoId(), false);
                    UdrTable powTable = rec.getFieldTableValue("SklepPowKontLoj");
                    for (int o = 0; o < powTable.getCount(); o++) {
                        UdrStruct powRec = (UdrStruct) powTable.getValue(o);
                        Pcm72SklepPowKontLoj sklepPowKont = new Pcm72SklepPowKontLoj(powRec);
                        sklepPowKont.setSklepId(lSklep.getSklepId());
                        // oba konta muszą już istnieć, inaczej powiązanie czeka na później
                        if (Pcm72SklepKontoLoj.wczytajWgId(sklepDb, sklepPowKont.getSklepId(), sklepPowKont.getSklepNoweKontoId(), false) != null
                                && Pcm72SklepKontoLoj.wczytajWgId(sklepDb, sklepPowKont.getSklepId(), sklepPowKont.getSklepStareKontoId(), false) != null)
                            sklepPowKont.store(true, sklepDb, false);
                        else
                            zalegleSklepPowKontLoj.add(sklepPowKont);
                        // The key is removed even when the link is deferred, so a deferred link is
                        // not deleted as missing.
                        sklepPowKontLoj.remove(sklepPowKont.getRodzajPow());
                    }
                }

                if (sklepPowKontLoj != null) {
                    Iterator<Integer> it = sklepPowKontLoj.keySet().iterator();
                    while (it.hasNext()) {
                        Integer rodzaj = it.next();
                        Pcm72SklepPowKontLoj sklepPowKontLojRec = sklepPowKontLoj.get(rodzaj);
                        // Deleted by store, new account id and type, which are taken from the
                        // existing row.
                        Pcm72SklepPowKontLoj.usun(sklepDb, lSklep.getSklepId(),
                                sklepPowKontLojRec.getSklepNoweKontoId(), sklepPowKontLojRec.getRodzajPow(), false);
                    }
                }

                // Records the last loyalty account id seen for this store.
                zapiszLastSklepKontoId(sklepKontoLojRec.getSklepId(), sklepKontoLojRec.getSklepKontoId());
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            String msg = "[TKK1Db.zapiszSklepKontoLojZeSklepu] ";
            // The account ids are preferred. The store id alone is reported only when the failure
            // came before the account record was built.
            if (sklepKontoLoj != null) {
                msg += " SklepId=" + sklepKontoLoj.getSklepId();
                msg += " SklepKontoId=" + sklepKontoLoj.getSklepKontoId();
            } else if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Syncs only the supplier lists of counterparties, using the same diff as in the counterparty
     * method. Records without the field are skipped.
     */
    public void zapiszSklepDostawcaZeSklepu(UdrTable sklepDostarcyT) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();

        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepDostarcyT.getCount(); r++) {
                UdrStruct rec = (UdrStruct) sklepDostarcyT.getValue(r);
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Integer sklepKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepKontrId"));
                Pcm72Sklep sklep = getSklepWgSklepu(sklepId);
                HashMap<Integer, String> dostawcy = null;
                if (rec.hasField("SklepDost")) {
                    dostawcy = new HashMap<Integer, String>();
                    UdrClosableIterator<? extends UdrStruct> dostIter = Pcm72SklepDost.wczytajDost(sklepDb, sklep.getSklepId(),
                            sklepKontrId, false);
                    while (dostIter.next()) {
                        UdrStruct dostRec = dostIter.getCurrentValue();
                        dostawcy.put(dostRec.getFieldIntegerValue("SklepTowId"), "1");
                    }
                    dostIter.close();
                    // aktualizowani są dostawcy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepDost");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepDost sklepDost = new Pcm72SklepDost(opisRec);
                        sklepDost.setSklepId(sklep.getSklepId());
                        sklepDost.store(true, sklepDb, false);
                        dostawcy.remove(sklepDost.getSklepTowId());
                    }
                }
                if (dostawcy != null) {
                    Iterator<Integer> it = dostawcy.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepTowId = it.next();
                        Pcm72SklepDost.usunDost(sklepDb, sklep.getSklepId(),
                                sklepKontrId, sklepTowId, false);
                    }
                }
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // The error message carries no store or counterparty ids.
            throw new Exception(e.getMessage(), e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Stores one article in its own short transaction. sklepIdW is used as the store id unless the
     * record carries SklepId and the store map is loaded, in which case the mapped central store
     * id replaces it.
     */
    public void zapiszArtykulZeSklepu(int sklepIdW, UdrStruct artRow) throws Exception {
        ISqlDbResource sklepDb = null;
        try {
            sklepDb = locDb.getSingleResource();
            Pcm72SklepArtykul sklepArt = new Pcm72SklepArtykul(artRow);
            Integer sklepId = getIntFieldSafe(artRow, "SklepId");
            if (sklepId != null && locMapaSklepow != null) {
                Pcm72Sklep sklep = getSklepWgSklepu(sklepId);
                sklepIdW = sklep.getSklepId();
            }
            sklepArt.setSklepId(sklepIdW);
            sklepArt.setSklepArtId(UdrFactory.getKeyIdAsInt(artRow.getFieldObjectValue("ArtId")));
            // Handled only when the database has the main product column and the record sends a
            // non-null main product.
            if (Pcm72SklepArtykul.czyJestGlownySklepTowId() && artRow.hasField("GlownyTowId")
                    && artRow.getFieldObjectValue("GlownyTowId") != null) {
                int glownyTowId = UdrFactory.getKeyIdAsInt(artRow.getFieldObjectValue("GlownyTowId"));
                sklepArt.setGlownySklepTowId(glownyTowId);
                // czy istnieje w znanych sklepie towarach taki towar
                if (!Pcm72SklepTowar.isRecordSklepTowId(sklepDb, sklepArt.getSklepId(), glownyTowId, false)) {
                    // The copy is taken while the main product id is still set, before it is
                    // cleared below. The copy keeps the id so the article can be written again
                    // once the product exists.
                    zalegleArtykuly.add(sklepArt.duplicate());
                    // brak towaru - zapisuję artykuł bez towaru głównego
                    sklepArt.setGlownySklepTowId(null);
                }
            }

            sklepDb.startTransaction();
            sklepArt.store(true, sklepDb, false);
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            // If getSingleResource() itself threw, sklepDb is still null at this point and in the
            // finally block.
            sklepDb.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            sklepDb.release();
        }
    }
}
