package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TKK1Db {

    private void zapiszSklepDokPunktyLojZeSklepu(ISqlDbResource db, Pcm72SklepDok dokOld, Pcm72SklepDok dok, UdrStruct sklepDokStruct) throws Exception {
        boolean wystepowalo = dokOld != null;
        ArrayList<Pcm72SklepDokPunkty> punktyArr = new ArrayList<Pcm72SklepDokPunkty>();
        HashMap<String, Pcm72SklepDokPunkty> mapPunktyOld = new HashMap<String, Pcm72SklepDokPunkty>();
        if (wystepowalo) {
            punktyArr = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(db, dok.getSklepId(), dok.getSklepDokId(), false);
        }
        boolean bylyPubktyCentralne = false;
        INumber sumaPunkOld = TNumbersFactory.ZERO;
        INumber sumaPunkCentrOld = TNumbersFactory.ZERO;
        for (int i = 0; i < punktyArr.size(); ++i) {
            Pcm72SklepDokPunkty punkty = punktyArr.get(i);
            sumaPunkOld = sumaPunkOld.add(punkty.getKwota());
            mapPunktyOld.put(punkty.getIdAsHash(), punkty);
            if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                bylyPubktyCentralne = true;
            }
        }
        // For type 8 documents the centrally assigned points are always dropped and then replaced
        // by the store's list; their total is subtracted from the old sum so it counts only store
        // entries, and is reversed in the balance below.
        if (dok.getTypDok() == 8 && wystepowalo) {
            for (int i = 0; i < punktyArr.size(); ++i) {
                Pcm72SklepDokPunkty punkty = punktyArr.get(i);
                if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                    sumaPunkCentrOld = sumaPunkCentrOld.add(punkty.getKwota());
                }
            }
            Pcm72SklepDokPunkty.usunPunktyCentralne(db, dok.getSklepId(), dok.getSklepDokId(), false);
            bylyPubktyCentralne = false;
            sumaPunkOld = sumaPunkOld.subtract(sumaPunkCentrOld);
        }
        // When central points exist on a non-type-8 document, the store's points are not applied
        // at all, so central values win.
        if (!bylyPubktyCentralne && sklepDokStruct.hasField("SklepDokPunkty")) {
            UdrTable sklepDokPunkttbl = sklepDokStruct.getFieldTableValue("SklepDokPunkty");
            int poz = 0;
            INumber sumaPunk = TNumbersFactory.ZERO;
            while (poz < sklepDokPunkttbl.getCount()) {
                UdrStruct punktiStruct = (UdrStruct) sklepDokPunkttbl.getValue(poz);
                Pcm72SklepDokPunkty punkty = new Pcm72SklepDokPunkty(punktiStruct);
                punkty.setSklepId(dok.getSklepId());
                punkty.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);
                punkty.store(true, db, false);
                // Entries that are sent again are removed from the old map; whatever remains was
                // dropped by the store and is deleted below.
                mapPunktyOld.remove(punkty.getIdAsHash());
                sumaPunk = sumaPunk.add(punkty.getKwota());
                ++poz;
            }
            for (Pcm72SklepDokPunkty punkty : mapPunktyOld.values()) {
                Pcm72SklepDokPunkty.usun(db, punkty.getSklepId(), punkty.getSklepDokId(), punkty.getTyp(), punkty.getGdzie(), false);
            }
            if (!czyDataSprzedInicjacjiPunktow(dok.getData()) && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1())) {
                // Only the change is posted, so resending the same document does not count its
                // points twice. For example, old 120 and new 150 adds 30.
                INumber diffPunkty = sumaPunk.subtract(sumaPunkOld);
                Integer kontrId = Pcm72Kontrahent.checkBySklepKontrId(db, dok.getSklepId(), dok.getSklepKontrId(), false);
                if (kontrId != null) {
                    // Type 55 uses the negated net value instead of the point rows, minus the same
                    // amount from the old version, so an unchanged net value adds nothing.
                    if (dok.getTypDok() == 55) {
                        diffPunkty = dok.getNetto().negate();
                        if (dokOld != null) {
                            diffPunkty = diffPunkty.subtract(dokOld.getNetto().negate());
                        }
                    }
                    // A balance call is made only if the point total changed or central points
                    // were removed.
                    if (!diffPunkty.isZero() || !sumaPunkCentrOld.isZero()) {
                        // Chooses between the running point balance and the opening balance, based
                        // on the customer, sale date and Param3.
                        boolean dodawacPunktyLoj = this.czyDodawacPunktyLoj(db, kontrId, dok.getData(), dok.getParam3());
                        if (!diffPunkty.isZero()) {
                            if (dodawacPunktyLoj) {
                                Pcm72Kontrahent.dodajPunkty(db, kontrId, diffPunkty, false);
                            } else {
                                Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, diffPunkty, false);
                            }
                        }
                        // The removed central points are taken off the customer, for example 40
                        // central points posts -40.
                        if (!sumaPunkCentrOld.isZero()) {
                            diffPunkty = sumaPunkCentrOld.negate();
                            if (dodawacPunktyLoj) {
                                Pcm72Kontrahent.dodajPunkty(db, kontrId, diffPunkty, false);
                            } else {
                                Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, diffPunkty, false);
                            }
                        }
                    }
                }
            }
        }
        if (sklepDokStruct.hasField("SklepRegulaDok")) {
            HashMap<String, Pcm72SklepRegulaDok> mapRegDokOld = new HashMap<String, Pcm72SklepRegulaDok>();
            INumber sumPunktOld = TNumbersFactory.ZERO;
            if (wystepowalo) {
                ArrayList<Pcm72SklepRegulaDok> regulyDokArr = Pcm72SklepRegulaDok.wczytajDlaDok(db, dok.getSklepId(), dok.getSklepDokId(), false);
                for (int i = 0; i < regulyDokArr.size(); ++i) {
                    Pcm72SklepRegulaDok regulaDok = regulyDokArr.get(i);
                    // Rules are keyed by SklepRegulaId and Kolejnosc, so a rule reused at a new
                    // position counts as a new row and the old position gets deleted.
                    mapRegDokOld.put(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()), regulaDok);
                    // Only old rules linked to a central rule of type 10 count toward the old
                    // point sum; a missing central rule is skipped.
                    if ((dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDok.getCentrRegulaId() != null) {
                        Pcm72Regula regula = Pcm72Regula.odczytaj(db, regulaDok.getCentrRegulaId(), false);
                        if (regula == null || regula.getTyp() != 10) continue;
                        sumPunktOld = sumPunktOld.add(regulaDok.getWartosc());
                    }
                }
            }
            UdrTable regulyDok = sklepDokStruct.getFieldTableValue("SklepRegulaDok");
            INumber sumaPunktowZRegul = TNumbersFactory.ZERO;
            for (int poz = 0; poz < regulyDok.getCount(); ++poz) {
                UdrStruct regulaDokStruct = (UdrStruct) regulyDok.getValue(poz);
                Pcm72SklepRegulaDok regulaDok = new Pcm72SklepRegulaDok(regulaDokStruct);
                regulaDok.setSklepId(dok.getSklepId());
                // KontoId starts as null and is set only when the store account is found, so a
                // rule whose SklepKontoId is not found is saved with no account.
                regulaDok.setKontoId(null);
                Integer centrRegulaId = null;
                if (regulaDokStruct.hasField("CentrRegulaId") && regulaDokStruct.getFieldObjectValue("CentrRegulaId") != null) {
                    centrRegulaId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("CentrRegulaId"));
                }
                regulaDok.setCentrRegulaId(centrRegulaId);
                if (regulaDokStruct.getFieldObjectValue("SklepKontoId") != null) {
                    Integer sklepKontoId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("SklepKontoId"));
                    Pcm72SklepKontoLoj sklepKonto = Pcm72SklepKontoLoj.wczytajWgId(db, dok.getSklepId(), sklepKontoId, false);
                    if (sklepKonto != null) {
                        regulaDok.setKontoId(sklepKonto.getKontoId());
                    }
                }
                regulaDok.store(true, db, false);
                // New rules are counted by the TypReguly field sent by the store, not by reading
                // the central rule as done for the old rows.
                if ((dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDokStruct.hasField("TypReguly") && regulaDokStruct.getFieldObjectValue("TypReguly") != null && regulaDokStruct.getFieldIntegerValue("TypReguly").equals(10)) {
                    sumaPunktowZRegul = sumaPunktowZRegul.add(regulaDok.getWartosc());
                }
                mapRegDokOld.remove(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()));
            }
            for (Pcm72SklepRegulaDok regulaDok : mapRegDokOld.values()) {
                Pcm72SklepRegulaDok.usun(db, regulaDok.getSklepId(), regulaDok.getSklepDokId(), regulaDok.getSklepRegulaId(), regulaDok.getKolejnosc(), false);
            }
            // The balance moves by the new rule total minus the old one, and only when the two
            // differ.
            if (!czyDataSprzedInicjacjiPunktow(dok.getData()) && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1()) && !sumPunktOld.equals(sumaPunktowZRegul)) {
                Integer kontrId = Pcm72Kontrahent.checkBySklepKontrId(db, dok.getSklepId(), dok.getSklepKontrId(), false);
                if (kontrId != null) {
                    if (this.czyDodawacPunktyLoj(db, kontrId, dok.getData(), dok.getParam3())) {
                        Pcm72Kontrahent.dodajPunkty(db, kontrId, sumaPunktowZRegul.subtract(sumPunktOld), false);
                    } else {
                        Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, sumaPunktowZRegul.subtract(sumPunktOld), false);
                    }
                }
            }
        }
    }

    /**
     * Keeps loyalty points per account (KontoLoj) rather than per customer: old and new point-rule
     * values are summed for each KontoId, and only the difference is posted to that account.
     */
    private void zapiszSklepDokPunktyLojZeSklepuKontaLoj(ISqlDbResource db, Pcm72SklepDok dokOld, Pcm72SklepDok dok, UdrStruct sklepDokStruct) throws Exception {
        boolean wystepowalo = dokOld != null;
        ArrayList<Pcm72SklepDokPunkty> punktyArr = new ArrayList<Pcm72SklepDokPunkty>();
        HashMap<String, Pcm72SklepDokPunkty> mapPunktyOld = new HashMap<String, Pcm72SklepDokPunkty>();
        if (wystepowalo) {
            punktyArr = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(db, dok.getSklepId(), dok.getSklepDokId(), false);
        }
        boolean bylyPubktyCentralne = false;
        for (int i = 0; i < punktyArr.size(); ++i) {
            Pcm72SklepDokPunkty punkty = punktyArr.get(i);
            mapPunktyOld.put(punkty.getIdAsHash(), punkty);
            if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                bylyPubktyCentralne = true;
            }
        }
        if (dok.getTypDok() == 8 && wystepowalo) {
            Pcm72SklepDokPunkty.usunPunktyCentralne(db, dok.getSklepId(), dok.getSklepDokId(), false);
            bylyPubktyCentralne = false;
        }
        if (!bylyPubktyCentralne && sklepDokStruct.hasField("SklepDokPunkty")) {
            UdrTable sklepDokPunkttbl = sklepDokStruct.getFieldTableValue("SklepDokPunkty");
            int poz = 0;
            while (poz < sklepDokPunkttbl.getCount()) {
                UdrStruct punktiStruct = (UdrStruct) sklepDokPunkttbl.getValue(poz);
                Pcm72SklepDokPunkty punkty = new Pcm72SklepDokPunkty(punktiStruct);
                punkty.setSklepId(dok.getSklepId());
                punkty.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);
                punkty.store(true, db, false);
                mapPunktyOld.remove(punkty.getIdAsHash());
                ++poz;
            }
            for (Pcm72SklepDokPunkty punkty : mapPunktyOld.values()) {
                Pcm72SklepDokPunkty.usun(db, punkty.getSklepId(), punkty.getSklepDokId(), punkty.getTyp(), punkty.getGdzie(), false);
            }
        }
        if (sklepDokStruct.hasField("SklepRegulaDok") && Pcm72SklepRegulaDok.isExistsTable() && !czyDataSprzedInicjacjiPunktow(dok.getData())) {
            HashMap<String, Pcm72SklepRegulaDok> mapRegDokOld = new HashMap<String, Pcm72SklepRegulaDok>();
            HashMap<Integer, INumber> mapSumPunktOld = new HashMap<Integer, INumber>();
            HashMap<Integer, INumber> mapSumPunktNew = new HashMap<Integer, INumber>();
            boolean isReguly = false;
            if (wystepowalo) {
                ArrayList<Pcm72SklepRegulaDok> regulyDokArr = Pcm72SklepRegulaDok.wczytajDlaDok(db, dok.getSklepId(), dok.getSklepDokId(), false);
                for (int i = 0; i < regulyDokArr.size(); ++i) {
                    Pcm72SklepRegulaDok regulaDok = regulyDokArr.get(i);
                    // isReguly is set if any old point rule, or any rule of type 18, has Opcja 2
                    // or a negative SklepRegulaId.
                    if ((this.czyRegulaPunktowaPcm(regulaDok.getTypReguly()) || regulaDok.getTypReguly() != null && regulaDok.getTypReguly() == 18) && (regulaDok.getOpcja() == 2 || regulaDok.getSklepRegulaId() < 0)) {
                        isReguly = true;
                    }
                    mapRegDokOld.put(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()), regulaDok);
                    // Only point rules of a 21/Opcja3 1 document, or an 8/Opcja1 4 document with a
                    // central rule id, and with an account, add to the old per-account sums;
                    // everything else is only mapped for deletion.
                    if ((dok.getTypDok() != 21 || dok.getOpcja3() != 1) && (dok.getTypDok() != 8 || dok.getOpcja1() != 4 || regulaDok.getCentrRegulaId() == null) || !this.czyRegulaPunktowaPcm(regulaDok.getTypReguly()) || regulaDok.getKontoId() == null) continue;
                    INumber sumOld = mapSumPunktOld.get(regulaDok.getKontoId());
                    if (sumOld == null) {
                        sumOld = TNumbersFactory.ZERO;
                    }
                    sumOld = sumOld.add(regulaDok.getWartosc());
                    mapSumPunktOld.put(regulaDok.getKontoId(), sumOld);
                }
            }
            UdrTable regulyDok = sklepDokStruct.getFieldTableValue("SklepRegulaDok");
            for (int poz = 0; poz < regulyDok.getCount(); ++poz) {
                UdrStruct regulaDokStruct = (UdrStruct) regulyDok.getValue(poz);
                Pcm72SklepRegulaDok regulaDok = new Pcm72SklepRegulaDok(regulaDokStruct);
                Integer centrRegulaId = null;
                if (regulaDokStruct.getFieldObjectValue("CentrRegulaId") != null) {
                    centrRegulaId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("CentrRegulaId"));
                }
                boolean regulaPunktowa = false;
                if (regulaDokStruct.hasField("TypReguly") && regulaDokStruct.getFieldObjectValue("TypReguly") != null && this.czyRegulaPunktowaPcm(regulaDokStruct.getFieldIntegerValue("TypReguly"))) {
                    regulaPunktowa = true;
                }
                regulaDok.setKontoId(null);
                Integer sklepKontoId = null;
                if (regulaDokStruct.getFieldObjectValue("SklepKontoId") != null) {
                    sklepKontoId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("SklepKontoId"));
                    Pcm72SklepKontoLoj sklepKonto = Pcm72SklepKontoLoj.wczytajWgId(db, dok.getSklepId(), sklepKontoId, false);
                    if (sklepKonto != null) {
                        regulaDok.setKontoId(sklepKonto.getKontoId());
                    }
                }
                regulaDok.setSklepId(dok.getSklepId());
                regulaDok.setSklepDokId(dok.getSklepDokId());
                regulaDok.setCentrRegulaId(centrRegulaId);
                regulaDok.setSklepKontoId(sklepKontoId);
                // When the old document had kept point rules (isReguly), incoming point rules are
                // not stored at all, so the kept rows stay the only point rules for this document.
                if (!regulaPunktowa || !isReguly) {
                    // find the first position not taken by a kept point rule of the old document
                    int koleja = regulaDok.getKolejnosc();
                    // Probes at most 1000 positions from the incoming Kolejnosc; if every one is
                    // taken, the rule keeps its incoming Kolejnosc and store may overwrite the
                    // kept old row at that key.
                    for (int poza = 0; poza < 1000; ++poza) {
                        Pcm72SklepRegulaDok regulaDokOld = mapRegDokOld.get(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(koleja));
                        if (regulaDokOld == null || !this.czyRegulaPunktowaPcm(regulaDokOld.getTypReguly()) || regulaDokOld.getSklepRegulaId() >= 0 && regulaDokOld.getOpcja() != 2) {
                            regulaDok.setKolejnosc(koleja);
                            break;
                        }
                        ++koleja;
                    }
                    regulaDok.store(true, db, false);
                }
                if (!isReguly && regulaPunktowa && (dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDok.getKontoId() != null) {
                    INumber sumNew = mapSumPunktNew.get(regulaDok.getKontoId());
                    if (sumNew == null) {
                        sumNew = TNumbersFactory.ZERO;
                    }
                    sumNew = sumNew.add(regulaDok.getWartosc());
                    mapSumPunktNew.put(regulaDok.getKontoId(), sumNew);
                }
                mapRegDokOld.remove(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()));
            }
            for (Pcm72SklepRegulaDok regulaDok2 : mapRegDokOld.values()) {
                // Point rules with a negative SklepRegulaId or Opcja 2 are never deleted here;
                // these are the same rows that set isReguly and that the position search skips
                // over.
                if (this.czyRegulaPunktowaPcm(regulaDok2.getTypReguly()) && (regulaDok2.getSklepRegulaId() < 0 || regulaDok2.getOpcja() == 2)) continue;
                Pcm72SklepRegulaDok.usun(db, regulaDok2.getSklepId(), regulaDok2.getSklepDokId(), regulaDok2.getSklepRegulaId(), regulaDok2.getKolejnosc(), false);
            }
            // Runs only when no kept point rules existed, since with isReguly the new sums stay
            // empty and every old account would be debited by its full old sum.
            if (!isReguly && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1())) {
                // An account in both maps gets new minus old, for example old 30 and new 45 adds
                // 15; removing it from the new map stops the loop below from crediting the 45
                // again.
                for (Integer kontoId : mapSumPunktOld.keySet()) {
                    INumber punktOld = mapSumPunktOld.get(kontoId);
                    INumber punktNew = mapSumPunktNew.get(kontoId);
                    if (punktNew == null) {
                        punktNew = TNumbersFactory.ZERO;
                    }
                    if (!punktOld.equals(punktNew)) {
                        Pcm72KontoLoj.dodajPunkty(db, kontoId, punktNew.subtract(punktOld), false);
                    }
                    mapSumPunktNew.remove(kontoId);
                }
                // Accounts that had no old sum are credited with their whole new sum.
                for (Integer kontoId : mapSumPunktNew.keySet()) {
                    INumber punktNew = mapSumPunktNew.get(kontoId);
                    Pcm72KontoLoj.dodajPunkty(db, kontoId, punktNew, false);
                }
            }
        }
    }
}
