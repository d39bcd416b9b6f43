/*
 * Fills document templates with customer, operator and warranty data over an OpenOffice
 * connection, saves each one as a PDF in the output directory and prints it when a printer name is
 * set. The customer and the warranty are set through setters before doAction runs. doAction
 * delegates to wypelnijDokument, which reports each stage to the progress listener and ends it
 * with release or releaseWithError, then stores the returned file names for getOutputUmowa. A
 * single connection serves all templates and is disconnected in a finally block.
 */
package pl.com.galnolix.crm.workflow.gwarancje;

import java.io.File;
import java.util.HashMap;

import pl.com.galnolix.crm.workflow.base.TBaseWorkflowAction;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.operators.IOperator;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.openoffice.IOoConnector;
import pl.com.galnolix.utilities.openoffice.IOoDocument;
import pl.com.galnolix.utilities.openoffice.TOoUtilitiesFactory;

/**
 * Implementacja interfejsu IWorkflowActionUmowaGwarancji, czyli czynność kreatora
 * obsługująca generowanie umów gwarancji, które są wypełniane i drukowane
 * 
 * @see IWorkflowActionUmowaGwarancji
 * 
 */
public class TWorkflowActionUmowaGwarancji extends TBaseWorkflowAction implements
		IWorkflowActionUmowaGwarancji {

	/**
	 * Trimmed in the constructor; an empty value means documents are saved but not printed.
	 */
	private String locPrinterName = "";

	/** szablony umowy gwarancji */
	private String[] locUmowaWzorzecFileName = new String[] {};

	/**
	 * Nazwy plików gwarancji (format pdf)
	 */
	private String[] locUmowaFileName = new String[] {};

	/** dziennik zdarzeń */
	private IEventJournal locLog = null;

	/** ścieżka do pliku uruchamiającego OpenOffica */
	private String locOoAppPath = "";

	/** adres IP serwera OpenOffice */
	private String locOoSrvIp = "";

	/** port serwera OpenOffice */
	private int locOoSrvPort = 0;

	/** wybrany klient */
	private ICustomer locCust = null;

	/**
	 * Set by setInputGwarancja; its name and surcharge fill the "Gwarancja" and "KosztDodatkowy"
	 * fields, and a null value stops generation with an error.
	 */
	private IWorkflowActionGwarancja.IWorkflowActionGwarancjaDS.IGwarancja locGwarancja = null;

	/**
	 * The constructor ensures a trailing separator, so file names can be appended to it directly.
	 */
	private String locOutputPath = "";

	/**
	 * Supplies the "Wystawca" field and is dereferenced once for each template in the loop.
	 */
	private IOperator locOper = null;

	/**
	 * Only stored and returned here; the panel in TWorkflowActionUmowaGwarancjiUi checks it before
	 * offering generation.
	 */
	private boolean locIsEnabled = true;

	/**
	 * Wypełnia wzorce umów danymi klienta i gwarancji oraz zapisuje je do plików pdf.
	 * 
	 * @param progressListener
	 *            - obsługa postępu
	 * @throws Exception
	 *             błąd przetwarzania
	 */
	@Override
	public void doAction(ProgressListener progressListener) throws Exception {
		// Replaces the previous result on every call; errors inside are reported to the listener
		// rather than thrown, so the array can hold null entries for templates that were not
		// processed.
		locUmowaFileName = wypelnijDokument(progressListener);
	}

	@Override
	public void setInputCustomer(ICustomer cust) {
		locCust = cust;
	}

	@Override
	public void setInputGwarancja(IWorkflowActionGwarancja.IWorkflowActionGwarancjaDS.IGwarancja gwarancja) {
		locGwarancja = gwarancja;
	}

	/**
	 * Pobiera nazwy utworzonych dokumentów gwarancji
	 * 
	 * @return nazwy plików
	 */
	@Override
	public String[] getOutputUmowa() {
		// Length always equals the number of templates, whether or not each one was written.
		return locUmowaFileName;
	}

	@Override
	public void setEnabled(boolean enabled) {
		locIsEnabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return locIsEnabled;
	}

	private String[] wypelnijDokument(final ProgressListener progressListener) throws Exception {
		// Allocated before the checks, so even a failed run returns an array with one slot,
		// possibly null, per template.
		String[] umowaFileName = new String[locUmowaWzorzecFileName.length];

		try {
			// A missing customer or warranty throws before any connection is opened and ends in
			// releaseWithError below.
			if (locCust == null) {
				throw new Exception("Klient nie został wybrany");
			}
			if (locGwarancja == null) {
				throw new Exception("Gwarancja nie została wybrana");
			}

			progressListener.setOperationMainDescription("Uruchamianie OpenOffice");
			IOoConnector ooCon = TOoUtilitiesFactory.createOoConnector(locLog);
			ooCon.connect(locOoAppPath, locOoSrvIp, locOoSrvPort, true);
			try {

			// The date is formatted once and used as "Data" for every document in the run.
			String x = TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy");
			for (int i = 0; i < locUmowaWzorzecFileName.length; i++) {
				String wzorzecName = locUmowaWzorzecFileName[i];
				// Strips the directory and the last extension, for example "dir" + File.separator
				// + "umowa_a.odt" becomes "umowa_a"; a name with no dot is kept whole.
				wzorzecName = wzorzecName.substring(wzorzecName.lastIndexOf(File.separator) + 1);
				if (wzorzecName.lastIndexOf(".") != -1) {
					wzorzecName = wzorzecName.substring(0, wzorzecName.lastIndexOf("."));
				}

				progressListener.setOperationMainDescription("Odczyt wzorca umowy: " + wzorzecName);

				IOoDocument ooDoc = TOoUtilitiesFactory.createOoDocument(ooCon);
				ooDoc.loadFromFile(locUmowaWzorzecFileName[i], true, true);

				HashMap<String, String> usrFields = new HashMap<String, String>();
				usrFields.put("Data", x);

				usrFields.put("Nazwa", locCust.getName());

				String addr = "";
				// The "ul. " prefix and the comma are added only for a non-empty street: street S,
				// ZIP Z and city C give "ul. S, Z C", and an empty street gives "Z C".
				if (locCust.getStreet().length() > 0) {
					addr += "ul. " + locCust.getStreet() + ", ";
				}
				addr += locCust.getZIPCode() + " " + locCust.getCity();
				usrFields.put("Adres", addr);

				// uzupełnij pole PESEL wartością pola NIP klienta
				usrFields.put("Pesel", locCust.getNip());

				// pobierz osobę wystawiającą obsługując pole z imieniem i nazwiskiem lub nazwiskiem operatora
				String wystawca = (locOper.getFirstName() + " " + locOper.getFamilyName()).trim();
				// Falls back to the operator's name when both first and family name are blank; a
				// first name A with an empty family name trims to "A".
				if (wystawca.length() == 0) {
					wystawca = locOper.getName().trim();
				}
				usrFields.put("Wystawca", wystawca);

				usrFields.put("Gwarancja", locGwarancja.getNazwaGwarancji());
				usrFields.put("KosztDodatkowy", locGwarancja.getKwotaDoplaty().toStringFormatted(
						"0.00"));

				progressListener.setOperationMainDescription("Wypełnianie umowy");
				ooDoc.fillUserFields(usrFields);

				// Output directory + template base name + "_" + a timestamp with minute precision
				// + ".pdf", so runs in different minutes produce different names.
				umowaFileName[i] = locOutputPath
						+ wzorzecName
						+ "_"
						+ TDateTimeFactory.createDateTime().toStringFormatted("dd_MM_yyyy_HH_mm")
						+ ".pdf";

				progressListener.setOperationMainDescription("Zapis umowy do pliku");
				ooDoc.saveToFile(umowaFileName[i], IOoDocument.OoDocumentFileFormat.Pdf);

				// Prints only when a printer name was configured.
				if (locPrinterName.length() > 0) {
					progressListener.setOperationMainDescription("Drukowanie umowy");
					ooDoc.print(locPrinterName);
				}
				// If an exception occurs before this line, the document is not closed; the
				// connection is closed below either way.
				ooDoc.close();
			}

			} finally {
				// Runs whether or not a document failed, so the connection is closed after the
				// loop in every case.
				ooCon.disconnect();
			}
			// Reached only when everything succeeded; any Throwable before it, including one from
			// disconnect, goes to releaseWithError with its message, which ends the wait in the
			// panel's block call.
			progressListener.release();
		} catch (Throwable t) {
			progressListener.releaseWithError(t.getMessage());
		}

		return umowaFileName;
	}

	/**
	 * The printer name is trimmed, and File.separator is appended to outputPath when it is
	 * missing, for example "out" becomes "out" + File.separator.
	 */
	public TWorkflowActionUmowaGwarancji(IEventJournal log, String ooAppPath, String ooSrvIp,
			int ooSrvPort, String[] umowaWzorzecFileName, String outputPath,
			String locPrinterName, IOperator oper) {
		locLog = log;
		locOoAppPath = ooAppPath;
		locOoSrvIp = ooSrvIp;
		locOoSrvPort = ooSrvPort;

		locUmowaWzorzecFileName = umowaWzorzecFileName;

		locOutputPath = outputPath;
		locOper = oper;
		this.locPrinterName = locPrinterName.trim();

		if (!locOutputPath.endsWith(File.separator)) {
			locOutputPath += File.separator;
		}
	}

}
