/*
 * Maps rows of the RozbicieDok table onto a SqlDbTable whose element map holds two integer key
 * fields (DokId, Stawka) and four decimal amounts. The static helpers work on the table directly.
 * They copy rows into a target document with INSERT ... SELECT, stream or delete one document's
 * rows, and load a document's rows as objects through TPcmRozbicieDok. The instance methods check
 * the key, turn the elements into a UdrStruct through toUdr, and hand it to TPcmRozbicieDok for
 * writing. The change flag is cleared only after that write returns. Where closeResource is true
 * the resource is released once the work ends, so callers that share one resource across several
 * calls pass false.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa rekord bazy danych.<br>
 * Reprezentuje tabele <strong>RozbicieDok</strong><br>
 * <br>
 **/
public class Pcm72RozbicieDok extends SqlDbTable implements Cloneable {

	public Pcm72RozbicieDok() {
		super();
		// Starts from an empty structure; updateStructure still creates all six elements, so every
		// getter has an element to read.
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RozbicieDok(UdrStruct udr) {
		super();
		updateStructure(udr);
	}

	public static void copyFromSklepRozbicieDok(ISqlDbResource resource,
			int newSklepId, int newSklepDokId,
			int dokid, boolean closeResource)	throws Exception {
		try {
			// The target id is put into the select list as a literal, so each copied row gets
			// dokid as its DokId. The source rows are chosen by the two bound shop parameters.
			// Being an int, dokid can only produce digits and an optional minus sign.
			String sql = "insert into RozbicieDok (DokId, Stawka, Netto, Podatek, NettoDet, PodatekDet) select " +
					Integer.toString(dokid) +
					", Stawka, Netto, Podatek, NettoDet, PodatekDet from SklepRozbicieDok " +
					"where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dSklepId", newSklepId));
			prm.add(TSqlDbNamedFactory.createParam("dSklepDokId", newSklepDokId));
			// The write gets false so the resource is not released mid-call; the finally block
			// below decides that from closeResource.
			TSqlDbNamedFactory.write(resource, sql, prm, "", false);
		} catch (Throwable e) {
			// Any Throwable, including driver errors, is rewrapped as a checked Exception that
			// keeps the message and cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				resource.release();
		}
	}

	public static void copyFromRozbicieDok(ISqlDbResource resource,
			int source_dokId, int new_dokId, boolean closeResource)
			throws Exception {
		try {
			// The column list is read from the live table, so the copy takes every column the
			// table has, not only the six mapped here.
			HashSet<String> flds = TSqlDbNamedFactory.readColumnListForTable(resource, "RozbicieDok", false);
			Iterator<String> i = flds.iterator();
			String colString = "";
			String altColString = "";
			while (i.hasNext()) {
				String col = i.next();
				String alt = col;
				// DokId is matched case-insensitively and swapped for the target id as a literal.
				// Example: columns {DokId, Stawka, Netto} and new_dokId 57 give column list
				// "DokId,Stawka,Netto" and select list "57,Stawka,Netto".
				if (col.equalsIgnoreCase("DokId"))
					alt = Integer.toString(new_dokId);
				// Both lists grow in the same step, so they stay aligned even though HashSet
				// iteration order is arbitrary.
				if ((col.length()>0)&&(alt.length()>0)) {
					if (colString.length()>0)
						colString += ",";
					if (altColString.length()>0)
						altColString += ",";
					colString += col;
					altColString += alt;
				}
			}
			String sql = "insert into RozbicieDok ("+colString+") select "+altColString+" from RozbicieDok "+
				"where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dDokId", source_dokId));
			TSqlDbNamedFactory.write(resource, sql, prm, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				resource.release();
		}
	}


	public static UdrClosableIterator wczytajPozycje(
			ISqlDbResource resource, int dokId, boolean closeResource)
			throws ESqlDbException {

		// Returns only the Stawka column of each row; closeResource is passed on to the reader
		// instead of being handled here.
		String sql = "select Stawka from "+"RozbicieDok"+" where DokId = :dDokId";
		ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
		prm.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, prm, null, closeResource);
	}

	public static void usunPozycje(ISqlDbResource resource, int dokId, int stawkaVatId,
			boolean closeResource) throws ESqlDbException {
		
		// Removes the single row for one VAT rate id within one document.
		String sql = "delete from "+"RozbicieDok"+" where DokId = :dDokId and Stawka = :dStawka";
		ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
		prm.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		prm.add(TSqlDbNamedFactory.createParam("dStawka", stawkaVatId));
		
		TSqlDbNamedFactory.write(resource, sql, prm, "", closeResource);
	}

	
	public static ArrayList<Pcm72RozbicieDok> select(int dokid, ISqlDbResource resource, boolean closeResource) throws ESqlDbException, UdrException {
		ArrayList<Pcm72RozbicieDok> result = new ArrayList<Pcm72RozbicieDok>();
		try {
			// Reads with false so the resource stays open until the finally block below.
			UdrTable udrTable = TPcmRozbicieDok.selectRozbicieDoc(dokid, resource, false);
			for (int i = 0; i < udrTable.getCount(); i++) {
				result.add(new Pcm72RozbicieDok((UdrStruct) udrTable.getValue(i)));
			}
		} finally {
			if (closeResource)
				resource.release();
		}
		return result;
	}

	
	public void insert(ISqlDbResource resource, boolean closeResource,
			IEventJournal journal, boolean journal_FullLog)
			throws ESqlDbException {
		try {
			// A document id must be positive; zero or negative ids are rejected before anything is
			// written.
			if (getDokid() <= 0)
				throw new ESqlDbException("Brak identyfikatora dokumentu");
			// Negative rate ids are refused except -1 and -3. For example -2 throws, while 0, -1
			// and -3 pass.
			if ((getStawka() < 0) && (getStawka() != -1) && (getStawka() != -3))
				throw new ESqlDbException("Brak identyfikatora stawki vat");
			try {
				// toUdr() sends every field along with both key fields.
				TPcmRozbicieDok.writeRozbicieDok(toUdr(), resource, false, journal, journal_FullLog);
				// Reached only when the write did not throw, so a failed write leaves the change
				// flags set.
				clearChangeFlag();
			} catch (UdrException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
		} finally {
			if (closeResource)
				resource.release();
		}
	}	
	
	public void update(boolean forceNotExisting, ISqlDbResource resource,
			boolean closeResource, IEventJournal journal)
			throws ESqlDbException {
		// Same key checks as insert. Here they run before the try block, so they throw before the
		// finally is reached.
		if (getDokid() <= 0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		if ((getStawka() < 0) && (getStawka() != -1) && (getStawka() != -3))
			throw new ESqlDbException("Brak identyfikatora stawki vat");
		try {
			if (forceNotExisting) {
				// With forceNotExisting the document's rows are read to decide between an update
				// and an insert for this rate.
				UdrTable udrTable = TPcmRozbicieDok.selectRozbicieDoc(getDokid(), resource, false);
				boolean exists = false;
				for (int i = 0; i < udrTable.getCount(); i++) {
					// The rate is read from the row under the lower-case field name "stawka".
					if (((UdrStruct) udrTable.getValue(i)).getFieldIntegerValue("stawka").intValue() == getStawka()) {
						exists = true;
						break;
					}
				}
				// An existing rate gets an update built from changed fields plus both keys.
				// Otherwise the record is inserted in full with a full journal log.
				if (exists)
					TPcmRozbicieDok.updateRozbicieDok(toUdr(true, true), resource, closeResource, journal, true);
				else
					insert(resource, false, journal, true);
			} else
				TPcmRozbicieDok.updateRozbicieDok(toUdr(true, true), resource, closeResource, journal, true);
			clearChangeFlag();
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResource)
				resource.release();
		}
	}	
	
	@Override
	public Object clone() {
		Pcm72RozbicieDok clone = new Pcm72RozbicieDok();
		// The constructor already filled the map with fresh elements; clearing it ensures only the
		// duplicated elements remain.
		clone.elements.clear();
		Iterator<String> i = elements.keySet().iterator();
		while (i.hasNext()) {
			TableElement elClone = (elements.get(i.next())).duplicate();
			clone.elements.put(elClone.getName(), elClone);
		}
		return clone;
	}
	
	
	/**
	 * Full form: every field with a supported value type, including both keys.
	 */
	public UdrStruct toUdr() {
		return toUdr(false, true);
	}
	
	/**
	 * Key names are compared case-insensitively. With keys, dokid and Stawka are always added even
	 * when unchanged; without keys they are skipped. Other fields are skipped when changedOnly is
	 * set and they are unchanged. Example: changedOnly true with only Netto changed gives dokid,
	 * Stawka and Netto.
	 */
	private UdrStruct toUdr(boolean changedOnly, boolean withKeys) {
		TBasicUdrStruct dest = new TBasicUdrStruct();
		Iterator<TableElement> i = elements.values().iterator();
		while (i.hasNext()) {
			TableElement el = i.next();
			if ((!withKeys)&&((el.getName().compareToIgnoreCase("dokid") == 0)))
				continue;
			if (withKeys && (el.getName().compareToIgnoreCase("dokid") == 0)) {
				dest.addIntegerValue(el.getName(), (Integer)el.getValue());
			} else {
				if ((!withKeys)&&(el.getName().compareToIgnoreCase("Stawka") == 0))
					continue;
				if (withKeys && (el.getName().compareToIgnoreCase("Stawka") == 0)) {
					dest.addIntegerValue(el.getName(), (Integer)el.getValue());
				}
			}
			if (changedOnly && (! el.isChange())) 
				continue;
			// INumber values go in as BigDecimal and Integer values as int; any other value, null
			// included, is left out.
			if (el.getValue() instanceof INumber)
				dest.addBigDecimalValue(el.getName(), ((INumber)el.getValue()).asBigDecimal());
			else
			if (el.getValue() instanceof Integer)
				dest.addIntegerValue(el.getName(), ((Integer)el.getValue()).intValue());
		}
		return dest;
	}
	
	
	
	/**
	 * Uwaga: Ustawiony nieusuwalny element klucza glownego<br>
	 */
	public void setDokid(int value) {
		setInteger("dokid", value);
	}

	
	/**
	 * Uwaga: Ustawiony nieusuwalny element klucza glownego<br>
	 */
	public int getDokid() {
		return getInteger("dokid");
	}

	
	/**
	 * Uwaga: Ustawiony nieusuwalny element klucza glownego<br>
	 */
	public void setStawka(int value) {
		setInteger("Stawka", value);
	}

	
	/**
	 * Uwaga: Ustawiony nieusuwalny element klucza glownego<br>
	 */
	public int getStawka() {
		return getInteger("Stawka");
	}

	
	public void setNetto(INumber value) {
		setDecimal("Netto", value);
	}

	
	public INumber getNetto() {
		return getDecimal("Netto");
	}

	
	public void addNetto(INumber value) {
		addDecimal("Netto", value);
	}
	
	
	public void addNetto(java.math.BigDecimal value) {
		// Wraps the BigDecimal as an INumber and passes it to addDecimal, the same path the
		// INumber overload takes.
		addDecimal("Netto", TNumbersFactory.createNumber(value));
	}

	
	public void setPodatek(INumber value) {
		setDecimal("Podatek", value);
	}

	
	public INumber getPodatek() {
		return getDecimal("Podatek");
	}

	
	public void addPodatek(INumber value) {
		addDecimal("Podatek", value);
	}
	
	
	public void addPodatek(java.math.BigDecimal value) {
		addDecimal("Podatek", TNumbersFactory.createNumber(value));
	}

	
	public void setNettoDet(INumber value) {
		setDecimal("NettoDet", value);
	}

	
	public INumber getNettoDet() {
		return getDecimal("NettoDet");
	}

	
	public void addNettoDet(INumber value) {
		addDecimal("Nettodet", value);
	}
	
	
	public void addNettoDet(java.math.BigDecimal value) {
		addDecimal("Nettodet", TNumbersFactory.createNumber(value));
	}

	
	public void setPodatekDet(INumber value) {
		setDecimal("PodatekDet", value);
	}

	
	public INumber getPodatekDet() {
		return getDecimal("PodatekDet");
	}

	
	public void addPodatekDet(INumber value) {
		addDecimal("PodatekDet", value);
	}
	
	
	public void addPodatekDet(java.math.BigDecimal value) {
		addDecimal("PodatekDet", TNumbersFactory.createNumber(value));
	}

	
	
	// ------------------------------------------------------------------------

	protected void updateStructure(UdrStruct udr) {
		// A new map replaces any earlier elements, so calling this again discards values from a
		// previous structure.
		elements = new HashMap<String, TableElement>();
				
		putInteger("DokId", udr);
		putInteger("Stawka", udr);
		putDecimal("Netto", udr);
		putDecimal("Podatek", udr);
		putDecimal("NettoDet", udr);
		putDecimal("PodatekDet", udr);

	}
	
	// debug
	public void debug() {
		// Writes to standard output, not to the event journal.
		System.out.println("stawka: " + getStawka());
		System.out.println("netto: " + getNetto());
		System.out.println("podatek: " + getPodatek());
		System.out.println("nettoDet: " + getNettoDet());
		System.out.println("podatekDet: " + getPodatekDet());
	}
	
}
