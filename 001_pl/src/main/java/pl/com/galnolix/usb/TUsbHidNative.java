/*
 * JNI entry points bound to the library that TUsbHid loads. open and close are static
 * synchronized, so they never run at the same time; the other calls take no lock.
 */
package pl.com.galnolix.usb;

class TUsbHidNative {
    static native String getHidDevicesNames();

    static synchronized native int open( String pUsbDeviceName ) throws EUsbException;
    static synchronized native void close( int pHandle );
    static native void setTimeoutMs( int pHandle, int pTimeoutMs ) throws EUsbException;
    static native int getTimeoutMs( int pHandle ) throws EUsbException;

    static native void put( int pHandle, byte pByte, boolean pFlush ) throws EUsbException;
    static native void write( int pHandle, byte pBuffer[], boolean pFlush ) throws EUsbException;
    static native byte[] read( int pHandle, int pMaxLen ) throws EUsbException;
}
