package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibReceipt {
  private static IUdrIdFactory locIdFactory=null;
  public static void setIdFactory(IUdrIdFactory aIdFactory){locIdFactory = aIdFactory;}
  private static IUdrIdFactory getIdFactory(){return locIdFactory;}
  /**
   * Zwraca listę płatności paragonu
   */
  static public UdrTable readReceiptPayment(UdrIdentifier aReceiptId,ISqlDbResource aSqlRes, IUdrIdFactory aIdFactory, boolean aApplyVoided) throws ESqlDbException {
    UdrClosableIterator result = null;
    TBaseUdrTable retList=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    try {
      List params=new ArrayList<>();
      int [] vTab = aIdFactory.getIntTabFromId(aReceiptId);
      params.add(TSqlDbNamedFactory.createParam("PosId",vTab[0]));
      params.add(TSqlDbNamedFactory.createParam("ReceiptId",vTab[1]));
      result=TSqlDbNamedFactory.readIteratorWithRowConv(aSqlRes,selectReceiptPayments,params,new TReceiptPaymentConverter(),aApplyVoided);
      while (result.next()) {
        retList.addElement(result.getCurrentValue());
      }
    } catch (UdrException e) {
      // zwracamy dotychczas odczytane pozycje
      return retList;
    } finally {
      if(result!=null) result.close();
    }
    return retList;
  }

  static private final String selectReceiptPayments=new StringBuilder()
          .append("select PaymentForm.Type, PaymentForm.Name, Currency.Name as CurrencyName,  ReceiptPayment.ValueInCurrency as Value ")
          .append("from ReceiptPayment ")
          .append("left join PaymentForm on (ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId) ")
          .append("left join Currency on (ReceiptPayment.CurrencyId = Currency.CurrencyId) ")
          .append("where ReceiptId=:ReceiptId and posId=:PosId")
          .toString();


  

  static private String SelectPayINOUT() {
    return
                    " select receipt.receiptId, " +
                    "receipt.posId, receipt.Creation, DocNr, OperatorId, docCounter " +
                    ",receipt.isActive as ReceiptIsActive, " +
                    " Currency.CurrencyId, " +
                    "Currency.IsActive as CurrencyIsActive, " +
                    "Currency.Name as CurrencyName," +
                    "Currency.Rate as CurrencyRate, " +
                    " Currency.Code as CurrencyCode, " +
                    "Currency.isDefault as CurrencyIsDefault, " +
                    "Currency.IsPayoutAllowed as CurrencyIsPayoutAllowed, " +

                    "  ReceiptCurrency.Total as ReceiptCurrencyTotal, " +
                    "ReceiptCurrency.TotalInCurrency as ReceiptCurrencyTotalInCurrency, " +

                    "  ReceiptPayment.Value as ReceiptPaymentValue," +
                    "ReceiptPayment.Description as ReceiptPaymentDescription, " +
                    "ReceiptPayment.ValueInCurrency as ReceiptPaymentValueInCurrency, " +

                    "  ReceiptPayment.Change as ReceiptPaymentChange, " +
                    "ReceiptPayment.ChangeInCurrency as ReceiptPaymentChangeInCurrency, " +

                    "  PaymentForm.PaymentFormId, " +
                    "PaymentForm.Name as PaymentFormName, " +
                    "PaymentForm.isActive as PaymentFormIsActive, " +

                    " PaymentForm.Type as PaymentFormType, " +
                    "PaymentForm.IsChangeAllowed as PaymentFormIsChangeAllowed, " +

                    "              receiptdescription.description as  description " +

                    " from receipt" +
                    " left join CustomerCard on  receipt.Customerid = customercard.customerid " +

                    " " +
                    "  left join ReceiptCurrency on (Receipt.ReceiptId=ReceiptCurrency.ReceiptId and receipt.posid = ReceiptCurrency.PosId )" +
                    "   left join Currency on ReceiptCurrency.CurrencyId = Currency.CurrencyId " +
                    "  " +
                    "left join ReceiptPayment on (receipt.PosId = ReceiptPayment.PosId and receipt.ReceiptId = ReceiptPayment.ReceiptId and" +
                    "   ReceiptCurrency.CurrencyId = ReceiptPayment.CurrencyId)" +
                    "   left join PaymentForm on ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId " +
                    " left join receiptdescription on (receipt.PosId = receiptdescription.PosId and receipt.ReceiptId = receiptdescription.ReceiptId)" +

                    " WHERE receipt.posId = ? AND receipt.receiptId = ? ";
  }

  static private String selectListQuery() {
    return "Select receiptId, receipt.posId , receipt.creation,receipt.docNr, Receipt.LastUpdate, " +
            "totalToPay, Receipt.TotalNetto, Pos.number, Operator.FamilyName  ";
  }
  static private String selectListQueryFrom() {
    return
            "  from Receipt " +
                    "left join pos on receipt.posid = pos.posid " +
                    "left join Operator on (Receipt.OperatorId = Operator.OperatorId) " +
            "where ";
  }
  static private String selectListQueryWithReceiptPaymentDescriptionAndTotalToPay() {
    return "Select receipt.* " +
            "from Receipt " +
            "  left join pos on receipt.posid = pos.posid " +
            "left join  ReceiptPayment on (Receipt.ReceiptId=ReceiptPayment.ReceiptId  AND Receipt.posId= ReceiptPayment.PosId) " +
            "where Receipt.TotalToPay = :totalToPay " +
            "AND ReceiptPayment.Description = :Description AND Receipt.Type = 1 ";
  }



  static private String posStateReceipt() {
    return "SELECT SUM(receipt.totalbrutto) AS receiptsTotal , " +
            "COUNT(receipt.receiptid) AS receiptCount ,  MAX(Receipt.Creation) AS maxDocTime, " +
            " (SELECT COUNT(receiptItem.receiptItemid) " +
            "FROM ReceiptItem " +
            "WHERE  ReceiptItem.isstorno = 0 AND receiptid IN " +
            " (SELECT receiptid FROM receipt Where Receipt.type = 1 and receipt.posid = ? and receipt.Creation > ?)" +
            ") AS receiptItemCount FROM receipt WHERE Receipt.type = 1 AND receipt.posid = ? AND receipt.Creation > ? ";
  }

  static private String selectPaymentFormIdQuery() {
    return "Select paymentFormId from paymentform where type = 1 or type = 2";
  }


  static private String insertIntoReceiptCardTransferQuery() {
    return "INSERT INTO Receipt " +
            "(PosId,OperatorId,DocCounter,Creation,DocNr,LastUpdate,Type,PrinterStatus,IsActive,ShiftId,OperationDate)" +
            " VALUES (?,?,?,?,?,getdate(),?,1,0,?,getdate())";
  }

  static private String insertIntoReceiptCurrencyCardTransferQuery() {
    return "INSERT INTO ReceiptCurrency (CurrencyId,PosId,ReceiptId,CurrencyRate," +
            "Total,TotalInCurrency)VALUES (?,?,?,?,?,?) ";
  }

  static private String insertIntoReceiptPaymentCardTransferQuery() {
    return "INSERT INTO ReceiptPayment (PaymentFormId,CurrencyId,PosId,ReceiptId,Value," +
            "ValueInCurrency,description) VALUES (?,?,?,?, ?,?,?) ";
  }
  static private String getLastIdForPos(boolean aWithDates) {
    if(aWithDates){
      return "Select posid,receiptId,operatorid,DocCounter, ShiftId " +
              "FROM receipt " +
              "WHERE receipt.receiptId = (select max(receiptId) from receipt where posId = ?  AND Type = ? and ExtType = ? AND Creation > ? AND Creation < ?) " +
              "and receipt.posid = ? ";
    }
    else{
      return "Select posid,receiptId,operatorid,DocCounter, ShiftId " +
              "FROM receipt " +
              "WHERE receipt.receiptId = (select max(receiptId) from receipt where posId = ? ) " +
              "and receipt.posid = ? ";
    }
  }
  static private String getLastIdForPos(String aTableName,String aFieldName) {
    return "Select posid, "+aFieldName+" " +
            "FROM "+aTableName+" " +
            "WHERE "+aTableName+"."+aFieldName+" = (select max("+aFieldName+") from "+aTableName+" where posId = ? ) " +
            "and "+aTableName+".posid = ? ";
  }

  static private String selectAdditionalDocQuery() {
    return "Select ReceiptToReceipt.ReceiptId,ReceiptToReceipt.PosId, Receipt.DocNr ,Receipt.Creation, ReceiptToReceipt.Type " +
            "FROM ReceiptToReceipt " +
            " LEFT JOIN Receipt ON ReceiptToReceipt.ReceiptId=Receipt.ReceiptId AND REceiptToReceipt.PosId=Receipt.posId " +
            "WHERE  ReceiptToReceipt.PosId2= ? AND ReceiptToReceipt.ReceiptId2 = ?   AND Receipt.isActive=1";
  }

  static private String selectAddReceiptOperatorQuery() {
    return "SELECT * FROM AddReceiptOperator WHERE PosId= ? AND ReceiptId= ? ";
  }

  static private String selectReceiptDoc(final String aSortColumn,final boolean aSortDesc, boolean aWithoutPosId) {
    String retString =
            "select receipt.receiptid as sysNumber, receipt.posid as posid ,receipt.docnr as DocNumber, receipt.type as Type, "+
            " receipt.totalBrutto as TotalValue ,"+
            " receipt.creation as DocTime ," +
            " operator.familyName, operator.firstname "+
            " from receipt" +
            " join operator on (operator.operatorid = receipt.operatorid) "+
            " where receipt.posid = ? and receipt.isActive=1"+
            " and receipt.creation > ? "+
            " and receipt.creation < ? "+
            " and (receipt.type =1 OR receipt.type =2 OR receipt.type =3 OR receipt.type =4 OR receipt.type =8 OR receipt.type =9) "+
            " order by "+aSortColumn;

    if(aSortDesc) retString+=" desc";
    if(!aSortColumn.equals("sysNumber")) retString+=" , sysNumber desc";

    if(aWithoutPosId) { //Usuwamy PosId z warunku where
      retString = (retString.substring(0,retString.indexOf("receipt.posid = ? and ")) +
              retString.substring(retString.indexOf("receipt.posid = ? and ")+"receipt.posid = ? and ".length()));
    }

    return retString;
  }



  static private String selectReceiptDocByOperator(final String aSortColumn,final boolean aSortDesc, boolean aWithoutOperatorId) {
    String retString =
            "select receipt.receiptid as sysNumber, receipt.posid as posid ,receipt.docnr as DocNumber, receipt.type as Type, "+
            " receipt.totalBrutto as TotalValue ,"+
            " receipt.creation as DocTime ," +
            " operator.familyName, operator.firstname "+
            " from receipt" +
            " join operator on (operator.operatorid = receipt.operatorid) "+
            " where receipt.operatorid = ? and receipt.isActive=1"+
            " and receipt.creation >= ? "+
            " and receipt.creation <= ? "+
            " and (receipt.type =1 OR receipt.type =2 OR receipt.type =3 OR receipt.type =4 OR receipt.type =8 OR receipt.type =9) "+
            " order by "+aSortColumn;

    if(aSortDesc) retString+=" desc";
    if(!aSortColumn.equals("sysNumber")) retString+=" , sysNumber desc";

    if(aWithoutOperatorId) { //Usuwamy OperatorId z warunku where
      retString = (retString.substring(0,retString.indexOf("receipt.operatorid = ? and ")) +
              retString.substring(retString.indexOf("receipt.operatorid = ? and ")+"receipt.operatorid = ? and ".length()));
    }

    return retString;
  }

  /**
   * Zwraca podsumowanie podatku VAT od sprzedaży zgrupowane stawkmi VAT.
   * Anulowane dokumenty sa wyłączone
   *
   * @param aIsExcludePending Czy pominąć paragony w buforze
   * @param aPosIds            Identyfikatory kas do zgrupowania vat. Niepodanie (null) spowoduje zgrupowanie dla wszystkich kas
   */
  static private String selectGroupedReceiptVat(boolean aIsExcludePending, List<Integer> aPosIds) {
    String pendingFilter = (aIsExcludePending)?" AND r.IsPending = 0 ":"";
    String returnString =
            "SELECT " +
            "rv.VatRate AS VatRate, " +
            "SUM(rv.Netto) AS Netto, " +
            " SUM(rv.Vat) AS Vat, " +
            "SUM(rv.Brutto) AS Brutto " +
            " FROM Receipt r " +
            "JOIN ReceiptVat rv " +
            " ON r.ReceiptId = rv.ReceiptId " +
            "AND r.PosId = rv.PosId " +
            "WHERE r.Type = 1 " +
            pendingFilter +
            " AND r.IsActive = 1 AND r.PrinterStatus = 1" +
            "  AND r.OperationDate >= :dataOd AND r.OperationDate <= :dataDo ";

    if (aPosIds!=null){
      returnString+=" AND rv.PosId IN (-1";
      for (Integer posId:aPosIds){
        returnString+=", "+posId;
      }
      returnString+=")";
    }

    returnString+=" GROUP BY rv.VatRate";

    return returnString;
  }

  static private String selectReceiptValuesByVatRateForPosGroup(final boolean aIsExcludePending, List<UdrIdentifier> aPosGroups) {
    String pendingFilter = (aIsExcludePending)?" AND r.IsPending = 0 ":""; //Pominięcie paragonow w buforze

    return
            "SELECT " +
                    "rv.VatRate AS VatRate, " +
                    "SUM(rv.Netto) AS Netto, " +
                    "SUM(rv.Vat) AS Vat, " +
                    "SUM(rv.Brutto) AS Brutto " +
                    "FROM Receipt r " +
                    "JOIN ReceiptVat rv " +
                    "ON r.ReceiptId = rv.ReceiptId " +
                    "AND r.PosId = rv.PosId " +
                    "JOIN Pos p " +
                    "ON r.PosId = p.PosId " +

                    "WHERE r.Type = 1 "+
                    pendingFilter+
                    "AND r.IsActive = 1 AND r.PrinterStatus = 1 " + //wyłączenie anulowanych
                    "AND r.OperationDate >= :dataOd AND r.OperationDate <= :dataDo "+

                    ((aPosGroups == null)?"":
                            ("AND p.PosGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+") ")) +

                    "GROUP BY rv.VatRate";
  }

  static private String selectReceiptItemsValuesByVatRateForPosGroup(final boolean aIsExcludePending, List<UdrIdentifier> aPosGroups) {
    String pendingFilter=(aIsExcludePending)?" AND r.IsPending = 0 ":""; //Pominięcie paragonów w buforze
    return
            "SELECT" +
                    " ri.VatRate AS VatRate," +
                    " ri.ProductType AS ProductType," +
                    " ri.IsReturn AS IsReturn," +
                    " SUM(ri.Quantity) AS Ilosc," +
                    " SUM(ri.TotalBrutto) AS TotalBrutto," +
                    " SUM(ri.TotalNetto) AS TotalNetto " +

                    "FROM ReceiptItem ri, Receipt r, Pos P " +
                    "WHERE ri.ReceiptId = r.ReceiptId " +
                    "AND ri.PosId = r.PosId "+
                    "AND r.Type = 1 " +
                    pendingFilter+
                    "AND r.IsActive = 1 " +
                    "AND r.PrinterStatus = 1 " + //wyłączenie anulowanych

                    "AND r.OperationDate >= :dataOd " +
                    "AND r.OperationDate <= :dataDo " +
                    "AND ri.IsStorno = 0 "+ //wyłączenie pozycji stornowannych
                    "AND r.PosId = p.PosId "+
                    ((aPosGroups == null)?"":
                            ("AND p.PosGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+")")) +
                    "GROUP BY ri.VatRate, ri.ProductType, ri.IsReturn "+
                    "ORDER BY VatRate, ProductType, IsReturn";
  }
  /**
   * Zwraca podsumowanie dla zakresu dat
   * @param aPosGroups grupy kas; null oznacza wszystkie kasy
   */

  static private String selectSellingSummary(List<UdrIdentifier> aPosGroups) {
    return "SELECT Receipt.PrinterStatus as PrinterStatus, "+
            "   SUM(Receipt.TotalBrutto + Receipt.DepositSold - Receipt.DepositReturned) as TotalBrutto, "+
            "   SUM(Receipt.TotalBill) as TottalBill, sum(Receipt.TotalPrePaid) as TotalPrePaid, "+
            "  SUM(Receipt.TotalDiscount) as TotalDiscount, sum(Receipt.DepositSold) as DepositSold, "+
            "   SUM(Receipt.DepositReturned) as DepositReturned, count(*) as ReceiptCount, "+
            "   SUM(Receipt.ValueDiscount) as ValueDiscount, "+
            "  SUM(GroupedReceiptItems.ReceiptItemCount) as ReceiptItemsCount, "+
            "   SUM(GroupedReceiptItems.ReceiptItemQuantity) as ReceiptItemsQuantity, "+
            "   SUM(Receipt.TotalPrePaid) as TotalPrePaid, "+
            "   COUNT(nullif(Receipt.TotalPrePaid,0)) as PrePaidCount"+
            " FROM Receipt "+
            " JOIN Pos ON Receipt.PosId = Pos.PosId "+

            ", "+

            "   (select Receipt.ReceiptId as ReceiptId, sum(ReceiptItem.Quantity) as ReceiptItemQuantity, "+
            "   count(*) as ReceiptItemCount "+
            "   FROM Receipt "+
            " JOIN ReceiptItem ON (Receipt.ReceiptId = ReceiptItem.ReceiptId) "+
            "   WHERE Receipt.Type = 1 group by Receipt.ReceiptId)"+
            " AS GroupedReceiptItems "+

            " WHERE Receipt.IsActive = 1 "+
            " AND Receipt.IsPending = 0 "+
            " AND Receipt.Type = 1"+
            " and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "+
            " AND Receipt.ReceiptId = GroupedReceiptItems.ReceiptId "+
            ((aPosGroups == null)?"":
                    (" and Pos.posGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+")")) +
            " GROUP by Receipt.PrinterStatus "+
            " ORDER by Receipt.PrinterStatus ";
  }
  static private String selectSellingSummaryMojeRachunki(UdrIdentifier aOperatorNumber) throws UdrException {
    return " select " +
            " count(*) as BillsQuantity, sum(ReceiptBill.Value) as TotalBillValue " +
            "  from ReceiptBill join receipt on (ReceiptBill.ReceiptId=Receipt.ReceiptId AND  " +
            "ReceiptBill.PosId=Receipt.PosId) " +
            " WHERE (Receipt.Type = 1 or Receipt.Type=7) AND receipt.IsActive=1  " +
            " AND Receipt.IsPending = 0 " +
            " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "+
            (aOperatorNumber==null?"":" AND Receipt.OperatorId=" + getIdFactory().getIntFromId(aOperatorNumber));
  }
  static private String selectSellingSummaryPrepaid( UdrIdentifier aOperatorNumber) throws UdrException {
    return "  select " +
            "  sum(Receipt.TotalPrePaid) as TotalPrePaid, " +
            "    sum(nullif(GroupedReceiptItems.ReceiptItemQuantity,0)) as PrePaidCount " +
            "  from Receipt " +
            " join Pos on Receipt.PosId = Pos.PosId " +
            "," +
            "   (select" +
            "   Receipt.ReceiptId as ReceiptId," +
            "   Receipt.PosId as PosId," +
            "   sum(ReceiptItem.Quantity) as ReceiptItemQuantity," +
            "      count(*) as ReceiptItemCount" +
            "   from Receipt " +
            " join ReceiptItem on (Receipt.ReceiptId = ReceiptItem.ReceiptId AND Receipt.PosId=ReceiptItem.PosId) " +
            "    where Receipt.Type = 1 AND  Receipt.IsActive = 1 AND Receipt.OperatorId="+getIdFactory().getIntFromId(aOperatorNumber)+" AND ReceiptItem.ProductType=3 AND ReceiptItem.IsStorno=0" +
            "     group by Receipt.ReceiptId,Receipt.PosId)" +
            "    as GroupedReceiptItems " +
            "    WHERE" +
            "    Receipt.PrinterStatus=1 AND" +
            "   Receipt.ReceiptId = GroupedReceiptItems.ReceiptId AND" +
            "   Receipt.PosId=GroupedReceiptItems.PosId AND" +
            "   Receipt.IsPending = 0 AND " +
            " Receipt.Type = 1 " +
            " AND  Receipt.IsActive = 1 " +
            " AND " +
            "   Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo AND Receipt.OperatorId=" + aOperatorNumber;
  }

  static private String selectAllOperators() {
    return "select Operator.OperatorId as OperatorId, Operator.LoginName as Name, " +
            " Operator.FamilyName, Operator.FirstName, " +
            "   Operator.IsActive as IsActive, OperatorProfile.Type as Type " +
            " from Operator join OperatorProfile " +
            " on (Operator.ProfileId = OperatorProfile.ProfileId) " +
            " order by FamilyName ";
  }



  static private String selectCashierShiftsWithSessions() {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "          AND OperatorShift.OperatorId = :operatorId" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }

  static private String selectCashierShiftsWithSessionsForCashierList(List<UdrIdentifier> aOperators) {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "  AND OperatorShift.OperatorId in (" + getIdFactory().convertToComaSeparatedList(aOperators) + ")" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }

  static private String selectCashierShiftsWithSessionsForPosGroupList(List<UdrIdentifier> aPosGroups) {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "  AND Pos.PosGroupId in (" + getIdFactory().convertToComaSeparatedList(aPosGroups) + ")" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }


}
