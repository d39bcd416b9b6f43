/*
 * Adapter that exposes an IUdrIdFactory as an IUdrIdentifierConverter. serialize and deSerialize
 * forward directly to the factory given at construction, and its UdrException passes through
 * unchanged.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

class TUdrIdentifierConverter implements IUdrIdentifierConverter {

	private IUdrIdFactory locUdrIdFactory = null;
	
	TUdrIdentifierConverter(IUdrIdFactory udrIdFactory) {
		locUdrIdFactory = udrIdFactory;
	}
	
	@Override
	public UdrIdentifier deSerialize(String serialized) throws UdrException {
		return locUdrIdFactory.deSerialize(serialized);
	}

	@Override
	public String serialize(UdrIdentifier id) throws UdrException {
		return locUdrIdFactory.serialize(id);
	}

}
