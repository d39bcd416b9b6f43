package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klasa odpowiedzialna za uaktualnienie bazy 
 * o dokumenty. 
 */
public class TDbLibDocument{

    /**
     * Dostawca kolejnych wartosci licznika dokumentow.
     */
    public interface IPos72DocCounterProvider {
        int documentCounterInc(DocType docType, IDateTime date) throws Exception;
    }

    /**
     * Dostawca zasobu zdalnej bazy.
     */
    public interface IRemoteBaseResource {
        ISqlDbResource getResource() throws Exception;
    }

    /**
     * Both must be set through the setters before any write; getIdFactory returns null until
     * setIdFactory is called, and the write methods call it without a check.
     */
    private static IUdrIdFactory locIdFactory = null;
    private static Integer locShopNumber = null;

    static private IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }
    /**
     * Metoda umozliwia ustawienie guid fabricznego 
     * dla klasy.
     * @param idFactory klasa fabrycznego guid.
     */
    static public void setIdFactory(IUdrIdFactory idFactory) {
        locIdFactory = idFactory;
    }
   /**
     * Metoda ustawia numer ewidencji sklepu.
     * @param shopNumber numer ewidencji sklepu.
     */
    public static void setShopNumber(int shopNumber) {
      locShopNumber = new Integer(shopNumber);
    }

    static private IPos72DocCounterProvider locCounterProv = null;

    static private IPos72DocCounterProvider getCounterProv() {
        return locCounterProv;
    }
    /**
     * Metoda umozliwia ustawienie dostawcy licznika
     * dokumentow.
     * @param counterProv IPos72DocCounterProvider.
     */
    static public void setCounterProv(IPos72DocCounterProvider counterProv) {
        locCounterProv = counterProv;
    }

    /**
     * Only active receipts of types 1 and 8 for the given card are returned, oldest first; LEFT
     * JOINs keep receipts that have no items or products, with null item columns.
     */
    private static String selectReadLoyaltyHistory = 
             "SELECT "
           + "Receipt.* "
           + ", ReceiptItem.Quantity "
           + ",Product.Name "
           + "FROM Receipt "
           + "LEFT JOIN ReceiptItem"
           +" ON (Receipt.ReceiptId=ReceiptItem.ReceiptId AND Receipt.PosId=ReceiptItem.PosId) "
           + "LEFT JOIN Product"
           + " ON (ReceiptItem.ProductId=Product.ProductId) "
           + "WHERE Receipt.CustomerCard=:CustomerCard  "
           + "AND (Receipt.Type = 1 OR Receipt.Type = 8 ) AND Receipt.IsActive=1 ORDER by  Receipt.Creation ";
    
    static private String insertReceiptBillQuery = "INSERT INTO ReceiptBill(ReceiptId,PosId,Value,Interest,Fee "
                                          +",Issuer,Reason,Barcode) VALUES(?,?,?,?, ?,?,?,?)";
      
    static private String insertReceiptDescriptionQuery = "INSERT INTO ReceiptDescription(ReceiptId,PosId,DescType " 
                                                   +" ,Ordinal,Description) VALUES(?,?,?, ?,?)";

    static private String insertReceiptPaymentQuery = "INSERT INTO ReceiptPayment(PaymentFormId, CurrencyId, PosId, "
                                         + "ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description) "
                                         + "VALUES (?,?,?,?,?,?,?,?,?)";
    
    static private String deleteReceiptDescriptionQiery = "DELETE FROM ReceiptDescription "
            + " WHERE "
            + " ReceiptId=:ReceiptId "
            + "AND PosId=:PosId "
            + "AND DescType=:DescType";
    
    static private String selectReceiptDescriptionQuery = "SELECT * FROM ReceiptDescription "
            + "WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND DescType=:DescType "
            + "ORDER BY Ordinal ";
    
    static private String selectReceiptDescriptionWithoutTypeParamQuery = "SELECT * FROM ReceiptDescription "
            + "WHERE PosId=:PosId AND ReceiptId=:ReceiptId  "
            + "ORDER BY DescType,Ordinal ";
    
    /**
     * Matches descriptions of a given type and text across all terminals of one terminal group.
     */
    static private String selectReceiptDescriptionWithoTypeAndDescParamQuery = "SELECT rd.* FROM ReceiptDescription RD,"
            + "Receipt R,Pos P WHERE RD.PosId=R.PosId AND "
            + "RD.PosId=P.PosId AND RD.ReceiptId=R.ReceiptId "
            + "AND P.PosId In(Select PosId From Pos Where PosGroupId=:PosGroupId) AND"
            + " DescType=:DescType AND Description=:Description "
            + " ORDER BY Ordinal ";
    
    static private String readInvoiceInfo = "SELECT receipt.PosId,receipt.DiscountRoundupMethod, receipt.ReceiptId,OperatorId,CustomerId,DocCounter,"
            + "DocNr,Receipt.Creation,Receipt.TotalDiscount,Receipt.ValueDiscount, ReceiptToReceipt.ReceiptId2, ReceiptToReceipt.posId2 ,Pos.Number " 
            + "from Receipt left join ReceiptToReceipt on  receipt.posid = ReceiptToReceipt.posid AND receipt.ReceiptId = ReceiptToReceipt.ReceiptId " 
            + "LEFT JOIN Pos on Receipt.PosId=Pos.PosId  "
            + "WHERE  receipt.posId= ? AND receipt.receiptid = ? ";
    
    static private String insertReceiptVatQuery = "INSERT INTO ReceiptVat (ReceiptId,PosId,VatRate, Type,Netto,Vat,Brutto)"
            + "VALUES (?,?,?, ?,?,?, ?)";
    
    static String insertAddReceiptOperatorQuery = " INSERT INTO AddReceiptOperator  (ReceiptId,PosId,OperatorId) VALUES (?,?,?)";
    
    static String setDocNrForReceiptId = "UPDATE Receipt SET DocNr = :docNr WHERE ReceiptId = :receiptId";
    
    static private String readInvoiceItemQuery = "SELECT ReceiptItem.* , product.VatRateId FROM ReceiptItem"
            + " LEFT JOIN Product ON (ReceiptItem.productId = Product.productId) WHERE ReceiptItem.PosId = ? AND ReceiptItem.ReceiptId = ? ";
    
    static private String selectReceiptToReceipt = "SELECT * FROM ReceiptToReceipt WHERE PosId= ? AND RecEiptId = ? "; 
    
    static private String deleteInvoiceQuery = " DELETE FROM ReceiptVat "
                                      + "WHERE " 
                                      + "ReceiptId = ? "
                                      + "AND PosId= ? ";

    /**
     * Both variants end with ReceiptId then PosId; the roundup variant has one more SET parameter,
     * which moves those two positions by one.
     */
    static private String updateReceiptQuery (boolean discountRoundup) {
        if (discountRoundup) {
        return "UPDATE Receipt SET "
                + " PosId=? ,OperationDate=?, OperatorId=?,"
                + "CustomerCard=?, PostalCode=?,TotalDiscount=?,"
                + "TotalBrutto=?,TotalNetto=?, DepositSold=?,"
                + "DepositReturned=?,TotalToPay=?,ShiftId=?, CustomerId=?,Type=?,IsActive=?,"
                    + "LastUpdate=getDate(), "
                    + "TotalPrepaid = ? , "
                    + "TotalBill = ? , "
                    + "ValueDiscount = ? , "
                    + "DiscountRoundupMethod = ?  "
                + "WHERE  ReceiptId=? "
                + "AND PosId=?";
    
    } else {
    return "UPDATE Receipt SET "
                + " PosId=? ,OperationDate=?, OperatorId=?,"
                + "CustomerCard=?, PostalCode=?,TotalDiscount=?,"
                + "TotalBrutto=?,TotalNetto=?, DepositSold=?,"
                + "DepositReturned=?,TotalToPay=?,ShiftId=?, CustomerId=?,Type=?,IsActive=?,"
                    + "LastUpdate=getDate(), "
                    + "TotalPrepaid = ? , "
                    + "TotalBill = ? , "
                    + "ValueDiscount = ?  "
                + "WHERE  ReceiptId=? "
                + "AND PosId=?";
    }  
    }
    
    /**
     * The IsPending column and its constant 0 are appended together so column and value counts
     * stay equal; the discountRoundup variant adds DiscountRoundupMethod as the last named
     * parameter.
     */
    static private String insertReceiptQuery (boolean discountRoundup, boolean isPending) {
        String sIsPending = "";        
        String sIsPendingValue = "";        
        if (isPending) {
            sIsPending = ",IsPending";
            sIsPendingValue = ",0";
        }        
        if (discountRoundup) {            
        return "INSERT INTO Receipt(PosId,OperationDate, OperatorId,"
                + "CustomerCard,PostalCode,TotalDiscount,"
                + "TotalBrutto,TotalNetto,DepositSold,DepositReturned,"
                + "TotalToPay,ShiftId,CustomerId,Type,ExtType,"
                + "PrinterStatus,IsActive,Creation,LastUpdate, DocCounter,TotalPrepaid,"
                    + "TotalBill,ValueDiscount,DiscountRoundupMethod " + sIsPending + " ) "
                + "VALUES ( :dPosId,:dOperationDate,:dOperatorId,"
                + ":dCustomerCard,:dPostalCode,:dTotalDiscount,:dTotalBrutto,:dTotalNetto,:dDepositSold,"
                + ":dDepositReturned,:dTotalToPay,:dShiftId,:dCustomerId,"
                    + ":dType,:dExtType,0,:dIsActive,getDate(),getDate()"
                    + ",:dDocCounter,:dTotalPrepaid,:dTotalBill,"
                    + ":dValueDiscount,"
                    + ":dDiscountRoundupMethod " + sIsPendingValue + " ) ";
        } else { // discountRoundup = false
        
        
        return "INSERT INTO Receipt(PosId,OperationDate, OperatorId,"
                + "CustomerCard,PostalCode,TotalDiscount,"
                + "TotalBrutto,TotalNetto,DepositSold,DepositReturned,"
                + "TotalToPay,ShiftId,CustomerId,Type,ExtType,"
                + "PrinterStatus,IsActive,Creation,LastUpdate, DocCounter,TotalPrepaid,"
                    + "TotalBill,ValueDiscount " + sIsPending + " ) "
                + "VALUES (:dPosId,:dOperationDate,:dOperatorId,"
                + ":dCustomerCard,:dPostalCode,:dTotalDiscount,:dTotalBrutto,:dTotalNetto,:dDepositSold,"
                + ":dDepositReturned,:dTotalToPay,:dShiftId,:dCustomerId,"
                    + ":dType,:dExtType,0,:dIsActive,getDate(),getDate()"
                    + ",:dDocCounter,:dTotalPrepaid,:dTotalBill,"
                    + ":dValueDiscount " + sIsPendingValue + "  ) ";
        
        }    
    }
       
    static private String readDocTypeQuery =  "SELECT Type , IsActive FROM Receipt "
            + "WHERE "
            + "ReceiptId = :dReceiptId "
            + "AND PosId = :dPosId ";
  
    static String insertReceiptToReceiptQuery = " INSERT INTO ReceiptToReceipt  (ReceiptId,"
            + "PosId,ReceiptId2,PosId2,Type)"
            + " VALUES (?,?,?,?,?)";
    
    /**
     * PrinterStatus and IsActive are fixed to 0, so a transfer document starts inactive until
     * documentActive sets IsActive=1.
     */
    static private String insertReceipTransfertQuery (boolean isPending){
        if (isPending) {
        return "INSERT INTO Receipt(PosId,ShiftId,OperatorId,OperationDate,"
                + " Type,IsActive,PrinterStatus,Creation,LastUpdate,IsPending) "
                + "VALUES ( ?,?,?,?,?,0,0,getDate(),getDate(),0) ";
        } else {
        return "INSERT INTO Receipt(PosId,ShiftId,OperatorId,OperationDate,"
                + " Type,IsActive,PrinterStatus,Creation,LastUpdate) "
                + "VALUES ( ?,?,?,?,?,0,0,getDate(),getDate()) ";
        }
    }
    
    static private String insertCouponQuery () {
        return "INSERT INTO ReceiptCoupon(ReceiptId,PosId,CouponType,CouponNumber) "
               + "VALUES (?,?,?,?) ";
    }
    
    static private String insertReceiptCurrencyQuery () {
        return "INSERT INTO ReceiptCurrency(PosId, ReceiptId, CurrencyId, CurrencyRate,"
                + " Total, TotalInCurrency) "
                + "VALUES(?,?,?,?,?,?) ";
    }
    
    static private String insertReceiptCurrencyForInvoiceQuery () {
        return "INSERT INTO ReceiptCurrency(PosId,ReceiptId,CurrencyId,CurrencyRate,"
                + "Total,TotalInCurrency)"
                + " VALUES (?,?,?,?,?,?) ";
    }
    
    static private String deleteAddReceiptOperatorQuery () {
        return "DELETE FROM AddReceiptOperator WHERE PosId= ?"
                + " AND ReceiptId = ? ";

    }
    
    static private String deleteReceiptPaymentFormQuery () {
        return "DELETE FROM ReceiptPayment WHERE PosId= ? AND ReceiptId = ? ";
    }
    
    static private String deleteReceiptCurrencyQuery () {
        return "DELETE FROM ReceiptCurrency WHERE PosId= ? AND ReceiptId = ? ";
    }
    
    static private String deleteReceiptRateLogQuery (){
        return "DELETE FROM ReceiptRateLog WHERE PosId = :PosId AND ReceiptId = :ReceiptId ";
    }
       
    /**
     * On MySQL the Change column is back-quoted; other engines take it bare. Parameter order
     * differs from insertReceiptPaymentQuery, with CurrencyId first.
     */
    static private String insertReceiptPaymentCurrencyQuery (ISqlDatabase.SqlEngineType sqlType) {
        if (sqlType == ISqlDatabase.SqlEngineType.MYSQL) 
        return "INSERT INTO ReceiptPayment(CurrencyId,Value,ValueInCurrency,PaymentFormId,PosId,"
               + "ReceiptId,`Change`,ChangeInCurrency, Description) VALUES (?,?,?,?,?,?,?,?,?) ";
        return "INSERT INTO ReceiptPayment(CurrencyId,Value,ValueInCurrency,PaymentFormId,PosId,"
               + "ReceiptId,Change,ChangeInCurrency,Description) VALUES (?,?,?,?,?,?,?,?,?) ";
    }
    
    /**
     * Optional columns and their placeholders are appended in the same order, PriceMin,
     * DiscountedPrice, ExternalId, so the bind positions after the 16 fixed ones follow that
     * order; for example priceMin and externalId give 18 placeholders with ExternalId at 18.
     */
    static private String insertReceiptItemQuery (boolean priceMin, boolean discountPrice, boolean externalId) {
        String sel = "INSERT INTO ReceiptItem(PosId,ReceiptId,ProductId,VatRate,"
                +"ProductType,BasePrice,Price,DiscountType,DiscountValue,"
                +"TotalDiscount,TotalBrutto,TotalNetto,Quantity,IsStorno,IsReturn,Barcode ";
        if (priceMin) sel += " ,PriceMin ";
        if (discountPrice) sel += " ,DiscountedPrice ";
        if (externalId) sel += " ,ExternalId ";                        
        sel += ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        if (priceMin) sel += ",?";
        if (discountPrice) sel += " ,? ";
        if (externalId) sel += " ,? ";                        
        sel +=") ";                
       return sel;
    }
    
    /**
     * The table name is concatenated directly into the SQL, so only fixed table names from this
     * code should be passed.
     */
    static private String deleteFromTableQuery (String tableName) {
        return " DELETE FROM " + tableName + " WHERE PosId=:PosId AND ReceiptId=:receiptId";
    }
    
    static private String insertReceiptItemIndexQuery () {
        return "INSERT INTO ReceiptItemIndex(PosId, ReceiptItemId, ReceiptId, Type, Ordinal, ItemIndex) " +
      " VALUES (:dPosId, :dReceiptItemId, :dReceiptId, :dType, :dOrdinal, :dItemIndex) ";
    }
    
    /**
     * DocNr is set only in the first variant, and its placeholder comes before ReceiptId and
     * PosId.
     */
    static  private String updateSetActiveReceiptQuery (boolean isDocNr) {
        if (isDocNr) {
        return "UPDATE Receipt SET IsActive=1, LastUpdate=getdate(), DocNr=? where ReceiptId=? and PosId=?";
        }  else {
        return "UPDATE Receipt SET IsActive=1, LastUpdate=getdate() where ReceiptId=? and PosId=?";
        }        
    }
    
    static private String updateReceiptLastUpdateQuery () {
        return "UPDATE Receipt SET LastUpdate=getdate() where ReceiptId=? and PosId=?";
    }

    static private String updateReceiptPrinterInfoQuery () {
        return "UPDATE Receipt SET PrinterStatus=? ,PrinterNumber=? ,PrinterReportNumber=? "
                + "where ReceiptId=? and PosId=?";
    }

    static private String updateReceiptPrinterInfoWithTimeQuery () {
        return "UPDATE Receipt SET PrinterStatus=? ,PrinterNumber=? ,PrinterReportNumber=?, Creation=? "
                + "where ReceiptId=? and PosId=?";
    }

    /**
     * Counters are kept per document type, year and month; the variant without date matches every
     * period of one type.
     */
    static private String getCounterNumberQuery () {
        return "SELECT Counter FROM PosDocCounter WHERE  docType = ? and year = ? and month = ? ";
    }

    static private String getCounterNumberQueryWithoutDate () {
        return "SELECT Counter FROM PosDocCounter WHERE  docType = ? ";
    }

    static private String insertIntoPosDocCounterQuery () {
        return "INSERT INTO posDocCounter(docType,year,month,counter) values (?, ?, ?, ? ) ";
    }

    static private String updatePosDocCounterQuery () {
        return "UPDATE posDocCounter SET Counter = ? WHERE docType = ? AND year = ? AND month = ? ";
    }

    static private String updateDocNrAndCounterQuery () {
        return "UPDATE  Receipt SET DocNr= ?, DocCounter = ? WHERE PosId= ? AND  ReceiptId= ?";
    }

    static private String updatePrinterStatusTODefaultQuery () {
        return "UPDATE Receipt SET PrinterNumber = 0, PrinterReportNumber = 0 WHERE  ReceiptId= ? AND PosId = ?";
    }
                        
    public static void documentActive(UdrIdentifier docId, String docNr,
                                      ISqlDbResource res,
                                      boolean useTransaction, boolean closeRes) 
                                            throws ESqlDbException {        
      try {
       // The transaction is opened here only when the caller does not already hold one; every
       // catch below rolls back under the same flag.
       if (useTransaction) locStartTransaction(res);
         // The identifier is split into an int pair; the queries bind id[1] as ReceiptId and id[0]
         // as PosId, so the pair order must stay as the id factory returns it.
         int[] id = getIdFactory().getIntTabFromId(docId);
          ArrayList vpar = new ArrayList();
          boolean hasDocNr = false;
          // A non-empty docNr selects the variant that also sets DocNr; an empty string leaves
          // DocNr unchanged, and a null docNr throws before any write.
          if (docNr.length() > 0)
            hasDocNr = true;
           if (hasDocNr) {
             vpar.add(TSqlDbFactory.createParam(1, docNr));
            // With a document number the UPDATE takes DocNr first, so the ids shift to positions 2
            // and 3; parameter order must match the placeholders of
            // updateSetActiveReceiptQuery(true).
            vpar.add(TSqlDbFactory.createParam(2, id[1]));
            vpar.add(TSqlDbFactory.createParam(3, id[0]));
          } else {

            // Without a document number only ReceiptId and PosId are bound, matching the shorter
            // UPDATE; id[1] is bound to ReceiptId and id[0] to PosId.
            vpar.add(TSqlDbFactory.createParam(1, id[1]));
            vpar.add(TSqlDbFactory.createParam(2, id[0]));
          }
                            
          TSqlDbFactory.write(res, updateSetActiveReceiptQuery(hasDocNr) , vpar, "", false);
       if (useTransaction) locCommitTransaction(res);               
        } 
     catch (SqlDbNoneTransactionException e) {
        if (useTransaction) locRollbackTransaction(res);
           // All three failure kinds are rethrown as ESqlDbException with the original as cause,
           // so callers catch one type.
           throw new ESqlDbException("Błąd w funkcji "
                   + " TSqlDbFactoryDocument.documentDeletedWrite " + e.getMessage(), e); 
        } catch (ESqlDbException e) {
        if (useTransaction) locRollbackTransaction(res);
            throw new ESqlDbException("Błąd w funkcji "
                    + " TSqlDbFactoryDocument.documentDeletedWrite " + e.getMessage(), e);
      } catch (UdrException e) {
        if (useTransaction) locRollbackTransaction(res);
        throw new ESqlDbException("Błąd w funkcji "
                + " TSqlDbFactoryDocument.documentDeletedWrite " + e.getMessage(), e);
    } finally {
        // The resource is released whether the write succeeded or failed, but only when the caller
        // handed over ownership through closeRes.
        if (closeRes)
             res.release();
    }
  }
    
  public static void documentLastUpdate(ISqlDbResource resource, UdrIdentifier docId,
                                            boolean useTransaction, boolean closeResource) 
                                              throws ESqlDbException {
     try {
       if (useTransaction) locStartTransaction(resource);
          int[] id = getIdFactory().getIntTabFromId(docId);
             ArrayList vpar = new ArrayList();
                // Parameter order follows updateReceiptLastUpdateQuery: ReceiptId first, then
                // PosId.
                vpar.add(TSqlDbFactory.createParam(1, id[1]));
                vpar.add(TSqlDbFactory.createParam(2, id[0]));
                    TSqlDbFactory.write(resource, updateReceiptLastUpdateQuery(), vpar, "", false);
        if (useTransaction) locCommitTransaction(resource);
     } catch (SqlDbNoneTransactionException e) {
      if (useTransaction) locRollbackTransaction(resource);
        throw new ESqlDbException("Błąd w funkcji TDbLibDocument.documentLastUpdate "
         + e.getMessage(), e);
       } catch (ESqlDbException e) {
        if (useTransaction) locRollbackTransaction(resource);
       throw new ESqlDbException("Błąd w funkcji TDbLibDocument.documentLastUpdate "
           + e.getMessage(), e);
     } catch (UdrException e) {
        if (useTransaction) locRollbackTransaction(resource);
       throw new ESqlDbException("Błąd w funkcji TDbLibDocument.documentLastUpdate "
           + e.getMessage(), e);
    } finally {
     // Released even after a failed rollback path, and only when closeResource passes ownership to
     // this method.
     if (closeResource) resource.release();
        }
    }

