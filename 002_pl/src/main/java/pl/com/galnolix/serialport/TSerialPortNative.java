/*
 * Drives a serial port through a native library loaded in the constructor, whose file name is
 * chosen from the operating system and JVM data model and looked up in the given directory. After
 * loading, each port operation forwards to a static TNativeSerialPort method together with the
 * handle obtained from open, translating the interface enums into the integer codes those methods
 * take. The handle is the only per-port state: until open succeeds, and again after close, the
 * methods pass -1.
 */
package pl.com.galnolix.serialport;

import java.io.File;

import pl.com.galnolix.stela.tools.TTools;

public class TSerialPortNative extends ASerialPort implements ISerialPort {

	/**
	 * Native port handle stored by open; -1 before open and after close, and passed unchanged to
	 * every native call made in that state.
	 */
	int handle = -1;
	
	TSerialPortNative(String path) throws ESerialPortException{
		super();
		// jeśli podano plik biblioteki, bierzemy jego katalog;
		// właściwa biblioteka wybierana jest wg systemu operacyjnego i architektury

		String absoluteFilePath;
		// A path ending in .so, .dll or .dylib, in any letter case, is treated as a library file
		// and only its directory is kept, e.g. "/opt/app/lib/port.dll" gives "/opt/app/lib"; any
		// other path is taken as the directory itself. For a bare name such as "port.dll"
		// getParent returns null, and the File constructor below then resolves the driver name
		// against the working directory.
		if (path.toLowerCase().endsWith(".so") ||
				path.toLowerCase().endsWith(".dll") ||
				  path.toLowerCase().endsWith(".dylib")) {
			absoluteFilePath = new File(path).getParent();
		}
		else {
			absoluteFilePath = new File(path).getAbsolutePath();
		}

		// The name from getDriverFileName replaces any file name passed in, so on 64-bit Linux
		// "/opt/app/lib/port.dll" loads "/opt/app/lib/nativeserialport_64.so". Any Throwable from
		// System.load, such as UnsatisfiedLinkError, is wrapped together with the full path.
		File file = new File(absoluteFilePath, getDriverFileName());
		try {
			System.load(file.getAbsolutePath());
		} catch (Throwable e) {
			throw new ESerialPortException("Błąd ładowania biblioteki do obsługi portu szeregowego: " + file.getAbsolutePath(), e);
		}
	}
	
	
	/**
	 * Tests the lower-cased os.name in order: "linux" picks a Linux file, else "mac" picks the
	 * single macOS file whatever the word size, else a Windows file is used. For Linux and Windows
	 * a data model containing "64" selects the 64-bit name, e.g. "Linux" with "64" gives
	 * nativeserialport_64.so.
	 */
	private String getDriverFileName() {
		TSerialPortFileName fileName;
		String osName = System.getProperty("os.name");
		String dataModel = System.getProperty("sun.arch.data.model");
		if (osName.toLowerCase().contains("linux")) {
			if (dataModel.contains("64")) {
				fileName = TSerialPortFileName.linux_64;
			}
			else {
				fileName = TSerialPortFileName.linux_32;
			}
		}
		else if (osName.toLowerCase().contains("mac")){
			fileName = TSerialPortFileName.macosx;
		}
		else {
			if (dataModel.contains("64")) {
				fileName = TSerialPortFileName.win_64;
			}
			else {
				fileName = TSerialPortFileName.win_32;
			}
		}
		
		return fileName.filename();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#open(java.lang.String, pl.com.
	 * pl.com.galnolix.serialport.ISerialPort.ESpeed, pl.com.galnolix.serialport.ISerialPort.EDataBits,
	 * pl.com.galnolix.serialport.ISerialPort.EStopBits, pl.com.galnolix.serialport.ISerialPort.EParity)
	 */
	@Override
	public void open(String portName, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) 
			throws ESerialPortException {
		handle = TNativeSerialPort.open(portName, ESpeedToInt(speed), EDataBitsToInt(dataBits), 
				EStopBitsToInt(stopBits), EParityToInt(parity));
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#close()
	 */
	@Override
	public void close() {
		// The handle is reset after the native close, so later calls pass -1 rather than the
		// closed handle.
		TNativeSerialPort.close(handle);
		handle = -1;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#put(byte, boolean)
	 */
	@Override
	public void put(byte b, boolean sync) throws ESerialPortException {
		TNativeSerialPort.put(handle, b, sync);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#get()
	 */
	@Override
	public byte get() throws ESerialPortException {
		return TNativeSerialPort.get(handle);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#bytesReceived()
	 */
	@Override
	public int bytesReceived() throws ESerialPortException {
		return TNativeSerialPort.bytesReceived(handle);
	}

	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#write(byte[], boolean)
	 */
	@Override
	public void write(byte[] b, boolean sync) throws ESerialPortException {
		TNativeSerialPort.write(handle, b, sync);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#write(java.lang.String,
	 * boolean)
	 */
	@Override
	public void write(String s, boolean sync) throws ESerialPortException {
		// Strings go through TTools.strLSBBytes, the same conversion both TCP/IP implementations
		// use for writing.
		TNativeSerialPort.write(handle, TTools.strLSBBytes(s), sync);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#readBytes(int)
	 */
	@Override
	public byte[] readBytes(int expectedBytes) throws ESerialPortException {
		return TNativeSerialPort.readBytes(handle, expectedBytes);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#readString(int)
	 */
	@Override
	public String readString(int expectedBytes) throws ESerialPortException {
		byte[] buffer = TNativeSerialPort.readBytes(handle, expectedBytes);
		// Decodes with the platform default charset via the String constructor, not with the
		// TTools conversion the TCP/IP implementations use in readString.
		return new String(buffer);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isActive()
	 */
	@Override
	public boolean isActive() {
		// A native error is printed and reported as false, so it looks the same as a closed port.
		try {
			return TNativeSerialPort.isActive(handle);
		} catch (ESerialPortException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setTimeout(int)
	 */
	@Override
	public void setTimeout(int milisec) {
		// Failures are only printed, because the interface declares no exception for setTimeout.
		try {
			TNativeSerialPort.setTimeout(handle, milisec);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#getTimeout()
	 */
	@Override
	public int getTimeout() {
		// On a native error the stack trace is printed and -1 is returned in place of a timeout.
		try {
			return TNativeSerialPort.getTimeout(handle);
		} catch (ESerialPortException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/*
	 * Zamienia wartość ESpeed na wartość int
	 */
	private int ESpeedToInt(ESpeed s) {
		// Each constant maps to the same number its getValue() returns, e.g. BR__9600 to 9600; a
		// null argument makes the switch throw NullPointerException.
		switch(s) {
		case BR___110	: return 110;
		case BR___300	: return 300;
		case BR___600	: return 600;
		case BR__1200	: return 1200;
		case BR__2400	: return 2400;
		case BR__4800	: return 4800;
		case BR__9600	: return 9600;
		case BR_14400	: return 14400;
		case BR_19200	: return 19200;
		case BR_38400	: return 38400;
		case BR_56000	: return 56000;
		case BR_57600	: return 57600;
		case BR115200	: return 115200;
		case BR128000	: return 128000;
		case BR256000	: return 256000;
		default			: return 96000;
		}
	}

	/*
	 * Zamienia wartość EDataBits na wartość int
	 */
	private int EDataBitsToInt(EDataBits s) {
		// Codes 0 to 3 stand for 5 to 8 data bits, i.e. the bit count minus 5; the default, equal
		// to 8 bits, is reached only by a constant not listed here.
		switch(s) {
		case DATABITS_5	: return 0;
		case DATABITS_6	: return 1;
		case DATABITS_7	: return 2;
		case DATABITS_8	: return 3;
		default			: return 3;
		}
	}

	/*
	 * Zamienia wartość EStopBits na wartość int
	 */
	private int EStopBitsToInt(EStopBits s) {
		// Codes 0, 1 and 2 stand for 1, 1.5 and 2 stop bits; the default falls back to one stop
		// bit.
		switch(s) {
		case STOPBITS_1		: return 0;
		case STOPBITS_1_5	: return 1;
		case STOPBITS_2		: return 2;
		default				: return 0;
		}
	}
	
	/*
	 * Zamienia wartość EParity na wartość int
	 */
	private int EParityToInt(EParity s) {
		// Codes follow the declaration order of EParity, 0 for even through 4 for space, and the
		// default falls back to 2, the code for no parity.
		switch(s) {
		case PARITY_EVEN	: return 0;
		case PARITY_MARK	: return 1;
		case PARITY_NONE	: return 2;
		case PARITY_ODD		: return 3;
		case PARITY_SPACE	: return 4;
		default				: return 2;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setRTS(boolean)
	 */
	@Override
	public void setRTS(boolean p) throws ESerialPortException {
		// The modem-line methods forward to the native library, whereas the TCP/IP implementations
		// ignore RTS and DTR and always report CTS, DSR and DCD high.
		TNativeSerialPort.setRTS(handle, p);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setDTR(boolean)
	 */
	@Override
	public void setDTR(boolean p) throws ESerialPortException {
		TNativeSerialPort.setDTR(handle, p);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isCTSHigh()
	 */
	@Override
	public boolean isCTSHigh() throws ESerialPortException {
		return TNativeSerialPort.isCTSHigh(handle);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isDSRHigh()
	 */
	@Override
	public boolean isDSRHigh() throws ESerialPortException {
		return TNativeSerialPort.isDSRHigh(handle);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isDCDHigh()
	 */
	@Override
	public boolean isDCDHigh() throws ESerialPortException {
		return TNativeSerialPort.isDCDHigh(handle);
	}

}
