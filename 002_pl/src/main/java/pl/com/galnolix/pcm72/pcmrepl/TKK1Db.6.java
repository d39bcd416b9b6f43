package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepPartia;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstPoz;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {
    /**
     * Central-side data of a shop contractor. Its defaults are empty strings, centrKontrId -1 and
     * an empty card list.
     */
    private class SklepKontrDaneCentralne {

        String centrKodKarty = "";
        String centrNazwa = "";
        String centrUlica = "";
        String centrKod = "";
        String centrMiasto = "";
        String centrNip = "";
        int centrKontrId = -1;
        ArrayList<String> centrKartyLoj = new ArrayList<>();
    }

    /**
     * Keys are position numbers (Kolejnosc) still waiting to arrive for the current document. Null
     * between documents.
     */
    private HashMap<Integer, String> locPozDokMap = null;
    private HashMap<Integer, String> locPartiaMap = new HashMap<Integer, String>();
    private HashMap<Integer, String> locRozlPartiaMap = new HashMap<Integer, String>();
    private int locMapDokId = -1;
    private int locMapSklepId = -1;
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;
    private boolean locIsObslugaKontLoj = false;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;

    /**
     * Stores one batch of document positions and their child records (batches, batch settlements,
     * texts, rules, rule details) in a single transaction. Any failure except a settlement store
     * rolls back the whole batch and rethrows. Every record gets locMapSklepId, so that must be
     * set before this call.
     */
    public void zapiszSklepPozDokPartiaZeSklepu(UdrStruct struct) throws Exception {
        // Pobierz połączenie do bazy danych
        ISqlDbResource db = locDb.getSingleResource();

        try {
            UdrTable tabPoz = (UdrTable) struct.getFieldTableValue("SklepPozDokTab");
            boolean isUpdate = true;

            // An empty locPozDokMap means no earlier positions of this document are tracked, so
            // every record is inserted (isUpdate false). Otherwise all stores in this batch run as
            // updates. locPozDokMap must not be null here, or this line throws.
            if (locPozDokMap.isEmpty()) {
                isUpdate = false;
            }

            db.startTransaction();

            // Kopiuj pozycje
            for (int i = 0; i < tabPoz.getCount(); i++) {
                UdrStruct sklepPozDok = (UdrStruct) tabPoz.getValue(i);

                // przekopiuj pozycje
                Pcm72SklepPozDok pcm72SklepPozDok = new Pcm72SklepPozDok(sklepPozDok);
                pcm72SklepPozDok.setSklepId(locMapSklepId);
                // The position is stored before its children, which are written under the same
                // SklepId in the same transaction.
                pcm72SklepPozDok.store(isUpdate, db, false);

                // przekopiuj partie
                if (sklepPozDok.hasField("SklepPartia")) {
                    UdrTable tabPartie = (UdrTable) sklepPozDok.getFieldTableValue("SklepPartia");
                    for (int j = 0; j < tabPartie.getCount(); j++) {
                        UdrStruct sklepPartia = (UdrStruct) tabPartie.getValue(j);

                        Pcm72SklepPartia pcm72SklepPartia = new Pcm72SklepPartia(sklepPartia);
                        pcm72SklepPartia.setSklepId(locMapSklepId);
                        pcm72SklepPartia.store(isUpdate, db, false);

                        locPartiaMap.remove(Integer.valueOf(pcm72SklepPartia.getKolejnosc()));
                    }
                }

                // przekopiuj rozliczenia partii.
                if (sklepPozDok.hasField("SklepRozlPartii")) {
                    UdrTable tabRozPartie = (UdrTable) sklepPozDok.getFieldTableValue("SklepRozlPartii");
                    for (int j = 0; j < tabRozPartie.getCount(); j++) {
                        UdrStruct sklepRozlPartii = (UdrStruct) tabRozPartie.getValue(j);

                        Pcm72SklepRozliczeniePartii pcm72SklepRozliczeniePartii = new Pcm72SklepRozliczeniePartii(
                                sklepRozlPartii);
                        pcm72SklepRozliczeniePartii.setSklepId(locMapSklepId);
                        try {
                            pcm72SklepRozliczeniePartii.store(isUpdate, db, false);
                            // The key is removed only after store succeeds. When store throws, the
                            // key stays in locRozlPartiaMap and the record is queued in
                            // locListaRozlPartii, so one bad settlement does not roll back the
                            // whole batch.
                            locRozlPartiaMap.remove(Integer.valueOf(pcm72SklepRozliczeniePartii.getRozKolejnosc()));
                        } catch (Throwable th) {
                            // Odkładam na liste do zapisu pozniej
                            locLog.logEvent(Level.WARNING, "Pominieto rozliczenie sklepu partii, zostanie zapisane pozniej");
                            locListaRozlPartii.add(pcm72SklepRozliczeniePartii);
                        }
                    }
                }

                // przekopiuj teksty pozycji
                if (sklepPozDok.hasField("SklepTekstPoz") && Pcm72SklepTekstPoz.isExistsTable()) {
                    UdrTable tabTekstPoz = (UdrTable) sklepPozDok.getFieldTableValue("SklepTekstPoz");

                    for (int j = 0; j < tabTekstPoz.getCount(); j++) {
                        UdrStruct sklepTekstPoz = (UdrStruct) tabTekstPoz.getValue(j);

                        Pcm72SklepTekstPoz pcm72SklepTekstPoz = new Pcm72SklepTekstPoz(sklepTekstPoz);
                        pcm72SklepTekstPoz.setSklepId(locMapSklepId);
                        pcm72SklepTekstPoz.store(isUpdate, db, false);
                    }
                }

                // przekopiuj regulaPozDoku
                if (sklepPozDok.hasField("SklepRegulaPozDok") && Pcm72SklepRegulaPozDok.isExistsTable()) {
                    UdrTable tabRegulaPozDok = (UdrTable) sklepPozDok.getFieldTableValue("SklepRegulaPozDok");

                    for (int j = 0; j < tabRegulaPozDok.getCount(); j++) {
                        UdrStruct udrRegulaPozDok = (UdrStruct) tabRegulaPozDok.getValue(j);
                        // CentrRegulaId stays null when the field is missing or null, and null is
                        // passed on to the record as is.
                        Integer centrRegulaId = null;
                        if (udrRegulaPozDok.hasField("CentrRegulaId") && udrRegulaPozDok.getFieldObjectValue("CentrRegulaId") != null) {
                            centrRegulaId = UdrFactory.getKeyIdAsInt(udrRegulaPozDok.getFieldObjectValue("CentrRegulaId"));
                        }

                        Pcm72SklepRegulaPozDok pcm72SklepRegulaPozDok = new Pcm72SklepRegulaPozDok(udrRegulaPozDok);
                        pcm72SklepRegulaPozDok.setSklepId(locMapSklepId);
                        pcm72SklepRegulaPozDok.setCentrRegulaId(centrRegulaId);
                        pcm72SklepRegulaPozDok.store(isUpdate, db, false);
                    }
                }

                // przekopiuj regulaPozDoku do szczegółów pozycji
                if (sklepPozDok.hasField("SklepRegulaPozDokSzczeg") && Pcm72SklepRegulaPozDokSzczeg.isExistsTable()) {
                    UdrTable tabRegulaPozDokSzczeg = (UdrTable) sklepPozDok.getFieldTableValue("SklepRegulaPozDokSzczeg");

                    for (int j = 0; j < tabRegulaPozDokSzczeg.getCount(); j++) {
                        UdrStruct udrRegulaPozDokSzczeg = (UdrStruct) tabRegulaPozDokSzczeg.getValue(j);
                        Integer centrRegulaId = null;
                        if (udrRegulaPozDokSzczeg.hasField("CentrRegulaId") && udrRegulaPozDokSzczeg.getFieldObjectValue("CentrRegulaId") != null) {
                            centrRegulaId = UdrFactory.getKeyIdAsInt(udrRegulaPozDokSzczeg.getFieldObjectValue("CentrRegulaId"));
                        }

                        Pcm72SklepRegulaPozDokSzczeg pcm72SklepRegulaPozDokSzczeg = new Pcm72SklepRegulaPozDokSzczeg(udrRegulaPozDokSzczeg);
                        pcm72SklepRegulaPozDokSzczeg.setSklepId(locMapSklepId);
                        pcm72SklepRegulaPozDokSzczeg.setCentrRegulaId(centrRegulaId);
                        pcm72SklepRegulaPozDokSzczeg.store(isUpdate, db, false);
                    }
                }

                // Usuwam z listy pozycje juz wyslane do centrali
                locPozDokMap.remove(Integer.valueOf(pcm72SklepPozDok.getKolejnosc()));
            }

            db.commitTransaction();
        } catch (Throwable th) {
            // Rolls back even if startTransaction itself failed; the cause is kept in the rethrown
            // Exception.
            db.rollbackTransaction();
            th.printStackTrace();
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Closes a document: marks it stored and active, deletes positions and batches that were
     * expected but never arrived, and, for a mapped shop, links unlinked goods, contractor and
     * loyalty accounts. The tracking maps are cleared afterwards, so the next document starts
     * fresh.
     */
    public void zapiszKoniecDokZeSklepu(int sklepId, UdrStruct struct) throws Exception {
        ISqlDbResource db = locDb.getSingleResource();

        try {
            boolean czyMapowano = false;
            Integer pcm72SklepDokId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("DokId"));
            int typDok = struct.getFieldIntegerValue("TypDok");
            Integer sklepIdField = getIntFieldSafe(struct, "SklepId");
            // The sklepId argument is replaced by the mapped shop only when the struct carries
            // SklepId and a shop map exists. The linking steps below run only in that case.
            if (sklepIdField != null && locMapaSklepow != null) {
                sklepId = this.getSklepWgSklepu(sklepIdField).getSklepId();
                czyMapowano = true;
            }

            Pcm72SklepDok pcm72SklepDok = new Pcm72SklepDok();
            // Clearing the change flag before the setters means the store is expected to write
            // only the fields set after it, with Aktywny written only when it is 1.
            pcm72SklepDok.clearChangeFlag();
            pcm72SklepDok.setSklepId(sklepId);
            pcm72SklepDok.setSklepDokId(pcm72SklepDokId);
            if (struct.getFieldIntegerValue("Aktywny").intValue() == 1) {
                pcm72SklepDok.setAktywny(1);
            }

            db.startTransaction();
            pcm72SklepDok.store(true, db, false);

            // Usuwanie niewysłanych pozycji
            for (int pozId : locPozDokMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjeRoz(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

                if (Pcm72SklepTekstPoz.isExistsTable()) {
                    Pcm72SklepTekstPoz.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                if (Pcm72SklepRozPrtMag.isExistsTable()) {
                    Pcm72SklepRozPrtMag.usunPozycjeDlaPozDok(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                Pcm72SklepPozDok.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

            }

            // Usuwanie niewysłanych partii
            for (int pozId : locPartiaMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, locMapDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, locMapDokId, pozId, false);
            }

            // Commit happens before the linking below. Linking runs without an explicit
            // transaction, and a failure there no longer undoes the deletions.
            db.commitTransaction();

            if (czyMapowano) {
                if (getCCOgraniczenieWiazaniaTowarow()) {
                    // Sprawdzenie szczegółów dokumentu czy są powiązane wszystkie towary
                    String soForTowId = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) "
                            + "where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
                    // For document types 16 and 14, only lines with IloscPlus > 0 are checked for
                    // unlinked goods.
                    if (typDok == 16 || typDok == 14) {
                        soForTowId += " and spd.IloscPlus > 0";
                    }

                    ArrayList paramsForTowId = TSqlDbNamedFactory.createEmptyParamList();
                    paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                    paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepDokId", pcm72SklepDokId));

                    ArrayList<Integer> listaTowId = new ArrayList<Integer>();

                    UdrClosableIterator towIterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, soForTowId, paramsForTowId, null, false);

                    while (towIterator.next()) {
                        listaTowId.add(UdrFactory.getKeyIdAsInt(towIterator.getCurrentValue().getFieldObjectValue("SklepTowId")));
                    }
                    towIterator.close();

                    // The shop and contractor are looked up by the struct's own SklepId, not by
                    // the mapped sklepId used for the queries.
                    Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
                    Pcm72Kontrahent kontrahent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));

                    for (int intCount = 0; intCount < listaTowId.size(); intCount++) {
                        int towId = listaTowId.get(intCount);

                        Pcm72SklepTowar sklepTowar = Pcm72SklepTowar.wczytaj(db, sklepId, towId, false);
                        ArrayList<Pcm72SklepTowKod> listaSklepTowKod = Pcm72SklepTowKod.wczytajListeKodow(db,
                                sklepId, towId, false);

                        // Sprawdzam tylko dla niepowiązanych towarów
                        if (sklepTowar != null && sklepTowar.getTowId() == null) {
                            // Goods are linked with default values: -1 and an empty string, plus
                            // the shop contractor's code.
                            sklepTowar.setTowId(powiazSklepTowar(db, sklepTowar, listaSklepTowKod, -1, "",
                                    kontrahent.getKodKontr(), sklep, false));

                            // Zapisuje towar po dopasowaniu
                            sklepTowar.store(true, db, false);
                        }
                    }

                    // Sprawdzenie kontrahenta w dokumencie
                    Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(db, sklepId, pcm72SklepDokId, false);
                    if (sklepDok.getSklepKontrId() != null) {
                        Pcm72SklepKontrahent sklepKontrener = Pcm72SklepKontrahent.wczytajById(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                        if (sklepKontrener.getKontrId() == null) {
                            int czyKarta = 0;
                            // The loyalty-card check runs only when loyalty accounts are handled;
                            // czyKarta is 1 only if the shop contractor has at least one account
                            // with a card.
                            if (locIsObslugaKontLoj) {
                                //Czy kontrahent ma kartę loj
                                String soForCzyKarta = "select 1 as CzyKartaLoj where exists ("
                                        + TSqlDbNamedFactory.limitSql(db, 1, "select 1 from "
                                                + " SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) "
                                                + "where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId")
                                        + ")";
                                ArrayList paramsForCzyKarta = TSqlDbNamedFactory.createEmptyParamList();
                                paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                                paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrener.getSklepKontrId()));

                                UdrStruct udrCzyKartaLoj = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, soForCzyKarta, paramsForCzyKarta, null, false);
                                if (udrCzyKartaLoj != null && udrCzyKartaLoj.getFieldIntegerValue("CzyKartaLoj").intValue() == 1) {
                                    czyKarta = 1;
                                }
                            }
                            // A new, empty SklepKontrDaneCentralne is passed, so its defaults
                            // apply: empty strings, centrKontrId -1 and no cards.
                            sklepKontrener.setKontrId(powiazSklepKontrahenta(db, sklepKontrener, new SklepKontrDaneCentralne(), czyKarta, sklep, false));
                            sklepKontrener.store(true, db, false);
                        }
                        // rej kont loj
                        ArrayList<Pcm72SklepKontoLoj> lkonta = Pcm72SklepKontoLoj.wczytajWgKontrId(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                        for (int i = 0; i < lkonta.size(); i++) {
                            Pcm72SklepKontoLoj el = lkonta.get(i);
                            // Only active accounts that have no central KontoId yet are linked; a
                            // null result leaves the account unchanged.
                            if (el.getAktywne() == 1 && el.getKontoId() == null) {
                                Integer kontoId = powiazSklepKontoLoj(db, el, -1, Pcm72SklepKartaLoj.wczytajWgKontoId(db, el.getSklepId(), el.getSklepKontoId(), false), sklep, false);
                                if (kontoId != null) {
                                    el.setKontoId(kontoId);
                                    el.store(true, db, false);
                                }
                            }
                        }
                    }
                }
            }

            // Usuwam info o wysłaniu
            locPozDokMap = null;
            locPartiaMap = null;
            locRozlPartiaMap = null;
            locMapDokId = -1;

            // Type 24 is always copied to the warehouses; any other type is copied only for a
            // fleet client.
            if (czyKopiowacDokNaMagazyny(typDok)) {
                // Kopiuje dokument na magazyny
                kopiujDokNaMagazyny(sklepId, struct);
            } else if (czyKopiowacWZDlaKlientaFlotowego(sklepId, pcm72SklepDokId)) {
                // Kopiuje WZ dla klienta flotowego
                kopiujDokNaMagazyny(sklepId, struct);
            }

        } catch (Throwable th) {
            if (db.isInTransaction()) {
                db.rollbackTransaction();
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Works like zapiszKoniecDokZeSklepu, but takes the shop and document ids from locMapSklepId
     * and locMapDokId instead of the struct. Linking here does not depend on shop mapping, only on
     * the goods-linking limit.
     */
    public void zapiszKoniecSklepDokZeSklepu(UdrStruct struct) throws Exception {
        // Pobierz połączenie do bazy danych
        ISqlDbResource db = locDb.getSingleResource();

        try {
            // Both ids come from state set while positions were being received; -1 means nothing
            // is being tracked.
            Integer sklepId = locMapSklepId;
            Integer pcm72SklepDokId = locMapDokId;

            Pcm72SklepDok pcm72SklepDok = new Pcm72SklepDok();
            pcm72SklepDok.clearChangeFlag();
            pcm72SklepDok.setSklepId(sklepId);
            pcm72SklepDok.setSklepDokId(pcm72SklepDokId);
            if (struct.getFieldIntegerValue("Aktywny").intValue() == 1) {
                pcm72SklepDok.setAktywny(1);
            }

            db.startTransaction();
            pcm72SklepDok.store(true, db, false);

            // Usuwanie niewysłanych pozycji
            for (int pozId : locPozDokMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjeRoz(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

                if (Pcm72SklepTekstPoz.isExistsTable()) {
                    Pcm72SklepTekstPoz.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                if (Pcm72SklepRozPrtMag.isExistsTable()) {
                    Pcm72SklepRozPrtMag.usunPozycjeDlaPozDok(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                Pcm72SklepPozDok.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
            }

            // Usuwanie niewysłanych partii
            for (int pozId : locPartiaMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, locMapSklepId, locMapDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, locMapSklepId, locMapDokId, pozId, false);
            }

            // The maps are cleared right after the commit, so a later failure during linking does
            // not restore them.
            db.commitTransaction();

            // Usuwam info o wysłaniu
            locPozDokMap = null;
            locPartiaMap = null;
            locRozlPartiaMap = null;
            locMapDokId = -1;

            if (getCCOgraniczenieWiazaniaTowarow()) {
                int typDok = struct.getFieldIntegerValue("TypDok");
                // Sprawdzenie szczegółów dokumentu czy są powiązane wszystkie towary
                String soForTowId = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) "
                        + "where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
                if (typDok == 16 || typDok == 14) {
                    soForTowId += " and spd.IloscPlus > 0";
                }

                ArrayList paramsForTowId = TSqlDbNamedFactory.createEmptyParamList();
                paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepDokId", pcm72SklepDokId));

                ArrayList<Integer> listaTowId = new ArrayList<Integer>();

                UdrClosableIterator towIterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, soForTowId, paramsForTowId, null, false);
                while (towIterator.next()) {
                    listaTowId.add(UdrFactory.getKeyIdAsInt(towIterator.getCurrentValue().getFieldObjectValue("SklepTowId")));
                }
                towIterator.close();

                // The shop and contractor come from the struct's SklepId, while the goods queries
                // use locMapSklepId.
                Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
                Pcm72Kontrahent kontrahent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));

                for (int intCount = 0; intCount < listaTowId.size(); intCount++) {
                    int towId = listaTowId.get(intCount);

                    Pcm72SklepTowar sklepTowar = Pcm72SklepTowar.wczytaj(db, sklepId, towId, false);
                    ArrayList<Pcm72SklepTowKod> listaSklepTowKod = Pcm72SklepTowKod.wczytajListeKodow(db,
                            sklepId, towId, false);

                    // Sprawdzam tylko dla niepowiązanych towarów
                    if (sklepTowar != null && sklepTowar.getTowId() == null) {
                        sklepTowar.setTowId(powiazSklepTowar(db, sklepTowar, listaSklepTowKod, -1, "",
                                kontrahent.getKodKontr(), sklep, false));

                        // Zapisuje towar po dopasowaniu
                        sklepTowar.store(true, db, false);
                    }
                }

                // Sprawdzenie kontrahenta w dokumencie
                Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(db, sklepId, pcm72SklepDokId, false);
                if (sklepDok.getSklepKontrId() != null) {

                    Pcm72SklepKontrahent sklepKontrener = Pcm72SklepKontrahent.wczytajById(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                    if (sklepKontrener.getKontrId() == null) {
                        int czyKarta = 0;
                        if (locIsObslugaKontLoj) {
                            //Czy kontrahent ma kartę loj
                            String soForCzyKarta = "select 1 as CzyKartaLoj where exists ("
                                    + TSqlDbNamedFactory.limitSql(db, 1, "select 1 from "
                                            + " SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) "
                                            + "where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId")
                                    + ")";
                            ArrayList paramsForCzyKarta = TSqlDbNamedFactory.createEmptyParamList();
                            paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                            paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrener.getSklepKontrId()));
                            UdrStruct udrCzyKartaLoj = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, soForCzyKarta, paramsForCzyKarta, null, false);
                            if (udrCzyKartaLoj != null && udrCzyKartaLoj.getFieldIntegerValue("CzyKartaLoj").intValue() == 1) {
                                czyKarta = 1;
                            }
                        }
                        sklepKontrener.setKontrId(powiazSklepKontrahenta(db, sklepKontrener, new SklepKontrDaneCentralne(), czyKarta, sklep, false));
                        sklepKontrener.store(true, db, false);
                    }

                    // rej kont loj
                    ArrayList<Pcm72SklepKontoLoj> lkonta = Pcm72SklepKontoLoj.wczytajWgKontrId(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                    for (int i = 0; i < lkonta.size(); i++) {
                        Pcm72SklepKontoLoj el = lkonta.get(i);
                        if (el.getAktywne() == 1 && el.getKontoId() == null) {
                            Integer kontoId = powiazSklepKontoLoj(db, el, -1, Pcm72SklepKartaLoj.wczytajWgKontoId(db, el.getSklepId(), el.getSklepKontoId(), false), sklep, false);
                            if (kontoId != null) {
                                el.setKontoId(kontoId);
                                el.store(true, db, false);
                            }
                        }
                    }

                }

            }

        } catch (Throwable th) {
            if (db.isInTransaction()) {
                db.rollbackTransaction();
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Only document type 24 is copied to the warehouses by type; any other value returns false.
     */
    private boolean czyKopiowacDokNaMagazyny(int typDok) {
        // Kopiowany jest tylko dokument typu 24
        if (typDok == 24) {
            return true;
        }

        return false;
    }

}
