/*
 * Exports product (PLU) records to a Digi SM label scale by writing text files for the external
 * driver SM_eth.exe, running it, and reading back its error file. export builds a TExpBuf from the
 * data source, verifies and trims the records, and for a non-empty batch calls createConfigFiles,
 * createPluRecs, processData and processResult in that order. These steps share the exeDir,
 * expBuf, dataToProcess and errorList fields. The driver's finish is detected by the appearance of
 * Semafor.txt, and lines in Bledy.txt mark individual PLUs as not transferred before saveTrOk
 * stores the outcome.
 */
package pl.com.galnolix.labelscale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.labelscale.ILabelScaleController.EExportType;
import pl.com.galnolix.labelscale.ILabelScaleProgressListener.LPVState;
import pl.com.galnolix.labelscale.TExpBuf.ECodeSL;
import pl.com.galnolix.labelscale.TExpBuf.EPluCreateMehod;
import pl.com.galnolix.labelscale.TExpBuf.TPluRec;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TLabelScale_DigiSM extends ALabelScale implements ILabelScale {

	/**
	 * Export buffer for the current run only: created at the start of export and set to null in
	 * its finally block, so the helper steps may use it only while export is running.
	 */
	private TExpBuf expBuf;
	/**
	 * Driver directory from cfgScaleDriverDir, always ending with a separator once export sets it,
	 * so file names can simply be appended to it.
	 */
	private String exeDir;
	/**
	 * Set to true only after Towary.txt has been written, and tested by processData and
	 * processResult to decide whether the driver runs and its result is read.
	 */
	private boolean dataToProcess = false;
	/**
	 * Per-PLU error messages collected from Bledy.txt, shown as error entries only after saveTrOk
	 * has stored the transfer flags.
	 */
	private List<String> errorList;

	/**
	 * Parameter keys. Enum name() and toString() return the same text here, so both forms are used
	 * as the short name when storing and looking up parameters.
	 */
	private enum EConfig {
		cfgScaleDriverDir,
		cfgScaleAddressIP,
		cfgTimeoutResult,
		cfgBarcodeFormat,
		cfgLabelFormat,
		cfgDibalExportDescription,
		cfgDibalFontSizeDescription,
		cfgDibalFontSizeProduct,
		cfgDibalPrntPackedDay,
		cfgDibalExeHide,
		PluCreateMethod,
		PluWhatIsWeighed,
		PluStart,
		PluEnd,
		PluPefixShortCode
	}
	
	/**
	 * Passes the class name, an HTML description (the two messages joined by a br tag), the
	 * display name and a short identifier to ALabelScale.
	 */
	TLabelScale_DigiSM() {
		super("pl.com.galnolix.labelscale.TLabelScale_DigiSM", //$NON-NLS-1$
			Messages.getInstance().getString("TLabelScale_DigiSM.Sterownik_testowano_na_Digi_SM_100") //$NON-NLS-1$
			+ "<br>" //$NON-NLS-1$
			+ Messages.getInstance().getString("TLabelScale_DigiSM.Testowano_na_sterowniku_SM_eth_exe_w_wersji_1_0_0_0"), //$NON-NLS-1$
			"Digi SM", "LS_DigiSM"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Registers every parameter definition in config under its short name; the getParamAs* helpers
	 * at the end of the class read the values back by the same EConfig key.
	 */
	@Override
	protected void setParams(HashMap<String, ISingleParamDef> config) {

		ISingleParamDef param = SingleParamDefFactory.createSingleParamDefForDirectory(EConfig.cfgScaleDriverDir.name(),
				Messages.getInstance().getString("TLabelScale_DigiSM.Katalog_sterownikow"), //$NON-NLS-1$
				"C:\\Digi\\"); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgScaleAddressIP.name(), ParamValueType.vt_String,
				Messages.getInstance().getString("TLabelScale_DigiSM.Adres_IP"), //$NON-NLS-1$
				"192.168.0.230", 0, 0); //$NON-NLS-1$
		config.put(param.getShortName(), param);				

		// Seconds processResult waits for the semaphore file, limited to 1..600.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgTimeoutResult.toString(),
				ParamValueType.vt_Integer, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Timeout_oczekiwania_na_wynik_operacji_s"), //$NON-NLS-1$
				"60", 1, 600);
		config.put(param.getShortName(), param);
		
		// The chosen index is sent to the driver plus one, so the first entry is sent as 01 in the
		// barcode format field of each record.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgBarcodeFormat.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_DigiSM.Format_kodu_kreskowego_na_etykiecie"), 4, //$NON-NLS-1$
				new String[] {"F1F2 CCCCC S XXXX S", //$NON-NLS-1$
							"F2 CCCCCC S XXXX S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F1F2 CCCCC 0 XXXX SD", //$NON-NLS-1$
							"F1F2 CCCCCC XXXX S", //$NON-NLS-1$
							"F1F2 CCCCC XXXXX S", //$NON-NLS-1$
							"F2 CCCCCC XXXXX S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F2 CCCCC XXXXXX S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F1F2 CCCCCCCCCC S", //$NON-NLS-1$
							"F1F2 CCCC XXXXXX S", //$NON-NLS-1$
							"F1F2 CCCCC S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F2 CC XXXX S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"No barcode (kod 12) " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony)"), //$NON-NLS-1$ //$NON-NLS-2$
							"F1X1 CCCCC S XXXX S", //$NON-NLS-1$
							"F1X2 CCCCCC XXXX S", //$NON-NLS-1$
							"F1F2 CCCC S XXXXX S", //$NON-NLS-1$
							"F2 CCCCC S XXXXX S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F1F2 CCC XXXXXXX S", //$NON-NLS-1$ 
							"F1F2 CC XXXXXXXX S", //$NON-NLS-1$ 
							"CCC WWWW PPPPP S " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"No barcode (kod 20) " + Messages.getInstance().getString("TLabelScale_DigiSM.niedozwolony"), //$NON-NLS-1$ //$NON-NLS-2$
							"F1F2 CCCCC S XXXX S"}); //$NON-NLS-1$
		config.put(param.getShortName(), param);	
		
		// The index is sent unchanged in a two-digit field, so the default entry is sent as 00, T1
		// as 01 and so on.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgLabelFormat.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_DigiSM.Format_etykiety"), 17, //$NON-NLS-1$
				new String[] {Messages.getInstance().getString("TLabelScale_DigiSM.Domyslny"), //$NON-NLS-1$
							"T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8", "T9", "T10", "T11", "T12", "S", "A", "B", "C", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8" }); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(param.getShortName(), param);
		
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgDibalFontSizeProduct.toString(),
				ParamValueType.vt_Integer, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Rozmiar_czcionki_nazwy_towaru_na_etykiecie"), //$NON-NLS-1$
				"6", 0, 9); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgDibalFontSizeDescription.toString(),
				ParamValueType.vt_Integer, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Rozmiar_czcionki_opisow_na_etykiecie"), //$NON-NLS-1$
				"6", 0, 9); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		// In this and the next two Tak/Nie lists, index 0 is Tak; makePLURec and processData
		// compare against or pass these indices directly.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgDibalExportDescription.name(),
				ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Eksportowac_pola_Opis_1_2_3"), //$NON-NLS-1$
				Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
				new String[] {Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
					Messages.getInstance().getString("TLabelScale_DigiSM.Nie")}); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgDibalPrntPackedDay.name(),
				ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Drukowac_Pakowano_dnia"), //$NON-NLS-1$
				Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
				new String[] {Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
					Messages.getInstance().getString("TLabelScale_DigiSM.Nie")}); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		// The raw index is passed as the I= driver argument: 0 for Tak, 1 for Nie.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.cfgDibalExeHide.name(),
				ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_DigiSM.Ukryj_sterownik_podczas_pracy"), //$NON-NLS-1$
				Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
				new String[] {Messages.getInstance().getString("TLabelScale_DigiSM.Tak"), //$NON-NLS-1$
					Messages.getInstance().getString("TLabelScale_DigiSM.Nie")}); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		// Index 0 becomes EPluCreateMehod.cm_Auto and index 1 becomes cm_Barcode in export.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.PluCreateMethod.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_DigiSM.Sposob_tworzenia_PLU"), 1, //$NON-NLS-1$
				new String[] {	
						Messages.getInstance().getString("TLabelScale_DigiSM.Numer_towaru_z_automatu"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_DigiSM.Numer_towaru_z_kodu_kreskowego")}); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		// Index 0 selects short codes, which makePLURec builds from the prefix and the product
		// number; index 1 uses the full normalized barcode.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.PluWhatIsWeighed.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_DigiSM.Jako_kody_wazone"), 1, //$NON-NLS-1$
				new String[] {	
						Messages.getInstance().getString("TLabelScale_DigiSM.Krotkie_np"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_DigiSM.Dlugie_np")}); //$NON-NLS-1$
		config.put(param.getShortName(), param);
		
		param = SingleParamDefFactory.createSingleParamDef(EConfig.PluStart.toString(), ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_DigiSM.Kod_poczatkowy_kody_krotkie"), "1", 1, 9999);  //$NON-NLS-1$//$NON-NLS-2$
		config.put(param.getShortName(), param);

		param = SingleParamDefFactory.createSingleParamDef(EConfig.PluEnd.toString(), ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_DigiSM.Kod_koncowy_kody_krotkie"), "9999", 1, 9999);  //$NON-NLS-1$//$NON-NLS-2$
		config.put(param.getShortName(), param);

		// Limited to 20..29, so the prefix always takes exactly the two characters of the %2d
		// field in the short code.
		param = SingleParamDefFactory.createSingleParamDef(EConfig.PluPefixShortCode.toString(), ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_DigiSM.Przedrostek_wazony_kody_krotkie"), "29", 20, 29);  //$NON-NLS-1$//$NON-NLS-2$
		config.put(param.getShortName(), param);
	}

	/**
	 * On the clear path only the POS product export data is cleared. Otherwise the buffer is
	 * prepared, verified and sent, and LastExportTime is written even when nothing was sent. Any
	 * failure is reported and rethrown as ELabelScaleException, and the buffer is always released.
	 */
	@Override
	public void export(EExportType exportType) throws ELabelScaleException {

		msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Eksport_do_wagi_o_ID") + deviceId + " [Digi SM]", LPVState.LPV_None); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		try {
			expBuf = new TExpBuf(this, dataSource);
			errorList = new ArrayList<String>();
			
			if (exportType == EExportType.et_ClearPosProductExport) {
				expBuf.clearAllPosProductExport(deviceId);
			} else {
				// Captured before any work, so LastExportTime records the start of this export
				// rather than its end.
				IDateTime cTime = TDateTimeFactory.createDateTime();
				expBuf.prepareExpBuf(deviceId, exportType);

				// przygotowanie parametrow wstepnych
				EPluCreateMehod cmCreate = getParamAsIndex(EConfig.PluCreateMethod) == 0 ?
						EPluCreateMehod.cm_Auto : EPluCreateMehod.cm_Barcode;
				
				ECodeSL codesSL = getParamAsIndex(EConfig.PluWhatIsWeighed) == 0 ?
						ECodeSL.sl_Short : ECodeSL.sl_Long;
								
				int pluStart = getParamAsInt(EConfig.PluStart);
				int pluEnd = getParamAsInt(EConfig.PluEnd);
				
				// weryfikacja poprawnosci danych do eksportu
				expBuf.verifyPluRecs(cmCreate, codesSL, pluStart, pluEnd);				
				// Names are cut to 29 characters to match the 29-character text fields of the
				// driver record.
				expBuf.substringNamesToLength(29);
								
				exeDir = getParamAsString(EConfig.cfgScaleDriverDir);
				if (exeDir.endsWith(File.separator) == false) {
					exeDir += File.separator;
				}
						
				// With nothing to send, the driver files and process are skipped entirely.
				if (expBuf.getCountToSend() != 0) {
					createConfigFiles();
					createPluRecs();
					processData();
					processResult();
					
					// Runs after processResult has set trOk on each record, so the saved state
					// reflects the driver's error file.
					expBuf.saveTrOk(deviceId);

					for (String err : errorList) {
						msgAdd(err, LPVState.LPV_Error);
					}
				}
					
				String value = cTime.toStringFormatted("yyyyMMddHHmmssSSS"); //$NON-NLS-1$
				dataSource.writeProperty(deviceId,
						"LastExportTime", value); //$NON-NLS-1$
			}
			
			msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Zakonczono_poprawnie"), LPVState.LPV_Ok); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();		
			msgS(LPVState.LPV_Error);
			
			String msg = Messages.getInstance().getString("TLabelScale_DigiSM.Blad_podczas_wysylania_danych_do_wagi") + deviceId; //$NON-NLS-1$		
			msgNotifyError(msg + "\r\n" + e.getMessage(), e); //$NON-NLS-1$
			
			throw new ELabelScaleException(msg, e);
		} finally {
			// Drops the buffer so its records are not kept between exports.
			expBuf = null;
			dispose();
			msgNotifyEnd();
		}
	}				

	/**
	 * Writes wagi.ini with a single scale entry holding the configured IP address, and sm_eth.ini
	 * naming the input, error and semaphore files inside exeDir.
	 */
	private void createConfigFiles() throws ELabelScaleException {
		
		try {		
			StringBuilder cntString = new StringBuilder();
			cntString.append(String.format("[%d]\r\n", 1)); //$NON-NLS-1$
			cntString.append(String.format("Nazwa=%s\r\n", "Waga1")); //$NON-NLS-1$ //$NON-NLS-2$
			cntString.append(String.format("Adres=%s\r\n", getParamAsString(EConfig.cfgScaleAddressIP))); //$NON-NLS-1$
			writeToFile(exeDir + "wagi.ini", cntString); //$NON-NLS-1$
			
			StringBuilder ethString = new StringBuilder();
			ethString.append(String.format("[Zbiory]\r\n")); //$NON-NLS-1$ 
			ethString.append(String.format("DaneWej=%s\r\n", exeDir + "Towary.txt")); //$NON-NLS-1$ //$NON-NLS-2$
			ethString.append(String.format("DaneWyj=%s\r\n", exeDir + "Bledy.txt")); //$NON-NLS-1$ //$NON-NLS-2$
			ethString.append(String.format("SemaforWyj=%s\r\n", exeDir + "Semafor.txt")); //$NON-NLS-1$ //$NON-NLS-2$
			writeToFile(exeDir + "sm_eth.ini", ethString); //$NON-NLS-1$
			
			// A semaphore left by an earlier run is deleted so that processResult waits for the
			// one produced by this run.
			File file = new File(exeDir + "Semafor.txt"); //$NON-NLS-1$
			if (file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Blad_zapisu_plikow_konfiguracyjnych"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Concatenates one driver record per buffered PLU and reports progress with a 1-based counter.
	 * Records whose status is not add, update or delete contribute an empty string.
	 */
	private void createPluRecs() throws ELabelScaleException {

		ArrayList<TPluRec> pluArray = expBuf.getPluRecs();

		msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Programowanie_towarow"), LPVState.LPV_None); //$NON-NLS-1$

		StringBuilder pluRec = new StringBuilder();
		for (int ix = 0, p = 1; ix < pluArray.size(); ix++, p++) {
			pluRec.append(makePLURec(pluArray.get(ix)));
			msgP(p);
		}

		// If every record was empty, no data file is written and dataToProcess is left unchanged.
		if (pluRec.length() > 0) {
			try {
				writeToFile(exeDir + "Towary.txt", pluRec); //$NON-NLS-1$
				dataToProcess = true;
			} catch (IOException e) {
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Blad_tworzenia_pliku_danych")); //$NON-NLS-1$
			}
		}
		
		msgS(LPVState.LPV_Ok);
	}

	/**
	 * Builds one fixed-width CRLF-terminated driver line for a PLU. Add and update both use record
	 * type 0 and delete uses type 1. Any other status returns an empty string, which createPluRecs
	 * then adds nothing for.
	 */
	private String makePLURec(TPluRec plu) {
		
		String rec = new String();
		
		int recType = 0;
		
		switch (plu.status) {
		case st_Add:
		case st_Upd:
			recType = 0;
			break;
		case st_Del:
			recType = 1;
			break;
		default:
			return rec;
		}
		
		String prodName = plu.product.getName();
		prodName = TTools.strMax(prodName, 29);		
		
		int szDescription1 = getParamAsInt(EConfig.cfgDibalFontSizeProduct);
		int szDescription2 = getParamAsInt(EConfig.cfgDibalFontSizeDescription);
		
		String desc1Free = new String();
		String desc2Free = new String();
		String desc3Free = new String();
		
		// Descriptions are sent only when cfgDibalExportDescription is Tak (index 0); otherwise
		// the three fields stay empty and are padded with spaces.
		if (getParamAsIndex(EConfig.cfgDibalExportDescription) == 0) {
			if (plu.product.getDescription(0).isEmpty() == false) {
				desc1Free = plu.product.getDescription(0);
				desc1Free = TTools.strMax(desc1Free, 29);
			}

			if (plu.product.getDescription(1).isEmpty() == false) {
				desc2Free = plu.product.getDescription(1);
				desc2Free = TTools.strMax(desc2Free, 29);
			}

			if (plu.product.getDescription(2).isEmpty() == false) {
				desc3Free = plu.product.getDescription(2);
				desc3Free = TTools.strMax(desc3Free, 29);
			}
		}
		
		// The price is sent in hundredths as an integer: 12.34 times 100 formats as "1234" and
		// parses to 1234, which %08d writes as 00001234.
		int price = Integer.parseInt(plu.product.getPrice().multiply(TNumbersFactory.HUNDRED).toStringFormatted("0")); //$NON-NLS-1$
		
		String codeFree = new String();
		
		String codeW = new String();
		int unitType = 1;
		int precision = 1;
		// Short code example: prefix 29 and normalized code "123" give "29" + "0123" + "0000000" =
		// "2901230000000" (13 characters). The code is converted with strToIntDef using 0 as the
		// default. Long codes keep the normalized barcode with each '?' replaced by '0'.
		if (getParamAsIndex(EConfig.PluWhatIsWeighed) == 0) {
			codeW = String.format("%2d%04d0000000",  //$NON-NLS-1$
					getParamAsInt(EConfig.PluPefixShortCode), TTools.strToIntDef(plu.barcode.getNormalizedCode(), 0));
		} else {
			codeW = plu.barcode.getNormalizedCode().replace("?", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
			
		// A non-zero unit precision selects unit type 0, precision 3 and a trailing "1" on the
		// code; otherwise unit type 1, precision 1 and a trailing "0". A 13-character code plus
		// this digit fills the 14-character code field.
		if (plu.product.getUnitPrecision() != 0) {
			unitType = 0;
			precision = 3;
			codeFree = codeW + "1";  //$NON-NLS-1$
		} else {
			unitType = 1;
			precision = 1;
			codeFree = codeW + "0";  //$NON-NLS-1$
		}
		
		// rekord PLU o stalej szerokosci pol dla sterownika SM_eth.exe
		rec = String.format("%1d" + "%08d" +  //$NON-NLS-1$ //$NON-NLS-2$
				"%1d" + "%-29s" +  //$NON-NLS-1$ //$NON-NLS-2$
				"%1d" + "%-29s" +  //$NON-NLS-1$ //$NON-NLS-2$
				"%1d" + "%-29s" +  //$NON-NLS-1$ //$NON-NLS-2$
				"%1d" + "%-29s" +  //$NON-NLS-1$ //$NON-NLS-2$
				"%08d" + //$NON-NLS-1$
				"%1d" +  //$NON-NLS-1$
				"%02d" +  //$NON-NLS-1$
				"%02d" +  //$NON-NLS-1$
				"%14s" +  //$NON-NLS-1$
				"%4s" + //$NON-NLS-1$
				"%1s" + "%3s" + //$NON-NLS-1$ //$NON-NLS-2$
				"%4s" +  //$NON-NLS-1$
				"%1s" + "%3s" + //$NON-NLS-1$ //$NON-NLS-2$
				"%1s" + "%3s" + "%4s" + "%4s" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"%1d" + "\r\n", //$NON-NLS-1$ //$NON-NLS-2$
				recType, plu.sendPlu,
				szDescription1, prodName, szDescription2, desc1Free,
				szDescription2, desc2Free, szDescription2, desc3Free,
				price, unitType, getParamAsIndex(EConfig.cfgLabelFormat), getParamAsIndex(EConfig.cfgBarcodeFormat)+1, codeFree,	
				"0001", "0", "000", "0000", "0", "000", getParamAsIndex(EConfig.cfgDibalPrntPackedDay) == 0 ? "1" : "0", "000", "0000", "0000", precision); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		// Field widths when every value fits: type 1, PLU 8, four pairs of font size 1 and text
		// 29, price 8, unit type 1, label format 2, barcode format 2, code 14, then constant
		// fields, the packed-day flag (1 for Tak) and precision 1, 185 characters before CRLF. A
		// longer value widens its field and shifts every field after it.
		return rec;
	}

	/**
	 * Runs SM_eth.exe from exeDir with W=1 and the hide flag, logging its output at FINE. A
	 * failure to start, or a non-zero exit code, aborts the export.
	 */
	private void processData() throws ELabelScaleException {
		
		if (dataToProcess) {
			msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Eksport_danych_na_urzadzenie"), LPVState.LPV_None); //$NON-NLS-1$

			String[] arguments = new String[]{exeDir + "SM_eth.exe", "W=1", "I=" + getParamAsIndex(EConfig.cfgDibalExeHide)}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			int exitCode;
			try {
				exitCode = TProcess.runProcess(arguments, log, Level.FINE);
			} catch (Exception e) {
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Blad_uruchomienia_rozkazu"));				 //$NON-NLS-1$
			}
			if (exitCode != 0) {
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Blad_zwrocony_przez_sterownik") //$NON-NLS-1$
						+ exitCode);
			}

			msgS(LPVState.LPV_Ok);
		}
	}

	/**
	 * Polls every 500 ms for Semafor.txt until the timeout, e.g. 60 s gives 60000 ms and about 120
	 * checks. It then marks every record as transferred and clears the flag for each PLU listed in
	 * Bledy.txt.
	 */
	private void processResult()
			throws ELabelScaleException {
		
		if (dataToProcess) {
			msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Oczekiwanie_na_zakonczenie_operacji"), LPVState.LPV_None); //$NON-NLS-1$

			File sem = new File(exeDir + "Semafor.txt"); //$NON-NLS-1$
			
			long start = System.currentTimeMillis();
			int max = getParamAsInt(EConfig.cfgTimeoutResult) * 1000;
			
			while (sem.exists() == false) {
				if ((System.currentTimeMillis() - start) >= max) {
					throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Timeout_oczekiwania_na_wynik_operacji"));					 //$NON-NLS-1$
				} 
				TTools.sleep(500);
			}
			
			msgS(LPVState.LPV_Ok);
			
			// All records start as transferred; only those named in the error file are set back to
			// false below.
			for (TPluRec plu : expBuf.getPluRecs()) {
				plu.trOk = true;
			}
			
			// wynik przekazywany z urzadzenia
			msgAdd(Messages.getInstance().getString("TLabelScale_DigiSM.Przetwarzanie_wyniku_operacji"), LPVState.LPV_None); //$NON-NLS-1$
			
			BufferedReader input = null;
			try {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(exeDir + "Bledy.txt"), "Cp1250"); //$NON-NLS-1$ //$NON-NLS-2$
				input = new BufferedReader(isr);
				
				String line;
				while ((line = input.readLine()) != null) {
					// Each line is tab-separated: the word selected with index 3 is parsed as the
					// PLU number, and the word selected with index 5 is the message text.
					String eActionType = TTools.selectWord(line, 3, "\t"); //$NON-NLS-1$
					int eActionTypeI = Integer.parseInt(eActionType);
					
					String eText = TTools.selectWord(line, 5, "\t"); //$NON-NLS-1$					
					// This device-unavailable text means nothing was programmed, so the whole
					// export fails instead of being reported per PLU.
					if (eText.trim().equals("Urz\u0105dzenie niedost\u0119pne")) { //$NON-NLS-1$
						throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DigiSM.Urzadzenie_niedostepne")); //$NON-NLS-1$
					}
					
					// Only the first record with a matching send number is marked as failed.
					for (TPluRec plu : expBuf.getPluRecs()) {
						if (plu.sendPlu == eActionTypeI) {
							plu.trOk = false;
							break;
						}
					}
					
					errorList.add(Messages.getInstance().getString("TLabelScale_DigiSM.Blad_przetwarzania_PLU_") + eActionTypeI + " [" + eText + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} catch (ELabelScaleException e) {
				throw e;
			} catch (Exception e) {
				// brak lub nieczytelny plik wyniku jest pomijany
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						// blad zamkniecia pliku wyniku jest pomijany
					}
				}
			}
			
			msgS(LPVState.LPV_Ok);
		}
	}

	/**
	 * Creates missing parent directories and writes the text encoded as Cp1250; FileOutputStream
	 * replaces any earlier content. The stream is flushed and closed in finally, and an
	 * IOException from write or close reaches the caller.
	 */
	private void writeToFile(String fileName, StringBuilder data) throws IOException {
		FileOutputStream ofs = null;
		try {
			File file = new File(fileName);
			file.getParentFile().mkdirs();
			file.createNewFile();
			ofs = new FileOutputStream(file);
			ofs.write(data.toString().getBytes("Cp1250")); //$NON-NLS-1$
		} catch (IOException e) {
			throw e;
		} finally {
			if (ofs != null) {
				ofs.flush();
				ofs.close();
			}
		}
	}

	
	// ---- pomocnicze
	
	private String getParamAsString(EConfig key) {
		// Returns the stored text value of the parameter, looked up by the key's string form.
		return config.getParam(key.toString()).getValue();
	}

	private int getParamAsIndex(EConfig key) {
		// Returns the selected position in an indexed-list parameter; callers compare it with 0 or
		// send it to the driver as is.
		return config.getParam(key.toString()).getValueIndex();
	}

	/**
	 * Returns -1 after logging when the value is not an integer. Callers use that value unchanged:
	 * a timeout of -1 gives max = -1000, so the first check in processResult throws at once.
	 */
	private int getParamAsInt(EConfig key) {
		int value = -1;
		try {
			value = Integer.valueOf(config.getParam(key.toString()).getValue());
		} catch (NumberFormatException e) {
			log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_DigiSM.Blad_odczytu_parametru_konfiguracji_wagi") + key.toString(), e); //$NON-NLS-1$
		}
		return value;
	}
	
}
