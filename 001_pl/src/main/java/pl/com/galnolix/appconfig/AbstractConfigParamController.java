/*
 * Implements the typed, list and defaulted accessors of the configuration contract on top of two
 * string primitives, readParamAsString and writeParamAsString, which subclasses supply along with
 * removal, commit and user parameters. Every value is kept as text: booleans as Y or N, ints as
 * decimal, byte arrays as space-separated hex pairs, string arrays as comma-joined text. The
 * WithDefault readers catch EAppConfigException, write the default back under the same key so the
 * next plain read finds it, and return the default. Subclasses read the auto-commit flag through
 * isAutoCommit.
 */
package pl.com.galnolix.appconfig;

import pl.com.galnolix.stela.tools.TTools;

public abstract class AbstractConfigParamController implements IConfigParamController {

	/**
	 * Auto-commit stays on until setAutoCommit turns it off.
	 */
	private boolean locAutoCommit = true;

	@Override
	public boolean readParamAsBoolean(String section, String key) throws EAppConfigException {
		String val = readParamAsString(section, key);
		// The match ignores case, so "Y", "y" and "1" give true. Any other text, including "N",
		// "0" or "", gives false rather than an error.
		if (val.compareToIgnoreCase("Y") == 0 || val.compareToIgnoreCase("1") == 0)
			return true;
		else
			return false;
	}

	@Override
	public void writeParamAsBoolean(String section, String key, boolean value) throws EAppConfigException {
		String val = "";
		if (value)
			val = "Y";
		else
			val = "N";
		writeParamAsString(section, key, val);
	}

	@Override
	public int readParamAsInt(String section, String key) throws EAppConfigException {
		String val = readParamAsString(section, key);
		try {
			// Parsing is decimal with no trimming, so " 5" or "0x10" ends in the wrapped
			// exception.
			return new Integer(val);
		} catch (NumberFormatException e) {
			throw new EAppConfigException("Błąd konwersji wartości parametru " + section + " / " + key + " na int: "
					+ val, e);
		}
	}

	@Override
	public void writeParamAsInt(String section, String key, int value) throws EAppConfigException {
		writeParamAsString(section, key, new Integer(value).toString());
	}
	
	@Override
	public byte[] readParamAsByteTab(String section, String key) throws EAppConfigException {
		String s_val = readParamAsString(section, key);
		String[] b_val = TTools.strSplit(s_val," ");
		byte[] tmp = new byte[b_val.length];
		for (int i = 0; i < b_val.length; i++) {
			try {
				// Each token is parsed as base 16 and cast to byte, so "FF" gives 255 and then -1.
				// Larger values keep only their low eight bits.
				tmp[i] = (byte)Integer.parseInt(b_val[i].trim(),16);
			} catch (NumberFormatException e) {
				throw new EAppConfigException("Błąd konwersji wartości parametru " + section + " / " + key + " na byte: "
						+ b_val[i], e);
			}
		}
		return tmp;
	}
	
	@Override
	public void writeParamAsByteTab(String section, String key, byte[] tab) throws EAppConfigException
	{
		String k="";
		for (int i = 0; i < tab.length; i++) {
			Integer i1 = new Byte(tab[i]).intValue();
			// Negative bytes are shifted into 0..255 so each prints as two hex digits. For {10,
			// -1} the text becomes "0A FF", which readParamAsByteTab turns back into {10, -1}.
			if(i1<0) i1 += 256;
			k = k + String.format("%02X", i1);
			k = k + " ";
		}
		// Drops the trailing space. An empty array is stored as "".
		k = k.trim();
		writeParamAsString(section, key, k);
	}
	
	@Override
	public boolean readParamAsBooleanWithDefault(String section, String key, boolean defaultValue) {
		try {
			return readParamAsBoolean(section, key);
		} catch (EAppConfigException e) {
			// A failing write-back is ignored and the default is still returned. Only
			// EAppConfigException leads here; other exceptions pass through to the caller.
			try {
				writeParamAsBoolean(section, key, defaultValue);
			} catch (EAppConfigException e1) {
			}
		}
		return defaultValue;
	}
	
	@Override
	public byte[] readParamAsByteTabWithDefault(String section, String key, byte[] defaultValue) {
		try {
			return readParamAsByteTab(section, key);
		} catch (EAppConfigException e) {
			try {
				writeParamAsByteTab(section, key, defaultValue);
			} catch (EAppConfigException e1) {
			}
		}
		return defaultValue;
	}

	@Override
	public int readParamAsIntWithDefault(String section, String key, int defaultValue) {
		try {
			return readParamAsInt(section, key);
		} catch (EAppConfigException e) {
			try {
				writeParamAsInt(section, key, defaultValue);
			} catch (EAppConfigException e1) {
			}
		}
		return defaultValue;
	}

	@Override
	public String readParamAsStringWithDefault(String section, String key, String defaultValue) {
		try {
			return readParamAsString(section, key);
		} catch (EAppConfigException e) {
			try {
				writeParamAsString(section, key, defaultValue);
			} catch (EAppConfigException e1) {
			}
		}
		return defaultValue;
	}

	@Override
	public void writeParamAsStrings(String section, String key, String[] val) throws EAppConfigException {
		String txt="";
		for (int i=0; i<val.length; i++) {
			// Elements are joined without escaping, so an element that contains a comma is read
			// back as two elements.
			if (i>0) txt += ',';
			txt+=val[i];
		}
		writeParamAsString(section, key, txt);
	}

	@Override
	public String[] readParamAsStrings(String section, String key) throws EAppConfigException {
		String[] res=new String[0];
		String txt=readParamAsString(section, key);
		// A blank value reads as an empty array. String.split also drops trailing empty fields, so
		// "a, b,," reads as {"a", "b"}.
		if (txt.trim().length()!=0) {
			res = txt.split(",");
			for (int i=0; i<res.length; i++) res[i]=res[i].trim();
		}
		return res;
	}

	@Override
	public String[] readParamAsStringsWithDefault(String section, String key, String[] defaultValue) {
		try {
			return readParamAsStrings(section, key);
		} catch (EAppConfigException e) {
			try {
				writeParamAsStrings(section, key, defaultValue);
			} catch (EAppConfigException e1) {
			}
		}
		return defaultValue;
	}

	@Override
	public void setAutoCommit(boolean value) {
		this.locAutoCommit = value;
	}
	
	protected boolean isAutoCommit() {
		return this.locAutoCommit;
	}

	@Override
	public void backupToFile(String filename) throws EAppConfigException {
		throw new EAppConfigException("Backup parametrów nie jest obsługiwany");
	}
	
}
