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
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import java.math.BigDecimal;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.Date;
import pl.com.galnolix.udr.TBaseUdrTable;
import java.util.List;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import java.sql.SQLException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import java.util.HashMap;
import java.util.Map;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import java.util.HashSet;
import java.util.Set;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPaymentEditor;
import pl.com.galnolix.retail.document.sale.shared.IPaymentListEditor;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;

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

    private static class SafeOpenCOnverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // Only DocId is exposed, at column 0, to match the single-element array built by
            // convertRow.
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            newMap.put("DocId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));

            return newMap;

        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] converted = new Object[1];

            // The identifier is built from PosId first and ReceiptId second, so getIntTabFromId
            // later yields [0] = PosId and [1] = ReceiptId.
            converted[0] = locIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("PosId").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(row[columnMap.get("ReceiptId").getColumnNumber()]));
            return converted;
        }

    }

    private static UdrIdentifier readLastSafeOpenDocument(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {

        // Descending ReceiptId order makes the first row the latest document of this type.
        String query = "Select ReceiptId, PosId from Receipt where type = :docType order by ReceiptId desc";
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("docType", 21));
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, new SafeOpenCOnverter(), false);

        // No matching document gives a null identifier rather than null, so callers can test
        // isNull().
        if (struct == null) {
            return locIdFactory.createNullIdentifier();
        }

        return struct.getFieldIdentifierValue("DocId");
    }

    private static boolean isSafeOpen(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        boolean isOpen = false;

        try {

            UdrIdentifier identifier = readLastSafeOpenDocument(resource, false);

            if (identifier.isNull()) {
                isOpen = false;
            } else {

                // The document counts as open while no ReceiptToReceipt row points to it as
                // ReceiptId2.
                String query = "Select 1 from ReceiptToReceipt where ReceiptId2 =:receiptId and PosId = :PosId";

                ArrayList params = new ArrayList<>();

                int[] ids = locIdFactory.getIntTabFromId(identifier);

                params.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
                params.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));

                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) == null) {
                    isOpen = true;
                }
            }

        } catch (UdrException e) {
            // UdrException is rewrapped so callers handle only ESqlDbException.
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // The resource is released here only when the caller asks, even if a query throws.
            if (releaseResource && resource != null) {
                resource.release();
            }
        }
        return isOpen;
    }

    /**
     * Links the given document (ReceiptId, PosId) to the latest safe-open document (ReceiptId2,
     * PosId2) and returns the result of the write.
     */
    public static int safeCloseAdnotation(UdrIdentifier identifier, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        try {

            UdrIdentifier lastIdentifier = readLastSafeOpenDocument(resource, false);

            ArrayList params = new ArrayList<>();

            int[] ids = locIdFactory.getIntTabFromId(identifier);
            int[] lastIds = locIdFactory.getIntTabFromId(lastIdentifier);

            // Positions 1 to 5 follow the column order in insertReceiptToReceiptQuery, so index
            // [1] (ReceiptId) comes before [0] (PosId).
            params.add(TSqlDbFactory.createParam(1, ids[1]));
            params.add(TSqlDbFactory.createParam(2, ids[0]));
            params.add(TSqlDbFactory.createParam(3, lastIds[1]));
            params.add(TSqlDbFactory.createParam(4, lastIds[0]));
            params.add(TSqlDbFactory.createParam(5, 11));
            return TSqlDbFactory.write(resource, insertReceiptToReceiptQuery, params, "", false);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Rows without a SystemNumber field get a new Receipt record and number; rows with one update
     * that record and drop its child rows before writing them again. The returned struct is the
     * input merged with DocId, SystemNumber and DocNumber. With closeResource the resource is
     * released in every case, including on failure.
     */
    public static UdrStruct docWrite(UdrStruct document, final ISqlDbResource resInput, final String dbName, final UdrIdentifier posId,
            UdrIdentifier shiftId, final DocType docType, boolean startTransaction, final boolean closeResource,
            final TDbLibVersionControlBase.VersionOfDatabase docVersion,
            final IRemoteBaseResource remoteResource, final TDbLibFIFO.IFifoDocumentInfo fifoInfo)
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            // określam, czy wersja bazy obsługuje kolumny PriceMin i ExternalId
            final boolean priceMinColumn = docVersion.getNumberVersion() >= 17;
            // PriceMin needs database version 17 or higher, ExternalId needs version 25 or higher
            // (strictly above 24). Both flags pick the column list of every item insert below.
            final boolean externalIdColumn = docVersion.getNumberVersion() > 24;
            
            if (startTransaction)
                locStartTransaction(resInput);
            // zmiana pobierana z dokumentu, jeśli ją zawiera
            try {
                if (document.hasField("ShiftId"))
                    shiftId = document.getFieldIdentifierValue("ShiftId");
            } catch (UdrException ex) {
                // A failure reading ShiftId is only printed, so the shiftId passed in is used.
                ex.printStackTrace();
            }

            int systemNumber;
            if (!document.hasField("SystemNumber")) {
                // nowy dokument - wstawienie rekordu i nadanie numeru
                try {
                    // parametry
                    ArrayList lpInactive = new ArrayList();
                    lpInactive.add(TSqlDbNamedFactory.createParam("dPosId", getIdFactory().getIntFromId(posId)));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dOperationDate", document.getFieldDateValue("DateTime")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dOperatorId", getIdFactory().getIntFromId(
                            document.getFieldIdentifierValue("OperatorId"))));
                    if (document.hasField("CustomerCardCode"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerCard", document.getFieldStringValue("CustomerCardCode")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerCard", ""));
                    if (document.hasField("PostalCode"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dPostalCode", document.getFieldStringValue("PostalCode")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dPostalCode", ""));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalDiscount", document.getFieldBigDecimalValue("TotalDiscount")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBrutto", document.getFieldBigDecimalValue("TotalBrutto")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalNetto", document.getFieldBigDecimalValue("TotalNetto")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dDepositSold", document.getFieldBigDecimalValue("DepositSold")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dDepositReturned", document.getFieldBigDecimalValue("DepositReturned")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalToPay", document.getFieldBigDecimalValue("TotalToPay")));
                    // Only the first int of the shift identifier is stored.
                    lpInactive.add(TSqlDbNamedFactory.createParam("dShiftId", getIdFactory().getIntTabFromId(shiftId)[0]));
                    if (document.hasField("CustomerCode")) {
                        // On this insert path the customer is looked up by the CustomerCode field,
                        // while the update path uses CustomerCardCode. A card that is not found
                        // gives a NULL customer.
                        UdrStruct customer = TDbLibCustomer.customerCardReadByCardId(document.getFieldStringValue("CustomerCode"), false, resInput, false);
                        if (customer == null) {
                            lpInactive.add(TSqlDbNamedFactory.createNullParam("dCustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                        } else {
                            lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerId", getIdFactory().getIntFromId(
                                    customer.getFieldIdentifierValue("CustomerId"))));
                        }
                    } else if (document.hasField("CustomerId")) {
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerId", getIdFactory().getIntFromId(
                                document.getFieldIdentifierValue("CustomerId"))));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createNullParam("dCustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

                    lpInactive.add(TSqlDbNamedFactory.createParam("dType", documentTypeToInt(docType)));
                    
                    if (document.hasField("ExtType"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dExtType", document.getFieldIntegerValue("ExtType")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dExtType", 0));
                    
                    // aktywność dokumentu zależy od jego typu

                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.FORMULA || docType == DocType.FORMULA_CORRECTION) {
                        // Only cancelled receipts and the two formula types are stored as active
                        // on insert. On the update path only CANCEL_RECEIPT is active.
                        lpInactive.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dIsActive", 0));

                    lpInactive.add(TSqlDbNamedFactory.createParam("dDocCounter", document.getFieldIntegerValue("DocCounter")));


                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalPrepaid", document.getFieldBigDecimalValue("TotalPrepaid")));
                    if (document.hasField("TotalBill")) {
                        lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBill", document.getFieldBigDecimalValue("TotalBill")));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBill", TNumbersFactory.ZERO));

                    if (document.hasField("ValueDiscount")) {
                        BigDecimal val = document.getFieldBigDecimalValue("ValueDiscount");
                        if (val == null)
                            lpInactive.add(TSqlDbNamedFactory.createNullParam("dValueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));
                        else
                            lpInactive.add(TSqlDbNamedFactory.createParam("dValueDiscount", val));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createNullParam("dValueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));

                    boolean isDiscountMethodUsed = false;


                    // dDiscountRoundupMethod is added only for these types on version 3 or higher.
                    // isDiscountMethodUsed must match the parameters, because the query text is
                    // built from it.
                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                        docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.RECEIPTREFUND ||
                        docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE) {
                        
                        if (docVersion.getNumberVersion() >= 3)  {
                            // add discount method parameter only if supported
                            lpInactive.add(TSqlDbNamedFactory.createParam("dDiscountRoundupMethod", getDiscountRoundupMethodFromUdr(document)));

                            isDiscountMethodUsed = true;
                        }
                    }

                    if (docType == DocType.NOTAOBCIAZENIOWA && docVersion.getNumberVersion() >= 3) {
                        // add discount method parameter only if supported
                        lpInactive.add(TSqlDbNamedFactory.createParam("dDiscountRoundupMethod", getDiscountRoundupMethodFromUdr(document)));

                        isDiscountMethodUsed = true;
                    }
                    
                    boolean isReceiptIdColumn = false;
                    
                    // The ReceiptId column in the insert query exists from version 5 on.
                    if (docVersion.getNumberVersion() >= 5) {
                        isReceiptIdColumn = true;
                    }                      

                    // The write returns the generated key, which becomes the system number of the
                    // document.
                    systemNumber = TSqlDbNamedFactory.write(resInput, insertReceiptQuery(isDiscountMethodUsed, isReceiptIdColumn), lpInactive,
                            dbName, false);

                    TBasicUdrStruct bussRes = new TBasicUdrStruct();

                    // DocId is made of two ints, the POS id and the system number. Later code
                    // reads index 0 as the POS and index 1 as the receipt.
                    bussRes.addIdentifierValue("DocId", getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber));
                    bussRes.addStringValue("SystemNumber", getIdFactory().createFromInt(systemNumber).toString());

                    IDateTime docDate = TDateTimeFactory.createDateTime();
                    // Every type except NON_CANCEL_RECEIPT counts from 1 January of the current
                    // year. NON_CANCEL_RECEIPT uses the current date.
                    if (docType != DocType.NON_CANCEL_RECEIPT)
                        try {
                            docDate.setDate(docDate.getYear(), 1, 1);
                        } catch (EInvalidDateTimeException e1) {
                            e1.printStackTrace();
                        }

                    int docNr = 0;
                    // A remote counter provider, if one is set, takes priority over the local
                    // counter table. Its failure stops the write.
                    if (getCounterProv() != null) {
                        try {
                            docNr = getCounterProv().documentCounterInc(docType, docDate);
                        } catch (Exception e) {
                            throw new ESqlDbException("[TDbLibDocument.docWrite] Błąd odczytu licznika ze zdalnej bazy: "
                                    + e.getMessage(), e);
                        }
                    } else
                        docNr = documentCounterInc(documentTypeToInt(docType), docDate, resInput, false, false);

                    // The numbering date is the current time, not the DateTime field of the
                    // document.
                    bussRes.addStringValue("DocNumber", updateDocNrAndCounter(resInput, docType, docNr, bussRes
                            .getFieldIdentifierValue("DocId"), TDateTimeFactory.createDateTime(), false));

                    document = UdrFactory.combineUdrStruct(document, bussRes);
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze offline" + ex.getMessage(), ex);
                }

            } else {
                // dokument z numerem systemowym - aktualizacja rekordu
                try {
                    ArrayList lpInactive = new ArrayList();
                    // Positional parameters: their order must follow updateReceiptQuery exactly.
                    lpInactive.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpInactive.add(TSqlDbFactory.createParam(2, document.getFieldDateValue("DateTime")));
                    lpInactive.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(
                            document.getFieldIdentifierValue("OperatorId"))));
                    if (document.hasField("CustomerCardCode"))
                        lpInactive.add(TSqlDbFactory.createParam(4, document.getFieldStringValue("CustomerCardCode")));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(4, ""));
                    if (document.hasField("PostalCode"))
                        lpInactive.add(TSqlDbFactory.createParam(5, document.getFieldStringValue("PostalCode")));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(5, ""));
                    lpInactive.add(TSqlDbFactory.createParam(6, document.getFieldBigDecimalValue("TotalDiscount")));
                    lpInactive.add(TSqlDbFactory.createParam(7, document.getFieldBigDecimalValue("TotalBrutto")));
                    lpInactive.add(TSqlDbFactory.createParam(8, document.getFieldBigDecimalValue("TotalNetto")));
                    lpInactive.add(TSqlDbFactory.createParam(9, document.getFieldBigDecimalValue("DepositSold")));
                    lpInactive.add(TSqlDbFactory.createParam(10, document.getFieldBigDecimalValue("DepositReturned")));
                    lpInactive.add(TSqlDbFactory.createParam(11, document.getFieldBigDecimalValue("TotalToPay")));
                    lpInactive.add(TSqlDbFactory.createParam(12, getIdFactory().getIntTabFromId(shiftId)[0]));
                    // On this path the customer is found by CustomerCardCode.
                    if (document.hasField("CustomerCardCode")) {
                        UdrStruct customer = TDbLibCustomer.customerCardReadByCardId(
                                document.getFieldStringValue("CustomerCardCode"), false, resInput, false);
                        if (customer == null) {
                            lpInactive.add(TSqlDbFactory.createNullParam(13, ISqlDbStatementBaseParam.ParamType.INTEGER));
                        } else {
                            lpInactive.add(TSqlDbFactory.createParam(13, getIdFactory().getIntFromId(
                                    customer.getFieldIdentifierValue("CustomerId"))));
                        }
                    } else if (document.hasField("CustomerId")) {
                        lpInactive.add(TSqlDbFactory.createParam(13, getIdFactory().getIntFromId(
                                document.getFieldIdentifierValue("CustomerId"))));
                    } else
                        lpInactive.add(TSqlDbFactory.createNullParam(13, ISqlDbStatementBaseParam.ParamType.INTEGER));

                    lpInactive.add(TSqlDbFactory.createParam(14, documentTypeToInt(docType)));
                    if (docType == DocType.CANCEL_RECEIPT)
                        lpInactive.add(TSqlDbFactory.createParam(15, 1));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(15, 0));
                    // SystemNumber must parse as an int, otherwise NumberFormatException escapes.
                    systemNumber = Integer.parseInt(document.getFieldStringValue("SystemNumber"));
                    
                    lpInactive.add(TSqlDbFactory.createParam(16, document.getFieldBigDecimalValue("TotalPrepaid")));
                    // TotalBill has no default here, unlike on the insert path.
                    lpInactive.add(TSqlDbFactory.createParam(17, document.getFieldBigDecimalValue("TotalBill")));
                    
                    if (document.hasField("ValueDiscount")) {
                        BigDecimal val = document.getFieldBigDecimalValue("ValueDiscount");
                        if (val == null)
                            lpInactive.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.NUMBER));
                        else
                            lpInactive.add(TSqlDbFactory.createParam(18, val));
                    } else
                        lpInactive.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.NUMBER));

                    boolean isDiscountMethodUsed = false;

                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                        docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.RECEIPTREFUND ||
                        docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE) {

                        if (docVersion.getNumberVersion() >= 3)  {
                            // add discount method parameter only if supported
                            lpInactive.add(TSqlDbFactory.createParam(19, getDiscountRoundupMethodFromUdr(document)));

                            isDiscountMethodUsed = true;
                        }
                    }

                    if (docType == DocType.NOTAOBCIAZENIOWA && docVersion.getNumberVersion() >= 3) {
                        // add discount method parameter only if supported
                        lpInactive.add(TSqlDbFactory.createParam(19, getDiscountRoundupMethodFromUdr(document)));

                        isDiscountMethodUsed = true;
                    }
                    
                    // The WHERE parameters come after the optional discount method. That gives
                    // 20/21 when the method is present and 19/20 when it is not.
                    if (isDiscountMethodUsed) {
                        lpInactive.add(TSqlDbFactory.createParam(20, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(21, getIdFactory().getIntFromId(posId)));
                    }
                    else {                        
                        lpInactive.add(TSqlDbFactory.createParam(19, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(20, getIdFactory().getIntFromId(posId)));
                    }

                    TSqlDbFactory.write(resInput,updateReceiptQuery(isDiscountMethodUsed), lpInactive, "", false);

                    TBasicUdrStruct bussRes = new TBasicUdrStruct();
                    bussRes.addIdentifierValue("DocId", getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber));
                    document = UdrFactory.combineUdrStruct(document, bussRes);

                    // usuwa wcześniej zapisane stawki VAT; są one zapisywane ponownie na końcu metody
                    if (docVersion.getNumberVersion() >= 1 &&
                        (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                         docType == DocType.RECEIPTREFUND || docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE ||
                         docType == DocType.DOMESTIC_RELEASE || docType == DocType.NOTAOBCIAZENIOWA || docType == DocType.WYDANIE_PREZENTU ||
                         docType == DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN )) {
                        // Old VAT rates are deleted only when new ones are present. They are
                        // written again near the end of the method.
                        if (document.hasField("VatRateInfo"))
                            vatRateInfoDelete(bussRes.getFieldIdentifierValue("DocId"), resInput, false);
                    }

                    // A number is given only if the document has none yet (the field is missing,
                    // null or empty). An existing number is kept.
                    if (!document.hasField("DocNumber") || document.getFieldStringValue("DocNumber") == null || 
                                                           document.getFieldStringValue("DocNumber").length() == 0) {

                        IDateTime docDate = TDateTimeFactory.createDateTime();
                        if (docType != DocType.NON_CANCEL_RECEIPT)
                            try {
                                docDate.setDate(docDate.getYear(), 1, 1);
                            } catch (EInvalidDateTimeException e1) {
                                e1.printStackTrace();
                            }

                        int docNr = 0;
                        if (getCounterProv() != null) {
                            try {
                                docNr = getCounterProv().documentCounterInc(docType, docDate);
                            } catch (Exception e) {
                                throw new ESqlDbException("[TDbLibDocument.docWrite] Błąd odczytu licznika ze zdalnej bazy: "
                                        + e.getMessage(), e);
                            }
                        } else
                            docNr = documentCounterInc(documentTypeToInt(docType), docDate, resInput, false, false);

                        bussRes.addStringValue("DocNumber", updateDocNrAndCounter(resInput, docType, docNr, bussRes
                                .getFieldIdentifierValue("DocId"), TDateTimeFactory.createDateTime(), false));

                        document = UdrFactory.combineUdrStruct(document, bussRes);
                    }

                    // wyczyszczanie pozycji paragonow
                    final UdrIdentifier docId = bussRes.getFieldIdentifierValue("DocId");
                    final IUdrIdFactory factory = getIdFactory();
                    // Child rows are removed first so that the rewrite below does not duplicate
                    // them.
                    deleteFromTable("ReceiptItemIndex", docId, resInput, factory, false);
                    deleteFromTable("ReceiptItem", docId, resInput, factory, false);
                    deleteFromTable("ReceiptDescription", docId, resInput, factory, false);
                    deleteFromTable("AddReceiptOperator", docId, resInput, factory, false);
                    deleteFromTable("ReceiptToReceipt", docId, resInput, factory, false);
                    deleteFromTable("ReceiptCoupon", docId, resInput, factory, false);
                    deleteFromTable("ReceiptBill", docId, resInput, factory, false);
                }
                catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze online" + ex.getMessage(), ex);

                }

            }
            // jeżeli dokument posiada kolumnę DocNr, jest ona uzupełniana na drodze UPDATE'a

            if (document.hasField("DocNr")) {
                try {
                    final ArrayList lpDocNr = new ArrayList();
                    if (document.getFieldStringValue("DocNr") == null)
                        lpDocNr.add(TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING));
                    else
                        lpDocNr.add(TSqlDbNamedFactory.createParam("docNr", document.getFieldStringValue("DocNr")));
                    // receiptId is taken from index 1 of DocId, which is the system number.
                    lpDocNr.add(TSqlDbNamedFactory.createParam("receiptId", getIdFactory().getIntTabFromId(document.getFieldIdentifierValue(
                            "DocId"))[1]));
                    TSqlDbNamedFactory.write(resInput, setDocNrForReceiptId, lpDocNr, "", false);

                } catch (UdrException ex) {
                    throw new ESqlDbException("Błąd podczas wypełniania pola 'DocNr' w tabeli 'Receipt': " + ex.getMessage(), ex);
                }
            }


            if (document.hasField("AdditionalLoyaltyCoupon")) {
                try {
                    UdrTable table = document.getFieldTableValue("AdditionalLoyaltyCoupon");
                    String posType = "";

                    int tmpPosId = getIdFactory().getIntFromId(posId);

                    // Each coupon is inserted with type 0. Entries must be Strings, or the cast
                    // fails.
                    for (int i = 0; i < table.getCount(); i++) {
                        String loyaltyCoupon = (String) table.getValue(i);
                        ArrayList lpInactive = new ArrayList();
                        lpInactive.add(TSqlDbFactory.createParam(1, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(2, tmpPosId));
                        lpInactive.add(TSqlDbFactory.createParam(3, 0));
                        lpInactive.add(TSqlDbFactory.createParam(4, loyaltyCoupon));
                        TSqlDbFactory.write(resInput, insertCouponQuery(), lpInactive, "", false);
                    }
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze zapis kuponu" + ex.getMessage(), ex);
                }
            }

            ArrayList lpParams = new ArrayList();

            UdrTable table;
            // Payment forms and currencies are always deleted and written again, on insert as well
            // as on update.
            try {
                // usuwanie zapisanych form płatności aby ustwić nowe
                lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                TSqlDbFactory.write(resInput, deleteReceiptPaymentFormQuery(), lpParams, "", false);

                // usuwanie zapisanych walut aby ustwić nowe
                ArrayList lpDeleteReceiptCurrencyParam = new ArrayList();
                lpDeleteReceiptCurrencyParam.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                lpDeleteReceiptCurrencyParam.add(TSqlDbFactory.createParam(2, systemNumber));
                TSqlDbFactory.write(resInput, deleteReceiptCurrencyQuery(), lpDeleteReceiptCurrencyParam, "", false);


                // CurrencyInfo is required. If it is missing, the UdrException aborts the write.
                table = document.getFieldTableValue("CurrencyInfo");

                for (int i = 0; i < table.getCount(); i++) {
                    lpParams = new ArrayList();
                    UdrStruct udrCurrency = (UdrStruct) table.getValue(i);

                    lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                    lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(
                            udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                    lpParams.add(TSqlDbFactory.createParam(4, udrCurrency.getFieldBigDecimalValue("CurrencyRate")));
                    lpParams.add(TSqlDbFactory.createParam(5, udrCurrency.getFieldBigDecimalValue("Total")));
                    lpParams.add(TSqlDbFactory.createParam(6, udrCurrency.getFieldBigDecimalValue("TotalInCurrency")));

                    TSqlDbFactory.write(resInput, insertReceiptCurrencyQuery(), lpParams, "", false);

                    UdrTable tablePaments = udrCurrency.getFieldTableValue("PaymentForms");

                    boolean changeWasWritedToDb = false;
                    for (int j = 0; j < tablePaments.getCount(); j++) {
                        lpParams = new ArrayList();
                        UdrStruct udrPayments = (UdrStruct) tablePaments.getValue(j);

                        lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(
                                udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                        lpParams.add(TSqlDbFactory.createParam(2, udrPayments.getFieldBigDecimalValue("Value")));
                        lpParams.add(TSqlDbFactory.createParam(3, udrPayments.getFieldBigDecimalValue("ValueInCurrency")));
                        lpParams.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(
                                udrPayments.getFieldStructValue("PaymentForm").getFieldIdentifierValue("PaymentFormId"))));
                        lpParams.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbFactory.createParam(6, systemNumber));
                        int paymntFormType = udrPayments.getFieldStructValue("PaymentForm").getFieldIntegerValue("Type");
                        // Change is recorded only on the first type 0 payment form. For example,
                        // with payments cash, card and cash, only the first cash row gets the
                        // change and the others get 0.
                        if (changeWasWritedToDb == false && paymntFormType == 0) { // reszta zapisywana jest tylko raz,
                                                                                   // przy pierwszej formie płatności typu 0
                            changeWasWritedToDb = true;
                            lpParams.add(TSqlDbFactory.createParam(7, udrCurrency.getFieldBigDecimalValue("Change")));
                            lpParams.add(TSqlDbFactory.createParam(8, udrCurrency.getFieldBigDecimalValue("ChangeInCurrency")));
                        } else {
                            lpParams.add(TSqlDbFactory.createParam(7, TNumbersFactory.ZERO));
                            lpParams.add(TSqlDbFactory.createParam(8, TNumbersFactory.ZERO));
                        }
                        lpParams.add(TSqlDbFactory.createParam(9, udrPayments.getFieldStringValue("Description")));

                        TSqlDbFactory.write(resInput, insertReceiptPaymentCurrencyQuery(resInput.getEngineType()), lpParams, "", false);
                    }
                    // If no type 0 form took the change and ChangeInCurrency is above 0, a
                    // zero-value row is added on the first type 0 payment form that is not
                    // deleted. If no such form exists, the change is not recorded.
                    if (changeWasWritedToDb == false && udrCurrency.getFieldBigDecimalValue("ChangeInCurrency").doubleValue() > 0) {
                        // reszta nie została zapisana - zapis na pierwszej nieusuniętej formie płatności typu 0

                        UdrClosableIterator it = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), resInput, false);
                        UdrIdentifier paymentFormId = null;
                        while (it.next() && paymentFormId == null) {
                            UdrStruct pf = it.getCurrentValue();
                            if (pf.getFieldIntegerValue("Type") == 0 && pf.getFieldBooleanValue("IsDeleted") == false)
                                paymentFormId = pf.getFieldIdentifierValue("PaymentFormId");
                        }
                        if (paymentFormId != null) {
                            lpParams = new ArrayList();

                            lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(
                                    udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                            lpParams.add(TSqlDbFactory.createParam(2, TNumbersFactory.ZERO));
                            lpParams.add(TSqlDbFactory.createParam(3, TNumbersFactory.ZERO));

                            lpParams.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(paymentFormId)));
                            lpParams.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(posId)));
                            lpParams.add(TSqlDbFactory.createParam(6, systemNumber));

                            lpParams.add(TSqlDbFactory.createParam(7, udrCurrency.getFieldBigDecimalValue("Change")));
                            lpParams.add(TSqlDbFactory.createParam(8, udrCurrency.getFieldBigDecimalValue("ChangeInCurrency")));
                            lpParams.add(TSqlDbFactory.createParam(9, ""));

                            TSqlDbFactory.write(resInput, insertReceiptPaymentCurrencyQuery(resInput.getEngineType()), lpParams, "", false);

                        }
                    }
                }

                table = document.getFieldTableValue("DocItems");
                for (int i = 0; i < table.getCount(); i++) {
                    lpParams = new ArrayList();
                    UdrStruct tmp = (UdrStruct) table.getValue(i);
                    // GASTROSET items are skipped and not stored as receipt lines.
                    if (tmp.getFieldIntegerValue("ProductType").intValue() == TRetailProductFactory.convertType(IProduct.ProductType.GASTROSET)) {
                        continue;
                    }
                    lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                    lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(tmp.getFieldIdentifierValue("ProductId"))));
                    // A tax-free item is stored with VAT rate -1.
                    if (tmp.getFieldIntegerValue("VatRateTaxFree").intValue() == 1)
                        lpParams.add(TSqlDbFactory.createParam(4, new BigDecimal(-1)));
                    else
                        lpParams.add(TSqlDbFactory.createParam(4, tmp.getFieldBigDecimalValue("VatRateValue")));
                    lpParams.add(TSqlDbFactory.createParam(5, tmp.getFieldIntegerValue("ProductType")));
                    // Gift issue and used-packaging intake store the loyalty point price in place
                    // of BasePrice.
                    if (docType != DocType.WYDANIE_PREZENTU && docType != DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN)
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("BasePrice")));
                    else
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("LoyaltyPointsPrice")));
                    lpParams.add(TSqlDbFactory.createParam(7, tmp.getFieldBigDecimalValue("Price")));
                    lpParams.add(TSqlDbFactory.createParam(8, tmp.getFieldIntegerValue("DiscountType")));
                    lpParams.add(TSqlDbFactory.createParam(9, tmp.getFieldBigDecimalValue("DiscountValue")));
                    lpParams.add(TSqlDbFactory.createParam(10, tmp.getFieldBigDecimalValue("TotalDiscount")));
                    lpParams.add(TSqlDbFactory.createParam(11, tmp.getFieldBigDecimalValue("TotalBrutto")));
                    lpParams.add(TSqlDbFactory.createParam(12, tmp.getFieldBigDecimalValue("TotalNetto")));
                    lpParams.add(TSqlDbFactory.createParam(13, tmp.getFieldBigDecimalValue("Quantity")));
                    lpParams.add(TSqlDbFactory.createParam(14, tmp.getFieldIntegerValue("Storno")));
                    lpParams.add(TSqlDbFactory.createParam(15, tmp.getFieldIntegerValue("IsReturn")));
                    if (tmp.hasField("Barcode"))
                        lpParams.add(TSqlDbFactory.createParam(16, tmp.getFieldStringValue("Barcode")));
                    else
                        lpParams.add(TSqlDbFactory.createParam(16, ""));

                    if (priceMinColumn) {
                        if (tmp.hasField("PriceMin"))
                            lpParams.add(TSqlDbFactory.createParam(17, tmp.getFieldBigDecimalValue("PriceMin")));
                        else
                            lpParams.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                    }
                    
                    if (externalIdColumn) {
                        if (tmp.hasField("ExternalId"))
                            lpParams.add(TSqlDbFactory.createParam(18, tmp.getFieldStringValue("ExternalId")));
                        else
                            lpParams.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.STRING));
                    }

                    // lastId is the generated item id, used for lot settlement and for the fuel
                    // index.
                    int lastId = TSqlDbFactory.write(resInput, insertReceiptItemQuery(priceMinColumn, false, externalIdColumn), lpParams, dbName, false);

                    if (tmp.hasField("LotId")) {
                        final UdrIdentifier lotId = tmp.getFieldIdentifierValue("LotId");
                        final UdrIdentifier receiptItemId = getIdFactory().createFromIntTab(
                            new int[] {
                                getIdFactory().getIntFromId(posId),
                                systemNumber,
                                lastId,
                        });
                        IDateTime dt = TDateTimeFactory.createDateTime(document.getFieldDateValue("DateTime"));

                        try {
                            // Lot handling depends on the type: CANCEL_RECEIPT withdraws a
                            // reservation, a refund settles the refund, and other types settle
                            // only items that are not storno. A null lot does nothing.
                            if (lotId.isNull()) {
                                // nie robimy nic, bo partia nie wystepuje / nie jest ustawiona.
                            } else if (docType == DocType.CANCEL_RECEIPT) {
                                TDbLibLot.reserveLotWidthdraw(tmp.getFieldIdentifierValue("LotId"), TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), getIdFactory(), resInput, false);
                            } else if (docType == DocType.RECEIPTREFUND) {
                                TDbLibLot.settleLotRefund(resInput,lotId, receiptItemId, TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), dt, getIdFactory(), false);
                            } else if (tmp.getFieldIntegerValue("Storno") == 0) {
                                TDbLibLot.settleLot(resInput,lotId, receiptItemId, TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), dt, getIdFactory(), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new ESqlDbException(e.getLocalizedMessage(), e);
                        }
                    }


                    // The fuel index row is written only for fuel items that have a dispenser
                    // number.
                    if (tmp.getFieldBooleanValue("IsFuel") && tmp.hasField("NrDystrybutora")) {

                        lpParams = new ArrayList();
                        String itemIndex = TPcmDok.zakodujPartiePaliwa(tmp.getFieldStringValue("NrDystrybutora"), tmp
                                .getFieldStringValue("KodZbiornika"), tmp.getFieldStringValue("KodWeza"), tmp
                                .getFieldBooleanValue("SprzedazPozaDystrybutorem"), tmp.getFieldBooleanValue("AutoryzacjaDystrybutora"));

                        lpParams.add(TSqlDbNamedFactory.createParam("dPosId", getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbNamedFactory.createParam("dReceiptItemId", lastId));
                        lpParams.add(TSqlDbNamedFactory.createParam("dReceiptId", systemNumber));
                        lpParams.add(TSqlDbNamedFactory.createParam("dType", 0));
                        lpParams.add(TSqlDbNamedFactory.createParam("dOrdinal", 0));
                        lpParams.add(TSqlDbNamedFactory.createParam("dItemIndex", itemIndex));

                        TSqlDbNamedFactory.write(resInput, insertReceiptItemIndexQuery(), lpParams, "", false);
                    }

                }


                // Deleted items are stored in the same item table, without lots or fuel index. The
                // tax-free rate here is the int -1 rather than a BigDecimal.
                if (document.hasField("DeletedDocItems")) {
                    table = document.getFieldTableValue("DeletedDocItems");
                    for (int i = 0; i < table.getCount(); i++) {
                        lpParams = new ArrayList();
                        UdrStruct tmp = (UdrStruct) table.getValue(i);
                        if (tmp.getFieldIntegerValue("ProductType").intValue() == TRetailProductFactory
                                .convertType(IProduct.ProductType.GASTROSET)) {
                            continue;
                        }
                        lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                        lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(tmp.getFieldIdentifierValue("ProductId"))));
                        if (tmp.getFieldIntegerValue("VatRateTaxFree").intValue() == 1)
                            lpParams.add(TSqlDbFactory.createParam(4, -1));
                        else
                            lpParams.add(TSqlDbFactory.createParam(4, tmp.getFieldBigDecimalValue("VatRateValue")));
                        lpParams.add(TSqlDbFactory.createParam(5, tmp.getFieldIntegerValue("ProductType")));
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("BasePrice")));
                        lpParams.add(TSqlDbFactory.createParam(7, tmp.getFieldBigDecimalValue("Price")));
                        lpParams.add(TSqlDbFactory.createParam(8, tmp.getFieldIntegerValue("DiscountType")));
                        lpParams.add(TSqlDbFactory.createParam(9, tmp.getFieldBigDecimalValue("DiscountValue")));
                        lpParams.add(TSqlDbFactory.createParam(10, tmp.getFieldBigDecimalValue("TotalDiscount")));
                        lpParams.add(TSqlDbFactory.createParam(11, tmp.getFieldBigDecimalValue("TotalBrutto")));
                        lpParams.add(TSqlDbFactory.createParam(12, tmp.getFieldBigDecimalValue("TotalNetto")));
                        lpParams.add(TSqlDbFactory.createParam(13, tmp.getFieldBigDecimalValue("Quantity")));
                        lpParams.add(TSqlDbFactory.createParam(14, tmp.getFieldIntegerValue("Storno")));
                        lpParams.add(TSqlDbFactory.createParam(15, tmp.getFieldIntegerValue("IsReturn")));
                        if (tmp.hasField("Barcode"))
                            lpParams.add(TSqlDbFactory.createParam(16, tmp.getFieldStringValue("Barcode")));
                        else
                            lpParams.add(TSqlDbFactory.createParam(16, ""));

                        if (priceMinColumn) {
                            if (tmp.hasField("PriceMin"))
                                lpParams.add(TSqlDbFactory.createParam(17, tmp.getFieldBigDecimalValue("PriceMin")));
                            else
                                lpParams.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                        }
                        
                        if (externalIdColumn) {
                            if (tmp.hasField("ExternalId"))
                                lpParams.add(TSqlDbFactory.createParam(18, tmp.getFieldStringValue("ExternalId")));
                            else
                                lpParams.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.STRING));
                        }

                        TSqlDbFactory.write(resInput, insertReceiptItemQuery(priceMinColumn, false, externalIdColumn), lpParams, dbName, false);
                    }
                }

                // A flight ticket description of type 16 is written only when TargetAirport is
                // present. The other ticket fields default to empty strings.
                if (document.hasField("TargetAirport")) {
                    String AirlineCode = "";
                    String AirlineCustomerStatus = "";
                    String FlightNumber = "";
                    String TargetAirport = "";
                    String BoardingCardNumber = "";

                    if (document.hasField("AirlineCode"))
                        AirlineCode = document.getFieldStringValue("AirlineCode");
                    if (document.hasField("AirlineCustomerStatus"))
                        AirlineCustomerStatus = document.getFieldIntegerValue("AirlineCustomerStatus").toString();
                    if (document.hasField("FlightNumber"))
                        FlightNumber = document.getFieldStringValue("FlightNumber");
                    if (document.hasField("TargetAirport"))
                        TargetAirport = document.getFieldStringValue("TargetAirport");
                    if (document.hasField("BoardingCardNumber"))
                        BoardingCardNumber = document.getFieldStringValue("BoardingCardNumber");

                    receiptDescriptionWrite(resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId,
                            16, TDbLibAirport.zakodujBiletLotniczy(
                            AirlineCode,
                            FlightNumber,
                            TargetAirport,
                            AirlineCustomerStatus,
                            "",
                            BoardingCardNumber), "", false, false);
                }

                // informacje dodatkowe zapisywane w dwóch częściach:
                // - odpowiedzi na zakończenie (AnswersOnFinish)
                // - pozostałe dane
                if (document.hasField("AnswersOnFinish")) {
                    TBasicUdrStruct buf = new TBasicUdrStruct();
                    buf.addStringValue("AnswersOnFinish", document.getFieldStringValue("AnswersOnFinish"));
                    additionalInfoWrite(buf, resInput, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber),
                            posId);
                }
                // If an AdditionalInfo struct is present, it replaces the separate fields below,
                // which are then ignored.
                if (document.hasField("AdditionalInfo")) {
                    additionalInfoWrite(document.getFieldStructValue("AdditionalInfo"), resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId);
                } else {
                    boolean exist = false;
                    TBasicUdrStruct buf = new TBasicUdrStruct();
                    if (document.hasField("PetrolComment") && document.getFieldStringValue("PetrolComment") != null) {
                        buf.addStringValue("Comment", document.getFieldStringValue("PetrolComment"));
                        exist = true;
                    }
                    if (document.hasField("Mileage") && document.getFieldStringValue("Mileage") != null) {
                        buf.addStringValue("MeterInfo", document.getFieldStringValue("Mileage"));
                        exist = true;
                    }
                    if (document.hasField("CarDriverName") && document.getFieldStringValue("CarDriverName") != null) {
                        buf.addStringValue("Name", document.getFieldStringValue("CarDriverName"));
                        exist = true;
                    }
                    if (document.hasField("CarType") && document.getFieldStringValue("CarType") != null) {
                        buf.addStringValue("CarType", document.getFieldStringValue("CarType"));
                        exist = true;
                    }
                    if (document.hasField("CarLicensePlate") && document.getFieldStringValue("CarLicensePlate") != null) {
                        buf.addStringValue("RegistrationNumber", document.getFieldStringValue("CarLicensePlate"));
                        exist = true;
                    }
                    if (document.hasField("Description") && document.getFieldStringValue("Description") != null) {
                        buf.addStringValue("Description", document.getFieldStringValue("Description"));
                        exist = true;
                    }
                    if (document.hasField("KitchenComment") && document.getFieldStringValue("KitchenComment") != null) {
                        buf.addStringValue("KitchenComment", document.getFieldStringValue("KitchenComment"));
                        exist = true;
                    }
                    // Info is written only if at least one field was not null.
                    if (exist)
                        additionalInfoWrite(buf, resInput, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber),
                                posId);

                }

                // A description of type 15 marks the document so that stock is not changed on
                // synchronization.
                if (isRemoteStockChange(document)) {
                    receiptDescriptionWrite(resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId,
                            15,
                            "NotChangeStockOnPcmSynchronization", "", false, false);
                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {
                if (document.hasField("BillInfo")) {
                    writeReceiptBills(document.getFieldTableValue("BillInfo"), resInput, dbName, posId, systemNumber);

                }
            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {
                // Any earlier extra operator is deleted before the insert, so only one remains per
                // receipt.
                if (document.hasField("ExtOperatorId")) {

                    ArrayList lpOperatorParams = new ArrayList();

                    lpOperatorParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpOperatorParams.add(TSqlDbFactory.createParam(2, systemNumber));

                    TSqlDbFactory.write(resInput, deleteAddReceiptOperatorQuery(), lpOperatorParams, "", false);

                    lpOperatorParams = new ArrayList();

                    lpOperatorParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(document
                            .getFieldIdentifierValue("DocId"))[1]));
                    lpOperatorParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
                    lpOperatorParams.add(TSqlDbFactory
                            .createParam(3, getIdFactory().getIntFromId(document.getFieldIdentifierValue("ExtOperatorId"))));

                    TSqlDbFactory.write(resInput, insertAddReceiptOperatorQuery, lpOperatorParams, "", false);
                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }


            try {
                if (document.hasField("OriginalReceiptId")) {

                    ArrayList lpReceiptParams = new ArrayList();

                    lpReceiptParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(document
                            .getFieldIdentifierValue("DocId"))[1]));
                    lpReceiptParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
                    UdrIdentifier originalRcptId = document.getFieldIdentifierValue("OriginalReceiptId");
                    lpReceiptParams
                            .add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(originalRcptId)[1]));
                    lpReceiptParams
                            .add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(originalRcptId)[0]));

                    // Link type codes used for ReceiptToReceipt: a refund is 2, an invoice is 1, a
                    // formula is 4, a formula correction is 5, and any other type is 0.
                    switch(docType) {
                        case RECEIPTREFUND:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 2));
                            break;
                        case INVOICEFORRECEIPT:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 1));
                            break;
                        case FORMULA:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 4));
                            break;
                        case FORMULA_CORRECTION:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 5));
                            break;
                        default:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 0));
                            break;
                    }

                    TSqlDbFactory.write(resInput, insertReceiptToReceiptQuery, lpReceiptParams, "", false);

                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {

              UdrIdentifier docId = null;
              UdrTable currencyInfoTable = null;
              int tmpPosId = 0;

              tmpPosId = getIdFactory().getIntFromId(posId);
              currencyInfoTable = document.getFieldTableValue("CurrencyInfo");

              // The rate log is rebuilt for sales and cash documents from the currency table. A
              // refund builds it from the original receipt.
              if (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.PAY_IN
                  || docType == DocType.PAY_OUT || docType == DocType.DOCUMENT_ON_OPEN
                  || docType == DocType.DOCUMENT_ON_CLOSE) {
                deleteReceiptRateLog(resInput, false, tmpPosId, systemNumber);
                writeReceiptToReceiptRateLog(resInput, false, tmpPosId, systemNumber, currencyInfoTable);
              } else if (docType == DocType.RECEIPTREFUND) {
                deleteReceiptRateLog(resInput, false, tmpPosId, systemNumber);
                writeReceiptRefoundToReceiptRateLog(resInput, false, true, tmpPosId, systemNumber);
              }
            } catch (UdrException ex) {
              throw new ESqlDbException(
                        "Błąd w metodzie TDbLibDocument.docWrite podczas zapisu do tabeli ReceiptRateLog"
                        + ex.getMessage(), ex);
            }


            // VAT rates are written last, after being deleted on the update path. The list of
            // types must match the delete condition above.
            if (docVersion.getNumberVersion() >= 1 &&
                (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                 docType == DocType.RECEIPTREFUND || docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE ||
                 docType == DocType.DOMESTIC_RELEASE || docType == DocType.NOTAOBCIAZENIOWA || docType == DocType.WYDANIE_PREZENTU ||
                 docType == DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN )) {
                try {
                    if (document.hasField("VatRateInfo"))
                        vatRateInfoWrite(document.getFieldIdentifierValue("DocId"), document.getFieldTableValue("VatRateInfo"),
                                resInput, getIdFactory(), true, false);
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
                }
            }

            // The commit happens only if this call started the transaction. Otherwise the caller
            // owns it.
            if (startTransaction)
                locCommitTransaction(resInput);
        }
        catch (SqlDbNoneTransactionException ex) {
            if (startTransaction)
                locRollbackTransaction(resInput);
            // Every failure rethrows as ESqlDbException, after a rollback if this call owns the
            // transaction.
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (startTransaction)
                locRollbackTransaction(resInput);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + ex.getMessage(), ex);
        } finally {
            if (closeResource)
                resInput.release();
        }

        return document;
    }

    public static void updateFiscalPrintInfo(UdrIdentifier localReceiptId, UdrStruct fiskalInfo, ISqlDbResource r,
            boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        ArrayList params = new ArrayList<>();
        try {
            int[] tab = getIdFactory().getIntTabFromId(localReceiptId);
            boolean pr = fiskalInfo.getFieldBooleanValue("PrimarySuccessful");
            int prInt = pr ? 1 : 0;
            // The update that includes the fiscal time is used only when the struct has
            // PrimaryReceiptFiscalTime; otherwise there are five parameters instead of six, so the
            // two branches must keep their own numbering.
            if (fiskalInfo.hasField("PrimaryReceiptFiscalTime")) {
                params.add(TSqlDbFactory.createParam(1, prInt));
                params.add(TSqlDbFactory.createParam(2, fiskalInfo.getFieldIntegerValue("PrimaryReceiptNumber")));
                params.add(TSqlDbFactory.createParam(3, fiskalInfo.getFieldIntegerValue("PrimaryReportNumber")));
                params.add(TSqlDbFactory.createParam(4, fiskalInfo.getFieldDateValue("PrimaryReceiptFiscalTime")));
                // The identifier is split into two ints, and tab[1] is bound before tab[0]; the
                // parameter order has to match the placeholder order of the update query.
                params.add(TSqlDbFactory.createParam(5, tab[1]));
                params.add(TSqlDbFactory.createParam(6, tab[0]));
                TSqlDbFactory.write(r, updateReceiptPrinterInfoWithTimeQuery(), params, "", false);
            } else {
                params.add(TSqlDbFactory.createParam(1, prInt));
                params.add(TSqlDbFactory.createParam(2, fiskalInfo.getFieldIntegerValue("PrimaryReceiptNumber")));
                params.add(TSqlDbFactory.createParam(3, fiskalInfo.getFieldIntegerValue("PrimaryReportNumber")));
                params.add(TSqlDbFactory.createParam(4, tab[1]));
                params.add(TSqlDbFactory.createParam(5, tab[0]));
                TSqlDbFactory.write(r, updateReceiptPrinterInfoQuery(), params, "", false);
            }
        } catch (UdrException e1) {
            // Both failure kinds are rethrown as ESqlDbException with the function name prefixed,
            // so callers only have to handle one exception type.
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.updateFiscalPrintInfo " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.updateFiscalPrintInfo " + e2.getMessage(), e2);
        } finally {
            // The resource is released whether the write succeeded or failed, but only when the
            // caller passed releaseResource; otherwise the caller keeps ownership of r.
            if(releaseResource)
                r.release();
        }
    }

    // Structures with "TransferDirection" use the older cash transfer format
    public static UdrStruct cashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        // The shape of the input decides the path: the presence of TransferDirection selects the
        // older format, even when DocType is also set.
        if (docCashTransfer.hasField("TransferDirection")) {
            return oldCashTransferWrite(docCashTransfer, userText, posId, hwId, defaultReceiptDescription, r, activeVersion,
                    inTransaction, releaseResource);
        } else {
            return newCashTransferWrite(docCashTransfer, userText, posId, hwId, defaultReceiptDescription, r, activeVersion,
                    inTransaction, releaseResource);
        }
    }

    private static UdrStruct newCashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        UdrStruct retDocStruct = null;
        TBasicUdrStruct doc = null;

        if (inTransaction) {
            locStartTransaction(r);
        }
        try {
            doc = new TBasicUdrStruct();
            TDbLibDocument.DocType docType;
            // Matching ignores case. Any DocType value that is not recognised, including a
            // misspelled one, falls through to SAFE_INVENTORY, so an unknown type is still written
            // as a safe document.
            if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("payin"))
                docType = TDbLibDocument.DocType.PAY_IN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("payout"))
                docType = TDbLibDocument.DocType.PAY_OUT;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeOpen"))
                docType = TDbLibDocument.DocType.SAFE_OPEN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeClose"))
                docType = TDbLibDocument.DocType.SAFE_CLOSE;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safePayIn"))
                docType = TDbLibDocument.DocType.SAFE_PAY_IN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safePayOut"))
                docType = TDbLibDocument.DocType.SAFE_PAY_OUT;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeAcceptation"))
                docType = TDbLibDocument.DocType.SAFE_ACCEPTATION;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeRelease"))
                docType = TDbLibDocument.DocType.SAFE_RELEASE;
            else docType = TDbLibDocument.DocType.SAFE_INVENTORY;

            doc.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            doc.addIdentifierValue("OperatorId", docCashTransfer.getFieldIdentifierValue("OperatorId"));
            doc.addIntegerValue("DocCounter", 0);
            doc.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            // In the new format, TotalBrutto and TotalToPay both carry TotalPaymentValue, and all
            // other totals are zero.
            doc.addBigDecimalValue("TotalBrutto", docCashTransfer.getFieldBigDecimalValue("TotalPaymentValue"));
            doc.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalToPay", docCashTransfer.getFieldBigDecimalValue("TotalPaymentValue"));
            doc.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            doc.addIntegerValue("ExtType", docCashTransfer.getFieldIntegerValue("ExtDocType"));
            if (docCashTransfer.hasField("DocNr"))
                doc.addStringValue("DocNr", docCashTransfer.getFieldStringValue("DocNr"));

            // The safe state is checked before docWrite, so a rejected document is never written.
            // Opening the safe requires that it is not already open.
            if(docType == DocType.SAFE_OPEN && isSafeOpen(r, false))
                throw new ESqlDbException("Sejf jest już otwarty");

            // Every safe operation except opening requires the safe to be open.
            if((docType == DocType.SAFE_CLOSE || docType == DocType.SAFE_PAY_IN || docType == DocType.SAFE_PAY_OUT || docType == DocType.SAFE_ACCEPTATION ||
                    docType == DocType.SAFE_RELEASE || docType == DocType.SAFE_INVENTORY) && !isSafeOpen(r, false))
                throw new ESqlDbException("Sejf jest zamkniety");

            doc.addTableValue("CurrencyInfo", docCashTransfer.getFieldTableValue("CurrencyInfo"));
            doc.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            retDocStruct = TDbLibDocument.docWrite(doc, r, userText, posId, hwId, docType, false,
                    false, activeVersion, null, null);
            // The document is activated and its printer status is zeroed on the same resource,
            // inside the same transaction as the insert.
            TDbLibDocument.documentActive(retDocStruct.getFieldIdentifierValue("DocId"), "",r, false, false);
            setDocZeroPrinterStatus(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            // A safe close adds its annotation only after the document exists, because the
            // annotation needs the new DocId.
            if(docType == DocType.SAFE_CLOSE)
                TDbLibDocument.safeCloseAdnotation(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            if(docType == DocType.SAFE_INVENTORY && docCashTransfer.hasField("SafeInventoryConnections")) {
                UdrTable connections = docCashTransfer.getFieldTableValue("SafeInventoryConnections");
                for(int i = 0; i < connections.getCount(); i ++) {
                    // The first linked document gets link type 12 and every later one gets type
                    // 13, so the order of SafeInventoryConnections decides which document is
                    // linked as 12. This lookup uses the key "docId", while the rest of the method
                    // uses "DocId".
                    TDbLibDeliveryDocumentBase.writeToReceiptToReceipt(retDocStruct.getFieldIdentifierValue("docId"), (UdrIdentifier) connections.getValue(i), i == 0 ? 12 : 13, r, locIdFactory);
                }
            }

            // A null or empty description writes nothing. Description is stored as kind 0 and
            // ReasonDescription as kind 2.
            String strValue = docCashTransfer.getFieldStringValue("Description");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 0,
                        strValue, defaultReceiptDescription, false, false);
            }

            strValue = docCashTransfer.getFieldStringValue("ReasonDescription");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 2,
                        strValue, defaultReceiptDescription, false, false);
            }

            // The reason document is linked with type 3. The target receipt part comes from toId,
            // but its PosId is the int value of posId, not part of toId.
            if (docCashTransfer.hasField("ReasonDocId")) {
                // dodaj powiązanko
                UdrIdentifier fromId = docCashTransfer.getFieldIdentifierValue("ReasonDocId");
                UdrIdentifier toId = retDocStruct.getFieldIdentifierValue("DocId");

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(toId)[1]));//toid
                params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));//posId
                params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(fromId)[1]));//fromid
                params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(fromId)[0]));//fromid
                params.add(TSqlDbFactory.createParam(5, 3));

                TSqlDbFactory.write(r, insertReceiptToReceiptQuery, params, "",false);
            }
            if (inTransaction) {
                locCommitTransaction(r);
            }
            return retDocStruct;

        } catch (Throwable e) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.cashTransferWrite " + e.getMessage(), e);
        } finally {
            if (releaseResource) {
                r.release();
            }
        }
    }

    private static UdrStruct oldCashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        UdrStruct retDocStruct = null;
        TBasicUdrStruct doc = null;

        if (inTransaction) {
            locStartTransaction(r);
        }
        try {
            doc = new TBasicUdrStruct();

            TDbLibDocument.DocType docType;
            // The comparison is case-sensitive; any value other than exactly "in" is treated as a
            // pay-out.
            if (docCashTransfer.getFieldStringValue("TransferDirection").equals("in"))
                docType = TDbLibDocument.DocType.PAY_IN;
            else
                docType = TDbLibDocument.DocType.PAY_OUT;

            doc.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            doc.addIdentifierValue("OperatorId", docCashTransfer.getFieldIdentifierValue("OperatorId"));
            doc.addIntegerValue("DocCounter", 0);
            doc.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalBrutto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalToPay", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            if (docCashTransfer.hasField("DocNr"))
                doc.addStringValue("DocNr", docCashTransfer.getFieldStringValue("DocNr"));

            // CurrencyInfo is built only when CurrencyId is present and not null; without it the
            // document has no CurrencyInfo table.
            if (docCashTransfer.getFieldIdentifierValue("CurrencyId") != null && !docCashTransfer.getFieldIdentifierValue("CurrencyId").isNull()) {
                TBasicUdrStruct currencyInfo = new TBasicUdrStruct();
                BigDecimal currencyValue = docCashTransfer.getFieldBigDecimalValue("CurrencyValue");
                BigDecimal currencyRate = docCashTransfer.getFieldBigDecimalValue("CurrencyRate");
                BigDecimal transferValue = docCashTransfer.getFieldBigDecimalValue("TransferValue");

                UdrStruct currezncy = TDbLibCurrency.currencyReadById(getIdFactory(), docCashTransfer.getFieldIdentifierValue("CurrencyId"), r, false);
                currencyInfo.addStructValue("Currency", currezncy);
                currencyInfo.addBigDecimalValue("CurrencyRate", currencyRate);
                currencyInfo.addStringValue("CurrencyCode", currezncy.getFieldStringValue("Code"));
                currencyInfo.addBigDecimalValue("Total", currencyValue );
                currencyInfo.addBigDecimalValue("TotalInCurrency", transferValue );
                currencyInfo.addBigDecimalValue("Change", TNumbersFactory.ZERO.asBigDecimal());
                currencyInfo.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.ZERO.asBigDecimal());

                UdrClosableIterator iter = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), r, false);
                UdrStruct cash = null;

                // The loop stops at the first payment form with type 0 that is not deleted. If
                // none exists, cash stays null and the payment form is added with a null
                // PaymentForm.
                while(iter.next() && cash == null) {
                    UdrStruct paymentForm = iter.getCurrentValue();
                    if(paymentForm.getFieldIntegerValue("type").intValue() == 0 && !paymentForm.getFieldBooleanValue("IsDeleted"))
                        cash = paymentForm;
                }

                TBaseUdrTable paymentForms = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                TBasicUdrStruct paymentForm = new TBasicUdrStruct();
                paymentForm.addBigDecimalValue("Value", currencyValue);
                paymentForm.addBigDecimalValue("ValueInCurrency", transferValue);
                paymentForm.addStringValue("Description", new String(""));
                paymentForm.addStructValue("PaymentForm", cash);

                paymentForms.addElement(paymentForm);
                currencyInfo.addTableValue("PaymentForms", paymentForms);
                TBaseUdrTable cInfos = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                cInfos.addElement(currencyInfo);
                doc.addTableValue("CurrencyInfo", cInfos);
            }
            doc.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            retDocStruct = TDbLibDocument.docWrite(doc, r, userText, posId, hwId, docType, false, false, activeVersion, null, null);

            TDbLibDocument.documentActive(retDocStruct.getFieldIdentifierValue("DocId"), "",r, false, false);
            setDocZeroPrinterStatus(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            String strValue = docCashTransfer.getFieldStringValue("Description");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 0,
                        strValue, defaultReceiptDescription, false, false);
            }

            strValue = docCashTransfer.getFieldStringValue("ReasonDescription");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 2,
                        strValue, defaultReceiptDescription, false, false);
            }

            if (docCashTransfer.hasField("ReasonDocId")) {
                // dodaj powiązanko
                UdrIdentifier fromId = docCashTransfer.getFieldIdentifierValue("ReasonDocId");
                UdrIdentifier toId = retDocStruct.getFieldIdentifierValue("DocId");

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(toId)[1]));//toid
                params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));//posId
                params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(fromId)[1]));//fromid
                params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(fromId)[0]));//fromid
                params.add(TSqlDbFactory.createParam(5, 3));

                TSqlDbFactory.write(r, insertReceiptToReceiptQuery, params, "",false);
            }
            if (inTransaction) {
                locCommitTransaction(r);
            }
            return retDocStruct;

        } catch (UdrException e1) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e2.getMessage(), e2);
        } finally {
            if (releaseResource) {
                r.release();
            }
        }
    }

    /**
     * Only the newest receipt of the given type is read, ordered by Creation descending. If no
     * receipt matches, an empty struct is returned without Creation or ReceiptPayments.
     */
    public static UdrStruct lastSafePaymentDocumentRead(ISqlDbResource r, int docType, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        TBaseUdrTable paymenListDest = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBasicUdrStruct dest = new TBasicUdrStruct();
        try {

            String Query = "select ReceiptId, PosId, Creation from Receipt "
                    + "where type=:type order by Creation desc";

            UdrStruct document = TSqlDbNamedFactory.readStructOrNullWithRowConv(r, Query,
                    TSqlDbNamedFactory.createOneIntParamList("type", docType), new DocumentListConverter(), false);
            if(document != null) {
                dest.addDateValue("Creation", document.getFieldDateValue("Creation"));
                UdrClosableIterator iterator = TDbLibReceipt.readReceiptPaymentById(document.getFieldIdentifierValue("ReceiptId"), r, false);
                while (iterator.next()) {
                    paymenListDest.addElement(iterator.getCurrentValue());
                }
                dest.addTableValue("ReceiptPayments", paymenListDest);
            }
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // The null check guards only the release; the read itself still needs r.
            if (releaseResource && r != null) {
                r.release();
            }
        }
        return dest;
    }


    public static int reserveReceiptSystemNumber(String descriptionOfReserved, UdrIdentifier hardwareId, UdrIdentifier posId , UdrIdentifier dbReceiptId, ISqlDbResource r, TDbLibVersionControlBase.VersionOfDatabase activeVersion )
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            // This method always opens its own transaction and always releases r in finally, so
            // the caller must not reuse r afterwards.
            locStartTransaction(r);

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(hardwareId)));
            // Parameter 2 uses the first int of the posId split, while the cash transfer links use
            // getIntFromId for posId.
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntTabFromId(posId)[0]));// posId
            params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(dbReceiptId)));// system
                                                                                               // dbId
            params.add(TSqlDbFactory.createParam(4, new Date()));

            params.add(TSqlDbFactory.createParam(5, documentTypeToInt(DocType.RESERVED)));
            boolean oldBase = false;
            // A version number of 5 or more sets oldBase to true, and that flag picks which insert
            // query is used; the name reads opposite to the condition, so follow the comparison,
            // not the name.
            if(activeVersion.getNumberVersion() >= 5) {
                oldBase = true;
            }
            int ret = TSqlDbFactory.write(r, insertReceipTransfertQuery(oldBase), params, descriptionOfReserved, false);
            locCommitTransaction(r);
            return ret;

        } catch (UdrException e1) {
            locRollbackTransaction(r);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.reserveReceiptSystemNumber " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            locRollbackTransaction(r);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.reserveReceiptSystemNumber " + e2.getMessage(), e2);
        } finally {
            r.release();
        }
    }

    /**
     * Zapisuje dokument transferu gotówki z zerowymi sumami przy otwarciu lub
     * zamknięciu.
     *
     * @param data struktura z podstawowymi informacjami dokumentu (DocNr,
     * CurrencyInfo)
     * @param docType typ dokumentu
     * @param operatorId Id operatora wystawiającego dokument
     * @return struktura dokumentu wraz z wygenerowanym id dokumentu.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     * @throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException
     */
    public static UdrStruct cashTransferOnOpenOrCloseWrite(UdrStruct data, DocType docType, UdrStruct cashRowData, UdrIdentifier operatorId, UdrStruct data3, String cashBoxId, UdrIdentifier terminalType, UdrIdentifier terminalTextId, ISqlDbResource connection, boolean localTransaction, boolean terminate, TDbLibVersionControlBase.VersionOfDatabase dbVersion) throws ESqlDbException, SqlDbNoneTransactionException {

        //wystartuj transakcję
        if (localTransaction) {
            locStartTransaction(connection);
        }

        // All totals are written as zero because the opening or closing cash document carries no
        // items; DocItems is always an empty table.
        TBasicUdrStruct documentClose = new TBasicUdrStruct();
        try {
            documentClose.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            documentClose.addIdentifierValue("OperatorId", operatorId);
            documentClose.addIntegerValue("DocCounter", 0);

            documentClose.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalBrutto", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalToPay", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            if (data.hasField("DocNr")) {
                documentClose.addStringValue("DocNr", data.getFieldStringValue("DocNr"));
            }

            // CurrencyInfo is always present in the written document, as an empty table when the
            // input lacks it.
            if (data.hasField("CurrencyInfo")) {
                documentClose.addTableValue("CurrencyInfo", data.getFieldTableValue("CurrencyInfo"));
            } else {
                documentClose.addTableValue("CurrencyInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT)); //utwórz pustą listę
            }
            documentClose.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

            // The document is written first so that its generated DocId can be used by the
            // activation and printer-status steps that follow, all within the same transaction.
            UdrStruct documentCloseWithId = docWrite(documentClose, connection, cashBoxId, terminalType, terminalTextId, docType, false, false, dbVersion, null, null);

            documentActive(documentCloseWithId.getFieldIdentifierValue("DocId"), "", connection, false, false);

            setDocZeroPrinterStatus(documentCloseWithId.getFieldIdentifierValue("DocId"), connection, false);

            //commit'uj transakcję
            if (localTransaction) {
                locCommitTransaction(connection);
            }
            return documentCloseWithId;
        } catch (UdrException e) {
            if (localTransaction) {
                locRollbackTransaction(connection);
            }

            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.cashTransferOnOpenOrCloseWrite " + e.getMessage(), e);

        } catch (ESqlDbException e) {
            if (localTransaction) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.cashTransferOnOpenOrCloseWrite " + e.getMessage(), e);
        } finally {
            if (terminate) {
                connection.release();
            }

        }

    }

    /**
     * Zwraca liczbę dokumentów w tabeli Receipt o typie większym niż 1000.
     *
     * @param connection ISqlDbResource
     * @param terminate boolean
     * @return liczba odnalezionych dokumentów
     */
    public static int readTotalDocumentCount(ISqlDbResource connection, boolean terminate) throws ESqlDbException {
        int result = 0;
        try {
            // Counts only receipts whose Type is above 1000; a missing row or missing ilosc field
            // leaves the result at 0.
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, "select count(*) as ilosc from Receipt where Type > 1000", TSqlDbNamedFactory.createEmptyParamList(), null, false);
            if (struct != null && struct.hasField("ilosc")) {
                result = struct.getFieldIntegerValue("ilosc");
            }
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (terminate) {
                connection.release();
            }
        }
        return result;
    }

    public static int documentCounterRead(int doctType,
            IDateTime dtYearAndMonth,
            ISqlDbResource connection,
            boolean transaction,
            boolean endMethod)
            throws ESqlDbException {
        Integer counter = doDocumentCounterRead(doctType, dtYearAndMonth, connection, transaction, endMethod);
        if (counter == null) {
            return 0;
        } else {
            return counter;
        }
    }

    private static Integer doDocumentCounterRead(int doctType,
            IDateTime dtYearAndMonth,
            ISqlDbResource connection,
            boolean transaction, boolean endMethod) throws ESqlDbException {
        Integer result = null;
        try {
            //wystartuj transakcję
            if (transaction == true) {
                locStartTransaction(connection);
            }
            // A document type of 0 skips the query entirely and yields null, which
            // documentCounterRead turns into 0.
            if (doctType != 0) {
                List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
                queryAndTypeParams.add(TSqlDbFactory.createParam(1, doctType));
                if (dtYearAndMonth != null) {
                    try {
                        queryAndTypeParams.add(TSqlDbFactory.createParam(2, dtYearAndMonth.getYear()));
                        queryAndTypeParams.add(TSqlDbFactory.createParam(3, dtYearAndMonth.getMonth()));

                        // A UdrException while reading the counter is only printed, so result
                        // stays null and the public wrapper reports 0.
                        result = TSqlDbFactory.readStructWithRowConv(connection, getCounterNumberQuery(), queryAndTypeParams, new TPosDocCounterConverter(), "documentCounterRead(", false).getFieldIntegerValue("Counter");
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        result = TSqlDbFactory.readStructWithRowConv(connection, getCounterNumberQueryWithoutDate(), queryAndTypeParams, new TPosDocCounterConverter(), "documentCounterRead(", false).getFieldIntegerValue("Counter");
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            //commit'uj transakcję
            if (transaction == true) {
                locCommitTransaction(connection);
            }

        } catch (ESqlDbException e) {
            result = null;
            if (transaction == true) {
                locRollbackTransaction(connection);
            }
        } catch (SqlDbNoneTransactionException e) {
            if (transaction == true) {
                locRollbackTransaction(connection);
            }
            // Only a transaction-state failure propagates out of the counter read.
            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e.getMessage(), e);
        } finally {
            if (endMethod) {
                connection.release();
            }
        }
        return result;
    }

    public static void receiptDescriptionWrite(ISqlDbResource connection,
            UdrIdentifier documentId,
            int sourceId,
            String Description,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        int[] idTab;
        try {
            idTab = getIdFactory().getIntTabFromId(documentId);
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        }
        // The one-argument-shorter overload derives the row id from the first element of
        // documentId's int array, so PosId and ReceiptId both come from the same document
        // identifier.
        receiptDescriptionWrite(connection,
                documentId,
                getIdFactory().createFromInt(idTab[0]),
                sourceId,
                Description,
                fiscalDescription,
                inTransaction,
                endMethod);

    }

    public static void receiptCurrencyAndPaymentWrite(
            ISqlDbResource connection,
            UdrIdentifier documentId,
            UdrIdentifier posId,
            UdrIdentifier PaymentFormId,
            INumber value,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        try {
            if (inTransaction == true) {
                locStartTransaction(connection);
            }
            // pobieranie danych o walucie
            UdrStruct defCurrency = TDbLibCurrency.defaultCurrencyRead(connection, false);
            UdrIdentifier defCurrencyId = defCurrency.getFieldIdentifierValue("CurrencyId");
            BigDecimal rate = defCurrency.getFieldBigDecimalValue("Rate");
            // The receipt number for both inserts is the second element of the document id array;
            // PosId is taken from the separate posId argument.
            int[] idTab = getIdFactory().getIntTabFromId(documentId);

            // Zapisywanie danych do tabeli ReceiptCurrency - czesc 1 - waluta
            List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
            queryAndTypeParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            queryAndTypeParams.add(TSqlDbFactory.createParam(2, idTab[1]));
            queryAndTypeParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(defCurrencyId)));
            // Both value columns receive the same amount and the default currency rate is stored
            // alongside, so the amount is recorded in the default currency with no conversion
            // applied.
            queryAndTypeParams.add(TSqlDbFactory.createParam(4, rate));
            queryAndTypeParams.add(TSqlDbFactory.createParam(5, value.asBigDecimal()));
            queryAndTypeParams.add(TSqlDbFactory.createParam(6, value.asBigDecimal()));

            // Zapisywanie danych do tabeli ReceiptPayment - czesc 2 - platnosc
            List<ISqlDbStatementBaseParam> queryAndTypeParams2 = new ArrayList<>();
            queryAndTypeParams2.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(PaymentFormId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(defCurrencyId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(posId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(4, idTab[1]));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(5, value.asBigDecimal()));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(6, value.asBigDecimal()));
            // Change and ChangeInCurrency are written as zero and Description as an empty string.
            queryAndTypeParams2.add(TSqlDbFactory.createParam(7, BigDecimal.ZERO));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(8, BigDecimal.ZERO));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(9, ""));

            // The currency row is inserted before the payment row; both run on the same connection
            // and commit together when inTransaction is set.
            TSqlDbFactory.write(connection, insertReceiptCurrencyForInvoiceQuery(),
                    queryAndTypeParams, "", false);

            TSqlDbFactory.write(connection, insertReceiptPaymentQuery,
                    queryAndTypeParams2, "", false);

            if (inTransaction == true) {
                locCommitTransaction(connection);
            }

        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException(e.getMessage());
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage());
        } finally {
            if (endMethod) {
                connection.release();
            }
        }
    }

    public static void updateReceiptForExport(ISqlDbResource connection,
            UdrIdentifier DocumentForXMLId,
            boolean endMethod) throws ESqlDbException {

        List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            // This uses the static field locIdFactory directly instead of getIdFactory().
            int[] idTab = locIdFactory.getIntTabFromId(DocumentForXMLId);
            queryAndTypeParams.add(TSqlDbFactory.createParam(1, idTab[0]));
            queryAndTypeParams.add(TSqlDbFactory.createParam(2, idTab[1]));
            // GETDATE() sets LastUpdate from the database server clock, not the client clock.
            TSqlDbFactory.write(connection, "update Receipt set LastUpdate = GETDATE() where PosId = ? and ReceiptId = ?",
                    queryAndTypeParams, "", endMethod);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage());
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage());
        }
    }

    public static void receiptDescriptionWrite(ISqlDbResource connection,
            UdrIdentifier documentId,
            UdrIdentifier rowId,
            int sourceId,
            String Description,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        try {
            if (inTransaction == true) {
                locStartTransaction(connection);
            }

            int[] idTab = getIdFactory().getIntTabFromId(documentId);
            Description = Description.trim();
            int i = 0;
            // opis zapisywany w kolejnych wierszach po 255 znaków
            while (Description.length() > 0) {
                String newDescription;
                if (Description.length() > 255) {
                    newDescription = Description.substring(0, 255);
                    Description = Description.substring(255);
                } else {
                    newDescription = Description;
                    Description = "";
                }

                List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
                // The receipt number comes from the second element of the id array, while PosId
                // comes from rowId rather than from the first element of documentId.
                queryAndTypeParams.add(TSqlDbFactory.createParam(1, idTab[1]));
                queryAndTypeParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(rowId)));
                queryAndTypeParams.add(TSqlDbFactory.createParam(3, sourceId));
                // Ordinal starts at 0 for every call, so rewriting a description without deleting
                // the old rows first would collide with or duplicate existing Ordinal values;
                // updateAdditionalInfo deletes before writing for this reason.
                queryAndTypeParams.add(TSqlDbFactory.createParam(4, i++));
                queryAndTypeParams.add(TSqlDbFactory.createParam(5, newDescription));
                TSqlDbFactory.write(connection, insertReceiptDescriptionQuery,
                        queryAndTypeParams, "", false);

            }
            //commit'uj transakcję
            if (inTransaction == true) {
                locCommitTransaction(connection);
            }
        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } catch (UdrException e) {
            if (inTransaction == true) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } catch (ESqlDbException e) {
            if (inTransaction == true) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    private static class TPosDocCounterConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            // The converted row has a single INTEGER column at index 0 named Counter, matching the
            // single-element array built in convertRow.
            columnMap.put("Counter", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceRow) throws UdrException {
            Object[] row = new Object[1];
            // A NULL Counter column, as an aggregate over no rows may return, becomes 0 instead of
            // null.
            if (sourceRow[sourceColumnMap.get("Counter").getColumnNumber()] != null) {
                row[0] = (Integer) (sourceRow[sourceColumnMap.get("Counter").getColumnNumber()]);
            } else {
                row[0] = new Integer(0);
            }
            return row;
        }
    }

    public static String receiptDescriptionRead(ISqlDbResource connection,
            UdrIdentifier documentId,
            int sourceId,
            IUdrIdFactory factory, boolean endMethod) throws ESqlDbException {
        List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            int[] idTab = factory.getIntTabFromId(documentId);
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("DescType", sourceId));
            UdrClosableIterator description = TSqlDbNamedFactory.readIteratorWithVertConv(connection, selectReceiptDescriptionQuery, queryAndTypeParams, new TReceiptDescriptionVerticalConverter(), false);

            // Rows are concatenated in Ordinal order, the reverse of the 255-character split done
            // when writing; no rows gives an empty string, not null.
            String result = "";
            while (description.next()) {
                UdrStruct struct = description.getCurrentValue();
                result += struct.getFieldStringValue("Description");
            }
            // The iterator is closed only on the normal path; an exception inside the loop leaves
            // it open.
            description.close();

            return result;
        } catch (UdrException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause( ));
        } catch (ESqlDbException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause( ));
        } finally {

            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static void updateReceiptCustomer(UdrIdentifier document,
            UdrIdentifier customerId,
            ISqlDbResource connection,
            boolean endMethod,
            IUdrIdFactory factory) throws ESqlDbException, UdrException {
        try {
            String query = "UPDATE Receipt SET CustomerId=:CustomerId WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
            List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
            int[] idTab = factory.getIntTabFromId(document);
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("CustomerId", factory.getIntFromId(customerId)));
            // endMethod is passed to the write and also triggers release in finally, so the
            // connection may be released twice when it is set.
            TSqlDbNamedFactory.write(connection, query, queryAndTypeParams, "", endMethod);
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static void updateAdditionalInfo(UdrIdentifier document,
            UdrStruct struct,
            ISqlDbResource connection,
            boolean endMethod) throws ESqlDbException {
        try {
            // This method always runs its own transaction, so the nested delete, write and update
            // calls are given false to avoid starting or committing one of their own.
            locStartTransaction(connection);
            // Each description type is replaced only when the incoming field is present and
            // non-empty; missing or empty fields leave the stored rows untouched.
            if (struct.hasField("CarType") && struct.getFieldStringValue("CarType").length() > 0) {
                receiptDescriptionDelete(connection, document, 7, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 7, struct.getFieldStringValue("CarType"), "", false, false);
            }
            if (struct.hasField("RegistrationNumber") && struct.getFieldStringValue("RegistrationNumber").length() > 0) {
                receiptDescriptionDelete(connection, document, 3, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 3, struct.getFieldStringValue("RegistrationNumber"), "", false, false);
            }
            if (struct.hasField("Name") && struct.getFieldStringValue("Name").length() > 0) {
                receiptDescriptionDelete(connection, document, 4, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 4, struct.getFieldStringValue("Name"), "", false, false);
            }
            if (struct.hasField("MeterInfo") && struct.getFieldStringValue("MeterInfo").length() > 0) {
                receiptDescriptionDelete(connection, document, 5, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 5, struct.getFieldStringValue("MeterInfo"), "", false, false);
            }
            if (struct.hasField("Comment") && struct.getFieldStringValue("Comment").length() > 0) {
                receiptDescriptionDelete(connection, document, 6, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 6, struct.getFieldStringValue("Comment"), "", false, false);
            }
            // LastUpdate is touched even when no description field changed.
            updateReceiptForExport(connection, document, false);
            locCommitTransaction(connection);
        } catch (UdrException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } catch (ESqlDbException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } catch (SqlDbNoneTransactionException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static UdrClosableIterator receiptDescriptionReadByDescriptionTypeAndDescriptionAndShopId(
            ISqlDbResource connection, int posGroupId, int descriptionType, String description, IUdrIdFactory factory, boolean endMethod) throws ESqlDbException {
        final List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("DescType", descriptionType));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("Description", description));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
            List fieldDefinitions = new ArrayList<>();
            fieldDefinitions.add(DbFactory.getFieldDefinition("ReceiptId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
            fieldDefinitions.add(DbFactory.getFieldDefinition("PosId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

            // Rows are mapped to the ReceiptId and PosId fields only, both converted into
            // identifiers through the supplied factory.
            return TSqlDbNamedFactory.readIteratorWithRowConv(connection, selectReceiptDescriptionWithoTypeAndDescParamQuery, queryAndTypeParams, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fieldDefinitions, factory), false);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause());
        } finally {

            if (endMethod == true) {
                connection.release();
            }
        }
    }

    /**
     * Reads every description row of one receipt, ordered by DescType and then Ordinal, so rows of
     * the same type come out together and in print order. The resource is released in the finally
     * block when releaseResource is true, whether or not the read succeeded.
     */
    public static UdrTable receiptDescriptionRead(ISqlDbResource resource, UdrIdentifier receiptId, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        ArrayList paramList = new ArrayList<>();
        try {
            // The receipt identifier is split into two ints. Element 0 is used as PosId and
            // element 1 as ReceiptId; the names must stay matched to the named parameters in the
            // query.
            int[] intTab = idFactory.getIntTabFromId(receiptId);
            paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
            UdrClosableIterator iterator =
                    TSqlDbNamedFactory.readIteratorWithVertConv(
                            resource,
                            selectReceiptDescriptionWithoutTypeParamQuery,
                            paramList,
                            new TReceiptDescriptionVerticalConverter(),
                            false);
            // The table is always returned, even when no row matches; it is then empty rather than
            // null.
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (iterator.next()) {
                udrTable.addElement(iterator.getCurrentValue());
            }
            iterator.close();
            return udrTable;

        } catch (UdrException udrException) {
            // Only the cause is carried over into the new exception, so the original message is
            // not part of it.
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", udrException.getCause());
        } catch (ESqlDbException esqlDbException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", esqlDbException.getCause());
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Odczyt dokumentów powiązanych z dokumentem (tabela ReceiptToReceipt).
     * @param type typ powiązania, -1 - wszystkie typy
     * @param powiazaneZDokumentem false - dokumenty, do których odnosi się dokument (jak zapisuje je
     *        TDbLibDeliveryDocumentBase.docWrite z ConnectedDocumentTable: pola DocId, Type),
     *        true - aktywne dokumenty, które odnoszą się do dokumentu (getAdditionalDocumentInfoTable:
     *        pola DocNumber, DateTime, DocId, Type)
     * @param releaseResource zwolnienie zasobu po odczycie
     */
    public static UdrTable readConnectedDocument(UdrIdentifier docId, ISqlDbResource resource, IUdrIdFactory idFactory, int type, boolean powiazaneZDokumentem, boolean releaseResource) throws ESqlDbException {
        try {
            UdrClosableIterator iterator;
            if (powiazaneZDokumentem) {
                iterator = TDbLibReceipt.getAdditionalDocumentInfoTable(docId, resource, false);
            } else {
                int[] intTab = idFactory.getIntTabFromId(docId);
                ArrayList paramList = new ArrayList<>();
                paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
                paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
                iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                        "SELECT PosId2, ReceiptId2, Type FROM ReceiptToReceipt WHERE PosId = :PosId AND ReceiptId = :ReceiptId",
                        paramList, null, false);
            }
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (iterator.next()) {
                UdrStruct row = iterator.getCurrentValue();
                if (type != -1 && row.getFieldIntegerValue("Type") != type) {
                    continue;
                }
                if (powiazaneZDokumentem) {
                    udrTable.addElement(row);
                } else {
                    TBasicUdrStruct connectedDoc = new TBasicUdrStruct();
                    connectedDoc.addIdentifierValue("DocId", idFactory.createFromTwoInt(row.getFieldIntegerValue("PosId2"), row.getFieldIntegerValue("ReceiptId2")));
                    connectedDoc.addIntegerValue("Type", row.getFieldIntegerValue("Type"));
                    udrTable.addElement(connectedDoc);
                }
            }
            iterator.close();
            return udrTable;
        } catch (UdrException udrException) {
            throw new ESqlDbException("Błąd podczas odczytu dokumentów powiązanych", udrException);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Deletes the description rows of one receipt that have the given DescType, leaving rows of
     * other types in place. Deleting when no row matches is not treated as an error here.
     */
    public static void receiptDescriptionDelete(ISqlDbResource resource, UdrIdentifier receiptId, int type, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        ArrayList paramList = new ArrayList<>();
        try {
            int[] intTab = idFactory.getIntTabFromId(receiptId);
            paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
            paramList.add(TSqlDbNamedFactory.createParam("DescType", type));
            // The delete runs on the caller's resource and opens no transaction of its own, so it
            // commits or rolls back with whatever the caller has open.
            TSqlDbNamedFactory.write(
                    resource,
                    deleteReceiptDescriptionQiery,
                    paramList,
                    "",
                    false);

        } catch (UdrException udrException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", udrException.getCause());
        } catch (ESqlDbException esqlDbException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", esqlDbException.getCause());
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Increments the monthly counter of a document type and returns the new value. Each type has
     * one counter row per year and month. With useTransaction false, the caller must manage the
     * transaction.
     */
    public static int documentCounterInc(int docType, IDateTime dateTime, ISqlDbResource resource, boolean useTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        int ret = 0;
        try {
            // typy 21, 23, 25 korzystają z licznika 23, a 22, 24, 26, 27 z licznika 24
            switch (docType) {
                case 21:
                case 23:
                case 25:
                    docType = 23;
                    break;
                case 22:
                case 24:
                case 26:
                case 27:
                    docType = 24;
                    break;
            }
            // The read uses the remapped type, so every type in a group shares one counter row.
            // The read is done before this method opens its own transaction.
            Integer counter = doDocumentCounterRead(docType, dateTime, resource, false, false);
            // Type 0 (RESERVED) never has a counter. Nothing is written and 0 is returned.
            if (docType != 0) {

                if (useTransaction) {
                    locStartTransaction(resource);
                }
                // A null counter means there is no row yet for this type, year and month. The row
                // is created with 1, so each month starts again from 1.
                if (counter == null) {
                    ret = 1;
                    ArrayList paramList = new ArrayList<>();
                    // Insert parameter order is type, year, month, value. It must match the
                    // placeholders of insertIntoPosDocCounterQuery.
                    paramList.add(TSqlDbFactory.createParam(1, docType));
                    paramList.add(TSqlDbFactory.createParam(2, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getMonth()));
                    paramList.add(TSqlDbFactory.createParam(4, ret));
                    TSqlDbFactory.write(resource,
                            insertIntoPosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                } else {
                    // Worked example: a stored value of 41 is updated to 42, and 42 is returned.
                    ret = counter;
                    ret += 1;
                    ArrayList paramList = new ArrayList<>();
                    // Update parameter order is value, then type, year, month, with the key coming
                    // last. It must match the placeholders of updatePosDocCounterQuery.
                    paramList.add(TSqlDbFactory.createParam(1, ret));
                    paramList.add(TSqlDbFactory.createParam(2, docType));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(4, dateTime.getMonth()));
                    TSqlDbFactory.write(resource,
                            updatePosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                }
                if (useTransaction) {
                    locCommitTransaction(resource);
                }
            }
        } catch (ESqlDbException esde) {
            ret -= 1;
            // A database error is not rethrown from here. The transaction is rolled back only when
            // this method opened it.
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        return ret;
    }

    /**
     * Sets the monthly counter of a document type to the given value, creating the row if needed.
     * Unlike documentCounterInc, it does not remap shared types, so the type must already be the
     * counter's own type.
     */
    public static void documentCounterWrite(int docType, IDateTime dateTime, int value, ISqlDbResource resource, boolean useTransaction, boolean releaseResource) throws ESqlDbException,SqlDbNoneTransactionException {
        int ret = 0;
        try {
            ret = documentCounterRead(docType, dateTime, resource, false, false);
            if (docType != 0) {
                if (useTransaction) {
                    locStartTransaction(resource);
                }
                // A read value of 0 is taken to mean no row exists, so the row is inserted. Any
                // other value leads to an update of the existing row.
                if (ret == 0) {
                    ArrayList paramList = new ArrayList<>();
                    // Parameter orders match documentCounterInc: insert is type, year, month,
                    // value, and update is value, type, year, month.
                    paramList.add(TSqlDbFactory.createParam(1, docType));
                    paramList.add(TSqlDbFactory.createParam(2, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getMonth()));
                    paramList.add(TSqlDbFactory.createParam(4, value));
                    TSqlDbFactory.write(resource,
                            insertIntoPosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                } else {
                    ArrayList paramList = new ArrayList<>();
                    paramList.add(TSqlDbFactory.createParam(1, value));
                    paramList.add(TSqlDbFactory.createParam(2, docType));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(4, dateTime.getMonth()));
                    TSqlDbFactory.write(resource,
                            updatePosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                }
                if (useTransaction) {
                    locCommitTransaction(resource);
                }
            }
        } catch (ESqlDbException esde) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Inserts one ReceiptBill row per element of billsTable, in table order, all under the same
     * receipt and POS. The first failure stops the loop, and rows already inserted stay in the
     * caller's transaction.
     */
    private static void writeReceiptBills(UdrTable billsTable,
                                          ISqlDbResource resource,
                                          String applicationName,
                                          UdrIdentifier posIdentifier,
                                          Integer receiptId)
            throws ESqlDbException {
        int idx = 0;
        while (idx < billsTable.getCount()) {
            try {
                // Every element must be a UdrStruct that has the fields Value, Interest, Fee,
                // Issuer, Reason and Barcode.
                UdrStruct billStruct = (UdrStruct) billsTable.getValue(idx);
                ArrayList paramList = new ArrayList<>();
                // Parameter positions 1 to 8 follow the column list of insertReceiptBillQuery.
                // Reordering either one means changing the other too.
                paramList.add(TSqlDbFactory.createParam(1, receiptId));
                paramList.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posIdentifier)));
                paramList.add(TSqlDbFactory.createParam(3, billStruct.getFieldBigDecimalValue("Value")));
                paramList.add(TSqlDbFactory.createParam(4, billStruct.getFieldBigDecimalValue("Interest")));
                paramList.add(TSqlDbFactory.createParam(5, billStruct.getFieldBigDecimalValue("Fee")));
                paramList.add(TSqlDbFactory.createParam(6, billStruct.getFieldStringValue("Issuer")));
                paramList.add(TSqlDbFactory.createParam(7, billStruct.getFieldStringValue("Reason")));
                paramList.add(TSqlDbFactory.createParam(8, billStruct.getFieldStringValue("Barcode")));
                TSqlDbFactory.write(resource,
                        insertReceiptBillQuery,
                        paramList,
                        applicationName,
                        false);
                // The index advances only after a successful insert. A failing row therefore exits
                // through the catch and is never retried.
                idx++;
            } catch (UdrException udre) {
                throw new ESqlDbException("Błąd w funkcji  TSqlDbFactoryDocument.writeReceiptBill " + udre.getMessage(), udre);
            } catch (ESqlDbException esqlde) {
                throw new ESqlDbException("Błąd w funkcji  TSqlDbFactoryDocument.writeReceiptBill " + esqlde.getMessage(), esqlde);
            }
        }
    }

    /**
     * Turns running out of resources into SqlDbNoneTransactionException. This means callers see a
     * single exception type whenever a transaction cannot be started.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are printed and not propagated, so the caller goes on as if the commit
     * succeeded.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback failures are printed and not propagated. This keeps the exception already being
     * handled by the caller as the one that is thrown.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a DocType to the integer stored in the database. Both null and RESERVED give 0. Any
     * type not listed falls to 1, the same code as NON_CANCEL_RECEIPT. The codes are not
     * contiguous: 19 is unused, and some types use 1003, 1013 and 1019. Any change must be
     * mirrored in documentTypeFromInt.
     */
    public static int documentTypeToInt(DocType docType) {
        if (docType == null) {
            return 0;
        } else {
            switch (docType) {
                case RESERVED:
                    return 0;
                case NON_CANCEL_RECEIPT:
                    return 1;
                case CANCEL_RECEIPT:
                    return 2;
                case PAY_IN:
                    return 3;
                case PAY_OUT:
                    return 4;
                case DOCUMENT_ON_OPEN:
                    return 5;
                case DOCUMENT_ON_CLOSE:
                    return 6;
                case BILLS:
                    return 7;
                case RECEIPTREFUND:
                    return 8;
                case INVOICEFORRECEIPT:
                    return 9;
                case FORMULA:
                    return 10;
                case FORMULA_CORRECTION:
                    return 11;
                case RECEIPTREFUNDINVOICE:
                    return 12;
                case RECEIPTEXTERNALRELEASE:
                    return 13;
                case EXTERNALRELEASE:
                    return 14;
                case DOMESTIC_RELEASE:
                    return 15;
                case NOTAOBCIAZENIOWA:
                    return 16;
                case WYDANIE_PREZENTU:                   //17
                    return 17;
                case PRZYJECIE_ZUZYTYCH_OPAKOWAN:       //18
                    return 18;
                // This type is stored as 1003, not as a number in the 1 to 27 range.
                case INTERNAL_ORDER:
                    return 1003;
                case FROZEN_RECEIPT:
                    return 20;
                case SAFE_OPEN:
                    return 21;
                case SAFE_CLOSE:
                    return 22;
                case SAFE_PAY_IN:
                    return 23;
                case SAFE_PAY_OUT:
                    return 24;
                case SAFE_ACCEPTATION:
                    return 25;
                case SAFE_RELEASE:
                    return 26;
                case SAFE_INVENTORY:
                    return 27;
                case PRZESUNIECIE_TOWARU:
                    return 1013;
                // 1019 has no case in documentTypeFromInt, so reading it back throws.
                case STAN_STACJI:
                    return 1019;
                default:
                    return 1;
            }
        }
    }

    /**
     * Inverse of documentTypeToInt. An unknown code throws instead of falling back to a default,
     * so a type that has no reverse case here cannot be read back.
     */
    public static DocType documentTypeFromInt(int docType)
            throws ESqlDbException {
        switch (docType) {
            case 0:
                return DocType.RESERVED;
            case 1:
                return DocType.NON_CANCEL_RECEIPT;
            case 2:
                return DocType.CANCEL_RECEIPT;
            case 3:
                return DocType.PAY_IN;
            case 4:
                return DocType.PAY_OUT;
            case 5:
                return DocType.DOCUMENT_ON_OPEN;
            case 6:
                return DocType.DOCUMENT_ON_CLOSE;
            case 7:
                return DocType.BILLS;
            case 8:
                return DocType.RECEIPTREFUND;
            case 9:
                return DocType.INVOICEFORRECEIPT;
            case 10:
                return DocType.FORMULA;
            case 11:
                return DocType.FORMULA_CORRECTION;
            case 12:
                return DocType.RECEIPTREFUNDINVOICE;
            case 13:
                return DocType.RECEIPTEXTERNALRELEASE;
            case 14:
                return DocType.EXTERNALRELEASE;
            case 15:
                return DocType.DOMESTIC_RELEASE;
            case 16:
                return DocType.NOTAOBCIAZENIOWA;
            case 17:                                    //17
                return DocType.WYDANIE_PREZENTU;
            case 18:
                return DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN;    //18
            case 1003:
                return DocType.INTERNAL_ORDER;
            case 20:
                return DocType.FROZEN_RECEIPT;
            case 21:
                return DocType.SAFE_OPEN;
            case 22:
                return DocType.SAFE_CLOSE;
            case 23:
                return DocType.SAFE_PAY_IN;
            case 24:
                return DocType.SAFE_PAY_OUT;
            case 25:
                return DocType.SAFE_ACCEPTATION;
            case 26:
                return DocType.SAFE_RELEASE;
            case 27:
                return DocType.SAFE_INVENTORY;
            case 1013:
                return DocType.PRZESUNIECIE_TOWARU;
            default:
                throw new ESqlDbException("Nieprawidłowy typ dokumentu: " + Integer.toString(docType));
        }
    }

    public enum External {
        COUPON,
        BRUTTO,
        NETTO,
        VAT
    }

    /**
     * Maps External to its stored code: COUPON is 1, and BRUTTO, NETTO and VAT are 11, 12 and 13.
     * Passing null throws NullPointerException at the switch.
     */
    public static int externalToInt(External external) {
        switch (external) {
            case COUPON:
                return 1;
            case BRUTTO:
                return 11;
            case NETTO:
                return 12;
            case VAT:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Zapisuje dokument, oznacza go jako aktywny i opcjonalnie aktualizuje stany magazynowe.
     */
    public static UdrStruct receiptExternalReleaseWrite(UdrStruct documentStruct,
                                                        DocType documentType,
                                                        ISqlDbResource resource,
                                                        String applicationName,
                                                        UdrIdentifier posIdentifier,
                                                        UdrIdentifier usersIdentifier,
                                                        boolean datasetOpen,
                                                        TDbLibVersionControlBase.VersionOfDatabase version,
                                                        UdrIdentifier itemsPrice,
                                                        IUdrIdFactory idFactory,
                                                        boolean withStock,
                                                        boolean useTransaction)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            // The order is: write the document, mark it active by the returned DocId, then adjust
            // stock. Stock is updated only for a document that was written and activated within
            // the same transaction.
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            // When withStock is false, stock quantities are left untouched.
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            // The resource is released only when datasetOpen is true, on both success and failure.
            // Otherwise the caller keeps ownership of it.
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Same sequence as receiptExternalReleaseWrite: write, activate, then optionally update stock.
     * A transaction is opened only when useTransaction is true.
     */
    public static UdrStruct receiptRWWrite(UdrStruct documentStruct,
                                           DocType documentType,
                                           ISqlDbResource resource,
                                           String applicationName,
                                           UdrIdentifier posIdentifier,
                                           UdrIdentifier usersIdentifier,
                                           boolean datasetOpen,
                                           TDbLibVersionControlBase.VersionOfDatabase version,
                                           UdrIdentifier itemsPrice,
                                           IUdrIdFactory idFactory,
                                           boolean withStock,
                                           boolean useTransaction)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }


    /**
     * Always opens its own transaction, so the caller must not already have one open on this
     * resource. No stock change is made here, whatever withStock says.
     */
    public static UdrStruct przyjecieOpakowanWrite(UdrStruct documentStruct,
                                                   DocType documentType,
                                                   ISqlDbResource resource,
                                                   String applicationName,
                                                   UdrIdentifier posIdentifier,
                                                   UdrIdentifier usersIdentifier,
                                                   boolean datasetOpen,
                                                   TDbLibVersionControlBase.VersionOfDatabase version,
                                                   UdrIdentifier itemsPrice,
                                                   IUdrIdFactory idFactory,
                                                   boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Always opens its own transaction. With withStock, locked quantities are removed after the
     * document has been activated.
     */
    public static UdrStruct wydaniePrezentuWrite(UdrStruct documentStruct,
                                                 DocType documentType,
                                                 ISqlDbResource resource,
                                                 String applicationName,
                                                 UdrIdentifier posIdentifier,
                                                 UdrIdentifier usersIdentifier,
                                                 boolean datasetOpen,
                                                 TDbLibVersionControlBase.VersionOfDatabase version,
                                                 UdrIdentifier itemsPrice,
                                                 IUdrIdFactory idFactory,
                                                 boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);

            if (withStock) {
                TDbLibStock.quantityRemoveLockedFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        true,
                        resource,
                        idFactory,
                        applicationName,
                        false,
                        true,
                        false);
            }
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }


    /**
     * Always opens its own transaction. It follows the same write, activate and locked-stock
     * sequence as wydaniePrezentuWrite.
     */
    public static UdrStruct writeNotaObciazeniowa(UdrStruct documentStruct,
                                                  DocType documentType,
                                                  ISqlDbResource resource,
                                                  String applicationName,
                                                  UdrIdentifier posIdentifier,
                                                  UdrIdentifier usersIdentifier,
                                                  boolean datasetOpen,
                                                  TDbLibVersionControlBase.VersionOfDatabase version,
                                                  UdrIdentifier itemsPrice,
                                                  IUdrIdFactory idFactory,
                                                  boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityRemoveLockedFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        true,
                        resource,
                        idFactory,
                        applicationName,
                        false,
                        true,
                        false);
            }
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Writes the document always as RECEIPTREFUND and passes the FIFO document info on to
     * docWrite. It then stores any additional text, activates the document, and updates stock if
     * asked.
     */
    public static UdrStruct writeReceiptRefund(UdrStruct documentStruct,
                                               ISqlDbResource resource,
                                               String applicationName,
                                               UdrIdentifier posIdentifier,
                                               UdrIdentifier usersIdentifier,
                                               boolean datasetOpen,
                                               TDbLibVersionControlBase.VersionOfDatabase version,
                                               UdrIdentifier itemsPrice,
                                               IUdrIdFactory idFactory,
                                               boolean withStock,
                                               boolean useTransaction,
                                               TDbLibFIFO.IFifoDocumentInfo fifoDocumentInfo
    )
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {
        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            UdrStruct udrStruct = docWrite(
                    documentStruct,
                    resource,
                    applicationName,
                    posIdentifier,
                    usersIdentifier,
                    DocType.RECEIPTREFUND,
                    false,
                    false,
                    version,
                    null,
                    fifoDocumentInfo);

            // The text is stored only when the field exists, is non-null and is non-empty. It is
            // saved as description type 1 against the new DocId, before the document is activated.
            if (documentStruct.hasField("AdditionalText") && documentStruct.getFieldStringValue("AdditionalText") != null) {
                if (documentStruct.getFieldStringValue("AdditionalText").length() > 0) {
                    receiptDescriptionWrite(
                            resource,
                            udrStruct.getFieldIdentifierValue("DocId"),
                            posIdentifier,
                            1,
                            documentStruct.getFieldStringValue("AdditionalText"),
                            "",
                            false,
                            false);
                }
            }
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }

	/**
	 * Delegates to createInvoiceForReceipt with the refund-invoice document type and a true final
	 * flag; posId and idFactory are accepted but not passed on.
	 */
	static public UdrStruct writeReceiptRefundInvoice(UdrStruct par, ISqlDbResource dbResource, String tableName,
			UdrIdentifier storeId, UdrIdentifier shiftId, boolean writePrinterNumb, 
			TDbLibVersionControlBase.VersionOfDatabase databaseVersion, UdrIdentifier posId, IUdrIdFactory idFactory, UdrIdentifier operatorId)
			throws ESqlDbException, SqlDbNoneTransactionException {

		return TDbLibDocument.createInvoiceForReceipt(par, dbResource, tableName, storeId, operatorId, shiftId, databaseVersion, writePrinterNumb, DocType.RECEIPTREFUNDINVOICE, true);

	}

	private static int freezeReceiptHeaderInDatabase(String tableName, UdrStruct par, int freezeId, int freezeRcpId,
			ISqlDbResource dbResource, boolean forLoyaltyClient) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {
		List<String> skippedFields = new ArrayList<String>();
		// rekord dokumentu
		Pos72Receipt docFreeze = new Pos72Receipt();
		docFreeze.setReceiptId(freezeRcpId);
		docFreeze.setPosId(new Integer(freezeId));
		// Only CustomerId is added to the skip list when absent, so a missing customer leaves the
		// stored column untouched; the other optional header fields are simply not set.
		if (par.hasField("CustomerId") && par.getFieldIntegerValue("CustomerId") != null)
			docFreeze.setCustomerId(par.getFieldIntegerValue("CustomerId"));
		else
			skippedFields.add("CustomerId");

		if (par.hasField("PostalCode") && par.getFieldStringValue("PostalCode") != null)
			docFreeze.setPostalCode(par.getFieldStringValue("PostalCode"));

		if (par.hasField("ValueDiscount") && par.getFieldBigDecimalValue("ValueDiscount") != null)
			docFreeze.setValueDiscount(par.getFieldBigDecimalValue("ValueDiscount"));
		
		if (par.hasField("TotalBrutto") && par.getFieldBigDecimalValue("TotalBrutto") != null)
			docFreeze.setTotalBrutto(par.getFieldBigDecimalValue("TotalBrutto"));
		
		if (par.hasField("TotalNetto") && par.getFieldBigDecimalValue("TotalNetto") != null)
			docFreeze.setTotalNetto(par.getFieldBigDecimalValue("TotalNetto"));

		if (par.hasField("DepositSold") && par.getFieldBigDecimalValue("DepositSold") != null)
			docFreeze.setDepositSold(par.getFieldBigDecimalValue("DepositSold"));
		
		if (par.hasField("DepositReturned") && par.getFieldBigDecimalValue("DepositReturned") != null)
			docFreeze.setDepositReturned(par.getFieldBigDecimalValue("DepositReturned"));
		
		if (par.hasField("TotalToPay") && par.getFieldBigDecimalValue("TotalToPay") != null)
			docFreeze.setTotalToPay(par.getFieldBigDecimalValue("TotalToPay"));
		
		if (par.hasField("TotalBill") && par.getFieldBigDecimalValue("TotalBill") != null)
			docFreeze.setTotalBill(par.getFieldBigDecimalValue("TotalBill"));
		
		if (par.hasField("TotalPrepaid") && par.getFieldBigDecimalValue("TotalPrepaid") != null)
			docFreeze.setTotalPrepaid(par.getFieldBigDecimalValue("TotalPrepaid"));
		
		if (par.hasField("DiscountRoundupMethod") && par.getFieldIntegerValue("DiscountRoundupMethod") != null)
			docFreeze.setDiscountRoundupMethod(par.getFieldIntegerValue("DiscountRoundupMethod"));
		
		if (par.hasField("CustomerCardCode") && par.getFieldStringValue("CustomerCardCode") != null)
			docFreeze.setCustomerCard(par.getFieldStringValue("CustomerCardCode"));
		
		if (par.hasField("DocCounter") && par.getFieldIntegerValue("DocCounter") != null)
			docFreeze.setDocCounter(par.getFieldIntegerValue("DocCounter"));
		
		if (par.hasField("DocNumber") && par.getFieldStringValue("DocNumber") != null)
			docFreeze.setDocNr(par.getFieldStringValue("DocNumber"));
		
		if (par.hasField("OperatorId") && par.getFieldIdentifierValue("OperatorId") != null) {
			UdrIdentifier operatorId = par.getFieldIdentifierValue("OperatorId");
			// Uses the static locIdFactory, which is initialised to null in this class, so this
			// line needs it to have been assigned before a receipt with an OperatorId is frozen.
			docFreeze.setOperatorId(locIdFactory.getIntFromId(operatorId));
		}
		
		// The header is always stored as a frozen receipt, whatever type the incoming document
		// had.
		docFreeze.setType(TDbLibDocument.documentTypeToInt(DocType.FROZEN_RECEIPT));

		// Operation date, creation and last update each take a separate current time, so they may
		// differ by a few milliseconds.
		docFreeze.setOperationDate(TDateTimeFactory.createDateTime());
		docFreeze.setCreation(TDateTimeFactory.createDateTime());
		docFreeze.setLastUpdate(TDateTimeFactory.createDateTime());
		
		// A frozen header is written as active with printer status 0.
		docFreeze.setIsActive(new Integer(1));
		docFreeze.setPrinterStatus(new Integer(0));

		skippedFields.add("ShiftId");
		skippedFields.add("StoreId");
		skippedFields.add("IsOffline");
		skippedFields.add("TotalDiscount");
		skippedFields.add("PrinterNumber");
		skippedFields.add("PrinterReportNumber");
		skippedFields.add("IsPending");
		skippedFields.add("PendingOwner");
		skippedFields.add("DocumentSource");
		skippedFields.add("ExternalId");
		
		// A positive freezeRcpId means an existing frozen receipt is being rewritten, so Creation
		// is kept out of the write and the stored creation date survives.
		if (freezeRcpId > 0)
			skippedFields.add("Creation"); // podczas aktualizacji nie usuwać oryginalnej daty!
		
		// The listed skipped fields are left out of the write; the returned value is the id
		// produced by the write and is passed back unchanged to the caller.
		int generatedId = docFreeze.write(tableName, dbResource, false, skippedFields.toArray(new String[0]))[1];

		return generatedId;
	}

	/**
	 * Stores the receipt editor state as one description row of type 20 for the given frozen
	 * receipt.
	 */
	private static void freezeEditorInDatabase(UdrStruct par, int freezeRcpId, int freezeId, ISqlDbResource dbResource,
			boolean forLoyaltyClient) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {
		Pos72ReceiptDescription docEditor = new Pos72ReceiptDescription();
		docEditor.setReceiptId(new Integer(freezeRcpId));
		docEditor.setPosId(new Integer(freezeId));
		String locDiscountType = (par.hasField("LocDiscountType") && par.getFieldStringValue("LocDiscountType") != null) 
				? par.getFieldStringValue("LocDiscountType") : "";
		BigDecimal locDiscountValue = (par.hasField("LocDiscountValue") && par.getFieldBigDecimalValue("LocDiscountValue") != null) 
				? par.getFieldBigDecimalValue("LocDiscountValue") : new BigDecimal(0);
		Integer locCurrentPriceLevel = (par.hasField("LocCurrentPriceLevel") && par.getFieldIntegerValue("LocCurrentPriceLevel") != null) 
				? par.getFieldIntegerValue("LocCurrentPriceLevel") : new Integer(0);
		boolean locIsCustomerModified = (par.hasField("LocIsCustomerModified") && par.getFieldBooleanValue("LocIsCustomerModified") != null) 
				? par.getFieldBooleanValue("LocIsCustomerModified") : false; 
		Integer locContainerId = (par.hasField("ContainerId") && par.getFieldIntegerValue("ContainerId") != null) 
				? par.getFieldIntegerValue("ContainerId") : new Integer(-1); 
		// editor state stored as a ';'-separated description
		StringBuffer strBufDesc = new StringBuffer("");
		strBufDesc.append(locDiscountType + ";");
		strBufDesc.append(locDiscountValue.toString() + ";");
		strBufDesc.append(locCurrentPriceLevel.toString() + ";");
		strBufDesc.append(Boolean.toString(locIsCustomerModified) + ";");
		strBufDesc.append(locContainerId.toString());
		docEditor.setDescription(strBufDesc.toString());
		docEditor.setDescType(new Integer(20));

		docEditor.write(dbResource, "", false, "");

	}

	/**
	 * Writes one item row per entry of tabReceiptItems and fills two caller-owned builders:
	 * storeItemId with per-item ids and extra data, comments with gastro comments. Both are
	 * appended to, never cleared, so the caller decides whether they start empty. An empty table
	 * writes nothing and leaves both unchanged.
	 */
	private static void freezeReceiptItems(ISqlDbResource dbResource, String tableName, UdrTable tabReceiptItems,
			int freezeRcpId, int freezeId, StringBuilder storeItemId, StringBuilder comments) throws ESqlDbException, UdrException {

		for (int i = 0; i < tabReceiptItems.getCount(); i++) {
			Pos72ReceiptItem docItemFreeze = new Pos72ReceiptItem();
			docItemFreeze.setReceiptId(new Integer(freezeRcpId));
			docItemFreeze.setPosId(new Integer(freezeId));
			// Fields are copied only when present; a present field with a null value is still
			// passed to its setter.
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("DiscountValue"))
				docItemFreeze.setDiscountValue(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("DiscountValue")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("DiscountType"))
				docItemFreeze.setDiscountType(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("DiscountType"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalDiscount"))
				docItemFreeze.setTotalDiscount(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalDiscount")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalBrutto"))
				docItemFreeze.setTotalBrutto(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalBrutto")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalNetto"))
				docItemFreeze.setTotalNetto(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalNetto")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("ProductId")) {
				UdrIdentifier productId = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldIdentifierValue("ProductId");
				docItemFreeze.setProductId(getIdFactory().getIntFromId(productId));
			}
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("ProductType"))
				docItemFreeze.setProductType(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("ProductType"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Barcode"))
				docItemFreeze.setBarcode(((UdrStruct) tabReceiptItems.getValue(i)).getFieldStringValue("Barcode"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateValue"))
				docItemFreeze.setVatRate(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("VatRateValue")));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Quantity"))
				docItemFreeze.setQuantity(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("Quantity")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("BasePrice"))
				docItemFreeze.setBasePrice(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("BasePrice")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Price"))
				docItemFreeze.setPrice(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i)).getFieldBigDecimalValue("Price")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Storno"))
				docItemFreeze.setIsStorno(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("Storno"));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("PriceMin"))
				docItemFreeze.setPriceMin(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("PriceMin")));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("isReturn"))
				docItemFreeze.setIsReturn(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("isReturn"));

			// Columns named here are left out of the item write; the return value becomes the
			// item's id in storeItemId.
			int tabIdx = docItemFreeze.write(dbResource, tableName, false, "ItemType", "RemainingQuantity", "SellPrice",
					"DiscountedPrice", "CalcType", "ExpireDate", "ExternalId"); 

			// per item: id;[taxFree;][vatRateId;][loyaltyPointsPrice]|
			storeItemId.append(tabIdx + ";");
			
			// Assumes a present VatRateTaxFree holds a value, since toString is called on it
			// directly; the same holds for LoyaltyPointsPrice below.
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateTaxFree"))
				storeItemId.append(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldIntegerValue("VatRateTaxFree").toString() + ";");

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateId")) {
				UdrIdentifier vatRateId = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldIdentifierValue("VatRateId");
				// Also relies on locIdFactory being assigned; the ProductId branch above goes
				// through getIdFactory() instead.
				int vatRateIdInt = locIdFactory.getIntFromId(vatRateId);
				storeItemId.append(new Integer(vatRateIdInt).toString() + ";");
			}
			
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("LoyaltyPointsPrice"))
				storeItemId.append(((UdrStruct) tabReceiptItems.getValue(i)).getFieldBigDecimalValue("LoyaltyPointsPrice").toString());
						
			storeItemId.append("|");

			UdrTable gastroComments;
			// Items without GastroComments add nothing here, so entries in comments line up with
			// items only when every item carries the field. Comments within one item are joined by
			// ";" with no trailing separator, and each item's group ends with "|"; an empty
			// comment table still writes a lone "|".
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("GastroComments")) {
				gastroComments = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldTableValue("GastroComments");
				String[] tabOfComments = new String[gastroComments.getCount()];
				for (int itemIndex = 0; itemIndex < tabOfComments.length; itemIndex++) {
					comments.append((String) gastroComments.getValue(itemIndex));
					if (itemIndex < tabOfComments.length - 1)
						comments.append(";");
				}
				comments.append("|");

			}
		}
	}

	private static void freezeReceiptInDatabase(UdrStruct receipt, String docType,	int receiptId, int posId, 
			ISqlDbResource resource, boolean release) throws ESqlDbException, SqlDbNoneTransactionException, UdrException{
		Pos72ReceiptItem pos72ReceiptItem = null;
		UdrIdentifier docId = null;
		Pos72ReceiptCoupon pos72ReceiptCoupon = null;
		UdrTable table = null;
		Pos72ReceiptBill pos72ReceiptBill = null;
		// One description object is reused for every description row; each block sets description
		// and type again before writing, so each write must keep that pair together.
		Pos72ReceiptDescription pos72ReceiptDescription1 = new Pos72ReceiptDescription();
		StringBuilder deletedItemsBuilder = null;
		StringBuilder itemsBuilder = null;
		
		pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
		pos72ReceiptDescription1.setPosId(new Integer(posId));
		
		// Pos72ReceiptDescriptions - TargetAirport, AirlineCode, AirlineCustomerStatus, FlightNumber
		if(receipt.hasField("TargetAirport") && receipt.getFieldStringValue("TargetAirport") != null){
			String AirlineCode = "";
			String AirlineCustomerStatus = "";
			String FlightNumber = "";
			String TargetAirport = "";
			String BoardingCardNumber = "";
			String kodowanyBilet = "";
			
			if(receipt.hasField("AirlineCode") && receipt.getFieldStringValue("AirlineCode") != null) AirlineCode = receipt.getFieldStringValue("AirlineCode");
			if(receipt.hasField("AirlineCustomerStatus") && receipt.getFieldIntegerValue("AirlineCustomerStatus") != null) AirlineCustomerStatus = receipt.getFieldIntegerValue("AirlineCustomerStatus").toString();

			if(receipt.hasField("FlightNumber") && receipt.getFieldStringValue("FlightNumber") != null) FlightNumber = receipt.getFieldStringValue("FlightNumber");
			if(receipt.hasField("TargetAirport") && receipt.getFieldStringValue("TargetAirport") != null) TargetAirport = receipt.getFieldStringValue("TargetAirport");
			if(receipt.hasField("BoardingCardNumber") && receipt.getFieldStringValue("BoardingCardNumber") != null) BoardingCardNumber = receipt.getFieldStringValue("BoardingCardNumber");
				
			// The ticket text is built only when TargetAirport is present; missing airline fields
			// become empty strings and the fifth part is always empty.
			kodowanyBilet = TDbLibAirport.zakodujBiletLotniczy(AirlineCode, FlightNumber, TargetAirport, AirlineCustomerStatus, "", BoardingCardNumber);
				
			pos72ReceiptDescription1.setDescType(new Integer(16));
			pos72ReceiptDescription1.setDescription(kodowanyBilet);
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarType") && receipt.getFieldStringValue("CarType") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarType"));
			pos72ReceiptDescription1.setDescType(new Integer(7));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("PetrolComment") && receipt.getFieldStringValue("PetrolComment") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("PetrolComment"));
			pos72ReceiptDescription1.setDescType(new Integer(6));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("Mileage") && receipt.getFieldStringValue("Mileage") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("Mileage"));
			pos72ReceiptDescription1.setDescType(new Integer(5));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarDriverName") && receipt.getFieldStringValue("CarDriverName") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarDriverName"));
			pos72ReceiptDescription1.setDescType(new Integer(4));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarLicensePlate") && receipt.getFieldStringValue("CarLicensePlate") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarLicensePlate"));
			pos72ReceiptDescription1.setDescType(new Integer(3));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("KitchenOrderNumber") && receipt.getFieldStringValue("KitchenOrderNumber") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("KitchenOrderNumber"));
			pos72ReceiptDescription1.setDescType(new Integer(11));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		// Numer stolika
		if(receipt.hasField("GastroTableNumber") && receipt.getFieldIntegerValue("GastroTableNumber") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldIntegerValue("GastroTableNumber").toString());
			pos72ReceiptDescription1.setDescType(new Integer(19));
			pos72ReceiptDescription1.write(resource, "", false, "");
		}
		// Opis
		if(receipt.hasField("Description") && receipt.getFieldStringValue("Description") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("Description"));
			pos72ReceiptDescription1.setDescType(new Integer(10));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}		
		// Komentarz do receipt
		if(receipt.hasField("KitchenComment") && receipt.getFieldStringValue("KitchenComment") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("KitchenComment"));
			pos72ReceiptDescription1.setDescType(new Integer(18));
			pos72ReceiptDescription1.write(resource, "", false, "");
		}		
		// Odpowiedzi na pytania w momencie zamykania receipt - AnswersOnFinish
		if(receipt.hasField("AnswersOnFinish") && receipt.getFieldStringValue("AnswersOnFinish") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("AnswersOnFinish"));
			pos72ReceiptDescription1.setDescType(new Integer(17));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		
		// Grupy ItemGroups: grupy oddzielone "+", elementy grupy oddzielone ","
		StringBuilder strBuilder = new StringBuilder("");
		if(receipt.hasField("ItemGroups")){
			table = receipt.getFieldTableValue("ItemGroups");
			
			for(int i=0;i<table.getCount();i++){
				UdrTable tab1 = null;
				try{
					tab1 = (UdrTable)table.getValue(i); 
					for(int j=0;j<tab1.getCount();j++){
						strBuilder.append(((Integer) tab1.getValue(j)).toString() +",");
					}
					// When an earlier group ended in "+" and this group is empty, the last
					// character is not a comma and stays; when the very first group is empty,
					// charAt(-1) throws and the catch below skips the group.
					if(strBuilder.charAt(strBuilder.length()-1) == ',') strBuilder.deleteCharAt(strBuilder.length()-1);
					if(tab1.getCount() > 0) strBuilder.append("+");
				}catch(IndexOutOfBoundsException ex){
				
				}
			}
			if(strBuilder.length() > 0 && strBuilder.charAt(strBuilder.length() - 1) == '+') strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
		// Mapa ItemGroupMap: pary klucz,wartosc po znaku "|"
		if(receipt.hasField("ItemGroupMap")){
			// The "|" marker is appended even when ItemGroups was absent, so the map part can be
			// told apart from the group part: a map alone gives "|5,7".
			strBuilder.append("|");
			table = receipt.getFieldTableValue("ItemGroupMap");
			
			for(int i=0;i<table.getCount();i++){
				Integer key = ((UdrStruct)table.getValue(i)).getFieldIntegerValue("Key");
				Integer value = ((UdrStruct)table.getValue(i)).getFieldIntegerValue("Value");
				strBuilder.append(key+","+value+"+");
			}
			// Only the trailing "+" is trimmed; an empty map leaves just "|", which is still
			// non-blank and is written.
			if(strBuilder.length() > 0 && strBuilder.charAt(strBuilder.length() - 1) == '+') strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
	
		String wynik =  strBuilder.toString();
						
		// Written only when the combined text is non-blank, so a receipt without groups or map
		// gets no type 21 row.
		if(wynik != null && wynik.trim().length() > 0){
			pos72ReceiptDescription1.setDescription(strBuilder.toString());
			pos72ReceiptDescription1.setDescType(new Integer(21));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		// Nagłówek: operator;data ważności karty klienta;numer systemowy;id dokumentu;data i czas
		StringBuilder pos72ReceiptDescriptionHeadTxt = new StringBuilder("");
		String CustomerCardValidDate = "null";
		String KodKuponu = "null";
		String OperatorId = "null";
		String DocIds = "0";
		String DateTime = "0";
		
		if(receipt.hasField("ExtOperatorId") && receipt.getFieldIdentifierValue("ExtOperatorId") != null) OperatorId = Integer.toString(UdrFactory.getKeyIdAsInt(receipt.getFieldIdentifierValue("ExtOperatorId")));
		// Dates are stored as epoch milliseconds in text form.
		if(receipt.hasField("CustomerCardValidDate") && receipt.getFieldDateValue("CustomerCardValidDate") != null) CustomerCardValidDate = Long.toString(receipt.getFieldDateValue("CustomerCardValidDate").getTime());
		if(receipt.hasField("SystemNumber") && receipt.getFieldStringValue("SystemNumber") != null) KodKuponu = receipt.getFieldStringValue("SystemNumber");
		if(receipt.hasField("DocId") && receipt.getFieldIdentifierValue("DocId") != null && !receipt.getFieldIdentifierValue("DocId").isNull()){
			docId = receipt.getFieldIdentifierValue("DocId");
			// Only the second element of the split identifier is stored in the header; a DocId
			// whose split yields fewer than two elements throws.
			int[] intTab = locIdFactory.getIntTabFromId(docId);
			
			int docNumeric = intTab[1];
			DocIds = new Integer(docNumeric).toString();
		}
		if(receipt.hasField("DateTime") && receipt.getFieldDateValue("DateTime") != null) DateTime = new Long(receipt.getFieldDateValue("DateTime").getTime()).toString();
		
		pos72ReceiptDescriptionHeadTxt.append(OperatorId + ";");
		pos72ReceiptDescriptionHeadTxt.append(CustomerCardValidDate + ";");
		pos72ReceiptDescriptionHeadTxt.append(KodKuponu + ";");
		pos72ReceiptDescriptionHeadTxt.append(DocIds + ";");
		pos72ReceiptDescriptionHeadTxt.append(DateTime);
	
		pos72ReceiptDescription1.setDescription(pos72ReceiptDescriptionHeadTxt.toString());
		pos72ReceiptDescription1.setDescType(new Integer(22));
		pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		
		// Zapisz wszystkie kupony
		pos72ReceiptCoupon = new Pos72ReceiptCoupon(receipt);
		pos72ReceiptCoupon.setReceiptId(new Integer(receiptId));
		pos72ReceiptCoupon.setPosId(new Integer(posId));
		
		// Entries of AdditionalLoyaltyCoupon must be Strings, otherwise the cast throws
		// ClassCastException, which neither caller's catch handles, so it escapes without a
		// rollback.
		if(receipt.hasField("AdditionalLoyaltyCoupon")) {
			 table = receipt.getFieldTableValue("AdditionalLoyaltyCoupon");
			 String txt = "";
			 for(int y=0;y<table.getCount();y++){
				 pos72ReceiptCoupon.setCouponNumber((String) table.getValue(y));
				 pos72ReceiptCoupon.setCouponType(new Integer(0));
				 pos72ReceiptCoupon.write(resource, "", false, "");
			 }
		 }
		
		// Zapisz BillInfo
		if(receipt.hasField("BillInfo")){
			 table = receipt.getFieldTableValue("BillInfo");
			 for(int y=0;y<table.getCount();y++){
				 // A new bill object is created for every row, so values from one row never leak
				 // into the next.
				 pos72ReceiptBill = new Pos72ReceiptBill();
				 pos72ReceiptBill.setReceiptId(new Integer(receiptId));
				 pos72ReceiptBill.setPosId(new Integer(posId));
				 pos72ReceiptBill.setValue(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Value"));
				 pos72ReceiptBill.setInterest(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Interest"));
				 pos72ReceiptBill.setFee(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Fee"));
				 pos72ReceiptBill.setReason(((UdrStruct)table.getValue(y)).getFieldStringValue("Reason"));
				 pos72ReceiptBill.setIssuer(((UdrStruct)table.getValue(y)).getFieldStringValue("Issuer"));
				 pos72ReceiptBill.setBarcode(((UdrStruct)table.getValue(y)).getFieldStringValue("Barcode"));
				 pos72ReceiptBill.write(resource, "", false, "");
			 }
		}
		
		// Pos72Receipt items
		pos72ReceiptItem = new Pos72ReceiptItem();
		pos72ReceiptItem.setReceiptId(new Integer(receiptId));
		pos72ReceiptItem.setPosId(new Integer(posId));
		// Existing item rows for this receipt and POS are removed before the items are written
		// again, so freezing the same receipt twice does not duplicate items.
		pos72ReceiptItem.deleteItems(resource, false);
		
		itemsBuilder = new StringBuilder("");
		deletedItemsBuilder = new StringBuilder(""); 
		
		UdrTable DocItems = null;	
		UdrTable DeletedDocItems = null;
		
		if(receipt.hasField("DocItems")) DocItems = receipt.getFieldTableValue("DocItems");
		if(receipt.hasField("DeletedDocItems")) DeletedDocItems = receipt.getFieldTableValue("DeletedDocItems");
		// A receipt with neither DocItems nor DeletedDocItems is rejected, but only after all
		// descriptions, coupons and bills have been written; callers that activate a transaction
		// roll those rows back through the UdrException path.
		if(DocItems == null && DeletedDocItems == null) throw new UdrException("Nie można zamrażać pustego rachunku");
		
		if(DocItems != null) TDbLibDocument.freezeReceiptItems(resource, docType, DocItems, receiptId, posId, itemsBuilder, deletedItemsBuilder);
		if(DeletedDocItems != null) TDbLibDocument.freezeReceiptItems(resource, docType, DeletedDocItems, receiptId, posId, itemsBuilder, deletedItemsBuilder);
		
		// The last character is always the trailing separator left by freezeReceiptItems, so one
		// character is dropped here; the deleted-items text at 242 keeps its trailing separator as
		// written.
		if(itemsBuilder.length() > 0){
			itemsBuilder.deleteCharAt(itemsBuilder.length() - 1);
			
			pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
			pos72ReceiptDescription1.setPosId(new Integer(posId));
			pos72ReceiptDescription1.setDescType(new Integer(23));
			pos72ReceiptDescription1.setDescription(itemsBuilder.toString());
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(deletedItemsBuilder.length() > 0){
			pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
			pos72ReceiptDescription1.setPosId(new Integer(posId));
			pos72ReceiptDescription1.setDescType(new Integer(26));
			pos72ReceiptDescription1.setDescription(deletedItemsBuilder.toString());
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
	}
	
	/**
	 * Returns 0 when no frozen editor has this container id; callers pass that 0 on as the receipt
	 * id.
	 */
	private static int obtainReceiptIdFromContainerId(ISqlDbResource resource, int containerId) throws ESqlDbException, SqlDbNoneTransactionException{
		List<UdrStruct> lst = TDbLibDocument.getFrozenReceiptEditorsFromDatabase(resource, false);
		try {
			for(UdrStruct recEditorStr : lst){
				UdrStruct editor = recEditorStr.getFieldStructValue("Editor");
				// Throws NullPointerException when an editor has no ContainerId value.
				if(editor.getFieldIntegerValue("ContainerId").intValue() != containerId) continue;
					
				UdrStruct receiptStr = recEditorStr.getFieldStructValue("Receipt");
				return receiptStr.getFieldIntegerValue("ReceiptId");
					
			}
		} catch (UdrException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		return 0;
	}
	
	/**
	 * Writes the receipt header, then the receipt details and the editor under the receipt id the
	 * header step returns. Nothing is written unless the editor struct carries both Editor and
	 * Receipt. Transaction control applies only when activateTransaction is set; with release set,
	 * the resource is released on every exit path.
	 */
	public static void freezeReceiptEditorInDatabase( 
			String docType,
			UdrIdentifier extDocId, 
			UdrStruct receiptEditor, 
			ISqlDbResource resource, 
			boolean activateTransaction, 
			boolean release) throws ESqlDbException, SqlDbNoneTransactionException{
		try {
			if(activateTransaction) TDbLibDocument.locStartTransaction(resource);
				
			int posId = locIdFactory.getIntFromId(extDocId);
			if(receiptEditor.hasField("Editor") &&
			   receiptEditor.hasField("Receipt")){
				UdrStruct receiptstr = receiptEditor.getFieldStructValue("Receipt");
				UdrStruct editorStr = receiptEditor.getFieldStructValue("Editor");
				
				// The container id is resolved to an existing frozen receipt id, or 0 if there is
				// none, before the header is written.
				int receiptId = freezeReceiptHeaderInDatabase(docType, receiptstr, posId, 
						obtainReceiptIdFromContainerId(resource, editorStr.getFieldIntegerValue("ContainerId")), resource, release);
				TDbLibDocument.freezeReceiptInDatabase(receiptstr, docType, receiptId, posId,
						resource, release);
				TDbLibDocument.freezeEditorInDatabase(editorStr, receiptId, posId, 
						resource, release);
			}
			
			if(activateTransaction) TDbLibDocument.locCommitTransaction(resource);
		} catch (UdrException e) {
			// Only UdrException and ESqlDbException trigger a rollback; any other runtime
			// exception skips the rollback but still reaches the release in finally.
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
		} finally{
			if(release) resource.release();
		}
	}
	
	/**
	 * Rebuilds each frozen receipt with its editor state. Editor state comes from the description
	 * of type 20, stored as "discountType;discountValue;priceLevel;customerModified;containerId".
	 * Example: "P;150;2;true;4".
	 */
	public static List<UdrStruct> getFrozenReceiptEditorsFromDatabase(ISqlDbResource resource, boolean release) throws ESqlDbException, SqlDbNoneTransactionException{
		try{
			List<UdrStruct> zwrot = new ArrayList<UdrStruct>();
			TBasicUdrStruct receiptEditor = null;
			TBasicUdrStruct receipt = null;
			TBasicUdrStruct editor = null;
			Pos72Receipt pos72Receipt = new Pos72Receipt();
			pos72Receipt.readFrozen(resource, false);
			
			while(pos72Receipt.next()){
				receiptEditor = new TBasicUdrStruct();
				
				int receiptId = pos72Receipt.getReceiptId();
				int posNr = pos72Receipt.getPosId();
				
				receipt = (TBasicUdrStruct) getFrozenReceiptFromDatabase(resource, receiptId, posNr, false);
				
				// A customer id of 0 stands for no customer and becomes a null identifier.
				if(pos72Receipt.getCustomerId().intValue() == 0){
					receipt.addIdentifierValue("CustomerId", locIdFactory.createNullIdentifier());
				}else{
					receipt.addIdentifierValue("CustomerId", locIdFactory.createFromInt(pos72Receipt.getCustomerId()));
				}
				
				receipt.addStringValue("PostalCode", pos72Receipt.getPostalCode());
				receipt.addBigDecimalValue("ValueDiscount", pos72Receipt.getValueDiscount().asBigDecimal());
				receipt.addBigDecimalValue("TotalBrutto", pos72Receipt.getTotalBrutto().asBigDecimal());
				receipt.addBigDecimalValue("TotalNetto", pos72Receipt.getTotalNetto().asBigDecimal());
				
				receipt.addBigDecimalValue("DepositSold", pos72Receipt.getDepositSold().asBigDecimal());
				receipt.addBigDecimalValue("DepositReturned", pos72Receipt.getDepositReturned().asBigDecimal());
				receipt.addBigDecimalValue("TotalToPay", pos72Receipt.getTotalToPay().asBigDecimal());
				receipt.addBigDecimalValue("TotalBill", pos72Receipt.getTotalBill().asBigDecimal());
				receipt.addBigDecimalValue("TotalPrepaid", pos72Receipt.getTotalPrepaid().asBigDecimal());
				receipt.addIntegerValue("DiscountRoundupMethod", pos72Receipt.getDiscountRoundupMethod());
				receipt.addStringValue("CustomerCardCode", pos72Receipt.getCustomerCard());
				receipt.addIdentifierValue("OperatorId", locIdFactory.createFromInt(pos72Receipt.getOperatorId()));
				
				receipt.addStringValue("DocNumber", pos72Receipt.getDocNr());
				receipt.addIntegerValue("DocCounter", pos72Receipt.getDocCounter());
				
				receipt.addIntegerValue("ReceiptId", pos72Receipt.getReceiptId());
				 
				editor = new TBasicUdrStruct();
				
				Pos72ReceiptDescription pos72EditorDescription = new Pos72ReceiptDescription();
				pos72EditorDescription.setReceiptId(receiptId);
				pos72EditorDescription.setPosId(posNr);
				pos72EditorDescription.setDescType(new Integer(20));
				pos72EditorDescription.read(resource, false);
				String str = pos72EditorDescription.getDescription();
						
				String [] tmpTabStr = null;
				// A missing type 20 row, or one with fewer than five fields, throws here; any
				// failure aborts the whole list, not just the one receipt.
				tmpTabStr  = str.split("[;]");
				
				editor.addStringValue("LocDiscountType", tmpTabStr[0]);
				// The discount value is parsed as a whole number, so "1.5" throws
				// NumberFormatException.
				editor.addBigDecimalValue("LocDiscountValue", new BigDecimal(Long.parseLong(tmpTabStr[1])));
				editor.addIntegerValue("LocCurrentPriceLevel", new Integer(Integer.parseInt(tmpTabStr[2])));
				// Any text other than "true", in any letter case, counts as false.
				if(tmpTabStr[3].equalsIgnoreCase("true")){
					editor.addBooleanValue("LocIsCustomerModified", new Boolean(true));
				}else{
					editor.addBooleanValue("LocIsCustomerModified", new Boolean(false));
				}
				editor.addIntegerValue("ContainerId", new Integer(Integer.parseInt(tmpTabStr[4])));
				
				receiptEditor.addStructValue("Receipt", receipt);
				receiptEditor.addStructValue("Editor", editor);
				
				zwrot.add(receiptEditor);
			}
			return zwrot;
		} catch (UdrException ex){
			throw new ESqlDbException(ex.getMessage(), ex); 
		} catch (ESqlDbException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally{
    		if (release) resource.release();
		}
	}
	
	/**
	 * With deleteFully set, the child rows are removed before the receipt row itself; otherwise
	 * the receipt row is only deactivated and its child rows are kept.
	 */
	public static void deleteFrozenReceiptEditorFromDatabase(
			ISqlDbResource resource, 
			int containerId, 
			UdrIdentifier extDocId,
			boolean deleteFully, 
			boolean activateTransaction, 
			boolean release) throws ESqlDbException, SqlDbNoneTransactionException {
		try{
			if(activateTransaction) TDbLibDocument.locStartTransaction(resource);
			
			// When the container id is unknown, receipt id 0 is used and the deletes match only
			// rows whose ReceiptId is 0.
			int receiptId = obtainReceiptIdFromContainerId(resource, containerId);
			int posId = locIdFactory.getIntFromId(extDocId);
			if(deleteFully){
				Pos72ReceiptItem pos72ReceiptItem = new Pos72ReceiptItem();
				pos72ReceiptItem.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptDescription pos72ReceiptDescription = new Pos72ReceiptDescription();
				pos72ReceiptDescription.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptBill pos72ReceiptBill = new Pos72ReceiptBill();
				pos72ReceiptBill.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptCoupon pos72ReceiptCoupon = new Pos72ReceiptCoupon();
				pos72ReceiptCoupon.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72Receipt pos72Receipt = new Pos72Receipt();
				pos72Receipt.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
			}else{
				Pos72Receipt pos72Receipt = new Pos72Receipt();
				pos72Receipt.setReceiptId(receiptId);
				pos72Receipt.setPosId(posId);
				pos72Receipt.deactivate(resource, false);
			}
			
			if(activateTransaction) TDbLibDocument.locCommitTransaction(resource);
		}catch(UdrException ex){
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(ex.getMessage(), ex); 
		} catch (ESqlDbException ex) {
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally{
    		if (release) resource.release();
		}
	}
		
		/**
		 * Konwertuje dane z Pos72ReceiptItem na UDRStrukturę
		 */
		static private UdrStruct getFrozenReceiptItems(Pos72ReceiptItem item, ISqlDbResource resource, int fiscalizatorId, int fiscalPosID, Map<Integer, String> mapaItemInfo, String komentarzeDoPozycji) throws ESqlDbException, UdrException{
			// One flat structure per receipt line. Optional fields (VAT extras, gastro comments)
			// are added only when their source data exists.
			TBasicUdrStruct itemUDR = new TBasicUdrStruct();
			IUdrIdFactory idFty = TUdrIdFactory.createIdFactory();
			
			itemUDR.addBigDecimalValue("DiscountValue", item.getDiscountValue().asBigDecimal());
			itemUDR.addIntegerValue("DiscountType",    item.getDiscountType());
			itemUDR.addBigDecimalValue("TotalDiscount", item.getTotalDiscount().asBigDecimal());
			itemUDR.addBigDecimalValue("TotalBrutto", item.getTotalBrutto().asBigDecimal());
			itemUDR.addBigDecimalValue("TotalNetto", item.getTotalNetto().asBigDecimal());
			itemUDR.addIdentifierValue("ProductId", idFty.createFromInt(item.getProductId()));
			itemUDR.addIntegerValue("ProductType", item.getProductType());
			itemUDR.addStringValue("Barcode", item.getBarcode());
			itemUDR.addBigDecimalValue("VatRateValue", item.getVatRate().asBigDecimal());
			itemUDR.addBigDecimalValue("Quantity", item.getQuantity().asBigDecimal());
			itemUDR.addBigDecimalValue("BasePrice", item.getBasePrice().asBigDecimal());
			itemUDR.addBigDecimalValue("Price", item.getPrice().asBigDecimal());
			itemUDR.addIntegerValue("Storno", item.getIsStorno());
			itemUDR.addBigDecimalValue("PriceMin", item.getPriceMin().asBigDecimal());
			itemUDR.addIntegerValue("isReturn",  item.getIsReturn());
			
			// The map value is the part after the item id in the type 23 description, e.g.
			// "1;3;2.50". That gives VatRateTaxFree 1, VatRateId 3 and LoyaltyPointsPrice 2.50. An
			// item with no entry gets none of these three fields.
			String wartosc =  mapaItemInfo.get(item.getReceiptItemId());
			if (wartosc != null){
				String[] wartosci = wartosc.split("[;]");
				Integer mapaItem_VatRateTaxFree = new Integer(Integer.parseInt(wartosci[0]));
				UdrIdentifier mapaItem_VatRateId = locIdFactory.createFromInt(Integer.parseInt(wartosci[1]));
				BigDecimal loyaltyPointsPrice = new BigDecimal(wartosci[2]);
				itemUDR.addIntegerValue("VatRateTaxFree", mapaItem_VatRateTaxFree);
				itemUDR.addIdentifierValue("VatRateId", mapaItem_VatRateId);
				itemUDR.addBigDecimalValue("LoyaltyPointsPrice", loyaltyPointsPrice);
			}
			
			
			/**
			 * Przerobka kominetarzy GASTRO na wprowadzane od obslugi do pozycji dokumentu
			 * przechowywane w ReceiptDESCRIPTION
			 */
			if (komentarzeDoPozycji != null) {
				// String.split drops trailing empty strings, so "a;b;;" yields two comments.
				String[] komentarze = komentarzeDoPozycji.split("[;]");
			
				if (komentarze != null && komentarze.length > 0){
					TBaseUdrTable komentarzeTab = new TBaseUdrTable( UdrStruct.FieldType.STRING);
					for (int i = 0; i < komentarze.length; i++){
						// A comment that cannot be added is printed and skipped. The other
						// comments on the line are still kept.
						try {
							komentarzeTab.addElement(komentarze[i]);
						} catch (UdrException e) {
							e.printStackTrace();
						}
					}
					itemUDR.addTableValue("GastroComments", komentarzeTab);
				}
			}
			
			
			return itemUDR;
		}

		/**
		 * Reads every description type, the coupons, the bills and the lines of one receipt into
		 * one structure. Any failure is rethrown as ESqlDbException. When releaseResource is true,
		 * the resource is released on both success and failure.
		 */
		static public UdrStruct getFrozenReceiptFromDatabase(ISqlDbResource resource, int idPosId, int fiscalPosId, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
			try {
				TBasicUdrStruct payInfo = new TBasicUdrStruct();
				Pos72ReceiptDescription receiptDescription = new Pos72ReceiptDescription();
				String description;
				
				receiptDescription.setReceiptId(new Integer(idPosId));
				receiptDescription.setPosId(new Integer(fiscalPosId));
				receiptDescription.setDescType(16);
				// The same description object is reused for every type. The type is changed before
				// each read, and each read replaces the previous description.
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				
				// Type 16 holds the airline ticket. Only decoded positions 0, 1, 2, 3 and 5 are
				// used. Position 3 must be integer text.
				if(description!=null&&description.trim().length()>0)
				{
					String[] biletLotniczy = TDbLibAirport.odkodujBiletLotniczy(description);
					
					payInfo.addStringValue("AirlineCode", biletLotniczy[0]);
					payInfo.addIntegerValue("AirlineCustomerStatus", Integer.parseInt(biletLotniczy[3]));				
					payInfo.addStringValue("FlightNumber", biletLotniczy[1]);
					payInfo.addStringValue("BoardingCardNumber", biletLotniczy[5]);
					payInfo.addStringValue("TargetAirport", biletLotniczy[2]);
				}
				
				receiptDescription.setDescType(7);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				// Unlike the kitchen order number below, these fields are added even when the text
				// is empty. Only a null description omits them.
				if (description != null){
					payInfo.addStringValue("CarType", description);
				}
				
				receiptDescription.setDescType(6);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("PetrolComment", description);
				}

				receiptDescription.setDescType(5);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("Mileage", description);
				}

				receiptDescription.setDescType(4);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("CarDriverName", description);
				}
				
				receiptDescription.setDescType(3);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("CarLicensePlate", description);
				}
				
				//GASTRO
				//NR zamowienia do kuchni
				receiptDescription.setDescType(11);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null && description.trim().length() > 0){
					payInfo.addStringValue("KitchenOrderNumber", description);
				}
				//numer stolika
				receiptDescription.setDescType(19);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				// The table number must be plain integer text. Anything else throws
				// NumberFormatException, which the catch below rethrows as ESqlDbException.
				if (description != null && description.length() > 0){
					payInfo.addIntegerValue("GastroTableNumber", new Integer(Integer.parseInt(description)));
				}
				
				receiptDescription.setDescType(10);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("Description", description);
				}
				
				receiptDescription.setDescType(18);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("KitchenComment", description);
				}
				
				receiptDescription.setDescType(17);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("AnswersOnFinish", description);
				}
				
				//ItemsGroup
				receiptDescription.setDescType(21);
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				if (description != null && description.trim().length() > 0){
					// Format is "groups|map". Groups are separated by '+' and members of a group
					// by ','. For example, "1,2+3|..." gives two groups, [1,2] and [3].
					String [] grupyUslugIMapaGrupUslug = description.split("[|]");
					String grupyUslug = grupyUslugIMapaGrupUslug[0];
					String mapaGrupUslug = grupyUslugIMapaGrupUslug[1];
					
					if (grupyUslug != null && grupyUslug.trim().length() > 0){
						String [] grupy;
						grupy = grupyUslug.split("[+]");
						TBaseUdrTable grupyUslugTab = new  TBaseUdrTable( UdrStruct.FieldType.TABLE);
						for (int i = 0; i < grupy.length; i++){
							TBaseUdrTable grupaUslugi = new TBaseUdrTable (UdrStruct.FieldType.INTEGER);
							String [] grupaDescrypt = grupy[i].split("[,]");
							int [] grupaDes = new int[grupaDescrypt.length];
							// All members are parsed before any is added, so a non-numeric member
							// fails the whole receipt rather than leaving a partial group.
							for (int j = 0; j < grupaDes.length; j++){
								grupaDes[j] =  Integer.parseInt(grupaDescrypt[j]);
							}
							
							for (int j = 0; j < grupaDes.length; j++){
								grupaUslugi.addElement(new Integer(grupaDes[j]));
							}
							
							grupyUslugTab.addElement(grupaUslugi);
						}
						payInfo.addTableValue("ItemGroups",grupyUslugTab);
					}
					
					if (mapaGrupUslug != null && mapaGrupUslug.trim().length() > 0){
						String [] mapaGrup;
						mapaGrup = mapaGrupUslug.split("[+]");
						TBaseUdrTable mapaGrupUslugTab = new  TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						for (int i = 0; i < mapaGrup.length; i++){
							String [] mapa = mapaGrup[i].split("[,]");
							// tablica nie jest wypelniana, Key i Value pozostaja puste
							Integer [] klucz_war = new  Integer[mapa.length];
							
							TBasicUdrStruct mapaItem = new TBasicUdrStruct(); 
							mapaItem.addIntegerValue("Key", klucz_war[0]);
							mapaItem.addIntegerValue("Value", klucz_war[1]);
							mapaGrupUslugTab.addElement(mapaItem);
						}
						payInfo.addTableValue("ItemGroupMap",mapaGrupUslugTab);
					}
				}
				
				//DocExtInfo - informacja o operatorze FV, data do kiedy jest ważna karta klienta oraz systemowy nr paragonu
				receiptDescription.setDescType(22);
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				if (description != null){
					// Type 22 is five ';'-separated fields: operator id, card validity in epoch
					// milliseconds, system number, document number and date-time in epoch
					// milliseconds. The literal text "null" in the first three means the field is
					// absent and it is not added.
					String [] operatorINrSys = description.split("[;]");
					UdrIdentifier udrExtOperatorId = null;
					if (!operatorINrSys[0].equalsIgnoreCase("null"))
						udrExtOperatorId = locIdFactory.createFromInt(Integer.parseInt(operatorINrSys[0]));
					
					Date udrCustomerCardvValidDate = null;
					if (!operatorINrSys[1].equalsIgnoreCase("null"))
						udrCustomerCardvValidDate = new Date(Long.parseLong(operatorINrSys[1]));
					
					String udrSystemNumber = null;
					if (!operatorINrSys[2].equalsIgnoreCase("null"))
						udrSystemNumber = operatorINrSys[2];
					
					UdrIdentifier udrDocId = null;
					// Document number 0 gives a null identifier. Otherwise the id is the pair
					// (fiscalPosId, number), e.g. POS 4 and number 117 give {4,117}.
					if (Integer.parseInt(operatorINrSys[3]) == 0 )
						udrDocId = locIdFactory.createNullIdentifier();
					else{
						int [] docId = new int[2];
						docId[0] = fiscalPosId;
						docId[1] = Integer.parseInt(operatorINrSys[3]);
						udrDocId = locIdFactory.createFromIntTab(docId);
						
						
					}
					
					// The date-time field has no "null" handling and must always be a number.
					// DocId and DateTime are always added when type 22 exists.
					Date udrDateTime = new Date(Long.parseLong(operatorINrSys[4]));
					if (udrExtOperatorId != null)
						payInfo.addIdentifierValue("ExtOperatorId" , udrExtOperatorId);
					if (udrCustomerCardvValidDate != null)
						payInfo.addDateValue("CustomerCardValidDate",  udrCustomerCardvValidDate);
					if (udrSystemNumber != null)
						payInfo.addStringValue("SystemNumber", udrSystemNumber);
					
					payInfo.addIdentifierValue("DocId", udrDocId);
					payInfo.addDateValue("DateTime", udrDateTime);
				}
				
				
				//AdditionalLoyaltyCoupon
				Pos72ReceiptCoupon receiptCoupon = new Pos72ReceiptCoupon();
				receiptCoupon.setReceiptId(new Integer(idPosId));
				receiptCoupon.setPosId(new Integer(fiscalPosId));
				receiptCoupon.read(resource, false);
				TBaseUdrTable couponTab = new TBaseUdrTable( UdrStruct.FieldType.STRING);
				// The coupon table is added only if at least one coupon was read. BillInfo below
				// is always added, even when empty.
				boolean flaga = false;
				while (receiptCoupon.next()){
					couponTab.addElement(receiptCoupon.getCouponNumber());
					flaga = true;
				}
				if (flaga){
					payInfo.addTableValue("AdditionalLoyaltyCoupon", couponTab);
				}
				
				//BilletInfo
				Pos72ReceiptBill receiptBill = new Pos72ReceiptBill();
				receiptBill.setReceiptId(new Integer(idPosId));
				receiptBill.setPosId(new Integer(fiscalPosId));
				receiptBill.read(resource, false);
				TBaseUdrTable billTab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				while (receiptBill.next()){
					TBasicUdrStruct billStruct = new TBasicUdrStruct();
					billStruct.addBigDecimalValue("Value",receiptBill.getValue().asBigDecimal());
					billStruct.addBigDecimalValue("Interest", receiptBill.getInterest().asBigDecimal());
					billStruct.addBigDecimalValue("Fee", receiptBill.getFee().asBigDecimal());
					// Each bill text field is copied into a new String before being stored.
					billStruct.addStringValue("Reason",  new String(receiptBill.getReason()));
					billStruct.addStringValue("Issuer",  new String(receiptBill.getIssuer()));
					billStruct.addStringValue("Barcode",  new String(receiptBill.getBarcode()));
					
					billTab.addElement(billStruct);
				}
				payInfo.addTableValue("BillInfo", billTab);
				
				Pos72ReceiptItem receiptItem = new  Pos72ReceiptItem ();
				
				receiptItem.setReceiptId(new Integer( idPosId ));
				receiptItem.setPosId(new Integer( fiscalPosId));
				
				
				receiptItem.read(resource, false);
				TBaseUdrTable docItemsTab = new  TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				TBaseUdrTable docDeletedItemsTab = new  TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				
				// dodatkowe dane pozycji: "id;reszta" oddzielone znakiem '|'
				receiptDescription.setDescType(new Integer(23));
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				Map<Integer, String> mapaItemInfo = new HashMap<Integer, String>();
				String[] mapaItem = description.split("[|]");
				
				// Each '|' entry must contain a ';'. The text before the first ';' is the receipt
				// item id and the rest is stored under that id. For example, "12;1;3;2.50" maps 12
				// to "1;3;2.50". A repeated id keeps the last entry.
				for (int i = 0 ; i < mapaItem.length; i++){
					String receiptItemID_S = mapaItem[i].substring(0,mapaItem[i].indexOf(";"));
					Integer receiptItemID_I = new Integer(Integer.parseInt(receiptItemID_S));
					mapaItemInfo.put(receiptItemID_I,mapaItem[i].substring(mapaItem[i].indexOf(";")+1));
				}
				
				
				//komentarze do pozycji gastro o typie 26
				receiptDescription.setDescType(new Integer(26));
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				// Comments are matched to lines by position, not by id. The n-th '|' entry belongs
				// to the n-th line returned by receiptItem.next().
				String [] komentarzeNapozycja_arr = description.split("[|]");
				int iterator = 0;
				while (receiptItem.next()){
					String komentarzeDoPozycji = null;
					
					// Lines past the end of the comment list get no GastroComments field.
					if (iterator > komentarzeNapozycja_arr.length-1){
						komentarzeDoPozycji = null;
					}
					else
						komentarzeDoPozycji = komentarzeNapozycja_arr[iterator];
					
					// A storno flag of 0 puts the line in DocItems. Any other value puts it in
					// DeletedDocItems. Both use the same conversion and both advance the comment
					// position.
					if(receiptItem.getIsStorno().intValue()==0)
						docItemsTab.addElement(getFrozenReceiptItems(receiptItem, resource, idPosId, fiscalPosId, mapaItemInfo, komentarzeDoPozycji));
					else
						docDeletedItemsTab.addElement(getFrozenReceiptItems(receiptItem, resource, idPosId, fiscalPosId, mapaItemInfo, komentarzeDoPozycji));
					iterator++;
				}
				
				payInfo.addTableValue("DocItems", docItemsTab);
				payInfo.addTableValue("DeletedDocItems", docDeletedItemsTab);
				return payInfo;
			} catch(UdrException e){
				throw new ESqlDbException(e.getMessage(), e);
			} catch(ESqlDbException e){
				throw new ESqlDbException(e.getMessage(), e);
			}catch(Exception e){
				throw new ESqlDbException(e.getMessage(), e);
			}finally{
				if(releaseResource){
					resource.release();
				}
			}
		}

    /**
     * Writes an invoice, with its lines, its links to the base receipts, its payment plan and its
     * descriptions, for a receipt described by the UDR request. It returns the number and
     * identifiers that the PC side needs. The database version decides which columns are written.
     */
    public static UdrStruct createInvoiceForReceipt( //
            UdrStruct udrCreateReceiptStruct, //
            ISqlDbResource dbResource, //
            String user, //
            UdrIdentifier operatorId, //
            UdrIdentifier shiftId, //
            UdrIdentifier receiptId, //
            TDbLibVersionControlBase.VersionOfDatabase versionOfDatabase, //
            boolean realesResource, //
            TDbLibDocument.DocType docType, //
            boolean startNewTransaction //
    ) throws ESqlDbException, SqlDbNoneTransactionException {

        // Record that will be returned with values that should be sent to PC.
        UdrStruct recordToBeSend = null;
        
        try {
            // Start transaction for this record
            if( startNewTransaction ) locStartTransaction(dbResource);
            
            UdrIdentifier invoiceId;
            int docCounter = 0;
            String docNr = "";
            IDateTime dateTimeNow = TDateTimeFactory.createDateTime();
            boolean autoDocNr = true;

            // PriceMin is written to receipt lines only from database version 17, and ExternalId
            // only from version 25 (the check is strictly greater than 24). DiscountedPrice is
            // decided per line further down, from version 19.
            boolean usePriceMin = versionOfDatabase.getNumberVersion() >= 17;
            boolean useExternalId = versionOfDatabase.getNumberVersion() > 24;

            // ZAPIS NAGŁÓWKA
            
            Pos72Receipt headerReceipt = new Pos72Receipt();

            // Pola pomijane przy zapisie
            Set<String> omitColumnsNames = new HashSet<String>();
            String[] columnsNamesToOmit = new String[]{
                "StoreId", //
                "IsOffline", //
                "CustomerCard", //
                "PostalCode", //
                "DepositSold", //
                "DepositReturned", //
                "TotalPrepaid", //
                "TotalBill", //
                "PrinterNumber", //
                "PrinterReportNumber", //
                "PendingOwner", //
                "DocumentSource", //
                "ExternalId"
            };
            for( String columnName : columnsNamesToOmit ) {
                omitColumnsNames.add(columnName);
            }

            // OFFLINE path: the document already has an identifier, so it keeps its own PosId,
            // ReceiptId and DocNumber, and no counter is taken. Rows from a previous write of the
            // same receipt are deleted first, so writing it again does not duplicate them.
            if( udrCreateReceiptStruct.hasField("DocId") && udrCreateReceiptStruct.getFieldIdentifierValue("DocId") != null && !udrCreateReceiptStruct.getFieldIdentifierValue("DocId").isNull() ) { // OFFLINE
                autoDocNr = false;
                docNr = udrCreateReceiptStruct.getFieldStringValue("DocNumber");

                // In a two-part identifier, element 0 is the PosId and element 1 is the ReceiptId.
                // The same order is used for base receipts and for invoiceId below.
                int[] docId = getIdFactory().getIntTabFromId(udrCreateReceiptStruct.getFieldIdentifierValue("DocId"));
                headerReceipt.setPosId(docId[0]);
                headerReceipt.setReceiptId(docId[1]);

                // Usunięcie starych uchwytów dla paragonu na DB lokalnej
                deleteReceiptRelated(udrCreateReceiptStruct.getFieldIdentifierValue("DocId"), dbResource);
                
            } else { // ONLINE
                headerReceipt.setPosId(getIdFactory().getIntFromId(receiptId));
                
                // The document counter is keyed by the first day of the current year, so numbering
                // restarts each year. If setting the date fails, the error is only printed and the
                // current date is used instead.
                IDateTime begOfYear = TDateTimeFactory.createDateTime();
                try {
                    begOfYear.setDate(begOfYear.getYear(), 1, 1);
                } catch( EInvalidDateTimeException e ) {
                    e.printStackTrace();
                }

                // Without a counter provider the counter is incremented directly in this database,
                // and locks are not treated as errors. With a provider, any failure it raises is
                // wrapped as ESqlDbException, so the rollback below applies to it as well.
                if( getCounterProv() == null ) {
                    docCounter = documentCounterInc(TDbLibDocument.documentTypeToInt(docType), // Typ licznika
                            begOfYear, // Data
                            dbResource, // Baza danych
                            false, // Nie traktuj blokad jak błąd
                            false // Środowisko POS72
                    );
                } else {
                    try {
                        docCounter = getCounterProv().documentCounterInc(docType, // Typ licznika
                                begOfYear // Data
                        );
                    } catch( Exception e ) {
                        throw new ESqlDbException(e.getMessage(), e);
                    }
                }
            }

            headerReceipt.setOperatorId(getIdFactory().getIntFromId(operatorId));
            headerReceipt.setShiftId(getIdFactory().getIntTabFromId(shiftId)[0]);

            headerReceipt.setCustomerId(getIdFactory().getIntFromId( //
                    udrCreateReceiptStruct.getFieldIdentifierValue("CustomerId") //
            ));

            headerReceipt.setOperationDate( //
                    UdrGetter.getFieldAsDateTime( //
                            udrCreateReceiptStruct,
                            "DateOfIssue" //
                    ));

            headerReceipt.setType(TDbLibDocument.documentTypeToInt(docType));
            headerReceipt.setTotalToPay(( //
                    udrCreateReceiptStruct.getFieldBigDecimalValue("TotalToPay") //
            ));

            headerReceipt.setTotalDiscount( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalDiscount" //
                    ));

            headerReceipt.setValueDiscount( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "ValueDiscount" //
                    ));

            headerReceipt.setTotalNetto( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalNetto" //
                    ));

            headerReceipt.setTotalBrutto( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalBrutto" //
                    ));

            // DiscountRoundupMethod exists only from database version 3. On older databases it is
            // left out of the header insert instead of being written.
            if( versionOfDatabase.getNumberVersion() >= 3 ) {
                headerReceipt.setDiscountRoundupMethod(getDiscountRoundupMethodFromUdr(udrCreateReceiptStruct));
            } else {
                omitColumnsNames.add("DiscountRoundupMethod");
            }

            // Kolumna IsPending jest zapisywana dopiero od wersji 5 bazy
            if( versionOfDatabase.getNumberVersion() < 5 ) {
                omitColumnsNames.add("IsPending");
            }
            
            // write returns the ReceiptId given to the new invoice header. Every child row below
            // (links, lines, payment plan, descriptions) is keyed by this value together with the
            // PosId from receiptId.
            int writeReceiptResult = headerReceipt.write(user, dbResource, false, omitColumnsNames.toArray(new String[omitColumnsNames.size()]))[1];

            // ReceiptToReceipt

            List<ISqlDbStatementBaseParam> paramsBuf = new ArrayList<ISqlDbStatementBaseParam>();
            // Parameters for ReceiptToReceipt: 1 and 2 are the new invoice, 3 and 4 are the
            // ReceiptId and PosId of the base receipt, and 5 is the link type, always 1 here.
            paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
            paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

            // A BaseReceipt table links the invoice to several receipts, one row per entry.
            // Without it, the single ReceiptId field of the request is used as the base receipt.
            if( udrCreateReceiptStruct.hasField("BaseReceipt") ) {

                UdrTable baseReceiptTable = udrCreateReceiptStruct.getFieldTableValue("BaseReceipt");

                for( int idx = 0; idx < baseReceiptTable.getCount(); idx++ ) {
                    UdrStruct baseReceiptStruct = (UdrStruct) baseReceiptTable.getValue(idx);
                    UdrIdentifier baseReceiptId = baseReceiptStruct.getFieldIdentifierValue("ReceiptId");

                    paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
                    paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

                    paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(baseReceiptId)[1]));
                    paramsBuf.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(baseReceiptId)[0]));
                    paramsBuf.add(TSqlDbFactory.createParam(5, 1));

                    TSqlDbFactory.write(dbResource, insertReceiptToReceiptQuery, paramsBuf, "", false);
                }

            } else {
                UdrIdentifier baseReceiptId = udrCreateReceiptStruct.getFieldIdentifierValue("ReceiptId");

                paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
                paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

                paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(baseReceiptId)[1]));
                paramsBuf.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(baseReceiptId)[0]));
                paramsBuf.add(TSqlDbFactory.createParam(5, 1));

                TSqlDbFactory.write(dbResource, insertReceiptToReceiptQuery, paramsBuf, "", false);
            }

            // Utwórzenie generycznego id paragonu
            invoiceId = getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(receiptId), writeReceiptResult);

            // Uaktualnienie DocNr i Counter
            if( autoDocNr )
                docNr = updateDocNrAndCounter(dbResource, docType, docCounter, invoiceId, dateTimeNow, false);

            // A DocNr field in the request replaces the generated number, both in Receipt.DocNr
            // and in the reply. A null DocNr is stored as SQL NULL, and the reply then carries
            // null as the number.
            if( autoDocNr && udrCreateReceiptStruct.hasField("DocNr") ) {
                try {
                    docNr = udrCreateReceiptStruct.getFieldStringValue("DocNr"); //pobieramy nr z pola DocNr

                    ArrayList updateDocParams = new ArrayList();
                    if( udrCreateReceiptStruct.getFieldStringValue("DocNr") == null ) //
                        updateDocParams.add( TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING) ); //
                    else
                        updateDocParams.add( TSqlDbNamedFactory.createParam("docNr", docNr) ); //
                    updateDocParams.add( TSqlDbNamedFactory.createParam("receiptId", writeReceiptResult) ); //
                    
                    TSqlDbNamedFactory.write(dbResource, setDocNrForReceiptId, updateDocParams, "", false);

                } catch( UdrException ex ) {
                    throw new ESqlDbException("B\u0142\u0105d podczas wype\u0142niania pola 'DocNr' w tabeli 'Receipt': " + //
                            ex.getMessage(), //
                            ex //
                    );
                }
            }

            // The number and the identifier are sent under two spellings each,
            // InvoiceNumber/docNumber and InvoiceId/docId. Both sets of keys hold the same values.
            TBasicUdrStruct recordForPcStruct = new TBasicUdrStruct();
            recordForPcStruct.addStringValue("InvoiceNumber", docNr);
            recordForPcStruct.addIdentifierValue("InvoiceId", invoiceId);
            recordForPcStruct.addStringValue("docNumber", docNr);
            recordForPcStruct.addIdentifierValue("docId", invoiceId);
            
            recordForPcStruct.addIntegerValue("DocCounter", docCounter);
            recordForPcStruct.addStringValue("SystemNumber", Integer.toString(writeReceiptResult));
            recordForPcStruct.addBooleanValue("IsDeleted", false);

            // UDR StawkiVat
            if( udrCreateReceiptStruct.hasField("VatRateInfo") ) {
                vatRateInfoWrite( //
                        invoiceId, //
                        udrCreateReceiptStruct.getFieldTableValue("VatRateInfo"), dbResource, //
                        getIdFactory(), //
                        true, //
                        false //
                );
            }

            // A single payment plan entry is always written. Its due date is PaymentToDate when
            // that field is present and not null, and otherwise the DateOfIssue.
            if( //
            udrCreateReceiptStruct.hasField("PaymentToDate") && udrCreateReceiptStruct.getFieldDateValue("PaymentToDate") != null //
            ) {
                TDbLibPaymentPlan.insertIntoPaymentPlant( //
                        dbResource, invoiceId, //
                        1, //
                        TDateTimeFactory.createDateTime(udrCreateReceiptStruct.getFieldDateValue("PaymentToDate")), //
                        udrCreateReceiptStruct.getFieldIntegerValue("PaymentFormType"), //
                        1, //
                        0, //
                        false);

            } else {
                TDbLibPaymentPlan.insertIntoPaymentPlant( //
                        dbResource, invoiceId, //
                        1, //
                        TDateTimeFactory.createDateTime(udrCreateReceiptStruct.getFieldDateValue("DateOfIssue")), //
                        udrCreateReceiptStruct.getFieldIntegerValue("PaymentFormType"), //
                        1, //
                        0, //
                        false);
            }

            UdrTable linesTable = udrCreateReceiptStruct.getFieldTableValue("DocItems");

            for( int idx = 0; idx < linesTable.getCount(); idx++ ) {
                paramsBuf = new ArrayList<ISqlDbStatementBaseParam>();
                UdrStruct lineDataStruct = (UdrStruct) linesTable.getValue(idx);


                boolean useDiscountedPrice = false;
                // Parameters 1 to 16 are always bound, so the first optional column takes index
                // 17. Each optional column that is used moves the index on by one. For example,
                // with PriceMin and ExternalId but no DiscountedPrice, PriceMin binds at 17 and
                // ExternalId at 18. The SQL from insertReceiptItemQuery must list the optional
                // columns in this same order.
                int paramCountForInsertReceiptLine = 17;
                // DiscountedPrice is bound only from database version 19, and only when the line
                // carries a non-null value.
                if( versionOfDatabase.getNumberVersion() >= 19 && lineDataStruct.hasField("DiscountedPrice") && lineDataStruct.getFieldBigDecimalValue("DiscountedPrice") != null ) {
                    useDiscountedPrice = true;
                }

                paramsBuf.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptId)));
                paramsBuf.add(TSqlDbFactory.createParam(2, writeReceiptResult));
                paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId( //
                        lineDataStruct.getFieldIdentifierValue("ProductId") //
                )));

                // A VAT-exempt line is marked by VatRateTaxFree equal to -1. For such a line -1 is
                // stored as the rate in place of VatRateValue.
                if( lineDataStruct.getFieldIntegerValue("VatRateTaxFree") == -1 ) { //JEŻELI MAMY DO CZYNIENIA Z ZW, TO DO BAZY ZAPISUJEMY -1 
                    paramsBuf.add(TSqlDbFactory.createParam(4, -1)); // VatRateVal		
                } else {
                    paramsBuf.add(TSqlDbFactory.createParam(4, lineDataStruct.getFieldBigDecimalValue("VatRateValue"))); // VatRateVal						
                }

                paramsBuf.add(TSqlDbFactory.createParam(5, lineDataStruct.getFieldIntegerValue("ProductType")));
                
                paramsBuf.add(TSqlDbFactory.createParam(6, //
                        lineDataStruct.getFieldBigDecimalValue("BasePrice") //
                )); // BasePrice
                paramsBuf.add(TSqlDbFactory.createParam(7, //
                        lineDataStruct.getFieldBigDecimalValue("Price") //
                )); // Price

                paramsBuf.add(TSqlDbFactory.createParam(8, lineDataStruct.getFieldIntegerValue("DiscountType"))); // DiscountType
                paramsBuf.add(TSqlDbFactory.createParam(9, lineDataStruct.getFieldBigDecimalValue("DiscountValue"))); // DiscountValue

                paramsBuf.add(TSqlDbFactory.createParam(10, lineDataStruct.getFieldBigDecimalValue("TotalDiscount"))); // TotalDiscount
                paramsBuf.add(TSqlDbFactory.createParam(11, lineDataStruct.getFieldBigDecimalValue("TotalBrutto"))); // TotalBrutto
                paramsBuf.add(TSqlDbFactory.createParam(12, lineDataStruct.getFieldBigDecimalValue("TotalNetto"))); // TotalNetto
                paramsBuf.add(TSqlDbFactory.createParam(13, lineDataStruct.getFieldBigDecimalValue("Quantity"))); // Quantity

                paramsBuf.add(TSqlDbFactory.createParam(14, lineDataStruct.getFieldIntegerValue("Storno")));
                paramsBuf.add(TSqlDbFactory.createParam(15, lineDataStruct.getFieldIntegerValue("IsReturn")));

                // A line without a Barcode field is stored with an empty string, not NULL.
                if( lineDataStruct.hasField("Barcode") )
                    paramsBuf.add(TSqlDbFactory.createParam(16, lineDataStruct.getFieldStringValue("Barcode")));
                else
                    paramsBuf.add(TSqlDbFactory.createParam(16, ""));

                // PriceMin
                if( usePriceMin ) {
                    // When the PriceMin column exists but the line has no PriceMin field, zero is
                    // stored. ExternalId, by contrast, falls back to SQL NULL.
                    if( lineDataStruct.hasField("PriceMin") ) {
                        paramsBuf.add(TSqlDbFactory.createParam(17, lineDataStruct.getFieldBigDecimalValue("PriceMin")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                    }
                    paramCountForInsertReceiptLine++;
                }
                
                if( useDiscountedPrice ) {
                    if( lineDataStruct.hasField("DiscountedPrice") ) {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, lineDataStruct.getFieldBigDecimalValue("DiscountedPrice")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, BigDecimal.ZERO));
                    }
                    paramCountForInsertReceiptLine++;
                }
                
                if( useExternalId ) {
                    if( lineDataStruct.hasField("ExternalId") ) {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, lineDataStruct.getFieldStringValue("ExternalId")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createNullParam( paramCountForInsertReceiptLine, ISqlDbStatementBaseParam.ParamType.STRING));
                    }
                    paramCountForInsertReceiptLine++;
                }

                // Zapis linii paragonu
                TSqlDbFactory.write(dbResource, insertReceiptItemQuery(usePriceMin,useDiscountedPrice,useExternalId), paramsBuf, user, false);
            }

            // Insert do tabeli AdditionalInfo
            if( udrCreateReceiptStruct.hasField("AdditionalInfo") ) {
                additionalInfoWrite( //
                        udrCreateReceiptStruct.getFieldStructValue("AdditionalInfo"), //
                        dbResource, invoiceId, //
                        receiptId //
                );
            }

            // Insert do tabeli ReceiptDescription
            if( udrCreateReceiptStruct.hasField("Comment") ) {
                receiptDescriptionWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        1, //
                        udrCreateReceiptStruct.getFieldStringValue("Comment"), //
                        "", //
                        false, false //
                );
            }

            // Wpis zdalnej zmiany stanów
            if( isRemoteStockChange(udrCreateReceiptStruct) ) {
                // Description type 15 marks a receipt whose stock changes are done remotely. It is
                // written whenever isRemoteStockChange says so, whether or not the request has a
                // Comment.
                receiptDescriptionWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        15, //
                        "NotChangeStockOnPcmSynchronization", "", //
                        false, false //
                );
            }

            // ReceiptPaymentFormCurrency
            if( udrCreateReceiptStruct.hasField("PaidInPos") ) {
                receiptCurrencyAndPaymentWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        udrCreateReceiptStruct.getFieldIdentifierValue("PaymentFormId"), //
                        TNumbersFactory.createNumber( //
                                udrCreateReceiptStruct.getFieldBigDecimalValue("PaidInPos") //
                        ), //
                        "", //
                        false, false //
                );
            }
            
            writeReceiptRefoundToReceiptRateLog(dbResource, false, false, //
                    getIdFactory().getIntFromId(receiptId), getIdFactory().getIntTabFromId(invoiceId)[1]);

            recordToBeSend = recordForPcStruct;

            // The commit and the rollbacks happen only when this call opened the transaction.
            // Otherwise the caller owns the transaction and decides its outcome.
            if (startNewTransaction) locCommitTransaction(dbResource);
            
        } catch( UdrException e ) {
            // Only UdrException and ESqlDbException trigger a rollback here. Both leave the method
            // as ESqlDbException.
            if(startNewTransaction) locRollbackTransaction(dbResource);
                throw new ESqlDbException(e.getMessage(), e);
        } catch( ESqlDbException ex ) {
            if( startNewTransaction) locRollbackTransaction(dbResource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The resource is released whether the method succeeds or fails, but only when the
            // caller asked for it. After that the caller cannot keep using dbResource.
            if( realesResource ) {
                dbResource.release();
            }
        }
        
        return recordToBeSend;
    }

    /**
     * Zapis informacji dodatkowych dokumentu do opisu paragonu.
     */
    private static void additionalInfoWrite( //
            UdrStruct udrStruct, //
            ISqlDbResource dbResource, //
            UdrIdentifier receiptId, //
            UdrIdentifier elementId) throws UdrException, ESqlDbException {

        // Fields that are missing or empty produce no row.
        if( udrStruct.hasField("CarType") && udrStruct.getFieldStringValue("CarType").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    7, udrStruct.getFieldStringValue("CarType"), "", false, false);

        if( udrStruct.hasField("RegistrationNumber") && udrStruct.getFieldStringValue("RegistrationNumber").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    3, udrStruct.getFieldStringValue("RegistrationNumber"), "", false, false);

        if( udrStruct.hasField("Name") && udrStruct.getFieldStringValue("Name").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    4, udrStruct.getFieldStringValue("Name"), "", false, false);

        if( udrStruct.hasField("MeterInfo") && udrStruct.getFieldStringValue("MeterInfo").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    5, udrStruct.getFieldStringValue("MeterInfo"), "", false, false);

        if( udrStruct.hasField("Comment") && udrStruct.getFieldStringValue("Comment").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    6, udrStruct.getFieldStringValue("Comment"), "", false, false);

        if( udrStruct.hasField("Description") && udrStruct.getFieldStringValue("Description").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    10, udrStruct.getFieldStringValue("Description"), "", false, false);
        
        // Przekazywanie tytułów dań do kuchni
        if( udrStruct.hasField("KitchenComment") && udrStruct.getFieldStringValue("KitchenComment").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    18, udrStruct.getFieldStringValue("KitchenComment"), "", false, false);
        
        if( udrStruct.hasField("AnswersOnFinish") && udrStruct.getFieldStringValue("AnswersOnFinish").length() >= 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    17, udrStruct.getFieldStringValue("AnswersOnFinish"), "", false, false);

    }

	//----------------------------------------------------------


	public static UdrStruct readReceiptInvoiceById(ISqlDbResource resource,UdrIdentifier InvoiceId, TDbLibVersionControlBase.VersionOfDatabase version, boolean bCommit) throws  ESqlDbException {
		try {
			TBasicUdrStruct udrInvoice =  new TBasicUdrStruct();

			// Element 0 is the POS part and element 1 the receipt counter. The query parameters
			// below are bound in that order, PosId first and then ReceiptId.
			int[] currId = getIdFactory().getIntTabFromId(InvoiceId);
			ArrayList pars = new ArrayList<>();
			pars.add(TSqlDbFactory.createParam(1, currId[0]));
			pars.add(TSqlDbFactory.createParam(2, currId[1]));

			UdrStruct struInvoice = TSqlDbFactory.readStructWithRowConv(resource,
					readInvoiceInfo, pars, new TReceiptInvoiceInfoConverter(),
					"Błąd w funkcji TDbLibReceipt.receiptReadById", false);

			// Payment plan fields exist only for schema versions above zero. Older schemas get
			// type 1 and no PaymentFormId at all.
			if(version.getNumberVersion() > 0) {
				UdrStruct struPaymentPlan = TDbLibPaymentPlan.readPaymentPlan(resource, struInvoice.getFieldIdentifierValue("InvoiceId"), 1, false);

				// With no stored payment plan, the form type falls back to 0, and the payment form
				// is still looked up for that type.
				if(struPaymentPlan == null) {
					udrInvoice.addDateValue("PaymentToDate", null);
					udrInvoice.addIntegerValue("PaymentFormType", 0);
					udrInvoice.addIdentifierValue("PaymentFormId", TDbLibPaymentForm.readPaymentFormByType(
							udrInvoice.getFieldIntegerValue("PaymentFormType"), resource, false));
				} else {
					udrInvoice.addDateValue("PaymentToDate", struPaymentPlan.getFieldDateValue("PaymentToDate"));
					udrInvoice.addIntegerValue("PaymentFormType", struPaymentPlan.getFieldIntegerValue("PaymentFormType"));
					udrInvoice.addIdentifierValue("PaymentFormId", TDbLibPaymentForm.readPaymentFormByType(
							udrInvoice.getFieldIntegerValue("PaymentFormType"), resource, false));
				}
			}else {
				udrInvoice.addDateValue("PaymentToDate", null);
				udrInvoice.addIntegerValue("PaymentFormType", 1);
			}

			udrInvoice.addIdentifierValue("InvoiceId", struInvoice.getFieldIdentifierValue("InvoiceId"));
			udrInvoice.addIdentifierValue("DocId", struInvoice.getFieldIdentifierValue("InvoiceId"));
			udrInvoice.addIdentifierValue("customerId", struInvoice.getFieldIdentifierValue("CustomerId"));
			udrInvoice.addIdentifierValue("operatorId",struInvoice.getFieldIdentifierValue("operatorId"));
			udrInvoice.addDateValue("Date", struInvoice.getFieldDateValue("Date"));
			udrInvoice.addDateValue("DateTime", struInvoice.getFieldDateValue("Date"));
			udrInvoice.addStringValue("DocNumber", struInvoice.getFieldStringValue("DocNumber"));
			udrInvoice.addStringValue("PosNumber", struInvoice.getFieldStringValue("PosNumber"));
			// DocCounter is the receipt part of the identifier, not a separately stored counter.
			udrInvoice.addIntegerValue("DocCounter", currId[1]);
			
			UdrStruct receipt = TDbLibReceipt.receiptReadById(struInvoice.getFieldIdentifierValue("ReceiptId"), false, resource, false);
			
			udrInvoice.addDateValue("ReceiptDate", receipt.getFieldDateValue("DateTime"));
			udrInvoice.addStructValue ("Receipt", receipt);

			// This reuses pars, so every receipt linked to this invoice in ReceiptToReceipt is
			// loaded in full as a base receipt.
			UdrClosableIterator itReconnect = TSqlDbFactory.readIteratorWithRowConv(
					resource, selectReceiptToReceipt, pars, new TReceiptToReceiptConverter(),
					false);
			TBaseUdrTable tabReconnected = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (itReconnect.next()) {
				tabReconnected.addElement(TDbLibReceipt.receiptReadById(itReconnect.getCurrentValue().getFieldIdentifierValue("ReceiptId2"), false, resource, false));
			}
			itReconnect.close();
			
			udrInvoice.addTableValue("BaseReceipt", tabReconnected);

			udrInvoice.addBigDecimalValue("TotalDiscount", struInvoice.getFieldBigDecimalValue("TotalDiscount"));
			if(struInvoice.hasField("ValueDiscount")) udrInvoice.addBigDecimalValue("ValueDiscount", struInvoice.getFieldBigDecimalValue("ValueDiscount"));
			UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(resource,
					readInvoiceItemQuery, pars, new TReceiptInvoiceItemConverter(), false);

			TBaseUdrTable udrRecItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			while (iter.next()) {
				UdrStruct recItem = iter.getCurrentValue();
				udrRecItems.addElement(recItem);
			}
			iter.close();
			// Stored invoice lines win. Only when there are none are the lines of the source
			// receipt copied in.
			if(udrRecItems.getCount() > 0) {
				udrInvoice.addTableValue("DocItems", udrRecItems);
			} else {
				// no invoice items stored, take the items of the base receipt
				UdrTable receiptItems = receipt.getFieldTableValue("DocItems");
				for(int i = 0; i < receiptItems.getCount(); i++) udrRecItems.addElement((UdrStruct)receiptItems.getValue(i));
			}
			if(udrRecItems.getCount() >0) {
				udrInvoice.addTableValue("DocItems", udrRecItems);
			}

			TBasicUdrStruct udrAdddInfo = new TBasicUdrStruct();

			UdrStruct struTr = readReceiptPaymentById(InvoiceId, resource, false);
			if(struTr != null) {
				if(struTr.hasField("Value")) udrInvoice.addBigDecimalValue("PaidInPos", struTr.getFieldBigDecimalValue("Value"));
			}
			// The description kinds are fixed codes: 3 registration number, 4 name, 5 meter info,
			// 6 comment and 7 car type. An empty result leaves the field out of AdditionalInfo.
			String nrRej = receiptDescriptionRead(resource, InvoiceId, 3, getIdFactory(),false);
			if(nrRej.length() > 0) udrAdddInfo.addStringValue("RegistrationNumber", nrRej);
			String name = receiptDescriptionRead(resource, InvoiceId, 4, getIdFactory(),false);
			if(name.length() > 0) udrAdddInfo.addStringValue("Name", name);
			String meterInfo = receiptDescriptionRead(resource, InvoiceId, 5, getIdFactory(),false);
			if(meterInfo.length() > 0) udrAdddInfo.addStringValue("MeterInfo", meterInfo);


			String comment = receiptDescriptionRead(resource, InvoiceId, 6, getIdFactory(),false);
			if(comment.length() > 0) udrAdddInfo.addStringValue("Comment", comment);

			String carType = receiptDescriptionRead(resource, InvoiceId, 7, getIdFactory(),false);
			if(carType.length() > 0) udrAdddInfo.addStringValue("CarType", carType);

			udrInvoice.addStructValue("AdditionalInfo", udrAdddInfo);
			// Kind 1 is stored on the invoice itself and is added even when empty.
			String comment2 = receiptDescriptionRead(resource, InvoiceId, 1, getIdFactory(),false);
			udrInvoice.addStringValue("Comment",comment2);

			return udrInvoice;
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} catch (Exception ege) {
			ege.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", ege);
		} finally  {
			// The resource is released only when the caller hands ownership over with bCommit.
			// This happens on success and on failure alike.
			if (bCommit) resource.release();
		}
	}

	
	private static UdrStruct readReceiptPaymentById(UdrIdentifier InvoiceId,ISqlDbResource dbResource, boolean release)
			throws ESqlDbException {
		try {
			String query = "Select * from ReceiptPayment " +
					"where ReceiptId = :receiptId";
			UdrStruct retStruct;
			ArrayList inParList = new ArrayList<>();
			// The lookup is keyed by the receipt part alone (element 1). The POS part is not part
			// of the condition.
			inParList.add( TSqlDbNamedFactory.createParam("receiptId", TUdrIdFactory.createIdFactory().getIntTabFromId(InvoiceId)[1]) );
			// The result is null when the invoice has no payment row. The caller then leaves
			// PaidInPos unset.
			retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,query ,inParList, null , false);
			return retStruct;
		} catch (UdrException eUdr) {
			throw new ESqlDbException(eUdr.getMessage(), eUdr);
		} finally {
			if (release && (dbResource != null))
				dbResource.release();
		}
	}
	


	private static void setDocZeroPrinterStatus(UdrIdentifier docId, ISqlDbResource resource, boolean release) throws ESqlDbException, UdrException {
		// resetuje status drukarki dla dokumentu
		int ids[] = getIdFactory().getIntTabFromId(docId);
		ArrayList params = new ArrayList<>();
		// Unlike the read queries, this one binds the receipt part first and the POS part second.
		params.add(TSqlDbFactory.createParam(1, ids[1]));
		params.add(TSqlDbFactory.createParam(2, ids[0]));
		TSqlDbFactory.write(resource, updatePrinterStatusTODefaultQuery(), params, "", release);
	}

	//---------------------------------------------------
    //---Numeracja---------------------------------------
	public static String readDocumentNumberFormat(ISqlDbResource dbResource, DocType docType,  boolean commit) throws ESqlDbException, SqlDbNoneTransactionException {
		String constFormat = "";
		String ret = "";
		try{
			//1. config
			try{
				// A format configured for the document type takes precedence. Any read error is
				// treated as "not configured" and falls through to the built-in formats.
				constFormat = TDbLibConfigTable.readParam(dbResource, "config", "DocFormatNumber", getConfigDocumentFormatForDocType(docType), false);
			} catch (ESqlDbException | UdrException egu) {
				constFormat = "";
			}

			//2. stałe formy
			if(constFormat.length() == 0) {
				switch (docType) {
					case RECEIPTREFUND:
						constFormat = "ZWPAR/\\r/\\N";
						break;
					case INVOICEFORRECEIPT:
						constFormat = "FVKL/\\r/\\N";
						break;
					case FORMULA:
						constFormat = "REC/\\r/\\N";
						break;
					case FORMULA_CORRECTION:
						constFormat = "REC/\\r/\\N";
						break;
					case NON_CANCEL_RECEIPT:
						constFormat = "DF/PAR/\\r\\M\\D/\\N/\\k";
						break;
					case CANCEL_RECEIPT:
						constFormat = "DF/PAR/\\r\\M\\D/\\N/\\k";
						break;
					case PAY_IN:
					case SAFE_OPEN:
					case SAFE_PAY_IN:
					case SAFE_ACCEPTATION:
						constFormat = "WPL/\\r\\M\\D/\\N/\\k";
						break;
					case PAY_OUT:
					case SAFE_CLOSE:
					case SAFE_PAY_OUT:
					case SAFE_RELEASE:
					case SAFE_INVENTORY:
						constFormat = "WYP/\\r\\M\\D/\\N/\\k";
						break;
					case DOCUMENT_ON_OPEN:
						constFormat = "OTWKAS/\\r/\\N/\\k";
						break;
					case DOCUMENT_ON_CLOSE:
						constFormat = "ZMKAS/\\r/\\N/\\k";
						break;
					case RECEIPTREFUNDINVOICE:
						constFormat = "FVK/\\r/\\N";
						break;
					case RECEIPTEXTERNALRELEASE:
						constFormat = "WZPAR\\r\\M\\D/\\N/\\k";
						break;
					case EXTERNALRELEASE:
						constFormat = "WZ\\r\\M\\D/\\N/\\k";
						break;
					case DOMESTIC_RELEASE:
						constFormat = "RW\\r\\M\\D/\\N/\\k";
						break;
					case NOTAOBCIAZENIOWA:
						constFormat = "SP_WIN/\\r/\\N/\\k";
						break;
					case WYDANIE_PREZENTU:
						constFormat = "WP_LOJAL/\\r/\\N/\\k";
						break;
					case PRZYJECIE_ZUZYTYCH_OPAKOWAN:
						constFormat = "ZW_LOJAL/\\r/\\N/\\k";
						break;
					case STAN_STACJI:
						constFormat = "ST_ST/\\r/\\N";
						break;
					// Types without a built-in format keep an empty format. Callers treat that as
					// "no document number".
					default:
						break;
				}
			}
			ret=constFormat;
		} finally {
			if (commit) dbResource.release();
		}
		// Safe documents always get the suffix, whether the format came from config or from the
		// table above. For example, SAFE_OPEN without config yields "WPL/\r\M\D/\N/\k/SF". This
		// happens after the resource may already have been released, so it must not touch the
		// database.
		switch (docType) {
			case SAFE_OPEN:
			case SAFE_CLOSE:
			case SAFE_PAY_IN:
			case SAFE_PAY_OUT:
			case SAFE_ACCEPTATION:
			case SAFE_RELEASE:
			case SAFE_INVENTORY:
				ret += "/SF";
				break;
			default:
		}

		return ret;
	}
	
	public static String updateDocNrAndCounter(
			ISqlDbResource dbResource, 
			DocType docType, int counter, UdrIdentifier docId, IDateTime date,
			boolean commit) throws ESqlDbException, SqlDbNoneTransactionException {
		try {
			// The format is read without releasing, so that this method alone decides release
			// through commit.
			String formatNumber = readDocumentNumberFormat(dbResource, docType, false);
			int posIds[] = getIdFactory().getIntTabFromId(docId);
			UdrIdentifier posId = getIdFactory().createFromInt(posIds[0]);
			// The POS number used in the document number comes from the POS record for the POS
			// part of docId.
			UdrStruct struPos = TDbLibPosPrinter.posPrinterReadById(dbResource, posId, getIdFactory(), false);
			Integer locPosNum = struPos.getFieldIntegerValue("Number");
			
			String retval = "";
			// With an empty format, the number is stored as an empty string, but the counter is
			// still written.
			if (formatNumber.length() != 0) {
				IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
				data.setDocumentCounter(counter);
				// The same counter fills both the global and the per-store counter slots.
				data.setDocumentCounterByMag(counter);
				data.setDocumentDate(date);
				data.setPosNumber(locPosNum);
				data.setReceiptSystemNumber(posIds[1]);
				// The shop number is set only when the static locShopNumber has been assigned.
				// Otherwise the formatter keeps its own default.
				if(locShopNumber!= null ) data.setShopNumber(locShopNumber);
				retval = TDocumentNumberFormatter.createDocumentNumber(formatNumber, data);
			}
			ArrayList inList = new ArrayList<>();
			inList.add(TSqlDbFactory.createParam(1, retval));
			inList.add(TSqlDbFactory.createParam(2, counter));
			inList.add(TSqlDbFactory.createParam(3, posIds[0]));
			inList.add(TSqlDbFactory.createParam(4, posIds[1]));
			// The parameter order is number, counter, POS part, receipt part. It must match
			// updateDocNrAndCounterQuery().
			TSqlDbFactory.write(dbResource, updateDocNrAndCounterQuery(), inList, "",false);
			
			return retval;
		} catch (UdrException egu) {
			throw new ESqlDbException(TDbLibDocument.class.getSimpleName()+":"+
					"updateDocNrAndCounter",egu);
		} catch (ESqlDbException egs) {
			throw new ESqlDbException(TDbLibDocument.class.getSimpleName()+":"+
					"updateDocNrAndCounter",egs);
		}  finally {
			if (commit) dbResource.release();
		}
	}
	

	

	//---------------------------------------------------------------
	

	
	private static int getDiscountRoundupMethodFromUdr(UdrStruct struData) {
		int retval = 0;
		try {
			// A top-level DiscountRoundupMethod wins. After that, the first document line that
			// carries a non-null value is used. Missing data or a read error yields 0.
			if(struData.hasField("DiscountRoundupMethod") && struData.getFieldIntegerValue("DiscountRoundupMethod") != null) return struData.getFieldIntegerValue("DiscountRoundupMethod");
			if(!struData.hasField("DocItems") || struData.getFieldTableValue("DocItems") == null) return 0;
			UdrTable tDocItems = struData.getFieldTableValue("DocItems");
			for(int x= 0; x < tDocItems.getCount(); x++) {
				UdrStruct itemInfo = (UdrStruct) tDocItems.getValue(x);
				if(itemInfo.hasField("DiscountRoundupMethod") && itemInfo.getFieldIntegerValue("DiscountRoundupMethod") != null) return itemInfo.getFieldIntegerValue("DiscountRoundupMethod");
			}
			
		} catch (UdrException egu) {
			egu.printStackTrace();
		}
		return retval;
	}
	//---------------------------------------------------------------

	
	// vat_rate_info
	public static void vatRateInfoWrite(UdrIdentifier receiptId, UdrTable vatInfo,
			ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean rhbFormat,
			boolean release) throws ESqlDbException {

		try {
			// Each VAT entry becomes one ReceiptVat row. Column order is ReceiptId, PosId,
			// VatRate, Type, Netto, Vat, Brutto, so the receipt part (element 1) is bound before
			// the POS part.
			for (int i = 0; i < vatInfo.getCount(); i++) {
				UdrStruct vatRecord = (UdrStruct) vatInfo.getValue(i);
				ArrayList params = new ArrayList<>();
				try {
					params.add(TSqlDbFactory.createParam(1, idFactory.getIntTabFromId(receiptId)[1]));
					params.add(TSqlDbFactory.createParam(2, idFactory.getIntTabFromId(receiptId)[0]));

					// In rhbFormat, VatRate is a nested struct holding the rate in Value.
					// Otherwise it is a plain decimal.
					if (rhbFormat)
						params.add(TSqlDbFactory.createParam(3, vatRecord.getFieldStructValue("VatRate").
								getFieldBigDecimalValue("Value")));
					else
						params.add(TSqlDbFactory.createParam(3, vatRecord.getFieldBigDecimalValue("VatRate")));

					// Type is always written as 0 by this method.
					params.add(TSqlDbFactory.createParam(4, new Integer(0)));
					params.add(TSqlDbFactory.createParam(5, vatRecord.getFieldBigDecimalValue("Netto")));
					params.add(TSqlDbFactory.createParam(6, vatRecord.getFieldBigDecimalValue("Vat")));
					params.add(TSqlDbFactory.createParam(7, vatRecord.getFieldBigDecimalValue("Brutto")));
					
					TSqlDbFactory.write(dbResource, insertReceiptVatQuery, params, "",false);
				} catch (UdrException egu) {
					throw new ESqlDbException(
							"Błąd w funkcji  TSqlDbFactoryDocument.vatRateInfoWrite "
									+ egu.getMessage(), egu);
				}
			}
		} finally {
			// A failure part-way through leaves the rows written so far in place. Rollback depends
			// on the caller's transaction.
			if (release)
				dbResource.release();
		}
	}


