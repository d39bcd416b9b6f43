/*
 * A client that turns each loyalty-server request (card info, refresh check, discount rules,
 * message rules, max discount, transaction, refresh triggers) into a UDR function struct, sends it
 * over an ICLPSRemoteConnection and unpacks the "Return" struct of the reply. Every public call
 * first runs checkConnection, and after a transport failure most run it again, so a dropped link
 * reaches the caller as ECLPSNoneConnectionException rather than ECLPSDataException. Three stored
 * server read times link the calls: getDiscountRules, getMessageRules and getMaxDiscount record
 * them, while getCardInfo and checkRefreshInfo compare fresh server times against them to decide
 * what needs reloading. A failed result goes through TFunctionNamesFactory.generateException, with
 * an ECLPSDataException of code 0 thrown if that returns.
 */
package pl.com.galnolix.clps.client;

import java.math.BigDecimal;

import pl.com.galnolix.clps.data.ECLPSDataException;
import pl.com.galnolix.clps.data.ERemoteConnectionException;
import pl.com.galnolix.clps.data.ICLPSDiscountsResponseDataType;
import pl.com.galnolix.clps.data.ICLPSRefreshData;
import pl.com.galnolix.clps.data.ICLPSRemoteConnection;
import pl.com.galnolix.clps.data.ICLPSResponsetDataType;
import pl.com.galnolix.clps.data.TCLPSDataFactory;
import pl.com.galnolix.clps.server.TFunctionNamesFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Holds no lock around the stored read times, so calls that read or write them are expected to
 * come from one thread at a time; only the connection getter and the isClose accessors are
 * synchronized.
 */
public class TCLPSRemoteClient implements ICLPSRemoteClient {

	/**
	 * May be null; every request then fails fast in checkConnection with the no-connection
	 * exception.
	 */
	private ICLPSRemoteConnection	locRemoteConnection;

	/**
	 * Message text for every ECLPSNoneConnectionException this class throws, including the one
	 * sendTransaction raises on an OK reply while needReading is set.
	 */
	private String					komunikatNoneConnection	= "Brak po\u0142\u0105czenia z serwerem CLPS. Prosz\u0119 spr\u00f3bowa\u0107 p\u00f3\u017aniej.";
	/**
	 * Written by close through setIsClose and read through the synchronized isClose.
	 */
	private boolean					isClose;
	/**
	 * Only joined in close when non-null; nothing in this class assigns it.
	 */
	private Thread					locReconnect			= null;

	/**
	 * Last server read time of the discount rules, set from "DiscountReadTime"; 0 means none
	 * recorded yet, so any positive server time counts as newer.
	 */
	private long					regulyRabatoweCzas		= 0;
	/**
	 * Last server read time of the message rules, set from "MessageReadTime".
	 */
	private long					kodyTekstoweCzas		= 0;
	/**
	 * Last server read time of the maximum discount, set from "MaxDiscountReadTime".
	 */
	private long					maxRabatCzas			= 0;

	/**
	 * Volatile so a write from one thread is seen by sendTransaction in another; cleared by
	 * checkRefreshInfo as soon as a reply arrives.
	 */
	private volatile boolean			needReading				= false;

	/**
	 * Konstruktor
	 * 
	 * @param locRemoteConnection implementacja połączenia
	 */
	public TCLPSRemoteClient( ICLPSRemoteConnection locRemoteConnection) {
		// The connection is stored as given, without checks; null is only caught later by
		// checkConnection.
		this.locRemoteConnection = locRemoteConnection;
	}

	@Override
	public ICLPSResponsetDataType getCardInfo( final String cardNumber ) throws ECLPSDataException, ECLPSNoneConnectionException {
		// Runs before any struct is built, so an absent or disconnected link costs no work and
		// yields ECLPSNoneConnectionException.
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.GetAccountBalance);
			TBasicUdrStruct locParametrs = new TBasicUdrStruct();
			// A null cardNumber throws NullPointerException here, since the String copy
			// constructor dereferences its argument.
			locParametrs.addStringValue("CardNumber", new String(cardNumber));
			locFunction.addStructValue("Params", locParametrs);

			// The reply may carry either a result or an error; isResultOK decides which branch
			// reads it.
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				UdrStruct locRetValue = locRet.getFieldStructValue("Return");
				UdrStruct locCardInfo = locRetValue.getFieldStructValue("CardInfo");

				// The card data is built before the refresh flags, which are then set on that same
				// object.
				ICLPSResponsetDataType lcpl = TCLPSDataFactory.createCLPSResponsetDataType(locCardInfo);

