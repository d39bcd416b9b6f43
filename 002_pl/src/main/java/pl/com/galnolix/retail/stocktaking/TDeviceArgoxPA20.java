/*
 * Drives an Argox PA-20 stocktaking collector by running helper executables from a working
 * directory and exchanging comma-separated text files with them. On export, products are filtered
 * and encoded line by line into temp_data.txt, which is renamed to data.txt before dlookup.exe is
 * started with that file, a port number and a speed code. On import, any old datainfo.txt is
 * deleted, 232_read.exe is started, and the file it leaves is parsed into a stocktaking document.
 * Port and speed are looked up in parameter definitions built by the constructor into the
 * inherited locParams list, while the weighted-barcode decision is read lazily and cached for one
 * export. Directories containing spaces are turned into their DOS short form through a temporary
 * batch file, and any non-zero helper exit code becomes an EStocktakingException.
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
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik inwentaryzującego kolektora danych
 * Wykorzystuje wiersz poleceń do pobierania i wysyłania
 * danych do kolektora Argox PA-20
 * 
 * @see Uproszczenie użyte w SDK. Np. przy wysyłaniu 
 *  danych, do kolektora wysyłamy plik o stałej nazwie.
 *
 */
class TDeviceArgoxPA20 extends AStocktakingDevice {
	
	/**
	 * File names are appended to this by plain concatenation, e.g. workDir + "data.txt", so the
	 * helper paths and data files all resolve inside it.
	 */
	private final String workDir;
    private final IEventJournal log;
    /**
     * CR LF terminator written after every product line of the upload file.
     */
    private String newLine = "\r\n";

    protected TDeviceArgoxPA20(String progPath,
	    ISIngleSectionConfigParams locConfig, IEventJournal log){
	super(Messages.getInstance().getString("TDeviceArgoxPA20.Argox_PA_20"),
		TStocktakingDeviceFactory.StocktakingDevice.ArgoxPA20, locConfig );		
	// The directory is created first and the mkdirs result is ignored, so a directory that already
	// exists is accepted.
	File ffFile = new File( progPath );
	ffFile.mkdirs();
	workDir = TTools.prepareDir( progPath );
	// Inherited path gets the absolute directory with a trailing separator; importStocks uses it
	// when reporting a missing helper.
	path = ffFile.getAbsolutePath() + File.separator;
	this.log = log;
	// Must run after workDir is assigned, because the working-directory parameter takes workDir as
	// its default.
	createParams();
    }
    
    /**
     * Relative directory name used when no other working directory is chosen.
     */
    static String getDefaultWorkingDir(){
	return "argoxpa20";
    }

    /**
     * Appends this device's parameter definitions to locParams in a fixed order: price type,
     * interface, port, bit rate, working directory. getPortNumber and getPortSpeed later find them
     * again by short name, so the short names here and there must match.
     */
    private void createParams(){

	ISingleParamDef spd;

	spd = SingleParamDefFactory.createSingleParamDef("ArgoxPA20PriceType",
		ISingleParamDef.ParamValueType.vt_IndexedList,
		"Poziom ceny", "Detaliczna", new String[]{"Detaliczna", "Zakupu"});

	// Price type is stored as an index string; only "0" and "1" set an index, any other stored
	// value leaves the definition's index as the factory created it.
	String tmp = locConfig.readParamAsStringWithDefault(spd.getShortName(), "0");
	if( tmp.equals("0") ){
	    spd.setValueIndex(0);
	} else if( tmp.equals("1") ){
	    spd.setValueIndex(1);
	}

	locParams.add(spd);
	
	//Interfejs
	spd = SingleParamDefFactory.createSingleParamDef("ArgoxPA20Interface",
		ISingleParamDef.ParamValueType.vt_IndexedList,
		Messages.getInstance().getString("TDeviceArgoxPA20.Interfejs"), 
		Messages.getInstance().getString("TDeviceArgoxPA20.RS232"), 
		new String[]{Messages.getInstance().getString("TDeviceArgoxPA20.RS232"),
			Messages.getInstance().getString("TDeviceArgoxPA20.USB")} );
	// Stored values are restored as text; when nothing is stored the definition's own default
	// applies, e.g. "115200" for the bit rate.
	spd.setValue(locConfig.readParamAsStringWithDefault(spd.getShortName(), spd.getDefaultValue()));
	locParams.add(spd);

    spd = SingleParamDefFactory.createSingleParamDef("ArgoxPA20Port",
		    ISingleParamDef.ParamValueType.vt_StringList,
		    "Port RS232", "COM1", new String[]{"COM1", "COM2", "COM3", "COM4",
		    "COM5", "COM6", "COM7", "COM8", "COM9", "COM10" });
	spd.setValue(locConfig.readParamAsStringWithDefault(spd.getShortName(), spd.getDefaultValue()));
	locParams.add(spd);

	spd = SingleParamDefFactory.createSingleParamDef("ArgoxPA20BitRate",
		ISingleParamDef.ParamValueType.vt_IndexedList, 
		Messages.getInstance().getString("TDeviceArgoxPA20.Predkosc"),
		"115200", new String[]{"9600","19200","38400","57600","115200"} );
	spd.setValue(locConfig.readParamAsStringWithDefault(spd.getShortName(), spd.getDefaultValue()));
	locParams.add(spd);
	
	//Katalog roboczy kolektora
	ISingleParamDefFile spd01 = 
		SingleParamDefFactory.createSingleParamDefForDirectory(
			"CipherLab8300WorkingDir",
			Messages.getInstance().getString("AStocktakingDevice.Katalog_sterownika"),
			new File( workDir).getAbsolutePath() );
	locParams.add(spd01);	
    }

