/*
 * Static creation points for each supported card reader; all return the IMsrReader interface and
 * none of them connects, so callers must call connect themselves. The JavaPOS variant obtains its
 * reader from TUnifiedPosFactory, and the null variant serves setups without a reader.
 */
package pl.com.galnolix.msrreader;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.unifiedpos.EUnifiedPosException;
import pl.com.galnolix.unifiedpos.TUnifiedPosFactory;
import pl.com.galnolix.usb.IUsbHid;

public class TMsrReaderFactory {

    public static IMsrReader createMsrReaderOverIP(IEventJournal eventJournal) {
	return new TMsrReaderOverIP(eventJournal);
    }

    public static IMsrReader createMsrReaderCSTicket(ISerialPort pSerialPort, ISIngleSectionConfigParams configParams,
	    IEventJournal eventJournal) {
	return new TMsrReaderCSTicket(pSerialPort, configParams, eventJournal);

    }

    public static IMsrReader createMsrReaderELO(IUsbHid usbHidObject, ISIngleSectionConfigParams configParams,
	    IEventJournal eventJournal) {
	return new TMsrReaderElo(usbHidObject, configParams, eventJournal);
    }

    public static IMsrReader createMsrReaderToshiba(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
	    IEventJournal eventJournal) {
	return new TMsrReaderToshiba(serialPort, configParams, eventJournal);
    }

    public static IMsrReader createMsrReaderISORS232(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
	    IEventJournal eventJournal) {
	return new TMsrReaderISORS232(serialPort, configParams, eventJournal);
    }

    public static IMsrReader createMsrReaderJavaPOS(ISIngleSectionConfigParams configParams,
	    IEventJournal eventJournal)  throws EMsrReaderException {
	try {
	    // A failure to build the JavaPOS device is rethrown as EMsrReaderException, keeping its
	    // message and cause.
	    return TUnifiedPosFactory.createJavaPOS(configParams, eventJournal).getMsrReader();
	} catch (EUnifiedPosException e) {
	    throw new EMsrReaderException(e.getMessage(),e);
	}
    }

    /**
     * Every method of this reader does nothing and connect throws nothing, so callers can use it
     * like a real reader and simply never receive a card.
     */
    public static IMsrReader createMsrReaderNull() {
	return new IMsrReader() {

	    @Override
	    public void removeMsrListener(IMsrListener msrListener) {
	    }

	    @Override
	    public void removeAllMsrListeners() {
	    }

	    @Override
	    public void registerMsrListener(IMsrListener msrListener) {
	    }

	    @Override
	    public void disconnect() {
	    }

	    @Override
	    public void connect() {
	    }
	};
    }

}
