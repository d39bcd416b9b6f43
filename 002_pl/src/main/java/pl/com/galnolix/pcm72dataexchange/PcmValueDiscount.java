package pl.com.galnolix.pcm72dataexchange;

import java.util.HashMap;

import pl.com.galnolix.pcm72db.TPcmRabatKwotowy;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Per-item amount discount: the map from TPcmRabatKwotowy is keyed by item key, and
 * setItemKey() picks which entry the getters read.
 */
public class PcmValueDiscount {
	private HashMap<Integer, INumber> priceValueDiscount;
	/**
	 * Until setItemKey() is called, -1 is the key used, and then the getters fall back to
	 * their defaults unless the map holds -1.
	 */
	private int key=-1;
	
	public PcmValueDiscount(UdrStruct struct) throws UdrException{
		priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.Receipt);
	}
	
	public PcmValueDiscount(UdrStruct struct, boolean isReceipt) throws UdrException{
		if (isReceipt)
			priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);
		else
			priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.DataExchange_Refund);
	}

	public void setItemKey (int key){
		this.key = key;
	}
	
	/**
	 * With a discount entry the net total is the net of the unit price times quantity, rounded
	 * to 2 places; e.g. a net of 8.13 times 3 gives 24.39. Without an entry, kwota is returned
	 * unchanged.
	 */
	public INumber getTotalNetto(IVatRate vatRate, INumber ilosc, INumber kwota){
		INumber tmp = priceValueDiscount.get(key);

		if (tmp != null)
			return vatRate.computeNettoFrom(tmp).multiply(ilosc).round(2);
		else
			return TNumbersFactory.createNumber(kwota);
	}
	
	public INumber getTotalBrutto(IVatRate vatRate, INumber ilosc, INumber kwota){
		INumber tmp = priceValueDiscount.get(key);
		
		if (tmp != null)
			return tmp.multiply(ilosc).round(2);
		else
			return TNumbersFactory.createNumber(kwota);
	}
	
	/**
	 * Discount is the line value minus the discounted value; e.g. locCena 30.00, unit 9.50,
	 * quantity 3 gives 30.00 - 28.50 = 1.50. Returns zero when the item has no entry.
	 */
	public INumber getRabatKwotowy(INumber ilosc, INumber locCena){
		INumber tmp = priceValueDiscount.get(key);
		if (tmp != null)
			return locCena.subtract(tmp.multiply(ilosc).round(2));
		else
			return TNumbersFactory.ZERO;
	}
	
	public INumber getWartoscBrutto(INumber ilosc){
		INumber tmp = priceValueDiscount.get(key);
		if (tmp != null)
			return tmp.multiply(ilosc).round(2);
		else 
			return TNumbersFactory.ZERO;
	}
	
}