public static void vatRateInfoDelete(UdrIdentifier receiptId,
		ISqlDbResource dbResource, boolean release) throws ESqlDbException {

		ArrayList params = new ArrayList<>();
		try {
			// The binding order is receipt part, then POS part, matching deleteInvoiceQuery. The
			// call removes all VAT rows of the document.
			params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(receiptId)[1]));
			params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntTabFromId(receiptId)[0]));
			TSqlDbFactory.write(dbResource, deleteInvoiceQuery, params, "",false);
		} catch (UdrException egu) {
			throw new ESqlDbException(
					"Błąd w funkcji  TSqlDbFactoryDocument.vatRateInfoDelete "
							+ egu.getMessage(), egu);
		}
}

	
	public static UdrStruct formulaWrite(UdrStruct struData, DocType docType, ISqlDbResource dbResource, String parametrs, UdrIdentifier posUdrId, UdrIdentifier operatorUdrId, boolean commit,
			TDbLibVersionControlBase.VersionOfDatabase version) throws ESqlDbException, SqlDbNoneTransactionException{
		// This is a thin wrapper: formulas use the common document write with the docType given by
		// the caller.
		return docWrite(struData, dbResource, parametrs, posUdrId, operatorUdrId, docType, true, commit, version, null, null);
	}

