/*
 * Serial port built on the native library: the constructor loads it, open keeps the returned
 * handle, and every other method passes that handle to the matching TNativeSerialPort call. The
 * string-configured open inherited from ASerialPort parses its text and ends in the five-argument
 * open here, which turns each enum into the int code the native side expects. isActive, setTimeout
 * and getTimeout catch native errors, print them and fall back to a default.
 */
package pl.com.galnolix.serialport;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Implementacja interfejsu operacji na porcie szeregowym dla aplikacji Java z
 * bibliotekami natywnymi systemu operacyjnego.  
 * 
 */
public class TSerialPortNative extends ASerialPort implements ISerialPort {
	/**
	 * Handle of the open port; -1 means this object holds no opened port, both before open and
	 * after close.
	 */
	int handle=-1;
	
    TSerialPortNative(String pathNativeLib) throws ESerialPortException {
        super();
        try {
            // System.load needs an absolute path to the library file, unlike System.loadLibrary,
            // which takes a bare name.
            System.load(pathNativeLib);
        } catch (Exception ex) {
            throw new ESerialPortException(
                    "Błąd ładowania biblioteki do obsługi portu szeregowego", ex);
        } catch (Throwable ex) {
            // UnsatisfiedLinkError and other Errors from System.load are not Exceptions, so this
            // second catch is what turns them into the checked ESerialPortException.
            throw new ESerialPortException(
                    "Błąd ładowania biblioteki do obsługi portu szeregowego", ex);
        }
    }

    /**
     * @see ISerialPort#open(java.lang.String, pl.com.galnolix.serialport.ISerialPort.ESpeed, pl.com.galnolix.serialport.ISerialPort.EDataBits, pl.com.galnolix.serialport.ISerialPort.EStopBits, pl.com.galnolix.serialport.ISerialPort.EParity)
     */
	public void open(String portName, ISerialPort.ESpeed speed, ISerialPort.EDataBits dataBits,
			 ISerialPort.EStopBits stopBits, ISerialPort.EParity parity) throws ESerialPortException {
		// A failed native open throws before the assignment, so handle keeps its previous value.
		handle = TNativeSerialPort.open(portName, ESpeedToInt(speed), EDataBitsToInt(dataBits), 
				EStopBitsToInt(stopBits), EParityToInt(parity));
	}

	/**
     * @see ISerialPort#close()
     */
	public void close() {
		TNativeSerialPort.close(handle);
		// Reset after the native close, so that later calls pass -1 rather than the closed port's
		// handle.
		handle = -1;
	}

	/**
     * @see ISerialPort#put(byte, boolean)
     */
	public void put(byte c, boolean sync) throws ESerialPortException {
		TNativeSerialPort.put(handle, c, sync);
	}

	/**
     * @see ISerialPort#get()
     */
	public byte get() throws ESerialPortException {
		return TNativeSerialPort.get(handle);
	}
	
	/**
     * @see ISerialPort#bytesReceived()
     */
	public int bytesReceived() throws ESerialPortException{
		return TNativeSerialPort.bytesReceived(handle);
	};

	/**
     * @see ISerialPort#write(byte[], boolean)
     */
	public void write(byte[] in, boolean sync) throws ESerialPortException {
		TNativeSerialPort.write(handle, in, sync);
	}
	
    /**
     * @see ISerialPort#write(String, boolean)
     */
	public void write(String str, boolean sync) throws ESerialPortException {
		// The text becomes bytes through TTools.strLSBBytes and then goes through the same native
		// write as a byte array.
		TNativeSerialPort.write(handle, TTools.strLSBBytes(str), sync);
	}

	/**
     * @see ISerialPort#readBytes(int)
     */
	public byte[] readBytes(int count) throws ESerialPortException {
		return TNativeSerialPort.readBytes(handle, count);
	}

