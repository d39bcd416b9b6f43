/*
 * Wraps exactly one ITangoEngine, chosen by the constructor used: a serial port gives a
 * TTangoSerialPortEngine, and FTP-manager options with a name give a TTangoFTPManagerEngine. Both
 * get the caller's ITangoListener and two event journals. enableCommunication and
 * disableCommunication forward to that engine, and getType reports which constructor ran.
 */
package pl.com.galnolix.tango;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.ftpmanager.TTangoFTPManagerEngine;
import pl.com.galnolix.tango.engine.ftpmanager.TTangoFTPManagerOptions;
import pl.com.galnolix.tango.engine.serialport.TTangoSerialPortEngine;

public class TTangoEngine {
	/**
	 * Set only in the constructors, alongside engine, and never changed afterwards, so getType
	 * always matches the class of the wrapped engine.
	 */
	private ITangoEngine.TANGO_TYPE type;
	private ITangoEngine engine;
	
	public TTangoEngine(ITangoListener listener, IEventJournal eventJournal, IEventJournal engineLabel, ISerialPort serialPort) {
		type = ITangoEngine.TANGO_TYPE.SERIAL_PORT;
		
		engine = new TTangoSerialPortEngine(listener, eventJournal, engineLabel, serialPort);
	}
	
	public TTangoEngine(ITangoListener listener, IEventJournal mainJournalAdapter, IEventJournal engineJournalAdapter, TTangoFTPManagerOptions options, String uniqueName) {			
		type = ITangoEngine.TANGO_TYPE.FTP_MANAGER;
		engine = new TTangoFTPManagerEngine(listener, mainJournalAdapter, engineJournalAdapter, options, uniqueName);
		
	}

	public void enableCommunication() {
		engine.enableCommunication();
	}
	
	public void disableCommunication() {
		engine.disableCommunication();
	}
	
	public ITangoEngine.TANGO_TYPE getType() {
		return type;
	}
		
}
