/*
 * Represents one loyalty transaction for export and for the unsent buffer, in one of two modes.
 * Built from a receipt, it copies identifiers, card code and date, sums gross and VAT over the
 * included items, optionally lists the items, and serializes its inner field holder with Gson on
 * each request. Built from buffered values, it carries ready JSON, an error counter and a remote
 * id. TNmvCommClient reads the remote id and isEmpty to choose the server call and stores the id
 * an add returns.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;

import pl.com.galnolix.gsontools.TJsonDateTimeSerializer;
import pl.com.galnolix.gsontools.TJsonNumberToIntSerializer;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * - rcpt może być nullem, gdy obiekt jest buforem nieudanej transmisji; wtedy przenosi gotowy JSON
 *   zamiast danych paragonu. Gdy obiekt jest tworzony z paragonu, JSON jest tworzony na żądanie.<br>
 * - txErrorCounter to liczba nieudanych prób wysłania tej transakcji do NMV.
 *
 */
class TNmvTransaction implements IUnsentTransaction {

  /**
   * Non-static inner class so toJson can read the outer json field; its field names become the
   * JSON keys when Gson serializes it.
   */
  private class TNmvTrFields {
    private String mpk_number, pos_id, seller_id, contractor_transaction_id, card_number;
    private IDateTime transaction_datetime;
    private INumber total_gross_value, total_net_value, total_vat_value;
    private final ArrayList<TNmvTransactionProduct> products = new ArrayList<>();

    private String toJson() {
      // Stored JSON, present only in buffer mode, short-circuits serialization, so the null fields
      // of a buffer-mode object are never read.
      if(json != null)
        return json;

      GsonBuilder builder = new GsonBuilder();
      // This Gson instance also serializes the products list, so the INumber fields of
      // TNmvTransactionProduct pass through the number adapter as well.
      builder.registerTypeAdapter(IDateTime.class, new TJsonDateTimeSerializer());
      builder.registerTypeAdapter(INumber.class, new TJsonNumberToIntSerializer(2));
      Gson gson = builder.create();

      return gson.toJson(this);
    }

  }

  private final ISaleTransactionInfo rcpt;

  private TNmvTrFields trFields = new TNmvTrFields();

  private final String json;

  private int txErrorCounter;

  private String nmvTransactionId;

  @Override
  public void incTxErrorCounter() {
    txErrorCounter++;
  }

  @Override
  public int getTxErrorCounter() {
    return txErrorCounter;
  }

  @Override
  public String getTransactionId() {
    return TTools.strPadRight(trFields.contractor_transaction_id, 9, '0');
  }

  public String getNmvTransactionId() {
    return nmvTransactionId;
  }

  public void setNmvTransactionId(String id) {
    nmvTransactionId = id;
    // Writing the id back means a later TNmvTransaction built from the same receipt starts with
    // that id through the receipt constructor, and is then updated or deleted rather than added
    // again.
    if(rcpt != null)
      rcpt.setLoyaltyTransactionId(id);
  }

  boolean isEmpty()
  {
    // Example: a receipt whose items are all excluded, or whose included values sum to 0.00, has a
    // zero gross total and counts as empty.
    return !trFields.total_gross_value.isPositive(); // transakcja anulowana.
  }

  @Override
  public TXMLElement toXml()
  {
    TXMLElement out = new TXMLElement("TNmvTransaction", "");

    // These three values match the arguments of the buffer-mode constructor, apart from its card
    // code.
    out.addSubElement("TxErrorCounter", String.valueOf(txErrorCounter));
    out.addSubElement("NMVTransactionId", nmvTransactionId);
    out.addSubElement("JSON", trFields.toJson());
    return out;
  }

  @Override
  public String toString() {
    return trFields.toJson();
  }

