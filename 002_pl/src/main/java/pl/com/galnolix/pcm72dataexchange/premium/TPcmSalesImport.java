/*
 * Builds and keeps an in-memory copy of one sales-import document for a single PC Pos 7 Premium
 * register, fills it from register receipts, pay-ins, pay-outs, bill payments and deleted
 * receipts, and writes it to the pc market database on acceptChanges. The constructor reads the
 * register, the price rounding parameter and the document with its stored product lines. Each
 * import call then updates three pieces of shared state: per-product pending totals
 * (TPcmProductSalesInfo), queued receipt records (TPcmImportDocument) and the document totals in
 * doc. acceptChanges writes the product lines, then the queued records, then the document, and
 * commits when autoCommit is set. commit and rollback move every piece forward together or back to
 * the snapshot in docStart.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.PcmValueDiscount;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72ParagonWrite;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <b>Import sprzedazy z kasy PC Pos 7 Premium do tworzonego w pc marketcie dokumentu</b>
 * <p>
 * Obsluga importu sprzedazy z kasy PcmPos 7 Premium
 * Obsluga dokumentu i pozycji dokumentu tworzonych w bazie
 * pc market w czasie importu sprzedazy
 * <p>
 * Pozwala na operowanie pamieciowa kopia dokumentu i pozycji
 * dokumentow w obrebie transakcji importu sprzedazy
 * <p>
 * Klasa obsluguje tylko jeden dokument. W przypadku potrzeby
 * przetwarzania kilku dokumentow nalezy stworzyc odpowiednia
 * ilosc obiektow klasy
 */
class TPcmSalesImport implements IPcmSalesImport {

  /**
   * Read-only view of the register row, filled once in the constructor; kasaid identifies the
   * register in the document and the receipt records, and magid is the stock location passed to
   * the stock update through getMagId.
   */
  private class TPcmKasaPremium {

    private int kasaid, magid, number;
    private String stanowisko;
    private String nazwa;

    TPcmKasaPremium(UdrStruct udrStruct) throws UdrException {
      number = udrStruct.getFieldIntegerValue("numer");
      kasaid = udrStruct.getFieldIntegerValue("kasaid");
      magid = udrStruct.getFieldIntegerValue("magid");
      stanowisko = udrStruct.getFieldStringValue("stanowisko");
      nazwa = udrStruct.getFieldStringValue("Nazwa");
    }

    int getId() {
      return kasaid;
    }

    int getNumber() {
      return number;
    }

    int getMagid() {
      return magid;
    }

    String getPlace() {
      return stanowisko;
    }

    String getName() {
      return nazwa;
    }
  }

  /**
   * State of one product line of the document, split into a committed part (startQuantity,
   * startValueNetto) already stored in the database and a pending part (changeQuantity,
   * changeValueBrutto) gathered since the last commit. getQuantity and getValue combine both
   * parts. change marks pending data, and added marks a line that is not yet in the database, so
   * acceptChanges inserts it instead of updating it.
   */
  private class TPcmProductInfo {

    private INumber zero = TNumbersFactory.ZERO;
    private INumber startQuantity;
    private INumber changeQuantity;
    private INumber defPrice;
    private INumber retPrice;
    private INumber startValueNetto;
    /**
     * Pending value is kept gross and turned into net only when read, so the VAT split is computed
     * once on the summed amount rather than per item.
     */
    private INumber changeValueBrutto;
    private IVatRate vr;
    private int productId;
    private int productType;
    private boolean change;
    private boolean added;

    /**
     * Builds a line from a row of the stored document: start values come from the row, the pending
     * part is empty and added stays false, so a later acceptChanges updates this row.
     */
    TPcmProductInfo(UdrStruct udrStruct) throws UdrException {
      productId = udrStruct.getFieldIntegerValue("towid");
      productType = udrStruct.getFieldIntegerValue("TypTowaru");
      // A negative stawka marks the product tax-free; otherwise stawka is a whole percent divided
      // by 100, so 23 becomes a rate of 0.23, and addToDb turns it back into 23.
      boolean isTaxFree = (udrStruct.getFieldIntegerValue("stawka") < 0);
      vr = TRetailVatRateFactory.createVatRate();
      if (!isTaxFree) {
        try {
          vr.setNumericValue(
            TNumbersFactory.createNumber(
              isTaxFree ? -100 : udrStruct.getFieldIntegerValue("stawka")).
              divideStd(TNumbersFactory.HUNDRED, 2));
        } catch (VatRateInvalidParameterException e) {
          // Wrapped so that callers deal with UdrException only.
          throw new UdrException(e.getMessage(), e);
        }
      }
      vr.setTaxFree(isTaxFree);

      retPrice = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CenaDet"));
      defPrice = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CenaDomyslna"));
      startValueNetto = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Wartosc"));
      // The row stores quantity as two non-negative columns; the signed quantity is their
      // difference, so IloscPlus 5 and IloscMinus 2 give 3.
      startQuantity = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("IloscPlus")).
        subtract(TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("IloscMinus")));

