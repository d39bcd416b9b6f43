/*
 * Adapts an ISerialPort to IConnectPort by forwarding each call to the port given in the
 * constructor. Calls that can fail wrap ESerialPortException in EConnectPortException, keeping it
 * as the cause. close, isActive and the timeout accessors forward without wrapping.
 */
package pl.com.galnolix.connectport;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

class TPortSerial implements IConnectPort {

	/**
	 * Implementuje nad klase SerialPort pl.com.galnolix.serialport.SerialPort
	 * proste stworzenie interface IConnectPort reprezentującego połączenie z
	 * portem szeregowmy.
	 */
	private ISerialPort serialPort = null;

	@Override
	public int bytesReceived() throws EConnectPortException {
		try {
			return serialPort.bytesReceived();
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public void close() {
		serialPort.close();
	}

	@Override
	public byte get() throws EConnectPortException {
		try {
			return serialPort.get();
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public int getTimeout() {
		return serialPort.getTimeout();
	}

	@Override
	public boolean isActive() {
		return serialPort.isActive();
	}

	/**
	 * The argument string is passed unchanged, so its format is whatever the serial port expects.
	 */
	@Override
	public void open(String arg0) throws EConnectPortException {
		try {
			serialPort.open(arg0);
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public void put(byte what, boolean purgeFirst) throws EConnectPortException {
		try {
			serialPort.put(what, purgeFirst);
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public byte[] readBytes(int lenght) throws EConnectPortException {
		try {
			return serialPort.readBytes(lenght);
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public void setTimeout(int timeoutMiliseconds) {
		serialPort.setTimeout(timeoutMiliseconds);

	}

	@Override
	public void write(byte[] str, boolean purgeFirst)
			throws EConnectPortException {
		try {
			serialPort.write(str, purgeFirst);
		} catch (ESerialPortException e) {
			throw new EConnectPortException(e);
		}
	}

	TPortSerial(ISerialPort serialPort) {
		this.serialPort = serialPort;
	}
}
