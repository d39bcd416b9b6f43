/*
 * Hands out a new TXMLHandler on each call, so no parse shares another's tree state.
 */
package pl.com.galnolix.utilities.xml.handler;

import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TXMLHandlerCreator implements IXMLHandlerCreator {

	@Override
	public AXMLHandler createHandler() {
		return new TXMLHandler();
	}

}
