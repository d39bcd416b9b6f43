/*
 * Drives a Windows CE stocktaking collector through external programs kept in the working
 * directory. For export, the product list is validated and written to prod.imp as one line per
 * barcode, using a field layout read from novitaryzatorconfig.txt, and then upload.exe is run on
 * that file. For import, download.exe is run to produce prod.exp, whose lines are parsed by
 * position into an EDI document, and the file is then deleted. Both operations first clear the
 * cached weighted-barcode rule so it is reread from configuration. Both turn any failure into
 * EStocktakingException.
 */
package pl.com.galnolix.retail.stocktaking;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDeviceWinCE extends AStocktakingDevice {
	/**
	 * Line terminator appended after every product line written to prod.imp.
	 */
	private String newLine = "\r\n"; 										// nowa linia

	static String getDefaultWorkingDir() {
		return "winCE"; //$NON-NLS-1$ 
	}

	protected TDeviceWinCE(String localDriverDir, ISIngleSectionConfigParams config, IEventJournal logger) {
		super("Kolektor z WinCE - aplikacja Novimag", TStocktakingDeviceFactory.StocktakingDevice.WindowsCE, config); //$NON-NLS-1$

		this.workDir = new File(localDriverDir);
		this.workDir.mkdirs(); 	
		// The path ends in a separator so file names such as upload.exe can be appended to it
		// directly.
		this.path = this.workDir.getAbsolutePath() + File.separator;
		this.logger = logger;

		// Runs after workDir is set, because the directory parameter takes its absolute path.
		createParams();
	}

	@Override
	public void exportProducts(IStocktakingExportData productsList) throws EStocktakingException {
		// Clearing the cached rule makes getStocktaingWeightedCodeDecision reread
		// WeightedCodeExport for this export.
		this.weightedCodeDecision = null;
		
		try {
			// sprawdzenie czy sa wymagane pliki
			final String necessaryFileStr = "novitaryzatorconfig.txt"; //$NON-NLS-1$
			// Both the layout file and the uploader must exist before anything is written.
			if (!this.checkNecessaryFile(necessaryFileStr))
				throw new Exception(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") 
						+ this.workDir.getAbsolutePath() + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + necessaryFileStr); //$NON-NLS-1$ //$NON-NLS-2$
			final String uploadExeStr = "upload.exe";
			if (!this.checkNecessaryFile(uploadExeStr))
				throw new Exception(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym")  + this.workDir.getAbsolutePath() //$NON-NLS-1$
						+ Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + uploadExeStr); //$NON-NLS-1$

			
			
			// Every file here is read and written in Encoding, so an unsupported charset stops the
			// export before prod.imp is created.
			if (!Charset.isSupported(Encoding))
				throw new Exception(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej") + Encoding + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// generowanie pliku dla daty WinCe
			String file = createUploadProductFile(productsList);

			// zlecenie do data WinCE zeby pobral plik
			String commandTab[] = createTableUploadProductOrder(file);

			try {
				// wykonanie polecenia
				runProcess(commandTab);
			} catch (IllegalStateException e) {
				// The process error message is passed on unchanged as a stocktaking error.
				throw new EStocktakingException(e.getMessage());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Stocktaking errors keep their own message, while any other failure is wrapped with a
			// generic loading message.
			if (e instanceof EStocktakingException) {
				throw (EStocktakingException) e;
			}
			throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator"), e); //$NON-NLS-1$
		} finally {
			// The export data is closed on every path, whether the export succeeds or fails.
			productsList.close();
		}
	}

	/**
	 * Czyta plik konfiguracyjny do listy linii
	 * 
	 * @return linie pliku konfiguracyjnego
	 */
	private ArrayList<String> readConfigFileIntoLines() throws FileNotFoundException, UnsupportedEncodingException {
		// obiekt pliku
		final File file = new File(this.path + "novitaryzatorconfig.txt"); //$NON-NLS-1$

		// strumien i czytnik
		final FileInputStream fileInputStream = new FileInputStream(file);
		// Lines are decoded in Encoding. A missing config file throws FileNotFoundException to the
		// caller.
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fileInputStream, 2048),Encoding), 128);

		final ArrayList<String> lines = new ArrayList<String>();
		try {
			// czytanie pliku do tabeli
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null)
				lines.add(readLine);

			return lines;

		} catch (IOException e) {
			// A read error partway through returns the lines read so far instead of failing.
			e.printStackTrace();
			return lines;

		} finally {
			// zamkniecie plikow
			try {
				// Closing the innermost stream releases the file handle.
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.stocktaking.AStocktakingDevice#importStocks()
	 */
	@Override
	public IDocumentEdiData importStocks() throws EStocktakingException {
		// Reset for the same reason as in exportProducts, so this import rereads the rule.
		this.weightedCodeDecision = null;

		try {
			// sprawdzenie czy sa wymagane pliki
			final String uploadExeStr = "upload.exe";
			if (!this.checkNecessaryFile(uploadExeStr))
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym")  + this.workDir.getAbsolutePath()//$NON-NLS-1$
						+ Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + uploadExeStr); //$NON-NLS-1$

			if (!Charset.isSupported(Encoding))
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej_Java_brak_wspracia_dla_obslugi_strony_kodowej") //$NON-NLS-1$
						+ Encoding 
						+ "]"); //$NON-NLS-1$

			// wczytanie pliku config
			final ArrayList<String> linesConfig = readConfigFileIntoLines();

			// parsowanie formatu
			TDeviceWinCEFormatDownload format = new TDeviceWinCEFormatDownload(linesConfig);

			// zlecenie do data zeby wygenerowal plik
			String commandTab[] = createDownloadProductOrderAsTable();
			try {
				// wykonanie polecenia
				runProcess(commandTab);

			} catch (IllegalStateException e) {
				throw new EStocktakingException(e.getMessage());
			}

			// sprawdzenie czy jest plik
			final File file = new File(this.path + "prod.exp");
			// If download.exe left no prod.exp, the import fails here instead of returning an
			// empty document.
			if (!file.exists())
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + this.workDir.getAbsolutePath() //$NON-NLS-1$
						+ Messages.getInstance().getString("TDeviceCipherLab8300.Brak_spodziewanego_pliku") + file.getName()); //$NON-NLS-1$

			// czytanie IDocumentEdiData
			return getProducts(file, format);

		} catch (Throwable e) {
			if (e instanceof EStocktakingException) {
				throw (EStocktakingException) e;
			} else {
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Pobireanie_produktow_na_inwentaryzator"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Sprawdz date w liscie main Czy nie ma zlych danych co zabije inwentaryzator
	 * 
	 * @param list
	 * @return - co z tym barkodem zrobic
	 */
	private boolean checkUploadProduct(IStocktakingExportData list, int index, boolean isPriceRetail) throws Exception {
		// dane produktu
		final String name = list.getProductName(index).trim();
		// Checks run in order, and the first one that fails decides: empty name, then empty
		// barcode, then a barcode longer than 13 characters, then the weighted-code rule.
		final String barcode = list.getProductBarcode(index).trim();
		final INumber quantity = list.getProductStock(index);
		final INumber price = isPriceRetail 
				? list.getProductPrice(index).moveDecimalPoint(2) 
				: list.getProductPricePurchaseNetto(index).moveDecimalPoint(2);
		// A price or quantity outside 0..99999 only logs a warning and still returns true;
		// codeUploadProductLine then sends it as zero. For example, a quantity of 120000 is logged
		// here and written as 0.
		final INumber maxValue = TNumbersFactory.createNumber(99999);
		
		if (name.length()==0) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar_o_kodzie") + barcode	+  Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_nazwy")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		if (barcode.length() == 0) {
			logger.logEvent(Level.WARNING, "Towaru o nazwie " + name
					+  Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_kodu_kreskowego")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		if (barcode.length() > 13) {
			logger.logEvent(Level.WARNING,  Messages.getInstance().getString("TDeviceCipherLab8300.Kod") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Nie_jest_wlasciwy_nie_wysylam")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		// A '?' marks a weighted barcode. Only NotExport rejects the product; the other decisions
		// just log what will be sent.
		if (barcode.contains("?")){
			switch (getStocktaingWeightedCodeDecision()) {
			case Export:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_calosc") ); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case ExportConstantPart:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode +Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_czesc_calkowita")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case NotExport:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") +  barcode + Messages.getInstance().getString("TDeviceCipherLab8300.jest_wazony_nie_wysylam"));  //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			default:
				break;
			}
		}
		
		if ( price.isNegative() || price.compareTo(maxValue)>0){
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name + 
					Messages.getInstance().getString("TDeviceCipherLab8300.Zostanie_wyslany_z_zerowa_cena"));	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if ( quantity.isNegative() || quantity.compareTo(maxValue)>0){
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name 
					+ Messages.getInstance().getString("TDeviceCipherLab8300.39"));	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return true;
	}

	/**
	 * Tworzy linie na podstawie danych
	 * 
	 * @param list
	 *            - lista produktow
	 * @param barcodeToExport
	 *            - kod kreskowy do wyslania
	 * @param index
	 *            - index produktu w liscie
	 * @param isPriceRetail
	 *            - czy cena detaliczna, w przeciwnym razie cena zakupu
	 * @param productFormat
	 *            - format linii
	 * @return linia produktu
	 */
	private String codeUploadProductLine(IStocktakingExportData list, final String barcodeToExport, int index, boolean isPriceRetail,
			TDeviceWinCEFormatUpload productFormat) throws Exception {
		// dane produktu
		String name = list.getProductName(index).trim();
		INumber quantity = list.getProductStock(index);
		INumber price = isPriceRetail 
				? list.getProductPrice(index) 
				: list.getProductPricePurchaseNetto(index);
		// As in checkUploadProduct, price is compared here after the decimal shift, so a price
		// above 999.99 is sent as zero.
		INumber maxValue = TNumbersFactory.createNumber(99999);

		// A quantity outside 0..99999 is replaced by zero before it is written.
		if ( quantity.isNegative() || quantity.compareTo(maxValue)>0){
			quantity = TNumbersFactory.ZERO;
		}
		
		if ( price.isNegative() || price.moveDecimalPoint(2).compareTo(maxValue)>0){
			price = TNumbersFactory.ZERO;
		}
		
		// ograniczenie dlugosci nazw do 16 znakow
		final int maxNameLength = 16;
		if (name.length() > maxNameLength)
			name = name.substring(0, maxNameLength);
		
		// usun znak zapytania z kodu kreskowego jesli nie wysylamy calosci
		String barcode = barcodeToExport;
		// Under ExportConstantPart every '?' is removed, so 2001234????? becomes 2001234. Under
		// Export the barcode is sent as it is.
		if (barcode.contains("?")){
			switch (getStocktaingWeightedCodeDecision()) {
			case ExportConstantPart:
			case NotExport:
				// NotExport is not reached here: under it checkUploadProduct and
				// createUploadProductFile skip every barcode that contains "?".
				barcode = barcode.replace("?", ""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				break;
			}
		}

		// ustal format ceny
		String priceStr = price.toStringFormatted("0.00");

		// With CenaOutGr=True the price is sent in hundredths with no decimal point, so 12.34
		// becomes 1234. Otherwise it is formatted with two decimals, as 12.34.
		if ( productFormat.isPriceInBob()){
			INumber priceInt = price.multiply(TNumbersFactory.createNumber(100));
			priceStr = priceInt.toStringFormatted("0");
		}
		
		// The template from encode holds the tokens barcode, name, price and quantity at their
		// configured positions, and each token is replaced by the product value. For example, the
		// template barcode;name;price gives 5901234;Milk;3.49.
		String productStr = productFormat.encode();
		productStr = productStr.replaceAll("barcode", barcode); //$NON-NLS-1$
		productStr = productStr.replaceAll("name", name); //$NON-NLS-1$
		productStr = productStr.replaceAll("price", priceStr); //$NON-NLS-1$
		productStr = productStr.replaceAll("quantity", quantity.toString()); //$NON-NLS-1$

		return productStr + this.newLine;
	}

	/**
	 * @return tablica stringow komend do execProcess
	 */
	private String[] createDownloadProductOrderAsTable() {
		// download.exe is told to write its output to prod.exp in the working directory, which
		// importStocks then checks for.
		final String pathToDownloadExe = this.path + "download.exe";

		String command[] = { "\"" + pathToDownloadExe + "\"", "\"" + this.path + "prod.exp" + "\"" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return command;
	}

	private void createParams() {
		ISingleParamDef priceTypeParam = SingleParamDefFactory.createSingleParamDef("WinCEPriceType", ISingleParamDef.ParamValueType.vt_IndexedList, //$NON-NLS-1$ 
				"Poziom ceny", "Detaliczna", new String[] {"Detaliczna", "Zakupu"});  //$NON-NLS-1$ 
		String priceTypeStr = locConfig.readParamAsStringWithDefault(priceTypeParam.getShortName(), "0"); //$NON-NLS-1$
		// The stored WinCEPriceType is "0" for retail and "1" for purchase price. Any other stored
		// value leaves the parameter's default selection.
		if (priceTypeStr.equals("0"))
			priceTypeParam.setValueIndex(0);
		else if (priceTypeStr.equals("1"))
			priceTypeParam.setValueIndex(1);		
		
		this.locParams.add(priceTypeParam);
		
		// This parameter shows the directory created in the constructor.
		ISingleParamDefFile param = SingleParamDefFactory.createSingleParamDefForDirectory("WinCEWorkingDir", Messages.getInstance().getString("AStocktakingDevice.Katalog_sterownika"), workDir.getAbsolutePath());
		this.locParams.add(param);
	}

	/**
	 * Tworzenie pliku z produktami ktory bedzieprzetwarzany przez inwentaryzator
	 * 
	 * @param productsList
	 *            - lista produktow
	 * @return nazwa utworzonego pliku
	 */
	private String createUploadProductFile(IStocktakingExportData productsList) throws  Exception {

		// Output is written to prod.tmp and renamed to prod.imp only after the writer is closed,
		// so prod.imp is only ever produced from a fully written file.
		final String fileStr = this.path + "prod.imp";
		final String fileTmpStr = this.path + "prod.tmp";

		final File file = new File(fileStr);
		// Old copies of both names are removed so that no file from an earlier run is left behind.
		if (file.exists()) // usuniecie pliku jesli istnieje
			file.delete();
		final File fileTmp = new File(fileTmpStr);
		if (fileTmp.exists()) // usuniecie pliku jesli istnieje
			fileTmp.delete();

		// wczytanie pliku conf
		final ArrayList<String> linesConfig = readConfigFileIntoLines();

		// parsowanie formatu
		TDeviceWinCEFormatUpload format = new TDeviceWinCEFormatUpload(linesConfig);

		
		// przygotowanie pliku
		final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fileTmp), Encoding);

		// obsluga param retail/purchase
		final String priceTypeStr = locConfig.readParamAsStringWithDefault("WinCEPriceType", "0");		
		// Only "1" selects the purchase price; any other value, including a missing one, means
		// retail.
		boolean isPriceRetail = true;
		if (priceTypeStr.equals("1"))
			isPriceRetail = false;
		
		
		for (int i = 0; i < productsList.getItemCount(); i++) {
			try {
				// sprawdzenie czy produkt jest poprawny i jakie sa zasady
				if (!checkUploadProduct(productsList, i, isPriceRetail)) {
					continue;
				}

				// tworzenie listy kodow kreskowych w tym dodatkowych
				String[] barcodes = productsList.getProductBarcodeTab(i);

				// generowanie pliku ze wszystkimi kodami kreskowymi
				for (int j = 0; j < barcodes.length; j++) {
					// Each extra barcode is filtered by the same empty, length and weighted rules,
					// because checkUploadProduct checked only the main barcode. Every barcode that
					// passes gets its own line with the same name, price and quantity.
					if (barcodes[j].trim().length() == 0 || barcodes[j].trim().length() > 13
							|| (barcodes[j].contains("?") && getStocktaingWeightedCodeDecision() == TStocktaingWeightedCodeDecision.NotExport))
						continue;
					String str = codeUploadProductLine(productsList, barcodes[j].trim(), i, isPriceRetail, format);
					outputStreamWriter.write(str);
				}
			} catch (Exception e) {
				logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator"), e); //$NON-NLS-1$
			}
		}

		outputStreamWriter.close();

		// zamiana pliku
		fileTmp.renameTo(file);

		// Only the bare file name is returned; createTableUploadProductOrder puts the working path
		// back in front of it.
		return file.getName();
	}

	/**
	 * Tworzenie komendy wyslania pliku do inwentaryzatora
	 * 
	 * @param fileName
	 *            - nazwa pliku do zaladowania
	 * @return tablica stringow komend do execProcess
	 */
	private String[] createTableUploadProductOrder(String fileName) {
		final String pathToUploadExe = this.path + "upload.exe";
		// upload.exe receives the quoted full path of the file to load.
		String command[] = { "\"" + pathToUploadExe + "\"", "\"" + this.path + fileName + "\"" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return command;
	}

	/**
	 * Parsowanie linii produktu
	 * 
	 * @param line
	 *            - linia do sparsowania
	 * @return obiekt z parsowanje
	 */
	private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line, TDeviceWinCEFormatDownload format) throws EStocktakingException {
		try {
			int czyJestCena = 0;
			int czyMaNazwe = 0;

			final String separator = format.getSeparator();
			final String[] split = line.split(separator);
			
			final TStocktakingImportDocEdiItem item = new TStocktakingImportDocEdiItem();
			
			// A line with more pieces than layout entries throws an index error. That error is
			// wrapped below, so getProducts skips the line.
			for (int i = 0; i < split.length; i++) {
				final String part = split[i];
				final String name = format.getStrInTab()[i];

				if (name.equals("barcode")) {
					item.setBarcode(part);
					
				} else if (name.equals("name")) {
					item.setProductName(part);
					czyMaNazwe = 1;
					
				} else if (name.equals("price") || name.equals("priceBob")) {
					// cena nie jest uzywana
					
				} else if (name.equals("quantity")) {
					item.setQuantity(TNumbersFactory.createNumber(part));
					
				} else if (name.equals("empty")) {
					// - puste pole,

				} else if (name.equals("additional")) {
					// - dodatkowe pole1 dowolnego zastosowania,

				} else if (name.equals("additional2")) {
					// - dodatkowe pole2 dowolnego zastosowania,

				} else if (name.equals("customer")) {
				}
			}

				IDocumentEdiItem.EdiItemRecordType recordType = IDocumentEdiItem.EdiItemRecordType.BarcodeQuantity;
				if (czyMaNazwe != 0 && czyJestCena != 0)
					recordType = IDocumentEdiItem.EdiItemRecordType.BarcodeQuantityPriceName;
				else if (czyJestCena != 0)
					recordType = IDocumentEdiItem.EdiItemRecordType.BarcodeQuantityPrice;
				item.setRecordType(recordType);

				return item;

		} catch (Throwable e) {
			throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_otrzymanej_lini_towaru"),e); //$NON-NLS-1$
		}
	}

	/**
	 * Czy pakowa towary
	 * @return
	 */
	private boolean getPack() {
		// PackImportProducts defaults to false, so pack is skipped unless the setting is turned
		// on.
		return locConfig.readParamAsBooleanWithDefault("PackImportProducts",false);
	}
	
	/**
	 * 
	 * @param file
	 *            - plik
	 * @return IDocumentEdiData z produktami
	 */
	private TStocktakingImportDocEdi getProducts(final File file, TDeviceWinCEFormatDownload format) throws IOException {
		final TStocktakingImportDocEdi data = new TStocktakingImportDocEdi();
		
		final FileInputStream fileInputStream = new FileInputStream(file);
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fileInputStream, 2048),Encoding), 128);

		String readLine;
		// parsowanie linia po linni
		while ((readLine = bufferedReader.readLine()) != null) {			
			// A line that fails to parse is logged and skipped, so one bad line does not lose the
			// rest of the file.
			try {
				data.addItem(decodeDownloadProductLine(readLine, format));

			} catch (EStocktakingException e) {
				logger.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		if (bufferedReader != null)
			bufferedReader.close();
		// Deleting prod.exp after reading stops the existence check in importStocks from passing
		// on a file left over from an earlier run.
		file.delete();
		
		if ( getPack())
			data.pack();
		
		return data;
	}

	/**
	 * Reads WeightedCodeExport once and caches the result until exportProducts or importStocks
	 * clears it. A missing value means NotExport. A name that does not match an enum constant
	 * exactly is logged and also falls back to NotExport.
	 */
	private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
		if (this.weightedCodeDecision == null) {
			final String str = locConfig.readParamAsStringWithDefault("WeightedCodeExport",TStocktaingWeightedCodeDecision.NotExport.name());
			
			try {
				this.weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(str);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_parametru"), e); //$NON-NLS-1$
				this.weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
			}
		}
		return weightedCodeDecision;
	}

	/**
	 * Runs the command and passes its result code to createException. A non-null error is thrown
	 * as IllegalStateException, which both callers turn into EStocktakingException.
	 */
	private int runProcess(String[] commandTab) throws IOException, InterruptedException, IllegalStateException {
		final int result = TProcess.runProcess(commandTab, logger, Level.FINE);
		final IllegalStateException error = createException(result);
		if (error != null) {
			throw error;
		}
		return result;
	}

	@Override
	public boolean showProgresWindow() {
		// This device does not request a progress window.
		return false;
	}
}
