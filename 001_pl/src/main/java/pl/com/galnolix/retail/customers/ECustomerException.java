/*
 * Checked exception for customer lookups that carries either a typed reason or a free message.
 * getMessage turns a type other than NONE into localized text from Messages. With NONE it falls
 * back to the message Exception holds, with null turned into an empty string.
 */
package pl.com.galnolix.retail.customers;

public class ECustomerException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Card and license plate lookups in ICustomerBuffer, and the discount level getter of ICustomer,
   * declare this exception.
   */
  public enum CustomerExceptionType {
    NONE,
    CARD_NOT_FOUND,
    DISCOUNTLEVEL_NOT_DEFINED,
    CAR_DRIVER_NAME_NOT_FOUND,
    LICENSE_PLATE_NOT_FOUND
  }

  private CustomerExceptionType locType = CustomerExceptionType.NONE;

  public ECustomerException(final CustomerExceptionType type) {
    this.locType = type;
  }

  /**
   * Type stays NONE, so getMessage returns this message.
   */
  public ECustomerException(final String msg) {
    super(msg);
  }

  /**
   * The type stays NONE, so getMessage returns msg.
   */
  public ECustomerException(final String msg, final Throwable cause) {
    super(msg, cause);
  }

  /**
   * With NONE, getMessage shows the cause's string form, which super(cause) sets as the message.
   */
  public ECustomerException(final CustomerExceptionType type, final Throwable cause) {
    super(cause);
    this.locType = type;
  }


  @Override
  public String getMessage() {
    switch( this.locType ) {
      case NONE:
        // A null message, as from the type-only constructor given NONE, becomes "".
        return super.getMessage() == null ? "" : super.getMessage();
      case CARD_NOT_FOUND:
        return Messages.getInstance().getString( "ECustomerException.Brak_karty_o_tym_identyfikatorze" );
      case DISCOUNTLEVEL_NOT_DEFINED:
        return Messages.getInstance().getString( "ECustomerException.Poziom_rabatowy_nie_zostal_zdefiniowany" );
      case CAR_DRIVER_NAME_NOT_FOUND:
        return Messages.getInstance().getString( "ECustomerException.Nazwisko_kierowcy_nie_zostalo_znalezione" );
      case LICENSE_PLATE_NOT_FOUND:
        return Messages.getInstance().getString( "ECustomerException.Numer_rejestracyjny_nie_zostal_znaleziony" );
    }
    // Not reached with the current constants. It returns the raw message, which may be null.
    return super.getMessage();
  }
}
