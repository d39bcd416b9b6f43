/*
 * Provides both bill and prepaid services over the server connection held in epos. It also owns
 * the single login session that every TPrepaidSession created here reads through its service
 * reference. The constructor reads each setting once: it tries a plain key, and if that read
 * throws, it uses a prefixed key with a default. logIn checks the credentials, remembers them,
 * logs in and stores a TEposSession. The two create methods log in again with the remembered
 * credentials when no session is held. logIn and logOff are synchronized on this object.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.awt.Image;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/*
 * Usługa doładowań/rachunków dostarczana przez BillBird S.A. za pośrednictwem terminala epos.
 */
class TPrepaidServiceBillbird implements IPrepaidService.IPrepaidServicePrepaid, IPrepaidService.IPrepaidServiceBill {
	/**
	 * The connection is released by dispose only after logOff, so the final logout can still use
	 * it.
	 */
	final TBillBirdUpperCommunication epos;
	final IEventJournal eventJournal;
	final ISIngleSectionConfigParams cfgParams;
	final IPrepaidPrinter printer;
	final IShopInfo shopInfo;
	String cfgAgentInfoNotice;
	boolean cfgUseCfgAgentInfoNotice;

	final EBillImplementation cfgBillImplementation;

	/**
	 * The constructor sets both flags to true. Sessions report a kind of item as not allowed only
	 * when its flag is false.
	 */
	final boolean isSerialPrepaidAvailable;
	final boolean isSerialBillAvailable;

	/**
	 * Null means not logged in. createPrepaidSession and createBillSession call logInRetry when
	 * they find null.
	 */
	TEposSession eposSession = null;
	/**
	 * These hold the credentials of the last logIn call, which logInRetry reuses.
	 */
	private String logUser = "";
	private String logPassword = "";
	private int logPosNo = 0;


	@Override
	public String getNameUnique() {
		return "BillBird";
	}

	TPrepaidServiceBillbird(
			ISIngleSectionConfigParams appConfig,
			IPrepaidPrinter prepaidPrinter,
			IShopInfo shopInfo,
			IEventJournal eventJournal
		) {

		epos = new TBillBirdUpperCommunication(appConfig, eventJournal);

		this.eventJournal = eventJournal;

		cfgParams = appConfig;

		printer = prepaidPrinter;
		this.shopInfo = shopInfo;


		isSerialPrepaidAvailable = true;
		isSerialBillAvailable = true;

		// Czy do wydruku rachunku używać informacji o agencie z tej konfiguracji, czy z serwera?
		try {
			if(cfgParams.readParamAsInt("UseCfgAgentInfoNotice") == 1)  {
				cfgUseCfgAgentInfoNotice = false;
			} else {
				cfgUseCfgAgentInfoNotice = true;
			}
		} catch (Exception e) {
			// Reached only when reading the plain key throws. The prefixed key then defaults to
			// false.
			cfgUseCfgAgentInfoNotice = appConfig.readParamAsBooleanWithDefault("BillBird_UseCfgAgentInfoNotice", false);
		}

		try {
			cfgAgentInfoNotice = appConfig.readParamAsString("AgentInfoNotice");
		} catch (Exception e) {
			// In the fallback template, a leading "&" is stripped and the _shopName_, _shopCity_
			// and $n markers are substituted when a bill record is built.
			cfgAgentInfoNotice = appConfig.readParamAsStringWithDefault("BillBird_AgentInfoNotice",
					"&$l$cUs\u0142uga \u015bwiadczona jest przez agenta _shopName_ z siedzib\u0105 w _shopCity_, w imieniu i na rzecz BillBird S.A. z siedzib\u0105 w Krakowie.$n" +
					"$n" +
					"$cRegulamin Us\u0142ugi VIA TM$n" +
					"$cjest dost\u0119pny pod adresem:$n" +
					"$cwww.billbird.pl.");
		}


		// Wybór implementacji obsługi rachunków (0x0400 lub 0x2400)
		EBillImplementation localCfgImplementation;
		try {
			// For the plain key, 0 selects BI_2400 and any other integer selects BI_0400.
			if(cfgParams.readParamAsInt("BillImplementation") == 0)  {
				localCfgImplementation = EBillImplementation.BI_2400;
			} else {
				localCfgImplementation = EBillImplementation.BI_0400;
			}
		} catch (Exception e) {
			try {
				String strCfgValue = cfgParams.readParamAsStringWithDefault("BillBird_BillImplementation", EBillImplementation.BI_2400.name());
				// The prefixed key holds an enum name, and valueOf is case-sensitive. "BI_0400"
				// selects BI_0400, while "bi_0400" throws and falls back to BI_2400.
				localCfgImplementation = EBillImplementation.valueOf(strCfgValue);
			} catch (IllegalArgumentException e2) {
				// Jeśli parametr jest nierozpoznany, wróć do 0x2400
				localCfgImplementation = EBillImplementation.BI_2400;
			}
		}

		cfgBillImplementation =  localCfgImplementation;
	}

