/*
 * A named payment service: createTransaction returns a transaction bound to the given editor
 * listener, and dispose releases the service.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentService
{
	  /*METHODS.
	   * 
	   */
	  public ICardPaymentTransaction		createTransaction			(ICardPaymentVisualEditorListener editorListener);
	  public void           				dispose               		();

	  public boolean						isActive					();

	  public boolean						isFeatureWaitForCardSwipe	();
	  
	  public String  						getName						();
	  public String     					getDescription				();
	  
}
