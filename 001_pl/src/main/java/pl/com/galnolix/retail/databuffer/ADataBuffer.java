/*
 * Keeps the change listeners of a data buffer. add ignores an object that is already registered,
 * and remove drops the first identical entry; both are synchronized on the buffer. When the list
 * grows beyond its largest size so far, the new peak is logged to the journal, or printed when no
 * journal was given.
 */
package pl.com.galnolix.retail.databuffer;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public abstract class ADataBuffer 
{
	protected ArrayList<IBufferDataChangeListener>	ListenerTab	= null;
	/**
	 * Starts at -1, so adding the very first listener already logs a new peak.
	 */
	private int maxListenerCount = -1;
	protected IEventJournal locLog = null;
        
        public ADataBuffer(IEventJournal parentLog)
        {
		ListenerTab = new ArrayList<IBufferDataChangeListener>();
		locLog = parentLog;
        }
        
	public synchronized void addChangeListener(IBufferDataChangeListener listener)
	{
		for(int i=0;i<ListenerTab.size(); i++) {
			if(ListenerTab.get(i)==listener)
				return;
		}
		ListenerTab.add(listener);
		if(ListenerTab.size()>maxListenerCount)
		{
			maxListenerCount = ListenerTab.size();
			String message = "New max listener count reached, class: " + this + ", size: " + maxListenerCount;
			if(locLog!=null)
				locLog.logEvent(Level.INFO, message);
			else
				System.out.println(message + ", Log not defined");
		}
	}
	
	public synchronized void removeChangeListener(IBufferDataChangeListener listener)
	{
		for(int i=0;i<ListenerTab.size(); i++) {
			if(ListenerTab.get(i)==listener) {
				ListenerTab.remove(i);
				return;
			}
		}
	}
}