	/**
     * @see ISerialPort#readString(int)
     */
	public String readString(int count) throws ESerialPortException {
		// new String(byte[]) decodes the bytes with the platform default charset.
		return new String(TNativeSerialPort.readBytes(handle, count));
	}

	/**
     * @see ISerialPort#isActive()
     */
	public boolean isActive() {
		try {
			return TNativeSerialPort.isActive(handle);
		} catch (ESerialPortException e) {
			// The error is only printed and reported as false, so callers cannot tell a native
			// failure from an inactive port.
			e.printStackTrace();
		}
		return false;
	}

	/**
     * @see ISerialPort#setTimeout(int)
     */
	public void setTimeout(int timeout) {
		try {
			TNativeSerialPort.setTimeout(handle, timeout);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
		
	}

	/**
     * @see ISerialPort#getTimeout()
     */
	public int getTimeout() {
		try {
			return TNativeSerialPort.getTimeout(handle);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
		// -1 tells the caller that the native call failed.
		return -1;
	}
	
	/**
	 * Maps each speed constant to its baud rate, e.g. BR_19200 gives 19200; a null speed throws
	 * NullPointerException at the switch.
	 */
	private int ESpeedToInt(ESpeed speed){
		switch(speed){
		case BR___110: return 110;
		case BR___300: return 300;
		case BR___600: return 600;
		case BR__1200: return 1200;
		case BR__2400: return 2400;
		case BR__4800: return 4800;
		case BR__9600: return 9600;
		case BR_14400: return 14400;
		case BR_19200: return 19200;
		case BR_38400: return 38400;
		case BR_56000: return 56000;
		case BR_57600: return 57600;
		case BR115200: return 115200;
		case BR128000: return 128000;
		case BR256000: return 256000;
		default : return 96000;
		}
	}
	
	/**
	 * The codes follow declaration order, e.g. DATABITS_8 gives 3; because they are written out,
	 * reordering the enum constants does not change them.
	 */
	private int EDataBitsToInt(EDataBits bits){
		switch(bits){
		case DATABITS_5: return 0;
		case DATABITS_6: return 1;
		case DATABITS_7: return 2;
		case DATABITS_8: return 3;
		default : return 3;
		}
	}
	
	/**
	 * STOPBITS_1_5 gives 1; the codes count up in declaration order.
	 */
	private int EStopBitsToInt(EStopBits bits){
		switch(bits){
		case STOPBITS_1: return 0;
		case STOPBITS_1_5: return 1;
		case STOPBITS_2: return 2;
		default : return 0;
		}
	}
	
	/**
	 * PARITY_NONE gives 2, the same code the default branch returns.
	 */
	private int EParityToInt(EParity parity){
		switch(parity){
		case PARITY_EVEN: return 0;
		case PARITY_MARK: return 1;
		case PARITY_NONE: return 2;
		case PARITY_ODD: return 3;
		case PARITY_SPACE: return 4;
		default: return 2;
		}
	}
	
	/**
     * @see ISerialPort#setRTS(boolean)
     */
	public void setRTS(boolean state) throws ESerialPortException {
    	TNativeSerialPort.setRTS(handle, state);
    }
	
	/**
     * @see ISerialPort#setDTR(boolean)
     */
    public void setDTR(boolean state) throws ESerialPortException {
    	TNativeSerialPort.setDTR(handle, state);
    }
    
    /**
     * @see ISerialPort#isCTSHigh()
     */
    public boolean isCTSHigh() throws ESerialPortException {
		return TNativeSerialPort.isCTSHigh(handle);
	}
	
	/**
     * @see ISerialPort#isDSRHigh()
     */
	public boolean isDSRHigh() throws ESerialPortException {
		return TNativeSerialPort.isDSRHigh(handle);
	}

	/**
     * @see ISerialPort#isDCDHigh()
     */
	public boolean isDCDHigh() throws ESerialPortException {
		return TNativeSerialPort.isDCDHigh(handle);
	}
}
