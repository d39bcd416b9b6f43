/*
 * Queues messages and delivers them to registered listeners on one background thread, started in
 * the constructor, which drains the queue and then pauses through TTools.sleep(10). The queue and
 * the listener list are guarded by the instance lock. Each message is delivered to a copy of the
 * listener list, so callbacks run outside the lock and may add or remove listeners. dispose drains
 * what is left on the caller's thread, then stops the worker and waits up to one second for it.
 */
package pl.com.galnolix.stela.tools;

import java.util.ArrayList;

public class TMessageThread<E> {
	public interface IMessageThreadListener<E> {
		public void deliveryMessage(E msg);
	}
	
	/**
	 * Zero or negative means unbounded; with 2, a third pending message makes addMessage throw.
	 */
	private final int maxCapacity;
	private final ArrayList<IMessageThreadListener> __listener = new ArrayList<IMessageThreadListener>();
	private final ArrayList<E> __messages = new ArrayList<E>();
	private final TWorkingThread thread;
	
	public TMessageThread(int capacity) {
		this.maxCapacity = capacity;
		
		thread = new TWorkingThread();
		thread.start();		
	}
	
	public synchronized void addListener(IMessageThreadListener<E> l) {
		// Listeners equal by equals are registered once.
		if(__listener.contains(l))
			return;
		__listener.add(l);
	}
	
	public synchronized void removeListener(IMessageThreadListener<E> l) {
		__listener.remove(l);
	}
	
	public synchronized void removeAllListeners() {
		__listener.clear();
	}

	public synchronized void addMessage(E msg) throws Exception {
		if(maxCapacity > 0 && __messages.size() >= maxCapacity) {
			throw new Exception("Brak miejsca na kolejny komunikat");
		}
		__messages.add(msg);
	}

	private synchronized E getFirstMessage() {
		if(__messages.size() == 0) {
			return null;
		}
		E msg = __messages.get(0);
		__messages.remove(msg);
		return msg;
	}
	
	private synchronized ArrayList<IMessageThreadListener> getAllListeners() {
		return new ArrayList<IMessageThreadListener>(__listener);
	}
	
	private void processMessages() {
		while(true) {
			E msg = getFirstMessage();
			
			// Null means the queue is empty; a queued null is removed without delivery and ends
			// this pass.
			if(msg == null) {
				break;
			}
			
			ArrayList<IMessageThreadListener> listeners = getAllListeners(); 
			// A throwing listener stops delivery of that message to the rest of the snapshot, but
			// the loop goes on with the next message.
			try {
				for(IMessageThreadListener l: listeners) {
					l.deliveryMessage(msg);
				}
			} catch (Throwable e) {
			}
		}
	}
		
	public void dispose() {
		// The worker may drain at the same moment, but getFirstMessage is synchronized, so each
		// message is taken by only one thread.
		processMessages();

		thread.stopThr();
		try {
			thread.join(1000);
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void finalize() {
		// Runs dispose only if the worker is still alive, i.e. dispose was not called.
		if(thread.isAlive()) {
			dispose();
			System.out.println("Nale\u017cy wywo\u0142ywa\u0107 TMessageThread.dispose()!");			
		}
	}

	private class TWorkingThread extends Thread {
		private volatile boolean stopped = false;
		
		private TWorkingThread() {
			setName("TMessageThread");
		}
		
		@Override
		public void run() {
		
			while(!isStopped()) {
				processMessages();
				TTools.sleep(10);
			}
		}	
		
		private synchronized boolean isStopped() {
			return stopped;
		}
		
		private synchronized void stopThr() {
			stopped = true;
		}
	}
}
