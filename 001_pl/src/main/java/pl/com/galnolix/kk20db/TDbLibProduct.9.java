package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibProduct { 
  
  /**
   * Projects a row down to its LastUpdate date alone, in column 0 of a one-column map.
   */
  private static class TLastUpdateConverter implements UdrRowConverter {

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
      result.put("LastUpdate", new TUdrColumnMapItem(0, FieldType.DATE));
      return (result);
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap cm, Object[] aRow) throws UdrException {
      Object[] result = new Object[1];
      // The source column must hold a java.sql.Date or null; any other type fails the cast.
      result[0] = (Date)aRow[cm.get("LastUpdate").getColumnNumber()];
      return (result);
    }

  }
    
  private static class UpdatedProductsVerticalConverter
      implements UdrVerticalConverter {

    private IUdrIdFactory idFactory = null;
    private ISqlDbResource dbRes = null;


    public UpdatedProductsVerticalConverter(
        IUdrIdFactory aIdFactory,
        ISqlDbResource aDbRes) {
      idFactory = aIdFactory;
      dbRes = aDbRes;
    }


    // Zdefiniowanie domyślnej struktury skolumnowanych wierszy
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
      // Informacja pobrana bezpośrednio z warstwy LIBProduct
      result.put("Towid", new TUdrColumnMapItem(0, FieldType.INTEGER));              // primary key
      result.put("Asid", new TUdrColumnMapItem(1, FieldType.INTEGER));
      result.put("JMid", new TUdrColumnMapItem(2, FieldType.INTEGER));
      result.put("Nazwa", new TUdrColumnMapItem(3, FieldType.STRING));
      result.put("Skrot", new TUdrColumnMapItem(4, FieldType.STRING));
      result.put("Kod", new TUdrColumnMapItem(5, FieldType.STRING));
      result.put("TypTowaru", new TUdrColumnMapItem(6, FieldType.INTEGER));
      result.put("Indeks1", new TUdrColumnMapItem(7, FieldType.STRING));
      result.put("Indeks2", new TUdrColumnMapItem(8, FieldType.STRING));
      result.put("CenaDetBrutto", new TUdrColumnMapItem(9, FieldType.BIGDECIMAL));
      result.put("CenaHurtBrutto", new TUdrColumnMapItem(10, FieldType.BIGDECIMAL));      
      result.put("CenaNocBrutto", new TUdrColumnMapItem(11, FieldType.BIGDECIMAL));
      result.put("CenaDodBrutto", new TUdrColumnMapItem(12, FieldType.BIGDECIMAL));
      result.put("CenaMinBrutto", new TUdrColumnMapItem(13, FieldType.BIGDECIMAL));
      result.put("CenaOtwarta", new TUdrColumnMapItem(14, FieldType.INTEGER));
      result.put("PoziomCen", new TUdrColumnMapItem(15, FieldType.INTEGER));
      result.put("PrefPlu", new TUdrColumnMapItem(16, FieldType.INTEGER));
      result.put("Stawka", new TUdrColumnMapItem(17, FieldType.INTEGER));
      result.put("Aktywny", new TUdrColumnMapItem(18, FieldType.INTEGER));
      result.put("Akcyzowy", new TUdrColumnMapItem(19, FieldType.INTEGER));
      result.put("Zmiana", new TUdrColumnMapItem(20, FieldType.DATE));
      result.put("WagaWymagana", new TUdrColumnMapItem(21, FieldType.BOOLEAN));
      result.put("IloscWymagana", new TUdrColumnMapItem(22, FieldType.BOOLEAN));
      result.put("WiekKlienta", new TUdrColumnMapItem(23, FieldType.INTEGER));
      result.put("nrDrukarki", new TUdrColumnMapItem(24, FieldType.INTEGER));
      result.put("OpakowanieId", new TUdrColumnMapItem(25, FieldType.INTEGER));
      result.put("Opis1", new TUdrColumnMapItem(26, FieldType.STRING));
      result.put("Opis2", new TUdrColumnMapItem(27, FieldType.STRING));
      result.put("Opis3", new TUdrColumnMapItem(28, FieldType.STRING));
      result.put("Opis4", new TUdrColumnMapItem(29, FieldType.STRING));
      result.put("CKU", new TUdrColumnMapItem(30, FieldType.STRING));
      result.put("Producent", new TUdrColumnMapItem(31, FieldType.INTEGER));
      // Informacja do warstwy pomiędzy GTW i LIBProduct
      result.put("CenaEw", new TUdrColumnMapItem(32, FieldType.BIGDECIMAL));
      result.put("DodRabatNaKasach", new TUdrColumnMapItem(33, FieldType.BIGDECIMAL));
      result.put("StanMag", new TUdrColumnMapItem(34, FieldType.BIGDECIMAL));
      result.put("CzyPaliwo", new TUdrColumnMapItem(35, FieldType.BOOLEAN));
      result.put("KodyDod", new TUdrColumnMapItem(36, FieldType.TABLE));
      // Tabelka kategorii towaru
      result.put("Kategorie", new TUdrColumnMapItem(37, FieldType.TABLE));
      // Kontrola partii   
      result.put("LotControl", new TUdrColumnMapItem(38, FieldType.BOOLEAN) );
      // Serial number czyli numeracja produktowa
      result.put("SerialNumberRequired", new TUdrColumnMapItem(39, FieldType.BOOLEAN) );
      
      return result;
    }
    
    
    /**
     * Folds all source rows of one product, one row per barcode, into a single 40-column row laid
     * out as in convertColumnMap. Per-product fields are taken from row 0 only, so those columns
     * are expected to be equal across the rows. An empty list fails at get(0).
     */
    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> aRowList)
            throws UdrException {

      int defaultKodIndex = -1;
      String defaultKod = null;
      String defProductName = null;

          
      // W pierwszym kroku zidentyfikować kod podstawowy dla towaru.
      for (int i = 0; i < aRowList.size(); i++) {
        // Any BarcodeIsDefault value other than 1 counts as not default. The loop does not stop at
        // a match, so if several rows are flagged, the last flagged row wins.
        String defCode = TNumbersFactory.createNumber(aRowList.get(i)[cm.get("BarcodeIsDefault").getColumnNumber()].toString()).asInt() ==
                         1 ? "1" : "0";
        
        if (defCode.equals("1")) {
          defaultKodIndex = i;
          defaultKod = aRowList.get(i)[cm.get("Barcode").getColumnNumber()].toString();
          if (aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()] != null)
              defProductName = aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()].toString();
          else
              defProductName = null;
        }
      }
      // If no barcode is flagged as default, the first row's barcode becomes the main code.
      if (defaultKodIndex == -1) {
        defaultKodIndex = 0;
        defaultKod = aRowList.get(0)[cm.get("Barcode").getColumnNumber()].toString();
        if (aRowList.get(0)[cm.get("BarcodeProductName").getColumnNumber()] != null)
            defProductName = aRowList.get(0)[cm.get("BarcodeProductName").getColumnNumber()].toString();
        else
            defProductName = null;
      }

      // Zbudować krotkę wynikową dla towaru
      Object[] result = new Object[40];

      // Ustawić towid
      Integer productId = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("ProductId").getColumnNumber()]);
      result[0] = productId;        // ID towaru
      result[1] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("GroupId").getColumnNumber()]);   // Grupa towaru
      result[2] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("UnitNameId").getColumnNumber()]);// ID nazwy miary
      // Ustawić nazwy
      String nazwa;
      String skrot;
      nazwa = aRowList.get(0)[cm.get("Name").getColumnNumber()].toString();
      if (aRowList.get(0)[cm.get("AbbrevName").getColumnNumber()] != null)
        skrot = aRowList.get(0)[cm.get("AbbrevName").getColumnNumber()].toString();
      else
        skrot = null;

      result[3] = nazwa;
      // The short name falls back in order: the default barcode's product name, then AbbrevName,
      // then Name. Empty strings are skipped like nulls.
      if (defProductName != null && defProductName.length() > 0) {
          result[4] = defProductName;
      } else if (skrot != null && skrot.length() > 0) {
        result[4] = skrot;
      } else {
        result[4] = nazwa;
      }
      // Ustawić kod towaru
      result[5] = defaultKod;
      // Ustawić typ towaru
      result[6] = 
          TNumbersFactory.createNumber(aRowList.get(0)[cm.get("ProductType").getColumnNumber()].toString()).asInteger();
      // Indeks1 is always an empty string; only Indeks2 is filled, from Pkwiu.
      result[7] = "";
      // Ustawić PKWiU
      if (aRowList.get(0)[cm.get("Pkwiu").getColumnNumber()] != null)
        result[8] = aRowList.get(0)[cm.get("Pkwiu").getColumnNumber()].toString();
      else
        result[8] = "";
      // Cena detaliczna brutto
      if (aRowList.get(0)[cm.get("TariffSellPrice").getColumnNumber()] != null)
        result[9] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("TariffSellPrice").getColumnNumber()].toString()).asBigDecimal();
      else
        result[9] = new BigDecimal(0.0);

      // Missing prices become zero rather than null, so consumers of columns 9 to 13 and 32 always
      // get a BigDecimal.
      if (aRowList.get(0)[cm.get("Price3").getColumnNumber()] != null)
        result[10] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price3").getColumnNumber()].toString()).asBigDecimal();
      else
        result[10] = new BigDecimal(0.0);
      
      if (aRowList.get(0)[cm.get("Price5").getColumnNumber()] != null)
        result[11] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price5").getColumnNumber()].toString()).asBigDecimal();
      else
        result[11] = new BigDecimal(0.0);
      
      if (aRowList.get(0)[cm.get("Price4").getColumnNumber()] != null)
        result[12] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price4").getColumnNumber()].toString()).asBigDecimal();
      else
        result[12] = new BigDecimal(0.0);
      
      if (aRowList.get(0)[cm.get("PriceMin").getColumnNumber()] != null)
        result[13] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("PriceMin").getColumnNumber()].toString()).asBigDecimal();
      else
        result[13] = new BigDecimal(0.0);

      // Cena otwarta?
      if (aRowList.get(0)[cm.get("PriceModifyLevel").getColumnNumber()] != null)
        result[14] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("PriceModifyLevel").getColumnNumber()].toString()).asInteger();
      else
        result[14] = new Integer(0);

      // Poziom cen
      result[15] = new Integer(0);
      // Prefix PLU
      result[16] = new Integer(0);
      // Stawka
      result[17] = TNumbersFactory.createNumber(aRowList.get(0)[cm.get("VatRateValue").getColumnNumber()].toString()).asInteger();
      // Aktywny?
      boolean isprdActive = true;
      // IsActive equal to 0 makes the product inactive regardless of the tariff. The tariff flag
      // can only switch an active product off, and only when it is present.
      if (TNumbersFactory.createNumber(aRowList.get(0)[cm.get("IsActive").getColumnNumber()].toString()).asInt() == 0)
        isprdActive = false;
      if (isprdActive) {
        if (aRowList.get(0)[cm.get("IsTariffProductActive").getColumnNumber()] != null)
          if (TNumbersFactory.createNumber(aRowList.get(0)[cm.get("IsTariffProductActive").getColumnNumber()].toString()).asInt() == 0)
            isprdActive = false;
      }
      // Active is stored as the integer 1 or 0, not as a boolean, to match the INTEGER type of
      // Aktywny.
      result[18] = isprdActive ? new Integer(1) : new Integer(0);
      // Akcyzowy ?
      result[19] = null;
      // Data ostatniej zmiany
      Date updDate = (Date)aRowList.get(0)[cm.get("LastUpdate").getColumnNumber()];
      Date tariffUpdDate = (Date)aRowList.get(0)[cm.get("TariffLastUpdate").getColumnNumber()];
      // Stores the later of the product and tariff update dates, so a change to either one moves
      // the row's change date forward. Both dates must be non-null here; compareTo throws on a
      // null argument.
      if (updDate.compareTo(tariffUpdDate) < 0)
        result[20] = tariffUpdDate;
      else
        result[20] = updDate;
      // Waga wymagana?
      result[21] = new Boolean(false);
      // Ilość wymagana?
      result[22] = new Boolean(false);
      // Wiek klienta?
      result[23] = new Integer(0);
      // Nr drukarki kuchennej
      result[24] = new Integer(0);
      // ID opakowania
      if (aRowList.get(0)[cm.get("PackageId").getColumnNumber()] != null)
        result[25] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("PackageId").getColumnNumber()]);
      else
        result[25] = new Integer(0);

      result[26] = getProductDescripion("Desc1", cm, aRowList);
      result[27] = getProductDescripion("Desc2", cm, aRowList);
      result[28] = getProductDescripion("Desc3", cm, aRowList);
      result[29] = getProductDescripion("Desc4", cm, aRowList);

      // Uwzględnienie informacji o kodzie CKU - towaru
      if (aRowList.get(0)[cm.get("CKU").getColumnNumber()] != null)
        result[30] = aRowList.get(0)[cm.get("CKU").getColumnNumber()].toString();
      else
        result[30] = "";

      // Informacja o identyfikatorze producenta
      if (aRowList.get(0)[cm.get("ProducerId").getColumnNumber()] != null) {
          result[31] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("ProducerId").getColumnNumber()]);
      } else
          result[31] = null;

      // Cena wejściowa
      if (aRowList.get(0)[cm.get("TariffBuyPrice").getColumnNumber()] != null)
        result[32] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("TariffBuyPrice").getColumnNumber()].toString()).asBigDecimal();
      else
        result[32] = new BigDecimal(0.0);

      // Dodatkowy rabat na kasach
      result[33] = new BigDecimal(0.0);
      
      // Stan magazynowy
      result[34] = new BigDecimal(0.0);
      
      // CzyPaliwo?
      result[35] = new Boolean(false);
      TBaseUdrTable barcodes = new TBaseUdrTable(FieldType.STRUCT);
      
      for (int i = 0; i < aRowList.size(); i++) {
        // The default barcode is already stored in column 5, so it is left out of the extra codes
        // table. A product with one barcode gets an empty table.
        if (i != defaultKodIndex) {
          TBasicUdrStruct barcode = new TBasicUdrStruct();
          // Ustawienie parametru "kod"
          barcode.addStringValue("kod", aRowList.get(i)[cm.get("Barcode").getColumnNumber()].toString());
          // Ustawienie parametru "skrot"          
          String pname = null;
          if (aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()] != null)
              pname = aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()].toString();
          // Same name fallback as column 4, using this barcode's own product name first.
          if (pname != null && pname.length() > 0) {
            barcode.addStringValue("skrot", pname);
          } else if (skrot != null && skrot.length() > 0) {
            barcode.addStringValue("skrot", skrot);
          } else {
            barcode.addStringValue("skrot", nazwa);
          }
          // Ustawienie parametru "poziomcen"
          barcode.addIntegerValue("poziomcen", new Integer(1));
          // Ustawienie parametru "IleWKodzie"
          if (aRowList.get(i)[cm.get("BarcodeMultiplier").getColumnNumber()] != null)
            barcode.addBigDecimalValue("IleWKodzie", TNumbersFactory.createNumber(aRowList.get(i)[cm.get("BarcodeMultiplier").getColumnNumber()].toString()).asBigDecimal());
          else
            barcode.addBigDecimalValue("IleWKodzie", new BigDecimal(1.0));

          barcodes.addElement(barcode);
        }
      }
      result[36] = barcodes;
      
      
      // Ustalenie wartości dla kategorii towarów
      TBaseUdrTable categories = new TBaseUdrTable(FieldType.STRUCT);
      UdrClosableIterator catValues = null;
      // The iterator is closed in finally even when reading fails. SQL errors are rethrown as
      // UdrException with the product id, so the caller sees the failing product.
      try {
        catValues = getCategoryValuesForProduct(productId, idFactory, dbRes);
        while (catValues.next()) {
          UdrStruct catStruct = catValues.getCurrentValue();
          TBasicUdrStruct struct = new TBasicUdrStruct();
          // Each category entry repeats the product id so the table can be read without its parent
          // row.
          struct.addIntegerValue("Towid", productId); // Id towaru
          struct.addIntegerValue("CategoryId",
              idFactory.getIntFromId(catStruct.getFieldIdentifierValue("CategoryId"))); // Id kategorii
          struct.addIntegerValue("CategoryValueId",
              idFactory.getIntFromId(catStruct.getFieldIdentifierValue("CategoryValueId"))); // Id wartości kategorii
          categories.addElement(struct);
        }
      } catch (ESqlDbException e) {
        throw new UdrException("Błąd podczas pobierania kategorii towaru o ID = " + productId.intValue() + ": " + e.getMessage(), e);
      } finally {
	      if (catValues != null)
	        catValues.close();
      }
      result[37] = categories;
      boolean lotControl = false;
      boolean serialNumberRequired = false;
      String catValName = "LotControl";
      // LotControl and SerialNumberRequired are optional source columns. When they are absent,
      // null, or not equal to 1 after parsing, the flag stays false.
      if (cm.containsKey(catValName)) {
        Object catValue = aRowList.get(0)[cm.get(catValName).getColumnNumber()];
        if (catValue != null) {
          lotControl = TTools.parseInt(catValue.toString(), 0) == 1;
        }
      }
      String catValName2 = "SerialNumberRequired";
      if (cm.containsKey(catValName2)) {
        Object catValue = aRowList.get(0)[cm.get(catValName2).getColumnNumber()];
        if (catValue != null) {
          serialNumberRequired = TTools.parseInt(catValue.toString(), 0) == 1;
        }
      }

      result[38] = new Boolean(lotControl);
      result[39] = new Boolean(serialNumberRequired);

      // Overrides the zero stock set earlier when ProductStateValue is present. If it is null,
      // absent or unparsable, the stock stays 0 and the row is still returned.
      String catValStockName = "ProductStateValue";      
      if (cm.containsKey(catValStockName)) {
        Object catValue = aRowList.get(0)[cm.get(catValStockName).getColumnNumber()];
        
        if (catValue != null) {
        	try {
        		result[34] = TNumbersFactory.createNumber(catValue.toString()).asBigDecimal();
        	} catch (NumberFormatException e) {
        		e.printStackTrace();
        	}
        	      
        }
      }
      return result;
    }

    /**
     * Returns "" both when the column is missing from the map and when its value is null, so
     * description columns are never null.
     */
    private String getProductDescripion(String field, UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> aRowList) {
        if (cm.containsKey(field)) {
            Object value = aRowList.get(0)[cm.get(field).getColumnNumber()];
            return value != null ? value.toString() : "";
        }
        return "";
    }
    
    /**
     * Decides whether this row starts a new product by comparing its ProductId with the previous
     * row only. Rows of one product must therefore arrive next to each other; the same product
     * spread over non-adjacent rows yields more than one output row.
     */
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap cm, Object[] aRow, Object[] lastRow) {
      // Na podstawie pola identyfikującego należy ocenić czy doszło do
      // odzielenia się nowego wiersza wynikowego.
      String colName = "ProductId";
      UdrRowConverter.UdrColumnMapItem item = cm.get(colName);
      if (UdrFactory.getKeyIdAsInt(aRow[item.getColumnNumber()])
          != UdrFactory.getKeyIdAsInt(lastRow[item.getColumnNumber()]))
        return true;
      return false;
    }

  }

}
