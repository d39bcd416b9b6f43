/*
 * Keeps a table row as a map of typed field holders, filled from a UdrStruct and turned back into
 * a UdrStruct, named statement parameters, or insert, update and select SQL text. Subclasses
 * register each column with a put method, then read and write it through the typed get and set
 * methods. Every set sets the field's change flag. When a checkChanges argument is true, toUdr,
 * prepareParams and prepareUpdateSql cover only fields whose flag is set, so clearChangeFlag and
 * setChangeFlag decide which columns are written. SQL placeholders are ':d' plus the column name,
 * matching the 'd' prefix that prepareParams puts on parameter names.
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
	 * Field holders keyed by the upper-cased column name. Element names are upper-cased too, so
	 * lookups ignore the case of the name passed in. HashMap iteration order is unspecified, so
	 * the column order in generated SQL and parameter lists can vary.
	 */
	protected HashMap<String, TableElement> elements = null;

	protected SqlDbTable() {
		elements = new HashMap<String, TableElement>();
	}

	/**
	 * Builds the struct by type-testing each value: strings, identifiers, dates (as their time),
	 * numbers (as BigDecimal) and integers. A null value passes no instanceof test, so null fields
	 * are left out. With parLpCheckChanges true, unchanged fields are left out too.
	 */
	protected UdrStruct toUdr(boolean parLpCheckChanges) {
		TBasicUdrStruct locLpStruct = new TBasicUdrStruct();

		Iterator<TableElement> myIterator = this.elements.values().iterator();
		while (myIterator.hasNext()) {
			TableElement aValue = myIterator.next();

			if (parLpCheckChanges && !aValue.isChange())
				continue;

			if (aValue.getValue() instanceof String)
				locLpStruct.addStringValue(aValue.getName(), aValue.getValue().toString());
			else if (aValue.getValue() instanceof UdrIdentifier)
				locLpStruct.addIdentifierValue(aValue.getName(), (UdrIdentifier)aValue.getValue());
			else if (aValue.getValue() instanceof IDateTime)
				locLpStruct.addDateValue(aValue.getName(), ((IDateTime)aValue.getValue()).getTime());
			else if (aValue.getValue() instanceof INumber)
				locLpStruct.addBigDecimalValue(aValue.getName(), ((INumber)aValue.getValue()).asBigDecimal());
			else if (aValue.getValue() instanceof Integer)
				locLpStruct.addIntegerValue(aValue.getName(), (Integer)aValue.getValue());
		}

		return locLpStruct;
	}

	/**
	 * Each put method registers a column and reads its first value from the struct. Registering a
	 * name again replaces the earlier holder, and a freshly loaded holder starts with its change
	 * flag false.
	 */
	protected void putIdentifier(String parLpFieldName, UdrStruct parLpStruct) {
		elements.put(parLpFieldName.toUpperCase(), new TableIdentifier(parLpFieldName, parLpStruct));
	}

	protected void putInteger(String parLpFieldName, UdrStruct parLpStruct) {
		putInteger (parLpFieldName, parLpStruct, false);
	}

	/**
	 * With locpIsZeroIfNull true, a missing, null or non-numeric field loads as 0 instead of null.
	 */
	protected void putInteger(String parLpFieldName, UdrStruct parLpStruct, boolean locpIsZeroIfNull) {
		elements.put(parLpFieldName.toUpperCase(), new TableInteger(parLpFieldName, parLpStruct, locpIsZeroIfNull));
	}

	protected void putDate(String parLpFieldName, UdrStruct parLpStruct) {
		elements.put(parLpFieldName.toUpperCase(), new TableDate(parLpFieldName, parLpStruct));
	}

	/**
	 * Uses the nullable TableDate constructor, so a missing or null field gives a null value
	 * instead of today's date.
	 */
	protected void putDate(String parLpFieldName, UdrStruct parLpStruct, boolean locpIsKeepNull) {
		elements.put(parLpFieldName.toUpperCase(), new TableDate(parLpFieldName, parLpStruct, true));
	}

	protected void putString(String parLpFieldName, UdrStruct parLpStruct) {
		elements.put(parLpFieldName.toUpperCase(), new TableString(parLpFieldName, parLpStruct));
	}

	protected void putDecimal(String parLpFieldName, UdrStruct parLpStruct) {
		elements.put(parLpFieldName.toUpperCase(), new TableDecimal(parLpFieldName, parLpStruct));
	}

	/**
	 * Every get, set and isNull method expects the name to have been registered by a put method.
	 * For an unknown name, elements.get returns null and the call throws NullPointerException.
	 * Casts follow the registered holder type, so reading a field as the wrong type throws
	 * ClassCastException.
	 */
	protected Integer getInteger(String parLpFieldName) {
		Object locLpValue = elements.get(parLpFieldName.toUpperCase()).getValue();
		if (locLpValue == null)
			return null;
		else
			return (Integer)locLpValue;
	}

	protected boolean isNull(String parLpFieldName) {
		Object locLpValue = elements.get(parLpFieldName.toUpperCase()).getValue();
		if (locLpValue == null)
			return true;
		else
			return false;
	}

	protected UdrIdentifier getIdentifier(String parLpFieldName) {
		return (UdrIdentifier)elements.get(parLpFieldName.toUpperCase()).getValue();
	}

	protected IDateTime getDate(String parLpFieldName) {
		return (IDateTime)elements.get(parLpFieldName.toUpperCase()).getValue();
	}

	protected INumber getDecimal(String parLpFieldName) {
		return (INumber)elements.get(parLpFieldName.toUpperCase()).getValue();
	}

	protected void setInteger(String parLpFieldName, Integer parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	protected void setIdentifier(String parLpFieldName, UdrIdentifier parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	protected void setDate(String parLpFieldName, IDateTime parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	protected void setDecimal(String parLpFieldName, INumber parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	/**
	 * Adds to the stored number instead of replacing it, and marks the field changed. The field
	 * must have been registered with putDecimal, or the cast fails.
	 */
	protected void addDecimal(String parLpFieldName, INumber parLpValue) {
		TableDecimal locLpElement = (TableDecimal)elements.get(parLpFieldName.toUpperCase());
		locLpElement.addValue(parLpValue);
	}

	protected void setString(String parLpFieldName, String parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	protected String getString(String parLpFieldName) {
		return elements.get(parLpFieldName.toUpperCase()).getValue().toString();
	}

	protected void setDateTime(String parLpFieldName, IDateTime parLpValue) {
		elements.get(parLpFieldName.toUpperCase()).setValue(parLpValue);
	}

	protected void putDateTime(String parLpFieldName, UdrStruct parLpStruct) {
		elements.put(parLpFieldName.toUpperCase(), new TableDateTime(parLpFieldName, parLpStruct));
	}

	protected IDateTime getDateTime(String parLpFieldName) {
		return (IDateTime)elements.get(parLpFieldName.toUpperCase()).getValue();
	}

	protected void clearChangeFlag(String parLpFieldName) {
		elements.get(parLpFieldName.toUpperCase()).clearChange();
	}

	/**
	 * Clears the destination, then fills it with new holder objects made by duplicate, keeping
	 * each value and change flag. Keys come from getName, which is already upper case, so they
	 * match this map's keys.
	 */
	protected void copyTo(HashMap<String, TableElement> parLpDestination) {
		parLpDestination.clear();
		for (Iterator iterator = elements.keySet().iterator(); iterator.hasNext();) {
			TableElement locLpElement = elements.get((String)iterator.next()).duplicate();
			parLpDestination.put(locLpElement.getName(), locLpElement);
		}
	}

	public void clearChangeFlag() {
		Iterator<TableElement> iterator = elements.values().iterator();
		while (iterator.hasNext()) {
			TableElement aValue = iterator.next();
			aValue.clearChange();
		}
	}

	/**
	 * Marks every field changed, so the checkChanges paths then include all columns.
	 */
	public void setChangeFlag() {
		Iterator<TableElement> iterator = elements.values().iterator();
		while (iterator.hasNext()) {
			TableElement aValue = iterator.next();
			aValue.setChange();
		}
	}

	/**
	 * Builds one named parameter per field, named 'd' plus the column name, and uses a typed null
	 * parameter when the value is null. Dates and date-times both map to TIMESTAMP. Holders of
	 * other kinds, such as TableIdentifier, match no branch and get no parameter.
	 */
	protected ArrayList<ISqlDbStatementNamedParam> prepareParams(boolean parLpCheckChanges) {
		ArrayList<ISqlDbStatementNamedParam> locArray = TSqlDbNamedFactory.createEmptyParamList();

		Iterator<TableElement> myIterator = this.elements.values().iterator();
		while (myIterator.hasNext()) {
			TableElement aValue = myIterator.next();

			if (parLpCheckChanges && !aValue.isChange())
				continue;

			if (aValue instanceof TableString) {
				if (aValue.getValue() == null)
					locArray.add(TSqlDbNamedFactory.createNullParam("d" + aValue.getName(), ISqlDbStatementBaseParam.ParamType.STRING));
				else
					locArray.add(TSqlDbNamedFactory.createParam("d" + aValue.getName(), aValue.getValue().toString()));
			} else if ((aValue instanceof TableDate) || (aValue instanceof TableDateTime)) {

				if (aValue.getValue() == null)
					locArray.add(TSqlDbNamedFactory.createNullParam("d" + aValue.getName(), ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
				else
					locArray.add(TSqlDbNamedFactory.createParam("d" + aValue.getName(), (IDateTime) aValue.getValue()));
			} else if (aValue instanceof TableDecimal) {
				if (aValue.getValue() == null)
					locArray.add(TSqlDbNamedFactory.createNullParam("d" + aValue.getName(), ISqlDbStatementBaseParam.ParamType.NUMBER));
				else
					locArray.add(TSqlDbNamedFactory.createParam("d" + aValue.getName(), (INumber)aValue.getValue()));
			} else if (aValue instanceof TableInteger) {
				if (aValue.getValue() == null)
					locArray.add(TSqlDbNamedFactory.createNullParam("d" + aValue.getName(), ISqlDbStatementBaseParam.ParamType.INTEGER));
				else
					locArray.add(TSqlDbNamedFactory.createParam("d" + aValue.getName(), (Integer)aValue.getValue()));
			}
		}

		return locArray;
	}

	/**
	 * Builds 'update <table> set col=:dcol,... where key = :dkey and ...'. Fields in
	 * parLpDateSetArray are set to getdate() at the end whether changed or not. For table T, keys
	 * {ID}, date set {MODIFIED} and only NAME changed, the result is 'update T set
	 * NAME=:dNAME,MODIFIED=getdate() where ID = :dID'.
	 */
	protected String prepareUpdateSql(boolean parLpCheckChanges, String parLpTableName, String[] parLpKeyFieldsArray, String [] parLpDateSetArray) {
		String locLpReturn = "";
		String locLpHead = "update " + parLpTableName + " set ";
		String locLpBody = "";

		Iterator<TableElement> myIterator = this.elements.values().iterator();
		while (myIterator.hasNext()) {
			TableElement locLpTElement = myIterator.next();

			boolean isKeyField = false;
			for (int i=0; i<parLpKeyFieldsArray.length; i++) {
				if (locLpTElement.getName().equalsIgnoreCase(parLpKeyFieldsArray[i])) {
					isKeyField = true;
					break;
				}
			}

			// Key fields are tested before the change flag, so a changed key still stays out of
			// the set list.
			if (isKeyField)
				continue;

			if (parLpCheckChanges && !locLpTElement.isChange())
				continue;

			boolean isFinced = false;
			for (int i=0; i<parLpDateSetArray.length; i++) {
				if (locLpTElement.getName().equalsIgnoreCase(parLpDateSetArray[i])) {
					isFinced = true;
					break;
				}
			}
			// Date-set fields are skipped here and appended once below, so a registered field in
			// that list is not written twice.
			if (isFinced)
				continue;

			if (locLpBody.length() != 0)
				locLpBody += ",";

			locLpBody += locLpTElement.getName() + "=:d" + locLpTElement.getName();
		}
		for (int i=0; i<parLpDateSetArray.length; i++) {
			if (locLpBody.length() != 0)
				locLpBody += ",";
			locLpBody += parLpDateSetArray[i] + "=getdate()";
		}

		locLpReturn += locLpHead + locLpBody;

		String locLpWhere = " where ";
		for (int i=0; i<parLpKeyFieldsArray.length; i++) {
			if (i > 0)
				locLpWhere += " and ";
			locLpWhere += parLpKeyFieldsArray[i] + " = :d" + parLpKeyFieldsArray[i];
		}

		locLpReturn += locLpWhere;

		// An empty set list yields an empty string instead of a statement with no set clause. This
		// cannot happen when parLpDateSetArray is non-empty.
		if (locLpBody.length() == 0)
			locLpReturn = "";

		return locLpReturn;
	}

	/**
	 * Returns 'set identity_insert <table> on;' (or ' off;' when parIsInsert is false) once any
	 * listed identity field holds a non-null value, otherwise an empty string. This pairs with
	 * prepareInsertSqlSkipIdentityFields, which keeps non-null identity columns in the insert.
	 * Each listed field must be registered, because isNull is used.
	 */
	protected String prepareIdentityInsert(String parLpTableName, String[] parLpIdentityFieldsArray, boolean parIsInsert) {
		String locLpReturn = "";

		for (int i=0; i<parLpIdentityFieldsArray.length; i++) {
			if (!isNull(parLpIdentityFieldsArray[i])) {
				locLpReturn += "set identity_insert "
						+ parLpTableName
						+ (parIsInsert ? " on;" : " off;");
				break;
			}
		}
		return locLpReturn;
	}

	/**
	 * Lists every registered column except identity fields whose value is null, so the database
	 * generates those. Columns in parLpFinceFieldsArray get getdate(), the others ':d' plus the
	 * name. For table T with ID (identity, null), NAME and CREATED (in the fince list), the result
	 * is 'insert into T ( NAME,CREATED ) values ( :dNAME,getdate() )', with columns in map order.
	 */
	protected String prepareInsertSqlSkipIdentityFields(String parLpTableName, String[] parLpFinceFieldsArray, String[] parLpIdentityFieldsArray) {
		String locLpReturn = "";

		String locLpHead = "insert into " + parLpTableName + " ( ";
		String locLpBody = "";
		String locLpValue = "";

		Iterator<TableElement> myIterator = this.elements.values().iterator();
		while (myIterator.hasNext()) {
			TableElement locLpTElement = myIterator.next();

			boolean isFinced = false;
			boolean isIdentityInsert = false;
			for (int i=0; i<parLpIdentityFieldsArray.length; i++) {
				if (locLpTElement.getName().equalsIgnoreCase(parLpIdentityFieldsArray[i])) {
					// Only a null identity value drops the column. A non-null one stays in and
					// needs identity_insert switched on.
					if (isNull(parLpIdentityFieldsArray[i])) {
						isIdentityInsert = true;
					}
					break;
				}
			}

			if (!isIdentityInsert) {
				if (locLpBody.length() != 0)
					locLpBody += ",";

				if (locLpValue.length() != 0) 
					locLpValue += ",";

				locLpBody += locLpTElement.getName();
				for (int i=0; i<parLpFinceFieldsArray.length; i++) {
					if (locLpTElement.getName().equalsIgnoreCase(parLpFinceFieldsArray[i])) {
						isFinced = true;
						break;
					}
				}

				if (isFinced)
					locLpValue += "getdate()";
				else
					locLpValue += ":d" + locLpTElement.getName();
			}
		}

		locLpReturn += locLpHead + locLpBody + " ) values ( " + locLpValue + " )";
		// No columns left gives an empty string instead of an insert with an empty column list.
		if (locLpBody.length() == 0)
			locLpReturn = "";

		return locLpReturn;
	}

	/**
	 * With no identity fields, every registered column is inserted.
	 */
	protected String prepareInsertSql(String parLpTableName, String[] parLpFinceFieldsArray) {
		return prepareInsertSqlSkipIdentityFields(parLpTableName, parLpFinceFieldsArray, new String[0]);
	}

	/**
	 * For keys {ID, YEAR} on table T, this gives 'select * from T where ID = :dID and YEAR =
	 * :dYEAR'.
	 */
	protected String prepareSelectSql(String parLpTableName, String[] parLpKeyFieldsArray) {
		String locLpReturn = "";
		String locLpHead = "select * from " + parLpTableName;

		locLpReturn += locLpHead;

		locLpReturn += " where ";
		for (int i=0; i<parLpKeyFieldsArray.length; i++) {
			if (i > 0)
				locLpReturn += " and ";
			locLpReturn += parLpKeyFieldsArray[i] + " = :d" + parLpKeyFieldsArray[i];
		}

		return locLpReturn;
	}

	//////////////////////////////////////////////////////////
	//// wewnętrzne klasy z elementami działu danych
	//////////////////////////////////////////////////////////

	protected abstract class TableElement {
		/**
		 * Upper-cased column name, used as the map key, as the SQL column and as the parameter
		 * suffix.
		 */
		protected String name;
		/**
		 * Starts false. It is set by every setValue and by setChangeFlag, and read by the
		 * checkChanges paths.
		 */
		protected boolean change;

		TableElement(String parLpFieldName) {
			super();
			name = new String(parLpFieldName.toUpperCase());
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
			// Returns a copy of the name string.
			return new String(name);
		}

		public abstract Object getValue();
		abstract void setValue(Object parLpObject);
		public abstract TableElement duplicate();
	}

	protected class TableInteger extends TableElement {
		/**
		 * The 0 initializer is what stays if reading the struct throws UdrException, because the
		 * catch only prints the trace.
		 */
		protected Integer value = 0;

		TableInteger(String parLpFieldName, Integer parLpValue) {
			super(parLpFieldName);
			value = parLpValue;
		}

		/**
		 * Accepts Integer, BigDecimal or Long field values, converted through
		 * UdrFactory.getKeyIdAsInt. Any other type, a null or a missing field falls back to 0 or
		 * null according to locpIsZeroIfNull.
		 */
		TableInteger(String parLpFieldName, UdrStruct parLpStruct, boolean locpIsZeroIfNull) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldObjectValue(name) != null
						&& (parLpStruct.getFieldObjectValue(name) instanceof Integer
								|| parLpStruct.getFieldObjectValue(name) instanceof BigDecimal
								|| parLpStruct.getFieldObjectValue(name) instanceof Long))
					value = new Integer(UdrFactory.getKeyIdAsInt (parLpStruct.getFieldObjectValue(name)));
				else
					if (locpIsZeroIfNull)
						value = 0;
					else
						value = null;
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		public Integer getValue() {
			return value;
		}

		void setValue(Object parLpObject) {
			if (parLpObject == null)
				value = null;
			else
				value = (Integer)parLpObject;
			change = true;
		}

		public TableInteger duplicate() {
			TableInteger locLpToReturn = new TableInteger(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}
	}

	protected class TableIdentifier extends TableElement {
		protected UdrIdentifier value = null;

		TableIdentifier(String parLpFieldName, UdrIdentifier parLpValue) {
			super(parLpFieldName);
			value = parLpValue;
		}

		/**
		 * The value stays null unless the struct holds a non-null identifier for the field.
		 */
		TableIdentifier(String parLpFieldName, UdrStruct parLpStruct) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldIdentifierValue(name) != null
						&& parLpStruct.getFieldIdentifierValue(name) instanceof UdrIdentifier)
					value = parLpStruct.getFieldIdentifierValue(name);
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		public UdrIdentifier getValue() {
			return value;
		}

		void setValue(Object parLpObject) {
			value = (UdrIdentifier)parLpObject;
			change = true;
		}

		public TableIdentifier duplicate() {
			TableIdentifier locLpToReturn = new TableIdentifier(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}

	}

	protected class TableDecimal extends TableElement {
		/**
		 * Defaults to 0, which is kept when the field is missing or null, so a decimal never loads
		 * as null from a struct.
		 */
		protected INumber value = TNumbersFactory.createNumber(0);

		TableDecimal(String parLpFieldName, UdrStruct parLpStruct) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldBigDecimalValue(name) != null)
					value = TNumbersFactory.createNumber(parLpStruct.getFieldBigDecimalValue(name));
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		TableDecimal(String parLpFieldName, INumber parLpValue) {
			super(parLpFieldName);
			value = TNumbersFactory.createNumber(parLpValue);
		}

		public INumber getValue() {
			return value;
		}

		void setValue(Object parLpObject) {
			value = TNumbersFactory.createNumber ((INumber)parLpObject);
			change = true;
		}

		void addValue(INumber parLpObject) {
			value = value.add ((INumber)parLpObject);
			change = true;
		}

		public TableDecimal duplicate() {
			TableDecimal locLpToReturn = new TableDecimal(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}
	}

	protected class TableString extends TableElement {
		/**
		 * Starts as an empty string, which is kept when the field is missing or null. getValue
		 * hands out a copy.
		 */
		protected String value = new String("");

		TableString(String parLpFieldName, UdrStruct parLpStruct) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldStringValue(name) != null)
					value = new String(parLpStruct.getFieldStringValue(name));
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		TableString(String parLpFieldName, String parLpValue) {
			super(parLpFieldName);
			value = new String(parLpValue);
		}

		public String getValue() {
			return new String(value);
		}

		void setValue(Object parLpObject) {
			// Stores the argument's toString, so a null argument throws NullPointerException.
			value = new String(parLpObject.toString());
			change = true;
		}

		public TableString duplicate() {
			TableString locLpToReturn = new TableString(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}
	}

	protected class TableDate extends TableElement {
		/**
		 * The default is today's date, already cut to the day by getDate. The two-argument
		 * constructor keeps it when the struct has no value.
		 */
		IDateTime value = getDate(TDateTimeFactory.createDateTime().getTime().getTime());

		TableDate(String parLpFieldName, UdrStruct parLpStruct) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldDateValue(name) != null)
					value = getDate (parLpStruct.getFieldDateValue(name).getTime());
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Turns milliseconds into a date, then rebuilds it from year, month and day only, dropping
		 * the time of day. If the rebuild throws, the untruncated value is returned.
		 */
		protected IDateTime getDate (long parLpTick) {
			IDateTime locLpReturn = TDateTimeFactory.createDateTime(parLpTick);
			try {
				locLpReturn = TDateTimeFactory.createDateTime(locLpReturn.getYear(), locLpReturn.getMonth(), locLpReturn.getDay());
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			return locLpReturn;
		}

		TableDate(String parLpFieldName, UdrStruct parLpStruct, boolean parLpIsNullable) {
			super(parLpFieldName);
			try {
				if (parLpStruct.hasField(name) && parLpStruct.getFieldDateValue(name) != null)
					value = getDate (parLpStruct.getFieldDateValue(name).getTime());
				else
					value = null;
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Used by duplicate. It keeps null and cuts a non-null value to the day again.
		 */
		TableDate(String parLpFieldName, IDateTime parLpValue) {
			super(parLpFieldName);
			if (parLpValue == null)
				value = null;
			else
				value = getDate (parLpValue.getTime().getTime());
		}

		public IDateTime getValue() {
			return value;
		}

		/**
		 * Null clears the date. Any other value is cut to the day before it is stored.
		 */
		void setValue(Object parLpObject) {
			if (parLpObject == null)
				value = null;
			else
				value = getDate (((IDateTime)parLpObject).getTime().getTime());
			change = true;
		}

		public TableDate duplicate() {
			TableDate locLpToReturn = new TableDate(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}
	}

	protected class TableDateTime extends TableElement {
		/**
		 * Same initializer as TableDate, but this class's getDate keeps the full timestamp, so the
		 * default is the current date and time.
		 */
		IDateTime value = getDate(TDateTimeFactory.createDateTime().getTime().getTime());

		TableDateTime(String parLpFieldName, UdrStruct parLpStruct) {
			super(parLpFieldName);
			try {
				// A missing field keeps the current-time default, while a field that is present
				// but null loads as null.
				if (parLpStruct.hasField(name) && parLpStruct.getFieldDateValue(name) != null)
					value = getDate (parLpStruct.getFieldDateValue(name).getTime());
				else if (parLpStruct.hasField(name) && parLpStruct.getFieldDateValue(name) == null)
					value = null;
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		TableDateTime(String parLpFieldName, IDateTime parLpValue) {
			super(parLpFieldName);
			if (parLpValue == null)
				value = null;
			else
				value = getDate (parLpValue.getTime().getTime());
		}

		/**
		 * Unlike TableDate.getDate, this does no truncation, so the time of day is kept.
		 */
		protected IDateTime getDate (long parLpTick) {
			return TDateTimeFactory.createDateTime(parLpTick);
		}

		public IDateTime getValue() {
			return value;
		}

		void setValue(Object parLpObject) {
			value = getDate (((IDateTime)parLpObject).getTime().getTime());
			change = true;
		}

		public TableDateTime duplicate() {
			TableDateTime locLpToReturn = new TableDateTime(name, value);
			locLpToReturn.change = change;
			return locLpToReturn;
		}
	}
}
