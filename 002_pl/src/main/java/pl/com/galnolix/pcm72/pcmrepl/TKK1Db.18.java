package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepIstw;
import pl.com.galnolix.pcm72db.Pcm72SklepNotatki;
import pl.com.galnolix.pcm72db.Pcm72SklepTowDodatek;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TKK1Db {

    
    private boolean locCCBezDanychCentralnych = false;

    private IEventJournal locLog = null;

    private ISqlDatabase locDb = null;

   
    private ArrayList<Pcm72SklepTowDodatek> zalegleDodatkiSklepTow = new ArrayList<Pcm72SklepTowDodatek>();

    

    /**
     * Picks the assortment id for a product replicated from a shop, following the central
     * configuration mode; may return null.
     */
    private Integer uzgodnijAsId(ISqlDbResource pDbResource, Pcm72KonfigCentrala pKonfigC, String pTowNazwa) throws ESqlDbException {
        Integer tmpAsId = null;
        Integer tmpDomAsId = null;

        try {
            // A missing, non-numeric or dangling default-assortment parameter leaves tmpDomAsId
            // null; the error is logged and never thrown, so the switch below falls back to the
            // first or a newly created assortment.
            tmpDomAsId = Integer.parseInt(Pcm72Konfig.getParamWartosc(pDbResource, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparDomyslnyAsortyment));
            if (Pcm72Asort.wczytajWgId(pDbResource, tmpDomAsId, false) == null) {
                tmpDomAsId = null;
            }
        } catch (Throwable tmpErr) {
            locLog.logEvent(Level.SEVERE, "Blad odczytu domyslnego asortymentu", tmpErr);
        }

        // Any mode not listed falls to default and returns null, meaning no assortment is chosen.
        switch (pKonfigC.czyReplikacjaAsortymentowDoCentrali()) {
            default:
                break;
            case NoweTowaryZnajdzAsortymentLubDodajBrakujacy:
            case WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy:
                // An existing assortment whose name equals the product name is reused; otherwise
                // one is created under that name, with zero discount, margin and markup.
                tmpAsId = Pcm72Asort.checkByNazwa(pDbResource, pTowNazwa, false);
                if (tmpAsId == null) {
                    Pcm72Asort tmpAsort = new Pcm72Asort();
                    tmpAsort.setNazwa(pTowNazwa);
                    tmpAsort.setHurtRabat(TNumbersFactory.ZERO);
                    tmpAsort.setMarza(TNumbersFactory.ZERO);
                    tmpAsort.setNocNarzut(TNumbersFactory.ZERO);
                    tmpAsort.setOpcjaMarzy(0);
                    tmpAsort.setOpcjaNarzutu(0);
                    tmpAsort.setOpcjaRabatu(0);
                    tmpAsort.store(true, pDbResource, false);
                    tmpAsId = tmpAsort.getAsId();
                }
                break;
            case NoweTowaryZawszeDoDomyslnegoAsortymentu:
                if (tmpDomAsId != null) {
                    tmpAsId = tmpDomAsId;
                    break;

                }
            {
                // brak prawidlowo ustawionego asortymentu domyslnego (w parametrach
                // konfiguracji) - wez pierwszy asortyment z bazy
                tmpAsId = Pcm72Asort.wczytajPierwszyAsort(pDbResource, false);
                if (tmpAsId == null) {
                    locLog.logEvent(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                    tmpAsId = Pcm72Asort.dodajDomyslny(pDbResource, false);
                }
                // Even after creating a default assortment the result can still be null; it is
                // only logged, and the caller receives null as the assortment id.
                if (tmpAsId == null) {
                    locLog.logEvent(Level.SEVERE, "Nieudana próba założenia asortymentu domyślnego");

                }
            }
                break;
            // Unlike the modes above, a missing named assortment is never created here: the
            // configured default is used, then the first assortment, then a newly created default.
            case NoweTowaryZnajdzAsortymentLubWezDomyslny:
                tmpAsId = Pcm72Asort.checkByNazwa(pDbResource, pTowNazwa, false);
                if (tmpAsId == null) {
                    if (tmpDomAsId != null) {
                        tmpAsId = tmpDomAsId;
                    } else {
                        // brak prawidlowo ustawionego asortymentu domyslnego (w parametrach
                        // konfiguracji) - wez pierwszy asortyment z bazy
                        tmpAsId = Pcm72Asort.wczytajPierwszyAsort(pDbResource, false);
                        if (tmpAsId == null) {
                            locLog.logEvent(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                            tmpAsId = Pcm72Asort.dodajDomyslny(pDbResource, false); 
                        }
                        if (tmpAsId == null) {
                            locLog.logEvent(Level.SEVERE, "Nieudana próba założenia asortymentu domyślnego");
                        }
                    }
                }
                break;
        }

        return tmpAsId;
    }

   

    /**
     * Saves a batch of shop products, with their codes, notes, stock rows and add-ons, in one
     * transaction: any failure rolls back the whole batch.
     */
    public void zapiszSklepTowarZeSklepuPelneDane(UdrTable pUdrSklepTowarTable) throws Exception {
        Pcm72SklepTowar tmpSklepTowar = null;
        Pcm72Sklep tmpSklep = null;

        int tmpReplCentralId = -1;
        String tmpReplCentralKod = "";

        ISqlDbResource tmpTran = locDb.getSingleResource();
        try {
            tmpTran.startTransaction();

            for (int i1 = 0; i1 < pUdrSklepTowarTable.getCount(); i1++) {
                tmpSklepTowar = null;
                tmpSklep = null;
                
                UdrStruct tmpUdrSklTow = (UdrStruct) pUdrSklepTowarTable.getValue(i1);

                Pcm72SklepTowar tmpTowar = new Pcm72SklepTowar(tmpUdrSklTow);
                tmpSklepTowar = tmpTowar;

                // The shop and its contractor are both resolved from the same SklepId of the
                // incoming record.
                Pcm72Sklep tmpSklep2 = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepId")));
                tmpSklep = tmpSklep2;

                Pcm72Kontrahent tmpReplKontrachent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepId")));

                // Reset for every record so that central ids from a previous product never leak
                // into this one.
                tmpReplCentralId = -1;
                tmpReplCentralKod = "";
                if (!locCCBezDanychCentralnych) {
                    // Pobierz dane centrali wymienione w replikowanym towarze. Moga byc one potrzebne 
                    // przy powiazywaniu sie z towarem w centrali.
                    if (tmpUdrSklTow.hasField("SklepCentrTowId") && tmpUdrSklTow.getFieldObjectValue("SklepCentrTowId") != null) {
                        tmpReplCentralId = UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepCentrTowId"));
                    }
                    if (tmpUdrSklTow.hasField("SklepCentrKod") && tmpUdrSklTow.getFieldObjectValue("SklepCentrKod") != null) {
                        tmpReplCentralKod = tmpUdrSklTow.getFieldStringValue("SklepCentrKod");
                    }
                }
                
                // A separate instance from tmpTowar is passed for linking, so the linking step
                // works on its own copy of the incoming data.
                Pcm72SklepTowar tmpTowarDoPowiazania = new Pcm72SklepTowar(tmpUdrSklTow);
                ArrayList tmpSklepKods = new ArrayList();
                UdrTable tmpTablDetal = tmpUdrSklTow.getFieldTableValue("SklepTowKod");
                for (int i2 = 0; i2 < tmpTablDetal.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowKod = (UdrStruct) tmpTablDetal.getValue(i2);
                    tmpSklepKods.add(new Pcm72SklepTowKod(tmpUdrSklepTowKod));
                }
                tmpTowar.setTowId(powiazSklepTowar(tmpTran, tmpTowarDoPowiazania, tmpSklepKods,
                        tmpReplCentralId, tmpReplCentralKod, tmpReplKontrachent.getKodKontr(), tmpSklep2, getCCOgraniczenieWiazaniaTowarow()));
                
                tmpTowar.setSklepId(tmpSklep2.getSklepId());

                // zbior sklepTowKod i ich kolejnosc - na potrzeby porównania z tym co przyszlo w replikacji
                HashMap tmpSklTowKodKolejnosc = new HashMap();
                UdrClosableIterator tmpInstr = Pcm72SklepTowKod.wczytajKodyTowaru(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                while (tmpInstr.next()) {
                    UdrStruct tmpUdrSklTowKod = tmpInstr.getCurrentValue();
                    tmpSklTowKodKolejnosc.put(tmpUdrSklTowKod.getFieldIntegerValue("Kolejnosc"), "1");
                }
                tmpInstr.close();

                // zbior sklepNotatki i ich kolejnosc - na potrzeby porównania z tym co przyszlo w replikacji
                HashMap tmpSklepNotatkiKolejnosc = new HashMap();
                UdrClosableIterator tmpInstr1 = Pcm72SklepNotatki.wczytajNotatkiTowaru(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                while (tmpInstr1.next()) {
                    UdrStruct tmpUdrSklTowNot = tmpInstr1.getCurrentValue();
                    tmpSklepNotatkiKolejnosc.put(tmpUdrSklTowNot.getFieldIntegerValue("Kolejnosc"), "1");
                }
                tmpInstr1.close();
                
                // The store result decides whether the detail rows are written in update mode.
                boolean tmpUpdateMode = tmpTowar.store(true, tmpTran, false);

                // zapis kodow i wyrzucenie ich z mapy tmpSklTowKodKolejnosc -
                // pozostaja w niej te kody ktore juz nie istnieja
                int tmpMaxKolejnoscKodow = -1;
                for (int i2 = 0; i2 < tmpSklepKods.size(); i2++) {
                    Pcm72SklepTowKod tmpSklepTowKod = (Pcm72SklepTowKod) tmpSklepKods.get(i2);
                    tmpSklepTowKod.setSklepId(tmpSklep2.getSklepId());
                    tmpSklepTowKod.store(tmpUpdateMode, tmpTran, false);
                    // Codes are keyed by Kolejnosc alone, so an incoming code with the same
                    // position replaces the stored one rather than adding a second.
                    tmpSklTowKodKolejnosc.remove(tmpSklepTowKod.getKolejnosc());
                    if (tmpSklepTowKod.getKolejnosc() > tmpMaxKolejnoscKodow) {
                        tmpMaxKolejnoscKodow = tmpSklepTowKod.getKolejnosc();
                    }
                }
                // usunmy te kody, ktorych juz nie ma w replikowanym towarze
                for (Object tmpKolejnosInt : tmpSklTowKodKolejnosc.keySet()) {
                    Pcm72SklepTowKod.usunKod(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                }
                
                // SklepNotatki
                UdrTable tmpTablDetal1 = tmpUdrSklTow.getFieldTableValue("SklepNotatki");
                for (int i2 = 0; i2 < tmpTablDetal1.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowNotatki = (UdrStruct) tmpTablDetal1.getValue(i2);
                    Pcm72SklepNotatki tmpSklepNotatki = new Pcm72SklepNotatki(tmpUdrSklepTowNotatki);
                    tmpSklepNotatki.setSklepId(tmpSklep2.getSklepId());
                    tmpSklepNotatki.store(tmpUpdateMode, tmpTran, false);
                    tmpSklepNotatkiKolejnosc.remove(tmpSklepNotatki.getKolejnosc());
                }
                // usunmy te notatki, ktorych juz nie ma w replikowanym towarze
                for (Object tmpKolejnosInt : tmpSklepNotatkiKolejnosc.keySet()) {
                    Pcm72SklepNotatki.usunNotatke(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                }

                // SklepIstw
                UdrTable tmpTablDetal2 = tmpUdrSklTow.getFieldTableValue("SklepIstw");
                for (int i2 = 0; i2 < tmpTablDetal2.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowIstw = (UdrStruct) tmpTablDetal2.getValue(i2);
                    Pcm72SklepIstw tmpSklIstw = new Pcm72SklepIstw(tmpUdrSklepTowIstw);
                    tmpSklIstw.setSklepId(tmpSklep2.getSklepId());
                    tmpSklIstw.store(tmpUpdateMode, tmpTran, false);
                }
                
                // SklepTowDodatek
                if (Pcm72SklepTowDodatek.isExistsTable() && tmpUdrSklTow.hasField("SklepTowDodatek")) {
                    HashMap tmpSklepTowDodatekMap = new HashMap();
                    // Wczytamy co obecnie zapisane jako dodatki skl tow
                    UdrClosableIterator tmpItrDod = Pcm72SklepTowDodatek.wczytajDodatki(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                    while (tmpItrDod.next()) {
                        UdrStruct tmpUdrSklepTowDodatek = tmpItrDod.getCurrentValue();
                        Pcm72SklepTowDodatek tmpDsklTowDod = new Pcm72SklepTowDodatek(tmpUdrSklepTowDodatek);
                        tmpSklepTowDodatekMap.put(tmpDsklTowDod.getKolejnosc(), tmpDsklTowDod);
                    }
                    tmpItrDod.close();

                    // a teraz zapiszemy wszystkie dodatki sklep towaru
                    UdrTable tmpTablDetal5 = tmpUdrSklTow.getFieldTableValue("SklepTowDodatek");
                    for (int i2 = 0; i2 < tmpTablDetal5.getCount(); i2++) {
                        UdrStruct tmpUdrSklepTowIstw = (UdrStruct) tmpTablDetal5.getValue(i2);
                        Pcm72SklepTowDodatek tmpSklDod = new Pcm72SklepTowDodatek(tmpUdrSklepTowIstw);
                        tmpSklDod.setSklepId(tmpSklep2.getSklepId());
                        // An add-on pointing to a product not yet present in this shop is held in
                        // zalegleDodatkiSklepTow instead of being stored, because that product may
                        // arrive later in the batch or in a later batch.
                        if (Pcm72SklepTowar.isRecordSklepTowId(tmpTran, tmpSklep2.getSklepId(), tmpSklDod.getDodSklepTowId(), false)) {
                            // zapiszemy to tylko jesli istnieje rekord do ktorego 
                            // chcemy sie dowiazac, jesli nie - to odlozymy na bok
                            tmpSklDod.store(true, tmpTran, false);
                        } else {
                            zalegleDodatkiSklepTow.add(tmpSklDod);
                        }

                        // wyrzucenie dodatkow obecnych w replikowanym towarze
                        tmpSklepTowDodatekMap.remove(tmpSklDod.getKolejnosc());
                    }
                    // teraz wyrzucimy obecnie istniejace w bazie dodatki,
                    // ktorych juz nie ma w replikowanym towarze
                    for (Object tmpKolejnosInt : tmpSklepTowDodatekMap.keySet()) {
                        Pcm72SklepTowDodatek.usunDodatek(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                    }
                }
                
                // zapamietanie ostatnio zapisanego sklep tow
                zapiszLastSklepTowId(tmpTowar.getSklepId(), tmpTowar.getSklepTowId());

            }
            tmpTran.commitTransaction();
        } catch (Throwable tmpErr) {
            // Rollback discards every product in the batch, including those processed before the
            // failure.
            tmpTran.rollbackTransaction();
            String tmpInfo = "[TKK1Db.zapiszSklepTowarZeSklepuPelneDane] "; //NOI18N 
            // tmpSklep and tmpSklepTowar are cleared at the start of each record, so the message
            // names only the record that failed, and only the parts resolved before the error.
            if (tmpSklep != null) {
                tmpInfo = tmpInfo + " SklepId=" + tmpSklep.getSklepId(); //NOI18N 
            }
            if (tmpSklepTowar != null) {
                tmpInfo = tmpInfo + " SklepTowId=" + tmpSklepTowar.getSklepTowId(); //NOI18N 
            }
            String tmpMes = tmpInfo + "\r\n" + tmpErr.getMessage();
            throw new Exception(tmpMes, tmpErr);
        } finally {
            // The resource is released on both success and failure.
            tmpTran.release();
        }

    }

}
