package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Konwertuje identyfikatory UDR do postaci publicznej i z powrotem.
 *
 */
public interface IUdrIdentifierConverter {
	/**
	 * Konwertuje UDR Identifier do serializowalnej postaci publicznej.
	 *
	 * @param identifier Identyfikator udr.
	 * @return Postać publiczna.
	 * @throws UdrException
	 */
	String serialize(UdrIdentifier identifier) throws UdrException;

	/**
	 * Konwertuje postać publiczną do obiektu UDR Identifier
	 *
	 * @param id Postać publiczna
	 * @return UDR Identifier.
	 * @throws UdrException
	 */
	UdrIdentifier deSerialize(String id) throws UdrException ;
}
