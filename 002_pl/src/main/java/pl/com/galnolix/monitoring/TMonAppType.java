package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * 
 * Najniższa postać typu aplikacji.
 * 
 *
 */
class TMonAppType implements IMonTypeDef {

	/**
	 * Identyfikator typu aplikacji.
	 */
	private int typeId = -1;

	/**
	 * Application name.
	 */
	private String appName;

	/**
	 * Application version.
	 */
	private String appVersion;

	/**
	 * Konstruktor.
	 * 
	 * @param id
	 *            Identyfikator typu.
	 * @param appName
	 *            Application name.
	 * @param appVersion
	 *            Application version.
	 */
	TMonAppType(int id, String appName, String appVersion) {
		// The id passed here is the initial typeId. -1 means the type is not yet stored in the
		// data source.
		this.typeId = id;
		this.appName = appName;
		this.appVersion = appVersion;
	}

	@Override
	public void setTypeId(int id) {
		typeId = id;
	}

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public UdrStruct getTypeValue() {
		// Inicjalizuje obiekt struktury.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		// Dodaje dane.
		struct.addStringValue("AppName", appName); //$NON-NLS-1$
		// The data source receives only the name and version, not typeId.
		struct.addStringValue("AppVersion", appVersion); //$NON-NLS-1$
		// Zwraca strukturę.
		return struct;
	}

	@Override
	public String getTypeCategory() {
		// The version serves as the category, so application types group by version.
		return appVersion;
	}

	@Override
	public EType getType() {
		return IMonTypeDef.EType.ApplType;
	}

	@Override
	public String toString() {
		return appName;
	}

	@Override
	public boolean equals(Object otherObj) {
		// Jeśli obiekt argumentu jest pusty to zwraca false.
		if (otherObj == null) {
			return false;
		}
		// A String is treated as equal when it matches appName, but String.equals does not return
		// the reverse. So equality is not symmetric.
		if (otherObj instanceof String) {
			// porównuje
			if (appName.equals(otherObj)) {
				return true;
			}
		} else if (otherObj instanceof TMonAppType) {
			// Pobiera dane z argumentu.
			TMonAppType otherAppType = (TMonAppType) otherObj;
			try {
				// Kopiuje dane z argumentu.
				String appTypeName = otherAppType.getTypeValue()
						.getFieldStringValue("AppName"); //$NON-NLS-1$
				// Porównuje dane.
				if (!appTypeName.equals(appName)) {
					return false;
				} else {
					return true;
				}
			} catch (UdrException exc) {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException when appName is null. The same applies to equals.
		return appName.hashCode();
	}

	@Override
	public String toLocalizedString(ELocalizedStringType type) {
		// Application types have no localized text. Every ELocalizedStringType gives an empty
		// string.
		return "";
	}

}
