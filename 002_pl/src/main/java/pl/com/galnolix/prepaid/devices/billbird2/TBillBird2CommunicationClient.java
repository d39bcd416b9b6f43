/*
 * Wraps the BillBird SOAP port. The constructor loads the key and trust stores into an SSL socket
 * factory, points the port at the configured endpoint with fixed timeouts and adds a SOAP logging
 * handler. setCashier must be called before transactions or cancellations, because those calls
 * send the stored login and password. Each request method checks the returned result code through
 * EBillBird2NativeException.throwException, rethrows service-side failures as that exception and
 * wraps any other error in EBillBird2CommunicationException. Both doTransation variants keep
 * polling while the service answers 23, and they can ask the user whether to keep waiting after a
 * read timeout.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.prepaid.devices.billbird2.client.AgentInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.CancelTransactionInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.EposWebservice;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionParameter;
import pl.com.galnolix.prepaid.devices.payup.SOAPLoggingHandler;
import pl.com.galnolix.stela.tools.TTools;

public class TBillBird2CommunicationClient {

	/**
	 * Total time in milliseconds (90 s) that doTransation keeps re-sending a request answered with
	 * code 23; with its 2500 ms pause this allows roughly 36 waits.
	 */
	private final int ERROR_23_TIMEOUT = 90000;
	
	private final IEventJournal eventJournal;

	private final EposWebservice server;

	private final String terminalId;
	private final String	revision;
	/**
	 * login and password stay null until setCashier is called, and agentId is always sent as an
	 * empty string.
	 */
	private String login;
	private String password;
	private String	agentId;

	TBillBird2CommunicationClient( IEventJournal sess, String endpoint, String terminalId, String revision,
		String pathKeystore, String passwordKeystore, String pathTruststore, String passwordTruststore ) throws Exception {
		this.eventJournal = sess;
		this.terminalId = terminalId;
		this.revision = revision;
		this.agentId = "";

		// utworzenie socket factory
		SSLSocketFactory sslSocketFactory = null;

		try {
			sslSocketFactory = TTools.createSocketFactory(
				new File(pathKeystore), passwordKeystore, new File(pathTruststore), passwordTruststore );
		} catch( Exception e ) {
			eventJournal.logEvent(Level.SEVERE,"Błąd ładowania jks serwisu.", e );
			throw new Exception("Błąd ładowania jks serwisu.", e );
		}

		URL wsdlUrl = getClass().getResource("client/eposws.xml");

		// A missing WSDL resource is only logged, and construction continues with a null URL.
		if (wsdlUrl == null) eventJournal.logEvent( Level.SEVERE,"Problem z dostępem do wsdl." );

		server = TBillBird2WebService.getInstance(wsdlUrl).getService().getEposWebservicePort();

		// adres usługi
		BindingProvider bp = (BindingProvider) server;
		// Overrides the address from the WSDL so that requests go to the configured endpoint.
		bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint );

		// socket factory
		bp.getRequestContext().put("com.sun.xml.internal.ws.transport.https.client.SSLSocketFactory", sslSocketFactory);

		// timeouty
		bp.getRequestContext().put("com.sun.xml.internal.ws.request.timeout", 30000);
		// The read timeout is 30 s and the connect timeout 5 s; doTransation looks for "read timed
		// out" and "connect timed out" in the resulting error text.
		bp.getRequestContext().put("com.sun.xml.internal.ws.connect.timeout", 5000);
		
		Binding binding = bp.getBinding();
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List handlerChain = binding.getHandlerChain();
		// getHandlerChain returns a copy, so the logging handler only takes effect once the list
		// is set back on the binding.
		handlerChain.add(new SOAPLoggingHandler(eventJournal));
		binding.setHandlerChain(handlerChain);
	}

	public void setCashier( String login, String pwd ) {
		this.login = login;
		this.password = pwd;
	}

	public TransactionInfo doTransation(IPrepaidVisualAcceptanceListener vel, String serviceID,
		List<TransactionParameter> paramsList) throws EBillBird2CommunicationException, EBillBird2NativeException {
		// The CNT is drawn once and reused for every retry of this request, so each repeated call
		// carries the same number.
		int serviceCnt = generateCnt();
		int errorCount = 0;
		long start = System.currentTimeMillis();
		try {
			while (true) {
				try {
					TransactionInfo retVal = server.doTransaction(terminalId, login, password, 
												agentId, serviceID, serviceCnt, paramsList );
					// Any code other than 0, 51 or 23 throws here. That native exception then
					// passes through the inner catch and leaves through the outer catch unchanged.
					EBillBird2NativeException.throwException( retVal.getResultCode(), retVal,23 );
					// Apart from 23, only 0 or 51 can reach this check, so any code other than 23
					// is a success returned to the caller.
					if (Integer.parseInt(retVal.getResultCode()) != 23) {
						return retVal;
					} else if (System.currentTimeMillis()-start >= ERROR_23_TIMEOUT) {
						throw new EBillBird2NativeException(retVal.getResultCode(), retVal);
					} else 
						TTools.sleep(2500);
				}
				catch( Exception e ) {
					errorCount++;
					if (e.getMessage().toLowerCase().contains("connect timed out")&& errorCount==0) {
						throw e;
					} else if (e.getMessage().toLowerCase().contains("read timed out")) {
						// After a read timeout the request may already have reached the service,
						// so the cashier decides: yes repeats the call with the same CNT, and no
						// rethrows, so the error ends up wrapped as a communication exception.
						if (vel.getYesNo("Transakcja przekazana do BillBird jednak brak odpowiedzi (problem z połączeniem lub timeout odpowiedzi).\nCzy próbować dalej?")) {
							continue;
						} else throw e;
					} else {
						throw e;
					}
				}
			}
		} catch( EBillBird2NativeException ne ) {
			// Service-side failures keep their type; everything else, including rethrown timeouts,
			// becomes an EBillBird2CommunicationException that carries e.toString().
			throw ne;
		} catch( Exception e ) {
			throw new EBillBird2CommunicationException( e.toString() );
		}
	}
	
	/**
	 * Follows the same flow as the acceptance-listener variant, but asks the cashier through
	 * getAnswerYesNo, and only an OK answer continues the loop.
	 */
	public TransactionInfo doTransation(IPrepaidVisualEditorListener vel, String serviceID,
			List<TransactionParameter> paramsList) throws EBillBird2CommunicationException, EBillBird2NativeException {
			int serviceCnt = generateCnt();
			int errorCount = 0;
			long start = System.currentTimeMillis();
			try {
				while (true) {
					try {
						TransactionInfo retVal = server.doTransaction(terminalId, login, password, 
													agentId, serviceID, serviceCnt, paramsList );
						EBillBird2NativeException.throwException( retVal.getResultCode(), retVal,23 );
						if (Integer.parseInt(retVal.getResultCode()) != 23) {
							return retVal;
						} else if (System.currentTimeMillis()-start >= ERROR_23_TIMEOUT) {
							throw new EBillBird2NativeException(retVal.getResultCode(), retVal);
						} else 
							TTools.sleep(2500);
					}
					catch( Exception e ) {
						errorCount++;
						if (e.getMessage().toLowerCase().contains("connect timed out")&& errorCount==0) {
							if (vel.getAnswerYesNo("Błąd nawiązania połączenia, możliwe problmey z siecią.\nCzy próbować dalej?").getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK) {
								continue;
							}
							else throw e;
						} else if (e.getMessage().toLowerCase().contains("read timed out")) {
							if (vel.getAnswerYesNo("Transakcja przekazana do BillBird jednak brak odpowiedzi (problem z połączeniem lub timeout odpowiedzi).\nCzy próbować dalej?").getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK) {
								continue;
							} else throw e;
						} else {
							throw e;
						}
					}
				}
			} catch( EBillBird2NativeException ne ) {
				throw ne;
			} catch( Exception e ) {
				throw new EBillBird2CommunicationException( e.toString() );
			}
		}


	public ProductInfo getProductInfo( String serviceID, Integer... notExceptionCode ) throws EBillBird2CommunicationException, EBillBird2NativeException {
		// Delegates with an empty parameter list; notExceptionCode lets the caller accept extra
		// result codes without an exception.
		return getProductInfo( serviceID, new ArrayList<TransactionParameter>(), notExceptionCode);
	}
	
	public ProductInfo getProductInfo( String serviceID, List<TransactionParameter> params, Integer... notExceptionCode ) throws EBillBird2CommunicationException, EBillBird2NativeException {
		try {
			ProductInfo retVal = server.getProductInfo( terminalId, login, password, agentId, 
				serviceID, generateCnt(), params );
			EBillBird2NativeException.throwException( retVal.getResultCode(), retVal, notExceptionCode );
			return retVal;
		}
		catch( EBillBird2NativeException ne ) {
			throw ne;
		}
		catch( Exception e ) {
			throw new EBillBird2CommunicationException( e.toString() );
		}
	}

	public ProductCatalogInfo getProductCatalog() throws EBillBird2CommunicationException, EBillBird2NativeException {
		try {
			// Catalog requests send only the terminal id and the configured revision; the empty
			// exemption array means only codes 0 and 51 pass.
			ProductCatalogInfo retVal = server.getProductCatalog( terminalId, revision );
			EBillBird2NativeException.throwException( retVal.getResultCode(), retVal,  new Integer[]{} );
			return retVal;
		}
		catch( EBillBird2NativeException ne ) {
			throw ne;
		}
		catch( Exception e ) {
			throw new EBillBird2CommunicationException( e.toString() );
		}
	}

	public ProductCatalogInfo getMenuCatalog() throws EBillBird2CommunicationException, EBillBird2NativeException {
		try {
			ProductCatalogInfo retVal = server.getMenuCatalog( terminalId, revision );
			EBillBird2NativeException.throwException( retVal.getResultCode(), retVal, new Integer[]{} );
			return retVal;
		}
		catch( EBillBird2NativeException ne ) {
			throw ne;
		}
		catch( Exception e ) {
			throw new EBillBird2CommunicationException( e.toString() );
		}
	}

	public AgentInfo getAgentInfo() throws EBillBird2CommunicationException, EBillBird2NativeException {
		try {
			AgentInfo retVal = server.getAgentInfo( terminalId );
			EBillBird2NativeException.throwException( retVal.getResultCode(), retVal,  new Integer[]{} );
			return retVal;
		}
		catch( EBillBird2NativeException ne ) {
			throw ne;
		}
		catch( Exception e ) {
			throw new EBillBird2CommunicationException( e.toString() );
		}
	}

	public CancelTransactionInfo cancelTransaction(TBillBird2ItemBill item)throws EBillBird2CommunicationException, EBillBird2NativeException {
		try {
			CancelTransactionInfo retVal = server.cancelTransaction( terminalId, login, password, item.getTransactionId());
			EBillBird2NativeException.throwException( retVal.getResultCode(), retVal,  new Integer[]{} );
			return retVal;
		}
		catch( EBillBird2NativeException ne ) {
			// The same native exception is rethrown, so its code and result data are kept, but its
			// message is replaced by one listing the item's name, barcode, confirmation number and
			// CNT, followed by the service's reason.
			String customMessage = "Anulacja nie przebiegła prawidłowo, skontaktuj się z Billbird pod nr telefonu 12 293 34 00\n";
			customMessage+= "Nazwa: " + item.getBillerName() + "\n";
			customMessage+= "Kod produktu: "+item.getBarcode()+"\n";
			customMessage+= "Numer potwierdzenia: "+item.getHashCode()+"\n";
			customMessage+= "CNT: "+item.getTransactionNo()+"\n";
			customMessage+= "Przyczyna odrzucenia: ";
			customMessage+= ne.getMessage();
			ne.setMessage(customMessage);
			throw ne;
		}
		catch( Exception e ) {
			// Other failures become a communication exception whose message holds the biller name
			// and the original error message.
			String customMessage = "Nazwa: " + item.getBillerName() + "\n";
			customMessage+= "Przyczyna błędu: ";
			customMessage+= e.getMessage();
			throw new EBillBird2CommunicationException( customMessage );
		}
	}

	// losowy numer CNT transakcji z zakresu 1..99999
	private int generateCnt() {
		// nextInt(99999) returns 0..99998, so adding 1 gives the stated range; a new Random per
		// call means two requests can get the same CNT.
		return new Random().nextInt(99999)+1;
	}
}
