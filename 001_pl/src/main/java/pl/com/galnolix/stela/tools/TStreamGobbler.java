/*
 * Reads an input stream line by line in the platform charset until end of stream, logging each
 * line at FINEST as marker, ">" and the line; e.g. marker "out" and line "ok" log "out>ok". A read
 * error is logged at SEVERE and ends the thread.
 */
package pl.com.galnolix.stela.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

class TStreamGobbler extends Thread {
	private InputStream is;
	private IEventJournal log;
	private String marker;
	
	TStreamGobbler(InputStream is, String marker, IEventJournal log) {
		this.is = is;
		this.log = log;
		this.marker = marker;
	}

	public void run() {
	    try {
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	         
	        String line = null;
	        while ((line = br.readLine()) != null) {
	        	log.logEvent(Level.FINEST, marker +">" +line);
			}
	    } catch (IOException ioe) {
	    	log.logEvent(Level.SEVERE, "Strumie\u0144 procesu uruchomionego w javie", ioe);
	    }
	}
}