    @Override
    public void exportProducts(IStocktakingExportData data)
	    throws EStocktakingException {
    	
	// Clearing the cached decision makes getStocktaingWeightedCodeDecision read the configuration
	// again on every export.
	weightedCodeDecision = null;	    
	try {
	    //Sprawdzenie
		if( !checkNecessaryFile( "dlookup.exe") ){
			String msg = String.format("%s: %s %s", 
					Messages.getInstance().getString("TDeviceArgoxPA20.W_katalogu_roboczym"),
					workDir,
					Messages.getInstance().getString("TDeviceArgoxPA20.Brak_wymaganego_pliku"));
			// A plain Exception is thrown so that the outer catch wraps it into
			// EStocktakingException with the loading message as context.
			throw new Exception(msg);
		}

		if( !Charset.isSupported(Encoding) ){
			String msg = String.format("%s [%s]", 
					Messages.getInstance().getString("TDeviceArgoxPA20.Blad_maszyny_wirtualnej_Javy_brak_wsparcie_dla_obslugi_strony_kodowej"),
					Encoding);
			throw new Exception(msg);
		}

	    // The upload file is completely written and renamed before the command is built, since the
	    // command passes it to the helper by name.
	    String[] cmd = createUploadProductOrder( createUploadProductFile(data) );
	    //Wykonanie
		
	    try {
	    	runProcess(cmd);
	    } catch (IllegalStateException e) {
		    throw new EStocktakingException(e.getMessage());
	    }

	} catch (Throwable e) {
	    // Device errors already carry their own message and are rethrown unchanged; anything else
	    // is wrapped.
	    if (e instanceof EStocktakingException) {
		throw (EStocktakingException) e;
	    }
	    throw new EStocktakingException(
		    Messages.getInstance().getString("TDeviceArgoxPA20.Ladowanie_produktow_na_inwentaryzator"),
		    e);
	} finally {
	    // The export data is closed on success and on every failure path.
	    data.close();
	}

    }
    
    //Parametry programu: plik danych, numer portu (0 dla USB), kod predkosci
    //(1: 115200; 2: 57600; 3: 38400; 4: 19200; 5: 9600)
    private String[] createUploadProductOrder(String dataFileName) {
		// The first element is the quoted helper path; the second is a single argument of the form
		// file,port,speed.
		String ret = "\"" + workDir + "dlookup.exe" + "\"";
		//
		String fileName = "";
		// With a space in the directory, the short DOS form is used unquoted; otherwise the full
		// path is quoted, e.g. C:\argox\ gives "C:\argox\data.txt".
		if (workDir.contains(" ")) {
			fileName = getShortFormatPathDos(workDir) + dataFileName;
		} else {
		    fileName = "\"" + workDir + dataFileName + "\"";
		}
		//
		fileName = String.format("%s,%s,%s", fileName, getPortNumber(), getPortSpeed());
		//
		return new String[]{ret, fileName};
    }
    
