package pl.com.galnolix.pcm72db;

/**
 * Klasa wyjatku rzucanego przez operacje importu fiskalnego
 *
 */
public class EPcmFiscalImport extends Exception 
{
	 /**
	  * Only a message and an optional cause are carried; there is no detailed message.
	  */
	 private static final long serialVersionUID = 1;
	 
	 public EPcmFiscalImport( String message )
	 {
		 super( message );
	 }
	
	 public EPcmFiscalImport( String message, Throwable cause )
	 {
		 super( message, cause );
	 }
}