				// Each flag is set only when its time field is present and otherwise left as the
				// factory created it; the stored times are compared but not updated here. Example:
				// stored 1000, server 1200 gives true; server 1000 gives false because the compare
				// must be strictly greater.
				if( locRetValue.hasField("DiscountReadTime") ) {
					BigDecimal discountTime = locRetValue.getFieldBigDecimalValue("DiscountReadTime");
					BigDecimal compareTime = new BigDecimal(regulyRabatoweCzas);
					if( discountTime.compareTo(compareTime) > 0 ) {
						lcpl.setRefreshDiscounts(true);
					} else {
						lcpl.setRefreshDiscounts(false);
					}
				}
				if( locRetValue.hasField("MessageReadTime") ) {
					BigDecimal discountTime = locRetValue.getFieldBigDecimalValue("MessageReadTime");
					BigDecimal compareTime = new BigDecimal(kodyTekstoweCzas);

					if( discountTime.compareTo(compareTime) > 0 ) {
						lcpl.setRefreshMessages(true);
					} else {
						lcpl.setRefreshMessages(false);
					}
				}
				if( locRetValue.hasField("MaxDiscountReadTime") ) {
					BigDecimal discountTime = locRetValue.getFieldBigDecimalValue("MaxDiscountReadTime");
					BigDecimal compareTime = new BigDecimal(maxRabatCzas);

					if( discountTime.compareTo(compareTime) > 0 ) {
						lcpl.setRefreshMaxDiscount(true);
					} else {
						lcpl.setRefreshMaxDiscount(false);
					}
				}

