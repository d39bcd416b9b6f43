/*
 * Holds a listener interface that receives warning, error and info messages as strings, and an
 * enum with four write modes.
 */
package pl.com.galnolix.pos72db;

public class TDbLib
{

	public interface IWarningInfoListener
	{
		void putWarningMsg(String msg);
		void putErrorMsg(String msg);		
		void putInfoMsg(String msg);
	}

	public enum WriteMode
	{
		SYNCHRONIZATION,
		SYNCHRONIZATION_WITH_CHECK,
		NORMAL,
		REGENERATEDATABASE
	}	
}
