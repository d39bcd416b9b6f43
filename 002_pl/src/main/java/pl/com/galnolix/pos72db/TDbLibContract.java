/*
 * Reads and writes price contracts and their product lines in the Contract and ContractProducts
 * tables, using named-parameter SQL assembled from string fragments and run through
 * TSqlDbNamedFactory. Writing happens in two steps: writeContract inserts or updates the header,
 * and on update deletes the old product rows; the caller then adds each product with
 * writeContractItem, releasing the resource with the last one. Reading joins Contract with
 * ContractProducts. A vertical converter folds all joined rows of one contract into a single
 * 14-field struct with a nested Products table, while row converters map either per-product rows
 * or the id/ExternalId lookup. A boolean mode flag, and clientMode on write, decides whether
 * PercentDiscount takes part in the SQL and in results.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 Kontrakty cenowe
 */
public class TDbLibContract {

    public static final int tconDefinicjaCen = 0; // lista cen
    public static final int tconDefinicjaRabatuProc = 1; // rabat %

    /* ZAPYTANIA SQL */
    private static String insertQuery
            = "INSERT INTO Contract (CustomerId, Name,IsActive,ContractType,"
            + "ContractStart,ContractEnd,Priority,Desc1,Desc2,Desc3,Desc4,ExternalId,LastUpdate,Creation) "
            + "VALUES (:CustomerId, :Name,:IsActive,:ContractType,:ContractStart,:ContractEnd,"
            + ":Priority,:Desc1,:Desc2,:Desc3,:Desc4,:ExternalId,getDate(),getDate()) ";

    /**
     * Rewrites every header column except CustomerId, which keeps its inserted value. LastUpdate
     * comes from the server's getDate(), and Creation is left untouched.
     */
    private static String updateQuery
            = "UPDATE Contract SET Name =:Name,IsActive=:IsActive,ContractType=:ContractType,"
            + "ContractStart=:ContractStart,ContractEnd=:ContractEnd ,Priority=:Priority,"
            + "Desc1=:Desc1,Desc2=:Desc2,Desc3=:Desc3,Desc4=:Desc4,ExternalId=:ExternalId, LastUpdate= getDate() "
            + "WHERE ContractId=:ContractId";
    /**
     * Removes all product rows of one contract, so an update can re-add the full product list
     * through writeContractItem.
     */
    private static String deleteFromContractProducts
            = "DELETE FROM ContractProducts WHERE ContractId=:ContractId";

    /**
     * The PercentDiscount column and its :PercentDiscount placeholder are added at matching
     * positions only when modeN is true. For example, modeN=false gives columns
     * (ContractId,ProductId,Price ,LastUpdate ,Creation). The caller must bind a PercentDiscount
     * parameter exactly when it passes true.
     */
    private static String insertItemQuery(boolean modeN) {
        String insertColumn = "";
        String valueColumn = "";
        if (modeN) {
            insertColumn += " ,PercentDiscount ";
            valueColumn += " ,:PercentDiscount ";
        }

        String insItem
                = "INSERT INTO ContractProducts (ContractId,ProductId,Price " + insertColumn
                + " ,LastUpdate ,Creation) "
                + "VALUES (:ContractId,:ProductId,:Price" + valueColumn
                + ",getDate(),getDate())";

        return insItem;
    }

    /**
     * Because of the LEFT JOIN, a contract with no products still yields one row, with null
     * ProductId and Price. Callers append WHERE or ORDER BY text, which the trailing space after
     * the join condition keeps separated.
     */
    private static String selectContractMainQuery(boolean modeN) {
        String percentColumn = "";
        if (modeN) {
            percentColumn = ",ContractProducts.PercentDiscount ";
        }
        String sel_o
                = "SELECT Contract.* , ContractProducts.ProductId, ContractProducts.Price "
                + percentColumn + "FROM Contract "
                + "LEFT JOIN ContractProducts ON (ContractProducts.ContractId=Contract.ContractId) ";
        return sel_o;
    }

    /**
     * Limits the joined rows to one contract, so every row the converter groups belongs to the
     * same ContractId.
     */
    private static String selectContractByContractIdQuery(boolean modeN) {
        String sql_a = selectContractMainQuery(modeN)
                + " WHERE  Contract.ContractId = :ContractId ";
        return sql_a;
    }

