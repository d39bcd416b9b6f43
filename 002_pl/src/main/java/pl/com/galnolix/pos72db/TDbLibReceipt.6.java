package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Static helpers that build SQL over the Receipt, ReceiptItem, ReceiptPayment and
 * ReceiptDescription tables. Each takes the database resource and an autoClose flag.
 */
public class TDbLibReceipt {

  private static IUdrIdFactory locIdFactory = null;

  private static String readOrderedProductToProductMoveDataForPosGroup()
  {
    return "SELECT R.OperationDate as OperationDate,R.DocCounter," + 
            "(DIE.OriginalQuantity)As OriginalQuantity," + 
            "(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," + 
            "(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," + 
            "(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," + 
            "(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
            "(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," + 
            "(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," + 
            "(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," + 
            "(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," + 
            "RI.ProductId,(RI.Quantity) AS Quantity,(RI.TotalNetto) AS TotalNetto,(RI.totalBrutto) AS TotalBrutto,"+
            "RI.IsReturn,RI.BasePrice,RI.VatRate  "+
             getFromForProductToProductMove(true) + " " + getOrderByForProductMove();
  }

  /**
   * Shared ordering for product moves. Lines of one document are kept together, grouped by
   * product, with sales and returns separated.
   */
  private static String getOrderByForProductMove()
  {
    return "Order By R.DocCounter,RI.ProductId,RI.IsReturn";
  }

  /**
   * Also selects PosId, ReceiptId and PosGroupId, and leaves out ORDER BY, so callers can append
   * further AND conditions before adding the ordering.
   */
  private static String readOrderedProductToProductMoveData()
  {
    return "SELECT P.PosId,R.ReceiptId,P.PosGroupId,R.OperationDate as OperationDate,R.DocCounter," + 
            "(DIE.OriginalQuantity)As OriginalQuantity," + 
            "(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," + 
            "(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," + 
            "(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," + 
            "(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
            "(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," + 
            "(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," + 
            "(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," + 
            "(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," + 
            "RI.ProductId,(RI.Quantity) AS Quantity,(RI.TotalNetto) AS TotalNetto,(RI.totalBrutto) AS TotalBrutto,"+
            "RI.IsReturn,RI.BasePrice,RI.VatRate "+
             getFromForProductToProductMove(false);
  }  
  
  /**
   * The ProductId filter is appended as a bound parameter. The POS group list and ORDER BY are
   * added by the caller.
   */
  private static String readOrderedProductToProductMoveDataForProduct()
  {
    return readOrderedProductToProductMoveData() + " AND RI.ProductId=:ProductId ";
  }
  
  /**
   * LastUpdate is compared strictly, so a receipt updated exactly at StartDate is not counted.
   */
  private static String readChangedReceiptDay()
  {
      return "SELECT MIN(OperationDate) AS FirstOperationDate FROM Receipt R,Pos P "
                + "WHERE P.PosId=R.PosId AND P.PosGroupId=:PosGroupId AND R.LastUpdate>:StartDate";
  }
    
  private static String readFirstData()
  {
      return "SELECT MIN(OperationDate) AS FirstOperationDate FROM Receipt R,Pos P "
                + "WHERE P.PosId=R.PosId AND P.PosGroupId=:PosGroupId";
  }

  /**
   * The day window runs from midnight of the operation date to midnight of the next day. For
   * example, 14:30 on day D gives StartDate at D 00:00 and EndDate at D+1 00:00. The time of day
   * passed in does not matter.
   */
  public static UdrClosableIterator readSellDataForDayAndPosGroup(
          IDateTime OperationDateTime,
          Integer posGroupId, 
          ISqlDbResource sqlDb,
          boolean autoClose) throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readSellDataForPosGroup();

