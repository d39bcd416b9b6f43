/*
 * Creates a TI18NMessages whose files live in the given directory.
 */
package pl.com.galnolix.i18n;

public class TI18NFactory {
	public static TI18NMessages createMessages( String path ) {
		return new TI18NMessages( path );  
	}
}
