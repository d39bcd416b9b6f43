/*
 * Simulates a cash payment terminal without hardware. A caller starts a deposit with an amount
 * due, and a background thread advances the paid amount every 2.5 seconds. endDeposit then returns
 * what was paid and resets the device to IDLE. The constructor starts the thread and dispose stops
 * and joins it, so each instance must be disposed. The synchronized public methods and the
 * thread's tick share one monitor over the state fields, and listeners are notified from the
 * thread only when the status snapshot changes.
 */
package pl.com.galnolix.vendpayment.demo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.EVPaymentState;
import pl.com.galnolix.vendpayment.IVPaymentDevice;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;
import pl.com.galnolix.vendpayment.IVendPaymentListener;
import pl.com.galnolix.vendpayment.TVPaymentStatus;

class TVPaymentDeviceDemo implements IVPaymentDevice {
	private final IEventJournal log;
	
	private ArrayList<IVendPaymentListener> listeners = new ArrayList<>();
	
	private final TRunnable rble;
	private final Thread thrd;
	
	private EVPaymentState state = EVPaymentState.IDLE;
	private INumber depositValue = TNumbersFactory.ZERO;
	private INumber valueToPay = TNumbersFactory.ZERO;
	private String errorMessage = "";

	TVPaymentDeviceDemo(IEventJournal eventLog) {
		log = EventJournalFactory.createTypeDependentEventJournal("VPD", eventLog);
		rble = new TRunnable();
		thrd = new Thread(rble, "TVPaymentDeviceDemo");
		thrd.start();
	}

	@Override
	public String getName() {
		return "DEMVPaymentDevice";
	}

	@Override
	public String getDescription() {
		return "Demo";
	}

	@Override
	public void dispose() {
		// stopped is volatile and the run loop polls it every 25 ms, so join waits about one sleep
		// slice or one tick in progress. An interrupt while waiting is swallowed.
		rble.stopped = true;
		try {
			thrd.join();
		}
		catch (InterruptedException e) {
		}
	}

	@Override
	public synchronized void addListener(IVendPaymentListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(IVendPaymentListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void removeAllListeners() {
		listeners.clear();
	}

	@Override
	public synchronized void removeAllListeners(String tag) {
		// Matching listeners are collected first and removed afterwards, because removing inside
		// the for-each would throw ConcurrentModificationException.
		final ArrayList<IVendPaymentListener> l = new ArrayList<>();
		for (IVendPaymentListener listener : listeners)
			if (listener.getTag().equals(tag)) l.add(listener);
		for (IVendPaymentListener listener : l)
			listeners.remove(listener);
	}

	@Override
	public synchronized void startDeposit(ECAWorkingMode mode, INumber valueToPay) throws EVPaymentException {
		final String message = String.format("startDeposit(%s, %s)", mode.toString(), valueToPay.toStringFormatted("0.00"));
		log.logEvent(Level.INFO, message);
		
		// A new deposit overwrites any current one whatever the state, restarting the paid amount
		// at zero and clearing an earlier error.
		this.valueToPay = valueToPay;
		depositValue = TNumbersFactory.ZERO;
		state = EVPaymentState.ACTIVE;
		errorMessage = "";
	}

	@Override
	public synchronized IVPaymentEndResponse endDeposit() throws EVPaymentException {
		log.logEvent(Level.INFO, "endDeposit()");
		
		// Kwota wpłacona musi zostać zapamiętana przed wyzerowaniem stanu
		final INumber received = depositValue;
		// In IDLE the fields already hold their reset values, so a repeated endDeposit reports
		// zero received.
		if (state != EVPaymentState.IDLE) {
			state = EVPaymentState.IDLE;
			depositValue = TNumbersFactory.ZERO;
			valueToPay = TNumbersFactory.ZERO;
			errorMessage = "";
		}
		return new IVPaymentEndResponse() {
			@Override
			public INumber amountReceived() {
				return received;
			}
			@Override
			public INumber amountLeftToReturn() {
				return TNumbersFactory.ZERO;
			}
			@Override
			public INumber amountDispensed() {
				return TNumbersFactory.ZERO;
			}
		};
	}

	@Override
	public void disposeCash(INumber valueToDispose) throws EVPaymentException {
		final String message = String.format("disposeCash(%s)", valueToDispose.toStringFormatted("0.00"));
		log.logEvent(Level.INFO, message);
	}

	@Override
	public synchronized TVPaymentStatus getStatus() throws EVPaymentException {
		// Both warnings are fixed and appear in every status, whatever the state.
		final String[] messages = new String[] {
			"Zasobnik banknotów niedługo się przepełni.",
			"Brak monet o nominale 1zł w zasobniku."
		};
		final TVPaymentStatus rc = new TVPaymentStatus(state, depositValue, errorMessage, messages);
		return rc;
	}

	@Override
	public boolean isSpoof() {
		return false;
	}

	
	private class TRunnable implements Runnable {
		private volatile boolean stopped = false;
		private TVPaymentStatus lastStatus = null;

		@Override
		public void run() {
			TVPaymentStatus status;
			do {
				try {
					// One tick is 100 sleeps of 25 ms, 2.5 s in all. stopped is checked between
					// sleeps so dispose is not held up for the whole interval.
					for (int i = 0; i < 100; i++) {
						TTools.sleep(25);
						if (stopped) return;
					}
					synchronized (TVPaymentDeviceDemo.this) {
						if (state == EVPaymentState.ACTIVE) {
							final INumber diff = valueToPay.subtract(depositValue);
							// maxRate is one fifth of the amount due, kept to 2 decimals, and is
							// the step that brings an overpayment back down.
							final INumber maxRate = valueToPay.divideStd(TNumbersFactory.createNumber(5), 2);
							// An underpaid or exactly paid deposit gains 10. For 25 due, ticks
							// give 10, 20 and 30. On the next tick diff is -5, which is within
							// maxRate 5.00, so depositValue snaps to 25 and the state becomes
							// FINISHED.
							if (diff.isNegative() == false) {
								depositValue = depositValue.add(TNumbersFactory.TEN);
							}
							else {
								final INumber absDiff = diff.abs();
								if (absDiff.compareTo(maxRate) <= 0) {
									depositValue = valueToPay;
								}
								else {
									// An overpayment larger than maxRate drops one step per tick,
									// clamped so it never goes below the amount due.
									depositValue = depositValue.subtract(maxRate);
									if (depositValue.compareTo(valueToPay) < 0)
										depositValue = valueToPay;
								}
							}
							if (valueToPay.compareTo(depositValue) == 0) {
								state = EVPaymentState.FINISHED;
							}
							//Losowo symuluj błąd urządzenia
							if (TTools.getRandomInt(20) == 0) {
								state = EVPaymentState.ERROR;
								errorMessage = "Zacięty mechanizm przyjmowania banknotów";
							}
						}
						status = getStatus();
						if (lastStatus == null || status.equals(lastStatus) == false) {
							if (listeners.size() != 0) {
								final String message = String.format("onStatusChanged(%s)", status.toString());
								log.logEvent(Level.INFO, message); 
							}
							for (Iterator<IVendPaymentListener> iterator = listeners.iterator(); iterator.hasNext();) {
								IVendPaymentListener listener = iterator.next();
								listener.onStatusChanged(status);
							}
						}
						// This is reached only if every listener returned normally. If one throws,
						// lastStatus keeps its old value, so the next tick notifies all listeners
						// again.
						lastStatus = status;
					}
				}
				catch (Throwable ignore) {
					ignore.printStackTrace();
				}
			} 
			while (stopped == false);
		}
	}
}
