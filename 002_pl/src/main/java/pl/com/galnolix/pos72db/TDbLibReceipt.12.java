package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

  /**
   * Folds all SQL rows sharing one ReceiptId into a single 9-slot row. Header fields come from the
   * first row of the group; the other rows only add currency and payment-form entries.
   */
  private static class TPayInOutVerticalConverter implements UdrVerticalConverter {
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aSqlCm) {
      UdrRowConverter.UdrColumnMap bCmap = UdrFactory.createColumnMap();

      bCmap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
      bCmap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      bCmap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
      bCmap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      bCmap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
      bCmap.put("Description", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
      bCmap.put("IsActive", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));

      //zwracamy przygotowany ColumnMap
      return bCmap;
    }

    public Object[] convertRowList(UdrRowConverter.UdrColumnMap aSqlCm, ArrayList<Object[]> aRows) throws UdrException {
      // The size and slot indexes must match the column numbers 0..8 set in convertColumnMap.
      Object[] rwArray = new Object[9];

      // DocId combines PosId and ReceiptId, so both must be present and numeric in the first row.
      rwArray[0] = getIdFactory().createFromTwoInt(
          TNumbersFactory.createNumber( aRows.get(0)[aSqlCm.get("PosId").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber( aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()].toString()).asInt());
      // A direct cast, so the Creation column must hold a java.sql.Date or null; any other type
      // throws ClassCastException.
      rwArray[1] = (Date) aRows.get(0)[aSqlCm.get("Creation").getColumnNumber()];
      // The SQL-side names are looked up exactly as written ("docCounter", "description"),
      // separately from the output names. A null counter becomes 0.
      rwArray[2] = aRows.get(0)[aSqlCm.get("docCounter").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);
      rwArray[3] = (aRows.get(0)[aSqlCm.get("DocNr").getColumnNumber()] != null ? aRows.get(0)[aSqlCm.get("DocNr").getColumnNumber()].toString() : "");

// operator --> UdrIdentifier
      rwArray[4] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRows.get(0)[aSqlCm.get("OperatorId").getColumnNumber()]));
      // SystemNumber is filled from ReceiptId, with null mapped to 0.
      rwArray[5] = aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()].toString()).asInteger() : new Integer(0);
      rwArray[8] = aRows.get(0)[aSqlCm.get("ReceiptIsActive").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("ReceiptIsActive").getColumnNumber()].toString()).asInteger() : new Integer(0);

      HashMap<String, TBasicUdrStruct> currencyMap = new HashMap<String, TBasicUdrStruct>();
      TBaseUdrTable currencyTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Only the first row seen for each CurrencyId builds its entry. Later rows with the same
      // currency are skipped here, so their rate and totals are ignored.
      for ( int i = 0 ; i < aRows.size()  ; i++ ) {
        TBasicUdrStruct crrStrct;

        UdrIdentifier currencyid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(i)[ aSqlCm.get("CurrencyId").getColumnNumber()] ));
        if ( !currencyMap.containsKey( currencyid.toString() )) {
          //dodajemy strukturę
          crrStrct = new TBasicUdrStruct();

          // Numeric columns are converted via toString() with no null default, unlike the string
          // columns. A null rate or total throws here.
          crrStrct.addBigDecimalValue("CurrencyRate", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("CurrencyRate").getColumnNumber()].toString()).asBigDecimal());
          crrStrct.addStringValue("CurrencyCode", ( aRows.get(i)[ aSqlCm.get("CurrencyCode").getColumnNumber()] != null ? aRows.get(i)[aSqlCm.get("CurrencyCode").getColumnNumber()].toString() : "") );
          crrStrct.addBigDecimalValue("Total", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("ReceiptCurrencyTotal").getColumnNumber()].toString()).asBigDecimal());
          crrStrct.addBigDecimalValue("TotalInCurrency", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("ReceiptCurrencyTotalInCurrency").getColumnNumber()].toString()).asBigDecimal());

          TBasicUdrStruct curStrct = new TBasicUdrStruct();

          curStrct.addIdentifierValue("CurrencyId", currencyid );

          // An active flag of 0 means deleted; any non-zero value means not deleted.
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsActive").getColumnNumber()].toString()).asInt() == 0 ) {
            curStrct.addBooleanValue("IsDeleted", new Boolean(true));
          } else {
            curStrct.addBooleanValue("IsDeleted", new Boolean(false));
          }

          curStrct.addBooleanValue("IsReadOnly", new Boolean(false));
          curStrct.addStringValue("Name", ( aRows.get(i)[ aSqlCm.get("CurrencyName").getColumnNumber()]  != null ? aRows.get(i)[aSqlCm.get("CurrencyName").getColumnNumber()].toString() : "" ));
          // Abbreviation copies Name, so it must be added after Name.
          curStrct.addStringValue("Abbreviation", curStrct.getFieldStringValue("Name"));
          curStrct.addBigDecimalValue("Rate", TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyRate").getColumnNumber()].toString()).asBigDecimal());
          curStrct.addStringValue("Code", (aRows.get(i)[ aSqlCm.get("CurrencyCode").getColumnNumber()] != null ? aRows.get(i)[aSqlCm.get("CurrencyCode").getColumnNumber()].toString() : "" ));
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsDefault").getColumnNumber()].toString()).asInt() == 0) {
            curStrct.addBooleanValue("IsDefaultCurrency", new Boolean(false));
          } else {
            curStrct.addBooleanValue("IsDefaultCurrency", new Boolean(true));
          }
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsPayoutAllowed").getColumnNumber()].toString()).asInt() == 0) {
            curStrct.addBooleanValue("IsPayoutAllowed", new Boolean(false));
          } else {
            curStrct.addBooleanValue("IsPayoutAllowed", new Boolean(true));
          }

          crrStrct.addStructValue("Currency",curStrct);

          HashMap<String, TBasicUdrStruct> payFormMap = new HashMap<String, TBasicUdrStruct>();
          TBaseUdrTable payFormTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
          // Rescans every row of the group for each new currency, keeping only rows of the current
          // currency. With n rows this costs about n*n steps; for example, 10 rows and 3
          // currencies give 30 inner passes.
          for( int j = 0 ; j < aRows.size() ; j++ ) {
            TBasicUdrStruct plfStrct;
            UdrIdentifier paymentformid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(j)[ aSqlCm.get("PaymentFormId").getColumnNumber()] ));
            UdrIdentifier tmpcurrencyid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(j)[ aSqlCm.get("CurrencyId").getColumnNumber()] ));

            // The first row for each payment form within the currency wins; duplicates from the
            // join are dropped.
            if ( ( !payFormMap.containsKey( paymentformid.toString() )) && ( currencyid.compareUdr(tmpcurrencyid) == 0 ) ) {
              plfStrct = new TBasicUdrStruct();
              plfStrct.addBigDecimalValue("Value", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentValue").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("ValueInCurrency", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentValueInCurrency").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("Change", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentChange").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentChangeInCurrency").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addStringValue("Description", (aRows.get(j)[ aSqlCm.get("ReceiptPaymentDescription").getColumnNumber()]  != null ? aRows.get(j)[aSqlCm.get("ReceiptPaymentDescription").getColumnNumber()].toString() : ""));

              TBasicUdrStruct plfrm = new TBasicUdrStruct();

              plfrm.addIdentifierValue("PaymentFormId", paymentformid );
              plfrm.addStringValue("Name", ( aRows.get(j)[ aSqlCm.get("PaymentFormName").getColumnNumber()]  != null ? aRows.get(j)[aSqlCm.get("PaymentFormName").getColumnNumber()].toString() : "" ));
              if (   TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormIsChangeAllowed").getColumnNumber()].toString()).asInt() == 0) {
                plfrm.addBooleanValue("IsChangeAllowed", new Boolean(false));
              } else {
                plfrm.addBooleanValue("IsChangeAllowed", new Boolean(true));
              }
              plfrm.addIntegerValue("Type", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormType").getColumnNumber()].toString()).asInt());
              if (  TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormIsActive").getColumnNumber()].toString()).asInt() == 0) {
                plfrm.addBooleanValue("IsDeleted", new Boolean(true));
              } else {
                plfrm.addBooleanValue("IsDeleted", new Boolean(false));
              }
              plfrm.addBooleanValue("IsReadOnly", new Boolean(false));

              plfStrct.addStructValue("PaymentForm", plfrm);
              payFormMap.put(paymentformid.toString(), plfStrct);
            }
          }
          // HashMap order, so PaymentForms need not follow the SQL row order.
          for (Object value : payFormMap.values()) {
            payFormTable.addElement(value);
          }
          crrStrct.addTableValue("PaymentForms", payFormTable);
          currencyMap.put(currencyid.toString(), crrStrct);
        }
      }
      // Currencies are likewise added in HashMap order, not row order.
      for (Object value : currencyMap.values()) {
        currencyTable.addElement(value);
      }
      rwArray[6] = currencyTable;

      rwArray[7] = (aRows.get(0)[aSqlCm.get("description").getColumnNumber()] != null ? aRows.get(0)[aSqlCm.get("description").getColumnNumber()].toString() : "");
      return rwArray;
    }

    /**
     * Starts a new output row whenever ReceiptId differs from the previous row. Rows of one
     * receipt must therefore arrive next to each other, or that receipt is split into several
     * output rows.
     */
    public boolean isNewRow(UdrRowConverter.UdrColumnMap aSqlCm, Object[] aRow, Object[] aPreviosRow) {
      //sprawdzamy czy nastąpiła zmiana w wartosci pola
      UdrRowConverter.UdrColumnMapItem colMapItem = aSqlCm.get("ReceiptId");
      if ( UdrFactory.getKeyIdAsInt(aRow[colMapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(aPreviosRow[colMapItem.getColumnNumber()])) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Converts receipt rows, loading payment forms, VAT rates and currencies into maps once per
   * converter instance on first use.
   */
  private static class TReceiptConverterNew implements UdrRowConverter {
    private ISqlDbResource locDbRes;

    private HashMap<String, UdrStruct> pfMap = null;
    private HashMap<String, UdrStruct> vrMap = null;
    private HashMap<String, UdrStruct> currMap = null;

    TReceiptConverterNew(ISqlDbResource aDbRes) {
      locDbRes = aDbRes;
    }

    /**
     * A null pfMap means not yet loaded. The map is created before the read, so if the read
     * throws, later calls return at once with the empty or partly filled map.
     */
    private void wczytajFormyPlatnosci() throws UdrException {
      if (pfMap != null) {
        return;
      }
      pfMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), locDbRes, false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        // Keyed by the payment form id as a decimal integer string.
        String key = Integer.toString(getIdFactory().getIntFromId(ps.getFieldIdentifierValue("PaymentFormId")));
        pfMap.put(key, ps);
      }
      iter.close();
    }

    private void wczytajStawkiVat() throws UdrException {
      if (vrMap != null) {
        return;
      }
      vrMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibVatRate.vatRateReadListForBuffer(locDbRes, getIdFactory(), false,false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        // Keyed by the rate rounded to two decimals, e.g. 23 gives "23.00" and 8 gives "8.00".
        // Rates equal after rounding share a key, and the later one overwrites the earlier.
        String key = TNumbersFactory.createNumber(ps.getFieldBigDecimalValue("Value")).round(2).toStringFormatted("0.00");
        vrMap.put(key, ps);
      }
      iter.close();
    }

    private void wczytajWaluty() throws UdrException {
      if (currMap != null) {
        return;
      }
      currMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibCurrency.currencyReadListForBuffer(getIdFactory(), locDbRes, false,false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        // Keyed by the currency id as a decimal integer string, matching the payment-form map
        // scheme.
        String key = Integer.toString(getIdFactory().getIntFromId(ps.getFieldIdentifierValue("CurrencyId")));
        currMap.put(key, ps);
      }
      iter.close();
    }

    /**
     * Output layout of 33 slots, 0..32. Any row array built for it must use the same indexes.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap aSqlCm) {
      UdrColumnMap bCmap = UdrFactory.createColumnMap();
      // przekonwertowana kolur --> struktura UDR

      bCmap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
      bCmap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      bCmap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
      bCmap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("CustomerCardCode", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
      bCmap.put("PostalCode", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
      bCmap.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalNetto", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DepositSold", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DepositReturned", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalToPay", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("VatRateInfo", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.TABLE));
      bCmap.put("TotalVat", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.INTEGER));
      bCmap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(16, UdrStruct.FieldType.TABLE));
      bCmap.put("DocItems", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.TABLE));
      bCmap.put("DeletedDocItems", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.TABLE));
      bCmap.put("DeletedVatRateInfo", TSqlDbFactory.createColumnMapItem(19, UdrStruct.FieldType.TABLE));
      bCmap.put("AdditionalLoyaltyCoupon", TSqlDbFactory.createColumnMapItem(20, UdrStruct.FieldType.TABLE));
      bCmap.put("TotalPrePaid", TSqlDbFactory.createColumnMapItem(21, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalBill", TSqlDbFactory.createColumnMapItem(22, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("ValueDiscount", TSqlDbFactory.createColumnMapItem(23, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DiscountRoundupMethod", TSqlDbFactory.createColumnMapItem(24, UdrStruct.FieldType.INTEGER));
      bCmap.put("CustomerId", TSqlDbFactory.createColumnMapItem(25, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("IsActive", TSqlDbFactory.createColumnMapItem(26, UdrStruct.FieldType.INTEGER));
//    Pola uzupełniające brakujące pola do pełnego UDR`a paragonowego
      bCmap.put("DocType", TSqlDbFactory.createColumnMapItem(27, UdrStruct.FieldType.INTEGER));
      bCmap.put("PrinterNumber", TSqlDbFactory.createColumnMapItem(28, UdrStruct.FieldType.INTEGER));
      bCmap.put("TaxPayerId", TSqlDbFactory.createColumnMapItem(29, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("IsExternal", TSqlDbFactory.createColumnMapItem(30, UdrStruct.FieldType.BOOLEAN));
      bCmap.put("ExternalId", TSqlDbFactory.createColumnMapItem(31, UdrStruct.FieldType.STRING));
      bCmap.put("GroupsGTU", TSqlDbFactory.createColumnMapItem(32, UdrStruct.FieldType.STRING));

      return bCmap;
    }

  }
}
