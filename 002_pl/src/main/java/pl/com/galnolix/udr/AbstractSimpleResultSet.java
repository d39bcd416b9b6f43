/*
 * Adapts a JDBC ResultSet to ISimpleResultSet. The constructor reads the label of each column and
 * maps its SQL type to a UdrStruct.FieldType, and getValue then converts a column of the current
 * row by that mapped type. Callers move through rows with nextRow and index columns from 0, while
 * the JDBC calls use index + 1. SQLExceptions are rethrown as UdrException.
 */
package pl.com.galnolix.udr;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public abstract class AbstractSimpleResultSet implements ISimpleResultSet
{
	protected ResultSet locRs = null;
	protected UdrStruct.FieldType[] inColTypes = null;
	String[] inColNames = null;
	
	/**
	 * Konstruktor inicjalizuje nested object oraz tablice nazw i typow kolumn.
	 * 
	 * @throws UdrException 
	 */
	protected AbstractSimpleResultSet(ResultSet rs) throws UdrException
	{
		this.locRs = rs;
		try
		{
			this.inColNames = new String[this.locRs.getMetaData().getColumnCount()];
			for (int index = 0; index < this.inColNames.length; index++)
				this.inColNames[index] =  this.locRs.getMetaData().getColumnLabel(index + 1);
		}
		catch (SQLException e)
		{
			throw new UdrException(e.getMessage(), e);
		}

		// The names are filled first so that a type-mapping failure can cite the column name and,
		// when UdrFactory rejects the type, its Java class name.
		try
		{
			this.inColTypes = new UdrStruct.FieldType[this.locRs.getMetaData().getColumnCount()];
			for (int index = 0; index < this.inColTypes.length; index++)
			{
				try
				{
					this.inColTypes[index] = UdrFactory.sqlType2UdrFieldType(this.locRs.getMetaData().getColumnType(index + 1));
				}
				catch (SQLException e)
				{
					throw new UdrException("Pole: " + this.inColNames[index] + "; " + e.getMessage(), e);
				}
				catch (UdrException e)
				{
					String class_name = this.locRs.getMetaData().getColumnClassName(index + 1);
					throw new UdrException("Pole: " + this.inColNames[index] + "; Klasa: " + class_name + "; " + e.getMessage(), e);
				}
			}
		}
		catch (SQLException e)
		{
			throw new UdrException(e.getMessage(), e);
		}
		
	}

	@Override
	public Object getValue(int index) throws UdrException
	{
		try
		{
			switch (this.inColTypes[index])
			{
			case STRING:
				String val = this.locRs.getString(index + 1);
				if (val == null) return null;
				return val.trim();
			case INTEGER:
				// Short values are widened through their decimal string, e.g. (short) 7 becomes
				// Integer 7; any other non-null value is cast to Integer.
				Object iVal = this.locRs.getObject(index + 1);
				if (iVal == null) return null;
				if (iVal instanceof Short)
					return Integer.parseInt(((Short)iVal).toString());
				else
					return ((Integer)iVal);
			case DATE:
				Object dVal = this.locRs.getObject(index + 1);
				if (dVal == null) return null;
				// The value must be a Timestamp, and its milliseconds become a java.sql.Date.
				Timestamp timestemp = (Timestamp)dVal;
				return new Date(timestemp.getTime());
			case BIGDECIMAL:
				return this.locRs.getBigDecimal(index + 1);
			case BOOLEAN:
				// JDBC getBoolean gives false for SQL NULL, so null is never returned for this
				// type.
				return this.locRs.getBoolean(index + 1);
			case STRUCT:
				// STRUCT, TABLE and IDENTIFIER columns fall through to the final return null.
				break;
			case TABLE:
				break;
			case IDENTIFIER:
				break;
			case BYTEA:
			   byte[] jpeg = locRs.getBytes(index + 1);
			   if (jpeg == null) return null;
			   return jpeg;
			}
		}
		catch (SQLException e)
		{
			throw new UdrException(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String[] getColumnNames()
	{
		// Returns the array the constructor filled, not a copy, so changes made by a caller show
		// in later calls.
		return inColNames;
	}
	
	@Override
	public UdrStruct.FieldType[] getColumnTypes()
	{
		return this.inColTypes;
	}

	
	@Override
	public boolean nextRow() throws UdrException
	{
		try
		{
			return this.locRs.next();
		}
		catch (SQLException e)
		{
			throw new UdrException(e.getMessage(), e);
		}
	}

}
