/*
 * Imports point-of-sale sales data into one sales-import document per register and date. The data
 * covers receipts, refunds, cancelled receipts, cash pay-ins and pay-outs, and bill payments. The
 * constructor reads the register row and a rounding setting, opens the document and loads its
 * existing lines into per-product accumulators. Each import call only changes memory: it adds to
 * product quantities and values, queues receipt records and refunds, and adds to the running
 * totals of the document header. acceptChanges writes product lines, stock changes, queued records
 * and the header, then commits itself unless autoCommit is off. commit turns the pending changes
 * into new baselines, and rollback throws them away and restores the header from its last
 * snapshot.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokPunkty;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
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
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * TPcmSalesImport
 * Import sprzedaży z kasy Pos 7 Premium do pc marketa
 */
class TPcmSalesImport implements IPcmSalesImport {
   
   /**
    * Holds the fields of one register row, read once in the constructor; the id is used to open
    * the document and to tag queued records, and the warehouse id is used by every stock change.
    */
   private class TPcmKasaPremium {
      private int    number;    //numer kasy 
      private int    kasaid; // identyfikator kasy w bazie pc marketa
      private int    magid;  // magazyn przypisany do kasy
      private String stanowisko;
      private String nazwa;
      
      /**
       * Any UdrException from a field read goes to getPos7PremiumInfo, which wraps it in
       * EPcmSalesImport.
       */
      TPcmKasaPremium(UdrStruct kasa) throws UdrException {
         number = kasa.getFieldIntegerValue("numer");
         kasaid = kasa.getFieldIntegerValue("kasaid");
         magid = kasa.getFieldIntegerValue("magid");
         stanowisko = kasa.getFieldStringValue("stanowisko");
         nazwa = kasa.getFieldStringValue("Nazwa");         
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
   };
   
   /**
    * Accumulates one product line of the document. The start fields hold what is already stored:
    * net value, and quantity as plus minus minus. The change fields hold the delta since the last
    * commit, with value kept gross so it is converted to net only once when read. added marks a
    * line not yet in the database, and change marks a pending delta.
    */
   private class TPcmProductInfo {
      private int     productId;
      private int     productType;
      private INumber startQuantity;
      private INumber changeQuantity;
      private INumber defPrice;
      private INumber retPrice;
      private INumber startValueNetto;
      private INumber changeValueBrutto;
      private IVatRate vatRate;      
      private boolean  change;
      private boolean  added;
      /**
       * Shared zero used to reset the accumulators in the constructors, commit and rollback.
       */
      private INumber  zero = TNumbersFactory.ZERO;
      
      /**
       * Builds a product first met on a receipt. The VAT rate is set before any price because
       * computeNettoFromBrutto depends on it; baselines start at zero and the receipt line itself
       * becomes the first delta.
       */
      TPcmProductInfo(UdrStruct product, 
                    Pcm72Paragon.PcmValueDiscount paragonDiscount) throws UdrException  {
         // A non-numeric ProductExtId is turned into a UdrException so the caller sees a single
         // error type.
         try{            
            productId = Integer.parseInt(product.getFieldStringValue("ProductExtId"));            
         }catch(NumberFormatException e){
            throw new UdrException("Brak identyfikatora towaru",e.getMessage(),e);
         }         
     	// A numeric rate is set only for taxable products; tax-free products keep the factory
     	// default value and just get the flag.
     	boolean vatRateTaxFree = product.getFieldBooleanValue("VatRateTaxFree");
        vatRate = TRetailVatRateFactory.createVatRate();
        if(!vatRateTaxFree){
           try{
               vatRate.setNumericValue(TNumbersFactory.createNumber(product.getFieldBigDecimalValue("VatRateValue")));
           }catch(VatRateInvalidParameterException e){
               throw new UdrException(e.getMessage(),e);
           }
        }
        vatRate.setTaxFree(vatRateTaxFree);
        // The register's product type code is mapped to the document's type code through
        // Pcm72ProductType.
        Pcm72ProductType kodTowaru = new Pcm72ProductType(product.getFieldIntegerValue("ProductType"));
        productType = kodTowaru.getPcmType();        
        // Both prices start as the net form of the gross BasePrice; addBrutto below sets defPrice
        // again from the same value.
        retPrice = computeNettoFromBrutto(product.getFieldBigDecimalValue("BasePrice")); 
        defPrice = computeNettoFromBrutto(product.getFieldBigDecimalValue("BasePrice")); 
        startValueNetto = zero;
        startQuantity = zero;
        changeValueBrutto = zero;
        changeQuantity = zero;
        // addBrutto sets change to true unless the line has both zero value and zero quantity.
        addBrutto(product.getFieldBigDecimalValue("TotalBrutto"),
                  product.getFieldBigDecimalValue("Quantity"),
                  product.getFieldBooleanValue("IsReturn"),
                  product.getFieldBigDecimalValue("BasePrice"),
                  paragonDiscount);                
        // added is set even when addBrutto skipped an all-zero line; change stays false then, so
        // acceptChanges writes nothing and rollback removes the entry.
        added = true;
      }
      
      /**
       * Builds a product from a line already on the document, so nothing is pending: change and
       * added start false and the stored value and quantity become the baselines.
       */
      TPcmProductInfo(UdrStruct product) throws UdrException  {        
        productId = product.getFieldIntegerValue("towid");
        productType = product.getFieldIntegerValue("TypTowaru");
        boolean vatRateTaxFree = product.getFieldIntegerValue("stawka") < 0; //ujemna stawka oznacza stawkę zwolnioną u nas
        vatRate = TRetailVatRateFactory.createVatRate();
        if(!vatRateTaxFree){
           try{
               // stawka holds the rate in hundredths, so 23 becomes 23 / 100 = 0.23 with two
               // decimals; addToDb multiplies by 100 to store it back as 23.
               vatRate.setNumericValue(
               TNumbersFactory.createNumber(vatRateTaxFree ? -100 : product.getFieldIntegerValue("stawka")).divideStd(TNumbersFactory.HUNDRED, 2));
           }catch(VatRateInvalidParameterException e){
               throw new UdrException(e.getMessage(),e);
           }
        }
        vatRate.setTaxFree(vatRateTaxFree);
        retPrice = (TNumbersFactory.createNumber(product.getFieldBigDecimalValue("CenaDet")));
        defPrice = (TNumbersFactory.createNumber(product.getFieldBigDecimalValue("CenaDomyslna")));
        // The stored Wartosc is taken as the net value baseline that getValue and commit add to.
        startValueNetto = (TNumbersFactory.createNumber(product.getFieldBigDecimalValue("Wartosc")));
        // Net quantity baseline, for example IloscPlus 5 and IloscMinus 2 give 3.
        startQuantity = (TNumbersFactory.createNumber(product.getFieldBigDecimalValue("IloscPlus"))).
                subtract(TNumbersFactory.createNumber(product.getFieldBigDecimalValue("IloscMinus")));
        changeValueBrutto = zero;
        changeQuantity = zero;
        change = false;
        added = false;
      }
      
