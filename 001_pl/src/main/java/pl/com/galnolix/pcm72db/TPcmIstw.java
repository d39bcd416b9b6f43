/*
 * Reads and writes rows of the IsTw table, each keyed by a product id (TowId) and a warehouse id
 * (MagId) and holding stock, blocked quantity, warehouse price, minimum, maximum and reservation
 * values; it also computes the weighted average warehouse price after a receipt. Every read goes
 * through the private TIsTwUdrRowConverter, which fixes the eight columns at positions 0 to 7, so
 * callers read fields by name from the returned UdrStruct. Writers build named-parameter lists and
 * take their INSERT or UPDATE text from saveOrUpdateIsTw; writeIsTw picks between them by first
 * counting matching rows. Reads done inside a writer use release false, so the shared
 * ISqlDbResource stays open until the method's own release step.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Tabela stanow magazynowych towarow
 *
 */
public class TPcmIstw {

    /**
     * Oblicza średnia cenę magazynu po przyjci towaru
     *
     * @param CzenaOld - średnia cena magazynu przed przyjęciem
     * @param StanOld - stan magazynu przed przyjęciem
     * @param CzenaNew - cena magazynowa przyjmowanego towaru
     * @param Ilosc - przyjmowana ilość towaru
     * @return średnia cena magazynu po przyjęciu towaru
     */
    public static INumber przeliczCenaMag(INumber CzenaOld, INumber StanOld, INumber CzenaNew, INumber Ilosc) {

        // Stock after the receipt; it is the divisor of the weighted average below.
        INumber StanNew = StanOld.add(Ilosc);
        INumber CenaMagaz;
        // With no positive stock before, or with stock brought to exactly zero, the old price
        // carries no weight and the incoming price is taken as is; the StanNew check also keeps
        // the division below off zero. Example: StanOld 0, Ilosc 5, CzenaNew 12 gives 12.
        if (StanOld.isNegative() || StanOld.isZero() || StanNew.isZero()) {
            CenaMagaz = TNumbersFactory.createNumber(CzenaNew);
        } else {
            // Weighted average of old and new value over the new stock, passing 4 to divideStd.
            // Example: CzenaOld 10, StanOld 5, CzenaNew 16, Ilosc 5 gives (50 + 80) / 10 = 13.
            CenaMagaz = CzenaOld.multiply(StanOld).add(CzenaNew.multiply(Ilosc)).divideStd(StanNew, 4);
        }

        return CenaMagaz;
    }

    // ---------------------------------------------------
    // izbiranje stanow za towar po magid
    // ----------------------------------------------------
    public static String selectByMagId() {
        return " SELECT * FROM IsTw WHERE MagId=:MagId";
    }