	@Override
	public synchronized void logIn(String title, int restaurantId, String user, String password, int posNo) throws EPrepaidException {
		checkEmptyLoginPassword(user, password);

		// The credentials are stored before the PosId check and the server call, so a later
		// logInRetry reuses them even if this attempt fails.
		logUser = user;
		logPassword = password;
		logPosNo = posNo;

		// Numer POS
		String posNoLocal;
		try {
			posNoLocal = cfgParams.readParamAsString("PosId");
		} catch (Exception e) {
			posNoLocal = cfgParams.readParamAsStringWithDefault("BillBird_PosId", "");
		}

		if (posNoLocal.length() ==  0)
			throw new EPrepaidException("Nie ustawiono w konfiguracji numeru kasy (PosId)");

		// Any earlier session is ended first, so at most one session is held at a time.
		if (eposSession !=  null)
			logOff();


		boolean bDontPrintMarketingNotices;

		bDontPrintMarketingNotices = false;

		try {
			TBillBirdUpperCommunication.ILoginAnswer loginResult = epos.fun01Login(posNoLocal, 0, user, password, bDontPrintMarketingNotices);
			eposSession = new TEposSession(loginResult.getSessionKey(), user, posNo, posNoLocal, shopInfo, cfgAgentInfoNotice, cfgUseCfgAgentInfoNotice, bDontPrintMarketingNotices);

			// Poza implementacją 0x0400 nie zostawiamy loginu aktywnego
			if (cfgBillImplementation != EBillImplementation.BI_0400) {
				// Under BI_2400 the server login is closed at once, but eposSession keeps its key.
				// Later create calls therefore do not log in again.
				epos.fun02Logout(eposSession.sessionKey);
			}
		} catch (Exception e) {
			// Any failure, including one from that immediate logout, is rethrown as
			// EPrepaidException. If the login itself failed, eposSession stays null.
			throw new EPrepaidException("Nieudane logowanie do serwera BillBird\n(\"Moje do\u0142adowania\" i \"Moje rachunki\")", e);
		}
	}

	private void checkEmptyLoginPassword(String user, String password) throws EPrepaidException {
		String locMsg = "Uzupe\u0142nij login i has\u0142o w parametrach u\u017cytkownika w konfiguracji programu.";
		if (user.length() == 0)
			throw new EPrepaidException("Ten u\u017cytkownik nie ma wpisanej nazwy logowania do serwera BillBird. " + locMsg);
		if (password.length() == 0)
			throw new EPrepaidException("Ten u\u017cytkownik nie ma wpisanego has\u0142a logowania do serwera BillBird. " + locMsg);
	}

	private void logInRetry() throws EPrepaidException {
		// Zaloguj ponownie zapamiętanymi danymi
		logIn("", 0, logUser, logPassword, logPosNo);
	}

	@Override
	public synchronized void logOff() {
		if (eposSession == null)
			return;

		try {
			// Wylogowanie tylko przy implementacji 0x0400
			if (cfgBillImplementation == EBillImplementation.BI_0400) {
				epos.fun02Logout(eposSession.sessionKey);
			}
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		} finally {
			// The session is cleared in finally, so it is dropped even when the server logout
			// throws. The error is only logged.
			eposSession = null;
		}
	}

	@Override
	public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
		if (eposSession ==  null) logInRetry();

		// Each call returns a new wrapper that shares this service and its login. The same wrapper
		// class also serves bill sessions.
		return new TPrepaidSession(this);
	}

	@Override
	public void dispose() {
		logOff();
		epos.dispose();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String[] exFuncGetNames() {
		return new String[]{};
	}

	@Override
	public String exFuncExecute(int index) throws EPrepaidException {
		return "";
	}

	enum EBillImplementation {
		BI_0400,
		BI_2400
	}

	@Override
	public boolean isReadProductsAllowed() {
		return false;
	}

	@Override
	public IPrepaidProducts readProducts() throws EPrepaidException {
		// This matches isReadProductsAllowed returning false.
		throw new EPrepaidException("Import kod\u00f3w do\u0142adowa\u0144 nie jest obs\u0142ugiwany");
	}

	@Override
	public IPrepaidSession.IPrepaidSessionBill createBillSession() throws EPrepaidException {
		if (eposSession == null) logInRetry();
		return new TPrepaidSession(this);
	}

	@Override
	public Image getServiceIcon() {
		return null;
	}

}