      /**
       * Adds one receipt line to the pending delta. The discount object must already point at this
       * line through setItemKey. The gross value is reduced by the receipt-level discount share,
       * and returns are negated. Example: value 12.30, quantity 3, return, discounted to 12.00
       * gives a delta of -12.00 and -3.
       */
      void addBrutto(BigDecimal value, 
    		         BigDecimal quantity,
    		         boolean   isReturn,
    		         BigDecimal price,      
                     Pcm72Paragon.PcmValueDiscount paragonDiscount){
         INumber kilosc = TNumbersFactory.createNumber(quantity);
         INumber bruttoDoDodania = TNumbersFactory.createNumber(value);
         
         // The default price is refreshed from every line before the zero check, so even an
         // all-zero line updates it.
         defPrice = computeNettoFromBrutto(TNumbersFactory.createNumber(price)); 
               
         // An all-zero line leaves the delta and the change flag untouched.
         if(bruttoDoDodania.isZero() && kilosc.isZero()) return;
         
         // The discount depends on the VAT rate and quantity, so it is applied before the sign is
         // flipped for returns.
         bruttoDoDodania = paragonDiscount.getTotalBrutto(vatRate,kilosc,bruttoDoDodania);         
    	 if (isReturn){
    		 bruttoDoDodania = bruttoDoDodania.negate();
    		 kilosc = kilosc.negate();
    	 }

         // Deltas from several receipts add up until commit or rollback clears them.
         changeValueBrutto = changeValueBrutto.add(bruttoDoDodania);         
         changeQuantity = changeQuantity.add(kilosc);
         change = true;
      }
            
      /**
       * Converts a gross amount to net with this product's VAT rate; the BigDecimal overload below
       * does the same for raw field values.
       */
      private INumber computeNettoFromBrutto(INumber brutto){
         return vatRate.computeNettoFrom(TNumbersFactory.createNumber(brutto));
      }
      
      private INumber computeNettoFromBrutto(BigDecimal brutto){
          return vatRate.computeNettoFrom(TNumbersFactory.createNumber(brutto));
      }
      
      /**
       * Average net unit price of the whole line, value over quantity to 4 decimals and made
       * positive. For example 30.00 over -4 gives 7.5000. Zero quantity returns zero instead of
       * dividing.
       */
      private INumber getPrice(){
          INumber quantity = getQuantity();
          INumber value = getValue();
          if(quantity.isZero()){
             return TNumbersFactory.ZERO;
          }          
          return value.divideStd(quantity,4).abs();                    
      }
      
      /**
       * Net value of the whole line is the stored net value plus the net form of the summed gross
       * delta, rounded to 4 decimals.
       */
      private INumber getValue(){    	 
    	  return startValueNetto.add(computeNettoFromBrutto(changeValueBrutto)).round(4);    	 
      }
      
      /**
       * Total quantity, stored plus pending; its sign decides whether it is written as IloscPlus
       * or IloscMinus.
       */
      private INumber getQuantity(){
    	  return startQuantity.add(changeQuantity);
      }
      
      /**
       * Only the pending delta; updateDoc uses it so the header totals grow by just this batch.
       */
      private INumber getQuantityChange(){
    	  return TNumbersFactory.createNumber(changeQuantity);
      }
      
      boolean isAdded(){
         return added;         
      }
      
      boolean isChange(){
         return change;
      }
      
      int getId(){
    	  return productId;
      }
      
      /**
       * Lines with no pending delta are not written; new lines are inserted and known ones are
       * updated.
       */
      void acceptChanges(ISqlDbResource sql) throws ESqlDbException, UdrException{
    	  if(!change) return;
    	  if(added){
    		  addToDb(sql);
    	  }else{
    		  updateInDb(sql);
    	  }
    	 
      }
      
      /**
       * Folds the pending delta into the baselines and clears added, so a later batch updates the
       * line instead of inserting it again.
       */
      public void commit(){
         if(!change) return;
         startQuantity = startQuantity.add(changeQuantity);
         startValueNetto = startValueNetto.add(computeNettoFromBrutto(changeValueBrutto));
         changeQuantity = zero;
         changeValueBrutto = zero;      
         added = false;
         change = false;
      }
      
      /**
       * Drops only the pending delta and keeps the baselines; entries that were never written are
       * removed by TPcmProductSalesInfo.rollback instead.
       */
      public void rollback(){
         if(!change) return;
    	 changeQuantity = zero;
         changeValueBrutto = zero;      
         added = false;
         change = false;
      }

      /**
       * Inserts a new document line from the full accumulated state. The stock change runs first
       * because its returned price is stored as CenaMag, then the line is written, then the header
       * totals are updated.
       */
      private void addToDb(ISqlDbResource sql) throws ESqlDbException, UdrException{
    	  TBasicUdrStruct productToAdd = new TBasicUdrStruct();
    	  INumber zero = TNumbersFactory.ZERO;
    	  INumber hundred = TNumbersFactory.HUNDRED;

    	  // The new line goes after the highest existing order number: a maximum of 7 gives 8,
    	  // used as both order and position number.
    	  int kolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(doc.getDokid(), sql, false);
    	  kolejnosc++;

    	  productToAdd.addIntegerValue("dokid", doc.getDokid());
    	  productToAdd.addIntegerValue("Kolejnosc", kolejnosc);
    	  productToAdd.addIntegerValue("nrPozycji", kolejnosc);
    	  productToAdd.addIntegerValue("Towid", productId);
    	  // The line type follows the outer changeProductQuantity flag, the same flag passed to
    	  // the stock update.
    	  productToAdd.addIntegerValue("TypPoz",changeProductQuantity ? 4 : 0);
    	  productToAdd.addIntegerValue("PoziomCen", 1);
    	  productToAdd.addIntegerValue("Metoda", 9);
    	  productToAdd.addBigDecimalValue("CenaDomyslna", defPrice.asBigDecimal());
    	  productToAdd.addBigDecimalValue("CenaPrzedRab", getPrice().asBigDecimal());
    	  productToAdd.addBigDecimalValue("RabatProc", zero.asBigDecimal());
          productToAdd.addBigDecimalValue("CenaPoRab", getPrice().asBigDecimal());
    	  productToAdd.addBigDecimalValue("Wartosc", getValue().asBigDecimal());
    	  productToAdd.addBigDecimalValue("CenaDet", retPrice.asBigDecimal());
    	  // A tax-free rate is stored as -1, matching the negative test in the loading
    	  // constructor; otherwise 0.23 is stored as 23.
    	  productToAdd.addIntegerValue("Stawka", vatRate.isTaxFree() ? -1 : vatRate.getNumericValue().multiply(hundred).asInteger().intValue());
    	  productToAdd.addBigDecimalValue("Ilewzgrzewce", zero.asBigDecimal());
    	  productToAdd.addIntegerValue("TypTowaru", productType);
    	  // The signed total is split into two non-negative columns: -2 gives IloscPlus 0 and
    	  // IloscMinus 2.
    	  if(getQuantity().isNegative()){
    		  productToAdd.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
    		  productToAdd.addBigDecimalValue("IloscMinus", getQuantity().negate().asBigDecimal());
    	  } else {
 		      productToAdd.addBigDecimalValue("IloscPlus", getQuantity().asBigDecimal());
		      productToAdd.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
    	  }
    	  // Only the pending quantity delta reaches the stock update, so stock is never changed
    	  // twice for quantities already stored.
    	  INumber wycena = updateMag(sql);
    	  productToAdd.addBigDecimalValue("CenaMag", wycena.asBigDecimal());
    	  TPcmPozDok.writePozDok(productToAdd, sql, "", false, eventJournal);    	  
    	  updateDoc(wycena);
      }

