/*
 * Marker type with no methods; ordering between records comes only from recCompare.
 */
package pl.com.galnolix.utilities.binarytreeindex;

public interface IIndexedRecord
{

}
