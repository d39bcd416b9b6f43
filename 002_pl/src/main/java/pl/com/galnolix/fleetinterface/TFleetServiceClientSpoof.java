/*
 * Answers fleet-server requests with fixed, successful replies instead of reaching a real fleet
 * service, so the rest of the program can run without one. Each supported request method ignores
 * all of its arguments, parses one constant XML packet held at the bottom of the class, and hands
 * the parsed root element to the matching answer type's XML factory. Every packet reports result
 * code Ok and requestId -1. The three new-card operations are not supported and always throw. No
 * fields change after class loading, and each parse builds its own parser and handler, so calls
 * can be made in any order and repeated freely.
 */
package pl.com.galnolix.fleetinterface;

import java.io.ByteArrayInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Because this implements IFleetServerListener, an instance can be handed to TFleetServiceServer
 * as its serverListener, where it is wrapped in TFleetListenerAdapter.
 */
public class TFleetServiceClientSpoof implements IFleetServerListener
{
	/**
	 * Every call returns the same customer record: the terminal, request code, card code, PIN,
	 * contract and car number are never checked, so any card and any PIN are accepted.
	 */
	@Override
	public ICardQueryAnswer cardQueryRequest(String terminalId, String requestCode, String cardCode,
			String pin, String contractName, String carNo) throws EFleetInterfaceException {
		// The answer factory declares the checked NoSuchFieldException, which is caught here and
		// rethrown as the interface's own exception type, so callers only have to handle
		// EFleetInterfaceException.
		try {
			// An EFleetInterfaceException thrown by parseXML is not caught by this try and passes
			// straight to the caller.
			return TRFleetCardQueryAnswer.createFromXML(parseXML(CARD_QUERY_ANSWER));
		} catch(NoSuchFieldException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the same card formats and product-group restrictions for every terminal and request
	 * code.
	 */
	@Override
	public IRestrictionsAnswer restrictionsRequest(String terminalId, String requestCode) throws EFleetInterfaceException {
		try {
			// This factory is named creatFromXML, unlike the createFromXML used by the other
			// answer types; any rename has to be made here as well.
			return TRFleetRestrictionsAnswer.creatFromXML(parseXML(RESTRICTIONS_ANSWER));
		} catch(NoSuchFieldException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * The receipt and the compress flag are ignored, so nothing about the sale affects the reply.
	 */
	@Override
	public ITransactionEndAnswer transactionEndRequest(String terminalId, String requestCode, boolean compress,
			IFleetReceiptInfo receipt) throws EFleetInterfaceException {
		try {
			// Every ended transaction gets the same transaction id from the constant packet.
			return TRFleetTransactionEndAnswer.createFromXML(parseXML(TRANSACTION_END_ANSWER));
		} catch(NoSuchFieldException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * The transaction id is ignored, so removing any id, including one that was never issued,
	 * reports success.
	 */
	@Override
	public ITransactionRemoveAnswer transactionRemoveRequest(String terminalId, String requestCode,
			String transactionId) throws EFleetInterfaceException {
		try {
			return TRFleetTransactionRemoveAnswer.createFromXML(parseXML(TRANSACTION_REMOVE_ANSWER));
		} catch(NoSuchFieldException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * Always returns an empty stop list, so no card is ever reported as blocked.
	 */
	@Override
	public IStoplistAnswer stoplistRequest(String terminalId, String requestCode)
			throws EFleetInterfaceException {
		try {
			return TRFleetStoplistAnswer.createFromXML(parseXML(STOPLIST_ANSWER));
		} catch(NoSuchFieldException ex) {
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * Turns one of the constant packets into an element tree with SAX. A new handler and reader
	 * are made on every call, so concurrent or repeated calls share no parser state.
	 */
	private IXMLElement parseXML(final String xml) throws EFleetInterfaceException {
		try {
			// The handler builds the element tree as SAX events arrive; its root is read back only
			// after parse has returned.
			final AXMLHandler xmlHandler = new TXMLHandler();
			final XMLReader parser = XMLReaderFactory.createXMLReader();
			parser.setContentHandler(xmlHandler);
			// Registering the same handler as error handler lets it deal with parser warnings and
			// errors.
			parser.setErrorHandler(xmlHandler);
			// The string is encoded with the platform's default charset. The packets contain only
			// ASCII characters, so for them this matches the UTF-8 named in the XML declaration.
			parser.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
			// Each packet has a single fleetPacket root, and that root is what the answer
			// factories read from.
			return xmlHandler.getRootElement();
		} catch(Exception ex) {
			// SAXException, IOException and failures of the reader factory itself all land here
			// and reach the caller as EFleetInterfaceException, with the original kept as the
			// cause.
			throw new EFleetInterfaceException(ex.getMessage(), ex);
		}
	}

	/**
	 * The next three methods support none of the new-card operations; each always throws with a
	 * message that names the operation, and never returns a value.
	 */
	@Override
	public INewCardGetListAnswer newCardGetListRequest(final String terminalId) throws EFleetInterfaceException {
		throw new EFleetInterfaceException("newCardGetListRequest nie jest obsługiwana");
	}

	@Override
	public ICardQueryAnswer newCardGetInfoRequest(final String terminalId) throws EFleetInterfaceException {
		throw new EFleetInterfaceException("newCardGetInfoRequest nie jest obsługiwana");
	}

	@Override
	public INewCardSetCodeAnswer newCardSetCodeRequest(final String terminalId, final String code) throws EFleetInterfaceException {
		throw new EFleetInterfaceException("newCardSetCodeRequest nie jest obsługiwana");
	}

	/**
	 * Card query reply: an active, unlocked card with a current payment limit, a zero offline
	 * limit, no mandatory car registration, driver or counter entries, and restriction level 0
	 * with an empty group list. The XML declaration must stay the very first text in each packet,
	 * because XML allows nothing before it, not even whitespace; the space after the declaration
	 * here is allowed because it falls between the declaration and the root element.
	 */
	private static final String CARD_QUERY_ANSWER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
			"<fleetPacket>" +
			"    <packetType>cardQueryAnswer</packetType>" +
			"    <result>" +
			"        <code>Ok</code>" +
			"        <message>OK</message>" +
			"    </result>" +
			"    <customer>" +
			"        <cku/>" +
			"        <id/>" +
			"        <customerCode>957324858603218374</customerCode>" +
			"        <nameLong>UTA Klient flotowy</nameLong>" +
			"        <nameShort>UTA</nameShort>" +
			"        <nip/>" +
			"        <city/>" +
			"        <street/>" +
			"        <postalCode/>" +
			"        <phoneNo/>" +
			"        <email/>" +
			"        <cardValidThru>20241205173122305</cardValidThru>" +
			"        <paymentCurrentLimit>100000.00</paymentCurrentLimit>" +
			"        <paymentOfflineLimit>0.00</paymentOfflineLimit>" +
			"        <fleetName>UtaFlota</fleetName>" +
			"        <contract/>" +
			"        <carRegNo/>" +
			"        <carDriverName/>" +
			"        <isMandatoryCarRegNo>false</isMandatoryCarRegNo>" +
			"        <isMandatoryCarDriverName>false</isMandatoryCarDriverName>" +
			"        <isMandatoryCarCounterValue>false</isMandatoryCarCounterValue>" +
			"        <pinHash/>" +
			"        <isCardLocked>false</isCardLocked>" +
			"        <isContractLocked>false</isContractLocked>" +
			"    </customer>" +
			"    <restriction>" +
			"        <level>0</level>" +
			"        <groups/>" +
			"    </restriction>" +
			"    <requestId>-1</requestId>" +
			"</fleetPacket>";

	/**
	 * Restrictions reply: three card format patterns, then a single level-1 restriction with one
	 * grp element per product group code, where each group has dt None and dv 0.00. The spotPrices
	 * list is empty. The indentation inside the strings reaches the SAX handler as whitespace text
	 * between elements.
	 */
	private static final String RESTRICTIONS_ANSWER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<fleetPacket>" +
			"    <packetType>restrictionsAnswer</packetType>" +
			"    <result>" +
			"        <code>Ok</code>" +
			"        <message>OK</message>" +
			"    </result>" +
			"    <cardFormats>" +
			"        <format>706000???????????</format>" +
			"        <format>636200???????????</format>" +
			"        <format>636201???????????</format>" +
			"    </cardFormats>" +
			"    <restrictions>" +
			"        <restriction>" +
			"            <level>1</level>" +
			"            <groups>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01110</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01120</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01130</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01140</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01220</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01240</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01250</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01260</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01280</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01310</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01320</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01330</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01410</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01420</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01430</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01510</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01520</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>01530</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02110</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02120</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02130</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02140</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02210</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02220</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>02240</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03110</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03210</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03240</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03310</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03710</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>03810</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>04110</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>04210</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>04240</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>04510</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>04710</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>05110</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>05310</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>05410</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>05510</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>05610</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>06020</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>06070</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"                <grp>" +
			"                    <cku/>" +
			"                    <id/>" +
			"                    <nm>99999</nm>" +
			"                    <dt>None</dt>" +
			"                    <dv>0.00</dv>" +
			"                </grp>" +
			"            </groups>" +
			"        </restriction>" +
			"    </restrictions>" +
			"    <spotPrices/>" +
			"    <requestId>-1</requestId>" +
			"</fleetPacket>";

	/**
	 * Transaction end reply: success with a fixed transactionId, so callers that store ids will
	 * see the same value repeated.
	 */
	private static final String TRANSACTION_END_ANSWER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<fleetPacket>" +
			"    <packetType>transactionEndAnswer</packetType>" +
			"    <result>" +
			"        <code>Ok</code>" +
			"        <message>OK</message>" +
			"    </result>" +
			"    <transactionId>38413</transactionId>" +
			"    <requestId>-1</requestId>" +
			"</fleetPacket>";

	/**
	 * Transaction remove reply: success only, with no further data.
	 */
	private static final String TRANSACTION_REMOVE_ANSWER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<fleetPacket>" +
			"    <packetType>transactionRemoveAnswer</packetType>" +
			"    <result>" +
			"        <code>Ok</code>" +
			"        <message>OK</message>" +
			"    </result>" +
			"    <requestId>-1</requestId>" +
			"</fleetPacket>";

	/**
	 * Stop list reply: success with an empty cardCodes list.
	 */
	private static final String STOPLIST_ANSWER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<fleetPacket>" +
			"    <packetType>stoplistAnswer</packetType>" +
			"    <result>" +
			"        <code>Ok</code>" +
			"        <message>OK</message>" +
			"    </result>" +
			"    <cardCodes/>" +
			"    <requestId>-1</requestId>" +
			"</fleetPacket>";

}
