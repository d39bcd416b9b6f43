/*
 * Saves a document header with its dependent rows, either as a new record or over an existing one.
 * It then activates the document and applies the side effects: stock, batch settlement, receipt,
 * loyalty points, bills and cash shift totals. For a new document, a first transaction numbers and
 * stores the header. A lower transaction then writes the child rows and deletes leftovers, and a
 * final transaction activates the document and runs the side effects. Existing child rows are
 * loaded into maps keyed by their identity. Each row written removes its key, and whatever stays
 * in a map is deleted afterwards. Any throwable rolls back the open transaction and is rethrown
 * wrapped in an Exception.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pcm72dataexchange.TPcmPowiazaniaReceptur;
import pl.com.galnolix.pcm72dataexchange.TPcmPozycjaReceptury;
import pl.com.galnolix.pcm72dataexchange.TPcmReceptura;
import pl.com.galnolix.pcm72dataexchange.TPcmWymianaPomocnicze;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import pl.com.galnolix.pcm72dataexchange.TPosPremiumPcm72ShiftState;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMParametryZapisuDokumentu;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzeliczNaglowkiDokumentu;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static methods and no state. Every call works through the ISqlDbResource passed in,
 * and the caller's resource carries the transaction boundaries.
 */
public class TPcmDokumentZapis {

