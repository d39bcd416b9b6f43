/*
 * Adapts an IUdrIdFactory to IUdrIdentifierConverter by passing serialize and deSerialize straight
 * to the factory, along with any UdrException it throws.
 */
package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

class TUdrIdConverter implements IUdrIdentifierConverter {
	private IUdrIdFactory locUdrIdFactory = null;

	TUdrIdConverter(IUdrIdFactory factory) {
		locUdrIdFactory = factory;
	}

	/**
	 * The public text form goes to the factory unchanged.
	 */
	public UdrIdentifier deSerialize(String publicId) throws UdrException {
		return locUdrIdFactory.deSerialize(publicId);
	}

	public String serialize(UdrIdentifier id) throws UdrException {
		return locUdrIdFactory.serialize(id);
	}

}
