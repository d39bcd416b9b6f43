package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;

import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa służy do logowania informacji w graficzny sposób.
 * Zdarzenia mogą odbywać się w sąsiednich wątkach i nie ooznacza to, że ich kolejność rejestracji w klasie będzie zgodna
 * z kolejnością w jaką się odbyły.
 * 
 */
public class TVisualTreeLogger {

	//	maksymalna liczba pamiętanych zdarzeń
	private final static int MAX_NR_OF_ELEMENTS = 2000;
	
	protected enum EventType {
		START,
		MESSAGE,
		BREAK,
		STOP;
	}
	
	protected enum MainEventState {
		DURING,
		BREAK,
		FINISH;
	}
	
	//	obiekt graficzny wyświetlajacy informacje
	private JVETreeLogger logger = null;
	//	tytuł
	private String title = "";
	//	domyślne tło
	private Color backgroundColor = null;
	private Color successColor = null;
	private Color errorColor = null;
	//	pokazuj szczegóły błędów
	private boolean showErrorDetails = true;
	//	pokazuj szczegóły innych zdarzeń
	private boolean showOtherDetails = true;
	//	liczba dni, z których mają być pokazane wyniki
	private int timePeriod = 10;
	//	ikony dodawane do wyświetlanych danych
	private ImageIcon plusIcon = null;
	private ImageIcon minusIcon = null;
	//	numer ostatniej operacji
	private int lastOperationID = 0;
	//	numer pierwszej operacji rozpoczętej w tej sesji
	private int firstSessionOperationID = 0;
	//	katalog plików z logami
	private File logDirectory = null;
	//	lista zarejestrowanych, jeszcze nieprzetworzonych zdarzeń
	private List<NotifiedEvent> notifiedEventsList = null;
	//	lista zdarzeń, opakowane w klasę pomocniczą, aby wyświetlać je w spcefijny sposób
	private List<SingleEventWrapper> eventWrappersList = null;
	//	wątek rozgryzający zarejestrowane zdarzenia
	private Thread notifiedEventsConverter = null;
	
	public boolean isShowErrorDetails() {
		return showErrorDetails;
	}
	
	public void setShowErrorDetails(boolean showErrorDetails) {
		this.showErrorDetails = showErrorDetails;
		refreshVisual(false);
	}
	
	public boolean isShowOtherDetails() {
		return showOtherDetails;
	}
	
	public void setShowOtherDetails(boolean showOtherDetails) {
		this.showOtherDetails = showOtherDetails;
		refreshVisual(false);
	}
	
