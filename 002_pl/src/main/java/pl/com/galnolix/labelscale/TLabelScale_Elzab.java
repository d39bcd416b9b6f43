/*
 * Exports products to a label scale by writing tab-separated text files into a configured driver
 * directory and running external driver programs that read them. export builds a TExpBuf from the
 * data source, checks and trims its PLU records, then writes the connection file, optionally wipes
 * all products, sends the two sale units and sends modified, new and deleted products in that
 * order. Every program run goes through executeElzabExe, which first writes the input file with
 * createData and then starts the process. After a failed product run, updateFlags reads the
 * driver's report to mark which records got through. The expBuf, exeDir and errorList fields are
 * set at the start of export and read by the helpers, so those helpers only work inside an export
 * call.
 */
package pl.com.galnolix.labelscale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.labelscale.ILabelScaleController.EExportType;
import pl.com.galnolix.labelscale.TExpBuf.ECodeSL;
import pl.com.galnolix.labelscale.TExpBuf.EPluCreateMehod;
import pl.com.galnolix.labelscale.TExpBuf.EStatus;
import pl.com.galnolix.labelscale.TExpBuf.TPluRec;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Label-scale driver whose settings come from the parameter definitions built in setParams. They
 * are read back through the config field, which this class uses but does not declare, keyed by the
 * EConfig names.
 */
public class TLabelScale_Elzab extends ALabelScale implements ILabelScale {

	// Editor params
	private enum EConfig {
		/**
		 * Each constant name is a parameter key: setParams registers it with name() or toString(),
		 * and the getParam helpers look it up with toString(), which for an enum is the same name,
		 * so renaming a constant changes the stored key.
		 */
		cfgScaleDriverDir, // : string; // Katalog sterownikow
		cfgScaleNo, // : integer; // Numer wagi
		cfgRS232Port, // : integer; // RS232 Port Wagi
		cfgRS232BaudRate, // : integer; // RS232 Predkosc
		cfgMultiplekser, // : integer; // Kanal multipleksera
		cfgTimeout, // : integer; // Timeout komunikacji
		cfgCreateConfig, // : integer; // Nadpisywac plik konfiguracyjny
		PluCreateMethod, // : integer; // Sposob tworzenia PLU
		PluWhatIsWeighed, // : integer; // Jako kody wazone
		PluStart, // : integer; // Kod poczatkowy
		PluEnd, // : integer; // Kod koncowy
		PluPefixShortCode; // : integer; // Przedrostek kodow wazonych dla kodow krotkich
	}

	// Obiekt do przechowywania buforu eksportowego
	private TExpBuf expBuf;

	// Katalog ze sterownikiem
	private String exeDir;
	/**
	 * Messages gathered by updateFlags during one export and shown only after the results are
	 * saved; export replaces the list at the start of every run.
	 */
	private List<String> errorList;

	/**
	 * Passes the class name, an HTML description joined with <br> breaks, and two display names to
	 * ALabelScale.
	 */
	TLabelScale_Elzab() {
		super(TLabelScale_Elzab.class.getName(), Messages.getInstance().getString(
				"TLabelScale_Elzab.Sterownik_testowano_na_Elzab_ETA") //$NON-NLS-1$
				+ "<br>" //$NON-NLS-1$
				+ Messages.getInstance().getString("TLabelScale_Elzab.Program_mozna_pobrac_pod_adresem")
				+ "<br>http://www.elzab.pl/programy/<br>", "Elzab", "LS_Elzab");
	}

