/*
 * Decides whether trading is currently not allowed, using the NCR_NONTRADE.dat file in a given
 * folder. Lines starting with "[DATE]=" list day.month.year dates and lines starting with
 * "[HOUR]=" list hours, with values separated by ";". isNontradeDay rereads the file on each call
 * and returns true when the constructor flag forces the mode, when today matches a listed date, or
 * when the current hour matches a listed hour.
 */
package pl.com.galnolix.posncr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPosNCRNonTrade {
	private final String FILE_NONTRADE="NCR_NONTRADE.dat";
	/**
	 * Line prefixes; the value part is everything after the first "=".
	 */
	private final String FILE_NONTRADE_DAY="[DATE]=";
	private final String FILE_NONTRADE_HOUR="[HOUR]=";
	IEventJournal log;
	private String path;
	private boolean nontradeMode;
	private List<String> nontrade_dates;
	private List<String> nontrade_hours;

    public TPosNCRNonTrade(final IEventJournal log, final String dir, final boolean nontradeMode) {
    	nontrade_dates = new ArrayList<>();
    	nontrade_hours = new ArrayList<>();
		this.log = log;
    	// Adds a separator only when dir lacks one, so "data" and "data/" lead to the same file
    	// path on a "/" system.
    	path = dir + (dir.endsWith(File.separator)?"":File.separator);
    	path+= FILE_NONTRADE;
    	this.nontradeMode = nontradeMode;
    }
	
	public void logParameters() {
		// Without a journal nothing is read or logged.
		if(log==null) return;
		loadData();
		for(String date : nontrade_dates) {
			String[] ldate = TTools.strSplit(date, "\\.");
			// A part that is not a number is logged as -1.
			int day  = TTools.strToIntDef(ldate[0], -1);
			int month= TTools.strToIntDef(ldate[1], -1);
			int year = TTools.strToIntDef(ldate[2], -1);
			log.logEvent(Level.FINE, "Niehandlowa data: " + day + "." + month + "." + year);
		}
		for(String hour : nontrade_hours) {
			int lhour = TTools.strToIntDef(hour, -1);
			log.logEvent(Level.FINE, "Niehandlowa godzina: " + lhour);
		}
	}

	public boolean isNontradeDay() {
		// The forcing flag wins without reading the file.
		if(nontradeMode) return true;
		// Reloading on every call means edits to the file take effect without a restart.
		loadData();
		IDateTime dateTime = TDateTimeFactory.createDateTime();
		int hour  = dateTime.getHour ( );
		int day   = dateTime.getDay  ( );
		int month = dateTime.getMonth( );
		int year  = dateTime.getYear ( );
		for(String date : nontrade_dates) {
			try {
				String[] ldate = TTools.strSplit(date, "\\.");
				int lday   = TTools.strToIntDef(ldate[0], -1);
				int lmonth = TTools.strToIntDef(ldate[1], -1);
				int lyear  = TTools.strToIntDef(ldate[2], -1);
				// A date matches only when day, month and year all match; any entry whose parsing
				// throws is skipped by the catch.
				if (day  != lday) continue;
				if (month!= lmonth) continue;
				if (year != lyear) continue;
				return true;
			} catch(Exception e) { }
		}
		// Hours are whole numbers compared with the current hour, so "[HOUR]=13;14" matches
		// whenever the current hour is 13 or 14.
		for(String lhour : nontrade_hours) {
			try {
				int ihour = TTools.strToIntDef(lhour, -1);
				if (hour != ihour) continue;
				return true;
			} catch(Exception e) { }
		}
		return false;
	}
	
	/**
	 * Clears both lists before reading, so removed entries vanish; if the file is missing or
	 * unreadable the lists stay empty and only the forcing flag can give true.
	 */
	private void loadData() {
    	nontrade_dates.clear();
    	nontrade_hours.clear();
	    try (BufferedReader r = new BufferedReader(new FileReader(path))) {
	    	String s = "";
		    while ((s = r.readLine()) != null) {
		    	if (s == null) continue;
		    	if (s.length() == 0) continue;
		    	// Empty lines, lines starting with "#" and lines without "=" are skipped; lines
		    	// with any other prefix are ignored too.
		    	if(s.startsWith("#")) continue;
		    	if(!s.contains("=")) continue;
		    	if(s.startsWith(FILE_NONTRADE_DAY)) {
		    		String key = s.substring(s.indexOf("=") + 1, s.length());
		    		String[] keys = TTools.strSplit(key, ";");
		    		for(String lkey : keys) {
		    			nontrade_dates.add(lkey.trim());
		    		}
		    	} else if(s.startsWith(FILE_NONTRADE_HOUR)) {
		    		String key = s.substring(s.indexOf("=") + 1, s.length());
		    		String[] keys = TTools.strSplit(key, ";");
		    		for(String lkey : keys) {
		    			nontrade_hours.add(lkey.trim());
		    		}
		    	}
		    }
		} catch(Exception e) { }
	}

}
