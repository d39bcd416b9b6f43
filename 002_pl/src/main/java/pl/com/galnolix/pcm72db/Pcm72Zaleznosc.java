/*
 * Maps rows of the Zaleznosc table, each pairing a DokId with a PoprzedniDokId, and offers static
 * helpers. They delete the rows for a DokId, list the rows that point at a given PoprzedniDokId,
 * and look up one PoprzedniDokId. Instances hold exactly these two integer fields, and store and
 * insert write them through the named parameters from prepareParams. Every method taking
 * releaseRes releases the resource in finally, whether the work succeeded or failed.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Zaleznosc extends SqlDbTable 
implements Cloneable {

	/**
	 * Deletes every row for dokId without starting a transaction of its own. Failures are rethrown
	 * as Exception with the original message.
	 */
	public static void usun(ISqlDbResource res, int dokId, boolean releaseRes) 
			throws Exception {
		try {
			String sql = "delete from Zaleznosc where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(res, sql, prms, "", false);
		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}
	
	/**
	 * Returns one record per row whose PoprzedniDokId equals the argument, or an empty list. The
	 * iterator is closed in finally before the resource is released, even if reading fails.
	 */
	public static ArrayList<Pcm72Zaleznosc> wczytajDlaPoprzedniDokId(int poprzDokId
			, ISqlDbResource res, boolean releaseRes) throws Exception {
		ArrayList<Pcm72Zaleznosc> ret = new ArrayList<>();
		UdrClosableIterator iter = null;
		try {
			String sql = "select * from Zaleznosc where PoprzedniDokId = :dPoprzedniDokId";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dPoprzedniDokId", poprzDokId));
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, prms, null, false);
			while (iter.next()) {
				ret.add(new Pcm72Zaleznosc(iter.getCurrentValue()));
			}
		} finally {
			if (iter != null) {
				iter.close();
			}
			if (releaseRes) {
				res.release();
			}
		}
		return ret;
	} 
	
	/**
	 * Returns the PoprzedniDokId of the row for dokId, or null when no row exists.
	 */
	public static Integer wczytajPoprzedniDokId(int dokId, ISqlDbResource res
			, boolean releaseRes) throws Exception {
		Integer ret = null;
		try {
			String sql = "select * from Zaleznosc where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, prms, null, false);
			if (str != null) {
				ret = UdrFactory.getValueAsInteger(str.getFieldObjectValue("PoprzedniDokId")); 
			}
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
		return ret;
	}
	
	public Pcm72Zaleznosc() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Zaleznosc(UdrStruct strct) {
		super();
		updateStructure(strct);
	}
	
	public void setDokId(int value) {
		setInteger("DokId", value);
	}
	
	public int getDokId() {
		return getInteger("DokId");
	}
	
	public void setPoprzedniDokId(int value) {
		setInteger("PoprzedniDokId", value);
	}
	
	public int getPoprzedniDokid() {
		return getInteger("PoprzedniDokId");
	}
	
	private void updateStructure(UdrStruct parent) {
		this.elements = new HashMap<>();
		this.putInteger("DokId", parent);
		this.putInteger("PoprzedniDokId", parent);
		super.setChangeFlag();
	}
	
	/**
	 * Always supplies both named parameters, so the same list serves the existence check, the
	 * update and the insert.
	 */
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dDokId", getDokId()));
		params.add(TSqlDbNamedFactory.createParam("dPoprzedniDokId", getPoprzedniDokid()));
		return params;
	}
	
	/**
	 * The DokId check runs before the try, so a DokId of 0 or less throws without releasing the
	 * resource, even when releaseRes is true.
	 */
	public void store(boolean keepIds, ISqlDbResource res, boolean releaseRes) throws ESqlDbException {
		if (this.getDokId() <= 0) {
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		}
		try {
			if (keepIds) {
				ArrayList<ISqlDbStatementNamedParam> pars = prepareParams();
				String sql;
				boolean wildUpdate = false;
				sql = "select DokId from Zaleznosc where DokId = :dDokId";
				// The existence check looks only at DokId. The extra PoprzedniDokId parameter in
				// the list is not referenced by this query.
				UdrStruct rd = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, pars, null, false);
				if (rd != null) {
					wildUpdate = true;
				}
				// An existing row keeps its DokId and only PoprzedniDokId is rewritten. Without
				// keepIds the method always inserts.
				if (wildUpdate) {
					sql = "update Zaleznosc set PoprzedniDokId = :dPoprzedniDokId where DokId = :dDokId";
					TSqlDbNamedFactory.write(res, sql, pars, "", false);
				} else {
					sql = "insert into Zaleznosc (DokId, PoprzedniDokId) values (:dDokId, :dPoprzedniDokId)";
					TSqlDbNamedFactory.write(res, sql
							, pars, "", false);
				}
			} else {
				String sql = "insert into Zaleznosc (DokId, PoprzedniDokId) values (:dDokId, :dPoprzedniDokId)";
				TSqlDbNamedFactory.write(res, sql
						, prepareParams(), "", false);
			} 
			clearChangeFlag();
		} finally {
			if (releaseRes) res.release();
		}
	}
	
	/**
	 * Inserts unconditionally, skips the DokId check done by store and never releases the
	 * resource. It clears the change flag on success.
	 */
	public void insert(ISqlDbResource res) throws ESqlDbException {
		String sql = "insert into Zaleznosc (DokId, PoprzedniDokId) values (:dDokId, :dPoprzedniDokId)";
		TSqlDbNamedFactory.write(res, sql, prepareParams(), "", false);
		clearChangeFlag();
	}
	
	/**
	 * Builds a fresh record and copies both field values into it.
	 */
	@Override
	public Object clone() {
		Pcm72Zaleznosc ret = new Pcm72Zaleznosc();
		super.copyTo(ret.elements);
		return ret;
	}
	
}
