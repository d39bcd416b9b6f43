/*
 * On each loop event, reads every transaction left in the offline buffer, tries to send it through
 * the exporter and updates the buffer from the outcome. A successful send removes the
 * transaction's file. On failure, the EUnsentException level decides whether the transaction is
 * rewritten for another try, moved to the errors directory, or whether the pass stops. Any other
 * exception is logged and ends the pass.
 */
package pl.com.galnolix.unsent;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.APauseableRunnable;

/**
 * Wątek wysyłki pakietów z bufora offline
 */
public class TUnsentTransactionRunnable extends APauseableRunnable {

	private final AUnsentTransactionDatabase db;
	private final IEventJournal log;
	private final IUnsentTransactionExporter exporter;
	private final int maxRetry;

	/**
	 * Konstruktor
	 * @param period okres kontroli
	 * @param qMaxRetry maksymalna liczba retransmisji pakietu po wystąpieniu błędu
	 * @param db obiekt bufora offline
	 * @param exporter obiekt wysyłki pakietów
	 * @param log obiekt obsługi logów zdarzeń
	 */
	public TUnsentTransactionRunnable(int period, int qMaxRetry, AUnsentTransactionDatabase db,
			IUnsentTransactionExporter exporter, IEventJournal log) {
		super(period);
		this.db = db;
		this.log = log;
		this.exporter = exporter;
		maxRetry = qMaxRetry;
		log.logEvent(Level.INFO, "Start wątku kontroli bufora");
	}

	@Override
	protected void onLoopEvent() {
		try {

			List<IUnsentTransaction> ruTList = db.getUnsentTransactions();
			if (ruTList.size() > 0) {
				String summary = String.format("Do wysłania %d pakietów OFFLINE", ruTList.size());
				log.logEvent(Level.INFO, summary);
			}

			for (IUnsentTransaction uTransaction : ruTList)
				try {
					String progress = String.format("  - wysyłam %s (próba %d)...",
							uTransaction.getTransactionId(), uTransaction.getTxErrorCounter() + 1);
					log.logEvent(Level.INFO, progress);
					// true marks the send as a retransmission; the next line, which removes the
					// file, runs only when no exception is thrown.
					exporter.sendTransaction(uTransaction, true);
					db.setTransactionSent(uTransaction);
				} catch (EUnsentException e) {
					switch (e.getErrorLevel()) {
					case ueRetry:
						log.logEvent(Level.INFO, "  - błąd typu RETRY, spróbuję wysłać ten pakiet następnym razem");
						// With maxRetry 3, counters 0 to 2 are raised and the file is rewritten.
						// The failure at counter 3 moves the transaction to errors with counter 4,
						// so it is sent at most maxRetry + 1 times.
						if (uTransaction.getTxErrorCounter() < maxRetry) {
							uTransaction.incTxErrorCounter();
							db.saveTransaction(uTransaction);
						} else {
							log.logEvent(Level.INFO, "  - osiągnięto max. ilość retransmisji, odrzucam pakiet do kosza");
							uTransaction.incTxErrorCounter();
							db.setTransactionError(uTransaction);
						}
						break;
					case ueFail:
						log.logEvent(Level.INFO, "  - błąd typu FAIL, odrzucam pakiet do kosza");
						uTransaction.incTxErrorCounter();
						db.setTransactionError(uTransaction);
						break;
					case ueAbort:
						log.logEvent(Level.INFO, "  - błąd typu ABORT");
						// Leaves the loop at once; this transaction and the remaining ones stay in
						// the buffer untouched for a later pass.
						return;
					default:
						break;
					}
				}

		} catch (Throwable e) {
			log.logEvent(Level.SEVERE, "Poważny błąd podczas eksportu pakietów", e);
		}
	}

	@Override
	public synchronized void stop() {
		super.stop();
		log.logEvent(Level.INFO, "Zlecono koniec pracy wątku kontroli bufora");
	}

}