     /**
      * Zapisuje dokument o typie TPcmDokumentDaneDoZapisu.
      * Dokument może być nowy lub być zapisany ponownie z poprawionymi danymi.
      * @param zapisu dane do zapisu
      * @param trybAktywacji tryb aktywacji 0 - roboczy, 1 - aktywny
      * @param zmieniacStany czy zmieniać stany magazynowe
      * @param journal dziennik do którego wpisywane są informacje o postępie zapisu
      * @param idRozliczenia identyfikator przekazywany do rozliczania partii
      * @param czyRozliczacPartie czy rozliczać partie
      * @param czyParagonowy czy zapisywać reguły do paragonu i punkty na konto lojalnościowe
      * @param czyDodatkowa nieużywany
      * @param state stan zmiany kasy
      * @param flagaWymiany flaga wymiany dokumentu
      * @param kodFlagi kod flagi wymiany dokumentu
      * @param resource zasób do połączenia z bazą
      * @return struktura z identyfikatorem dokumentu i listą pozycji
      * @throws Exception
      */
     public static TBasicUdrStruct zapiszDokument(TPcmDokumentDaneDoZapisu zapisu, int trybAktywacji, boolean zmieniacStany,
        IEventJournal journal, Integer idRozliczenia, boolean czyRozliczacPartie, boolean czyParagonowy, boolean czyDodatkowa,
        TPosPremiumPcm72ShiftState state, boolean flagaWymiany, String kodFlagi,ISqlDbResource resource) throws Exception {
        
        // The catch at the end wraps every failure, including Errors, into a checked Exception
        // after rolling back whatever transaction is still open.
        try {
            
            // Set only when an invoice copy is created in the first transaction; later that copy
            // is activated without changing stock.
            Integer idKopii = null;
            // Result returned to the caller: ExtDokId, DokId, KolejnyWDniu and the DocItems table
            // that maps each receipt item to its position number.
            TBasicUdrStruct wynik = new TBasicUdrStruct();

            // 1 selects the insert path, 0 the overwrite path. It stays 1 when dokid is null or
            // not positive, or when traktowacJakNowy is set.
            int nowy = 1;
            // Passed to the activation calls and to recipe settlement. When false, stock and
            // recipe recalculation are skipped on activation.
            boolean przeliczajStany=true;
            // Filled only when the incoming header has a positive dokid. Otherwise it stays empty,
            // and rozliczReceptury still reads its id for log text.
            Pcm72Dok dokIstniejacy = new Pcm72Dok();
            if ((zapisu.dok.getDokid() != null) && (zapisu.dok.getDokid() > 0)) {
                dokIstniejacy.fill(zapisu.dok.getDokid(), resource, false);
                if (!zapisu.traktowacJakNowy) {
                    // The overwrite path keeps the stored id, and it skips stock recalculation
                    // when the stored record already has a non-zero KolejnyWDniu on the same date.
                    // For example, stored KolejnyWDniu 5 with an unchanged date gives
                    // przeliczajStany false. A changed date keeps it true.
                    nowy = 0;
                    //ponowny zapis aktywnego dokumentu z tą samą datą nie przelicza stanów
                    
                    if((dokIstniejacy.getKolejnyWDniu()!=0 ) && (dokIstniejacy.getData().compareTo(zapisu.dok.getData())==0))przeliczajStany=false;
                }
            }

            // New documents get their header, number and linked records committed in their own
            // transaction, so the child-row phase below can rely on a stored DokId.
            if (nowy != 0) {
                resource.startTransaction();
                
                // A new header always starts inactive with KolejnyWDniu 0. The activation or the
                // draft branch near the end assigns the real sequence value.
                zapisu.dok.setKolejnyWDniu(0);
                zapisu.dok.setAktywny(0);

                // A number is generated only when the caller did not supply one. A caller-supplied
                // nrDok is used as is.
                if (zapisu.nrDok == null) {
                    int typDok = zapisu.dok.getTypDok();
                    // Cash is inferred from FormaPlat 0 unless czyGotowka is given, in which case
                    // czyGotowka wins even if FormaPlat says otherwise.
                    boolean gotowka = zapisu.dok.getFormaPlat() == 0;
                    if (zapisu.czyGotowka != null) {
                        gotowka = zapisu.czyGotowka;
                    }
                    // For typDok 51 paid in cash, the counter type depends on the sign of
                    // Zaplacono: positive uses -3, negative uses -4, and zero keeps 51. The
                    // header's own TypDok is not changed; only the counter lookup uses this value.
                    if ((typDok == 51) && (gotowka)) {
                        if (zapisu.dok.getZaplacono().isPositive()) {
                            typDok = -3;
                        } else if (zapisu.dok.getZaplacono().isNegative()) {
                            typDok = -4;
                        }
                    }
                    // When the document is treated as new, no existing dokid is passed to the
                    // counter, so a fresh number is drawn even if the incoming header carried an
                    // id.
                    zapisu.nrDok = TPcmDbParagon.getNrDokUpdateCounter(resource, typDok,
                        zapisu.dok.getMagid(), TDateTimeFactory.createDateTime(zapisu.dok.getData()),
                        zapisu.nrKasy, zapisu.traktowacJakNowy ? null : zapisu.dok.getDokid(), 0);
                }
            
                zapisu.dok.setNrDok(zapisu.nrDok);
                // The header must be stored before any child row, because every later step takes
                // DokId from this header.
                zapisu.dok.store(true, resource, false);

                // The storno document is stored inactive here. Its positions are written in the
                // lower transaction, and it is activated only in the final phase.
                if (zapisu.stornoDok != null) {
                    zapisu.stornoDok.setAktywny(0);
                    zapisu.stornoDok.store(false, resource, false);
                }

                // The link record receives the header's DokId only after the header is stored.
                if (zapisu.idLink != null) {
                    zapisu.idLink.setDokid(zapisu.dok.getDokid());
                    zapisu.idLink.store(true, resource, false);
                }

                if (zapisu.idOrgFakturyDoSkopiowania != null) {
                    // Type 35 is the default for the copied invoice unless
                    // typDokSkopiowanejFaktury overrides it. The copy is created inactive with
                    // this document's date, and a dependency row records the copy as DokId and
                    // this document as PoprzedniDokId.
                    int typSkopiowanej=35;
                    if(zapisu.typDokSkopiowanejFaktury!=null)typSkopiowanej=zapisu.typDokSkopiowanejFaktury;
                    idKopii = kopiujDok(resource, zapisu.idOrgFakturyDoSkopiowania, typSkopiowanej, 0, zapisu.dok.getData());
                    Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
                    zaleznosc.setDokId(idKopii);
                    zaleznosc.setPoprzedniDokId(zapisu.dok.getDokid());
                    zaleznosc.store(true, resource, false);
                }

                // Committing here makes the new number and header permanent even if a later phase
                // fails. The final catch rolls back only the transaction open at that moment.
                resource.commitTransaction();
            } else {
                // The overwrite path takes id, activity and KolejnyWDniu from the stored record,
                // not from the incoming header.
                zapisu.dok.setDokid(dokIstniejacy.getDokid());
                zapisu.dok.setAktywny(dokIstniejacy.getAktywny());
                zapisu.dok.setKolejnyWDniu(dokIstniejacy.getKolejnyWDniu());
                // Draft mode forces the document inactive even if the stored record was active.
                if (trybAktywacji == 0) {
                    zapisu.dok.setAktywny(0);
                }
                // The stored number is kept unless the caller supplied a new one.
                if (zapisu.nrDok != null) {
                    zapisu.dok.setNrDok(zapisu.nrDok);
                } else {
                    zapisu.dok.setNrDok(dokIstniejacy.getNrDok());
                }

                // An existing storno document is reused rather than duplicated. The code first
                // tries the next DokId, then falls back to dependency rows.
                if (zapisu.stornoDok != null) {
                    Pcm72Dok dokStorna = new Pcm72Dok();
                    dokStorna.wyczysc();
                    try {
                        // Any error while reading the candidate is ignored. The cleared object
                        // then fails the type 60 check below and the search continues.
                        dokStorna.fill(dokIstniejacy.getDokid() + 1, resource, false);
                    } catch (Throwable e) {
                    }
                    // If the next id is not a type 60 document, the first document of type 60
                    // linked to this one through a dependency row is taken instead.
                    if (dokStorna.getTypDok() != 60) {

                        Iterator iteratorZaleznosci = Pcm72Zaleznosc.wczytajDlaPoprzedniDokId(dokIstniejacy.getDokid(), resource, false).iterator();
                        while (iteratorZaleznosci.hasNext()) {
                            Pcm72Zaleznosc pcm72Zaleznosc = (Pcm72Zaleznosc) iteratorZaleznosci.next();

                            Pcm72Dok dokPoprzedni = Pcm72Dok.selectDok(pcm72Zaleznosc.getDokId(), resource, false);
                            if (dokPoprzedni.getTypDok() == 60) {
                                dokStorna = dokPoprzedni;
                                break;
                            }
                        }
                    }
                    // The storno document always follows the main document's activity flag.
                    zapisu.stornoDok.setAktywny(zapisu.dok.getAktywny());
                    // When a type 60 storno was found, its id is reused and it is stored only if
                    // its activity differs. Otherwise the incoming storno header is stored as a
                    // record of its own.
                    if (dokStorna.getDokid() > 0 && dokStorna.getTypDok() == 60) {
                        zapisu.stornoDok.setDokid(dokStorna.getDokid());
                        if (zapisu.stornoDok.getAktywny() != dokStorna.getAktywny()) {
                            zapisu.stornoDok.store(true, resource, false);
                        }
                    } else {
                        zapisu.stornoDok.store(true, resource, false);
                    }
                }
            }

            // Maps of rows already stored for this document. Keys are removed as rows are written,
            // and what is left is deleted in the sweep after the positions loop.
            HashMap pozycjeStare = new HashMap();
            HashMap walutyStare = new HashMap();
            HashMap tekstyStare = new HashMap();
            HashMap tekstyOTekscieStare = new HashMap();
            HashMap partieStare = new HashMap();
            HashMap tekstyPozStare = new HashMap();
            HashMap regulyDokStare = new HashMap();
            HashMap regulyPozStare = new HashMap();
            HashMap punktyStare = new HashMap();
            HashMap rozbicieStare = new HashMap();
            HashMap bonyStare = new HashMap();
            HashMap rozliczeniaStare = new HashMap();
            // TowId to Boolean map telling whether a goods item has a batch profile in an open
            // period. It stays empty when batches are not settled, so every lookup then yields no
            // profile.
            HashMap profilePartii = new HashMap();

            if (czyRozliczacPartie) {
                profilePartii = TPcmZapisParagonu.wczytajProfilePartiiTowaruWOkresieOtwartym(zapisu, resource, false);
            }

            // Highest Kolejnosc among stored positions. Positions without a number are appended
            // after it. With no stored positions it stays -1, so the first appended position gets
            // 0.
            int maxKolejnosc = -1;
            // True whenever rows of an existing DokId are replaced. This also covers a document
            // treated as new that still carries a positive dokid, whose old rows are then read and
            // swept the same way.
            boolean wymianaPozycji = false;

            if ((nowy == 0) || ((zapisu.traktowacJakNowy) && (zapisu.dok.getDokid() != null) && (zapisu.dok.getDokid() > 0))) {
                wymianaPozycji = true;
                // Stored positions are keyed by their Kolejnosc as a string. For example, stored
                // numbers 1, 2 and 5 give maxKolejnosc 5, so an incoming position with Kolejnosc 0
                // becomes 6.
                ArrayList pozycje = Pcm72PozDok.readAllDocumentPositions(zapisu.dok.getDokid(), resource, false);
                for (int i = 0; i < pozycje.size(); ++i) {
                    Integer kolejnosc = ((Pcm72PozDok) pozycje.get(i)).getKolejnosc();
                    if (kolejnosc > maxKolejnosc) {
                        maxKolejnosc = kolejnosc;
                    }
                    pozycjeStare.put(Integer.toString(kolejnosc), pozycje.get(i));
                }
                // Position texts, document rules and rule details are read only when their
                // optional tables exist. The same guards apply when writing and sweeping them.
                if (Pcm72TekstPoz.isExistsTable()) {
                    ArrayList teksty = Pcm72TekstPoz.wczytajDlaDok(zapisu.dok.getDokid(), resource, false);
                    for (int i = 0; i < teksty.size(); ++i) {
                        tekstyPozStare.put(((Pcm72TekstPoz) teksty.get(i)).getHashKey(), teksty.get(i));
                    }
                }
                if (Pcm72RegulaDok.isExistsTable()) {
                    ArrayList regulyDok = Pcm72RegulaDok.wczytajDlaDok(zapisu.dok.getDokid(), resource, false);
                    for (int i = 0; i < regulyDok.size(); ++i) {
                        regulyDokStare.put(((Pcm72RegulaDok) regulyDok.get(i)).getHashKey(), regulyDok.get(i));
                    }
                }
                if (Pcm72RegulaPozDokSzczeg.isExistsTable()) {
                    ArrayList regulyPoz = Pcm72RegulaPozDokSzczeg.wczytajDlaDok(zapisu.dok.getDokid(), resource, false);
                    for (int i = 0; i < regulyPoz.size(); ++i) {
                        regulyPozStare.put(((Pcm72RegulaPozDokSzczeg) regulyPoz.get(i)).getHashKey(), regulyPoz.get(i));
                    }
                }


                // Currency rows are keyed by currency id, so one row per currency is assumed.
                ArrayList waluty = Pcm72DokWaluta.wczytajDlaDok(resource, zapisu.dok.getDokid(), false);
                for (int i = 0; i < waluty.size(); i++) {
                    walutyStare.put(((Pcm72DokWaluta) waluty.get(i)).getWalid(), waluty.get(i));
                }

                // Document texts are keyed by Znaczenie. The value "1" is only a placeholder,
                // because the sweep reads keys only.
                UdrClosableIterator iteratorTekstow = Pcm72TekstDok.wczytajTeksty(resource, zapisu.dok.getDokid(), false);
                while (iteratorTekstow.next()) {
                    tekstyStare.put(iteratorTekstow.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
                }
                iteratorTekstow.close();

                // Settlement rows are keyed by Kolejnosc. Incoming rows are renumbered from 1, so
                // the keys match by position in the list.
                ArrayList rozliczenia = Pcm72Rozlicza.wczytajDlaDok(zapisu.dok.getDokid(), resource, false);
                for (int i = 0; i < rozliczenia.size(); i++) {
                    rozliczeniaStare.put(((Pcm72Rozlicza) rozliczenia.get(i)).getKolejnosc(), rozliczenia.get(i));
                }

                // Collects the DokIds of other documents whose text with Znaczenie 105 holds this
                // document's id. Those not re-linked as recipes below lose that text in the sweep.
                UdrClosableIterator iteratorDokumentow = Pcm72TekstDok.szukajDokumentowOTekscie(resource, 105,
                    zapisu.dok.getDokid().toString(), false);
                while (iteratorDokumentow.next()) {
                    tekstyOTekscieStare.put(iteratorDokumentow.getCurrentValue().getFieldIntegerValue("DokId"), "1");
                }
                if (iteratorDokumentow != null) {
                    iteratorDokumentow.close();
                }

                // Batch rows are keyed by position Kolejnosc, so at most one batch row per
                // position is tracked.
                UdrClosableIterator iteratorPartii = Pcm72Partia.wczytajDlaDok(resource, zapisu.dok.getDokid(), false);
                while (iteratorPartii.next()) {
                    partieStare.put(iteratorPartii.getCurrentValue().getFieldIntegerValue("Kolejnosc"), "1");
                }
                iteratorPartii.close();

                // Loyalty point rows are keyed by their type as a string. The same string form is
                // used when removing keys below.
                ArrayList<Pcm72DokPunkty> punktyList = Pcm72DokPunkty.wczytajDlaDok(resource, zapisu.dok.getDokid(), false);
                for (int i = 0; i < punktyList.size(); i++) {
                    punktyStare.put(Integer.toString(punktyList.get(i).getTyp()), punktyList.get(i));
                }

                // VAT split rows are keyed by the Stawka value.
                UdrClosableIterator iteratorRozbicia = Pcm72RozbicieDok.wczytajPozycje(resource, zapisu.dok.getDokid(), false);
                while (iteratorRozbicia.next()) {
                    rozbicieStare.put(iteratorRozbicia.getCurrentValue().getFieldIntegerValue("Stawka"), "");
                }
                iteratorRozbicia.close();

                if (Pcm72DokBon.isExistsTable()) {
                    ArrayList bony = Pcm72DokBon.wczytajDlaDok(zapisu.dok.getDokid(), resource, false);
                    for (int i = 0; i < bony.size(); ++i) {
                        bonyStare.put(((Pcm72DokBon) bony.get(i)).getHashKey(), bony.get(i));
                    }
                }
            }

            // A lower transaction groups all child-row writes and the sweep, and it is committed
            // before activation starts.
            resource.startTransactionLower();

            //zmiany podstawowe
            if (nowy == 0) {

                // On overwrite, stock is withdrawn only when both the data and the caller ask for
                // it. The header is then stored inactive, so the final activation can rebuild
                // stock.
                if (zapisu.wycofacStany && zmieniacStany) {
                    zapisu.dok.setAktywny(0);
                    Pcm72Istw.wycofajStanyDlaDok(resource, zapisu.dok.getDokid(), false);
                }

                // The header is stored again on overwrite, after the existing values for id,
                // activity, number and KolejnyWDniu were merged into it.
                zapisu.dok.store(true, resource, false);
            }

            // Exactly one contractor link is kept. It is written when KontrId is given; otherwise
            // any existing link is removed.
            if (zapisu.KontrId != null) {
                Pcm72DokKontr kontr = new Pcm72DokKontr();
                kontr.setDokId(zapisu.dok.getDokid());
                kontr.setKontrId(zapisu.KontrId);
                kontr.store(true, resource, false);
            } else {
                Pcm72DokKontr.usun(resource, zapisu.dok.getDokid(), false);
            }

            // The payer is stored as an additional contractor with Znaczenie 1 only when it
            // differs from KontrId. For example, PlatnikId 7 with KontrId 7 removes the payer row.
            if ((zapisu.PlatnikId != null) && (!zapisu.PlatnikId.equals(zapisu.KontrId))) {
                Pcm72DokDodKth kth = new Pcm72DokDodKth();
                kth.setDokId(zapisu.dok.getDokid());
                kth.setKontrId(zapisu.PlatnikId);
                kth.setZnaczenie(1);
                kth.store(true, resource, false);
            } else {
                Pcm72DokDodKth.usun(resource, zapisu.dok.getDokid(), 1, false);
            }

            // A positive kasaId links both this document and its storno to the register and stores
            // the register type as text 187. Its key is removed from the old texts so the sweep
            // keeps it.
            if (zapisu.kasaId > 0) {
                Pcm72DokKasa dokKasa = new Pcm72DokKasa();
                dokKasa.setDokId(zapisu.dok.getDokid());
                dokKasa.setKasaId(zapisu.kasaId);
                dokKasa.store(true, resource, false);

                if (zapisu.stornoDok != null) {
                    Pcm72DokKasa dokKasaStorna = new Pcm72DokKasa();
                    dokKasaStorna.setDokId(zapisu.stornoDok.getDokid());
                    dokKasaStorna.setKasaId(zapisu.kasaId);
                    dokKasaStorna.store(true, resource, false);
                }

                Pcm72Kasa kasa = Pcm72Kasa.wczytajWgId(resource, zapisu.kasaId, false);
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setDokid(zapisu.dok.getDokid());
                tekstDok.setZnaczenie(187);
                tekstDok.setTekst(kasa.getTyp());
                tekstDok.store(true, resource, false);
                tekstyStare.remove(tekstDok.getZnaczenie());
            }

            // Incoming texts are inserted for this DokId, and their Znaczenie keys are taken out
            // of the sweep.
            for (int i = 0; i < zapisu.tekstyDok.size(); i++) {
                Pcm72TekstDok tekst = zapisu.tekstyDok.get(i);
                tekst.setDokid(zapisu.dok.getDokid());
                tekst.insert(resource);
                tekstyStare.remove(tekst.getZnaczenie());
            }
            // The order text gets "number z date". It is deleted by its own DokId and Znaczenie
            // before the insert, so repeated saves replace it rather than add another. Its DokId
            // is not set here and comes from the caller.
            if (zapisu.tekstDokZamOdb28 != null) {
                zapisu.tekstDokZamOdb28.setTekst(zapisu.dok.getNrDok()
                    + " z " + zapisu.dok.getData().toStringFormatted("YYYY-MM-dd"));
                Pcm72TekstDok.delete(resource, zapisu.tekstDokZamOdb28.getDokid(),
                    zapisu.tekstDokZamOdb28.getZnaczenie(), false);
                zapisu.tekstDokZamOdb28.insert(resource);
            }
            // Same delete-then-insert pattern, with this document's id as the text.
            if (zapisu.tekstDokZamOdb29 != null) {
                zapisu.tekstDokZamOdb29.setTekst(String.valueOf(zapisu.dok.getDokid()));
                Pcm72TekstDok.delete(resource, zapisu.tekstDokZamOdb29.getDokid(),
                    zapisu.tekstDokZamOdb29.getZnaczenie(), false);
                zapisu.tekstDokZamOdb29.insert(resource);
            }

            // The registration number text is replaced by delete and insert, and it is kept out of
            // the sweep of old texts.
            if (zapisu.tekstNrRejestracyjny != null) {
                zapisu.tekstNrRejestracyjny.setDokid(zapisu.dok.getDokid());
                Pcm72TekstDok.delete(resource, zapisu.tekstNrRejestracyjny.getDokid(),
                    zapisu.tekstNrRejestracyjny.getZnaczenie(), false);
                zapisu.tekstNrRejestracyjny.insert(resource);
                tekstyStare.remove(zapisu.tekstNrRejestracyjny.getZnaczenie());
            }

            // Besides replacing the driver text, a new driver value is added to the contractor's
            // person list. The check is case-insensitive against the list read for KontrId, and
            // the contractor is marked as changed.
            if (zapisu.tekstDokDaneKierowcy != null) {
                zapisu.tekstDokDaneKierowcy.setDokid(zapisu.dok.getDokid());
                Pcm72TekstDok.delete(resource, zapisu.tekstDokDaneKierowcy.getDokid(),
                    zapisu.tekstDokDaneKierowcy.getZnaczenie(), false);
                zapisu.tekstDokDaneKierowcy.insert(resource);
                tekstyStare.remove(zapisu.tekstDokDaneKierowcy.getZnaczenie());
                if ((zapisu.KontrId != null)
                    && (!DeTools.isStringInListIgnoreCase(TPcmOsoba.read(zapisu.KontrId, resource, false), zapisu.tekstDokDaneKierowcy.getTekst()))) {
                    TPcmOsoba.write(zapisu.KontrId, zapisu.tekstDokDaneKierowcy.getTekst(), resource, false);
                    TPcmKontrahent.zmianaKontrahent(zapisu.KontrId, resource, false);
                }
            }

            // Each receipt turned into this invoice gets text Znaczenie 22 in the form
            // "DokId;yyyy.MM.dd;NrDok". This text is built from the saved document header.
            for (int i = 0; i < zapisu.paragonyDoFaktForm.size(); i++) {
                Pcm72Dok dokParagonu = zapisu.paragonyDoFaktForm.get(i);
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setDokid(dokParagonu.getDokid());
                tekstDok.setTekst(Integer.toString(zapisu.dok.getDokid()) + ";"
                        + zapisu.dok.getData().toStringFormatted("yyyy.MM.dd") + ";"
                        + zapisu.dok.getNrDok());
                tekstDok.setZnaczenie(22);
                tekstDok.store(true, resource, false);
                // A register parameter is written only when the receipt belongs to a different
                // register than this document. For example, receipt 123 and invoice 456 give name
                // Pos7_FakturaDoParInfo_000000123 and value "123;456". A receipt with no register
                // link gets nothing.
                Pcm72DokKasa dokKasa = Pcm72DokKasa.wczytaj(resource, dokParagonu.getDokid(), false);
                if (dokKasa != null) {
                    if (dokKasa.getKasaId() != zapisu.kasaId) {
                        Pcm72KasPar par = new Pcm72KasPar();
                        par.setKasaId(dokKasa.getKasaId());
                        par.setParNazwa(String.format("Pos7_FakturaDoParInfo_%09d", dokParagonu.getDokid()));
                        par.setParWartosc(Integer.toString(dokParagonu.getDokid()) + ";" + Integer.toString(zapisu.dok.getDokid()));
                        
                        par.store(true, resource, false);
                    }

                }
            }

            // Currency rows are inserted for this DokId, and their currency ids are kept out of
            // the sweep.
            for (int i = 0; i < zapisu.dokWaluta.size(); i++) {
                Pcm72DokWaluta waluta = zapisu.dokWaluta.get(i);
                waluta.setDokid(zapisu.dok.getDokid());
                waluta.insert(resource, null);

                walutyStare.remove(waluta.getWalid());
            }

            // A null settlement list means "leave settlements alone": the map is dropped and the
            // sweep skips it. An empty list instead deletes every stored settlement.
            if (zapisu.rozlicza == null) {
                rozliczeniaStare.clear();
                rozliczeniaStare = null;
            } else {
                for (int i = 0; i < zapisu.rozlicza.size(); i++) {
                    Pcm72Rozlicza rozlicza = zapisu.rozlicza.get(i);
                    rozlicza.setDokId(zapisu.dok.getDokid());
                    // Settlements are renumbered 1..n in list order, which also decides which
                    // stored rows they overwrite.
                    rozlicza.setKolejnosc(i + 1);
                    rozlicza.store(true, resource, false);

                    rozliczeniaStare.remove(rozlicza.getKolejnosc());
                }
            }

            // Point rows are stored by type. A type present before but absent now is deleted in
            // the sweep.
            for (int i = 0; i < zapisu.dokPunkty.size(); i++) {
                Pcm72DokPunkty punkty = zapisu.dokPunkty.get(i);
                punkty.setDokId(zapisu.dok.getDokid());
                punkty.store(true, resource, false, null);
                punktyStare.remove(Integer.toString(punkty.getTyp()));
            }

            // VAT split rows are written with update(true, …) and matched to the old ones by
            // Stawka.
            for (int i = 0; i < zapisu.rozbicieDok.size(); i++) {
                Pcm72RozbicieDok rozbicie = zapisu.rozbicieDok.get(i);
                rozbicie.setDokid(zapisu.dok.getDokid());
                rozbicie.update(true, resource, false, null);
                rozbicieStare.remove(rozbicie.getStawka());
            }

            // Vouchers are written only when their table exists, mirroring the read guard above.
            if (Pcm72DokBon.isExistsTable()) {
                for (int i = 0; i < zapisu.bony.size(); i++) {
                    Pcm72DokBon bon = zapisu.bony.get(i);
                    bon.setDokId(zapisu.dok.getDokid());
                    bon.store(true, resource, false);
                    bonyStare.remove(bon.getHashKey());
                }
            }

            // Each linked recipe text gets this document's id as its value. The recipe document
            // also receives text 28 with this document's number and a dependency naming this
            // document as its predecessor. Its DokId is removed from the map, which keeps its 105
            // text.
            for (int i = 0; i < zapisu.powiazaneReceptury.size(); i++) {
                Pcm72TekstDok tekst = zapisu.powiazaneReceptury.get(i);
                tekst.setTekst(zapisu.dok.getDokid().toString());
                tekst.insert(resource);

                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setDokid(tekst.getDokid());
                tekstDok.setZnaczenie(28);
                tekstDok.setTekst(zapisu.dok.getNrDok().toString());
                tekstDok.store(true, resource, false);

                Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
                zaleznosc.setDokId(tekst.getDokid());
                zaleznosc.setPoprzedniDokId(zapisu.dok.getDokid());
                zaleznosc.store(true, resource, false);

                tekstyOTekscieStare.remove(tekst.getDokid());
            }

            // Maps a receipt item id, as a string, to the Kolejnosc its position received. Rule
            // details below use it to find their position.
            HashMap kolejnosciPoReceiptItem = new HashMap();
            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            for (int i = 0; i < zapisu.pozycjeDok.size(); i++) {
                TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycji = zapisu.pozycjeDok.get(i);
                danePozycji.pozDok.setDokId(zapisu.dok.getDokid());
                // New documents number positions 1..n by list order. On replacement the caller's
                // numbers are kept, and only numbers of zero or less are appended after the
                // highest stored one.
                if (!wymianaPozycji) {
                    //nowe pozycje numerowane kolejno od 1
                    danePozycji.pozDok.setKolejnosc(i + 1);
                } else if (danePozycji.pozDok.getKolejnosc() <= 0) {
                    //pozycja bez kolejności dopisywana za ostatnią istniejącą
                    danePozycji.pozDok.setKolejnosc(maxKolejnosc + 1);
                    maxKolejnosc++;
                }

                // Net quantity is IloscPlus minus IloscMinus, for example 5 - 2 = 3. A zero result
                // later skips batch settlement for this position.
                danePozycji.ilosc = danePozycji.pozDok.getIloscPlus().subtract(danePozycji.pozDok.getIloscMinus());
                // The flag tells storeStd whether it is replacing an existing row or writing a new
                // one.
                danePozycji.pozDok.storeStd(wymianaPozycji, resource, false);

                // Any stored position with the same number counts as kept, so its dependent rows
                // survive the sweep unless they are swept separately.
                pozycjeStare.remove(Integer.toString(danePozycji.pozDok.getKolejnosc()));

                if (Pcm72TekstPoz.isExistsTable() && (danePozycji.tekstPoz != null)) {
                    for (int j = 0; j < danePozycji.tekstPoz.size(); j++) {
                        Pcm72TekstPoz poz = danePozycji.tekstPoz.get(j);
                        poz.setDokId(zapisu.dok.getDokid());
                        poz.setKolejnosc(danePozycji.pozDok.getKolejnosc());
                        poz.store(true, resource, false);
                        tekstyPozStare.remove(poz.getHashKey());
                    }
                }
                // The set-member text stores the Kolejnosc of the set's head position as read at
                // this moment. For a new document, that position gets its number only when its own
                // turn in this loop comes.
                if (Pcm72TekstPoz.isExistsTable() && (danePozycji.tekstPozIdZestawu != null)) {
                    danePozycji.tekstPozIdZestawu.setDokId(zapisu.dok.getDokid());
                    danePozycji.tekstPozIdZestawu.setKolejnosc(danePozycji.pozDok.getKolejnosc());
                    danePozycji.tekstPozIdZestawu.setTekst(Integer.toString(danePozycji.pozDokZestawu.getKolejnosc()));
                    danePozycji.tekstPozIdZestawu.store(true, resource, false);
                    tekstyPozStare.remove(danePozycji.tekstPozIdZestawu.getHashKey());
                }

                if (Pcm72TekstPoz.isExistsTable() && (danePozycji.tekstPozPowiazanieWieluPozycji != null)) {
                    danePozycji.tekstPozPowiazanieWieluPozycji.setDokId(zapisu.dok.getDokid());
                    danePozycji.tekstPozPowiazanieWieluPozycji.setKolejnosc(danePozycji.pozDok.getKolejnosc());
                    danePozycji.tekstPozPowiazanieWieluPozycji.store(true, resource, false);
                    tekstyPozStare.remove(danePozycji.tekstPozPowiazanieWieluPozycji.getHashKey());
                }

                // The batch key is removed whether or not a batch is supplied, so a kept position
                // never loses its stored batch row in the sweep.
                if (danePozycji.partia != null) {
                    danePozycji.partia.setDokId(zapisu.dok.getDokid());
                    danePozycji.partia.setKolejnosc(danePozycji.pozDok.getKolejnosc());
                    danePozycji.partia.store(true, resource, false);
                    partieStare.remove(danePozycji.pozDok.getKolejnosc());
                } else {
                    partieStare.remove(danePozycji.pozDok.getKolejnosc());
                }

                // Each saved position adds an ExtId and ReceiptItemId row to DocItems, so the
                // caller can map its receipt items to position numbers.
                TBasicUdrStruct pozycjaStruct = new TBasicUdrStruct();
                pozycjaStruct.addStringValue("ExtId", Integer.toString(danePozycji.pozDok.getKolejnosc()));
                pozycjaStruct.addIntegerValue("ReceiptItemId", danePozycji.receiptItemId);
                table.addElement(pozycjaStruct);
                kolejnosciPoReceiptItem.put(danePozycji.receiptItemId.toString(), danePozycji.pozDok.getKolejnosc());
            }
            // Rule details get their position number from the receipt item map. A detail whose
            // receipt item is not among the saved positions gets a null Kolejnosc from the lookup.
            for (int i = 0; i < zapisu.regulaDok.size(); i++) {
                Pcm72RegulaDok regulaDok = zapisu.regulaDok.get(i);
                regulaDok.setDokId(zapisu.dok.getDokid());
                regulaDok.store(true, resource, false);
                for (Pcm72RegulaPozDokSzczeg szczeg : regulaDok.getRegulaPozDokList()) {
                    szczeg.setDokId(zapisu.dok.getDokid());
                    szczeg.setKolejnosc((Integer) kolejnosciPoReceiptItem.get(szczeg.getReceiptItemId().toString()));
                    szczeg.setKolejnoscRegulaDok(regulaDok.getKolejnosc());
                    szczeg.setRegulaId(regulaDok.getRegulaId());
                    szczeg.store(true, resource, false);
                    regulyPozStare.remove(szczeg.getHashKey());
                }
                regulyDokStare.remove(regulaDok.getHashKey());
            }

            if (zapisu.par != null) {
                //paragon zapisywany jako nieaktywny, aktywowany dopiero po zapisie dokumentu
                zapisu.par.setAktywny(0);
                zapisu.par.insert(resource, false);
            }

            // Sweep phase: every row still left in a map was not resent and is deleted. Position
            // texts are deleted by DokId and Kolejnosc, not by the single hash key.
            for (Object o : tekstyPozStare.keySet()) {
                Pcm72TekstPoz poz = (Pcm72TekstPoz) tekstyPozStare.get(o);
                Pcm72TekstPoz.usunPozycje(resource, poz.getDokId(), poz.getKolejnosc(), false);
            }
            for (Object o : regulyPozStare.keySet()) {
                Pcm72RegulaPozDokSzczeg szczeg = (Pcm72RegulaPozDokSzczeg) regulyPozStare.get(o);
                Pcm72RegulaPozDokSzczeg.usun(resource, szczeg.getDokId(), szczeg.getKolejnosc(), szczeg.getRegulaId(), szczeg.getTyp(), szczeg.getKolejnoscRegulaDok(), false);
            }

            // Leftover batch rows are deleted for position numbers that were not resent.
            for (Integer klucz : (Set<Integer>) partieStare.keySet()) {
                Pcm72Partia.usunPozycje(resource, zapisu.dok.getDokid(), klucz, false);
            }

            // A removed position first loses its rules, texts, batch row and, when batches are
            // settled, its batch settlements. Only then is the position row itself deleted.
            for (Object o : pozycjeStare.keySet()) {
                Pcm72PozDok pozDokStary = (Pcm72PozDok) pozycjeStare.get(o);
                if (Pcm72RegulaPozDok.isExistsTable()) {
                    Pcm72RegulaPozDok.usunWszystkieDlaPozDok(resource, pozDokStary.getDokId(), pozDokStary.getKolejnosc(), false);
                }
                if (Pcm72TekstPoz.isExistsTable()) {
                    Pcm72TekstPoz.usunPozycje(resource, pozDokStary.getDokId(), pozDokStary.getKolejnosc(), false);
                }

                Pcm72Partia.usunPozycje(resource, pozDokStary.getDokId(), pozDokStary.getKolejnosc(), false);
                if (czyRozliczacPartie) {
                    Pcm72RozPrtMag.usunWszystkieRozliczeniaDlaPozDok(resource, pozDokStary.getDokId(), pozDokStary.getKolejnosc(), false);
                }
                Pcm72PozDok.usun(resource, pozDokStary.getDokId(), pozDokStary.getKolejnosc(), false);
            }
            // Leftover document rules are deleted by DokId, Kolejnosc and RegulaId.
            for (Object o : regulyDokStare.keySet()) {
                Pcm72RegulaDok regulaDokStary = (Pcm72RegulaDok) regulyDokStare.get(o);
                Pcm72RegulaDok.usun(resource, regulaDokStary.getDokId(), regulaDokStary.getKolejnosc(), regulaDokStary.getRegulaId(), false);
            }

            for (Object o : walutyStare.keySet()) {
                Pcm72DokWaluta waluta = (Pcm72DokWaluta) walutyStare.get(o);
                Pcm72DokWaluta.usun(resource, waluta.getDokid(), waluta.getWalid(), false);
            }

            // Skipped when the caller sent no settlement list at all.
            if (rozliczeniaStare != null) {
                for (Object o : rozliczeniaStare.keySet()) {
                    Pcm72Rozlicza rozlicza = (Pcm72Rozlicza) rozliczeniaStare.get(o);
                    Pcm72Rozlicza.usun(resource, rozlicza.getDokId(), rozlicza.getKolejnosc(), false);
                }
            }

            // Texts with Znaczenie 16 and 185 are never removed here, even when the caller did not
            // resend them.
            for (Integer klucz : (Set<Integer>) tekstyStare.keySet()) {
                if ((klucz != 16) && (klucz != 185)) {
                    Pcm72TekstDok.delete(resource, zapisu.dok.getDokid(), klucz, false);
                }
            }

            // Text 105 is deleted from the other documents that no longer appear among the linked
            // recipes.
            for (Integer klucz : (Set<Integer>) tekstyOTekscieStare.keySet()) {
                Pcm72TekstDok.delete(resource, klucz, 105, false);
            }

            for (Object o : punktyStare.keySet()) {
                Pcm72DokPunkty punkty = (Pcm72DokPunkty) punktyStare.get(o);
                Pcm72DokPunkty.usun(resource, punkty.getDokId(), punkty.getTyp(), false);
            }

            for (Integer klucz : (Set<Integer>) rozbicieStare.keySet()) {
                Pcm72RozbicieDok.usunPozycje(resource, zapisu.dok.getDokid(), klucz, false);
            }

            for (Pcm72DokBon bon : (Collection<Pcm72DokBon>) bonyStare.values()) {
                Pcm72DokBon.usun(resource, bon.getDokId(), bon.getKolejnoscBonu(), false);
            }

            // Storno positions and VAT split are written only for a new document, and the
            // positions are numbered from 0. The dependency from the storno to this document is
            // written on both paths.
            if (zapisu.stornoDok != null) {
                if (nowy != 0) {
                    for (int i = 0; i < zapisu.stornoPozycjeDok.size(); ++i) {
                        Pcm72PozDok pozStorna = zapisu.stornoPozycjeDok.get(i);
                        pozStorna.setDokId(zapisu.stornoDok.getDokid());
                        pozStorna.setKolejnosc(i);

                        pozStorna.storeStd(nowy == 0, resource, false);
                    }
                    for (int i = 0; i < zapisu.stornoRozbicieDok.size(); ++i) {
                        Pcm72RozbicieDok rozbicie = zapisu.stornoRozbicieDok.get(i);
                        rozbicie.setDokid(zapisu.stornoDok.getDokid());

                        rozbicie.update(true, resource, false, null);
                    }
                }
                Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
                zaleznosc.setDokId(zapisu.stornoDok.getDokid());
                zaleznosc.setPoprzedniDokId(zapisu.dok.getDokid());
                zaleznosc.store(true, resource, false);
            }

            // Exchange rate rows are written only for new documents and are not swept on
            // overwrite.
            if (nowy != 0) {
                for (int i = 0; i < zapisu.dokKurs.size(); i++) {
                    Pcm72DokKurs kurs = zapisu.dokKurs.get(i);
                    kurs.setDokId(zapisu.dok.getDokid());
                    kurs.store(true, resource, false);
                }
            }
         
            // KolejnyWDniu in the result is the value before activation, because activation below
            // updates the header object only after the result is built.
            wynik.addStringValue("ExtDokId", Integer.toString(zapisu.dok.getDokid()));
            wynik.addIntegerValue("DokId", zapisu.dok.getDokid());
            wynik.addIntegerValue("KolejnyWDniu", zapisu.dok.getKolejnyWDniu());

            wynik.addTableValue("DocItems", table);

            // Ends the lower transaction, so all child rows are committed before activation begins
            // in a fresh transaction.
            resource.commitTransaction();
            
            resource.startTransaction();

            // Active mode settles recipes when stock is recalculated, then activates with or
            // without stock changes. The sequence value returned by activation becomes the
            // header's KolejnyWDniu.
            if (trybAktywacji == 1) {
                if(przeliczajStany)rozliczReceptury(zapisu, journal, idRozliczenia, czyRozliczacPartie, resource, dokIstniejacy);
                int licznik = 0;
                int aktywujDokIZmienStany;
                if(zmieniacStany){
                    aktywujDokIZmienStany=Pcm72MinimarketDocument.aktywujDokIZmienStany
                        (resource, zapisu.dok.getDokid(), false, zapisu.aktualizowacCeneEw, przeliczajStany, false);
                }else{
                    aktywujDokIZmienStany=Pcm72MinimarketDocument.aktywujDokBezZmianyStanow
                         (resource, zapisu.dok.getDokid(), przeliczajStany, false);
                }
                zapisu.dok.setKolejnyWDniu(aktywujDokIZmienStany);
                
                // The storno and the invoice copy are activated without stock changes. The copy
                // always passes true for recalculation.
                if (zapisu.stornoDok != null) {
                    Pcm72MinimarketDocument.aktywujDokBezZmianyStanow(resource, zapisu.stornoDok.getDokid(), przeliczajStany, false);
                }
                if (idKopii != null) {
                    Pcm72MinimarketDocument.aktywujDokBezZmianyStanow(resource, idKopii, true, false);
                }
                // An extra dependency to a caller-given predecessor is written only in active
                // mode.
                if (zapisu.zaleznoscPoprzedniDokId != null) {
                    Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
                    zaleznosc.setDokId(zapisu.dok.getDokid());
                    zaleznosc.setPoprzedniDokId(zapisu.zaleznoscPoprzedniDokId);
                    zaleznosc.store(true, resource, false);
                }
                // The customer order is marked by setting Opcja1 to 5 and refreshing its change
                // time, through a direct parameterized UPDATE.
                if (zapisu.idDokZamOdb != null) {
                    ArrayList parametry = new ArrayList();
                    parametry.add(TSqlDbNamedFactory.createParam("Opcja1", 5));
                    parametry.add(TSqlDbNamedFactory.createParam("Dokid", zapisu.idDokZamOdb));
                    TSqlDbNamedFactory.write(resource, "UPDATE Dok SET Opcja1=:Opcja1 , zmiana = getdate() WHERE dokid = :Dokid", parametry, "", false);
                    if (journal != null) {
                        journal.logEvent(Level.INFO, "[Zapis Dokumentu] Po poprawnym zapisie dokum"
                            + "entu nastąpi ustawienie statusu zamówienia od odbiorcy na 'zrealizow"
                            + "ane' (dokid =" + zapisu.idDokZamOdb + ") ");
                    }
                }
            } else {
                // In draft mode only a new document gets a fresh KolejnyWDniu, written straight to
                // the database and not to the header object.
                if (nowy != 0) {
                    int nowyKolejnyWDniu = TPcmDok.nowyKolejnyWDniu(zapisu.dok.getDokid(), resource, false);
                    TPcmDok.updateKolejnyWDniu(zapisu.dok.getDokid(), nowyKolejnyWDniu, resource, false);
                }
            }
            
            // Supplier data is added only for new documents with a contractor and a type listed in
            // czyTworzycDostawce. The contractor's Dostawca flag is set to 1 only when it
            // currently reads 0.
            if (nowy != 0 && zapisu.KontrId != null && czyTworzycDostawce(zapisu.dok.getTypDok())) {
                Pcm72Dostawca.uzupelnijDlaDok(resource, zapisu.dok.getDokid(), zapisu.KontrId, false);
                String selectSql = "select Dostawca from Kontrahent where KontrId="+Integer.toString(zapisu.KontrId);
                String updateSql = "update Kontrahent set Dostawca=1, Zmiana=getdate() where KontrId="+Integer.toString(zapisu.KontrId);
                UdrStruct dostawca = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectSql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
                if(dostawca!=null && dostawca.hasField("Dostawca") && dostawca.getFieldIntegerValue("Dostawca")==0){
                    TSqlDbNamedFactory.writeStatic(resource, updateSql, "", false);
                }
            }
            
            

            // Batch settlement runs for positions with a non-zero quantity whose auto flag is
            // still set; rozliczReceptury clears that flag for positions it already bound. Only
            // types 21, 5, 28, 10, 75 and 55 with a batch profile qualify. A positive quantity is
            // settled FIFO; a negative one withdraws the negated amount, for example -3 withdraws
            // 3.
            if (czyRozliczacPartie) {
                for (int i = 0; i < zapisu.pozycjeDok.size(); i++) {
                    TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycji = zapisu.pozycjeDok.get(i);
                    if ((!danePozycji.ilosc.isZero()) && (danePozycji.czyAutoRozlPartii)) {
                        Boolean profilPartii = (Boolean) profilePartii.get(danePozycji.pozDok.getTowId());
                        if (profilPartii == null) {
                            profilPartii = false;
                        }

                        if ((zapisu.dok.getTypDok() == 21) || (zapisu.dok.getTypDok() == 5) || (zapisu.dok.getTypDok() == 28)
                            || (zapisu.dok.getTypDok() == 10) || (zapisu.dok.getTypDok() == 75) || (zapisu.dok.getTypDok() == 55)) {
                            if (profilPartii) {
                                INumber number = TNumbersFactory.createNumber(danePozycji.ilosc);
                                if (number.isPositive()) {
                                    Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO(resource, danePozycji.pozDok, number,
                                        danePozycji.barcode, zapisu.dok.getMagid(), zapisu.dok.getKolejnyWDniu(), true, zapisu.dok.getNrDok(), idRozliczenia, false);
                                } else {
                                    Pcm72RozPrtMag.wycofajRozliczenie(resource, danePozycji.pozDok.getTowId(), zapisu.dok.getMagid(), zapisu.dok.getDokid(), danePozycji.pozDok.getKolejnosc(), number.negate(), false);
                                }
                            }
                        }
                    }
                }
            }

            // The receipt inserted inactive earlier is reloaded by ParId, activated, given its
            // register info and linked to this DokId. Then it receives one point row per document
            // point row.
            if (zapisu.par != null) {
                Pcm72Paragon paragon = Pcm72Paragon.wczytaj(resource, zapisu.par.getParId(), false);
                paragon.setAktywny(1);
                paragon.setCechyPar(TLibParagon.getReceiptInfo(zapisu.nrKasy, zapisu.nrSystemowy, zapisu.dok.getDokid()));
                paragon.store(true, resource, false);

                for (int i = 0; i < zapisu.dokPunkty.size(); i++) {
                    Pcm72DokPunkty punkty = zapisu.dokPunkty.get(i);
                    Pcm72ParPunkty parPunkt = new Pcm72ParPunkty();
                    parPunkt.setParId(paragon.getParId());
                    parPunkt.setTyp(punkty.getTyp());
                    parPunkt.setKiedy(punkty.getKiedy());
                    parPunkt.setKwota(punkty.getKwota());
                    parPunkt.store(true, resource, false);
                }

                //dodanie do paragonu reguł rabatów i promocji
                if (czyParagonowy) {
                    for (int i = 0; i < zapisu.regulaDok.size(); i++) {
                        Pcm72RegulaDok regulaDok = zapisu.regulaDok.get(i);
                        Pcm72RegulaPar.copyFromRegulaDok(paragon.getParId(), regulaDok).store(true, resource, false);
                    }
                }
            }

            // Loyalty points are added only once, for new documents with a non-zero total. Receipt
            // mode credits the loyalty account; otherwise the contractor is credited.
            if ((!zapisu.totalLoyaltyPts.isZero()) && (nowy != 0)) {
                if (czyParagonowy) {
                    if (zapisu.KontoId != null) {
                        Pcm72KontoLoj.dodajPunkty(resource, zapisu.KontoId, zapisu.totalLoyaltyPts, false);
                    }
                } else {
                    if (zapisu.KontrId != null) {
                        Pcm72Kontrahent.dodajPunkty(resource, zapisu.KontrId, zapisu.totalLoyaltyPts, false);
                    }
                }
            }

            // For type 21 each bill is written as a separate document. On overwrite, existing
            // bills come from the bill map looked up by the bill's index.
            if (zapisu.dok.getTypDok() == 21) {
                HashMap mapaRachunkow = new HashMap();
                if (nowy == 0) {
                    mapaRachunkow = TPcmDbParagon.getBillMap(resource, zapisu.dok.getDokid());
                }

                for (int i = 0; i < zapisu.rachunki.size(); i++) {
                    Integer idRachunkuIstniejacego = (Integer) mapaRachunkow.get(i);
                    TPcmDokumentDaneDoZapisu.TDaneRachunku rachunku = zapisu.rachunki.get(i);
                    Pcm72Dok dokRachunku = new Pcm72Dok();
                    if (idRachunkuIstniejacego != null) {
                        //istniejący rachunek zachowuje swój numer i kolejność w dniu
                        TPcmDbParagon.clearAroundDokTable(idRachunkuIstniejacego, resource, true, Pcm72TekstPoz.isExistsTable(), true, false);
                        dokRachunku.fill(idRachunkuIstniejacego, resource, false);
                        rachunku.rachunek.setNrDok(dokRachunku.getNrDok());
                        rachunku.rachunek.setKolejnyWDniu(dokRachunku.getKolejnyWDniu());
                    } else {
                        // New bills draw a number from counter type -1 on this document's
                        // warehouse, date and register.
                        String nrDokUpdateCounter = TPcmDbParagon.getNrDokUpdateCounter(resource, -1/*rachunek*/, zapisu.dok.getMagid(),
                            TDateTimeFactory.createDateTime(zapisu.dok.getData()), zapisu.nrKasy, zapisu.dok.getDokid(), 0);
                        rachunku.rachunek.setNrDok(nrDokUpdateCounter);
                    }
                    int idRachunkuDok;
                    int j = 0;
                    // Only new bills are stored and activated; existing bills keep their header
                    // and just take the old id. Both then get a dependency to this document, a
                    // register link and texts 17, 18, 31 and the payment form texts.
                    if (idRachunkuIstniejacego == null) {
                        rachunku.rachunek.store(true, resource, false);

                        //aktywacja bez zmiany stanów
                        Pcm72MinimarketDocument.aktywujDokBezZmianyStanow(resource, rachunku.rachunek.getDokid(), true, false);
                        idRachunkuDok = rachunku.rachunek.getDokid();
                    } else {
                        rachunku.rachunek.setDokid(idRachunkuIstniejacego);
                        idRachunkuDok = idRachunkuIstniejacego;
                    }
                    TPcmZaleznosc.writeZaleznosc(idRachunkuDok, zapisu.dok.getDokid(), resource, false);
                    TPcmDbParagon.writeToDokKasa(idRachunkuDok, zapisu.kasaId, resource, false);
                    TPcmDbParagon.writeTekstDok(resource, idRachunkuDok, 17, rachunku.powod1);
                    TPcmDbParagon.writeTekstDok(resource, idRachunkuDok, 18, rachunku.powod2);
                    TPcmDbParagon.writeTekstDok(resource, idRachunkuDok, 31, rachunku.kasjer);
                    for (Pcm72TekstDok tekstDok : rachunku.tdFormyPlatnosciList) {
                        TPcmDbParagon.writeTekstDok(resource, idRachunkuDok, tekstDok.getZnaczenie(), tekstDok.getTekst());
                    }
                }
            }

            // Shift totals are built only for new documents, so resaving an existing document does
            // not count it twice. TotalBill and TotalBillValue both come from totalBillValue.
            if (nowy != 0) {
                TBasicUdrStruct daneBilansu = new TBasicUdrStruct();

                daneBilansu.addBigDecimalValue("TotalBill", zapisu.totalBillValue.asBigDecimal());
                daneBilansu.addIntegerValue("TotalBillCount", zapisu.totalBillCount);
                daneBilansu.addBigDecimalValue("TotalBillValue", zapisu.totalBillValue.asBigDecimal());
                daneBilansu.addBigDecimalValue("TotalPrepaidValue", zapisu.totalPrepaidValue.asBigDecimal());
                daneBilansu.addBigDecimalValue("TotalPCLCouponValue", zapisu.totalPCLCouponValue.asBigDecimal());
                daneBilansu.addIntegerValue("TotalPCLCouponUsed", zapisu.totalPCLCouponUsed);
                daneBilansu.addBigDecimalValue("TotalItemQuantity", zapisu.totalItemQuantity.asBigDecimal());
                daneBilansu.addBigDecimalValue("Razem", zapisu.dok.getRazem().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota1", zapisu.dok.getKwota1().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota2", zapisu.dok.getKwota2().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota3", zapisu.dok.getKwota3().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota4", zapisu.dok.getKwota4().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota5", zapisu.dok.getKwota5().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota6", zapisu.dok.getKwota6().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota7", zapisu.dok.getKwota7().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota8", zapisu.dok.getKwota8().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota9", zapisu.dok.getKwota9().asBigDecimal());
                daneBilansu.addBigDecimalValue("Kwota10", zapisu.dok.getKwota10().asBigDecimal());
                // A missing Kwota11 is sent as zero instead of failing on asBigDecimal.
                if (zapisu.dok.getKwota11() == null) {
                    daneBilansu.addBigDecimalValue("Kwota11", BigDecimal.ZERO);
                } else {
                    daneBilansu.addBigDecimalValue("Kwota11", zapisu.dok.getKwota11().asBigDecimal());
                }

                TBaseUdrTable tabelaRachunkow = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for (int i = 0; i < zapisu.rachunki.size(); i++) {
                    TPcmDokumentDaneDoZapisu.TDaneRachunku rachunku = zapisu.rachunki.get(i);
                    TBasicUdrStruct wierszRachunku = new TBasicUdrStruct();
                    wierszRachunku.addBigDecimalValue("Value", rachunku.rachunek.getKwota1().asBigDecimal());
                    wierszRachunku.addBigDecimalValue("Interest", rachunku.rachunek.getKwota2().asBigDecimal());
                    wierszRachunku.addBigDecimalValue("Fee", rachunku.rachunek.getKwota3().asBigDecimal());
                    // The bill type is derived from Opcja2: 16 gives 1, 21 gives 2, 17 gives 3,
                    // and any other value gives 0.
                    Integer typ = 0;
                    switch (rachunku.rachunek.getOpcja2()) {
                        case 16:
                            typ = 1;
                            break;
                        case 17:
                            typ = 3;
                            break;

                        case 21:
                            typ = 2;
                            break;
                    }
                    wierszRachunku.addIntegerValue("Type", typ);
                    tabelaRachunkow.addElement(wierszRachunku);
                }
                daneBilansu.addTableValue("BillInfo", tabelaRachunkow);

                // Without a shift state the totals are built but not sent. With one, storno
                // amounts are added first, then the register is updated under the state type
                // chosen by TypDok.
                if (state != null) {
                    TPcmPowiazanieUz.TParamToOpenShiftProvider provider = new TPcmPowiazanieUz.TParamToOpenShiftProvider(zapisu.kasaId, zapisu.magId, zapisu.nrKasy);
                    state.stornoAdd(zapisu.stornoButto.asBigDecimal(), zapisu.stornoPozIlosc);
                    // The default state type is used for any TypDok other than 21 and 112.
                    TPosPremiumPcm72ShiftState.Pcm72ShiftStateType sstParagonAnulowany
                        = TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstParagonAnulowany;
                    if (zapisu.dok.getTypDok() == 21) {
                        sstParagonAnulowany = TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstNowyParagon;
                    } else if (zapisu.dok.getTypDok() == 112) {
                        sstParagonAnulowany = TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstFakturaFiskalna;
                    }

                    state.aktualizacjaKasy(sstParagonAnulowany, zapisu.dok.getUzid(), zapisu.kasaId,
                        daneBilansu, provider, resource, journal);

                    // Only type 21 also reports its currency amounts to the shift.
                    if (zapisu.dok.getTypDok() == 21) {
                        TBaseUdrTable tabelaWalut = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        for (int i = 0; i < zapisu.dokWaluta.size(); i++) {
                            Pcm72DokWaluta waluta = zapisu.dokWaluta.get(i);
                            TBasicUdrStruct wierszWaluty = new TBasicUdrStruct();
                            wierszWaluty.addIntegerValue("WalId", waluta.getWalid());
                            wierszWaluty.addBigDecimalValue("Kurs", waluta.getKurs().asBigDecimal());
                            wierszWaluty.addBigDecimalValue("WalKwota", waluta.getWalKwota().asBigDecimal());
                            tabelaWalut.addElement(wierszWaluty);
                        }
                        state.aktualizacjaKasyWaluty(zapisu.dok.getUzid(), zapisu.kasaId, tabelaWalut, resource, journal);
                    }
                }
            }
            
            // The exchange flag is set within the final transaction, using the id the header holds
            // after all stores.
            int idDok=zapisu.dok.getDokid();
            //oznaczenie dokumentu flagą wymiany
            TPcmWymianaPomocnicze.ustawFlageWZapisie(resource, flagaWymiany, kodFlagi, idDok, journal, false);

            //kontrola czy dokument istnieje po zapisie 
            boolean brakRekordu=false;
            // A failure to read the saved header counts as a missing record. It is logged and
            // raised, and the outer catch then rolls back the final transaction.
            try{ Pcm72Dok.selectDok(idDok, resource, false);
            } catch( Throwable e) { brakRekordu=true;  }

            if(brakRekordu){
               if(journal!=null){
                  journal.logEvent(Level.SEVERE, "Wykryto brak rekordu w bazie po zapisie, DokId="+idDok+", TypDok="+zapisu.dok.getTypDok());
               }
               throw new Exception("Wykryto brak rekordu w bazie po zapisie, DokId="+idDok);
            }
            if (journal != null) {
                journal.logEvent(Level.INFO, "[Zapis Dokumentu] DokId="+idDok);
            }
            
            
            // A positive frozenDokId removes the frozen document after the save succeeds, inside
            // the same final transaction.
            if (zapisu.frozenDokId > 0) {
                usunZamrozenie(resource, zapisu.frozenDokId, idDok);
            }

            // Commits activation and all side effects together. Earlier phases were already
            // committed separately.
            resource.commitTransaction();

            return wynik;
        } catch (Throwable e) {
            // Only the transaction open at failure is rolled back. Work committed in the first or
            // lower phase stays in the database.
            if (resource.isInTransaction()) {
                resource.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        }
    }

    
    /**
     * Returns true only for TypDok 2, 3, 81, 85, 86, 87, 91 and 114. These are the types for which
     * a new document adds supplier data for its contractor.
     */
    private static boolean czyTworzycDostawce(int typDok){
        switch(typDok){
            case 2 : return true;
            case 3 : return true;
            case 81 : return true;
            case 85 : return true;
            case 86 : return true;
            case 87 : return true;
            case 91 : return true;
            case 114 : return true;
        }
        return false;
    }
    
    /**
     * Settles batches and recomputes the documents linked as recipes. Nothing happens when no
     * recipes are linked. With batches enabled and the data not from MM, level 0 recipes settle
     * their own batches first. Matching positions of this document are then bound to the batch of
     * the recipe's income position and removed from automatic settlement. Every linked recipe
     * afterwards gets its income position, totals and VAT split recomputed, and type 23 recipes
     * also update their predecessor.
     */
    private static void rozliczReceptury(TPcmDokumentDaneDoZapisu zapisu, IEventJournal journal, Integer idRozliczenia, boolean czyRozliczacPartie, ISqlDbResource resource, Pcm72Dok dokIstniejacy) throws ESqlDbException, Exception, UdrException {
        if (zapisu.powiazanePodReceptury.size() == 0) {
            return;
        }
        if (!zapisu.isFromMM && czyRozliczacPartie) {
            ArrayList wybrane = new ArrayList();
            Iterator iterator = zapisu.powiazanePodReceptury.iterator();
            while (iterator.hasNext()) {
                TPcmPowiazaniaReceptur receptur = (TPcmPowiazaniaReceptur) iterator.next();
                // Only top-level recipes take part in batch binding; deeper levels are recomputed
                // in the loop below only.
                if (receptur.getLevel() == 0) {
                    wybrane.add(receptur);
                }
            }
            ArrayList ArrPozPrzychod = new ArrayList();
            HashSet towIdy = new HashSet();
            iterator = wybrane.iterator();
            while (iterator.hasNext()) {
                TPcmPowiazaniaReceptur receptur = (TPcmPowiazaniaReceptur) iterator.next();
                Pcm72Dok dokReceptury = Pcm72Dok.selectDok(receptur.getDokId(), resource, false);
                TPcmReceptura receptura = new TPcmReceptura(dokReceptury, resource);
                receptura.rozliczPartieReceptur(resource, idRozliczenia, journal);
                // Each settled recipe contributes its income position and goods id. The goods set
                // decides which positions of this document are considered.
                ArrPozPrzychod.add(receptura.pozPrzychod);
                towIdy.add(receptura.pozPrzychod.pozycja.getTowId());
            }
            if (towIdy.size() > 0) {
                if (journal != null) {
                    journal.logEvent(Level.INFO, "Rozpoczęto rozliczanie partii dokumentu: "
                        + " dokId = " + dokIstniejacy.getDokid()
                        + " w oparciu o dokumenty receptur.");
                }
                iterator = zapisu.pozycjeDok.iterator();
                while (iterator.hasNext()) {
                    TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycji = (TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu) iterator.next();
                    Pcm72PozDok pozDok = danePozycji.pozDok;
                    // Positions are skipped when their goods did not come from a recipe, when
                    // TypTowaru is 2 or 3, or when the goods have no batch profile in an open
                    // period.
                    if ((!towIdy.contains(danePozycji.pozDok.getTowId()))
                        || (pozDok.getTypTowaru() == 2)
                        || (pozDok.getTypTowaru() == 3)
                        || (!TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(pozDok.getTowId(), resource, false))) {
                        continue;
                    }
                    Iterator iteratorToRemove = ArrPozPrzychod.iterator();
                    while (iteratorToRemove.hasNext()) {
                        TPcmPozycjaReceptury receptury = (TPcmPozycjaReceptury) iteratorToRemove.next();
                        if (receptury.pozycja.getTowId() == pozDok.getTowId()) {
                            // The first batch of the matching income position is used. A
                            // settlement for the negated IloscPlus is stored, and the batch's
                            // remaining amount is reduced by IloscPlus.
                            Integer pmId = receptury.partie.get(0).pmId;
                            TPcmReceptura.przygotujRozPrtMag(pmId, pozDok, 0, zapisu.dok.getDokid(),
                                pozDok.getIloscPlus().negate()).store(false, resource, false);
                            Pcm72PrtMag.zmniejszPozostalo(resource, pmId, pozDok.getTowId(), pozDok.getIloscPlus(), false);
                            if (journal != null) {
                                journal.logEvent(Level.INFO, "Powiązanie pozycji dokumentu: "
                                    + "dokId = " + dokIstniejacy.getDokid() + ", "
                                    + "towId = " + pozDok.getTowId() + ", "
                                    + "kolejnosc = " + pozDok.getKolejnosc() + " "
                                    + "z pmId = " + pmId);
                            }

                            // Removing the income position means each recipe output binds at most
                            // one position. Clearing the flag stops the later FIFO pass from
                            // settling the same position again.
                            iteratorToRemove.remove();
                            danePozycji.czyAutoRozlPartii = false;
                            break;
                        }
                    }
                }
                if (journal != null) {
                    journal.logEvent(Level.INFO, "Zakończono rozliczanie partii dokumentu: "
                        + "dokId = " + dokIstniejacy.getDokid() + " "
                        + "w oparciu o dokumenty receptur. ");
                }
            }
        }
        // The second pass covers every linked recipe, whatever its level or source.
        Iterator iterator = zapisu.powiazanePodReceptury.iterator();
        while (iterator.hasNext()) {
            TPcmPowiazaniaReceptur receptur = (TPcmPowiazaniaReceptur) iterator.next();
            int dokId = receptur.getDokId();
            ArrayList pozycje = Pcm72PozDok.readAllDocumentPositions(dokId, resource, false);
            Pcm72PozDok pozPrzeliczona = PCM72PrzeliczPozycjeDokumentuReceptury.przeliczPozycjePrzychoduReceptury(pozycje);
            // Recipes whose income position cannot be recomputed are left unchanged.
            if (pozPrzeliczona == null) {
                continue;
            }
            pozPrzeliczona.store(true, resource, false);
            // The purchase price is updated only when the stored price differs from the recomputed
            // price after discount; the change is written to the journal at FINE level.
            if (zapisu.automatyczneRecepturyAktualizujaCeneEw) {
                INumber number = TPcmTowar.czytajCeneZakupu(pozPrzeliczona.getTowId(), resource, false);
                if (number.compareTo(pozPrzeliczona.getCenaPoRab()) != 0) {
                    TPcmTowar.updateCenaEw(resource, pozPrzeliczona.getTowId(), pozPrzeliczona.getCenaPoRab().asBigDecimal(), false);
                    journal.logEvent(Level.FINE, "Aktualizacja ceny ewidencyjnej towaru o id = " + pozPrzeliczona.getTowId()
                        + " przez dokument receptury dokid =" + receptur.getDokId()
                        + ". Stara cena ewidencyjna = " + number.toStringFormatted("0.0000")
                        + ".  Nowa cena ewidencyjna = " + pozPrzeliczona.getCenaPoRab().toStringFormatted("0.0000"));
                }
            }
            
            
            Pcm72Dok dokDoZapisu = Pcm72Dok.selectDok(dokId, resource, false);
            // The header is recomputed from the positions read before the income position was
            // stored. Its VAT split is deleted and reinserted, and net and tax totals are written
            // back.
            TPCMPrzeliczNaglowkiDokumentu naglowek = PrzeliczNaglowekDokumentu.przeliczNaglowekDokumentu(
                    new TPCMParametryZapisuDokumentu(dokDoZapisu, false), pozycje);
            TPcmRozbicieDok.deleteRozbicieDok(dokId, resource, false);
            for (Pcm72RozbicieDok rozbicie : naglowek.getRozbicieDok()) {
                rozbicie.setDokid(dokId);
                rozbicie.insert(resource, false, journal, false);
            }
            dokDoZapisu.setNetto(naglowek.getNetto());
            dokDoZapisu.setPodatek(naglowek.getPodatek());
            dokDoZapisu.setNettoDet(naglowek.getNettoDet());
            dokDoZapisu.setPodatekDet(naglowek.getPodatekDet());
            dokDoZapisu.store(true, resource, false);
            Integer idPoprzedniDok = TPcmZaleznosc.readPoprzedniDokId(dokId, resource, false);
            
            
            // Only recipes with related type 23 propagate values to the predecessor read above.
            if (receptur.getRelatedType() != 23) {
                continue;
            }
            
            ArrayList<Pcm72PozDok> zestaw1 = Pcm72PozDok.readAllDocumentPositions(idPoprzedniDok, resource, false);
            for (Pcm72PozDok pozycjaPoprzednia : zestaw1) {
                // Every predecessor position with the same goods receives the recomputed value and
                // both prices.
                if (pozycjaPoprzednia.getTowId() == pozPrzeliczona.getTowId()) {       
                    pozycjaPoprzednia.setWartosc(pozPrzeliczona.getWartosc());
                    pozycjaPoprzednia.setCenaPoRab(pozPrzeliczona.getCenaPoRab());
                    pozycjaPoprzednia.setCenaPrzedRab(pozPrzeliczona.getCenaPrzedRab());
                    pozycjaPoprzednia.store(true, resource, false);
                }
            }
        }
    }

    /**
     * Deletes text 139 from the saved document, then deletes the frozen document itself. Any
     * failure is rethrown as an Exception with the same message.
     */
    private static void usunZamrozenie(ISqlDbResource resource, int idZamrozony, int idDok) throws Exception {
        try {
            TSqlDbNamedFactory.writeStatic(resource, "delete from TekstDok where DokId = " + Integer.toString(idDok)
                + " and Znaczenie= " + Integer.toString(139), "", false);
            Pcm72Dok.deleteDok(resource, idZamrozony, false);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Copies a document header and its positions, texts, contractor, position texts, VAT split
     * and, when the table exists, bank account rows into a new DokId. It then overrides activity,
     * type and date on the copy and returns the new id.
     */
    private static int kopiujDok(ISqlDbResource resource, int idZrodla, int typDok, int aktywny, IDateTime data) throws Exception {
        int licznik = 0;
        try {
            int nowyId = Pcm72Dok.copyFromDok(resource, idZrodla, false);
            Pcm72PozDok.copyFromPozDok(resource, idZrodla, nowyId, false);
            Pcm72TekstDok.copyFromTekstDok(resource, idZrodla, nowyId, false);
            Pcm72DokKontr.copyFromDokKontr(resource, idZrodla, nowyId, false);
            Pcm72TekstPoz.copyFromTekstPoz(resource, idZrodla, nowyId, false);
            Pcm72RozbicieDok.copyFromRozbicieDok(resource, idZrodla, nowyId, false);
            if (Pcm72DokKontoBankowe.isTableExists()) {
                Pcm72DokKontoBankowe.copyFromDokKontoBankowe(resource, idZrodla, nowyId, false);
            }

            Pcm72Dok nowyDok = new Pcm72Dok();
            nowyDok.fill(nowyId, resource, false);
            nowyDok.setAktywny(aktywny);
            nowyDok.setTypDok(typDok);
            nowyDok.setData(data);
            nowyDok.store(true, resource, false);
            return nowyId;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }


}
