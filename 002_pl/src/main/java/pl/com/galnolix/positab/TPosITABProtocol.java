package pl.com.galnolix.positab;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Maps each SCO request type to an application call and the matching response packet; every
 * handler runs on its own thread.
 */
public class TPosITABProtocol {

	/**
	 * Dziennik zdarzeń.
	 */
	private final IEventJournal log;

	/**
	 * Obiekt obsługujący żądania POSITAB
	 */
	private final IPOSITABApplication posApplication;

	/**
	 * Silnik POS.
	 */
	private final TPosITABEngine engine;

	/**
	 * Pakiet 502 wysyłany, gdy błąd nie ma identyfikatora.
	 */
	private TPosITABResponse response502 = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_502);

	/**
	 * Flaga informująca o przetwarzaniu wiadomości.
	 */
	private volatile boolean isProcessing = false;

	/**
	 * Konstruktor klasy TPosITABProtocol.
	 * 
	 * @param log
	 *            dziennik zdarzeń.
	 * @param posApplication
	 *            obiekt obsługujący żądania POSITAB.
	 * @param engine
	 *            silnik POS.
	 */
	TPosITABProtocol(IEventJournal log, IPOSITABApplication posApplication,
			TPosITABEngine engine) {
		super();
		this.log = log;
		this.posApplication = posApplication;
		this.engine = engine;
	}

	/**
	 * Metoda przejmuje wiadomość z SCO i tworzy wątek do jej obsługi.
	 * 
	 * @param _message
	 *            wiadomość z SCO.
	 */
	public void handelMessage(final TPosITABRequest _message) {

		// Handling runs off the communication thread, so reading and timeout processing continue
		// while the application works.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				switch (_message.getType()) {
				case QUIT:
					processQUIT(_message);
					break;

				case SIGNON:
					processSIGNON(_message);
					break;

				case SIGNOFF:
					processSIGNOFF(_message);
					break;

				case GET:
					processGET(_message);
					break;

				case OPEN:
					processOPEN(_message);
					break;

				case CLOSE:
					processCLOSE(_message);
					break;

				case ARTID:
					processARTID(_message);
					break;

				case ARTREG:
					processARTREG(_message);
					break;

				case TRANS:
					processTRANS(_message);
					break;

				case PRINT:
					processPRINT(_message);
					break;

				case RECEIPT:
					processRECEIPT(_message);
					break;

				case IDLE:
					processIDLE(_message);
					break;

				case RESUME:
					processRESUME(_message);
					break;

				case ENDTOT:
					processENDTOT(_message);
					break;

				case RHCOPY:
					processRHCOPY(_message);
					break;

				case RESETCR:
					processRESETCR(_message);
					break;

				case GET_CERTDATA:
					processGET_CERTDATA(_message);
					break;

				case ARTRET:
					processARTRET(_message);
					break;

				case STAMPREG:
					processSTAMPREG(_message);
					break;

				case CUSTOM_OPERATION:
					processCUSTOM_OPERATION(_message);
					break;
				
				case EMPTY:
					break;
					
				// UNKONWN requests fall here and are only logged; no response packet is sent to
				// SCO.
				default:
					log.logEvent(Level.SEVERE, "Nierozpoznana wiadomość.");
					break;
				}
			}
		};

		// A new thread is started per request, so two requests can run at the same time and share
		// the single isProcessing flag.
		Thread thread = new Thread(runnable, "TPosITABProtocol - handelMessage: " + _message.getType().toString());
		thread.start();
	}

	/**
	 * Metoda zwraca informację czy trwa przetwarzanie wiadomości.
	 * 
	 * @return status przetwarzania.
	 */
	public boolean isProcessing() {
		return this.isProcessing;
	}

	/**
	 * Metoda ustawia flagę informującą o przetwarzaniu wiadomości.
	 */
	private void startProcessing() {
		this.isProcessing = true;
	}

	/**
	 * Metoda resetująca flagę informującą o przetwarzaniu wiadomości.
	 */
	private void stopProcessing() {
		this.isProcessing = false;
	}

	/**
	 * "QUIT" serwer zamyka komunikację. Wysyłany jest pakiet 221, a
	 * komunikacja jest restartowana.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processQUIT(TPosITABRequest request) {
		// The 221 packet is sent before the restart, because the restart drops the connection it
		// would use.
		startProcessing();
		posApplication.processQuit();
		TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_221);
		engine.sendMessage(response);
		engine.restart();
		// Runs after the restart has already cleared and recreated the connection.
		stopProcessing();
	}

	/**
	 * Operacja "SIGNON" rejestruje kasjera. Odpowiedzią jest pakiet 251.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processSIGNON(TPosITABRequest request) {
		startProcessing();

		try {
			String cashierNO = request.getData(0);
			String cachierName = request.getData(1);

			posApplication.processSignOn(cashierNO, cachierName);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_251);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			// Only EPOSITABApplication is caught; any other exception ends the thread before
			// stopProcessing, leaving the flag set.
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "SIGNOFF" wyrejestrowuje kasjera. Odpowiedzią jest pakiet 250.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processSIGNOFF(TPosITABRequest request) {
		startProcessing();

		try {
			posApplication.processSignOff();
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_250);
			engine.sendMessage(response);
		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "GET" serwer pobiera dane z Kasy. Odpowiedź wysyłana jest w pakiecie 210.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processGET(TPosITABRequest request) {
		startProcessing();

		try {
			String cetData = request.getData();
			String curs = posApplication.processGet(cetData);
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_210);
			response.setData(curs);
			engine.sendMessage(response);
		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „OPEN” otwiera paragon. Odpowiedzią jest pakiet 231.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processOPEN(TPosITABRequest request) {
		startProcessing();

		try {
			String openData = request.getData();

			IPOSITABApplication.TITABReceipt receipt = posApplication.processOpen(openData);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_231);
			response.setData(receipt.get231Response());
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "CLOSE" zamyka paragon. Wysyłane są pakiety 212 z artykułami oraz pakiet
	 * 230 z paragonem.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processCLOSE(TPosITABRequest request) {
		startProcessing();

		try {
			IPOSITABApplication.TITABReceipt receipt = posApplication.processClose();

			List<TPosITABResponse> list = new ArrayList<TPosITABResponse>();

			// Artykuły.
			TPosITABResponse response;
			// Each product gives one 212 packet, followed by a second 212 when it has a package
			// product; the 230 receipt packet always comes last.
			for (IPOSITABApplication.TITABProduct product : receipt.getProducts()) {

				response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
				response.setData(product.get212Response());
				list.add(response);

				if (product.getPackageProdukt() != null) {
					response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
					response.setData(product.getPackageProdukt().get212Response());
					list.add(response);
				}
			}

			// Paragon.
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_230);
			response.setData(receipt.get230Response());
			list.add(response);

			// All packets go through one call, so a send failure stops the remaining ones and
			// restarts the connection.
			engine.sendMessages(list);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „ARTID" Serwer wysyła zapytanie do kasy, która odpowiada informacją o
	 * artykule (pakiet 213).
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processARTID(TPosITABRequest request) {
		startProcessing();

		try {
			String barcode = request.getData();

			IPOSITABApplication.TITABProduct product = posApplication.processArtID(barcode);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_213);
			response.setData(product.get213Response());
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			// Only 513 errors carry the exception message to SCO as additional data; other codes
			// are sent bare.
			if (e.getID() == TPosITABResponse.RESPONSE_ID.ID_513) {
				processException(e.getID(), e.getMessage());
			} else {
				processException(e.getID());
			}
		}

		stopProcessing();
	}

	/**
	 * „ARTREG" Serwer wysyła zapytanie do kasy, która odpowiada informacjami o
	 * artykule i paragonie.
	 * 
	 * @param request
	 *            zadanie z SCO.
	 */
	private void processARTREG(TPosITABRequest request) {
		startProcessing();

		try {
			String barcode = request.getData(0);
			String quantity = request.getData(1);
			// The third field is read but not used; prices come from field 3, so the field order
			// must stay fixed.
			request.getData(2);
			String price = request.getData(3);
			String stocktakingData = request.getData(4);

			// The receipt is read after registration so the 232 packet includes the item just
			// added.
			IPOSITABApplication.TITABProduct product = posApplication.processAtrReg(barcode, quantity, price, stocktakingData);
			IPOSITABApplication.TITABReceipt receipt = posApplication.getReceipt();

			List<TPosITABResponse> list = new ArrayList<TPosITABResponse>();

			// Artykuł.
			TPosITABResponse response;
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
			response.setData(product.get212Response());
			list.add(response);

			if (product.getPackageProdukt() != null) {
				response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
				response.setData(product.getPackageProdukt().get212Response());
				list.add(response);
			}

			// Paragon.
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_232);
			response.setData(receipt.get232Response());
			list.add(response);

			engine.sendMessages(list);

		} catch (EPOSITABApplication e) {
			if (e.getID() == TPosITABResponse.RESPONSE_ID.ID_513) {
				processException(e.getID(), e.getMessage());
			} else {
				processException(e.getID());
			}
		}

		stopProcessing();
	}

	/**
	 * „TRANS" serwer może anulować lub przerwać paragon. Pierwszy parametr
	 * określa sposób zakończenia.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processTRANS(TPosITABRequest request) {
		startProcessing();

		try {
			// valueOf throws for an unknown method name; that falls to the generic catch and
			// produces a 540 error.
			TPosITABTypes.TRANSACTION_METHOD transactionMethod = TPosITABTypes.TRANSACTION_METHOD
					.valueOf(request.getData(0));
			String data = request.getData(1);

			posApplication.processTrans(transactionMethod, data);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_240);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			if (e.getID() == TPosITABResponse.RESPONSE_ID.ID_542) {
				processException(e.getID(), e.getMessage());
			} else {
				processException(e.getID());
			}
		} catch (Exception e) {
			processException(TPosITABResponse.RESPONSE_ID.ID_540);
		}

		stopProcessing();
	}

	/**
	 * „PRINT" serwer wysyła żądanie wydruku do Kasy. Odpowiedzią jest pakiet
	 * 260.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processPRINT(TPosITABRequest request) {
		startProcessing();

		try {
			// Code and message are the first and second fields of the request data.
			String code = request.getData(0);
			String message = request.getData(1);

			posApplication.processPrint(code, message);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_260);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * Żądanie pobrania paragonu. Paragon wysyłany jest w pakiecie 261.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processRECEIPT(TPosITABRequest request) {
		startProcessing();

		try {
			String receipt = posApplication.processReceipt();

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_261);
			response.setData(receipt);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „IDLE" wysyłany jest w celu zawieszenia paragonu (pauzowanie bieżącej
	 * transakcji). Paragon przywoływany jest za pomocą komendy RESUME.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processIDLE(TPosITABRequest request) {
		startProcessing();

		try {
			posApplication.processIdle();
			
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_233);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „RESUME" powoduje wznowienie zawieszonej transakcji.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processRESUME(TPosITABRequest request) {
		startProcessing();

		try {
			posApplication.processResume();
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_201);
			engine.sendMessage(response);
		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „ENDTOT" serwer wysyła żądanie zakończenia paragonu. Wysyłane są pakiety
	 * 212 z artykułami oraz pakiet 230 z paragonem.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processENDTOT(TPosITABRequest request) {
		startProcessing();

		try {
			IPOSITABApplication.TITABReceipt receipt = posApplication.processEndTot();

			List<TPosITABResponse> list = new ArrayList<TPosITABResponse>();

			// Artykuły.
			TPosITABResponse response;
			for (IPOSITABApplication.TITABProduct product : receipt.getProducts()) {

				response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
				response.setData(product.get212Response());
				list.add(response);

				if (product.getPackageProdukt() != null) {
					response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
					response.setData(product.getPackageProdukt().get212Response());
					list.add(response);
				}
			}

			// Paragon.
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_230);
			response.setData(receipt.get230Response());
			list.add(response);

			engine.sendMessages(list);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "RHCOPY" serwer wysyła żądanie wydruku kopii paragonu. Odpowiedzią jest
	 * pakiet 260.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processRHCOPY(TPosITABRequest request) {
		startProcessing();

		try {
			String code = request.getData();
			posApplication.processRhCopy(code);

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_260);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "RESETCR" serwer wysyła żądanie wyzerowania stanu kasy. Odpowiedzią jest
	 * pakiet 202.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processRESETCR(TPosITABRequest request) {
		startProcessing();

		try {

			posApplication.processResetCR();

			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_202);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * "GET CERTDATA" serwer pobiera dane certyfikacyjne artykułu. Odpowiedzią
	 * jest pakiet 214.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processGET_CERTDATA(TPosITABRequest request) {
		startProcessing();

		try {
			String certCode = request.getData();
			IPOSITABApplication.TITABProduct product = posApplication.processGetCertData(certCode);
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_214);
			response.setData(product.get214Response());
			engine.sendMessage(response);
		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „ARTRET" Serwer wysyła zapytanie do kasy, która odpowiada informacjami o
	 * artykule i paragonie.
	 * 
	 * @param request
	 *            zadanie z SCO.
	 */
	private void processARTRET(TPosITABRequest request) {
		startProcessing();

		try {
			String barcode = request.getData(0);
			String quantity = request.getData(1);
			String price = request.getData(2);

			// Odpowiedź wykorzystuje te same pakiety (212, 232) co ARTREG.
			IPOSITABApplication.TITABProduct product = posApplication.processArtRet(barcode, quantity, price);
			IPOSITABApplication.TITABReceipt receipt = posApplication.getReceipt();

			List<TPosITABResponse> list = new ArrayList<TPosITABResponse>();

			// Artykuł.
			TPosITABResponse response;
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
			response.setData(product.get212Response());
			list.add(response);

			if (product.getPackageProdukt() != null) {
				response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_212);
				response.setData(product.getPackageProdukt().get212Response());
				list.add(response);
			}

			// Paragon.
			response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_232);
			response.setData(receipt.get232Response());
			list.add(response);

			engine.sendMessages(list);

		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * „STAMPREG" Serwer przekazuje dane do Kasy. Pakiet odpowiedzi wysyłany
	 * jest tylko w przypadku błędu.
	 * 
	 * @param request
	 *            żądanie z SCO.
	 */
	private void processSTAMPREG(TPosITABRequest request) {
		startProcessing();

		try {
			String text = request.getData();
			// Success sends nothing back; SCO only gets a packet when the application reports an
			// error.
			posApplication.processStampReg(text);
		} catch (EPOSITABApplication e) {
			processException(e.getID());
		}

		stopProcessing();
	}

	/**
	 * Serwer wysyła do Kasy żądanie wykonania dowolnej operacji. Wynik
	 * wysyłany jest jako pakiet 270.
	 * 
	 * @param request
	 *            zadanie z SCO
	 */
	private void processCUSTOM_OPERATION(TPosITABRequest request) {
		startProcessing();
		try {
			String oparationName = request.getData();
			String data = posApplication.processCustomOperation(oparationName);
			TPosITABResponse response = new TPosITABResponse(TPosITABResponse.RESPONSE_ID.ID_270);
			response.setData(data);
			engine.sendMessage(response);

		} catch (EPOSITABApplication e) {
			// For custom operations, only code 500 sends the exception message along as additional
			// data.
			if (e.getID() == TPosITABResponse.RESPONSE_ID.ID_500) {
				processException(e.getID(), e.getMessage());
			} else {
				processException(e.getID());
			}
		}
		stopProcessing();
	}

	/**
	 * Metoda wysyłająca do SCO pakiet błędu o podanym identyfikatorze. Przy
	 * braku identyfikatora wysyłany jest pakiet 502.
	 * 
	 * @param id
	 *            identyfikator błędu.
	 */
	private void processException(TPosITABResponse.RESPONSE_ID id) {
		processException(id, null);
	}

	/**
	 * Metoda wysyłająca do SCO pakiet błędu o podanym identyfikatorze. Przy
	 * braku identyfikatora wysyłany jest pakiet 502.
	 * 
	 * @param id
	 *            identyfikator błędu.
	 * @param additionalData
	 *            informacje dodatkowe.
	 */
	private void processException(TPosITABResponse.RESPONSE_ID id,
			String additionalData) {
		// A null id gets the shared 502 packet with no additional data, even when a message was
		// given.
		if (id != null) {
			TPosITABResponse response = new TPosITABResponse(id);
			if (additionalData != null) {
				response.setAdditionalData(additionalData);
			}
			engine.sendMessage(response);
		} else {
			engine.sendMessage(response502);
		}
	}
}
