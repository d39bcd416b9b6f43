/*
 * Sends each packet to a USB HID device found by its configured name, opening the device for each
 * exchange and closing it afterwards. It reads one reply byte and judges it the same way as the
 * other transports: ACK passes, and anything else or no reply becomes an ELoyaltyException.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;
import pl.com.galnolix.usb.TUsbHidFactory;

class TGlobsoftExporterUSBHID extends AGlobsoftExporter {

    private final IUsbHid hid;
    private final String deviceName;

    TGlobsoftExporterUSBHID(String version,
            ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) throws ELoyaltyException {
        super(cfgParams, journal);
        deviceName = cfgParams.readParamAsStringWithDefault("USBHID_DeviceName", "Globsoft Terminal");
        try {
            // The first constructor argument, which the service fills with the home path, goes to
            // the factory. A creation failure stops construction of the service.
            hid = TUsbHidFactory.createUsbHidPort(version, "Native", log);
        } catch (EUsbException ex) {
            throw new ELoyaltyException("Błąd podczas inicjalizacji urzadzenia USB HID", ex);
        }
    }

    @Override
    void dispose() {
        hid.close();
    }

    @Override
    protected void sendAndReceive(byte[] data) throws ELoyaltyException {
        try {
            hid.open(deviceName);
            hid.setTimeoutMs(2000);
            hid.write(data, true);
            byte[] r = hid.read(1);
            // An empty read means no byte came within the timeout.
            if (0 == r.length) {
                throw new ELoyaltyException("Urządzenie nie odpowiada");
            }
            // 0x06 = ACK, 0x15 = NAK
            switch (r[0]) {
                case 0x06:
                    break;
                case 0x15:
                    throw new ELoyaltyException("");
                default:
                    throw new ELoyaltyException(String.format("Nieprawidłowa odpowiedź z urządzenia: 0x%02X", r[0]));
            }
        } catch (EUsbException ex) {
            throw new ELoyaltyException(ex.getMessage(), ex);
        } finally {
            // The device is closed on every path, and dispose closes it again at shutdown.
            hid.close();
        }
    }
}
