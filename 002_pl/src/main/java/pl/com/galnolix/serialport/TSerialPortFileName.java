/*
 * Maps each supported platform and word size to the file name of a native serial-port library,
 * which TSerialPortNative picks and loads.
 */
package pl.com.galnolix.serialport;

public enum TSerialPortFileName {
	win_32("TNativeSerialPort.dll"), 
	win_64("TNativeSerialPort_64.dll"),
	linux_32("nativeserialport.so"),
	linux_64("nativeserialport_64.so"),
	macosx("libserialport.dylib");
	
	private final String filename;
	
	private TSerialPortFileName(String filename) {
		this.filename = filename;
	}
	
	public String filename() {
		return filename;
	}

}
