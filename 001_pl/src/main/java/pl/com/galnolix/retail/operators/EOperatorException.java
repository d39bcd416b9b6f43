/*
 * Signals that a cashier's number or identity card code is not defined. The message is derived
 * from that type through a Messages key lookup.
 */
package pl.com.galnolix.retail.operators;

/**
 * Typ wyjątku zgłaszany podczas pracy na operatorach
 */
public class EOperatorException extends Exception {

   private static final long serialVersionUID = 1L;

   public enum OperatorExceptionType {

      NONE,
      NUMBER_NOT_DEFINED,
      IDCARDCODE_NOT_DEFINED;
   };
   private OperatorExceptionType locType = OperatorExceptionType.NONE;

   public EOperatorException(OperatorExceptionType type) {
      this.locType = type;
   }

   public EOperatorException(OperatorExceptionType type, Throwable ex) {
      super(ex);
      this.locType = type;
   }

   @Override
   public String getMessage() {
      // NONE yields an empty string, and a null type makes this switch throw NullPointerException.
      // The final return covers switch exits that return nothing.
      switch (locType) {
         case NONE:
            return "";
         case NUMBER_NOT_DEFINED:
            return Messages.getInstance().getString("EOperatorException.Numer_kasjera_nie_zostal_definiowany");
         case IDCARDCODE_NOT_DEFINED:
            return  Messages.getInstance().getString("EOperatorException.Karta_identyfikacyjna_kasjera_nie_zostala_zdefiniowana");
      }
      return "";
   }
}
