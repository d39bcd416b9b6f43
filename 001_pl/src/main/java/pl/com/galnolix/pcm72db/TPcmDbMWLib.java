/*
 * Static helpers that move internal store documents between EDI-style UdrStruct records and the
 * PCM database tables Dok, PozDok, RozbicieDok, TekstDok, DokKontr and Zaleznosc. mwRead builds a
 * query for type-6 documents of one store, optionally limited to those changed after a timestamp
 * kept in the configuration, and TMWVerticalConverter folds the joined rows of each document into
 * one struct. The two write methods each open a transaction, build a Dok header, its positions and
 * a per-VAT-rate breakdown, commit on success and roll back on ESqlDbException or UdrException
 * (the order writer on any exception). mwRead and both write methods release dbRes in a finally
 * block, so the resource is not usable after they return. getLastUpdateTime and setLastUpdateTime
 * share one configuration key format and one date pattern, which must stay identical for the
 * incremental read to work.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Biblioteka funkcji do đadowania i generowania dokument¾w wewnõtrznych
 *
 */
public class TPcmDbMWLib {

    /**
     * Parameter :nrsklep is bound by readSklepId; all columns are selected, but SklepConverter
     * keeps only SklepId.
     */
    private static String selectSklepId = "SELECT * FROM Sklep WHERE nrsklepu=:nrsklep";
    /**
     * Used by readDocTypeAndZmianaById; DocTypeConverter expects exactly the TypDok and Zmiana
     * columns named here.
     */
    private static String selectDokTypeQuery = "SELECT TypDok , Zmiana FROM Dok WHERE DokId=:DokId";

    /**
     * Generowanie zapytania SQL do wczytania dokumentów MW
     *
     * @param whereZmiana czy dodać warunek na datę zmiany dokumentu
     * @return tekst zapytania SQL
     */
    private static String selectMWquery(boolean whereZmiana) {
        // Each result row is one position of a type-6 document joined with its product code, so
        // one document spans several rows. Because PozDok is LEFT JOINed, a document without
        // positions still yields one row with a null TowId, which convertRowList skips.
        String ret = "select Dok.*  "
                + ",PozDok.TowId, PozDok.IloscPlus, PozDok.Stawka, Towar.Kod "
                + "from Dok "
                + "LEFT JOIN PozDok ON (Dok.DokId=PozDok.DokId) "
                + "LEFT JOIN Towar ON (PozDok.TowId=Towar.TowId) "
                + "left join DokKontr on Dok.DokId=DokKontr.DokId "
                + "  left join  Sklep on DokKontr.KontrId= Sklep.SklepId where NrSklepu=:NrSklepu AND TypDok = 6";

        // When true, the query contains :Data, so the caller must add a Data parameter exactly in
        // this case and never otherwise.
        if (whereZmiana) {
            ret += " AND Dok.Zmiana > :Data ";
        }

        // Rows of one document must be adjacent for TMWVerticalConverter.isNewRow to group them,
        // and ordering by Zmiana first puts the earliest changed document first; Kolejnosc keeps
        // positions in their stored order.
        ret += " ORDER BY Dok.Zmiana, Dok.DokId, PozDok.Kolejnosc ";
        return ret;
    }

    /**
     * Returns at most one document: the type-6 document of store nrSklepu with the earliest Zmiana
     * after the stored "mw" last-sent time, or the earliest overall when no time is stored, or
     * null when none match. The method does not write the last-sent time itself, so with unchanged
     * data repeated calls return the same document until setLastUpdateTime moves the stored time
     * past its Zmiana.
     */
    public static UdrStruct mwRead(ISqlDbResource dbRes, IUdrIdFactory locIdFactory, int nrSklepu) throws ESqlDbException, UdrException {
        UdrStruct ret = null;

        try {
            // dane wysyłane są przyrostowo - tylko to, co zmieniło się od ostatniej wysyłki
            boolean whereZmiana = false;

            //pobieramy czas ostatniej wysyłki dla sklepu o określonym nrsklepu
            IDateTime data = getLastUpdateTime(dbRes, nrSklepu, "mw");

            // Data is added before NrSklepu only when a stored time exists, matching the condition
            // selectMWquery adds for whereZmiana.
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            if (data != null) {
                whereZmiana = true;
                params.add(TSqlDbNamedFactory.createParam("Data", data));
            }
            params.add(TSqlDbNamedFactory.createParam("NrSklepu", nrSklepu));

            // wczytanie pierwszego dokumentu MW
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, selectMWquery(whereZmiana), params, new TMWVerticalConverter(dbRes, locIdFactory), false);
            // Only the first grouped document is taken; the iterator is closed without reading the
            // remaining documents.
            if (iterator.next() && ret == null) {
                ret = iterator.getCurrentValue();
            }
            iterator.close();

        } finally {
            // Release runs even when the query or conversion throws, so dbRes is released on every
            // path out of this method.
            dbRes.release();
        }

