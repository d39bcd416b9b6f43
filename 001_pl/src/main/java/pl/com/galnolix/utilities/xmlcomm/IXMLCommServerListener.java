/*
 * Server-side callback that takes a parsed request element and returns the response element.
 */
package pl.com.galnolix.utilities.xmlcomm;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Interfejs implementowany przez serwer komunikacji
 */
public interface IXMLCommServerListener {
    public IXMLElement onDataReceived(IXMLElement data);
}