	/**
	 * Registers the twelve EConfig parameters in the map under their short names, with defaults
	 * and integer ranges. The later code depends on list positions, not on label text, so the
	 * order of entries in each indexed list matters.
	 */
	@Override
	protected void setParams(HashMap<String, ISingleParamDef> params) {
		ISingleParamDef p;

		// The default directory may lack a trailing separator; export appends one before any file
		// name is joined to it.
		p = SingleParamDefFactory.createSingleParamDefForDirectory(
				EConfig.cfgScaleDriverDir.name(),
				Messages.getInstance().getString("TLabelScale_Elzab.Katalog_sterownikow"), "C:\\Elzab\\"); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Scale number, limited to 1..999, appears twice: as the first field of the KONFIG.TXT
		// line and as the "#" header line of every driver input file.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.cfgScaleNo.toString(),
				ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_Elzab.Numer_wagi"), "1", 1, 999); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Ten-entry list; createConfig writes index + 1 as the port number, so index 0 becomes
		// COM1 and index 9 becomes COM10.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.cfgRS232Port.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_Elzab.RS232_Port_Wagi"), 0, new String[] { "COM1", "COM2", "COM3", //$NON-NLS-1$
						"COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10" }); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Baud-rate list with 9600 as the default entry; createConfig puts this parameter's value
		// text straight after the port in the connection string.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.cfgRS232BaudRate.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_Elzab.RS232_Predkosc"), 0, new String[] { "9600", "19200" }); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Twenty-one entries: one "none", four 4xRS232 channels, eight 2MX channels and eight
		// 8xRS232 channels. createConfig turns the selected index into a mode and channel by index
		// range, so inserting or reordering labels changes what is written.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.cfgMultiplekser.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_Elzab.Kanal_multipleksera"),
				0,
				new String[] { Messages.getInstance().getString("TLabelScale_Elzab.Brak"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.4xRS232_Kanal_1"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.4xRS232_Kanal_2"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.4xRS232_Kanal_3"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.4xRS232_Kanal_4"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_1"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_2"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_3"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_4"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_5"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_6"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_7"), Messages.getInstance().getString("TLabelScale_Elzab.2MX_Kanal_8"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_1"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_2"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_3"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_4"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_5"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_6"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_7"), //$NON-NLS-1$
						Messages.getInstance().getString("TLabelScale_Elzab.8xRS232_Kanal_8") }); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Timeout in the range 1..100, default 5; it is written as the third tab-separated field
		// of the connection line.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.cfgTimeout.toString(),
				ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_Elzab.Timeou_komunikacji_s"), "5", 1, 100); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// The default is given as the first label's text rather than an index. createConfig writes
		// KONFIG.TXT only when index 0, the first label, is selected.
		p = SingleParamDefFactory
				.createSingleParamDef(EConfig.cfgCreateConfig.name(),
						ParamValueType.vt_IndexedList,
						Messages.getInstance().getString(
								"TLabelScale_Elzab.Nadpisywac_plik_konfiguracyjny"), Messages.getInstance() //$NON-NLS-1$
								.getString("TLabelScale_Elzab.Tak"), //$NON-NLS-1$
						new String[] { Messages.getInstance().getString("TLabelScale_Elzab.Tak"), //$NON-NLS-1$
								Messages.getInstance().getString("TLabelScale_Elzab.Nie") }); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// export maps index 0 to cm_Auto and any other index to cm_Barcode; the default is index
		// 1.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.PluCreateMethod.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_Elzab.Sposob_tworzenia_PLU"), 1,
				new String[] { Messages.getInstance().getString("TLabelScale_Elzab.Numer_towaru_z_automatu"), Messages.getInstance().getString( //$NON-NLS-1$
						"TLabelScale_Elzab.Numer_towaru_z_kodu_kreskowego") }); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// Index 0 selects short weighed codes and index 1 long ones. Both export, through
		// verifyPluRecs, and makePLURec, when it builds the barcode field, read this parameter.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.PluWhatIsWeighed.toString(),
				ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TLabelScale_Elzab.Jako_kody_wazone"),
				1,
				new String[] { Messages.getInstance().getString("TLabelScale_Elzab.Krotkie_np"), Messages.getInstance().getString("TLabelScale_Elzab.Dlugie_np") }); //$NON-NLS-1$ //$NON-NLS-2$
		params.put(p.getShortName(), p);

		// PluStart and PluEnd, each in 1..9999, are passed unchanged to verifyPluRecs as the
		// allowed PLU range.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.PluStart.toString(),
				ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_Elzab.Kod_poczatkowy_kody_krotkie"),
				"1", 1, 9999); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		p = SingleParamDefFactory.createSingleParamDef(EConfig.PluEnd.toString(),
				ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_Elzab.Kod_koncowy_kody_krotkie"),
				"9999", 1, 9999); //$NON-NLS-1$
		params.put(p.getShortName(), p);

		// The range 20..29 keeps the prefix at exactly two digits, which the "%2d%04d" barcode
		// format in makePLURec relies on to build a six-digit code.
		p = SingleParamDefFactory.createSingleParamDef(EConfig.PluPefixShortCode.toString(),
				ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_Elzab.Przedrostek_wazony_kody_krotkie"),
				"29", 20, 29); //$NON-NLS-1$
		params.put(p.getShortName(), p);
	}

	/**
	 * Runs one export for deviceId. A clear-only request just clears the POS export state. Any
	 * other type prepares and verifies the buffer and, if records are pending, drives the scale
	 * programs and saves the per-record results. Any exception is reported and rethrown wrapped;
	 * cleanup runs in every case.
	 */
	@Override
	public void export(EExportType exportType) throws ELabelScaleException {
		msgAdd(Messages.getInstance().getString("TLabelScale_Elzab.Eksport_do_wagi_o_ID") + deviceId + " [Elzab]", //$NON-NLS-1$ //$NON-NLS-2$
				ILabelScaleProgressListener.LPVState.LPV_None);
		try {
			// A new buffer and error list for every call keep records and messages from leaking
			// between exports.
			expBuf = new TExpBuf(this, dataSource);
			errorList = new ArrayList<String>();

			// This path never reads the driver directory and never writes LastExportTime.
			if (exportType == EExportType.et_ClearPosProductExport) {
				expBuf.clearAllPosProductExport(deviceId);
			} else {
				IDateTime exportTime;
				// The time is taken before the buffer is prepared, so LastExportTime records when
				// this export started, not when it finished.
				exportTime = TDateTimeFactory.createDateTime();

				// Przygotuj bufor eksportowy
				expBuf.prepareExpBuf(deviceId, exportType);

				// Weryfikacja rekordow PLU
				final EPluCreateMehod createMehod = (getParamAsIndex(EConfig.PluCreateMethod) == 0 ? EPluCreateMehod.cm_Auto
						: EPluCreateMehod.cm_Barcode);
				// Short codes use the prefix-plus-number barcode built in makePLURec, and long
				// codes use the normalized barcode.
				final ECodeSL codeSL = (getParamAsIndex(EConfig.PluWhatIsWeighed) == 0 ? ECodeSL.sl_Short
						: ECodeSL.sl_Long);
				// getParamAsInt returns -1 if the stored text is not a number, and that -1 would
				// be passed on to verifyPluRecs as the range bound.
				final int pluStart = getParamAsInt(EConfig.PluStart);
				final int pluEnd = getParamAsInt(EConfig.PluEnd);
				expBuf.verifyPluRecs(createMehod, codeSL, pluStart, pluEnd);
				// Names are cut to 24 characters in the buffer; makePLURec then passes each name
				// through strMinMax with 19 as both bounds.
				expBuf.substringNamesToLength(24);

				exeDir = getParamAsString(EConfig.cfgScaleDriverDir);
				// Ensures plain concatenation works, e.g. a setting of D:\scale becomes D:\scale\
				// before KONFIG.TXT or any input file name is appended.
				if (!exeDir.endsWith(File.separator))
					exeDir += File.separator;
				// With nothing to send, no file is written and no program runs, but LastExportTime
				// is still stored below.
				if (expBuf.getCountToSend() != 0) {
					// The connection file is written before the first program run, so every run in
					// this export sees the current port, multiplexer and timeout settings.
					createConfig();

					// Jeśli pełne czyszczenie
					if (exportType == EExportType.et_ClearAll) {
						msgAdd(Messages.getInstance()
								.getString("TLabelScale_Elzab.Kasowanie_towarow_na_wadze"), //$NON-NLS-1$
								ILabelScaleProgressListener.LPVState.LPV_Value);
						// The wipe program gets an input file holding only the three header lines.
						// Its return value is not inspected, so only exit codes that
						// executeElzabExe rejects stop the export.
						executeElzabExe(ElzabEXE.ZTOWDELALL, null);
						msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
					}

					// Przeslij jednostki
					sendUnits();

					// Przeslij towary
					sendPluRecs(exportType);

					// Zapisz wynik
					expBuf.saveTrOk(deviceId);

					// Collected errors are shown only after saveTrOk has stored the flags. A
					// partly failed product run therefore still saves the records that got through
					// and does not abort the export.
					for (String error : errorList)
						msgAdd(error, ILabelScaleProgressListener.LPVState.LPV_Error);
				}
				// Seventeen-digit timestamp; for example 5 March at 14:07:09.250 of some year YYYY
				// gives YYYY0305140709250.
				final String dateTime = exportTime.toStringFormatted("yyyyMMddHHmmssSSS"); //$NON-NLS-1$
				dataSource.writeProperty(deviceId, "LastExportTime", dateTime); //$NON-NLS-1$
			}
			msgAdd(Messages.getInstance().getString("TLabelScale_Elzab.Zakonczono_poprawnie"), //$NON-NLS-1$
					ILabelScaleProgressListener.LPVState.LPV_Ok);
		} catch (Exception e) {
			// Any failure, whether from the buffer, a file write or a driver run, ends here: the
			// current progress line is marked as an error and the listeners are notified.
			e.printStackTrace();
			msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
			final String msg = Messages.getInstance().getString(
					"TLabelScale_Elzab.Blad_podczas_wysylania_danych_do_wagi") + deviceId; //$NON-NLS-1$
			msgNotifyError(msg + "\r\n" + e.getMessage(), e);
			// The rethrown message holds only the fixed text and deviceId; the driver's own
			// message goes to the listeners and stays in the cause.
			throw new ELabelScaleException(msg, e);
		} finally {
			// Runs on success and failure alike: the buffer reference is dropped before dispose
			// and the end notification, so no helper can reuse a finished buffer.
			expBuf = null;
			dispose();
			msgNotifyEnd();
		}
	}

	// ***************************************************************
	// Przeslij Jednostki (sprzedazy)
	// ***************************************************************
	private void sendUnits() throws ELabelScaleException, IOException {
		// Sends the two sale units whose numbers makePLURec refers to: unit 1 for pieces and unit
		// 2 for kilograms.
		msgAdd(Messages.getInstance().getString("TLabelScale_Elzab.Programowanie_jednostek"), //$NON-NLS-1$
				ILabelScaleProgressListener.LPVState.LPV_None);

		final StringBuilder unitRecs = new StringBuilder();

		// %4s right-aligns the name in four characters, so the records are "$1\t szt\r\n" and
		// "$2\t  kg\r\n".
		unitRecs.append(String.format("$1\t%4s\r\n", "szt")); //$NON-NLS-1$
		unitRecs.append(String.format("$2\t%4s\r\n", "kg")); //$NON-NLS-1$

		// A non-zero return above 99 is ignored here; lower non-zero codes throw inside
		// executeElzabExe and abort the export.
		executeElzabExe(ElzabEXE.ZJEDN, unitRecs);
		msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
	}

	// Przesylanie rekordow PLU
	private void sendPluRecs(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
		// Splits the buffer's records into update, add and delete groups, then runs one program
		// per non-empty group in the order modify, add, delete. Each run is followed by
		// updateFlags, which marks the records of that group that were accepted.
		final ArrayList<TPluRec> pluRecs = expBuf.getPluRecs();

		msgAdd(Messages.getInstance().getString("TLabelScale_Elzab.Programowanie_towarow"), //$NON-NLS-1$
				ILabelScaleProgressListener.LPVState.LPV_None);

		final StringBuilder updRecs = new StringBuilder();
		final StringBuilder addRecs = new StringBuilder();
		final StringBuilder delRecs = new StringBuilder();

		// The progress counter moves on for every record, including records whose status is not
		// sent, so the progress reaches the full record count.
		int msgPos = 1;
		for (int r = 0; r < pluRecs.size(); r++) {
			final TPluRec rec = pluRecs.get(r);
			// Records with any other status produce no line and are never marked by updateFlags,
			// so their trOk stays as the buffer set it.
			switch (rec.status) {
			case st_Upd:
				updRecs.append(makePLURec(rec));
				break;
			case st_Add:
				addRecs.append(makePLURec(rec));
				break;
			case st_Del:
				delRecs.append(makePLURec(rec));
				break;
			default:
				break;
			}
			msgP(msgPos);
			msgPos++;
		}

		// executeElzabExe throws for non-zero exit codes up to 99, which skips the remaining
		// groups. For that reason updateFlags only ever receives 0 or a code above 99.
		if (updRecs.length() > 0) {
			msgAdd(Messages.getInstance()
					.getString("TLabelScale_Elzab.aktualizacja_towarow"), //$NON-NLS-1$
					ILabelScaleProgressListener.LPVState.LPV_None);
			final int errCode = executeElzabExe(ElzabEXE.ZTOWMOD, updRecs);
			updateFlags(errCode, ElzabEXE.ZTOWMOD);
			msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

		}
		if (addRecs.length() > 0) {
			msgAdd(Messages.getInstance().getString(
					"TLabelScale_Elzab.przesylanie_nowych_towarow"), //$NON-NLS-1$
					ILabelScaleProgressListener.LPVState.LPV_None);
			final int errCode = executeElzabExe(ElzabEXE.ZTOWADD, addRecs);
			updateFlags(errCode, ElzabEXE.ZTOWADD);
			msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

		}
		if (delRecs.length() > 0) {
			msgAdd(Messages.getInstance()
					.getString("TLabelScale_Elzab.usuwanie_towarow"), //$NON-NLS-1$
					ILabelScaleProgressListener.LPVState.LPV_None);
			final int errCode = executeElzabExe(ElzabEXE.ZTOWDEL, delRecs);
			updateFlags(errCode, ElzabEXE.ZTOWDEL);
			msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

		}
	}

	// Tworzenie pojedynczego rekordu
	private String makePLURec(TPluRec rec) {
		String result = new String();
		final String plStr;

		// Short-code case: the normalized barcode is parsed as an integer, and any text that does
		// not parse becomes 0.
		if (getParamAsIndex(EConfig.PluWhatIsWeighed) == 0) { // traktuj jako KRÓTKIE kody ważone

			// For example, prefix 29 and barcode "123" give "290123", and a non-numeric barcode
			// gives "290000". Numbers above 9999 widen the field past four digits.
			plStr = String.format("%2d%04d", getParamAsInt(EConfig.PluPefixShortCode), // 2 cyfry prefiksu
					TTools.strToIntDef(
							rec.barcode.getNormalizedCode(), 0));
		} else {
			// traktuj jako DUZE kody wazone
			plStr = rec.barcode.getNormalizedCode().replace("?", ""); // usuń znaki zapytania
		}

		// Only the long-code branch keeps non-digit characters, and it removes every "?" from the
		// normalized code before use.
		switch (rec.status) {
		case st_Upd:
		case st_Add:
			// The line is ten tab-separated fields ending in CRLF. The decimal count is the
			// negated unit precision, e.g. -3 gives 3. The unit is 2, kg, whenever the precision
			// is non-zero. The price is in hundredths, e.g. 12.34 becomes "1234".
			result = String.format(
					"$%d\t%s\t%d\t%d\t%d\t%d\t%d\t%s\t%s\t%d\r\n", rec.sendPlu, // numer
																					// PLU
					TTools.strMinMax(rec.product.getName(), 19, 19, ' '), // nazwa
																			// towaru
					1, // numer jednostki
					1, // grupa towarowa (tej wagi jest jedna)
					rec.product.getUnitPrecision() * -1, // ilość znaków po
															// przecinku
					rec.product.getUnitPrecision() == 0 ? 1 : 2, // 1 - szt., 2 - kg
					0, // rabat maksymalny
					plStr, // kod kreskowy PLU
					rec.product.getPrice().multiply(TNumbersFactory.HUNDRED)
							.toStringFormatted("0"), // cena
					0); // numer PLU płatności
			break;
		case st_Del:
			// A delete line carries only rec.plu, while add and update lines carry rec.sendPlu.
			// updateFlags compares rec.plu against the reported stop point for every group.
			result = String.format("$%d\r\n", rec.plu); //$NON-NLS-1$
			break;
		default:
			break;
		}
		return result;
	}

	// odczytaj raport, aby ustawić flagi
	private void updateFlags(int errCode, ElzabEXE exe) {
		// Sets trOk on the records belonging to the program that just ran. With errCode 0, every
		// record of that status is marked. Otherwise the method logs the error and reads the
		// report to find the PLU where transmission stopped, then marks only records numbered
		// below it.
		int localErrCode = 0;
		int errPlu = 0;
		String errInfo;
		String s;

		// A non-zero code here is always above 99, because executeElzabExe has already thrown for
		// lower ones. It means the device rejected a record, not that the driver failed.
		if (errCode != 0) {
			switch (exe) {
			case ZTOWMOD:
				errInfo = Messages.getInstance().getString("TLabelScale_Elzab.modyfikowania_towaru"); //$NON-NLS-1$
				break;
			case ZTOWADD:
				errInfo = Messages.getInstance().getString("TLabelScale_Elzab.dodawania_towaru"); //$NON-NLS-1$
				break;
			case ZTOWDEL:
				errInfo = Messages.getInstance().getString("TLabelScale_Elzab.usuwania_towaru"); //$NON-NLS-1$
				break;
			default:
				errInfo = ""; //$NON-NLS-1$
				break;
			}

			// Two entries per failure: a heading naming the operation, then the code's description
			// from getErrorMessageDescription.
			errorList.add(Messages.getInstance().getString(
					"TLabelScale_Elzab.Wystapil_blad_podczas_operacji") //$NON-NLS-1$
					+ errInfo + ":"); //$NON-NLS-1$
			errorList.add("- " + getErrorMessageDescription(errCode)); //$NON-NLS-1$

			localErrCode = errCode;
			BufferedReader f = null;
			try {
				// The report is read from the driver directory with the platform default charset.
				// The input files, by contrast, are written in Cp852.
				f = new BufferedReader(new FileReader(exeDir + "RAPORT.TXT")); //$NON-NLS-1$
				// The first eight lines are skipped. If the file is shorter, readLine returns null
				// and the substring call below throws, which the catch turns into a read-error
				// message.
				for (int i = 0; i < 8; i++)
					s = f.readLine(); // line not used
				// numer PLU, na którym przerwano przesyłanie
				s = f.readLine();
				// The first character of the ninth line is dropped, and the first tab-separated
				// word becomes the stop PLU. For example, "$57\t..." yields 57.
				s = s.substring(1);
				s = TTools.selectWord(s, 0, "\t"); //$NON-NLS-1$
				errPlu = Integer.parseInt(s);
			} catch (Exception e) {
				// When the report cannot be read, errPlu stays 0 while localErrCode is non-zero,
				// so a record is marked only if its plu is below zero.
				errorList.add(Messages.getInstance().getString(
						"TLabelScale_Elzab.Wystapil_blad_podczas_odczytu_pliku_raportu_RAPORT.TXT")); //$NON-NLS-1$
			} finally {
				if (f != null) {
					try {
						f.close();
					} catch (IOException e) {
						// błąd zamknięcia raportu nie wpływa na wynik
					}
				}
			}
		}

		// Each record is matched to the program through its status, so a failed add run never
		// affects update or delete records. With errPlu 57, plu values 1..56 are marked and 57 and
		// above are not.
		final ArrayList<TPluRec> pluRecs = expBuf.getPluRecs();
		for (TPluRec rec : pluRecs) {
			if (rec.status == EStatus.st_Add)
				if (exe == ElzabEXE.ZTOWADD)
					if ((localErrCode == 0) || (rec.plu < errPlu))
						rec.trOk = true;

			if (rec.status == EStatus.st_Upd)
				if (exe == ElzabEXE.ZTOWMOD)
					if ((localErrCode == 0) || (rec.plu < errPlu))
						rec.trOk = true;
			if (rec.status == EStatus.st_Del)
				if (exe == ElzabEXE.ZTOWDEL)
					if ((localErrCode == 0) || (rec.plu < errPlu))
						rec.trOk = true;
		}
	}

	// ***************************************************************
	// ******************** Ogólne ***************************
	// ***************************************************************
	private String getParamAsString(EConfig config) {
		// These lookups have no fallback if a name is not registered; what getParam does then is
		// not handled here.
		return (this.config.getParam(config.toString())
				.getValue());
	}

	private int getParamAsIndex(EConfig config) {
		return (this.config.getParam(config.toString())
				.getValueIndex());
	}

	/**
	 * Parses the parameter value as a decimal integer. Unparsable text is logged as SEVERE and
	 * gives -1, which callers use as an ordinary value.
	 */
	private int getParamAsInt(EConfig config) {
		try {
			return Integer.valueOf(this.config.getParam(config.toString())
					.getValue());
		} catch (NumberFormatException e) {
			log.logEvent(
					Level.SEVERE,
					Messages.getInstance().getString(
							"TLabelScale_Elzab.Blad_odczytu_parametru_konfiguracji_wagi") //$NON-NLS-1$
							+ config.toString(), e);
			return -1;
		}
	}

	// Tworzenie pliku konfiguracyjnego
	private void createConfig() throws IOException {
		// Writes the single-line KONFIG.TXT describing how to reach the scale. The file is left
		// untouched when the overwrite option is set to its second entry.
		int muxMode = 0;
		int muxCanal = 1; // domyślnie bez multipleksera
		StringBuilder conf;
		String s, colonS;

		if (getParamAsIndex(EConfig.cfgCreateConfig) == 0) {
			final int i = getParamAsIndex(EConfig.cfgMultiplekser);
			if (i == 0) {
				muxMode = 0;
				muxCanal = 1;
			} else {
				// Index ranges follow the setParams list. 1..4 give mode 1, channel i. 5..12 give
				// mode 3, channel i - 4. 13..20 give mode 4, channel i - 12. For example, index 7
				// produces ":MUX3:3", and index 0 produces ":MUX0:1".
				if ((i >= 1) && (i <= 4)) {
					// 4xRS232
					muxMode = 1;
					muxCanal = i;
				} else if ((i >= 5) && (i <= 12)) {
					// 2MX
					muxMode = 3;
					muxCanal = i - 4;
				} else {
					if ((i >= 13) && (i <= 20)) {
						// 8xRS232
						muxMode = 4;
						muxCanal = i - 12;
					}
				}
			}

			// Deklaracja wagi
			colonS = String.format(
					":MUX%d:%d", muxMode, muxCanal); //$NON-NLS-1$
			// Produces "$scaleNo\tCOMn:baud:MUXm:c\ttimeout\tmodel". For example, scale 1, port
			// index 0, no multiplexer and timeout 5 give "$1\tCOM1:<baud>:MUX0:1\t5\t" followed by
			// the fixed model text. No line break is appended.
			s = String.format(
					"$%d\tCOM%d:%s%s\t%d\t%s", getParamAsInt(EConfig.cfgScaleNo), //$NON-NLS-1$
					getParamAsIndex(EConfig.cfgRS232Port)
							+ 1,
					getParamAsString(EConfig.cfgRS232BaudRate),
					colonS, getParamAsInt(EConfig.cfgTimeout), "DELTA 9983"); //$NON-NLS-1$ //$NON-NLS-2$
			// Model wagi zawsze oznaczany jako DELTA 9983
			conf = new StringBuilder(s);

			// Written with writeToFile, which replaces any previous content.
			writeToFile(exeDir + "KONFIG.TXT", conf); //$NON-NLS-1$
		}
	}

	// Uruchamianie programu Elzab-a
	private int executeElzabExe(ElzabEXE exe, StringBuilder data)
			throws ELabelScaleException {
		// Runs one driver program. It writes the program's input file (header plus data), builds
		// the command line from the driver directory, starts the process, and turns exit codes up
		// to 99 other than 0 into exceptions. Any other code is returned.
		List<String> params = new ArrayList<String>();
		String exeName = null;
		String inName = null;
		String outName = null;

		// Only the modify program gets an output file name, so its command line has three
		// arguments and the others have two.
		switch (exe) {
		case ZTOWMOD:
			exeName = "zbptowar.exe"; //$NON-NLS-1$
			inName = "zbptowar.in"; //$NON-NLS-1$
			outName = "zbptowar.out"; //$NON-NLS-1$
			break;
		case ZTOWADD:
			exeName = "ztowar.exe"; //$NON-NLS-1$
			inName = "ztowar.in"; //$NON-NLS-1$
			break;
		case ZTOWDEL:
			// Usuwanie towarow
			exeName = "ktowar.exe"; //$NON-NLS-1$
			inName = "ktowar.in"; //$NON-NLS-1$
			break;
		case ZTOWDELALL:
			// Usuwanie wszystkich towarów
			exeName = "KTowMax.exe"; //$NON-NLS-1$
			inName = "KTowMax.in"; //$NON-NLS-1$
			break;
		case ZJEDN:
			// Przesylanie jednostek (1, szt), (2, kg)
			exeName = "zjednost.exe"; //$NON-NLS-1$
			inName = "zjednost.in"; //$NON-NLS-1$
			break;
		default:
			break;
		}
		// Tworzenie pliku danych i parametrów wywołania procesu
		try {
			// A write failure becomes ELabelScaleException with a fixed message; the underlying
			// IOException is not attached.
			createData(inName, data);
		} catch (IOException e) {
			throw new ELabelScaleException(
					Messages.getInstance().getString(
							"TLabelScale_Elzab.Blad_tworzenia_pliku_danych")); //$NON-NLS-1$
		}

		// The argument order is program path, input file path, then optional output file path, all
		// inside the driver directory.
		params.add(exeDir + exeName);
		params.add(exeDir + inName);
		if (outName != null)
			params.add(exeDir + outName);

		final String[] args = params.toArray(new String[params.size()]);

		// Uruchamianie procesu
		int exitCode;
		try {
			// The process output is logged at FINE through the runner; a launch failure is
			// reported with the program path, params.get(0).
			exitCode = TProcess.runProcess(args, log, java.util.logging.Level.FINE);
		} catch (Exception e) {
			throw new ELabelScaleException(
					Messages.getInstance()
							.getString("TLabelScale_Elzab.Blad_uruchomienia_rozkazu") + params //$NON-NLS-1$
							.get(0));
		}

		// Przetwarzanie kodu powrotu procesu: kody do 99 to błędy sterownika
		if ((exitCode <= 99) && (exitCode != 0))
			throw new ELabelScaleException(
					Messages.getInstance().getString(
							"TLabelScale_Elzab.Blad_zwrocony_przez_sterownik") + getErrorMessageDescription(exitCode)); //$NON-NLS-1$

		// Reaching this line means exitCode is 0 or above 99. For product runs, updateFlags treats
		// any non-zero value as a partial failure.
		return exitCode;
	}

	// Tworzenie w podanym katalogu pliku wejsciowego
	private void createData(String fileName, StringBuilder data)
			throws IOException {
		// Every input file starts with three header lines, "#scaleNo", "#" and "#", e.g.
		// "#1\r\n#\r\n#\r\n" for scale 1, followed by the records when data is non-null.
		StringBuilder contents = new StringBuilder();

		contents.append("#" + getParamAsInt(EConfig.cfgScaleNo) + "\r\n"); //$NON-NLS-1$
		contents.append("#\r\n");//$NON-NLS-1$
		contents.append("#\r\n"); //$NON-NLS-1$

		// The wipe program passes null, so its file holds only the header.
		if (data != null)
			contents.append(data);

		writeToFile(exeDir + fileName, contents);
	}

	// Zapisz podana zawartosc pod okreslona nazwa w podanym katalogu
	private void writeToFile(String fileName, StringBuilder sb) throws IOException {
		// Writes the builder's text to the given path as Cp852 bytes, replacing any existing
		// content. An IOException propagates to the caller after the stream is flushed and closed.
		FileOutputStream f = null;
		File h = null;
		try {
			h = new File(fileName);
			// createNewFile returns false for an existing file without failing; the
			// FileOutputStream constructor below then truncates that file.
			h.createNewFile();
			f = new FileOutputStream(h);
			// Output
			f.write(sb.toString().getBytes("Cp852")); //$NON-NLS-1$
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is flushed and closed even when the write fails. If close itself throws,
			// that exception replaces the one from the write.
			if (f != null) {
				f.flush();
				f.close();
			}
		}
	}

	// zwraca opis komunikatu o błędzie dla podanego kodu
	private String getErrorMessageDescription(int errCode) {
		// Maps a driver or device code to a Polish description. Codes 1..53 appear in the
		// exceptions from executeElzabExe, and codes from 101 up appear in the report messages
		// from updateFlags.
		switch (errCode) {
		case 1:
			return "Brak nazwy pliku wej\u015bciowego"; //$NON-NLS-1$
		case 2:
			return "Zastrze\u017cona nazwa pliku wej\u015bciowego"; //$NON-NLS-1$
		case 3:
			return "Brak nazwy pliku wyj\u015bciowego"; //$NON-NLS-1$
		case 4:
			return "Zastrze\u017cona nazwa pliku wyj\u015bciowego"; //$NON-NLS-1$
		case 5:
			return "Jednakowe nazwy plik\u00f3w wej\u015bciowego i wyj\u015bciowego"; //$NON-NLS-1$
		case 6:
			return "Nie mo\u017cna otworzy\u0107 pliku wej\u015bciowego"; //$NON-NLS-1$
		case 7:
			return "Nie mo\u017cna otworzy\u0107 pliku konfiguracji"; //$NON-NLS-1$
		case 8:
			return "Nie mo\u017cna otworzy\u0107 pliku wyj\u015bciowego"; //$NON-NLS-1$
		case 9:
			return "Nie mo\u017cna otworzy\u0107 pliku raportu"; //$NON-NLS-1$
		case 10:
			return "Niekompletne dane w pliku wej\u015bciowym"; //$NON-NLS-1$
		case 11:
			return "Niepoprawny format pliku wej\u015bciowego"; //$NON-NLS-1$
		case 12:
			return "Niepoprawne dane w pliku wej\u015bciowym"; //$NON-NLS-1$
		case 13:
			return "Niekompletne dane w pliku konfiguracji"; //$NON-NLS-1$
		case 14:
			return "Brak skojarzenia w pliku konfiguracji"; //$NON-NLS-1$
		case 15:
			return "Niepoprawne dane w pliku konfiguracji"; //$NON-NLS-1$
		case 16:
			return "Niepoprawny format pliku konfiguracji"; //$NON-NLS-1$
		case 17:
			return "Nie mo\u017cna pisa\u0107 do pliku wyj\u015bciowego"; //$NON-NLS-1$
		case 18:
			return "Nie mo\u017cna pisa\u0107 do pliku raportu"; //$NON-NLS-1$
		case 19:
			return "Numer kasy poza zakresem"; //$NON-NLS-1$
		case 20:
			return "Timeout nadawania"; //$NON-NLS-1$
		case 21:
			return "Timeout odbierania"; //$NON-NLS-1$
		case 22:
			return "Pod podanym skojarzeniem kasa o innym numerze"; //$NON-NLS-1$
		case 23:
			return "Niepoprawna odpowied\u017a z kasy"; //$NON-NLS-1$
		case 24:
			return "Kasa odpowiedzia\u0142a NAK na sekwencj\u0119 steruj\u0105c\u0105"; //$NON-NLS-1$
		case 25:
			return "Rozkaz niedost\u0119pny w tej wersji programu kasy"; //$NON-NLS-1$
		case 26:
			return "Nie w\u0142\u0105czona opcja \"serwis z PC\""; //$NON-NLS-1$
		case 27:
			return "Nie mo\u017cna otworzy\u0107 pliku konfiguracji modemu"; //$NON-NLS-1$
		case 28:
			return "Niepoprawny format pliku konfiguracji modemu"; //$NON-NLS-1$
		case 29:
			return "Ci\u0105gle zestawione po\u0142\u0105czenie mi\u0119dzy modemami"; //$NON-NLS-1$
		case 30:
			return "Brak po\u0142\u0105czenia mi\u0119dzy modemami"; //$NON-NLS-1$
		case 31:
			return "Timeout obs\u0142ugi sekwencji AT"; //$NON-NLS-1$
		case 32:
			return "Timeout nadawania do modemu"; //$NON-NLS-1$
		case 33:
			return "Timeout odbierania z modemu"; //$NON-NLS-1$
		case 34:
			return "B\u0142\u0105d sumy CRC w ramce z modemu kasowego"; //$NON-NLS-1$
		case 35:
			return "B\u0142\u0105d sumy CRC w ramce do modemu kasowego"; //$NON-NLS-1$
		case 36:
			return "B\u0142\u0105d rozkazu dla modemu kasowego"; //$NON-NLS-1$
		case 37:
			return "B\u0142\u0105d ochrony pami\u0119ci konfiguracji modemu kasowego"; //$NON-NLS-1$
		case 38:
			return "B\u0142\u0105d w pami\u0119ci konfiguracji modemu kasowego"; //$NON-NLS-1$
		case 39:
			return "Brak autoryzacji dla modemu kasowego"; //$NON-NLS-1$
		case 40:
			return "Niezdefiniowany timeout nadawania w modemie kasowym"; //$NON-NLS-1$
		case 41:
			return "Niezdefiniowany timeout odbierania w modemie kasowym"; //$NON-NLS-1$
		case 42:
			return "B\u0142\u0105d parzysto\u015bci mi\u0119dzy kas\u0105 i modemem kasowym"; //$NON-NLS-1$
		case 43:
			return "Modem kasowy zg\u0142osi\u0142 b\u0142\u0105d spoza dopuszczalnego zakresu"; //$NON-NLS-1$
		case 44:
			return "Nie mo\u017cna odblokowa\u2020 transmisji w Windows"; //$NON-NLS-1$
		case 45:
			return "Kontroler modemu nie obs\u0142uguje poprawnie drugiej odpowiedzi"; //$NON-NLS-1$
		case 46:
			return "Niezgodna suma XOR podczas transmisji"; //$NON-NLS-1$
		case 47:
			return "Awaria drukarki"; //$NON-NLS-1$
		case 48:
			return "Brak papieru"; //$NON-NLS-1$
		case 49:
			return "Nadpisanie bajtu odebranego przez komputer (overrun)"; //$NON-NLS-1$
		case 50:
			return "B\u0142\u0105d pzrzysto\u015bci bajtu odebranego przez komputer (parity error)"; //$NON-NLS-1$
		case 51:
			return "B\u0142\u0105d ramki bajtu odebranego przez komputer (framing error)"; //$NON-NLS-1$
		case 52:
			return "Nie mo\u017cna prze\u0142\u0105czy\u0107 kana\u0142u multipleksera"; //$NON-NLS-1$
		case 53:
			return "Dane nie mieszcz\u0105 si\u0119 w pojedynczej ramce"; //$NON-NLS-1$
		case 101:
			return "Niemo\u017cliwe do wykonania poniewa\u017c pami\u0119\u0107 CMOS zosta\u0142a skasowana (wezwij serwis)"; //$NON-NLS-1$
		case 102:
			return "B\u0142\u0105d w nazwie towaru"; //$NON-NLS-1$
		case 103:
			return "B\u0142\u0105d w stawce podatkowej towaru"; //$NON-NLS-1$
		case 104:
			return "Brak miejsca na opakowanie (max. 64 opakowa\u0144)"; //$NON-NLS-1$
		case 105:
			return "B\u0142\u0119dny numer towaru"; //$NON-NLS-1$
		case 107:
			return "Brak miejsca w buforze na towary wi\u0105zane (max. 256 wi\u0105za\u0144)"; //$NON-NLS-1$
		case 108:
			return "Za du\u017cy kod kreskowy"; //$NON-NLS-1$
		case 109:
			return "Za du\u017ca cena"; //$NON-NLS-1$
		case 110:
			return "Numer grupy towarowej poza dozwolonym zakresem"; //$NON-NLS-1$
		case 111:
			return "Numer jednostki poza dozwolonym zakresem"; //$NON-NLS-1$
		case 112:
			return "B\u0142\u0119dna ilo\u015b\u0107 miejsc po przecinku"; //$NON-NLS-1$
		case 113:
			return "B\u0142\u0105d w informacji o blokadzie towaru (nie 0 lub 1)"; //$NON-NLS-1$
		case 114:
			return "B\u0142\u0105d w informacji o opakowaniu (nie 0 lub 1)"; //$NON-NLS-1$
		case 115:
			return "Numer p\u0142atno\u015bci poza dozwolonym zakresem"; //$NON-NLS-1$
		case 200:
			return "Pod podanym numerem towaru jest nowa nazwa lub stawka"; //$NON-NLS-1$
		case 201:
			return "Niemo\u017cliwe do wykonania poniewa\u017c nie wszystkie dane zosta\u0142y przeczytane"; //$NON-NLS-1$
		case 202:
			return "Pod podanym numerem towaru brak danych"; //$NON-NLS-1$
		case 203:
			return "Numer kasjera poza dozwolonym zakresem"; //$NON-NLS-1$
		case 204:
			return "Pod podanym numerem kasjera brak danych"; //$NON-NLS-1$
		case 205:
			return "Kasjer do skasowania ma otwart\u0105 zmian\u0119"; //$NON-NLS-1$
		case 206:
			return "W ci\u0105gu kt\u00f3ry ma by\u0107 znakami tekstu jest kod mniejszy od 20H"; //$NON-NLS-1$
		case 207:
			return "Rabat zbyt du\u017cy"; //$NON-NLS-1$
		case 208:
			return "Parametr N poza dozwolonym zakresem"; //$NON-NLS-1$
		case 209:
			return "Towar do skasowania lub zast\u0105pienia ma niezerow\u0105 sprzeda\u017c lub zwroty je\u017celi jest opakowaniem"; //$NON-NLS-1$
		case 210:
			return "Liczba wierszy do wysuni\u0119cia poza dozwolonym zakresem"; //$NON-NLS-1$
		case 211:
			return "Brak miejsca na barkod"; //$NON-NLS-1$
		case 212:
			return "Kasjer pracuje"; //$NON-NLS-1$
		case 215:
			return "Numer pojemnika poza dozwolonym zakresem"; //$NON-NLS-1$
		case 217:
			return "Waga pojemnika poza dozwolonym zakresem"; //$NON-NLS-1$
		case 220:
			return "W nazwie towaru wyst\u0119puj\u0105 same spacje lub znaki niewa\u017cne"; //$NON-NLS-1$
		case 221:
			return "Numer PLU zaj\u0119ty przez inny towar"; //$NON-NLS-1$
		case 222:
			return "Wprowadzana nazwa istnieje juz w bazie"; //$NON-NLS-1$
		case 223:
			return "Niezerowy licznik paragon\u00f3w"; //$NON-NLS-1$
		case 224:
			return "Towar oznaczony jako nowo zdefiniowany"; //$NON-NLS-1$
		case 225:
			return "Towar oznaczony jako skasowany"; //$NON-NLS-1$
		case 226:
			return "Towar ma ju\u017c raz zmienion\u0105 stawk\u0119"; //$NON-NLS-1$
		default:
			// Unlisted codes, e.g. 106 or 54, still give a message that contains the number.
			return "< Nieznany komunikat b\u0142\u0119du: " + errCode + " >"; //$NON-NLS-1$
		}
	}

	/**
	 * The five program operations; executeElzabExe maps each to its program and input file names,
	 * and updateFlags pairs the three product operations with record statuses.
	 */
	private enum ElzabEXE {
		ZTOWADD,
		ZTOWMOD,
		ZTOWDEL,
		ZTOWDELALL,
		ZJEDN
	}

}
