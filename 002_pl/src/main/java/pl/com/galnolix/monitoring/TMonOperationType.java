package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Identyfikator operacji
 * 
 * Klasa dziedzicząca po  {@link IMonTypeDef}. Obiekty klasy identyfikują rodzaj operacji
 */
class TMonOperationType implements IMonTypeDef {

	private int typeId = -1;								// id typu
	private String operationName;							// nazwa operacji
	private String operationCategory;						// kategoria operacji (sprzedaż, zakup, etc.)
	
	private String localizedName;
	private String localizedCategory;

	/**
	 * Defaults to the ANY application unless the category prefix or the appType argument overrides
	 * it.
	 */
	private int appTypeId = TMonConstants.TMonAppTypes.ANY.getTypeId();	// id aplikacji

	/**
	 * Konstruktor
	 * 
	 * @param typeId id typu
	 * @param operationName nazwa operacji
	 * @param category kategoria operacji (sprzedaż, zakup, etc.), opcjonalnie poprzedzona id aplikacji i znakiem ':'
	 * @param localizedName zlokalizowana nazwa operacji
	 * @param localizedCategory zlokalizowana kategoria operacji
	 * @param appType typ aplikacji
	 */
	TMonOperationType(int typeId, String operationName, String category, String localizedName, String localizedCategory, IMonTypeDef appType) {
		
		this.typeId = typeId;
		this.operationName = operationName;
		this.operationCategory = category;
		
		if (localizedCategory == null || localizedCategory.isEmpty())
			this.localizedCategory = category;
		else
			this.localizedCategory = localizedCategory;
		
		if (localizedName == null || localizedName.isEmpty())
			this.localizedName = operationName;
		else
			this.localizedName = localizedName;
		
		// For example, "3:Sprzedaz" gives appTypeId 3 and category "Sprzedaz", while "3:" gives
		// only appTypeId 3 and leaves the category as "3:". A non-numeric prefix throws
		// NumberFormatException.
		if (category.contains(":")) {
			String[] strTab = category.split(":");
			if (strTab.length < 2) {
				appTypeId = Integer.parseInt(strTab[0]);
			} else {
				appTypeId = Integer.parseInt(strTab[0]);
				this.operationCategory = strTab[1];
			}
		}
		// An application-type argument overrides any id taken from the category prefix.
		if (appType != null) {
			if (appType.getType() == IMonTypeDef.EType.ApplType)
				appTypeId = appType.getTypeId();
		}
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
		struct.addStringValue("OperationName", operationName);
		struct.addStringValue("OperationCategory", operationCategory);

		return struct;
	}

	@Override
	public String getTypeCategory() {

		// Rebuilds the "appId:category" form, e.g. "3:Sprzedaz". A null category gives "3:".
		return String.valueOf(appTypeId)+":"+(operationCategory==null ? "" : operationCategory);
	}

	@Override
	public EType getType() {
		
		return EType.OperationType;
	}

	@Override
	public String toString() {
		return operationName;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (obj == null)
			return false;
		
		if (obj instanceof TMonOperationType) {
			// Equality is by typeId alone, so two operations sharing the default -1 are equal.
			// This is what activeOperations.contains relies on.
			if (((TMonOperationType) obj).getTypeId() == typeId)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps hashCode consistent with equality by the mutable typeId.
		return 1;
	}

	@Override
	public String toLocalizedString(ELocalizedStringType whichString) {
		switch(whichString) {
		case OPERATION_CATEGORY:
			return localizedCategory == null ? "" : localizedCategory; 
		case OPERATION_NAME:
			return localizedName == null ? "" : localizedName; 
		default:
			return "";
		}
	}
}
