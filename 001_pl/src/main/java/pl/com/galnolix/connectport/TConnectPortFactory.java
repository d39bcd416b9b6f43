package pl.com.galnolix.connectport;

import java.io.IOException;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

public class TConnectPortFactory {

	/**
	 * Tworzy połączene na porcie szeregowym.
	 * 
	 * @param portName
	 *            Nazwa portu np. 'COM1'
	 * @return Zwraca obiekt połączenia
	 * @throws EConnectPortException w przypadku błędu
	 */
	public static IConnectPort createConnectPortOnSerial(String portName) throws EConnectPortException {
		try {
			ISerialPort serialPort = SerialPortFactory.createSerialPortNative(portName);
			return new TPortSerial(serialPort);
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	/**
	 * Tworzy połączenie na gnieździe sieciowym.
	 * 
	 * @return Zwraca obiekt połączenia
	 * @throws EConnectPortException gdy nie powiedzie się otwarcie
	 */
	public static IConnectPort createConnectPortOnSocket() throws EConnectPortException {
		try {
			return new TPortSocket();
		} catch (IOException e) {
			throw new EConnectPortException(e);
		}
	}

	/**
	 * Returns a stub port that sends nothing and reads only zeros.
	 */
	public static IConnectPort createConnectPortSpoof() {
		return new TPortSpoof();
	}
}
