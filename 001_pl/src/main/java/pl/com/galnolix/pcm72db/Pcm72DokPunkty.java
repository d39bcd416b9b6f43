/*
 * Maps one DokPunkty row, keyed by document id and type and carrying a date and an amount, onto
 * typed fields of the SqlDbTable base. store requires a positive DokId, then inserts or, on
 * request, upserts by DokId plus Typ with hand-written SQL. On success store clears the change
 * flag, and it releases the connection in finally when freeConnection is true.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72DokPunkty extends SqlDbTable implements Cloneable {
	
	public Pcm72DokPunkty() {
		super();
		TBasicUdrStruct s = new TBasicUdrStruct();
		updateStructure(s);
	}
	
	public Pcm72DokPunkty(UdrStruct s) {
		super();
		updateStructure(s);
	}
	
	
	public void setDokId(int DokId) {
		setInteger("DokId", DokId);
	}
	
	public int getDokId() {
		return getInteger("DokId");
	}
	
	
	public void setTyp(int Typ) {
		setInteger("Typ", Typ);
	}
	
	public int getTyp() {
		return getInteger("Typ");
	}
	
	
	public void setKiedy(IDateTime Kiedy) {
		setDate("Kiedy", Kiedy);
	}
	
	public IDateTime getKiedy() {
		return getDate("Kiedy");
	}	
	
	
	public void setKwota(INumber Kwota) {
		setDecimal("Kwota", Kwota);
	}
	
	public INumber getKwota() {
		return getDecimal("Kwota");
	}
	
	
	/**
	 * Builds a new field map from s, so earlier values are dropped; the change flag is not set
	 * here.
	 */
	private void updateStructure(UdrStruct s) {
		elements = new HashMap<>();
		putInteger("DokId", s);
		putInteger("Typ", s);
		putDate("Kiedy", s);
		putDecimal("Kwota", s);
	}
	
	
	/**
	 * Collects all four values as named parameters, and the same list serves the select, update
	 * and insert.
	 */
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		
		ArrayList<ISqlDbStatementNamedParam> p = TSqlDbNamedFactory.createEmptyParamList();
	
		p.add(TSqlDbNamedFactory.createParam("dDokId", this.getDokId()));
		p.add(TSqlDbNamedFactory.createParam("dTyp", this.getTyp()));
		p.add(TSqlDbNamedFactory.createParam("dKiedy", this.getKiedy()));
		p.add(TSqlDbNamedFactory.createParam("dKwota", this.getKwota()));
	
		return p;
	
	}
	
	
	/**
	 * Writes the row. Only DokId is validated; Typ, Kiedy and Kwota are passed as they stand.
	 */
	public void store(boolean createIfNotExist, ISqlDbResource db,
			boolean freeConnection, IEventJournal evtJrn) throws ESqlDbException {
	
		
		String sCommand;
		
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s;
		
		// This check runs before the try block, so when it throws the connection is not released
		// even with freeConnection true. Example: DokId -1 throws here.
		if (this.getDokId() <= 0) {
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		}
		
		try {
			if (createIfNotExist) {
				p = this.prepareParams();
				// The row key is the pair DokId and Typ, so one document can hold one row per Typ.
				sCommand = "select DokId from DokPunkty where DokId = :dDokId and Typ = :dTyp" ;
				s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
														db,
														sCommand, 
														p, 
														null, 
														false
												);
			
				if (s != null) {
					// Update overwrites only the date and amount for the matched key pair.
					sCommand = "update DokPunkty set Kiedy = :dKiedy, Kwota = :dKwota where DokId = :dDokId and Typ = :dTyp";
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				} else {
					sCommand = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				}						
			} else {
				// Without createIfNotExist the insert runs with no existence check.
				sCommand = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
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
	 * Copies this object's values into the fresh instance's own map through copyTo.
	 */
	@Override
	public Object clone() {
		Pcm72DokPunkty r;
		r = new Pcm72DokPunkty();
		super.copyTo(r.elements);
		return r;
	}
}