    public static UdrStruct readIsTwByMagId(Integer magId, ISqlDbResource dbres, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("MagId", magId));
        // Several rows can share a MagId (writeIsTwForMag inserts one per product), so which
        // single struct comes back is left to readStructOrNullWithRowConv.
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selectByMagId(), params, new TIsTwUdrRowConverter(), release);
    }

    /*csite stan towaru na sklepach*/
    public static String selectAllIsTw() {
        return "SELECT * FROM IsTw";
    }

    public static String selectNotSklepMagazynIsTw() {
        // Keeps only rows whose warehouse id does not appear in the Sklep table.
        return "SELECT * FROM IsTw WHERE MagId not In(Select MagId from Sklep)";
    }

    public static UdrClosableIterator readNotSklepIsTw(ISqlDbResource dbres, boolean release) throws ESqlDbException {

        ArrayList params = TSqlDbFactory.createEmptyParamList();
        // Uses TSqlDbFactory rather than the named factory; the query takes no parameters, so the
        // list stays empty.
        return TSqlDbFactory.readIteratorWithRowConv(dbres, selectNotSklepMagazynIsTw(), params, new TIsTwUdrRowConverter(), release);
    }

    public static UdrClosableIterator readAllIsTw(ISqlDbResource dbres, boolean release) throws ESqlDbException {

        ArrayList params = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readIteratorWithRowConv(dbres, selectAllIsTw(), params, new TIsTwUdrRowConverter(), release);
    }

    /**
     * Returns the first IsTw row for the product and warehouse, or null when there is none. Both
     * ids are unboxed to int for readProductIsTwByMagid, so a null id throws NullPointerException.
     */
    public static UdrStruct readIsTwByMagIdAndTowId(Integer MagId, Integer towId,
            ISqlDbResource dbres, boolean release) throws ESqlDbException {

        UdrClosableIterator istwIterator = null;
        UdrStruct istwUdr = null;
        try {

            // The product id goes first here, matching the parameter order of
            // readProductIsTwByMagid.
            istwIterator = readProductIsTwByMagid(towId, MagId, dbres, release);
            if (istwIterator.next()) {

                istwUdr = istwIterator.getCurrentValue();
                // Only the first row is used; the iterator is closed at once so the cursor is not
                // held.
                istwIterator.close();
            } else {

                if (istwIterator != null) {

                    istwIterator.close();
                }
                istwUdr = null;
            }
        } catch (UdrException ude) {
            // The iterator is closed before the error is wrapped. A failure inside
            // readProductIsTwByMagid itself is already an ESqlDbException and is not caught here.
            if (istwIterator != null) {
                istwIterator.close();
            }
            throw new ESqlDbException("Odczyt stanu towaru na magazynie", ude);
        }

        return istwUdr;
    }

    /**
     * Opens an iterator over the IsTw rows for one product and warehouse; the caller owns it and
     * must close it. Note the order: product id first, then warehouse id.
     */
    public static UdrClosableIterator readProductIsTwByMagid(int towid, int magId,
            ISqlDbResource dbres, boolean release) throws ESqlDbException {

        boolean opened = false;
        try {

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towid", towid));
            params.add(TSqlDbNamedFactory.createParam("magid", magId));

            // The read passes release on, so the resource is released together with the iterator;
            // the finally block releases it only when the query throws.
            UdrClosableIterator istwIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, "SELECT * FROM IsTw WHERE towid = :towid AND magid = :magid", params, new TIsTwUdrRowConverter(), release);
            opened = true;
            return istwIterator;
        } finally {

            // When release is true and the iterator was not opened, the resource is released here.
            if (release && !opened) {
                dbres.release();
            }
        }
    }

    /**
     * Returns StanMag of the first matching row, or TNumbersFactory.ZERO when the product has no
     * row in that warehouse.
     */
    public static INumber readProductStock(int towid, int magId,
            ISqlDbResource dbres, boolean release) throws ESqlDbException {

        UdrClosableIterator istwIterator = null;
        try {

            UdrStruct istwUdr;
            // The release flag goes through to readProductIsTwByMagid, which hands it on to the
            // iterator.
            istwIterator = readProductIsTwByMagid(towid, magId, dbres, release);
            if (istwIterator.next()) {

                istwUdr = istwIterator.getCurrentValue();
                // StanMag is taken before the finally block closes the iterator, which also runs
                // on this return path.
                INumber stockin = UdrGetter.getFieldAsNumber(istwUdr, "StanMag");
                return stockin;
            }
        } catch (UdrException ude) {
            throw new ESqlDbException("Odczyt stanu towaru na magazynie", ude);
        } finally {
            if (istwIterator != null) {
                istwIterator.close();
            }
        }

        return TNumbersFactory.ZERO;
    }

    /*wpisanie nowego towaru z magind i towid do bazy IsTw*/
    public static void writeIsTwForNewTowar(Integer Towid, ISqlDbResource dbres, boolean release) throws UdrException, ESqlDbException {

        UdrClosableIterator itMag = null;
        try {

            ArrayList param = TSqlDbNamedFactory.createEmptyParamList();

            // Warehouses are read with release false so the resource stays open for the inserts in
            // the loop; it is released once, in the finally block.
            itMag = TPcmMagazyn.readAllMagazyn(dbres, false);

            while (itMag.next()) {

                // A fresh list for each warehouse, so parameters from the previous row do not pile
                // up.
                param = TSqlDbNamedFactory.createEmptyParamList();

                param.add(TSqlDbNamedFactory.createParam("MagId", itMag.getCurrentValue().getFieldIntegerValue("MagId")));
                param.add(TSqlDbNamedFactory.createParam("TowId", Towid));
                param.add(TSqlDbNamedFactory.createParam("MagId1", itMag.getCurrentValue().getFieldIntegerValue("MagId")));
                // New rows start with zero stock, blocked quantity, price and limits, and a NULL
                // reservation.
                param.add(TSqlDbNamedFactory.createParam("StanMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("BlokadaMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("CenaMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("StanMin", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("StanMax", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createNullParam("RezerwacjaMag", ISqlDbStatementBaseParam.ParamType.NUMBER));

                // saveOrUpdateIsTw(true) yields the INSERT; each write passes false so the
                // resource stays open for the next row.
                TSqlDbNamedFactory.write(dbres, TPcmIstw.saveOrUpdateIsTw(true), param, "", false);
            }
        } finally {

            // The nested try makes the release run even when closing the iterator throws.
            try {
                if (itMag != null) {
                    itMag.close();
                }
            } finally {
                if (release) {
                    dbres.release();
                }
            }
        }
    }

    /*wpisanie do bazy IsTw nowego magazynu którego mag Id jest przyjmowane*/
    public static void writeIsTwForMag(Integer MagId, ISqlDbResource dbres, boolean release) throws UdrException, ESqlDbException {

        UdrClosableIterator itTowar = null;
        try {

            ArrayList param = TSqlDbNamedFactory.createEmptyParamList();

            // Same pattern as writeIsTwForNewTowar, but turned around: one zeroed row is inserted
            // for every product id, all under the given warehouse id.
            itTowar = TPcmTowar.readAllTowarId(dbres, false);

            while (itTowar.next()) {

                param = TSqlDbNamedFactory.createEmptyParamList();

                param.add(TSqlDbNamedFactory.createParam("MagId", MagId));
                param.add(TSqlDbNamedFactory.createParam("TowId", itTowar.getCurrentValue().getFieldIntegerValue("TowId")));
                param.add(TSqlDbNamedFactory.createParam("MagId1", MagId));
                param.add(TSqlDbNamedFactory.createParam("StanMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("BlokadaMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("CenaMag", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("StanMin", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createParam("StanMax", BigDecimal.ZERO));
                param.add(TSqlDbNamedFactory.createNullParam("RezerwacjaMag", ISqlDbStatementBaseParam.ParamType.NUMBER));

                TSqlDbNamedFactory.write(dbres, TPcmIstw.saveOrUpdateIsTw(true), param, "", false);
            }
        } finally {

            try {
                if (itTowar != null) {
                    itTowar.close();
                }
            } finally {
                if (release) {
                    dbres.release();
                }
            }
        }
    }

    /**
     * true returns the INSERT and false the UPDATE. The UPDATE finds the row by :MagId1 and :TowId
     * and sets MagId from :MagId, so callers pass the same id in both to leave the row in its
     * warehouse; the INSERT text does not reference MagId1.
     */
    private static String saveOrUpdateIsTw(boolean aupdate) {

        if (aupdate) {

            return "INSERT INTO IsTw(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax,RezerwacjaMag) Values(:TowId,:MagId,:StanMag,:BlokadaMag,:CenaMag,:StanMin,:StanMax,:RezerwacjaMag)";
        }
        return "UPDATE IsTw SET MagId=:MagId,StanMag=:StanMag,BlokadaMag=:BlokadaMag,CenaMag=:CenaMag,StanMin=:StanMin,StanMax=:StanMax,RezerwacjaMag=:RezerwacjaMag WHERE MagId=:MagId1 AND TowId=:TowId";
    }

    /*edycja stanow towaru na magazynie*/
    public static int writeIsTw(UdrStruct anodeIsTw, ISqlDbResource aDb, String aErrMsg, boolean arelease)
            throws UdrException, ESqlDbException {

        Integer intMagId = anodeIsTw.getFieldIntegerValue("MagId");
        Integer towId = anodeIsTw.getFieldIntegerValue("TowId");
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("MagId", intMagId));
        params.add(TSqlDbNamedFactory.createParam("MagId1", intMagId));
        params.add(TSqlDbNamedFactory.createParam("TowId", towId));
        // A missing or null StanMag is written as SQL NULL, as is RezerwacjaMag below; the other
        // missing values become zero.
        if (anodeIsTw.hasField("StanMag") && anodeIsTw.getFieldBigDecimalValue("StanMag") != null) {
            params.add(TSqlDbNamedFactory.createParam("StanMag", anodeIsTw.getFieldBigDecimalValue("StanMag")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("StanMag", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (anodeIsTw.hasField("BlokadaMag") && anodeIsTw.getFieldBigDecimalValue("BlokadaMag") != null) {
            params.add(TSqlDbNamedFactory.createParam("BlokadaMag", anodeIsTw.getFieldBigDecimalValue("BlokadaMag")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("BlokadaMag", BigDecimal.ZERO));
        }
        if (anodeIsTw.hasField("CenaMag") && anodeIsTw.getFieldBigDecimalValue("CenaMag") != null) {
            params.add(TSqlDbNamedFactory.createParam("CenaMag", anodeIsTw.getFieldBigDecimalValue("CenaMag")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("CenaMag", BigDecimal.ZERO));
        }
        if (anodeIsTw.hasField("StanMin") && anodeIsTw.getFieldBigDecimalValue("StanMin") != null) {
            params.add(TSqlDbNamedFactory.createParam("StanMin", anodeIsTw.getFieldBigDecimalValue("StanMin")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("StanMin", BigDecimal.ZERO));
        }
        if (anodeIsTw.hasField("StanMax") && anodeIsTw.getFieldBigDecimalValue("StanMax") != null) {
            params.add(TSqlDbNamedFactory.createParam("StanMax", anodeIsTw.getFieldBigDecimalValue("StanMax")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("StanMax", BigDecimal.ZERO));
        }
        if (anodeIsTw.hasField("RezerwacjaMag") && anodeIsTw.getFieldBigDecimalValue("RezerwacjaMag") != null) {
            params.add(TSqlDbNamedFactory.createParam("RezerwacjaMag", anodeIsTw.getFieldBigDecimalValue("RezerwacjaMag")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("RezerwacjaMag", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        
        String Query = "SELECT Count(*) AS Count FROM IsTw WHERE TowId=:TowId AND MagId=:MagId";
        ArrayList Param = TSqlDbNamedFactory.createEmptyParamList();
        Param.add(TSqlDbNamedFactory.createParam("TowId", towId));
        Param.add(TSqlDbNamedFactory.createParam("MagId", intMagId));
        // The count is read with release false and no row converter, so the resource stays open
        // for the write that follows.
        UdrStruct countUdr = TSqlDbNamedFactory.readStructWithRowConv(aDb, Query, Param, null, "", false);
        int count = countUdr.getFieldIntegerValue("Count");

        // No existing row means INSERT, which passes aErrMsg; otherwise UPDATE with an empty
        // message. Either way the write's integer result is returned, and arelease applies to that
        // write.
        if (count == 0) {

            return TSqlDbNamedFactory.write(aDb, saveOrUpdateIsTw(true), params, aErrMsg, arelease);

        } else {

            return TSqlDbNamedFactory.write(aDb, saveOrUpdateIsTw(false), params, "", arelease);
        }
    }

    /**
     * Maps IsTw query rows to a fixed eight-field layout used by every read in this class.
     */
    private static class TIsTwUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColMap) {

            // The incoming map is not consulted; positions 0 to 7 are fixed, and convertRow must
            // fill the same slots in the same order.
            UdrRowConverter.UdrColumnMap aNewColMap = UdrFactory.createColumnMap();
            aNewColMap.put("TowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            aNewColMap.put("MagId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            aNewColMap.put("StanMag", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            aNewColMap.put("BlokadaMag", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            aNewColMap.put("CenaMag", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            aNewColMap.put("StanMin", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
            aNewColMap.put("StanMax", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
            aNewColMap.put("RezerwacjaMag", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
            return aNewColMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aColMap, Object[] aRecord) throws UdrException {

            Object[] aNewRecord = new Object[8];
            // Each source column is found by name through aColMap and stored at the index
            // convertColumnMap gave that field. The ids go through getKeyIdAsInt; the numeric
            // columns are cast to BigDecimal, which throws ClassCastException if the driver
            // returns another type.
            aNewRecord[0] = UdrFactory.getKeyIdAsInt(aRecord[aColMap.get("TowId").getColumnNumber()]);
            aNewRecord[1] = UdrFactory.getKeyIdAsInt(aRecord[aColMap.get("MagId").getColumnNumber()]);
            aNewRecord[2] = (BigDecimal) aRecord[aColMap.get("StanMag").getColumnNumber()];
            aNewRecord[3] = (BigDecimal) aRecord[aColMap.get("BlokadaMag").getColumnNumber()];
            aNewRecord[4] = (BigDecimal) aRecord[aColMap.get("CenaMag").getColumnNumber()];
            aNewRecord[5] = (BigDecimal) aRecord[aColMap.get("StanMin").getColumnNumber()];
            aNewRecord[6] = (BigDecimal) aRecord[aColMap.get("StanMax").getColumnNumber()];
            aNewRecord[7] = (BigDecimal) aRecord[aColMap.get("RezerwacjaMag").getColumnNumber()];
            return aNewRecord;
        }
    }
}
