package pl.com.galnolix.pcm72db;

/**
 * Klasa wyjatku rzucanego przez operacje importu sprzedazy
 *
 */
public class EPcmSalesImport extends Exception 
{
	 /**
	  * Carries only a message and an optional cause, like the fiscal import exception.
	  */
	 private static final long serialVersionUID = 1;
	 
	 public EPcmSalesImport( String message )
	 {
		 super( message );
	 }
	
	 public EPcmSalesImport( String message, Throwable cause )
	 {
		 super( message, cause );
	 }
}
