package pl.com.galnolix.pos72db;

import static pl.com.galnolix.sqldb.TSqlDbFactory.createColumnMapItem;

import java.math.BigDecimal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

  /**
   * Produces a single summary row: total, receipt count, item count and latest document time. As
   * in every converter here, convertRow must fill the slots in the same index order declared in
   * convertColumnMap, so changing one means changing the other.
   */
  private static class TReceiptListPosRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("receiptsTotal", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("receiptCount", createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
      ret.put("receiptItemCount", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      ret.put("maxDocTime", createColumnMapItem(3, UdrStruct.FieldType.DATE));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[4];

      Object val = row[cm.get("receiptsTotal").getColumnNumber()];
      // A null total is reported as a zero BigDecimal, so callers can add totals without a null
      // check.
      ret[0] = val == null ? new BigDecimal(0) : val;
      // The counts are parsed from their string form, so any numeric type that reaches the row is
      // accepted. A null count throws on toString.
      ret[1] = TNumbersFactory.createNumber(row[cm.get("ReceiptCount").getColumnNumber()].toString()).asInt();
      ret[2] = TNumbersFactory.createNumber(row[cm.get("ReceiptItemCount").getColumnNumber()].toString()).asInt();
      // Unlike the total, the latest document time is passed through unchanged and may be null.
      ret[3] = row[cm.get("maxDocTime").getColumnNumber()];
      return ret;

    }
  }
  // Tabela pomocnicza: Wydane płatnosci bezgotówkowe na zmianie
  
  private static class TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter implements UdrRowConverter {
    /**
     * Each converter instance creates and keeps its own id factory.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

      ret.put("CurrencyId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("CurrencyCode", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("CurrencyDefault", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));

      ret.put("PaymentFormId", createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      ret.put("PaymentFormName", createColumnMapItem(4, UdrStruct.FieldType.STRING));

      ret.put("Counter", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      // Key columns are normalised to int through getKeyIdAsInt before being wrapped as
      // identifiers. Text and flag columns are copied as read.
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("CurrencyId").getColumnNumber()]));
      ret[1] = row[cm.get("CurrencyCode").getColumnNumber()];
      ret[2] = row[cm.get("CurrencyDefault").getColumnNumber()];
      ret[3] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("PaymentFormId").getColumnNumber()]));
      ret[4] = row[cm.get("PaymentFormName").getColumnNumber()];
      ret[5] = row[cm.get("Counter").getColumnNumber()];
      return ret;
    }
  }

  // Tabela pomocnicza: wiersze paragonów z grupowaniem na rabat i zwroty
  private static class TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter implements UdrRowConverter {
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

      ret.put("ReceiptId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("CustomerCard", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("TotalDiscount", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("ReceiptItemsCount", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("ProductType", createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      ret.put("IsReturn", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptId").getColumnNumber()]));
      ret[1] = row[cm.get("CustomerCard").getColumnNumber()];
      // A missing customer card becomes "", so slot 1 is never null.
      if (ret[1]==null) 
        ret[1]="";
      ret[2] = row[cm.get("TotalDiscount").getColumnNumber()];
      ret[3] = row[cm.get("ReceiptItemsCount").getColumnNumber()];
      ret[4] = row[cm.get("ProductType").getColumnNumber()];
      ret[5] = row[cm.get("IsReturn").getColumnNumber()];
      return ret;
    }
  }

  /**
   * Produces a single DocId column built from PosId and a number column chosen by the caller.
   */
  private static class TDocIdRowConverter implements UdrRowConverter {

    private String fieldName;

    TDocIdRowConverter(String fieldName) {
      this.fieldName = fieldName;
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("DocId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[1];
      // The document id is built from two source ints: PosId and the column named by fieldName.
      // This lets one converter class serve different document-number columns. Both values are
      // parsed from their text form, so a null in either throws.
      ret[0]
          = getIdFactory().createFromTwoInt(
              TNumbersFactory.createNumber(row[cm.get("PosId").getColumnNumber()].toString()).asInt(),
              TNumbersFactory.createNumber(row[cm.get(fieldName).getColumnNumber()].toString()).asInt());
      return ret;
    }
  }

  /**
   * This is the TAddReceiptInfoUdrRowConverter layout extended with the receipt operator, the main
   * operator names and a flag. It tolerates rows that lack a usable OperatorId or operator name.
   */
  private static class TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperationDate", createColumnMapItem(0, UdrStruct.FieldType.DATE));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("OperatorId", createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      ret.put("OperatorName", createColumnMapItem(3, UdrStruct.FieldType.STRING));

      ret.put("ReceiptOperatorId", createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      ret.put("OperatorMainFamilyName", createColumnMapItem(5, UdrStruct.FieldType.STRING));
      ret.put("OperatorMainFirstName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("IsAdditionalOperator", createColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[8];
      ret[0] = row[cm.get("OperationDate").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];

      
      // OperatorId takes priority when it can be looked up and converted. If any step of that
      // throws, the row falls back to ReceiptOperatorId instead of failing. Slot 7 records which
      // source was used: true for OperatorId, false for the fallback.
      try {
        ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
        ret[7]=true;
      }
      catch (Exception e) {
        ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptOperatorId").getColumnNumber()]));
        ret[7]=false;
      }

      // The operator name is optional in this converter. A null or non-String part makes the cast
      // or trim throw, and the slot is then left null rather than aborting the row.
      try {
        ret[3] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      }
      catch (Exception e) {
        ret[3]= null;
      }
      
      // Slot 4 always comes from ReceiptOperatorId, whether or not slot 2 used the fallback above.
      ret[4] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptOperatorId").getColumnNumber()]));
      // The main operator names have no guard. A null value makes the cast-and-trim throw and
      // fails the whole row.
      ret[5] = ((String) row[cm.get("OperatorMainFamilyName").getColumnNumber()]).trim();
      ret[6] = ((String) row[cm.get("OperatorMainFirstName").getColumnNumber()]).trim();
      return ret;
    }
  }

  private static class TAddReceiptInfoUdrRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAddReceiptInfoUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperationDate", createColumnMapItem(0, UdrStruct.FieldType.DATE));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("OperatorId", createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      ret.put("OperatorName", createColumnMapItem(3, UdrStruct.FieldType.STRING));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[4];
      ret[0] = row[cm.get("OperationDate").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      // Both name parts must be non-null Strings here. Otherwise the cast or trim throws and the
      // whole row fails. Slot 3 reads as "family first", e.g. " A " and "B " give "A B".
      ret[3] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      return ret;
    }
  }

  private static class TDiscountInfoFromReceiptUdrRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TDiscountInfoFromReceiptUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("Type", createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalDiscount", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Date", createColumnMapItem(3, UdrStruct.FieldType.DATE));
      ret.put("Card", createColumnMapItem(4, UdrStruct.FieldType.STRING));
      ret.put("PrinterStatus", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      ret.put("CashierName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("ValueDiscount", createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalBill", createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[9];
      ret[0] = row[cm.get("Type").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[2] = row[cm.get("TotalDiscount").getColumnNumber()];
      ret[3] = row[cm.get("Date").getColumnNumber()];
      ret[4] = row[cm.get("Card").getColumnNumber()];
      ret[5] = row[cm.get("PrinterStatus").getColumnNumber()];
      // The cashier name follows the same rule: both parts must be non-null Strings, joined with
      // one space after trimming.
      ret[6] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      ret[7] = row[cm.get("ValueDiscount").getColumnNumber()];
      ret[8] = row[cm.get("TotalBill").getColumnNumber()];
      return ret;
    }
  }
  // Tabela pomocnicza: Zmiany kasjera i sesje
  private static class TCashierShiftsWithSessionsUdrRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierShiftsWithSessionsUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperatorId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("ShiftStart", createColumnMapItem(1, UdrStruct.FieldType.DATE));
      ret.put("ShiftStop", createColumnMapItem(2, UdrStruct.FieldType.DATE));
      ret.put("ShiftStatus", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("Logon", createColumnMapItem(4, UdrStruct.FieldType.DATE));
      ret.put("Logoff", createColumnMapItem(5, UdrStruct.FieldType.DATE));
      ret.put("OperatorName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("PosGroupId", createColumnMapItem(7, UdrStruct.FieldType.IDENTIFIER));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[8];
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      ret[1] = row[cm.get("ShiftStart").getColumnNumber()];
      ret[2] = row[cm.get("ShiftStop").getColumnNumber()];
      ret[3] = row[cm.get("ShiftStatus").getColumnNumber()];
      ret[4] = row[cm.get("Logon").getColumnNumber()];
      ret[5] = row[cm.get("Logoff").getColumnNumber()];
      // The operator name follows the same rule: both parts must be non-null Strings, joined with
      // one space after trimming.
      ret[6] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      ret[7] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("PosGroupId").getColumnNumber()]));
      return ret;
    }
  }

  private static class TAllOperatorsRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAllOperatorsRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperatorId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("Name", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("IsActive", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      ret.put("Type", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("FamilyName", createColumnMapItem(4, UdrStruct.FieldType.STRING));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[5];

      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      // A missing name becomes "", so slot 1 is never null.
      ret[1] = row[cm.get("Name").getColumnNumber()] != null ? row[cm.get("Name").getColumnNumber()] : "";
      ret[2] = row[cm.get("IsActive").getColumnNumber()];
      ret[3] = row[cm.get("Type").getColumnNumber()];
      ret[4] = "";

      // Both name columns are optional in the source map. The family name is trimmed and placed
      // first, then a space and the trimmed first name are appended. With only a first name "B"
      // the result is " B"; with neither column it stays "". Slot 4 holds this combined text.
      if (cm.containsKey("FamilyName") && row[cm.get("FamilyName").getColumnNumber()] != null) {
        ret[4] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim();
      }

      if (cm.containsKey("FirstName") && row[cm.get("FirstName").getColumnNumber()] != null) {
        ret[4] = (String) ret[4] + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      }

      return ret;
    }

  }

  private static class TReceiptItemsGroupedByVatRateUdrRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("VatRate", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("IsPackage", createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
      ret.put("IsReturn", createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
      ret.put("Ilosc", createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalBrutto", createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalNetto", createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      ret[0] = row[cm.get("VatRate").getColumnNumber()];
      // The flag is read from ProductType, not from an IsPackage column. Exactly 1 gives true and
      // any other value gives false. The value must be an Integer, and a null one throws on
      // intValue.
      ret[1] = (((Integer) row[cm.get("ProductType").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false));
      ret[2] = (((Integer) row[cm.get("IsReturn").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false));
      ret[3] = row[cm.get("Ilosc").getColumnNumber()];
      ret[4] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[5] = row[cm.get("TotalNetto").getColumnNumber()];
      return ret;
    }
  }

  private static class TGroupedReceiptVatUdrRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("VatRate", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Netto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Vat", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Brutto", createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[5];
      ret[0] = row[cm.get("VatRate").getColumnNumber()];
      ret[1] = row[cm.get("Netto").getColumnNumber()];
      ret[2] = row[cm.get("Vat").getColumnNumber()];
      ret[3] = row[cm.get("Brutto").getColumnNumber()];
      return ret;
    }
  }
}
