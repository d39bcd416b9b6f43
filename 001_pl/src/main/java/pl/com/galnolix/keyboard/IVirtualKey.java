/*
 * Declares a key with name, description, label and text strings, plus a replaceable array of key
 * definitions.
 */
package pl.com.galnolix.keyboard;

public interface IVirtualKey
{
	public IVirtualKey duplicate();

	public String getKeyName();
	
	public IKeyDefinition[] getKeyDefinitions();
	
	public String getKeyDescription();
	
	public String getKeyLabel();
	
    public String getKeyText();

    public void setKeyDefinitions(IKeyDefinition[] keyDefinition);    
    
	public void restoreDefault();
}
