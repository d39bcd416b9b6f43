/*
 * Reports why editing the operator list or a single operator failed. The exception carries either
 * a free-text message or a type from the enum. getMessage turns a type into localized text through
 * a Messages key lookup.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorEditingException extends Exception {

   public enum OperatorEditingExceptionType {

      NONE,
      NAME_MUST_BE_PRESENT,
      DB_SAVE_ERROR,
      OPERATOR_LIST_IS_READ_ONLY,
      OPERATOR_IS_READ_ONLY,
      NO_OPERATOR_IS_SELECTED,
      DB_DELETE_ERROR,
      OPERATOR_NAME_READ_ERROR,
      OPERATOR_MANAGER_MUST_BE_SET
   };
   private static final long serialVersionUID = 1L;
   /**
    * Stays NONE for the message constructor, so that case reaches the switch only when the message
    * passed in is null.
    */
   private OperatorEditingExceptionType locType = OperatorEditingExceptionType.NONE;
   /**
    * Null unless the message constructor is used.
    */
   private String msg = null;

   /**
    * Does not pass msg to the superclass, because getMessage returns it directly.
    */
   public EOperatorEditingException(String msg) {
      this.msg = msg;
   }

   public EOperatorEditingException(OperatorEditingExceptionType type) {
      this.locType = type;
   }

   public EOperatorEditingException(OperatorEditingExceptionType type,
           Throwable cause) {
      super(cause);
      this.locType = type;
   }

   /**
    * A non-null msg wins over the type. Otherwise each type maps to one message key, and NONE
    * gives an empty string. A null type passed to a type constructor makes the switch throw
    * NullPointerException.
    */
   @Override
   public String getMessage() {
      if (msg != null) {
         return msg;
      } else {
         switch (locType) {
            case NONE:
               return "";
            case NAME_MUST_BE_PRESENT:
               return Messages.getInstance().getString("EOperatorEditingException.Nazwa_operatora_musi_byc_przypisana");
            case DB_SAVE_ERROR:
               return Messages.getInstance().getString("EOperatorEditingException.Blad_podczas_zapisu_do_bazy");
            case OPERATOR_LIST_IS_READ_ONLY:
               return Messages.getInstance().getString("EOperatorEditingException.Lista_operatorow_nie_moze_byc_modyfikowana");
            case OPERATOR_IS_READ_ONLY:
               return Messages.getInstance().getString("EOperatorEditingException.Ten_operator_nie_moze_byc_modyfikowany");
            case NO_OPERATOR_IS_SELECTED:
               return Messages.getInstance().getString("EOperatorEditingException.Zaden_operator_nie_zostal_wybrany");
            case DB_DELETE_ERROR:
               return Messages.getInstance().getString("EOperatorEditingException.Blad_podczas_usuwania_operatora");
            case OPERATOR_NAME_READ_ERROR:
               return Messages.getInstance().getString("EOperatorEditingException.Blad_podczas_odczytu_identyfikatora_operatora");
            case OPERATOR_MANAGER_MUST_BE_SET:
               return Messages.getInstance().getString("EOperatorEditingException.Operator_menadzer_nie_moze_byc_null");
         }
      }
      return "";
   }
}
