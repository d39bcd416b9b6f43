/*
 * Holds licensing data read from an encrypted parameter file and answers the
 * IAppBaseSerializationInfo queries from it. A subclass calls importFile, which reads name/value
 * pairs through TEncFileFactory and stores the known fields. It then picks the stored mode from
 * the CzyDemo or CzyDemoLite flag according to Ograniczenia, and pairs the remaining entries into
 * option parameters or keeps them as plain properties. A missing file, or an
 * EInvalidDateTimeException, EEncCryptException or NumberFormatException, is logged and followed
 * by resetToDemo. The getters work out the effective mode on each call, so an expired demo reports
 * DEMO_NOT_SERIALIZED without a new import.
 */
package pl.com.galnolix.appserialinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.ISerialParam;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public abstract class AAppSerialInfoEncFile implements IAppBaseSerializationInfo {

	private String locNip = "";
	/**
	 * Date fields start as TDateTimeFactory.createDateTime() values and may become null after
	 * import when convertToDate finds no date.
	 */
	private IDateTime locUpgradeDeadline = TDateTimeFactory.createDateTime();
	private String locSerialNo = "";
	/**
	 * Mode as read from the file; getSerializationMode may report DEMO_NOT_SERIALIZED while this
	 * still holds DEMO_SERIALIZED.
	 */
	private SerializationMode locSerialMode = SerializationMode.DEMO_NOT_SERIALIZED;
	private IDateTime locDemoDeadline = TDateTimeFactory.createDateTime();
	private IDateTime locDemoDeadlineLite = TDateTimeFactory.createDateTime();
	private Ograniczenia locOgraniczenia = Ograniczenia.Brak;
	private IDateTime locSerialDate = TDateTimeFactory.createDateTime();

	/**
	 * Extra entries that have no date partner, searched by getPropertyByName.
	 */
	private ArrayList<TSerialProperty> locSerialProp = new ArrayList<TSerialProperty>();
	/**
	 * Paired option entries built by createParam, searched by getParamByName.
	 */
	private ArrayList<TAppSerialParam> locSerialParams = new ArrayList<TAppSerialParam>();

	@Override
	public IDateTime getDemoDeadline() {
		// The reported deadline follows Ograniczenia: Brak uses DataExpDemo, and Lite uses
		// DataExpDemoLite.
		if (locOgraniczenia == Ograniczenia.Brak)
			return locDemoDeadline;
		else
			return locDemoDeadlineLite;
	}

	@Override
	public String getNIP() {
		// Uses the effective mode, so once a demo has expired this returns "DEMO" even though
		// locNip still holds the imported value.
		if (getSerializationMode() == SerializationMode.DEMO_NOT_SERIALIZED)
			return "DEMO";
		else
			return locNip;

	}

	@Override
	public String getSerialNo() {
		return locSerialNo;
	}

	@Override
	public IDateTime getSerializationDate() {
		return locSerialDate;
	}

	@Override
	public SerializationMode getSerializationMode() {

		// Only DEMO_SERIALIZED is re-evaluated; NORMAL_SERIALIZED and DEMO_NOT_SERIALIZED are
		// returned as stored.
		if (locSerialMode == SerializationMode.DEMO_SERIALIZED) {

			if (getOgraniczenia() == Ograniczenia.Brak) {

				// A demo without a deadline, which convertToDate returns for a blank or 18991230
				// value, counts as not serialized.
				if (locDemoDeadline == null)
					return SerializationMode.DEMO_NOT_SERIALIZED;

				// addDays is applied to the duplicate() result, not to the stored field. The extra
				// day keeps the deadline day itself usable: the demo lapses only when the current
				// time compares later than the deadline plus one day.
				IDateTime tmpDate = locDemoDeadline.duplicate();
				tmpDate.addDays(1);
				if (TDateTimeFactory.createDateTime().compareTo(tmpDate) > 0)
					return SerializationMode.DEMO_NOT_SERIALIZED;
				else
					return SerializationMode.DEMO_SERIALIZED;
			} else {
				// Same rule, using the Lite deadline.
				if (locDemoDeadlineLite == null)
					return SerializationMode.DEMO_NOT_SERIALIZED;

				IDateTime tmpDate = locDemoDeadlineLite.duplicate();
				tmpDate.addDays(1);
				if (TDateTimeFactory.createDateTime().compareTo(tmpDate) > 0)
					return SerializationMode.DEMO_NOT_SERIALIZED;
				else
					return SerializationMode.DEMO_SERIALIZED;
			}
		} else
			return locSerialMode;
	}

	@Override
	public IDateTime getUpgradeDeadline() {
		return locUpgradeDeadline;
	}

	@Override
	public Ograniczenia getOgraniczenia() {
		return locOgraniczenia;
	}

	protected void importFile(String aFileName, IEventJournal journal) {
		try {
			// Flags default to "0", so a file without CzyDemo or CzyDemoLite yields
			// NORMAL_SERIALIZED.
			String demo = "0";
			String demoLite = "0";
			// A missing file is logged and handled like a read error instead of being thrown.
			if (new File(aFileName).exists() == false) {
				journal.logEvent(Level.SEVERE, "Brak pliku serializacyjnego: " + aFileName);
				resetToDemo();
				return;
			}
			ISerialParam[] params = TEncFileFactory.readParamsFromFile(aFileName, "<ENC_FILE_PASSWORD>");
			ArrayList<ISerialParam> temp = new ArrayList<ISerialParam>();

			// Names are matched case-insensitively, and a repeated name overwrites the earlier
			// value. Any name not listed here goes to temp for pairing.
			for (ISerialParam currParam : params) {

				if (currParam.getName().compareToIgnoreCase("DataSerializacji") == 0) {
					locSerialDate = convertToDate(currParam.getValue());
				}

				else if (currParam.getName().compareToIgnoreCase("SerialNo") == 0) {
					locSerialNo = new String(currParam.getValue());
				}

				else if (currParam.getName().compareToIgnoreCase("Ograniczenia") == 0) {
					// Only "brak", in any letter case, selects Brak; every other value selects
					// Lite.
					if (currParam.getValue().equalsIgnoreCase("brak"))
						locOgraniczenia = Ograniczenia.Brak;
					else
						locOgraniczenia = Ograniczenia.Lite;
				}

				else if (currParam.getName().compareToIgnoreCase("DataExpDemo") == 0) {
					locDemoDeadline = convertToDate(currParam.getValue());
				}

				else if (currParam.getName().compareToIgnoreCase("DataExpDemoLite") == 0) {
					locDemoDeadlineLite = convertToDate(currParam.getValue());
				}

				else if (currParam.getName().compareToIgnoreCase("CzyDemo") == 0) {
					demo = currParam.getValue();
				}

				else if (currParam.getName().compareToIgnoreCase("CzyDemoLite") == 0) {
					demoLite = currParam.getValue();
				}

				else if (currParam.getName().compareToIgnoreCase("NIP") == 0) {
					locNip = new String(currParam.getValue());
				}

				else if (currParam.getName().compareToIgnoreCase("DataUpgrade") == 0) {
					locUpgradeDeadline = convertToDate(currParam.getValue());
				}

				else {
					temp.add(currParam);
				}
			}

			// The mode is chosen after the loop, so Ograniczenia decides which flag counts
			// whatever the order of entries in the file. Any flag value other than "0" means demo.
			if (locOgraniczenia == Ograniczenia.Brak) {
				if (demo.equalsIgnoreCase("0"))
					locSerialMode = SerializationMode.NORMAL_SERIALIZED;
				else
					locSerialMode = SerializationMode.DEMO_SERIALIZED;
			} else {
				if (demoLite.equalsIgnoreCase("0"))
					locSerialMode = SerializationMode.NORMAL_SERIALIZED;
				else
					locSerialMode = SerializationMode.DEMO_SERIALIZED;
			}

			// szukanie par parametrów
			while (temp.size() > 0) {
				ISerialParam currParam = temp.get(0);
				String tmp = currParam.getName();

				if (tmp.endsWith("_DataDemo")) {
					int idx = findParam(tmp.substring(0, tmp.length() - "_DataDemo".length()), temp);
					// A date entry with no base entry is dropped and not kept as a property.
					if (idx == -1) {
						temp.remove(0);
						continue;
					}

					ISerialParam buddy = temp.get(idx);
					locSerialParams.add(createParam(buddy, currParam));

					// The partner's name always differs from the first entry's, so idx is above 0.
					// Removing idx first leaves index 0 on the current entry, while removing 0
					// first would shift the partner down by one.
					temp.remove(idx);
					temp.remove(0);
				} else {
					int idx = findParam(tmp + "_DataDemo", temp);
					if (idx == -1) {
						// An entry without a date partner is kept as a plain property holding its
						// raw value.
						locSerialProp.add(new TSerialProperty(currParam.getName(), currParam.getValue()));
						temp.remove(0);
						continue;
					}

					ISerialParam buddy = temp.get(idx);
					locSerialParams.add(createParam(currParam, buddy));

					temp.remove(idx);
					temp.remove(0);
				}
			}

		} catch (EInvalidDateTimeException ex) {
			journal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", ex);
			resetToDemo();
		} catch (EEncCryptException ex) {
			journal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", ex);
			resetToDemo();
		} catch (NumberFormatException ex) {
			journal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", ex);
			resetToDemo();
		}
	}

	/**
	 * Puts the number, mode, NIP and deadline fields back to demo values; Ograniczenia, the
	 * serialization date and both lists keep what they held.
	 */
	protected void resetToDemo() {
		locSerialNo = "";
		locSerialMode = SerializationMode.DEMO_NOT_SERIALIZED;
		locDemoDeadline = TDateTimeFactory.createDateTime();
		locDemoDeadlineLite = TDateTimeFactory.createDateTime();
		locNip = "DEMO";
		locUpgradeDeadline = TDateTimeFactory.createDateTime();
	}

	/**
	 * Metoda pozwala na odnalezienie informacji o danej właściwości aplikacji
	 * 
	 * @param aName
	 *            identyfikator właściwości
	 * @return obiekt opisujący daną właściwość
	 * @throws Exception
	 *             błąd
	 */
	protected TSerialProperty getPropertyByName(String aName) throws Exception {
		// Linear, case-insensitive search that returns the first match; a missing name throws a
		// plain Exception instead of returning null.
		for (int cnt = 0; cnt < locSerialProp.size(); cnt++) {
			if (locSerialProp.get(cnt).getName().equalsIgnoreCase(aName))
				return locSerialProp.get(cnt);
		}
		throw new Exception("Nie znaleziono właściwości o nazwie: " + aName);
	}

	/**
	 * Metoda zwraca informacje na temat parametru
	 * 
	 * @param aName
	 *            identyfikator parametru
	 * @return obiekt opisujący ustawienia parametru
	 * @throws Exception
	 *             błąd
	 */
	protected IAppSerializationParam getParamByName(String aName) throws Exception {
		// Same lookup, over the paired options.
		for (int cnt = 0; cnt < locSerialParams.size(); cnt++) {
			if (locSerialParams.get(cnt).getName().equalsIgnoreCase(aName))
				return locSerialParams.get(cnt);
		}
		throw new Exception("Nie znaleziono parametru o nazwie: " + aName);
	}

	protected IAppSerializationParam createDisabledParam() {

		// Fixed options not taken from the file: not temporary and with no deadline, so
		// isOptionAvailableNow returns the availability flag without touching the null date.
		return new TAppSerialParam(false, false, null, "");
	}

	protected IAppSerializationParam createEnabledParam() {

		return new TAppSerialParam(true, false, null, "");
	}

	private IDateTime convertToDate(String aDate) throws EInvalidDateTimeException {
		// Only the first eight characters are used, so a date followed by a time part is cut to
		// yyyyMMdd. A value of 18991230 or blank text gives null; anything else must parse as
		// yyyyMMdd or EInvalidDateTimeException is thrown.
		if (aDate.length() > 8)
			aDate = aDate.substring(0, 8);

		if (aDate.compareToIgnoreCase("18991230") == 0)
			return null;

		if (aDate.trim().length() == 0)
			return null;

		return TDateTimeFactory.createDateTime("yyyyMMdd", aDate);
	}

	private TAppSerialParam createParam(ISerialParam aDemoParam, ISerialParam aDemoDataParam) throws EInvalidDateTimeException {
		boolean demoParam = false;
		IDateTime tmpDate = null;
		TAppSerialParam tmpRes = null;

		// A value of "1" makes the option available, and temporary only when a date exists. Any
		// other value gives an available, temporary option when a date exists and an unavailable
		// one otherwise; for example, "0" with a valid date still yields an available option with
		// that deadline.
		if (aDemoParam.getValue().compareTo("1") == 0)
			demoParam = true;

		tmpDate = convertToDate(aDemoDataParam.getValue());

		if (demoParam) {
			if (tmpDate == null)
				tmpRes = new TAppSerialParam(true, false, null, aDemoParam.getName());
			else
				tmpRes = new TAppSerialParam(true, true, tmpDate, aDemoParam.getName());
		} else {
			if (tmpDate != null)
				tmpRes = new TAppSerialParam(true, true, tmpDate, aDemoParam.getName());
			else
				tmpRes = new TAppSerialParam(false, false, null, aDemoParam.getName());
		}

		return tmpRes;
	}

	private int findParam(String aName, ArrayList<ISerialParam> aList) {
		// Returns the index of the first case-insensitive match, or -1 when nothing matches.
		for (int cnt = 0; cnt < aList.size(); cnt++) {
			ISerialParam tmp = aList.get(cnt);
			if (tmp.getName().equalsIgnoreCase(aName))
				return cnt;
		}

		return -1;
	}

}
