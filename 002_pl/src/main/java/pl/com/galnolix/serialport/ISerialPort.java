package pl.com.galnolix.serialport;

public interface ISerialPort {
	public enum ESpeed {
		BR___110(110),	// 110
		BR___300(300),	// 300
		BR___600(600),	// 600
		BR__1200(1200),	// 1200
		BR__2400(2400),	// 2400
		BR__4800(4800),	// 4800
		BR__9600(9600),	// 9600 
		BR_14400(14400),// 14400
		BR_19200(19200),// 19200
		BR_38400(38400),// 38400
		BR_56000(56000),// 56000
		BR_57600(57600),// 57600
		BR115200(115200),// 115200
		BR128000(128000),// 128000
		BR256000(256000);// 256000

		private final int value;

		private ESpeed(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	public enum EDataBits {
		DATABITS_5,
		DATABITS_6,
		DATABITS_7,
		DATABITS_8
	}
	
	public enum EStopBits {
		STOPBITS_1,
		STOPBITS_1_5,
		STOPBITS_2
	}
	
	public enum EParity {
		PARITY_EVEN,
		PARITY_MARK,
		PARITY_NONE,
		PARITY_ODD,
		PARITY_SPACE;
	}
	/**
	 * Otwiera podany port szeregowy
	 * 
	 * Przy komunikacji TCP/IP można w tym miejscu podać adres i nr portu 
	 * w formacie: adres;port. Np. 192.168.1.231;4001
	 *  
	 * @param portName nazwa portu (linux - jako "/dev/ttyOSTxxxx", windows - jako "COM1", "COM2" itd)
	 * @param speed szybkość
	 * @param dataBits liczba bitów danych
	 * @param stopBits liczba bitów stopu
	 * @param parity parzystość
	 * @throws ESerialPortException 
	 */
	public void open(String portName, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) 
			throws ESerialPortException;
	
	public void open(String address) throws ESerialPortException;
	
	/**
	 * Zamyka port szeregowy
	 */
	public void close();
		
	/**
	 * Wysyła bajt na port szeregowy
	 * 
	 * @param b
	 * @param sync - jeśli prawda to nie wraca dopóki nie znajdzie się w buforze UART
	 * @throws ESerialPortException 
	 */
	public void put(byte b, boolean sync) throws ESerialPortException;
	
	/**
	 * Odbiera bajt z portu szeregowego
	 * 
	 * @return odebrany bajt
	 * @throws ESerialPortException 
	 */
	public byte get() throws ESerialPortException;
	
	/**
	 * Podaje liczbę odebranych bajtów
	 * 
	 * @return liczba odebranych bajtów
	 * @throws ESerialPortException 
	 */
	public int bytesReceived() throws ESerialPortException;
	
	/**
	 * Wysyła podaną tablicę na port szeregowy
	 * 
	 * @param b podana tablica
	 * @param sync - jeśli prawda to nie wraca dopóki tablica nie znajdzie się w buforze UART
	 * @throws ESerialPortException 
	 */
	public void write(byte[] b, boolean sync) throws ESerialPortException;
	
	/**
	 * Wysyła podaną stringa na port szeregowy
	 * 
	 * @param s
	 * @param sync - jeśli prawda to nie wraca dopóki string nie znajdzie się w buforze UART
	 * @throws ESerialPortException 
	 */
	public void write(String s, boolean sync) throws ESerialPortException;
	
	/**
	 * Odbiera tablicę bajtów z portu szeregowego
	 * 
	 * @param expectedBytes liczba oczekiwanych bajtów
	 * @return dana tablica
	 * @throws ESerialPortException 
	 */
	public byte[] readBytes(int expectedBytes) throws ESerialPortException;
	
	/**
	 * Odbiera stringa z portu szeregowego
	 * 
	 * @param expectedBytes liczba oczekiwanych bajtów
	 * @return dany string
	 * @throws ESerialPortException 
	 */
	public String readString(int expectedBytes) throws ESerialPortException;
	
	/**
	 * Czy port jest otwarty
	 * 
	 * @return true - jeśli port jest otwarty
	 */
	public boolean isActive();
	
	/**
	 * Ustawia czas timeout dla operacji pobierania danych z portu
	 * 
	 * @param milisec <code>milisec</code> czas timeout w mS
	 */
	void setTimeout(int milisec);
	
	/**
	 * Zwraca czas timeout dla operacji pobierania danych z portu
	 * 
	 * @return <code>milisec</code> czas timeout w mS
	 */
	int getTimeout();
	
	/**
	 * Ustawia linię RTS na podaną wartość
	 * 
	 * @param p
	 * @throws ESerialPortException 
	 * @throws UnsupportedOperationException
	 */
	public void setRTS(boolean p) throws ESerialPortException;
	
	/**
	 * Ustawia linię DTR na podaną wartość
	 * 
	 * @param p
	 * @throws ESerialPortException 
	 * @throws UnsupportedOperationException
	 */
	public void setDTR(boolean p) throws ESerialPortException;
	
	
	/**
	 * Czy linia CTS jest ustawiona wysoko
	 * 
	 * @return true - linia CTS jest ustawiona wysoko
	 * @throws ESerialPortException 
	 * @throws UnsupportedOperationException
	 */
	public boolean isCTSHigh() throws ESerialPortException;
	
	/**
	 * Czy linia DSR jest ustawiona wysoko
	 * 
	 * @return true - linia DSR jest ustawiona wysoko
	 * @throws ESerialPortException 
	 * @throws UnsupportedOperationException
	 */
	public boolean isDSRHigh() throws ESerialPortException;
	
	/**
	 * Czy linia DCD jest ustawiona wysoko
	 * 
	 * @return true - linia DCD jest ustawiona wysoko
	 * @throws ESerialPortException 
	 * @throws UnsupportedOperationException
	 */
	public boolean isDCDHigh() throws ESerialPortException;
}
