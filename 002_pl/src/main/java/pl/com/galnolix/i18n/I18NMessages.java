/*
 * Contract for a message store keyed first by language, then by message id.
 */
package pl.com.galnolix.i18n;

public interface I18NMessages {
	String getString( String lngID, String msgID );	
	void putString( String lngID, String msgID, String msg );
}
