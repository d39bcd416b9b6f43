/*
 * Indexed collection of parameter editors, read by count and position.
 */
package pl.com.galnolix.config.editors;

public interface IParamTab {
	public int getCount();

	public IParam getParam(int index);
}
