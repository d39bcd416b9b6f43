/*
 * Drives a stocktaking collector through external executables kept in the working directory.
 * exportProducts writes the product list to a comma-separated file and passes it to dlookup.exe.
 * importStocks runs a reader executable chosen by the interface setting and parses the file it
 * leaves behind into an EDI document. Both build one comma-joined argument from the port, speed
 * and interface settings held in locParams, and run it through runProcess, which turns a failing
 * exit code into an exception. A working path containing a space is replaced by its short DOS
 * form, obtained from a temporary batch file.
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
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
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

class TDeviceCPL8300AG extends AStocktakingDevice {

	/**
	 * Line terminator appended to every record of the upload file: a carriage return followed by a
	 * line feed.
	 */
	private String newLine="\r\n";
	
	static String getDefaultWorkingDir() {
		return "cpltorellag"; //$NON-NLS-1$
	}
	
	/**
	 * Creates the working directory if it is absent and keeps its absolute path with a trailing
	 * separator, so later code builds file paths by plain concatenation such as path+"data.imp".
	 * createParams runs last because it reads workDir for the directory parameter.
	 */
	protected TDeviceCPL8300AG(String configDirPath, ISIngleSectionConfigParams config, IEventJournal logger) {
		super("TORELL CipherLab 8200/8300 AG", //$NON-NLS-1$
				TStocktakingDeviceFactory.StocktakingDevice.CipherLab8300AG, 
				config
		);
		this.workDir = new File(configDirPath);
		this.workDir.mkdirs();
		this.path = workDir.getAbsolutePath()+File.separator;
		this.logger = logger;
		createParams();
	}
	
	/**
	 * Checks the prerequisites, writes data.imp and runs dlookup.exe on it; the finally block
	 * closes the export data in every outcome. An EStocktakingException passes through unchanged.
	 * Anything else, including the RuntimeException from getPortNumber, is wrapped with a generic
	 * upload message.
	 */
	@Override
	public void exportProducts(IStocktakingExportData data) throws EStocktakingException {
		// Clears the cached weighted-code decision so that each export reads WeightedCodeExport
		// from configuration again.
		weightedCodeDecision = null;
		try {

			String exeName = "dlookup.exe"; //$NON-NLS-1$
			if(checkNecessaryFile(exeName)==false)
				throw new Exception(Messages.getInstance().getString("TDeviceCPL8300AG.W_katalogu_roboczym")+workDir.getAbsolutePath()+Messages.getInstance().getString("TDeviceCPL8300AG.Brak_wymaganego_pliku")+exeName); //$NON-NLS-1$ //$NON-NLS-2$

			// Encoding is checked before any file is written, because the upload writer opens the
			// file with it.
			if (!Charset.isSupported(Encoding)) {
				throw new Exception(Messages.getInstance().getString("TDeviceCPL8300AG.Blad)maszyny_wirtualnej_Javy_brak_wsparcia_dla_obslugi_strony_kodowej")+Encoding+"]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			String fileName = createUploadProductFile(data);
			String[] command = createUploadProductOrder(fileName);
			
			File file = new File(path+"load.ini"); //$NON-NLS-1$
			if(file.exists()) file.delete();
			// runProcess reports a failing exit code as an IllegalStateException; only its message
			// is carried into the stocktaking exception.
			try {
				runProcess(command);
			} catch(IllegalStateException e) {
				throw new EStocktakingException(e.getMessage());
			}
			
		} catch (Throwable e) {
            if (e instanceof EStocktakingException) {
                throw (EStocktakingException) e;
            }
			throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.Ladowanie_produktow_na_inwentaryzator"), e); //$NON-NLS-1$
		} finally {
			data.close();
		}
	}

	/**
	 * Picks the reader executable from the interface setting, removes any old datainfo.imp, runs
	 * the reader and parses the file it produced. The old result must be deleted first: the
	 * existence check after the run is the only proof that this run wrote the file, so a leftover
	 * copy would otherwise be parsed as new data.
	 */
	@Override
	public IDocumentEdiData importStocks() throws EStocktakingException {
		try {
			String fileName = getFileNameForInterface();
			
			if(!checkNecessaryFile(fileName))
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.W_katalogu_roboczym")+workDir.getAbsolutePath()+Messages.getInstance().getString("TDeviceCPL8300AG.Brak_wymaganego_pliku")+fileName); //$NON-NLS-1$ //$NON-NLS-2$

			if (!Charset.isSupported(Encoding)) {
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.Blad_maszyny_wirtualnej_javy")+Encoding+"]");				 //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			String resultFileName = "datainfo.imp"; //$NON-NLS-1$
			File resultFile = new File(path+resultFileName);
			if(resultFile.exists())
				resultFile.delete();

			String[] command = createDownloadProductOrder(fileName, resultFileName);
			try {
				runProcess(command);
			} catch(IllegalStateException e) {
				throw new EStocktakingException(e.getMessage());
			}
			
			resultFile =  new File(path+resultFileName); 
			if(resultFile.exists()==false)
				throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.W_katalogu_roboczym")+workDir.getAbsolutePath()+Messages.getInstance().getString("TDeviceCPL8300AG.Brak_spodziewanego_pliku")+resultFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			
			IDocumentEdiData dedi = getProducts(resultFile);
			
			return dedi;
		} catch (Throwable e) {
            if (e instanceof EStocktakingException) {
                throw (EStocktakingException) e;
            }
			throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.Pobieranie_produktow_z_inwentaryzatora"), e); //$NON-NLS-1$
		}
	}

	@Override
	public boolean showProgresWindow() {
		return false;
	}
	
	/**
	 * Decides whether item i may be uploaded, judging it by its main barcode. It logs a warning
	 * and returns false for an empty name, an empty code, a code longer than 13 characters, or a
	 * weighted code when the decision is NotExport. An out-of-range price or stock only logs a
	 * warning and still returns true; codeUploadProductLine later writes such values as zero.
	 */
	private boolean checkUploadProduct(IStocktakingExportData data, int i, boolean detail) throws Exception {
		
		String name = data.getProductName(i).trim();
		String code = data.getProductBarcode(i).trim();
		
		INumber stock = data.getProductStock(i);
		INumber price = null; 
		if(detail)
			price = data.getProductPrice(i).moveDecimalPoint(+2); // zmieniamy na format w groszach
		else
			price = data.getProductPricePurchaseNetto(i).moveDecimalPoint(+2); // zmieniamy na format w groszach
		INumber max = TNumbersFactory.createNumber(99999);
		
		if (name.length()==0) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Towaru_o_kodzie")+code+Messages.getInstance().getString("TDeviceCPL8300AG.Nie_mozna_wyslac_z_powodu_braku_nazwy")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		if (code.length()==0) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Towaru_o_nazwie")+name+Messages.getInstance().getString("TDeviceCPL8300AG.Nie_mozna_wyslac_z_powodu_braku_kodu_kreskowego")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		if (code.length()>13) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Kod")+code+Messages.getInstance().getString("TDeviceCPL8300AG.Jest_nie_wlasciwy_nie_wysylam")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		// A question mark in the code marks it as weighted. Export and ExportConstantPart only log
		// which form will be sent, while NotExport rejects the item.
		if(code.contains("?")){ //$NON-NLS-1$
			switch (getStocktaingWeightedCodeDecision()) {
			case Export:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Kod2")+code+Messages.getInstance().getString("TDeviceCPL8300AG.Jest_wazony_wysylam_calosc")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case ExportConstantPart:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Kod2")+code+Messages.getInstance().getString("TDeviceCPL8300AG.Jest_wazony_wysylam_czesc_calkowieta")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case NotExport:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Kod2")+code+Messages.getInstance().getString("TDeviceCPL8300AG.Jest_wazony_nie_wysylam")); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		
		// The price is compared in hundredths, so the limit 99999 flags any price above 999.99.
		// For example, 1200.00 becomes 120000, which exceeds the limit.
		if (price.isNegative() || price.compareTo(max)>0)	{
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Towar")+name+Messages.getInstance().getString("TDeviceCPL8300AG.Zostanie_wyslany_z_zerowa_cena")); //$NON-NLS-1$ //$NON-NLS-2$
		} 
		
		// Stock is compared without scaling, so only a quantity below zero or above 99999 is
		// flagged.
		if (stock.isNegative() || stock.compareTo(max)>0) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Towar")+name+Messages.getInstance().getString("TDeviceCPL8300AG.Zostanie_wyslany_z_zerowa_cena")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}
	
	/**
	 * Builds one record for the given barcode of item i, in the form code,name,price,stock and
	 * ending with newLine. Commas in the name become spaces so they cannot split the record, and
	 * the name is cut to its first 14 characters.
	 */
	private String codeUploadProductLine(IStocktakingExportData data, String code, int i, boolean detail) throws Exception {
		String line = ""; //$NON-NLS-1$
		String separator = ","; //$NON-NLS-1$
		
		String name = data.getProductName(i).replace(",", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		INumber stock = data.getProductStock(i);
		INumber price;
		if(detail)
			price = data.getProductPrice(i); 
		else 
			price = data.getProductPricePurchaseNetto(i); 
		INumber max = TNumbersFactory.createNumber(99999);
		
		int maxNameLength = 14;
		if(name.length()>maxNameLength)
			name = name.substring(0, maxNameLength);
	
		// Only Export keeps the question marks; ExportConstantPart removes them. NotExport codes
		// are filtered out by the caller, but they would also be stripped if one arrived here.
		if(code.contains("?")){ //$NON-NLS-1$
			switch (getStocktaingWeightedCodeDecision()) {
			case Export:
				break;
			case ExportConstantPart:
			case NotExport:
				code = code.replace("?", ""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		}
		
		line = line + code; 
		line = line + separator;
		line = line + name;
		line = line + separator;
		// The price is zeroed when its value in hundredths exceeds 99999, the same test as in
		// checkUploadProduct, and is then written with pattern 0.00. For example, 12.50 stays as
		// it is, while 1500 scales to 150000 and is sent as zero.
		line = line + NumbetToString(price.moveDecimalPoint(2).compareTo(max) > 0 ? TNumbersFactory.ZERO : price, max, false);
		line = line + separator;
		// Stock uses the ranged formatting, so how many decimals it gets depends on its size.
		line = line + NumbetToString(stock, max, true);
		line = line + newLine; 
		return line;
	}

	/**
	 * Builds the reader command as the executable path plus one argument. That argument joins with
	 * commas the result file path, port number, speed code and the fixed flags 1,1,1,1,0,0,0,1.
	 * Neither path is quoted here.
	 */
	private String[] createDownloadProductOrder(String exeName, String resultFileName) {
		String separator = ","; //$NON-NLS-1$
		String exe = this.path + exeName;
		String dosPath = this.path;
		// Because the argument is unquoted, a working path containing a space is replaced by its
		// short DOS form from getShortFormatPathDos.
		if(this.path.contains(" ")) //$NON-NLS-1$
			dosPath = getShortFormatPathDos();
		
		String arg = dosPath + resultFileName;
		arg = arg + separator + String.valueOf(getPortNumber());
		arg = arg + separator + String.valueOf(getPortSpeed());
		arg = arg + separator + String.valueOf(1);
		arg = arg + separator + String.valueOf(1);
		arg = arg + separator + String.valueOf(1);
		arg = arg + separator + String.valueOf(1);
		arg = arg + separator + String.valueOf(0);
		arg = arg + separator + String.valueOf(0);
		arg = arg + separator + String.valueOf(0);
		arg = arg + separator + String.valueOf(String.valueOf(1));
		return new String[]{exe, arg};
	}

	/**
	 * Writes the upload records into data.tmp and renames it to data.imp only after the writer is
	 * closed, so data.imp never holds a half-written list. A product that fails is logged, and the
	 * loop goes on with the next one. Only the file name is returned; callers join it with the
	 * working path.
	 */
	private String createUploadProductFile(IStocktakingExportData data) throws Exception {
		int i;
		
		File file = new File(path+"data.imp"); //$NON-NLS-1$
		File tmpFile = new File(path+"data.tmp"); //$NON-NLS-1$
		if(file.exists()) file.delete();
		if(tmpFile.exists()) tmpFile.delete();
		
		boolean detailPrice = true;
		// A stored CPL8300AG_PriceType of 1 selects getProductPricePurchaseNetto; 0, a missing
		// value or any other value keeps getProductPrice.
		if(locConfig.readParamAsStringWithDefault("CPL8300AG_PriceType", "0").equals("1")) detailPrice=false; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
	    OutputStreamWriter flow = new OutputStreamWriter(new FileOutputStream(tmpFile),Encoding);
		for (i=0; i<data.getItemCount(); i++) {
			try {
				if(checkUploadProduct(data, i, detailPrice)) {
					// Every entry of the barcode table gets its own record, provided it is 1 to 13
					// characters after trimming and is not a weighted code while the decision is
					// NotExport. The untrimmed code is what gets written.
					String[] codes = data.getProductBarcodeTab(i);
					for(int j = 0; j < codes.length; j++)
						if (codes[j].trim().length() > 0 && codes[j].trim().length() <= 13
								&& !(codes[j].contains("?") && getStocktaingWeightedCodeDecision() == TStocktaingWeightedCodeDecision.NotExport))
							flow.write(codeUploadProductLine(data, codes[j], i, detailPrice));
				}
			} catch(Exception e) {
				logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Ladowanie_produktow_na_inwentaryzator"), e); //$NON-NLS-1$
			}
		}

	    flow.close();
	    tmpFile.renameTo(file);
		return file.getName();
	}

	/**
	 * Builds the dlookup.exe command: the quoted executable path plus one comma-joined argument.
	 * The argument holds the data file, port number, speed code, interface code and a trailing 1.
	 * The data file path is quoted, unless it contains a space, in which case the unquoted short
	 * DOS path is used.
	 */
	private String[] createUploadProductOrder(String fileName) {
		String exa = "\""+path+"dlookup.exe\""; //$NON-NLS-1$ //$NON-NLS-2$
		 
		String arg;
		if(path.contains(" ")) { //$NON-NLS-1$
			arg = getShortFormatPathDos()+fileName;
		} else {
			arg = "\""+path+fileName+"\"";  //$NON-NLS-1$//$NON-NLS-2$
		}
			
		arg = arg + "," + String.valueOf(getPortNumber()); //$NON-NLS-1$
		arg = arg + "," + String.valueOf(getPortSpeed()); //$NON-NLS-1$
		arg = arg + "," + String.valueOf(getLookupInterface()); //$NON-NLS-1$
		arg = arg + "," + "1"; //$NON-NLS-1$ //$NON-NLS-2$
		return new String[]{exa, arg};
	}
	
	/**
	 * Registers the device settings in locParams, each set from the stored configuration or from
	 * its default. The getters below look these definitions up by short name, so the names here
	 * must match the ones they search for.
	 */
	private void createParams() {
		ISingleParamDef sp; 

		// cena detaliczna lub zakupu
		sp =  SingleParamDefFactory.createSingleParamDef(
				"CPL8300AG_PriceType", //$NON-NLS-1$
				ISingleParamDef.ParamValueType.vt_IndexedList,
				"Poziom ceny", //$NON-NLS-1$
				"Detaliczna", //$NON-NLS-1$
				new String[] {
						"Detaliczna", //$NON-NLS-1$
						"Zakupu", //$NON-NLS-1$
				}
		);
		// The price type is stored as an index. Only 0 or 1 select an entry; any other stored
		// value leaves the definition's default selection in place.
		String val = locConfig.readParamAsStringWithDefault(sp.getShortName(), "0"); //$NON-NLS-1$
		if(val.equals("0")) //$NON-NLS-1$
			sp.setValueIndex(0);
		else if(val.equals("1")) //$NON-NLS-1$
			sp.setValueIndex(1);
		locParams.add(sp);

		sp =  SingleParamDefFactory.createSingleParamDef(
				"CPL8300AG_Interface", //$NON-NLS-1$
				ISingleParamDef.ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TDeviceCPL8300AG.Interface"), //$NON-NLS-1$
				Messages.getInstance().getString("TDeviceCPL8300AG.RS232"), //$NON-NLS-1$
				new String[] {
						Messages.getInstance().getString("TDeviceCPL8300AG.RS232"), //$NON-NLS-1$
						Messages.getInstance().getString("TDeviceCPL8300AG.Dok_komunikacyjny"), //$NON-NLS-1$
						Messages.getInstance().getString("TDeviceCPL8300AG.IrDa"), //$NON-NLS-1$
						Messages.getInstance().getString("TDeviceCPL8300AG.Modem"), //$NON-NLS-1$
				}
		);
		sp.setValue( locConfig.readParamAsStringWithDefault(sp.getShortName(), sp.getDefaultValue()) );
		locParams.add(sp);

		// Port values keep the COM prefix; getPortNumber strips it to get the number.
		sp =  SingleParamDefFactory.createSingleParamDef(
				"CPL8300AG_Port", //$NON-NLS-1$
				ISingleParamDef.ParamValueType.vt_StringList,
				"Port RS232", //$NON-NLS-1$
				"COM6", //$NON-NLS-1$
				new String[] {
						"COM1", //$NON-NLS-1$
						"COM2", //$NON-NLS-1$
						"COM3", //$NON-NLS-1$
						"COM4", //$NON-NLS-1$
						"COM5", //$NON-NLS-1$
						"COM6", //$NON-NLS-1$
						"COM7", //$NON-NLS-1$
						"COM8", //$NON-NLS-1$
						"COM9", //$NON-NLS-1$
						"COM10", //$NON-NLS-1$
				}
		);
		sp.setValue( locConfig.readParamAsStringWithDefault(sp.getShortName(), sp.getDefaultValue()) );
		locParams.add(sp);
		
		// The bit rate is held as its text, such as 115200, and getPortSpeed turns it into the
		// speed code.
		sp =  SingleParamDefFactory.createSingleParamDef(
				"CPL8300AG_BitRate", //$NON-NLS-1$
				ISingleParamDef.ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TDeviceCPL8300AG.Predkosc"), //$NON-NLS-1$
				"115200", //$NON-NLS-1$
				new String[] {
						"9600", //$NON-NLS-1$
						"19200", //$NON-NLS-1$
						 "38400", //$NON-NLS-1$
						"57600", //$NON-NLS-1$
						"115200",   //$NON-NLS-1$
				}
		);
		sp.setValue( locConfig.readParamAsStringWithDefault(sp.getShortName(), sp.getDefaultValue()) );
		locParams.add(sp);
		
		// The working-directory parameter starts from the directory set in the constructor.
		ISingleParamDefFile spd = SingleParamDefFactory.createSingleParamDefForDirectory(
				"CPL8300AG_WorkingDir", //$NON-NLS-1$
				Messages.getInstance().getString("AStocktakingDevice.Katalog_sterownika"), //$NON-NLS-1$
				workDir.getAbsolutePath()
		); 
		locParams.add(spd);
	}
	
	/**
	 * Finds the short DOS form of path by writing temp.bat with a for loop whose %~sI modifier
	 * prints the short name, running it, and reading its output. The batch file is deleted
	 * afterwards. On a file or IO error the problem is logged and null is returned.
	 */
	private String getShortFormatPathDos() {
		String temporaryFileName = "temp.bat"; //$NON-NLS-1$
		String temporaryFilePath ;
		FileNotFoundException fne = null;
		IOException ioe = null; 
		
		logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Kolektor_torell_w_nazwie_sa_spacje")); //$NON-NLS-1$
		try {
			temporaryFilePath = path + temporaryFileName;
			String cmd = "for %%I in (\""+path+"\") do echo %%~sI"; //$NON-NLS-1$ //$NON-NLS-2$
			PrintStream out = null;
			logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Tworze_tymczasowy_plik_bat")+temporaryFilePath); //$NON-NLS-1$
			try {
				out = new PrintStream( new FileOutputStream( temporaryFilePath ) );
				logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Dodaje_do_niego_polecenie")+cmd); //$NON-NLS-1$
				out.print( cmd );
			} finally {
				if ( out != null ) {
					out.close();
				}
			}
			
			logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Uruchamiam_bat")+temporaryFilePath); //$NON-NLS-1$
			Process proc = new ProcessBuilder(temporaryFilePath).start();
			String bufferLine;
			
			InputStreamReader inputStreamReader = new InputStreamReader(proc.getInputStream());
			BufferedReader output = new BufferedReader(inputStreamReader);

			// This local variable shadows the field path; the field was used above to build the
			// batch file, and from here on the name means the short path being read.
			String path = ""; //$NON-NLS-1$
			// linia po echu polecenia zawiera sciezke w formacie DOS
			while((bufferLine = output.readLine()) != null) {
				if(bufferLine.toLowerCase().contains("echo")) //$NON-NLS-1$
					path = output.readLine();
			}
			
			logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Sciezka_w_formacie_dosowym")+path); //$NON-NLS-1$
			File temporaryFile = new File(temporaryFilePath);
			logger.logEvent(Level.FINE, Messages.getInstance().getString("TDeviceCPL8300AG.Kasuje_plik_tymczasowy")+temporaryFilePath); //$NON-NLS-1$
			temporaryFile.delete();

			return path;
		} catch (FileNotFoundException e) {
			fne = e;
		} catch (IOException e) {
			ioe = e;
		}
		
		if(fne != null) logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCPL8300AG.Nie_znaleziono_tymczasowego_pliku"), fne); //$NON-NLS-1$
		if(ioe != null) logger.logEvent(Level.WARNING, "IOException", ioe); //$NON-NLS-1$
		
		return null;
	}

	/**
	 * Parses one line of the result file after trimming each field. Two fields give barcode and
	 * quantity; four give barcode, name, price and quantity. Any other field count, or a number
	 * that fails to parse, ends in an EStocktakingException. For example, "590123,3" yields
	 * barcode 590123 with quantity 3. String.split drops trailing empty fields, so "590123,3,"
	 * also counts as two fields.
	 */
	private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line) throws EStocktakingException {
		
		try {
			TStocktakingImportDocEdiItem item = new TStocktakingImportDocEdiItem();
			String[] shares = line.split(","); //$NON-NLS-1$
			for(int i = 0; i < shares.length; i++) shares[i] = shares[i].trim();
			if(shares.length==2) {
				String barcode;
				INumber quantity;

				barcode = shares[0];
				quantity = TNumbersFactory.createNumber(shares[1]);
				item.setBarcode(barcode);
				item.setQuantity(quantity);
				// dokument na podstawie kodu kreskowego i ilości
				item.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantity);
				return item;
			
			} else if(shares.length==4) {

				// shares[0] code, shares[1] name, shares[2] price, shares[3] stock
				String barcode;
				String productName;
				INumber price;
				INumber quantity;
								
				barcode = shares[0];
				productName = shares[1];
				price = TNumbersFactory.createNumber(shares[2]);
				quantity = TNumbersFactory.createNumber(shares[3]);
				item.setBarcode(barcode);
				item.setProductName(productName);
				item.setPrice(price);
				item.setQuantity(quantity);
				item.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantityPriceName);
				return item;
			} else {
				throw new Exception(Messages.getInstance().getString("TDeviceCPL8300AG.Nie_rozpoznany_format")+line+"]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Throwable e) {
			throw new EStocktakingException(Messages.getInstance().getString("TDeviceCPL8300AG.Blad_przy_parsowaniu_otrzymanej_lini"), e); //$NON-NLS-1$
		}		
	}

	/**
	 * Maps the interface setting, compared ignoring case, to the reader executable. RS232 and IrDA
	 * use 232_read.exe, Dok komunikacyjny uses ir_read.exe, and the localized Modem label uses
	 * modem_read.exe. An unknown value or a missing parameter is logged, RS232 is written to the
	 * stored configuration with write errors ignored, and 232_read.exe is returned. The definition
	 * in locParams keeps its current value.
	 */
	private String getFileNameForInterface() {
		for(ISingleParamDef pd: locParams)
			if(pd.getShortName().compareToIgnoreCase("CPL8300AG_Interface")==0) { //$NON-NLS-1$
				String iface = pd.getValue();
				if(iface.compareToIgnoreCase("RS232")==0) //$NON-NLS-1$
					return "232_read.exe"; //$NON-NLS-1$
				else if(iface.compareToIgnoreCase("IrDA")==0) //$NON-NLS-1$
					return "232_read.exe"; //$NON-NLS-1$
				else if(iface.compareToIgnoreCase("Dok komunikacyjny")==0) //$NON-NLS-1$
					return "ir_read.exe"; //$NON-NLS-1$
				else if(iface.compareToIgnoreCase(Messages.getInstance().getString("TDeviceCPL8300AG.Modem"))==0)  //$NON-NLS-1$
					return "modem_read.exe"; //$NON-NLS-1$
				else {
					logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Nie_rozponznay_interfejs_urzadzenia")+iface); //$NON-NLS-1$
					try {
						locConfig.writeParamAsString("CPL8300AG_Interface", "RS232"); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (EAppConfigException e) {
					}
					return "232_read.exe"; //$NON-NLS-1$
				}
			}
		logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Brak_parametru_interfejsu_urzadzenia")); //$NON-NLS-1$
		try {
			locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");  //$NON-NLS-1$//$NON-NLS-2$
		} catch (EAppConfigException e) {
		}
		return "232_read.exe"; //$NON-NLS-1$
	}
	
	/**
	 * Gives the interface code passed to dlookup.exe: 1 for RS232 or IrDA, 2 for Dok komunikacyjny
	 * and 3 for Modem. An unknown or missing value is logged, RS232 is written to the stored
	 * configuration, and 1 is returned. Unlike getFileNameForInterface, Modem is matched here as a
	 * literal.
	 */
	private int getLookupInterface() {
		for(ISingleParamDef pd: locParams)
			if(pd.getShortName().compareToIgnoreCase("CPL8300AG_Interface")==0) { //$NON-NLS-1$
				String iface = pd.getValue();
				if(iface.compareToIgnoreCase("RS232")==0) //$NON-NLS-1$
					return 1;
				else if(iface.compareToIgnoreCase("IrDA")==0) //$NON-NLS-1$
					return 1;
				else if(iface.compareToIgnoreCase("Dok komunikacyjny")==0) //$NON-NLS-1$
					return 2;
				else if(iface.compareToIgnoreCase("Modem")==0)  //$NON-NLS-1$
					return 3;
				else {
					logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Nie_rozpoznany_interfejs_urzadzenia")+iface); //$NON-NLS-1$
					try {
						locConfig.writeParamAsString("CPL8300AG_Interface", "RS232"); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (EAppConfigException e) {
					}
					return 1;
				}
			}
		logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Brak_parametru_interfejsu_urzadzenia")); //$NON-NLS-1$
		try {
			locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");  //$NON-NLS-1$//$NON-NLS-2$
		} catch (EAppConfigException e) {
		}
		return 1;
	}
	
	/**
	 * PackImportProducts, false by default, decides whether getProducts packs the imported
	 * document.
	 */
	private boolean getPack() {
		return locConfig.readParamAsBooleanWithDefault("PackImportProducts", false); //$NON-NLS-1$
	}
	
	/**
	 * Gets the port number by upper-casing the setting and removing COM, so COM6 gives 6. A
	 * missing parameter throws a RuntimeException, which exportProducts and importStocks wrap as a
	 * stocktaking error.
	 */
	private int getPortNumber() {
		String name;
		for(ISingleParamDef pd: locParams) 
			if(pd.getShortName().compareToIgnoreCase("CPL8300AG_Port")==0) { //$NON-NLS-1$
				name = pd.getValue().toUpperCase().replace("COM", ""); //$NON-NLS-1$ //$NON-NLS-2$
				INumber number = TNumbersFactory.createNumber(name);
				return number.asInt();
			}
		throw new RuntimeException(Messages.getInstance().getString("TDeviceCPL8300AG.Brak_numeru_portu_COM")); //$NON-NLS-1$
	}
	
	/**
	 * Converts the bit rate into the speed code the executables take, in reverse order of speed:
	 * 9600 gives 5, 19200 gives 4, 38400 gives 3, 57600 gives 2 and 115200 gives 1. A rate whose
	 * parsing throws NumberFormatException, or one not in this list, is logged, 115200 is written
	 * to the stored configuration, and 1 is returned. A missing parameter is logged and also gives
	 * 1.
	 */
	private int getPortSpeed() {
		String speedString;
		int speed;
		for(ISingleParamDef pd: locParams) 
			if(pd.getShortName().compareToIgnoreCase("CPL8300AG_BitRate")==0) { //$NON-NLS-1$
				try {
					speedString = pd.getValue();
					INumber number = TNumbersFactory.createNumber(speedString);
					speed = number.asInt();
				}
				catch(NumberFormatException e) {
					try {
						locConfig.writeParamAsInt("CPL8300AG_BitRate", 115200); //$NON-NLS-1$
					} catch (EAppConfigException ex) {
					}
					logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Nie_rozpoznana_szybkosc_portu_COM")+pd.getValue()); //$NON-NLS-1$
					return 1;
				}
				switch (speed) {
				case 9600:
					return 5;
				case 19200:
					return 4;
				case 38400:
					return 3;
				case 57600:
					return 2;
				case 115200:
					return 1;
				default:
					logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Nie_rozpoznana_szybkosc_portu_COM")+speed); //$NON-NLS-1$
					try {
						locConfig.writeParamAsInt("CPL8300AG_BitRate", 115200); //$NON-NLS-1$
					} catch (EAppConfigException e) {
					}
					return 1;
				}
			}
		logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Brak_szybkosci_portu_COM")); //$NON-NLS-1$
		return 1;
	}

	/**
	 * Reads the result file line by line in Encoding and adds each decoded line to a new document.
	 * A line that fails to decode is logged and skipped, so one bad record does not stop the
	 * import. After reading, the document is packed when getPack is true.
	 */
	private TStocktakingImportDocEdi getProducts(File res) throws IOException {
		InputStreamReader in;		
		TStocktakingImportDocEdi dedi = new TStocktakingImportDocEdi();
		FileInputStream fis = new FileInputStream(res);
		in = new InputStreamReader(new BufferedInputStream(fis, 2*1024),Encoding);

		BufferedReader reader = new BufferedReader(in,128);
		String line;
		for (line = reader.readLine(); line!=null; line = reader.readLine()) {
			try {
				dedi.addItem(decodeDownloadProductLine(line));
			} catch (EStocktakingException e) {
				logger.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		
        if(reader!=null) reader.close();
        if(getPack()) dedi.pack();
		return dedi;
	}	

	/**
	 * Reads WeightedCodeExport once and caches it in weightedCodeDecision until exportProducts
	 * clears it. A missing value means NotExport, and a value matching no constant is logged and
	 * also treated as NotExport.
	 */
	private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
		if(weightedCodeDecision==null) {
			String s = locConfig.readParamAsStringWithDefault("WeightedCodeExport", TStocktaingWeightedCodeDecision.NotExport.name()); //$NON-NLS-1$
			try {
				weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(s);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCPL8300AG.Blad_przy_parsowaniu_parametru"), e); //$NON-NLS-1$
				weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
			}
		}
		return weightedCodeDecision;
	}
	
	/**
	 * Formats a value for the upload file, first replacing anything below zero or above max with
	 * zero. Without range the pattern is 0.00. With range, values of 100000 or more use 0.0,
	 * values from 10000 use 0.00, and smaller ones use 0.000; for example, a stock of 250 gets
	 * three decimals.
	 */
	private String NumbetToString(INumber number, INumber max, boolean range) {
		if (number.isNegative() || number.compareTo(max)>0) {
			number = TNumbersFactory.ZERO;
		}
		
		if(range==false) 
			return number.toStringFormatted("0.00"); //$NON-NLS-1$
		
		if (number.compareTo(TNumbersFactory.createNumber("100000"))>=0) { //$NON-NLS-1$
			return number.toStringFormatted("0.0"); //$NON-NLS-1$
		} else if (number.compareTo(TNumbersFactory.createNumber("10000"))>=0) { //$NON-NLS-1$
			return number.toStringFormatted("0.00"); //$NON-NLS-1$
		} else {
			return number.toStringFormatted("0.000");			 //$NON-NLS-1$
		}
	} 
	
	// uruchamia proces
	// rzuca wyjątkiem, jesli proces zakończył się niepowodzeniem
	private int runProcess(String[] command) throws IOException, InterruptedException {
		int res;
		res = TProcess.runProcess(command, logger, Level.FINE);
		// TProcess.runProcess logs the process at FINE and returns its exit code. createException
		// turns a code it treats as a failure into an IllegalStateException, which is thrown here;
		// otherwise the exit code is returned.
		IllegalStateException e = createException(res);
		if(e!=null) throw e;
		return res;
	}
}
