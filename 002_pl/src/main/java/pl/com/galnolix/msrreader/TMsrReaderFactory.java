/*
 * Builds the concrete IMsrReader for each supported transport: serial port, USB HID, TCP, JavaPOS,
 * or a reader that does nothing. It also defines the monitoring operation type that readers report
 * track reads under. Each create method only passes its dependencies on to the matching
 * constructor. The JavaPOS path delegates to TUnifiedPosFactory and converts its exception.
 * Readers read TMonMsrOperationTypes.NotifyTrackRead from a static field when they post monitoring
 * events, so initialize must have run first or that field is still null.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.unifiedpos.EUnifiedPosException;
import pl.com.galnolix.unifiedpos.TUnifiedPosFactory;
import pl.com.galnolix.usb.IUsbHid;

/**
 * Factory class for MSR readers
 *
 */
public class TMsrReaderFactory {

	/**
	 * Create MSR over IP reader
	 */
	public static IMsrReader createMsrReaderOverIP(IEventJournal eventJournal) {
		// Takes no port or config because the reader opens its own TCP listener (port 9100 in
		// TMsrReaderOverIP).
		return new TMsrReaderOverIP(eventJournal);
	}

	/**
	 * Create CS Ticket MSR reader
	 */
	public static IMsrReader createMsrReaderCSTicket(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		return new TMsrReaderCSTicket(serialPort, configParams, eventJournal);
	}

	/**
	 * Create Elo MSR reader
	 */
	public static IMsrReader createMsrReaderELO(IUsbHid usbHid, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		return new TMsrReaderElo(usbHid, configParams, eventJournal);
	}

	/**
	 * Create Toshiba MSR reader
	 */
	public static IMsrReader createMsrReaderToshiba(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		return new TMsrReaderToshiba(serialPort, configParams, eventJournal);
	}

	/**
	 * Create ISO RS232 MSR reader
	 */
	public static IMsrReader createMsrReaderISORS232(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		return new TMsrReaderISORS232(serialPort, configParams, eventJournal);
	}

	/**
	 * Create JavaPOS MSR reader
	 */
	public static IMsrReader createMsrReaderJavaPOS(ISIngleSectionConfigParams configParams, IEventJournal eventJournal) throws EMsrReaderException {
		try {
			// Builds a JavaPOS object from the section config and returns its MSR reader.
			// EUnifiedPosException is rewrapped with the same message and cause, so callers catch
			// only EMsrReaderException.
			return TUnifiedPosFactory.createJavaPOS(configParams, eventJournal).getMsrReader();
		} catch (EUnifiedPosException e) {
			throw new EMsrReaderException(e.getMessage(), e);
		}
	}

	/**
	 * Create NULL MSR reader
	 */
	public static IMsrReader createMsrReaderNull() {
		// Every method is empty, so callers can connect and register listeners as usual but never
		// receive a track.
		return new IMsrReader() {

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public void registerMsrListener(IMsrListener msrListener) {
			}

			@Override
			public void removeMsrListener(IMsrListener msrListener) {
			}

			@Override
			public void removeAllMsrListeners() {
			}

		};
	}

	/**
	 * Monitoring operation types
	 *
	 */
	public static class TMonMsrOperationTypes implements TMonConstants.IMonOperationTypes {

		/**
		 * Category passed to createOperation for every operation type defined here.
		 */
		private static final String OPERATION_CATEGORY = "Czytnik kart magnetycznych"; //$NON-NLS-1$

		/***
		 * odczytano sciezke z karty
		 */
		public static IMonTypeDef NotifyTrackRead;

		/**
		 * Static list shared by all instances; getOperationTypes and addOperationTypes both work
		 * on it.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

		/**
		 * Each construction runs initialize again, which reassigns NotifyTrackRead and appends one
		 * more entry to operTypes.
		 */
		public TMonMsrOperationTypes() {
			initialize();
		}

		static void initialize() {
			final String category = OPERATION_CATEGORY;
			final String moduleId_ = Messages.getInstance().getString("TMsrReaderFactory.Czytnik_kart_magnetycznych");

			// Creates operation 130001 with a fixed label, the category, a localized label and the
			// localized module id taken from Messages.
			NotifyTrackRead = TFactoryMonitoring.createOperation(130001, "Odczytano ścieżkę z karty", category, Messages.getInstance().getString("TMsrReaderFactory.Odczytano_sciezke_z_karty"), moduleId_, null);

			operTypes.add(NotifyTrackRead);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns an array sized to the list, so later additions to operTypes do not change an
			// array already handed out.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);

		}

		@Override
		public void addOperationTypes(IMonTypeDef[] operTypeList) {
			// Only entries whose type is OperationType are appended; entries of any other type are
			// ignored.
			for (IMonTypeDef operTypeDef : operTypeList) {
				if (operTypeDef.getType() == IMonTypeDef.EType.OperationType) {
					operTypes.add(operTypeDef);
				}
			}
		}
	}
}
