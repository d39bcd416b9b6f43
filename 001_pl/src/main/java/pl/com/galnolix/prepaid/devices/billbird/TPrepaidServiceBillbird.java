/*
 * Connects the prepaid service interface to the BillBird server through a
 * TBillBirdUpperCommunication link and holds at most one TEposSession at a time. The constructor
 * reads the agent notice settings and the bill implementation mode from configuration. logIn opens
 * a server session and stores the credentials, so that createSession can log in again after logOff
 * has cleared the session. The BI_0400 and BI_2400 modes differ in when the server logout is sent:
 * BI_0400 sends it at logOff, and any other mode sends it right after login. Product import and
 * extra functions are not offered.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

class TPrepaidServiceBillbird implements IPrepaidService  {

	final TBillBirdUpperCommunication epos;
	final IEventJournal eventJournal;
	final ISIngleSectionConfigParams cfgParams;
	final IPrepaidPrinter printer;
	final IShopInfo shopInfo;
	final boolean cfgUseCfgAgentInfoNotice;
	final String cfgAgentInfoNotice;
	final EBillImplementation cfgBillImplementation;
	final boolean isSerialPrepaidAvailable;
	final boolean isSerialBillAvailable;
	
	enum EBillImplementation {
		BI_0400,
		BI_2400
	}

	/**
	 * Null means logged off; createSession treats null as a signal to log in again with the stored
	 * credentials.
	 */
	TEposSession eposSession = null;

	TPrepaidServiceBillbird( 
			ISIngleSectionConfigParams cfgParams, 
			IPrepaidPrinter printer,
			IShopInfo shopInfo,
			IEventJournal eventJournal,
			boolean isSerialPrepaidAvailable,
			boolean isSerialBillAvailable ) {
		this.epos = new TBillBirdUpperCommunication( cfgParams, eventJournal );
		this.eventJournal = eventJournal;
		this.cfgParams = cfgParams;
		this.printer = printer;
		this.shopInfo = shopInfo;
		this.isSerialPrepaidAvailable = isSerialPrepaidAvailable;
		this.isSerialBillAvailable = isSerialBillAvailable;
		this.cfgUseCfgAgentInfoNotice = this.cfgParams.readParamAsBooleanWithDefault( 
				"BillBird_UseCfgAgentInfoNotice", 
				false );
		// The default notice contains _shopName_ and _shopCity_ placeholders; the text goes to
		// TEposSession together with shopInfo and the use-notice flag.
		this.cfgAgentInfoNotice = this.cfgParams.readParamAsStringWithDefault( 
				"BillBird_AgentInfoNotice", 
				"&$l" +
						"$cUsługa świadczona jest przez agenta _shopName_ z siedzibą w _shopCity_," +
								" w imieniu i na rzecz BillBird S.A. z siedzibą w Krakowie.$n$n" +
						"$cRegulamin Usługi VIA TM$n" +
						"$cjest dostępny pod adresem:$n" +
						"$cwww.billbird.pl.");
		EBillImplementation preliminaryBillImplementation;
		// valueOf is case-sensitive and throws on unknown names, so both "BI_9999" and "bi_0400"
		// fall back to BI_2400, the same as a missing setting.
		try {
			preliminaryBillImplementation = EBillImplementation.valueOf(
					cfgParams.readParamAsStringWithDefault(
					"BillBird_BillImplementation", EBillImplementation.BI_2400.toString() ) ); 
		} catch ( IllegalArgumentException e ) {
			preliminaryBillImplementation = EBillImplementation.BI_2400;
		}
		this.cfgBillImplementation = preliminaryBillImplementation;
	}

	@Override
	public String getNameUnique() {
		return "BillBird";
	}
	
	/**
	 * These stay empty until the first logIn, so a createSession before any login fails in
	 * checkEmptyLoginPassword with the missing-login message.
	 */
	private String logUser = "";
	private String logPassword = "";
	private int logPosNo = 0;

	@Override
	public synchronized void logIn( String serviceUrl, String user, String password, int posNo ) throws EPrepaidException {

		checkEmptyLoginPassword( user, password );

		this.logUser = user;
		this.logPassword = password;
		this.logPosNo = posNo;

		// The serviceUrl argument is not used; the POS identity comes from configuration only.
		String posId = cfgParams.readParamAsStringWithDefault("BillBird_PosId", "");
		boolean testMode = false;

		if ( posId.length() == 0 ) {
			throw new EPrepaidException( "Nie ustawiono w konfiguracji numeru kasy (PosId)" );  
		}
		
		// A repeated logIn closes the current session first, which keeps the single-session rule.
		if ( eposSession != null ) {
			this.logOff();
		}

		try {
			TBillBirdUpperCommunication.ILoginAnswer loginAnswer = epos.fun01Login(
					posId,
					0,
					user,
					password,
					testMode );
			this.eposSession = new TEposSession( 
					loginAnswer.getSessionKey(), 
					user, 
					posNo, 
					posId, 
					shopInfo,
					cfgAgentInfoNotice,
					cfgUseCfgAgentInfoNotice,
					testMode );
			// In BI_2400 mode the server session is closed right after login while its key stays
			// in eposSession; logOff then sends no logout for this mode.
			if ( this.cfgBillImplementation != EBillImplementation.BI_0400 ) {
				epos.fun02Logout( this.eposSession.sessionKey );
			}
		} catch ( Exception e ) {
			throw new EPrepaidException( 
					"Nieudane logowanie do serwera BillBird\n(\"Moje doładowania\" i \"Moje rachunki\")", e );
		}

	}

	private void checkEmptyLoginPassword( String user, String password ) throws EPrepaidException {
		
		String info = "Uzupełnij login i hasło w parametrach użytkownika w konfiguracji programu.";
		
		if ( user.length() == 0 ) {
			throw new EPrepaidException( "Ten użytkownik nie ma wpisanej nazwy logowania do serwera BillBird. " + info );
		}

		if ( password.length() == 0 ) {
			throw new EPrepaidException( "Ten użytkownik nie ma wpisanego hasła logowania do serwera BillBird. " + info );
		}
		
	}

	private void logInRetry() throws EPrepaidException {
		 this.logIn( "", this.logUser, this.logPassword, this.logPosNo );
	}

	@Override
	public synchronized void logOff() {
		try {
			if ( eposSession == null ) return;
			if ( this.cfgBillImplementation == EBillImplementation.BI_0400 ) {
				epos.fun02Logout( this.eposSession.sessionKey );
			}
		} catch ( Exception e ) {
			eventJournal.logEvent( Level.SEVERE, e.getMessage(), e );
		} finally {
			eposSession = null;
		}
	}

	@Override
	public IPrepaidSession createSession() throws EPrepaidException {
		
		if ( eposSession == null ) {
			logInRetry();
		}
		
		return new TPrepaidSession( this );
	}

	@Override
	public void dispose() {
		// logOff runs before epos.dispose so that a BI_0400 logout can still use the open link.
		logOff();
		this.epos.dispose();
	}

	@Override
	public boolean isMultipleSessionsAllowed() {
		return false;
	}

    @Override
    public boolean isActive() {
        return true;
    }
	
	@Override
	public String[] exFuncGetNames() {
		return new String[0];
	}

	@Override
	public String exFuncExecute(int exFuncNo) throws EPrepaidException {
		return "";
	}

	@Override
	public boolean isReadProductsAllowed() {
		return false;
	}

	@Override
	public IPrepaidProducts readProducts() throws EPrepaidException {
		throw new EPrepaidException( "Import kodów doładowań nie jest obsługiwany" );
	}
}
