/*
 * Reads and writes rows of the Konfig table, each a text value keyed by a group and a name. Single
 * rows go through wczytajLubNull, wczytaj, the private wczytajParam and the instance method store,
 * which updates or inserts. Values too long for one row are split into rows named prefix_N by the
 * multi-part and binary helpers. These load every row under the prefix into a lower-cased map,
 * then either reassemble the value or rewrite it and delete leftover parts. Methods pass freeRes
 * on to the read call or release the resource in a finally block, so nested calls pass false to
 * keep it open.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * An instance holds one row as three string fields, ParGrupa, ParNazwa and ParWartosc, in the
 * inherited elements map. The pair ParGrupa and ParNazwa identifies the row, as idFlds and every
 * where clause in this class show.
 */
public class Pcm72Konfig extends SqlDbTable implements Cloneable {

	/**
	 * Same text as the group read by czyOnlineTymczasowoWstrzymany, which writes it there as a
	 * literal rather than using this field.
	 */
	public static final String ZMIANY_KONFIGURACJI = "ZmianyKonfiguracji";
	/**
	 * Same text as the parameter name that getParamWartosc reads for pcmparKomplety in group
	 * Wykazy.
	 */
	public static final String KOMPLETY = "Komplety";
	/**
	 * Group shared by the MPlatform names below. getParamWartosc resolves the mplatform enum
	 * constants through these fields, so changing one of them changes which row is read.
	 */
	public static final String ParGrupa_MPlatform = "MPlatform";
	public static final String ParNazwa_MPlatform_PierwszyStartDokId = "PierwszyStartDokId";
	public static final String ParNazwa_MPlatform_IdCrm = "IdCrm";
	public static final String ParNazwa_MPlatform_DomyslnyNumerKasy = "DomyslnyNumerKasy";
	
	public static final String ParNazwa_MPlatform_LastUpdate = "LastUpdate";
	public static final String ParNazwa_MPlatform_LastErrorMessage = "LastErrorMsg";
	public static final String ParNazwa_MPlatform_TransmissionDelaySec = "Config_Service_TransmissionDelaySec";
	public static final String ParNazwa_PcmPlatform_Version = "PcmPlatform_Version";

	/**
	 * Key columns: store passes them to the update builder as the row key and to the insert
	 * builder alongside the table name.
	 */
	private static String[] idFlds = { "ParGrupa", "ParNazwa" };
	/**
	 * Table name used by most queries. usunKonfig and the multi-part and binary helpers write the
	 * same name as a literal, so both must change together.
	 */
	private static String tblName = "Konfig";

