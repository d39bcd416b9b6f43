/*
 * Starts external commands and logs their output. Each method logs the command at the given level,
 * starts it through Runtime.exec, and drains its error and standard output on two TStreamGobbler
 * threads into an EXE-type journal derived from the caller's journal, so a child writing much
 * output does not stall on a full pipe. Both runProcess overloads block until the process exits,
 * then log and return its exit code; the array form passes arguments without splitting on spaces.
 * createProcess returns at once, leaving waiting to the caller.
 */
package pl.com.galnolix.exeapp;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TProcess {

	public static int runProcess(String command, IEventJournal log, Level level) throws java.io.IOException, InterruptedException {
		log.logEvent(level, "Wywołanie polecenia -->> " + command + " <<--");
		Process p = Runtime.getRuntime().exec(command);
		IEventJournal processLogStream = EventJournalFactory.createTypeDependentEventJournal("EXE", log);

		TStreamGobbler errorGobbler = new TStreamGobbler(p.getErrorStream(), " ERROR", processLogStream);

		TStreamGobbler outputGobbler = new TStreamGobbler(p.getInputStream(), " INPUT", processLogStream);

		errorGobbler.start();
		outputGobbler.start();

		// waitFor does not wait for the gobbler threads, so the last output lines may be logged
		// after the exit value.
		int exitVal = p.waitFor();
		log.logEvent(level, "ExitValue: " + exitVal);

		return exitVal;
	}

	public static int runProcess(String[] command, IEventJournal log, Level level) throws java.io.IOException, InterruptedException {
		log.logEvent(level, "Wywołanie polecenia -->> " + Arrays.toString(command) + " <<--");
		Process p = Runtime.getRuntime().exec(command);
		IEventJournal processLogStream = EventJournalFactory.createTypeDependentEventJournal("EXE", log);

		TStreamGobbler errorGobbler = new TStreamGobbler(p.getErrorStream(), " ERROR", processLogStream);

		TStreamGobbler outputGobbler = new TStreamGobbler(p.getInputStream(), " INPUT", processLogStream);

		errorGobbler.start();
		outputGobbler.start();

		int exitVal = p.waitFor();
		log.logEvent(level, "ExitValue: " + exitVal);

		return exitVal;
	}

	/**
	 * As with Runtime.exec, a null envp keeps the current environment and a null dir keeps the
	 * current working directory.
	 */
	public static Process createProcess(String command, String[] envp, File dir, IEventJournal log, Level level) throws java.io.IOException {
		log.logEvent(level, "Wywołanie polecenia -->> " + command + " <<--");
		Process p = Runtime.getRuntime().exec(command, envp, dir);
		IEventJournal processLogStream = EventJournalFactory.createTypeDependentEventJournal("EXE", log);

		TStreamGobbler errorGobbler = new TStreamGobbler(p.getErrorStream(), " ERROR", processLogStream);

		TStreamGobbler outputGobbler = new TStreamGobbler(p.getInputStream(), " INPUT", processLogStream);

		errorGobbler.start();
		outputGobbler.start();

		return p;
	}
}
