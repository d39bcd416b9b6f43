/*
 * JNI bindings whose bodies come from the native library that TSerialPortNative loads, so calling
 * any of them before that load fails with UnsatisfiedLinkError. open returns an int handle, and
 * every other method takes that handle to pick the port. Native symbol names are derived from the
 * package and class name, so renaming either breaks the binding.
 */
package pl.com.galnolix.serialport;

class TNativeSerialPort {
    /**
     * Static synchronized methods lock the class object, so open, close and isActive never run at
     * the same time as one another.
     */
    public native static synchronized int open(
            String commonName, int baudRate, int dataBits, int stopBits, int parity)
            throws ESerialPortException;

    public native static synchronized void close(int handle);

    public native static void put(int handle, byte c, boolean sync)
            throws ESerialPortException;

    public native static byte get(int handle) throws ESerialPortException;

    public native static void write(int handle, byte out[], boolean sync)
            throws ESerialPortException;

    public native static byte[] readBytes(int handle,
            int count) throws ESerialPortException;

    public native static synchronized boolean isActive(int handle) throws ESerialPortException;

    public native static void setTimeout(int handle, int timeout) throws ESerialPortException;

    public native static int getTimeout(int handle) throws ESerialPortException;
    
    public native static int bytesReceived(int handle) throws ESerialPortException;
    
    public native static void setRTS(int handle, boolean state);

	public native static void setDTR(int handle, boolean state);	
	
	public native static boolean isCTSHigh(int handle);
	
	public native static boolean isDSRHigh(int handle);

	public native static boolean isDCDHigh(int handle);
}
