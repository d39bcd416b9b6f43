/*
 * Factory contract that hands out an AXMLHandler, so callers need not name its implementation.
 */
package pl.com.galnolix.utilities.xml;

public interface IXMLHandlerCreator {
	public AXMLHandler createHandler();
}
