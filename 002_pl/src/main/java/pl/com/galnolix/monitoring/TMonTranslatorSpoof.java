/*
 * Returns each type's toString unchanged and ignores the requested string kind.
 */
package pl.com.galnolix.monitoring;

public class TMonTranslatorSpoof implements IMonTranslator {

	@Override
	public String getString(IMonTypeDef type, IMonTypeDef.ELocalizedStringType whichString) {
		return type.toString();
	}

}
