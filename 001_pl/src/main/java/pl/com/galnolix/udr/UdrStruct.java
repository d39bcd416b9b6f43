/*
 * Named, typed record of fields: FieldType lists the value kinds, and each getField...Value
 * accessor reads one field by name as that kind, declaring UdrException when it cannot. STRUCT and
 * TABLE fields hold nested records and lists, so a struct can form a tree. asIterator walks the
 * fields as name, type and value triples, and hasField tests for a field without going through an
 * exception.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

public interface UdrStruct
{
	public static interface UdrStructField
	{
		String getName();

		FieldType getType();

		Object getValue();
	}

	enum FieldType {
		IDENTIFIER,
		DATE,
		BIGDECIMAL,
		BOOLEAN,
		INTEGER,
		STRING,
		STRUCT,
		TABLE
	}

	Iterator<UdrStructField> asIterator();

	BigDecimal getFieldBigDecimalValue(String fieldName) throws UdrException ;
	Boolean getFieldBooleanValue(String fieldName) throws UdrException;
	FieldType getFieldType(String fieldName) throws UdrException;
	Date getFieldDateValue(String fieldName) throws UdrException;
	Object getFieldObjectValue(String fieldName) throws UdrException;
	UdrIdentifier getFieldIdentifierValue(String fieldName) throws UdrException;
	Integer getFieldIntegerValue(String fieldName) throws UdrException;
	String getFieldStringValue(String fieldName) throws UdrException;
	UdrStruct getFieldStructValue(String fieldName) throws UdrException;
	UdrTable getFieldTableValue(String fieldName) throws UdrException;

	boolean hasField(String fieldName);

}
