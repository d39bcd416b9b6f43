package pl.com.galnolix.monitoring;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Identyfikator nazwy tabeli
 * 
 * Klasa dziedzicząca po  {@link IMonTypeDef}. Obiekty klasy identyfikują nazwy tabeli bazy lokalnej.
 */
class TMonTableNameType implements IMonTypeDef {

	private int typeId = -1;							// identyfikator obiektu
	private String tableName;							// nazwa tabeli
	/**
	 * getTypeCategory returns this name, or an empty string when it is null.
	 */
	private String extTableName;							// nazwa tabeli do której się to wysyła
    private ArrayList<String> localIdColumns;			// kolumny z nazwami kolumn identyfikującymi poszczegolne wiersze
    private ArrayList<String> externalIdColumns;		// kolumny z nazwami kolumn identyfikującymi poszczegolne wiersze w drugiej bazie
    private ArrayList<String> externalValColumns;		// kolumny które także mają się zaktualizować
	
    /**
	 * Konstruktor
	 * 
	 * @param typeId id typu
	 * @param tableName nazwa tabeli lokalnej
	 * @param extTableName nazwa tabeli do której się to wysyła
	 * @param localIdColumns nazwy kolumn identyfikujących wiersze
	 * @param externalIdColumns nazwy kolumn identyfikujących wiersze w drugiej bazie
	 * @param externalValColumns nazwy kolumn aktualizowanych w drugiej bazie
	 */
	TMonTableNameType(int typeId, String tableName, String extTableName, ArrayList<String> localIdColumns, ArrayList<String> externalIdColumns, ArrayList<String> externalValColumns) {
		this.typeId = typeId;
		this.tableName = tableName;
		this.extTableName = extTableName;
		this.localIdColumns = localIdColumns;
		this.externalIdColumns = externalIdColumns;
		this.externalValColumns = externalValColumns;
	}

	public void setTypeId(int typeId) {
		
		this.typeId = typeId;
	}
	
	@Override
	public int getTypeId() {
		
		return typeId;
	}

	@Override
	public UdrStruct getTypeValue() {

		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("LocTableName", tableName);
		struct.addStringValue("ExtTableName", extTableName);
		try {
			// If a column list cannot be converted, an empty STRING table is stored instead, so
			// the struct always has all three fields.
			struct.addTableValue("LocIdColumns", UdrFactory.collection2UdrTable(localIdColumns));
		} catch (UdrException e) {
			struct.addTableValue("LocIdColumns", new TBaseUdrTable(UdrStruct.FieldType.STRING));
		}
		try {
			struct.addTableValue("ExtIdColumns", UdrFactory.collection2UdrTable(externalIdColumns));
		} catch (UdrException e) {
			struct.addTableValue("ExtIdColumns", new TBaseUdrTable(UdrStruct.FieldType.STRING));
		}
		try {
			struct.addTableValue("ExtValColumns", UdrFactory.collection2UdrTable(externalValColumns));
		} catch (UdrException e) {
			struct.addTableValue("ExtValColumns", new TBaseUdrTable(UdrStruct.FieldType.STRING));
		}

		return struct;
	}

	@Override
	public String getTypeCategory() {

		return extTableName == null ? "" : extTableName;
	}

	@Override
	public EType getType() {
		
		return EType.TableName;
	}

	@Override
	public String toString() {
		return tableName;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (obj == null)
			return false;
		
		// Also equals a String holding the local table name; this does not hold the other way
		// round.
		if (obj instanceof String) {
			if (tableName.equals(obj)) 
				return true;
		}
		else if (obj instanceof TMonTableNameType) {
			TMonTableNameType type = (TMonTableNameType)obj;
			try {
				// Compares by local table name only; column lists and typeId are ignored.
				if (!type.getTypeValue().getFieldStringValue("LocTableName").equals(tableName))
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
		return tableName.hashCode();
	}

	@Override
	public String toLocalizedString(ELocalizedStringType whichString) {
		// Table names carry no localized text, so this always returns an empty string.
		return "";
	}
}