    /**
     * Always selects PercentDiscount. Only active contracts whose date range covers the day are
     * returned, bounds inclusive: callers bind the same value to :dzien1 and :dzien2, so a
     * contract running from day 1 to day 31 matches on day 1, on day 31 and on any day between.
     * The clause ends without a trailing AND, so callers can append " AND ..." or ORDER BY.
     */
    private static String selectContractByDateAndCustomerQuery() {
        String sql_a = selectContractMainQuery(true)
                + " WHERE  Contract.IsActive=1 AND "
                + "Contract.ContractStart<= :dzien1 AND "
                + "Contract.ContractEnd >= :dzien2 AND "
                + "CustomerId=:CustomerId  ";
        return sql_a;
    }

    /**
     * No join here: one plain Contract row per match, used only for the id lookup in
     * readContractIdByExternalId.
     */
    private static String selectFromContractByExternalId() {
        String sql_a = "SELECT * FROM Contract "
                + " WHERE externalId=:externalId ";
        return sql_a;
    }

    /**
     * The reader splits consecutive SQL rows into groups with isNewRow and hands each group to
     * convertRowList, which yields one contract struct. This works only if the rows of a contract
     * are adjacent. The callers ensure that by filtering on one ContractId or by ordering on
     * ContractId.
     */
    private static class TContractVerticalConverter implements UdrVerticalConverter {

        IUdrIdFactory udrIdFactory;

