/*
 * Checked exception describing why an operator login or shift opening failed, holding one boolean
 * flag per cause plus optional detail strings. The cause-based constructor clears the flags and
 * then lets a switch set the flag, and where relevant the detail string, that matches the given
 * LoginExceptionCause. The wrapping constructor instead marks the failure as an other error and
 * keeps the supplied message. getMessage tests the flags in a fixed order and builds localized
 * text from the package Messages bundle, appending the detail string where the cause has one;
 * callers can also test each flag through the accessors.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorLoginException extends Exception
{

	/**
	 * Causes accepted by the second constructor; the switch gives each a branch, with
	 * ShiftClosedCannotReopen and ShiftClearedCannotReopen sharing one flag and
	 * ShiftAlreadyOpenInAnotherLocation setting two.
	 */
	public enum LoginExceptionCause
	{
		LoginParamsIncorrect,
		LoginCancelled,
		ShiftAlreadyOpenInAnotherLocation,
		ShiftAlreadyOpenForAnotherOperator,
		ShiftClosedCannotReopen,
		ShiftClearedCannotReopen,
		OfflineCashierCannotLoginWhenPosOnline,
		OfflineCashierCannotOpenShiftOnThisPos,
		OnlyOfflineCashierAllowedWhenPosOffline,
		FiscalPrinterNotSupportedAdditionalDiscountLinesPCL,
		FiscalPrinterNotSupportedAdditionalDiscountLinesMPL,
		FiscalPrinterNotSupportedAdditionalDiscountLinesLP
	}

	private static final long serialVersionUID=1L;

	/**
	 * Cause passed to the second constructor; stays null when the exception was built by wrapping
	 * another throwable.
	 */
	private LoginExceptionCause locLoginCause=null;

	private boolean locLoginParametersIncorrect=false;

	private boolean locLoginCancel=false;

	private boolean locShiftAlreadyOpenedInAnotherLocation=false;

	/**
	 * Detail for ShiftAlreadyOpenInAnotherLocation, taken from the constructor's second argument;
	 * empty for every other cause.
	 */
	private String locOpenShiftLocation="";

	private boolean locShiftAlreadyOpenedForAnotherOperator=false;

	/**
	 * Detail for ShiftAlreadyOpenForAnotherOperator, taken from the constructor's second argument;
	 * empty for every other cause.
	 */
	private String locOpenShiftOperator="";

	private boolean locOperatorLogIn=false;

	private String locOperatorLogInLocation="";

	/**
	 * Set for both ShiftClosedCannotReopen and ShiftClearedCannotReopen, so the two causes produce
	 * the same message and cannot be told apart through this flag.
	 */
	private boolean locShiftAlreadyClosed=false;

	private boolean locShiftAlreadyClosedInAnotherLocation=false;

	private String locCloseShiftLocation="";

	/**
	 * Set only by OnlyOfflineCashierAllowedWhenPosOffline.
	 */
	private boolean locOnlineCannot=false;

	/**
	 * Set only by OfflineCashierCannotLoginWhenPosOnline.
	 */
	private boolean locOfflineCannot=false;

	private boolean locOfflinCannotOnStation=false;

	/**
	 * Detail for OfflineCashierCannotOpenShiftOnThisPos, appended by getMessage after its bundle
	 * text.
	 */
	private String locOfflineCannotStationName="";

	/**
	 * True only after the message-and-cause constructor; since that constructor sets no other
	 * flag, getMessage then returns the message given to it.
	 */
	private boolean locOtherError=false;


	private boolean locFiscalPrinterNotSupportedAdditionalDiscountLinesPCL=false;

	private boolean locFiscalPrinterNotSupportedAdditionalDiscountLinesMPL=false;

	private boolean locFiscalPrinterNotSupportedAdditionalDiscountLinesLP=false;

	/**
	 * Wraps another failure: every cause flag stays false and locOtherError becomes true, so
	 * getMessage falls through to the message given here.
	 */
	public EOperatorLoginException(String messeage, Throwable cause)
	{
		super(messeage,cause);
		locLoginParametersIncorrect=false;
		locLoginCancel=false;
		locShiftAlreadyOpenedInAnotherLocation=false;
		locOpenShiftLocation="";
		locShiftAlreadyOpenedForAnotherOperator=false;
		locOpenShiftOperator="";
		locShiftAlreadyClosed=false;
		locOperatorLogIn=false;
		locOperatorLogInLocation="";
		locShiftAlreadyClosedInAnotherLocation=false;
		locCloseShiftLocation="";
		locOfflinCannotOnStation=false;
		locOfflineCannot=false;
		locOnlineCannot=false;
		locOfflineCannotStationName="";
		locOtherError=true;
		locFiscalPrinterNotSupportedAdditionalDiscountLinesPCL=false;
		locFiscalPrinterNotSupportedAdditionalDiscountLinesMPL=false;
		locFiscalPrinterNotSupportedAdditionalDiscountLinesLP=false;
	}

	/**
	 * Builds the exception from a cause; the second argument is a detail whose meaning depends on
	 * the cause (operator, shift location or station name) and is ignored by causes that take
	 * none. No message reaches the superclass, so super.getMessage() is null for exceptions built
	 * here.
	 */
	public EOperatorLoginException(LoginExceptionCause loginCause, String loginOpenShiftOperator)
	{
		locLoginParametersIncorrect=false;
		locLoginCancel=false;
		locShiftAlreadyOpenedInAnotherLocation=false;
		locOpenShiftLocation="";
		locShiftAlreadyOpenedForAnotherOperator=false;
		locOpenShiftOperator="";
		locShiftAlreadyClosed=false;
		locOperatorLogIn=false;
		locOperatorLogInLocation="";
		locShiftAlreadyClosedInAnotherLocation=false;
		locCloseShiftLocation="";
		locOfflinCannotOnStation=false;
		locOfflineCannot=false;
		locOnlineCannot=false;
		locOfflineCannotStationName="";
		locOtherError=false;
		locLoginCause=loginCause;
		locFiscalPrinterNotSupportedAdditionalDiscountLinesPCL=false;

		// Switching on a null loginCause throws NullPointerException, so a cause is required.
		switch(locLoginCause)
		{
			case LoginCancelled:
				locLoginCancel=true;
				break;
			case LoginParamsIncorrect:
				locLoginParametersIncorrect=true;
				break;
			case ShiftAlreadyOpenForAnotherOperator:
				locShiftAlreadyOpenedForAnotherOperator=true;
				locOpenShiftOperator=loginOpenShiftOperator;
				break;
			// This cause sets the opened-in-another-location and logged-in flags; the location is
			// returned by getOpenShiftLocation.
			case ShiftAlreadyOpenInAnotherLocation:
				locShiftAlreadyOpenedInAnotherLocation=true;
				locOperatorLogIn=true;
				locOpenShiftLocation=loginOpenShiftOperator;
				break;
			case ShiftClosedCannotReopen:
				locShiftAlreadyClosed=true;
				break;
			case OfflineCashierCannotLoginWhenPosOnline:
				locOfflineCannot=true;
				break;
			case OfflineCashierCannotOpenShiftOnThisPos:
				locOfflinCannotOnStation=true;
				locOfflineCannotStationName=loginOpenShiftOperator;
				break;
			case OnlyOfflineCashierAllowedWhenPosOffline:
				locOnlineCannot=true;
				break;
			case ShiftClearedCannotReopen:
				locShiftAlreadyClosed=true;
				break;

			case FiscalPrinterNotSupportedAdditionalDiscountLinesPCL:
				locFiscalPrinterNotSupportedAdditionalDiscountLinesPCL=true;
				break;

			case FiscalPrinterNotSupportedAdditionalDiscountLinesMPL:
				locFiscalPrinterNotSupportedAdditionalDiscountLinesMPL=true;
				break;

			case FiscalPrinterNotSupportedAdditionalDiscountLinesLP:
				locFiscalPrinterNotSupportedAdditionalDiscountLinesLP=true;
				break;

			// Any cause without its own branch leaves every flag false, which makes getMessage
			// return null.
			default:
				break;
		}
	}


	/**
	 * The order of the branches decides priority when several flags are set. For
	 * ShiftAlreadyOpenInAnotherLocation the open-location branch wins over the logged-in one.
	 * Messages.getInstance() reloads the bundle on every call.
	 */
	@Override
	public String getMessage()
	{
		// Example: a ShiftAlreadyOpenForAnotherOperator exception with detail "K2" skips the two
		// earlier branches and returns the bundle text for Zmiana_juz_otwarta_dla_operatora
		// followed directly by "K2"; no separator is added here.
		if(locLoginParametersIncorrect)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Blad_logowania_dane_niepoprawne"); //$NON-NLS-1$
		}
		else if(locLoginCancel)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Zrezygnowano_z_logowania"); //$NON-NLS-1$
		}
		else if(locShiftAlreadyOpenedForAnotherOperator)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Zmiana_juz_otwarta_dla_operatora")+locOpenShiftOperator; //$NON-NLS-1$
		}
		else if(locShiftAlreadyOpenedInAnotherLocation)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_otwarta_zmiane_na_stanowisku")+locOpenShiftLocation; //$NON-NLS-1$
		}
		else if(locShiftAlreadyClosedInAnotherLocation)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_zamknieta_zmiane_na_stanowisku")+locCloseShiftLocation; //$NON-NLS-1$
		}
		else if(locShiftAlreadyClosed)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_juz_rozliczona_zmiane_nie_mozna_sie_zalogowac"); //$NON-NLS-1$
		}
		else if(locOperatorLogIn)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_jest_juz_zalogowany_na_innym_stanowisku")+locOperatorLogInLocation; //$NON-NLS-1$
		}
		else if(locOfflineCannot)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_offline_nie_moze_otworzyc_zmiany_gdy_kasa_nie_pracuje_w_trybie_offline"); //$NON-NLS-1$
		}
		else if(locOfflinCannotOnStation)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Kasjer_offline_moze_otworzyc_zmiane_na_innym_stanowisku")+locOfflineCannotStationName; //$NON-NLS-1$
		}
		else if(locOnlineCannot)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Tylko_kasjer_offline_moze_otworzyc_zmiane_gdy_kasa_pracuje_w_trybie_offline"); //$NON-NLS-1$
		}
		else if(locFiscalPrinterNotSupportedAdditionalDiscountLinesPCL)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Uwaga_skonfigurowana_drukaraka_fiskalna_przy_jednoczesnym_ustawieniu_PCL"); //$NON-NLS-1$
		}
		else if(locFiscalPrinterNotSupportedAdditionalDiscountLinesMPL)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Uwaga_skonfigurowana_drukaraka_fiskalna_przy_jednoczesnym_ustawieniu_MPL"); //$NON-NLS-1$
		}
		else if(locFiscalPrinterNotSupportedAdditionalDiscountLinesLP)
		{
			return Messages.getInstance().getString("EOperatorLoginException.Uwaga_skonfigurowana_drukaraka_fiskalna_przy_jednoczesnym_ustawieniu_LP"); //$NON-NLS-1$
		}

		// Reached when no flag is set. After the wrapping constructor this is the message passed
		// to it; after the cause constructor it is null, and only its default branch gets here
		// because every listed cause sets a flag tested above.
		return super.getMessage();
	}


	public boolean isLoginParametersIncorrect()
	{
		return locLoginParametersIncorrect;
	}

	public boolean isLoginCancel()
	{
		return locLoginCancel;
	}

	public boolean isShiftAlreadyOpenedInAnotherLocation()
	{
		return locShiftAlreadyOpenedInAnotherLocation;
	}

	/**
	 * For ShiftAlreadyOpenInAnotherLocation this is true, but getOperatorLogInLocation stays
	 * empty; the location is in getOpenShiftLocation.
	 */
	public boolean isOperatorAlreadyLogIn()
	{
		return locOperatorLogIn;
	}

	public String getOpenShiftLocation()
	{
		return locOpenShiftLocation;
	}

	public String getCloseShiftLocation()
	{
		return locCloseShiftLocation;
	}

	public boolean isShiftAlreadyOpenedForAnotherOperator()
	{
		return locShiftAlreadyOpenedForAnotherOperator;
	}

	public boolean isShiftAlreadyClosedInAnotherLocation()
	{
		return locShiftAlreadyClosedInAnotherLocation;
	}

	public boolean isShiftAlreadyClosed()
	{
		// True for both ShiftClosedCannotReopen and ShiftClearedCannotReopen.
		return locShiftAlreadyClosed;
	}

	public String getOpenShiftOperator()
	{
		// Non-empty only for ShiftAlreadyOpenForAnotherOperator, and only when the constructor
		// received a non-empty detail.
		return locOpenShiftOperator;
	}

	public String getOperatorLogInLocation()
	{
		return locOperatorLogInLocation;
	}

	/**
	 * True only for OfflineCashierCannotLoginWhenPosOnline.
	 */
	public boolean isOfflineCannotLogin()
	{
		return locOfflineCannot;
	}

	/**
	 * True only for OnlyOfflineCashierAllowedWhenPosOffline.
	 */
	public boolean isOnlineCannotLogin()
	{
		return locOnlineCannot;
	}

	public boolean isOfflineCannotLoginOnStation()
	{
		// True only for OfflineCashierCannotOpenShiftOnThisPos; the station name comes from
		// getOfflineStationName.
		return locOfflinCannotOnStation;
	}

	public String getOfflineStationName()
	{
		return locOfflineCannotStationName;
	}

	public boolean isOtherError()
	{
		return locOtherError;
	}
}
