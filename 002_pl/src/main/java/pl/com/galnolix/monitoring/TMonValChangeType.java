/*
 * Defines one kind of value change for monitoring, named by valChangeName and exposed through
 * getTypeValue as a single-field UDR structure. Its id can be reset through setTypeId, while
 * equality depends only on the name read back from that structure.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TMonValChangeType implements IMonTypeDef {

	private int typeId = -1;								// id typu
	private String valChangeName;							// nazwa typu zmiany
	private String localizedValChangeName;

	/**
	 * Konstruktor
	 * 
	 * @param typeId id typu
	 * @param valChangeName nazwa typu zmiany
	 * @param localizedValChangeName zlokalizowana nazwa typu zmiany
	 */
	TMonValChangeType(int typeId, String valChangeName, String localizedValChangeName) {
		
		this.typeId = typeId;
		this.valChangeName = valChangeName;
		// A null or empty localized name falls back to valChangeName.
		if (localizedValChangeName == null || localizedValChangeName.isEmpty())
			this.localizedValChangeName = valChangeName;
		else
			this.localizedValChangeName = localizedValChangeName;
	}

	@Override
	public int getTypeId() {

		return typeId;
	}

	@Override
	public void setTypeId(int typeId) {
		
		this.typeId = typeId;
	}

	@Override
	public UdrStruct getTypeValue() {
		
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("ValChangeName", valChangeName);

		return struct;
	}

	@Override
	public String getTypeCategory() {

		return "";
	}

	@Override
	public EType getType() {
		
		return EType.ValChangeType;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null)
			return false;
		
		if (obj instanceof TMonValChangeType) {
			TMonValChangeType type = (TMonValChangeType)obj;
			try {
				// Ids are not compared, so definitions with ids 3 and 9 and the same name are
				// equal.
				if (!type.getTypeValue().getFieldStringValue("ValChangeName").equals(valChangeName))
					return false;
			} catch (UdrException e) {
				return false;
			}
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal objects hashing alike, whatever their ids.
		return 1;
	}

	@Override
	public String toLocalizedString(ELocalizedStringType whichString) {
		// The same text is returned for every requested string kind.
		return localizedValChangeName;
	}

}
