/*
 * Native library file names, Windows .dll and Unix .so, each with a _64 variant, offered as the
 * path passed to SerialPortFactory.createSerialPortNative.
 */
package pl.com.galnolix.serialport;

public enum TSerialPortFileName {
	TNativeSerialPort("TNativeSerialPort.dll"), 
	
	TNativeSerialPort_64(
			"TNativeSerialPort_64.dll"), 
	
	nativeserialport(
			"nativeserialport.so"), 
	
	nativeserialport_64(
			"nativeserialport_64.so");
	
	private final String filename; 
	   
	private TSerialPortFileName(String filename){ 
	  this.filename = filename; 
	} 
	
	public String filename() {
		return filename;
	}
}