        TContractVerticalConverter(IUdrIdFactory aUdrIdFactory) {
            udrIdFactory = aUdrIdFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColumnMap) {
            // Fields 0 to 12 are header columns and field 13 is the nested Products table. These
            // positions must stay in step with the indexes filled in convertRowList.
            UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("ContractId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            map.put("CustomerId", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            map.put("Name", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
            map.put("IsActive", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            map.put("ContractType", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            map.put("ContractStart", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            map.put("ContractEnd", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            map.put("Priority", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
            map.put("Desc1", TSqlDbNamedFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            map.put("Desc2", TSqlDbNamedFactory.createColumnMapItem(9, UdrStruct.FieldType.STRING));
            map.put("Desc3", TSqlDbNamedFactory.createColumnMapItem(10, UdrStruct.FieldType.STRING));
            map.put("Desc4", TSqlDbNamedFactory.createColumnMapItem(11, UdrStruct.FieldType.STRING));
            map.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(12, UdrStruct.FieldType.STRING));
            map.put("Products", TSqlDbNamedFactory.createColumnMapItem(13, UdrStruct.FieldType.TABLE));
            return map;
        }

        @Override
        /**
         * Konwertuje wiersze dla pojedynczego kontraktu do struktury jako
         * dokumentu.
         */
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> list) throws UdrException {

            // Header fields come from the first row of the group only, since every joined row of
            // one contract repeats the same Contract columns.
            Object[] row = new Object[14]; // dokument

            // Ids are parsed from their string form through TNumbersFactory, so the numeric type
            // the driver returns for the column does not matter.
            row[0] = udrIdFactory.createFromInt((TNumbersFactory.createNumber(list.get(0)[columnMap.get("ContractId").getColumnNumber()].toString()).asInt()));

            row[1] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(list.get(0)[columnMap.get("CustomerId").getColumnNumber()].toString()).asInt());

            // A null Name becomes an empty string. Desc1 to Desc4 and ExternalId below follow the
            // same rule.
            row[2] = list.get(0)[columnMap.get("Name").getColumnNumber()] != null ? list.get(0)[columnMap.get("Name").getColumnNumber()].toString() : "";

            // IsActive is stored as a number: 1 gives true and any other value gives false. For
            // example, 0 or 2 both read as false.
            row[3] = new Boolean(TNumbersFactory.createNumber(list.get(0)[columnMap.get("isActive").getColumnNumber()].toString()).asInt() == 1);

            row[4] = TNumbersFactory.createNumber(list.get(0)[columnMap.get("ContractType").getColumnNumber()].toString()).asInt();

            // A plain cast: the driver value must be a java.sql.Date or null, otherwise a
            // ClassCastException is thrown.
            row[5] = (Date) list.get(0)[columnMap.get("ContractStart").getColumnNumber()];
            row[6] = (Date) list.get(0)[columnMap.get("ContractEnd").getColumnNumber()];
            row[7] = TNumbersFactory.createNumber(list.get(0)[columnMap.get("Priority").getColumnNumber()].toString()).asInt();

            row[8] = list.get(0)[columnMap.get("Desc1").getColumnNumber()] != null ? list.get(0)[columnMap.get("Desc1").getColumnNumber()].toString() : "";
            row[9] = list.get(0)[columnMap.get("Desc2").getColumnNumber()] != null ? list.get(0)[columnMap.get("Desc2").getColumnNumber()].toString() : "";
            row[10] = list.get(0)[columnMap.get("Desc3").getColumnNumber()] != null ? list.get(0)[columnMap.get("Desc3").getColumnNumber()].toString() : "";
            row[11] = list.get(0)[columnMap.get("Desc4").getColumnNumber()] != null ? list.get(0)[columnMap.get("Desc4").getColumnNumber()].toString() : "";
            row[12] = list.get(0)[columnMap.get("ExternalId").getColumnNumber()] != null ? list.get(0)[columnMap.get("ExternalId").getColumnNumber()].toString() : "";

            TBaseUdrTable products = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Every row of the group is visited, including the first, because each joined row
            // carries one product.
            for (int i = 0; i < list.size(); i++) {

                TBasicUdrStruct productStruct = new TBasicUdrStruct();
                Object intId1 = list.get(i)[columnMap.get("ProductId").getColumnNumber()];
                // A null ProductId is the single row of a contract without products under the LEFT
                // JOIN. It adds nothing, so that contract ends up with an empty Products table.
                if (intId1 != null) {
                    productStruct.addIdentifierValue("ProductId", udrIdFactory.createFromInt(TNumbersFactory.createNumber(intId1.toString()).asInt()));
                    
                    productStruct.addBigDecimalValue(
                            "Price",
                            TNumbersFactory.createNumber(list.get(i)[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal()
                    );
                    
                    // A null discount is stored as zero, so every product struct carries a
                    // PercentDiscount field.
                    if (list.get(i)[columnMap.get("PercentDiscount").getColumnNumber()] != null) {
                        productStruct.addBigDecimalValue(
                                "PercentDiscount",
                                TNumbersFactory.createNumber(list.get(i)[columnMap.get("PercentDiscount").getColumnNumber()].toString()).asBigDecimal()
                        );
                    }
                    else{
                        productStruct.addBigDecimalValue(
                                "PercentDiscount",
                                TNumbersFactory.ZERO.asBigDecimal()
                        );
                    }
                    // Dodaj element do tabeli
                    products.addElement(productStruct);
                }

            }

            row[13] = products;

            return row;
        }

        @Override
        /**
         * Metoda porównuje wartość klucza ContractId dla bieżącego i
         * poprzedniego wiersza. Jeśli się nie zgadzają zwracane jest "true".
         */
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] colNumCurrent, Object[] colNumPrevious) {

            // element mapy zawierający numer kolumny SQL
            UdrRowConverter.UdrColumnMapItem sqlColumnMapItemNew;
            sqlColumnMapItemNew = columnMap.get("ContractId");

            // Keys are compared as ints. For example, with previous 5 and current 5 the row joins
            // the current contract, while current 6 starts a new one.
            if (UdrFactory.getKeyIdAsInt(colNumCurrent[sqlColumnMapItemNew.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(colNumPrevious[sqlColumnMapItemNew.getColumnNumber()])) {
                return true;
            }

            return false;
        }

    }

    /*
     * Klasa realizująca konwersję wiersza w czasie odczytu produktów kontraktu
     * (przez iterator).
     */
    private static class TProductContractRowConverter implements UdrRowConverter {

        IUdrIdFactory udrIdFactory;
        /**
         * Decides whether PercentDiscount is mapped and emitted. It must agree with whether the
         * SQL selects that column.
         */
        boolean putPercentDiscount;

        /**
         * readContractProductList passes true, matching its query, which always selects
         * PercentDiscount.
         */
        TProductContractRowConverter(IUdrIdFactory aUdrIdFactory, boolean modeN) {
            udrIdFactory = aUdrIdFactory;
            putPercentDiscount = modeN;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap) {
            UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("ContractId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            map.put("Price", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            if (putPercentDiscount) {
                map.put("PercentDiscount", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            }
            return map;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] colNumSet) throws UdrException {

            // Index 3 exists only in the discount mode, so the layout is three or four fields to
            // match convertColumnMap.
            Object[] row = putPercentDiscount ? new Object[4] : new Object[3];

            // No null check on ProductId here; readContractProductList's query filters out rows
            // whose ProductId is null.
            row[0] = udrIdFactory.createFromInt((TNumbersFactory.createNumber(colNumSet[columnMap.get("ContractId").getColumnNumber()].toString()).asInt()));
            row[1] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(colNumSet[columnMap.get("ProductId").getColumnNumber()].toString()).asInt());
            row[2] = TNumbersFactory.createNumber(colNumSet[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
            if (putPercentDiscount) {
                if (colNumSet[columnMap.get("PercentDiscount").getColumnNumber()] != null) {
                    row[3] = TNumbersFactory.createNumber(colNumSet[columnMap.get("PercentDiscount").getColumnNumber()].toString()).asBigDecimal();
                } else {
                    // A missing discount becomes zero, the same rule as in the vertical converter.
                    row[3] = TNumbersFactory.ZERO.asBigDecimal();
                }
            }

            return row;
        }
    }

    /*
     * Konwersja wiersza tabeli Contract do struktury z identyfikatorem
     * kontraktu (DocId), ExternalId i IsActive.
     */
    private static class TContractIdRowConverter implements UdrRowConverter {

        IUdrIdFactory udrIdFactory;

        TContractIdRowConverter(IUdrIdFactory aUdrIdFactory) {
            udrIdFactory = aUdrIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap) {
            UdrColumnMap map = UdrFactory.createColumnMap();
            // The contract id is exposed as DocId, and readContractIdByExternalId reads it back
            // under that name.
            map.put("DocId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            map.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            map.put("IsActive", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            return map;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] colNumSet) throws UdrException {

            Object[] row = new Object[3];

            row[0] = udrIdFactory.createFromInt((TNumbersFactory.createNumber(colNumSet[columnMap.get("ContractId").getColumnNumber()].toString()).asInt()));
            // A null ExternalId becomes an empty string.
            row[1] = colNumSet[columnMap.get("ExternalId").getColumnNumber()] != null ? colNumSet[columnMap.get("ExternalId").getColumnNumber()].toString() : "";
            // IsActive is kept as an int here, not turned into a boolean as in the vertical
            // converter.
            row[2] = TNumbersFactory.createNumber(colNumSet[columnMap.get("isActive").getColumnNumber()].toString()).asInt();
            return row;
        }
    }

    /*
     * END: TContractIdRowConverter
     */
    /*
     ********************************************************
     *        Publiczne metody zapisu danych do bazy
     *******************************************************
     */

    public static UdrStruct writeContract(ISqlDbResource dbRes, IUdrIdFactory udrIdFactory, UdrStruct msg, String errMsg) throws Exception {

        // dbRes is released in finally, on success or failure. The nested ExternalId lookup is
        // told not to release it, so the resource stays usable for the writes below.
        try {

            // Insert is the default; it switches to update once an existing contract id is known.
            boolean isInsert = true;


            TBasicUdrStruct resMsg = new TBasicUdrStruct(); // struktura przekazywana

            // wypZap holds the parameters for the insert or update. idParam holds only ContractId,
            // for the product-row delete that binds nothing else.
            ArrayList wypZap = new ArrayList();
            ArrayList idParam = new ArrayList();

            // This is the update path, taken when the message has a ContractId field whose value
            // is neither null nor a null identifier.
            if (msg.hasField("ContractId") && msg.getFieldIdentifierValue("ContractId") != null && !msg.getFieldIdentifierValue("ContractId").isNull()) //aktualizacja
            {
                wypZap.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(msg.getFieldIdentifierValue("ContractId"))));
                idParam.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(msg.getFieldIdentifierValue("ContractId"))));
                isInsert = false;
            } else if (msg.hasField("ExternalId") && msg.getFieldStringValue("ExternalId") != null) {
                // Without an id, an existing contract with the same ExternalId is looked up. For
                // example, a message with ExternalId "K1" and no ContractId updates the contract
                // stored under "K1" if one exists, and otherwise is inserted as a new row.
                UdrIdentifier contractId = readContractIdByExternalId(dbRes, msg.getFieldStringValue("ExternalId"), udrIdFactory, false);
                if (contractId != null && !contractId.isNull()) {
                    wypZap.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contractId)));
                    idParam.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contractId)));

                    isInsert = false;
                    // resMsg gets the id that was found, so the returned struct carries ContractId
                    // even though the message had none. On the direct ContractId path resMsg stays
                    // empty, since msg already holds the id.
                    resMsg = new TBasicUdrStruct();
                    resMsg.addIdentifierValue("ContractId", contractId);
                }
            }

