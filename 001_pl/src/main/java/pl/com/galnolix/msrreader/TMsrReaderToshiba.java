/*
 * Reads magnetic-card tracks from a serial port on a background thread and passes them to
 * registered listeners. connect() starts a TComThread, which opens the port with a configured
 * connect string. The thread then collects each burst of bytes and parses its STX/ETX framed
 * fields into up to four tracks. disconnect() asks the thread to stop and waits for it; the thread
 * itself closes the port. Listener registration and delivery are synchronized on the reader, so
 * these methods cannot change the list while a read is being delivered.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

class TMsrReaderToshiba implements IMsrReader {

	private final IEventJournal eventJournal;
	private final ISIngleSectionConfigParams configParams;
	private final ISerialPort serialPort;
	
	
	private final static String CFG_CONNECTSTRING_NAME="Toshiba_ConnectString";
	private final static String CFG_CONNECTSTRING_DEFAULT="Port:COM5|Speed:BR__9600|Parity:PARITY_ODD|StopBits:STOPBITS_1|DataBits:DATABITS_8";


	/**
	 * Listeners are called on the reader thread, not on the thread that registered them.
	 */
	private ArrayList<IMsrListener> locListeners=new ArrayList<IMsrListener>();

	public TMsrReaderToshiba(ISerialPort serialPort, 
							 ISIngleSectionConfigParams configParams, 
							 IEventJournal eventJournal) {
		this.serialPort=serialPort;
		// Wraps the given journal so that entries are logged under the "MSR" type.
		this.eventJournal=EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);
		this.configParams=configParams;
	}
	
	
	private TComThread locComThread=null;

	@Override
	public void connect() throws EMsrReaderException {
		// The thread starts itself in its constructor, so no separate start call is needed.
		locComThread=new TComThread();
	}

	@Override
	public void disconnect() {
		try {
			if(locComThread!=null) {
				locComThread.tryStop();
				// join waits until run() leaves its loop and closes the port; the stop flag is
				// checked only after each read burst, so this can take up to one read timeout.
				locComThread.join();
				locComThread=null;
			}
		}
		catch(InterruptedException e) {}
	}


	@Override
	public synchronized void registerMsrListener(IMsrListener listener) {
		locListeners.add(listener);
	}


	@Override
	public synchronized void removeMsrListener(IMsrListener listener) {
		locListeners.remove(listener);
	}


	@Override
	public synchronized void removeAllMsrListeners() {
		locListeners.clear();
	}

	private synchronized void callListeners(String track1, String track2, String track3, String track4) {
		for(IMsrListener listener:locListeners) {
			listener.notifyTrackRead(track1, track2, track3, track4);
		}	
	}
	
	private class TComThread extends Thread {
		/**
		 * Written by tryStop from the caller's thread and read by the loop; both go through
		 * synchronized methods, so the change is visible across threads.
		 */
		private boolean stop=false;

		TComThread() {
			setName("TMsrToshiba.TComThread");
			start();
		}

		synchronized public void tryStop() {
			stop=true;
		}

		synchronized private boolean stopping() {
			return stop;
		}


		@Override
		public void run() {
			
			// The setting is read each time the thread starts, falling back to COM5 at 9600 baud
			// with odd parity.
			String connectString=configParams.readParamAsStringWithDefault(
					CFG_CONNECTSTRING_NAME, CFG_CONNECTSTRING_DEFAULT);
			eventJournal.logEvent(Level.FINER, "Otwieranie portu szeregowego czytnika kart wg: "+connectString);

			try {
				serialPort.open(connectString);
			} catch (ESerialPortException e) {
				eventJournal.logEvent(Level.SEVERE,"Błąd otwarcia portu szeregowego czytnika kart magnetycznych: "+e.getMessage());
				// When the port cannot be opened, the thread ends without reading, and listeners
				// are never called.
				return;
			}
			
			serialPort.setTimeout(150);

			StringBuilder trackBuilder=new StringBuilder();
			do {
				try {
					trackBuilder.setLength(0);
					do {
						// A character is kept only when bytesReceived reports data for this read.
						// The loop keeps reading until a read returns nothing, so one swipe
						// arrives as one burst ended by the timeout.
						char c=(char)serialPort.get();
						if(serialPort.bytesReceived()>0) {
							trackBuilder.append(c);
						}
					} while(serialPort.bytesReceived()>0);
					if(trackBuilder.length()>0) {
						processDataIncome(trackBuilder);						
					}
				}
				catch(ESerialPortException e) {
					// A read error is logged and the loop continues until a stop is requested.
					eventJournal.logEvent(Level.SEVERE,"IOException: "+e.getMessage());
				}	
			} while(!stopping());
			
			serialPort.close();
		}

		/**
		 * Accepts only buffers that start with 0x02 and end with 0x03. Each 0x02 clears the field,
		 * and the next character picks the track: '{' track1, '|' track2, '}' track3, '~' track4.
		 * Characters up to 0x03 then form that track. Example: 0x02 '{' 'A' 'B' 0x03 0x02 '|' '1'
		 * '2' 0x03 gives track1 "AB", track2 "12" and the others "". A field with any other marker
		 * is dropped.
		 */
		private void processDataIncome(StringBuilder trackBuilder) {
			if(trackBuilder.charAt(0)!=0x02) {
				return;
			}
			
			if(trackBuilder.charAt(trackBuilder.length()-1)!=0x03) {
				return;
			}
			
			StringBuilder strField=new StringBuilder();
			
			String track1="";
			String track2="";
			String track3="";
			String track4="";
			
			char fieldType=0;
			
			for(int i=0; i<trackBuilder.length(); i++) {
				if(trackBuilder.charAt(i)==0x02) {
					strField.setLength(0);
				}
				else if( strField.length()==0 && fieldType==0) {
					fieldType=trackBuilder.charAt(i);					
				}
				else if( trackBuilder.charAt(i)==0x03) {
					switch(fieldType) {
					case '{':
						track1=strField.toString();
						break;
					case '|':
						track2=strField.toString();
						break;
					case '}':
						track3=strField.toString();
						break;
					case '~':
						track4=strField.toString();
						break;
					}
					strField.setLength(0);
					fieldType=0;
				}
				else {
					strField.append(trackBuilder.charAt(i));
				}
			}

			// A track equal to "E" is treated as empty.
			if(track1.equals("E")) track1="";
			if(track2.equals("E")) track2="";
			if(track3.equals("E")) track3="";
			if(track4.equals("E")) track4="";

			// Nothing is delivered when all four tracks are empty.
			if(track1.length()+track2.length()+track3.length()+track4.length()==0) {
				return;
			}
			
			callListeners(track1, track2, track3, track4);
		}
	}

}
