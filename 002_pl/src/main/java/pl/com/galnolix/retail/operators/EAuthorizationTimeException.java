/*
 * Checked exception that IAuthorizationObject.getIdCardCode declares, built with or without a
 * message.
 */
package pl.com.galnolix.retail.operators;

/*
 * Exception informuje że czas autoryzacji upłynął
 */
public class EAuthorizationTimeException extends Exception
{

	private static final long serialVersionUID=1L;

	public EAuthorizationTimeException(String message)
	{
		super(message);
	}

	public EAuthorizationTimeException()
	{
		super();
	}

}
