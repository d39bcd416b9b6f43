/*
 * Maps type ids to the operation, module and value-change definitions it was built from, and
 * returns their localized text. Definitions are added in that order, so a later one with an id
 * already in use replaces the earlier entry.
 */
package pl.com.galnolix.monitoring;

import java.util.HashMap;

class TMonTranslator implements IMonTranslator {

	private HashMap<Integer, IMonTypeDef> types = new HashMap<Integer, IMonTypeDef>();
	
	TMonTranslator(	TMonConstants.IMonOperationTypes operationTypes, TMonConstants.IMonModuleTypes moduleTypes, TMonConstants.IMonValChangeTypes valChangeTypes ) {
		for (IMonTypeDef type : operationTypes.getOperationTypes())
			types.put(type.getTypeId(), type);
		for (IMonTypeDef type : moduleTypes.getModuleTypes())
			types.put(type.getTypeId(), type);
		for (IMonTypeDef type : valChangeTypes.getValChangeTypes())
			types.put(type.getTypeId(), type);
	}
	
	@Override
	public String getString(IMonTypeDef type, IMonTypeDef.ELocalizedStringType whichString) {
		// The lookup uses only the id; an unknown id falls back to the passed type's toString.
		IMonTypeDef foundType = types.get(type.getTypeId());
		if(foundType == null)
			return type.toString();
		return foundType.toLocalizedString(whichString);
	}

}
