/*
 * Maps one DokDodKth row, which links a document to a contractor under a Znaczenie value, onto
 * typed fields of the SqlDbTable base. store first checks that both ids are positive. It then
 * writes with hand-written SQL, using DokId plus Znaczenie as the row key for the existing-row
 * check and the update. A clone copies the field values into a new instance.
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

public class Pcm72DokDodKth extends SqlDbTable implements Cloneable {
	
	public Pcm72DokDodKth() {
		super();
		TBasicUdrStruct s = new TBasicUdrStruct();
		updateStructure(s);
	}
	
	public Pcm72DokDodKth(UdrStruct s) {
		super();
		updateStructure(s);
	}
	
	
	public void setDokId(int DokId) {
		setInteger("DokId", DokId);
	}
	
	public int getDokId() {
		return getInteger("DokId");
	}
	
	
	public void setZnaczenie(int Znaczenie) {
		setInteger("Znaczenie", Znaczenie);
	}
	
	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}
	
	
	public void setKontrId(int KontrId) {
		setInteger("KontrId", KontrId);
	}
	
	public int getKontrId() {
		return getInteger("KontrId");
	}
	
	
	/**
	 * Builds a new field map from s, dropping earlier values, and does not touch the change flag.
	 */
	protected void updateStructure(UdrStruct s) {
		elements = new HashMap<>();
		putInteger("DokId", s);
		putInteger("Znaczenie", s);
		putInteger("KontrId", s);
	}
	
	
	/**
	 * Builds all three named parameters, so one list serves the select, update and insert.
	 */
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		
		ArrayList<ISqlDbStatementNamedParam> p = TSqlDbNamedFactory.createEmptyParamList();
	
		p.add(TSqlDbNamedFactory.createParam("dDokId", this.getDokId()));
		p.add(TSqlDbNamedFactory.createParam("dZnaczenie", this.getZnaczenie()));
		p.add(TSqlDbNamedFactory.createParam("dKontrId", this.getKontrId()));
	
		return p;
	
	}
	
	
	/**
	 * Writes the link row, clearing the change flag after a successful write and releasing the
	 * connection in finally when freeConnection is true.
	 */
	public void store(boolean createIfNotExist, ISqlDbResource db,
			boolean freeConnection, IEventJournal evtJrn) throws ESqlDbException {
	
		
		String sCommand;
		
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s;
		
		// These checks throw before the try block, so on failure the finally release does not run
		// even if freeConnection is true. Example: DokId 0 throws at once.
		if (this.getDokId() <= 0) {
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		}
		if (this.getKontrId() <= 0) {
			throw new ESqlDbException("Brak identyfikatora kontrahenta");
		}
		
		try {
			if (createIfNotExist) {
				p = this.prepareParams();
				// An existing row is found by the pair DokId and Znaczenie, not by DokId alone.
				sCommand = "select DokId from DokDodKth where DokId = :dDokId and Znaczenie = :dZnaczenie" ;
				s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
														db,
														sCommand, 
														p, 
														null, 
														false
												);
			
				if (s != null) {
					// Only KontrId changes on update; the key pair stays as it was.
					sCommand = "update DokDodKth set KontrId = :dKontrId where DokId = :dDokId and Znaczenie = :dZnaczenie";
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				} else {
					sCommand = "insert into DokDodKth (DokId, Znaczenie, KontrId) values (:dDokId, :dZnaczenie, :dKontrId)";
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				}						
			} else {
				// Without createIfNotExist no lookup runs, so a row with the same key pair may
				// already exist when this insert is issued.
				sCommand = "insert into DokDodKth (DokId, Znaczenie, KontrId) values (:dDokId, :dZnaczenie, :dKontrId)";
				p = this.prepareParams();
				TSqlDbNamedFactory.write(db, sCommand, p, "", false);
			}
			this.clearChangeFlag();
		} finally {
			if (freeConnection) {
				db.release();
			}
		}
	}
	
	
	/**
	 * The new instance gets its own map, filled with this object's values by copyTo.
	 */
	@Override
	public Object clone() {
		Pcm72DokDodKth r;
		r = new Pcm72DokDodKth();
		super.copyTo(r.elements);
		return r;
	}
}
