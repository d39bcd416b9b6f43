package pl.com.galnolix.customerdisplay;

import java.util.LinkedList;

/**
 * Klasa realizująca kolejkę komunikatów do wyświetlacza klienta
 * 
 *
 */
class TCustomerDisplayQueue implements ICustomerDisplayQueue {

	private final ICustomerDisplayController controller;			//	obiekt wyświetlacza klienta
	private final LinkedList<TDelayedMessage> messages;				//	kolejka komunikatów
	private long startTime = 0;										//	czas uruchomienia wątku kolejki komunikatów
	private volatile TTimerThrd thread = null;						//	wątek realizujący kolejkę komunikatów

	
	/**
	 * Obiekt komunikatu o opóźnieniu wysyłania
	 * 
	 *
	 */
	private class TDelayedMessage {
		private final ICustomerDisplayMessage message;		//	komunikat
		private final long delayMsec;						//	opóźnienie rozpoczęcia wyświetlania komunikatu (msek)
	
		private TDelayedMessage(ICustomerDisplayMessage message, long delayMsec) {
			this.message = message;
			this.delayMsec = delayMsec;
		}
	}
	
	
	/**
	 * Konstruowanie obiektu kolejki komunikatów
	 * 
	 * @param controller	Obiekt wyświetlacza klienta
	 */
	TCustomerDisplayQueue(ICustomerDisplayController controller) {
		this.messages = new LinkedList<TDelayedMessage>();
		this.controller = controller;
	}
	

	/**
	 * Dodawanie komunikatu na koniec kolejki
	 */
	@Override
	public synchronized void addMessage(ICustomerDisplayMessage message, long delayMsec) {
		messages.addLast(new TDelayedMessage(message, delayMsec));
	}

	
	/**
	 * Pobiera następny komunikat do wyświetlenia (pierwszy w kolejce, którego opóźnienie minęło)
	 * 
	 * @return	Komunikat do wyświetlenia lub pusta referencja, jeśli nie ma odpowiedniego komunikatu
	 * 
	 * @throws ECustomerDisplayException	Kolejka komunikatów jest pusta
	 */
	private synchronized TDelayedMessage getNextMessage() throws ECustomerDisplayException {
		// An empty queue is signalled by an exception, and the timer thread ends on it, so the
		// queue must be filled before start().
		if(messages.size() == 0)
			throw new ECustomerDisplayException("Kolejka komunikatów jest pusta");
		
		long curTime = System.currentTimeMillis();
		for(TDelayedMessage message : this.messages) {
			// Delays count from the moment start() was called, not from when the message was
			// added, so a message added late with a small delay is due at once.
			if(curTime >= this.startTime + message.delayMsec) {
				// Removing inside the for-each is allowed only because the method returns straight
				// after; continuing the loop would throw ConcurrentModificationException.
				messages.remove(message);
				return message;
			}
		}
		
		return null;
	}

	
	/**
	 * Uruchamia kolejkę komunikatów
	 */
	@Override
	public void start() {
		// A second start() while the thread runs keeps the original start time and adds no thread.
		if(thread == null) {
			this.startTime = System.currentTimeMillis();
			thread = new TTimerThrd();
		}
	}


	/**
	 * Zatrzymuje kolejkę komunikatów
	 */
	@Override
	public void stop() {
		if(thread != null)
			thread.interrupt();
	}

	
	/**
	 * Zwraca informację, czy kolejka komunikatów jest aktywna
	 */
	@Override
	public boolean isActive() {
		return (thread != null);
	}


	/**
	 * Wątek realizujący wysyłanie komunikatów według kolejki
	 * 
	 *
	 */
	private class TTimerThrd extends Thread {

		private TTimerThrd() {
			super();
			setName(TCustomerDisplayQueue.class.getSimpleName() + '.' + TTimerThrd.class.getSimpleName());
			start();
		}
		
		public void run() {
			try {
				do {
					// Polling every 100 ms means a message can appear up to about 100 ms after its
					// delay expires.
					Thread.sleep(100);
					TDelayedMessage dMsg = getNextMessage();
					if(dMsg != null)
						controller.displayMessages(new ICustomerDisplayMessage[] {dMsg.message});
				}
				while(!Thread.currentThread().isInterrupted());
			}
			catch(InterruptedException ie) {
			}
			catch(ECustomerDisplayException ed) {
				//	pusta kolejka kończy pracę wątku
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// Clearing the field lets isActive() report false and lets start() create a new
				// thread with a new start time.
				thread = null;
			}
		}
		
		
	}
	
}