    /**
     * Finds the interface parameter; a value equal to USB, ignoring case, gives 0, otherwise the
     * port parameter's COM name is reduced to its number.
     */
    private int getPortNumber() {
    	for (ISingleParamDef tmp : locParams) {
    		if (tmp.getShortName().compareToIgnoreCase("ArgoxPA20Interface")==0 ) {
    			if ("USB".equalsIgnoreCase(tmp.getValue())) {
    				return 0;
    			}
			
			for (ISingleParamDef prt : locParams) {
				if (prt.getShortName().compareToIgnoreCase("ArgoxPA20Port")==0 ) {
					// Strips the COM prefix after upper-casing, e.g. com10 becomes 10.
					return TNumbersFactory.createNumber(prt.getValue().toUpperCase().replace("COM", "")).asInt();
				}
			}
    		}
    	}

    	
    	// Reached when no interface parameter, or no port parameter, is found in locParams.
    	throw new RuntimeException(Messages.getInstance().getString("TDeviceArgoxPA20.Brak_numeru_portu_COM"));
    }
    
    /**
     * Maps the bit-rate value to the helper's speed code, from 115200 as 1 down to 9600 as 5,
     * matching the table in the comment above createUploadProductOrder.
     */
    private int getPortSpeed() {
    	for (ISingleParamDef tmp : locParams) {
    		if (tmp.getShortName().compareToIgnoreCase("ArgoxPA20BitRate")==0 ) {
    			try {
    				final int speed = TNumbersFactory.createNumber(tmp.getValue()).asInt(); 			
    				switch (speed) {
					case 115200:
						return 1;
					case 57600:
						return 2;
					case 38400:
						return 3;
					case 19200:
						return 4;
					case 9600:
						return 5;
					// An unknown rate such as 4800 is logged, 115200 is saved to the
					// configuration, and code 1 is used; a failed save is ignored.
					default:
						log.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceArgoxPA20.Nie_rozpoznana_szybkosc_portu_COM")+speed);
						try { 
							locConfig.writeParamAsInt("ArgoxPA20BitRate", 115200);
						} catch (EAppConfigException e1) {}
						return 1;
					}
    				
    			} catch (NumberFormatException ex) {
    				try { 
    					locConfig.writeParamAsInt("ArgoxPA20BitRate", 115200);
    				} catch (EAppConfigException e1) {}
    				log.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceArgoxPA20.Nie_rozpoznana_szybkosc_portu_COM")+tmp.getValue());
    				return 1;
    			}
    		}
    	}
    	
    	
    	// Without a bit-rate parameter the helper still gets code 1, i.e. 115200.
    	log.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceArgoxPA20.Brak_szybkosci_portu_COM"));
    	
    	return 1;
    }

	@Override
	public boolean showProgresWindow() {
		// This device's operations run without a progress window.
		return false;
	}
	
	@Override
	public IDocumentEdiData importStocks() throws EStocktakingException {
	
		try {
			// Helper executable that reads records from the collector into a text file.
			final String filter = "232_read.exe";
			
			if( !checkNecessaryFile( filter) ){
				String msg = String.format("%s: %s", 
						Messages.getInstance().getString("TDeviceArgoxPA20.Brak_wymaganego_pliku"), 
						path + filter);
				throw new EStocktakingException(msg);
			}

			if( !Charset.isSupported(Encoding) ){
				throw new EStocktakingException(
						Messages.getInstance().getString("TDeviceArgoxPA20.Blad_maszyny_wirtualnej_javy")+" [" + Encoding + "]");
			}
				
			//Wykonanie
			final String fileName = "datainfo.txt";
			
			//Usuniecie starego pliku z danymi - jesli istnieje
			File stareDane = new File(workDir + fileName);
			// The old file is removed first so that, if the helper writes nothing, the existence
			// check after the run fails instead of importing stale data.
			if (stareDane.exists()) {
				stareDane.delete();
			}
			
			// The download command passes the target file, port, speed and an extra "o" field to
			// the helper.
			String[] par = createDownloadProductOrder(filter, fileName);

			try {
				
				runProcess(par);
				
			} catch (IllegalStateException e) {
				throw new EStocktakingException(e.getMessage());
			}

			//Przetwarzanie pliku
			File file = new File(workDir+fileName);
			// A successful exit code alone is not enough; the output file must also exist.
			if( !file.exists()){
				String msg = String.format("%s %s %s %s", 
						Messages.getInstance().getString("TDeviceArgoxPA20.W_katalogu_roboczym"), 
						workDir,
						Messages.getInstance().getString("TDeviceArgoxPA20.Brak_wymaganego_pliku"),
						file.getName());
				throw new EStocktakingException(msg);
			}
			return getProducts(file);

		} catch (Throwable e) {
			if (e instanceof EStocktakingException) {
				throw (EStocktakingException) e;
			}
			throw new EStocktakingException(
					Messages.getInstance().getString("TDeviceArgoxPA20.Pobieranie_produktow_z_inwentaryzatora"), e);
		}
	}
	
