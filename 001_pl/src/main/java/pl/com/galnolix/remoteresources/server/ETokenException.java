/*
 * Carries one of three token failures: a token that is not the current one, a lock request on a
 * held resource, or a task on an unlocked resource. getMessage turns each of these into a fixed
 * Polish text.
 */
package pl.com.galnolix.remoteresources.server;

public class ETokenException extends Exception
{
	private static final long serialVersionUID = 1L;

	static enum ETokenExceptionType { WRONG_TOKEN, RESOURCE_LOCKED, NONE_TOKEN }
	
	ETokenExceptionType locType = ETokenExceptionType.WRONG_TOKEN;
	
	public ETokenException(ETokenExceptionType type)
	{
		locType = type;
	}
	
	@Override
	public String getMessage()
	{
		switch (locType) 
		{
			case WRONG_TOKEN: 
				return "Błędny token. Zasób jest zajęty przez innego klienta.";
			
			case RESOURCE_LOCKED:
				return "Zasób jest już zajęty przez innego klienta. Nie można go przydzielić dla bieżącego.";

			case NONE_TOKEN:
				return "Zasób nie jest zablokowany. Nie można wykonać zadania";
				
			default: 			
				return "Nieznany typ błędu ["+ locType.toString()+ "]"; 
		}
	}
	
	/**
	 * Lets callers tell the not-locked case apart from the other two.
	 */
	public boolean isNoneToken()
	{
		if (locType == ETokenExceptionType.NONE_TOKEN)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
