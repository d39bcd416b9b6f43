/*
 * Reports a failed resource lookup or initialization and carries the resource name and type, so
 * getMessage can show them. The four-argument constructor adds an extra message, which only the
 * RESOURCE_NOT_INITIALIZED text uses.
 */
package pl.com.galnolix.remoteresources.server;

public class EResourceServerSideException extends Exception 
{
	private static final long serialVersionUID = 1L;

	static enum ResourceServerSideExceptionType { RESOURCE_NOT_FIND, RESOURCE_NOT_INITIALIZED }
	
	private ResourceServerSideExceptionType locEType = ResourceServerSideExceptionType.RESOURCE_NOT_FIND;
	private String locName = "";
	private String locType = "";
	private String locExtMsg = "";
	
	EResourceServerSideException(ResourceServerSideExceptionType eType, String name, String type)
	{
		locEType = eType; locName = name; locType = type;
	}
	
	EResourceServerSideException(ResourceServerSideExceptionType eType, String name, String type, String extMsg)
	{
		locEType = eType; locName = name; locType = type; locExtMsg = extMsg;
	}
	
	@Override
	public String getMessage()
	{
		switch (locEType) 
		{
			// A lookup for name "printer" and type "dev" ends with "Nazwa: printer, typ:dev", with
			// no space before the type.
			case RESOURCE_NOT_FIND: return "Zasób nie został znaleziony. Nazwa: " + locName + ", typ:" + locType;
			case RESOURCE_NOT_INITIALIZED: return "Zasób nie został zainicjowany. Nazwa: " + locName + ", typ:" + locType + ", błąd: " + locExtMsg;
			default: 			return "Nieznany typ błędu ["+ locEType.toString()+ "]"; 
		}
	}
	
}