//	-----------------------------------------
	public static DocType readDocTypeById(ISqlDbResource dbResource,UdrIdentifier ReceiptId, boolean bCommit)  throws  ESqlDbException {
		try {
			int[] currId = getIdFactory().getIntTabFromId(ReceiptId);

			ArrayList inPars = new ArrayList<>();
			inPars.add(TSqlDbNamedFactory.createParam("dPosId", currId[0]));
			inPars.add(TSqlDbNamedFactory.createParam("dReceiptId", currId[1]));

			

			UdrStruct struInfo = TSqlDbNamedFactory.readStructWithRowConv(dbResource,
					readDocTypeQuery, inPars,null,
					"Błąd w funkcji TDbLibReceipt.receiptDocTypeById", false);
			
			// The stored numeric Type is mapped to a DocType. readDocumentTypeById returns the
			// same column as a raw int.
			return documentTypeFromInt(struInfo.getFieldIntegerValue("Type"));
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} finally  {
			if (bCommit) dbResource.release();
		}
	}

	public static int readDocumentTypeById(ISqlDbResource dbResource,UdrIdentifier ReceiptId, boolean bCommit)  throws  ESqlDbException {
		try {
			int[] currId = getIdFactory().getIntTabFromId(ReceiptId);

			ArrayList inPars = new ArrayList<>();
			inPars.add(TSqlDbNamedFactory.createParam("dPosId", currId[0]));
			inPars.add(TSqlDbNamedFactory.createParam("dReceiptId", currId[1]));



			UdrStruct struInfo = TSqlDbNamedFactory.readStructWithRowConv(dbResource,
					readDocTypeQuery, inPars,null,
					"Błąd w funkcji TDbLibReceipt.receiptDocTypeById", false);

			return struInfo.getFieldIntegerValue("Type");
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} finally  {
			if (bCommit) dbResource.release();
		}
	}
	
	public static UdrStruct readDocumentTypeAndIsActiveById(ISqlDbResource resource, UdrIdentifier stornoByRecId, boolean releaseResource) throws ESqlDbException{
    	try {
    		// The identifier is split into POS id at index 0 and receipt id at index 1 to match
    		// the composite key of Receipt.
    		int [] intArr= getIdFactory().getIntTabFromId(stornoByRecId);
    		    		
    		ArrayList params= new ArrayList<>();
    		params.add(TSqlDbNamedFactory.createParam("dPosId", intArr[0]));
    		params.add(TSqlDbNamedFactory.createParam("dReceiptId", intArr[1]));
    		
    		// Returns null when no Receipt row matches the identifier.
    		return TSqlDbNamedFactory.readStructOrNullWithRowConv(
    				resource,
    				readDocTypeQuery,
    				params,
    				null, false);
    	}
    	catch(UdrException e) {
    		e.printStackTrace();
    		throw new ESqlDbException("Błąd w funkcji TDbLibReceipt.receiptDocTypeById", e);    		      
    	}
    	catch(ESqlDbException e){
    		e.printStackTrace();
    		throw new ESqlDbException("Błąd w funkcji TDbLibReceipt.receiptDocTypeById", e);            		
    	}
    	finally{
    		if(releaseResource)
    			resource.release();
    	}
    }
	
	/**
	 * Deletes every row of the named table whose PosId and ReceiptId match the document
	 * identifier.
	 */
	public static void deleteFromTable(String tableName,UdrIdentifier documentId, ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException, UdrException {
			try{
				ArrayList params= new ArrayList<>();
				int [] intArr= idFactory.getIntTabFromId(documentId);
				params.add(TSqlDbNamedFactory.createParam("PosId", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId", intArr[1]));
				// The table name is put into the SQL text by deleteFromTableQuery, so only table
				// names chosen in code should be passed.
				String query=deleteFromTableQuery(tableName);
				TSqlDbNamedFactory.write(resource,query,params, "", false);
			}finally{
				if (releaseResource){
					resource.release();
				}
			}
	}

	/**
	 * Removes lot rows where the document is either the main or the external receipt.
	 */
	public static void deleteFromLot(UdrIdentifier documentId, ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException, UdrException {

			try{
				ArrayList params= new ArrayList<>();
				int [] intArr= idFactory.getIntTabFromId(documentId);
				// Index 0 of the id array is the POS id and index 1 the receipt id; the same order
				// is used by every method here.
				params.add(TSqlDbNamedFactory.createParam("p1", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("r1", intArr[1]));
				// The same identifier values are bound again under new names because the query
				// compares them against two column pairs, so each placeholder appears only once in
				// the SQL.
				params.add(TSqlDbNamedFactory.createParam("p2", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("r2", intArr[1]));
				String query= "Delete FROM LOT "+
							  "WHERE (MainReceiptId=:r1 AND MainPosId=:p1) OR (ExtReceiptId=:r2 AND ExtPosId=:p2)";
				TSqlDbNamedFactory.write(resource,query,params, "", false);
			}finally{
				if (releaseResource){
					resource.release();
				}
			}
	}
	
	/**
	 * A refund invoice is stored like a receipt invoice, so the shared reader is used.
	 */
	public static UdrStruct readReceiptRefundInvoiceById(ISqlDbResource resource
        	, UdrIdentifier refundInvoiceRecId
        	, TDbLibVersionControlBase.VersionOfDatabase postarisDBVersion
        	, boolean releaseResource) throws ESqlDbException{
        return TDbLibDocument.readReceiptInvoiceById(resource, refundInvoiceRecId, postarisDBVersion, releaseResource);
	}
	
	public static String readLastKitchenOrder(int posId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException{
		IDateTime dateTime = TDateTimeFactory.createDateTime();
		try {
			// Time of day is dropped so that the date filter covers the whole current day, not
			// just the time since the call.
			dateTime = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
		
			// The inner query picks the highest receipt id of type 0, 1 or 2 created after
			// midnight today that has a description of type 11; the outer query returns that
			// receipt's type 11 lines in Ordinal order.
			String query = "SELECT Description,DescType FROM ReceiptDescription " +
					   	   "WHERE PosId = :posid AND  ReceiptId = " +
					   	   "(SELECT MAX(R.receiptid) " +
					   	   "FROM Receipt R join ReceiptDescription RD ON(R.ReceiptId = RD.ReceiptId AND R.PosId = RD.PosId) " +
					   	   "WHERE R.PosId = :posid2 AND RD.DescType = :rdtype AND " +
					   	   "(R.Type = :type0 OR R.Type = :type1 OR R.Type = :type2) AND R.OperationDate > :date) " +
					   	   "AND DescType = :rdtype2 " +
					   	   "ORDER BY Ordinal";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("posid", posId));
			// Each occurrence of a value in the query gets its own parameter name, so the POS id
			// and description type are each bound twice.
			params.add(TSqlDbNamedFactory.createParam("posid2", posId));
			params.add(TSqlDbNamedFactory.createParam("rdtype", 11));
			params.add(TSqlDbNamedFactory.createParam("type0", 0));
			params.add(TSqlDbNamedFactory.createParam("type1", 1));
			params.add(TSqlDbNamedFactory.createParam("type2", 2));
			params.add(TSqlDbNamedFactory.createParam("date", dateTime));
			params.add(TSqlDbNamedFactory.createParam("rdtype2", 11)); 
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, query, params, new TReceiptDescriptionVerticalConverter(), false);
			
			String description = "";
			
			// Only the last row's Description is kept, so the highest Ordinal line wins; with no
			// matching receipt the result is the empty string.
			while(iterator.next())
				description = iterator.getCurrentValue().getFieldStringValue("Description");
			
			return description;
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
				if(releaseResource){
					resource.release();
				}
		}	
	}
	
	/**
	 * Maps a document type to its configuration format name; types not listed give an empty
	 * string.
	 */
	public static String getConfigDocumentFormatForDocType(DocType type) {
		String docFormat = "";
		switch (type) {
			case NON_CANCEL_RECEIPT:
			case CANCEL_RECEIPT:
				docFormat = "Receipt";
				break;
			case FORMULA:
				docFormat = "Formula";
				break;
			case FORMULA_CORRECTION:
				docFormat = "FormulaCorrection";
				break;
			case INVOICEFORRECEIPT:
				docFormat = "VatInvoice";
				break;
			case RECEIPTREFUND:
				docFormat = "ReceiptRefund";
				break;
			case SAFE_OPEN:
			case SAFE_PAY_IN:
			case SAFE_ACCEPTATION:
			case PAY_IN:
				docFormat = "PayIn";
				break;
			case SAFE_CLOSE:
			case SAFE_PAY_OUT:
			case SAFE_RELEASE:
			case SAFE_INVENTORY:
			case PAY_OUT:
				docFormat = "PayOut";
				break;
			case DOCUMENT_ON_OPEN:
				docFormat = "DocumentOnOpen";
				break;
			case DOCUMENT_ON_CLOSE:
				docFormat = "DocumentOnClose";
				break;
			case RECEIPTREFUNDINVOICE:
				docFormat = "ReceiptRefundInvoice";
				break;
			case RECEIPTEXTERNALRELEASE:
				docFormat = "ReceiptExternalRelease";
				break;
			case EXTERNALRELEASE:
				docFormat = "ExternalRelease";
				break;
			case DOMESTIC_RELEASE:
				docFormat = "DomesticRelease";
				break;
			case NOTAOBCIAZENIOWA:
				docFormat = "NotaObciazeniowa";
				break;
			case WYDANIE_PREZENTU:
				docFormat = "WydaniePrezentu";
				break;
			case PRZYJECIE_ZUZYTYCH_OPAKOWAN:
				docFormat = "PrzyjecieZuzytychOpakowan";
				break;
			case PRZESUNIECIE_TOWARU:
				docFormat = "PrzesuniecieZTowaruNaTowar";
				break;
			default:
				break;

		}
		return docFormat;
	}
	
	/**
	 * The final argument true lets the returned iterator handle release of the resource, so the
	 * caller must close it.
	 */
	public static UdrClosableIterator readLoyaltyHistory(ISqlDbResource releaseManager, IUdrIdFactory idFactory, String customerCard) throws ESqlDbException{
		ArrayList list = new ArrayList<>();
		
		list.add(TSqlDbNamedFactory.createParam("CustomerCard", customerCard));
		
		return TSqlDbNamedFactory.readIteratorWithVertConv(
				releaseManager
				, selectReadLoyaltyHistory
				, list
				, new TReadLoyaltyHistoryVertConv(idFactory)
				, true );		
	}

    /**
     * Writes a simple receipt and its items to the database, then returns the receipt
     * structure combined with its new document id.
     */
    public static UdrStruct writeSimpleReceipt(ISqlDbResource resource,
            boolean releaseResource,
            String userName,
            TDbLibVersionControlBase.VersionOfDatabase database,
            UdrStruct struct) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {

        System.out.println("Początek writeSimpleReceipt()");
        try {
            // Zapisz doc
            String sql;
            ArrayList params;

            sql = "INSERT INTO Receipt("
                    + "PosId, ";
            // ReceiptId is optional. The same hasField test guards the value placeholder and the
            // parameter below, so all three must change together.
            if (struct.hasField("ReceiptId")) {
                sql += "ReceiptId, ";
            }
            sql += "OperatorId, "
                    + "ShiftId, "
                    + "CustomerId, "
                    + "StoreId, "
                    + "IsActive, "
                    + "IsOffline, "
                    + "Type, "
                    + "DocCounter, "
                    + "DocNr, "
                    + "OperationDate, "
                    + "CustomerCard, "
                    + "PostalCode, "
                    + "TotalBrutto, "
                    + "TotalNetto, "
                    + "TotalDiscount, "
                    + "DepositSold, "
                    + "DepositReturned, "
                    + "TotalPrepaid, "
                    + "TotalBill, "
                    + "TotalToPay, "
                    + "PrinterStatus, "
                    + "PrinterNumber, "
                    + "PrinterReportNumber, "
                    + "ValueDiscount, ";
            // IsPending and PendingOwner exist only from schema version 5. Older databases must
            // not receive these columns or their parameters.
            if (database.getNumberVersion() >= 5) {
                sql += "IsPending, PendingOwner, ";
            }
            // DiscountRoundupMethod exists only from schema version 3. Its placeholder and
            // parameter use the same version test.
            if (database.getNumberVersion() >= 3) {
                sql += "DiscountRoundupMethod, ";
            }
            // These four columns are always written, whatever the schema version.
            sql += "Creation, LastUpdate, ExternalId, DocumentSource)";
            sql += " VALUES("
                    + ":posId, ";
            if (struct.hasField("ReceiptId")) {
                sql += ":receiptId, ";
            }
            sql += ":operatorId, "
                    + ":shiftId, "
                    + ":customerId, "
                    + ":storeId, "
                    + ":isActive, "
                    + ":isOffline, "
                    + ":type, "
                    + ":docCounter, "
                    + ":docNr, "
                    + ":operationDate, "
                    + ":customerCard, "
                    + ":postalCode, "
                    + ":totalBrutto, "
                    + ":totalNetto, "
                    + ":totalDiscount, "
                    + ":depositSold, "
                    + ":depositReturned, "
                    + ":totalPrepaid, "
                    + ":totalBill, "
                    + ":totalToPay, "
                    + ":printerStatus, "
                    + ":printerNumber, "
                    + ":printerReportNumber, "
                    + ":valueDiscount, ";
            if (database.getNumberVersion() >= 5) {
                sql += ":isPending, :pendingOwner, ";
            }
            if (database.getNumberVersion() >= 3) {
                sql += ":discountRoundupMethod, ";
            }
            sql += ":creation, :lastUpdate, :externalId, :documentSource)";

            params = new ArrayList<>();

            // PosId is mandatory. getFieldIdentifierValue is called without a hasField or null
            // check, unlike the optional fields below.
            params.add(TSqlDbNamedFactory.createParam("posId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"))));

            // ReceiptId
            if (struct.hasField("ReceiptId")) {
                // The hasField test matches the one that added :receiptId to the SQL. There is no
                // null check here, so a present field must hold an identifier.
                params.add(TSqlDbNamedFactory.createParam("receiptId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("ReceiptId"))));
            }
            // OperatorId
            if (struct.hasField("OperatorId") && struct.getFieldIdentifierValue("OperatorId") != null) {
                params.add(TSqlDbNamedFactory.createParam("operatorId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("OperatorId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("operatorId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // ShiftId
            if (struct.hasField("ShiftId") && struct.getFieldIdentifierValue("ShiftId") != null) {
                params.add(TSqlDbNamedFactory.createParam("shiftId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("ShiftId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("shiftId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // CustomerId
            if (struct.hasField("CustomerId") && struct.getFieldIdentifierValue("CustomerId") != null) {
                params.add(TSqlDbNamedFactory.createParam("customerId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("customerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // StoreId
            if (struct.hasField("StoreId") && struct.getFieldIdentifierValue("StoreId") != null) {
                params.add(TSqlDbNamedFactory.createParam("storeId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("StoreId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("storeId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // IsActive
            if (struct.hasField("IsActive") && struct.getFieldBooleanValue("IsActive") != null) {
                // Booleans are stored as 1 or 0. IsActive defaults to 1 when the field is absent
                // or null, but IsOffline below defaults to SQL NULL.
                params.add(TSqlDbNamedFactory.createParam("isActive", struct.getFieldBooleanValue("IsActive") ? 1 : 0));
            } else {
                params.add(TSqlDbNamedFactory.createParam("isActive", 1));
            }
            // IsOffline
            if (struct.hasField("IsOffline") && struct.getFieldBooleanValue("IsOffline") != null) {
                params.add(TSqlDbNamedFactory.createParam("isOffline", struct.getFieldBooleanValue("IsOffline") ? 1 : 0));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("isOffline", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // Type
            params.add(TSqlDbNamedFactory.createParam("type", struct.getFieldIntegerValue("Type")));
            // DocCounter
            if (struct.hasField("DocCounter") && struct.getFieldIntegerValue("DocCounter") != null) {
                params.add(TSqlDbNamedFactory.createParam("docCounter", struct.getFieldIntegerValue("DocCounter")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("docCounter", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // DocNr
            if (struct.hasField("DocNr") && struct.getFieldStringValue("DocNr") != null) {
                params.add(TSqlDbNamedFactory.createParam("docNr", struct.getFieldStringValue("DocNr")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // OperationDate
            if (struct.hasField("OperationDate") && struct.getFieldDateValue("OperationDate") != null) {
                params.add(TSqlDbNamedFactory.createParam("operationDate", struct.getFieldDateValue("OperationDate")));
            } else {
                // When OperationDate is missing, the current time from TDateTimeFactory is used.
                // Creation and LastUpdate fall back the same way, each with its own call, so the
                // three fallback times can differ slightly.
                params.add(TSqlDbNamedFactory.createParam("operationDate", TDateTimeFactory.createDateTime().getTime()));
            }
            // CustomerCard
            if (struct.hasField("CustomerCard") && struct.getFieldStringValue("CustomerCard") != null) {
                params.add(TSqlDbNamedFactory.createParam("customerCard", struct.getFieldStringValue("CustomerCard")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("customerCard", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // PostalCode
            if (struct.hasField("PostalCode") && struct.getFieldStringValue("PostalCode") != null) {
                params.add(TSqlDbNamedFactory.createParam("postalCode", struct.getFieldStringValue("PostalCode")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("postalCode", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // TotalBrutto
            if (struct.hasField("TotalBrutto") && struct.getFieldBigDecimalValue("TotalBrutto") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalBrutto", struct.getFieldBigDecimalValue("TotalBrutto")));
            } else {
                // Money totals default to zero rather than NULL. ValueDiscount is the exception
                // and defaults to NULL.
                params.add(TSqlDbNamedFactory.createParam("totalBrutto", new BigDecimal(0.0)));
            }
            // TotalNetto
            if (struct.hasField("TotalNetto") && struct.getFieldBigDecimalValue("TotalNetto") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalNetto", struct.getFieldBigDecimalValue("TotalNetto")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalNetto", new BigDecimal(0.0)));
            }
            // TotalDiscount
            if (struct.hasField("TotalDiscount") && struct.getFieldBigDecimalValue("TotalDiscount") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalDiscount", struct.getFieldBigDecimalValue("TotalDiscount")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalDiscount", new BigDecimal(0.0)));
            }
            // DepositSold
            if (struct.hasField("DepositSold") && struct.getFieldBigDecimalValue("DepositSold") != null) {
                params.add(TSqlDbNamedFactory.createParam("depositSold", struct.getFieldBigDecimalValue("DepositSold")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("depositSold", new BigDecimal(0.0)));
            }
            // DepositReturned
            if (struct.hasField("DepositReturned") && struct.getFieldBigDecimalValue("DepositReturned") != null) {
                params.add(TSqlDbNamedFactory.createParam("depositReturned", struct.getFieldBigDecimalValue("DepositReturned")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("depositReturned", new BigDecimal(0.0)));
            }
            // TotalPrepaid
            if (struct.hasField("TotalPrepaid") && struct.getFieldBigDecimalValue("TotalPrepaid") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalPrepaid", struct.getFieldBigDecimalValue("TotalPrepaid")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalPrepaid", new BigDecimal(0.0)));
            }
            // TotalBill
            if (struct.hasField("TotalBill") && struct.getFieldBigDecimalValue("TotalBill") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalBill", struct.getFieldBigDecimalValue("TotalBill")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalBill", new BigDecimal(0.0)));
            }
            // TotalToPay
            if (struct.hasField("TotalToPay") && struct.getFieldBigDecimalValue("TotalToPay") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalToPay", struct.getFieldBigDecimalValue("TotalToPay")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalToPay", new BigDecimal(0.0)));
            }
            // PrinterStatus
            if (struct.hasField("PrinterStatus") && struct.getFieldIntegerValue("PrinterStatus") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerStatus", struct.getFieldIntegerValue("PrinterStatus")));
            } else {
                // PrinterStatus defaults to 0, while PrinterNumber and PrinterReportNumber default
                // to NULL.
                params.add(TSqlDbNamedFactory.createParam("printerStatus", new Integer(0)));
            }
            // PrinterNumber
            if (struct.hasField("PrinterNumber") && struct.getFieldIntegerValue("PrinterNumber") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerNumber", struct.getFieldIntegerValue("PrinterNumber")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("printerNumber", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // PrinterReportNumber
            if (struct.hasField("PrinterReportNumber") && struct.getFieldIntegerValue("PrinterReportNumber") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerReportNumber", struct.getFieldIntegerValue("PrinterReportNumber")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("printerReportNumber", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // ValueDiscount
            if (struct.hasField("ValueDiscount") && struct.getFieldBigDecimalValue("ValueDiscount") != null) {
                params.add(TSqlDbNamedFactory.createParam("valueDiscount", struct.getFieldBigDecimalValue("ValueDiscount")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("valueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));
            }
            // IsPending, PendingOwner
            if (database.getNumberVersion() >= 5) {
                // IsPending
                if (struct.hasField("IsPending") && struct.getFieldBooleanValue("IsPending") != null) {
                    params.add(TSqlDbNamedFactory.createParam("isPending", struct.getFieldBooleanValue("IsPending") ? 1 : 0));
                } else {
                    // IsPending defaults to 0 when absent, so a header written without it is not
                    // marked pending.
                    params.add(TSqlDbNamedFactory.createParam("isPending", 0));
                }
                // PendingOwner
                if (struct.hasField("PendingOwner") && struct.getFieldStringValue("PendingOwner") != null) {
                    params.add(TSqlDbNamedFactory.createParam("pendingOwner", struct.getFieldStringValue("PendingOwner")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("pendingOwner", ISqlDbStatementBaseParam.ParamType.STRING));
                }
            }
            // DiscountRoundupMethod (wersja bazy >= 3)
            if (database.getNumberVersion() >= 3) {
                if (struct.hasField("DiscountRoundupMethod") && struct.getFieldIntegerValue("DiscountRoundupMethod") != null) {
                    params.add(TSqlDbNamedFactory.createParam("discountRoundupMethod", struct.getFieldIntegerValue("DiscountRoundupMethod")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("discountRoundupMethod", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }
            }
            // Creation
            if (struct.hasField("Creation") && struct.getFieldDateValue("Creation") != null) {
                params.add(TSqlDbNamedFactory.createParam("creation", struct.getFieldDateValue("Creation")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("creation", TDateTimeFactory.createDateTime().getTime()));
            }
            // LastUpdate
            if (struct.hasField("LastUpdate") && struct.getFieldDateValue("LastUpdate") != null) {
                params.add(TSqlDbNamedFactory.createParam("lastUpdate", struct.getFieldDateValue("LastUpdate")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("lastUpdate", TDateTimeFactory.createDateTime().getTime()));
            }
            // ExternalId
            if (struct.hasField("ExternalId") && struct.getFieldStringValue("ExternalId") != null) {
                params.add(TSqlDbNamedFactory.createParam("externalId", struct.getFieldStringValue("ExternalId")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("externalId", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // DocumentSource
            if (struct.hasField("DocumentSource") && struct.getFieldIntegerValue("DocumentSource") != null) {
                params.add(TSqlDbNamedFactory.createParam("documentSource", struct.getFieldIntegerValue("DocumentSource")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("documentSource", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // The value returned by write is used as the receipt id for every item row and for the
            // DocId result below. The item inserts depend on this order: the header must be
            // written first.
            Integer receiptId = TSqlDbNamedFactory.write(resource, sql, params, userName, false);

            System.out.println("Nadane ID receipt = " + receiptId);

            // Zapisz pozycje paragonu
            if (struct.hasField("DocItems")) {
                sql = "INSERT INTO ReceiptItem(PosId, ReceiptId, ProductId, VatRate, ProductType, BasePrice, Price, DiscountType, DiscountValue, Quantity, TotalBrutto, TotalNetto, TotalDiscount, IsStorno, IsReturn, Barcode, ItemType, RemainingQuantity, SellPrice, ";
                // PriceMin exists only from schema version 17 and DiscountedPrice only from
                // version 19. Their placeholders and parameters below use the same tests.
                if (database.getNumberVersion() >= 17) {
                    sql += "PriceMin, ";
                }
                if (database.getNumberVersion() >= 19) {
                    sql += "DiscountedPrice, ";
                }
                sql += "CalcType, ExpireDate) ";
                sql += "VALUES(:posId, :receiptId, :productId, :vatRate, :productType, :basePrice, :price, :discountType, :discountValue, :quantity, :totalBrutto, :totalNetto, :totalDiscount, :isStorno, :isReturn, :barcode, :itemType, :remainingQuantity, :sellPrice, ";
                if (database.getNumberVersion() >= 17) {
                    sql += ":priceMin, ";
                }
                if (database.getNumberVersion() >= 19) {
                    sql += ":discountedPrice, ";
                }
                sql += ":calcType, :expireDate)";

                // The item SQL is built once and reused for every row. Only the parameter list is
                // rebuilt per row.
                UdrTable table = struct.getFieldTableValue("DocItems");

                for (int i = 0; i < table.getCount(); i++) {
                    // Each table entry is cast to UdrStruct. An entry of any other type throws
                    // ClassCastException part way through, after earlier rows have already been
                    // written.
                    UdrStruct sh = (UdrStruct) table.getValue(i);

                    params = new ArrayList<>();

                    // An item's PosId comes from the receipt struct, not the item, so every item
                    // shares the header's PosId.
                    params.add(TSqlDbNamedFactory.createParam("posId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"))));
                    // Uses the id returned by the header insert, not any ReceiptId field on the
                    // item.
                    params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
                    // ProductId has no presence or null check and is bound as returned.
                    params.add(TSqlDbNamedFactory.createParam("productId", sh.getFieldIntegerValue("ProductId")));
                    if (sh.hasField("VatRate") && sh.getFieldBigDecimalValue("VatRate") != null) {
                        params.add(TSqlDbNamedFactory.createParam("vatRate", sh.getFieldBigDecimalValue("VatRate")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("vatRate", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (sh.hasField("ProductType") && sh.getFieldIntegerValue("ProductType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("productType", sh.getFieldIntegerValue("ProductType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("productType", 0));
                    }
                    if (sh.hasField("BasePrice") && sh.getFieldBigDecimalValue("BasePrice") != null) {
                        params.add(TSqlDbNamedFactory.createParam("basePrice", sh.getFieldBigDecimalValue("BasePrice")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("basePrice", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("Price") && sh.getFieldBigDecimalValue("Price") != null) {
                        params.add(TSqlDbNamedFactory.createParam("price", sh.getFieldBigDecimalValue("Price")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("price", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("DiscountType") && sh.getFieldIntegerValue("DiscountType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("discountType", sh.getFieldIntegerValue("DiscountType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("discountType", 0));
                    }
                    if (sh.hasField("DiscountValue") && sh.getFieldBigDecimalValue("DiscountValue") != null) {
                        params.add(TSqlDbNamedFactory.createParam("discountValue", sh.getFieldBigDecimalValue("DiscountValue")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("discountValue", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("Quantity") && sh.getFieldBigDecimalValue("Quantity") != null) {
                        params.add(TSqlDbNamedFactory.createParam("quantity", sh.getFieldBigDecimalValue("Quantity")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("quantity", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalBrutto") && sh.getFieldBigDecimalValue("TotalBrutto") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalBrutto", sh.getFieldBigDecimalValue("TotalBrutto")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalBrutto", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalNetto") && sh.getFieldBigDecimalValue("TotalNetto") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalNetto", sh.getFieldBigDecimalValue("TotalNetto")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalNetto", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalDiscount") && sh.getFieldBigDecimalValue("TotalDiscount") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalDiscount", sh.getFieldBigDecimalValue("TotalDiscount")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalDiscount", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("IsStorno") && sh.getFieldBooleanValue("IsStorno") != null) {
                        params.add(TSqlDbNamedFactory.createParam("isStorno", sh.getFieldBooleanValue("IsStorno") ? 1 : 0));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("isStorno", 0));
                    }
                    if (sh.hasField("IsReturn") && sh.getFieldBooleanValue("IsReturn") != null) {
                        params.add(TSqlDbNamedFactory.createParam("isReturn", sh.getFieldBooleanValue("IsReturn") ? 1 : 0));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("isReturn", 0));
                    }
                    if (sh.hasField("Barcode") && sh.getFieldStringValue("Barcode") != null) {
                        params.add(TSqlDbNamedFactory.createParam("barcode", sh.getFieldStringValue("Barcode")));
                    } else {
                        // A missing Barcode is stored as an empty string, not NULL.
                        params.add(TSqlDbNamedFactory.createParam("barcode", ""));
                    }
                    if (sh.hasField("ItemType") && sh.getFieldIntegerValue("ItemType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("itemType", sh.getFieldIntegerValue("ItemType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("itemType", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                    if (sh.hasField("RemainingQuantity") && sh.getFieldBigDecimalValue("RemainingQuantity") != null) {
                        params.add(TSqlDbNamedFactory.createParam("remainingQuantity", sh.getFieldBigDecimalValue("RemainingQuantity")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("remainingQuantity", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (sh.hasField("SellPrice") && sh.getFieldBigDecimalValue("SellPrice") != null) {
                        params.add(TSqlDbNamedFactory.createParam("sellPrice", sh.getFieldBigDecimalValue("SellPrice")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("sellPrice", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (database.getNumberVersion() >= 17) {
                        if (sh.hasField("PriceMin") && sh.getFieldBigDecimalValue("PriceMin") != null) {
                            params.add(TSqlDbNamedFactory.createParam("priceMin", sh.getFieldBigDecimalValue("PriceMin")));
                        } else {
                            // PriceMin defaults to zero, unlike DiscountedPrice, which defaults to
                            // NULL.
                            params.add(TSqlDbNamedFactory.createParam("priceMin", new BigDecimal(0.0)));
                        }
                    }
                    if (database.getNumberVersion() >= 19) {
                        if (sh.hasField("DiscountedPrice") && sh.getFieldBigDecimalValue("DiscountedPrice") != null) {
                            params.add(TSqlDbNamedFactory.createParam("discountedPrice", sh.getFieldBigDecimalValue("DiscountedPrice")));
                        } else {
                            params.add(TSqlDbNamedFactory.createNullParam("discountedPrice", ISqlDbStatementBaseParam.ParamType.NUMBER));
                        }
                    }
                    if (sh.hasField("CalcType") && sh.getFieldIntegerValue("CalcType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("calcType", sh.getFieldIntegerValue("CalcType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("calcType", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                    if (sh.hasField("ExpireDate") && sh.getFieldDateValue("ExpireDate") != null) {
                        params.add(TSqlDbNamedFactory.createParam("expireDate", sh.getFieldDateValue("ExpireDate")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("expireDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
                    }

                    Integer receiptItemId = TSqlDbNamedFactory.write(resource, sql, params, userName, false);

                    System.out.println("Nadane ID receiptItem = " + receiptItemId);
                }
            }

            // The result holds DocId, built from the PosId and the receipt id returned by the
            // header write, and is merged into the input struct.
            TBasicUdrStruct resultStruct = new TBasicUdrStruct();
            int posId = locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"));
            resultStruct.addIdentifierValue("DocId", locIdFactory.createFromTwoInt(posId, receiptId));

            return UdrFactory.combineUdrStruct(struct, resultStruct);
        } finally {
            // The resource is released only when the caller asks for it, whether the method
            // returns normally or throws. Otherwise the caller remains responsible for releasing
            // it.
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * read doc by id
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrStruct documentReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            // Element 0 of the id table is the POS id and element 1 the receipt id, the same
            // layout every method here uses.
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            return TSqlDbNamedFactory.readStructWithRowConv(resource, getReadSingleDocForKK20(), params, new TDocListRowConverter(), "error documentReadById", release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            // Release is done here in finally and is also passed to the reader, so the resource
            // may be released twice when release is true.
            if (release) {
                resource.release();
            }
        }

    }

    /**
     * zapytanie odczytu pozycji paragonu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadProducts() {
        // ReceiptItemId is also returned under an alias so it stays available when the columns
        // from RI.* and DIE.* share names.
        return "SELECT RI.ReceiptItemId as LocReceiptItemId,RI.*,DIE.*,R.Type"
                + " FROM Receipt R,ReceiptItem RI LEFT JOIN DocItemExt DIE ON(RI.PosId=DIE.PosId AND RI.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId)"
                + " WHERE R.PosId=RI.PosId AND R.ReceiptId=RI.ReceiptID "
                + "  AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read doc product
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator documentProductsReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            // The reader gets the id factory from getIdFactory(), not the idFactory parameter,
            // which is used only for the key parts.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadProducts(), params, new JDocumentProductConverter(getIdFactory()), release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            // With release true the resource is released as soon as the iterator is returned,
            // before the caller reads it.
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * zapytanie odczytu stawek vat paragonu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadVatRates() {
        return "SELECT RV.*,R.Type as ReceiptType"
                + " FROM Receipt R,ReceiptVat RV"
                + " WHERE R.PosId=RV.PosId AND R.ReceiptId=RV.ReceiptID "
                + " AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read vat rates
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator documentVatRatesReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadVatRates(), params, new TVatRatesRowConverter(idFactory), release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (release) {
                // Same as for products: with release true the resource is released before the
                // returned iterator is read.
                resource.release();
            }
        }
    }

    /**
     * zapytanie szczegóły zestawu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadDocFormKK20() {
        // The inner join on Pos drops receipts whose PosId has no Pos row.
        return "Select R.ReceiptId, P.PosGroupId ,R.PosId, R.LastUpdate,"
                + "R.DocNr As Number,"
                + "R.OperatorId AS OperatorId,"
                + "R.CustomerId As CustomerId ,"
                + "R.Type As Type ,"
                + "R.TotalToPay as TotalBrutto ,"
                + "R.TotalNetto as TotalNetto ,"
                + "R.IsActive as IsActive ,"
                + "R.OperationDate As OperationDate ,"
                + "R.TotalToPay"
                + " FROM Receipt R  ,Pos P"
                + " WHERE R.PosId = P.PosId ";
    }

    /**
     * zapytanie odczyt dla jednego zestawu dla kasy kk20
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadSingleDocForKK20() {
        // The base query already ends with a WHERE join on Pos, so the key filters are appended
        // with AND.
        return getReadDocFormKK20()
                + " AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read new receipt for kk20, from selected pos
     *
     * @param resource
     * @param orderActiveFlag
     * @param orderDisableFlag
     * @param docsTypesList
     * @param starDate
     * @param endDate
     * @param lastUpdate
     * @param deviceList
     * @param dbVersion
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator readDocumentsList(ISqlDbResource resource, boolean orderActiveFlag, boolean orderDisableFlag, List<TDbLibDocument.DocType> docsTypesList, IDateTime starDate, IDateTime endDate, IDateTime lastUpdate, List<UdrIdentifier> deviceList, TDbLibVersionControlBase.VersionOfDatabase dbVersion) throws ESqlDbException, UdrException {
        // Incremented once per date filter but never read afterwards.
        int localcounter = 1;
        String query = getReadDocFormKK20();

        String DocumentsTypeParam = query + " AND R.Type in(";

        // Document type codes are concatenated into the SQL text, not bound. With an empty list
        // the clause becomes "R.Type in()".
        for (int i = 0; i < docsTypesList.size(); i++) {
            int docType = TDbLibDocument.documentTypeToInt(docsTypesList.get(i));
            DocumentsTypeParam += docType;
            if (docsTypesList.size() - 1 != i) {
                DocumentsTypeParam += ",";
            }
        }

        DocumentsTypeParam += ")";
        ArrayList params = new ArrayList<>();

        // Both IsActive placeholders are always in the query, but they are bound only when at
        // least one flag is set; with both flags false Active1 and Active2 get no parameter.
        query = DocumentsTypeParam + " AND (R.IsActive=:Active1 OR R.IsActive=:Active2)";

        /* if filtrowanie tylko aktywne i nie aktywne dokumenty, więc wystarczy wyrażenie (R.IsActive=1 OR R.IsActive=0) 
        * if filtrowanie tylko aktywnych dokumentów więc dodatkowy parametr R.IsActive=1 czyli blok warunków będzie wyglądał tak (R.IsActive=1 OR R.IsActive=1)
        * if filtrowanie tylko nie aktywnych więc blok warunków widzi tak (R.IsActive=0 OR R.IsActive=0)
         */
        if (orderActiveFlag && orderDisableFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 1));
            params.add(TSqlDbNamedFactory.createParam("Active2", 0));
        } else if (orderActiveFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 1));
            params.add(TSqlDbNamedFactory.createParam("Active2", 1));
        } else if (orderDisableFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 0));
            params.add(TSqlDbNamedFactory.createParam("Active2", 0));
        }

        // The IsPending filter is added only from database version 5 on; it is left out for older
        // versions.
        if (dbVersion.getNumberVersion() >= 5) {
            query += " AND ( IsPending =0 OR IsPending IS null) ";
        }

        if (starDate != null) {
            params.add(TSqlDbNamedFactory.createParam("StartDate", starDate));
            query += " AND ";
            query += " R.OperationDate >= :StartDate ";
            localcounter++;
        }
        if (endDate != null) {
            params.add(TSqlDbNamedFactory.createParam("EndDate", endDate));
            query += " AND ";
            // The start date is inclusive and the end date exclusive, so consecutive ranges
            // sharing a boundary never return the same receipt twice.
            query += " R.OperationDate < :EndDate ";
            localcounter++;
        }

        if (deviceList != null) {
            // Runs only while i > deviceList.size(), which never holds for i = 0, so the body
            // never executes and no PosGroupId filter is added whatever list is passed.
            for (int i = 0; i > deviceList.size(); i++) {
                query += " AND P.PosGroupId In(";

                try {
                    query += "'" + getIdFactory().getIntFromId(deviceList.get(i)) + "'";
                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                if (i != deviceList.size() - 1) {
                    query += ",";
                }
                query += ")";
            }
        }
        // LastUpdate is always added and compared with strict greater-than, so a row whose
        // LastUpdate equals the passed value is not returned again.
        query += " AND R.LastUpdate>:LastUpdate";
        params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
        query += " ORDER BY R.OperationDate";
        try {
            // The resource is handed over with release set to true; this method has no finally
            // block of its own.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, params, new TDocListRowConverter(), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Usuwanie rekordów powiązanych do paragonów
     * @param idReceipt numer receipta
     * @param resource wskaźnik zasobów
     * @throws ESqlDbException
     * @throws UdrException
     */
    private static void deleteReceiptRelated(UdrIdentifier idReceipt, ISqlDbResource resource) throws ESqlDbException, UdrException {
        // Receipt-related tables are cleared one by one, with the release flag false so the same
        // resource stays usable between deletes.
        TDbLibDocument.deleteFromTable("PaymentPlan", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptVat", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptItemIndex", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptItem", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptDescription", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("AddReceiptOperator", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptToReceipt", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptCoupon", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptBill", idReceipt, resource, getIdFactory(), false);

        TDbLibDocument.deleteFromTable("ReceiptPayment", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptCurrency", idReceipt, resource, getIdFactory(), false);
    }

    /**
     * ustawienie parametru 25 na 2 czyli że dokument został już skorygowany i
     * przeczytany.
     *
     * @param docIdentifier
     * @param resource
     * @param IDFactory
     * @param releaseResources
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void setCorrectedReceiptAsReaded(final UdrIdentifier docIdentifier, ISqlDbResource resource, final IUdrIdFactory IDFactory, boolean releaseResources) throws ESqlDbException, UdrException {
        // The old type-25 description is deleted first so that only one row holds the value "2"
        // after the write. releaseResources is not used; both calls pass false.
        receiptDescriptionDelete(resource, docIdentifier, 25, IDFactory, false);
        receiptDescriptionWrite(resource, docIdentifier, 25, "2", "", false, false);
    }

   

    /**
     * Update payment method in receipt
     *
     * @param paymentList
     * @param docIdentifier
     * @param resource
     * @param transactionFlag
     * @param isLoggedOnService
     * @throws ESqlDbException
     */
    @SuppressWarnings({"BroadCatchBlock", "TooBroadCatch"})
    public static void updatePaymentMethod(IPaymentListEditor paymentList, final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean transactionFlag, boolean isLoggedOnService) throws ESqlDbException {
        try {

            // Only with transactionFlag set are all writes wrapped in one transaction and rolled
            // back on failure. Otherwise each write stands alone and a failure can leave the
            // description written but the payments deleted.
            if (transactionFlag) {
                locStartTransaction(resource);
            }
            IPaymentListEditor pattern = null;

            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);

            //
            // Zapisujemy informacje o płatnościach paragonu do tabeli opisów paragonu
            //
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setReceiptId(ids[1]);
            rd.setPosId(ids[0]);
            rd.setDescType(new Integer(27));
            rd.read(resource, false);
            String strDescription = rd.getDescription();
            StringBuilder sb = new StringBuilder("");
            if (strDescription != null && strDescription.length() > 0) {
                // Earlier history is kept and "@" separates it from the entry built below.
                // readReceiptPaymentHistoryEntries counts entries by splitting on this character,
                // so one stored snapshot gives 1 and two give 2.
                sb.append(strDescription).append("@");
            }

            StringBuilder strQuery = new StringBuilder("select ");
            strQuery.append("rp.PaymentFormId as PaymentFormId, ");
            strQuery.append("rp.CurrencyId as CurrencyId, ");
            strQuery.append("rp.Value as Value, ");
            strQuery.append("rp.ValueInCurrency as ValueInCurrency, ");
            strQuery.append("rp.Change as Change, ");
            strQuery.append("rp.ChangeInCurrency as ChangeInCurrency, ");
            strQuery.append("rp.Description as Description, ");
            strQuery.append("rc.CurrencyRate as CurrencyRate, ");
            strQuery.append("rc.Total as Total, ");
            strQuery.append("rc.TotalInCurrency as TotalInCurrency ");
            strQuery.append("from ReceiptPayment rp ");
            strQuery.append("join ReceiptCurrency rc on rp.CurrencyId = rc.CurrencyId ");
            strQuery.append("where rp.ReceiptId = :RecId1 and rc.ReceiptId = :RecId2 and rp.PosId = :PosId1 and rc.PosId = :PosId2");
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("RecId1", ids[1]));
            params.add(TSqlDbNamedFactory.createParam("RecId2", ids[1]));
            params.add(TSqlDbNamedFactory.createParam("PosId1", ids[0]));
            params.add(TSqlDbNamedFactory.createParam("PosId2", ids[0]));

            // The current payments are read before the delete further down, so the saved
            // description holds the payments as they were before this update.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithVertConv(resource, strQuery.toString(), params, null, false);
            StringBuilder sb1 = new StringBuilder("");
            while (it.next()) {
                UdrStruct us = it.getCurrentValue();
                // Pobieramy wartości
                int paymentFormId = us.getFieldIntegerValue("PaymentFormId");
                int currencyId = us.getFieldIntegerValue("CurrencyId");
                BigDecimal value = us.getFieldBigDecimalValue("Value");
                BigDecimal valueInCurrency = us.getFieldBigDecimalValue("ValueInCurrency");
                BigDecimal change = us.getFieldBigDecimalValue("Change");
                BigDecimal changeInCurrency = us.getFieldBigDecimalValue("ChangeInCurrency");
                String paymentDescription = us.getFieldStringValue("Description");

                BigDecimal currencyRate = us.getFieldBigDecimalValue("CurrencyRate");
                BigDecimal total = us.getFieldBigDecimalValue("Total");
                BigDecimal totalInCurrency = us.getFieldBigDecimalValue("TotalInCurrency");

                // Tworzymy opis wg wzoru:
                // 99;9;999.00;999.00;0.00;0.00;;2.0000;999.00;1998.00;2023-04-19 15:25:35.610
                // 1 rekord wzór: <Form Id>;<Curr Id>;<ReceiptPayment.Value>;<ReceiptPayment.ValueInCurrency>;<ReceiptPayment.Change>;<ReceiptPayment.ChangeInCurrency>;<ReceiptPayment.Description>;<ReceiptCurrency.CurrencyRate>;<ReceiptCurrency.Total>;<ReceiptCurrency.TotalInCurrency>;<EDIT_TIMESTAMP>
                // Jeżeli więcej rekordów jest np. dwa (przy płatności wielowalutowej) to rekordy są oddzielone znakiem '|' bez spacji.
                // 99;9;999.00;999.00;0.00;0.00;;2.0000;999.00;1998.00;2023-04-19 15:25:35.610|9;9;888.00;888.00;0.00;0.00;;3.0000;888.00;2664.00;2023-04-19 15:25:35.610
                if (sb1.length() > 0) {
                    sb1.append("|");
                }
                sb1.append(paymentFormId + ";");
                sb1.append(currencyId + ";");
                // Null amounts are written as the text "null" so every record keeps the same
                // number of ";"-separated fields.
                sb1.append((value != null ? value : "null") + ";");
                sb1.append((valueInCurrency != null ? valueInCurrency : "null") + ";");
                sb1.append((change != null ? change : "null") + ";");
                sb1.append((changeInCurrency != null ? changeInCurrency : "null") + ";");
                sb1.append((paymentDescription != null ? paymentDescription : "null") + ";");
                sb1.append((currencyRate != null ? currencyRate : "null") + ";");
                sb1.append((total != null ? total : "null") + ";");
                sb1.append((totalInCurrency != null ? totalInCurrency : "null") + ";");
                // Each record ends with the time of this update, not the time of the original
                // payment.
                sb1.append(TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
            }

            sb.append(sb1.toString());
            rd.setDescription(sb.toString());
            rd.write(resource, "", false, "");

            // Payments and currencies are deleted and then rewritten from paymentList, so any row
            // in those tables not in the list is lost.
            TDbLibDocument.deleteFromTable("ReceiptPayment", docIdentifier, resource, getIdFactory(), false);
            TDbLibDocument.deleteFromTable("ReceiptCurrency", docIdentifier, resource, getIdFactory(), false);

            ArrayList paramList;
            for (int i = 0; i < paymentList.getCurrencyPaymentCount(); i++) {
                ICurrencyPaymentEditor currencyPayment = paymentList.getCurrencyPaymentEditor(i);
                // Currencies with a zero total get no ReceiptCurrency row, and zero-value single
                // payments get no ReceiptPayment row.
                if (currencyPayment.getTotal().compareTo(TNumbersFactory.ZERO) != 0) {
                    paramList = new ArrayList<>();

                    paramList.add(TSqlDbFactory.createParam(1, ids[0]));
                    paramList.add(TSqlDbFactory.createParam(2, ids[1]));
                    paramList.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(currencyPayment.getCurrency().getId())));

                    paramList.add(TSqlDbFactory.createParam(4, currencyPayment.getCurrencyRate()));
                    paramList.add(TSqlDbFactory.createParam(5, currencyPayment.getTotal()));
                    paramList.add(TSqlDbFactory.createParam(6, currencyPayment.getTotalInCurrency()));
                    TSqlDbFactory.write(resource, insertReceiptCurrencyQuery(), paramList, "", false);
                }
            }

            for (int i = 0; i < paymentList.getCurrencyPaymentCount(); i++) {
                ICurrencyPaymentEditor currencyPayment = paymentList.getCurrencyPaymentEditor(i);
                for (int n = 0; n < currencyPayment.getPaymentCount(); n++) {
                    ICurrencyPaymentEditor.ISinglePaymentValueEditor sp = currencyPayment.getPaymentValueEditor(n);
                    if (sp.getValue().compareTo(TNumbersFactory.ZERO) != 0) {
                        paramList = new ArrayList<>();

                        paramList.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(sp.getPaymentForm().getId())));
                        paramList.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(currencyPayment.getCurrency().getId())));
                        paramList.add(TSqlDbFactory.createParam(3, ids[0]));
                        paramList.add(TSqlDbFactory.createParam(4, ids[1]));
                        paramList.add(TSqlDbFactory.createParam(5, sp.getValue()));
                        paramList.add(TSqlDbFactory.createParam(6, sp.getValueInCurrency()));
                        // Change is taken from the currency and copied into every payment row of
                        // that currency, so a currency with two payment forms stores its change
                        // twice.
                        paramList.add(TSqlDbFactory.createParam(7, currencyPayment.getChange()));
                        paramList.add(TSqlDbFactory.createParam(8, currencyPayment.getChangeInCurrency()));
                        paramList.add(TSqlDbFactory.createParam(9, sp.getDescription()));
                        TSqlDbFactory.write(resource, insertReceiptPaymentQuery, paramList, "", false);
                    }
                }
            }

            // The receipt's LastUpdate is touched so the changed receipt is picked up again by
            // readDocumentsList, which filters on LastUpdate.
            TDbLibDocument.documentLastUpdate(resource, docIdentifier, false, false);

            if (transactionFlag) {
                locCommitTransaction(resource);
            }
        } catch (SqlDbNoneTransactionException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            e.printStackTrace();
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (UdrException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (Exception e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } finally {
            // The resource is released on isLoggedOnService, not on transactionFlag.
            if (isLoggedOnService) {
                resource.release();
            }
        }
    }

    /**
     * Read reportDate for selected POS.
     *
     * @param idPos
     * @param resource
     * @param isLoggedOnService
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readRecentFiscalReportDate(final int idPos, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime myDateTime = null;
        try {

            // Rows are sorted newest first and only the first row is read, so the most recent
            // report date is returned.
            String strQuery = "select * from FiscalReport where PosId = :PosId order by ReportDate desc";
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("PosId", idPos));
            UdrStruct u = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strQuery, paramList, null, false);

            if (u != null && u.hasField("ReportDate")) {
                myDateTime = TDateTimeFactory.createDateTime(u.getFieldDateValue("ReportDate"));
            }
            return myDateTime;
        } catch (ESqlDbException ex) {
            // A database error is swallowed here and null is returned, the same as for a POS with
            // no fiscal report; UdrException is still thrown.
            return myDateTime;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }

    }

    /**
     * Zwraca ilość wpisów historii płatności paragonu.
     *
     * @param docIdentifier
     * @param resource
     * @param isLoggedOnService
     * @return ilość wpisów
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static int readReceiptPaymentHistoryEntries(final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        int result = 0;
        try {
            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);

            //
            // Odczytujemy historię płatności paragonu z tabeli opisów paragonu
            //
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setReceiptId(ids[1]);
            rd.setPosId(ids[0]);
            rd.setDescType(new Integer(27));
            rd.read(resource, false);
            String strDescription = rd.getDescription();

            if (strDescription != null && strDescription.trim().length() > 0) {
                // The count is the number of "@"-separated parts; a blank or missing description
                // gives 0.
                String[] tokens = strDescription.split("[@]");
                result = tokens.length;
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * Zwraca datę utworzenia paragonu
     *
     * @param docIdentifier
     * @param resource
     * @param isLoggedOnService
     * @return data utworzenia
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readReceiptCreationDate(final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime result = null;
        try {
            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);
            String strQuery = "select Creation from Receipt where PosId = :PosId and ReceiptId = :ReceiptId";
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));
            UdrStruct u = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strQuery, paramList, null, false);
            // Null is returned when no receipt matches the identifier.
            if (u != null && u.hasField("Creation")) {
                result = TDateTimeFactory.createDateTime(u.getFieldDateValue("Creation"));
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * Odczytaj datę z ostatniego wiersza RateLog.
     *
     * @param resource
     * @param isLoggedOnService
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readRateLogLastEntryDate(ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime myDateTime = null;
        try {
            // Newest date first; only the first row is used and null is returned when RateLog is
            // empty.
            String strQuery = "select Date from RateLog order by Date desc";
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, strQuery, TSqlDbNamedFactory.createEmptyParamList(), null, false);
            if (it != null && it.next()) {
                UdrStruct us = it.getCurrentValue();
                myDateTime = TDateTimeFactory.createDateTime(us.getFieldDateValue("Date"));
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return myDateTime;
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - poz id
     * @param receiptId - Receipt id
     * @param currencyTable - UDR table with currency detailes
     *
     * Write receipt (sale with rate), sale currency etc. to local log rate for Rate Receipt report (only foreign currencies)
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void writeReceiptToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId, UdrTable currencyTable) throws ESqlDbException, UdrException{
        try{
            // A table holding only the default currency writes nothing; the loop below also skips
            // default entries, so this is a shortcut for that case.
            if (currencyTable.getCount() == 1 && ((UdrStruct) currencyTable.getValue(0)).getFieldStructValue("Currency").getFieldBooleanValue("IsDefaultCurrency")) {
                return;
            }
            for(int i=0; i<currencyTable.getCount(); i++) {
                UdrStruct item = ((UdrStruct) currencyTable.getValue(i)).getFieldStructValue("Currency");
                if (!item.getFieldBooleanValue("IsDefaultCurrency")) {
                    int currencyId = TDbLibDocument.getIdFactory().getIntFromId(item.getFieldIdentifierValue("CurrencyId"));
                    BigDecimal currencyRate = item.getFieldBigDecimalValue("Rate");
                    Date correctionDate = null;
                    String sellTableNumber = null;
                    // The correction date and sell table number are read only when the entry has a
                    // true HasRateLog field; otherwise both are written as null.
                    if (item.hasField("HasRateLog")) {
                        if (item.getFieldBooleanValue("HasRateLog")){
                            correctionDate = item.getFieldDateValue("Date");
                            sellTableNumber = item.getFieldStringValue("SellTableNumber");
                        }
                    }
                    // Inner writes never release the resource; only the outer finally does, when
                    // autoRelease is set.
                    writeToReceiptRateLog(resource, false, posId, receiptId, currencyId, 0, currencyRate, correctionDate, sellTableNumber);
                }
            }
        } catch (UdrException ue) {
            throw ue;
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param checkAllDates - przy true zapisywana jest tylko pierwsza waluta zwracanego dokumentu, przy false wszystkie
     * @param posId - poz id zwracanego dokumentu
     * @param receiptId - Receipt id zwracanego dokumetnu
     *
     * Write sale refund currency etc. to local log rate for Rate Receipt report (only foreign currencies)
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void writeReceiptRefoundToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, boolean checkAllDates, int posId, int receiptId) throws ESqlDbException, UdrException{
        try{
            int posId2 = 0;
            int receiptId2 = 0;
            Date correctionDate = null;

            StringBuilder sb = new StringBuilder("");
            sb.append("select PosId2, ReceiptId2 ");
            sb.append("from ReceiptToReceipt ");
            sb.append("where PosId = :PosId and ReceiptId = :ReceiptId ");
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
            // With no ReceiptToReceipt link both ids stay 0, so the later queries look up receipt
            // 0 on POS 0.
            UdrStruct items = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sb.toString(), sqlPars, null, false);
            if (items != null) {
                posId2 = items.getFieldIntegerValue("PosId2");
                receiptId2 = items.getFieldIntegerValue("ReceiptId2");
            }

            sb = new StringBuilder("");
            sb.append("select Creation ");
            sb.append("from Receipt ");
            sb.append("where PosId = :PosId and ReceiptId = :ReceiptId ");
            sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId2));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId2));
            UdrStruct item = TSqlDbNamedFactory.readStructWithRowConv(resource, sb.toString(), sqlPars, null, "", false);
            if (item != null) {
                // The creation date is cut to the date only and moved back one day, e.g. a receipt
                // created on the 10th at 14:00 gives the 9th at 00:00 as the upper bound for
                // RateLog.
                IDateTime creationDate = TTools.asDateOnly(TDateTimeFactory.createDateTime(item.getFieldDateValue("Creation")));
                creationDate.subtractDays(1);
                correctionDate = creationDate.getTime();
            }

            sb = new StringBuilder("");
            sb.append("select RC.CurrencyId as CurrencyId, RC.CurrencyRate as CurrencyRate, C.IsDefault as IsDefault ");
            sb.append("from ReceiptCurrency RC ");
            sb.append("join Currency C on C.CurrencyId = RC.CurrencyId ");
            sb.append("where RC.PosId = :PosId and RC.ReceiptId = :ReceiptId ");
            sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId2));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId2));
            UdrClosableIterator recIterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sb.toString(), sqlPars, null, false);
            UdrStruct recItems = null;
            int currencyId = -1, isDefault = -1;
            BigDecimal currencyRate = null;
            UdrStruct dcnItems = null;
            // With checkAllDates true only the first currency row is handled, and if that row is
            // the default currency nothing is written at all.
            while ((recIterator != null) && recIterator.next()) {
                recItems = recIterator.getCurrentValue();
                currencyId = recItems.getFieldIntegerValue("CurrencyId");
                currencyRate = recItems.getFieldBigDecimalValue("CurrencyRate");
                isDefault = recItems.getFieldIntegerValue("IsDefault");

                // próba pobrania daty wykonania korekty i numeru stołu wykonującego korektę
                sb = new StringBuilder("");
                sb.append("select Date, SellTableNumber ");
                sb.append("from RateLog ");
                sb.append("where CurrencyId = :CurrencyId and Date <= :Date ");
                sb.append("order by Date desc ");

                sqlPars = new ArrayList();
                sqlPars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
                sqlPars.add(TSqlDbNamedFactory.createParam("Date", correctionDate));
                // The iterators opened here and above are never closed in this method.
                UdrClosableIterator rateIterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sb.toString(), sqlPars, null, false);
                Date rateDate = null;
                String sellTableNumber = null;
                // Only the newest RateLog row on or before the bound is used, thanks to the
                // descending order; with none, date and table number are written as null.
                if ((rateIterator != null) && rateIterator.next()) {
                    dcnItems = rateIterator.getCurrentValue();
                    rateDate = dcnItems.getFieldDateValue("Date");
                    sellTableNumber = dcnItems.getFieldStringValue("SellTableNumber");
                }

                if (isDefault != 1) {
                    writeToReceiptRateLog(resource, false, posId, receiptId, currencyId, 0, currencyRate, rateDate, sellTableNumber);
                }
                if (checkAllDates) return;
            }
        } catch (UdrException ue) {
            throw ue;
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - posId
     * @param receiptId - Receipt Id
     *
     * Write receipt currency rate to ReceiptRateLog
     * @throws ESqlDbException
     */
    public static void writeToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId, int currencyId, int type, BigDecimal rate, Date rateCorrectionDate, String tableNumber) throws ESqlDbException{
        try{
            String sql = "insert into ReceiptRateLog(PosId, ReceiptId, CurrencyId, Type, Rate, Date, TableNumber) values(:PosId, :ReceiptId, :CurrencyId, :Type, :Rate, :Date, :TableNumber)";
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
            sqlPars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
            sqlPars.add(TSqlDbNamedFactory.createParam("Type", type));
            sqlPars.add(TSqlDbNamedFactory.createParam("Rate", rate));
            sqlPars.add(TSqlDbNamedFactory.createParam("Date", rateCorrectionDate));
            sqlPars.add(TSqlDbNamedFactory.createParam("TableNumber", tableNumber));

            // The insert uses autoRelease false on the inner call; release is governed by this
            // method's own flag in finally.
            TSqlDbNamedFactory.write(resource, sql, sqlPars, "", false);
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * Write cashier clearing currency rate to CCRateLog
     * @throws ESqlDbException
     */
    public static void writeToCCRateLog(ISqlDbResource resource, boolean autoRelease, int ccId, int cashierId, int shiftId, int currencyId, int type, BigDecimal rate, Date rateCorrectionDate, String tableNumber) throws ESqlDbException{
        try{
            String sql = "insert into CCRateLog(CCId, CashierId, ShiftId, CurrencyId, Type, Rate, Date, TableNumber) values(:CCId, :CashierId, :ShiftId, :CurrencyId, :Type, :Rate, :Date, :TableNumber)";
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("CCId", ccId));
            sqlPars.add(TSqlDbNamedFactory.createParam("CashierId", cashierId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ShiftId", shiftId));
            sqlPars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
            sqlPars.add(TSqlDbNamedFactory.createParam("Type", type));
            sqlPars.add(TSqlDbNamedFactory.createParam("Rate", rate));
            sqlPars.add(TSqlDbNamedFactory.createParam("Date", rateCorrectionDate));
            sqlPars.add(TSqlDbNamedFactory.createParam("TableNumber", tableNumber));

            TSqlDbNamedFactory.write(resource, sql, sqlPars, "", false);
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - posId of check
     * @param receiptId - Receipt Id
     *
     * Delete receipt currency rate log
     * @throws ESqlDbException
     */
    public static void deleteReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId) throws ESqlDbException{
        try{
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));

            // The delete statement text comes from deleteReceiptRateLogQuery and must bind the
            // named parameters PosId and ReceiptId.
            TSqlDbNamedFactory.write(resource, TDbLibDocument.deleteReceiptRateLogQuery(), sqlPars, "", false);
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    private static class TDocListRowConverter implements UdrRowConverter{
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            UdrRowConverter.UdrColumnMap ret;
            ret = UdrFactory.createColumnMap();
            int i = 0;

            ret.put("ReceiptId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("PosGroupId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("Id", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("OperationDate", TSqlDbFactory.createColumnMapItem(i++, FieldType.DATE));
            ret.put("LastUpdate", TSqlDbFactory.createColumnMapItem(i++, FieldType.DATE));
            ret.put("Number", TSqlDbFactory.createColumnMapItem(i++, FieldType.STRING));
            ret.put("OperatorId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("CustomerId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("Type", TSqlDbFactory.createColumnMapItem(i++, FieldType.INTEGER));
            ret.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("TotalNetto", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("IsActive", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("TotalToPay", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            return ret;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] dbRow) throws UdrException {
            // The row has 14 slots but the column map declares 13 fields, so the last slot is
            // never filled; slot order must match the map order above.
            Object[] row = new Object[14];
            int i = 0;
            row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("ReceiptId").getColumnNumber()].toString()).asInteger());
            row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("PosGroupId").getColumnNumber()].toString()).asInteger());
            // ReceiptId is parsed a second time as a plain int for the composite id; slot 0
            // already holds it as an identifier.
            Integer receiptId = TNumbersFactory.createNumber(dbRow[map.get("ReceiptId").getColumnNumber()].toString()).asInteger();
            Integer posId = TNumbersFactory.createNumber(dbRow[map.get("PosId").getColumnNumber()].toString()).asInteger();
            Integer posGroupId = TNumbersFactory.createNumber(dbRow[map.get("PosGroupId").getColumnNumber()].toString()).asInteger();
            // Composite id built from receipt, POS and POS group ids in that order; reading
            // "PosId" here requires the source query to expose that column even though the output
            // map does not declare it.
            row[i++] = TDbLibDocument.getIdFactory().createFromIntTab(new int[]{receiptId, posId, posGroupId});

            //OperationDate
            row[i++] = dbRow[map.get("OperationDate").getColumnNumber()];
            //LastUpdate
            row[i++] = dbRow[map.get("LastUpdate").getColumnNumber()];

            if (dbRow[map.get("Number").getColumnNumber()]!=null)
                row[i++] = dbRow[map.get("Number").getColumnNumber()];
            else
                row[i++] = "";

            if (dbRow[map.get("OperatorId").getColumnNumber()]!=null)
                row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("OperatorId").getColumnNumber()].toString()).asInteger());
            else
                row[i++] = TDbLibDocument.getIdFactory().createNullIdentifier();

            // A null customer stays null, unlike a null operator, which becomes a null identifier;
            // consumers must handle both forms.
            if (dbRow[map.get("CustomerId").getColumnNumber()]!=null)
                row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("CustomerId").getColumnNumber()].toString()).asInteger());
            else
                row[i++] = null;

            row[i++] = TNumbersFactory.createNumber(dbRow[map.get("Type").getColumnNumber()].toString()).asInteger();

            row[i++] = dbRow[map.get("TotalBrutto").getColumnNumber()];
            row[i++] = dbRow[map.get("TotalNetto").getColumnNumber()];

            // The value is cast to Integer; only exactly 1 means active, any other number means
            // inactive.
            if (dbRow[map.get("IsActive").getColumnNumber()]!=null){
                if (((Integer)dbRow[map.get("IsActive").getColumnNumber()]).intValue()==1)
                    row[i++] = true;
                else
                    row[i++] = false;
            } else {
                row[i++] = true; // brak wartości traktowany jako aktywny
            }
            row[i++] = dbRow[map.get("TotalToPay").getColumnNumber()];

            return row;
        }
    }

	// row converters //

	private static class TVatRatesRowConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;
		TVatRatesRowConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
			UdrColumnMap map = UdrFactory.createColumnMap();
			int i = 0;
			map.put("VatRateId", new TUdrColumnMapItem(i++, FieldType.IDENTIFIER));
			map.put("Percent", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("IsVatFree", new TUdrColumnMapItem(i++, FieldType.BOOLEAN));
			map.put("BruttoBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("NettoBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("NettoSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("VatBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("VatSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("BruttoSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] dbRow) throws UdrException {
			Object[] udrRow = new Object[9];
			udrRow[1] = (BigDecimal) dbRow[map.get("VatRate").getColumnNumber()];
			// The id is derived from the rate value truncated to an int, so rates 5 and 5.5 share
			// id 5.
			udrRow[0] = udrIdFactory.createFromInt(((BigDecimal) udrRow[1]).intValue());
			// jeśli stawka jest minusowa to VAT jest zwolniony
			if (((BigDecimal) udrRow[1]).compareTo(BigDecimal.ZERO) < 0) {
				udrRow[2] = true;
			} else {
				udrRow[2] = false;
			}

			// Buy and sell values are read from the same columns: netto fills slots 4 and 5, vat 6
			// and 7, brutto 3 and 8.
			udrRow[3] = (BigDecimal) dbRow[map.get("Brutto").getColumnNumber()];
			udrRow[4] = (BigDecimal) dbRow[map.get("Netto").getColumnNumber()];
			udrRow[5] = (BigDecimal) dbRow[map.get("Netto").getColumnNumber()];
			udrRow[6] = (BigDecimal) dbRow[map.get("Vat").getColumnNumber()];
			udrRow[7] = (BigDecimal) dbRow[map.get("Vat").getColumnNumber()];
			udrRow[8] = (BigDecimal) dbRow[map.get("Brutto").getColumnNumber()];
			return udrRow;
		}		
	}
		

    private static class JDocumentProductConverter implements UdrRowConverter{
    	IUdrIdFactory udrIdFactory;
		JDocumentProductConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            UdrColumnMap m = UdrFactory.createColumnMap();
            m.put("ProductId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            m.put("VatRateId", new TUdrColumnMapItem(1, FieldType.IDENTIFIER));
            m.put("Percent", new TUdrColumnMapItem(2, FieldType.BIGDECIMAL));
            m.put("IsVatFree", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
            m.put("NettoSellPrice", new TUdrColumnMapItem(4, FieldType.BIGDECIMAL));
            m.put("NettoBuyPrice", new TUdrColumnMapItem(5, FieldType.BIGDECIMAL));
            m.put("Count", new TUdrColumnMapItem(6, FieldType.BIGDECIMAL));
            m.put("Position", new TUdrColumnMapItem(7, FieldType.INTEGER));
            m.put("IsPackage", new TUdrColumnMapItem(8, FieldType.BOOLEAN));
            m.put("ShopProductId", new TUdrColumnMapItem(9, FieldType.IDENTIFIER));
            return m;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] dbRow) throws UdrException {
            Object[] ret = new Object[10];

            ret[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbRow[map.get("ProductId").getColumnNumber()]));

            // The rate is cast to BigDecimal, so the database must return this column as a
            // decimal; a null rate fails at compareTo below.
            BigDecimal vatRate = (BigDecimal)dbRow[map.get("VatRate").getColumnNumber()];
			ret[2] = vatRate;
			// The VAT rate id is the integer part of the percent, e.g. 23.00 gives id 23 and -1
			// gives id -1.
			ret[1] = udrIdFactory.createFromInt(((BigDecimal) ret[2]).intValue());

            // jeśli stawka jest minusowa to VAT jest zwolniony
            if (vatRate.compareTo(BigDecimal.ZERO) < 0) {
                ret[3] = true;
            } else {
                ret[3] = false;
            }

            BigDecimal oq = (BigDecimal)dbRow[map.get("OriginalQuantity").getColumnNumber()];
            BigDecimal q = (BigDecimal)dbRow[map.get("Quantity").getColumnNumber()];
			BigDecimal tn = (BigDecimal)dbRow[map.get("TotalNetto").getColumnNumber()];
			BigDecimal otn = (BigDecimal)dbRow[map.get("OriginalTotalRetailNetto").getColumnNumber()];

			// A positive current quantity wins; otherwise the original quantity is used and stored
			// negated, e.g. original 2 gives Count -2 with unit price originalNetto / 2.
			if (q != null && q.compareTo(BigDecimal.ZERO) > 0){
                ret[6] = q;
                if (tn != null){
                    // BigDecimal.divide without a scale or rounding throws ArithmeticException
                    // when the quotient does not terminate, e.g. 10 / 3; 10 / 4 gives 2.5.
                    ret[4] = tn.divide(q);
                    ret[5] = tn.divide(q);
                } else {
                    ret[4] = BigDecimal.ZERO;
                    ret[5] = BigDecimal.ZERO;
                }
            } else {
                if (oq != null && oq.compareTo(BigDecimal.ZERO) > 0){
                    ret[6] = BigDecimal.ZERO.subtract(oq);
                    if(otn != null){
                        ret[4] = otn.divide(oq);
                        ret[5] = otn.divide(oq);
                    } else {
                        ret[4] = BigDecimal.ZERO;
                        ret[5] = BigDecimal.ZERO;
                    }
                } else {
                    // With neither quantity positive, count and both prices are zero, avoiding a
                    // division by zero.
                    ret[6] = BigDecimal.ZERO;
                    ret[4] = BigDecimal.ZERO;
                    ret[5] = BigDecimal.ZERO;
                }
            }

            // Position is taken from LocReceiptItemId, not from a separate position column.
            ret[7] = UdrFactory.getKeyIdAsInt(dbRow[map.get("LocReceiptItemId").getColumnNumber()]);
            // Only ProductType 1 marks a package; a null ProductType throws on unboxing.
            if (((Integer)dbRow[map.get("ProductType").getColumnNumber()]) != 1){
                ret[8] = false;
            } else if(((Integer)dbRow[map.get("ProductType").getColumnNumber()]) == 1){
                ret[8] = true;
            }
            //ShopProductId
            ret[9] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbRow[map.get("ProductId").getColumnNumber()]));

            return ret;
        }
    }

    private static class DocumentListConverter implements UdrRowConverter{

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            UdrRowConverter.UdrColumnMap m = UdrFactory.createColumnMap();
            m.put("ReceiptId",TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            m.put("Creation", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.DATE));
            return m;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] dbRow) throws UdrException {
            Object[] ret = new Object[2];
            // Uses locIdFactory directly rather than getIdFactory(), so it depends on that field
            // having been set before rows are converted; the id holds POS id then receipt id.
            ret[0] = TDbLibDocument.locIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(dbRow[map.get("PosId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(dbRow[map.get("ReceiptId").getColumnNumber()])});
            ret[1] = dbRow[map.get("Creation").getColumnNumber()];
            return ret;
        }
    }
  /**
   * The ordinal order may be relied on elsewhere, so new constants should be appended rather than
   * inserted.
   */
  public static enum DocType {
    RESERVED, NON_CANCEL_RECEIPT, CANCEL_RECEIPT, PAY_IN, PAY_OUT, DOCUMENT_ON_OPEN, DOCUMENT_ON_CLOSE, BILLS,
    RECEIPTREFUND, INVOICEFORRECEIPT, FORMULA, FORMULA_CORRECTION, RECEIPTREFUNDINVOICE, RECEIPTEXTERNALRELEASE,
    EXTERNALRELEASE, DOMESTIC_RELEASE, NOTAOBCIAZENIOWA, WYDANIE_PREZENTU,PRZYJECIE_ZUZYTYCH_OPAKOWAN, 
    PRZESUNIECIE_TOWARU, INTERNAL_ORDER, STAN_STACJI, FROZEN_RECEIPT, SAFE_OPEN, SAFE_CLOSE, SAFE_PAY_IN, 
    SAFE_PAY_OUT, SAFE_ACCEPTATION, SAFE_RELEASE, SAFE_INVENTORY
  }

  private static class TReadLoyaltyHistoryVertConv implements UdrVerticalConverter {

    private IUdrIdFactory locIdFactory = null;

    public TReadLoyaltyHistoryVertConv(IUdrIdFactory locIdFactory) {
      super();
      this.locIdFactory = locIdFactory;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap nativeColumnMap) {
      UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();

      columnMap.put("Id", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("Date", new TUdrColumnMapItem(1, UdrStruct.FieldType.DATE));
      columnMap.put("Type", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      columnMap.put("Items", new TUdrColumnMapItem(3, UdrStruct.FieldType.TABLE));

      return columnMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> nativeRowList)
        throws UdrException {
      Object[] r = new Object[4];
      // Only the first row of the group supplies the id, date and type; it throws if the list is
      // empty. Every row contributes one item, so a group of three rows gives one history entry
      // with three products.
      int posId = UdrFactory.getKeyIdAsInt(nativeRowList.get(0)[columnMap.get("PosId").getColumnNumber()]);
      int receiptId = UdrFactory.getKeyIdAsInt(nativeRowList.get(0)[columnMap.get("ReceiptId").getColumnNumber()]);

      // The id packs two ints, PosId first, so swapping the arguments gives a different id for the
      // same row.
      r[0] = locIdFactory.createFromTwoInt(posId, receiptId);
      r[1] = (Date) nativeRowList.get(0)[columnMap.get("OperationDate").getColumnNumber()];

      // map the stored operation type (1 -> 0, 8 -> 1)
      int temp = (Integer) nativeRowList.get(0)[columnMap.get("Type").getColumnNumber()];
      if (1 == temp) {
        temp = 0;
      } else if (8 == temp) {
        temp = 1;
      }
      // Type values other than 1 and 8 pass through unchanged, so a stored 5 stays 5.
      r[2] = new Integer(temp);
      TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int i = 0; i < nativeRowList.size(); i++) {
        TBasicUdrStruct item = new TBasicUdrStruct();
        item.addStringValue("ProductName", (String) nativeRowList.get(i)[columnMap.get("Name").getColumnNumber()]);
        item.addBigDecimalValue("ProductQuantity", (BigDecimal) nativeRowList.get(i)[columnMap.get("Quantity").getColumnNumber()]);
        items.addElement(item);
      }
      r[3] = items;

      return r;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] currentNativeRowData,
        Object[] nextNativeRowData) {
      UdrRowConverter.UdrColumnMapItem rctIdColMapItem = columnMap.get("ReceiptId");
      int rcId1 = UdrFactory.getKeyIdAsInt(currentNativeRowData[rctIdColMapItem.getColumnNumber()]);
      int rcId2 = UdrFactory.getKeyIdAsInt(nextNativeRowData[rctIdColMapItem.getColumnNumber()]);
      UdrRowConverter.UdrColumnMapItem posIdColMapItem = columnMap.get("PosId");
      int posId1 = UdrFactory.getKeyIdAsInt(currentNativeRowData[posIdColMapItem.getColumnNumber()]);
      int posId2 = UdrFactory.getKeyIdAsInt(nextNativeRowData[posIdColMapItem.getColumnNumber()]);
      // A new output row starts when either PosId or ReceiptId changes, so rows for one receipt
      // must arrive next to each other. If they are split by another receipt, that receipt yields
      // two history entries.
      if (rcId1 == rcId2 && posId1 == posId2) {
        return false;
      } else {
        return true;
      }
    }
  }

  private static class TReceiptDescriptionVerticalConverter implements UdrVerticalConverter {

    /**
     * This field is never read by the shown methods.
     */
    private int lastType = -1;

    TReceiptDescriptionVerticalConverter() {
      super();
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap nativeColumnMap) {
      UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();

      columnMap.put("Description", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
      columnMap.put("Type", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));

      return columnMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> nativeRowList)
        throws UdrException {
      Object[] r = new Object[2];
      // The text fragments are concatenated in row order with no separator, and null fragments are
      // skipped. Fragments "ab", null and "cd" give "abcd"; an all-null group gives an empty
      // string.
      String descContent = "";
      for (int i = 0; i < nativeRowList.size(); i++) {
        if (nativeRowList.get(i)[columnMap.get("Description").getColumnNumber()] != null) {
          descContent += nativeRowList.get(i)[columnMap.get("Description").getColumnNumber()].toString();
        }
      }
      r[0] = descContent;
      // The type comes from the first row only, through its string form, so the DescType column
      // must never be null.
      r[1] = TNumbersFactory.createNumber(nativeRowList.get(0)[columnMap.get("DescType").getColumnNumber()].toString()).asInteger();

      return r;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] currentNativeRowData,
        Object[] nextNativeRowData) {
      // Rows are grouped only by a change of DescType, so the source rows must be ordered with
      // equal types next to each other. The same type appearing again later starts a second
      // description.
      UdrRowConverter.UdrColumnMapItem colMapItem = columnMap.get("DescType");
      if (TNumbersFactory.createNumber(currentNativeRowData[colMapItem.getColumnNumber()].toString()).asInt() != TNumbersFactory.createNumber(nextNativeRowData[colMapItem.getColumnNumber()].toString()).asInt()) {
        return true;
      } else {
        return false;
      }
    }
  }

  private static class TReceiptToReceiptConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap nativeColumnMap) {
      UdrColumnMap columnMap = UdrFactory.createColumnMap();

      columnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("ReceiptId2", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));

      return columnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] nativeRowData) throws UdrException {
      Object[] r = new Object[2];

      // Both ids are read through their string form, so the columns may hold any numeric type but
      // must not be null.
      r[0] = getIdFactory().createFromTwoInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber(nativeRowData[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
      r[1] = getIdFactory().createFromTwoInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("PosId2").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber(nativeRowData[columnMap.get("ReceiptId2").getColumnNumber()].toString()).asInt());

      return r;
    }
  }

  private static class TReceiptInvoiceInfoConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap nativeColumnMap) {
      UdrColumnMap columnMap = UdrFactory.createColumnMap();

      columnMap.put("InvoiceId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("CustomerId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("OperatorId", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
      columnMap.put("Date", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
      columnMap.put("PosNumber", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
      columnMap.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ValueDiscount", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("DiscountRoundupMethod", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.INTEGER));

      return columnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] nativeRowData) throws UdrException {
      Object[] r = new Object[10];
      r[0] = getIdFactory().createFromTwoInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber(nativeRowData[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
      r[1] = getIdFactory().createFromTwoInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("PosId2").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber(nativeRowData[columnMap.get("ReceiptId2").getColumnNumber()].toString()).asInt());
      // CustomerId is optional and stays null when missing. OperatorId and DocNr, by contrast,
      // throw on null.
      if (nativeRowData[columnMap.get("CustomerId").getColumnNumber()] != null) {
        r[2] = getIdFactory().createFromInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("CustomerId").getColumnNumber()].toString()).asInt());
      } else {
        r[2] = null;
      }
      r[3] = getIdFactory().createFromInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("OperatorId").getColumnNumber()].toString()).asInt());
      r[4] = nativeRowData[columnMap.get("DocNr").getColumnNumber()].toString();
      r[5] = (Date) nativeRowData[columnMap.get("Creation").getColumnNumber()];
      // The native Number column is rendered as an integer string, so a stored 3.0 becomes "3". A
      // null becomes "".
      if (nativeRowData[columnMap.get("Number").getColumnNumber()] != null) {
        r[6] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("Number").getColumnNumber()].toString()).asInteger().toString();
      } else {
        r[6] = "";
      }

      // Missing discount amounts default to zero, so callers never see null in these two columns.
      if (nativeRowData[columnMap.get("TotalDiscount").getColumnNumber()] != null) {
        r[7] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("TotalDiscount").getColumnNumber()].toString()).asBigDecimal();
      } else {
        r[7] = TNumbersFactory.ZERO.asBigDecimal();
      }

      if (nativeRowData[columnMap.get("ValueDiscount").getColumnNumber()] != null) {
        r[8] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("ValueDiscount").getColumnNumber()].toString()).asBigDecimal();
      } else {
        r[8] = TNumbersFactory.ZERO.asBigDecimal();
      }

      // The roundup column may be absent from the native result, and then it defaults to 0 like a
      // null value.
      if (columnMap.containsKey("DiscountRoundupMethod")) {
        if (nativeRowData[columnMap.get("DiscountRoundupMethod").getColumnNumber()] != null) {
          r[9] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("DiscountRoundupMethod").getColumnNumber()].toString()).asInteger();
        } else {
          r[9] = new Integer(0);
        }
      } else {
        r[9] = new Integer(0);
      }

      return r;
    }
  }

  private static class TReceiptInvoiceItemConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap nativeColumnMap) {
      UdrColumnMap columnMap = UdrFactory.createColumnMap();

      columnMap.put("VatRateId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("VatRateValue", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("VatRateTaxFree", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      columnMap.put("ProductId", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("ProductType", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      columnMap.put("BasePrice", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("Price", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("DiscountType", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
      columnMap.put("DiscountValue", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("TotalNetto", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("TotalVat", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("Storno", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.INTEGER));
      columnMap.put("IsReturn", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.INTEGER));
      columnMap.put("Barcode", TSqlDbFactory.createColumnMapItem(16, UdrStruct.FieldType.STRING));
      columnMap.put("PriceMin", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("DiscountedPrice", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.BIGDECIMAL));

      return columnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] nativeRowData) throws UdrException {
      Object[] r = new Object[19];
      r[0] = getIdFactory().createFromInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("VatRateId").getColumnNumber()].toString()).asInt());
      INumber vatRateValue = TNumbersFactory.createNumber(nativeRowData[columnMap.get("VatRate").getColumnNumber()].toString());
      r[1] = vatRateValue.asBigDecimal();
      // The tax-free flag is derived, not read. It is 1 only when the rate compares equal to a
      // zero with scale 0, because BigDecimal.equals also checks scale. A rate of 0 gives 1, but a
      // rate read as 0.00 gives 0.
      if (vatRateValue.asBigDecimal().equals(new BigDecimal(0))) {
        r[2] = new Integer(1);
      } else {
        r[2] = new Integer(0);
      }
      r[3] = getIdFactory().createFromInt(TNumbersFactory.createNumber(nativeRowData[columnMap.get("ProductId").getColumnNumber()].toString()).asInt());
      r[4] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("ProductType").getColumnNumber()].toString()).asInteger();
      r[5] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("BasePrice").getColumnNumber()].toString()).asBigDecimal();
      r[6] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
      r[7] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("DiscountType").getColumnNumber()].toString()).asInteger();
      r[8] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("DiscountValue").getColumnNumber()].toString()).asBigDecimal();
      r[9] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("TotalDiscount").getColumnNumber()].toString()).asBigDecimal();
      BigDecimal positionTotalBrutto = TNumbersFactory.createNumber(nativeRowData[columnMap.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
      r[10] = positionTotalBrutto;
      BigDecimal positionTotalNetto = TNumbersFactory.createNumber(nativeRowData[columnMap.get("TotalNetto").getColumnNumber()].toString()).asBigDecimal();
      r[11] = positionTotalNetto;
      // VAT is not read from the database but derived as gross minus net, so a gross of 12.30 and
      // a net of 10.00 give 2.30.
      r[12] = positionTotalBrutto.subtract(positionTotalNetto);
      r[13] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
      // Output column 14 is named Storno but is read from the native IsStorno column.
      r[14] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("IsStorno").getColumnNumber()].toString()).asInteger();
      r[15] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("IsReturn").getColumnNumber()].toString()).asInteger();
      r[16] = (nativeRowData[columnMap.get("Barcode").getColumnNumber()] != null) ? nativeRowData[columnMap.get("Barcode").getColumnNumber()].toString() : "";
      // PriceMin and DiscountedPrice may be missing from the native map, and then they default to
      // zero, as do null values.
      if (columnMap.get("PriceMin") != null) {
        if (nativeRowData[columnMap.get("PriceMin").getColumnNumber()] != null) {
          r[17] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("PriceMin").getColumnNumber()].toString()).asBigDecimal();
        } else {
          r[17] = BigDecimal.ZERO;
        }
      } else {
        r[17] = BigDecimal.ZERO;
      }

      if (columnMap.get("DiscountedPrice") != null) {
        if (nativeRowData[columnMap.get("DiscountedPrice").getColumnNumber()] != null) {
          r[18] = TNumbersFactory.createNumber(nativeRowData[columnMap.get("DiscountedPrice").getColumnNumber()].toString()).asBigDecimal();
        } else {
          r[18] = BigDecimal.ZERO;
        }
      } else {
        r[18] = BigDecimal.ZERO;
      }
      return r;
    }
  }   
}
