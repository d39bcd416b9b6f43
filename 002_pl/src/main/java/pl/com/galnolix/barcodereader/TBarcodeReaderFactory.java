/*
 * Creates barcode reader instances and defines the monitoring operation types the reader reports.
 * Building a TMonOperationTypes fills the static NotifyBarcode, BarcodeRejected and NotifyRejected
 * fields that TBarcodeReader passes to monitoring; these fields stay null until that happens.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class TBarcodeReaderFactory {

	public static IBarcodeReader createReader (IBarcodeReaderParams[] paramsTab, IEventJournal locEventJour) throws EBarcodeReaderException { 
		return new TBarcodeReaderTypeArray (paramsTab, locEventJour);
	}

	public static IBarcodeReader createSpoofBarcodeReader () {
		return new TSpoofBarcodeReader();
	}

	public static TMonConstants.IMonOperationTypes createMonOperationTypes() {
		return new TMonOperationTypes();
	}

	public static class TMonOperationTypes implements TMonConstants.IMonOperationTypes {

		private static final String OPERATION_CATEGORY = "Czytnik kodów kreskowych";

		public static IMonTypeDef NotifyBarcode;
		public static IMonTypeDef BarcodeRejected;
		public static IMonTypeDef NotifyRejected;

		/**
		 * Static and shared by all instances. Each construction calls initialize again, which
		 * creates the three types anew and appends them to this list.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

		public TMonOperationTypes() {
			initialize();
		}

		static void initialize() {
			// The localized category comes from the message bundle and is passed alongside the
			// fixed category constant.
			final String category = Messages.getInstance().getString("TBarcodeReaderFactory.Czytnik_kodow_kreskowych");
			NotifyBarcode = TFactoryMonitoring.createOperation(20001, "Odczytano kod kreskowy", OPERATION_CATEGORY,
					Messages.getInstance().getString("TBarcodeReaderFactory.Odczytano_kod_kreskowy"), category, null);
			operTypes.add(NotifyBarcode);
			BarcodeRejected = TFactoryMonitoring.createOperation(20002, "Odrzucono kod kreskowy", OPERATION_CATEGORY,
					Messages.getInstance().getString("TBarcodeReaderFactory.Odrzucono_kod_kreskowy"), category, null);
			operTypes.add(BarcodeRejected);
			NotifyRejected = TFactoryMonitoring.createOperation(20003, "Ponowienie wysłanie odrzuconego kodu", OPERATION_CATEGORY,
					Messages.getInstance().getString("TBarcodeReaderFactory.Ponowienie_wyslania_odrzuconego_kodu"), category, null);
			operTypes.add(NotifyRejected);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] types) {
			// Only entries of type OperationType are kept; all other entries are ignored.
			for (IMonTypeDef t : types) {
				if (t.getType() == IMonTypeDef.EType.OperationType) {
					operTypes.add(t);
				}
			}
		}
	}
}
