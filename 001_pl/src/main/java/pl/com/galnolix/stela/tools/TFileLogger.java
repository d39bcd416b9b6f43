/*
 * Appends timestamped entries to one log file, dropping any call whose Level.intValue is below
 * minLevel. The file is opened lazily by openLogFile on the first call that passes the filter, and
 * the handle stays open until dispose. One logIt overload writes a text line. The other writes a
 * header line and then a table dump of a byte array. If the file cannot be opened, the failure
 * goes to the event journal (when one is given) and the entry is dropped.
 */
package pl.com.galnolix.stela.tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TFileLogger {
	
	// Uchwyt do pliku logu:
	private RandomAccessFile debugRaf = null;
	
	// Plik, do którego loguje aplikacja: 
	private final File debugFile;
	
	/**
	 * Threshold compared by Level.intValue, e.g. minLevel INFO (800) drops FINE (500) but keeps
	 * WARNING (900).
	 */
	private final Level minLevel;
	private final IEventJournal eventJournal;
	private final String lineSeparator;
	
	public TFileLogger(String debugPath, Level minLevel, IEventJournal eventJournal) {
		debugFile = new File(debugPath);
		this.eventJournal = eventJournal;
		this.minLevel = minLevel;
		// Falls back to "\r\n" only when the line.separator property is absent.
		lineSeparator = System.getProperty("line.separator", "\r\n");
	}
	
	public void logIt(String say, String msg, int emptyLines, Level level) {
		String empty="";
		
		String __msg = msg;
		
		// The filter runs before openLogFile, so calls that are filtered out never create or open
		// the file.
		if(level.intValue() < minLevel.intValue())
			return;
		
		openLogFile();
		
		// openLogFile leaves debugRaf null when opening fails, and then the message is silently
		// dropped.
		if(debugRaf == null)
			return;
		
		try {
			// A zero or negative emptyLines adds nothing; 2 puts two blank lines before the
			// timestamp.
			for(int i=0; emptyLines > 0 && i < emptyLines; i++) {
				empty = empty + lineSeparator;
			}
			
			String line = empty +
					"[" + TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS") + "] " +
					say + " " +
					__msg + lineSeparator; 
						
			
			// RandomAccessFile.writeBytes keeps only the low eight bits of each char.
			debugRaf.writeBytes(line);
		} catch (Exception e) {}
	}
		
	public void logIt(String say, byte[] content, int emptyLines, Level level) {
		String empty="";
		// 26 spaces equal the width of the "[yyyy-MM-dd HH:mm:ss.SSS] " prefix (1 + 23 + 2), so
		// dump rows line up under the text.
		String offset = String.format("%26s", "");
		
		if(level.intValue() < minLevel.intValue())
			return;
		
		openLogFile();
		
		if(debugRaf == null)
			return;
		
		for(int i=0; emptyLines > 0 && i < emptyLines; i++) {
			empty = empty + lineSeparator;
		}
		
		String __first = empty +
				"[" + TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS") + "] " +
				say + lineSeparator; 
		
		
		try {
			debugRaf.writeBytes(__first);
		} catch (IOException e) {
		}
		
		// lineN advances only in the inner loop, and each pass emits one block of up to 25 bytes:
		// 60 bytes give blocks 0–24, 25–49 and 50–59. An empty array writes just the header.
		for(int lineN = 0; lineN < content.length;) {
			String l1="";
			String l2="";
			String l3="";
			String l4="";
			String l5="";
			String l6="";
			
			for(int i=0; i<25 && lineN < content.length; i++, lineN++) {
				l1 = l1 + String.format("[%-3d] |", lineN);
				l6 = l6 + "======|";
				// For byte 0xC8 the cells read 0x00C8-style hex "0xC8", unsigned 200 and signed
				// -56.
				l2 = l2 + String.format("0x%02X  |", content[lineN]);
				l3 = l3 + String.format("%-5d |", content[lineN] & 0xFF);
				l4 = l4 + String.format("%-5d |", content[lineN]);
				// The test uses the signed byte, so control bytes and every byte from 0x80 up
				// print as a space.
				l5 = l5 + String.format("'%1c'   |", content[lineN] >= 0x20 ? (char) content[lineN] : ' ');
				
			}
			
			try {
				String l = 
						offset + l1 + lineSeparator +
						offset + l6 + lineSeparator +
						offset + l2 + lineSeparator +	// hex
						offset + l3 + lineSeparator +	// dec(0-255)
						offset + l4 + lineSeparator +	// dec(-128-127)
						offset + l5 + lineSeparator;	// str [ ]
				
				debugRaf.writeBytes(l);
				
			} catch (Exception e) {}
		}
	}
	
	
	/**
	 * Nulling the handle lets a later logIt reopen the file and continue appending.
	 */
	public void dispose() {
		try {
			if(debugRaf != null) {
				debugRaf.close();
				debugRaf = null;
			}
		} catch (Exception e) {
			if(eventJournal != null)
				eventJournal.logEvent(Level.SEVERE, "", e);
		}
	}
	
	@Override
	public void finalize() {
		dispose();
	}
	
	// Metoda otwiera plik logu (dopisywanie na koncu):
	private void openLogFile() {
		if(debugFile == null)
			return;
		
		if(debugRaf != null)
			return;
		
		try {
			// Mode "rws" writes content and metadata synchronously on each write; seeking to the
			// length makes new entries append rather than overwrite.
			debugRaf = new RandomAccessFile(debugFile, "rws");
			debugRaf.seek(debugRaf.length());
		} catch (Exception e) {
			if(eventJournal != null)
				eventJournal.logEvent(Level.SEVERE, "", e);
		}
	}
}
