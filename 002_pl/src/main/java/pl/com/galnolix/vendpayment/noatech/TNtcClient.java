/*
 * Sends payment-device commands to a remote server over an XML connection and turns the replies
 * into device objects. The constructor builds a TXMLCommClient and wraps it in a TSRRLXMLClient.
 * Every command then goes through sendAndReceive, which passes the command name and an optional
 * XML body and maps the SRRL library's exceptions to the NTC ones. Amounts are sent as
 * TNtcTools.convertValue strings, multiplied by 1000 and truncated to an int.
 */
package pl.com.galnolix.vendpayment.noatech;

import java.math.BigDecimal;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.srrl.ESRRLException;
import pl.com.galnolix.utilities.srrl.ESRRLNativeError;
import pl.com.galnolix.utilities.srrl.ESRRLNativeException;
import pl.com.galnolix.utilities.srrl.TSRRLResponse;
import pl.com.galnolix.utilities.srrl.TSRRLXMLClient;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;

public class TNtcClient implements INtcServerListener {

	/** Wersja protokołu obsługiwana przez tego klienta. */
	private static final int PROTOCOL_VER = 1;

	/**
	 * Obiekt obsługujący połączenie XMLowe z serwerem.
	 */
	private final TSRRLXMLClient srrlClient;

	// ************************
	// Konstruktor
	// ************************

	/**
	 * konstruktor
	 * 
	 * @param address
	 *            - host - adres serwera
	 * @param port
	 *            - TCP port serwera
	 * @param timeout
	 *            - TCP timeout
	 * @param deviceName
	 *            - ID urządzenia
	 * @param clientName
	 *            - ID klienta
	 * @param password
	 *            - hasło klienta
	 * @param eventJournal
	 *            - dziennik zdarzeń.
	 */
	public TNtcClient(final String address, final int port, final int timeout, final String deviceName, final String clientName, final String password, final IEventJournal eventJournal)
			throws ENtcSystemException {

		try {
			TXMLHandlerCreator creator = new TXMLHandlerCreator();
			TXMLCommClient commClient = new TXMLCommClient(address, port, timeout, "", "", "", eventJournal, creator);
			// The protocol version, the language "pl" and the client credentials are fixed on the
			// SRRL client here, so each later command carries only its name and body.
			srrlClient = new TSRRLXMLClient(commClient, deviceName, PROTOCOL_VER, "pl", clientName, password, eventJournal);

		} catch (EXMLCommException e) {
			// A failure while setting up the connection is reported as ENtcSystemException, with
			// the original exception as its cause.
			throw new ENtcSystemException("Nie można zeinicjować klienta NTC", e);
		}
	}

	@Override
	public void startDeposit(EWorkingMode mode, final BigDecimal maxValue) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
		TXMLElement element = new TXMLElement("body", "");
		element.addSubElement("mode", mode.toString());
		// convertValue multiplies by 1000 and truncates, so 12.50 is sent as "12500" and 12.3456
		// as "12345".
		element.addSubElement("value", TNtcTools.convertValue(maxValue));
		sendAndReceive("startDeposit", element);
	}

	// ************************
	// metody interfejsu INtcServerListener
	// ************************

	@Override
	public IVPaymentEndResponse endDeposit() throws ENtcNativeException, ENtcSystemException, ENtcNativeError {
		// The reply is not read; on success the result has all three amounts set to zero.
		sendAndReceive("endDeposit", null);

		// zwracane są wartości zerowe
		return new TNtc2EndResponse(TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO);
	}

	@Override
	public void disposeCash(final BigDecimal value) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
		TXMLElement element = new TXMLElement("body", "");
		element.addSubElement("value", TNtcTools.convertValue(value));
		sendAndReceive("disposeCash", element);
	}

	@Override
	public TNtcDeviceStatus getStatus() throws ENtcSystemException, ENtcNativeException, ENtcNativeError {
		TSRRLResponse  response = sendAndReceive("getStatus", null);
		// The state, depositValue, errorCode, errorMessage and warningCodes subelements of the
		// reply body become the device status.
		return new TNtcDeviceStatus(response.xmlBody);
	}

	/**
	 * funkcja wysyłająca komendę do serwera i odbierająca odpowiedz
	 */
	private TSRRLResponse sendAndReceive(final String command, final TXMLElement xmlBody) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {

		try {
			return srrlClient.sendAndReceive(command, xmlBody);

		} catch (ESRRLException e) {
			// Failures inside the SRRL client become ENtcSystemException, keeping the message and
			// the cause.
			throw new ENtcSystemException(e.getMessage(), e);

		} catch (ESRRLNativeError e) {
			// Native errors keep their error number and message, but not the original exception as
			// cause.
			throw new ENtcNativeError(e.getErrorNo(), e.getMessage());

		} catch (ESRRLNativeException e) {
			// Native exceptions are rethrown as ENtcNativeException, with the cause kept.
			throw new ENtcNativeException(e.getMessage(), e);
		}
	}
}
