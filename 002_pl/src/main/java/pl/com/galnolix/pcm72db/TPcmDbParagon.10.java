package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {
  public enum TrybExportTo {PCMarket, LoyaltyPoint, ApiMarket};
  public enum TrybPclExport {Brak, TylkoKodyDlugie, TakzeKodyKrotkie};
  public enum TPcmSpecStawkaVat {ssvStandard, ssvTaxFree, ssvZeroTechniczne};

  static public class EDbNoneTransactionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDbNoneTransactionException(String msg) {
      super(msg);
    }
    public EDbNoneTransactionException(String msg, Throwable exc) {
      super(msg, exc);
    }
  }

  /**
   * Logs a warning when a new document did not change the warehouse stock.
   */
  public static void printDocumentNotChangeStock(
      int dokId, int magId, 
      String nrDok, 
      boolean isNew,
      boolean changeStock,
      IEventJournal log
    ) {

    // Only new documents are reported; an edited document that leaves stock unchanged is expected.
    if (isNew && !changeStock) {
      String msg = String.format("Nowy dokument dokid = %d, nr = %s nie zmieni\u0142 stanu magazynu magid = %d.", dokId, nrDok, magId);
      // When no journal is given, the message falls back to stderr, so the warning is never lost.
      if (log != null) {
        log.logEvent(Level.WARNING, msg);        
      } else {
        System.err.println(msg);
      }
    }
  }

  /**
   * Prefers the kasa info already attached to the document aspects, and reads it from the database
   * only if none is attached. It throws when neither source yields one.
   */
  static UdrStruct getKasaInfo(PcmRetailDocAspects retailDocAspects,
          ISqlDbResource resource) throws ESqlDbException, UdrException {
    UdrStruct kasaInfo = retailDocAspects.getKasaInfo();
    if (kasaInfo == null) kasaInfo = TPcmKasa.readKasaInfoByKasaId(retailDocAspects.getKasaId(), resource, false);
    if (kasaInfo == null) {
      throw new ESqlDbException("W bazie brak aktywnej kasy typu pcpos7 o identyfikatorze = " + retailDocAspects.getKasaId());
    }
    return kasaInfo;
  }

  public static void zapiszDokKurs(
        ISqlDbResource dbResource, IEventJournal journal, UdrTable referenceValues, int dokId
      ) throws ESqlDbException, UdrException {
    try {
      StringBuilder sql = new StringBuilder("");
      
      // Zapisywanie logu zmiany kursu
      sql.append("insert into DokKurs(DokId, Znaczenie, WalId, Kurs, Data, NrTabeli) ");
      sql.append("values(:DokId, :Znaczenie, :WalId, :Kurs, :Data, :NrTabeli) ");
      
      ArrayList<Object> params = new ArrayList<Object>();
      // The loop index i is written as Znaczenie, so it reflects the position in referenceValues,
      // including entries that were skipped.
      for (int i = 0; i < referenceValues.getCount(); i++) {
        
        UdrStruct curItem = (UdrStruct) referenceValues.getValue(i);
        Integer currencyId = curItem.getFieldIntegerValue("CurrencyId");
        Integer currencyExternalId = null;
        if (curItem.hasField("CurrencyExtId"))
          currencyExternalId = curItem.getFieldIntegerValue("CurrencyExtId");
        
        // Currencies with no CurrencyExtId have no Pcm-side WalId. They are logged and skipped
        // instead of failing the whole export.
        if (currencyExternalId == null) {
          journal.logEvent(Level.WARNING, "Eksport historii z tabeli ReceiptRateLog (PcPos7) dla waluty o ID=" +
                  currencyId.intValue() + " do tabeli DokKurs (Pcm) by\u0142 niemo\u017cliwy, poniewa\u017c nieznany jest ExternalId (ID waluty po stronie Pcm) !!");
          continue;
        }
        
        params.clear();
        params.add(TSqlDbNamedFactory.createParam("DokId", dokId));
        params.add(TSqlDbNamedFactory.createParam("Znaczenie", i));
        params.add(TSqlDbNamedFactory.createParam("WalId", currencyExternalId));
        params.add(TSqlDbNamedFactory.createParam("Kurs", curItem.getFieldBigDecimalValue("Rate")));
        params.add(TSqlDbNamedFactory.createParam("Data", curItem.getFieldDateValue("Date")));
        params.add(TSqlDbNamedFactory.createParam("NrTabeli", curItem.getFieldStringValue("TableNumber")));
        TSqlDbNamedFactory.write(dbResource, sql.toString(), params, "", false);
      }
    } catch (UdrException e) {
      throw e;
    } catch (ESqlDbException e) {
      journal.logEvent(Level.INFO, "Wsp\u00f3\u0142pracuj\u0105ca wersja PCM nie obs\u0142uguje zapisu do tabeli ReceiptRateLog", e);
    }
  }
  
  public static class TPozycjaPlatnosci {
    public INumber currRate;
    public INumber total;
    public INumber totalInCurr;
    public INumber change;
    public INumber changeInCurr;
    public boolean isDefault;
    public String currExtId;
    public String currencyCode;
    public ArrayList<TBasicUdrStruct> pfTab = new ArrayList<TBasicUdrStruct>();
    
    /**
     * Copies the fields from the UDR record. PaymentForms entries are converted to basic structs
     * so they can be re-emitted by toUdr.
     */
    public TPozycjaPlatnosci(UdrStruct src) throws UdrException {
      currRate = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("CurrencyRate"));
      total = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("Total"));
      totalInCurr = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("TotalInCurrency"));
      change = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("Change"));
      changeInCurr = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("ChangeInCurrency"));
      isDefault = src.getFieldBooleanValue("isdefault");
      currExtId = src.getFieldStringValue("CurrencyExtId");
      currencyCode = src.getFieldStringValue("CurrencyCode");
      UdrTable pfTabElem = src.getFieldTableValue("PaymentForms");
      for (int i = 0; i < pfTabElem.getCount(); i++) {
        UdrStruct pf = (UdrStruct) pfTabElem.getValue(i);
        pfTab.add(UdrFactory.asBasicUdrStruct(pf));
      }
    }
    
    /**
     * Rebuilds the totals from scratch. The total starts from the change and adds every payment
     * form's Value and ValueInCurrency, so it overwrites the values read in the constructor. With
     * change 5 and forms 20 and 30, total becomes 55.
     */
    public void przelicz() throws UdrException {
      total = change;
      totalInCurr = changeInCurr;
      for (int i = 0; i < pfTab.size(); i++) {
        total = total.add(TNumbersFactory.createNumber(pfTab.get(i).getFieldBigDecimalValue("Value")));
        totalInCurr = totalInCurr.add(TNumbersFactory.createNumber(pfTab.get(i).getFieldBigDecimalValue("ValueInCurrency")));
      }
    }
    
    public TBasicUdrStruct toUdr() throws UdrException {
      TBasicUdrStruct res = new TBasicUdrStruct();
      res.addBigDecimalValue("CurrencyRate", currRate.asBigDecimal());
      res.addBigDecimalValue("Total", total.asBigDecimal());
      res.addBigDecimalValue("TotalInCurrency", totalInCurr.asBigDecimal());
      res.addBigDecimalValue("Change", change.asBigDecimal());
      res.addBigDecimalValue("ChangeInCurrency", changeInCurr.asBigDecimal());
      res.addBooleanValue("isdefault", isDefault);
      res.addStringValue("CurrencyExtId", currExtId);
      res.addStringValue("CurrencyCode", currencyCode);
      TBaseUdrTable pfTabUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int i = 0; i < pfTab.size(); i++) pfTabUdr.addElement(pfTab.get(i));
      res.addTableValue("PaymentForms", pfTabUdr);
      
      return res;
    }
    
  }
  
  public static class TPlatnosciZaRachunki {
    public INumber cheque = TNumbersFactory.ZERO; // Czek
    public INumber card = TNumbersFactory.ZERO; // Karta
    public INumber coupon = TNumbersFactory.ZERO; // Bon
    public INumber moneyTransfer = TNumbersFactory.ZERO; // Przelew
    
    public TPlatnosciZaRachunki() {
      
    }
    
    /**
     * Sums only positive payment values from the rows flagged isdefault, bucketed by
     * paymentformtype. Types 1 and 2 both count as card, and any other type is ignored. A
     * UdrException stops the summing and leaves partial sums.
     */
    public TPlatnosciZaRachunki(UdrTable source) {
      try {
        for (int i = 0; i < source.getCount(); i++) {
          UdrStruct daySale = (UdrStruct) source.getValue(i);
          if (daySale.getFieldBooleanValue("isdefault")) {
            UdrTable paymentsTab = daySale.getFieldTableValue("PaymentForms");
            for (int j = 0; j < paymentsTab.getCount(); j++) {
              UdrStruct payment = (UdrStruct) paymentsTab.getValue(j);
              INumber value = TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Value"));
              if (value.isPositive()) {
                // If the field is null, unboxing it for the switch throws NullPointerException,
                // which is not caught here.
                switch (payment.getFieldIntegerValue("paymentformtype")) {
                case 1:
                case 2:
                  card = card.add(value);
                  break;
                  
                case 3:
                  cheque = cheque.add(value);
                  break;
                  
                case 4:
                  coupon = coupon.add(value);
                  break;
                  
                case 5:
                  moneyTransfer = moneyTransfer.add(value);
                  break;
                }
              }
            }
            
          }
        }
      } catch (UdrException e) {
        e.printStackTrace();
      }
    }
    
    /**
     * This is true when any non-cash bucket is above zero.
     */
    public boolean isExistsOtherForms() {
      if (cheque.isPositive() || card.isPositive() || coupon.isPositive() || moneyTransfer.isPositive())
        return true;
      
      return false;
    }
    
  }
  
  public static class TOpisPlatnosciTekstDok {
    
    public String kodFormy;
    public INumber currRate;
    public INumber total; 
    public INumber totalInCurr; 
    public INumber change; 
    public INumber changeInCurr;
    public boolean isDefault;
    public int currId;
    public String currencyCode;
    public INumber value;
    public INumber valueInCurr;
    public String opis;
    public int payId;
    
    public TOpisPlatnosciTekstDok() {
      kodFormy = "";
      currRate = TNumbersFactory.ZERO;
      total = TNumbersFactory.ZERO;
      totalInCurr = TNumbersFactory.ZERO;
      change = TNumbersFactory.ZERO;
      changeInCurr = TNumbersFactory.ZERO;
      isDefault = false;
      currId = 0;
      currencyCode = "";
      value = TNumbersFactory.ZERO;
      valueInCurr = TNumbersFactory.ZERO; 
      opis = "";
      payId = 0;
    }
    
    /**
     * Writes the fields back through formaPlatnosciTekstDok with "0.00" passed as the second
     * argument; the field order here must match what decode reads.
     */
    public String encode() {
      return formaPlatnosciTekstDok(kodFormy, "0.00", 
              currRate,  
              value, valueInCurr, change, changeInCurr, isDefault,
              currId, currencyCode, 
              total, totalInCurr,
              opis, payId);
    }
    
    public static TOpisPlatnosciTekstDok create(String sVal) {
      TOpisPlatnosciTekstDok res = new TOpisPlatnosciTekstDok();
      res.decode(sVal);
      return res;
    }
    
    /**
     * Splits on ';' and fills fields only when there are at least 12 parts; shorter input leaves
     * every field at its constructor default. Index 10 and 11 are never read, index 12 is optional
     * and becomes opis. A non-numeric payId or currId throws NumberFormatException.
     */
    public void decode(String sVal) {
      String[] vals = sVal.split("[" + ";" + "]");
      if (vals.length >= 12) {
        kodFormy = vals[0];
        payId = Integer.parseInt(vals[3]);
        currencyCode = vals[4];
        currId = Integer.parseInt(vals[5]);
        isDefault = false;
        if (vals[6].equalsIgnoreCase("1")) isDefault = true;
        changeInCurr = TNumbersFactory.createNumber(vals[7]);
        change = TNumbersFactory.createNumber(vals[8]);
        currRate = TNumbersFactory.createNumber(vals[9]);
        
        // Form code "00" carries totals in parts 1 and 2, so value is derived by taking off the
        // change; e.g. total 100.00 and change 7.50 give value 92.50. Any other code carries the
        // value itself, and total is set equal to it.
        if (kodFormy.equalsIgnoreCase("00")) {
          total = TNumbersFactory.createNumber(vals[1]);
          totalInCurr = TNumbersFactory.createNumber(vals[2]);
          valueInCurr = totalInCurr.subtract(changeInCurr);
          value = total.subtract(change);
        } else {
          value = TNumbersFactory.createNumber(vals[1]);
          valueInCurr = TNumbersFactory.createNumber(vals[2]);
          totalInCurr = valueInCurr;
          total = value;
        }
        
        if (vals.length >= 13) opis = vals[12];
      }
    }
    
    /**
     * Accumulates another entry into this one, typically one with the same getKey. value and
     * valueInCurr are recomputed from the summed totals rather than summed directly, so they stay
     * consistent with total minus change.
     */
    public void addValues(TOpisPlatnosciTekstDok src) {
      currRate = TNumbersFactory.ZERO;
      total = total.add(src.total);
      totalInCurr = totalInCurr.add(src.totalInCurr);
      change = change.add(src.change); 
      changeInCurr = changeInCurr.add(src.changeInCurr);
      value = total.subtract(change);
      valueInCurr = totalInCurr.subtract(changeInCurr);
      
      // The rate is recomputed as totalInCurr / total to 2 places, and left at zero unless
      // totalInCurr is positive. For example, totals 400.00 and 100.00 in currency give a rate of
      // 0.25.
      if (totalInCurr.isPositive())
        currRate = totalInCurr.divideStd(total, 2);
    }
    
    /**
     * The key has the form "currId:payId", e.g. "3:12", so entries group per currency and payment
     * form.
     */
    public String getKey() {
      return Integer.toString(currId) + ":" + Integer.toString(payId);
    }
   
  } // TOpisPlatnosciTekstDok
  
  private static class TParByDayVerticalConferter implements UdrVerticalConverter {

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      UdrRowConverter.UdrColumnMap convertedMap = UdrFactory.createColumnMap();
      convertedMap.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      convertedMap.put("CechyPar", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      convertedMap.put("RabatBrutto", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("DataCzas", new TUdrColumnMapItem(3, UdrStruct.FieldType.DATE));
      convertedMap.put("ParKasjer", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
      convertedMap.put("NumerKasy", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      convertedMap.put("ParGotowka", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParBony", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParCzek", new TUdrColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParKarta", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParInneFPlat", new TUdrColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParWaluty", new TUdrColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParPrzelew", new TUdrColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParDodFPlat", new TUdrColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("PozycjePar", new TUdrColumnMapItem(14, UdrStruct.FieldType.TABLE));
      return convertedMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap map, ArrayList<Object[]> list) throws UdrException {
      // There are 15 slots, matching column indexes 0 to 14 declared in convertColumnMap.
      Object[] result = new Object[15];

      result[0] = UdrFactory.getKeyIdAsInt(list.get(0)[map.get("ParId").getColumnNumber()]);
      result[1] = list.get(0)[map.get("CechyPar").getColumnNumber()];
      result[2] = list.get(0)[map.get("RabatBrutto").getColumnNumber()];
      result[3] = list.get(0)[map.get("DataCzas").getColumnNumber()];
      result[4] = list.get(0)[map.get("ParKasjer").getColumnNumber()];
      result[5] = list.get(0)[map.get("NumerKasy").getColumnNumber()];
      result[6] = list.get(0)[map.get("ParGotowka").getColumnNumber()];
      result[7] = list.get(0)[map.get("ParBony").getColumnNumber()];
      result[8] = list.get(0)[map.get("ParCzek").getColumnNumber()];
      result[9] = list.get(0)[map.get("ParKarta").getColumnNumber()];
      result[10] = list.get(0)[map.get("ParInneFPlat").getColumnNumber()];
      result[11] = list.get(0)[map.get("ParWaluty").getColumnNumber()];
      result[12] = list.get(0)[map.get("ParPrzelew").getColumnNumber()];
      result[13] = list.get(0)[map.get("ParDodFPlat").getColumnNumber()];

      
      TBaseUdrTable pozycjaele = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int elmID = 0; elmID < list.size(); elmID++) {
        TBasicUdrStruct elem = new TBasicUdrStruct();
        elem.addIntegerValue("TowarId", UdrFactory.getKeyIdAsInt(list.get(elmID)[map.get("TowId").getColumnNumber()]));
        elem.addIntegerValue("PozycjaStawka", (Integer) list.get(elmID)[map.get("PozycjaStawka").getColumnNumber()]);
        elem.addBigDecimalValue("PozycjaIlosc", (BigDecimal) list.get(elmID)[map.get("PozycjaIlosc").getColumnNumber()]);
        elem.addBigDecimalValue("PozycjaWartoscSprzBrutto",
                (BigDecimal) list.get(elmID)[map.get("PozycjaWartoscSprzBrutto").getColumnNumber()]);
        pozycjaele.addElement(elem);
      }
      result[14] = pozycjaele;

      return result;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap map, Object[] row, Object[] nextRow) {
      boolean result = false;
      UdrRowConverter.UdrColumnMapItem Idcol = map.get("ParId");
      if (UdrFactory.getKeyIdAsInt(row[Idcol.getColumnNumber()]) != 
          UdrFactory.getKeyIdAsInt(nextRow[Idcol.getColumnNumber()])) result = true;
      return result;
    }
    
  } // TParByDayVerticalConferter

}
