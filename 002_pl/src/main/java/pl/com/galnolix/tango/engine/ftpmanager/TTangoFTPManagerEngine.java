package pl.com.galnolix.tango.engine.ftpmanager;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.tango.ITangoListener;
import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.ftpmanager.TTangoFTPManagerState.TANGO_COMM_MODE;

/**
 * Implementacja komunikacji z urządzeniami TANGO po FTP.
 */
public class TTangoFTPManagerEngine implements ITangoEngine {

	/**
	 * <p> Log diagnostyczny urządzenia </p>
	 */
	private IEventJournal	driverJournal			= null;

	/**
	 * <p> Journal komunikacji </p>
	 */
	private IEventJournal	communicationJournal	= null;

	/**
	 * <p> Implementacja protokołu komunikacji </p>
	 */
	private TTangoFTPManagerProtocol	tangoProtocol			= null;

	/**
	 * <p> Opcje uruchomieniowe komunikacji </p>
	 */
	private TTangoFTPManagerOptions		options;

	/**
	 * <p> Logika stanów komunikacji </p>
	 */
	private volatile TTangoFTPManagerState state      			= null;

	/**
	 * <p> Wątek komunikacji </p>
	 */
	private volatile Thread engineTread             = null;

	/**
	 * <p> Konstruktor interfejsu komunikacji </p>
	 *
	 * @param listener - interfejs z aplikacją driver
	 * @param driverJournal - intefejs do logowania zdarzeń
	 * @param communicationJournal - intefejs do logowania komunikacji
	 * @param options - opcje komunikacyjne
	 * @param appDirectory - katalog aplikacji
	 */
	public TTangoFTPManagerEngine(
			ITangoListener 				listener,
			IEventJournal				driverJournal,
			IEventJournal				communicationJournal,
			TTangoFTPManagerOptions		options,
			final String				appDirectory
			) {

		this.driverJournal        = driverJournal;
		this.communicationJournal = communicationJournal;

		state = new TTangoFTPManagerState();

		this.options = options;

		state.Mode         = TANGO_COMM_MODE.MODE_LISTENING;


		tangoProtocol = new TTangoFTPManagerProtocol(this.options, listener, appDirectory, driverJournal, this.communicationJournal, state);

	}


	@Override
	public void enableCommunication() {

		// A second call while the thread exists does nothing, so only one communication thread
		// runs per engine.
		if (engineTread != null) return;     // wątek już działa - nic nie robimy
		state.Mode = TANGO_COMM_MODE.MODE_LISTENING;
		// The loop runs until disableCommunication sets Mode to MODE_OFF or a newer thread replaces
		// this one. This is checked between iterations and again after the wait, so a task already
		// running finishes first.
		engineTread = new Thread("TTangoFTPManagerEngine - communication thread") {
			@Override
			public synchronized void run() {
				// pętla obsługi komunikacji
				while (state.Mode != TANGO_COMM_MODE.MODE_OFF && engineTread == this) {
					try {

						// Blocks until the schedule allows the next operation, so handleTask runs
						// at most once per interval.
						processTimeouts();
						if (engineTread != this) break;	// wyłączono w trakcie oczekiwania
						tangoProtocol.handleTask();

					} catch (ETangoReciverException re) {
						// A receiver error resets the protocol and the loop keeps running, so the
						// next pass starts from a clean state.
						tangoProtocol.reset();

					} catch (Throwable th) {
						// Any other error is also reset and logged instead of ending the thread,
						// so one bad task does not stop communication.
						tangoProtocol.reset();
						driverJournal.logEvent(Level.SEVERE, "Błąd Throwable wątku TTangoFTPManagerEngine", th);
					}
				}
			}
		};

		engineTread.start();

	}

	@Override
	public void disableCommunication() {

		// Mode is a field of a volatile state reference. The thread sees MODE_OFF on its next loop
		// check and then exits.
		state.Mode = TANGO_COMM_MODE.MODE_OFF;

		// pętla wątku zakończy się po zmianie trybu
		engineTread = null;

	}

	private void processTimeouts() {

		// operacja cykliczna wykonuje się z zadanym interwałem i tylko w zadanych godzinach
		do {

			// Polls every 100 ms. With cfgScheduleInterval = 15 the wait lasts until 900000 ms
			// have passed since LastOperationTime and the clock is inside the start/stop window.
			TTangoTools.sleep(100);

		} while(
				!TTangoTools.timeInRange(options.cfgScheduleStart, options.cfgScheduleStop) ||
				((System.currentTimeMillis() - state.LastOperationTime) < (options.cfgScheduleInterval * 60000))
				);

	}
	
	
}
