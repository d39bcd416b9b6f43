package pl.com.galnolix.tango.engine;

public interface ITangoEngine
{

	public void enableCommunication();
	
	public void disableCommunication();
	
	
	/** Typ polaczenia z Tango.
	 *  <p> SERIAL_PORT - Port szeregowy<p> FTP_MANAGER - Menedzer FTP <p> UNKNOWN - nieznane polaczenie<p>
	 */
	
	public enum TANGO_TYPE
	{
		SERIAL_PORT,	
		FTP_MANAGER,
		UNKNOWN, 
	};
}
