/*
 * Signals a task-queue condition; its only type, NOTHING_TO_DO, marks an empty queue, and
 * getMessage maps it to a fixed Polish text.
 */
package pl.com.galnolix.remoteresources.server;

public class ERemoteTaskException extends Exception
{
	private static final long serialVersionUID = 1L;

	static enum RemoteTaskExceptionType { NOTHING_TO_DO }
	
	RemoteTaskExceptionType locType = RemoteTaskExceptionType.NOTHING_TO_DO;
	
	ERemoteTaskException(RemoteTaskExceptionType type)
	{
		locType = type;
	}
	
	@Override
	public String getMessage()
	{
		switch (locType) 
		{
			case NOTHING_TO_DO: return "Nie ma zadania do wykonania.";
			default: 			return "Nieznany typ błędu ["+ locType.toString()+ "]"; 
		}
	}
	
	/**
	 * Lets package code recognise the empty-queue case without comparing the enum itself.
	 */
	boolean isNothingToDo()
	{
		if (locType == RemoteTaskExceptionType.NOTHING_TO_DO)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