            // These header parameters are bound for both statements. CustomerId is referenced only
            // by the insert SQL.
            wypZap.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(msg.getFieldIdentifierValue("CustomerId"))));
            wypZap.add(TSqlDbNamedFactory.createParam("Name", msg.getFieldStringValue("Name")));
            // Stored as 1 or 0, which the readers turn back into true when the value equals 1.
            wypZap.add(TSqlDbNamedFactory.createParam("IsActive", msg.getFieldBooleanValue("IsActive") ? 1 : 0));
            wypZap.add(TSqlDbNamedFactory.createParam("ContractType", msg.getFieldIntegerValue("ContractType")));
            wypZap.add(TSqlDbNamedFactory.createParam("ContractStart", msg.getFieldDateValue("ContractStart")));
            wypZap.add(TSqlDbNamedFactory.createParam("ContractEnd", msg.getFieldDateValue("ContractEnd")));
            wypZap.add(TSqlDbNamedFactory.createParam("Priority", msg.getFieldIntegerValue("Priority")));
            wypZap.add(TSqlDbNamedFactory.createParam("Desc1", msg.getFieldStringValue("Desc1")));
            wypZap.add(TSqlDbNamedFactory.createParam("Desc2", msg.getFieldStringValue("Desc2")));
            wypZap.add(TSqlDbNamedFactory.createParam("Desc3", msg.getFieldStringValue("Desc3")));
            wypZap.add(TSqlDbNamedFactory.createParam("Desc4", msg.getFieldStringValue("Desc4")));
            wypZap.add(TSqlDbNamedFactory.createParam("ExternalId", msg.getFieldStringValue("ExternalId")));

            //Rozpoznaj czy ma uaktualnic czy dodać kontrakt do bazy
            if (isInsert) {
                //Zapisz do Contract
                int docId = TSqlDbNamedFactory.write(dbRes, insertQuery, wypZap, errMsg, false);

                // The int result of the insert write is used as the new ContractId and placed in a
                // fresh struct.
                TBasicUdrStruct resMsg2 = new TBasicUdrStruct();
                resMsg2.addIdentifierValue("ContractId", udrIdFactory.createFromInt(docId));

                // The result is the new id combined with the message. The caller passes that
                // ContractId to writeContractItem for each product.
                return UdrFactory.combineUdrStruct(resMsg2, msg);
            } else {
                // The header is updated first, then all of the contract's old product rows are
                // deleted, so the caller must re-add every product afterwards. The delete gets
                // idParam because its SQL binds only :ContractId.
                TSqlDbNamedFactory.write(dbRes, updateQuery, wypZap, "", false);
                TSqlDbNamedFactory.write(dbRes, deleteFromContractProducts, idParam, "", false);
                return UdrFactory.combineUdrStruct(resMsg, msg);
            }

        } finally {
            dbRes.release();
        }
    }

    /**
     * Inserts one product line for a contract, once per item after writeContract. dbRes is
     * released only when lastTransaction is true, so callers keep one resource across items and
     * pass true with the final one. A failure on an earlier item does not release it.
     */
    public static void writeContractItem(ISqlDbResource dbRes, IUdrIdFactory udrIdFactory, UdrIdentifier docId, UdrStruct docItem, int clientMode, boolean lastTransaction) throws Exception {
        try {

            ArrayList paramList = new ArrayList();
            paramList.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(docId)));
            paramList.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(docItem.getFieldIdentifierValue("ProductId"))));

            paramList.add(TSqlDbNamedFactory.createParam("Price", docItem.getFieldBigDecimalValue("Price")));

            // When clientMode is 27 or more, PercentDiscount is added. The same test picks the
            // SQL, so the placeholder and the parameter always come together. For example,
            // clientMode 26 binds three parameters and 27 binds four.
            if (clientMode >= 27) {
                paramList.add(TSqlDbNamedFactory.createParam("PercentDiscount", docItem.getFieldBigDecimalValue("PercentDiscount")));
            }

            TSqlDbNamedFactory.write(dbRes, insertItemQuery(clientMode >= 27), paramList, "", false);

        } finally {
            if (lastTransaction) {
                dbRes.release();
            }
        }
    }

    /*
     ********************************************************
     *        Publiczne metody odczytu danych z bazy
     *******************************************************
     */
    public static UdrStruct readContract(ISqlDbResource dbRes, IUdrIdFactory udrIdFactory, UdrIdentifier docId, boolean closeConn) throws Exception {

        // Reads one contract with its products folded into the Products table. closeConn is passed
        // through and decides whether the resource is released.
        ArrayList paramList = new ArrayList();
        paramList.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(docId)));
        return TSqlDbNamedFactory.readStructWithVertConv(
                dbRes, selectContractByContractIdQuery(true), paramList,
                new TContractVerticalConverter(udrIdFactory),
                "Błąd podczas odczytu kontraktów ",
                closeConn
        );

    }

    /**
     * Returns all contracts. Ordering by ContractId keeps each contract's rows adjacent, which the
     * isNewRow grouping needs. isDbResRelease is passed through.
     */
    public static UdrClosableIterator readContractList(ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean isDbResRelease) throws Exception {
        ArrayList paramList = new ArrayList();
        return TSqlDbNamedFactory.readIteratorWithVertConv(
                dbRes,
                selectContractMainQuery(true) + " ORDER BY Contract.ContractId",
                paramList,
                new TContractVerticalConverter(idFactory),
                isDbResRelease
        );
    }

    /**
     * Returns the customer's active contracts valid on the given day, one struct per contract with
     * its products.
     */
    public static UdrClosableIterator readContractList(ISqlDbResource dbRes, IUdrIdFactory idFactory, UdrIdentifier customerId, IDateTime aDateTime, boolean isDbResRelease) throws Exception {
        //Wyczyść czas z daty
        IDateTime dateTime = aDateTime;
        // dateTime is the same object as aDateTime, so the caller's value is changed too. With the
        // time at midnight, a contract whose ContractStart is that day still matches when the call
        // is made later in the day.
        dateTime.setTime(0, 0, 0);
        //
        ArrayList paramList = new ArrayList();
        paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
        // The same day is bound to both placeholders, so the query checks that the day lies within
        // the contract range.
        paramList.add(TSqlDbNamedFactory.createParam("dzien1", dateTime));
        paramList.add(TSqlDbNamedFactory.createParam("dzien2", dateTime));
        return TSqlDbNamedFactory.readIteratorWithVertConv(
                dbRes,
                selectContractByDateAndCustomerQuery() + " ORDER BY Contract.ContractId",
                paramList,
                new TContractVerticalConverter(idFactory),
                isDbResRelease
        );
    }

    /**
     * As in readContractList, the time part is cleared here in place, so only the day is
     * compared.
     */
    public static UdrClosableIterator readContractProductList(ISqlDbResource dbRes, IUdrIdFactory idFactory, UdrIdentifier customerId, IDateTime aDateTime, boolean isDbResRelease) throws Exception {
        aDateTime.setTime(0, 0, 0);
        ArrayList paramList = new ArrayList();

        // Same filter parameters as the per-contract list: customer, then the same day for both
        // range bounds.
        paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
        paramList.add(TSqlDbNamedFactory.createParam("dzien1", aDateTime));
        paramList.add(TSqlDbNamedFactory.createParam("dzien2", aDateTime));

        // Returns one row per joined product row, not per contract. A contract without products
        // gives a null ProductId row, which is left out.
        return TSqlDbNamedFactory.readIteratorWithRowConv(
                dbRes,
                selectContractByDateAndCustomerQuery() + " AND ContractProducts.ProductId IS NOT NULL ",
                paramList,
                new TProductContractRowConverter(idFactory, true),
                isDbResRelease
        );
    }

    /*
     ********************************************************
     *        Wewnetrzne metody (niepubliczne)
     *******************************************************
     */

    /**
     * Zwraca identyfikator kontraktu o podanym ExternalId lub null, gdy taki
     * kontrakt nie istnieje.
     */
    static UdrIdentifier readContractIdByExternalId(ISqlDbResource dbRes, String externalId, IUdrIdFactory udrIdFactory, boolean closeConn) throws ESqlDbException, UdrException {
        // The read itself is given false, so only this method decides release, through closeConn
        // in finally. writeContract passes false to keep the resource for its later writes.
        try {

            ArrayList paramList = new ArrayList();
            paramList.add(TSqlDbNamedFactory.createParam("externalId", externalId));

            UdrStruct msgStru = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    dbRes,
                    selectFromContractByExternalId(),
                    paramList,
                    new TContractIdRowConverter(udrIdFactory),
                    false
            );

            // A null result means no contract has this ExternalId; writeContract then inserts a
            // new one.
            if (msgStru == null) {
                return null;
            }
            // Read under DocId, the name TContractIdRowConverter gives the contract id.
            return msgStru.getFieldIdentifierValue("DocId");

        } finally {
            if (closeConn) {
                dbRes.release();
            }
        }
    }
}
