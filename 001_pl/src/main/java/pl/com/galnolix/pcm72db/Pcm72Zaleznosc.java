/*
 * Holds one link between a document id and the id of its previous document as a two-field integer
 * record, and writes that link to the Zaleznosc table. The constructors fill the record through
 * updateStructure, and the setters and getters read and change it. store turns the two values into
 * named parameters, then either updates the existing row for DokId or inserts a new one. store
 * requires a positive DokId and clears the change flag only after the write succeeds.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zależność pomiędzy dokumentem i dokumentem poprzednim.
 */
public class Pcm72Zaleznosc extends SqlDbTable implements Cloneable {
	
	public Pcm72Zaleznosc() {
		
		// A new record is flagged as changed, so it counts as unsaved until store succeeds.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Zaleznosc(UdrStruct struct) {
		
		updateStructure(struct);
	}
	
	public void setDokId(int DokId) {
		
		setInteger("DokId", DokId);
	}

	public int getDokId() {
		
		return getInteger("DokId");
	}

	public void setPoprzedniDokId(int PoprzedniDokId) {
		
		setInteger("PoprzedniDokId", PoprzedniDokId);
	}

	public int getPoprzedniDokid() {
	
		return getInteger("PoprzedniDokId");
	}
	
	private void updateStructure(UdrStruct struct) {
		
		// Replaces the whole field map, then registers exactly the two fields from struct, so no
		// earlier values survive.
		elements = new HashMap<String, Object>();
		putInteger("DokId", struct);
		putInteger("PoprzedniDokId", struct);
		
		super.setChangeFlag();
	}
	
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		// The d prefix matches the :dDokId and :dPoprzedniDokId placeholders used by every
		// statement in store.
		params.add(TSqlDbNamedFactory.createParam("dDokId", getDokId()));
		params.add(TSqlDbNamedFactory.createParam("dPoprzedniDokId", getPoprzedniDokid()));
		return params;
	}
	
	public void store(boolean insertIfNotExists, ISqlDbResource dbres, boolean closeResource,
			IEventJournal eventJournal) throws ESqlDbException {
		
		// Zero or negative ids are rejected before any SQL runs; because this is outside the try,
		// the resource is not released on this path even when closeResource is set.
		if (getDokId() <=0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");		
		
		boolean exists;
		try {
			if (insertIfNotExists) {

				ArrayList<ISqlDbStatementNamedParam> params = prepareParams();

				exists = false;
				String selectSQL = "select DokId from Zaleznosc where DokId = :dDokId";
				// The lookup matches DokId only, so a document that already has a row gets its
				// previous document replaced rather than a second row.
				UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selectSQL, params, null, false);
				if (res != null)
					exists = true;

				if (exists) {
					String sql = "update Zaleznosc set PoprzedniDokId = :dPoprzedniDokId where DokId = :dDokId";
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				} else {
					String sql = "insert into Zaleznosc (DokId, PoprzedniDokId) values " + "(:dDokId, :dPoprzedniDokId)";
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				}

			} else {
				String sql = "insert into Zaleznosc (DokId, PoprzedniDokId) values " + "(:dDokId, :dPoprzedniDokId)";
				TSqlDbNamedFactory.write(dbres, sql, prepareParams(), "", false);
			}
			// Reached only when the write did not throw, so a failed store leaves the record
			// flagged as changed.
			clearChangeFlag();
		} finally {
			if (closeResource)
				dbres.release();
		}
	}
	
	@Override
	public Object clone() {
		// The copy starts as a fresh record and then receives this record's values through copyTo
		// into its element map.
		Pcm72Zaleznosc cloned = new Pcm72Zaleznosc();
		super.copyTo(cloned.elements);
		return cloned;
	}
}
