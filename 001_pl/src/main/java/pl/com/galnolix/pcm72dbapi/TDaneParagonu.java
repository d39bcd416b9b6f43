/*
 * Collects the data of one sales receipt (sale lines, payments, point of sale, operator and date)
 * and turns it into the UDR structure that TPcmDbParagon.zapiszParagon takes. Callers add lines
 * with dodajLiniePar and payments with dodajPlatnosc, and set the ids and the date. asUdr then
 * checks that PosId, UzId and the date are set, runs sumujLiniePar to get per-rate and overall
 * totals, and writes the header, the items, the VAT table and the payments. The payments are
 * grouped by currency and taken off the list as they are written. Discounts, deposits, bills and
 * prepaid sales are always written as zero or as empty tables.
 */
package pl.com.galnolix.pcm72dbapi;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa ułatwiająca kompletowanie danych do paragonu potrzebnych do
 * przekazania do {@link TPcmDbParagon#zapiszParagon}
 * Obliczenia są uproszczone i dlatego nie wszystko jest liczone (jak np. rabaty). 
 * 
 */
public final class TDaneParagonu {

  /**
   * Klasa przechowująca informację o jednej linii paragonu
   * 
   */
  private class TLiniaPar {

    /**
     * Fields hold the values exactly as passed to dodajLiniePar; VAT for the line is never stored
     * and is worked out as brutto minus netto when needed.
     */
    private int locTowId;
    private INumber locIlosc;
    private INumber locWartBrutto;
    private INumber locWartNetto;
    private int locStawkaVat;

    /**
     * Stores the references it is given; a stawkaVat of -1 marks a tax-free line.
     */
    TLiniaPar(int towId, INumber ilosc,
        INumber wartBrutto, INumber wartNetto, int stawkaVat) {
      locTowId = towId;
      locIlosc = ilosc;
      locWartBrutto = wartBrutto;
      locWartNetto = wartNetto;
      locStawkaVat = stawkaVat;
    }
  }

  /**
   * Klasa przechowująca sumy dla detali o określonej stawce Vat
   * 
   */
  private class TLiniaVatInfo {

    /**
     * Running sums for all lines sharing one stawkaVat; locWartVat is always derived from the two
     * sums, never added up separately.
     */
    private INumber locWartBrutto;
    private INumber locWartNetto;
    private INumber locWartVat;
    private int locStawkaVat;

    /**
     * Starts the sums from the first line at this rate, e.g. brutto 12.30, netto 10.00 gives VAT
     * 2.70.
     */
    TLiniaVatInfo(int stawkaVat, INumber wartBrutto, INumber wartNetto) {
      locWartBrutto = wartBrutto;
      locWartNetto = wartNetto;
      locWartVat = wartBrutto.subtract(wartNetto);
      locStawkaVat = stawkaVat;
    }

    void addValues(INumber wartBrutto, INumber wartNetto) {

      // Adds another line at the same rate and recomputes VAT from the new totals; e.g. a second
      // line of 24.60 / 20.00 brings the sums to 36.90 / 30.00 and VAT to 6.90.
      locWartBrutto = locWartBrutto.add(wartBrutto);
      locWartNetto = locWartNetto.add(wartNetto);
      locWartVat = locWartBrutto.subtract(locWartNetto);
    }
  }

  /**
   * Klasa przechowująca sumy płatności dla danej formy płatności
   * 
   */
  class TLiniaPlatnInfo {

    /**
     * locWalId starts at 0, and locCurrencyCode and locFPlatnTyp start empty or zero; TPcm72DbAPI
     * overwrites all three from the database before asUdr writes them.
     */
    private INumber locKwota;
    private int locWalId;
    private int locFPlatnId;
    private String locCurrencyCode;
    private int locFPlatnTyp;

    TLiniaPlatnInfo(int walId, int fplatnId, INumber kwota) {
      locKwota = kwota;
      locWalId = walId;
      locFPlatnId = fplatnId;
      locCurrencyCode = ""; // zostanie uzupelnione przez TPcm72DbAPI.zapiszParagon
      locFPlatnTyp = 0; // zostanie uzupelnione przez TPcm72DbAPI.zapiszParagon
    }

    /**
     * Adds to the amount of a payment form already on the list, so repeated payments with the same
     * form id end up as one line.
     */
    void addValues(INumber kwota) {
      locKwota = locKwota.add(kwota);
    }

    int getWalId() {
      return locWalId;
    }

    int getFPlatnId() {
      return locFPlatnId;
    }

    void setCurrencyCode(String kod) {
      locCurrencyCode = kod;
    }

    void setFPlatnTyp(int fplatnTyp) {
      locFPlatnTyp = fplatnTyp;
    }

    void setWalId(int WalId) {
      locWalId = WalId;
    }

  }
  /**
   * PosId, UzId and date stay null until their setters run, and asUdr refuses to build the
   * structure while any of them is null.
   */
  private Integer locUzId;
  private Integer locPosId;
  private IDateTime locDate;
  /**
   * Totals and the per-rate list are not kept up to date as lines are added; sumujLiniePar
   * rebuilds them from locLiniePar each time asUdr runs.
   */
  private INumber locTotalBrutto;
  private INumber locTotalNetto;
  private INumber locTotalVat;
  private ArrayList<TLiniaPar> locLiniePar;
  private ArrayList<TLiniaVatInfo> locLinieVatInfo;
  /**
   * Payment lines, at most one per payment form id; asUdr empties this list as it writes them.
   */
  private ArrayList<TLiniaPlatnInfo> locLiniePlatnInfo;

  public TDaneParagonu() {
    locUzId = null;
    locPosId = null;
    locDate = null;
    locTotalBrutto = TNumbersFactory.ZERO;
    locTotalNetto = TNumbersFactory.ZERO;
    locTotalVat = TNumbersFactory.ZERO;
    locLiniePar = new ArrayList<TLiniaPar>();
    locLinieVatInfo = new ArrayList<TLiniaVatInfo>();
    locLiniePlatnInfo = new ArrayList<TLiniaPlatnInfo>();
  }

  public void setUzId(int uzId) {
    locUzId = new Integer(uzId);
  }

  public void setPosId(int posId) {
    locPosId = new Integer(posId);
  }

  /**
   * Package-private; TPcm72DbAPI reads it to set the point of sale in the aspects it passes on.
   */
  Integer getPosId() {
    return locPosId;
  }

  public void setDate(IDateTime date) {
    // Keeps the object returned by date.duplicate() rather than the caller's own instance.
    locDate = date.duplicate();
  }

  /**
   * Dodaje sprzedaż towaru o podanej wartości brutto do listy detali paragonu
   * zapisywanego poprzez {@link TPcmDbParagon#zapiszParagon}
   * @param towId Id towaru w bazie
   * @param ilosc Numeryczna wartość ilości
   * @param wartBrutto Numeryczna wartość brutto sprzedaży
   * @param wartNetto Numeryczna wartość netto sprzedaży
   * @param stawkaVat Stawka podatku vat w procentach (-1 dla zwolnionej)
   */
  public void dodajLiniePar(int towId, INumber ilosc,
      INumber wartBrutto, INumber wartNetto, int stawkaVat) {
    // No checks are made: a zero quantity or a brutto that does not match netto plus VAT is stored
    // as given.
    locLiniePar.add(new TLiniaPar(towId, ilosc, wartBrutto, wartNetto, stawkaVat));
  }

  /**
   * Jak powyżej, lecz wartość netto wyliczana jest z wartości brutto i stawki vat
   */
  public void dodajLiniePar(int towId, INumber ilosc,
      INumber wartBrutto, int stawkaVat) {

    // Rate as a fraction at two decimals, e.g. 23 gives 0.23; a tax-free rate of -1 is treated as
    // 0 here.
    BigDecimal fraction = TNumbersFactory.createNumber(stawkaVat == -1 ? 0 : stawkaVat)
        .divideStd(
        TNumbersFactory.HUNDRED, 2).asBigDecimal();
    // The tax-free marker picks the ssvTaxFree kind of rate, any other rate picks ssvStandard; the
    // netto is then computed from the brutto by TPcmDbParagon.
    BigDecimal netto = TPcmDbParagon.computeNettoFromBrutto(stawkaVat == -1 ? TPcmDbParagon.TPcmSpecStawkaVat.ssvTaxFree : TPcmDbParagon.TPcmSpecStawkaVat.ssvStandard,
        fraction, wartBrutto.asBigDecimal());

    INumber wartNetto = TNumbersFactory.createNumber(netto);

    locLiniePar.add(new TLiniaPar(towId, ilosc, wartBrutto, wartNetto, stawkaVat));
  }

  public void dodajPlatnosc(int fPlatnId, INumber kwota) {
    
    // The index and the flag are set in the loop header; the flag stays true only if no existing
    // line has this payment form id.
    int fPlatnyIndex;
    boolean stworzLiniePlatnosci;

    // zobacz czy nie ma juz takiej formy płatności na liście
    for (fPlatnyIndex = 0, stworzLiniePlatnosci = true; fPlatnyIndex < locLiniePlatnInfo.size();
        fPlatnyIndex++) {
      TLiniaPlatnInfo liniaPlatn = locLiniePlatnInfo.get(fPlatnyIndex);
      // Example: paying 50 and then 20 with form 1, then 30 with form 2, leaves two lines: form 1
      // with 70 and form 2 with 30.
      if (liniaPlatn.getFPlatnId() == fPlatnId) {
        liniaPlatn.addValues(kwota);
        stworzLiniePlatnosci = false;
        break;
      }
    }

    if (stworzLiniePlatnosci) {
      // New lines get currency id 0, which TPcm72DbAPI replaces with the default currency's WalId
      // before saving.
      locLiniePlatnInfo.add(new TLiniaPlatnInfo(0, fPlatnId, kwota));
    }
  }

  /**
   * Formatuje utworzoną uprzednio strukturę danych paragonu do struktury UDR
   * @return Dane paragonu sformatowane do struktury UDR potrzebnej do zapisania paragonu 
   * przez {@link TPcmDbParagon#zapiszParagon}
   * @throws Exception gdy brak PosId, UzId lub daty
   */
  UdrStruct asUdr() throws Exception {

    TBasicUdrStruct daneParagonu = new TBasicUdrStruct();

    // The three checks come before any totals are computed, so a failed call leaves the object
    // unchanged.
    if (locPosId == null) {
      throw new Exception("Brak zdefiniowanego PosId");
    }

    if (locUzId == null) {
      throw new Exception("Brak zdefiniowanego UzId");
    }

    if (locDate == null) {
      throw new Exception("Brak zdefiniowanej daty");
    }

    // Must run before the totals are written below; it also fills locLinieVatInfo, which becomes
    // the VatRateInfo table.
    sumujLiniePar();

    daneParagonu.addIntegerValue("PosId", locPosId);
    // The operator is passed as text, as the decimal form of the UzId.
    daneParagonu.addStringValue("OperatorExtId", locUzId.toString());
    daneParagonu.addIntegerValue("FiscalNumber", 0);
    // paragon nie byl drukowany na drukarce fiskalnej (brak numeru fiskalnego)
    daneParagonu.addIntegerValue("PrinterStatus", 0);
    daneParagonu.addDateValue("DateTime", locDate.getTime());
    daneParagonu.addBigDecimalValue("ValueDiscount", BigDecimal.ZERO);
    daneParagonu.addBigDecimalValue("TotalDiscount", BigDecimal.ZERO);
    daneParagonu.addBigDecimalValue("TotalBrutto", locTotalBrutto.asBigDecimal());
    daneParagonu.addBigDecimalValue("TotalNetto", locTotalNetto.asBigDecimal());
    daneParagonu.addBigDecimalValue("TotalVat", locTotalVat.asBigDecimal());
    daneParagonu.addBigDecimalValue("DepositSold", BigDecimal.ZERO);
    daneParagonu.addBigDecimalValue("DepositReturned", BigDecimal.ZERO);
    // The amount to pay equals the gross total because discounts and deposits are written as zero.
    daneParagonu.addBigDecimalValue("TotalToPay", locTotalBrutto.asBigDecimal());
    // bez rachunkow (BillInfo puste) i bez sprzedazy doladowan
    daneParagonu.addBigDecimalValue("TotalBill", BigDecimal.ZERO);
    daneParagonu.addBigDecimalValue("TotalPrePaid", BigDecimal.ZERO);
    daneParagonu.addIntegerValue("DiscountRoundupMethod", 0);

    // One empty table object is used for all three empty tables.
    TBaseUdrTable pusteTabele = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    daneParagonu.addTableValue("DeletedDocItems", pusteTabele);
    daneParagonu.addTableValue("DeletedVatRateInfo", pusteTabele);
    daneParagonu.addTableValue("BillInfo", pusteTabele);

    // przygotuj detale paragonu
    TBaseUdrTable docItemsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    for (int index = 0; index < locLiniePar.size(); index++) {

      TLiniaPar liniaPar = locLiniePar.get(index);
      TBasicUdrStruct docItem = new TBasicUdrStruct();

      // The rate goes out as text, so a tax-free line has the id "-1".
      docItem.addStringValue("VatRateExtId", Integer.toString(liniaPar.locStawkaVat));
      if (liniaPar.locStawkaVat == -1) {
        docItem.addBooleanValue("VatRateTaxFree", true);
        docItem.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
      } else {
        docItem.addBooleanValue("VatRateTaxFree", false);
        // Example: rate 8 is written as 0.08.
        docItem.addBigDecimalValue("VatRateValue",
            TNumbersFactory.createNumber(liniaPar.locStawkaVat).divideStd(
            TNumbersFactory.HUNDRED, 2).asBigDecimal());
      }
      docItem.addStringValue("ProductExtId", Integer.toString(liniaPar.locTowId));
      // Unit price is brutto divided by quantity to four decimals, e.g. 10.00 for 3 pieces gives
      // 3.3333; Price and SellPrice use the same value.
      docItem.addBigDecimalValue("BasePrice",
          liniaPar.locWartBrutto.divideStd(liniaPar.locIlosc, 4).asBigDecimal());
      docItem.addBigDecimalValue("Price",
          liniaPar.locWartBrutto.divideStd(liniaPar.locIlosc, 4).asBigDecimal());
      docItem.addIntegerValue("DiscountType", 0);
      docItem.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
      docItem.addBigDecimalValue("TotalDiscount", BigDecimal.ZERO);
      docItem.addBigDecimalValue("TotalBrutto", liniaPar.locWartBrutto.asBigDecimal());
      docItem.addBigDecimalValue("TotalNetto", liniaPar.locWartNetto.asBigDecimal());
      // Line VAT is not stored, so it is derived here as brutto minus netto.
      docItem.addBigDecimalValue("TotalVat", liniaPar.locWartBrutto.subtract(liniaPar.locWartNetto).asBigDecimal());
      docItem.addBigDecimalValue("Quantity", liniaPar.locIlosc.asBigDecimal());
      docItem.addBooleanValue("IsStorno", false);
      docItem.addBooleanValue("IsReturn", false);
      // pozycja to sprzedaz towaru, numerowana kolejno od 1, bez rozliczen partii
      docItem.addIntegerValue("ProductType", TRetailProductFactory.convertType(IProduct.ProductType.ARTICLE));
      // Item ids follow the order of dodajLiniePar calls, starting at 1.
      docItem.addIntegerValue("ReceiptItemId", index + 1);
      docItem.addStringValue("ExternalId", Integer.toString(index + 1));
      docItem.addBooleanValue("IsLotClear", false);
      docItem.addBooleanValue("IsLotStoreClear", false);
      docItem.addBigDecimalValue("SellPrice",
          liniaPar.locWartBrutto.divideStd(liniaPar.locIlosc, 4).asBigDecimal());

      docItemsTable.addElement(docItem);
    }

    daneParagonu.addTableValue("DocItems", docItemsTable);

    // wyliczone wartości detali z podziałem na stawki Vat
    TBaseUdrTable vatInfoTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    for (int index = 0; index < locLinieVatInfo.size(); index++) {

      TLiniaVatInfo linia = locLinieVatInfo.get(index);
      TBasicUdrStruct vatInfo = new TBasicUdrStruct();

      // One entry per distinct rate, in the order each rate first appeared among the lines.
      vatInfo.addStringValue("VatRateExtId", Integer.toString(linia.locStawkaVat));
      vatInfo.addBigDecimalValue("Brutto", linia.locWartBrutto.asBigDecimal());
      vatInfo.addBigDecimalValue("Netto", linia.locWartNetto.asBigDecimal());
      vatInfo.addBigDecimalValue("Vat", linia.locWartVat.asBigDecimal());

      vatInfoTable.addElement(vatInfo);
    }

    daneParagonu.addTableValue("VatRateInfo", vatInfoTable);

    // informacje o płatnościach pogrupowane według walut;
    // przetworzone linie płatności są usuwane z listy

    TBaseUdrTable billInfoTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    // Each pass takes the first remaining payment line as the currency to gather; the inner loop
    // removes every line with that currency, so the loop ends once all payments are written.
    while (locLiniePlatnInfo.size() > 0) {

      TBaseUdrTable paymentFormTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      TBasicUdrStruct billInfo = new TBasicUdrStruct();
      TLiniaPlatnInfo liniaWaluty = locLiniePlatnInfo.get(0);

      // All fields of the currency entry come from the first line of the group.
      billInfo.addStringValue("CurrencyExtId", Integer.toString(liniaWaluty.locWalId));
      // CurrencyRate is 1, as the currency is the default one and values equal values in currency.
      billInfo.addBigDecimalValue("CurrencyRate", BigDecimal.ONE);
      billInfo.addBooleanValue("IsDefault", true);
      billInfo.addStringValue("CurrencyCode", liniaWaluty.locCurrencyCode);

      INumber totalPayment = TNumbersFactory.ZERO;

      // szuka form płatności w ramach tej samej waluty
      for (int index = 0; index < locLiniePlatnInfo.size(); index++) {
        TLiniaPlatnInfo liniaFPlatn = locLiniePlatnInfo.get(index);
        // Lines whose currency differs stay on the list for a later pass. After TPcm72DbAPI has
        // set the default currency on all lines, one pass takes them all.
        if (liniaFPlatn.locWalId == liniaWaluty.locWalId) {

          TBasicUdrStruct paymentForm = new TBasicUdrStruct();
          // Total for the currency is the sum of its payment lines, e.g. 70 + 30 = 100.
          totalPayment = totalPayment.add(liniaFPlatn.locKwota);

          paymentForm.addStringValue("PaymentFormExtId", Integer.toString(liniaFPlatn.locFPlatnId));
          paymentForm.addIntegerValue("PaymentFormType", liniaFPlatn.locFPlatnTyp);
          paymentForm.addBigDecimalValue("Value", liniaFPlatn.locKwota.asBigDecimal());
          paymentForm.addBigDecimalValue("ValueInCurrency", liniaFPlatn.locKwota.asBigDecimal());
          paymentForm.addBigDecimalValue("Change", BigDecimal.ZERO);
          paymentForm.addBigDecimalValue("ChangeInCurrency", BigDecimal.ZERO);
          paymentForm.addStringValue("Description", "");

          paymentFormTable.addElement(paymentForm);
          // Removing shifts the later lines down one place; stepping the index back keeps the next
          // line from being skipped.
          locLiniePlatnInfo.remove(index);
          index--;
        }
      }

      billInfo.addTableValue("PaymentForms", paymentFormTable);
      billInfo.addBigDecimalValue("Total", totalPayment.asBigDecimal());
      billInfo.addBigDecimalValue("TotalInCurrency", totalPayment.asBigDecimal());
      billInfo.addBigDecimalValue("Change", BigDecimal.ZERO);
      billInfo.addBigDecimalValue("ChangeInCurrency", BigDecimal.ZERO);

      billInfoTable.addElement(billInfo);
    }

    daneParagonu.addTableValue("CurrencyInfo", billInfoTable);

    return daneParagonu;

  }

  /**
   * Package-private access used by TPcm72DbAPI to fill in the payment details; it is meaningful
   * only before asUdr, which leaves the list empty.
   */
  int iloscLiniiPlatnosci() {
    return locLiniePlatnInfo.size();
  }

  TLiniaPlatnInfo getLiniaPlatnosci(int indeks) {
    return locLiniePlatnInfo.get(indeks);
  }

  /**
   * Na podstawie dodanych detali paragonu, metoda ta oblicza wartosci
   * sprzedaży per stawka vat oraz łącznie
   */
  private void sumujLiniePar() {

    // Clearing and zeroing first lets asUdr be called again without adding the lines twice.
    locLinieVatInfo.clear();
    locTotalBrutto = TNumbersFactory.ZERO;
    locTotalNetto = TNumbersFactory.ZERO;
    locTotalVat = TNumbersFactory.ZERO;

    for (int liniaIndeks = 0; liniaIndeks < locLiniePar.size(); liniaIndeks++) {

      TLiniaPar liniaPar = locLiniePar.get(liniaIndeks);
      locTotalBrutto = locTotalBrutto.add(liniaPar.locWartBrutto);
      locTotalNetto = locTotalNetto.add(liniaPar.locWartNetto);

      int vatIndeks;
      boolean dodajNowaLinieVatInfo;

      // zobacz czy nie ma juz vat z taką stawką na liście
      for (vatIndeks = 0, dodajNowaLinieVatInfo = true; vatIndeks < locLinieVatInfo.size(); vatIndeks++) {

        TLiniaVatInfo liniaVatInfo = locLinieVatInfo.get(vatIndeks);

        if (liniaVatInfo.locStawkaVat == liniaPar.locStawkaVat) {
          liniaVatInfo.addValues(liniaPar.locWartBrutto, liniaPar.locWartNetto);
          dodajNowaLinieVatInfo = false;
          break;
        }
      }

      if (dodajNowaLinieVatInfo) {
        locLinieVatInfo.add(new TLiniaVatInfo(liniaPar.locStawkaVat,
            liniaPar.locWartBrutto, liniaPar.locWartNetto));
      }
    }

    // VAT total is worked out once from the gross and net totals rather than summed line by line.
    locTotalVat = locTotalBrutto.subtract(locTotalNetto);
  }

}