				return lcpl;
			} else {
				// Codes Approved_0 and 907 go to generateException; for any other code the
				// ENoneDataException is caught by the empty handler, so control always reaches the
				// generateException call below unless one of them throws.
				try {
					int errorCode = TFunctionNamesFactory.getErrorCode(locRet);
					if( (errorCode == TFunctionNamesFactory.Approved_0)
							|| (errorCode == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) ) {
						TFunctionNamesFactory.generateException(locRet);
					} else {
						throw new ENoneDataException("[getAccountBalance]B\u0142\u0119dny numer karty");
					}
				} catch (ENoneDataException e) {
				}

				// If generateException returns without throwing, the ECLPSDataException with code
				// 0 on the next line is the result.
				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::getAccountBalance(): Nie otrzymano stanu konta pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			// UDR parsing or building errors are wrapped with the method tag and the original
			// cause.
			throw new ECLPSDataException("TCLPSRemoteClient::getAccountBalance(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			// Rechecks the link after a transport failure; if it is now down the no-connection
			// exception replaces the data exception below.
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getAccountBalance(): " + e.getMessage(), e);
		}
	}

	@Override
	public ICLPSRefreshData checkRefreshInfo() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.CheckRefresh);
			locFunction.addStructValue("Params", new TBasicUdrStruct());

			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			// Cleared before the result is checked, so even an error reply resets it.
			needReading = false;
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				UdrStruct locRetValue = locRet.getFieldStructValue("Return");

				// All three times are read unconditionally, unlike getCardInfo, which checks each
				// field with hasField first.
				final BigDecimal DiscountSerwerTime = locRetValue.getFieldBigDecimalValue("DiscountReadTime");
				final BigDecimal MessageSerwerTime = locRetValue.getFieldBigDecimalValue("MessageReadTime");
				final BigDecimal MaxDiscountSerwerTime = locRetValue.getFieldBigDecimalValue("MaxDiscountReadTime");

				// The returned object compares on each call, not once, and advances the stored
				// time when the server is newer, so a second call answers false. Example: stored
				// 0, server 1500: first refreshDiscounts gives true and stores 1500, the next
				// gives false.
				return new ICLPSRefreshData() {
					@Override
					public boolean refreshDiscounts() {
						if( DiscountSerwerTime.compareTo(new BigDecimal(regulyRabatoweCzas)) > 0 ) {
							// longValue drops any fractional part of the server time before it is
							// stored.
							regulyRabatoweCzas = DiscountSerwerTime.longValue();
							return true;
						}
						return false;
					}

					@Override
					public boolean refreshMessages() {
						if( MessageSerwerTime.compareTo(new BigDecimal(kodyTekstoweCzas)) > 0 ) {
							kodyTekstoweCzas = MessageSerwerTime.longValue();
							return true;
						}
						return false;
					}

					@Override
					public boolean refreshMaxDiscount() {
						if( MaxDiscountSerwerTime.compareTo(new BigDecimal(maxRabatCzas)) > 0 ) {
							maxRabatCzas = MaxDiscountSerwerTime.longValue();
							return true;
						}
						return false;
					}
				};

			} else {
				try {
					int errorCode = TFunctionNamesFactory.getErrorCode(locRet);
					if( (errorCode == TFunctionNamesFactory.Approved_0)
							|| (errorCode == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) ) {
						TFunctionNamesFactory.generateException(locRet);
					} else {
						throw new ENoneDataException("[getAccountBalance]B\u0142\u0119dny numer karty");
					}
				} catch (ENoneDataException e) {
				}

				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::checkRefreshInfo(): Nie informacji o od\u015bwie\u017ceniu danych pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			throw new ECLPSDataException("TCLPSRemoteClient::checkRefreshInfo(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			// Unlike the other calls, a transport failure here is not rechecked, so it always
			// reaches the caller as ECLPSDataException.
			throw new ECLPSDataException("TCLPSRemoteClient::checkRefreshInfo(): " + e.getMessage(), e);
		}
	}

	@Override
	public ICLPSDiscountsResponseDataType getDiscountRules() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.GetDiscountRules);

			// Sent without a "Params" struct; only the function name is needed.
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				UdrStruct locRetValue = locRet.getFieldStructValue("Return");

				UdrStruct locRules = locRetValue.getFieldStructValue("DiscountRules");

				if( locRetValue.hasField("DiscountReadTime") ) {
					BigDecimal discountTime = locRetValue.getFieldBigDecimalValue("DiscountReadTime");
					// Records the server read time so later getCardInfo or checkRefreshInfo calls
					// see these rules as current until the server reports a newer time.
					regulyRabatoweCzas = discountTime.longValue();
				}

				// Rules are built from the "DiscountRules" struct; the time field is optional and
				// only stored when present.
				return TCLPSDataFactory.createCLPSDiscountsResponseDataType(locRules);
			} else {
				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): Nie otrzymano regu\u0142 rabatowych pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): " + e.getMessage(), e);
		}
	}

	@Override
	public ICLPSResponsetDataType sendTransaction( final UdrIdentifier docId ) throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.SendTransaction);
			TBasicUdrStruct locParametrs = new TBasicUdrStruct();
			// A null docId throws NullPointerException before anything is sent.
			locParametrs.addIdentifierValue("DocId", docId.duplicateUdr());
			locFunction.addStructValue("Params", locParametrs);

			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				// An OK reply is still reported as a lost connection while needReading is set, so
				// the transaction result is not returned.
				if( needReading ) {
					throw new ECLPSNoneConnectionException(komunikatNoneConnection);
				}
				return TCLPSDataFactory.createCLPSResponsetDataType(locRet.getFieldStructValue("Return"));
			} else {
				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::sendTransaction(): Nie otrzymano potwierdzenia przetworzenia transakcji pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			throw new ECLPSDataException("TCLPSRemoteClient::sendTransaction(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::sendTransaction(): " + e.getMessage(), e);
		}
	}

	/**
	 * Sprawdzenie połączenia
	 * 
	 * @throws ECLPSNoneConnectionException
	 */
	private void checkConnection() throws ECLPSNoneConnectionException {
		// Both tests throw the same exception, so callers cannot tell a missing connection from a
		// disconnected one.
		if( getRemoteConnection() == null ) {
			throw new ECLPSNoneConnectionException(komunikatNoneConnection);
		}
		if( !getRemoteConnection().isConnected() ) {
			throw new ECLPSNoneConnectionException(komunikatNoneConnection);
		}
	}

	@Override
	public UdrStruct getMessageRules() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.GetMessageRules);

			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				UdrStruct locRetValue = locRet.getFieldStructValue("Return");
				UdrStruct locRules = locRetValue.getFieldStructValue("MessageRules");

				if( locRetValue.hasField("MessageReadTime") ) {
					BigDecimal discountTime = locRetValue.getFieldBigDecimalValue("MessageReadTime");
					kodyTekstoweCzas = discountTime.longValue();
				}

				return locRules;
			} else {
				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::getMessageRules(): Nie otrzymano kod\u00f3w informacji pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			throw new ECLPSDataException("TCLPSRemoteClient::getMessageRules(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getMessageRules(): " + e.getMessage(), e);
		}
	}

	@Override
	public void close() {
		// The flag is set first, then the helper thread is awaited, then the connection is closed,
		// so the link is not closed under a running helper.
		setIsClose(true);

		try {
			if( locReconnect != null ) {
				// Blocks until the thread ends; an interrupt ends the wait early and is swallowed,
				// and closing carries on.
				locReconnect.join();
			}
		} catch (InterruptedException e) {
		}

		// A null connection is skipped, so close on a client built with null does nothing more.
		if( getRemoteConnection() != null ) {
			getRemoteConnection().close();
		}
	}

	/**
	 * @return the locRemoteConnection
	 */
	private synchronized ICLPSRemoteConnection getRemoteConnection() {
		// Synchronized on this client, the same monitor as isClose and setIsClose.
		return locRemoteConnection;
	}

	/**
	 * @return the isClose
	 */
	synchronized boolean isClose() {
		return isClose;
	}

	/**
	 * @param isClose the isClose to set
	 */
	synchronized void setIsClose( boolean isClose ) {
		this.isClose = isClose;
	}

	@Override
	public BigDecimal getMaxDiscount() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;
		try {
			locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.MaxDiscount);

			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				UdrStruct locRetValue = locRet.getFieldStructValue("Return");

				// "MaxDiscount" is read without a hasField check, while its read time is stored
				// only when present.
				BigDecimal maxDiscount = locRetValue.getFieldBigDecimalValue("MaxDiscount");

				if( locRetValue.hasField("MaxDiscountReadTime") ) {
					BigDecimal maxDiscountTime = locRetValue.getFieldBigDecimalValue("MaxDiscountReadTime");
					maxRabatCzas = maxDiscountTime.longValue();
				}

				return maxDiscount;
			} else {
				TFunctionNamesFactory.generateException(locRet);
				throw new ECLPSDataException("TCLPSRemoteClient::getMaxDiscount(): Nie otrzymano maksymalnego rabatu pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
			}
		} catch (UdrException e) {
			throw new ECLPSDataException("TCLPSRemoteClient::getMaxDiscount(): " + e.getMessage(), e);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getMaxDiscount(): " + e.getMessage(), e);
		}
	}

	@Override
	public boolean refreshDiscountCard() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;

		// Built outside the try; only transport failures are caught below, so any other exception
		// from the reply passes through unwrapped.
		locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.RefreshDiscountCard);

		try {
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				// Returns true only on an OK reply; every other outcome leaves by an exception, so
				// this method never returns false.
				return true;
			}
			TFunctionNamesFactory.generateException(locRet);
			throw new ECLPSDataException("TCLPSRemoteClient::refreshDiscountCard(): Nie otrzymano potwierdzenie pobrania kart rabatowych pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::refreshDiscountCard(): " + e.getMessage(), e);
		}
	}

	@Override
	public boolean refreshMaxDiscount() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;

		// Same pattern as refreshDiscountCard: no parameters, true on OK, otherwise
		// generateException and then ECLPSDataException.
		locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.RefreshMaxDiscount);

		try {
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				return true;
			}
			TFunctionNamesFactory.generateException(locRet);
			throw new ECLPSDataException("TCLPSRemoteClient::refreshMaxDiscount(): Nie otrzymano potwierdzenie pobrania maksymlaneog rabatu pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::refreshMaxDiscount(): " + e.getMessage(), e);
		}
	}

	@Override
	public boolean refreshDiscountRules() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;

		// Asks the server to refresh discount rules; the stored read time is not touched, so
		// callers fetch new rules with getDiscountRules.
		locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.RefreshDiscount);
		try {
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				return true;
			}
			TFunctionNamesFactory.generateException(locRet);
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): Nie otrzymano potwierdzenie pobrania regu\u0142 rabatowych pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): " + e.getMessage(), e);
		}
	}

	@Override
	public boolean refreshMessageRules() throws ECLPSDataException, ECLPSNoneConnectionException {
		checkConnection();

		TBasicUdrStruct locFunction = null;

		// Asks the server to refresh message codes; kodyTekstoweCzas only changes when
		// getMessageRules or checkRefreshInfo's object updates it.
		locFunction = TFunctionNamesFactory.createUdr(TFunctionNamesFactory.FunctionNames.RefreshMessage);
		try {
			UdrStruct locRet = getRemoteConnection().sendAndReceive(locFunction);
			if( TFunctionNamesFactory.isResultOK(locRet) ) {
				return true;
			}
			TFunctionNamesFactory.generateException(locRet);
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): Nie otrzymano potwierdzenia pobrania kod\u00f3w wiadomo\u015bci pomimo braku zg\u0142oszonego b\u0142\u0119du", 0);
		} catch (ERemoteConnectionException e) {
			checkConnection();
			throw new ECLPSDataException("TCLPSRemoteClient::getDiscountRules(): " + e.getMessage(), e);
		}
	}
}
