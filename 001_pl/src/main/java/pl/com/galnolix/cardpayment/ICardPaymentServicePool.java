/*
 * Registry of payment services keyed by name. Lookup and registration may fail with
 * ECardPaymentException, and getRegisteredServices lists name and description pairs.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentServicePool
{
  /*METHODS.
   * 
   */
  public void                     disposeAll                ();

  public ICardPaymentService      getServiceByName          (String name) throws ECardPaymentException;
  
  public void       				      addService	              (ICardPaymentService service) throws ECardPaymentException;
  
  public ICardPaymentServiceInfo[] getRegisteredServices    ();
}
