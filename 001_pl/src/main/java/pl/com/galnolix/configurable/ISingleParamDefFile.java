/*
 * Parameter definition that also reports a file flag and a file name.
 */
package pl.com.galnolix.configurable;

public interface ISingleParamDefFile extends ISingleParamDef
{
	public boolean isFile();
	public String getFileName();
}
