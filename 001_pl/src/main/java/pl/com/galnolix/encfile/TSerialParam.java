/*
 * Immutable holder of one parameter's name, value, group and protected flag. It is built either
 * from given values by TEncFileFactory.createParam or from a decrypted record block, whose fixed
 * layout must match what TEncFile.createRecord writes.
 */
package pl.com.galnolix.encfile;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa parametru programu. 
 */
final class TSerialParam implements ISerialParam {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGroup() {
		return group;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isProtected() {
		return isProtected;
	}

	/**
	 * Needs at least 301 bytes: three 100-byte fields at offsets 0, 100 and 200, and a flag at 300
	 * that is true only for the character '1'.
	 */
	TSerialParam(byte[] data) {
		name = TTools.bytes2String(TTools.subTable(data, 0, 100));
		value = TTools.bytes2String(TTools.subTable(data, 100, 100));
		group = TTools.bytes2String(TTools.subTable(data, 200, 100));
		isProtected = (data[300] == '1');
	}

    /**
     * Values are stored as given, without length checks or trimming.
     */
    TSerialParam(String name, String value, String group, boolean isProtected){
        this.name = name;
        this.value = value;
        this.group = group;
        this.isProtected = isProtected;
    }
    
        private final String name;
	private final String value;
	private final String group;
        private final boolean isProtected;
}
