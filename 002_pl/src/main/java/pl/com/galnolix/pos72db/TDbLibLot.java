/*
 * Reads and writes product lot data in the LotStore, LotClear, LotStoreParam and Receipt tables
 * through named-parameter SQL run by TSqlDbNamedFactory. Readers build a query string, bind
 * parameters, walk a UdrClosableIterator and wrap the rows as UdrStruct, UdrTable or HashMap
 * results; the nested converters turn raw column values into identifier, number, date and string
 * fields. The two vertical converters group consecutive rows by ProductId into one struct holding
 * a "Lots" table. Writers go through Pos72LotStore, Pos72LotClear and Pos72LotStoreParam. Most
 * methods release the passed resource in their finally block only when releaseResource is true, so
 * callers passing false keep ownership of the connection.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Only static members; apart from locStoreId, every method depends only on its arguments and on
 * the database reached through the passed resource.
 */
public class TDbLibLot
{
    /**
     * Process-wide value, null until setStoreId is called; no method of this class reads it except
     * getLocStoreId, and access is not synchronised.
     */
    private static UdrIdentifier locStoreId = null;
    // ................................................................................

    public static UdrTable readLotsInfoByReceiptItemId(UdrIdentifier receiptItemId, IUdrIdFactory locIdFactory, ISqlDbResource resource, boolean needDescriptions,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Returns every LotClear row whose ReceiptItemId equals the given item number, each
        // enriched with lot fields from LotStore and shaped by TLotInfoRowConverter. The table is
        // empty when no row matches. The iterator is declared outside the try so the finally block
        // can close it whether or not reading succeeded.
        UdrClosableIterator iterator = null;
        String descriptions = "";
        // With needDescriptions each of the four correlated subqueries pulls ParamValue for one
        // paramtype of the same lot into Description1 to Description4; the leading comma is needed
        // because this text is spliced straight after the select list.
        if (needDescriptions) {
            descriptions = ",(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 101) as Description1, "
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 102) as Description2, "
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 103) as Description3, " 
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 104) as Description4  ";
        }
        // The left join keeps clearing rows whose LotId has no LotStore row; their ls columns then
        // arrive as null. ExternalId is aliased to LotExternalId because that is the name
        // TLotInfoRowConverter looks up.
        String sql = "select lc.*, ls.LotNr, ls.ProductionNr, ls.ProductionDate, ls.ExpireDate,ls.PurchasePrice,ls.ExternalId as LotExternalId " + descriptions + " from LotClear lc left join LotStore ls on (lc.LotId = ls.LotId) " +
                " where lc.ReceiptItemId = :ReceiptItemId";
        try {
            ArrayList paramList = new ArrayList<>();
            // Only the single int taken from receiptItemId is bound, and the WHERE clause tests
            // lc.ReceiptItemId alone, so PosId and ReceiptId play no part in the match.
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptItemId", locIdFactory.getIntFromId(receiptItemId)));
            
            UdrRowConverter rowConv = new TLotInfoRowConverter(locIdFactory);
            
            // The last argument is false here, so the iterator does not take the resource with it;
            // releasing stays with the releaseResource flag in the finally block.
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, rowConv, false);
            TBaseUdrTable lotTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Rows are appended in the order the database returns them; the SQL has no ORDER BY.
            while (iterator.next()) {
                lotTable.addElement(iterator.getCurrentValue());
            }
            return lotTable;
        }
        finally {
            // The null check on resource lets a caller pass releaseResource=true with no resource
            // without a NullPointerException here.
            if (releaseResource && resource != null) {
                resource.release();
            }
            if(iterator != null) {
                iterator.close();
            }
        }
    }
    // ................................................................................    
    public static UdrStruct readLotsProfile(int lotId, IUdrIdFactory locIdFactory, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException
    {
        // The int argument is bound as dlotProfileId and compared with
        // LotControlProfile.lotProfileId, so callers must pass a profile id even though the
        // parameter is named lotId.
        String sql = " Select * from LotControlProfile where lotProfileId =:dlotProfileId";
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dlotProfileId", lotId));

            UdrRowConverter rowConv = null;
            // No row converter is given, so the row comes back with the column names and types the
            // library produces by default; whatever readStructOrNullWithRowConv yields for zero
            // rows is returned unchanged.
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, rowConv, false);
        }
        finally {
            // Unlike readLotsInfoByReceiptItemId there is no null check, so releaseResource=true
            // with a null resource throws here.
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
        // ................................................................................
    public static UdrStruct readLots(UdrIdentifier productId, IUdrIdFactory locIdFactory, ISqlDbResource resource, INumber purchasePrice, boolean needDescription,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Returns one struct whose "Lots" table lists the product's usable lots, oldest Date
        // first, built by TLotTabUdrVerticalConverter. A lot counts only when Remaining-Reserved
        // is above zero and Status is not 0; for example Remaining 10 and Reserved 3 gives
        // RemainingQuantity 7, while Remaining 5 and Reserved 5 is left out.
        UdrStruct result = null;
        String descriptions = "";
        // RemainingQuantity is the free amount Remaining minus Reserved; the vertical converter
        // reads this alias to fill AvailableQuantity.
        String descriptions_select = "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity ";

        if (needDescription) {
            descriptions = ",(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 101) as Description1, "
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 102) as Description2, "
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 103) as Description3, " 
                    + "(select ParamValue from LotStoreParam lsp where ls.lotid = lsp.lotid and lsp.paramtype = 104) as Description4  ";
        }
        // The leading space on " from" matters because the descriptions fragment may be empty and
        // the select text is concatenated directly.
        String sql = descriptions_select + descriptions + " from LotStore LS "
                + " where ProductId=:ProductId and (Remaining-Reserved)>0  and LS.Status<>0 ";
        // The PurchasePrice condition and its bound parameter are both gated on purchasePrice !=
        // null; the two checks must stay in step or the statement would have an unbound
        // placeholder or a spare parameter.
        if (purchasePrice != null) {
            sql = sql + " AND  PurchasePrice = :PurchasePrice ";
        }
        // ORDER BY is appended last because the optional price filter must land inside the WHERE
        // clause before it.
        sql = sql + " order by Date";
        try {
            // The list starts with the ProductId parameter already converted to an int through
            // locIdFactory.
            ArrayList paramList = TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, locIdFactory);
            if (purchasePrice != null) {
                paramList.add(TSqlDbNamedFactory.createParam("PurchasePrice", purchasePrice));
            }
            // The vertical converter starts a new output struct whenever ProductId changes between
            // consecutive rows; since the WHERE clause fixes a single ProductId, all matching lots
            // fall into the first struct.
            UdrVerticalConverter vertConv = new TLotTabUdrVerticalConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, paramList, vertConv, false);
            // Only the first grouped struct is read; with one product in the result there is no
            // second one.
            if (iterator.next()) {
                result = iterator.getCurrentValue();
            }
            iterator.close();
            // When nothing matched, an empty "Lots" table is supplied so callers can always read
            // that field without a null check.
            if (result == null) {
                TBasicUdrStruct bulkResult = new TBasicUdrStruct();
                bulkResult.addTableValue("Lots", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                result = bulkResult;
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    // ................................................................................
    public static HashMap<String, UdrTable> readLotsList(UdrIdentifier[] idProductList, IUdrIdFactory locIdFactory, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Sums the free amount (Remaining-Reserved) per LotNr, ProductionNr and ProductID over
        // every product in LotStore and returns a map from the ProductId identifier's hash code
        // string to that product's lot table.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT LS.ProductID, LS.LotNr, LS.ProductionNr, sum((LS.Remaining-LS.Reserved)) as RemainingQuantity from LotStore LS ");
        sql.append("left join Product on (Product.ProductId = LS.ProductId)");
        // The filter is <>0, so lots with a negative free amount are kept as well as positive
        // ones. Rows with no matching Product have a null ProductType, and under SQL's
        // three-valued logic NOT IN with a null operand is not true, so those rows are dropped.
        sql.append("where (Remaining-Reserved)<>0  and LS.Status<>0 and ProductType not in (2,3) ");

        // There is no ORDER BY, so rows of one product need not be adjacent; the vertical
        // converter cuts a group whenever ProductId changes, and one product can therefore arrive
        // in several separate chunks.
        sql.append(" group by LotNr, ProductionNr, LS.ProductID");
        try {
            UdrVerticalConverter vertConv = new TLotTabListUdrVerticalConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql.toString(), TSqlDbNamedFactory.createEmptyParamList(), vertConv,
                    false);
            // Keyed by the string from getHashCode of the ProductId identifier; each key holds all
            // chunks of that product merged in arrival order.
            HashMap<String, UdrTable> existLots = new HashMap<>();
            while (iterator.next()) {
                // Only grouped structs reporting the lots field are handled; others are skipped.
                if(iterator.getCurrentValue().hasField("lots")) {
                    UdrTable lotsTable = iterator.getCurrentValue().getFieldTableValue("Lots");
                    // The key comes from the first row of the chunk, which is enough because every
                    // row in a chunk shares the same ProductId.
                    String prodIdKey = ((UdrStruct) lotsTable.getValue(0)).getFieldIdentifierValue("ProductId").getHashCode();
                    if(lotsTable.getCount()>0)
                    {
                        // A second chunk for the same product is merged by copying the stored rows
                        // and then the new rows into a fresh table; for example a stored chunk of
                        // 2 lots plus a new chunk of 1 lot gives a table of 3 with the earlier
                        // rows first.
                        if(existLots.containsKey(prodIdKey))
                        {
                            //scalenie
                            TBaseUdrTable scaledTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                            for (int j = 0; j < existLots.get(prodIdKey).getCount(); j++) {
                                scaledTable.addElement(existLots.get(prodIdKey).getValue(j));                                
                            }
                            for (int j = 0; j < lotsTable.getCount(); j++) {
                                scaledTable.addElement(lotsTable.getValue(j));
                            }
                            existLots.put(prodIdKey, scaledTable);                                
                        }
                        else
                            existLots.put(prodIdKey, lotsTable);                        
                    }
                }
            }
            iterator.close();
            return existLots;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    // ................................................................................
    public static UdrStruct readLotClearById(ISqlDbResource resource, UdrIdentifier lotId, UdrIdentifier receiptItemId, INumber quantity, IDateTime date,
            IUdrIdFactory locIdFactory, boolean releaseResource) throws Exception
    {
        // The receipt item identifier holds three ints: position 0 is the POS id, 1 the receipt id
        // and 2 the item number within the receipt; all three plus the lot number must match for a
        // row to be found.
        try {
            int[] ids = locIdFactory.getIntTabFromId(receiptItemId);
            int posId = ids[0];
            int receiptId = ids[1];
            int receiptItemNr = ids[2];
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            
            // Matches a single clearing row by its full key; quantity and date do not enter the
            // query.
            String sql = "select * from LotClear where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId and LotId=:dLotId";
            
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemNr));
            paramList.add(TSqlDbNamedFactory.createParam("dLotId", lotIdNr));
            UdrRowConverter rowConv = null;
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, rowConv, false);            
        } catch(ESqlDbException e) {
            // ESqlDbException is rewrapped as a plain Exception keeping message and cause; other
            // exceptions pass through unchanged because the method declares throws Exception.
            throw new Exception(e.getMessage(),e);
        }finally {
            if(releaseResource)
                resource.release();
        }
    }
    
    // ................................................................................
    public static UdrTable readItemLot(ISqlDbResource resource, int posId, int receiptId, int receiptItemId, boolean releaseResource) throws Exception
    {
        // The inner join drops clearing rows whose LotId has no LotStore row, and it adds the
        // lot's PurchasePrice in front of all LotClear columns.
        try {
            String sql = " select LotStore.PurchasePrice, LotClear.* from LotClear "
                    + "join LotStore on(LotClear.LotId=LotStore.LotId) "
                    + " where LotClear.PosId = :dPosId and LotClear.ReceiptId = :dReceiptId and LotClear.ReceiptItemId = :dReceiptItemId";

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));

            // No row converter, so each struct carries the raw column names, with PurchasePrice
            // from LotStore alongside the LotClear columns.
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, null, false);

            TBaseUdrTable lotTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (iterator.next()) {
                lotTable.addElement(iterator.getCurrentValue());
            }
            iterator.close();
            return lotTable;
        } catch(ESqlDbException e) {
            throw new Exception(e.getMessage(),e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    // ................................................................................
    public static UdrStruct readLotsForItem(UdrIdentifier receiptId, UdrIdentifier receiptItemId, IUdrIdFactory locIdFactory, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Returns the lots created by one receipt item, oldest Date first, wrapped by
        // TLotTabUdrVerticalConverter into a single struct with a "Lots" table, or an empty table
        // when none match. The joined Receipt must have an IsPending value in the fixed set 0, 4,
        // 2 and the lot Status must not be 0.
        UdrStruct result = null;
        String sql = "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity, R.IsPending from LotStore LS "
                + "join Receipt R on (LS.PosId=R.PosId and LS.ReceiptId=R.ReceiptId)"
                + " where LS.PosId=:dPosId and LS.ReceiptId=:dReceiptId and LS.ReceiptItemId=:dReceiptItemId  and LS.Status<>0 "
                + "and IsPending in (" +  Integer.toString(0) + ", " + Integer.toString(4) + ", " +  Integer.toString(2) + ") order by Date";        
        try {
            // receiptId supplies POS id at position 0 and receipt id at position 1; the item
            // number comes separately from receiptItemId.
            int [] ids = locIdFactory.getIntTabFromId(receiptId);
            int posId = ids[0];
            int receipIdNr = ids[1];
            int receiptItem = locIdFactory.getIntFromId(receiptItemId);
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptId", receipIdNr));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItem));
            // All rows share a ProductId here only if the receipt item created lots of one
            // product; otherwise the converter produces several structs and only the first is
            // returned.
            UdrVerticalConverter vertConv = new TLotTabUdrVerticalConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, paramList, vertConv, false);
            if (iterator.next()) {
                result = iterator.getCurrentValue();
            }
            iterator.close();
            if (result == null) {
                TBasicUdrStruct bulkResult = new TBasicUdrStruct();
                bulkResult.addTableValue("Lots", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                result = bulkResult;
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    // ................................................................................

    public static UdrStruct readLotByLotId(UdrIdentifier lotId, IUdrIdFactory locIdFactory, ISqlDbResource resource, 
            boolean isReceiptActive, boolean needDescriptions, boolean releaseResource) throws ESqlDbException,
            UdrException
    {
        // Reads one lot by LotId into a struct with a "Lots" table, adding Description1 to
        // Description4 when needDescriptions is set. When isReceiptActive is false no Receipt join
        // or status check is applied, so lots of any status and any receipt are returned.
        UdrStruct result = null;

        String descriptions = "";
        String descriptions_select = "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity  ";

        if (needDescriptions) {
            descriptions = ",(select ParamValue from LotStoreParam lsp where LS.lotid = lsp.lotid and lsp.paramtype = 101) as Description1, "
                    + "(select ParamValue from LotStoreParam lsp where LS.lotid = lsp.lotid and lsp.paramtype = 102) as Description2, "
                    + "(select ParamValue from LotStoreParam lsp where LS.lotid = lsp.lotid and lsp.paramtype = 103) as Description3, " 
                    + "(select ParamValue from LotStoreParam lsp where LS.lotid = lsp.lotid and lsp.paramtype = 104) as Description4  ";
        }
        String sql = descriptions_select + descriptions + " FROM LotStore LS ";
        // The join has to be appended before the WHERE text, which is why the receipt conditions
        // live in a second, separate isReceiptActive block.
        if (isReceiptActive) {
            sql = sql + " JOIN Receipt R ON (LS.PosId = R.PosId AND LS.ReceiptId = R.ReceiptId) ";
        }
        sql = sql + " WHERE LS.LotId = :dLotId ";
        
        // With isReceiptActive the result is empty unless the lot's Status differs from
        // lsStatusNieAktywny and its receipt's IsPending is one of 0, 4 or 2.
        if (isReceiptActive) {
            sql = sql + " AND LS.Status <> " + Pos72LotStore.lsStatusNieAktywny;
            sql = sql + " AND R.IsPending IN (" + Integer.toString(0) + ", " + Integer.toString(4) +
                    ", " + Integer.toString(2) + ") ";
        }
        // There is no leading space here, so every fragment before it must end with a space for
        // the statement to stay valid.
        sql = sql + "order by Date";
        try {
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dLotId", lotIdNr));
            UdrVerticalConverter vertConv = new TLotTabUdrVerticalConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, paramList, vertConv,
                    false);
            if (iterator.next()) {
                result = iterator.getCurrentValue();
            }
            iterator.close();
            if (result == null) {
                TBasicUdrStruct bulkResult = new TBasicUdrStruct();
                bulkResult.addTableValue("Lots", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                result = bulkResult;
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    // ................................................................................
    public static UdrStruct readLotByLotId(UdrIdentifier lotId, IUdrIdFactory locIdFactory, ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException, UdrException
    {
        // Same result shape as the six-argument overload, but the Receipt join is always made and
        // neither Status nor IsPending is checked; a lot whose receipt row is missing is not
        // returned, and the empty "Lots" table is substituted instead.
        UdrStruct result = null;
        String sql = "SELECT LS.*, (LS.Remaining-LS.Reserved) AS RemainingQuantity  "
                + " FROM LotStore LS "
                + " JOIN Receipt R ON (LS.PosId=R.PosId AND LS.ReceiptId=R.ReceiptId) "
                + " WHERE LS.LotId = :dLotId ";
        try {
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dLotId", lotIdNr));
            UdrVerticalConverter vertConv = new TLotTabUdrVerticalConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, paramList, vertConv, 
                    false);
            if (iterator.next()) {
                result = iterator.getCurrentValue();
            }
            iterator.close();
            if (result == null) {
                TBasicUdrStruct bulkResult = new TBasicUdrStruct();
                bulkResult.addTableValue("Lots", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                result = bulkResult;
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    // ................................................................................
    public static UdrClosableIterator readLotClearForExchange(ISqlDbResource resource, IDateTime lastUpdate, IDateTime timeNow) throws ESqlDbException
    {
        // Returns an open iterator over clearing rows changed strictly after lastUpdate and
        // strictly before timeNow, ascending by LastUpdate. For lastUpdate 10:00 and timeNow
        // 10:05, a row stamped 10:03 is returned while rows stamped exactly 10:00 or 10:05 are
        // not. The caller must close the iterator.
        String sqlLib = "SELECT lc.*, "
                    + "(SELECT ExternalId FROM LotStore ls where lc.LotId = ls.LotId) as LotExternalid, "
                    + " (SELECT ExternalId FROM ReceiptItem ri where lc.PosId = ri.PosId and lc.ReceiptItemId = ri.ReceiptItemId and lc.ReceiptId = ri.ReceiptId) as ItemExternalId, "
                    + "rec.externalId as ReceiptExternalId "
                + " FROM LotClear lc "
                + " JOIN Receipt rec ON (lc.PosId = rec.PosId and lc.ReceiptId = rec.ReceiptId) "
                + "WHERE lc.type <> :dtype "
                + "AND lc.type <> :dtype2 "
                + " AND rec.type <> :dReceiptType "
                + " AND lc.LastUpdate > :dLastUpdate "
                + " AND lc.LastUpdate < :dTimeTo "
                + "ORDER by lc.LastUpdate";

        // Two clearing types and receipts of type 20 are excluded through bound parameters rather
        // than literals.
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("dtype", Pos72LotClear.lcTypeDostawaWDrodze));
        paramList.add(TSqlDbNamedFactory.createParam("dtype2", Pos72LotClear.lcTypePartiaDoDokumentuTymczasowego));
        paramList.add(TSqlDbNamedFactory.createParam("dReceiptType", 20));
        paramList.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
        paramList.add(TSqlDbNamedFactory.createParam("dTimeTo", timeNow));
        
        // true is passed as the last argument, the same position readLotStoreForExchange fills
        // with releaseResource, so this resource goes with the returned iterator.
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlLib, paramList, null, true);
    }

    // ................................................................................
    public static UdrClosableIterator readLotStoreForExchange(ISqlDbResource resource, IDateTime timeNow, boolean releaseResource)
            throws ESqlDbException
    {
        // Selects lots that have no ExternalId yet and were last updated before timeNow, with
        // external ids of product, receipt item and receipt, the receipt creation time and four
        // descriptions pulled by correlated subqueries, ascending by LastUpdate.
        String sqlLib = "SELECT ls.LotId, ls.PosId, ls.ReceiptId, ls.ReceiptItemId, "
                + "(SELECT ExternalId FROM Product p WHERE ls.ProductId = p.ProductId) AS ProdExtId, "
                + "(SELECT ExternalId FROM ReceiptItem ri WHERE ls.PosId = ri.PosId AND ls.ReceiptItemId = ri.ReceiptItemId and ls.ReceiptId = ri.ReceiptId) AS ItemExtId,"
                + "(SELECT ExternalId FROM Receipt rec WHERE ls.PosId = rec.PosId AND ls.ReceiptId = rec.ReceiptId) AS ReceiptExtId, "
                + "(SELECT Creation FROM Receipt rec WHERE ls.PosId = rec.PosId AND ls.ReceiptId = rec.ReceiptId) AS CreationTime, "
                + "(SELECT ParamValue FROM LotStoreParam lsp WHERE ls.lotid = lsp.lotid AND lsp.paramtype = 101) AS Description1, "
                + "(SELECT ParamValue FROM LotStoreParam lsp WHERE ls.lotid = lsp.lotid AND lsp.paramtype = 102) AS Description2, "
                + "(SELECT ParamValue FROM LotStoreParam lsp WHERE ls.lotid = lsp.lotid AND lsp.paramtype = 103) AS Description3, "
                + "(SELECT ParamValue FROM LotStoreParam lsp WHERE ls.lotid = lsp.lotid AND lsp.paramtype = 104) AS Description4, "
                + "ls.Status, ls.Date, ls.DocNr, ls.LotNr, "
                + "ls.ExpireDate, ls.PurchasePrice, ls.VatRate, ls.Quantity, ls.Remaining, ls.ProductionDate, ls.ProductionNr "
                + "FROM LotStore ls "
                + "WHERE ls.ExternalId IS NULL "
                + "AND ls.LastUpdate <:dTimeTo "
                + "ORDER BY ls.LastUpdate";
        // Stays null until readIteratorWithRowConv succeeds, which is how the finally block tells
        // a failed call from one that handed the resource over to the iterator.
        UdrClosableIterator iterator = null;
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dTimeTo", timeNow));
            // With releaseResource=true the resource is released together with the returned
            // iterator; it is released here only when no iterator could be created.
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlLib, paramList, null, releaseResource);
            return iterator;
        } finally {
            if (releaseResource && iterator == null) {
                resource.release();
            }
        }
    }

    // ................................................................................
    public static UdrStruct[] readLotsBySerialNumber(String serialNr, boolean onlyActive, IUdrIdFactory locIdFactory, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException, UdrException
    {        
        // With onlyActive, lots are kept only if Remaining-Reserved is above zero and Status is
        // not 0; otherwise every lot with this LotNr is returned.
        String addSql = "";
        if(onlyActive)
            addSql = " and (Remaining-Reserved)>0  and LS.Status<>0  ";
        
        UdrStruct[] result = new UdrStruct[0];
        ArrayList<UdrStruct> localResultList = new ArrayList<UdrStruct>();
        // Ordered by ProductId then Date, so lots sharing one serial number across products come
        // grouped per product, oldest first.
        String sql = "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity from LotStore LS where LotNr=:dLotNr  " + addSql + " order by ProductId, Date";
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dLotNr", serialNr));
            // TLotConverter fills both Quantity and AvailableQuantity from RemainingQuantity,
            // which here is Remaining minus Reserved.
            UdrRowConverter rowConv = new TLotConverter(locIdFactory);
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, rowConv,
                    false);
            while (iterator.next()) {
                localResultList.add(iterator.getCurrentValue());
            }
            iterator.close();
            // The list is copied into an array sized to match; no rows yields a zero-length array
            // rather than null.
            result = new UdrStruct[localResultList.size()];
            for (int i = 0; i < localResultList.size(); i++) {
                result[i] = (UdrStruct) localResultList.get(i);
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    // ................................................................................
    public static boolean saveNewLotStoreParam(ISqlDbResource resource, UdrIdentifier lotId, Integer ParamType, String ParamValue, IUdrIdFactory locIdFactory, boolean releaseResource)
    {
        // Returns true only when the lot id is positive and the store call returns without a
        // UdrException or ESqlDbException; those two are printed and turned into false, while
        // other runtime exceptions propagate.
        boolean retValue = false;
        try {
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            // A lot id of zero or below writes nothing and returns false.
            if (lotIdNr > 0) {
                Pos72LotStoreParam lotParam = new Pos72LotStoreParam();
                lotParam.setLotId(lotIdNr);
                lotParam.setParamType(ParamType);
                lotParam.setParamValue(ParamValue);

                // releaseResource is passed on to store as well as checked in this method's own
                // finally block.
                lotParam.store(false, resource, releaseResource);
                retValue = true;
            }

        } catch (UdrException ex) {
            ex.printStackTrace();
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
        } finally {
            if (releaseResource) {
                resource.release();
            }            
        }
        return retValue;
    }

    /**
     * Aktywuje partię towaru o podanym identyfikatorze
     * 
     * @param resource
     * @param lotId
     * @param locIdFactory
     * @param releaseResource
     * @return Id aktywowanej partii lub null, gdy partia nie istnieje
     * @throws Exception 
     */
    
    public static Integer activateLot(ISqlDbResource resource, UdrIdentifier lotId, IUdrIdFactory locIdFactory, boolean releaseResource)
            throws Exception
    {
        // Loads the lot, sets its status to lsStatusAktywny and stores it; returns the lot id, or
        // null when wczytajWgLotId finds no lot. The finally block still releases the resource on
        // the early null return.
        Pos72LotStore lotStore = null;
        try {
            lotStore = Pos72LotStore.wczytajWgLotId(resource, locIdFactory.getIntFromId(lotId), false);
            if(lotStore==null)
                return null;
            lotStore.setStatus(Pos72LotStore.lsStatusAktywny);
            // true is passed first, the position settleLot fills from its commit flag; the
            // resource is not released by store because the finally block handles that.
            lotStore.store(true, resource, false);
            return lotStore.getLotId();
            
        } catch (Throwable t) {
            // Any Throwable, including errors, is rewrapped in a checked Exception carrying the
            // original message and cause.
            throw new Exception(t.getMessage(),t);
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    // ................................................................................
    public static UdrStruct saveNewLot(ISqlDbResource resource, int productNr, String barCode,
            INumber purchasePrice, INumber vatRate, IDateTime date, String lotNr, INumber qty, String docNr,
            UdrIdentifier receiptId, boolean setActive, boolean usePositionBasedLotNumber,
            boolean generateLotNumber, IUdrIdFactory locIdFactory, UdrIdentifier storeId, Integer posNr, Integer shopNr,
            IDateTime expireDate) throws Exception
    {
        // Creates a lot for a receipt item, or reuses one, and returns a struct with LotId and
        // LotNr. This method has no release flag and never releases the resource; every call it
        // makes passes false for releasing.
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer retLotNr = null;
        String retStrLotNr = null;
        Pos72LotStore lotStore = null;
        try {
            // Despite its name, receiptId carries three ints: POS id, receipt id and item number,
            // in that order.
            int[] ids = locIdFactory.getIntTabFromId(receiptId);
            int posId = ids[0];
            int receiptIdI = ids[1];
            int receiptItemId = ids[2];
            int storeIdI = locIdFactory.getIntFromId(storeId);
            
            // The item number alone becomes an identifier for the existing-lot lookup below.
            UdrIdentifier receiptItemIdentifier = locIdFactory.createFromInt(receiptItemId);
            // POS id and receipt id are packed into a two-int identifier that the lookup uses to
            // name the receipt.
            int[] idsForLot = new int[2];
            idsForLot[0] = posId;
            idsForLot[1] = receiptIdI;

            ArrayList<Pos72LotStore> wcLotList = new ArrayList<Pos72LotStore>();
            // Only with usePositionBasedLotNumber is an existing lot searched for; otherwise the
            // list stays empty and a new lot is always created.
            if (usePositionBasedLotNumber) {
                wcLotList = Pos72LotStore.wczytajWgReceiptIdIReceiptItemId(resource,
                        locIdFactory.createFromIntTab(idsForLot), receiptItemIdentifier, locIdFactory, true, false);
            }
            // When the receipt item already has a lot, the first one's id and number are returned
            // and nothing is written or counted.
            if (wcLotList.size() > 0) {
                retLotNr = wcLotList.get(0).getLotId();
                retStrLotNr = wcLotList.get(0).getLotNr();
            } else {
                // The caller's lotNr is the default; it is replaced only when generation is
                // requested and a number format is configured.
                retStrLotNr = lotNr;
                if (generateLotNumber) {
                    String formatValStr = TDbLibDocument.documentFormatNumberRead(1999, resource, false);
                    // An empty format string for counter 1999 keeps the caller's lotNr and
                    // increments no counter.
                    if (formatValStr.length() > 0) {
                        // The counter is incremented against today's date and the returned value
                        // fills both the document counter and the by-store counter of the format
                        // data.
                        int num = TDbLibDocument.documentCounterInc(1999, TDateTimeFactory.createDateTime().asDateOnly(), resource, false, false);

                        IDocumentNumberFormatData docNrFormatData = TDocumentNumberFormatter.createDocumentFormatData();
                        docNrFormatData.setDocumentCounter(num);
                        docNrFormatData.setDocumentCounterByMag(num);
                        docNrFormatData.setDocumentDate(TDateTimeFactory.createDateTime());
                        if (posNr != null)
                            docNrFormatData.setPosNumber(posNr);
                        if (shopNr != null)
                            docNrFormatData.setShopNumber(shopNr);
                        if (barCode != null)
                            docNrFormatData.setDefaultBarcode(barCode);
                        // POS number, shop number and barcode are set only when non-null, so the
                        // formatter gets just the values actually supplied.
                        String docNrStr = TDocumentNumberFormatter.createDocumentNumber(formatValStr, docNrFormatData);
                        retStrLotNr = docNrStr;
                    }
                }
                
                // A new lot starts with Quantity and Remaining both equal to qty and Reserved
                // zero, so its free amount Remaining-Reserved equals qty; for qty 12 the readers
                // report 12 available.
                lotStore = new Pos72LotStore();
                lotStore.setPosId(posId);
                lotStore.setReceiptId(receiptIdI);
                lotStore.setReceiptItemId(receiptItemId);
                lotStore.setDate(date);
                lotStore.setDocNr(docNr);
                lotStore.setLotNr(retStrLotNr);
                lotStore.setQuantity(qty);
                lotStore.setRemaining(qty);
                // setActive picks between lsStatusAktywny and lsStatusNieAktywny; an inactive lot
                // is skipped by readers that test Status against lsStatusNieAktywny.
                lotStore.setStatus(setActive ? Pos72LotStore.lsStatusAktywny : Pos72LotStore.lsStatusNieAktywny);
                lotStore.setVatRate(vatRate);
                lotStore.setStoreId(storeIdI);
                lotStore.setReserved(TNumbersFactory.ZERO);
                lotStore.setPurchasePrice(purchasePrice);
                lotStore.setProductionNr("");
                lotStore.setProductId(productNr);
                // A null ExternalId means the lot matches the ExternalId IS NULL filter of
                // readLotStoreForExchange.
                lotStore.setExternalId(null);
                // Without an expireDate the lot's expiry date is left unset.
                if(expireDate!=null)
                    lotStore.setExpireDate(expireDate);
                
                // The lot id is read after store so it reflects whatever store leaves on the
                // object.
                lotStore.store(true, resource, false);
                retLotNr = lotStore.getLotId();
            }

        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        }
        
        // Reached only when the try block completed, since every Throwable inside it is rethrown.
        result.addIntegerValue("LotId", retLotNr);
        result.addStringValue("LotNr", retStrLotNr);
        return result;
    }

    // ................................................................................
    public static UdrStruct readLastLot(String lotNr, INumber purchasePrice, UdrIdentifier productId, IUdrIdFactory locIdFactory, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Finds the newest active lot, either by lot number or, failing that, by product,
        // optionally restricted to one purchase price; returns null when neither query finds a
        // row. lotNr must not be null because its length is tested.
        UdrStruct result = null;
        // Here RemainingQuantity is Remaining alone, not Remaining minus Reserved as in readLots,
        // so TLotConverter reports the unreserved and reserved amount together.
        String lotNrSql = " select LS.*, LS.Remaining as RemainingQuantity from LotStore LS where LotNr=:dLotNr and LS.Status<>0 " ;
        if(purchasePrice != null)
        {
            lotNrSql =  lotNrSql +   " AND  LS.PurchasePrice=:dLotPrice ";
        }
        // Date descending with LotId descending as tie-break puts the most recent lot first; for
        // two lots on the same date the higher LotId wins.
        lotNrSql = lotNrSql +" order by Date desc, LotId desc ";
        String productIdSql = "select LS.*, LS.Remaining as RemainingQuantity from LotStore LS where ProductId=:dProductId and LS.Status<>0 ";
        if(purchasePrice != null)
        {
            productIdSql = productIdSql +   " AND  LS.PurchasePrice=:dLotPrice ";
        }
        productIdSql = productIdSql +" order by Date desc, LotId desc";
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            String sql = null;
            // An empty lotNr skips the first query entirely and goes straight to the product
            // search.
            if (lotNr.length() > 0) {
                sql = lotNrSql;
                paramList.add(TSqlDbNamedFactory.createParam("dLotNr", lotNr));
                if(purchasePrice != null)
                {
                    paramList.add(TSqlDbNamedFactory.createParam("dLotPrice", purchasePrice));                    
                }
                UdrRowConverter rowConv = new TLotConverter(locIdFactory);
                UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList,
                        rowConv, false);
                if (iterator.next()) {
                    result = iterator.getCurrentValue();
                }
                iterator.close();
            }
            // The product query runs when lotNr was empty or the lot number had no active match;
            // it ignores the lot number, so the result can be a lot of the product with a
            // different number.
            if (result == null) {
                sql = productIdSql;
                // The list is cleared so the dLotNr parameter from the first query is not carried
                // into the second.
                paramList.clear();
                paramList.add(TSqlDbNamedFactory.createParam("dProductId", locIdFactory.getIntFromId(productId)));
                if(purchasePrice != null)
                {
                    paramList.add(TSqlDbNamedFactory.createParam("dLotPrice", purchasePrice));                    
                }
                UdrRowConverter rowConv = new TLotConverter(locIdFactory);
                UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList,
                        rowConv, false);
                if (iterator.next()) {
                    result = iterator.getCurrentValue();
                }
                iterator.close();
            }
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    public static HashMap<String, INumber> readLotsBySerialNumberTab(String[] lotNrTab, IUdrIdFactory locIdFactory, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException, UdrException
    {
        // Maps each lot number to its summed free amount (Remaining-Reserved) over active lots;
        // lot numbers with no such rows are absent from the map.
        HashMap<String, INumber> result =null;
        
        String lotNrList = "";
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        // One placeholder per element is generated and bound separately; three numbers give
        // ":dLotNr0,:dLotNr1,:dLotNr2" with parameters dLotNr0 to dLotNr2.
        for(int i=0;i<lotNrTab.length;i++)
        {
            // numery partii przekazywane jako parametry zapytania
            lotNrList = lotNrList + ":dLotNr" + i + (i==lotNrTab.length-1 ? "" : ",");
            paramList.add(TSqlDbNamedFactory.createParam("dLotNr" + i, lotNrTab[i]));
        }
        // An empty array gives "in ( NULL )", which no LotNr equals under SQL comparison rules, so
        // the map comes back empty.
        if(lotNrTab.length==0)
        {
          lotNrList = lotNrList + " NULL ";
        }        
        // Rows whose own free amount is zero are dropped before summing, and grouping by LotNr
        // makes each key appear once in the result.
        String sql = "select sum(LS.Remaining-LS.Reserved) as RemainingQuantity, LotNr "
                + " from LotStore LS where (Remaining-Reserved)<>0  and LS.Status<>0 "
                + " and LotNr in (" + lotNrList + ") group by LotNr";
        try {
            UdrRowConverter rowConv = new TLotQuantityConverter();
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, rowConv,
                    false);
            // Created only after the query runs, so a failed query leaves no partial map.
            result = new HashMap<>();
            while (iterator.next()) {
                UdrStruct newLotStruct = iterator.getCurrentValue();
                
                // TLotQuantityConverter exposes the summed value under the field name Quantity.
                result.put(newLotStruct.getFieldStringValue("LotNr"),
                              TNumbersFactory.createNumber(newLotStruct.getFieldBigDecimalValue("Quantity")));

            }
            iterator.close();
            return result;
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Metoda naprawy partii towaru po nieaktywnych paragonach
     * 
     * @param posId - identyfikator kasy
     * @param locIdFactory - fabryka identyfikatorów
     * @param journal - Log
     * @param resource - połączenie do bazy danych
     * @param releaseResource - zwalniać połączenie (true - tak, false - nie)
     */
    public static void repairInvalidLots(UdrIdentifier posId, IUdrIdFactory locIdFactory, IEventJournal journal, ISqlDbResource resource,
            boolean releaseResource)
    {
        UdrClosableIterator iterator = null;
        try {
            // 0. Sprawdzenie czy tabele istnieja
            if (!TSqlDbNamedFactory.checkIfTableExists("LotClear", resource, false)) {
                return;
            } else if (!TSqlDbNamedFactory.checkIfTableExists("LotStore", resource, false)) {
                return;
            }         
            
            // 1. Naprawa rozchodów partii towaru po nieaktywnych paragonach
            String sqlLotClearFix =                     
                    "select * from LotClear lc "
                  + "where exists ("
                  + "       select 1 "
                  + "       from Receipt r "
                  + "       where r.PosId=lc.PosId" 
                  + "       and r.ReceiptId=lc.ReceiptId"
                  + "       and ((r.Type=1 and r.IsActive=0) or (r.Type=2))"
                  + ") and lc.PosId = :dPosId";
            // All matching clearing rows are read into memory first and the iterator is closed
            // before any row is changed.
            ArrayList<Pos72LotClear> lotClearList = new ArrayList<>();
            
            ArrayList paramListLotClearFix = TSqlDbNamedFactory.createEmptyParamList();
            paramListLotClearFix.add(TSqlDbNamedFactory.createParam("dPosId", locIdFactory.getIntFromId(posId)));
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlLotClearFix, paramListLotClearFix, null, false);
            while (iterator.next()) {
                UdrStruct lotClearStruct = iterator.getCurrentValue();
                Pos72LotClear lotClearItem = new Pos72LotClear(lotClearStruct);                
                lotClearList.add(lotClearItem);
            }
            // Nulling the iterator after closing keeps the finally block from closing it a second
            // time.
            iterator.close();
            iterator = null;
            
            journal.logEvent(Level.INFO, "Naprawa partii towaru po nieaktywnych paragonach: Znaleziono rekordow LotClear: " + lotClearList.size());
            // For each clearing the negated quantity goes to zmienRemaining, then the row is
            // removed with usun; a clearing of -3 passes +3. A failure here leaves the loop and
            // goes to the outer catch, so later clearings are not processed.
            for (int i = 0; i < lotClearList.size(); i++) {
                Pos72LotClear lotClear = lotClearList.get(i);
                // zwiększenie stanu partii
                Pos72LotStore.zmienRemaining(resource, lotClear.getLotId(), lotClear.getQuantity().negate(), false);

                // usunięcie rozchodu                
                Pos72LotClear.usun(resource, lotClear.getLotId(), lotClear.getPosId(), lotClear.getReceiptId(),
                        lotClear.getReceiptItemId(), lotClear.getType(), false);
                
                journal.logEvent(Level.INFO, "Naprawa partii towaru: " + "Naprawiono partie: " +
                    "LotId=" + lotClear.getLotId() +
                    ", PosId=" + lotClear.getPosId() +
                    ", ReceiptId=" + lotClear.getReceiptId() +
                    ", ReceiptItemId=" + lotClear.getReceiptItemId() +
                    ", Quantity=" + lotClear.getQuantity().toStringFormatted("0.0000"));
            }
            
            // 2. Usunięcie partii towaru po nieaktywnych paragonach
            String sqlLotStoreFix =                     
                    "select * from LotStore lc "
                  + "where exists ("
                  + "       select 1 "
                  + "       from Receipt r "
                  + "       where r.PosId=lc.PosId" 
                  + "       and r.ReceiptId=lc.ReceiptId"
                  + "       and ((r.Type=1 and r.IsActive=0) or (r.Type=2))"
                  + ") and lc.PosId = :dPosId";
            // Same receipt condition as step 1, applied to the lots those receipts created; the
            // alias lc here refers to LotStore.
            ArrayList<Pos72LotStore> lotStoreList = new ArrayList<>();
            
            ArrayList paramListLotStoreFix = TSqlDbNamedFactory.createEmptyParamList();
            paramListLotStoreFix.add(TSqlDbNamedFactory.createParam("dPosId", locIdFactory.getIntFromId(posId)));
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlLotStoreFix, paramListLotStoreFix, null, false);
            while (iterator.next()) {
                UdrStruct lotStoreStruct = iterator.getCurrentValue();
                Pos72LotStore lotStoreItem = new Pos72LotStore(lotStoreStruct);
                lotStoreList.add(lotStoreItem);
            }
            // Again closed and nulled so the finally block does not close it twice.
            iterator.close();
            iterator = null;
            
            journal.logEvent(Level.INFO, "Naprawa partii towaru po nieaktywnych paragonach: Znaleziono rekordow LotStore: " + lotStoreList.size());
            // Each lot is removed in its own try block, so one failing lot is logged and the loop
            // continues with the next.
            for (int i = 0; i < lotStoreList.size(); i++) {
                // Clearings go first so no LotClear row is left pointing at a LotId removed by
                // usun.
                try {
                    Pos72LotStore lotStore = lotStoreList.get(i);
                    // usunięcie rozchodów
                    Pos72LotClear.usunWszystkie(resource, lotStore.getLotId(), false);
                    
                    // usunięcie partii
                    Pos72LotStore.usun(resource, lotStore.getLotId(), false);                
                    
                    journal.logEvent(Level.INFO, "Naprawa partii towaru: Usunieto LotStore: LotId=" + lotStore.getLotId());
                } catch(Throwable t) {
                    // The journal is checked for null only in the error paths.
                    if (journal != null) {
                        journal.logEvent(Level.SEVERE, "[repairInvalidLots - usuwanie LotStore] " + t.getMessage(), t);
                    }
                }
            }
            
        } catch(Throwable t) {
            // Every Throwable ends here and is logged, never rethrown, so callers cannot tell
            // success from failure by exception.
            if (journal != null) {
                journal.logEvent(Level.SEVERE, "[repairInvalidLots] " + t.getMessage(), t);
            }
        } finally {
            if (iterator != null) {
                iterator.close();
            }
            if (releaseResource) {
                resource.release();
            }
        }
    }
            
    /**
     * Zmniejsza Remaining dla partii towaru
     * 
     * @param id
     * @param quantity
     * @param checkQuantity
     * @param idFactory
     * @param resource
     * @param releaseResource
     * @throws Exception 
     */
    public static void reserveLot(UdrIdentifier id, INumber quantity, boolean checkQuantity, IUdrIdFactory idFactory, ISqlDbResource resource, 
            boolean releaseResource) throws Exception
    {
        // Subtracts quantity from the lot's Remaining, optionally refusing when Remaining is
        // smaller. lotId is converted before the try, so a conversion error escapes unwrapped and
        // without rollback.
        boolean inTransaction = false;
        int lotId = idFactory.getIntFromId(id);

        try {            
            // A transaction is opened only when none is active; inTransaction then records that
            // this method owns it and must commit or roll it back.
            if (!resource.isInTransaction()) {
                resource.startTransaction();
                inTransaction = true;
            }
                        
            // The check reads Remaining alone, not Remaining minus Reserved. For Remaining 2.5 and
            // quantity 3 the message reads "Remaining qantity not enough: 2.500 < 3.000 for
            // LotId=…" and the change is not made.
            if (checkQuantity) {
                INumber prevRemaining = Pos72LotStore.wczytajRemaining(resource, lotId, false);                
                if(prevRemaining.compareTo(quantity)<0) {
                    throw new Exception("Remaining qantity not enough: " + prevRemaining.toStringFormatted("0.000") +
                            " < " + quantity.toStringFormatted("0.000") + " for LotId=" + id.toString());
                }
            }
            
            // The quantity is negated, so reserving 3 passes -3; reserveLotWidthdraw passes the
            // same amount unnegated and undoes it.
            Pos72LotStore.zmienRemaining(resource, lotId, quantity.negate(), false);
                    
            // A surrounding transaction that the caller started is left open for the caller to
            // commit.
            if (inTransaction) {
                resource.commitTransaction();
            }
                        
        } catch (Throwable t) {
            // Rollback happens only for a transaction this method started; otherwise the caller's
            // transaction stays open and the error is rethrown wrapped.
            if (inTransaction) {
                resource.rollbackTransaction();
            }            
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Modyfikacja stanu partii towaru o podaną ilość
     * 
     * @param id
     * @param quantity
     * @param idFactory
     * @param resource
     * @param needRelease
     * @throws Exception
     */
    public static void reserveLotWidthdraw(UdrIdentifier id, INumber quantity, IUdrIdFactory idFactory, ISqlDbResource resource, boolean needRelease) throws Exception
    {
        try {            
            // A null identifier changes nothing, and the finally block still releases when
            // needRelease is set.
            if(id.isNull())
                return;
            // quantity is passed with its own sign, opposite to reserveLot; reserveLot(id, 3)
            // followed by reserveLotWidthdraw(id, 3) sends -3 and then +3.
            Pos72LotStore.zmienRemaining(resource, idFactory.getIntFromId(id), quantity, false);
        } finally {
            if (needRelease) {
                resource.release();
            }
        }
    }
    
    /**
     * Wyszukuje partię towaru wg parametrów
     * 
     * @param productId
     * @param vatRate
     * @param storeId
     * @param lotNr
     * @param purchasePrice
     * @param idFactory
     * @param resource
     * @param releaseResource
     * @return znaleziona partia lub null
     * @throws Exception 
     */
    public static UdrStruct findLot(UdrIdentifier productId, INumber vatRate, UdrIdentifier storeId,
            String lotNr, INumber purchasePrice, IUdrIdFactory idFactory, ISqlDbResource resource,
            boolean releaseResource) throws Exception
    {        
        // Finds an active lot matching product, VAT rate, store, lot number and purchase price
        // exactly. RemainingQuantity here is Remaining alone.
        String sql = "SELECT LS.*, LS.Remaining as RemainingQuantity "
                + "FROM LotStore LS "  
                + "WHERE ";
        // The status constant is spliced in as a literal while every other condition uses a bound
        // parameter.
        sql += " LS.Status <> " + Pos72LotStore.lsStatusNieAktywny + " ";
        sql += " AND LS.ProductId = :dProductId ";
        sql += " AND LS.VatRate = :dVatRate ";
        sql += " AND LS.StoreId = :dStoreId ";
        sql += " AND LS.LotNr = :dLotNr ";
        sql += " AND LS.PurchasePrice = :dPurchasePrice ";
        
        // Parameters are built before the try, so a failure converting an identifier happens
        // before the finally block that releases the resource is entered.
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("dProductId", idFactory.getIntFromId(productId)));
        paramList.add(TSqlDbNamedFactory.createParam("dVatRate", vatRate));
        paramList.add(TSqlDbNamedFactory.createParam("dStoreId", idFactory.getIntFromId(storeId)));
        paramList.add(TSqlDbNamedFactory.createParam("dLotNr", lotNr));
        paramList.add(TSqlDbNamedFactory.createParam("dPurchasePrice", purchasePrice));
        try {
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, new TLotConverter(idFactory), false);
        }
        finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Odczyt aktywnych partii z dodatnim stanem dla podanych towarów w magazynie
     * 
     * @param productIdList
     * @param storeId
     * @param idFactory
     * @param resource
     * @return iterator partii
     * @throws Exception 
     */
    public static UdrClosableIterator readLotByProductIds(UdrIdentifier[] productIdList, UdrIdentifier storeId, IUdrIdFactory idFactory, ISqlDbResource resource) throws Exception
    {
        // Builds a literal IN list from the converted ints; ids 5, 7 and 9 give " ( 5 , 7 , 9 )".
        // With an empty array inString stays a single space and no parenthesised list is produced,
        // so callers must pass at least one id.
        String inString = " ";
        for(int i=0;i<productIdList.length; i++ )
        {
          if(i==0)
              inString = " ( ";
          if(i < productIdList.length-1)
            inString = inString + idFactory.getIntFromId(productIdList[i]) + " , ";
          else
              inString = inString + idFactory.getIntFromId(productIdList[i]) + " )";
        }
        
        // Returns an open iterator over active lots of those products in the given store with
        // Remaining above zero; the caller must close it, and the resource is not released here.
        String sql = "SELECT LS.*, LS.Remaining as RemainingQuantity "
                + "FROM LotStore LS "  
                + "WHERE ";
        sql += " LS.Status <> " + Pos72LotStore.lsStatusNieAktywny + " ";
        // Only Remaining is tested, so a lot fully reserved but not yet consumed still appears.
        sql += " AND LS.Remaining > 0 ";
        sql += " AND LS.StoreId = :dStoreId ";
        sql += " AND ProductId IN " + inString + " ";
        // Grouped by product, oldest Date first, and for equal dates the higher LotId first.
        sql += " ORDER BY ProductId, Date, LotId DESC   ";
        
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("dStoreId", idFactory.getIntFromId(storeId)));
        // false is passed, so the resource stays with the caller of this method, not with the
        // returned iterator.
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, new TLotConverter(idFactory), false);               
    }   
    
    /**
     * Overwrites the single shared value for every caller in the process.
     */
    public static void setStoreId(UdrIdentifier storeId)
    {
        TDbLibLot.locStoreId = storeId;
    }
    
    /**
     * Returns null until setStoreId has been called.
     */
    public static UdrIdentifier getLocStoreId()
    {
        return TDbLibLot.locStoreId;
    }

    // ................................................................................
    public static void settleLot(ISqlDbResource resource, UdrIdentifier lotId, UdrIdentifier receiptItemId, INumber quantity, IDateTime date,
            IUdrIdFactory locIdFactory, boolean commit, boolean releaseResource) throws Exception
    {
        // Records one clearing of type lcTypeRuchTowaru storing the negated quantity, so a
        // quantity of 2 is stored as -2; this overload does not touch the lot's Remaining. The
        // commit flag is passed straight to store.
        try {
            // The receipt item identifier gives POS id, receipt id and item number at positions 0,
            // 1 and 2.
            int[] ids = locIdFactory.getIntTabFromId(receiptItemId);
            int posId = ids[0];
            int receiptId = ids[1];
            int receiptItemNr = ids[2];
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            
            Pos72LotClear lotClearItem = new Pos72LotClear();
            lotClearItem.setLotId(lotIdNr);
            lotClearItem.setPosId(posId);
            lotClearItem.setReceiptId(receiptId);
            lotClearItem.setReceiptItemId(receiptItemNr);
            lotClearItem.setType(Pos72LotClear.lcTypeRuchTowaru);
            // The stored sign is the reverse of the caller's value; repairInvalidLots negates it
            // again when it gives the amount back to the lot.
            lotClearItem.setQuantity(quantity.negate());
            lotClearItem.setDate(date);
            lotClearItem.store(commit, resource, false); 
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if(releaseResource) {
                resource.release();                                
            }
        }
    }

    // ................................................................................
    public static void settleLot(ISqlDbResource resource, UdrIdentifier lotId, UdrIdentifier receiptItemId, INumber quantity, IDateTime date,
            IUdrIdFactory locIdFactory, boolean releaseResource) throws Exception
    {
        // Unlike the eight-argument overload, stores quantity with its own sign, never commits in
        // store, and also changes the lot's Remaining by the same quantity.
        try {
            int[] ids = locIdFactory.getIntTabFromId(receiptItemId);
            int posId = ids[0];
            int receiptId = ids[1];
            int receiptItemNr = ids[2];
            int lotIdNr = locIdFactory.getIntFromId(lotId);
            
            Pos72LotClear lotClearItem = new Pos72LotClear();
            lotClearItem.setLotId(lotIdNr);
            lotClearItem.setPosId(posId);
            lotClearItem.setReceiptId(receiptId);
            lotClearItem.setReceiptItemId(receiptItemNr);
            lotClearItem.setType(Pos72LotClear.lcTypeRuchTowaru);
            // No negation here, so a caller wanting -2 recorded passes -2, and the same -2 reaches
            // zmienRemaining.
            lotClearItem.setQuantity(quantity);
            lotClearItem.setDate(date);
            // The clearing is written before Remaining is changed; if zmienRemaining then fails,
            // the clearing row has already been stored through this resource.
            lotClearItem.store(false, resource, false); 
            
            Pos72LotStore.zmienRemaining(resource, lotIdNr, quantity, false);             
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if(releaseResource) {
                resource.release();
            }
        }
    }    

    /**
     * Odczyt szczegółów partii towarów (na podstawie identyfikatora partii towaru)
     *  
     * @param lotId
     * @param receiptId
     * @param receiptItemId
     * @param locIdFactory
     * @param resource
     * @return tabela szczegółów partii
     * @throws ESqlDbException
     * @throws UdrException
     */
   public static UdrTable readLotsDetailsByLotId(UdrIdentifier[] lotId, UdrIdentifier receiptId, UdrIdentifier receiptItemId,
            IUdrIdFactory locIdFactory, ISqlDbResource resource) throws ESqlDbException, UdrException
    {
        // Returns lot details joined to the clearings of one receipt item for the given lot ids;
        // the IN list is built like readLotByProductIds, so an empty array leaves no parenthesised
        // list. The resource is never released here.
        String lotIdListIn = " ";
        for(int i=0;i<lotId.length; i++ ) {
          if(i==0)
              lotIdListIn = " ( ";
          if(i < lotId.length-1)
            lotIdListIn = lotIdListIn + locIdFactory.getIntFromId(lotId[i]) + " , ";
          else
              lotIdListIn = lotIdListIn + locIdFactory.getIntFromId(lotId[i]) + " )";
        }                  
        // The shared select from selectLotsDetail is reused and the WHERE clause is appended to
        // it.
        String sql = selectLotsDetail();
        sql = sql + " WHERE LotStore.lotid IN " + lotIdListIn;
        // These equality tests on LotClear columns fail for the null columns the left join
        // produces, so lots with no clearing for this item are filtered out despite the left join.
        sql = sql + " AND LotClear.PosId = :dPosId AND LotClear.ReceiptId = :dReceiptId AND LotClear.ReceiptItemId = :dReceiptItemId ";
        // Only clearings of type lcTypeRuchTowaru count, the type both settleLot overloads write.
        sql = sql + " AND LotClear.Type = " + Pos72LotClear.lcTypeRuchTowaru;
        
        UdrClosableIterator iterator = null;
        try {
            ArrayList paramList = new ArrayList<>();
            // receiptId is decoded twice, once for each of its first two positions.
            int posId = locIdFactory.getIntTabFromId(receiptId)[0];
            int receiptIdint = locIdFactory.getIntTabFromId(receiptId)[1];
            int receiptItem = locIdFactory.getIntFromId(receiptItemId);
            paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptIdint));
            paramList.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItem));
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, null, false);
            TBaseUdrTable lotsDetailsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while(iterator.next()) {
                lotsDetailsTab.addElement(iterator.getCurrentValue());
            }           
            return lotsDetailsTab;
        } finally {
            // Only the iterator is closed; the resource stays with the caller.
            if(iterator != null) {
               iterator.close(); 
            }
        }
    }
        
    // ................................................................................
    /**
     * Odczyt szczegółów partii towarów (na podstawie identyfikatora towaru)
     * 
     * @param productId
     * @param locIdFactory
     * @param resource
     * @return tabela szczegółów partii
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrTable readLotsDetailsByProductId(UdrIdentifier productId, IUdrIdFactory locIdFactory, ISqlDbResource resource) throws ESqlDbException,
            UdrException
    {
        // Returns every lot of the product regardless of status or remaining amount, with four
        // descriptions, in unspecified order; the resource is never released here.
        String sql = "SELECT LotStore.lotid,LotStore.Status,LotStore.DocNr,LotStore.LotNr,LotStore.Date,LotStore.ExpireDate,LotStore.PurchasePrice,"
                + "LotStore.Quantity,LotStore.Remaining,LotStore.ProductionDate,LotStore.ProductionNr, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 101) as Description1, " 
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 102) as Description2, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 103) as Description3, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 104) as Description4  "
                + " FROM LotStore ";
        // Only ProductId filters the rows, so inactive and exhausted lots are included.
        sql = sql + " WHERE LotStore.ProductId = :dProductId ";

        UdrClosableIterator iterator = null;
        try {
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("dProductId", locIdFactory.getIntFromId(productId)));
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, null, false);
            TBaseUdrTable lotsDetailsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while(iterator.next()) {
                lotsDetailsTab.addElement(iterator.getCurrentValue());
            }           
            return lotsDetailsTab;
        } finally {
            if(iterator != null) {
               iterator.close(); 
            }
        }
    }
    
    /**
     * Common select list and FROM clause for lot details with the matching clearing quantity as
     * LotClearQuantity; it ends with a space so callers can append a WHERE clause directly.
     */
    private static String selectLotsDetail()
    {
         return "SELECT LotStore.lotid,LotStore.Status,LotStore.DocNr,LotStore.LotNr,LotStore.Date,LotStore.ExpireDate,LotStore.PurchasePrice,"
                + "LotStore.Quantity,LotStore.Remaining,LotStore.ProductionDate,LotStore.ProductionNr, "
                + " lotClear.Quantity as LotClearQuantity, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 101) as Description1, " 
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 102) as Description2, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 103) as Description3, "
                + " (SELECT ParamValue FROM LotStoreParam lsp WHERE LotStore.lotid = lsp.lotid AND lsp.paramtype = 104) as Description4  "
                + " FROM LotStore "
                + " LEFT JOIN LotClear ON (LotStore.lotid = LotClear.LotId)  ";
    }

    /**
     * Metoda zwracająca UdrTable z historią rozchodów dla danej partii
     *  
     * @param resource
     * @param lotId
     * @param lotIdFactory
     * @param releaseResource
     * @return tabela rozchodów partii
     * @throws Exception 
     */
    public static UdrTable readLotsClearById(ISqlDbResource resource, UdrIdentifier lotId, IUdrIdFactory lotIdFactory, boolean releaseResource) throws Exception
    {
        // Returns the clearing history of one lot, oldest Date first, with the receipt's DocNr on
        // each row; clearings whose lot or receipt row is missing are dropped by the inner joins.
        UdrClosableIterator iteratorLots = null;
        try {
            int lotIdNr = lotIdFactory.getIntFromId(lotId);            
            
            // Receipt is joined on PosId and ReceiptId, so only the clearing row's own receipt
            // matches.
            String sql = "SELECT LotClear.LotId, LotClear.Type, LotClear.Quantity, LotClear.Date, LotClear.ReceiptItemId, Receipt.DocNr "
                    + "From LotClear "
                    + " JOIN LotStore ON (LotClear.LotId = LotStore.LotId) "
                    + " JOIN Receipt ON (LotClear.PosId = Receipt.PosId AND LotClear.ReceiptId = Receipt.ReceiptId) "
                    + " WHERE LotClear.LotId=:dLotId "
                    + "ORDER BY LotClear.Date";
            
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dLotId", lotIdNr));
            
            UdrRowConverter rowConv = null;
            // The last argument is false, so closing this iterator does not release the resource;
            // the finally block does that under releaseResource.
            iteratorLots = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramList, rowConv, false);
            
            TBaseUdrTable lotTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrStruct actualLotStruct;         
            while (iteratorLots.next()) {
                actualLotStruct = iteratorLots.getCurrentValue();
                lotTable.addElement(actualLotStruct);
            }
            return lotTable;
            
        }catch(ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        }finally {
            // The null check lets releaseResource be true with no resource without a
            // NullPointerException here.
            if(releaseResource && resource != null) {
                resource.release();
            }
            if(iteratorLots != null) {
                iteratorLots.close();
            }
        }
    }    
    // ................................................................................
    public static TBaseUdrTable readLotClearByReceipItem(ISqlDbResource resource, int posId, int receiptId, int receiptItemId) throws Exception
    {
        // Returns null, not an empty table, when the receipt item has no clearings; otherwise one
        // struct per clearing holding only its lot id.
        ArrayList<UdrStruct> lotClearList = Pos72LotClear.wczytajListeLotIdWgReceiptItemId(resource, posId, receiptId, receiptItemId, true);
        if(lotClearList.size() > 0){
            TBaseUdrTable newLotClearTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for(UdrStruct actualLotClearItem: lotClearList){
                TBasicUdrStruct newLotClearStruct = new TBasicUdrStruct();
                // The output field name is lotId with a lower-case l, while the source field is
                // LotId.
                newLotClearStruct.addIntegerValue("lotId", actualLotClearItem.getFieldIntegerValue("LotId"));
                newLotClearTable.addElement(newLotClearStruct);
            }
            return newLotClearTable;
        }
        return null;
    }
    // ................................................................................
    private static class TLotConverter implements UdrRowConverter
    {
        /**
         * Turns each LotStore id from an int column into a UdrIdentifier through this factory.
         */
        private IUdrIdFactory idFactory;

        TLotConverter(IUdrIdFactory idFactory)
        {
            super();
            this.idFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap name) 
        {
            // The incoming map is ignored; the output always has these 13 fields at fixed
            // positions, which convertRow must fill at the same indexes.
            UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            columnMap.put("LotId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            columnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("SellPrice", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("LotNr", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
            columnMap.put("ExpireDate", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            columnMap.put("ProductionDate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            columnMap.put("Date", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));
            columnMap.put("DocNr", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            columnMap.put("ProductionNr", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.STRING));
            columnMap.put("AvailableQuantity", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("LotDate", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.DATE));
            columnMap.put("PurchasePrice", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] values) throws UdrException
        {
            // The map passed in here is looked up by source column name, so the query must return
            // ProductId, LotId, RemainingQuantity, LotNr, DocNr and ProductionNr, whose lookups
            // are not null-checked.
            Object[] rowValues = new Object[13];
            rowValues[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[map.get("ProductId")
                    .getColumnNumber()]));
            rowValues[1] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[map.get("LotId").getColumnNumber()]));

            // A null RemainingQuantity becomes zero; numbers go through toString so any numeric
            // column type is accepted.
            INumber qty = TNumbersFactory.ZERO;
            if (values[map.get("RemainingQuantity").getColumnNumber()] != null) {
                qty = TNumbersFactory.createNumber(values[map.get("RemainingQuantity").getColumnNumber()].toString());
            }
            // Quantity at index 2 and AvailableQuantity at index 10 hold the same value;
            // RemainingQuantity 7.5 puts 7.5 in both.
            rowValues[2] = qty.asBigDecimal();
            rowValues[10] = qty.asBigDecimal();
            // SellPrice stays null unless the query returns a non-null SellPrice column.
            BigDecimal sellPrice = null;
            if(map.get("SellPrice") != null && values[map.get("SellPrice")
                     .getColumnNumber()]!=null)
            {
                sellPrice =  TNumbersFactory.createNumber(values[map.get("SellPrice").getColumnNumber()].toString()).asBigDecimal();
            }
            rowValues[3] = sellPrice;
            // LotNr is cast to String, so the column must arrive as a String or null.
            rowValues[4] = (String) values[map.get("LotNr").getColumnNumber()];
            Date expDate = null;
            if (map.get("ExpireDate") != null && values[map.get("ExpireDate").getColumnNumber()] != null) {
                expDate = (Date) values[map.get("ExpireDate").getColumnNumber()];
            }
            rowValues[5] = expDate;
            Date prodDate = null;
            if (map.get("ProductionDate") != null && values[map.get("ProductionDate").getColumnNumber()] != null) {
                prodDate = (Date) values[map.get("ProductionDate").getColumnNumber()];
            }
            rowValues[6] = prodDate;

            Date lotDate = null;
            if (map.get("Date") != null && values[map.get("Date").getColumnNumber()] != null) {
                lotDate = (Date) values[map.get("Date").getColumnNumber()];
            }
            rowValues[7] = lotDate;
            // Date at index 7 and LotDate at index 11 carry the same value.
            rowValues[11] = lotDate;   
            rowValues[8] = (String) values[map.get("DocNr").getColumnNumber()];
            rowValues[9] = (String) values[map.get("ProductionNr").getColumnNumber()];
            // Index 12 stays null when the PurchasePrice column is absent or null.
            if(map.get("PurchasePrice") != null && values[map.get("PurchasePrice").getColumnNumber()] != null)
            {
                rowValues[12] = TNumbersFactory.createNumber(values[map.get("PurchasePrice").getColumnNumber()].toString()).asBigDecimal();                                
            }
            return rowValues;
        }
    }

    // ................................................................................
    private static class TLotQuantityConverter implements UdrRowConverter
    {
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap name)
        {
            // Two output fields, LotNr and Quantity, filled by convertRow at indexes 0 and 1.
            UdrRowConverter.UdrColumnMap retMap = UdrFactory.createColumnMap();
            retMap.put("LotNr", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            retMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            return retMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] values) throws UdrException
        {
            // The lot number is copied as it arrives; a row without a LotNr value gets zero for
            // its quantity.
            Object[] retData = new Object[2];
            retData[0] = (String) values[map.get("LotNr").getColumnNumber()];
            
            // Quantity comes from the RemainingQuantity alias; for LotNr "A1" with a sum of 4 the
            // row becomes "A1" and 4.
            if (map.get("LotNr") != null && values[map.get("LotNr").getColumnNumber()]!= null)
            {
                retData[1] = TNumbersFactory.createNumber(values[map.get("RemainingQuantity").getColumnNumber()].toString()).asBigDecimal();
            } else {
                retData[1] = TNumbersFactory.ZERO.asBigDecimal();
            }
            return retData;
        }
    }

    // ................................................................................
    private static class TLotTabUdrVerticalConverter implements UdrVerticalConverter
    {
        /**
         * Used to turn raw LotId and ProductId ints into identifiers.
         */
        IUdrIdFactory idFactory = null;

        TLotTabUdrVerticalConverter(IUdrIdFactory idFactory)
        {
            super();
            this.idFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap name)
        {
            // The output row has a single field, Lots, whose value is the table that
            // convertRowList builds from a group of raw rows.
            UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Lots", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.TABLE));
            return columnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> values) throws UdrException
        {
            // Receives all raw rows of one group, as split by isNewRow, and returns them as one
            // struct per row inside a single table.
            Object[] rowData = new Object[1];

            TBaseUdrTable lotsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int i = 0; i < values.size(); i++) {
                TBasicUdrStruct val = new TBasicUdrStruct();

                // Date and LotId are required columns; their lookups are not null-checked, so
                // every query using this converter must select them.
                val.addDateValue("LotDate", (Date) values.get(i)[columnMap.get("Date").getColumnNumber()]);
                val.addIdentifierValue("LotId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values.get(i)[columnMap
                        .get("LotId").getColumnNumber()])));

                // AvailableQuantity falls back to zero when RemainingQuantity is null.
                INumber qty = TNumbersFactory.ZERO;
                if (values.get(i)[columnMap.get("RemainingQuantity").getColumnNumber()] != null) {
                    qty = TNumbersFactory.createNumber(values.get(i)[columnMap.get("RemainingQuantity").getColumnNumber()].toString());
                }
                val.addBigDecimalValue("AvailableQuantity", qty.asBigDecimal());
                INumber price = TNumbersFactory.ZERO;
                if(columnMap.get("SellPrice") != null && values.get(i)[columnMap.get("SellPrice")
                        .getColumnNumber()]!=null)
                {
                    // SellPrice is cast directly, so a present SellPrice column must already hold
                    // a BigDecimal.
                    val.addBigDecimalValue("SellPrice", (BigDecimal)values.get(i)[columnMap.get("SellPrice").getColumnNumber()]);
                }
                if (columnMap.get("ExpireDate") != null && values.get(i)[columnMap.get("ExpireDate").getColumnNumber()] != null) {
                    val.addDateValue("ExpireDate", (Date) values.get(i)[columnMap.get("ExpireDate").getColumnNumber()]);
                }
                if (columnMap.get("ProductionDate") != null
                        && values.get(i)[columnMap.get("ProductionDate").getColumnNumber()] != null) {
                    val.addDateValue("ProductionDate", (Date) values.get(i)[columnMap.get("ProductionDate").getColumnNumber()]);
                }

                // DocNr and LotNr default to an empty string when null, so these two fields are
                // always present.
                if (values.get(i)[columnMap.get("DocNr").getColumnNumber()] != null) {
                    val.addStringValue("DocNr", values.get(i)[columnMap.get("DocNr").getColumnNumber()].toString());
                } else {
                    val.addStringValue("DocNr", "");
                }
                if (values.get(i)[columnMap.get("LotNr").getColumnNumber()] != null) {
                    val.addStringValue("LotNr", values.get(i)[columnMap.get("LotNr").getColumnNumber()].toString());
                } else {
                    val.addStringValue("LotNr", "");
                }
                val.addIdentifierValue("ProductId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values.get(i)[columnMap
                        .get("ProductId").getColumnNumber()])));
                if(columnMap.get("ProductionNr") != null && values.get(i)[columnMap.get("ProductionNr").getColumnNumber()] != null)
                {
                    val.addStringValue("ProductionNr", (String) values.get(i)[columnMap.get("ProductionNr").getColumnNumber()].toString());                                
                }
                INumber purchasePrice = TNumbersFactory.ZERO;
                // PurchasePrice is a required column and becomes zero when null; the field is
                // always present.
                if (values.get(i)[columnMap.get("PurchasePrice").getColumnNumber()] != null) {
                    purchasePrice = TNumbersFactory.createNumber(values.get(i)[columnMap.get("PurchasePrice").getColumnNumber()].toString());
                }
                val.addBigDecimalValue("PurchasePrice", purchasePrice.asBigDecimal());
                INumber origQty = TNumbersFactory.ZERO;
                // OriginalQuantity is added only when the lot's Quantity column is non-null, so
                // readers must allow for its absence.
                if (values.get(i)[columnMap.get("Quantity").getColumnNumber()] != null) {
                    val.addBigDecimalValue("OriginalQuantity",
                            TNumbersFactory.createNumber(values.get(i)[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal());
                }
                // Each description is added only when the query selected that column and the value
                // is non-null; queries without descriptions simply produce no Description fields.
                String desc1 = "Description1";
                if (columnMap.get(desc1) != null && values.get(i)[columnMap.get(desc1).getColumnNumber()] != null) {
                    val.addStringValue(desc1, values.get(i)[columnMap.get(desc1).getColumnNumber()].toString());
                }
                String desc2 = "Description2";
                if (columnMap.get(desc2) != null && values.get(i)[columnMap.get(desc2).getColumnNumber()] != null) {
                    val.addStringValue(desc2, values.get(i)[columnMap.get(desc2).getColumnNumber()].toString());
                }
                String desc3 = "Description3";
                if (columnMap.get(desc3) != null && values.get(i)[columnMap.get(desc3).getColumnNumber()] != null) {
                    val.addStringValue(desc3, values.get(i)[columnMap.get(desc3).getColumnNumber()].toString());
                }
                String desc4 = "Description4";
                if (columnMap.get(desc4) != null && values.get(i)[columnMap.get(desc4).getColumnNumber()] != null) {
                    val.addStringValue(desc4, values.get(i)[columnMap.get(desc4).getColumnNumber()].toString());
                }
                lotsTable.addElement(val);
            }

            rowData[0] = lotsTable;
            return rowData;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] values1, Object[] values2)
        {
            // A new group starts whenever ProductId differs from the previous row; rows with
            // ProductId 5, 5, 8 give two structs, holding 2 lots and 1 lot.
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("ProductId");
            if (UdrFactory.getKeyIdAsInt(values1[item.getColumnNumber()]) != UdrFactory
                    .getKeyIdAsInt(values2[item.getColumnNumber()])) {
                return true;
            }
            return false;
        }

    }

    // ................................................................................
    private static class TLotTabListUdrVerticalConverter implements UdrVerticalConverter
    {
        /**
         * Used to turn the raw ProductId int into an identifier.
         */
        IUdrIdFactory idFactory = null;

        TLotTabListUdrVerticalConverter(IUdrIdFactory idFactory)
        {
            super();
            this.idFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap name)
        {
            UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Lots", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.TABLE));
            return columnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> values) throws UdrException
        {
            Object[] rowData = new Object[1];

            // Same grouping as TLotTabUdrVerticalConverter but fewer fields: no LotId, DocNr,
            // LotDate, purchase price or descriptions.
            TBaseUdrTable lotsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int i = 0; i < values.size(); i++) {
                TBasicUdrStruct val = new TBasicUdrStruct();

                INumber qty = TNumbersFactory.ZERO;
                if (values.get(i)[columnMap.get("RemainingQuantity").getColumnNumber()] != null) {
                    qty = TNumbersFactory.createNumber(values.get(i)[columnMap.get("RemainingQuantity").getColumnNumber()].toString());
                }
                val.addBigDecimalValue("AvailableQuantity", qty.asBigDecimal());
                INumber price = TNumbersFactory.ZERO;
                if(columnMap.get("SellPrice") != null && values.get(i)[columnMap.get("SellPrice")
                        .getColumnNumber()]!=null)
                {
                    val.addBigDecimalValue("SellPrice", (BigDecimal)values.get(i)[columnMap.get("SellPrice").getColumnNumber()]);
                }
                if (columnMap.get("ExpireDate") != null && values.get(i)[columnMap.get("ExpireDate").getColumnNumber()] != null) {
                    val.addDateValue("ExpireDate", (Date) values.get(i)[columnMap.get("ExpireDate").getColumnNumber()]);
                }
                if (columnMap.get("ProductionDate") != null
                        && values.get(i)[columnMap.get("ProductionDate").getColumnNumber()] != null) {
                    val.addDateValue("ProductionDate", (Date) values.get(i)[columnMap.get("ProductionDate").getColumnNumber()]);
                }

                // LotNr is read without a null check, so a null lot number raises a
                // NullPointerException when toString is called.
                val.addStringValue("LotNr", (String) values.get(i)[columnMap.get("LotNr").getColumnNumber()].toString());
                val.addIdentifierValue("ProductId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values.get(i)[columnMap
                        .get("ProductId").getColumnNumber()])));
                if(columnMap.get("ProductionNr") != null && values.get(i)[columnMap.get("ProductionNr").getColumnNumber()] != null)
                {
                    val.addStringValue("ProductionNr", (String) values.get(i)[columnMap.get("ProductionNr").getColumnNumber()].toString());                                
                }
                lotsTable.addElement(val);
            }

            rowData[0] = lotsTable;
            return rowData;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] values1, Object[] values2)
        {
            // Same rule as the other vertical converter: a change of ProductId between consecutive
            // rows closes the current group.
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("ProductId");
            if (UdrFactory.getKeyIdAsInt(values1[item.getColumnNumber()]) != UdrFactory
                    .getKeyIdAsInt(values2[item.getColumnNumber()])) {
                return true;
            }
            return false;
        }

    }

    
    // ................................................................................
    private static class TLotInfoRowConverter implements UdrRowConverter
    {
        /**
         * Builds the lot, POS, receipt and external identifiers from raw ints.
         */
        IUdrIdFactory locIdFactory = null;
        
        public TLotInfoRowConverter(IUdrIdFactory idFactory)
        {
            this.locIdFactory = idFactory;
        }
        
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap name)
        {
            // Seventeen output fields at indexes 0 to 16; convertRow fills an array of the same
            // size at the same positions.
            UdrRowConverter.UdrColumnMap newMap = UdrFactory.createColumnMap();
            
            newMap.put("LotId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newMap.put("PosId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            newMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            newMap.put("Type", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            newMap.put("Quantity", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("Date", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            newMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));     
            newMap.put("LotNr", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
            newMap.put("ProductionNr", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            newMap.put("ProductionDate", TSqlDbNamedFactory.createColumnMapItem(9, UdrStruct.FieldType.DATE));
            newMap.put("ExpireDate", TSqlDbNamedFactory.createColumnMapItem(10, UdrStruct.FieldType.DATE));
            newMap.put("LotExternalId", TSqlDbNamedFactory.createColumnMapItem(11, UdrStruct.FieldType.IDENTIFIER));
            newMap.put("LotPurchasePrice", TSqlDbNamedFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("Description1", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.STRING));
            newMap.put("Description2", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.STRING));
            newMap.put("Description3", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.STRING));
            newMap.put("Description4", TSqlDbFactory.createColumnMapItem(16, UdrStruct.FieldType.STRING));
            
            return newMap;
        }
        
        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] values) throws UdrException
        {
            // Type, Quantity, Date, LastUpdate, LotNr and ProductionNr are read without a map null
            // check, so the query must return them.
            Object[] retDataRow = new Object[17];
            
            // The LotId value goes through an INumber and asInt, so any numeric column type is
            // accepted.
            retDataRow[0] = locIdFactory.createFromInt(TNumbersFactory.createNumber(values[columnMap.get("LotId").getColumnNumber()].toString()).asInt());
            int posId = TNumbersFactory.createNumber(values[columnMap.get("PosID").getColumnNumber()].toString()).asInt();
            int receiptId = TNumbersFactory.createNumber(values[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt();
            retDataRow[1] = locIdFactory.createFromInt(posId);
            // The receipt identifier is rebuilt from two ints, POS id then receipt id, the same
            // pair readLotsForItem later decodes from positions 0 and 1.
            retDataRow[2] = locIdFactory.createFromTwoInt(posId, receiptId);
            retDataRow[3] = TNumbersFactory.createNumber(values[columnMap.get("Type").getColumnNumber()].toString()).asInt();
            retDataRow[4] = TNumbersFactory.createNumber(values[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            retDataRow[5] = (Date) values[columnMap.get("Date").getColumnNumber()];
            retDataRow[6] = (Date) values[columnMap.get("LastUpdate").getColumnNumber()];
            retDataRow[7] = values[columnMap.get("LotNr").getColumnNumber()];
            retDataRow[8] = values[columnMap.get("ProductionNr").getColumnNumber()];
            if(columnMap.get("ProductionDate") != null && values[columnMap.get("ProductionDate").getColumnNumber()] != null) {
                retDataRow[9] = (Date) values[columnMap.get("ProductionDate").getColumnNumber()];
            } else{
                retDataRow[9] = null; 
            }
            if(columnMap.get("ExpireDate") != null && values[columnMap.get("ExpireDate").getColumnNumber()] != null){
                retDataRow[10] = (Date) values[columnMap.get("ExpireDate").getColumnNumber()];
            }else{
                retDataRow[10] = null; 
            }
            // Starts as the factory's null identifier and stays so unless the external id has the
            // expected two-part form.
            retDataRow[11] = locIdFactory.createNullIdentifier();
            if(columnMap.get("LotExternalId") != null && values[columnMap.get("LotExternalId").getColumnNumber()] != null){
                String lotExternalId = values[columnMap.get("LotExternalId").getColumnNumber()].toString();
                // The text must split on ':' into exactly two parts; "3:17" becomes
                // createFromTwoInt(3, 17), while "3:17:2" or "317" keeps the null identifier. A
                // non-numeric part makes Integer.valueOf throw NumberFormatException.
                if(lotExternalId.length() > 0 && lotExternalId.split(":").length == 2) {
                    String lotExtArr[] = lotExternalId.split(":");
                    int lotPosId = Integer.valueOf(lotExtArr[0]);
                    int lotReceiptItemId = Integer.valueOf(lotExtArr[1]);
                    retDataRow[11] = locIdFactory.createFromTwoInt(lotPosId, lotReceiptItemId);
                }
            }
            // The output field LotPurchasePrice is taken from the PurchasePrice column, which must
            // be present and non-null here because toString is called on it.
            retDataRow[12] = TNumbersFactory.createNumber(values[columnMap.get("PurchasePrice").getColumnNumber()].toString()).asBigDecimal();
            retDataRow[13] = null;
            // Descriptions stay null unless the query selected them, which
            // readLotsInfoByReceiptItemId does only when needDescriptions is true.
            if(columnMap.get("Description1") != null && values[columnMap.get("Description1").getColumnNumber()] != null){
                retDataRow[13] = values[columnMap.get("Description1").getColumnNumber()];
            }
            retDataRow[14] = null;
            if(columnMap.get("Description2") != null && values[columnMap.get("Description2").getColumnNumber()] != null){
                retDataRow[14] = values[columnMap.get("Description2").getColumnNumber()];
            }
            retDataRow[15] = null;
            if(columnMap.get("Description3") != null && values[columnMap.get("Description3").getColumnNumber()] != null){
                retDataRow[15] = values[columnMap.get("Description3").getColumnNumber()];
            }
            retDataRow[16] = null;
            if(columnMap.get("Description4") != null && values[columnMap.get("Description4").getColumnNumber()] != null){
                retDataRow[16] = values[columnMap.get("Description4").getColumnNumber()];
            }
            return retDataRow;
        }
        
    }
}
