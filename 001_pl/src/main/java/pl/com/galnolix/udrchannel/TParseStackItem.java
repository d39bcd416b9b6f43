/*
 * Holds one typed, named value: the first constructor parses a scalar from raw text, the second
 * wraps an identifier that is already converted, and the third creates a default value or an empty
 * container that setValue can replace later. Types a constructor cannot build raise
 * EXmlConversionException.
 */
package pl.com.galnolix.udrchannel;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct.FieldType;

class TParseStackItem {
	private FieldType locType;
	private Object locValue;
	private String locName;

	TParseStackItem(FieldType type, String rawValue, String name, String rawIsNull)
			throws EXmlConversionException {
		super();
		locName = name;
		locType = type;
		boolean isNull = true;
		// A missing null flag means not null; only "true", in any letter case, marks the value as
		// null.
		if (rawIsNull == null) {
			rawIsNull = "false";
		}
		if (rawIsNull.compareToIgnoreCase("true") == 0) {
			isNull = true;
		} else {
			isNull = false;
		}

		switch (locType) {
		case BIGDECIMAL:
			if (isNull) {
				locValue = null;
			} else {
				locValue = new BigDecimal(rawValue);
			}
			break;
		case BOOLEAN:
			if (isNull) {
				locValue = null;
			} else {
				// Any text other than "true" in some letter case, such as "yes" or "1", gives
				// false.
				locValue = rawValue.equalsIgnoreCase("true") ? new Boolean(true) : new Boolean(false);
			}
			break;
		case DATE:
			if (isNull) {
				locValue = null;
			} else {
				// The raw text is a millisecond count; BigDecimal accepts a fractional form and
				// longValue drops the fraction, so "1500.7" becomes 1500 ms.
				BigDecimal dateNumber = new BigDecimal(rawValue);
				Date tempDate = new Date(dateNumber.longValue());
				locValue = tempDate;
			}
			break;
		case IDENTIFIER:
			locValue = new String(rawValue);
			break;
		case INTEGER:
			if (isNull) {
				locValue = null;
			} else {
				// Text that is not a whole number, such as "1.5", throws NumberFormatException
				// rather than EXmlConversionException; malformed BIGDECIMAL and DATE text does the
				// same.
				locValue = new Integer(rawValue);
			}
			break;
		case STRING:
			if (isNull) {
				locValue = null;
			} else {
				locValue = new String(rawValue);
			}
			break;
		// STRUCT and TABLE have no text form here and must use the container constructor.
		default:
			throw new EXmlConversionException("Typ danych: " + locType.toString()
					+ " nie jest obsługiwany przez ten konstruktor");
		}

	}

	TParseStackItem(String name, UdrIdentifier value) throws EXmlConversionException {
		super();
		locName = name;
		locType = FieldType.IDENTIFIER;
		locValue = value;
	}

	/**
	 * tableItemType is read only for TABLE; a DATE defaults to the current time, not to time zero.
	 */
	TParseStackItem(String name, FieldType type, FieldType tableItemType) throws EXmlConversionException {
		super();
		locName = name;
		locType = type;
		switch (locType) {
		case BIGDECIMAL:
			locValue = BigDecimal.ZERO;
			break;
		case BOOLEAN:
			locValue = new Boolean(false);
			break;
		case DATE:
			locValue = new Date();
			break;
		case IDENTIFIER:
			locValue = UdrFactory.createNullIdentifier();
			break;
		case INTEGER:
			locValue = new Integer(0);
			break;
		case STRING:
			locValue = new String("");
			break;
		case STRUCT:
			locValue = new TBasicUdrStruct();
			break;
		case TABLE:
			locValue = new TBaseUdrTable(tableItemType);
			break;
		default:
			throw new EXmlConversionException("Typ danych: " + locType.toString()
					+ " nie jest obsługiwany przez ten konstruktor");
		}

	}

	FieldType getType() {
		return locType;
	}

	Object getValue() {
		return locValue;
	}

	void setValue(Object newValue) {
		locValue = newValue;
	}

	String getName() {
		return locName;
	}
}