	/**
	 * Starts from an empty struct so that the three fields exist in elements before any setter
	 * runs; the new object is marked changed.
	 */
	public Pcm72Konfig() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Loads the three fields from a row read from the database, as wczytajLubNull and
	 * wczytajProfilePartii do with query results.
	 */
	public Pcm72Konfig(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	public void setParGrupa(String newValue) {
		setString("ParGrupa", newValue);
	}

	public String getParGrupa() {
		return getString("ParGrupa");
	}

	public void setParNazwa(String newValue) {
		setString("ParNazwa", newValue);
	}

	public String getParNazwa() {
		return getString("ParNazwa");
	}

	public void setParWartosc(String newValue) {
		setString("ParWartosc", newValue);
	}

	public String getParWartosc() {
		return getString("ParWartosc");
	}

	/**
	 * Replaces the whole elements map, so any field other than the three listed is dropped.
	 * setChangeFlag marks the object as needing a write; store clears the flag again after a
	 * successful write.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putString("ParGrupa", struct);
		putString("ParNazwa", struct);
		putString("ParWartosc", struct);
		super.setChangeFlag();
	}

	/**
	 * Deletes the one row with the given group and name. Parameter names are built by putting "d"
	 * before the column name, giving :dParGrupa and :dParNazwa, and must match the names given to
	 * createParam. The free flag is passed on to the write call; the multi-part and binary writers
	 * pass false to keep the resource for their next step.
	 */
	public static void usunKonfig(ISqlDbResource res, String parGrupa, String parNazwa, boolean free) throws ESqlDbException {
		String sql = "delete from " + "Konfig" + " where " + "ParGrupa" + " = :d" + "ParGrupa" + " and " + "ParNazwa" + " = :d" + "ParNazwa";
		ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
		plist.add(TSqlDbNamedFactory.createParam("d" + "ParGrupa", parGrupa));
		plist.add(TSqlDbNamedFactory.createParam("d" + "ParNazwa", parNazwa));
		TSqlDbNamedFactory.write(res, sql, plist, "", free);

	}

	/**
	 * Returns an open iterator over the rows of one group, ordered by name, and the caller must
	 * close it. freeRes is handed to the reader, so the reader decides when the resource is
	 * released.
	 */
	public static UdrClosableIterator wczytajParametry(ISqlDbResource res, String parGrupa, boolean freeRes) throws ESqlDbException {
		ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName + " where ParGrupa = :dParGrupa order by ParGrupa, ParNazwa";
		// A group containing % is used as a LIKE pattern, so "Zak%" returns the rows of every
		// group starting with Zak. Without % the group must match exactly.
		if (parGrupa.contains("%"))
			sql = "select * from " + tblName + " where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa";
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));
		return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, freeRes);
	}

	/**
	 * Reassembles a value split over rows named prefix_N by zapiszParametrWieloskladnikowy. All
	 * rows whose name starts with prefix_ are loaded into a map keyed by lower-cased name. Parts
	 * are then appended from parNazwaNumMinIndex upward until a number is absent. Example with min
	 * index 0 and rows Pass_0="ab", Pass_1="cd", Pass_3="ef": the result is "abcd", because Pass_2
	 * is absent. With no rows the result is an empty string.
	 */
	public static String wczytajParametrWieloskladnikowy(ISqlDbResource res, String parGrupa, String parNazwaPrefix, int parNazwaNumMinIndex, boolean freeRes)
			throws ESqlDbException {
		String mainRet = "";
		int idx1 = 0;
		String kTxt;
		HashMap<String, String> mapKonfig = new HashMap<String, String>();
		ArrayList plist;
		String sql = "select * from " + "Konfig" + " where ParGrupa = :dParGrupa and ParNazwa like :dParNazwa order by ParGrupa, ParNazwa";
		plist = TSqlDbNamedFactory.createEmptyParamList();
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));
		// In LIKE an underscore matches any single character, so it is escaped to match only a
		// literal underscore. SQL Server uses the bracket form [_]; other engines get a backslash
		// escape. The trailing % matches any suffix, so Pass_ also matches names such as Pass_10
		// or Pass_x.
		if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "[_]%"));
		} else if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
		} else
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
		// The lookup prefix includes the separator, so index numbers join directly: Pass_ plus 2
		// gives Pass_2.
		String uParNazwaPref = (parNazwaPrefix + "_");
		try {
			// Reads with freeRes false because the resource is still needed. It is released once,
			// in the finally block below.
			UdrClosableIterator itell = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, false);
			while (itell.next()) {
				UdrStruct aRec = itell.getCurrentValue();
				String xParNazwa = aRec.getFieldStringValue("ParNazwa");
				String xParWartosc = aRec.getFieldStringValue("ParWartosc");
				// Lower-casing the names here and again at lookup makes name matching
				// case-insensitive on the Java side. Two names that differ only in case keep
				// whichever row the iterator returns last.
				mapKonfig.put(xParNazwa.toLowerCase(), xParWartosc);
			}
			itell.close();
			// skladniki sa numerowane kolejno od indeksu minimalnego, az do pierwszej luki
			idx1 = parNazwaNumMinIndex;
			for (;;) {
				kTxt = mapKonfig.get((uParNazwaPref + Integer.toString(idx1)).toLowerCase());
				if (kTxt == null)
					break;

				mainRet += kTxt;
				idx1++;
			}
		}
		catch (Throwable ex) {
			// Any failure, including a null name or value reaching toLowerCase, is rethrown as
			// ESqlDbException with the original as cause.
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		finally {
			// The resource is released here only, after the parts are joined or after a failure,
			// so it stays open through the whole read.
			if (freeRes)
				res.release();
		}

		return mainRet;
	}

	/**
	 * Stores a text value as consecutive rows prefix_N of up to 250 characters each, starting at
	 * parNazwaNumMinIndex. Example: a 600-character value with min index 1 becomes Pass_1 (chars
	 * 0-249), Pass_2 (250-499) and Pass_3 (500-599). Existing rows under the prefix are loaded
	 * first, and any left unwritten, such as an older Pass_4, are deleted. A shorter value
	 * therefore cannot be read back with stale trailing parts. An empty value writes no row and
	 * deletes every existing part.
	 */
	public static void zapiszParametrWieloskladnikowy(ISqlDbResource res, String parWartosc, String parGrupa, String parNazwaPrefix, int parNazwaNumMinIndex,
			boolean freeRes) throws ESqlDbException {
		try {
			int idx1 = 0;
			HashMap<String, String> mapKonfig = new HashMap<String, String>();
			ArrayList plist;
			String sql = "select * from " + "Konfig" + " where ParGrupa = :dParGrupa and ParNazwa like :dParNazwa order by ParGrupa, ParNazwa";
			plist = TSqlDbNamedFactory.createEmptyParamList();
			plist.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));
			// Uses the same engine-specific escaping of the underscore as the multi-part reader,
			// so only names of the form prefix_ followed by anything are loaded.
			if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "[_]%"));
			} else if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
			} else
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
			UdrClosableIterator itell = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, false);
			while (itell.next()) {
				UdrStruct aRec = itell.getCurrentValue();
				String xParNazwa = aRec.getFieldStringValue("ParNazwa");
				String xParWartosc = aRec.getFieldStringValue("ParWartosc");
				mapKonfig.put(xParNazwa.toLowerCase(), xParWartosc);
			}
			itell.close();
			// wartosc dzielona na skladniki po 250 znakow
			idx1 = parNazwaNumMinIndex;
			// The loop consumes parWartosc from the front. Every part but the last holds exactly
			// 250 characters, and the last holds whatever is left.
			while (parWartosc.length() > 0) {
				String kTxt = "";
				if (parWartosc.length() > 250) {
					kTxt = parWartosc.substring(0, 250);
					parWartosc = parWartosc.substring(250);
				} else {
					kTxt = parWartosc;
					parWartosc = "";
				}
				Pcm72Konfig pcmKonfig = new Pcm72Konfig();
				pcmKonfig.setParGrupa(parGrupa);
				pcmKonfig.setParNazwa(parNazwaPrefix + "_" + Integer.toString(idx1++));
				pcmKonfig.setParWartosc(kTxt);
				// checkExists true makes store update an existing part and insert a new one.
				// freeRes false keeps the resource open for the next part.
				pcmKonfig.store(true, res, false);
				// Removing the written name leaves in the map only the parts that this write did
				// not produce.
				mapKonfig.remove(pcmKonfig.getParNazwa().toLowerCase());
			}
			// usuniecie nadmiarowych skladnikow pozostalych z poprzedniego zapisu
			for (String keyVal : mapKonfig.keySet()) {
				usunKonfig(res, parGrupa, keyVal, false);
			}
		}
		catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		finally {
			if (freeRes)
				res.release();
		}
	}

	/**
	 * Reads a byte array that zapiszParametrBinarny stored as hexadecimal text spread over rows
	 * prefix_0, prefix_1 and so on. Unlike the multi-part reader, numbering always starts at 0,
	 * and the text is assembled up to the first absent index. Each pair of characters is parsed as
	 * one base-16 byte, so "0aff" gives {10, -1}. With no rows the result is an empty array. A
	 * non-hex character makes parseInt fail, and that failure is rethrown as ESqlDbException.
	 */
	public static byte[] wczytajParametrBinarny(ISqlDbResource res, String parGrupa, String parNazwaPrefix, boolean freeRes) throws ESqlDbException {
		byte ret[] = new byte[0];
		String mainRet = "";
		int idx1 = 0;
		String kTxt;
		HashMap<String, String> mapKonfig = new HashMap<String, String>();
		ArrayList plist;
		String uParNazwaPref = (parNazwaPrefix + "_");
		String sql = "select * from " + "Konfig" + " where ParGrupa = :dParGrupa and ParNazwa like :dParNazwa order by ParGrupa, ParNazwa";
		plist = TSqlDbNamedFactory.createEmptyParamList();
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));
		if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "[_]%"));
		} else if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
		} else
			plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
		try {
			UdrClosableIterator itell = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, false);
			while (itell.next()) {
				UdrStruct aRec = itell.getCurrentValue();
				String xParNazwa = aRec.getFieldStringValue("ParNazwa");
				String xParWartosc = aRec.getFieldStringValue("ParWartosc");
				mapKonfig.put(xParNazwa.toLowerCase(), xParWartosc);
			}
			itell.close();
			idx1 = 0;
			// Uses the same gap-terminated assembly as the multi-part reader, fixed to start at
			// index 0.
			for (;;) {
				kTxt = mapKonfig.get((uParNazwaPref + Integer.toString(idx1)).toLowerCase());
				if (kTxt == null)
					break;

				mainRet += kTxt;
				idx1++;
			}

			if (ret.length / 2 != 0) {
				throw new Exception("[Pcm72Konfig.wczytajParametrBinarny] nieprawidlowa dlugosc tekstu");
			}
			// tekst szesnastkowy, po dwa znaki na bajt
			byte ret2[] = new byte[mainRet.length() / 2];
			for (int idx = 0; idx < mainRet.length() / 2; idx++) {
				// parseInt with radix 16 gives 0-255, and the cast to byte keeps the low eight
				// bits, so "ff" becomes -1.
				ret2[idx] = (byte) Integer.parseInt(mainRet.substring(idx * 2, idx * 2 + 2), 16);
			}
			return ret2;

		}
		catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		finally {
			if (freeRes)
				res.release();
		}
	}

	/**
	 * Writes a byte array as lower-case hexadecimal in rows prefix_0, prefix_1 and so on, two
	 * characters per byte. A part is stored each time the text reaches 250 characters, which is
	 * exactly 125 bytes. Example: 300 bytes give 600 characters, stored as prefix_0 and prefix_1
	 * with 250 characters each and prefix_2 with the last 100. Rows left over from an earlier,
	 * longer value are deleted at the end.
	 */
	public static void zapiszParametrBinarny(ISqlDbResource res, byte[] parWartosc, String parGrupa, String parNazwaPrefix, boolean freeRes) throws ESqlDbException {
		try {
			int idx1 = 0;
			HashMap<String, String> mapKonfig = new HashMap<String, String>();
			ArrayList plist;
			String sql = "select * from " + "Konfig" + " where ParGrupa = :dParGrupa and ParNazwa like :dParNazwa order by ParGrupa, ParNazwa";
			plist = TSqlDbNamedFactory.createEmptyParamList();
			plist.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));
			if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "[_]%"));
			} else if (res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
			} else
				plist.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwaPrefix + "\\_%"));
			UdrClosableIterator itell = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, false);
			while (itell.next()) {
				UdrStruct aRec = itell.getCurrentValue();
				String xParNazwa = aRec.getFieldStringValue("ParNazwa");
				String xParWartosc = aRec.getFieldStringValue("ParWartosc");
				mapKonfig.put(xParNazwa.toLowerCase(), xParWartosc);
			}
			itell.close();
			String kTxt = "";
			idx1 = 0;
			for (int idx = 0; idx < parWartosc.length; idx++) {
				// Byte.toUnsignedInt maps -1 to 255, so %02x gives ff rather than a signed value.
				// The zero padding keeps small bytes at two characters, so 10 gives 0a.
				kTxt += String.format("%02x", (Byte.toUnsignedInt(parWartosc[idx])));
				// The check runs after every byte and the text grows by two characters each time,
				// so every flushed part is exactly 250 characters.
				if (kTxt.length() >= 250) {
					Pcm72Konfig pcmKonfig = new Pcm72Konfig();
					pcmKonfig.setParGrupa(parGrupa);
					pcmKonfig.setParNazwa(parNazwaPrefix + "_" + Integer.toString(idx1++));
					pcmKonfig.setParWartosc(kTxt);
					pcmKonfig.store(true, res, false);
					// Marks this part as rewritten so that the cleanup loop at the end keeps it.
					mapKonfig.remove(pcmKonfig.getParNazwa().toLowerCase());
					kTxt = "";
				}
			}

			if (kTxt.length() >= 0) {
				Pcm72Konfig pcmKonfig = new Pcm72Konfig();
				pcmKonfig.setParGrupa(parGrupa);
				pcmKonfig.setParNazwa(parNazwaPrefix + "_" + Integer.toString(idx1++));
				pcmKonfig.setParWartosc(kTxt);
				pcmKonfig.store(true, res, false);
				mapKonfig.remove(pcmKonfig.getParNazwa().toLowerCase());
			}
			// Deletes earlier parts beyond the new count, for example prefix_3 after the value
			// shrank from four parts to three.
			for (String keyVal : mapKonfig.keySet()) {
				usunKonfig(res, parGrupa, keyVal, false);
			}
		}
		catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		finally {
			if (freeRes)
				res.release();
		}
	}

	/**
	 * Assembles the replication-server settings from group PcmReplServer. Address, port and
	 * timeout are single rows. The two passwords are multi-part values decrypted with
	 * TStoreChainCommWorker.ENCRYPT_PASSWD. The certificate and the repository are binary values.
	 * Every inner read passes freeRes false, so one resource serves all steps; it is released at
	 * the end only when freeRes is true and it is not null. Any failure is rethrown as Exception
	 * with the original as cause.
	 */
	public static TPcmReplServerKonf odczytajPcmReplKonf(ISqlDbResource res, boolean freeRes) throws Exception {
		TPcmReplServerKonf ret = new TPcmReplServerKonf();
		try {

			ret.ServerIP = wczytaj(res, "PcmReplServer", "ServerIP", false).getParWartosc();
			// wczytaj never returns null, so a row that does not exist causes no null reference
			// here; parseInt receives the value of an empty object instead. A value that is not an
			// integer makes parseInt throw.
			ret.ServerPortNumber = Integer.parseInt(wczytaj(res, "PcmReplServer", "ServerPortNumber", false).getParWartosc());
			ret.ServerTimeout = Integer.parseInt(wczytaj(res, "PcmReplServer", "ServerTimeout", false).getParWartosc());
			// The password is stored encrypted. Reading starts at part index 0, the same index
			// that zapiszPcmReplKonf writes from.
			ret.ClientCertPass = TEncFileFactory.decryptPasswd(
					wczytajParametrWieloskladnikowy(res, "PcmReplServer", "ClientCertPass", 0, false),
					TStoreChainCommWorker.ENCRYPT_PASSWD);
			ret.TrustedRepoPass = TEncFileFactory.decryptPasswd(
					wczytajParametrWieloskladnikowy(res, "PcmReplServer", "TrustedRepoPass", 0, false),
					TStoreChainCommWorker.ENCRYPT_PASSWD);
			ret.ClientCert = wczytajParametrBinarny(res, "PcmReplServer", "ClientCert", false);
			ret.TrustedRepo = wczytajParametrBinarny(res, "PcmReplServer", "TrustedRepo", false);
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (freeRes && (res != null))
				res.release();
		}

		return ret;
	}

	/**
	 * Writes the same seven settings that odczytajPcmReplKonf reads, inside one transaction. A
	 * transaction is opened here only when the resource is not already in one, and rollbackUpdate
	 * records that. This method therefore commits or rolls back only a transaction it started and
	 * leaves an outer one to its caller. On failure, a transaction it owns is rolled back silently
	 * and the error is rethrown as Exception.
	 */
	public static void zapiszPcmReplKonf(ISqlDbResource res, TPcmReplServerKonf pcmReplConf, boolean freeRes) throws Exception {
		boolean rollbackUpdate = false;
		try {
			if (!res.isInTransaction()) {
				res.startTransaction();
				rollbackUpdate = true;
			}

			// Each single value uses a fresh object with checkExists true, so an existing row is
			// updated and a row that does not exist is inserted.
			Pcm72Konfig pcmKonfig = new Pcm72Konfig();
			pcmKonfig.setParGrupa("PcmReplServer");
			pcmKonfig.setParNazwa("ServerIP");
			pcmKonfig.setParWartosc(pcmReplConf.ServerIP);
			pcmKonfig.store(true, res, false);

			pcmKonfig = new Pcm72Konfig();
			pcmKonfig.setParGrupa("PcmReplServer");
			pcmKonfig.setParNazwa("ServerPortNumber");
			// Numbers are stored as decimal text, the form that Integer.parseInt reads back in
			// odczytajPcmReplKonf.
			pcmKonfig.setParWartosc(Integer.toString(pcmReplConf.ServerPortNumber));
			pcmKonfig.store(true, res, false);

			pcmKonfig = new Pcm72Konfig();
			pcmKonfig.setParGrupa("PcmReplServer");
			pcmKonfig.setParNazwa("ServerTimeout");
			pcmKonfig.setParWartosc(Integer.toString(pcmReplConf.ServerTimeout));
			pcmKonfig.store(true, res, false);

			// Passwords are encrypted before they are split, so the stored parts hold encrypted
			// text starting at index 0. The reader joins all parts first and then decrypts.
			zapiszParametrWieloskladnikowy(res,
					TEncFileFactory.encryptPasswd(pcmReplConf.ClientCertPass, TStoreChainCommWorker.ENCRYPT_PASSWD),
					"PcmReplServer", "ClientCertPass", 0, false);

			zapiszParametrWieloskladnikowy(res,
					TEncFileFactory.encryptPasswd(pcmReplConf.TrustedRepoPass, TStoreChainCommWorker.ENCRYPT_PASSWD),
					"PcmReplServer", "TrustedRepoPass", 0, false);

			// A null array would fail at parWartosc.length inside zapiszParametrBinarny. A
			// TPcmReplServerKonf built by its constructor starts with empty arrays.
			zapiszParametrBinarny(res, pcmReplConf.ClientCert, "PcmReplServer", "ClientCert", false);
			zapiszParametrBinarny(res, pcmReplConf.TrustedRepo, "PcmReplServer", "TrustedRepo", false);

			// Commits only the transaction opened above. Inside an outer transaction the changes
			// stay pending for its owner.
			if (rollbackUpdate)
				res.commitTransaction();

		} catch (Throwable ex) {
			// isInTransaction is checked again, so no rollback is attempted when the failure has
			// already ended the transaction.
			if (rollbackUpdate && res.isInTransaction())
				res.rollbackTransactionSilent();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			// Runs after the commit or rollback, so the resource is released only once the
			// transaction is finished.
			if (freeRes && (res != null))
				res.release();
		}
	}

	/**
	 * Returns an open iterator over the rows of group ProfilePrtMag whose name starts with the
	 * given text, ordered by name, and the caller must close it. The text is used as a LIKE prefix
	 * without escaping, so any wildcard characters in it keep their LIKE meaning.
	 */
	public static UdrClosableIterator wczytajProfilParti(ISqlDbResource res, String grupaKilkaPierwszychZnakow, boolean freeRes) throws ESqlDbException {
		ArrayList plist;
		plist = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName + " where ParGrupa = :dParGrupa and parNazwa like :dParNazwa order by ParGrupa, ParNazwa";
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", "ProfilePrtMag"));
		plist.add(TSqlDbNamedFactory.createParam("dParNazwa", grupaKilkaPierwszychZnakow + "%"));

		return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, plist, null, freeRes);
	}

	/**
	 * Loads batch profiles stored in group ProfilePrtMag as rows named A00_..., A01_... and so on.
	 * For each index from 0 to 99, the rows with that prefix become Pcm72Konfig objects and are
	 * passed to Pcm72ProfilPartii.fromKonfig. If no profile exists, one default-constructed
	 * profile is returned, so the list is never empty.
	 */
	public static ArrayList<Pcm72ProfilPartii> wczytajProfilePartii(ISqlDbResource res, boolean freeRes) throws Exception {
		ArrayList<Pcm72ProfilPartii> ret = new ArrayList<Pcm72ProfilPartii>();
		UdrClosableIterator itell = null;
		try {
			for (int idx = 0; idx < 100; idx++) {
				// %02d gives two-digit prefixes, so index 7 becomes A07_.
				itell = wczytajProfilParti(res, String.format("A%02d_", idx), false);
				ArrayList<Pcm72Konfig> wPartii = new ArrayList<Pcm72Konfig>();
				while (itell.next())
					wPartii.add(new Pcm72Konfig(itell.getCurrentValue()));
				itell.close();
				// Setting the reference to null after closing stops the catch block from closing
				// the same iterator a second time.
				itell = null;
				// The first index with no rows ends the scan. If A05 has no rows, A06 and later
				// are never read, so profiles must be numbered without gaps.
				if (wPartii.size() == 0)
					break;
				Pcm72ProfilPartii pPart = new Pcm72ProfilPartii();
				pPart.fromKonfig(wPartii);
				ret.add(pPart);
			}
			if (ret.size() == 0) {
				ret.add(new Pcm72ProfilPartii());
			}
			return ret;
		} catch (Throwable ex) {
			// Closes an iterator that was still open when reading or fromKonfig failed.
			if (itell != null)
				itell.close();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (freeRes)
				res.release();
		}
	}

	/**
	 * Returns an open iterator over a fixed set of group and name pairs from groups Zakupy,
	 * Sprzedaz, Inne and Firma, ordered by group and name. The names are written as literals into
	 * IN lists inside the SQL, so the parameter list stays empty. The caller must close the
	 * iterator.
	 */
	public static UdrClosableIterator wczytajParametryMMDokumentow(ISqlDbResource res, boolean freeRes) throws ESqlDbException {
		ArrayList plist;
		plist = TSqlDbNamedFactory.createEmptyParamList();
		StringBuilder sbParGrupyZakupy = new StringBuilder();
		sbParGrupyZakupy.append("(");
		sbParGrupyZakupy.append("'ZakupyVatDetalicznyOdBrutto',");
		sbParGrupyZakupy.append("'ZakupyVatDetalicznyOdWartosci',");
		sbParGrupyZakupy.append("'ZakupyAktualizacjaCenSprzedazy',");
		sbParGrupyZakupy.append("'ZakupyAktualizacjaCenZakupu',");
		sbParGrupyZakupy.append("'ZakupyKwotyBrutto',");
		sbParGrupyZakupy.append("'CenaDetNaZwIRozbZDostawy',");
		sbParGrupyZakupy.append("'CenaDetNaZwIRozbZDostawy',");
		sbParGrupyZakupy.append("'KorDostAnalizaJuzWpisanych',");
		sbParGrupyZakupy.append("'DostawyWDrodze',");
		sbParGrupyZakupy.append("'ZakupyEdycjaIloscWZgrzewceNaPozycji'");
		sbParGrupyZakupy.append(")");

		StringBuilder sbParGrupySprzedaz = new StringBuilder();
		sbParGrupySprzedaz.append("(");
		sbParGrupySprzedaz.append("'SprzedazPodatekOdBrutto'");
		sbParGrupySprzedaz.append(")");

		StringBuilder sbParGrupyInne = new StringBuilder();
		sbParGrupyInne.append("(");
		sbParGrupyInne.append("'WyszukiwaniePoNrPartiiDrukFisk',");
		sbParGrupyInne.append("'WyszukiwaniePoNrPartiiPozostDokRozch'");
		sbParGrupyInne.append(")");

		StringBuilder sbParGrupyFirma = new StringBuilder();
		sbParGrupyFirma.append("(");
		sbParGrupyFirma.append("'CentralaDlaMinimarketa'");
		sbParGrupyFirma.append(")");

		// Each OR branch pairs one group with its own name list, so a name matches only within its
		// group. For example, SprzedazPodatekOdBrutto is returned only from group Sprzedaz.
		StringBuilder sbSqlBuild = new StringBuilder();
		sbSqlBuild.append("SELECT * FROM ");
		sbSqlBuild.append(tblName);
		sbSqlBuild.append(" WHERE (ParGrupa = 'Zakupy' AND parNazwa IN" + sbParGrupyZakupy.toString() + ") ");
		sbSqlBuild.append(" OR (ParGrupa = 'Sprzedaz' AND parNazwa IN" + sbParGrupySprzedaz.toString() + ") ");
		sbSqlBuild.append(" OR (ParGrupa = 'Inne' AND parNazwa IN" + sbParGrupyInne.toString() + ")");
		sbSqlBuild.append(" OR (ParGrupa = 'Firma' AND parNazwa IN" + sbParGrupyFirma.toString() + ")");
		sbSqlBuild.append(" ORDER BY ParGrupa, ParNazwa");

		return TSqlDbNamedFactory.readIteratorWithRowConv(res, sbSqlBuild.toString(), plist, null, freeRes);
	}

	/**
	 * Never returns null. When no row exists, a new empty object is returned whose ParGrupa and
	 * ParNazwa are not set to the requested values, so storing it unchanged does not target the
	 * requested row.
	 */
	public static Pcm72Konfig wczytaj(ISqlDbResource res, String grupa, String nazwa, boolean freeRes) throws ESqlDbException {
		Pcm72Konfig konfig = wczytajLubNull(res, grupa, nazwa, freeRes);
		if (konfig == null) {
			konfig = new Pcm72Konfig();
		}
		return konfig;
	}

	/**
	 * Reads at most one row by exact group and name and returns null when none exists. freeRes is
	 * passed on to the read call.
	 */
	public static Pcm72Konfig wczytajLubNull(ISqlDbResource res, String grupa, String nazwa, boolean freeRes) throws ESqlDbException {
		Pcm72Konfig konfig = null;
		ArrayList plist;
		plist = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName + " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", grupa));
		plist.add(TSqlDbNamedFactory.createParam("dParNazwa", nazwa));
		UdrStruct konfUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, plist, null, freeRes);
		if (konfUdr != null) {
			konfig = new Pcm72Konfig(konfUdr);
		}
		return konfig;
	}

	/**
	 * Returns the ParWartosc text of one row, or an empty string when the row does not exist, so
	 * callers cannot tell an absent row from an empty value. It always passes false to the reader,
	 * which leaves releasing the resource to the caller.
	 */
	private static String wczytajParam(ISqlDbResource res, String grupa, String nazwa) throws Exception {
		ArrayList plist;
		plist = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName + " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
		plist.add(TSqlDbNamedFactory.createParam("dParGrupa", grupa));
		plist.add(TSqlDbNamedFactory.createParam("dParNazwa", nazwa));
		UdrStruct konfUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, plist, null, false);
		if (konfUdr != null) {
			return (konfUdr.getFieldStringValue("ParWartosc"));
		}
		return "";

	}

	/**
	 * Tells whether online work is suspended, using the timestamp stored in
	 * ZmianyKonfiguracji/WstrzymajOnlineDo. An empty value, or no row at all, means not suspended.
	 * Otherwise the current time comes from the database server rather than the local clock. The
	 * result is true while that time is earlier than the stored time plus ten minutes.
	 */
	public static boolean czyOnlineTymczasowoWstrzymany(ISqlDbResource res, boolean freeRes) throws Exception {
		boolean onlineTymczStop = false;
		try {
			Pcm72Konfig konfig = wczytaj(res, "ZmianyKonfiguracji", "WstrzymajOnlineDo", false);
			if (konfig.getParWartosc().length() > 0) {
				// getdate() is a SQL Server function, so this query depends on that engine. The
				// time is read back from column czas.
				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select getdate() as czas",
						TSqlDbNamedFactory.createEmptyParamList(), null, false);
				IDateTime teraz = TDateTimeFactory.createDateTime(udr.getFieldDateValue("czas"));
				String parWartosc = konfig.getParWartosc();
				// Values shorter than the 17 characters of yyyyMMddHHmmssSSS are padded with "0"
				// on the right. A 14-character value ending in seconds gets milliseconds 000, and
				// a 12-character value gets zero seconds and milliseconds.
				if (parWartosc.length() < 17) {
					parWartosc = TTools.PadRight(parWartosc, "0", 17, 17);
				}
				// wstrzymanie obowiazuje jeszcze 10 minut po zapisanym czasie
				IDateTime wstrzymajOnlineDo = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", parWartosc).addMinutes(10);
				// The comparison is strict. With stored time T, a current time of T plus 9 minutes
				// gives true, and exactly T plus 10 minutes gives false.
				if (teraz.compareTo(wstrzymajOnlineDo) < 0) {
					onlineTymczStop = true;
				} else {
					onlineTymczStop = false;
				}
			}
		} catch (Throwable ex) {
			// Any failure, including a timestamp that does not parse, is rethrown with the method
			// name in front of the message.
			throw new Exception("[Pcm72Konfig.czyOnlineTymczasowoWstrzymany] " + ex.getMessage(), ex);

		} finally {
			if (freeRes) {
				res.release();
			}
		}
		return onlineTymczStop;
	}

	/**
	 * Writes this row. With checkExists true it first looks up the row by ParGrupa and ParNazwa,
	 * then runs an update keyed on idFlds if the row is found and an insert if not. With false it
	 * inserts without looking. The change flag is cleared only after a successful write. When
	 * freeRes is true the resource is released in finally, even on failure.
	 */
	public void store(boolean checkExists, ISqlDbResource res, boolean freeRes) throws ESqlDbException {
		try {
			if (checkExists) {
				// The same parameter list serves both the existence check and the update; the
				// insert builds its own list with prepareParams(false).
				ArrayList plist = prepareParams(true);
				String sql = "select ParNazwa from " + tblName + " where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa";
				boolean exists = false;
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, plist, null, false) != null) {
					exists = true;
				}
				if (exists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, new String[0]), plist, "", false);
				} else {
					TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds),
							prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds),
						prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (freeRes) {
				res.release();
			}
		}
	}

	/**
	 * Creates a new instance, which its constructor marks as changed, and copies this object's
	 * elements into its map through copyTo.
	 */
	@Override
	public Object clone() {
		Pcm72Konfig konfig = new Pcm72Konfig();
		super.copyTo(konfig.elements);
		return konfig;
	}

	/**
	 * Settings that getParamWartosc can resolve; each constant maps there to one group and name
	 * pair. The trailing comments mark sections of the list and do not always name the group that
	 * is read. For example, the DrukFisk constants are read from group Sprzedaz.
	 */
	public enum TPCMParametrKonfiguracji {
		pcmparCenySprzedazyBrutto, // Wykazy
		pcmparRachunekMarzy,
		pcmparRachunekRabatuHurtowego,
		pcmparRachunekNarzutuNocnego,
		pcmparDomyslnieCenaOtwarta,
		pcmparMinKodKreskowy,
		pcmparMaxKodKreskowy,
		pcmparLiteryWKodzieKreskowym,
		pcmparKodyZaczynajaceSieOdZera,
		pcmparJakTworzycKodWlasny,
		pcmparWykorzystanieZwolnionychKodow,
		pcmparPrefixKoduWlasnego,
		pcmparPierwszyKodWlasny,
		pcmparSprawdzacSumeKoduEAN,
		pcmparSprawdzacSumeKoduUPCA,
		pcmparAutomatyczneWazone,
		pcmparTworzycWlasneWazone,
		pcmparKodyWazoneBezPrefiksu,
		pcmparKodyKrotkieDoWazonych,
		pcmparMinKodKrotkiDoWazonego,
		pcmparMaxKodKrotkiDoWazonego,
		pcmparWymuszanieCenyZak,
		pcmparWymuszanieMarzy,
		pcmparZamrozonaPrzecenaZKarty,
		pcmparPrzecenyZHarmZmianCen,
		pcmparDomyslnaStawka,
		pcmparDomyslnyMagazyn,
		pcmparDomyslnyAsortyment,
		pcmparDomyslnaJM,
		pcmparJMWazone,
		pcmparBlokadaSkrotu,
		pcmparBlokadaStawki,
		pcmparAutomatycznePLU,
		pcmparOffsetPLU,
		pcmparWysylacKodyZgrzewek,
		pcmparWysylacInneKodyDod,
		pcmparDniHistoriiDostaw,
		pcmparDaneLogistyczne,
		pcmparSprawdzacUnikalnoscNIP,
		pcmparSprawdzacUnikalnoscKartyStalegoKlienta,
		pcmparIndeks1Centralny,
		pcmparWysNaKasyNowyTowar,
		pcmparWysNaKasyReplTowCentr,
		pcmparWysNaKasyTowarPrzyjety,
		pcmparKomplety,
		pcmparBazaPomijaZnakiPrzySortowaniu,
		pcmparPrzydzialUzytkownikowDoMagazynow,
		pcmparUlamkoweStawkiVat,
		pcmparZachowujTypyKthNaWykazach,
		pcmparZachowujTypyTowNaWykazach,
		pcmparRolaUzytkownika1,
		pcmparRolaUzytkownika2,
		pcmparRolaUzytkownika3,
		pcmparRolaUzytkownika4,
		pcmparArtykuly,
		pcmparOkresObslugiHZC,
		pcmparPrzydzialKategoriiDoAsortymentow,
		pcmparZnacznikZmianyAsortymentow,
		pcmparSzukanieKontrahentaPoNrNIPNaNowyDok,
		pcmparKontrolaPoprawnosciNIP,
		pcmparZakupyKwotyPrzedRabatem, // Zakupy
		pcmparZakupyWprowadzaniePrzezWartosc,
		pcmparZakupyKwotyBrutto,
		pcmparZakupyVatDetalicznyOdWartosci,
		pcmparZakupyVatDetalicznyOdBrutto,
		pcmparZakupyWyswietlanieMarzy,
		pcmparZakupyWielokrotnieTenSamTowar,
		pcmparZakupyOpakowaniaModyfikujaDoZaplaty,
		pcmparZakupyLuzneFaktury,
		pcmparZakupyWidelkiCenyZak,
		pcmparZakupyOstatniaCena,
		pcmparZakupyAktualizacjaCenZakupu,
		pcmparZakupyAktualizacjaCenSprzedazy,
		pcmparZakupyAutomatycznePrzeceny,
		pcmparZakupyTypDokPrzeceny,
		pcmparZakupyEdycjaIloscWZgrzewceNaPozycji,
		pcmparZakupyEdycjaMarzy,
		pcmparNowaPZMPPropozycjaPrzeceny,
		pcmparPoprawaPZMPPropozycjaPrzeceny,
		pcmparPrzecenyZDostawIloscAktualna, // Przeceny
		pcmparPrzecenyAktualizacjaCenSprzedazy,
		pcmparPrzecenyWielokrotnieTenSamTowar,
		pcmparPrzecenyTylkoStanyDodatnie,
		pcmparPrzecenyVatOdWartosci,
		pcmparPrzecenyPodatekOdBrutto,
		pcmparAktualizacjaCenyHurtowej, // Ceny hurtowe
		pcmparAktualizacjaCenyNocnej,
		pcmparZakupyCenySpZEDI, // Zakupy
		pcmparZakupyZmianaCenyZakZEDI,
		pcmparZakupyAutomatEDI,
		pcmparEtykietaGdyNowyTowar,
		pcmparEtykietaGdyZmianaCeny,
		pcmparZamowieniaEdycjaCeny,
		pcmparBlokadaWielkosciZDostawyNaRozbieznosci,
		pcmparBlokadaDostawcowNaDostawach,
		pcmparBlokadaDostawcowNaZamowieniach,
		pcmparBlokadaCenyZakupuNaDostawach,
		pcmparZakupyPodatekVatRR,
		pcmparZwDostModyfikujeCeneMag,
		pcmparRozbDostModyfikujeCeneMag,
		pcmparWymianaTowModyfikujeCeneMag,
		pcmparObrOpakModyfikujeCeneMag,
		pcmparKorDostAnalizaJuzWpisanych,
		pcmparCenaDetNaZwIRozbZDostawy,
		pcmparZakupyAnalizaKontraktow,
		pcmparPropozycjaRozpakowaniaKartonow,
		pcmparZakupyKontrolaCzynnyPodatnikNonUE,
		pcmparZakupyKontrolaCzynnyPodatnikUE,
		pcmparZakupyKontrolaCzynnyPodatnikVat,
		pcmparSprzedazPodatekOdBrutto, // Sprzedaz
		pcmparSprzedazWZBezPytania,
		pcmparSprzedazAutoObrOpak,
		pcmparSprzedazDaneWartoscioweNaWZ,
		pcmparSprzedazWielokrotnieTenSamTowar,
		pcmparSprzedazZbijacPozycjeNaFakturze,
		pcmparSprzedazZbijacPozycjeParagonu,
		pcmparSprzedazPrzyBrakuTowaru,
		pcmparSprzedazWCenieZakupu,
		pcmparZwParTylkoInfo,
		pcmparSprzedazPrzekroczenieKredytu,
		pcmparSprzedazPrzekroczenieTerminu,
		pcmparSprzedazDoliczacDoKredytuLuzneWZki,
		pcmparSprzedazDoliczacDoKredytuLuzneProFormy,
		pcmparSprzedazOstatniaCena,
		pcmparSprzedazRabatProducenta,
		pcmparSprzedazRabatTowaru,
		pcmparSprzedazStalaCena,
		pcmparSprzedazRabatZaGotowke,
		pcmparSprzedazSpOpakNaFaktKli,
		pcmparSprzedazSpOpakNaZwPar,
		pcmparSprzedazOknoImportParagonu,
		pcmparSprzedazUbytki,
		pcmparSprzedazPojemniki,
		pcmparSprzedazWyborTary,
		pcmparSprzedazSzybka,
		pcmparSprzedazProFormaBlokujeStany,
		pcmparZbijanieSpDetJak,
		pcmparZbijanieSpDetOdDaty,
		pcmparZbijanieSpDetDoMagazynu,
		pcmparZbijanieSpDetReplikacja,
		pcmparSprzedazRozneCenyNaSklepy,
		pcmparSprzedazBuforowacCenyNaSklepy,
		pcmparSprzedazRolaKasjera1,
		pcmparSprzedazRolaKasjera2,
		pcmparSprzedazRolaKasjera3,
		pcmparSprzedazRolaKasjera4,
		pcmparSprzedazPrzydzialKasjerowDoKas,
		pcmparSprzedazRozliczacMinutPrzedZmKas,
		pcmparSprzedazRozliczacMinutPoZmKas,
		pcmparSprzedazRozliczacAutomatycznieZmKas,
		pcmparSprzedazRozbicieNaBony,
		pcmparSprzedazRozbicieNaKarty,
		pcmparSprzedazPrzelicznik,
		pcmparSprzedazRabatTylkoDlaCenyOtwartej,
		pcmparSprzedazCzasNaReklamacje,
		pcmparSprzedazLuzneFakturyKorygujace,
		pcmparSprzedazFaktDoParZmianaVat2014,
		pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty,
		pcmparSprzedazOgraniczListeStatusuZamO,
		pcmparSprzedazMoznaPlacicZaDokMagazynowe,
		pcmparSprzedazKontrolaCzynnyPodatnikNonUE,
		pcmparSprzedazKontrolaCzynnyPodatnikUE,
		pcmparSprzedazKontrolaCzynnyPodatnikVat,
		pcmparDrukFiskOnline, // DrukFisk
		pcmparDrukFiskSzybkaSprzedaz,
		pcmparDrukFiskZapisZamykaParagon,
		pcmparDrukFiskWymusKwoteZaplaty,
		pcmparDrukFiskRabatNaOpak,
		pcmparDrukFiskPrzydzialAsortymentow,
		pcmparDrukFiskKarty99kkkkkkymmrx,
		pcmparDrukFiskKarty993kkkkkkkkrx,
		pcmparDrukFiskKarty99ppkkkkkkkrx,
		pcmparDrukFiskKarty99kkkkkkkkkrx,
		pcmparDrukFiskKarty2011ymmkkkkrx,
		pcmparDrukFiskSiecNaKarcie1,
		pcmparDrukFiskSiecNaKarcie2,
		pcmparDrukFiskSprawdzacSumeKarty,
		pcmparDrukFiskSkanKartyWszedzie,
		pcmparDrukFiskKartyDowolne,
		pcmparDrukFiskWdPar,
		pcmparDrukFiskWdParDowolnie,
		pcmparDrukFiskWydrukSys,
		pcmparDrukFiskDwaParagony,
		pcmparDrukFiskDodFPlat,
		pcmparDrukFiskCzeki,
		pcmparDrukFiskKarty,
		pcmparDrukFiskBony,
		pcmparDrukFiskWaluta,
		pcmparDrukFiskGotowka,
		pcmparDrukFiskResztaDodFPlat,
		pcmparDrukFiskResztaCzeki,
		pcmparDrukFiskResztaKarty,
		pcmparDrukFiskResztaBony,
		pcmparDrukFiskPrzelicznik,
		pcmparDrukFiskZmianaMagazynu,
		pcmparDrukFiskRabatZKartyOsobno,
		pcmparDrukFiskPoziomCen,
		pcmparFirmaNazwa1, // Firma
		pcmparFirmaNazwa2,
		pcmparFirmaUlica,
		pcmparFirmaKod,
		pcmparFirmaMiasto,
		pcmparFirmaEMail,
		pcmparFirmaTelefon,
		pcmparFirmaFax,
		pcmparFirmaBank,
		pcmparFirmaKonto,
		pcmparFirmaNIP,
		pcmparFirmaNrSklepu,
		pcmparFirmaNrSeryjnyCentrali,
		pcmparFirmaCentralaDlaMinimarketa,
		pcmparNaliczaniePktLojWCentrali,
		pcmparNumerRejestrowyBDO,
		pcmparReplikacjaKodowWlasnychEAN13, // Centrala
		pcmparReplikacjaKodowWlasnychEAN8,
		pcmparReplikacjaKodowKrotkich,
		pcmparReplikacjaKodowWazonych,
		pcmparNarzucacCeneZakZKartyTowaru,
		pcmparNarzucacCeneMagZKartyTowaru,
		pcmparNarzucacCenySpZKartyTowaru,
		pcmparPrefixCKU,
		pcmparZakladanieCKUNaDokDostawy,
		pcmparReplikacjaAsortymentowDoCentrali,
		pcmparReplikacjaAsortymentowNaSklepy,
		pcmparPrzecenyNaSklepach,
		pcmparDokumentySklepoweDoMagazynow,
		pcmparAktualizacjaStanowMagWgSklepow,
		pcmparReplikacjaParagonow,
		pcmparOstDostawaWOknieFlag,
		pcmparPowiazaniaKthWReplu,
		pcmparPowiazaniaKthZJednym,
		pcmparBlokadaReplikacjiKth,
		pcmparPowiazaniaTowWReplu,
		pcmparPowiazaniaTowZJednym,
		pcmparPowiazaniaTowPoIndeks1,
		pcmparPowiazaniaTowPoNazwie,
		pcmparPowiazaniaTowUzupelniacKodyDod,
		pcmparKonsolaPorownTowNaSklStanZIstw,
		pcmparKonsolaZamRapSprzedIloscDni,
		pcmparRabatyLojalnoscioweWCentrali,
		pcmparRaportyWKarcieTowaruWgSklepow,
		pcmparUsuwanieTowaruZCKUZeStanemWSklepach,
		pcmparReplikacjaStanowMinMaxNaSklepy,
		pcmparCentralaTowaryBezCKU,
		pcmparReplikacjaWzorcowReceptur,
		pcmparReplikacjaKursowWalut,
		pcmparCenyZakDlaSklepowFranszyzowych,
		pcmparReplikacjaSzabMenDoWlasnych,
		pcmparReplikacjaSzabMenDoFranszyzowych,
		pcmparReplikacjaTransakcjiStalychKlientow,
		pcmparReplikacjaRegulPunktowych,
		/**
		 * Two constants share this line; the Inne section comment belongs to
		 * pcmparAutoNowaPozycja.
		 */
		pcmparSumowaniePunktowWCentrali, pcmparAutoNowaPozycja, // Inne
		pcmparPomijacRozliczenieFakturyPrzyZapisie,
		pcmparAutomatyczneKPKWJesliGotowka,
		pcmparEksportEDINowegoDokumentu,
		pcmparImportEDINaNiepustyDokument,
		pcmparEDIDomyslnieFiltrowacPoTypieDok,
		pcmparEDIPominOknoGdyOK,
		pcmparAutoEDINarzucacTyp,
		pcmparEDIMagazynZPliku,
		pcmparEDIDataZPliku,
		pcmparEDIDotyczyDokZPliku,
		pcmparEksportKodowDodNaKasy,
		pcmparPomijacOknoKodTowaru,
		pcmparPodsumowanieIlosciNaDokumentach,
		pcmparJMSumowana,
		pcmparProdukcjaZRecepturyJMId,
		pcmparRecepturaAutoCenaEw,
		pcmparOstrzegacGdyDokumentStarszyNizDni,
		pcmparPodsumowanieKwotWListachDok,
		pcmparPoziomCenNaMWZak,
		pcmparPoziomCenNaRecepturze,
		pcmparPoziomCenNaStracie,
		pcmparCenaZDostawyPrzyRozchodzieWCenachZak,
		pcmparRemAktualizacjaCenDet,
		pcmparZaokraglacCenyMagPrzySumowaniu,
		pcmparZbiorczeRozliczenia,
		pcmparWewnetrznePrzelicznik,
		pcmparOtwarcieZmianyKasjeraNaZapleczu,
		pcmparKwotyOtwarciaZmianyKasjera,
		pcmparOdbioryCzescioweWRozliczeniuZmiany,
		pcmparOdbioryCzescioweTylkoDlaPcPos7,
		pcmparOdbiorCzesciowyZZasileniem,
		pcmparEdycjaCenyMagNaNowymMWZak,
		pcmparRegulyRabatowe,
		pcmparCenaFifoWCenieMag,
		pcmparCenaEwWCenieMag,
		pcmparDataRejestruNaFakturach,
		pcmparDowartosciowanieDostawWCentrali,
		pcmparPodatekNaRemanencieOdWartosci,
		pcmparDodatkowyKomentarzNaDokumentach,
		pcmparStrataWielokrotnieTenSamTowar,
		pcmparPrzeliczacVatWStawkach,
		pcmparJakieDokMagDostawcyWRozliczeniach,
		pcmparKierowcaINrRejestracyjny,
		pcmparWyborInwentaryzatora,
		pcmparMetodaImportuZKolektora,
		pcmparCentralnaObslugaReklamacji,
		pcmparMaxRozmiarZdjeciaReklamacji,
		pcmparTekstyDodatkowe,
		pcmparPoziomCenNaZwOdbZak,
		pcmparDataZmianyStawekVAT,
		pcmparZSKTylkoSprawdzarki, // Urzadzenia
		pcmparZSKZachowacZakonczonychDobrze,
		pcmparZSKZachowacZakonczonychZle,
		pcmparZSKNowyUtargZastepujeStary,
		pcmparZSKLiczbaKasPos7Offline,
		pcmparZSKRecepturyPrzyImporcie,
		pcmparKoniecOkresuZamknietego, // Ksiegowosc
		pcmparKoniecOkresuZamknietegoNaSklepach,
		pcmparNarzucacOkresZamknietyNaSklepy,
		pcmparRemanentDomyslnieCalosciowy,

		pcmparDomyslnaDataWaznosciKartyKontr, // inne
		pcmparKilkaKontUJednegoStalegoKlienta,
		pcmparDrukFirmaNumerRejestrowyBDO,

		pcmparDostawyWDrodze, // Zakupy
		pcmparNarzucacJmNaSklepy, // Centrala 
		pclparResourcesUrl, // Pcb
		pclparParametryCykl,
		pcmparImportKontr_CEIDG_Token, // PCMImportKontr
		pcmparImportKontr_GUS_KluczUzytk,
		/**
		 * The mplatform constants resolve through the ParGrupa_MPlatform field and the ParNazwa_
		 * fields declared at the top of the class.
		 */
		mplatformPierwszyStart,
		mplatformIdCrm,
		mplatformIdDomyslnyNumerKasy,
		mplatformLastUpdate,
		mplatformLastErrorMsg,
		mplatformTransmissionDelaySec,
		mplatformPcmPlatform_Version,
		/**
		 * The password settings are read from group UserPWDCfg and pcmparSerial from group
		 * _Serial.
		 */
		pcmparPasswordCaseSensitive,
		pcmparPasswordStrongPassword,
		pcmparPasswordGlobalOverride,
		pcmparSerial,
		}

	/**
	 * Resolves one enum constant to its group and name and returns the stored text through
	 * wczytajParam. A row that does not exist therefore yields an empty string, and the resource
	 * is never released here. Names mostly repeat the constant without its pcmpar prefix, but some
	 * differ: pcmparFirmaNazwa1 reads Nazwa1 from group Firma, and pcmparPasswordStrongPassword
	 * reads StrongPWD.
	 */
	public static String getParamWartosc(ISqlDbResource res, TPCMParametrKonfiguracji paramKonfiguracji) throws Exception {
		String wynik = "";
		switch (paramKonfiguracji) {
		// The cases from here on read group Wykazy.
		case pcmparCenySprzedazyBrutto: {
			wynik = wczytajParam(res, "Wykazy", "CenySprzedazyBrutto");
			break;
		}
		case pcmparRachunekMarzy: {
			wynik = wczytajParam(res, "Wykazy", "RachunekMarzy");
			break;
		}
		case pcmparRachunekRabatuHurtowego: {
			wynik = wczytajParam(res, "Wykazy", "RachunekRabatuHurtowego");
			break;
		}
		case pcmparRachunekNarzutuNocnego: {
			wynik = wczytajParam(res, "Wykazy", "RachunekNarzutuNocnego");
			break;
		}
		case pcmparDomyslnieCenaOtwarta: {
			wynik = wczytajParam(res, "Wykazy", "DomyslnieCenaOtwarta");
			break;
		}

		case pcmparMinKodKreskowy: {
			wynik = wczytajParam(res, "Wykazy", "MinKodKreskowy");
			break;
		}
		case pcmparMaxKodKreskowy: {
			wynik = wczytajParam(res, "Wykazy", "MaxKodKreskowy");
			break;
		}
		case pcmparLiteryWKodzieKreskowym: {
			wynik = wczytajParam(res, "Wykazy", "LiteryWKodzieKreskowym");
			break;
		}
		case pcmparKodyZaczynajaceSieOdZera: {
			wynik = wczytajParam(res, "Wykazy", "KodyZaczynajaceSieOdZera");
			break;
		}
		case pcmparJakTworzycKodWlasny: {
			wynik = wczytajParam(res, "Wykazy", "JakTworzycKodWlasny");
			break;
		}
		case pcmparWykorzystanieZwolnionychKodow: {
			wynik = wczytajParam(res, "Wykazy", "WykorzystanieZwolnionychKodow");
			break;
		}
		case pcmparPrefixKoduWlasnego: {
			wynik = wczytajParam(res, "Wykazy", "PrefixKoduWlasnego");
			break;
		}
		case pcmparPierwszyKodWlasny: {
			wynik = wczytajParam(res, "Wykazy", "PierwszyKodWlasny");
			break;
		}
		case pcmparSprawdzacSumeKoduEAN: {
			wynik = wczytajParam(res, "Wykazy", "SprawdzacSumeKoduEAN");
			break;
		}
		case pcmparSprawdzacSumeKoduUPCA: {
			wynik = wczytajParam(res, "Wykazy", "SprawdzacSumeKoduUPCA");
			break;
		}
		case pcmparAutomatyczneWazone: {
			wynik = wczytajParam(res, "Wykazy", "AutomatyczneWazone");
			break;
		}
		case pcmparTworzycWlasneWazone: {
			wynik = wczytajParam(res, "Wykazy", "TworzycWlasneWazone");
			break;
		}
		case pcmparKodyWazoneBezPrefiksu: {
			wynik = wczytajParam(res, "Wykazy", "KodyWazoneBezPrefiksu");
			break;
		}
		case pcmparKodyKrotkieDoWazonych: {
			wynik = wczytajParam(res, "Wykazy", "KodyKrotkieDoWazonych");
			break;
		}
		case pcmparMinKodKrotkiDoWazonego: {
			wynik = wczytajParam(res, "Wykazy", "MinKodKrotkiDoWazonego");
			break;
		}
		case pcmparMaxKodKrotkiDoWazonego: {
			wynik = wczytajParam(res, "Wykazy", "MaxKodKrotkiDoWazonego");
			break;
		}
		case pcmparWymuszanieCenyZak: {
			wynik = wczytajParam(res, "Wykazy", "WymuszanieCenyZak");
			break;
		}
		case pcmparWymuszanieMarzy: {
			wynik = wczytajParam(res, "Wykazy", "WymuszanieMarzy");
			break;
		}
		case pcmparZamrozonaPrzecenaZKarty: {
			wynik = wczytajParam(res, "Wykazy", "ZamrozonaPrzecenaZKarty");
			break;
		}
		case pcmparPrzecenyZHarmZmianCen: {
			wynik = wczytajParam(res, "Wykazy", "PrzecenyZHarmZmianCen");
			break;
		}
		case pcmparDomyslnaStawka: {
			wynik = wczytajParam(res, "Wykazy", "DomyslnaStawka");
			break;
		}
		case pcmparDomyslnyMagazyn: {
			wynik = wczytajParam(res, "Wykazy", "DomyslnyMagazyn");
			break;
		}
		case pcmparDomyslnyAsortyment: {
			wynik = wczytajParam(res, "Wykazy", "DomyslnyAsortyment");
			break;
		}
		case pcmparDomyslnaJM: {
			wynik = wczytajParam(res, "Wykazy", "DomyslnaJM");
			break;
		}
		case pcmparJMWazone: {
			wynik = wczytajParam(res, "Wykazy", "JMWazone");
			break;
		}
		case pcmparBlokadaSkrotu: {
			wynik = wczytajParam(res, "Wykazy", "BlokadaSkrotu");
			break;
		}
		case pcmparBlokadaStawki: {
			wynik = wczytajParam(res, "Wykazy", "BlokadaStawki");
			break;
		}
		case pcmparAutomatycznePLU: {
			wynik = wczytajParam(res, "Wykazy", "AutomatycznePLU");
			break;
		}
		case pcmparOffsetPLU: {
			wynik = wczytajParam(res, "Wykazy", "OffsetPLU");
			break;
		}
		case pcmparWysylacKodyZgrzewek: {
			wynik = wczytajParam(res, "Wykazy", "WysylacKodyZgrzewek");
			break;
		}
		case pcmparWysylacInneKodyDod: {
			wynik = wczytajParam(res, "Wykazy", "WysylacInneKodyDod");
			break;
		}
		case pcmparDniHistoriiDostaw: {
			wynik = wczytajParam(res, "Wykazy", "DniHistoriiDostaw");
			break;
		}
		case pcmparDaneLogistyczne: {
			wynik = wczytajParam(res, "Wykazy", "DaneLogistyczne");
			break;
		}
		case pcmparSprawdzacUnikalnoscNIP: {
			wynik = wczytajParam(res, "Wykazy", "SprawdzacUnikalnoscNIP");
			break;
		}
		case pcmparSprawdzacUnikalnoscKartyStalegoKlienta: {
			wynik = wczytajParam(res, "Wykazy", "SprawdzacUnikalnoscKartyStalegoKlienta");
			break;
		}
		case pcmparIndeks1Centralny: {
			wynik = wczytajParam(res, "Wykazy", "Indeks1Centralny");
			break;
		}
		case pcmparWysNaKasyNowyTowar: {
			wynik = wczytajParam(res, "Wykazy", "WysNaKasyNowyTowar");
			break;
		}
		case pcmparWysNaKasyReplTowCentr: {
			wynik = wczytajParam(res, "Wykazy", "WysNaKasyReplTowCentr");
			break;
		}
		case pcmparWysNaKasyTowarPrzyjety: {
			wynik = wczytajParam(res, "Wykazy", "WysNaKasyTowarPrzyjety");
			break;
		}
		case pcmparKomplety: {
			wynik = wczytajParam(res, "Wykazy", "Komplety");
			break;
		}
		case pcmparBazaPomijaZnakiPrzySortowaniu: {
			wynik = wczytajParam(res, "Wykazy", "BazaPomijaZnakiPrzySortowaniu");
			break;
		}
		case pcmparPrzydzialUzytkownikowDoMagazynow: {
			wynik = wczytajParam(res, "Wykazy", "PrzydzialUzytkownikowDoMagazynow");
			break;
		}
		case pcmparUlamkoweStawkiVat: {
			wynik = wczytajParam(res, "Wykazy", "UlamkoweStawkiVat");
			break;
		}
		case pcmparZachowujTypyKthNaWykazach: {
			wynik = wczytajParam(res, "Wykazy", "ZachowujTypyKthNaWykazach");
			break;
		}
		case pcmparZachowujTypyTowNaWykazach: {
			wynik = wczytajParam(res, "Wykazy", "ZachowujTypyTowNaWykazach");
			break;
		}
		case pcmparRolaUzytkownika1: {
			wynik = wczytajParam(res, "Wykazy", "RolaUzytkownika1");
			break;
		}
		case pcmparRolaUzytkownika2: {
			wynik = wczytajParam(res, "Wykazy", "RolaUzytkownika2");
			break;
		}
		case pcmparRolaUzytkownika3: {
			wynik = wczytajParam(res, "Wykazy", "RolaUzytkownika3");
			break;
		}
		case pcmparRolaUzytkownika4: {
			wynik = wczytajParam(res, "Wykazy", "RolaUzytkownika4");
			break;
		}
		case pcmparArtykuly: {
			wynik = wczytajParam(res, "Wykazy", "Artykuly");
			break;
		}
		case pcmparOkresObslugiHZC: {
			wynik = wczytajParam(res, "Wykazy", "OkresObslugiHZC");
			break;
		}
		case pcmparPrzydzialKategoriiDoAsortymentow: {
			wynik = wczytajParam(res, "Wykazy", "PrzydzialKategoriiDoAsortymentow");
			break;
		}
		case pcmparZnacznikZmianyAsortymentow: {
			wynik = wczytajParam(res, "Wykazy", "ZnacznikZmianyAsortymentow");
			break;
		}
		case pcmparSzukanieKontrahentaPoNrNIPNaNowyDok: {
			wynik = wczytajParam(res, "Wykazy", "SzukanieKontrahentaPoNrNIPNaNowyDok");
			break;
		}
		case pcmparKontrolaPoprawnosciNIP: {
			wynik = wczytajParam(res, "Wykazy", "KontrolaPoprawnosciNIP");
			break;
		}
		// Purchase settings follow, read from group Zakupy; the names keep the Zakupy prefix
		// wherever the constant has it.
		case pcmparZakupyWprowadzaniePrzezWartosc: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyWprowadzaniePrzezWartosc");
			break;
		}
		case pcmparZakupyKwotyBrutto: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyKwotyBrutto");
			break;
		}
		case pcmparZakupyKwotyPrzedRabatem: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyKwotyPrzedRabatem");
			break;
		}
		case pcmparZakupyVatDetalicznyOdWartosci: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyVatDetalicznyOdWartosci");
			break;
		}
		case pcmparZakupyVatDetalicznyOdBrutto: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyVatDetalicznyOdBrutto");
			break;
		}
		case pcmparZakupyWyswietlanieMarzy: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyWyswietlanieMarzy");
			break;
		}
		case pcmparZakupyWielokrotnieTenSamTowar: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyWielokrotnieTenSamTowar");
			break;
		}
		case pcmparZakupyOpakowaniaModyfikujaDoZaplaty: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyOpakowaniaModyfikujaDoZaplaty");
			break;
		}
		case pcmparZakupyLuzneFaktury: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyLuzneFaktury");
			break;
		}
		case pcmparZakupyWidelkiCenyZak: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyWidelkiCenyZak");
			break;
		}
		case pcmparZakupyOstatniaCena: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyOstatniaCena");
			break;
		}
		case pcmparZakupyAktualizacjaCenZakupu: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyAktualizacjaCenZakupu");
			break;
		}
		case pcmparZakupyAktualizacjaCenSprzedazy: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyAktualizacjaCenSprzedazy");
			break;
		}
		case pcmparZakupyAutomatycznePrzeceny: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyAutomatycznePrzeceny");
			break;
		}
		case pcmparZakupyTypDokPrzeceny: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyTypDokPrzeceny");
			break;
		}
		case pcmparZakupyEdycjaMarzy: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyEdycjaMarzy");
			break;
		}
		case pcmparZakupyEdycjaIloscWZgrzewceNaPozycji: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyEdycjaIloscWZgrzewceNaPozycji");
			break;
		}
		case pcmparNowaPZMPPropozycjaPrzeceny: {
			wynik = wczytajParam(res, "Zakupy", "NowaPZMPPropozycjaPrzeceny");
			break;
		}
		case pcmparPoprawaPZMPPropozycjaPrzeceny: {
			wynik = wczytajParam(res, "Zakupy", "PoprawaPZMPPropozycjaPrzeceny");
			break;
		}
		// The price-change and wholesale-price constants below are also read from group Zakupy.
		case pcmparPrzecenyZDostawIloscAktualna: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyZDostawIloscAktualna");
			break;
		}
		case pcmparPrzecenyAktualizacjaCenSprzedazy: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyAktualizacjaCenSprzedazy");
			break;
		}
		case pcmparPrzecenyWielokrotnieTenSamTowar: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyWielokrotnieTenSamTowar");
			break;
		}
		case pcmparPrzecenyTylkoStanyDodatnie: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyTylkoStanyDodatnie");
			break;
		}
		case pcmparPrzecenyVatOdWartosci: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyVatOdWartosci");
			break;
		}
		case pcmparPrzecenyPodatekOdBrutto: {
			wynik = wczytajParam(res, "Zakupy", "PrzecenyPodatekOdBrutto");
			break;
		}
		case pcmparAktualizacjaCenyHurtowej: {
			wynik = wczytajParam(res, "Zakupy", "AktualizacjaCenyHurtowej");
			break;
		}
		case pcmparAktualizacjaCenyNocnej: {
			wynik = wczytajParam(res, "Zakupy", "AktualizacjaCenyNocnej");
			break;
		}
		case pcmparZakupyCenySpZEDI: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyCenySpZEDI");
			break;
		}
		case pcmparZakupyZmianaCenyZakZEDI: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyZmianaCenyZakZEDI");
			break;
		}
		case pcmparZakupyAutomatEDI: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyAutomatEDI");
			break;
		}
		case pcmparEtykietaGdyNowyTowar: {
			wynik = wczytajParam(res, "Zakupy", "EtykietaGdyNowyTowar");
			break;
		}
		case pcmparEtykietaGdyZmianaCeny: {
			wynik = wczytajParam(res, "Zakupy", "EtykietaGdyZmianaCeny");
			break;
		}
		case pcmparZamowieniaEdycjaCeny: {
			wynik = wczytajParam(res, "Zakupy", "ZamowieniaEdycjaCeny");
			break;
		}
		case pcmparBlokadaWielkosciZDostawyNaRozbieznosci: {
			wynik = wczytajParam(res, "Zakupy", "BlokadaWielkosciZDostawyNaRozbieznosci");
			break;
		}
		case pcmparBlokadaDostawcowNaDostawach: {
			wynik = wczytajParam(res, "Zakupy", "BlokadaDostawcowNaDostawach");
			break;
		}
		case pcmparBlokadaDostawcowNaZamowieniach: {
			wynik = wczytajParam(res, "Zakupy", "BlokadaDostawcowNaZamowieniach");
			break;
		}
		case pcmparBlokadaCenyZakupuNaDostawach: {
			wynik = wczytajParam(res, "Zakupy", "BlokadaCenyZakupuNaDostawach");
			break;
		}
		case pcmparZakupyPodatekVatRR: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyPodatekVatRR");
			break;
		}
		case pcmparZwDostModyfikujeCeneMag: {
			wynik = wczytajParam(res, "Zakupy", "ZwDostModyfikujeCeneMag");
			break;
		}
		case pcmparRozbDostModyfikujeCeneMag: {
			wynik = wczytajParam(res, "Zakupy", "RozbDostModyfikujeCeneMag");
			break;
		}
		case pcmparWymianaTowModyfikujeCeneMag: {
			wynik = wczytajParam(res, "Zakupy", "WymianaTowModyfikujeCeneMag");
			break;
		}
		case pcmparObrOpakModyfikujeCeneMag: {
			wynik = wczytajParam(res, "Zakupy", "ObrOpakModyfikujeCeneMag");
			break;
		}
		case pcmparKorDostAnalizaJuzWpisanych: {
			wynik = wczytajParam(res, "Zakupy", "KorDostAnalizaJuzWpisanych");
			break;
		}
		case pcmparCenaDetNaZwIRozbZDostawy: {
			wynik = wczytajParam(res, "Zakupy", "CenaDetNaZwIRozbZDostawy");
			break;
		}
		case pcmparZakupyAnalizaKontraktow: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyAnalizaKontraktow");
			break;
		}
		case pcmparPropozycjaRozpakowaniaKartonow: {
			wynik = wczytajParam(res, "Zakupy", "PropozycjaRozpakowaniaKartonow");
			break;
		}

		case pcmparDostawyWDrodze: {
			wynik = wczytajParam(res, "Zakupy", "DostawyWDrodze");
			break;
		}
		case pcmparZakupyKontrolaCzynnyPodatnikNonUE: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyKontrolaCzynnyPodatnikNonUE");
			break;
		}
		case pcmparZakupyKontrolaCzynnyPodatnikUE: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyKontrolaCzynnyPodatnikUE");
			break;
		}
		case pcmparZakupyKontrolaCzynnyPodatnikVat: {
			wynik = wczytajParam(res, "Zakupy", "ZakupyKontrolaCzynnyPodatnikVat");
			break;
		}
		// Cases from here read group Sprzedaz.
		case pcmparSprzedazPodatekOdBrutto: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPodatekOdBrutto");
			break;
		}

		case pcmparSprzedazWZBezPytania: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazWZBezPytania");
			break;
		}
		case pcmparSprzedazAutoObrOpak: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazAutoObrOpak");
			break;
		}
		case pcmparSprzedazDaneWartoscioweNaWZ: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazDaneWartoscioweNaWZ");
			break;
		}
		case pcmparSprzedazWielokrotnieTenSamTowar: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazWielokrotnieTenSamTowar");
			break;
		}
		case pcmparSprzedazZbijacPozycjeNaFakturze: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazZbijacPozycjeNaFakturze");
			break;
		}
		case pcmparSprzedazZbijacPozycjeParagonu: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazZbijacPozycjeParagonu");
			break;
		}
		case pcmparSprzedazPrzyBrakuTowaru: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPrzyBrakuTowaru");
			break;
		}
		case pcmparSprzedazWCenieZakupu: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazWCenieZakupu");
			break;
		}
		case pcmparZwParTylkoInfo: {
			wynik = wczytajParam(res, "Sprzedaz", "ZwParTylkoInfo");
			break;
		}
		case pcmparSprzedazPrzekroczenieKredytu: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPrzekroczenieKredytu");
			break;
		}
		case pcmparSprzedazPrzekroczenieTerminu: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPrzekroczenieTerminu");
			break;
		}
		case pcmparSprzedazDoliczacDoKredytuLuzneWZki: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazDoliczacDoKredytuLuzneWZki");
			break;
		}
		case pcmparSprzedazDoliczacDoKredytuLuzneProFormy: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazDoliczacDoKredytuLuzneProFormy");
			break;
		}
		case pcmparSprzedazOstatniaCena: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazOstatniaCena");
			break;
		}
		case pcmparSprzedazRabatProducenta: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRabatProducenta");
			break;
		}
		case pcmparSprzedazRabatTowaru: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRabatTowaru");
			break;
		}
		case pcmparSprzedazStalaCena: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazStalaCena");
			break;
		}
		case pcmparSprzedazRabatZaGotowke: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRabatZaGotowke");
			break;
		}
		case pcmparSprzedazSpOpakNaFaktKli: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazSpOpakNaFaktKli");
			break;
		}
		case pcmparSprzedazSpOpakNaZwPar: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazSpOpakNaZwPar");
			break;
		}
		case pcmparSprzedazOknoImportParagonu: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazOknoImportParagonu");
			break;
		}
		case pcmparSprzedazUbytki: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazUbytki");
			break;
		}
		case pcmparSprzedazPojemniki: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPojemniki");
			break;
		}
		case pcmparSprzedazWyborTary: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazWyborTary");
			break;
		}
		case pcmparSprzedazSzybka: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazSzybka");
			break;
		}
		case pcmparSprzedazProFormaBlokujeStany: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazProFormaBlokujeStany");
			break;
		}
		case pcmparZbijanieSpDetJak: {
			wynik = wczytajParam(res, "Sprzedaz", "ZbijanieSpDetJak");
			break;
		}
		case pcmparZbijanieSpDetOdDaty: {
			wynik = wczytajParam(res, "Sprzedaz", "ZbijanieSpDetOdDaty");
			break;
		}
		case pcmparZbijanieSpDetDoMagazynu: {
			wynik = wczytajParam(res, "Sprzedaz", "ZbijanieSpDetDoMagazynu");
			break;
		}
		case pcmparZbijanieSpDetReplikacja: {
			wynik = wczytajParam(res, "Sprzedaz", "ZbijanieSpDetReplikacja");
			break;
		}
		case pcmparSprzedazRozneCenyNaSklepy: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozneCenyNaSklepy");
			break;
		}
		case pcmparSprzedazBuforowacCenyNaSklepy: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazBuforowacCenyNaSklepy");
			break;
		}
		case pcmparSprzedazRolaKasjera1: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRolaKasjera1");
			break;
		}
		case pcmparSprzedazRolaKasjera2: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRolaKasjera2");
			break;
		}
		case pcmparSprzedazRolaKasjera3: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRolaKasjera3");
			break;
		}
		case pcmparSprzedazRolaKasjera4: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRolaKasjera4");
			break;
		}
		case pcmparSprzedazPrzydzialKasjerowDoKas: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPrzydzialKasjerowDoKas");
			break;
		}
		case pcmparSprzedazRozliczacMinutPrzedZmKas: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozliczacMinutPrzedZmKas");
			break;
		}
		case pcmparSprzedazRozliczacMinutPoZmKas: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozliczacMinutPoZmKas");
			break;
		}
		case pcmparSprzedazRozliczacAutomatycznieZmKas: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozliczacAutomatycznieZmKas");
			break;
		}
		case pcmparSprzedazRozbicieNaBony: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozbicieNaBony");
			break;
		}
		case pcmparSprzedazRozbicieNaKarty: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRozbicieNaKarty");
			break;
		}
		case pcmparSprzedazPrzelicznik: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazPrzelicznik");
			break;
		}
		case pcmparSprzedazRabatTylkoDlaCenyOtwartej: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRabatTylkoDlaCenyOtwartej");
			break;
		}
		case pcmparSprzedazCzasNaReklamacje: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazCzasNaReklamacje");
			break;
		}
		case pcmparSprzedazLuzneFakturyKorygujace: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazLuzneFakturyKorygujace");
			break;
		}
		case pcmparSprzedazFaktDoParZmianaVat2014: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazFaktDoParZmianaVat2014");
			break;
		}
		case pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazRealizacjaZamCeneDetZawszeZKarty");
			break;
		}
		case pcmparSprzedazOgraniczListeStatusuZamO: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazOgraniczListeStatusuZamO");
			break;
		}
		case pcmparSprzedazMoznaPlacicZaDokMagazynowe: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazMoznaPlacicZaDokMagazynowe");
			break;
		}
		case pcmparSprzedazKontrolaCzynnyPodatnikNonUE: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazKontrolaCzynnyPodatnikNonUE");
			break;
		}
		case pcmparSprzedazKontrolaCzynnyPodatnikUE: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazKontrolaCzynnyPodatnikUE");
			break;
		}
		case pcmparSprzedazKontrolaCzynnyPodatnikVat: {
			wynik = wczytajParam(res, "Sprzedaz", "SprzedazKontrolaCzynnyPodatnikVat");
			break;
		}
		// The DrukFisk constants are also read from group Sprzedaz, with names starting DrukFisk.
		case pcmparDrukFiskOnline: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskOnline");
			break;
		}
		case pcmparDrukFiskSzybkaSprzedaz: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskSzybkaSprzedaz");
			break;
		}
		case pcmparDrukFiskZapisZamykaParagon: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskZapisZamykaParagon");
			break;
		}
		case pcmparDrukFiskWymusKwoteZaplaty: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskWymusKwoteZaplaty");
			break;
		}
		case pcmparDrukFiskRabatNaOpak: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskRabatNaOpak");
			break;
		}
		case pcmparDrukFiskPrzydzialAsortymentow: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskPrzydzialAsortymentow");
			break;
		}
		// This card-format case comes before the other DrukFiskKarty cases, unlike in the enum;
		// the order of cases does not affect the result.
		case pcmparDrukFiskKarty2011ymmkkkkrx: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty2011ymmkkkkrx");
			break;
		}

		case pcmparDrukFiskKarty99kkkkkkymmrx: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty99kkkkkkymmrx");
			break;
		}
		case pcmparDrukFiskKarty993kkkkkkkkrx: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty993kkkkkkkkrx");
			break;
		}
		case pcmparDrukFiskKarty99ppkkkkkkkrx: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty99ppkkkkkkkrx");
			break;
		}
		case pcmparDrukFiskKarty99kkkkkkkkkrx: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty99kkkkkkkkkrx");
			break;
		}

		case pcmparDrukFiskSiecNaKarcie1: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskSiecNaKarcie1");
			break;
		}
		case pcmparDrukFiskSiecNaKarcie2: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskSiecNaKarcie2");
			break;
		}
		case pcmparDrukFiskSprawdzacSumeKarty: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskSprawdzacSumeKarty");
			break;
		}
		case pcmparDrukFiskSkanKartyWszedzie: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskSkanKartyWszedzie");
			break;
		}
		case pcmparDrukFiskKartyDowolne: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKartyDowolne");
			break;
		}
		case pcmparDrukFiskWdPar: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskWdPar");
			break;
		}
		case pcmparDrukFiskWdParDowolnie: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskWdParDowolnie");
			break;
		}
		case pcmparDrukFiskWydrukSys: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskWydrukSys");
			break;
		}
		case pcmparDrukFiskDwaParagony: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskDwaParagony");
			break;
		}
		case pcmparDrukFiskDodFPlat: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskDodFPlat");
			break;
		}
		case pcmparDrukFiskCzeki: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskCzeki");
			break;
		}
		case pcmparDrukFiskKarty: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskKarty");
			break;
		}
		case pcmparDrukFiskBony: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskBony");
			break;
		}
		case pcmparDrukFiskWaluta: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskWaluta");
			break;
		}
		case pcmparDrukFiskGotowka: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskGotowka");
			break;
		}
		case pcmparDrukFiskResztaDodFPlat: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskResztaDodFPlat");
			break;
		}
		case pcmparDrukFiskResztaCzeki: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskResztaCzeki");
			break;
		}
		case pcmparDrukFiskResztaKarty: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskResztaKarty");
			break;
		}
		case pcmparDrukFiskResztaBony: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskResztaBony");
			break;
		}
		case pcmparDrukFiskPrzelicznik: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskPrzelicznik");
			break;
		}
		case pcmparDrukFiskZmianaMagazynu: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskZmianaMagazynu");
			break;
		}
		case pcmparDrukFiskRabatZKartyOsobno: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskRabatZKartyOsobno");
			break;
		}
		case pcmparDrukFiskPoziomCen: {
			wynik = wczytajParam(res, "Sprzedaz", "DrukFiskPoziomCen");
			break;
		}
		// Group Firma names drop the Firma part of the constant, so pcmparFirmaNIP reads NIP.
		case pcmparFirmaNazwa1: {
			wynik = wczytajParam(res, "Firma", "Nazwa1");
			break;
		}
		case pcmparFirmaNazwa2: {
			wynik = wczytajParam(res, "Firma", "Nazwa2");
			break;
		}
		case pcmparFirmaUlica: {
			wynik = wczytajParam(res, "Firma", "Ulica");
			break;
		}
		case pcmparFirmaKod: {
			wynik = wczytajParam(res, "Firma", "Kod");
			break;
		}
		case pcmparFirmaMiasto: {
			wynik = wczytajParam(res, "Firma", "Miasto");
			break;
		}
		case pcmparFirmaEMail: {
			wynik = wczytajParam(res, "Firma", "EMail");
			break;
		}
		case pcmparFirmaTelefon: {
			wynik = wczytajParam(res, "Firma", "Telefon");
			break;
		}
		case pcmparFirmaFax: {
			wynik = wczytajParam(res, "Firma", "Fax");
			break;
		}
		case pcmparFirmaBank: {
			wynik = wczytajParam(res, "Firma", "Bank");
			break;
		}
		case pcmparFirmaKonto: {
			wynik = wczytajParam(res, "Firma", "Konto");
			break;
		}
		case pcmparFirmaNIP: {
			wynik = wczytajParam(res, "Firma", "NIP");
			break;
		}
		case pcmparFirmaNrSklepu: {
			wynik = wczytajParam(res, "Firma", "NrSklepu");
			break;
		}
		case pcmparFirmaNrSeryjnyCentrali: {
			wynik = wczytajParam(res, "Firma", "NrSeryjnyCentrali");
			break;
		}
		case pcmparFirmaCentralaDlaMinimarketa: {
			wynik = wczytajParam(res, "Firma", "CentralaDlaMinimarketa");
			break;
		}
		// These two constants have no Firma in their names but are still read from group Firma.
		case pcmparNaliczaniePktLojWCentrali: {
			wynik = wczytajParam(res, "Firma", "NaliczaniePktLojWCentrali");
			break;
		}
		case pcmparNumerRejestrowyBDO: {
			wynik = wczytajParam(res, "Firma", "NumerRejestrowyBDO");
			break;
		}
		// Cases from here read group Centrala.
		case pcmparReplikacjaKodowWlasnychEAN13: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaKodowWlasnychEAN13");
			break;
		}
		case pcmparReplikacjaKodowWlasnychEAN8: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaKodowWlasnychEAN8");
			break;
		}
		case pcmparReplikacjaKodowKrotkich: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaKodowKrotkich");
			break;
		}
		case pcmparReplikacjaKodowWazonych: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaKodowWazonych");
			break;
		}
		case pcmparNarzucacCeneZakZKartyTowaru: {
			wynik = wczytajParam(res, "Centrala", "NarzucacCeneZakZKartyTowaru");
			break;
		}
		case pcmparNarzucacCeneMagZKartyTowaru: {
			wynik = wczytajParam(res, "Centrala", "NarzucacCeneMagZKartyTowaru");
			break;
		}
		case pcmparNarzucacCenySpZKartyTowaru: {
			wynik = wczytajParam(res, "Centrala", "NarzucacCenySpZKartyTowaru");
			break;
		}
		case pcmparPrefixCKU: {
			wynik = wczytajParam(res, "Centrala", "PrefixCKU");
			break;
		}
		case pcmparZakladanieCKUNaDokDostawy: {
			wynik = wczytajParam(res, "Centrala", "ZakladanieCKUNaDokDostawy");
			break;
		}
		case pcmparReplikacjaAsortymentowDoCentrali: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaAsortymentowDoCentrali");
			break;
		}
		case pcmparReplikacjaAsortymentowNaSklepy: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaAsortymentowNaSklepy");
			break;
		}
		case pcmparPrzecenyNaSklepach: {
			wynik = wczytajParam(res, "Centrala", "PrzecenyNaSklepach");
			break;
		}
		case pcmparDokumentySklepoweDoMagazynow: {
			wynik = wczytajParam(res, "Centrala", "DokumentySklepoweDoMagazynow");
			break;
		}
		case pcmparAktualizacjaStanowMagWgSklepow: {
			wynik = wczytajParam(res, "Centrala", "AktualizacjaStanowMagWgSklepow");
			break;
		}
		case pcmparReplikacjaParagonow: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaParagonow");
			break;
		}
		case pcmparOstDostawaWOknieFlag: {
			wynik = wczytajParam(res, "Centrala", "OstDostawaWOknieFlag");
			break;
		}
		case pcmparPowiazaniaKthWReplu: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaKthWReplu");
			break;
		}
		case pcmparPowiazaniaKthZJednym: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaKthZJednym");
			break;
		}
		case pcmparBlokadaReplikacjiKth: {
			wynik = wczytajParam(res, "Centrala", "BlokadaReplikacjiKth");
			break;
		}
		case pcmparPowiazaniaTowWReplu: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaTowWReplu");
			break;
		}
		case pcmparPowiazaniaTowZJednym: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaTowZJednym");
			break;
		}
		case pcmparPowiazaniaTowPoIndeks1: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaTowPoIndeks1");
			break;
		}
		case pcmparPowiazaniaTowPoNazwie: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaTowPoNazwie");
			break;
		}
		case pcmparPowiazaniaTowUzupelniacKodyDod: {
			wynik = wczytajParam(res, "Centrala", "PowiazaniaTowUzupelniacKodyDod");
			break;
		}
		case pcmparKonsolaPorownTowNaSklStanZIstw: {
			wynik = wczytajParam(res, "Centrala", "KonsolaPorownTowNaSklStanZIstw");
			break;
		}
		case pcmparKonsolaZamRapSprzedIloscDni: {
			wynik = wczytajParam(res, "Centrala", "KonsolaZamRapSprzedIloscDni");
			break;
		}
		case pcmparRabatyLojalnoscioweWCentrali: {
			wynik = wczytajParam(res, "Centrala", "RabatyLojalnoscioweWCentrali");
			break;
		}
		case pcmparRaportyWKarcieTowaruWgSklepow: {
			wynik = wczytajParam(res, "Centrala", "RaportyWKarcieTowaruWgSklepow");
			break;
		}
		case pcmparUsuwanieTowaruZCKUZeStanemWSklepach: {
			wynik = wczytajParam(res, "Centrala", "UsuwanieTowaruZCKUZeStanemWSklepach");
			break;
		}
		case pcmparReplikacjaStanowMinMaxNaSklepy: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaStanowMinMaxNaSklepy");
			break;
		}
		case pcmparCentralaTowaryBezCKU: {
			wynik = wczytajParam(res, "Centrala", "CentralaTowaryBezCKU");
			break;
		}
		case pcmparReplikacjaWzorcowReceptur: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaWzorcowReceptur");
			break;
		}
		case pcmparReplikacjaKursowWalut: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaKursowWalut");
			break;
		}
		case pcmparCenyZakDlaSklepowFranszyzowych: {
			wynik = wczytajParam(res, "Centrala", "CenyZakDlaSklepowFranszyzowych");
			break;
		}
		case pcmparReplikacjaSzabMenDoWlasnych: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaSzabMenDoWlasnych");
			break;
		}
		case pcmparReplikacjaSzabMenDoFranszyzowych: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaSzabMenDoFranszyzowych");
			break;
		}
		case pcmparReplikacjaTransakcjiStalychKlientow: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaTransakcjiStalychKlientow");
			break;
		}
		case pcmparReplikacjaRegulPunktowych: {
			wynik = wczytajParam(res, "Centrala", "ReplikacjaRegulPunktowych");
			break;
		}
		// From here on, cases are written without braces. Each still ends with break, so no case
		// falls through.
		case pcmparSumowaniePunktowWCentrali:
			wynik = wczytajParam(res, "Centrala", "SumowaniePunktowWCentrali");
			break;
		// Cases from here read group Inne.
		case pcmparAutoNowaPozycja:
			wynik = wczytajParam(res, "Inne", "AutoNowaPozycja");
			break;
		case pcmparPomijacRozliczenieFakturyPrzyZapisie:
			wynik = wczytajParam(res, "Inne", "PomijacRozliczenieFakturyPrzyZapisie");
			break;
		case pcmparAutomatyczneKPKWJesliGotowka:
			wynik = wczytajParam(res, "Inne", "AutomatyczneKPKWJesliGotowka");
			break;
		case pcmparEksportEDINowegoDokumentu:
			wynik = wczytajParam(res, "Inne", "EksportEDINowegoDokumentu");
			break;
		case pcmparImportEDINaNiepustyDokument:
			wynik = wczytajParam(res, "Inne", "ImportEDINaNiepustyDokument");
			break;
		case pcmparEDIDomyslnieFiltrowacPoTypieDok:
			wynik = wczytajParam(res, "Inne", "EDIDomyslnieFiltrowacPoTypieDok");
			break;
		case pcmparEDIPominOknoGdyOK:
			wynik = wczytajParam(res, "Inne", "EDIPominOknoGdyOK");
			break;
		case pcmparAutoEDINarzucacTyp:
			wynik = wczytajParam(res, "Inne", "AutoEDINarzucacTyp");
			break;
		case pcmparEDIMagazynZPliku:
			wynik = wczytajParam(res, "Inne", "EDIMagazynZPliku");
			break;
		case pcmparEDIDataZPliku:
			wynik = wczytajParam(res, "Inne", "EDIDataZPliku");
			break;
		case pcmparEDIDotyczyDokZPliku:
			wynik = wczytajParam(res, "Inne", "EDIDotyczyDokZPliku");
			break;
		case pcmparEksportKodowDodNaKasy:
			wynik = wczytajParam(res, "Inne", "EksportKodowDodNaKasy");
			break;
		case pcmparPomijacOknoKodTowaru:
			wynik = wczytajParam(res, "Inne", "PomijacOknoKodTowaru");
			break;
		case pcmparPodsumowanieIlosciNaDokumentach:
			wynik = wczytajParam(res, "Inne", "PodsumowanieIlosciNaDokumentach");
			break;
		case pcmparJMSumowana:
			wynik = wczytajParam(res, "Inne", "JMSumowana");
			break;
		case pcmparProdukcjaZRecepturyJMId:
			wynik = wczytajParam(res, "Inne", "ProdukcjaZRecepturyJMId");
			break;
		case pcmparRecepturaAutoCenaEw:
			wynik = wczytajParam(res, "Inne", "RecepturaAutoCenaEw");
			break;
		case pcmparOstrzegacGdyDokumentStarszyNizDni:
			wynik = wczytajParam(res, "Inne", "OstrzegacGdyDokumentStarszyNizDni");
			break;
		case pcmparPodsumowanieKwotWListachDok:
			wynik = wczytajParam(res, "Inne", "PodsumowanieKwotWListachDok");
			break;
		case pcmparPoziomCenNaMWZak:
			wynik = wczytajParam(res, "Inne", "PoziomCenNaMWZak");
			break;
		case pcmparPoziomCenNaRecepturze:
			wynik = wczytajParam(res, "Inne", "PoziomCenNaRecepturze");
			break;
		case pcmparPoziomCenNaStracie:
			wynik = wczytajParam(res, "Inne", "PoziomCenNaStracie");
			break;
		case pcmparCenaZDostawyPrzyRozchodzieWCenachZak:
			wynik = wczytajParam(res, "Inne", "CenaZDostawyPrzyRozchodzieWCenachZak");
			break;
		case pcmparRemAktualizacjaCenDet:
			wynik = wczytajParam(res, "Inne", "RemAktualizacjaCenDet");
			break;
		case pcmparZaokraglacCenyMagPrzySumowaniu:
			wynik = wczytajParam(res, "Inne", "ZaokraglacCenyMagPrzySumowaniu");
			break;
		case pcmparZbiorczeRozliczenia:
			wynik = wczytajParam(res, "Inne", "ZbiorczeRozliczenia");
			break;
		case pcmparWewnetrznePrzelicznik:
			wynik = wczytajParam(res, "Inne", "WewnetrznePrzelicznik");
			break;
		case pcmparOtwarcieZmianyKasjeraNaZapleczu:
			wynik = wczytajParam(res, "Inne", "OtwarcieZmianyKasjeraNaZapleczu");
			break;
		case pcmparKwotyOtwarciaZmianyKasjera:
			wynik = wczytajParam(res, "Inne", "KwotyOtwarciaZmianyKasjera");
			break;
		case pcmparOdbioryCzescioweWRozliczeniuZmiany:
			wynik = wczytajParam(res, "Inne", "OdbioryCzescioweWRozliczeniuZmiany");
			break;
		case pcmparOdbioryCzescioweTylkoDlaPcPos7:
			wynik = wczytajParam(res, "Inne", "OdbioryCzescioweTylkoDlaPcPos7");
			break;
		case pcmparOdbiorCzesciowyZZasileniem:
			wynik = wczytajParam(res, "Inne", "OdbiorCzesciowyZZasileniem");
			break;
		case pcmparEdycjaCenyMagNaNowymMWZak:
			wynik = wczytajParam(res, "Inne", "EdycjaCenyMagNaNowymMWZak");
			break;
		case pcmparRegulyRabatowe:
			wynik = wczytajParam(res, "Inne", "RegulyRabatowe");
			break;
		case pcmparCenaFifoWCenieMag:
			wynik = wczytajParam(res, "Inne", "CenaFifoWCenieMag");
			break;
		case pcmparCenaEwWCenieMag:
			wynik = wczytajParam(res, "Inne", "CenaEwWCenieMag");
			break;
		case pcmparDataRejestruNaFakturach:
			wynik = wczytajParam(res, "Inne", "DataRejestruNaFakturach");
			break;
		case pcmparDowartosciowanieDostawWCentrali:
			wynik = wczytajParam(res, "Inne", "DowartosciowanieDostawWCentrali");
			break;
		case pcmparPodatekNaRemanencieOdWartosci:
			wynik = wczytajParam(res, "Inne", "PodatekNaRemanencieOdWartosci");
			break;
		case pcmparDodatkowyKomentarzNaDokumentach:
			wynik = wczytajParam(res, "Inne", "DodatkowyKomentarzNaDokumentach");
			break;
		case pcmparTekstyDodatkowe:
			wynik = wczytajParam(res, "Inne", "TekstyDodatkowe");
			break;
		case pcmparStrataWielokrotnieTenSamTowar:
			wynik = wczytajParam(res, "Inne", "StrataWielokrotnieTenSamTowar");
			break;
		case pcmparPrzeliczacVatWStawkach:
			wynik = wczytajParam(res, "Inne", "PrzeliczacVatWStawkach");
			break;
		case pcmparJakieDokMagDostawcyWRozliczeniach:
			wynik = wczytajParam(res, "Inne", "JakieDokMagDostawcyWRozliczeniach");
			break;
		case pcmparKierowcaINrRejestracyjny:
			wynik = wczytajParam(res, "Inne", "KierowcaINrRejestracyjny");
			break;
		case pcmparWyborInwentaryzatora:
			wynik = wczytajParam(res, "Inne", "WyborInwentaryzatora");
			break;
		case pcmparMetodaImportuZKolektora:
			wynik = wczytajParam(res, "Inne", "MetodaImportuZKolektora");
			break;
		// This case reads group Centrala although it sits among the Inne cases.
		case pcmparCentralnaObslugaReklamacji:
			wynik = wczytajParam(res, "Centrala", "CentralnaObslugaReklamacji");
			break;
		case pcmparMaxRozmiarZdjeciaReklamacji:
			wynik = wczytajParam(res, "Inne", "MaxRozmiarZdjeciaReklamacji");
			break;
		case pcmparRemanentDomyslnieCalosciowy:
			wynik = wczytajParam(res, "Inne", "RemanentDomyslnieCalosciowy");
			break;
		case pcmparPoziomCenNaZwOdbZak: 
			wynik = wczytajParam(res, "Inne", "PoziomCenNaZwOdbZak");
			break;
		case pcmparDataZmianyStawekVAT:
			wynik = wczytajParam(res, "Inne", "DataZmianyStawekVAT");
			break;
		case pcmparDomyslnaDataWaznosciKartyKontr:
			wynik = wczytajParam(res, "Inne", "DomyslnaDataWaznosciKartyKontr");
			break;
		case pcmparKilkaKontUJednegoStalegoKlienta:
			wynik = wczytajParam(res, "Inne", "KilkaKontUJednegoStalegoKlienta");
			break;
		case pcmparDrukFirmaNumerRejestrowyBDO:
			wynik = wczytajParam(res, "Inne", "DrukFirmaNumerRejestrowyBDO");
			break;
		// Cases from here read group Urzadzenia; the names keep the ZSK prefix.
		case pcmparZSKTylkoSprawdzarki:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKTylkoSprawdzarki");
			break;
		case pcmparZSKZachowacZakonczonychDobrze:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKZachowacZakonczonychDobrze");
			break;
		case pcmparZSKZachowacZakonczonychZle:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKZachowacZakonczonychZle");
			break;
		case pcmparZSKNowyUtargZastepujeStary:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKNowyUtargZastepujeStary");
			break;
		case pcmparZSKLiczbaKasPos7Offline:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKLiczbaKasPos7Offline");
			break;
		case pcmparZSKRecepturyPrzyImporcie:
			wynik = wczytajParam(res, "Urzadzenia", "ZSKRecepturyPrzyImporcie");
			break;
		// Cases from here read group Ksiegowosc.
		case pcmparKoniecOkresuZamknietego:
			wynik = wczytajParam(res, "Ksiegowosc", "KoniecOkresuZamknietego");
			break;
		case pcmparKoniecOkresuZamknietegoNaSklepach:
			wynik = wczytajParam(res, "Ksiegowosc", "KoniecOkresuZamknietegoNaSklepach");
			break;
		case pcmparNarzucacOkresZamknietyNaSklepy:
			wynik = wczytajParam(res, "Ksiegowosc", "NarzucacOkresZamknietyNaSklepy");
			break;
		// Read from group Centrala, although listed after the Ksiegowosc cases.
		case pcmparNarzucacJmNaSklepy:
			wynik = wczytajParam(res, "Centrala", "NarzucacJmNaSklepy");
			break;
		// The pclpar constants read group Pcb.
		case pclparResourcesUrl:
			wynik = wczytajParam(res, "Pcb", "ResourcesUrl");
			break;
		case pclparParametryCykl:
			wynik = wczytajParam(res, "Pcb", "ParametryCykl");
			break;
		// Group PCMImportKontr; the name is the part of the constant after ImportKontr_.
		case pcmparImportKontr_CEIDG_Token:
			wynik = wczytajParam(res, "PCMImportKontr", "CEIDG_Token");
			break;
		case pcmparImportKontr_GUS_KluczUzytk:
			wynik = wczytajParam(res, "PCMImportKontr", "GUS_KluczUzytk");
			break;
		// The MPlatform group and names come from the string constants declared at the top of the
		// class, not from literals.
		case mplatformPierwszyStart:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_PierwszyStartDokId);
			break;
		case mplatformIdCrm:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_IdCrm);
			break;
		case mplatformLastUpdate:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_LastUpdate);
			break;
		case mplatformLastErrorMsg:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_LastErrorMessage);
			break;
		case mplatformIdDomyslnyNumerKasy:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_DomyslnyNumerKasy);
			break;
		case mplatformTransmissionDelaySec:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_MPlatform_TransmissionDelaySec);
			break;
		case mplatformPcmPlatform_Version:
			wynik = wczytajParam(res, ParGrupa_MPlatform, ParNazwa_PcmPlatform_Version);
			break;
		// The password settings use shortened names in group UserPWDCfg.
		case pcmparPasswordCaseSensitive:
			wynik = wczytajParam(res, "UserPWDCfg", "CaseSensitive");
			break;
		case pcmparPasswordStrongPassword:
			wynik = wczytajParam(res, "UserPWDCfg", "StrongPWD");
			break;
		case pcmparPasswordGlobalOverride:
			wynik = wczytajParam(res, "UserPWDCfg", "GlobalOverride");
			break;
		case pcmparSerial:
			wynik = wczytajParam(res, "_Serial", "SerialNo");
			break;
		// Reached by any enum constant that has no case above, so every lookup of such a constant
		// throws.
		default:
			throw new Exception("Nieobsługiwany parametr konfiguracji");
		}
		return wynik;
	}

	/**
	 * Holds the replication-server settings that odczytajPcmReplKonf reads and zapiszPcmReplKonf
	 * writes. Strings default to empty and numbers to 0. The byte arrays start empty, so
	 * zapiszParametrBinarny can iterate them without meeting null.
	 */
	public static class TPcmReplServerKonf {
		public String ServerIP = "";
		public int ServerPortNumber = 0;
		public int ServerTimeout = 0;
		public byte ClientCert[];
		public String ClientCertPass = "";
		public byte TrustedRepo[];
		public String TrustedRepoPass = "";

		public TPcmReplServerKonf() {
			super();
			ClientCert = new byte[0];
			TrustedRepo = new byte[0];
		}
	}

	/**
	 * Decides whether a module switch in group _ModulyDod is on for date datSer. A demo date
	 * stored under parNazwa_DataDemo is checked first. Its first 8 characters are parsed as
	 * yyyyMMdd, and true is returned when that date is not before datSer. An invalid demo date is
	 * printed and ignored. Otherwise the value under parNazwa decides: 0 gives false, any other
	 * integer gives true, and an empty, absent or non-numeric value gives false.
	 */
	public static boolean odczytajParametrSerializacji(ISqlDbResource res, String parNazwa, IDateTime datSer)
			throws Exception {

		String demoDataStr = wczytajParam(res, "_ModulyDod", parNazwa + "_DataDemo");
		if ((demoDataStr.length() > 0) && (demoDataStr.length() >= 8)) {
			try {
				// Only the first 8 characters are used, so a value with a time after the date
				// still parses.
				IDateTime demoData = TDateTimeFactory.createDateTime("yyyyMMdd", demoDataStr.substring(0, 8));
				// A compareTo result of zero or more means the demo date is the same as or later
				// than datSer. A demo date equal to datSer therefore still returns true.
				if (demoData.compareTo(datSer) >= 0) {
					return true;
				}
			}
			catch (EInvalidDateTimeException ex) {
				ex.printStackTrace();
			}
		}

		// This value is consulted only when the demo check has not already returned true.
		String parWartStr = wczytajParam(res, "_ModulyDod", parNazwa);
		if (parWartStr.length() > 0) {
			try {
				// Integer.parseInt accepts a sign, so a value of -1 also counts as on.
				int parWartInt = Integer.parseInt(parWartStr);
				if (parWartInt == 0) {
					return false;
				}
				return true;
			}

			catch (Throwable ex) {
				// Any parse failure, for example the text "yes", is treated as off rather than
				// reported.
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns the integer stored under parNazwa in group _ModulyDod. The result is null when the
	 * row does not exist, 0 when its value is empty, and the parsed number otherwise. Unlike
	 * odczytajParametrSerializacji, a non-numeric value throws instead of giving a default.
	 */
	public static Integer odczytajParametrSerializacjiInt(ISqlDbResource res, String parNazwa) throws Exception {
		Integer ret = 0;
		Pcm72Konfig konfig = wczytajLubNull(res, "_ModulyDod", parNazwa, false);
		if (konfig == null) {
			// Returning null rather than 0 lets the caller tell an absent row from an empty or
			// zero value.
			return null;
		}
		if (konfig.getParWartosc().length() > 0) {
			try {
				ret = Integer.parseInt(konfig.getParWartosc());
			} catch (Throwable ex) {
				throw new Exception(ex.getMessage(), ex);
			}
		}
		return ret;
	}

	/**
	 * Reads an integer setting from any group and name. An absent row or an empty value gives 0,
	 * and a non-numeric value throws an Exception wrapping the parse error. The resource stays
	 * open, because wczytajParam never releases it.
	 */
	public static int odczytajParametrInt(ISqlDbResource res, String parGrupa, String parNazwa) throws Exception {
		int ret = 0;
		String parValueStr = wczytajParam(res, parGrupa, parNazwa);
		if (parValueStr.length() > 0) {
			try {
				ret = Integer.parseInt(parValueStr);
			} catch (Throwable ex) {
				throw new Exception(ex.getMessage(), ex);
			}
		}
		return ret;
	}

}
