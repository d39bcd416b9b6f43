/*
 * Static factory that keeps callers away from the package-private constructors. It builds
 * discounts and processing responses from a UdrStruct, passing on any ECLPSDataException, and
 * wraps an IUdrIdFactory in an identifier converter.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TCLPSDataFactory {

	public static ICLPSDiscountsResponseDataType createCLPSDiscountsResponseDataType(UdrStruct udr) throws ECLPSDataException {
		return new TCLPSDiscountsResponseDataType(udr);
	}
	
	public static ICLPSResponsetDataType createCLPSResponsetDataType(UdrStruct udr) throws ECLPSDataException {
		return new TCLPSResponsetDataType(udr);
	}
	
	public static IUdrIdentifierConverter createUdrIdentifierConverter(IUdrIdFactory udrIdFactory) {
		return new TUdrIdentifierConverter(udrIdFactory);
	}
}