	/**
	 * Reads the helper's output line by line in Encoding and builds the import document.
	 */
	private TStocktakingImportDocEdi getProducts(File file) throws IOException{
		
		String line = "";
		
		TStocktakingImportDocEdi ret = new TStocktakingImportDocEdi();
		
		FileInputStream fis = new FileInputStream( file );
		
		BufferedReader bis = new BufferedReader( new InputStreamReader (new BufferedInputStream(fis, 2048), Encoding), 128); 

		line = bis.readLine();
		while (line != null){
			try {
				// A line that cannot be decoded is logged and skipped, so one bad record does not
				// stop the import.
				ret.addItem( decodeDownloadProductLine(line) );
			} catch (EStocktakingException e) {
				log.logEvent(Level.SEVERE, e.getMessage(), e);
			}	
			line = bis.readLine();
		}

		// The reader is closed here only after the loop completes without an IOException.
		if(bis != null)
			bis.close();
		
		// With PackImportProducts enabled, the document is packed before it is returned.
		if(getPack())
			ret.pack();
		
		return ret;
	}	
    private boolean getPack(){
    	return locConfig.readParamAsBooleanWithDefault("PackImportProducts", false);
    } 
	
	/**
	 * Splits on commas, trims each field, and picks the record type from the field count.
	 */
	private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line) throws EStocktakingException{
		
		try {
			TStocktakingImportDocEdiItem ret = new TStocktakingImportDocEdiItem();
			
			// String.split drops trailing empty fields, so "590123,," has one field and is read as
			// a bare barcode; an empty line gives one empty barcode.
			String lineTab[] = line.split(",");
			
			for(int i=0 ; i<lineTab.length ; i++){
				lineTab[i] = lineTab[i].trim();
			}		
			
			// Example: "5901234123457, 2" gives barcode 5901234123457 with quantity 2 as
			// BarcodeQuantity; a third field adds the price.
			if(lineTab.length==1){
				ret.setBarcode(lineTab[0]);
				ret.setRecordType(IDocumentEdiItem.EdiItemRecordType.Barcode);
			}else if(lineTab.length==2){
				String arg0 = lineTab[0];
				INumber arg1 = TNumbersFactory.createNumber(lineTab[1]);
			
				ret.setBarcode(arg0);
				ret.setQuantity(arg1);
				ret.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantity);
					
			}else if(lineTab.length==3){
				String arg0 = lineTab[0];
				INumber arg1 = TNumbersFactory.createNumber(lineTab[1]);
				INumber arg2 = TNumbersFactory.createNumber(lineTab[2]);
			
				ret.setBarcode(arg0);
				ret.setQuantity(arg1);
				ret.setPrice(arg2);
				ret.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantityPrice);
					
			}else{
				String msg = String.format("%s: [%s]", Messages.getInstance().getString("TDeviceArgoxPA20.Nie_rozpoznany_format"), line);
				// More than three fields is rejected; this and any number parse error are wrapped
				// into EStocktakingException, which getProducts logs.
				throw new Exception(msg);
			}
	
			return ret;
		} catch (Throwable e) {
			throw new EStocktakingException(
					Messages.getInstance().getString("TDeviceCPL8300AG.Blad_przy_parsowaniu_otrzymanej_lini"), e);
		}

	}
	
	/*
	 * Parametry programu: plik danych, numer portu (0 dla USB), kod predkosci, "o"
	 */
	private String[] createDownloadProductOrder(String filter, String fileName){
    	
    	// The data path is never quoted here, so a directory with spaces must go through the short
    	// DOS form.
    	String finalDir = workDir;
    	
    	// W nazwach katalogow nie moze wystepowac spacja
    	if(workDir.contains(" ")){
    		finalDir = getShortFormatPathDos(workDir);
        }
    	
    	// Example: C:\argox\ with USB at 115200 yields C:\argox\datainfo.txt,0,1,o.
    	StringBuilder sb = new StringBuilder(finalDir + fileName);
    	sb.append(",");
    	sb.append(getPortNumber());
    	sb.append(",");
    	sb.append(getPortSpeed());
    	sb.append(",");
    	sb.append("o");
    	
    	// The helper itself is quoted with the original workDir, so spaces in the executable path
    	// are allowed.
    	String ret = "\"" + workDir + filter + "\"";	

    	return new String[]{ret, sb.toString()};
    }	
	
	/**
	 * Utworzenie pliku z danymi do wysłania na kolektor
	 * 
	 * @param data
	 * @return Nazwa pliku
	 * @throws Exception 
	 */
	private String createUploadProductFile(IStocktakingExportData data) throws Exception{
		// Writes to a temporary name and renames to data.txt only after the writer is closed; both
		// old files are removed first.
		String filePath = workDir + "data.txt";
		String filePathTemp = workDir + "temp_data.txt";
		
		File file = new File(filePath);
		if( file.exists() )
			file.delete();
		
		File tempFile = new File(filePathTemp);
		if( tempFile.exists() )
			tempFile.delete();
		
		// true selects the retail price; a stored ArgoxPA20PriceType of "1" selects the purchase
		// net price instead.
		boolean priceType = true;
		if( locConfig.readParamAsStringWithDefault("ArgoxPA20PriceType","0").equals("1")){
			priceType = false;
		}
		
		OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(tempFile), Encoding);
			
        // Each product that passes checkUploadProduct yields one line for each of its barcodes.
        for(int i=0 ; i<data.getItemCount() ; i++){
        	
        	if( checkUploadProduct(data, i, priceType)){
    			String[] barcode = data.getProductBarcodeTab(i);
    			for(int j=0 ; j<barcode.length ; j++){
    				// Skips barcodes that are blank, longer than 13 characters after trimming, or
    				// weighted when the decision is NotExport.
    				if( barcode[j].trim().length() == 0 || barcode[j].trim().length() > 13
    						|| (barcode[j].contains("?") && getStocktaingWeightedCodeDecision() == TStocktaingWeightedCodeDecision.NotExport))
    					continue;
    				String towar = codeUploadProductLine(data, barcode[j], i, priceType);
    				fos.write(towar);
    			}
        	}
        }
        
		fos.close();
		
		tempFile.renameTo(file);
		
		return file.getName();
	}
	
	/**
	 * Czy towar może zostać przesłany
	 * @return TRUE - można wysłać
	 */
	private boolean checkUploadProduct( IStocktakingExportData data, int productIndex, boolean priceType) throws Exception{
		
		// Refuses products without a name or main barcode, and weighted codes, those containing
		// '?', when the decision is NotExport. Out-of-range price or quantity only produces a
		// warning; the product is still sent.
		String name = data.getProductName(productIndex).trim();
    	String barcode = data.getProductBarcode(productIndex).trim();
    	INumber qty = data.getProductStock(productIndex);
    	// Shifting the decimal point by 2 compares the price in hundredths against 99999. Example:
    	// 1000.00 becomes 100000 and is flagged, and codeUploadProductLine then sends it as zero.
    	INumber price = priceType ? data.getProductPrice(productIndex).moveDecimalPoint(2) : data.getProductPricePurchaseNetto(productIndex).moveDecimalPoint(2);
    	INumber progNajmniejsza = TNumbersFactory.createNumber(99999);

    	if( name.isEmpty()){
			String msg = String.format("%s: %s %s", 
					Messages.getInstance().getString("TDeviceArgoxPA20.Towaru_o_kodzie"),
					barcode, 
					Messages.getInstance().getString("TDeviceArgoxPA20.Nie_mozna_wyslac_z_powodu_braku_nazwy"));
    		log.logEvent(Level.WARNING, msg);
    		return false;
    	}
    	
    	if( barcode.isEmpty()){
			String msg = String.format("%s: %s %s", 
					Messages.getInstance().getString("TDeviceArgoxPA20.Towaru_o_nazwie"),
					name, 
					Messages.getInstance().getString("TDeviceArgoxPA20.Nie_mozna_wyslac_z_powodu_braku_kodu_kreskowego"));
    		log.logEvent(Level.WARNING, msg);
    		return false;
    	}
    	
    	// Export and ExportConstantPart only log; the '?' handling for ExportConstantPart happens
    	// in codeUploadProductLine.
    	if( barcode.contains("?")){
    		String msg = "";	    		
    		switch (getStocktaingWeightedCodeDecision()) {
	    		case Export:	
	    			msg = String.format("%s: %s %s", 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Kod"),
	    					barcode, 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Jest_wazony_wysylam_calosc"));
	    			log.logEvent(Level.WARNING, msg);		    				
    				break;
	    		case ExportConstantPart:
	    			msg = String.format("%s: %s %s", 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Kod"),
	    					barcode, 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Jest_wazony_wysylam_czesc_calkowita"));
	    			log.logEvent(Level.WARNING, msg);		    				
	    			break;			    			
	    		case NotExport:	    			
	    			msg = String.format("%s: %s %s", 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Kod"),
	    					barcode, 
	    					Messages.getInstance().getString("TDeviceArgoxPA20.Jest_wazony_nie_wysylam"));
	    			log.logEvent(Level.WARNING, msg);		    				
    				return false;
	    		default:
	    			break;
    		}
    	}
    	
    	if( price.isNegative() || price.compareTo(progNajmniejsza)>0){
			String msg = String.format("%s: %s %s", 
					Messages.getInstance().getString("TDeviceArgoxPA20.Towar"),
					name, 
					Messages.getInstance().getString("TDeviceArgoxPA20.Zostanie_wyslany_z_zerowa_cena"));
    		log.logEvent(Level.WARNING, msg);
    	}
    	
    	// Quantity is compared without shifting, so a stock of 100000 is flagged here and
    	// numberToString later writes it as zero.
    	if( qty.isNegative() || qty.compareTo(progNajmniejsza)>0){
			String msg = String.format("%s: %s %s", 
					Messages.getInstance().getString("TDeviceArgoxPA20.Towar"),
					name, 
					Messages.getInstance().getString("TDeviceArgoxPA20.Zostanie_wyslany_z_zerowa_cena"));
    		log.logEvent(Level.WARNING, msg);
    	}
    	
		return true;
	}
	
	
	/**
	 * Reads WeightedCodeExport once and caches it until exportProducts clears the cache; a missing
	 * setting means NotExport.
	 */
	private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
		if(weightedCodeDecision == null){
			String ret = locConfig.readParamAsStringWithDefault("WeightedCodeExport", TStocktaingWeightedCodeDecision.NotExport.name());
			try{
				weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(ret);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				log.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceArgoxPA20.Blad_podczas_parsowania_parametru"), e);
				// A stored name that is not an enum constant is logged and treated as NotExport.
				weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
			}
		}
		return weightedCodeDecision;
	}
	
	/**
	 * Kodowanie towaru do formatu kolektora
	 * @return Linia z danymi towaru
	 * @throws Exception 
	 */
	private String codeUploadProductLine(
			IStocktakingExportData data,
			String barcode,
			int productIndex, boolean priceType) throws Exception{
		
		// Builds one collector line: name,barcode,quantity,0,price followed by CR LF.
		StringBuilder sb = new StringBuilder("");
		
		final String separator = ",";

		// Commas in the name become spaces so they cannot split fields, and the name is then cut
		// to 40 characters.
		final String name2 = data.getProductName(productIndex).replace(",", " ");
    	final INumber qty = data.getProductStock(productIndex);
    	final INumber price = priceType ? data.getProductPrice(productIndex) : data.getProductPricePurchaseNetto(productIndex);
    	INumber progNajmniejsza = TNumbersFactory.createNumber(99999);
    	
    	final int maxNameLen = 40;
    	String name;
		if(name2.length()>maxNameLen)
			name = name2.substring(0, maxNameLen);
		else
			name = name2;
    	
    	// For ExportConstantPart and NotExport the '?' characters are removed; Export sends the
    	// barcode unchanged.
    	if( barcode.contains("?")){
    		switch (getStocktaingWeightedCodeDecision()) {
	    		case ExportConstantPart:
	    		case NotExport:	    			
	    			barcode = barcode.replace("?", "");
	    			break;
	    		default:
	    			break;
    		}
    	}
		
		sb.append(name);
		sb.append(separator);
		sb.append(barcode);
		sb.append(separator);
		sb.append(numberToString(qty, progNajmniejsza, true));
		sb.append(separator);
		sb.append(numberToString(TNumbersFactory.ZERO, progNajmniejsza, true));
		sb.append(separator);
		// Uses the same hundredths test as checkUploadProduct, e.g. 1234.56 becomes 123456 and is
		// sent as zero; otherwise the unshifted price is formatted.
		sb.append(numberToString(price.moveDecimalPoint(2).compareTo(progNajmniejsza) > 0 ? TNumbersFactory.ZERO : price, progNajmniejsza, false));
		sb.append(newLine);
		
		return sb.toString();
	}
	
	/**
	 * Values that are negative or above 99999 become zero. Prices use pattern 0.00; quantities use
	 * 0.000 below 10000 and 0.00 from 10000, so 12345.5 is written with two decimals.
	 */
	private String numberToString(INumber qty,  INumber progNajmniejsza, boolean quantity){
		
		if( qty.isNegative() || qty.compareTo(progNajmniejsza)>0)
			qty = TNumbersFactory.ZERO;
		
		if( !quantity){
			return qty.toStringFormatted("0.00");
		}else{
			
			if( qty.compareTo(TNumbersFactory.createNumber("100000"))>=0)
				return qty.toStringFormatted("0.0");
			else if( qty.compareTo(TNumbersFactory.createNumber("10000"))>=0)
				return qty.toStringFormatted("0.00");
			else
				return qty.toStringFormatted("0.000");
		}
	}	

	
	private int runProcess(String[] para) throws IOException, InterruptedException {
		// Helper output is logged at FINE; the exit code decides success.
		int ret = TProcess.runProcess(para, log, Level.FINE);
		// Both callers turn this IllegalStateException into EStocktakingException.
		IllegalStateException ex = createException(ret);
		if (ex != null)
			throw ex;
		return ret;
	}
	
	@Override
	protected IllegalStateException createException(int number){
		// Exit code 0 means success and yields no exception; e.g. code 3 gives the device error
		// message followed by [3].
		if(number == 0)
			return null;
		
		String msg = Messages.getInstance().getString("TDeviceArgoxPA20.Numer_bledu_otrzymanego_z_urzadzenia") + " [" + number + "]";
    	
    	return new IllegalStateException(msg);	
	}
	
    //W nazwach katalogow nie moze wystepowac spacja
    private String getShortFormatPathDos(String inFilePath) {
    	// Finds the 8.3 short form of a directory by writing a one-line batch file into it,
    	// running it, and reading the output. Returns null when writing or running fails.
    	log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Kolektor_Argox_PA20_w_nazwie_sa_spacje"));
		String outFilePath;
		try {
			String tmpBatPath = inFilePath + "temp.bat";
			// Inside a batch file the for variable is written %%I, and %%~sI expands to the short
			// name of the quoted path.
			String command = "for %%I in (\"" + inFilePath + "\") do echo %%~sI";
			PrintStream outStream = null;
			log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Tworze_tymczasowy_plik_bat") + ": " + tmpBatPath);
			try {
				outStream = new PrintStream(new FileOutputStream(tmpBatPath));
				log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Dodaje_do_niego_polecenie") + ": " + command);
				outStream.print(command);
			} finally {
				if (outStream != null)
					outStream.close();
			}
			log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Uruchamiam_bat") + ": " + tmpBatPath);
			Process process = new ProcessBuilder(tmpBatPath).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			outFilePath = "";
			while ((line = reader.readLine()) != null) {
				// cmd echoes each command before running it, so the echoed command line contains
				// "echo" and the line after it holds the short path.
				if (line.toLowerCase().contains("echo")) {
					outFilePath = reader.readLine();
				}
			}
			log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Sciezka_w_formacie_dosowym") + ": " + outFilePath);
			File tmpFile = new File(tmpBatPath);
			log.logEvent(Level.FINE,Messages.getInstance().getString("TDeviceArgoxPA20.Kasuje_plik_tymczasowy") + ": " + tmpBatPath);
			// The batch file is deleted only after its output has been read.
			tmpFile.delete();
		} catch (FileNotFoundException e) {
			log.logEvent(Level.WARNING,Messages.getInstance().getString("TDeviceArgoxPA20.Nie_znaleziono_tymczasowego_pliku"),e);
			outFilePath = null;
		} catch (IOException e) {
			log.logEvent(Level.WARNING,e.getMessage(),e);
			outFilePath = null;
		}
		return outFilePath;
	}	
   
}
