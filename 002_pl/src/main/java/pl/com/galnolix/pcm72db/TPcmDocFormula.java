/*
 * Builds an in-memory transformation document from a UDR structure and computes its net, VAT and
 * gross totals. The constructor reads one incoming product ("TowarPrzych") into
 * TPcmDocFormulaItemInput and each row of "pozycje" into TPcmDocFormulaItemOutput. It then calls
 * correctProductFormula, which gives the product a negated corrected price derived from the
 * components' stock values, and reads the optional comment, linked recipes and linked receipt. The
 * aggregate methods add the product's amount to every component's amount, obliczRobicieDok groups
 * them by VAT rate, and the kwota methods count only positive-quantity items. The static VAT
 * helpers back all per-item tax figures.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obs³uguj¹ca receptury przekazywane z 72MM jako dokumenty transformacji
 */
public class TPcmDocFormula {
	
	/**
	 * The single incoming product of the document; the Det methods use CenaDet, the Mag methods
	 * use cenamag, and netto/podatek use priceCorrect, which only the outer constructor fills
	 * through correctProductFormula.
	 */
	public class TPcmDocFormulaItemInput{
		
		private INumber priceDet = TNumbersFactory.ZERO;
		private INumber calculatedNettoFromPos = TNumbersFactory.ZERO;
		private INumber priceMag = TNumbersFactory.ZERO;
		private INumber vatRate = TNumbersFactory.ZERO;
		private INumber quantity = TNumbersFactory.ZERO;
		private int towid;
		private int receiptitemid;
		/**
		 * Stays -1 when ExternalId is null or an empty string.
		 */
		private int orgKolejnosc = -1;
		private int typeProduct;
		private INumber priceCorrect = TNumbersFactory.ZERO;	//Cena z poprawk¹
		private int metoda = 0;							//Metoda kalkulacji
		private INumber cenaPrzedRab = TNumbersFactory.ZERO;
		private INumber cenaPoRab = TNumbersFactory.ZERO;
		private INumber wartosc = TNumbersFactory.ZERO;
		private String barcode = "";
		private boolean czyRozliczonaPartiaNaBazieMM = false;
		