        return ret;
    }

    /**
     * Writes or rewrites a type-80 discrepancy document for a delivery whose original document is
     * found by EdiOrginalClearedDocumentNumber. Each incoming item yields one position whose
     * quantity is the difference between OriginalQuantity and Quantity, priced from the original
     * position for the same TowId or else from the product record. Stock is changed per item, the
     * header gets a new number from the type-80 counter, and the original document's contractor
     * and a Zaleznosc link to it are written. An existing document found through TekstDok switches
     * insert into update and replaces its positions. Returns a struct holding the new DocNumber.
     */
    public static UdrStruct docRozbieznoscDostawaWewnetrznaWrite(ISqlDbResource dbRes, IUdrIdFactory locIdFactory, UdrStruct docStruct, String tenantId, IEventJournal locEventJournal) throws ESqlDbException, UdrException {
        TBasicUdrStruct ret = null;
        // Default only; it is replaced by the original document's warehouse before any use.
        int magId = 1;
        // Used both as the Dok type and as the key for the number format and counters read later.
        int typDok = 80;
        int uzid = 1;
        // Maps TowId to the original document's position record, so prices can be copied for
        // products that appear in the original.
        HashMap ocenyPrzyTowId = new HashMap();
        // Maps VAT rate (Stawka) to a breakdown struct accumulating Netto, Podatek, Nettodet and
        // Podatekdet across items with that rate.
        HashMap rozbicieDokHash = new HashMap();
        Pcm72Dok newDok = null;
        INumber nettoDet = TNumbersFactory.ZERO;
        INumber podatekDet = TNumbersFactory.ZERO;
        INumber netto = TNumbersFactory.ZERO;
        INumber podatek = TNumbersFactory.ZERO;

        String dostawa = null;

        try {
            // A blank original number returns a struct with an empty DocNumber before any
            // transaction is opened; the finally block still releases dbRes.
            if (docStruct.getFieldStringValue("EdiOrginalClearedDocumentNumber").trim().length() == 0) {
                ret = new TBasicUdrStruct();
                ret.addStringValue("DocNumber", "");
                return ret;
            }

            // Started after the early return, so every read and write from here to the commit
            // belongs to one transaction.
            locStartTransaction(dbRes);

            // The original document supplies the warehouse, price level, options, contractor and
            // the link target written at the end.
            Pcm72Dok dokument = Pcm72Dok.selectDokByNrDok(docStruct.getFieldStringValue("EdiOrginalClearedDocumentNumber"), dbRes, false);

            //sprawdzamy czy dokument juz istnieje

            int istniejeDokId = TPcmTekstDok.getIdByNrDok(docStruct.getFieldStringValue("docnumber"), 28, dbRes, false);

            List<Pcm72PozDok> listPozycjiIstniejacego = null;

            // Positions of the earlier discrepancy document are read now, before deletePozDok
            // removes them, because their quantities are needed for the stock correction inside
            // the item loop.
            if (istniejeDokId != -1) {
                listPozycjiIstniejacego = Pcm72PozDok.readAllDocumentPositions(istniejeDokId, dbRes, false);
            }

            magId = dokument.getMagid();

            boolean ts = false;

            // Price level 6 makes items priced from the product's CenaEw with Metoda 1; any other
            // level uses CenaDet with Metoda 3.
            if (dokument.getPoziomCen() == 6) {
                ts = true;
            }

            // wczytanie oryginalnych cen
            UdrClosableIterator iterator = TPcmPozDok.readPozDok(dokument.getDokid(), dbRes, false);
            // If the original has several positions for one TowId, the later one overwrites the
            // earlier in the map, so only its prices are copied.
            while (iterator.next()) {
                UdrStruct pozycja = iterator.getCurrentValue();
                ocenyPrzyTowId.put((Integer) pozycja.getFieldIntegerValue("TowId"), pozycja);
            }
            iterator.close();

            // Wyznaczenie Faktycznej wartoúci
            UdrTable docProducts = docStruct.getFieldTableValue("DocItems");
            // Sized to the item count and filled by index, so position i of the new document
            // corresponds to incoming item i.
            TBasicUdrStruct[] rozbieznosci = new TBasicUdrStruct[docProducts.getCount()];

            for (int i = 0; i < docProducts.getCount(); i++) {
                UdrStruct itemRecord = (UdrStruct) docProducts.getValue(i);

                // The product is found by barcode and then reread by id to get its type, rate and
                // prices.
                int towId = (int) getProductIdByBarcode(dbRes, itemRecord.getFieldStringValue("Barcode"));
                UdrStruct towar = TPcmTowar.readTowarRecordByTowid(towId,
                        dbRes,
                        false);

                TBasicUdrStruct item = new TBasicUdrStruct();

                item.addIntegerValue("TypPoz", 4);

                item.addIntegerValue("Kolejnosc", i + 1);
                item.addIntegerValue("NrPozycji", i + 1);

                item.addIntegerValue("TowId", towId);
                item.addIntegerValue("TypTowaru", towar.getFieldIntegerValue("TypTowaru"));
                item.addIntegerValue("Stawka", towar.getFieldIntegerValue("Stawka"));
                item.addBigDecimalValue("CenaDet", (towar.getFieldBigDecimalValue("CenaDet")));

                // Quantity difference is OriginalQuantity minus Quantity. Example: 10 expected and
                // 7 received gives 3, stored as IloscMinus 3; 10 expected and 12 received gives
                // -2, stored as IloscPlus 2. A zero difference lands in IloscMinus with value 0.
                INumber ilosc = TNumbersFactory.createNumber((itemRecord.getFieldBigDecimalValue("OriginalQuantity").add(itemRecord.getFieldBigDecimalValue("Quantity").negate())));

                INumber komplet = null;
                if (ilosc.compareTo(TNumbersFactory.ZERO) >= 0) {
                    item.addBigDecimalValue("IloscMinus", ilosc.asBigDecimal());
                } else {
                    item.addBigDecimalValue("IloscPlus", ilosc.negate().asBigDecimal());
                }

                // The map is keyed by Integer and towId is autoboxed, so the lookup matches the
                // keys stored from the original positions.
                if (ocenyPrzyTowId.containsKey(towId)) {
                    UdrStruct pozycja = (UdrStruct) ocenyPrzyTowId.get(towId);
                    item.addBigDecimalValue("CenaDomyslna", pozycja.getFieldBigDecimalValue("CenaDomyslna"));
                    item.addBigDecimalValue("CenaPrzedRab", pozycja.getFieldBigDecimalValue("CenaPrzedRab"));
                    item.addBigDecimalValue("RabatProc", pozycja.getFieldBigDecimalValue("RabatProc"));
                    item.addBigDecimalValue("CenaPoRab", pozycja.getFieldBigDecimalValue("CenaPoRab"));
                    item.addIntegerValue("Metoda", pozycja.getFieldIntegerValue("Metoda"));
                    // Value uses the absolute quantity and is not rounded here; rounding happens
                    // only when it is added to the breakdown and in the header.
                    item.addBigDecimalValue("Wartosc", pozycja.getFieldBigDecimalValue("CenaPoRab").multiply(ilosc.abs().asBigDecimal()));

                    INumber cenaMag = TNumbersFactory.createNumber(pozycja.getFieldBigDecimalValue("CenaMag"));

                } else {

                    item.addBigDecimalValue("RabatProc", TNumbersFactory.ZERO.asBigDecimal());

                    INumber cenaBezVat = TNumbersFactory.createNumber(towar.getFieldBigDecimalValue("CenaEw"));

                    if (ts) {
                        item.addIntegerValue("Metoda", 1);
                        item.addBigDecimalValue("CenaDomyslna", towar.getFieldBigDecimalValue("CenaEw"));
                        item.addBigDecimalValue("CenaPrzedRab", towar.getFieldBigDecimalValue("CenaEw"));
                        item.addBigDecimalValue("CenaPoRab", towar.getFieldBigDecimalValue("CenaEw"));
                        item.addBigDecimalValue("Wartosc", towar.getFieldBigDecimalValue("CenaEw").multiply(ilosc.abs().asBigDecimal()));

                    } else {
                        item.addIntegerValue("Metoda", 3);
                        item.addBigDecimalValue("CenaDomyslna", towar.getFieldBigDecimalValue("CenaDet"));
                        item.addBigDecimalValue("CenaPrzedRab", towar.getFieldBigDecimalValue("CenaDet"));
                        item.addBigDecimalValue("CenaPoRab", towar.getFieldBigDecimalValue("CenaDet"));
                        item.addBigDecimalValue("Wartosc", towar.getFieldBigDecimalValue("CenaDet").multiply(ilosc.abs().asBigDecimal()));
                    }
                }

                rozbieznosci[i] = item;

                // Set after the item is stored in the array, but the array holds the same object,
                // so the written position still carries PoziomCen.
                if (ts) {
                    item.addIntegerValue("PoziomCen", 6);
                } else {
                    item.addIntegerValue("PoziomCen", 1);
                }

                // Converts the integer rate to a multiplier by 0.0001; for example Stawka 2300
                // gives 0.23.
                BigDecimal vat = TNumbersFactory.createNumber((int) (item.getFieldIntegerValue("Stawka"))).multiply(TNumbersFactory.createNumber(0.0001d)).asBigDecimal();
                // Tax on the item value rounded to 2 places; for example Wartosc 10.00 with
                // multiplier 0.23 gives 2.30.
                BigDecimal podatekBD = TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc").multiply(vat)).round(2).asBigDecimal();
                // Uses the signed quantity, so the retail net is negative when more was received
                // than expected, unlike Wartosc, which uses the absolute quantity.
                BigDecimal nettoDetBD = TNumbersFactory.createNumber(ilosc.asBigDecimal().multiply(item.getFieldBigDecimalValue("CenaDet"))).round(2).asBigDecimal();
                BigDecimal podatekDetBD = TNumbersFactory.createNumber((nettoDetBD.multiply(vat))).round(2).asBigDecimal();
                podatekDet = podatekDet.add(TNumbersFactory.createNumber(podatekDetBD));
                nettoDet = nettoDet.add(TNumbersFactory.createNumber(nettoDetBD));

                // The breakdown adds the item value rounded per item, while the header total netto
                // below adds the unrounded value and is rounded once, so the two sums can differ
                // by a few cents.
                if (rozbicieDokHash.containsKey((int) (item.getFieldIntegerValue("Stawka")))) {
                    TBasicUdrStruct rozbicie = (TBasicUdrStruct) rozbicieDokHash.get((int) item.getFieldIntegerValue("Stawka"));
                    rozbicie.addBigDecimalValue("Netto", rozbicie.getFieldBigDecimalValue("Netto").add(TNumbersFactory.createNumber(
                            item.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal()));
                    rozbicie.addBigDecimalValue("Podatek", rozbicie.getFieldBigDecimalValue("Podatek").add(podatekBD));
                    rozbicie.addBigDecimalValue("Nettodet", rozbicie.getFieldBigDecimalValue("Nettodet").add(nettoDetBD));
                    rozbicie.addBigDecimalValue("Podatekdet", rozbicie.getFieldBigDecimalValue("Podatekdet").add(podatekDetBD));
                    netto = netto.add(TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc")));
                    podatek = podatek.add(TNumbersFactory.createNumber(podatekBD));
                } else {
                    TBasicUdrStruct rozbicie = new TBasicUdrStruct();
                    rozbicie.addIntegerValue("Stawka", (int) (item.getFieldIntegerValue("Stawka")));
                    rozbicie.addBigDecimalValue("Netto", TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal());
                    rozbicie.addBigDecimalValue("Podatek", podatekBD);
                    rozbicie.addBigDecimalValue("Nettodet", nettoDetBD);
                    rozbicie.addBigDecimalValue("Podatekdet", podatekDetBD);
                    rozbicieDokHash.put(item.getFieldIntegerValue("Stawka"), (TBasicUdrStruct) rozbicie);
                    netto = netto.add(TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc")));
                    podatek = podatek.add(TNumbersFactory.createNumber(podatekBD));
                }

                // Starts from the new difference and, when the earlier document has a position for
                // this product, adds that position's IloscPlus minus IloscMinus. Example: new
                // difference 5 and an earlier IloscMinus 3 give 5 + (0 - 3) = 2. If several
                // earlier positions match, the last one wins.
                INumber ilWMag = ilosc;
                if (listPozycjiIstniejacego != null) {
                    for (int x = 0; x < listPozycjiIstniejacego.size(); x++) {
                        if (listPozycjiIstniejacego.get(x).getTowId() == towId) {
                            ilWMag = ilosc.add(listPozycjiIstniejacego.get(x).getIloscPlus().subtract(listPozycjiIstniejacego.get(x).getIloscMinus()));
                        }
                    }
                }

                // Called once per item inside the transaction, so a later failure rolls back these
                // stock changes together with the document.
                TPcmTowar.zmienStanMagazynowy(towId, magId, ilWMag, TNumbersFactory.createNumber(item.getFieldBigDecimalValue("CenaPoRab")), 1, dbRes);
            }

            // Utworzenie dokumentu Dok
            newDok = new Pcm72Dok(tenantId);

            // Price level and two option fields are copied from the original document.
            newDok.setPoziomCen(dokument.getPoziomCen());

            newDok.setOpcja1(dokument.getOpcja1());
            newDok.setOpcja3(dokument.getOpcja3());

            newDok.setAktywny(1);
            // The user is the one returned by minUzid; the local uzid variable is not used.
            newDok.setUzid(TPcmUzytkownik.minUzid(dbRes, false));
            newDok.setTypDok(typDok);

            // Reads the number format and the global and per-warehouse counters for this document
            // type and warehouse.
            UdrStruct nrStruct = TPcmNumDok.readFormatAndCounter(dbRes, typDok, magId, true, true);
            String numdokFormat = nrStruct.getFieldStringValue("format");
            int docCounter = nrStruct.getFieldIntegerValue("counter");
            int docMagCounter = nrStruct.getFieldIntegerValue("countermag");
            IDocumentNumberFormatData dd = TDocumentNumberFormatter.createDocumentFormatData();
            dd.setDocumentCounter(docCounter);
            dd.setDocumentCounterByMag(docMagCounter);
            // The number is formatted with the current date and time, not with DocDate, which is
            // stored as the document date below.
            IDateTime d = TDateTimeFactory.createDateTime();
            dd.setDocumentDate(d);
            dd.setPosNumber(0);

            // A fresh number is generated even when an existing document is updated, and that
            // number is the one returned.
            String nrDok = TDocumentNumberFormatter.createDocumentNumber(numdokFormat, dd);
            newDok.setNrDok(nrDok);
            newDok.setMagid(magId);
            newDok.setData(TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate")));
            newDok.setNetto(netto.round(2));
            newDok.setPodatek(podatek);
            newDok.setRazem(netto.add(podatek).round(2));
            newDok.setNettoDet(nettoDet);
            newDok.setPodatekDet(podatekDet);

            // istniejeDokId of -1 means no earlier document was found; insert then assigns the
            // DokId read below.
            if (istniejeDokId == -1) {
                newDok.insert(dbRes, false, locEventJournal);
            } else {
                newDok.setDokid(istniejeDokId);
                newDok.update(dbRes, false, locEventJournal);
            }

            int dokId = newDok.getDokid();

            // The supplier contractor of the original document is attached to the new one when the
            // original has one.
            UdrStruct dokKontr = TPcmDokKontr.readDokKontrRecordByDokId(dokument.getDokid(), dbRes, false);

            if (dokKontr != null) {
                //dodajemy Dok Kontr dostawcy
                 TPcmDokKontr.writeDokKontr(dokId, dokKontr.getFieldIntegerValue("KontrId"), dbRes, false);

            }

            ret = new TBasicUdrStruct();
            ret.addStringValue("DocNumber", nrDok);

            IDateTime data = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate"));

            // The TekstDok 28 entry is written only for a new document; on update the earlier
            // entry is kept.
            if (istniejeDokId == -1) {
                TPcmTekstDok.writeTekstDok(dokId, 28, (docStruct.getFieldStringValue("DocNumber")) + " z " + (data.toStringFormatted("yyyy-MM-dd")), dbRes, false);
            }

            // Old positions are deleted before all current positions are written, so the document
            // ends up with exactly the incoming items.
            if (istniejeDokId != -1) {
                TPcmPozDok.deletePozDok(istniejeDokId, dbRes, false);
            }
            for (int i = 0; i < rozbieznosci.length; i++) {
                rozbieznosci[i].addIntegerValue("DokId", dokId);
                TPcmPozDok.writePozDok(rozbieznosci[i], dbRes, "", false, locEventJournal);
            }

            // On update each rate's breakdown is updated, otherwise it is inserted; HashMap
            // iteration gives no fixed order.
            for (Object ke : rozbicieDokHash.keySet()) {
                TBasicUdrStruct rozbicie = (TBasicUdrStruct) rozbicieDokHash.get(ke);
                rozbicie.addIntegerValue("DokId", dokId);

                if (istniejeDokId != -1) {
                    TPcmRozbicieDok.updateRozbicieDok(rozbicie, dbRes, false, locEventJournal, false);
                } else {
                    TPcmRozbicieDok.writeRozbicieDok(rozbicie, dbRes, false, locEventJournal, false);
                }
            }

            // The link to the original document is deleted and rewritten on update, so the new
            // document keeps a single link to it.
            if (istniejeDokId != -1) {
                TPcmZaleznosc.deleteZaleznosc(dokId, dbRes, false);
            }

            TPcmZaleznosc.writeZaleznosc(dokId, dokument.getDokid(), dbRes, false);

            // Commit errors are turned into ESqlDbException by locCommitTransaction and reach the
            // catch below, which then rolls back.
            locCommitTransaction(dbRes);

        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);
            // Rollback happens before rethrowing, and the original exception is kept as the cause.
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            locRollbackTransaction(dbRes);
            throw new UdrException(e.getMessage(), e);
        } finally {
            // Runs on every exit, including the early return for a blank original number.
            dbRes.release();
        }

        return ret;
    }

    /**
     * Inserts a new type-49 internal order for store storeNr from an EDI document. The header is
     * inserted first with zero totals to obtain a DokId, then texts, positions and per-rate
     * breakdowns are written against that id, and finally the summed totals are added and the
     * header updated. Prices always come from the product's CenaDet; the incoming item supplies
     * only barcode and quantity. Any exception rolls back the transaction and is rethrown, and
     * dbRes is released on every path. Returns a struct holding the incoming DocNumber.
     */
    public static UdrStruct docZamowienieWewnetrzneWrite(IDocumentEdiData.EdiDocumentType type, ISqlDbResource dbRes, IUdrIdFactory locIdFactory, UdrStruct docStruct, int storeNr, String tenantId, IEventJournal locEventJournal) throws ESqlDbException, UdrException {
        TBasicUdrStruct ret = null;
        Pcm72Dok newDok = null;
        int magId = 1;
        // Type 49 is used only as the Dok type; unlike the discrepancy writer no numbering counter
        // is read, because the incoming DocNumber is stored as the number.
        int typDok = 49;
        int uzid = 1;
        HashMap rozbicieDokHash = new HashMap();
        Pcm72Konfig locKonfigDefaults = null;
        INumber nettoDet = TNumbersFactory.ZERO;
        INumber podatekDet = TNumbersFactory.ZERO;
        INumber netto = TNumbersFactory.ZERO;
        INumber podatek = TNumbersFactory.ZERO;

        try {
            locStartTransaction(dbRes);

            // Resolves the store number to SklepId first, inside the transaction, so the
            // contractor link at the end can use it.
            int sklepId = readSklepId(dbRes, storeNr, locIdFactory);
            // Utworzenie dokumentu Dok
            newDok = new Pcm72Dok(tenantId);
            newDok.setAktywny(1);
            // The user defaults to the one returned by minUzid; a non-empty OperatorExtId replaces
            // it, and a non-numeric value throws NumberFormatException, handled by the generic
            // catch as rollback plus UdrException.
            uzid = TPcmUzytkownik.minUzid(dbRes, false);

            if (docStruct.hasField("OperatorExtId")) {
                String uzytkownik = docStruct.getFieldStringValue("OperatorExtId");
                if (uzytkownik.length() > 0) {
                    uzid = Integer.parseInt(uzytkownik);
                }
            }

            newDok.setUzid(uzid);
            newDok.setTypDok(typDok);
            newDok.setNrDok(docStruct.getFieldStringValue("DocNumber"));

            // The warehouse comes from the store named by this configuration parameter when it
            // holds a positive number and that store has a MagId; otherwise it stays 1. A
            // non-numeric value fails the whole write.
            String sklepStrStr = Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparFirmaCentralaDlaMinimarketa);
            if (sklepStrStr.length() > 0) {
                int sklepParId = Integer.parseInt(sklepStrStr);
                if (sklepParId > 0) {
                    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgId(dbRes, sklepParId, false);
                    if (sklep.getMagId() != null) {
                        magId = sklep.getMagId();
                    }
                }
            }

            newDok.setMagid(magId);
            newDok.setData(TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate")));
            // netto, podatek and the retail sums are still zero here; the header is inserted with
            // zero totals only to obtain a DokId, and the real totals are applied after the
            // positions.
            newDok.setNetto(netto.round(2));
            newDok.setPodatek(podatek);
            newDok.setRazem(netto.add(podatek).round(2));
            newDok.setNettoDet(nettoDet);
            newDok.setPodatekDet(podatekDet);

            newDok.insert(dbRes, false, locEventJournal);

            int dokId = newDok.getDokid();

            ret = new TBasicUdrStruct();
            ret.addStringValue("DocNumber", docStruct.getFieldStringValue("DocNumber"));

            IDateTime data = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate"));

            // TekstDok entry 28 holds the incoming number, the word z and DocDate formatted
            // yyyy-MM-dd.
            TPcmTekstDok.writeTekstDok(dokId, 28, (docStruct.getFieldStringValue("DocNumber")) + " z " + (data.toStringFormatted("yyyy-MM-dd")), dbRes, false);

            // The description is stored as TekstDok entry 17 only when the field is present and
            // non-empty.
            if (docStruct.hasField("Description") && docStruct.getFieldStringValue("Description") != null && docStruct.getFieldStringValue("Description").length() > 0) {
                TPcmTekstDok.writeTekstDok(dokId, 17, (docStruct.getFieldStringValue("Description")), dbRes, false);
            }

            // Wstawianie pozycji dokumentu
            UdrTable docProducts = docStruct.getFieldTableValue("DocItems");
            INumber vatSum = TNumbersFactory.ZERO;
            INumber nettoSum = TNumbersFactory.ZERO;

            for (int i = 0; i < docProducts.getCount(); i++) {
                UdrStruct itemRecord = (UdrStruct) docProducts.getValue(i);

                int towId = (int) getProductIdByBarcode(dbRes, itemRecord.getFieldStringValue("Barcode"));

                UdrStruct towar = TPcmTowar.readTowarRecordByTowid(towId,
                        dbRes,
                        false);

                TBasicUdrStruct item = new TBasicUdrStruct();
                // Order positions use TypPoz 0, Metoda 3 and price level 1, and all four price
                // fields take the product's CenaDet.
                item.addIntegerValue("TypPoz", 0);
                item.addIntegerValue("Kolejnosc", i + 1);
                item.addIntegerValue("NrPozycji", i + 1);
                item.addIntegerValue("Metoda", 3);

                item.addIntegerValue("TowId", towId);
                item.addIntegerValue("TypTowaru", towar.getFieldIntegerValue("TypTowaru"));
                item.addIntegerValue("Stawka", towar.getFieldIntegerValue("Stawka"));
                item.addBigDecimalValue("CenaDet", (towar.getFieldBigDecimalValue("CenaDet")));
                item.addBigDecimalValue("CenaDomyslna", (towar.getFieldBigDecimalValue("CenaDet")));
                item.addBigDecimalValue("CenaPrzedRab", (towar.getFieldBigDecimalValue("CenaDet")));
                item.addBigDecimalValue("CenaPoRab", (towar.getFieldBigDecimalValue("CenaDet")));

                // The incoming quantity goes to IloscPlus as given, so the sign is not checked.
                INumber ilosc = TNumbersFactory.createNumber(itemRecord.getFieldBigDecimalValue("Quantity"));

                item.addBigDecimalValue("IloscPlus", ilosc.asBigDecimal());

                // Value is CenaDet times quantity and is not rounded here.
                item.addBigDecimalValue("Wartosc", towar.getFieldBigDecimalValue("CenaDet").multiply(ilosc.asBigDecimal()));
                item.addIntegerValue("PoziomCen", 1);
                item.addIntegerValue("DokId", dokId);

                // suma wartosici pozycji
                nettoSum = nettoSum.add(TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc")));

                // Wyliczenie VAT z pozycji
                INumber vat = TNumbersFactory.createNumber((int) (towar.getFieldIntegerValue("Stawka"))).multiply(TNumbersFactory.createNumber(0.0001d));
                // Tax is summed unrounded and rounded once for the header, while the breakdown
                // rounds each item. Example with multiplier 0.23: two items worth 0.10 give 0.023
                // each, 0.02 each in the breakdown, 0.04 together, but 0.046, rounded to 0.05, in
                // the header.
                vatSum = vatSum.add(TNumbersFactory.createNumber(item.getFieldBigDecimalValue("Wartosc")).multiply(vat));

                // Groupowanie VAT do rozbicia dokumentu
                if (rozbicieDokHash.containsKey((int) (item.getFieldIntegerValue("Stawka")))) {
                    TBasicUdrStruct rozbicie = (TBasicUdrStruct) rozbicieDokHash.get((int) item.getFieldIntegerValue("Stawka"));

                    rozbicie.addBigDecimalValue("Netto", rozbicie.getFieldBigDecimalValue("Netto").add(TNumbersFactory.createNumber(
                            item.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal()));
                    rozbicie.addBigDecimalValue("Podatek", rozbicie.getFieldBigDecimalValue("Podatek").add(TNumbersFactory.createNumber(
                            item.getFieldBigDecimalValue("Wartosc")).multiply(vat).round(2).asBigDecimal()));
                    // Read after Netto and Podatek were updated above, so the retail fields always
                    // equal the new purchase sums for this rate.
                    rozbicie.addBigDecimalValue("Nettodet", rozbicie.getFieldBigDecimalValue("Netto"));
                    rozbicie.addBigDecimalValue("Podatekdet", rozbicie.getFieldBigDecimalValue("Podatek"));
                } else {
                    TBasicUdrStruct rozbicie = new TBasicUdrStruct();
                    rozbicie.addIntegerValue("Stawka", (int) (item.getFieldIntegerValue("Stawka")));
                    rozbicie.addBigDecimalValue("Netto", TNumbersFactory.createNumber(
                            item.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal());
                    rozbicie.addBigDecimalValue("Podatek", TNumbersFactory.createNumber(
                            item.getFieldBigDecimalValue("Wartosc")).multiply(vat).round(2).asBigDecimal());
                    rozbicie.addBigDecimalValue("Nettodet", rozbicie.getFieldBigDecimalValue("Netto"));
                    rozbicie.addBigDecimalValue("Podatekdet", rozbicie.getFieldBigDecimalValue("Podatek"));

                    rozbicieDokHash.put(item.getFieldIntegerValue("Stawka"), (TBasicUdrStruct) rozbicie);
                }

                // Each position is written immediately with the DokId from the insert above.
                TPcmPozDok.writePozDok(item, dbRes, "", false, locEventJournal);
            }

            // Breakdown rows are written after all positions, one per distinct rate, in no fixed
            // order.
            for (Object ke : rozbicieDokHash.keySet()) {
                TBasicUdrStruct rozbicie = (TBasicUdrStruct) rozbicieDokHash.get(ke);
                rozbicie.addIntegerValue("DokId", dokId);
                TPcmRozbicieDok.writeRozbicieDok(rozbicie, dbRes, false, locEventJournal, false);
            }

            // These calls apply the summed, rounded totals onto the zero totals set before the
            // insert; the update below persists them.
            newDok.addPodatek(vatSum.round(2));
            newDok.addNetto(nettoSum.round(2));
            newDok.addPodatekDet(vatSum.round(2));
            newDok.addNettoDet(nettoSum.round(2));
            newDok.addRazem(nettoSum.add(vatSum).round(2));

            newDok.update(dbRes, false, locEventJournal);

            // The store found at the start is attached as the document's contractor.
            TPcmDokKontr.writeDokKontr(dokId, sklepId, dbRes, false);

            locCommitTransaction(dbRes);

        } catch (ESqlDbException e) {
            e.printStackTrace();
            locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (java.lang.Exception e) {
            locRollbackTransaction(dbRes);
            throw new UdrException(e.getMessage(), e);
        } finally {
            dbRes.release();
        }

        return ret;
    }

    /**
     * Returns the Last time of the last update, if the field is empty it will
     * return null
     *
     * @param dbRes
     * @param storeNr
     * @param prefix
     * @return
     * @throws ESqlDbException in case of SQL error
     */
    public static IDateTime getLastUpdateTime(ISqlDbResource dbRes, int storeNr, String prefix) throws ESqlDbException, UdrException {
        // Reads the parameter named prefix plus _LastSentTime_ plus storeNr in group
        // StoreChainServer_Edi; for prefix "mw" and store 12 the name is mw_LastSentTime_12. Only
        // the first matching row is used. A missing value returns null; an unparseable value
        // prints the stack trace and also returns null, which makes mwRead drop the time
        // condition. Unlike mwRead, this method does not release dbRes.
        IDateTime ret = null;
        String parWartosc = null;

        UdrClosableIterator iterator = TPcmDbLibKonfig.readParams("StoreChainServer_Edi", prefix + "_LastSentTime_" + storeNr, dbRes, false);

        if (iterator.next()) {
            UdrStruct rekord = iterator.getCurrentValue();
            parWartosc = rekord.getFieldStringValue("parwartosc");
        }
        iterator.close();

        if (parWartosc != null) {
            try {
                // The pattern must match the one used in setLastUpdateTime, or every stored value
                // fails to parse and reads as null.
                ret = TDateTimeFactory.createDateTime("dd.MM.yyyy.HH:mm:ss.SSS", parWartosc);
            } catch (EInvalidDateTimeException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * sets the value of the time of the last reading of the documets
     *
     * @param dbRes
     * @param storeNr
     * @param time
     * @param prefix
     * @param opcjaAutonomiczna
     * @throws ESqlDbException
     */
    public static void setLastUpdateTime(ISqlDbResource dbRes, int storeNr, IDateTime time, String prefix, boolean opcjaAutonomiczna) throws ESqlDbException, UdrException {
        // time must not be null, since it is formatted before writing; opcjaAutonomiczna is passed
        // through to writeOneParam unchanged.
        TPcmDbLibKonfig.writeOneParam(dbRes, "StoreChainServer_Edi", prefix + "_LastSentTime_" + storeNr, time.toStringFormatted("dd.MM.yyyy.HH:mm:ss.SSS"), opcjaAutonomiczna);
    }

    /**
     * Czytanie typ i czasu zmiany dokumentu o podanym DokId
     *
     * @param dbRes
     * @param dokId identyfikator dokumentu w postaci tekstowej
     * @param locIdFactory fabryka ID
     * @return rekord z typem dokumentu i czasem jego zmiany
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static UdrStruct readDocTypeAndZmianaById(ISqlDbResource dbRes, String dokId, IUdrIdFactory locIdFactory)
            throws UdrException, ESqlDbException {

        // dokId is parsed with new Integer, so a non-numeric string throws NumberFormatException
        // before any query runs; the returned struct holds TypDok and LastUpdate taken from
        // Zmiana.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("DokId", new Integer(dokId)));

        return TSqlDbNamedFactory.readStructWithRowConv(dbRes, selectDokTypeQuery, params,
                new DocTypeConverter(), "Blad odczas odczytu typu dokumentu", false);
    }

    /**
     * Returns the SklepId of the store whose nrsklepu equals storeNr, using the first row that
     * readStructWithRowConv returns.
     */
    static int readSklepId(ISqlDbResource dbRes, int storeNr, IUdrIdFactory locIdFactory) throws UdrException, ESqlDbException {

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("nrsklep", storeNr));

        return TSqlDbNamedFactory.readStructWithRowConv(dbRes, selectSklepId, params,
                new SklepConverter(), "Blad odczas odczytu typu dokumentu", false).getFieldIntegerValue("SklepId");
    }

    /**
     * Returns the TowId of the product with the given barcode, read through TPcmTowar.
     */
    static int getProductIdByBarcode(ISqlDbResource dbRes, String barcode) throws ESqlDbException, UdrException {
        return (int) TPcmTowar.readTowarRecordByBarcode(barcode, dbRes, false).getFieldIntegerValue("TowId");
    }

    /**
     * Both transaction-start failures become ESqlDbException, so the callers' catch blocks handle
     * a failed start like any SQL error.
     */
    private static void locStartTransaction(ISqlDbResource dbRes) throws ESqlDbException {
        try {
            dbRes.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are printed and rethrown, so the caller does not return a result.
     */
    private static void locCommitTransaction(ISqlDbResource dbRes) throws ESqlDbException {
        try {
            dbRes.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Rollback errors are only printed, so the exception that caused the rollback is the one the
     * caller rethrows.
     */
    private static void locRollbackTransaction(ISqlDbResource dbRes) {
        try {
            dbRes.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Vertical converter for selectMWquery results: isNewRow splits the ordered rows into groups
     * by DokId, and convertRowList turns each group into one 8-column row holding the header
     * fields and a table of its items. It keeps dbRes and locIdFactory because conversion runs two
     * more lookups per document, one for the TekstDok flag and one for the store of its warehouse.
     */
    private static class TMWVerticalConverter implements UdrVerticalConverter {

        ISqlDbResource dbRes;
        IUdrIdFactory locIdFactory;

        public TMWVerticalConverter(ISqlDbResource dbRes, IUdrIdFactory locIdFactory) {
            this.dbRes = dbRes;
            this.locIdFactory = locIdFactory;
        }

        /**
         * The output layout; each index here must match the position at which convertRowList fills
         * outgoingRow.
         */
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap incomingColumnMap) {
            UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

            ret.put("DocId", 0, UdrStruct.FieldType.STRING);
            ret.put("DocNumber", 1, UdrStruct.FieldType.STRING);
            ret.put("DocItems", 2, UdrStruct.FieldType.TABLE);
            ret.put("DocDate", 3, UdrStruct.FieldType.DATE);
            ret.put("LastUpdate", 4, UdrStruct.FieldType.DATE);
            ret.put("ChangedByFifo", 5, UdrStruct.FieldType.BOOLEAN);
            ret.put("IsActive", 6, UdrStruct.FieldType.INTEGER);
            ret.put("CustomerId", 7, UdrStruct.FieldType.IDENTIFIER);

            return ret;
        }

        public Object[] convertRowList(UdrRowConverter.UdrColumnMap incomingColumnMap, ArrayList<Object[]> incomingRows) throws UdrException {

            // Header values come from the first row of the group, since every row of one document
            // carries the same Dok columns.
            Object outgoingRow[] = new Object[8];
            //niezbęde elementy headera
            //pobieramy id dokumentu
            outgoingRow[0] = Integer.toString(UdrFactory.getKeyIdAsInt(incomingRows.get(0)[incomingColumnMap.get("DokId").getColumnNumber()]));
            // A null NrDok becomes an empty string.
            outgoingRow[1] = incomingRows.get(0)[incomingColumnMap.get("NrDok").getColumnNumber()] != null ? (incomingRows.get(0)[incomingColumnMap.get("NrDok").getColumnNumber()].toString()) : "";
            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Rows with a null TowId, which the LEFT JOIN produces for a document without
            // positions, are skipped, so the item table can be empty.
            for (int i = 0; i < incomingRows.size(); i++) {
                TBasicUdrStruct item = new TBasicUdrStruct();
                //nnezcęde elemnty pozycji
                if (incomingRows.get(i)[incomingColumnMap.get("TowId").getColumnNumber()] != null) {
                    //pobieramy ilość zrealozowaną

                    INumber ilosc = TNumbersFactory.ZERO;

                    // A null IloscPlus is sent as quantity 0.
                    if (incomingRows.get(i)[incomingColumnMap.get("IloscPlus").getColumnNumber()] != null) {
                        ilosc = TNumbersFactory.createNumber(incomingRows.get(i)[incomingColumnMap.get("IloscPlus").getColumnNumber()].toString());
                    }
                    item.addBigDecimalValue("Quantity", ilosc.asBigDecimal());
                    String emptyStr = "";

                    // The product code Kod fills both the TowId and BarCode fields of the item; a
                    // null code becomes an empty string.
                    String pomStr = incomingRows.get(i)[incomingColumnMap.get("Kod").getColumnNumber()] != null ? (incomingRows.get(i)[incomingColumnMap.get("Kod").getColumnNumber()].toString()) : "";
                    item.addStringValue("TowId", pomStr);
                    item.addStringValue("BarCode", pomStr);
                    INumber stawka = TNumbersFactory.createNumber(incomingRows.get(i)[incomingColumnMap.get("stawka").getColumnNumber()].toString());
                    // A rate of -1 is sent unchanged with IsTaxFree true; any other rate is
                    // multiplied by 0.01, so 2300 becomes 23.
                    if (stawka.asInt() == -1) {
                        //jeźli stwka rówa -1 to stawka olbokwana
                        item.addBigDecimalValue("VatRate", stawka.asBigDecimal());
                        item.addBooleanValue("IsTaxFree", true);
                    }else{
                        item.addBooleanValue("IsTaxFree", false);
                         item.addBigDecimalValue("VatRate", stawka.multiply(TNumbersFactory.createNumber(0.01d)).asBigDecimal());
                    }

                    table.addElement(item);
                }
            }
            outgoingRow[2] = table;

            // Both columns are cast to java.sql.Date, so the driver must return that type for Data
            // and Zmiana.
            IDateTime datadata = TDateTimeFactory.createDateTime((Date) incomingRows.get(0)[incomingColumnMap.get("Data").getColumnNumber()]);
            IDateTime zmianata = TDateTimeFactory.createDateTime((Date) incomingRows.get(0)[incomingColumnMap.get("Zmiana").getColumnNumber()]);
            IDateTime data = null;

            // DocDate is Zmiana when it falls on the same calendar day as Data or earlier; when
            // Zmiana is on a later day, DocDate becomes Data's day at 23:59.
            if (zmianata.getYear() == datadata.getYear() && zmianata.getMonth() == datadata.getMonth() && zmianata.getDay() == datadata.getDay()) {
                data = zmianata;
            } else if (zmianata.compareTo(datadata) == -1) {
                data = zmianata;
            } else {
                // Zmiana is kept as the fallback if building the 23:59 time fails.
                data = zmianata;
                try {
                    data = TDateTimeFactory.createDateTime(datadata.getYear(), datadata.getMonth(), datadata.getDay(), 23, 59);
                } catch (EInvalidDateTimeException e) {
                    e.printStackTrace();
                }
            }

            outgoingRow[3] = data.getTime();
            outgoingRow[4] = (Date) incomingRows.get(0)[incomingColumnMap.get("Zmiana").getColumnNumber()];

            //ustalanie crashLoc
            String pomStr = "Select tekst from TekstDok where dokId = :dokId and znaczenie = 85";
            boolean crashLoc = false;
            ArrayList params = new ArrayList();
            params.add(TSqlDbNamedFactory.createParam("dokId", UdrFactory.getKeyIdAsInt(incomingRows.get(0)[incomingColumnMap.get("DokId").getColumnNumber()])));

            try {
                UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, pomStr, params, null, false);

                while (iterator.next()) {
                    UdrStruct pomStruct = iterator.getCurrentValue();
                    if (pomStruct.getFieldStringValue("tekst").equals("1")) {
                        crashLoc = true;
                    }
                }
            } catch (ESqlDbException e) {
                e.printStackTrace();
                crashLoc = false;
            }

            outgoingRow[5] = crashLoc;

            // Aktywny is passed through unconverted into the INTEGER column IsActive.
            outgoingRow[6] = incomingRows.get(0)[incomingColumnMap.get("Aktywny").getColumnNumber()];

            //pobieranie idSklepu
            if (incomingColumnMap.get("MagId") != null && incomingRows.get(0)[incomingColumnMap.get("MagId").getColumnNumber()] != null) {
                int magId = Integer.parseInt(incomingRows.get(0)[incomingColumnMap.get("MagId").getColumnNumber()].toString());

                try {
                    int sklepId = TPcmSklep.readSklepIdByMagId(magId, dbRes, false, locIdFactory);
                    outgoingRow[7] = locIdFactory.createFromInt(sklepId);
                } catch (ESqlDbException e) {
                    outgoingRow[7] = locIdFactory.createNullIdentifier();
                }
            } else {
                outgoingRow[7] = locIdFactory.createNullIdentifier();
            }

            return outgoingRow;
        }

        /**
         * Returns true when DokId differs from the previous row, starting a new document; this is
         * correct only because the query orders rows by DokId within each Zmiana.
         */
        public boolean isNewRow(UdrRowConverter.UdrColumnMap incomingColumnMap, Object[] rowN, Object[] rowP) {
            UdrRowConverter.UdrColumnMapItem column = incomingColumnMap.get("DokId");
            if (UdrFactory.getKeyIdAsInt(rowN[column.getColumnNumber()]) == UdrFactory.getKeyIdAsInt(rowP[column.getColumnNumber()])) {
                return false;
            }
            return true;
        }
    }

    /**
     * Row converter that keeps only SklepId from the Sklep row, converted to Integer through
     * TNumbersFactory from its string form.
     */
    private static class SklepConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap incomingColumnMap) {
            UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("SklepId", 0, UdrStruct.FieldType.INTEGER);
            return ret;
        }

        @Override
        public Object[] convertRow(UdrColumnMap incomingColumnMap, Object[] incomingRow) throws UdrException {
            Object outgoingRow[] = new Object[1];
            outgoingRow[0] = TNumbersFactory.createNumber(incomingRow[incomingColumnMap.get("SklepId").getColumnNumber()].toString()).asInteger();

            return outgoingRow;
        }
    }

    /**
     * Row converter for selectDokTypeQuery: TypDok becomes an Integer and Zmiana is exposed under
     * the name LastUpdate.
     */
    private static class DocTypeConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap incomingColumnMap) {
            UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("TypDok", 0, UdrStruct.FieldType.INTEGER);
            ret.put("LastUpdate", 1, UdrStruct.FieldType.DATE);
            return ret;
        }

        @Override
        public Object[] convertRow(UdrColumnMap incomingColumnMap, Object[] incomingRow) throws UdrException {
            Object outgoingRow[] = new Object[2];
            outgoingRow[0] = TNumbersFactory.createNumber(incomingRow[incomingColumnMap.get("TypDok").getColumnNumber()].toString()).asInteger();
            // Zmiana is cast to java.sql.Date, so it must be returned as that type.
            outgoingRow[1] = (Date) incomingRow[incomingColumnMap.get("Zmiana").getColumnNumber()];
            return outgoingRow;
        }
    }

}
