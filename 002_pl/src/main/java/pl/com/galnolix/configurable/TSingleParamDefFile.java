/*
 * A text parameter that also carries a file name, and isFile is true only when that name is
 * non-empty. The three-argument constructor therefore gives a non-file path. Range checks never
 * apply, because the type is vt_String.
 */
package pl.com.galnolix.configurable;

class TSingleParamDefFile extends TSingleParamDef implements ISingleParamDefFile {

	private String		fileName			=	null;
			
	TSingleParamDefFile(String shortName, String description, String defaultValue) {
		super(shortName, ParamValueType.vt_String, description, defaultValue, 0, 0, true);
		fileName="";
	}
	
	TSingleParamDefFile(String shortName, String description, String defaultValue, String fileName) {
		super(shortName, ParamValueType.vt_String, description, defaultValue, 0, 0, true);
		this.fileName 	= fileName;
	}

	@Override
	public boolean isFile() {
		return (this.fileName.length()!=0);
	}

	@Override
	public String getFileName() {
		return this.fileName;
	}

	@Override
	public ISingleParamDefFile duplicate() {
		// The copy keeps the current value, as the base class copy does.
		TSingleParamDefFile res = new TSingleParamDefFile(new String(this.getShortName()),
										new String(this.getDescription()),
										new String(this.getDefaultValue()),
										new String(this.getFileName()) );
		// getValue falls back to the default, so a copy of an unset parameter gets the default as
		// an explicitly set value.
		res.setValue(this.getValue());
		return res;
	}
}
