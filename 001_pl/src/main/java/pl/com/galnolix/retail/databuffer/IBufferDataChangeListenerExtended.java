/*
 * Adds a clear notification to the basic change callback of the parent listener.
 */
package pl.com.galnolix.retail.databuffer;

public interface IBufferDataChangeListenerExtended extends IBufferDataChangeListener
{
	public void notifyClear();
}
