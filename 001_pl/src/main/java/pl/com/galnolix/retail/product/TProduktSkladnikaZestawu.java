/*
 * Holds one component product of a set: product id, name, quantity, price, VAT rate and a
 * selection flag, and converts it to and from a UdrStruct. The struct constructor reads only the
 * fields present in the struct, and asUdr writes only non-null fields, so a missing field stays
 * null either way. The selection flag is neither read nor written by this conversion. duplicate
 * builds a new object for each non-null field, which is how the editor keeps its saved and working
 * copies apart.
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
	
	private UdrIdentifier locTowarId = null;
	private String locNazwa = null;
	private INumber locIlosc = null;
	private INumber locCena = null;
	private Integer locStawkaVat = null;
	/**
	 * Starts as FALSE; because asUdr does not write it, a round trip through UdrStruct resets it
	 * to FALSE.
	 */
	private Boolean locSelected = Boolean.FALSE;
	
	@Override
	public void setProduktId(UdrIdentifier towarId) {
		this.locTowarId = towarId;
	}
	
	@Override
	public UdrIdentifier getProduktId() {
		return this.locTowarId;
	}

	@Override
	public void setNazwa(String nazwa) {
		this.locNazwa = nazwa;
	}
	
	@Override
	public String getNazwa() {
		return this.locNazwa;
	}

	@Override
	public void setIlosc(INumber ilosc) {
		this.locIlosc = ilosc;
	}
	
	@Override
	public INumber getIlosc() {
		return this.locIlosc;
	}
	
	@Override
	public void setCena(INumber cena) {
		this.locCena = cena;
	}
	
	@Override
	public INumber getCena() {
		return this.locCena;
	}

	@Override
	public void setStawkaVat(Integer stawka) {
		this.locStawkaVat = stawka;
	}
	
	@Override
	public Integer getStawkaVat() {
		return this.locStawkaVat;
	}

	@Override
	public void setSelected(Boolean selected) {
		// A null argument throws NullPointerException; the stored value is a separate Boolean with
		// the same value.
		this.locSelected = new Boolean(selected.booleanValue());
	}

	@Override
	public Boolean isSelected() {
		return this.locSelected;
	}

	public TProduktSkladnikaZestawu() {
		super();
	}

	public TProduktSkladnikaZestawu(UdrStruct towarStruct) throws UdrException {
		super();
		try {
			//najpierw id
			if (towarStruct.hasField("ElementProductId")) { 
				// The struct carries the id as an int, which the identifier factory turns into a
				// UdrIdentifier.
				this.locTowarId = TUdrIdFactory.createIdFactory().createFromInt(towarStruct.getFieldIntegerValue("ElementProductId"));
			}
			//nazwa
			if (towarStruct.hasField("Name")) {
				this.locNazwa = towarStruct.getFieldStringValue("Name"); 
			}
			//ilosc
			if (towarStruct.hasField("Quantity")) {
				this.locIlosc = TNumbersFactory.createNumber(towarStruct.getFieldBigDecimalValue("Quantity")); 
			}
			//cena
			if (towarStruct.hasField("Price")) {
				this.locCena = TNumbersFactory.createNumber(towarStruct.getFieldBigDecimalValue("Price")); 
			}
			//stawka vat
			if (towarStruct.hasField("StawkaVat")) {
				this.locStawkaVat = towarStruct.getFieldIntegerValue("StawkaVat");
			}
		} catch (UdrException e) {
			// Rethrows the exception unchanged, so a failed field read aborts construction.
			throw e;
		}
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct towarStruct = new TBasicUdrStruct();
		if (null != this.locTowarId) {
			try {
				// If the id conversion fails, the stack trace is printed and the struct is
				// returned without ElementProductId, so asUdr never throws UdrException.
				int towarId = TUdrIdFactory.createIdFactory().getIntFromId(this.locTowarId);
				towarStruct.addIntegerValue("ElementProductId", new Integer(towarId));
			} catch (UdrException e) {
				e.printStackTrace();
			} 
		}
		if (null != this.locNazwa) {
			towarStruct.addStringValue("Name", this.locNazwa);
		}
		if (null != this.locIlosc) {
			// Quantity and price are written as BigDecimal, matching getFieldBigDecimalValue in
			// the struct constructor.
			towarStruct.addBigDecimalValue("Quantity", this.locIlosc.asBigDecimal());
		}
		if (null != this.locCena) {
			towarStruct.addBigDecimalValue("Price", this.locCena.asBigDecimal());
		}
		if (null != this.locStawkaVat) {
			towarStruct.addIntegerValue("StawkaVat", this.locStawkaVat);
		}
		return towarStruct;
	}
	
	@Override
	public IProduktSkladnikaZestawu duplicate() {
		TProduktSkladnikaZestawu loDuplicat = new TProduktSkladnikaZestawu();
		if (null != this.locTowarId) {
			loDuplicat.locTowarId = this.locTowarId.duplicateUdr();
		}
		if (null != this.locNazwa) {
			loDuplicat.locNazwa = new String(this.locNazwa);
		}
		if (null != this.locIlosc) {
			loDuplicat.locIlosc = TNumbersFactory.createNumber(this.locIlosc);
		}
		if (null != this.locCena) {
			loDuplicat.locCena = TNumbersFactory.createNumber(this.locCena);
		}
		if (null != this.locStawkaVat) {
			loDuplicat.locStawkaVat = new Integer(this.locStawkaVat.intValue());
		}
		if (null != this.locSelected) {
			// The selection flag is copied here, unlike in asUdr.
			loDuplicat.locSelected = new Boolean(this.locSelected.booleanValue());
		}
		return loDuplicat;
	}
}
