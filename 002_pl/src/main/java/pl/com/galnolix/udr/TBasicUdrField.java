/*
 * A named field of a UdrStruct that checks at construction that the class of a non-null value
 * matches the declared FieldType, and afterwards only exposes it through getters.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

class TBasicUdrField implements UdrStruct.UdrStructField
{
	private Object locVal = null;
	private String locName = "";
	private UdrStruct.FieldType locType;

	/**
	 * Stores the name, type and value before checking, and throws UdrException naming the expected
	 * class on a mismatch.
	 */
	TBasicUdrField(String name, UdrStruct.FieldType type, Object val) throws UdrException
	{
		this.locName = name;
		this.locType = type;
		this.locVal = val;
		// A null value is accepted for every type and skips the class check.
		if (val == null)
			return;
		switch (this.locType)
		{
		case STRING:
			if (!(val instanceof String))
				throw new UdrException("Typ obiektu nie jest String");
			break;
		case INTEGER:
			if (!(val instanceof Integer))
				throw new UdrException("Typ obiektu nie jest Integer");
			break;
		case BIGDECIMAL:
			if (!(val instanceof BigDecimal))
				throw new UdrException("Typ obiektu nie jest BigDecimal");
			break;
		case DATE:
			// This checks java.util.Date, so a java.sql.Date or a Timestamp also passes as a
			// subclass.
			if (!(val instanceof Date))
				throw new UdrException("Typ obiektu nie jest Date");
			break;
		case BOOLEAN:
			if (!(val instanceof Boolean))
				throw new UdrException("Typ obiektu nie jest Boolean");
			break;
		case STRUCT:
			if (!(val instanceof UdrStruct))
				throw new UdrException("Typ obiektu nie jest UdrStruct");
			break;
		case TABLE:
			if (!(val instanceof UdrTable))
				throw new UdrException("Typ obiektu nie jest UdrTable");
			break;
		case IDENTIFIER:
			if (!(val instanceof UdrIdentifier))
				throw new UdrException("Typ obiektu nie jest UdrIdentifier");
			break;
		// Types without a case here, such as BYTEA, accept any value unchecked.
		default:
			break;
		}
	}

	@Override
	public Object getValue()
	{
		return this.locVal;
	}

	@Override
	public UdrStruct.FieldType getType()
	{
		return this.locType;
	}

	@Override
	public String getName()
	{
		return this.locName;
	}
}
