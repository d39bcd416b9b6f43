/*
 * Name-value pair that TXMLCommClient sends as an extra HTTP request header.
 */
package pl.com.galnolix.utilities.xmlcomm;

public class TXMLCommProperty {
    final String name;
    final String value;
    public TXMLCommProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
