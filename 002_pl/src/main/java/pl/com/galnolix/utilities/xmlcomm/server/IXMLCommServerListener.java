package pl.com.galnolix.utilities.xmlcomm.server;

import pl.com.galnolix.utilities.xml.IXMLElement;

/*
 * Interfejs, który musi być zaimplementowany przez klienta klasy TXMLCommServer
 */

public interface IXMLCommServerListener {
	/**
	 * Called once per POST on an executor thread; the returned element is written back as the
	 * response body. Keep it from returning null.
	 */
	public IXMLElement onDataReceived( IXMLElement inXMLElement );
}
