/*
 * Contract for a USB HID port. A device is opened by name, then used for byte or buffer writes
 * with a flush flag and for reads bounded by a length.
 */
package pl.com.galnolix.usb;

public interface IUsbHid {
	public void open( String pUsbDeviceName ) throws EUsbException;
	public void close();
	public boolean isActive();
	
	public void setTimeoutMs( int pMillis ) throws EUsbException;
	public int getTimeoutMs() throws EUsbException;
	
	public void put( byte pByte, boolean pFlushed ) throws EUsbException;
	public void write( byte[] pBuffer, boolean pFlushed ) throws EUsbException;
	public byte[] read( int pMaxLen ) throws EUsbException;
}
