/*
 * Maps one row of the KodDod table, keyed by TowId and Kolejnosc, onto the SqlDbTable element map,
 * and adds static reads, a delete and a store for such rows. Each constructor rebuilds the element
 * map from a UdrStruct through updateStructure. updateStructure adds SubsysKoduDod and
 * KodCentralny only when checkOptionalFields has already found those columns. The flags it sets
 * are static and shared by every instance, so it must run before rows are built, and until then
 * the optional accessors fall back to defaults. Most static helpers take a flag saying whether to
 * release the resource when done.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72KodDod extends SqlDbTable implements Cloneable {

	/**
	 * Set only by checkOptionalFields and never reset to false. Read by updateStructure and by the
	 * optional-column accessors.
	 */
	private static boolean locIsFieldSubsysKoduDod = false;
	private static boolean locIsFieldKodCentralny = false;

	public static void checkOptionalFields(ISqlDbResource mainResource, boolean releaseMainResource) {
		try {
			// The lower-case literals below are matched against the returned set. On a read error
			// the stack trace is printed and both flags keep their earlier values.
			HashSet columnsSet = TSqlDbNamedFactory.readColumnListForTable(mainResource, "KodDod", false);
			if (columnsSet.contains("subsyskodudod"))
				locIsFieldSubsysKoduDod = true;
			if (columnsSet.contains("kodcentralny"))
				locIsFieldKodCentralny = true;
		} catch (ESqlDbException ex) {
			ex.printStackTrace();
		} finally {
			// This runs in finally, so the resource is released even when the column read fails.
			if (releaseMainResource)
				mainResource.release();
		}
	}

	// SqlDbTable declarations
	private String[] idFlds = { "TowId", "Kolejnosc" };
	/**
	 * idFlds is the key that store's update uses. tblName is the table every generated statement
	 * in store targets.
	 */
	private String tblName = "KodDod";

	/**
	 * clone also builds its target through this empty-struct path.
	 */
	public Pcm72KodDod() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72KodDod(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setTowId(Integer TowId) {
		setInteger("TowId", TowId);
	}

	public Integer getTowId() {
		return getInteger("TowId");
	}

	public void setKolejnosc(Integer Kolejnosc) {
		setInteger("Kolejnosc", Kolejnosc);
	}

	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setSkrot(String Skrot) {
		setString("Skrot", Skrot);
	}

	public String getSkrot() {
		return getString("Skrot");
	}

	public void setKod(String Kod) {
		setString("Kod", Kod);
	}

	public String getKod() {
		return getString("Kod");
	}

	public void setPoziomCen(int PoziomCen) {
		setInteger("PoziomCen", PoziomCen);
	}

	public int getPoziomCen() {
		return getInteger("PoziomCen");
	}

	public void setPrefPLU(int PrefPLU) {
		setInteger("PrefPLU", PrefPLU);
	}

	public int getPrefPLU() {
		return getInteger("PrefPLU");
	}
	
	public INumber getIleWKodzie() {
		return getDecimal("IleWKodzie");
	}
	
	public void setIleWKodzie(INumber ileWKodzie) {
		setDecimal("IleWKodzie", ileWKodzie);
	}
	
	public void setTypKodu(int typKodu) {
		setInteger("TypKodu", typKodu);
	}
	
	public int getTypKodu() {
		return getInteger("TypKodu");
	}

	/**
	 * The value is dropped when the column was not found, because the element was never added to
	 * the map.
	 */
	public void setSubsysKoduDod(String value) {
		if (!locIsFieldSubsysKoduDod)
			return;
		setString("SubsysKoduDod", value);
	}
	
	/**
	 * Returns an empty string, not null, when the column is absent.
	 */
	public String getSubsysKoduDod() {
		if (!locIsFieldSubsysKoduDod)
			return "";
		return getString("SubsysKoduDod");
	}

	public void setKodCentralny(Integer value) {
		if (!locIsFieldKodCentralny)
			return;
		setInteger("KodCentralny", value);
	}
	
	/**
	 * Returns 0 when the column is absent.
	 */
	public Integer getKodCentralny() {
		if (!locIsFieldKodCentralny)
			return 0;
		return getInteger("KodCentralny");
	}

	/**
	 * Replaces the whole element map, so any earlier values are lost. The optional columns depend
	 * on the flags at call time, so setting a flag later does not add them to objects that already
	 * exist.
	 */
	private void updateStructure(UdrStruct struct) {
		this.elements = new HashMap<String, TableElement>();
		this.putInteger("TowId", struct);
		this.putInteger("Kolejnosc", struct, false);
		this.putString("Skrot", struct);
		this.putString("Kod", struct);
		this.putInteger("PoziomCen", struct, false);
		this.putInteger("PrefPLU", struct, false);
		this.putDecimal("IleWKodzie", struct);
		this.putInteger("TypKodu", struct);
		if (locIsFieldSubsysKoduDod)
			this.putString("SubsysKoduDod", struct);
		if (locIsFieldKodCentralny)
			this.putInteger("KodCentralny", struct);
		super.setChangeFlag();
	}
	
	// Static helpers
	
	public static UdrClosableIterator wczytajKodyTowaru(ISqlDbResource mainResource, int TowId, boolean releaseMainResource) throws ESqlDbException {
		// Returns an open iterator over every KodDod row of the product; the caller has to close
		// it. The release flag is passed on to the factory.
		String locSqlRead = "select * from KodDod where TowId = :dTowId";
		ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
		locParamsRead.add(TSqlDbNamedFactory.createParam("dTowId", TowId));
		UdrClosableIterator locIter = TSqlDbNamedFactory.readIteratorWithRowConv(mainResource, locSqlRead, locParamsRead, null, releaseMainResource);
		return locIter;
	}
	
	public static void usunKod(ISqlDbResource mainResource, int TowId, int Kolejnosc, boolean releaseMainResource) throws ESqlDbException {
		// Deletes by the full key, TowId together with Kolejnosc.
		String locSqlDelete = "delete from KodDod where TowId = :dTowId and Kolejnosc = :dKolejnosc";
		ArrayList locParamsDelete = TSqlDbNamedFactory.createEmptyParamList();
		locParamsDelete.add(TSqlDbNamedFactory.createParam("dTowId", TowId));
		locParamsDelete.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
		TSqlDbNamedFactory.write(mainResource, locSqlDelete, locParamsDelete, "", releaseMainResource);
	}
	
	/**
	 * Returns null when no struct is read for this product and code; otherwise the struct is
	 * wrapped in a new object.
	 */
	public static Pcm72KodDod wczytaj(ISqlDbResource mainResource, int TowId, String Kod, boolean releaseMainResource) throws ESqlDbException {
		Pcm72KodDod locKodDod = null;
		String locSqlRead = "select * from KodDod where TowId = :dTowId and Kod=:dKod";
		ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
		locParamsRead.add(TSqlDbNamedFactory.createParam("dTowId", TowId));
		locParamsRead.add(TSqlDbNamedFactory.createParam("dKod", Kod));
		UdrStruct locStructKodDod = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlRead, locParamsRead, null, releaseMainResource);
		if (locStructKodDod != null) {
			locKodDod = new Pcm72KodDod(locStructKodDod);
		}
		return locKodDod;
	}
	
	/**
	 * Same as wczytaj but matches on the code alone. Only the single struct the factory returns is
	 * wrapped, even if several products share the code.
	 */
	public static Pcm72KodDod wczytajWgKodu(ISqlDbResource mainResource, String Kod, boolean releaseMainResource) throws ESqlDbException {
		Pcm72KodDod locKodDod = null;
		String locSqlRead = "select * from KodDod where Kod=:dKod";
		ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
		locParamsRead.add(TSqlDbNamedFactory.createParam("dKod", Kod));
		UdrStruct locStructKodDod = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlRead, locParamsRead, null, releaseMainResource);
		if (locStructKodDod != null) {
			locKodDod = new Pcm72KodDod(locStructKodDod);
		}
		return locKodDod;
	}

	/**
	 * Collects the TowId of every row with this code. A product found twice appears once, and no
	 * match gives an empty set. The resource is never released here.
	 */
	public static Set<Integer> wczytajWgKoduDodatkowego(ISqlDbResource mainResource, String Kod) throws ESqlDbException, UdrException {
		String locSqlRead = "select * from KodDod where Kod=:dKod";
		ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
		locParamsRead.add(TSqlDbNamedFactory.createParam("dKod", Kod));
		UdrClosableIterator locIter = TSqlDbNamedFactory.readIteratorWithRowConv(mainResource, locSqlRead, locParamsRead, null, false);
		HashSet<Integer> resultSet = new HashSet<>();
		while (locIter.next()) {
			resultSet.add(locIter.getCurrentValue().getFieldIntegerValue("TowId"));
		}
		locIter.close();
		return resultSet;
	}
	
	/**
	 * Compares only Kod, IleWKodzie, PoziomCen, SubsysKoduDod and KodCentralny, so the key fields,
	 * Skrot, PrefPLU and TypKodu are ignored. Kod and SubsysKoduDod ignore case and IleWKodzie
	 * uses compareTo. For example, codes abc and ABC with the same PoziomCen and numerically equal
	 * quantities match. Two nulls count as equal, one null as different.
	 */
	public static boolean equals(Pcm72KodDod first, Pcm72KodDod second) {
		if (!first.getKod().equalsIgnoreCase(second.getKod()))
			return false;
		
		if (first.getIleWKodzie() == null && second.getIleWKodzie() != null)
			return false;
		if (first.getIleWKodzie() != null && second.getIleWKodzie() == null)
			return false;
		if (first.getIleWKodzie() != null && second.getIleWKodzie() != null) {
			if (first.getIleWKodzie().compareTo(second.getIleWKodzie()) != 0)
				return false;
		}
		
		if (first.getPoziomCen() != second.getPoziomCen())
			return false;
		
		if (first.getSubsysKoduDod() == null && second.getSubsysKoduDod() != null)
			return false;
		if (first.getSubsysKoduDod() != null && second.getSubsysKoduDod() == null)
			return false;
		if (first.getSubsysKoduDod() != null && second.getSubsysKoduDod() != null) {
			if (first.getSubsysKoduDod().compareToIgnoreCase(second.getSubsysKoduDod()) != 0)
				return false;
		}
		
		if (first.getKodCentralny() == null && second.getKodCentralny() != null)
			return false;
		if (first.getKodCentralny() != null && second.getKodCentralny() == null)
			return false;
		if (first.getKodCentralny() != null && second.getKodCentralny() != null) {
			if (first.getKodCentralny().compareTo(second.getKodCentralny()) != 0)
				return false;
		}

		return true;
	}
	
	/**
	 * With checkExisting, a null TowId or Kolejnosc skips the probe and goes straight to insert.
	 * Otherwise an existing row is updated and a missing one inserted. Params from
	 * prepareParams(true) serve both the probe and the update, while inserts use
	 * prepareParams(false). The change flag is cleared only after a write returns without
	 * throwing.
	 */
	public void store(boolean checkExisting, ISqlDbResource mainResource, boolean release) throws ESqlDbException {
		try {
			if (checkExisting) {
				ArrayList locParams = prepareParams(true);
				String 	locSqlRead = "select TowId from " + tblName + " where TowId = :dTowId and Kolejnosc = :dKolejnosc";
				boolean locExists = getTowId() != null && getKolejnosc() != null;
				if (locExists) {
					UdrStruct locIdTowStuct = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlRead, locParams, null, false);
					locExists = locIdTowStuct != null;
				}
				if (locExists) {
					String locSqlUpdate = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(mainResource, locSqlUpdate, locParams, "", false);
				} else {
					String locSqlInsert = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					TSqlDbNamedFactory.write(mainResource, locSqlInsert, prepareParams(false), "", false);
				}
			} else {
				String locSqlInsert = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				TSqlDbNamedFactory.write(mainResource, locSqlInsert, prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (release) {
				mainResource.release();
			}
		}
	}
	
	@Override
	public Object clone() {
		// Builds a fresh object from an empty struct, then copies this object's elements into its
		// map with copyTo.
		Pcm72KodDod result = new Pcm72KodDod();
		super.copyTo(result.elements);
		return result;
	}

}