	public int getTimePeriod() {
		return timePeriod;
	}
	
	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
		refreshVisual(true);
	}
	
	/**
	 * Metoda uruchamiająca wątek odświeżający wygląd
	 * 
	 * @param readEventsFromFile
	 */
	private void refreshVisual(boolean readEventsFromFile) {
		JRefreshVisual refreshObject = new JRefreshVisual(readEventsFromFile);
		new Thread(refreshObject).start();
	}
	
	/**
	 * Metoda wczytująca dane po zmianie okresu czasowego
	 * 
	 * @param readEventsFromFile
	 */
	private void reLoadAfterTimePeriodSet(boolean readEventsFromFile) {
		if (readEventsFromFile)
		readEventsFromLogFile();
		
		if ( (notifiedEventsConverter == null) || (notifiedEventsConverter.isAlive() == false))
			convertNotifiedEventsList(true);
	}
	
	public TVisualTreeLogger(ImageIcon plusIcon, ImageIcon minusIcon) {
		this(plusIcon, minusIcon, null, "Status operacji", new Color(0xFF, 0xFF, 0xFF), new Color(200, 255, 200), new Color(255, 200, 200));
	}
	
	public TVisualTreeLogger(ImageIcon plusIcon, ImageIcon minusIcon, File logDirectory) {
		this(plusIcon, minusIcon, logDirectory, "Status operacji", new Color(0xFF, 0xFF, 0xFF), new Color(200, 255, 200), new Color(255, 200, 200));
	}

	public TVisualTreeLogger(ImageIcon plusIcon, ImageIcon minusIcon, File logDirectory, String title) {
		this(plusIcon, minusIcon, logDirectory, title, new Color(0xFF, 0xFF, 0xFF), new Color(200, 255, 200), new Color(255, 200, 200));
	}
	
	/**
	 * Directories that are missing, not directories, or not readable and writable are dropped, so
	 * the logger then keeps events in memory only and writes no files.
	 */
	public TVisualTreeLogger(
			ImageIcon plusIcon, 
			ImageIcon minusIcon,
			File logDirectory, 
			String title,
			Color backgroundColor,
			Color successColor,
			Color errorColor) {
		
		this.plusIcon = plusIcon;
		this.minusIcon = minusIcon;
		this.logDirectory = logDirectory;
		this.title = title;
		this.backgroundColor = backgroundColor;
		this.successColor = successColor;
		this.errorColor = errorColor;
		
		// Both lists are synchronized because producer calls, the converter thread and refresh
		// threads all touch them; compound steps still lock on notifiedEventsList.
		notifiedEventsList = Collections.synchronizedList(new ArrayList<NotifiedEvent>());
		eventWrappersList = Collections.synchronizedList(new ArrayList<SingleEventWrapper>());
		
		if (this.logDirectory != null) {
			if (!this.logDirectory.exists() 	|| 
				!this.logDirectory.isDirectory() 	|| 
				!this.logDirectory.canRead() 	|| 
				!this.logDirectory.canWrite()) 	{
				this.logDirectory = null;
			}
		}
		
		// History is loaded on a separate thread, so events logged right after construction may be
		// queued before the loaded ones are converted.
		if (this.logDirectory != null) {
			reLoadAfterTimePeriodSet(true);
		}
	}
	
	/**
	 * Metoda zwraca obiekt wizualny realizujący interfejs
	 * 
	 * @return
	 */
	public IVisualEditor getVE() {		
		// The view is created lazily and only once; the converter skips logger.refreshLog until
		// the view exists, so the view is refreshed right after it is created.
		if (logger == null) {
			logger = new JVETreeLogger(
					title, 
					plusIcon, 
					minusIcon, 
					backgroundColor,
					errorColor,
					successColor,
					this
				);
			refreshVisual(false);
		}
		
		return logger;
	}
	
	/**
	 * Metoda rejestrująca rozpoczęcie nowej operacji
	 * 
	 * @param message
	 */
	public int startOperation(String message) {
		// The id is read inside the lock so concurrent callers never get the same number; ids
		// continue from the highest START id read from the log files.
		int idNr = 1;
		synchronized (notifiedEventsList) {
			++lastOperationID;
			idNr = lastOperationID;
			if (firstSessionOperationID == 0)
				firstSessionOperationID = idNr;
		
			// Each event is written to the file and queued under one lock, so file order matches
			// queue order.
			NotifiedEvent event = new NotifiedEvent(TDateTimeFactory.createDateTime(), EventType.START, lastOperationID, message, true);
			writeEventToLogFile(event);
			notifiedEventsList.add(event);
			
			// A converter thread is started only when none is running; a running one drains the
			// queue, including this event.
			if ((notifiedEventsConverter == null) || (notifiedEventsConverter.isAlive() == false)) {
				convertNotifiedEventsList(false);
			}
		}
		
		return idNr;
	}
	
	/**
	 * Metoda rejestrująca zdarzenia dla poszczególnych operacji
	 */
	public void logMessage(int id, String message, boolean correct)  {
		synchronized (notifiedEventsList) {
			NotifiedEvent event = new NotifiedEvent(TDateTimeFactory.createDateTime(), EventType.MESSAGE, id, message, correct);
			writeEventToLogFile(event);
			notifiedEventsList.add(event);
			
			if ((notifiedEventsConverter == null) || (notifiedEventsConverter.isAlive() == false))
				convertNotifiedEventsList(false);
		}
	}
	
	/**
	 * Metoda rejestrująca przerwanie operacji
	 * 
	 * @param operationId
	 */
	public void breakOperation(int operationId) {
		synchronized (notifiedEventsList) {
			NotifiedEvent event = new NotifiedEvent(TDateTimeFactory.createDateTime(), EventType.BREAK, operationId, "", true);
			writeEventToLogFile(event);
			notifiedEventsList.add(event);
			
			if ((notifiedEventsConverter == null) || (notifiedEventsConverter.isAlive() == false))
				convertNotifiedEventsList(false);
		}
	}
	
	/**
	 * Metoda rejestrująca zamknięcie operacji
	 * 
	 * @param operationId
	 */
	public void closeOperation(int operationId) {
		synchronized (notifiedEventsList) {
			NotifiedEvent event = new NotifiedEvent(TDateTimeFactory.createDateTime(), EventType.STOP, operationId, "", true);
			writeEventToLogFile(event);
			notifiedEventsList.add(event);
			
			if ((notifiedEventsConverter == null) || (notifiedEventsConverter.isAlive() == false))
				convertNotifiedEventsList(false);
		}
	}
	
	/**
	 * Metoda inicjująca wątek rozbijający zdarzenia na podrzędne
	 * 
	 * @param breakUnfinishedOperations
	 */
	private void convertNotifiedEventsList(boolean breakUnfinishedOperations) {
		// The field is replaced without a lock; callers check isAlive first so normally only one
		// converter drains the queue at a time.
		notifiedEventsConverter = new Thread(new NotifiedEventsConverter(breakUnfinishedOperations));
		notifiedEventsConverter.start();
	}
	
	/**
	 * Metoda rejestrująca nowe zdarzenie główne
	 * 
	 * @param event
	 */
	private void startNewOperation(NotifiedEvent event) {
		SingleEventWrapper wrapper = new SingleEventWrapper();
		wrapper.setCorrect(true);
		wrapper.setDate(event.getEventTime());
		wrapper.setMainEvent(true);
		wrapper.setOperationID(event.getId());
		wrapper.setMainEventState(MainEventState.DURING);
		wrapper.setMessage("");
		wrapper.setOperationTitle(event.getMessage());
		
		eventWrappersList.add(wrapper);
	}
	
	/**
	 * Metoda rejestrująca informacje podrzędne zdarzenia głównego
	 * 
	 * @param event
	 */
	private void addMessageToOperation(NotifiedEvent event) {
		// Messages for an unknown operation, or for one already broken or finished, are dropped
		// because the lookup returns null.
		SingleEventWrapper mainEventWrapper = getMainEventWrapper(event.getId());
		
		if (mainEventWrapper != null) {
			SingleEventWrapper wrapper = new SingleEventWrapper();
			wrapper.setCorrect(event.isCorrect());
			wrapper.setDate(event.getEventTime());
			wrapper.setMainEvent(false);
			wrapper.setOperationID(mainEventWrapper.getOperationID());
			wrapper.setMainEventState(MainEventState.DURING);
			wrapper.setMessage(event.getMessage());
			wrapper.setOperationTitle("");
			
			eventWrappersList.add(wrapper);
			
			// The cap is checked only when a message is added, and it removes the oldest entry,
			// which may be a main event; its later messages are then dropped.
			if ((eventWrappersList.size() > MAX_NR_OF_ELEMENTS)) {
				eventWrappersList.remove(0);
			}
			
			// One failed message marks the whole operation as failed, and nothing sets it back to
			// correct.
			if (!event.isCorrect())  {
				mainEventWrapper.setCorrect(false);
			}
		}
	}
	
	/**
	 * Metoda rejestrująca przerwanie operacji
	 * 
	 * @param event
	 */
	private void breakOperation(NotifiedEvent event) {
		SingleEventWrapper mainEventWrapper = getMainEventWrapper(event.getId());
		
		if (mainEventWrapper != null) {
			mainEventWrapper.setMainEventState(MainEventState.BREAK);
		}
	}
	
	private void closeOperation(NotifiedEvent event)  {
		SingleEventWrapper mainEventWrapper = getMainEventWrapper(event.getId());
		
		if (mainEventWrapper != null) {
			mainEventWrapper.setMainEventState(MainEventState.FINISH);
		}
	}
	
	/**
	 * Metoda zapisująca zdarzenie w pliku dziennika (log-file)
	 * 
	 * @param event
	 */
	private void writeEventToLogFile(NotifiedEvent event) {
		if (logDirectory != null) {
			// One file per month, e.g. "visualLogFile_2024_03.vlf" for an event in March 2024.
			String filename = "visualLogFile" + event.getEventTime().toStringFormatted("_yyyy_MM") + ".vlf";
			File file = new File(logDirectory, filename);
			
			// Record format: "yyyy.MM.dd_HH:mm;TYPE;id;message;1|0". The reader expects exactly
			// five fields, so a message containing ';' makes its line unreadable later.
			String recordStr = "" + event.getEventTime().toStringFormatted("yyyy.MM.dd_HH:mm");
			
			recordStr += ";";
			
			if (event.getEventType() == EventType.START) 
				recordStr += "START";
			if (event.getEventType() == EventType.MESSAGE)
				recordStr += "MESSAGE";
			if (event.getEventType() == EventType.BREAK)
				recordStr += "BREAK";
			if (event.getEventType() == EventType.STOP)
				recordStr += "STOP";
			
			recordStr += ";";
			recordStr += event.getId();
			recordStr += ";";
			recordStr += event.getMessage();
			recordStr += ";";
			if (event.isCorrect()) 
				recordStr += "1";
			else 
				recordStr += "0";
			
			PrintWriter writer = null;
			
			try {
				// The file is opened in append mode and closed after every record; if opening
				// fails the event is still shown, only the file line is lost.
				writer = new PrintWriter(new FileWriter(file, true));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			if (writer != null) {
				try {
					writer.println(recordStr);
				}
				finally {
					writer.close();
				}
			}
		}
	}
	
	/**
	 * Metoda wczytująca podany czas z plików dziennika (log-file)
	 */
	private void readEventsFromLogFile()  {
		// The queue is cleared and the wrapper list replaced, so converted wrappers and queued events
		// are discarded before the reload.
		synchronized (notifiedEventsList) {
			notifiedEventsList.clear();
			eventWrappersList = Collections.synchronizedList(new ArrayList<SingleEventWrapper>());
			
			IDateTime conductorDate = TDateTimeFactory.createDateTime();
			IDateTime startDate = TDateTimeFactory.createDateTime(); 
			// startDate is timePeriod days back; the loop walks it forward a day at a time until
			// it reaches the current month.
			startDate.addDays(-timePeriod);
			boolean readFile = true;
			
			while (true)  {
				if (readFile) {
					String filename = "visualLogFile" + startDate.toStringFormatted("_yyyy_MM") + ".vlf";
					File file = new File(logDirectory, filename);
			
					if ((file.exists() && file.isFile() && file.canRead())) {
						FileInputStream filein = null;
						try {
							filein = new FileInputStream(file);
							DataInputStream datain = new DataInputStream(filein);
							BufferedReader br = new BufferedReader(new InputStreamReader(datain));
							
							String line;
							try {
								while ((line = br.readLine()) != null) {
									String[] split = TTools.strSplit(line, ";");
									// Lines with a field count other than five are skipped
									// silently.
									if (split.length != 5)
										continue;
									
									try {
										if (split[1].equals("START")) {
											notifiedEventsList.add(new NotifiedEvent(TDateTimeFactory.createDateTime("yyyy.MM.dd_HH:mm", split[0]), EventType.START, Integer.parseInt(split[2]), split[3], true));
											// lastOperationID is raised to the highest START id
											// found, so new operations do not reuse ids stored in
											// the files.
											if (Integer.parseInt(split[2]) > lastOperationID)
												lastOperationID = Integer.parseInt(split[2]);
										}
										if (split[1].equals("MESSAGE")) {
											boolean correct = true;
											if (split[4].equals("0"))
												correct = false;
											notifiedEventsList.add(new NotifiedEvent(TDateTimeFactory.createDateTime("yyyy.MM.dd_HH:mm", split[0]), EventType.MESSAGE, Integer.parseInt(split[2]), split[3], correct));
										}
										if (split[1].equals("BREAK"))
											notifiedEventsList.add(new NotifiedEvent(TDateTimeFactory.createDateTime("yyyy.MM.dd_HH:mm", split[0]), EventType.BREAK, Integer.parseInt(split[2]), "", true));
										if (split[1].equals("STOP"))
											notifiedEventsList.add(new NotifiedEvent(TDateTimeFactory.createDateTime("yyyy.MM.dd_HH:mm", split[0]), EventType.STOP, Integer.parseInt(split[2]), "", true));
									}
									catch (EInvalidDateTimeException e) {
										e.printStackTrace();
									}
								}
							}
							catch (IOException e) {
								e.printStackTrace();
							}
							finally {
								try {
									br.close();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					readFile = false;
				}
				
				// The year and month are compared, not the day, so the loop ends once startDate
				// enters the current month.
				if ((startDate.getYear() == conductorDate.getYear()) && (startDate.getMonth() == conductorDate.getMonth()))
					return;
				
				startDate.addDays(1);
				if (startDate.getDay() == 1)
					readFile = true;
			}
		}
	}
	
	/**
	 * Metoda zwracająca trwające zdarzenie główne o podanym numerze operacji
	 * 
	 * @param operationId
	 * @return wrapper zdarzenia głównego lub null, gdy nie istnieje lub nie jest już w trakcie
	 */
	private SingleEventWrapper getMainEventWrapper(int operationId) {
		// Only the first main event with the id counts; if it is not DURING the result is null
		// even when a later entry reuses the id.
		for (SingleEventWrapper wrapper : eventWrappersList) {
			if (wrapper.isMainEvent() && wrapper.getOperationID() == operationId) {
				if (wrapper.getMainEventState() != MainEventState.DURING)
					return null;
				return wrapper;
			}
		}
		
		return null;
	}
	
	/**
	 * Klasa wrappera dla pojedynczych zdarzeń
	 * 
	 */
	protected static class SingleEventWrapper {
		//	informacja czy jest to zdarzenie główne czy podrzędne
		private boolean isMainEvent;
		//	tytuł operacji
		private String operationTitle;
		//	stan zdarzenia głównego
		private MainEventState mainEventState;
		//	czy rozinąć listę zdarzeń
		private boolean showDetailLogs = false;
		//	numer operacji do której należy zdarzenie
		private int operationID;
		//	data zdarzenia
		private IDateTime date;
		//	czy operacja przebiegła bez błędów
		private boolean correct;
		//	informacje o zdarzeniu
		private String message;
		
		
		public boolean isMainEvent() {
			return isMainEvent;
		}
		
		public void setMainEvent(boolean isMainEvent) {
			this.isMainEvent = isMainEvent;
		}
		
		public String getOperationTitle() {
			return operationTitle;
		}
		
		public void setOperationTitle(String operationTitle) {
			this.operationTitle = operationTitle;
		}
		
		public MainEventState getMainEventState() {
			return mainEventState;
		}
		
		public void setMainEventState(MainEventState mainEventState) {
			this.mainEventState = mainEventState;
		}
		
		public boolean isShowDetailLogs() {
			return showDetailLogs;
		}
		
		public void setShowDetailLogs(boolean showDetailLogs) {
			this.showDetailLogs = showDetailLogs;
		}
		
		public int getOperationID() {
			return operationID;
		}
		
		public void setOperationID(int operationID) {
			this.operationID = operationID;
		}

		public IDateTime getDate() {
			return date;
		}

		public void setDate(IDateTime date) {
			this.date = date;
		}

		public boolean isCorrect() {
			return correct;
		}

		public void setCorrect(boolean correct) {
			this.correct = correct;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
	
	/**
	 * Klasa komparatora dla obiektów SingleEventWrapper
	 * Używana jest do sortowania zarejestrowanych zdarzeń
	 * 
	 */
	protected static class EventsComparator implements Comparator<SingleEventWrapper> {

		/**
		 * Sort order: higher operation ids (newer) first; within one operation the main event
		 * comes first, then messages from newest to oldest.
		 */
		public int compare(SingleEventWrapper o1, SingleEventWrapper o2) {
			if (o1.getOperationID() > o2.getOperationID())
				return -1;
			if (o1.getOperationID() < o2.getOperationID())
				return 1;
			// A main event sorts before the messages of its operation; two entries of the same
			// kind are ordered by date.
			if (o1.isMainEvent != o2.isMainEvent)
				return o1.isMainEvent ? -1 : 1;
			
			return -1 * o1.getDate().compareTo(o2.getDate());
		}
	}
	
	/**
	 * Prywatna klasa listy przetrzymująca pojedyncze pobrane zdarzenia
	 * Te zostaną następnie podzielone na poszczególne komórki (SingleEventWrapper)
	 * 
	 *
	 */
	private static class NotifiedEvent {
		private EventType eventType;
		private int id;
		private String message;
		private boolean correct;
		private IDateTime eventTime;
		
		public NotifiedEvent(IDateTime time, EventType type, int id, String message, boolean correct) {
			this.eventTime = time;
			this.eventType = type;
			this.id = id;
			this.message = message;
			this.correct = correct;
		}

		public EventType getEventType() {
			return eventType;
		}

		public void setEventType(EventType eventType) {
			this.eventType = eventType;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isCorrect() {
			return correct;
		}

		public void setCorrect(boolean correct) {
			this.correct = correct;
		}

		public IDateTime getEventTime() {
			return eventTime;
		}

		public void setEventTime(IDateTime eventTime) {
			this.eventTime = eventTime;
		}
	}
	
	/**
	 * Prywatna klasa obsługująca wątek odpowiadający za konwersję zarejestrowanych zdarzeń
	 * (NotifiedEvents) do obiektów zdarzeń przetrzymywanych w liście zdarzień (eventWrappersList)
	 * 
	 */
	private class NotifiedEventsConverter implements Runnable {
		//	określa czy po skonwertowaniu wszystkich zdarzeń z listy notifiedEventsList mają zostać zakończone wszystkie operacje
		private boolean breakUnfinishedOperations = false;
		
		public NotifiedEventsConverter(boolean breakUnfinishedOperations) {
			this.breakUnfinishedOperations = breakUnfinishedOperations;
		}
		
		/**
		 * Events are taken one at a time under the lock but handled outside it, so producers are
		 * never blocked by wrapper processing.
		 */
		public void run() {
			boolean keepRunning = true;
			while (keepRunning) {
				NotifiedEvent notifiedEvent = null;
				synchronized (notifiedEventsList) {
					if (notifiedEventsList.size() > 0) {
						notifiedEvent = notifiedEventsList.remove(0);
					}
				}
				
				if (notifiedEvent != null) {
					if (notifiedEvent.getEventType() == EventType.START) {
						startNewOperation(notifiedEvent);
					}
					
					if (notifiedEvent.getEventType() == EventType.MESSAGE) {
						addMessageToOperation(notifiedEvent);
					}
					
					if (notifiedEvent.getEventType() == EventType.BREAK) {
						breakOperation(notifiedEvent);
					}
					
					if (notifiedEvent.getEventType() == EventType.STOP) {
						closeOperation(notifiedEvent);
					}
				}
				else {
					// With breakUnfinishedOperations set (after a reload), operations of earlier
					// sessions still DURING are marked BREAK, because they were left unfinished.
					if (breakUnfinishedOperations) {
						for (SingleEventWrapper event : eventWrappersList) {
							if (event.isMainEvent() && event.getMainEventState() == MainEventState.DURING
									&& (firstSessionOperationID == 0 || event.getOperationID() < firstSessionOperationID))
								event.setMainEventState(MainEventState.BREAK);
						}
					}
					
					// The empty check is repeated under the lock; if an event arrived meanwhile,
					// the loop continues instead of ending while producers skip starting a new
					// thread.
					synchronized (notifiedEventsList) {
						if (notifiedEventsList.size() == 0) {
							if (logger != null)
								logger.refreshLog(eventWrappersList);
							keepRunning = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Prywatna klasa wątku służącego do odświeżania widoku.
	 * 
	 */
	private final class JRefreshVisual implements Runnable {
		//	czy wczytać logi z pliku
		boolean readEventsFromFile = true;
		
		public JRefreshVisual(boolean readEventsFromFile) {
			this.readEventsFromFile = readEventsFromFile;
		}
		
		public void run() {
			reLoadAfterTimePeriodSet(readEventsFromFile);
		}
	}
}
