/*
 * Exports products to a label scale by handing files to an external driver program that runs from
 * a configured directory. An export first writes the driver's control file. It then builds
 * fixed-width PLU lines into an export file and sends one-letter commands, placing each in a
 * command file and waiting until the driver deletes it. After the start command, the export file
 * is polled for acknowledgement records, and only records whose codes come back are marked as
 * transferred. The driver process is held in one field shared by getProcess and dispose, so it
 * keeps running between exports until dispose runs.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TLabelScale_DibalK extends ALabelScale implements ILabelScale {

	/**
	 * Names are cut to this length before export so each fits the 24-character name field, which
	 * %-24s pads but never shortens.
	 */
	private static final int MAXIMUM_NAME_LENGTH = 24;

	private static Level LOG_LEVEL = Level.FINEST;
	/**
	 * Line separator that Writer appends to every line in the command, control and export files.
	 */
	private static String NEWLINE = "\r\n";

	/**
	 * Running driver process, or null. getProcess starts it once and then reuses it, and dispose
	 * destroys it; both methods are synchronized on this object.
	 */
	private Process processDibalComExe = null;

	/**
	 * Parses the barcode to send as an int (0 when unparsable) and zero-pads it to six digits, so
	 * "1234" gives "001234". A value of 0 yields null, which prepareData treats as an invalid code
	 * and skips.
	 */
	private static String getCode(TExpBuf.TPluRec pluRec) {
		int code = TTools.parseInt(pluRec.sendBarcode, 0);
		return code != 0 ? String.format("%06d", code) : null;
	}

	TLabelScale_DibalK() {
		super("pl.com.galnolix.labelscale.TLabelScale_DibalK",

				Messages.getInstance().getString("TLabelScale_DibalK.Sterownik") + //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_DibalK.Program_mozna_pobrac_pod_adresem") + //$NON-NLS-1$
						"http://www.aldelin.pl/pl/cok/download/Wagi/index_html<br>" + //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_DibalK.Standardowe_ustawienia_producenta"), //$NON-NLS-1$

				"Dibal Seria K", //$NON-NLS-1$
				"LS_DibalK"); //$NON-NLS-1$
	}

	/**
	 * Writes one command letter plus CRLF under the temporary command name. waitForDelete later
	 * renames it to the command name listed in the control file (-c) and waits for the driver to
	 * remove it.
	 */
	File createOrder(String text) throws IOException {
		File file = new File(fileCmdTemp(false));
		Writer writer = new Writer();
		writer.writeLine(text);
		writer.write(file, TTools.PlCharSet.ASCII);
		return file;
	}

	private String decodePluRecord(TExpBuf.TPluRec pluRec, String id, char x, String code) {
		int shortcutKeyCode = pluRec.product.getShortcutKeyCode();
		if ((shortcutKeyCode < 0) || (shortcutKeyCode > 999)) {
			shortcutKeyCode = 0;
		}
		// the key number is always sent as 0
		int keyNumber = 0;
		// Price in hundredths, rounded and zero-padded to six digits: 12.34 becomes 1234, written
		// as 001234. The same value fills all three price fields.
		String price = pluRec.product.getPrice().moveDecimalPoint(2).round(0).toStringFormatted("000000"); //$NON-NLS-1$
		// Layout is address (width 2), "X1", "00", action letter, six-digit code, key number 000,
		// name left-justified to 24, 24 blanks, three prices, a weighed flag (0 when unit
		// precision is negative, else 1), then fixed zero fields. The code therefore sits at
		// characters 7 to 12, the offsets waitForAckMarkOk reads from acknowledgements.
		String line = String.format("%2sX1%2s%c%6s%03d%-24s%-24s%6s%6s%6s%1d%6s%6s%5s%02d%2s%4s%4s%2s%s%s%s%2s%5s%6s", //$NON-NLS-1$
				id,
				"00", //$NON-NLS-1$
				x,
				code,
				keyNumber,
				pluRec.product.getName(),
				"", //$NON-NLS-1$
				price,
				price,
				price,
				pluRec.product.getUnitPrecision() < 0 ? 0 : 1,
				"000000", //$NON-NLS-1$
				"000000", //$NON-NLS-1$
				"00000", //$NON-NLS-1$
				0,
				"00", //$NON-NLS-1$
				"0000", //$NON-NLS-1$
				"0000", //$NON-NLS-1$
				"00", //$NON-NLS-1$
				"0", //$NON-NLS-1$
				"0", //$NON-NLS-1$
				"0", //$NON-NLS-1$
				"00", //$NON-NLS-1$
				"00000", //$NON-NLS-1$
				"000000"); //$NON-NLS-1$
		log.logEvent(LOG_LEVEL, line);
		return line;
	}

	/**
	 * Kills the driver process if one runs and clears the field, so the next getProcess starts a
	 * fresh one. export also calls it when the user aborts.
	 */
	@Override
	public synchronized void dispose() {
		if (processDibalComExe != null) {

			processDibalComExe.destroy();
			log.logEvent(LOG_LEVEL, Messages.getInstance().getString("TLabelScale_DibalK.Zatrzymanie_procesu_sterownika") + getDir(true) + "Dibalcom.exe"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		processDibalComExe = null;
	}

	/**
	 * The clear type only clears this device's export marks. Other types run the full
	 * file-and-command exchange below, and every failure is reported to listeners and rethrown as
	 * ELabelScaleException.
	 */
	@SuppressWarnings("unused")
	@Override
	public void export(ILabelScaleController.EExportType t_ClearPosProductExport) throws ELabelScaleException {
		msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Eksport_wagi_o_ID") + deviceId + " [Dibal Seria K]", ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			TExpBuf expBufUnsorted = new TExpBuf(this, dataSource);
			if (t_ClearPosProductExport == ILabelScaleController.EExportType.et_ClearPosProductExport) {
				expBufUnsorted.clearAllPosProductExport(deviceId);
			} else {
				TTools.PlCharSet c = getCharset();

				// The control file is written before getProcess, so a driver started below finds
				// it in place with the current channel, address and file names.
				prepareCtrlFile();

				// Taken before the work starts, and stored as LastExportTime even when nothing was
				// sent.
				IDateTime beginDate = TDateTimeFactory.createDateTime();
				expBufUnsorted.prepareExpBuf(deviceId, t_ClearPosProductExport);
				// Index 0 of each list parameter selects the first option: automatic PLU numbering
				// and short weighed codes. PluStart and PluEnd bound the numbers, and each is -1
				// if its value does not parse.
				expBufUnsorted.verifyPluRecs(getParamAsIndex(EConfig.PluCreateMethod) == 0 ? TExpBuf.EPluCreateMehod.cm_Auto : TExpBuf.EPluCreateMehod.cm_Barcode,
						getParamAsIndex(EConfig.PluWhatIsWeighed) == 0 ? TExpBuf.ECodeSL.sl_Short : TExpBuf.ECodeSL.sl_Long,
						getParamAsInt(EConfig.PluStart), getParamAsInt(EConfig.PluEnd));

				expBufUnsorted.substringNamesToLength(MAXIMUM_NAME_LENGTH);

				// Starts the driver or reuses the running one; throws when the driver directory or
				// executable is missing.
				Process process = getProcess();

				if ((expBufUnsorted.getCountToSend() != 0) && (process != null)) {
					HashMap<String, TExpBuf.TPluRec> idBufSent = new HashMap<String, TExpBuf.TPluRec>();
					File fileTow = new File(fileProductExport(false));
					// Removed so the polling below does not read records left by an earlier run.
					fileTow.delete();

					Writer writerExport = prepareData(expBufUnsorted, idBufSent);
					
					// When every record was skipped (no action or no valid code), no file or
					// command is sent and the reported count is 0.
					if(idBufSent.size() > 0) {
						File fileExportTemp = new File(fileProductExportTemp());
						// Written under a temporary name and then renamed, so the export file only
						// appears once complete. The delete afterwards removes the temporary file
						// if the rename did not take place.
						writerExport.write(fileExportTemp, c);

						fileExportTemp.renameTo(new File(fileProductExport(false)));
						new File(fileProductExportTemp()).delete();

						msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Plik_do_eksportu_przygotowany"), ILabelScaleProgressListener.LPVState.LPV_Ok); //$NON-NLS-1$

						// --- Wysłanie ramki 'R'
						File fileR = createOrder("R"); //$NON-NLS-1$
						msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Oczekuje_na_potwierdzenie_sterownika"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$
						// Each command waits about 30 seconds for the driver to consume the file;
						// a timeout or an abort throws and ends the export.
						waitForDelete(fileR, 30);
						msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

						// --- Wysłanie ramki 's'

						File fileS = createOrder("s"); //$NON-NLS-1$
						msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Start_transmisji"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$
						waitForDelete(fileS, 30);
						msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

						// --- Oczekiwanie na potwierdzenie wysyłki i sprawdzenie ramek
						waitForAckMarkOk(idBufSent);

						// --- Wysłanie komendy zakończenie transmisji 'S'
						File fileS_big = createOrder("S"); //$NON-NLS-1$
						msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Zakonczenie_transmisji"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$
						waitForDelete(fileS_big, 30);
						msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

						// --- Wysłanie ramki 'G' --- zatrzymanie programu DibalCom po eksporcie
						if (getParamAsIndex(EConfig.ScaleDisconnect) == 0) {
							File fileG = createOrder("G"); //$NON-NLS-1$
							msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Zatrzymaj_program_DibalCom"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$
							waitForDelete(fileG, 30);
							msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
						}

						// -- Potwierdzam wysyłkę
						if (t_ClearPosProductExport == ILabelScaleController.EExportType.et_ClearAll) {
							expBufUnsorted.saveClearOk(deviceId, false);
						} else {
							expBufUnsorted.saveTrOk(deviceId);
						}
					}

					msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Przeslano") + idBufSent.size() + Messages.getInstance().getString("TLabelScale_DibalK.Towarow"), ILabelScaleProgressListener.LPVState.LPV_Ok); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				} else if (process == null) {
					msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Proces_Sterownika_dibal_nie_zostal_uruchomiony"), ILabelScaleProgressListener.LPVState.LPV_Error); //$NON-NLS-1$
				}

				// Format gives 17 digits, year through milliseconds, so stored values sort in time
				// order as strings.
				String time = beginDate.toStringFormatted("yyyyMMddHHmmssSSS"); //$NON-NLS-1$
				dataSource.writeProperty(deviceId, "LastExportTime", time); //$NON-NLS-1$
			}
			msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Zakonczono_poprawnie"), ILabelScaleProgressListener.LPVState.LPV_Ok); //$NON-NLS-1$

		} catch (Exception exception) {
			// Any failure, including timeouts from waitForDelete and waitForAckMarkOk, marks the
			// current step as an error, notifies listeners with the message and is rethrown
			// wrapped.
			exception.printStackTrace();
			msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
			String m = Messages.getInstance().getString("TLabelScale_DibalK.Blad_podczas_przesylania_danych_do_wagi_o_id") + deviceId; //$NON-NLS-1$
			msgNotifyError(m + "\n" + exception.getMessage(), exception); //$NON-NLS-1$
			throw new ELabelScaleException(m, exception);
		} finally {
			// An abort kills the driver process so the next export starts it again; listeners get
			// the end notice in every case.
			if (isAborted()) {
				dispose();
			}
			msgNotifyEnd();
		}
	}

	/**
	 * Maps the charset index: 0 is ASCII and 1 is WINDOWS. Any other index falls back to ASCII.
	 */
	private TTools.PlCharSet getCharset() {
		switch (getParamAsIndex(EConfig.PlCharset)) {
		case 0:
			return TTools.PlCharSet.ASCII;
		case 1:
			return TTools.PlCharSet.WINDOWS;
		}
		return TTools.PlCharSet.ASCII;
	}

	/**
	 * With bOnlyName true this returns the bare name as written into the control file; otherwise
	 * it prefixes the driver directory. fileProductExport and FNameCMD follow the same pattern.
	 */
	private String fileCmdTemp(boolean bOnlyName) {
		String res = "orderk.tmp"; //$NON-NLS-1$
		if (!bOnlyName) {
			res = getDir(true) + res;
		}
		return res;
	}

	private String FileCtrl() {
		return getDir(true) + "DIBCTRL.TXT"; //$NON-NLS-1$
	}

	private String fileProductExport(boolean bOnlyName) {
		String res = "exportk.txt"; //$NON-NLS-1$
		if (!bOnlyName)
			res = getDir(true) + res;
		return res;
	}

	private String fileProductExportTemp() {
		return getDir(true) + "exportk.tmp"; //$NON-NLS-1$
	}

	private String FNameCMD(boolean bOnlyName) {
		String res = "orderk.txt"; //$NON-NLS-1$
		if (!bOnlyName)
			res = getDir(true) + res;
		return res;
	}

	/**
	 * With last true a separator is appended when missing, so a directory given as c:\drv becomes
	 * c:\drv\ and file names can be joined to it directly.
	 */
	private String getDir(boolean last) {
		String res = getParamAsString(EConfig.DibalDriverDir);
		if (last) {
			if (!res.endsWith(File.separator)) {
				res = res + File.separator;
			}
		}
		return res;
	}

	private int getParamAsIndex(EConfig config) {
		return this.config.getParam(config.toString()).getValueIndex();
	}

	/**
	 * Returns -1 after logging when the value is not an integer.
	 */
	private int getParamAsInt(EConfig config) {
		try {
			return Integer.valueOf(this.config.getParam(config.toString()).getValue());
		} catch (NumberFormatException e) {
			log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_DibalK.Blad_odczytu_parametru_konfiguracyjnego_wagi") + config.toString(), e); //$NON-NLS-1$
		}
		return -1;
	}

	private String getParamAsString(EConfig config) {
		return this.config.getParam(config.toString()).getValue();
	}

	/**
	 * Returns the running process when one exists. Otherwise it checks that the driver directory
	 * and executable exist, then launches the executable with the driver directory as working
	 * directory. The path is quoted so one with spaces, like the default, stays one command. A
	 * missing directory or executable, or an IOException at launch, throws ELabelScaleException.
	 */
	private synchronized Process getProcess() throws ELabelScaleException {
		if (processDibalComExe != null) {
			msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Sterownik_dibal_com_jest_juz_uruchomiony"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$
			return processDibalComExe;
		}
		msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Uruchomienie_sterownika_DIBAL"), ILabelScaleProgressListener.LPVState.LPV_None); //$NON-NLS-1$

		File dir = new File(getDir(false));
		if (dir.exists() && dir.isDirectory()) {
			String driverName = "Dibalcom.exe"; //$NON-NLS-1$
			String exe = getDir(true) + driverName;
			if (new File(exe).exists()) {
				String command = String.format("\"%s\"", exe); //$NON-NLS-1$
				try {
					processDibalComExe = TProcess.createProcess(command, null, dir, log, Level.FINE);
					log.logEvent(LOG_LEVEL, Messages.getInstance().getString("TLabelScale_DibalK.Utworzenie_procesu") + command); //$NON-NLS-1$
					return processDibalComExe;
				} catch (IOException e) {
					throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Nie_mozna_uruchomic_procesu") + exe); //$NON-NLS-1$
				}
			} else {
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Brak_Sterownika_wagi") + exe); //$NON-NLS-1$
			}
		} else {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Brak_kastalogu_sterowonika") + getDir(false)); //$NON-NLS-1$
		}
	}

	private void prepareCtrlFile() throws IOException {
		boolean serial, tcp, udp;

		// The channel is upper-cased. TCP gives connection type 1 and UDP type 2; anything else,
		// such as COM3, stays serial with type 0 and is passed to -p.
		String s = config.getParam(EConfig.Channel.name()).getValue().toUpperCase();
		int connectionType = 0; // RS32
		serial = true;
		tcp = false;
		udp = false;
		if ("TCP".compareTo(s) == 0) { //$NON-NLS-1$
			tcp = true;
			serial = false;
			connectionType = 1;
		}
		if ("UDP".compareTo(s) == 0) { //$NON-NLS-1$
			udp = true;
			serial = false;
			connectionType = 2;
		}

		Writer writer = new Writer();
		// File names here are bare names, while -i below carries the driver directory.
		writer.writeLine("-t " + fileProductExport(true)); //$NON-NLS-1$
		writer.writeLine("-r BL0NDDM.TOT"); //$NON-NLS-1$
		writer.writeLine("-v " + config.getParam(EConfig.ComBaudRate.name()).getValue()); //$NON-NLS-1$
		writer.writeLine("-p " + (serial ? s : "COM1")); //$NON-NLS-1$ //$NON-NLS-2$
		writer.writeLine("-P "); //$NON-NLS-1$
		writer.writeLine("-b " + config.getParam(EConfig.ComDataBits.name()).getValue()); //$NON-NLS-1$
		writer.writeLine("-a 1"); //$NON-NLS-1$
		writer.writeLine("-c " + FNameCMD(true)); //$NON-NLS-1$
		writer.writeLine("-T 04,50"); //$NON-NLS-1$
		writer.writeLine("-I 1"); //$NON-NLS-1$
		writer.writeLine("-w 0"); //$NON-NLS-1$
		writer.writeLine("-f 0"); //$NON-NLS-1$
		writer.writeLine("-C 0"); //$NON-NLS-1$
		writer.writeLine("-D 25000"); //$NON-NLS-1$
		writer.writeLine("-R 25001"); //$NON-NLS-1$
		writer.writeLine("-e 0"); //$NON-NLS-1$
		writer.writeLine("-m " + String.valueOf(connectionType)); //$NON-NLS-1$
		writer.writeLine("-L 1"); //$NON-NLS-1$
		writer.writeLine("-S 1"); //$NON-NLS-1$
		writer.writeLine("-i " + getDir(true)); //$NON-NLS-1$

		// Serial links write the scale address followed by #, so address 02 gives "-d 02#".
		// Network links append the configured Ethernet address after the #.
		String scaleAddress = getParamAsString(EConfig.ScaleAddress);
		if (serial)
			writer.writeLine("-d " + scaleAddress + "#"); //$NON-NLS-1$ //$NON-NLS-2$
		else {
			if (tcp)
				writer.writeLine("-j 3001,3000"); //$NON-NLS-1$
			if (udp)
				writer.writeLine("-k 3001,3000"); //$NON-NLS-1$
			writer.writeLine("-d " + scaleAddress + "#" + getParamAsString(EConfig.EthernetAdress)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Added only for ScaleDisconnect index 0, the same choice that makes export send the G
		// command.
		if (getParamAsIndex(EConfig.ScaleDisconnect) == 0) {
			writer.writeLine("-G "); //$NON-NLS-1$
			writer.writeLine("-C "); //$NON-NLS-1$
		}

		// Always written in ASCII, whatever the PlCharset parameter says.
		writer.write(new File(FileCtrl()), TTools.PlCharSet.ASCII);

	}
	
	/**
	 * Turns each record into one line by status: add gives A, delete B and update M, and any other
	 * status is skipped. Sent records go into idBufSent keyed by their six-digit code; if two
	 * records give the same code, both lines are written but the map keeps the later record.
	 * Records without a usable code are logged and left out.
	 */
	private Writer prepareData(TExpBuf expBufSorted, HashMap<String, TExpBuf.TPluRec> idBufSent) throws ELabelScaleException {

		ArrayList<TExpBuf.TPluRec> bufSorted = expBufSorted.getPluRecs();
		msgAdd(Messages.getInstance().getString("TLabelScale_DibalK.Przetwarzanie_towary"), ILabelScaleProgressListener.LPVState.LPV_Percent, bufSorted.size()); //$NON-NLS-1$
		// The scale address fills the two-character id field at the start of each line.
		String id = getParamAsString(EConfig.ScaleAddress);
		Writer writerSent = new Writer();
		for (int productNo = 0; productNo < bufSorted.size(); productNo++) {
			TExpBuf.TPluRec pluRec = bufSorted.get(productNo);
			msgP(productNo);
			int action = '*';
			switch (pluRec.status) {
			case st_Add:
				action = 'A';
				break;
			case st_Del:
				action = 'B';
				break;
			case st_Upd:
				action = 'M';
				break;
			}
			if (action != '*') {
				String code = getCode(pluRec);
				if (code != null) {
					String line = decodePluRecord(pluRec, id, (char) action, code);
					writerSent.writeLine(line);
					idBufSent.put(code, pluRec);
				} else {
					String text = Messages.getInstance().getString("TLabelScale_DibalK.Kod_jest_niewlasciwy") + pluRec.product.getName() + ": " + pluRec.sendBarcode; //$NON-NLS-1$ //$NON-NLS-2$
					log.logEvent(Level.SEVERE, text);
				}
			}
		}
		msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
		
		return writerSent;
	}

	/**
	 * Registers default definitions for all twelve EConfig keys, each stored under its short name.
	 */
	@Override
	public void setParams(HashMap<String, ISingleParamDef> defaultParams) {
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDefForDirectory(EConfig.DibalDriverDir.name(),
					Messages.getInstance().getString("TLabelScale_DibalK.Katalog_sterownika_Dibal_com"), //$NON-NLS-1$
					"c:\\Program Files\\DibalCOM\\"); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			// Address choices are the even numbers 00 to 30, default 02; the value goes into the
			// control file's -d entry and into each PLU line.
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.ScaleAddress.name(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Adres_numer_wagi"), //$NON-NLS-1$
					"02", new String[] //$NON-NLS-1$
					{ "00", "02", "04", "06", "08", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30" });
			defaultParams.put(p.getShortName(), p);
		}
		{
			// The default WINDOWS is index 1 of the list that getCharset reads.
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.PlCharset.name(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Kodowanie_polskie_znaki"), //$NON-NLS-1$
					"WINDOWS", new String[] { "ASCII", "WINDOWS" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			defaultParams.put(p.getShortName(), p);
		}
		{
			// A string list, so the raw text (TCP, UDP or a COM port) is what prepareCtrlFile
			// parses.
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.Channel.name(), ISingleParamDef.ParamValueType.vt_StringList,
					Messages.getInstance().getString("TLabelScale_DibalK.Zlacze"), //$NON-NLS-1$
					"COM1", new String[] { "TCP", "UDP", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$  //$NON-NLS-10$  //$NON-NLS-11$  //$NON-NLS-12$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.ComBaudRate.name(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Szybkosc_transmisji"), //$NON-NLS-1$
					"9600", new String[] { "300", "600", "1200", "2400", "4800", "9600", "19200" }); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.ComDataBits.name(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Ilosc_bitow_danych"), //$NON-NLS-1$
					"8", new String[] { "7", "8" }); //$NON-NLS-1$  //$NON-NLS-2$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.EthernetAdress.name(), ISingleParamDef.ParamValueType.vt_String,
					Messages.getInstance().getString("TLabelScale_DibalK.Adres_sieciowy"), //$NON-NLS-1$
					"", new String[] { }); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.PluCreateMethod.toString(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Sposob_przetwarzania_numeru_PLU"), //$NON-NLS-1$
					0, new String[] { Messages.getInstance().getString("TLabelScale_DibalK.Numer_towaru_z_automatu"), //$NON-NLS-1$
							Messages.getInstance().getString("TLabelScale_DibalK.Numer_towaru_z_kodu_kreskowego") }); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.PluWhatIsWeighed.toString(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Jako_kody_wazone"), //$NON-NLS-1$
					0, new String[] { Messages.getInstance().getString("TLabelScale_DibalK.Krotkie"), //$NON-NLS-1$
							Messages.getInstance().getString("TLabelScale_DibalK.Dlugie") }); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			// Integer from 1 to 999999, the range of a six-digit code.
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.PluStart.toString(), ISingleParamDef.ParamValueType.vt_Integer,
					Messages.getInstance().getString("TLabelScale_DibalK.Kod_poczatkowy_kody_krotkie"), //$NON-NLS-1$
					"1", 1, 999999); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.PluEnd.toString(), ISingleParamDef.ParamValueType.vt_Integer,
					Messages.getInstance().getString("TLabelScale_DibalK.Kod_koncowy_kody_dlugie"), //$NON-NLS-1$
					"999999", 1, 999999); //$NON-NLS-1$
			defaultParams.put(p.getShortName(), p);
		}
		{
			// The default is the first option, index 0, which sends G after export and adds -G and
			// -C to the control file.
			ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(EConfig.ScaleDisconnect.name(), ISingleParamDef.ParamValueType.vt_IndexedList,
					Messages.getInstance().getString("TLabelScale_DibalK.Zamknij_program_Dibalcom_po_wykonaniu_eksportu"), //$NON-NLS-1$
					Messages.getInstance().getString("TLabelScale_DibalK.Tak"), //$NON-NLS-1$
					new String[] { Messages.getInstance().getString("TLabelScale_DibalK.Tak"), Messages.getInstance().getString("TLabelScale_DibalK.Nie") }); //$NON-NLS-1$  //$NON-NLS-2$
			defaultParams.put(p.getShortName(), p);
		}
	}

	/**
	 * Polls the export file once a second, at most 60 times, for acknowledgement records of 132
	 * bytes. A record longer than 13 characters with '*' at index 2 confirms the code at indices 7
	 * to 12, the code offset in decodePluRecord lines. Reaching 60 polls throws. Otherwise,
	 * records whose codes were confirmed get trOk set, an abort throws, and true is returned.
	 */
	@SuppressWarnings("unused")
	boolean waitForAckMarkOk(HashMap<String, TExpBuf.TPluRec> idBufSent) throws ELabelScaleException, FileNotFoundException{
		boolean res = false;
		
		int productsCount = idBufSent.size();
		int dibalTimeout = 0;
		int DIBAL_ACK_LENGTH = 132;
		int DIBAL_TIMEOUT = 60;
		int sleepMillisec = 1000;
		
		// A copy of the keys, so confirmed codes can be removed while idBufSent stays whole for
		// the final marking.
		HashSet<String> codesToCheck = new HashSet<String>(idBufSent.keySet());
		
		msgAdd("Postęp", ILabelScaleProgressListener.LPVState.LPV_Percent, idBufSent.size()); //$NON-NLS-1$
		while ((codesToCheck.size() > 0) && !isAborted() && (dibalTimeout < DIBAL_TIMEOUT)) {
			TTools.sleep(sleepMillisec);

			FileInputStream fInpStream = null;
			try {
				// Reopened and read from the start on each poll, so codes seen before are simply
				// removed again. A missing file ends the export with FileNotFoundException.
				fInpStream = new FileInputStream(fileProductExport(false));
				byte[] array = new byte[DIBAL_ACK_LENGTH];
				while (fInpStream.read(array) != -1) {
					String s = ""; //$NON-NLS-1$
					String ackReports = TTools.strLSBBytes(array);
					if ((ackReports.length() > 13) && (ackReports.charAt(2) == '*')) {
						s = ackReports.substring(7, 13);
						codesToCheck.remove(s);
					}
					log.logEvent(LOG_LEVEL, new String(array) + " CODE: " + s); //$NON-NLS-1$
				}
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException e) {
				log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_DibalK.Blad_i_o_przy_odczycie_strumienia"), e); //$NON-NLS-1$
			} finally {
				if (fInpStream != null)
					try {
						fInpStream.close();
					} catch (IOException e) {
						log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_DibalK.Blad_i_o_przy_zamykaniu_strumienia"), e); //$NON-NLS-1$
					}
			}
			
			// Progress is the number of codes confirmed so far.
			msgP(productsCount - codesToCheck.size());
			dibalTimeout++;
		}
		if(dibalTimeout == DIBAL_TIMEOUT) {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Brak_polaczenia_z_wagu_sprobuj_ponownie"));
		}

		// --- potwierdzone pozycje zakladam, ze zostaly poprawnie przeslane
		for (Map.Entry<String, TExpBuf.TPluRec> entry : idBufSent.entrySet()) {
			// Records whose codes were never confirmed keep their trOk value, so the later save
			// does not mark them.
			if (codesToCheck.contains(entry.getKey()) == false) {
				entry.getValue().trOk = true;
			}
		}
		if (isAborted())
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Przerwanie_na_zadanie_uzytkownika")); //$NON-NLS-1$
		
		res = dibalTimeout != DIBAL_TIMEOUT; 
		return res;
	}

	/**
	 * Waits until the driver deletes f. If f still has the temporary command name, it is first
	 * renamed to the command name and tracked under that name without counting time. Each other
	 * pass sleeps one second; after more than timeoutSec passes (31 for 30), the file is deleted
	 * and an exception thrown. An abort also throws.
	 */
	private void waitForDelete(File f, int timeoutSec) throws ELabelScaleException {
		int timeoutCounter = 0;
		while (f.exists()) {
			if (f.getName().compareToIgnoreCase(fileCmdTemp(true)) == 0) {
				File newF = new File(FNameCMD(false));
				f.renameTo(newF);
				f = newF;
			} else {
				timeoutCounter++;
				TTools.sleep(1000);
			}
			if (timeoutCounter > timeoutSec) {
				f.delete();
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Przekroczono_maksymalny_czas_oczekiwania")); //$NON-NLS-1$
			}
			if (isAborted())
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_DibalK.Przerwanie_na_zadanie_uzytkownika")); //$NON-NLS-1$
		}
	}

	/**
	 * Constant names are the parameter keys registered in setParams and read through this.config;
	 * name() and toString() give the same string here.
	 */
	private enum EConfig {
		Channel, ComBaudRate, ComDataBits, DibalDriverDir, EthernetAdress, PluCreateMethod, PluEnd, PluStart, PluWhatIsWeighed, PlCharset, ScaleAddress, ScaleDisconnect;
	}
	
	/**
	 * Collects lines in memory and writes them to a file in one go; write replaces any previous
	 * content.
	 */
	private class Writer{
		private int lineCounter = 0;
		private String toWrite = "";
		
		void write(File file, TTools.PlCharSet c) throws IOException{
			file.createNewFile();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// WINDOWS converts the text from UTF8 with convertPl and writes it through
				// strLSBBytes. Otherwise the text is converted to ASCII and written with the
				// platform default charset.
				if (c == TTools.PlCharSet.WINDOWS) {
					fos.write(TTools.strLSBBytes(
							TTools.convertPl(toWrite, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS)));
					log.logEvent(LOG_LEVEL,
							Messages.getInstance().getString("TLabelScale_DibalK.Wyslano") + NEWLINE + toWrite); //$NON-NLS-1$
				} else {
					fos.write(
							TTools.convertPl(toWrite, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII).getBytes());
					log.logEvent(LOG_LEVEL,
							Messages.getInstance().getString("TLabelScale_DibalK.Wyslano") + NEWLINE + toWrite); //$NON-NLS-1$
				}
			} catch (IOException e) {
				throw e;
			} finally {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			}
		}
		
		/**
		 * Appends the line with CRLF and counts it.
		 */
		synchronized void writeLine(String line) {
			toWrite = toWrite + line + NEWLINE;
			lineCounter++;
		}
	}
}
