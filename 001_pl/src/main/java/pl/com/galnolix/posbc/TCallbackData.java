/*
 * Immutable pair of a callback field id and its text value, which only code in this package can
 * construct.
 */
package pl.com.galnolix.posbc;

/**
 * Implementation of ICallbackData
 */
final class TCallbackData implements IPOSApplication.ICallbackResponse.ICallbackData {
	private final int fieldID;
	private final String fieldData;
	
	TCallbackData(int aFieldID, String aFieldData) {
		fieldID=aFieldID;
		fieldData=aFieldData;
	}
	
	@Override
	public String getFieldData() {
		return fieldData;
	}

	@Override
	public int getFieldID() {
		return fieldID;
	}
}
