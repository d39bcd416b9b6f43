/*
 * Runs a background worker that resends loyalty transactions stored while the PIM server could not
 * be reached. start spawns the worker only when no earlier one is alive; pause and dispose then
 * steer it through flags held in the inner Runnable, which the worker polls every 100 ms. Each
 * pass reads the unsent list from service.pimDb. For a transaction recorded with an offline card
 * it first fetches card details via service.commClient, rejects inactive or expired cards and
 * recomputes the points. It then sends any transaction with positive points and marks it sent. In
 * continuous mode a pass repeats after a one-minute wait; in single-run mode the worker ends after
 * one pass.
 */
package pl.com.galnolix.retail.loyalty.pim;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wątek komunikacji w trybie off-line.
 */
class TPimOfflineThread {

    //Wątek komunikacji. 
    private Thread currentThread = null;
    //Encja wątki komunikacji. 
    private TRunnable currentRunnable = null;

    //Opóźnienie między iteracjami w trybie pracy ciągłej [ms]
    final private int cfgDelayMs;

    private TPimLoyService service;

    TPimOfflineThread(TPimLoyService aService) {
	service = aService;
	cfgDelayMs = 60 * 1000; // 1 minuta
    }

    /**
     * A call while the worker is alive is ignored, including its singleRun value; a finished
     * worker is replaced by a fresh Runnable and Thread.
     */
    void start(boolean singleRun) {
	service.logMain.logEvent(Level.FINER, "-> TPimOfflineThread.start()");
	//Dodatkowo sprawdzam, czy wątek został utworzony oraz operacja jeszcze nie zakończyła się
	if (currentThread == null || (currentThread != null && !currentThread.isAlive())) {
	    currentRunnable = new TRunnable(singleRun);
	    currentThread = new Thread(currentRunnable, "TFleetOfflineThread");
	    currentThread.start();
	}
	service.logMain.logEvent(Level.FINER, "<- TPimOfflineThread.start()");
    }

    /**
     * Acts only on a live worker. Pausing blocks the caller until the worker reaches a pause point
     * or finishes, while resuming returns at once.
     */
    void pause(boolean doPause) {
	service.logMain.logEvent(Level.FINER, "-> TPimOfflineThread.pause(" + doPause + ")");
	//Jeżeli wątek jest uruchomiony w trybie pracy ciągły, wstrzymuję lub uruchamiam ponownie
	//Dodatkowo sprawdzam, czy wątek został utworzony oraz operacja jeszcze nie zakończyła się
	if (currentRunnable != null) {
	    if (currentThread != null && currentThread.isAlive()) {
		currentRunnable.pauseAndWait(doPause);
	    }
	}
	service.logMain.logEvent(Level.FINER, "<- TPimOfflineThread.pause(" + doPause + ")");
    }

    /**
     * Sets the stop flag, then blocks until the worker exits; the worker only sees the flag at its
     * next check, so the join may wait for a server call already in progress.
     */
    void dispose() {
	if (currentRunnable != null) {
	    currentRunnable.stop();
	}
	if (currentThread != null && currentThread.isAlive()) {
	    TTools.join(currentThread);
	}
    }

    private class TRunnable implements Runnable {

	private boolean singleRun;
	private boolean pauseFlag;
	private boolean isPaused;
	private boolean isStopped;
	private volatile boolean isFinished;

	TRunnable(boolean aSingleRun) {
	    singleRun = aSingleRun;
	}

	@Override
	public void run() {
	    service.logMain.logEvent(Level.FINE, "Start wątku offline w trybie singleRun = " + singleRun);
	    while (!isStopped) {
		waitIfPaused();
		if (isStopped) {
		    break;
		}
		// Errors from a pass are logged and the loop goes on, so one failure does not end
		// continuous mode.
		try {
		    doActions();
		} catch (Throwable thr) {
		    service.logMain.logEvent(Level.SEVERE, "Błąd w wątku transmisji pakietów offline PIM.", thr);
		}
		if (singleRun || isStopped) {
		    break;
		}
		// Waits cfgDelayMs (60 000 ms) before the next pass.
		waitForDelay(cfgDelayMs);
	    }
	    // isFinished is volatile and read by pauseAndWait, so a pause request on an ended worker
	    // does not wait forever.
	    isFinished = true;
	    service.logMain.logEvent(Level.FINE, "Koniec pracy wątku offline w trybie " + singleRun);
	}

