/*
 * Acts as the server-side handle for CLPS: it answers client commands about cards, discount rules,
 * message codes, the maximum discount and transactions, and keeps the local database in step with
 * the remote CLM server. executeCommand decodes each command and passes it to a handler. Every
 * handler returns a UdrStruct with a boolean "Result" plus either "Return" or "Exception". The
 * constructor starts two background threads that share this object's monitor and closing flag. One
 * pushes unsent documents through sendTransaction, and the other refetches each dataset through
 * the synchronized readAndWrite* methods once its target time of day has passed. close() stops
 * both threads before it closes the database controller.
 */
package pl.com.galnolix.clps.server;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.clps.data.ECLPSDataException;
import pl.com.galnolix.clps.data.ICLPSDiscountsResponseDataType;
import pl.com.galnolix.clps.data.ICLPSResponsetDataType;
import pl.com.galnolix.clps.data.IDaneRegulClm;
import pl.com.galnolix.clps.data.TCLPSDataFactory;
import pl.com.galnolix.clps.db.EDbCLPSControllerException;
import pl.com.galnolix.clps.db.EDbCLPSNoneTransactionException;
import pl.com.galnolix.clps.db.EDbCLPSObjectNotFoundException;
import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 * Uchwyt do zasobu serwera CLPS
 * 
 */
class TCLPSServerResource implements ICLPSServerResource {

	/**
	 * When true, each read and refresh method prints its own name to standard output; nothing in
	 * this class changes it from false.
	 */
	private boolean komunikaty = false;

	/**
	 * Set only by close(); both worker threads poll it through the synchronized isClosing() after
	 * every 10 ms sleep and leave their loops once it is true.
	 */
	private boolean isClosing = false;
	private ICLPSRemoteServer server = null;
	private ICLPSDbController dbCtr = null;
	private Thread offlineThread = null;
	private Thread synchronizeThread = null;
	/**
	 * Static, so every instance logs through the journal given to the most recently constructed
	 * one; getLog() returns it.
	 */
	private static IEventJournal locEvent = null;

	/**
	 * Copies of the constructor's startup switches; only the constructor reads them.
	 */
	private boolean locReadDiscountsFromCLMOnStartup;
	private boolean locReadMessagesFromCLMOnStartup;
	private boolean locReadCardsFromCLMOnStartup;
	private boolean locReadParamsFromCLMOnStartup;
	/**
	 * Last-write timestamps reported to clients: regulyRabatoweCzas for discount rules,
	 * kodyTekstoweCzas for message codes and maxRabatCzas for parameters. Each is set from the
	 * current time only after the matching database write succeeds, and maxRabatCzas stays 0 until
	 * a parameter read succeeds.
	 */
	private long regulyRabatoweCzas = 0;
	private long kodyTekstoweCzas = 0;
	private long maxRabatCzas = 0;

	/**
	 * Passed with each document id to documentReadForLoyaltyServerById when a transaction is built
	 * for CLM.
	 */
	private String locGroupCode = "";

	/**
	 * Each startup read runs only if its flag is set, in the order rules, messages, parameters,
	 * cards. A read that throws ECLPSServerException must not abort construction, so the exception
	 * is dropped and that dataset's ok flag keeps its false value.
	 */
	TCLPSServerResource(ICLPSRemoteServer locServer, ICLPSDbController locDb, IEventJournal locLog,
			int locIntervalOffLine, int timeOutMinutes , 
			boolean locReadDiscountsFromCLMOnStartup,
			boolean locReadMessagesFromCLMOnStartup,
			boolean locReadCardsFromCLMOnStartup,
			boolean locReadParamsFromCLMOnStartup,
			IDateTime locRabatCzas, IDateTime locMsgCzas,
			IDateTime locCardCzas, IDateTime locParamCzas,
			String str_Invalid_Partner_109,
			String str_Invalid_Card_Number_111,
			String str_Account_is_blocked_112,
			String str_Format_error_904, String locGroupCode,
			IDateTime locMinDate) throws ECLPSServerException {
		server = locServer;
		dbCtr = locDb;
		TCLPSServerResource.locEvent = locLog;
		this.locGroupCode = locGroupCode;
		// The offline thread is started before the startup reads. Its first send waits roughly 30
		// s of 10 ms sleeps, and any send it makes queues on this object's monitor behind the
		// synchronized reads.
		offlineThread = new Thread(
				new TOffLineTranssaction(locIntervalOffLine, locMinDate,
						dbCtr), "Transakcje OFFLINE");
		offlineThread.start();

		this.locReadDiscountsFromCLMOnStartup = locReadDiscountsFromCLMOnStartup;
		this.locReadMessagesFromCLMOnStartup = locReadMessagesFromCLMOnStartup;
		this.locReadCardsFromCLMOnStartup = locReadCardsFromCLMOnStartup;	
		this.locReadParamsFromCLMOnStartup = locReadParamsFromCLMOnStartup;
		// Results of the startup reads, handed to TSynchronizedData so that a dataset loaded here
		// is not fetched again until its daily check clears the flag. A flag stays false when its
		// read is switched off, returns false or throws.
		boolean locRabatOk = false;
		boolean locMsgOk = false;
		boolean locCardOk = false;
		boolean locParamOK = false;
		if (this.locReadDiscountsFromCLMOnStartup) {
			try {
				locRabatOk = readAndWriteDiscountRules();
			} catch (ECLPSServerException e) {
				
			}
		}
		if (this.locReadMessagesFromCLMOnStartup) {
			try {
				locMsgOk = readAndWriteMessagesRule();
			} catch (ECLPSServerException e) {
				
			}
		}
		if (this.locReadParamsFromCLMOnStartup) {
			try {
				locParamOK = readAndWriteParameters();
			} catch (ECLPSServerException e) {
				
			}
		}
		
		if (this.locReadCardsFromCLMOnStartup) {
			try {
				locCardOk = readAndWriteCardDiscount();
			} catch (ECLPSServerException e) {
				
			}
		}

		 
		// These static texts in TFunctionNamesFactory are shared by every user of that class, so
		// the last constructed resource decides them.
		TFunctionNamesFactory.str_Account_is_blocked_112 = str_Account_is_blocked_112;
		TFunctionNamesFactory.str_Format_error_904 = str_Format_error_904;
		TFunctionNamesFactory.str_Invalid_Card_Number_111 = str_Invalid_Card_Number_111;
		TFunctionNamesFactory.str_Invalid_Partner_109 = str_Invalid_Partner_109;

		// Both timestamps are reset to now after the startup reads, which replaces any time those
		// reads stored. maxRabatCzas is not reset here and keeps either 0 or the time of a
		// successful startup parameter read.
		regulyRabatoweCzas = TDateTimeFactory.createDateTime().getTime()
				.getTime();
		kodyTekstoweCzas = TDateTimeFactory.createDateTime().getTime().getTime();

		// The synchronisation thread starts last and receives the target times, the startup
		// results and timeOutMinutes, which sets its polling period.
		synchronizeThread = new Thread(new TSynchronizedData(locRabatCzas, locMsgCzas,
				locCardCzas,locParamCzas,locRabatOk,locMsgOk,locCardOk,locParamOK, timeOutMinutes), "Synchronizacja-reguly,kody,karty");
		synchronizeThread.start();
	}

