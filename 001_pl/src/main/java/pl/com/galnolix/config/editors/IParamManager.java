/*
 * Backing store that an editor reads its value from, writes to and notifies of changes.
 */
package pl.com.galnolix.config.editors;

public interface IParamManager {
	public Object readParam();

	public void writeParam(Object obj) throws Exception;

	public void change();
}
