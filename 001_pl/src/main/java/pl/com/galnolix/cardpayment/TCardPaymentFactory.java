/*
 * Static factory for the card payment package. Each method constructs a package-private class and
 * returns it through its public interface, so callers depend only on the interfaces.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public class TCardPaymentFactory
{
	/*PUBLIC.
	 * 
	 */
	public static ICardPaymentEditor 					createCardPaymentEditor			(ICardPaymentEditor.CP_Direction direction, boolean manualSale, INumber amount, INumber amountCashback, int POSNumber, int POSTransactionNumber, int cashierNumber, String cashierName, IShopInfo shopInfo, String serviceName, ISaleTransactionInfo saleTransactionInfo)
	{
		return new TCardPaymentEditor(direction, manualSale, amount, amountCashback, POSNumber, POSTransactionNumber, cashierNumber, cashierName, shopInfo, serviceName, saleTransactionInfo);
	}
	
	public static ICardPaymentService 			createServiceSpoof	()
	{
	  return new TCardPaymentServiceSpoof();
	}

  /**
   * The flag goes straight to the pool constructor.
   */
  public static ICardPaymentServicePool       createServicePool         (boolean initializeDefaultCardPaymentServices)
  {
    return new TCardPaymentServicePool(initializeDefaultCardPaymentServices);
  }
  
  /**
   * The only factory method declaring ECardPaymentException, because the container constructor
   * that takes the XML configuration can throw it.
   */
  public static ICardPaymentPrintContainer    createPrintContainerXml   (ICardPaymentPrinter defaultPrinter, String configXml) throws ECardPaymentException
  {
    return new TCardPaymentPrintContainer(defaultPrinter, configXml);
  }
  
  public static ICardPaymentPrintContainer    createPrintContainerSpoof ()
  {
    // Takes no printer or configuration, unlike the XML-configured container.
    return new TCardPaymentPrintContainerSpoof();
  }
  
}