      /**
       * Rewrites the price, value, quantity and CenaMag columns of the line found by document id
       * and product id; other columns keep their values. Stock and header totals are handled the
       * same way as in addToDb.
       */
      private void updateInDb(ISqlDbResource sql) throws ESqlDbException, UdrException{
    	  TBasicUdrStruct productToUpdate = new TBasicUdrStruct();
    	  productToUpdate.addBigDecimalValue("CenaPrzedRab", getPrice().asBigDecimal());
          productToUpdate.addBigDecimalValue("CenaPoRab",getPrice().asBigDecimal());
      	  productToUpdate.addBigDecimalValue("Wartosc", getValue().asBigDecimal());
		  if(getQuantity().isNegative()){
			  productToUpdate.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
			  productToUpdate.addBigDecimalValue("IloscMinus", getQuantity().negate().asBigDecimal());
		  } else {
 		      productToUpdate.addBigDecimalValue("IloscPlus", getQuantity().asBigDecimal());
		      productToUpdate.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
		  }
		  INumber wycena = updateMag(sql);
    	  productToUpdate.addBigDecimalValue("CenaMag",wycena.asBigDecimal());
    	  TPcmPozDok.updatePozDok(doc.getDokid(), productId, productToUpdate, sql, false, eventJournal);    	  
    	  updateDoc(wycena);
      }
      
      /**
       * Changes stock in the register's warehouse by the pending delta and returns the price used
       * as CenaMag; changeProductQuantity is passed through.
       */
      private INumber updateMag(ISqlDbResource sql) throws UdrException, ESqlDbException{
    	  return TPcmTowar.zmienIloscCzytajCene(productId, 
                kasa.getMagid(), 
                changeQuantity,                 
                true, 
                changeProductQuantity,sql,false,null);
      }
      
      /**
       * Adds this batch's delta to the header's warehouse and retail net and VAT totals. Each
       * amount is rounded to 2 decimals, and the VAT is computed from the rounded net value.
       */
      void updateDoc(INumber wycena){
    	  INumber wycenaMag = zero;
    	  INumber noneZero = zero;    	
    	  // A setting of 1 rounds the warehouse price to 2 decimals before multiplying, anything
    	  // else to 4. For example 3.14159 with setting 1 gives 3.14, and times a delta of 3 gives
    	  // 9.42.
    	  wycenaMag = (priceRoundingInPcm == 1)?wycena.round(2):wycena.round(4);
    	  wycenaMag = wycenaMag.multiply(getQuantityChange());    
    	  wycenaMag = wycenaMag.round(2);    	                   
    	  // The retail side uses the current default net price times the same quantity delta.
    	  INumber cenaDet = defPrice.multiply(getQuantityChange());     
    	  cenaDet = cenaDet.round(2);   	  
    	  doc.addNettoMag(wycenaMag);
    	  noneZero = vatRate.computeVatFromNetto(wycenaMag);
    	  noneZero = noneZero.round(2);    	  
    	  doc.addPodatekMag(noneZero);
    	  doc.addNettoDet(cenaDet);
    	  noneZero = vatRate.computeVatFromNetto(cenaDet);
    	  noneZero = noneZero.round(2);
    	  doc.addPodatekDet(noneZero);    	  
      }
   };
   
   /**
    * Keeps one accumulator per product id so that lines from many receipts and from earlier runs
    * merge into one document line. A ConcurrentHashMap is used because rollback removes entries
    * while iterating its values, which its weakly consistent iterators allow.
    */
   private class TPcmProductSalesInfo {      
      private ConcurrentHashMap<Integer,TPcmProductInfo> products;   
      
      /**
       * Loads every line already on the document, so importing into an existing document updates
       * those lines instead of duplicating them.
       */
      TPcmProductSalesInfo(UdrTable docTowary) throws UdrException, EPcmSalesImport {   
          products = new ConcurrentHashMap<Integer,TPcmProductInfo>();
          for(int i = 0; i < docTowary.getCount(); i++){
              UdrStruct product = (UdrStruct)docTowary.getValue(i);
                 products.put(product.getFieldIntegerValue("towid"),
                       new TPcmProductInfo(product));
          }          
      }
      
      /**
       * Merges every line of one receipt or refund into the map. A product that appears twice in
       * the same receipt is added into the same accumulator.
       */
      void addProducts(UdrTable paragonProducts, 
    		           Pcm72Paragon.PcmValueDiscount paragonDiscount,
    		           ISqlDbResource sql) throws UdrException, EPcmSalesImport, ESqlDbException{
         for(int i = 0; i < paragonProducts.getCount(); i++){
            // The item key is set to the line index before that line is read, so the discount
            // share is taken for that line.
            paragonDiscount.setItemKey(i);
            UdrStruct product = (UdrStruct)paragonProducts.getValue(i);     
            int productID = stringToInt(product.getFieldStringValue("ProductExtId"));
            // stringToInt throws EPcmSalesImport for a non-numeric id, which stops the remaining
            // lines of this receipt.
            if(products.containsKey(productID)){
                add(productID,product, paragonDiscount);
            } else {
                products.put(productID,new TPcmProductInfo(product, paragonDiscount));
            }
         }
      }
      
