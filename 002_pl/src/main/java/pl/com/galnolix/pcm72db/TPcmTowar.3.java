package pl.com.galnolix.pcm72db;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmTowar {

    /** Zmiana stanu magazynowego o ilość quantity w magazynie o Id w towarze o Id.
     * Aktualizuje pole zmiana w tabeli towar
     * @param towId Id towaru w bazie towar
     * @param magId Id magazynu
     * @param quantity Ilość o która należy zmienić stan magazynowy
     * @param SubQuantity 0 - pomniejszyć stan, inna wartość - zwiększyć stan (1 - również przeliczyć cenę magazynową)
     * @throws ESqlDbException Błąd jdbc
     */
    static public void zmienStanMagazynowy(int towId, int magId, INumber quantity, INumber PO_pb_cena, int SubQuantity, ISqlDbResource oResource)
            throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId AND magid=:magId";
        String query2writeTowar = "UPDATE towar SET zmiana=getdate() WHERE towid=:towId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        UdrStruct tmp = TSqlDbNamedFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        // When no istw row exists for the product and store, nothing is written and the call
        // returns quietly; the stock is not created here, unlike in ustawStanMagazynowy.
        if (tmp != null) {
            INumber currentQuantity = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            INumber oldQuantity = currentQuantity;
            if (SubQuantity == 0) {
                currentQuantity = currentQuantity.subtract(quantity);
            } else {
                currentQuantity = currentQuantity.add(quantity);
            }
            String query2write = "";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("stanMag", currentQuantity.asBigDecimal()));
            params.add(TSqlDbNamedFactory.createParam("magId", magId));
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            // Only the exact value 1 recalculates the stock price; any other non-zero value adds
            // to stock but keeps CenaMag as it is.
            if (SubQuantity == 1) {
                INumber OPT_CenaMagazynowa = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("CenaMag"));
                // The price recalculation is fed the stock before the change, not currentQuantity,
                // so the weighted price is based on what was on hand before this delivery.
                INumber OPT_StanMag = oldQuantity;
                INumber PO_ilosc = quantity;
                params.add(TSqlDbNamedFactory.createParam("cenaMag", TPcmIstw.przeliczCenaMag(OPT_CenaMagazynowa, OPT_StanMag, PO_pb_cena, PO_ilosc).asBigDecimal()));
                query2write = "UPDATE istw SET stanmag=:stanMag, CenaMag = :cenaMag WHERE towid=:towId AND magid=:magId";
            } else {
                query2write = "UPDATE istw SET stanmag=:stanMag WHERE towid=:towId AND magid=:magId";
            }
            TSqlDbNamedFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            TSqlDbNamedFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /**
     * Lowers only the reserved quantity; stanmag is read but not used. Does nothing when the istw
     * row is missing.
     */
    static public void odblokujStanMagazynowy(int towId, int magId, INumber quantity, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set blokadamag =?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            qBlokada = qBlokada.subtract(quantity);
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(2, towId));
            params.add(TSqlDbFactory.createParam(3, magId));
            TSqlDbFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /**
     * Raises the reserved quantity (blokadamag) of a product in one store by quantity, without
     * touching the stock level. Returns true only when the row exists and the update was written.
     */
    static public boolean zablokujStanMagazynowy(int towId, int magId, INumber quantity, boolean forceBlockade, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set stanmag=? ,blokadamag =?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            INumber qMag = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            qBlokada = qBlokada.add(quantity);
            // Without forceBlockade the lock is taken only while stock is positive and total
            // reserved after adding stays within it. Example: stanmag 10, blokadamag 7, quantity 3
            // gives 10 and passes; quantity 4 gives 11 and returns false with nothing written.
            if (forceBlockade || (qMag.isPositive() && qBlokada.compareTo(qMag) <= 0)) {
                params = TSqlDbFactory.createEmptyParamList();
                // stanmag is written back unchanged; only blokadamag moves, but both columns are
                // in the same UPDATE.
                params.add(TSqlDbFactory.createParam(1, qMag.asBigDecimal()));
                params.add(TSqlDbFactory.createParam(2, qBlokada.asBigDecimal()));
                params.add(TSqlDbFactory.createParam(3, towId));
                params.add(TSqlDbFactory.createParam(4, magId));
                TSqlDbFactory.write(oResource, query2write, params, "", false);
                //Aktualizacja znacznika zmiany towaru
                params = TSqlDbFactory.createEmptyParamList();
                params.add(TSqlDbFactory.createParam(1, towId));
                TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
                return true;
            }
        }
        // False covers two cases the caller cannot tell apart: no istw row for this product and
        // store, or the reservation would exceed stock.
        return false;
    }

    /**
     * Releases a reservation and takes the same quantity off stock in one UPDATE, as when reserved
     * goods leave the store. Example: stanmag 10, blokadamag 4, quantity 3 gives stanmag 7,
     * blokadamag 1.
     */
    static public void zdejmijBlokadeZmniejszStanMagazynowy(int towId, int magId, INumber quantity, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set blokadamag =?, stanmag=?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            INumber qMag = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            // No check stops either value going negative; a quantity larger than the reservation
            // leaves blokadamag below zero.
            qBlokada = qBlokada.subtract(quantity);
            qMag = qMag.subtract(quantity);
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(2, qMag.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(3, towId));
            params.add(TSqlDbFactory.createParam(4, magId));
            TSqlDbFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /** Zmiana stanu magazynowego (ustawienie) towaru towid w magazynie magid
     @param towId Id towaru kolumna Towid w tabeli towar
     @param magId Id Magazynu kolumna Magid w towarze
     @param quantity Ilość na która zostanie ustawiony stan magazynowy
     @throws ESqlDbException Błąd jdbc
     */
    static public void ustawStanMagazynowy(int towId, int magId, INumber quantity, INumber price, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId and  magid=:magId";
        String query2write = "update istw set stanmag=:stanMag WHERE towid=:towId and  magid=:magId";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=:towId";
        String query2insert = "insert into Istw(StanMag,TowId,MagId,blokadaMag,CenaMag,StanMin,stanmax) values (:stanMag,:towId,:magId,0,:cenaMag,0,0)";
        boolean istwDefined = true;
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        UdrStruct tmp = TSqlDbNamedFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp == null) {
            istwDefined = false;
        }
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("stanMag", quantity.asBigDecimal()));
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        // With no istw row a new one is inserted with the given quantity and price, and
        // blokadaMag, StanMin and stanmax set to 0.
        if (!istwDefined) {
            params.add(TSqlDbNamedFactory.createParam("cenaMag", price));
            //Jeżeli nie ma tawaru w danym magazynie nalezy wstawic taki rekord
            TSqlDbNamedFactory.write(oResource, query2insert, params, "", false);
        } else {
            // On an existing row the recalculated price is added to params, but query2write does
            // not reference :cenaMag, so only stanmag changes.
            params.add(
                    TSqlDbNamedFactory.createParam("cenaMag",
                            TPcmIstw.przeliczCenaMag(
                                    TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("CenaMag")),
                                    TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag")),
                                    price,
                                    quantity
                            )
                    )
            );
            TSqlDbNamedFactory.write(oResource, query2write, params, "", false);
        }
        //Aktualizacja znacznika zmiany towaru
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        TSqlDbNamedFactory.write(oResource, query2writeTowar, params, "", false);
    }

    /**
     * Optionally changes stock by quantity and always returns the stock price (cenamag) read
     * before the change, or ZERO when the row is missing.
     */
    static public INumber zmienIloscCzytajCene(int towId, int magId, INumber quantity,
            boolean subtract, boolean changeStock, ISqlDbResource oResource, boolean release, IEventJournal eventLog) throws UdrException, ESqlDbException {
        try {
            INumber res = TNumbersFactory.ZERO;
            String query2read = "SELECT stanmag,cenamag FROM istw WHERE towid=? and  magid=?";
            String query2write = "update istw set stanmag=? WHERE towid=? and  magid=?";
            String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            params.add(TSqlDbFactory.createParam(2, magId));
            UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
            if (tmp != null) {
                // Despite the name, qBlokada holds stanmag here, not the reservation.
                INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
                if (changeStock) {
                    INumber qMagStanPrzed = qBlokada;
                    if (subtract) {
                        qBlokada = qBlokada.subtract(quantity);
                    } else {
                        qBlokada = qBlokada.add(quantity);
                    }
                    INumber qMagStanPo = qBlokada;
                    // The log entry is written before the UPDATE, so it records the intended
                    // change even if the write then fails.
                    if (eventLog != null) {
                        eventLog.logEvent(Level.INFO, String.format("TowId=%d, MagId=%d, Zmiana=%s, StanPrzed=%s, StanPo=%s",
                                towId,
                                magId,
                                quantity.toStringFormatted("0.000"),
                                qMagStanPrzed.toStringFormatted("0.000"),
                                qMagStanPo.toStringFormatted("0.000")));
                    }
                    params = TSqlDbFactory.createEmptyParamList();
                    params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
                    params.add(TSqlDbFactory.createParam(2, towId));
                    params.add(TSqlDbFactory.createParam(3, magId));
                    TSqlDbFactory.write(oResource, query2write, params, "", false);
                    //Aktualizacja znacznika zmiany towaru
                    params = TSqlDbFactory.createEmptyParamList();
                    params.add(TSqlDbFactory.createParam(1, towId));
                    TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
                }


                // The price comes from the row read at the start; changing stock here never
                // changes the returned price.
                res = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("cenamag"));
            }

            return res;

        } finally {
            // The resource is released in finally, so it is freed on both the return and an
            // exception path when release is true.
            if (release) {
                oResource.release();
            }
        }
    }

    /**
     * Zwraca strukture UDR z rekordem towar w konkretnym magazynie
     * @param towId Id towaru kolumna Towid w tabeli towar
     * @param magId Id Magazynu kolumna Magid w towarze
     * @param oResource
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    static public UdrStruct towarMag(int towId, int magId, ISqlDbResource oResource, boolean release) throws UdrException, ESqlDbException {
        try {
            String query2read = "SELECT stanmag,blokadamag,cenamag FROM istw WHERE towid=? and  magid=?";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            params.add(TSqlDbFactory.createParam(2, magId));
            UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
            return tmp;
        } finally {
            if (release) {
                oResource.release();
            }
        }
    }

    /**
     * Zwraca mapę struktur UDR z rekordami towarów w magazynie, wg Id towaru
     * @param towIds
     * @param magId Id Magazynu kolumna Magid w tabeli istw
     * @param oResource
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    static public HashMap<Integer, UdrStruct> towarMag(HashSet<Integer> towIds, int magId, ISqlDbResource oResource, boolean release) throws UdrException, ESqlDbException {
        // Products with no istw row in this store are simply absent from the map; an empty id set
        // returns an empty map without querying.
        HashMap<Integer, UdrStruct> retValue = new HashMap<Integer, UdrStruct>();
        try {
            // The IN list is built by concatenation, which works only because the ids are
            // Integers; the number of ids is bounded by what the database accepts in one IN
            // clause.
            String query2read = "SELECT stanmag,blokadamag,cenamag,towId FROM istw WHERE  magid=? AND towid IN ";
            if (towIds.isEmpty()) {
                return retValue;
            }
            String towIdsFormatted = convertSetToString(towIds);
            query2read += towIdsFormatted;
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, magId));
            UdrClosableIterator iterator = TSqlDbFactory.readIteratorWithRowConv(oResource, query2read, params, null, false);
            while (iterator.next()) {
                UdrStruct billRecord = iterator.getCurrentValue();
                // The key is read as "towid" while the column is selected as towId, relying on
                // case-insensitive field names in UdrStruct.
                retValue.put(billRecord.getFieldIntegerValue("towid"), billRecord);
            }
            // The iterator is closed only on normal completion; an exception inside the loop
            // leaves it open.
            iterator.close();
        } finally {
            if (release) {
                oResource.release();
            }
        }
        return retValue;
    }

    /**
     * Turns a set into a parenthesised comma list, for example {3, 7} into "(3,7)". Order follows
     * HashSet iteration and is not fixed.
     */
    private static String convertSetToString(HashSet<Integer> ids) {
        String retValue = "(";
        boolean first = true;
        for (int id : ids) {
            if (!first) {
                retValue += ",";
            }
            retValue += String.valueOf(id);
            first = false;
        }
        retValue += ")";
        return retValue;
    }

    /**
     * Finds the active shop whose MagId equals storeId. With several matches the rows arrive by
     * SklepId descending, so the last kept is the lowest SklepId, and the duplicates are logged as
     * a configuration error. Returns null when none match.
     */
    public static UdrStruct findShopForStore(int storeId, ISqlDbResource oResource, IEventJournal eventLog, boolean release) throws ESqlDbException, UdrException, EHeadquartersModems {
        try {
            String sql = "SELECT * FROM "
                    + "Sklep S JOIN Kontrahent K ON (S.SklepId=K.KontrId) "
                    + "WHERE S.MagId = ? AND K.Aktywny>0 "
                    + "ORDER BY S.SklepId DESC";
            UdrStruct retValue = null;
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, storeId));
            UdrRowConverter rowConv = new UdrRowConverter() {

                @Override
                public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap colMapInput) {
                    UdrRowConverter.UdrColumnMap retValue;
                    retValue = UdrFactory.createColumnMap();
                    retValue.put("SklepId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                    retValue.put("NrSklepu", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
                    retValue.put("KrajId", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
                    return retValue;
                }

                @Override
                public Object[] convertRow(UdrRowConverter.UdrColumnMap colMap, Object[] data) throws UdrException {
                    Object[] retValue = new Object[3];
                    // Column lookups use lower-case names while the map above is built with mixed
                    // case, so both sides rely on case-insensitive matching.
                    retValue[0] = UdrFactory.getKeyIdAsInt(data[colMap.get("sklepid").getColumnNumber()]);
                    retValue[1] = data[colMap.get("nrsklepu").getColumnNumber()];
                    // KrajId defaults to -1 when the column is absent or null, so callers see -1
                    // rather than null for a missing country.
                    retValue[2] = -1;
                    if (colMap.containsKey("krajid")) {
                        if (data[colMap.get("krajid").getColumnNumber()] != null) {
                            retValue[2] = UdrFactory.getKeyIdAsInt(data[colMap.get("krajid").getColumnNumber()]);
                        }
                    }
                    return retValue;
                }
            };
            UdrClosableIterator shopsIt = TSqlDbFactory.readIteratorWithRowConv(oResource, sql, params, rowConv, false);
            int counter = 0;
            int retShopId = -1;
            String bStr = "";
            while (shopsIt.next()) {
                retValue = shopsIt.getCurrentValue();
                retShopId = shopsIt.getCurrentValue().getFieldIntegerValue("sklepid");
                bStr += retShopId + " ";
                counter++;
            }
            shopsIt.close();
            if (counter > 1) {
                if (eventLog != null) {
                    eventLog.logEvent(Level.SEVERE, " Błąd konfiguracji PC Marketa Dla magazynu o id = "
                            + storeId + " jest więcej niż jeden sklep o id : " + bStr);
                }
            }
            return retValue;
        } finally {
            if (release) {
                oResource.release();
            }

        }
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnego typu jednostki miar.
     *
     * @param jmId - id jednostki miar
     * @param oRes - resource jdbc
     * @param release - uwalniać resource po zapytaniu
     * @return - ilość towarów przypisanych do jednostki miar
     */
    public static int readProductsCountForJMId(int jmId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE JMId=:JMId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("JMId", jmId));
        // Here release is passed to the read itself, unlike the try/finally methods above.
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        // Zero is returned both for no matching products and for a result without the Count field.
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnego podasortymentu.
     * @param asId
     * @param oRes
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int readProductsCountForAsortId(int asId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE AsId=:asId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("asId", asId));
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnej kategorii.
     * @param katId
     * @param oRes
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int readProductsCountForKategoriaId(int katId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE KatId=:katId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("katId", katId));
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca iterator zapytania dopasowującego idotyfikatory towarów do
     * identyfikatorów CKU oraz ich (CKU) stawki VAT'u.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, Kod (CKU), Stawka)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdToSimpleDataMapping(ISqlDbResource oRes, boolean release)
            throws ESqlDbException {
        // The returned iterator must be closed by the caller; with release true the resource is
        // released by the read call.
        String sql = "SELECT TowId, Kod, Stawka FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Zwraca liczbę towarów dla danego typu towaru.
     * @param oRes
     * @return
     * @throws ESqlDbException
     */
    public static int readProductsCountForTypTowaru(Integer typTowaru, boolean aktywne, ISqlDbResource oRes,
            boolean release)
            throws UdrException, ESqlDbException {
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS TowarCount FROM Towar";
        // typTowaru is an Integer, so concatenating it into the SQL cannot inject text. With null
        // type and aktywne false all products are counted.
        if (typTowaru != null && aktywne) {
            sql += " WHERE TypTowaru=" + typTowaru + " AND Aktywny=1";
        }
        if (typTowaru != null && !aktywne) {
            sql += " WHERE TypTowaru=" + typTowaru;
        }
        if (typTowaru == null && aktywne) {
            sql += " WHERE Aktywny=1";
        }
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("TowarCount")) {
            retValue = countTuple.getFieldIntegerValue("TowarCount");
        }
        return retValue;

    }

    /**
     * Funkcja oparta o towarReadIdToSimpleDataMapping(), jednakże zwraca
     * kolumny bez stawki VAT'u należy ją wykorzystać, kiedy konieczne
     * jest dopasowanie tylko Id do CKU.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, CKU, Kod)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdAndCKU(ISqlDbResource oRes, boolean release) throws ESqlDbException {
        String sql = "SELECT TowId, CKU, Kod FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Odpowiednik towarReadIdAndCKU(), w którym jako CKU zwracane jest
     * pole Opis4.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, CKU (Opis4), Kod)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdAndOpis4(ISqlDbResource oRes, boolean release) throws ESqlDbException {
        String sql = "SELECT TowId, Opis4 AS CKU, Kod FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Zwraca identyfikatory towarów o podanej wartości pola Opis4.
     *
     * @param opis4
     * @param oRes
     * @param releaseConn
     * @return UdrClosableIterator (TowId)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readTowIdsByOpis4(Integer opis4, ISqlDbResource oRes, boolean releaseConn)
            throws ESqlDbException {

        String sql = "SELECT TowId FROM Towar WHERE Opis4=:Opis4";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // The value is passed as a string because Opis4 is compared as text; a null opis4 becomes
        // the string "null", not SQL NULL.
        params.add(TSqlDbNamedFactory.createParam("Opis4", opis4 + ""));
        UdrRowConverter rowConv = TSqlDbNamedFactory.createOneIntUdrRowConverter("TowId", "TowId");
        return TSqlDbNamedFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, releaseConn);
    }

    /**
     * Zwraca identyfikatory towarów z pustym polem Opis4.
     *
     * @param oRes
     * @param releaseConn
     * @return UdrClosableIterator (TowId)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readTowIdsWithoutOpis4(ISqlDbResource oRes, boolean releaseConn)
            throws ESqlDbException {
        // Both NULL and empty string count as missing Opis4.
        String sql = "SELECT TowId FROM Towar WHERE Opis4 is NULL OR Opis4=''";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        UdrRowConverter rowConv = TSqlDbNamedFactory.createOneIntUdrRowConverter("TowId", "TowId");
        return TSqlDbNamedFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, releaseConn);
    }
}
