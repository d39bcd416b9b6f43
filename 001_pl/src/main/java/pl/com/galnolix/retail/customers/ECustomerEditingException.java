/*
 * Checked exception for failures while editing customers, cards, card formats and discount levels,
 * where the kind of failure is an enum value rather than text. A constructor stores the type, with
 * or without a cause. getMessage turns that type into localized text by looking up a fixed key
 * through the Messages singleton, so the text is resolved each time it is asked for, not when the
 * exception is thrown. No constructor takes a message string, and getMessage never returns
 * Exception's own message.
 */
package pl.com.galnolix.retail.customers;

public class ECustomerEditingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Every constant except NONE has its own case and message key in getMessage. A new constant
   * added without a matching case makes getMessage fall through and return an empty string.
   */
  public enum CustomerEditingExceptionType {
    NONE,
    CUSTOMER_CARD_EDITOR_CREATION_ERROR,
    WRONG_CUSTOMER_CARD_LIST_INDEX,
    CARD_DETELETION_ERROR,
    CARD_CODE_READ_ERROR,
    CUSTOMER_LIST_IS_READ_ONLY,
    CUSTOMER_IS_READ_ONLY,
    NO_CUSTOMER_IS_SELECTED,
    CUSTOMER_EDITOR_CREATION_ERROR,
    CUSTOMER_DELETION_ERROR,
    CUSTOMER_NAME_READ_ERROR,
    CUSTOMER_MANAGER_MUST_BE_SET,
    CARD_FORMAT_READ_ERROR,
    CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY,
    CUSTOMER_CARD_FORMAT_IS_READ_ONLY,
    NO_CARD_FORMAT_IS_SELECTED,
    CARD_FORMAT_DB_DELETE_ERROR,
    CARD_FORMAT_DB_SAVE_ERROR,
    CARD_FORMAT_FOR_PREFIX_NOT_EXISTS,
    DISCOUNT_LEVEL_LIST_IS_READ_ONLY,
    DISCOUNT_LEVEL_IS_READ_ONLY,
    NO_DISCOUNT_LEVEL_IS_SELECTED,
    DISCOUNT_LEVEL_EDITOR_CREATION_ERROR,
    DISCOUNT_LEVEL_DELETION_ERROR,
    DISCOUNT_LEVEL_WRITING_ERROR,
    CARD_MASK_ERROR, 
    CUSTOMER_WRITE_ERROR, 
    CUSTOMER_NAME_CANNOT_BE_EMPTY, 
    RETAIL_CUSTOMER_MUST_HAVE_CARD,
    NO_CUSTOMER_TYPE_SELECTED
  }

  /**
   * Starts as NONE, but every constructor overwrites it. A null type passed in would make the
   * switch in getMessage throw NullPointerException.
   */
  private CustomerEditingExceptionType locType = CustomerEditingExceptionType.NONE;

  /**
   * Neither a cause nor a message reaches Exception, so getCause returns null and the text comes
   * only from the type.
   */
  public ECustomerEditingException(final CustomerEditingExceptionType type) {
    this.locType = type;
  }

  /**
   * super(cause) keeps the cause for getCause and stack traces. It also makes the cause's string
   * form Exception's own message, which the override below never shows.
   */
  public ECustomerEditingException(final CustomerEditingExceptionType type, final Throwable cause) {
    super(cause);
    this.locType = type;
  }


  /**
   * The lookup runs on every call. For example, NO_CUSTOMER_IS_SELECTED reads the key
   * "ECustomerEditingException.Zaden_klient_nie_zostal_wybrany" from Messages.
   */
  @Override
  public String getMessage() {
    switch(this.locType) {
      // NONE yields an empty string rather than null, so callers can show or join the message
      // without a null check.
      case NONE:
        return "";
      case CUSTOMER_CARD_EDITOR_CREATION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_utworzenia_edytora_karty_klienta");
      case WRONG_CUSTOMER_CARD_LIST_INDEX:
        return Messages.getInstance().getString("ECustomerEditingException.Nieprawidlowy_indeks_karty_na_liscie");
      case CARD_DETELETION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_karty");
      case CARD_CODE_READ_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_odczytu_nazwy_karty_klienta");
      case CUSTOMER_LIST_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Lista_klientow_nie_moze_byc_modyfikowana");
      case CUSTOMER_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Ten_klient_nie_moze_byc_modyfikowany");
      case NO_CUSTOMER_IS_SELECTED:
        return Messages.getInstance().getString("ECustomerEditingException.Zaden_klient_nie_zostal_wybrany");
      case CUSTOMER_EDITOR_CREATION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_tworzenia_edytora_klienta");
      case CUSTOMER_DELETION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_klienta");
      case CUSTOMER_NAME_READ_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_odczytu_nazwy_klienta");
      case CUSTOMER_MANAGER_MUST_BE_SET:
        return Messages.getInstance().getString("ECustomerEditingException.ICustomerManager_nie_moze_byc_null");
      case CARD_FORMAT_READ_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_odczytu_formatow_kart_z_bazy");
      case CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Lista_formatow_kodow_kart_nie_moze_byc_zmieniana");
      case CUSTOMER_CARD_FORMAT_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Ten_format_karty_nie_moze_byc_modyfikowany");
      case NO_CARD_FORMAT_IS_SELECTED:
        return Messages.getInstance().getString("ECustomerEditingException.Zaden_format_karty_nie_zostal_wybrany");
      case CARD_FORMAT_DB_DELETE_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_listy_formatow_kodow_z_bazy");
      case CARD_FORMAT_DB_SAVE_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_zapisu_listy_formatow_kodow_do_bazy");
      case CARD_FORMAT_FOR_PREFIX_NOT_EXISTS:
        return Messages.getInstance().getString("ECustomerEditingException.Format_karty_o_podanym_przedrostku_nie_istnieje");
      case DISCOUNT_LEVEL_LIST_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Lista_poziomow_rabatu_nie_moze_byc_modyfikowana");
      case DISCOUNT_LEVEL_IS_READ_ONLY:
        return Messages.getInstance().getString("ECustomerEditingException.Poziom_rabatu_nie_moze_byc_modyfikowany");
      case NO_DISCOUNT_LEVEL_IS_SELECTED:
        return Messages.getInstance().getString("ECustomerEditingException.Zaden_poziom_rabatu_nie_zostal_wybrany");
      case DISCOUNT_LEVEL_EDITOR_CREATION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_tworzenia_edytora_poziomu_rabatowetgo");
      case DISCOUNT_LEVEL_DELETION_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_poziomu_rabatowego");
      case DISCOUNT_LEVEL_WRITING_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_zapisu_poziomu_rabatowego");
      case CARD_MASK_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Bledna_maska_formatu_karty");
      case CUSTOMER_WRITE_ERROR:
        return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_zapisu_kontrahenta");
      case CUSTOMER_NAME_CANNOT_BE_EMPTY:
        return Messages.getInstance().getString("ECustomerEditingException.Nazwa_kontrahenta_nie_moze_byc_pusta");
      case RETAIL_CUSTOMER_MUST_HAVE_CARD:
        return Messages.getInstance().getString("ECustomerEditingException.Staly_klient_musi_miec_karte");
      case NO_CUSTOMER_TYPE_SELECTED:
        return Messages.getInstance().getString("ECustomerEditingException.Zaden_typ_klienta_nie_zostal_wybrany");
    }
    // Reached only if a constant has no case above. It returns empty text, not the cause's
    // message.
    return "";
  }

}
