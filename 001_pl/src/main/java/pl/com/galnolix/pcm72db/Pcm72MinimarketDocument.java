/*
 * Writes incoming documents, given as UdrStruct trees, into header, item, per-rate split and text
 * rows, and reads stored documents back as one stream of header and item structs. Each send method
 * writes or reloads the header, rebuilds the split and a Podsumowanie of running totals, writes
 * each item through writePozDok or writePozDokOld, then stores the totals and split on the header.
 * A document may arrive in parts: later parts reload totals, split and the highest Kolejnosc, and
 * in two of the send methods only the part flagged last activates the document and sets stock. The
 * send methods open a transaction only when PcmMmDocAspects asks for one.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72dataexchange.PosProductWriter;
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
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * PCM72 MiniMarket Document.
 * Obsługa dokumentu przychodu POS.
 */
public class Pcm72MinimarketDocument {
    /**
     * Bound by isRemanentAfter: matches active rows of the given TypDok whose Data is strictly
     * later than the given date, in the given MagId. The caller only tests whether one row exists,
     * so no column of the result is read.
     */
    private static String selectRemanentQuery = "SELECT * FROM Dok WHERE Aktywny=1 AND TypDok=:TypDok AND Data>:Data AND MagId=:MagId ";

    /**
     * Codes stored in the PozDok Metoda column. writePozDok branches on metJakRemanent: no stock
     * change per item, remanent sums in Kwota1..Kwota8, and CenaPrzedRab taken from CenaEw.
     * writePozDokOld stores metJakPZ for every item.
     */
    static class MetodaWprowadzania {
        static final int metJakObrot = 0;
        static final int metJakPZ =1;
        static final int metJakPZPrzezWartosc = 2;
        static final int metJakFaktura = 3;
        static final int metJakFakturaPrzezWartosc = 4;
        static final int metJakImportSprzedazy = 5;
        static final int metJakPrzecena = 6;
        static final int metJakRemanent = 7;
        static final int metJakPZPrzezCeneZgrzewki = 8;
        static final int metJakParagon = 9;
        static final int metJakPotwZamOdb = 10;
    }

    /**
     * Price-level codes stored in the PoziomCen column of headers and items. The switch in
     * writePozDok uses the literals 1, 5 and 6, which equal pozCenaDet, pozCenaEw and pozCenaMag,
     * so changing these constants does not change that switch.
     */
    static class PoziomCen {
        static final int pozCenaDet = 1;
        static final int pozCenaHurt = 2;
        static final int pozCenaNoc = 3;
        static final int pozCenaDod = 4;
        static final int pozCenaEw = 5;
        static final int pozCenaMag = 6;
        static final int pozCenaFifo = 7;
    }

