/*
 * Holds one header name/value pair that the client applies to a request.
 */
package pl.com.galnolix.utilities.comm.json;

public class TJsonCommProperty {
	final String name;
	final String value;
	
	public TJsonCommProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
