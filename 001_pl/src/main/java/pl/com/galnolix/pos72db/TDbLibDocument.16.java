package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {

  /**
   * Called to advance the counter for the given document type and receipt date. The returned value
   * is the counter after the increment.
   */
  public static interface IPos72DocCounterProvider {
    int documentCounterInc(DocType docType, IDateTime receiptDate) throws Exception;
  }
  public static enum External {
    COUPON, BRUTTO, NETTO, VAT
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

  public interface IRemoteBaseResource {
    ISqlDbResource getResource() throws Exception;
  }

  private static IUdrIdFactory locIdFactory = null;

  private static class SafeOpenCOnverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap nativeColumnMap) {
      UdrColumnMap converted = UdrFactory.createColumnMap();
      // The output has a single DocId column built from the native PosId and ReceiptId columns.
      converted.put("DocId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      return converted;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] nativeRowData) throws UdrException {
      // This uses the static locIdFactory field of the outer class, which starts as null, so it
      // must be assigned before any row is converted.
      Object[] r = new Object[]{locIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(nativeRowData[columnMap.get("PosId").getColumnNumber()]),
          UdrFactory.getKeyIdAsInt(nativeRowData[columnMap.get("ReceiptId").getColumnNumber()]))};
      return r;
    }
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

  private static class TPosDocCounterConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap nativeColumnMap) {
      UdrColumnMap r = UdrFactory.createColumnMap();
      r.put("Counter", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      return r;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] nativeRowData) throws UdrException {
      Object[] r = new Object[1];
      // A null counter is reported as 0, so an empty or unset counter cannot be told apart from a
      // real zero.
      if (nativeRowData[columnMap.get("Counter").getColumnNumber()] != null) {
        r[0] = (Integer) nativeRowData[columnMap.get("Counter").getColumnNumber()];
      } else {
        r[0] = new Integer(0);
      }
      return r;
    }
  }

}