      /**
       * Accumulates a line into an existing product, using the same fields and discount as the
       * new-product constructor.
       */
      private void add(int productID,
    	               UdrStruct product, 
    		           Pcm72Paragon.PcmValueDiscount paragonDiscount) throws UdrException{
    	 TPcmProductInfo productInfo = products.get(productID); 	            
         productInfo.addBrutto(
                 product.getFieldBigDecimalValue("TotalBrutto"),
                 product.getFieldBigDecimalValue("Quantity"),
                 product.getFieldBooleanValue("IsReturn"),
                 product.getFieldBigDecimalValue("BasePrice"),
                 paragonDiscount);   	            
      }
      
      /**
       * The first failing product stops the loop, so later products are not written in this call.
       */
      private void acceptChanges(ISqlDbResource sql) throws ESqlDbException, UdrException{      
          for(TPcmProductInfo product: products.values()){
             product.acceptChanges(sql);
          }
      }
      
      /**
       * Commits every product; products without a pending change ignore it.
       */
      public void commit(){
         for(TPcmProductInfo product: products.values()){
              product.commit();
         }         
      }
      
      /**
       * Products inserted since the last commit have no stored line and are dropped entirely; the
       * others only lose their pending delta.
       */
      public void rollback(){
          for(TPcmProductInfo product: products.values()){
	    	   if(product.isAdded()){
	    		   products.remove(product.getId());
		       }else{
	           	   product.rollback();	  	      
	           }
          }
      }          		
   	  
   };
   
   /**
    * Queues receipt records and refund descriptors until acceptChanges writes them. docWriteType
    * chooses what is queued. None queues no receipt records. WithCustomer queues only receipts
    * that carry a customer card or id. Any other mode also queues cancelled receipts, deleted
    * items, pay-ins, pay-outs and bill payments.
    */
   private class TPcmImportDocument {
       
   	  private ArrayList<Pcm72Paragon>                   docList;
   	  private ArrayList<ICollectorPcmPremiumDataExchange.IReceiptRefundDesc>   refundList;
   	  private IPcmSalesImport.IPcmSalesImportType       docWriteType;
   	  private String                                    lastAddedSqlId;
   	  private int                                       kasaid;
   	  
   	  TPcmImportDocument(IPcmSalesImport.IPcmSalesImportType docWriteType, int kasaId, String lastAddedSqlId) {
          docList = new ArrayList<Pcm72Paragon>();
          refundList = new ArrayList<ICollectorPcmPremiumDataExchange.IReceiptRefundDesc>();
          this.docWriteType = docWriteType;
          this.lastAddedSqlId = lastAddedSqlId;
          this.kasaid = kasaId;
      }
   	  
   	  /**
   	   * Picks the customer variant or the plain variant of the receipt import from the mode; None
   	   * queues nothing.
   	   */
   	  public void importReceipt(
              UdrStruct paragon, 
              Pcm72Paragon.PcmValueDiscount paragonDiscount, 
              ISqlDbResource sql) throws UdrException {
   		  
        if(docWriteType == TPcmSalesImport.IPcmSalesImportType.None) return;
        if(docWriteType == TPcmSalesImport.IPcmSalesImportType.WithCustomer){
    	   importReceipt(paragon,paragonDiscount,sql,true);
        } else {
    	   importReceipt(paragon,paragonDiscount,sql,false);
        }
   	  }
   	  
      /**
       * Builds the record for one receipt: currency, items, header fields, totals and loyalty
       * points. In the plain mode it also queues a record for deleted items and any bill payment.
       */
      private void importReceipt(
    		  UdrStruct paragon, 
    		  Pcm72Paragon.PcmValueDiscount paragonDiscount,
    		  ISqlDbResource sql, 
    		  boolean isWithCustomer) throws UdrException{
    	  
        // The customer id falls back to -1 when it is missing or not a number, because every
        // Throwable from the parse is swallowed.
        String idKarty = TLibParagon.getCustomerCardNumber(paragon);
        int kontrId = -1;
        
        try{
           kontrId = Integer.parseInt(paragon.getFieldStringValue("CustomerExtId"));
        }catch(Throwable e){}
            
        // In customer mode a receipt with no card and no customer id is skipped entirely,
        // including its bill payments.
        if(isWithCustomer && idKarty.length() < 1 && kontrId == -1) return;

        Pcm72Paragon docParagon = new Pcm72Paragon(lastAddedSqlId);
        
        TLibParagon.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"),docParagon);
        TLibParagon.getProductInfo(paragon.getFieldTableValue("DocItems"),docParagon,paragonDiscount);
        // The record type is 1 for the customer variant and 0 for the plain one.
        docParagon.setTypPar(isWithCustomer ? 1 : 0);
        docParagon.setKasaId(kasaid);
        docParagon.setKodKarty(idKarty);
        docParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));
        docParagon.setKasjer(getCashierInfo(paragon, sql));
        docParagon.setCechyPar(getReceiptInfo(paragon));
        docParagon.addRabat(paragon.getFieldBigDecimalValue("totalDiscount"));
        docParagon.addBrutto(paragon.getFieldBigDecimalValue("totalToPay"));
        docParagon.addOpakWyd(paragon.getFieldBigDecimalValue("DepositSold"));
        docParagon.addOpakZwr(paragon.getFieldBigDecimalValue("DepositReturned"));
        docParagon.setKontrId(kontrId);
        
        // Only rows with a numeric RuleExtId are recorded; others keep the -1 marker and are
        // skipped.
        if(paragon.hasField("LoyaltyPointsTable")){
            UdrTable loyaltyPointsTable = paragon.getFieldTableValue("LoyaltyPointsTable");                
            for(int i = 0; i < loyaltyPointsTable.getCount(); i++){
               UdrStruct loyaltyPointGain = (UdrStruct)loyaltyPointsTable.getValue(i);
               int ruleId = -1;
               try{
                   ruleId = Integer.parseInt(loyaltyPointGain.getFieldStringValue("RuleExtId"));
               }catch(RuntimeException e){}                   
               if(ruleId != -1){
                  INumber pkt = TNumbersFactory.createNumber(
                          loyaltyPointGain.getFieldBigDecimalValue("points"));                   
                  docParagon.addLoyaltyPoints(ruleId,pkt);
               }                    
            }
         }
               
        docList.add(docParagon);

        // Deleted items form a separate type 9 record, only outside customer mode and only when
        // there is at least one such item.
        UdrTable deletedProducts = paragon.getFieldTableValue("DeletedDocItems");        
        if(!isWithCustomer && deletedProducts.getCount() > 0){
           Pcm72Paragon docParagon2 = new Pcm72Paragon(lastAddedSqlId);           
           TLibParagon.getProductInfo(deletedProducts,docParagon2,paragonDiscount);
           docParagon2.setTypPar(9);
           docParagon2.setKasaId(kasaid);
           docParagon2.setCechyPar(getPrinterNumber(paragon));
           docParagon2.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));
           // The cashier text is copied from the main record instead of being looked up a second
           // time.
           docParagon2.setKasjer(docParagon.getKasjer());          
           
