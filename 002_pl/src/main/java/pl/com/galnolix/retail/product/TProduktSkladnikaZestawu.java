/*
 * Holds one component of a product set: product id, name, quantity, price, VAT rate, and flags for
 * selection, default choice and taking the price from the product. The UdrStruct constructor reads
 * each field only when its key is present, and asUdr writes back each non-null field that it
 * knows. The selection flag, priceFromProduct and the gastro flag live only in memory and are not
 * written by asUdr. duplicate builds a separate copy, and the editor relies on it to keep a saved
 * and a working copy apart.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TProduktSkladnikaZestawu implements IProduktSkladnikaZestawu {
	private UdrIdentifier	locTowarId = null;
	private String			locNazwa = null;
	private INumber			locIlosc = null;
	private INumber			locCena = null;
	/**
	 * Read from the record but without a setter here; returned by the editor's getCena in place of
	 * locCena when both price flags hold.
	 */
	private INumber			locPriceFromProduct = null;
	private Integer			locStawkaVat = null;
	/**
	 * Boolean wrappers start as false; setDefault can store null, which makes asUdr omit
	 * IsDefault.
	 */
	private Boolean			locSelected = false; 
	private Boolean			locDefault = false;
	private Boolean			locIsPriceFromProduct = false;
	/**
	 * Set only by the UdrStruct constructor and carried over by duplicate; it has no setter.
	 */
	private boolean 		locIsGastroSetDifferentPrice = false;

	public void setProduktId(UdrIdentifier parProduktId) {
		locTowarId = parProduktId;
	}

	public UdrIdentifier getProduktId() {
		return locTowarId;
	}

	public void setNazwa(String parNazwa) {
		locNazwa = parNazwa;
	}

	public String getNazwa() {
		return locNazwa;
	}

	public void setIlosc(INumber parIlosc) {
		locIlosc = parIlosc;
	}

	public INumber getIlosc() {
		return locIlosc;
	}

	public void setCena(INumber parCena) {
		locCena = parCena;
	}

	public INumber getCena() {
		return locCena;
	}
	
	@Override
	public INumber getPriceFromProduct() {
		return locPriceFromProduct;
	}
	
	public void setStawkaVat(Integer parStawkaVat) {
		locStawkaVat = parStawkaVat;
	}

	public Integer getStawkaVat() {
		return locStawkaVat;
	}

	@Override
	public void setSelected(Boolean parSelected) {
		// Unboxes the argument, so passing null throws NullPointerException.
		locSelected = new Boolean(parSelected);
	}

	@Override
	public Boolean isSelected() {
		return locSelected;
	}
	
	public TProduktSkladnikaZestawu() {
	}
	
	/**
	 * Every key is optional: a missing key leaves the field null or false. The id arrives as an
	 * integer and is turned into an identifier through the id factory.
	 */
	public TProduktSkladnikaZestawu(UdrStruct parProduktSkladnikaZestawuAsUdr, boolean parIsGastroSetDifferentPrice) throws UdrException {
		try {
      if (parProduktSkladnikaZestawuAsUdr.hasField("ElementProductId")) {
          Integer locId = parProduktSkladnikaZestawuAsUdr.getFieldIntegerValue("ElementProductId");
          locTowarId = TUdrIdFactory.createIdFactory().createFromInt(locId);
      }
      if (parProduktSkladnikaZestawuAsUdr.hasField("Name")) {
          locNazwa = parProduktSkladnikaZestawuAsUdr.getFieldStringValue("Name");
      }
      if (parProduktSkladnikaZestawuAsUdr.hasField("Quantity")) {
          locIlosc = TNumbersFactory.createNumber(parProduktSkladnikaZestawuAsUdr.getFieldBigDecimalValue("Quantity"));
      }
      if (parProduktSkladnikaZestawuAsUdr.hasField("Price")) {
          locCena = TNumbersFactory.createNumber(parProduktSkladnikaZestawuAsUdr.getFieldBigDecimalValue("Price"));
      }
      if (parProduktSkladnikaZestawuAsUdr.hasField("StawkaVat")) {
          locStawkaVat = parProduktSkladnikaZestawuAsUdr.getFieldIntegerValue("StawkaVat");
      }
      if (parProduktSkladnikaZestawuAsUdr.hasField("IsDefault")) {
				Integer locIsDefault = parProduktSkladnikaZestawuAsUdr.getFieldIntegerValue("IsDefault");
				// Any non-zero value means default, so 2 gives true, while 0 or a null value gives
				// false.
				locDefault = (locIsDefault == null ? false : locIsDefault != 0);
      }
      if(parProduktSkladnikaZestawuAsUdr.hasField("ispricefromproduct")){
		  Integer locIsProductPrice = parProduktSkladnikaZestawuAsUdr.getFieldIntegerValue("ispricefromproduct");
		  // Stricter than IsDefault: only exactly 1 gives true, so 2 or null gives false.
		  locIsPriceFromProduct = (locIsProductPrice != null && locIsProductPrice == 1);
	  }
      if(parProduktSkladnikaZestawuAsUdr.hasField("priceFromProduct")){
		  locPriceFromProduct = TNumbersFactory.createNumber(parProduktSkladnikaZestawuAsUdr.getFieldBigDecimalValue("priceFromProduct"));
	  }
			// Stored after all reads, so it stays false if any read above throws.
			this.locIsGastroSetDifferentPrice = parIsGastroSetDifferentPrice;
		} catch (UdrException e) {
			throw e;
		}
	}
	
	public UdrStruct asUdr() {
      // Writes only non-null fields, under the same keys the constructor reads, except the
      // price-source flag, which is written as IsPriceFromProduct.
      TBasicUdrStruct ProduktSkladnikaZestawuAsUdr = new TBasicUdrStruct();
      
      if (locTowarId != null) {
          try {
              int locIdAsInt = TUdrIdFactory.createIdFactory().getIntFromId(locTowarId);
              ProduktSkladnikaZestawuAsUdr.addIntegerValue("ElementProductId", new Integer(locIdAsInt));
          } catch (UdrException e) {
              e.printStackTrace();
          }
      }
      if (locNazwa != null) {
          ProduktSkladnikaZestawuAsUdr.addStringValue("Name", locNazwa);
      }
      
      if (locIlosc != null) {
          ProduktSkladnikaZestawuAsUdr.addBigDecimalValue("Quantity", locIlosc.asBigDecimal());
      }

      if (locCena != null) {
          ProduktSkladnikaZestawuAsUdr.addBigDecimalValue("Price", locCena.asBigDecimal());
      }
      
      if (locStawkaVat != null) {
          ProduktSkladnikaZestawuAsUdr.addIntegerValue("StawkaVat", locStawkaVat);
      }
      
      if (locDefault != null) {
				// Booleans are stored as integers, 1 for true and 0 for false.
				ProduktSkladnikaZestawuAsUdr.addIntegerValue("IsDefault", locDefault ? 1 : 0);
      }
      
      if(locIsPriceFromProduct != null){
		  ProduktSkladnikaZestawuAsUdr.addIntegerValue("IsPriceFromProduct", locIsPriceFromProduct ? 1 : 0);
	  }
      
      return ProduktSkladnikaZestawuAsUdr;
	}

	public IProduktSkladnikaZestawu duplicate() {
		// Each non-null field gets a new object (identifier via duplicateUdr, numbers via the
		// factory), so replacing fields on the copy leaves this instance unchanged.
		TProduktSkladnikaZestawu ProduktSkladnikaZestawu = new TProduktSkladnikaZestawu();
		
		if (locTowarId != null) {
			ProduktSkladnikaZestawu.locTowarId = this.locTowarId.duplicateUdr();
		}
		if (locNazwa != null) {
			ProduktSkladnikaZestawu.locNazwa = new String(this.locNazwa);
		}
		if (locIlosc != null) {
			ProduktSkladnikaZestawu.locIlosc = TNumbersFactory.createNumber(this.locIlosc);
		}
		if (locCena != null) {
			ProduktSkladnikaZestawu.locCena = TNumbersFactory.createNumber(this.locCena);
		}
		if (locStawkaVat != null) {
			ProduktSkladnikaZestawu.locStawkaVat = new Integer(this.locStawkaVat.intValue());
		}
		if (locSelected != null) {
			ProduktSkladnikaZestawu.locSelected = new Boolean(this.locSelected);
		}
      if (locDefault != null) {
			ProduktSkladnikaZestawu.locDefault = new Boolean(this.locDefault);
      }
      if(locIsPriceFromProduct != null){
		  ProduktSkladnikaZestawu.locIsPriceFromProduct = new Boolean(this.locIsPriceFromProduct);
	  }
      if (locPriceFromProduct != null) {
    	  ProduktSkladnikaZestawu.locPriceFromProduct = TNumbersFactory.createNumber(this.locPriceFromProduct);
      }
      
      // Copied directly since a primitive boolean cannot be null.
      ProduktSkladnikaZestawu.locIsGastroSetDifferentPrice = this.locIsGastroSetDifferentPrice;
      
		return ProduktSkladnikaZestawu;
	}

	@Override
	public void setDefault(Boolean parDefault) {
		locDefault = parDefault;
	}

	@Override
	public Boolean isDefault() {
		return locDefault;
	}

	public Boolean isPriceFromProduct(){
		return locIsPriceFromProduct;
	}

	@Override
	public void setIsPriceFromProduct(boolean isPriceFromProduct) {
		this.locIsPriceFromProduct = isPriceFromProduct;	
	}
	
	@Override
	public boolean isGastroSetDifferentPrice() {
		return this.locIsGastroSetDifferentPrice;
	}
}