	/**
	 * Synchronized so that the flag written by close() on one thread is seen by the worker
	 * threads.
	 */
	private synchronized boolean isClosing() {
		return isClosing;
	}

	private synchronized void setIsClosing(boolean val) {
		isClosing = val;
	}

	/**
	 * Returns the static journal shared by all instances.
	 */
	public synchronized IEventJournal getLog() {
		return locEvent;
	}

	/**
	 * Sets the closing flag, then joins the offline thread and the synchronisation thread before
	 * closing the database controller. Each thread sees the flag after its current 10 ms sleep, or
	 * once a send or read already in progress has finished. The joins come first so the controller
	 * is closed only after both loops have exited. If a join is interrupted, the
	 * InterruptedException is ignored and shutdown carries on.
	 */
	@Override
	public void close() {
		setIsClosing(true);
		if (offlineThread != null) {
			try {
				offlineThread.join();
			} catch (InterruptedException e) {

			}
		}
		if (synchronizeThread != null) {
			try {
				synchronizeThread.join();
			} catch (InterruptedException e) {

			}
		}
		if (dbCtr != null) {
			dbCtr.close();
		}
		getLog().logEvent(Level.INFO,
				"[TCLPSServerResource:close]Koniec pracy zasobu serwera CLPS");
	}

	/**
	 * Splits the command into its "Function" name and optional "Params" struct, decodes the name
	 * through TFunctionNamesFactory and hands off to one handler. Handlers report their own
	 * failures inside the returned struct. Only a UdrException or ECLPSDataException raised at
	 * this level, such as a command with no "Function" field, is rethrown as ECLPSServerException.
	 */
	@Override
	public UdrStruct executeCommand(UdrStruct locCommand)
			throws ECLPSServerException {
		try {
			TExecuteCommand comm = new TExecuteCommand(locCommand);
			switch (TFunctionNamesFactory.decodeFunctionName(comm
					.getFunction())) {
			// GetAccountBalance uses the non-check branch of getCardInfo. getParams() is null when
			// the command carried no "Params" struct.
			case GetAccountBalance:
				return getCardInfo(comm.getParams(), false);
			case CheckRefresh:
				return getRefreshInfo();
			case GetDiscountRules:
				return readDiscountRules();
			case GetMessageRules:
				return readMessageRules();
			case SendTransaction:
				return sendTransaction(comm.getParams());
			case RefreshMessage:
				return refreshMessageRules();
			case RefreshDiscount:
				return refreshDiscountRules();
			case RefreshDiscountCard:
				return refreshDiscountCard();
			case MaxDiscount:
				return readMaxDiscount();
			// RefreshMaxDiscount refetches the whole parameter set, which is where readMaxDiscount
			// finds MAX_DISCOUNT_VALUE.
			case RefreshMaxDiscount:
				return refreshParameters();	
			default:
				break;
			}
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ECLPSServerException(e.getMessage(), e);
		} catch (ECLPSDataException e) {
			e.printStackTrace();
			throw new ECLPSServerException(e.getMessage(), e);
		}
		// Reached only for a decoded function that has no case above.
		return null;
	}

