package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

/**
 * Definicja obiektu przechowującego listę nazwanych pól o różnych typach
 */
public interface UdrStruct {
	/**
	 * compareUdrByField orders fields of different types by their position in this enum, so adding
	 * or reordering constants changes sort results.
	 */
	public static enum FieldType {IDENTIFIER,DATE,BIGDECIMAL,BOOLEAN,INTEGER,STRING,STRUCT,TABLE,BYTEA};
	
	/**
	 * Aby mieć dostęp do typowanych obiektów UDR-a bez zależności od tego w jaki
	 * sposób są one ustawiane
	 */
	public static interface UdrStructField {
		/**
		 * The value's class matches getType; for example, a BIGDECIMAL field holds a BigDecimal.
		 * The value may be null.
		 */
		public Object getValue();
		public FieldType getType();
		public String getName();
	}
	
	public String getFieldStringValue(String nam) throws UdrException;
	
	public BigDecimal getFieldBigDecimalValue(String nam) throws UdrException;
	
	public Boolean getFieldBooleanValue(String nam) throws UdrException;
	
	public Date getFieldDateValue(String nam) throws UdrException;
	
	public UdrIdentifier getFieldIdentifierValue(String nam) throws UdrException;
	
	public Integer getFieldIntegerValue(String nam) throws UdrException;
	
	public UdrStruct getFieldStructValue(String nam) throws UdrException;
	
	public UdrTable getFieldTableValue(String nam) throws UdrException;
	
	public Object getFieldObjectValue(String nam) throws UdrException;

	public boolean hasField(String nam);

	/**
	 * Czy pole istnieje i ma wartość różną od null
	 */
	public default boolean hasNotNullField(String nam) throws UdrException {
		return hasField(nam) && getFieldObjectValue(nam) != null;
	}
	
	public FieldType getFieldType(String nam) throws UdrException;
	
	public Iterator<UdrStruct.UdrStructField> asIterator();
			
	byte[] getFieldBytes(String nam) throws UdrException;
	
}
