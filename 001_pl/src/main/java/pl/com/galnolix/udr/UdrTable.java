/*
 * Positional list of values that share one declared FieldType, read by index.
 */
package pl.com.galnolix.udr;

public interface UdrTable
{
	UdrStruct.FieldType getTableType() ;

	Object getValue(int index) throws IndexOutOfBoundsException ;

	int getCount();
}
