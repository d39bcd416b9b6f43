/*
 * Runs a background worker thread that keeps the fleet offline data current. Each pass refreshes
 * the restrictions table (with card formats and spot prices) and the blocked-card list when their
 * stored fetch time is older than the configured age. It then sends queued offline transactions to
 * the fleet server and drops those the server accepts. Control goes through start, pause and
 * dispose, and the worker uses the service's config section, log, database and server client.
 * Pause and stop are volatile flags that the worker polls between steps, so neither interrupts a
 * server call in progress.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.fleetinterface.EFleetInterfaceException;
import pl.com.galnolix.fleetinterface.IFleetDb;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TFleetOfflineThread {

	private final TFleetLoyaltyService service;
	private final int cfgOnStartRandomDelayMs;
	private final int cfgOnIOErrorRandomDelayMs;
	private final int cfgDelayMs;
	/**
	 * Age limit in hours for both the restrictions table and the stop list; the default 24 means a
	 * refetch once the stored time is over 1440 minutes old.
	 */
	private final int cfgOfflineRestrictionsGetHr;

	TFleetOfflineThread(TFleetLoyaltyService owner) {
		this.service = owner;
		this.cfgDelayMs = this.service.cfgSection.readParamAsIntWithDefault("OfflineDelaySec", 10) * 1000;
		boolean useRandomTimeouts = this.service.cfgSection.readParamAsIntWithDefault("OfflineUseRandomTimeouts", 0) != 0;
		
		int ms = this.service.cfgSection.readParamAsIntWithDefault("OfflineOnStartRandomDelaySec", 10) * 1000;
		// Seconds are turned into milliseconds, so 10 becomes 10000 ms. With random timeouts on,
		// the value is replaced by TTools.getRandomInt of it, drawn once here, so every wait of
		// that kind reuses the same draw.
		this.cfgOnStartRandomDelayMs = useRandomTimeouts ? TTools.getRandomInt(ms) : ms;

		ms = this.service.cfgSection.readParamAsIntWithDefault("OfflineOnIOErrorRandomDelaySec", 10) * 1000;
		this.cfgOnIOErrorRandomDelayMs = useRandomTimeouts ? TTools.getRandomInt(ms) : ms;
		
		String s = String.format("Timouty offline: del:%dms., start:%dms., error:%dms., useRandom:%s", 
				this.cfgDelayMs, this.cfgOnStartRandomDelayMs, this.cfgOnIOErrorRandomDelayMs, useRandomTimeouts);
		this.service.log.logEvent(Level.FINE, s);
		
		this.cfgOfflineRestrictionsGetHr = this.service.cfgSection.readParamAsIntWithDefault("OfflineRestrictionsGetHr", 24);
	}

	private class TRunnable implements Runnable {
		
		/**
		 * pauseFlag is the controller's request and isPaused the worker's acknowledgement; the
		 * flags are volatile because one thread writes them while the other polls them.
		 */
		private volatile boolean pauseFlag = false; // należy to flagę ustawić 
		private volatile boolean isPaused = false; // ta flaga jest ustawiana w wątku po wykryciu że ma pauzować
		private volatile boolean isStopped = false;
		private volatile boolean isFinished = false;
		private final boolean singleRun;
		
		TRunnable(boolean singleRun) {
			this.singleRun = singleRun;
		}
		
		/**
		 * With true, the caller polls every 100 ms until the worker acknowledges or the run has
		 * finished, so a thread that has already exited cannot hold it forever. With false, the
		 * request is only cleared and the call returns at once.
		 */
		void pauseAndWait(boolean b) {
			this.pauseFlag = b;
			if (b) {
				while (this.isPaused != this.pauseFlag && !this.isFinished)
					TTools.sleep(100);
			}
		}
		
		void stop() {
			this.isStopped = true;
		}
		
		@Override
		public void run() {
			
			service.log.logEvent(Level.FINE, "Start wątku offline w trybie singleRun = " + singleRun);
			
			// jeżeli wywoływany tryb nie jest singleRun to zaczekaj wylosowany czas
			if (!singleRun) 
				waitForDelay(cfgOnStartRandomDelayMs);

			// pętla zasadnicza
			while (!isStopped) {
				
				// jeżeli wątek pauzuje to zaczekaj
				waitIfPaused();

				// wychodzimy jeżeli został zatrzymany
				if (isStopped)
					break;

				// Any Throwable from a pass is logged and swallowed, so one failing pass does not
				// end the loop.
				try {
					
					doActions();
					
				} catch (Throwable ex) {
					
					service.log.logEvent(Level.SEVERE, "Błąd w wątku transmisji pakietów offline floty.", ex);
				}

				// jeżeli operacja miała być przeprowadzona jednokrotnie to przerywamy wykonywanie wątku
				if (singleRun || isStopped)
					break;

				// zaczekaj ustawiony czas między pobraniami
				waitForDelay(cfgDelayMs);
			}

			this.isFinished = true;
			service.log.logEvent(Level.FINE, "Koniec pracy wątku offline w trybie " + singleRun);
		}
		
		/**
		 * Holds the worker while a pause is requested and reports isPaused so pauseAndWait can
		 * return; a stop request breaks the hold.
		 */
		private void waitIfPaused() {
			while (this.pauseFlag) {
				this.isPaused = true;
				if (this.isStopped)
					break;
				TTools.sleep(100);
			}
			this.isPaused = false;
		}
		
		/**
		 * The deadline is fixed up front, so time spent paused inside the loop counts toward the
		 * delay.
		 */
		private void waitForDelay(int delayMs) {
			long stopTime = System.currentTimeMillis() + delayMs;
			while (System.currentTimeMillis() < stopTime && !this.isStopped) {
				TTools.sleep(100);
				waitIfPaused();
			}
		}

		private void doActions() {

			IDateTime sysDate = TDateTimeFactory.createDateTime();
			
			// The stored time is moved forward by the age limit and compared with now. With 24
			// hours, a table fetched 25 hours ago is due and one fetched 23 hours ago is not; null
			// means nothing stored, so it is fetched.
			IDateTime restrictionsGetTime = service.fleetDb.resGetRestrictionsTime();
			if (restrictionsGetTime != null)
				restrictionsGetTime.addMinutes(60*cfgOfflineRestrictionsGetHr);
			
			// pobranie tablicy restrykcji
			if (restrictionsGetTime == null || restrictionsGetTime.compareTo(sysDate) < 0) {

				service.log.logEvent(Level.FINE, "Pobieranie tablicy restrykcji z serwera");

				try {

					IFleetServerListener.IRestrictionsAnswer answer = service.fleetServiceClient.restrictionsRequest(service.shopNo, service.posNo);
					service.fleetDb.resSaveRestrictions(answer.getRestrictions());
					service.fleetDb.fmSaveCardFormats(answer.getCardFormats());
					service.fleetDb.spSaveSpotPrices(answer.getSpotPrices());

				} catch (EFleetInterfaceException ex) {

					service.log.logEvent(Level.SEVERE, "Błąd podczas odczytu tablicy restrykcji z serwera floty", ex);
					// A server read error backs off for the IO-error delay before going on; a
					// database write error is only logged.
					waitForDelay(cfgOnIOErrorRandomDelayMs);

				} catch (ELoyaltyException ex) {

					service.log.logEvent(Level.SEVERE, "Błąd podczas zapisu do bazy, pobranej z serwera tablicy restrykcji", ex);
				}
			}

			// pobranie listy kart zablokowanych
			IDateTime stoplistGetTime = service.fleetDb.stGetStoplistTime();
			if (stoplistGetTime != null)
				stoplistGetTime.addMinutes(60*cfgOfflineRestrictionsGetHr);

			if (stoplistGetTime == null || stoplistGetTime.compareTo(sysDate) < 0) {

				service.log.logEvent(Level.FINE, "Pobieranie listy kart zablokowanych z serwera");

				try {

					IFleetServerListener.IStoplistAnswer answer = service.fleetServiceClient.stoplistRequest(service.shopNo, service.posNo);
					service.fleetDb.stSaveStoplist(answer.getCardCodes());

				} catch (EFleetInterfaceException ex) {

					service.log.logEvent(Level.SEVERE, "Błąd podczas odczytu listy kart zablokowanych z serwera floty", ex);
					waitForDelay(cfgOnIOErrorRandomDelayMs);

				} catch (ELoyaltyException ex) {

					service.log.logEvent(Level.SEVERE, "Błąd podczas zapisu do bazy, pobranej z serwera listy kart zablokowanych", ex);
				}
			}

			// wysłanie transakcji na serwer
			Iterator<IFleetDb.IUnsentTransaction> it = service.fleetDb.trGetUnsentTransactions();
			// Each entry is either the removal of an earlier transaction or a finished receipt. It
			// leaves the queue through it.remove only on an Ok answer, so rejected entries are not
			// removed here.
			while (it.hasNext()) {
				
				try {
					IFleetDb.IUnsentTransaction ust = it.next();

					service.log.logEvent(Level.FINE, "Wysyłanie transakcji flotowej offline: " + ust.getId());

					if (ust.isTransactionRemove()) {

						IFleetServerListener.ITransactionRemoveAnswer answer = service.fleetServiceClient.transactionRemoveRequest(service.shopNo, service.posNo, ust.getTransactionRemoveId());

						if (answer.getResult().getResultCode() == IFleetServerListener.EResultCode.Ok)
							it.remove();
						else
							service.log.logEvent(Level.SEVERE, String.format("Nie można wysłać transakcji %s\n%s", ust.getId(), answer.getResult().getResultMessage()));

					} else {

						IFleetServerListener.ITransactionEndAnswer answer = service.fleetServiceClient.transactionEndRequest(service.shopNo, service.posNo, false, ust.getReceiptInfo());

						if (answer.getResult().getResultCode() == IFleetServerListener.EResultCode.Ok)
							it.remove();
						else
							service.log.logEvent(Level.SEVERE, String.format("Nie można wysłać transakcji %s\n%s", ust.getId(), answer.getResult().getResultMessage()));
					}
					
				} catch (EFleetInterfaceException ex) {

					service.log.logEvent(Level.SEVERE, "Błąd podczas eksportu transakcji do serwera floty", ex);
					waitForDelay(cfgOnIOErrorRandomDelayMs);
				}
				
				if (isStopped)
					break;
				waitIfPaused();
			}
			
		}
		
	}

	private Thread currentThread = null;
	private TRunnable currentRunnable = null;

	/**
	 * A new worker starts only when none exists or the last one has died; while one is alive the
	 * call does nothing and singleRun is ignored.
	 */
	synchronized void start(boolean singleRun) {
		// jeżeli task nie jest uruchomiony lub nie żyje to go uruchom
		if (this.currentThread == null || this.currentThread != null && !this.currentThread.isAlive()) {
			this.currentRunnable = new TRunnable(singleRun);
			this.currentThread = new Thread(this.currentRunnable, "TFleetOfflineThread");
			this.currentThread.start();
		}
	}

	/**
	 * Shares the lock with start and dispose, so while pause(true) waits for the acknowledgement,
	 * those calls block as well, possibly for a whole server call.
	 */
	synchronized void pause(boolean b) {
		// jeżeli pracuje to pauzuj
		if (this.currentRunnable != null && this.currentThread != null && this.currentThread.isAlive())
			this.currentRunnable.pauseAndWait(b);
	}
	
	/**
	 * Joining means the worker has ended before this returns, and a later start then creates a
	 * fresh thread.
	 */
	synchronized void dispose() {
		// jeżeli pracuje to zakończ
		if (this.currentRunnable != null)
			this.currentRunnable.stop();
		if (this.currentThread != null && this.currentThread.isAlive())
			TTools.join(this.currentThread);
	}
	

}
