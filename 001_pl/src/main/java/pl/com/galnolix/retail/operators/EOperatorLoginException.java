/*
 * Describes why an operator login failed. A typed cause sets one or two boolean flags and, for
 * some causes, a string detail such as a location, operator or station name. A wrapped failure
 * sets only the other-error flag instead. getMessage reads the flags in a fixed priority and
 * builds localized text from Messages keys, appending the detail where there is one. The cause has
 * no getter, so callers branch on the is-getters.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorLoginException extends Exception {

   public enum LoginExceptionCause {

      LoginParamsIncorrect,
      LoginCancelled,
      ShiftAlreadyOpenInAnotherLocation,
      ShiftAlreadyOpenForAnotherOperator,
      ShiftClosedCannotReopen,
      ShiftClearedCannotReopen,
      OfflineCashierCannotLoginWhenPosOnline, //kasjer wylogowuje sie ale nie moze zalogowac sie na Offline, poniewaz POS pracuje w trybie Online
      OfflineCashierCannotOpenShiftOnThisPos, //kasjer wylogowuje sie ale nie moze zalogowac sie na tym POS-ie, poniewaz nalezy rozliczyc go na serwerze na POS-ie offline
      OnlyOfflineCashierAllowedWhenPosOffline //kasjer, zeby sie logowac musi byc definiowany jako Offline, POS pracuje w trybie Offline
      
   };
   private static final long serialVersionUID = 1L;
   /**
    * Stays null when the message constructor is used.
    */
   private LoginExceptionCause locLoginCause = null;
   private boolean locLoginParametersIncorrect = false;
   private boolean locLoginCancel = false;
   private boolean locShiftAlreadyOpenedInAnotherLocation = false;
   private String locOpenShiftLocation = "";
   private boolean locShiftAlreadyOpenedForAnotherOperator = false;
   private String locOpenShiftOperator = "";
   private boolean locOperatorLogIn = false;
   private String locOperatorLogInLocation = "";
   private boolean locShiftAlreadyClosed = false;
   private boolean locShiftAlreadyClosedInAnotherLocation = false;
   private String locCloseShiftLocation = "";
   private boolean locOnlineCannot = false;
   private boolean locOfflineCannot = false;
   private boolean locOfflinCannotOnStation = false;
   private String locOfflineCannotStationName = "";
   private boolean locOtherError = false;

   /**
    * Wraps an unexpected failure. Every specific flag is false, so getMessage falls through to the
    * message given here.
    */
   public EOperatorLoginException(String message, Throwable ex) {
      super(message, ex);
      this.locLoginParametersIncorrect = false;
      this.locLoginCancel = false;
      this.locShiftAlreadyOpenedInAnotherLocation = false;
      this.locOpenShiftLocation = "";
      this.locShiftAlreadyOpenedForAnotherOperator = false;
      this.locOpenShiftOperator = "";
      this.locShiftAlreadyClosed = false;
      this.locOperatorLogIn = false;
      this.locOperatorLogInLocation = "";
      this.locShiftAlreadyClosedInAnotherLocation = false;
      this.locCloseShiftLocation = "";
      this.locOfflinCannotOnStation = false;
      this.locOfflineCannot = false;
      this.locOnlineCannot = false;
      this.locOfflineCannotStationName = "";
      this.locOtherError = true;
   }

   /**
    * The value is stored only for the open-for-another-operator, open-in-another-location and
    * cannot-open-on-this-POS causes; for other causes it is ignored. For example,
    * (ShiftAlreadyOpenForAnotherOperator, "op7") sets the other-operator flag, and
    * getOpenShiftOperator returns "op7".
    */
   public EOperatorLoginException(LoginExceptionCause loginCause,
           String value) {
      super();
      // Resets every flag and detail, so that only the case chosen below sets anything.
      this.locLoginParametersIncorrect = false;
      this.locLoginCancel = false;
      this.locShiftAlreadyOpenedInAnotherLocation = false;
      this.locOpenShiftLocation = "";
      this.locShiftAlreadyOpenedForAnotherOperator = false;
      this.locOpenShiftOperator = "";
      this.locShiftAlreadyClosed = false;
      this.locOperatorLogIn = false;
      this.locOperatorLogInLocation = "";
      this.locShiftAlreadyClosedInAnotherLocation = false;
      this.locCloseShiftLocation = "";
      this.locOfflinCannotOnStation = false;
      this.locOfflineCannot = false;
      this.locOnlineCannot = false;
      this.locOfflineCannotStationName = "";
      this.locOtherError = false;
      this.locLoginCause = loginCause;
      // loginCause must not be null, or this switch throws NullPointerException. Each of the nine
      // causes sets at least one flag, so the default branch is not reached with the current enum.
      switch (this.locLoginCause) {
         case LoginCancelled:
            locLoginCancel = true;
            break;
         case LoginParamsIncorrect:
            locLoginParametersIncorrect = true;
            break;
         case ShiftAlreadyOpenForAnotherOperator:
            this.locShiftAlreadyOpenedForAnotherOperator = true;
            this.locOpenShiftOperator = value;
            break;
         case ShiftAlreadyOpenInAnotherLocation:
            // This case sets the opened-in-another-location flag and the logged-in flag, and the
            // value is returned by getOpenShiftLocation.
            this.locShiftAlreadyOpenedInAnotherLocation = true;
            locOperatorLogIn = true;
            this.locOpenShiftLocation = value;
            break;
         case ShiftClosedCannotReopen:
            this.locShiftAlreadyClosed = true;
            break;
         case OfflineCashierCannotLoginWhenPosOnline:
            this.locOfflineCannot = true;
            break;
         case OfflineCashierCannotOpenShiftOnThisPos:
            this.locOfflinCannotOnStation = true;
            this.locOfflineCannotStationName = value;
            break;
         case OnlyOfflineCashierAllowedWhenPosOffline:
            this.locOnlineCannot = true;
            break;
         // Cleared and closed shifts share one flag, so both give the same flag state and the same
         // message.
         case ShiftClearedCannotReopen:
            this.locShiftAlreadyClosed = true;
            break;
         default:
            break;
      }
   }

   /**
    * The first true flag in this order decides the text. Order matters for
    * ShiftAlreadyOpenInAnotherLocation, which sets both its own flag and the logged-in flag. The
    * location check comes first, so the text is the open-shift message followed directly by the
    * location, e.g. the key text plus "POS3" with no separator.
    */
   @Override
   public String getMessage() {
      if (this.locLoginParametersIncorrect) {
         return Messages.getInstance().getString("EOperatorLoginException.Blad_logowania_dane_niepoprawne");
      } else if (this.locLoginCancel) {
         return Messages.getInstance().getString("EOperatorLoginException.Zrezygnowano_z_logowania");
      } else if (this.locShiftAlreadyOpenedForAnotherOperator) {
         return Messages.getInstance().getString("EOperatorLoginException.Zmiana_juz_otwarta_dla_operatora")
                 + this.locOpenShiftOperator;
      } else if (this.locShiftAlreadyOpenedInAnotherLocation) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_otwarta_zmiane_na_stanowisku")
                 + locOpenShiftLocation;
      } else if (this.locShiftAlreadyClosedInAnotherLocation) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_zamknieta_zmiane_na_stanowisku")
                 + this.locCloseShiftLocation;
      } else if (this.locShiftAlreadyClosed) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_ma_juz_rozliczona_zmiane_nie_mozna_sie_zalogowac");
      } else if (this.locOperatorLogIn) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_jest_juz_zalogowany_na_innym_stanowisku")
                 + this.locOperatorLogInLocation;
      } else if (this.locOfflineCannot) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_offline_nie_moze_otworzyc_zmiany_gdy_kasa_nie_pracuje_w_trybie_offline");
      } else if (this.locOfflinCannotOnStation) {
         return Messages.getInstance().getString("EOperatorLoginException.Kasjer_offline_moze_otworzyc_zmiane_na_innym_stanowisku")
                 + this.locOfflineCannotStationName;
      } else if (this.locOnlineCannot) {
         return Messages.getInstance().getString("EOperatorLoginException.Tylko_kasjer_offline_moze_otworzyc_zmiane_gdy_kasa_pracuje_w_trybie_offline");
      }
      // Reached only for the message constructor, and returns the wrapped message.
      return super.getMessage();
   }

   public boolean isLoginParametersIncorrect() {
      return this.locLoginParametersIncorrect;
   }

   /**
    * True only for LoginCancelled. getMessage checks it second, after incorrect parameters.
    */
   public boolean isLoginCancel() {
      return this.locLoginCancel;
   }

   public boolean isShiftAlreadyOpenedInAnotherLocation() {
      return this.locShiftAlreadyOpenedInAnotherLocation;
   }

   /**
    * Also true for ShiftAlreadyOpenInAnotherLocation, together with
    * isShiftAlreadyOpenedInAnotherLocation.
    */
   public boolean isOperatorAlreadyLogIn() {
      return this.locOperatorLogIn;
   }

   /**
    * Empty unless the cause was ShiftAlreadyOpenInAnotherLocation, in which case it holds the
    * value passed with that cause.
    */
   public String getOpenShiftLocation() {
      return this.locOpenShiftLocation;
   }

   public String getCloseShiftLocation() {
      return this.locCloseShiftLocation;
   }

   public boolean isShiftAlreadyOpenedForAnotherOperator() {
      return this.locShiftAlreadyOpenedForAnotherOperator;
   }

   public boolean isShiftAlreadyClosedInAnotherLocation() {
      return this.locShiftAlreadyClosedInAnotherLocation;
   }

   /**
    * True for both ShiftClosedCannotReopen and ShiftClearedCannotReopen.
    */
   public boolean isShiftAlreadyClosed() {
      return this.locShiftAlreadyClosed;
   }

   /**
    * Holds the value passed with ShiftAlreadyOpenForAnotherOperator, and is empty for other
    * causes.
    */
   public String getOpenShiftOperator() {
      return this.locOpenShiftOperator;
   }

   public String getOperatorLogInLocation() {
      return this.locOperatorLogInLocation;
   }

   /**
    * Set by OfflineCashierCannotLoginWhenPosOnline, whose message has no detail appended.
    */
   public boolean isOfflineCannotLogin() {
      return this.locOfflineCannot;
   }

   /**
    * Set by OnlyOfflineCashierAllowedWhenPosOffline. getMessage checks it last among the flags.
    */
   public boolean isOnlineCannotLogin() {
      return this.locOnlineCannot;
   }

   public boolean isOfflineCannotLoginOnStation() {
      return this.locOfflinCannotOnStation;
   }

   /**
    * Set only with OfflineCashierCannotOpenShiftOnThisPos, and getMessage appends it to the text.
    */
   public String getOfflineStationName() {
      return this.locOfflineCannotStationName;
   }

   /**
    * True only for exceptions built with the message constructor.
    */
   public boolean isOtherError(){
      return locOtherError;
   }
}
