/*
 * Static factory methods that hand out package-private implementations: a rule set built empty,
 * from a discounts response with an event journal, or from a UdrStruct; an empty rule and an empty
 * rule threshold; an identifier converter from UdrChannelFactory; and a response data type parsed
 * from a UdrStruct.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TCLPSDataFactory {
	public static IDaneRegulClm createClmDaneRegul() {
		return new TDaneRegulClm();
	}

	/**
	 * Rules that fail to convert are logged to the journal and left out, so the result may hold
	 * fewer rules than the response.
	 */
	public static IDaneRegulClm createClmDaneRegul(ICLPSDiscountsResponseDataType aPresDaneRegulClm, IEventJournal aEventJournal) throws Exception {
		return new TDaneRegulClm(aPresDaneRegulClm, aEventJournal);
	}

	public static IDaneRegulClm createClmDaneRegul(UdrStruct aUdrStruct) throws Exception {
		return new TDaneRegulClm(aUdrStruct);
	}

	public static IRegulaClm createClmRegula() {
		return new TRegulaClm();
	}

	public static IRegulaClm.IProgRegulyClm createClmProgReguly() {
		return new TRegulaClm.TProgRegulyClm();
	}

	public static IUdrIdentifierConverter createUdrIdentifierConverter(IUdrIdFactory udrIdFactory) {
		return UdrChannelFactory.createIdConverter();
	}

	/**
	 * Declares ECLPSDataException for a UdrStruct it cannot turn into response data.
	 */
	public static ICLPSResponsetDataType createCLPSResponsetDataType(UdrStruct aUdrStruct) throws ECLPSDataException {
		return new TCLPSResponsetDataType(aUdrStruct);
	}
}
