/*
 * Sends loyalty-service requests as XML packets over a TXMLCommClient and turns the replies into
 * typed answer objects. Each public request method first builds a pcbPacket header through
 * createStandardRequest and then attaches a body element holding its own payload. It passes the
 * packet to sendReceiveAndCheck, which posts it to the service named by the PCL_PACKET entry,
 * rejects replies whose result code is unknown or fatal, and checks that the reply echoes the
 * request's requestId. The checked reply goes to the matching answer class's createFromXML. Every
 * public request method is synchronized, so one client instance runs one exchange at a time.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.net.SocketTimeoutException;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

public class TPCLoyaltyServiceClient {
	
	/**
	 * Appended to the host in both constructors to form the base address that every service name
	 * is resolved against.
	 */
	private final String SERVICE_DOMAIN = "/services/onltrans/";
	/**
	 * Joined directly onto the key storage directory, so in the first constructor that directory
	 * string must already end with a path separator.
	 */
	private final String SSL_KEY_STORAGE_FILE = "pclClient.jks";
	/**
	 * Both aliases are handed to TXMLCommClient together as the client key aliases.
	 */
	private final String[] SSL_KEY_STORAGE_ALIAS = {"mpayclient","pclclient"};

	private final TXMLCommClient xmlClient;
	/**
	 * Fixed at construction and stamped into the header of every request except the parameterised
	 * pingRequest, which takes its own values.
	 */
	private String posNo = null;
	private String shopNumber = null;

	/**
	 * Static, so it is shared by all instances; only the configuration-based constructor writes
	 * it, the last such construction wins, and the first constructor leaves it unchanged.
	 */
	private static String cfgHost = ""; // zapisywany adres do dostępu do usług mpay
	
	public static final String PROTOCOL_VER = "1.0.0";
	
	/**
	 * Pairs the packetType written into the request header with the service name the request is
	 * sent to; the service name is lower-cased before use, so CARDINFO goes to "cardinfo", while
	 * FWPPRECHECK keeps the FWPINFO packet type but targets its own service.
	 */
	private enum PCL_PACKET {
		PING("PING", "PING"),
		TRANSINFO("TRANSINFO", "TRANSINFO"),
		FWPINFO("FWPINFO", "FWPINFO"),
		FWPPRECHECK("FWPINFO","FWPPRECHECK"),
		CARDINFO("CARDINFO", "CARDINFO"),
		DOWNLRULE("DOWNLRULE", "DOWNLRULE"),
		COUPONEM("COUPONEM", "COUPONEM"),
		COUPONCHECK("COUPONCHECK", "COUPONCHECK"),
		VOUCHERCHECK("VOUCHERCHECK", "VOUCHERCHECK"),
		CARDREG("CARDREG","CARDREG"),
		CUSTINFO("CUSTINFO","CUSTINFO");
		
		private String packetType;
		private String serviceName;
		
		private PCL_PACKET(String packetType, String serviceName) {
			this.packetType = packetType;
			this.serviceName = serviceName;
		}
	
		public String getPacketType() {
			return packetType;
		}
		
		public String getServiceName() {
			return serviceName;
		}
	}
	
	/**
	 * Takes timeouts already in milliseconds and a key storage directory that is concatenated
	 * without adding a separator; unlike the other constructor it does not update cfgHost.
	 */
	public TPCLoyaltyServiceClient(
			String host, 
			String keyStorageDir, String keyStoragePswd,
			int connectTimeoutMiliSec, int readTimeoutMiliSec,
			IEventJournal eventJournal, 
			IXMLHandlerCreator xmlHandlerCreator,
			String posNo, String shopNumber) throws EXMLCommException {
		
		xmlClient = new TXMLCommClient(
				host+SERVICE_DOMAIN,
				connectTimeoutMiliSec, readTimeoutMiliSec,
				keyStorageDir+SSL_KEY_STORAGE_FILE, keyStoragePswd,
				SSL_KEY_STORAGE_ALIAS,
				eventJournal, xmlHandlerCreator);

		this.posNo = posNo;
		this.shopNumber = shopNumber;
	}

	/**
	 * Reads timeouts in seconds from the configuration section and converts them to milliseconds,
	 * so the defaults 10 and 30 become 10000 and 30000; communication setup failures are rethrown
	 * as EPCLoyaltyInterfaceException with the original as cause.
	 */
	public TPCLoyaltyServiceClient(
			ISIngleSectionConfigParams sscfg,
			String extPath, 
			String host,
			String posNo, String shopNumber,
			IEventJournal eventJournal, 
			IXMLHandlerCreator xmlHandlerCreator) throws EPCLoyaltyInterfaceException {
		try {
			int connectTimeoutMiliSec = 
					sscfg.readParamAsIntWithDefault("COM_ConnectTimeoutSec", 10) * 1000;
			int readTimeoutMiliSec = 
					sscfg.readParamAsIntWithDefault("COM_ReadTimeoutSec", 30) * 1000;
			
			// Written before xmlClient is built, so cfgHost changes even when TXMLCommClient
			// construction then throws.
			cfgHost = host+SERVICE_DOMAIN; // zapis adresu dostępu do usług mpay

			// katalog z plikiem jks
			String keyStorageDir = TTools.prepareDir(extPath);
			
			String keyStorageFile = keyStorageDir + SSL_KEY_STORAGE_FILE;
	
			String keyStoragePswd = 
					sscfg.readParamAsStringWithDefault("COM_SSLKeyStoragePassword", "");
	
			String[] clientAlias = SSL_KEY_STORAGE_ALIAS;
	
			xmlClient = new TXMLCommClient(
					cfgHost,
					connectTimeoutMiliSec, readTimeoutMiliSec,
					keyStorageFile, keyStoragePswd, clientAlias,
					eventJournal, xmlHandlerCreator);
			
			this.posNo = posNo;
			this.shopNumber = shopNumber;
		
		} catch (EXMLCommException e) {
			throw new EPCLoyaltyInterfaceException(e.getMessage(), e);
		}
	}
	 
	/**
	 * Sends the card code as the only body field; the returned answer carries card details only
	 * when the service reports OK.
	 */
	synchronized public TRPCLCardAnswer cardInfoRequest(String cardCode, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.CARDINFO, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");
		
		body.addSubElement("cardCode", cardCode);
		request.addSubElement(body);
		
		return TRPCLCardAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.CARDINFO));
	}
	
	/**
	 * Uses the given posNo and shopNumber in the header instead of the values fixed at
	 * construction, so a caller can check other shop or POS identifiers.
	 */
	synchronized public TRPCLPingAnswer pingRequest(String posNo, String shopNumber, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		return TRPCLPingAnswer.createFromXML(sendReceiveAndCheck(createStandardRequest(posNo, shopNumber, PCL_PACKET.PING, requestId, true), PCL_PACKET.PING));
	}
	
	/**
	 * The cut-off time is written with the shared dateFormat pattern and both flags are sent as
	 * "1" or "0".
	 */
	synchronized public TRPCLRegulaAnswer downlRabRequest(IDateTime afterTime, boolean inclOfflineDiscounts, boolean inclSemiOnline, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{

		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.DOWNLRULE, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");
		
		body.addSubElement("after", afterTime.toStringFormatted(TPCLoyaltyXMLParser.dateFormat));
		body.addSubElement("inclDiscountOffline", inclOfflineDiscounts ? "1" : "0");
		body.addSubElement("inclSemiOnline", inclSemiOnline ? "1" : "0");
		request.addSubElement(body);
		
		return TRPCLRegulaAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.DOWNLRULE));
	}
	
	/**
	 * Targets the same DOWNLRULE service as downlRabRequest but selects one rule by id; a null
	 * discountId is sent as the text "null" because String.valueOf(Object) is used.
	 */
	synchronized public TRPCLRegulaAnswer downlRabRequestById(Integer discountId, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{

		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.DOWNLRULE, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");
		
		body.addSubElement("id", String.valueOf(discountId));
		request.addSubElement(body);
		
		return TRPCLRegulaAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.DOWNLRULE));
	}
	
	/**
	 * Fetches the ping service through receiveGet with no request body; unlike the other requests
	 * the reply goes to TRPCLPingAnswer without the result-code and requestId checks.
	 */
	synchronized public TRPCLPingAnswer pingRequest() throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		return TRPCLPingAnswer.createFromXML(sendReceiveAndCheck(PCL_PACKET.PING.getServiceName().toLowerCase()));
	}
	
	/**
	 * Children of the transaction's XML are moved up one level, so the service sees the
	 * transaction fields directly under body; each child must be a TXMLElement or the cast throws
	 * ClassCastException.
	 */
	synchronized public TRPCLFiscalPresentAnswer fwpInfoRequest(TRPCLTransaction transData, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {

		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.FWPINFO, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");

		// pola generowane przez metode toXML() są dodawane bezpośrednio do ramki "body"
		IXMLElement bodyChilds[] = transData.toXML().getSubelements();
		for (IXMLElement child: bodyChilds)
			body.addSubElement((TXMLElement) child);
		
		request.addSubElement(body);
		
		return TRPCLFiscalPresentAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.FWPINFO));
	}
	
	/**
	 * Builds the same FWPINFO packet as fwpInfoRequest but sends it to the FWPPRECHECK service, as
	 * that enum entry keeps the FWPINFO packet type.
	 */
	synchronized public TRPCLFiscalPresentAnswer fwpInfoCheckRequest(TRPCLTransaction transData, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {

		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.FWPINFO, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");

		// pola generowane przez metode toXML() są dodawane bezpośrednio do ramki "body"
		IXMLElement bodyChilds[] = transData.toXML().getSubelements();
		for (IXMLElement child: bodyChilds)
			body.addSubElement((TXMLElement) child);
		
		request.addSubElement(body);
		
		return TRPCLFiscalPresentAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.FWPPRECHECK));
	}

	/**
	 * The only request whose online flag comes from the caller; passing false marks the header
	 * with offline="1", and the body is filled from toXMLtransInfo rather than toXML.
	 */
	synchronized public TRPCLTransInfoAnswer transInfoRequest(TRPCLTransaction transData, INumber requestId, boolean sendOnline) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException  {
		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.TRANSINFO, requestId, sendOnline);
		
		TXMLElement body = new TXMLElement("body", "");

		// pola generowane przez metode toXMLtransInfo() są dodawane bezpośrednio do ramki "body"
		IXMLElement bodyChilds[] = transData.toXMLtransInfo().getSubelements();
		for (IXMLElement child: bodyChilds)
			body.addSubElement((TXMLElement) child);
		
		request.addSubElement(body);
		
		return TRPCLTransInfoAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.TRANSINFO));
	}
	
	/**
	 * Coupon fields are flattened into body the same way as the transaction fields, with the same
	 * TXMLElement cast requirement.
	 */
	synchronized public TRPCLCouponAnswer couponEmissionRequest(TRPCLCoupon coupon, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONEM, requestId, true);
		TXMLElement body = new TXMLElement("body", "");
		
		IXMLElement coupElements[] = coupon.toXml().getSubelements();
		for (IXMLElement ele : coupElements) {
			body.addSubElement((TXMLElement) ele);
		}

		request.addSubElement(body);
	
		return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.COUPONEM));
	}
	
	/**
	 * Sends code and cardCode flat under body, whereas checkCouponOnlineRequest sends to the same
	 * service a coupon element holding only the code.
	 */
	synchronized public TRPCLCouponAnswer checkCouponPointsRequest(String couponCode, String cardCode, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONCHECK, requestId, true);
		TXMLElement body = new TXMLElement("body", "");
		body.addSubElement("code", couponCode);
		body.addSubElement("cardCode", cardCode);
		request.addSubElement(body);
		
		return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.COUPONCHECK));
	}
	
	synchronized public TRPCLCouponAnswer checkCouponOnlineRequest(String couponCode, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONCHECK, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");
		
		TXMLElement coupon = new TXMLElement("coupon", "");
		
		coupon.addSubElement("code", couponCode);
		
		body.addSubElement(coupon); 
		
		request.addSubElement(body);
		return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.COUPONCHECK));
	}
	
	/**
	 * The voucher code is nested in a voucher element under body, mirroring
	 * checkCouponOnlineRequest.
	 */
	synchronized public TRPCLVoucherCheckAnswer voucherCheck(INumber requestId, String voucherCode) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException{
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.VOUCHERCHECK, requestId, true);
		
		TXMLElement body = new TXMLElement("body", "");
		
		TXMLElement voucher = new TXMLElement("voucher", "");
		
		voucher.addSubElement("code", voucherCode);
		
		body.addSubElement(voucher); 
		
		request.addSubElement(body);
		
		return TRPCLVoucherCheckAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.VOUCHERCHECK));
	}
	
	/**
	 * Registration fields are flattened into body; each child must be a TXMLElement.
	 */
	synchronized public TRPCLCardRegAnswer cardRegRequest(TRPCLCardReg cardReg, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.CARDREG, requestId, true);
		TXMLElement body = new TXMLElement("body", "");
		
		// pola generowane przez metode toXML() są dodawane bezpośrednio do ramki "body"
		IXMLElement regElements[] = cardReg.toXML().getSubelements();
		for (IXMLElement ele : regElements) {
			body.addSubElement((TXMLElement) ele);
		}

		request.addSubElement(body);

		return TRPCLCardRegAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.CARDREG));

	}
	
	/**
	 * Wraps the VAT and ID numbers in a TRPCLCustomer and adds its XML as a single element under
	 * body, instead of flattening it.
	 */
	synchronized public TRPCLCustInfoAnswer custInfoRequest(String vatNumber, String idNumber, INumber requestId) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
		
		TXMLElement request = createStandardRequest(posNo, shopNumber, PCL_PACKET.CUSTINFO, requestId, true);
		TXMLElement body = new TXMLElement("body", "");
		TRPCLCustomer customer = new TRPCLCustomer(vatNumber, idNumber);
		
		body.addSubElement(customer.toXml());

		request.addSubElement(body);

		return TRPCLCustInfoAnswer.createFromXML(sendReceiveAndCheck(request, PCL_PACKET.CUSTINFO));

	}
	
	/**
	 * The method parameters shadow the fields, which lets pingRequest pass other identifiers;
	 * requestId is written as the decimal text of asInt, e.g. 42 becomes "42", and that text is
	 * what checkRequestId later compares.
	 */
	private TXMLElement createStandardRequest(String posNo, String shopNumber, PCL_PACKET packetType, INumber requestId, boolean sendOnline) { 
		TXMLElement packet = new TXMLElement("pcbPacket", "");
		packet.addAttribute("protocolVer", PROTOCOL_VER);
		packet.addAttribute("packetType", packetType.getPacketType().toString());
		packet.addAttribute("direction", "REQUEST");
		packet.addAttribute("shopNo", shopNumber);
		packet.addAttribute("posNo", posNo);
		packet.addAttribute("requestId", String.valueOf(requestId.asInt()));
		
		// The attribute is added only for offline sending; its absence means an online request.
		if(!sendOnline) {
			packet.addAttribute("offline", "1");
		}
		return packet;
	}
	
	/**
	 * checkException runs before checkRequestId, so a reply with a fatal or unknown result code
	 * raises that error even when its requestId would also differ; non-fatal codes return normally
	 * and are left for the answer classes to inspect.
	 */
	private IXMLElement sendReceiveAndCheck(TXMLElement requestXml, PCL_PACKET packetType) throws EPCLoyaltyInterfaceException, SocketTimeoutException, EXMLCommException, NoSuchFieldException{
		
		IXMLElement returnXml = xmlClient.sendAndReceive(
				requestXml, 
				packetType.getServiceName().toLowerCase(),
				new TXMLCommProperty("Content-Type", "application/xml") );
		
		checkException(returnXml);
		checkRequestId(returnXml, requestXml);
		
		return returnXml;
	}
	
	/**
	 * Plain GET of the named service; the reply is returned without any checks.
	 */
	private IXMLElement sendReceiveAndCheck(String packetType) throws EPCLoyaltyInterfaceException, SocketTimeoutException, EXMLCommException, NoSuchFieldException{
		return (xmlClient.receiveGet(packetType));

	}
	
	/**
	 * Compares the requestId attribute of reply and request ignoring case; a mismatch raises
	 * BLADPAKIETU_NUMER so a reply to another request is never parsed as this one.
	 */
	private void checkRequestId(IXMLElement returnXml, TXMLElement requestXml) throws EPCLoyaltyInterfaceException {
		if(!returnXml.getAttributes().getValue("requestId").equalsIgnoreCase(
				requestXml.getAttributes().getValue("requestId"))) {
			throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EPCLoyaltyWSError.EWSError.BLADPAKIETU_NUMER), 
					"Nieprawidłowy numer pakietu");
		}
	}
	
	/**
	 * A missing result or code element raises NoSuchFieldException to the caller; a code
	 * EPCLoyaltyWSError cannot map (getError null) becomes BLADPAKIETU_KODBLEDU, a code listed in
	 * isMainErrorRequest becomes an exception carrying the reply's result/message text, and any
	 * other code passes.
	 */
	private void checkException(IXMLElement returnXml) throws EPCLoyaltyInterfaceException, NoSuchFieldException {
		String codeStr = returnXml.getSubelement("result").getSubelement("code").getValue();
		EPCLoyaltyWSError error = new EPCLoyaltyWSError(codeStr);
		if(error.getError() == null) {
			throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EPCLoyaltyWSError.EWSError.BLADPAKIETU_KODBLEDU), 
					EPCLoyaltyWSError.EWSError.BLADPAKIETU_KODBLEDU.toString());
		}
		if(isMainErrorRequest(error.getError())) {
			throw new EPCLoyaltyInterfaceException(error, 
					returnXml.getSubelement("result").getSubelement("message").getValue());
		}	
			
	}

	/**
	 * Header, counter and unknown shop or POS errors fail the whole request; every other code, OK
	 * included, returns false so the answer is still built.
	 */
	private boolean isMainErrorRequest(EPCLoyaltyWSError.EWSError errorCode) {
		switch (errorCode) {
		case BLADPAKIETU_TYP: return true;
		case BLADPAKIETU_KIERUNEK: return true;
		case BLADPAKIETU_LICZNIK: return true;
		case BLADPAKIETU_IDSKLEPU: return true;
		case BLADPAKIETU_IDKASY: return true;
		case BLADDANYCH_KASANIEZNANA: return true;
		case BLADDANYCH_SKLEPNIEZNANY: return true;
		
		default: 								return false;
		}
	}
	
	/**
	 * Returns the base address saved by the last configuration-based constructor, or an empty
	 * string if none has run.
	 */
	public static String getCfgHost() {
		return cfgHost;
	}
}
