/*
 * Base for in-memory row sets whose Object[] rows follow a shared column map, which gives each
 * lower-case field name a slot number and a type. Subclasses store and count the rows. This class
 * reads field types from the map and builds a reorder plan, which addRow uses to move rows fetched
 * under another column layout into this one.
 */
package pl.com.galnolix.sqldb;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;

public abstract class SqlRawData {

	protected UdrColumnMap structColMap = null;

	public SqlRawData(UdrColumnMap structColMap) {
		this.structColMap = structColMap;
	}

	
	// Returns a column reorder plan (target column -> source column), or null when no reordering is needed
	public int[] prepareMixPlan(UdrColumnMap newColMap) throws Exception{
		
		// Equal maximum column numbers are the only whole-layout test; each field is then checked
		// for presence in the new map.
		if(newColMap.getMaxColumnNumber() != structColMap.getMaxColumnNumber()) {
			throw new Exception("Incompatible column map");
		}
		
		// A slot keeps -1 when its field sits at the same position in both maps, and addRow reads
		// -1 as "copy from the same index".
		int[] plan = new int[ structColMap.getMaxColumnNumber() ];
		for (int i = 0; i < plan.length; i++) {
			plan[i] = -1;
		}
		
		boolean isAltered = false;
		for ( String field : structColMap ) {
			UdrColumnMapItem item = structColMap.get(field);

			UdrColumnMapItem newItem = newColMap.get(field);
			if(newItem == null)
				throw new Exception("Incompatible column map, field not found: "+field);			

			// Example: field id in slot 0 here and in slot 2 in the new map gives plan[0] = 2, so
			// addRow copies the incoming row[2] into slot 0.
			if(item.getColumnNumber() != newItem.getColumnNumber()) {
				isAltered = true;
				plan[ item.getColumnNumber() ] = newItem.getColumnNumber();
			}
		}
		
		// Returning null when nothing moved lets addRow store incoming rows without copying them.
		if(!isAltered) {
			plan = null;
		}
		
		return plan;
	}

	abstract public int getSize();

	public UdrStruct.FieldType getFieldType(String fieldName) throws UdrException{
		// The name is lower-cased before lookup, so it matches only map keys stored in lower case;
		// an unknown name throws instead of returning null.
		UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
		if(fd == null)
			throw new UdrException("Brak pola: "+fieldName);
		return fd.getColumnType();
	}
	
	public boolean hasField(String fieldName){
		if(structColMap.containsKey(fieldName.toLowerCase()))
			return true;
		return false;
	}
	
}
