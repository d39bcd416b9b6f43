/*
 * Holds one component of a set: an optional name, a selection type, an optional quantity and
 * price, and a list of product editors. It converts to and from a UdrStruct with the fields Name,
 * Type, Quantity, Price and Produkty, storing Type as 0 for DOKLADNIE_JEDEN, 1 for
 * CONAJMNIEJ_JEDEN and 2 for DOWOLNIE. duplicate() builds a separate instance with its own product
 * list, which TSkladnikZestawuEditor relies on to keep its saved and working states apart.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Składnik zestawu: nazwa, typ, ilość, cena i lista produktów składnika.
 */
public class TSkladnikZestawu implements ISkladnikZestawu {

	/**
	 * A null value means the field was never set, and asUdr leaves it out.
	 */
	private String locNazwa = null;
	private TypSkladnika locTyp = null;
	private INumber locIlosc = null;
	private INumber locCena = null;
	/**
	 * Starts as an empty list, but setProdukty can replace it with any list, including null.
	 * isAnyProductSelected, asUdr and duplicate all tolerate a null list.
	 */
	private List<IProduktSkladnikaZestawuEditor> locProdukty = new ArrayList<IProduktSkladnikaZestawuEditor>();

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#setNazwa(java.lang.String)
	 */
	@Override
	public void setNazwa(String aNazwa) {
		locNazwa = aNazwa;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#getNazwa()
	 */
	@Override
	public String getNazwa() {
		return locNazwa;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#setTyp(pl.com.galnolix.retail.product.ISkladnikZestawu.TypSkladnika)
	 */
	@Override
	public void setTyp(TypSkladnika aTyp) {
		locTyp = aTyp;			
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#getTyp()
	 */
	@Override
	public TypSkladnika getTyp() {
		return locTyp;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#setIlosc(pl.com.galnolix.utilities.numbers.INumber)
	 */
	@Override
	public void setIlosc(INumber aIlosc) {
		locIlosc = aIlosc;			
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#getIlosc()
	 */
	@Override
	public INumber getIlosc() {
		return locIlosc;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#setCena(pl.com.galnolix.utilities.numbers.INumber)
	 */
	@Override
	public void setCena(INumber aCena) {
		locCena = aCena;			
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#getCena()
	 */
	@Override
	public INumber getCena() {
		return locCena;
	}
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#isAnyProductSelected()
	 */
	@Override
	public Boolean isAnyProductSelected() {
		boolean anyselected = false;
		// Stops at the first selected product; a null or empty list gives false.
		for(int i=0; locProdukty != null && i<locProdukty.size(); i++ ) {
			if( locProdukty.get(i).isSelected() ) {
				anyselected = true;
				break;
			}
		}
		return new Boolean(anyselected);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#setProdukty(java.util.List)
	 */
	@Override
	public void setProdukty(List<IProduktSkladnikaZestawuEditor> aProdukty) {
		// Stores the caller's list itself, so later changes to that list show up here.
		locProdukty = aProdukty;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#getProdukty()
	 */
	@Override
	public List<IProduktSkladnikaZestawuEditor> getProdukty() {
		// Returns the internal list, not a copy; the editor adds and removes products through it.
		return locProdukty;
	}
	
	
	/**
	 * Tworzy nowy składnik zestawu.
	 */
	public TSkladnikZestawu() {
		// Only this constructor sets a default type. The UDR constructor leaves the type null when
		// the Type field is absent.
		setTyp(TypSkladnika.DOWOLNIE);
	}

	/**
	 * Tworzy składnik zestawu na podstawie wartości pobranych
	 * ze struktury UDR.
	 * 
	 * @param aValues
	 *            - wartości parametrów
	 * @throws UdrException
	 *             - jeśli struktura UDR jest nieprawidłowa
	 */
	public TSkladnikZestawu(UdrStruct aValues) throws UdrException {
		// Each field is read only if present, so missing fields keep their defaults: null, or an
		// empty product list.
		if( aValues.hasField( "Name" ) ) locNazwa = aValues.getFieldStringValue( "Name" );
		if( aValues.hasField( "Type" ) ) {
			// Codes outside 0 to 2, such as 5, are read as DOWOLNIE and are written back as 2.
			switch( aValues.getFieldIntegerValue( "Type" ) ) {
			case 0: locTyp = TypSkladnika.DOKLADNIE_JEDEN; break;
			case 1: locTyp = TypSkladnika.CONAJMNIEJ_JEDEN; break;
			case 2: locTyp = TypSkladnika.DOWOLNIE; break;
			default: locTyp = TypSkladnika.DOWOLNIE; break;
			}
		}
		if( aValues.hasField( "Quantity" ) ) locIlosc = TNumbersFactory.createNumber( aValues.getFieldBigDecimalValue( "Quantity" ) );
		if( aValues.hasField( "Price" ) ) locCena = TNumbersFactory.createNumber( aValues.getFieldBigDecimalValue( "Price" ) );
		if( aValues.hasField( "Produkty" ) ) {
			// A present Produkty field replaces the default list. Null rows in the table are
			// skipped, so the loaded list can be shorter than the table.
			locProdukty = new ArrayList<IProduktSkladnikaZestawuEditor>();
			UdrTable produkty = aValues.getFieldTableValue( "Produkty" );
            for (int i = 0; i < produkty.getCount(); i++) {
				UdrStruct value = (UdrStruct) produkty.getValue( i );
				if( value != null ) locProdukty.add( new TProduktSkladnikaZestawuEditor( value ) );
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#asUdr()
	 */
	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct retStruct = new TBasicUdrStruct();

		if(locNazwa != null) {
			retStruct.addStringValue( "Name", locNazwa );
		}

		// Type is written whenever it is set, independently of the quantity.
		if(locTyp != null) {
			switch(locTyp) {
			case DOKLADNIE_JEDEN: retStruct.addIntegerValue( "Type", new Integer(0) ); break;
			case CONAJMNIEJ_JEDEN: retStruct.addIntegerValue( "Type", new Integer(1) ); break;
			case DOWOLNIE: retStruct.addIntegerValue( "Type", new Integer(2) ); break;
			default: retStruct.addIntegerValue( "Type", new Integer(2) ); break;
			}
		}
		
		if(locIlosc != null) retStruct.addBigDecimalValue( "Quantity", locIlosc.asBigDecimal() );

		if(locCena != null) retStruct.addBigDecimalValue( "Price", locCena.asBigDecimal() );
		
		// An empty or null product list writes no Produkty field, which reads back as the default
		// empty list.
		if(locProdukty != null && locProdukty.size()>0) {
			TBaseUdrTable produktySkladnika = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			// If one product fails to serialise, its stack trace is printed, the remaining
			// products are skipped, and the table built so far is still stored.
			try {
				for(int i=0; i<locProdukty.size(); i++) {
					produktySkladnika.addElement( locProdukty.get(i).asUdr() );
				}
            } catch (UdrException e) {
                e.printStackTrace();
            }
			
			retStruct.addTableValue( "Produkty", produktySkladnika );
		}
		
		return retStruct;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawu#duplicate()
	 */
	@Override
	public TSkladnikZestawu duplicate() {
		// The fresh instance starts with type DOWOLNIE and an empty list. The type is always
		// overwritten below, so a null type is copied as null, but a null product list leaves the
		// copy with an empty list.
		TSkladnikZestawu skladnik = new TSkladnikZestawu();

		if(locNazwa != null) skladnik.locNazwa = new String(locNazwa);
		skladnik.locTyp = locTyp;
		if(locIlosc != null) skladnik.locIlosc = TNumbersFactory.createNumber(locIlosc);
		if(locCena != null) skladnik.locCena = TNumbersFactory.createNumber(locCena);
		
		if(locProdukty != null) {
			skladnik.locProdukty = new ArrayList<IProduktSkladnikaZestawuEditor>();
			
			// Each product editor is replaced by its own duplicate() result instead of adding the
			// same reference.
			for(int i=0; i<locProdukty.size(); i++)
				skladnik.locProdukty.add( locProdukty.get(i).duplicate() );
		}
		
    	return skladnik; 
	}

}