		private INumber purchasePriceFromLot= null;	//Cena zakupu z partii, jesli takie dzialanie mialo miejsce w procesie sprzedazy
		
		
		TPcmDocFormulaItemInput(UdrStruct s) throws UdrException {
			priceDet = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDet"));

			calculatedNettoFromPos = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CalculatedNettoFromPos"));
			
			// cenamag is optional and defaults to zero; it must be set before the lot loop below,
			// because lots without a purchase price fall back to it.
			if (s.hasField("cenamag"))
				priceMag = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("cenamag"));
			else
				priceMag = TNumbersFactory.ZERO;
			quantity = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("quantity"));
			vatRate = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("Stawka"));
			typeProduct = s.getFieldIntegerValue("TypTowaru");
			towid = s.getFieldIntegerValue("towid");
			receiptitemid = s.getFieldIntegerValue("receiptitemid");
			// A non-numeric ExternalId makes Integer.parseInt throw an unchecked
			// NumberFormatException, which escapes the constructor.
			if (s.getFieldObjectValue("ExternalId") != null){
				String value = s.getFieldStringValue("ExternalId");
				if (value.length()>0)
					orgKolejnosc = Integer.parseInt(value);
			}

			// Either flag marks the item as settled; islotclear is consulted only when
			// islotstoreclear is false, and both lead to the same value.
			if (s.getFieldBooleanValue("islotstoreclear"))
				czyRozliczonaPartiaNaBazieMM = true;
			else if (s.getFieldBooleanValue("islotclear"))
				czyRozliczonaPartiaNaBazieMM = true;
			
			// Weighted average purchase price over the lots, e.g. lots 2 at 3.335 and 1 at 4.00
			// give values 6.67 and 4.00, so 10.67 / 3 = 3.5567 at four decimals.
			if (s.hasField("LotClearFromMM"))
				if (s.getFieldTableValue("LotClearFromMM") != null){
				
					UdrTable lotTable = s.getFieldTableValue("LotClearFromMM");
					INumber qsum = TNumbersFactory.ZERO;
					INumber vsum = TNumbersFactory.ZERO;
					for (int i = 0; i < lotTable.getCount(); i++){
						UdrStruct lotStr = (UdrStruct)lotTable.getValue(i);
						
						INumber pprice = null;
						if (lotStr.getFieldBigDecimalValue("purchaseprice") == null)
							pprice = priceMag;
						else
							pprice = TNumbersFactory.createNumber(lotStr.getFieldBigDecimalValue("purchaseprice"));						
						// Signs are dropped from price and quantity, so lots with negative
						// quantities still add positive value and quantity to the average.
						if (pprice.isNegative())
							pprice = pprice.negate();
						
						INumber pquantity = TNumbersFactory.createNumber(lotStr.getFieldBigDecimalValue("quantity"));
						if (pquantity.isNegative())
							pquantity = pquantity.negate();
						
						// Each lot value is rounded to cents before summing, so the average is
						// taken over rounded lot values rather than exact products.
						vsum = vsum.add(pquantity.multiply(pprice).round(2));
						qsum = qsum.add(pquantity);
					}
					// With a zero total quantity, including an empty lot table,
					// purchasePriceFromLot stays null, so getPurchasePriceFromLot callers must
					// handle null.
					if (qsum != null && !qsum.isZero())
								purchasePriceFromLot = vsum.divideStd(qsum, 4);
				}

			// Barcode is optional and remains an empty string when the field is absent.
			if (s.hasField("Barcode"))
				barcode = s.getFieldStringValue("Barcode");
		}

		public INumber getPurchasePriceFromLot() {
			return purchasePriceFromLot;
		}

		public INumber getQuantity() {
			return this.quantity;
		}

		public INumber getPriceDet() {
			return this.priceDet;
		}

		public INumber getCalculatedNettoFromPos() {
			return this.calculatedNettoFromPos;
		}
		
		public INumber getCalculatedBruttoFromPos() {
			// calculatedNettoFromPos is grossed up as a whole-line amount, without multiplying by
			// quantity as bruttoDet does with the unit price.
			return TPcmDocFormula.computeBruttoFromNetto(this.vatRate, this.calculatedNettoFromPos);
		}

		public INumber getPriceMag() {
			return this.priceMag;
		}
		
		public INumber getVatRate() {
			return this.vatRate;
		}

		public int getTowid() {
			return this.towid;
		}
		
		public int getOrgReceiptItemId() {
			return this.receiptitemid;
		}

		public int getOrgKolejnosc() {
			return this.orgKolejnosc;
		}
		public int getProductType() {
			return this.typeProduct;
		}
		
		public INumber nettoDet() {
			// Unit price times quantity rounded to cents, e.g. 2.49 × 3 = 7.47.
			return this.priceDet.multiply(this.quantity).round(2);
		}
		
		public INumber podatekDet() {
			// VAT is computed on the unit price, multiplied by quantity and rounded once, so it
			// can differ by a cent from VAT computed on the rounded nettoDet.
			return TPcmDocFormula.computeVatFromNetto(vatRate, priceDet).multiply(this.quantity).round(2);
		}

		public INumber podatekCalculatedBruttoFromPos() {
			// Like getCalculatedBruttoFromPos, this treats calculatedNettoFromPos as a line total
			// and applies no quantity.
			return TPcmDocFormula.computeVatFromNetto(vatRate, this.calculatedNettoFromPos).round(2);
		}
			
		public INumber nettoMag() {
			return this.priceMag.multiply(this.quantity).round(2);
		}

		public INumber podatekMag() {
			// Unlike podatekDet, the tax here is the rounded gross of the rounded line net minus
			// that net, i.e. VAT taken from the line total.
			return TPcmDocFormula.computeBruttoFromNetto(vatRate, this.nettoMag()).round(2).subtract(this.nettoMag());
		}

		public INumber netto() {
			// priceCorrect is the negated average component stock price set by
			// correctProductFormula, e.g. -8.500 × 3 = -25.50; it stays zero when the product
			// quantity is zero.
			return this.priceCorrect.multiply(this.quantity).round(2);
		}

		public INumber podatek() {
			return TPcmDocFormula.computeVatFromNetto(vatRate, priceCorrect).multiply(this.quantity).round(2);
		}

		public INumber bruttoDet() {
			return TPcmDocFormula.computeBruttoFromNetto(vatRate, priceDet).multiply(this.quantity).round(2);
		}
		
		public boolean quantityIsPositive() {
			return this.quantity.isPositive(); 
		}

		public INumber price() {
			return this.priceCorrect;
		}
		
		void setPriceCorrect(INumber priceCorrect) {
			// Package-private; the only caller shown is correctProductFormula, and the value is
			// rebuilt through createNumber.
			this.priceCorrect = TNumbersFactory.createNumber(priceCorrect);
		}

		public void setMetoda(int v){
			this.metoda = v;
		}

		public int getMetoda(){
			return this.metoda;
		}
		
		public void setCenaPrzedRab(INumber v){
			this.cenaPrzedRab = v;
		}

		public INumber getCenaPrzedRab(){
			return this.cenaPrzedRab;
		}

		public void setCenaPoRab(INumber v){
			this.cenaPoRab = v;
		}

		public INumber getCenaPoRab(){
			return this.cenaPoRab;
		}

		public void setWartosc(INumber v){
			this.wartosc = v;
		}

		public INumber getWartosc(){
			return this.wartosc;
		}

		/**
		 * @return the czyRozliczonaPartiaNaBazieMM
		 */
		public boolean czyRozliczonaPartiaNaBazieMM() {
			return czyRozliczonaPartiaNaBazieMM;
		}
		
		public String getBarcode(){
			return this.barcode;
		}
	}
	
	/**
	 * One component row of "pozycje"; unlike the input item, netto and podatek are based on the
	 * stock price cenamag, and it also reads CenaEw.
	 */
	public class TPcmDocFormulaItemOutput{
		
		private INumber priceDet = TNumbersFactory.ZERO;
		private INumber priceMag = TNumbersFactory.ZERO;
		private INumber priceEw = TNumbersFactory.ZERO;
		private INumber vatRate = TNumbersFactory.ZERO;
		private INumber quantity = TNumbersFactory.ZERO;
		private int towid;
		private int receiptitemid;
		private int typeProduct;
		private String barcode = "";
		
		private INumber purchasePriceFromLot= null;	//Cena zakupu z partii, jesli takie dzialanie mialo miejsce w procesie sprzedazy
		
		TPcmDocFormulaItemOutput(UdrStruct s) throws UdrException {
			priceDet = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDet"));
			if (s.hasField("cenamag"))
				priceMag = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("cenamag"));
			else
				priceMag = TNumbersFactory.ZERO;
			priceEw = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaEw"));
			quantity = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("quantity"));
			vatRate = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("Stawka"));
			typeProduct = s.getFieldIntegerValue("TypTowaru");
			towid = s.getFieldIntegerValue("towid");
			receiptitemid = s.getFieldIntegerValue("receiptitemid");
			
			// Same lot averaging as in the input item: absolute values, cent rounding per lot,
			// four-decimal average, and null when the total quantity is zero.
			if (s.hasField("LotClearFromMM"))
				if (s.getFieldTableValue("LotClearFromMM") != null){
				
					UdrTable lotTable = s.getFieldTableValue("LotClearFromMM");
					INumber qsum = TNumbersFactory.ZERO;
					INumber vsum = TNumbersFactory.ZERO;
					for (int i = 0; i < lotTable.getCount(); i++){
						UdrStruct lotStr = (UdrStruct)lotTable.getValue(i);
						
						INumber pprice = null;
						if (lotStr.getFieldBigDecimalValue("purchaseprice") == null)
							pprice = priceMag;
						else
							pprice = TNumbersFactory.createNumber(lotStr.getFieldBigDecimalValue("purchaseprice"));						
						if (pprice.isNegative())
							pprice = pprice.negate();
						
						INumber pquantity = TNumbersFactory.createNumber(lotStr.getFieldBigDecimalValue("quantity"));
						if (pquantity.isNegative())
							pquantity = pquantity.negate();
						
						vsum = vsum.add(pquantity.multiply(pprice).round(2));
						qsum = qsum.add(pquantity);
					}
					if (qsum != null && !qsum.isZero())
								purchasePriceFromLot = vsum.divideStd(qsum, 4);
				}

			if (s.hasField("Barcode"))
				barcode = s.getFieldStringValue("Barcode");
		}

		public INumber getPurchasePriceFromLot() {
			return purchasePriceFromLot;
		}

		public INumber getQuantity() {
			return this.quantity;
		}
		
		public INumber getPriceDet() {
			return this.priceDet;
		}
		
		public INumber getPriceMag() {
			return this.priceMag;
		}
		
		public INumber getVatRate() {
			return this.vatRate;
		}
		public int getTowid() {
			return this.towid;
		}
		public int getOrgReceiptItemId() {
			return this.receiptitemid;
		}
		
		public int getProductType() {
			return this.typeProduct;
		}
		
		public INumber nettoDet() {
			return this.priceDet.multiply(this.quantity).round(2);
		}

		public INumber podatekDet() {
			return TPcmDocFormula.computeVatFromNetto(vatRate, priceDet).multiply(this.quantity).round(2);
		}
		
		public INumber nettoMag(){
			return this.priceMag.multiply(this.quantity).round(2);
		}

		
		public INumber podatekMag() {
			return TPcmDocFormula.computeBruttoFromNetto(vatRate, this.nettoMag()).round(2).subtract(this.nettoMag());			
		}


		public INumber netto() {
			// Same formula as nettoMag, but podatek below is computed per unit, so podatek and
			// podatekMag may differ in rounding.
			return this.priceMag.multiply(this.quantity).round(2);
		}

		public INumber podatek() {
			return TPcmDocFormula.computeVatFromNetto(vatRate, priceMag).multiply(this.quantity).round(2);
		}

		public INumber bruttoDet() {
			return TPcmDocFormula.computeBruttoFromNetto(vatRate, priceDet).multiply(this.quantity).round(2);
		}
		
		public boolean isQuantityPositive() {
			return this.quantity.isPositive(); 
		}
		
		public String getBarcode(){
			return this.barcode;
		}
		
		
	}
	
	/**
	 * One VAT-rate row of the document breakdown; obliczRobicieDok mutates its fields in place
	 * while merging items and recomputing tax.
	 */
	private class TLocRozbicieDok{

		Integer stawka = null;
		INumber netto = TNumbersFactory.ZERO;
		INumber podatek = TNumbersFactory.ZERO;
		INumber nettoDet = TNumbersFactory.ZERO;
		INumber podatekDet = TNumbersFactory.ZERO;
		
		public TLocRozbicieDok(Integer stawka, INumber net, INumber vat, INumber nd, INumber pod){
			this.stawka = stawka;
			netto = net;
			podatek = vat;
			nettoDet = nd;
			podatekDet = pod;
		}
		
		/**
		 * Packs the row into a UDR struct with the field names Stawka, Netto, Podatek, NettoDet
		 * and PodatekDet.
		 */
		UdrStruct asUdr(){
			
			TBasicUdrStruct s = new TBasicUdrStruct();
			
			s.addIntegerValue("Stawka", stawka);
			s.addBigDecimalValue("Netto", netto.asBigDecimal());
			s.addBigDecimalValue("Podatek", podatek.asBigDecimal());
			s.addBigDecimalValue("NettoDet", nettoDet.asBigDecimal());
			s.addBigDecimalValue("PodatekDet", podatekDet.asBigDecimal());
			
			return s;
		}
		
	}
	
	/**
	 * Both are filled once by the constructor; the class has no method that adds or removes items
	 * afterwards.
	 */
	private TPcmDocFormulaItemInput productFormula;
	private ArrayList<TPcmDocFormulaItemOutput> list;

	/**
	 * One entry per row of subingredientinfotable; stays an empty list when that field is absent.
	 */
	private ArrayList<TPcmDocPowiazanieDokumentu> powiazaneReceptury = new ArrayList<TPcmDocPowiazanieDokumentu>();
	/**
	 * Remains null unless the first connecteddocument row carries a non-empty external id.
	 */
	private TPcmDocPowiazanieDokumentu powiazanyParagon = null;

	
	private Integer dokid = null;	//Id dokumentu powsta³ego po realizacji dokumentu u nas
	private IDateTime date = TDateTimeFactory.createDateTime();
	/**
	 * Set to 1 whenever connecteddocument has at least one row, even when that row's empty id
	 * leaves powiazanyParagon null.
	 */
	private int opcja1 = 0;	//Czy dokument ma paragony (powiazane) czy nie
	private boolean cenySpBrutto = true;	//Czy ceny sprzeda¿y brutto, czy netto
	private String comment = null;

	public int poziomCenToInt(){
		return 6;
	}
	
	/**
	 * The order matters: the output list must be complete before correctProductFormula runs,
	 * because the correction sums the components.
	 */
	public TPcmDocFormula(UdrStruct source) throws UdrException {
		
		productFormula = new TPcmDocFormulaItemInput(source.getFieldStructValue("TowarPrzych"));
		// Any non-zero CenySpBrutto value means gross prices.
		cenySpBrutto = (source.getFieldIntegerValue("CenySpBrutto").intValue() != 0); 

		list = new ArrayList<TPcmDocFormula.TPcmDocFormulaItemOutput>();
		UdrTable t = source.getFieldTableValue("pozycje");
		for (int i = 0; i < t.getCount(); i++){
			UdrStruct s = (UdrStruct)t.getValue(i);
			TPcmDocFormulaItemOutput item = new TPcmDocFormulaItemOutput(s);		
			list.add(item);
		}		
		
		this.correctProductFormula();
		
		if (source.hasField("MMFormulaComment"))
			comment = source.getFieldStringValue("MMFormulaComment");
		
		if (source.hasField("subingredientinfotable"))
		{
			UdrTable i = source.getFieldTableValue("subingredientinfotable");
			for (int k = 0; k < i.getCount(); k++){
				UdrStruct str = (UdrStruct)i.getValue(k);
				String sourceKey = str.getFieldStringValue("releatedexternalid");
				int typSourceKey = str.getFieldIntegerValue("relatedtype").intValue();
				String do_fisk_id = str.getFieldStringValue("releateddocnumber");
				
				powiazaneReceptury.add(new TPcmDocPowiazanieDokumentu(sourceKey, do_fisk_id, typSourceKey));
			}
		}

		if (source.hasField("connecteddocument"))
		{
			UdrTable i = source.getFieldTableValue("connecteddocument");
			// Only the first row is read; further rows are ignored.
			if (i.getCount() > 0)
			{
			
				UdrStruct str = (UdrStruct)i.getValue(0);
				String sourceKey = str.getFieldStringValue("releatedexternalid");
				int typSourceKey = str.getFieldIntegerValue("relatedtype").intValue();
				String do_fisk_id = str.getFieldStringValue("releateddocnumber");
				
				// An empty id yields no linked receipt; comparing case-insensitively with an empty
				// string is the same as an emptiness check.
				if (!sourceKey.equalsIgnoreCase(""))
					powiazanyParagon = new TPcmDocPowiazanieDokumentu(sourceKey, do_fisk_id, typSourceKey);
			}
		}
		
		// Decided independently of the check above, purely from the row count.
		if (source.hasField("connecteddocument") && source.getFieldTableValue("connecteddocument") != null)
			if (source.getFieldTableValue("connecteddocument").getCount() > 0)
				opcja1 = 1;
	}

    //Korekcja ceny wejsciowej produktu na podstawie cen magazynowych skladnikow
	private void correctProductFormula(){
		
		// A zero product quantity skips the division, leaving priceCorrect at zero.
		if (productFormula.getQuantity().isZero())
			return;

		INumber sumNetto = TNumbersFactory.ZERO;
	
		for (int i = 0; i < list.size(); i++){
			// Unrounded stock value of every component, e.g. 2 × 10.00 + 1 × 5.50 = 25.50.
			sumNetto = sumNetto.add(list.get(i).getPriceMag().multiply(list.get(i).getQuantity()));
		}
		
		// Continuing the example with a product quantity of 3: 25.50 / 3 = 8.500 at three
		// decimals.
		INumber newPrice = sumNetto.divideStd(productFormula.getQuantity(), 3);
		
		newPrice.round(2);

		// Negated so that, with positive quantities, the product's netto offsets the components'
		// netto: -8.500 × 3 = -25.50 against +25.50, giving a document netto of 0.00; with 10 / 3
		// = 3.333 the product gives -10.00 after rounding.
		INumber value = newPrice.negate();		

		productFormula.setPriceCorrect(value);
	}
	
	public int getItemCount() {
		return this.list.size();
	}

	public TPcmDocFormulaItemOutput getItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..getItemCount()-1, as
		// ArrayList.get does.
		return this.list.get(index);
	}

	public TPcmDocFormulaItemInput getProductFormula() {
		return this.productFormula;
	}
	
	/**
	 * Each item amount is already rounded to cents; the sum is rounded again, and the same pattern
	 * repeats in the totals below.
	 */
	public INumber nettoDet() {

		INumber sum = TNumbersFactory.ZERO;
		
		sum = sum.add(this.productFormula.nettoDet());
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).nettoDet());
		
		return sum.round(2);
	}

	public INumber podatekDet() {

		INumber sum = TNumbersFactory.ZERO;
		
		sum = sum.add(this.productFormula.podatekDet());
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).podatekDet());
		
		return sum.round(2);
	}
	
	public INumber nettoMag() {

		INumber sum = TNumbersFactory.ZERO;
		
		sum = sum.add(this.productFormula.nettoMag());
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).nettoMag());
		
		return sum.round(2);
	}
	
	public INumber podatekMag() {
	
		INumber sum = TNumbersFactory.ZERO;
		
		sum = sum.add(this.productFormula.podatekMag());
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).podatekMag());
		
		return sum.round(2);
	}
	
	/**
	 * With the corrected product price this total tends towards zero, as in the
	 * correctProductFormula example.
	 */
	public INumber netto() {

		INumber sum = TNumbersFactory.ZERO;
		
		sum = sum.add(this.productFormula.netto());
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).netto());
		
		return sum.round(2);
	}

	public INumber podatek() {

		INumber P = TNumbersFactory.ZERO;
		
		INumber sum = P; 
		
		
		// The sum starts from the product's own VAT, then adds each component's per-unit-based
		// VAT.
		sum = this.productFormula.podatek();
		
		for (int i = 0; i < this.list.size(); i++)
			sum = sum.add(this.list.get(i).podatek());
		
		return sum.round(2);
	}

	/**
	 * Builds the VAT breakdown table: items are grouped by integer rate, net values are summed per
	 * group, and tax is then recomputed from each group's net.
	 */
	public TBaseUdrTable obliczRobicieDok() throws UdrException {
		
		Integer keyVat = this.productFormula.getVatRate().asInteger();
		HashMap<Integer,TLocRozbicieDok> map = new HashMap<Integer, TPcmDocFormula.TLocRozbicieDok>();
		// Rate -100 is folded into -1 so that both land in the same row.
		if (keyVat.intValue() == -100 )
			keyVat = new Integer(-1);
		// The product is inserted first, so its rate row always exists even when the component
		// list is empty.
		map.put(keyVat, new TLocRozbicieDok(keyVat, productFormula.netto(), productFormula.podatek(), productFormula.nettoDet(), productFormula.podatekDet()));
				
		for (int i = 0; i < this.list.size(); i++){
			keyVat = this.list.get(i).getVatRate().asInteger();

			if (keyVat.intValue() == -100 )
				keyVat = new Integer(-1);
						
			INumber inetto = this.list.get(i).netto();
			INumber ipodatek = this.list.get(i).podatek();
			INumber inettoDet = this.list.get(i).nettoDet();
			INumber ipodatekDet = this.list.get(i).podatekDet();
			
			// Components whose rate matches an existing key are added into that row; otherwise
			// they start a new row.
			if (map.containsKey(keyVat)){

				TLocRozbicieDok rozb = map.get(keyVat);
				rozb.netto = rozb.netto.add(inetto); 
				rozb.podatek = rozb.podatek.add(ipodatek);
				rozb.nettoDet = rozb.nettoDet.add(inettoDet);
				rozb.podatekDet = rozb.podatekDet.add(ipodatekDet);
			}else{
				map.put(keyVat, new TLocRozbicieDok(keyVat, inetto, ipodatek, inettoDet, ipodatekDet));
			}
		}

		ArrayList<TLocRozbicieDok> array = new ArrayList<TLocRozbicieDok>();

		for(TLocRozbicieDok v : map.values()){
			
			// Per-item VAT sums are discarded: for rates other than 0 and -1, tax is recomputed
			// from the group net, so rounding happens once per rate; rows for 0 and -1 get zero
			// tax.
			if (v.stawka.intValue() != 0 && v.stawka.intValue() != -1){
				INumber net = v.netto;
				INumber netDet = v.nettoDet;
			
				// The rate is rebuilt from the integer key, so any fraction of the item's original
				// rate is not used here.
				INumber tax = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber(v.stawka.intValue()), net).round(2);
				INumber taxDet = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber(v.stawka.intValue()), netDet).round(2);
				
				v.podatek = tax;
				v.podatekDet = taxDet;
			}else{
				v.podatek = TNumbersFactory.ZERO;
				v.podatekDet = TNumbersFactory.ZERO;
			}
			array.add(v);
		}
		
		// Rows are ordered by ascending rate, so -1 comes first, then 0, then positive rates.
		Collections.sort(array, new Comparator<TLocRozbicieDok>() {
			@Override
			public int compare(TLocRozbicieDok o1, TLocRozbicieDok o2) {
				return o1.stawka.compareTo(o2.stawka);
			}
        });
		
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		for (TLocRozbicieDok rozb : array){
			table.addElement(rozb.asUdr());
		}
		
		return table;
	}
	
	/**
	 * Net value of positive-quantity items only; the product counts only when its own quantity is
	 * positive, and its netto uses the negated corrected price.
	 */
	public INumber kwota1(){
		INumber sum = TNumbersFactory.ZERO;
		if (productFormula.quantityIsPositive())
			sum = sum.add(productFormula.netto());
		sum.round(2);
		for (int i = 0; i < this.list.size(); i++){
			if (this.list.get(i).isQuantityPositive()){
				sum = sum.add(this.list.get(i).netto());
				sum.round(2);
			}
		}
		return sum.round(2);
	}
	
	/**
	 * VAT counterpart of kwota1, over the same positive-quantity items and using the same per-unit
	 * VAT.
	 */
	public INumber kwota2(){
		
		INumber sum = TNumbersFactory.ZERO;
		if (productFormula.quantityIsPositive())
			sum = sum.add(productFormula.podatek());
		for (int i = 0; i < this.list.size(); i++)
			if (this.list.get(i).isQuantityPositive())
				sum = sum.add(this.list.get(i).podatek());		
		return sum.round(2);
	}

	/**
	 * Retail gross of positive-quantity items minus kwota4, i.e. retail net obtained as gross
	 * minus VAT; the product contributes its whole-line calculatedNettoFromPos grossed up.
	 */
	public INumber kwota3(){
		
		INumber sum = TNumbersFactory.ZERO;
		if (productFormula.quantityIsPositive())
			sum = sum.add(productFormula.getCalculatedBruttoFromPos());
		for (int i = 0; i < this.list.size(); i++)
			if (this.list.get(i).isQuantityPositive())
				sum = sum.add(this.list.get(i).bruttoDet());		
		return sum.subtract(this.kwota4()).round(2);
	}

	/**
	 * Retail VAT of positive-quantity items; the product uses calculatedNettoFromPos as a line
	 * total, the components use per-unit VAT times quantity.
	 */
	public INumber kwota4(){
		
		INumber sum = TNumbersFactory.ZERO;
		if (productFormula.quantityIsPositive())
			sum = sum.add(productFormula.podatekCalculatedBruttoFromPos());
		for (int i = 0; i < this.list.size(); i++)
			if (this.list.get(i).isQuantityPositive())
				sum = sum.add(this.list.get(i).podatekDet());		
		return sum.round(2);
	}


	/**
	 * The rate arrives in percent; a zero or negative rate returns netto unchanged, and an
	 * arithmetic or rate-parameter error is printed and yields zero, which callers cannot tell
	 * apart from a true zero.
	 */
	public static INumber computeBruttoFromNetto(INumber rateValue, INumber netto) {
	
		if (rateValue.isNegative() || rateValue.isZero())
			return netto;
		
		IVatRate rate = null;
		rate = TRetailVatRateFactory.createVatRate();
		
		try{
			// The percent is turned into a fraction at two decimals, e.g. 23 becomes 0.23, so
			// fractions of a percent beyond the hundredths place are lost.
			rate.setNumericValue(rateValue.divideStd(TNumbersFactory.HUNDRED, 2));
			return rate.computeBruttoFrom(netto);
		}catch(ArithmeticException e){
			e.printStackTrace();
		}catch(VatRateInvalidParameterException e2){
			e2.printStackTrace();
		}
		
		return TNumbersFactory.ZERO;
	}

	/**
	 * A zero or negative rate returns the input itself, not zero. Otherwise VAT is taken from the
	 * gross input.
	 */
	public static INumber computeVatFromBrutto(INumber rateValue, INumber brutto) {
		
		if (rateValue.isNegative() || rateValue.isZero())
			return brutto;
		
		// Like the other helpers, an arithmetic or rate-parameter error is printed and the method
		// returns zero.
		IVatRate rate = null;
		rate = TRetailVatRateFactory.createVatRate();
		
		try{
			rate.setNumericValue(rateValue.divideStd(TNumbersFactory.HUNDRED, 2));
			return rate.computeVatFromBrutto(brutto);
		}catch(ArithmeticException e){
			e.printStackTrace();
		}catch(VatRateInvalidParameterException e2){
			e2.printStackTrace();
		}
		
		return TNumbersFactory.ZERO;
	}

	/**
	 * Unlike computeBruttoFromNetto, a zero or negative rate returns zero here, because there is
	 * no tax; errors also return zero.
	 */
	public static INumber computeVatFromNetto(INumber rateValue, INumber netto) {
	
		if (rateValue.isNegative() || rateValue.isZero())
			return TNumbersFactory.ZERO;
		
		IVatRate rate = null;
		rate = TRetailVatRateFactory.createVatRate();
		
		try{
			rate.setNumericValue(rateValue.divideStd(TNumbersFactory.HUNDRED, 2));
			return rate.computeVatFromNetto(netto);
		}catch(ArithmeticException e){
			e.printStackTrace();
		}catch(VatRateInvalidParameterException e2){
			e2.printStackTrace();
		}
		return TNumbersFactory.ZERO;
	}

	/**
	 * Null until setDokid is called.
	 */
	public Integer getDokid() {
		return dokid;
	}

	public void setDokid(Integer dokid) {
		this.dokid = dokid;
	}

	public IDateTime getDate() {
		return date;
	}

	public void setDate(IDateTime date) {
		this.date = date;
	}

	public Integer getOpcja1() {
		return opcja1;
	}

	public boolean isCenySpBrutto() {
		return cenySpBrutto;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this document.
	 */
	public ArrayList<TPcmDocPowiazanieDokumentu> getPowiazaneReceptury() {
		return powiazaneReceptury;
	}

	public TPcmDocPowiazanieDokumentu getPowiazanyParagon() {
		return powiazanyParagon;
	}
}
