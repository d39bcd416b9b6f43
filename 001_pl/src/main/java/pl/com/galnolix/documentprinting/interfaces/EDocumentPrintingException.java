package pl.com.galnolix.documentprinting.interfaces;

/**
 * Wyjatek zglaszany w przypadku bledow odczytu formatu lub wydruku dokumentu
 */

public class EDocumentPrintingException extends Exception
{
	/**
	 * Serializable through Exception; the fixed id keeps serialized forms compatible while the
	 * class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public EDocumentPrintingException( String CustomMessage )
	{
		super(CustomMessage);
	}

	public EDocumentPrintingException( String CustomMessage, Throwable Cause )
	{
		super(CustomMessage, Cause);
	}
}
