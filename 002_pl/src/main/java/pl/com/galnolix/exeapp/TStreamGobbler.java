package pl.com.galnolix.exeapp;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * This class is used to handle buffering of input or error streams from
 * {@link TProcess#runProcess}. The basic idea is to provide a thread for
 * reading and processing an input or error stream for a process executed in
 * java to avoid a blocking condition.
 */
class TStreamGobbler extends java.lang.Thread {
	/** Internal store for the stream to be processed */
	private java.io.InputStream is;
	/**
	 * Event journal that can be used to write the messages to from the stream
	 * being processeed
	 */
	private IEventJournal log;
	/**
	 * Identifier prefixed to each line from the stream written to the journal
	 */
	private String marker;

	/**
	 * Construct an instance of this class for processing of the stream and
	 * identifying the provided marker on each line
	 */
	TStreamGobbler(java.io.InputStream is, String marker, IEventJournal log) {
		this.is = is;
		this.log = log;
		this.marker = marker;
	}

	/** Reads the stream line by line and logs each line */
	public void run() {
		try {
			// The stream is decoded with the platform default charset.
			java.io.InputStreamReader isr = new java.io.InputStreamReader(is);
			java.io.BufferedReader br = new java.io.BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Each line is logged at FINEST with the marker, for example " ERROR>text".
				log.logEvent(Level.FINEST, marker + ">" + line);
			}
		} catch (java.io.IOException ioe) {
			// A read error is logged and ends this thread, and no further output from that stream
			// is logged.
			log.logEvent(Level.SEVERE, "Strumień procesu uruchomionego w javie", ioe);
		}
	}
}