public static UdrStruct documentDeletedWrite(UdrStruct doc, ISqlDbResource resource,
                                             String toDoc, UdrIdentifier fromDocId,
                                             UdrIdentifier toDocId,
                                             TDbLibVersionControlBase.VersionOfDatabase verOfBase,
                                             IRemoteBaseResource remoteBaseRes,
                                             TDbLibFIFO.IFifoDocumentInfo docInfo)
                                                 throws ESqlDbException, SqlDbNoneTransactionException {
    // Cancelled receipts always run in their own transaction and always release the resource,
    // whatever the caller's resource ownership.
    return docWrite(doc, resource, toDoc, fromDocId, toDocId,
                    DocType.CANCEL_RECEIPT, true, true, verOfBase, remoteBaseRes, docInfo);
}

public static UdrStruct documentInactiveWrite(UdrStruct doc, ISqlDbResource resource,
                                              String toDoc, UdrIdentifier fromDocId,
                                              UdrIdentifier toDocId,
                                              TDbLibVersionControlBase.VersionOfDatabase verOfBase,
                                              IRemoteBaseResource remoteBaseRes,
                                              boolean useTransaction, boolean closeResource,
                                              boolean withVatMatterMonitor, TDbLibFIFO.IFifoDocumentInfo docInfo)
      throws ESqlDbException,SqlDbNoneTransactionException {
    try {
      // A document with no items but with bill entries is stored as BILLS; any other shape,
      // including one with both items and bills, is stored as NON_CANCEL_RECEIPT.
      if (doc.getFieldTableValue("DocItems").getCount() == 0 &&
          doc.getFieldTableValue("BillInfo").getCount() != 0) {
              return docWrite(doc, resource, toDoc, fromDocId, toDocId, DocType.BILLS,
                                  useTransaction, closeResource, verOfBase, remoteBaseRes, docInfo);
          }
      else {
        return docWrite(doc, resource, toDoc, fromDocId, toDocId, DocType.NON_CANCEL_RECEIPT,
                                  useTransaction, closeResource, verOfBase, remoteBaseRes, docInfo);
        }
          } catch (UdrException e) {
      e.printStackTrace();
      // With the VAT monitor enabled a document lacking those tables is still written as
      // NON_CANCEL_RECEIPT; otherwise the failure is passed on as ESqlDbException.
      if (withVatMatterMonitor) {
        return docWrite(doc, resource, toDoc, fromDocId, toDocId,
                        DocType.NON_CANCEL_RECEIPT,
                        useTransaction, closeResource, verOfBase, remoteBaseRes, docInfo);

      } else {
                throw new ESqlDbException(e.getMessage(), e);
      }
    }
  }

  public static UdrStruct documentWrite(UdrStruct doc, ISqlDbResource resource,
                                        String docNr, UdrIdentifier docId, UdrIdentifier selfDocId,
                                        boolean closeResource,
                                        TDbLibVersionControlBase.VersionOfDatabase verOfBase,
                                        IRemoteBaseResource remoteBaseRes,
                                        boolean useTransaction, TDbLibFIFO.IFifoDocumentInfo docInfo)
          throws ESqlDbException, SqlDbNoneTransactionException {
      // Written with the CANCEL_RECEIPT type; transaction use and resource release are left to the
      // caller.
      return docWrite(doc, resource, docNr, docId, selfDocId, DocType.CANCEL_RECEIPT,
                      useTransaction, closeResource, verOfBase, remoteBaseRes, docInfo);
   }


 public static UdrStruct appendRemoteStockChangeFlag(final UdrStruct doc,
                                                     final boolean remoteStockChange) {
     final TBasicUdrStruct addStruct = new TBasicUdrStruct();
     addStruct.addBooleanValue("RemoteStockChange",  remoteStockChange);
     // The flag is merged as an extra field so isRemoteStockChange can read it later without
     // changing the original structure's fields.
     return UdrFactory.combineUdrStruct(doc, addStruct);
   }
  
  private static boolean isRemoteStockChange(final UdrStruct doc) {
    try {
      boolean result;
      // A document without the field counts as no remote stock change.
      result = doc.hasField("RemoteStockChange") &&
             doc.getFieldBooleanValue("RemoteStockChange");
      return result;
    } catch (UdrException e) {
      // Read errors are treated the same as an absent flag.
      return false;
    }        
  }   
}
