/*
 * Sends the ILC coupon requests (grant, redeem and cancel redemption) as SOAP envelopes over one
 * TXMLCommClient and turns the replies into result objects. Each request method builds a body, and
 * sendAndReceive wraps it in an envelope. The envelope header holds a random PosCommunicateId, the
 * protocol version and a description of the POS software and runtime. A reply is accepted only if
 * it echoes the same PosCommunicateId and its Result Code is 0; otherwise a communication or
 * native exception is thrown. The request methods are synchronized, so one instance runs one
 * exchange at a time.
 */
package pl.com.galnolix.coupons.ilc;

import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TIlcCpCommClient {
	/**
	 * Sent as ProtocolVersion in every request header.
	 */
	private final static int PROTOCOL_VER = 1;
	private final TXMLCommClient client;
	private final String posSoftVersion;

	/**
	 * Operation names. Each one names the SOAP function element and the SOAPAction, and is the
	 * base for the Request, Response, Result and ResponseBody element names.
	 */
	private static final String SGrantCoupons = "GrantCoupons", SRedeemCoupons = "RedeemCoupons", SCancelCouponRedemption = "CancelCouponRedemption";

	// ----------------------------------------------------------------------
	TIlcCpCommClient(String host, int connTimeoutMs, int readTimeoutMs, String user, String password, String comCode,
			IEventJournal commLog, String posSoftActualName, String posSoftActualVersion)
			throws EIlcCpCommunicationException {
		try {
			client = new TXMLCommClient(host, connTimeoutMs, readTimeoutMs, user, password, comCode, commLog,
					new TXMLHandlerCreator());
		} catch (EXMLCommException e) {
			throw new EIlcCpCommunicationException("Serwis coreCOUPON ILC: błąd uruchomienia klienta komunikacyjnego", e);
		}
		// Built once from the POS name and version plus the JVM vendor, JVM version and OS name,
		// then sent as System in every header.
		this.posSoftVersion = String.format("%s ver. %s, JVM: %s %s, OS: %s", posSoftActualName, posSoftActualVersion,
				System.getProperty("java.vendor"), System.getProperty("java.version"), System.getProperty("os.name"));
	}

	// ----------------------------------------------------------------------
	synchronized TIlcCpResultGrantCoupons funGrantCoupons(TIlcReceipt ticket)
			throws EIlcCpCommunicationException, EIlcCpNativeException {
		// The receipt supplies the body element; the ns2 prefix declared here is bound to the
		// Coupons namespace.
		TXMLElement body = ticket.toXML("ns2:GrantCouponsRequestBody");
		body.addAttribute("xmlns:ns2", "Coupons");
		IXMLElement bodyIn = sendAndReceive(SGrantCoupons, body);
		return new TIlcCpResultGrantCoupons(bodyIn);
	}

	// ----------------------------------------------------------------------
	synchronized TIlcCpResultRedeemCoupons funRedeemCoupons(TIlcReceipt ticket, TIlcCpTransaction transaction)
			throws EIlcCpCommunicationException, EIlcCpNativeException {
		TXMLElement body = ticket.toXML("ns2:RedeemCouponsRequestBody");
		body.addAttribute("xmlns:ns2", "Coupons");
		IXMLElement bodyIn = sendAndReceive(SRedeemCoupons, body);
		// The transaction is passed to the result parser together with the reply body.
		return new TIlcCpResultRedeemCoupons(bodyIn, transaction);
	}

	// ----------------------------------------------------------------------
	synchronized TIlcCpResultRedeemCoupons.ECancelStatus funCancelCouponRedemption(String couponBarcode, String couponGUID)
			throws EIlcCpCommunicationException, EIlcCpNativeException {
		TXMLElement body = new TXMLElement("ns2:CancelCouponRedemptionRequestBody", "");
		body.addAttribute("xmlns:ns2", "Coupons");
		// ----------
		body.addSubElement("CouponBarcode", couponBarcode).addAttribute("xmlns", "");
		body.addSubElement("CouponGUID", couponGUID).addAttribute("xmlns", "");
		// ----------
		IXMLElement bodyIn = sendAndReceive(SCancelCouponRedemption, body);
		// The CancelCouponStatus text is read with the NoThrow getter and mapped to ECancelStatus
		// by createEnum.
		return TIlcCpResultRedeemCoupons.ECancelStatus
				.createEnum(bodyIn.getSubelementValueNoThrow("CancelCouponStatus"));
	}

	// ----------------------------------------------------------------------
	private IXMLElement sendAndReceive(String function, TXMLElement bodyOut)
			throws EIlcCpCommunicationException, EIlcCpNativeException {
		try {
			TXMLElement docOut = createDoc(function, bodyOut);
			// ---------------
			IXMLElement docIn = client.sendAndReceive(docOut, createSoapProperty(function),
					new TXMLCommProperty("Content-Encoding", "identity"));
			// The reply is matched to its request before its status is read, so an answer to
			// another request is rejected even if it reports success.
			verifyResponse(function, docOut, docIn);
			return getBodyIn(function, docIn);
		} catch (SocketTimeoutException e) {
			throw new EIlcCpCommunicationException(e.getMessage(), e);
		} catch (EXMLCommException e) {
			throw new EIlcCpCommunicationException(e.getMessage(), e);
		}

	}

	// ----------------------------------------------------------------------
	private void verifyResponse(String function, IXMLElement docOut, IXMLElement docIn)
			throws EIlcCpCommunicationException {
		// The outgoing header is found by the prefixed names that createDoc wrote; the reply is
		// searched with unprefixed names. The two PosCommunicateId texts must be equal.
		IXMLElement headerOut = getHeaderOut(function, function + "Request", docOut);
		IXMLElement headerIn = getHeaderIn(function, docIn);
		// ---------------------
		if (!headerOut.getSubelementValueNoThrow("PosCommunicateId")
				.equals(headerIn.getSubelementValueNoThrow("PosCommunicateId")))
			throw new EIlcCpCommunicationException("Z serwera odebrano odpowiedź na inne pytanie.");
	}

	// ----------------------------------------------------------------------
	private IXMLElement getHeaderIn(String function, IXMLElement docIn) throws EIlcCpCommunicationException {
		try {
			// A missing element raises NoSuchFieldException, which is reported as a bad reply
			// structure with that cause, so getErrorType gives XML.
			return docIn.getSubelement("Body", function + "Response", function + "Result", "Header");
		} catch (NoSuchFieldException e) {
			throw new EIlcCpCommunicationException("Nieprawidłowa struktura odpowiedzi z serwera ILC", e);
		}
	}

	// ----------------------------------------------------------------------
	private IXMLElement getHeaderOut(String function, String functionWithRequestSuffix, IXMLElement docOut)
			throws EIlcCpCommunicationException {
		try {
			return docOut.getSubelement("soapenv:Body", function, functionWithRequestSuffix, "ns1:Header");
		} catch (NoSuchFieldException e) {
			throw new EIlcCpCommunicationException(e.getMessage(), e);
		}
	}

	// ----------------------------------------------------------------------
	private IXMLElement getBodyIn(String function, IXMLElement docIn) throws EIlcCpCommunicationException, EIlcCpNativeException {
		try {
			IXMLElement status = docIn.getSubelement("Body", function + "Response", function + "Result", "Result");
			// Code is parsed with 9999 as the default, so only a Code that reads as 0 counts as
			// success. Anything else throws EIlcCpNativeException with the server's ErrorNumber
			// and ErrorMessage.
			if (TTools.parseInt(status.getSubelementValueNoThrow("Code"), 9999) != 0) {
				String errorMessage = status.getSubelementValueNoThrow("ErrorMessage");
				int errorNumber = TTools.parseInt(status.getSubelementValueNoThrow("ErrorNumber"), 9999);
				throw new EIlcCpNativeException(errorNumber, errorMessage);
			}
			// On success the caller gets the operation's ResponseBody, e.g.
			// GrantCouponsResponseBody for GrantCoupons.
			return docIn.getSubelement("Body", function + "Response", function + "Result", function + "ResponseBody");
		} catch (NoSuchFieldException e) {
			throw new EIlcCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", e);
		}
	}

	// ----------------------------------------------------------------------
	private TXMLElement createDoc(String function, TXMLElement bodyOut) {
		// Layout: Envelope, then Body, then the function element, then its Request element, which
		// holds the ns1 Header followed by the caller's body.
		TXMLElement docOut = new TXMLElement("soapenv:Envelope", "");
		docOut.addAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		docOut.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		docOut.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		TXMLElement body = docOut.addSubElement("soapenv:Body", "");
		TXMLElement funcOut = body.addSubElement(function, "");
		funcOut.addAttribute("xmlns", "http://tempuri.org/");
		TXMLElement funcRequest = funcOut.addSubElement(function + "Request", "");
		TXMLElement header = funcRequest.addSubElement("ns1:Header", "");
		header.addAttribute("xmlns:ns1", "Coupons");
		// A fresh random id for each request; verifyResponse uses it to pair the reply with this
		// request.
		header.addSubElement("PosCommunicateId", String.valueOf(TTools.getRandomInt(1000000000)))
				.addAttribute("xmlns", "");
		header.addSubElement("ProtocolVersion", String.valueOf(PROTOCOL_VER)).addAttribute("xmlns", "");
		header.addSubElement("System", posSoftVersion).addAttribute("xmlns", "");
		// The caller's body goes after the header, inside the Request element.
		funcRequest.addSubElement(bodyOut);
		return docOut;
	}

	// ----------------------------------------------------------------------
	private TXMLCommProperty createSoapProperty(String function) {
		// The action value is wrapped in double quotes and ends with ICouponServer/ plus the
		// function name, e.g. ICouponServer/GrantCoupons.
		String action = String.format("\"http://tempuri.org/ICouponServer/%s\"", function);
		return new TXMLCommProperty("SOAPAction", action);
	}
}
