/*
 * Describes one system module as a monitoring type definition, identified by its module name. The
 * name and description are exposed through getTypeValue as a UDR structure, which equals also
 * reads when it compares two module types. The type id starts as given and can be replaced through
 * setTypeId, but it takes no part in equality or hashing.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Identyfikator modułu
 * 
 * Klasa dziedzicząca po  {@link IMonTypeDef}. Obiekty klasy identyfikują moduły systemu.
 */
class TMonModuleType implements IMonTypeDef {

	private int typeId = -1;					// id typu
	private final String moduleName;			// nazwa modułu
	private final String description;			// opis modułu
	private final String localizedDescription;	// zlokalizowany opis modułu
	
	/**
	 * Konstruktor
	 * 
	 * @param typeId id typu
	 * @param moduleName nazwa modułu
	 * @param description opis modułu
	 * @param localizedDescription zlokalizowany opis modułu
	 */
	TMonModuleType(int typeId, String moduleName, String description, String localizedDescription) {
		
		this.typeId = typeId;
		this.moduleName = moduleName;
		this.description = description;
		// A null or empty localized description falls back to the plain description, so
		// toLocalizedString has text whenever description is set.
		if (localizedDescription == null || localizedDescription.isEmpty())
			this.localizedDescription = description;
		else
			this.localizedDescription = localizedDescription;
	}

	@Override
	public void setTypeId(int typeId) {
		
		this.typeId = typeId;
	}
	
	public int getTypeId() {
		
		return typeId;
	}

	@Override
	public UdrStruct getTypeValue() {

		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("ModuleName", moduleName);
		struct.addStringValue("ModuleDescription", description);

		return struct;
	}

	@Override
	public String getTypeCategory() {

		return "";
	}

	@Override
	public EType getType() {
		
		return EType.ModuleType;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (obj == null)
			return false;
		
		// A bare String matches when it equals the module name; for example "Sales" equals a
		// module named "Sales".
		if (obj instanceof String) {
			if (moduleName.equals(obj)) 
				return true;
		}
		else if (obj instanceof TMonModuleType) {
			TMonModuleType type = (TMonModuleType)obj;
			try {
				// Only names are compared, so modules with ids 5 and 7 that are both named "Sales"
				// are equal.
				if (!type.getTypeValue().getFieldStringValue("ModuleName").equals(moduleName))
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
		// Hashing the name agrees with equals between module types, which ignores the id and the
		// description.
		return moduleName.hashCode();
	}

	@Override
	public String toString() {
		return moduleName;
	}

	@Override
	public String toLocalizedString(ELocalizedStringType whichString) {
		// The same text is returned for every string kind requested.
		return localizedDescription;
	}
}
