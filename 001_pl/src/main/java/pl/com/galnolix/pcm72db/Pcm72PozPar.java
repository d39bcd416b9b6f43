/*
 * Holds one PozPar row as eight named elements: five integer fields and three decimal fields,
 * keyed by upper-case name. Each element records whether it has been changed. Elements are read
 * from a UdrStruct when the object is built, and a field that is missing or null keeps its default
 * of zero. Decimal fields can be accumulated through the add methods. insert checks the key
 * fields, turns the elements back into a struct with toUdr, hands that struct to
 * TPcmParagon.insertPozPar and then clears every change flag.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72PozPar {

	/**
	 * Keys are the upper-cased field names, so updateStructure can spell them in any case and
	 * still match the getters and setters.
	 */
	private HashMap<String, PozParElement> elements = null;
	
	public Pcm72PozPar()
	{
		this.updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72PozPar(UdrStruct udr)
	{
		this.updateStructure(udr);
	}
	
	/**
	 * Output field names are upper-case, because each element stores its name upper-cased. INumber
	 * values are written as BigDecimal, Integer values as integers, and a value of any other type
	 * is left out.
	 */
	public UdrStruct toUdr()
	{
		TBasicUdrStruct result = new TBasicUdrStruct();
		
		for(PozParElement element : this.elements.values())
		{
			if (element.getValue() instanceof INumber)
			{
				result.addBigDecimalValue(element.getName(), ((INumber)element.getValue()).asBigDecimal());
			}
			else if (element.getValue() instanceof Integer)
			{
				result.addIntegerValue(element.getName(), (Integer)element.getValue());
			}
		}
		
		return result;
	}

	/**
	 * Rejects the row before any database call unless Parid, Kolejnosc and Towid are all positive
	 * and TypPozPar lies between 0 and 3 inclusive. For example, a TypPozPar of 4, or a Towid of
	 * 0, throws ESqlDbException. The connection is not released here.
	 */
	public void insert(ISqlDbResource conn) throws ESqlDbException
	{
		if (this.getParId() <= 0)
		{
			throw new ESqlDbException("Brak identyfikatora paragonu");
		}
		if (this.getKolejnosc() <= 0)
		{
			throw new ESqlDbException("Brak identyfikatora pozycji");
		}
		if (this.getTowid() <= 0)
		{
			throw new ESqlDbException("Brak identyfikatora towaru");
		}
		if (this.getTypPozPar() < 0 || this.getTypPozPar() > 3)
		{
			throw new ESqlDbException("Brak typu pozycji");
		}
		
		TPcmParagon.insertPozPar(toUdr(), conn, false);

		// Flags are reset only after insertPozPar returns, so a failed insert leaves the elements
		// marked as changed.
		this.clearChangeFlag();
	}
	
	public void setParId(int parId){
		setInteger("Parid", parId);
	}
	public int getParId(){
		return getInteger("Parid");
	}

	public void setKolejnosc(int kol){
		setInteger("Kolejnosc", kol);
	}
	public int getKolejnosc(){
		return getInteger("Kolejnosc");
	}

	public void setTowid(int towid){
		setInteger("Towid", towid);
	}
	public int getTowid(){
		return getInteger("Towid");
	}

	public void setTypPozPar(int typ){
		setInteger("TypPozPar", typ);
	}
	public int getTypPozPar(){
		return getInteger("TypPozPar");
	}

	public void setStawka(int stawka){
		setInteger("Stawka", stawka);
	}
	public int getStawka(){
		return getInteger("Stawka");
	}

	public void setIlosc(INumber ilosc){
		setDecimal("Ilosc", ilosc);
	}
	public INumber getIlosc(){
		return getDecimal("Ilosc");
	}
	public void addIlosc(INumber ilosc){
		addDecimal("Ilosc", ilosc);
	}
	/**
	 * Wraps the BigDecimal through TNumbersFactory and adds it to the current Ilosc rather than
	 * replacing it.
	 */
	public void addIlosc(BigDecimal ilosc){
		addDecimal("Ilosc", TNumbersFactory.createNumber(ilosc));
	}

	public void setRabatKwot(INumber rabatKwot){
		setDecimal("RabatKwot", rabatKwot);
	}
	public INumber getRabatKwot(){
		return getDecimal("RabatKwot");
	}
	public void addRabatKwot(INumber rabatKwot){
		addDecimal("RabatKwot", rabatKwot);
	}
	public void addRabatKwot(BigDecimal rabatKwot){
		addDecimal("RabatKwot", TNumbersFactory.createNumber(rabatKwot));
	}

	public void setWartoscBrutto(INumber wartoscBrutto){
		setDecimal("WartoscBrutto", wartoscBrutto);
	}
	public INumber getWartoscBrutto(){
		return getDecimal("WartoscBrutto");
	}
	public void addWartoscBrutto(INumber wartoscBrutto){
		addDecimal("WartoscBrutto", wartoscBrutto);
	}
	public void addWartoscBrutto(BigDecimal wartoscBrutto){
		addDecimal("WartoscBrutto", TNumbersFactory.createNumber(wartoscBrutto));
	}

	private void putInteger(String fldName, UdrStruct udr)
	{
		this.elements.put(fldName.toUpperCase(), new PozParInteger(fldName, udr));
	}
	private void putDecimal(String fldName, UdrStruct udr)
	{
		this.elements.put(fldName.toUpperCase(), new PozParDecimal(fldName, udr));
	}
	
	/**
	 * Unboxes the stored Integer. A field name with no element throws NullPointerException.
	 */
	private int getInteger(String fldName)
	{
        return (Integer)this.elements.get(fldName.toUpperCase()).getValue();
	}

	private INumber getDecimal(String fldName)
	{
        return (INumber)this.elements.get(fldName.toUpperCase()).getValue();
	}

    public Object getFieldValue(String fldName)
    {
        return ((PozParElement)this.elements.get(fldName.toUpperCase())).getValue();
    }

	private void setInteger(String fldName, int value)
	{
        ((PozParElement)this.elements.get(fldName.toUpperCase())).setValue(value);
	}

	private void setDecimal(String fldName, INumber value)
	{
        ((PozParElement)this.elements.get(fldName.toUpperCase())).setValue(value);
	}

	/**
	 * Casts to PozParDecimal, so calling this with an integer field name throws
	 * ClassCastException.
	 */
	private void addDecimal(String fldName, INumber value)
	{
        ((PozParDecimal)this.elements.get(fldName.toUpperCase())).addValue(value);
	}

	/**
	 * Creates exactly the eight fields this class exposes, replacing any earlier map. The mixed
	 * spellings such as "stawka" and "Stawka" resolve to the same upper-case key.
	 */
	private void updateStructure(UdrStruct s)
	{
		this.elements = new HashMap<String, PozParElement>();
		
		this.putInteger("Parid", s);
		this.putInteger("Kolejnosc", s);
		this.putInteger("Towid", s);
		this.putInteger("TypPozPar", s);
		this.putInteger("stawka", s);
		this.putDecimal("ilosc", s);
		this.putDecimal("rabatkwot", s);
		this.putDecimal("wartoscBrutto", s);
	}
	
	private void clearChangeFlag()
	{
		for (PozParElement element : this.elements.values())
		{
			element.clearChange();
		}
	}
	
	/**
	 * An inner, non-static class, so its instances exist only inside a Pcm72PozPar. It holds the
	 * field name upper-cased together with a flag that each setter raises.
	 */
	private abstract class PozParElement
	{
		protected String name = null;
		protected boolean change = false;
		
		PozParElement(String fldName)
		{
			name = new String(fldName.toUpperCase());
		}
		
		boolean isChange()
		{
			return this.change;
		}
		
		void clearChange()
		{
			this.change = false;
		}
		
		String getName()
		{
			// Returns a new String, so callers get a separate string object rather than the stored
			// name.
			return new String(this.name);
		}
		
		abstract Object getValue();
		abstract void setValue(Object value);
		abstract PozParElement duplicate();
	}
	

	private class PozParInteger extends PozParElement
	{
		private Integer value = 0;
		
		PozParInteger(String fldName, UdrStruct udr)
		{
			super(fldName);
			
			try
			{
				// Reads the value only when the field exists, is non-null and is an Integer;
				// otherwise the default 0 stays.
				if (udr.hasField(name) && udr.getFieldIntegerValue(name) != null && udr.getFieldIntegerValue(name) instanceof Integer)
				{
					this.value = ((Integer)udr.getFieldIntegerValue(name)).intValue();
				}
			}
			catch (UdrException ex)
			{
				ex.printStackTrace();
			}
		}

		PozParInteger(String fldName, int value)
		{
			super(fldName);
			
			this.value = value;
		}

		Integer getValue()
		{
			return this.value;
		}
		
		void setValue(Object value)
		{
			// The cast throws ClassCastException for anything other than an Integer.
			this.value = (Integer)value;
			this.change = true;
		}
		
		/**
		 * The copy keeps both the value and the change flag of the original.
		 */
		PozParInteger duplicate()
		{
			PozParInteger it = new PozParInteger(this.name, this.value.intValue());
			it.change = this.change;
			
			return it;
		}
	}

	private class PozParDecimal extends PozParElement
	{
		private INumber value = TNumbersFactory.createNumber(0);
		
		PozParDecimal(String fldName, UdrStruct udr)
		{
			super(fldName);

			try
			{
				// A missing or null BigDecimal leaves the decimal at zero.
				if (udr.hasField(name) && udr.getFieldBigDecimalValue(name) != null)
				{
					this.value = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue(name));
				}
			}
			catch (UdrException ex)
			{
				ex.printStackTrace();
			}
		}

		PozParDecimal(String fldName, INumber number)
		{
			super(fldName);

			this.value = TNumbersFactory.createNumber(number);
		}

		INumber getValue()
		{
			return this.value;
		}
		
		void setValue(Object value)
		{
			this.value = TNumbersFactory.createNumber((INumber)value);
			this.change = true;
		}
		
		/**
		 * Adds to the current total and marks the field changed. For example, 2.5 followed by an
		 * add of 1.5 leaves 4.0.
		 */
		void addValue(INumber value)
		{
			this.value = this.value.add(value);
			this.change = true;
		}

		PozParDecimal duplicate()
		{
			// Passes the change flag on to the copy along with the value.
			PozParDecimal it = new PozParDecimal(this.name, this.value);
			it.change = this.change;
			
			return it;
		}
	}
	
}