	/**
	 * Looks up the "CardNumber" parameter at CLM and never throws; every outcome becomes "Result"
	 * plus either "Return" or "Exception". With check true it validates the number through
	 * checkCardNumber and takes the error text from errorCodeToString. With check false it calls
	 * getInfoForCard(number, true) and uses a fixed rejection message. executeCommand always
	 * passes false.
	 */
	private UdrStruct getCardInfo(UdrStruct params, boolean check) {
		TBasicUdrStruct result = new TBasicUdrStruct();
		ICLPSResponsetDataType resp = null;
		try {
			String cadsNum = params.getFieldStringValue("CardNumber");
			if (check) {
				resp = server.checkCardNumber(cadsNum);
			} else {
				resp = server.getInfoForCard(cadsNum, true);
			}

			// Only Approved_0 counts as success. The card data goes under "CardInfo" together with
			// the same three timestamps that getRefreshInfo reports.
			if (resp.getErrorCode() == TFunctionNamesFactory.Approved_0) {
				result.addBooleanValue("Result", new Boolean(true));
				TBasicUdrStruct params1 = new TBasicUdrStruct();
				params1.addStructValue("CardInfo", resp.asUdr());
				params1.addBigDecimalValue("DiscountReadTime", new BigDecimal(
						regulyRabatoweCzas));
				params1.addBigDecimalValue("MessageReadTime", new BigDecimal(
						kodyTekstoweCzas));
				params1.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(
						maxRabatCzas));
				result.addStructValue("Return", params1);
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:getCardInfo]Udana weryfikacja numeru karty kontrahenta.[checkMode="
										+ check + "]");
			} else {
				// Any other response code is used as the exception code, so the client receives
				// CLM's own code even in non-check mode, where the message text is fixed.
				result.addBooleanValue("Result", new Boolean(false));
				if (check) {
					result.addStructValue(
							"Exception",
							TFunctionNamesFactory
									.generateUdrFromException(
											new ECLPSServerException(
													TFunctionNamesFactory
															.errorCodeToString(resp
																	.getErrorCode())),
											resp.getErrorCode()));
				} else {
					result.addStructValue(
							"Exception",
							TFunctionNamesFactory
									.generateUdrFromException(
											new ECLPSServerException(
													"Błędny numer karty. Karta nie została zaakceptowana przez CLM."),
											resp.getErrorCode()));
				}
				getLog().logEvent(
						Level.INFO,
						"[TCLPSServerResource:getCardInfo]Nieudana weryfikacja numeru karty kontrahenta[errorCode="
								+ resp.getErrorCode() + "][checkMode=" + check
								+ "]");
			}
			return result;
		} catch (ECLPSRemoteServerException e) {
			// A failure to reach CLM is reported with code 0. In non-check mode the client gets a
			// fixed try-later message instead of the remote exception text.
			result.addBooleanValue("Result", new Boolean(false));
			if (check) {
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e,
								0));
			} else {
				result.addStructValue("Exception",
						TFunctionNamesFactory
								.generateUdrFromException(
										new ECLPSServerException(
												"Liczba punktów nie może być w tym momencie sprawdzona. Prosimy spróbować później."),
										0));
			}
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:getCardInfo]Błąd podczas weryfikacji numeru karty kontrahenta.[checkMode="
									+ check + "]");
			return result;
		} catch (UdrException e) {
			result.addBooleanValue("Result", new Boolean(false));
			// A UdrException, whether from reading "CardNumber" or from building the reply, is
			// reported with code 0.
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e,
							0));
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:getCardInfo]Błąd podczas weryfikacji numeru karty kontrahenta.[checkMode="
									+ check + "]");
			return result;
		}

	}

	/**
	 * Returns the three last-write timestamps as BigDecimal values without touching the database
	 * or CLM; maxRabatCzas is 0 until parameters have been read. The catch-all turns any failure
	 * while building the struct into "Result" false with code 0.
	 */
	private UdrStruct getRefreshInfo() {
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			result.addBooleanValue("Result", new Boolean(true));
			TBasicUdrStruct params1 = new TBasicUdrStruct();
			params1.addBigDecimalValue("DiscountReadTime", new BigDecimal(
					regulyRabatoweCzas));
			params1.addBigDecimalValue("MessageReadTime", new BigDecimal(
					kodyTekstoweCzas));
			params1.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(
					maxRabatCzas));
			result.addStructValue("Return", params1);
			return result;
		} catch (Exception e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e,
							0));
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:getRefreshInfo]Błąd podczas pobierania inforamacji o czasie odczytu danych");
			return result;
		}
	}

	/**
	 * Handles SendTransaction from a client: it takes "DocId" and sends that document through the
	 * synchronized overload with overide true. Success means Approved_0 only. Any other CLM code,
	 * including CLM_technical_problem_causing_offline_mode_907, becomes an "Exception" carrying
	 * that code. The four exception types are handled the same way: code 0 and a SEVERE log entry.
	 */
	private UdrStruct sendTransaction(UdrStruct params) {
		TBasicUdrStruct result = new TBasicUdrStruct();
		ICLPSResponsetDataType resp = null;
		try {
			resp = sendTransaction(params.getFieldIdentifierValue("DocId"),
					true);
			if (resp.getErrorCode() == TFunctionNamesFactory.Approved_0) {
				result.addBooleanValue("Result", new Boolean(true));
				result.addStructValue("Return", resp.asUdr());
			} else {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue(
						"Exception",
						TFunctionNamesFactory.generateUdrFromException(
								new ECLPSServerException(
										TFunctionNamesFactory
												.errorCodeToString(resp
														.getErrorCode())),
								resp.getErrorCode()));
			}
			return result;
		} catch (UdrException e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e,
							0));
			getLog().logEvent(
					Level.SEVERE,
					"[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ",
					e);
			return result;
		} catch (EDbCLPSControllerException e1) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e1,
							0));
			getLog().logEvent(
					Level.SEVERE,
					"[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ",
					e1);
			return result;
		} catch (ECLPSRemoteServerException e1) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e1,
							0));
			getLog().logEvent(
					Level.SEVERE,
					"[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ",
					e1);
			return result;
		} catch (EDbCLPSNoneTransactionException e1) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception", TFunctionNamesFactory
					.generateUdrFromException(e1,
							0));
			getLog().logEvent(
					Level.SEVERE,
					"[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ",
					e1);
			return result;
		}

	}

	/**
	 * Sends one stored document to CLM and records the outcome. Because it is synchronized on this
	 * object, it never runs alongside another send or any readAndWrite* method. So the eligibility
	 * check and the balanceWrite that follows are never interleaved with a send of the same
	 * document from the other thread. overide is passed to server.sendTransaction: true for client
	 * requests, false from the offline thread.
	 */
	private synchronized ICLPSResponsetDataType sendTransaction(
			UdrIdentifier id, boolean overide) throws UdrException,
			EDbCLPSControllerException, ECLPSRemoteServerException,
			EDbCLPSNoneTransactionException {

		// A rejected document raises EDbCLPSControllerException rather than returning a response,
		// so callers see an error, not a CLM code.
		if (!dbCtr.documentCanBeSendToLoyaltyServer(id)) {
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:sendTransaction] Dokument [Id="
									+ id.toString() + ";Online=" + overide
									+ "] nie można wysłać do CLM, najprawdopodobniej był już wysłany");
			throw new EDbCLPSControllerException(
					"[TCLPSServerResource:sendTransaction] Dokument [Id="
							+ id.toString() + ";Online=" + overide
							+ "] był już wysłany i nie zostanie wysłany kolejny raz");
		}

		// The document is read for the configured locGroupCode and passed as a UdrStruct to the
		// remote call.
		UdrStruct locDoc = dbCtr.documentReadForLoyaltyServerById(id,
				locGroupCode);
		ICLPSResponsetDataType resp = server.sendTransaction(locDoc, overide);
		// On CLM_technical_problem_causing_offline_mode_907 nothing is written and the database is
		// left untouched. Every other code, approved or not, is recorded with balanceWrite.
		if (resp
				.getErrorCode() != TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
			TBasicUdrStruct x = new TBasicUdrStruct();
			x.addIdentifierValue("DocId", id);
			// Value holds the points cut to a whole number by longValue(), or -1 when the response
			// carries no points; Status is true only for Approved_0. For example, an approval with
			// 150 points writes Value 150 and Status true, while a rejection without points writes
			// Value -1 and Status false.
			if (resp.isPoints()) {
				x.addBigDecimalValue("Value", new BigDecimal(resp.getPoints()
						.longValue()));
			} else {
				x.addBigDecimalValue("Value", new BigDecimal(-1));
			}
			x.addBooleanValue("Status", (resp.getErrorCode() == TFunctionNamesFactory.Approved_0));
			dbCtr.balanceWrite(x);
			getLog().logEvent(
					Level.INFO,
					"[TCLPSServerResource:sendTransaction]Przesłałem transakcję do CLM [id="
							+ id.toString() + ";Online=" + overide
							+ ";ErrorCode=" + resp.getErrorCode() + "]");
		} else {
			getLog().logEvent(
					Level.INFO,
					"[TCLPSServerResource:sendTransaction]Nie udało się przesłać transakcji do CLM [id="
							+ id.toString() + ";Online=" + overide
							+ ";errorCode=" + resp.getErrorCode() + "]");
		}
		return resp;
	}

	/**
	 * Serves GetDiscountRules from the database first. It falls back to CLM only when the
	 * controller raises EDbCLPSObjectNotFoundException. The fallback repeats the fetch, resolve
	 * and write steps of readAndWriteDiscountRules and also returns the new rules.
	 */
	private UdrStruct readDiscountRules() {
		if (komunikaty) {
			System.out.println("Jestem w funkcji: readDiscountRules ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			// The reply carries the stored rules with regulyRabatoweCzas, the time of the last
			// write this object knows of.
			IDaneRegulClm locDr = dbCtr.discountsRead();
			TBasicUdrStruct params1 = new TBasicUdrStruct();
			params1.addStructValue("DiscountRules", locDr.asUdr());
			params1.addBigDecimalValue("DiscountReadTime", new BigDecimal(
					regulyRabatoweCzas));
			result.addStructValue("Return", params1);
			result.addBooleanValue("Result", new Boolean(true));
			getLog().logEvent(Level.INFO,
					"[TCLPSServerResource:readDiscountRules]Odczyt reguł rabatowych z bazy");
			return result;
		} catch (EDbCLPSObjectNotFoundException e) {
			// No rules are stored yet, so they are fetched from CLM. This catch has to precede the
			// general Exception catch below, because Java rejects a subclass catch placed after
			// its superclass.
			try {
				ICLPSDiscountsResponseDataType resp = server
						.getDiscountRules();
				// When CLM is offline the reply fails with
				// CLM_technical_problem_causing_offline_mode_907 as its exception code, and
				// nothing is stored.
				if (resp
						.getErrorCode() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
					getLog()
							.logEvent(
									Level.INFO,
									"[TCLPSServerResource:readDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode="
											+ resp.getErrorCode() + "]");
					result.addBooleanValue("Result", new Boolean(false));
					result.addStructValue("Exception",
							TFunctionNamesFactory
									.generateUdrFromException(
											new Exception(
													"[TCLPSServerResource:readDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode="
															+ resp.getErrorCode()
															+ "]"),
											(int) resp.getErrorCode()));
					return result;
				}
				// Identifiers in the response are resolved against the database before conversion.
				// The timestamp is updated only after discountsWrite succeeds.
				resp.findUdrIdentifier(dbCtr);
				IDaneRegulClm locDr = TCLPSDataFactory.createClmDaneRegul(resp,
						getLog());
				dbCtr.discountsWrite(locDr);
				regulyRabatoweCzas = TDateTimeFactory.createDateTime()
						.getTime().getTime();
				TBasicUdrStruct params1 = new TBasicUdrStruct();
				params1.addStructValue("DiscountRules", locDr.asUdr());
				params1.addBigDecimalValue("DiscountReadTime", new BigDecimal(
						regulyRabatoweCzas));
				result.addStructValue("Return", params1);
				result.addBooleanValue("Result", new Boolean(true));
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readDiscountRules]Odczyt reguł rabatowych z CLM i zapis do bazy");
				return result;
			} catch (Exception e1) {
				// Any failure in the fetch, conversion or write is reported with code 0.
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory
								.generateUdrFromException(e1,
										0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readDiscountRules]Błąd przy zapisie reguł rabatowych do bazy",
								e);
				return result;
			}
		} catch (Exception e) {
			// Other database read failures get no CLM fallback and are reported with code 0.
			getLog().logEvent(
					Level.SEVERE,
					"[TCLPSServerResource:readDiscountRules]Błąd odczyt reguł rabatowych z bazy",
					e);
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e,
							0));
			return result;
		}
	}

	/**
	 * Uses the same database-first pattern as readDiscountRules, here for message codes. The CLM
	 * reply is a raw UdrStruct whose "ErrorCode" field is checked by hand and then stored
	 * unchanged with messagesWrite. An EDbCLPSControllerException from the database read is
	 * reported without trying CLM; only not-found triggers the fetch.
	 */
	private UdrStruct readMessageRules() {
		if (komunikaty) {
			System.out.println("Jestem w funkcji: readMessageRules ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			UdrStruct locDr = dbCtr.messagesRead();
			TBasicUdrStruct params1 = new TBasicUdrStruct();
			params1.addStructValue("MessageRules", locDr);
			params1.addBigDecimalValue("MessageReadTime", new BigDecimal(
					kodyTekstoweCzas));
			result.addStructValue("Return", params1);
			result.addBooleanValue("Result", new Boolean(true));
			getLog().logEvent(Level.INFO,
					"[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z bazy.");
			return result;
		} catch (EDbCLPSControllerException e2) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e2,
							0));
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:readMessageRules]Błąd odczyt kodów wiadomości z bazy.",
							e2);
			return result;
		} catch (EDbCLPSObjectNotFoundException e) {
			try {
				UdrStruct resp = server.getMessagesRule();
				BigDecimal errCode = null;
				// A reply without a readable "ErrorCode" counts as a failed fetch and is not
				// stored.
				try {
					errCode = resp.getFieldBigDecimalValue("ErrorCode");
				} catch (UdrException e1) {
					getLog()
							.logEvent(
									Level.INFO,
									"[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM");
					result.addBooleanValue("Result", new Boolean(false));
					result.addStructValue("Exception",
							TFunctionNamesFactory.generateUdrFromException(e1,
									0));
					return result;
				}
				// Only CLM_technical_problem_causing_offline_mode_907 stops the write. Every other
				// ErrorCode value lets the reply be stored and moves kodyTekstoweCzas forward.
				if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
					getLog()
							.logEvent(
									Level.INFO,
									"[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode="
											+ errCode + "]");
					result.addBooleanValue("Result", new Boolean(false));
					result.addStructValue("Exception",
							TFunctionNamesFactory
									.generateUdrFromException(
											new Exception(
													"[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode="
															+ errCode + "]"),
											errCode.intValue()));
					return result;
				}
				dbCtr.messagesWrite(resp);
				kodyTekstoweCzas = TDateTimeFactory.createDateTime().getTime()
						.getTime();
				TBasicUdrStruct params1 = new TBasicUdrStruct();
				params1.addStructValue("MessageRules", resp);
				params1.addBigDecimalValue("MessageReadTime", new BigDecimal(
						kodyTekstoweCzas));
				result.addStructValue("Return", params1);
				result.addBooleanValue("Result", new Boolean(true));
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z CLM i zapis do bazy.");
				return result;
			} catch (EDbCLPSControllerException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMessageRules]Błąd przy zapisie kodów wiadomości do bazy.",
								e);
				return result;
			} catch (EDbCLPSNoneTransactionException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMessageRules]Błąd przy zapisie kodów wiadomości do bazy.",
								e);
				return result;
			} catch (ECLPSServerException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMessageRules]Błąd przy pobieraniue kodów wiadomości z CLM.",
								e);
				return result;
			}

		}

	}

	/**
	 * Reads the MAX_DISCOUNT_VALUE parameter as text and converts it with TNumbersFactory into the
	 * BigDecimal "MaxDiscount", sent together with maxRabatCzas. When the parameter is missing, it
	 * calls readAndWriteParameters and reads again. That call's boolean is ignored, so if CLM was
	 * offline the second read throws EDbCLPSObjectNotFoundException and the last catch reports the
	 * failure.
	 */
	private UdrStruct readMaxDiscount() {
		if (komunikaty) {
			System.out.println("Jestem w funkcji: readMaxDiscount ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			String max = dbCtr.parametersReadByName("MAX_DISCOUNT_VALUE");
			TBasicUdrStruct params1 = new TBasicUdrStruct();
			params1.addBigDecimalValue("MaxDiscount", TNumbersFactory.createNumber(max).asBigDecimal());		
			params1.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(
					maxRabatCzas));
			result.addStructValue("Return", params1);
			result.addBooleanValue("Result", new Boolean(true));
			getLog().logEvent(Level.INFO,
					"[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z bazy.");
			return result;
		} catch (EDbCLPSControllerException e2) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e2,
							0));
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:readMaxDiscount]Błąd odczyt kodów wiadomości z bazy.",
							e2);
			return result;
		} catch (EDbCLPSObjectNotFoundException e) {
			try {
				// A successful refetch replaces the parameter set and sets maxRabatCzas before the
				// second read, so the reply carries the new time.
				readAndWriteParameters();
				String max = dbCtr.parametersReadByName("MAX_DISCOUNT_VALUE");
				TBasicUdrStruct params1 = new TBasicUdrStruct();
				params1.addBigDecimalValue("MaxDiscount", TNumbersFactory.createNumber(max).asBigDecimal());		
				params1.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(
						maxRabatCzas));
				result.addStructValue("Return", params1);
				result.addBooleanValue("Result", new Boolean(true));
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readMaxDiscount]Odczyt maksymalnego rabatu z bazy.");
				return result;
			} catch (EDbCLPSControllerException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMaxDiscount]Błąd przy odczycie maksymalnego rabatu z bazy.",
								e);
				return result;
			} catch (ECLPSServerException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMaxDiscount]Błąd przy pobieraniue parametrów z CLM.",
								e);
				return result;
			} catch (EDbCLPSObjectNotFoundException e1) {
				result.addBooleanValue("Result", new Boolean(false));
				result.addStructValue("Exception",
						TFunctionNamesFactory.generateUdrFromException(e1,
								0));
				getLog()
						.logEvent(
								Level.SEVERE,
								"[TCLPSServerResource:readMaxDiscount]Błąd odczyt maksymalnego rabatu z bazy.",
								e1);
				return result;
			}

		}

	}

	/**
	 * Manual refresh: "Result" is the boolean from readAndWriteMessagesRule. An offline CLM or a
	 * reply without "ErrorCode" therefore gives false with no "Exception". Only a thrown
	 * ECLPSServerException adds one, with code 0, and no data or timestamp is returned.
	 */
	private UdrStruct refreshMessageRules() {
		getLog()
				.logEvent(
						Level.INFO,
						"[TCLPSServerResource:refreshMessageRules]Ręczne odświeżenie kodów wiadomości");
		if (komunikaty) {
			System.out.println("Jestem w funkcji: refreshMessageRules ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {

			boolean locTest = readAndWriteMessagesRule();
			result.addBooleanValue("Result", new Boolean(locTest));
			return result;
		} catch (ECLPSServerException e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e,
							0));
			return result;
		}
	}
	/**
	 * Same shape as refreshMessageRules, for parameters; on success maxRabatCzas moves forward.
	 */
	private UdrStruct refreshParameters() {
		getLog()
				.logEvent(
						Level.INFO,
						"[TCLPSServerResource:refreshParameters]Ręczne odświeżenie parametrów");
		if (komunikaty) {
			System.out.println("Jestem w funkcji: refreshParameters ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {

			boolean locTest = readAndWriteParameters();
			result.addBooleanValue("Result", new Boolean(locTest));
			return result;
		} catch (ECLPSServerException e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e,
							0));
			return result;
		}
	}
	/**
	 * Same shape, for discount cards. readAndWriteCardDiscount updates no timestamp, so a card
	 * refresh does not show in the read times.
	 */
	private UdrStruct refreshDiscountCard() {
		getLog()
				.logEvent(
						Level.INFO,
						"[TCLPSServerResource:refreshDiscountCard]Ręczne odświeżenie parametrów");
		if (komunikaty) {
			System.out.println("Jestem w funkcji: refreshDiscountCard ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {

			boolean locTest = readAndWriteCardDiscount();

			result.addBooleanValue("Result", new Boolean(locTest));
			return result;
		} catch (ECLPSServerException e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e,
							0));
			return result;
		}
	}

	/**
	 * Same shape, for discount rules; on success regulyRabatoweCzas moves forward.
	 */
	private UdrStruct refreshDiscountRules() {
		getLog()
				.logEvent(
						Level.INFO,
						"[TCLPSServerResource:refreshDiscountRules]Ręczne odświeżenie reguł rabatowych");
		if (komunikaty) {
			System.out.println("Jestem w funkcji: refreshDiscountRules ");
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			boolean locTest = readAndWriteDiscountRules();
			result.addBooleanValue("Result", new Boolean(locTest));
			return result;
		} catch (ECLPSServerException e) {
			result.addBooleanValue("Result", new Boolean(false));
			result.addStructValue("Exception",
					TFunctionNamesFactory.generateUdrFromException(e,
							0));
			return result;
		}

	}

	/**
	 * Fetches discount rules from CLM, resolves their identifiers, converts them and writes them,
	 * then updates regulyRabatoweCzas. It returns false and stores nothing when CLM answers
	 * CLM_technical_problem_causing_offline_mode_907. Any exception is logged and rethrown as
	 * ECLPSServerException. Because it is synchronized, calls at startup, from a client refresh or
	 * from the synchronisation thread run one at a time with sendTransaction and the other
	 * readAndWrite methods.
	 */
	private synchronized boolean readAndWriteDiscountRules()
			throws ECLPSServerException {
		if (komunikaty) {
			System.out.println("Jestem w funkcji:readAndWriteDiscountRules ");
		}
		ICLPSDiscountsResponseDataType resp = null;
		try {
			resp = server.getDiscountRules();
			if (resp
					.getErrorCode() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readAndWriteDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode="
										+ resp.getErrorCode() + "]");
				return false;
			}
			resp.findUdrIdentifier(dbCtr);
			dbCtr.discountsWrite(TCLPSDataFactory.createClmDaneRegul(resp,
					getLog()));
			// The timestamp moves only after discountsWrite returns, so a failed write leaves the
			// previous time in place.
			regulyRabatoweCzas = TDateTimeFactory.createDateTime().getTime()
					.getTime();
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteDiscountRules]Odczyt reguł rabatowych z CLM i zapis do bazy");
			return true;

		} catch (Exception e) {
			getLog().logEvent(
					Level.INFO,
					"[TCLPSServerResource:readAndWriteDiscountRules]Błąd zapisu reguł rabatowych do bazy.",
					e);
			throw new ECLPSServerException(e);
		}

	}

	/**
	 * Requests discount cards from CLM with a null argument and writes the raw reply through
	 * discountsCardWrite. A reply without a readable "ErrorCode" returns false without logging,
	 * and CLM_technical_problem_causing_offline_mode_907 returns false with an INFO entry. Only
	 * database exceptions are wrapped and rethrown. Unlike the other readAndWrite methods, it sets
	 * no read timestamp.
	 */
	private synchronized boolean readAndWriteCardDiscount()
			throws ECLPSServerException {
		if (komunikaty) {
			System.out.println("Jestem w funkcji:readAndWriteCardDiscount ");
		}
		UdrStruct resp = null;
		try {
			resp = server.getCardDiscount(null);
			
			
			BigDecimal errCode = null;
			try {
				errCode = resp.getFieldBigDecimalValue("ErrorCode");
			} catch (UdrException e1) {
				return false;
			}

			if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readAndWriteCardDiscount]Nie udało sie odczytać kart rabatowych z CLM.Server jest wyłączony [errorCode="
										+ errCode + "]");
				return false;
			}

			dbCtr.discountsCardWrite(resp);
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteCardDiscount]Odczyt kart rabatowych z CLM i zapis do bazy");
			return true;
		} catch (EDbCLPSControllerException e) {
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteCardDiscount]Błąd zapisu kart rabatowych do bazy.",
							e);
			throw new ECLPSServerException(e);
		}catch(EDbCLPSNoneTransactionException e)
		{
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteCardDiscount]Błąd zapisu kart rabatowych do bazy.",
							e);
			throw new ECLPSServerException(e);
		}
		

	}

	private synchronized boolean readAndWriteCardDiscount_TEST()
			throws ECLPSServerException {
		if (komunikaty) {
			System.out
					.println("Jestem w funkcji:readAndWriteCardDiscount_TEST ");
		}
		try {
			TBasicUdrStruct resp = null;
			TBaseUdrTable locCards = new TBaseUdrTable(
					UdrStruct.FieldType.STRUCT);
			TBasicUdrStruct locAccount = new TBasicUdrStruct();
			locAccount.addStringValue("CardCode", "37129");
			locAccount.addBigDecimalValue("Discount", new BigDecimal(5));
			locCards.addElement(locAccount);

			locAccount = new TBasicUdrStruct();
			locAccount.addStringValue("CardCode", "35736");
			locAccount.addBigDecimalValue("Discount", new BigDecimal(2));
			locCards.addElement(locAccount);

			locAccount = new TBasicUdrStruct();
			locAccount.addStringValue("CardCode", "1");
			locAccount.addBigDecimalValue("Discount", new BigDecimal(2));
			locCards.addElement(locAccount);

			resp = new TBasicUdrStruct();
			resp.addTableValue("Card", locCards);
			dbCtr.discountsCardWrite(resp);
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteCardDiscount]Odczyt kart rabatowych z CLM i zapis do bazy");
			return true;
		} catch (Throwable e) {
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteCardDiscount]Błąd zapisu kart rabatowych do bazy.",
							e);
			throw new ECLPSServerException(e);
		}

	}
	
	/**
	 * Fetches the parameter set from CLM, stores it with parametersWrite and then sets
	 * maxRabatCzas. A missing "ErrorCode" or the offline code returns false and stores nothing;
	 * database exceptions are wrapped as ECLPSServerException. readMaxDiscount relies on this
	 * write to find MAX_DISCOUNT_VALUE.
	 */
	private synchronized boolean readAndWriteParameters()
			throws ECLPSServerException {
		if (komunikaty) {
			System.out.println("Jestem w funkcji:readAndWriteParameters ");
		}
		UdrStruct resp = null;
		try {
			resp = server.getParameters();
			
			
			BigDecimal errCode = null;
			try {
				errCode = resp.getFieldBigDecimalValue("ErrorCode");
			} catch (UdrException e1) {
				return false;
			}

			if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readAndWriteParameters]Nie udało sie odczytać parametrów z CLM.Server jest wyłączony [errorCode="
										+ errCode + "]");
				return false;
			}

			dbCtr.parametersWrite(resp);
			maxRabatCzas = TDateTimeFactory.createDateTime().getTime()
					.getTime();
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteParameters]Odczyt parametrów z CLM i zapis do bazy");
			return true;
		} catch (EDbCLPSControllerException e) {
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteParameters]Błąd zapisu parametrów do bazy.",
							e);
			throw new ECLPSServerException(e);
		}catch(EDbCLPSNoneTransactionException e)
		{
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteParameters]Błąd zapisu parametrów do bazy.",
							e);
			throw new ECLPSServerException(e);
		}
		

	}

	/**
	 * Message-code counterpart of readAndWriteParameters: it stores the CLM reply with
	 * messagesWrite and sets kodyTekstoweCzas. It logs database failures at SEVERE, where the
	 * other readAndWrite methods use INFO.
	 */
	private synchronized boolean readAndWriteMessagesRule()
			throws ECLPSServerException {
		try {
			if (komunikaty) {
				System.out.println("Jestem w funkcji:readAndWriteMessagesRule ");
			}
			UdrStruct resp = server.getMessagesRule();

			BigDecimal errCode = null;
			try {
				errCode = resp.getFieldBigDecimalValue("ErrorCode");
			} catch (UdrException e1) {
				return false;
			}

			if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
				getLog()
						.logEvent(
								Level.INFO,
								"[TCLPSServerResource:readAndWriteMessagesRule]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode="
										+ errCode + "]");
				return false;
			}

			dbCtr.messagesWrite(resp);
			kodyTekstoweCzas = TDateTimeFactory.createDateTime().getTime()
					.getTime();
			getLog()
					.logEvent(
							Level.INFO,
							"[TCLPSServerResource:readAndWriteMessagesRule]Odczyt kodów wiadomości z CLM i zapis do bazy");
			return true;
		} catch (EDbCLPSControllerException e) {
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:readAndWriteMessagesRule]Błąd zapisu kodów wiadomości do bazy",
							e);
			throw new ECLPSServerException(e);
		}catch(EDbCLPSNoneTransactionException e)
		{
			getLog()
					.logEvent(
							Level.SEVERE,
							"[TCLPSServerResource:readAndWriteMessagesRule]Błąd zapisu kodów wiadomości do bazy",
							e);
			throw new ECLPSServerException(e);
		}
	}
	
	/**
	 * 
	 * Okresowe pobieranie z CLM reguł rabatowych, kodów wiadomości, kart i parametrów
	 * 
	 */
	private class TSynchronizedData implements Runnable {

		/**
		 * Target times of day, one per dataset. The czyPobrac* checks shift them by whole days
		 * with addDays.
		 */
		private IDateTime locRabatCzas = null;
		private IDateTime locMsgCzas = null;
		private IDateTime locCardCzas = null;
		private IDateTime locParamCzas = null;
		/**
		 * Polling period in milliseconds. The constructor replaces this default with
		 * timeOutMinutes * 60 * 1000, so 5 minutes gives 300000. The product uses int arithmetic,
		 * so more than 35791 minutes overflows.
		 */
		private int locTimeOut = 60 * 1000;
		/**
		 * True once a dataset counts as loaded for the current day. The flags are seeded from the
		 * constructor's startup results and touched only by this thread.
		 */
		private boolean locRabatOk = true;
		private boolean locMsgOk = true;
		private boolean locCardOk = false;	
		private boolean locParamOK = false;	

		/**
		 * @param locRabatCzas
		 *            - czas do kiedy musi być aktualne
		 * @param locMsgCzas
		 *            - czas do kiedy kody wiadomości muszą być aktualne
		 */
		public TSynchronizedData(IDateTime locRabatCzas, IDateTime locMsgCzas,
				IDateTime locCardCzas,IDateTime locParamCzas, boolean locRabatOk,
				boolean locMsgOk, boolean locCardOk,boolean locParamOK, 
				int timeOutMinutes) {
			// Every default above is overwritten with the arguments, with locTimeOut converted
			// from minutes.
			super();
			this.locRabatCzas = locRabatCzas;
			this.locMsgCzas = locMsgCzas;
			this.locRabatOk = locRabatOk;
			this.locMsgOk = locMsgOk;
			this.locCardCzas = locCardCzas;
			this.locCardOk = locCardOk;
			this.locParamOK = locParamOK;
			this.locParamCzas = locParamCzas;
			this.locTimeOut = timeOutMinutes * 60 * 1000;
		}

		/**
		 * Sleeps 10 ms per pass and adds the slept time to locLimit, so a check round runs once
		 * locLimit reaches locTimeOut. For example, locTimeOut 60000 gives 6000 skipped passes,
		 * and the round runs on the 6001st. Time spent checking and fetching is not counted, and 0
		 * minutes means a round on every pass. The closing flag is tested after each sleep.
		 */
		@Override
		public void run() {
			int delay = 10;
			int locLimit = 0;
			while (true) {
				try {
					// An interrupted sleep is ignored; only the closing flag ends the loop.
					Thread.sleep(delay);
				} catch (InterruptedException e1) {

				}
				if (isClosing()) {
					break;
				}

				if (locTimeOut > locLimit) {
					locLimit += delay;
					continue;
				}
				locLimit = 0;

				// Datasets are handled in a fixed order: rules, messages, cards, parameters. A
				// true result marks the dataset loaded, and false leaves it due for the next
				// round. An ECLPSServerException leaves the flag as it was, which is false,
				// because the fetch only runs when the dataset is not loaded.
				if (czyPobracRabaty()) {
					try {
						if (readAndWriteDiscountRules()) {
							czyRabatOk(true);
						} else {
							czyRabatOk(false);
						}
					} catch (ECLPSServerException e) {
					}
				}

				if (czyPobracKody()) {
					try {
						if (readAndWriteMessagesRule()) {
							czyMsgOk(true);
						} else {
							czyMsgOk(false);
						}
					} catch (ECLPSServerException e) {
					}
				}

				if (czyPobracKarty()) {
					try {
						if (readAndWriteCardDiscount()) {
							czyKartyOk(true);
						} else {
							czyKartyOk(false);
						}
					} catch (ECLPSServerException e) {
					}

				}
				
				if(czyPobracParam())
				{
					try {
						if (readAndWriteParameters()) {
							czyParamOk(true);
						} else {
							czyParamOk(false);
						}
					} catch (ECLPSServerException e) {
					}

				}
			}
		}

		/**
		 * Moves the target by the day difference that diffInDays reports, and any non-zero
		 * difference clears the loaded flag. After that, at or after the target it returns true
		 * only if not loaded. Before the target it clears the flag and returns false, so the rules
		 * are fetched again once the target passes. With a 06:00 target: a check at 05:50 returns
		 * false and clears the flag, the first check at or after 06:00 returns true, and checks
		 * after a successful load return false.
		 */
		boolean czyPobracRabaty() {

			IDateTime locNow = TDateTimeFactory.createDateTime();
			// Wyrównaj czas -- bo po północy
			int ileDni = locNow.diffInDays(locRabatCzas);
			if (ileDni != 0) {
				locRabatOk = false;
				locRabatCzas.addDays(ileDni);
			}

			if (locNow.compareTo(locRabatCzas) >= 0) {
				if (locRabatOk == false) {
					return true;
				} else {
					return false;
				}
			} else {
				// Jezeli za wczesnie to wymagaj zeby dane ponownie sie zaladowaly
				locRabatOk = false;
				return false;
			}

		}

		/**
		 * Same decision as czyPobracRabaty, applied to locCardCzas and locCardOk.
		 */
		boolean czyPobracKarty() {

			IDateTime locNow = TDateTimeFactory.createDateTime();
			// Wyrównaj czas -- bo po północy
			int ileDni = locNow.diffInDays(locCardCzas);
			if (ileDni != 0) {
				locCardOk = false;
				locCardCzas.addDays(ileDni);
			}

			if (locNow.compareTo(locCardCzas) >= 0) {
				if (locCardOk == false) {
					return true;
				} else {
					return false;
				}
			} else {
				// Jezeli za wczesnie to wymagaj zeby dane ponownie sie zaladowaly
				locCardOk = false;
				return false;
			}

		}

		/**
		 * Same decision as czyPobracRabaty, applied to locMsgCzas and locMsgOk.
		 */
		boolean czyPobracKody() {

			IDateTime locNow = TDateTimeFactory.createDateTime();
			// Wyrównaj czas -- bo po północy
			int ileDni = locNow.diffInDays(locMsgCzas);
			if (ileDni != 0) {
				locMsgOk = false;
				locMsgCzas.addDays(ileDni);
			}

			if (locNow.compareTo(locMsgCzas) >= 0) {
				if (locMsgOk == false) {
					return true;
				} else {
					return false;
				}
			} else {
				// Jezeli za wczesnie to wymagaj zeby dane ponownie sie zaladowaly
				locMsgOk = false;
				return false;
			}

		}
		
		/**
		 * Same decision as czyPobracRabaty, applied to locParamCzas and locParamOK.
		 */
		boolean czyPobracParam() {

			IDateTime locNow = TDateTimeFactory.createDateTime();
			// Wyrównaj czas -- bo po północy
			int ileDni = locNow.diffInDays(locParamCzas);
			if (ileDni != 0) {
				locParamOK = false;
				locParamCzas.addDays(ileDni);
			}

			if (locNow.compareTo(locParamCzas) >= 0) {
				if (locParamOK == false) {
					return true;
				} else {
					return false;
				}
			} else {
				// Jezeli za wczesnie to wymagaj zeby dane ponownie sie zaladowaly
				locParamOK = false;
				return false;
			}

		}

		/**
		 * Called by run() after each fetch to record whether it returned true.
		 */
		void czyRabatOk(boolean locRabatOk) {
			this.locRabatOk = locRabatOk;
		}

		void czyMsgOk(boolean locMsgOk) {
			this.locMsgOk = locMsgOk;
		}

		void czyKartyOk(boolean locCardOk) {
			this.locCardOk = locCardOk;
		}
		
		void czyParamOk(boolean locParamOK) {
			this.locParamOK = locParamOK;
		}
	}

	/**
	 * Wysylanie do CLM transakcji, ktore nie zostaly wczesniej wyslane
	 * 
	 */
	private class TOffLineTranssaction implements Runnable {
		/**
		 * Background sender for documents chosen by documentIdNotSendToLoyaltyServer. locDelay and
		 * locMinDate are passed to that query unchanged.
		 */
		private ICLPSDbController locDb = null;
		private int locDelay = 5;
		/**
		 * Fixed 30 s period between attempts. Unlike the synchronisation thread, it takes no
		 * argument.
		 */
		private int locTimeOut = 30 * 1000;
		private IDateTime locMinDate = TDateTimeFactory.createDateTime();

		/**
		 * @param locDb
		 *            - dostęp do bazy
		 */
		TOffLineTranssaction(int locDelay, IDateTime locMinDate,
				ICLPSDbController locDb) {
			// A locDelay below 1 is raised to 1, so 0 or -5 both become 1; locMinDate is stored as
			// given.
			super();
			this.locDb = locDb;
			this.locDelay = locDelay;
			if (this.locDelay < 1) {
				this.locDelay = 1;
			}
			this.locMinDate = locMinDate;
		}

		/**
		 * Uses the same 10 ms sleep counter as TSynchronizedData, so a round comes about every 30
		 * s and sends at most one document, with overide false. Every listed exception is
		 * swallowed, including EDbCLPSObjectNotFoundException from the lookup and the rejection
		 * from sendTransaction, and the next round tries again.
		 */
		@Override
		public void run() {
			int delay = 10;
			int locLimit = 0;
			while (true) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {

				}
				if (isClosing()) {
					break;
				}

				if (locTimeOut > locLimit) {
					locLimit += delay;
					continue;
				}
				locLimit = 0;

				try {
					UdrIdentifier id = locDb.documentIdNotSendToLoyaltyServer(
							locDelay, locMinDate);
					sendTransaction(id, false);
				} catch (EDbCLPSControllerException
						| EDbCLPSObjectNotFoundException
						| UdrException
						| ECLPSRemoteServerException
						| EDbCLPSNoneTransactionException e) {
				}
			}
		}
	}

	/**
	 * 
	 * Podział komendy otrzymanej z klienta lub servera
	 * 
	 */
	private class TExecuteCommand {
		/**
		 * The function name and parameters taken from one command struct by the constructor below.
		 */
		private String locFunction = "";
		private UdrStruct locParams = null;

		/**
		 * "Function" is required, and its UdrException propagates to executeCommand. "Params" is
		 * optional and becomes null when reading it fails.
		 */
		public TExecuteCommand(UdrStruct locCommand) throws UdrException {
			locFunction = locCommand.getFieldStringValue("Function");
			try {
				locParams = locCommand.getFieldStructValue("Params");
			} catch (UdrException e) {
				locParams = null;
			}
		}

		String getFunction() {
			return locFunction;
		}

		UdrStruct getParams() {
			return locParams;
		}
	}
}
