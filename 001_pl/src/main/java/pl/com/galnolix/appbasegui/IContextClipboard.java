/*
 * String clipboard addressed by context; put, get and clear each take the context name.
 */
package pl.com.galnolix.appbasegui;

public interface IContextClipboard {

	void put(String context, String data);

	String get(String context);

	void clear(String context);

}
