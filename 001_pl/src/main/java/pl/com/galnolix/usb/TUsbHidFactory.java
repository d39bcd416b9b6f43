package pl.com.galnolix.usb;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Only the driver name "Native" is supported; pLog is not used.
 */
public class TUsbHidFactory {
    /**
     * Fabryka obiektow USB HID
     * 
     * @param pPortName
     *            katalog biblioteki natywnej
     * @param pDriverName
     *            Native
     * @param pLog
     *            Logger
     * @return IUsbHid
     * @throws EUsbException
     */
    public static IUsbHid createUsbHidPort( String pPortName, String pDriverName, IEventJournal pLog ) throws EUsbException {
        if (pDriverName.equals("Native")) {
            // pPortName is passed on as the library directory, not a port name.
            return new TUsbHid(pPortName);
        } else {
            throw new EUsbException("Brak sterownika HID o nazwie " + pDriverName);
        }
    }
}
