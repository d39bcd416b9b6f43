package pl.com.galnolix.serialport;

public class SerialPortFactory {
	/**
	 * Tworzy obiekt do komunikacji z wykorzystaniem portu szeregowego
	 * 
	 * @param path ścieżka do biblioteki dynamicznej do komunikacji z portem szeregowym
	 * @return obiekt ISerialPort do obsługi portu szeregowego
	 * @throws ESerialPortException - błąd ładowania biblioteki dynamicznej
	 */
	public static ISerialPort createSerialPortNative(
			String path) throws ESerialPortException {
		return new TSerialPortNative(path);
	}
	
	/**
	 * Tworzy obiekt do komunikacji z wykorzystaniem sieci TCP/IP
	 * 
	 * @return obiekt ISerialPort do obsługi komunikacji z wykorzystaniem sieci TCP/IP
	 */
	public static ISerialPort createSerialPortTCPIP() {
		return new TSerialPortTCPIP();
	}
	
	/**
	 * Tworzy obiekt do komunikacji z wykorzystaniem sieci TCP/IP (w roli serwera)
	 * 
	 * @return obiekt ISerialPort do obsługi komunikacji z wykorzystaniem sieci TCP/IP
	 */
	public static ISerialPort createSerialPortTCPIPServer() {
		return new TSerialPortTCPIPServer();
	}
}