    return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new SellForReceiptItemVerticalConverter(), autoClose);
  }

  /**
   * Same day window as above, but the rows go through a row converter over the ordered query
   * instead of a vertical converter.
   */
  public static UdrClosableIterator readOrderedSellDataForDayAndPosGroup(
        IDateTime OperationDateTime, 
        Integer posGroupId, 
        ISqlDbResource sqlDb,
        boolean autoClose) throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readOrderedSellDataForPosGroup();

    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new SellForReceiptItemRowConverter(), autoClose);
  }

  /**
   * Same day window. Rows come ordered by DocCounter, ProductId and IsReturn, because the query
   * text itself ends with that ORDER BY.
   */
  public static UdrClosableIterator readProductToProductMoveDataForDayAndPosGroup(IDateTime OperationDateTime,
                                                                                        Integer posGroupId,
                                                                                        ISqlDbResource sqlDb,
                                                                                        boolean autoClose)
                                                                                        throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readProductToProductMoveDataForPosGroup();

    return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemVerticalConverter(), autoClose);
  }
  
  /**
   * Same day window and ordering as the unordered-converter variant, read through a row converter.
   */
  public static UdrClosableIterator readOrderedProductToProductMoveDataForDayAndPosGroup(IDateTime OperationDateTime,
                                                                                               Integer posGroupId,
                                                                                               ISqlDbResource sqlDb,
                                                                                               boolean autoClose)
                                                                                               throws EInvalidDateTimeException, ESqlDbException
  {
   List<ISqlDbStatementBaseParam> params = new ArrayList<>();
   params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
   params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
   IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
   endOperationDateTime.addDays(1);
   params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

   String sql = readOrderedProductToProductMoveDataForPosGroup();

   return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemRowConverter(), autoClose);
 }

  /**
   * posGroups must hold at least one id. Each id is followed by a comma and the substring below
   * strips the last one, so with an empty list it would strip the opening parenthesis instead. The
   * ids are written into the SQL text as integers, while ProductId and the dates are bound as
   * parameters.
   */
  public static UdrClosableIterator readOrderedProductToProductMoveDataPosGroupsAndProduct(IDateTime startTime,
															IDateTime endTime,
															List<UdrIdentifier> posGroups,
															UdrIdentifier productId,
															ISqlDbResource sqlDb,
															boolean autoClose,
															IUdrIdFactory idFactory)
															throws EInvalidDateTimeException, ESqlDbException, UdrException
	  {
		String sql = readOrderedProductToProductMoveDataForProduct();
		sql += " AND P.PosGroupId In(";

		for (int v=0; v < posGroups.size(); v++)
		{
			sql += idFactory.getIntFromId(posGroups.get(v)) + ",";
		}

		// Drops the trailing comma of the last group id, e.g. "In(3,7," becomes "In(3,7" before
		// ")" is appended.
		sql = sql.substring(0, sql.length()-1);
		sql += ") ";
		sql += getOrderByForProductMove();

		List<ISqlDbStatementBaseParam> params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
		params.add(TSqlDbNamedFactory.createParam("StartDate", startTime));
		params.add(TSqlDbNamedFactory.createParam("EndDate", endTime));

		 return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemRowConverter(), autoClose);
	  }
  
  /**
   * Finds the earliest active receipt of type 5 on or after the start of the given day for this
   * PosId, whose shift type is 0, 1 or 2. It returns that receipt's payments as a table, or an
   * empty table when there is no such receipt.
   */
  public static UdrTable readFirstOpenPaymentOnDay(IDateTime date,int posId,ISqlDbResource sqlDb,boolean autoClose) throws ESqlDbException, EInvalidDateTimeException, UdrException
  {
    UdrStruct struct = null;

    UdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    String sql ="Select ReceiptId, PosId from Receipt "+
                "left join OperatorShift on (Receipt.ShiftId = OperatorShift.ShiftId) "+
                "where Receipt.type=:type " +
                " and OperationDate>=:date AND Receipt.Posid=:posId AND isActive=1 " +
                "and OperatorShift.Type in ( 0,1,2) "+
                "order by OperationDate";
    
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
  
    params.add(TSqlDbNamedFactory.createParam("Type", 5));
    params.add(TSqlDbNamedFactory.createParam("date", date.asDateOnly()));
    params.add(TSqlDbNamedFactory.createParam("posId", posId));
    
    // The row converter packs PosId and ReceiptId into one identifier under the field ReceiptId.
    // readReceiptPaymentById splits it back into the two ints.
    struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, TSqlDbNamedFactory.createUdrIdentifierFromTwoIntRowConverter("receiptId","PosId","ReceiptId",locIdFactory), false);
    if(struct!=null && struct.hasField("ReceiptId"))
    {
      UdrClosableIterator i = readReceiptPaymentById(struct.getFieldIdentifierValue("ReceiptId"),sqlDb,false);
      while(i.next())
      {
        table.addElement(i.getCurrentValue());
      }
    }
    return table;
  }
  
  /**
   * The identifier must hold PosId first and ReceiptId second, matching the order used when it was
   * built from two ints. A UdrException from splitting it is rethrown as ESqlDbException.
   */
  public static UdrClosableIterator readReceiptPaymentById(UdrIdentifier receiptId,ISqlDbResource sqlDb,boolean autoClose) throws ESqlDbException
  {
    try
    {
        String sql = "Select PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description from ReceiptPayment where PosId = :PosId and ReceiptId = :ReceiptId";
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        int[] ids = locIdFactory.getIntTabFromId(receiptId);
        params.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
        params.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ReceiptPaymentConverter(), false);
    }
    catch(UdrException e)
    {
        throw new ESqlDbException(e.getMessage(),e);
    }
    finally
    {
        if(autoClose && sqlDb!=null)
        {
            sqlDb.release();
        }
    }
  	
  }
  
  /**
   * Returns the earliest OperationDate among receipts of the POS group whose LastUpdate is after
   * startDate. It returns null when no receipt qualifies (MIN yields NULL) and also when the query
   * fails; the failure is only printed.
   */
  public static IDateTime getFirstDayWithChangedTime(IDateTime startDate, Integer posGroupId,
          ISqlDbResource sqlDb, boolean autoClose) throws UdrException
  {
      UdrStruct struct = null;
      
      List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
        params.add(TSqlDbNamedFactory.createParam("StartDate", startDate));
        try
      {
    	struct = TSqlDbNamedFactory.readStructWithRowConv(sqlDb, readChangedReceiptDay(), params, null,"", autoClose);
        if (struct != null && struct.hasField("FirstOperationDate")&&struct.getFieldDateValue("FirstOperationDate")!=null){
        	return TDateTimeFactory.createDateTime(struct.getFieldDateValue("FirstOperationDate"));
        } else{
        	return null;
        }
      }catch(ESqlDbException e){
    	  e.printStackTrace();
    	  return null;
      }
   }
    
    /**
     * true only means the MIN query ran without an ESqlDbException. Its result is not looked at.
     * false means the query failed.
     */
    public static boolean isThereAreData(Integer posGroupId,
            ISqlDbResource sqlDb, boolean autoClose) throws UdrException
    {
          List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
          params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
          try
        {
      	TSqlDbNamedFactory.readStructWithRowConv(sqlDb, readFirstData(), params, null,"", autoClose);
      	return true;
        } catch(ESqlDbException e)
        {
      	  e.printStackTrace();
      	  return false;
        }
    }

    /**
     * Builds the receipt query in pieces. The type list always starts with -1, so an empty types
     * list still yields a valid "IN (-1)". The date range is used only when both bounds are
     * non-null; begin is exclusive and end is inclusive. Rows come ordered by PosId and ReceiptId,
     * so the converter sees each receipt's items together.
     */
    public static UdrClosableIterator getReceiptByDateAndType(IDateTime beginDateTime, IDateTime endDateTime, 
            List<Integer> types, boolean excludeStorno, boolean addReceiptItems, List<Integer> fileters, 
            boolean exportAction, IUdrIdFactory idFactory,
                ISqlDbResource sqlDb,
                boolean autoClose) throws UdrException, ESqlDbException
    {  
        String sql =    "SELECT r.PosId AS PosId, " +
                        "       r.ReceiptId AS ReceiptId, " +
                        "       r.OperatorId AS OperatorId, " +
                        "       r.DocNr AS DocNr, " +
                        "       r.Type AS ReceiptType, " +
                        "       r.OperationDate AS OperationDate, " +
                        "       r.ExternalId AS ExternalId, " +
                        "       i.ProductId AS ProductId, " +
                        "       i.TotalBrutto AS TotalBrutto, " +
                        "       i.Quantity AS Quantity, " +
                        "       i.VatRate AS VatRate " +
                        "FROM Receipt r " +
                        "LEFT JOIN ReceiptItem i ON r.PosId = i.PosId AND r.ReceiptId = i.ReceiptId " +
                        "WHERE r.IsActive = 1 AND r.Type IN (-1";
        for (Integer type : types) {
            sql += ", ";
            sql += type.intValue();
        }
        sql += ") ";
        
        // A null fileters list applies no PosId restriction. An empty list gives "IN (-1)", which
        // restricts to PosId -1 alone.
        if (fileters != null) {
            sql += " AND r.PosId IN (-1";
            for (Integer posId : fileters) {
                sql += ", ";
                sql += posId.intValue();
            }
            sql += ") ";
        }
        
        // Because of the LEFT JOIN, a receipt with no items has a null i.IsStorno, and this
        // condition drops it.
        if (excludeStorno) {
            sql = sql + " AND i.IsStorno = 0 ";
        }
        
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        if (beginDateTime != null && endDateTime != null) {
            sql = sql + " AND r.OperationDate > :begin AND r.OperationDate <= :end ";
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));
        }
        
        // Export mode skips receipts that already have a description of type 12 and keeps only
        // receipts after a fixed lower date.
        if (exportAction) {
            sql = sql + " AND r.ReceiptId NOT IN (SELECT ReceiptId FROM ReceiptDescription WHERE DescType = 12) AND r.OperationDate > :bDate ";
            try {
                params.add(TSqlDbNamedFactory.createParam("bDate", TDateTimeFactory.createDateTime(2010, 7, 1, 0, 0, 0)));
            } catch (EInvalidDateTimeException ex) {
            	ex.printStackTrace();
            }
        }
        
        // The previous fragments all end in a space, so no separator is added here.
        sql += "ORDER BY PosId, ReceiptId";
        
        return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new ReceiptByDateAndTypeVerticalConverter(sqlDb, addReceiptItems), autoClose);
    }
    
    /**
     * docNr is bound to ReceiptToReceipt.ReceiptId. Related receipts are left-joined, so a link
     * with no matching receipt still yields a row with null DocNr and ExternalId.
     */
    public static UdrClosableIterator getRelatedDocInfo(Integer docNr, IUdrIdFactory idFactory, ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {
        
        String sql = "SELECT rtr.Type AS RTRType, r.DocNr AS DocNr, r.ExternalId AS ExternalId " + 
                     "FROM ReceiptToReceipt rtr " + 
                     "LEFT JOIN Receipt r ON rtr.ReceiptId2 = r.ReceiptId " +
                     "WHERE rtr.ReceiptId = :receiptId";
        
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        params.add(TSqlDbNamedFactory.createParam("receiptId", docNr));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, null, autoClose);
    }
    
    /**
     * Upsert keyed by ReceiptId, PosId, DescType and Ordinal. A count of 0 selects INSERT, and any
     * other count selects UPDATE of the existing text.
     */
    public static void receiptDescriptionWrite(int receiptId, int posId, int descriptionType, int ordinal, String description,
        ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {
        
        try {
        
            UdrStruct struct = null;
            String sql = "SELECT COUNT(*) AS DescriptionCount FROM ReceiptDescription rd WHERE rd.ReceiptId = :receiptId AND rd.PosId = :posId AND rd.DescType = :descType AND rd.Ordinal = :ordinal";
            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            struct = TSqlDbNamedFactory.readStructWithRowConv(sqlDb, sql, params, null, "", false);

            if (struct.getFieldIntegerValue("DescriptionCount") == 0) {
                sql = "INSERT INTO ReceiptDescription(ReceiptId, PosId, DescType, Ordinal, Description) VALUES(:receiptId, :posId, :descType, :ordinal, :description)";
            } else {
                sql = "UPDATE ReceiptDescription SET Description = :description WHERE ReceiptId = :receiptId AND PosId = :posId AND DescType = :descType AND Ordinal = :ordinal";
            }

            // The parameter list is rebuilt because both statements also need :description. A null
            // description is bound as a typed STRING null, so the column is written as NULL.
            params = new ArrayList<ISqlDbStatementBaseParam>();
            if (description == null) {
                params.add(TSqlDbNamedFactory.createNullParam("description", ISqlDbStatementBaseParam.ParamType.STRING));
            } else {
                params.add(TSqlDbNamedFactory.createParam("description", description));
            }
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            TSqlDbNamedFactory.write(sqlDb, sql, params, "", false);
        } finally {
            if (autoClose) {
                sqlDb.release();
            }            
        }
        
    }

    /**
     * Returns null when no description row matches the four key values.
     */
    public static UdrStruct receiptDescriptionRead(int receiptId, int posId, int descriptionType, int ordinal,
            ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {

        try {
            String sql = "SELECT rd.Description AS Description FROM ReceiptDescription rd WHERE rd.ReceiptId = :receiptId AND rd.PosId = :posId AND rd.DescType = :descType AND rd.Ordinal = :ordinal";
            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
        } finally {
            if (autoClose) {
                sqlDb.release();
            }
        }

    }

    /**
     * Counts distinct products sold in (begin, end] on receipts of type 1 that are active, have
     * PrinterStatus 1 and are not storno, limited to the PosIds in fileters. fileters must be
     * non-null. A missing result row yields 0.
     */
    public static int getSellDataByProductsCount(ISqlDbResource sqlDb, boolean autoClose, IDateTime beginDateTime, IDateTime endDateTime,
            List<Integer> fileters) throws ESqlDbException, UdrException {

        try {

            String sql = "SELECT COUNT(DISTINCT ProductId) AS ReceiptItemCount FROM ReceiptItem ri "
                    + "WHERE ri.ReceiptId IN ( "
                    + "SELECT r.ReceiptId FROM Receipt r WHERE (r.Type = 1) AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end"
                    + ") AND ri.IsStorno = 0 AND ri.PosId IN (-1";

            for (Integer posId : fileters) {
                sql += ", " + posId;
            }
            sql += ")";

            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));

            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);

            if (res != null) {
                return res.getFieldIntegerValue("ReceiptItemCount");
            } else {
                return 0;
            }

        } finally {
            
            if (sqlDb != null) {
                sqlDb.release();
            }
            
        }

    }

    /**
     * SellPrice is the unit gross price per line, e.g. TotalBrutto 12.00 over Quantity 3 gives
     * 4.00. Ordering by ProductId, SellPrice and IsReturn keeps the lines of one product at one
     * price next to each other, with sales and returns split. fileters must be non-null here
     * because it is iterated directly.
     */
    public static UdrClosableIterator getSellDataByProducts(ISqlDbResource sqlDb, boolean autoClose, IDateTime beginDateTime, 
            IDateTime endDateTime, List<Integer> fileters) throws ESqlDbException, UdrException {

        try {

            String sql = "SELECT ri.ProductId AS ProductId, ri.isReturn AS IsReturn, ri.Quantity AS Quantity, ri.TotalBrutto AS TotalBrutto, ri.TotalNetto AS TotalNetto, ri.VatRate AS VatRate, (ri.TotalBrutto / ri.Quantity) AS SellPrice FROM ReceiptItem ri "
                    + "WHERE ri.ReceiptId IN( "
                    + "SELECT r.ReceiptId FROM Receipt r WHERE (r.Type = 1) AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end"
                    + ") AND ri.IsStorno = 0 AND ri.PosId IN (-1";

            for (Integer posId : fileters) {
                sql += ", " + posId;
            }
            sql += ")";
            sql += " ORDER BY ProductId, SellPrice, IsReturn";

            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));

            return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new SellDataByProductsVerticalConverter(), false);

        } finally {
            
            if (sqlDb != null) {
                sqlDb.release();
            }
            
        }

    }

}