           docList.add(docParagon2);                       
        }
        
        // Bill payments on the same receipt are queued too; importBills itself does nothing in
        // None or WithCustomer mode.
        importBills(paragon, sql);       
      }
      
      /**
       * Queues a type 8 record with only register, time, cashier and register number for a
       * cancelled receipt; it has no items or amounts.
       */
      public void importDeletedReceipt(
    		  UdrStruct paragon,              
              ISqlDbResource sql) throws UdrException {
    	    
    	if(docWriteType == TPcmSalesImport.IPcmSalesImportType.None ||
    	   docWriteType == TPcmSalesImport.IPcmSalesImportType.WithCustomer) return;
    	Pcm72Paragon docParagon = new Pcm72Paragon(lastAddedSqlId);    
    	docParagon.setTypPar(8);
    	docParagon.setKasaId(kasaid);    	
    	docParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));
        docParagon.setKasjer(getCashierInfo(paragon, sql));
        docParagon.setCechyPar(getPrinterNumber(paragon));
        docList.add(docParagon);
      }
      
      /**
       * Queues a type 6 record whose gross amount is the value returned while reading the currency
       * table into the record.
       */
      public void importPayIn(
    		  UdrStruct paragon,              
              ISqlDbResource sql) throws UdrException {
    	    
    	if(docWriteType == TPcmSalesImport.IPcmSalesImportType.None ||
    	   docWriteType == TPcmSalesImport.IPcmSalesImportType.WithCustomer) return;
        Pcm72Paragon docParagon = new Pcm72Paragon(lastAddedSqlId);    
        docParagon.setTypPar(6);
        docParagon.setKasaId(kasaid);
        docParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));
        docParagon.setKasjer(getCashierInfo(paragon, sql));
        docParagon.setCechyPar(getReceiptInfo(paragon));
        docParagon.addBrutto(TLibParagon.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"),docParagon));
        docList.add(docParagon);
      }
      
      /**
       * Same as importPayIn except for record type 7.
       */
      public void importPayOut(
    		  UdrStruct paragon,              
              ISqlDbResource sql) throws UdrException {
    	    
    	if(docWriteType == TPcmSalesImport.IPcmSalesImportType.None ||
    	   docWriteType == TPcmSalesImport.IPcmSalesImportType.WithCustomer) return;
        Pcm72Paragon docParagon = new Pcm72Paragon(lastAddedSqlId);
        docParagon.setTypPar(7);
        docParagon.setKasaId(kasaid);
        docParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));
        docParagon.setKasjer(getCashierInfo(paragon, sql));
        docParagon.setCechyPar(getReceiptInfo(paragon));
        docParagon.addBrutto(TLibParagon.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"),docParagon));
        docList.add(docParagon);
      }
      
      /**
       * Refunds are queued in every mode, including None; saveRefund writes them in acceptChanges.
       */
      public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refundDesc) throws UdrException{        
          refundList.add(refundDesc);
      }
      
   	  /**
   	   * Sums Value, Interest and Fee over every BillInfo row and queues a type 6 cash record for
   	   * that sum. For example 100.00 + 1.50 + 2.00 gives 103.50; a sum of zero or less queues
   	   * nothing.
   	   */
   	  public void importBills(UdrStruct paragon,               
              ISqlDbResource sql) throws UdrException{
   	      
   		if(docWriteType == TPcmSalesImport.IPcmSalesImportType.None ||
           docWriteType == TPcmSalesImport.IPcmSalesImportType.WithCustomer) return;
        
        UdrTable tablePlatnosci = paragon.getFieldTableValue("BillInfo");
        INumber razem = TNumbersFactory.ZERO;
        for(int i = 0; i < tablePlatnosci.getCount(); i++){
           UdrStruct row = (UdrStruct)tablePlatnosci.getValue(i);
      	   razem = razem.add(TNumbersFactory.createNumber(row.getFieldBigDecimalValue("Value")));
           razem = razem.add(TNumbersFactory.createNumber(row.getFieldBigDecimalValue("Interest")));
           razem = razem.add(TNumbersFactory.createNumber(row.getFieldBigDecimalValue("Fee")));       
        }
        
        if(razem.isPositive()){               
               Pcm72Paragon docParagon = new Pcm72Paragon(lastAddedSqlId);
               docParagon.setTypPar(6);
               docParagon.setKasaId(kasaid);
               docParagon.setDataCzas(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime")));               
               docParagon.setKasjer(getCashierInfo(paragon, sql));
               docParagon.setCechyPar(getReceiptInfo(paragon));
               docParagon.addBrutto(razem);
               docParagon.addGotowka(razem);                   
               docList.add(docParagon);               
        } 
      }
   	   
   	  /**
   	   * Builds "Z:" plus the posid padded to 9 digits and " P:" plus SystemNumber padded to 9
   	   * digits, for example posid 12 and number 345 give "Z:000000012 P:000000345". A failed read
   	   * is logged and yields an empty string.
   	   */
   	  private String getReceiptInfo(UdrStruct paragon) {        
          String cechyParagonu = "";
          try{                 
              Integer posid = paragon.getFieldIntegerValue("posid");
              String strposid = ""+posid;
              strposid = addStringLEFT(strposid,"0",9);            
              Integer paragonNr = paragon.getFieldIntegerValue("SystemNumber");           
              String strparagonNr = ""+paragonNr;
              strparagonNr = addStringLEFT(strparagonNr,"0",9);       
              cechyParagonu = "Z:"+strposid+" P:"+strparagonNr;
          }catch(UdrException e){
             updateLogError("Nie mo\u017cna przypisa\u0107 numeru dokumentu importowanego z kasy", e);
          }
          return cechyParagonu;
      }
      
      /**
       * Like getReceiptInfo but only the posid padded to 12 digits, for example "Z:000000000012".
       */
      private String getPrinterNumber(UdrStruct paragon) {        
          String cechyParagonu = "";
          try{                 
              Integer posid = paragon.getFieldIntegerValue("posid");
              String strposid = ""+posid;
              strposid = addStringLEFT(strposid,"0",12);               
              cechyParagonu = "Z:"+strposid;
          }catch(UdrException e){              
              updateLogError("Nie mo\u017cna przypisa\u0107 numeru dokumentu importowanego z kasy", e);
          }
          return cechyParagonu;
      }
      
      /**
       * Looks up the operator by OperatorExtId and builds "N:" plus the cashier number padded to 3
       * digits and " I:" plus the id padded to 9 digits. For example 5 and 42 give "N:005
       * I:000000042". An unknown operator, a non-numeric id or a database error is logged and
       * yields an empty string.
       */
      private String getCashierInfo(UdrStruct paragon, ISqlDbResource sql) throws UdrException {
          String kasjerInfo = "";
          try{
              
              INumber udzId = TNumbersFactory.createNumber(paragon.getFieldStringValue("OperatorExtId"));
              int uzid = udzId.asInt();
              
              // Other UdrExceptions from the lookup or the field read are not caught here and
              // reach the caller.
              UdrStruct kasjer = TPcmUzytkownik.readOperator(uzid, sql, false);
              if(kasjer == null) {                
                 String blad = "Nie mo\u017cna przypisa\u0107 kasjera do dokumentu importowanego z kasy, brak kasjera o uzid = "+uzid;
                 updateLogError(blad, new Exception(blad));
                 return kasjerInfo;
              } 
              String strnrKasjera = ""+kasjer.getFieldIntegerValue("NrKasjera");
              strnrKasjera = addStringLEFT(strnrKasjera,"0",3);
              
              String struzid = ""+uzid;
              struzid = addStringLEFT(struzid,"0",9);
              
              kasjerInfo = "N:"+strnrKasjera+" I:"+struzid;
              
          }catch(NumberFormatException e){
              updateLogError("Nie mo\u017cna przypisa\u0107 kasjera do dokumentu importowanego z kasy",e);
          }catch(ESqlDbException e){
              updateLogError("Nie mozna przypisa\u0107 kasjera do dokumentu importowanego z kasy",e);
          }          
          return kasjerInfo;
      }
      
      /**
       * Prepends addChar until the value reaches count characters; a value already that long or
       * longer is returned as it is.
       */
      private String addStringLEFT(String value,String addChar,int count){         
         int valueLen = 0;
         
         if(value != null){
            valueLen = value.length();   
         }
         
         for(int i = 0; i < count - valueLen; i++){
            value = addChar+value;
         }
         
         return value;                  
      }
   	  
   	  /**
   	   * Writes queued records in the order they were imported, then the refunds. The lists are
   	   * cleared only by commit or rollback, so one of them must follow before the next call.
   	   */
   	  public void acceptChanges(ISqlDbResource sql) throws EPcmSalesImport{
   	        	    
   	    try{
          // The first failing insert stops the rest, and its ESqlDbException is wrapped in
          // EPcmSalesImport.
          for(Pcm72Paragon docPar: docList){
               docPar.insert(sql, false);       
          }
          
          for(int i = 0; i < refundList.size(); i++){
    	      saveRefund(refundList.get(i),sql);	   
          }
          
   	    }catch(ESqlDbException e){
   	    	throw new EPcmSalesImport(e.getMessage(),e);
   	    }	        		   					
   	  }
   	  
   	  
   	  /**
   	   * Writes one refund against its receipt and takes the resulting dokid. Unless the refund
   	   * only updates a document, it stores each loyalty rule's points and credits their sum to the
   	   * customer. Finally it saves the receipt's remote key text under type 16.
   	   */
   	  private void saveRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund, ISqlDbResource sql) throws ESqlDbException{
   		   
   		  PcmRetailDocAspectsImpl aspects = refund.getAspects();
   		  UdrStruct paragon = refund.getUdr();
   		  
   		  try{
   			  
   		    Integer unidentityPosid = paragon.getFieldIntegerValue("PosId");
   	        IDateTime dokData = TDateTimeFactory.createDateTime(paragon.getFieldDateValue("datetime"));
   	           
   	        ArrayList zabawki = new ArrayList<>();
   	            
            boolean zlozAktualizacjeZwrotu = false;
            
            Integer kontrIdInt = null;
            String  kontrId = paragon.getFieldStringValue("CustomerExtId");
            // A non-numeric CustomerExtId throws NumberFormatException, which the last catch turns
            // into ESqlDbException and which aborts this refund.
            if(kontrId != null) {
               kontrIdInt = Integer.parseInt(kontrId);                            
   	        }
   	            
            // Every later write in this method is tied to the dokid returned here.
            int dokidInt = TPcmDbParagon.zapiszZwrotDoParagonu(sql, paragon, zabawki, aspects, zlozAktualizacjeZwrotu, true, false).getFieldIntegerValue("dokid");
   	            
            // Points are stored and credited only when this is not a document update.
            if(!paragon.getFieldBooleanValue("IsDokUpdate")){
         	   if(paragon.hasField("LoyaltyPointsTable")){
         	       UdrTable loyaltyPointsTable = paragon.getFieldTableValue("LoyaltyPointsTable");                
         	       INumber sum = TNumbersFactory.ZERO;
         	       for(int i = 0; i < loyaltyPointsTable.getCount(); i++){
         	           UdrStruct loyaltyPointGain = (UdrStruct)loyaltyPointsTable.getValue(i);
         	           int ruleId = -1;
         	           try{
         	              ruleId = Integer.parseInt(loyaltyPointGain.getFieldStringValue("RuleExtId"));            
         	           }catch(RuntimeException e){}                   
         	           if(ruleId != -1){
         	              INumber pkt = TNumbersFactory.createNumber(loyaltyPointGain.getFieldBigDecimalValue("points"));      
         	              Pcm72DokPunkty punkty = new Pcm72DokPunkty();
         	              punkty.setDokId(dokidInt);
         	              punkty.setKiedy(dokData.asDateOnly());
         	              punkty.setKwota(pkt);
         	              punkty.setTyp(ruleId);
         	              punkty.store(true, sql, false, eventJournal);
               	              sum = sum.add(pkt);
         	           }                    
         	        }
               
         	       // The customer is credited only when a customer id was present; the point rows
         	       // are stored either way.
         	       if(kontrIdInt != null){
                   TPcmLoyalty.addLoyaltyPointsToCustomer(sql, kontrIdInt, sum, false);            
         	       }
         	   }
            }
            
            // The remote key combines the receipt link type, posid, SystemNumber and date.
            int uidType = 16;
            String uid = TPcm72DbxDataSource.generateRemoteKeyInfo(
            		TPcm72DbxDataSource.LinkTypeDbToDb.Receipt,
                    unidentityPosid,
                    paragon.getFieldIntegerValue("SystemNumber"),
                    -1, dokData);
            TPcmTekstDok.save(dokidInt, uidType, uid, sql, false);
            
   		  }catch(ESqlDbException e){
   			  // Database errors pass through unchanged and all others are wrapped, so
   			  // acceptChanges only has to handle ESqlDbException.
   			  throw e;   			  
   		  }catch(UdrException e){		  
   			  throw new ESqlDbException(e.getMessage(),e);
   		  }catch(Throwable e){
   			  throw new ESqlDbException(e.getMessage(),e);   			  
   		  }
   	  }
   	  
   	  /**
   	   * After a successful write the queues are cleared so nothing is inserted twice.
   	   */
   	  public void commit(){
   		  docList.clear();
   		  refundList.clear();
   	  }
   	  
   	  /**
   	   * Rollback clears the queues the same way, discarding records that were not accepted.
   	   */
   	  public void rollback(){
   		  docList.clear();
   		  refundList.clear();
   	  }
   }
   
   /**
    * Passed to every stock update and also chooses the line type of new document lines.
    */
   private boolean                      changeProductQuantity;
   /**
    * Warehouse price rounding used in updateDoc: 1 means 2 decimals, anything else 4; loaded from
    * configuration in the constructor.
    */
   private int                          priceRoundingInPcm = 1;
   /**
    * Passed to document creation and to every queued receipt record.
    */
   private String                       lastAddedSqlId;   
   /**
    * Set in the constructor before create, which needs its id; updateMag uses its warehouse id.
    */
   private TPcmKasaPremium              kasa;
   private IPcmSalesImport.IPcmSalesImportType   workingMode;
   private TPcmProductSalesInfo         productInfo;
   private TPcmImportDocument           documents;   
   private IEventJournal                eventJournal = null;
   private IDateTime                    date;
   /**
    * Live header whose totals grow with each import; written by acceptChanges.
    */
   private Pcm72Dok                     doc;  
   /**
    * Snapshot of the header at the last commit; rollback copies it back into doc.
    */
   private Pcm72Dok                     docStart;
   private boolean                      autoCommit = true; //true = funkcja acceptChanges commituje zmiany, w przeciwnym razie musimy sami wywolac funkcje commit();
   
   /**
    * Reads the register before create because the document and stock updates need its id and
    * warehouse. The journal is set before create, which passes it on. The connection is released
    * in the finally block, even when setup fails.
    */
   TPcmSalesImport(IPcmSalesImportType workingMode, 
		                   IDateTime date, 
		                   boolean changeProductQuantity,		                    
		                   int kasaNr,
		                   IEventJournal journal,
		                   ISqlDbResource sql,
		                   String lastAddedSqlId) throws EPcmSalesImport {
                
      try{
         this.workingMode = workingMode;      
         this.lastAddedSqlId = lastAddedSqlId;
         this.changeProductQuantity = changeProductQuantity;
         getPos7PremiumInfo(kasaNr,sql);
         eventJournal = journal;
         priceRoundingInPcm = getPriceRounding(sql);         
         this.date = createDate(date); 
         create(sql,eventJournal);
      }finally{
    	 sql.release();
      }      
   }
   
   /**
    * Returns a date-only copy so callers cannot change the stored date.
    */
   @Override
   public IDateTime getDate() {                
      return TDateTimeFactory.createDateTime(TTools.asDateOnly(date));   
   }
   
   @Override
   public int getKasaId() {
      return kasa.getId();         
   }

   /**
    * Creates or opens the sales-import document for this register and date. It snapshots the
    * header for rollback and builds the product map from the document's existing lines.
    */
   private void create(ISqlDbResource sql, IEventJournal journal) throws EPcmSalesImport {                   
       try{           
           UdrStruct docData = TPcmDok.createDocSalesImport(kasa.getId(), date, sql, getLastId(), false, journal);
           doc = new Pcm72Dok(docData);
           // A clone is kept so that later additions to doc leave the snapshot unchanged.
           docStart = (Pcm72Dok)doc.clone();
           productInfo = new TPcmProductSalesInfo(docData.getFieldTableValue("towary"));
           documents = new TPcmImportDocument(
        		    workingMode,
          	        kasa.getId(),
          	        lastAddedSqlId);
       }catch(UdrException e){
    	  throw new EPcmSalesImport(e.getMessage(),e);
       }
   }
    
   /**
    * A null date means now; the time of day is dropped so one document covers a whole day.
    */
   private IDateTime createDate(IDateTime reqDate) throws EPcmSalesImport{
       if(reqDate == null) reqDate = TDateTimeFactory.createDateTime();
       try {
    	  return TDateTimeFactory.createDateTime(reqDate.getYear(),reqDate.getMonth(),reqDate.getDay());
       } catch (EInvalidDateTimeException e) {
          throw new EPcmSalesImport(e.getMessage(),e);
       }
   }
   
   /**
    * An unknown register number stops the import with EPcmSalesImport.
    */
   private void getPos7PremiumInfo(int kasaNr, ISqlDbResource sql) throws EPcmSalesImport {
       try{
           UdrStruct kasInfo = TPcmKasa.readPosPremiumByNumber(kasaNr, sql, false);
           if(kasInfo == null){
              throw new EPcmSalesImport("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze "+kasaNr);
           }
           kasa = new TPcmKasaPremium(kasInfo);
       }catch(ESqlDbException e){
    	  throw new EPcmSalesImport(e.getMessage(),e); 
       }catch(UdrException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }
   }
   
   /**
    * A missing setting counts as 1; the value is trimmed, and a non-numeric one fails the
    * constructor with EPcmSalesImport.
    */
   private int getPriceRounding(ISqlDbResource sql) throws EPcmSalesImport{
       try{
           String paramValue = TPcmDbLibKonfig.readParam("Inne","ZaokraglacCenyMagPrzySumowaniu",sql,false);
           if(paramValue == null) paramValue = "1";           
           return Integer.parseInt(paramValue.trim());
       }catch(ESqlDbException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }catch(UdrException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }catch(NumberFormatException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }
   }
   
   /**
    * Without a journal the error is dropped silently.
    */
   private void updateLogError(String errorMessage,Throwable e){
       if(eventJournal == null) return;
       eventJournal.logEvent(Level.SEVERE, errorMessage, e);
   }
    
   public boolean isAutoCommit() {
      return autoCommit;
   }

   @Override
   public void setAutoCommit(boolean autoCommit) {
      this.autoCommit = autoCommit;
   }
    
   /**
    * Adds one receipt's lines to the products, queues its records and adds its totals to the
    * header. A UdrException is logged and swallowed, so whatever was accumulated before the
    * failure stays pending until acceptChanges or rollback.
    */
   @Override
   public void importReceipt(UdrStruct paragon, 
                             ISqlDbResource sql,
                             boolean releaseConnection) throws EPcmSalesImport{                        
       try{              
    	  // The discount object is shared by the product merge and the record build so both see
    	  // the same per-line shares.
    	  Pcm72Paragon.PcmValueDiscount paragonDiscount = new Pcm72Paragon.PcmValueDiscount(paragon,true);    	  
          productInfo.addProducts(paragon.getFieldTableValue("DocItems"),
                  paragonDiscount,                 
                  sql);
                  
          documents.importReceipt(
        		  paragon, 
        		  paragonDiscount, 
        		  sql);
          
          // Net total with deposits: TotalNetto minus DepositReturned plus DepositSold, for
          // example 100 - 2 + 5 = 103.
          doc.addNetto(
        		  paragon.getFieldBigDecimalValue("TotalNetto").
        		            subtract(paragon.getFieldBigDecimalValue("DepositReturned")).
        		            add(paragon.getFieldBigDecimalValue("DepositSold")));
          doc.addPodatek(paragon.getFieldBigDecimalValue("TotalVat"));
          doc.addRazem(paragon.getFieldBigDecimalValue("TotalToPay"));          
          // The amount paid for bills is taken back out of the total, since importBills records
          // bill payments as separate cash records.
          doc.addRazem(paragon.getFieldBigDecimalValue("TotalBill").negate());                    	                     
       }catch(UdrException e){
          e.printStackTrace();
		  updateLogError("Dodanie produkt\u00f3w do dokumentu importu sprzeda\u017cy", e);		  
       }catch(ESqlDbException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }finally{
		  if(releaseConnection){
			  sql.release();
		  }
       }
   }   
   
   /**
    * Handles a refund like a receipt, but there is no deposit or bill adjustment, and the
    * descriptor is queued for saveRefund instead of being turned into a receipt record.
    */
   @Override
   public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refundDesc, 
		                    ISqlDbResource sql,
		                    boolean releaseConnection) throws EPcmSalesImport {	  
       try{  
    	  UdrStruct paragon = refundDesc.getUdr();
    	  Pcm72Paragon.PcmValueDiscount paragonDiscount = new Pcm72Paragon.PcmValueDiscount(paragon,false);
          productInfo.addProducts(paragon.getFieldTableValue("DocItems"),
                  paragonDiscount,                 
                  sql);
          // Only the descriptor is kept here; its document is written later in saveRefund.
          documents.importRefund(refundDesc);                    	                          
          
          // The refund's totals are added as given; the sign comes from the register's data.
          doc.addNetto(paragon.getFieldBigDecimalValue("TotalNetto"));
          doc.addPodatek(paragon.getFieldBigDecimalValue("TotalVat"));
          doc.addRazem(paragon.getFieldBigDecimalValue("TotalToPay"));          
                     
       }catch(UdrException e){
          e.printStackTrace();
          updateLogError("Dodanie produkt\u00f3w do dokumentu importu sprzeda\u017cy", e);
       }catch(ESqlDbException e){
          throw new EPcmSalesImport(e.getMessage(),e);
       }finally{
		  if(releaseConnection){
			  sql.release();
		  }
       }  
   }  
   
   /**
    * Queues bill payments without touching products or header totals; a UdrException is logged,
    * not thrown.
    */
   @Override
   public void importBill(UdrStruct bill, ISqlDbResource sql,boolean releaseConnection) {
	        	    
       try{
    	   documents.importBills(bill, sql);
       }catch(UdrException e){
    	   e.printStackTrace();
           updateLogError("Dodanie p\u0142atno\u015bci za rachunki do listy dokument\u00f3w importowanych z kasy", e);
       }finally{
    	   if(releaseConnection){
   		      sql.release();
   		   }
       }                     
   }
   
   /**
    * Queues a cancelled-receipt record; errors are logged and not thrown.
    */
   @Override
   public void importDeleteReceipt(UdrStruct paragon, ISqlDbResource sql,boolean releaseConnection) {
   	        	    
       try{
    	   documents.importDeletedReceipt(paragon, sql);
       }catch(UdrException e){
    	   e.printStackTrace();
           updateLogError("Dodanie anulowanego paragonu do listy dokument\u00f3w importowanych z kasy", e);           
       }finally{
    	   if(releaseConnection){
   		      sql.release();
   		   }
       }                     
   }
   
   /**
    * Queues a cash pay-in record; errors are logged and not thrown.
    */
   @Override
   public void importPayIn(UdrStruct bill, ISqlDbResource sql,boolean releaseConnection) {
	  
       try{
    	   documents.importPayIn(bill, sql);
       }catch(UdrException e){
    	   e.printStackTrace();
           updateLogError("Dodanie wp\u0142aty do listy dokument\u00f3w importowanych z kasy", e);
       }finally{
    	   if(releaseConnection){
   		      sql.release();
   		   }
       }                     
   }
   
   /**
    * Queues a cash pay-out record; errors are logged and not thrown.
    */
   @Override
   public void importPayOut(UdrStruct bill, ISqlDbResource sql,boolean releaseConnection) {
	          	    
       try{
    	   documents.importPayOut(bill, sql);
       }catch(UdrException e){
    	   e.printStackTrace();
           updateLogError("Dodanie wyp\u0142aty do dokumentu importu sprzeda\u017cy", e);           
       }finally{
    	   if(releaseConnection){
   		      sql.release();
   		   }
       }                     
   }   
      
   /**
    * Writes everything pending in order: product lines with their stock changes and header totals,
    * then queued records and refunds, then the header. On failure nothing is committed, so the
    * caller can still call rollback.
    */
   @Override
   public void acceptChanges(ISqlDbResource sql, boolean releaseConnection) throws EPcmSalesImport{	
       try{            
           productInfo.acceptChanges(sql);
           documents.acceptChanges(sql);
           doc.update(sql, false, eventJournal);
           // With autoCommit off the caller must call commit or rollback after this method.
           if(autoCommit){
               commit();
           }
       }catch(ESqlDbException e){
    	   throw new EPcmSalesImport(e.getMessage(),e);
       }catch(UdrException e){
    	   throw new EPcmSalesImport(e.getMessage(),e);   
       }finally{
    	  if(releaseConnection){
		     sql.release();
	      }
       }
   }
   
   /**
    * Makes the accepted state the new baseline for products and queues, and snapshots the header.
    */
   @Override
   public void commit(){
       productInfo.commit();
       documents.commit();
       // A fresh clone is taken so that later changes to doc do not alter the snapshot.
       docStart = (Pcm72Dok)doc.clone(); 
   }
   
   /**
    * Drops all pending work and returns the header to its state at the last commit.
    */
   @Override
   public void rollback(){      
       productInfo.rollback();
       documents.rollback();
       // A clone of the snapshot is restored, so the snapshot stays usable for another rollback.
       doc = (Pcm72Dok)docStart.clone();
   }
   
   private String getLastId(){
	   return lastAddedSqlId;
   }
      
   /**
    * Converts a product id string, turning a parse failure into EPcmSalesImport, which ends that
    * receipt's product merge.
    */
   private static int stringToInt(String number) throws EPcmSalesImport{
      try{
         return Integer.parseInt(number);
      }catch(NumberFormatException e){
         throw new EPcmSalesImport(e.getMessage(),e);
      }
   }
   
};
