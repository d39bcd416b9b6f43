/*
 * Loads the native HID library for the given directory, then forwards each port operation to the
 * static methods of TUsbHidNative through an int handle. A handle of -1 means the port is closed.
 * The timeout is cached in a field, so a value set before open is applied once the device opens.
 * The constructor must succeed before any native call, since it is what loads the library.
 */
package pl.com.galnolix.usb;

import java.io.File;

import pl.com.galnolix.stela.tools.TTools;

class TUsbHid implements IUsbHid {
    /**
     * Native handle; -1 means closed, and any value of 0 or more counts as open.
     */
    private int    fHandle    = -1;
    private String deviceName = "";
    /**
     * Cached timeout, used while closed and pushed to the device on each open.
     */
    private int    timeoutMs  = 5000;

    /**
     * @param pLibPath
     *            katalog, z ktorego ladowana jest biblioteka nativehidport
     */
    TUsbHid( String pLibPath ) throws EUsbException {
        String sLibFile = "";
        String sLibPath = "";
        // Any system name without "Windows" is rejected right away, before a library name is
        // chosen.
        String opSys = System.getProperty("os.name");

        if (!opSys.contains("Windows")) {
            throw new EUsbException(
                    "Obsługa USB HID nie jest zaimplementowana dla tego systemu operacyjnego. Obecnie pracujesz na: " + opSys);
        }

        if (opSys.contains("Windows")) {
            sLibFile = "nativehidport.dll";
        } else if (opSys.contains("Linux")) {
            sLibFile = "nativehidport.so";
        } else {
            throw new EUsbException("Niezdefiniowana nazwa biblioteki dla systemu: " + opSys);
        }

        // Adds a separator only when one is missing, so both "C:\lib" and "C:\lib\" give
        // "C:\lib\nativehidport.dll".
        if ( pLibPath.endsWith( File.separator ) ) sLibPath = pLibPath + sLibFile;
        else sLibPath = pLibPath + File.separator + sLibFile;

        try {
            System.load( sLibPath );
        } catch (Exception e) {
            throw new EUsbException("Błąd podczas ładowania biblioteki " + sLibPath, e );
        } catch (Throwable e) {
            throw new EUsbException( "Błąd typu \"throwable\" podczas ładowania biblioteki " + sLibPath, e );
        }
    }

    String[] getHidDevicesNames() throws EUsbException {
        String sResp = TUsbHidNative.getHidDevicesNames();
        // Drops CR characters, so both CRLF and LF separated names split on LF alone.
        sResp = sResp.replace( "\r", "" );
        return TTools.strSplit( sResp, "\n" );
    }

    @Override
    public void open( String pUsbDeviceName ) throws EUsbException {
        // Opening the same name again is a no-op; a different name on an open object throws, so
        // one object holds at most one device.
        if ( fHandle >= 0 ) {
            if ( pUsbDeviceName.equals( deviceName ) ) {
                return;
            }
            else throw new EUsbException( "Ten obiekt jest już zajęty - ma otwarte połączenie z urządzeniem HID o nazwie "
                    + deviceName + ". Utwórz sobie inny obiekt." );
        }
        
        // If the native open throws, fHandle and deviceName keep their old values and the object
        // stays closed.
        fHandle = TUsbHidNative.open( pUsbDeviceName );
        deviceName = pUsbDeviceName;
        // Re-applies the cached timeout to the new handle.
        setTimeoutMs( timeoutMs );
    }
    
    @Override
    public void close() {
        // Safe to call repeatedly; only the first call after an open reaches native code.
        if ( fHandle >= 0 ) {
            TUsbHidNative.close( fHandle );
            fHandle = -1;
        }
    }
    
    @Override
    public boolean isActive() {
        return ( fHandle >= 0 );
    }
    
    @Override
    public int getTimeoutMs() throws EUsbException {
        // While closed, returns the cached value; while open, asks the device, which may differ
        // from the cache.
        if ( fHandle < 0 ) {
            return timeoutMs;
        }
        else {
            return TUsbHidNative.getTimeoutMs( fHandle );
        }
    }
    
    @Override
    public void setTimeoutMs( int pTimeoutMs ) throws EUsbException {
        // Cached even when closed, so the value takes effect at the next open.
        timeoutMs = pTimeoutMs;
        
        if ( fHandle >= 0 ) {
            TUsbHidNative.setTimeoutMs( fHandle, timeoutMs );
        }
    }

    @Override
    public void put( byte pByte, boolean pFlush ) throws EUsbException {
        throwIfNoHandle();
        TUsbHidNative.put( fHandle, pByte, pFlush );
    }

    @Override
    public void write( byte pBuffer[], boolean pFlush ) throws EUsbException {
        throwIfNoHandle();
        TUsbHidNative.write( fHandle, pBuffer, pFlush );
    }

    @Override
    public byte[] read( int pMaxLen ) throws EUsbException {
        throwIfNoHandle();
        return TUsbHidNative.read( fHandle, pMaxLen );
    }

    /**
     * Guard used by put, write and read so that no native I/O call gets a -1 handle.
     */
    private void throwIfNoHandle() throws EUsbException {
        if ( fHandle < 0 ) throw new EUsbException( "Próba wykonania operacji na nieotwartym porcie" );
    }
}