	private void doActions() throws ELoyaltyException {
	    List<TPimLoyTransactionInfo> unsentTransactions;
	    try {
		// A failure to read the list is logged here and rethrown to run, which logs it again and
		// retries on the next pass.
		unsentTransactions = service.pimDb.getUnsentTransactions();
		for (int i = 0; i < unsentTransactions.size(); i++) {
		    // Checked before each transaction, so a pause or stop takes effect between sends
		    // rather than in the middle of one.
		    waitIfPaused();
		    if (isStopped) {
			return;
		    }
		    TPimLoyTransactionInfo transactionInfo = unsentTransactions.get(i);
		    try {
			if (transactionInfo.isCardOffline()) {
			    service.logMain.logEvent(Level.FINE, "[off-line] Próba pobrania danych konta dla karty: "
				    + transactionInfo.getCardCode() + " transakcji: " + transactionInfo.getReceiptSystemNumber());
			    IPimLoyCommClient.TPimCardDetails cardDetails = service.commClient.funGetCardDetails(transactionInfo.getCardCode());
			    // If the server still reports the card offline, the transaction is skipped
			    // untouched and retried on a later pass.
			    if (!cardDetails.isCardOffline) {
				try {
				    IDateTime receiptDate = TDateTimeFactory.createDateTime("yyyyMMdd", transactionInfo.getReceiptDate());
				    // The receipt date is parsed as yyyyMMdd; a card that is inactive, or whose
				    // validity date is before the receipt date, marks the transaction
				    // CardInactive.
				    if (!cardDetails.isCardActive || cardDetails.validityDate.compareTo(receiptDate) < 0) {
					service.pimDb.setTransactionError(transactionInfo, IPimLoyDb.PimDbError.CardInactive);
					continue;
				    } else if (cardDetails.receiptMinAmount <= 0) {
					// A non-positive receiptMinAmount cannot serve as the divisor for points, so
					// the transaction is flagged instead.
					service.pimDb.setTransactionError(transactionInfo, IPimLoyDb.PimDbError.IncorrectMinAmount);
					continue;
				    } else {
					// The recomputed copy replaces transactionInfo, so the send and any later
					// error record use the new points.
					transactionInfo = processOfflineTransaction(transactionInfo, cardDetails);
				    }
				} catch (EInvalidDateTimeException ex) {
				    service.pimDb.setTransactionError(transactionInfo, IPimLoyDb.PimDbError.ArchivedTransactionError);
				    continue;
				}
			    } else {
				continue;
			    }
			}
			service.logMain.logEvent(Level.FINE, "[off-line] Próba wysłania zarchiwizowanej transakcji: "
				+ transactionInfo.getReceiptSystemNumber());
			// Zero or negative points are only logged; the transaction is not marked sent, so it
			// returns on every pass.
			if (transactionInfo.getAwardedPoints() <= 0) {
			    service.logMain.logEvent(Level.FINER, String.format("Brak punktów do wysłania (%d pkt.). Transakcja nie zostanie wysłana.",
				    transactionInfo.getAwardedPoints()));
			} else {
			    service.commClient.funAwardPoints(transactionInfo);
			    // Marked sent only after funAwardPoints returns without throwing.
			    service.pimDb.setTransactionSent(transactionInfo);
			    service.logMain.logEvent(Level.FINE, "[off-line] Wysłano zarchiwizowaną transakcję o numerze: "
				    + transactionInfo.getReceiptSystemNumber());
			}
		    } catch (EPimLoyCommException ex) {
			String errMsg;
			// Server code -3 marks the transaction InvalidCardCode; any other communication error
			// leaves it unsent for the next pass.
			if (ex.getErrorCode() != null && ex.getErrorCode() == -3) {
			    errMsg = "Brak karty o podanym kodzie";
			    if (transactionInfo != null) {
				service.pimDb.setTransactionError(transactionInfo, IPimLoyDb.PimDbError.InvalidCardCode);
			    }
			} else {
			    errMsg = String.format("Niepowodzenie podczas wysyłania transakcji dla rachunku o numerze: %s",
				    unsentTransactions.get(i).getReceiptSystemNumber());
			}
			service.logMain.logEvent(Level.WARNING, errMsg, ex);
		    }
		}
	    } catch (ELoyaltyException ex) {
		service.logMain.logEvent(Level.SEVERE, "Nie można odczytać listy niewysłanych transakcji");
		throw ex;
	    }
	}

	/**
	 * Points are the gross receipt value divided by the card's receiptMinAmount, rounded down: 125
	 * over 50 gives 2. The other fields are copied into a new info object.
	 */
	private TPimLoyTransactionInfo processOfflineTransaction(TPimLoyTransactionInfo transactionInfo, IPimLoyCommClient.TPimCardDetails aCardDetails) throws EPimLoyCommException {
	    INumber receiptAmount = TNumbersFactory.createNumber(aCardDetails.receiptMinAmount);
	    INumber awardedPoints = TNumbersFactory.createNumber(transactionInfo.getReceiptBruttoValue())
		    .divide(receiptAmount, 0, INumber.ROUNDING_MODE.DOWN);
	    return new TPimLoyTransactionInfo(transactionInfo.getCardCode(),
		    transactionInfo.getReceiptSystemNumber(), transactionInfo.getReceiptDate(),
		    transactionInfo.getPosNumber(), transactionInfo.getReceiptBruttoValue(),
		    awardedPoints.asInt(), transactionInfo.getFirstTimeSendMs(), false, null);
	}

	/**
	 * Sleeps in 100 ms steps while paused, raising isPaused so pauseAndWait can see the worker has
	 * halted; a stop request breaks out even while paused.
	 */
	private void waitIfPaused() {
	    while (pauseFlag) {
		isPaused = true;
		if (isStopped) {
		    break;
		}
		TTools.sleep(100);
	    }
	    isPaused = false;
	}

	/**
	 * Sleeps in 100 ms slices so a stop ends the delay within about 100 ms; because the deadline
	 * is fixed at entry, time spent paused counts against the delay.
	 */
	private void waitForDelay(int delayMs) {
	    long timeMs = System.currentTimeMillis();
	    while (System.currentTimeMillis() < (timeMs + delayMs) && !isStopped) {
		TTools.sleep(100);
		waitIfPaused();
	    }
	}

	void pauseAndWait(boolean doPause) {
	    pauseFlag = doPause;
	    if (doPause) {
		while (isPaused != pauseFlag && !isFinished) {
		    TTools.sleep(100);
		}
	    }
	}

	void stop() {
	    isStopped = true;
	}
    }
}
