/*
 * Holds one named column value of an entity, typed as string, integer, decimal or date, with a
 * flag recording whether it changed since it was built or since the last clearChange. Each subtype
 * is built either from a plain value or from a UdrStruct record, looked up by the upper-cased
 * name. If the record field is missing or null, or the lookup throws, the subtype keeps its
 * default. setValue and addValue set the change flag, clearChange resets it and duplicate copies
 * both the value and the flag. IdField marks key columns and says whether the key is
 * autoincrement; the date subtype also carries an autocomplete code.
 */
package pl.com.galnolix.sqldb;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

abstract class EntityField {
	public interface IdField {
		public boolean isAutoincrement();
	};
	
	static class StringField extends EntityField {
		private String value = new String(""); //$NON-NLS-1$
		StringField(String fieldName, String fieldId) {
			super(fieldName);

			this.value = new String(fieldId);
		}
		
		/**
		 * The lookup uses the upper-cased name set by the base constructor; if the field is absent
		 * or null, or UdrException is thrown, the stack trace is printed and the value stays the
		 * empty string.
		 */
		StringField(String name, UdrStruct udr) {
			super(name);
			
			try {
				if (udr.hasField(this.name) && udr.getFieldStringValue(this.name) != null) {
					this.value = new String(udr.getFieldStringValue(this.name));
				}
			}
			catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		StringField duplicate() {
			// The flag is copied explicitly because the value constructor leaves change false.
			final StringField copy = new StringField(this.name, this.value);
			copy.change = this.change;
			return copy;
		}
		
		@Override
		String getValue() {
			return new String(this.value);
		}

		@Override
		void setValue(Object value) {
			// Stores the toString form of any object, so value must not be null; for example
			// setValue(42) stores "42".
			this.value = new String(value.toString());
			this.change = true;
		}
	}

	static class IntegerField extends EntityField {
		private Integer value = 0;
		IntegerField(String fieldName, int fieldValue) {
			super(fieldName);
			this.value = fieldValue;
		}
		
		IntegerField(String name, UdrStruct udr) {
			super(name);
			
			try {
				if (udr.hasField(this.name) && udr.getFieldObjectValue(this.name) != null) {
					// The raw object goes through UdrFactory.getKeyIdAsInt; if the field is absent
					// or null, or UdrException is thrown, the value stays 0.
					this.value = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue(this.name));
				}
			}
			catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		IntegerField duplicate() {
			final IntegerField copy = new IntegerField(this.name, this.value.intValue());
			copy.change = this.change;
			return copy;
		}
		
		@Override
		Integer getValue() {
			return this.value;
		}

		@Override
		void setValue(Object value) {
			// Precondition: value must be an Integer, or the cast throws ClassCastException.
			this.value = (Integer)value;
			this.change = true;
		}
	}
	
	static class IdStringField extends StringField implements IdField {
		private boolean autoincrement = false;
		
		/**
		 * Built from a plain value, the key is never marked autoincrement; only the record-based
		 * constructor sets the flag.
		 */
		IdStringField(String fieldName, String value) {
			super(fieldName, value);
		}
		
		IdStringField(String fieldName, UdrStruct udr, boolean isAutoincrement) {
			super(fieldName, udr);
			this.autoincrement = isAutoincrement;
		}
		
		@Override
		public boolean isAutoincrement() {
			return this.autoincrement;
		}
	}

	static class IdIntegerField extends IntegerField implements IdField {
		private boolean autoincrement = false;
		
		/**
		 * Built from a plain value, the key is never marked autoincrement; only the record-based
		 * constructor sets the flag.
		 */
		IdIntegerField(String fieldName, int value) {
			super(fieldName, value);
		}
		
		IdIntegerField(String fieldName, UdrStruct udr, boolean isAutoincrement) {
			super(fieldName, udr);
			this.autoincrement = isAutoincrement;
		}

		@Override
		public boolean isAutoincrement() {
			return this.autoincrement;
		}
	}

	static class DecimalField extends EntityField {
		private INumber value = TNumbersFactory.createNumber(0);

		DecimalField(String fieldName, INumber value) {
			super(fieldName);
			this.value = TNumbersFactory.createNumber(value);
		}
		
		DecimalField(String fieldName, UdrStruct udr) {
			super(fieldName);
			
			try {
				if (udr.hasField(this.name) && udr.getFieldBigDecimalValue(this.name) != null) {
					this.value = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue(this.name));
				}
			}
			catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Replaces the value with the sum returned by add and marks the field changed; for example
		 * 10.5 plus 2 leaves 12.5.
		 */
		void addValue(INumber number) {
			this.value = this.value.add(number);
			this.change = true;
		}
		
		@Override
		DecimalField duplicate() {
			final DecimalField copy = new DecimalField(this.name, this.value);
			copy.change = this.change;
			return copy;
		}
		
		@Override
		INumber getValue() {
			return this.value;
		}

		@Override
		void setValue(Object value) {
			// Precondition: value must be an INumber, or the cast throws ClassCastException.
			this.value = TNumbersFactory.createNumber((INumber)value);
			this.change = true;
		}
	}
	
	static class DateField extends EntityField {
		/**
		 * The autocomplete code 1 means insert and update, 2 means update only, and any other
		 * number means neither.
		 */
		protected int autocomplete; 
		protected IDateTime value = TDateTimeFactory.createDateTime();
		DateField(String fieldName, IDateTime value, int autocomlete) {
			super(fieldName);

			// Stores a date-time rebuilt from the millisecond count rather than the object passed
			// in.
			this.value = getDate(value.getTime().getTime());
			this.autocomplete = autocomlete;
		}
		
		DateField(String fieldName, UdrStruct udr, int autocomlete) {
			super(fieldName);
			
			this.autocomplete = autocomlete;
			
			try {
				if (udr.hasField(this.name) && udr.getFieldDateValue(this.name) != null) {
					this.value = getDate(udr.getFieldDateValue(this.name).getTime());
				}
			}
			catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		DateField duplicate() {
			final DateField copy = new DateField(this.name, this.value, this.autocomplete);
			copy.change = this.change;
			return copy;
		}
		@Override
		IDateTime getValue() {
			return this.value;
		}
		/**
		 * Only code 1 qualifies here, so a field built with 2 reports false for insert but true
		 * for update.
		 */
		boolean isInsertAutocomplete() {
			return autocomplete == 1;
		}
		
		boolean isUpdateAutocomplete() {
			return autocomplete == 1 || autocomplete == 2;
		}
		
		@Override
		void setValue(Object value) {
			// Precondition: value must be an IDateTime; like the constructor, it is rebuilt from
			// its milliseconds.
			this.value = getDate(((IDateTime)value).getTime().getTime());
			this.change = true;
		}
		
		private IDateTime getDate(long ms) {
			return TDateTimeFactory.createDateTime(ms); 
		}
	}
	
	
	
	protected String name;
	/**
	 * True after setValue or addValue until clearChange; constructors leave it false, and
	 * duplicate copies it.
	 */
	protected boolean change;
	
	EntityField(String fieldName) {
		// Names are kept upper-cased, so record lookups use that form; for example "price" becomes
		// "PRICE".
		this.name = new String(fieldName.toUpperCase());
	}
	
	void clearChange() {
		this.change = false;
	}
	
	abstract EntityField duplicate();
		
	String getName() {
		return new String(this.name);
	}

	abstract Object getValue();
	
	boolean isChange() {
		return this.change;
	}
	
	abstract void setValue(Object value);
}
