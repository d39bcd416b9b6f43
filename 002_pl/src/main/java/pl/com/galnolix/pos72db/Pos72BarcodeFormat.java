/*
 * Maps rows of the BarcodeFormat table, keyed by the identity column BarcodeFormatId, and keeps
 * each row's values in the inherited elements map. Static readers fetch one format by external id
 * or by id, or all formats into a map keyed by id. usun retires a format by setting IsActive to 0
 * instead of deleting the row. store updates or inserts an instance and, after an insert, writes
 * the id the database assigned back into the object. Each method with returnToPool releases the
 * connection in finally when it is true.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72BarcodeFormat extends SqlDbTable implements Cloneable {

	/**
	 * Inserts receive DEFAULT0, which lists LastUpdate and Creation. Updates receive DEFAULT1,
	 * which lists only LastUpdate, so the two timestamp columns are treated differently on each
	 * path.
	 */
	private String[] DEFAULT0 = new String[] {"LastUpdate", "Creation"};
	private String[] KEY = new String[] { "BarcodeFormatId"};
	private String[] DEFAULT1 = new String[] {"LastUpdate"};
	private String TABLENAME = "BarcodeFormat";

	public static Pos72BarcodeFormat wczytajWgExtId(ISqlDbResource conn, String extId, boolean returnToPool) throws Exception {
		try {
			// Only active formats match, so a format retired by usun is never found by its
			// external id. Returns null when no row matches.
			String sql_ = "select * from BarcodeFormat where ExternalId = :dExtId and IsActive=1";
			ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExtId", extId));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
					sql_, params, null, false);
			if (st == null) {
				return null;
			}
			else {
				return new Pos72BarcodeFormat(st);
			}	
		} catch (ESqlDbException e) {
			// Only ESqlDbException is wrapped, keeping its message and cause; other exceptions
			// pass through unchanged.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}
	
	public static HashMap<java.lang.Integer, Pos72BarcodeFormat> wczytajFormaty(ISqlDbResource conn, boolean czyTylkoAktywne, boolean returnToPool) throws Exception {
		final HashMap<java.lang.Integer, Pos72BarcodeFormat> res = new HashMap<java.lang.Integer, Pos72BarcodeFormat>();
		try {
			    String sql_ = "select * from BarcodeFormat";
			    // With czyTylkoAktywne false, formats retired by usun are included as well.
			    if ( czyTylkoAktywne ) {
			    		sql_+= " where IsActive=1";
			    }
				UdrClosableIterator itKarty = TSqlDbNamedFactory.readIteratorWithRowConv(conn,
						sql_, TSqlDbNamedFactory.createEmptyParamList(),
						null, false);
				while (itKarty.next()) {
					final UdrStruct udr = itKarty.getCurrentValue();
					final Pos72BarcodeFormat format = new Pos72BarcodeFormat(udr);
					// Keyed by BarcodeFormatId, so a later row with the same id would replace an
					// earlier one. No rows give an empty map.
					res.put(format.getBarcodeFormatId(), format);
				}
				itKarty.close();
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
		return res;
	}
	
	/**
	 * Has no IsActive filter, so unlike wczytajWgExtId it also returns formats retired by usun.
	 */
	public static Pos72BarcodeFormat wczytajWgId(ISqlDbResource conn, int formatId, boolean returnToPool) throws Exception {
		try {
			String sql_ = "select * from BarcodeFormat where BarcodeFormatId = :dBarcodeFormatId";
			ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dBarcodeFormatId", formatId));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
					sql_, params, null, false);
			if (st == null) {
				return null;
			}
			else {
				return new Pos72BarcodeFormat(st);
			}	
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}	
	
	public static void usun(ISqlDbResource conn, int id, boolean returnToPool) throws Exception {
		try {
			// A soft delete: the row stays and wczytajWgId still returns it, while wczytajWgExtId
			// and wczytajFormaty with czyTylkoAktywne true skip it. An unknown id changes no row.
			final String sql_ = "update BarcodeFormat set IsActive=0 where BarcodeFormatId = :dBarcodeFormatId";
			final ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dBarcodeFormatId", id));
			TSqlDbNamedFactory.write(conn, sql_, params, "", false);
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}		
	}	
	
	public Pos72BarcodeFormat() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72BarcodeFormat(UdrStruct updStruct) {
		super();
		updateStructure(updStruct);
	}

	public void setBarcodeFormatId(int value) {
		setInteger("BarcodeFormatId", value);
	}
	
	public int getBarcodeFormatId() {
		return this.getInteger("BarcodeFormatId");
	}
	
	public void setIsActive(Integer value) {
		setInteger("IsActive", value);
	}
	
	public Integer getIsActive() {
		return this.getInteger("IsActive");
	}
	
	public void setName(String value) {
		setString("Name", value);
	}
	
	public String getName() {
		return this.getString("Name");
	}
	
	public void setPrefix(String value) {
		setString("Prefix", value);
	}
	
	public String getPrefix() {
		return this.getString("Prefix");
	}
	
	public void setNumberLength(int value) {
		setInteger("NumberLength", value);
	}
	
	public int getNumberLength() {
		return this.getInteger("NumberLength");
	}
	
	public void setPluGroupIdentifier(int value) {
		setInteger("PluGroupIdentifier", value);
	}
	
	public int getPluGroupIdentifier() {
		return this.getInteger("PluGroupIdentifier");
	}
	
	public void setPriceVerifier(Integer value) {
		setInteger("PriceVerifier", value);
	}
	
	public Integer getPriceVerifier() {
		return this.getInteger("PriceVerifier");
	}

	
	public void setWeighedInterpretation(Integer value) {
		setInteger("WeighedInterpretation", value);
	}
	
	public Integer getWeighedInterpretation() {
		return this.getInteger("WeighedInterpretation");
	}
	
	public void setWeighedPrecision(Integer value) {
		setInteger("WeighedPrecision", value);
	}
	
	public Integer getWeighedPrecision() {
		return this.getInteger("WeighedPrecision");
	}
	
	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}
	
	public IDateTime getCreation() {
		return this.getDateTime("Creation");
	}
	
	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}
	
	public IDateTime getLastUpdate() {
		return this.getDateTime("LastUpdate");
	}
	
	public void setExternalId(String value) {
		setString("ExternalId", value);
	}
	
	public String getExternalId() {
		return this.getString("ExternalId");
	}
	
	/**
	 * Replaces the elements map with the twelve columns read from st, then sets the change flag
	 * that store clears after a successful write.
	 */
	private void updateStructure(UdrStruct st) {
		elements = new HashMap<>();
		putInteger("BarcodeFormatId", st);
		putInteger("IsActive", st);
		putString("Name", st);
		putString("Prefix", st);
		putInteger("NumberLength", st);
		putInteger("PluGroupIdentifier", st);
		putInteger("PriceVerifier", st);
		putInteger("WeighedInterpretation", st);
		putInteger("WeighedPrecision", st);
		putString("ExternalId", st);
		putDateTime("Creation", st);
		putDateTime("LastUpdate", st);
		super.setChangeFlag();
	}
	
	public void store(boolean checkExists, ISqlDbResource conn, boolean returnToPool) throws ESqlDbException {
		try {
			// -1 records that no insert ran. Only the insert paths replace it, with the value
			// write returns after running conn.getLastAddedIdSql().
			int nowyId = -1; /// id nowo dodanego formatu
			if (checkExists) {
				ArrayList params = prepareParams(true);
		
				UdrStruct stored = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(conn,
								"select BarcodeFormatId" + " from " + TABLENAME + " where BarcodeFormatId = :dBarcodeFormatId",
								params, null, false);
				boolean exists = stored != null;
				if (exists) {
					// Runs before prepareUpdateSql below, so the update statement is built after
					// Creation's change flag is cleared.
					clearChangeFlag("Creation"); // czas dodania nie poprawiany
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true,
							TABLENAME, KEY, DEFAULT1), params, "", false);
				} else {
					ArrayList paramsIn = prepareParams(false);
					// Leaves out the identity field BarcodeFormatId and passes
					// conn.getLastAddedIdSql(), so write returns the id the database assigned.
					nowyId =TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(TABLENAME, DEFAULT0, KEY),
							paramsIn, conn.getLastAddedIdSql(), false);
				}
			} else {
				ArrayList paramsIn = prepareParams(false);
				nowyId =TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(TABLENAME, DEFAULT0, KEY), paramsIn,
						conn.getLastAddedIdSql(), false);
			}
			clearChangeFlag();
			// Runs after clearChangeFlag. On the update path nowyId stays -1 and the id already
			// held is kept. For example, an insert for which write returns 42 leaves
			// getBarcodeFormatId() at 42.
			if (nowyId != - 1) {
				setBarcodeFormatId(nowyId);
			}
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}
	
	/**
	 * The fresh instance has its own elements map from the constructor, which copyTo then fills
	 * from this object.
	 */
	@Override
	public Object clone() {
		Pos72BarcodeFormat res = new Pos72BarcodeFormat();
		super.copyTo(res.elements);
		return res;
	}	
}
