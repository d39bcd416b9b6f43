package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;

/**
 * Buffer danych listy.
 * Przechowuje listenery zmian danych.
 * 
 */
public class JDataBuffer {
  
	protected ArrayList<IBufferDataChangeListenerExtended> ListenerTab = null;  // listenery zmian danych
  
	private int maxListenerCount=-1;
	
  protected IEventJournal locLog=null;
  
  /**
   * @param log
   */
  
	public JDataBuffer(IEventJournal log) {
	  ListenerTab=new ArrayList<IBufferDataChangeListenerExtended>();
	  locLog=log;
	}
	
	/**
	 * Rejestruje listener zmian w danych. 
	 * 
	 * @param list - listener zmian
	 * 
	 */
	public synchronized void addChangeListener( IBufferDataChangeListenerExtended list) {
		// Listeners are compared by reference, so registering the same instance twice is ignored,
		// while an equal but distinct instance is added.
		for(int i=0;i<ListenerTab.size();i++){
			if(ListenerTab.get(i)==list)
				return;
		}
		ListenerTab.add(list);
		
		// maxListenerCount starts at -1, so the first listener always logs; after that only a new
		// peak is logged, never a drop.
		if(ListenerTab.size()>maxListenerCount){
			maxListenerCount=ListenerTab.size();
			
			String locError="New max listener count reached, class: "+this+", size: "+maxListenerCount;
			
	    // Without a journal the message goes to standard output instead.
	    if (locLog!=null)
	      locLog.logEvent(Level.INFO, locError);
	    else
	      System.out.println(locError+", Log not defined");
		}
	}
	
	/**
	 * Usuwa listener zmian danych. 
	 * 
	 * @param list - listener zmian
	 * 
	 */
	public synchronized void removeChangeListener( IBufferDataChangeListenerExtended list){
		// Only the first entry with the same reference is removed; an unknown listener is silently
		// ignored.
		for(int i=0;i<ListenerTab.size();i++){
			if(ListenerTab.get(i)==list){
				ListenerTab.remove(i);
				return;
			}
		}
	}
	
  /**
   * 
   *  @return the listenerTab
   */
  public ArrayList<IBufferDataChangeListenerExtended> getListenerTab() {
    // Returns the live list, not a copy; callers iterating it bypass the synchronization of add
    // and remove.
    return ListenerTab;
  }
}