  /**
   * Tworzenie obiektu z danych paragonu.
   */
  TNmvTransaction(String mpk_number, String seller_id, ISaleTransactionInfo rcpt, boolean send_products) {
    this.rcpt = rcpt;
    this.json = null;
    this.txErrorCounter = 0;
    this.nmvTransactionId = rcpt.getLoyaltyTransactionId();

    trFields.mpk_number = mpk_number;

    trFields.pos_id = rcpt.getEcrNumber();
    trFields.seller_id = seller_id;
    trFields.contractor_transaction_id = rcpt.getSystemNumber();

    String loyaltyCardCode = "";
    try {
      // A card-code read failure falls back to an empty string instead of stopping construction.
      loyaltyCardCode = rcpt.getLoyaltyCardCode();
    } catch (ELoyaltyException e) {
      loyaltyCardCode = "";
    }
    trFields.card_number = loyaltyCardCode;

    trFields.transaction_datetime = rcpt.getTransactionTime();
    INumber total_vat_value = TNumbersFactory.ZERO;
    INumber total_gross_value = TNumbersFactory.ZERO;

    for(int i = 0; i < rcpt.getItemsCount(); i++) {
      // An item whose data cannot be read is left out of both the product list and the totals;
      // only its stack trace is printed.
      try {
        String product_number = rcpt.getItemProductDefaultBarcode(i);
        INumber quantity = rcpt.getItemQuantity(i);
        String unit = convertUnitName(rcpt.getItemProductUnitName(i).getName());
        INumber gross_value = rcpt.getItemValue(i);
        // Excise items and any product type other than ARTICLE are still listed, flagged as
        // excluded, but never enter the totals.
        boolean excluded = rcpt.getItemIsExcisable(i) || rcpt.getItemProductType(i) != IProduct.ProductType.ARTICLE;
        IVatRate vatRate = rcpt.getItemProductVatRate(i);

        if(send_products)
          trFields.products.add(new TNmvTransactionProduct(product_number, quantity, unit, gross_value, excluded, vatRate));

        if(!excluded) {
          total_gross_value = total_gross_value.add(rcpt.getItemValue(i));
          total_vat_value = total_vat_value.add(rcpt.getItemValueVat(i));
        }
      } catch (ELoyaltyException e) {
        e.printStackTrace();
      }
    }
    trFields.total_gross_value = total_gross_value;
    trFields.total_vat_value = total_vat_value;
    // Example: included items of 12.30 gross with 2.30 VAT plus an excluded item of 10.00 give
    // gross 12.30, VAT 2.30 and net 10.00.
    trFields.total_net_value = total_gross_value.subtract(total_vat_value);
  }

  /**
   * Zamienia nazwę jednostki na kod jednostki NMV, szukając wzorców w nazwie zapisanej małymi literami.
   * Gdy żaden wzorzec nie pasuje, zwraca "Pcs".
   */
  private String convertUnitName(String unitName) {
    // Examples: "Szt." gives Pcs, "mililitr" gives L, while "ml" matches no pattern or exact name
    // and falls back to Pcs; the single letters l, m and g count only as whole names.
    String unitNameLC = unitName.toLowerCase(Locale.getDefault());
    if(unitNameLC.contains("szt")) return "Pcs";
    else if(unitNameLC.contains("kg")) return "Kg";
    else if(unitNameLC.contains("litr")) return "L";
    else if(unitNameLC.compareTo("l") == 0) return "L";
    else if(unitNameLC.contains("cm")) return "Cm";
    else if(unitNameLC.contains("metr")) return "M";
    else if(unitNameLC.compareTo("m") == 0) return "M";
    else if(unitNameLC.contains("gram")) return "G";
    else if(unitNameLC.compareTo("g") == 0) return "G";
    else if(unitNameLC.compareTo("m2") == 0) return "M2";
    else if(unitNameLC.contains("m.kw.")) return "M2";
    else return "Pcs";
  }

  String toJson() {
    return trFields.toJson();
  }

  /**
   * Tworzenie obiektu dla transakcji błędnej.
   */
  TNmvTransaction(String cardCode, String json, int txErrorCounter, String nmvTransactionId) {
    this.rcpt = null;
    this.json = json;
    // In this mode contractor_transaction_id holds the card code, so getTransactionId returns that
    // code passed through TTools.strPadRight.
    this.trFields.contractor_transaction_id = cardCode;
    this.txErrorCounter = txErrorCounter;
    this.nmvTransactionId = nmvTransactionId;

    trFields.mpk_number = null;
    trFields.card_number= null;
    trFields.pos_id = null;
    trFields.seller_id = null;
    trFields.total_gross_value = null;
    trFields.total_net_value = null;
    trFields.total_vat_value = null;
    trFields.transaction_datetime = null;
  }

}
