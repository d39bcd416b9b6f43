/*
 * Sends each packet over a serial port, opening the port for the exchange and closing it
 * afterwards, and reads one reply byte. ACK ends the call. NAK, silence or any other byte becomes
 * an ELoyaltyException, which the base class's retry loop handles.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

class TGlobsoftExporterRS232 extends AGlobsoftExporter {

    private final ISerialPort serialPort;
    private final String connectString;

    TGlobsoftExporterRS232(ISerialPort serialPort,
            ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) {
        super(cfgParams, journal);
        this.serialPort = serialPort;
        // The default connection string is COM1, 19200 baud, no parity, one stop bit and eight
        // data bits.
        connectString = cfgParams.readParamAsStringWithDefault("RS232_ConnectString",
                "Port:COM1|Speed:BR_19200|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
    }

    @Override
    void dispose() {
        try {
            serialPort.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void sendAndReceive(byte[] data) throws ELoyaltyException {
        try {
            serialPort.open(connectString);
            serialPort.setRTS(true);
            serialPort.setDTR(true);
            serialPort.setTimeout(2000);
            serialPort.write(data, true);
            int r = serialPort.get();
            // This is checked before the switch, because get() gives nothing usable when no byte
            // arrived within the timeout.
            if (serialPort.bytesReceived() == 0) {
                throw new ELoyaltyException("Urządzenie nie odpowiada");
            }
            // 0x06 = ACK, 0x15 = NAK
            switch (r) {
                case 0x06:
                    break;
                case 0x15:
                    throw new ELoyaltyException("");
                default:
                    throw new ELoyaltyException(String.format("Nieprawidłowa odpowiedź z urządzenia: 0x%02X", 
                            (byte) r));
            }
        } catch (ESerialPortException ex) {
            throw new ELoyaltyException(ex.getMessage(), ex);
        } finally {
            // The port is closed on every path, so the next attempt reopens it.
            serialPort.close();
        }
    }
}