      changeValueBrutto = zero;
      changeQuantity = zero;
      change = false;
      added = false;
    }

    /**
     * Builds a line for a product first met in a receipt item. Prices come from the gross
     * BasePrice converted to net with the item's VAT rate, start values are zero and the item
     * itself is recorded through addBrutto. added is set afterwards, so acceptChanges will insert
     * the line.
     */
    TPcmProductInfo(UdrStruct udrStruct, PcmValueDiscount itemDiscount) throws UdrException {
      try {
        // A missing or non-numeric ProductExtId makes the item unusable and stops the import of
        // the receipt.
        productId = Integer.parseInt(udrStruct.getFieldStringValue("ProductExtId"));
      } catch (NumberFormatException e) {
        throw new UdrException("Brak identyfikatora towaru", e.getMessage(), e);
      }

      // Here the register sends the rate value itself, so it is set without the division by 100
      // used for stored rows.
      boolean isTaxFree = udrStruct.getFieldBooleanValue("VatRateTaxFree");
      vr = TRetailVatRateFactory.createVatRate();
      if (!isTaxFree) {
        try {
          vr.setNumericValue(TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("VatRateValue")));
        } catch (VatRateInvalidParameterException e) {
          throw new UdrException(e.getMessage(), e);
        }
      }
      vr.setTaxFree(isTaxFree);

      // The register's product type is mapped to the pc market type before it is stored in
      // TypTowaru.
      productType = new Pcm72ProductType(udrStruct.getFieldIntegerValue("ProductType")).getPcmType();

      retPrice = computeNettoFromBrutto(udrStruct.getFieldBigDecimalValue("BasePrice"));
      defPrice = computeNettoFromBrutto(udrStruct.getFieldBigDecimalValue("BasePrice"));
      startValueNetto = zero;
      startQuantity = zero;

      changeValueBrutto = zero;
      changeQuantity = zero;
      addBrutto(udrStruct.getFieldBigDecimalValue("TotalBrutto"),
        udrStruct.getFieldBigDecimalValue("Quantity"),
        udrStruct.getFieldBooleanValue("IsReturn"),
        udrStruct.getFieldBigDecimalValue("BasePrice"),
        itemDiscount);

      added = true;
    }

    /**
     * Adds one receipt item to the pending part. defPrice is refreshed from every item, so the
     * line keeps the base price of the last item seen. The item's gross total goes through the
     * receipt discount before the sign is applied; a return of 2 pieces worth 10.00 adds -2 to the
     * quantity and -10.00 to the value.
     */
    void addBrutto(BigDecimal totalBrutto, BigDecimal quantity,
      boolean isReturn, BigDecimal basePrice, PcmValueDiscount itemDiscount) {

      INumber nQuantity = TNumbersFactory.createNumber(quantity);
      INumber nTotalBrutto = TNumbersFactory.createNumber(totalBrutto);
      defPrice = computeNettoFromBrutto(TNumbersFactory.createNumber(basePrice));

      // An item with zero value and zero quantity changes nothing and does not set the change
      // flag.
      if (!(nTotalBrutto.isZero() && nQuantity.isZero())) {
        nTotalBrutto = itemDiscount.getTotalBrutto(vr, nQuantity, nTotalBrutto);

        if (isReturn) {
          nTotalBrutto = nTotalBrutto.negate();
          nQuantity = nQuantity.negate();
        }
        changeValueBrutto = changeValueBrutto.add(nTotalBrutto);
        changeQuantity = changeQuantity.add(nQuantity);
        change = true;
      }
    }

    private INumber computeNettoFromBrutto(INumber brutto) {
      return vr.computeNettoFrom(TNumbersFactory.createNumber(brutto));
    }

    private INumber computeNettoFromBrutto(BigDecimal brutto) {
      return vr.computeNettoFrom(TNumbersFactory.createNumber(brutto));
    }

    /**
     * Unit price is net value over total quantity at 4 decimals, taken as absolute so lines with
     * returns keep a positive price; a net value of 24.39 for 3 pieces gives 8.1300. A zero
     * quantity returns zero instead of dividing.
     */
    private INumber getPrice() {
      INumber quantity = getQuantity();
      INumber value = getValue();

      if (quantity.isZero()) {
        return TNumbersFactory.ZERO;
      } else {
        return value.divideStd(quantity, 4).abs();
      }
    }

    /**
     * Net value of the whole line: stored net plus the net of the pending gross, rounded to 4
     * decimals.
     */
    private INumber getValue() {
      return startValueNetto.add(computeNettoFromBrutto(changeValueBrutto)).round(4);
    }

    private INumber getQuantity() {
      return startQuantity.add(changeQuantity);
    }

    /**
     * Only the pending quantity; updateDoc uses it so the document totals grow by what changed
     * since the last commit, not by the whole line.
     */
    private INumber getQuantityChange() {
      return TNumbersFactory.createNumber(changeQuantity);
    }

    boolean isAdded() {
      return added;
    }

    boolean isChange() {
      return change;
    }

    int getId() {
      return productId;
    }

    /**
     * Writes the pending part; the flags are left as they are, so this can be repeated until
     * commit or rollback resets them.
     */
    void acceptChanges(ISqlDbResource udrDb) throws ESqlDbException, UdrException {
      if (!change) {
        return;
      }
      if (added) {
        addToDb(udrDb);
      } else {
        updateInDb(udrDb);
      }
    }

    /**
     * Folds the pending part into the committed part, so the next accept writes only later
     * changes; a line that was inserted becomes an ordinary line to update.
     */
    public void commit() {
      if (!change) {
        return;
      }
      startQuantity = startQuantity.add(changeQuantity);
      startValueNetto = startValueNetto.add(computeNettoFromBrutto(changeValueBrutto));
      changeQuantity = zero;
      changeValueBrutto = zero;
      added = false;
      change = false;
    }

    /**
     * Drops pending data only; lines inserted since the last commit are removed as a whole by the
     * owning map's rollback instead.
     */
    public void rollback() {
      if (!change) {
        return;
      }
      changeQuantity = zero;
      changeValueBrutto = zero;
      added = false;
      change = false;
    }

    /**
     * Inserts a new document line. It takes the next position after the highest stored one (max 7
     * gives 8) and uses it as the line number too. Price before and after discount are both
     * getPrice, with a zero discount. Stock is updated first so its returned stock price can be
     * stored in CenaMag, then the line is written and its pending delta is added to the document
     * totals.
     */
    private void addToDb(ISqlDbResource udrDb) throws ESqlDbException, UdrException {
      TBasicUdrStruct udrStruct = new TBasicUdrStruct();
      INumber itemDiscount = TNumbersFactory.ZERO;
      INumber hundred = TNumbersFactory.HUNDRED;
      int kolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(doc.getDokid(), udrDb, false);
      kolejnosc++;
      udrStruct.addIntegerValue("dokid", doc.getDokid());
      udrStruct.addIntegerValue("Kolejnosc", kolejnosc);
      udrStruct.addIntegerValue("nrPozycji", kolejnosc);
      udrStruct.addIntegerValue("Towid", productId);
      // Line type follows the changeProductQuantity setting of the whole import.
      udrStruct.addIntegerValue("TypPoz", changeProductQuantity ? 4 : 0);
      udrStruct.addIntegerValue("PoziomCen", 1);
      udrStruct.addIntegerValue("Metoda", 9);
      udrStruct.addBigDecimalValue("CenaDomyslna", defPrice.asBigDecimal());
      udrStruct.addBigDecimalValue("CenaPrzedRab", getPrice().asBigDecimal());
      udrStruct.addBigDecimalValue("RabatProc", itemDiscount.asBigDecimal());
      udrStruct.addBigDecimalValue("CenaPoRab", getPrice().asBigDecimal());
      udrStruct.addBigDecimalValue("Wartosc", getValue().asBigDecimal());
      udrStruct.addBigDecimalValue("CenaDet", retPrice.asBigDecimal());
      // Tax-free is stored as -1; otherwise the rate is stored as a whole percent, 0.23 giving 23.
      udrStruct.addIntegerValue("Stawka",
        vr.isTaxFree() ? -1 : vr.getNumericValue().multiply(hundred).asInteger());
      udrStruct.addBigDecimalValue("Ilewzgrzewce", itemDiscount.asBigDecimal());
      udrStruct.addIntegerValue("TypTowaru", productType);
      // The signed total quantity is split back into the two columns; a total of -3 gives
      // IloscPlus 0 and IloscMinus 3.
      if (getQuantity().isNegative()) {
        udrStruct.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
        udrStruct.addBigDecimalValue("IloscMinus", getQuantity().negate().asBigDecimal());
      } else {
        udrStruct.addBigDecimalValue("IloscPlus", getQuantity().asBigDecimal());
        udrStruct.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      }

      INumber cenaMag = updateMag(udrDb);
      udrStruct.addBigDecimalValue("CenaMag", cenaMag.asBigDecimal());
      // throws UdrException i ESqlDbException
      TPcmPozDok.writePozDok(udrStruct, udrDb, "", false, eventJournal);
      updateDoc(cenaMag);
    }

    /**
     * Rewrites price, value, quantity and stock price of the existing line found by document id
     * and product id; other columns are not touched by this struct.
     */
    private void updateInDb(ISqlDbResource udrDb) throws ESqlDbException, UdrException {
      TBasicUdrStruct udrStruct = new TBasicUdrStruct();
      udrStruct.addBigDecimalValue("CenaPrzedRab", getPrice().asBigDecimal());
      udrStruct.addBigDecimalValue("CenaPoRab", getPrice().asBigDecimal());
      udrStruct.addBigDecimalValue("Wartosc", getValue().asBigDecimal());
      if (getQuantity().isNegative()) {
        udrStruct.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
        udrStruct.addBigDecimalValue("IloscMinus", getQuantity().negate().asBigDecimal());
      } else {
        udrStruct.addBigDecimalValue("IloscPlus", getQuantity().asBigDecimal());
        udrStruct.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      }
      INumber cenaMag = updateMag(udrDb);
      udrStruct.addBigDecimalValue("CenaMag", cenaMag.asBigDecimal());
      TPcmPozDok.updatePozDok(doc.getDokid(), productId, udrStruct, udrDb, false, eventJournal);
      updateDoc(cenaMag);
    }

    /**
     * Moves stock by the pending quantity only, so the stock changes once per accepted change, and
     * returns the stock price used for the line and for the document totals.
     */
    private INumber updateMag(ISqlDbResource udrDb) throws UdrException, ESqlDbException {
      INumber cenaMag = TPcmTowar.zmienIloscCzytajCene(productId, getMagId(), changeQuantity, true, changeProductQuantity, udrDb, false, null);
      return cenaMag;
    }

    /**
     * Aktualizacja wartosci dokumentu o wartosc pozycji
     *
     * @param cenaMag - Cena magazynowa, zaokraglana do 2 lub 4 miejsc po przecinku
     */
    void updateDoc(INumber cenaMag) {
      // Adds the pending delta of this line to the document's stock and retail totals. With
      // priceRoundingInPcm equal to 1 the stock price is rounded to 2 decimals before multiplying,
      // otherwise to 4: a price of 1.2345 and a change of 3 give 1.23 × 3 = 3.69 or 1.2345 × 3 =
      // 3.7035, which rounds to 3.70.
      INumber nettoMag = zero;
      INumber nettoDet = zero;

      if (priceRoundingInPcm == 1) {
        nettoMag = cenaMag.round(2).multiply(getQuantityChange()).round(2);
      } else {
        nettoMag = cenaMag.round(4).multiply(getQuantityChange()).round(2);
      }
      // The retail total uses the net base price; VAT for both totals is computed from each net
      // amount and rounded to 2 decimals.
      nettoDet = defPrice.multiply(getQuantityChange()).round(2);
      doc.addNettoMag(nettoMag);
      doc.addPodatekMag(vr.computeVatFromNetto(nettoMag).round(2));
      doc.addNettoDet(nettoDet);
      doc.addPodatekDet(vr.computeVatFromNetto(nettoDet).round(2));
    }
  }

  /**
   * Product lines of the document keyed by product id, one object per product, so repeated items
   * of the same product on any receipt are merged into one line.
   */
  private class TPcmProductSalesInfo {

    private ConcurrentHashMap<Integer, TPcmProductInfo> products = new ConcurrentHashMap<Integer, TPcmProductInfo>();

    /**
     * Loads the lines already stored in the document, keyed by their towid.
     */
    TPcmProductSalesInfo(UdrTable udrTable) throws UdrException, EPcmSalesImport {
      for (int i = 0; i < udrTable.getCount(); i++) {
        UdrStruct udrStruct = (UdrStruct) udrTable.getValue(i);
        TPcmProductInfo productInfo = new TPcmProductInfo(udrStruct);
        products.put(udrStruct.getFieldIntegerValue("towid"), productInfo);
      }
    }

    /**
     * Routes each receipt item to its existing line or to a new one. The discount object is
     * pointed at the item index before each item so its per-item lookups match. A non-numeric
     * ProductExtId ends the loop with EPcmSalesImport.
     */
    void addProducts(UdrTable udrTable, PcmValueDiscount allProductDiscount, ISqlDbResource udrResource) throws UdrException, EPcmSalesImport, ESqlDbException {
      for (int i = 0; i < udrTable.getCount(); i++) {
        allProductDiscount.setItemKey(i);
        UdrStruct itemStruct = (UdrStruct) udrTable.getValue(i);
        int productId = TPcmSalesImport.stringToInt(itemStruct.getFieldStringValue("ProductExtId"));
        if (products.containsKey(productId)) {
          add(productId, itemStruct, allProductDiscount);
        } else {
          TPcmProductInfo productInfo = new TPcmProductInfo(itemStruct, allProductDiscount);
          products.put(productId, productInfo);
        }
      }
    }

    private void add(int productId, UdrStruct udrStruct, PcmValueDiscount itemDiscount) throws UdrException {
      TPcmProductInfo productInfo = products.get(productId);
      productInfo.addBrutto(udrStruct.getFieldBigDecimalValue("TotalBrutto"),
        udrStruct.getFieldBigDecimalValue("Quantity"),
        udrStruct.getFieldBooleanValue("IsReturn"),
        udrStruct.getFieldBigDecimalValue("BasePrice"),
        itemDiscount);
    }

    /**
     * Writes every line with pending data; lines without changes return at once.
     */
    private void acceptChanges(ISqlDbResource udrDb) throws ESqlDbException, UdrException {
      for (TPcmProductInfo productInfo : products.values()) {
        productInfo.acceptChanges(udrDb);
      }
    }

    public void commit() {
      for (TPcmProductInfo productInfo : products.values()) {
        productInfo.commit();
      }
    }

    /**
     * Lines added since the last commit are removed, since they have no stored row and no
     * committed part; the others just drop their pending data. Removing while iterating is allowed
     * by the concurrent map's iterator.
     */
    public void rollback() {
      for (TPcmProductInfo productInfo : products.values()) {

        if (productInfo.isAdded()) {
          products.remove(productInfo.getId());
        } else {
          productInfo.rollback();
        }
      }
    }
  }

  /**
   * Queue of receipt records built by the import calls and inserted on acceptChanges; commit and
   * rollback both empty it. docWriteType decides what is queued: nothing for None, only receipts
   * with a card or customer for WithCustomer, and every kind of record otherwise.
   */
  private class TPcmImportDocument {

    private ArrayList<Pcm72ParagonWrite> docList = new ArrayList<Pcm72ParagonWrite>();
    private IPcmSalesImportType docWriteType;
    private String lastAddedSqlId;
    private int kasaid;

    TPcmImportDocument(IPcmSalesImportType docWriteType, int kasaid, String lastAddedSqlId) {
      this.docWriteType = docWriteType;
      this.lastAddedSqlId = lastAddedSqlId;
      this.kasaid = kasaid;
    }

    /**
     * Sprawdzenie, czy jest juz doc o podanych cechach
     *
     * @throws Exception
     */
    public boolean isReceiptUpdated(UdrStruct udrPozDok, ISqlDbResource udrDb) throws Exception {
      // Looks up a stored receipt by register id, the feature string and the receipt time; finding
      // one means the receipt is already in the database.
      boolean result = false;
      Pcm72ParagonWrite p72Month = null;
      IDateTime dataCzas = TDateTimeFactory.createDateTime(udrPozDok.getFieldDateValue("DateTime"));
      String cechy = getReceiptInfo(udrPozDok);
      p72Month = Pcm72ParagonWrite.szukajWgCechyParKasaIdData(udrDb, kasaid, cechy, dataCzas, false);
      if (p72Month != null) {
        result = true;
      }

      return result;
    }

    /**
     * Przygotowanie Paragonu do zapisu w pcmie
     *
     * @throws Exception
     */
    public void importReceipt(UdrStruct udrPozDok, PcmValueDiscount allProductDiscount, ISqlDbResource udrDb) throws Exception {
      // None queues nothing; WithCustomer limits the import to receipts with a card or customer.
      if (docWriteType == IPcmSalesImportType.None) {
        return;
      }
      if (docWriteType == IPcmSalesImportType.WithCustomer) {
        importReceipt(udrPozDok, allProductDiscount, udrDb, true);
      } else {
        importReceipt(udrPozDok, allProductDiscount, udrDb, false);
      }
    }

    /**
     * Przygotowanie paragonu do zapisu w pcmie
     *
     * @param tylkoZKontrahentem tylko paragony z karta lub kontrahentem
     * @throws Exception
     */
    private void importReceipt(UdrStruct udrPozDok, PcmValueDiscount allProductDiscount,
      ISqlDbResource udrDb, boolean tylkoZKontrahentem) throws Exception {
      // IsDocUpdated equal to 1 marks a receipt that is already stored: its payment amounts are
      // zeroed and refilled from CurrencyInfo before storing, so the payments are replaced rather
      // than added to. When no stored receipt is found, nothing happens.
      if (udrPozDok.hasField("IsDocUpdated") &&
        udrPozDok.getFieldIntegerValue("IsDocUpdated") == 1) {
        IDateTime dataCzas = TDateTimeFactory.createDateTime(udrPozDok.getFieldDateValue("DateTime"));
        String cechy = getReceiptInfo(udrPozDok);
        Pcm72ParagonWrite p72Month = Pcm72ParagonWrite.szukajWgCechyParKasaIdData(udrDb, kasaid, cechy, dataCzas, false);
        if (p72Month != null) {
          p72Month.setBony(TNumbersFactory.ZERO);
          p72Month.setCzek(TNumbersFactory.ZERO);
          p72Month.setDodFPlat(TNumbersFactory.ZERO);
          p72Month.setGotowka(TNumbersFactory.ZERO);
          p72Month.setInneFPlat(TNumbersFactory.ZERO);
          p72Month.setPrzelew(TNumbersFactory.ZERO);
          p72Month.setWaluty(TNumbersFactory.ZERO);
          TLibParagon.getCurrencyInfo(udrPozDok.getFieldTableValue("CurrencyInfo"), p72Month);
          p72Month.store(true, udrDb, false);
          p72Month.storeParWaluty(udrDb, false);
        }
      } else {
        String cardId = TLibParagon.getCustomerCardNumber(udrPozDok);
        int kontrid = -1;
        // A missing or non-numeric customer id leaves kontrid at -1, which then counts as no
        // customer.
        try {
          kontrid = Integer.parseInt(udrPozDok.getFieldStringValue("CustomerExtId"));
        } catch (Throwable e) {
        }
        // paragon bez karty i bez kontrahenta jest pomijany, gdy importujemy tylko paragony z kontrahentem
        if (tylkoZKontrahentem && (cardId.length() < 1) && (kontrid == -1)) {
          return;
        }

        // A new receipt record built from the receipt fields, its items and its payments.
        Pcm72ParagonWrite p72Month = new Pcm72ParagonWrite(lastAddedSqlId);
        TLibParagon.getCurrencyInfo(udrPozDok.getFieldTableValue("CurrencyInfo"), p72Month);
        TLibParagon.getProductInfo(udrPozDok.getFieldTableValue("DocItems"), p72Month, allProductDiscount);
        // The receipt type depends only on the working mode: 1 in WithCustomer mode, 0 otherwise.
        p72Month.setTypPar(tylkoZKontrahentem ? 1 : 0);
        p72Month.setKasaId(kasaid);
        p72Month.setKodKarty(cardId);
        p72Month.setDataCzas(TDateTimeFactory.createDateTime(udrPozDok.getFieldDateValue("DateTime")));
        p72Month.setKasjer(getCashierInfo(udrPozDok, udrDb));
        p72Month.setCechyPar(getReceiptInfo(udrPozDok));
        p72Month.addRabat(udrPozDok.getFieldBigDecimalValue("totalDiscount"));
        p72Month.addBrutto(udrPozDok.getFieldBigDecimalValue("totalToPay"));
        p72Month.addOpakWyd(udrPozDok.getFieldBigDecimalValue("DepositSold"));
        p72Month.addOpakZwr(udrPozDok.getFieldBigDecimalValue("DepositReturned"));
        p72Month.setKontrId(kontrid);
        // Loyalty point entries whose rule id starts with P or L, or is not a number, are skipped.
        // With customer account support the points are split per account, and the account index
        // counts only accepted entries, starting at 1.
        if (udrPozDok.hasField("LoyaltyPointsTable")) {
          UdrTable loyaltyPointsTable = udrPozDok.getFieldTableValue("LoyaltyPointsTable");
          int accountIndex = 0;
          for (int i = 0; i < loyaltyPointsTable.getCount(); i++) {
            UdrStruct udrLoyaltyPointsStruct = (UdrStruct) loyaltyPointsTable.getValue(i);
            int ruleId = -1;
            try {
              String ruleExtId = udrLoyaltyPointsStruct.getFieldStringValue("RuleExtId");
              if (ruleExtId.startsWith("P") || ruleExtId.startsWith("L")) {
                continue;
              }
              ruleId = Integer.parseInt(ruleExtId);
            } catch (RuntimeException e) {
              ruleId = -1;
            }
            if (ruleId == -1) {
              continue;
            }
            if (!isSupportCustomerAccount) {
              p72Month.przygotujRozbiciePunktow(ruleId, udrLoyaltyPointsStruct);
            } else {
              accountIndex++;
              p72Month.przygotujRozbiciePunktowDlaKont(ruleId, udrLoyaltyPointsStruct, accountIndex);
            }
          }
        }
        // The receipt is queued before its cancelled items and bill payments, and acceptChanges
        // inserts records in this order.
        docList.add(p72Month);
        UdrTable deletedItemsTable = udrPozDok.getFieldTableValue("DeletedDocItems");
        // Dodanie anulowanych pozycji
        if (!tylkoZKontrahentem) {
          // Cancelled items get their own record of type 9, with the printer number as features
          // and the cashier copied from the receipt; they are left out in WithCustomer mode.
          if (deletedItemsTable.getCount() > 0) {
            Pcm72ParagonWrite p72cancellations = new Pcm72ParagonWrite(lastAddedSqlId);
            TLibParagon.getProductInfo(deletedItemsTable, p72cancellations, allProductDiscount);
            p72cancellations.setTypPar(9);
            p72cancellations.setKasaId(kasaid);
            p72cancellations.setCechyPar(getPrinterNumber(udrPozDok));
            p72cancellations.setDataCzas(TDateTimeFactory.createDateTime(udrPozDok.getFieldDateValue("DateTime")));
            p72cancellations.setKasjer(p72Month.getKasjer());
            docList.add(p72cancellations);
          }
        }
        // importBills returns at once in WithCustomer mode, so bill payments are queued only when
        // all records are imported.
        importBills(udrPozDok, udrDb);
      }
    }

    /**
     * A deleted receipt becomes a record of type 8 with no amounts, identified by register, time,
     * cashier and printer number.
     */
    public void importDeletedReceipt(UdrStruct udrDeleteVoucher, ISqlDbResource udrDb) throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None) || (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }

      Pcm72ParagonWrite p72Month = new Pcm72ParagonWrite(lastAddedSqlId);
      p72Month.setTypPar(8);
      p72Month.setKasaId(kasaid);
      p72Month.setDataCzas(TDateTimeFactory.createDateTime(udrDeleteVoucher.getFieldDateValue("DateTime")));
      p72Month.setKasjer(getCashierInfo(udrDeleteVoucher, udrDb));
      p72Month.setCechyPar(getPrinterNumber(udrDeleteVoucher));
      docList.add(p72Month);
    }

    /**
     * The gross amount of a pay-in record (type 6) is the value returned by getCurrencyInfo, which
     * also fills the payment split of the record.
     */
    public void importPayIn(UdrStruct udrPayIn, ISqlDbResource udrDb) throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None) || (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }

      Pcm72ParagonWrite p72Month = new Pcm72ParagonWrite(lastAddedSqlId);
      p72Month.setTypPar(6);
      p72Month.setKasaId(kasaid);
      p72Month.setDataCzas(TDateTimeFactory.createDateTime(udrPayIn.getFieldDateValue("DateTime")));
      p72Month.setKasjer(getCashierInfo(udrPayIn, udrDb));
      p72Month.setCechyPar(getReceiptInfo(udrPayIn));
      p72Month.addBrutto(TLibParagon.getCurrencyInfo(udrPayIn.getFieldTableValue("CurrencyInfo"), p72Month));
      docList.add(p72Month);
    }

    /**
     * Same as a pay-in but queued as type 7.
     */
    public void importPayOut(UdrStruct udrPayOut, ISqlDbResource udrDb) throws UdrException {

      if ((docWriteType == IPcmSalesImportType.None) || (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }

      Pcm72ParagonWrite p72Month = new Pcm72ParagonWrite(lastAddedSqlId);
      p72Month.setTypPar(7);
      p72Month.setKasaId(kasaid);
      p72Month.setDataCzas(TDateTimeFactory.createDateTime(udrPayOut.getFieldDateValue("DateTime")));
      p72Month.setKasjer(getCashierInfo(udrPayOut, udrDb));
      p72Month.setCechyPar(getReceiptInfo(udrPayOut));
      p72Month.addBrutto(TLibParagon.getCurrencyInfo(udrPayOut.getFieldTableValue("CurrencyInfo"), p72Month));
      docList.add(p72Month);
    }

    public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc allProductDiscount) throws UdrException {
    }

    /**
     * Sums Value, Interest and Fee over all bills, so 100.00 + 1.50 + 2.00 gives 103.50. Only a
     * positive sum queues a type 6 record with the whole sum as gross and cash; an empty table or
     * a zero sum queues nothing.
     */
    public void importBills(UdrStruct udrPayOut, ISqlDbResource udrDb) throws UdrException {
      if ((docWriteType == IPcmSalesImportType.None) ||
        (docWriteType == IPcmSalesImportType.WithCustomer)) {
        return;
      }
      UdrTable bills = udrPayOut.getFieldTableValue("BillInfo");

      INumber suma = TNumbersFactory.ZERO;
      for (int billNo = 0; billNo < bills.getCount(); billNo++) {
        UdrStruct udrBillStruct = (UdrStruct) bills.getValue(billNo);
        INumber value = TNumbersFactory.createNumber(udrBillStruct.getFieldBigDecimalValue("Value"));
        INumber interest = TNumbersFactory.createNumber(udrBillStruct.getFieldBigDecimalValue("Interest"));
        INumber fee = TNumbersFactory.createNumber(udrBillStruct.getFieldBigDecimalValue("Fee"));
        suma = suma.add(value);
        suma = suma.add(interest);
        suma = suma.add(fee);
      }
      if (suma.isPositive()) {
        Pcm72ParagonWrite p72Month = new Pcm72ParagonWrite(lastAddedSqlId);
        p72Month.setTypPar(6);
        p72Month.setKasaId(kasaid);
        p72Month.setDataCzas(TDateTimeFactory.createDateTime(udrPayOut.getFieldDateValue("DateTime")));
        p72Month.setKasjer(getCashierInfo(udrPayOut, udrDb));
        p72Month.setCechyPar(getReceiptInfo(udrPayOut));
        p72Month.addBrutto(suma);
        p72Month.addGotowka(suma);
        docList.add(p72Month);
      }
    }

    /**
     * Builds the receipt feature string "T:<SystemNumber> Z:<shift part> P:<fiscalNumber>", each
     * number left-padded with zeros to 9 digits, so SystemNumber 42 gives T:000000042. The same
     * string is the lookup key in isReceiptUpdated. A field read failure is logged and the string
     * built so far is returned, which may be empty.
     */
    private String getReceiptInfo(UdrStruct udrPozDok) {
      String cechyDok = "";

      try {
        IUdrIdFactory factory = TUdrIdFactory.createIdFactory();
        // The shift identifier is split into integer parts and its second part is used as the Z
        // number.
        int[] idParts = factory.getIntTabFromId(udrPozDok.getFieldIdentifierValue("shiftid"));
        int biezacyNumerKasy = idParts[1];
        Integer dokumentNumber = udrPozDok.getFieldIntegerValue("SystemNumber");
        cechyDok = "T:" + addStringLEFT(dokumentNumber + "", "0", 9);
        cechyDok += " Z:" + addStringLEFT(biezacyNumerKasy + "", "0", 9);
        cechyDok += " P:" + addStringLEFT(udrPozDok.getFieldIntegerValue("fiscalNumber") + "", "0", 9);
      } catch (UdrException e) {
        updateLogError("Nie można przypisać numeru dokumentu importowanego z kasy", e);
      }

      return cechyDok;
    }

    /**
     * Printer number as "Z:" followed by posid padded to 12 digits, so posid 5 gives
     * Z:000000000005; a read failure is logged and yields an empty string.
     */
    private String getPrinterNumber(UdrStruct udrPozDok) {
      String result = "";

      try {
        result = "Z:" + addStringLEFT("" + udrPozDok.getFieldIntegerValue("posid"), "0", 12);
      } catch (UdrException e) {
        updateLogError("Nie można przypisać numeru dokumentu importowanego z kasy", e);
      }

      return result;
    }

    /**
     * Cashier string "N:<NrKasjera, 3 digits> I:<operator id, 9 digits>", so NrKasjera 7 and id 15
     * give N:007 I:000000015. An unknown operator, a non-numeric id or a database error is logged
     * and yields an empty string; a UdrException from reading the fields is passed on.
     */
    private String getCashierInfo(UdrStruct udrPozDok, ISqlDbResource udrDb) throws UdrException {
      String result = "";

      try {
        int cashierId = TNumbersFactory.createNumber(udrPozDok.getFieldStringValue("OperatorExtId")).asInt();
        UdrStruct cashier = TPcmUzytkownik.readOperator(cashierId, udrDb, false);
        if (cashier == null) {
          String errorMessage = "Nie można przypisać kasjera "
            + "do dokumentu importowanego z kasy, brak kasjera o uzid = " + cashierId;
          updateLogError(errorMessage, new Exception(errorMessage));
        } else {
          Integer cashierNumber = cashier.getFieldIntegerValue("NrKasjera");
          result = "N:" + addStringLEFT("" + cashierNumber, "0", 3) + " I:" + addStringLEFT("" + cashierId, "0", 9);
        }
      } catch (NumberFormatException e) {
        updateLogError("Nie można przypisać kasjera do dokumentu importowanego z kasy", e);
      } catch (ESqlDbException e) {
        updateLogError("Nie mozna przypisać kasjera do dokumentu importowanego z kasy", e);
      }

      return result;
    }

    /**
     * Prepends the fill string until the length reaches iloscMax; longer strings are returned
     * unchanged, not cut, so "1234567890" stays as it is for a width of 9.
     */
    private String addStringLEFT(String str, String dopisz, int iloscMax) {
      int ile = 0;
      String result = str;
      if (str != null) {
        ile = str.length();
      }

      for (int i = 0; i < iloscMax - ile; i++) {
        result = dopisz + result;
      }

      return result;
    }

    /**
     * Inserts the queued records in order; the first database error stops the loop and is wrapped,
     * and the queue is left for commit or rollback to clear.
     */
    public void acceptChanges(ISqlDbResource udrDb) throws EPcmSalesImport {
      try {
        for (Pcm72ParagonWrite dokument : docList) {
          dokument.insert(udrDb, false);
        }
      } catch (ESqlDbException e) {
        throw new EPcmSalesImport(e.getMessage(), e);
      }
    }

    /**
     * Inserted records need no further tracking, so commit only empties the queue.
     */
    public void commit() {
      docList.clear();
    }

    public void rollback() {
      docList.clear();
    }
  }

  /**
   * kasa must be read before create, which asks it for the register id.
   */
  private TPcmKasaPremium kasa;
  private TPcmProductSalesInfo productInfo;
  private TPcmImportDocument documents;
  /**
   * doc holds the working document totals; docStart is its snapshot from the last commit and is
   * what rollback restores.
   */
  private Pcm72Dok doc;
  private Pcm72Dok docStart;
  private boolean changeProductQuantity;
  /**
   * Default used until the constructor reads the database parameter; only the value 1 selects
   * 2-decimal rounding in updateDoc.
   */
  private int priceRoundingInPcm = 1;
  private IEventJournal eventJournal = null;
  private IDateTime date;
  /**
   * When true, a successful acceptChanges commits at once; when false the caller must call commit
   * or rollback itself.
   */
  private boolean autoCommit = true;
  private IPcmSalesImportType workingMode;
  private String lastAddedSqlId;
  private boolean isSupportCustomerAccount = false;

  /**
   * Reads the register, the rounding parameter and the document in that order, because create
   * needs the register id and the date. The resource is released when the constructor ends,
   * whether it succeeded or not.
   */
  TPcmSalesImport(IPcmSalesImportType workingMode, IDateTime dokumentDate, boolean changeProductQuantity,
    int posNumber, boolean isSupportCustomerAccount, IEventJournal eventJournal,
    ISqlDbResource udrDbResource, String lastAddedSqlId) throws EPcmSalesImport {
    try {
      this.workingMode = workingMode;
      this.lastAddedSqlId = lastAddedSqlId;

      this.changeProductQuantity = changeProductQuantity;
      getPos7PremiumInfo(posNumber, udrDbResource);
      this.eventJournal = eventJournal;
      priceRoundingInPcm = getPriceRounding(udrDbResource);
      this.date = createDate(dokumentDate);
      this.isSupportCustomerAccount = isSupportCustomerAccount;
      create(udrDbResource, this.eventJournal);
    } finally {
      udrDbResource.release();
    }
  }

  @Override
  public IDateTime getDate() {
    // Only the date part is returned.
    return TDateTimeFactory.createDateTime(TTools.asDateOnly(date));
  }

  @Override
  public int getKasaId() {
    return kasa.getId();
  }

  @Override
  public INumber getNettoMag() {
    // Zero when no document was loaded.
    if (doc == null) {
      return TNumbersFactory.ZERO;
    } else {
      return doc.getNettoMag();
    }
  }

  @Override
  public INumber getPodatekMag() {
    if (doc == null) {
      return TNumbersFactory.ZERO;
    } else {
      return doc.getPodatekMag();
    }
  }

  @Override
  public int getMagId() {
    return kasa.getMagid();
  }

  /**
   * Creates or reads the sales-import document for this register and date, snapshots it for
   * rollback, loads its product lines from the towary table and sets up the record queue.
   */
  private void create(ISqlDbResource pcmDbResource, IEventJournal eventJournal) throws EPcmSalesImport {
    try {
      UdrStruct dokStruct = TPcmDok.createDocSalesImport(getKasaId(), date, pcmDbResource, getLastId(), false, eventJournal);
      doc = new Pcm72Dok(dokStruct);
      docStart = (Pcm72Dok) doc.clone();
      productInfo = new TPcmProductSalesInfo(dokStruct.getFieldTableValue("towary"));
      documents = new TPcmImportDocument(workingMode, kasa.getId(), lastAddedSqlId);
    } catch (UdrException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }
  }

  /**
   * A missing date means now; the time part is dropped by rebuilding the value from year, month
   * and day.
   */
  private IDateTime createDate(IDateTime dokumentDate) throws EPcmSalesImport {
    if (dokumentDate == null) {
      dokumentDate = TDateTimeFactory.createDateTime();
    }

    try {
      return TDateTimeFactory.createDateTime(
        dokumentDate.getYear(),
        dokumentDate.getMonth(),
        dokumentDate.getDay());
    } catch (EInvalidDateTimeException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }
  }

  private void getPos7PremiumInfo(int number, ISqlDbResource udrDb) throws EPcmSalesImport {
    try {
      UdrStruct udrStruct = TPcmKasa.readPosPremiumByNumber(number, udrDb, false);

      // A register number with no matching register stops the import.
      if (udrStruct == null) {
        throw new EPcmSalesImport("W bazie pc marketa brak kasy typu PC Pos 7 Premium "
          + " o numerze " + number);
      }
      kasa = new TPcmKasaPremium(udrStruct);
    } catch (ESqlDbException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    } catch (UdrException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }
  }

  /**
   * Reads the stock price rounding parameter; a missing value counts as 1, and a non-numeric one
   * ends construction with EPcmSalesImport.
   */
  private int getPriceRounding(ISqlDbResource udrDb) throws EPcmSalesImport {
    int priceRounding = 1;
    try {
      String priceRoundingValue = TPcmDbLibKonfig.readParam("Inne", "ZaokraglacCenyMagPrzySumowaniu", udrDb, false);

      if (priceRoundingValue == null) {
        priceRoundingValue = "1";
      }
      priceRounding = Integer.parseInt(priceRoundingValue.trim());
    } catch (ESqlDbException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    } catch (UdrException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    } catch (NumberFormatException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }

    return priceRounding;
  }

  /**
   * Without an event journal the error is dropped.
   */
  private void updateLogError(String message, Throwable e) {
    if (this.eventJournal != null) {
      eventJournal.logEvent(Level.SEVERE, message, e);
    }
  }

  public boolean isAutoCommit() {
    return autoCommit;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  /**
   * Sprawdza status IsDocUpdated; dla paragonu z biezacego dnia
   * weryfikuje, czy paragon jest juz zapisany w bazie
   */
  @Override
  public boolean checkIsDocUpdated(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) throws EPcmSalesImport {
    // Returns the IsDocUpdated flag as is, except for a flagged receipt dated today in All mode:
    // then the result is whether the receipt is actually found in the database, and the outcome is
    // logged. Any failure is logged and wrapped.
    boolean isPaidReceipt = false;
    boolean isCurrentDate = false;
    boolean result = false;
    try {
      if (cechyDocumentu.hasField("IsDocUpdated")) {
        if (cechyDocumentu.getFieldIntegerValue("IsDocUpdated") == 1) {
          isPaidReceipt = true;
        }
      }

      IDateTime pcmCreateDocDate = TDateTimeFactory.createDateTime(cechyDocumentu.getFieldDateValue("DateTime"));
      IDateTime pcmCurentDate = TDateTimeFactory.createDateTime();
      // Only the date parts are compared, so any time today counts as current.
      if (pcmCreateDocDate.asDateOnly().compareTo(pcmCurentDate.asDateOnly()) == 0) {
        isCurrentDate = true;
      }
      if (isPaidReceipt && isCurrentDate && documents.docWriteType == IPcmSalesImportType.All) {
        isPaidReceipt = documents.isReceiptUpdated(cechyDocumentu, pcmDbResource);
        String informacja = "";
        Integer localposid, systemnumber;
        if (cechyDocumentu.hasField("localposid") && cechyDocumentu.hasField("systemnumber")) {
          localposid = cechyDocumentu.getFieldIntegerValue("localposid");
          systemnumber = cechyDocumentu.getFieldIntegerValue("systemnumber");
          informacja = localposid + ":" + systemnumber;
        }
        String message = "Paragon " + informacja + " zostal zweryfikowany z uwagi na flage IsDocUpdated,"
          + " flaga zostala ustawiona na " + (isPaidReceipt ? "true" : "false");
        if (eventJournal != null) {
          eventJournal.logEvent(Level.INFO, message);
        }
      }
      result = isPaidReceipt;
    } catch (Exception e) {
      String message = "[TPcmSalesImport.checkIsDocUpdated] " + e.getMessage();
      this.updateLogError(message, e);
      throw new EPcmSalesImport(e.getMessage(), e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }

    return result;
  }

  @Override
  public void importReceipt(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) throws EPcmSalesImport {
    // Builds one discount object per receipt and shares it between the receipt record and the
    // product lines. Receipts flagged with IsDocUpdated only refresh the stored receipt's
    // payments; product lines and document totals are skipped, so the sale is not counted twice.
    boolean isPaidReceipt = false;
    try {
      if (cechyDocumentu.hasField("IsDocUpdated")) {
        if (cechyDocumentu.getFieldIntegerValue("IsDocUpdated") == 1) {
          isPaidReceipt = true;
        }
      }
      PcmValueDiscount itemDiscount = new PcmValueDiscount(cechyDocumentu, true);

      // Runs before the product lines, so a receipt that the WithCustomer mode skips still adds
      // its items and totals to the document.
      documents.importReceipt(cechyDocumentu, itemDiscount, pcmDbResource);
      if (!isPaidReceipt) {
        productInfo.addProducts(cechyDocumentu.getFieldTableValue("DocItems"),
          itemDiscount, pcmDbResource);

        // Net total includes deposits: TotalNetto 100, DepositReturned 5 and DepositSold 2 give
        // 97.
        doc.addNetto(cechyDocumentu.getFieldBigDecimalValue("TotalNetto")
          .subtract(cechyDocumentu.getFieldBigDecimalValue("DepositReturned"))
          .add(cechyDocumentu.getFieldBigDecimalValue("DepositSold")));

        doc.addPodatek(cechyDocumentu.getFieldBigDecimalValue("TotalVat"));
        // The document total is the amount paid minus the bill payments on the receipt.
        doc.addRazem(cechyDocumentu.getFieldBigDecimalValue("TotalToPay"));
        doc.addRazem(cechyDocumentu.getFieldBigDecimalValue("TotalBill").negate());
        INumber kwota = TNumbersFactory.createNumber(cechyDocumentu.getFieldBigDecimalValue("SprzedazOpakCenaMag"))
          .subtract(TNumbersFactory.createNumber(cechyDocumentu.getFieldBigDecimalValue("ZwrotOpakCenaMag")));

        doc.addKwota11(kwota.asBigDecimal());

        IDateTime dataCzas = TDateTimeFactory.createDateTime(cechyDocumentu.getFieldDateValue("DateTime"));
        // Stores the time of day in seconds, so 14:30:15 gives 52215; each later import overwrites
        // it.
        doc.setParam3(dataCzas.getHour() * 3600 + dataCzas.getMinute() * 60 + dataCzas.getSecond());
      } else {
        String informacja = "";
        Integer localposid, systemnumber;
        if (cechyDocumentu.hasField("localposid") && cechyDocumentu.hasField("systemnumber")) {
          localposid = cechyDocumentu.getFieldIntegerValue("localposid");
          systemnumber = cechyDocumentu.getFieldIntegerValue("systemnumber");
          informacja = localposid + ":" + systemnumber;
        }
        String komunikat = "Paragon " + informacja + " zostal pominiety z uwagi na flage IsDocUpdated";
        if (eventJournal != null) {
          eventJournal.logEvent(Level.INFO, komunikat);
        }

      }
    } catch (Exception e) {
      // Changes made before the failure stay in memory; the caller can drop them with rollback.
      e.printStackTrace();
      updateLogError("Dodanie produktów do dokumentu importu sprzedaży", e);
      throw new EPcmSalesImport(e.getMessage(), e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  @Override
  public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc allProductDiscount, ISqlDbResource pcmDbResource, boolean closeConnection) throws EPcmSalesImport {
  }

  /**
   * Failures here are logged only and not passed to the caller, unlike importReceipt.
   */
  @Override
  public void importBill(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) {
    try {
      documents.importBills(cechyDocumentu, pcmDbResource);
    } catch (UdrException e) {
      e.printStackTrace();
      updateLogError("Dodanie płatności za rachunki do listy dokumentów importowanych z kasy", e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  @Override
  public void importDeleteReceipt(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) {
    try {
      documents.importDeletedReceipt(cechyDocumentu, pcmDbResource);
    } catch (UdrException e) {
      e.printStackTrace();
      updateLogError("Dodanie anulowanego paragonu do listy dokumentów importowanych z kasy", e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  /**
   * Besides queueing the record, stores the pay-in time of day in seconds in the document.
   */
  @Override
  public void importPayIn(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) {
    try {
      documents.importPayIn(cechyDocumentu, pcmDbResource);
      IDateTime dataCzas = TDateTimeFactory.createDateTime(cechyDocumentu.getFieldDateValue("DateTime"));
      doc.setParam3(dataCzas.getHour() * 3600 + dataCzas.getMinute() * 60 + dataCzas.getSecond());
    } catch (UdrException e) {
      e.printStackTrace();
      updateLogError("Dodanie wpłaty do listy dokumentów importowanych z kasy", e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  @Override
  public void importPayOut(UdrStruct cechyDocumentu, ISqlDbResource pcmDbResource, boolean closeConnection) {

    try {
      documents.importPayOut(cechyDocumentu, pcmDbResource);
      IDateTime dataCzas = TDateTimeFactory.createDateTime(cechyDocumentu.getFieldDateValue("DateTime"));
      doc.setParam3(dataCzas.getHour() * 3600 + dataCzas.getMinute() * 60 + dataCzas.getSecond());
    } catch (UdrException e) {
      e.printStackTrace();
      updateLogError("Dodanie wypłaty do dokumentu importu sprzedaży", e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  /**
   * Product lines go first because writing them adds their deltas to the document totals through
   * updateDoc; the records follow, and the document is written last with those totals. On failure
   * nothing is committed, so the pending state is kept for rollback.
   */
  @Override
  public void acceptChanges(ISqlDbResource pcmDbResource, boolean closeConnection) throws EPcmSalesImport {
    try {
      productInfo.acceptChanges(pcmDbResource);
      documents.acceptChanges(pcmDbResource);
      doc.update(pcmDbResource, false, eventJournal);
      if (autoCommit) {
        commit();
      }
    } catch (ESqlDbException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    } catch (UdrException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    } finally {
      if (closeConnection) {
        // close connection and pcm market databas
        pcmDbResource.release();
      }
    }
  }

  /**
   * Zatwierdzenie wykonanych operacji
   */
  @Override
  public void commit() {
    // Commits the lines and the queue, then snapshots the document so a later rollback returns to
    // this point.
    productInfo.commit();
    documents.commit();
    docStart = (Pcm72Dok) doc.clone();
  }

  /**
   * Odrzucenie operacji - przywracanie stanu z ostatniego
   * zatwierdzenia
   */
  @Override
  public void rollback() {
    // Lines and queue drop pending data, and the document is replaced by a copy of the snapshot,
    // which keeps the snapshot itself unchanged for later rollbacks.
    productInfo.rollback();
    documents.rollback();
    doc = (Pcm72Dok) docStart.clone();

  }

  private String getLastId() {
    return this.lastAddedSqlId;
  }

  /*
   * Konwersja ze stringa na int. W razie bledu konwersji wyrzuca wyjatek
   */
  private static int stringToInt(String parmValue) throws EPcmSalesImport {
    // Used for product ids of receipt items, where a non-numeric id stops the import.
    int result = -1;
    try {
      result = Integer.parseInt(parmValue);
    } catch (NumberFormatException e) {
      throw new EPcmSalesImport(e.getMessage(), e);
    }

    return result;
  }
}
