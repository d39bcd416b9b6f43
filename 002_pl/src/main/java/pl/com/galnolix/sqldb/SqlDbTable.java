/*
 * Holds one table row as a map of typed column elements keyed by upper-cased name, loads them from
 * a UdrStruct, tracks which were changed, and turns them into SQL text and named parameters. A
 * subclass registers each column with a put* method and reads or writes it through the matching
 * get* or set* accessor. It then builds statements with prepareInsertSql, prepareUpdateSql or
 * prepareSelectSql, whose placeholders are ":d" plus the column name, and prepareParams produces
 * the parameter list under the same "d"+name keys. Change flags set by setValue drive the
 * onlyUpdate variants, and clearChangeFlag resets them.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class SqlDbTable {

	/**
	 * Column elements keyed by upper-cased name; each put* call replaces any earlier element of
	 * that name, and every accessor upper-cases its argument, so lookups ignore case.
	 */
	protected HashMap<String,TableElement> elements = null;
	
	/**
	 * Base of each column kind: name is stored upper-cased, change stays false until setValue or
	 * setChange, and allowNull defaults to true unless a struct constructor sets it.
	 */
	abstract protected class TableElement {

		protected String name; // nazwa elementu
		protected boolean change; // flaga zmiany.
		protected boolean allowNull = true; // moze miec wartosc null - wszystkie pola
		
		TableElement( String elementName ) {
			name = new String( elementName.toUpperCase());
			}
		
		public boolean isChange() {
			return change;
			}

		void clearChange() {
			change = false;
			}
		
		void setChange() {
			change = true;
			}

		public String getName() {
			return new String(name);
			}
		
		abstract public Object getValue();

		/**
		 * Package-private setter; every subclass sets change here, including the case where a null
		 * is not stored.
		 */
		abstract void setValue( Object value );

		/**
		 * Returns a new element with the same name, value and change flag; copyTo relies on it.
		 */
		abstract public TableElement duplicate();
		
		}
	
	
	// pole identyfikatora
	protected class TableIdentifier extends TableElement {

		protected UdrIdentifier value = null;
		
		TableIdentifier( String elementName, UdrIdentifier value ) {
			super(elementName);
			this.value = value;
			}

		/**
		 * Takes the identifier only when the struct has the field and it is non-null; otherwise,
		 * or if the struct throws UdrException (printed and swallowed), value stays null.
		 */
		TableIdentifier( String elementName, UdrStruct struct ) {
			super(elementName);
			try {
				if( struct.hasField(name) && struct.getFieldIdentifierValue(name)!=null && 
						struct.getFieldIdentifierValue(name) instanceof UdrIdentifier ) {
					value = struct.getFieldIdentifierValue(name);
					}
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}
		
		public UdrIdentifier getValue() {
			return value;
			}

		void setValue( Object value ) {
			this.value = (UdrIdentifier) value;
			change = true;
			}
		
		public TableIdentifier duplicate() {
			TableIdentifier tde = new TableIdentifier(name, value);
			tde.change = change;
			return tde;
			}
		};
		
	// pole liczby calkowitej
	protected class TableInteger extends TableElement {

		protected Integer value = 0;

		TableInteger( String elementName, Integer value ) {
			super(elementName);
			this.value = value;
			}

		/**
		 * Accepts Integer, Long or BigDecimal field values and converts them with
		 * UdrFactory.getKeyIdAsInt; a missing, null or other-typed field yields null when
		 * allowNull is true and 0 otherwise. On UdrException the stack trace is printed and value
		 * keeps its initial 0.
		 */
		TableInteger( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldObjectValue(name)!=null && 
						( struct.getFieldObjectValue(name) instanceof Integer ||
						  struct.getFieldObjectValue(name) instanceof BigDecimal ||
						  struct.getFieldObjectValue(name) instanceof Long )
						  ) {
					value = new Integer(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue(name)));
					}
				else
					if( allowNull )
						value = null;
					else
						value = 0;
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}

			}
		
		
		public Integer getValue() {
			return value;
			}

		/**
		 * A null is stored only when allowNull is true; otherwise the previous value stays but the
		 * element is still marked changed. Non-null input must be an Integer, or the cast throws
		 * ClassCastException.
		 */
		void setValue( Object value ) {
			if( value==null ) {
				if( allowNull )
					this.value = null;
				}
			else
				this.value = (Integer) value;
			change = true;
			}
		
		/**
		 * The copy gets value and change flag; the value constructor leaves allowNull at its
		 * default true.
		 */
		public TableInteger duplicate() {
			TableInteger tde = new TableInteger(name, value);
			tde.change = change;
			return tde;
			}
		
		};

	// pole binarne
	protected class TableBinary extends TableElement {

		protected byte[] value = null;

		TableBinary( String elementName, byte [] value ) {
			super(elementName);
			this.value = value;
			}

		/**
		 * Same pattern as the integer loader, but the field must hold a byte[]; a missing or null
		 * field gives null or an empty array depending on allowNull.
		 */
		TableBinary( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldObjectValue(name)!=null && 
						struct.getFieldObjectValue(name) instanceof byte[] ) {
					value = struct.getFieldBytes(name);
					}
				else
					if( allowNull )
						value = null;
					else
						value = new byte[0];
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}

			}
		
		
		public byte[] getValue() {
			return value;
			}

		void setValue( Object value ) {
			if( value==null ) {
				if( allowNull )
					this.value = null;
				}
			else
				this.value = (byte[]) value;
			change = true;
			}
		
		public TableBinary duplicate() {
			// The copy holds the same array reference and has allowNull true.
			TableBinary tde = new TableBinary(name, value);
			tde.change = change;
			return tde;
			}
		
		};

	
	// pole liczby dziesietnej
	protected class TableDecimal extends TableElement {

		/**
		 * Starts at zero; this survives only when a struct read throws before assignment.
		 */
		protected INumber value = TNumbersFactory.createNumber(0);
		
		/**
		 * Rounding precision; values of zero or below, like the initial -1, turn off rounding in
		 * setPrecision and setValue.
		 */
		protected int locPrec = -1;
		
		/**
		 * A missing or null field gives null; allowNull keeps its default true.
		 */
		TableDecimal( String elementName, UdrStruct struct ) {
			super(elementName);
			try {
				if( struct.hasField(name) && struct.getFieldBigDecimalValue(name)!=null )
					value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue(name));
				else
					value = null;
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}

		TableDecimal( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldBigDecimalValue(name)!=null )
					value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue(name));
				else
					if( allowNull )
						value = null;
					else
						value = TNumbersFactory.ZERO;
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}


		/**
		 * Null stays null; a non-null number is passed through TNumbersFactory.createNumber before
		 * storing. duplicate and addDecimal create elements through this constructor.
		 */
		TableDecimal( String elementName, INumber value ) {
			super(elementName);
			if( value==null )
				this.value = null;
			else
				this.value = TNumbersFactory.createNumber(value);
			}

		
		public INumber getValue() {
			return value;
			}


		/*
		 * Ogranicz wartosc do okreslonej precyzji
		 */
		public void setPrecision( int prec ) {
			// Rounds the current value at once and remembers prec, so later setValue calls round
			// too; with prec 2, for example, every stored value goes through INumber.round(2).
			locPrec = prec;
			if( locPrec>0 )
				if( value!=null )
					value = value.round(locPrec);
			}

		
		void setValue( Object value ) {
			if( value==null ) {
				if( allowNull )
					this.value = null;
				}
			else {
				// Non-null input must be an INumber; it is rebuilt through the factory and then
				// rounded when locPrec is positive.
				this.value = TNumbersFactory.createNumber((INumber) value);
				if( locPrec>0 )
					this.value = this.value.round(locPrec);
				}
			change = true;
			}

		
		/**
		 * Treats a null current value as zero before adding, so null plus 1.5 gives 1.5 and 2.5
		 * plus 1.5 gives 4.0; no rounding to locPrec is applied on this path.
		 */
		void addValue( INumber value ) {
			if( this.value==null )
				this.value = TNumbersFactory.ZERO;
			this.value = this.value.add(value);
			change = true;
			}
		
		/**
		 * Also copies locPrec, so later sets on the copy round the same way; allowNull is left at
		 * true.
		 */
		public TableDecimal duplicate() {
			TableDecimal tde = new TableDecimal(name, value);
			tde.change = change;
			tde.locPrec = locPrec;
			return tde;
			}
			
		};

	
	
	
	// pole tekstowe
	protected class TableString extends TableElement {

		/**
		 * The initial empty string remains only when a struct read throws; both constructors
		 * otherwise assign value.
		 */
		protected String value = new String("");
		

		/**
		 * A missing or null field becomes null when allowNull is true and an empty string
		 * otherwise.
		 */
		TableString( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldStringValue(name)!=null )
					this.value = new String(struct.getFieldStringValue(name));
				else {
					if( this.allowNull )
						this.value = null;
					else
						this.value = new String("");
					}
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}

		
		TableString( String elementName, String value, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			if( value==null ) {
				if( this.allowNull )
					this.value = null;
				else
					this.value = new String("");
				}
			else
				this.value = new String(value);
			}

		
		public String getValue() {
			if( value==null )
				return null;
			return new String(value);
			}

		
		/**
		 * Unlike the numeric kinds, a refused null is replaced by an empty string rather than
		 * keeping the old value; any non-null object is stored through its toString.
		 */
		void setValue( Object value ) {
			if( value==null ) {
				if( allowNull )
					this.value = null;
				else
					this.value = new String("");
				}
			else
				this.value = new String( value.toString());
			change = true;
			}
		
		
		/**
		 * String elements are the only kind that pass allowNull on to the copy.
		 */
		public TableString duplicate() {
			TableString tde = new TableString(name,value, allowNull);
			tde.change = change;
			return tde;
			}

		};

	
	// pole z data
	protected class TableDate extends TableElement {

		/**
		 * Defaults to today's date with the time part cut off by getDate; it is computed before
		 * the constructor body runs and is replaced when the struct supplies the field.
		 */
		IDateTime value = getDate(TDateTimeFactory.createDateTime().getTime().getTime());
		
		/**
		 * When the field is missing or null, this two-argument form keeps the default date instead
		 * of null.
		 */
		TableDate( String elementName, UdrStruct struct ) {
			super(elementName);
			try {
				if( struct.hasField(name) && struct.getFieldDateValue(name)!=null )
					value = getDate(struct.getFieldDateValue(name).getTime());
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}

		/**
		 * The fallback for a non-nullable missing field is TDateTimeFactory.createDateTime()
		 * stored directly, without getDate truncation.
		 */
		TableDate( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldDateValue(name)!=null )
					value = getDate(struct.getFieldDateValue(name).getTime());
				else
					if( allowNull ) 
						value = null;
					else
						value = TDateTimeFactory.createDateTime();
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}
		
		TableDate( String elementName, IDateTime value ) {
			super(elementName);
			if( value==null )
				this.value = null;
			else
				this.value = getDate(value.getTime().getTime());
			}

		
		/**
		 * Rebuilds the instant from year, month and day only, dropping the time of day; if that
		 * rebuild throws EInvalidDateTimeException, the full timestamp is returned instead.
		 */
		protected IDateTime getDate( long date ) {
			IDateTime dateTime = TDateTimeFactory.createDateTime(date);
			try {
				dateTime = TDateTimeFactory.createDateTime(dateTime.getYear(), 
				                    dateTime.getMonth(), dateTime.getDay());
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			return dateTime;
			}
		
		public IDateTime getValue() {
			return value;
			}

		
		/**
		 * Null is ignored when allowNull is false; otherwise any IDateTime is truncated to its
		 * date.
		 */
		void setValue( Object value ) {
			if( value==null ) {
				if( allowNull )
					this.value = null;
				}
			else
				this.value = getDate(((IDateTime) value).getTime().getTime());
			change = true;
			}
		
		public TableDate duplicate() {
			TableDate tde = new TableDate(name, value);
			tde.change = change;
			return tde;
			}

		};
		

	// pole z data i czasem
	protected class TableDateTime extends TableElement {

		/**
		 * Defaults to the current date and time; this class's getDate does not truncate, so the
		 * time is kept.
		 */
		IDateTime value = getDate(TDateTimeFactory.createDateTime().getTime().getTime());
		
		/**
		 * Separates a missing field, which keeps the current-time default, from a field that is
		 * present but null, which yields null.
		 */
		TableDateTime( String elementName, UdrStruct struct ) {
			super(elementName);
			try {
				if( struct.hasField(name) && struct.getFieldDateValue(name)!=null )
					value = getDate(struct.getFieldDateValue(name).getTime());
				else 
					if( struct.hasField(name) && struct.getFieldDateValue(name)==null )
						value = null;
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}
		
		TableDateTime( String elementName, UdrStruct struct, boolean allowNull ) {
			super(elementName);
			this.allowNull = allowNull;
			try {
				if( struct.hasField(name) && struct.getFieldDateValue(name)!=null )
					value = getDate(struct.getFieldDateValue(name).getTime());
				else
					if( allowNull )
						value = null;
					else
						value = TDateTimeFactory.createDateTime();
				} 
			catch (UdrException e) {
				e.printStackTrace();
				}
			}
		
		TableDateTime( String elementName, IDateTime value ) {
			super(elementName);
			if( value==null )
				this.value = null;
			else
				this.value = getDate(value.getTime().getTime());
			}

		
		/**
		 * Only wraps the milliseconds in a new IDateTime, so the time of day is kept.
		 */
		protected IDateTime getDate( long date ) {
			return TDateTimeFactory.createDateTime(date);
			}

		
		public IDateTime getValue() {
			return value;
			}

		
		/**
		 * Accepts null regardless of allowNull.
		 */
		void setValue( Object value ) {
			if( value==null )
				this.value = null;
			else
				this.value = getDate(((IDateTime) value).getTime().getTime());
			change = true;
			}

		
		public TableDateTime duplicate() {

			TableDateTime tde = new TableDateTime(name, value);
			tde.change = change;
			return tde;
			}

		};
		
		
		
		/**
		 * Joins the values of the listed fields with colons and skips names not in the map; for
		 * example, ID=5 and CODE="A" give "5:A", and a null value contributes the text "null".
		 * Lookup is case-insensitive through toUpperCase.
		 */
		protected String getIdAsHash( String fieldNames [] ) {
			String s = new String("");
			
			for( int i=0; i<fieldNames.length; i++ )
				if( elements.get(fieldNames[i].toUpperCase())!=null ) {
					if( s.length()>0 ) s+=":";
					s+=String.valueOf(elements.get(fieldNames[i].toUpperCase()).getValue());
					}
			
			return s;
			}
		

		/**
		 * Builds a UdrStruct from all elements, or only from changed ones when onlyUpdate is true.
		 * The UDR type is chosen by the runtime value, so null values and byte arrays add no
		 * field, and INumber values go in through asBigDecimal.
		 */
		protected UdrStruct toUdr( boolean onlyUpdate ) {
			TBasicUdrStruct struct = new TBasicUdrStruct(); 
			for( TableElement e : elements.values() ) {
				if( onlyUpdate && e.isChange()==false )
					continue;
				
				if( e.getValue() instanceof String )
					struct.addStringValue(e.getName(), e.getValue().toString());
				else
					if( e.getValue() instanceof UdrIdentifier )
						struct.addIdentifierValue(e.getName(), (UdrIdentifier) e.getValue());
					else
						if( e.getValue() instanceof IDateTime )
							struct.addDateValue(e.getName(), ((IDateTime) e.getValue()).getTime());
						else
							if( e.getValue() instanceof INumber )
								struct.addBigDecimalValue(e.getName(), ((INumber) e.getValue()).asBigDecimal());
							else
								if( e.getValue() instanceof Integer )
									struct.addIntegerValue(e.getName(), (Integer) e.getValue());
				}

			return struct;
			}
		
	
	/**
	 * Starts with an empty map; the put* methods fill it.
	 */
	protected SqlDbTable() {
		elements = new HashMap<String, TableElement>();
		}
	
	// wstaw pole identyfikatora
	protected void putIdentifier( String elementName, UdrStruct struct ) {
		elements.put(elementName.toUpperCase(), new TableIdentifier(elementName, struct));
		}
	
	/**
	 * The two-argument form allows null.
	 */
	protected void putInteger( String elementName, UdrStruct struct ) {
		putInteger(elementName, struct, true);
		}
	
	protected void putInteger( String elementName, UdrStruct struct, boolean allowNull ) {
		elements.put(elementName.toUpperCase(), new TableInteger(elementName, struct, allowNull));
		}

	
	protected void putBinary( String elementName, UdrStruct struct ) {
		putBinary(elementName, struct, true);
		}
	
	protected void putBinary( String elementName, UdrStruct struct, boolean allowNull ) {
		elements.put(elementName.toUpperCase(), new TableBinary(elementName, struct, allowNull));
		}
	
	
	protected void putDate( String elementName, UdrStruct struct ) {
		elements.put(elementName.toUpperCase(), new TableDate(elementName, struct));
		}
	
	protected void putDate( String elementName, UdrStruct struct, boolean allowNull ) {
		elements.put(elementName.toUpperCase(), new TableDate(elementName, struct, allowNull));
		}

	/**
	 * Unlike the other two-argument put* methods, strings default to non-nullable, so a missing
	 * field becomes an empty string.
	 */
	protected void putString( String elementName, UdrStruct struct ) {
		elements.put(elementName.toUpperCase(), new TableString(elementName, struct, false));
		}
	
	protected void putString( String elementName, UdrStruct struct, boolean allowNull ) {
		elements.put(elementName.toUpperCase(), new TableString(elementName, struct, allowNull));
		}
	
	protected void putDecimal( String elementName, UdrStruct struct ) {
		elements.put(elementName.toUpperCase(), new TableDecimal(elementName, struct));
		}

	protected void putDecimal( String elementName, UdrStruct struct, boolean allowNull ) {
		TableDecimal de = new TableDecimal(elementName, struct, allowNull);
		elements.put(elementName.toUpperCase(), de);
		}

	/**
	 * Precision is applied after loading, so the loaded value is rounded at once and later
	 * setDecimal calls round too.
	 */
	protected void putDecimal( String elementName, UdrStruct struct, boolean allowNull, int prec ) {
		TableDecimal de = new TableDecimal(elementName, struct, allowNull);
		de.setPrecision(prec);
		elements.put(elementName.toUpperCase(), de);
		}

	
	/**
	 * Every accessor needs the field to have been put first; for an unknown name, elements.get
	 * returns null and the call throws NullPointerException. The casts assume that the element
	 * kind matches the accessor.
	 */
	protected Integer getInteger( String fieldName ) {
		Object obj = elements.get(fieldName.toUpperCase()).getValue();
		if( obj==null )
			return null;
		else
			return (Integer) obj;
		}
	
	
	protected byte[] getBinary( String fieldName ) {
		Object obj = elements.get(fieldName.toUpperCase()).getValue();
		if( obj==null )
			return null;
		else
			return (byte[]) obj;
		}

	
	/**
	 * Goes through TableBinary.setValue, so the element is marked changed.
	 */
	protected void setBinary( String fieldName, byte[] value ) {
		elements.get(fieldName.toUpperCase()).setValue(value);
		}
	
	
	/**
	 * True when the stored value is null; the identity helpers below rely on it for key fields.
	 */
	protected boolean isNull( String fieldName ) {
		if( elements.get(fieldName.toUpperCase()).getValue()==null )
			return true;
		else
			return false;
		}

	
	protected UdrIdentifier getIdentifier( String fieldName ) {
		return (UdrIdentifier) elements.get(fieldName.toUpperCase()).getValue();
		}
	
	
	protected IDateTime getDate( String fieldName ) {
		return (IDateTime) elements.get(fieldName.toUpperCase()).getValue();
		}
	
	
	protected INumber getDecimal( String fieldName ) {
		return (INumber) elements.get(fieldName.toUpperCase()).getValue();
		}
	
	protected  void setInteger( String fieldNAme, Integer value ) {
		elements.get(fieldNAme.toUpperCase()).setValue(value);
		}

	protected  void setIdentifier( String fieldNAme, UdrIdentifier value ) {
		elements.get(fieldNAme.toUpperCase()).setValue(value);
		}
	
	protected  void setDate( String fieldName, IDateTime value ) {
		elements.get(fieldName.toUpperCase()).setValue(value);
		}

	protected  void setDecimal( String fieldName, INumber value ) {
		elements.get(fieldName.toUpperCase()).setValue(value);
		}
	
	/**
	 * A field that does not exist yet is created as a decimal with no value and then set, which
	 * marks it changed; otherwise the amount is added to the existing element, which must be a
	 * TableDecimal or the cast throws.
	 */
	protected  void addDecimal( String fieldName, INumber value ) {
		if( elements.get(fieldName.toUpperCase())==null ) {
			elements.put(fieldName.toUpperCase(), new TableDecimal(fieldName, (INumber) null));
			setDecimal(fieldName, value);
			}
		else
			((TableDecimal) elements.get(fieldName.toUpperCase())).addValue(value);
		}

	protected  void setString( String fieldName, String value ) {
		elements.get(fieldName.toUpperCase()).setValue(value);
		}
	
	/**
	 * Works for any element kind by calling toString on its value, so an Integer 7 comes back as
	 * "7".
	 */
	protected String getString( String fieldName ) {
		if( elements.get(fieldName.toUpperCase()).getValue()==null )
			return null;
		else
			return elements.get(fieldName.toUpperCase()).getValue().toString();
		}
	
	protected  void setDateTime( String fieldName, IDateTime value ) {
		elements.get(fieldName.toUpperCase()).setValue(value);
		}

	protected  void putDateTime( String fieldName, UdrStruct struct ) {
		elements.put(fieldName.toUpperCase(), new TableDateTime(fieldName, struct));
		}
	
	protected  void putDateTime( String fieldName, UdrStruct struct, boolean allowNull ) {
		elements.put(fieldName.toUpperCase(), new TableDateTime(fieldName, struct, allowNull));
		}

	protected  IDateTime getDateTime( String fieldName ) {
		return (IDateTime) elements.get(fieldName.toUpperCase()).getValue();
		}

	protected void clearChangeFlag( String elementName ) {
		elements.get(elementName.toUpperCase()).clearChange();
		}

	protected boolean isChangeFlag( String elementName ) {
		return elements.get(elementName.toUpperCase()).isChange();
		}

	/**
	 * Empties the target map, then fills it with a duplicate of each element keyed by its
	 * upper-cased name, so setValue on a copy leaves this row's element untouched; binary copies
	 * still hold the same array.
	 */
	protected void copyTo( HashMap<String,TableElement> _elements ) {
		_elements.clear();
		for( Iterator<String> keys = elements.keySet().iterator(); keys.hasNext(); ) {
			TableElement e = elements.get(keys.next()).duplicate();
			_elements.put(e.getName(), e);
			}
		}

	/*
	 * Ustaw flagi zmiany do false
	 */
	public void clearChangeFlag() {
		// Resets every flag, so the onlyUpdate paths see no changes until the next set.
		for( TableElement t : elements.values() )
			t.clearChange();
		}

	/*
	 * Ustaw wszystkie flagi zmiany na prawda
	 */
	public void setChangeFlag() {
		for( TableElement t : elements.values() )
			t.setChange();
		}

	
	/*
	 * Sprawdz czy ktorakolwiek flaga zmiany jest ustawiona 
	 */
	public boolean isChangeFlag() {
		// An empty exclusion list means any changed element counts.
		return isChangeFlag(new String [0]);
		}

	
	/*
	 * Sprawdz czy ktorakolwiek flaga zmiany jest ustawiona z wylaczem wskazanych flag
	 */
	public boolean isChangeFlag( String ignoreFieldsOnUpdate [] ) {
		// Names are compared case-insensitively; for example, with the ignore list {"modified"}, a
		// row whose only change is MODIFIED returns false.
		for( TableElement t : elements.values() ) {
			boolean prepare = true;
			for( int j=0; j<ignoreFieldsOnUpdate.length; j++ )
				if( t.getName().equalsIgnoreCase(ignoreFieldsOnUpdate[j]) ==true ) {
					prepare = false;
					break;
					}
			if( prepare && t.isChange() ) 
				return true;
			}
		return false;
		}
	

	// utworz parametry SQL dla wywolania sql
	protected <T> ArrayList<T> prepareParams(boolean onlyUpdate) {
		return prepareParams(onlyUpdate, new String[0]);
		}
	
	
	// utworz parametry SQL dla wywolania sql
	@SuppressWarnings("unchecked")
	protected <T> ArrayList<T> prepareParams(boolean onlyUpdate, String enforceFields [] ) {
		// Each parameter is named "d" plus the upper-cased column, matching the :d placeholders
		// that the prepare*Sql builders write. With onlyUpdate, unchanged elements are skipped
		// unless named in enforceFields, so unchanged key fields can still be bound, for example,
		// for a where clause.
		ArrayList<ISqlDbStatementNamedParam> pars = TSqlDbNamedFactory.createEmptyParamList();
		for( TableElement t : elements.values() ) {
			if( onlyUpdate && t.isChange()==false ) {
				boolean prepare = false;
				for( int j=0; j<enforceFields.length; j++ )
					if( t.getName().equalsIgnoreCase(enforceFields[j]) == true ) {
						prepare = true;
						break;
						}
				if( prepare==false )
					continue;
				}
			
			// Null values become typed null parameters that still carry the SQL type. Identifier
			// elements match none of the branches and are not added.
			if( t instanceof TableString ) {
				if( t.getValue()==null )
					pars.add(TSqlDbNamedFactory.createNullParam("d"+t.getName(), ISqlDbStatementBaseParam.ParamType.STRING ));
				else
					pars.add(TSqlDbNamedFactory.createParam("d"+t.getName(), t.getValue().toString()));
				}
			else
				if( t instanceof TableDate || t instanceof TableDateTime ) {
					if( t.getValue()==null )
						pars.add(TSqlDbNamedFactory.createNullParam("d"+t.getName(), ISqlDbStatementBaseParam.ParamType.TIMESTAMP ));
					else
						pars.add(TSqlDbNamedFactory.createParam("d"+t.getName(), (IDateTime) t.getValue()));
					}
				else
					if( t instanceof TableDecimal ) {
						if( t.getValue()==null )
							pars.add(TSqlDbNamedFactory.createNullParam("d"+t.getName(), ISqlDbStatementBaseParam.ParamType.NUMBER ));
						else
							pars.add(TSqlDbNamedFactory.createParam("d"+t.getName(), (INumber) t.getValue()));
						}
					else
						if( t instanceof TableInteger ) {
							if( t.getValue()==null )
								pars.add(TSqlDbNamedFactory.createNullParam("d"+t.getName(), ISqlDbStatementBaseParam.ParamType.INTEGER ));
							else
								pars.add(TSqlDbNamedFactory.createParam("d"+t.getName(), (Integer) t.getValue()));
							}
						else
							if( t instanceof TableBinary ) {
								if( t.getValue()==null )
									pars.add(TSqlDbNamedFactory.createNullParam("d"+t.getName(), ISqlDbStatementBaseParam.ParamType.VARBINARY ));
								else
									pars.add(TSqlDbNamedFactory.createParam("d"+t.getName(), (byte[]) t.getValue()));
								}
							
			}
		// Unchecked cast so that callers can receive the list under their own element type.
		return (ArrayList<T>) pars;
		}

	// zmodyfikuj pola
	protected String prepareUpdateSql( boolean onlyUpdate, String tablename, String keyFields [], String timestampFields [] ) {
		return prepareUpdateSql(onlyUpdate, tablename, keyFields, timestampFields, new String[] {});
		}

	// zmodyfikuj pola
	protected String prepareUpdateSql( boolean onlyUpdate, String tablename, String keyFields [], String timestampFields [], String fieldsInQuotes [] ) {
		// Builds "update T set A=:dA,... where K = :dK"; key fields never appear in the set list,
		// and with onlyUpdate only changed fields do. Example: a changed NAME, key ID and
		// timestamp MODIFIED give "update T set NAME=:dNAME,MODIFIED=getdate() where ID = :dID".
		String fields = "";
		String base = "update "+ tablename +" set ";
		
		// WSTAW WSZYSTKIE POLA POZA KLUCZOWYMI
		for( TableElement t : elements.values() ) {
			boolean prepare = true;
			for( int j=0; j<keyFields.length; j++ )
				if( t.getName().equalsIgnoreCase(keyFields[j]) ==true ) {
					prepare = false;
					break;
					}
			// Timestamp columns are dropped here because they are appended below as getdate().
			if( prepare && ( onlyUpdate==false || t.isChange() ))
			{
				prepare = true;
				for( int j=0; j<timestampFields.length; j++ )
					if( t.getName().equalsIgnoreCase(timestampFields[j]) ==true ) {
						prepare = false;
						break;
						}

				if( prepare ){
					// WSTAW LISTEK
					if( fields.length()!=0 ) {
						fields+=",";
						}
					boolean useQuotes = false;
					// Listed names are wrapped in backticks; the match is case-insensitive.
					for( int k=0; k<fieldsInQuotes.length && !useQuotes; k++ )
						if( (t.getName().equalsIgnoreCase(fieldsInQuotes[k])) )
							useQuotes = true;
					if( useQuotes ) 
						fields+="`"+ t.getName() +"`=:d"+ t.getName(); // USTAW DANE DLA POLA
					else
						fields+= t.getName() +"=:d"+ t.getName(); // USTAW DANE DLA POLA
					}
				}
			}

		// WSTAW POLA TIMESTAMP
		for( int j=0; j<timestampFields.length; j++ ) {
			// Timestamp columns are written even when onlyUpdate is true and nothing else changed.
			if( fields.length()!=0 ) {
				fields+=",";
				}
			fields+= timestampFields[j] + "=getdate()";
			}

		
		String sql = base+fields;

		// UZUPEŁNIJ WARUNEK WHERE
		sql += " where ";
		for( int i=0; i<keyFields.length; i++ ) {
			if( i>0 )
				sql+=" and ";
			sql += keyFields[i] + " = :d"+keyFields[i];
			}

		// An empty set list returns an empty string, which can happen only when there are no
		// timestamp fields.
		if( fields.length()==0 ) sql = "";
		
		return sql;
		}

	
	/**
	 * Returns the identity_insert statement only when some key field already holds a value,
	 * meaning the row supplies its own key; if all keys are null, it returns an empty string.
	 */
	protected String prepareIdentityInsert( String table, String [] keyFields, boolean enabled /* true-wlacz/false-wylacz */ ) {
		for( int i=0; i<keyFields.length; i++ )
			if( !isNull(keyFields[i]) ) { // jakies pole keyFields zawiera wartosc
				return "set identity_insert "+table+(enabled?" on;":" off;");
				}

		return "";
		}
	
	/*
	 * Czy dla danego wiersza jest generowany nowy identyfikator (t.j. zaden z kluczy <strong>keyFields</strong> <strong>nie</strong> jest ustawiony
	 */
	protected boolean isIdentityToRead( String table, String [] keyFields ) {
		// True only when every key field is null; an empty key list gives true.
		for( int i=0; i<keyFields.length; i++ )
			if( !isNull(keyFields[i]) )  // jakies pole keyFields zawiera wartosci
				return false;
		return true;
		}
	
	// utworz SQL insert
	protected String prepareInsertSqlSkipIdentityFields( String tablename, String [] timestampFields, String [] ignoreFields) {
		return prepareInsertSqlSkipIdentityFields(tablename, timestampFields, ignoreFields, new String[] {});
		}

	
	// utworz SQL insert
	protected String prepareInsertSqlSkipIdentityFields( String tablename, String [] timestampFields, String [] ignoreFields, String fieldsInQuotes [] ) {
		// Columns are included unless they are listed in ignoreFields and currently null, so an
		// ignored key that holds a value is still inserted. Timestamp columns get getdate()
		// instead of a placeholder. Example: ID ignored and null, plus NAME and the timestamp
		// CREATED, give "insert into T ( NAME,CREATED ) values ( :dNAME,getdate() )", with columns
		// in map order.
		String fields = "";
		String values = "";
		
		String base = "insert into "+ tablename +" ( ";
		for( TableElement t : elements.values() ) {
			boolean prepare = false;
			boolean foundTimestamp = false;

			for( int j=0; j<ignoreFields.length; j++ )
				if( t.getName().equalsIgnoreCase(ignoreFields[j]) ==true ) {
					// An ignored field is skipped only while null, checked through isNull by the
					// listed name.
					prepare = isNull(ignoreFields[j]);
					break;
					}
			if( prepare==false ) {

				// WSTAW LISTEK POL
				if( fields.length()!=0 ) {
					fields+=",";
					}

				// WSTAW LISTE WARTOSCI
				if( values.length()!=0 ) {
					values+=",";
					}

				boolean useQuotes = false;
				for( int k=0; k<fieldsInQuotes.length && !useQuotes; k++ )
					if( (t.getName().equalsIgnoreCase(fieldsInQuotes[k])) )
						useQuotes = true;

				if( useQuotes )
					fields+="`"+t.getName()+"`"; // WSTAW POLE DO LISTY POL
				else
					fields+=t.getName(); // WSTAW POLE DO LISTY POL

				
				// SPRAWDŹ CZY POLE JEST TYPU TIMESTAMP
				for( int j=0; j<timestampFields.length; j++ ) {
					if( t.getName().equalsIgnoreCase(timestampFields[j]) ==true ) {
						foundTimestamp = true;
						break;
						}
					}

				if( foundTimestamp )
					values+="getdate()";
				else
					values+=":d"+t.getName();
				
				}
			}
		String sql = base + fields +" ) values ( "+ values + " )"; 

		// No columns yields an empty string.
		if( fields.length()==0 ) sql = "";
		
		return sql;
		}
	
	// utworz SQL insert
	protected String prepareInsertSql( String tablename, String [] timestampFields ) {
		// Passes an empty ignore list, so every element is inserted.
		return prepareInsertSqlSkipIdentityFields(tablename, timestampFields,  new String[] {});
		}

	
	// utworz SQL select
	protected String prepareSelectSql( String tablename, String [] keyFields ) {
		
		// Selects all columns filtered by equality on each key, using the same :d placeholders
		// that prepareParams names.
		String base = "select * from "+ tablename ;
		String sql = base;

		// UZUPEŁNIJ WARUNEK
		sql += " where ";
		for( int i=0; i<keyFields.length; i++ ) {
			if( i>0 )
				sql+=" and ";
			sql += keyFields[i] + " = :d"+keyFields[i];
			}

		return sql;
		}

	/**
	 * Null-safe equality: two nulls are equal, and one null against a value is not.
	 */
	protected static boolean strEqual( String s1, String s2 ) {
		if( s1==null && s2==null ) return true;
		if( s1==null && s2!=null || s1!=null && s2==null ) return false;
		return s1.equals(s2);
		}

	/**
	 * Uses compareTo rather than equals, so two numbers are equal whenever compareTo returns zero.
	 */
	protected static boolean decimalEqual( INumber s1, INumber s2 ) {
		if( s1==null && s2==null ) return true;
		if( s1==null && s2!=null || s1!=null && s2==null ) return false;
		return s1.compareTo(s2) == 0;
		}

	/**
	 * Null-safe Integer equality by value through equals.
	 */
	protected static boolean intEqual( Integer s1, Integer s2 ) {
		if( s1==null && s2==null ) return true;
		if( s1==null && s2!=null || s1!=null && s2==null ) return false;
		return s1.equals(s2);
		}

	
	/**
	 * Null-safe date comparison through compareTo, equal when it returns zero.
	 */
	protected static boolean dtEqual( IDateTime s1, IDateTime s2 ) {
		if( s1==null && s2==null ) return true;
		if( s1==null && s2!=null || s1!=null && s2==null ) return false;
		return s1.compareTo(s2) == 0;
		}


	};