    /**
     * Copies the header fields shared by the send paths into docTableStruct: warehouse, the user
     * id mapped from OperatorExtId, the three dates, type, active flag, the next KolejnyWDniu for
     * the issue day and, when present, Param6 derived from CreationDateTime. The issue time is cut
     * to the day for DataDod, DataPom and Data, except that type 24 takes Data from the date-only
     * part of deliverydatetime.
     */
    private static void addBasicDocInfoToUdr(PcmMmDocAspects docAspects, ISqlDbResource dbr, UdrStruct docStruct, TBasicUdrStruct docTableStruct, int magId, int typDok) throws UdrException, ESqlDbException {
        int uzId = docAspects.getKeyMapping().getPcmUzId(docStruct.getFieldStringValue("OperatorExtId"));
        docTableStruct.addIntegerValue("MagId", magId);
        docTableStruct.addIntegerValue("Uzid", uzId);
        IDateTime docTime = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("issuedatetime"));
        IDateTime docDatOnly = docTime;
        try {
            // Builds a date with no time part so the date columns and the KolejnyWDniu lookup use
            // the issue day; if that day cannot be built the exception is printed and the full
            // issue time is used instead.
            docDatOnly = TDateTimeFactory.createDateTime(docTime.getYear(), docTime.getMonth(), docTime.getDay());
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
        }
        // For type 24 Data follows deliverydatetime while DataDod and DataPom keep the issue day,
        // so a document issued on one day with delivery two days later gets a Data two days after
        // its DataDod.
        if (typDok == 24) {
            IDateTime docDeliveryTime = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("deliverydatetime"));
            try {
                docTableStruct.addDateValue("DataDod", docDatOnly.getTime());
                docTableStruct.addDateValue("DataPom", docDatOnly.getTime());
                docTableStruct.addDateValue("Data", docDeliveryTime.asDateOnly().getTime());
            } catch (EInvalidDateTimeException e) {
                e.printStackTrace();
            }
        } else {
            docTableStruct.addDateValue("DataDod", docDatOnly.getTime());
            docTableStruct.addDateValue("DataPom", docDatOnly.getTime());
            docTableStruct.addDateValue("Data", docDatOnly.getTime());
        }
        docTableStruct.addIntegerValue("TypDok", typDok);
        docTableStruct.addIntegerValue("Aktywny", docStruct.getFieldIntegerValue("IsActive"));
        // KolejnyWDniu is computed from the truncated issue day even for type 24, where Data is
        // the delivery day.
        docTableStruct.addIntegerValue("KolejnyWDniu", TPcmDok.nowyKolejnyWDniu(docDatOnly, dbr, false));
        String creationDateTimeFeldName = "CreationDateTime";
        // CreationDateTime is optional in the input; without it Param6 is left unset on the
        // header.
        if (docStruct.hasField(creationDateTimeFeldName)) {
            IDateTime creationDate = UdrGetter.getFieldAsDateTime(docStruct, creationDateTimeFeldName);
            docTableStruct.addIntegerValue("Param6", DeTools.getParam6(creationDate));
        }
    }

    /**
     * Builds a document number from the stored format and counters for the given type and
     * warehouse: the struct read back supplies the format string, a global counter and a
     * per-warehouse counter, and TDocumentNumberFormatter fills the format with them and the
     * document date. Used when the number does not come from the input, that is for EDI sources,
     * and in writeToDokTable also when DocNumber is missing.
     */
    private static String generateTexNumber(ISqlDbResource resource, int docType, int magID, Date date) throws ESqlDbException, UdrException {
        IDateTime docDate = TDateTimeFactory.createDateTime(date);
        UdrStruct fs = TPcmNumDok.readFormatAndCounter(resource, docType, magID, true, false);

        IDocumentNumberFormatData fd = TDocumentNumberFormatter.createDocumentFormatData();
        fd.setDocumentCounter(fs.getFieldIntegerValue("counter"));
        fd.setDocumentCounterByMag(fs.getFieldIntegerValue("counterMag"));
        fd.setDocumentDate(docDate);
        String format = fs.getFieldStringValue("format");
        return TDocumentNumberFormatter.createDocumentNumber(format, fd);
    }

    /**
     * Builds the DokKontr link (dokid, kontrid) that names the configured head office as the
     * document's customer. The contractor id comes from configuration section Firma, key
     * CentralaDlaMiniMarketa: a missing key raises ESqlDbException, a non-integer value such as
     * "12a" raises ESqlDbException wrapping the NumberFormatException, and "12" gives kontrid 12.
     * Nothing is written here; sendDeliveryDoc writes the link on the first part.
     */
    public static TBasicUdrStruct getCentralaAsKlientUdr(ISqlDbResource dbr, int dokId) throws ESqlDbException, UdrException {
        TBasicUdrStruct basicUdrStruct = new TBasicUdrStruct();
        String customerId = TPcmDbLibKonfig.readParam("Firma", "CentralaDlaMiniMarketa", dbr, false);
        if (customerId == null) throw new ESqlDbException("Brak parametru konfiguracji Pc Market : " + "CentralaDlaMiniMarketa");
        int id = 0;
        try {
            id = (new Integer(customerId)).intValue();
        } catch (NumberFormatException e) {
            throw new ESqlDbException("Uszkodzony parametr konfiguracji Pc Market : " + "CentralaDlaMiniMarketa", e);
        }
        basicUdrStruct.addIntegerValue("dokid", dokId);
        basicUdrStruct.addIntegerValue("kontrid", id);
        return basicUdrStruct;
    }

    /**
     * Returns the MagId of the shop record with the given id. A missing record or a null MagId
     * raises UdrException, so the initial -1 is never returned.
     */
    public static int getMagIdFromSklepTab(ISqlDbResource dbr, int centralaId) throws ESqlDbException, UdrException {
        int magId = -1;
        UdrStruct sklepRec = TPcmSklep.readSklepById(centralaId, dbr, false);
        if (sklepRec != null && sklepRec.getFieldObjectValue("MagId") != null) {
            magId = sklepRec.getFieldIntegerValue("MagId");
        } else {
            throw new UdrException("Nie można powiązać centrali z magazynem centralnym");
        }
        return magId;
    }

    /**
     * Reads the shop record under the given id and returns true only when it has a Rola field
     * whose value is 2; a record without Rola gives false. releaseResource is passed on to the
     * read.
     */
    public static boolean isCentralnyMagazyn(ISqlDbResource dbr, int magId, boolean releaseResource) throws ESqlDbException, UdrException {
        UdrStruct sklepRec = TPcmSklep.readSklepById(magId, dbr, releaseResource);
        if (sklepRec.hasField("Rola")) {
            return (sklepRec.getFieldIntegerValue("rola").intValue() == 2);
        }
        return false;
    }


    /**
     * Running totals of one document, passed into writePozDok and writePozDokOld, which add each
     * item's amounts to these fields in place. The no-argument form starts all fourteen at zero
     * for a first part; the UdrStruct form resumes from the totals a previous part stored on the
     * header, so these column names must match the ones the send methods write at the end.
     */
    private static class Podsumowanie {
        INumber netto;
        INumber podatek;
        INumber nettoDet;
        INumber nettoMag;
        INumber podatekMag;
        INumber podatekDet;
        INumber kwota1;
        INumber kwota2;
        INumber kwota3;
        INumber kwota4;
        INumber kwota5;
        INumber kwota6;
        INumber kwota7;
        INumber kwota8;

        Podsumowanie() {
            netto = TNumbersFactory.ZERO;
            podatek = TNumbersFactory.ZERO;
            nettoDet = TNumbersFactory.ZERO;
            nettoMag = TNumbersFactory.ZERO;
            podatekMag = TNumbersFactory.ZERO;
            podatekDet = TNumbersFactory.ZERO;
            kwota1 = TNumbersFactory.ZERO;
            kwota2 = TNumbersFactory.ZERO;
            kwota3 = TNumbersFactory.ZERO;
            kwota4 = TNumbersFactory.ZERO;
            kwota5 = TNumbersFactory.ZERO;
            kwota6 = TNumbersFactory.ZERO;
            kwota7 = TNumbersFactory.ZERO;
            kwota8 = TNumbersFactory.ZERO;
        }

        /**
         * Reads the header columns back into the totals so a later part adds its own items on top,
         * e.g. a stored Netto of 40.00 plus a part worth 15.50 ends as 55.50.
         */
        Podsumowanie(UdrStruct dokRec) throws UdrException {
            this.netto = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("Netto"));
            this.podatek = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("podatek"));
            this.nettoDet = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("nettoDet"));
            this.nettoMag = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("nettoMag"));
            this.podatekMag = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("podatekMag"));
            this.podatekDet = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("podatekDet"));
            this.kwota1 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota1"));
            this.kwota2 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota2"));
            this.kwota3 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota3"));
            this.kwota4 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota4"));
            this.kwota5 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota5"));
            this.kwota6 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota6"));
            this.kwota7 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota7"));
            this.kwota8 = TNumbersFactory.createNumber(dokRec.getFieldBigDecimalValue("kwota8"));
        }
    }

    /**
     * Per-VAT-rate split of a document, one entry per Stawka key, into which items add their
     * amounts as they are written. Later parts first load the rows already stored through the
     * second constructor, the stored rows are then deleted, and getTable returns the merged
     * entries for writing back.
     */
    private static class RozbicieDok {
        private Map<Integer, TBasicUdrStruct> rozbicieMap = new HashMap<Integer, TBasicUdrStruct>();

        RozbicieDok() {
        }

        /**
         * Loads the stored split rows of a document; rows sharing a Stawka are summed into one
         * entry through addNewElement.
         */
        RozbicieDok(UdrTable rozbicieFromDb) throws UdrException {
            this();
            for (int x = 0; x < rozbicieFromDb.getCount(); x++) {
                UdrStruct rowRozbicie = (UdrStruct) rozbicieFromDb.getValue(x);
                this.addNewElement(rowRozbicie.getFieldIntegerValue("DokId"),
                        rowRozbicie.getFieldIntegerValue("Stawka"),
                        rowRozbicie.getFieldBigDecimalValue("Netto"),
                        rowRozbicie.getFieldBigDecimalValue("Podatek"),
                        rowRozbicie.getFieldBigDecimalValue("Nettodet"),
                        rowRozbicie.getFieldBigDecimalValue("Podatekdet"));
            }
        }

        /**
         * Adds one item's amounts to the entry for its rate, creating the entry if the rate is
         * new. Each call replaces the entry with a fresh struct holding the previous sums plus the
         * new amounts, e.g. two items at Stawka 2300 with Netto 10.00 and 5.00 leave one entry
         * with Netto 15.00. DokId comes from the latest call. A key of -100 is written with Stawka
         * -1 but remains its own map key.
         */
        void addNewElement(int dokId, int stawka, BigDecimal netto, BigDecimal podatek, BigDecimal nettoDet, BigDecimal podatekDet) throws UdrException {
            if (rozbicieMap.containsKey(stawka)) {
                TBasicUdrStruct exRozbicieDokStruct = rozbicieMap.get(stawka);
                TBasicUdrStruct newRozbicieDokStruct = new TBasicUdrStruct();
                newRozbicieDokStruct.addIntegerValue("DokId", dokId);
                if (stawka == -100) {
                    newRozbicieDokStruct.addIntegerValue("Stawka", -1);
                } else {
                    newRozbicieDokStruct.addIntegerValue("Stawka", stawka);
                }
                newRozbicieDokStruct.addBigDecimalValue("Netto", netto.add(exRozbicieDokStruct.getFieldBigDecimalValue("Netto")));
                newRozbicieDokStruct.addBigDecimalValue("Podatek", podatek.add(exRozbicieDokStruct.getFieldBigDecimalValue("Podatek")));
                newRozbicieDokStruct.addBigDecimalValue("Nettodet", nettoDet.add(exRozbicieDokStruct.getFieldBigDecimalValue("Nettodet")));
                newRozbicieDokStruct.addBigDecimalValue("podatekDet", podatekDet.add(exRozbicieDokStruct.getFieldBigDecimalValue("Podatekdet")));
                rozbicieMap.put(stawka, newRozbicieDokStruct);
            } else {
                TBasicUdrStruct newRozbicieDokStruct = new TBasicUdrStruct();
                newRozbicieDokStruct.addIntegerValue("DokId", dokId);
                if (stawka == -100) {
                    newRozbicieDokStruct.addIntegerValue("Stawka", -1);
                } else {
                    newRozbicieDokStruct.addIntegerValue("Stawka", stawka);
                }
                newRozbicieDokStruct.addBigDecimalValue("Netto", netto);
                newRozbicieDokStruct.addBigDecimalValue("Podatek", podatek);
                newRozbicieDokStruct.addBigDecimalValue("Nettodet", nettoDet);
                newRozbicieDokStruct.addBigDecimalValue("podatekDet", podatekDet);
                rozbicieMap.put(stawka, newRozbicieDokStruct);
            }
        }

        /**
         * Returns the current entries as an array for writing; the order follows the HashMap and
         * is not sorted by rate.
         */
        UdrStruct[] getTable() {
            UdrStruct[] rozbicieDokArray = new UdrStruct[rozbicieMap.size()];
            return rozbicieMap.values().toArray(rozbicieDokArray);
        }
    }

    /**
     * Writes one incoming item as a PozDok row for sendDeliveryDoc and adds its amounts into
     * dokSumUdr and rozbicieDok. Quantities, prices and the value column depend on docType, and
     * prices are read from the product row, so the product is resolved first.
     */
    private static UdrStruct writePozDokOld(int docType, UdrStruct docItemUdr, int dokID,
                                            int pozNo, boolean przypiszCenaEw, ISqlDbResource dbr,
                                            Podsumowanie dokSumUdr,
                                            Pcm72MinimarketDocument.RozbicieDok rozbicieDok,
                                            boolean isActive, boolean updateStanMag, String deliveryExtID,
                                            int magID, int kasaID, boolean old, boolean przelicz,
                                            String lastAddedID, PosProductWriter posProductWriter,
                                            int typPoz, boolean retailPriceFromTowarMag,
                                            boolean purchasePriceUpdate, KeyMapping idConverter,
                                            IEventJournal logger, boolean zmianaStanMag,
                                            boolean pcManagerLikeDoc) throws UdrException, ESqlDbException {

        TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
        pozDokUdr.addIntegerValue("DokId", dokID);

        // Items default to price level pozCenaEw; docType 6 adds the field again with pozCenaMag,
        // the same level sendDeliveryDoc sets on the header for that type.
        pozDokUdr.addIntegerValue("PoziomCen", Pcm72MinimarketDocument.PoziomCen.pozCenaEw);
        if (docType == 6) {
            pozDokUdr.addIntegerValue("PoziomCen", Pcm72MinimarketDocument.PoziomCen.pozCenaMag);
        }

        pozDokUdr.addIntegerValue("Metoda", Pcm72MinimarketDocument.MetodaWprowadzania.metJakPZ);
        // An ExternalId maps straight to a product id; otherwise the product is looked up by
        // DefaultBarcode, then by the entries of Barcodes, and when none matches posProductWriter
        // creates the product and its id is used.
        if (docItemUdr.getFieldStringValue("ExternalId") != null && docItemUdr.getFieldStringValue("ExternalId").length() != 0) {
            pozDokUdr.addIntegerValue("TowId", idConverter.getPcmTowId(docItemUdr.getFieldStringValue("ExternalId")));
        } else {
            UdrStruct productUdr = docItemUdr.getFieldStructValue("Product");
            int towId = -1;

            towId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(productUdr.getFieldStringValue("DefaultBarcode"), dbr,
                    false);
            if (towId == -1) {
                UdrTable barcodes = productUdr.getFieldTableValue("Barcodes");
                // The loop visits every barcode but only queries while no match has been found, so
                // the first matching barcode wins.
                for (int i = 0; i < barcodes.getCount(); i++) {
                    UdrStruct barcode = (UdrStruct) barcodes.getValue(i);
                    if (towId == -1) {
                        towId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(barcode.getFieldStringValue("Code"), dbr,
                                false);
                    }
                }
            }
            if (towId == -1) {
                // posProductWriter is shared by all items of one call, and its getReturnData
                // result becomes the send method's return value.
                towId = posProductWriter.write(dbr, productUdr, kasaID, lastAddedID);
            }
            pozDokUdr.addIntegerValue("TowId", towId);
        }
        // pozNo is zero-based: the caller passes the highest stored Kolejnosc plus the item index,
        // so the first item of a new document gets Kolejnosc and NrPozycji 1.
        pozDokUdr.addIntegerValue("Kolejnosc", pozNo + 1);
        pozDokUdr.addIntegerValue("NrPozycji", pozNo + 1);
        pozDokUdr.addIntegerValue("TypPoz", typPoz);
        // IloscPlus stores the corrected quantity; for docType 26 and 1 the working quantity then
        // becomes corrected minus original while IloscMinus stores the original, e.g. corrected 10
        // and original 8 store 10 and 8 and value the item on 2.
        INumber iloscPlus = TNumbersFactory.
                createNumber(docItemUdr.getFieldBigDecimalValue("correcteddeliveryquantity"));
        pozDokUdr.addBigDecimalValue("IloscPlus", iloscPlus.asBigDecimal());
        if (docType == 26) {
            INumber iloscOriginal = TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("Originaldeliveryquantity"));
            iloscPlus = iloscPlus.add(iloscOriginal.negate());
            pozDokUdr.addBigDecimalValue("IloscMinus", iloscOriginal.asBigDecimal());
        }
        if (docType == 1) {
            pozDokUdr.addBigDecimalValue("IloscMinus", docItemUdr.getFieldBigDecimalValue("Originaldeliveryquantity"));
            iloscPlus = iloscPlus.subtract(TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("Originaldeliveryquantity")));
        }
        // Stawka is the input rate times 100 as an int: a vatratevalue of 23 gives 2300, which
        // later code scales by 0.0001 to a factor of 0.23. Any input whose integer part is -1 is
        // stored as -1.
        if (docItemUdr.getFieldBigDecimalValue("vatratevalue").intValue() == -1) {
            pozDokUdr.addIntegerValue("Stawka", -1);
        } else {
            pozDokUdr.addIntegerValue("Stawka",
                    docItemUdr.getFieldBigDecimalValue("vatratevalue").multiply(new BigDecimal(100)).intValue());
        }
        // The product row supplies TypTowaru, CenaEw and CenaDet for the pricing below.
        UdrStruct towarUDR = TPcmTowar.readTowarRecordByTowid(pozDokUdr.getFieldIntegerValue("TowId"), dbr, false);
        pozDokUdr.addIntegerValue("TypTowaru", towarUDR.getFieldIntegerValue("TypTowaru"));
        BigDecimal cenaHurt;
        // With przypiszCenaEw the default price is the product's CenaEw and cenaHurt is that price
        // rounded to 2 places; CenaMag comes from the warehouse stock row when
        // retailPriceFromTowarMag is set and the row exists, else cenaHurt. Without it cenaHurt is
        // the input RetailPriceNetto and both CenaDomyslna and CenaMag come from the warehouse
        // row, with CenaMag falling back to cenaHurt and no CenaDomyslna when there is no row.
        if (przypiszCenaEw) {
            BigDecimal cenaDomyslna = towarUDR.getFieldBigDecimalValue("CenaEw");
            pozDokUdr.addBigDecimalValue("CenaDomyslna", cenaDomyslna);
            INumber cenaDomysl = TNumbersFactory.createNumber(cenaDomyslna);
            cenaHurt = cenaDomysl.round(2).asBigDecimal();
            if (retailPriceFromTowarMag) {
                UdrStruct magRec = TPcmTowar.towarMag(pozDokUdr.getFieldIntegerValue("TowId"), magID, dbr, false);
                if (magRec != null) {
                    pozDokUdr.addBigDecimalValue("CenaMag", magRec.getFieldBigDecimalValue("cenamag"));
                } else {
                    pozDokUdr.addBigDecimalValue("CenaMag", cenaHurt);
                }
            } else {
                pozDokUdr.addBigDecimalValue("CenaMag", cenaHurt);
            }
        } else {
            cenaHurt = docItemUdr.getFieldBigDecimalValue("RetailPriceNetto");
            UdrStruct magRec = TPcmTowar.towarMag(pozDokUdr.getFieldIntegerValue("TowId"), magID, dbr, false);
            if (magRec != null) {
                BigDecimal cenaDomyslna = magRec.getFieldBigDecimalValue("cenamag");
                pozDokUdr.addBigDecimalValue("CenaDomyslna", cenaDomyslna);
                pozDokUdr.addBigDecimalValue("CenaMag", cenaDomyslna);
            } else {
                pozDokUdr.addBigDecimalValue("CenaMag", cenaHurt);
            }
        }

        // cenaZaokr is stored as CenaPrzedRab for every type, as CenaPoRab for types 3 and 5,
        // prices the type-3 value and is the optional new CenaEw at the end.
        BigDecimal cenaZaokr = TNumbersFactory.createNumber(cenaHurt).round(2).asBigDecimal();

        // Types 5 and 3 take CenaPoRab from the rounded cenaHurt; all other types take the input
        // purchase price. CenaDet always comes from the product row.
        if (docType == 5 || docType == 3) {
            pozDokUdr.addBigDecimalValue("CenaPoRab", cenaZaokr);
            pozDokUdr.addBigDecimalValue("CenaDet", towarUDR.getFieldBigDecimalValue("CenaDet"));
        } else {
            pozDokUdr.addBigDecimalValue("CenaPoRab", docItemUdr.getFieldBigDecimalValue("PurchasePriceNetto"));
            pozDokUdr.addBigDecimalValue("CenaDet", towarUDR.getFieldBigDecimalValue("CenaDet"));
        }
        // PercentDiscount is scaled by 0.01, so an input of 5 stores RabatProc 0.05.
        pozDokUdr.addBigDecimalValue("RabatProc",
                docItemUdr.getFieldBigDecimalValue("PercentDiscount").multiply(TNumbersFactory.createNumber(0.01).asBigDecimal()));
        pozDokUdr.addBigDecimalValue("CenaPrzedRab", cenaZaokr);

        INumber nettoPoz;

        // The item value is a price times the working quantity: type 3 uses cenaZaokr, type 5 the
        // input RetailPriceNetto and every other type PurchasePriceNetto, e.g. type 1 with
        // PurchasePriceNetto 4.50, corrected 10 and original 8 gives 4.50 x 2 = 9.00.
        switch (docType) {
            case 3:
                nettoPoz = TNumbersFactory.createNumber(cenaZaokr).multiply(iloscPlus);
                break;
            case 5:
                nettoPoz = TNumbersFactory.
                        createNumber(docItemUdr.getFieldBigDecimalValue("RetailPriceNetto")).multiply(iloscPlus);
                break;
            default:
                nettoPoz = TNumbersFactory.
                        createNumber(docItemUdr.getFieldBigDecimalValue("PurchasePriceNetto")).multiply(iloscPlus);
                break;
        }

        // Only type 1 fills the corrected and original values, both at PurchasePriceNetto: with
        // the numbers above 45.00 and 36.00. They feed kwota1..kwota4 below.
        INumber wartoscKor = TNumbersFactory.ZERO;
        INumber wartoscOrg = TNumbersFactory.ZERO;
        if (docType == 1) {
            wartoscKor = TNumbersFactory.
                    createNumber(docItemUdr.getFieldBigDecimalValue("PurchasePriceNetto")).
                    multiply(TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("correcteddeliveryquantity")));
            wartoscOrg = TNumbersFactory.
                    createNumber(docItemUdr.getFieldBigDecimalValue("PurchasePriceNetto")).
                    multiply(TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("Originaldeliveryquantity")));
        }

        // Wartosc is stored rounded, while dokSumUdr.netto adds the unrounded value, and
        // sendDeliveryDoc writes that sum to the header Netto without rounding.
        pozDokUdr.addBigDecimalValue("Wartosc", nettoPoz.round(2).asBigDecimal());

        dokSumUdr.netto = dokSumUdr.netto.add(nettoPoz);
        INumber ilosc = iloscPlus;
        // Retail totals price the same working quantity at the product's CenaDet, rounded per
        // item.
        INumber cenaDecimal = TNumbersFactory.createNumber(towarUDR.getFieldBigDecimalValue("CenaDet"));
        INumber nettoDetPoz = cenaDecimal.multiply(ilosc).round(2);
        dokSumUdr.nettoDet = dokSumUdr.nettoDet.add(nettoDetPoz.round(2));

        INumber nettoMagPoz = TNumbersFactory.ZERO; // to calc Podatki
        // Warehouse value uses the purchase price for type 1 and this row's CenaMag for other
        // types; it is also the base for podatekMag.
        if (docType == 1) {
            nettoMagPoz = TNumbersFactory.
                    createNumber(docItemUdr.getFieldBigDecimalValue("PurchasePriceNetto")).
                    multiply(ilosc);
        } else {
            nettoMagPoz = TNumbersFactory.
                    createNumber(pozDokUdr.getFieldBigDecimalValue("CenaMag")).
                    multiply(ilosc);
        }
        dokSumUdr.nettoMag = dokSumUdr.nettoMag.add((nettoMagPoz.round(2)));

        // The stored Stawka is scaled by 0.0001 to a tax factor, and only a positive rate adds
        // tax, kwota1..4 and a taxed split entry: Stawka 2300 gives 0.23, so a value of 9.00 adds
        // 2.07 to podatek. A rate of -1 or 0 adds a split entry with zero tax.
        INumber stawka = TNumbersFactory.createNumber(pozDokUdr.getFieldIntegerValue("Stawka").intValue());
        if (stawka.compareTo(TNumbersFactory.ZERO) == 1) {
            stawka = stawka.multiply(TNumbersFactory.createNumber(0.0001));
            dokSumUdr.podatek = dokSumUdr.podatek.add(nettoPoz.multiply(stawka).round(2));
            cenaDecimal = TNumbersFactory.createNumber(towarUDR.getFieldBigDecimalValue("CenaDet"));
            // Retail tax rounds the line retail value before applying the rate, e.g. CenaDet 3.33
            // x 3 = 9.99, times 0.23 = 2.2977, adds 2.30.
            dokSumUdr.podatekDet = dokSumUdr.podatekDet.add(cenaDecimal.multiply(ilosc).round(2).multiply(stawka).round(2));
            dokSumUdr.podatekMag = dokSumUdr.podatekMag.add(nettoMagPoz.multiply(stawka).round(2));
            // Each kwota is rounded to 2 places after every addition, so these are rounded running
            // sums; for types other than 1 the added amounts are zero.
            dokSumUdr.kwota1 = dokSumUdr.kwota1.add(wartoscKor).round(2);
            dokSumUdr.kwota2 = dokSumUdr.kwota2.add(wartoscKor.multiply(stawka)).round(2);
            dokSumUdr.kwota3 = dokSumUdr.kwota3.add(wartoscOrg).round(2);
            dokSumUdr.kwota4 = dokSumUdr.kwota4.add(wartoscOrg.multiply(stawka)).round(2);
            // The split entry takes the unrounded item value as Netto and the same per-item
            // rounded taxes as the header totals above, so the split's tax columns sum to podatek
            // and podatekDet.
            rozbicieDok.addNewElement(dokID, pozDokUdr.getFieldIntegerValue("Stawka"), nettoPoz.asBigDecimal(),
                    nettoPoz.multiply(stawka).round(2).asBigDecimal(),
                    nettoDetPoz.round(2).asBigDecimal(), nettoDetPoz.multiply(stawka).round(2).asBigDecimal());
        } else {
            // Wartość stawki nie została ustawiona lub jest ujemna.
            rozbicieDok.addNewElement(dokID, pozDokUdr.getFieldIntegerValue("Stawka"), nettoPoz.asBigDecimal(),
                    TNumbersFactory.ZERO.asBigDecimal(),
                    nettoDetPoz.round(2).asBigDecimal(), TNumbersFactory.ZERO.asBigDecimal());
        }
        // The item row is written before the optional barcode text row, which refers to it by
        // DokId and Kolejnosc.
        TPcmPozDok.writePozDok(pozDokUdr, dbr, "", false, logger);

        // With pcManagerLikeDoc set (sendDeliveryDoc passes its logzEvents flag here) a non-empty
        // Barcode is kept as a text row of meaning tpcmtpz_KodKreskowy for this item;
        // sendDeliveryDoc deletes such texts of an old document only under the same flag.
        if (pcManagerLikeDoc && docItemUdr.hasField("Barcode") && docItemUdr.getFieldStringValue("Barcode").length() > 0) {
            Pcm72TekstPoz newPzT = new Pcm72TekstPoz();
            newPzT.setDokId(dokID);
            newPzT.setKolejnosc(pozDokUdr.getFieldIntegerValue("Kolejnosc"));
            newPzT.setZnaczenie(Pcm72TekstPoz.tpcmtpz_KodKreskowy);
            newPzT.setTekst(docItemUdr.getFieldStringValue("Barcode"));
            newPzT.store(false, dbr, false);
        }

        // When the caller asks for purchase-price updates (type 2 with ZakupyAktualizacjaCenZakupu
        // set to 1), the product's CenaEw is set to cenaZaokr.
        if (purchasePriceUpdate) {
            TPcmTowar.updateCenaEw(dbr, pozDokUdr.getFieldIntegerValue("TowId"), cenaZaokr, false);
        }

        return pozDokUdr;
    }


    /**
     * Writes one incoming item as a PozDok row for sendDeliveryInventoryDoc and
     * sendDeliveryDocNew, adding its amounts into dokSumUdr and rozbicieDok. Unlike
     * writePozDokOld, behaviour is chosen by price level, entry method and flags rather than by
     * document type, and the quantity used is IloscPlus minus IloscMinus, except that remanent
     * items switch back to IloscPlus once their Kwota sums are added.
     */
    private static UdrStruct writePozDok(ISqlDbResource dbr, int typPoz, UdrStruct docItemUdr, int dokID, int pozNo,
                                         RozbicieDok rozbicieDok, int poziomCen, boolean retailPriceFromPos,
                                         String lastAddedID, int kasaID, int magID,
                                         PosProductWriter posProductWriter, int met, Podsumowanie dokSumUdr,
                                         boolean isActive, boolean updateStanMag, boolean przypiszCenaEw, KeyMapping idConverter,
                                         IEventJournal logger, boolean useDecPriceMag,
                                         boolean pcManagerLikeDoc) throws UdrException, ESqlDbException {

        TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
        pozDokUdr.addIntegerValue("DokId", dokID);
        pozDokUdr.addIntegerValue("PoziomCen", poziomCen);
        pozDokUdr.addIntegerValue("Metoda", met);

        // Product resolution matches writePozDokOld: ExternalId mapping, then DefaultBarcode, then
        // the first matching entry of Barcodes, then creation through posProductWriter.
        if (docItemUdr.getFieldStringValue("ExternalId") != null && docItemUdr.getFieldStringValue("ExternalId").length() != 0) {
            pozDokUdr.addIntegerValue("TowId", idConverter.getPcmTowId(docItemUdr.getFieldStringValue("ExternalId")));
        } else {
            UdrStruct productUdr = docItemUdr.getFieldStructValue("Product");
            int towId = -1;
            towId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(productUdr.getFieldStringValue("DefaultBarcode"), dbr,
                    false);
            if (towId == -1) {
                UdrTable barcodes = productUdr.getFieldTableValue("Barcodes");

                for (int i = 0; i < barcodes.getCount(); i++) {
                    UdrStruct barcode = (UdrStruct) barcodes.getValue(i);
                    if (towId == -1) {
                        towId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(barcode.getFieldStringValue("Code"), dbr,
                                false);
                    }
                }
            }
            if (towId == -1) {
                towId =  posProductWriter.write(dbr, productUdr, kasaID, lastAddedID);
            }
            pozDokUdr.addIntegerValue("TowId", towId);
        }

        pozDokUdr.addIntegerValue("Kolejnosc", pozNo + 1);
        pozDokUdr.addIntegerValue("NrPozycji", pozNo + 1);
        pozDokUdr.addIntegerValue("TypPoz", typPoz);

        INumber iloscPlus = TNumbersFactory.
                createNumber(docItemUdr.getFieldBigDecimalValue("correcteddeliveryquantity"));
        // Originaldeliveryquantity is optional; without it IloscMinus is 0 and the difference
        // equals IloscPlus. E.g. corrected 12 and original 10 store IloscPlus 12, IloscMinus 10
        // and give a difference of 2.
        INumber iloscMinus = TNumbersFactory.ZERO;
        if (docItemUdr.hasField("Originaldeliveryquantity")) {
            iloscMinus = TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("Originaldeliveryquantity"));
        }
        INumber iloscRozn = iloscPlus.add(iloscMinus.negate());
        pozDokUdr.addBigDecimalValue("IloscPlus", iloscPlus.asBigDecimal());
        pozDokUdr.addBigDecimalValue("IloscMinus", iloscMinus.asBigDecimal());

        // Ustawienie stawki.
        if (docItemUdr.getFieldBigDecimalValue("vatratevalue").intValue() == -1) {
            pozDokUdr.addIntegerValue("Stawka", -1);
        } else {
            // Same scaling as writePozDokOld: a vatratevalue of 23 is stored as 2300.
            pozDokUdr.addIntegerValue("Stawka",
                    docItemUdr.getFieldBigDecimalValue("vatratevalue").multiply(new BigDecimal(100)).intValue());
        }
        UdrStruct towarUDR = TPcmTowar.readTowarRecordByTowid(pozDokUdr.getFieldIntegerValue("TowId"), dbr, false);
        pozDokUdr.addIntegerValue("TypTowaru", towarUDR.getFieldIntegerValue("TypTowaru"));
        // The product's CenaEw is the fallback warehouse price, the pozCenaEw default, the
        // remanent CenaPrzedRab and the value written back when przypiszCenaEw is set.
        INumber cenaEW = TNumbersFactory.createNumber(towarUDR.getFieldBigDecimalValue("CenaEw"));
        // Pobranie ceny mag.
        UdrStruct magRec = TPcmTowar.towarMag(pozDokUdr.getFieldIntegerValue("TowId"), magID, dbr, false);
        INumber cenaMag;
        // A product with no stock row for this warehouse is priced at its CenaEw.
        if (magRec != null) {
            cenaMag = TNumbersFactory.createNumber(magRec.getFieldBigDecimalValue("cenamag"));
        } else {
            cenaMag = cenaEW;
        }
        pozDokUdr.addBigDecimalValue("CenaMag", cenaMag.round(2).asBigDecimal());

        INumber cenaDet = TNumbersFactory.createNumber(towarUDR.getFieldBigDecimalValue("CenaDet"));
        // With useDecPriceMag (true from sendDeliveryDocNew) the input RetailPriceNetto replaces
        // the product's CenaDet for the CenaDet column, the retail totals and Kwota3/Kwota4.
        if (useDecPriceMag) {
            cenaDet = TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("RetailPriceNetto"));
        }
        pozDokUdr.addBigDecimalValue("CenaDet", cenaDet.round(2).asBigDecimal());

        INumber cenaDefault = TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("RetailPriceNetto"));
        // CenaDomyslna follows the price level: 1 takes CenaDet, 5 CenaEw, 6 the warehouse price,
        // any other level the input RetailPriceNetto. sendDeliveryInventoryDoc passes 1 and
        // sendDeliveryDocNew passes 5.
        switch (poziomCen) {
            case 1:
                cenaDefault = cenaDet;
                break;
            case 5:
                cenaDefault = cenaEW;
                break;
            case 6:
                cenaDefault = cenaMag;
                break;
            default:
                break;
        }
        pozDokUdr.addBigDecimalValue("CenaDomyslna", cenaDefault.asBigDecimal());

        // CenaPoRab and CenaPrzedRab use the input RetailPriceNetto when retailPriceFromPos is
        // true (sendDeliveryInventoryDoc) and CenaDomyslna otherwise (sendDeliveryDocNew, whose
        // items are thus priced at CenaEw). Both are stored rounded, while later arithmetic uses
        // the unrounded price.
        INumber cenaPoRabObliczanaAutomatycznie = TNumbersFactory.createNumber(docItemUdr.getFieldBigDecimalValue("RetailPriceNetto"));
        if (!retailPriceFromPos) {
            cenaPoRabObliczanaAutomatycznie = cenaDefault;
        }
        pozDokUdr.addBigDecimalValue("CenaPoRab", cenaPoRabObliczanaAutomatycznie.round(2).asBigDecimal());
        pozDokUdr.addBigDecimalValue("CenaPrzedRab", cenaPoRabObliczanaAutomatycznie.round(2).asBigDecimal());

        // Remanent items keep the product's CenaEw as CenaPrzedRab, replacing the value set just
        // above.
        if (met == MetodaWprowadzania.metJakRemanent) {
            pozDokUdr.addBigDecimalValue("CenaPrzedRab", cenaEW.round(2).asBigDecimal());
        }

        // Ustawienie wartości i podatku
        // Wartosc
        INumber wartosc = TNumbersFactory.createNumber(cenaPoRabObliczanaAutomatycznie).multiply(iloscRozn);
        // Wartosc is the difference valued at CenaPoRab: a price of 3.00 with IloscPlus 12 and
        // IloscMinus 10 stores 6.00, and a negative difference stores a negative value.
        pozDokUdr.addBigDecimalValue("Wartosc", wartosc.round(2).asBigDecimal());

        // Tax factor from Stawka: 2300 x 0.0001 = 0.23, while -1 gives -0.0001, which the
        // positive-rate test below leaves out.
        INumber stawka = TNumbersFactory.
                createNumber(pozDokUdr.getFieldIntegerValue("Stawka").intValue()).
                multiply(TNumbersFactory.createNumber(0.0001));

        // Ustawienie podsumowania.
        if (met == MetodaWprowadzania.metJakRemanent) {
            // Remanent sums: Kwota1/Kwota2 hold net and tax of all differences at CenaPoRab,
            // Kwota3/Kwota4 copy them, Kwota5/Kwota6 value the differences at the warehouse price,
            // and Kwota7/Kwota8 take only positive differences. With the 6.00 difference above at
            // 0.23, Kwota1 gains 6.00 and Kwota2 1.38, and since the difference is positive Kwota7
            // and Kwota8 gain the same.
            dokSumUdr.kwota1 = dokSumUdr.kwota1.add(wartosc);
            dokSumUdr.kwota2 = dokSumUdr.kwota2.add(TNumbersFactory.createNumber(cenaPoRabObliczanaAutomatycznie).
                    multiply(iloscRozn).
                    multiply(stawka));
            // Kwota3 and Kwota4 are assigned, not added, so after the last item they equal Kwota1
            // and Kwota2, including totals carried from earlier parts.
            dokSumUdr.kwota3 = dokSumUdr.kwota1;
            dokSumUdr.kwota4 = dokSumUdr.kwota2;
            dokSumUdr.kwota5 = dokSumUdr.kwota5.add(cenaMag.multiply(iloscRozn));
            dokSumUdr.kwota6 = dokSumUdr.kwota6.add(cenaMag.multiply(iloscRozn).multiply(stawka));
            if (iloscRozn.isPositive()) {
                dokSumUdr.kwota7 = dokSumUdr.kwota7.add(wartosc);
                dokSumUdr.kwota8 = dokSumUdr.kwota8.add(TNumbersFactory.
                        createNumber(cenaPoRabObliczanaAutomatycznie).
                        multiply(iloscRozn).
                        multiply(stawka));
            }
            // Ustawianie ilosci po przeliczeniu remanentu
            iloscRozn = iloscPlus;
        } else {
            // Outside remanent, Kwota1..4 are filled only when the input retail price is used and
            // the difference is positive: Kwota1/Kwota2 are net and tax at CenaPoRab,
            // Kwota3/Kwota4 at cenaDet, which under this flag is the input RetailPriceNetto.
            if (useDecPriceMag && iloscRozn.isPositive()) {
                dokSumUdr.kwota1 = dokSumUdr.kwota1.add(cenaPoRabObliczanaAutomatycznie.multiply(iloscRozn));
                dokSumUdr.kwota2 = dokSumUdr.kwota2.add(cenaPoRabObliczanaAutomatycznie.multiply(iloscRozn).multiply(stawka));
                dokSumUdr.kwota3 = dokSumUdr.kwota3.add(cenaDet.multiply(iloscRozn));
                dokSumUdr.kwota4 = dokSumUdr.kwota4.add(cenaDet.multiply(iloscRozn).multiply(stawka));
            }
        }
        // Ustawianie sumy wartości netto dla wszystkich pozycji dokumentu.
        INumber dokNetto = TNumbersFactory.createNumber(cenaPoRabObliczanaAutomatycznie).multiply(iloscRozn).round(2);
        // For remanent items the netto, retail and warehouse totals and the split use the full
        // IloscPlus, because iloscRozn was reset just above; e.g. 12 at 3.00 adds 36.00 to Netto
        // while Kwota1 gained only 6.00. Other items use the difference.
        dokSumUdr.netto = dokSumUdr.netto.add(dokNetto);

        // Ustawianie sumy wartości netto detal dla wszystkich pozycji dokumentu.
        INumber dokNettoDet = cenaDet.round(2).multiply(iloscRozn).round(2);
        dokSumUdr.nettoDet = dokSumUdr.nettoDet.add(dokNettoDet.round(2));

        // Ustawianie sumy wartości netto mag dla wszystkich pozycji dokumentu.
        INumber dokNettoMag = TNumbersFactory.createNumber(pozDokUdr.getFieldBigDecimalValue("CenaMag")).multiply(iloscRozn);
        // Warehouse value uses CenaMag as stored on the row, already rounded to 2 places.
        dokSumUdr.nettoMag = dokSumUdr.nettoMag.add(dokNettoMag.round(2));

        // Dodawanie kwot netto i podatki do poszczegolnych stawek VAT.
        if (stawka.compareTo(TNumbersFactory.ZERO) == 1) {
            // Tax totals use positive rates only. Retail tax rounds the unit tax first: CenaDet
            // 3.33 x 0.23 = 0.7659 gives 0.77, times 3 gives 2.31, whereas writePozDokOld taxes
            // the rounded line value and gets 2.30 for the same numbers.
            dokSumUdr.podatek = dokSumUdr.podatek.add(TNumbersFactory.createNumber(cenaPoRabObliczanaAutomatycznie).multiply(iloscRozn).multiply(stawka).round(2));
            dokSumUdr.podatekDet = dokSumUdr.podatekDet.
                    add(cenaDet.round(2).multiply(stawka).round(2).multiply(iloscRozn).round(2));
            dokSumUdr.podatekMag = dokSumUdr.podatekMag.add(dokNettoMag.multiply(stawka).round(2));
            // Netto, NettoDet and the retail tax of the entry use the same figures as the header
            // totals; its Podatek taxes the rounded line value, while the header podatek taxes the
            // unrounded one.
            rozbicieDok.addNewElement(dokID, pozDokUdr.getFieldIntegerValue("Stawka"), dokNetto.asBigDecimal(),
                    dokNetto.multiply(stawka).round(2).asBigDecimal(),
                    dokNettoDet.round(2).asBigDecimal(),
                    cenaDet.round(2).multiply(stawka).round(2).multiply(iloscRozn).round(2).asBigDecimal());
        } else {
            // A rate of zero or below still gets a split entry; its tax columns are set to zero.
            rozbicieDok.addNewElement(dokID, pozDokUdr.getFieldIntegerValue("Stawka"), dokNetto.asBigDecimal(),
                    TNumbersFactory.ZERO.asBigDecimal(),
                    dokNettoDet.round(2).asBigDecimal(),
                    TNumbersFactory.ZERO.asBigDecimal());
        }
        TPcmPozDok.writePozDok(pozDokUdr, dbr, "", false, logger);

        // Barcode text is written only with pcManagerLikeDoc, which sendDeliveryDocNew passes as
        // its pcManager flag and sendDeliveryInventoryDoc as logzEvents.
        if (pcManagerLikeDoc && docItemUdr.hasField("Barcode") && docItemUdr.getFieldStringValue("Barcode").length() > 0) {
            Pcm72TekstPoz newPzT = new Pcm72TekstPoz();
            newPzT.setDokId(dokID);
            newPzT.setKolejnosc(pozDokUdr.getFieldIntegerValue("Kolejnosc"));
            newPzT.setZnaczenie(Pcm72TekstPoz.tpcmtpz_KodKreskowy);
            newPzT.setTekst(docItemUdr.getFieldStringValue("Barcode"));
            newPzT.store(false, dbr, false);
        }

        // Stock changes per item only for an active document with updateStanMag set and never for
        // remanent items, whose stock sendDeliveryInventoryDoc sets in one pass on the last part.
        // The change is the difference at the rounded CenaPoRab with mode value 1.
        if (isActive && updateStanMag) {
            int towId = pozDokUdr.getFieldIntegerValue("TowId");
            if (met != MetodaWprowadzania.metJakRemanent) {
                TPcmTowar.zmienStanMagazynowy(towId, magID, iloscRozn,
                        TNumbersFactory.createNumber(pozDokUdr.getFieldBigDecimalValue("CenaPoRab")), 1, dbr);
            }
        }

        // With przypiszCenaEw the product's own CenaEw, read above, is passed back to
        // updateCenaEw; both callers shown pass false.
        if (przypiszCenaEw) {
            TPcmTowar.updateCenaEw(dbr, pozDokUdr.getFieldIntegerValue("TowId"), cenaEW.asBigDecimal(), false);
        }
        return pozDokUdr;
    }

    /**
     * Aktywuje zapisany dokument i zmienia stany magazynowe w jego magazynie o IloscPlus - IloscMinus
     * każdej pozycji po jej CenaPoRab. Bez przeliczania stanów (ponowny zapis aktywnego dokumentu z
     * tą samą datą) dokument zachowuje swój KolejnyWDniu, a stany się nie zmieniają.
     * @param przeliczycCeneMag czy przeliczyć cenę magazynową przy zmianie stanu
     * @param aktualizowacCeneEw czy zapisać CenaPoRab pozycji przychodowych jako cenę ewidencyjną towaru
     * @return KolejnyWDniu dokumentu
     */
    public static int aktywujDokIZmienStany(ISqlDbResource dbResource, Integer dokId, boolean przeliczycCeneMag,
            boolean aktualizowacCeneEw, boolean przeliczajStany, boolean releaseRes) throws ESqlDbException, UdrException {
        try {
            // Activation runs first, on the path chosen by przeliczajStany, and its KolejnyWDniu
            // is returned; stock is then changed from the stored rows, not from input data.
            int kolejnyWDniu = aktywujDokBezZmianyStanow(dbResource, dokId, przeliczajStany, false);
            if (przeliczajStany) {
                // All items are booked against the header's MagId, read once before the loop.
                int magId = TPcmDok.readDokRecordByDokId(dokId, dbResource, false).getFieldIntegerValue("MagId");
                UdrClosableIterator docItemUDRIterator = TPcmPozDok.readPozDokByDokId(dokId, dbResource, false);
                while (docItemUDRIterator.next()) {
                    UdrStruct docItemuUD = docItemUDRIterator.getCurrentValue();
                    INumber plus = TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("IloscPlus"));
                    INumber minus = TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("IloscMinus"));
                    INumber cena = TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("CenaPoRab"));
                    // Each item moves stock by IloscPlus - IloscMinus at CenaPoRab, e.g. 10 and 8
                    // at 4.50 move +2 at 4.50; the mode value is 1 with przeliczycCeneMag and 2
                    // without.
                    TPcmTowar.zmienStanMagazynowy(docItemuUD.getFieldIntegerValue("TowId"), magId, plus.subtract(minus),
                            cena, przeliczycCeneMag ? 1 : 2, dbResource);
                    // Only items with IloscPlus above zero update CenaEw, so a row with IloscPlus
                    // 0 leaves the product's CenaEw unchanged.
                    if (aktualizowacCeneEw && plus.compareTo(TNumbersFactory.ZERO) > 0) {
                        TPcmTowar.updateCenaEw(dbResource, docItemuUD.getFieldIntegerValue("TowId"), cena.asBigDecimal(), false);
                    }
                }
                docItemUDRIterator.close();
            }
            return kolejnyWDniu;
        } finally {
            // With releaseRes the resource is released on normal and exceptional exit alike; the
            // inner reads pass false so they leave it held.
            if (releaseRes) dbResource.release();
        }
    }

    /**
     * Aktywuje zapisany dokument bez zmiany stanów magazynowych. Z przeliczaniem stanów dokument
     * dostaje kolejny numer w dniu swojej daty, bez niego zachowuje zapisany.
     * @return KolejnyWDniu dokumentu
     */
    public static int aktywujDokBezZmianyStanow(ISqlDbResource dbResource, Integer dokId, boolean przeliczajStany,
            boolean releaseRes) throws ESqlDbException {
        // activateDokById runs when stock is recalculated and activateDokByIdBezKolejnyWdniu
        // otherwise; releaseRes is passed straight to whichever runs.
        if (przeliczajStany) {
            return TPcmDok.activateDokById(dokId, dbResource, releaseRes);
        }
        return TPcmDok.activateDokByIdBezKolejnyWdniu(dokId, dbResource, releaseRes);
    }

    /**
     * Records an edit lock for the document as a TPcmZasob row under the PCM_BLOKADA_KOD_TABELI
     * code keyed by dokId, holding the current time as a 17-digit yyyyMMddHHmmssSSS string. An
     * existing row is deleted and written again, so repeated calls refresh the timestamp rather
     * than add rows.
     */
    public static void blockDocumentToEdit(ISqlDbResource dbrFazy, int dokId, boolean useTransaction, boolean releaseRes) throws ESqlDbException {
        try {
            if (useTransaction) locStartTransaction(dbrFazy);
            String data = TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmssSSS");
            String komputer = "";
            UdrStruct curNadRec = TPcmZasob.read(TPcmZasob.PCM_BLOKADA_KOD_TABELI, dokId, komputer, dbrFazy,
                    false);
            if (curNadRec != null) {
                TPcmZasob.deleteZasob(TPcmZasob.PCM_BLOKADA_KOD_TABELI, dokId, komputer, dbrFazy, false);
                TPcmZasob.writeZasob(data, TPcmZasob.PCM_BLOKADA_KOD_TABELI, dokId, komputer, dbrFazy, false);
            } else {
                TPcmZasob.writeZasob(data, TPcmZasob.PCM_BLOKADA_KOD_TABELI, dokId, komputer, dbrFazy, false);
            }
            if (useTransaction) locCommitTransaction(dbrFazy);
        } catch (TPcmDbParagon.EDbNoneTransactionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one part of an incoming delivery-type document and returns the PosProductWriter data
     * extended with the document id, customer id pairs and the Kolejnosc of each written item.
     * Document type, item type and stock flags come from docAspects.getChangeStockDec(). The first
     * part writes or overwrites the header; an existing (old) document first has its stock effect
     * reversed and its items and split removed; later parts append items; the last part activates
     * the document and books stock for all its items.
     */
    public static UdrStruct sendDeliveryDoc(ISqlDbResource dbResource,
                                            UdrStruct deliveryData,
                                            PcmMmDocAspects docAspects, boolean logzEvents) throws ESqlDbException, UdrException {

        // Do obliczen ilosci wykorzystywanych przy obsludze magazynu
        boolean changeStockDec = docAspects.getChangeStockDec().changeQuantityInStock();
        // changeStockDec may be overridden below for remanent input types; addToStock chooses the
        // mode values of both stock loops; putCenaFifo becomes writePozDokOld's przypiszCenaEw and
        // putCenaZakupu its retailPriceFromTowarMag.
        String changeStockMode = docAspects.getChangeStockDec().getFieldName();
        boolean addToStock = docAspects.getChangeStockDec().addToStock();
        boolean putCenaFifo = docAspects.getChangeStockDec().putCenaEwidencyjna();
        boolean putCenaZakupu = docAspects.getChangeStockDec().putCenaMagFormTowar();
        int typPoz = docAspects.getChangeStockDec().getTypPozy();
        int typDok = docAspects.getChangeStockDec().getTypDok();
        PosProductWriter posProductWriter = new PosProductWriter(docAspects.isAllocateProdGroupOnPos());

        // The transaction, when requested, covers every write of this call and is committed just
        // before returning; a failure to open it is reported as ESqlDbException.
        if (docAspects.isOpenTransaction())
            try {
                locStartTransaction(dbResource);
            } catch (TPcmDbParagon.EDbNoneTransactionException e) {
                throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
            }

        // Czy nowy dokument jest pierwszą czesciący dokumentu
        boolean first;
        // Part 0 or no Part field marks a first part. The document is activated only by a part
        // whose LastPart flag is present and true, so a document sent in one piece needs that flag
        // too.
        if (deliveryData.hasField("Part")) {
            first = (deliveryData.getFieldIntegerValue("Part").intValue() == 0);
        } else
            first = true;

        // Czy nowy dokument jest ostatnią czesciący dokumentu
        boolean last = (deliveryData.hasField("Lastpart") && deliveryData.getFieldBooleanValue("LastPart").booleanValue());

        // Czy dokument istnieje i kawałki dochodzą
        boolean old = false;
        // Czy istniejący dokument jest nieaktywny
        boolean nieaktywny = false;
        // Czy po dacie dokumentu nie ma remanentu
        boolean retailPriceFromStanTowaru = false;
        int dokID = -1;

        // Later parts take the document id from DocId, parsed as an integer.
        if (!first) dokID = new Integer(deliveryData.getFieldStringValue("DocId")).intValue();

        // On a first part a non-empty DocId asks to overwrite an existing document. It is treated
        // as old when the input DocumentType is 1008, 1004 or 1006, or when the document's
        // meaning-28 text equals ExternalDocNumber ignoring case; otherwise a new document is
        // created.
        if (first && deliveryData.hasField("DocId") &&
                deliveryData.getFieldStringValue("DocId") != null &&
                deliveryData.getFieldStringValue("DocId").length() > 0) {

            int docIdNumber = new Integer(deliveryData.getFieldStringValue("DocId")).intValue();

            UdrStruct numerZewnetrzny = TPcmTekstDok.
                    readTextDok(docIdNumber, 28, dbResource, false);

            boolean remanent = false;

            // These three input types switch per-item stock changes off and 1008 switches them
            // back on below, so 1004 ends with changeStockDec false and 1008 with it true.
            if (deliveryData.getFieldIntegerValue("DocumentType").intValue() == 1008 ||
                    deliveryData.getFieldIntegerValue("DocumentType").intValue() == 1004 ||
                    deliveryData.getFieldIntegerValue("DocumentType").intValue() == 1006) {
                remanent = true;
            }

            if (remanent) {
                changeStockDec = false;
            }

            if (remanent || numerZewnetrzny != null && numerZewnetrzny.getFieldStringValue("tekst").
                    compareToIgnoreCase(deliveryData.getFieldStringValue("ExternalDocNumber")) == 0) {
                old = true;
                dokID = docIdNumber;
                // retailPriceFromStanTowaru is true when no active type-16 document in the related
                // warehouse is dated after the issue date; only then is the old stock effect
                // reversed below.
                retailPriceFromStanTowaru = !isRemanentAfter(dbResource,
                        TDateTimeFactory.createDateTime(deliveryData.getFieldDateValue("issuedatetime")),
                        docAspects.getMmRelatedMagId(), false);
                // nieaktywny, set for a document stored with Aktywny 0, skips the stock reversal
                // below.
                if (TPcmDok.readDokRecordByDokId(dokID, dbResource, false).
                        getFieldIntegerValue("Aktywny").intValue() == 0) {
                    nieaktywny = true;
                }
            }

            if (deliveryData.getFieldIntegerValue("DocumentType").intValue() == 1008) {
                changeStockDec = true;
            }
        }
        try {
            TBaseUdrTable docIdsFromPOS = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            boolean updateIfPz = true;
            // For these types Razem is net plus tax of the item values; for any other type it is
            // warehouse net plus warehouse tax.
            if (typDok == 23 || typDok == 2 || typDok == 4 || typDok == 5 || typDok == 1 || typDok == 50
                    || typDok == 16 || typDok == 6)
                updateIfPz = false;

            boolean changeTowarPrice = false;
            // For type 2, purchase-price updates follow configuration Zakupy /
            // ZakupyAktualizacjaCenZakupu: only the value 1 enables them, and a missing key counts
            // as 0.
            if (typDok == 2) {
                String changePrice = TPcmDbLibKonfig.readParam("Zakupy",
                        "ZakupyAktualizacjaCenZakupu", dbResource, false);
                if (changePrice == null) changePrice = "0";
                if (changePrice.compareToIgnoreCase("1") == 0) changeTowarPrice = true;
            }

            UdrClosableIterator docItemUDRIterator = null;
            UdrTable docItemUDR = null;
            RozbicieDok rozbicieDok = new RozbicieDok();

            TBasicUdrStruct dokRecord = new TBasicUdrStruct();

            String deliveryNumber = "";

            // First part: build the header with addBasicDocInfoToUdr. The number is the input
            // DocNumber, or for EDI input one generated from the numbering format for this type,
            // warehouse and issue date.
            if (first) {
                // Dodaj naglowek dokumentu dostawy
                addBasicDocInfoToUdr(docAspects, dbResource, deliveryData, dokRecord, docAspects.getMmRelatedMagId(), typDok);

                if (!docAspects.isFromEdi()) deliveryNumber = deliveryData.getFieldStringValue("DocNumber");
                else {
                    IDateTime docDate = TDateTimeFactory.createDateTime(deliveryData.getFieldDateValue("issuedatetime"));
                    deliveryNumber = generateTexNumber(dbResource, typDok, docAspects.getMmRelatedMagId(), docDate.getTime());
                }

                // Type-specific header fields: 23 sets price level pozCenaEw, 6 sets pozCenaMag
                // with Opcja1 1, 1 copies Value3 and 24 copies Status into Opcja1;
                // TReadDocClosableIterator reads Opcja1 back for types 1 and 24.
                if (typDok == 23)
                    dokRecord.addIntegerValue("PoziomCen", PoziomCen.pozCenaEw);

                if (typDok == 6) {
                    dokRecord.addIntegerValue("PoziomCen", PoziomCen.pozCenaMag);
                    dokRecord.addIntegerValue("Opcja1", 1);
                }

                if (typDok == 1)
                    dokRecord.addIntegerValue("Opcja1", deliveryData.getFieldIntegerValue("Value3"));

                if (typDok == 24)
                    dokRecord.addIntegerValue("Opcja1", deliveryData.getFieldIntegerValue("Status"));

                // An old document is written over its existing DokId and keeps the input IsActive;
                // a new one is forced inactive and the id returned by writeDok becomes dokID, so
                // it stays inactive until the last part.
                if (old) {
                    // Dodaj dokument do bazy danych jeśli istnieje
                    dokRecord.addIntegerValue("DokId", dokID);
                    TPcmDok.writeDok(dokRecord, deliveryNumber, dbResource, "", false, docAspects.getLogger());
                } else {
                    // Dodaj dokument do bazy danych jesli jest nowy
                    dokRecord.addIntegerValue("Aktywny", 0);
                    dokID = TPcmDok.writeDok(dokRecord, deliveryNumber, dbResource,
                            docAspects.getLastAddedIdSql(), false, docAspects.getLogger());
                    dokRecord.addIntegerValue("DokId", dokID);
                }
            } else {
                // Przechwyc naglowek dokumentu i wczesniejsze dane dokumentu jesli edytujemy czesc
                dokRecord = UdrFactory.asBasicUdrStruct(TPcmDok.readDokRecordByDokId(dokID, dbResource, false));
                // Later parts reuse the stored header, including its number, and rewrite it with
                // the grown totals at the end.
                deliveryNumber = dokRecord.getFieldStringValue("NrDok");
                // Obsluz kasowanie tabeli rozbicia i przechwyc aktualny stan jesli trzeba
                UdrTable rozbicieFromDb = TPcmRozbicieDok.selectRozbicieDoc(dokID, dbResource, false);
                // The stored split is loaded into memory and deleted at once; it is written back,
                // merged with this part's items, once all items are written.
                rozbicieDok = new RozbicieDok(rozbicieFromDb);
                TPcmRozbicieDok.deleteRozbicieDok(dokID, dbResource, false);

            }

            // Texts of an old document: the meaning-28 text, and for type 26 also meaning 80, is
            // replaced only when it differs from ExternalDocNumber; type 24 descriptions are
            // replaced per type.
            if (old) {
                // Dodaj tekst - usuwamy jesli istnieje
                UdrStruct udrTekstDok = TPcmTekstDok.
                        readTextDok(dokID, 28, dbResource, false);
                if (udrTekstDok == null || udrTekstDok.getFieldStringValue("tekst").
                        compareTo(deliveryData.getFieldStringValue("ExternalDocNumber")) != 0) {
                    TPcmTekstDok.deleteTekstDok(dbResource, dokID, 28, false);
                    TPcmTekstDok.writeTekstDok(dokID, 28,
                            deliveryData.getFieldStringValue("ExternalDocNumber"), dbResource, false);
                    if (typDok == 26) {
                        TPcmTekstDok.deleteTekstDok(dbResource, dokID, 80, false);
                        TPcmTekstDok.writeTekstDok(dokID, 80,
                                deliveryData.getFieldStringValue("ExternalDocNumber"), dbResource, false);
                    }
                }
                if (typDok == 24) {
                    UdrTable deliveryDataDocDescriptions = deliveryData.getFieldTableValue("Descriptions");
                    for (int i = 0; i < deliveryDataDocDescriptions.getCount(); i++) {
                        UdrStruct rowTable = (UdrStruct) deliveryDataDocDescriptions.getValue(i);
                        int dscType = -1;
                        // Input description types map to text meanings as 28 to 8, 29 to 18 and 30
                        // to 32, and TReadDocClosableIterator maps them back; any other type
                        // leaves dscType at -1 and the text is stored under -1.
                        switch (rowTable.getFieldIntegerValue("Type").intValue()) {
                            case 28:
                                dscType = 8;
                                break;
                            case 29:
                                dscType = 18;
                                break;
                            case 30:
                                dscType = 32;
                                break;
                            default:
                                break;
                        }
                        TPcmTekstDok.deleteTekstDok(dbResource, dokID, dscType, false);
                        TPcmTekstDok.writeTekstDok(dokID, dscType, rowTable.getFieldStringValue("description"), dbResource, false);
                    }
                }
            } else {
                // Dodaj do dokumentu tekst z nazwą dokumentu w firmie
                if (first) {
                    // A new document stores ExternalDocNumber under meaning 28 for type 3 and
                    // under 80 for type 26, and DocNumber under 28 for every other type; later
                    // parts write none of these texts.
                    if (typDok == 3) {
                        TPcmTekstDok.writeTekstDok(dokID, 28,
                                deliveryData.getFieldStringValue("ExternalDocNumber"), dbResource, false);
                    } else {
                        if (typDok == 26) {
                            TPcmTekstDok.writeTekstDok(dokID, 80,
                                    deliveryData.getFieldStringValue("ExternalDocNumber"), dbResource, false);
                        } else {
                            TPcmTekstDok.writeTekstDok(dokID, 28,
                                    deliveryData.getFieldStringValue("DocNumber"), dbResource, false);
                        }
                    }

                    if (typDok == 24) {
                        UdrTable deliveryDataDocDescriptions = deliveryData.getFieldTableValue("Descriptions");
                        for (int i = 0; i < deliveryDataDocDescriptions.getCount(); i++) {
                            UdrStruct rowTable = (UdrStruct) deliveryDataDocDescriptions.getValue(i);
                            int dscType = -1;
                            switch (rowTable.getFieldIntegerValue("Type").intValue()) {
                                case 28:
                                    dscType = 8;
                                    break;
                                case 29:
                                    dscType = 18;
                                    break;
                                case 30:
                                    dscType = 32;
                                    break;
                                default:
                                    break;
                            }
                            TPcmTekstDok.writeTekstDok(dokID, dscType, rowTable.getFieldStringValue("description"), dbResource, false);
                        }
                    }
                }
            }


            // A non-empty Description is written as text meaning 17 on every part that carries
            // one; no delete precedes this write, unlike in sendDeliveryInventoryDoc.
            if (deliveryData.hasField("Description")) {
                String newTekst = deliveryData.getFieldStringValue("Description");
                if (newTekst != null && newTekst.length() > 0) {
                    TPcmTekstDok.writeTekstDok(dokID, 17, newTekst, dbResource,
                            false);
                }
            }

            // Before old items are deleted their stock is booked again with the mode value
            // opposite to the activation loop at the end (0 here with addToStock, 1 there), each
            // item by IloscPlus - IloscMinus at its CenaPoRab. This runs only for an old, active
            // document with stock changes on, a non-null mode field name and no later type-16
            // document.
            if (changeStockDec && old
                    && retailPriceFromStanTowaru
                    && changeStockMode != null
                    && !nieaktywny) {

                UdrClosableIterator it = TPcmPozDok.readPozDok(dokID, dbResource, false);
                while (it.next()) {
                    UdrStruct pozRecord = it.getCurrentValue();

                    INumber cena = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("CenaPoRab"));
                    int mode;
                    if (addToStock) mode = 0;
                    else mode = 1;

                    INumber ilosc = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("IloscPlus"));
                    INumber iloscOld = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("IloscMinus"));
                    ilosc = ilosc.add(iloscOld.negate());

                    TPcmTowar.zmienStanMagazynowy(pozRecord.getFieldIntegerValue("TowId"),
                            docAspects.getMmRelatedMagId(),
                            ilosc, cena, mode, dbResource);
                }
                it.close();
            }

            // Old documents lose all items and split rows here, and with logzEvents their item
            // texts; on a first part the in-memory split is still empty, so the rewrite holds only
            // this call's items.
            if (old) {
                if (logzEvents)
                    Pcm72TekstPoz.usunTekstyDlaDokumentu(dbResource, dokRecord.getFieldIntegerValue("DokId"), false);

                TPcmPozDok.deletePozDok(dokID, dbResource, false);

                TPcmRozbicieDok.deleteRozbicieDok(dokID, dbResource, false);
            }

            int dir;
            docItemUDR = deliveryData.getFieldTableValue("DocItems");
            // A first part starts totals at zero and numbering at 0; later parts resume totals
            // from the header and numbering from the highest stored Kolejnosc, e.g. a highest
            // Kolejnosc of 5 makes the next item Kolejnosc 6.
            Podsumowanie dokSumUdr = new Podsumowanie();
            int kolejnosc = 0;

            // Kolejna paczka dokumentu
            if (!first) {
                // Czytaj dane o poprzedniej sumie dokumentu dostawy
                UdrStruct prevDokRecord = TPcmDok.readDokRecordByDokId(dokID, dbResource, false);
                dokSumUdr = new Podsumowanie(prevDokRecord);
                kolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(dokID, dbResource, false);
            }

            TBaseUdrTable docItemsFromPos = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (dir = 0; dir < docItemUDR.getCount(); dir++) {
                UdrStruct pozRecord = (UdrStruct) docItemUDR.getValue(dir);

                // Type 2 items with a zero retail price switch putCenaFifo on, and it stays on for
                // the remaining items of this call; type 5 always forces it off.
                if (typDok == 2
                        && TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("RetailPriceNetto")).isZero())
                    putCenaFifo = true;
                if (typDok == 5) putCenaFifo = false;

                // Arguments are positional and several land under other parameter names:
                // addToStock as updateStanMag, changeStockMode as deliveryExtID,
                // retailPriceFromStanTowaru as przelicz, putCenaZakupu as retailPriceFromTowarMag,
                // changeTowarPrice as purchasePriceUpdate, changeStockDec as zmianaStanMag and
                // logzEvents as pcManagerLikeDoc.
                UdrStruct receiptStruct = writePozDokOld(typDok, pozRecord, dokID, kolejnosc + dir, putCenaFifo,
                        dbResource, dokSumUdr, rozbicieDok,
                        (deliveryData.getFieldIntegerValue("isActive").intValue() == 1),
                        addToStock, changeStockMode, docAspects.getMmRelatedMagId(), docAspects.getKasaId(), old,
                        retailPriceFromStanTowaru, docAspects.getLastAddedIdSql(),
                        posProductWriter, typPoz,
                        putCenaZakupu, changeTowarPrice, docAspects.getKeyMapping(), docAspects.getLogger(),
                        changeStockDec, logzEvents);
                // Each returned pair links the sender's ReceiptItemId to the Kolejnosc the item
                // got, so the sender can match its items to stored rows.
                TBasicUdrStruct docItemIDs = new TBasicUdrStruct();
                docItemIDs.addIntegerValue("Kolejnosc", receiptStruct.getFieldIntegerValue("Kolejnosc"));
                docItemIDs.addIdentifierValue("ReceiptItemId", pozRecord.getFieldIdentifierValue("ReceiptItemId"));
                docItemsFromPos.addElement(docItemIDs);
            }

            // Header totals: Netto and Podatek are stored as summed, the warehouse, retail and
            // Kwota1..4 totals rounded to 2 places. Razem adds the rounded parts, e.g. net 100.004
            // and tax 23.001 give 100.00 + 23.00 = 123.00.
            dokRecord.addBigDecimalValue("Netto", dokSumUdr.netto.asBigDecimal());
            dokRecord.addBigDecimalValue("Podatek", dokSumUdr.podatek.asBigDecimal());

            // Ustaw wartości mag.
            dokRecord.addBigDecimalValue("NettoMag", dokSumUdr.nettoMag.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("PodatekMag", dokSumUdr.podatekMag.round(2).asBigDecimal());

            // Razem
            if (updateIfPz) {
                dokRecord.addBigDecimalValue("Razem",
                        dokSumUdr.podatekMag.round(2).add(dokSumUdr.nettoMag.round(2)).round(2).asBigDecimal());
            } else
                dokRecord.addBigDecimalValue("Razem",
                        dokSumUdr.podatek.round(2).add(dokSumUdr.netto.round(2)).round(2).asBigDecimal());
            // Ustaw wartości det.
            dokRecord.addBigDecimalValue("NettoDet", dokSumUdr.nettoDet.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("PodatekDet", dokSumUdr.podatekDet.round(2).asBigDecimal());

            // Ustaw kwoty do podsumowania.
            dokRecord.addBigDecimalValue("Kwota1", dokSumUdr.kwota1.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota2", dokSumUdr.kwota2.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota3", dokSumUdr.kwota3.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota4", dokSumUdr.kwota4.round(2).asBigDecimal());
            {
                // The header is rewritten with the new totals before the merged split rows are
                // written back.
                TPcmDok.writeDok(dokRecord, deliveryNumber, dbResource, "", false, docAspects.getLogger());

                // Pobierz rozbicieDok tabele i wrzuć do dokumentu
                UdrStruct[] rozDok = rozbicieDok.getTable();
                for (UdrStruct aRozDok : rozDok) {
                    TPcmRozbicieDok.writeRozbicieDok(aRozDok, dbResource, false, docAspects.getLogger(), false);
                }

            }

            // Customer link, by precedence: the mapped CustomerExternalId unless the head office
            // is configured as customer, the head office when it is, and otherwise a new
            // contractor built from Customer, whose old and new ids are returned in CustomerTable.
            TBasicUdrStruct kontrDok = null;

            // Dodaj informacje na temat klienta do dokumentu sprzedazy
            if (!docAspects.isAddCentralaAsKlient() && deliveryData.hasField("CustomerExternalId")) {
                // Id klienta jak juz istnieje i podtwarza wpis do tabeli dokKontr
                kontrDok = new TBasicUdrStruct();
                kontrDok.addIntegerValue("dokid", dokID);
                kontrDok.addIntegerValue("kontrid",
                        docAspects.getKeyMapping().getPcmKontrId(deliveryData.getFieldStringValue("CustomerExternalId")));
            }

            if (docAspects.isAddCentralaAsKlient()) {
                kontrDok = getCentralaAsKlientUdr(dbResource, dokID);
            }

            if (kontrDok == null && deliveryData.hasField("Customer")) {
                // Klient jest nowym klientem i zapisz wszelkie informacje o kliencie i stworz wpis w DokKontr
                UdrStruct customer = deliveryData.getFieldStructValue("Customer");
                int kontrId = writeNewKontrahent(dbResource, customer, docAspects.getLastAddedIdSql());
                addToIdsTable(docIdsFromPOS, customer.getFieldIdentifierValue("customerid"), kontrId);

                kontrDok = new TBasicUdrStruct();
                kontrDok.addIntegerValue("dokid", dokID);
                kontrDok.addIntegerValue("kontrid", kontrId);
            }


            // Only the first part writes DokKontr, although later parts also run the lookups
            // above, including creating a contractor from Customer.
            if (first && kontrDok != null) {
                TPcmDokKontr.writeDokKontr(dokID, kontrDok.getFieldIntegerValue("kontrid").intValue(), dbResource, false);
            }

            // An old document loses its links to other documents; then only the first row of
            // ConnectedDocumentTable is linked, its DocId parsed as an integer.
            if (old) {
                // Usun dotychczasowe relacje dokumentu
                TPcmZaleznosc.deleteZaleznosc(dokID, dbResource, false);
            }
            if (deliveryData.hasField("ConnectedDocumentTable")) {
                UdrTable udrConnectedDocTab = deliveryData.getFieldTableValue("ConnectedDocumentTable");
                if (udrConnectedDocTab.getCount() > 0) {
                    UdrStruct exDocIdStruct = (UdrStruct) udrConnectedDocTab.getValue(0);
                    int exDocId = new Integer(exDocIdStruct.getFieldStringValue("DocId"));
                    TPcmZaleznosc.writeZaleznosc(dokID, exDocId, dbResource, false);
                }
            }

            // The return struct is PosProductWriter's data plus CustomerTable, the document id as
            // a string and the ReceiptItemId/Kolejnosc pairs; type 2 also returns the header's
            // Zmiana time when one is stored.
            TBasicUdrStruct posProductUdr = posProductWriter.getReturnData();
            posProductUdr.addTableValue("CustomerTable", docIdsFromPOS);
            posProductUdr.addStringValue("docId", Integer.toString(dokID));
            posProductUdr.addTableValue("DocItems", docItemsFromPos);

            // Pobranie daty zmiany dokumentu i przesłanie do POSa
            if (typDok == 2) {
                IDateTime changeDateTime = TPcmDok.readZmianaTimeByDokId(dbResource, dokID, false);
                if (changeDateTime != null) posProductUdr.addDateValue("Zmiana", changeDateTime.getTime());
            }

            // First parts replace the meaning-16 text with a semicolon list of MM, PosNumber
            // twice, CreationDateTime in epoch milliseconds and ShopNumber, e.g. PosNumber 3 and
            // ShopNumber 7 give MM;3;3;<millis>;7.
            if (first) {
                TBasicUdrStruct tekst = new TBasicUdrStruct();
                tekst.addIntegerValue("Dokid", dokID);
                tekst.addIntegerValue("znaczenie", 16);
                String pos = "MM;" +
                        deliveryData.getFieldIntegerValue("PosNumber")
                        + ";" +
                        deliveryData.getFieldIntegerValue("PosNumber")
                        + ";" +
                        TDateTimeFactory.
                                createDateTime(deliveryData.getFieldDateValue("CreationDateTime")).
                                getTime().getTime()
                        + ";" +
                        deliveryData.getFieldIntegerValue("ShopNumber");
                tekst.addStringValue("tekst", pos);
                // Usuwamy dane związane z tymi nagłówkami
                TPcmTekstDok.deleteTekstDok(dbResource, dokID, 16, false);
                TPcmTekstDok.writeTekstDok(tekst, dbResource, "", false);
            }

            // The last part activates the document and books stock for every stored item,
            // including those of earlier parts, by IloscPlus - IloscMinus at CenaPoRab; the mode
            // value is 1 with addToStock and 0 without.
            if (last) {
                // Aktywuj doument ponieważ otrzymał wszystkie paczki dokumentu
                TPcmDok.activateDokById(dokID, dbResource, false);
                docItemUDRIterator = TPcmPozDok.readPozDokByDokId(dokID, dbResource, false);
                // Aktualizuj stan
                while (docItemUDRIterator.next()) {
                    UdrStruct docItemuUD = docItemUDRIterator.getCurrentValue();

                    int mode;
                    if (addToStock) mode = 1;
                    else mode = 0;


                    INumber plus = TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("IloscPlus"));
                    INumber minus = TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("IloscMinus"));

                    TPcmTowar.zmienStanMagazynowy(docItemuUD.getFieldIntegerValue("TowId"),
                            docAspects.getMmRelatedMagId(), plus.subtract(minus),
                            TNumbersFactory.createNumber(docItemuUD.getFieldBigDecimalValue("CenaPoRab")), mode, dbResource);
                }
            }
            // Commit errors are printed by locCommitTransaction and not thrown, so the method
            // still returns normally.
            if (docAspects.isOpenTransaction()) locCommitTransaction(dbResource);
            return posProductUdr;
        } catch (UdrException e) {
            if (docAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        } catch (ESqlDbException e) {
            if (docAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        }
    }

    /**
     * True when at least one row matches selectRemanentQuery: an active type-16 document in magId
     * dated strictly after date. Only the first row is fetched before the iterator is closed, and
     * with releaseRec the resource is released whatever the outcome.
     */
    private static boolean isRemanentAfter(ISqlDbResource dbFazy, IDateTime date, int magId, boolean releaseRec) throws ESqlDbException, UdrException {
        try {
            ArrayList parameters = new ArrayList<>();
            parameters.add(TSqlDbNamedFactory.createParam("magId", magId));
            parameters.add(TSqlDbNamedFactory.createParam("TypDok", 16));
            parameters.add(TSqlDbNamedFactory.createParam("Data", date.getTime()));
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbFazy, selectRemanentQuery, parameters, null, false);
            boolean flag = it.next();
            it.close();
            return flag;
        } finally {
            if (releaseRec) dbFazy.release();
        }
    }

    /**
     * Stores the customer struct as a new contractor and returns its id; lastAddedId is passed
     * through to the insert.
     */
    private static int writeNewKontrahent(ISqlDbResource dbResource, UdrStruct customer, String lastAddedId) throws UdrException, ESqlDbException {
        return TPcmKontrahent.writeKontrahent(customer, dbResource, lastAddedId, false);
    }

    /**
     * Appends one OldId/NewId pair so the sender can replace its own customer id with the stored
     * contractor id.
     */
    private static void addToIdsTable(TBaseUdrTable kontrahenciIds, UdrIdentifier oldId, int newId) throws UdrException {
        TBasicUdrStruct docKontrUdr = new TBasicUdrStruct();
        docKontrUdr.addIdentifierValue("OldId", oldId);
        docKontrUdr.addIntegerValue("NewId", newId);
        kontrahenciIds.addElement(docKontrUdr);
    }

    /**
     * Wraps both kinds of start failure in TPcmDbParagon.EDbNoneTransactionException so callers
     * catch one exception type.
     */
    private static void locStartTransaction(ISqlDbResource dbr) throws TPcmDbParagon.EDbNoneTransactionException {
        try {
            dbr.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new TPcmDbParagon.EDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new TPcmDbParagon.EDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Prints commit failures instead of throwing them; the caller cannot tell from this call
     * whether the commit took place.
     */
    private static void locCommitTransaction(ISqlDbResource dbr) {
        try {
            dbr.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints rollback failures instead of throwing them, so the caller's original exception is the
     * one rethrown.
     */
    private static void locRollbackTransaction(ISqlDbResource dbr) {
        try {
            dbr.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one part of an incoming inventory as a type-16 document through writePozDok with
     * remanent settings: price level pozCenaDet, item type 3 and CenaPoRab from the input retail
     * price. Items never change stock one by one; on the last part stock is set from the Sum
     * column returned by readPozDokForInventoryByDokId and the document is activated. Returns the
     * PosProductWriter data with docId, CustomerTable and the item id pairs.
     */
    public static UdrStruct sendDeliveryInventoryDoc(PcmMmDocAspects docAspects, ISqlDbResource dbResource,
                                                     UdrStruct deliveryData, boolean releaseRes, boolean logzEvents)
            throws TPcmDbParagon.EDbNoneTransactionException, ESqlDbException, UdrException {
        try {
            // DocumentSource 3 or 4 writes nothing and returns empty UnitNameTable, ProductTable,
            // VatRateTable and CustomerTable, before any transaction is opened and without
            // releasing the resource.
            if (deliveryData.hasField("DocumentSource")) {
                if (deliveryData.getFieldIntegerValue("DocumentSource").intValue() == 3 || deliveryData.getFieldIntegerValue("DocumentSource").intValue() == 4) {
                    TBasicUdrStruct posProductUdr = new TBasicUdrStruct();
                    posProductUdr.addTableValue("UnitNameTable", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    posProductUdr.addTableValue("ProductTable", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    posProductUdr.addTableValue("VatRateTable", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    posProductUdr.addTableValue("CustomerTable", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    return posProductUdr;
                }
            }
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }

        PosProductWriter posProductWriter = new PosProductWriter(docAspects.isAllocateProdGroupOnPos());

        try {

            if (docAspects.isOpenTransaction()) {
                locStartTransaction(dbResource);
            }

            TBaseUdrTable docIdsFromPOS = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Fixed inventory settings; updateStanMag starts false and becomes true only for an
            // old document that is active.
            int poziomCen = Pcm72MinimarketDocument.PoziomCen.pozCenaDet;
            boolean usingRetailPriceFromTowar = true;
            int kolejnosc = 0;
            boolean updateStanMag = false;
            final boolean addToMag = false;

            boolean przypiszCenaEw = false;
            final int met = Pcm72MinimarketDocument.MetodaWprowadzania.metJakRemanent;
            final int typPoz = 3;
            final int dokelementyDokType = 16;

            boolean first;
            if (deliveryData.hasField("Part"))
                first = (deliveryData.getFieldIntegerValue("Part").intValue() == 0);
            else first = true;

            boolean last = (deliveryData.hasField("LastPart") &&
                    deliveryData.getFieldBooleanValue("Lastpart").booleanValue());


            int dokID = 0;

            if (!first) dokID = new Integer(deliveryData.getFieldStringValue("DocId")).intValue();

            boolean old = false;
            // Czy po dacie dokumentu nie ma remanentu
            boolean przelicz = false;

            // isUpdateDoc reports old only on a first part whose DocId names a document with a
            // meaning-28 text equal to DocNumber; przelicz is then true when no active type-16
            // document in the warehouse is dated after the issue date.
            old = isUpdateDoc(dbResource, deliveryData);
            if (old) {
                przelicz = !isRemanentAfter(dbResource,
                        TDateTimeFactory.createDateTime(deliveryData.getFieldDateValue("issuedatetime")),
                        docAspects.getMmRelatedMagId(), false);

                int dokTmpID = Integer.parseInt(deliveryData.getFieldStringValue("DocId"));
                boolean aktywny = (TPcmDok.readDokRecordByDokId(dokTmpID, dbResource, false).
                        getFieldIntegerValue("Aktywny").intValue() != 0);
                updateStanMag = aktywny;
            }

            UdrStruct dokRecord;

            TBasicUdrStruct dokStruct;

            // A first part writes the header and its meaning-28 DocNumber text, the text
            // isUpdateDoc matches on a later send; later parts reload the stored header.
            if (first) {
                dokStruct = writeToDokTable(docAspects, dbResource, dokelementyDokType, deliveryData, old, false);
                writeConnectionToMinimarketDocToMarketDoc(dbResource,  dokStruct.getFieldIntegerValue("DokId"), deliveryData, old);
                dokID = dokStruct.getFieldIntegerValue("DokId");
            } else
                dokStruct = UdrFactory.asBasicUdrStruct(TPcmDok.readDokRecordByDokId(dokID, dbResource, false));

            // For an old, active document with no later inventory, the stored items are booked
            // again with mode value 1 before deletion, each by IloscPlus - IloscMinus at
            // CenaPoRab.
            if (old && przelicz && updateStanMag) {

                int mode;

                UdrClosableIterator it = TPcmPozDok.readPozDok(
                        dokStruct.getFieldIntegerValue("DokId").intValue(), dbResource, false);
                while (it.next()) {
                    UdrStruct pozRecord = it.getCurrentValue();
                    if (addToMag) mode = 0;
                    else mode = 1;

                    INumber ilosc = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("IloscPlus"));
                    INumber iloscOld = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("IloscMinus"));
                    ilosc = ilosc.add(iloscOld.negate());
                    INumber cena = TNumbersFactory.createNumber(pozRecord.getFieldBigDecimalValue("CenaPoRab"));

                    TPcmTowar.zmienStanMagazynowy(pozRecord.getFieldIntegerValue("TowId"),
                            docAspects.getMmRelatedMagId(), ilosc, cena, mode, dbResource);
                }

                it.close();
            }

            RozbicieDok rozbicieDok;

            // First parts start an empty split; later parts load the stored split and delete it,
            // to write it back merged.
            if (first) {
                rozbicieDok = new RozbicieDok();
            } else {
                UdrTable rozbicieFromDb = TPcmRozbicieDok.selectRozbicieDoc(dokID, dbResource, false);
                rozbicieDok = new RozbicieDok(rozbicieFromDb);
                TPcmRozbicieDok.deleteRozbicieDok(dokID, dbResource, false);
            }

            // Old documents lose items, split rows and, with logzEvents, item texts; this has to
            // follow the reversal above, which reads the items being deleted.
            if (old) {
                if (logzEvents) {
                    Pcm72TekstPoz.usunTekstyDlaDokumentu(dbResource, dokStruct.getFieldIntegerValue("DokId"), false);
                }
                TPcmPozDok.deletePozDok(dokStruct.getFieldIntegerValue("DokId").intValue(), dbResource, false);
                TPcmRozbicieDok.deleteRozbicieDok(dokStruct.getFieldIntegerValue("DokId").intValue(), dbResource, false);
            }

            int dir;
            UdrTable docItemUDR = deliveryData.getFieldTableValue("DocItems");
            Podsumowanie dokSumUdr = new Podsumowanie();
            if (!first) {
                dokRecord = TPcmDok.readDokRecordByDokId(dokID, dbResource, false);
                dokSumUdr = new Podsumowanie(dokRecord);
                kolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(dokID, dbResource, false);
            }
            TBaseUdrTable docItemsFromPos = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Each item goes through writePozDok with updateStanMag true, yet the remanent method
            // keeps it from changing stock; logzEvents decides whether barcodes are kept as item
            // texts.
            for (dir = 0; dir < docItemUDR.getCount(); dir++) {
                UdrStruct pozRecord = (UdrStruct) docItemUDR.getValue(dir);

                UdrStruct receiptStruct = writePozDok(dbResource, typPoz, pozRecord,
                        dokStruct.getFieldIntegerValue("DokId").intValue(), kolejnosc + dir, rozbicieDok,
                        poziomCen,
                        usingRetailPriceFromTowar, docAspects.getLastAddedIdSql(), docAspects.getKasaId(),
                        docAspects.getMmRelatedMagId(), posProductWriter, met, dokSumUdr,
                        (deliveryData.getFieldIntegerValue("isActive").intValue() == 1),
                        true, przypiszCenaEw, docAspects.getKeyMapping(), docAspects.getLogger(), false,
                        logzEvents);
                TBasicUdrStruct docItemIDs = new TBasicUdrStruct();
                docItemIDs.addIntegerValue("Kolejnosc", receiptStruct.getFieldIntegerValue("Kolejnosc"));
                docItemIDs.addIdentifierValue("ReceiptItemId", pozRecord.getFieldIdentifierValue("ReceiptItemId"));
                docItemsFromPos.addElement(docItemIDs);

            }

            // Ustaw netto
            dokStruct.addBigDecimalValue("Netto", dokSumUdr.netto.asBigDecimal());
            // Ustaw Podatek
            dokStruct.addBigDecimalValue("Podatek", dokSumUdr.podatek.asBigDecimal());
            // Ustaw wartości mag.
            dokStruct.addBigDecimalValue("NettoMag", dokSumUdr.nettoMag.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("PodatekMag", dokSumUdr.podatekMag.round(2).asBigDecimal());
            // Ustaw Razem

            dokStruct.addBigDecimalValue("Razem", dokSumUdr.podatek.round(2).add(dokSumUdr.netto.round(2)).round(2).asBigDecimal());
            // Ustaw wartości det.
            dokStruct.addBigDecimalValue("NettoDet", dokSumUdr.nettoDet.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("PodatekDet", dokSumUdr.podatekDet.round(2).asBigDecimal());
            // Ustaw kwoty do podsumowania.
            dokStruct.addBigDecimalValue("Kwota1", dokSumUdr.kwota1.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota2", dokSumUdr.kwota2.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota3", dokSumUdr.kwota3.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota4", dokSumUdr.kwota4.round(2).asBigDecimal());
            // Kwota5..Kwota8 are stored here because writePozDok fills them for remanent items;
            // TReadDocClosableIterator turns Kwota7, Kwota8, Kwota1 and Kwota2 into Value1 and
            // Value2.
            dokStruct.addBigDecimalValue("Kwota5", dokSumUdr.kwota5.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota6", dokSumUdr.kwota6.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota7", dokSumUdr.kwota7.round(2).asBigDecimal());
            dokStruct.addBigDecimalValue("Kwota8", dokSumUdr.kwota8.round(2).asBigDecimal());
            {
                // The header number is the NrDok that writeToDokTable put on the struct, or the
                // stored one for later parts.
                TPcmDok.writeDok(dokStruct, dokStruct.getFieldStringValue("NrDok"), dbResource, "", false, docAspects.getLogger());
                UdrStruct[] rozDok = rozbicieDok.getTable();
                for (UdrStruct aRozDok : rozDok) {
                    TPcmRozbicieDok.writeRozbicieDok(aRozDok, dbResource, false, docAspects.getLogger(), false);
                }
            }

            // A Description replaces the meaning-17 text, even when it is empty.
            if (deliveryData.hasField("Description")) {
                TPcmTekstDok.deleteTekstDok(dbResource, dokStruct.getFieldIntegerValue("DokId"),
                        17, false);
                TPcmTekstDok.writeTekstDok(dokStruct.getFieldIntegerValue("DokId").intValue(), 17,
                        deliveryData.getFieldStringValue("Description"), dbResource, false);
            }
            TBasicUdrStruct posProductUdr = posProductWriter.getReturnData();
            posProductUdr.addStringValue("docId", Integer.toString(dokStruct.getFieldIntegerValue("DokId").intValue()));
            posProductUdr.addTableValue("CustomerTable", docIdsFromPOS);
            posProductUdr.addTableValue("DocItems", docItemsFromPos);

            // Last part: each row from readPozDokForInventoryByDokId sets the product's stock in
            // the warehouse to its Sum at CenaPoRab through ustawStanMagazynowy, and then the
            // document is activated.
            if (last) {
                UdrClosableIterator it = TPcmPozDok.readPozDokForInventoryByDokId(dokID, dbResource, false);
                while (it.next()) {
                    UdrStruct pozDok = it.getCurrentValue();
                    INumber ilosc = TNumbersFactory.createNumber(pozDok.getFieldBigDecimalValue("Sum"));
                    INumber cenaTowaru = TNumbersFactory.createNumber(pozDok.getFieldBigDecimalValue("CenaPoRab"));

                    TPcmTowar.ustawStanMagazynowy(pozDok.getFieldIntegerValue("towId"),
                            docAspects.getMmRelatedMagId(), ilosc, cenaTowaru, dbResource);
                }
                TPcmDok.activateDokById(dokID, dbResource, false);
            }

            if (docAspects.isOpenTransaction()) locCommitTransaction(dbResource);

            return posProductUdr;
        } catch (TPcmDbParagon.EDbNoneTransactionException e) {
            throw e;
        } catch (ESqlDbException e) {
            e.printStackTrace();
            if (docAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        } catch (UdrException e) {
            e.printStackTrace();
            if (docAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Writes one part of an incoming document as type 78 through writePozDok: price level
     * pozCenaEw, entry method metJakPZ and item type 1, so CenaPoRab comes from the product's
     * CenaEw, while CenaDet and Kwota1..4 use the input retail price. Stock changes per item when
     * the input is active; there is no last-part step. pcManager sets the header's Aktywny from
     * IsActive and keeps item barcodes as texts.
     */
    public static UdrStruct sendDeliveryDocNew(PcmMmDocAspects aPcmMmDocAspects, ISqlDbResource dbResource,
                                               UdrStruct deliveryData, boolean releaseRes,
                                               boolean pcManager)
            throws TPcmDbParagon.EDbNoneTransactionException, ESqlDbException, UdrException {

        final int poziomCen = Pcm72MinimarketDocument.PoziomCen.pozCenaEw;
        final int docType = 78;
        final int metodaWpr = Pcm72MinimarketDocument.MetodaWprowadzania.metJakPZ;
        final int typPoz = 1;
        boolean useMagStan = false;
        PosProductWriter posProductWriter = new PosProductWriter(aPcmMmDocAspects.isAllocateProdGroupOnPos());

        try {
            if (aPcmMmDocAspects.isOpenTransaction()) locStartTransaction(dbResource);
            boolean przypiszCenaEw = false;
            boolean first; // Czy jest to pierwsza paczka dokumentu
            // Any non-zero Part is a later part; a missing Part counts as the first.
            if (deliveryData.hasField("Part")) {
                if (deliveryData.getFieldIntegerValue("Part").intValue() != 0) {
                    first = false;
                } else
                    first = true;
            } else {
                first = true;
            }
            boolean old = false; // czy dokument istnieje i jego paczki dochodzą
            int dokID = 0;
            if (!first) dokID = new Integer(deliveryData.getFieldStringValue("DocId")).intValue();

            // isUpdateDoc can only report old on a first part.
            old = isUpdateDoc(dbResource, deliveryData);
            TBasicUdrStruct dokRecord;
            // A first part writes the header, with Aktywny from IsActive only under pcManager and
            // 0 otherwise, plus the DocNumber text; later parts reload the stored header with its
            // NrDok.
            if (first) {
                dokRecord = writeToDokTable(aPcmMmDocAspects, dbResource, docType, deliveryData, old, true);
                writeConnectionToMinimarketDocToMarketDoc(dbResource,  dokRecord.getFieldIntegerValue("DokId"), deliveryData, old);
                dokID = dokRecord.getFieldIntegerValue("DokId");
            } else
                dokRecord = UdrFactory.asBasicUdrStruct(TPcmDok.readDokRecordByDokId(dokID, dbResource, false));

            RozbicieDok rozbicieDok = new RozbicieDok();
            if (!first) {
                UdrTable rozbicieFromDb = TPcmRozbicieDok.selectRozbicieDoc(dokID, dbResource, false);
                rozbicieDok = new RozbicieDok(rozbicieFromDb);
                TPcmRozbicieDok.deleteRozbicieDok(dokID, dbResource, false);
            }
            // An old document loses its items and split rows before the new items are written.
            if (old) {
                TPcmPozDok.deletePozDok(dokRecord.getFieldIntegerValue("DokId"), dbResource, false);
                TPcmRozbicieDok.deleteRozbicieDok(dokRecord.getFieldIntegerValue("DokId"), dbResource, false);
            }
            UdrTable docItemUDR = deliveryData.getFieldTableValue("DocItems");
            Podsumowanie dokSumUdr = new Podsumowanie();
            int kolejnosc = 0;
            if (!first) {
                UdrStruct prevDokRecord = TPcmDok.readDokRecordByDokId(dokID, dbResource, false);
                dokSumUdr = new Podsumowanie(prevDokRecord);
                kolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(dokID, dbResource, false);
            }
            // Items are numbered after the highest stored Kolejnosc as in the other send methods;
            // the final arguments turn on useDecPriceMag and pass pcManager as pcManagerLikeDoc.
            for (int index = 0; index < docItemUDR.getCount(); index++) {
                UdrStruct pozRecord = (UdrStruct) docItemUDR.getValue(index);
                writePozDok(dbResource, typPoz, pozRecord, dokRecord.getFieldIntegerValue("DokId"), kolejnosc + index, rozbicieDok,
                        poziomCen,
                        useMagStan,
                        aPcmMmDocAspects.getLastAddedIdSql(), aPcmMmDocAspects.getKasaId(), aPcmMmDocAspects.getMmRelatedMagId(),
                        posProductWriter, metodaWpr, dokSumUdr, (deliveryData.getFieldIntegerValue("isActive").intValue() == 1),
                        true, przypiszCenaEw, aPcmMmDocAspects.getKeyMapping(), aPcmMmDocAspects.getLogger(), true, pcManager);
            }
            // Ustaw poziom cen
            dokRecord.addIntegerValue("PoziomCen", poziomCen);
            // Ustaw netto
            dokRecord.addBigDecimalValue("Netto", dokSumUdr.netto.asBigDecimal());
            dokRecord.addBigDecimalValue("Netto", dokSumUdr.netto.asBigDecimal());
            // Ustaw Podatek
            dokRecord.addBigDecimalValue("Podatek", dokSumUdr.podatek.asBigDecimal());
            // Ustaw wartości mag.
            dokRecord.addBigDecimalValue("NettoMag", dokSumUdr.nettoMag.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("PodatekMag", dokSumUdr.podatekMag.round(2).asBigDecimal());
            // Ustaw Razem
            dokRecord.addBigDecimalValue("Razem", dokSumUdr.podatek.round(2).add(dokSumUdr.netto.round(2)).round(2).asBigDecimal());
            // Ustaw wartości det.
            dokRecord.addBigDecimalValue("NettoDet", dokSumUdr.nettoDet.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("PodatekDet", dokSumUdr.podatekDet.round(2).asBigDecimal());
            // Ustaw kwoty do podsumowania.
            dokRecord.addBigDecimalValue("Kwota1", dokSumUdr.kwota1.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota2", dokSumUdr.kwota2.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota3", dokSumUdr.kwota3.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota4", dokSumUdr.kwota4.round(2).asBigDecimal());
            // Kwota5..Kwota8 keep the values carried from earlier parts, since writePozDok adds to
            // them only for remanent items.
            dokRecord.addBigDecimalValue("Kwota5", dokSumUdr.kwota5.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota6", dokSumUdr.kwota6.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota7", dokSumUdr.kwota7.round(2).asBigDecimal());
            dokRecord.addBigDecimalValue("Kwota8", dokSumUdr.kwota8.round(2).asBigDecimal());
            {
                TPcmDok.writeDok(dokRecord, dokRecord.getFieldStringValue("NrDok"), dbResource, "", false, aPcmMmDocAspects.getLogger());
                UdrStruct[] rozDok = rozbicieDok.getTable();
                for (UdrStruct aRozDok : rozDok) {
                    TPcmRozbicieDok.writeRozbicieDok(aRozDok, dbResource, false, aPcmMmDocAspects.getLogger(), false);
                }
            }

            if (deliveryData.hasField("Description")) {
                TPcmTekstDok.writeTekstDok(dokRecord.getFieldIntegerValue("DokId").intValue(), 17,
                        deliveryData.getFieldStringValue("Description"), dbResource, false);
            }

            // Returns the PosProductWriter data with docId and an empty CustomerTable; no item id
            // pairs are returned.
            TBasicUdrStruct posProductUdr = posProductWriter.getReturnData();
            posProductUdr.addStringValue("docId", Integer.toString(dokRecord.getFieldIntegerValue("DokId").intValue()));
            posProductUdr.addTableValue("CustomerTable", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            if (aPcmMmDocAspects.isOpenTransaction()) locCommitTransaction(dbResource);

            return posProductUdr;
        } catch (TPcmDbParagon.EDbNoneTransactionException e) {
            throw e;
        } catch (ESqlDbException e) {
            e.printStackTrace();
            if (aPcmMmDocAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        } catch (UdrException e) {
            e.printStackTrace();
            if (aPcmMmDocAspects.isOpenTransaction()) locRollbackTransaction(dbResource);
            throw e;
        } finally {
            if (releaseRes) dbResource.release();
        }
    }

    /**
     * Reports whether a first part should overwrite an existing document: DocId must be non-empty
     * and that document's meaning-28 text must equal DocNumber ignoring case, the text
     * writeConnectionToMinimarketDocToMarketDoc stores. A later part, a missing DocId or no such
     * text gives false; a non-numeric DocId throws NumberFormatException.
     */
    private static boolean isUpdateDoc(ISqlDbResource dbResource, UdrStruct deliveryData) throws NumberFormatException, UdrException, ESqlDbException {
        boolean first;
        if (deliveryData.hasField("Part"))
            first = (deliveryData.getFieldIntegerValue("Part").intValue() == 0);
        else
            first = true;

        boolean old = false;
        if (first && deliveryData.hasField("DocId") &&
                deliveryData.getFieldStringValue("DocId") != null &&
                deliveryData.getFieldStringValue("DocId").length() > 0) {

            int docIdNumber = new Integer(deliveryData.getFieldStringValue("DocId")).intValue();
            UdrStruct numerZewnetrzny =
                    TPcmTekstDok.readTextDok(docIdNumber, 28, dbResource, false);
            if (numerZewnetrzny != null) {
                if (numerZewnetrzny.getFieldStringValue("tekst").
                        compareToIgnoreCase(deliveryData.getFieldStringValue("DocNumber")) == 0) {
                    old = true;
                }
            }
        }
        return old;
    }

    /**
     * Builds and writes the header for sendDeliveryInventoryDoc and sendDeliveryDocNew and returns
     * it with DokId and NrDok set for the final rewrite. The number is the input DocNumber unless
     * the source is EDI or DocNumber is missing or null, in which case it is generated from
     * IssueDateTime. After addBasicDocInfoToUdr, the warehouse, user, all three dates (the issue
     * day for every type), Aktywny and KolejnyWDniu are set again here.
     */
    private static TBasicUdrStruct writeToDokTable(PcmMmDocAspects aPcmMmDocAspects, ISqlDbResource dbResource,
                                                   int docType, UdrStruct deliveryData, boolean old, boolean pcManager) throws ESqlDbException, UdrException {
        TBasicUdrStruct tmpDokRecord = new TBasicUdrStruct();
        String deliveryNumber = "";
        if (!aPcmMmDocAspects.isFromEdi() && deliveryData.hasField("DocNumber") && deliveryData.getFieldStringValue("DocNumber") != null) {
            deliveryNumber = deliveryData.getFieldStringValue("DocNumber");
        } else {
            deliveryNumber = generateTexNumber(dbResource, docType, aPcmMmDocAspects.getMmRelatedMagId(), deliveryData.getFieldDateValue("IssueDateTime"));
        }
        addBasicDocInfoToUdr(aPcmMmDocAspects, dbResource, deliveryData, tmpDokRecord, aPcmMmDocAspects.getMmRelatedMagId(), docType);
        int uzId = aPcmMmDocAspects.getKeyMapping().getPcmUzId(deliveryData.getFieldStringValue("OperatorExtId"));
        tmpDokRecord.addIntegerValue("MagId", aPcmMmDocAspects.getMmRelatedMagId());
        tmpDokRecord.addIntegerValue("Uzid", uzId);
        IDateTime docTime = TDateTimeFactory.createDateTime(deliveryData.getFieldDateValue("issuedatetime"));
        IDateTime docDatOnly = docTime;
        try {
            docDatOnly = TDateTimeFactory.createDateTime(docTime.getYear(), docTime.getMonth(), docTime.getDay());
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
        }
        tmpDokRecord.addDateValue("Data", docDatOnly.getTime());
        tmpDokRecord.addDateValue("DataDod", docDatOnly.getTime());
        tmpDokRecord.addDateValue("DataPom", docDatOnly.getTime());
        tmpDokRecord.addIntegerValue("TypDok", docType);
        // Aktywny follows IsActive only for pcManager; otherwise the header starts inactive.
        if (pcManager) {
            tmpDokRecord.addIntegerValue("Aktywny", deliveryData.getFieldIntegerValue("IsActive").intValue());
        } else {
            tmpDokRecord.addIntegerValue("Aktywny", 0);
        }

        docTime = TDateTimeFactory.createDateTime(deliveryData.getFieldDateValue("issuedatetime"));
        docDatOnly = docTime;
        try {
            docDatOnly = TDateTimeFactory.createDateTime(docTime.getYear(), docTime.getMonth(), docTime.getDay());
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
        }
        // KolejnyWDniu is recomputed for the issue day and is written on an old document as well.
        int number = TPcmDok.nowyKolejnyWDniu(docDatOnly, dbResource, false);
        tmpDokRecord.addIntegerValue("KolejnyWDniu", number);

        // An old document keeps the DokId given in DocId; a new one takes the id writeDok returns.
        if (old) {
            tmpDokRecord.addIntegerValue("DokId", new Integer(deliveryData.getFieldStringValue("DocId")).intValue());
            TPcmDok.writeDok(tmpDokRecord, deliveryNumber, dbResource, "", false, aPcmMmDocAspects.getLogger());


            tmpDokRecord.addStringValue("NrDok", deliveryNumber);
        } else {
            tmpDokRecord.addIntegerValue("DokId", TPcmDok.writeDok(tmpDokRecord, deliveryNumber, dbResource,
                    aPcmMmDocAspects.getLastAddedIdSql(), false, aPcmMmDocAspects.getLogger()));
            tmpDokRecord.addStringValue("NrDok", deliveryNumber);
        }
        return tmpDokRecord;
    }

    /**
     * Stores DocNumber as the document's meaning-28 text, deleting an existing one first for an
     * old document; isUpdateDoc compares against this text on later sends.
     */
    private static void writeConnectionToMinimarketDocToMarketDoc(ISqlDbResource dbResource, int dokId, UdrStruct deliveryData, boolean old) throws ESqlDbException, UdrException {
        if (old) {
            UdrStruct udrTekstDok =
                    TPcmTekstDok.readTextDok(dokId, 28, dbResource, false);
            if (udrTekstDok != null) {
                TPcmTekstDok.deleteTekstDok(dbResource, dokId, 28, false);
            }
        }
        TPcmTekstDok.writeTekstDok(dokId, 28, deliveryData.getFieldStringValue("DocNumber"), dbResource, false);
    }

    /**
     * Returns a stream over the documents TPcmDok.readDokIdByZmiana finds for one source type in
     * warehouse magId after lastSaleTime, each header struct followed by its item structs; close
     * releases both inner queries.
     */
    public static UdrClosableIterator readDocByTimeDivideByItems(ISqlDbResource dbRes, int docSourceId, IDateTime lastSaleTime,
                                                                 int magId, int kasaId, KeyMapping idConverter,
                                                                 IUdrAdditionalInfoConverter itemUdrAdditionalConverter) throws ESqlDbException {
        return new TReadDocClosableIterator(dbRes, docSourceId, lastSaleTime, magId, kasaId, idConverter, itemUdrAdditionalConverter);
    }

    /**
     * Same stream for several source types at once.
     */
    public static UdrClosableIterator readDocByTimeDivideByItems(ISqlDbResource dbRes, int[] docSourceIds, IDateTime lastSaleTime,
                                                                 int magId, int kasaId, KeyMapping idConverter,
                                                                 IUdrAdditionalInfoConverter itemUdrAdditionalConverter) throws ESqlDbException {
        return new TReadDocClosableIterator(dbRes, docSourceIds, lastSaleTime, magId, kasaId, idConverter, itemUdrAdditionalConverter);
    }

    /**
     * Flattens documents and their items into one iterator. pozDokIterator is null while
     * positioned on a header; getCurrentValue on a header builds the header struct and opens the
     * item query, and next then walks the items before moving to the following document.
     * getCurrentValue must therefore be called once on each header, or that header's items are
     * skipped.
     */
    private static class TReadDocClosableIterator implements UdrClosableIterator {

        private UdrClosableIterator dokIterator;
        private UdrClosableIterator pozDokIterator;
        private ISqlDbResource dbRes;
        private int kasaId;
        private int dokId;
        /**
         * True only while the current document is type 16; copied into both brutto flags of every
         * item struct.
         */
        private boolean isSourceRetailPriceBrutto = false;
        private KeyMapping idConverter;
        /**
         * Type of the current header, kept so the item structs can choose their price fields.
         */
        private int currTypDok = -1;
        private IUdrAdditionalInfoConverter itemUdrAdditionalConverter;


        TReadDocClosableIterator(ISqlDbResource dbRes, int docSourceId, IDateTime lastSaleTime, int magId, int kasaId, KeyMapping idConverter, IUdrAdditionalInfoConverter itemUdrAdditionalConverter) throws ESqlDbException {
            int[] tmpArray = new int[1];
            tmpArray[0] = docSourceId;
            init(dbRes, tmpArray, lastSaleTime, magId, kasaId, idConverter, itemUdrAdditionalConverter);
        }

        TReadDocClosableIterator(ISqlDbResource dbRes, int[] docSourceIds, IDateTime lastSaleTime, int magId, int kasaId,
                                 KeyMapping idConverter, IUdrAdditionalInfoConverter itemUdrAdditionalConverter) throws ESqlDbException {
            init(dbRes, docSourceIds, lastSaleTime, magId, kasaId, idConverter, itemUdrAdditionalConverter);
        }

        private void init(ISqlDbResource dbRes, int[] docSourceIds, IDateTime lastSaleTime, int magId, int kasaId, KeyMapping idConverter, IUdrAdditionalInfoConverter itemUdrAdditionalConverter) throws ESqlDbException {
            this.kasaId = kasaId;
            this.dbRes = dbRes;
            this.idConverter = idConverter;
            this.itemUdrAdditionalConverter = itemUdrAdditionalConverter;

            // Only the header query runs here; item queries are opened per document in
            // getCurrentValue.
            dokIterator = TPcmDok.readDokIdByZmiana(dbRes, magId, docSourceIds, lastSaleTime, null, true);

        }


        /**
         * Closes the open item query, if any, and the header query.
         */
        public void close() {
            if (pozDokIterator != null) pozDokIterator.close();
            if (dokIterator != null) dokIterator.close();
        }

        public String getSql() {
            return "";
        }

        public UdrStruct getCurrentValue() throws UdrException {
            try {
                if (pozDokIterator == null) {
                    UdrStruct udrDok = dokIterator.getCurrentValue();
                    TBasicUdrStruct dokumentIO = new TBasicUdrStruct();
                    // dokId is kept on the iterator for the item phase; the id goes out as
                    // ExternalId in string form.
                    dokId = udrDok.getFieldIntegerValue("DokId");
                    dokumentIO.addStringValue("ExternalId", "" + dokId);

                    // The single description row defaults to Type 8 with text importedDocument;
                    // when the document has a meaning-85 text, the same row is given Type 24 and
                    // that text.
                    UdrStruct docImportFromFileUdr = TPcmTekstDok.readTextDok(dokId, 85, dbRes, false);

                    TBaseUdrTable descriptionTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    TBasicUdrStruct rowDescr = new TBasicUdrStruct();
                    rowDescr.addIntegerValue("Type", 8);
                    rowDescr.addStringValue("Description", "importedDocument");
                    if (docImportFromFileUdr != null) {
                        rowDescr.addIntegerValue("Type", 24);
                        rowDescr.addStringValue("Description", docImportFromFileUdr.getFieldStringValue("tekst"));
                    }
                    //dodaj opisy do dokumentu
                    descriptionTable.addElement(rowDescr);

                    // The document TPcmZaleznosc returns as previous is sent as
                    // ConnectedDocumentExtId when there is one.
                    Integer connectedDocumentId = TPcmZaleznosc.readPoprzedniDokId(dokId, dbRes, false);
                    if (connectedDocumentId != null) {
                        dokumentIO.addStringValue("ConnectedDocumentExtId", connectedDocumentId.toString());
                    }
                    dokumentIO.addDateValue("LastUpdate", udrDok.getFieldDateValue("Zmiana"));

                    UdrStruct docRec = TPcmDok.readDokRecordByDokId(dokId, dbRes, false);

                    // AllProductInPos comes from TPcmDok.readIfAllProductInPos for this document
                    // and the iterator's kasaId.
                    UdrStruct docPoz = TPcmDok.readIfAllProductInPos(dbRes, kasaId, dokId, false);

                    dokumentIO.addBooleanValue("AllProductInPos", docPoz.getFieldBooleanValue("AllProductInPos"));


                    dokumentIO.addStringValue("DocNumber", docRec.getFieldStringValue("NrDok"));
                    dokumentIO.addBooleanValue("IsActive", (docRec.getFieldIntegerValue("Aktywny").intValue() == 1));

                    dokumentIO.addBigDecimalValue("Netto", docRec.getFieldBigDecimalValue("Netto"));
                    dokumentIO.addBigDecimalValue("Tax", docRec.getFieldBigDecimalValue("Podatek"));
                    dokumentIO.addBigDecimalValue("NettoStore", docRec.getFieldBigDecimalValue("NettoMag"));
                    dokumentIO.addBigDecimalValue("TaxStore", docRec.getFieldBigDecimalValue("PodatekMag"));
                    dokumentIO.addBigDecimalValue("All", docRec.getFieldBigDecimalValue("Razem"));
                    dokumentIO.addBigDecimalValue("NettoDet", docRec.getFieldBigDecimalValue("NettoDet"));
                    dokumentIO.addBigDecimalValue("TaxDet", docRec.getFieldBigDecimalValue("PodatekDet"));

                    // Ustaw typ dokumentu, dodaj obsluge dokumentu handlowego.
                    currTypDok = docRec.getFieldIntegerValue("TypDok").intValue();
                    // Type 24 adds one description row per stored text of meaning 8, 18 and 32,
                    // sent as types 28, 29 and 30, the reverse of sendDeliveryDoc's mapping.
                    if (currTypDok == 24) {
                        UdrStruct zamowienieUDRStruct = TPcmTekstDok.readTextDok(dokId, 8, dbRes, false);
                        if (zamowienieUDRStruct != null) {
                            TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                            udrStruct.addIntegerValue("Type", 28);
                            udrStruct.addStringValue("Description", zamowienieUDRStruct.getFieldStringValue("tekst"));
                            descriptionTable.addElement(udrStruct);
                        }
                        zamowienieUDRStruct = TPcmTekstDok.readTextDok(dokId, 18, dbRes, false);
                        if (zamowienieUDRStruct != null) {
                            TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                            udrStruct.addIntegerValue("Type", 29);
                            udrStruct.addStringValue("Description", zamowienieUDRStruct.getFieldStringValue("tekst"));
                            descriptionTable.addElement(udrStruct);
                        }
                        zamowienieUDRStruct = TPcmTekstDok.readTextDok(dokId, 32, dbRes, false);
                        if (zamowienieUDRStruct != null) {
                            TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                            udrStruct.addIntegerValue("Type", 30);
                            udrStruct.addStringValue("Description", zamowienieUDRStruct.getFieldStringValue("tekst"));
                            descriptionTable.addElement(udrStruct);
                        }

                    }
                    dokumentIO.addTableValue("Descriptions", descriptionTable);
                    // Opcja1 is returned as Status for type 24 and as asDeliverer, true when 1,
                    // for type 1, the values sendDeliveryDoc stores there.
                    if (currTypDok == 24) {
                        dokumentIO.addIntegerValue("Status", docRec.getFieldIntegerValue("Opcja1").intValue());
                    }
                    if (currTypDok == 1) {
                        dokumentIO.addBooleanValue("asDeliverer", (docRec.getFieldIntegerValue("Opcja1").intValue() == 1));
                    }

                    // Stored types go out through convertMarketTypeToMinimarket, so a type it does
                    // not list is sent as -1.
                    dokumentIO.addIntegerValue("Type", convertMarketTypeToMinimarket(docRec.getFieldIntegerValue("TypDok")));
                    dokumentIO.addDateValue("Zmiana", docRec.getFieldDateValue("Zmiana"));

                    // Czas oryginalnego dokumentu
                    if (docRec.getFieldDateValue("DataDod") != null) {
                        // DataDod and DataPom go out as Date1 and Date2 only when set.
                        dokumentIO.addDateValue("Date1", docRec.getFieldDateValue("DataDod"));
                    }
                    if (docRec.getFieldDateValue("DataPom") != null) {
                        dokumentIO.addDateValue("Date2", docRec.getFieldDateValue("DataPom"));
                    }
                    isSourceRetailPriceBrutto = false;
                    // For type 16, Value1 is Kwota7 + Kwota8 and Value2 is Value1 minus (Kwota1 +
                    // Kwota2). Since writePozDok puts only positive differences into Kwota7/Kwota8
                    // and all differences into Kwota1/Kwota2, Value2 is the size of the negative
                    // part: Kwota7 100.00, Kwota8 23.00, Kwota1 80.00 and Kwota2 18.40 give Value1
                    // 123.00 and Value2 24.60.
                    if (docRec.getFieldIntegerValue("TypDok").intValue() == 16) {
                        INumber remanInvSum = TNumbersFactory.
                                createNumber(docRec.getFieldBigDecimalValue("Kwota7")).
                                add(TNumbersFactory.createNumber(docRec.getFieldBigDecimalValue("Kwota8")));
                        dokumentIO.addBigDecimalValue("Value1", remanInvSum.asBigDecimal());
                        dokumentIO.addBigDecimalValue("Value2", remanInvSum.
                                add(TNumbersFactory.createNumber(docRec.getFieldBigDecimalValue("Kwota1")).
                                        add(TNumbersFactory.createNumber(docRec.getFieldBigDecimalValue("Kwota2"))).
                                        negate()).asBigDecimal());
                        isSourceRetailPriceBrutto = true;
                    }

                    // OperationDate: when Zmiana falls on the document's Data day it is Zmiana
                    // itself; when compareTo reports Zmiana earlier it is Data; otherwise it is
                    // the Data day at 23:59, or Data itself if that time cannot be built. Type 100
                    // always uses Data.
                    IDateTime dialTime = TDateTimeFactory.createDateTime(docRec.getFieldDateValue("Data"));
                    IDateTime docTime = TDateTimeFactory.createDateTime(udrDok.getFieldDateValue("Zmiana"));
                    if (docTime.getYear() == dialTime.getYear() &&
                            docTime.getMonth() == dialTime.getMonth() &&
                            docTime.getDay() == dialTime.getDay()) {
                        dokumentIO.addDateValue("OperationDate", docTime.getTime());
                    } else {
                        if (docTime.compareTo(dialTime) == -1) {
                            dokumentIO.addDateValue("OperationDate", docRec.getFieldDateValue("Data"));
                        } else {
                            IDateTime datePart = TDateTimeFactory.createDateTime(docRec.getFieldDateValue("Data"));
                            try {
                                datePart = TDateTimeFactory.createDateTime(dialTime.getYear(), dialTime.getMonth(), dialTime.getDay(), 23, 59);
                            } catch (EInvalidDateTimeException e) {
                                e.printStackTrace();
                            }
                            dokumentIO.addDateValue("OperationDate", datePart.getTime());
                        }
                    }

                    if (docRec.getFieldIntegerValue("TypDok").intValue() == 100) {
                        dokumentIO.addDateValue("OperationDate", docRec.getFieldDateValue("Data"));
                    }

                    // A customer link is sent as that customer's external id from the key mapping;
                    // without a link the field is absent.
                    UdrStruct customerUdr = TPcmDokKontr.readDokKontrRecordByDokId(dokId, dbRes, false);
                    if (customerUdr != null)
                        dokumentIO.addStringValue("CustomerExternalId", idConverter.getCustomerExternalId(customerUdr.getFieldIntegerValue("KontrId")));

                    // VatTable has one row per stored split row: Stawka -1 is sent as VatRate -1
                    // and other rates are scaled by 0.01, so 2300 becomes 23, with Brutto = netto
                    // + Podatek, e.g. 100.00 and 23.00 give 123.00.
                    TBaseUdrTable vatTableUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    UdrTable rozbicieTable = TPcmRozbicieDok.selectRozbicieDoc(dokId, dbRes, false);
                    for (int i = 0; i < rozbicieTable.getCount(); i++) {
                        UdrStruct rozbicieUdr = (UdrStruct) rozbicieTable.getValue(i);
                        TBasicUdrStruct vatUdr = new TBasicUdrStruct();

                        int stawka = rozbicieUdr.getFieldIntegerValue("Stawka");
                        INumber stawkaDecimal = TNumbersFactory.createNumber(stawka);
                        INumber vatRate;
                        if (stawka == -1) {
                            vatRate = TNumbersFactory.ONE.negate();
                        } else {
                            vatRate = stawkaDecimal.multiply(TNumbersFactory.createNumber(0.01));
                        }
                        vatUdr.addBigDecimalValue("VatRate", vatRate.asBigDecimal());
                        vatUdr.addBigDecimalValue("netto", rozbicieUdr.getFieldBigDecimalValue("netto"));
                        vatUdr.addBigDecimalValue("vat", rozbicieUdr.getFieldBigDecimalValue("Podatek"));
                        vatUdr.addBigDecimalValue("Brutto",
                                rozbicieUdr.getFieldBigDecimalValue("Podatek").add(rozbicieUdr.getFieldBigDecimalValue("netto")));
                        vatTableUdr.addElement(vatUdr);
                    }
                    dokumentIO.addTableValue("VatTable", vatTableUdr);
                    // Opening the item query switches the iterator to item mode for the following
                    // next calls.
                    pozDokIterator = TPcmPozDok.readPozDok(dokId, dbRes, false);
                    return dokumentIO;
                } else {
                    // Item struct: ExternalId is the row's Kolejnosc and the barcode is the
                    // product's Kod; Stawka -1 becomes VatRateTaxFree 1 with VatRateValue 0, while
                    // other rates are scaled by 0.01.
                    TBasicUdrStruct itemUDRStruct = new TBasicUdrStruct();
                    UdrStruct pozDok = pozDokIterator.getCurrentValue();
                    int towId = pozDok.getFieldIntegerValue("TowId");
                    UdrStruct towarUdr = TPcmTowar.readTowarRecordByTowid(towId, dbRes, false);
                    itemUDRStruct.addStringValue("ProductExternalId", idConverter.getProductExternalId(towId));
                    itemUDRStruct.addStringValue("ExternalId", pozDok.getFieldIntegerValue("Kolejnosc").toString());
                    int stawka = pozDok.getFieldIntegerValue("Stawka");
                    if (stawka == -1) {
                        itemUDRStruct.addIntegerValue("VatRateTaxFree", 1);
                    } else {
                        itemUDRStruct.addIntegerValue("VatRateTaxFree", 0);
                    }

                    INumber stawkaDecimal = TNumbersFactory.createNumber(stawka);
                    INumber vatRate;
                    if (stawka == -1) {
                        vatRate = TNumbersFactory.ZERO;
                    } else {
                        vatRate = stawkaDecimal.multiply(TNumbersFactory.createNumber(0.01));
                    }

                    // Type 100 items send CenaPoRab as the retail price and no purchase price;
                    // other types send CenaDet as retail and CenaPoRab as purchase price.
                    if (currTypDok == 100) {
                        itemUDRStruct.addBigDecimalValue("RetailPriceNetto", pozDok.getFieldBigDecimalValue("CenaPoRab"));
                    } else {
                        itemUDRStruct.addBigDecimalValue("RetailPriceNetto", pozDok.getFieldBigDecimalValue("CenaDet"));
                        itemUDRStruct.addBigDecimalValue("PurchasePriceNetto", pozDok.getFieldBigDecimalValue("CenaPoRab"));

                    }

                    itemUDRStruct.addBigDecimalValue("VatRateValue", vatRate.asBigDecimal());
                    itemUDRStruct.addBigDecimalValue("IloscPlus", pozDok.getFieldBigDecimalValue("IloscPlus"));
                    itemUDRStruct.addBigDecimalValue("IloscMinus", pozDok.getFieldBigDecimalValue("IloscMinus"));
                    // Both corrected totals are the stored Wartosc, and both old prices the stored
                    // CenaDet.
                    itemUDRStruct.addBigDecimalValue("CorrectedTotalRetailNetto", pozDok.getFieldBigDecimalValue("Wartosc"));
                    itemUDRStruct.addBigDecimalValue("CorrectedTotalPurchaseNetto", pozDok.getFieldBigDecimalValue("Wartosc"));
                    itemUDRStruct.addBigDecimalValue("OldRetailPriceNetto", pozDok.getFieldBigDecimalValue("CenaDet"));
                    itemUDRStruct.addBigDecimalValue("OldPurchasePriceNetto", pozDok.getFieldBigDecimalValue("CenaDet"));
                    itemUDRStruct.addBigDecimalValue("PercentDiscount", pozDok.getFieldBigDecimalValue("RabatProc"));
                    itemUDRStruct.addStringValue("Barcode", towarUdr.getFieldStringValue("Kod"));
                    itemUDRStruct.addBooleanValue("IsSourcePurchaseValueBrutto", isSourceRetailPriceBrutto);
                    itemUDRStruct.addBooleanValue("IsSourceRetailValueBrutto", isSourceRetailPriceBrutto);
                    // Without a converter the base struct is returned; otherwise it is merged with
                    // the converter's struct for the same PozDok row.
                    if (itemUdrAdditionalConverter == null)
                        return itemUDRStruct;
                    return UdrFactory.combineUdrStruct(itemUDRStruct, itemUdrAdditionalConverter.convert(pozDok));
                }
            } catch (ESqlDbException e) {
                // Database errors are printed and rethrown as UdrException with the same messages,
                // to fit the iterator's signature.
                e.printStackTrace();
                throw new UdrException(e.getMessage(), e.getDetailedMessage());
            }
        }

        /**
         * In item mode next advances the item query; when that runs out the item query is closed,
         * item mode ends and the header query advances, so the next getCurrentValue returns the
         * following header. In header mode it advances the header query directly.
         */
        public boolean next() throws UdrException {
            if (pozDokIterator != null) {
                if (!pozDokIterator.next()) {
                    pozDokIterator.close();
                    pozDokIterator = null;
                    return dokIterator.next();
                } else {
                    return true;
                }
            } else return dokIterator.next();

        }

    }

    /**
     * Maps stored document types to the numbers sent out: 2 to 1001, 16 to 1005, 23 to 1007, 100
     * to 1014, 1 to 1016, 3 to 1002 and 24 to 1006; every other type gives -1.
     */
    static int convertMarketTypeToMinimarket(int typDok) {

        if (typDok == 2) return 1001;
        if (typDok == 16) return 1005;
        if (typDok == 23) return 1007;
        if (typDok == 100) return 1014;
        if (typDok == 1) return 1016;
        if (typDok == 3) return 1002;
        if (typDok == 24) return 1006;

        return -1;
    }

    /**
     * Lets the caller add fields to each outgoing item struct, given the stored PozDok row;
     * TReadDocClosableIterator merges the result with UdrFactory.combineUdrStruct.
     */
    public interface IUdrAdditionalInfoConverter {
        UdrStruct convert(UdrStruct pozDokRecord);
    }

    /**
     * Wiersz partii rozchodu (TPcmDbMWLib.TLocMwPrtMag) wraz z PmId, TowId i opisami Describe1..4 z tego samego wiersza.
     */
    static class TLocMwPrtMag extends TPcmDbMWLib.TLocMwPrtMag {
        BigDecimal pmId;
        BigDecimal towId;
        String describe1;
        String describe2;
        String describe3;
        String describe4;

        /**
         * After the superclass reads its fields, PmId and TowId are read as integers and kept as
         * BigDecimal, and the four Describe texts are copied as they are.
         */
        TLocMwPrtMag(UdrStruct cs) throws Exception {
            super(cs);
            pmId = new BigDecimal(cs.getFieldIntegerValue("PmId"));
            towId = new BigDecimal(cs.getFieldIntegerValue("TowId"));
            describe1 = cs.getFieldStringValue("Describe1");
            describe2 = cs.getFieldStringValue("Describe2");
            describe3 = cs.getFieldStringValue("Describe3");
            describe4 = cs.getFieldStringValue("Describe4");
        }
    }

}
