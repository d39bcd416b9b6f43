/*
 * Wraps a JDBC ResultSet, reading column names and the FieldType mapped from each SQL type once in
 * the constructor. getValue then converts the current row's values according to those cached
 * types. Indexes are zero-based and shifted to JDBC's 1-based columns. close is left to
 * subclasses.
 */
package pl.com.galnolix.udr;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * @Description
 *   Standardowy obiekt udr-owy opakowujacy wynik z zapytania SQL. 
 * 
 *
 */
public abstract class AbstractSimpleResultSet implements ISimpleResultSet {
	protected ResultSet locRs = null;
	protected UdrStruct.FieldType inColTypes[] = null;
	String inColNames[] = null;

	protected AbstractSimpleResultSet(ResultSet rs) throws UdrException {
		locRs = rs;
		
		// Pobieramy liste pol
		try {
			inColNames = new String[locRs.getMetaData().getColumnCount()];
			for(int i=0; i < inColNames.length; i++) {
				inColNames[i] = locRs.getMetaData().getColumnName(i+1);
			}
		} catch (SQLException e1) {
			throw new UdrException(e1.getMessage(), e1);
		}		
		
		// Typy a UdrFieldType
		try {
			inColTypes = new UdrStruct.FieldType[locRs.getMetaData().getColumnCount()];
			for(int i=0; i < inColTypes.length; i++) {
				try {
					// An unmapped SQL type fails with the column name and its Java class name in
					// the message.
					inColTypes[i] = UdrFactory.sqlType2UdrFieldType(locRs.getMetaData().getColumnType(i+1));
				 } catch (SQLException e1) {
					throw new UdrException("Pole: " + inColNames[i] + "; " + e1.getMessage(), e1);
				 } catch (UdrException e1) {
					 String clazz = locRs.getMetaData().getColumnClassName(i+1);
					 throw new UdrException("Pole: " + inColNames[i] + "; Klasa: " + clazz + "; " + e1.getMessage(), e1);
					}
			}
		} catch (SQLException e1) {
			throw new UdrException(e1.getMessage(), e1);
		}						
	}	
	

	public Object getValue(final int index) throws UdrException {	
		try {
			// An index outside 0..column count − 1 throws ArrayIndexOutOfBoundsException.
			switch (inColTypes[index]) {

			case INTEGER:
				{
					Object obj = locRs.getObject(index + 1);
					if (obj == null) {
						return null;
					}
					if (obj instanceof Short) {
						// A Short is widened to Integer through its text, e.g. 7 becomes 7; any
						// other non-null object must already be an Integer.
						return Integer.parseInt(((Short) obj).toString());
					} else {
						return (Integer) obj;
					}
				}

			case STRING:
				{
					String s = locRs.getString(index + 1);
					if (s == null) {
						return null;
					}
					// Trims both ends, e.g. a padded CHAR value "AB   " becomes "AB".
					return s.trim();
				}

			case DATE:
				{
					Object obj = locRs.getObject(index + 1);
					if (obj == null) {
						return null;
					}
					// Expects a Timestamp and returns a java.sql.Date with the same milliseconds.
					Timestamp ts = (Timestamp) obj;
					return new Date(ts.getTime());
				}

			case BOOLEAN:
				// JDBC getBoolean gives false for SQL NULL, so this case never returns null.
				return locRs.getBoolean(index + 1);

			case BIGDECIMAL:
				return locRs.getBigDecimal(index + 1);

			default:
				return null;
			}
		} catch (SQLException e) {
			throw new UdrException(e.getMessage(), e);
		}
	}
	
	
	public String[] getColumnNames() {
		return inColNames;
	}
	
	
	public UdrStruct.FieldType[] getColumnTypes() {
		return inColTypes;
	}	

	public boolean nextRow() throws UdrException {
		try {
			return locRs.next();
		} catch (SQLException e) {
			throw new UdrException(e.getMessage(), e);
		}
	}
}
