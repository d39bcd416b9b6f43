package pl.com.galnolix.appconfig;

/**
 * Ten wyjątek powinny rzucać metody, które nie są wspierane przez daną
 * implementację konfiguracji
 */
public class EAppFunctionNotSupported extends Exception {
   /**
    * require by java.io.Serializable
    */
   private static final long serialVersionUID = 1L;

   /**
    * Standardowy konstruktor
    * @param errText opis błędu
    * @param cause throwable cause
    */
   public EAppFunctionNotSupported(String errText, Throwable cause) {
      // Signals an operation the given configuration implementation does not provide.
      super(errText, cause);
   }

   /**
    * Standardowy konstruktor
    * @param errText opis błędu
    */
   public EAppFunctionNotSupported(String errText) {
      // Variant for the case where no cause is known.
      super(errText);
   }

}
