/*
 * Checks a TIN against the remote checkTin SOAP service. checkTIN wraps a TTINAnswer element in an
 * Envelope and Body and sends it through the instance's single TXMLCommClient. It then turns the
 * reply's checkTinResponse into a TTINEntry, whose two flags decide between returning true and
 * throwing.
 */
package pl.com.galnolix.retail.customers.tin;

import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;

public class TTINService {
	private final TXMLCommClient xmlClient;
	/**
	 * Endpoint address handed to the client in the constructor.
	 */
	private static String cfgHost = "https://ec.europa.eu/taxation_customs/tin/services/checkTinService";

	public TTINService(int aConnectionTimeout, int aSocketTimeout, IEventJournal aJrn) throws EXMLCommException {
		xmlClient = new TXMLCommClient(cfgHost, 
														aConnectionTimeout, aSocketTimeout, 
														"", "", new String[0], 
														aJrn, new TXMLHandlerCreator());
	}

	/**
	 * Synchronized so that calls on one instance take turns using its single client. The method
	 * returns true or throws; it never returns false.
	 */
	public synchronized boolean checkTIN(String nip, String kraj) 
																throws ETINException, SocketTimeoutException, EXMLCommException, Exception {
		
		TXMLElement txmlVerify = createStandardRequest();

		TXMLElement xBody = new TXMLElement("soapenv:Body", "");
		xBody.addSubElement(new TTINAnswer(nip, kraj).toXML());
		
		txmlVerify.addSubElement(xBody);
		
		final IXMLElement xAnswer = xmlClient.sendAndReceive(txmlVerify);
		
		try {
			IXMLElement xBodyAnswer = xAnswer.getSubelement("Body");

			TTINEntry pEntry = TTINEntry.createFromXML(xBodyAnswer.getSubelement("checkTinResponse"));

			// Structure is tested before syntax, so when both flags are false the structure
			// message is the one thrown.
			if (pEntry.isValidStructure() == false)
				throw new ETINException("B\u0142\u0119dna sk\u0142adnia numeru NIP: ");

			if (pEntry.isValidSyntax() == false)
				throw new ETINException("Nie prawid\u0142owy numeru NIP: ");
			
			return true;
			
		} catch (NoSuchFieldException e) {
			throw new Exception("Numer NIP nie zosta\u0142 rozpoznany");
		}
	}
	
	/**
	 * Builds the bare Envelope and declares the soapenv and urn prefixes that the Body and the
	 * TTINAnswer element names rely on.
	 */
	private TXMLElement createStandardRequest() {
		TXMLElement txmlVerify = new TXMLElement("soapenv:Envelope", "");
		txmlVerify.addAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		txmlVerify.addAttribute("xmlns:urn", 	 "urn:ec.europa.eu:taxud:tin:services:checkTin:types");
		return txmlVerify;
	}
	
}
