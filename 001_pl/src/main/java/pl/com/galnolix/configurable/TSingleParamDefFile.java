package pl.com.galnolix.configurable;

/**
 * A string parameter that may also name a file; the file name is empty unless given.
 */
class TSingleParamDefFile extends TSingleParamDef implements ISingleParamDefFile {

	private String fileName = null;

	TSingleParamDefFile(String aShortName, String aDescription, String aDefValue) {
		super(aShortName, ParamValueType.vt_String, aDescription, aDefValue, 0,
				0);
		fileName = "";
	}

	TSingleParamDefFile(String aShortName, String aDescription, String aDefValue,
			String fileName) {
		super(aShortName, ParamValueType.vt_String, aDescription, aDefValue, 0,
				0);
		this.fileName = fileName;
	}

	public boolean isFile() {
		// A parameter counts as a file only when a non-empty file name was supplied.
		return fileName.length() == 0 ? false : true;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public ISingleParamDefFile duplicate() {

		// The copy is rebuilt from the default and then given the current value, as the base
		// class copy keeps it.
		TSingleParamDefFile result = new TSingleParamDefFile(new String(getShortName()), new String(
				getDescription()), new String(getDefaultValue()), new String(
				getFileName()));
		result.setValue(getValue());
		return result;
	}

}
