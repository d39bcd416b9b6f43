package pl.com.galnolix.serialport;

/**
 * Interfejs definiuje operacje na porcie szeregowym.
 * 
 */
public interface ISerialPort {

	/**
	 * Określa liczbę bitów danych
	 *
	 */
	public enum EDataBits {DATABITS_5,DATABITS_6,DATABITS_7,DATABITS_8};
	
	/**
	 * Parzystość 
	 *
	 */
	public enum EParity {PARITY_EVEN, PARITY_MARK, PARITY_NONE, PARITY_ODD, PARITY_SPACE};
	
	/**
	 * Liczba bitów stopu  
	 *
	 */
	public enum EStopBits {STOPBITS_1,STOPBITS_1_5,STOPBITS_2};
	
	/**
	 * Prędkość transmisji 
	 *
	 */
	public enum ESpeed{BR___110,BR___300,BR___600,BR__1200,BR__2400,BR__4800,BR__9600,BR_14400,
		/**
		 * Names encode the baud rate with underscores as padding; TSerialPortNative maps each name
		 * to its numeric rate.
		 */
		BR_19200,BR_38400,BR_56000,BR_57600,BR115200,BR128000,BR256000};

	/**
	 * Metoda otwiera port szeregowy
	 *  
	 * @param portName nazwa portu szeregowego
	 * @param speed prędkość transmisji
	 * @param dataBits liczba bitów danych
	 * @param stopBits liczba bitów stopu
	 * @param parity parzystość
	 * 
	 * @throws ESerialPortException błąd operacji na porcie szeregowym
	 */
  public void open(String portName, ISerialPort.ESpeed speed, ISerialPort.EDataBits dataBits, ISerialPort.EStopBits stopBits, ISerialPort.EParity parity) throws ESerialPortException;
 
  /**
   *  Metoda otwiera port szeregowy. Stringowy parametr <code>confstring</code> zawiera zestaw parametrów opisujących sposób podłączenia portu szeregowego.
   *  
   *  <PRE>Format parametru:
   *  Port:<nazwa portu>|Speed:<szybkosc>|Parity:<parzystość>|StopBits:<bity stopu>|DataBits:<bity danych></PRE>
   *  
   *  Gdzie:
   *  
   *  <PRE>nazwa portu: [nazwa z systemu] eg. COM1, ttyS0 etc.
   *szybkość: BR___110|BR___300|BR___600|BR__1200|BR__2400|BR__4800|BR__9600|BR_14400|BR_19200|BR_38400|BR_56000|BR_57600|BR115200|BR128000|BR256000 
   *parzystość:PARITY_EVEN|PARITY_MARK|PARITY_NONE|PARITY_ODD|PARITY_SPACE 
   *bity stopu:STOPBITS_1|STOPBITS_1_5|STOPBITS_2 
   *bity danych:DATABITS_5|DATABITS_6|DATABITS_7|DATABITS_8 
   * </PRE>
   * @param confstring parametry portu 
   * @throws ESerialPortException gdy zestaw parametrów jest nieprawidłowy lub otwarcie portu się nie powiodło
   */
  public void open(String confstring) throws ESerialPortException;
  

  /**
   *  Metoda zamyka port szeregowy 
   *  
   */
  public void close();
  
  
  /**
   *  Metoda wysyła pojedynczy znak
   *  
   *  @param c znak do wysłania
   *  @param sync jeśli <B>sync</B> jest <CODE>true</CODE> oznacza że write  poczeka na zakończenie operacji wysyłania
   *  	     aby  przenieść kontrole do następnej funkcji
   *  
   *  @throws ESerialPortException wyjątek pakietu SerialPort
   */
  public void put(byte c,boolean sync) throws ESerialPortException;
  
  
  /**
   * Metoda odczytuje pojedynczy znak z portu
   * 
   * @return znak odczytany z portu
   * @throws ESerialPortException
   */
  public byte get() throws ESerialPortException;
  
  /**
   * Metoda zwraca ilość danych dostępnych w buforze wejściowym
   * 
   * @return ilość danych dostępnych w buforze wejściowym
   * @throws ESerialPortException
   */
  public int bytesReceived() throws ESerialPortException;

  
  /**
   * Metoda wysyła zawartość bufora do portu 
   * 
   * @param in dane do wysyłania
   * @param sync jeśli <B>sync</B> jest <CODE>true</CODE> oznacza że write  poczeka na zakończenie operacji wysyłania
   *  	     aby  przenieść kontrole do następnej funkcji
   * @throws ESerialPortException
   */
  public void write(byte[] in, boolean sync) throws ESerialPortException;
  
  
  /**
   * Metoda wysyła napis do portu.
   * 
   * @param str tekst do wysyłania
   * @param sync jeśli <B>sync</B> jest <CODE>true</CODE> oznacza że write  poczeka na zakończenie operacji wysyłania
   *  	     aby  przenieść kontrole do następnej funkcji
   * @throws ESerialPortException
   */
  public void write(String str, boolean sync) throws ESerialPortException;
  
  /**
   * Metoda odczytuje zadaną liczbę bajtów z portu 
   * 
   * @param count ilość bajtów do czytania z portu
   * @return tablica odczytanych bajtów
   * @throws ESerialPortException 
   */
  public byte[] readBytes(int count) throws ESerialPortException;
  
  /**
   * Metoda odczytuje zadaną liczbę bajtów z portu
   *
   * @param count ilość bajtów do czytania z portu
   * @return odczytane bajty zamienione na napis
   * @throws ESerialPortException 
   */
  public String readString(int count) throws ESerialPortException;
  
  /**
   * Metoda zwraca status portu 
   * 
   * @return <CODE>true</CODE> jeśli port aktywny
   */
  public boolean isActive();
  
  /**
   * Ustawia limit ostatniej operacji czytania lub pisania (mSec)
   * 
   * @param timeout czas w mili sekundach
   */
  public void setTimeout(int timeout);
  
  /**
   * Pobiera ustawiony limit ostatniej operacji czytania lub pisania (mSec)
   * 
   * @return limit ostatniej operacji (mSec)
   */
  public int getTimeout();
  
  /**
   * Ustawia stan wyjścia RTS.
   * Jeśli do wyjścia RTS ma zostać podłączone napięcie +U to parametr <CODE>state</CODE> ustawiamy na true
   * 
   * @param state wybrany stan wyjścia RTS
   * @throws ESerialPortException
   */
  public void setRTS(boolean state) throws ESerialPortException;
  
  /**
   * Ustawia stan wyjścia DTR.
   * Jeśli do wyjścia DTR ma zostać podłączone napięcie +U to parametr <CODE>state</CODE> ustawiamy na true 
   * 
   * @param state wybrany stan wyjścia DTR
   * @throws ESerialPortException
   */
  public void setDTR(boolean state) throws ESerialPortException;
  
  /**
   * Sprawdza stan wejścia CTS. 
   * 
   * @return stan wejścia CTS (true == +U na CTS)
   * @throws ESerialPortException
   */
  public boolean isCTSHigh() throws ESerialPortException;
  
  /**
   * Sprawdza stan wejścia DSR.
   * 
   * @return stan wejścia DSR (true == +U na DSR)
   * @throws ESerialPortException
   */
  public boolean isDSRHigh() throws ESerialPortException;
  
  /**
   * Sprawdza stan wejścia DCD.
   * 
   * @return stan wejścia DCD
   * @throws ESerialPortException
   */
  public boolean isDCDHigh() throws ESerialPortException;
}
