package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**Dokument zapewnia dostęp do informacji dotyczących
 * sformułowania typu receptura: pozycji wejściowej i pozycji wyjściowych
 */
public class TPcmDocFormula {
	
	/**Pojedyncza pozycja wyjściowa sformułowania*/
	public class TPcmDocFormulaItemOutput{
		/**
		 * Every numeric field starts at zero, so a column that is missing or skipped in the
		 * constructor leaves the value at zero rather than null.
		 */
		private INumber zero = TNumbersFactory.ZERO;
		
		private INumber priceDet=zero;
		private INumber priceMag=zero;
		private INumber priceEw=zero;
		private INumber vatRate=zero;
		private INumber stockQuantity=zero;
		private INumber quantity=zero;
		private int towid;
		private int receiptitemid;
		/**
		 * Stays -1 when ExternalId is null or empty; otherwise it holds ExternalId parsed as an
		 * integer.
		 */
		private int orgKolejnosc=-1;
		private int typeProduct;
		
		/**
		 * CenaDet, CenaEw, quantity, Stawka, TypTowaru, towid and receiptitemid must be present.
		 * Only cenamag and stanmag are optional, and they fall back to zero.
		 */
		TPcmDocFormulaItemOutput(UdrStruct struct) throws UdrException{
			priceDet = TNumbersFactory.createNumber( struct.getFieldBigDecimalValue("CenaDet"));
			if(struct.hasField("cenamag"))
				priceMag = TNumbersFactory.createNumber( struct.getFieldBigDecimalValue("cenamag"));
			else
				priceMag = zero;
			priceEw = TNumbersFactory.createNumber( struct.getFieldBigDecimalValue("CenaEw"));
			if(struct.hasField("stanmag"))
				stockQuantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("stanmag"));
			else
				stockQuantity = zero;
			quantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("quantity"));
			vatRate = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Stawka"));
			typeProduct = struct.getFieldIntegerValue("TypTowaru");
			towid = struct.getFieldIntegerValue("towid");
			receiptitemid = struct.getFieldIntegerValue("receiptitemid");
			// The object is checked for null before it is read as a string, and the length check
			// keeps an empty string at -1. Any non-numeric text makes Integer.parseInt throw
			// NumberFormatException out of the constructor.
			if(struct.getFieldObjectValue("ExternalId")!=null){
				String s=struct.getFieldStringValue("ExternalId");
				if(s.length()>0)
					orgKolejnosc = Integer.parseInt(s);
			}
		}
		/**Ilość przypisana do pozycji
		 */
		public INumber getQuantity(){return quantity;}
		/**Zmienia znak ilości przypisanej do pozycji
		 */
		void negateQuantity(){quantity=quantity.negate();}
		/**Cena detaliczna pozycji
		 */
		public INumber getPriceDet() {return priceDet;}
		


		public INumber stockQuantity(){return stockQuantity;}
		public INumber getPriceMag(){return priceMag;}
		public INumber getVatRate(){return vatRate;}
		public int getTowid(){return towid;}
		public int getOrgReceiptItemId(){return receiptitemid;}
		public int getOrgKolejnosc(){return orgKolejnosc;}
		public int getProductType(){return typeProduct;}
		
		/**
		 * Each line is rounded to 2 decimals on its own, so totals are sums of rounded lines. For
		 * example, price 1.235 times quantity 2 gives 2.47.
		 */
		public INumber nettoDet(){return priceDet.multiply(quantity ).round(2);}
		public INumber podatekDet(){
			// Tax is computed on the unit price, multiplied by the quantity and only then rounded,
			// so it can differ from the tax on the rounded line netto.
			return computeVatFromNetto( vatRate, priceDet ).multiply(quantity).round(2);
		}
		public INumber nettoMag(){return priceMag.multiply(quantity ).round(2);}
		public INumber podatekMag(){
			// Unlike podatekDet, this taxes the already rounded line netto: the gross is rounded
			// first and the netto is then subtracted.
			return computeBruttoFromNetto( vatRate, nettoMag() ).round(2).subtract(nettoMag());
		}
		/**
		 * The price level of the whole formula picks the price: the warehouse price when
		 * priveLevelMag is true, otherwise CenaEw.
		 */
		public INumber netto(){			
			if(priveLevelMag())
				return priceMag.multiply(quantity ).round(2);
			return priceEw.multiply(quantity ).round(2);
		}
		
		public INumber podatek(){
			if(priveLevelMag())
				return computeVatFromNetto(vatRate, priceMag).multiply(quantity).round(2);
			return computeVatFromNetto(vatRate, priceEw).multiply(quantity).round(2);
		}
		public INumber bruttoDet(){return computeBruttoFromNetto(vatRate, priceDet).multiply(quantity ).round(2);}
		/**
		 * True only for a strictly positive quantity. Zero and negative lines are left out of
		 * kwota1 to kwota4.
		 */
		public boolean compareZero(){
			if(quantity.compareTo(zero)>0)
				return true;
			else	return false;
		}
		/**
		 * The outer class sums this price times quantity to derive the input item's corrected
		 * price, so it must match the price used by netto.
		 */
		public INumber price(){
			if(priveLevelMag())
				return priceMag;
			return priceEw;
		}
	}
	/** Pojedyncza pozycja wejściowa sformułowania. W porównaniu z pozycjami wyjściowymi
	 *  posiada dodatkowo cenę "skorygowaną" (priceCorrect), wyliczaną
	 *  na podstawie wartości pozycji wyjściowych.
	 */
	public class TPcmDocFormulaItemInput{

		/**
		 * Numeric fields default to zero, so the optional columns and priceCorrect read as zero
		 * until they are set.
		 */
		private INumber zero = TNumbersFactory.ZERO;
		
		private INumber priceDet=zero;
		private INumber calculatedNettoFromPos=zero;
		private INumber priceMag=zero;
		private INumber vatRate=zero;
		private INumber stockQuantity=zero;
		private INumber quantity=zero;
		private int towid;
		private int receiptitemid;
		private int orgKolejnosc=-1;
		private int typeProduct;
		private INumber priceCorrect=zero;
		private int metoda =0;
		private INumber  cenaPrzedRab = zero;
		private INumber	cenaPoRab = zero;
		private INumber wartosc = zero;
		
		TPcmDocFormulaItemInput(UdrStruct struct) throws UdrException{
			priceDet =TNumbersFactory.createNumber( struct.getFieldBigDecimalValue("CenaDet"));
			// Unlike the output items, the input record must also carry CalculatedNettoFromPos.
			calculatedNettoFromPos  =TNumbersFactory.createNumber( struct.getFieldBigDecimalValue("CalculatedNettoFromPos" ));
			if(struct.hasField("cenamag"))
				priceMag = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("cenamag"));
			else
				priceMag = zero;
			if(struct.hasField("stanmag"))
				stockQuantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("stanmag"));
			else
				stockQuantity = zero;
			quantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("quantity"));
			vatRate = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Stawka"));
			typeProduct = struct.getFieldIntegerValue("TypTowaru");
			towid = struct.getFieldIntegerValue("towid");
			receiptitemid = struct.getFieldIntegerValue("receiptitemid");
			if(struct.getFieldObjectValue("ExternalId")!=null){
				String s=struct.getFieldStringValue("ExternalId");
				// A non-numeric ExternalId throws NumberFormatException; a null or empty one keeps
				// -1.
				if(s.length()>0)
					orgKolejnosc = Integer.parseInt(s);
			}
		}
		/**Ilość przypisana do pozycji
		 */
		public INumber getQuantity(){return quantity;}
		
		/** Zmienia znak ilości przypisanej do pozycji
		 */
		void negateQuantity(){quantity=quantity.negate();}
		/**Cena detaliczna pozycji
		 * @return Cena detaliczna 
		 */
		public INumber getPriceDet() {return priceDet;}
		/**Wartość netto pozycji paragonu.
		 * @return Netto pozycji paragonu
		 */
		public INumber getCalculatedNettoFromPos() {return calculatedNettoFromPos;}
		
		/**
		 * @return calculatedNettoFromPos * (100+vatRate)/100
		 */
		public INumber getCalculatedBruttoFromPos() {return computeBruttoFromNetto(vatRate, calculatedNettoFromPos);}
		

		
		public INumber stockQuantity(){return stockQuantity;}
		public INumber getPriceMag(){return priceMag;}
		public INumber getVatRate(){return vatRate;}
		public int getTowid(){return towid;}
		public int getOrgReceiptItemId(){return receiptitemid;}
		public int getOrgKolejnosc(){return orgKolejnosc;}
		public int getProductType(){return typeProduct;}
		
		public INumber nettoDet(){return priceDet.multiply(quantity ).round(2);}
		public INumber podatekDet(){
				return computeVatFromNetto( vatRate, priceDet).multiply(quantity).round(2);
 		}
		public INumber podatekCalculatedBruttoFromPos(){
			// The tax is taken from the line netto value, not from a price, so it is not
			// multiplied by quantity.
			return computeVatFromNetto( vatRate, calculatedNettoFromPos).round(2);
		}

		public INumber nettoMag(){return priceMag.multiply(quantity ).round(2);}
		public INumber podatekMag(){
			return computeBruttoFromNetto( vatRate, nettoMag()).round(2).subtract(nettoMag());
		}
		/**
		 * Uses priceCorrect instead of a stored price. It is zero until the outer constructor has
		 * called correctProductFromula.
		 */
		public INumber netto(){
			return priceCorrect.multiply(quantity ).round(2);
		}
		
		public INumber podatek(){
			return computeVatFromNetto(vatRate, priceCorrect).multiply(quantity).round(2);
		}
		public INumber bruttoDet(){return computeBruttoFromNetto(vatRate, priceDet).multiply(quantity).round(2);}
		public boolean compareZero(){
			if(quantity.compareTo(zero)>0)
				return true;
			else	return false;
		}
		public INumber price(){
			return priceCorrect;
		}
		public INumber priceCorrect(){return priceCorrect;}
		
		void setPriceCorrect(INumber v){
			// Stores a new number built from v rather than the caller's reference.
			priceCorrect=TNumbersFactory.createNumber(v);
		}
		
	
		public void setMetoda(int v){this.metoda = v;}
		public int getMetoda(){return metoda;}
		
		public void setCenaPrzedRab(INumber c){this.cenaPrzedRab = c;}
		public INumber getCenaPrzedRab(){return cenaPrzedRab;}
		
		public void setCenaPoRab(INumber c){this.cenaPoRab = c;}
		public INumber getCenaPoRab(){return cenaPoRab;}
		
		public void setWarosc(INumber c){this.wartosc= c;}
		public INumber getWartosc(){return wartosc;}
		
		
	}
	

	private TPcmDocFormulaItemInput productFormula;
	private ArrayList<TPcmDocFormulaItemOutput> list;
	private boolean priceLevel;
	
	/**Czy ilości pozycji można jeszcze zanegować:
	 * true - ilości nie zostały jeszcze zanegowane
	 * false - ilości zostały już zanegowane*/
	private boolean isQuantityNegateAllowed=true;
	
	private Integer dokid = null;
	private IDateTime date = TDateTimeFactory.createDateTime();
	private Integer opcja1 = null;
	
	/**
	 * Output items must be loaded before correctProductFromula runs, because the corrected input
	 * price is derived from their sum.
	 */
	public TPcmDocFormula(UdrStruct str, boolean pricelevel) throws UdrException{
		priceLevel = pricelevel;
		productFormula = new TPcmDocFormulaItemInput( str.getFieldStructValue("TowarPrzych") );
		list = new ArrayList<TPcmDocFormulaItemOutput>();
		
		UdrTable type = str.getFieldTableValue("pozycje");
		for(int i=0;i<type.getCount();i++)
			list.add( new TPcmDocFormulaItemOutput( (UdrStruct)type.getValue(i)));

		correctProductFromula();
	}

	/**Ustawia wersję korekty dla receptury:
	 * zmienia znak ilości pozycji wejściowej i wszystkich pozycji wyjściowych.
	 * Wykonywane tylko raz.
	 */
	public void correctiveForRefund(){
		// Quantities are negated at most once, so later calls do nothing. priceCorrect is not
		// recomputed, so netto values flip sign together with the quantities.
		if(!this.isQuantityNegateAllowed)
			return;
		productFormula.negateQuantity();
		for(int i=0;i<list.size();i++){
			 list.get(i).negateQuantity();
		}
		this.isQuantityNegateAllowed = false;
	}
	
	/**Koryguje cenę dla pozycji wejściowej:
	 * suma wartości pozycji wyjściowych podzielona przez ilość pozycji wejściowej,
	 * ze zmienionym znakiem
	 */
	private void correctProductFromula(){
		// Example: outputs of 2.00 x 3 and 1.00 x 4 sum to 10.00. With an input quantity of -5 the
		// division gives -2.000, and the negated price is 2.000. With an input quantity of +5 the
		// price comes out as -2.000.
		INumber netto = TNumbersFactory.ZERO;
		for(int i=0;i<list.size();i++){
			netto = netto.add( list.get(i).price().multiply(list.get(i).getQuantity() ));
		}
		// The quotient keeps 3 decimals. The price is therefore not limited to cents, and rounding
		// happens only later, in netto().
		INumber calculateQuantity =  netto.divideStd( productFormula.getQuantity(), 3);
		calculateQuantity.round(2);
		INumber price = calculateQuantity.negate();
		productFormula.setPriceCorrect(price);
	}
	/**Ile wyjściowych produktów
	 * @return Ile składników wyjściowych
	 */
	public int getItemCount(){return list.size();}
	/**Konwersja poziomu cen wybranych na podstawie priceLevel
	 * do wartości typu int, zgodnie z rekordem sformulowan PCM 7/2
	 * @return poziom ceny int
	 */
	public int poziomCenToInt(){
		if(priceLevel)
			return 6;	//PCM72
		else
			return  5;	//PCM72
	}
	/**Pobiera produkt składnikowy
	 * @param i Numer produktu
	 * @return Produkt
	 */
	public TPcmDocFormulaItemOutput getItem(int i){return list.get(i);}
	/**Pobiera pozycję wejściową sformułowania
	 */
	public TPcmDocFormulaItemInput getProductFormula(){return productFormula;}
	public boolean priveLevelMag(){return  priceLevel;}
	/**Zwraca netto w cenach detalicznych
	 */
	public INumber nettoDet(){
		// Item values are already rounded per line; the final round keeps the sum at 2 decimals.
		INumber netto = TNumbersFactory.ZERO.add(productFormula.nettoDet() );
		for(int i=0;i<list.size();i++)
			netto = netto.add(list.get(i).nettoDet() );
		netto = netto.round(2);
		return netto;
	}
	/**Zwraca podatek w cenach detalicznych
	 */
	public INumber podatekDet(){
		INumber podatek = TNumbersFactory.ZERO.add(productFormula.podatekDet() );
		for(int i=0;i<list.size();i++)
			podatek = podatek.add( list.get(i).podatekDet() );
		podatek = podatek.round(2);
		return podatek;
	}
	/**Zwraca netto w cenach magazynowych
	 */
	public INumber nettoMag(){
		INumber netto = TNumbersFactory.ZERO.add(productFormula.nettoMag() );
		for(int i=0;i<list.size();i++)
			netto = netto.add(list.get(i).nettoMag() );
		netto = netto.round(2);
		return netto;
	}
	/**Zwraca podatek w cenach magazynowych
	 */
	public INumber podatekMag(){
		INumber podatek = TNumbersFactory.ZERO.add(productFormula.podatekMag() );
		for(int i=0;i<list.size();i++)
			podatek = podatek.add( list.get(i).podatekMag() );
		podatek = podatek.round(2);
		return podatek;
	}
	/**Zwraca netto paragonu
	 */
	public INumber netto(){
		INumber netto = TNumbersFactory.ZERO.add(productFormula.netto() );
		for(int i=0;i<list.size();i++)
			netto = netto.add(list.get(i).netto() );
		netto = netto.round(2);
		return netto;
	}
	/**Zwraca podatek paragonu
	 */
	public INumber podatek(){
		INumber podatek =TNumbersFactory.ZERO;
		INumber podTemp = productFormula.podatek();
		
		for(int i=0;i<list.size();i++){
			podTemp =podTemp.add( list.get(i).podatek() );
			
		}
		// The sum includes the input item, whose tax is based on priceCorrect, plus every output
		// item regardless of sign.
		return podTemp.round(2);
	}
	
	/**Zwraca sumę netto pozycji o dodatniej ilości
	 */
	public INumber kwota1(){
		INumber podatek = TNumbersFactory.ZERO;
		// Only a positive input quantity contributes. After correctiveForRefund the input and
		// outputs swap which side is counted.
		if(productFormula.compareZero())
			podatek = podatek.add( productFormula.netto() );
		podatek.round(2);
		
		for(int i=0;i<list.size();i++){
			if(list.get(i).compareZero()){
				podatek = podatek.add( list.get(i).netto() );
				podatek.round(2);
			}
		}
		podatek = podatek.round(2);
		return podatek;
	}
	/**Zwraca sumę podatku pozycji o dodatniej ilości
	 */
	public INumber kwota2(){
		INumber podatek = TNumbersFactory.ZERO;
		if(productFormula.compareZero())
			podatek =podatek.add(productFormula.podatek() );
		for(int i=0;i<list.size();i++){
			if(list.get(i).compareZero())
				podatek = podatek.add(list.get(i).podatek());
		}
		podatek = podatek.round(2);
		return podatek;
	}
	/**Zwraca sumę brutto pozycji o dodatniej ilości pomniejszoną o kwota4
	 */
	public INumber kwota3(){
		INumber podatek = TNumbersFactory.ZERO;
		if(productFormula.compareZero())
			podatek = podatek.add( productFormula.getCalculatedBruttoFromPos() );
		for(int i=0;i<list.size();i++){
			if(list.get(i).compareZero())
				podatek = podatek.add( list.get(i).bruttoDet() );
		}
		// kwota4 is recomputed here with the same positive-quantity filter, so the result is gross
		// minus retail tax over the same lines.
		podatek = (podatek.subtract( kwota4() ));
		podatek = podatek.round(2); 
		return podatek;
	}
	/**Zwraca sumę podatku detalicznego pozycji o dodatniej ilości
	 */
	public INumber kwota4(){
		INumber k4 = TNumbersFactory.ZERO;
		if(productFormula.compareZero())
			k4 = k4.add(productFormula.podatekCalculatedBruttoFromPos() );
		for(int i=0;i<list.size();i++){
			if(list.get(i).compareZero())
				k4 = k4.add( list.get(i).podatekDet() );
		}
		k4 = k4.round(2);
		return k4;
	}
	
	/**Oblicza wartość brutto na podstawie wartości netto i stawki podatku.
	 * Dla stawki ujemnej lub zerowej zwraca wartość netto, w przypadku błędu zwraca ZERO.
	 * @param vat Stawka podatku w procentach
	 * @param netto
	 */
	public static INumber computeBruttoFromNetto(INumber vat,INumber netto){
		// The rate arrives in percent and is scaled to a fraction with 2 decimals, for example 23
		// to 0.23. A zero or negative rate returns netto unchanged, and any failure returns ZERO
		// instead of throwing.
		if(vat.isNegative() || vat.isZero())
			return netto;
		IVatRate vr = null;
		vr = TRetailVatRateFactory.createVatRate();
		try {
			vr.setNumericValue( vat.divideStd(TNumbersFactory.HUNDRED, 2));
			return vr.computeBruttoFrom(netto);
		} catch (ArithmeticException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		} catch (VatRateInvalidParameterException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		}
	}
	/**Zwraca wartość podatku na podstawie wartości i stawki podatku.
	 * Dla stawki ujemnej lub zerowej zwraca przekazaną wartość, w przypadku błędu zwraca ZERO.
	 * @param vat Stawka podatku w procentach
	 * @param brutto
	 * @return wartość podatku
	 */
	public static INumber computeVatFromBrutto(INumber vat, INumber brutto){
		// A zero or negative rate returns the value passed in, not zero.
		if(vat.isNegative() || vat.isZero())
			return brutto;
		IVatRate vr = null;
		vr = TRetailVatRateFactory.createVatRate();
		try {
			vr.setNumericValue( vat.divideStd(TNumbersFactory.HUNDRED, 2));
			return vr.computeVatFromBrutto(brutto);
		} catch (ArithmeticException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		} catch (VatRateInvalidParameterException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		}
	}
	/**Zwraca wartość podatku na podstawie ceny netto i stawki podatku.
	 * Dla stawki ujemnej lub zerowej oraz w przypadku błędu zwraca ZERO.
	 * @param vat Stawka podatku w procentach
	 * @param netto
	 */
	public static INumber computeVatFromNetto(INumber vat,INumber netto){
		// Unlike the other two helpers, a zero or negative rate yields ZERO here, so zero-rated
		// lines add no tax.
		if(vat.isNegative() || vat.isZero())
			return TNumbersFactory.ZERO;
		IVatRate vr = null;
		vr = TRetailVatRateFactory.createVatRate();
		try {
			vr.setNumericValue( vat.divideStd(TNumbersFactory.HUNDRED, 2));
			return vr.computeVatFromNetto(netto);
		} catch (ArithmeticException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		} catch (VatRateInvalidParameterException e) {
			e.printStackTrace();
			return TNumbersFactory.ZERO;
		}
	}

	public Integer getDokid() {return dokid;}
	public void setDokid(Integer dokid) {this.dokid = dokid;}
	public IDateTime getDate() {return date;}
	public void setDate(IDateTime date) {this.date = date;}
	
	public void setOpcja1(Integer opcja){this.opcja1 = opcja;}
	public Integer getOpcja1(){return opcja1;}
}
