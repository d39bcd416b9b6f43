/*
 * Holds one Rozlicza row, keyed by document id, sequence number and settled document id, with the
 * amount settled, and writes it with persist. persist sends a delete on the three key columns and
 * then an insert. Both statements are bound from the same four-parameter list that get builds, so
 * saving twice replaces the row instead of adding a second one.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class Pcm72Rozlicza {

	private static String SQL_DELETE = 
			"DELETE FROM Rozlicza WHERE DokId = :dokid AND Kolejnosc = :kolejnosc AND RozliczanyDokId = :rozliczanydokid";

	private static String SQL_INSERT = 
			"INSERT INTO Rozlicza(DokId,Kolejnosc,RozliczanyDokId,Rozliczenie)" +
			" VALUES(:dokid,:kolejnosc,:rozliczanydokid,:rozliczenie)";
	
	private int dokid;
	
	private int kolejnosc;
	
	private int rozliczanyDokid;
	
	private INumber rozliczenie;

	public Pcm72Rozlicza() {
		rozliczenie = TNumbersFactory.ZERO;
	}
	
	/**
	 * Defaults to sequence 1, settled document 0 and a zero amount, so new Pcm72Rozlicza(7) gives
	 * (7, 1, 0, ZERO).
	 */
	public Pcm72Rozlicza(int dokid) {
		this(dokid, 1, 0, TNumbersFactory.ZERO);
	}
	
	public Pcm72Rozlicza(int dokid, int kolejnosc, int rozliczanyDokid, INumber rozliczenie) {
		super();
		this.dokid = dokid;
		this.kolejnosc = kolejnosc;
		this.rozliczanyDokid = rozliczanyDokid;
		this.rozliczenie = rozliczenie;
	}

	public int getDokid() {
		return dokid;
	}

	public int getKolejnosc() {
		return kolejnosc;
	}

	public int getRozliczanyDokid() {
		return rozliczanyDokid;
	}

	public INumber getRozliczenie() {
		return rozliczenie;
	}
	
	/**
	 * Does not release the resource. The delete ignores the rozliczenie parameter, which only the
	 * insert uses. If the insert throws, the delete has already been sent, so whether the old row
	 * comes back is up to the resource.
	 */
	public void persist(ISqlDbResource resource) throws ESqlDbException {
		TSqlDbNamedFactory.write(resource, SQL_DELETE, get(),"", false);
		TSqlDbNamedFactory.write(resource, SQL_INSERT, get(),"", false);
	}
	
	public void setDokid(int dokid) {
		this.dokid = dokid;
	}

	public void setKolejnosc(int kolejnosc) {
		this.kolejnosc = kolejnosc;
	}

	public void setRozliczanyDokid(int rozliczanyDokid) {
		this.rozliczanyDokid = rozliczanyDokid;
	}

	public void setRozliczenie(INumber rozliczenie) {
		this.rozliczenie = rozliczenie;
	}

	/**
	 * Parameter names match the :dokid, :kolejnosc, :rozliczanydokid and :rozliczenie placeholders
	 * of both statements. A new list is built on each call, so it reflects the field values at the
	 * time persist runs.
	 */
	private ArrayList<ISqlDbStatementNamedParam> get() {
		
		ArrayList<ISqlDbStatementNamedParam> result = TSqlDbNamedFactory.createEmptyParamList();
		
		result.add(TSqlDbNamedFactory.createParam("dokid", getDokid()));
		result.add(TSqlDbNamedFactory.createParam("kolejnosc", getKolejnosc()));
		result.add(TSqlDbNamedFactory.createParam("rozliczanydokid", getRozliczanyDokid()));
		result.add(TSqlDbNamedFactory.createParam("rozliczenie", getRozliczenie()));
		
		return result;
	}
	
}
